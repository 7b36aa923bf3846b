package com.mirenia.payat.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.main.MainMenu;
import com.mirenia.payat.R;
import com.mirenia.payat.login.search.LoginSearchPW;
import com.mirenia.payat.login.search.RootLoginSearchID;
import com.mirenia.payat.signup.RootSignup;
import com.mirenia.payat.signup.emp.RootEmpSignup;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;
import com.solrelia.smartmedic.core.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs the store in with its id and password (authorize), fills the session and
 * opens MainMenu. Logout and account switches come back here with CLEAR_TOP|SINGLE_TOP.
 */
public class Login extends Activity implements View.OnClickListener {

	/**
	 * True while a log-in is on its way to the server, so a second tap sends nothing. UserData
	 * clears it on an account switch.
	 */
	public static boolean isButtoneClick = false;

	private static final int MAIN_MENU = 100;

	private EditText ipt_id;
	private EditText ipt_pw;
	private PrefUtil prefUtil;
	/** md5 of the device fingerprint, sent as "uuid" and the key of key_userdata. */
	private String uuid;
	private String accountCode = "", accountData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		prefUtil = new PrefUtil(this);
		uuid = KkokjeeUtil.makeMd5("35" + Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE
				+ Build.DISPLAY + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS
				+ Build.TYPE + Build.USER
				+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

		ipt_id = (EditText) findViewById(R.id.ipt_login_id);
		ipt_pw = (EditText) findViewById(R.id.ipt_login_pw);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_login_search_id).setOnClickListener(this);
		findViewById(R.id.btn_login_search_pw).setOnClickListener(this);
		findViewById(R.id.btn_login_signup).setOnClickListener(this);
		findViewById(R.id.btn_login_emp_signup).setOnClickListener(this);

		// 백신 검사: 결과는 onActivityResult 에서 본다
		VaccineUtil.initVaccine(this);
		VaccineUtil.runVaccine(this);
		enter(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		enter(intent);
	}

	/**
	 * A partner app's hand-over from ApiLgoin (which has filled the session) opens MainMenu; after
	 * an account switch (UserData.logout) the saved id and password log in again.
	 */
	private void enter(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && extras.getString("access_token") != null) {
			PayAtSingleton singleton = PayAtSingleton.getInstance();
			singleton.setPartner_token(extras.getString("access_token"));
			singleton.setPartner_id(extras.getString("screen_name"));
			singleton.setPartner_employee_id(extras.getString("employee_screen_name"));
			singleton.setUUID(uuid);
			startActivityForResult(new Intent(this, MainMenu.class), MAIN_MENU);
			return;
		}
		// The id of the last account, kept by a log-out with logOut(1) and by an account switch.
		ipt_id.setText(prefUtil.getPrefData("key_screen_name", ""));
		String userData = prefUtil.getPrefData("key_userdata", "");
		if (userData.length() > 0) {
			try {
				// key_userdata holds the password's sha256, sealed with the uuid.
				onHttpConnectLogin(SimpleCrypto.decrypt(uuid, userData));
			} catch (Exception e) {
				CustomLog.e(e.getMessage(), e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			if (ipt_id.getText().toString().length() == 0) {
				makeDialog("아이디를 입력해주세요.").show();
			} else if (ipt_pw.getText().toString().length() == 0) {
				makeDialog("비밀번호를 입력해주세요.").show();
			} else {
				KkokjeeUtil.inputKeyHide(this, ipt_pw);
				onHttpConnectLogin(KkokjeeUtil.makeSha256Key(ipt_pw.getText().toString()));
			}
		} else if (v.getId() == R.id.btn_login_search_id) {
			startActivity(new Intent(this, RootLoginSearchID.class));
		} else if (v.getId() == R.id.btn_login_search_pw) {
			startActivity(new Intent(this, LoginSearchPW.class));
		} else if (v.getId() == R.id.btn_login_signup) {
			startActivity(new Intent(this, RootSignup.class));
		} else if (v.getId() == R.id.btn_login_emp_signup) {
			startActivity(new Intent(this, RootEmpSignup.class));
		}
	}

	/** authorize, as AddAccountDialog sends it; on success the session is filled and MainMenu opens. */
	private void onHttpConnectLogin(String password_encrypt) {
		if (isButtoneClick) {
			return;
		}
		isButtoneClick = true;
		AsyncHttpConnecter.ConnectorObsever kkokjeeLoginObserver = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> parseredData) {
				isButtoneClick = false;
				LoadingDialog.modalOffLoading();
				for (JSONObject parsedPacket : parseredData) {
					try {
						accountCode = parsedPacket.getString("code");
						accountData = parsedPacket.getString("data");
						if (accountCode.equals("200")) {
							onLogin(new JSONObject(accountData));
						} else {
							makeDialog(accountData).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void connectionFail() {
				isButtoneClick = false;
				LoadingDialog.modalOffLoading();
				makeDialog("서버 접속에 실패했습니다.").show();
			}
		};
		LoadingDialog.modalOnLoading(this, "서버에 정보를 확인합니다.");
		new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol),
				ConnectAddr.getHost(this),
				Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
				ConnectAddr.getAuthorize(this),
				kkokjeeLoginObserver,
				this).startConnectExecute("screen_name", ipt_id.getText().toString(),
				"password", password_encrypt,
				"uuid", uuid,
				"name", Build.MODEL,
				"os", "android",
				"model", Build.MODEL,
				"version", getResources().getString(R.string.version_info));
	}

	/**
	 * Fills PayAtSingleton and the prefs from the authorize data: APILoginUtil's fields, then what
	 * it leaves out (token and uuid).
	 */
	private void onLogin(JSONObject data) throws JSONException {
		String pgStatus = data.getString("pg_account_status");
		if (pgStatus.equals("05") || pgStatus.equals("06")) {
			makeDialog("접속불가능한 회원 타입입니다.").show();
			return;
		}
		APILoginUtil.setPrefContext(this);
		APILoginUtil.getPrefData(data);
		APILoginUtil.setPrefData();

		PayAtSingleton singleton = PayAtSingleton.getInstance();
		singleton.setToken(data.getString("token"));
		singleton.setUUID(uuid);
		prefUtil.setPrefData("key_screen_name", data.getString("screen_name"));
		// MainMenu downloads the comment list again when the server's comment version is not the one kept.
		singleton.setCommentVersion(data.optString("comment_version"));
		prefUtil.setPrefData("comment_update", singleton.getCommentVersion().equals(prefUtil.getPrefData("comment_version", "")) ? "N" : "Y");

		ipt_pw.setText("");
		startActivityForResult(new Intent(this, MainMenu.class), MAIN_MENU);
	}

	/**
	 * MainMenu hands back payat_finish when the user leaves the app. The anti-malware scan closes the
	 * app when it ends with malware left (1100), on a rooted phone (1200) or under remote control (1250).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == VaccineUtil.VACCINE_REQUEST_CODE) {
			if (resultCode == Constants.EXIST_VIRUS_CASE2 || resultCode == Constants.RT_EXIT_APP || resultCode == Constants.CK_REMOTE) {
				finish();
			}
		} else if (data != null && "payat_finish".equals(data.getStringExtra("payat_finish"))) {
			finish();
		}
	}

	private Dialog makeDialog(String msg) {
		CustomDialogTypeShortButton.Builder customBuilder = new CustomDialogTypeShortButton.Builder(this);
		customBuilder.setMessage(msg).setNegativeButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return customBuilder.create();
	}
}
