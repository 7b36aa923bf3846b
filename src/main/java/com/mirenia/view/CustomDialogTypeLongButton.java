package com.mirenia.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.mirenia.payat.R;

/**
 * The message dialog with its two buttons full width, one above the other, for longer button
 * texts (two choices such as camera or gallery).
 */
public class CustomDialogTypeLongButton extends CustomDialogTypeShortButton {
	public CustomDialogTypeLongButton(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomDialogTypeShortButton.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public CustomDialogTypeLongButton create() {
			CustomDialogTypeLongButton dialog = build(new CustomDialogTypeLongButton(context, R.style.Dialog));
			((LinearLayout) dialog.findViewById(R.id.dialog_buttons)).setOrientation(LinearLayout.VERTICAL);
			return dialog;
		}
	}
}
