package com.mirenia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.payat.R;

/**
 * The app's message dialog: a message, up to two buttons side by side and an optional close
 * button. A button shows only when its text is set.
 */
public class CustomDialogTypeShortButton extends Dialog {
	public CustomDialogTypeShortButton(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		protected final Context context;
		private String message, data;
		private String positiveButtonText, negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		private View.OnClickListener cancelButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set on the signing screens: the dialog then stays when the screen is touched outside it,
		 * so a finger on the signature pad does not close it.
		 */
		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/** Shows the close button, which runs the listener. */
		public Builder setCancelButton(View.OnClickListener listener) {
			this.cancelButtonClickListener = listener;
			return this;
		}

		public CustomDialogTypeShortButton create() {
			return build(new CustomDialogTypeShortButton(context, R.style.Dialog));
		}

		protected <D extends CustomDialogTypeShortButton> D build(final D dialog) {
			View layout = LayoutInflater.from(context).inflate(R.layout.infra_custom_dialog, null);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			if (cancelButtonClickListener != null) {
				View cancel = layout.findViewById(R.id.dialog_cancel);
				cancel.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(cancelButtonClickListener);
			}
			dialog.setCanceledOnTouchOutside(data == null);
			dialog.setContentView(layout);
			return dialog;
		}

		// Like the other Builder dialogs, a button does not dismiss the dialog itself: its listener
		// does; a button without a listener only closes it.
		private void setButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
