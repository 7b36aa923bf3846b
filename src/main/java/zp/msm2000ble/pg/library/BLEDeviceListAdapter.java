/*
 * Holds the BLE devices found during a scan for display in a list. It keeps only devices whose
 * names start with ZP, MS or NP, and at most one entry per hardware address. addDevice calls
 * isContains, which leaves the matching entry in findResult as a side effect, and addDevice then
 * uses that field to swap the old entry for the new one. getView fills each row's txt_device and
 * txt_address views, the same ids BleActivity reads back on a tap.
 */
package zp.msm2000ble.pg.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.payat.R;

import java.util.ArrayList;

import zp.msm2000ble.pg.library.ble.Paired;

public class BLEDeviceListAdapter extends BaseAdapter {
	private ArrayList<Paired> bleArrayList;
	private Context context;
	private TextView devNameTextView;
	private TextView devAddressTextView;

	public BLEDeviceListAdapter(Context mContext) {
		context = mContext;
		bleArrayList = new ArrayList<Paired>();
	}

	/**
	 * For example, two scan results with the same address leave one row holding the later data,
	 * while a null name or a name such as AB1 is dropped.
	 */
	public void addDevice(Paired deviceData) {
		boolean isUse = false;
		if (deviceData != null && deviceData.name != null) {
			if(deviceData.name.startsWith("ZP") || deviceData.name.startsWith("MS") || deviceData.name.startsWith("NP")){
				isUse = true;
			}

			if (isUse) {
				if (!isContains(deviceData)) {
					bleArrayList.add(deviceData);
				} else if (findResult != null) {
					int temp = bleArrayList.indexOf(findResult);
					bleArrayList.set(temp, deviceData);
				}
			}
		}
	}

	/**
	 * Valid only right after isContains; addDevice depends on calling isContains first.
	 */
	private Paired findResult;

	/**
	 * Matches by device address, not object identity, and leaves findResult set to the first match
	 * or to null.
	 */
	public boolean isContains(Paired device) {
		findResult = null;

		for (Paired deviceData : bleArrayList) {
			if (deviceData.device.getAddress().equals(device.device.getAddress())) {
				findResult = deviceData;
				return true;
			}
		}
		return false;
	}

	public void clearDevice() {
		bleArrayList.clear();
	}

	public void removeDevice(Paired device) {
		bleArrayList.remove(device);
	}

	@Override
	public int getCount() {
		return bleArrayList.size();
	}

	@Override
	public Paired getItem(int position) {
		return bleArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View paramView, ViewGroup paramViewGroup) {
		View view = paramView;
		// Reuses the recycled row the list passes in and inflates list_pairedrow only when there
		// is none.
		if (view == null) {
			LinearLayout localLinearLayout = (LinearLayout) LayoutInflater
					.from(context).inflate(
							R.layout.list_pairedrow, null);
			view = localLinearLayout;
		}
		devNameTextView = (TextView) view.findViewById(R.id.txt_device);
		devAddressTextView = (TextView) view.findViewById(R.id.txt_address);

		Paired paired = bleArrayList.get(position);
		if (paired != null) {
			devNameTextView.setText(paired.getName());
			devAddressTextView.setText(paired.getAddress());
		}

		return view;
	}
}
