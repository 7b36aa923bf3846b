/*
 * First page of a troubleshooting wizard: it plays an image animation and, when that ends, shows
 * and animates a circle image. Three buttons follow one pattern shared with the later pages. The
 * reading test opens StartPayat only when the "dongle" preference lookup returns "payat", and
 * otherwise shows a one-button alert. Next opens page 2, and done, like the hardware back key,
 * goes through onBackKey to onBackPressed. VaccineUtil.rootingCheck runs on every resume.
 */
package com.mirenia.payat.solution;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class SolutionWizardPage1 extends FragmentNaviActivity implements View.OnClickListener {
	private PrefUtil prefUtil;
	
	private Animation animation_payat,animation_circle;
	private Button btn_reading_test, btn_solved, btn_next_solution;
	private ImageView animation_payat_img, animation_circle_img;

	/**
	 * The order matters: the layout must be set before init() looks up views, and init() must load
	 * the animations before startPayatAnimation() uses them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.solution_wizard_page1);
		
		prefUtil = new PrefUtil(this);
		// Called only for its side effects; the returned instance is not stored.
		PayAtSingleton.getInstance();
		
		init(); // 초기화
		startPayatAnimation(); // 페이앳 애니메이션 시작
	}

	@Override
	protected void onResume() {
		super.onResume();
			
		// Runs on every resume, so it repeats when the user comes back from a later wizard page or
		// from the reading test.
		VaccineUtil.rootingCheck(this);
	}

	private void init() {
		animation_payat_img = (ImageView) findViewById(R.id.animation_payat_img);
		animation_circle_img = (ImageView) findViewById(R.id.animation_circle_img);
		btn_reading_test = (Button) findViewById(R.id.btn_reading_test);
		btn_solved = (Button) findViewById(R.id.btn_solved);
		btn_next_solution = (Button) findViewById(R.id.btn_next_solution);
		
		animation_payat = AnimationUtils.loadAnimation(this, R.anim.solution_wizard_payat);
		animation_circle = AnimationUtils.loadAnimation(this, R.anim.arrow_anima);
		
		btn_reading_test.setOnClickListener(this);
		btn_solved.setOnClickListener(this);
		btn_next_solution.setOnClickListener(this);
	}
	
	 /**
	  * Chains two animations: the main image plays first, and its end callback starts the circle.
	  */
	 private void startPayatAnimation(){
	    	// set animation	   
	    	animation_payat_img.startAnimation(animation_payat);
	    	 
	    	// set animation listener
	    	animation_payat.setAnimationListener(new Animation.AnimationListener() {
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
		 // The circle is made visible right before it animates, so it appears only once the first
		 // animation has ended.
		 animation_circle_img.setVisibility(View.VISIBLE);
		 animation_circle_img.startAnimation(animation_circle);
	}
	
	public void onClick(View v) {
		if (v == btn_reading_test) {
			// A plain string comparison: any value other than exactly "payat" leads to the alert
			// branch.
			if(prefUtil.getPrefData("dongle","payat").equals("payat")){		
				Intent i = new Intent(SolutionWizardPage1.this, StartPayat.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				// 리딩
			} else {
				// 기본 페이앳이 아니면 팝업 보여줌.
				CustomDialogTypeShortButton.Builder alert = new CustomDialogTypeShortButton.Builder(this);
				alert.setMessage("기본 페이앳만 사용가능한 메뉴입니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Closing the alert leaves the user on this page.
						dialog.dismiss();
					}
				});
				alert.create().show();
			}
		} else if (v == btn_solved) {
			// Uses the same path as the hardware back key, so both leave this page the same way.
			onBackKey();
		} else if (v == btn_next_solution) {
			Intent i = new Intent(SolutionWizardPage1.this, SolutionWizardPage2.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		// SINGLE_TOP keeps a second page-2 instance from stacking if page 2 is already at the
    		// top.
    		startActivity(i);
		}
	}

	/**
	 * Returns true for BACK; every other key is passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The done button and the BACK key both end here, so changing how this page exits needs only
	 * this method.
	 */
	public void onBackKey() {
		onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
