package TalriNex;

/**
 * A connection to a printer (Bluetooth, Wi-Fi or USB). WriteData and ReadData return the number of
 * bytes moved, or -1 on failure.
 */
public interface APort {
	public boolean OpenPort(String data);

	public void InitPort();

	public boolean ClosePort();

	public int WriteData(byte[] buffer);

	public int WriteData(byte[] buffer, int size);

	public int WriteData(byte[] buffer, int offset, int size);

	public int ReadData(byte[] buffer, int offset, int size);

	public boolean IsOpen();

	public String GetPortType();

	public String GetPrinterName();

	public String GetPrinterModel();

	public int QueryStatusW(byte[] buffer, int size);

	public int QueryStatusR(byte[] buffer, int size);
}
