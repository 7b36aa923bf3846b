package zp.msm2000ble.pg.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.util.CustomLog;

import zp.msm2000ble.pg.library.ble.BluetoothHandler;
import zp.msm2000ble.pg.library.ble.BluetoothReceiver;
import zp.msm2000ble.pg.library.ble.BluetoothTransmitter;
import zp.msm2000ble.pg.model.Packet;

@SuppressLint("HandlerLeak")
public class ZepeOldNdk
{
    private boolean debugEnabled = true;
    private BluetoothHandler mZepeBleLib;
    private boolean isConnected;

    private BluetoothReceiver protocol;

    /**
     * Shared gate for sending: sendCommand sends only in READY, and connection changes, Close and
     * cmdPacket move it between states.
     */
    private CardReaderState mCardRederState;
    private ZepeConstants.CardReaderInitListener delegateInitListener = null;
    private ZepeConstants.CardReaderPGListener delegatePGResultListener = null;
    private boolean mIsTimeOut = true;			// 타임아웃 시간이 발생을 했는가?
    /**
     * Row of CMD_TBL used by the last cmdPacket call.
     */
    private int CmdIdx = 0;
    private int CmdFrameLen;
    private boolean mIsResultCode = false;


    public static char RespCode;

    public static long RcvStTime, RcvNowTime;


    // 명령 테이블: 첫 바이트는 명령 길이, 이후는 명령 바이트
    final byte[][] CMD_TBL = {
            {0x02,0x31,0x31},
            {0x02,0x34,0x42},
            {0x05,0x34,0x30,0x30,0x30,0x33},
            {0x03,0x34,0x31,0x30},
            {0x02,0x34,0x33},
            {0x02,0x41,0x31},      //ICC_getBasicInfo(카드요약정)
            {0x02,0x41,0x32},      //ICC_getAccountInfo(계좌정보)
            {0x02,0x41,0x33},      //ICC_PINVerify
            {0x02,0x41,0x34},      //ICC_getEncipherInfo
    };

    /**
     * 카드리더기 상태
     */
    private enum CardReaderState {
        /**
         * READY accepts a command, WORKING rejects one with onErrorStateWoking, and STOP rejects
         * one with onErrorStateStop.
         */
        READY
        , STOP
        , WORKING
    }

    public ZepeOldNdk(Activity context
            , ZepeConstants.CardReaderInitListener onCardReaderInitListener
            , ZepeConstants.CardReaderPGListener onCardReaderResultListener)
    {
        activity = context;
        // Both listeners are stored before ZptBleConnInit so the connection callback it registers
        // can already reach delegateInitListener.
        delegateInitListener = onCardReaderInitListener;
        delegatePGResultListener = onCardReaderResultListener;


        ZptBleConnInit();
        new Handler();

        mCardRederState = CardReaderState.READY;
    }

    /**
     * 카드리더기 상태값 리턴
     */
    public CardReaderState getCardRederState() {
        return mCardRederState;
    }
    Activity activity;
    boolean bToast = false;

    /**
     * Runs only from the constructor, so one instance owns one handler, receiver and transmitter
     * chain.
     */
    private void ZptBleConnInit()
    {
        mZepeBleLib = new BluetoothHandler(activity);
        mZepeBleLib.setOnConnectedListener(new BluetoothHandler.OnConnectedListener() {
            @Override
            public void onConnected(boolean isConnected) {
                if(debugEnabled){
                    Log.i("ZepeNdk", "onConnected");
                }
                setConnectStatus(isConnected);
            }
        });

        CustomLog.e("ZPTBLECONNINIT 11111");

        // Receiver and transmitter share mZepeBleLib, so commands and replies go over the same
        // link; recListener routes each decoded Packet to progressPacket.
        protocol = new BluetoothReceiver(activity, new BluetoothTransmitter(activity, mZepeBleLib));
        protocol.setOnReceivedBleDataListener(recListener);

        CustomLog.e("ZPTBLECONNINIT 22222");

    }

