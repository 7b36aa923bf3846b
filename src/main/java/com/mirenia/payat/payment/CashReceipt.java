package com.mirenia.payat.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.kkokjee.MSRHardware;
import com.mirenia.kkokjee.MSRHardwareObserver;
import com.mirenia.main.MainMenu;
import com.mirenia.main.PayMentUtill;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.JSHReceipt;
import com.mirenia.util.JSHReceiptInfo;
import com.mirenia.util.JsonHelper;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현금영수증 옵션 발행 폼
 */
public class CashReceipt extends FragmentNaviActivity implements MSRHardwareObserver, OnClickListener{
	/**
	 * Holds at most one receipt panel at a time, because opening a panel detaches both receipt
	 * button listeners. Every close path empties it and sets it to GONE.
	 */
	private RelativeLayout input_layout;
	private PrefUtil prefUtil;
	private Button btn_next, btn_nomal_receipt, btn_cash_receipt;
	private EditText input_edit;
	private TextView txt_totlapay;
	/**
	 * Both runnables are created in init and run only after a server reply. They read accountCode,
	 * so they must not run before a reply has set it.
	 */
	private ReceiptRunnable receiptRunnable;
	private CashReceiptRunnable cashReceiptRunnable;
	private static String TAG = "CashReceipt";
	
	/**
	 * @totalPay 문자열형 합계 금액 @Type String
	 * @additional_data 부가 데이터
	 * @customer_name 소비자 이름
	 * @customer_email 소비자 이메일
	 * @customer_phone 소비자 전화번호
	 * */
	private String isSurtax, totalPay = "", payat_name, tax, amount, comment = ""; 
	/**
	 * These customer fields are read from the intent only when an access_token extra is present.
	 * Otherwise they stay null and are sent to the server as they are.
	 */
	private String customer_mobile, customer_email, customer_name, customer_phone;
	private String additional_data;
	/**
	 * Built from orderList by PayMentUtill in getIntentData and sent as item_counts and item_nos
	 * with every cash receipt request.
	 */
	private String orderItemNos = "", orderItemCounts = "";
	
	/**
	 * @orderList 주문상품
	 * @net_id 결제건 네트워크ID
	 * @order_no 결제 오더넘버
	 * @message 결제 메세지
	 * @ipt_cardnum 영수증을 받는 사람의 핸드폰 번호 혹은 붙여쓴 사업자번호
	 * */
	private ArrayList<ProductData> orderList = new ArrayList<ProductData>();
	/**
	 * httpConnectUserCashReceipt overwrites net_id with a newly made id before sending. order_no
	 * may be replaced by the order_no in a successful cash receipt reply, which changes what
	 * receiptPage forwards.
	 */
	private String net_id = "", order_no = "", message = "", ipt_cardnum = "";
	
	/**
	 * @accountCode 결제 상태값
	 * @approval_no 승인번호
	 * */
	private String accountCode, cashInfo, approval_no;
	/**
	 * Receipt label that setReceiptData prints in the cash section. The radio listener in
	 * receiptView switches it between the income deduction and expense proof texts.
	 */
	private String cashReceipt;
	
	/**
	 * msrReader is created only when the dongle preference is at its default, so it stays null for
	 * every other device setting. hasDevice records that the reader has been set up or reported
	 * connected.
	 */
	protected MSRHardware msrReader= null;
	protected boolean hasDevice= false;
	
	/**
	 * Store token sent as "token" on the requests that run when no access_token was passed in.
	 */
	private String accountToken;
	
	/**
	 * @access_token 파트너스 페이용 토큰
	 */
	private String access_token;
	
	/**
	 * Extra map received from the intent. The server replies update or replace it, and receiptPage
	 * forwards it to ReceiptPrint when it is not null.
	 */
	private HashMap<String, Object> data;
	
	/**
	 * These two flags become true once a plain or cash receipt has been issued. The next button
	 * then goes straight to the print page, and the panel close handler reattaches a button
	 * listener only for a receipt that is not yet issued.
	 */
	private boolean nomal_receipt= false;
	private boolean cash_receipt= false;	// 판별용
	
	/**
	 * Set when the reader starts a read. onMSRConnected closes the loading dialog and clears this
	 * flag only while isPaychek is false.
	 */
	public Boolean isLoding = false;
	private boolean isPage = true;	// 현금영수증 페이지가 살아있는 유무
	
	/**
	 * Set to true whenever the screen is left after the reader was released. onRestart clears it
	 * again.
	 */
	private boolean isPaychek = false;	// 리더기 체크를 위한 불린값을 페이지 전환방식을 판별
	
	/**
	 * @total 숫자형 결제 금액 @Type int
	 * */
	int total = 0;
	/**
	 * Supplies the receipt button switches, business name, token and partner credentials used
	 * throughout the screen.
	 */
	private PayAtSingleton singleton;
	private XsmartUtil util;
	
	/**
	 * Last dialog built here. onCreateDialog returns it, and onMSRConnected dismisses it when the
	 * reader connects.
	 */
	private Dialog dialog = null;
	/**
	 * Either "personal" or "business". It is sent as the "type" parameter, picks the image of the
	 * completed cash button, and is passed to ReceiptPrint once an approval number exists.
	 */
	private String receiptsType = "personal";
	
	/**
	 * Gate for onMSRRead and for the cash issue button. It is set when the cash panel opens and
	 * cleared when that panel closes while a reader is in use.
	 */
	private Boolean isReceipt = false;
	
	/**
	 * True while a receipt panel is open. onKeyDown uses it to decide whether back closes the
	 * panel.
	 */
	private boolean input_keypad= false;
	
	/**
	 * Employee name taken from data.employee.name in a reply and printed on the receipt. It stays
	 * null if the reply has no such path.
	 */
	private String empName;
	
	/**
	 * @userLat 사용자의 위도를 담을 Var  @Type String
	 * @userLng 사용자의 경도를 담을 Var  @Type String
	 * */
	private String userLat;
	/**
	 * onCreate sets both coordinates to "0.0" (Double.toString(0)), and that value is sent as lat
	 * and lng.
	 */
	private String userLng;
	
	// 영수증 발행 일시
	String dateToString, timeToString;
	
