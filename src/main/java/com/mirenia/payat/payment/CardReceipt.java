/*
 * Shows the result screen after a card payment and lets the user issue a receipt for it. Intent
 * extras fill the fields, and init() draws the amount and instalment, then calls setReceiptData(),
 * which packs store, payment, product and card details into a JSHReceipt held by PayAtSingleton.
 * The receipt button either opens ReceiptPrint for the listed printer models or opens a panel
 * where an email or phone number is sent to the server by httpConnect(). The HTTP callback posts
 * this activity as a Runnable, and run() switches the screen to its issued state when the code is
 * "200". A non-null access_token marks a partner flow, which changes the endpoint, the prefilled
 * recipient and where the screen goes on exit.
 */
package com.mirenia.payat.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.main.MainMenu;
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
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so httpConnect can hand itself to the response callback, which posts it back
 * through handler.
 */
public class CardReceipt extends FragmentNaviActivity implements OnClickListener, Runnable {

	/**
	 * Created with the activity on the main thread, so runnables posted to it from the HTTP
	 * callback run there.
	 */
	private final Handler handler = new Handler();
	private String buyInstalment;
	private String cardName, cardNumber;
	private String totalPay;
	private Button btn_ok;
	private Button btn_card_receipt;
	private TextView txt_instalment, txt_pay;
	private TextView must_issue_txt;
	private TextView untrusted_custom_txt;
	private RelativeLayout input_layout;
	/**
	 * Empty until a server response arrives, so run() can call equals on it without a null check;
	 * a later response without a code leaves the last code in place.
	 */
	private String accountCode = "";
	private EditText input_edit;
	private String message;

	private String remainPoint;
	private String approval_no;
	/**
	 * Replaced by the Product_Date extra; setReceiptData iterates it to build the product lines.
	 */
	private ArrayList<ProductData> orderList = new ArrayList<ProductData>();

	/**
	 * Dialog id shown when the recipient input is neither a valid email nor a phone number.
	 */
	public static final int NO_INPUT = 300;

	/**
	 * Holds the data extra at first, then the map of the receipt server's response; the OK button
	 * forwards it to ReceiptPrint.
	 */
	private HashMap<String, Object> data;

	private String comment, tax, amount;
	private String payat_name;

	/**
	 * Set only by run() after a successful issue; until then the OK button asks for confirmation
	 * instead of opening ReceiptPrint.
	 */
	private boolean card_receipt = false;

	private Calendar cal;
		 
	private String dateToString;
	private String timeToString;
	
	private PrefUtil prefUtil;

	/**
	 * True while the recipient panel is open, so the back key closes the panel instead of leaving
	 * the screen.
	 */
	private boolean input_keypad = false;
	private String empName = null;

	private String isSurtax;
	private String force_receipt;
	
	private String cardorderNo;
	String agent_no;
	private String customer_email;
	private String customer_mobile;
	/**
	 * access_token comes from the intent and, when non-null, selects the partner flow; token comes
	 * from PayAtSingleton and is sent only with the regular receipt request.
	 */
	private String access_token;
	private String token;

