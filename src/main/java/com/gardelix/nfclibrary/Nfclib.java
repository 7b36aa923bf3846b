/*
 * Connects to a paired Bluetooth reader over RFCOMM, reassembles the framed bytes it sends, and
 * reports the results to an NfcListener as processEvent codes. setup() must run first, because it
 * creates the buffers and the handler that the reading thread posts to. connectBt() starts
 * ConnectThread, which connects the socket and starts ConnectedThread. ConnectedThread posts each
 * read chunk as message 0 to mHandler. On the handler thread, chunks are appended to bt_buf, and
 * frames running from byte 1 to byte 4 are cut out, unescaped, and either parsed as a type 5 card
 * record or decoded, and decrypted when flagged, by dle_process. The static bt_connected is shared
 * by all threads: 0 means idle, 2 connecting, 1 connected.
 */
package com.gardelix.nfclibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Nfclib {
	private ConnectThread mConnectThread = null;
	/**
	 * The standard Serial Port Profile UUID, used to open the RFCOMM channel.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	BluetoothAdapter mBluetoothAdapter;
	/**
	 * Static, so it is shared across instances; connectBt overwrites it with the matched device's
	 * "name\naddress" text.
	 */
	public static String client_name = "";
	private static String verNumber = "1.35";
	public String GetLibraryVersion()
	{
		return verNumber;
	}

	public ConnectedThread mConnectedThread = null;
	/**
	 * Holds received bytes not yet consumed as frames; bt_cnt counts the valid bytes at its front.
	 */
	public byte[] bt_buf;
	/**
	 * The reading thread rotates through only the first 50 rows (tmpcnt % 50), so an array posted
	 * to the handler is reused 50 reads later.
	 */
	byte[][] bytetmp;
	int tmpcnt;

	int bt_cnt = 0;


	public static final int EVT_CONNECT_OK = 1000;
	public static final int EVT_BT_DISCONNECTED = 1001;
	public static final int EVT_CARD_READ = 1002;
	public static final int EVT_CARD_ENC_READ = 1003;
	static int bt_connected=0;
	public static final int EVT_BT_DISABLE = 1004;
	public static final int EVT_DEV_NOT_FOUND = 1005;
	public static final int EVT_BT_CONNECT_ERR = 1006;
	public static final int EVT_RFCOMM_ERR = 1007;
	public static final int EVT_BAD_DATA = 1008;
	public static final int EVT_NOT_CONNECTED = 1009;
	public static final int EVT_RETURN_RAW_DATA = 1010;


	public static final int EVT_HEXA_STRING = 1100;

	Handler mHandler;
	String g_msg;
	byte[] packet;
	
	private NfcListener listener = null;
	

	private String sMSRNumber = "";
	private byte[] bMSRTrackII = new byte[1];

	
    //dle buffering before process

    private void dle_processing(byte[] data,int data_len)
    {
    	// Unescapes in place up to the first 4: each 16 plus the following byte b becomes b-32,
    	// and the rest of the array shifts left by one. For example, 1,16,37 becomes 1,5.
    	for(int i=0;i<data_len-1;i++)
		{
			if(data[i]==4) break;
			if(data[i]==16)
			{
				data[i]=(byte)(data[i+1]-32);
				System.arraycopy(data, i+2, data, i+1, data.length-(i+2));
			}
		}
    }
	//dle processing function
	public int dle_process(int start, int length)
	{

		int tmpcnt = 0;
		// length counts the STX at start and the ETX at the end; both are skipped, and escape
		// pairs collapse into one byte, so tmpcnt can end smaller than split_length.
		int split_length = length - 2;
		byte[] tmpbuf=new byte[split_length];
		for(int i = start + 1; i < split_length + start + 1; i++)
		{
			if(bt_buf[i] == 16)
			{
				i=i+1;
				tmpbuf[tmpcnt] = (byte)(bt_buf[i]-32);
			}
			else
				tmpbuf[tmpcnt] = bt_buf[i];

			tmpcnt++;
		}


		packet = new byte[tmpcnt];
		for(int i =0;i<tmpcnt;i++)
		{
			packet[i]=tmpbuf[i];
		}
		// The payload starts at packet[7], and 10 bytes of framing are excluded. A 30-byte packet
		// gives 20 payload bytes.
		int adata_len = tmpcnt - 10;
		byte[] aData;
		// packet[2] == 1 marks an encrypted payload; 16 fixed bytes are then appended after the
		// payload before decryption.
		if(packet[2] == 1)
		{
			aData=new byte[adata_len+16];
		}
		else
			aData=new byte[adata_len];
		for(int i =0;i<adata_len;i++)
		{
			aData[i]=packet[7+i];
		}

		byte[] iv = {-76, -96, 90, 125, 30, -114, 8, 61, 8, 77, 2, -67, 30, -51, -90, -43};
		if(packet[2] == 1)
		{
			for(int i = adata_len;i < adata_len + 16; i++)
			{
				aData[i]=iv[i-adata_len];
			}
		}

		if(packet[2] == 1)
		{

			byte[] KEY = new byte[32];

			Cipher c = null;

			try {
				// "AES" without mode or padding uses the provider's default transformation; the
				// 32-byte key spec selects AES-256.
				c = Cipher.getInstance("AES");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (NoSuchPaddingException e1) {
				e1.printStackTrace();
			}

			SecretKeySpec k = new SecretKeySpec(KEY,"AES");

			try {
				c.init(Cipher.DECRYPT_MODE,k);
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
			}


			byte[] adataA=null;
			try {
				adataA = c.doFinal(aData);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

			// A failed decryption reports EVT_BAD_DATA and returns 1, so the handler skips
			// EVT_CARD_READ for this frame.
			if(adataA==null)
			{
				if(listener!=null)listener.processEvent(0, EVT_BAD_DATA);
				return 1;
			}
			// packet[6] gives how many trailing bytes to drop from the plaintext. 32 decrypted
			// bytes with pos 5 leave 27.
			int pos =(int)packet[6];
			byte[] adataAA=null;
			if(adataA!=null)
			{
				adataAA=new byte[adataA.length-pos];
				for(int i =0;i<adataA.length-pos;i++)
				{
					adataAA[i]=adataA[i];
				}
			}

		   	Log.i("[G7 LIB]", "[DATA LENGTH] : " + (adataA.length - pos)
		   		+ "\n[BUFFER length] : " + (adataA.length - pos));


			if(listener!=null)
			{
				 listener.processEvent(adataAA, EVT_RETURN_RAW_DATA);
			}


			g_msg = new String(adataAA);

		}
		else
		{

			g_msg = new String(aData);

		}

		return 0;
	}
	
	//비밀 type5
	private void ananlyze_data_type5(byte[] data, int data_len)
	{
		byte cStx=data[0];
		// Lengths are two-byte big-endian. Bytes 0x01,0x2C give 300.
		int nCardDataLen=(data[1]&0xFF)*256+(data[2]&0xFF);
		byte cTrackCode=data[3];
		byte cTrackNumber=data[4];
		byte cCardNumCode=data[nCardDataLen+2];
		byte cCardNumCode2=data[nCardDataLen+5];

		
		if(cStx==0x01&&cTrackCode==0x05&&cTrackNumber==0x02&&cCardNumCode==0x03&&cCardNumCode2==0x04)
		{
			// The track block length includes 2 bytes that are not copied. With a length of 10,
			// the track bytes are 9..16, the card-number length sits at 17..18, and the
			// card-number bytes start at 21.
			int nTrackDataLen=(data[5]&0xFF)*256+(data[6]&0xFF);
			int nCardNumLen =(data[nTrackDataLen+7]&0xFF)*256+(data[nTrackDataLen+8]&0xFF);
			bMSRTrackII = new byte[nTrackDataLen-2];
			byte[] bCardNum = new byte[nCardNumLen-2];
			
			System.arraycopy(data, 9, bMSRTrackII, 0, nTrackDataLen-2);
			System.arraycopy(data, 9+2+nTrackDataLen, bCardNum, 0, nCardNumLen-2);
			sMSRNumber=new String(bCardNum);
			
			// The parsed values stay in fields, so GetType5_CardNum and GetType5_TrackII return
			// them later.
			if(listener!=null) listener.processEvent(sMSRNumber, EVT_CARD_ENC_READ);
		}
		else
		{
			    Log.i("[G7 LIB]", "GIVE UP@@@@"); 
		}

	}

	public String GetType5_CardNum()
	{
		return sMSRNumber;
	}

	public byte[] GetType5_TrackII()
	{
		return bMSRTrackII;
	}
	
	public void setup() {

		bt_buf = new byte[80000];
		bytetmp=new byte[100][5000];
		// The no-argument Handler binds to the Looper of the thread calling setup(), so frame
		// parsing and the listener callbacks run on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					int data_len;
					byte[] data;
					data_len = msg.arg1;
					data = (byte[]) msg.obj;
					for (int x = 0; x < data_len; x++) {
						bt_buf[bt_cnt + x] = data[x];

					}
					bt_cnt += data_len;
					int dle_flag = 0;
					int dle_length = 0;
					
					// Up to three passes per message, so several complete frames arriving in one
					// chunk can be consumed together.
					for(int y=0;y<3;y++)
					{
						if(bt_cnt<=4)
							break;
						for (int i = 0; i < bt_cnt; i++) {
							if (bt_buf[i] == 1)// stx check
							{
								int jj = i + 1;

								// Scans forward for the ETX byte 4. If none is found, the frame is
								// incomplete and stays in bt_buf until more bytes arrive.
								for (int cnt = 0; cnt < (bt_cnt); cnt++) {
									if (jj >= bt_cnt) {
										dle_length = 0;
										break;
									}
									if (bt_buf[jj] == 4) {
										dle_length = (jj - i + 1);
										dle_flag = 1;
										break;
									}
									jj++;
								}

								if (dle_flag == 1) {
									byte[] chunk = new byte[dle_length];
									System.arraycopy(bt_buf, i, chunk, 0, dle_length);
									dle_processing(chunk,dle_length);
									// A type 5 frame is parsed from the unescaped copy, then it
									// and every byte before it are removed from bt_buf.
									if(chunk[0]==1&&chunk[3]==(byte)5)
									{
										ananlyze_data_type5(chunk,dle_length);
										for (int ii = i + dle_length; ii < bt_cnt; ii++)
											bt_buf[ii - i - dle_length] = bt_buf[ii];
										bt_cnt = bt_cnt - i - dle_length;
										dle_flag = 0;
										continue;
									}
									int aa = dle_process(i, dle_length);
									// Junk before the STX is dropped first, so the frame-sized
									// removal below starts at index 0.
									if (i != 0) {
										for (int ii = i; ii < bt_cnt; ii++)
											bt_buf[ii - i] = bt_buf[ii];
										bt_cnt = bt_cnt - i;
									}

									dle_flag = 0;
									if (aa == 0) {
										if (listener != null) {
											listener.processEvent(g_msg,
													EVT_CARD_READ);
											// Passes the raw chunk from the latest read, not the
											// decoded frame.
											listener.processEvent(data, EVT_HEXA_STRING);
										}
									}

									for (int ii = dle_length; ii < bt_cnt; ii++)
										bt_buf[ii - dle_length] = bt_buf[ii];

									bt_cnt = bt_cnt - dle_length;
								}
							}
						}
					}

					break;
				
				case 5:
					Log.i("[G7 DEMO]", "TEST SQUALL");
				}
			}
		};
	}
	
	public void close() {
		// cancel() also closes the inner reading thread and the socket, and resets bt_connected to
		// 0.
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread.interrupt();
			mConnectThread = null;
		}
	}
	
	// Listener 등록
	public void setListener(NfcListener listener) {
		this.listener = listener;
	}
	
	public void setConnectDeviceName(String devName)
	{
		client_name=devName;
	}
	
	public int get_connected_status()
	{
		return bt_connected;
	}
	
	// Bluetooth 연결
	public int connectBt() {
		// Returns 0 only when the adapter is missing or disabled, after EVT_BT_DISABLE. Otherwise
		// it returns 1, even when no device matched and EVT_DEV_NOT_FOUND was sent.
		int ret=0;


		int req_bt_search = 0;



		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			if (listener != null)
				listener.processEvent(0, EVT_BT_DISABLE );
			return 0;
		}
		if ( !mBluetoothAdapter.isEnabled() ) {
			if (listener != null)
				listener.processEvent(0, EVT_BT_DISABLE );
			return 0;
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				String hold=(device.getName() + "\n" + device.getAddress());
				if(client_name=="") client_name="nodevice";
				// The first bonded device whose name-and-address text contains "UIDS" is chosen.
				// Any earlier connection is closed, and bt_connected is set to 2 until
				// ConnectedThread sets it to 1.
				if(hold.contains("UIDS"))
				{
					client_name=hold;
					close();
					mConnectThread = new ConnectThread(device);
					mConnectThread.start();
					bt_connected=2;
					req_bt_search = 1;
					break;
				}
				
			}
		}
		if(req_bt_search==0)
		{
			if (listener != null)
				listener.processEvent(0, EVT_DEV_NOT_FOUND );
		}
		ret=1;

		return ret;

	}

	private class ConnectThread extends Thread {
		private BluetoothSocket mmSocket = null;

		public ConnectThread(BluetoothDevice device) {

			try {
				// Below API 14 a secure socket is created; otherwise the insecure variant, which
				// does not require an authenticated link, is used.
				if (Build.VERSION.SDK_INT < 14) {
					mmSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
				}
				else
				{
					mmSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
				}

			} catch (IOException e) {
				// mmSocket stays null after this failure, so run() just resets bt_connected and
				// exits.
				if (listener != null)
					listener.processEvent(0, EVT_RFCOMM_ERR);
			}

		}

		public void run() {


			// An ongoing device discovery slows an RFCOMM connect, so it is cancelled first.
			mBluetoothAdapter.cancelDiscovery();

			if (mmSocket == null) {
				bt_connected=0;
				return;
			}

			try {

				// Blocks until the connection succeeds or throws.
				mmSocket.connect();

			} catch (IOException connectException) {
				bt_connected=0;
				if (listener != null)
					listener.processEvent(0, EVT_BT_CONNECT_ERR);


				try {
					mmSocket.close();
				} catch (IOException closeException) {
				}
				return;
			}

			if (listener != null)
				listener.processEvent(0, EVT_CONNECT_OK);
			// The connected socket is handed over; from here on, ConnectedThread owns the reading.
			mConnectedThread = new ConnectedThread(mmSocket);
			mConnectedThread.start();


		}
		public void cancel() {
			try {
				if (mConnectedThread != null) {
					mConnectedThread.cancel();
			
					mConnectedThread = null;
				}
				if (mmSocket != null) mmSocket.close();
				mmSocket=null;
				bt_connected=0;


			} catch (IOException e) {
			}
		}
	}

	private class ConnectedThread extends Thread {
		private BluetoothSocket mmSocket = null;
		private final InputStream mmInStream;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;

			try {
				tmpIn = socket.getInputStream();
			} catch (IOException e) {
			}

			mmInStream = tmpIn;

		}

		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;
			// Marks the link as fully connected once reading begins.
			bt_connected=1;
			while (true) {
				try {
					bytes = mmInStream.read(buffer);
					// A negative count means end of stream; it is treated like a disconnect.
					if(bytes<0){
						bt_connected=0;
						if (listener != null)
							listener.processEvent(0, EVT_BT_DISCONNECTED);
						cancel();
						break;

					}
					// The copy is needed because buffer is overwritten by the next read while the
					// handler may still be processing this message.
					for (int x = 0; x < bytes; x++) {
						bytetmp[tmpcnt][x] = buffer[x];
					}
					
					// arg1 carries the byte count, because the posted slot is 5000 bytes long.
					mHandler.obtainMessage(0, bytes, -1, bytetmp[tmpcnt])
							.sendToTarget();
					tmpcnt++;
					tmpcnt = tmpcnt % 50;

				} catch (IOException e) {
					bt_connected=0;
					if (listener != null)
						listener.processEvent(0, EVT_BT_DISCONNECTED);
					cancel();
					break;
				}
			}

		}

		public void cancel() {
			try {
				// Closing the socket makes a blocked read throw IOException, which ends the run()
				// loop.
				if(mmSocket==null) return;
				mmSocket.close();
				mmSocket=null;
			} catch (IOException e) {
			}
		}
	}

	

}