	/**
	 * Shows the soft keyboard for input_edit. receiptView sends message 0 instead of calling
	 * directly, so the keyboard opens only after the current click has added the panel.
	 */
	private Handler focus_handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 0)
				KkokjeeUtil.inputKeyShow(CashReceipt.this, input_edit);
			
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Calling getIntentData with the new intent runs setContentView and init again, so every
		// view and button listener is rebuilt from the new extras.
		getIntentData(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this screen, which shows card and ID numbers, out of screenshots and
		// the recent apps preview.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The issue time is captured once, when the activity is created. It is printed on the
		// receipt and sent as get_date. Calendar.MONTH counts from zero, hence the +1. A time of
		// 9:05:03 is formatted as "09:05:03".
		Calendar rightNow = Calendar.getInstance();
		this.dateToString = String.format("%04d-%02d-%02d", rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH)+1, rightNow.get(Calendar.DAY_OF_MONTH));
		this.timeToString =String.format("%02d:%02d:%02d", rightNow.get(Calendar.HOUR_OF_DAY), rightNow.get(Calendar.MINUTE), rightNow.get(Calendar.SECOND));
		
		prefUtil= new PrefUtil(this);
		
		// Must run before the visibility block below, because init, which getIntentData calls at
		// its end, binds btn_nomal_receipt and btn_cash_receipt.
		getIntentData(getIntent());
		
		util = new XsmartUtil(this);
		singleton= PayAtSingleton.getInstance();
        
        // A "no" switch in the singleton hides the matching receipt button. Any exception, such as
        // a null switch value, is swallowed, and the buttons keep the visibility set in the
        // layout.
        try{
            if(singleton.getCash_receipt_nomal().equalsIgnoreCase("no")){
                btn_nomal_receipt.setVisibility(View.GONE);
            }else{
                btn_nomal_receipt.setVisibility(View.VISIBLE);
            }
            if(singleton.getCash_receipt_tax().equalsIgnoreCase("no")){
                btn_cash_receipt.setVisibility(View.GONE);            	
            }else{
                btn_cash_receipt.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
        	
        }
		
		// Only the default dongle setting creates and observes the reader. The other branches do
		// nothing, so for them msrReader stays null.
		if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
            msrReader= new MSRHardware(this);
            msrReader.addObserver(this);
               
        }else if(prefUtil.getPrefData("dongle", "").equals("spp200")
        		|| prefUtil.getPrefData("printmodel", "").equals("spp200")){
        	
        }else if(prefUtil.getPrefData("dongle", "").equals("spp200ii")){
            
        }else if(prefUtil.getPrefData("printmodel", "").equals("spp200ii")){
        	
        }
        
        // Both values come from the singleton at creation and are not refreshed if it changes
        // later.
        accountToken= singleton.getToken();
        payat_name= singleton.getBusinessName();
        
		userLat = Double.toString(0);
		userLng = Double.toString(0);
		CustomLog.d("userLat", userLat);
		CustomLog.d("userLat", userLng);
	}
	
	/**
	 * 인텐트로 전달된 결제 데이터를 읽고 화면을 구성
	 * @method void getIntentData
	 * */
	private void getIntentData(Intent intent) {
		// setContentView runs on every call, so init must follow to bind the new view instances. A
		// new intent therefore also discards any open panel.
		setContentView(R.layout.cashrecepict);
		
		try {
			// 값에는 토큰과 고객 정보가 들어있으므로 키만 기록
			for (Object key : intent.getExtras().keySet().toArray()) {
				CustomLog.e("extra key = > " + key);
			}
		} catch (Exception e) {
		}
		
		try {
			// Any missing extra or failed parse throws to the catch below and skips the remaining
			// assignments, but init still runs. A non-numeric "result" stops before amount, tax
			// and the order list are read.
			net_id = intent.getExtras().getString("net_id");
			order_no = intent.getExtras().getString("order_no");
			CustomLog.d("현금커넥터", net_id);
			CustomLog.d("현금커넥터", order_no);
			totalPay = intent.getExtras().getString("result");
			total = Integer.parseInt(intent.getExtras().getString("result"));
			amount = intent.getExtras().getString("amount");
			tax = intent.getExtras().getString("tax");
			comment = intent.getExtras().getString("comment");
			orderList = (ArrayList<ProductData>) intent.getExtras().getSerializable("Product_Date");
			
			access_token = intent.getExtras().getString("access_token");
			// A non-null access_token marks the partner flow. Only that flow reads the additional
			// data and customer fields.
			if (access_token != null) {
				additional_data = intent.getExtras().getString("additional_data");
				customer_name = intent.getExtras().getString("customer_name");
				customer_email = intent.getExtras().getString("customer_email");
				customer_phone = intent.getExtras().getString("customer_phone");
				customer_mobile = intent.getExtras().getString("customer_mobile");
			}
			CustomLog.i(TAG, "data: " + data);
			
			// Derives the item count and item number strings that the cash receipt requests send
			// as item_counts and item_nos.
			PayMentUtill utill = new PayMentUtill();
			utill.ItemcountNo(orderList);
			orderItemCounts = utill.getItemCount();
			orderItemNos = utill.getItemNo();
			
			data = (HashMap<String, Object>) intent.getSerializableExtra("data");
		} catch (Exception e) {
		}
		
		init();
	}
	
	/**
	 * 결제 후 데이터를 받아 출력
	 * @method void init 
	 * */
	private void init() {
		// Binds the buttons inside the layout that getIntentData just set, and makes this activity
		// the click listener of all three.
		btn_next= (Button) findViewById(R.id.btn_cash_pay_recepict);
		txt_totlapay= (TextView)findViewById(R.id.cash_receipt_pay);
		input_layout = (RelativeLayout) findViewById(R.id.input_layout);
		btn_nomal_receipt= (Button) findViewById(R.id.nomal_receipt);
		btn_cash_receipt= (Button) findViewById(R.id.cash_receipt);
		btn_next.setOnClickListener(this);
		btn_nomal_receipt.setOnClickListener(this);
		btn_cash_receipt.setOnClickListener(this);
		
		//label
		cashReceipt = "현금영수증(소득공제)";
		
        DecimalFormat df = new DecimalFormat("#,###");
        // Shows the total with grouping commas, so "15000" is displayed as "15,000". A totalPay
        // that is not numeric throws here.
        txt_totlapay.setText(df.format(Long.parseLong(totalPay)));
        
        receiptRunnable= new ReceiptRunnable();
        cashReceiptRunnable= new CashReceiptRunnable();
	}
	
	/**
	 * 영수증 버튼 터치에 따른 이벤트
	 * @method void onClick(View) 
	 * */
	@Override
	public void onClick(View v) {
		// Once either receipt has been issued, the next button opens the print page. Otherwise it
		// asks for confirmation before finishing without a receipt.
		if(btn_next== v){
			if(nomal_receipt || cash_receipt){
				receiptPage();
			}else{
				CustomDialogTypeShortButton.Builder builder= new CustomDialogTypeShortButton.Builder(this);
				String pay_mentExist = "영수증 발행 없이 결제를 완료하시겠습니까?";
				builder.setMessage(pay_mentExist);
				builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Releases the reader before leaving and sets isPaychek, so a late
						// onMSRConnected does not touch the loading dialog.
						if (hasDevice) {
							if (prefUtil.getPrefData("dongle", "payat").equals("payat")) {
								msrReader.releaseHardware();
							}
							hasDevice = false;
                            isPaychek = true;
						}
						isPage = false;
						nextIntent();
						dialog.dismiss();
					}
				});
				dialog = builder.create();
		        // The key listener swallows back and search, so the question can only be answered
		        // with its buttons.
		        dialog.setOnKeyListener(nomelkeyListener);
		        dialog.show();
			}			
		}else if(btn_nomal_receipt == v){
			// For the printer models listed here, the plain receipt button skips the panel and
			// opens the print page directly, with cash_receipt reset to false.
			if(prefUtil.getPrefData("dongle", "").equals("k2smart") 
					|| prefUtil.getPrefData("dongle", "").equals("spp200") 
					|| prefUtil.getPrefData("printmodel", "").equals("spp200")
					|| prefUtil.getPrefData("dongle", "").equals("sh2000") 
					|| prefUtil.getPrefData("printmodel", "").equals("sh2000")
					|| prefUtil.getPrefData("dongle", "").equals("spp200ii") 
					|| prefUtil.getPrefData("printmodel", "").equals("spp200ii")
					|| prefUtil.getPrefData("printmodel", "").equals("sh2000")
					|| prefUtil.getPrefData("printmodel", "").equals("smp-m240l") 
					|| prefUtil.getPrefData("printmodel", "").equals("smp-m200") || prefUtil.getPrefData("printmodel", "").equals("smp-m201")){
				
				cash_receipt= false;
				receiptPage();

			}else{
				// Opens the email or phone panel and detaches both receipt listeners, so a second
				// panel cannot be stacked. Close, issue and back attach them again.
				input_layout.setVisibility(View.VISIBLE);
				input_layout.addView(receiptView("일반 영수증 발행", "입력한 이메일/휴대전화로 영수증을 보내드립니다.", "nomal", false));
				btn_nomal_receipt.setOnClickListener(null);
				btn_cash_receipt.setOnClickListener(null);
			}

		}else if(btn_cash_receipt== v){
			String label = "";

			// With the default dongle the reader is set up now, so the customer may swipe a cash
			// receipt card instead of typing the number.
			if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
				isPage = true;
				hasDevice = true;
				msrReader.setupHardware();
				label = "주민등록번호나 현금영수증 카드번호를 입력하거나\n페이앳에 현금영수증카드를 긁으셔도 가능합니다.";
			}else{
				label = "주민등록번호나 현금영수증 카드번호를 입력하세요.";
			}
			
			// Arms both onMSRRead and the cash issue button for this panel.
			isReceipt = true;
			input_layout.setVisibility(View.VISIBLE);
			input_layout.addView(receiptView("현금 영수증 발행", label, "cash", true));
			
			btn_nomal_receipt.setOnClickListener(null);
			btn_cash_receipt.setOnClickListener(null);
		}	
	}
	
	/**
     * 영수증 뷰 생성
     * @method View receiptView
     * */
    private View receiptView(String title, String content, final String type, boolean isCash) {
    	
    	// Marks a panel as open before it is built, so the back key closes it.
    	input_keypad= true;
    	
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View pop_view = li.inflate(R.layout.receipt_view, null);
        TextView input_title = (TextView) pop_view.findViewById(R.id.input_title);
        TextView input_content = (TextView) pop_view.findViewById(R.id.input_content);
        input_edit = (EditText) pop_view.findViewById(R.id.input_edit);
        
		try{
			// 공백 문자 입력을 막는 필터
	        InputFilter filterAlphaNum = new InputFilter(){
	            @Override
	            public CharSequence filter(CharSequence source,int start, int end, Spanned dest,
	                                       int dstart, int dend) {
	                for (int i = start; i < end; i++)
	                {
	                	if( Character.isWhitespace( source.charAt(i) ) ){
	                		return "";
	                	}
	                }	
	                return null;
	            }
	        };
	        
	        input_edit.setFilters(new InputFilter[]{filterAlphaNum});
	
		}catch(Exception e){
			CustomLog.e(e.getMessage(), e);
		}
        
        // The plain receipt panel takes email or phone text. The cash panel gets a numeric
        // keyboard.
        if(type.equals("nomal")){
        	input_edit.setHint("이메일/휴대전화번호번호를 입력해주세요.");
            input_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }else{
            input_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        input_edit.requestFocus();

		// In the partner flow a passed customer mobile number fills the field in advance.
		if(customer_mobile != null && customer_mobile.length() > 0){
			try {
				input_edit.setText(customer_mobile);
			} catch (Exception e) {
				CustomLog.e(e.getMessage(), e);
			}
        }
        
        focus_handler.sendEmptyMessage(0);
        
        RadioGroup receiptRadios = (RadioGroup) pop_view.findViewById(R.id.receiptRadioGroup);
		if (isCash) {
			// The radio choice sets both the label printed on the receipt and the "type" sent to
			// the server. receiptsType and cashReceipt keep the last choice when the panel is
			// rebuilt, so the rebuilt panel checks that choice.
			receiptRadios.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.receiptRadio1) {
						input_edit.setHint("휴대폰번호를 입력해주세요.");
						cashReceipt = "현금영수증(소득공제)";
						receiptsType = "personal";
					} else if (checkedId == R.id.receiptRadio2) {
						cashReceipt = "현금영수증(지출증빙)";
						input_edit.setHint("사업자등록번호를 입력해주세요.");
						receiptsType = "business";
					}
				}
			});
			receiptRadios.check(receiptsType.equals("business") ? R.id.receiptRadio2 : R.id.receiptRadio1);
			
		} else {
			// The plain receipt panel has no personal or business choice.
			receiptRadios.setVisibility(View.GONE);
		}
        
        Button btn_input_close = (Button) pop_view.findViewById(R.id.input_title_close);
        btn_input_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input_keypad= false;

				// Closing the panel releases the reader only for the default dongle, and only then
				// clears isReceipt.
				if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
                    isReceipt = false;
					msrReader.releaseHardware();
				}
                KkokjeeUtil.inputKeyHide(CashReceipt.this, input_edit);

                input_layout.removeAllViews();
                input_layout.setVisibility(View.GONE);

                // Listeners come back only for receipts not yet issued, so an issued receipt's
                // button stays inactive.
                if(!nomal_receipt)
                	btn_nomal_receipt.setOnClickListener(CashReceipt.this);
                
                if(!cash_receipt)
                	btn_cash_receipt.setOnClickListener(CashReceipt.this);
            }
        });
        final Button btn_issue_receipt = (Button) pop_view.findViewById(R.id.btn_issue_receipt);
        btn_issue_receipt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check uses trimmed text but sends the text untrimmed. Both receipt
                // buttons get their listeners back right after sending, before any reply arrives.
                if(type.equals("nomal")){
                    if (input_edit.getText().toString().trim().length()!=0) {
                        ipt_cardnum= input_edit.getText().toString();
                        
                        httpConnectReceipt(receiptRunnable, 140002);
                        
                        btn_nomal_receipt.setOnClickListener(CashReceipt.this);
                        btn_cash_receipt.setOnClickListener(CashReceipt.this);
                    }else{
                        dialog= makeDialog("이메일/휴대전화번호를 입력해주세요.", 303);
                        dialog.show();
                    }

                } else if (type.equals("cash")){
                    // A cash receipt also needs isReceipt, which is cleared when a reader-backed
                    // panel is closed by back.
                    if(input_edit.getText().toString().trim().length() != 0
                    		&& isReceipt){
                        ipt_cardnum = input_edit.getText().toString();
                        cashInfo= ipt_cardnum;
                        // The raw number stays in ipt_cardnum and is sent as "serial". cashInfo
                        // keeps only the masked form, which is later printed and forwarded to
                        // ReceiptPrint.
                        cashInfo= KkokjeeUtil.masking(ipt_cardnum);
                        
                        btn_nomal_receipt.setOnClickListener(CashReceipt.this);
                        btn_cash_receipt.setOnClickListener(CashReceipt.this);
                        
                        // Partner requests go to the partner cash receipt endpoint. Without an
                        // access_token the store endpoint is used.
                        if(access_token != null){
                        	httpConnectCashReceipt(cashReceiptRunnable, 140002);
                        }else{
                        	httpConnectUserCashReceipt();
                        }
                        
                    }else{
                        dialog= makeDialog("번호를 입력해주세요.", 303);
                        dialog.show();
                    }
                }
            }
        });

        input_edit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action runs the same checks and requests as a tap on the
                // issue button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btn_issue_receipt.performClick();

                    handled = true;
                }
                return handled;
            }
        });
        input_title.setText(title);
        input_content.setText(content);
        return pop_view;
    }
	
	
	/**
	 * Builds the receipt model from preferences, amounts and order items and stores it in the
	 * singleton, where ReceiptPrint, started next by receiptPage, reads it.
	 */
	private void setReceiptData(String approvarNo, String id, String cashReceipt){
		JSHReceiptInfo rinfo = new JSHReceiptInfo();
		
		JSHReceiptInfo.CashInfo cashInfo = rinfo.cashInfo();
		JSHReceiptInfo.StoreInfo store = rinfo.storeInfo();
		JSHReceiptInfo.PaymentInfo payment = rinfo.paymentInfo();
		ArrayList<JSHReceiptInfo.ProductInfo> products = new ArrayList<JSHReceiptInfo.ProductInfo>(rinfo.products);
		JSHReceiptInfo.CardInfo cardInfo = rinfo.cardInfo();
		
		store.name = payat_name;
		// Store details come from preferences, with a fixed fallback text when a key is missing.
		store.address= prefUtil.getPrefData("addr", "없음");
		store.businessRegistrationNumber= prefUtil.getPrefData("bsn", "없음");
		store.tel= prefUtil.getPrefData("phone", "없음");
		store.personnel= prefUtil.getPrefData("ceo", "없음");
		// The cash section is filled only when an approval number exists, so receipts without a
		// cash receipt print without it.
		if(approvarNo != null){
			CustomLog.d("call ", "cash No "+id+"  "+approvarNo+" "+cashReceipt);
			cashInfo.approvarNo = approvarNo;
			cashInfo.id = id;
			cashInfo.cashReceipt = cashReceipt;
		}
		payment.date = this.dateToString + " " + this.timeToString;
		payment.empName = empName;
		
		// 합계		
		isSurtax= prefUtil.getPrefData("key_surtax", "true");
		DecimalFormat df= new DecimalFormat("#,###");
		if(isSurtax.equals("false")){
			payment.total= ""+df.format(Long.parseLong(this.totalPay));
			payment.tax= "0";
			payment.subTotal= ""+df.format(Long.parseLong(this.totalPay));
		}else if(isSurtax.equals("true")){
            payment.subTotal = "" + df.format(Long.parseLong(amount));
            payment.tax = "" + df.format(Long.parseLong(tax));
			payment.total = "" + df.format(Long.parseLong(this.totalPay));
        }
        
         // --- 구입 품목 세팅 --- //
		for(int i=0; i<this.orderList.size(); i++){
			JSHReceiptInfo.ProductInfo product = rinfo.productInfo();
			if(orderList.get(i).getName() != null){
				product.name = orderList.get(i).getName();
				product.combinedCount =orderList.get(i).getCount();
				product.combinedPrice = ""+df.format(Integer.parseInt(orderList.get(i).getCount()) * Integer.parseInt(orderList.get(i).getPrice()));
			}else{
				if(comment != null && comment.trim().length() > 0){
	                product.name = comment;
	                product.combinedCount = "1";
	                product.combinedPrice = "" + df.format(Integer.parseInt(product.combinedCount) * Integer.parseInt(orderList.get(i).getPrice()));
	            }else{
					product.name = "없음";
	                product.combinedCount = "1";
	                product.combinedPrice = "" + df.format(Integer.parseInt(product.combinedCount) * Integer.parseInt(orderList.get(i).getPrice()));
	            }
			}
			products.add(product);
		}

		// --- 결제카드 세팅 --- //
		cardInfo.number = "";
		cardInfo.amount = "";
		cardInfo.company = "";
		cardInfo.installment = "";
		cardInfo.orderNumber = "";
		cardInfo.signImage = null;
		
		rinfo.store=store;
		rinfo.payment=payment;
		rinfo.products=products;
		rinfo.cardInfo=cardInfo;
		rinfo.cashInfo=cashInfo;
		
		
		JSHReceipt receipt = new JSHReceipt(this, rinfo);
		PayAtSingleton.getInstance().setJSHReceipt(receipt);

	}
	
	/**
	 * back 키 뒤로가기 설정
	 * @method Boolean onKeyDown 
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes this screen directly. With a panel open, back closes the panel.
		// Otherwise the partner flow returns its result, and the store flow asks for confirmation.
		// Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a reader in use, isReceipt is cleared so later swipes are ignored. The reader
			// itself stays set up on this path.
			if(input_keypad){
                if(hasDevice){
                    isReceipt = false;
                }
				input_layout.removeAllViews();
				input_layout.setVisibility(View.GONE);
				
				btn_nomal_receipt.setOnClickListener(this);
				btn_cash_receipt.setOnClickListener(this);
				
				input_keypad= false;
			}else{
				if(access_token != null){
					PartnerUtil.returnPaymentResult(CashReceipt.this, null);
				}else{
					showDialog(5005);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * onStop released the reader but left hasDevice set, so coming back sets the reader up again
	 * and clears the exit flag.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(hasDevice){
			CustomLog.d("", " restart ");
			isPage= true;
			isPaychek=  false;
			if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
				msrReader.setupHardware();
			}
		}
		
	}

	/**
	 * 리더기를 통해 쏟아져 들어오는 데이터를 받는 이벤트
	 * */
	@Override
	public void onMSRRead(String track1, String track2) {
		// Swipes count only while the cash panel has armed isReceipt. The decrypted track must
		// contain '='. If it is longer than 36 characters, the number is the part before the first
		// '=' without its first character. From 13 to 36 characters, the first character and the
		// last two are dropped, so 20 characters yield 17. Anything shorter shows the swipe again
		// dialog.
		if(isReceipt){
			try{
				PayAtSingleton.getInstance();
				int len = 0;
                if(track1.length() != 0){
                    len = SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), track1).trim().length();
                }
				
				// len uses the trimmed text, but the substrings above and below are cut from the
				// untrimmed decrypted text.
				if(SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), track1).trim().matches(".*=.*")){
					
					if(len > 36){
						String[] strings = SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), track1).split("=");
						ipt_cardnum = strings[0].substring(1, strings[0].length());
	                    input_edit.setText(ipt_cardnum);
	                    
	                }else if(len >= 13){
	                    ipt_cardnum = (String) SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), track1).subSequence(1, SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), track1).length()-2);
	                    input_edit.setText(ipt_cardnum);
	                    
	                }else{
	                   onCreateDialog(5002, getResources().getString(R.string.nomel_card));
	                }
		            
		        }else{
		            onCreateDialog(5002, getResources().getString(R.string.nomel_card));
		        }
				System.gc();
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * 리더기를 비 접촉할때 발생하는 이벤트
	 * */
	@Override
    public void onMSRDisconnected() {
        // Closes any loading dialog and clears hasDevice when the reader disconnects.
        try {
            LoadingDialog.modalOffLoading();
        } catch (Exception e) {

        }
        hasDevice = false;
        if (!hasDevice && !isPage)
            return;

        if (!hasDevice) {
        }
    }
	
	/**
	 * 리더기를 읽기 시작할때 발생하는 이벤트
	 * */
	@Override
	public void onMSRreadDataStart() {
		// Records that a read is in progress so that onMSRConnected can close the loading dialog.
		if(!isLoding)
			isLoding = true;

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// hasDevice is kept, so onRestart knows to set the reader up again.
		if(hasDevice){
			if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
                msrReader.releaseHardware();
            }
		}
		
	}
	
	/**
	 * 리더기를 접촉할때 발생하는 이벤트
	 * */
	@Override
    public void onMSRConnected() {
        // On connection any open dialog is dismissed. The loading dialog is closed only for a read
        // in progress while the screen is not being left.
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {

        }

        if (isLoding && !isPaychek) {
            LoadingDialog.modalOffLoading();
            isLoding = false;
        }
        hasDevice = true;

        if (hasDevice && isPage) {
        }

    }

	/**
	 * Builds a one-button dialog whose code picks the action on confirm. 501 opens the print page,
	 * 300 hides the keyboard and closes the panel, 301 leaves the screen, and 302 sets up the
	 * reader again for another swipe. 500 and 303 only dismiss.
	 */
	private Dialog makeDialog(String string, final int num) {
		 CustomDialogTypeShortButton.Builder builder= new CustomDialogTypeShortButton.Builder(this);
		 builder.setMessage(string).setNegativeButton("확인", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
					if(num == 500){
					}else if(num == 501){
						receiptPage();
					}else if(num == 300){
						KkokjeeUtil.inputKeyHide(CashReceipt.this, input_edit);
						
						input_layout.removeAllViews();
						input_layout.setVisibility(View.GONE);
						input_keypad= false;
					}else if(num == 301){
						nextIntent();
					}else if(num == 302){
                        msrReader.setupHardware();
					}else if(num == 303){
						
					}
	                dialog.dismiss();
	            }
	        });
	        return builder.create();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the reader, ignoring any failure, then clears the typed text and the stored raw
		// and masked numbers.
		super.onDestroy();
		
		try{
			if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
				msrReader.releaseHardware();
			}
		}catch(Exception e){}

		if(input_edit != null)
			input_edit.setText("");
		
		ipt_cardnum = null;
		cashInfo = null;
		System.gc();
		KkokjeeUtil.clearApplicationCache(CashReceipt.this, null);
	}
	
	/**
	 * 다이얼로그를 생성하는 이벤트
	 * */
	@Override
	public Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only the first time an id is shown and reuses that dialog
		// afterward. Every case writes the shared dialog field, and an unknown id returns whatever
		// that field already holds.
		CustomDialogTypeShortButton.Builder builder;
		
		switch (id) {
			case 5001:
				// 5001 and 5004 close the loading dialog before building their notice.
				LoadingDialog.modalOffLoading();
		        dialog= makeDialog("영수증이 발급되었습니다.", 500);
		        dialog.setOnKeyListener(nomelkeyListener);
		        break;
			case 5002:
				
				dialog= makeDialog("적당한 속도로 일직선으로 긁어주세요.", 302);				
				dialog.setOnKeyListener(cardKeyListener);

				dialog= makeDialog("일반 영수증을 정상적으로 전송하였습니다.", 500);
		        dialog.setOnKeyListener(nomelkeyListener);
		        break;
			case 5003:
				builder= new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("일반 영수증을 정상적으로 전송하였습니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
				dialog = builder.create();
		        dialog.setOnKeyListener(nomelkeyListener);
		        break;
			case 5004:
				LoadingDialog.modalOffLoading();
		        dialog= makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.", 500);
				break;
			// Confirming returns to the main menu, with the same reader release and exit flags as
			// finishing without a receipt.
			case 5005:
				builder= new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("메인화면으로 넘어갑니다").setNegativeButton("취소", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                
						if (hasDevice) {
							if (prefUtil.getPrefData("dongle", "payat").equals("payat")) {
								msrReader.releaseHardware();
							}
							hasDevice = false;
		                    isPaychek= true;
				        }
						isPage= false;
						nextIntent();
		                dialog.dismiss();
		            }
		        });
		        dialog = builder.create();
		        dialog.setOnKeyListener(nomelkeyListener);
		        break;
			case 5006:
				LoadingDialog.modalOffLoading();
				dialog= makeDialog(""+message, 500);
				break;
			// Codes 1000 to 2000 report terminal states. 1001, 1004, 1005, 1008 and 1009 return to
			// the main menu with CLEAR_TOP and SINGLE_TOP, which brings an existing main menu back
			// to the top instead of creating a new one.
			case 1000:

                builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기에 연결되었습니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
 	                dialog.dismiss();
 	            }
	         });
	         dialog = builder.create();
	         break;
				 
			case 1001:

                builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기와 연결이 해제되었습니다.\n페이앳을 종료합니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                MainMenu.Bluetooth_Control= 9999;
		                Intent mainMenuIntent= new Intent(CashReceipt.this, MainMenu.class);
		                mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
		                		Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                startActivity(mainMenuIntent);
		            }
		         });
		         dialog = builder.create();
		         break;
			case 1004:

                builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기를 찾을 수가 없습니다.\n페이앳을 종료합니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                MainMenu.Bluetooth_Control= 9999;
		                Intent mainMenuIntent= new Intent(CashReceipt.this, MainMenu.class);
		                mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
		                		Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                startActivity(mainMenuIntent);
		            }
		         });
		         dialog = builder.create();
		         break;
			case 1005:

                builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기 연결에 실패하였습니다.\n페이앳을 종료합니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                MainMenu.Bluetooth_Control= 9999;
		                Intent mainMenuIntent= new Intent(CashReceipt.this, MainMenu.class);
		                mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
		                		Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                startActivity(mainMenuIntent);
		            }
		         });
		         dialog = builder.create();
		         break;
			case 1008:

                builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기와 연결할 수 없습니다.\n페이앳을 종료합니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                MainMenu.Bluetooth_Control= 9999;
		                Intent mainMenuIntent= new Intent(CashReceipt.this, MainMenu.class);
		                mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
		                		Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                startActivity(mainMenuIntent);
		            }
		         });
		         dialog = builder.create();
		         break;
			case 1009:

                builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("카드 읽기가 취소되었습니다.\n메인페이지로 이동합니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                Intent mainMenuIntent= new Intent(CashReceipt.this, MainMenu.class);
		                mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
		                		Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                startActivity(mainMenuIntent);
		            }
		         });
		         dialog = builder.create();
		         break;
			case 2000:

                builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기와 연결할 수 없습니다.").setNegativeButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		         });
		         dialog = builder.create();
		         break;
				
			default:
				break;
		}

        return dialog;
    }
	
	/**
	 * Created on the main thread with an Activity field initializer, so its messages run there.
	 * Each message first hides the keyboard and closes the panel. Code 1 marks the cash receipt
	 * done, 0 shows the server message as a failure, and 2 and 3 show connection errors.
	 */
	public Handler DialogHandle= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            CustomLog.d("decoder", "N");
            KkokjeeUtil.inputKeyHide(CashReceipt.this, input_edit);

            input_layout.removeAllViews();
            input_layout.setVisibility(View.GONE);
            input_keypad= false;
            if(msg.what == 1){
                LoadingDialog.modalOffLoading();
				// The completed image follows the chosen receipt type, and the button stops
				// responding so the cash receipt cannot be issued twice.
				if(receiptsType.equals("personal")){
					btn_cash_receipt.setBackgroundResource(R.drawable.btn_issue_cash_receipt_complete_tax_266x238);
					btn_cash_receipt.setOnClickListener(null);
				}else{
					btn_cash_receipt.setBackgroundResource(R.drawable.btn_issue_cash_receipt_complete_expense_266x238);
					btn_cash_receipt.setOnClickListener(null);
				}
				
       			cash_receipt= true;

				// 프린터가 연결된 기기는 영수증 출력 화면으로 이동
				if(prefUtil.getPrefData("dongle", "").equals("k2smart")
						|| prefUtil.getPrefData("dongle", "").equals("spp200") 
						|| prefUtil.getPrefData("printmodel", "").equals("spp200")
						|| prefUtil.getPrefData("dongle", "").equals("sh2000") 
						|| prefUtil.getPrefData("printmodel", "").equals("sh2000")
						|| prefUtil.getPrefData("dongle", "").equals("spp200ii") 
						|| prefUtil.getPrefData("printmodel", "").equals("spp200ii")){
					
					// Devices with these printers go straight to the print page. Other devices
					// show a notice whose confirm closes the panel (action 300).
					receiptPage();
				}else{
					Dialog dialog= makeDialog("현금 영수증을 정상적으로 발행하였습니다.", 300);
		            dialog.setOnKeyListener(nomelkeyListener);
		            dialog.show();
				}

				
            }else if(msg.what == 0){
				LoadingDialog.modalOffLoading();
				makeDialog("영수증 발행에 실패하였습니다.\n"+message, 500).show();
			}else if(msg.what == 2){
				LoadingDialog.modalOffLoading();
				Dialog dialog= makeDialog("서버접속 에러! 다시 시도해주세요.", 500);
				CustomLog.d("진입", "다ㅣㅇ얼로그 ");
				dialog.show();
			}else if(msg.what == 3){
				LoadingDialog.modalOffLoading();
				makeDialog("결제 서버와 통신이 끊겼습니다.\n"+message, 500).show();
			}
        }
    };
	
	/**
	 * Maps accountCode to DialogHandle: "200" sends 1 and any other code sends 0. Sending the
	 * message lets this run on any thread.
	 */
	class CashReceiptRunnable implements Runnable{
        @Override
        public void run() {
    		if(accountCode.equals("200")){
    			DialogHandle.sendEmptyMessage(1);
    		}else if(!accountCode.equals("200")){
				DialogHandle.sendEmptyMessage(0);
    		} 
        }
	};
	
	/**
	 * Runs on the main thread through the Handler in httpConnectReceipt. Success marks the plain
	 * receipt done, closes the panel and shows 5003. Any other code shows 5006 with the server
	 * message.
	 */
	class ReceiptRunnable implements Runnable{
		@Override
		public void run() {
			if(accountCode.equals("200")){
				btn_nomal_receipt.setBackgroundResource(R.drawable.btn_issue_default_receipt_complete__266x238);
				nomal_receipt= true;
				KkokjeeUtil.inputKeyHide(CashReceipt.this, input_edit);
				input_layout.removeAllViews();
				input_layout.setVisibility(View.GONE);
				input_keypad= false;
				showDialog(5003);
				btn_nomal_receipt.setOnClickListener(null);

			}else if(!accountCode.equals("200")){
				showDialog(5006);
			}
		}
	}
	
	/**
	 * setReceiptData must run first, because ReceiptPrint reads the receipt from the singleton.
	 * "ipt_cardnum" is sent empty, so only the masked cashInfo leaves this screen. The activity
	 * then finishes.
	 */
	private void receiptPage(){
		setReceiptData(approval_no, cashInfo, cashReceipt);

		Intent receiptIntent = new Intent(this, ReceiptPrint.class);
		Bundle bundle = new Bundle();
		if (approval_no != null) {
			bundle.putString("receiptsType", receiptsType);
		}
		bundle.putBoolean("isCashReceipt", true);
		bundle.putString("ipt_cardnum", "");
		bundle.putString("cashInfo", cashInfo);
		bundle.putString("cardorderNo", order_no);
		bundle.putString("type", "1234");
		bundle.putString("approval_no", approval_no);
		bundle.putSerializable("Product_Date", orderList);
		bundle.putString("result", "" + totalPay);
		bundle.putString("net_id", net_id);
		bundle.putString("get_date", dateToString + " " + timeToString);
		bundle.putBoolean("cash_receipt_type", cash_receipt);
		bundle.putString("access_token", access_token);
		if (data != null) {
			bundle.putSerializable("data", data);
		}
		CustomLog.d("##### CASHINFO ######");
		CustomLog.d(" VAL = " + cashInfo);
		CustomLog.d("##### CASHINFO ######");
		receiptIntent.putExtras(bundle);
		startActivity(receiptIntent);

		isPage= false;
		finish();
		System.gc();
	}
	
	/**
	 * The partner flow returns its result to PartnerUtil. The store flow goes to the main menu.
	 * Both finish this activity.
	 */
	private void nextIntent(){
		System.gc();
		CustomLog.d("CashReceipt NextIntent");
		if(access_token != null){
			PartnerUtil.returnPaymentResult(CashReceipt.this, null);
			CustomLog.d("CashReceipt returnPaymentResult");
		}else{
			Intent intent = new Intent(CashReceipt.this, MainMenu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			CustomLog.d("CashReceipt startActivity");
		}
		isPage= false;
		finish();
		
	}
	
	// 마그네틱 카드 입력용 다이얼로그 키 이벤트//
	private final DialogInterface.OnKeyListener cardKeyListener= new DialogInterface.OnKeyListener() {
		// Search is swallowed. Back dismisses the swipe dialog and, with a reader in use, releases
		// it and marks the exit. Returning false lets the default key handling run as well.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_BACK:
				dialog.dismiss(); // dialog를 종료한다.
				if(hasDevice){
					msrReader.releaseHardware();
					isPaychek= true;
					hasDevice= false;
				}
			}
			return false;
		}
	};
	
	/**
	 * Shows the swipe again dialog for 5002, which sets the reader up again when confirmed. This
	 * overload is separate from the framework onCreateDialog and is called directly from
	 * onMSRRead.
	 */
	public void onCreateDialog(int id, String string) {
		Dialog dialog;
        switch (id) {
        case 5002:
			dialog= makeDialog("적당한 속도로 일직선으로 긁어주세요.", 302);				
			dialog.setOnKeyListener(cardKeyListener);
			break;
        default:
	            dialog = null;
		}
        dialog.show();
	}
	
	// 알림창 키엑션 이벤트//
	private final DialogInterface.OnKeyListener nomelkeyListener= new DialogInterface.OnKeyListener() {
		// Consumes back and search, so dialogs using this listener can only be closed with their
		// buttons.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch(keyCode){
			
			case KeyEvent.KEYCODE_SEARCH:
				
				return true;
			
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Sends a plain receipt. The Handler is created on the calling main thread, so the posted
	 * runnable runs there. Only code 140002 sends anything; other codes build the observer and do
	 * nothing.
	 */
	protected void httpConnectReceipt(Runnable handler, int connectGet) {
		final Handler mHandler = new Handler();
		final Runnable handlers = handler;
		
		AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {
			
			@Override
			public void connectionSuccess(ArrayList<JSONObject> list) {
				// Each reply object overwrites the fields, so the last object in the list decides
				// the result.
				for(JSONObject json : list){
					try {
						accountCode = json.getString("code");
						message = json.getString("message");
						try {
    	    				empName = json.getJSONObject("data").getJSONObject("employee").getString("name");
    	    				CustomLog.e("", empName);
						} catch(Exception e) {
							e.printStackTrace();
						}
						
						try {
							data = (HashMap<String, Object>)JsonHelper.toMap(json);
						} catch (Exception e) {
							// 변환 실패 시 기존 데이터를 유지
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				mHandler.post(handlers); // handler 동작
				LoadingDialog.modalOffLoading();
			}
			
			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				// A failed connection shows 5004 and never runs the result runnable.
				showDialog(5004);
				
			}
		};

		if (connectGet == 140002) {
			LoadingDialog.modalOnLoading(this, "일반 영수증을 전송중입니다.");
			
			// Partner requests use the store and employee names when a partner id exists, and the
			// user name and password otherwise. The store flow sends only its token.
			if(access_token != null){
				
				AsyncHttpConnecter asyncHttpConnector = new AsyncHttpConnecter(
						getResources().getString(R.string.kkokjeeProtocol),
						ConnectAddr.getHost(CashReceipt.this),
						Integer.parseInt(ConnectAddr
								.getkkokjeePort(CashReceipt.this)),
						ConnectAddr
								.getPartnerReceipt(CashReceipt.this),
						obsever, getApplicationContext());

				if (singleton.getPartner_id() != null) {
					asyncHttpConnector.startConnectExecute(
							"access_token", access_token,
							"store_screen_name", singleton.getPartner_id(),
							"employee_screen_name", singleton.getPartner_employee_id(), 
							"order_no", order_no, "recipient", ipt_cardnum);
				} else {
					asyncHttpConnector.startConnectExecute(
						"access_token", access_token,
						"user_screen_name", singleton.getPartnerUserScreenName(), 
						"user_password", singleton.getPartnerUserPassword(), 
						"order_no", order_no,
						"recipient", ipt_cardnum);
				}
			}else{
				AsyncHttpConnecter asyncHttpConnector = new AsyncHttpConnecter(
						getResources().getString(R.string.kkokjeeProtocol),
						ConnectAddr.getHost(CashReceipt.this),
						Integer.parseInt(ConnectAddr
								.getkkokjeePort(CashReceipt.this)),
						ConnectAddr.getReceipt(CashReceipt.this),
						obsever, this);
						asyncHttpConnector.startConnectExecute("token", accountToken, 
								"order_no", order_no, 
								"recipient", ipt_cardnum);
			}
		}
	}
	
	/**
	 * Issues a cash receipt in the store flow, using the store token, a new net id and the entered
	 * serial. The reply's code and message are also copied into data. A "200" reply replaces
	 * approval_no and order_no from its data object.
	 */
	protected void httpConnectUserCashReceipt() {

		AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {
			
			@Override
			public void connectionSuccess(ArrayList<JSONObject> list) {
				JSONObject json2;
				for(JSONObject json : list){
					try {
						accountCode = json.getString("code");
						message = json.getString("message");

						data.put("code", json.getString("code"));
						data.put("message", json.getString("message"));
						
						if (accountCode.equals("200")) {
		    				json2 = new JSONObject(json.getString("data"));

		    				try {
			    				empName = json.getJSONObject("data").getJSONObject("employee").getString("name");
			    				CustomLog.e("", empName);
							} catch(Exception e) {
								e.printStackTrace();
							}

		    				try {
                                approval_no = json2.getString("approval_no");
		    					order_no = json2.getString("order_no");
						    } catch(Exception e) {
						    	e.printStackTrace();
						    }
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs in the observer callback instead of through a Handler. Its DialogHandle
				// message still moves the UI work to the main thread.
				new CashReceiptRunnable().run();
				LoadingDialog.modalOffLoading();
			}
			
			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				showDialog(5004);	
			}
		};

		String Sum;
		String PostTotalPay;
		isSurtax= prefUtil.getPrefData("key_surtax", "true");
		// With the "false" setting, total 11000 is sent as amount "11000" with tax "0". With
		// "true", the amount and tax extras are sent. Any other value sends "0" for both.
		if(isSurtax.equals("false")){
			PostTotalPay= "0";
			Sum= total+"";
		}else if(isSurtax.equals("true")){
			PostTotalPay= tax;
			Sum= amount;
		}else{
			Sum= "0";
			PostTotalPay= "0";
		}
		
        LoadingDialog.modalOnLoading(this, "현금영수증을 발행중입니다.");
        AsyncHttpConnecter asyncHttpConnector = new AsyncHttpConnecter(
        		getResources().getString(R.string.kkokjeeProtocol),
            	ConnectAddr.getHost(CashReceipt.this),
                Integer.parseInt(ConnectAddr.getkkokjeePort(CashReceipt.this)),
                ConnectAddr.getReceiptPay(CashReceipt.this),
                obsever, getApplicationContext());
        
		// A new net id is made for each request and replaces the one from the intent, which
		// receiptPage later forwards.
		net_id = util.MakeNetCancID(util.getRetail_ID());

		asyncHttpConnector.startConnectExecute("token", accountToken, 
				"net_id", this.net_id,
				"related_payment_no", order_no,
				"type", this.receiptsType,
				"serial", ipt_cardnum, 
				"amount", Sum,
				"tax", PostTotalPay, 
				"fee", "0",
				"item_counts", orderItemCounts,
				"item_nos", orderItemNos,
				"lat", userLat,
				"lng", userLng,
				"comment", comment,
				"additional_data", additional_data,
				"customer_name", customer_name,
				"customer_email", customer_email,
				"customer_phone", customer_phone,
				"customer_mobile", customer_mobile);
	}
	
	/**
	 * Issues a cash receipt in the partner flow. The reply's code and message are copied into
	 * data, and its data object goes under "data". On "200" with a non-empty approval number,
	 * PartnerUtil.setLastSuccess receives that map.
	 */
	protected void httpConnectCashReceipt(Runnable handler, int connectGet) {
		final Handler mHandler = new Handler();
		final Runnable handlers = handler;
		
		AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {
			
			@Override
			public void connectionSuccess(ArrayList<JSONObject> list) {
				for(JSONObject json : list){
					try {
						JSONObject jsons = null;

						accountCode = json.getString("code");
						message = json.getString("message");
						data.put("code", json.getString("code"));
						data.put("message", json.getString("message"));
						// If the reply's "data" is not a JSON object, the JSONException skips the
						// rest of this element, including the approval number.
						jsons = new JSONObject(json.getString("data"));
						
						try {
							HashMap<String, Object> map = (HashMap<String, Object>)JsonHelper.toMap(jsons);
							data.put("data", map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (accountCode.equals("200")) {
		    				try {
			    				empName = json.getJSONObject("data").getJSONObject("employee").getString("name");
			    				CustomLog.e("", empName);
							} catch(Exception e) {
								e.printStackTrace();
							}
							
							try {
	    	    				approval_no = jsons.getString("approval_no");
	    	    				order_no = jsons.getString("order_no");
			    				if(approval_no != null && approval_no.length() > 0){
                                    PartnerUtil.setLastSuccess(data);
			    				}
	    	    				
							} catch(JSONException e) {
								e.printStackTrace();
							}
	    			        
						} 
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				mHandler.post(handlers); // handler 동작
				
				LoadingDialog.modalOffLoading();
			}
			
			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				showDialog(5004);
				
			}
		};

		String Sum;
		String PostTotalPay;
		isSurtax= prefUtil.getPrefData("key_surtax", "true");
		if(isSurtax.equals("false")){
			PostTotalPay= "0";
			Sum= total+"";
		}else if(isSurtax.equals("true")){
			PostTotalPay= tax;
			Sum= amount;
		}else{
			Sum= "0";
			PostTotalPay= "0";
		}

		// Only code 140002 sends. The amounts follow the same surtax rule as the store flow, and
		// the credentials follow the same partner id rule as httpConnectReceipt.
		if (connectGet == 140002) {
			LoadingDialog.modalOnLoading(this, "현금영수증을 발행중입니다.");
			
			AsyncHttpConnecter asyncHttpConnector = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(CashReceipt.this),
					Integer.parseInt(ConnectAddr
							.getkkokjeePort(CashReceipt.this)),
					ConnectAddr
							.getPartnerReceiptPay(CashReceipt.this),
					obsever, getApplicationContext());
			
			if (singleton.getPartner_id() != null) {
				asyncHttpConnector.startConnectExecute(
						"access_token", access_token,
						"store_screen_name", singleton.getPartner_id(),
						"employee_screen_name", singleton.getPartner_employee_id(), 
						"related_payment_no", order_no,
						"type", this.receiptsType,
						"serial", ipt_cardnum, 
						"amount", Sum,
						"tax", PostTotalPay, 
						"fee", "0",
						"item_counts", orderItemCounts,
						"item_nos", orderItemNos,
						"lat", userLat,
						"lng", userLng,
						"comment", comment,
						"additional_data", additional_data,
						"customer_name", customer_name,
						"customer_email", customer_email,
						"customer_phone", customer_phone,
						"customer_mobile", customer_mobile);
				
			} else {
				asyncHttpConnector.startConnectExecute(
					"access_token", access_token,
					"user_screen_name", singleton.getPartnerUserScreenName(), 
					"user_password", singleton.getPartnerUserPassword(), 
					"related_payment_no", order_no,
					"type", this.receiptsType,
					"serial", ipt_cardnum, 
					"amount", Sum,
					"tax", PostTotalPay, 
					"fee", "0",
					"item_counts", orderItemCounts,
					"item_nos", orderItemNos,
					"lat", userLat,
					"lng", userLng,
					"comment", comment,
					"additional_data", additional_data,
					"customer_name", customer_name,
					"customer_email", customer_email,
					"customer_phone", customer_phone,
					"customer_mobile", customer_mobile);
			}	
		}
	}

	/**
	 * Reader failures and timeouts are ignored on this screen.
	 */
	@Override
    public void onMSRFailed(int i) {
    }

	@Override
    public void onMSRTimeout() {
    }
}
