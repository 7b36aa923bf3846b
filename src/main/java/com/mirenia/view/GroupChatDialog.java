/*
 * The shared message dialog under its own type: create() hands a new GroupChatDialog to the
 * inherited build, which fills in the message and buttons.
 */
package com.mirenia.view;

import android.content.Context;

import com.mirenia.payat.R;

/** The message dialog that shows an incoming group chat message. */
public class GroupChatDialog extends CustomDialogTypeShortButton {
	public GroupChatDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomDialogTypeShortButton.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public GroupChatDialog create() {
			return build(new GroupChatDialog(context, R.style.Dialog));
		}
	}
}
