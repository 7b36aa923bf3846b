/*
 * Drives a card reader through ZepeNdk: most public commands build ASCII command strings and pass
 * them to protected cmd* methods, and every reply comes back through mResultListener into
 * progressPacket, which dispatches on the command byte and fills this object's fields. The flags
 * isSystemChecked, isMutualAuth, isIntegrityChecked and isKeySynced are set only while replies are
 * processed, and in strict mode the safecard, fallback and EOT commands refuse to run until the
 * flags they need are set. With strict on, a system-info reply starts mutual authentication, and
 * its three F1/F2/F3 round trips end in an integrity check, so getSystemInfo alone drives the
 * whole chain. Results reach callers through the ICEventObserver, and raw packets reach the
 * delegate listeners. The device ID is kept in private SharedPreferences, keyed by the reader
 * serial, so it survives restarts.
 */
package com.mirenia.ktc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.mirenia.util.CustomLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import zp.msm2100nice.library.Constants;
import zp.msm2100nice.library.Packet;
import zp.msm2100nice.library.ZepeNdk;

/**
 * One instance per reader: it owns the ZepeNdk object that start() creates lazily, and it keeps
 * all handshake and transaction state in instance fields.
 */
public class ICZepeReader {

    // 정상 packet 수신
    public static final int RC_SUCCESS          = 0x0000;        // Success
    // 디바이스 오류
    public static final int RC_ERR_DEVICE_MSR   = 0x00e1;        // MSR 디바이스 오류
    public static final int RC_ERR_DEVICE_IFM   = 0x00e2;        // IFM 디바이스 오류
    public static final int RC_DIFF_SAFECARD_KEY = 0x00e6;       // 안전카드 키 불일치
    public static final int RC_INVALID_KEY_PMK  = 0x00e4;        // PMK 키 오류
    public static final int RC_FIRST_IC_INSERT  = 0x00e8;        // 최초 IC카드 삽입
    public static final int RC_FIRST_NOT_FALLBACK = 0x00e9;      // 최초 거래 Fallback 불가
    public static final int RC_ERR_DEVICE_INIT  = 0x00ec;        // 리더기 초기화 오류
    // 공통
    public static final int RC_CANCEL           = 0x00cd;        // 거래취소
    public static final int RC_REVERSAL         = 0x00cc;        // 망취소
    public static final int RC_DECLINE          = 0x00ce;        // 거래실패
    /**
     * progressPacket masks the IC result byte with 0xFF before comparing it to this value, because
     * 0xcf read as a Java byte is -49.
     */
    public static final int RC_FALLBACK         = 0x00cf;        // 거래실패, Fallback 진행
    public static final int RC_NO_SIGNATURE     = 0x00d0;        // 서명정보 없음
    public static final int RC_NO_SAFEMSR_KEY   = 0x00d1;        // 안전MSR용 키가 없는 경우
    public static final int RC_NO_ID            = 0x00d2;        // ID정보가 없는 경우
    public static final int RC_NO_CARD          = 0x00f2;        // 리더기안에 카드가 없는 상태
    public static final int RC_NOT_ACCEPT       = 0x00f5;        // 허용되지 않은 명령
    // IC Authentication(인증) 및 Integrity(무결성) 오류
    public static final int RC_FAILURE          = 0x00ff;   	 // 실패
    public static final int RC_AUTH_ERROR       = 0x00fa;   	 // Authentication 오류
    /**
     * Written without leading zeros but the same as 0x00fb. The 0xfd and 0xfc values below match
     * the literals progressPacket checks in the integrity reply.
     */
    public static final int RC_AUTH_NOT_PERFORMED = 0xfb;        // Authentication 미수행
    public static final int RC_KEY_INTEGRITY_FAILURE = 0xfd;     // Key 무결성 오류
    public static final int RC_APP_INTEGRITY_FAILURE = 0xfc;     // App 무결성 오류
    // 기타
    public static final int RC_APDU_ERROR       = 0x008c;        // APDU 데이터 오류
    public static final int RC_INVALID_PARAM    = 0x0095;        // 명령의 파라미터 에러
    public static final int RC_INVALID_CONDITION = 0x008d;       // 리더기의 현재상태 에러
    public static final int RC_INVALID_DATA     = 0x00f8;        // 거래 수신 데이터 오류
    /**
     * Created by the first start() call and never replaced. Each cmd* wrapper silently drops its
     * command while this is null.
     */
    private ZepeNdk mZepe;

    // ================================================================================
    // 모니터링 Flag
    // ================================================================================
    private boolean isStarted = false;
    /**
     * Set by the F3 mutual-auth reply. In strict mode it gates checkIntegrity, EOT and every
     * safecard and fallback command.
     */
    private boolean isMutualAuth = false;
    /**
     * Set true only by a zero integrity reply (cmd 161) and false by the key or app integrity
     * failure codes. Any other non-zero code leaves it unchanged.
     */
    private boolean isIntegrityChecked = false;
    /**
     * Set by the system-info reply. Once it is true, getSystemInfo's timer stops resending.
     */
    private boolean isSystemChecked = false;


    // ================================================================================
    // Delegate
    // ================================================================================
    private Constants.CardReaderResultListener delegateResultListener = null;
    private Constants.CardReaderStateListener delegateStateListener = null;
    /**
     * Given in the constructor. It hears each headset state change only after start() or stop()
     * has run for it.
     */
    private Constants.CardReaderInitListener delegateInitListener = null;

    // ================================================================================
    // 공통 변수들
    // ================================================================================
    private NiceMutualAuth auth = new NiceMutualAuth();
	/**
	 * PMKIndex, oldPMKIndex and KeyRandom are filled by the key-sync reply, and their getters
	 * return null until isKeySynced is true.
	 */
	private String PMKIndex = "";
	private String KeyRandom = "";
	/**
	 * DeviceID is upper-cased whenever it is set and is persisted per reader serial. It is cleared
	 * when a reply's result text mentions a key.
	 */
	private String DeviceID = "";
	private String DeviceSerial = "";
	private String oldPMKIndex = "";
	private String DIKIndex = "";
	/**
	 * model and version come from the system-info reply as raw fixed-width strings, so any padding
	 * bytes are kept.
	 */
	private String model = "";
	private String version = "";
	/**
	 * Set by a successful key-sync reply. Nothing in this class sets it back to false, so the
	 * gated getters keep returning the last synced values.
	 */
	private boolean isKeySynced = false;
	
