/*
 * Shows the help menu as five buttons that share one click handler, which sends each to a help
 * screen, an external web page or a dialog. onCreate sets the layout and calls init to bind the
 * buttons. onWindowFocusChanged later sizes them from the container's measured height. The
 * start-guide button opens its screen only when a stored preference holds a specific value;
 * otherwise it shows a one-button dialog.
 */
package com.mirenia.payat.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.emp.RootHelpEmp;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.payat.help.tran.RootHelpTran;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class HelpMain extends FragmentNaviActivity implements View.OnClickListener {

	RelativeLayout helpMain;
	Button btn_help_start;
	Button btn_help_info;
	Button btn_help_tran;
	Button btn_help_emp;
	Button btn_help_pginfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpmain);

		init();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Split the help area evenly among the five buttons
		int myHeight = helpMain.getHeight();
		// Integer division drops the remainder: a 803 px container gives five 160 px buttons,
		// leaving 3 px unused.
		btn_help_start.setHeight(myHeight / 5);
		btn_help_info.setHeight(myHeight / 5);
		btn_help_emp.setHeight(myHeight / 5);
		btn_help_tran.setHeight(myHeight / 5);
		btn_help_pginfo.setHeight(myHeight / 5);
	}

	private void init() {

		ImageView imageLine = (ImageView) findViewById(R.id.help_line);

		helpMain = (RelativeLayout) findViewById(R.id.helpView_Size);

		btn_help_start = (Button) findViewById(R.id.btn_help1);
		btn_help_info = (Button) findViewById(R.id.btn_help2);
		btn_help_tran = (Button) findViewById(R.id.btn_help3);
		btn_help_emp = (Button) findViewById(R.id.btn_help4);
		btn_help_pginfo = (Button) findViewById(R.id.btn_help5);

		btn_help_start.setOnClickListener(this);
		btn_help_info.setOnClickListener(this);
		btn_help_tran.setOnClickListener(this);
		btn_help_emp.setOnClickListener(this);
		btn_help_pginfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == btn_help_start) {
			// Only the exact value "payat" under the key "dongle" opens the start guide; any other
			// stored value leads to the dialog branch.
			String dongle_ok = new PrefUtil(this).getPrefData("dongle","payat");
			boolean dongle_type;

			if(dongle_ok.equals("payat")){
				dongle_type = true;
			}else {
				dongle_type = false;
			}


			if (dongle_type == true) {
				Intent intent = new Intent(this, StartPayat.class);
				// CLEAR_TOP together with SINGLE_TOP reuses an instance of the target already in
				// the task, popping the activities above it, instead of stacking a duplicate.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			} else {
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(HelpMain.this);
				builder.setMessage("기본 페이앳만 사용가능한 메뉴입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

		} else if (v == btn_help_info) {
			// ACTION_VIEW hands the address to whatever app handles web links, so this screen
			// stays underneath it in the task.
			Intent uri = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.help-portal.example/info/guide/"));
			startActivity(uri);

		} else if (v == btn_help_tran) {
			Intent intent = new Intent(this, RootHelpTran.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		} else if (v == btn_help_emp) {
			Intent intent = new Intent(this, RootHelpEmp.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		}else if (v == btn_help_pginfo) {
			// Callcenter is resolved from this same package, which is why it has no import.
			Intent intent = new Intent(this, Callcenter.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

}
