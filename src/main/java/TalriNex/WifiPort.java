/*
 * Sends and receives bytes over a TCP socket behind the APort interface. OpenPort parses a
 * "host,port" string, connects, and keeps the socket's input and output streams, and ClosePort
 * closes them and the socket. Every WriteData overload and ReadData go through the private write
 * and read, which share the blnQueryStatus flag on the SMP object as a busy marker. They sleep in
 * one-second steps, at most three times, while the flag is set, then set it, do the transfer, and
 * clear it. IsOpen only reports the flag kept by OpenPort and ClosePort.
 */
package TalriNex;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class WifiPort implements APort
{
	private Socket mSocket;
	private boolean IsPortOpen;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private String mIP;
	private int mPort;
	/**
	 * Shared object whose blnQueryStatus flag read and write use so that only one transfer runs at
	 * a time.
	 */
	private SMP mSmp;
	
	/**
	 * Keeps the SMP reference that read and write share, and the port starts closed.
	 */
	public WifiPort(Context context, SMP reference)
	{
		IsPortOpen=false;
		mSmp = reference;
	}
	
	@Override
	public void InitPort() {
	}
	
	@Override
	public boolean OpenPort(String DevicePath)
	{
		// DevicePath is "ip,port"
		String[] IPPort = DevicePath.split(",");
		
		// Only non-empty parts replace the stored host and port, so an empty part keeps the value
		// from an earlier call. DevicePath must contain a comma, and its second part must parse as
		// an int. For example, "printer,9100" sets mIP to "printer" and mPort to 9100.
		if (IPPort[0] != null && !IPPort[0].isEmpty()){
			mIP = IPPort[0];
		}
		if (IPPort[1] != null && !IPPort[1].isEmpty()){
			mPort = Integer.parseInt(IPPort[1]);
		}
		// Cleared before connecting, so any failed attempt leaves IsOpen false.
		IsPortOpen=false;
		if(mIP.length()>0 && mPort>0)
		{
			Log.d("Lib", "" + mIP +" , Port : " + mPort);
			try {
				// Connects at once and blocks until the connection is made or fails, and either
				// exception returns false.
				mSocket = new Socket(mIP, mPort);
				mInputStream = mSocket.getInputStream();
				mOutputStream = mSocket.getOutputStream();
				try {
					// Pauses 100 ms before reporting success. An interrupt during the pause is
					// printed, and the port still counts as open.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				IsPortOpen=true;
				return true;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	@Override
	public boolean ClosePort()
	{
		try {
			if ( mInputStream !=null )
			{
				mInputStream.close();
				mInputStream =null;
			}
			if ( mOutputStream !=null )
			{
				mOutputStream.close();
				mOutputStream =null;
			}
			if ( mSocket !=null)
			{
				mSocket.close();
				mSocket =null;
			}
			// The port is marked closed on every path. If a close or the pause throws, false is
			// returned.
			Thread.sleep(500);
			IsPortOpen=false;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		IsPortOpen=false;
		return false;
	}


	@Override
	public int WriteData(byte[] bytes, int pos, int length)
	{
		// All three overloads pass rsi false, so they wait on the busy flag, and the two shorter
		// forms start at index 0.
		return write(bytes, pos, length, false);
	}

	@Override
	public int WriteData(byte[] writeBytes, int count) {
		return write(writeBytes, 0, count, false);
	}

	@Override
	public int WriteData(byte[] writeBytes) {
		return write(writeBytes, 0, writeBytes.length, false);
	}

	/**
	 * With rsi false it sleeps one second at a time, at most three times, while blnQueryStatus is
	 * set. If the flag is still set after about 3 s, it writes nothing and returns -1. With rsi
	 * true it writes at once whatever the flag says. On success it returns ucLength, the count
	 * asked for.
	 */
	private int write(byte[] writeBytes, int ucStartIndex, int ucLength, boolean rsi) {
		try {
			if (!rsi){
				// wait up to three seconds for a pending status query to finish
				for(int n = 0; mSmp.blnQueryStatus && n < 3; n++)
				{
					Thread.sleep(1000);
				}
			}

			if (!mSmp.blnQueryStatus || rsi){
				// Marks the link busy around the write and flush, then frees it.
				mSmp.blnQueryStatus = true;
				mOutputStream.write(writeBytes, ucStartIndex, ucLength);
				mOutputStream.flush();
				mSmp.blnQueryStatus = false;
				return ucLength;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

			// An I/O failure clears the busy flag before -1 is returned.
			mSmp.blnQueryStatus = false;
		}
		return -1;
	}

	@Override
	public int QueryStatusW(byte[] bytes, int nLen){
		// Does nothing and reports 0, and QueryStatusR does the same.
		return 0;
	}

	@Override
	public int ReadData(byte[] writeBytes, int ucStartIndex, int ucLength) {
		return read(writeBytes, ucStartIndex, ucLength);
	}

	@Override
	public int QueryStatusR(byte[] bytes, int nLen){
		return 0;
	}

	/**
	 * Always applies the same three-step wait as write. InputStream.read blocks until at least one
	 * byte arrives, so counter may be less than ucLength, or -1 at end of stream, and it is
	 * returned as is.
	 */
	private int read(byte[] readBytes, int ucStartIndex, int ucLength) {
		try {
			for(int n = 0; mSmp.blnQueryStatus && n < 3; n++)
			{
				Thread.sleep(1000);
			}

			if (!mSmp.blnQueryStatus){
				mSmp.blnQueryStatus =true;
				int counter = mInputStream.read(readBytes, ucStartIndex, ucLength);
				// a leading SYN byte is cleared
				if(readBytes[0] == 0x16)
					readBytes[0] = 0x00;

				mSmp.blnQueryStatus =false;
				return counter;
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

			mSmp.blnQueryStatus =false;
		}

		return -1;
	}
	
	@Override
	public boolean IsOpen()
	{
		return IsPortOpen;
	}

	@Override
	public String GetPortType() {
		// Reports an empty port type, and null for printer name and model.
		return "";
	}

	@Override
	public String GetPrinterName() {
		return null;
	}

	@Override
	public String GetPrinterModel(){
		return null;
	}
}
