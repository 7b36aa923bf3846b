/*
 * Shows a guide menu of five clickable rows, each routed through one shared click handler.
 * onCreate sets the layout and then calls init to bind the rows, and onResume runs
 * VaccineUtil.rootingCheck each time the screen comes to the foreground.
 */
package com.mirenia.payat.help.info;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.VaccineUtil;

public class UserGuide extends FragmentNaviActivity implements View.OnClickListener {

    private LinearLayout user_guide_FAQ;
	private LinearLayout user_guide_payment;
	private LinearLayout user_guide_transaction;
	private LinearLayout user_guide_store_management;
	private LinearLayout user_guide_etc_setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide);

		init();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        VaccineUtil.rootingCheck(UserGuide.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		// These lookups only work after setContentView, which is why init is called at the end of
		// onCreate; a row id missing from the layout would leave its field null and make its
		// setOnClickListener call throw.
		user_guide_FAQ = (LinearLayout) findViewById(R.id.user_guide_FAQ);
		user_guide_payment = (LinearLayout) findViewById(R.id.user_guide_payment);
		user_guide_transaction = (LinearLayout) findViewById(R.id.user_guide_transaction);
		user_guide_store_management = (LinearLayout) findViewById(R.id.user_guide_store_management);
		user_guide_etc_setting = (LinearLayout) findViewById(R.id.user_guide_etc_setting);
		
		user_guide_FAQ.setOnClickListener(this);
		user_guide_payment.setOnClickListener(this);
		user_guide_transaction.setOnClickListener(this);
		user_guide_store_management.setOnClickListener(this);
		user_guide_etc_setting.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Rows are matched by reference against the fields bound in init, so only those five views
		// reach these branches.
		if (v == user_guide_FAQ) {

		} else if (v == user_guide_payment) {

		} else if (v == user_guide_transaction) {

		} else if (v == user_guide_store_management) {

		} else if (v == user_guide_etc_setting) {

		}

	}



}
