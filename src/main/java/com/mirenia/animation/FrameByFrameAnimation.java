/*
 * Plays and halts the frame animation set as an ImageView's background; start must come before
 * stop, and the background must be an AnimationDrawable.
 */
package com.mirenia.animation;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class FrameByFrameAnimation {

	AnimationDrawable frameAnimation;
	ImageView imageView;

	public FrameByFrameAnimation(ImageView imageView){
		this.imageView=imageView;
	}

	public void start() {
		frameAnimation=(AnimationDrawable)imageView.getBackground();
		frameAnimation.start();
	}

	public void stop() {
		frameAnimation.stop();
	}

}
