/*
 * Drives a Bluetooth card reader through an ICZepeReaderBLE handle and turns its callbacks into a
 * connection, key-install and payment flow reported to an MSM2100BLEObserver. start() builds the
 * handle, and once the link is up a delayed getSystemInfo leads to onGetSystemInfo. That callback
 * decides, from a stored per-device flag and the reader's device ID, whether keys must be
 * installed: strict mode and mutual auth first, then integrity, key sync and key download
 * callbacks carry it on. Otherwise it reads the battery and tells the observer the reader is
 * ready. setPayInfo or setCancelInfo must run before acceptCard; the card callbacks build an
 * approval or cancel packet from those values. Route, key-download and inspection requests go
 * through AsyncHttpConnecter to a scheme, host and port kept in static fields.
 */
package com.mirenia.kkokjee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.ktc.Common;
import com.mirenia.ktc.ICEventObserver;
import com.mirenia.ktc.ICTransaction;
import com.mirenia.ktc.ICZepeReaderBLE;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zp.msm2000ble.pg.library.ZepeConstants;
import zp.msm2000ble.pg.model.Packet;

public class MSM2100BLE implements ICEventObserver{
	private ICZepeReaderBLE zepe = null;
	private Context mContext = null;
	/**
	 * Set in onGetSystemInfo when the stored INIT_KEY flag is not "yes" or the reader reports an
	 * empty device ID. Cleared at the end of a successful onKeyDownload. While set, a passed
	 * integrity check goes on to key change instead of reporting ready.
	 */
	boolean needsToInsertKey = false;
	/**
	 * Allows one silent restart after a failed integrity check whose last error is empty. Nothing
	 * in this class sets it back to true.
	 */
	private boolean oneMoreTry = true;

	private Hashtable<String,String> systemTable = new Hashtable<String,String>();

	/**
	 * TAMOUNT is the total including tax and goes to the reader in acceptCard. AMOUNT is total
	 * minus tax and goes into the packets; for example a total of 11000 with tax 1000 gives AMOUNT
	 * 10000.
	 */
	private int TAMOUNT = 0;
	private int AMOUNT = 0;
	private int TAX = 0;
	private int FEE = 0;
	private int INSTALLMENT = 0;
	private String CATID = "";

	/**
	 * Approval number, date and terminal serial of the earlier sale; only the cancel packets read
	 * them.
	 */
	private String AP_NO="";
	private String AP_DATE="";
	private String AP_SERIAL="";

	private boolean IS_CANCEL = false;
	private MSM2100BLEObserver observer = null;
	private String pToken = "";

	private String btDevice = "";
	private String btAddress="";


	/**
	 * Static, so shared by every instance. Each constructor resets it to false, and the delayed
	 * runnable in onGetSystemInfo sets it to true. It is passed to the reader in internalStart and
	 * in that runnable.
	 */
	private static boolean MODE_STRICT = false;
	/**
	 * Re-entry guards for the manual checks. The result callbacks and every reader error callback
	 * clear them.
	 */
	private boolean checkingIntegrity = false;
	private boolean checkingMutual    = false;

	/**
	 * Snapshot taken in stop() just before the handle is dropped, so getLastError still has an
	 * answer afterwards.
	 */
	private String lastError = "";

	public static final String DEVICE_CATID = "2393300001";

	/**
	 * Static and overwritten from resources by each constructor, so the last instance built
	 * decides where every instance connects.
	 */
	private static String HOST = "www.service.example";
	private static int PORT = 443;
	private static String SCHEME = "https";

	/**
	 * The context must be an Activity because internalStart casts it. The port resource goes
	 * through Integer.parseInt, so a non-numeric value throws NumberFormatException here.
	 */
	public MSM2100BLE(Context mContext,String catid,String device, String address){
		this.mContext = mContext;
		this.CATID = catid;
		MSM2100BLE.MODE_STRICT = false;
		// Private preferences file that holds the per-device INIT_KEY_<serial> and
		// <serial>_DeviceID entries.
		pref = mContext.getApplicationContext().getSharedPreferences("MSM2100_SPEC", Context.MODE_PRIVATE);
		this.btDevice      = device;
		this.btAddress     = address;

		String  Protocol    = mContext.getResources().getString(R.string.kkokjeeProtocol);
		String  Host        = mContext.getResources().getString(R.string.kkokjeeHost);
		int     Port        = Integer.parseInt(mContext.getResources().getString(R.string.kkokjeePort));

		MSM2100BLE.HOST   = Host;
		MSM2100BLE.PORT   = Port;
		MSM2100BLE.SCHEME = Protocol;
	}

	public Hashtable<String,String> getSystemTable(){
		return this.systemTable;
	}

