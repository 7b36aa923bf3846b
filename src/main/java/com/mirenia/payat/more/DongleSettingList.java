/*
 * Lets the user choose a Bluetooth device, either as the card reader ("dongle") or, when started
 * with extra type "print", as a printer. onCreate lists already bonded devices, and the search
 * button starts discovery, whose results reach bluetooth_receiver and are added to
 * bluetooth_array, which BluetoothListAdapter renders. Tapping a row pairs through an RFCOMM
 * socket if needed, then setDongle maps the device name to a type. In reader mode that type is
 * posted to the server and DongleSettinRunnable handles the reply; in print mode the type and
 * address are returned to the caller as the activity result. The fields address and dogle_type
 * carry the choice from the click to the closing dialogs.
 */
package com.mirenia.payat.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.payment.MemoDialog;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DongleSettingList extends FragmentNaviActivity implements
		View.OnClickListener {

	/* 블루투스관련 변수 */
	private TextView dogle_search_txt;
	private Button btn_dongle_search;
	private BluetoothAdapter bluetoothAdapter;
	private ProgressBar bluetooth_progressBar;
	private ListView bluetooth_list;
	/**
	 * Same list object that is handed to BluetoothListAdapter, so appending here and calling
	 * notifyDataSetChanged is how new rows appear.
	 */
	private ArrayList<BluetoothData> bluetooth_array;
	private BluetoothListAdapter bluetooth_adapter;
	/**
	 * Only assigned by connectPairing on its worker thread; closed in onDestroy if a connection
	 * was attempted.
	 */
	private BluetoothSocket socket = null;
	/**
	 * accountCode and accountMessage are filled by the HTTP success callback and read later by
	 * DongleSettinRunnable and dialog 21543; they start empty, so an empty reply reads as failure.
	 */
	private String accountCode = "";
	private String accountMessage = "";
	private PrefUtil prefUtil = null;
	private String token = "";
	/* 동글 변수 */
	private String dogle_type = "";
	/**
	 * Every address seen by ACTION_FOUND, including devices later filtered out or left unlisted
	 * for lacking a name, so getFound ignores repeat broadcasts for them.
	 */
	private ArrayList<String> dvice_address_array;
	/**
	 * Fixed service UUID passed to createRfcommSocketToServiceRecord when pairing an unbonded
	 * device.
	 */
	private static final UUID uuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private DongleSettinRunnable dongleSettinRunnable = null;
	/**
	 * Starts as the count of all bonded devices, including ones hidden by the printer filter, and
	 * after each listed discovery result becomes the list size; onClick shows the "searching" hint
	 * only while it is 0.
	 */
	private int paired_size = 0;
	/**
	 * Name shown in the connection-failure dialog 21545; set only on the unbonded path before
	 * connecting.
	 */
	private String dogle_select_txt;
	private TextView dongle_setting_list_title;
	/**
	 * True when the launching intent's "type" extra equals "print" ignoring case; switches the
	 * name filter, the title and setDongle's mapping.
	 */
	private Boolean isPrint = false;
	
	/**
	 * Address of the last tapped row; saved as "dongleip" or returned as "printip" when the user
	 * confirms the final dialog.
	 */
	String address = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dongle_setting_list);

		// isPrint must be set before init(), because init() picks the screen title from it.
		if (getIntent().hasExtra("type")) {
			if (getIntent().getExtras().getString("type").equalsIgnoreCase(
					"print"))
				isPrint = true;
		}

		/* 버튼, 리스트, 어댑터 등을 선언 */
		init();

		// Token is read once here and reused for every dongle-setting request from this screen.
		token = PayAtSingleton.getInstance().getToken();

		// 블루투스 켜지지 않았을때는 켠다.
		if (bluetoothAdapter.getState() != bluetoothAdapter.STATE_TURNING_ON
				|| bluetoothAdapter.getState() != bluetoothAdapter.STATE_ON) {
			bluetoothAdapter.enable();
		}

		// 블루투스 디바이스를 찾으면 아래 BroadcastReceiver 의 bluetooth_receiver 호출
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver is registered under two filters; the single unregisterReceiver in onDestroy
		// removes it for both.
		registerReceiver(bluetooth_receiver, filter);

		// 블루투스 디바이스 검색 종료되면 아래 BroadcastReceiver 의 bluetooth_receiver 호출
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(bluetooth_receiver, filter);

		// Bonded devices are listed at once, without discovery; unbonded ones appear only after
		// the search button is pressed.
		doPairing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KkokjeeUtil.clearApplicationCache(this, null);

		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		this.unregisterReceiver(bluetooth_receiver);

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// 1 단계 소켓 해제 시도
				CustomLog.i("DongleSettingList", e.getMessage());
			}
		}
	}

