/*
 * Drives an IC card reader session on Android. start() refreshes a table of per-phone-model reader
 * parameters from a server, builds the ICZepeReader, and then reacts to the reader's callbacks as
 * its ICEventObserver. Those callbacks move through system info, an optional key sync and
 * download, a battery check and card reading. The host sets payment or cancel data and an
 * MSM2100Observer, calls start(), and later acceptCard(); results return through observer
 * callbacks. State shared between the callbacks (needsToInsertKey, batteryString, the checking
 * flags, MODE_STRICT) decides which step runs next, and each asynchronous step opens a loading
 * dialog that the callback ending it closes.
 */
package com.mirenia.kkokjee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.AsyncHttpConnecter.ConnectorObsever;
import com.mirenia.ktc.Common;
import com.mirenia.ktc.ICEventObserver;
import com.mirenia.ktc.ICTransaction;
import com.mirenia.ktc.ICZepeReader;
import com.mirenia.util.CustomLog;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zp.msm2100nice.library.Constants.CardReaderInitListener;
import zp.msm2100nice.library.Constants.CardReaderResultListener;
import zp.msm2100nice.library.Packet;

public class MSM2100 implements ICEventObserver
{
	/**
	 * Static, so it is shared by every instance; the constructor resets it to false,
	 * onGetSystemInfo switches it to true when a key is needed, and internalStart hands it to each
	 * new reader.
	 */
	private static boolean MODE_STRICT = false;
	