	public Context getContext(){
		return this.mContext;
	}

	private SharedPreferences pref;

	/**
	 * The log line shows the default value, not the value actually stored.
	 */
	public String getPrefData(String key, String defValue){
		CustomLog.d("GETTING PREF : "+key+"="+defValue);
		return this.pref.getString(key,defValue);
	}

	public void setPrefData(String key, String value){
		CustomLog.d("SAVING PREF : "+key+"="+value);
	    SharedPreferences.Editor editor = 	this.pref.edit();
	    editor.putString(key,value);
	    // commit() writes synchronously, so the value is on disk before the next reader step reads
	    // it back.
	    editor.commit();
	}

	public String getDeviceId(){
		String result = null;

		// Returns null while no reader handle exists, for example before start() or after stop().
		if(this.zepe != null){
			result = this.zepe.getDeviceID();
		}

		return result;
	}

	/**
	 * Blanks the cached "<serial>_DeviceID" preference. It only does so when both the serial and
	 * the device ID are longer than one character.
	 */
	public void clearDeviceIdCache(){
		if(this.zepe == null){
			return;
		}

		String deviceSerial = this.zepe.getDeviceSerial();
		String deviceID     = this.zepe.getDeviceID();

		if(deviceSerial == null || deviceID == null){
			return;
		}

		if(deviceSerial == null || deviceSerial.length() <= 1){
			return;
		}
		if(deviceID == null || deviceID.length() <= 1){
			return;
		}

		try{
			setPrefData(deviceSerial+"_DeviceID","");
		}catch(Exception e){
			CustomLog.e(e.getMessage(), e);
		}
	}

	public String getLastPacket(){
		String result = null;

		if(this.zepe != null){
			result = this.zepe.getLastPacket();
		}
		return result;
	}

	public boolean isCancelMode(){
		return this.IS_CANCEL;
	}

	public boolean isApproveMode(){
		return !this.IS_CANCEL;
	}


	/**
	 * 페이앳 서버 전송용 토큰을 입력해준다.
	 * if token is null or empty, the stored token is used.
	 * @param token
	 */
	public void setPayatToken(String token){
		// A null or empty token falls back to the one held by PayAtSingleton.
		if(token == null || token.length() < 1){
			token = PayAtSingleton.getInstance().getToken();
		}
		this.pToken = token;
	}

	/**
	 * 결제정보를 담아준다.
	 * @param installment
	 * @param tAmount
	 * @param tax
	 * @param fee
	 */
	public void setPayInfo(int installment,int tAmount,int tax,int fee){

		// Clears cancel mode, so calling this after setCancelInfo switches back to approval. The
		// AP_* fields keep their old values but approval packets do not read them.
		this.IS_CANCEL = false;
		this.TAMOUNT=tAmount;
		this.AMOUNT= tAmount - tax;
		this.TAX = tax;
		this.INSTALLMENT=installment;
		this.FEE= fee;
	}

	/**
	 * 취소정보를 담아준다.
	 * @param installment
	 * @param tAmount
	 * @param tax
	 * @param fee
	 * @param AP_NO
	 * @param AP_DATE
	 * @param AP_SERIAL
	 */
	public void setCancelInfo(int installment,int tAmount,int tax,int fee,String AP_NO,String AP_DATE, String AP_SERIAL){

		this.IS_CANCEL = true; //카드 취소이다.
		this.TAMOUNT=tAmount;
		this.AMOUNT= tAmount - tax;
		this.TAX = tax;
		this.INSTALLMENT=installment;
		this.FEE= fee;

		this.AP_NO=AP_NO; //승인번호
		this.AP_DATE=AP_DATE;//승인날짜
		this.AP_SERIAL=AP_SERIAL; //단말기 거래번호
	}


	public void setObserver(MSM2100BLEObserver obs){
		this.observer = obs;
	}

	public void clear(){
		if(this.zepe != null){
			this.zepe.clearTransactionData();
		}
	}



	public ICZepeReaderBLE getHandle(){
		return this.zepe;
	}


	public void start(){
		this.internalStart();
	}


	public String getBinNumber(){
		String bin = "";
		if(this.zepe != null){
			bin = this.zepe.getTBin();
		}

		return bin;
	}

	public void route(AsyncHttpConnecter.ConnectorObsever observer, byte[] data){

		// Posts the reader packet to the ic/v1/route/ path; the observer receives the server's
		// JSON, which routeResponse can unpack.
		AsyncHttpConnecter ahct = new AsyncHttpConnecter(
				MSM2100BLE.SCHEME,
				MSM2100BLE.HOST,
				MSM2100BLE.PORT,
				"ic/v1/route/",
				observer,
				this.mContext
			);

		// Sent with the URL-safe Base64 alphabet, while responses are decoded with the standard
		// alphabet.
		String packet = Base64.encodeToString(data, Base64.URL_SAFE);
		ahct.startConnectExecute(
					"packet",packet

			);
	}