    /**
     * Always returns 0 whatever progressPacket does with the packet.
     */
    private BluetoothReceiver.OnReceivedBleDataListener recListener = new BluetoothReceiver.OnReceivedBleDataListener() {
        @Override
        public int onReceivedData(Packet packet) {
            progressPacket(packet);
            return 0;
        }
    };

    /**
     * The state changes only when an init listener is set. On disconnect the handler is paused and
     * destroyed but the field keeps the reference, unlike Close, which also nulls it.
     */
    public void setConnectStatus(boolean isConnected) {
        this.isConnected = isConnected;
        if(isConnected) {
            if(delegateInitListener != null) {
                delegateInitListener.onInitReaderState(true);
                mCardRederState = CardReaderState.READY;
            }
        } else {
            if(delegateInitListener != null) {
                delegateInitListener.onInitReaderState(false);
                mCardRederState = CardReaderState.STOP;
            }
            mZepeBleLib.onPause();
            mZepeBleLib.onDestroy();
        }
    }

    /**
     * Returns false when already connected or when deviceName is empty, otherwise the result of
     * connect; deviceName is used as the device address and must not be null.
     */
    public boolean Open(String serviceUUID, String deviceName)
    {
        if ( isConnected ) {
            return false;
        }
        else
        {
            final String addr = deviceName;
            if (!addr.equals("")) {
                return mZepeBleLib.connect(serviceUUID, addr);
            }

        }
        return false;
    }

    /**
     * Sets STOP before tearing down the handler, then always reports false to the init listener
     * and clears the connection flag.
     */
    public void Close()
    {
        if ( mZepeBleLib != null ) {
            mCardRederState = CardReaderState.STOP;
            mZepeBleLib.onPause();
            mZepeBleLib.onDestroy();
        }

        if(delegateInitListener != null)
            delegateInitListener.onInitReaderState(false);

        isConnected = false;
        mZepeBleLib = null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Each command wrapper passes a fixed CMD_TBL row index; GetFWVersion uses row 0, whose length
     * byte 0x02 selects the two bytes 0x31 0x31.
     */
    public void GetFWVersion()
    {
        cmdPacket( 0 );
    }

    public void GetICVersion()
    {
        cmdPacket( 1 );
    }

    public void ICC_activation()
    {
        cmdPacket( 2 );
    }


    public void ICC_deactivation()
    {
        cmdPacket( 3 );

    }


    public void ICC_getTag57()
    {
        cmdPacket( 4 );
    }


    public void ICC_getBasicInfo()
    {
        cmdPacket( 5 );
    }

    public void ICC_getAccountInfo()
    {
        cmdPacket( 6 );
    }

    public void ICC_PINVerify()
    {
        cmdPacket( 7 );
    }

    public void ICC_getEncipherInfo()
    {
        cmdPacket( 8 );
    }

    //-------------------------------------------------------------------------------------------
    protected void cmdPacket(int idx)
    {
        Log.d("mIsresultCode:" , String.valueOf(mIsResultCode));
        CmdIdx = idx;
        CmdFrameLen = 0;   // 카운터

        byte[] CmdTemp = new byte[CMD_TBL[CmdIdx][0]];
        for (int i = 0; i < CMD_TBL[CmdIdx][0]; i++ ) {
            CmdTemp[CmdFrameLen++] = CMD_TBL[CmdIdx][i+1];
        }

        sendCommand(CmdTemp, CmdFrameLen);
        if(debugEnabled)
            Log.e("ZepeNdk", "mCardRederState = CardReaderState.READY");
        // WORKING lasts only for the duration of sendCommand and the state is READY again when
        // cmdPacket returns; a STOP state is kept.
        if(mCardRederState == CardReaderState.WORKING)
            mCardRederState = CardReaderState.READY;


    }

    /**
     * Needs delegatePGResultListener to be non-null, because every error path calls it without
     * checking. A length of zero or less is reported through onErrorWriteReader before the state
     * check still runs.
     */
    public void sendCommand(final byte[] buffer, final int nLength) {
        if(nLength <= 0) {
            delegatePGResultListener.onErrorWriteReader();
        }

        if(mCardRederState == CardReaderState.WORKING) {
            delegatePGResultListener.onErrorStateWoking();
        } else if(mCardRederState == CardReaderState.READY) {
            // WORKING is set before the write, so a second command sent from inside the write is
            // rejected with onErrorStateWoking.
            mCardRederState = CardReaderState.WORKING;
            if(debugEnabled)
                Log.e("ZepeNdk", "mCardRederState = CardReaderState.WORKING");
            // A failed write is reported, but the state stays WORKING until cmdPacket resets it
            // after sendCommand returns.
            if(!mZepeBleLib.sendCommandPG(buffer, nLength)) {
                delegatePGResultListener.onErrorWriteReader();
            }
        } else if(mCardRederState == CardReaderState.STOP) {
            delegatePGResultListener.onErrorStateStop();
        }
    }






    /**
     * 리스너 등록
     */
    public void setCardResultListener(ZepeConstants.CardReaderPGListener resultListener) {
        this.delegatePGResultListener = resultListener;
    }

    /**
     * Each part accessor is checked on its own, so a packet carrying several parts fires several
     * callbacks, and onCardReaderPacket can run more than once for one packet; N and E parts
     * produce no callback.
     */
    private void progressPacket(Packet packet) {
        if(packet.getCommonPacket() != null) {

            if(delegatePGResultListener != null) {
                delegatePGResultListener.onCardReaderPacket(packet);
            }
        }

        if(packet.getIPacket() != null) {

            String strMsg = packet.getIPacket().getByteToString();
            // An empty IC result is replaced by a prompt to read the card again, so
            // onCardReaderResult never receives an empty string here.
            if(strMsg.length() <= 0)
                strMsg = "카드를 다시 읽어주십시요";


            if(delegatePGResultListener != null) {
                delegatePGResultListener.onCardReaderResult(strMsg);
                delegatePGResultListener.onCardReaderPacket(packet);
            }

            // Sends CMD_TBL row 3 after every IC result, even when no result listener is set.
            ICC_deactivation();

        }

        if(packet.getMPacket() != null) {

            String strMsg = packet.getMPacket().getTrack2Data();
            // An empty track 2 string is replaced by a retry prompt before it is delivered.
            if(strMsg.length() <= 0)
                strMsg = "다시 읽어주십시요!";


            if(delegatePGResultListener != null) {
                delegatePGResultListener.onCardReaderResult(strMsg);
                delegatePGResultListener.onCardReaderPacket(packet);
            }
        }

        if(packet.getDPacket() != null) {

            // ICD_Activiton 이후 IC카드리딩이 완료되면 TAG57 정보를 70ms 이후에 요청
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                            ICC_getTag57();
                }
            }, 70);

