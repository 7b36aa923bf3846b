/*
 * Broadcast handler that works only once a license key is set. For either of two configured
 * actions, it hands the package named in the intent's data to OnInstallService, which is started
 * as a foreground service on Android O and later. Three other configured actions only log the data
 * string, and only when Global.debug is set. NoSuchFieldError and OutOfMemoryError are caught and
 * printed; other throwables propagate.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.service.OnInstallService;
import com.WellaVik.mVaccine.b2b2c.util.AppInfo2;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStrings;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;

public final class ScanReceiver extends BroadcastReceiver
{
    private static String LOG_TAG = "";

    @Override
    public void onReceive (Context context, Intent intent)
    {
        String getString = "";
        try
        {
            // With an empty license key every broadcast is ignored.
            if(Constants.license_key.length() <= 0)
            {
                return;
            }


            if (ConfigStrings.getString("").equals(intent.getAction()) || AppInfo2.decodeString("").equals(intent.getAction()))
            {
                if (Global.debug)
                {
                	Log.d((LOG_TAG), ConfigStrings.getString("") + intent.getDataString() + AppInfo2.decodeString("") 
                    		+ CommonUtil.isRunFromScanActivity + ConfigStrings.getString("") 
                    		+ CommonUtil.isRunFromBackgroundScanActivity); // 테스트
                }
                
                Intent service = null;
                
                // Keeps everything after the first 8 characters of the data string, so
                // "abcdefghXYZ" becomes "XYZ". A null data string throws NullPointerException and
                // a shorter one throws StringIndexOutOfBoundsException; neither is caught here.
                String packageName = intent.getDataString().substring(8);

                service = new Intent(context, OnInstallService.class);
                // The service receives a configured action and, as extras, the package name and
                // the current debug flag.
                service.setAction(AppInfo2.decodeString(""));

                service.putExtra(ConfigStrings.getString(""), packageName);
                service.putExtra(AppInfo2.decodeString(""), Global.debug);

                getString = ConfigStrings.getString("");
                
                VLog.log(LOG_TAG, getString);
                // From Android O, background apps may not start plain services, so
                // startForegroundService is used; the service must then call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    context.startForegroundService(service);
                }
                else
                {
                    context.startService(service);
                }

            }

            else if (AppInfo2.decodeString("").equals(intent.getAction()))
            {
                // This branch and the two below start nothing; they only log the data string when
                // debugging.
                if (Global.debug)
                {
                    getString = ConfigStrings.getString("");
                    Log.d((LOG_TAG), getString + intent.getDataString());
                }
            }

            else if (AppInfo2.decodeString("").equals(intent.getAction()))
            {
                if (Global.debug)
                {
                    getString = ConfigStrings.getString("");
                    Log.d((LOG_TAG), getString + intent.getDataString());
                }
            }

            else if (AppInfo2.decodeString("").equals(intent.getAction()))
            {
                if (Global.debug)
                {
                    getString = ConfigStrings.getString("");
                    Log.d((LOG_TAG), getString + intent.getDataString());
                }
            }
        }
        catch (NoSuchFieldError e)
        {
            // Only this error and OutOfMemoryError are swallowed.
            e.printStackTrace();
        }
        catch(OutOfMemoryError oome)
        {
        	oome.printStackTrace();
        }
    }

}
