/*
 * Collects a user ID and an email, checks them locally, then sends a password-reset request and
 * shows a dialog with the result. onClick validates the two fields and the email format, then
 * calls httpConnect with this activity as the task and code 140002. On success, the observer
 * copies code, status, message and data from the returned JSON objects into the account fields,
 * then posts run on a Handler. run reads accountCode: "200" shows dialog 6, which leaves the
 * screen on confirm, and any other value shows dialog 5 with the server message. A network failure
 * shows dialog 21542 instead.
 */
package com.mirenia.payat.login.search;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSearchPW extends FragmentNaviActivity implements View.OnClickListener, Runnable {
	private EditText pw_search_id;
	private EditText pw_search_email;
	private Button pw_search_btn;

	private String accountCode = "";
	private String accountStatus;
	private String accountMessage = "";
	private String accountData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window out of screenshots and non-secure displays; the version
		// check skips it below API level 11.
		if (Build.VERSION.SDK_INT >= 11)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


		setContentView(R.layout.login_search_pw);
		init();
	}

	private void init() {
		pw_search_id = (EditText) findViewById(R.id.login_search_pw_name);
		pw_search_email = (EditText) findViewById(R.id.login_search_pw_email);
		pw_search_btn = (Button) findViewById(R.id.login_search_pw_btn);
		pw_search_btn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than only at creation, so the check repeats each time the
		// user returns to this screen.
		VaccineUtil.rootingCheck(this);
	}

	protected void httpConnect(Runnable task, int httpCode) {
		// The Handler binds to the thread that calls httpConnect, which is the UI thread when
		// called from onClick, so the posted task runs there and can show dialogs.
		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever connectionObserver = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> objects) {
				// Each object overwrites the same fields, so the last one wins. An empty list
				// leaves earlier values, so on first use accountCode stays "" and run shows dialog
				// 5. A JSONException stops at the missing key, so earlier keys of that object are
				// still set.
				for (JSONObject object : objects) {
					try {
						accountCode = object.getString("code");
						accountStatus = object.getString("status");
						accountMessage = object.getString("message");
						accountData = object.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The task is only queued here, so run executes after the loading dialog below has
				// been turned off.
				handler.post(task);
				LoadingDialog.modalOffLoading();
			}
			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				onCreateDialog(21542).show();
			}
		};
		AsyncHttpConnecter httpConnecter;
        // Only code 140002 starts a request; any other code does nothing, not even show the
        // loading dialog.
        switch (httpCode){
		case 140002:
			LoadingDialog.modalOnLoading(this, "비밀번호 변경요청 중입니다.");
			httpConnecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getPasswordReset(this), connectionObserver, this);
			// Sends the email field under "email" and the ID field under "screen_name", read from
			// the views at the moment of sending.
			httpConnecter.startConnectExecute("email", pw_search_email.getText().toString(), "screen_name",pw_search_id.getText().toString());
			break;
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Any id other than 5, 6 or 21542 returns null, so callers that call show() on the result
		// must pass one of those.
		Dialog dialog = null;
		CustomDialogTypeShortButton.Builder builder;
		switch (id) {
		case 5:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder
					.setMessage(accountMessage + "\n이름과 이메일을 확인해주세요")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		case 6:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder
					.setMessage("가입시 등록한 이메일에서 비밀번호를 변경하실 수 있습니다.\n바로 확인 후 변경해 주시기 바랍니다.")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// After a successful request, confirming also leaves the
									// screen through onBackPressed.
									onBackCall();
								}
							});
			dialog = builder.create();
			break;
		case 21542:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder
					.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
					.setNegativeButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	public void run() {

		// Example: a code of "200" shows dialog 6; "400" or the initial "" shows dialog 5.
		if (accountCode.equals("200")) {
			onCreateDialog(6).show();

		} else if (!accountCode.equals("200")) {
			onCreateDialog(5).show();
		}

	}

	public void onBackCall() {
		onBackPressed();

	}

	@Override
	public void onClick(View v) {
		if (pw_search_btn == v) {
			KkokjeeUtil kkoUtil = new KkokjeeUtil();
			kkoUtil.EmailValidator();
			// The email is validated before the empty checks, but its result is only used after
			// the ID and email are both known to be non-empty; EmailValidator() is called on the
			// instance before Emailvalidate.
			boolean pw_email_valid = kkoUtil.Emailvalidate(pw_search_email.getText().toString().toString());

			// Checks run in order: ID empty, email empty, email format. The first failure shows a
			// toast and returns without a request. toString() never yields null here, so the
			// length test is what decides.
			if (pw_search_id.getText().toString() == null || pw_search_id.getText().toString().length() < 1) {
				KkokjeeUtil.errToast(LoginSearchPW.this, "사용자 아이디를 입력하세요");
				return;
			} else if (pw_search_email.getText().toString() == null || pw_search_email.getText().toString().length() < 1) {
				KkokjeeUtil.errToast(LoginSearchPW.this, "이메일을 입력하세요");
				return;
			} else if (!pw_email_valid) {
				KkokjeeUtil.errToast(LoginSearchPW.this, "이메일 형식이 잘못되었습니다.");
				return;
			}else{
								
			httpConnect(this,140002);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 뒤로(BACK)버튼을 클릭했을 때 작업
			onBackCall();
			return true;
		}
		// BACK goes back; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including when the screen is left after a successful reset.
		KkokjeeUtil.clearApplicationCache(this, null);

	}


}
