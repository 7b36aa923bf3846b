/*
 * Last page of the troubleshooting wizard, with the same reading-test and solved buttons as the
 * previous page plus an error report. onCreate reads the stored screen name into user_id before
 * wiring the buttons, and onClick uses it when the report button builds a plain-text mail intent.
 * The rooting check runs in onResume on each return to the foreground.
 */
package com.mirenia.payat.solution;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class SolutionWizardPageFinish extends FragmentNaviActivity implements View.OnClickListener {

	private Button btn_reading_test;
	private Button btn_solved;
	private Button btn_report_error;

	private String user_id;
	private PrefUtil prefUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution_wizard_page_finish);

		prefUtil = new PrefUtil(this);
		// Read once at creation; the empty default leaves the User ID line blank in the report
		// body.
		user_id = prefUtil.getPrefData("key_screen_name", "");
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
		btn_report_error = (Button) findViewById(R.id.btn_report_error);

		btn_reading_test.setOnClickListener(this);
		btn_solved.setOnClickListener(this);
		btn_report_error.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == btn_reading_test) {
			// Same gate as the previous page: an unset preference defaults to "payat" and starts
			// the test, while other values only show a dismissible notice.
			if(prefUtil.getPrefData("dongle", "payat").equals("payat")) {
				Intent innerPayat = new Intent(SolutionWizardPageFinish.this, StartPayat.class);
				innerPayat.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(innerPayat);
			} else {
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(SolutionWizardPageFinish.this);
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
			onBackPressed();
		} else if(v == btn_report_error) {   // 오류 신고(메일로)
			Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
			mailIntent.setType("text/plain");
			mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
			// The subject carries the version string from resources so each report names the build
			// it came from.
			mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "페이앳 오류 문의(v"+getResources().getString(R.string.version_info)+")");
			// The leading blank lines leave room for the user to type above the device model and
			// user id.
			mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n\n\n"+"Device: "+Build.MODEL+"\nUser ID: "+user_id);
			// A chooser lets the user pick the mail app rather than relying on a default handler.
			startActivity(Intent.createChooser(mailIntent, "이메일 전송"));
		}


	}
}
