/*
 * Connects to a Bixolon device over Bluetooth and turns its handler messages into SppDelegate
 * callbacks. Both onPrintConnection overloads lazily create the BixolonPrinter with mHandler as
 * its message target. While not connected, they connect to an address stored under the printip or
 * dongleip preference. The printer then posts messages to mHandler, which sets mIsConnected on
 * connection-state changes, forwards MSR track 2 data framed with ';' and '?', and shows toast
 * text. getInstance keeps a shared instance, but the constructor is public, so separate instances
 * with their own printer and handler can also exist.
 */
package com.mirenia.kkokjee;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PrefUtil;

public class Spp200IIReader {
    public interface SppDelegate {
        public void onPrint();
        public void MsrReader(String data);
        public void Connected();
        public void DisConnected();
    }

    public Spp200IIReader(Context activity) {
        this.activity = activity;
    }

    private SppDelegate delegate;
    public Context activity;

    public SppDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(SppDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Holds the first instance built by getInstance; the Context passed to later getInstance calls
     * is ignored.
     */
    static Spp200IIReader instance = null;

    public static Spp200IIReader getInstance(Context activity)
    {
        if(instance == null)
        {
            instance = new Spp200IIReader(activity);
        }
        return instance;
    }


    /**
     * Created once per instance with mHandler as its target, so every printer event lands in the
     * handleMessage below.
     */
    public BixolonPrinter mBixolonPrinter = null;
    /**
     * Changed only by connection-state messages, so it stays false after connect until the printer
     * reports state 2.
     */
    public Boolean mIsConnected = false;

    /**
     * isPrinter selects the preference key: true uses printip and false uses dongleip. An empty
     * stored address skips the connect entirely.
     */
    public void onPrintConnection(Boolean isPrinter) {
        if (mBixolonPrinter == null) {
            mBixolonPrinter = new BixolonPrinter(activity, mHandler, null);
        }

        if (mIsConnected == false) {
            PrefUtil mPrefUtil = new PrefUtil(activity);
            try
            {
                if(isPrinter)
                {
                    if(mPrefUtil.getPrefData("printip", "").length() > 0)
                    {
                        CustomLog.e("BlueTooth Addres = > "+mPrefUtil.getPrefData("printip", "").toString());

                        mBixolonPrinter.connect(mPrefUtil.getPrefData("printip", "").toString());
                    }
                }
                else
                {
                    if(mPrefUtil.getPrefData("dongleip", "").length() > 0)
                    {
                        CustomLog.e("BlueTooth Addres = > "+mPrefUtil.getPrefData("dongleip", "").toString());
                        mBixolonPrinter
                                .connect(mPrefUtil.getPrefData("dongleip", "").toString());
                    }
                }
            }
            catch (Exception e)
            {
                // Exceptions from reading preferences or connecting become a toast and are not
                // rethrown.
                Toast.makeText(activity,"해당 블루투스 기기를 찾지못했습니다. 다시 설정해주세요.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            CustomLog.e("find Print ", " find Print ");
        }
    }

    /********************
     *	SPP200II 관련
     ********************/
    public void onPrintConnection() {
        // Unlike the overload above, this one calls connect with the dongleip value even when it
        // is empty; the length check below only controls a log line.
        if (mBixolonPrinter == null) {
            mBixolonPrinter = new BixolonPrinter(activity, mHandler, null);
            CustomLog.e("Created mBixolonPrinter");
        }

        if (mIsConnected == false) {
            PrefUtil mPrefUtil = new PrefUtil(activity);
            CustomLog.e("gg", mPrefUtil.getPrefData("dongleip",""));
            try
            {
                if(mPrefUtil.getPrefData("dongleip", "").length() > 0)
                {
                    CustomLog.e("find Print ", " find Print "+mPrefUtil.getPrefData("dongleip", "").toString());
                }

                CustomLog.e("BlueTooth Addres = > "+mPrefUtil.getPrefData("dongleip", "").toString());
                mBixolonPrinter.connect(mPrefUtil.getPrefData("dongleip", "").toString());
            }
            catch (Exception e)
            {
                Toast.makeText(activity,"해당 블루투스 기기를 찾지못했습니다. 다시 설정해주세요.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                CustomLog.e(e.getMessage(), e);
            }
            CustomLog.e("find Print ", " find Print ");
        }
    }


    /**
     * The Handler that gets information back from the BixolonPrinter
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Every message is logged first, including its what and arg1 values.
            CustomLog.i("BIXOLON : " + delegate + "/" + msg.what + "=" + msg.arg1);
            switch (msg.what) {
                // what 1 is a connection-state change: arg1 2 sets connected and arg1 0 sets
                // disconnected, and other states are only logged.
                case 1:
                    // connection state change
                    switch (msg.arg1) {
                        case 2:
                            mIsConnected = true;

                            if(delegate != null)
                                delegate.Connected();
                            break;
                        case 0:
                            mIsConnected = false;
                            if(delegate != null)
                                delegate.DisConnected();
                            break;
                    }
                    break;
                case 2:
                    // data read
                    switch (msg.arg1) {
                        // Under what 2, only arg1 23 is handled. The bytes under key msr_track2
                        // are turned into a String with the platform default charset and then
                        // framed with ';' and '?'.
                        case 23:
                            // MSR track 2
                            byte[] buffer = msg.getData().getByteArray("msr_track2");
                            if(delegate != null)
                                delegate.MsrReader(";"+new String(buffer)+"?");

                            // Only the byte count is logged, not the track content.
                            CustomLog.e("delegate.MsrReader" , "length=" + buffer.length);
                            break;
                    }
                    break;
                // what 5 carries text under key toast, which is both logged and shown to the user.
                case 5:
                    CustomLog.e("BixolonPrinter.MESSAGE_TOAST - " + msg.getData().getString("toast"));
                    Toast.makeText(activity, msg.getData().getString("toast"),Toast.LENGTH_SHORT).show();
                    break;
                // what 7 is only logged.
                case 7:
                    CustomLog.i("BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET");
                    break;
            }
            // Returning true tells the Handler the message was handled, including codes with no
            // case here.
            return true;
        }
    });

    /********************
     *	SPP200II 관련 End
     ********************/

}
