/*
 * Wraps an SMPReceiptPrinter receipt printer over Bluetooth as a singleton. getInstance rebinds
 * the Context and re-reads the printmodel preference on every call. init opens a port to the
 * address stored under printip, printBitmap prints a scaled image while that port is open, and
 * close releases it. When no address is stored or OpenPort returns false, the printer object is
 * discarded so a later init can build a new one.
 */
package com.mirenia.kkokjee;

import TalriNex.Define;
import TalriNex.SMPReceiptPrinter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.mirenia.util.CustomLog;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

public class SyncrownWrapper {

	/** Android Context */
	private Context context = null;
	/** 싱크다운 Printer Driver */
	private SMPReceiptPrinter mSyncPrinter = null;
	/** Preference 설정 도구 */
	private PrefUtil prefUtil = null;
	/** 프린터 모델 정의 */
	private Define.MODELS MODEL_NO = Define.MODELS.SMP_M201;
	
	private static SyncrownWrapper instance = null;
	/**
	 * Context 설정
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
		prefUtil = new PrefUtil(context);
		// Falls back to SMP-M240L when nothing is stored, so the SMP_M201 initial value lasts only
		// until a context is set.
		setModel(prefUtil.getPrefData("printmodel", "SMP-M240L"));
	}
	/**
	 * 프린터 모델 설정
	 * @param usePrintModel
	 */
	public void setModel(String usePrintModel) {
		if (usePrintModel == null) return;
		
		// Unknown names leave MODEL_NO unchanged; for example "smp-m300" keeps whatever model was
		// set before.
		String usePrintModelUpper = usePrintModel.trim().toUpperCase();
		if (usePrintModelUpper.equalsIgnoreCase("SMP-M200")) MODEL_NO = Define.MODELS.SMP_M200;
		else if (usePrintModelUpper.equalsIgnoreCase("SMP-M201")) MODEL_NO = Define.MODELS.SMP_M201;
		else if (usePrintModelUpper.equalsIgnoreCase("SMP-M240L")) MODEL_NO = Define.MODELS.SMP_M240L;
	}
	/**
	 * 열린 포트 닫기
	 * @return
	 */
	public boolean close() {
		// Closes only a port that is open, then drops the object so the next init builds a new
		// one.
		if (mSyncPrinter != null && mSyncPrinter.IsOpen()) mSyncPrinter.ClosePort();
		mSyncPrinter = null;
		return true;
	}
	/**
	 * 초기화 실행
	 * @return
	 */
	public boolean init() {
		// Returns false while a printer object exists; call close before init to reopen.
		if (mSyncPrinter != null) {
			return false;
		}
		
		// The object takes the current MODEL_NO, so setModel must run before init for a new model
		// to take effect.
		mSyncPrinter = new SMPReceiptPrinter(context, Define.PORT_TYPE.BLUETOOTH, MODEL_NO);

		String ip = prefUtil.getPrefData("printip", "");
		// An empty address closes again and fails without showing any dialog.
		if (ip.length() < 1) {
			close();
			return false;
		}
		CustomLog.e("BLUETOOTH : " + ip);
		
		try {
			if (mSyncPrinter.OpenPort(ip) == false) {
				CustomLog.e("OPEN PORT FAILURE : " + ip);
				close();
				// Only an OpenPort that returns false reaches this dialog. If OpenPort throws,
				// init returns false while mSyncPrinter stays set, so later init calls return
				// false until close is called.
				CustomDialogTypeShortButton.Builder customBuilder = new CustomDialogTypeShortButton.Builder(context);
				customBuilder.setMessage("프린터와 연결할 수 없습니다")
				.setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				customBuilder.create().show();
				CustomLog.e("OPEN PORT FAILURE2 : " + ip);
				return false;
			}
			
			CustomLog.e("OPEN PORT SUCCESS : " + ip);
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * 비트맵 인쇄
	 * @param bitmap
	 * @return
	 */
	public boolean printBitmap(Bitmap bitmap, int printDotCode) {
		if (mSyncPrinter == null || mSyncPrinter.IsOpen() == false) return false;
		
		Bitmap newBitmap = null;
		
		int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int width = w;
        int height = h;
        int nw = width;
        int nh = height;

        // Images wider than 380 pixels are scaled to width 380 with height in proportion; for
        // example, 760x1000 becomes 380x500, and the loop then sees width 380 and stops.
        while (width > 380) {
            nw = 380;
            nh = (int) (((nw * 1.0) / (width * 1.0)) * height);
            newBitmap = Bitmap.createScaledBitmap(
                            bitmap, nw, nh, true);
            
            width = newBitmap.getWidth();
            height = newBitmap.getHeight();
        }
        
        if ( newBitmap != null ) {
        	bitmap = newBitmap;
        }
		
        // The printer is reset before every print so earlier settings do not carry over, and
        // alignment is set before the image is sent.
        mSyncPrinter.PRTReset();
        mSyncPrinter.PRTAlignType(1);
        
        mSyncPrinter.PRTPrintBitmap(bitmap, printDotCode);
        // 60*2 feeds 120 lines after the image.
        mSyncPrinter.PRTFeedLines(60*2);
        
		return true;
	}
	/**
	 * 본 객체 반환
	 * @param context
	 * @return
	 */
	public static SyncrownWrapper getInstance(Context context) {
		// Each call replaces the context and reloads the model preference, so dialogs and new
		// ports use the last caller's context.
		if (instance == null) instance = new SyncrownWrapper();
		instance.setContext(context);
		return instance;
	}
}
