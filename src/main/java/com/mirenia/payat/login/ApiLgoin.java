/*
 * Runs a partner sign-in flow from a loading screen: it reads client credentials and screen names
 * from the launching intent's URI or extras, requests an access token, then fetches the store's
 * account data. On success that data is parsed into this activity's fields, pushed into the shared
 * PayAtSingleton and PrefUtil preferences, and control passes to Login. Calls must run in order:
 * httpConnectPartnerAuth sets access_token before its runnable fetches partner info, and
 * getPrefData must fill the fields before setPrefData copies them out. Network failures show an
 * error dialog, while missing input or bad data report a null result through PartnerUtil and exit
 * the process.
 */
package com.mirenia.payat.login;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.payat.payment.PartnerUtil;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLgoin extends Activity {
	PrefUtil prefUtil;
	PayAtSingleton singleton;

	ImageView img_card;

	/**
	 * Set only by a successful auth response; the partner-info request and doLaunch both send it
	 * onward.
	 */
	String access_token;
	String screen_name;
	String employee_screen_name;
	String client_id;
	String client_secret;
	String code;
	/**
	 * Overwritten by each server response, and appended to the error text shown by makeDialog.
	 */
	String message;
	
	/**
	 * Set from the server's "device_checked" string, true only for exactly "true". getPrefData
	 * also has a local variable of the same name, which shadows this field inside its inner try
	 * block.
	 */
	private boolean device_checked = false;
	/**
	 * Nothing shown assigns this, yet setPrefData stores or encrypts it as the saved user data.
	 */
	private String pwdSha256 = null; 

	/**
	 * Compared with the stored logo URL in setPrefData to flag whether the logo changed.
	 */
	private String main_logo_url = "";
	private String icon_logo_url = "";

	private String cash_disable_message;
	private String cash_enable_message;
	private String cash_receipt_normal;
	private String cash_receipt_tax;
	/**
	 * These defaults hold when the response lacks the keys; getPrefData resets them to the same
	 * values in that case.
	 */
	private String enable_keyin = "no";
	private String enable_input = "yes";
	private String service_type = null;
	private String option_default_vat;
	private String pg_AccountName;
	private String pg_AccountStatus;
	private String business_type;
	private String ui_type;
	private String force_receipt;
	private String enable_cancel;
	private String dongle;
	private String max_installment;
	private String prop_force_comment;
	private String prop_comment_hint;
	private String vaild_cancel_days;
	private String receipt_store_name;
	private String receipt_ceo_name;
	private String receipt_bsn;
	private String receipt_tel;
	private String receipt_address;
	private String enable_manage_store_item;
	private String enable_cash;
	private String accountNo;
	private String accountUserType;
	private String accountSubType;
	private String accountGroupNo;
	private String accountEmail;
	private String accountCEOName;
	private String accountBsn;
	private String accountPhone;
	private String accountScreenName;
	private String accountName;
	private String accountBusinessName;
	private String accountPhonId;
	private String accountToken;
	private String accountStep;
	private String appVersion;

	/**
	 * Back dismisses the dialog and then falls through to return true, so both Back and Search are
	 * consumed; other keys are left to the system.
	 */
	private final DialogInterface.OnKeyListener nomelOnkeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				dialog.dismiss();
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Closing the error dialog also finishes this activity, ending the flow.
	 */
	private final DialogInterface.OnClickListener nomalClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ApiLgoin.this.finish();
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window must be set to no title and full screen before setContentView, or
		// requestWindowFeature throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);
		img_card = (ImageView) findViewById(R.id.img_load_card);
		Animation cAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loadingcard);
		// The restart mode makes the card animation replay from its start while the requests run.
		cAnimation.setRepeatMode(Animation.RESTART);
		img_card.setAnimation(cAnimation);

		singleton = PayAtSingleton.getInstance();
		prefUtil = new PrefUtil(this);
		initialize(getIntent());
	}

	/**
	 * Copies the account data object into fields and preferences. Keys read with getString throw
	 * JSONException when absent, so a missing required key skips every later assignment up to the
	 * matching catch; the small inner try blocks keep optional keys from doing so.
	 */
	private void getPrefData(JSONObject jSystem) {
		JSONObject jData = null;
		try {
			CustomLog.d("sub json   ", jSystem.toString());
			// "revision" is read as a string and parsed again into its own object, whose "android"
			// entry becomes the stored app version.
			if (jSystem.has("revision")) {
				jData = new JSONObject(jSystem.getString("revision"));
			}
			// Each cash message is optional; a missing key leaves the field null, and setPrefData
			// then skips it.
			try {
				cash_enable_message = jSystem.getString("cash_enable_message");
			} catch (Exception e) {
			}
			try {
				cash_disable_message = jSystem
						.getString("cash_disable_message");
			} catch (Exception e) {
			}
			try {
				cash_receipt_normal = jSystem.getString("cash_receipt_normal");
			} catch (Exception e) {
			}
			try {
				cash_receipt_tax = jSystem.getString("cash_receipt_tax");
			} catch (Exception e) {
			}
			try {

				// has() avoids an exception here, so a response without these keys falls back to
				// "no" and "yes".
				if (jSystem.has("enable_keyin"))
					enable_keyin = jSystem.getString("enable_keyin");
				else
					enable_keyin = "no";

				if (jSystem.has("enable_input"))
					enable_input = jSystem.getString("enable_input");
				else
					enable_input = "yes";

			} catch (Exception e) {
			}
			try {

				service_type = jSystem.getString("service_type");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (jData != null) {
				String buildVersion = jData.getString("android");
				appVersion = buildVersion;

				prefUtil.setPrefData("version", buildVersion);
			}

			// From here to the device_checked test every key is required: one missing key jumps to
			// the outer catch and leaves the remaining fields at their earlier values.
			accountNo = jSystem.getString("no");
			accountUserType = jSystem.getString("user_type");
			accountSubType = jSystem.getString("sub_type");
			pg_AccountName = jSystem.getString("pg_account_name");
			pg_AccountStatus = jSystem.getString("pg_account_status");
			accountGroupNo = jSystem.getString("group_no");
			accountScreenName = jSystem.getString("screen_name");
			accountName = jSystem.getString("name");
			accountStep = jSystem.getString("step");
			accountToken = jSystem.getString("token");

			ui_type = jSystem.getString("ui_type");
			force_receipt = jSystem.getString("force_receipt");
			enable_cancel = jSystem.getString("enable_cancel");
			// A missing dongle becomes an empty string, which setPrefData stores and then treats
			// as a non-built-in reader.
			if (jSystem.has("dongle")) {
				dongle = jSystem.getString("dongle");
			} else {
				Log.e("LoginDate", "Dongle Type null");
				dongle = "";
			}

			try {
				// get() throws when the key is missing, so the catch stores an empty "months"
				// value in that case.
				if (jSystem.get("months") != null) {
					jSystem.getString("months");
					prefUtil.setPrefData("months",
							jSystem.getString("months"));
					CustomLog.d("MONTHS : " + jSystem.getString("months"));
				}
			} catch (Exception e) {
				prefUtil.setPrefData("months", "");
			}

			max_installment = jSystem.getString("max_installment");
			
			main_logo_url = jSystem.getString("main_logo_url");
			icon_logo_url = jSystem.getString("icon_logo_url");

			prop_force_comment = jSystem.getString("prop_force_comment");
			prop_comment_hint = jSystem.getString("prop_comment_hint");
			vaild_cancel_days = jSystem.getString("vaild_cancel_days");

			receipt_store_name = jSystem.getString("receipt_store_name");
			receipt_ceo_name = jSystem.getString("receipt_ceo_name");
			receipt_bsn = jSystem.getString("receipt_bsn");
			receipt_tel = jSystem.getString("receipt_tel");
			receipt_address = jSystem.getString("receipt_address");
			enable_manage_store_item = jSystem
					.getString("enable_manage_store_item");
			enable_cash = jSystem.getString("enable_cash");
			option_default_vat = jSystem.getString("option_default_vat");
			// Only the literal string "true" sets the flag, so values such as "TRUE" or "1" leave
			// it false.
			if (jSystem.getString("device_checked").equals("true")) {
				device_checked = true;
			} else {
				device_checked = false;
			}
			try {
				accountEmail = jSystem.getString("email");
				accountCEOName = jSystem.getString("ceo_name");
				accountBsn = jSystem.getString("bsn");
				accountPhone = jSystem.getString("phone");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// opt() returns null for a missing key, so each of these four settings gets a
				// stored default ("" or "no") instead of an exception.
				if (jSystem.opt("mobile") != null) {
					prefUtil.setPrefData("mobile", jSystem.getString("mobile"));
				} else {
					prefUtil.setPrefData("mobile", "");
				}

				if (jSystem.opt("enable_switch_account") != null) {
					prefUtil.setPrefData("enable_switch_account",
							jSystem.getString("enable_switch_account"));
				} else {
					prefUtil.setPrefData("enable_switch_account", "no");
				}
				if (jSystem.opt("force_sms_to_seller") != null) {
					prefUtil.setPrefData("force_sms_to_seller",
							jSystem.getString("force_sms_to_seller"));
				} else {
					prefUtil.setPrefData("force_sms_to_seller", "no");
				}

				if (jSystem.opt("broadcast_asap") != null) {
					prefUtil.setPrefData("broadcast_asap",
							jSystem.getString("broadcast_asap"));
				} else {
					prefUtil.setPrefData("broadcast_asap", "no");
				}

				if (jSystem.has("prop_comment_length"))
					prefUtil.setPrefData("prop_comment_length",
							jSystem.getString("prop_comment_length"));
				else
					prefUtil.setPrefData("prop_comment_length", "0");

				if (jSystem.has("audio_mode")) {
					String audio_mode = jSystem.getString("audio_mode");
					prefUtil.setPrefData("audio_mode", audio_mode);
				}

				// These locals start as "false" and single spaces, but getString never returns
				// null; a missing key throws to the inner catch instead, so the defaults are not
				// what gets stored.
				String device_checked = "false";
				String bsn = " ", address = " ", ceo_name = " ", phone = " ";

				if (jSystem.getString("device_checked") != null)
					device_checked = jSystem.getString("device_checked");
				if (jSystem.getString("bsn") != null) {
					bsn = jSystem.getString("bsn");
				}
				if (jSystem.getString("address") != null) {
					address = jSystem.getString("address");
				}
				if (jSystem.getString("ceo_name") != null) {
					ceo_name = jSystem.getString("ceo_name");
				}
				if (jSystem.getString("phone") != null) {
					phone = jSystem.getString("phone");
				}

				if (jSystem.getString("van_company") != null) {
					prefUtil.setPrefData("van_company",
							jSystem.getString("van_company"));
				}
				if (jSystem.getString("van_tid") != null) {
					prefUtil.setPrefData("van_tid",
							jSystem.getString("van_tid"));
				}

				prefUtil.setPrefData("bsn", bsn);
				prefUtil.setPrefData("addr", address);
				prefUtil.setPrefData("ceo", ceo_name);
				prefUtil.setPrefData("phone", phone);
				prefUtil.setPrefData("key_model_checked", device_checked);

				// A blank business name becomes a single space.
				if (jSystem.getString("business_name").trim().length() == 0) {
					accountBusinessName = " ";
				} else {
					accountBusinessName = jSystem.getString("business_name");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Publishes the parsed fields to the singleton and to preferences; it must run after
	 * getPrefData. Null guards cover only the optional fields from the first block, while the rest
	 * are passed as they are.
	 */
	private void setPrefData() {

		PayAtSingleton singleton = PayAtSingleton.getInstance();

		if (cash_disable_message != null) {
			singleton.setCash_disable_message(cash_disable_message);
		}
		if (cash_enable_message != null) {
			singleton.setCash_enable_message(cash_enable_message);
		}
		if (cash_receipt_normal != null) {
			singleton.setCash_receipt_nomal(cash_receipt_normal);
		}
		if (cash_receipt_tax != null) {
			singleton.setCash_receipt_tax(cash_receipt_tax);
		}
		if (enable_input != null) {
			singleton.setEnable_input(enable_input);
		}
		if (enable_keyin != null) {
			singleton.setEnable_keyin(enable_keyin);
		}
		if (service_type != null) {
			singleton.setService_type(service_type);
		}

		// The singleton's business name set by the caller just before this method is replaced by
		// accountBusinessName further down.
		singleton.setPg_account_name(pg_AccountName);
		singleton.setPg_account_status(pg_AccountStatus);

		singleton.setStep(accountStep);
		singleton.setToken(accountToken);
		prefUtil.setPrefData("key_screen_name", accountScreenName);
		singleton.setUserType(accountUserType);
		singleton.setBusinessType(business_type);
		singleton.setNo(accountNo);
		singleton.setSubType(accountSubType);
		singleton.setGroupNo(accountGroupNo);

		singleton.setName(accountName);
		singleton.setBusinessName(accountBusinessName);
		singleton.setUiType(ui_type);
		singleton.setForceReceipt(force_receipt);
		singleton.setEnableCancel(enable_cancel);
		// The dongle is saved here, before the Bluetooth check at the end reads it back from
		// preferences.
		prefUtil.setPrefData("dongle", dongle);
		singleton.setMaxInstallment(max_installment);
		singleton.setPropForceComment(prop_force_comment);
		singleton.setPropCommentHint(prop_comment_hint);
		singleton.setDeviceChecked(device_checked);
		singleton.setVaild_cancel_days(vaild_cancel_days);

		singleton.setEmail(accountEmail);
		singleton.setBsn(accountBsn);
		singleton.setCeoName(accountCEOName);
		singleton.setUUID(accountPhonId);
		singleton.setReceiptStoreName(receipt_store_name);
		singleton.setReceiptCeoName(receipt_ceo_name);
		singleton.setReceiptBsn(receipt_bsn);
		singleton.setReceiptTel(receipt_tel);
		singleton.setReceiptAddress(receipt_address);
		singleton.setEableManageStoreItem(enable_manage_store_item);
		singleton.setEnableCash(enable_cash);
		singleton.setOptionDefaultVat(option_default_vat);
		singleton.setPropCommentLength(prefUtil.getPrefData(
				"prop_comment_length", "0"));

		// Each logo URL is saved and flagged as changed only when it differs from the stored one;
		// the first login with an empty stored URL and a non-empty new one counts as changed.
		if (!prefUtil.getPrefData("key_main_logo_url", "").equals(
				main_logo_url)) {
			prefUtil.setPrefData("key_main_logo_url", main_logo_url);
			singleton.setChangedUrlMain(true);
		} else {
			singleton.setChangedUrlMain(false);
		}

		if (!prefUtil.getPrefData("key_icon_logo_url", "").equals(
				icon_logo_url)) {
			prefUtil.setPrefData("key_icon_logo_url", icon_logo_url);
			singleton.setChangedUrlIcon(true);
		} else {
			singleton.setChangedUrlIcon(false);
		}

		// When another account number signs in, the stored counters and combos are cleared, so
		// totals are never carried across accounts.
		if (!prefUtil.getPrefData("user_no", "")
				.equals(accountNo)) {
			prefUtil.setPrefData("count", "");
			prefUtil.setPrefData("success_count", "");
			prefUtil.setPrefData("fail_count", "");
			prefUtil.setPrefData("success_combo", "");
			prefUtil.setPrefData("fail_combo", "");
		}

		prefUtil.setPrefData("user_no", accountNo);
		prefUtil.setPrefData("key_no", accountNo);
		singleton.setPhoneNumber(accountPhone);
		if (!prefUtil.getPrefData("key_lastlogin", "").equals(
				accountScreenName)) {
			CustomLog.d("Flase", "DEl Paractice");
		}
		try {
			CustomLog.d("accountPhonId", accountPhonId);
			// With the k2smart dongle the hash is stored as-is; otherwise that key is emptied and
			// key_userdata gets the encrypted value. Any exception skips the rest of this block
			// but not the lines after it.
			if(prefUtil.getPrefData("dongle", "").equals("k2smart")){
				prefUtil.setPrefData("key_userdata_k2smart", pwdSha256);
				
			}else {
				prefUtil.setPrefData("key_userdata_k2smart", "");
				prefUtil.setPrefData("key_userdata", SimpleCrypto.encrypt(accountPhonId,pwdSha256));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		prefUtil.setPrefData("key_lastlogin", accountScreenName);

		// Dongle values other than the three listed ask the user to turn on Bluetooth. A missing
		// preference defaults to the first listed value, so no request is made.
		if (!(prefUtil.getPrefData("dongle", "payat")
				.equals("payat"))
				&& !prefUtil.getPrefData("dongle", "payat")
						.equals("payat3")
				&& !prefUtil.getPrefData("dongle", "payat")
						.equals("u3000")) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Limits the optional update dialog to once per 30 minutes, using a timestamp kept in
	 * preferences.
	 */
	private boolean dialogTimeCheck() {
		if (prefUtil == null) {
			prefUtil = new PrefUtil(this);
		}
		long currentTime = System.currentTimeMillis();

		String timeFromPref = prefUtil.getPrefData(
				"time_check", "");

		// The first check stores the current time and allows the dialog.
		if (timeFromPref.equals("")) {
			prefUtil.setPrefData("time_check", "" + currentTime);
			return true;
		} else {
			// Example: a stored time of 1,000,000 ms allows the dialog again from 1,000,000 +
			// 1,800,000 = 2,800,000 ms, and each allowed check stores the new time.
			long timeFromPrefLong = Long.parseLong(timeFromPref);
			// 30분 간격으로만 다시 표시
			if (currentTime >= (timeFromPrefLong + (1800 * 1000))) {
				prefUtil.setPrefData("time_check", "" + currentTime);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Hands the token and both screen names to Login, then finishes this activity so Back does not
	 * return to the loading screen.
	 */
	public void doLaunch() {
		Intent i = new Intent(ApiLgoin.this, Login.class);
		Bundle data = new Bundle();
		data.putString("access_token", access_token);
		data.putString("screen_name", screen_name);
		data.putString("employee_screen_name", employee_screen_name);
		i.putExtras(data);
		startActivity(i);
		finish();
		CustomLog.e("call LOGIN ");
	}

	/**
	 * 초기화를 담당
	 */
	private void initialize(Intent intent) {
		// A null intent does nothing: no request is made and the loading animation keeps running.
		if (intent != null) {
			Uri uri = intent.getData();
			CustomLog.e("uri  = > " + uri);

			// A data URI wins over extras; its store_screen_name parameter fills screen_name.
			if (uri != null) {
				client_id = uri.getQueryParameter("client_id");
				client_secret = uri
						.getQueryParameter("client_secret");
				employee_screen_name = uri
						.getQueryParameter("employee_screen_name");
				screen_name = uri.getQueryParameter("store_screen_name");
			} else {
				// Without extras getExtras() returns null, and the resulting exception reports a
				// null result and exits.
				try {
					client_id = intent.getExtras().getString("client_id");
					client_secret = intent.getExtras().getString("client_secret");
					employee_screen_name = intent.getExtras().getString("employee_screen_name");
					screen_name = intent.getExtras().getString("store_screen_name");
				} catch (Exception e) {
					e.printStackTrace();
					PartnerUtil.returnPaymentResult(this, null);
					System.exit(0);
				}
			}

			// The runnable runs only after a successful auth, once access_token and client_id come
			// from that response.
			httpConnectPartnerAuth(new Runnable() {
				@Override
				public void run() {
					AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {
						@Override
						public void connectionSuccess(
								ArrayList<JSONObject> arrayResult) {
							for (JSONObject jsonResult : arrayResult) {
								JSONObject jData = null;
								try {
									// Each result in the list is handled in turn; a code other
									// than "200" is skipped quietly, leaving only the loading
									// dialog dismissed below.
									code = jsonResult.getString("code");
									message = jsonResult
											.getString("message");
									String data = jsonResult
											.getString("data");
									jData = new JSONObject(data);

									// Any JSON problem in this branch, such as a missing key, is
									// caught below and ends the process.
									if (code.equals("200")) {
										
										if (jData.has("revision")) {
											String str = jData.getJSONObject("revision").getString("android");
											if(!str.equals(getResources().getString(R.string.version_info))){
												
												// Versions are compared as integers after the dots
												// are removed.
												String newVersion = str.replace(".", "");
												String oldVersion = getResources().getString(R.string.version_info).replace(".", "");
												
												int newVersionNum = Integer.parseInt(newVersion);
												int oldVersionNum = Integer.parseInt(oldVersion);
												
												// The gap drops each number's last digit: for new
												// "1.2.3" and old "1.1.9", 123 and 119 give 120 −
												// 110 = 10, so the required-update dialog shows. For
												// new "1.1.9" and old "1.1.5", the gap is 110 − 110
												// = 0, so only the optional dialog shows, and only
												// if dialogTimeCheck allows it.
												int gap = (newVersionNum - (newVersionNum % 10)) - (oldVersionNum - (oldVersionNum % 10));
												if(newVersionNum > oldVersionNum && gap >= 10){
													onCreateDialog(192139).show();
												}else if(newVersionNum > oldVersionNum){
													if (dialogTimeCheck()) {
														onCreateDialog(122123).show();
													}
												}
											}
										}
										// These four preferences are written after getPrefData, so
										// they replace its values; "phone" ends up holding the
										// response's "mobile" value.
										getPrefData(jData);
										
										prefUtil.setPrefData(
												"addr",
												jData.getString("address"));
										prefUtil.setPrefData(
												"bsn",
												jData.getString("bsn"));
										prefUtil.setPrefData(
												"phone",
												jData.getString("mobile"));

										singleton.setBusinessName(jData
												.getString("business_name"));
										prefUtil.setPrefData(
												"ceo",
												jData.getString("ceo_name"));

										if (jData.has("enable_keyin")) {
											singleton.setEnable_keyin(jData
													.getString("enable_keyin"));
										} else {
											singleton.setEnable_keyin("no");
										}

										// Launch follows at once; the update dialogs shown above
										// are not waited for.
										setPrefData();
										doLaunch();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									PartnerUtil.returnPaymentResult(
											ApiLgoin.this, null);
									System.exit(0);
								}
							}
							// The loading dialog is dismissed only after every result has been
							// handled.
							LoadingDialog.modalOffLoading();
						}

						@Override
						public void connectionFail() {
							// Unlike a failed auth, a failed partner-info request shows no dialog;
							// it reports a null result and exits.
							LoadingDialog.modalOffLoading();
							PartnerUtil.returnPaymentResult(ApiLgoin.this, null);
							System.exit(0);
						}
					};
					AsyncHttpConnecter getPartnerInfoConnect = new AsyncHttpConnecter(
							getResources().getString(R.string.kkokjeeProtocol),
							ConnectAddr.getHost(ApiLgoin.this),
							Integer.parseInt(ConnectAddr
									.getkkokjeePort(ApiLgoin.this)),
							ConnectAddr.getPartnerInfo(ApiLgoin.this),
							observer, ApiLgoin.this);

					CustomLog.e("상점정보를 불러옵니다. getPartnerInfo");

					// Without a store screen name there is nothing to look up, so a null result is
					// reported and the process exits.
					if (screen_name != null) {
						getPartnerInfoConnect.startConnectExecute(
								"access_token", access_token, "screen_name", screen_name);
					} else {
						PartnerUtil.returnPaymentResult(ApiLgoin.this, null);
						System.exit(0);
					}
				}
			});
		}
	}

	/**
	 * 파트너 인증을 요청하고, 성공하면 access_token을 받아 runnable을 실행한다.
	 */
	protected void httpConnectPartnerAuth(final Runnable runnable) {
		// Created on the calling thread, which is the main thread when called from onCreate or
		// onNewIntent, so the runnable's UI and dialog work runs there.
		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> arrayResult) {
				for (JSONObject jsonResult : arrayResult) {
					JSONObject jData = null;
					try {
						code = jsonResult.getString("code");
						message = jsonResult
								.getString("message");
						String data = jsonResult
								.getString("data");
						jData = new JSONObject(data);
						// Only a "200" code posts the runnable; the token and the server's
						// client_id overwrite the values sent in the request.
						if (code.equals("200")) {
							access_token = jData
									.getString("access_token");
							client_id = jData
									.getString("client_id");
							handler.post(runnable);
						} else {
							// Non-success codes end the process through PartnerUtil without
							// showing a dialog.
							PartnerUtil.exitIfSucceeded(ApiLgoin.this);
							System.exit(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LoadingDialog.modalOffLoading();
						// Malformed response data shows the network error dialog, whose button
						// finishes the activity.
						makeDialog().show();
					}
				}
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				makeDialog().show();
			}
		};
		// Cleared first so a message from an earlier attempt is not appended to a new error
		// dialog.
		message = null;
		LoadingDialog.modalOnLoading(this,
				"서버에서 정보를 요청중입니다.");
		AsyncHttpConnecter httpPartnerAuth = new AsyncHttpConnecter(
				getResources().getString(R.string.kkokjeeProtocol),
				ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr
						.getkkokjeePort(this)),
				ConnectAddr.getPartnerAuth(this), observer, this);

		CustomLog.e("client_id = > " + this.client_id);
		// A null client_id or client_secret is still sent as given.
		httpPartnerAuth.startConnectExecute("client_id", this.client_id, "client_secret", this.client_secret);
	}

	/**
	 * 에러처리시 메시지를 표시하기 위해 다이얼로그를 생성한다.
	 */
	Dialog makeDialog() {
		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
		// The server message, when present, is appended straight after the fixed text with no
		// separator.
		builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요." + (message != null ? message : "")).setNegativeButton(
				"확인", nomalClickListener);

		Dialog dialog = builder.create();
		dialog.setOnKeyListener(nomelOnkeyListener);
		return dialog;
	}

	/**
	 * The version check's notices: 192139 (the update is needed), 122123 (an update is offered); 예 opens the market.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both notices share a builder and a "예" button; any id other than 192139 gets the
		// optional-update text.
		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
		builder.setMessage(id == 192139 ? "페이앳이 업데이트 되었습니다.\n현재 버전과 업데이트 버전이 많은 차이가 있습니다.업데이트 하셔야 이용 가능합니다. "
				: "페이앳이 업데이트 되었습니다. 업데이트 화면으로 이동하시겠습니까? ").setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mirenia.payat")));
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reruns the whole flow, including a fresh token request, with its own URI or
		// extras.
		initialize(intent);
	}
}