	/**
	 * Walks every object and keeps the last "data.packet" that decodes. An object that throws
	 * JSONException is skipped. The result is null if none yield a packet.
	 */
	public byte[] routeResponse(ArrayList<JSONObject> objects){
		byte[] bys = null;
		String packet = null;
		for(JSONObject obj:objects){
			try {
				JSONObject data = obj.getJSONObject("data");
				packet = data.getString("packet");
				bys    = Base64.decode(packet, Base64.DEFAULT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bys;
	}

	private static String getDeviceSerialNumber() {
		try {
			// Reads Build.SERIAL by reflection. Any exception, such as the field being absent or
			// access being refused, yields null.
			return (String) Build.class.getField("SERIAL").get(null);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * 결과를 북적로그에 전송하여 기록한다.
	 * @param token 페이앳 토큰
	 * @param result 성공시 "T" 실패시 "F"
	 * @param counterPlan 에러코드
	 * @param remark 결과 내용
	 */
	private void inspectLog(String token,String result,String counterPlan,String remark){
		AsyncHttpConnecter.ConnectorObsever obs = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> objects) {
			}
			@Override
			public void connectionFail() {
			}
		};

		// Null arguments become empty strings, except result, which defaults to "F".
		if(token == null){
			token = "";
		}
		if(result == null){
			result = "F";
		}
		if(counterPlan == null){
			counterPlan = "";
		}
		if(remark == null){
			remark = "";
		}

		AsyncHttpConnecter ahct = new AsyncHttpConnecter(
				MSM2100BLE.SCHEME,
				MSM2100BLE.HOST,
				MSM2100BLE.PORT,
				"ic/v1/inspect/",
				obs,
				this.mContext
		);

		ahct.startConnectExecute(
				"model",android.os.Build.MODEL,
				"uuid",getDeviceSerialNumber(),
				"token",token,
				"inspect_result",result,
				"counterplan",counterPlan,
				"remark",remark
		);
	}

	//--------------------------------------------------------------------------------------------//
	private void internalStart(){
		// Tears down any earlier handle first, so only one reader connection is live per instance.
		if(this.zepe != null){
			this.stop();
			this.zepe = null;
		}

		this.zepe = new ICZepeReaderBLE((Activity) this.mContext, new ZepeConstants.CardReaderInitListener() {
			@Override
			public void onInitReaderState(boolean state) {
				// Closes the "connecting" dialog that internalStart opened before calling start().
				LoadingDialog.modalOffLoading();

				if(state == true){
					LoadingDialog.modalOnLoading(mContext, "장치 검사 중");
					/**
					 * 타이밍 이슈가 장치마다 달라서 첫번째 명령어 실행전에 딜레이를 추가함.
					 */
					int deviceDelay = 1500;
					try{
						if(android.os.Build.MODEL.toUpperCase().indexOf("SM-") > -1){ //삼성은 조금더 대기하자.
							deviceDelay = 3000;
						}
					}catch(Exception e){
						CustomLog.e(e.getMessage(), e);
					} //삼성폰은 딜레이가 좀 더 있어야 된다.

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try{
						          CustomLog.e("BLE연결 완료");
						          // Checked again because stop() may have cleared the handle
						          // during the delay.
						          if(zepe != null){
						        	  zepe.getSystemInfo();
						          }
							}catch(Exception e){
								CustomLog.e(e.getMessage(), e);
							}

						}
					}, deviceDelay);


				}else{
					LoadingDialog.modalOffLoading();
					if(observer != null){
						observer.onDisconnected();
					}
				}
			}
		},this.btDevice,this.btAddress);


		LoadingDialog.modalOnLoading(this.mContext, "리더기 연결 중");
		// Strict mode, observer and result listener are all set before start(), so callbacks
		// raised once the reader starts find them in place.
		this.zepe.setStrictMode(MODE_STRICT);
		this.zepe.setObserver( (ICEventObserver)this );
		this.zepe.setResultListener(mResultListener);
		this.zepe.start();
	}


	public void stop(){
		if(this.zepe != null){
			this.zepe.destroy();
	        // Read after destroy() so the snapshot includes any error raised while tearing down.
	        this.lastError     = this.zepe.getLastError();
	        this.zepe = null;
		}
	}


	public void acceptCard(){
		if(this.zepe != null){
			// The first argument is true for approval and false for cancel. The reader gets the
			// tax-inclusive total.
			this.zepe.safecardTransaction(!this.IS_CANCEL, DEVICE_CATID, this.TAMOUNT);
		}
	}

