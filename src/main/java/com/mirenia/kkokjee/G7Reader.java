/*
 * Wraps an Nfclib Bluetooth card reader as a lazily created singleton. onConnection builds and
 * registers the library object, shows a progress dialog and starts a Bluetooth connect, and the
 * library reports back through processEvent. processEvent closes the dialog and relays each event
 * code into mHandler. handleMessage then updates mIsConnected and calls the G7Delegate on the
 * handler's looper thread. Only codes 1000, 1001, 1004 and 1002 reach the delegate. onClose needs
 * onConnection to have run first, because it uses g7reader directly.
 */
package com.mirenia.kkokjee;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gardelix.nfclibrary.NfcListener;
import com.gardelix.nfclibrary.Nfclib;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PrefUtil;

public class G7Reader implements NfcListener {
    // 생성자
    private G7Reader(Context activity) {
        this.activity = activity;
    }
    /**
     * Shared instance: the Context passed to the first getInstance call is kept, and contexts
     * passed in later calls are ignored.
     */
    static G7Reader instance = null;

    /**
     * Callbacks come from mHandler: Connected on code 1000, DisConnected on 1001 or 1004, and
     * MsrReader on 1002 with the data framed by ';' and '?'. Nothing in this class calls onPrint.
     */
    public interface G7Delegate {
        public void onPrint();
        public void MsrReader(String data);
        public void Connected();
        public void DisConnected();
    }

    private G7Delegate delegate;
    public Context activity;

    public G7Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(G7Delegate delegate) {
        this.delegate = delegate;
    }
    public static G7Reader getInstance(Context activity)
    {
        if(instance == null)
        {
            instance = new G7Reader(activity);
        }
        return instance;
    }

    /**
     * Created on the first onConnection and then kept, so setup and setListener run only once per
     * instance.
     */
    public Nfclib g7reader = null;
    /**
     * Set only inside mHandler, so it stays false until the connected message has been handled;
     * onConnection does nothing while it is true.
     */
    public Boolean mIsConnected = false;
    /**
     * Created only when onConnection starts a connect, yet processEvent and mHandler call
     * isShowing on it, so a connect must have been started before any event arrives.
     */
    ProgressDialog dialog ;

    /**
     * Closes the link only when the library reports a non-zero status, then marks the reader
     * disconnected at once without waiting for a disconnect event.
     */
    public void onClose()
    {
        if (g7reader.get_connected_status() != 0) {
            g7reader.close();
        }

        mIsConnected = false;
    }

    public void onConnection()
    {
        if(g7reader == null)
        {
            g7reader =new Nfclib();
            g7reader.setup();
            g7reader.setListener(this);
        }


        // The printip preference below is only logged; the connect targets the fixed device name
        // Besmart, not a stored address.
        if (mIsConnected == false) {
            PrefUtil mPrefUtil = new PrefUtil(activity);

            try
            {
                CustomLog.e("BlueTooth Addres = > "+mPrefUtil.getPrefData("printip", "").toString());

                // A connect is started only when the library reports status 0; any other status
                // leaves the state untouched.
                if (g7reader.get_connected_status() == 0) {
                    // Dialog errors are caught here, so a failure to show the dialog does not stop
                    // the connect that follows.
                    try
                    {
                        dialog  = new ProgressDialog(activity);
                        dialog.setMessage("G7 기기와 연결중입니다..");
                        dialog.setProgress(0);
                        dialog.setMax(100);
                        dialog.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    g7reader.setConnectDeviceName("Besmart");
                    g7reader.connectBt();

                }
            }
            catch (Exception e)
            {
                // Any failure while reading the preference or starting the connect becomes a toast
                // and is not rethrown.
                Toast.makeText(activity,"해당 블루투스 기기를 찾지못했습니다. 다시 설정해주세요.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Relays each library event to mHandler as a new Message with the same code, so delegate work
     * runs on the handler's looper. Codes not listed are dropped, and 1010 is posted but has no
     * case in the handler.
     */
    @Override
    public void processEvent(Object obj, int what)
    {
        CustomLog.e("processEvent = >? "+what);


        switch (what) {
        case 1000:
            // connected
            if(dialog.isShowing())
                dialog.cancel();

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1000;
                mHandler.sendMessage(msg);
            }
            break;
        case 1001:
            // disconnected
            if(dialog.isShowing())
                dialog.cancel();

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1001;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }
            break;

        case 1002:
            // msr card data
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }
            break;
        case 1010:
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1010;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }
            break;
        // Because 1006 falls into 1004, the handler receives two messages, 1006 then 1004; only
        // the 1004 message changes state there.
        case 1006:
            if(dialog.isShowing())
                dialog.cancel();

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1006;
                mHandler.sendMessage(msg);
            }
            // falls through: also handled as a connect failure
        case 1004:
            // connect fail
            if(dialog.isShowing())
                dialog.cancel();

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1004;
                mHandler.sendMessage(msg);
            }
            break;
        }


    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that created the singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // connected

                    if(dialog.isShowing())
                        dialog.cancel();

                    mIsConnected = true;

                    if(delegate != null)
                        delegate.Connected();
                    break;
                case 1001:
                    // disconnected
                    mIsConnected = false;

                    if(delegate != null)
                        delegate.DisConnected();
                    break;
                case 1004:
                    // connecting fail
                    if(dialog.isShowing())
                        dialog.cancel();

                    mIsConnected = false;

                    if(delegate != null)
                        delegate.DisConnected();
                    break;
                // The track text is wrapped as ';' + data + '?', the same framing Spp200IIReader
                // uses, so a delegate gets the same shape from either reader.
                case 1002:
                    // mag data received
                    if(delegate != null)
                        delegate.MsrReader(";"+msg.obj.toString()+"?");

                    // Only the length is logged, never the card data itself.
                    CustomLog.e("delegate.MsrReader" , "length=" + msg.obj.toString().length());

                    break;
            }
        }
    };


}
