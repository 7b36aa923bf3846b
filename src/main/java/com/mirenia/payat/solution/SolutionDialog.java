/*
 * Builds a help dialog that reports whether the current device is supported and offers four
 * actions. The Builder collects a device-check flag, a device name, a user id and an optional body
 * view, then create() inflates the layout, fills the status texts and wires the buttons. Every
 * button dismisses the dialog before acting: open the first wizard page, open a video link in a
 * viewer, start an email chooser prefilled with device and user id, or just close. create() copies
 * the data into the texts once, but the email button reads the Builder fields only when tapped, so
 * a later setData changes the email and not the texts.
 */
package com.mirenia.payat.solution;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.payat.R;

public class SolutionDialog extends Dialog{

	/**
	 * create() uses this constructor so the dialog gets the R.style.Dialog theme.
	 */
	public SolutionDialog(Context context, int theme) {
		super(context, theme);
	}
	public SolutionDialog(Context context) {
	    super(context);
	}

	public static class Builder {
		private final Context context;
		private View contentView;
		
		/**
		 * Defaults to false, so a Builder used without setData shows the unsupported-device
		 * message; device and user_id stay null, and string concatenation turns null into the text
		 * "null".
		 */
		private boolean device_checked;
		private String device;
		private String user_id;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * Call before create(), because the device text and the support message are filled in from
		 * these fields during create().
		 */
		public Builder setData(boolean device_checked, String device, String user_id) {
			this.device_checked = device_checked;
			this.device = device;
			this.user_id = user_id;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public SolutionDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final SolutionDialog dialog = new SolutionDialog(context, R.style.Dialog);
			// The layout is inflated with no parent, so its size comes from the MATCH_PARENT by
			// WRAP_CONTENT params passed to addContentView.
			View layout = inflater.inflate(R.layout.solution_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			((Button) layout.findViewById(R.id.btn_solution_wizard))
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog is dismissed before the next screen starts, so it does not stay
					// over the wizard page.
					dialog.dismiss();
					Intent i = new Intent(context, SolutionWizardPage1.class);
					// SINGLE_TOP reuses the wizard page if it is already at the top of the task
					// instead of stacking a second copy.
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(i);
				}
			});
			((Button) layout.findViewById(R.id.btn_solution_wizard_movie))
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// ACTION_VIEW with a web URI lets the system pick whichever app handles the
					// link.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=C864EEg7lOY"));
					context.startActivity(i);
				}
			});
			((Button) layout.findViewById(R.id.btn_solution_etc))
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();

					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"help@support.example"});
					// The subject ends with the version string resource, wrapped in parentheses
					// after a "v".
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"페이앳 오류 문의(v"+context.getResources().getString(R.string.version_info)+")");
					// The body has a service-model template line, blank lines for the user to
					// write in, then the device and user id lines.
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"서비스 모델 : (PG, Basic, Easy)\n\n\n\n\n\n\n\n\n\n"+"Device: "+device+"\n"+"User ID: "+user_id);
					// The chooser lets the user pick which app sends the message; the second
					// argument is the chooser title.
					context.startActivity(Intent.createChooser(emailIntent, "이메일 전송"));
				}
			});
			((ImageButton) layout.findViewById(R.id.solution_close))
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		
			TextView available_device_txt = ((TextView) layout.findViewById(R.id.available_device_txt));
			TextView device_txt = ((TextView) layout.findViewById(R.id.device_txt));			
			
			device_txt.setText("현재기기: "+device);
			
			// The flag picks one of two fixed messages: usable without problems, or a model that
			// is not supported yet.
			if (this.device_checked) {
				available_device_txt.setText("문제없이 페이앳 사용이 가능합니다.");
			} else {
				available_device_txt.setText("아직 지원이 되지 않는 기종입니다.");
			}

			// When a body view was supplied, it replaces everything in the layout's content
			// container; when it was not, the inflated content is left as it is.
			if (contentView != null) {
				// add the content view to the dialog body
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
