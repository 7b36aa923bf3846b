package com.mirenia.payat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirenia.payat.more.chat.GroupChat;
import com.mirenia.util.CustomLog;

/**
 * Receives the store's chat messages from the push service and hands each on with its extras (message,
 * timestamp, username, userno, id): as the DISPLAY_MESSAGE broadcast while GroupChat is open, else to
 * PushDialogView.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CustomLog.i("PushReceiver", "message : " + intent.getStringExtra("message"));
		if (GroupChat.Chat_On.equals("on")) {
			Intent display = new Intent("com.mirenia.payat.DISPLAY_MESSAGE").setPackage(context.getPackageName());
			context.sendBroadcast(display.putExtras(intent));
		} else {
			Intent dialog = new Intent(context, PushDialogView.class).putExtras(intent);
			context.startActivity(dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
