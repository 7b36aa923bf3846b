/*
 * Shows a title-less dialog with a message taken from the launching intent's extras. The positive
 * button opens GroupChat and the negative one only closes the dialog. Both buttons finish this
 * activity.
 */
package com.mirenia.payat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.mirenia.payat.more.chat.GroupChat;
import com.mirenia.util.CustomLog;
import com.mirenia.view.GroupChatDialog;

public class PushDialogView extends Activity {
	
	/**
	 * Default text, used only until onCreate replaces it with the "message" extra.
	 */
	private String message = "새로운 메시지 알림";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With no extras, no dialog is shown and finish is not called on this path.
		if(this.getIntent().getExtras() == null){
			return;
		}
		
		Bundle bun;
		bun = this.getIntent().getExtras();

		CustomLog.i("PushDialogView", "bun.getString :"+bun.getString("message"));
		// If the extras lack "message", getString yields null and the dialog gets a null message.
		message = bun.getString("message");
		onCreateDialog(313, message).show();
	}
	
	public Dialog onCreateDialog(int id, String message) {
		Dialog dialog = null;
		
		// Only id 313 builds a dialog; any other id returns null.
		switch(id) {
		case 313: {
			GroupChatDialog.Builder builder = new GroupChatDialog.Builder(this);
			builder.setMessage(message)
			       .setPositiveButton("지금보기", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   Intent it = new Intent(PushDialogView.this, GroupChat.class);
			       		   // With CLEAR_TOP plus SINGLE_TOP, an existing GroupChat in the task is
			       		   // brought to the front and reused rather than a second copy being
			       		   // stacked on top.
			       		   it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			       		   startActivity(it);
			               dialog.dismiss();
			               finish();
			           }
			       })
			       .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.dismiss();
			        	   finish();
			           }
			       });
			dialog = builder.create();
			break;
		}
		}
		return dialog;
	}

}
