/*
 * Drives one BLE peripheral from an Activity. It scans and fills a device list, binds
 * BluetoothLeService and connects by address, then looks up the peripheral's service and
 * characteristics once gattReceiver hears that services were discovered. From then on it frames,
 * AES-encrypts and writes commands in 20-byte chunks and hands notified data to a listener. Every
 * send path checks connected, writeCharacteristic and bluetoothLeService, so connect and service
 * discovery must finish before anything is written.
 */
package zp.msm2100nice.library.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Formatter;
import java.util.List;
import java.util.UUID;

import zp.msm2100nice.library.BLEDeviceListAdapter;

public class BluetoothHandler {

	static {
        // The native library has to be loaded before BLEMasterGenerate is called, so it is loaded
        // when the class is initialized.
        System.loadLibrary("zpblenice");
    }

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException.
     * isSupportBle has to run first because it is what assigns bluetoothAdapter. enabled becomes
     * true only if the adapter was already on; after enable() is requested it stays false.
     */
    public BluetoothHandler(Context context) {
		this.context=context;
		activity=(Activity)context;
		deviceListAdapter=new BLEDeviceListAdapter(context);
		bluetoothAdapter=null;
		if (!isSupportBle()) {
			Toast.makeText(context, "your device not support BLE!",Toast.LENGTH_SHORT).show();
			activity.finish();
			return;
		}
		
	    if (!getBluetoothAdapter().isEnabled()) {
	    	getBluetoothAdapter().enable();
		}
	    else
	    {
	    	setEnabled(true);
	    }

	}
	
	public void setOnScanListener(OnScanListener scanListener)
	{
		this.scanListener=scanListener;
		
	}
	
	public BLEDeviceListAdapter getDeviceListAdapter()
	{
		return deviceListAdapter;
	}
	
	public void BluetoothOn()
	{
		if (!getBluetoothAdapter().isEnabled()) {
	    	getBluetoothAdapter().enable();
		}
	}

	
	private Context context;
	Activity activity;
	private BLEDeviceListAdapter deviceListAdapter;
	private boolean encrypted=true;


	/**
	 * Static, so all instances share the key stored by the latest connect, and encryptData reads
	 * it.
	 */
	private static byte[] key=new byte[16];
	private native byte[] BLEMasterGenerate(byte[] input);
	private BluetoothAdapter bluetoothAdapter;
	private String TAG="BluetoothHandler";
	private boolean enabled=false;
	private boolean scanning=false;
	
	private String deviceAddress = null;
	private String deviceName = null;
	
	private boolean connected=false;

	/**
	 * getCharacteristic matches services by serviceUuid's string form. The characteristic under
	 * notifyUuid becomes the write target, and the one under readUuid gets notifications.
	 */
	private UUID serviceUuid=UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb" );
	private UUID notifyUuid=UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb" );
	private UUID readUuid=UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb" );
	public static UUID CLIENT_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothGattCharacteristic writeCharacteristic=null;
	public interface onReceivedDataListener {
		void onReceivedData(byte[] data);
	}
	public interface OnScanListener
	{
		void onScan(BluetoothDevice bluetoothDevice,String name,String address);
		void onScanFinished();
	}
	public interface OnConnectedListener
	{
		void onConnected(boolean ok);
	}
	OnScanListener scanListener;

	private onReceivedDataListener receivedDataListener;
	private OnConnectedListener connectedListener;


	public class BluetoothScanInfo {
		public String name;
		public String address;
		public BluetoothDevice device;
	}
	