	public void keyChange(boolean keyChange){
		this.keySync(keyChange);
	}

	public void checkBattery(){
		if(this.zepe != null){
			this.zepe.getBatteryInfo();
		}
	}

	public void checkIntegrity(){

		if(this.checkingIntegrity){
			return ;
		}

		if(this.zepe != null){
			// Set before the reader call so onIntegrityCheck knows this is a manual check: it only
			// shows a success alert instead of continuing the startup sequence.
			this.checkingIntegrity = true;

			LoadingDialog.modalOnLoading(this.mContext, "무결성을 체크 중입니다");
			this.zepe.checkIntegrity();

		}
	}

	public void checkMutual(){

		if(this.checkingMutual){
			return ;
		}

		if(this.zepe != null){
			// Same pattern as checkIntegrity: onMutualAuth treats a success as a manual check only
			// while this flag is set.
			this.checkingMutual = true;
			LoadingDialog.modalOnLoading(this.mContext, "상호 인증을 시작합니다");
			this.zepe.checkMutual();

		}
	}

	private String getLastError(){

		// Prefers the live handle's error and falls back to the snapshot kept by stop().
		if(this.zepe != null){
			return this.zepe.getLastError();
		}else{
			return this.lastError;
		}


	}

	/*
	 * KEY DOWNLOAD
	 */
	protected void keyDownload(final boolean isPartial) {

		byte[] makeData = ICTransaction.makeDownload(this.zepe, isPartial, DEVICE_CATID);
		CustomLog.d("KEYDOWNLOAD ASCII : "+new String(makeData));
		CustomLog.d("KEYDOWNLOAD HEX : "+Common.bytesToHex(makeData));

		AsyncHttpConnecter.ConnectorObsever obs = new AsyncHttpConnecter.ConnectorObsever() {

		@Override
		public void connectionSuccess(ArrayList<JSONObject> objects) {

			byte[] bys = null;
			String packet = null;
			// As in routeResponse, the last decodable "data.packet" among the objects is used.
			for(JSONObject obj:objects){
				try {
					JSONObject data = obj.getJSONObject("data");
					packet = data.getString("packet");
					bys    = Base64.decode(packet, Base64.DEFAULT);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if(bys == null){
				if(observer != null){
					observer.onKeyChange(false, "다운로드 실패");
				}
				LoadingDialog.modalOffLoading();
			}else{

				String responsePacket = new String(bys);
				// A literal "NONE" reply means there is nothing to install. It is treated as a
				// successful download, which also stores INIT_KEY as "yes".
				if(responsePacket.equals("NONE")){
					MSM2100BLE.this.onKeyDownload(true, "NONE");
					return ;
				}

				Map<String, Object> dkmap = ICTransaction.parseKeyDownload(bys);
				CustomLog.d("R ASCII : "+new String(bys));
				CustomLog.d("R HEX : "+Common.bytesToHex(bys));

				try{

					String H_TR_TYPE = (String) dkmap.get("H_TR_TYPE");
					boolean flag = false;
					if(H_TR_TYPE != null){
						// Only replies of transaction type "KW" or "KX" are accepted as a key
						// download.
						if(H_TR_TYPE.equals("KW") || H_TR_TYPE.equals("KX")){
							flag = true;
						}
					}

					String bKey = (String) dkmap.get("B_KEY");
					// This check runs before the type check. A missing key, or one shorter than
					// 256 characters after trimming, is treated like "NONE", that is as success,
					// whatever H_TR_TYPE says.
					if(bKey == null || bKey.trim().length() < 256){
						MSM2100BLE.this.onKeyDownload(true, "NONE");
						return;
					}

					if(!flag){
						if(observer != null){
							observer.onKeyChange(false, "다운로드 실패");
						}
						LoadingDialog.modalOffLoading();
					}else{
						zepe.safecardKeyDownload(
								isPartial,
								DEVICE_CATID,
								(String)dkmap.get("B_DIKN"),
								(String)dkmap.get("B_PMKN"),
								(String)dkmap.get("B_KEY"),
								(String)dkmap.get("B_PMKDATE"),
								(String)dkmap.get("B_TPL")
							);
						// Only a hint; the JVM may ignore it.
						System.gc();
					}

				}catch(Exception e){
					LoadingDialog.modalOffLoading();
	    			e.printStackTrace();
				}

			} //end-else

		}//end-connectionSuccess

		@Override
		public void connectionFail() {
			// A network failure is reported to the observer as a failed key change.
			LoadingDialog.modalOffLoading();
			if(observer != null){
				observer.onKeyChange(false, "다운로드 실패");
			}
		}
	};

		AsyncHttpConnecter ahct = new AsyncHttpConnecter(
				MSM2100BLE.SCHEME,
				MSM2100BLE.HOST,
				MSM2100BLE.PORT,
				"ic/v1/route/",
				obs,
				this.mContext
			);

		String packet = Base64.encodeToString(makeData, Base64.URL_SAFE);
		ahct.startConnectExecute(
					"packet",packet

			);
	}

	/**
	 * 키 업데이트(변경)
	 */
	protected void keySync(boolean needsKeyChange){
		String download_message = "처음 사용을 위한 준비중입니다";
		if(needsKeyChange){
			download_message = "키 데이터를 변경하고 있습니다";
		}
		LoadingDialog.modalOnLoading(this.mContext, download_message);
		this.zepe.safecardKeySync(needsKeyChange, DEVICE_CATID);
	}

    public byte[] transmitToServer(byte[] makeData) {
	        // Returns whatever ICTransaction.sendToNiceVan returns for the packet; nothing else is
	        // done with it here.
	        byte[] responseData = ICTransaction.sendToNiceVan(makeData);
	        return responseData;
    }

	private void progressPacket(Packet packet){
		// Only logs the common and E packets; no state changes.
		if(packet.getCommonPacket() != null){
			CustomLog.d(packet.getCommonPacket().toString());
		}

		if(packet.getEPacket() != null){
			CustomLog.d(packet.getEPacket().toString());
		}

	}

	public void alert(String msg){
		this.alert(msg,null);
	}

	public void alert(String msg,DialogInterface.OnClickListener listener){

		DialogInterface.OnClickListener cancelListener = listener;
		// Without a listener, the OK button just dismisses the dialog.
		if(cancelListener == null){
			cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setPositiveButton("확인", cancelListener);
		builder.setMessage(msg);

		try{
			// Any exception from show() is swallowed, for example when the Activity behind
			// mContext is no longer showing.
			builder.show();
		}catch(Exception e){}
	}

	/* ==================================================================================================== */

	private String batteryString="";
	private ZepeConstants.CardReaderResultListener mResultListener = new ZepeConstants.CardReaderResultListener() {
		@Override
		public void onCardReaderResult(Packet data) {
			progressPacket(data);
		}

		@Override
		public void onErrorWriteReader() {
			// All four reader error callbacks do the same thing: close the dialog, clear both
			// check flags, drop the handle, then report to the observer or, if none is set, show
			// an alert.
			LoadingDialog.modalOffLoading();
			MSM2100BLE.this.checkingMutual = false;
			MSM2100BLE.this.checkingIntegrity = false;
			stop();

			if(observer != null){
				observer.onInitError("리더기와 통신을 실패하였습니다");
			}else{
				MSM2100BLE.this.alert("리더기 통신이 실패하였습니다. 리더기를 다시 장착하세요.");
			}
		}

		@Override
		public void onErrorTimeOut() {
			LoadingDialog.modalOffLoading();
			MSM2100BLE.this.checkingMutual = false;
			MSM2100BLE.this.checkingIntegrity = false;
			stop();
			if(observer != null){
				observer.onInitError("리더기와 통신을 실패하였습니다");
			}else{
				MSM2100BLE.this.alert("리더기 통신이 실패하였습니다. 리더기를 다시 장착하세요.");
			}
		}

		@Override
		public void onErrorStateWorking() {
			LoadingDialog.modalOffLoading();
			MSM2100BLE.this.checkingMutual = false;
			MSM2100BLE.this.checkingIntegrity = false;
			stop();
			if(observer != null){
				observer.onInitError("리더기와 통신을 실패하였습니다");
			}else{
				MSM2100BLE.this.alert("리더기 통신이 실패하였습니다. 리더기를 다시 장착하세요.");
			}
		}

		@Override
		public void onErrorStateStop() {
			LoadingDialog.modalOffLoading();
			MSM2100BLE.this.checkingMutual = false;
			MSM2100BLE.this.checkingIntegrity = false;
			stop();
			if(observer != null){
				observer.onInitError("리더기와 통신을 실패하였습니다");
			}else{
				MSM2100BLE.this.alert("리더기 통신이 실패하였습니다. 리더기를 다시 장착하세요.");
			}
		}
	};


	@Override
	public void onGetSystemInfo(boolean success, String errMessage) {
		if(!success){
			LoadingDialog.modalOffLoading();
			// Both an alert and onInitError are raised when an observer is set, and the handle is
			// dropped, so a new start() is needed.
			alert("리더기와의 통신을 할 수 없습니다.장치를 다시 연결해보세요.");
			stop();

			if(this.observer != null){
				this.observer.onInitError("리더기와의 통신을 할 수 없습니다.장치를 다시 연결해보세요.");
			}

			return ;
		}else{

			// A new table replaces the old reference, so callers holding the earlier table from
			// getSystemTable keep the old values.
			Hashtable<String,String> sysTable = new Hashtable<String,String>();
			sysTable.put("DEVICE", this.zepe.getDeviceSerial());
			sysTable.put("MODEL", this.zepe.getModel());
			sysTable.put("VERSION", this.zepe.getVersion());
			sysTable.put("DIKN", this.zepe.getDIKIndex());
			this.systemTable = sysTable;

			// The flag is keyed by reader serial with default "no" and is compared
			// case-insensitively, so "YES" also counts as installed.
			String INIT_KEY = this.getPrefData("INIT_KEY_"+this.zepe.getDeviceSerial(), "no");
			CustomLog.d("##################");
			CustomLog.d("# 1-KEY INIT_KEY_"+this.zepe.getDeviceSerial()+" => "+INIT_KEY);
			CustomLog.d("##################");

			if(!INIT_KEY.equalsIgnoreCase("yes")){
				this.needsToInsertKey = true;
			}else{
				/**
				 * DBINFO를 확인해서 DeviceID가 없다면 삭제된 케이스로
				 */
				String tdeviceID = this.zepe.getDeviceID();
				if(tdeviceID == null || tdeviceID.trim().length() < 1){
					this.needsToInsertKey = true;
				}
			}


			/**
			 * 키 입력이 필요하면 엄격 모드로 전환하고 상호인증(F1)을 시작한다.
			 */
			if((MODE_STRICT == false) && this.needsToInsertKey){

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						MODE_STRICT = true;
						try{
							if(zepe != null){
								zepe.setStrictMode(MODE_STRICT);
								CustomLog.e("needsToInsertKey MUTUAL F1");
								zepe.mutualF1();
							}
						}catch(Exception e){
							CustomLog.e(e.getMessage(), e);
						}
					}

				}, 1000);

				return;
			}//end-if

			if(this.observer != null){
				this.observer.onSystemInfo(sysTable);
			}

			CustomLog.e("MODE_STRICT = "+MODE_STRICT);

			// In strict mode nothing more happens here; the reader's later callbacks continue the
			// sequence.
			if(MODE_STRICT == false){
				if(this.needsToInsertKey){
					this.keyChange(false);
				}else{
					// If the battery was already read, the observer is told it is connected and
					// ready; otherwise the battery request leads to onBattery.
					String lastBattery = this.batteryString;
					if(lastBattery != null && lastBattery.length() > 0){
						LoadingDialog.modalOffLoading();
						if(this.observer != null){
							this.observer.onConnected();
						}
						if(this.observer != null){
							this.observer.onReadyToRead();
						}
					}else{
						this.zepe.getBatteryInfo();
					}
				}
			}

		}
	}