// 블루투스 이름변경 메모팝업
	private Dialog onMemoDialog(String title, String msg,
			final BluetoothData bluetoothData) {
		// The alias entered here is stored in preferences keyed by the device address, which
		// getView reads back as the row label.
		final MemoDialog.Builder memo_dialog = new MemoDialog.Builder(this);
		memo_dialog.setDongleSetting().setData(title, msg)
				.setPositiveButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String rtnValue = memo_dialog.returnData();

						// Blank or whitespace-only input, e.g. "  ", trims to length 0, so the
						// existing alias or the device name stays.
						if (rtnValue.trim().length() > 0) {
							prefUtil.setPrefData(bluetoothData.getAddress(),
									rtnValue);
							bluetooth_adapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// The dialog is only built here; renameItemClick shows it.
		return memo_dialog.create();
	}

	private void init() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetooth_array = new ArrayList<BluetoothData>();
		dvice_address_array = new ArrayList<String>();
		// Row clicks come back through these two callbacks: rename opens the alias dialog, change
		// selects the device.
		bluetooth_adapter = new BluetoothListAdapter(this, // 블루투스 리스트 어뎁터 객체 선언
				R.layout.dongle_list_item, bluetooth_array,
				new onBluetoothItemClick() {

					@Override
					public void renameItemClick(int position,
							BluetoothData bluetoothData) {
						CustomLog.e("renameItemClick ");
						// Current alias, falling back to the device name, becomes the dialog
						// title.
						String title = prefUtil.getPrefData(
								bluetoothData.getAddress(),
								bluetoothData.getName());
						onMemoDialog(title, "", bluetoothData).show();

					}

					@Override
					public void chanegeItemClick(int position,
							BluetoothData bluetoothData) {
						CustomLog.e("chanegeItemClick ");
						// Discovery is stopped before connecting or selecting, so no further
						// ACTION_FOUND updates arrive during the selection.
						bluetoothAdapter.cancelDiscovery();
						
						// Remembered in the field because the final dialogs, built later, save or
						// return it.
						address = bluetoothData.getAddress();
						CustomLog.e("address: "+address);
						BluetoothDevice device = bluetoothAdapter
								.getRemoteDevice(address);

						CustomLog.e("device.getName() = > " + device.getName());
						// Unbonded devices must first connect over RFCOMM, which pairs them;
						// bonded ones go straight to setDongle.
						if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
							CustomLog.i("connecting...");
							dogle_select_txt = device.getName();
							// connect() blocks, so it runs off the UI thread; connectPairing posts
							// its outcome back.
							new Thread(new Runnable() {
								public void run() {
									connectPairing(device);
								}
							}).start();
						} else {
							CustomLog.i("paired");
							setDongle(device.getName());
						}
					}

				});
		// prefUtil must exist before the list is attached below, because getView reads labels and
		// highlights through it.
		prefUtil = new PrefUtil(this);

		// One runnable instance is reused for every server request; it reads the shared result
		// fields when posted.
		dongleSettinRunnable = new DongleSettinRunnable();

		bluetooth_list = (ListView) findViewById(R.id.bluetooth_list);
		dogle_search_txt = (TextView) findViewById(R.id.dogle_search_txt);
		btn_dongle_search = (Button) findViewById(R.id.btn_dongle_search);
		bluetooth_progressBar = (ProgressBar) findViewById(R.id.bluetooth_progressBar);

		btn_dongle_search.setOnClickListener(this); // 리스너 객체 생성

		bluetooth_list.setAdapter(bluetooth_adapter);
		// Colour 0 is fully transparent, so the list shows the layout background behind it.
		bluetooth_list.setCacheColorHint(0);
		bluetooth_list.setBackgroundColor(0);
		dongle_setting_list_title = (TextView) findViewById(R.id.dongle_setting_list_title);

		if (isPrint)
			dongle_setting_list_title.setText("프린트 설정");
	}

	@Override
	public void onClick(View view) {

		if (view == btn_dongle_search) {
			// 블루투스가 켜져 있지 않을때는 안내 팝업을 띄움
			if (bluetoothAdapter.getState() == bluetoothAdapter.STATE_ON) {

				if (paired_size == 0) {
					dogle_search_txt.setVisibility(View.VISIBLE);
					dogle_search_txt.setText("기기를 검색하는 중입니다.");
				}
				bluetooth_progressBar.setVisibility(View.VISIBLE);

				// Pressing the button again while discovery runs stops it, since doDiscovery
				// toggles.
				doDiscovery(); // 디바이스 검색 메소드 호출
			} else {
				onCreateDialog(21546).show();
			}
		}
	}

	@SuppressLint("NewApi")
	private void doPairing() { // 페어링된 블루투스 디바이스를 리스트에 추가

		// Reads the adapter's current bond list once; devices bonded later show up only through
		// discovery or a new screen.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();

		paired_size = pairedDevices.size(); // 페어링 되어 있는 디바이스 갯수 체크

		if (pairedDevices.size() > 0) {
			// In print mode a named device is kept only if its lower-cased name contains "smp-" or
			// "spp-"; e.g. "SPP-R200II" stays and "K2 Reader" is skipped. Devices with a null or
			// blank name bypass the filter and are always added.
			for (BluetoothDevice device : pairedDevices) {
				try {
					// 다음과 같이 연결 기기명과 맥 주소를 알 수 있음
					BluetoothData bluetoothData = new BluetoothData(
							device.getName(), device.getAddress()); // 블루투스 데이터
																	// 객체 생성
					if (device.getName() != null
							&& device.getName().trim().length() != 0) {
						
						String deviceName = device.getName().trim().toLowerCase();
						
						// 프린트 설정일 때는 프린터 기기만 보여준다.
						if(isPrint && deviceName.indexOf("smp-") < 0
								&& deviceName.indexOf("spp-") < 0)
							continue;
					}
					
					bluetooth_array.add(bluetoothData);
				} catch (Exception e) {
					// Failure on one device is logged and the loop goes on with the rest.
					e.printStackTrace();
				}
			}
		} else {
			// Shown only when no device is bonded at all; if all bonded devices are filtered out,
			// the list is just empty.
			dogle_search_txt.setVisibility(View.VISIBLE);
			dogle_search_txt.setText("등록된 기기가 없습니다.");
		}
	}

	/**
	 * Toggles discovery and swaps the button image between search and stop;
	 * ACTION_DISCOVERY_FINISHED restores the search image when discovery ends by itself.
	 */
	private void doDiscovery() { // 검색중이면 검색을 중지하고, 아니면 검색을 시작한다.
		if (bluetoothAdapter.isDiscovering()) {
			btn_dongle_search.setBackgroundResource(R.drawable.btn_search_black);
			bluetoothAdapter.cancelDiscovery();
		} else {
			btn_dongle_search
					.setBackgroundResource(R.drawable.btn_stop_search_black);
			bluetoothAdapter.startDiscovery();
		}
	}

	/**
	 * On success it calls setDongle with the device name; on IOException it closes the socket and
	 * shows dialog 21545 naming dogle_select_txt.
	 */
	private void connectPairing(BluetoothDevice device) {
		try {
			// connect() blocks until it succeeds or throws, so the list click runs this on a thread
			// of its own; what follows is shown on the UI thread, unless the screen is gone.
			socket = device.createRfcommSocketToServiceRecord(uuid);
			socket.connect();

			CustomLog.i("DongleSettingList", "connect");
			runOnUiThread(new Runnable() {
				public void run() {
					// The screen may have been closed while connect() was blocking; showing a
					// dialog on a destroyed activity would fail.
					if (!isDestroyed())
						setDongle(device.getName());
				}
			});

		} catch (IOException e) {
			try {
				socket.close(); // 2 단계 소켓 해제 시도

				runOnUiThread(new Runnable() {
					public void run() {
						if (!isDestroyed())
							onCreateDialog(21545).show();
					}
				});
				CustomLog.i("DongleSettingList", "1  " + e.getMessage());
			} catch (Exception e2) {
				CustomLog.i("DongleSettingList", "2  " + e2.getMessage());
			}
		}
	}

	// 블루투스 디바이스가 검색되면 그 정보를 리스트뷰에 삽입
	private final BroadcastReceiver bluetooth_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Handles two actions: ACTION_FOUND appends a new device row,
			// ACTION_DISCOVERY_FINISHED resets the search UI.
			String action = intent.getAction(); // 인텐트로부터 액션을 얻는다.

			CustomLog.i("DongleSettingList", "action: " + action);

			if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 새로운 디바이스가 검색됬을때 검색된 디바이스 정보를
																// 리스트뷰에 넣어준다.

				// 인텐트에서 검색된 디바이스를 추출
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Bonded devices are skipped because doPairing has already listed them.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					if (getFound(device.getAddress())) {
						dogle_search_txt.setVisibility(View.GONE);
						// The address is recorded before the name checks, so a device filtered out
						// here is also ignored on later broadcasts.
						dvice_address_array.add(device.getAddress());
						if (device.getName() != null
								&& device.getName().trim().length() != 0) {

							String deviceName = device.getName().trim().toLowerCase();
							
							// This return happens after the address was recorded, so the list is
							// not refreshed and paired_size is not updated for filtered printers.
							if(isPrint && deviceName.indexOf("smp-") < 0
									&& deviceName.indexOf("spp-") < 0)
								return;
							
							BluetoothData bluetoothData = new BluetoothData(
									device.getName(), device.getAddress());
							bluetooth_array.add(bluetoothData);
						}
						// Also runs for a nameless device, which is not added; paired_size then
						// just re-reads the unchanged list size.
						bluetooth_adapter.notifyDataSetChanged(); // 리스트 갱신
						paired_size = bluetooth_array.size();
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {

				setProgressBarIndeterminateVisibility(false);
				bluetooth_progressBar.setVisibility(View.INVISIBLE);
				btn_dongle_search
						.setBackgroundResource(R.drawable.btn_search_black);

				// getCount includes bonded rows, so the "nothing found" text appears only when the
				// list is entirely empty.
				if (bluetooth_adapter.getCount() == 0) {
					dogle_search_txt.setVisibility(View.VISIBLE);
					dogle_search_txt.setText("검색된 기기가 없습니다.");
				}
			}

		}
	};

	/**
	 * Returns true when the address is not yet in dvice_address_array, i.e. the device is new; a
	 * linear scan.
	 */
	private boolean getFound(String ipAddress) { // 리스트에 같은 주소값이 있는지

		boolean check = true; // 같은값이 없다면 추가시켜야함으로 true

		for (int i = 0; i < dvice_address_array.size(); i++) { // 저장된 목록을 불러온다.

			String getVal = dvice_address_array.get(i); // 현재 인덱스의 값을 꺼내온다.

			if (getVal.equals(ipAddress)) { // 같은 값이 있다면 해당 메소드 빠져나간다.
				check = false;
				break;
			}
		}

		return check;
	}

	private void setDongle(String name) {
		// Order matters. The exact "SPP-R200II" check must come before the broader spp pattern, or
		// that model would map to spp200. The loose "sh" pattern matches any name containing those
		// two letters, so it stays after the more specific ones. A device without a name is
		// unsupported.
		if (name == null) name = "";
		// Printer mapping, e.g. "SPP-R200II" gives spp200ii, "SPP-R310" gives spp200, "SMP-A1"
		// gives "smp-a1" and "SHX" gives sh2000; each shows dialog 200111, anything else shows
		// 20114.
		if (isPrint) {
			if (name.equalsIgnoreCase("SPP-R200II")) {
				CustomLog.i("DongleSettingList", "name spp: " + name);
				dogle_type = "spp200ii";
				onCreateDialog(200111).show();
			} else if (name.matches("(?i).*spp.*")) {
				CustomLog.i("DongleSettingList", "name spp: " + name);
				dogle_type = "spp200";
				onCreateDialog(200111).show();
			} else if (name.toLowerCase().indexOf("smp-") >= 0) {
				CustomLog.i("DongleSettingList", "name syncrown: " + name);
				// For these printers the stored type is the whole lower-cased device name, not a
				// fixed model string.
				dogle_type = name.toLowerCase();
				onCreateDialog(200111).show();
			} else if (name.matches("(?i).*sh.*")) {
				CustomLog.i("DongleSettingList", "name sh: " + name);
				dogle_type = "sh2000";
				onCreateDialog(200111).show();
			} else {
				onCreateDialog(20114).show();
			}

			// The shared static DongleSetting.dogle_type is overwritten only when it already holds
			// a non-null value; an unsupported name writes the previous dogle_type.
			if (DongleSetting.dogle_type != null)
				DongleSetting.dogle_type = dogle_type;
		} else {
			// Reader mapping with request type: "k2" gives k2smart (1), exact "SPP-R200II" gives
			// spp200ii (4), other "spp" gives spp200 (3), "sh" gives sh2000 (2), "uids" gives g7
			// (5). "K2" is tested first, so a name containing both "k2" and "spp" maps to k2smart.
			if (name.matches("(?i).*k2.*")) {
				CustomLog.i("DongleSettingList", "name k2: " + name);
				dogle_type = "k2smart";
				httpConnectDongleSetting(dongleSettinRunnable, 1);
			} else if (name.equalsIgnoreCase("SPP-R200II")) {
				CustomLog.i("DongleSettingList", "name spp: " + name);
				dogle_type = "spp200ii";
				httpConnectDongleSetting(dongleSettinRunnable, 4);
			} else if (name.matches("(?i).*spp.*")) {
				CustomLog.i("DongleSettingList", "name spp: " + name);
				dogle_type = "spp200";
				httpConnectDongleSetting(dongleSettinRunnable, 3);
			} else if (name.matches("(?i).*sh.*")) {
				CustomLog.i("DongleSettingList", "name sh: " + name);
				dogle_type = "sh2000";
				httpConnectDongleSetting(dongleSettinRunnable, 2);
			} else if (name.matches("(?i).*UIDS.*") || name.matches("(?i).*uids.*")) {
				CustomLog.i("DongleSettingList", "name spp: " + name);
				dogle_type = "g7";
				httpConnectDongleSetting(dongleSettinRunnable, 5);
			} else {
				onCreateDialog(20114).show();
			}

			if (DongleSetting.dogle_type != null)
				DongleSetting.dogle_type = dogle_type;
		}
	}

	/**
	 * type 1 to 5 picks the dongle value sent with the token; any other type sends nothing and
	 * shows no loading dialog. The result is handled asynchronously through connectObsever.
	 */
	protected void httpConnectDongleSetting(final Runnable run, int type) {
		// Created on the calling thread, which is the UI thread here, so run executes there and
		// can show dialogs.
		final Handler handler = new Handler(); // run 객체를 쓰기 위한 핸들러

		AsyncHttpConnecter.ConnectorObsever connectObsever = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> list) {
				// Each row overwrites the pair, so the last row's code and message decide the
				// outcome.
				for (JSONObject row : list) {
					try {
						accountCode = row.getString("code");
						accountMessage = row.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// run reads accountCode, so it is posted only after the fields are set.
				handler.post(run);

				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {
				// A network failure shows 21542 and leaves dogle_type unsaved.
				LoadingDialog.modalOffLoading();
				onCreateDialog(21542).show();
			}

		};

		// The five branches differ only in the dongle value sent; the endpoint and loading text
		// are the same.
		if (type == 1) {
			LoadingDialog.modalOnLoading(this, "리더기 변경중...");

			AsyncHttpConnecter conn = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getDongleSetting(this), connectObsever, this);

			conn.startConnectExecute("token", token, "dongle", "k2smart");
		} else if (type == 2) {
			LoadingDialog.modalOnLoading(this, "리더기 변경중...");

			AsyncHttpConnecter conn = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getDongleSetting(this), connectObsever, this);

			conn.startConnectExecute("token", token, "dongle", "sh2000");
		} else if (type == 3) {
			LoadingDialog.modalOnLoading(this, "리더기 변경중...");

			AsyncHttpConnecter conn = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getDongleSetting(this), connectObsever, this);

			conn.startConnectExecute("token", token, "dongle", "spp200");
		} else if (type == 4) {
			LoadingDialog.modalOnLoading(this, "리더기 변경중...");

			AsyncHttpConnecter conn = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getDongleSetting(this), connectObsever, this);

			conn.startConnectExecute("token", token, "dongle", "spp200ii");
		} else if (type == 5) {
			LoadingDialog.modalOnLoading(this, "리더기 변경중...");

			AsyncHttpConnecter conn = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getDongleSetting(this), connectObsever, this);

			conn.startConnectExecute("token", token, "dongle", "g7");
		}
	}

	/**
	 * Server code "200" counts as success; any other code, including the initial empty one, shows
	 * 21543 with the server message.
	 */
	class DongleSettinRunnable implements Runnable {
		@Override
		public void run() {
			// On success the dongle type is saved before the confirmation dialog is built. The
			// dialog text uses dogle_type at creation time.
			if (accountCode.equals("200")) {
				prefUtil.setPrefData("dongle", dogle_type);
				onCreateDialog(21544).show();
			} else {
				onCreateDialog(21543).show();
			}
		}
	}

	/**
	 * Returns null for an id not listed here, and callers call show() on the result directly, so
	 * only listed ids may be passed.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		CustomDialogTypeShortButton.Builder builder;

		switch (id) {
		case 20114:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("지원하지않는 블루투스 장치입니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

			dialog = builder.create();
			break;
		case 21542:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.").setNegativeButton(
					"예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			break;
		case 21543:

			builder = new CustomDialogTypeShortButton.Builder(this);
			// accountMessage comes from the last server reply, so it is empty if the reply had no
			// rows.
			builder.setMessage("리더기 변경에 실패하였습니다.\n" + accountMessage)
					.setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

			dialog = builder.create();
			break;
		case 21544:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("리더기를 " + dogle_type + "로 설정합니다.")
					.setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// finish() only schedules closing, so the address is still
									// saved in the lines after it.
									finish();
									
									prefUtil.setPrefData("dongleip", address); // 선택한 기기 주소를 저장
									CustomLog.e("address", address);
								}
							});

			dialog = builder.create();
			break;
		case 200111:
			builder = new CustomDialogTypeShortButton.Builder(this);
			// On confirm the choice is returned in the result bundle as "printip" and "printname"
			// with RESULT_OK.
			builder.setMessage(dogle_type + " 프린트 설정이 완료되었습니다.")
					.setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Bundle bundle = new Bundle();
									Intent intent = new Intent();
									bundle.putString("printip", address);
									bundle.putString("printname", dogle_type);
									// Preferences are written in this handler only when prefUtil
									// is null at this point; otherwise the choice is passed on
									// through the result bundle alone.
									if (prefUtil == null) {
										prefUtil = new PrefUtil(
												DongleSettingList.this);
										if (isPrint) {
											prefUtil.setPrefData("printname",
													dogle_type);
											prefUtil.setPrefData("printip",
													address);
										} else {
											prefUtil.setPrefData("dongleip",
													address); // 선택한 기기 주소를 저장
											CustomLog.e("address",
													address);
										}

									}

									intent.putExtras(bundle);
									setResult(RESULT_OK, intent);
									dialog.dismiss();
									finish();
								}
							});
			dialog = builder.create();
			break;
		case 21545:
			builder = new CustomDialogTypeShortButton.Builder(this);
			// dogle_select_txt is set only on the unbonded path, the only path that can reach this
			// dialog.
			builder.setMessage(dogle_select_txt + "(와)과 연결에 실패하였습니다.")
					.setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

			dialog = builder.create();
			break;

		case 21546:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("블루투스를 켜주세요.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

			dialog = builder.create();
			break;
		}

		return dialog;

	}

	/**
	 * Name can be null, because doPairing also lists bonded devices without a name.
	 */
	class BluetoothData {
		private String Name;
		private String Address;

		public BluetoothData(String name, String address) {
			this.Name = name;
			this.Address = address;
		}

		public String getName() {
			return Name;
		}

		public String getAddress() {
			return Address;
		}
	}

	/**
	 * Each row has an edit button that opens the rename dialog and a text label that selects the
	 * device; both report through onBluetoothItemClick.
	 */
	class BluetoothListAdapter extends ArrayAdapter<BluetoothData> {

		private ArrayList<BluetoothData> items;
		onBluetoothItemClick bluetoothItemClick;

		public BluetoothListAdapter(Context context, int textViewResourceId,
				ArrayList<BluetoothData> items,
				onBluetoothItemClick bluetoothItemClick) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.bluetoothItemClick = bluetoothItemClick;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			View v = view;
			// Recycled row views are reused, which is why listeners and text are set again on
			// every call.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dongle_list_item, null);
			}

			// 지정된 위치(position)에 있는 데이터 리스트를 차례대로 참조함
			final BluetoothData bluetooth_data = items.get(position);

			if (bluetooth_data != null) {
				ImageButton btn_edit = (ImageButton) v
						.findViewById(R.id.btn_edit);
				btn_edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CustomLog.e("ONCLICK RENAME BUTTON");
						onBluetoothItemClick itemClick = bluetoothItemClick;
						if (itemClick != null) {
							itemClick.renameItemClick(position,
									bluetooth_data);
						}
					}
				});

				TextView dogle_list_txt = (TextView) v
						.findViewById(R.id.dogle_list_txt);
				dogle_list_txt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBluetoothItemClick itemClick = bluetoothItemClick;
						if (itemClick != null) {
							itemClick.chanegeItemClick(position, bluetooth_data);
						}
					}

				});
				if (dogle_list_txt != null) {
					// Label is the alias stored under the address, falling back to the device
					// name.
					String text = prefUtil.getPrefData(
							bluetooth_data.getAddress(),
							bluetooth_data.getName());
					if (text == null) text = ""; // a device without a name and alias
					
					// The saved printer address is drawn orange and the saved reader address blue;
					// if both match, the blue tag wraps the orange one.
					if(prefUtil.getPrefData("printip", null) != null && 
							bluetooth_data.getAddress().equalsIgnoreCase(
							prefUtil.getPrefData("printip", null))){
						text = "<font color='#FF7903'>" + text + "</font>";
					}
					if(prefUtil.getPrefData("dongleip", null) != null && 
							bluetooth_data.getAddress().equalsIgnoreCase(
									prefUtil.getPrefData("dongleip", null))){
						text = "<font color='#43a3da'>" + text + "</font>";
					}
					
					dogle_list_txt.setText(Html.fromHtml(text)); // 블루투스의 이름
																	// 값을 보여준다.
					CustomLog.e("\tbluetooth_data.getAddress()  = > "
							+ bluetooth_data.getAddress());
				}

				// The address is the row's tag, identifying which device the view currently shows.
				v.setTag(bluetooth_data.getAddress());
			}
			return v;
		}
	}

	/**
	 * Callbacks that the adapter invokes with the row position and its data; the implementation is
	 * supplied in init().
	 */
	public interface onBluetoothItemClick {
		public void renameItemClick(int position, BluetoothData bluetoothData);

		public void chanegeItemClick(int position, BluetoothData bluetoothData);
	}

}