	public BluetoothAdapter getBluetoothAdapter()
	{
		return bluetoothAdapter;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled=enabled;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public boolean isSupportBle()
	{
        BluetoothManager bluetoothManager =(BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) return false;
        return true;
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs this object. It
	 * takes Paired objects from ScanResultRunnable and adds them to the list adapter.
	 */
	Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                if (msg.obj!=null) {
            	  deviceListAdapter.addDevice((Paired)msg.obj);
            	  deviceListAdapter.notifyDataSetChanged();
				}
        }
    };
	
	
    private BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);



	/**
	 * Starting a scan clears the list and queues a stop after 3000 ms that also calls
	 * onScanFinished. Stopping early leaves that queued stop in place, so onScanFinished still
	 * fires 3 s after the start.
	 */
	public void scanLeDevice(final boolean enable) {
      
        if (enable) {

			deviceListAdapter.clearDevice();
			deviceListAdapter.notifyDataSetChanged();
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	scanning=false;
                	bluetoothAdapter.stopLeScan(scanCallback);
                	if (scanListener!=null) {
                		scanListener.onScanFinished();
					}
                }
            }, 3000);
            
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
            
        }
        else {
        	scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }

	}

	public boolean isScanning()
	{
		return scanning;
	}

	/**
	 * Returns -1 when rssi is 0. Otherwise ratio = rssi/txPower: below 1 the result is ratio^10,
	 * else 0.89976·ratio^7.7095 + 0.111. Example: txPower -59 and rssi -59 give 1.01076, while
	 * rssi -70 gives ratio 1.186 and about 3.47.
	 */
	public static double calculateAccuracy(int txPower, double rssi)
	{
		if (rssi == 0.0) {
			return -1.0;
		}
		double ratio = rssi / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10.0);
		}
		return Math.pow(ratio, 7.7095) * 0.89976 + 0.111;
	}
	

	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Runs asynchronously after bindService in connect. On a first connect this call is what
		// starts the GATT connection, because connect itself still sees a null service.
		public void onServiceConnected(ComponentName componentName, IBinder service) 
		{
			bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
	
			if (!bluetoothLeService.initialize()) 
			{
	            Log.e("onServiceConnected", "Unable to initialize Bluetooth");
	            activity.finish();
	        }
			
			bluetoothLeService.connect(deviceAddress);
		}

		public void onServiceDisconnected(ComponentName componentName) 
		{
			bluetoothLeService = null;
		}
	};
	
	/**
	 * gattReceiver compares against these same strings, so both places must change together.
	 */
	private static IntentFilter createIntentFilter() {
		
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() 
	{
		 
        public void onReceive(Context context, Intent intent) 
        {
			String action = intent.getAction();

            // A GATT connection only sets connected. connectedListener hears true later, from
            // getCharacteristic, once the write characteristic is found, and hears false here on
            // disconnect.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                connected = true;
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                if (connectedListener!=null) {
                	connectedListener.onConnected(false);
				}
                connected = false;
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            	
               if (bluetoothLeService != null)
               {
            	  getCharacteristic(bluetoothLeService.getSupportedGattServices());

               }
              
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            	// The raw bytes go to the listener; the String is used only by the debug log,
            	// which is switched off.
            	byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

                if (receivedDataListener!=null) {
                	String string=new String(data);
                	boolean debug=false;
                	if (debug) {
                		Log.i(TAG,string);
					}

                	receivedDataListener.onReceivedData(data);

                }
                
            }

        }
    };

    public void setOnReceivedBleDataListener(onReceivedDataListener onReceivedDataListener)
    {
    	this.receivedDataListener=onReceivedDataListener;
    }
	public void setOnConnectedListener(OnConnectedListener onConnectedListener)
	{
		this.connectedListener=onConnectedListener;
	}
    
	private BluetoothLeService bluetoothLeService;
	/**
	 * Stores the name and address, derives the key from the name with its spaces removed, binds
	 * the service and registers gattReceiver. It returns the service's connect result only if the
	 * service is already bound; otherwise it returns false and onServiceConnected starts the
	 * connection.
	 */
	public boolean connect(String name,String address) {

		deviceName=name;
		deviceAddress=address;

		key  = BLEMasterGenerate(name.replace(" ","").getBytes());
		char[] hexChars = new char[32];
		// Expects the native result to hold at least 16 bytes, which it renders as 32 upper-case
		// hex characters.
		for ( int j = 0; j < 16 ; j++ ) {
			int v = key[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		String string=new String(hexChars);
		BluetoothReceiver.setKeys(key);

		Intent localIntent = new Intent(context, BluetoothLeService.class);
        if ( !activity.bindService(localIntent, serviceConnection, Context.BIND_AUTO_CREATE))
        {
             System.out.println("bindService failed!");
        }
        activity.registerReceiver(gattReceiver, createIntentFilter());

        if (bluetoothLeService != null) {
            final boolean result = bluetoothLeService.connect(deviceAddress);
            return result;
        }
        else System.out.println("mBluetoothLeService = null");
      
        return false;
    
		
	}
	
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	
	/**
	 * Each entry that doesn't match resets bluetoothGattService to null, so it stays null after
	 * the loop unless the break fired; an empty list also leads to the toast.
	 */
	public void getCharacteristic(List<BluetoothGattService> bluetoothGattServices) {
		 
        BluetoothGattService bluetoothGattService = null;
        for (int i = 0; i < bluetoothGattServices.size(); ++i)
        {
        	
            bluetoothGattService = bluetoothGattServices.get(i);
            if (bluetoothGattService.getUuid().toString().equals(serviceUuid.toString()) )
            {
                break;
            }
            
            
            bluetoothGattService = null;
        }
        if (bluetoothGattService == null)
        {
            Toast.makeText(context, "not support this BLE module", Toast.LENGTH_SHORT).show();
            return;
        }
        
        final List<BluetoothGattCharacteristic> charas = bluetoothGattService.getCharacteristics();
        
        // Without this characteristic, Write does nothing and the send methods return false.
        writeCharacteristic = bluetoothGattService.getCharacteristic(notifyUuid);
        
        BluetoothGattCharacteristic readCharacteristic =  bluetoothGattService.getCharacteristic(readUuid);
      
        if (readCharacteristic!=null) {
            
			// Notifications are enabled only if the readUuid characteristic exists, and its
			// absence is not reported.
			bluetoothLeService.setCharacteristicNotification(readCharacteristic, true);
        }

        if (writeCharacteristic != null) {
			if (connectedListener!=null) {
				connectedListener.onConnected(true);
			}
        } else {
            Toast.makeText(context, "not support this BLE module readUUID", Toast.LENGTH_SHORT).show();
          if (connectedListener!=null) {
            connectedListener.onConnected(false);
          }
        }
    }
	
    public void onPause() {
        try {
            activity.unregisterReceiver(gattReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If unbindService throws because nothing is bound, the catch swallows it and skips the two
     * resets that follow it.
     */
    public void onDestroy() {
        try {
            deviceListAdapter.clearDevice();
            deviceListAdapter.notifyDataSetChanged();
            activity.unbindService(serviceConnection);
			bluetoothLeService = null;
			connected=false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onResume() {

        // Reconnects only if a connection was up and the service is still bound, and registers
        // again the receiver that onPause removed.
        if (connected && bluetoothLeService != null) {
            activity.registerReceiver(gattReceiver, createIntentFilter());
            if (bluetoothLeService != null) {
			    
                final boolean result = bluetoothLeService.connect(deviceAddress);
                Log.d("registerReceiver", "Connect request result=" + result);
                
            }
        }
    }

	
	/**
	 * synchronized, so concurrent calls cannot interleave chunks, and the caller blocks in the
	 * spin loops. Example: 45 bytes give m = (45+19)/20 = 3 chunks of 20, 20 and 5 bytes.
	 */
	public synchronized void Write(byte[] data)
    {
        if (writeCharacteristic != null && bluetoothLeService != null && connected)
        {
        	int i, m, n;
        	m = (data.length + 19) / 20;
        	int value_byte=data.length;
        	for (i = 0; i < m; i++)
        	{
        		if (value_byte < 20)
        			n = value_byte;
        		else
        			n = 20;
        	 	byte[] Buffer = new byte[n];
        	 	System.arraycopy(data, i*20, Buffer, 0, n);
        		value_byte-=20;
        		writeCharacteristic.setValue(Buffer);
				bluetoothLeService.setWrite();
				// retry until the write is queued, then wait for its completion
        		while(!bluetoothLeService.writeCharacteristic(writeCharacteristic))
				{
				}
            	long tmp = System.currentTimeMillis();
				while(!bluetoothLeService.getWrite())
				{
				}
				// A failed chunk drops the remaining chunks without telling the caller.
				if (bluetoothLeService.getWriteFailed()) {
					return;
				}
        	}
        }
    }
    
    
	/**
	 * Sends the whole string in one write with no chunking, and the result of writeCharacteristic
	 * is ignored.
	 */
	public synchronized void Write(String string)
    {
        if (writeCharacteristic != null && bluetoothLeService != null && connected)
        {
       
            writeCharacteristic.setValue(string);
            bluetoothLeService.writeCharacteristic(writeCharacteristic);
        }
    }
		/**
		 * Scratch state shared by both send methods. While one send is running, sending makes the
		 * other return false.
		 */
		private boolean sending=false;
		private byte[] outBuffer;
		private int bufferPosition=0;
		/**
		 * Frames ESC, (length+1) high byte first, the data, ETX and an XOR checksum of every byte
		 * after ESC, then zero-pads, encrypts and wraps the result with CreatePack. It returns
		 * false when not connected, already sending, or length is 0.
		 */
		private boolean sendEncryptedCommand(byte[] data, int length)
		{
			if (writeCharacteristic==null) return false;
			boolean result=false;
			if (bluetoothLeService!=null && connected && !sending)
			{
				result=true;
				sending=true;
				if (length>0)
				{
					if (encrypted) {
						int i, checksum;
						byte npad;
						// Rounds the data plus 5 framing bytes up to 16. Example: length 5 gives
						// (5+5)%16 = 10, so npad is 6 and the buffer is 16 bytes; length 11 gives
						// npad 0. The loop writes npad-1 zeros, and the last slot keeps its
						// initial zero.
						npad = (byte) (16 - ((length+5)% 16));
						if (npad==16) npad=0;
						outBuffer = new byte[length + npad + 5];
						bufferPosition = 0;
						outBuffer[bufferPosition++] = 27; // ESC
						outBuffer[bufferPosition++] = (byte) ((length+1) >> 8);
						outBuffer[bufferPosition++] = (byte) ((length+1));

						System.arraycopy(data, 0, outBuffer, 3, length);
						bufferPosition += length;
						outBuffer[bufferPosition++] = 3; // ETX

						for (checksum = 0, i = 1; i < bufferPosition; i++)
							checksum = checksum ^ outBuffer[i];
						outBuffer[bufferPosition++] = (byte) ((checksum) & 0xFF);
						for (i = 1; i < npad; i++)
							outBuffer[bufferPosition++] = 0x00;
						byte[] outCryptBuffer;
						outCryptBuffer = encryptData(outBuffer);
						byte[] writeBuffer = null;
						// Example: one 16-byte block becomes a 22-byte frame, which Write sends in
						// chunks of 20 and 2 bytes.
						writeBuffer = CreatePack(outCryptBuffer, outCryptBuffer.length, npad);
						Write(writeBuffer);

					}

				}
				else result=false;
				sending=false;
			}

			return result;
	}

	/**
	 * encrypted starts true and the class never changes it. A single byte is zero-padded to one
	 * 16-byte block without framing. Longer data gets STX, the data and an XOR checksum over STX
	 * and the data, then padding, encryption and CreatePack.
	 */
	public boolean sendCommandNICE(byte[] data, int length)
	{
		if (writeCharacteristic==null) return false;
		boolean result=false;
		if (bluetoothLeService!=null && connected && !sending)
		{
			result=true;
			sending=true;
			if (length>0)
			{
				if (encrypted) {
					if (length==1)
					{
						int i;
						byte npad;
						npad=(byte) (16-(length%16));
						if (npad==16) npad=0;
						outBuffer = new byte[length+npad];
						bufferPosition = 0;
						System.arraycopy(data, 0, outBuffer, 0, length);
						bufferPosition += length;
						for (i = 1; i < npad; i++)
							outBuffer[bufferPosition++] = 0x00;
						byte[] outCryptBuffer;
						outCryptBuffer = encryptData(outBuffer);
						byte[] writeBuffer = null;
						writeBuffer = CreatePack(outCryptBuffer, outCryptBuffer.length,npad);
						Write(writeBuffer);
					}
					else{
						int i, checksum;
						byte npad;
						// Uses the same rounding as sendEncryptedCommand. The buffer size comes
						// from length while the copy loop uses data.length, so the two must be
						// equal.
						npad=(byte) (16-((length+2+3)%16));
						if (npad==16) npad=0;
						outBuffer = new byte[length+2+npad+3];
						bufferPosition = 0;
						outBuffer[bufferPosition++] = 2; // STX
						for (int j = 0; j < data.length; j++) {
							outBuffer[bufferPosition++] = data[j];
						}
						for (checksum = 0, i = 0; i < bufferPosition; i++)
							checksum = checksum ^ outBuffer[i];
						outBuffer[bufferPosition++] = (byte) ((checksum) & 0xFF);
						for (i = 1; i < npad; i++)
							outBuffer[bufferPosition++] = 0x00;
						byte[] outCryptBuffer;
						outCryptBuffer = encryptData(outBuffer);
						byte[] writeBuffer = null;
						writeBuffer = CreatePack(outCryptBuffer, outCryptBuffer.length,npad);
						Write(writeBuffer);
					}
				}
				else{
				{
					int i,checksum;
					outBuffer = new byte[length + 2];
					bufferPosition = 0;
					outBuffer[bufferPosition++] = 2; // STX
					for (int j = 0; j < data.length; j++) {
						outBuffer[bufferPosition++] = data[j];
					}
					for (checksum = 0, i = 0; i < bufferPosition; i++)
						checksum = checksum ^ outBuffer[i];
					outBuffer[bufferPosition++] = (byte) ((checksum) & 0xFF);
					Write(outBuffer);

				}
				}

			}
			else result=false;
			sending=false;
		}

		return result;
	}
	/**
	 * Computes a seed-0, 16-bit CRC with byte-swap, XOR and shift steps over pBuf[start] up to
	 * pBuf[length], which is excluded, so length is an end index, not a count. The high byte comes
	 * first in the result.
	 */
	public static byte[] CRC16(byte[] pBuf, int start, int length)
	{
		int i;

		int crc = 0;
		for ( i = start; i < length; i++)
		{
			crc = (crc<<8 & 0xFFFF) | (crc>>>8 & 0xFF);
		    crc = ((crc ^ (pBuf[i] & 0xFF)) &0xFFFF);
		    crc = ((crc ^ (0xFF & crc) >> 4) &0xFFFF);
		    crc = ((crc ^ ( crc<<12 & 0xFFFF)) &0xFFFF);
		    crc = ((crc ^ (((0xFF & crc) << 5) &0xFFFF ) )&0xFFFF);
		}

		int tmp=crc&0xFFFF;

		byte[] lpt;
		lpt= new byte[2];
		lpt[0]	= (byte) ((tmp >> 8) &0xFF);
		lpt[1]	= (byte) (tmp & 0xFF);
		return lpt;
	}

	/**
	 * For example, {0x0A, 0xFF} with length 2 gives "0AFF".
	 */
	public static String ByteToHexString(byte[] bytes, int length) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		Formatter formatter = new Formatter(sb);
		for (int i = 0; i < length; i++) {
			formatter.format("%02X", bytes[i] & 0xFF);
		}
		return sb.toString();
	}

	// Frames encrypted data: STX, length, padding count, payload, ETX, XOR checksum

	public byte[] CreatePack(byte[] data, int inlen,int npad){
		int i;
		// The length field is inlen+2, high byte first, and the checksum covers indices 1 through
		// 4+inlen, leaving out STX. Example: inlen 16 gives length bytes 0x00 0x12 and a 22-byte
		// frame.
		byte[] crypted_data = new byte[inlen+6];
		int checksum = 0;
		crypted_data[0]=2;
		crypted_data[1]=(byte) ((inlen+2)>>8);
		crypted_data[2]=(byte) ((inlen+2));
		crypted_data[3]=(byte) (npad);
		System.arraycopy(data, 0, crypted_data, 4, inlen);
		crypted_data[4+inlen]=3;
		for (i = 1; i < 4+inlen+1; i++)
			checksum = checksum ^ crypted_data[i];
		crypted_data[4+inlen+1] = (byte) (checksum&0xFF);
		return crypted_data;
	}

	/**
	 * Input that is not a multiple of 16 bytes gives null.
	 */
	private byte[] encryptData(byte[] data) {
	        byte[] result = null;
	        try {
	            result = AESCipher.aesEncryptEcb(key, data);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return result;
	    }

	    /**
	     * Here the key is aeskey's default-charset bytes, which must be 16, 24 or 32 bytes long or
	     * the result is null. The data is zero-padded to a multiple of 16, with 16 as the minimum:
	     * 0 or 5 bytes give 16, and 17 give 32.
	     */
	    public byte[] doEncrypt(String data,String aeskey)
	    {
	    	byte[] key=aeskey.getBytes();
	    	byte[] data_byte=data.getBytes();
			byte[] padded_data=new byte[Math.max(16, (data_byte.length + 15) / 16 * 16)];
			System.arraycopy(data_byte, 0, padded_data, 0, data_byte.length);
			byte[] result = AESCipher.aesEncryptEcb(key, padded_data);
			return result;
	    }

	public void doGetSleepTime(){
		byte[] data = {0x37,(byte)0xad,(byte)0xce,(byte)0x93,0x31};
		int len=5;
		if (connected) {
			sendEncryptedCommand(data, len);
		}
	}

	public void doSetSleepTime(String event_sleep_time_max_str){
		// Non-numeric text throws an uncaught NumberFormatException. Only the low 8 bits are kept,
		// so 300 is sent as 44.
		int event_sleep_time_max_int=Integer.valueOf(event_sleep_time_max_str.trim()).intValue();
		byte ev_sl_max_byte = (byte) event_sleep_time_max_int;
		byte[] data = {0x37,(byte)0xad,(byte)0xce,(byte)0x93,0x32,ev_sl_max_byte};
		int len=6;
		if (connected) {
			sendEncryptedCommand(data, len);
		}
	}


}
