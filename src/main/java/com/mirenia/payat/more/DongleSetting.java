/*
 * Lets the user choose which card reader the app uses and stores that choice both on the server
 * and in local preferences. A click either starts the server update right away, opens a list
 * screen, or first runs a BLE screen whose result decides which update to send.
 * httpConnectDongleSetting sends the chosen code with the session token, and its callback fills
 * accountCode and accountMessage before posting DongleSettingRunnable. That runnable saves the
 * pending dogle_type only on code "200" and shows a dialog for the outcome, so the pending type
 * and label must be set before each request starts.
 */
package com.mirenia.payat.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import zp.msm2000ble.pg.BleActivity;

public class DongleSetting extends FragmentNaviActivity implements View.OnClickListener{

	// 카드 리더기 선택시 Text
	public static String dogle_select_txt;

	// 카드 리더기 선택시 Tag
	public static String dogle_type = "";

	// 서버 메시지 코드
	private String accountCode = "";

	// 서버 메시지
	private String accountMessage = "";

	// 안내 문구
	private String title;

	// 설정 유틸
	private PrefUtil prefUtil = null;

	// 선택된 카드 리더기를 보여줄 TextView
	private TextView dongle_txt;

	// 안내 문구를 보여줄 TextView
	private TextView dongle_title_txt;

	// 토큰
	private String token = "";

	// 서버에 dongle 변경했을 시 받을 Runnable
	private DongleSettingRunnable dongleSettingRunnable = null;

	// 카드리더기
	private RelativeLayout dogle_zzepe, dogle_payat, dogle_g7, dogle_sh2000, dogle_k2smart, dogle_spp200, dogle_u3000, dongle_msm2100, dongle_hcm3200, dongle_msm2000ble,dongle_msm2100ble;

	/**
	 * init must run first because it looks up the TextView used for the title and sets the title
	 * text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dongle_setting);

		init();

		token = PayAtSingleton.getInstance().getToken();

		dongle_title_txt.setText(title);
	}

	/**
	 * The reader label is refreshed on every resume, so returning from the list or BLE screen
	 * shows whatever is now stored.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		VaccineUtil.rootingCheck(this);

		setTextDongle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		KkokjeeUtil.clearApplicationCache(this, null);
	}

	/* 초기화 */
	private void init(){
		dongleSettingRunnable = new DongleSettingRunnable();

		dongle_title_txt = (TextView) findViewById(R.id.dongle_title_txt);
		dongle_txt = (TextView) findViewById(R.id.dongle_txt);

		dogle_zzepe = (RelativeLayout) findViewById(R.id.dogle_zzepe);
		dogle_g7 = (RelativeLayout) findViewById(R.id.dogle_g7);
		dogle_payat = (RelativeLayout) findViewById(R.id.dogle_payat);
		dogle_k2smart = (RelativeLayout) findViewById(R.id.dogle_k2smart);
		dogle_sh2000 = (RelativeLayout) findViewById(R.id.dogle_sh2000);
		dogle_spp200 = (RelativeLayout) findViewById(R.id.dogle_spp200);
		dogle_u3000 = (RelativeLayout) findViewById(R.id.dogle_u3000);
		dongle_msm2100 = (RelativeLayout) findViewById(R.id.dongle_msm2100);
		dongle_hcm3200 = (RelativeLayout) findViewById(R.id.dongle_hcm3200);
		dongle_msm2000ble = (RelativeLayout) findViewById(R.id.dongle_msm2000ble);
		dongle_msm2100ble = (RelativeLayout) findViewById(R.id.dongle_msm2100ble);

		prefUtil = new PrefUtil(this);

		dogle_payat.setOnClickListener(this);
		dogle_k2smart.setOnClickListener(this);
		dogle_sh2000.setOnClickListener(this);
		dogle_spp200.setOnClickListener(this);
		dogle_u3000.setOnClickListener(this);

		dogle_g7.setOnClickListener(this);
		dogle_zzepe.setOnClickListener(this);
		dongle_msm2100.setOnClickListener(this);
		dongle_hcm3200.setOnClickListener(this);

		//BLE 리더기
		dongle_msm2000ble.setOnClickListener(this);
		dongle_msm2100ble.setOnClickListener(this);

		title = "카드 리더기를 변경할 수 있습니다.\n기본 페이앳 리더기 이외의 카드 리더기를\n사용하신다면 해당하는 리더기를 선택해 주세요.";
	}

