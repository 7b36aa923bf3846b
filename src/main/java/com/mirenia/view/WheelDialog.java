/*
 * Dialog in the WheelDialog style whose only content is a spinning ProgressBar; two static
 * factories build it, show it and return the visible dialog.
 */
package com.mirenia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.mirenia.payat.R;

public class WheelDialog extends Dialog {

	/**
	 * Applies the title, cancelability and cancel listener, then shows a wrap-sized bar.
	 */
	public static WheelDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		WheelDialog dialog = new WheelDialog(context);
		
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		ProgressBar bar = new ProgressBar(context);
		
		dialog.addContentView(bar, params);
		dialog.show();

		return dialog;
	}
	
	public static WheelDialog show(Context context) {
		WheelDialog dialog = new WheelDialog(context);

		// These window-type params, wrap-sized with top-right gravity, are passed as the bar's
		// layout params in addContentView; this variant is always cancelable.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		
		dialog.setCancelable(true);
		
		ProgressBar bar = new ProgressBar(context);
		dialog.addContentView(bar, params);
		dialog.show();

		return dialog;
	}

	public WheelDialog(Context context) {
		super(context, R.style.WheelDialog);
	}
}
