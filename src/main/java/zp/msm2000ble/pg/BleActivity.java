/*
 * Lets the user pick a BLE card reader. onCreate restores the saved reader name, creates a
 * BluetoothHandler and sends its connection callback to setConnectStatus. The refresh button runs
 * scanOnClick, which scans, lists the devices found and saves the tapped one in preferences. The
 * connection flag, the current handler and the adapter sit in static fields shared across
 * instances, while ownHandler remembers which handler this instance made, so onDestroy tears down
 * only that one. The screen closes through the OK button with result 0 or after a device is
 * confirmed with result 1, because back is ignored.
 */
package zp.msm2000ble.pg;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.payat.R;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;

import java.util.ArrayList;

import zp.msm2100nice.library.ble.BluetoothHandler;

public class BleActivity extends Activity {

    private ListView pairedList;

    static {
        new ArrayList<String>();
    }

    /**
     * These are static, so the connection flag, handler and adapter are shared by every instance
     * of this screen. The connection flag is reset whenever a new handler is created.
     */
    private static boolean isConnected;
    /**
     * Replaced on every ZptBleStart call, so setConnectStatus and scanOnClick act on whichever
     * handler was created last, possibly by another instance.
     */
    private static BluetoothHandler bluetoothHandler;
    private static BluetoothAdapter mBtAdapter;
    /** The handler this screen made; a later screen may already share another one. */
    private BluetoothHandler ownHandler;

    private ImageView btnOK;
    private ImageView btnRefresh;

    private PrefUtil pref = null;
    private String btdevice;
    private String btaddress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble);
        setTitle("BLE설정");

        pref = new PrefUtil(this);
        // Only the name is kept here; it is overwritten when the user taps a device in the list.
        btdevice = pref.getPrefData("MSM2000BLE_NAME", "");
        pref.getPrefData("MSM2000BLE_ADDRESS", "");

        pairedList = (ListView) findViewById(R.id.pairedList);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Must run before the refresh button is usable, because scanOnClick dereferences
        // bluetoothHandler without a null check.
        ZptBleStart();

        btnOK = (ImageView) findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 0 means the user left without confirming a reader; result 1 comes only
                // from the device confirmation dialog.
                setResult(0);
                finish();
            }
        });

        btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanOnClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super stops the back key from closing the screen, so the user
        // leaves only through OK or the confirm dialog.
        return;
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Tears down only the handler this instance made, and clears the shared field only if no
        // newer instance has replaced it, so a later screen's handler is left running.
        if (ownHandler != null) {
            ownHandler.onPause();
            ownHandler.onDestroy();
            if (bluetoothHandler == ownHandler) {
                bluetoothHandler = null;
            }
        }
        super.onDestroy();
    }


    /**
     * Resets the shared connection flag, installs a new handler as both the shared and the own
     * one, then routes its connect events into setConnectStatus.
     */
    private void ZptBleStart()
    {
        isConnected = false;
        bluetoothHandler = ownHandler = new BluetoothHandler(BleActivity.this);
        bluetoothHandler.setOnConnectedListener(new BluetoothHandler.OnConnectedListener() {
            @Override
            public void onConnected(boolean isConnected) {
                setConnectStatus(isConnected);
            }
        });
    }

    /**
     * Reached through the handler's connected listener: true records the connection and shows a
     * toast, false records it and calls onPause then onDestroy on the current shared handler.
     */
    public void setConnectStatus(boolean Connected) {
        isConnected = Connected;
        String strMgmtMsg = "";
        if (isConnected) {
            strMgmtMsg = "Connection successful";
            showMessage(strMgmtMsg);
        } else {
            bluetoothHandler.onPause();
            bluetoothHandler.onDestroy();
        }
    }

    private void scanOnClick() {
        if (!isConnected) {
            // Bluetooth is switched on only when an adapter exists and is off; on a device without
            // Bluetooth getDefaultAdapter returns null and this step is skipped.
            if ((mBtAdapter != null) && (!mBtAdapter.isEnabled())) {
                mBtAdapter.enable();
            }

            // The spinner stays visible until the scan listener's onScanFinished hides it.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            bluetoothHandler.scanLeDevice(true);
            // The list is bound to the adapter the handler supplies, so its rows come from the
            // handler rather than from this activity.
            pairedList.setAdapter(bluetoothHandler.getDeviceListAdapter());

            pairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Name and address are read back from the tapped row's text views, not from
                    // the adapter item.
                    String name = ((TextView) view.findViewById(R.id.txt_device))
                            .getText().toString();
                    String address = ((TextView) view
                            .findViewById(R.id.txt_address)).getText().toString();

                    // Both values are saved before the dialog opens, so they remain stored even
                    // when the user answers no.
                    pref.setPrefData("MSM2000BLE_NAME",name);
                    pref.setPrefData("MSM2000BLE_ADDRESS",address);

                    btdevice = name;
                    btaddress = address;
                    // Names of two characters or fewer get an error dialog instead; an empty row
                    // text, for example, has length 0 and takes the else branch.
                    if (btdevice.length() > 2) {
                        CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
                                BleActivity.this);
                        builder.setMessage(btdevice + "로 연결하시겠습니까?")
                                .setPositiveButton("예",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();

                                                // Result 1 tells the caller a reader was chosen and
                                                // saved under the MSM2000BLE keys.
                                                setResult(1);
                                                finish();
                                            }
                                        })
                                .setNegativeButton("아니오",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        builder.create().show();
                    } else {
                        CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
                                BleActivity.this);
                        builder.setMessage("리더기 선택이 올바르지 않습니다.")
                                .setPositiveButton("확인",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        builder.create().show();
                    }
                }
            });

            // Per-device callbacks are ignored here; only the finish event is used, to hide the
            // spinner.
            bluetoothHandler.setOnScanListener(new BluetoothHandler.OnScanListener() {
                @Override
                public void onScan(BluetoothDevice device, String deviceName, String address) {
                }

                @Override
                public void onScanFinished() {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                }
            });
        } else {
            // When already connected, refresh tears down the shared handler instead of scanning.
            bluetoothHandler.onPause();
            bluetoothHandler.onDestroy();
        }
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