	/* 카드 리더기 Text 설정 */
	private void setTextDongle(){
		if(prefUtil.getPrefData("dongle", "").equals("g7")){
			dongle_txt.setText("UIDS G7");
		}else if(prefUtil.getPrefData("dongle", "payat").equals("payat")){
			dongle_txt.setText("페이앳 리더기");
		}else if(prefUtil.getPrefData("dongle", "").equals("k2smart")){
			dongle_txt.setText("K2 Smart");
		}else if(prefUtil.getPrefData("dongle", "").equals("sh2000")){
			dongle_txt.setText("SH2000");
		}else if(prefUtil.getPrefData("dongle", "").equals("spp200")){
			dongle_txt.setText("SPP-R200");
		}else if(prefUtil.getPrefData("dongle", "").equals("spp200ii")){
			dongle_txt.setText("SPP-R200II");
		}else if(prefUtil.getPrefData("dongle", "").equals("u3000")){
			dongle_txt.setText("U3000");
		}else if(prefUtil.getPrefData("dongle", "").equals("payat3")) {
			dongle_txt.setText("MSM-2000");
		}else if(prefUtil.getPrefData("dongle", "").equals("msm2100")) {
			dongle_txt.setText("MSM-2000(VAN인증)");
		}else if(prefUtil.getPrefData("dongle", "").equals("hcm3200")) {
			dongle_txt.setText("MSM-2000(USB)");
		} else if(prefUtil.getPrefData("dongle", "").equals("msm2000ble")) {
			dongle_txt.setText("MSM-2000(BLE)");
		} else if(prefUtil.getPrefData("dongle", "").equals("msm2100ble")) {
			dongle_txt.setText("MSM-2000BLE(인증)");
		}
	}

	/* 서버와 리더기 설정 연동 */
	protected void httpConnectDongleSetting(Runnable runnable, int position){
		Handler handler;
		// Created on the calling UI thread, so the posted runnable runs there and can update views
		// and show dialogs.
		handler = new Handler();

		AsyncHttpConnecter.ConnectorObsever con = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> resultListItem) {
				// When the server returns several objects, the code and message of the last one
				// that parses are kept.
				for(JSONObject obj : resultListItem) {
					try {
						accountCode = obj.getString("code");
						accountMessage = obj.getString("message");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The runnable is posted before the loading dialog is closed. It reads accountCode
				// as set just above.
				handler.post(runnable);
				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				// A connection failure shows the network dialog and does not change accountCode or
				// the stored preference.
				onCreateDialog(21542).show();
			}
		};
		LoadingDialog.modalOnLoading(this, "리더기 변경중...");
		// The connector gets its protocol from resources and its host, port and path from
		// ConnectAddr. The port string must parse as an int, or parseInt throws.
		AsyncHttpConnecter dongle = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getDongleSetting(this), con, this);

		if(position == 0){
			// Every request sends the same two pairs: the token read in onCreate and the reader
			// code.
			dongle.startConnectExecute("token", token, "dongle", "payat");
		}else if(position == 1){
			dongle.startConnectExecute("token", token, "dongle", "k2smart");
		}else if(position == 2){
			dongle.startConnectExecute("token", token, "dongle", "sh2000");
		}else if(position == 3){
			dongle.startConnectExecute("token", token, "dongle", "spp200");
		}else if(position == 4){
			dongle.startConnectExecute("token", token, "dongle", "u3000");
		}else if(position == 5){
			dongle.startConnectExecute("token", token, "dongle", "spp200ii");
		}else if(position == 6){
			dongle.startConnectExecute("token", token, "dongle", "g7");
		}else if(position == 7){
			dongle.startConnectExecute("token", token, "dongle", "payat3");
		}else if(position == 8){
			dongle.startConnectExecute("token", token, "dongle", "msm2100");
		}else if(position == 9){
			dongle.startConnectExecute("token", token, "dongle", "hcm3200");
		} else if(position == 10){
			dongle.startConnectExecute("token", token, "dongle", "msm2000ble");
		}else if(position == 11){
			dongle.startConnectExecute("token", token, "dongle", "msm2100ble");
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch sets dogle_type and dogle_select_txt before the request, because
		// DongleSettingRunnable later reads them from these static fields.
		if(v == dogle_payat){
			dogle_type = "payat";
			dogle_select_txt = "페이앳 리더기";

			httpConnectDongleSetting(dongleSettingRunnable, 0);

		}else if(v == dogle_k2smart){
			// K2 Smart, SH2000, SPP-R200 and G7 do not send a request here. They all open
			// DongleSettingList, and FLAG_ACTIVITY_SINGLE_TOP avoids stacking a second copy if it
			// is already on top.
			Intent dongleSettingListActivity = new Intent(DongleSetting.this, DongleSettingList.class);
			dongleSettingListActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(dongleSettingListActivity);

		}else if(v == dogle_sh2000){
			Intent dongleSettingListActivity = new Intent(DongleSetting.this, DongleSettingList.class);
			dongleSettingListActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(dongleSettingListActivity);

		}else if(v == dogle_spp200){
			Intent dongleSettingListActivity = new Intent(DongleSetting.this, DongleSettingList.class);
			dongleSettingListActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(dongleSettingListActivity);

		}else if(v == dogle_g7){
			Intent dongleSettingListActivity = new Intent(DongleSetting.this, DongleSettingList.class);
			dongleSettingListActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(dongleSettingListActivity);

		}else if(v == dogle_u3000){
			dogle_type = "u3000";
			dogle_select_txt = "U3000";
			httpConnectDongleSetting(dongleSettingRunnable, 4);

		}else if(v == dogle_zzepe){
			dogle_type = "payat3";
			dogle_select_txt = "MSM-2000";

			httpConnectDongleSetting(dongleSettingRunnable, 7);

		}else if(v == dongle_msm2100){
			dogle_type = "msm2100";
			dogle_select_txt = "MSM-2000(인증용)";

			httpConnectDongleSetting(dongleSettingRunnable, 8);

		}else if(v == dongle_hcm3200){
			dogle_type = "hcm3200";
			dogle_select_txt = "MSM-2000(USB)";

			httpConnectDongleSetting(dongleSettingRunnable, 9);

		} else if(v == dongle_msm2000ble) {
			// BLE_MODE records which BLE reader was tapped, because onActivityResult receives only
			// request code 4514 for both.
			BLE_MODE = 0;
			Intent bleIntent = new Intent(DongleSetting.this,BleActivity.class);
			startActivityForResult(bleIntent, 4514);

		} else if(v == dongle_msm2100ble){
			BLE_MODE = 1;
			Intent bleIntent = new Intent(DongleSetting.this,BleActivity.class);
			startActivityForResult(bleIntent, 4514);
		}
	}

