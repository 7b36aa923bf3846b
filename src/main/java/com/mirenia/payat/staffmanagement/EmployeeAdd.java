/*
 * Collects a new employee's name, login id, phone, password and email, checks them when the add
 * button is pressed, and sends them to the employee-add address through AsyncHttpConnecter.
 * onClick runs the checks and calls httpConnect(this, 1). The observer in httpConnect stores the
 * last response's code and message in fields and posts this fragment's run() to a Handler. run()
 * then reads those fields to show success or failure. On success, run() asks the RootEmployee
 * activity to step back and replace the list, the same two calls the back key makes in onKeyDown.
 */
package com.mirenia.payat.staffmanagement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeAdd extends Fragment implements View.OnClickListener, Runnable{
	private View view;
	private Button btn_add;
	private EditText ipt_email,ipt_name,ipt_id,ipt_phone,ipt_pwd1,ipt_pwd2;
	private String emp_phone;
	/**
	 * Holds the password text after KkokjeeUtil.makeSha256Key has processed it; only this value,
	 * not the raw text, is sent.
	 */
	private String pwdSha256;
	/**
	 * message and accountCode are written by the connection observer and read later by run(), so
	 * run() must only be posted after they are set.
	 */
	private String message = "";
	private String accountToken;
	private String accountCode;
	private String accountData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.employee_add, container, false);
		
		// Read only here, so a token that changes later in PayAtSingleton is not seen until the
		// view is created again.
		accountToken = PayAtSingleton.getInstance().getToken();

		// init looks up widgets in view, so it must follow the inflate above.
		init();
		return view;
	}
	public void init(){
		ipt_email = (EditText) view.findViewById(R.id.emp_add_Email);
		ipt_name = (EditText) view.findViewById(R.id.emp_add_name);
		ipt_id = (EditText) view.findViewById(R.id.emp_add_id);
		ipt_phone = (EditText) view.findViewById(R.id.emp_add_phon);
		ipt_pwd1 = (EditText) view.findViewById(R.id.emp_add_pw1);
		ipt_pwd2 = (EditText) view.findViewById(R.id.emp_add_pw2);
		
		btn_add = (Button) view.findViewById(R.id.emp_add_btn);
		btn_add.setOnClickListener(this);
		
	}
	/**
	 * Calls KkokjeeUtil.inputKeyHide for each of the six input fields in turn; onKeyDown uses it
	 * before leaving the screen.
	 */
	public void keybordHide(){

		KkokjeeUtil.inputKeyHide(getActivity(), ipt_name);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_id);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_phone);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_pwd1);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_pwd2);
		KkokjeeUtil.inputKeyHide(getActivity(), ipt_email);
	}
	@Override
	public void onClick(View v) {
		if(btn_add == v){
			// The number is split into three parts and rejoined with dashes before validation,
			// e.g. parts 010, 1234 and 5678 give 010-1234-5678; an empty first part is rejected
			// below as a malformed number.
			String[] phoneStr = KkokjeeUtil.getSplitTellNo(ipt_phone.getText().toString());
			emp_phone = phoneStr[0]+"-"+phoneStr[1]+"-"+phoneStr[2];
			
			// Checks run in order and stop at the first failure, which shows one toast and sends
			// nothing.
			if(ipt_name.getText().toString() == null || ipt_name.getText().toString().length() < 1 ){
				LoadingDialog.toast(this.getActivity(), "직원 이름을 입력하세요");
				return;
			}
			else if(ipt_id.getText().toString() ==  null || ipt_id.getText().toString().length() < 1){
				LoadingDialog.toast(this.getActivity(), "직원 아이디를입력하세요");
				return;
			}
			else if(ipt_phone.getText().toString() == null || ipt_phone.getText().toString().length() < 1){
				LoadingDialog.toast(this.getActivity(), "직원 전화번호를입력하세요");
				return;
			}
			else if(phoneStr[0].equals("")){
				LoadingDialog.toast(this.getActivity(), "전화번호 입력이 잘못되었습니다!");    
				return;
			}
			else if(ipt_pwd1.getText().toString().length()<4){
				LoadingDialog.toast(this.getActivity(), "패스워드는 4자 이상입니다.");
				return;
			}
			else if(ipt_pwd1.getText().toString() == null || ipt_pwd1.getText().toString().length() < 1){
				LoadingDialog.toast(this.getActivity(), "패스워드를 입력하세요");
				return;
			}
			else if(ipt_pwd2.getText().toString() == null || ipt_pwd2.getText().toString().length() < 1){
				LoadingDialog.toast(this.getActivity(), "패스워드 확인란을 입력하세요");
				return;
			}
			else if(!ipt_pwd1.getText().toString().equals(ipt_pwd2.getText().toString())){
				LoadingDialog.toast(this.getActivity(), "입력한 패스워드가 다릅니다.");
				return;
			}
			else if(ipt_email.getText().toString() == null || ipt_email.getText().toString().length() < 1){
				LoadingDialog.toast(this.getActivity(), "이메일을 입력해주세요.");
				return;
			}
			
			Boolean Regex_bool = false;
			String passwordcheck = ipt_pwd1.getText().toString(); // 패스워드 체크
			String input = passwordcheck;
	        // The lookaheads require at least one ASCII letter, one digit and one of !@#$%^&*(),
	        // and matches() needs the whole string to be 8 or more characters, e.g. abc12345 fails
	        // for lack of a symbol while abc1234! passes.
	        String regexAtLeastOneLetterOneDigit = "((?=.*[a-zA-Z])(?=.*[0-9])(?=.*[!@#$%^&*()]).{8,})";
	        Pattern p = Pattern.compile(regexAtLeastOneLetterOneDigit);
	        Matcher m = p.matcher(input);
	        Regex_bool = m.matches();
	        if(!Regex_bool){
	        	LoadingDialog.toast(this.getActivity(), "비밀번호는 8글자 이상 영문대소문자 및 특수기호가 포함되어야 합니다");
				return;
	        }
	            
			// Reaching here means every check passed; gubun 1 selects the add request.
			httpConnect(this,1);
		}
	}
	protected void httpConnect(final Runnable run, final int gubun) {
		// Created on the calling thread, which is the click thread here, so run() posted to it
		// runs on that thread and can update views.
		final Handler handler = new Handler();

		final AsyncHttpConnecter.ConnectorObsever connectionObserver = new AsyncHttpConnecter.ConnectorObsever() {
			
			@Override
			public void connectionSuccess(ArrayList<JSONObject> AlObj) {
				// When the fragment is detached there is no activity to report to, so only the
				// loading dialog is closed.
				RootEmployee root = (RootEmployee) getActivity();
				if (root == null) {
					LoadingDialog.modalOffLoading();
					return;
				}
				root.setList(true);
				
				// Each response object overwrites the fields, so with several objects the last
				// one's code and message decide the outcome.
				for(JSONObject jo : AlObj){
					try {
						accountCode = jo.getString("code");
						accountData = jo.optString("data");
						if(accountCode.equals("200")){
						}
						message = jo.optString("message");
						} catch (JSONException e) {
							e.printStackTrace();
					}
				}
				// run() reads accountCode, so it is posted only after the loop has stored the
				// value.
				handler.post(run);
				LoadingDialog.modalOffLoading();
			}
			@Override
			public void connectionFail() {
				// Closes the loading dialog and shows a one-button dialog reporting that the
				// server could not be reached; nothing is retried.
				LoadingDialog.modalOffLoading();
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
				builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
				.setNegativeButton("예",
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
				CustomDialogTypeShortButton alertDlg = builder.create();
		        alertDlg.show();
			}
		};
		// Only gubun 1 sends a request; any other value builds the observer and returns without
		// connecting.
		if (gubun == 1) {	
			pwdSha256 = ipt_pwd1.getText().toString();
		    pwdSha256 = KkokjeeUtil.makeSha256Key(pwdSha256);
		    LoadingDialog.modalOnLoading(getActivity(), "서버에 직원을 등록중입니다.");
			// Sends name/value pairs in this order: screen_name, password (the processed value),
			// mobile (the dashed phone), name, token and email. The port string from ConnectAddr
			// is parsed to an int here.
			new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(getActivity()),
					Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())), ConnectAddr.getEmployeeadd(getActivity()), connectionObserver, getActivity())
					.startConnectExecute("screen_name",ipt_id.getText().toString(),"password",pwdSha256,"mobile",emp_phone, "name",
							ipt_name.getText().toString(), "token", accountToken,"email",ipt_email.getText().toString());
		}
	}

	/**
	 * Not a Fragment override and always returns true. For the back key it hides the keyboard,
	 * then calls onBackCall before replaceList, the same order run() uses after a successful add.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			keybordHide();
			RootEmployee root = (RootEmployee) getActivity();
			root.onBackCall();
			root.replaceList();
		}
		return true;
	}
	@Override
	public void run() {
		if (getActivity() == null)
			return;
		// Comparing from the literal means a null accountCode, as when no response object arrived,
		// falls to the failure branch.
		if("200".equals(accountCode)){    	
			LoadingDialog.toast(this.getActivity(), "직원등록 완료");
			LoadingDialog.modalOffLoading();
			RootEmployee root = (RootEmployee) getActivity();
			root.onBackCall();
			root.replaceList();
		}else if(!"200".equals(accountCode)){
			// The server message is appended directly to the failure text; optString leaves it
			// empty when the response had none.
			LoadingDialog.toast(this.getActivity(), "직원등록 실패"+message);
			LoadingDialog.modalOffLoading();
		}
	}
}
