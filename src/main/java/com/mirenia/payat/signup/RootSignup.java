/*
 * Runs the personal signup flow in one activity whose steps are fragments swapped into one
 * full-screen container. DeteailFragment builds a step on demand from a step constant, and
 * onCreate shows step SIGNUP first. The window is marked secure, VaccineUtil.rootingCheck runs on
 * each resume, and the application cache is cleared on destroy.
 */
package com.mirenia.payat.signup;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.signup.personal.SignupSeleteType;
import com.mirenia.payat.signup.personal.Signup_Authentication;
import com.mirenia.payat.signup.personal.Signup_Bank_Seleter;
import com.mirenia.payat.signup.personal.Signup_Phone_Authority;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.VaccineUtil;

public class RootSignup extends FragmentNaviActivity implements OnClickListener {

	/**
	 * Step codes accepted by DeteailFragment; any other value replaces no fragment.
	 */
	public static final int SIGNUP = 0;
	public static final int PHONE_AUTHORITH = 1;
	public static final int AUTHORITHTION = 2;
	public static final int BANK_SELETER = 3;

	SignupSeleteType signup;
	Signup_Bank_Seleter bank_Seleter;
	Signup_Authentication authentication;

	private FragmentTransaction ft;
	Signup_Phone_Authority finish = new Signup_Phone_Authority();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is set only
		// on API level 11 and above.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		RelativeLayout layout = new RelativeLayout(this);
		// Every ft.replace in DeteailFragment targets this id, so the values must stay equal.
		layout.setId(10101010);
		layout.setBackgroundResource(android.R.color.white);
		// commit only schedules the transaction, so the container attached by setContentView on
		// the next line exists when the first step is added.
		DeteailFragment("", 0);
		setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(RootSignup.this);
	}

	/**
	 * Each call starts a new transaction and replaces whatever is in the container, and nothing
	 * goes on the back stack. Step SIGNUP uses only the fade transition; the other steps also
	 * slide in from the right.
	 */
	public void DeteailFragment(String no, int Step) {

		ft = getSupportFragmentManager().beginTransaction();

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		try {
			if (Step == SIGNUP) {
				signup = new SignupSeleteType();
				ft.replace(10101010, signup);

			} else if (Step == PHONE_AUTHORITH) {
				ft.setCustomAnimations(R.anim.appear_from_right,
						R.anim.disappear_to_left);
				finish = new Signup_Phone_Authority();
				ft.replace(10101010, finish);

			} else if (Step == AUTHORITHTION) {
				ft.setCustomAnimations(R.anim.appear_from_right,
						R.anim.disappear_to_left);
				authentication = new Signup_Authentication();
				ft.replace(10101010, authentication);
			} else if (Step == BANK_SELETER) {
				ft.setCustomAnimations(R.anim.appear_from_right,
						R.anim.disappear_to_left);
				bank_Seleter = new Signup_Bank_Seleter();
				ft.replace(10101010, bank_Seleter);

			}
			// Reached for every Step value, so an unknown value commits an empty transaction;
			// exceptions are printed and swallowed.
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onBackCall() {
		onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key always goes to onBackPressed and is consumed. Other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (signup != null) {
				onBackCall();
			} else {
				onBackCall();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomLog.i("RootSignup", "onDestroy");
		KkokjeeUtil.clearApplicationCache(RootSignup.this, null);

	}

	@Override
	public void onClick(View v) {

	}

}