	/* NICE Serial */
	public static final String DEVICE_CATID = "2393300001";
	/**
	 * Null before internalStart and after stop(), which is why most accessors check it first.
	 */
	private ICZepeReader zepe = null;
	private Context mContext = null;
	/**
	 * Set in onGetSystemInfo when the stored INIT_KEY flag is not "yes" or the device ID is blank;
	 * only a successful onKeyDownload clears it.
	 */
	boolean needsToInsertKey = false;
	/**
	 * Allows exactly one automatic restart after a failed integrity check; nothing here sets it
	 * back to true.
	 */
	private boolean oneMoreTry = true;
	/**
	 * Replaced as a whole by onGetSystemInfo; empty until then.
	 */
	private Hashtable<String, String> systemTable = new Hashtable<String, String>();
	private int TAMOUNT = 0;
	/**
	 * Net amount, always derived as TAMOUNT minus TAX by the two setters.
	 */
	private int AMOUNT = 0;
	private int TAX = 0;
	private int FEE = 0;
	private int INSTALLMENT = 0;
	/**
	 * Caller-supplied ID, applied as the domain ID only while a request packet is built; reader
	 * calls use DEVICE_CATID instead.
	 */
	private String CATID = "";
	private String AP_NO = "";
	private String AP_DATE = "";
	private String AP_SERIAL = "";
	private boolean IS_CANCEL = false;
	private MSM2100Observer observer = null;
	private String pToken = "";
	/**
	 * The two checking flags mark a check requested by the user, so the success callback shows an
	 * alert instead of continuing the startup flow; they also block a second request while one is
	 * running.
	 */
	private boolean checkingIntegrity = false;
	private boolean checkingMutual = false;
	private SharedPreferences pref;
	/**
	 * Optional overrides: internalStart takes only param1 from forcePD1 and only param2 from
	 * forcePD2.
	 */
	private ParamData forcePD1 = null;
	private ParamData forcePD2 = null;
	/**
	 * Holds the reader's last error captured in stop(), so getLastError still has text after zepe
	 * is set to null.
	 */
	private String lastError = "";
	/**
	 * Last battery text from onBattery; when non-empty, later steps skip asking the reader again.
	 */
	private String batteryString = "";
	/**
	 * Maps a phone model name to reader parameters; static, filled from the literal below and
	 * updated by start().
	 */
	private static Hashtable<String, ParamData> modeTable = new Hashtable<String, ParamData>();
	static{
		// Entries are separated by tabs, and each holds three comma-separated fields that are
		// trimmed. A later duplicate overwrites an earlier one: "SM-N900S ,1,0" is followed by
		// "SM-N900S,0,0", so the key SM-N900S ends as 0,0. Any parse error is swallowed, keeping
		// the entries stored before it.
		try{
			// model name, param1, param2 (entries separated by tabs)
			String md = "SM-N915S ,0,0	SM-G900S ,1,0	SM-N910S ,0,0	SM-G906S ,1,0	SM-N900S ,1,0	SM-G910S ,0,0	SM-G710S ,0,0	SM-A500S ,0,0	SM-A700S ,0,0	SM-G850S ,1,0	SM-N916S ,0,0	SM-G920S ,0,0	SM-G925S ,0,0	LG-F400S ,2,0	LG-F460S ,0,0	SM-A700K,0,0	SM-N915L ,1,0	SM-N916K ,0,0	SM-G900L ,1,0	SM-T805L ,0,0	SM-N910L ,0,0	SM-N900L ,0,0	SM-G710L ,0,0	SM-N916L ,0,0	SM-A500L ,0,0	SM-A700L ,0,0	SM-N915L ,0,0	LG-F520L ,0,0	LG-F400L ,0,0	LG-P490L ,0,0	LG-F470L ,0,0	" +
				"SHV-E110S,0,0	SHV-E120S,0,0	SHV-E210S,1,1	SHW-M440S,0,0	SHV-E160S,0,0	SHV-E250S,0,0	SM-N900S,0,0	SHV-E275S,0,0	SM-G710S,0,0	SHV-E500S,0,0	SHV-E220S,0,0	SM-C105S,0,0	SHV-E300S,1,0	SHV-E330S,0,0	SHV-E470S,0,0	SM-G900S,0,0	SM-G910S,0,0	SHV-E150S,0,0	SHV-E230S,0,0	SHW-M380S,0,0	SHW-M480S,0,0	SM-P605S,0,0	LG-SU540,0,0	LG-SU880,0,0	LG-F120S,0,0	LG-F100S,0,0	LG-F180S,1,0	LG-F240S,0,0	LG-F350S,0,0	LG-F340S,0,0	LG-F300S,0,0	LG-F320S,0,0	LG-F400S,0,0	IM-A810S,0,0	IM-A760S,0,0	IM-A830S,0,0	IM-A860S,0,0	IM-A890S,1,0	IM-A880S,0,0	" +
				"SHV-E120K,0,0	SHV-E210K,1,1	SHV-E160K,0,0	SHV-E250K,0,0	SM-N900K,0,0	SM-N910K,3,0	SHV-E270K,0,0	SM-G710K,0,0	SHV-E300K,0,0	SHV-E330K,0,0	SHV-E370K,0,0	SM-G900K,0,0	SM-G906K,1,0	SHV-E230K,1,0	SHW-M380K,0,0	LG-KU5400,0,0	LG-F120K,0,0	LG-F240K,1,0	LG-F350K,0,0	LG-F340K,0,0	LG-F300K,0,0	LG-F320K,3,0	LG-F400K,0,0	IM-A810K,0,0	IM-A830K,0,0	IM-T100K,0,0	IM-A860K,0,0	IM-A910K,1,0	IM-A900K,1,1	IM-A890K,1,0	IM-A830K,0,0	" +
				"SHV-E120L,0,0	SHV-E210L,1,1	SHV-E160L,0,0	SHV-E250L,0,0	SM-N750L,0,0	SM-N9000L,0,0	SM-N910L,0,0	SHV-E270L,0,0	SM-G710L,0,0	SHV-E500L,0,0	SM-C105L,0,0	SHV-E300L,0,0	SM-G900L,1,0	SM-G906L,1,0	SM-G850L,0,0	SM-T335L,0,0	SHV-E230L,0,0	SM-P605L,0,0	SM-C115L,0,0	LG-LU5400,0,0	LG-LU6800,0,0	LG-F120L,0,0	LG-F100L,0,0	LG-F180L,1,0	LG-F240L,1,0	LG-F350L,0,0	LG-F340L,0,0	LG-F300L,0,0	LG-F310L,0,0	LG-F430L,0,0	LG-F320L,1,0	LG-F400L,0,0	LG-F470L,0,0	LG-F370L,0,0	IM-A780L,0,0	IM-A870L,1,0	IM-A900L,1,1	IM-A890L,1,0"
				;
			String[] varr = md.split("	");
			for(int i = 0 ; i < varr.length ; ++i)
			{
				String[] dad = varr[i].split(",");
				String k = dad[0].trim();
				String p1 = dad[1].trim();
				String p2 = dad[2].trim();
				ParamData pd = new ParamData();
				pd.param1 = Integer.parseInt(p1);
				pd.param2 = Integer.parseInt(p2);
				modeTable.put(k, pd);
			}
		}catch(Exception e) {}
	}
	/**
	 * Packet results are only logged. The four error callbacks share one teardown: close the
	 * dialog, clear both checking flags, stop the reader, then report through onInitError, or an
	 * alert when no observer is set.
	 */
	private CardReaderResultListener mResultListener = new CardReaderResultListener()
	{
		@Override
        public void onCardReaderResult(Packet packet)
		{
			progressPacket(packet);
        }
		@Override
        public void onErrorWriteReader()
		{
			LoadingDialog.modalOffLoading();
			checkingMutual = false;
			checkingIntegrity = false;
			stop();
			if (observer != null) 
			{
				observer.onInitError("리더기와 통신을 실패하였습니다");
			}
			else
			{
				alert("리더기 통신이 실패하였습니다. 리더기를 다시 장착하세요.");
			}
        }
		@Override
        public void onErrorTimeOut() 
		{
			LoadingDialog.modalOffLoading();
			checkingMutual = false;
			checkingIntegrity = false;
			stop();
			if (observer != null) 
			{
				observer.onInitError("리더기와 통신을 실패하였습니다");
			}
			else
			{
				alert("리더기 통신이 실패하였습니다. 리더기를 다시 장착하세요.");
			}
        }
		@Override
		public void onErrorStateWorking()
		{
			LoadingDialog.modalOffLoading();
			checkingMutual = false;
			checkingIntegrity = false;
			stop();
			if (observer != null) 
			{
				observer.onInitError("리더기와 통신을 실패하였습니다");
			}
			else
			{
				alert("리더기 통신이 실패하였습니다. 리더기를 다시 장착하세요.");
			}
		}
		@Override
		public void onErrorStateStop() 
		{
			LoadingDialog.modalOffLoading();
			checkingMutual = false;
			checkingIntegrity = false;
			stop();
			if (observer != null) 
			{
				observer.onInitError("리더기와 통신을 실패하였습니다");
			}
			else
			{
				alert("리더기 통신이 실패하였습니다. 리더기를 다시 장착하세요.");
			}
		}
    };

