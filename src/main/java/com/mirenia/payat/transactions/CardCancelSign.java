/*
 * Shows the screen where a customer signs to confirm a card payment cancellation, sends the cancel
 * request to the server with the signature image, and on success opens the cancel receipt screen.
 * onCreate reads the intent extras through init, puts a SignatureView into the signing area and
 * sets a 10-second timer that presses the confirm button by itself. On confirm, the signature is
 * saved as a small JPEG and httpConnect posts it. httpConnect's observer stores the response in
 * shared fields (accountCode, net_cancel, orderNo, approval_no, agent_no, remainPoint,
 * connectData), and the Runnable passed in reads those fields afterwards. Partner cancels use
 * another endpoint and other credentials, and onDestroy reports a result to the partner unless a
 * path that already handled it set ignorePartnerResponse.
 */
package com.mirenia.payat.transactions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.animation.FrameByFrameAnimation;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.payment.PartnerUtil;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.JsonHelper;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;
import com.mirenia.view.SignatureView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the cancel-signature step; it handles clicks for both the confirm button and the
 * clear button.
 */
public class CardCancelSign extends FragmentNaviActivity implements View.OnClickListener {
	private Button btn_Next;
	FrameByFrameAnimation mar;
	private ImageButton btn_allClear;
	private TextView txt_pay, lbl_total, lbl_title;
	private TextView txt_retailname;
	private String cardName;
	private String net_cancel;
	private String orderNo;
	private String buyInstalment;
	private String lbl_card_data;
	private String customer_email,customer_mobile;
	private PayAtSingleton singleton;
	private String accountToken;
	private String accountBusinessName;
	private ImageView img_sign_arrow;
	/**
	 * Replaced in init by the "amount" extra and parsed with Long.parseLong in onCreate, so it
	 * must hold a plain integer string.
	 */
	private String totalPay="0";
	/**
	 * Static, so the last result of signView.getSign is visible outside this instance; it is reset
	 * to false by the clear button.
	 */
	public static boolean isSign;
	private SignatureView signView;
	private String message="";
	private LinearLayout layout_sing;
	String agent_no=null;
	private String accountCode, accountMsg;
	/**
	 * Gate for submission: the confirm path and the timer act only while it is true. It goes false
	 * once a signed request is sent or back is pressed, and true again on connection failure or
	 * when no signature was drawn.
	 */
	private boolean signcheck = true;
	private String tax="0";
	private String dateToString="";
	private String type="";
	private ArrayList<ProductData> orderList = new ArrayList<ProductData>();
	private Handler mHandler = new Handler();
	private ArrayList<String> mProductList = new ArrayList<String>();
	private String userLat;
	private String userLng;
	/**
	 * Filled from the "track2" extra; init overwrites it with the decrypted card data only when
	 * the card is not a safecard and no track2 was passed.
	 */
	private String track2 = "";
	private String remainPoint = "";
	private String additional_data = "";
	private PrefUtil prefUtil;
	private boolean receipt_unissued = false;
	private Boolean isPartner = false;
	/**
	 * Set true by every path that has already finished the partner flow, so onDestroy does not
	 * send a second result to the partner.
	 */
	public boolean ignorePartnerResponse = false;
	private String packet = "";
	/**
	 * Defaults to "none" when the intent has no "ic_type"; the value "safecard" routes decrypted
	 * card data into packet instead of track2.
	 */
	private String ic_type = "none";
	private String userName;
	private String bin = "";
	/**
	 * Fires 10 seconds after onCreate, or after a failed unsigned confirm, and clicks confirm
	 * while signcheck still allows it, so an idle screen submits on its own.
	 */
	private Handler sign_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if(signcheck)
					btn_Next.performClick();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation.
		VaccineUtil.rootingCheck(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.cardsign);
		prefUtil = new PrefUtil(this);
		// If the network provider has no last-known fix, the null location throws inside the try
		// and is swallowed; the same happens when permission is denied. Both coordinates then stay
		// 0 and are sent as "0.0".
		double latitude = 0;
		double longitude = 0;
		try {
			LocationManager myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = myManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			latitude = KkokjeeUtil.decimalScale(location.getLatitude(),6);
			longitude = KkokjeeUtil.decimalScale(location.getLongitude(),6);
		} catch (Exception e) {
		}
		userLat = Double.toString(latitude);
		userLng = Double.toString(longitude);
		// Must run before the code below: it binds txt_retailname, layout_sing and txt_pay and
		// sets totalPay.
		init();
		singleton = PayAtSingleton.getInstance();
		accountToken = singleton.getToken();
		accountBusinessName = singleton.getBusinessName();
		txt_retailname.setText(accountBusinessName);
		String name = singleton.getBusinessName();
		String number = singleton.getGroupNo();
		// Replaces the SignatureView that init created with the shared instance, which is the one
		// placed in the layout.
		signView = SignatureView.getInstance();
		signView.setBackgroundColor(8);
		layout_sing.removeAllViews();
		layout_sing.addView(signView);
		DecimalFormat fmt = new DecimalFormat("#,###");
		// For example, an amount of "15000" is shown as ￦15,000.
		txt_pay.setText("￦" + fmt.format(Long.parseLong(totalPay)));
		sign_handler.sendEmptyMessageDelayed(0, 10000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reports to the partner on any exit that did not set ignorePartnerResponse, such as back
		// press or a failed cancel, with null as the result data.
		KkokjeeUtil.clearApplicationCache(this, null);
		if(!ignorePartnerResponse) {
			if (PartnerUtil.isPartner()) {
				CustomLog.d("onDESTROY!!!!!!!");
				PartnerUtil.returnPaymentResult(this, null);
			}
		}
	}

