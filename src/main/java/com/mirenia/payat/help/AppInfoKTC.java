/*
 * Shows a fixed version label and connects to a card reader each time the screen resumes. The
 * "dongle" preference picks the path: "msm2100" selects the wired reader; anything else selects
 * the BLE reader, whose saved name and address are required. Observer callbacks switch between the
 * pre-connection and device-info layouts and fill in the model, device id and DIKN fields. The
 * key-change, integrity and mutual buttons forward to whichever reader field is set. onStop stops
 * and clears both readers, so the next onResume builds new ones.
 */
package com.mirenia.payat.help;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.kkokjee.MSM2100;
import com.mirenia.kkokjee.MSM2100BLE;
import com.mirenia.kkokjee.MSM2100BLEObserver;
import com.mirenia.kkokjee.MSM2100Observer;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.more.DongleSetting;
import com.mirenia.util.CustomLog;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.Hashtable;

public class AppInfoKTC extends FragmentNaviActivity {

	String version;

	TextView lbl_Old_Version;
	
	
	
	/**
	 * The pre-connection layout is visible until onConnected; the device-info layout is visible
	 * only while a reader is connected.
	 */
	private LinearLayout layout_predeviceinfo = null;
	private LinearLayout layout_deviceinfo = null;
	private TextView dvc_modelversion = null;
	private TextView dvc_deviceid = null;
	private TextView dvc_dikn = null;
	private Button btn_keychange = null;
	private Button btn_integrity = null;
	private Button btn_mutual = null;
	
	Button btn_update;
	

	PrefUtil prefUtil;

