/*
 * Copies the device, its name and its address into a Paired object and sends it as a Message to
 * the handler's messageHandler, which adds it to the device list adapter.
 */
package zp.msm2100nice.library.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

final class ScanResultRunnable implements Runnable{
	private final BluetoothDevice device;
	private DeviceScanCallback scanCallback;
	

	ScanResultRunnable(DeviceScanCallback scanCallback,BluetoothDevice device) {
		this.scanCallback=scanCallback;
		this.device = device;
	}

	@Override
	public void run() {
		Message message=new Message();
		Paired paired=new Paired();
		paired.device=device;
		paired.name= device.getName();
		paired.address=device.getAddress();
		
		message.obj=paired;
		scanCallback.handler.messageHandler.sendMessage(message);
		
	}

}