	/**
	 * Returns the field itself, not a copy; it is empty until system info has arrived.
	 */
	public Hashtable<String, String> getSystemTable()
	{
		return systemTable;
	}
	
	public Context getContext()
	{
		return mContext;
	}
	/**
	 * Reads from the "MSM_SPEC" preferences file; the log shows the key and the default, not the
	 * stored value.
	 */
	public String getPrefData(String key, String df)
	{
		CustomLog.d("GETTING PREF : " + key + "=" + df);
		return pref.getString(key, df);
	}
	/**
	 * commit() writes synchronously, so the value is on disk when this returns.
	 */
	public void setPrefData(String k, String data)
	{
		CustomLog.d("SAVING PREF : " + k + "=" + data);
		pref.edit().putString(k, data).commit();
	}
	
	/**
	 * Resetting the static MODE_STRICT means a new instance starts non-strict even if an earlier
	 * one switched it on.
	 */
	public MSM2100(Context context, String catid)
	{
		mContext = context;
		CATID = catid;
		MODE_STRICT = false;
		pref = mContext.getApplicationContext().getSharedPreferences("MSM_SPEC", Context.MODE_PRIVATE);
	}
	/**
	 * Null when no reader exists, whereas getBinNumber returns an empty string.
	 */
	public String getDeviceId()
	{
		if(zepe != null)
		{
			return zepe.getDeviceID();
		}
		return null;
	}
	public String getBinNumber()
	{
		if(zepe != null)
		{
			return zepe.getTBin();
		}
		return "";
	}
	/**
	 * Writes an empty string under "<serial>_DeviceID" in the "MSM2100" preferences file, separate
	 * from MSM_SPEC. This happens only when both the serial and the device ID are longer than one
	 * character.
	 */
	public void clearDeviceIdCache()
	{
		if(zepe == null) return;
		String serial = zepe.getDeviceSerial();
		String deviceid = zepe.getDeviceID();
		try{
			if(serial != null && deviceid != null){
				if(serial != null && serial.length() > 1 && deviceid != null && deviceid.length() > 1)
				{
					SharedPreferences.Editor e = mContext.getSharedPreferences("MSM2100", Context.MODE_PRIVATE).edit();
					e.putString(serial + "_DeviceID", "");
					e.commit();
				}
			}
		}catch(Exception e){
			CustomLog.e(e.getMessage(), e);
		}
	}
	
	public String getLastPacket()
	{
		if(zepe != null)
		{
			return zepe.getLastPacket();
		}
		return null;
	}
	
	public boolean isCancelMode()
	{
		return IS_CANCEL;
	}
	
	public boolean isApproveMode()
	{
		return !IS_CANCEL;
	}
	
	public void setPayatToken(String token)
	{
		pToken = token;
	}
	
	/**
	 * Example: tamount 11000 and tax 1000 give AMOUNT 10000. The AP_* fields are left as they
	 * were, but with IS_CANCEL false they are not used when packets are built.
	 */
	public void setPayInfo(int installment, int tamount, int tax, int fee)
	{
		IS_CANCEL = false;
		TAMOUNT = tamount;
		AMOUNT = tamount - tax;
		TAX = tax;
		INSTALLMENT = installment;
		FEE = fee;
	}
	
	/**
	 * Same amount derivation as setPayInfo, plus the original approval number, date and serial
	 * needed to build a cancel packet.
	 */
	public void setCancelInfo(int installment, int tamount, int tax, int fee, String apno, String apdate, String apserial)
	{
		IS_CANCEL = true;
		TAMOUNT = tamount;
		AMOUNT = tamount - tax;
		TAX = tax;
		INSTALLMENT = installment;
		FEE = fee;
		AP_NO = apno;
		AP_DATE = apdate;
		AP_SERIAL = apserial;
	}
	
	public void setObserver(MSM2100Observer ob)
	{
		observer = ob;
	}
	
	public void clear()
	{
		if(zepe != null)
		{
			zepe.clearTransactionData();
		}
	}
	
	public ICZepeReader getHandle()
	{
		return zepe;
	}
	
