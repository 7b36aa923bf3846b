/*
 * Hosts the staff management screens in one RelativeLayout container, with the Employee list at
 * the bottom and detail, add or edit fragments stacked over it. DeteailFragment chooses by mode
 * constant: NOMAL puts the list in with replace and no back stack entry, while the other modes add
 * an animated fragment, push it on the back stack and call setListhied on the list. The back key
 * goes through onBackCall, which pops the top fragment, calls setListShow and, while isList is
 * true, reloads the list once.
 */
package com.mirenia.payat.staffmanagement;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.VaccineUtil;

public class RootEmployee extends FragmentNaviActivity implements
		View.OnClickListener {

	public static final int ACTIVITY_TYPE = 5;
	public static final int DETAIL = 0;
	public static final int ADD = 1;
	public static final int NOMAL = 2;
	public static final int EDIT = 3;
	FragmentTransaction ft;
	Fragment addFragment, detailFragment, editFragment;
	Employee nomelFragment;
	/**
	 * Set through setList and cleared by onBackCall after one reload, so a caller must call
	 * setList(true) again before the next back press to get another reload.
	 */
	boolean isList = true;

	public void setList(boolean isList) {
		this.isList = isList;
	}

	public boolean getList() {
		return isList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		RelativeLayout layout = new RelativeLayout(this);
		// Every transaction in DeteailFragment targets this id. The commit made before
		// setContentView works because a commit only schedules the transaction and runs it later,
		// after the layout is attached.
		layout.setId(10101010);

		// Extras type "sales" builds the list with the ACTIVITY_TYPE constructor; any other value
		// uses the default constructor.
		if (getIntent().getExtras().getString("type").equals("sales")) {
			nomelFragment = new Employee(ACTIVITY_TYPE);
			DeteailFragment("", NOMAL);
			this.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			nomelFragment = new Employee();
			DeteailFragment("", NOMAL);
			this.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(this);

	}

	@Override
	public void onClick(View v) {

	}

	public void replaceList() {
		nomelFragment.setList();
	}

	/**
	 * All three overlay fragments are built on every call, and detailFragment gets json, but only
	 * the one matching selete is used; an unknown selete commits an empty transaction.
	 */
	public void DeteailFragment(String json, int selete) {
		ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		editFragment = new EmployeeEdit();
		detailFragment = new EmployeeDetail().newInstance(json);
		addFragment = new EmployeeAdd();
		try {
			if (selete == DETAIL) {
				ft.setCustomAnimations(R.anim.appear_from_right,
						R.anim.disappear_to_left);
				ft.add(10101010, detailFragment, "DETAIL");
				ft.addToBackStack(null);
				nomelFragment.setListhied();
			} else if (selete == ADD) {
				ft.setCustomAnimations(R.anim.appear_from_right,
						R.anim.disappear_to_left);
				ft.add(10101010, addFragment, "ADD");
				ft.addToBackStack(null);
				nomelFragment.setListhied();
			} else if (selete == NOMAL) {
				ft.replace(10101010, nomelFragment, "NOMEL");
			} else if (selete == EDIT) {
				ft.setCustomAnimations(R.anim.appear_from_right,
						R.anim.disappear_to_left);
				ft.add(10101010, editFragment, "EDIT");
				ft.addToBackStack(null);
				nomelFragment.setListhied();
			}
			ft.isEmpty();
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * onBackPressed runs first so the overlay is popped before the list is shown again. Any
	 * exception from the list calls is discarded.
	 */
	public void onBackCall() {
		onBackPressed();
		try {
			nomelFragment.setListShow();
			if (isList) {
				replaceList();
				isList = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Back is routed through onBackCall so the list gets shown again; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackCall();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {

	}
	
}
