/*
 * Carries printer bytes over Android USB host: OpenPort picks the first attached device with a
 * printer-class interface, keeps its bulk endpoints, waits for the user's permission and opens a
 * connection. Writes and reads are single bulk transfers with a 3000 ms timeout, and both share
 * mSMP.blnQueryStatus as a busy flag that each waits on for up to about three seconds, raises
 * during its transfer and lowers after. A receiver registered in the constructor reacts to the
 * permission reply and to detachment, and ClosePort unregisters it, so a closed instance no longer
 * hears those broadcasts.
 */
package TalriNex;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.Iterator;

@TargetApi(12)

public class USBPort implements APort {
    private UsbManager mUSBmanager = null;
    private UsbDevice mUSBDevice = null;
    private UsbDeviceConnection mUSBDeviceConnection = null;
    public  ArrayAdapter mUSBDeviceArrayAdapter;
    /**
     * Static, so each constructor call replaces it for every USBPort; its blnQueryStatus is the
     * busy flag shared by write and read.
     */
    public static SMP mSMP;
    private PendingIntent mPending = null;
    UsbInterface uin;
    private UsbEndpoint mWriteEndpoint = null;
    private UsbEndpoint mReadEndpoint = null;
    private boolean IsPortOpen = false;

    private Context mContext;

    protected static final int LIBUSB_DT_STRING = 0x03;
    protected static final int STD_USB_REQUEST_GET_DESCRIPTOR = 0x06;

    /**
     * The constructor is the only place that registers mUsbReceiver, for the permission action and
     * for detachment; ClosePort is the only place that unregisters it.
     */
    public USBPort(Context con, SMP s) {
        mContext = con;
        mSMP = s;
        // The system adds the grant to this app's own broadcast, so it is mutable and names the package.
        mPending = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext.getPackageName() + ".USB_PERMISSION").setPackage(mContext.getPackageName()),
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        IntentFilter filter = new IntentFilter(mContext.getPackageName() + ".USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From API 33 the RECEIVER_NOT_EXPORTED flag lets only the system and this app deliver to
        // the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
    }

    /**
     * A granted permission for a device opens the connection and updates IsPortOpen; detachment of
     * the device currently held closes the port.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice usbDevice =(UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if ((context.getPackageName() + ".USB_PERMISSION").equals(action)) {
                synchronized (this) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,false)) {
                        if (usbDevice != null) {

                            // Runs openDevice on this receiver's thread, so the next line already
                            // sees its result.
                            new OpenDevicThread().start();
                            IsPortOpen = mUSBDeviceConnection != null;
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                UsbDevice device = (UsbDevice) intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (usbDevice != null && device.equals(mUSBDevice)) {
                    ClosePort();
                }
            }
        }
    };

    /**
     * start is overridden to call openDevice directly, so no new thread runs and callers block
     * until the open attempt ends.
     */
    public class OpenDevicThread extends Thread{
        @Override
        public synchronized void start() {
            openDevice();
        }
    }

    /**
     * Releases the connection and forgets the device, endpoints and open flag, then unregisters
     * the receiver; a repeated close swallows the exception from unregistering again and still
     * returns true.
     */
    @Override
    public boolean ClosePort() {
        if (mUSBDevice != null) {
            if (mUSBDeviceConnection != null) {
                mUSBDeviceConnection.close();
                mUSBDeviceConnection = null;
            }
            mUSBDevice = null;
            IsPortOpen = false;
            mWriteEndpoint = null;
            mReadEndpoint = null;
        }

        try {
            mContext.unregisterReceiver(mUsbReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered by an earlier close
        }
        return true;
    }

    @Override
    public void InitPort() {

    }

    @TargetApi(12)
    @Override
    public boolean OpenPort(String stringforuse) {
        mUSBmanager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (mUSBmanager == null)
            return false;

        if (mUSBmanager.getDeviceList() == null)
            return false;

        Iterator<UsbDevice> iterator = mUSBmanager.getDeviceList().values().iterator();
        while (iterator.hasNext()) {

            mUSBDevice = (UsbDevice) iterator.next();
            int count = mUSBDevice.getInterfaceCount();
            Log.d("USB", "count => " + count);
            for (int i = 0; i < count; i++) {
                if (mUSBDevice.getInterface(i).getInterfaceClass() == 7) {
                    uin = mUSBDevice.getInterface(i);

                    // Only bulk endpoints are kept: OUT becomes the write endpoint and any other
                    // direction the read endpoint, a later match replacing an earlier one.
                    for (int j = 0; j < uin.getEndpointCount(); ++j) {
                        UsbEndpoint ep = uin.getEndpoint(j);
                        Log.d("USB", "ep.getDirection() => " + ep.getDirection());
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                if (ep != null) {
                                    mWriteEndpoint = ep;
                                    Log.d("USB", "mWriteEndpoint => " + mWriteEndpoint);
                                }
                            } else {
                                if (ep != null) {
                                    mReadEndpoint = ep;
                                    Log.d("USB", "mReadEndpoint => " + mReadEndpoint);
                                }
                            }
                        }
                    }

                    // If permission is already held, the loop below ends at once; otherwise it
                    // blocks the calling thread until the user answers or time runs out.
                    mUSBmanager.requestPermission(mUSBDevice, mPending);

                    int loop = 0;
                    int loopout = 0;
                    while (!mUSBmanager.hasPermission(mUSBDevice)) {
                        // loop while the usb dialog is up, 1 ms a check: about 30 s for the user's answer
                        SystemClock.sleep(1);
                        if (++loop == 300) {
                            loop = 0;
                            loopout++;
                            if (loopout == 100) {
                                // On timeout ClosePort also unregisters the receiver.
                                ClosePort();
                                IsPortOpen = false;
                                return false;
                            }
                        }
                    }
                    // openDevice calls ClosePort itself when the open fails, which leaves
                    // IsPortOpen false.
                    openDevice();
                    IsPortOpen = mUSBDeviceConnection != null;
                    return IsPortOpen;
                }
            }
        }

