/*
 * Shows the total of a past transaction and lets the user send a general receipt to an email or
 * phone, issue or reissue a cash receipt through the server, or open the ReceiptPrint screen.
 * onCreate reads the intent extras before init, because init formats totalPay and reads type and
 * card_valid_date. Each receipt button opens an input panel inflated by receiptView into
 * input_layout, except on the listed dongle or printer models, which jump straight to receiptPage.
 * Server replies come back through ReceiptRunnable or CashReceiptRunnable and DialogHandle.
 * receiptPage first stores a JSHReceipt built by setReceiptData in PayAtSingleton, then starts
 * ReceiptPrint.
 */
package com.mirenia.payat.transactions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.mirenia.https.AsyncHttpConnecter.ConnectorObsever;
import com.mirenia.https.ConnectAddr;
import com.mirenia.kkokjee.MSRHardware;
import com.mirenia.kkokjee.MSRHardwareObserver;
import com.mirenia.main.MainMenu;
import com.mirenia.main.PayMentUtill;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.payment.ReceiptPrint;
import com.mirenia.payat.payment.XsmartUtil;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.JSHReceipt;
import com.mirenia.util.JSHReceiptInfo;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 거래 내역에서 일반 영수증 / 현금 영수증을 재발행하는 화면
 */
public class CashReceiptReissue extends FragmentNaviActivity implements
        MSRHardwareObserver, OnClickListener {

    
    /**
     * Created in onCreate only when the "dongle" preference is "payat", and a missing preference
     * counts as "payat"; other calls on it are guarded by the same preference check or by
     * hasDevice.
     */
    protected MSRHardware msrReader = null;

    private Button btn_next, btn_cash_receipt, btn_nomal_receipt;

    private PrefUtil prefUtil;
    /**
     * Set to true by onMSRConnected and cleared on disconnect, on back and in the cancel dialog;
     * it decides whether the reader is released on stop and on back.
     */
    protected boolean hasDevice = false;
    /**
     * Cleared whenever the screen leaves for ReceiptPrint or MainMenu; the reader callbacks read
     * it.
     */
    private boolean isPage = true;
    /**
     * Raised by onMSRreadDataStart and lowered in onMSRConnected, which then closes the loading
     * dialog unless isPaychek is set.
     */
    public Boolean isLoding = false;
    /**
     * Set once the reader has been released on exit, so onMSRConnected no longer closes the
     * loading dialog.
     */
    private boolean isPaychek = false;

    /**
     * Shared by onCreateDialog, the input validation prompts and onMSRConnected, which dismisses
     * whatever dialog was last stored here.
     */
    private Dialog dialog = null;

    /**
     * no is the "order_no" extra and is sent as order_no and related_payment_no; message holds the
     * last server message and is shown in the failure dialogs; approval_no is filled from the
     * extras or from a successful cash receipt reply.
     */
    private String no = "", message = "", approval_no;

	private String payat_name;

	/**
	 * Built once in init and posted by httpConnectReceipt when the general receipt reply arrives.
	 */
	private ReceiptRunnable receiptRunnable;
    private ArrayList<ProductData> orderList = new ArrayList<ProductData>();
    
    /**
     * Transaction date from the "get_date" extra, copied into the printed receipt and forwarded to
     * ReceiptPrint.
     */
    String dateToString;

    private RelativeLayout input_layout;
    private EditText input_edit;
    
    
	/**
	 * Set to true once the general receipt has been sent; from then on reattachReceiptButtons and
	 * the cash issue button leave btn_nomal_receipt without a listener.
	 */
	private boolean nomal_receipt = false; 
	/**
	 * Set to true after a successful cash receipt and forwarded to ReceiptPrint as
	 * "cash_receipt_type"; the direct-print branches reset it to false first.
	 */
	private boolean cash_receipt = false; 
	/**
	 * Both coordinates are fixed to "0.0" in onCreate and sent as lat and lng with the cash
	 * receipt request.
	 */
	private String userLat;
	private String userLng;
	protected String additional_data;
	/**
	 * Customer fields come from the intent extras and are passed unchanged to the cash receipt
	 * request.
	 */
	protected String customer_name;
	protected String customer_email;
	protected String customer_mobile;
	protected String customer_phone;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 레이아웃및 초기화*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        prefUtil = new PrefUtil(CashReceiptReissue.this);
        singleton=PayAtSingleton.getInstance();
        setContentView(R.layout.cashrecepict);
        // Must run before init, because init reads type, card_valid_date and totalPay from these
        // extras.
        getIntentData();        
        util = new XsmartUtil(this);
        init();
        // Visibility comes from the singleton's settings: "no", in any letter case, hides a button
        // and anything else shows it; the try keeps a missing setting from stopping onCreate.
        try {
        	if(singleton.getCash_receipt_nomal().equalsIgnoreCase("no"))
        	{
        		btn_nomal_receipt.setVisibility(View.GONE);
        	}
        	else
        	{
        		btn_nomal_receipt.setVisibility(View.VISIBLE);
        	}
        	if(singleton.getCash_receipt_tax().equalsIgnoreCase("no"))
        	{
        		btn_cash_receipt.setVisibility(View.GONE);
        	}
        	else
        	{
        		btn_cash_receipt.setVisibility(View.VISIBLE);
        	}
        	
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The reader is created and observed only for the "payat" dongle; other dongles go without
        // card swiping.
        if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
        	msrReader = new MSRHardware(this);
        	msrReader.addObserver(this);
        }
        
        accountToken=singleton.getToken();
        payat_name=singleton.getBusinessName();
        // Concatenating 0d gives the string "0.0".
        userLat=""+0d;
        userLng=""+0d;
        
        CustomLog.d("userLat",""+userLat);
        CustomLog.d("userLat",""+userLng);
    }
    private String accountCode, accountData, accountToken;
    private XsmartUtil util;


    /**Intent 로 받아오는 Data들*/
	private String net_id = "";

	private String isSurtax = "";
    /**
     * Reads the transaction from the intent; "result" and "tax" must be numeric strings, or
     * Integer.parseInt throws and the activity fails to start.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        net_id = intent.getExtras().getString("net_id");
        order_no = intent.getExtras().getString("cardorderNo");
        no = intent.getExtras().getString("order_no");
        totalPay = intent.getExtras().getString("result");
        // The same "result" extra is kept twice, as the string totalPay for requests and display
        // and as the int total used by setReceiptData.
        total = Integer.parseInt(intent.getExtras().getString("result"));
        // Unchecked cast of the serialized product list; setReceiptData and PayMentUtill both
        // iterate over it.
        orderList = (ArrayList<ProductData>) intent.getExtras().getSerializable("Product_Date");
        type = intent.getExtras().getString("type");
        card_valid_date = intent.getExtras().getString("card_valid_date");
        dateToString = intent.getExtras().getString("get_date");
        comment = intent.getExtras().getString("comment");
        try {
            customer_name = intent.getExtras().getString("customer_name");
            customer_email = intent.getExtras().getString("customer_email");
            customer_mobile = intent.getExtras().getString("customer_mobile");
            customer_phone = intent.getExtras().getString("customer_phone");
            additional_data = intent.getExtras().getString("additional_data");
            
        } catch (Exception e) {
            CustomLog.e(e.getMessage(),e);
        }
        
        // Only transactions that already have a cash receipt carry an approval number and the card
        // or ID number it was issued to.
        if( type.equals("cashreceipt") || type.equals("cashreceipt_cancel") ){
            approval_no = intent.getExtras().getString("approval_no");
            // The stored number becomes both cashInfo, which is printed, and the display string.
            cashInfo = lbl_card_data_str = intent.getExtras().getString("card_number");
        }
        
        // A positive tax amount marks the transaction as taxed; httpConnectUserCashReceipt later
        // replaces this with the "key_surtax" preference.
        int tax = Integer.parseInt(intent.getExtras().getString("tax"));
        if(tax > 0){
        	isSurtax = "true";
        }
        else isSurtax = "false";
        CustomLog.i("CashReceiptReissue", "no: "+no);
        CustomLog.i("CashReceiptReissue", "order_no: "+order_no);
        CustomLog.i("CashReceiptReissue", "orderList: "+ orderList);
        // PayMentUtill turns the product list into the item count and item number strings sent
        // with a cash receipt request.
        PayMentUtill ponoresore = new PayMentUtill();
        ponoresore.ItemcountNo(orderList);
        orderItemCounts = ponoresore.getItemCount();
        orderItemNos = ponoresore.getItemNo();
        
        CustomLog.i("CashReceiptReissue", "orderItemCounts: "+ orderItemCounts);
        CustomLog.i("CashReceiptReissue", "orderItemNos: "+ orderItemNos);
        CustomLog.i("CashReceiptReissue", "comment: "+ comment);
    }

    private String totalPay = "", comment = "", orderItemNos = "", orderItemCounts = "";
    private TextView txt_totlapay;

    private PayAtSingleton singleton;
    /**
     * 각 객체 초기화 하는 메소드
     */
    private void init() {
        // Looks up the views, wires the three buttons to this activity's onClick and formats the
        // total; it must run before onCreate sets button visibility.
        btn_next = (Button) findViewById(R.id.btn_cash_pay_recepict);
        txt_totlapay = (TextView)findViewById(R.id.cash_receipt_pay);
        input_layout = (RelativeLayout)findViewById(R.id.input_layout);
		btn_nomal_receipt = (Button)findViewById(R.id.nomal_receipt);
		btn_cash_receipt = (Button)findViewById(R.id.cash_receipt);
        
        btn_next.setOnClickListener(this);
        
        btn_nomal_receipt.setOnClickListener(this);
        btn_cash_receipt.setOnClickListener(this);

		btn_nomal_receipt.setBackgroundResource(R.drawable.btn_reissue_default_receipt);
		CustomLog.i("CahshReceiptReissue", "type: "+ type);
		CustomLog.i("CahshReceiptReissue", "card_valid_date: "+ card_valid_date);
		if(card_valid_date.equals("personal")){
			btn_cash_receipt.setBackgroundResource(R.drawable.btn_issue_cash_again_receipt);
		}
		else{
			btn_cash_receipt.setBackgroundResource(R.drawable.btn_issue_cash_again_receipt);
		}
        // Starts on the income deduction label to match the default receiptsType "personal"; the
        // radio group in receiptView switches both.
        cashReceipt = "현금영수증(소득공제)";
        DecimalFormat df = new DecimalFormat("#,###");
        // Groups digits, so a totalPay of "15000" shows as "15,000"; a non-numeric totalPay throws
        // here.
        txt_totlapay.setText(df.format(Long.parseLong(totalPay)));
        
        receiptRunnable = new ReceiptRunnable();
    }

    /**현금영수증 발행 결과에 따라 다이얼로그를 띄운다.*/
    public Handler DialogHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	CustomLog.d("decoder","N");
        	KkokjeeUtil.inputKeyHide(CashReceiptReissue.this,input_edit);
            input_layout.removeAllViews();
            input_layout.setVisibility(View.GONE);
            input_keypad = false;
            if(msg.what == 2){
            	LoadingDialog.modalOffLoading();
            	Dialog dialog = makeDialog("서버접속 에러! 다시 시도해주세요.", DIALOG_CLOSE);
            	CustomLog.d("진입","다ㅣㅇ얼로그 ");
        		dialog.show();
            }
            else if(msg.what == 1 ){
            	LoadingDialog.modalOffLoading();
            	// After a successful cash receipt the cash button is rewired to reissue; the two
            	// branches install the same listener, whichever type was chosen.
            	if(receiptsType.equals("personal")){
            		btn_cash_receipt.setBackgroundResource(R.drawable.btn_issue_cash_again_receipt);
            		btn_cash_receipt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
				            // On the k2smart dongle, and on the spp200, sh2000 or spp200ii models
				            // set as either dongle or printer, the input panel is skipped and the
				            // print screen opens at once.
				            if(!prefUtil.getPrefData("dongle", "").equals("k2smart") 
				            		&&!prefUtil.getPrefData("dongle", "").equals("spp200")
				            		&&!prefUtil.getPrefData("printmodel", "").equals("spp200")
				            		&&!prefUtil.getPrefData("dongle", "").equals("sh2000")
				            		&&!prefUtil.getPrefData("printmodel", "").equals("sh2000")
				            		&&!prefUtil.getPrefData("dongle", "").equals("spp200ii")
									&&!prefUtil.getPrefData("printmodel", "").equals("spp200ii")){
				            	input_layout.setVisibility(View.VISIBLE);
					            input_layout.addView(receiptView("현금 영수증 재발행", "입력한 이메일/휴대전화로 영수증을 보내드립니다.","nomal",false));
					            
					            // Both buttons stay detached while the panel is open, so a second
					            // press cannot stack another view into input_layout. Close, back
					            // and issue reattach those whose receipt has not completed.
					            btn_nomal_receipt.setOnClickListener(null);
					            btn_cash_receipt.setOnClickListener(null);
					            
					            
				            }else{
				            	cash_receipt = false;				            	
				            	// "1234" is forwarded as the "type" extra of ReceiptPrint.
				            	receiptPage("1234");
				            }
				            
							
						}
					});
            	}else{
            		btn_cash_receipt.setBackgroundResource(R.drawable.btn_issue_cash_again_receipt);
            		btn_cash_receipt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
				            if(!prefUtil.getPrefData("dongle", "").equals("k2smart") 
				            		&&!prefUtil.getPrefData("dongle", "").equals("spp200")
				            		&&!prefUtil.getPrefData("printmodel", "").equals("spp200")
				            		&&!prefUtil.getPrefData("dongle", "").equals("sh2000")
				            		&&!prefUtil.getPrefData("printmodel", "").equals("sh2000")
				            		&&!prefUtil.getPrefData("dongle", "").equals("spp200ii")
									&&!prefUtil.getPrefData("printmodel", "").equals("spp200ii")){
				            	input_layout.setVisibility(View.VISIBLE);
					            input_layout.addView(receiptView("현금 영수증 재발행", "입력한 이메일/휴대전화로 영수증을 보내드립니다.","nomal",false));
					            
					            btn_nomal_receipt.setOnClickListener(null);
					            btn_cash_receipt.setOnClickListener(null);
					            
					            
				            }else{
				            	cash_receipt = false;
				            	receiptPage("1234");
				            }
						}
					});
            	}
            	// Set after the listeners are installed. Those listeners reset it to false before
            	// opening the print screen. The receipt panels read it to decide whether to give
            	// the cash button back its default listener.
            	cash_receipt = true;
            	// On the k2smart dongle a success goes straight to the print screen; otherwise a
            	// success dialog is shown whose back and search keys are consumed.
            	if(prefUtil.getPrefData("dongle", "").equals("k2smart")){
            		receiptPage("1234");
            		
            	}else{
	            	Dialog dialog = makeDialog("현금 영수증을 정상적으로 발행하였습니다.", CASH_RECEIPT_COMPLATE);
	            	dialog.setOnKeyListener(nomelkeyListener);
	            	dialog.show();
            	}
            }
            else if(msg.what == 0){
            	LoadingDialog.modalOffLoading();
	            Dialog dialog = makeDialog("영수증 발행에 실패하였습니다.\n" + message, DIALOG_CLOSE);
	        	dialog.show();
            }
            else if(msg.what == 3){
            	LoadingDialog.modalOffLoading();
            	Dialog dialog = makeDialog("결제 서버와 통신이 끊겼습니다.\n"+message, DIALOG_CLOSE);
        		dialog.show();
            }
        }
    };

    /**클릭 이벤트 처리*/
    @Override
    public void onClick(View v) {
        if(btn_next == v){
            // Opens the print screen with an empty "type" extra.
            receiptPage("");
        }else if(btn_nomal_receipt == v){
     
            // The same model check as in DialogHandle decides between the email or phone panel and
            // printing directly.
            if(!prefUtil.getPrefData("dongle", "").equals("k2smart") 
            		&&!prefUtil.getPrefData("dongle", "").equals("spp200")
            		&&!prefUtil.getPrefData("printmodel", "").equals("spp200")
            		&&!prefUtil.getPrefData("dongle", "").equals("sh2000")
            		&&!prefUtil.getPrefData("printmodel", "").equals("sh2000")
            		&&!prefUtil.getPrefData("dongle", "").equals("spp200ii")
            		&&!prefUtil.getPrefData("printmodel", "").equals("spp200ii")) {

				input_layout.setVisibility(View.VISIBLE);
				input_layout.addView(receiptView("일반 영수증 발행", "입력한 이메일/휴대전화로 영수증을 보내드립니다.", "nomal", false));

				btn_nomal_receipt.setOnClickListener(null);
				btn_cash_receipt.setOnClickListener(null);


            }else{
            	cash_receipt = false;
            	receiptPage("1234");
            }
            
            
            
		}else if(btn_cash_receipt == v){
			// For a transaction that already has a cash receipt, the first press only installs a
			// reissue listener, so the panel or the print screen opens on the next press.
			if( type.equals("cashreceipt") || type.equals("cashreceipt_cancel") ){
				 btn_cash_receipt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						       if(!prefUtil.getPrefData("dongle", "").equals("k2smart") 
					            		&&!prefUtil.getPrefData("dongle", "").equals("spp200")
					            		&&!prefUtil.getPrefData("printmodel", "").equals("spp200")
					            		&&!prefUtil.getPrefData("dongle", "").equals("sh2000")
					            		&&!prefUtil.getPrefData("printmodel", "").equals("sh2000")
					            		&&!prefUtil.getPrefData("dongle", "").equals("spp200ii")
										&&!prefUtil.getPrefData("printmodel", "").equals("spp200ii")){
					            	input_layout.setVisibility(View.VISIBLE);
						            input_layout.addView(receiptView("현금 영수증 재발행", "입력한 이메일/휴대전화로 영수증을 보내드립니다.","nomal",false));
						            
						            btn_nomal_receipt.setOnClickListener(null);
						            btn_cash_receipt.setOnClickListener(null);
		
		
					            }else{

								cash_receipt = false;

					            	receiptPage("1234");
					            }
							
						}
					});
				
			}
			else{
				String cash_meg = "";
				// With the reader, swiping is enabled and the prompt also mentions the card
				// reader; otherwise only typed input is offered.
				if(prefUtil.getPrefData("dongle", "payat").equals("payat")) {
					msrReader.setupHardware();
					cash_meg = "주민등록번호나 현금영수증 카드번호를 입력하거나\n리더기에 현금영수증카드를 긁으셔도 가능합니다.";
				}else{cash_meg = "주민등록번호나 현금영수증 카드번호를 입력하세요.";}
				// Lets onMSRRead fill the field and lets the issue button accept cash input; close
				// and back clear it.
				isReceipt = true;
	            input_layout.setVisibility(View.VISIBLE);
	            
	            input_layout.addView(receiptView("현금 영수증 발행",
	            		cash_meg,
	                    "cash", true));
	            btn_nomal_receipt.setOnClickListener(null);
	            btn_cash_receipt.setOnClickListener(null);
			}
		}
    }

    /**
     * Inflates the input panel; type "nomal" expects an email or phone number for a general
     * receipt and "cash" expects a number for a cash receipt, and only the cash panel shows the
     * personal or business choice.
     */
    private View receiptView(String title, String content, String type, boolean isRadioButton) {
        // Tells onKeyUp that back should close this panel rather than leave the screen.
        input_keypad = true;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.receipt_view, null);
        
        TextView tv_title = (TextView) layout.findViewById(R.id.input_title);
        TextView tv_content = (TextView) layout.findViewById(R.id.input_content);
        // The field is kept in input_edit, so each new panel replaces the one that onMSRRead, the
        // keyboard helpers and the issue button use.
        input_edit = (EditText) layout.findViewById(R.id.input_edit);
        if(type.equals("nomal")){
        input_edit.setHint("이메일/휴대전화번호를 입력해주세요.");
        input_edit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        else{
        	 input_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        CustomLog.d("RECEIPTVIEW1");
        input_edit.requestFocus();
        // Shows the keyboard through a handler message instead of directly.
        focus_handler.sendEmptyMessage(0);
        RadioGroup itemSelect = (RadioGroup) layout.findViewById(R.id.receiptRadioGroup);
        if (isRadioButton) {
            // The radio choice sets both the printed label and receiptsType, which is sent as
            // "type" in the cash receipt request.
            itemSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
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
        } else {
            itemSelect.setVisibility(View.GONE);
        }
        Button btn_title_close = (Button) layout.findViewById(R.id.input_title_close);
        // Closing hides the keyboard, empties the panel, gives the buttons back their listeners
        // and releases the reader for the "payat" dongle.
        btn_title_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input_keypad = false;
                isReceipt = false;
            	KkokjeeUtil.inputKeyHide(CashReceiptReissue.this,input_edit);
                input_layout.removeAllViews();
                input_layout.setVisibility(View.GONE);
                
                reattachReceiptButtons();
                
                if(prefUtil.getPrefData("dongle", "payat").equals("payat")) {
                	msrReader.releaseHardware();
                }

            }
        });
        Button btn_issue_receipt = (Button) layout.findViewById(R.id.btn_issue_receipt);
        btn_issue_receipt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("nomal")){
                
                    // Blank or all-space input shows a prompt instead; the raw untrimmed text is
                    // sent as the recipient.
                    if(input_edit.getText().toString().trim().length() != 0){
                    	ipt_cardnum = input_edit.getText().toString();
                    	// 140002 is the only request type httpConnectReceipt sends.
                    	httpConnectReceipt(receiptRunnable,140002);
                    	
                    	// Runs right after the request is started, before the reply;
                    	// ReceiptRunnable detaches the general button again if the server reports
                    	// success.
                    	reattachReceiptButtons();
                    	
                    }else{
                    	dialog = makeDialog("이메일/휴대전화번호를 입력해주세요.", CASH_RECEIPT_EDIT);
                    	dialog.show();
                    }
                    
                    
                }else if(type.equals("cash")){
                    // Also requires isReceipt, which only the cash path of onClick sets.
                    if(input_edit.getText().toString().trim().length() != 0 && isReceipt){
                    	ipt_cardnum = input_edit.getText().toString();
                        
                    	// The printed number is masked once it has at least 10 characters, so
                    	// "1234567890" prints as "123456****" while a 9-character input prints
                    	// unchanged.
                    	cashInfo = ipt_cardnum;
                    	// 10자리 이상이면 뒤 4자리를 가린다
                    	if(cashInfo.length() >= 10){
                    		cashInfo = cashInfo.subSequence(0, cashInfo.length() - 4)+ "****";
                    	}
                        // The unmasked ipt_cardnum is what goes to the server as "serial".
                        httpConnectUserCashReceipt();
                        
                    	if(!nomal_receipt){
                    		btn_nomal_receipt.setOnClickListener(CashReceiptReissue.this);
                    	}
                        btn_cash_receipt.setOnClickListener(CashReceiptReissue.this);
                    }else{
                    	dialog = makeDialog("번호를 입력해주세요.", CASH_RECEIPT_EDIT);
                    	dialog.show();
                    }
                    
                }
            }
        });
        
        // The keyboard's done action triggers the same issue button, so pressing done and tapping
        // issue behave alike.
        input_edit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btn_issue_receipt.performClick();
					return true;
                }
				return false;
			}
        	
        });
        
        tv_title.setText(title);
        tv_content.setText(content);
        return layout;
    }

    /** Gives the receipt buttons back their default listener; a button whose receipt has already completed keeps none. */
    private void reattachReceiptButtons() {
        if(!nomal_receipt){
        	btn_nomal_receipt.setOnClickListener(this);
        }
        if(!cash_receipt){
        	btn_cash_receipt.setOnClickListener(this);
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if(input_keypad){
                // This branch releases the reader on hasDevice alone, without the dongle
                // preference check used in the other branch.
                if(hasDevice){
                	isReceipt = false;
                    msrReader.releaseHardware();
                }
                input_layout.removeAllViews();
                input_layout.setVisibility(View.GONE);
                
                reattachReceiptButtons();
                
                input_keypad = false;
            }else{
                if(hasDevice){
                    if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
                    	msrReader.releaseHardware();
                    }
                    hasDevice = false;
                    isPaychek=true;
                }
                isPage = false;
                finish();
            }
            return true;

        default:
            break;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public void onMSRRead(String result,String key) {
        try {

            String	cardNumber;
            if (isReceipt)
            {
            	PayAtSingleton kKokjeeSington=PayAtSingleton.getInstance();

            	int sresult = 0;

            	if (result.length() != 0) {
            		// sresult is the trimmed length of the decrypted text; an empty result leaves
            		// it 0.
            		sresult = SimpleCrypto.decrypt(kKokjeeSington.getLoginTime(), result).trim().length();
            	}


            	// Text without "=" is rejected with the swipe retry dialog.
            	if (SimpleCrypto.decrypt(singleton.getLoginTime(),result).trim().matches(".*=.*")) {
            		// Longer than 38 characters: the part before the first "=" is kept without its
            		// first character.
            		if (sresult > 38) {
            			String card_data[] = SimpleCrypto.decrypt(kKokjeeSington.getLoginTime(), result).split("=");
            			String temp_card = card_data[0];
            			cardNumber = temp_card.substring(1, temp_card.length());
            			ipt_cardnum=cardNumber;
            			input_edit.setText(cardNumber);
            		}
            		else if(sresult >= 13){
            			cardNumber = (String) SimpleCrypto.decrypt(kKokjeeSington.getLoginTime(), result).subSequence(1, SimpleCrypto.decrypt(kKokjeeSington.getLoginTime(), result).length() - 2);
            			ipt_cardnum=cardNumber;
            			input_edit.setText(cardNumber);
            		}

            		else{
            			// Shorter text is treated as a failed read and the retry dialog is shown;
            			// its confirm button calls setupHardware again.
            			onCreateDialog(CREDIT_COMMUNICATION_CARD_TYPE_FAIL,getResources().getString(R.string.nomel_card));
            			
            		}
            	} else{
            		onCreateDialog(CREDIT_COMMUNICATION_CARD_TYPE_FAIL,getResources().getString(R.string.nomel_card));
            	}
            System.gc();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMSRDisconnected() {
        boolean isClosed = false;

        try {
        	LoadingDialog.modalOffLoading();
        } catch (Exception e) {}
        hasDevice = false;
        
        if (!isClosed && !isPage) {
            return;
        }
        
        if (!hasDevice) {
        }
    }

    @Override
    public void onMSRreadDataStart() {
        if (!isLoding) {
            isLoding = true;
        }
    }

    @Override
    public void onMSRFailed(int errorCode) {
    }


    @Override
    protected void onStop() {
        super.onStop();
        if(hasDevice && prefUtil.getPrefData("dongle", "payat").equals("payat")){
        	msrReader.releaseHardware();
        }

    }
    @Override
    public void onMSRConnected() {
        try {
            if(dialog != null ){
                dialog.dismiss();
            }
        } catch (Exception e) {}
        if (isLoding && !isPaychek) {
            LoadingDialog.modalOffLoading();
            isLoding = false;
        }
        hasDevice = true;
        
        if (!hasDevice && !isPage) {
            return;
        }
        
        if (hasDevice){
        }

    }
    
    /**
     * Action codes for makeDialog's confirm button.
     */
    private final static int CASH_RECEIPT_COMPLATE = 300;
    private final static int CASH_SERVER_FAIL = 301;
    private final static int CARD_READ_RETRY = 302;
    private final static int CASH_RECEIPT_EDIT = 303;
    private final static int DIALOG_CLOSE = 500;
    private final static int RECEIPT_PRINT = 501;
    
    /**
     * Builds a one-button dialog whose confirm action is chosen by dialogNum and which always
     * dismisses itself afterwards; the caller shows it and may add a key listener.
     */
    private Dialog makeDialog(String message, int dialogNum){
    	CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
    	builder.setMessage(message);
    	builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Completion closes the input panel and hides the keyboard.
                if(dialogNum == CASH_RECEIPT_COMPLATE){
                    KkokjeeUtil.inputKeyHide(CashReceiptReissue.this,input_edit);
                    input_layout.removeAllViews();
                    input_layout.setVisibility(View.GONE);
                    input_keypad = false;
                }else if(dialogNum == CASH_RECEIPT_EDIT){
                }else if(dialogNum == CASH_SERVER_FAIL){
                    // A server failure returns to MainMenu.
                    nextIntent();
                }
                else if(dialogNum == CARD_READ_RETRY){
                	// Retry re-arms the reader for another swipe.
                	msrReader.setupHardware();
                }else if(dialogNum == DIALOG_CLOSE){
                }
                else if(dialogNum == RECEIPT_PRINT){
                	 // Opens the print screen with "1234" as its type.
                	 receiptPage("1234");
                }
                dialog.dismiss();
            }
        });
    	return builder.create();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
            	msrReader.releaseHardware();
            }
        } catch (Exception e) {}
        KkokjeeUtil.clearApplicationCache(CashReceiptReissue.this, null);
    }
    
    /**
     * Ids for onCreateDialog, shown through showDialog.
     */
    private static final int COMMUNICATION_ERROR = 2000;
	private static final int reader_connection = 1000;
	private static final int reader_device_communication_ERROR = 1001;
    private static final int reader_no_device = 1004;
    private static final int reader_connection_fail = 1005;
    private static final int reader_connection_ERROR = 1008;
    private static final int reader_read_cancel = 1009;
    private static final int REISSUE_SUCCESS_DIALOG = 5003;
    private static final int REISSUE_FAIL_RISSUE = 5006;
    private static final int CREDIT_COMMUNICATION_CARD_TYPE_FAIL = 5002;
    private static final int CANCEL_DIALOG = 5005;
    private static final int RECEIPT_SERVER_FAIL = 5004;
    protected static final int RECEIPT_SUCCESS = 5001;
    /**
     * Transaction total as an int, used by setReceiptData to compute the printed amounts.
     */
    int total = 0;

	/**
	 * Transaction type from the extras; "cash", "cashreceipt", "cancel" and "cashreceipt_cancel"
	 * decide the reissue label and the sign of printed amounts.
	 */
	private String type = "";

	private String order_no = "";

	/**
	 * Number printed on the cash receipt; masked when typed in, as received when it comes from the
	 * extras.
	 */
	private String cashInfo;

	private String cashReceipt = "";

	private String lbl_card_data_str = "";
	private String card_valid_date = "";
	/**
	 * "personal" or "business", set by the radio group, sent as the cash receipt type and
	 * forwarded to ReceiptPrint.
	 */
	private String receiptsType = "personal";

	

    @Override
    public Dialog onCreateDialog(int id) {
        switch(id){
           
            case COMMUNICATION_ERROR:    
                CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
                builder.setMessage("단말기와 연결할 수 없습니다.")
                        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            case reader_connection:
                CustomDialogTypeShortButton.Builder bulder = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
                bulder.setMessage("단말기에 연결되었습니다.")
                        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    dialog = bulder.create();
                break;
            case reader_device_communication_ERROR:
            	CustomDialogTypeShortButton.Builder bulder5 = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
                bulder5.setMessage("단말기와 연결이 해제되었습니다.\n페이앳을 종료합니다.")
                         .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                                 MainMenu.Bluetooth_Control=9999;
                                 
				                Intent intent = new Intent(CashReceiptReissue.this,MainMenu.class);
				                // Returns to an existing MainMenu, clearing activities above it
				                // instead of starting a new one.
				                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				                startActivity(intent);
                             }
                         });
                 dialog = bulder5.create();
                break;
            case reader_no_device:
            	CustomDialogTypeShortButton.Builder builder2 = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
                builder2.setMessage("단말기를 찾을 수가 없습니다.\n페이앳을 종료합니다.")
                        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MainMenu.Bluetooth_Control=9999;
                                Intent intent = new Intent(CashReceiptReissue.this,MainMenu.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });
                dialog = builder2.create();
                break;
            case reader_connection_fail:
            	CustomDialogTypeShortButton.Builder bulder2 = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
                bulder2.setMessage("단말기 연결에 실패하였습니다.\n페이앳을 종료합니다.")
                        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MainMenu.Bluetooth_Control=9999;
                                Intent intent = new Intent(CashReceiptReissue.this,MainMenu.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });
                dialog = bulder2.create();
                break;
            case reader_connection_ERROR:
            	CustomDialogTypeShortButton.Builder bulder3 = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
                bulder3.setMessage("단말기와 연결할 수 없습니다.\n페이앳을 종료합니다.")
                            .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MainMenu.Bluetooth_Control=9999;
                                    Intent intent = new Intent(CashReceiptReissue.this,MainMenu.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            });
                    dialog = bulder3.create();
                break;
            case reader_read_cancel:
            	CustomDialogTypeShortButton.Builder bulder4 = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
                bulder4.setMessage("카드 읽기가 취소되었습니다.\n메인페이지로 이동합니다.")
                         .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                                 Intent intent = new Intent(CashReceiptReissue.this,MainMenu.class);
                                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                 startActivity(intent);
                             }
                         });
                 dialog = bulder4.create();
                break;   
            // Success dialogs use nomelkeyListener, so back and search cannot close them.
            case RECEIPT_SUCCESS:
            	LoadingDialog.modalOffLoading();
            	dialog = makeDialog("영수증이 발급되었습니다.", DIALOG_CLOSE);
            	dialog.setOnKeyListener(nomelkeyListener);
            	break;
            case REISSUE_SUCCESS_DIALOG:
            	dialog = makeDialog("영수증을 정상적으로 전송하였습니다.", DIALOG_CLOSE);
            	dialog.setOnKeyListener(nomelkeyListener);
            	break;
            case REISSUE_FAIL_RISSUE:
            	// Shows the server's message text.
            	LoadingDialog.modalOffLoading();
            	dialog = makeDialog(""+message, DIALOG_CLOSE);
            	break;
            case CREDIT_COMMUNICATION_CARD_TYPE_FAIL:
            	dialog = makeDialog("카드인식에 실패하였습니다.", CARD_READ_RETRY);
            	dialog.setOnKeyListener(cardKeyListener);
            	
            	dialog = makeDialog("영수증을 정상적으로 전송하였습니다.", DIALOG_CLOSE);
            	dialog.setOnKeyListener(nomelkeyListener); 
				break;
            case RECEIPT_SERVER_FAIL:
            	LoadingDialog.modalOffLoading();
            	String mesg = "서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.";
				dialog = makeDialog(mesg, DIALOG_CLOSE);
				break;
            // Two-button confirmation: cancel only closes; confirm releases a connected reader and
            // leaves for MainMenu.
            case CANCEL_DIALOG:
                CustomDialogTypeShortButton.Builder bulderback = new CustomDialogTypeShortButton.Builder(CashReceiptReissue.this);
                bulderback.setMessage("메인화면으로 넘어갑니다")
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                            }
                        }).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	
				                if(hasDevice){
				                    if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
				                    	msrReader.releaseHardware();
				                    }
				                    hasDevice = false;
				                    isPaychek=true;
				                }
				                
                            	isPage = false;
                                nextIntent();
                               dialog.dismiss();
                            }
                        });
                dialog = bulderback.create();
                dialog.setOnKeyListener(nomelkeyListener);
                break;
            
        }
        return dialog;
    }  
    /**
     * Builds and shows the swipe retry dialog for the card read failure id.
     */
    public void onCreateDialog(int id,String errorMSG) {

		  Dialog dialog = null;
		  
		  switch(id){
		  case CREDIT_COMMUNICATION_CARD_TYPE_FAIL:
				dialog = makeDialog("적당한 속도로 일직선으로 긁어주세요.", CARD_READ_RETRY);
				dialog.setOnKeyListener(cardKeyListener);
				break;
		  }
		  // Shown at once rather than through showDialog, so a new dialog is built on every failed
		  // swipe.
		  dialog.show();
	}
	/**
	 * Consumes back and search so they cannot close the dialog; the confirm button is the way out.
	 */
	private final OnKeyListener nomelkeyListener =new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK){
				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
			return false;
		}
	};
	/**
	 * Back closes the retry dialog and releases a connected reader; returning false lets the key
	 * event continue to normal handling.
	 */
	private final OnKeyListener cardKeyListener =new OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				dialog.dismiss();
				if (hasDevice) {
					msrReader.releaseHardware();
					isPaychek = true;
					hasDevice = false;
				}
				dialog.dismiss();
				return false;
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
			return false;
		}
	};
	/**
	 * Builds the printable receipt into the singleton first, then starts ReceiptPrint with the
	 * transaction data; the parameter becomes the "type" extra and differs from the type field.
	 */
	private void receiptPage(String type){
		// ReceiptPrint presumably reads the receipt from the singleton, so setReceiptData must run
		// before startActivity.
		setReceiptData(approval_no,cashInfo,cashReceipt);
		Intent intent = new Intent(CashReceiptReissue.this,ReceiptPrint.class);
		Bundle bundle = new Bundle();
		
		// The receipt type is forwarded only when an approval number exists, from the extras or
		// from a cash receipt reply.
		if(approval_no != null)
			bundle.putString("receiptsType", receiptsType);
		
		bundle.putBoolean("isCashReceipt", true);
		bundle.putString("ipt_cardnum", ipt_cardnum);
		bundle.putString("cashInfo", cashInfo);
		bundle.putString("cardorderNo", order_no);
		bundle.putString("type", type);
		
		bundle.putString("approval_no", approval_no);
		bundle.putSerializable("Product_Date", orderList);
		bundle.putString("result", ""+totalPay);
		bundle.putString("net_id", net_id);
		bundle.putString("get_date", dateToString);
		bundle.putString("page", "transactions");
		bundle.putBoolean("cash_receipt_type", cash_receipt);
		intent.putExtras(bundle);
		startActivity(intent);
		// The activity is not finished here, so back on ReceiptPrint returns to this screen.
		isPage = false;
		System.gc();
	}
	/**
	 * Leaves for MainMenu and finishes this activity.
	 */
	private void nextIntent(){
		System.gc();
		Intent intent = new Intent(CashReceiptReissue.this,MainMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		isPage = false;
		finish();
	}
	
	/** 서버 Crud 처리 영역 (Server Connect Area)*/
	protected void httpConnectReceipt(Runnable runnable, int type) {
		
		// The handler binds to the thread calling this method, the UI thread when called from a
		// click, so the runnable can touch views.
		final Handler handler = new Handler();
		ConnectorObsever httpObsever = new ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> list) {

				// Each object in the reply overwrites the same fields, so the last one wins; a
				// missing key only prints the exception and leaves earlier values.
				for (JSONObject jsonObject : list) {
					try {
						accountCode = jsonObject.getString("code");
						accountData = jsonObject.getString("data");
						message = jsonObject.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				handler.post(runnable);
				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				// A connection failure shows the network error dialog and never runs the runnable.
				showDialog(RECEIPT_SERVER_FAIL);
			}
		};

		if (type == 140002) {// 영수증
			LoadingDialog.modalOnLoading(this, "영수증을 전송중입니다.");
			AsyncHttpConnecter httpConnecter = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(CashReceiptReissue.this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(CashReceiptReissue.this)),
					ConnectAddr.getReceipt(CashReceiptReissue.this), httpObsever,
					CashReceiptReissue.this);

			// Request parameters are passed as alternating name and value arguments.
			httpConnecter.startConnectExecute("token", accountToken,
					"order_no", no, "recipient", ipt_cardnum);
		}

	}
	
	/**
	 * Issues a cash receipt for the transaction; on a 200 reply approval_no and order_no are
	 * replaced with the new receipt's, and the print screen then uses them.
	 */
	protected void httpConnectUserCashReceipt() {
		
		ConnectorObsever httpObsever = new ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> list) {
				for (JSONObject jsonObject : list) {
					try {
						accountCode = jsonObject.getString("code");
						message = jsonObject.getString("message");
						if(accountCode.equals("200")) {
							JSONObject data = new JSONObject(jsonObject.getString("data"));
							try {
                                // Only logs the employee name; a reply without it is caught and
                                // does not stop the rest.
                                CustomLog.e("",jsonObject.getJSONObject("data").getJSONObject("employee").getString("name"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
							approval_no = data.getString("approval_no");
							order_no = data.getString("order_no");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// Runs the outcome check directly in the callback; it only sends a message to
				// DialogHandle, which does the UI work on its own thread.
				CashReceiptRunnable cashReceiptRunnable = new CashReceiptRunnable();
				cashReceiptRunnable.run(); 
				LoadingDialog.modalOffLoading();
			} 

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				showDialog(RECEIPT_SERVER_FAIL);
			}
		};

		
		
		LoadingDialog.modalOnLoading(this, "현금영수증을 발행중입니다.");
		AsyncHttpConnecter httpConnecter = new AsyncHttpConnecter(
			getResources().getString(R.string.kkokjeeProtocol),
			ConnectAddr.getHost(this),
			Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
			ConnectAddr.getReceiptPay(this), httpObsever,
			getApplicationContext());

		int total=0,tax=0;
		// The taxed or untaxed split comes from the "key_surtax" preference, default "true", and
		// overwrites the value taken from the intent.
		isSurtax = (new PrefUtil(CashReceiptReissue.this).getPrefData("key_surtax", "true"));
		if(isSurtax.equals("false")){
			// Untaxed: the whole total is sent as amount with tax 0.
			total = Integer.parseInt(totalPay);
			tax = 0;
		}
		else if (isSurtax.equals("true")){
			 // Taxed: amount is the total divided by 1.1 and truncated, and tax is the rest, so a
			 // totalPay of 1000 gives amount 909 and tax 91.
			 long parsinttotal = (long) (Integer.parseInt(totalPay) / 1.1f);
			 tax = (int) ((int) Integer.parseInt(totalPay) - parsinttotal);
			 total = (int) parsinttotal;
		}
		
		// A new net_id is generated for this request from the retail ID and replaces the one from
		// the extras, which receiptPage forwards afterwards.
		net_id = util.MakeNetCancID(util.getRetail_ID());
        httpConnecter.startConnectExecute("token", accountToken,
                "net_id", net_id,
                "related_payment_no", ""+no,
                "type", receiptsType,
                "serial", ipt_cardnum,
                "amount", total + "",
                "tax", tax+"",
                "fee", "0",
                "item_counts",orderItemCounts,
                "item_nos", orderItemNos,
                "lat",userLat,
                "lng",userLng,
                "comment",comment,
                "additional_data", additional_data,
                "customer_name", customer_name,
                "customer_email", customer_email,
                "customer_phone", customer_phone,
                "customer_mobile", customer_mobile);
	}


	@Override
	public void onMSRTimeout() {

	}
	 
	
	/**
	 * Posted after a general receipt reply: code "200" marks the button as done, detaches it,
	 * closes the panel and shows the sent dialog; any other code shows the server message.
	 */
	class ReceiptRunnable implements Runnable {

		@Override
		public void run() {
			if (accountCode.equals("200")) {
				
				btn_nomal_receipt.setBackgroundResource(R.drawable.btn_issue_default_receipt_complete__266x238);
				btn_nomal_receipt.setOnClickListener(null);
				// From here on reattachReceiptButtons and the cash issue button leave the general
				// button without a listener.
				nomal_receipt = true; 
				KkokjeeUtil.inputKeyHide(CashReceiptReissue.this,input_edit);
                input_layout.removeAllViews();
                input_layout.setVisibility(View.GONE);
                input_keypad = false;
                showDialog(REISSUE_SUCCESS_DIALOG); 
                
				
			} else if (!accountCode.equals("200")) {
				showDialog(REISSUE_FAIL_RISSUE);
			}
		}

	}
	/**
	 * Turns the cash receipt reply code into a DialogHandle message: "200" sends 1 and any other
	 * code sends 0.
	 */
	class CashReceiptRunnable implements Runnable {

		@Override
		public void run() {
			if (accountCode.equals("200")) {
				DialogHandle.sendEmptyMessage(1);
			} else if (!accountCode.equals("200")) {
				DialogHandle.sendEmptyMessage(0);
				
			}
		}

	}
	/**
	 * Fills a JSHReceiptInfo with store, payment, product, card and cash data and stores the
	 * resulting JSHReceipt in the singleton for ReceiptPrint; cancel types print every amount with
	 * a leading minus.
	 */
	private void setReceiptData(String approvarNo, String id,String cashReceipt) {
		JSHReceiptInfo jshReceipt = new JSHReceiptInfo();
		JSHReceiptInfo.CashInfo cashInfo = jshReceipt.cashInfo();
		JSHReceiptInfo.StoreInfo storeInfo = jshReceipt.storeInfo();
		JSHReceiptInfo.PaymentInfo paymentInfo = jshReceipt.paymentInfo();
		ArrayList<JSHReceiptInfo.ProductInfo> productInfoList = new ArrayList<JSHReceiptInfo.ProductInfo>(jshReceipt.products);
		JSHReceiptInfo.CardInfo cardInfo = jshReceipt.cardInfo();
		
		storeInfo.name = payat_name;
		// Missing store preferences print as "없음".
		storeInfo.address = prefUtil.getPrefData("addr", "없음");
		storeInfo.businessRegistrationNumber = prefUtil.getPrefData("bsn", "없음");
		storeInfo.tel = prefUtil.getPrefData("phone", "없음");
		storeInfo.personnel = prefUtil.getPrefData("ceo", "없음");
		
		
		// The heading says reissue for sale types and reissue of a cancelled approval for cancel
		// types; other types leave it unset.
		if( type.equals("cash") || type.equals("cashreceipt") ){
			storeInfo.reissue = "[영수증 재발행]";
		}else if( type.equals("cancel") || type.equals("cashreceipt_cancel") ){
			storeInfo.reissue = "[승인 취소 - 영수증 재발행]";
		}

		// The cash block is filled only when an approval number exists; the label comes from
		// cashReceipt, which the radio group sets.
		if(approvarNo != null){
		    CustomLog.d("call ", "cash No "+id+"  "+approvarNo+" "+cashReceipt);
		    cashInfo.approvarNo = approvarNo;
            cashInfo.id = id;
            cashInfo.cashReceipt = cashReceipt;
		}
		paymentInfo.date = dateToString;
		PayAtSingleton singleton = PayAtSingleton.getInstance();
		if(singleton.getEmpName() != null){
			paymentInfo.empName = singleton.getEmpName();
		}
		// An empty flag falls back to the "key_surtax" preference, default "true".
		if(isSurtax.length() == 0){
			isSurtax = prefUtil.getPrefData("key_surtax","true");
		}
		DecimalFormat df = new DecimalFormat("#,###");
		if(isSurtax.equals("false")){
			if( type.equals("cash") || type.equals("cashreceipt") ){
				paymentInfo.total = ""+df.format(total);
				paymentInfo.tax = "0";
				paymentInfo.subTotal = ""+df.format(total);
			}else if( type.equals("cancel") || type.equals("cashreceipt_cancel") ){
				paymentInfo.total = "-"+df.format(total);
				paymentInfo.tax = "0";
				paymentInfo.subTotal = "-"+df.format(total);
			}
		}else if(isSurtax.equals("true")){

			// Same split as the request: a total of 1000 prints subtotal 909, tax 91 and total
			// 1,000, with minus signs for cancel types.
			long parsinttotal = (long) (total / 1.1f);

			if( type.equals("cash") || type.equals("cashreceipt") ){
				paymentInfo.tax = ""+df.format(total - parsinttotal);
				paymentInfo.subTotal = ""+df.format(parsinttotal);
				paymentInfo.total = ""+df.format(total);
			}else if( type.equals("cancel") || type.equals("cashreceipt_cancel") ){
				paymentInfo.tax = "-"+df.format(total - parsinttotal);
				paymentInfo.subTotal = "-"+df.format(parsinttotal);
				paymentInfo.total = "-"+df.format(total);
			}
		}
		// One product line per ordered item, priced as count times unit price; both must be
		// numeric strings or parseInt throws.
		for (int i = 0; i < orderList.size(); i++) {
			JSHReceiptInfo.ProductInfo productInfo = jshReceipt.productInfo();
			if(orderList.get(i).getName() != null){
				productInfo.name = orderList.get(i).getName();
				productInfo.combinedCount = orderList.get(i).getCount();
				if( type.equals("cash") || type.equals("cashreceipt") ){
					productInfo.combinedPrice = ""+df.format(Integer.parseInt(orderList.get(i).getCount()) * Integer.parseInt(orderList.get(i).getPrice()));
				}else if( type.equals("cancel") || type.equals("cashreceipt_cancel") ){
					productInfo.combinedPrice = "-"+df.format(Integer.parseInt(orderList.get(i).getCount()) * Integer.parseInt(orderList.get(i).getPrice()));
				}
			}else{
				productInfo.name = "없음";
				productInfo.combinedCount = "1";
				if( type.equals("cash") || type.equals("cashreceipt") ){
					productInfo.combinedPrice = ""+df.format(Integer.parseInt(productInfo.combinedCount) * Integer.parseInt(orderList.get(i).getPrice()));
				}else if( type.equals("cancel") || type.equals("cashreceipt_cancel") ){
					productInfo.combinedPrice = "-"+df.format(Integer.parseInt(productInfo.combinedCount) * Integer.parseInt(orderList.get(i).getPrice()));
				}
			}
			productInfoList.add(productInfo);
		}
		
		// This screen prints no card payment, so every card field is left blank.
		cardInfo.number = ""; //카드번호
		cardInfo.amount = ""; //거래금액
		cardInfo.company = ""; //카드사
		cardInfo.installment = ""; // 할부
		cardInfo.orderNumber = ""; //주문번호
		cardInfo.signImage = null; //서명이미지

        jshReceipt.store = storeInfo;
        jshReceipt.payment = paymentInfo;
        jshReceipt.products = productInfoList;
        jshReceipt.cardInfo = cardInfo;
        jshReceipt.cashInfo =cashInfo;
        
       // Replaces the receipt the singleton held before.
       singleton.setJSHReceipt(new JSHReceipt(this, jshReceipt));
	}
	/**
	 * True while an input panel is open; the back key and DialogHandle read and clear it.
	 */
	private boolean input_keypad = false;
	/**
	 * Shows the keyboard for input_edit when it receives message 0, which receiptView sends after
	 * requesting focus.
	 */
	private Handler focus_handler = new Handler(){
	    @Override
        public void handleMessage(Message msg) {
	        if(msg.what == 0){
	            KkokjeeUtil.inputKeyShow(CashReceiptReissue.this, input_edit);
	        }
	    }
	};
	/**
	 * Raw text sent as the recipient or as the cash receipt serial; onMSRRead also sets it from a
	 * swipe.
	 */
	private String ipt_cardnum = "";
	/**
	 * True only while a cash panel is open; onMSRRead and the cash issue button require it.
	 */
	private Boolean isReceipt = false;
}
