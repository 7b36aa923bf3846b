/*
 * Runs a merchant signup form: it collects the representative's name, phone, mobile number,
 * business name, business type and business number, checks them along with the terms agreement,
 * and sends them with the stored token to the business endpoint through AsyncHttpConnecter. The
 * response observer copies code, message and data into fields and then posts the fragment itself,
 * as a Runnable, to a Handler. run() reads those fields and either stores the account step and
 * asks RootMerchant to show the next fragment, or shows the server's failure message.
 */
package com.mirenia.payat.merchant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class merchantSign extends Fragment implements View.OnClickListener, Runnable {
	private String token;
	private View view;
	private Button btn_first_join, btn_first_agr;
	private Button btn_cancle;
	ImageView btn_first_gubun;
	private EditText ipt_name, ipt_tel, ipt_tel2, ipt_sanho, ipt_gubun, ipt_num;

	private String message = "";
	private String phone;// 전화번호
	private String mobile;// 휴대전화번호

	/**
	 * These are written by connectionSuccess and read later in run(), so they carry the server
	 * response between the network callback and the Handler-posted step.
	 */
	private String accountCode, accountStep, accountData;
	private String userBusinessNum;
	private String userType;
	private String userCeoName;
	private String business_name;
	/**
	 * Set when the terms button opens the terms screen and never reset, so one tap satisfies the
	 * later check for the rest of the fragment's life.
	 */
	private Boolean isAgreeCheck = false;
	private CheckBox check_agree;

	/**
	 * The picker shows these labels; index 0 maps userType to "personal_business" and any other
	 * choice maps it to "ltd_business".
	 */
	private final String[] usertype = { "개인사업자", "법인사업자" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.merchant_first, null);
		new PrefUtil(getActivity());
		// The token is read once when the view is created and sent unchanged with the signup
		// request.
		token = PayAtSingleton.getInstance().getToken();
		init();
		return view;
	}

	public void init() {
		btn_cancle = (Button) view.findViewById(R.id.affiliate_canclebtn);
		ipt_name = (EditText) view.findViewById(R.id.affiliate_first_name);
		ipt_tel = (EditText) view.findViewById(R.id.affiliate_first_tel);
		ipt_tel2 = (EditText) view.findViewById(R.id.affiliate_tel2);
		ipt_sanho = (EditText) view.findViewById(R.id.affiliate_first_sanhoname);
		ipt_gubun = (EditText) view.findViewById(R.id.affiliate_first_sanghogubun);
		ipt_num = (EditText) view.findViewById(R.id.affiliate_first_sabun);
		btn_first_gubun = (ImageView) view
				.findViewById(R.id.affiliate_first_gubunbtn);
		btn_first_join = (Button) view.findViewById(R.id.affiliate_endbtn);

		btn_cancle.setOnClickListener(this);
		btn_first_gubun.setOnClickListener(this);
		ipt_gubun.setOnClickListener(this);
		btn_first_agr = (Button) view.findViewById(R.id.agrbtn1);
		check_agree = (CheckBox) view.findViewById(R.id.agrcheck1);
		btn_first_join.setOnClickListener(this);
		btn_first_agr.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The text field and the icon open the same picker; the field shows the Korean label,
		// while userType holds the code that is sent.
		if (v == ipt_gubun || v == btn_first_gubun) {// 구분 버튼
			new AlertDialog.Builder(getActivity())
					.setItems(usertype,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ipt_gubun.setText(usertype[which]);
									if (usertype[which].equals("개인사업자"))
										userType = "personal_business";
									else
										userType = "ltd_business";
								}
							}).show();
		} else if (v == btn_first_agr) {
			startActivity(new Intent(getActivity(), agrText.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			// The flag turns true as soon as the activity is started, not when the user finishes
			// reading.
			isAgreeCheck = true;
		} else if (v == btn_first_join) {

			// Fields are checked in screen order, and each failure shows one toast and returns, so
			// the user sees only the first problem.
			if (ipt_name.getText().toString() == null
					|| ipt_name.getText().toString().length() < 1) {
				KkokjeeUtil.errToast(getActivity(), "대표자 이름을 입력하세요");
				return;
			}
			if (ipt_tel.getText().toString() == null
					|| ipt_tel.getText().toString().length() < 1) {
				KkokjeeUtil.errToast(getActivity(), "전화 번호를 입력하세요");
				return;
			}
			if (ipt_tel2.getText().toString() == null
					|| ipt_tel2.getText().toString().length() < 1) {
				KkokjeeUtil.errToast(getActivity(), "휴대 전화 번호를 입력하세요");
				return;
			}
			if (ipt_sanho.getText().toString() == null
					|| ipt_sanho.getText().toString().length() < 1) {
				KkokjeeUtil.errToast(getActivity(), "상호명을 입력하세요");
				return;
			}
			if (ipt_gubun.getText().toString() == null
					|| ipt_gubun.getText().toString().length() < 1) {
				KkokjeeUtil.errToast(getActivity(), "사업자 구분을 선택하세요");
				return;
			}
			if ((ipt_num.getText().toString() == null)
					|| (ipt_num.getText().toString().length() < 1)) {
				KkokjeeUtil.errToast(getActivity(), "사업자번호를 입력하세요");
				return;
			}
			// Both the checkbox and an earlier tap on the terms button are required before
			// submitting.
			if (!check_agree.isChecked()) {
				KkokjeeUtil.errToast(getActivity(), "약관에 동의해주시기바랍니다.");
				return;
			}
			if (!isAgreeCheck) {
				KkokjeeUtil.errToast(getActivity(), "약관버튼을 눌러 약관을 읽어주세요");
				return;
			}

			userBusinessNum = ipt_num.getText().toString();
			userCeoName = ipt_name.getText().toString();
			business_name = ipt_sanho.getText().toString();

			// The split result is used as three parts joined with hyphens, so parts "02", "123"
			// and "4567" become "02-123-4567"; an empty first part is treated as invalid input.
			String[] splitNo = KkokjeeUtil.getSplitTellNo(ipt_tel.getText()
					.toString());

			if (splitNo[0].equals("")) {
				KkokjeeUtil.errToast(getActivity(), "전화번호 입력이 잘못되었습니다!");
				return;
			}
			phone = splitNo[0] + "-" + splitNo[1] + "-" + splitNo[2];

			String[] splitNo1 = KkokjeeUtil.getSplitTellNo(ipt_tel2.getText()
					.toString());
			if (splitNo1[0].equals("")) {
				KkokjeeUtil.errToast(getActivity(), "휴대전화 입력이 잘못되었습니다!");
				return;
			}
			mobile = splitNo1[0] + "-" + splitNo1[1] + "-" + splitNo1[2];

			// Passing this makes run() the callback for the response.
			httpConnect(this, 5);
		} else if (btn_cancle == v) {
			((RootMerchant) getActivity()).onBackCall();
		}
	}

	protected void httpConnect(Runnable run, int requestCode) {
		// The Handler is bound to the thread calling httpConnect, here the click handler's UI
		// thread, so run() can touch views safely.
		final Handler handler = new Handler();
		final Runnable runner = run;

		AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> array) {
				// Each object in the response overwrites the same fields, so the last one decides
				// the outcome; a JSONException only logs, keeping whatever values were set before
				// it.
				Iterator<JSONObject> iter = array.iterator();

				while (iter.hasNext()) {
					JSONObject rJSON = iter.next();
					try {
						accountCode = rJSON.getString("code");
						message = rJSON.getString("message");
						accountData = rJSON.getString("data");
						JSONObject tData = new JSONObject(accountData);
						accountStep = tData.getString("step");
						// The step is stored in the singleton here, and run() stores it again on
						// success.
						PayAtSingleton.getInstance().setStep(accountStep);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The loading dialog is closed before run() is queued, so the result screen or
				// toast appears without it.
				LoadingDialog.modalOffLoading();
				handler.post(runner);
			}
			@Override
			public void connectionFail() {
				// On failure run() is never posted, so the user sees no error toast, only the
				// dialog closing.
				LoadingDialog.modalOffLoading();
			}
		};
		
		
		// The modal dialog is shown before the request starts and is closed by either observer
		// callback.
		LoadingDialog.modalOnLoading(getActivity(), "회원가입중 입니다.");
		// The port string is parsed with Integer.parseInt, and the form values go as alternating
		// key and value arguments in this order.
		new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol),ConnectAddr.getHost(getActivity()),Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),ConnectAddr.getBusiness(getActivity()),obsever,getActivity()).startConnectExecute("type", userType, "bsn", userBusinessNum, 
				"ceo_name", userCeoName, "phone", phone, "mobile", mobile, "business_name", business_name,	"token", token);
	}

	@Override
	public void run() {
		// The result code is compared as the string "200", not as a number.
		if (accountCode.equals("200")) {

			PayAtSingleton payat = PayAtSingleton.getInstance();

			payat.getStep();
			JSONObject re;
			try {
				// accountData is parsed again, so the step stored here comes from the same data
				// object read in the observer.
				re = new JSONObject(accountData);
				String step2 = re.getString("step");
				payat.setStep(step2);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The keyboard is hidden for the input fields before the fragment is replaced, so it
			// does not stay open over the next screen.
			KkokjeeUtil.inputKeyHide(getActivity(), ipt_name);
			KkokjeeUtil.inputKeyHide(getActivity(), ipt_tel);
			KkokjeeUtil.inputKeyHide(getActivity(), ipt_tel2);
			KkokjeeUtil.inputKeyHide(getActivity(), ipt_sanho);
			KkokjeeUtil.inputKeyHide(getActivity(), ipt_sanho);
			KkokjeeUtil.inputKeyHide(getActivity(), ipt_num);
			((RootMerchant) getActivity()).DeteailFragment("", 0);
		} else if (!accountCode.equals("200")) {
			// The server's message is added to the failure text, so the user sees why signup was
			// rejected.
			KkokjeeUtil.errToast(getActivity(), "가입에 실패하였습니다. :" + message);
			LoadingDialog.modalOffLoading();
		}

	}
}
