/*
 * Shows the outcome screen for a card payment or cancellation and offers to print or send its
 * receipt. onCreate reads the launching intent's extras into fields, fills the amount and
 * instalment labels, and builds a receipt model that it stores in PayAtSingleton for ReceiptPrint.
 * The OK and reissue buttons either open ReceiptPrint when a known printer model is set in
 * preferences, or show an inline form for an email address or phone number. Submitting that form
 * posts a request through AsyncHttpConnecter. The reply's fields are stored on the activity, and
 * run() is then posted to the main-thread handler to show the result.
 */
package com.mirenia.payat.transactions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.main.MainMenu;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.payment.PartnerUtil;
import com.mirenia.payat.payment.ReceiptPrint;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.JSHReceipt;
import com.mirenia.util.JSHReceiptInfo;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that httpConnect can hand the activity itself to the network callback,
 * which posts run() after the reply's fields are stored.
 */
public class CardCancelReceipt extends FragmentNaviActivity
		implements View.OnClickListener, Runnable {
	
	/**
	 * Created when the activity is constructed, so it is bound to the main looper; run() posted
	 * here can touch views.
	 */
	private final Handler handler = new Handler();

	private String approval_no = "", buyInstalment, cardNumber, cardName,
			token;
	private String accountCode = "";
	private String accountData, cardorderNo,
			totalPay;
	private Button btn_ok, btn_card_receipt;
	private TextView txt_instalment, txt_pay, untrusted_custom_txt,
			must_issue_txt, text_layout_txt;
	
	private ArrayList<ProductData> orderList = new ArrayList<ProductData>();
	private String isSurtax = "";

	private String no = "";
	
	private String type = "";

	/**
	 * True while the receipt input form is showing; the back key uses it to close the form instead
	 * of leaving the screen.
	 */
	private boolean input_keypad = false;

	private RelativeLayout input_layout;

	/**
	 * Dialog id passed to showDialog when the form holds neither a valid email nor a phone number.
	 */
	public static final int NO_INPUT = 300;

	private EditText input_edit;

	/**
	 * Any non-empty value makes the back key return to RootTransactions instead of just finishing.
	 */
	private String cancel_checked;

	String dateToString;

	private String payat_name;

	private String additional_data = "";
	private String remainPoint = "";

	
	private String customer_mobile;
	private String customer_email;

	/**
	 * Parsed from the partnerData extra for partner launches, otherwise an empty object; a
	 * successful receipt reply replaces it with the whole response JSON.
	 */
	private JSONObject partnerData;
	/**
	 * Stays null unless the intent carries agent_no; it is copied to the receipt model and
	 * forwarded to ReceiptPrint only when set.
	 */
	private String agent_no = null;
	PrefUtil prefUtil;

	private boolean isPartner = false;

	/**
	 * Copies the extras into fields in three stages: plain payment data, partner-only data and the
	 * tax flag. Exceptions in the first two stages are caught, so a missing or mistyped extra
	 * leaves later fields in that stage at their defaults. The tax stage sits outside any try, so
	 * it needs non-null extras and a "tax" value that parses as an int.
	 */
	void getIntentData(Intent intent) {
		try {
			Bundle data = intent.getExtras();
			buyInstalment = data.getString("buyInstalment");
			cardNumber = data.getString("card_number");
			cardName = data.getString("cardname");
			approval_no = data.getString("approval_no");
			data.getString("carddate");
			cardorderNo = data.getString("cardorderNo");
			orderList = (ArrayList<ProductData>) data.getSerializable("Product_Date");
			totalPay = data.getString("result");
			no = data.getString("order_no");
			type = data.getString("type");
			// Checked with containsKey so that an absent extra keeps agent_no null rather than
			// overwriting it.
			if(data.containsKey("agent_no")) {
				agent_no = data.getString("agent_no");
			}
			cancel_checked = data.getString("cancel_checked");

			dateToString = data.getString("get_date");
			if(data.containsKey("remain_point"))
				remainPoint = data.getString("remain_point");
		} catch (Exception e) {
			/* 무시 */
		}

		// Partner launches can prefill the receipt form with the customer's mobile number or
		// email; the mobile number wins when both are present and non-empty.
		try {
			isPartner = intent.getExtras().getBoolean("isPartner");
			if(isPartner) {

				CustomLog.e("IS PARTNER!!!!!!");
				CustomLog.e("IS PARTNER!!!!!!");
				CustomLog.e("IS PARTNER!!!!!!");
				CustomLog.e("IS PARTNER!!!!!!");

				Bundle b = intent.getExtras();

				for (Object key : intent.getExtras().keySet().toArray()) {
					CustomLog.e(key+" = > "+intent.getExtras().getString( (String) key) );
				}

				if ( b.containsKey("additional_data")) {
					additional_data = b.getString("additional_data");
				}

				if ( b.containsKey("customer_name")) {
					b.getString("customer_name");
				}

				if ( b.containsKey("customer_email")) {
					customer_email = b.getString("customer_email");
				}

				if ( b.containsKey("customer_phone")) {
					b.getString("customer_phone");
				}

				if ( b.containsKey("customer_mobile")) {
					customer_mobile = b.getString("customer_mobile");
				}

				if(b.containsKey("remain_point"))
					remainPoint = b.getString("remain_point");

				// The form is created here before init has run, so input_layout is looked up
				// directly; receiptView also sets input_edit, which the setText calls below need.
				if ( customer_mobile != null || customer_email != null ) {
					if (customer_mobile != null && customer_mobile.length() > 0  ) {
						input_layout = (RelativeLayout) findViewById(R.id.card_input_layout);
						input_layout.setVisibility(View.VISIBLE);

						View v  = receiptView("카드 영수증 발행", "입력한 이메일 주소나 휴대폰 번호로 영수증을 보내드립니다.");
						input_layout.addView(v);
						input_layout.setVisibility(View.VISIBLE);


						// Hyphens are stripped so that, for example, 010-1234-5678 is prefilled as
						// 01012345678.
						customer_mobile = customer_mobile.replace("-", "");
						input_edit.setText(customer_mobile);
					}
					else if ( customer_email != null)
					{
						if ( customer_email.length() > 0  ) {

							input_layout = (RelativeLayout) findViewById(R.id.card_input_layout);
							input_layout.setVisibility(View.VISIBLE);

							View v  = receiptView("카드 영수증 발행", "입력한 이메일 주소나 휴대폰 번호로 영수증을 보내드립니다.");
							input_layout.addView(v);
							input_layout.setVisibility(View.VISIBLE);

							input_edit.setText(customer_email);

						}
					}
				}

				// If this extra is missing or is not valid JSON, the constructor throws and the
				// catch below turns the launch into a non-partner one, even after the form was
				// prefilled.
				String strPartnerData = intent.getExtras().getString("partnerData");
				partnerData = new JSONObject(strPartnerData);

			}
			else
			{
				partnerData = new JSONObject();
			}
		}
		catch(Exception e) {
			// Falls back to non-partner handling with an empty partnerData so that later toString
			// calls still have an object.
			isPartner = false;
			partnerData = new JSONObject();
		}

		// A positive tax amount selects VAT-inclusive pricing ("true"), zero or negative selects
		// "false"; with no extra, isSurtax stays empty and setReceiptData falls back to the stored
		// preference.
		String surtaxFlag = intent.getExtras().getString("tax");
		if (surtaxFlag != null) {
			if (Integer.parseInt(intent.getExtras().getString("tax")) > 0) {
				isSurtax = "true";
			} else {
				isSurtax = "false";
			}
		}

	}

	/**
	 * Only refreshes the fields; it does not call init, so labels and the stored receipt are
	 * rebuilt only by onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}

	/**
	 * Order matters: the layout must be set before getIntentData, which may find and fill the
	 * input form, and payat_name and token must be read before init builds the receipt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		prefUtil = new PrefUtil(this);

		setContentView(R.layout.cardrecepict);

		PayAtSingleton singletone = PayAtSingleton.getInstance();
		payat_name = singletone.getBusinessName();
		singletone.getForceReceipt();
		token = singletone.getToken();

		// Routes the launching intent through the same path used for later intents.
		onNewIntent(getIntent());
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Needs totalPay, buyInstalment and type to be non-null; totalPay must parse as a long. An
	 * instalment of "0" is shown as a lump-sum label, and any other value as a month count.
	 */
	private void init() {


		btn_ok = (Button) findViewById(R.id.btn_card_pay_recepict);
		btn_card_receipt = (Button) findViewById(R.id.btn_card_receipt);
		txt_instalment = (TextView) findViewById(R.id.card_iinstalment);
		txt_pay = (TextView) findViewById(R.id.card_receipt_pay);
		must_issue_txt = (TextView) findViewById(R.id.must_issue_txt);
		untrusted_custom_txt = (TextView) findViewById(R.id.untrusted_custom_txt);
		input_layout = (RelativeLayout) findViewById(R.id.card_input_layout);
		text_layout_txt = (TextView) findViewById(R.id.text_layout_txt);

		DecimalFormat formatter = new DecimalFormat("#,###");

		// Formats with grouping separators, so "12345" shows as 12,345.
		txt_pay.setText(formatter.format(Long.parseLong(totalPay)) + "");
		btn_ok.setOnClickListener(this);
		btn_card_receipt.setOnClickListener(this);

		btn_card_receipt.setBackgroundResource(R.drawable.btn_reissue_card_receipt);

		setReceiptData();

		if (buyInstalment.equals("0")) {
			txt_instalment.setText("(" + cardName + "/" + "일시불" + ")");
		} else {
			txt_instalment.setText("(" + cardName + "/" + buyInstalment + "개월"
					+ ")");
		}
		untrusted_custom_txt.setVisibility(View.GONE);
		must_issue_txt.setVisibility(View.GONE);
		btn_ok.setVisibility(View.VISIBLE);
		// Only "card", "cancel" and "cancel_reissue" set the status text; any other type leaves
		// the layout's default.
		if (type.equals("card"))
			text_layout_txt.setText("결제가 완료되었습니다.");
		else if (type.equals("cancel") || type.equals("cancel_reissue"))
			text_layout_txt.setText("결제가 취소되었습니다.");
	}

	/**
	 * Both buttons first test the "dongle" and "printmodel" preferences against a fixed list of
	 * printer models, compared case-insensitively with an empty-string default.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		String title = "";
		if (btn_ok == v) {	//확인버튼을 누를경우

			// For the OK button both outcomes of this test build the same ReceiptPrint intents;
			// only the reissue button behaves differently when no listed printer is set.
			if(prefUtil.getPrefData(
					"dongle", "").equalsIgnoreCase("spp200")
					|| prefUtil.getPrefData("printmodel",
					"").equalsIgnoreCase("spp200")
					|| prefUtil.getPrefData("dongle",
					"").equalsIgnoreCase("sh2000")
					|| prefUtil.getPrefData("printmodel",
					"").equalsIgnoreCase("sh2000")
					|| prefUtil.getPrefData("dongle",
					"").equalsIgnoreCase("spp200ii")
					|| prefUtil.getPrefData("printmodel",
					"").equalsIgnoreCase("spp200ii")
					|| prefUtil.getPrefData("printmodel","").equalsIgnoreCase("smp-m240l")
					|| prefUtil.getPrefData("printmodel","").equalsIgnoreCase("smp-m200")
					|| prefUtil.getPrefData("printmodel","").equalsIgnoreCase("smp-m201")) {


				CustomLog.e("tag" , isPartner ? "true":"false ");

				// Partner launches also pass partnerData to ReceiptPrint and finish this screen,
				// while non-partner launches leave it on the back stack.
				if ( isPartner ) {

					intent = new Intent(this,
							ReceiptPrint.class);

					Bundle b = new Bundle();
					b.putString("page", "transactions");
					b.putString("partnerData", partnerData.toString());
					b.putBoolean("isPartner", isPartner);
					if(agent_no != null) {
						b.putString("agent_no", agent_no);
					}
					intent.putExtras(b);

					// CLEAR_TOP with SINGLE_TOP reuses an existing ReceiptPrint instance if one is
					// on the stack, delivering the extras through its onNewIntent.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
				else {

					intent = new Intent(this,
							ReceiptPrint.class);

					Bundle b = new Bundle();
					b.putString("page", "transactions");
					b.putBoolean("isPartner", isPartner);
					if(agent_no != null) {
						b.putString("agent_no", agent_no);
					}
					intent.putExtras(b);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}

			} else {	//지원 프린터가 설정되지 않은 경우

				CustomLog.e("tag" , isPartner ? "true":"false ");

				if ( isPartner ) {
					intent = new Intent(this,
							ReceiptPrint.class);

					Bundle b = new Bundle();
					b.putString("page", "transactions");
					b.putString("partnerData", partnerData.toString());
					b.putBoolean("isPartner", isPartner);
					if(agent_no != null) {
						b.putString("agent_no", agent_no);
					}
					intent.putExtras(b);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
				else {
					intent = new Intent(this,
							ReceiptPrint.class);

					Bundle b = new Bundle();
					b.putString("page", "transactions");
					b.putBoolean("isPartner", isPartner);
					if(agent_no != null) {
						b.putString("agent_no", agent_no);
					}
					intent.putExtras(b);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		} else if (btn_card_receipt == v) {	//영수증재발급 버튼일경우


			// With a listed printer, the reissue request goes to ReceiptPrint, which reads the
			// receipt that setReceiptData stored in the singleton.
			if(prefUtil.getPrefData(
					"dongle", "").equalsIgnoreCase("spp200")
					|| prefUtil.getPrefData("printmodel",
					"").equalsIgnoreCase("spp200")
					|| prefUtil.getPrefData("dongle",
					"").equalsIgnoreCase("sh2000")
					|| prefUtil.getPrefData("printmodel",
					"").equalsIgnoreCase("sh2000")
					|| prefUtil.getPrefData("dongle",
					"").equalsIgnoreCase("spp200ii")
					|| prefUtil.getPrefData("printmodel",
					"").equalsIgnoreCase("spp200ii")
					|| prefUtil.getPrefData("printmodel","").equalsIgnoreCase("smp-m240l")
					|| prefUtil.getPrefData("printmodel","").equalsIgnoreCase("smp-m200")
					|| prefUtil.getPrefData("printmodel","").equalsIgnoreCase("smp-m201")) {

				CustomLog.d("RECEIPT PRINT CLASS CALLED");
				intent = new Intent(this,
						ReceiptPrint.class);

				Bundle b = new Bundle(); 
				// Marks the request for ReceiptPrint; unlike the OK button, no isPartner or
				// partnerData is sent here.
				b.putString("type", "2143");
				b.putString("page", "transactions");
				if(agent_no != null) {
					b.putString("agent_no", agent_no);
				}
				intent.putExtras(b);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();

			} else {	//지원 프린터가 설정되지 않은 경우

				// The form title follows the screen type; an unknown type leaves the title empty.
				if (type.equals("card")) {
					title = "카드 영수증 재발행";
				} else if (type.equals("cancel")) {
					title = "취소 영수증 발행";
				} else if (type.equals("cancel_reissue")) {
					title = "취소 영수증 재발행";
				}

				// Each tap inflates and adds another form view; the close button and a successful
				// send call removeAllViews to clear them.
				input_layout.setVisibility(View.VISIBLE);

				View inputView  = receiptView(title, "입력한 이메일 주소나 휴대폰 번호로 영수증을 보내드립니다.");
				input_layout.addView(inputView);

			}
		}

	}
	
	/**
	 * 입력 폼을 보여주알 뷰
	 */
	private View receiptView(String title, String content) {
		// Set before the form exists so that the back key closes the form as soon as it is added.
		// Returns an unattached view that the caller must add to input_layout.
		input_keypad = true;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View recieptView = vi.inflate(R.layout.receipt_view, null);
		
		Button closeBtn = (Button) recieptView
				.findViewById(R.id.input_title_close);
		Button btn_issue_receipt = (Button) recieptView
				.findViewById(R.id.btn_issue_receipt);
		TextView input_title = (TextView) recieptView
				.findViewById(R.id.input_title);
		TextView input_content = (TextView) recieptView
				.findViewById(R.id.input_content);
		
		// Stored in a field because the issue button, httpConnect and the keyboard helpers all
		// read this field, which always points at the most recently inflated form.
		input_edit = (EditText) recieptView.findViewById(R.id.input_edit);
		input_edit.setHint("이메일 주소나 휴대폰 번호를 입력해주세요.");
		input_edit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		input_edit.requestFocus();
		// Showing the keyboard is queued through focus_handler rather than done inline, so it runs
		// after this view has been added and focused.
		focus_handler.sendEmptyMessage(0);

		RadioGroup receiptRadioGroup = (RadioGroup)recieptView.findViewById(R.id.receiptRadioGroup);
		receiptRadioGroup.setVisibility(View.GONE);
		
		//INPUT TITLE CLOSE BUTTON
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input_keypad = false;
				KkokjeeUtil.inputKeyHide(CardCancelReceipt.this, input_edit);
				input_layout.removeAllViews();
				input_layout.setVisibility(View.GONE);
			}

		});
		
		//INPUT START 
		btn_issue_receipt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

				KkokjeeUtil mKkokjeeUtil = new KkokjeeUtil();
				mKkokjeeUtil.EmailValidator();
				boolean isValid = mKkokjeeUtil.Emailvalidate(input_edit
						.getText().toString());
				// Proceeds when either the text is a valid email or the first part of its phone
				// split is non-blank; the NO_INPUT dialog appears only when both checks fail.
				if (KkokjeeUtil.getSplitTellNo((input_edit.getText().toString()))[0].trim().equals("") && isValid != true) {
					showDialog(NO_INPUT);
				} else {
					httpConnect(CardCancelReceipt.this);
				}


			}
		});
		
		input_edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action behaves like tapping the issue button; other actions
				// are left to the default handling.
				if ( actionId == EditorInfo.IME_ACTION_DONE )
				{
					btn_issue_receipt.performClick();

					return true;
				}
				else
				{
					return false;
				}
			}
		});
		
		input_title.setText(title);
		input_content.setText(content);
		
		return recieptView;
	}

	/**
	 * Builds the printable receipt from fields and preferences: store details, the sign-adjusted
	 * totals, product lines and card data. Cancellation types prefix every amount with a minus
	 * sign. The finished model is wrapped in a JSHReceipt and stored in PayAtSingleton.
	 */
	private void setReceiptData() {

		JSHReceiptInfo info = new JSHReceiptInfo();

		JSHReceiptInfo.StoreInfo store = info.storeInfo();
		JSHReceiptInfo.PaymentInfo payment = info.paymentInfo();
		ArrayList<JSHReceiptInfo.ProductInfo> products = new ArrayList<JSHReceiptInfo.ProductInfo>(
				info.products);
		JSHReceiptInfo.CardInfo cardInfo = info.cardInfo();

		store.name = payat_name;
		store.address = prefUtil.getPrefData("addr", "없음");
		store.businessRegistrationNumber = prefUtil.getPrefData("bsn", "없음");
		store.tel = prefUtil.getPrefData("phone", "없음");
		store.personnel = prefUtil.getPrefData("ceo", "없음");
		store.agent_no = agent_no;
		// Header text per type; "card" reaches this screen as a reissue, so it carries the reissue
		// label.
		if (type.equals("card")) {
			store.cancel = "[영수증 재발행]";
		} else if (type.equals("cancel")) {
			store.cancel = "[승인취소]";
		} else if (type.equals("cancel_reissue")) {
			store.cancel = "[승인취소 - 영수증 재발행]";
		}
		store.reissue = "";

		payment.date = dateToString;

		// An empty flag means the intent had no tax extra, so the stored preference decides,
		// defaulting to VAT-inclusive.
		if (isSurtax.length() == 0) {
			isSurtax = prefUtil.getPrefData("key_surtax", "true");
		}

		/* 천단위 , 표시한다. */
		DecimalFormat df = new DecimalFormat("#,###");
		PayAtSingleton singletone = PayAtSingleton.getInstance();
		if (singletone.getEmpName() != null) {
			payment.empName = singletone.getEmpName();
		}
		// Without VAT the subtotal equals the total and tax is shown as 0.
		if (isSurtax.equals("false")) {

			if (type.equals("card")) {
				payment.total = df.format(Long.parseLong(totalPay)) + "";
				payment.tax = 0 + "";
				payment.subTotal = df.format(Long.parseLong(totalPay)) + "";

				cardInfo.amount = df.format(Long.parseLong(totalPay)) + "";
			} else if (type.equals("cancel") || type.equals("cancel_reissue")) {
				payment.total = "-" + df.format(Long.parseLong(totalPay));
				payment.tax = 0 + "";
				payment.subTotal = "-" + df.format(Long.parseLong(totalPay));

				cardInfo.amount = "-" + df.format(Long.parseLong(totalPay));
			}

		} else if (isSurtax.equals("true")) {

			long sub = 0L;

			// Backs VAT out of the total by dividing by 1.1 and truncating toward zero. For 11000,
			// sub is 10000 and tax is 11000 - 10000 = 1000; a cancel shows -10,000, -1,000 and
			// -11,000.
			sub = (long) (Long.parseLong(totalPay) / 1.1f);

			if (type.equals("card")) {
				payment.tax = df.format(Long.parseLong(totalPay) - sub) + "";
				payment.subTotal = df.format(sub) + "";
				payment.total = df.format(Long.parseLong(totalPay)) + "";

				cardInfo.amount = df.format(Long.parseLong(totalPay)) + "";

				CustomLog.i("CardCancelRe", "subTotal: " + payment.subTotal
						+ "  tax: " + payment.tax + "  total: " + payment.total);
			} else if (type.equals("cancel") || type.equals("cancel_reissue")) {
				payment.tax = "-"
						+ df.format(Long.parseLong(totalPay) - sub);
				payment.subTotal = "-" + df.format(sub);
				payment.total = "-" + df.format(Long.parseLong(totalPay));

				cardInfo.amount = "-" + df.format(Long.parseLong(totalPay));
			}

		}

        if(remainPoint != null ) {
			if ( remainPoint.length() > 0 ) {
				// Set only when a non-empty balance came in the extras; it must parse as a long.
				cardInfo.remainPoint = df.format(Long.parseLong(remainPoint)) + "";
			}
		}

		// Each line's price is count times unit price, both parsed as int; count 2 at 1500 gives
		// 3,000, or -3,000 for a cancellation.
		for (int i = 0; i < orderList.size(); i++) {
			JSHReceiptInfo.ProductInfo product = info.productInfo();
			if (orderList.get(i).getName() != null) {
				product.name = orderList.get(i).getName();
				product.combinedCount = orderList.get(i).getCount();
				if (type.equals("card")) {
					product.combinedPrice = df.format(Integer
							.parseInt(orderList.get(i).getCount())
							* Integer.parseInt(orderList.get(i).getPrice()))
							+ "";
				} else if (type.equals("cancel")
						|| type.equals("cancel_reissue")) {
					product.combinedPrice = "-"
							+ df.format(Integer.parseInt(orderList.get(i)
									.getCount())
									* Integer.parseInt(orderList.get(i)
											.getPrice()));
				}

			} else {

				// A product with no name is printed with a placeholder name and a count of 1, so
				// its line price equals the unit price.
				product.name = "없음";
				product.combinedCount = "1";
				if (type.equals("card")) {
					product.combinedPrice = df.format(Integer
							.parseInt(product.combinedCount)
							* Integer.parseInt(orderList.get(i).getPrice()))
							+ "";
				} else if (type.equals("cancel")
						|| type.equals("cancel_reissue")) {
					product.combinedPrice = "-"
							+ df.format(Integer
									.parseInt(product.combinedCount)
									* Integer.parseInt(orderList.get(i)
											.getPrice()));
				}

			}
			products.add(product);
		}

		cardInfo.number = cardNumber;
		cardInfo.company = cardName;
		// The receipt uses the same lump-sum rule as init, appending the month unit otherwise.
		if (buyInstalment.equals("0")) {
			cardInfo.installment = "(일시불)";
		} else {
			cardInfo.installment = buyInstalment + " " + "개월";
		}
		CustomLog.d("APPROVAL : " + approval_no);
		cardInfo.orderNumber = approval_no;

		// The signature comes from the singleton, as stored by the payment flow before this
		// screen.
		cardInfo.signImage = singletone.getSignData();

		info.store = store;
		info.payment = payment;
		info.products = products;
		info.cardInfo = cardInfo;

		CustomLog.e("info", info.store + "info store  " + info.payment
				+ "info Payment " + info.products + "info Products ");
		CustomLog.e(
				"cardInfo",
				cardInfo.amount + "cardInfo.amount" + cardInfo.company
						+ "cardInfo.company" + cardInfo.installment
						+ "cardInfoinstallment ");

		CustomLog.e("product", products.get(0) + "");

		// Stored in the singleton so that ReceiptPrint can print it after the navigation in
		// onClick.
		singletone.setJSHReceipt(new JSHReceipt(this, info));

	}

	/**
	 * Message 0 shows the soft keyboard for whichever form input_edit currently refers to.
	 */
	private Handler focus_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				KkokjeeUtil.inputKeyShow(CardCancelReceipt.this, input_edit);
			}
		}
	};
	
	/**
	 * Clears the application cache through KkokjeeUtil and requests garbage collection on the way
	 * out.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		KkokjeeUtil.clearApplicationCache(CardCancelReceipt.this,null);
		System.gc();
	}

	/**
	 * Back is consumed in every case. An open form is closed first; otherwise partner launches
	 * report back through PartnerUtil with a null result, and other launches go to
	 * RootTransactions or finish.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if ( isPartner ) {

				if (input_keypad == true) {
					input_layout.removeAllViews();
					input_layout.setVisibility(View.GONE);
					input_keypad = false;
				} else {
					PartnerUtil.returnPaymentResult(CardCancelReceipt.this, null);
				}
			}
			else
			{
				if (input_keypad == true) {
					input_layout.removeAllViews();
					input_layout.setVisibility(View.GONE);
					input_keypad = false;
				} else {
					// A non-empty cancel_checked means the screen was reached from the
					// transactions list, so CLEAR_TOP returns to that existing screen.
					if (cancel_checked != null && !cancel_checked.equals("")) {
						Intent i = new Intent(CardCancelReceipt.this,
								RootTransactions.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else {
						finish();
					}
				}
			}

			return true;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Filled from the server reply in httpConnect and appended to the failure dialog 9004.
	 */
	String message = "";

	/**
	 * Builds each dialog by id: 9001 and 9005 lead to MainMenu on confirm; NO_INPUT, 9002, 9003
	 * and 9004 only dismiss.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		CustomDialogTypeShortButton.Builder mBuilder = null;
		switch (id) {
		case 9001:
			mBuilder = new CustomDialogTypeShortButton.Builder(this);
			mBuilder.setMessage("영수증 발행 없이 결제취소를 완료하시겠습니까?")
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											CardCancelReceipt.this,
											MainMenu.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									CardCancelReceipt.this.finish();
								}
							});
			dialog = mBuilder.create();
			break;
		case NO_INPUT:
			mBuilder = new CustomDialogTypeShortButton.Builder(this);
			mBuilder.setMessage("휴대폰 번호를 입력해주세요")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = mBuilder.create();
			break;
		case 9002:
			mBuilder = new CustomDialogTypeShortButton.Builder(this);
			mBuilder.setMessage("서버 접속에 실패하였습니다.\n네트워크를 확인해주세요.")
					.setNegativeButton("예",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = mBuilder.create();
			break;
		case 9003:
			mBuilder = new CustomDialogTypeShortButton.Builder(this);
			mBuilder.setMessage("영수증이 발송 되었습니다.")
					.setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = mBuilder.create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					return false;
				}
			});
			break;
		case 9004:

			mBuilder = new CustomDialogTypeShortButton.Builder(this);
			// Activity-managed dialogs are built once per id and then reused, so this text holds
			// message as it was at the first failure.
			mBuilder.setMessage("영수증발급에 실패하였습니다." + "\n" + message)
					.setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = mBuilder.create();
			break;
		case 9005:
			mBuilder = new CustomDialogTypeShortButton.Builder(this);
			mBuilder.setMessage("메인페이지로 넘어갑니다")
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											CardCancelReceipt.this,
											MainMenu.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									CardCancelReceipt.this.finish();
									dialog.dismiss();
								}
							});
			dialog = mBuilder.create();
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Shows a modal loading dialog, sends the form's recipient with the order data, and on success
	 * stores code, data and message before posting r. r is this activity, so run() shows the
	 * result on the main thread. Network failure shows dialog 9002 without posting r.
	 */
	protected void httpConnect(Runnable r) {
		LoadingDialog.modalOnLoading(this, "영수증을 발급중입니다.");
		String httpprotol = getResources().getString(R.string.kkokjeeProtocol);
		String addr = ConnectAddr.getHost(this);
		// The port comes from ConnectAddr as a string and must parse as an int.
		int port = Integer.parseInt(ConnectAddr.getkkokjeePort(this));

		AsyncHttpConnecter.ConnectorObsever listener = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> list) {
				// Each object in the reply overwrites the same fields, so the last one decides
				// accountCode; a missing key raises the network-error dialog instead.
				for (JSONObject json : list) {
					try {
						LoadingDialog.modalOffLoading();
						accountData = json.getString("data");
						accountCode = json.getString("code");
						message = json.getString("message");
						// The whole reply replaces partnerData, which the OK button later forwards
						// to ReceiptPrint.
						partnerData = json;
					} catch (JSONException e) {
						LoadingDialog.modalOffLoading();
						showDialog(9002);
					}
				}
				// Posted even when a key was missing, so run() then sees whatever accountCode held
				// before.
				handler.post(r);

			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				showDialog(9002);
			}
		};

		// Partner requests use the partner receipt address, the card order number and the partner
		// access token; other requests use the plain receipt address, the order number and the
		// session token.
		if ( isPartner ) {
			PayAtSingleton singletone = PayAtSingleton.getInstance();

			AsyncHttpConnecter connector = new AsyncHttpConnecter(httpprotol,
					addr, port, ConnectAddr.getPartnerReceipt(this), listener,
					getApplicationContext());
			// With a partner store id, store and employee screen names identify the sender;
			// without one, the partner user's screen name and password are sent.
			if (singletone.getPartner_id() != null) {
				connector.startConnectExecute("access_token",
						singletone.getPartner_token(), "store_screen_name",
						singletone.getPartner_id(), "employee_screen_name",
						singletone.getPartner_employee_id(), "order_no",
						cardorderNo, "recipient", input_edit.getText()
								.toString(), "additional_data",
						additional_data);
			} else {
				connector.startConnectExecute("access_token",
						singletone.getPartner_token(), "user_screen_name",
						singletone.getPartnerUserScreenName(),
						"user_password",
						singletone.getPartnerUserPassword(), "order_no",
						cardorderNo, "recipient", input_edit.getText()
								.toString(), "additional_data",
						additional_data);
			}
		} else {
			AsyncHttpConnecter connector = new AsyncHttpConnecter(httpprotol,
					addr, port, ConnectAddr.getReceipt(this), listener,
					getApplicationContext());
			connector.startConnectExecute("order_no", no, "recipient",
					input_edit.getText().toString(), "token", token);
		}

	}
	
	
	/**
	 * Runs on the main thread after a receipt request. Code "200" counts as sent; any other code
	 * shows 9004 with the server message.
	 */
	@Override
	public void run() {
		
		if ( accountCode.equals("200")) {
			btn_card_receipt
					.setBackgroundResource(R.drawable.btn_issue_card_receipt_complete_266x238);
			// Removing the listener makes the completed button inert, so the same receipt cannot
			// be requested again from this screen.
			btn_card_receipt.setOnClickListener(null);
			showDialog(9003);
			btn_ok.setVisibility(View.VISIBLE);
			untrusted_custom_txt.setVisibility(View.GONE);
			KkokjeeUtil.inputKeyHide(CardCancelReceipt.this, input_edit);
			input_layout.removeAllViews();
			input_layout.setVisibility(View.GONE);
		} else {
			showDialog(9004);
		}
	}

}
