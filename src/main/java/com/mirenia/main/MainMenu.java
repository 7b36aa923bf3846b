/*
 * Main menu screen: it reads the signed-in session from a shared singleton, sends the user to
 * login when that session has no VAT option or registration step, and routes each button by the
 * stored registration step and preferences. The buttons lead to card or cash payment,
 * transactions, store settings, chat, help or logout. The first window focus sends a one-page
 * notice request. Its callback fills three parallel lists and then posts this activity as a
 * Runnable, so run() either shows the first notice in a WebView or offers a retry. Logout works
 * the same way: a confirm dialog calls httpConnectLogout, and on code 200 the posted
 * PushEnabledRunnable clears preferences and the local chat tables. Both network paths write the
 * shared accountCode, and each runnable reads it after its callback has set it.
 */
package com.mirenia.main;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.mirenia.adapter.ImageDownloader;
import com.mirenia.db.KKokjeeDB;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.kkokjee.Spp200IIReader;
import com.mirenia.main.popup.AddAccountListDialog;
import com.mirenia.payat.R;
import com.mirenia.payat.help.HelpMain;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.payat.login.Login;
import com.mirenia.payat.merchant.merchantDocument;
import com.mirenia.payat.more.AppSetting;
import com.mirenia.payat.more.chat.GroupChat;
import com.mirenia.payat.notice.RootNotice;
import com.mirenia.payat.setting.Setting;
import com.mirenia.payat.solution.SolutionDialog;
import com.mirenia.payat.transactions.RootTransactions;
import com.mirenia.util.CustomLog;
import com.mirenia.util.JoinCheck;
import com.mirenia.util.MSRTracker;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;
import com.mirenia.view.WheelDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the notice callback can post this activity itself, which makes run() the
 * place where the notice result is shown; it also handles its own button clicks and the drawer's
 * open and close events.
 */
