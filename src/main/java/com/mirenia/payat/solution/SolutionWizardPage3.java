/*
 * Third wizard page: unlike pages 1 and 2, it has only the circle animation, which starts straight
 * away in onCreate with no prior animation and no visibility change. Its three buttons follow the
 * shared pattern: a reading test gated on the "dongle" preference being "payat", done going back
 * with onBackPressed, and next opening page 4. VaccineUtil.rootingCheck runs on each resume.
 */
package com.mirenia.payat.solution;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class SolutionWizardPage3 extends FragmentNaviActivity implements View.OnClickListener {
	private PrefUtil prefUtil;
	
	private Animation animation_circle;
	private Button btn_reading_test, btn_solved, btn_next_solution;
	private ImageView animation_circle_img;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.solution_wizard_page3);
		
		prefUtil = new PrefUtil(this);
		// init() must load the animation before startCircleAnimation() uses it.
		init(); // 초기화
		startCircleAnimation(); // 원 애니메이션 시작
	}

	@Override
	protected void onResume() {
		super.onResume();
			
		// Repeats on every resume, so returning from page 4 runs the check again.
		VaccineUtil.rootingCheck(this);
	}

	private void init() {
		animation_circle_img = (ImageView) findViewById(R.id.animation_circle_img);
		btn_reading_test = (Button) findViewById(R.id.btn_reading_test);
		btn_solved = (Button) findViewById(R.id.btn_solved);
		btn_next_solution = (Button) findViewById(R.id.btn_next_solution);
		
		animation_circle = AnimationUtils.loadAnimation(this, R.anim.arrow_anima);
		
		btn_reading_test.setOnClickListener(this);
		btn_solved.setOnClickListener(this);
		btn_next_solution.setOnClickListener(this);
	}
	
	 /**
	  * No visibility change is made here, so the circle shows according to its layout state while
	  * it animates.
	  */
	 private void startCircleAnimation() {
		 animation_circle_img.startAnimation(animation_circle);
	}
	
	public void onClick(View v) {
		if (v == btn_reading_test) {
			// Only the exact string "payat" starts the reading test; other values show the alert.
			if(prefUtil.getPrefData("dongle","payat").equals("payat")){		
				Intent i = new Intent(SolutionWizardPage3.this, StartPayat.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				// 리딩
			} else {
				// 기본 페이앳이 아니면 팝업 보여줌.
				CustomDialogTypeShortButton.Builder alert = new CustomDialogTypeShortButton.Builder(this);
				alert.setMessage("기본 페이앳만 사용가능한 메뉴입니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.create().show();
			}
		} else if (v == btn_solved) {
			// Goes back, normally to page 2.
			onBackPressed();
		} else if (v == btn_next_solution) {
			Intent i = new Intent(SolutionWizardPage3.this, SolutionWizardPage4.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		// SINGLE_TOP reuses page 4 if it is already at the top of the task.
    		startActivity(i);
		}
	}
}
