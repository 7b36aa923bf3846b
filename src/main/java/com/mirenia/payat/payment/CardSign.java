/*
 * Runs the signature step of a card payment and then starts the approval request. onCreate reads
 * the intent extras through getIntentData and decrypts the card data into either track fields or
 * an IC packet. It then builds a provisional receipt and starts a 10-second timer that presses the
 * confirm button for the user. On confirm, onClick saves the drawn signature as a 128x64 JPEG and
 * sends it with the payment fields to one of two endpoints; the endpoint is chosen by whether
 * access_token is set. The response handlers write shared fields (code, message, data and the
 * approval values), which nextAtcivity forwards to a receipt screen or back to the partner. The
 * flags signcheck and isbtnClick together stop a second submission.
 */
package com.mirenia.payat.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.animation.FrameByFrameAnimation;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.main.PayMentUtill;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.JSHReceipt;
import com.mirenia.util.JSHReceiptInfo;
import com.mirenia.util.JsonHelper;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.MSRTracker;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.WiFiSignal;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;
import com.mirenia.view.SignatureView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class CardSign extends FragmentNaviActivity implements View.OnClickListener {
	private static String TAG = "CardSign";
	/**
	 * Static, so every instance shares it; onClick sets it from the signature view on each confirm
	 * and each clear.
	 */
	public static boolean isSign;

	private XsmartUtil util;
	private PrefUtil prefUtil;
	private String accountToken;
	private String accountBusinessName;
	private Button btn_Next;
	private ImageButton btn_allClear;
	private TextView txt_retailname, txt_pay;
	private String dateToString, timeToString;
	private String userLng, cardName, cardorderNo, approval_no, uuid;
	private String isSurtax, empName, agent_no;
	private String cardNumber = "null";
	/**
	 * getIntentData overwrites these defaults with whatever the extras hold, which is null when a
	 * key is missing.
	 */
	private String totalPay = "0";
	private String buyComment = "";
	private String buyInstalment = "0";
	private String userCardData;
	private String bin = "";
	private String tax;
	private SignatureView signView;
	private LinearLayout layout_sing;
	private ImageView img_sign_arrow;
	FrameByFrameAnimation arrowAnimation;
	private String amount;
	// 네트망ID
	private String net_id = "";
	// 상품정보 문자열
	private String orderItemNos = "";
	private String orderItemCounts = "";
	private String remainPoint;
	// ProductPayCheck 액티비티를 블러오기위한 코드
	private final ProductPayCheck activityPayCheck = (ProductPayCheck) ProductPayCheck.paycheckActivity;
	private ArrayList<ProductData> orderList = new ArrayList<ProductData>();
	private String message = "";
	/**
	 * True while a confirm may still start a payment. It is cleared once a signed request starts,
	 * and on back, destroy, failure-dialog close and completion, so a pending auto-confirm message
	 * then does nothing.
	 */
	private boolean signcheck = true;
	private MSRTracker tracker = null;
	private String packet = "";
	/**
	 * Sent as the keyin parameter unless the intent carries a keyin extra.
	 */
	private String keyin = "no";
	private String model = "";

	private String access_token;
	private String additional_data;
	private String customer_name;
	private String customer_email;
	private String customer_phone;
	private String customer_mobile;
	
	private String partner_card_num;
	private String partner_card_date;
	private String partner_amount;
	private String partner_tax;
	/**
	 * The response handlers write code, and PartnerCardPayRunnable reads it later on the main
	 * thread. card_type and send_no come from a successful response, and track2 is filled in
	 * onCreate only for magnetic-stripe data.
	 */
	private String code = "", card_type = "",send_no = "", track2 = "";
	/**
	 * The last parsed response, with code and message added. nextAtcivity forwards it to the
	 * receipt screen as a serializable extra.
	 */
	private HashMap<String, Object> data = new HashMap<String, Object>();
	/**
	 * Posted once after a partner response has been fully processed; it decides between success
	 * and the failure dialog.
	 */
	private PartnerCardPayRunnable partnerCardPayRunnable = new PartnerCardPayRunnable();
	/**
	 * Comes from the partner extras; when true, nextAtcivity returns the result to the partner
	 * without opening a receipt screen.
	 */
	private boolean partner_receipt = false;
	/**
	 * Set on the first accepted confirm. It is reset only when no signature was drawn or when a
	 * standard payment reports a non-200 code.
	 */
	Boolean isbtnClick =false;

	/**
	 * Runs the confirm path on the user's behalf. Every message 0 is sent with a 10000 ms delay,
	 * from onCreate, from the card-number dialog or from the sign-prompt dialog.
	 */
	private Handler sign_handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// When the timer fires and signcheck is still true, the click is simulated; with
			// nothing drawn, this shows the sign-prompt dialog, which restarts the timer.
			if(msg.what==0 && signcheck){
				btn_Next.performClick();				
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Only the extras are reloaded here; the card data is decrypted in onCreate alone, and the
		// receipt is rebuilt later by nextAtcivity.
		getIntentData(intent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomLog.x("onCreate -- CardSign");
		
		// savedInstanceState is null on a fresh launch, so toString throws; the exception is only
		// logged.
		try{CustomLog.x("onCreate -- CardSign Intent : "+savedInstanceState.toString());}
		catch(Exception e)
		{CustomLog.e(e.getMessage(), e);}
		
		// 화면 흐림 해결
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must come before init, which looks up views from this layout.
		setContentView(R.layout.cardsign);

		
		util = new XsmartUtil(this);
		// Binds the views that the lines below write into (store name, amount, signature layout).
		init();
		PayAtSingleton pas = PayAtSingleton.getInstance();
		// The account token is sent as the token parameter of the standard payment request.
		this.accountToken = pas.getToken();
		this.accountBusinessName = pas.getBusinessName();

		// Intent에서 값들 받아오기
		getIntentData(getIntent());
		
		tracker = MSRTracker.getInstance(this);
		tracker.setModelPrefix(prefUtil.getPrefData("dongle", "payat"));
		tracker.incrSuccess();
		tracker.checkDevice(false);
		// Double.toString(0) gives "0.0", which is only logged.
		userLng = Double.toString(0);
		CustomLog.d("userLat", userLng);
		txt_retailname.setText(accountBusinessName);
		// Replaces the SignatureView that init created with the shared instance; the clear button
		// later installs a fresh one.
		signView = SignatureView.getInstance();
		signView.setBackgroundColor(8);
		layout_sing.removeAllViews();
		layout_sing.addView(signView);
		DecimalFormat df = new DecimalFormat("#,###");
		// totalPay is parsed as a long and grouped, so "15000" is shown as "￦15,000"; a null or
		// non-numeric total throws here.
		txt_pay.setText("￦" + df.format(Long.parseLong(totalPay)));

		try {
			// The decrypted text is split on '='. For magnetic-stripe data the first token holds a
			// leading sentinel character and then the card number, and the second token starts
			// with the four-digit expiry.
			String data = SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), userCardData);
            StringTokenizer st = new StringTokenizer(data, "=");
            
            ArrayList<String> list = new ArrayList<String>();
            while (st.hasMoreElements()) {
            	list.add(st.nextToken());
            }
            // An IC type of "none" means the track data is sent as track2. Any other IC type sends
            // the decrypted text as packet, with placeholder card number and date.
            if (PayAtSingleton.getInstance().getICType().equals("none")) {
            	track2 = data;
            	// Set CC number and validity
            	partner_card_num = list.get(0).substring(1,list.get(0).length());
				try {
	            // The first four characters of the second token get a "20" prefix, so "2512…"
	            // becomes "202512"; a missing or short token falls back to "000000".
	            partner_card_date="20"+list.get(1).subSequence(0, 4);
				} catch (Exception e){
					partner_card_date="000000";
				}
				// Keeps characters 1 to 4 and everything from index 13 on; ";1111222233334444" (17
				// chars) becomes "1111-****-****-4444".
				this.cardNumber = list.get(0).subSequence(1, 5) + "-****-****-" + list.get(0).subSequence(13, list.get(0).length());
	        } else {
	        	track2 = "";
            	// Set CC number and validity
            	partner_card_num = "";
            	partner_card_date="000000";
            	this.cardNumber = "0000-****-****-0000";
            	packet = data;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Builds a provisional receipt before approval, while approval_no, cardName and empName
		// are still unset; nextAtcivity rebuilds it after a 200 response.
		setReceiptData();
		// For these three dongle values, the masked number is shown first. OK starts the
		// auto-confirm timer and cancel closes the screen. Other dongles start the timer at once.
		if (prefUtil.getPrefData("dongle", "").equals("spp200ii") ||
				prefUtil.getPrefData("dongle", "").equals("spp200") ||
				prefUtil.getPrefData("dongle", "").equals("sh2000")) {
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("결제하시는 카드번호는 " + this.cardNumber + "입니다.")
					.setPositiveButton("확인",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									sign_handler.sendEmptyMessageDelayed(0, 10000);
								}
							}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
			builder.create().show();
			
		} else {
			sign_handler.sendEmptyMessageDelayed(0, 10000);
		}
	}

	private void xsmartBlockEncCard() {
	}

	/**
	 * Every read sits in one try block, so the first exception (for example, no extras at all)
	 * silently skips the remaining reads. Fields read before it keep their new values.
	 */
	private void getIntentData(Intent intent) {
		try {
			buyComment = intent.getExtras().getString("comment");
			// Normalised to "" because the comment is both sent to the server and put into the
			// receipt bundle.
			if (buyComment == null)
				buyComment = "";
			userCardData = intent.getExtras().getString("cardData");
			totalPay = intent.getExtras().getString("result");
			buyInstalment = intent.getExtras().getString("instalment");
			orderList = (ArrayList<ProductData>) intent.getExtras().getSerializable("Product_Date");
			
			access_token = intent.getExtras().getString("access_token");
			amount = intent.getExtras().getString("amount");
			tax = intent.getExtras().getString("tax");
			
			model = intent.getExtras().getString("model");
			
			// keyin and bin keep their defaults ("no" and "") unless the extra is present.
			if (intent.getExtras().containsKey("keyin"))
				keyin = intent.getExtras().getString("keyin");
			if (intent.getExtras().containsKey("bin"))
				bin = intent.getExtras().getString("bin");

			// A non-null access_token marks the partner flow. Only then are the customer fields
			// and partner_receipt read, and elsewhere it selects the partner endpoint and
			// partner-specific finishing.
			if(access_token!=null) 
			{	
				Bundle b = intent.getExtras();
				if (b.containsKey("additional_data")) additional_data = b.getString("additional_data");
				if (b.containsKey("customer_name")) customer_name = b.getString("customer_name");
				if (b.containsKey("customer_email")) customer_email = b.getString("customer_email");
				if (b.containsKey("customer_phone")) customer_phone = b.getString("customer_phone");
				if (b.containsKey("customer_mobile")) customer_mobile = b.getString("customer_mobile");
				if(b.containsKey("partner_receipt")) partner_receipt = (boolean) b.getBoolean("partner_receipt");
			}
			
			// PayMentUtill turns the order list into the item-number and item-count strings that
			// the standard request sends as item_nos and item_counts.
			PayMentUtill pay = new PayMentUtill();
			pay.ItemcountNo(orderList);
			orderItemCounts = pay.getItemCount();
			orderItemNos = pay.getItemNo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Clearing card data and signcheck here makes any delayed auto-confirm message a
			// no-op. An exception, such as arrowAnimation still being null, is swallowed.
			userCardData = null;
			signcheck = false;
			packet = null;
			arrowAnimation.stop();
		} catch (Exception e) {
			;
		}
		System.gc();
		KkokjeeUtil.clearApplicationCache(this, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus change, gained or lost, creates and starts a new animation and replaces the
		// reference that onDestroy and nextAtcivity stop.
		arrowAnimation = new FrameByFrameAnimation(img_sign_arrow);
		arrowAnimation.start();
	}

	/**
	 * Looks up the views and sets this activity as the click listener for both the confirm and the
	 * clear button.
	 */
	public void init() {
		prefUtil = new PrefUtil(this);
		btn_Next = (Button) findViewById(R.id.btn_sign_ok);
		txt_retailname = (TextView) findViewById(R.id.cardmartname);
		img_sign_arrow = (ImageView) findViewById(R.id.img_sign_arrow);
		img_sign_arrow.setBackgroundResource(R.anim.movearrow);
		btn_allClear = (ImageButton) findViewById(R.id.card_backbtn);
		txt_pay = (TextView) findViewById(R.id.card_pay);
		btn_allClear.setOnClickListener(this);
		layout_sing = (LinearLayout) findViewById(R.id.sign_layout);
		btn_Next.setOnClickListener(this);
		signView = new SignatureView(this);
	}

	@Override
	public void onClick(View v) {
		if (btn_Next == v) {
			CustomLog.e("btn_btnNXT CLICK ");

			// When WiFiSignal.getWiFiConnect returns false, only dialog -80 is shown, and neither
			// the signature nor a payment is processed.
			if(!WiFiSignal.getWiFiConnect(this)){
				this.onCreateDialog(-80).show();
			}else{
				// Both guards must pass. signcheck is cleared once a signed request starts, and
				// isbtnClick stays set until a no-signature or server-rejection path resets it, so
				// a double tap or the timer cannot send twice.
				if(signcheck && !isbtnClick) {
				isbtnClick = true;
				// A network cancel id is made from the retail id. httpConnectCardPay makes it
				// again and a 200 response overwrites it.
				net_id = util.MakeNetCancID(util.getRetail_ID());
				isSign = signView.getSign(true);
				// The whole signature layout is captured from its drawing cache, not from the
				// SignatureView alone.
				layout_sing.buildDrawingCache();
				Bitmap capturedImage = (Bitmap) layout_sing.getDrawingCache();
				// The drawn layout is written to signdata.jpeg, decoded again at a reduced sample
				// size and scaled to exactly 128x64. It then overwrites the same file. Both
				// request methods upload this path, so it must stay in step with them. Only
				// IOException is caught, so the productimg directory has to exist.
				try {
					FileOutputStream fos = new FileOutputStream("/data/data/" + getPackageName()
							+ "/productimg/signdata.jpeg");
					capturedImage.compress(CompressFormat.JPEG, // 비트맵을 JPEG 형태로 저장한다.
							100, // 0~100 사이의 압축 품질, 100은 가장 높은 품질을 의미한다.
							fos // 데이터를 내보낼 파일스트림(FileOutputStream) 객체
					);
					fos.close();
					Options option = new Options();
					// A sample size of 6 decodes the file at roughly a sixth of its width and
					// height, and the result is then scaled to exactly 128x64 before it overwrites
					// the file.
					option.inJustDecodeBounds = false;
					option.inDither = false; // Disable Dithering mode
					option.inSampleSize = 6; // 1/6 크기로 디코딩
					option.inScaled = false; // Disable pre-scaling
					option.inPreferredConfig = Config.ARGB_8888; // Set
																	// preferred
																	// config
																	// to
																	// ARGB_8888
					Bitmap bitmap = BitmapFactory.decodeFile("/data/data/" + getPackageName()
							+ "/productimg/signdata.jpeg", option);
					Bitmap bm = Bitmap.createScaledBitmap(bitmap, 128, 64, true);
					FileOutputStream fos1 = new FileOutputStream("/data/data/" + getPackageName()
							+ "/productimg/signdata.jpeg");
					bm.compress(CompressFormat.JPEG, // 비트맵을 JPEG 형태로 저장한다.
							100, // 0~100 사이의 압축 품질, 100은 가장 높은 품질을 의미한다.
							fos1 // 데이터를 내보낼 파일스트림(FileOutputStream) 객체
					);
					fos1.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The request is only sent when getSign(true) reported a drawn signature; the
				// loading dialog stays up until a response handler closes it.
				if (isSign) {
					signcheck = false;
					LoadingDialog.modalOnLoading(this, "결제 처리중입니다..");
					// When the network check fails, the screen closes with a toast and no request
					// is sent.
					if (!KkokjeeUtil.networkCheck(this)) {
						LoadingDialog.modalOffLoading();
						KkokjeeUtil.errToast(this, "네트워크 환경을 확인해주세요.");
						finish();
					} else {
						// 140002 is the only tag that httpConnectPartnerCardPay handles.
						if(access_token!=null) { 
							httpConnectPartnerCardPay(partnerCardPayRunnable, 140002);
						}
						else
							httpConnectCardPay();
					}
					PayAtSingleton pas = PayAtSingleton.getInstance();
					// The full-size capture is stored in the singleton; setReceiptData reads it
					// back as the receipt's sign image when nextAtcivity rebuilds the receipt.
					pas.setSignData(capturedImage);
				} else {
					try {
						if (isSign == false) {
							// With no signature, both guards are reopened and dialog 4001 asks for
							// one; its OK button restarts the 10-second timer.
							signcheck = true;
							isbtnClick = false;
							showDialog(4001);
						}
					} catch (Exception e1) {
					}
				}
			}
			}
		
		} else if (btn_allClear == v) {
			 // Clearing swaps in a new SignatureView and reads isSign from it with getSign(false),
			 // so the next confirm starts from an empty pad.
			 layout_sing.removeAllViews();
			 signView= null;
			 signView = new SignatureView(this);
			 CustomLog.d("로그다", "눌림판단");
			 signView.setBackgroundColor(8);
			 layout_sing.addView(signView);
			 isSign = false;
			 isSign = signView.getSign(false);		 
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Clearing signcheck first makes any pending auto-confirm message ignored while the
			// activity finishes.
			signcheck = false;
			finish();
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	// 결제 영수증 데이터를 만들어 싱글톤에 저장하는 함수
	private void setReceiptData() {
		JSHReceiptInfo jshr = new JSHReceiptInfo();
		JSHReceiptInfo.StoreInfo storeInfo;
		JSHReceiptInfo.PaymentInfo paymentInfo;
		// Starts from a copy of whatever jshr.products already holds; the order lines are appended
		// to this copy and it replaces jshr.products at the end.
		ArrayList<JSHReceiptInfo.ProductInfo> products = new ArrayList<JSHReceiptInfo.ProductInfo>(jshr.products);
		JSHReceiptInfo.ProductInfo productInfo;			// 상품이름 loop	
		JSHReceiptInfo.CardInfo cardInfo;

		storeInfo = jshr.storeInfo();
		paymentInfo = jshr.paymentInfo();
		cardInfo = jshr.cardInfo();

		storeInfo.name = accountBusinessName;
		storeInfo.address = prefUtil.getPrefData("addr", "없음");
		storeInfo.businessRegistrationNumber = prefUtil.getPrefData("bsn", "없음");
		storeInfo.tel = prefUtil.getPrefData("phone", "없음");
		storeInfo.personnel = prefUtil.getPrefData("ceo", "없음");
		storeInfo.agent_no = agent_no;

		Calendar cal;
		cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; the formatted date and time are also passed
		// on as get_date.
		dateToString = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
				cal.get(Calendar.DAY_OF_MONTH));
		timeToString = String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
		paymentInfo.date = dateToString + " " + timeToString;
		
		// With the surtax pref "false", the whole total is the subtotal with zero tax. With
		// "true", the amount and tax extras are used; for example, 11000 = 10000 + 1000 gives
		// "10,000", "1,000" and "11,000". Any other value leaves partner_amount and partner_tax
		// unset.
		isSurtax = prefUtil.getPrefData("key_surtax", "true");
		DecimalFormat df = new DecimalFormat("#,###");
		
		
		if (isSurtax.equals("false")) {
			paymentInfo.total = "" + df.format(Long.parseLong(totalPay));
			paymentInfo.tax = "0";
			paymentInfo.subTotal = "" + df.format(Long.parseLong(totalPay));
			partner_amount = totalPay;
			partner_tax = "0";
		}else if (isSurtax.equals("true")) {
			paymentInfo.subTotal = "" + df.format(Long.parseLong(amount));
			paymentInfo.tax = "" + df.format(Long.parseLong(tax));
			paymentInfo.total = "" + df.format(Long.parseLong(totalPay));
			// empName is only filled from an approval response, so on the provisional build from
			// onCreate it is still null.
			if (empName!=null) paymentInfo.empName = empName;
			partner_amount = amount;
			partner_tax = tax;
		}

		// 상품
		for (int i = 0; i < orderList.size(); i++) {
			productInfo = jshr.productInfo();
			if (orderList.get(i).getName() != null) {
				productInfo.name = orderList.get(i).getName();
				productInfo.combinedCount = orderList.get(i).getCount();
				productInfo.combinedPrice = "" + Integer.parseInt(orderList.get(i).getCount())
						* Integer.parseInt(orderList.get(i).getPrice());
			} else {
				productInfo.name = orderList.get(i).getComment();
				productInfo.combinedCount = "1";
				productInfo.combinedPrice = ""
						+ (Integer.parseInt(productInfo.combinedCount) * Integer.parseInt(orderList.get(i).getPrice()));
			}
			products.add(productInfo);
		}

		cardInfo.number = cardNumber;
		cardInfo.amount = totalPay;
		cardInfo.company = cardName;
		// An instalment of "0" prints as a lump-sum label; any other value n prints as "n 개월".
		if (buyInstalment.equals("0")) {
			cardInfo.installment = "(일시불)";
		} else {
			cardInfo.installment = buyInstalment + " 개월";
		}
		cardInfo.orderNumber = approval_no;

		PayAtSingleton pas = PayAtSingleton.getInstance();
		cardInfo.signImage = pas.getSignData();

		jshr.store = storeInfo;
		jshr.payment = paymentInfo;
		jshr.products = products;
		jshr.cardInfo = cardInfo;

		// 영수증을 프린트 하기위한 싱글톤객체입니다.
		pas.setJSHReceipt(new JSHReceipt(this, jshr));
	}

	// 다이얼로그 관리 핸들
	private final DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (access_token!=null) activityPayCheck.finish();
				finish();
				dialog.dismiss();
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				return false;
			}
		}
	};

	// 다이얼로그 활성화 관리 핸들
	private final DialogInterface.OnKeyListener signKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				return false;
			}
		}
	};

	/**
	 * Runs after an approval. With partner_receipt it hands the result straight back to the
	 * partner. Otherwise it opens ReceiptPrint for the k2smart dongle or CardReceipt for any
	 * other, passing the approval fields, and both paths then finish this screen.
	 */
	private void nextAtcivity() {
		if (arrowAnimation != null) arrowAnimation.stop();
		CustomLog.d("CARDNUMBER length = " + (cardNumber != null ? cardNumber.length() : 0));
		
		if (partner_receipt) {
			CustomLog.e(TAG, "Skipping Receipt Process");
			receiptUnissued();
		} else {
			Intent intent;
			if (prefUtil.getPrefData("dongle","").equals("k2smart")) {
				intent = new Intent(this, ReceiptPrint.class);
			} else {
				intent = new Intent(this, CardReceipt.class);
			}
	
			// Rebuilds the singleton receipt now that the approval number, card name, plain card
			// number and employee name are known.
			setReceiptData();
			Bundle bundle = new Bundle();
			bundle.putString("type", "2143");
			bundle.putString("instalment", buyInstalment);
			bundle.putString("cardname", cardName);
			bundle.putString("remain_point", remainPoint);
			bundle.putString("cardorderNo", cardorderNo);
			
			bundle.putString("bin", bin);
			if (empName!=null) bundle.putString("empname", empName);
			if (agent_no!=null) bundle.putString("agent_no", agent_no);
			bundle.putString("approval_no", approval_no);
			bundle.putString("uuid", uuid);
			try {
				bundle.putString("comment", buyComment);
			} catch (Exception e) {
			}
			bundle.putSerializable("Product_Date", orderList);
			bundle.putString("result", "" + totalPay);
			bundle.putString("amount", partner_amount);
			bundle.putString("tax", partner_tax);
			bundle.putString("net_id", net_id);
			bundle.putString("card_number", cardNumber);
			bundle.putString("get_date", dateToString + " " + timeToString);
			bundle.putString("card_type", card_type);
			bundle.putString("send_no", send_no);
			bundle.putString("access_token", access_token);
			// When data is null, the key still goes in as an empty string, so the receiver always
			// finds it.
			if (data!=null) bundle.putSerializable("data",data);
			else bundle.putString("data", "");
			if(access_token!=null) {
				bundle.putString("additional_data",additional_data);
				bundle.putString("customer_name", customer_name);
				bundle.putString("customer_email", customer_email);
				bundle.putString("customer_phone", customer_phone);
				bundle.putString("customer_mobile", customer_mobile);
				bundle.putBoolean("partner_receipt", partner_receipt);
			}
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			activityPayCheck.ignorePartnerResponse=true;
			activityPayCheck.finish();
		}
		// The card fields are wiped before finishing, so nothing of the card stays in this
		// instance.
		signcheck = false;
		userCardData = cardName = cardNumber = card_type = null;
		cardName = cardNumber = card_type = "";
		System.gc();
		finish();
	}

	// 카드 결제 요청
	protected void httpConnectCardPay() {

		AsyncHttpConnecter.ConnectorObsever ob = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> jsonObject) {
				for (JSONObject j : jsonObject) {
					try {
						CustomLog.e("j = > code " + j.optString("code"));
						// An object without a code is skipped entirely; code is shared with the
						// partner flow and the runnable.
						code = j.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					try {
						// If conversion fails, data keeps its previous map, and code and message
						// are still put into that map.
						data = (HashMap<String, Object>) JsonHelper.toMap(j);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						data.put("code", j.getString("code"));
						message = j.getString("message");
						data.put("message", j.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					try {
						// getString throws on a missing key, so a 200 response lacking, for
						// example, uuid ends up in the outer catch. It never reaches nextAtcivity,
						// and the loading dialog closes after the loop.
						if (code.equals("200")) {
							JSONObject jsonInner = new JSONObject(j.getString("data"));
							net_id = jsonInner.getString("net_id");
							card_type = jsonInner.getString("card_type");
							send_no = jsonInner.getString("send_no");
							approval_no = jsonInner.getString("approval_no");
							uuid = jsonInner.getString("uuid");
							cardorderNo = jsonInner.getString("order_no");
							cardName = jsonInner.getString("card_name");
							if (jsonInner.has("agent_no")) 
								agent_no = jsonInner.getString("agent_no");
							if (jsonInner.has("agent_no")) 
								agent_no = jsonInner.getString("agent_no");
						
							cardName = jsonInner.getString("card_name");
							CustomLog.d("message", cardName);
							cardorderNo = jsonInner.getString("order_no");
							approval_no = jsonInner.getString("approval_no");
							uuid = jsonInner.getString("uuid");
							cardNumber = jsonInner.getString("plain_card_no");
							// remainPoint takes avail_point when any of the three point values is
							// not "0". With avail "0", acc "100" and used "0", it becomes "0";
							// when all three are "0", it stays null.
							if (!jsonInner.getString("avail_point").equals("0")
									|| !jsonInner.getString("acc_point").equals("0")
									|| !jsonInner.getString("used_point").equals("0")) {
								remainPoint = jsonInner.getString("avail_point");
							}
							CustomLog.d("message", cardorderNo);
							LoadingDialog.modalOffLoading();
							try {
								// The employee object is optional; when it is missing, empName
								// keeps its earlier value.
								empName = jsonInner.getJSONObject("employee").getString("name");
								CustomLog.e("", empName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							//-----------------------------------------------------------------------------------------
							String force_sms_to_seller = prefUtil.getPrefData("force_sms_to_seller","no");
							CustomLog.d(TAG, "--------- CALL SMS : "+force_sms_to_seller+" / "+prefUtil.getPrefData("mobile",""));
							// "yes" or "true" in any case reserves an SMS in the singleton,
							// carrying the total and uuid and addressed to the seller's mobile
							// preference.
							if (force_sms_to_seller.equalsIgnoreCase("yes") || force_sms_to_seller.equalsIgnoreCase("true")) {
								PayAtSingleton.getInstance().setReserveToSMS(true);
								String sms = "결제완료 ["+totalPay+"원] https://www.receipt-service.example/"+uuid;
								PayAtSingleton.getInstance().setSmsBody(sms);
								PayAtSingleton.getInstance().setSmsTo(prefUtil.getPrefData("mobile",""));								
							}
							//-----------------------------------------------------------------------------------------
							nextAtcivity();
						} else {
							// Only isbtnClick is reset; signcheck stays false, so no resend is
							// possible, and the failure dialog's OK closes the screen.
							isbtnClick=false;
							CustomLog.d("mRetrun", "400");
							try {
								message = j.getString("message");
							} catch (Exception e1) {
								message = "결제 오류입니다";
							}
							CustomLog.d("message", message);
							DialogHandle.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CustomLog.e(e.getMessage(), e);
					}
				}
				// Runs after every object has been handled, whatever the outcome, so the loading
				// dialog never stays up after a response.
				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				DialogHandle.sendEmptyMessage(3);

			}
		};
		net_id = util.MakeNetCancID(util.getRetail_ID());
		AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol),
				ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
				ConnectAddr.getCardPay(this), "/data/data/" + getPackageName() + "/productimg/signdata.jpeg", ob, this, false);
		// Arguments alternate key and value. For IC cards, card_no and track2 are empty and the
		// card data travels in packet.
		connecter.startConnectExecute("token", accountToken, "net_id", net_id, "card_no", partner_card_num, "track2", track2, "card_date", partner_card_date, "amount",
				partner_amount, "tax", partner_tax, "fee", "0", "model", model, "item_nos",
				orderItemNos, "item_counts", orderItemCounts, "installment", buyInstalment, "comment", buyComment, "additional_data", additional_data, "customer_name", customer_name, "customer_email", customer_email, "customer_phone", customer_phone, "customer_mobile", customer_mobile, "keyin", keyin,
				"ic_type", PayAtSingleton.getInstance().getICType(), "bin", bin, "packet",packet);
		if (track2!=null) CustomLog.d(" track2","track2 length "+track2.length());
	}

	// 파트너 카드 결제 요청
	protected void httpConnectPartnerCardPay(Runnable runnable, int TAG) {
		final Runnable mrunnable = runnable;
		// A plain Handler() binds to the calling thread's looper; since this is called from
		// onClick, the runnable runs on the main thread.
		final Handler mHanler = new Handler();
		AsyncHttpConnecter.ConnectorObsever ob = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> jsonObject) {
				for (JSONObject j : jsonObject) {
					try {
						CustomLog.e("j = > code " + j.optString("code"));
						code = j.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					try {
						data = (HashMap<String, Object>) JsonHelper.toMap(j);
						// Each response map, whatever its code, is handed to
						// PartnerUtil.setLastSuccess.
						PartnerUtil.setLastSuccess(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						data.put("code", j.getString("code"));
						message = j.getString("message");
						
						data.put("message", j.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					try {
						// The inner data is parsed for every code and nested under "data". If
						// parsing fails, the whole step is skipped without a trace.
						JSONObject jsonInner = new JSONObject(j.getString("data"));
						
						try {
							HashMap<String, Object> m1 = (HashMap<String, Object>) JsonHelper.toMap(jsonInner);
							data.put("data",m1);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						if (code.equals("200")) {
							net_id = jsonInner.getString("net_id");
							card_type = jsonInner.getString("card_type");
							send_no = jsonInner.getString("send_no");
							approval_no = jsonInner.getString("approval_no");
							uuid = jsonInner.getString("uuid");
							cardorderNo = jsonInner.getString("order_no");
							cardName = jsonInner.getString("card_name");
						
							// Here remainPoint is set only when all three point values are
							// non-zero: avail 500, acc 100 and used 0 leave it unset.
							if (!jsonInner.getString("avail_point").equals("0")) {
								if (!jsonInner.getString("acc_point").equals("0")) {
									if (!jsonInner.getString("used_point").equals("0")) {
										remainPoint = jsonInner.getString("avail_point");
									}
								}
							}
							if (jsonInner.has("agent_no")) 
								agent_no = jsonInner.getString("agent_no");

						}
					} catch (Exception e) {
						// 응답 데이터 오류는 무시한다
					}
				}

				// Posted once, after the loop, so the code from the last object that carried one
				// decides success or failure.
				mHanler.post(mrunnable);
				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				DialogHandle.sendEmptyMessage(3);
			}
		};
		switch (TAG) {
		case 140002:
			PayAtSingleton pas = PayAtSingleton.getInstance();
			AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getPartnerCardPay(this), "/data/data/" + getPackageName() + "/productimg/signdata.jpeg", ob, this,
					false);
			
			// A stored partner user screen name selects a login with user name and password;
			// otherwise the store and employee screen names are sent.
			if (pas.getPartnerUserScreenName()!= null && pas.getPartnerUserScreenName().length() > 0){
				
				connecter.startConnectExecute("access_token", access_token, "user_screen_name", pas.getPartnerUserScreenName(), "user_password", pas.getPartnerUserPassword(),
						"card_no", partner_card_num, "track2", track2, "card_date", partner_card_date, "amount", partner_amount, "tax", partner_tax, "fee", "0",
						"model", model,	"installment", buyInstalment, "comment", buyComment, "additional_data", additional_data, 
						"customer_name", customer_name, "customer_email", customer_email, "customer_phone", customer_phone, "customer_mobile", customer_mobile, "keyin", keyin,
						"ic_type", PayAtSingleton.getInstance().getICType(), "bin", bin, "packet",packet);
			} else {
				connecter.startConnectExecute(
						"access_token", access_token, 
						"store_screen_name", pas.getPartner_id(), 
						"employee_screen_name", pas.getPartner_employee_id(), 
						"card_no", partner_card_num, 
						"track2", track2, 
						"card_date", partner_card_date, 
						"amount", partner_amount, 
						"tax", partner_tax, 
						"fee", "0",
						"model", model,	
						"installment", buyInstalment, 
						"comment", buyComment, 
						"additional_data", additional_data, 
						"customer_name", customer_name, 
						"customer_email", customer_email, 
						"customer_phone", customer_phone, 
						"customer_mobile", customer_mobile, 
						"keyin", keyin,
						"ic_type", PayAtSingleton.getInstance().getICType(), 
						"bin", bin, "packet",packet);
			}
			
			break;
		}
		if (track2!=null) CustomLog.d(" track2","track2 length "+track2.length());
	}

	/**
	 * Finishes the partner flow on the main thread. Code "200" goes on to nextAtcivity, optionally
	 * after an early result broadcast; any other code shows the failure dialog with the server
	 * message.
	 */
	private class PartnerCardPayRunnable implements Runnable {
		@Override
		public void run() {
			if (code.equals("200")) {
				if (access_token!=null) {
					try {
						String broadcastAsSoonAsPossible = prefUtil.getPrefData("broadcast_asap","no"); 
						// With broadcast_asap set to "yes", the result is returned to the partner
						// before the receipt step. Any exception is swallowed, so the receipt flow
						// still continues.
						if (broadcastAsSoonAsPossible!=null && broadcastAsSoonAsPossible.equalsIgnoreCase("yes")) {
							PartnerUtil.returnPaymentResult(CardSign.this, null, false);
						}
					}catch(Exception e) {};
				} 
				nextAtcivity();
			} else {
				DialogHandle.sendEmptyMessage(0);
			}
		}
	}
	
	// 다이얼로그 창
	public Handler DialogHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomLog.d("decoder", "N");
			switch (msg.what) {
			case 0:
				Dialog dialog = makeDialog("결제에 실패하였습니다.\n" + message, 111);

				CustomLog.e("message = > " + message);
				
				// Lets back on this dialog close the screen just as its OK button does.
				dialog.setOnKeyListener(backKeyListener);
				dialog.show();
				break;
			case 2:
				makeDialog("서버접속 에러! 다시 시도해주세요.", 112).show();
				break;
			case 3:
				makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.", 112).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used when the partner takes the result without a receipt screen. It clears the card data,
	 * finishes the pay-check screen and returns the payment result; failures are only printed, and
	 * nextAtcivity finishes this screen afterwards.
	 */
	private void receiptUnissued() {
		userCardData = null;
		try {			
			activityPayCheck.finish();
			PartnerUtil.returnPaymentResult(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case -80:{
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("통신 상태가 원활하지 않습니다. WIFI를 끄고 결제를 진행해 주세요.")
					.setPositiveButton("예",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			return dialog;
		}
		case 4001:
			dialog = makeDialog("서명을 해주시기 바랍니다.", 5);
			dialog.setOnKeyListener(signKeyListener);
			
			break;
		case 4002:
			dialog = makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.", 112);
			break;
		}
		return dialog;
	}
	
	/**
	 * Builds a one-button dialog whose OK action depends on digNum: 111 ends the screen, 5
	 * restarts the auto-confirm timer, and any other value only dismisses.
	 */
	private Dialog makeDialog(String str, final int digNum) {
		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
		builder.setData("data");
		builder.setMessage(str).setNegativeButton("확인",

				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (digNum == 111) {
							// signcheck is cleared before finishing, so a pending auto-confirm
							// message cannot fire on the closing screen.
							signcheck = false;
							if (access_token!=null) {
								activityPayCheck.finish();
							}
							finish();
						}else if (digNum == 5){
							// Any pending timer message is removed first, so only one 10-second
							// countdown is ever queued after the prompt.
							sign_handler.removeMessages(0);
							sign_handler.sendEmptyMessageDelayed(0, 10000);							
						}
						dialog.dismiss();
					}
				});
		CustomLog.d("decoder", "N");
		return builder.create();
	}
}
