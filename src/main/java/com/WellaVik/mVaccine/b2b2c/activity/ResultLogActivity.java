/*
 * Shows a list of entries loaded from a DBManager store, refreshes each entry against the
 * PackageManager, and reports an integer result code either through ResultNotifier or setResult,
 * depending on the caller mode. onCreate turns launch extras into flags, loads and trims the list,
 * fills each entry map with path, size, label and an optional icon through loadBaseInfo, then
 * binds a ResultLogAdapter. cureApp starts one activity for result per entry with an empty status,
 * using the list index as the request code. onActivityResult then drops entries whose package is
 * gone and finishes once the list is empty. Two notifications with separate ids replace each
 * other, since posting one cancels the other.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.ResultNotifier;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public final class ResultLogActivity extends android.app.Activity
{
	/**
	 * Tag for every debug log in this class. It is empty, so the logs carry no tag text.
	 */
	static String logTag = "";

	/**
	 * Entries whose status equals this are the ones cureApp acts on. It is also the confirmation
	 * dialog title.
	 */
	public static final String emptyValue = "";
	
	/**
	 * Most of these flags and those below are set from launch extras in onCreate and copied
	 * unchanged into the intent that runStartNotification builds. silentMode is also passed to
	 * NotificationHelper.
	 */
	private boolean returnToCaller;
	private boolean showNotice;
	private boolean skipDialog = false;
	private boolean dontShowAgain = false;
	private boolean showFinish = false;
	private boolean silentMode;
	
	private boolean notifyFlag;
	private boolean keepOpen;
	/**
	 * Passed to NotificationHelper.buildNotification by both notification methods.
	 */
	private boolean forceNotice = false;
	private boolean autoStart;
	private boolean showAll;
	private boolean returnResult;
	private boolean notifyOnStart;
	private boolean startMode;
	
	/**
	 * When true, runStartNotification posts handler message 20 after 2000 ms.
	 */
	private boolean sendDelayedMsg = false;
	
	/**
	 * Static, so all instances share it. It is created only in onCreate, and only while null.
	 */
	private static DBManager dbManager;
	/**
	 * Compared case-insensitively in sendResult, onCreate and updateNotification. onCreate
	 * replaces null with "", so those calls cannot hit a null.
	 */
	String callerMode = "";
	public static final int resultRequestCode = 777;
	
	
	/**
	 * Each notification method cancels the other's id, so these two notifications replace each
	 * other.
	 */
	private static final int startNotificationId = 12345;
	private static final int resultNotificationId = 123456;
	
	AlertDialog dialog;
	NotificationManager notificationManager;
	
	/**
	 * Picks the back-press result: 1230 when true, 1100 when false.
	 */
	boolean cureFinished;
	/**
	 * When false, back press and menu item 11 show showIsCureDialog instead of finishing. When
	 * true, updateNotification returns at once and onActivityResult skips the notification
	 * refresh.
	 */
	boolean canExit;
	boolean notifyEnabled;
	
	String callerTag;
	
	
	/**
	 * Lists with more than this many entries load no icons. A full list of at least this size is
	 * reloaded through getVListWithLimit.
	 */
	private final int listLimit = 100;

	private android.widget.ListView listView;
	private android.widget.Button actionButton;
	private android.widget.Button cureButton;
	
	/**
	 * Receives message 21 from onCreate and message 20 from runStartNotification.
	 */
	Handler handler = new ResultHandler(this);
	
	/**
	 * Lowest list index with an empty status after cureApp runs, or -1 if none. onActivityResult
	 * acts only on the result whose request code equals it.
	 */
	int pendingCureIndex = -1;
	/**
	 * List indexes stored as strings, in descending order because cureApp walks the list from its
	 * end.
	 */
	ArrayList cureIndexes;
	
	/**
	 * Each element is a Map for one entry. loadBaseInfo adds path, size, label and icon to it.
	 */
	ArrayList packageList;

	/**
	 * Backbutton was pressed, sending result and quit
	 */
	@Override
	public void onBackPressed() {

		// The broadcast goes out before the exit decision, so it is sent even when the dialog is
		// shown instead.
		if (Global.useBroadcast)
			sendBroadcastResult(com.WellaVik.mVaccine.b2b2c.util.e.J(""));
		
		// Dismissed first so an open dialog is not left behind when the activity finishes or a new
		// dialog replaces it.
		if(dialog != null)
			dialog.dismiss();
		
		if (canExit) {
			if (cureFinished)
				sendResult(1230);
			else
				sendResult(1100);
			
			super.finish();
		} else {
			showIsCureDialog();
		}
		
		
	}

	/**
	 * Runs after onCreate on first start too, so the list is loaded a second time there, and again
	 * on every return to the screen.
	 */
	@Override
	protected void onResume() {
		if (Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.v.H("")+packageList);
		PackageManager pm = getApplicationContext().getPackageManager();
		// The capped query is chosen from the previous list size. A list of 150 entries reloads at
		// most 100 entries, while one of 40 reloads the full list even if the store has grown past
		// 100.
		if(packageList != null && packageList.size()>=listLimit){
			packageList = dbManager.renewalVList(pm,
					dbManager.getVListWithLimit(listLimit));
		}else{
			packageList = dbManager.renewalVList(pm,
					dbManager.getVList());
		}

		if(Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.e.J("")+packageList.size());

		// An empty list updates the notification and sets result 1000, but the activity stays
		// open.
		if (packageList.size() < 1) {
			updateNotification();
			sendResult(1000);
		}
		
		ResultLogAdapter adapter;

		if(packageList != null) {
			int packageDataSize = packageList.size();

			for(int i=0; i<packageDataSize; i++) {
				// Unlike onCreate, a failed loadBaseInfo here keeps the entry. A capped list of
				// exactly 100 entries is not above listLimit, so it still loads icons.
				if (packageList.size() > listLimit)
					loadBaseInfo((Map)packageList.get(i), false);
				else
					loadBaseInfo((Map)packageList.get(i), true);
			}

			adapter = new ResultLogAdapter(this, this, getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
					com.WellaVik.mVaccine.b2b2c.util.e.J("")), packageList);
			listView.setAdapter(adapter);
		}

		super.onResume();
	}
	
	/**
	 * Retrieve application info by package-name (filepath, filesize, applicationName & icon)
	 * @param appMap
	 * @param loadIcon
	 * @return true if success /false if not (app is not installed for example)
	 */
	boolean loadBaseInfo(Map appMap, boolean loadIcon)
	{
		// The package name is read from the entry map and drives the PackageManager lookup.
		String packagename = (String) appMap.get(com.WellaVik.mVaccine.b2b2c.util.v.H(""));
		PackageManager pm = this.getPackageManager();
		try {
			// Throws PackageManager.NameNotFoundException when the package is not installed. That
			// lands in the catch and returns false.
			PackageInfo pi = pm.getPackageInfo(packagename, 0);

			ApplicationInfo appInfo = pi.applicationInfo;
			
			// Opens the APK at sourceDir only to read its byte length from the channel.
			FileInputStream is = new FileInputStream(appInfo.sourceDir);
			long filelen = is.getChannel().size();
			
			appMap.put(com.WellaVik.mVaccine.b2b2c.util.e.J(""), appInfo.sourceDir);
			// The size is stored as a decimal string, for example "2048576".
			appMap.put(com.WellaVik.mVaccine.b2b2c.util.v.H(""), String.valueOf(filelen));
			appMap.put(com.WellaVik.mVaccine.b2b2c.util.e.J(""), appInfo.loadLabel(pm).toString());
			
			if (loadIcon)
				appMap.put(com.WellaVik.mVaccine.b2b2c.util.v.H(""), appInfo.loadIcon(pm));
			
			is.close();
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// The layout is looked up by name through getResourceId, not by a generated R constant.
		setContentView(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
				com.WellaVik.mVaccine.b2b2c.util.e.J("")));
		// Passing 0 and 0 turns off the entry animation.
		overridePendingTransition(0, 0);

		if(dbManager == null) dbManager = DBManager.getInstance(getApplicationContext(),
				com.WellaVik.mVaccine.b2b2c.util.v.H(""), null, 1);

		Intent paramIntent = getIntent();

		callerTag = paramIntent.getStringExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""));

		// The defaults differ per extra. returnResult, notifyOnStart, returnToCaller, notifyFlag,
		// startMode and canExit default to true, and the rest default to false.
		returnResult = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), true);
		notifyOnStart = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), true);
		
		returnToCaller = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), true);
		notifyFlag = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), true);
		keepOpen = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), false);
		showNotice = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), false);

		showAll = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), false);
		startMode = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), true);
		autoStart = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), false);
		silentMode = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), false);
		
		skipDialog = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), false);
		
		dontShowAgain = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), false);
		showFinish = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), false);
		
		cureFinished = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), false);
		canExit = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), true);
		forceNotice = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), false);
		
		sendDelayedMsg = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), false);
		
		notifyEnabled = paramIntent.getBooleanExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), false);
		
		callerMode = paramIntent.getStringExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""));

		PackageManager pm = getApplicationContext().getPackageManager();
		
		// The first load is always uncapped, so resultCount below reflects the full stored list.
		packageList = dbManager.renewalVList(pm,
					dbManager.getVList());
		if (callerMode == null)
			callerMode = "";
		
		if(Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.e.J("")+packageList.size());

		
		// An empty list reports 1000 at once. Otherwise, with a matching caller mode and
		// notifyEnabled, message 21 reaches the handler after 1000 ms.
		if (packageList.size() < 1) {
			updateNotification();
			sendResult(1000);
		} else {
			if (callerMode.equalsIgnoreCase(com.WellaVik.mVaccine.b2b2c.util.v.H("")) && 
					notifyEnabled) {
				handler.sendEmptyMessageDelayed(21, 1000L);
			}
		}

		listView = (android.widget.ListView) findViewById(android.R.id.list);	

		int resultCount = packageList.size();

		// The info text appears only for 10 or more entries. Any failure, such as a missing view,
		// is swallowed, and the screen loads without it.
		if (resultCount >= 10) {
			try {
				android.widget.TextView resultInfoView = (android.widget.TextView) findViewById(getResourceId(
						com.WellaVik.mVaccine.b2b2c.util.e.J(""), com.WellaVik.mVaccine.b2b2c.util.v.H("")));
				resultInfoView.setText(resultCount + com.WellaVik.mVaccine.b2b2c.util.e.J(""));
				resultInfoView.setVisibility(android.view.View.VISIBLE);
			} catch (Exception e) {}
		}


		// With 250 stored entries, resultCount stays 250 for the texts while the list shown is
		// reloaded with a limit of 100.
		if (resultCount >= listLimit) {
			packageList = new ArrayList();
			packageList = dbManager.renewalVList(pm,
					dbManager.getVListWithLimit(listLimit));
		}

		// The action button gets ResultLogCureListener, and the second button gets
		// ResultLogButtonListener.
		actionButton = (android.widget.Button) findViewById(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
				com.WellaVik.mVaccine.b2b2c.util.e.J("")));
		actionButton.setOnClickListener(
				new ResultLogCureListener(this)
		);

		
		cureButton = (android.widget.Button) findViewById(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
				com.WellaVik.mVaccine.b2b2c.util.e.J("")));
		cureButton.setOnClickListener(
				new ResultLogButtonListener(this)
		);
		

		// drop entries whose package can no longer be read
		if (packageList != null) {
			// The i-- after remove makes the loop revisit the same index. Removing index 3 shifts
			// the next entry into index 3, and it still gets checked.
			for(int i=0; i<packageList.size(); i++) {
				// The size is re-read on each pass, so once removals bring it to listLimit or
				// below, later entries load icons.
				if (packageList.size() > listLimit) {
					if (!loadBaseInfo((Map)packageList.get(i), false)) {
						packageList.remove(i--);
						continue;
					}
				} else {
					if (!loadBaseInfo((Map)packageList.get(i), true)) {
						packageList.remove(i--);
						continue;
					}
				}
			}

			if (Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.v.H("")+packageList.size());

			// The adapter shares packageList, so later removals from the list are what it shows
			// after a rebind.
			ResultLogAdapter adapter = new ResultLogAdapter(this, this, getResourceId(
					com.WellaVik.mVaccine.b2b2c.util.e.J(""), com.WellaVik.mVaccine.b2b2c.util.v.H("")), packageList);
			try {
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		// Uses resultCount, the count taken before capping and before unreadable entries were
		// removed.
		android.widget.TextView viewCountResult = (android.widget.TextView) findViewById(getResourceId(
				com.WellaVik.mVaccine.b2b2c.util.e.J(""), com.WellaVik.mVaccine.b2b2c.util.v.H("")));
		
		if (viewCountResult != null) {
		
			viewCountResult.setText(com.WellaVik.mVaccine.b2b2c.util.e.J("") + resultCount
					+ getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
							com.WellaVik.mVaccine.b2b2c.util.e.J(""))) );
		}

	}
	
	
	@Override
	protected void onDestroy() {

		
		if(dialog != null)
			dialog.dismiss();
		// Closes the shared static manager that onCreate and onResume query.
		if(dbManager != null)
			dbManager.closeDatabase();
		
		super.onDestroy();
	}


	void cureApp() {
		if(Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.e.J(""));
		
		// The first loop walks from the end and overwrites on each match, so it keeps the lowest
		// index. With empty status at indexes 2 and 5, the result is 2.
		pendingCureIndex = -1;
		for (int i = packageList.size() - 1; i >= 0; i--) {
			Map appMap = (Map) packageList.get(i);

			String status = (String) appMap.get(com.WellaVik.mVaccine.b2b2c.util.v.H(""));
			
			if (status.equals(emptyValue)) {
				pendingCureIndex = i;
			}
			
			
		}
		
		cureIndexes = new ArrayList();

		// Starts one activity per match, using the list index as the request code. With matches at
		// 5 and 2, it starts 5 then 2, and cureIndexes becomes ["5","2"].
		for (int i = packageList.size() - 1; i >= 0; i--) {
			Map appMap = (Map) packageList.get(i);

			String status = (String) appMap.get(com.WellaVik.mVaccine.b2b2c.util.e.J(""));
			String packageName = null;
			
			//app is dirty!
			
			if (status.equals(emptyValue)) {
				packageName = (String) appMap.get(com.WellaVik.mVaccine.b2b2c.util.v.H(""));				
				
				if (Global.debug) Log.d("", com.WellaVik.mVaccine.b2b2c.util.e.J("") + packageName);

				cureIndexes.add(String.valueOf(i));
				
				Intent intent = new Intent(com.WellaVik.mVaccine.b2b2c.util.v.H(""));
				intent.setData(Uri.parse(com.WellaVik.mVaccine.b2b2c.util.e.J("") + packageName));		
				startActivityForResult(intent, i);
			}			
		}		
	}
	
	/**
	 * Removes one entry from the given map and returns the same map object.
	 */
	Map loadBaseInfo_noti(Map appMap)
	{
		
		String packagename = (String) appMap.get(com.WellaVik.mVaccine.b2b2c.util.v.H(""));
		try {
			appMap.remove(com.WellaVik.mVaccine.b2b2c.util.e.J(""));
			return appMap;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return appMap;
	}

	// static access to the private result helpers
	static void sendResultFrom(ResultLogActivity activity, int retResult) {
		activity.sendResult(retResult);
	}

	static void sendBroadcastResultFrom(ResultLogActivity activity, String cure) {
		activity.sendBroadcastResult(cure);
	}


	/**
	 * Show dialog with possible exit/cancel
	 */
	public void showIsCureDialog() {
		// The dialog is not cancelable, so only its buttons close it. The positive button goes to
		// ResultLogOkListener and the negative button to NegativeDialogListener.
		dialog =  
      	  new android.app.AlertDialog.Builder(ResultLogActivity.this)
      	  .setTitle(emptyValue)
      	  .setMessage(getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
      			  com.WellaVik.mVaccine.b2b2c.util.e.J(""))))
      	  .setCancelable(false)
      	  
      	  
      	  .setPositiveButton(getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
      			  com.WellaVik.mVaccine.b2b2c.util.e.J(""))), 
      			  new ResultLogOkListener(
      					  	this)
      			  	)
      	  .setNegativeButton(getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
      			  com.WellaVik.mVaccine.b2b2c.util.e.J(""))), 
      			  new NegativeDialogListener(
      					  	this)
  				)
      	  .create();
		
		// Showing a dialog on a finishing activity fails, so it is built but not shown then.
		if (!isFinishing()) {
			if (dialog != null) dialog.show();			
		}
    }

	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared before rebuilding because this runs every time the menu opens.
		// Without it, items would pile up.
		menu.clear();
		
		// Item ids 10 and 11 must match the cases in onOptionsItemSelected.
		menu.add(1, 10, 1, getString(getResourceId(
						com.WellaVik.mVaccine.b2b2c.util.e.J(""), com.WellaVik.mVaccine.b2b2c.util.v.H(""))));
		menu.add(1, 11, 1,
				getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.e.J(""), com.WellaVik.mVaccine.b2b2c.util.v.H(""))));
		return true;
	}

	
	/**
	 * Overrides default activity fadein/fadeout
	 */
	protected void onPause() {
		super.onPause();
		// Turns off the exit animation, matching onCreate.
		overridePendingTransition(0, 0);
	}
	
	protected void onRestart() {
		super.onRestart();
	}

	protected void onStop() {
		
		super.onStop();
	}

	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		// Item 10 runs cureApp and item 11 exits. Any other id, and item 11 after break, returns
		// false.
		case 10:
			cureApp();
			return true;			
		case 11:
			if (canExit) {
				sendResult(1100);	
				finish();
			} else
				showIsCureDialog();
			break;			
		}
		return false;
	}
	
	protected void onStart() {
		
		super.onStart();
	}
	
	private void sendResult (int retResult) {
		
		// A matching caller mode reports through ResultNotifier with the application context.
		// Otherwise setResult is used, which only reaches a caller that used
		// startActivityForResult. Codes used here are 1000 (empty on open), 1010 (emptied after
		// actions), 1100 (exit) and 1230 (exit after cureFinished).
		if (callerMode!= null && callerMode.equalsIgnoreCase(com.WellaVik.mVaccine.b2b2c.util.v.H(""))) {
			ResultNotifier.notifyResult(getApplicationContext(), retResult);
		} else {
			setResult(retResult);
		}
	}
	
	public void runStartNotification() {
		int iconId = 0;
		
		String contentTitle = getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
				com.WellaVik.mVaccine.b2b2c.util.e.J("")));
		String contentText = getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
				com.WellaVik.mVaccine.b2b2c.util.e.J("")));
		String tickerText = getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""),
				com.WellaVik.mVaccine.b2b2c.util.e.J("")));
		String classString = "";

		// Tapping this notification opens BackgroundScanActivity with the caller tag, one flag set
		// to false, and the flags copied from the launch extras.
		Intent intent = new Intent(this, BackgroundScanActivity.class);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), callerTag);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), false);
		
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), returnResult);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), notifyOnStart);
		
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), returnToCaller);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), notifyFlag);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), showAll);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), keepOpen);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), showNotice);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), startMode);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), silentMode);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), autoStart);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), dontShowAgain);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), showFinish);
		// NEW_TASK is needed to start from a notification. CLEAR_TOP with SINGLE_TOP reuses an
		// existing instance instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		classString = com.WellaVik.mVaccine.b2b2c.util.v.H("");
		// SDK 21 and later use a different icon name.
		if (Build.VERSION.SDK_INT >= 21) {
			classString = com.WellaVik.mVaccine.b2b2c.util.e.J("");
		}
		
		// With flags 0, an existing PendingIntent for an equal intent is returned with its earlier
		// extras, because extras do not count toward intent equality.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		iconId = getResourceId(com.WellaVik.mVaccine.b2b2c.util.v.H(""), classString);
		
		Notification notification = NotificationHelper.buildNotification(getApplicationContext(), 
				pendingIntent, contentText, 
				contentTitle, tickerText, iconId, forceNotice, silentMode);

		notificationManager = (NotificationManager) getSystemService(com.WellaVik.mVaccine.b2b2c.util.e.J(""));
		notificationManager.notify(startNotificationId, notification);

		// Cancels the result notification so only the start notification remains.
		notificationManager.cancel(resultNotificationId);
		
		if (sendDelayedMsg) { 
			handler.sendEmptyMessageDelayed(20, 2000L);
		}

	}
	
	public int getResourceId(String stringOrDrawable, String key_name) {
		// Returns 0 when no resource of that name and type exists in this package.
		return getResources().getIdentifier(key_name, stringOrDrawable, getPackageName());
	}
	
	public static Drawable loadDrawable(Class cls, String key_value)
	{
		// Reads a classpath resource whose path is a prefix joined with key_value. The stream is
		// closed only after the bitmap is decoded.
		InputStream is = cls.getResourceAsStream(com.WellaVik.mVaccine.b2b2c.util.v.H("") + key_value);
		Drawable result = new android.graphics.drawable.BitmapDrawable(is);
		
		if (is != null)
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		return result;
	}
	
	private void sendBroadcastResult(String cure) {
		// Returns early unless callerTag equals a constant string and broadcasting is enabled.
		// Calling equals on the constant keeps a null callerTag from throwing.
		if (!com.WellaVik.mVaccine.b2b2c.util.v.H("").equals(callerTag) || !Global.useBroadcast)
			return;
		Intent intent = new Intent();
		intent.setAction("");
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), cure);

		sendBroadcast(intent);
	}
	
	public void runResultLogNotification() {
		int iconId = 0;
		String classString = "";
		String contentText;
		String tickerText;
		String contentTitle;

		contentTitle = getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.e.J(""),
				com.WellaVik.mVaccine.b2b2c.util.v.H("")));
		contentText = getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.e.J(""),
				com.WellaVik.mVaccine.b2b2c.util.v.H("")));
		tickerText = getString(getResourceId(com.WellaVik.mVaccine.b2b2c.util.e.J(""),
				com.WellaVik.mVaccine.b2b2c.util.v.H("")));
		
		// Tapping this notification reopens this activity, reusing the running instance through
		// the flags below.
		Intent intent = new Intent(this, ResultLogActivity.class);
		
		if (packageList != null) { 		
		
			for (int i = 0; i < packageList.size(); i++) {
				loadBaseInfo_noti(((Map)packageList.get(i)));	
			}
		}
		
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.e.J(""), callerTag);
		intent.putExtra(com.WellaVik.mVaccine.b2b2c.util.v.H(""), false);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		classString = com.WellaVik.mVaccine.b2b2c.util.e.J("");
		if (Build.VERSION.SDK_INT >= 21) {
			classString = com.WellaVik.mVaccine.b2b2c.util.v.H("");
		}
		
		iconId = getResourceId(com.WellaVik.mVaccine.b2b2c.util.e.J(""), classString);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);		
		
		Notification notification = NotificationHelper.buildNotification(getApplicationContext(), 
				pendingIntent, contentText, 
				contentTitle, tickerText, iconId, forceNotice, silentMode);

		notificationManager = (NotificationManager) getSystemService(com.WellaVik.mVaccine.b2b2c.util.v.H(""));
		// Cancels the start notification before posting, so the two never show together.
		notificationManager.cancel(startNotificationId);
		notificationManager.notify(resultNotificationId, notification);
		
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.e.J(""));
		
		// Only the result for pendingCureIndex triggers a pass, and that pass checks every started
		// package, not just that one.
		if (pendingCureIndex > -1 && pendingCureIndex == requestCode) {
			if (Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.v.H("") + pendingCureIndex);
			
			if(Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.e.J("")+requestCode);
			
			PackageManager pm = getPackageManager();
			String packageName = "";
			
			for (int index = 0; index < cureIndexes.size(); index++) {
				int cureCount = Integer.parseInt((String)cureIndexes.get(index));
				if (Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.v.H("") + cureCount);
				
				Map appMap = (Map) packageList.get(cureCount);

				packageName = (String) appMap.get(com.WellaVik.mVaccine.b2b2c.util.e.J(""));
				if (Global.debug) Log.d(logTag, com.WellaVik.mVaccine.b2b2c.util.v.H("") + packageName);
				
				try {
					// getPackageInfo throws when the package is gone, so the catch block is the
					// removal path.
					PackageInfo pi = pm.getPackageInfo(packageName, 0);
					if(pi == null) throw new Exception();
					
					if(Global.useBroadcast)
						sendBroadcastResult(com.WellaVik.mVaccine.b2b2c.util.e.J(""));

				} catch (Exception e) {
					
					String filePath = (String) appMap.get(com.WellaVik.mVaccine.b2b2c.util.v.H(""));

					dbManager.deleteVList(filePath);
					// remove takes an int index here. Because cureIndexes is descending, removing
					// 5 before 2 leaves index 2 pointing at the same entry.
					packageList.remove(cureCount);
					
					// When exit is not allowed, every remaining map is stripped by
					// loadBaseInfo_noti and then refilled by loadBaseInfo, with icons only at
					// listLimit or below.
					if(!canExit){
						for (int i = 0; i < packageList.size(); i++) {
							loadBaseInfo_noti(((Map)packageList.get(i)));	
						}
						
						for (int i = 0; i < packageList.size(); i++) {
							if (packageList.size() > listLimit) {
								loadBaseInfo((Map)packageList.get(i), false);
							}else{
								loadBaseInfo((Map)packageList.get(i), true);
							}
						}
					}
					
							
					if(Global.useBroadcast)
						sendBroadcastResult(com.WellaVik.mVaccine.b2b2c.util.e.J(""));
					// Once the list is empty, the activity reports 1010 and finishes. Otherwise,
					// when exit is not allowed and notifications are on, the result notification
					// is refreshed.
					if (packageList.size() < 1) {
						sendResult(1010);
						finish();
						updateNotification();
					} else {
						if ((!canExit)) {
							if (notifyEnabled)
								runResultLogNotification();
						}
					}

					// Rebinding after each removal makes the list show the updated packageList.
					ResultLogAdapter adapter = new ResultLogAdapter(this, this, getResourceId(
							com.WellaVik.mVaccine.b2b2c.util.v.H(""), com.WellaVik.mVaccine.b2b2c.util.e.J("")), packageList);
					
					listView.setAdapter(adapter);
				}
			}
		}
		

	}

	private void updateNotification() {
		// The condition groups as (tag matches and mode differs) or canExit. So canExit alone
		// always returns, and a tag match with a different mode returns too.
		if (com.WellaVik.mVaccine.b2b2c.util.e.J("").equals(callerTag) && 
				(!callerMode.equalsIgnoreCase(com.WellaVik.mVaccine.b2b2c.util.v.H(""))) || canExit) {
			return;
		}
		// runStartNotification also cancels the result notification, so either branch removes it.
		if (notifyEnabled) {	
			runStartNotification();
		} else {

			notificationManager = (android.app.NotificationManager) this.getSystemService(com.WellaVik.mVaccine.b2b2c.util.e.J(""));
			notificationManager.cancel(resultNotificationId);
		}
	}
}