	private ICEventObserver mainObserver = null;
	/**
	 * Strict mode makes commands wait for the auth flags and makes a system-info reply start
	 * mutual authentication. It also selects the stricter retry rule in getSystemInfo.
	 */
	private boolean strict = true;
	// IC 트랜젝션 영역
	private String tEncrypted = "";
	private String tMac = "";
	private String tKSN = "";
	private String tTPL = "";
	private String tChip = "";
	private String tFallbackReason = "";
	private String tMSRService = "";
	private String tBin = "";

	/**
	 * Set true when an IC reply carries RC_FALLBACK. Set false on any other IC result and again
	 * once fallback() has sent its command.
	 */
	private boolean needsToFallback = false;
	/**
	 * Holds the command-result text of the latest common packet. It may be null, which
	 * getLastError maps to an empty string.
	 */
	private String lastErrorMessage = "";
	
	/**
	 * Counts fired getSystemInfo timers. It decides when resending stops and when failure is
	 * reported.
	 */
	private int systemInfoCounter = 0;
	
	/**
	 * Holds the toString() of the last E or common packet received.
	 */
	private String lastPacket = null;
	
    /**
     * Only stores the context and the init listener. Nothing talks to the reader until start().
     */
    public ICZepeReader(Context context , Constants.CardReaderInitListener l) {
    	this.mContext = context;
    	delegateInitListener = l;
    }
    
    
    // ================================================================================
    // Utility Methods
    // ================================================================================
    public void setStrictMode(boolean s){
    	strict = s;
    }
    
    public String getModel(){
    	return model;
    }
    public String getVersion(){
    	return version;
    }
    
    public boolean needsToFallback(){
    	return needsToFallback;
    }
    
    /**
     * Upper-cased to match the form stored after key sync. A null id throws NullPointerException.
     */
    public void setDeviceID(String id){
    	DeviceID = id.toUpperCase();
    }
    
    /**
     * Leaves all eight transaction fields as empty strings, not null, so the getters return ""
     * until the next IC or fallback reply.
     */
    public void clearTransactionData(){
    	tEncrypted = null ;
        tChip = null;
        tMac = null;
        tKSN = null;
        tTPL = null;
        tFallbackReason = null;
        tMSRService = null;
        tBin = null;
    	tEncrypted = "" ;
        tChip = "";
        tMac = "";
        tKSN = "";
        tTPL = "";
        tFallbackReason = "";
        tMSRService = "";
        tBin = "";
        
    }
    
	public String getTBin() {
		return tBin;
	}


	public String getTEncrypted() {
		return tEncrypted;
	}
	
	public String getTChip() {
		return tChip;
	}


	public String getTMac() {
		return tMac;
	}
	
	public String getTKSN() {
		return tKSN;
	}
	public String getTTPL() {
		return tTPL;
	}
	public String getTFallbackReason() {
		return tFallbackReason;
	}
	public String getTMSRService() {
		return tMSRService;
	}
	
    // ================================================================================
	// 로직을 위한 Method
	// ================================================================================
    
	private static int param1 = 0;
	private static int param2 = 0;

    public static void setParam(int p1, int p2) {
        param1 = p1;
        param2 = p2;
    }

    public static int getParam1() {
        return param1;
    }

    public static int getParam2() {
        return param2;
    }

	public void setObserver(ICEventObserver t){
		mainObserver = t;
	}
	
	public ICEventObserver getObserver(){
		return mainObserver;
	}


	public String getDIKIndex() {
		return DIKIndex;
	}
	
	/**
	 * Returns null, not an empty string, until a key-sync reply succeeds. After that it returns
	 * the pmkid field exactly as received.
	 */
	public String getPMKIndex() {
		if(isKeySynced == false) return null;
		return PMKIndex;
	}
	public String getOldPMKIndex() {
		if(isKeySynced == false) return null;
		return oldPMKIndex;
	}

	public String getKeyRandom() {
		if(isKeySynced == false) return null;
		return KeyRandom;
	}




	public String getDeviceID() {
		return DeviceID;
	}
	
	public String getDeviceSerial(){
		return DeviceSerial;
	}
	
	public void setLastPacket(String s){
		lastPacket = s;
	}
	public String getLastPacket(){
		return lastPacket;
	}


	/**
	 * Used for SharedPreferences, dialogs and unregistering the headset receiver. It is held for
	 * the whole life of this object.
	 */
	private Context mContext;

    /**
     * The first call only constructs ZepeNdk with the static params and both listeners. A later
     * call, such as the one made when the init listener reports a connection, calls Start once and
     * marks the reader started. Further calls while started do nothing.
     */
    public void start() {
		if (mZepe == null) {
            mZepe = new ZepeNdk(param1, param2, mContext, mResultListener, mInitListener);
		} else {
			if (isStarted == false) {
				mZepe.Start(mResultListener, 200);
                isStarted = true;
			}
	    	
		}
    }

    /**
     * isStarted is cleared even when stopDemo throws, so the next start() calls Start again.
     */
    public void stop() {
		if (mZepe != null && isStarted) {
			try {
				mZepe.stopDemo();
			} catch (Exception e) {
                CustomLog.e(e.getMessage(), e);
			}
	    	
	    	isStarted = false;
		}
		
	}
	
	/**
	 * Same effect as setStrictMode(false): the gates no longer apply and a system-info reply no
	 * longer starts the handshake.
	 */
	public void releaseStrict(){
		strict = false;
	}
	
	/*
	 * 배터리 점검 메시지 보내기
	 */
	public void getBatteryInfo() {
		cmdGetBattery();
	}

