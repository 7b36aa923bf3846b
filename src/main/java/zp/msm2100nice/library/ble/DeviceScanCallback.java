/*
 * Handles each advertisement during a scan. It calls the handler's scan listener on the callback
 * thread, prints the rssi and the scan record in hex, then passes a ScanResultRunnable to
 * runOnUiThread to add the device to the list.
 */
package zp.msm2100nice.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {


    BluetoothHandler handler;
    DeviceScanCallback(BluetoothHandler handler) {  this.handler=handler;}
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)  {
		if (handler.scanListener!=null)
		{
			handler.scanListener.onScan(device, device.getName(), device.getAddress());
		}
        System.out.println("scan info:");
		System.out.println("rssi="+rssi);
    	System.out.println("ScanRecord:");
    	for (byte aB : scanRecord) {
    		System.out.printf("%02X ", aB);
    	}
        System.out.println("");
        
        handler.activity.runOnUiThread(new ScanResultRunnable(this,device));
	}


}
