/*
 * Drives a card reader through LibSmartReader. Each cmd* method records whether the reply carries
 * a result code and which listener gets it. cmdPacket then builds a frame from a CMD_TBL header
 * byte, a two-byte BCD length and the payload, and sendCommend writes it. A successful write moves
 * the state from READY to WORKING and arms a timeout runnable. The reader's completion message on
 * mRecvHandler runs receivedMessage, which cancels that timeout, parses the reply into a Packet
 * and returns to READY. startDemo must run before any command, because cmdPacket drops commands in
 * STOP, and headset broadcasts update LibVariable.bHeadSet, which gates starting the driver.
 */
package zp.msm2100nice.library;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.mirenia.util.CustomLog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import zp.nicemsm.ndk.LibSmartReader;
import zp.nicemsm.ndk.LibVariable;

/**
 * 카드리더 명령 송신 및 응답 처리
 */
@SuppressLint("HandlerLeak")
public class ZepeNdk {
	private Context mContext;
	/**
	 * Replaced by every cmd* call and by startDemo, so only the listener of the latest command
	 * receives its reply, timeout or error.
	 */
	private Constants.CardReaderResultListener mResultListener;
	private Constants.CardReaderInitListener mInitListener;
	
	private Handler mTimeOutHandler;
	private Runnable mTimeOutRunable;
	
	/**
	 * Checked by receivedMessage before a reply is parsed; every assignment in this class sets it
	 * to false, so the check passes for each completion.
	 */
	private boolean mIsTimeOut;
	/**
	 * Index into CMD_TBL of the last framed command; cmdSetRespTime reads it to decide whether
	 * RespTime is kept, and cmdCreatePacket takes its header byte from it.
	 */
	private int CmdIdx = 0;
	
	public static long RcvNowTime;
	/**
	 * Response timeout in milliseconds, static and therefore shared by all instances;
	 * cmdSetRespTime resets it to 10000 except for indices 7 and 9, whose callers compute it from
	 * the command.
	 */
	public static long RespTime;
	public static long RcvStTime;
	public static boolean bRespTimeOut;
	private String trackData; //카드리더로 데이타 읽음
  	private int CmdFrameLen ;
  	
	// RW 
	private LibSmartReader mResourceLib = null;
  
    /**
     * isCmdFlag marks a frame waiting to be sent by MSM2XXX_Send; CmdFlag marks one already
     * written and awaiting a reply until RespTime passes.
     */
    private boolean isCmdFlag = false;
    private boolean CmdFlag = false;
	/**
	 * Reused for every frame: one header byte plus two length bytes leaves room for payloads of up
	 * to 497 bytes, and a longer payload overflows the array during the copy.
	 */
	private byte [] CmdFrame = new byte[500] ;

	static Timer RespTimer = null;

    public int ReaderIdx = 4;

    /**
     * Indexed by the first argument of cmdPacket; each row holds the single header byte that
     * starts the frame.
     */
    final byte[][] CMD_TBL ={   { 0x31 },  //SYS_INFO_GET	0
                                { 0x32 },   //RESET	1
                                { 0x3D},    //DIK DOWNLOAD	2
                                { (byte)0xA0}, //MUTUAL AUTH	3
                                { (byte)0xA1}, //INTEGRITY	4
                                { 0x6A},    //SAFECARD_KSYNC	5
                                { 0x6B},    //SAFECARD_KRQ	6
                                { 0x6C},    //TRANSACTION	7
                                { 0x6D},    //IC_EMV_COMPLETED	8
                                { 0x6E},    //MS FALLBACK	9
                                { 0x38},    //SET SYSTEM INFO	10
                                { 0x39}     //GET BATTERY	11

    };
// CONSTRUCT
	public ZepeNdk(int param1, int param2, Context context, Constants.CardReaderResultListener resultListener, 
			Constants.CardReaderInitListener initListener) {
		// Both values are narrowed to short and stored in LibVariable's static fields, so they
		// apply to every instance, not just this one.
		LibVariable.param1 = (short) param1;
		LibVariable.param2 = (short) param2;
		this.mContext = context;
		this.mResultListener = resultListener;
		this.mInitListener = initListener;
		
		/**
		 * 타임아웃 핸들러
		 */
		mTimeOutHandler = new Handler(); 
		// Fires RespTime ms after a successful write unless receivedMessage removes it first; it
		// returns the state to READY so the next command is accepted, then reports onErrorTimeOut.
		mTimeOutRunable = new Runnable() { 
			public void run() { 
				//응답 타임아웃 처리
				CustomLog.d("TimeOut~!!!"); 
				mIsTimeOut = false;
				mCardRederState = CardReaderState.READY;
				if(mResultListener != null) {
					mResultListener.onErrorTimeOut();
					mTimeOutHandler.removeCallbacks(mTimeOutRunable);
					mIsTimeOut = false;
				}
			} 
		};

		//헤드셋 연결상태 확인
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		// mHeadsetStateReceiver and mRecvHandler are field initializers, which run before this
		// body, so the receiver already exists when it is registered here.
		mContext.registerReceiver(mHeadsetStateReceiver, iFilter);

		mCardRederState = CardReaderState.STOP;
	}
	
