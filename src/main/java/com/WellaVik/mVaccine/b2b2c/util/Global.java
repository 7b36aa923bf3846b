/*
 * Holds app-wide mutable flags, message codes and the shared bottom-banner list, and shows a short
 * toast for a given message code. ToastMessage checks bShowToast before anything else. It also
 * checks bShowWarning for the network-fail and config-not-set codes. Each handled code takes its
 * text from either Messages or TokenSelector.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.Messages;
import com.security.token.select.TokenSelector;

import java.util.ArrayList;

final public class Global {
	public static final int HEADUP_ROOTING_NOTI_ID = 481747582;
	public static final int REALTIME_SCAN_NOTI_ID = 13233;
	public static boolean debug = false;
	/**
	 * Declared as a raw ArrayList, although it holds AppInfo2 entries.
	 * MainBannerAsyncTask.parseBannerList clears it and refills it from each fetched banner list.
	 */
	public static ArrayList mainBtmBanners = new ArrayList<AppInfo2>();
	public static boolean bShowToast = true;
	public static boolean bShowWarning = true;
	public static int bShowAbout = -1;
	public static int bBackgroundScan = -1;
	public static boolean bDualEngine = false;
	public static boolean checkRootProcess = true;
	public static boolean useBroadcast = true;
	
	public static final String MVACCINE_NOTICE = "";
	public static final String DALLERIA = "";
		
	public static final int MVACCINE_CONFIG_NOT_SET = 5;
	public static final int MVACCINE_LATEST_ENGINE = 9;
	public static final int MVACCINE_SHOW_LICENSE = 12;
	public static final int MVACCINE_LATEST_PATTERN = 13;
	public static final int MVACCINE_NETWORK_FAIL = 14;
	public static final int MVACCINE_CHECK_RT = 15;

	public static final int MESSAGE_ID = 12345;
	public static final int MESSAGE_ID1 = 123456;
		
	// Shows the toast for the given message code when toasts are enabled
	public static void ToastMessage(Context context, int messageId)
	{
		// With toasts off, every code returns here, including the codes that also depend on
		// bShowWarning.
		if(!bShowToast){
			return;
		}
		switch (messageId) {
		case Global.MVACCINE_CHECK_RT:
			Toast.makeText(context, TokenSelector.getMessage(""), Toast.LENGTH_SHORT).show();
			break;
		case Global.MVACCINE_NETWORK_FAIL:
			// A network-fail toast appears only when both bShowToast and bShowWarning are true.
			if(bShowWarning)
				Toast.makeText(context, Messages.getMessage(""), Toast.LENGTH_SHORT).show();
			break;
		case Global.MVACCINE_CONFIG_NOT_SET:
			if(bShowWarning)
				Toast.makeText(context, Messages.getMessage(""), Toast.LENGTH_SHORT).show();
			break;	
		case Global.MVACCINE_LATEST_ENGINE:
			Toast.makeText(context, TokenSelector.getMessage(""), Toast.LENGTH_SHORT).show();
			break;
		case Global.MVACCINE_LATEST_PATTERN:
			Toast.makeText(context, TokenSelector.getMessage(""), Toast.LENGTH_SHORT).show();
			break;
		case Global.MVACCINE_SHOW_LICENSE:
			Toast.makeText(context, Messages.getMessage(""), Toast.LENGTH_SHORT).show();
			break;
		// Codes with no case, such as MESSAGE_ID or MESSAGE_ID1, show nothing.
		default:
			break;
		}
	}
}
