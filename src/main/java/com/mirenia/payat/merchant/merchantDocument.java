/*
 * Offers three actions. The call button asks for confirmation in dialog 3001 and then dials the
 * support number from resources. The email button opens a chooser for a send intent addressed to
 * the support email. The X button or BACK closes the screen, and the app cache is cleared on
 * destroy.
 */
package com.mirenia.payat.merchant;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mirenia.payat.R;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class merchantDocument extends FragmentActivity implements View.OnClickListener {
	private Button btn_coll;
	private Button btn_email;
	private Button btn_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_document);
		init();

	}

	public void init() {
		btn_coll = (Button) findViewById(R.id.btn_call);
		btn_email = (Button) findViewById(R.id.btn_email);
		btn_email.setOnClickListener(this);
		btn_coll.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btn_x);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == btn_coll) {
			// showDialog keeps the dialog for each id, so onCreateDialog builds dialog 3001 only
			// once per activity instance.
			showDialog(3001);
		} else if (v == btn_email) {
			sendMail();

		} else if (v == btn_cancel) {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 뒤로(BACK)버튼을 클릭했을 때 작업
			finish();
			return true;
		}
		// BACK just closes this screen; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KkokjeeUtil.clearApplicationCache(this,null);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		CustomDialogTypeShortButton.Builder builder;
		switch (id) {
		case 3001:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder
					.setMessage("고객센터로 전화를 거시겠습니까?")
					.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									callTell();
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	private void callTell() {
		// ACTION_CALL places the call without the dialer's own confirm step and needs the
		// CALL_PHONE permission; dialog 3001 is the only confirmation the user sees.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.getResources().getString(R.string.kkokjeeTelNum)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void sendMail() {
		String[] receivers = { this.getResources().getString(R.string.kkokjeEmail) };

		// Subject and body are empty. The text/csv MIME type limits the chooser to apps that
		// accept that type.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.setType("text/csv");
		intent.putExtra(Intent.EXTRA_EMAIL, receivers);
		intent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(intent, "Send email"));
	}

}
