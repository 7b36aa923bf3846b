/*
 * Drives an mVaccine security SDK in three ways: a check for root and blocked apps that can close
 * the app, a one-time SDK initialization, and a background scan started as an activity for result.
 * rootingCheck and initVaccine each write the site id and license key into the SDK's Constants
 * before calling it. runVaccine does nothing until initVaccine has succeeded.
 */
package com.mirenia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.Constants;
import com.mirenia.view.CustomDialogTypeShortButton;

public class VaccineUtil {
	private static String M_SITEID = "YOUR_SITE_ID";
	private static String M_SITEKEY = "YOUR_LICENSE_KEY";

	private static boolean isVaccineInitialized = false;
	public static boolean isVaccine = true;
	/**
	 * Defaults to false, so rootingCheck returns at once unless a caller sets this flag.
	 */
	public static boolean isRooting = false;
	public static boolean forceCheck = false;
	public static final int VACCINE_REQUEST_CODE = 777; // onActivityResult 요청시 백신검사여부 체크

	/**
	 * 루팅폰 체크
	 */
	public static void rootingCheck(final Activity context) {
		if (!isRooting) return;

		try {
			Constants.site_id = M_SITEID;
			Constants.license_key = M_SITEKEY;

			// A null result is treated as an empty string. That matches neither branch below, and
			// neither does any code other than 1, 4 or 0.
			String strIsRooting = CommonUtil.checkRooting( context, true, new String[2] );

			if ( strIsRooting == null ) strIsRooting = "";

			Log.d("mVaccine ", "strIsRooting " + strIsRooting );

			// Codes 1 and 4 both lead to the blocking dialog. Any exception from the SDK is
			// swallowed, and the app keeps running.
			if( strIsRooting.equals("1") || strIsRooting.equals("4") ) { // Blacl App Installed
				Log.d("mVaccine ", "BlackApp Installed" );
				alertRootedPhone(context);
			}
			else if( strIsRooting.equals("0") ) { // 정상
				// nothing
			}
		}
		catch ( Exception e ) {
		}
	}

	public static void initVaccine(final Activity context) {
		if (!isVaccine) return;
		if (isVaccineInitialized) return ;

		Constants.site_id = M_SITEID;
		Constants.license_key = M_SITEKEY;

		// mVaccine 초기화
		try {
			SmartMedic.init( context );
			// Set only after init returns normally, so a failed init is tried again on the next
			// call.
			isVaccineInitialized = true;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public static void runVaccine(final Activity context) {
		if (!isVaccineInitialized) return;

		try {
			// 백그라운드 실행
			Intent intent;
			intent = new Intent( context, BackgroundScanActivity.class );

			// Rooting and blocked-app scans are on and the package scan is off. The show_ flags
			// below turn off every SDK notice except the scan screen.
			intent.putExtra( "useBlackAppCheck", true );
			intent.putExtra( "scan_rooting", true );
			intent.putExtra( "scan_package", false );
			intent.putExtra( "useDualEngine", true );
			intent.putExtra( "backgroundScan", true );

			intent.putExtra( "show_update", false );
			intent.putExtra( "show_license", false );
			intent.putExtra( "show_notify", false );
			intent.putExtra( "show_toast", false );
			intent.putExtra( "show_warning", false );
			intent.putExtra( "show_scan_ui", true );

			context.startActivityForResult(intent, VACCINE_REQUEST_CODE);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}




	/*
     * 루트폰일 경우의 화면업데이트
     * */
	private static void alertRootedPhone(
			final Activity context) {

		CustomLog.e("system root check", "this is a rooted phone");
		// 토스트 메세지 출력
		KkokjeeUtil.errToast(context, "루팅폰은 사용이 불가능합니다");

		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
		        context);
		builder.setMessage("루팅폰은 사용이 불가능합니다");
		// Both buttons and any key press end the activity and then the whole process, so the
		// dialog offers no way to keep using the app.
		builder.setCancelButton(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			    context.finish();
			    System.exit(0);
		    }
	    });
		builder.setNegativeButton("예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.finish();
				System.exit(0);
				dialog.dismiss();
			}
		});
		final Dialog alertDialog = builder.create();
		alertDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				context.finish();
				System.exit(0);
				dialog.dismiss();
				return false;
			}
		});

		alertDialog.show();
	}
}
