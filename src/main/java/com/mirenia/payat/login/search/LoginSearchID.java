/*
 * Shows a form that collects a user name and email for looking up an account ID. Clicking the
 * button checks three things in order: the name is not empty, the email is not empty, and the
 * email has a valid format. The first failed check shows an error toast. Once all pass, the values
 * are stored in PayAtSingleton and the host activity is asked to switch views with
 * DeteailFragment("", 1), where LoginSearchIDList reads them back.
 */
package com.mirenia.payat.login.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mirenia.payat.R;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;

public class LoginSearchID extends Fragment implements View.OnClickListener{
	
	private EditText id_search_name,id_search_email;
	private Button id_search_btn;
	private View view;
	private String accountName,accountEmail;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.login_search_id, null);
		
		init();
		
		return view;
	}
	
	/**
	 * Runs from onCreateView after view has been inflated, since every lookup goes through that
	 * view.
	 */
	public void init(){

		id_search_name = (EditText)view.findViewById(R.id.id_search_name);
		id_search_email = (EditText)view.findViewById(R.id.id_search_email);
		
		id_search_btn = (Button)view.findViewById(R.id.id_search_btn);
		id_search_btn.setOnClickListener(this);
	}
		
	@Override
	public void onClick(View v) {
	    if(id_search_btn == v){
				KkokjeeUtil kkokjeeUtil = new KkokjeeUtil();
				kkokjeeUtil.EmailValidator();
				// The format result is computed before the emptiness checks, but it only takes
				// effect after both fields have passed.
				boolean ok = kkokjeeUtil.Emailvalidate(id_search_email.getText().toString());
				if (id_search_name.getText().toString() == null
						|| id_search_name.getText().toString().length() < 1) {
					
					KkokjeeUtil.errToast(getActivity(), "사용자 이름을 입력하세요");
					
				} else if (id_search_email.getText().toString() == null
						|| id_search_email.getText().toString().length() < 1) {
					
					KkokjeeUtil.errToast(getActivity(), "이메일을 입력하세요");
					
				} else if (!ok) {
					
					KkokjeeUtil.errToast(getActivity(), "이메일 형식이 잘못되었습니다.");
					
				} else {
					// Reached only when all three checks pass. The cast below requires the hosting
					// activity to be a RootLoginSearchID.
					accountName = id_search_name.getText().toString();
					accountEmail = id_search_email.getText().toString();
					//싱글톤 값 set
					PayAtSingleton atSingleton = PayAtSingleton.getInstance();
					atSingleton.setName(accountName);
					atSingleton.setEmail(accountEmail);
					
					((RootLoginSearchID)getActivity()).DeteailFragment("",1);
				}
		}
	}
}