	@Override
	public void onMutualAuth(boolean success, String errMessage) {
		// On failure this alerts, drops the handle and reports the last error to the observer.
		if(!success){
			this.checkingMutual = false;
			LoadingDialog.modalOffLoading();
			alert("리더기와의 상호인증을 실패하였습니다.");
			stop();
			if(this.observer != null){
				this.observer.onInitError("리더기와의 상호인증을 실패하였습니다.: "+this.getLastError());
			}
			return ;
		}

		// A successful automatic mutual auth does nothing here; only a manual checkMutual gets an
		// alert.
		if(this.checkingMutual){
			LoadingDialog.modalOffLoading();
			alert("상호인증 성공!!");
			this.checkingMutual = false;
			return ;
		}
	}

	//무결성 확인 이벤트
	@Override
	public void onIntegrityCheck(boolean success, String errMessage) {
		if(!success){
			LoadingDialog.modalOffLoading();
			// stop() nulls the handle, so later getLastError calls return the snapshot it kept.
			stop();
			this.checkingIntegrity = false;
			inspectLog(this.pToken,"F","카드리더 확인요망","카드리더 무결성검증 실패 ");
			if(this.observer != null){
				CustomLog.d("onInitError !!!! ");

				/**
				 * 1회 재시도
				 */
				String lastErr = this.getLastError();
				// With oneMoreTry still true and an empty last error, the first failure restarts
				// without showing an error and the next one reports. Because stop() above has
				// already cleared zepe, the restart goes through internalStart.
				if(this.oneMoreTry && (lastErr == null || lastErr.trim().length() < 1)){
					CustomLog.d("INTEGRITY" , "One More Try");
					this.oneMoreTry = false;
					if(this.zepe != null){
						this.zepe.getSystemInfo(); //아래 메시지 창 없이 바로 재시작
					}else{
						this.internalStart(); //아래 메시지 창 없이 바로 재시작
					}
				}else{
					this.observer.onInitError("통신 중 장애가 발생하였습니다.\n리더기를 다시 부착하여 주세요.");
				}
			}
			return ;
		}

		LoadingDialog.modalOffLoading();
		// Success is logged as "T"; failures above are logged as "F".
		inspectLog(this.pToken,"T","","카드리더 무결성검증 성공");

		// A manual check ends with an alert and does not continue into key change or the battery
		// read.
		if(this.checkingIntegrity){
			alert("무결성검증 성공!!");
			this.checkingIntegrity = false;
			return ;
		}

		/**
		 * 무결성 성공이지만 키 다운로드가 안되어지어 있다면 키 다운로드 진행
		 */
		if(this.needsToInsertKey){
			this.keyChange(false);
		}else{
			String lastBattery = this.batteryString;
			if(lastBattery != null && lastBattery.length() > 0){
				if(this.observer != null){
					this.observer.onConnected();
				}
				if(this.observer != null){
					this.observer.onReadyToRead();
				}
			}else{
				LoadingDialog.modalOnLoading(this.mContext, "배터리 정보 받는 중..");
				this.zepe.getBatteryInfo();
			}
		}

	}

