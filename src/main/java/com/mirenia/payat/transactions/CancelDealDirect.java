/*
 * Cancels an earlier payment. It loads the original approval, then waits for the customer's card
 * on whichever reader the "dongle" preference names. In-app launches bring the approval fields as
 * intent extras. Partner launches that carry a client id chain httpConnectPartnerAuth, handler
 * message 1 (store info, then setHardware) and handler message 2 (cash-cancel dialog or history
 * lookup); the history runnable fills the same fields and calls onPartnerCreate. Reader callbacks
 * check the card and pass everything to CardCancelSign through cardNextIntent. The pageState,
 * hasDevice and loding flags and the shared dialog field tie reader events to the screen.
 */
package com.mirenia.payat.transactions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.ImageDownloader;
import com.mirenia.animation.FrameByFrameAnimation;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.kkokjee.G7Reader;
import com.mirenia.kkokjee.MSM2000BLE;
import com.mirenia.kkokjee.MSM2000BLEObserver;
import com.mirenia.kkokjee.MSM2100;
import com.mirenia.kkokjee.MSM2100BLE;
import com.mirenia.kkokjee.MSM2100BLEObserver;
import com.mirenia.kkokjee.MSM2100Observer;
import com.mirenia.kkokjee.MSRHardware;
import com.mirenia.kkokjee.MSRHardwareObserver;
import com.mirenia.kkokjee.Spp200IIReader;
import com.mirenia.kkokjee.ZzepeReader;
import com.mirenia.main.MainMenu;
import com.mirenia.main.PayMentUtill;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.login.APILoginUtil;
import com.mirenia.payat.more.DongleSetting;
import com.mirenia.payat.more.DongleSettingList;
import com.mirenia.payat.payment.PartnerUtil;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.InAppUtil;
import com.mirenia.util.JsonHelper;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.MSRTracker;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelDealDirect extends FragmentNaviActivity 
		implements MSRHardwareObserver, View.OnClickListener , Runnable {

	/**
	 * Each reader object is built lazily inside setHardware for its matching "dongle" value. The
	 * three MSM readers are stopped and set back to null in onStop, so the next setHardware builds
	 * fresh ones with fresh observers.
	 */
	private ZzepeReader zzepeReder = null; 
	private MSM2100 msm2100 = null; 
	private MSM2100BLE msm2100ble = null; 
	private MSM2000BLE msm2000ble = null;
	private TextView txt_surtax;
	private LinearLayout comment_lay;
	private String TAG = "CancelDealDirect";
	/**
	 * Set true by onMSRConnected and false on disconnect, back key or destroy. It gates the reader
	 * restart in onRestart and the read-failure dialog in onMSRRead.
	 */
	protected boolean hasDevice = false;
	/**
	 * True while the "reading card" loading modal opened by onMSRreadDataStart is up.
	 * onMSRConnected clears it, which stops a second modal from stacking on the first.
	 */
	private boolean loding = false;
	private LinearLayout pay_cash_help;
	private RelativeLayout pay_card_help, product_notic;
	private Button btn_surtax, btn_pay_ok, btn_add_memo;
	private TextView lbl_amount, lbl_taxes, lbl_totalpay, lbl_pay_text, title_txt,lbl_comment;
	/**
	 * True while the screen still accepts a card. It turns false once a card is taken, on back or
	 * on destroy. The card-error dialog listeners and onRestart turn it back on so the reader can
	 * be armed again.
	 */
	protected boolean pageState = true;
	protected MSRHardware msrReader = null;
	private ListView list_product;
	private ImageView product_noimg,img_product_arrow;
	private CustomBaseAdapter adapter_product;
	/**
	 * Passed to both MSM2100 reader variants through setPayatToken before they start.
	 */
	private String accountToken; // 계정에 설정된 토큰
	private PayAtSingleton singleton;
	private String accountCode; // 계정의 리턴 코드
	private String totalpay = "0";
	/**
	 * Built from orderList by DataSetJSONObjet and wrapped by the product list adapter.
	 * customListView reads rows from it by position.
	 */
	private ArrayList<JSONObject> orderJSON = new ArrayList<JSONObject>();
	/**
	 * In-app launches replace it with the "Product_Date" extra. The partner history runnable
	 * appends one entry per item to it. cardNextIntent forwards it to the sign screen.
	 */
	private ArrayList<ProductData> orderList = new ArrayList<ProductData>();
	/**
	 * Read by row position in customListView, so entries must line up with orderJSON. The partner
	 * runnable appends one photo path per item.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();
	private final ImageDownloader scynImageDownloader = new ImageDownloader();
	private PrefUtil prefUtil;
	/**
	 * The launch intent, captured only in the in-app branch of onNewIntent. DataSetJSONObjet reads
	 * a bitmap extra from it.
	 */
	private Intent retrunIntent;
	// receipt
	private String type = "";
	/**
	 * These fields describe the approval being cancelled. In-app launches read them from extras in
	 * onNewIntent; partner launches fill them in the history runnable. cardNextIntent copies them
	 * into the bundle for CardCancelSign.
	 */
	private String order_no = "";                  // receive
	private String message = "";                   // receive
	private String net_id = "";                    // receive
	/**
	 * onCreate sets both coordinates to "0.0", and the partner cash-cancel request sends them as
	 * lat and lng. track2 holds the decrypted swipe from onMSRRead.
	 */
	private String userLat, userLng, dateToString = "",track2="";
	private String date = "";                      // receive
	private String no = "";                        // receive
	private String amount = "";                    // receive
	private String tax = "";                       // receive
	private String fee = "";
	private String buyInstalment = "";             // receive
	private String lbl_card_data = "";             // receive
	private String cardName = "";                  // receive
	private String lbl_data = "";                  // receive
	private String usercardData;                   // receive
	private String receipt_total = "";             // receive
	/**
	 * Compared against makeSha256Key of the card number taken from a swiped track. A match lets
	 * the cancel proceed; a mismatch shows dialog 8005.
	 */
	private String cardNum = "";                   // receive
	private String user_screen_name = null;        // receive
	private String user_password = null;           // receive
	private String ic_approval_serial = "";        // receive
	private String ic_approval_time = "";          // receive
	private String additional_data = "";          // receive
	private String customer_email;          // receive
	private String customer_mobile;          // receive
	/**
	 * Read from extras only when approval_no is present. It is forwarded to the sign screen only
	 * in partner mode.
	 */
	private boolean receipt_unissued = false;          // receive
	private String ic_type = "none";             // receive
	
	/**
	 * Auth and history responses both overwrite partnerCode and partnerData. Each response's
	 * runnable reads them right after its own request, so those two requests must not overlap.
	 */
	String partnerCode;
	String partnerMessage;
	JSONObject partnerData;
	String access_token;
	
	/**
	 * The most recent dialog shown. setHardware and onMSRConnected dismiss it before continuing.
	 */
	private Dialog dialog = null;
	/**
	 * Set from the "isdirect" extra. When it is true and partner_type is "card", the history
	 * runnable calls cardNextIntent at once without waiting for a card read.
	 */
	private boolean isDirect = false;
	 private MSRTracker tracker = null;
	
	// Partner
	private boolean isPartner = false; 
	/**
	 * Taken from the "partner_cancel_type" extra. "cash" leads to the cash-cancel confirmation,
	 * "receipt" to CashCancelInput, and "card" together with isDirect to the direct hand-off.
	 */
	private String partner_type = "";
	private String remainPoint = "";
	String partner = "";
	/**
	 * Cancelled and cleared in onStop. While it is non-null, onStop skips leaving MSR mode on the
	 * spp200 readers.
	 */
	Timer sh2000Timer;
	/**
	 * Set by cardNextIntent when it hands a partner cancel to the sign screen and finishes.
	 * onDestroy then skips sending its own null result to the partner caller.
	 */
	public boolean ignorePartnerResponse = false;
	String client_id;
	String client_secret;
	String approval_no;
	G7Reader mG7Reader;
	Spp200IIReader mSpp200iiReader;
	/**
	 * The "reader" extra of a partner call. It is written back to the "dongle" preference after
	 * APILoginUtil stores the partner profile and before setHardware runs, so setHardware sees the
	 * caller's reader.
	 */
	private String forcedReader;

    /**
     * Animates the arrow image. onWindowFocusChanged replaces it on every focus change, and
     * onDestroy stops the current one.
     */
    FrameByFrameAnimation mar;
	String employee_screen_name;
	String store_screen_name;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		try{mar.stop();}catch(Exception e){}
		if(msrReader != null)
		{
			msrReader.releaseHardware();
		}
		if(hasDevice)
		{
			pageState = false;
			hasDevice = false;
			msrReader = null;
		}
		// When cardNextIntent has already passed the partner cancel on, the sign screen reports
		// the result, so no null result is sent from here.
		if(!ignorePartnerResponse)
		{
			if(PartnerUtil.isPartner()){
				CustomLog.d("PARTNERUTIL : "+PartnerUtil.isPartner());
				CustomLog.d("PARTNERUTIL : "+PartnerUtil.isPartner());
				CustomLog.d("PARTNERUTIL : "+PartnerUtil.isPartner());
				CustomLog.d("PARTNERUTIL : "+PartnerUtil.isPartner());
				PartnerUtil.returnPaymentResult(this, null);
			}
		}
		KkokjeeUtil.clearApplicationCache(this, null);
		System.gc();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		try
		{
			// Guards against the same in-app call twice. When the "current_datetime" extra equals
			// the last stored value, an alert exits the process and FORCE_CLOSE makes setHardware
			// return at once. A missing extras bundle lands in the catch.
			PrefUtil prefUtil = new PrefUtil(this);
			String currentDateTime = getIntent().getExtras().getString("current_datetime");
			if(currentDateTime != null && currentDateTime.length() > 1)
			{
				String prev = prefUtil.getPrefData("inapp_last_executed_datetime", "");
				if(prev != null && prev.equals(currentDateTime))
				{					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							System.exit(0);						
						}
					});
					builder.setMessage("중복된 앱 호출입니다.\n다시 실행해주세요.");
					builder.show();
					InAppUtil.FORCE_CLOSE=true;				
				}			
				// The stored timestamp is updated on every call with a usable value, duplicates
				// included.
				prefUtil.setPrefData("inapp_last_executed_datetime", currentDateTime);
			}					
		}
		catch(Exception e)
		{
			CustomLog.e(e.getMessage(),e);
		}

		// Only a non-duplicate call is registered with InAppUtil's activity cycle.
		if(!InAppUtil.FORCE_CLOSE)
		{
			InAppUtil.registerActivityCycle(this);
		}

		// Keeps the screen on while the cashier waits for the card.
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.product_paycheck);	
		prefUtil = new PrefUtil(this);
		// Must exist before init(). init calls onNewIntent, whose partner branch calls
		// httpConnectPartnerAuth, and that method shows this dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("서버에 접속중입니다.");
		// init binds the views and then runs onNewIntent on the launch intent, so the fields and
		// orderList are filled before DataSetJSONObjet uses them.
		init();
		singleton = PayAtSingleton.getInstance();		
        userLat = Double.toString(0);
        userLng = Double.toString(0);
		accountToken = singleton.getToken();
		singleton.getStep();
		try 
		{
			// DataSetJSONObjet must run before listview, because the adapter wraps the orderJSON
			// list it builds. An exception in the first call skips the second.
			DataSetJSONObjet();
			listview();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}	
		// The tracker is told a device check starts here. onMSRRead reports failed reads to it.
		tracker = MSRTracker.getInstance(this);
		tracker.checkDevice(true);
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		CustomLog.e(TAG,"onStartonStartonStartonStartonStart");
		// In partner mode a result receiver is registered on every start. onStop unregisters it
		// under the same isPartner condition, so the two calls stay paired.
		if(isPartner)		
		{
			registerReceiver(this.paymentResultReceiver, new IntentFilter("android.intent.action.MAIN"));			
			
			try{
				partner = getIntent().getExtras().getString("partner");
				CustomLog.i(TAG, "partner"+partner);				
				try{
					// A "cancel" extra set to true ends the screen before any reader is set up.
					if(getIntent().getExtras().getBoolean("cancel"))
					{
						finish();
					}
				}catch(Exception e){
				}
				approval_no = getIntent().getExtras().getString("approval_no");
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// setHardware runs only after every listed permission is granted, so each onStart
		// re-checks them and rebuilds the reader. On denial an alert finishes the activity and
		// exits the process.
		new TedPermission(this)
		.setPermissionListener(new PermissionListener() {
			
			@Override
			public void onPermissionGranted() {
				setHardware();
			}
			
			@Override
			public void onPermissionDenied(ArrayList<String> arg0) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(CancelDealDirect.this);
						builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								finish();
								System.exit(0);				
							}
						});
						builder.setMessage("권한이 부여되지 않아 취소를 진행할 수 없습니다.");
						builder.show();		
					}
				});	
			}
		})
		.setDeniedMessage("정상적인 앱 사용을 위해서\n [설정] -> [권한] 메뉴에서 권한을 부여해주세요.")
		.setPermissions(
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.MODIFY_AUDIO_SETTINGS		)
		.check();		
	}
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	/**
	 * Chooses and starts the card reader named by the "dongle" preference. It runs after the
	 * permission grant, after partner info is loaded and from onPartnerCreate, so it can run
	 * several times. It therefore dismisses the pending dialog, releases the payat reader and
	 * reuses the lazily built reader objects.
	 */
	public void setHardware()
	{
		// Set by the duplicate-call guard in onCreate; nothing is started once the process is
		// about to exit.
		if(InAppUtil.FORCE_CLOSE){return;}
		LoadingDialog.modalOffLoading();
		if(dialog != null)
		{
			try{
				dialog.dismiss();	
			}catch(Exception e){}
		}	
		// Resets the safecard type. The two MSM2100 branches below switch it to IC before
		// starting.
		PayAtSingleton.getInstance().setClearTypeSafecard();

		CustomLog.d("READER TYPE : ["+prefUtil.getPrefData("dongle", "payat")+"]");
		CustomLog.d("TYPE : 2143/"+type);

		boolean isEnabledBlueTooth = true;
		// A dongle outside these seven names, such as "spp200", asks the system to turn Bluetooth
		// on and keeps isEnabledBlueTooth true.
		if(!prefUtil.getPrefData("dongle", "payat").equals("payat") 
				&& !prefUtil.getPrefData("dongle", "payat").equals("payat3")
				&& !prefUtil.getPrefData("dongle", "payat").equals("u3000")
				&& !prefUtil.getPrefData("dongle", "payat").equals("msm2100")
				&& !prefUtil.getPrefData("dongle", "payat").equals("hcm3200")
				&& !prefUtil.getPrefData("dongle", "payat").equals("msm2000ble")
				&& !prefUtil.getPrefData("dongle", "payat").equals("msm2100ble")
				)
		{
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);	
			CustomLog.d("ENABLING BLUETOOTH1");
			CustomLog.d("ENABLING BLUETOOTH1");
			CustomLog.d("ENABLING BLUETOOTH1");
			CustomLog.d("ENABLING BLUETOOTH1");
			CustomLog.d("ENABLING BLUETOOTH1");
		}
		
		else if((!prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("sh2000") &&
				!prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200ii") &&
				!prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200")
				)
				|| prefUtil.getPrefData("dongle", "payat").equals("payat") 
				|| prefUtil.getPrefData("dongle", "payat").equals("payat3")
				|| prefUtil.getPrefData("dongle", "payat").equals("u3000")
				|| prefUtil.getPrefData("dongle", "payat").equals("msm2100")
				|| prefUtil.getPrefData("dongle", "payat").equals("hcm3200")
				|| prefUtil.getPrefData("dongle", "payat").equals("msm2000ble")
				|| prefUtil.getPrefData("dongle", "payat").equals("msm2100ble")
				)
		{
			isEnabledBlueTooth = false;
		}
		else
		{			
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);	
			CustomLog.d("ENABLING BLUETOOTH");
			CustomLog.d("ENABLING BLUETOOTH");
			CustomLog.d("ENABLING BLUETOOTH");
			CustomLog.d("ENABLING BLUETOOTH");
			CustomLog.d("ENABLING BLUETOOTH");
			isEnabledBlueTooth = true;
		}
		// A saved reader address is needed only when Bluetooth was requested. When it is blank,
		// the user is sent to DongleSettingList and no reader is started.
		String macAddress = prefUtil.getPrefData("dongleip", "");
		prefUtil.getPrefData("printip", "");
		//0. Dongle 설정이 없다면
		if(isEnabledBlueTooth && macAddress.length() < 1)
		{
			startActivity(new Intent(this,DongleSettingList.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			return;
		}
		
		// Drops any previous payat reader before a new one is built, so its observer no longer
		// gets reads.
		if(msrReader != null)
		{
			msrReader.releaseHardware();
			msrReader = null;
		}
		
		// The default "payat" here means a missing preference picks MSRHardware. It reports
		// through this activity's onMSR* callbacks.
		if(prefUtil.getPrefData("dongle", "payat").equals("payat") )
		{
			msrReader = new MSRHardware(this);
			msrReader.addObserver(this);
			msrReader.setupHardware();								
		}
		else if(prefUtil.getPrefData("dongle", "").equals("msm2000ble"))
		{
			// Built once and then reused. The observer is bound only at construction, so its
			// callbacks always refer to this activity.
			if(msm2000ble == null){
				CustomLog.e("CREATED MSM2000BLE");
				msm2000ble = new MSM2000BLE(this, new MSM2000BLEObserver() {						
					@Override												
					public void onConnected() 
					{ 	
						CustomLog.e("find Print ", " Connected");
						product_notic.setBackgroundResource(R.drawable.img_notice_yes); 
						// On connect the tracker gets the model prefix, card acceptance is armed
						// and the user is asked to insert or swipe.
						tracker.setModelPrefix("MSM2000BLE");
						msm2000ble.acceptCard();
						AlertDialog.Builder builder = new AlertDialog.Builder(CancelDealDirect.this);
						builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setMessage("카드를 꽂거나 스와이핑 하세요");
						builder.show();		
						
					}													
					@Override												
					public void onDisconnected() 										
					{ 	
						LoadingDialog.modalOffLoading();
						CustomLog.e("find Print ", " DisConnected");
						product_notic.setBackgroundResource(R.drawable.img_notice_no); 
					}													
					@Override
					public void onCardReading(String cardinfo) 
					{	
						// A reading that is null or shorter than 14 characters is treated as a
						// misread and only triggers a toast; the reader stays armed.
						if(cardinfo == null || cardinfo.length() < 14 )						
						{
							Toast toast = Toast.makeText(CancelDealDirect.this, "카드를 다시 읽어주세요", 1000);
							toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
							// A text toast has no view of its own from Android 11 (target SDK 30) on.
							if (toast.getView() != null) ((TextView) toast.getView().findViewById(android.R.id.message)).setTextColor(Color.YELLOW);
							toast.show();									
						}    
						else 
						{
							// Wraps the raw data in ';' and '?' to form a track-2 string and
							// encrypts it with the login time as key. The string is split at '='
							// and the first token loses its leading ';'. For example
							// ";1111222233334444=2512...?" yields "1111222233334444", which is
							// hashed and compared with cardNum.
							String track2 = ";"+cardinfo+"?";
							try {
								String temp = SimpleCrypto.encrypt(singleton.getLoginTime(), track2).toString();
								usercardData = null;
								usercardData = new String(temp);
								temp = null;
								pageState = false;
								StringTokenizer INFO_token = new StringTokenizer(track2, "=");
								ArrayList<String> tokenData = new ArrayList<String>();
								while(INFO_token.hasMoreElements())
								{
									tokenData.add(INFO_token.nextToken());
								}	
								
								// A matching card proceeds with installment "0". Any other card
								// shows dialog 8005, which re-arms the reader.
								if(KkokjeeUtil.makeSha256Key("" +tokenData.get(0).subSequence(1, tokenData.get(0).length())).equals(cardNum)){
									cardNextIntent("0");
								}
								else{
									dialog =	onCreateDialog(8005);
									dialog.show();						
								}
							} 
							catch (Exception e) {}
						}
					}
					@Override
					public void onBattery(int level) {
						TextView textView = (TextView) findViewById(R.id.lbl_pay_text);
						if(textView != null)
						{
							textView.setText("배터리잔량:"+level+"%");									
						}
					}
					@Override
					public void onError(String message) 
					{
						LoadingDialog.modalOffLoading();																					
						CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(CancelDealDirect.this);
						builder.setMessage(message).setPositiveButton("예", 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {										
								dialog.dismiss();
							}
						});
						dialog = builder.create();
						dialog.show();		
					}
				});
			}
				
			// Both the saved BLE name and address must be at least two characters long; otherwise
			// the user is sent to reader settings and the reader is not started.
			String deviceName = prefUtil.getPrefData("MSM2000BLE_NAME", "");
			String macAddr = prefUtil.getPrefData("MSM2000BLE_ADDRESS", "");
			if(deviceName.length() < 2 || macAddr.length() < 2)
			{
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("BLE 리더기의 경우 '앱설정 -> 리더기변경' 메뉴에서 최초 선택을 하여야 합니다").setPositiveButton("예", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {										
						dialog.dismiss();
						startActivity(new Intent(CancelDealDirect.this,DongleSetting.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				});
				dialog = builder.create();
				dialog.show();
				return;					
			}
			msm2000ble.start(deviceName, macAddr);
		}
		else if(prefUtil.getPrefData("dongle", "").equals("msm2100"))
		{				
			// The IC readers need the original amounts for setCancelInfo. In partner mode they
			// wait until the history lookup has set hasReceivedPartnerPaymentData, and
			// onPartnerCreate then calls setHardware again.
			PayAtSingleton.getInstance().setICTypeSafecard();
			if(isPartner && !hasReceivedPartnerPaymentData)
			{
				return;
			}
			if(msm2100 == null){
				// Created once per reader lifetime with the saved VAN terminal id. onStop clears
				// it.
				msm2100 = new MSM2100(this, prefUtil.getPrefData("van_tid", ""));		
				
			}			
			msm2100.setPayatToken(accountToken);
			try
			{
				// The cancel total is amount plus tax plus fee; for example 10000, 1000 and 0 give
				// 11000. If any of the four strings is null or not numeric, setCancelInfo is
				// skipped and the reader still starts.
				int approvedAmount = Integer.parseInt(amount);
				int taxs = Integer.parseInt(tax);
				int fees = Integer.parseInt(fee);
				int installs = Integer.parseInt(buyInstalment);
				CustomLog.d("CANCEL INFO :"+approval_no+"/"+ic_approval_time+"/"+ic_approval_serial+" ==== "+amount+","+tax+","+fee);
				msm2100.setCancelInfo(installs, approvedAmount+taxs+fees, taxs, fees, approval_no, ic_approval_time, ic_approval_serial);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			msm2100.setObserver(new MSM2100Observer() {									
				@Override
				public void onReadyToRead() {
					// The user inserts the card and confirms, which arms acceptCard. Choosing
					// cancel closes the screen.
					CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(msm2100.getContext());
					builder.setMessage("리더기가 준비되었습니다.\n카드를 삽입하신 뒤 확인버튼을 누르세요").setNegativeButton("취소", 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {										
							dialog.dismiss();
							finish();
						}
					}).setPositiveButton("확인", new DialogInterface.OnClickListener() {															
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								msm2100.acceptCard();
							}
					});
					dialog = builder.create();
					dialog.show();	
				}
				@Override
				public void onSystemInfo(Hashtable<String, String> infomation) {
					CustomLog.e("find Print ", " Connected");
					product_notic.setBackgroundResource(R.drawable.img_notice_yes); 								
				}									
				@Override
				public void onKeyChange(boolean isSuccess, String serial) 
				{
					// A callback can arrive after onStop has cleared the reader, so it is checked
					// for null first.
					if (msm2100 == null) return;
					if(isSuccess == false)
					{
						msm2100.alert("키 교체에 실패하였습니다");
					}
				}
				@Override
				public void onCardReading(boolean isICCard, byte[] data, String entryType) {
					// A non-IC result counts as a failed read. The reader's last packet decides
					// between the key-reset path and a plain retry prompt.
					if(!isICCard)
					{
						// [0xD1]/[0xD2] 응답이면 서버의 초기 키를 삭제하고 재부착을 안내
						String errorMessage = msm2100.getLastPacket();	
						if(errorMessage != null)
						{
							if(errorMessage.indexOf("[0xD1]") > -1 || errorMessage.indexOf("[0xD2]") > -1 )
							{
								// Neither outcome of the key-deletion request is used. The user is
								// told to reattach the reader whatever the server answers.
								final Handler handler = new Handler();
								final AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {		
									@Override
									public void connectionSuccess(ArrayList<JSONObject> data) 
									{										
										handler.post(new Runnable() {									
											@Override
											public void run() {
												// IGNORE
											}
										});										
									}
									
									@Override
									public void connectionFail() 
									{
										// IGNORE
									}
								};
								msm2100.clearDeviceIdCache();
								new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), 
										ConnectAddr.getHost(CancelDealDirect.this), 
										Integer.parseInt(ConnectAddr.getkkokjeePort(CancelDealDirect.this)),
										ConnectAddr.getDeleteInitialKey(CancelDealDirect.this), observer, CancelDealDirect.this).startConnectExecute("deviceid",msm2100.getDeviceId());
								CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(CancelDealDirect.this);
								builder.setMessage("암호화키 저장에 실패하였습니다.\n리더기를 다시 탈부착하여주세요.").setPositiveButton("예", 
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {										
										dialog.dismiss();
									}
								});
								dialog = builder.create();
								dialog.show();											
								return;
							}
						}
						
						// Any other failed read offers a retry, and confirming calls acceptCard
						// again.
						CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(msm2100.getContext());
						builder.setMessage("카드 읽기에 실패하였습니다\n다시 시도 하시겠습니까?").setNegativeButton("아니요", 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {										
								dialog.dismiss();
							}
						}).setPositiveButton("예", new DialogInterface.OnClickListener() {															
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									msm2100.acceptCard();
								}
						});
						dialog = builder.create();
						dialog.show();	
						return;
					}				
					
					try {
						// Base64 flag 8 is URL_SAFE. The encoded IC data is encrypted with the
						// static login-time key. IC reads skip the card-hash comparison and keep
						// the original installment months.
						String jj = Base64.encodeToString(data, 8);
						String temp = SimpleCrypto.encrypt(SimpleCrypto.getLoginTime(), jj).toString();
						usercardData = null;
						usercardData = new String(temp);
						temp = null;
						pageState = false;
						cardNextIntent(buyInstalment);
					} 
					catch (Exception e) {}
					}						
				
				@Override
				public void onConnected() 
				{ 	
					product_notic.setBackgroundResource(R.drawable.img_notice_yes); 
				}													
				@Override
				public void onDisconnected() 										
				{ 	
					product_notic.setBackgroundResource(R.drawable.img_notice_no); 									
				}								
				@Override
				public void onBattery(String level) 
				{
				}
				@Override
				public void onInitError(String message)
				{
					// An init error shows the reader's message, and confirming it finishes the
					// activity.
					if(msm2100 != null)
					{
						if(message != null){msm2100.alert(message, new DialogInterface.OnClickListener() {						
							@Override
							public void onClick(DialogInterface dialog, int which) { finish();	}
						});}
					}
				}
				
				});
				msm2100.start();
			}
			else if(prefUtil.getPrefData("dongle", "").equals("msm2100ble"))
			{				
				// Same flow as the wired MSM2100 branch. It first checks that a VAN terminal id is
				// saved, then checks the saved BLE name and address.
				PayAtSingleton.getInstance().setICTypeSafecard();
				if(isPartner && !hasReceivedPartnerPaymentData)
				{
					return;
				}
				
				String deviceName = prefUtil.getPrefData("MSM2000BLE_NAME", "");
				String macAddr = prefUtil.getPrefData("MSM2000BLE_ADDRESS", "");
				String vanTid = prefUtil.getPrefData("van_tid", "");
				//0. Dongle 설정이 없다면
				if(vanTid == null || vanTid.trim().length() < 1)
				{
					CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(CancelDealDirect.this);
					builder.setMessage("인증 리더기의 경우 VAN CATID의 설정이 필요합니다.\n서비스센터에 문의하세요.").setPositiveButton("확인", 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {										
							dialog.dismiss();
							finish();
						}
					});
					dialog = builder.create();
					dialog.show();
					return;
				}
				if(deviceName.length() < 2 || macAddr.length() < 2)
				{
					CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
					builder.setMessage("BLE 리더기의 경우 '앱설정 -> 리더기변경' 메뉴에서 최초 선택을 하여야 합니다").setPositiveButton("예", 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {										
							dialog.dismiss();
							startActivity(new Intent(CancelDealDirect.this,DongleSetting.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					});
					dialog = builder.create();
					dialog.show();
					return;					
				}
				// The name and address are fixed at construction. A changed setting takes effect
				// only after onStop has cleared this object.
				if(msm2100ble == null){
					msm2100ble = new MSM2100BLE(this, prefUtil.getPrefData("van_tid", ""), deviceName, macAddr);			
				}			
				msm2100ble.setPayatToken(accountToken);
				try
				{
					int approvedAmount = Integer.parseInt(amount);
					int taxs = Integer.parseInt(tax);
					int fees = Integer.parseInt(fee);
					int installs = Integer.parseInt(buyInstalment);
					CustomLog.d("CANCEL INFO :"+approval_no+"/"+ic_approval_time+"/"+ic_approval_serial+" ==== "+amount+","+tax+","+fee);
					msm2100ble.setCancelInfo(installs, approvedAmount+taxs+fees, taxs, fees, approval_no, ic_approval_time, ic_approval_serial);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				msm2100ble.setObserver(new MSM2100BLEObserver() {									
					@Override
					public void onReadyToRead() {
						// Unlike the wired reader, this prompt has only a confirm button, which
						// arms acceptCard.
						CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(msm2100ble.getContext());
						builder.setMessage("리더기가 준비되었습니다.\n카드를 삽입하신 뒤 확인버튼을 누르세요").setPositiveButton("확인", 
								new DialogInterface.OnClickListener() {															
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									msm2100ble.acceptCard();
								}
						});
						dialog = builder.create();
						dialog.show();	
					}
					@Override
					public void onSystemInfo(Hashtable<String, String> infomation) {
						CustomLog.e("find Print ", " Connected");
						product_notic.setBackgroundResource(R.drawable.img_notice_yes); 								
					}									
					@Override
					public void onKeyChange(boolean isSuccess, String serial) 
					{
						if (msm2100ble == null) return;
						if(isSuccess == false)
						{
							msm2100ble.alert("키 교체에 실패하였습니다");
						}
					}					
					@Override
					public void onCardReading(boolean isICCard, byte[] data, String entryType) 
					{
						if(!isICCard)
						{
							// [0xD1]/[0xD2] 응답이면 서버의 초기 키를 삭제하고 재부착을 안내
							String errorMessage = msm2100ble.getLastPacket();	
							if(errorMessage != null)
							{
								if(errorMessage.indexOf("[0xD1]") > -1 || errorMessage.indexOf("[0xD2]") > -1 )
								{
									final Handler handler = new Handler();
									final AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {										
										@Override
										public void connectionSuccess(ArrayList<JSONObject> data) 
										{										
											handler.post(new Runnable() {									
												@Override
												public void run() {
													// IGNORE
												}
											});										
										}
										
										@Override
										public void connectionFail() 
										{
											// IGNORE
										}
									};
									msm2100ble.clearDeviceIdCache();
									new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), 
											ConnectAddr.getHost(CancelDealDirect.this), 
											Integer.parseInt(ConnectAddr.getkkokjeePort(CancelDealDirect.this)),
											ConnectAddr.getDeleteInitialKey(CancelDealDirect.this), observer, CancelDealDirect.this).startConnectExecute("deviceid",msm2100ble.getDeviceId());
									CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(CancelDealDirect.this);
									builder.setMessage("암호화키 저장에 실패하였습니다.\n리더기를 다시 탈부착하여주세요.").setPositiveButton("예", 
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {										
											dialog.dismiss();
										}
									});
									dialog = builder.create();
									dialog.show();											
									return;
								}
							}
							
							CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(msm2100ble.getContext());
							builder.setMessage("카드 읽기에 실패하였습니다\n다시 시도 하시겠습니까?").setNegativeButton("아니요", 
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {										
									dialog.dismiss();
								}
							}).setPositiveButton("예", new DialogInterface.OnClickListener() {															
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										msm2100ble.acceptCard();
									}
							});
							dialog = builder.create();
							dialog.show();	
							return;
						}				
						
						try {
							// Same IC hand-off as the wired reader: URL-safe Base64, encrypted,
							// then cardNextIntent with the original installment.
							String jj = Base64.encodeToString(data, 8);
							String temp = SimpleCrypto.encrypt(SimpleCrypto.getLoginTime(), jj).toString();
							usercardData = null;
							usercardData = new String(temp);
							temp = null;
							pageState = false;
							cardNextIntent(buyInstalment);
						} 
						catch (Exception e) {}
						}						
					
					@Override
					public void onConnected() 
					{ 	
						product_notic.setBackgroundResource(R.drawable.img_notice_yes); 
					}													
					@Override
					public void onDisconnected() 										
					{ 	
						product_notic.setBackgroundResource(R.drawable.img_notice_no); 									
					}								
					@Override
					public void onBattery(String level) 
					{
					}
					@Override
					public void onInitError(String message)
					{
						if(msm2100ble != null)
						{
							if(message != null){msm2100ble.alert(message, new DialogInterface.OnClickListener() {						
								@Override
								public void onClick(DialogInterface dialog, int which) { finish();	}
							});}
						}
					}
					
					});
					msm2100ble.start();
				}
				
		else if(prefUtil.getPrefData("dongle", "").equals("payat3"))
		{
			// The reader's string is encrypted as given. The first character of its first
			// '='-token is dropped before hashing, as in the other swipe paths, so that string
			// must begin with one start character.
			if(zzepeReder == null){zzepeReder = new ZzepeReader(this);}
			zzepeReder.setDelegate(new ZzepeReader.ZzepeReaderDelegate() {							
				@Override
				public void MsrReader(String info) 
				{
					String temp;
					try {
						String track2 = info;
						temp = SimpleCrypto.encrypt(singleton.getLoginTime(), track2).toString();
						usercardData = null;
						usercardData = new String(temp);
						temp = null;
						pageState = false;
						StringTokenizer INFO_token = new StringTokenizer(track2, "=");
						ArrayList<String> tokenData = new ArrayList<String>();
						while(INFO_token.hasMoreElements())
						{
							tokenData.add(INFO_token.nextToken());
						}	
						// A match proceeds with installment "0"; any other card shows dialog 8005.
						if(KkokjeeUtil.makeSha256Key("" +tokenData.get(0).subSequence(1, tokenData.get(0).length())).equals(cardNum)){
							cardNextIntent("0");
						}
						else{
							dialog = onCreateDialog(8005);
							dialog.show();
						}
					} catch (Exception e) {}
				}
				
				@Override
				public void DisConnected() { CustomLog.e("find Print ", " DisConnected");
				product_notic.setBackgroundResource(R.drawable.img_notice_no); 
				}
				
				@Override
				public void Connected() { CustomLog.e("find Print ", " Connected");
				product_notic.setBackgroundResource(R.drawable.img_notice_yes); 
				new Handler();
				}
				
				@Override
				public void onBattery(String level) {
					// The reader reports battery level, which replaces the "cancel in progress"
					// text.
					lbl_pay_text.setText("배터리잔량:"+level+"%");								
				}
			});
			// Starts listening for the reader. onStop cancels this broadcast.
			zzepeReder.initBroadCast();
		}
		else if(prefUtil.getPrefData("dongle", "").equals("spp200ii") || prefUtil.getPrefData("dongle", "").equals("spp200"))
		{
			// A shared reader instance. If it is already connected, MSR mode is switched on now;
			// otherwise the Connected callback does it.
			mSpp200iiReader = Spp200IIReader.getInstance(this);
			mSpp200iiReader.onPrintConnection();
			if(mSpp200iiReader.mIsConnected)
			{						
				mSpp200iiReader.mBixolonPrinter.setMsrReaderMode();
				product_notic.setBackgroundResource(R.drawable.img_notice_yes);
			}
			
			mSpp200iiReader.setDelegate(new Spp200IIReader.SppDelegate() {
				
				@Override
				public void onPrint() {
					CustomLog.e("find Print ", " onPrint");
				}

				@Override
				public void MsrReader(String info) {
					String temp;
					try {
						// Re-reads the singleton before using the login time as the encryption
						// key.
						singleton = PayAtSingleton.getInstance();
						String track2 = info;
						temp = SimpleCrypto.encrypt(singleton.getLoginTime(), track2).toString();
						usercardData = null;
						usercardData = new String(temp);
						temp = null;										
						StringTokenizer INFO_token = new StringTokenizer(track2, "=");
						ArrayList<String> tokenData = new ArrayList<String>();
						while(INFO_token.hasMoreElements())
						{
							tokenData.add(INFO_token.nextToken());
						}	
						// Same card-hash comparison as the other swipe readers. A failure in
						// parsing or encryption is only printed.
						if(KkokjeeUtil.makeSha256Key("" +tokenData.get(0).subSequence(1, tokenData.get(0).length())).equals(cardNum)){
						
							cardNextIntent("0");
						}
						else{
							dialog = onCreateDialog(8005);
							dialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void DisConnected() { CustomLog.e("find Print ", " DisConnected");
				product_notic.setBackgroundResource(R.drawable.img_notice_no); 
				}
				
				@Override
				public void Connected() { CustomLog.e("find Print ", " Connected");
				mSpp200iiReader.mBixolonPrinter.setMsrReaderMode();
				product_notic.setBackgroundResource(R.drawable.img_notice_yes); }
			});
		}
	}
	/**
	 * Posts a partner cash cancel for approval_no. Success stores the response, with its "data"
	 * string parsed into a nested map, as the partner's last success and returns the result.
	 * Failure returns a null result and shows dialog 8009. Store and employee credentials are sent
	 * when a partner id is set, otherwise user name and password.
	 */
	protected void httpConnectPartnerCancelCash() {
		AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever(){

			@SuppressWarnings("unchecked")
			@Override
			public void connectionSuccess(ArrayList<JSONObject> arg0) {
				for (JSONObject jo : arg0) {
					try {
						message = jo.getString("message");
						singleton = PayAtSingleton.getInstance();
						try{
							// If dismissing the progress dialog throws, that response item is
							// skipped entirely.
							if(cashDialog.isShowing())cashDialog.dismiss();	
						}catch(Exception e){
							e.printStackTrace();
							continue;
						}
						try
						{
							HashMap<String, Object> hash = new HashMap<String, Object>();
							HashMap<String, Object> subHash = new HashMap<String, Object>();
							hash = (HashMap<String, Object>) JsonHelper.toMap(jo);
							// The "data" value is itself a JSON string, so it is parsed a second
							// time before being nested under "data".
							subHash= (HashMap<String, Object>) JsonHelper.toMap(new JSONObject(jo.getString("data")));
							hash.put("data", subHash);
							PartnerUtil.setLastSuccess(hash); 
						}
						catch(Exception e)
						{
						}		
						try
						{
							PartnerUtil.returnPaymentResult(CancelDealDirect.this, null);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					} catch (Exception e) {
					}
				}
				
			}

			@Override
			public void connectionFail() {
			PartnerUtil.returnPaymentResult(CancelDealDirect.this, null);
	        	cashDialog.dismiss();
        		showDialog(8009);
			}
			
		};
		// Shown before the request starts; connectionFail dismisses it.
		cashDialog = new ProgressDialog(this); 
		cashDialog.setMessage("현금결제 취소중 입니다."); 
		cashDialog.show();
		AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),ConnectAddr.getPartner_CashCancel(this), observer, CancelDealDirect.this);
		PayAtSingleton singleton = PayAtSingleton.getInstance();
		if(singleton.getPartner_id()!= null)
		{
			connecter.startConnectExecute(
	        		"employee_screen_name", singleton.getPartner_employee_id(), 
	        		"store_screen_name", singleton.getPartner_id(), 
					"order_no", approval_no, 
					"access_token", singleton.getPartner_token(),
					"lat", userLat,
					"lng", userLng,
					"additional_data", additional_data
					);
			
		}
		else
		{
			connecter.startConnectExecute(
	        		"user_screen_name", singleton.getPartnerUserScreenName(), 
	        		"user_password", singleton.getPartnerUserPassword(), 
					"order_no", approval_no, 
					"access_token", singleton.getPartner_token(),
					"lat", userLat,
					"lng", userLng,
					"additional_data", additional_data
					);
		}	
	}
	private void listview() 
	{
		// The adapter is built on whatever orderJSON holds at this moment; a later reassignment of
		// orderJSON is not picked up.
		adapter_product = new CustomBaseAdapter(orderJSON, customListView, false);
		list_product.setAdapter(adapter_product);
		list_product.setCacheColorHint(Color.TRANSPARENT);
		list_product.setBackgroundColor(Color.TRANSPARENT);
	}
	/**
	 * Renders one product row. Its name, price and temp fields are shared by all rows and
	 * overwritten on each call.
	 */
	private final CustomBaseAdapter.CustomListViewLayout customListView = new CustomBaseAdapter.CustomListViewLayout()
	{
		long temp = 0;
		String name, price, item_no,count;
		
		@Override
		public View listLayout(int position, View convertView, ViewGroup parent)
		{
			productViewHolder holder = null;
			View v = null;
			
			// New rows inflate the layout and keep their views in a holder tag. Recycled rows
			// reuse the holder and clear the old image first, so a slow download cannot show
			// another row's picture.
			if(convertView == null)
			{
				holder = new productViewHolder();
				convertView = ViewUtility.inflateView(R.layout.product_paycheck_itme,CancelDealDirect.this);
				v = convertView;
				
				holder.nameTxt = (TextView) v.findViewById(R.id.check_name);
				holder.priceTxt = (TextView) v.findViewById(R.id.check_price);
				holder.countTxt = (TextView) v.findViewById(R.id.check_count);
				holder.totalTxt = (TextView) v.findViewById(R.id.check_totalprice);
				holder.productImg = (ImageView) v.findViewById(R.id.check_imgbox);
				holder.countxTextView = (TextView) v.findViewById(R.id.check_countx);
				
				v.setTag(holder);
			}
			else
			{
				holder = (productViewHolder) convertView.getTag();
				holder.productImg.setImageBitmap(null);
				v = convertView;
			}
			// Positions beyond orderJSON get the view back unfilled.
			if(position <= orderJSON.size() - 1)
			{	
				JSONObject object = orderJSON.get(position);
				try
				{
					name = object.getString("name");
					price = object.getString("price");
					item_no = object.getString("item_no");
					count = object.getString("count");
					
					holder.priceTxt.setText(price);
					holder.nameTxt.setText(name);
					holder.countTxt.setText(count);					
					// An empty count shows the unit price as the total and hides the "x" label.
					// Otherwise total is price times count; for example "1500" and "3" give 4500,
					// shown as "4,500".
					if(count.equals("") || count == null)
					{
						temp = 0 ;
						temp = Long.parseLong(price);
						holder.countxTextView.setVisibility(View.GONE);
					}
					else
					{	
						temp = 0 ;
						temp = Long.parseLong(price);
						int coutone = Integer.parseInt(count);
						temp = temp * coutone;
					}	
					DecimalFormat df=new DecimalFormat("#,###");
					// The price label is rewritten with thousands separators, so the unformatted
					// text set above is replaced.
					holder.priceTxt.setText(df.format(Integer.parseInt(price))+"");
					holder.totalTxt.setText(df.format(temp)+"");
					
					// With photos present, a cached file named after item_no in the app's
					// productimg folder is used. If none exists, the photoList entry at this row's
					// position is downloaded from the server host. Without photos a blank image is
					// set.
					if(photoList.size() != 0)
					{
						item_no = object.getString("item_no");
						String path = "/data/data/"+getPackageName()+"/productimg/product"+item_no+".jpeg";					
						File file = new File(path);
						if(file.exists())
						{
							Drawable bmp = new BitmapDrawable(path);
							holder.productImg.setImageDrawable(bmp);		
						}
						else
						{
							scynImageDownloader.dbImageDownload("https://"+ConnectAddr.getHost(CancelDealDirect.this)+photoList.get(position), CancelDealDirect.this, object.getString("item_no"), holder.productImg);
						}
					}            			
					else{holder.productImg.setImageResource(R.drawable.img_blank);}
				}
				
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			return v;
		}
	};
	
	/**
	 * Limits the optional update prompt to once every 30 minutes (1,800,000 ms). The first call
	 * stores the time and returns true. A later call 20 minutes on returns false; one 31 minutes
	 * on returns true and stores the new time.
	 */
	private boolean dialogTimeCheck()
	{
			if(prefUtil == null){prefUtil = new PrefUtil(this);}
			long time = System.currentTimeMillis(); 
			String db_time = prefUtil.getPrefData("time_check", "");
			CustomLog.i(TAG,"db_time: "+db_time);
			if(db_time.equals(""))
			{
				prefUtil.setPrefData("time_check", time+"");
				return true;			
			}
			else
			{
				if(time >= (Long.parseLong(db_time)+(1000*60*30)))
				{
					prefUtil.setPrefData("time_check", time+"");
					return true;
				}
				else
				{
					return false;
				}
			}
	}
	/**
	 * Loads the partner store profile with the access token. On code 200 it stores login
	 * preferences, reapplies the forced reader, starts the reader, checks the app version and
	 * posts handler message 2. Any other code returns a null result. A connection failure shows
	 * dialog 8009.
	 */
	protected void httpConnectPartnerInfo() {
		AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever(){

			@Override
			public void connectionSuccess(ArrayList<JSONObject> arg0) {
				for (JSONObject jo : arg0) {
					try {
						String code = jo.getString("code");
						message = jo.getString("message");
						JSONObject subjo = jo.getJSONObject("data");
						singleton = PayAtSingleton.getInstance();
						CustomLog.d("ConnectPartnerInfo", subjo.toString());
						if(code.equals("200"))
						{
							try
							{
								APILoginUtil.setPrefContext(CancelDealDirect.this);
								APILoginUtil.getPrefData(subjo);
								APILoginUtil.setPrefData();
								if(forcedReader != null && forcedReader.length() > 0){prefUtil.setPrefData("dongle", forcedReader);}	
								setHardware();
								
								if(subjo.has("revision"))
								{
									JSONObject revision = subjo.getJSONObject("revision");
									String serverversion = revision.getString("android");
									if(!serverversion.equals(getResources().getString(R.string.version_info)))
									{
										// Versions are compared with the dots removed. Server
										// "2.3.5" (235) against local "2.2.9" (229) gives
										// (230-220)=10 and the mandatory dialog 192139. Server 235
										// against local 231 gives 0, so the optional dialog 122123
										// shows only if dialogTimeCheck allows it.
										String temp_server =serverversion.replace(".", "");
										String temp_local =getResources().getString(R.string.version_info).replace(".", "");
										int temp1 = Integer.parseInt(temp_server);
										int temp2 = Integer.parseInt(temp_local);	
										int payatCheck = (temp1-(temp1%10))-(temp2-(temp2%10));
										if(temp1 > temp2 && payatCheck >= 10)
										{
											onCreateDialog(192139).show();
										}
										else if(temp1 > temp2 && dialogTimeCheck())
										{	onCreateDialog(122123).show();}
									}
								}
									
								// After a successful load the card help and notice are shown and
								// the pay button hidden.
								pay_cash_help.setVisibility(View.GONE);
								pay_card_help.setVisibility(View.VISIBLE);	
								product_notic.setVisibility(View.VISIBLE);
								btn_pay_ok.setVisibility(View.GONE);								
							}
							catch(Exception e){}
						}
						else
						{
							// A non-200 code skips the profile storage and message 2 for this
							// item.
							if(progressDialog.isShowing())progressDialog.dismiss();
							PartnerUtil.returnPaymentResult(CancelDealDirect.this, null);
							continue;
						}
						try
						{
							// A missing key in the profile stops only the rest of this block;
							// message 2 is still posted.
							prefUtil.setPrefData("addr", subjo.getString("address"));
							prefUtil.setPrefData("bsn", subjo.getString("bsn"));
							prefUtil.setPrefData("phone", subjo.getString("mobile"));
							singleton.setBusinessName(subjo.getString("business_name"));
							prefUtil.setPrefData("ceo", subjo.getString("ceo_name"));
						}catch(Exception e)
						{
							e.printStackTrace();
						}		
						// Message 2 is posted only after the profile is stored. That message leads
						// to the cash-cancel dialog or the history lookup.
						Message msg = Message.obtain(handler, 2);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						PartnerUtil.returnPaymentResult(CancelDealDirect.this, null);
					}
				}
				LoadingDialog.modalOffLoading();
				
			}

			@Override
			public void connectionFail() {
			LoadingDialog.modalOffLoading();
			showDialog(8009);
			}
			
		};
		
		AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),ConnectAddr.getPartnerInfo(this), observer, CancelDealDirect.this);
		// A store screen name selects store credentials. Otherwise the user screen name and
		// password set in onNewIntent are sent.
		if(store_screen_name != null)
		{
			connecter.startConnectExecute("access_token", access_token, "screen_name", store_screen_name);
		}
		else
		{
			connecter.startConnectExecute("access_token", access_token, "screen_name", user_screen_name, "password", user_password);
		}	
	}
	private void historyGet() {
		
		this.httpConnectPartnerHistorySeach();
	}
	/**
	 * Looks up the original transaction by approval_no. The flag hasReceivedPartnerPaymentData is
	 * set for every parsed item whatever its code. The history runnable is posted after the loop,
	 * and it reads partnerCode and partnerData.
	 */
	protected void httpConnectPartnerHistorySeach() {
		AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever(){

			@Override
			public void connectionSuccess(ArrayList<JSONObject> arg0) {
				for (JSONObject jo : arg0) {
					try {
						CustomLog.i(TAG, jo.toString());
						partnerCode = jo.getString("code");
						partnerData = jo;
						hasReceivedPartnerPaymentData = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				handler.post(runnable);
			}

			@Override
			public void connectionFail() {
			if(progressDialog.isShowing())progressDialog.dismiss();
			showDialog(8009);
			}
			
		};
		AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),ConnectAddr.getPartner_History(this), observer, CancelDealDirect.this);	
		if(store_screen_name != null)
		{
			connecter.startConnectExecute(
	        		"access_token", access_token, 
	        		"store_screen_name", singleton.getPartner_id(), 
	        		"employee_screen_name", singleton.getPartner_employee_id(), 
					"approval_no", approval_no);
			
		}
		else
		{
			connecter.startConnectExecute(
	        		"access_token", access_token, 
	        		"user_screen_name", user_screen_name, 
					"user_password", user_password, 
					"approval_no", approval_no);
		}
	}
	/**
	 * Drives the partner sequence. Message 1 comes after a successful auth and loads store info.
	 * Message 2 comes after the store info and either asks to confirm a cash cancel or looks up
	 * the card transaction.
	 */
	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what){
				case 1:
					httpConnectPartnerInfo();
					break;
				case 2:
					if(partner_type.equalsIgnoreCase("cash"))
					{
						CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(CancelDealDirect.this);
						builder.setMessage("현금거래를 취소하시겠습니까?");
						builder.setPositiveButton("확인", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) {
								httpConnectPartnerCancelCash();
							}
						});
						builder.setNegativeButton("취소", new DialogInterface.OnClickListener() 
						{
		                    // Declining the cash cancel finishes the screen and returns a null
		                    // result to the partner.
		                    public void onClick(DialogInterface dialog, int which) {
		                    	dialog.dismiss();
		                    	finish();
		                    	PartnerUtil.returnPaymentResult(CancelDealDirect.this, null);
		                    }
						});
						builder.create().show();
					}
					else
					{
						historyGet();	
					}
					
					break;
					
				}

			}
		};
	/**
	 * Binds every view and then processes the launch intent. onNewIntent sets the visibility and
	 * text of these views, so they must already be bound.
	 */
	public void init() 
	{
		title_txt = (TextView) findViewById(R.id.title_txt);		
		txt_surtax = (TextView) findViewById(R.id.txt_surtax);
		lbl_comment = (TextView) findViewById(R.id.lbl_product_comment);
		comment_lay = (LinearLayout) findViewById(R.id.product_comment);
		
		img_product_arrow = (ImageView) findViewById(R.id.img_product_arrow);
		// The arrow's frame animation is set as its background here and started from
		// onWindowFocusChanged.
		img_product_arrow.setBackgroundResource(R.anim.movearrow);
		
		btn_surtax = (Button) findViewById(R.id.btn_surtax);
		pay_cash_help = (LinearLayout) findViewById(R.id.pay_cash_help);
		lbl_pay_text = (TextView) findViewById(R.id.lbl_pay_text);
		pay_card_help = (RelativeLayout) findViewById(R.id.pay_card_help);
		product_notic = (RelativeLayout) findViewById(R.id.product_notic);
		btn_pay_ok = (Button) findViewById(R.id.btn_payment_ok);
		product_noimg = (ImageView) findViewById(R.id.Product_noProduct);
		lbl_amount = (TextView) findViewById(R.id.product_pay1);
		lbl_taxes = (TextView) findViewById(R.id.product_pay2);
		lbl_totalpay = (TextView) findViewById(R.id.product_total);
		btn_add_memo = (Button) findViewById(R.id.btn_add_memo);
		btn_add_memo.setVisibility(View.GONE);
		list_product = (ListView) findViewById(R.id.Product_PayCheck_list);
		onNewIntent(getIntent());
	}
	private ProgressDialog progressDialog;

	/**
	 * Shows the progress dialog and authenticates with client id and secret. A code of 200 stores
	 * the access token in the singleton and the response's client id. The given runnable is posted
	 * to the calling thread's handler after all items, whatever the code, so it must check
	 * partnerCode itself.
	 */
	protected void httpConnectPartnerAuth(final Runnable runnable) {
		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever(){
			@Override
			public void connectionSuccess(ArrayList<JSONObject> arg0) {
				for (JSONObject jo : arg0) {
					try {
						partnerCode = jo.getString("code");
						partnerMessage = jo.getString("message");
						partnerData = jo;
						if(partnerCode.equals("200")){	
							access_token = partnerData.getJSONObject("data").getString("access_token");
							PayAtSingleton.getInstance().setPartner_token(access_token);
							client_id = partnerData.getJSONObject("data").getString("client_id");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
				handler.post(runnable);
			}
			@Override
			public void connectionFail() {
			if(progressDialog.isShowing())progressDialog.dismiss();
			showDialog(8009);
			}		
		};
		progressDialog.show();
		new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),ConnectAddr.getPartnerAuth(this), observer, CancelDealDirect.this).startConnectExecute("client_id", client_id, "client_secret",client_secret);
	}

	/**
	 * Converts orderList to JSON rows through PayMentUtill. When PayMentUtill reports no item
	 * list, the list is hidden. In that case the no-product image is shown for a blank comment,
	 * otherwise the order comment.
	 */
	private void DataSetJSONObjet() 
	{		
		PayMentUtill payutil = new PayMentUtill();
		orderJSON = payutil.DataSetJSONObjet(orderList);
		orderComment = payutil.getComment();
		payutil.getItemCount();
		payutil.getItemNo();
		payutil.getTotalPay();
		Boolean order_bm = payutil.gettextView(); 
		
		if(order_bm)
		{
			list_product.setVisibility(View.GONE);
			if(orderComment.trim().length()<1)
			{
				product_noimg.setVisibility(View.VISIBLE);
			}
			else
			{
				comment_lay.setVisibility(View.VISIBLE);
				lbl_comment.setText(orderComment);
			}
			Bitmap bitmap = retrunIntent.getExtras().getParcelable("product_Img");		
		}
	}
	
	/**
	 * Each focus change builds and starts a new arrow animation, and only the latest one is kept.
	 */
	@Override
	public void onWindowFocusChanged(boolean bl) {
		super.onWindowFocusChanged(bl);
		mar = new FrameByFrameAnimation(img_product_arrow);
		mar.start();
	}
	
	
	/**
	 * Processes the launch intent, and any later one delivered to this activity. It registers the
	 * caller with InAppUtil and merges "payat.cancel" URI parameters into the extras. A partner
	 * name or client id then selects the partner branch; otherwise the approval data is read from
	 * the extras. Both branches finish by setting the card-help layout.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		try
		{
			InAppUtil.needActivityResult(intent.getExtras().getString("need_intent_result"));
			InAppUtil.registerPackageName(intent.getExtras().getString("package"));
		}	
		catch(Exception e)
		{
			CustomLog.e(e.getMessage(),e);
		}
		
		CustomLog.i(TAG, "tag Init ");
		try {
			Uri url = intent.getData();

			CustomLog.d(TAG, "CHECK URI : " + url);

			Bundle extras = intent.getExtras();
			if (extras != null) {
				Set<String> ks = extras.keySet();
				Iterator<String> iterator = ks.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Object value = extras.get(key);
					CustomLog.d(String.format("BUNDLE %s (CLS:%s)", key, value.getClass().getName()));
				}    
			}


			// Each path segment is read as "key=value&key=value". For example
			// "approval_no=123&cancel=false" puts the string "123" and the boolean false. "true"
			// or "false" in any case become booleans; a key without '=' gets "".
			if (url != null && url.getScheme().equals("payat.cancel")) {
				CustomLog.d(TAG, "FOUND URI : " + url.getScheme());
				List<String> params = url.getPathSegments();
				if (params != null) {				
					for (String param : params) {
						String[] pairs = param.split("&");      //파라미터를 &으로 먼저 분리해야함
						for (String pair : pairs) {
							String[] parts = pair.split("=");
							String key = URLDecoder.decode(parts[0], "UTF-8");
							String value = "";
							if (parts.length > 1) {
								value = URLDecoder.decode(parts[1], "UTF-8");
							}      
							if (value.toLowerCase().equals("true") || value.toLowerCase().equals("false")) {
								intent.putExtra(key, (value.toLowerCase().equals("true") ? true : false));
							} else {
								intent.putExtra(key, value);
							}
						}
						// The merged extras are stored back as the activity's intent, so onStart's
						// getIntent() sees them.
						setIntent(intent);
						CustomLog.d(TAG, "PARAM = " + param);
					}
				}
			}

			partner = intent.getExtras().getString("partner");
			CustomLog.i(TAG, "partner :::: "+partner);
			client_id = intent.getExtras().getString("client_id");
			client_secret = intent.getExtras().getString("client_secret");
			// A client id makes the call a partner call, and the id also becomes the partner name.
			if(client_id != null && client_id.length() > 0) 
			{
				partner = client_id;
				PartnerUtil.setSenderIntent(intent);
			}
			try{
				// A true "cancel" extra finishes the activity, but the rest of this method still
				// runs.
				if(intent.getExtras().getBoolean("cancel"))
				{
					finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}		
			approval_no = intent.getExtras().getString("approval_no");
			
			if(approval_no != null)
			{
				try
				{
					receipt_unissued = intent.getExtras().getBoolean("receipt_unissued");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					receipt_unissued = false;
				}
				if(partner != null && partner.length() > 0)
				{
					PartnerUtil.setPartner();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Partner branch: sets the cancel screen text, stores the reader and printer overrides,
		// chooses store or user credentials and starts the auth request. The approval data itself
		// arrives later from the history lookup.
		if(partner != null && partner.length() >= 1)
		{
			CustomLog.i("PARTNER CANCEL!!!");
			CustomLog.i("PARTNER CANCEL!!!");
			CustomLog.i("PARTNER CANCEL!!!");
			CustomLog.i("PARTNER CANCEL!!!");
			CustomLog.i("PARTNER CANCEL!!!");
			CustomLog.i("PARTNER CANCEL!!!");
			CustomLog.i("PARTNER CANCEL!!!");
			btn_surtax.setVisibility(View.GONE);
    	 	txt_surtax.setVisibility(View.VISIBLE);
			pay_cash_help.setVisibility(View.GONE);
    	 	pay_card_help.setVisibility(View.VISIBLE);	
			product_notic.setVisibility(View.VISIBLE);
			btn_pay_ok.setVisibility(View.GONE);	
			title_txt.setText("결제 취소 확인");
			lbl_pay_text.setText("카드취소 진행중");		
			
			
			isPartner = true;
			PartnerUtil.setPartner();
			
			try{
				forcedReader = intent.getExtras().getString("reader");
				// Caller-supplied Bluetooth addresses of the reader and printer overwrite the
				// saved settings.
				String macAddr = intent.getExtras().getString("bt_reader_addr");
				if(macAddr != null && macAddr.length() > 0)
				{
					prefUtil.setPrefData("dongleip", macAddr);	
				}              
				String prmodel = intent.getExtras().getString("printer");
				if(prmodel != null && prmodel.length() > 0)
				{
					prefUtil.setPrefData("printmodel", prmodel);	
				}
				String prmac = intent.getExtras().getString("bt_printer_addr");
				if(prmac != null && prmac.length() > 0)
				{
					prefUtil.setPrefData("printip", prmac);	
				}					
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			try{
				// A missing "reader" extra resets the dongle to "payat". A listed reader name is
				// stored, and any other value leaves the saved dongle unchanged.
				String tmp = intent.getExtras().getString("reader");
				if(tmp == null)
				{
					prefUtil.setPrefData("dongle", "payat");
				}
				else
				{
					if(tmp.equals("payat") || tmp.equals("spp200") || tmp.equals("spp200ii") || tmp.equals("u3000") || tmp.equals("payat3") || tmp.equals("msm2100") || tmp.equals("hcm3200") || tmp.equals("msm2000ble") || tmp.equals("msm2100ble")) 
					{
						prefUtil.setPrefData("dongle", tmp);
					}
					
				}
			}
			catch(Exception e)  
			{
				prefUtil.setPrefData("dongle", "payat");
			}

			if(intent.getExtras().containsKey("additional_data"))
			{
				additional_data = intent.getExtras().getString("additional_data");
			}
			
			Bundle b = intent.getExtras();
			if(b.containsKey("additional_data"))
			{
				additional_data = b.getString("additional_data");
			}
			
			if(b.containsKey("customer_name"))
			{
				String customer_name = b.getString("customer_name");
			}
			
			if(b.containsKey("customer_email"))
			{
				customer_email = b.getString("customer_email");
			}
			
			if(b.containsKey("customer_phone"))
			{
				String customer_phone = b.getString("customer_phone");
			}
			
			if(b.containsKey("customer_mobile"))
			{
				customer_mobile = b.getString("customer_mobile");
			}
			
			
			if(b.containsKey("ic_approval_time"))
			{
				ic_approval_time = b.getString("ic_approval_time");
			}
			
			if(b.containsKey("ic_approval_serial"))
			{
				ic_approval_serial = b.getString("ic_approval_serial");
			}
			if(b.containsKey("ic_type"))
			{
				ic_type = b.getString("ic_type");
			}
			if(b.containsKey("approval_no"))
			{
				approval_no = b.getString("approval_no");
			}

			// When no store screen name is given, user name and password are used and both store
			// fields are set to null. The partner employee id then falls back to the user screen
			// name.
			store_screen_name = intent.getExtras().getString("store_screen_name");
			employee_screen_name = intent.getExtras().getString("employee_screen_name");
			partner_type = intent.getExtras().getString("partner_cancel_type", "");
			if(store_screen_name == null || store_screen_name.length() < 1)
			{
				user_screen_name = intent.getExtras().getString("user_screen_name");
				user_password = intent.getExtras().getString("user_password");
				employee_screen_name = null;
				store_screen_name = null;
			}
			
			PayAtSingleton singleton = PayAtSingleton.getInstance();
			if(employee_screen_name == null){
				singleton.setPartner_employee_id(user_screen_name);
			}
			else {
				singleton.setPartner_employee_id(employee_screen_name);
			}
			singleton.setPartner_id(store_screen_name);
			singleton.setPartnerUserScreenName(user_screen_name);
			singleton.setPartnerUserPassword(user_password);
			try{
				// Bundle.getBoolean returns false for a missing key, so isDirect is false unless
				// the caller sets it.
				isDirect = intent.getExtras().getBoolean("isdirect");
				track2="";
			}catch(Exception e){
				isDirect = false;
				track2="";
			}
			 client_secret = intent.getExtras().getString("client_secret");
			 client_id = intent.getExtras().getString("client_id");
			approval_no = intent.getExtras().getString("approval_no");
			// The runnable runs after auth. Code 200 continues with handler message 1; any other
			// code returns a null result to the partner.
			httpConnectPartnerAuth(new Runnable() {
				
				@Override
				public void run() 
				{
					if(partnerCode.equals("200"))
					{
	    				Message msg = Message.obtain(handler, 1);
	    				handler.sendMessage(msg); 
					}
					else
					{
						PartnerUtil.returnPaymentResult(CancelDealDirect.this, null);
					}
				}
			});				
		}
		else
		{
			prefUtil = new PrefUtil(this);
			// In-app branch: every approval field comes from the current intent's extras, and
			// missing keys leave nulls.
			this.retrunIntent  = getIntent();
			net_id = retrunIntent.getExtras().getString("net_id");
			date = retrunIntent.getExtras().getString("date");
			no = retrunIntent.getExtras().getString("no");
			order_no = retrunIntent.getExtras().getString("order_no");
			approval_no = retrunIntent.getExtras().getString("approval_no");
			amount = retrunIntent.getExtras().getString("amount");
			tax = retrunIntent.getExtras().getString("tax");
			fee = retrunIntent.getExtras().getString("fee");
			orderList = (ArrayList<ProductData>) retrunIntent.getExtras().getSerializable("Product_Date");
			photoList = retrunIntent.getExtras().getStringArrayList("photo");
			cardNum = retrunIntent.getExtras().getString("cardNum");
			remainPoint = retrunIntent.getExtras().getString("remain_point");
			buyInstalment = retrunIntent.getExtras().getString("buyInstalment");
			lbl_card_data = retrunIntent.getExtras().getString("lbl_card_data");	
			lbl_data = retrunIntent.getExtras().getString("lbl_data");
			cardName = retrunIntent.getExtras().getString("cardName");
			receipt_total = retrunIntent.getExtras().getString("receipt_total");
			dateToString = retrunIntent.getExtras().getString("get_date");
			CustomLog.i("CancelDeal", "dateToString: "+dateToString);
			CustomLog.i("CancelDeal", "order_no1: "+order_no);
			
			Bundle b = getIntent().getExtras();
			
			
			if(b.containsKey("additional_data"))
			{
				additional_data = b.getString("additional_data");
			}
			
			if(b.containsKey("customer_name"))
			{
				String customer_name = b.getString("customer_name");
			}
			
			if(b.containsKey("customer_email"))
			{
				customer_email = b.getString("customer_email");
			}
			
			if(b.containsKey("customer_phone"))
			{
				String customer_phone = b.getString("customer_phone");
			}
			
			if(b.containsKey("customer_mobile"))
			{
				customer_mobile = b.getString("customer_mobile");
			}
			
			
			if(b.containsKey("ic_approval_time"))
			{
				ic_approval_time = b.getString("ic_approval_time");
			}
			
			if(b.containsKey("ic_approval_serial"))
			{
				ic_approval_serial = b.getString("ic_approval_serial");
			}
			if(b.containsKey("ic_type"))
			{
				ic_type = b.getString("ic_type");
			}

			CustomLog.i("CancelDeal", "approval_no: "+approval_no);
			CustomLog.i("CancelDeal", "ic_approval_time: "+ic_approval_time);
			
     	 	btn_surtax.setVisibility(View.GONE);
     	 	txt_surtax.setVisibility(View.VISIBLE);
			pay_cash_help.setVisibility(View.GONE);
     	 	pay_card_help.setVisibility(View.VISIBLE);	
			product_notic.setVisibility(View.VISIBLE);
			btn_pay_ok.setVisibility(View.GONE);	
			title_txt.setText("결제 취소 확인");
			lbl_pay_text.setText("카드취소 진행중");			
			try
			{
				// The total label shows amount plus tax; for example 10000 and 1000 show "11,000".
				// A null or non-numeric value leaves the labels as they were.
				DecimalFormat df=new DecimalFormat("#,###");
				lbl_totalpay.setText(df.format(Long.parseLong(amount)+Long.parseLong(tax))+"");
				lbl_amount.setText(df.format(Long.parseLong(amount))+"");
				lbl_taxes.setText(df.format(Long.parseLong(tax))+"");						
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// On the first call, which comes from onCreate through init, the field is not yet
		// assigned, so it is fetched here.
		if(singleton == null)
		{
			singleton = PayAtSingleton.getInstance();
		}
		if(singleton.getEnable_keyin() != null)
		{
			CustomLog.e("tag", "singleton.getEnable_keyin() = > "+singleton.getEnable_keyin());
			CustomLog.e("tag", "singleton.getEnable_keyin() yesyes = > "+singleton.getEnable_keyin());
			pay_cash_help.setVisibility(View.GONE);
			pay_card_help.setVisibility(View.VISIBLE);	
			product_notic.setVisibility(View.VISIBLE);
			btn_pay_ok.setVisibility(View.GONE);			
		}else{
			pay_cash_help.setVisibility(View.GONE);
			pay_card_help.setVisibility(View.VISIBLE);	
			product_notic.setVisibility(View.VISIBLE);
			btn_pay_ok.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Runs once the partner history has filled the approval fields. It sets the flag that IC
	 * readers wait for, shows the totals and calls setHardware again, so those readers now start
	 * with cancel info.
	 */
	void onPartnerCreate()
	{
		hasReceivedPartnerPaymentData = true;
		DecimalFormat df=new DecimalFormat("#,###");
		lbl_totalpay.setText(df.format(Long.parseLong(amount)+Long.parseLong(tax))+"");
		lbl_amount.setText(df.format(Long.parseLong(amount))+"");
		lbl_taxes.setText(df.format(Long.parseLong(tax))+"");	
		setHardware();
	}
	
	public BroadcastReceiver paymentResultReceiver = new BroadcastReceiver(){
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try {
				HashMap<String, Object> params = (HashMap<String, Object>)intent.getSerializableExtra("payment_result");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Interprets the partner history response on the main thread. An empty result or a transaction
	 * whose type is already "cancel" returns code 400 to the partner. Otherwise the approval
	 * fields and order rows are filled and onPartnerCreate runs. It then takes the direct card
	 * hand-off or opens the receipt-cancel screen.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
        public void run() 
        {
    		CustomLog.e(TAG,"partnerCode"+partnerCode);
            if(partnerCode.trim().equalsIgnoreCase("200"))
    		{
    			try {
    				JSONArray dataJson = partnerData.getJSONArray("items");
    				if(dataJson.length() == 0)
    				{
    					HashMap<String, Object> returnParams = new HashMap<String, Object>();
    					returnParams.put("message", "존재하는 거래가 없습니다.");
    					returnParams.put("code", "400");
    					returnParams.put("data", new HashMap<String, Object>());
    					PartnerUtil.returnPaymentResult(CancelDealDirect.this, returnParams);    					
    				}
    				else
    				{
    					JSONObject object = dataJson.getJSONObject(0);
    					CustomLog.e(TAG, object.toString());
    					if(object.getString("transaction_type").equals("cancel"))
    					{
        					HashMap<String, Object> returnParams = new HashMap<String, Object>();
        					returnParams.put("message", "이미 취소된 거래입니다.");
        					returnParams.put("code", "400");
        					returnParams.put("data", new HashMap<String, Object>());
        					PartnerUtil.returnPaymentResult(CancelDealDirect.this, returnParams);    					
    					}
    					else            				
    					{    						
    						net_id = object.getString("net_id");
    						date = object.getString("regdate");
    						// regdate is parsed and reformatted by KkokjeeUtil before use as the
    						// display date.
    						Date parsedDate = KkokjeeUtil.strToDate(date);
    						date = KkokjeeUtil.dateToString(parsedDate);
    						no = object.getString("no");
    						order_no = object.getString("client_order_no");	// client order_no
    						cardNum = object.getString("card_no");
    						amount = object.getString("amount");
    						tax = object.getString("tax");
    						fee = object.getString("fee");
    						
    						ic_approval_time = object.getString("ic_approval_time"); 
    						ic_approval_serial = object.getString("ic_approval_serial"); 
    						ic_type = object.getString("ic_type"); 

    						buyInstalment = object.getString("card_installment_month");
    						cardName = object.getString("card_name");

    						// The receipt total is amount plus tax without the fee; for example
    						// 10000 and 1000 give "11000". The IC cancel info in setHardware adds
    						// the fee as well.
    						int receipt_pay = Integer.parseInt(amount);
    						int receipt_tax = Integer.parseInt(tax);
    						receipt_total = (receipt_pay + receipt_tax) +"";

    						
    						// Each item becomes one ProductData with its photo path appended to
    						// photoList. Without items a single row priced at receipt_total is
    						// added, carrying the comment if one exists. orderList is appended to,
    						// not cleared.
    						JSONArray itemJsonArray = object.getJSONArray("items");
    						if(itemJsonArray.length() > 0)
    						{
        						for (int i = 0; i < itemJsonArray.length(); i++) {

        							JSONObject productItems = itemJsonArray.getJSONObject(i);
        		    				ProductData data = new ProductData(
        		    						productItems.getString("name"),
        		    						productItems.getString("price"),
        		    						productItems.getString("no"),
        		    						productItems.getString("count"),
        		    						"", "");
        		    				
        		    				orderList.add(data);
        		    				
        		    				photoList.add(productItems.getString("photo"));
								}
    							
    						}
    						else
    						{
    							if(object.getString("comment").length() !=0)
    							{
    								ProductData data = new ProductData(null, receipt_total, null, null ,"",object.getString("comment"));		
    								orderList.add(data);	
    							}
    							else
    							{
    								ProductData data = new ProductData(null, receipt_total, null, null ,"","");		
    								orderList.add(data);	
    							}
        							        							
    						}
    						
    						dateToString = date;
							// The plain card number fills both card labels passed on to later
							// screens.
							lbl_card_data = object.getString("plain_card_no");
							lbl_data = object.getString("plain_card_no");			 
							onPartnerCreate();
							// A direct card cancel goes to the sign screen without a card read, so
							// usercardData may still be null.
							if(isDirect && partner_type.equalsIgnoreCase("card"))
							{
								cardNextIntent("0");	
							}
            				if(partner_type.equalsIgnoreCase("receipt"))
            				{  
								Intent intent = new Intent(CancelDealDirect.this, CashCancelInput.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Bundle bundle = new Bundle();
								bundle.putString("net_id", net_id);
								bundle.putString("date", date);
								bundle.putString("no", no);
								bundle.putBoolean("isPartner", true);
								bundle.putString("order_no", approval_no);
								bundle.putString("lbl_data", lbl_data);
								bundle.putString("card_valid_date", date);
								bundle.putString("remain_point", remainPoint);
								// Amounts are negated and right-aligned by printRange(4, ...) to
								// 40 columns; "-10000" (6 characters) gets 34 leading spaces. The
								// result comes back in onActivityResult with request code 200.
								bundle.putString("receipt_amount", printRange(4, "-" + amount, false));
								bundle.putString("receipt_tax", printRange(4, "-" + tax, false));
								bundle.putString("receipt_total", printRange(4, "-" +  receipt_total, false));
								bundle.putString("receipt_service", printRange(4, "0", false));
								bundle.putString("lbl_no", no);
								bundle.putString("lbl_card_data",lbl_card_data);
								bundle.putString("get_date", dateToString+" ");
								bundle.putString("user_name", singleton.getPartner_employee_id());
								bundle.putString("additional_data", additional_data);

								bundle.putString("remain_point", remainPoint);
								intent.putExtras(bundle);

								startActivityForResult(intent, 200);
    						}
            				
    					}
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			CustomLog.e(TAG, "partnerData "+partnerData);
    			LoadingDialog.modalOffLoading();
    		}
    		else
    		{
    			LoadingDialog.modalOffLoading();
    			PartnerUtil.returnPaymentResult(CancelDealDirect.this, null);
    		}
    		// The progress dialog shown by the auth request is closed on every outcome, a JSON
    		// error included.
    		if(progressDialog.isShowing()){progressDialog.dismiss();}
        }
    };
	/**
	 * Set by the history response and by onPartnerCreate. The IC reader branches of setHardware
	 * return early while it is false in partner mode.
	 */
	private boolean hasReceivedPartnerPaymentData = false;
	
	// MSRHARDWARE
    @Override
    public void onMSRConnected() {

    	// A pending dialog and any loading modal are closed once the reader reports in.
    	try{
    		if(dialog !=null)
    		{
    			dialog.dismiss();
    		}
    	}catch(Exception e){
			
		}
    	
    	if(loding)
    	{
    		LoadingDialog.modalOffLoading();
    		loding = false;
    	}

    	hasDevice = true;
    	if(hasDevice)
        {
            if(pageState)
            {
            	try
            	{
            		// The notice turns green only while the screen still accepts a card. An
            		// exception here marks the device as absent again.
            		product_notic.setBackgroundResource(R.drawable.img_notice_yes);    
            	}catch(Exception e){
        			if(e.getMessage().equals("Device is not connected"))
        			{
        				hasDevice = false;
        			}
        			else
        			{
        				hasDevice = false;
        				CustomLog.e("MSR",e.getMessage(),e);
        			}
        		}
            }
        }
    }

    @Override
    public void onMSRDisconnected()
    {
		try{
	    	LoadingDialog.modalOffLoading();
    	}catch(Exception e)
    	{
    		
    	}
    	// The device flag is cleared and the notice turned off on every disconnect.
    	hasDevice = false;
		product_notic.setBackgroundResource(R.drawable.img_notice_no);
    	if(!hasDevice && !pageState){return;}
    	if(!hasDevice)
    	{
    	}
    }
    /**
     * Reads from the payat reader arrive already encrypted with the login time. A decrypted value
     * containing '=' counts as a track-2 read. The encrypted string is kept as card data, and the
     * number before '=' (minus its first character) is hashed and checked against cardNum. Other
     * reads count as errors only while the screen is active and a device is connected.
     */
    @Override
    public void onMSRRead(String data, String brand) {
    	try{	    		
			LoadingDialog.modalOffLoading();
			PayAtSingleton singleton = PayAtSingleton.getInstance();
			CustomLog.d(TAG, "card data length: " + data.length());
			String tempdata = "";
			if(data.trim().length() != 0)
			 {
				 tempdata = SimpleCrypto.decrypt(singleton.getLoginTime(), data).toString();
				 tempdata = tempdata.trim();
			 }
			// The data is decrypted again here even when it was blank above, so a failing decrypt
			// ends in the outer catch.
			Boolean Card = SimpleCrypto.decrypt(this.singleton.getLoginTime(), data).trim().matches(".*=.*");
			if(Card)
			{
				usercardData = null;
				usercardData = new String(data);
				pageState = false;
				LoadingDialog.modalOffLoading();
				track2 = SimpleCrypto.decrypt(singleton.getLoginTime(), data).toString();
				StringTokenizer INFO_token = new StringTokenizer(track2, "=");
				ArrayList<String> tokenData = new ArrayList<String>();
				while(INFO_token.hasMoreElements())
				{
					tokenData.add(INFO_token.nextToken());
				}	
				
				if(KkokjeeUtil.makeSha256Key("" +tokenData.get(0).subSequence(1, tokenData.get(0).length())).equals(cardNum)){
					cardNextIntent("0");
				}
				else{
					dialog =	onCreateDialog(8005);
					dialog.show();	
				}

				tokenData = null;
				INFO_token = null;
				System.gc();
			}
			else
			{
				if(pageState)
				{  
					if(hasDevice)
					{
						// A failed read is counted by the tracker before dialog 8004 is shown;
						// that dialog re-arms the reader.
						tracker.incrError();
						tracker.checkDevice(false);
						dialog =	onCreateDialog(8004);
						dialog.show();	
					}
				}
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
    }

	@Override
	public void onMSRreadDataStart() 
	{			
		// The loading modal is opened at most once per read, and only while the screen accepts a
		// card.
		if(!loding)
		{			
			if(pageState)
			{
				LoadingDialog.modalOnLoading(CancelDealDirect.this, "카드정보를 읽고있습니다.");
				loding = true;
			}

		}
	}
	/**
	 * Stops every reader started by setHardware. The MSM readers are set to null, so onStart's
	 * permission check and setHardware build them again. The partner receiver is unregistered to
	 * match onStart. The spp200 readers leave MSR mode unless the timer exists.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// The G7 reader is closed only when no spp200 reader exists, since this is an else-if.
		if(mSpp200iiReader != null)
		{
			if(mSpp200iiReader.mIsConnected){
			}
		}
		else if(mG7Reader != null)
		{
			if(mG7Reader.mIsConnected)
			{
				mG7Reader.setDelegate(null);
				mG7Reader.onClose();
			}
		}
		if(zzepeReder != null)
		{
			zzepeReder.cancelBroadCast();
			zzepeReder.stopDemo(false);
		}
		if(msm2100 != null){
			msm2100.stop();
			msm2100 = null;
		}
		
		if(msm2100ble != null){
			msm2100ble.stop();
			msm2100ble = null;
		}

		if(msm2000ble != null){
			msm2000ble.stop();
			msm2000ble = null;
		}
			
		if(isPartner)
		{
			unregisterReceiver(paymentResultReceiver);
		}
		if(hasDevice)
		{
			if(msrReader != null)
			{
				msrReader.releaseHardware();
			}
		}
		if(sh2000Timer != null)
		{
			sh2000Timer.cancel();
			sh2000Timer = null;
		}
		else
		{
			if(prefUtil.getPrefData("dongle", "").equals("spp200ii") || prefUtil.getPrefData("dongle", "").equals("spp200"))
			{
				if(mSpp200iiReader != null)
				{
					if(mSpp200iiReader.mIsConnected)
					{
						mSpp200iiReader.mBixolonPrinter.cancelMsrReaderMode();
					}
				}
			}
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		CustomLog.e(TAG,"onRestart");
		// Only a reader that was connected gets pageState back. The payat reader is set up again
		// here, and onStart's setHardware later replaces it.
		if(hasDevice)
		{
			pageState = true;
			if(hasDevice || prefUtil.getPrefData("dongle", "").equals("g7"))
			{
				try
				{
					if(prefUtil.getPrefData("dongle", "payat").equals("payat"))
					{
						if(msrReader != null)
						{
							msrReader.setupHardware();
						}
						
					}
				}
				catch(Exception e){
					if(msrReader != null)
					{
						msrReader.setupHardware();
					}
				}
			}
		}
	}

    /**
     * Builds the dialog for each id. 192139 forces an update and finishes; 122123 offers one; 2000
     * returns to the main menu. The 800x ids go through makeDialog, where style 202 finishes on
     * confirm and style 200 re-arms the reader. The update ids pass through the switch below
     * because the id==2000 test is a separate if, and its default leaves them as built.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if(id == 192139)
        {
        	CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
        	builder.setMessage("페이앳이 업데이트 되었습니다.\n현재 버전과 업데이트 버전이 많은 차이가 있습니다.업데이트 하셔야 이용 가능합니다. ")
            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) 
                {	
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                	intent.setData(Uri.parse(
                		"market://details?id=com.mirenia.payat"
    				));
                	startActivity(intent);
                	dialog.dismiss();
                	CancelDealDirect.this.finish();
                }
            });
        	dialog = builder.create();
		}	        
        else if(id == 122123)
        {
        	CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
            builder.setMessage("페이앳이 업데이트 되었습니다. 업데이트 화면으로 이동하시겠습니까? ")
            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) 
                {	
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                	intent.setData(Uri.parse(
                		"market://details?id=com.mirenia.payat"
    				));
                	startActivity(intent);
                	dialog.dismiss();
                	CancelDealDirect.this.finish();
                }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) 
                {	
                	dialog.dismiss();
                }
            });
            dialog = builder.create();
		}
        if(id == 2000)
        {
        	CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
            builder.setMessage("단말기와 연결할 수 없습니다.\n메인화면으로 이동합니다.")
                .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {			  
                    	dialog.dismiss();
                    	Intent intent = new Intent(CancelDealDirect.this, MainMenu.class);
    					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
    							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(intent);                     
                    }
                });
            dialog = builder.create();      
        }
        else
        {
	        switch(id)
	        {
	            case 8003 : dialog = makeDialog("카드결제 취소는 페이앳을\n장착해야 가능합니다", dialog, 202); break;
	            case 8004 : dialog = makeDialog("카드인식에 실패했습니다.", dialog, 200); break;
	            case 8005 : dialog = makeDialog("결제취소에 사용이\n불가능한 카드입니다.", dialog, 200); break;
	            // The last server message stored by a partner response is appended to the network
	            // error text.
	            case 8009 : dialog = makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요."+message, dialog, 202); break;
	            default : break;
	        }	        
        }
        return dialog;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Only the back key is handled here. It clears the reader flags, closes any loading modal,
    	// finishes the screen and consumes the event.
    	if(keyCode != KeyEvent.KEYCODE_BACK)
    	{
    		return super.onKeyUp(keyCode, event);
    	}
    	if(hasDevice)
    	{
    		try
    		{
    			hasDevice = false;
    			loding = false;
    			pageState = false;
    			LoadingDialog.modalOffLoading();
    			finish();
    		}catch(Exception e){}
    	}
    	else
    	{
    		hasDevice = false;
    		loding = false;
    		pageState = false;
    		CustomLog.i("ProductPayCheck", "onKeyDown  else");
    		finish();
    	}
    	return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
    	super.onActivityResult(requestCode, resultCode, data);
    	CustomLog.d("CancelDealDirect onActivityResult");
    	CustomLog.d("CancelDealDirect onActivityResult");
    	CustomLog.d("CancelDealDirect onActivityResult");
    	CustomLog.d("CancelDealDirect onActivityResult");
    	// Result code 400 from a child screen is passed back to this screen's caller before
    	// finishing, whatever the request code.
    	if(resultCode == 400)
    	{
    		CustomLog.d("CancelDealDirect onActivityResult22");
    		CustomLog.d("CancelDealDirect onActivityResult22");
    		CustomLog.d("CancelDealDirect onActivityResult22");
    		CustomLog.d("CancelDealDirect onActivityResult22");
    		setResult(400);
    		finish();
    		return;
    	}
 
    	// Request code 200 is the receipt-cancel screen. On OK a partner call returns its result;
    	// other callers keep the returned approval number. Any other result code returns a null
    	// result and finishes.
    	if (requestCode == 200) 
    	{ 
    		if (resultCode == RESULT_OK)
    		{ 
    			try
    			{
					partner = data.getExtras().getString("partner");
					CustomLog.i(TAG, "partner"+partner);				
					try{
						if(data.getExtras().getBoolean("cancel"))
						{
							PartnerUtil.returnPaymentResult(this, null);
							finish();
						}
					}catch(Exception e){
					}
					if(partner != null)
					{
						PartnerUtil.returnPaymentResult(this, null);
					}
					else
					{
						approval_no = data.getExtras().getString("approval_no");
					}
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    		else
    		{
    			PartnerUtil.returnPaymentResult(this, null);
    			finish();
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Styles a message dialog. Style 202 finishes the screen on confirm and only dismisses on
     * back. Style 200 re-arms the reader on both. Style 201 only dismisses. Any other style
     * returns the given dialog unchanged.
     */
    private Dialog makeDialog(String message, Dialog dialog, int id) 
	{    	
    	CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
    	if(id == 202)
    	{
	    	builder.setMessage(message)				        
    		.setNegativeButton("확인", nomalClickListener);
			dialog = builder.create();
			dialog.setOnKeyListener(nomelOnkeyListener);	
    	}
    	else if(id == 200)
    	{
    		builder.setMessage(message)
			.setNegativeButton("확인", cardClickListener);
    		
			dialog = builder.create();
			dialog.setOnKeyListener(cardOnkeyListener);
    	}
    	
    	else if(id == 201)
    	{
    		builder.setMessage(message)
			.setNegativeButton("확인", checkClickListener);
			dialog = builder.create();
			dialog.setOnKeyListener(nomelOnkeyListener);
    	}
		return dialog;
	}
    /**
     * Bundles the approval and card data for CardCancelSign and starts it. "amount" is amount plus
     * tax, while "receipt_total" carries amount alone; for example 10000 and 1000 give "11000" and
     * "10000". The card data is cleared once copied. A partner call then finishes here and sets
     * ignorePartnerResponse so onDestroy stays quiet.
     */
    private void cardNextIntent(String installment)
	{	
    	try
    	{
    		Intent intent = new Intent(this, CardCancelSign.class);
    		Bundle bundle = new Bundle();
    		pageState = false;
    		
    		
    		bundle.putString("order_no", no); 
    		bundle.putString("net_cancel",net_id);    	
    		bundle.putString("amount", ""+(Long.parseLong(amount)+Long.parseLong(tax))); //결제금액
    		bundle.putString("no", no); 
    		bundle.putString("cardData", usercardData);
        	bundle.putString("buyInstalment", buyInstalment); //할부개월
        	bundle.putString("lbl_card_data", lbl_card_data); //카드번호
        	bundle.putString("lbl_data", lbl_data);
        	bundle.putString("cardName", cardName); //카드명
        	bundle.putString("tax", tax);

        	bundle.putString("receipt_total", amount); //결제금액
        	bundle.putString("lbl_no", order_no); //주문번호
        	bundle.putString("get_date", dateToString); // 결제시간
        	bundle.putString("track2", track2);
        	bundle.putString("ic_type", ic_type);
        	
        	bundle.putString("remain_point", remainPoint);
			// The BIN comes from an MSM IC reader when one exists, the BLE one first; swipe
			// readers send an empty BIN.
			if(msm2100ble == null && msm2100 == null) {
				bundle.putString("bin","");
			}
			else
			{
				bundle.putString("bin", msm2100ble != null ? msm2100ble.getBinNumber() : msm2100.getBinNumber());				
			}
			if(additional_data != null)
			{
				bundle.putString("additional_data",additional_data);
			}
			if(customer_email != null)
			{
				bundle.putString("customer_email",customer_email);
			}
			
			if(customer_mobile != null)
			{
				bundle.putString("customer_mobile",customer_mobile);
			}
			
			if(isPartner)
	    	{
	    		bundle.putBoolean("isPartner"	, true); 
	    		bundle.putBoolean("receipt_unissued"	, receipt_unissued); 
	    	}
	    	else
	    	{
	    		bundle.putBoolean("isPartner"	, false); 
	    	}
			bundle.putSerializable("Product_Date",orderList);
        	intent.putExtras(bundle);
        	usercardData = null;
        	System.gc();
    		startActivity(intent);
    		if(isPartner)
    		{
    			ignorePartnerResponse = true;
    			finish();
    		}
    		if(mar != null)
    		{
    			mar.stop();
    		}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
    /**
     * For plain message dialogs, back dismisses and is consumed, and the search key is swallowed.
     */
    private final DialogInterface.OnKeyListener nomelOnkeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK: dialog.dismiss(); return true;
			case KeyEvent.KEYCODE_SEARCH: return true;
			}
			return false;
		}
	};
    
    /**
     * For card-error dialogs, back dismisses and re-arms the reader. It returns false, so the back
     * event is not consumed here.
     */
    private final DialogInterface.OnKeyListener cardOnkeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK: 
				dialog.dismiss(); 
				pageState = true;
				buttonClick = false; 
				if(msrReader != null){msrReader.setupHardware();}
				return false;
			case KeyEvent.KEYCODE_SEARCH: return true;
			}
			return false;
		}
	};
    
    private boolean buttonClick;
    /**
     * Confirming a card-error dialog lets the screen accept a card again and sets up the payat
     * reader anew.
     */
    private final DialogInterface.OnClickListener cardClickListener = new DialogInterface.OnClickListener() 
    {
        public void onClick(DialogInterface dialog, int which) {			  
        	dialog.dismiss();				
			pageState = true;
			buttonClick = false;
			if(msrReader != null){msrReader.setupHardware();}
        }
    };
	/**
	 * Confirming a style-202 message ends the screen.
	 */
	private final DialogInterface.OnClickListener nomalClickListener = new DialogInterface.OnClickListener() 
	{
        public void onClick(DialogInterface dialog, int which) {			  
        	finish();
        	dialog.dismiss();		
        }
    };
    
    private final DialogInterface.OnClickListener checkClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		}
	};
	/**
	 * Maps message codes to dialogs: 0 a payment failure with the last server message, 1 a cash
	 * receipt notice, 2 a network failure, 3 a lost payment server. Only code 3 re-arms the reader
	 * when confirmed.
	 */
	public Handler DialogHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				makeDialog("결제에 실패하였습니다.\n" + CancelDealDirect.this.message, null, 202).show();
				break;
			case 1:
				makeDialog("현금 영수증이\n발급되었습니다.", null, 201).show();
				break;
			case 2:
				makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.", null, 202).show();
				break;
			case 3:
				makeDialog("결제 서버와 통신이 끊겼습니다.", null, 200).show();
				break;
			}
		}
	};
	public Handler mhandler = new Handler();
	ProgressDialog cashDialog;
	private String orderComment;
	@Override
	public void onClick(View v) {
	}
	@Override
	public void run() {
		try
		{
			if(accountCode.equals("200"))
			{
			
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Left-pads data with spaces to a width of 48 minus twice flag, or 24 minus twice flag when
	 * type is true. For example flag 4 with "-1000" gives 35 spaces and then the text. Data longer
	 * than the width is returned without padding.
	 */
	public String printRange(int flag, String data, boolean type) {
		String element = "";
		int txtValue;
		if (type) {
			txtValue = 24 - (flag * 2) - data.length();
		} else {
			txtValue = 48 - (flag * 2) - data.length();
		}
		for (int i = 0; i < txtValue; i++) {
			element = element + " ";
		}
		element = element + data;
		return element;
	}
	@Override
	public void onMSRFailed(int arg0) {
		
	}
	@Override
	public void onMSRTimeout() {
		
	}

	/**
	 * Holds one product row's views so recycled rows skip findViewById.
	 */
	class productViewHolder {
		TextView countTxt;
		TextView countxTextView;
		TextView nameTxt;
		TextView priceTxt;
		ImageView productImg;
		TextView totalTxt;
	}
}