	/**
	 * Rebuilds the whole screen for the new intent, because getIntentData sets the content view
	 * again before init().
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		getIntentData(intent);
	}
	
	/**
	 * Loads the payment values from the intent, takes business name, receipt policy and token from
	 * PayAtSingleton, then calls init(). Errors in the outer try are only printed, so init() still
	 * runs with whatever was set before the failure; init() needs totalPay and buyInstalment to be
	 * present.
	 */
	private void getIntentData(Intent intent)
	{
		// Set first so the recipient prefill below and init() both find their views in the fresh
		// layout.
		setContentView(R.layout.cardrecepict);
		try {
			Bundle bundle = intent.getExtras();
			
			CustomLog.e("intent = > "+intent.getExtras().keySet());

			// Failures here are ignored; fields after the failing read keep their previous values.
			try {
				buyInstalment = intent.getExtras().getString("instalment");
				cardNumber = intent.getExtras().getString("card_number");
				cardName = intent.getExtras().getString("cardname");
				remainPoint = intent.getExtras().getString("remain_point");
				
				approval_no = intent.getExtras().getString("approval_no");		
				
				intent.getExtras().getString("carddate");
				
				cardorderNo = intent.getExtras().getString("cardorderNo");
				
				access_token = intent.getExtras().getString("access_token");
				
				// Product_Date holds the serialized product list used for the receipt lines.
				orderList = (ArrayList<ProductData>) intent
						.getExtras().getSerializable("Product_Date");
				
			} catch(Exception e){
			}
			if(bundle.containsKey("agent_no")) {
				agent_no = bundle.getString("agent_no");
			} 
			// Recipient prefill happens only in the partner flow, where the caller may pass the
			// customer's contact details.
			if(access_token != null){
				if(bundle.containsKey("additional_data")) {
					bundle.getString("additional_data");
				} 
				if(bundle.containsKey("customer_name")) {
					bundle.getString("customer_name");
	    		} 
				if(bundle.containsKey("customer_email")) {
					customer_email = bundle.getString("customer_email");
	    		} 
				if(bundle.containsKey("customer_phone")) {
					bundle.getString("customer_phone");
	    		} 
				if(bundle.containsKey("customer_mobile")) {
					customer_mobile = bundle.getString("customer_mobile");
	    		} 
				
				// A mobile number wins over the email. The email prefill is reached only when the
				// mobile extra is missing or empty.
				if(customer_mobile!=null || customer_email!=null){
					if(customer_mobile!=null && customer_mobile.length()>0){
						// receiptView must run before setText because it is what assigns
						// input_edit.
						input_layout = (RelativeLayout) findViewById(R.id.card_input_layout);
						input_layout.setVisibility(View.VISIBLE);
						String title = "카드 영수증 발행";
						String content = "입력한 이메일 주소나 휴대폰 번호로 영수증을 보내드립니다.";
						input_layout.addView(receiptView(title, content));
						// Hyphens are stripped before trimming, so "12-34" is prefilled as "1234".
						customer_mobile = customer_mobile.replace("-", "");
						customer_mobile = customer_mobile.trim();
						input_edit.setText(customer_mobile);
					}else if(customer_email!=null){
						if(customer_email.length()>0){
							input_layout = (RelativeLayout) findViewById(R.id.card_input_layout);
							input_layout.setVisibility(View.VISIBLE);
							String title = "카드 영수증 발행";
							String content = "입력한 이메일 주소나 휴대폰 번호로 영수증을 보내드립니다.";
							input_layout.addView(receiptView(title, content));
							customer_email = customer_email.trim();
							input_edit.setText(customer_email);
						}
					}
				}
			}
			
			// empname and comment are optional; a failure leaves them null, which setReceiptData
			// handles.
			try {
				empName = intent.getExtras().getString("empname");
			} catch(Exception e){}
			
			try {
				intent.getExtras().getString("uuid");
				comment = intent.getExtras().getString("comment");
			} catch(Exception e){}
			
			// totalPay stays a string for formatting, while amount and tax are normalised through
			// parseInt, so "007" becomes "7".
			totalPay = intent.getExtras().getString("result");
			
			// fails into the catch below when the total is not a number
			Integer.parseInt(intent.getExtras()
					.getString("result"));
			amount = "" + Integer.parseInt(intent.getExtras().getString("amount"));
			tax = "" + Integer.parseInt(intent.getExtras().getString("tax"));

			data = (HashMap<String, Object>) intent
					.getSerializableExtra("data");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Read after the try, so these values are set even when the extras fail to parse.
		PayAtSingleton psc = PayAtSingleton.getInstance();
		
		payat_name = psc.getBusinessName();
		force_receipt = psc.getForceReceipt();
		token = psc.getToken();
		
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the card details out of screenshots and off non-secure displays.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		new XsmartUtil(this);
		
		// Must exist before getIntentData, because init() and setReceiptData() read preferences.
		prefUtil = new PrefUtil(this);

		getIntentData(getIntent());
	}
	
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Binds the views, shows the total with thousands separators (15000 as "15,000") and the
	 * instalment text, and builds the receipt data. Needs totalPay parseable as a long and
	 * buyInstalment non-null.
	 */
	private void init() {

		btn_ok = (Button) findViewById(R.id.btn_card_pay_recepict);
		btn_ok.setVisibility(View.VISIBLE);
		btn_card_receipt = (Button) findViewById(R.id.btn_card_receipt);
		txt_instalment = (TextView) findViewById(R.id.card_iinstalment);
		txt_pay = (TextView) findViewById(R.id.card_receipt_pay);
		must_issue_txt = (TextView) findViewById(R.id.must_issue_txt);
		untrusted_custom_txt = (TextView) findViewById(R.id.untrusted_custom_txt);
		
		input_layout = (RelativeLayout) findViewById(R.id.card_input_layout);
		
		DecimalFormat dc = new DecimalFormat("#,###");
		txt_pay.setText(dc.format(Long.parseLong(totalPay)) + "");

		btn_ok.setOnClickListener(this);
		btn_card_receipt.setOnClickListener(this);
		// Runs before any receipt request, so the singleton holds a receipt even if the user never
		// issues one.
		setReceiptData();
		
		
		// Instalment "0" means a lump-sum payment; "3" shows as "(cardName/3개월)".
		if (buyInstalment.equals("0")) {
			txt_instalment.setText("(" + cardName + "/일시불)");
		} else {
			txt_instalment.setText("(" + cardName + "/" + buyInstalment + "개월)");
		}
		
		// A null policy or "yes" keeps the warning that unissued receipts are not covered; any
		// other value hides both warning texts.
		if(force_receipt!= null){
			if(force_receipt.equals("yes")){
				String is_dongle = prefUtil.getPrefData("dongle", "");
				if(is_dongle.equals("k2smart")){
					untrusted_custom_txt.setText("영수증을 발행하지 않은 거래에 대해서 \n예시앱은 책임을 질 수 없습니다.");
				}else{
					untrusted_custom_txt.setText("영수증을 발행하지 않은 거래에 대해서 \n예시앱은 책임을 질 수 없습니다.");
				}
			}else{
				untrusted_custom_txt.setVisibility(View.GONE);
				must_issue_txt.setVisibility(View.GONE);
				btn_ok.setVisibility(View.VISIBLE);
			}
		}else{
			untrusted_custom_txt.setText("영수증을 발행하지 않은 거래에 대해서 \n예시앱은 책임을 질 수 없습니다.");
		}
		
	}

	public void onClick(View arg) {

		// Before a receipt is issued, OK asks for confirmation through dialog 9001; after run()
		// succeeds, it opens ReceiptPrint with the server response as data and closes this screen.
		if (btn_ok == arg) {
			if (card_receipt == false) {
				showDialog(9001);
			} else {
				Intent intent = new Intent(this, ReceiptPrint.class);
				Bundle bundle = new Bundle();

				bundle.putString("access_token", access_token);
				bundle.putSerializable("data", data);
				bundle.putString("type", "2143");
				intent.putExtras(bundle);
				// CLEAR_TOP with SINGLE_TOP reuses a ReceiptPrint already in the task, clearing
				// what is above it, instead of stacking a new instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		} else if (btn_card_receipt == arg) {

			// Compares the dongle and printmodel preferences with the listed models, ignoring
			// case; a match opens ReceiptPrint with only the type, and any other setup opens the
			// email or phone panel.
			if (prefUtil.getPrefData("dongle", "").equalsIgnoreCase("spp200") || prefUtil.getPrefData("printmodel", "")
					.equalsIgnoreCase("spp200") || prefUtil.getPrefData("dongle", "").equalsIgnoreCase("sh2000") || prefUtil.getPrefData("printmodel", "")
							.equalsIgnoreCase("sh2000") || prefUtil.getPrefData("dongle", "").equalsIgnoreCase("spp200ii") || prefUtil.getPrefData("printmodel", "")
									.equalsIgnoreCase("spp200ii") || prefUtil.getPrefData("printmodel", "")
											.equalsIgnoreCase("smp-m240l") || prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("smp-m200") || prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("smp-m201")) {
				Intent intent = new Intent(this, ReceiptPrint.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "2143");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				
				// Each click inflates and adds a new panel view, and input_edit then points to the
				// newest one.
				input_layout.setVisibility(View.VISIBLE);
				String title = "카드 영수증 발행";
				String content = "입력한 이메일 주소나 휴대폰 번호로 영수증을 보내드립니다.";
				input_layout.addView(receiptView(title, content));
			}
		}
	}
	
	/**
	 * Inflates the recipient panel, stores its edit box in input_edit for httpConnect and the
	 * prefill, and wires its close, issue and IME done actions. Sets input_keypad so the back key
	 * closes the panel.
	 */
	private View receiptView(String title, String content){
		
		input_keypad = true;
		
		LayoutInflater inflater =	(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.receipt_view, null);
	    TextView input_title = (TextView) v.findViewById(R.id.input_title);
	    TextView input_content = (TextView) v.findViewById(R.id.input_content);
	    input_edit = (EditText) v.findViewById(R.id.input_edit);
	    
	    try{
	        // Rejects any inserted text that contains whitespace: returning "" drops the whole
	        // inserted range, so pasting "a b" adds nothing, while null keeps the input as typed.
	        InputFilter filter = new InputFilter() {  
	            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	            {  
	                for (int i = start; i < end; i++) {  
	                    if (Character.isWhitespace(source.charAt(i))) {  
	                        return "";  
	                    }  
	                }  
	                return null;  
	            }  
	        };  
	  
	        input_edit.setFilters(new InputFilter[]{filter});  
	    }catch(Exception e){
	    	CustomLog.e(e.getMessage(),e);
	    }
		input_edit.setHint("이메일 주소나 휴대폰 번호를 입력해주세요.");
		input_edit.requestFocus();
		// The message is handled after the current call finishes, by which point the caller has
		// added this view to the layout, so the keyboard can be shown for it.
		focus_handler.sendEmptyMessage(0);
		
		   // The radio group in the shared layout is not used for card receipts.
		   RadioGroup rg = (RadioGroup) v.findViewById(R.id.receiptRadioGroup);
		   rg.setVisibility(View.GONE);
		   
		   Button input_close_btn = (Button) v.findViewById(R.id.input_title_close);
		   input_close_btn.setOnClickListener(new OnClickListener()
		   {
		    public void onClick(View v){
		    	// Undoes what receiptView set up: the flag, the keyboard and the panel views.
		    	input_keypad = false;
				KkokjeeUtil.inputKeyHide(CardReceipt.this, input_edit);
		    	input_layout.removeAllViews();
				input_layout.setVisibility(View.GONE);
		    }
		   });
		   
		   final Button btn_issue_receipt = (Button) v.findViewById(R.id.btn_issue_receipt);
		   btn_issue_receipt.setOnClickListener(new OnClickListener()
		   {
		    public void onClick(View v)
		    {
		    	// The input passes if it is a valid email or if the first part of the split phone
		    	// number is non-blank; otherwise the NO_INPUT dialog is shown.
		    	KkokjeeUtil emailvalidate = new KkokjeeUtil();
			    emailvalidate.EmailValidator();
		    	boolean emailFlag = emailvalidate.Emailvalidate(input_edit.getText().toString());
		    	String[] telNum = KkokjeeUtil.getSplitTellNo(input_edit.getText().toString());
		    	if(telNum[0].trim().equals("") && emailFlag == false){
					showDialog(NO_INPUT);
		    	}else{
		    		// A non-null access_token sends the request to the partner receipt endpoint
		    		// (mode 1), otherwise to the regular one (mode 0).
		    		if(access_token != null){
		    			httpConnect(CardReceipt.this, 1);
		    		}else{
		    			httpConnect(CardReceipt.this, 0);
		    		}
		    	}
		    }
		   });
			input_edit.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// The keyboard's done action behaves the same as tapping the issue button.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						btn_issue_receipt.performClick();
						return true;
					}
					return false;
				}
			});
		   
		   input_title.setText(title);
		   input_content.setText(content);
		   return v;
	}
	
	/**
	 * Built on the main thread with the activity, so the keyboard is shown there; only message 0
	 * is handled.
	 */
	private Handler focus_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				KkokjeeUtil.inputKeyShow(CardReceipt.this, input_edit);
			}
		};
	};
	
	/**
	 * Builds the card receipt content and stores it in the singleton for printing.
	 */
	 private void setReceiptData() {

		CustomLog.d("setReceiptData from CardReceipt");

		// 영수증 내용 시작
		JSHReceiptInfo info = new JSHReceiptInfo();
		JSHReceiptInfo.StoreInfo store = info.storeInfo();
		JSHReceiptInfo.PaymentInfo payment = info.paymentInfo();
		// A new list seeded with info.products; it is assigned back to info.products at the end.
		ArrayList<JSHReceiptInfo.ProductInfo> products = new ArrayList<JSHReceiptInfo.ProductInfo>(
				info.products);
		JSHReceiptInfo.CardInfo card = info.cardInfo();
		


		// store setting
		store.name = payat_name;
		// Store fields come from preferences, with "없음" when a key is absent.
		store.address = prefUtil.getPrefData("addr", "없음");
		store.businessRegistrationNumber = prefUtil.getPrefData("bsn", "없음");
		store.tel = prefUtil.getPrefData("phone", "없음");
		store.personnel = prefUtil.getPrefData("ceo", "없음");
		store.agent_no = agent_no;
		cal = Calendar.getInstance();

		// Calendar.MONTH is zero-based, hence the +1; %02d pads 7 to "07".
		dateToString = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR),
				+(cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DATE));
		timeToString = String.format("%02d:%02d:%02d",
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal
						.get(Calendar.SECOND));

		payment.date = dateToString + " " + timeToString;
		// Defaults to "true"; a value other than "true" or "false" leaves subtotal, tax and total
		// unset.
		isSurtax = prefUtil.getPrefData("key_surtax", "true"); // tax

		DecimalFormat dc = new DecimalFormat("#,###");

		if(empName != null) {
			payment.empName = empName;
		}
		
		// With surtax off, the whole total is shown as the subtotal and tax is 0; with it on,
		// amount and tax from the intent are shown beside the total.
		if (isSurtax.equals("false")) {
			payment.total = dc.format(Long.parseLong(totalPay)) + "";
			payment.tax = "0";
			payment.subTotal = dc.format(Long.parseLong(totalPay)) + "";
		} else if (isSurtax.equals("true")) {
			payment.subTotal = dc.format(Long.parseLong(amount)) + "";
			payment.tax = dc.format(Long.parseLong(tax)) + "";
			payment.total = dc.format(Long.parseLong(totalPay)) + "";
		}

		// Named items print count times unit price, multiplied as int, e.g. count "2" and price
		// "1500" give "3,000". Unnamed items print once at their price under the comment, or under
		// "없음" when the comment is null or blank.
		for (int i = 0; i < orderList.size(); i++) {
			JSHReceiptInfo.ProductInfo ste = info.productInfo();
			
			if (orderList.get(i).getName() != null) {
				ste.name = orderList.get(i).getName();
				ste.combinedCount = orderList.get(i).getCount();
				ste.combinedPrice = (dc.format(Integer.parseInt(orderList.get(i)
						.getCount())
						* Integer.parseInt(orderList.get(i).getPrice())) + "");
			} else {
				if(comment != null){
					if(comment.trim().length()>0){
						ste.name = comment;
						ste.combinedCount = 1 + "";
						ste.combinedPrice = (dc.format(Integer.parseInt(ste.combinedCount)
								* Integer.parseInt(orderList.get(i).getPrice())) + "");
					}else{
						ste.name = "없음";
						ste.combinedCount = 1 + "";
						ste.combinedPrice = (dc.format(Integer.parseInt(ste.combinedCount)
								* Integer.parseInt(orderList.get(i).getPrice())) + "");
					}
				}else{
					ste.name = "없음";
					ste.combinedCount = 1 + "";
					ste.combinedPrice = (dc.format(Integer.parseInt(ste.combinedCount)
							* Integer.parseInt(orderList.get(i).getPrice())) + "");
				}
				
			}
			products.add(ste);
		}

		
		// 카드영수증에 들어가는 내용

		card.number = cardNumber;
		card.company = cardName;

		card.amount = dc.format(Long.parseLong(totalPay)) + "";
		CustomLog.d("REMAIN POINT : " + remainPoint);
		// Remaining points are shown only when the extra is non-empty; it must then parse as a
		// long.
		if(remainPoint != null && remainPoint.length() > 0){
			card.remainPoint = dc.format(Long.parseLong(remainPoint)) + "";
		}
		
		// Same instalment rule as the screen text: "0" prints "(일시불)" and "3" prints "3 개월".
		if (buyInstalment.equals("0")) {
			card.installment = "(일시불)";
		} else {
			card.installment = buyInstalment + " 개월";
		}
		// The approval number is what fills the receipt's order number.
		card.orderNumber = approval_no;
		
		CustomLog.d("CARD NUMBER length : "+(cardNumber != null ? cardNumber.length() : 0)+ "/REMAIN : "+remainPoint);
		
		
		
		PayAtSingleton psc = PayAtSingleton.getInstance();
		card.signImage = psc.getSignData();
		
		info.store = store;
		info.payment = payment;
		info.products = products;
		info.cardInfo = card;
		// Replaces any stored receipt, so calling this again, as dialog 9003 does, refreshes the
		// printed date and time.
		psc.setJSHReceipt(new JSHReceipt(this, info));
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Drops the card name and number held by this instance before the cache is cleared.
		cardNumber = null;
		cardName = null;
		
		cardName = "";
		cardNumber = "";
		System.gc();
		KkokjeeUtil.clearApplicationCache(this, null);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes an open recipient panel first; otherwise the partner flow returns to the
		// calling app and the regular flow asks through dialog 9005. The key is consumed in every
		// case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (input_keypad) {
				input_layout.removeAllViews();
				input_layout.setVisibility(View.GONE);
				input_keypad = false;
			} else {
				if(access_token != null){
					PartnerUtil.returnPaymentResult(CardReceipt.this, null);
				} else{
					showDialog(9005);
				}
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Activity.showDialog calls this only the first time an id is shown and reuses that dialog
	 * afterwards, so msgStr reflects access_token at that first call.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String msgStr = "메인페이지로 돌아갑니다";
		if(access_token != null){
			msgStr = "이전 실행 앱으로 돌아갑니다";
		}else{
			msgStr = "메인페이지로 돌아갑니다";
		}
		switch (id) {
		// Confirms finishing without a receipt: the partner flow returns its result, the regular
		// flow goes back to MainMenu, and this screen finishes either way.
		case 9001:
			// dialog
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
					this);
			builder.setMessage("영수증 발행 없이 결제를 완료하시겠습니까?")
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									if(access_token != null){
										PartnerUtil.returnPaymentResult(CardReceipt.this, null);
									}else{
										Intent intent_main = new Intent(
												CardReceipt.this, MainMenu.class);
										intent_main
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent_main);
									}
									finish();
								}
							});
			dialog = builder.create();
			break;

		case NO_INPUT:
			// dialog
			CustomDialogTypeShortButton.Builder input_email = new CustomDialogTypeShortButton.Builder(
					this);
			input_email.setMessage("휴대폰 번호를 입력해주세요").setNegativeButton(
					"확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			dialog = input_email.create();
			break;
			
		// Shown when the connection fails or a response lacks its message or code.
		case 9002:
			// dialog
			CustomDialogTypeShortButton.Builder network_error = new CustomDialogTypeShortButton.Builder(
					this);
			network_error.setMessage("서버 접속에 실패하였습니다.\n네트워크를 확인해주세요."
					).setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = network_error.create();

			break;
		// Confirming rebuilds the receipt data, so the stored copy carries a fresh timestamp.
		case 9003:
			// dialog
			CustomDialogTypeShortButton.Builder receipt_complete = new CustomDialogTypeShortButton.Builder(
					this);
			receipt_complete.setMessage("영수증이 발송 되었습니다."
					).setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									
									setReceiptData();
									dialog.dismiss();
								}
							});
			dialog = receipt_complete.create();
			// Returning false lets key events, back included, reach the dialog's default handling.
			dialog.setOnKeyListener(new OnKeyListener() {
	             @Override
	             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            	 return false;
	              }
	         });
			
			break;
		// Shown when the server answers with any code other than "200".
		case 9004:
			// dialog
			CustomDialogTypeShortButton.Builder receipt_error = new CustomDialogTypeShortButton.Builder(
					this);
			receipt_error.setMessage(
					"영수증발급에 실패하였습니다."+"\n"+msgStr).setNegativeButton(
							"예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
			dialog = receipt_error.create();
			break;
		// Same exit as 9001, reached from the back key when no panel is open.
		case 9005:
			// dialog
			CustomDialogTypeShortButton.Builder backKey = new CustomDialogTypeShortButton.Builder(
					this);
			backKey.setMessage(
					msgStr).setNegativeButton(
							"취소", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).setPositiveButton("확인",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									if(access_token != null){
										PartnerUtil.returnPaymentResult(CardReceipt.this, null);
									}else{
										Intent intent_main = new Intent(
												CardReceipt.this, MainMenu.class);
										intent_main
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent_main);
									}
									finish();
								}
					});
			dialog = backKey.create();
			break;
		default:
			break;
		}

		return dialog;
	}
    
    /**
     * Sends the order number and the typed recipient to the receipt server; i picks the regular
     * (0) or partner (1) endpoint. The callback hides the loading dialog, stores code, message and
     * response map, then posts runnable on the main handler.
     */
    protected void httpConnect(Runnable runnable, int i){
    	
		String order_no = cardorderNo;
			
		LoadingDialog.modalOnLoading(CardReceipt.this, "영수증을 발급중입니다.");
		  
		  AsyncHttpConnecter.ConnectorObsever connectcallBack = 
				  new AsyncHttpConnecter.ConnectorObsever() {
						@Override
						public void connectionSuccess(ArrayList<JSONObject> Result) {
							// Each response object overwrites code, message and data, so the last
							// one wins; an object missing message or code shows the network error
							// dialog and is skipped. With an empty list, accountCode keeps its
							// previous value.
							for(JSONObject obj:Result) {
								HashMap<String, Object> dataMap;
								try {
									LoadingDialog.modalOffLoading();
									message = obj.getString("message");
									accountCode = obj.getString("code");
								} catch (JSONException e) {
									LoadingDialog.modalOffLoading();
									showDialog(9002);
									continue;
								}
								
								try {
									dataMap = (HashMap<String, Object>) JsonHelper.toMap(obj);
									data = dataMap;
								} catch(Exception e) {}
							}
							// Posted even after an error dialog, so run() then shows 9004 as well
							// unless an earlier code was "200".
							handler.post(runnable);
						}
						
						@Override
						public void connectionFail() {
							LoadingDialog.modalOffLoading();
							showDialog(9002);
						}
					};
		
	   	 PayAtSingleton psc = PayAtSingleton.getInstance();
	   	 if(i == 0){
	   		// The port string from ConnectAddr must parse as an int; the arguments to
	   		// startConnectExecute alternate between a parameter name and its value.
	   		AsyncHttpConnecter connectionTask = new AsyncHttpConnecter(this.getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getReceipt(this), connectcallBack ,this.getApplicationContext());	
	   		connectionTask.startConnectExecute("order_no",  order_no, "recipient", input_edit.getText().toString(), "token", token);
	   	 }else if(i == 1){
	   		AsyncHttpConnecter connectionTask = new AsyncHttpConnecter(this.getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getPartnerReceipt(this), connectcallBack ,this.getApplicationContext());
	   		// With a partner id, the request names the store and employee; otherwise it sends the
	   		// partner user's screen name and password.
	   		if(psc.getPartner_id() != null){
	   			connectionTask.startConnectExecute("access_token", access_token, "store_screen_name", psc.getPartner_id(),"employee_screen_name", psc.getPartner_employee_id(), "order_no", order_no, "recipient", input_edit.getText().toString());
	   		}else{
	   			connectionTask.startConnectExecute("access_token", access_token, "user_screen_name", psc.getPartnerUserScreenName(), "user_password", psc.getPartnerUserPassword(),"order_no",  order_no, "recipient", input_edit.getText().toString());
	   		}
	   	 }
	   	
    	
    }
    
    
      
    /**
     * Runs on the main thread after each response. Code "200" marks the receipt as issued, shows
     * dialog 9003 and closes the panel and keyboard; any other code shows dialog 9004 and leaves
     * the panel open for another try.
     */
    @Override
  	public void run() {
  		if(accountCode.equals("200")){
  			
  			btn_card_receipt.setBackgroundResource(R.drawable.btn_issue_card_receipt_complete_266x238);
  			// Removing the listener stops a second issue of the same receipt, and card_receipt
  			// then lets OK open ReceiptPrint.
  			btn_card_receipt.setOnClickListener(null);
  			card_receipt = true;
  			showDialog(9003);
  			
  			btn_ok.setVisibility(View.VISIBLE);
  			untrusted_custom_txt.setVisibility(View.GONE);
  			KkokjeeUtil.inputKeyHide(CardReceipt.this, input_edit);
    		input_layout.removeAllViews();
			input_layout.setVisibility(View.GONE);
			input_keypad = false;
  			
  		}else{
  			showDialog(9004);
  		}
  	}
    
}
