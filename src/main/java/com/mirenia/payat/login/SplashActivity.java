/*
 * Shows a full-screen loading screen with no title bar and attaches an animation from
 * R.anim.loadingcard to the card image.
 */
package com.mirenia.payat.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mirenia.payat.R;

public class SplashActivity extends Activity {
	ImageView img_card;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//타이틀 제거

		requestWindowFeature(Window.FEATURE_NO_TITLE);


		// The title and full-screen window settings are applied before setContentView, because
		// Android rejects window feature requests once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);

		img_card = (ImageView)findViewById(R.id.img_load_card);

		Animation card_amination = AnimationUtils.loadAnimation(this, R.anim.loadingcard);

		card_amination.setRepeatMode(Animation.RESTART);

		img_card.setAnimation(card_amination);

	}

}
