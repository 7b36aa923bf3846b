/*
 * Final troubleshooting step before the finish page: onCreate inflates the layout, creates the
 * preference helper and routes all three buttons to this activity's onClick, which starts the
 * reading test, goes back, or opens SolutionWizardPageFinish. The rooting check sits in onResume,
 * so it repeats every time the screen returns to the foreground, not only at creation.
 */
package com.mirenia.payat.solution;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class SolutionWizardPage6 extends FragmentNaviActivity implements View.OnClickListener {

	private Button btn_reading_test;
	private Button btn_solved;
	private Button btn_next_solution;

	private PrefUtil prefUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution_wizard_page6);

		// Created before init so onClick can read the dongle preference as soon as any button is
		// usable.
		prefUtil = new PrefUtil(this);

		init();
	}

	// 루팅 사용자 체크
	@Override
	protected void onResume() {
		super.onResume();

		VaccineUtil.rootingCheck(this);
	}

	private void init() {
		btn_reading_test = (Button) findViewById(R.id.btn_reading_test);
		btn_solved = (Button) findViewById(R.id.btn_solved);
		btn_next_solution = (Button) findViewById(R.id.btn_next_solution);

		btn_reading_test.setOnClickListener(this);
		btn_solved.setOnClickListener(this);
		btn_next_solution.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == btn_reading_test) {
			// An unset dongle preference falls back to "payat", so the test starts unless another
			// value has been stored; any other value only shows an info dialog.
			if(prefUtil.getPrefData("dongle", "payat").equals("payat")) {
				Intent innerPayat = new Intent(SolutionWizardPage6.this, StartPayat.class);
				// SINGLE_TOP reuses StartPayat if it is already on top of the stack instead of
				// stacking a second copy.
				innerPayat.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(innerPayat);
			} else {
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(SolutionWizardPage6.this);
				builder.setMessage("기본 페이앳만 사용가능한 메뉴입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialogTypeShortButton loadNoti = builder.create();
				loadNoti.show();
			}
		} else if(v == btn_solved) {
			// Solved pops this page the same way the system back key would.
			onBackPressed();
		} else if(v == btn_next_solution) {
			Intent wizardPageFinish = new Intent(SolutionWizardPage6.this, SolutionWizardPageFinish.class);
			wizardPageFinish.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(wizardPageFinish);
		}


	}
}