	/**
	 * Sends the request and arms a 7-second timer on a Handler bound to the calling thread's
	 * Looper, so the caller must be on a thread that has one. Each resend calls this method again
	 * and arms another timer.
	 */
	public void getSystemInfo() {

        CustomLog.e("SENT SYSTEMINFO");
		
		cmdGetSystemInfo();
		
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				// Nothing in this class resets the counter, so a later getSystemInfo call
				// continues from the previous total. Example, not strict, no reply: timers 1 and 2
				// resend, and timer 3 reports onGetSystemInfo(false).
				systemInfoCounter++;
				try{
					if( strict ){
						// In strict mode the timer also watches the integrity step. From the sixth
						// timer on it reports an integrity failure; before that it resends only
						// while the system-info reply itself is missing.
						if( isIntegrityChecked == false && systemInfoCounter >= 6 ){
							if (mainObserver != null) {
								mainObserver.onIntegrityCheck(false, "리더기의 응답이 없습니다");
							}
						} else {
							if( isSystemChecked == false && systemInfoCounter < 6){
								CustomLog.e("RESENDING STRICT SYSTEM INFO:" + systemInfoCounter );
								getSystemInfo();
							}
								
						}
					} else {
						if( isSystemChecked == false ){
							if( systemInfoCounter < 3 ){
								CustomLog.e("RESENDING SYSTEM INFO:" + systemInfoCounter );
								getSystemInfo();
							} else if( systemInfoCounter >= 3 ){
								if( mainObserver != null )
								mainObserver.onGetSystemInfo(false, "리더기의 응답이 없습니다");
							}
						}
					}
				} catch( Exception e ){
                    CustomLog.e(e.getMessage(), e);
				}
				
			}
		}, 7000);
		
	}

	/*
	 * 리셋 메시지 보내기
	 */
	public void reset() {
		// Sends the single character "1" straight to ZepeNdk, not through a cmd* method, and has
		// no strict-mode check.
		byte[] data = "1".getBytes();
		
		if (mZepe != null) {
			mZepe.cmdReset(data, mResultListener);
		}
	}



	/*
	 * 1 상호인증 보내기
	 */
	public void mutualF1() {
		// Step one of the handshake sends "F1" followed by the RNDP1 bytes. The cmd 160 F1 reply
		// continues with mutualF2. If auth cannot supply RNDP1, nothing is sent and no observer is
		// told.
		CustomLog.d("1 mutualF1 : CALLED");
		byte[] rndp1 = null;
		
		try {
			rndp1 = auth.getRNDP1();
		} catch (KTCException e1) {
			CustomLog.e("AUTH IS NULL");
			e1.printStackTrace();
			return;
		}
		
		byte[] data = new String("F1" + new String(rndp1)).getBytes();
		
		CustomLog.d("1 RND_P1 : " + new String(rndp1));
		
		cmdMutualF1Msk(data);
	}

	/*
	 * DIK Download
	 */
	public void dikDownload() {
		// Sends a fixed string's bytes directly to ZepeNdk, with no strict-mode check.
		byte[] data = new String("YOUR_DIK_DOWNLOAD_DATA").getBytes();
		
		if (mZepe != null) {
			mZepe.cmdDIKDownload(data, mResultListener);
		}
	}

	/*
	 * 2 상호인증 보내기
	 */
	protected void mutualF2() {
		// Runs from the F1 reply after auth has derived the MSK. It sends "F2" plus RNDP2, and the
		// reply is checked against auth's own encryption.
		byte[] rndp2 = null;
		
		try {
			rndp2 = auth.getRNDP2();
		} catch (KTCException e) {
			e.printStackTrace();
			return;
		}
		

		String s = new String("F2" + new String(rndp2));

		CustomLog.d("RND_P2 : " + new String(rndp2));
		
		Common.log(rndp2);
		
		byte[] data = s.getBytes();
		
		cmdMutualF2Init(data);
	}

	/*
	 * 3 상호인증 보내기
	 */
	protected void mutualF3() {

		// Runs only after the F2 reply has verified. It encrypts with algorithm 2 and sends "F3"
		// plus the result as hex text; the answer to that decides isMutualAuth.
		try {
			auth.encryptWithAlg2();
		} catch (KTCException e) {
			e.printStackTrace();
			return;
		}
		
		byte[] data = new String("F3"+ Common.bytesToHex(auth.getEncryptedAlg2())).getBytes();
		
		cmdMutualF3Complete(data);
	}

	// 무결성
	public void checkIntegrity() {
		// In strict mode this refuses to run until mutual auth has succeeded; otherwise it sends
		// at once. In strict mode the F3 reply calls it automatically.
		if( strict && isMutualAuth == false ) {
			CustomLog.d("checkIntegrity 조건 실패 : " +strict +"/"+ isMutualAuth);
			return ;
		}
		
		cmdIntegrity();
	}
	
	// 상호인증
	public void checkMutual() {
		mutualF1();
	}
	/**
	 * Builds a one-button dialog on mContext. Any exception from show() is dropped, so a dialog
	 * that fails to appear leaves no trace.
	 */
	public void alert(String msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setMessage(msg);
		try { b.show(); } catch (Exception e ){ }
	}
	
	// ================================================================================
	// Safecard 명령어 
	// ================================================================================
	public void safecardKeySync(boolean altMode, String pan){
		
			// Strict mode requires both mutual auth and integrity. A refusal shows a dialog, and
			// the observer is not called.
			if( strict == true && ( isMutualAuth == false || isIntegrityChecked == false ) ){
				alert("상호인증과 무결성검증이 필요합니다");
				return ;
			}
			
			String command = "";
			
			// The leading character selects the mode: "2" when altMode is set, otherwise "1". It
			// is followed by the 10-wide PAN field.
			if( altMode ) {
				command += "2";
			} else {
				command += "1";
			}
			
			try {
				
				command += ICUtil.PAN(pan, 10);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			byte[] data = command.getBytes();
			
			cmdSafecardKeySync(data);
	}
	/**
	 * In strict mode this also requires a completed key sync. The cmd 107 reply reports the
	 * outcome through onKeyDownload.
	 */
	public void safecardKeyDownload(boolean altMode, String pan , String track1 , String track2 , String pin , String sn , String ctr ){
	
		if( strict == true && ( isMutualAuth == false || isIntegrityChecked == false || isKeySynced == false ) ){
			alert("상호인증과 무결성검증,키동기화가 필요합니다");
			return ;
		}
		
		// pin carries the 256-wide key field. A null value, or anything shorter than 256 after
		// trimming, is refused with a dialog before any command is built.
		if( pin == null || pin.trim().length() < 256  ){
			alert("올바르게 다운로드된 키가 아닙니다");
			return ;
		}
			
			String command = "";
			
			if( altMode ) {
				command += "2";
			} else {
				command += "1";
			}
			
			try {
				// Field widths are 1 (mode) + 2 + 10 + 16 + 6 + 256 + 6 + 3, which is 300
				// characters when each field fills its width. An exception stops the appending,
				// and nothing is sent.
				command += "02";
				command += ICUtil.PAN(pan, 10);
				command += ICUtil.PAN(track1, 16);
				command += ICUtil.PAN(track2, 6);
				command += ICUtil.PAN(pin, 256);
				command += ICUtil.PAN(sn, 6);
				command += ICUtil.PAN(ctr, 3);
			} catch (Exception e) {
				CustomLog.e(e.getMessage(), e);
				if (mainObserver != null) {
					mainObserver.onKeyDownload(false, "키 주입 실패");
				}
				return ;
			}
			
			byte[] data = command.getBytes();
			CustomLog.d("SEND : " + new String(data));
			cmdSafecardKeyDownload(data);
	}
		
		/**
		 * Builds "30", then the current time as yyyyMMddHHmmss (14 characters), the amount in a
		 * 12-wide numeric field, acqid in 10, and one digit: "0" when debit is true, "1"
		 * otherwise. That is 39 characters when each field fills its width.
		 */
		public void safecardTransaction(boolean debit , String acqid , int amount){
		
		if( strict == true && ( isMutualAuth == false || isIntegrityChecked == false ) ){
			alert("무결성검증이 필요합니다");
			return ;
		}
		
		// SimpleDateFormat uses the device's default time zone, so the timestamp is local time.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		String cid = "";
		String time = sf.format( new Date( System.currentTimeMillis() ) );
		try{
		cid += "30";
		
		cid += ICUtil.PAN(time, 14);
		cid += ICUtil.PN(""+amount, 12);
		cid += ICUtil.PAN(acqid, 10);
		cid += ICUtil.PN(debit == true ? "0" : "1", 1);
		} catch( Exception e ){
			e.printStackTrace();
		}
			
			byte[] data = cid.getBytes();
			cmdSafecardTransaction(data);
	}
	
	/**
	 * IC EMV 완료 메시지 보내기
	 */
	public void doneSafeTransaction(){
			
		if( strict == true && ( isMutualAuth == false || isIntegrityChecked == false ) ){
			return ;
		}
		
		String musr ="303332323030303030303030"+"30303030303030303030303030303030";
		musr=musr+"30303030303030374644354246303839";
		musr=musr+"42373031433734333030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030303030303030";
		musr=musr+"30303030303030303030";
		
					  
		musr = ZepeNdk.hexToASCII(musr);
		
		byte[] data = musr.getBytes();
		
		if (mZepe != null) {
			mZepe.cmdICEMVCompleted(data, mResultListener);
		}
	}
	
	/**
	 * 강제 fallback
	 */
	public void fallback(){
			
		if( strict == true && ( isMutualAuth == false || isIntegrityChecked == false ) ){
			alert("무결성검증이 필요합니다");
			return ;
		}
		
		String cid = "";
		
		try{
		cid += "30";
		cid += ICUtil.PAN("", 64);
		} catch( Exception e ){
			e.printStackTrace();
		}
		
		byte[] data = cid.getBytes();
		
		cmdMSFallBack(data);
		
		// Cleared as soon as the command is sent, so needsToFallback() returns false right after
		// this call whatever the reader answers.
		needsToFallback = false;
	}
	
	
	
	/**
	 * IC EOT
	 */
	public void EOT(){
		
		if( strict == true && isMutualAuth == false ){
			return ;
		}
		byte[] byteBuffer = {(byte) 0x04};
		if (mZepe != null) {
			mZepe.sendCommend(byteBuffer, 1);
        }
	}
	
	/**
	 * Stops the reader, then unregisters ZepeNdk's headset receiver from mContext and nulls the
	 * field so a second destroy skips it. mZepe itself is kept, so a later start() reuses it.
	 */
	public void destroy(){
		try{
			stop();
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( mZepe != null && mZepe.mHeadsetStateReceiver != null ) {
			try{
				mContext.unregisterReceiver(mZepe.mHeadsetStateReceiver);
				mZepe.mHeadsetStateReceiver = null;
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}
	
	// ================================================================================
	// Commands to the reader: ICZepeReaderBLE sends them over its BLE link instead.
	// ================================================================================
	protected void cmdGetBattery() {
		// Each wrapper drops its command silently while mZepe is null, that is, before the first
		// start().
		if (mZepe != null) mZepe.cmdGetBattery(mResultListener);
	}
	protected void cmdGetSystemInfo() {
		if (mZepe != null) mZepe.cmdGetSystemInfo(mResultListener);
	}
	protected void cmdMutualF1Msk(byte[] data) {
		if (mZepe != null) mZepe.cmdMutualF1Msk(data, mResultListener);
	}
	protected void cmdMutualF2Init(byte[] data) {
		if (mZepe != null) mZepe.cmdMutualF2Init(data, mResultListener);
	}
	protected void cmdMutualF3Complete(byte[] data) {
		if (mZepe != null) mZepe.cmdMutualF3Complete(data, mResultListener);
	}
	protected void cmdIntegrity() {
		if (mZepe != null) mZepe.cmdIntegrity(mResultListener);
	}
	protected void cmdSafecardKeySync(byte[] data) {
		if (mZepe != null) mZepe.cmdSafecardKeySync(data, mResultListener);
	}
	protected void cmdSafecardKeyDownload(byte[] data) {
		if (mZepe != null) mZepe.cmdSafecardKeyDownload(data, mResultListener);
	}
	protected void cmdSafecardTransaction(byte[] data) {
		if (mZepe != null) mZepe.cmdSafecardTransaction(data, mResultListener);
	}
	protected void cmdMSFallBack(byte[] data) {
		if (mZepe != null) mZepe.cmdMSFallBack(data, mResultListener);
	}

	/**
	 * When set, this delegate also decides how E packets are handled: this class then neither
	 * stops the reader nor shows a dialog for them.
	 */
	public void setResultListener(Constants.CardReaderResultListener l){
		delegateResultListener = l;
	}
	
	// ================================================================================
	// KTC 데이터 처리 및 Delegate 콜하기
	// ================================================================================
	
	public String getLastError(){
		return lastErrorMessage == null ? "" : lastErrorMessage;
	}
	
	/*
	 * 리더기의 초기 상태 observer
	 */
    private Constants.CardReaderInitListener mInitListener = new Constants.CardReaderInitListener() {
		@Override
		public void onInitHeadSetState(boolean isConnected) {
			// start() or stop() runs before the delegate is told, so the delegate sees the reader
			// already moved to match the new state.
			if (isConnected) {
				start();
			} else {
				
				stop();
			}
			
			if( delegateInitListener != null ){
				delegateInitListener.onInitHeadSetState(isConnected);
			}
		}
	};

	/*
	 * Protocol 별 resultListener
	 */
    protected Constants.CardReaderResultListener mResultListener = new Constants.CardReaderResultListener() {

		@Override
		public void onCardReaderResult(Packet packet) {
			try {

				// Processing runs first, so observer callbacks and field updates are done before
				// the delegate gets the packet. For common packets that reach the end,
				// progressPacket has already called packet.clear(). Exceptions from either step
				// are printed and swallowed.
				progressPacket(packet);

                if( delegateResultListener != null ) {
                    delegateResultListener.onCardReaderResult(packet);
                }
			} catch (Exception e) {
                e.printStackTrace();
			}
		}

		@Override
		public void onErrorWriteReader() {

            // Without a state delegate the user gets a reconnect dialog instead.
            if( delegateStateListener != null ) {
                delegateStateListener.onErrorWriteReader();
            } else {
                alert("리더기와 통신에 실패하였습니다. 리더기를 다시 탈부착하여 주세요.");
            }
		}

		@Override
		public void onErrorTimeOut() {
            // Stops only if ZepeNdk does not already report STOP, then forwards the timeout.
            if( mZepe.getCardRederState() != ZepeNdk.CardReaderState.STOP ){
                stop();
            }

            if( delegateStateListener != null ){
                delegateStateListener.onErrorTimeOut();
            }
		}

		@Override
		public void onErrorStateStop() {

            if( delegateStateListener != null ) {
                delegateStateListener.onErrorStateStop();
            }
		}

		@Override
		public void onErrorStateWorking() {

            if( delegateStateListener != null ){
                delegateStateListener.onErrorStateWorking();
            }
		}
	};

	/**
	 * Handles one reply. A common packet's hex track data becomes a byte array: byte 0 is the
	 * header, byte 1 the command, bytes 2–3 the length, and the body starts at byte 4. For most
	 * commands byte 4 is the status. Only header 2 is dispatched.
	 */
	private void progressPacket(Packet packet) throws Exception {

		// ========================= 에러처리 ============================= //
		if( packet.getEPacket() != null ) {
			setLastPacket( packet.getEPacket().toString());

            if( delegateResultListener != null ){
                delegateResultListener.onErrorStateStop();
            } else {
                stop();
                alert("리더기와 통신에 실패하였습니다. 리더기를 다시 탈부착하여 주세요.");
            }

			return ;
		} // end of E packet
		
		if( packet.getCommonPacket() != null ) {
				setLastPacket(packet.getCommonPacket().toString());
				
				String msg = "";
				String rc = packet.getCommonPacket().getcommandResult();
				
				if( rc != null ) {
					// A result text containing "key" in any case wipes the stored device ID for
					// this serial, but only when DeviceSerial and DeviceID both have more than one
					// character. Decoding of the packet continues afterwards.
					if( rc.toLowerCase().indexOf("key") > -1 ) {
						if( DeviceSerial != null && DeviceSerial.length() > 1 && DeviceID != null && DeviceID.length() > 1 ) {
							try{
								DeviceID = "";
								SharedPreferences.Editor editor = mContext.getSharedPreferences("MSM2100", Context.MODE_PRIVATE).edit();
								editor.putString(DeviceSerial + "_" + "DeviceID", DeviceID);
								editor.commit();

                                msg = "암호화 키가 비정상입니다. 리더기를 다시 탈부착하여 주세요.";

                                alert(msg);
							} catch( Exception e ){
                                CustomLog.e(e.getMessage(), e);
							}
						}
					}
				}

				String hex = packet.getCommonPacket().getHexTrackData();
				byte[] data = Common.hexToBytes(hex);
				byte head = data[0];
                // Masked so that command bytes above 127, such as 160 and 161, compare as positive
                // ints.
                int  cmd = data[1] & 0xFF;

                int len = 0;

                try {
                    // The length is taken from hex digits 4–7, which are bytes 2 and 3, and parsed
                    // as decimal: "0003" gives 3 and "0010" gives 10. A hex letter there makes the
                    // packet be logged and dropped.
                    len = Integer.parseInt(hex.substring(4, 8));
                } catch (Exception  e ){
                    CustomLog.d("Invalid Length Packet : " + hex);
                    return ;
                }
										
                CustomLog.d(String.format("HEADERID : %d / CMD : %d / LENGTH : %d", head, cmd, len) );
                CustomLog.d(String.format("RECEIVED ASCII : %s ", packet.getCommonPacket().getAxciiTrackData()) );
	
				// Overwritten by every common packet, so getLastError reflects only the latest
				// reply.
				lastErrorMessage = packet.getCommonPacket().getcommandResult();
				
				if( head == 2 ) {
                    ///////////////////////////
                    // 배터리 값 응답
                    ///////////////////////////
                    if (cmd == 57) {
                        // 배터리 길이는 3
                        if (len == 3) {
                            // Battery reply: exactly three ASCII digit bytes at offset 4. Any
                            // other length reports failure with an empty string.
                            byte[] out = new byte[3];
                            Common.arraycopy_offset(out, 0, data, 4, 3);
                            String out_str = new String(out);
                            try {
                                int value = Integer.parseInt(out_str);
                                // Below 15 becomes 1, 15 through 25 becomes 10, and above 25 stays
                                // as read: "012" gives 1, "020" gives 10, "040" gives 40.
                                // Non-numeric text is reported unchanged.
                                int min = 15;
                                int max = 25;

                                // 15 미만이면 1, 25 초과면 그대로, 그 사이는 10
                                if (value < min)
                                    value = 1;
                                else if (value > max)
                                    value = value;
                                else
                                    value = 10;

                                out_str = "" + value;
                            } catch (Exception e) {
                            }
                            if (mainObserver != null) {
                                mainObserver.onBattery(true, out_str);
                            }
                        } else {
                            if (mainObserver != null)
                                mainObserver.onBattery(false, "");
                        }
                    }
                    ///////////////////////////
                    // FALLBACK 트랜젝션 결과 (STATUS : 요청 수행결과 0 : 정상 )
                    ///////////////////////////
                    else if (cmd == 110) {
                        // Fallback reply: the status is at byte 4, then fixed-width fields start
                        // at byte 5: org 2, res1 2, data 96, mac 8, keyindex 10, ksn 20, trackl 3,
                        // scratch 16, trackc 6, trackSl 3 and trackinf 6, ending at byte 177.
                        byte res = data[4];
                        CustomLog.d("#################################");
                        CustomLog.d("# FALLBACK TRSANSACTION 결과 :  " + res);
                        CustomLog.d("#################################");

                        // A non-zero status is reported as failure without touching any t-field.
                        if (res != 0) {
                            if (mainObserver != null)
                                mainObserver.onFallbackBegin(false, "FALLBACK 승인을 할 수 없습니다");
                        } else {
                            byte org[] = new byte[2];
                            byte res1[] = new byte[2];
                            byte data1[] = new byte[96];
                            byte mac[] = new byte[8];
                            byte keyindex[] = new byte[10];
                            byte ksn[] = new byte[20];
                            byte trackl[] = new byte[3];
                            byte scratch[] = new byte[16];
                            byte trackc[] = new byte[6];
                            byte trackSl[] = new byte[3];
                            byte trackinf[] = new byte[6];

                            // org
                            Common.arraycopy_offset(org, 0, data, 5, 2);
                            // res1
                            Common.arraycopy_offset(res1, 0, data, 7, 2);
                            // data
                            Common.arraycopy_offset(data1, 0, data, 9, 96);
                            // mac
                            Common.arraycopy_offset(mac, 0, data, 105, 8);
                            // keyindex
                            Common.arraycopy_offset(keyindex, 0, data, 113, 10);
                            // ksn
                            Common.arraycopy_offset(ksn, 0, data, 123, 20);
                            // trackl
                            Common.arraycopy_offset(trackl, 0, data, 143, 3);
                            // scratch
                            Common.arraycopy_offset(scratch, 0, data, 146, 16);
                            // trackc
                            Common.arraycopy_offset(trackc, 0, data, 162, 6);
                            // trackservicecode
                            Common.arraycopy_offset(trackSl, 0, data, 168, 3);
                            // trackinformation
                            Common.arraycopy_offset(trackinf, 0, data, 171, 6);

                            // global
                            tEncrypted = new String(data1);
                            tMac = new String(mac);
                            tKSN = new String(ksn);
                            tTPL = new String(trackl);
                            tMSRService = new String(trackSl);
                            tFallbackReason = new String(org);
                            tBin = new String(trackinf);

                            // The observer runs after the t-fields are set, so it can read them
                            // through the getters.
                            if (mainObserver != null)
                                mainObserver.onFallbackBegin(true, "FALLBACK 거래 데이터");


                            // zeroize

                            Arrays.fill(data1, (byte) 0);
                            // Only the local buffers are zeroed. The Strings already stored in the
                            // t-fields hold their own copies.
                            Arrays.fill(scratch, (byte) 0);

                        } // end of if
                    }
                    ///////////////////////////
                    // IC 트랜젝션 결과 (STATUS : 요청 수행결과 0 : 정상 )
                    ///////////////////////////
                    else if (cmd == 108) {
                        // IC reply: the status at byte 4 is compared unsigned against RC_FALLBACK
                        // to set needsToFallback. The observer gets the raw status byte on failure
                        // and 0 on success.
                        byte org = data[4];

                        CustomLog.d("#################################");
                        CustomLog.d("# IC TRANSACTION 결과 :  " + org + " :: " + Integer.toHexString(org));
                        CustomLog.d("#################################");

                        if (org != 0) {
                            if ((org & 0xFF) == RC_FALLBACK) {
                                needsToFallback = true;

                                CustomLog.d("#################################");
                                CustomLog.d("# BEGIN FALLBACK ");
                                CustomLog.d("#################################");

                            } else {
                                needsToFallback = false;

                                CustomLog.d("#################################");
                                CustomLog.d("# NOT A FALLBACK");
                                CustomLog.d("#################################");
                            }

                            if (mainObserver != null)
                                mainObserver.onICBegin(false, "IC 승인을 할 수 없습니다", org);

                        } else {

                            needsToFallback = false;

                            // The success layout starts at byte 5: tvr 4, tsi 1, res1 2, data 96,
                            // mac 8, keyindex 10, ksn 20, trackl 3, scratch 16, trackc 6, trackSl
                            // 3 and trackinf 6, ending at byte 180. A four-digit ASCII TLV length
                            // and the TLV bytes follow.
                            byte tvr[] = new byte[4];
                            byte tsi[] = new byte[1];
                            byte res1[] = new byte[2];
                            byte data1[] = new byte[96];
                            byte mac[] = new byte[8];
                            byte keyindex[] = new byte[10];
                            byte ksn[] = new byte[20];
                            byte trackl[] = new byte[3];
                            byte scratch[] = new byte[16];
                            byte trackc[] = new byte[6];
                            byte trackSl[] = new byte[3];
                            byte trackinf[] = new byte[6];

                            // tvr 4
                            Common.arraycopy_offset(tvr, 0, data, 5, 4);
                            // tsi 1
                            Common.arraycopy_offset(tsi, 0, data, 9, 1);
                            // res1 2
                            Common.arraycopy_offset(res1, 0, data, 10, 2);
                            // data 96
                            Common.arraycopy_offset(data1, 0, data, 12, 96);
                            // mac 8
                            Common.arraycopy_offset(mac, 0, data, 108, 8);
                            // keyindex 10
                            Common.arraycopy_offset(keyindex, 0, data, 116, 10);
                            // ksn 20
                            Common.arraycopy_offset(ksn, 0, data, 126, 20);
                            // trackl 3
                            Common.arraycopy_offset(trackl, 0, data, 146, 3);
                            // scratch 16
                            Common.arraycopy_offset(scratch, 0, data, 149, 16);
                            // trackc 6
                            Common.arraycopy_offset(trackc, 0, data, 165, 6);
                            // trackservicecode 3
                            Common.arraycopy_offset(trackSl, 0, data, 171, 3);
                            // trackinf 6
                            Common.arraycopy_offset(trackinf, 0, data, 174, 6);

                            // 4자리 ASCII 숫자로 된 TLV 길이
                            if (data.length < 184) {
                                // A reply too short to hold the length digits is dropped before
                                // any t-field changes, but needsToFallback has already been
                                // cleared.
                                CustomLog.d("Invalid Length Packet : " + hex);
                                return ;
                            }
                            // Each length byte is an ASCII digit whose value is found by
                            // subtracting 48 ('0'): bytes "0128" give 0, 1, 2, 8 and sLen 128. The
                            // next check rejects a length that would run past the data, so a
                            // 128-byte TLV needs at least 312 bytes.
                            int lenhi = data[180] - 48;
                            int lenho = data[181] - 48;
                            int lenlo = data[182] - 48;
                            int lenlolow = data[183] - 48;
                            int sLen = Integer.parseInt("" + lenhi + lenho + lenlo + lenlolow);
                            if (sLen < 0 || sLen > data.length - 184) {
                                CustomLog.d("Invalid Length Packet : " + hex);
                                return ;
                            }
                            byte tlvBuff[] = new byte[sLen];

                            Common.arraycopy_offset(tlvBuff, 0, data, 184, sLen);

                            // tChip keeps the TLV bytes as a String; tFallbackReason and
                            // tMSRService are not touched in this branch.
                            tEncrypted = new String(data1);
                            tChip = new String(tlvBuff);
                            tMac = new String(mac);
                            tKSN = new String(ksn);
                            tTPL = new String(trackl);
                            tBin = new String(trackinf);

                            // The observer runs after the t-fields are set, and before the local
                            // buffers are zeroed.
                            if (mainObserver != null)
                                mainObserver.onICBegin(true, "IC 거래 데이터", 0x00);

                            // zeroize

                            Arrays.fill(data1, (byte) 0);
                            Arrays.fill(scratch, (byte) 0);
                            Arrays.fill(tlvBuff, (byte) 0);
                        } // end of if
                    }
                    ///////////////////////////
                    // KEY SYNC 성공했는지 (STATUS : 요청 수행결과 0 : 정상 )
                    ///////////////////////////
                    else if (cmd == 106) {

                        // Key-sync reply: the status is at byte 4, then tid 10, did 10, dikid 16,
                        // pmkid 6 and rand 32 start at byte 5 and end at byte 79.
                        byte res = data[4];
                        CustomLog.d("#################################");
                        CustomLog.d("# KEY SYNC 결과 :  " + res);
                        CustomLog.d("#################################");

                        if (res != 0) {
                            if (mainObserver != null)
                                mainObserver.onKeySync(false, "키 동기화 실패");
                        } else {
                            byte tid[] = new byte[10];
                            byte did[] = new byte[10];
                            byte dikid[] = new byte[16];
                            byte pmkid[] = new byte[6];
                            byte rand[] = new byte[32];

                            // tid
                            Common.arraycopy_offset(tid, 0, data, 5, 10);
                            // did
                            Common.arraycopy_offset(did, 0, data, 5 + 10, 10);
                            // dikid
                            Common.arraycopy_offset(dikid, 0, data, 5 + 20, 16);
                            // pmkid
                            Common.arraycopy_offset(pmkid, 0, data, 5 + 36, 6);
                            // rand
                            Common.arraycopy_offset(rand, 0, data, 5 + 42, 32);

                            // From here on getPMKIndex, getOldPMKIndex and getKeyRandom return
                            // values instead of null. oldPMKIndex is set to the same value as
                            // PMKIndex.
                            isKeySynced = true;

                            PMKIndex = new String(pmkid);
                            oldPMKIndex = PMKIndex;
                            KeyRandom = new String(rand);
                            DeviceID = new String(did).toUpperCase();


                            // DIK 값 전달
                            if (!new String(dikid).trim().equals("")) {
                                DIKIndex = new String(dikid);
                                CustomLog.d("DIK INDEX CHANGED : [" + new String(dikid).trim() + "]");
                            }


                            CustomLog.d(String.format("KEY SYNC1 : TID[%s] , Device ID[%s] , DIKn [%s] , PMKn [%s] , Random [%s]", new String(tid), new String(did), new String(dikid), new String(pmkid), new String(rand)));
                            CustomLog.d(String.format("KEY SYNC2 : TID[%s] , Device ID[%s] , DIKn [%s] , PMKn [%s] , Random [%s]", new String(tid), DeviceID, DIKIndex, PMKIndex, KeyRandom));
                            // Stored under "<serial>_DeviceID" in the private "MSM2100"
                            // preferences, the same key the system-info branch reads back.
                            // commit() writes synchronously.
                            SharedPreferences.Editor editor = mContext.getSharedPreferences("MSM2100", Context.MODE_PRIVATE).edit();
                            editor.putString(DeviceSerial + "_" + "DeviceID", DeviceID);
                            editor.commit();

                            if (mainObserver != null)
                                mainObserver.onKeySync(true, "");
                        } // end of if
                    }
                    ///////////////////////////
                    // KEY DOWNLOAD 성공했는지 (STATUS : 요청 수행결과 0 : 정상 )
                    ///////////////////////////
                    else if (cmd == 107) {
                        byte res = data[4];
                        CustomLog.d("#################################");
                        CustomLog.d("# KEY DOWNLOAD 결과 :  " + res);
                        CustomLog.d("#################################");

                        // Only the status byte matters; failure reports the same text as a build
                        // error in safecardKeyDownload.
                        if (res == 0) {
                            if (mainObserver != null) {
                                mainObserver.onKeyDownload(true, "");
                            }
                        } else {
                            if (mainObserver != null) {
                                mainObserver.onKeyDownload(false, "키 주입 실패");
                            }
                        }
                    }
                    ///////////////////////////
                    // 시스템 정보 처리하기
                    ///////////////////////////
                    else if (cmd == 49) {

                        // The system-info reply has no status byte: serial 10, dikindex 16,
                        // modelname 12 and fwVersion 4 start at byte 4 and end at byte 46.
                        byte serial[] = new byte[10];
                        byte dikindex[] = new byte[16];
                        byte modelname[] = new byte[12];
                        byte fwVersion[] = new byte[4];

                        //serialNumber
                        Common.arraycopy_offset(serial, 0, data, 4, 10);
                        //dikIndex
                        Common.arraycopy_offset(dikindex, 0, data, 4 + 10, 16);
                        //modelName
                        Common.arraycopy_offset(modelname, 0, data, 4 + 26, 12);
                        //firmwareVersion
                        Common.arraycopy_offset(fwVersion, 0, data, 4 + 38, 4);

                        DIKIndex = new String(dikindex);
                        model = new String(modelname);
                        version = new String(fwVersion);
                        DeviceSerial = new String(serial);

                        // Restores the device ID saved for this serial, upper-cased. A serial
                        // never synced yields an empty string.
                        SharedPreferences prefs = mContext.getSharedPreferences("MSM2100", Context.MODE_PRIVATE);

                        try {
                            String temp = prefs.getString(DeviceSerial + "_" + "DeviceID", "");
                            if (temp != null)
                                DeviceID = temp.toUpperCase();
                        } catch (Exception e) {
                        }

                        // Publishes model plus version into a static field of ICTransaction, which
                        // every reader instance shares.
                        ICTransaction.HW_MODEL = model + version;
                        // The raw DIK bytes go to auth here, before mutualF1 needs them.
                        auth.setDIK(dikindex);

                        CustomLog.d(String.format("M DIKn : [%s]", DIKIndex));

                        // From here getSystemInfo's timers stop resending.
                        isSystemChecked = true;

                        if (mainObserver != null) {
                            mainObserver.onGetSystemInfo(true, "");
                        }

                        // In strict mode the handshake starts right after the observer is told,
                        // without any caller asking.
                        if (strict == true)
                            mutualF1();
                    }
                    else if (cmd == 61) {
                        byte res = data[4];
                    } else if (cmd == 161) {
                        // Integrity reply: the status at byte 4 is read unsigned. 0xfd and 0xfc
                        // equal RC_KEY_INTEGRITY_FAILURE and RC_APP_INTEGRITY_FAILURE.
                        byte res = data[4];

                        // 무결성 체크 실패시
                        if ((res & 0xFF) == 0xfd) {

                            CustomLog.d("#################################");
                            CustomLog.d("# 암호화 키 무결성 검증 실패   ");
                            CustomLog.d("#################################");

                            isIntegrityChecked = false;

                            if (mainObserver != null)
                                mainObserver.onIntegrityCheck(false, "암호화 키 무결성 검증 실패");
                        } else if ((res & 0xFF) == 0xfc) {
                            CustomLog.d("#################################");
                            CustomLog.d("# 프로그램 무결성 검증 실패  ");
                            CustomLog.d("#################################");

                            isIntegrityChecked = false;

                            if (mainObserver != null)
                                mainObserver.onIntegrityCheck(false, "프로그램 무결성 검증 실패");
                        } else {
                            CustomLog.d("#################################");
                            CustomLog.d("# 무결성 결과 :  " + res);
                            CustomLog.d("#################################");

                            // Only status 0 sets the flag. Any other code reports failure but
                            // leaves isIntegrityChecked as it was.
                            if (res == 0) {
                                CustomLog.d("#################################");
                                CustomLog.d("# 무결성 검증 통과 ");
                                CustomLog.d("#################################");

                                isIntegrityChecked = true;

                                if (mainObserver != null)
                                    mainObserver.onIntegrityCheck(true, "");

                            } else {
                                CustomLog.d("#################################");
                                CustomLog.d("# 무결성 검증 실패 ");
                                CustomLog.d("#################################");

                                if (mainObserver != null)
                                    mainObserver.onIntegrityCheck(false, "무결성 검증 실패");
                            }
                        }
                    }
                    ///////////////////////////
                    //   상호인증 (mutual auth)
                    ///////////////////////////            
                    else if (cmd == 160) {

                        // 응답코드
                        byte res = data[4];

                        // Mutual-auth reply: the status is at byte 4, then a two-character step
                        // code at bytes 5–6 tells which of F1, F2 or F3 this reply answers.
                        byte tCode[] = new byte[2];

                        Common.arraycopy_offset(tCode, 0, data, 5, 2);

                        if (res == 0) {
                            String code = new String(tCode);

                            if (code.equals("F1")) {
                                // F1: the reader's 8-byte RNDR1 follows the code. auth derives the
                                // MSK from it, and step two is sent at once.
                                byte r1[] = new byte[8];

                                Common.arraycopy_offset(r1, 0, data, 5 + 2, 8);

                                CustomLog.d(String.format("M F1 : code[%s] , r1[%s]", code, new String(r1)));

                                auth.setRNDR1(r1);
                                auth.generateMSK();
                                mutualF2();
                            } else if (code.equals("F2")) {
                                // F2: the 8-byte RNDR2 follows the code, then 32 characters of hex
                                // text holding the reader's algorithm-1 result. Trimmed and
                                // decoded, a full field gives 16 bytes.
                                byte r2[] = new byte[8];
                                byte[] alg1 = new byte[32];

                                Common.arraycopy_offset(r2, 0, data, 5 + 2, 8);
                                Common.arraycopy_offset(alg1, 0, data, 5 + 2 + 8, 32);

                                String s_r2 = new String(r2);
                                String s_alg1 = new String(alg1);
                                byte[]ENCPR2 = Common.hexToBytes(s_alg1.trim());

                                CustomLog.d(String.format("M F2 : code[%s] , r2[%s] , alg1[%s] = [%d]", code, s_r2, s_alg1, ENCPR2.length));

                                // The ASK must be generated from RNDR2 before verification
                                // compares the reader's value with auth's own. A mismatch ends the
                                // handshake with onMutualAuth(false), and no F3 is sent.
                                auth.setRNDR2(r2);
                                auth.generateASK();
                                auth.setEncryptedAlg1(ENCPR2);

                                // 리더기에서 암호화된 데이터와 sdk에서 암호화한 값 비교하기
                                if (!auth.verifyASKEncryptedData()) {

                                    CustomLog.d("리더기에서 암호화된 ENCP2R2 값의 검증을 실패하였습니다");

                                    if (mainObserver != null) {
                                        mainObserver.onMutualAuth(false, "상호 인증 실패");
                                    }
                                } else {

                                    CustomLog.d("#################################");
                                    CustomLog.d("# Algorithm1 , RND_R2 + RND_P2 인증 성공");
                                    CustomLog.d("#################################");

                                    mutualF3();
                                }

                            } else if (code.equals("F3")) {

                                // F3: one byte follows the code, and 48 (ASCII '0') means success.
                                byte code2[] = new byte[1];
                                Common.arraycopy_offset(code2, 0, data, 5 + 2, 1);
                                if (code2[0] == 48) {
                                    CustomLog.d("#################################");
                                    CustomLog.d("# 상호인증 성공                    #");
                                    CustomLog.d("#################################");

                                    // In strict mode a success goes straight on to the integrity
                                    // check.
                                    isMutualAuth = true;

                                    if (mainObserver != null) {
                                        mainObserver.onMutualAuth(true, "");
                                    }

                                    if (strict == true)
                                        checkIntegrity();
                                } else {
                                    CustomLog.d("#################################");
                                    CustomLog.d("# 상호인증 에러                    #");
                                    CustomLog.d("#################################");

                                    isMutualAuth = false;
                                    if (mainObserver != null) {
                                        mainObserver.onMutualAuth(false, "상호 인증 실패");
                                    }
                                }

                            }
                        } else {
                            // A non-zero status at any step reports failure, and isMutualAuth
                            // keeps its previous value.
                            if (mainObserver != null) {
                                mainObserver.onMutualAuth(false, "상호 인증 실패");
                            }
                        } // end of if
                    }
				} // end of cmd
		}
		

		
		// Reached only by common packets; E packets and every early return skip the clear.
		if( packet != null ){
			packet.clear();
		}
		if( packet.getEPacket() != null )
			CustomLog.e("", packet.getEPacket().toString());
	}
}