	@Override
	public void onKeySync(boolean success, String errMessage) {
		if(success){
			// A blank old PMK index asks for a full download, a non-blank one for a partial
			// download (isPartial true), and null is reported as a key-change error.
			String oldPMK = this.zepe.getOldPMKIndex();
			if (oldPMK != null) {
				if (oldPMK.trim().equals("")) {
                     this.keyDownload(false);
                } else {
                     this.keyDownload(true);
                }
            }else{
				LoadingDialog.modalOffLoading();
				String msg = "암호화 키 교체 중 에러 발생 : "+this.getLastError();
				if(this.observer != null){
					this.observer.onKeyChange(false, msg);
				}
			}
		}else{
			LoadingDialog.modalOffLoading();
			String msg = "암호화 키 교체 중 에러 발생 : "+this.getLastError();
			if(this.observer != null){
				this.observer.onKeyChange(false, msg);
			}
		}
	}

	@Override
	public void onKeyDownload(boolean success, String errMessage) {
		LoadingDialog.modalOffLoading();

		if(!success){
			String msg = "암호화 키 다운로드 중 에러 발생 : "+this.getLastError();
			if(this.observer != null){
				this.observer.onKeyChange(false, msg);
			}
			return ;
		}

		// Marks this reader serial as initialised, so the next onGetSystemInfo skips key install
		// as long as the device ID is present.
		this.setPrefData("INIT_KEY_"+this.zepe.getDeviceSerial(), "yes"); //처음 인증절차가 끝났으며 다른 접속에 검증을 통과하였다.
		// During first setup the sequence goes on to the battery read and readiness; a key change
		// requested through keyChange just reports its result.
		if(needsToInsertKey){
			String lastBattery = this.batteryString;
			if(lastBattery != null && lastBattery.length() > 0){
				if(this.observer != null){
					this.observer.onConnected();
				}
				if(this.observer != null){
					this.observer.onReadyToRead();
				}
			}else{
				LoadingDialog.modalOnLoading(this.mContext, "배터리 정보 받는 중..");
				this.zepe.getBatteryInfo();
			}
		}else{
			if(this.observer != null){
				this.observer.onKeyChange(success, errMessage);
			}
		}

		needsToInsertKey = false;

	}

