/*
 * Watches the device's displays to report whether screen mirroring or remote control is active,
 * passing connect and disconnect codes to a static listener. monRmControl stores the listener and
 * context in static fields and registers or unregisters mDisplayListener. Each display added or
 * removed triggers CheckRmControl, which yields status 100 or 200. Because the state is static,
 * the latest call to monRmControl or the constructor decides the context and listener that every
 * instance uses.
 */
package com.solrelia.smartmedic;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Build;
import android.view.Display;

import com.dalleria.mvaccine.crypto.DerCodec;
import com.dalleria.mvaccine.crypto.KeyErrorStrings;
import com.solrelia.smartmedic.core.SmartMedicJni;

public final class ManagerController  {
	private static final String EMPTY = "";
	
	public static DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayRemoved(int arg0) {
           
			// ID 0 is skipped, and 200 is sent only when no remaining display passes
			// CheckRmControl.
			if(arg0 > 0 && !CheckRmControl(appContext)){
				rmListener.onCompleted(200);
			}
        }
        
        @Override
        public void onDisplayChanged(int arg0) {
        }
        
        @Override
        public void onDisplayAdded(int arg0) {
       
			 // 100 is sent when a newly added non-zero display makes CheckRmControl true.
			 if(arg0 > 0 && CheckRmControl(appContext)){
				 rmListener.onCompleted(100);
			 }
        }
    };
    
	private static RmListener rmListener;
	private static SensorManager sensorManager;
	private static SensorEventListener sensorListener;
	
	/**
	 * Context
	 */
	private static Context appContext;
	/**
	 * Prevents registering the same listener twice.
	 */
	private static boolean rmListenerRegistered;	
	private static double ratio;
	
	SmartMedicJni smartMedicJni;

	/**
	 * 초기화，context
	 *
	 * @param context application
	 */
	public ManagerController(Context context) {
		appContext = context;
		smartMedicJni = new SmartMedicJni(appContext.getApplicationContext(), null);
     }
	
	/**
	 * 스크린카피 연결 상태 체크
	 * true : 연결상태 
	 * false : 연결 중 아닌 상태
	 *
	 * @param context application
	 * @return boolean
	 */
	public static boolean CheckMir(Context context) {
		
		// On API 17 and above, mirroring is reported when the first display in the queried
		// category has a name other than the decoded one.
		if (Build.VERSION.SDK_INT >= 17) {
			DisplayManager _dm = (DisplayManager) context.getSystemService(KeyErrorStrings.decode(""));
			Display[] displays = _dm.getDisplays(DerCodec.text(""));
			if ((displays.length > 0) && (!displays[0].getName().equals(KeyErrorStrings.decode(""))))	{
				return true;
			}
    
		} else {
			MediaRouter mr = null;
			if (Build.VERSION.SDK_INT >= 16) {
				mr = (MediaRouter)context.getSystemService(DerCodec.text(""));
			}
    
			if (Build.VERSION.SDK_INT >= 16) {
				mr.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
			}
		}
		
		return false;
	}
	
	/**
	 * 원격제어 연결 상태 체크
	 * true : 연결상태 
	 * false : 연결 중 아닌 상태
	 *
	 * @param context application
	 * @return boolean
	 */
	public static boolean CheckRmControl(Context context) {
		boolean result = false;
		try
		{
			if (Build.VERSION.SDK_INT >= 17) {
				// Matches only flags equal to exactly 2, so a display with extra flag bits set
				// does not count.
				for (Display display : ((DisplayManager)context.getSystemService(KeyErrorStrings.decode(""))).getDisplays()) {
					if (display.getFlags() == 2) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// Any exception yields false.
			result = false;
		}
	return result;
	}

	/**
	 * 원격제어 감시 리스너 등록/해제
	 *
	 * @param context application
	 * @param enable 리스너 등록 여부
	 * @param listener 결과 리스너
	 */
	public static void monRmControl(Context context, boolean enable, RmListener listener) {
		 // Listener and context are replaced even on API levels where nothing is registered.
		 rmListener = listener;
		 appContext = context;
		 try {
	            if (Build.VERSION.SDK_INT >= 17) {
	                DisplayManager dm = (DisplayManager) context.getSystemService(DerCodec.text(""));
	                // Enabling while already registered does nothing, and disabling unregisters
	                // unconditionally; a null handler delivers callbacks on the calling thread's
	                // looper.
	                if (enable && !rmListenerRegistered) {
	                    rmListenerRegistered = true;
	                    dm.registerDisplayListener(mDisplayListener, null);
	                } else if (!enable) {
	                    rmListenerRegistered = false;
	                    dm.unregisterDisplayListener(mDisplayListener);
	                }
	            }
	     } catch (Exception e) {
	      }
	}



	/**
	 * 원격제어 감시 결과 (100 연결, 200 해제)
	 */
	public interface RmListener {
		public void onCompleted(int status);
	}

	/**
	 * Callback receiving a status code and an Activity
	 *
	 */
	public interface CkRmActivityListener {
		public void onCompleted(int status, Activity activity);
	}
	
	/*
	 * 네이티브 모듈의 결과 문자열을 반환한다.
	 */
	public String checkRmAllPkg() {
		// Needs an instance built through the constructor, which creates the native helper.
		return smartMedicJni.removeAllPackages();
	}
}