	public CardReaderState getCardRederState() {
		return mCardRederState;
	}
	
  	public String getTrack() {
  		return trackData;
  	}
  	
	
// DEMO START
	public void startDemo(Constants.CardReaderResultListener resultListener) {
		mResultListener = resultListener;
		
		// The library is created and opened once and kept until stopDemo, so repeated calls only
		// restart the driver and reset the state.
		if(mResourceLib == null) {
			mResourceLib = new LibSmartReader(mContext, mRecvHandler );
			mResourceLib.Open();
		}

		// The state becomes READY whether or not the driver was started here.
		if(LibVariable.bHeadSet == true) 
			mResourceLib.Start();//드라이버 시작

		mCardRederState = CardReaderState.READY;
	}
// DEMO STOP
	public void stopDemo() {
		if(mResourceLib != null) {
			mResourceLib.Stop();//드라이버 종료
			mResourceLib = null;
		}
		
		if (mTimeOutHandler != null) {
			mTimeOutHandler.removeCallbacks(mTimeOutRunable);
			//대기 중인 타임아웃 콜백 제거
		}
		
		mCardRederState = CardReaderState.STOP;
	}

/**
 * 지정한 시간(ms) 후 startDemo 실행
 */
	public void Start(final Constants.CardReaderResultListener resultListener, int ms) {
		// The Handler binds to the calling thread's Looper, so startDemo later runs on that
		// thread; any exception it throws is printed, not passed to the listener.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				try {
					startDemo(resultListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, ms);
	}

	/**
	 * 시스템정보 리딩
	 * @param resultListener
	 */
	public void cmdGetSystemInfo(Constants.CardReaderResultListener resultListener) {
		// With mIsResultCode false, parsePacket returns the raw reply without decoding a result
		// byte.
		mIsResultCode = false;
		this.mResultListener = resultListener;
		cmdPacket(0,new byte[0]);
	}

	/**
	 * 단말기 리셋
	 * @param command
	 * @param resultListener
	 */
	public void cmdReset(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = false;
		this.mResultListener = resultListener;
		cmdPacket(1, command);
	}

	/**
	 * DIK DOWNLOAD
	 * @param command
	 * @param resultListener
	 */
	public void cmdDIKDownload(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		cmdPacket(2, command);
	}

	/**
	 * 상호인증 1단계 M1_MSK_REQ
	 * @param command
	 * @param resultListener
	 */
	public void cmdMutualF1Msk(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		// All three mutual authentication steps send header index 3 (0xA0); only the payload
		// supplied by the caller distinguishes them.
		cmdPacket(3, command);
	}

	/**
	 * 상호인증 2단계 M2_INIT_RSQ
	 * @param command
	 * @param resultListener
	 */
	public void cmdMutualF2Init(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		cmdPacket(3, command);
	}

	/**
	 * 상호인증 3단계 M3_COMPLETE_REQ
	 * @param command
	 * @param resultListener
	 */
	public void cmdMutualF3Complete(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		cmdPacket(3, command);
	}

	/**
	 * 무결성
	 * @param resultListener
	 */
	public void cmdIntegrity(Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		cmdPacket(4,new byte[0]);
	}

	/**
	 * SAFECARD KSYNC
	 * @param command
	 * @param resultListener
	 */
	public void cmdSafecardKeySync(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		cmdPacket(5, command);
	}

	/**
	 * SAFECARD Key k request
	 * @param command
	 * @param resultListener
	 */
	public void cmdSafecardKeyDownload(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		cmdPacket(6, command);
	}