            if(delegatePGResultListener != null) {
                delegatePGResultListener.onCardReaderPacket(packet);
            }
        }

        if(packet.getNPacket() != null) {
        }

        if(packet.getPPacket() != null) {

            if(delegatePGResultListener != null) {
                delegatePGResultListener.onCardReaderPacket(packet);
            }
        }

        if(packet.getVPacket() != null) {

            if(delegatePGResultListener != null) {
                delegatePGResultListener.onCardReaderPacket(packet);
            }
        }

        if(packet.getEPacket() != null) {
        }
    }

    /**
     * Upper-cases the code, maps it to a description, and keeps the code in the output even when
     * it is unknown. For example, "ce" gives "[0xCE] 카드 거래 거절", and "7a" gives "[0x7A] " with an
     * empty description.
     */
    public String cmdResult(String strData) {
        String resultCode = "";

        strData = strData.toUpperCase();

        if ( strData.equals("00") ) resultCode = "성공";
        else if ( strData.equals("FF") ) resultCode = "실패";
        else if ( strData.equals("CE") ) resultCode = "카드 거래 거절";
        else if ( strData.equals("E1") ) resultCode = "MSR 동작 오류";
        else if ( strData.equals("E2")) resultCode = "IFM  동작 오류";
        else if ( strData.equals("8C") ) resultCode = "IC 카드 APDU 응답 오류";
        else if ( strData.equals("CD") ) resultCode = "단말기나 POS가 취소 시";
        else if ( strData.equals("CC") ) resultCode = "망 취소 (호스트 승인 후 카드 거절)";
        else if ( strData.equals("8D") ) resultCode = "거래 조건이 맞지 않음";
        else if ( strData.equals("E9") ) resultCode = "FALLBACK 거래 아님";
        else if ( strData.equals("E8") ) resultCode = "IC 거래 우선 요망";
        else if ( strData.equals("95") ) resultCode = "명령/파라미터 오류";
        else if ( strData.equals("D0") ) resultCode = "서명 값이 존재 하지 않음";
        else if ( strData.equals("F2") ) resultCode = "카드가 존재하지 않음";
        else if ( strData.equals("CF") ) resultCode = "IC EMV 거래 FALLBACK";
        else if ( strData.equals("D2") ) resultCode = "단말기 ID가 일치하지 않음";
        else if ( strData.equals("F8") ) resultCode = "요청 Message의 Data 오류";
        else if ( strData.equals("D1") ) resultCode = "암호화 KEY가 존재하지 않음";
        else if ( strData.equals("E4") ) resultCode = "PMF 검증 오류";
        else if ( strData.equals("EC") ) resultCode = "Safecard Key 일련번호가 없음 (공장초기화 안됨)";
        else if ( strData.equals("E6") ) resultCode = "Safecard Key 일련번호 불일치(최초) PMF Index불일치(갱신)";
        else if ( strData.equals("FA") ) resultCode = "Reader 인증 오류";
        else if ( strData.equals("FB") ) resultCode = "Reader 인증이 되지 않음";
        else if ( strData.equals("FC") ) resultCode = " 다운로드 프로그램 무결성 훼손";
        else if ( strData.equals("FD") ) resultCode = "암호화 키 무결성 훼손";
        else if ( strData.equals("F5") ) resultCode = "지원되지 않는 카드";
        else resultCode = "";


        return "[0x" + strData + "] " + resultCode;
    }


    /**
     * Two characters make one byte, high nibble first: "1A2B" becomes {0x1A, 0x2B}. The input must
     * have even length, or charAt(i + 1) runs past the end.
     */
    public static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Returns null for null input; an odd trailing character is dropped because nLen rounds down,
     * and a non-hex pair makes parseInt throw NumberFormatException.
     */
    public static byte[] HexToBytes(String hex){
        byte[] bArray = null;
        int nLen;

        if ( hex != null)
        {
            nLen = hex.length()/2;
            bArray = new byte [nLen];
            for (int i = 0; i < nLen; ++i)
            {
                bArray[i] = (byte) Integer.parseInt(hex.substring(2*i,2*(i+1)), 16);
            }
        }
        return bArray;
    }

    /**
     * Formats only the first length bytes; & 0xff keeps negative bytes to two digits, so {0x0A,
     * (byte)0xFF} with length 2 gives "0AFF".
     */
    public String HexToString(byte[] data, int length)
    {
        StringBuilder stringBuilder = new StringBuilder( data.length * 2);

        for ( int idx = 0 ; idx < length; ++idx)
        {
            String str = String.format("%02X", data[idx] & 0xff);
            stringBuilder.append(str.substring(str.length() - 2));
        }

        return stringBuilder.toString();
    }

    /**
     * Each hex pair becomes one char: "4142" gives "AB".
     */
    public static String hexToASCII(String hexValue)
    {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexValue.length(); i += 2)
        {
            // 홀수 길이의 마지막 한 글자는 무시
            if (i + 2 <= hexValue.length()) {
                String str = hexValue.substring(i, i + 2);
                output.append((char) Integer.parseInt(str, 16));
            }
        }
        return output.toString();
    }

    /**
     * Builds a centred toast with yellow text but shows it only when bToast is true.
     */
    public void midToast(String msg, int timeLen ) {
        Toast toast = Toast.makeText(activity, msg, timeLen );
        toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, 0);

        TextView toastTV = (TextView) toast.getView().findViewById(android.R.id.message);
        toastTV.setTextColor(Color.YELLOW);
        if (bToast ) toast.show();
    }


}
