/*
 * Drives a card reader attached through the headset jack and turns its replies into track data and
 * battery readings for a delegate. Plugging in a headset with a microphone merges per-model tuning
 * values from a web service into a built-in table, applies them, and starts the reader library.
 * Commands are built from byte tables into one shared frame and written out. Replies arrive
 * through mRecvHandler, which sets bResp and calls CompleteReceive_Proc, which parses them in
 * ReceiveData_getPacket. Reply status flags in Variable gate which later commands may be sent.
 */
package com.mirenia.kkokjee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zp.cardreader.libmsm.LibSmartReader;
import zp.cardreader.libmsm.LibVariable;

@SuppressLint("HandlerLeak")
public class ZzepeReader {
	/**
	 * Holds the two tuning integers for one device model; toString gives "param1,param2", as used
	 * in the log lines.
	 */
	static class ParamData {
		public ParamData() {
			param1 = 0;
			param2 = 0;
		}

		@Override
		public String toString() {
			return param1 + "," + param2;
		}

		public int param2 = 0;
		public int param1 = 0;
	}

	/**
	 * Maps a device model string to its tuning values; it is static, so the built-in rows and
	 * those merged by intializeWithJson are shared by every ZzepeReader instance.
	 */
	private static Hashtable<String, ParamData> modeTable = new Hashtable<String, ParamData>();

	static { // 값 세팅중에 오류가 발생할수 있으니 try { ... }로 감싸 줍니다.
		try {

			// Rows are separated by tabs and hold "model,param1,param2"; keys are trimmed, so a
			// trailing space in a model name is dropped, and a model listed twice keeps its last
			// row.
			String paramString = "SM-N915S ,0,0\tSM-G900S ,1,0\tSM-N910S ,0,0\tSM-G906S ,1,0\tSM-N900S ,1,0\tSM-G910S ,0,0\tSM-G710S ,0,0\tSM-A500S ,0,0\tSM-A700S ,0,0\tSM-G850S ,1,0\tSM-N916S ,0,0\tSM-G920S ,0,0\tSM-G925S ,0,0\tLG-F400S ,2,0\tLG-F460S ,0,0\tSM-A700K,0,0\tSM-N915L ,1,0\tSM-N916K ,0,0\tSM-G900L ,1,0\tSM-T805L ,0,0\tSM-N910L ,0,0\tSM-N900L ,0,0\tSM-G710L ,0,0\tSM-N916L ,0,0\tSM-A500L ,0,0\tSM-A700L ,0,0\tSM-N915L ,0,0\tLG-F520L ,0,0\tLG-F400L ,0,0\tLG-P490L ,0,0\tLG-F470L ,0,0\tSHV-E110S,0,0\tSHV-E120S,0,0\tSHV-E210S,1,1\tSHW-M440S,0,0\tSHV-E160S,0,0\tSHV-E250S,0,0\tSM-N900S,0,0\tSHV-E275S,0,0\tSM-G710S,0,0\tSHV-E500S,0,0\tSHV-E220S,0,0\tSM-C105S,0,0\tSHV-E300S,1,0\tSHV-E330S,0,0\tSHV-E470S,0,0\tSM-G900S,0,0\tSM-G910S,0,0\tSHV-E150S,0,0\tSHV-E230S,0,0\tSHW-M380S,0,0\tSHW-M480S,0,0\tSM-P605S,0,0\tLG-SU540,0,0\tLG-SU880,0,0\tLG-F120S,0,0\tLG-F100S,0,0\tLG-F180S,1,0\tLG-F240S,0,0\tLG-F350S,0,0\tLG-F340S,0,0\tLG-F300S,0,0\tLG-F320S,0,0\tLG-F400S,0,0\tIM-A810S,0,0\tIM-A760S,0,0\tIM-A830S,0,0\tIM-A860S,0,0\tIM-A890S,1,0\tIM-A880S,0,0\tSHV-E120K,0,0\tSHV-E210K,1,1\tSHV-E160K,0,0\tSHV-E250K,0,0\tSM-N900K,0,0\tSM-N910K,3,0\tSHV-E270K,0,0\tSM-G710K,0,0\tSHV-E300K,0,0\tSHV-E330K,0,0\tSHV-E370K,0,0\tSM-G900K,0,0\tSM-G906K,1,0\tSHV-E230K,1,0\tSHW-M380K,0,0\tLG-KU5400,0,0\tLG-F120K,0,0\tLG-F240K,1,0\tLG-F350K,0,0\tLG-F340K,0,0\tLG-F300K,0,0\tLG-F320K,3,0\tLG-F400K,0,0\tIM-A810K,0,0\tIM-A830K,0,0\tIM-T100K,0,0\tIM-A860K,0,0\tIM-A910K,1,0\tIM-A900K,1,1\tIM-A890K,1,0\tIM-A830K,0,0\tSHV-E120L,0,0\tSHV-E210L,1,1\tSHV-E160L,0,0\tSHV-E250L,0,0\tSM-N750L,0,0\tSM-N9000L,0,0\tSM-N910L,0,0\tSHV-E270L,0,0\tSM-G710L,0,0\tSHV-E500L,0,0\tSM-C105L,0,0\tSHV-E300L,0,0\tSM-G900L,1,0\tSM-G906L,1,0\tSM-G850L,0,0\tSM-T335L,0,0\tSHV-E230L,0,0\tSM-P605L,0,0\tSM-C115L,0,0\tLG-LU5400,0,0\tLG-LU6800,0,0\tLG-F120L,0,0\tLG-F100L,0,0\tLG-F180L,1,0\tLG-F240L,1,0\tLG-F350L,0,0\tLG-F340L,0,0\tLG-F300L,0,0\tLG-F310L,0,0\tLG-F430L,0,0\tLG-F320L,1,0\tLG-F400L,0,0\tLG-F470L,0,0\tLG-F370L,0,0\tIM-A780L,0,0\tIM-A870L,1,0\tIM-A900L,1,1\tIM-A890L,1,0";
			String[] rows = paramString.split("\t");

			for (String row : rows) {
				String[] cols = row.split(",");
				String key = cols[0].trim();
				String param1 = cols[1].trim();
				String param2 = cols[2].trim();
				ParamData p = new ParamData();
				p.param1 = Integer.parseInt(param1);
				p.param2 = Integer.parseInt(param2);
				modeTable.put(key, p);
				CustomLog.d("ZZEPE", key + "=" + p.toString());

			}

		} catch (Exception e0) {
		}

	}

