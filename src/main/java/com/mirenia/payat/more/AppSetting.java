/*
 * Settings screen that routes to the printer, program info, product and account-switch screens and
 * toggles push notifications. The push checkbox starts from the stored key_push_check preference.
 * Each toggle writes the new value, sends it to the server, and PushEnabledRunnable then either
 * adopts it as push_check_status or restores the previous value when the reply is not "200".
 * restoringPush keeps that restore from triggering another request.
 */
package com.mirenia.payat.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.AppInfo;
import com.mirenia.payat.help.AppInfoKTC;
import com.mirenia.payat.payment.PrintSetting;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.WheelDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting extends FragmentNaviActivity implements View.OnClickListener {
	private Button                     btn_printer_setting, 
								       btn_program_info,
									   btn_change_product,
									   btn_account_change;
	private RelativeLayout             btn_setting_push;
	private PrefUtil                   prefUtil;
	private CheckBox                   push_check;
	/**
	 * Last push state the server accepted, or the stored one at startup; only "false" means off,
	 * any other value including empty means on.
	 */
	private String                     push_check_status;
	
	private PushEnabledRunnable        pushEnabledRunnable;
	private String                     uuid;
	private String                     token;
	/**
	 * Code from the latest push reply; reset to empty on failure so the runnable treats it as
	 * rejected.
	 */
	private String                     accountCode = "";
	private String                     accountMessage;
	private WheelDialog                wheelDialog;
	/**
	 * True only while PushEnabledRunnable resets the checkbox, so the listener ignores the
	 * setChecked it causes.
	 */
	private boolean                    restoringPush;
	public static AppSetting instance;

	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.app_setting);

		PayAtSingleton pas = PayAtSingleton.getInstance();
		pas.getSubType();
		pas.getStep();
		
		// Token and UUID are read once here and reused for every push request from this screen.
		token = pas.getToken();
		uuid  = pas.getUUID();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(this);
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) instance = null;
		super.onDestroy();
		KkokjeeUtil.clearApplicationCache(this, null);
	}
	
	private void init() {
		pushEnabledRunnable = new PushEnabledRunnable();
		btn_printer_setting = (Button)findViewById(R.id.btn_printer_setting);
		btn_program_info = (Button)findViewById(R.id.btn_program_info);
		btn_change_product = (Button)findViewById(R.id.btn_change_product);
		btn_account_change = (Button)findViewById(R.id.btn_account_change);
		
		btn_printer_setting.setOnClickListener(this);
		btn_account_change.setOnClickListener(this);
		
		push_check = (CheckBox)findViewById(R.id.setting_option);
		
		PayAtSingleton.getInstance().getStep();
		
		btn_program_info.setOnClickListener(this);
		btn_change_product.setOnClickListener(this);
		prefUtil = new PrefUtil(this);
		btn_setting_push = (RelativeLayout)findViewById(R.id.btn_setting_push);
		
		// Personal mode hides the push row, though the checkbox below is still initialised.
		if(PayAtSingleton.isPersonal()) {
			btn_setting_push.setVisibility(View.GONE);
		}
		push_check_status = prefUtil.getPrefData("key_push_check", "");
		// A missing preference reads as "" here and shows the box checked.
		if (push_check_status.equals("false")) {
			push_check.setChecked(false);
		} else {
			push_check.setChecked(true);
		}	
		
		// Attached after the initial setChecked, so restoring the stored state sends no request.
		push_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (restoringPush) {
					return;
				}
				if (!isChecked) {
					// The preference is written before the server replies; the runnable puts
					// push_check_status back if the reply is not code 200.
					prefUtil.setPrefData("key_push_check", "false");
					httpConnectPushSetting(pushEnabledRunnable, 140002, "no");

				} else if (isChecked) {
					prefUtil.setPrefData("key_push_check", "true");
					httpConnectPushSetting(pushEnabledRunnable, 140002, "yes");
				}
			}
		});
	}
	
	protected void httpConnectPushSetting(Runnable runnable, int flag, String pushCheck) {
		final Handler handler = new Handler();
		final Runnable onSuccess = runnable;
		AsyncHttpConnecter.ConnectorObsever obs = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> arrayJo) {
				for (JSONObject jo : arrayJo) {
					try {
						// With several objects in the reply, the last one decides accountCode and
						// accountMessage.
						accountCode = jo.getString("code");
						accountMessage = jo.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted through the handler created on the calling UI thread, so the checkbox is
				// touched there.
				handler.post(onSuccess);
				if(wheelDialog != null)
				wheelDialog.dismiss();
			}

			@Override
			public void connectionFail() {
				if(wheelDialog != null)
				wheelDialog.dismiss();
				// Clearing the code makes the runnable restore the previous checkbox state.
				accountCode = "";
				handler.post(onSuccess);
				onCreateDialog(21542).show();
			}
		};

		switch (flag) {
		case 140002:
			// Kept in a field so either callback can dismiss it.
			wheelDialog = WheelDialog.show(this, "", "", true, true, null);
			Resources r = this.getResources();
			String kkokjeeProtocol = r.getString(R.string.kkokjeeProtocol);

			AsyncHttpConnecter conn = new AsyncHttpConnecter(kkokjeeProtocol, ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getPushEnabled(this), obs, this);
			conn.startConnectExecute("token", token, "enabled", pushCheck, "uuid", uuid);

			break;

		default:
			break;

		}
	}
	
	@Override public void onClick(View v) {
		if(v == btn_printer_setting) {
			// An unset dongle defaults to "payat" in the first check and so opens PrintSetting;
			// any value outside this list shows dialog 6 instead.
			if(!prefUtil.getPrefData("dongle", "payat").equals("payat") &&
					!prefUtil.getPrefData("dongle", "").equals("payat3") &&
					!prefUtil.getPrefData("dongle", "").equals("msm2100") &&
					!prefUtil.getPrefData("dongle", "").equals("hcm3200") &&
					!prefUtil.getPrefData("dongle", "").equals("msm2100ble") &&
					!prefUtil.getPrefData("dongle", "").equals("msm2000ble")) {
				onCreateDialog(6).show();
			} else {
				startActivity(new Intent(this, PrintSetting.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		}  else if (v == btn_account_change) {
			startActivity(new Intent(this, AccountChange.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		} else if (v == btn_program_info) {
			// msm2100 and msm2100ble open AppInfoKTC; every other dongle value opens AppInfo.
			if(prefUtil.getPrefData("dongle", "payat").equals("msm2100") ||
					prefUtil.getPrefData("dongle", "payat").equals("msm2100ble")) {
				startActivity(new Intent(this, AppInfoKTC.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			} else {
				startActivity(new Intent(this, AppInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		} else if (v == btn_change_product) {
			startActivity(new Intent(this, DongleSetting.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
	}
	
	/**
	 * Returns null for ids other than 6 and 21542; callers here call show() directly on the
	 * result.
	 */
	@Override public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 6:
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("프린터 통합 리더기를 사용중입니다.")
			.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			});
			
			
			dialog = builder.create();
			break;
		case 21542:
			CustomDialogTypeShortButton.Builder builder3 = new CustomDialogTypeShortButton.Builder(this);							
			builder3.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
			.setNegativeButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder3.create();
			break;
		default:
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Runs on the UI thread after every push request, successful or not.
	 */
	class PushEnabledRunnable implements Runnable {

		@Override
		public void run() {

			// Put the checkbox back to the last state the server accepted when it did not accept the change
			if (!accountCode.equals("200")) {
				restoringPush = true;
				// Undoes the listener's write; for example with baseline "true", unchecking
				// followed by a failed request puts "true" back and re-checks the box without
				// sending a second request.
				prefUtil.setPrefData("key_push_check", push_check_status);
				if (push_check_status.equals("false")) {
					push_check.setChecked(false);
				} else {
					push_check.setChecked(true);
				}
				restoringPush = false;

			} else {
				// The accepted value becomes the new baseline for later rollbacks.
				push_check_status = prefUtil.getPrefData("key_push_check", "");
			}
		}
	}
}
