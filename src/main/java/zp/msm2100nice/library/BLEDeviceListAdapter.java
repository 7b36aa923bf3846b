/*
 * Backs an Android list of Bluetooth LE devices with an in-memory list of Paired entries.
 * addDevice accepts only entries whose name starts with one of three prefixes, and it keeps one
 * entry per device address. A repeat sighting of a stored address replaces that entry in place and
 * keeps its position. isContains does the address lookup and leaves the match in findResult, which
 * addDevice reads right after. getView fills each row's name and address from the entry at that
 * position.
 */
package zp.msm2100nice.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.payat.R;

import java.util.ArrayList;

import zp.msm2100nice.library.ble.Paired;

public class BLEDeviceListAdapter extends BaseAdapter {
    private ArrayList<Paired> bleArrayList;
    private Context context;

    // 마지막 isContains 호출에서 찾은 항목
    private Paired findResult;

    public BLEDeviceListAdapter(Context context) {
        super();
        this.context = context;
        bleArrayList = new ArrayList<>();
    }

    public void addDevice(Paired mPaired) {
        if (mPaired == null)
            return;

        // Entries with a null name are ignored, just like names without an accepted prefix.
        if (mPaired.name != null) {
            if (mPaired.name.startsWith("ZP") ||
                    mPaired.name.startsWith("MS") ||
                    mPaired.name.startsWith("NP")) { //검색 필터
                // isContains must run before findResult is read, since it resets and then sets
                // that field. Example: stored [A with address X], new B with address X →
                // isContains is true, findResult=A, index 0, and the list becomes [B].
                if (!isContains(mPaired)) {
                    bleArrayList.add(mPaired);
                } else {
                    if (findResult != null) {
                        int index = bleArrayList.indexOf(findResult);
                        bleArrayList.set(index, mPaired);
                    }
                }
            }
        }
    }

    public boolean isContains(Paired comparedPaired) {
        findResult = null;

        boolean isContains = false;

        // Linear scan comparing addresses with equals, stopping at the first match. The new
        // entry's device and each stored device must be non-null, or getAddress throws.
        for (Paired storedPaired : bleArrayList) {
            if (storedPaired.device.getAddress().equals(comparedPaired.device.getAddress())) {
                isContains = true;

                findResult = storedPaired;
                break;
            }
        }

        return isContains;
    }

    public void clearDevice() {
        bleArrayList.clear();
    }

    public void removeDevice(Paired mPaired) {
        bleArrayList.remove(mPaired);
    }

    public int getCount() {
        return bleArrayList.size();
    }

    public Paired getItem(int position) {
        return bleArrayList.get(position);
    }

    /**
     * The row id is just the position, so an entry's id shifts when an earlier entry is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared by every getView call and overwritten each time, so they only point at the row
     * currently being bound.
     */
    private TextView devAddressTextView;
    private TextView devNameTextView;

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is given. Otherwise it inflates the row layout, whose
        // root must be a LinearLayout or the cast throws.
        if (view == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_pairedrow, null);
            view = layout;
        }

        devNameTextView = (TextView) view.findViewById(R.id.txt_device);
        devAddressTextView = (TextView) view.findViewById(R.id.txt_address);

        Paired device = bleArrayList.get(position);

        if (device != null) {
            devNameTextView.setText(device.getName());
            devAddressTextView.setText(device.getAddress());
        }

        return view;
    }
}