	private int CmdIdx = 0;
	private LibSmartReader mResourceLib = null;
	private boolean bSPCR = false;
	private boolean bResp = false;
	private boolean isCmdFlag = false;
	private boolean CmdFlag = false;
	private byte[] CmdFrame = new byte[300]; /* 단말기 커맨드 */
	private int CmdFrameLen;

	public int ReaderIdx = 4;

	/**
	 * Each row starts with the count of command bytes that follow it, and cmdCreatePacket copies
	 * exactly that many; the row index is the CmdIdx passed to cmdPacket.
	 */
	final byte[][] CMD_TBL = { { 2, '1', '1' }, { 2, '4', 'B' },
			{ 5, '4', '0', '0', '0', '3' }, { 3, '4', '1', '0' },
			{ 7, '4', '2', '0', 0x00, (byte) 0xa4, 0x04, 0x00 }, { 2, '4', '3' } };

	/**
	 * Same layout as CMD_TBL: the first byte is the length of the identifier bytes that follow,
	 * which is 14 here.
	 */
	final byte[][] AID_TBL = { { 14, '1', 'P', 'A', 'Y', '.', 'S', 'Y', 'S',
			'.', 'D', 'D', 'F', '0', '1' },

	};

	/**
	 * Static, so the timer from the latest RespSetTimer call replaces the one before it for every
	 * instance.
	 */
	static Timer RespTimer;

	public AudioManager am = null;