	@Override
	public void onICBegin(boolean success, String errMessage,int fastoff) {
		LoadingDialog.modalOffLoading();
		if(!success){
			// When the reader asks for fallback, the user chooses between magnetic reading
			// (fallback(), which leads to onFallbackBegin) and cancelling, which reports a read
			// failure.
			if(this.zepe.needsToFallback()){ //MS사용유도 로직

				AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						LoadingDialog.modalOnLoading(mContext, "IC인식 실패 - 마그네틱 카드 리딩을 수행하세요");
						MSM2100BLE.this.zepe.fallback();
						dialog.dismiss();
					}
				});

				builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						if(observer != null){
							observer.onCardReading(false, (byte[])null, "IC리딩 실패");
						}
					}
				});
				builder.setMessage("IC 인식 실패 - 마그네틱 카드 리딩을 수행하세요");
				builder.show();

			}else{ //일반관점에서 보면.

				// Only the low byte of fastoff is compared: for example 0x01E8 & 0xFF gives 0xE8,
				// which shows an insert-card prompt and calls acceptCard again when the user
				// confirms.
				if((fastoff&0x00ff) == 0xe8){
					AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
						builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								acceptCard();
							}
						});
					builder.setMessage("IC 카드입니다. IC 카드를 삽입하세요.");
					builder.show();
				}else{
					if(this.observer != null){
						this.observer.onCardReading(false, (byte[])null, "IC리딩 실패");
					}
				}

			}
			return ;
		}


		if(success == true && this.observer != null){
				// The domain CATID is set only while the packet is built and reset to null right
				// after, so later packets don't pick it up.
				ICTransaction.setDomainCatID(this.CATID);//tid설정을 바꾸는 곳이다.
				CustomLog.d("DOMAIN CATID : ",this.CATID);
				byte[] IC_Packet = null;
				// The second argument is true on this IC path and false in onFallbackBegin. Cancel
				// packets add the AP_* fields of the earlier sale.
				if(this.IS_CANCEL == true){
					IC_Packet = ICTransaction.makeCancel(this.zepe, true,
						DEVICE_CATID,
						this.AP_NO,
						this.AP_DATE,
						this.AP_SERIAL,
						this.INSTALLMENT,
						this.FEE,
						this.TAX,
						this.AMOUNT,
						"");
				}else{
					IC_Packet = ICTransaction.makeApproval(this.zepe, true,
						DEVICE_CATID,
						this.INSTALLMENT,
						this.FEE,
						this.TAX,
						this.AMOUNT,
						"");
				}

				ICTransaction.setDomainCatID(null);//별칭삭제
				// The reader's transaction data is cleared before the packet is handed over, so
				// the next transaction starts empty.
				this.zepe.clearTransactionData();
				this.observer.onCardReading(true, IC_Packet, "");
		}

	}

	@Override
	public void onICEnd(boolean success, String errMessage) {
		// Success needs no handling here; the packet was already delivered in onICBegin.
		if(!success){
			LoadingDialog.modalOffLoading();
		}
	}

    @Override
	public void onFallbackBegin(boolean success, String errMessage){
		if(success == false){
			LoadingDialog.modalOffLoading();
			if(this.observer != null){
				this.observer.onCardReading(false, (byte[])null, "카드 리딩 실패 : "+this.getLastError());
			}
		}

		// Same packet building as onICBegin, but marked as a fallback read.
		if(success == true && this.observer != null){
				CustomLog.d("DOMAIN CATID : ",this.CATID);

				ICTransaction.setDomainCatID(this.CATID);//tid설정을 바꾸는 곳이다.
				byte[] IC_Packet = null;
				if(this.IS_CANCEL == true){
					IC_Packet = ICTransaction.makeCancel(this.zepe, false,
						DEVICE_CATID,
						this.AP_NO,
						this.AP_DATE,
						this.AP_SERIAL,
						this.INSTALLMENT,
						this.FEE,
						this.TAX,
						this.AMOUNT,
						"");
				}else{
					IC_Packet = ICTransaction.makeApproval(this.zepe, false,
						DEVICE_CATID,
						this.INSTALLMENT,
						this.FEE,
						this.TAX,
						this.AMOUNT,
						"");
				}

				ICTransaction.setDomainCatID(null);//별칭삭제
		   		this.zepe.clearTransactionData();
		   		this.observer.onCardReading(true, IC_Packet, "");
		}
	}

	@Override
	public void onFallbackEnd(boolean success, String errMessage) {
		// As with onICEnd, only a failure needs the dialog closed.
		if(!success){
			LoadingDialog.modalOffLoading();
		}
	}


	@Override
	public void onBattery(boolean success, String battery) {
		LoadingDialog.modalOffLoading();
		if(success){
			// Stored before the level check, so even a low reading counts as "battery known" for
			// later ready paths.
			this.batteryString = battery;
			if(this.observer != null){
				this.observer.onBattery(battery);
			}

			if(this.batteryString != null && this.batteryString.length() > 0){
				try{
					// Values of 10 or less stop startup with an error. For example "8" reports low
					// battery, while "55" reports connected and ready. A non-numeric value fails
					// parseInt and skips the check. With no observer, the call on the low-battery
					// line throws into the empty catch, and nothing is reported.
					int level = Integer.parseInt(this.batteryString);
					if(level <= 10){
						this.observer.onInitError("리더기 배터리가 너무 낮습니다. 충전 후 이용해주세요.");
						return ;
					}
				}catch(Exception e){

				}

				if(this.observer != null){
					this.observer.onConnected();
				}

				if(this.observer != null){
					this.observer.onReadyToRead();
				}
			}
		}else{
			if(this.observer != null){
				this.observer.onInitError("리더기와의 통신에 실패하였습니다");
			}
		}
	}

}
