/*
 * Debug-only receiver: when Global.debug is set it logs every received action, and for
 * REALTIME_VIRUS_DETECTED it also logs one string extra of the intent. With debug off it does
 * nothing.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.AppInfo2;
import com.WellaVik.mVaccine.b2b2c.util.Global;

public final class TestBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Only an intent with exactly this action reaches the extra logging below.
	 */
	public  static final  String  REALTIME_VIRUS_DETECTED  = "com.WellaVik.mVaccine.b2b2c.action.REALTIME_VIRUS_DETECTED";
	
    private static String LOG_TAG = "TestBroadcastReceiver";

    @Override
	public void onReceive(Context context, Intent intent) 
	{
		String  l_decodeString = "";
		
		// 테스트
        if (Global.debug)
        {
            l_decodeString = AppInfo2.decodeString("");
            Log.d(LOG_TAG, l_decodeString + intent.getAction());
        }

		if(REALTIME_VIRUS_DETECTED.equals(intent.getAction()))
		{
			// 테스트
	        if (Global.debug)
	        {
	            l_decodeString = AppInfo2.decodeString("");
	            // getStringExtra yields null if the extra is absent, and the log line then shows
	            // "null".
	            Log.d(LOG_TAG, l_decodeString + intent.getStringExtra(AppInfo2.decodeString("")));
	        }
			
		}
	}	
}
