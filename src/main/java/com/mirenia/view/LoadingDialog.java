package com.mirenia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.payat.R;

/**
 * The one modal "please wait" dialog of the app (a spinner and a message) while a server call
 * runs, and the app's plain toast.
 */
public class LoadingDialog extends Dialog {
	private static LoadingDialog loading;

	public LoadingDialog(Context context) {
		super(context, R.style.WheelDialog);
	}

	/** Shows the wait dialog with the message, in place of any one still showing. */
	public static synchronized void modalOnLoading(Context context, String message) {
		modalOffLoading();
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		layout.setBackgroundColor(0xFFFFFFFF);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(0xFF222222);
		text.setPadding(24, 0, 0, 0);
		layout.addView(text);
		loading = new LoadingDialog(context);
		loading.setCancelable(false);
		loading.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		loading.show();
	}

	/**
	 * Closes the wait dialog if one shows. Called from worker threads too, and once for each
	 * answer: Dialog.dismiss hands the work to the dialog's own thread.
	 */
	public static synchronized void modalOffLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
