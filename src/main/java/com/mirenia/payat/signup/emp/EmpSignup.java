/*
 * Registers a store employee from a form of name, id, phone, password and email. The fields are
 * checked in a fixed order, then sent with the hashed password and the host's master value. On
 * success, httpConnect stores the last response's code, data and message in fields and posts this
 * fragment as a Runnable. run() then reads those fields and either moves the host RootEmpSignup to
 * step 3 on code "200" or toasts the server message.
 */
package com.mirenia.payat.signup.emp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.AsyncHttpConnecter.ConnectorObsever;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.payat.merchant.agrText;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmpSignup extends Fragment implements OnClickListener, Runnable {

	private View view;
	private Button btn_add, btn_join, btn_first_agr;
	private EditText ipt_email, ipt_name, ipt_phone, ipt_id, ipt_pwd1, ipt_pwd2;
	private String message = "";
	private String accountCode, accountData, emp_phone, pwdSha256;
	private String master = "";
	private TextView txt_add_emp;
	private CheckBox check_agree;
	private RelativeLayout agree_layout;
	/**
	 * Set when the terms button is tapped, not when the terms are read; submission needs both this
	 * and the checkbox.
	 */
	private Boolean isAgreeCheck = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.employee_add, null);

		CustomLog.d("master", master);
		// The host must be a RootEmpSignup or this cast throws; the value is later sent as the
		// "master" parameter.
		master = ((RootEmpSignup) getActivity()).getmaster();
		CustomLog.d("master", master);
		init();
		return view;
	}

	public void init() {
		txt_add_emp = (TextView) view.findViewById(R.id.txt_add_emp);
		txt_add_emp.setText("가맹점 직원 등록");
		ipt_email = (EditText) view.findViewById(R.id.emp_add_Email);
		ipt_email.setHint("이메일을 입력해주세요");
		ipt_name = (EditText) view.findViewById(R.id.emp_add_name);
		ipt_name.setHint("사용자 이름을 입력해주세요");
		ipt_id = (EditText) view.findViewById(R.id.emp_add_id);
		ipt_id.setHint("아이디를 입력해주세요");
		ipt_phone = (EditText) view.findViewById(R.id.emp_add_phon);
		ipt_pwd1 = (EditText) view.findViewById(R.id.emp_add_pw1);
		ipt_pwd2 = (EditText) view.findViewById(R.id.emp_add_pw2);
		btn_add = (Button) view.findViewById(R.id.emp_add_btn);
		btn_join = (Button) view.findViewById(R.id.btn_blue_long_join);
		btn_first_agr = (Button) view.findViewById(R.id.agrbtn1);
		check_agree = (CheckBox) view.findViewById(R.id.agrcheck1);
		agree_layout = (RelativeLayout) view
				.findViewById(R.id.employee_ag_layout);
		// Only the join button is shown and wired; the add button is hidden and gets no listener.
		agree_layout.setVisibility(View.VISIBLE);

		btn_join.setVisibility(View.VISIBLE);
		btn_add.setVisibility(View.INVISIBLE);

		btn_join.setOnClickListener(this);
		btn_first_agr.setOnClickListener(this);
	}

	public void keybordHide() {
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_name);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_id);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_phone);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_pwd1);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_pwd2);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_email);
	}

	@Override
	public void onClick(View v) {

		if (btn_join == v) {
			String emp_string = ipt_phone.getText().toString();
			// The phone is split and rejoined before any check, on every tap, so empTellNo needs
			// at least three entries even for empty input; parts "010", "1234", "5678" give
			// "010-1234-5678".
			String[] empTellNo = KkokjeeUtil.getSplitTellNo(emp_string);
			emp_phone = empTellNo[0] + "-" + empTellNo[1] + "-" + empTellNo[2];
			// Checks run top to bottom and stop at the first failure with one toast; only when all
			// pass, including the checkbox and the terms-button tap, is the request sent with mode
			// 1.
			if (ipt_name.getText().toString() == null
					|| ipt_name.getText().toString().length() < 1) {
				LoadingDialog.toast(getActivity(), "이름을 입력하세요");
			} else if (ipt_id.getText().toString() == null
					|| ipt_id.getText().toString().length() < 1) {
				LoadingDialog.toast(getActivity(), "아이디를입력하세요");
			} else if (ipt_phone.getText().toString() == null
					|| ipt_phone.getText().toString().length() < 1) {
				LoadingDialog.toast(getActivity(), "전화번호를입력하세요");
			} else if (empTellNo[0].equals("")) {
				LoadingDialog.toast(getActivity(), "전화번호 입력이 잘못되었습니다!");
			} else if (ipt_pwd1.getText().toString().length() < 4) {
				LoadingDialog
						.toast(getActivity(), "패스워드는 4자 이상입니다.");
			} else if (ipt_pwd1.getText().toString() == null
					|| ipt_pwd1.getText().toString().length() < 1) {
				LoadingDialog.toast(getActivity(), "패스워드를 입력하세요");
			} else if (ipt_pwd2.getText().toString() == null
					|| ipt_pwd2.getText().toString().length() < 1) {
				LoadingDialog.toast(getActivity(), "패스워드 확인란을 입력하세요");
			} else if (!(ipt_pwd1.getText().toString()
					.equals(ipt_pwd2.getText().toString()))) {
				LoadingDialog.toast(getActivity(),
						"입력한 패스워드가 다릅니다.");
			} else if (ipt_email.getText().toString() == null
					|| ipt_email.getText().toString().length() < 1) {
				LoadingDialog.toast(getActivity(), "이메일을 입력해주세요.");
			} else if (!check_agree.isChecked()) {
				KkokjeeUtil.errToast(getActivity(), "약관에 동의해주시기바랍니다.");
			} else if (!isAgreeCheck) {
				KkokjeeUtil.errToast(getActivity(),
						"약관버튼을 눌러 약관을 읽어주세요");
			} else {
				httpConnect(this, 1);
			}
		} else if (v == btn_first_agr) {
			Intent inet = new Intent(getActivity(), agrText.class);
			inet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(inet);
			// Marked as read as soon as the terms screen starts; CLEAR_TOP with SINGLE_TOP reuses
			// an agrText instance already on the task's stack instead of stacking another.
			isAgreeCheck = true;
		}

	}

	protected void httpConnect(final Runnable runnable, int mode) {

		// Created on the calling thread, the one onClick runs on, so run() posted to it executes
		// on that thread's looper.
		final Handler handler = new Handler();
		final ConnectorObsever cBack = new ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> jsonObjects) {

				// Each object overwrites the fields, so run() sees the last one's values; a
				// missing "code" throws and leaves the earlier value in place.
				for (JSONObject jsonObject : jsonObjects) {
					try {
						accountCode = jsonObject.getString("code");
						accountData = jsonObject.optString("data");
						message = jsonObject.optString("message");
						accountCode.equals("200");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// run() is queued before the loading dialog is closed here, and run() closes it as
				// well.
				handler.post(runnable);
				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
						getActivity());

				builder.setMessage(
						"서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
						.setNegativeButton("예",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});

				builder.create().show();
			}

		};

		// Only mode 1 sends a request; any other mode builds the callback and returns without
		// connecting.
		if (mode == 1) {
			pwdSha256 = ipt_pwd1.getText().toString();
			// The plain password is replaced by the makeSha256Key result before sending; the port
			// string must parse as an int or parseInt throws.
			pwdSha256 = KkokjeeUtil.makeSha256Key(pwdSha256);
			LoadingDialog.modalOnLoading(getActivity(),
					"서버에 정보를 등록중입니다.");
			AsyncHttpConnecter conta1 = new AsyncHttpConnecter(getResources()
					.getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(getActivity()),
					Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),
					ConnectAddr.getEmployeeadd(getActivity()), cBack,
					getActivity());
			// Arguments alternate parameter name and value.
			conta1.startConnectExecute("screen_name", ipt_id.getText()
					.toString(), "password", pwdSha256, "mobile", emp_phone,
					"name", ipt_name.getText().toString(), "master", master,
					"email", ipt_email.getText().toString());
		}
	}

	@Override
	public void run() {
		// Comparing from the literal keeps a null accountCode, as when no code was parsed, in the
		// failure branch.
		if ("200".equals(accountCode)) {
			LoadingDialog.modalOffLoading();
			 ((RootEmpSignup) getActivity()).DeteailFragment("", 3);
		} else if (!"200".equals(accountCode)) {
			LoadingDialog.toast(getActivity(),
					"등록 실패 : " + message);
			LoadingDialog.modalOffLoading();
		}
	}
}