	/**
	 * SAFECARD TRANSACTION
	 * @param command
	 * @param resultListener
	 */
	public void cmdSafecardTransaction(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		// The first two characters of the command are read as decimal seconds, e.g. "30..." gives
		// 30 * 1000 = 30000 ms; fewer than two characters or non-digits throw before anything is
		// sent.
		RespTime = Integer.valueOf(new String(command).substring(0,2))*1000;
		cmdPacket(7, command);
	}

	/**
	 * IC EMV COMPLETED
	 * @param command
	 * @param resultListener
	 */
	public void cmdICEMVCompleted(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		cmdPacket(8, command);
	}

	/**
	 * MSFALLBACK
	 * @param command
	 * @param resultListener
	 */
	public void cmdMSFallBack(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = true;
		this.mResultListener = resultListener;
		// Same timeout rule as cmdSafecardTransaction; cmdSetRespTime keeps this value for index
		// 9.
		RespTime = Integer.valueOf(new String(command).substring(0,2))*1000;
		cmdPacket(9, command);
	}
	
	/**
	 * SetSystemInfo
	 * @param resultListener
	 */
	public void cmdSetSystemInfo(byte[] command, Constants.CardReaderResultListener resultListener) {
		mIsResultCode = false;
		this.mResultListener = resultListener;
		cmdPacket(10, command);
	}

	/**
	 * GetBattery
	 * @param resultListener
	 */
	public void cmdGetBattery(Constants.CardReaderResultListener resultListener) {
		mIsResultCode = false;
		this.mResultListener = resultListener;
		cmdPacket(11,new byte[0]);
	}

	protected void cmdPacket(int cmdIdx, byte[] packet) {
		// In STOP the command is dropped without any listener callback, although mResultListener
		// and mIsResultCode have already been replaced.
		if(mCardRederState==CardReaderState.STOP) return;

		CustomLog.d(String.valueOf(mIsResultCode));

        CmdIdx = cmdIdx;
		// RespTime has to be settled before sendCommend, which arms the timeout with it.
		cmdSetRespTime();
		CmdFrameLen = 0;

		// 1. Header Set
		CmdFrame[CmdFrameLen++] = CMD_TBL[cmdIdx][0];

		// 2. Set Len
		byte []len;
		// The length is written as four decimal digits and those digits are read back as hex
		// pairs, giving packed BCD: a 123-byte payload becomes "0123" and then the bytes 0x01 and
		// 0x23.
		len = hexStringToByteArray(String.format("%04d", packet.length));

		CmdFrame[CmdFrameLen++] = len[0];
		CmdFrame[CmdFrameLen++] = len[1];

		// 3. Data Copy
		for (int i = 0; i < packet.length; i++) {
			CmdFrame[CmdFrameLen++] = packet[i];
		}
		sendCommend(CmdFrame, CmdFrameLen);

		// Cleared only after sendCommend returns, so a refused or failed send still leaves the
		// buffer zeroed for the next command.
		Arrays.fill(CmdFrame, (byte)0);
	}

	/**
	 * Set by each cmd* method before framing and read by parsePacket when the reply arrives, so a
	 * later cmd* call, even one refused in WORKING, changes how the pending reply is decoded.
	 */
	private boolean mIsResultCode = false;
	public void sendCommend(byte[] packet, int length) {
		CustomLog.d("mResourceLib.bHeadSet" + LibSmartReader.bHeadSet);

		String hex = HexToString(packet, length);
		String ascii = new String(packet, 0, length);
		CustomLog.d("SENT HEX : " + hex);
		CustomLog.d("SENT ASCII : " + ascii);

		// WORKING means a reply is still pending; the new frame is not written and no timeout is
		// armed.
		if(mCardRederState == CardReaderState.WORKING) {
			if(mResultListener != null) {
				mResultListener.onErrorStateWorking();
			}
			return;
		} else if(mCardRederState == CardReaderState.READY) {
			// 1바이트는 WriteByte, 그 외에는 Write로 전송
			boolean written = (length == 1) ? mResourceLib.WriteByte(packet, 1) : mResourceLib.Write(packet, length);
			// On a failed write the state stays READY and no timeout is posted, so the caller may
			// retry at once.
			if(!written) {
				if(mResultListener != null) {
					mResultListener.onErrorWriteReader();
				}
				return;
			}
			// Entering WORKING before posting the timeout makes further sends report
			// onErrorStateWorking until receivedMessage or the timeout returns the state to READY.
			mCardRederState = CardReaderState.WORKING;
			mTimeOutHandler.postDelayed(mTimeOutRunable, RespTime);
		} else if(mCardRederState == CardReaderState.STOP) {
			if(mResultListener != null) {
				mResultListener.onErrorStateStop();
			}
		}
	}
	
