/*
 * Stand-in for TedPermission (com.gun0912.tedpermission, the 1.x/2.x API that this app calls; the
 * registry serves only 3.x, in another form): asks for the permissions not yet held through the
 * Activity and tells the listener whether all were granted or which were denied, after showing the
 * denied message.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class TedPermission {
	private static final int REQUEST_CODE = 30;
	private final Context mContext;
	private PermissionListener mListener;
	private String mDeniedMessage;
	private String[] mPermissions = new String[0];

	/** context is the Activity that asks. */
	public TedPermission(Context context) {
		mContext = context;
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		mListener = listener;
		return this;
	}

	/** Shown in a dialog before the listener hears of a denial. */
	public TedPermission setDeniedMessage(String message) {
		mDeniedMessage = message;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	/**
	 * Tells the listener at once when every permission is held (always so before Android 6).
	 * Otherwise asks for the missing ones; the system's request screen pauses the Activity, and when
	 * the Activity comes back the permissions are checked again and the answer reported.
	 */
	public void check() {
		final Activity activity = (Activity) mContext;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getDenied().isEmpty()) {
			mListener.onPermissionGranted();
			return;
		}
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			boolean paused;

			public void onActivityPaused(Activity a) {
				paused |= a == activity;
			}

			public void onActivityResumed(Activity a) {
				if (a == activity && paused) {
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
					report(activity, getDenied());
				}
			}

			public void onActivityDestroyed(Activity a) {
				if (a == activity)
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
			}

			public void onActivityCreated(Activity a, Bundle state) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}
		});
		ArrayList<String> denied = getDenied();
		activity.requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
	}

	/** The asked permissions not held, each once. */
	private ArrayList<String> getDenied() {
		ArrayList<String> denied = new ArrayList<String>();
		for (String permission : mPermissions)
			if (!denied.contains(permission) && mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				denied.add(permission);
		return denied;
	}

	private void report(Activity activity, final ArrayList<String> denied) {
		if (denied.isEmpty()) {
			mListener.onPermissionGranted();
		} else if (mDeniedMessage == null) {
			mListener.onPermissionDenied(denied);
		} else {
			new AlertDialog.Builder(activity).setMessage(mDeniedMessage).setCancelable(false)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mListener.onPermissionDenied(denied);
						}
					}).show();
		}
	}
}