	/**
	 * Receives library signals on the main thread: code 3 clears the stored track, and code 4
	 * marks a reply as ready and parses it at once.
	 */
	public final Handler mRecvHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomLog.e("mRecvHandler = > %d", Integer.valueOf(msg.what));
			CustomLog.e("Constants.ZPMSM_SIG_DETECT = > %d ZPMSM_SIG_COMPLETE = > %d", Integer.valueOf(3),
					Integer.valueOf(4));
			switch (msg.what) {
			case 3: // ZPMSM_SIG_DETECT
				ClearText();
				break;
			case 4: // ZPMSM_SIG_COMPLETE
				bResp = true;
				CompleteReceive_Proc();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * All three constructors build the library around mRecvHandler; the view arguments of the
	 * other two are not stored.
	 */
	public ZzepeReader(Activity activity) {
		this.activity = activity;
		// Intializes Library
		mResourceLib = new LibSmartReader(activity, mRecvHandler);

	}

	private String trackData;

	Activity activity;

	/**
	 * Returns null when the reader was built with one of the first two constructors and no DETECT
	 * signal or stopDemo has cleared the track yet.
	 */
	public String getTrack() {
		return this.trackData;
	}
	public ZzepeReader(
		    Activity activity,
		    ImageView reader_image,
		    ImageView device_image,
		    TextView statusMsg
		) {
		
		this.activity = activity;
		// Intializes Library
		mResourceLib = new LibSmartReader(activity, mRecvHandler);
	}

	public ZzepeReader( Activity activity, EditText trackData, TextView statusMsg, TextView readerState, TextView txtTotalAmount, Button btnSettings, CheckBox checkSocial, CheckBox checkFootball, CheckBox checkBasketball, CheckBox checkHolyday, CheckBox checkTour) {
		this.activity =  activity;
		   
		  this.trackData = "";
		 
		//Intializes Library
		mResourceLib = new LibSmartReader(activity, mRecvHandler);
	}
	
	/**
	 * Must be called before cancelBroadCast, because unregistering a receiver that was never
	 * registered throws.
	 */
	public void initBroadCast() {
		CustomLog.e("INIT BROADCASTING");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		activity.registerReceiver(mHeadsetStateReceiver, filter);
	}

	public void cancelBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		mResourceLib.endProc();
		mResourceLib.Stop();
		activity.unregisterReceiver(mHeadsetStateReceiver);
	}

	/**
	 * Stop and close errors are ignored so that a reader that never opened can still be reopened;
	 * the reader is started only when the headset flag is set.
	 */
	public void startDemo() {
		try {
			mResourceLib.endProc();
			mResourceLib.Stop();
		} catch (Exception e) {
		}
		try {
			mResourceLib.Close();
		} catch (Exception e) {
		}
		mResourceLib.Open();

		if (mResourceLib != null) {
			if (LibVariable.bHeadSet) {
				Log.i("ZzepeReader", "startDemo()");
				CmdFlag = false;
				isCmdFlag = false;
				// bSPCR must be true for cmdAvailable to let any command through.
				bSPCR = true;

				mResourceLib.Start();

			}
		}

	}