	protected void cmdSetRespTime() {
        if( CmdIdx == 7 || CmdIdx == 9 ){ // SafeCard 트랜젝션, Lone MSR
            // RespTime은 호출 측에서 설정됨
        }else{
            // Every command other than the SafeCard transaction (7) and MS fallback (9) waits
            // 10000 ms.
            RespTime = 10000;
        }
	}

	/**
	 * Alternate send path: it frames with the current CmdIdx instead of an argument, transmits
	 * through MSM2XXX_Send without touching the state or the timeout handler, and leaves CmdFrame
	 * uncleared.
	 */
	protected void cmdCreatePacket(byte[] packet){
		cmdSetRespTime();
		
		CmdFrameLen = 0;

		// 1. Header Set
		CmdFrame[CmdFrameLen++] = CMD_TBL[CmdIdx][0];
		
		// 2. Set Len
		byte []len;
		len = hexStringToByteArray(String.format("%04d", packet.length));

		CmdFrame[CmdFrameLen++] = len[0];
		CmdFrame[CmdFrameLen++] = len[1];
		
		// 3. Data Copy
		for (int i = 0; i < packet.length; i++) {
			CmdFrame[CmdFrameLen++] = packet[i];
		}
        isCmdFlag = true;
        MSM2XXX_Send();
	}	

    /**
     * Meant to be polled: the first call after cmdCreatePacket writes the frame, and later calls
     * only check whether RespTime has elapsed since that write and then clear CmdFlag.
     */
    public void MSM2XXX_Send() {
        boolean ret = false;
        if (isCmdFlag) {
        	isCmdFlag = false;
            ret = MSM2XXX_cmdTransmit();
            if (ret == true) {
                CmdFlag = true;
            }
        } else if (CmdFlag) {
            RcvNowTime = System.currentTimeMillis();
            if (RcvNowTime - RcvStTime > RespTime) { // Timeout
            	CmdFlag = false;
            }
        }
    }

    private boolean MSM2XXX_cmdTransmit() {
        boolean ret = false;

        // Unlike sendCommend, this path always uses Write, even for a one-byte frame.
        ret = mResourceLib.Write(CmdFrame, CmdFrameLen);
        if(ret == true) {
            RcvStTime = System.currentTimeMillis();
        }

        return ret;
    }	
	
	public void RespSetTimer() {
		// RespTimer is static, so the task cancels whichever Timer was created last; calling again
		// before the first fires replaces that reference.
		RespTimer = new Timer();
		RespTimer.schedule(new RespTimeOutTask(), RespTime);
	}
	public static class RespTimeOutTask extends TimerTask {
		public void run() {
			RespTimer.cancel();
		}
	}

	/**
	 * Each pair of hex digits becomes one byte, e.g. "0123" gives 0x01 and 0x23; an odd-length
	 * string throws when the last digit has no partner.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	
	/**
	 * STOP until startDemo, READY between commands, WORKING from a successful write until the
	 * reply is parsed or the timeout fires.
	 */
	public enum CardReaderState { READY, STOP, WORKING };
	private CardReaderState mCardRederState = CardReaderState.STOP;
//핸들러 	
	public final Handler mRecvHandler = new Handler()	
	{
		// Built with the constructing thread's Looper; code 4 marks a completed reply and triggers
		// parsing, code 3 is only logged, and other codes fall to the default Handler handling.
		@Override
		public void handleMessage(Message msg)
		{
			int SigMsg;
			SigMsg =  msg.what;

			switch( SigMsg ){
	    		case 4 : // ZPMSM_SIG_COMPLETE
					CustomLog.d( "mRecvHandler : ZPMSM_SIG_COMPLETE" );
					receivedMessage();
					break;
				case 3 : // ZPMSM_SIG_DETECT
					CustomLog.d("mRecvHandler : ZPMSM_SIG_DETECT");
				break;
				default:
	    		    super.handleMessage( msg );
	    		break;
	    	} // End of Switch
		} // End of handleMessage()
	};	
	
