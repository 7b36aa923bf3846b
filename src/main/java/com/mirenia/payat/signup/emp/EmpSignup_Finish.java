/*
 * Last employee signup screen: its button starts the Login activity and finishes the host, so back
 * from login does not return here.
 */
package com.mirenia.payat.signup.emp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirenia.payat.R;
import com.mirenia.payat.login.Login;

public class EmpSignup_Finish extends Fragment implements OnClickListener{

	private Button btn_join;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.emp_signup_finish, null);
		
		init();
		return view;
	}
	public void init(){
		btn_join = (Button)view.findViewById(R.id.emp_join_btn);
		btn_join.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		if(btn_join == v){
			startActivity(new Intent(getActivity(),Login.class));
			getActivity().finish();
			
		}
		
	}

}