	/**
	 * Runs on every focus change, whether gained or lost, and each time starts a new arrow
	 * animation on the same image view.
	 */
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		mar = new FrameByFrameAnimation(img_sign_arrow);
		mar.start();
	}
	/**
	 * Reads every extra from the launching intent and binds the views. Optional keys are read only
	 * when present, so their field defaults stay otherwise; the plain getString reads below yield
	 * null when a key is missing.
	 */
	public void init() {
		Intent sing = getIntent();
		Bundle bn = sing.getExtras();
		// 파트너 연동
		if(bn.containsKey("additional_data")) {
			additional_data = bn.getString("additional_data");
		}
		String customer_name, customer_phone;
		if(bn.containsKey("customer_name")) {
			customer_name = bn.getString("customer_name");
		}
		if(bn.containsKey("customer_email")) {
			customer_email = bn.getString("customer_email");
		}
		if(bn.containsKey("customer_phone")) {
			customer_phone = bn.getString("customer_phone");
		}
		if(bn.containsKey("customer_mobile")) {
			customer_mobile = bn.getString("customer_mobile");
		}
		if(bn.containsKey("ic_type")) {
			ic_type = bn.getString("ic_type");
		}
		if(bn.containsKey("bin")) {
			bin = bn.getString("bin");
		}
		orderNo = sing.getExtras().getString("order_no");
		net_cancel = sing.getExtras().getString("net_cancel");
		totalPay = sing.getExtras().getString("amount");
		tax = sing.getExtras().getString("tax");
		buyInstalment = sing.getExtras().getString("buyInstalment");
		lbl_card_data = sing.getExtras().getString("lbl_card_data");
		remainPoint = sing.getExtras().getString("remain_point");				
		String lbl_data = sing.getExtras().getString("lbl_data");
		cardName = sing.getExtras().getString("cardName");
		String receipt_amount = sing.getExtras().getString("receipt_amount");
		String receipt_tax = sing.getExtras().getString("receipt_tax");
		String receipt_total = sing.getExtras().getString("receipt_total");
		String receipt_service = sing.getExtras().getString("receipt_service");
		String lbl_no = sing.getExtras().getString("lbl_no");
		track2 = sing.getExtras().getString("track2");
		// The product list is passed through unchanged to the receipt screen under the same key.
		orderList = (ArrayList<ProductData>) sing.getExtras().getSerializable("Product_Date");
		type = "cancel";
		dateToString = sing.getExtras().getString("get_date");
		isPartner = sing.getExtras().getBoolean("isPartner");
		CustomLog.d("IS PARTNER : " + isPartner);
		CustomLog.d("IS PARTNER : " + isPartner);
		CustomLog.d("IS PARTNER : " + isPartner);
		CustomLog.d("IS track2 : " + (track2 != null && track2.length() > 0));
		CustomLog.d("IS track2 : " + (track2 != null && track2.length() > 0));
		CustomLog.d("IS track2 : " + (track2 != null && track2.length() > 0));
		// receipt_unissued is only read for partner cancels and falls back to false if reading it
		// fails.
		if (isPartner) {
			try {
				receipt_unissued = sing.getExtras().getBoolean("receipt_unissued");
			} catch (Exception e) {
				receipt_unissued = false;
			}
		}
		userName = getIntent().getExtras().getString("user_name");
		img_sign_arrow = (ImageView) findViewById(R.id.img_sign_arrow);
		img_sign_arrow.setBackgroundResource(R.anim.movearrow);
		btn_Next = (Button) findViewById(R.id.btn_sign_ok);
		btn_Next.setBackgroundResource(R.drawable.btn_sign_cancel);
		txt_retailname = (TextView) this.findViewById(R.id.cardmartname);
		btn_allClear = (ImageButton) findViewById(R.id.card_backbtn);
		lbl_total = (TextView) findViewById(R.id.lbl_total_text);
		lbl_total.setText("취소금액");
		lbl_title = (TextView) findViewById(R.id.lbl_card_sign);
		lbl_title.setText("결제취소");
		txt_pay = (TextView) findViewById(R.id.card_pay);
		btn_allClear.setOnClickListener(this);
		layout_sing = (LinearLayout) findViewById(R.id.sign_layout);
		btn_Next.setOnClickListener(this);
		signView = new SignatureView(this);
		// The card data arrives encrypted and is decrypted with the login-time key. Any failure,
		// including a missing extra, is only printed, which leaves packet and track2 as they were.
		try {
			String enc = getIntent().getExtras().getString("cardData");
			String dec = SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), enc);
			// Safecard data goes to packet. An existing track2 is kept. Otherwise the decrypted
			// value becomes track2.
			if (ic_type != null && ic_type.equals("safecard")) {
				packet = dec;
			} else if (track2 != null && track2.length() >= 1) {

			} else {
				track2 = dec;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		if (btn_Next == arg0) {
			if(signcheck) {						
				// getSign(true) tells whether anything has been drawn; the capture below happens
				// even when nothing was.
				isSign = signView.getSign(true);					
				layout_sing.buildDrawingCache();
				Bitmap captureView = layout_sing.getDrawingCache();
				try{
					// The capture is scaled to 128x64 and written as a JPEG at quality 100,
					// overwriting the file from any earlier press. httpConnect uploads this same
					// path, so the file must be written before the request starts.
					Bitmap bSign = Bitmap.createScaledBitmap(captureView, 128, 64, true);
					FileOutputStream fos = new FileOutputStream("/data/data/" + getPackageName() + "/productimg/cancelsingdata.jpeg");
					bSign.compress(Bitmap.CompressFormat.JPEG, 100, fos);	
					fos.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
				if (isSign) {
					// Cleared before sending so that the pending timer or a second tap cannot send
					// a duplicate cancel.
					signcheck = false;
					CustomLog.i("CardCancelSign", "captureView: " + captureView);
					singleton.setSignData(captureView);
					LoadingDialog.modalOnLoading(this, "취소 처리중입니다.");
					// The handler posts this Runnable on the main thread after the response has
					// been parsed into fields. A null accountCode means no response object was
					// read. A non-200 code does nothing here, because the observer has already
					// shown its own error dialog.
					httpConnect(new Runnable() {
						@Override
						public void run() {
							if (accountCode != null) {
								if (accountCode.equals("200")) {
									if(isPartner) {
										// When the partner wants no receipt, the result goes
										// straight back to the partner and no receipt screen
										// opens.
										if(receipt_unissued) {
											PartnerUtil.returnPaymentResult(CardCancelSign.this, null);
										} else {
											if(isPartner) {
												try {
													// With the "broadcast_asap" preference set to "yes",
													// the partner gets the result before the receipt
													// opens; the extra false argument is passed through
													// to PartnerUtil. Preference errors are ignored.
													String broadcast_in_advance = prefUtil.getPrefData("broadcast_asap", "no");
													if (broadcast_in_advance != null && broadcast_in_advance.equalsIgnoreCase("yes")) {
														PartnerUtil.returnPaymentResult(CardCancelSign.this, null, false);
													}
												} catch(Exception e) {
												}
											}
											Intent receipt = new Intent(CardCancelSign.this,
													CardCancelReceipt.class);
											Bundle bn = new Bundle();
											bn.putString("type", type);
											bn.putString("buyInstalment",
													buyInstalment);
											bn.putString("cardname", cardName);
											bn.putString("order_no", orderNo);
											bn.putString("cardorderNo",
													orderNo);
											bn.putString("approval_no", approval_no);
											bn.putSerializable(
													"Product_Date",
													orderList);
											bn.putString("result",
													totalPay + "");
											bn.putString("net_id", net_cancel);
											bn.putString("card_number",
													lbl_card_data);
											bn.putString("remain_point", remainPoint);
											bn.putString("get_date",
													dateToString);
											bn.putString("tax", tax);
											if (agent_no != null) {
												bn.putString("agent_no",
														agent_no);
											}
											if (additional_data != null) {
												bn.putString("additional_data", additional_data);
											}
											if (customer_email != null) {
												bn.putString("customer_email", customer_email);
											}
											if (customer_mobile != null) {
												bn.putString("customer_mobile", customer_mobile);
											}
											try {
												bn.putBoolean("isPartner",isPartner);
												if (isPartner) {
													// The raw server response is forwarded so the
													// receipt screen can hand it to the partner.
													bn.putString("partnerData", connectData.toString());
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											bn.putString("cancel_checked",
													"cancel_complete");
											CustomLog.i("CardCancelSign",
													"buyInstalment: "
															+ buyInstalment);
											receipt.putExtras(bn);
											receipt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(receipt);
											// Set before finish so that onDestroy skips its
											// partner report.
											ignorePartnerResponse =true;
											finish();
										}
									} else {
										// Non-partner path: the same receipt extras as above
										// without partnerData, and isPartner is written as false.
										Intent receipt = new Intent(CardCancelSign.this,
												CardCancelReceipt.class);
										Bundle bn = new Bundle();
										bn.putString("type", type);
										bn.putString("buyInstalment",
												buyInstalment);
										bn.putString("cardname", cardName);
										bn.putString("order_no", orderNo);
										bn.putString("approval_no", approval_no);
										bn.putSerializable(
												"Product_Date",
												orderList);
										bn.putString("result",
												totalPay + "");
										bn.putString("net_id", net_cancel);
										bn.putString("card_number",
												lbl_card_data);
										bn.putString("get_date",
												dateToString);
										bn.putString("tax", tax);
										bn.putString("remain_point", remainPoint);
										if (agent_no != null) {
											bn.putString("agent_no",
													agent_no);
										}
										if (additional_data != null) {
											bn.putString("additional_data", additional_data);
										}
										if (customer_email != null) {
											bn.putString("customer_email", customer_email);
										}
										if (customer_mobile != null) {
											bn.putString("customer_mobile", customer_mobile);
										}
										bn.putBoolean("isPartner", isPartner);
										bn.putString("cancel_checked",
												"cancel_complete");
										CustomLog.i("CardCancelSign",
												"buyInstalment: "
														+ buyInstalment);
										receipt.putExtras(bn);
										receipt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(receipt);
										ignorePartnerResponse =true;
										finish();
									}
								}
							} else {
								// Shown when the callback ran without any response object;
								// confirming it closes the screen without a receipt.
								CustomDialogTypeShortButton.Builder dialog = new CustomDialogTypeShortButton.Builder(CardCancelSign.this);
								dialog.setMessage("카드 결제취소 실패 \n 서버 응답이 없습니다.")
								.setNegativeButton("확인",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									});
								dialog.create().show();
							}
						}
					}, 11);
				}else if(!isSign) {
					// No signature: the 10-second timer restarts from now and the "please sign"
					// dialog (id 4001) is shown.
					signcheck = true;
					sign_handler.removeMessages(0);
					sign_handler.sendEmptyMessageDelayed(0, 10000);
					showDialog(4001);
				}				
			}
		} else if (btn_allClear == arg0) {
			// Clearing swaps in a fresh SignatureView instead of wiping the old one, then marks it
			// unsigned.
			layout_sing.removeAllViews();
			signView = null;
			signView = new SignatureView(this);
			CustomLog.d("로그다", "눌림판단");
			signView.setBackgroundColor(8);
			layout_sing.addView(signView);	
			signView.getSign(false);
			isSign = false;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Blocks the pending auto-submit so the timer cannot click confirm while the
				// activity is closing.
				signcheck = false;
				finish();
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Dialog ids used with showDialog; any other id gives null.
	 */
	public Dialog onCreateDialog(int id) {
		switch (id) {
			case 4001:
				return makeDialog("서명을 해주시기 바랍니다.", 5);
			case 4002:
				return makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.", 112);
			default:
				return null;
		}
	}

	private Dialog makeDialog(String msg, int digNum) {
		CustomDialogTypeShortButton.Builder dialog = new CustomDialogTypeShortButton.Builder(this);
		// The OK button always dismisses; only a digNum of 111 also finishes the activity.
		final int digN = digNum;
		dialog.setMessage(msg).setNegativeButton("확인",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (digN == 111) {
						finish();
					}
					dialog.dismiss();
				}
			});
		CustomLog.d("decoder", "N");
		return dialog.create();
	}
	/**
	 * Starts the cancel request. The observer's callbacks write the shared fields, and the
	 * Runnable runs only after a successful connection. digNum 11 marks the signed cancel from
	 * onClick.
	 */
	protected void httpConnect(final Runnable runnable, int digNum) {
		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> jsonlist) {
				for (JSONObject obj : jsonlist) {
					try {
						// When several objects arrive, each one overwrites the fields, so the last
						// one wins.
						connectData = obj;
						accountCode = obj.getString("code");
						accountMsg = obj.getString("message");
						if (accountCode.equals("200")) {
							JSONObject data = new JSONObject(
									obj.getString("data"));
							net_cancel = data.getString("net_id");
							orderNo = data.getString("order_no");	
							approval_no = data.getString("approval_no");
							if(data.has("agent_no")) {
								agent_no = data.getString("agent_no");
							}
							// remainPoint is replaced only when at least one point value is
							// nonzero. If avail, acc and used are all "0", the value from the
							// intent is kept.
							if(data.getString("avail_point").equals("0") && data.getString("acc_point").equals("0") && data.getString("used_point").equals("0")) {

							} else {
								remainPoint = data.getString("avail_point");
							}
							try {
								// The response is stored as a map with "data" nested as a map for
								// PartnerUtil; failures here do not affect the cancel.
								HashMap<String, Object> map = (HashMap<String, Object>) JsonHelper.toMap(obj);
								map.put("data",(HashMap<String, Object>)JsonHelper.toMap(data));
								PartnerUtil.setLastSuccess(map);
							} catch(Exception e){}
						} else {
							// Error code: the message falls back to a fixed text, and confirming
							// the dialog returns result 400 and skips the partner report in
							// onDestroy.
							CustomLog.d("mRetrun", "400");
							try {
								message = obj.getString("message");
							} catch(Exception e) {
								message="결제 오류입니다";
							}
							CustomLog.d("message", message);
							CustomDialogTypeShortButton.Builder dialog = new CustomDialogTypeShortButton.Builder(CardCancelSign.this);
							dialog.setData("data").setMessage(message)
									.setNegativeButton("확인", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											ignorePartnerResponse = true;
											setResult(400);
											finish();
										}
									});
							dialog.create().show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted whatever the code was, so the Runnable decides what to do from
				// accountCode.
				handler.post(runnable);
				LoadingDialog.modalOffLoading();
			}
			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				signcheck = true;
				CustomDialogTypeShortButton.Builder dialog = new CustomDialogTypeShortButton.Builder(CardCancelSign.this);
				dialog.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
						.setNegativeButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		};
		// Partner requests are sent for any digNum; the loading dialog is shown only for 11.
		if(isPartner) {
			if (digNum == 11) {
				LoadingDialog.modalOnLoading(this, "결제를 취소중입니다.");
			}
			AsyncHttpConnecter connector = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getPartner_CardCancel(this), "/data/data/" + getPackageName() + "/productimg/cancelsingdata.jpeg", observer, this, false);
			PayAtSingleton sing = PayAtSingleton.getInstance();
			// With a partner store id, the employee and store names authenticate the request;
			// otherwise the partner user's screen name and password do.
			if (sing.getPartner_id() != null) {
				connector.startConnectExecute("employee_screen_name", sing.getPartner_employee_id(), "store_screen_name", sing.getPartner_id(), "order_no", orderNo, "net_id", net_cancel, "access_token", sing.getPartner_token(), "lat", userLat, "lng", userLng, "track2", track2, "additional_data", additional_data, "ic_type", ic_type, "packet", packet, "bin", bin);
			} else {
				connector.startConnectExecute("user_password", sing.getPartnerUserPassword(), "user_screen_name", sing.getPartnerUserScreenName(), "order_no", orderNo, "net_id", net_cancel, "access_token", sing.getPartner_token(), "lat", userLat, "lng", userLng, "track2", track2, "additional_data", additional_data, "ic_type", ic_type, "packet", packet, "bin", bin);
			}
		} else {
			// For non-partner cancels, nothing is sent unless digNum is 11.
			if (digNum == 11) {
				LoadingDialog.modalOnLoading(this, "결제를 취소중입니다.");
				AsyncHttpConnecter connector = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getKkokjeeCancel(this), "/data/data/" + getPackageName() + "/productimg/cancelsingdata.jpeg", observer, this, false);
				connector.startConnectExecute("order_no", orderNo, "net_id", net_cancel, "token", accountToken, "lat", userLat, "lng", userLng, "track2", track2, "ic_type", ic_type, "packet", packet, "bin", bin);
			}
		}
	}
	/**
	 * Empty until a 200 response fills it; it is passed on to the receipt screen.
	 */
	String approval_no = "";
	/**
	 * Starts as an empty JSON object, so toString on the partner receipt path works even before
	 * any response arrives.
	 */
	JSONObject connectData = new JSONObject();
}