	/*
	 * 헤드셋의 삽입 및 연결해제 브로드캐스트 메시지를 수신함
	 */
	public BroadcastReceiver mHeadsetStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// A missing state extra counts as 0 and so as unplugged.
				if (intent.getIntExtra("state", 0) == 0) {
					// 플러그 제거
					LibVariable.bHeadSet = false;
				} else { 
					// 플러그 삽입
					LibVariable.bHeadSet = true;

					// The microphone extra only affects logging; bHeadSet is already true on this
					// branch.
					if (intent.getIntExtra("microphone", 0) == 1) {
						LibVariable.bHeadSet = true;
					}
					else{
						CustomLog.e("PLUG IN1");
					}
				}
			}

			// The init listener is notified on every received broadcast, with the flag value after
			// this update.
			if(mInitListener != null) {
				mInitListener.onInitHeadSetState(LibVariable.bHeadSet);
			}
		}
	};
	
	
	public void receivedMessage()
	{ 
		CustomLog.e("RECEIVED_MSG : " + mIsTimeOut);
		// Removing the timeout before parsing keeps onErrorTimeOut from firing for a reply that
		// has already arrived.
		if(!mIsTimeOut) {
			mTimeOutHandler.removeCallbacks(mTimeOutRunable); 
			mIsTimeOut = false;
			
			Packet packet = parsePacket();
			if(mResultListener != null) {
				mResultListener.onCardReaderResult(packet);
			}
		} 
	}
	
	private Packet parsePacket() {
		Packet packet = new Packet();
		// The array from Read is used without a null check, and its length bounds every step
		// below.
		byte[] rcvResp = mResourceLib.Read();
		int rcvResp_Len = rcvResp.length;

		// A response whose second byte is ASCII 'E' is reported as an ErrorPacket and the state
		// returns to READY. Responses of one byte or less skip this check.
		if (rcvResp_Len>1) {
            CustomLog.e( "rcvResp_Len : " + rcvResp_Len  );
            CustomLog.e( "RCSP : " + HexToString(rcvResp,rcvResp_Len)  );
			char tmpX = (char) (rcvResp[1] & 0xff);	//=rcvResp[1] & 0xFF
			if(tmpX=='E') {
				packet.setEPacket(new ErrorPacket(1, "Error", "Error"));
				mCardRederState = CardReaderState.READY;
				return packet;
			}

		}


        String result="";

		// The fifth byte is formatted as two hex digits and mapped to a message, so a reply
		// decoded this way must be at least five bytes long or the index throws.
		if(mIsResultCode) {
			result = cmdResult(String.format("%02X",(rcvResp[4]&0xff)));
		}

		String hex = HexToString(rcvResp, rcvResp_Len);
		String ascii = new String(rcvResp, 0, rcvResp_Len);
		packet.setCommonPacket(new CommonPacket(result, hex, ascii));

		// Returning to READY here lets the next command be written.
		mCardRederState = CardReaderState.READY;
		
		// The hex and ASCII strings are built before the array is zeroed, so the packet keeps the
		// reply contents.
		Arrays.fill(rcvResp, (byte) 0);
		return packet;
	}
	
    /**
     * Null gives null, an odd trailing character is ignored, and a pair that is not hex throws
     * NumberFormatException.
     */
    public static byte[] HexToBytes(String hexStr){
        byte[] bRet = null;
        if(hexStr != null){
            int nLen = hexStr.length() / 2;
            bRet = new byte[nLen];
            for(int idx = 0; idx < nLen; ++idx){
                int nBitIdx = idx * 2;
                String sHex = hexStr.substring(nBitIdx, nBitIdx + 2);
                bRet[idx] = (byte)Integer.parseInt(sHex, 16);
            }
        }
        return bRet;
    }
    
    /**
     * Only the first len bytes are converted, each as two uppercase hex digits, so len must not
     * exceed arr.length.
     */
    public String HexToString(byte[] arr, int len){
    	StringBuilder sb = new StringBuilder(arr.length * 2);
        for(int i = 0; i < len; i++){
        	String tmp = String.format("%02X", (arr[i] & 0xff));
       		sb.append(tmp.substring(tmp.length()-2));
        }
        return sb.toString();
    }
  
    /**
     * Each complete hex pair becomes one character, e.g. "4142" gives "AB"; a trailing single
     * digit is skipped.
     */
    public static String hexToASCII(String hexValue) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexValue.length(); i += 2) {
            if (i + 2 <= hexValue.length()) {
                String str = hexValue.substring(i, i + 2);
                output.append((char) Integer.parseInt(str, 16));
            }
        }

        return output.toString();
    }
  
  	/**
  	 * The code is uppercased, so "8c" and "8C" match alike; the result is the code in brackets
  	 * followed by a Korean description, and an unknown code yields only the bracketed prefix.
  	 */
  	public String cmdResult(String resultCode) {

  		String retResult = new String("");

        resultCode = resultCode.toUpperCase();

        if(resultCode.equals("00"))
            retResult = new String("[0x"+resultCode+"] " +"성공");
        else if(resultCode.equals("8C"))
            retResult = new String("[0x"+resultCode+"] " +"IC 카드 APDU 응답 오류");
        else if(resultCode.equals("8D"))
            retResult = new String("[0x"+resultCode+"] " +"거래 조건이 맞지 않음");
        else if(resultCode.equals("95"))
            retResult = new String("[0x"+resultCode+"] " +"명령/파라미터 오류");
        else if(resultCode.equals("CC"))
            retResult = new String("[0x"+resultCode+"] " +"망 취소 (호스트 승인 후 카드 거절)");
        else if(resultCode.equals("CD"))
            retResult = new String("[0x"+resultCode+"] " +"단말기나 POS가 취소 시");
        else if(resultCode.equals("CE"))
            retResult = new String("[0x"+resultCode+"] " +"카드 거래 거절");
        else if(resultCode.equals("CF"))
            retResult = new String("[0x"+resultCode+"] " +"IC EMV 거래 FALLBACK");
        else if(resultCode.equals("D0"))
            retResult = new String("[0x"+resultCode+"] " +"서명 값이 존재 하지 않음");
        else if(resultCode.equals("D1"))
            retResult = new String("[0x"+resultCode+"] " +"암호화 KEY가 존재하지 않음");
        else if(resultCode.equals("D2"))
            retResult = new String("[0x"+resultCode+"] " +"단말기 ID가 일치하지 않음");
        else if(resultCode.equals("E1"))
            retResult = new String("[0x"+resultCode+"] " +"MSR 동작 오류");
        else if(resultCode.equals("E2"))
            retResult = new String("[0x"+resultCode+"] " +"IFM  동작 오류");
        else if(resultCode.equals("E4"))
            retResult = new String("[0x"+resultCode+"] " +"PMF 검증 오류");
        else if(resultCode.equals("E6"))
            retResult = new String("[0x"+resultCode+"] " +"Safecard Key 일련번호 불일치(최초) PMF Index불일치(갱신)");
        else if(resultCode.equals("E8"))
            retResult = new String("[0x"+resultCode+"] " +"IC 거래 우선 요망");
        else if(resultCode.equals("E9"))
            retResult = new String("[0x"+resultCode+"] " +"FALLBACK 거래 아님");
        else if(resultCode.equals("EC"))
            retResult = new String("[0x"+resultCode+"] " +"Safecard Key 일련번호가 없음 (공장초기화 안됨)");
        else if(resultCode.equals("F2"))
            retResult = new String("[0x"+resultCode+"] " +"카드가 존재하지 않음");
        else if(resultCode.equals("F5"))
            retResult = new String("[0x"+resultCode+"] " +"지원되지 않는 카드");
        else if(resultCode.equals("F8"))
            retResult = new String("[0x"+resultCode+"] " +"요청 Message의 Data 오류");
        else if(resultCode.equals("FA"))
            retResult = new String("[0x"+resultCode+"] " +"Reader 인증 오류");
        else if(resultCode.equals("FB"))
            retResult = new String("[0x"+resultCode+"] " +"Reader 인증이 되지 않음");
        else if(resultCode.equals("FC"))
            retResult = new String("[0x"+resultCode+"] " +"다운로드 프로그램 무결성 훼손");
        else if(resultCode.equals("FD"))
            retResult = new String("[0x"+resultCode+"] " +"암호화 키 무결성 훼손");
        else if(resultCode.equals("FF"))
            retResult = new String("[0x"+resultCode+"] " +"실패");
        else
            retResult = new String("[0x"+resultCode+"] ");

        return retResult;
  	}	
}
