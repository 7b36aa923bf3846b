package com.solrelia.smartmedic;

import android.app.Activity;
import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.IOException;

/**
 * SmartMedic 엔진 (네이티브 라이브러리) 을 올리고, 엔진 파일을 되살리고, 다시 읽게 한다
 */
public final class SmartMedic {

	/** 엔진 라이브러리 파일 이름 */
	public static final String LIBRARY = System.mapLibraryName(SmartMedicJni.class.getSimpleName());

	public static boolean debug = false;
	public static boolean showDebugLog = false;
	/** 마지막으로 올린 엔진 라이브러리의 경로 */
	public static String libraryPath = "";
	public static boolean useWorkDirSuffix = false;

	/**
	 * 엔진을 앱의 라이브러리 폴더에서, 거기 없으면 files 폴더 (업데이트로 받은 것) 에서 올린다.
	 * 올리지 못하면 SmartMedicJni.loaded 가 false 로 남는다.
	 */
	public static void init(Activity activity) {
		Context context = activity.getApplicationContext();
		if (!SmartMedicJni.loaded) {
			String dir = useLibraryDir(context) ? Util.getNativeLibraryDir(context) : context.getFilesDir().getAbsolutePath();
			SmartMedicJni.loadLibrary(dir + File.separator + LIBRARY);
		}
		if (SmartMedicJni.loaded) {
			restart(context);
		}
	}

	/** 엔진이 앱의 라이브러리 폴더에 들어 있다 */
	public static boolean useLibraryDir(Context context) {
		return new File(Util.getNativeLibraryDir(context), LIBRARY).exists();
	}

	public static boolean isInstalled(Context context) {
		return useLibraryDir(context);
	}

	/** 두번째 엔진 (Bitdefender) 의 데이터 폴더가 없다 */
	public static boolean isDualEngineDisabled(Context context) {
		return !new File(Util.resolveDataDir(context)).exists();
	}

	public static boolean checkInstalledFallback(Context context) {
		return isDualEngineDisabled(context);
	}

	/**
	 * 앱에 함께 든 엔진 파일 묶음 (assets 의 zip) 으로 files 폴더의 엔진 파일을 되살린다
	 */
	public static void setSource(Context context, String source) {
		try {
			new CompressionUtil().extractZip(context.getAssets().open(source), context.getFilesDir());
		} catch (IOException e) {
			VLog.log(null, e.getMessage());
		}
	}

	/**
	 * 엔진이 files 폴더의 DB 를 다시 읽게 한다
	 */
	public static void restart(Context context) {
		SmartMedicJni.smartMedicJni = new SmartMedicJni(context.getApplicationContext(), null);
		SmartMedicJni.smartMedicJni.disableCallbacks();
	}
}