	/**
	 * 0 selects msm2000ble (position 10) and any other value selects msm2100ble (position 11) once
	 * the BLE screen succeeds.
	 */
	private int BLE_MODE = 0 ;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ( requestCode == 4514 ) {
			// Only result code 1 from BleActivity counts as success. Any other result, including a
			// back press, shows failure dialog 21543 without contacting the server.
			if ( resultCode == 1 ) {

				if(BLE_MODE == 0){
					dogle_type = "msm2000ble";
					dogle_select_txt = "MSM-2000(BLE)";
					CustomLog.e("RESULT CODE : "+resultCode);
					httpConnectDongleSetting(dongleSettingRunnable, 10);
				} else {
					dogle_type = "msm2100ble";
					dogle_select_txt = "MSM-2000BLE(인증)";
					CustomLog.e("RESULT CODE : "+resultCode);
					httpConnectDongleSetting(dongleSettingRunnable, 11);
				}

			} else {
				onCreateDialog(21543).show();
			}
		}
	}

	/* 서버와 리더기 설정 연동 후 결과 처리 */
	class DongleSettingRunnable implements Runnable{

		@Override
		public void run() {
			if(accountCode.equals("200")){
				prefUtil.setPrefData("dongle", dogle_type);
				dongle_txt.setText(dogle_select_txt);


				// payat gets its own dialog telling the user to plug the reader into the audio
				// jack. The BLE readers get no dialog, and every other reader gets 21544.
				if(dogle_type.equals("payat")){
					onCreateDialog(21545).show();
				}else{
					// BLE 리더기는 안내 다이어로그를 띄우지 않음
					if(dogle_type.equals("msm2000ble") || dogle_type.equals("msm2100ble")) {

					} else {
						onCreateDialog(21544).show();
					}
				}
			}else{
				onCreateDialog(21543).show();
			}
		}

	}

	/* 다이어로그 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		CustomDialogTypeShortButton.Builder builder = null;

		switch (id){
		case 21542:
			builder = new CustomDialogTypeShortButton.Builder(this);
			// Each dialog has a single "예" button that only dismisses it. No choice is read from
			// the user.
			builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.").setNegativeButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;

		case 21543:
			builder = new CustomDialogTypeShortButton.Builder(this);

			// accountMessage is read when the dialog is built, so it shows the latest server
			// message. That message can be stale or empty when the failure came from the BLE
			// screen.
			builder.setMessage("리더기 변경을 실패하였습니다.\n"+accountMessage).setNegativeButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;

		case 21544:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("해당 리더기로 설정하시겠습니까?").setNegativeButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;

		case 21545:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("기본 페이앳 리더기로 설정합니다.\n페이앳을 오디오잭에 꽂아주세요.").setNegativeButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;

		}
		return dialog;
	}

}
