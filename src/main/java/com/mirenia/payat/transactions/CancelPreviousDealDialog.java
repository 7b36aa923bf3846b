/*
 * Builds a themed confirmation dialog for cancelling a previous deal. setData stores five display
 * strings, and create() inflates the layout, routes the confirm and cancel buttons to the caller's
 * listeners with BUTTON_POSITIVE and BUTTON_NEGATIVE, and fills the detail text views. If no date
 * was set, a custom content view replaces the body instead.
 */
package com.mirenia.payat.transactions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.payat.R;

public class CancelPreviousDealDialog extends Dialog {
	public CancelPreviousDealDialog(Context context, int theme) {
		super(context, theme);
	}

	public CancelPreviousDealDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private OnClickListener negativeButtonClickListener;
		private OnClickListener positiveButtonClickListener;
		private final Context context;
		private View contentView;

		/**
		 * These five strings are shown as deal details; date also decides whether the details or
		 * the custom contentView fill the body.
		 */
		private String date, card, approval, money, explain;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Values are only stored here and applied when create() runs, so they must be set before
		 * create().
		 */
		public Builder setData(String date, String card, String approval,
				String money, String explain) {
			this.date = date;
			this.card = card;
			this.approval = approval;
			this.money = money;
			this.explain = explain;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The dialog is returned unshown; neither button dismisses it itself, so closing it is
		 * left to the registered listeners.
		 */
		public CancelPreviousDealDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CancelPreviousDealDialog dialog = new CancelPreviousDealDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.cancel_previous_deal, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// set the confirm button
			((Button) layout.findViewById(R.id.positiveButton))
					.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							// The dialog is passed to the listener so the listener can dismiss it
							// after handling the confirmation.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
			// set the cancel button
			((Button) layout.findViewById(R.id.negativeButton))
					.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
			// set the content message
			if (date != null) {
				
				((TextView) layout.findViewById(R.id.deal_date)).setText(date);
				((TextView) layout.findViewById(R.id.deal_card_inform)).setText(card);
				((TextView) layout.findViewById(R.id.approval_no)).setText(approval);
				((TextView) layout.findViewById(R.id.approval_amount)).setText(money);
				((TextView) layout.findViewById(R.id.product_description)).setText(explain);
				
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(contentView, new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
			}
			// When date is set, contentView is ignored even if it was also provided.
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
