/*
 * Shows the installed version, read from a string resource, next to the version stored in
 * preferences. If the two match, the update button is hidden; otherwise the button opens the app's
 * store page through a market URI. checkMSM2100 is separate from that flow. When the "dongle"
 * preference is "msm2100", it creates or reuses a reader, passes it the singleton's token, sets an
 * observer that raises alerts for key-change results and init errors, and starts the reader.
 */
package com.mirenia.payat.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.kkokjee.MSM2100;
import com.mirenia.kkokjee.MSM2100Observer;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;

import java.util.Hashtable;

public class AppInfo extends FragmentNaviActivity {

	String version;
	String new_version;

	TextView lbl_Old_Version;
	TextView lbl_New_Version;

	Button btn_update;

	PrefUtil prefUtil;

	private MSM2100 msm2100 = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.appinfo);

		init();

		version = getResources().getString(R.string.version_info);

		lbl_Old_Version.setText("v" + version);
		
		prefUtil = new PrefUtil(this);
		// The installed version is the default, so with nothing stored both labels match and the
		// update button is hidden.
		new_version = prefUtil.getPrefData("version", version);
		
		String apphome = prefUtil.getPrefData("apphome", "none");
		lbl_New_Version.setText("v" + new_version);

		// This compares the displayed text, "v" prefix included, as exact strings. For example
		// "v1.0" and "v1.0.0" count as different and the button stays visible.
		if (lbl_Old_Version.getText().toString().equals(lbl_New_Version.getText().toString())) {
			btn_update.setVisibility(View.GONE);
		} else {
			btn_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse("market://details?id=com.mirenia.payat"));
					startActivity(it);
				}
			});
		}
	}

	private void init() {
		lbl_New_Version = (TextView) findViewById(R.id.lbl_new_version);
		lbl_Old_Version = (TextView) findViewById(R.id.lbl_old_version);

		btn_update = (Button) findViewById(R.id.btn_update);
	}

	public boolean checkMSM2100() {
		
		PayAtSingleton p = PayAtSingleton.getInstance();
		PrefUtil prefUtil = new PrefUtil(this);
		String dongle = prefUtil.getPrefData("dongle", "");
		
		// Any other value, including the empty default, returns false before any reader is created
		// or started.
		if(!dongle.equals("msm2100")) {
			return false;
		}
		
		// The reader is created once per activity instance and reused, but a new observer is set
		// on each call.
		if (msm2100 == null) {
			msm2100 = new MSM2100(this, prefUtil.getPrefData("van_tid", ""));
		}
		p.setICTypeSafecard();
		String payatToken = p.getToken();
		msm2100.setPayatToken(payatToken);
		msm2100.setObserver(new MSM2100Observer() {
			@Override
			public void onBattery(String battery) {
			}

			@Override
			public void onKeyChange(boolean result, String share) {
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

			}

			@Override
			public void onConnected() {

			}

			@Override
			public void onDisconnected() {

			}

			@Override
			public void onInitError(String errormsg) {
				// The alert is shown only while the field still holds a reader.
				if (msm2100 != null) {
					msm2100.alert(errormsg);
				}
			}
		});
		msm2100.start();
		return true;
	}
}
