/*
 * Stand-in for the device's delivery of the headset jack's sticky broadcast (see CardReader): a receiver
 * registered for ACTION_HEADSET_PLUG gets the jack's current state on the main thread once it is
 * registered, as on a device, instead of within registerReceiver as Robolectric hands a sticky broadcast
 * on (a reader library that starts itself from that broadcast would otherwise start before it exists).
 */
package com.mirenia.payat.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowJackContext extends ShadowContextImpl {
	@RealObject
	private Context context;

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (receiver == null || !filter.hasAction(Intent.ACTION_HEADSET_PLUG)) {
			return super.registerReceiver(receiver, filter);
		}
		Intent sticky = super.registerReceiver(null, filter);
		IntentFilter registered = new IntentFilter();
		super.registerReceiver(receiver, registered);
		for (Iterator<String> actions = filter.actionsIterator(); actions.hasNext(); ) {
			registered.addAction(actions.next());
		}
		if (sticky != null) {
			new Handler(Looper.getMainLooper()).post(() -> {
				for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
					if (wrapper.broadcastReceiver == receiver) {
						receiver.onReceive(context, sticky);
						return;
					}
				}
			});
		}
		return sticky;
	}
}
