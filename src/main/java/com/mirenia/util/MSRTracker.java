/*
 * Counts card swipes for this device model, keeps the totals in preferences through PrefUtil, and
 * reports them to a server with AsyncHttpConnecter. incrSuccess and incrError add to the counters.
 * checkDevice decides what to send: while KEY_MODEL_CHECKED is not "true", it reports the model
 * once the success rate reaches 60%; after that it calls sendUsage, which throttles reports and
 * subtracts the counts the server confirms. Counter changes are synchronized on the tracker,
 * because both the increments and the sendUsage success callback change the same fields. Any
 * failed reply sets lastSentTime back to 0.
 */
package com.mirenia.util;

import android.content.Context;
import android.os.Build;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSRTracker {
	
	/**
	 * Values are stored as strings: "true" or "false" for flags and decimal text for counts.
	 * Within this class, KEY_MODEL_RESPONDED is only read.
	 */
	public static final String KEY_MODEL_CHECKED = "key_model_checked";
	public static final String KEY_MODEL_SUCCESS = "key_model_success";
	public static final String KEY_MODEL_RESPONDED = "key_model_responded";
	public static final String KEY_MODEL_TOTAL = "key_model_total";

	
	private static MSRTracker tracker;
	
	/**
	 * Builds a new tracker on every call and stores it in the static field. Totals are therefore
	 * reloaded from preferences each time, while in-memory state such as swipeErrorCount and
	 * lastSentTime starts again at 0.
	 */
	public static MSRTracker getInstance(Context ctxt) {
		tracker = new MSRTracker(ctxt);
		return tracker;
	}
	
	protected int swipeTotalCount = 0; 
	protected int swipeSuccessCount = 0; 
	/**
	 * The error count is never written to preferences, so it restarts at 0 with each new tracker.
	 */
	protected int swipeErrorCount = 0;
	protected int lastSwipeTotalCount = 0;
	/**
	 * Milliseconds of the last usage report attempt; 0 lets sendUsage send on its next call once
	 * there are enough swipes.
	 */
	protected long lastSentTime = 0;
	protected String modelName = null;
	protected Context ctxt = null;
	protected PrefUtil prefUtil = null;
	public MSRTracker(Context ctxt) {
		this.ctxt = ctxt;
		modelName = Build.MODEL;	
		prefUtil = new PrefUtil(ctxt);
		// If the total fails to parse, both counts stay 0. If only the success count fails, the
		// total is loaded and success stays 0. The exception is swallowed.
		try{
			swipeTotalCount = Integer.parseInt(prefUtil.getPrefData(KEY_MODEL_TOTAL, "0"));
			swipeSuccessCount = Integer.parseInt(prefUtil.getPrefData(KEY_MODEL_SUCCESS, "0"));
		}catch(Exception event) {
			
		}
	}
	
	public void setModelPrefix(String devName) {
		// Rebuilt from Build.MODEL on each call, so prefixes don't pile up: "reader" on model "X1"
		// gives "reader:X1".
		modelName = devName + ":" + Build.MODEL;
	}
	
	public synchronized void incrSuccess() {
		swipeSuccessCount++;
		// Each success also counts toward the total, so through these methods success never
		// exceeds total.
		swipeTotalCount++;
		
		prefUtil.setPrefData(KEY_MODEL_TOTAL, ""+swipeTotalCount);
		prefUtil.setPrefData(KEY_MODEL_SUCCESS, ""+swipeSuccessCount);

		CustomLog.d("MSRTracker", "Save Success : " + swipeTotalCount + "/" + swipeSuccessCount);
	}
	
	public synchronized void incrError() {
		swipeErrorCount++;
		swipeTotalCount++;
		// Only the total is saved; the error count stays in memory.
		prefUtil.setPrefData(KEY_MODEL_TOTAL, ""+swipeTotalCount);
		CustomLog.d("MSRTracker", "Save Error : " + swipeTotalCount + "/" + swipeSuccessCount);
	}
	
	public synchronized void reset() {
		swipeSuccessCount = 0;
		swipeTotalCount = 0;
		swipeErrorCount = 0;
		
		// Stored as "0", the same value the constructor falls back to.
		prefUtil.setPrefData(KEY_MODEL_TOTAL, "0");
		prefUtil.setPrefData(KEY_MODEL_SUCCESS, "0");
	}
	
	
	public void sendDevice() {
		String checked = prefUtil.getPrefData(KEY_MODEL_CHECKED, "false");
		// Boolean.valueOf yields true only for "true", ignoring case, so any other stored value
		// counts as unchecked and the report is sent.
		boolean bChecked = Boolean.valueOf(checked);
		
		CustomLog.d("MSRTracker", "Sending Device Checked : " + bChecked);

		if(bChecked) return;


		AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> resultList) 	{
				for(JSONObject result : resultList) {
					try {
						// A result with code "200" sets the checked flag for good; other codes log
						// the reply. A result without "code" makes getString throw JSONException,
						// which is printed before the loop moves on.
						if(result.getString("code").equals("200")) {
							prefUtil.setPrefData(KEY_MODEL_CHECKED , "true");
							CustomLog.d("MSRTracker", "Sent Device Checked Successfully");
						}else {
							lastSentTime = 0;
							CustomLog.d("MSRTracker", result.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void connectionFail() {
				lastSentTime = 0;
			}
		};
		
		// The port text must parse as an int, or NumberFormatException is thrown before any
		// request starts. The model is posted with checked=true.
		new AsyncHttpConnecter(ctxt.getResources().getString(R.string.kkokjeeProtocol),
								ConnectAddr.getHost(ctxt),
								Integer.parseInt(ConnectAddr.getkkokjeePort(ctxt)),
								ctxt.getResources().getString(R.string.url_msrtracker_usuable_device),
								obsever,
								ctxt.getApplicationContext()
										).startConnectExecute("model" , modelName,
												"checked" , "true");
	}
	
	
	public void sendUsage() {
		long currTime = System.currentTimeMillis();
			
		// Sends at most once every 30 seconds, and only after 3 or more swipes since the last
		// confirmed report.
		if(currTime - lastSentTime > 30 * 1000 && swipeTotalCount >= 3) {
			CustomLog.d("MSRTracker", "Sending Usuge Last Sent Time : " + lastSentTime + " / " + swipeTotalCount + "/" + swipeSuccessCount);
			
			// Set before the request, so calls in the next 30 seconds are skipped while it is in
			// flight; failure callbacks reset it to 0.
			lastSentTime = currTime;
			final int sentTotal;
			final int sentSuccess;
			final int sentError;
			// Snapshot of what is sent. Swipes counted while the request runs survive the later
			// subtraction: with 5 sent and 2 more swipes arriving, a 200 reply leaves a total of
			// 2. The error count is not posted but is subtracted too.
			synchronized (this) {
				sentTotal = swipeTotalCount;
				sentSuccess = swipeSuccessCount;
				sentError = swipeErrorCount;
			}
			
			AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {
				@Override
				public void connectionSuccess(ArrayList<JSONObject> resultList) 	{
					for(JSONObject result : resultList) {
						try {
							if(result.getString("code").equals("200")) {
								// A confirmed report removes the reported counts, in memory and
								// in preferences.
								synchronized (MSRTracker.this) {
									swipeTotalCount -= sentTotal;
									swipeSuccessCount -= sentSuccess;
									swipeErrorCount -= sentError;
									prefUtil.setPrefData(KEY_MODEL_TOTAL, ""+swipeTotalCount);
									prefUtil.setPrefData(KEY_MODEL_SUCCESS, ""+swipeSuccessCount);
								}
								CustomLog.d("MSRTracker", "Sent Statistics Successfully");
							}else {
								lastSentTime = 0;
								CustomLog.d("MSRTracker", result.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void connectionFail() {
					lastSentTime = 0;
				}
			};
			
			new AsyncHttpConnecter(ctxt.getResources().getString(R.string.kkokjeeProtocol),
									ConnectAddr.getHost(ctxt),
									Integer.parseInt(ConnectAddr.getkkokjeePort(ctxt)),
									ctxt.getResources().getString(R.string.url_msrtracker_update_device),
									obsever,
									ctxt.getApplicationContext()
											).startConnectExecute("model" , modelName ,
													"total" , ""+sentTotal,
													"success" , "" + sentSuccess);
		}
	}

	// Once the device is checked, only usage is sent; otherwise the device is
	// reported when the swipe success rate reaches 60%.
	public void checkDevice(boolean bResponded) {
		String kchecked = prefUtil.getPrefData(KEY_MODEL_RESPONDED, "no");
		boolean bChecked = Boolean.valueOf(prefUtil.getPrefData(KEY_MODEL_CHECKED, "false"));
		if(bChecked) {
			sendUsage();
			return;
		}
		CustomLog.d("MSRTracker", "Checking SwipeTotal : " + swipeTotalCount + "/" + swipeSuccessCount);

		// Example: 3 successes out of 5 give a rate of 0.6, which meets the threshold and calls
		// sendDevice; 2 out of 5 give 0.4 and the method returns.
		if(swipeTotalCount > 0 && swipeSuccessCount > 0) {
			
			try {
				float swipeRate = (float) ((1.0 * swipeSuccessCount) / ((swipeTotalCount==0?1: swipeTotalCount) * 1.0));
				
				CustomLog.d("MSRTracker", "Checking Swipe Rate : " + swipeRate);

				if(swipeRate >= 0.6 ) {
					sendDevice();
				}else {
					return;
				}
			}catch(Exception event) {
				return;
			}
			
		}else if(bResponded){
			kchecked.equals("no");
		}
	}

	/**
	 * Writes the flag directly. "true" sends later checkDevice calls straight to sendUsage;
	 * "false" lets sendDevice report the model again.
	 */
	public void sendDeviceInfo(boolean isSucc) {
		prefUtil.setPrefData(KEY_MODEL_CHECKED , isSucc ? "true" : "false");
	}
}