        // Reached only when no listed device has a printer-class interface.
        IsPortOpen = false;
        return false;
    }

    @Override
    public int WriteData(byte[] buffer) {
        return write(buffer, 0, buffer.length, false);
    }

    @Override
    public int WriteData(byte[] buffer, int sizeToWrite) {
        return write(buffer, 0, sizeToWrite, false);
    }

    @Override
    public int WriteData(byte[] buffer, int offset, int sizeToWrite) {
        return write(buffer, offset, sizeToWrite, false);
    }

    @Override
    public int ReadData(byte[] buffer, int offset, int sizeToRead) {
        return read(buffer);
    }

    @Override
    public String GetPrinterName() {

        return null;
    }

    @TargetApi(12)
    private void openDevice() {
        if (null == mUSBDevice) return;

        mUSBDeviceConnection = mUSBmanager.openDevice(mUSBDevice);
        if (null == mUSBDeviceConnection) {

            ClosePort();
        }
    }

    @Override
    public String GetPrinterModel() {

        return null;
    }

    @Override
    public String GetPortType() {

        return "USB";
    }

    @Override
    public boolean IsOpen() {
        return IsPortOpen;
    }

    /**
     * Passing true makes write skip the wait for the busy flag and send even if the flag is set.
     */
    @Override
    public int QueryStatusW(byte[] buffer, int timeout) {
        return write(buffer, 0, timeout, true);
    }

    @Override
    public int QueryStatusR(byte[] buffer, int timeout) {
        return read(buffer);
    }

    /**
     * Copies size bytes from offset into a fresh array and sends them in one bulk transfer,
     * returning its count or -1. Unless option is set, it first polls the busy flag once a second;
     * if the flag is still set after three sleeps, about 3 s, nothing is sent and -1 is returned.
     * The flag is raised for the transfer and lowered after it.
     */
    private int write(byte[] buffer, int offset, int size, boolean option) {
        int result = -1;
        int len = size;
        byte[] buff = new byte[len];
        if (!option) {
            int count = 0;
            while (mSMP.blnQueryStatus){
                if(count >= 3){
                    break;
                }
                try {
                    Thread.sleep(1000);
                    count ++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if(!mSMP.blnQueryStatus || option) {
            mSMP.blnQueryStatus = true;
            for (int i = offset; i < offset + size; i++) {
                buff[i - offset] = buffer[i];
            }

            // With no connection or no OUT endpoint only a toast is shown and result stays -1.
            if (mUSBDeviceConnection != null && mWriteEndpoint != null) {
                Log.d("USB", "buff.length => " + buff.length);
                result = mUSBDeviceConnection.bulkTransfer(mWriteEndpoint, buff, buff.length, 3000);
            } else {
                Toast.makeText(mContext, "write connection is null", Toast.LENGTH_SHORT).show();
            }
            mSMP.blnQueryStatus = false;
        }

        return result;
    }

    /**
     * Waits for the busy flag as write does, then fills buffer from index 0 to its full length in
     * one bulk transfer; returns -1 if the flag stayed set or there is no connection.
     */
    private int read(byte[] buffer) {
        int result = -1;
        int count = 0;
        while(mSMP.blnQueryStatus) {
            if (count >= 3) {
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
        }
        if(!mSMP.blnQueryStatus && mUSBDeviceConnection != null) {
            mSMP.blnQueryStatus = true;
            result = mUSBDeviceConnection.bulkTransfer(mReadEndpoint, buffer, buffer.length, 3000);
            mSMP.blnQueryStatus = false;
        }
        return result;
    }
}
