/*
 * Fourth wizard page: it plays one card animation, loaded from the repeat variant of the card
 * resource, with no listener and no second animation. Its three buttons follow the shared pattern:
 * a reading test allowed only when the "dongle" preference lookup returns "payat", done calling
 * onBackPressed, and next opening page 5. VaccineUtil.rootingCheck repeats on each resume.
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

public class SolutionWizardPage4 extends FragmentNaviActivity implements View.OnClickListener {
	private PrefUtil prefUtil;
	
	private Animation animation_card;
	private Button btn_reading_test, btn_solved, btn_next_solution;
	private ImageView animation_card_img;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.solution_wizard_page4);
		
		prefUtil = new PrefUtil(this);
		init(); // 초기화
		// init() must have loaded animation_card before it is started here.
		startCardAnimation(); // 카드 애니메이션 시작
	}

	@Override
	protected void onResume() {
		super.onResume();
			
		// Runs every time the page resumes, not just once at creation.
		VaccineUtil.rootingCheck(this);
	}

	private void init() {
		animation_card_img = (ImageView) findViewById(R.id.animation_card_img);
		btn_reading_test = (Button) findViewById(R.id.btn_reading_test);
		btn_solved = (Button) findViewById(R.id.btn_solved);
		btn_next_solution = (Button) findViewById(R.id.btn_next_solution);
		
		animation_card = AnimationUtils.loadAnimation(this, R.anim.solution_wizard_card_repeat);
		
		btn_reading_test.setOnClickListener(this);
		btn_solved.setOnClickListener(this);
		btn_next_solution.setOnClickListener(this);
	}
	
	 /**
	  * No listener is attached, so nothing follows the card animation on this page.
	  */
	 private void startCardAnimation(){
	    	// set animation	   
	    	animation_card_img.startAnimation(animation_card);
	    }
	
	public void onClick(View v) {
		if (v == btn_reading_test) {
			// Only the exact string "payat" opens the reading test; any other value shows the
			// alert.
			if(prefUtil.getPrefData("dongle","payat").equals("payat")){		
				Intent i = new Intent(SolutionWizardPage4.this, StartPayat.class);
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
			// Goes back, normally to page 3.
			onBackPressed();
		} else if (v == btn_next_solution) {
			Intent i = new Intent(SolutionWizardPage4.this, SolutionWizardPage5.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		// SINGLE_TOP avoids stacking a second page 5 if it is already at the top.
    		startActivity(i);
		}
	}
}