	/**
	 * These are non-null only from their creation in checkMSM2100 until onStop clears them.
	 */
	private MSM2100 msm2100 = null;
	private MSM2100BLE msm2100ble = null;
	/**
	 * The last dialog is kept so that a new error dialog replaces it and onDestroy can dismiss it.
	 */
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.appinfo_ktc);

		init();

		version = getResources().getString(R.string.version_info);
		// The resource value is overwritten, so this constant is what the label shows and what
		// serves as the default stored version.
		version="######NPAYAT0100";

		lbl_Old_Version.setText(""+version);
		
		prefUtil = new PrefUtil(this);
		String new_version = prefUtil.getPrefData("version", version);
		String apphome = prefUtil.getPrefData("apphome", "none");

			// The update button gets its listener unconditionally; no version comparison is made
			// on this screen.
			btn_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse("market://details?id=com.mirenia.payat"));
					startActivity(it);
				}
			});
			
			
		btn_keychange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If neither reader exists, for example before onResume or after onStop, the
					// click does nothing.
					if (msm2100 != null) msm2100.keyChange(true);
					if (msm2100ble != null) msm2100ble.keyChange(true);
				}
			});

		btn_integrity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msm2100 != null) msm2100.checkIntegrity();
				if (msm2100ble != null) msm2100ble.checkIntegrity();
			}
		});
			
		btn_mutual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msm2100 != null) msm2100.checkMutual();
				if (msm2100ble != null) msm2100ble.checkMutual();
			}
		});

	}

	private void init() {
		lbl_Old_Version = (TextView) findViewById(R.id.lbl_old_version);

		btn_update = (Button) findViewById(R.id.btn_update);
		
		layout_predeviceinfo = (LinearLayout)findViewById(R.id.layout_predeviceinfo);
		layout_deviceinfo = (LinearLayout)findViewById(R.id.layout_deviceinfo);
		
		btn_keychange = (Button)findViewById(R.id.btn_keychange);
		btn_integrity = (Button)findViewById(R.id.btn_integrity);
		btn_mutual = (Button)findViewById(R.id.btn_mutual);
		dvc_modelversion = (TextView)findViewById(R.id.dvc_modelversion);
		dvc_deviceid = (TextView)findViewById(R.id.dvc_deviceid);
		dvc_dikn = (TextView)findViewById(R.id.dvc_dikn);
		
		// Starts in the disconnected state; the observers switch the layouts as the reader
		// connects or drops.
		layout_deviceinfo.setVisibility(View.GONE);
		layout_predeviceinfo.setVisibility(View.VISIBLE);
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, reusing a reader that still exists or creating one after onStop
		// has cleared it.
		checkMSM2100();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (msm2100 != null) {
			// Nulling after stop makes the next onResume create a fresh instance and makes the
			// button handlers and guarded callbacks ignore the stopped reader.
			msm2100.stop();
			msm2100 = null;
		}
		
		if (msm2100ble != null) {
			msm2100ble.stop();
			msm2100ble = null;
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the activity is torn down so its window is not left
		// attached to a destroyed activity.
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		super.onDestroy();
	}

	public boolean checkMSM2100() {
		
		PayAtSingleton p = PayAtSingleton.getInstance();
		PrefUtil prefUtil = new PrefUtil(this);
		
		String dongle = prefUtil.getPrefData("dongle", "");
		// The IC type is set on the singleton before the token is read; the BLE path sets it
		// again.
		p.setICTypeSafecard();
		String payatToken = p.getToken();
		
		// Any other value, including an empty preference, takes the BLE path.
		if(dongle.equals("msm2100")){
			if (msm2100 == null) {
				msm2100 = new MSM2100(this, prefUtil.getPrefData("van_tid", ""));
			}
			
			msm2100.setPayatToken(payatToken);
			msm2100.setObserver(new MSM2100Observer() {
				
				@Override
				public void onBattery(String battery) {
				}
	
				@Override
				public void onKeyChange(boolean result, String share) {
					// If onStop has already cleared the field, the callback returns without
					// alerting.
					if (msm2100 == null) return;
					if (result) {
						msm2100.alert("성공적으로 키 교체가 이루어졌습니다");
					} else {
						msm2100.alert("키 교체에 실패하였습니다");
					}
				}
	
				@Override
				public void onCardReading(boolean result, byte[] data, String payatdata) {
					
				}
	
				@Override
				public void onReadyToRead() {
	
				}
	
				@Override
				public void onSystemInfo(Hashtable<String, String> table) {
					String device_id	= table.get("DEVICE");
					// This is Java string concatenation, so a missing key shows as the text
					// "null". For example, MODEL "A1" with no VERSION gives "A1null".
					String model_version	= table.get("MODEL") + table.get("VERSION");
					String dikn	= table.get("DIKN");
					
					dvc_modelversion.setText(model_version);
					dvc_deviceid.setText(device_id);
					dvc_dikn.setText(dikn);
				}
	
				@Override
				public void onConnected() {
					// The loading modal is turned off on both connect and disconnect, so it closes
					// however the attempt ends.
					LoadingDialog.modalOffLoading();
					layout_deviceinfo.setVisibility(View.VISIBLE);
					layout_predeviceinfo.setVisibility(View.GONE);
					
				}
	
				@Override
				public void onDisconnected() {
					LoadingDialog.modalOffLoading();
					layout_deviceinfo.setVisibility(View.GONE);
					layout_predeviceinfo.setVisibility(View.VISIBLE);
					
				}
	
				@Override
				public void onInitError(String errormsg) {
					if (msm2100 != null) {
						// The listener is empty: dismissing the error alert takes no further
						// action.
						msm2100.alert(errormsg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
					}
				}
			});
			msm2100.start();
			return true;
			
		} else {
			
			p.setICTypeSafecard();	
			String ble_devicename = prefUtil.getPrefData("MSM2000BLE_NAME", "");
			String ble_address = prefUtil.getPrefData("MSM2000BLE_ADDRESS", "");
			
			CustomLog.e(ble_devicename+"/"+ble_address+"   => MSM2100BLE");
			CustomLog.e(ble_devicename+"/"+ble_address+"   => MSM2100BLE");
			CustomLog.e(ble_devicename+"/"+ble_address+"   => MSM2100BLE");
			CustomLog.e(ble_devicename+"/"+ble_address+"   => MSM2100BLE");

			// An empty preference, or one shorter than two characters, means no BLE reader has
			// been chosen. A dialog then sends the user to DongleSetting and false is returned
			// without creating a reader.
			if((ble_devicename.length()<2 || ble_address.length()<2)){
				CustomDialogTypeShortButton.Builder Builder_error = new CustomDialogTypeShortButton.Builder(AppInfoKTC.this);
				Builder_error.setMessage("BLE 리더기의 경우 '앱설정 -> 리더기변경' 메뉴에서 최초 선택을 하여야 합니다").setPositiveButton("예", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent it = new Intent(AppInfoKTC.this, DongleSetting.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(it);
					}
				});
				// Any earlier error dialog is dismissed first, so only one is kept in the field.
				if (dialog != null && dialog.isShowing()) dialog.dismiss();
				dialog = Builder_error.create();
				dialog.show();
				return false;
			} else {
				// As on the wired path, an existing BLE reader is reused and only its token and
				// observer are replaced.
				if (msm2100ble == null) {
					msm2100ble = new MSM2100BLE(this, prefUtil.getPrefData("van_tid", ""), ble_devicename, ble_address);
				}
				
				msm2100ble.setPayatToken(payatToken);
				msm2100ble.setObserver(new MSM2100BLEObserver() {
					
					@Override
					public void onBattery(String battery) {
					}
		
					@Override
					public void onKeyChange(boolean result, String share) {
						if (msm2100ble == null) return;
						if (result) {
							msm2100ble.alert("성공적으로 키 교체가 이루어졌습니다");
						} else {
							msm2100ble.alert("키 교체에 실패하였습니다");
						}
					}
		
					@Override
					public void onCardReading(boolean result, byte[] data, String payatdata) {
						
					}
		
					@Override
					public void onReadyToRead() {
		
					}
		
					@Override
					public void onSystemInfo(Hashtable<String, String> table) {
						String device_id	= table.get("DEVICE");
						String model_version	= table.get("MODEL") + table.get("VERSION");
						String dikn	= table.get("DIKN");
						
						dvc_modelversion.setText(model_version);
						dvc_deviceid.setText(device_id);
						dvc_dikn.setText(dikn);
					}
		
					@Override
					public void onConnected() {
						LoadingDialog.modalOffLoading();
						layout_deviceinfo.setVisibility(View.VISIBLE);
						layout_predeviceinfo.setVisibility(View.GONE);
						
					}
		
					@Override
					public void onDisconnected() {
						LoadingDialog.modalOffLoading();
						layout_deviceinfo.setVisibility(View.GONE);
						layout_predeviceinfo.setVisibility(View.VISIBLE);
						
					}
		
					@Override
					public void onInitError(String errormsg) {
						if (msm2100ble != null) {
							msm2100ble.alert(errormsg, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
						}	
					}
				});
				msm2100ble.start();
				return true;
			}
		}
	}
}