public class MainMenu extends FragmentActivity implements View.OnClickListener,
		Runnable, SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener {

	private static String TAG = "MainMenu";

	/* main menu */
	Button btn_drawer_handle, btn_manage_store, btn_list, btn_card, btn_cash,
			btn_drawer_menu_center, btn_drawer_menu_chat, btn_drawer_menu_set,
			btn_drawer_menu_help;
	ImageButton btn_solution;

	/* drawer menu */
	private SlidingDrawer drawer;
	private RelativeLayout drawer_layout;

	/**
	 * Preferences wrapper created in onCreate before init(), which already reads comment_update
	 * through it.
	 */
	PrefUtil prefUtil;

	/**
	 * Spinner shown while the notice request runs; either httpConnect callback dismisses it, and
	 * so does run() when the response has no notice.
	 */
	private WheelDialog wheelDialog;

	/* main logo */
	private ImageView main_log;
	/**
	 * Stored logo address; an empty value selects the bundled logo drawable instead of a download.
	 */
	private String main_logo_url = "";
	private ImageDownloader downloader = new ImageDownloader();

	// 응답 코드, 메시지
	private String accountCode = "", accountMessage;

	// 공지사항 내용, 제목, 작성일
	private ArrayList<String> accountContents, accountSubject, accountWrite_dt;

	/**
	 * Holds the most recent exit-confirmation dialog built in onKeyDown.
	 */
	Dialog dialog = null;

	private ImageButton btn_account_dialog;

	private WebView noticeWebView;

	Button btn_notice_more;

	private String token;

	private String uuid;

	private PayAtSingleton atSingleton;

	/**
	 * Registration step from the singleton; "made_account", "put_basic_info", "on_progress" or any
	 * other value decides where the list, store and chat buttons lead.
	 */
	String statat;
	/**
	 * Set by the notice callback: true when the response's data array is empty, false otherwise.
	 */
	boolean noData = true;

	/**
	 * Screen width in pixels, measured in init(); htmlWebView replaces a negative value with 320.
	 */
	private int deviceWidth;

	/**
	 * Cash permission flag; onClick acts only on the values "yes" and "no".
	 */
	private String enable_cash;

	private String push_notification = "";

	/**
	 * Mirrors the drawer state from the open and close callbacks, so the back key can close the
	 * drawer instead of asking to exit.
	 */
	private boolean drawer_open_check = false;

	/**
	 * Static flag set to "on" in onCreate and back to "off" on destroy or on a confirmed exit, so
	 * other classes can read it without an instance.
	 */
	public static String App_On = "off";

	/**
	 * Keeps the notice request to the first window focus only.
	 */
	private boolean noticeCheck = true;

	/**
	 * Runnable posted after the logout response arrives; created in init().
	 */
	private PushEnabledRunnable pushEnabledRunnable;
	private KKokjeeDB kkokjeeDB;
	private SQLiteDatabase sql_db;

	private String push_check_status;

	/**
	 * Static reference to the running instance, assigned in onCreate.
	 */
	public static Activity mainmenu;

	/**
	 * onRestart logs out and returns to login when this static value is 9999; the initial 999 does
	 * not trigger that.
	 */
	public static int Bluetooth_Control = 999;

	TextView img_bracket_txt;

	/**
	 * Reader-connection flag copied from the singleton in onCreate and passed to the solution
	 * dialog.
	 */
	private boolean device_checked = false;

	private String option_default_vat;

	/**
	 * Called on every focus change, but noticeCheck limits the request to the first one; passing
	 * this makes run() the handler for the result.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 공지사항 팝업을 위한 http 호출
		if (noticeCheck) {
			httpConnect(this, 140002);
			noticeCheck = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_menu);

		mainmenu = this;

		App_On = "on";

		atSingleton = PayAtSingleton.getInstance();

		prefUtil = new PrefUtil(this);

		// init() binds the views, so it must run before main_log and img_bracket_txt are used
		// below.
		init();

		main_logo_url = prefUtil.getPrefData("key_main_logo_url", "");
		// A non-empty URL is downloaded into main_log in main-logo mode; otherwise the bundled
		// logo bitmap is set directly.
		if (!main_logo_url.equals("")) {
			downloader.setMode(ImageDownloader.Mode.MAIN_LOGO_DOWNLOAD);
			downloader.dbImageDownload(main_logo_url, this, main_log, "main");
		}else{
			// payat logo
			Resources res = getResources();
			BitmapDrawable myLogo = (BitmapDrawable) res
					.getDrawable(R.drawable.payatlog);
			Bitmap myBitmap = myLogo.getBitmap();
			main_log.setImageBitmap(myBitmap);
		}

		// Token and UUID are kept in fields for the logout request.
		token = atSingleton.getToken();
		uuid = atSingleton.getUUID();
		atSingleton.getSubType();
		device_checked = atSingleton.getDeviceChecked();

		enable_cash = atSingleton.getEnableCash();

		option_default_vat = atSingleton.getOptionDefaultVat();

		// A missing VAT option sends the user to login, clearing the activities above it.
		// Otherwise "on" and "off" are mirrored into key_surtax as "true" and "false", and any
		// other value leaves key_surtax unchanged.
		if (option_default_vat == null) {
			Intent login_go = new Intent(this, Login.class);
			login_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(login_go);
			finish();
		} else {
			if (option_default_vat.equals("on")) {

				prefUtil.setPrefData("key_surtax", "true");

			} else if (option_default_vat.equals("off")) {

				prefUtil.setPrefData("key_surtax", "false");

			}
		}

		statat = atSingleton.getStep();
		// A missing registration step gets the same redirect to login.
		if (statat == null) {
			Intent login_go = new Intent(this, Login.class);
			login_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(login_go);
			finish();
		}

		MSRTracker.getInstance(this).checkDevice(true);

		Intent intent = getIntent();
		// A launch extra push_notification equal to "push" opens the group chat on top of this
		// menu.
		if (intent.getExtras() != null) {
			push_notification = intent.getExtras().getString("push_notification");
			CustomLog.i(TAG, "push_notification: " + push_notification);

			if (push_notification != null) {// push 일 경우
				if (push_notification.equals("push")) {
					Intent chatting_go = new Intent(this, GroupChat.class);
					chatting_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(chatting_go);

				}
			}
		}

		// Group chat - Master
		try {
			// The user is master when the group number and the user number parse to the same
			// integer; for example "7" and "07" both give 7. A non-numeric or null value throws,
			// and the catch shows only the business name. PayStatNameCheck decides whether the
			// business name prefixes the bracketed label.
			if (Integer.parseInt(atSingleton.getGroupNo()) == Integer
					.parseInt(atSingleton.getNo())) {
				atSingleton.setIsMaster(true);
				if (JoinCheck.PayStatNameCheck(this, statat))
					img_bracket_txt.setText(atSingleton.getBusinessName() + "(Master)");
				else
					img_bracket_txt.setText("(Master)");
			} else {

				atSingleton.setIsMaster(false);

				// GroupChat - Not Master
				if (JoinCheck.PayStatNameCheck(this, statat))
					img_bracket_txt.setText(atSingleton.getBusinessName() + "("
							+ atSingleton.getName() + ")");
				else
					img_bracket_txt.setText("(" + atSingleton.getName() + ")");
			}

		} catch (Exception e) {
			img_bracket_txt.setText(atSingleton.getBusinessName());
		}

		// On first run key_push_check is empty and becomes "true"; later stored values are kept.
		push_check_status = prefUtil.getPrefData("key_push_check", "");

		if (push_check_status.equals(""))
			prefUtil.setPrefData("key_push_check", "true");

		// 블루투스 활성화 요청
		if (!prefUtil.getPrefData("dongle", "payat").equals("payat")
				&& !prefUtil.getPrefData("dongle", "payat").equals("payat3")
				&& !prefUtil.getPrefData("dongle", "payat").equals("u3000")) {
			// Reached only when the dongle preference holds a value other than the three listed;
			// an unset key reads as the default and skips this branch. The enable request uses
			// request code 1.
			Intent enableB = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableB, 1);

		} else {
			// For the listed dongles, Bluetooth is requested only when the printer model is one of
			// these names, compared ignoring case.
			if (prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("sh2000")
					|| prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200ii")
					|| prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200")
					|| prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("smp-m240l")
					|| prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("smp-m200")
					|| prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("smp-m201")) {

				Intent enableB = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableB, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.i("MainMenu", "onActivityResult");

		CustomLog.i("MainMenu", 	   "resultCode : "+ resultCode +
				"   requestCode : "+requestCode);

		// Any successful result, including the Bluetooth enable request, connects the printer when
		// the dongle or the printer model names an spp200-family device. The first dongle test is
		// case-sensitive; the other three ignore case.
		if (resultCode == RESULT_OK) {
			if (prefUtil.getPrefData("dongle", "").equals("spp200")
					|| prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200")
					|| prefUtil.getPrefData("dongle", "").equalsIgnoreCase("spp200ii")
					|| prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200ii")) {

				Spp200IIReader.getInstance(getApplicationContext()).onPrintConnection();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// bluetooth_Control 값 9999
		if (MainMenu.Bluetooth_Control == 9999) {
			// Bluetooth_Control is static, so another screen can set it to 9999 before this
			// activity restarts and force a logout here.
			onPayatFinish();
		}
		CustomLog.i("Main", "onRestart");

	}

	private void init() {

		// The database helper is created first because the comment sync below and both logout
		// paths use it.
		kkokjeeDB = new KKokjeeDB(this);

		// 코멘트 정보를 싱크하는 쓰레드
		if (prefUtil.getPrefData("comment_update", "N").equalsIgnoreCase("Y")) {

			// When comment_update is "Y", comment data syncs on a worker thread; its finally block
			// hides the loading dialog whether the sync succeeds or throws.
			final Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						CustomLog.e("코멘트 정보를 받아오고 있습니다.");

						PayAtSingleton store = PayAtSingleton.getInstance();

						// 코멘트 정보 싱크를 위한 토큰
						String setting_token = store.getToken();

						// 코멘트 정보를 싱크함
						kkokjeeDB.onCommentData(null, MainMenu.this,
								setting_token);

					} catch (Exception e) {
						CustomLog.e(e.getMessage(), e);
					} finally {
						LoadingDialog.modalOffLoading();
					}
				}
			});

			// This handler belongs to the UI thread, since init runs from onCreate. After 500 ms
			// it shows the modal loading dialog on that thread and only then starts the worker, so
			// the dialog is up before the sync can finish and hide it.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {

					try {

						LoadingDialog.modalOnLoading(MainMenu.this,
								"코멘트 정보를 얻어오고있습니다..");

						CustomLog.e("코멘트 정보를 받아오고 있습니다.");
						thread.start();

					} catch (Exception e) {
						CustomLog.e(e.getMessage(), e);
					}
				}
			}, 500);
		} else {
			CustomLog.e("Custom Log N");
		}

		// display size
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.deviceWidth = metrics.widthPixels;

		CustomLog.i(TAG, "deviceWidth : " + deviceWidth);

		// 공지사항 string list 매핑
		accountContents = new ArrayList<String>();
		// The three notice lists are filled in parallel by httpConnect, one entry per notice, and
		// must exist before the first response arrives.
		accountSubject = new ArrayList<String>();
		accountWrite_dt = new ArrayList<String>();

		// 로그아웃 처리 runnable
		pushEnabledRunnable = new PushEnabledRunnable();

		// drawer menu
		drawer = (SlidingDrawer) findViewById(R.id.slide);
		drawer_layout = (RelativeLayout) findViewById(R.id.content);
		btn_drawer_handle = (Button) findViewById(R.id.handle);
		btn_notice_more = (Button) findViewById(R.id.drawer_notice_more);

		/* main menu */
		btn_manage_store = (Button) findViewById(R.id.btn_main_manage_store);
		btn_list = (Button) findViewById(R.id.btn_main_list);
		btn_card = (Button) findViewById(R.id.btn_main_card);
		btn_cash = (Button) findViewById(R.id.btn_main_cash);
		btn_solution = (ImageButton) findViewById(R.id.btn_solution);

		/* drawer menu list */
		btn_drawer_menu_chat = (Button) findViewById(R.id.btn_drawer_menu_chat);
		btn_drawer_menu_set = (Button) findViewById(R.id.btn_drawer_menu_set);
		btn_drawer_menu_help = (Button) findViewById(R.id.btn_drawer_menu_help);
		btn_drawer_menu_center = (Button) findViewById(R.id.btn_drawer_menu_center);

		/**
		 * 계정 추가 다이얼로그 -> AddAccountListDialog
		 */
		btn_account_dialog = (ImageButton)findViewById(R.id.btn_account_dialog);
		// Each tap builds and shows a new add-account list dialog.
		btn_account_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddAccountListDialog.Builder shb = new AddAccountListDialog.Builder(MainMenu.this);
				shb.create().show();
			}
		});

		// Personal accounts use the chat button for notices, so its image changes and the separate
		// notice-more button is hidden.
		if (PayAtSingleton.isPersonal()) {
			btn_drawer_menu_chat
					.setBackgroundResource(R.drawable.btn_drawer_menu01_personal);
			btn_notice_more.setVisibility(View.GONE);
		}

		noticeWebView = (WebView) findViewById(R.id.notice_webview);

		img_bracket_txt = (TextView) findViewById(R.id.img_bracket_txt);

		main_log = (ImageView) findViewById(R.id.main_log);

		/* drawer menu Click Listener */
		drawer.setOnDrawerOpenListener(this);
		drawer.setOnDrawerCloseListener(this);
		// Setting a click listener makes the drawer content clickable, so taps on it are consumed
		// rather than reaching the menu buttons beneath; onClick does nothing for this view.
		drawer_layout.setOnClickListener(this);
		btn_notice_more.setOnClickListener(this);

		btn_manage_store.setOnClickListener(this);
		btn_card.setOnClickListener(this);
		btn_list.setOnClickListener(this);
		btn_cash.setOnClickListener(this);
		btn_solution.setOnClickListener(this);

		btn_drawer_menu_chat.setOnClickListener(this);
		btn_drawer_menu_set.setOnClickListener(this);
		btn_drawer_menu_help.setOnClickListener(this);
		btn_drawer_menu_center.setOnClickListener(this);

		/******************************************************
		 * KKokJee Notice Start
		 * ****************************************************
		 */

		/**
		 * 버튼 설정
		 */
		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);

		// Reader replacement notice: confirm dismisses it and opens the notice page in a browser
		// through ACTION_VIEW, and cancel only dismisses it.
		builder.setMessage("\n[중요] 리더기 일괄 교체 공지\n\n"
				+ "여신전문금융법 개정에 따라 현재 사용하고 계시는 리더기를 모두 등록된 인증 단말기로 교체해야 합니다.\n\n"
				+ "기존 리더기로는 7월 20일부터 결제가 불가능하오니 참고 부탁드립니다.\n"
				+ "자세한 사항은 홈페이지에서 확인 바랍니다.\n\n");

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paymentapp.example/main/device_change"));
				startActivity(browse);
			}
		});

		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create();

		/******************************************************
		 * KKokJee Notice End ****************************************************
		 */
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open drawer; otherwise it asks before leaving. Returning true below
			// stops the framework from also finishing the activity.
			if (drawer_open_check)
				drawer.animateClose();
			else {
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
						this);
				builder.setMessage("페이앳을 종료하시겠습니까?").setNegativeButton("취소",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {

								// A confirmed exit marks the app off and returns result code 100
								// with a payat_finish extra to any activity that started this
								// screen for a result.
								App_On = "off";

								Bundle myIntent = new Bundle();
								Intent newIntent = new Intent();
								myIntent.putString("payat_finish", "payat_finish");
								newIntent.putExtras(myIntent);

								MainMenu.this.setResult(100, newIntent);
								MainMenu.this.finish();

								dialog.dismiss();
							}
						});

				dialog = builder.create();
				dialog.show();
			}
			return true;
		default:
			break;
		}
		// Back is consumed above; every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reserved SMS is sent once: the flag is cleared first so later resumes do not send it
		// again. Dashes are stripped from the number, e.g. "12-34" becomes "1234", and the body
		// travels as sms_body in an smsto: intent.
		if (PayAtSingleton.getInstance().getReserveToSMS() == true) {

			PayAtSingleton.getInstance().setReserveToSMS(false);
			String phone = PayAtSingleton.getInstance().getSmsTo()
					.replace("-", "");
			String body = PayAtSingleton.getInstance().getSmsBody();

			Uri uri = Uri.parse("smsto:" + phone);
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);

			sendIntent.putExtra("sms_body", body);

			startActivity(sendIntent);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App_On = "off";
		System.gc();
	}

	@Override
	public void onClick(View v) {

		// Views are matched by identity against the fields bound in init(); an unmatched view does
		// nothing.
		if (v == btn_card) {

			// Card payment: an unset dongle preference reads as the default "payat". With that
			// dongle and an empty key_practice the start guide opens; every other case opens
			// MainTabView with type "2143".
			if (prefUtil.getPrefData("dongle", "payat").equals("payat")) {
				if (prefUtil.getPrefData("key_practice", "").equals("")) {
					Intent startpayat_go = new Intent(this, StartPayat.class);
					startpayat_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(startpayat_go);
				} else {
					Intent swipe_go = new Intent(this, MainTabView.class);
					swipe_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle myIntentcard = new Bundle();
					myIntentcard.putString("type", "2143");
					swipe_go.putExtras(myIntentcard);
					startActivity(swipe_go);
				}
			} else if (prefUtil.getPrefData("dongle", "").equals("k2smart")) {

				Intent k2smart_go = new Intent(this, MainTabView.class);
				k2smart_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle myIntentcard = new Bundle();
				myIntentcard.putString("type", "2143");
				k2smart_go.putExtras(myIntentcard);
				startActivity(k2smart_go);

			} else {

				Intent swipe_go = new Intent(this, MainTabView.class);
				swipe_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle myIntentcard = new Bundle();
				myIntentcard.putString("type", "2143");
				swipe_go.putExtras(myIntentcard);
				startActivity(swipe_go);

			}
		}

		/**
		 * Cash
		 */
		else if (v == btn_cash) {

			// With "yes", a non-empty enable message is shown first and its confirm button opens
			// MainTabView with type "1234"; an empty message opens that screen directly.
			if (enable_cash.equals("yes")) {

				if (atSingleton.getCash_enable_message().length() > 0) {
					CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
							this);

					builder.setMessage(atSingleton.getCash_enable_message())
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent start_cash = new Intent(
											MainMenu.this, MainTabView.class);
									start_cash
											.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Bundle myIntentcack = new Bundle();
									myIntentcack.putString("type", "1234");
									start_cash.putExtras(myIntentcack);
									startActivity(start_cash);

									dialog.dismiss();
								}
							});

					builder.create().show();
				}
				else {

					Intent start_cash = new Intent(MainMenu.this,
							MainTabView.class);
					start_cash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle myIntentcack = new Bundle();
					myIntentcack.putString("type", "1234");
					start_cash.putExtras(myIntentcack);
					startActivity(start_cash);

				}

			} else if (enable_cash.equals("no")) {

				// With "no", the server's disable message is shown, or a built-in text when that
				// message is empty.
				String msg;

				if (atSingleton.getCash_disable_message().length() > 0)
					msg = atSingleton.getCash_disable_message();
				else
					msg = "현금결제 권한이 없습니다.";

				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
						this);

				builder.setMessage(msg).setPositiveButton("확인",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});

				builder.create().show();

			}
		}
		/**
		 * list
		 */
		else if (v == btn_list) {
			// Transactions: accounts at the first two steps go through JoinCheck, accounts
			// "on_progress" open the merchant document screen, and all others open the transaction
			// history.
			if (statat.equals("made_account") || statat.equals("put_basic_info")) {
				JoinCheck.PayatJoinCheck(MainMenu.this, statat);
				return;
			} else if (statat.equals("on_progress")) {
				Intent merchant_go = new Intent(this, merchantDocument.class);
				merchant_go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(merchant_go);
			} else {
				Intent transactions_go = new Intent(this,RootTransactions.class);
				transactions_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(transactions_go);
			}
		}
		/**
		 * manage store
		 */
		else if (v == btn_manage_store) {

			// Store management is blocked through JoinCheck for all three incomplete steps.
			if (statat.equals("made_account") || statat.equals("put_basic_info")
					|| statat.equals("on_progress")) {
				JoinCheck.PayatJoinCheck(MainMenu.this, statat);
				return;
			}

			else {

				Intent setting_go = new Intent(this, Setting.class);
				setting_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(setting_go);

			}
		}
		/*
		 * solution
		 */
		else if (v == btn_solution) {

			// Uses device_checked as read in onCreate, the device model and, inside
			// SolutionDialog, the key_screen_name preference.
			SolutionDialog(device_checked, Build.MODEL).show();

		}
		/**
		 * drawer layout: nothing to do
		 */
		else if (v == drawer_layout) {

		}
		/**
		 * drawer menu
		 */
		else if (v == btn_notice_more) {
			Intent transactions_go = new Intent(this, RootNotice.class);
			transactions_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(transactions_go);
		} else if (v == btn_drawer_menu_chat) {

			// Personal accounts get notices from this button; other accounts must be past the
			// three incomplete steps before the group chat opens.
			if (PayAtSingleton.isPersonal()) {
				Intent transactions_go = new Intent(this, RootNotice.class);
				transactions_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(transactions_go);
			} else {

				if (statat.equals("made_account")
						|| statat.equals("put_basic_info")
						|| statat.equals("on_progress")) {
					JoinCheck.PayatJoinCheck(MainMenu.this, statat);
					return;
				} else {
					Intent chatting_go = new Intent(this, GroupChat.class);
					chatting_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(chatting_go);
				}
			}

		} else if (v == btn_drawer_menu_set) {
			Intent intent = new Intent(this, AppSetting.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v == btn_drawer_menu_help) {

			Intent intent = new Intent(this, HelpMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
		/**
		 * log out
		 */
		else if (v == btn_drawer_menu_center) {
			// Logout confirmation goes through showDialog, which keeps and reuses the dialog that
			// onCreateDialog builds for id 130002.
			showDialog(130002);
		}

	}

	@Override
	public void onDrawerOpened() {
		// drawer_open_check is read by onKeyDown; the handle image switches to its close form
		// while the drawer is open.
		drawer_open_check = true;
		btn_drawer_handle.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_drawer_close));
	}

	@Override
	public void onDrawerClosed() {
		drawer_open_check = false;
		btn_drawer_handle.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_drawer));
	}

	/**
	 * 공지사항 HTTP
	 *
	 * @param runable
	 * @param page
	 */
	protected void httpConnect(Runnable runable, int page) {

		// The handler is created on the calling UI thread, so the posted runnable runs there,
		// where it may update the WebView and show dialogs.
		final Handler h = new Handler();

		AsyncHttpConnecter.ConnectorObsever mAsyncHttpConnecterObserver = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> j) {

				CustomLog.e("공지사항 성공 ");
				// Each response object overwrites accountCode and accountMessage, so with several
				// objects the last one decides. Entries are appended only when the code is "200":
				// contents and subject are URL-decoded as UTF-8, and write_dt is kept as is. The
				// lists are not cleared here, so a retry appends after earlier entries.
				for (JSONObject jo : j) {
					try {
						accountCode = jo.getString("code");
						accountMessage = jo.getString("message");
						JSONObject data_obj = jo.getJSONObject("data");

						JSONArray data = data_obj.getJSONArray("data");

						for (int i = 0; i < data.length(); i++) {

							if (accountCode.equals("200")) {
								JSONObject json_data = new JSONObject(data
										.getString(i));

								accountWrite_dt.add(json_data
										.getString("write_dt"));

								try {
									// contents data
									accountContents.add(URLDecoder.decode(
											json_data.getString("contents"),
											"UTF-8"));
									// subject data
									accountSubject.add(URLDecoder.decode(
											json_data.getString("subject"),
											"UTF-8"));

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									CustomLog.e(e.getMessage(), e);
								}

							}

						}

						String data_check = data.toString();

						// An empty JSON array prints as "[]", which sets noData; any other array
						// clears it.
						if (data_check.equals("[]")) {

							noData = true;

						} else {
							noData = false;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted after parsing, so run() sees the updated fields; the spinner is dismissed
				// after the post.
				h.post(runable);

				CustomLog.e("공지사항 휠 다이얼로그", wheelDialog);

				if (wheelDialog != null) {
					wheelDialog.dismiss();
				}

			}

			@Override
			public void connectionFail() {
				CustomLog.e("공지사항 실패 ");
				if (wheelDialog != null) {
					wheelDialog.dismiss();
				}
				// A network failure shows the server-error dialog built directly, outside
				// showDialog's cache.
				onCreateDialog(21542).show();

			}
		};

		// Only page 140002 sends a request; any other value sends nothing.
		switch (page) {
			case 140002:

				wheelDialog = WheelDialog.show(this, "", "", true, true, null);

				AsyncHttpConnecter GetAccount = new AsyncHttpConnecter(
						getResources().getString(R.string.kkokjeeProtocol),
						ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
						ConnectAddr.getNotice(this), mAsyncHttpConnecterObserver, this);

				// Asks for page 1 with page size 1, so at most one notice is expected and run()
				// reads index 0.
				GetAccount
						.startConnectExecute("page", "1", "pagesize", "1");

				break;

		}

	}

	/**
	 * 로그아웃 / 로그인 페이지로 해당 값을 가진 INTERNET PROTOCOL
	 *
	 * @param runable
	 * @param page
	 */
	protected void httpConnectLogout(Runnable runable, int page) {

		final Handler h = new Handler();
		final Runnable r = runable;

		AsyncHttpConnecter.ConnectorObsever mAsyncHttpConnecterObserver = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> j) {

				// Only code and message are kept; PushEnabledRunnable decides from accountCode
				// after the post.
				for (JSONObject jo : j) {
					try {
						accountCode = jo.getString("code");
						accountMessage = jo.getString("message");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				h.post(r);

				// The loading dialog is hidden on both outcomes; a failure also shows the
				// server-error dialog.
				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {

				LoadingDialog.modalOffLoading();

				onCreateDialog(21542).show();

			}
		};

		switch (page) {
			case 140002:

				LoadingDialog.modalOnLoading(MainMenu.this, "로그아웃 처리중입니다.");

				AsyncHttpConnecter GetAccount = new AsyncHttpConnecter(
						getResources().getString(R.string.kkokjeeProtocol),
						ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
						ConnectAddr.getLogOut(this), mAsyncHttpConnecterObserver, this);

				// Sends the session token and UUID read in onCreate.
				GetAccount.startConnectExecute("token", token, "uuid", uuid);

				break;

		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Unknown ids leave CustomDialog null, so null is returned. Ids 1000 to 2000 report reader
		// connection states with one dismiss button, 5 offers a notice retry, 21542 reports a
		// server connection failure and 130002 confirms logout.
		CustomDialogTypeShortButton CustomDialog = null;
		CustomDialogTypeShortButton.Builder builder;
		switch (id) {

			case 1000:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기에 연결되었습니다.").setNegativeButton("확인",
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});
				CustomDialog = builder.create();
				break;

			case 1001:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기와 연결이 해제되었습니다").setNegativeButton("확인",
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog = builder.create();
				break;

			case 1004:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기를 찾을 수가 없습니다.").setNegativeButton("확인",
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog = builder.create();
				break;

			case 1005:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기 연결에 실패하였습니다").setNegativeButton("확인",
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog = builder.create();
				break;

			case 1008:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기와 연결할 수 없습니다").setNegativeButton("확인",
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});
				CustomDialog = builder.create();
				break;

			case 2000:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기와 연결할 수 없습니다").setNegativeButton("확인",
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});
				CustomDialog = builder.create();
				break;

			/**
			 * 공지사항 요청실패
			 */
			case 5:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("공지사항 요청에 실패하였습니다.\n재요청 하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A retry sends the notice request again, which appends to the
								// lists; run() still shows index 0.
								httpConnect(MainMenu.this, 140002);
								dialog.dismiss();
							}
						}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog = builder.create();
				break;

			case 21542:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
						.setNegativeButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog = builder.create();

				break;

			case 130002:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("로그아웃 하시겠습니까?")
						.setPositiveButton("로그아웃", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Dismisses first, then sends the logout request, whose success
								// posts pushEnabledRunnable.
								httpConnectLogout(pushEnabledRunnable, 140002);
							}
						}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog = builder.create();
				break;



		}
		return CustomDialog;
	}

	/**
	 * Solution Dialog
	 *
	 */
	private Dialog SolutionDialog(boolean connected, String model_name) {
		// Fills the builder with the connection flag, the model and the stored screen name, and
		// returns the created dialog unshown for the caller to show.
		SolutionDialog.Builder solution = new SolutionDialog.Builder(this);

		solution.setData(connected, model_name, prefUtil.getPrefData("key_screen_name",""));

		return solution.create();
	}

	/**
	 * 공지사항 Runnable Thread
	 */
	@Override
	public void run() {

		// Runs on the UI thread through the handler posted by the notice callback.
		CustomLog.e("RUN ACCOUNT CODE : " + accountCode);

		if (accountCode.equals("200")) {
			// Code "200" with an empty data array dismisses the spinner and offers a retry; any
			// other code offers the retry directly.
			if (noData) {

				if (wheelDialog != null) {
					wheelDialog.dismiss();
				}

				onCreateDialog(5).show();

			} else {

				CustomLog.e("ACCOUNT CODE : " + accountCode);

				// write_dt is parsed as yyyyMMdd and shown as yyyy.MM.dd; a value that fails to
				// parse is logged and nothing is loaded.
				SimpleDateFormat trans_format = new SimpleDateFormat(
						"yyyyMMdd");
				Date to;
				try {
					to = trans_format.parse(accountWrite_dt.get(0));

					SimpleDateFormat date_format = new SimpleDateFormat(
							"yyyy.MM.dd");
					// Far zoom, overview mode and a wide viewport fit the page to the WebView
					// width.
					noticeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
					noticeWebView.getSettings().setLoadWithOverviewMode(true);
					noticeWebView.getSettings().setUseWideViewPort(true);
					// Loads the first subject, contents and formatted date with a null base URL
					// and UTF-8 encoding.
					noticeWebView.loadDataWithBaseURL(null, htmlWebView(
							accountSubject.get(0), accountContents.get(0), ""
									+ date_format.format(to)), "text/html",
							"UTF-8", null);
					noticeWebView.setHorizontalScrollBarEnabled(false);
					noticeWebView.setVerticalScrollBarEnabled(false);

				} catch (ParseException e) {
					CustomLog.e(e.getMessage(), e);
					e.printStackTrace();
				}
			}
		} else if (!accountCode.equals("200")) {
			onCreateDialog(5).show();
		}

	}

	/**
	 * 공지사항 HTML Web data
	 *
	 * @param subject
	 * @param contents
	 * @param write_dt
	 * @return
	 */
	public String htmlWebView(String subject, String contents, String write_dt) {
		// Only a negative width is replaced; zero is kept as is.
		if (deviceWidth < 0) {
			deviceWidth = 320;
		}

		CustomLog.d("SIZE", "deviceWidth " + deviceWidth);

		String html;
		// html 내부에서 viewport 설정

		html = "<html><meta name='viewport' content='width=device-width,initial-scale=1.0,"
				+ "minimum-scale=1.0,maximum-scale=1.0'>"
				+ "<body leftmargin=0 topmargin=0><div style=\"margin:0px;overflow-x:hidden;"
				+ "word-wrap:break-word;word-break: break-all;\"><div style=\"padding:15px;background:#e5e5e5;\">"
				+ "<div style=\"font-family:monospace;color:#333;line-height:30px;font-size:18px;font-weight:bold;\">"
				+ "%s</div><div style=\"font-family:monospace;color:#848587;margin:5px;font-size:12px;font-weight:bold;\">"
				+ "%s</div></div></div><div style=\"font-family:monospace;overflow-x:hidden;margin:15px;"
				+ "word-wrap:break-word;word-break: break-all;font-size:18px;\">"
				+ "%s</div></body></html>";

		// The placeholders appear in the order subject, date, contents, so the arguments follow
		// that order. Contents are inserted as raw HTML, and % signs inside the values are copied
		// literally, not read as format codes.
		return String.format(html, subject, write_dt, contents);
	}

	public void onBackCall() {

		// Calls onBackPressed directly, which does not pass through onKeyDown, so the exit
		// confirmation there is skipped.
		onBackPressed();

	}

	public void onPayatFinish() {

		// Clears login preferences with logOut(1), empties the groupchat table and closes the
		// database, then opens login with the activities above it cleared.
		prefUtil.logOut(1);
		sql_db = kkokjeeDB.getWritableDatabase();
		sql_db.delete("groupchat", null, null);

		kkokjeeDB.close();

		Intent login_go = new Intent(this, Login.class);
		login_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(login_go);
		finish();

	}

	/**
	 * Posted after the logout response; it acts only when accountCode is "200", so any other code
	 * leaves the user on this screen.
	 */
	class PushEnabledRunnable implements Runnable {

		@Override
		public void run() {

			if (accountCode.equals("200")) {

				// A dongle preference of "k2smart" selects logOut(1) and any other value
				// logOut(0); onPayatFinish always passes 1.
				if (prefUtil.getPrefData("dongle", "").equals("k2smart")) {
					prefUtil.logOut(1);
				} else {
					prefUtil.logOut(0);
				}

				// Empties both the groupchat and commnetData tables, while onPayatFinish empties
				// only groupchat.
				sql_db = kkokjeeDB.getWritableDatabase();
				sql_db.delete("groupchat", null, null);

				sql_db.delete("commnetData", null, null);

				kkokjeeDB.close();

				Intent login_go = new Intent(MainMenu.this, Login.class);
				login_go.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login_go);
				finish();

			}
		}

	}

}