	/**
	 * Fetches the model table over HTTPS with GET while a dialog is shown. Success and failure
	 * both end in internalStart, so a failed fetch falls back to the built-in table. Each response
	 * object carries a "list" array of entries with phone, mParam1 and mParamvol strings, which
	 * overwrite modeTable. A JSONException skips the rest of that object.
	 */
	public void start()
	{
		/* Update the model table from the server before starting */
		LoadingDialog.modalOnLoading(mContext, "초기화 중입니다.");
		ConnectorObsever ob = new ConnectorObsever(){
			@Override
			public void connectionSuccess(ArrayList<JSONObject> json) 
			{
				for(JSONObject j : json)
				{
					try {
						JSONArray array = j.getJSONArray("list");
						for(int n = 0 ; n < array.length() ; ++n)
						{
							JSONObject obj = array.getJSONObject(n);
							String k = obj.getString("phone");
							String p1 = obj.getString("mParam1");
							String p2 = obj.getString("mParamvol");
							ParamData d = new ParamData();
							d.param1 = Integer.parseInt(p1);
							d.param2 = Integer.parseInt(p2);
							modeTable.put(k, d);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				LoadingDialog.modalOffLoading();
				internalStart();
			}
			@Override
			public void connectionFail() 
			{
				/* WARNING : WE CAN APPLY IN DEFAULT SETTING */
				LoadingDialog.modalOffLoading();
				internalStart();
			}
		};
		AsyncHttpConnecter conn =  new AsyncHttpConnecter ("https", "www.cardreader-service.example", 443, "data/operation/msm2000.txt", ob, mContext);
		conn.setGetMethod();
		conn.startConnectExecute();
	}
	
	/**
	 * Sends the packet Base64-encoded with the URL-safe alphabet under the "packet" field; the
	 * reply goes to ob, and routeResponse can decode it.
	 */
	public void route(ConnectorObsever ob, byte[] packet)
	{
		AsyncHttpConnecter conn =  new AsyncHttpConnecter ("https", "www.cardreader-service.example", 443, "ic/v1/route/", ob, mContext);
		conn.startConnectExecute("packet", Base64.encodeToString(packet, Base64.URL_SAFE));
	}
	
	/**
	 * Reads data.packet from each response object, so the last decodable one wins; returns null
	 * when none has it.
	 */
	public byte[] routeResponse(ArrayList<JSONObject> json)
	{
		byte[] packet = null;
		for(JSONObject j : json)
		{
			try {
				JSONObject data = j.getJSONObject("data");
				String tpacket = data.getString("packet");
				packet = Base64.decode(tpacket, Base64.DEFAULT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return packet;
	}
	
	/**
	 * Reads Build.SERIAL through reflection and returns null on any exception.
	 */
	private static String getDeviceSerialNumber() 
	{
        try {
            return (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ignored) {
            return null;
        }
	}
	
	/**
	 * Reports an integrity result without handling the reply. Null inputs become empty strings,
	 * except result, which defaults to "F".
	 */
	private void inspectLog(String token, String result, String plan, String remark)
	{
		ConnectorObsever ob = new ConnectorObsever(){
			@Override
			public void connectionSuccess(ArrayList<JSONObject> json) 
			{
			}
			@Override
			public void connectionFail() 
			{
			}
		};
		String tk = token == null ? "" : token;
		String rest = result == null ? "F" : result;
		String ps = plan == null ? "" : plan;
		String rm = remark == null ? "" : remark;
		AsyncHttpConnecter conn =  new AsyncHttpConnecter ("https", "www.cardreader-service.example", 443, "ic/v1/inspect/", ob, mContext);
		conn.startConnectExecute("model", Build.MODEL, "uuid", getDeviceSerialNumber(), "token", tk, "inspect_result", rest, "counterplan", ps, "remark", rm);
	}
	
	/**
	 * Takes effect at the next internalStart, where it overrides the table value for this model.
	 */
	public void setForceParam1(int p1)
	{
		if(forcePD1 == null) forcePD1 = new ParamData();
		forcePD1.param1 = p1;
	}
	public void setForceParam2(int p2)
	{
		if(forcePD2 == null) forcePD2 = new ParamData();
		forcePD2.param2 = p2;
	}
	/**
	 * The lookup uses Build.MODEL exactly, case-sensitive, against trimmed keys. Forced values are
	 * laid over the table entry or a zeroed one: an unknown model with setForceParam2(1) gives
	 * 0,1. With no entry and no forced values, setParam is not called at all.
	 */
	private void internalStart()
	{
		ParamData pd = modeTable.get(Build.MODEL);
		if(forcePD1 != null)
		{
			if(pd == null) pd = new ParamData();
			pd.param1 = forcePD1.param1;
		}
		if(forcePD2 != null)
		{
			if(pd == null) pd = new ParamData();
			pd.param2 = forcePD2.param2;
		}
		if(pd != null)
		{

			ICZepeReader.setParam(pd.param1, pd.param2);
			CustomLog.d("ZZEPE", "SETTING : " + Build.MODEL + "=" + pd.toString());
		}
		// An existing reader is destroyed first, so only one reader is alive at a time.
		if(zepe != null) stop();
		// When the headset state is true, system info is requested after a delay of 3000 ms for
		// models containing "SM-" and 1500 ms otherwise. When it is false, the dialog closes and
		// the observer hears onDisconnected.
		zepe = new ICZepeReader(mContext, new CardReaderInitListener(){
			@Override
			public void onInitHeadSetState(boolean result) 
			{
				if(result)
				{
					LoadingDialog.modalOnLoading(mContext, "장치 검사 중");
					int dly = 1500;
					try{
						if(Build.MODEL.toUpperCase().indexOf("SM-") > -1)
						{
							dly = 3000;
						}
					}catch(Exception e) {
						CustomLog.e(e.getMessage(), e);
					}
					// new Handler() binds to the calling thread's Looper, so this callback must
					// arrive on a thread that has one.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() 
						{
							try
							{
								CustomLog.e("헤드셋인 연결되어 시스템 정보 가져오기 ");
								// The reader may have been stopped during the delay, hence the
								// null check.
								if(zepe != null) zepe.getSystemInfo();
							}
							catch(Exception e) 
							{
								CustomLog.e(e.getMessage(), e);
							}
						}
					}, dly);
				}
				else
				{
					LoadingDialog.modalOffLoading();
					if(observer != null) observer.onDisconnected();
				}
			}
		});
		// Strict mode, observer and result listener are set before start() so the reader's first
		// callbacks reach this object.
		zepe.setStrictMode(MODE_STRICT);
		zepe.setObserver(this);
		zepe.setResultListener(mResultListener);
		zepe.start();
	}
	
	public void stop()
	{
		if(zepe != null)
		{
			zepe.destroy();
			// Copied before the field is cleared so getLastError still returns it.
			lastError = zepe.getLastError();
			zepe = null;
		}
	}
	
	/**
	 * Passes approval as !IS_CANCEL and the gross TAMOUNT; the outcome arrives in onICBegin, or in
	 * onFallbackBegin after a fallback.
	 */
	public void acceptCard()
	{
		LoadingDialog.modalOnLoading(mContext, "카드를 삽입하세요 - 카드인식에는 최장 30초가 소요될 수 있습니다.");
		if(zepe != null)
		{
			zepe.safecardTransaction(!IS_CANCEL, DEVICE_CATID, TAMOUNT);
		}
	}

	/**
	 * Requires a live reader, since keySync calls it without a null check; the outcome arrives in
	 * onKeySync.
	 */
	public void keyChange(boolean oldexist)
	{
		keySync(oldexist);
	}

	public void checkBattery()
	{
		if(zepe != null)
		{
			zepe.getBatteryInfo();
		}
	}
	
	/**
	 * The flag is set only when a reader exists. It is cleared by onIntegrityCheck or by the
	 * result-listener error paths.
	 */
	public void checkIntegrity()
	{
		if(checkingIntegrity) return;
		if(zepe != null)
		{
			checkingIntegrity = true;
			LoadingDialog.modalOnLoading(mContext, "무결성을 체크 중입니다");
			zepe.checkIntegrity();
		}
	}
	
	/**
	 * Same guard pattern as checkIntegrity; onMutualAuth or the error paths clear the flag.
	 */
	public void checkMutual()
	{
		if(checkingMutual) return;
		if(zepe != null)
		{
			checkingMutual = true;
			LoadingDialog.modalOnLoading(mContext, "상호 인증을 시작합니다");
			zepe.checkMutual();
		}
	}
	
	/**
	 * Prefers the live reader's error and falls back to the copy saved by stop().
	 */
	private String getLastError()
	{
		if(zepe != null)
		{
			return zepe.getLastError();
		}
		return lastError;
	}
	
	
	/**
	 * Builds a key download request from the reader, logs it as ASCII and hex, and posts it to the
	 * route endpoint. The reply decides the outcome: no packet means failure, and the literal
	 * "NONE" is passed to onKeyDownload as success. Otherwise the parsed fields are written into
	 * the reader, whose own onKeyDownload callback finishes the step.
	 */
	protected void keyDownload(final boolean oldkey_checksum_exist)
	{
		byte[] packet = ICTransaction.makeDownload(zepe, oldkey_checksum_exist, DEVICE_CATID);
		CustomLog.d("KEYDOWNLOAD ASCII : " + new String(packet));
		CustomLog.d("KEYDOWNLOAD HEX : " + Common.bytesToHex(packet));
		ConnectorObsever ob = new ConnectorObsever(){
			@Override
			public void connectionSuccess(ArrayList<JSONObject> json) 
			{
				byte[] packet = null;
				for(JSONObject j : json)
				{
					try {
						JSONObject data = j.getJSONObject("data");
						String tpacket = data.getString("packet");
						packet = Base64.decode(tpacket, Base64.DEFAULT);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(packet == null)
				{
					if(observer != null)
					{
						observer.onKeyChange(false, "다운로드 실패");
					}
					LoadingDialog.modalOffLoading();
					return;
				}
				// new String uses the platform default charset for this comparison.
				if(new String(packet).equals("NONE"))
				{
					onKeyDownload(true, "NONE");
					return;
				}
				Map<String, Object> ovo = ICTransaction.parseKeyDownload(packet);
				// the response carries key material, so only its size is logged
				CustomLog.d("R LENGTH : " + packet.length);
				try{
					String tr_type = (String)ovo.get("H_TR_TYPE");
					boolean valid = tr_type != null &&(tr_type.equals("KW") || tr_type.equals("KX"));
					String bkey = (String)ovo.get("B_KEY");
					// Checked before the transaction type, so a key that is missing or shorter
					// than 256 characters after trimming ends as success "NONE" whatever H_TR_TYPE
					// says.
					if(bkey == null || bkey.trim().length() < 256)
					{
						onKeyDownload(true, "NONE");
						return;
					}
					// Only types KW and KX are accepted for writing into the reader.
					if (!valid)
					{
						if(observer != null)
						{
							observer.onKeyChange(false, "다운로드 실패");
						}
						LoadingDialog.modalOffLoading();
					}
					else
					{
						zepe.safecardKeyDownload(oldkey_checksum_exist, DEVICE_CATID, (String)ovo.get("B_DIKN"), (String)ovo.get("B_PMKN"), (String)ovo.get("B_KEY"), (String)ovo.get("B_PMKDATE"), (String)ovo.get("B_TPL"));
						System.gc();	
					}
				}catch(Exception e){
					LoadingDialog.modalOffLoading();
					e.printStackTrace();
				}
			}
			@Override
			public void connectionFail() 
			{
				LoadingDialog.modalOffLoading();
				if(observer != null)
				{
					observer.onKeyChange(false, "다운로드 실패");
				}
			}
		};
		AsyncHttpConnecter conn =  new AsyncHttpConnecter ("https", "www.cardreader-service.example", 443, "ic/v1/route/", ob, mContext);
		conn.startConnectExecute("packet", Base64.encodeToString(packet, Base64.URL_SAFE));
	}
	
	/**
	 * The dialog text depends on whether an old key exists; the reader answers through onKeySync.
	 */
	protected void keySync(final boolean oldkey_checksum_exist)
	{
		String msg = oldkey_checksum_exist ? "키 데이터를 변경하고 있습니다" : "처음 사용을 위한 준비중입니다";
		LoadingDialog.modalOnLoading(mContext, msg);
		zepe.safecardKeySync(oldkey_checksum_exist, DEVICE_CATID);
	}
	
	public byte[] transmitToServer(byte[] packet)
	{
		return ICTransaction.sendToNiceVan(packet);
	}
	
	/**
	 * Only logs the common and E packets when present.
	 */
	private void progressPacket(Packet packet)
	{
		if(packet.getCommonPacket() != null){
			CustomLog.d(packet.getCommonPacket().toString());
		}
		if(packet.getEPacket() != null)
		{
			CustomLog.d(packet.getEPacket().toString());
		}
	}
	
	public void alert(String msg)
	{
		alert(msg, null);
	}
	/**
	 * A null listener is replaced by one that just dismisses. Exceptions from show() are ignored,
	 * so an alert that cannot be shown is dropped silently.
	 */
	public void alert(String msg, DialogInterface.OnClickListener listener)
	{
		if(listener == null)
		{
			listener = new DialogInterface.OnClickListener() 
			{
        		@Override
        		public void onClick(DialogInterface dialog, int which) 
        		{
        			dialog.dismiss();
        		}
        	};
		}
	
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	
		builder.setPositiveButton("확인", listener);
		builder.setMessage(msg);

        try{
			builder.show();
        }
        catch(Exception e)
        {
			
        }
	}
	/**
	 * On failure the reader is torn down and both an alert and onInitError are raised. On success
	 * the DEVICE/MODEL/VERSION/DIKN table replaces systemTable, and the code decides whether a key
	 * must be inserted: the flag "INIT_KEY_<serial>" is not "yes" (ignoring case), or the device
	 * ID is blank.
	 */
	@Override
	public void onGetSystemInfo(boolean result, String msg) 
	{
		if(!result)
		{
			LoadingDialog.modalOffLoading();
			alert("리더기와의 통신을 할 수 없습니다.장치를 다시 연결해보세요.");
			stop();
			if (observer != null) 
			{
				observer.onInitError("리더기와의 통신을 할 수 없습니다.장치를 다시 연결해보세요.");
			}
			return;
		}
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("DEVICE", zepe.getDeviceSerial());
		table.put("MODEL", zepe.getModel());
        table.put("VERSION", zepe.getVersion());
        table.put("DIKN", zepe.getDIKIndex());
        systemTable = table;
        String result_keyinit = getPrefData("INIT_KEY_" + zepe.getDeviceSerial(), "no");
        CustomLog.d("##################");
	    CustomLog.d("# KEY INIT_KEY_" + zepe.getDeviceSerial() + " => " +  result_keyinit);
	    CustomLog.d("##################");
        if (!result_keyinit.equalsIgnoreCase("yes"))
        {
        	needsToInsertKey = true;
        }
        else
        {
        	String deviceid = zepe.getDeviceID();
        	if(deviceid == null || deviceid.trim().length() < 1)
        	{
        		needsToInsertKey = true;
        	}
        }
        // In that case strict mode is switched on after one second and mutualF1 runs; this call
        // returns without notifying the observer.
        if(needsToInsertKey && !MODE_STRICT)
        {
        	/* 문제가 있다면 STRICT 모드로 변환 */
        	new Handler().postDelayed(new Runnable(){
				@Override
				public void run() 
				{
					MODE_STRICT = true;
		        	try{
						if(zepe != null)
						{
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
        }
        if (observer != null) 
        {
        	observer.onSystemInfo(table);
        }
        // In strict mode the observer gets onSystemInfo but nothing further starts here.
        if(!MODE_STRICT)
        {
	        if(needsToInsertKey)
	        {
	        	keyChange(false);
	        }
	        else if (batteryString != null && batteryString.length() > 0) 
	        {
				LoadingDialog.modalOffLoading();
				if (observer != null)
				{
					observer.onConnected();
				}
				if (observer != null)
				{
					observer.onReadyToRead();
				}
			}
	        else
	        {
	        	zepe.getBatteryInfo();
	        }
        }
	}
	/**
	 * Failure tears down and appends the reader's last error to the message. Success only acts for
	 * a user-requested check, closing the dialog and showing an alert.
	 */
	@Override
	public void onMutualAuth(boolean result, String msg) 
	{
		if(!result)
    	{
			checkingMutual = false;
    		LoadingDialog.modalOffLoading();
			alert("리더기와의 상호인증을 실패하였습니다.");
			stop();
    		if (observer != null) 
    		{
    			observer.onInitError("리더기와의 상호인증을 실패하였습니다.: " + getLastError());
    		}
    		return;
    	}
		if(checkingMutual)
		{
			LoadingDialog.modalOffLoading();
			alert("상호인증 성공!!");
			checkingMutual = false;
		}
	}
	
	/**
	 * On failure the reader is stopped, "F" is reported through inspectLog, and one restart
	 * through internalStart is tried. That retry needs an observer and an empty last error, which
	 * after stop() comes from the saved copy. On success "T" is reported; a user-requested check
	 * just gets an alert, and otherwise startup continues with the key, the battery or the ready
	 * callbacks.
	 */
	@Override
	public void onIntegrityCheck(boolean result, String msg) 
	{
		if(!result)
    	{
    		LoadingDialog.modalOffLoading();
    		stop();
    		checkingIntegrity = false;
    		inspectLog(pToken, "F", "카드리더 확인요망", "카드리더 무결성검증 실패 ");
    		if (observer != null) 
    		{
    			CustomLog.d("onInitError !!!! ");
    			if(oneMoreTry && (getLastError() == null || getLastError().trim().length() < 1))
    			{
    				CustomLog.d("INTEGRITY", "One More Try");
    				oneMoreTry = false;
    				internalStart();
    			}
    			else
    			{
    				observer.onInitError("통신 중 장애가 발생하였습니다.\n리더기를 다시 부착하여 주세요.");
    			}
    		}
    		return;
    	}
		LoadingDialog.modalOffLoading();
		inspectLog(pToken, "T", "", "카드리더 무결성검증 성공");
		if(checkingIntegrity)
		{
			alert("무결성검증 성공!!");
			checkingIntegrity = false;
		}
		else
		{
			if (needsToInsertKey) 
			{
				keyChange(false);
			}
			else if (batteryString != null && batteryString.length() > 0) 
			{
				if (observer != null) 
				{
					observer.onConnected();
				}

				if (observer != null) 
				{
					observer.onReadyToRead();
				}
			}
			else
			{
				LoadingDialog.modalOnLoading(mContext, "배터리 정보 받는 중..");
		        zepe.getBatteryInfo();
			}
		}
	}

	/**
	 * A blank old PMK index leads to a download without an old key and a non-blank one to a
	 * download with it. A null index, or a failed sync, reports onKeyChange(false) with the last
	 * error.
	 */
	@Override
	public void onKeySync(boolean result, String msg) 
	{
		if(result == true)
		{
	        String pmkdn = zepe.getOldPMKIndex();
	        if (pmkdn != null) 
	        {
	            if (pmkdn.trim().equals("")) 
	            {
	                keyDownload (false);
	            }
	            else 
	            {
	                keyDownload (true);
	            }
	        }
	        else
	        {
        		LoadingDialog.modalOffLoading();
	        	String message = "암호화 키 교체 중 에러 발생 : " + getLastError();
	        	if(observer != null) observer.onKeyChange(false, message);
	        }
		}
		else
		{
			LoadingDialog.modalOffLoading();
        	String message = "암호화 키 교체 중 에러 발생 : " + getLastError();
        	if(observer != null) observer.onKeyChange(false, message);
		}
	}

	/**
	 * Also called directly by keyDownload for the "NONE" case. Success saves INIT_KEY_<serial> =
	 * "yes", so the next onGetSystemInfo does not demand a key. It then continues startup when the
	 * key was required, or reports onKeyChange otherwise, and clears needsToInsertKey.
	 */
	@Override
	public void onKeyDownload(boolean result, String msg) 
	{
		 LoadingDialog.modalOffLoading();
		 if(!result)
		 {
			 String message = "암호화 키 다운로드 중 에러 발생 : " + getLastError();
			 if(observer != null)
			 {
				 observer.onKeyChange(false, message);
			 }
		 }
		 else
		 {
			 setPrefData("INIT_KEY_" + zepe.getDeviceSerial(), "yes");
			 if(needsToInsertKey)
			 {
				if (batteryString != null && batteryString.length() > 0) 
				{
					if (observer != null) 
					{
						observer.onConnected();
					}

					if (observer != null) 
					{
						observer.onReadyToRead();
					}
				}
				else
				{
					LoadingDialog.modalOnLoading(mContext, "배터리 정보 받는 중..");
			        zepe.getBatteryInfo();
				}
			 }
			 else
			 {
				 if(observer != null) observer.onKeyChange(result, msg);
			 }
			 needsToInsertKey = false;
		 }
	}

	/**
	 * On failure the reader may ask for fallback, and a dialog then offers magnetic reading or
	 * cancellation. Otherwise a guide value of 0xE8 prompts the user to insert the card and calls
	 * acceptCard again, and any other value reports a failed read.
	 */
	@Override
	public void onICBegin(boolean result, String msg, int guide) 
	{
		LoadingDialog.modalOffLoading();
		if(!result)
		{
			/* IC 반응이 없으면 fallback 수행 */
			if(zepe.needsToFallback())
			{
				AlertDialog.Builder build = new AlertDialog.Builder(mContext);
				build.setPositiveButton("확인", new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						LoadingDialog.modalOnLoading(mContext, "IC인식 실패 - 마그네틱 카드 리딩을 수행하세요");
						zepe.fallback();
						dialog.dismiss();
					}
				});
				build.setNegativeButton("취소", new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if(observer != null)
						{
							observer.onCardReading(false, null, "IC리딩 실패");
						}
					}
				});
				build.setMessage("IC 인식 실패 - 마그네틱 카드 리딩을 수행하세요");
				build.show();
				return;
			}
			// Keeps only the low 8 bits, so a guide of 0x1E8 also matches 0xE8.
			int signal = guide & 0xFF;
			if (signal == 0xE8) 
			{
				AlertDialog.Builder build = new AlertDialog.Builder (mContext);
				build.setPositiveButton("확인", new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						acceptCard();
					}
				});
				build.setMessage("IC 카드입니다. IC 카드를 삽입하세요.");
				build.show();
				return;
			}
			if(observer != null)
			{
				observer.onCardReading(false, null, "IC리딩 실패");
			}
			return;
		}
		if(result)
		{
			if(observer != null)
			{
				// The domain ID is set only while the packet is built and reset to null right
				// after. Transaction data is cleared before the packet goes to the observer, and
				// nothing is built when no observer is set.
				ICTransaction.setDomainCatID(CATID);
				// A cancel packet adds the original AP_NO, AP_DATE and AP_SERIAL. Both packet
				// kinds carry the net AMOUNT and the TAX separately, and the true argument marks
				// an IC read.
				byte[] packet = IS_CANCEL ? ICTransaction.makeCancel(zepe, true, DEVICE_CATID, AP_NO, AP_DATE, AP_SERIAL, INSTALLMENT, FEE, TAX, AMOUNT, "") : ICTransaction.makeApproval(zepe, true, DEVICE_CATID, INSTALLMENT, FEE, TAX, AMOUNT, "");
				ICTransaction.setDomainCatID(null);
				zepe.clearTransactionData();
				observer.onCardReading(result, packet, "");
			}
		}
		
	}

	@Override
	public void onICEnd(boolean result, String msg) 
	{
		if(!result)
		{
			LoadingDialog.modalOffLoading();
		}
	}

	/**
	 * Mirrors the success path of onICBegin, but passes false to the packet builders for a
	 * magnetic read.
	 */
	@Override
	public void onFallbackBegin(boolean result, String msg) 
	{
		if(!result)
		{
			LoadingDialog.modalOffLoading();
			if(observer != null)
			{
				observer.onCardReading(result, null, "카드 리딩 실패 : " + getLastError());
			}
		}
		if(result)
		{
			if(observer != null)
			{
				ICTransaction.setDomainCatID(CATID);
				byte[] packet = IS_CANCEL ? ICTransaction.makeCancel(zepe, false, DEVICE_CATID, AP_NO, AP_DATE, AP_SERIAL, INSTALLMENT, FEE, TAX, AMOUNT, "") : ICTransaction.makeApproval(zepe, false, DEVICE_CATID, INSTALLMENT, FEE, TAX, AMOUNT, "");
				ICTransaction.setDomainCatID(null);
				zepe.clearTransactionData();
				observer.onCardReading(result, packet, "");
			}
		}
	}

	@Override
	public void onFallbackEnd(boolean result, String msg) 
	{
		if(!result)
		{
			LoadingDialog.modalOffLoading();
		}
	}
	
	/**
	 * Both values default to 0; toString gives "param1,param2", which internalStart logs.
	 */
	static class ParamData{
		public int param2 = 0;
		public int param1 = 0;
		@Override
		public String toString(){
			return param1 + "," + param2;
		}
	}
	/**
	 * A successful reply is stored and passed to the observer, then parsed as an integer. A value
	 * of 10 or below stops the flow with an init error: "8" ends there, while "55" leads to
	 * onConnected and onReadyToRead. Non-numeric text skips the check and still connects.
	 */
	@Override
	public void onBattery(boolean result, String msg) 
	{
		LoadingDialog.modalOffLoading();
		if(result)
		{
			batteryString = msg;
			if (observer != null) 
	        {
	        	observer.onBattery(msg);
	        }
			if (batteryString != null && batteryString.length() > 0) 
			{
				/* check battery */
				try{
					int batteryval = Integer.parseInt(batteryString);
					if(batteryval <= 10)
					{
						observer.onInitError("리더기 배터리가 너무 낮습니다. 충전 후 이용해주세요.");
						return;
					}
				}catch(Exception e) {}
				if (observer != null) 
				{
					observer.onConnected();
				}

				if (observer != null) 
				{
					observer.onReadyToRead();
				}
			}
		}
		else
		{
			if (observer != null) 
	        {
	        	observer.onInitError("리더기와의 통신에 실패하였습니다");
	        }
		}
	}
}
