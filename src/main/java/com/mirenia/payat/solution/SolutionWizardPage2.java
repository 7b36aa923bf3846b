/*
 * Second wizard page, built like page 1 but with a card animation. When the card animation ends,
 * its listener makes the circle image visible and starts it. The reading test runs only when the
 * "dongle" preference lookup returns "payat", and otherwise an alert is shown. Next opens page 3,
 * done calls onBackPressed directly, and VaccineUtil.rootingCheck repeats on each resume.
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

public class SolutionWizardPage2 extends FragmentNaviActivity implements View.OnClickListener {
	private PrefUtil prefUtil;
	
	private Animation animation_card,animation_circle;
	private Button btn_reading_test, btn_solved, btn_next_solution;
	private ImageView animation_card_img, animation_circle_img;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init() looks up views, and init() must run before the
		// animation starts.
		setContentView(R.layout.solution_wizard_page2);
		
		prefUtil = new PrefUtil(this);
		init(); // 초기화
		startCardAnimation(); // 카드 애니메이션 시작
	}

	@Override
	protected void onResume() {
		super.onResume();
			
		// Runs on every resume, including each return to this page from pages further on.
		VaccineUtil.rootingCheck(this);
	}

	private void init() {
		animation_card_img = (ImageView) findViewById(R.id.animation_card_img);
		animation_circle_img = (ImageView) findViewById(R.id.animation_circle_img);
		btn_reading_test = (Button) findViewById(R.id.btn_reading_test);
		btn_solved = (Button) findViewById(R.id.btn_solved);
		btn_next_solution = (Button) findViewById(R.id.btn_next_solution);
		
		animation_card = AnimationUtils.loadAnimation(this, R.anim.solution_wizard_card);
		animation_circle = AnimationUtils.loadAnimation(this, R.anim.arrow_anima);
		
		btn_reading_test.setOnClickListener(this);
		btn_solved.setOnClickListener(this);
		btn_next_solution.setOnClickListener(this);
	}
	
	 /**
	  * The card animation runs first, and its end callback starts the circle, so the two never
	  * play at the same time.
	  */
	 private void startCardAnimation(){
	    	// set animation	   
	    	animation_card_img.startAnimation(animation_card);
	    	 
	    	// set animation listener
	    	animation_card.setAnimationListener(new Animation.AnimationListener() {
	    		public void onAnimationStart(Animation animation) {
	
	    		}
	    		public void onAnimationRepeat(Animation animation) {
	
	    		}
	    		public void onAnimationEnd(Animation animation) {
	    			startCircleAnimation();
	    		}
    		});
	    }
	 
	 private void startCircleAnimation() {
		 // Made visible just before animating, so the circle shows only after the card animation
		 // ends.
		 animation_circle_img.setVisibility(View.VISIBLE);
		 animation_circle_img.startAnimation(animation_circle);
	}
	
	public void onClick(View v) {
		if (v == btn_reading_test) {
			// Only the exact string "payat" opens the reading test; every other value shows the
			// alert.
			if(prefUtil.getPrefData("dongle","payat").equals("payat")){		
				Intent i = new Intent(SolutionWizardPage2.this, StartPayat.class);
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
			// Goes back to the previous screen, normally page 1 of the wizard.
			onBackPressed();
		} else if (v == btn_next_solution) {
			Intent i = new Intent(SolutionWizardPage2.this, SolutionWizardPage3.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		// SINGLE_TOP avoids a duplicate page 3 when it is already at the top of the task.
    		startActivity(i);
		}
	}
}