	/**
	 * Also clears the battery, which makes the checks in setupParamAndStart treat the reader as
	 * not detected.
	 */
	public void stopDemo(boolean bPress) {
		CmdFlag = false;
		isCmdFlag = false;
		if (mResourceLib != null) {

			mResourceLib.endProc();
			mResourceLib.Stop();
			mResourceLib.Close();
			ClearText();
			if (delegate != null) {
				delegate.DisConnected();
			}
		}
		bSPCR = false;
		battery = null;

	}
	
	
	/**
	 * A model that is missing from modeTable leaves LibVariable's parameters as they were.
	 */
	protected void setupParamAndStart(){
		ParamData p = modeTable.get(Build.MODEL);
		if (p != null) {
			LibVariable.param1 = p.param1;
			LibVariable.param2 = p.param2;
			CustomLog.d("ZZEPE","SETTING : " + Build.MODEL + "=" + p.toString() );
			CustomLog.d("ZZEPE","SETTING : " + Build.MODEL + "=" + p.toString() );
			CustomLog.d("ZZEPE","SETTING : " + Build.MODEL + "=" + p.toString() );
			
		}
		
		startDemo();  // 리더기 기동. 
		if( delegate != null) 	{
			delegate.Connected();  //Delegate  알림. 
		}
		
		// After 5 seconds with no battery value, meaning no reply has been parsed, it asks for the
		// firmware version; if there is still no value 5 seconds later, it shows a dialog telling
		// the user the reader cannot be recognised.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(battery==null || battery.length()<1){
					try {	getFWVersion();} catch (Exception e) { e.printStackTrace(); }
					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							try {
								if(battery==null || battery.length()<1){
									CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(activity);
									builder.setMessage("리더기를 인식할 수 없습니다.\n앱설정 > 리더기 변경 메뉴에서 MSM모델로 설정되었는지 확인하세요.")
											.setNegativeButton("확인", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogInterface, int which) {
													dialogInterface.dismiss();
												}
											});
									dialog = builder.create();
									
									// Checked again because a reply may arrive while the dialog is
									// being built.
									if (battery==null || battery.length()<1) {
										dialog.show();
									}
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							
						}
					}, 5000);
				}
				
			}
		}, 5000);
		
	}
	
	CustomDialogTypeShortButton dialog = null;
	
	/**
	 * On success or failure, the loading dialog closes and the reader starts; the fetched rows
	 * only add to or override the built-in table.
	 */
	protected void intializeWithJson() {
		LoadingDialog.modalOnLoading(activity,   "리더기를 인식 중 입니다.");
 
		AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> resultObj) {
				// json으로된 파라미터 세팅
				for (JSONObject jsonObject : resultObj) {
					// A JSONException skips the rest of that object's list, but the rows already
					// put into the table stay.
					try {
						// 전체 조회 조건의 정보
						JSONArray dataObject = jsonObject.getJSONArray("list"); // "list"
																				// 태그에
																				// 적용된
																				// 정보를
																				// JSONArray로
																				// 가져옴

						for (int i = 0; i < dataObject.length(); i++) { // "list"뒤로
																		// 여러개 태그가
																		// 있을
																		// 경우
																		// 반복
							JSONObject o = dataObject.getJSONObject(i);

							String phone = o.getString("phone");
							String mParam1 = o.getString("mParam1");
							String mParamvol = o.getString("mParamvol");
							ParamData p = new ParamData();
							p.param1 = Integer.parseInt(mParam1);
							p.param2 = Integer.parseInt(mParamvol);
							modeTable.put(phone, p);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				LoadingDialog.modalOffLoading();
				setupParamAndStart();

			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				setupParamAndStart();
			}
		};

		// The protocol, host and port come from string resources, and the port is parsed as an
		// int.
		AsyncHttpConnecter connecter = new AsyncHttpConnecter(activity.getString(R.string.readerServiceProtocol), activity.getString(R.string.readerServiceHost), Integer.parseInt(activity.getString(R.string.readerServicePort)), ConnectAddr.getMsm2000(activity), obsever,
				activity);
		connecter.setGetMethod();
		connecter.startConnectExecute();
	}
	
	
	/**
	 * Set when an IC data reply starts a read, and cleared when a track is delivered or the
	 * 10-second wait ends.
	 */
	private boolean isReadingStart =false;

	public BroadcastReceiver mHeadsetStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// A state of 0 means unplugged; any other state counts as plugged, but the reader
				// starts only when the microphone extra is 1.
				if (intent.getIntExtra("state", 0) == 0) {

					LibVariable.bHeadSet = false;
					
					stopDemo(false);

				} else {
					LibVariable.bHeadSet = true;
					if (intent.getIntExtra("microphone", 0) == 1) {
					
						LibVariable.bHeadSet = true;
					
						intializeWithJson();
						
					} else {
						Log.e("ZzepeReader", "PLUG IN1");
					}
				}
			}
		}
	};

	/**
	 * MsrReader gets the track wrapped as ";track?", onBattery gets the voltage as decimal text,
	 * and Connected and DisConnected follow setupParamAndStart and stopDemo.
	 */
	public interface ZzepeReaderDelegate {
		public void MsrReader(String track);

		public void onBattery(String message);

		public void Connected();

		public void DisConnected();
	}

	private ZzepeReaderDelegate delegate;

	public ZzepeReaderDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(ZzepeReaderDelegate dg) {
		this.delegate = dg;
	}

	public void ClearText() {
		trackData = "";

	}

	/**
	 * An empty or null value means no reply has been parsed since start or stop;
	 * setupParamAndStart polls it to detect the reader.
	 */
	public String battery = "";
	/******************* START CMD FUNC ********************************************/

	public void getFWVersion() {
		// Each wrapper passes its CMD_TBL row index, 0 to 5, to cmdPacket.
		cmdPacket(0);
	}

	public void getICDevVersion() {
		cmdPacket(1);
	}

	public void ICC_activation() {
		cmdPacket(2);
	}

	public void ICC_deactivation() {
		cmdPacket(3);
	}

	public void ICC_selectAID() {
		cmdPacket(4);
	}

	public void ICC_getTag57() {
		cmdPacket(5);
	}

	/**
	 * CmdIdx is set even when the command is refused, so later reply handling and timeouts see the
	 * latest request.
	 */
	protected void cmdPacket(int idxType) {
		CmdIdx = idxType;
		if (cmdAvailable())
			cmdCreatePacket();
	}

	/**
	 * Returns false until startDemo has set bSPCR; indexes 1 to 3 need a card present, 4 also
	 * needs it activated, and 0 and 5 are always allowed.
	 */
	protected boolean cmdAvailable() {
		boolean bReturn = true;

		if (bSPCR) {
			switch (CmdIdx) {
			default:
				bReturn = true;
				break;
			case 1: // getICDevVersion()
				bReturn = (Variable.bICCPresent) ? true : false;
				break;
			case 2: // ICC_activation()
				bReturn = (Variable.bICCPresent) ? true : false;
				break;
			case 3: // ICC_deactivation()
				bReturn = (Variable.bICCPresent) ? true : false;
				break;
			case 4: // ICC_selectAID()
				bReturn = (Variable.bICCPresent && Variable.bICCActivation) ? true
						: false;
				break;
			}
		} else
			bReturn = false;
		return bReturn;
	}

	/**
	 * Example: index 0 gives a 2-byte frame, while index 4 copies 7 bytes, then adds the length
	 * byte, 14 identifier bytes and a trailing 0, giving 23 bytes.
	 */
	protected void cmdCreatePacket() {
		byte dataLen, i;

		CmdFrameLen = 0;
		// copy command bytes from the table
		for (i = 0; i < CMD_TBL[CmdIdx][0]; i++)
			CmdFrame[CmdFrameLen++] = CMD_TBL[CmdIdx][i + 1];

		// Select AID
		if (CmdIdx == 4) {
			dataLen = AID_TBL[0][0];
			CmdFrame[CmdFrameLen++] = dataLen;
			for (i = 0; i < dataLen; i++)
				CmdFrame[CmdFrameLen++] = AID_TBL[0][i + 1];
			CmdFrame[CmdFrameLen++] = 0x00;
		}

		// The timeout must be set before sending, because MSM2XXX_Send and CompleteReceive_Proc
		// compare elapsed time against it.
		cmdSetRespTime();
		isCmdFlag = true;
		MSM2XXX_Send(); // Packet 전송 진행
	}

	/**
	 * Sets the reply wait in milliseconds: 1000 for indexes 0 and 1, 2000 for 2 and 3, and 4000
	 * for all others.
	 */
	protected void cmdSetRespTime() {
		switch (CmdIdx) {
		default:
			Variable.RespTime = 4000;
			break;
		case 0:
			Variable.RespTime = 1000;
			break;
		case 1:
			Variable.RespTime = 1000;
			break;
		case 2:
			Variable.RespTime = 2000;
			break;
		case 3:
			Variable.RespTime = 2000;
			break;
		case 4:
			Variable.RespTime = 4000;
			break;
		}
	}

	/******************** END ***************************************************/

	/******************** COMM PROC *********************************************/

	public void MSM2XXX_Send() {
		long diffTime;

		// A queued frame is written once; CmdFlag then marks a reply as awaited until it arrives
		// or more than RespTime has passed since the write.
		if (isCmdFlag) {
			isCmdFlag = false;
			if (MSM2XXX_cmdTransmit())
				CmdFlag = true;
		} else {
			if (CmdFlag) {
				Variable.RcvNowTime = System.currentTimeMillis();
				diffTime = Variable.RcvNowTime - Variable.RcvStTime;
				if (diffTime > Variable.RespTime)
					CmdFlag = false;
			}
		}
	}

	/**
	 * When called from the handler, bResp is already true, so it drops the awaited-reply flag and
	 * parses; otherwise it acts like MSM2XXX_Send.
	 */
	public void CompleteReceive_Proc() {

		long diffTime;

		if (bResp) {
			if (CmdFlag)
				CmdFlag = false;
			ReceiveData_getPacket();
		} else {
			if (isCmdFlag) {
				isCmdFlag = false;
				if (MSM2XXX_cmdTransmit())
					CmdFlag = true;
			} else {
				if (CmdFlag) {
					Variable.RcvNowTime = System.currentTimeMillis();
					diffTime = Variable.RcvNowTime - Variable.RcvStTime;
					if (diffTime > Variable.RespTime)
						CmdFlag = false;
				}
			}
		}

	}

	/**
	 * Reply layout: bytes 0-1 give the length, byte 2 is a code letter, byte 3 holds status bits,
	 * bytes 4-5 hold the voltage and the payload starts at byte 6; an 'E' code or a reply shorter
	 * than 6 bytes returns false.
	 */
	private boolean ReceiveData_getPacket() {
		boolean bResult = false;
		int dataLen;
		int i;
		int index = 0;
		byte b_Stat;

		char chData[] = new char[104];
		String strData;

		// Cleared first, so a later call that does not come from a new signal falls into the
		// send-or-timeout branch of CompleteReceive_Proc.
		bResp = false;

		Variable.RcvResp = mResourceLib.Read();
		if (Variable.RcvResp == null || Variable.RcvResp.length < 6)
			return bResult;
		// Example: a first byte of 0 and a second byte of 10 give a dataLen of 12.
		dataLen = ((Variable.RcvResp[0] & 0xff) << 8)
				| ((Variable.RcvResp[1] & 0xff) + 2);
		Variable.RespCode = (char) (Variable.RcvResp[2] & 0xff);
		CustomLog.e("Variable.RespCode %s" , Variable.RespCode);
		if (Variable.RespCode != 'E') {
			// The status bits from low to high are battery warning, card present, card activated,
			// IC device and auto process; cmdAvailable reads the present and activated flags.
			b_Stat = (byte) (Variable.RcvResp[3] & 0xff);
			Variable.RespStat = b_Stat;
			Variable.bBattWarning = ((b_Stat & 0x01) == 0x01);
			Variable.bICCPresent = ((b_Stat & 0x02) == 0x02);
			Variable.bICCActivation = ((b_Stat & 0x04) == 0x04);
			Variable.bICCDevice = ((b_Stat & 0x08) == 0x08);
			Variable.bAutoProcess = ((b_Stat & 0x10) == 0x10);
			// Big-endian 16-bit value; for example, 0x0F and 0xA0 give 4000, reported as the text
			// "4000".
			Variable.Voltage = (int) (256 * (Variable.RcvResp[4] & 0xff))	+ (Variable.RcvResp[5] & 0xff);

			// battery
			battery = String.valueOf(Variable.Voltage);

			CustomLog.e("ZZEPE 밧데리 :" + battery );
			
			if(this.delegate!=null){
				this.delegate.onBattery(battery);
			}

			CustomLog.e("PRESENT : " + Variable.bICCPresent + " , ACTIVATION : " + Variable.bICCActivation);

			boolean card = Variable.bICCActivation;

			// battery warning
			if (Variable.bBattWarning)
				KkokjeeUtil
						.errToast(activity, "리더기 배터리를 충전하세요");

			// RESP CODE
			switch (Variable.RespCode) {
			// The version text is the whole payload from byte 6 to the end of the reply.
			case 'V': // FW Version.
				Variable.FWVersion = new String(Variable.RcvResp, 6,
						Variable.RcvResp.length - 6);
				CustomLog.e("FWVersion :" + Variable.FWVersion);
				break;
			case 'P': // IC Device Version
				// Only allocates the buffer; the payload bytes are not copied for this code.
				Variable.RcvDat_Len = payloadLength(dataLen);
				Variable.RcvDat = new byte[Variable.RcvDat_Len];

				break;
			case 'N': // IC Command ERR NO
				// A reply too short for the two error bytes leaves ErrNo unchanged.
				if (Variable.RcvResp.length < 8)
					break;
				Variable.ErrNo = (int) (256 * (Variable.RcvResp[6] & 0xff))
						+ (Variable.RcvResp[7] & 0xff);
				break;
			// Sends command 5 right away and shows a loading dialog; if no track clears
			// isReadingStart within 10 seconds, the dialog closes and a retry toast is shown.
			case 'D': // IC Data
				Variable.RcvDat_Len = payloadLength(dataLen);
				Variable.RcvDat = new byte[Variable.RcvDat_Len];
				
				//카드 인식후 데이터 응답오기전에 체크 
				ICC_getTag57();
				isReadingStart = true;
				
				LoadingDialog.modalOnLoading(activity,   "IC카드를 읽는 중입니다.");
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (isReadingStart) {	
								LoadingDialog.modalOffLoading();
								KkokjeeUtil.errToast(activity, "카드를 다시 읽어주세요.");
							}
						} catch (Exception e) {
							CustomLog.e(e.getMessage(),e);
						}
						
						isReadingStart = false;
					}
				}, 10000);
				
				break;
			// Bytes 6-11 hold three 16-bit error numbers, one per track, and the track texts
			// follow from byte 12, each ending in a zero byte.
			case 'M': // Mag
				if (Variable.RcvResp.length < 12)
					break;
				Variable.T1ErrNo = (int) (256 * (Variable.RcvResp[6] & 0xff))
						+ (Variable.RcvResp[7] & 0xff);
				Variable.T2ErrNo = (int) (256 * (Variable.RcvResp[8] & 0xff))
						+ (Variable.RcvResp[9] & 0xff);
				Variable.T3ErrNo = (int) (256 * (Variable.RcvResp[10] & 0xff))
						+ (Variable.RcvResp[11] & 0xff);

				// Track 1 is limited to 104 characters and to the end of the reply; for example,
				// the bytes 'A', 'B', 0 give "AB", and index becomes 3, so track 2 starts at byte
				// 15.
				for (i = 0; i < chData.length && i + 12 < Variable.RcvResp.length
						&& Variable.RcvResp[i + 12] != 0; i++) {
					chData[i] = (char) (Variable.RcvResp[i + 12] & 0xff);
				}

				Variable.T1Dat = new String(chData, 0, i);
				index = i + 1;

				for (i = 0; i < chData.length && i + index + 12 < Variable.RcvResp.length
						&& Variable.RcvResp[i + index + 12] != 0; i++)
					chData[i] = (char) (Variable.RcvResp[i + index + 12] & 0xff);

				Variable.T2Dat = new String(chData, 0, i);
				Variable.RcvDat_Len = i;
				// Skips track 2 and its terminator; track 3 then runs up to dataLen or the end of
				// the reply, and is empty when the start has passed that end.
				index += i + 1;
				int t3Start = Math.min(index + 12, Variable.RcvResp.length);
				int t3End = Math.min(dataLen, Variable.RcvResp.length);
				Variable.T3Dat = new String(Variable.RcvResp, t3Start,
						Math.max(t3End - t3Start, 0));
				

				CustomLog.d("ZZEPE","MSR length = "  + Variable.T2Dat.length());
				// Only the listed track-2 error numbers have an effect: the first delivers the
				// track, the next six show a retry toast, and any other value does nothing.
				switch (Variable.T2ErrNo) {
				case 12336:
					trackData = Variable.T2Dat;
					// Every 'd' in the track becomes '=' before the track is stored and delivered.
					trackData=trackData.replace('d', '=');
					
					if (delegate != null) {			
						isReadingStart = false;
						LoadingDialog.modalOffLoading();
						delegate.MsrReader(";" + trackData + "?");
					}
					
					// The deactivation request is sent only if the last status showed a card
					// present, because cmdAvailable checks that flag.
					cmdPacket(3);
					break;
				case 13105:
				case 13106:
				case 13107:
				case 13108:
				case 13109:
				case 13110:
					KkokjeeUtil
					.errToast(activity, "카드를 다시 읽어주세요.");
					break;
				}
				break;
			// Copies the payload after the 6-byte header into RcvDat and delivers it as text,
			// wrapped the same way as a magnetic track.
			case 'I':
				Variable.RcvDat_Len = payloadLength(dataLen);
				Variable.RcvDat = new byte[Variable.RcvDat_Len];

				for (i = 0; i < Variable.RcvDat_Len; i++) {
					Variable.RcvDat[i] = Variable.RcvResp[i + 6];
				}

				strData = new String(Variable.RcvDat, 0, Variable.RcvDat_Len);
				CustomLog.e("delegate.MsrReader" , "length = " + strData.length());
				if (delegate != null) {			
					isReadingStart = false;
					LoadingDialog.modalOffLoading();
					delegate.MsrReader(";" + strData + "?");
				}

				// 카드 Deactivation
				cmdPacket(3);

				break;
			}

			bResult = true;
		}

		return bResult;

	}

	/**
	 * Payload size is the declared length capped at the reply size, minus 6 header bytes, and
	 * never below 0; for example, 12 and 20 give 6.
	 */
	private int payloadLength(int dataLen) {
		int len = Math.min(dataLen, Variable.RcvResp.length) - 2 - 4;
		return len < 0 ? 0 : len;
	}

	/**
	 * The reply timer starts only when the library reports a successful write.
	 */
	private boolean MSM2XXX_cmdTransmit() {
		boolean blResult = false;

		blResult = mResourceLib.Write(CmdFrame, CmdFrameLen);
		if (blResult)
			Variable.RcvStTime = System.currentTimeMillis();

		return blResult;
	}
	/******************** END *************************************************/
	/******************** TIMER PROC ******************************************/

	public static class RespTimeOutTask extends TimerTask {
		/**
		 * Only cancels the static timer once RespTime has passed; nothing else observes that it
		 * ran.
		 */
		@Override
		public void run() {
			RespTimer.cancel();
		}
	} // CLASS

	public void RespSetTimer() {
		RespTimer = new Timer();
		RespTimer.schedule(new RespTimeOutTask(), Variable.RespTime);
	}

	/******************** END *************************************************/
	/******************** TOOL FUNC *******************************************/
	public static byte[] HexToBytes(String data) {
		// Each pair of hex digits becomes one byte, and an odd trailing digit is ignored; for
		// example, "0A1" gives {0x0A}, and null returns null.
		byte[] results = null;

		if (data != null) {
			results = new byte[data.length() / 2];
			for (int i = 0, j = 0; i < results.length; i++, j += 2) {
				results[i] = (byte) Integer.parseInt(data.substring(j, j + 2),
						16);
			}
		}
		return results;
	}

	public String HexToString(byte[] bytes, int length) {
		// Only the first length bytes are used, each as two lowercase digits; for example, {0x0A,
		// (byte) 0xFF} gives "0aff".
		StringBuilder sbldr = new StringBuilder(bytes.length * 2);
		String sh;
		for (int i = 0; i < length; i++) {
			sh = "0" + Integer.toHexString(bytes[i] & 0xff);
			sbldr.append(sh.substring(sh.length() - 2));
		}
		return sbldr.toString();
	}

	public static String hexToASCII(String hexVal) {
		StringBuilder hex = new StringBuilder("");

		for (int i = 0; i < hexVal.length(); i += 2) {
			// Pairs become characters and an odd trailing digit is skipped; for example, "4142"
			// gives "AB".
			if ((i + 2) <= hexVal.length()) {
				hex.append((char) Integer.parseInt(
						hexVal.substring(i, i + 2), 16));
			}
		}
		return hex.toString();
	}

	public void InitMsg() {
	}

}
