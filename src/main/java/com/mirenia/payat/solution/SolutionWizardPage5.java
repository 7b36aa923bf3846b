/*
 * Fifth wizard page: it plays a card animation and, when that ends, shows and animates a circle
 * image, like page 2 but with the parallel card resource. init() also builds the instruction text
 * as HTML so that one word is drawn in colour. The reading test is gated on the "dongle"
 * preference being "payat", done calls onBackPressed, and next opens page 6.
 * VaccineUtil.rootingCheck runs on every resume.
 */
package com.mirenia.payat.solution;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class SolutionWizardPage5 extends FragmentNaviActivity implements View.OnClickListener {
	private PrefUtil prefUtil;
	
	private Animation animation_card,animation_circle;
	private Button btn_reading_test, btn_solved, btn_next_solution;
	private ImageView animation_card_img, animation_circle_img;
	private TextView solution_wizard_page_txt;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.solution_wizard_page5);
		
		prefUtil = new PrefUtil(this);
		init(); // 초기화
		// init() must load both animations and find both images before the chain starts.
		startCardAnimation(); // 카드 애니메이션 시작
	}

	@Override
	protected void onResume() {
		super.onResume();
			
		// Runs on each resume, so returning from page 6 runs it again.
		VaccineUtil.rootingCheck(this);
	}

	private void init() {
		animation_card_img = (ImageView) findViewById(R.id.animation_card_img);
		animation_circle_img = (ImageView) findViewById(R.id.animation_circle_img);
		btn_reading_test = (Button) findViewById(R.id.btn_reading_test);
		btn_solved = (Button) findViewById(R.id.btn_solved);
		btn_next_solution = (Button) findViewById(R.id.btn_next_solution);
		// This text view is filled in init() rather than straight from the layout, so the
		// highlight can be applied.
		solution_wizard_page_txt = (TextView) findViewById(R.id.solution_wizard_page_txt);
		
		animation_card = AnimationUtils.loadAnimation(this, R.anim.solution_wizard_card_parallel);
		animation_circle = AnimationUtils.loadAnimation(this, R.anim.arrow_anima);
		
		btn_reading_test.setOnClickListener(this);
		btn_solved.setOnClickListener(this);
		btn_next_solution.setOnClickListener(this);
		
		String tmp = "5.카드를 긁을 때 일직선으로 평행하게 긁고 있는지 다시 한 번 확인해 주세요.";
		// replace() wraps every occurrence of the word in a font tag; the sentence holds it once,
		// so exactly one word is coloured.
		tmp = tmp.replace("평행", "<font color=\"#43a3da\">"+"평행"+"</font>");
		// Html.fromHtml turns the font tag into coloured styling, so the tag itself is not shown
		// as text.
		solution_wizard_page_txt.setText(Html.fromHtml(tmp));
	}
	
	 /**
	  * The card animation runs first, and its end callback starts the circle.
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
		 // Made visible just before animating, so the circle appears only after the card animation
		 // finishes.
		 animation_circle_img.setVisibility(View.VISIBLE);
		 animation_circle_img.startAnimation(animation_circle);
	}
	
	public void onClick(View v) {
		if (v == btn_reading_test) {
			// An exact string match on "payat" is required; any other value shows the alert.
			if(prefUtil.getPrefData("dongle","payat").equals("payat")){		
				Intent i = new Intent(SolutionWizardPage5.this, StartPayat.class);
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
			// Goes back, normally to page 4.
			onBackPressed();
		} else if (v == btn_next_solution) {
			Intent i = new Intent(SolutionWizardPage5.this, SolutionWizardPage6.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		// SINGLE_TOP keeps page 6 from being stacked twice if it is already at the top.
    		startActivity(i);
		}
	}
}
