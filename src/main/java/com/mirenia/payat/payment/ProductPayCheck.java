/*
 * Runs the checkout screen: it shows an order's lines and totals, then either takes a card read
 * from one of several reader types or sends a cash request, and opens the next payment screen.
 * onNewIntent reads the launch extras, or a payat.pay URI. A direct launch builds the order
 * straight from the passed product data, while a launch carrying client_id (a partner launch)
 * first runs an auth, optional item list and store info request chain. setHardware picks the
 * reader from the "dongle" preference and wires its callbacks; they encrypt the card data, apply
 * the 50000 installment threshold and call cardNextIntent to open CardSign. Cash goes through
 * httpConnect, whose network callback fills fields that run() reads back on the main thread before
 * cashNextIntent opens CashReceipt.
 */
package com.mirenia.payat.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mirenia.kkokjee.MSM2000BLE;
import com.mirenia.kkokjee.MSM2000BLEObserver;
import com.mirenia.kkokjee.MSM2100;
import com.mirenia.kkokjee.MSM2100BLE;
import com.mirenia.kkokjee.MSM2100BLEObserver;
import com.mirenia.kkokjee.MSM2100Observer;
import com.mirenia.kkokjee.MSRDecoder;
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
import com.mirenia.util.WiFiSignal;
import com.mirenia.view.CustomDialogTypeLongButton;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zp.cardreaderHCM.usb.ZPHCMconn;

/**
 * Serves as the MSRHardware observer for the "payat" dongle, so the onMSR* methods below receive
 * its events, and as the Runnable that the cash flow hands to httpConnect so run() handles the
 * response; its own onClick is empty because every button gets a dedicated listener.
 */
@SuppressLint("SimpleDateFormat") public class ProductPayCheck extends FragmentNaviActivity implements MSRHardwareObserver,
        View.OnClickListener, Runnable {

    /**
     * Set true by onMSRConnected and cleared on disconnect, stop and back key; onMSRRead shows the
     * swipe-again dialog only while this and pageState are both true.
     */
    protected boolean hasDevice = false;
    /**
     * Guards onMSRreadDataStart so the "reading card" spinner opens once per read; onMSRConnected
     * and the back key reset it to false.
     */
    private boolean loding = false;
	/**
	 * Holds the most recent instance, assigned in onCreate.
	 */
	public static Activity paycheckActivity;
	/**
	 * True while the screen accepts a card read; a successful read and leaving for the next screen
	 * set it false, and the card dialogs' OK and back handlers set it true again so the reader can
	 * be re-armed.
	 */
	protected boolean pageState = true;
    /**
     * String copy of the direct-launch total set by DataSetJSONObjet; the partner branch there
     * leaves it untouched.
     */
    private String totalpay = "0";
	private static String TAG = "ProductPayCheck";
	private Bitmap img_product;
	private ImageView product_noimg;
	private String orderComment;
	/**
	 * Rows shown in list_product, rebuilt from orderList by DataSetJSONObjet; customListView reads
	 * it by row position.
	 */
	private ArrayList<JSONObject> orderJSON = new ArrayList<JSONObject>();
	private CustomBaseAdapter adapter_product;
	/**
	 * Order lines: the "Product_Date" extra on a direct launch, one total-only line from
	 * setOrderList, or the server item list for partner item codes; the list is also forwarded to
	 * CardSign and CashReceipt.
	 */
	private ArrayList<ProductData> orderList = new ArrayList<ProductData>();
	private TextView lbl_amount, lbl_taxes, lbl_totalpay;
	private ListView list_product;
	private Button btn_manual, btn_pay_ok, btn_surtax;
	private ImageView img_product_arrow;
	private TextView lbl_pay_text, lbl_comment;
	private RelativeLayout pay_card_help;
	/**
	 * Latest intent handed to onNewIntent; DataSetJSONObjet and the row builder look up the
	 * "product_Img" bitmap in its extras.
	 */
	private Intent retrunintent;
	private PrefUtil prefUtil;
	private RelativeLayout product_notic;
	private LinearLayout comment_lay;
	/**
	 * Order total used for display and for the installment rule: at 50000 or more a card read
	 * needs installment months before going on.
	 */
	private long totalpaytemp;
	protected CustomDialogTypeShortButton warnDialog;
	private LinearLayout pay_cash_help;
	private Button btn_add_memo;
	/**
	 * Encrypted card data from the last read; cardNextIntent forwards it and then sets it to null,
	 * so each payment needs a new read.
	 */
	private String usercardData;
	/**
	 * Code, data string and full JSON text of the last httpConnect response, written by the
	 * network callback and read later by run().
	 */
	private String accountCode;
	private String accountData;
	private String accountAllData;
	/**
	 * String copy of the key_surtax preference; "true" means the total already includes 10% VAT,
	 * which DataSetJSONObjet splits out for display and sending.
	 */
	private String isSurtax = "false";
	/**
	 * Request code (444, 445 or 446) copied in the httpConnect callback so run() knows which
	 * branch to take; it is distinct from the final local of the same name in httpConnect.
	 */
	private int select;
	/**
	 * Sent as the "response" parameter of the 446 cash callback request.
	 */
	private String mRetrun = "";
	/**
	 * Server message or error text appended to the failed-payment dialog (DialogHandle code 0) and
	 * the server-failure dialog 8009.
	 */
	private String message = "";
	/**
	 * Compared with "n" or "N" after a 446 request to choose between the failure and
	 * receipt-issued messages.
	 */
	private String returntype = "";
	/**
	 * Raw partner "tax", "amount" and "fee" extras; DataSetJSONObjet parses the first two as
	 * integers, and non-numeric values fall into its catch branch, which shows the raw strings.
	 */
	private String tax;
	private String amount;
	private String fee = "0";
    /**
     * Supply amount and VAT strings sent to the servers, to CardSign and to the MSM2100 readers;
     * onNewIntent sets them for partners and DataSetJSONObjet recomputes them whenever the VAT
     * switch changes.
     */
    private String tax_str;
    private String amount_str;
	private XsmartUtil util;
	/**
	 * Rebuilt by util.MakeNetCancID at the start of every httpConnect call and sent with the cash
	 * request, the 446 callback and the CashReceipt extras.
	 */
	private String net_id = "";
	private String additional_data;
	private String receiptsType;
	private String userLat;
	private String userLng;
	/**
	 * Checked in onStart and onStop; while it is non-null, onStart skips reader setup.
	 */
	Timer sh2000Timer;
    /**
     * Reader objects for the different dongles; each setHardware call enters at most one reader
     * branch chosen by the "dongle" preference, and onStop and onDestroy stop these objects and
     * set them to null.
     */
    private ZPHCMconn hcm3200;
    private MSM2100 msm2100;
    private MSM2100BLE msm2100ble;
    private MSM2000BLE msm2000ble;
	private ZzepeReader zzepeReder;
	Spp200IIReader mSpp200iiReader;
    /**
     * Order number from the 445 and 444 responses; forwarded to CashReceipt and sent with the 446
     * callback request.
     */
    private String order_no = "";
	/**
	 * Becomes "yes" only after a manually entered card number and is forwarded to CardSign as
	 * "keyin"; onStart resets it to "no".
	 */
	private String keyin = "no";

	/**
	 * Months from the "installment" extra; a value above 1 skips the month picker for totals of
	 * 50000 or more, while -1 or a parse failure leaves the picker in use.
	 */
	protected int forceInstallment = -1;

	/**
	 * Session token copied from PayAtSingleton at the end of setHardware and used by the direct
	 * cash requests and the MSM2100 readers.
	 */
	private String accountToken;
	private String max_installment;

	FrameByFrameAnimation mar;

	/**
	 * Partner access token taken from the auth response; non-null marks a partner payment, which
	 * adds customer fields to the next screen's extras and makes the back key return the last
	 * result to the caller.
	 */
	private String access_token;

	/**
	 * After onNewIntent, null means a direct launch and any value means a partner launch that must
	 * authenticate before the order is shown.
	 */
	private String client_id = "";
	private String client_secret = "";
	private String code = "";
	private String partner = "";
	/**
	 * Map of the last httpConnect response, including "code", "message" and a nested "data" map;
	 * it is returned to the partner on back press and forwarded to CashReceipt as "data".
	 */
	private HashMap<String, Object> data = null;
	private String customer_name;
	private String customer_email;
	private String customer_phone;
	private String customer_mobile;
	/**
	 * Partner credentials: requests send the store and employee screen names when
	 * store_screen_name is set, and otherwise the user screen name and password.
	 */
	private String store_screen_name = null;
	private String employee_screen_name = null;
	private String user_screen_name = null;
	private String user_password = null;
	/**
	 * Comma-joined item numbers and counts from PayMentUtill, sent with the cash request.
	 */
	private String orderItemNos = "";
	private String orderItemCounts = "";
    private ImageDownloader downloader = new ImageDownloader();
	private String type = "";
	/**
	 * Name of the reader that produced the card data, forwarded as "model"; each reader branch in
	 * setHardware overwrites the starting "keyin".
	 */
	private String usedReaderModel = "keyin";
	/**
	 * Comma list of partner item codes; when present, auth is followed by an item list request and
	 * the list's length is sent as pagesize.
	 */
	private String item_code = "";
	/**
	 * Comma list of counts matched by position to the items returned for item_code.
	 */
	private String item_count;
	private String search_type = "";
	/**
	 * "yes" makes a product comment mandatory before a card or cash payment can go on; the hint is
	 * shown in the memo dialog.
	 */
	private String prop_force_comment;
	private String prop_comment_hint;
	private boolean buttonClick;
	/**
	 * Value of the "receipt_unissued" extra; when true, a successful cash payment returns to the
	 * partner instead of opening CashReceipt.
	 */
	private boolean partner_receipt = false;
	/**
	 * True when the required-comment dialog interrupted a read from the "payat" reader, so that
	 * closing the dialog sets up that reader again.
	 */
	private boolean comment_card_check = false;

	/**
	 * Counts successful and failed reads and records the reader model prefix.
	 */
	private MSRTracker tracker = null;
	/**
	 * Value of the "reader" extra; once store info has loaded it overrides the "dongle" preference
	 * before setHardware runs.
	 */
	private String forcedReader;

	private Toast toast;
	private PayAtSingleton singleton;

	/**
	 * One instance of each step of the partner chain, created in init and posted after the
	 * matching network response.
	 */
	private PartnerAuthRunnable partnerAuthRunnable = null;
	private PartnerItemListRunnable partnerItemListRunnable = null;
	private PartnerInfoRunnable partnerInfoRunnable = null;

	final Handler handler = new Handler();
	/**
	 * Most recently created dialog; setHardware dismisses it, onMSRConnected closes it, and many
	 * reader callbacks replace it.
	 */
	public Dialog dialog = null;
	/**
	 * Highest month shown by the fallback installment picker; 12 unless the singleton's max
	 * installment parses as an integer.
	 */
	private int maxitialValue = 12;
	/**
	 * When true, onDestroy does not send the null payment result back to the partner.
	 */
	public boolean ignorePartnerResponse = false;
	protected MSRHardware msrReader = null;
	public Dialog manualdialog = null;
	/**
	 * Maps a row index in the installment picker to its month count; it is cleared and refilled
	 * each time the picker is built.
	 */
	private Hashtable<Integer, Integer> installmentValueMap = new Hashtable<Integer, Integer>();
	/**
	 * Set after the first store info response so that later responses only re-run setHardware.
	 */
	protected boolean partnerInfoParsed = false;

	/**
	 * Builds each order row for CustomBaseAdapter from orderJSON; a new row view is inflated on
	 * every call instead of reusing convertView.
	 */
	private final CustomBaseAdapter.CustomListViewLayout customListView = new CustomBaseAdapter.CustomListViewLayout() {
		String count;
		String item_no;
		String name;
		String price;
		// Shared across calls; holds the line total of the row being built.
		long temp;

		@Override
		public View listLayout(int position, View convertView, ViewGroup parent) {
			productViewHolder holder = new productViewHolder();
			View view = ViewUtility.inflateView(R.layout.product_paycheck_itme, ProductPayCheck.this);
			holder.nameTxt = (TextView) view.findViewById(R.id.check_name);
			holder.priceTxt = (TextView) view.findViewById(R.id.check_price);
			holder.countTxt = (TextView) view.findViewById(R.id.check_count);
			holder.totalTxt = (TextView) view.findViewById(R.id.check_totalprice);
			holder.productImg = (ImageView) view.findViewById(R.id.check_imgbox);
			holder.countxTextView = (TextView) view.findViewById(R.id.check_countx);
			// A position past the end of orderJSON returns the inflated row without any text.
			if (position <= orderJSON.size() - 1) {
				JSONObject object = orderJSON.get(position);
				try {
					name = object.getString("name");
					price = object.getString("price");
					item_no = object.getString("item_no");
					count = object.getString("count");
					holder.priceTxt.setText(price);
					holder.nameTxt.setText(name);
					holder.countTxt.setText(count);
					// With a count, the line total is price times count, e.g. price 1500 and count
					// "3" give 4500; an empty count uses the price alone and hides the "x" label.
					if (!count.equals("") && count != null) {
						temp = Long.parseLong(price) * Integer.parseInt(count);
					} else {
						temp = Long.parseLong(price);
						holder.countxTextView.setVisibility(View.GONE);
					}
					// "#,###" groups thousands, so 4500 appears as "4,500"; the unit price is
					// parsed again as an int for its own text.
					DecimalFormat formatter = new DecimalFormat("#,###");
					holder.priceTxt.setText("" + formatter.format(Integer.parseInt(price)));
					holder.totalTxt.setText("" + formatter.format(temp));
					if (item_no != "") {
						Bitmap bitmap = null;
						// A Bitmap stored directly in the "photo" value is used as is; a string
						// value throws ClassCastException, leaves bitmap null and is handed to
						// ImageDownloader keyed by the item number.
						if (object.get("photo").toString().trim().length() != 0
								&& !object.get("photo").toString().equals("") && object.get("photo") != null) {
							try {
								bitmap = (Bitmap) object.get("photo");
							} catch (ClassCastException e) {
							}
							if (bitmap != null) {
								holder.productImg.setImageBitmap(bitmap);
							} else {
								downloader.dbImageDownload(object.getString("photo"), ProductPayCheck.this, item_no,
										holder.productImg);
							}
						}
					} else if (retrunintent.getExtras().getParcelable("product_Img") != null
							&& holder.productImg != null) {
						holder.productImg.setImageBitmap(img_product);
						holder.productImg.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return view;
		}
	};

	/**
	 * Main-thread handler that turns message codes into dialogs: 0 is payment failed plus message,
	 * 1 is cash receipt issued, 2 is server connection failed and 3 is payment server link lost.
	 * Type 202 dialogs finish the activity on OK, 201 only close, and 200 re-arm the reader.
	 */
	public Handler DialogHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 2) {
				makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.", null, 202).show();
			} else if (what == 1) {
				makeDialog("현금 영수증이\n발급되었습니다.", null, 201).show();
			} else if (what == 3) {
				makeDialog("결제 서버와 통신이 끊겼습니다.", null, 200).show();
			} else if (what == 0) {
				makeDialog("결제에 실패하였습니다.\n" + message, null, 202).show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

        // Holds reader setup until the permissions requested below are granted.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Goes on only while neither an spp200ii reader nor an sh2000 timer exists; if
                // either is already in place, a new start does not set up a reader again.
                boolean bProceedNow = true;

                if(mSpp200iiReader == null){
                    bProceedNow &= true;
                }else{
                    bProceedNow &= false;
                }

                if(sh2000Timer == null){
                    bProceedNow &= true;
                }else{
                    bProceedNow &= false;
                }

                if (bProceedNow) {
                    // Clears earlier card data and the manual-entry flag before a new read is
                    // armed.
                    usercardData = null;
                    keyin = "no";

					CustomLog.e("onStart PermissionListener");
					CustomLog.e("onStart PermissionListener");

					// A partner launch authenticates again on every start; the chain ends in
					// httpConnectPartnerInfo, which calls setHardware itself, so the reader is
					// only set up here for direct launches.
					if(PartnerUtil.isPartner() && client_id != null && client_id.length() >= 1){
						//파트너인 상태에서는 파트너 인증을 다시 요청한다.
						httpConnectPartnerAuth(partnerAuthRunnable, 140002);
					}else{
						setHardware();
					}
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // On denial the process exits three seconds later whether or not the alert's OK is
                // pressed; OK only exits sooner.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        System.exit(0);
                    }
                }, 3000);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProductPayCheck.this);
                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                                int paramInt) {
                                paramDialogInterface.dismiss();
                                finish();
                                System.exit(0);
                            }
                        });
                        builder.setMessage("권한이 부여되지 않아 결제를 진행할 수 없습니다.");
                        builder.show();
                    }
                });
            }
        };

        // check() asks for every listed permission and then calls either onPermissionGranted or
        // onPermissionDenied above.
        new TedPermission(this).setPermissionListener(permissionlistener)
                .setDeniedMessage("정상적인 앱 사용을 위해서\n [설정] -> [권한] 메뉴에서 권한을 부여해주세요.")
                .setPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION
                        ,android.Manifest.permission.BLUETOOTH
                        ,android.Manifest.permission.BLUETOOTH_ADMIN
                        ,android.Manifest.permission.ACCESS_WIFI_STATE
                        ,android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE
                        ,android.Manifest.permission.ACCESS_NETWORK_STATE
                        ,android.Manifest.permission.INTERNET
                        ,android.Manifest.permission.CALL_PHONE
                        ,android.Manifest.permission.BLUETOOTH
                        ,android.Manifest.permission.BLUETOOTH_ADMIN
                        ,android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ,android.Manifest.permission.CAMERA
                        ,android.Manifest.permission.RECORD_AUDIO
                        ,android.Manifest.permission.MODIFY_AUDIO_SETTINGS
                        ).check();
    }

	@Override
	protected void onPause(){
		super.onPause();
		CustomLog.e("ON PAUSE");
		CustomLog.e("ON PAUSE");
		CustomLog.e("ON PAUSE");

	}


    @Override
	protected void onDestroy() {
		// Stops and drops each reader object, then for partner launches not flagged with
		// ignorePartnerResponse returns a null payment result to the caller, and finally clears
		// the app cache.
		super.onDestroy();

		if(msm2100 != null){
			msm2100.clear();
			msm2100.stop();
			msm2100 = null;
			System.gc();
		}

		if(msm2100ble != null){
			msm2100ble.clear();
			msm2100ble.stop();
			msm2100ble = null;
			System.gc();
		}

		if(hcm3200 != null){
			hcm3200.Close();
			hcm3200 = null;
			System.gc();
		}

		if(msm2000ble != null){
			msm2000ble.stop();
			msm2000ble = null;
			System.gc();
		}

		CustomLog.e("ON DESTROY");
		try{
			if(PartnerUtil.isPartner()){
				if(!ignorePartnerResponse){
					CustomLog.e("PAYCHECK", "Finishing Product PayCheck ");
					PartnerUtil.returnPaymentResult(this, null);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

        KkokjeeUtil.clearApplicationCache(this, null);
    }

	/**
	 * Chooses and starts the card reader from the "dongle" preference. Steps run in order: return
	 * at once if InAppUtil.FORCE_CLOSE is set, close the loading spinner and dialog, decide on
	 * Bluetooth, wire one reader branch, and finally copy the token and max installment from
	 * PayAtSingleton. Partner info and onStart both call it, so it must tolerate existing reader
	 * objects.
	 */
	public void setHardware(){
	    if(InAppUtil.FORCE_CLOSE == true)
	        return ;

        LoadingDialog.modalOffLoading();
        if(dialog != null){
            try{
                dialog.dismiss();
            }catch(Exception e){
            }
        }

        CustomLog.d("READER TYPE " + prefUtil.getPrefData("dongle", ""));
        CustomLog.d("PRINTER : " + prefUtil.getPrefData("printmodel", ""));

        // Resets the card type to the swipe kind; the MSM2100 branches switch it to the IC kind.
        PayAtSingleton.getInstance().setClearTypeSafecard();

		boolean bUseBluetooth = true;

		// A dongle outside this list requests Bluetooth enabling and keeps bUseBluetooth true; for
		// a dongle in the list the next condition holds, so bUseBluetooth becomes false.
		if(!(
			prefUtil.getPrefData("dongle", "payat").equals("payat") ||
			prefUtil.getPrefData("dongle", "payat").equals("payat3") ||
			prefUtil.getPrefData("dongle", "payat").equals("u3000") ||
			prefUtil.getPrefData("dongle", "payat").equals("msm2100") ||
			prefUtil.getPrefData("dongle", "payat").equals("hcm3200") ||
			prefUtil.getPrefData("dongle", "payat").equals("msm2000ble") ||
			prefUtil.getPrefData("dongle", "payat").equals("msm2100ble")
		)){
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
			CustomLog.d("ENABLING BLUETOOTH1");
			CustomLog.d("ENABLING BLUETOOTH1");
			CustomLog.d("ENABLING BLUETOOTH1");
			CustomLog.d("ENABLING BLUETOOTH1");
			CustomLog.d("ENABLING BLUETOOTH1");
		}else if(
			(!prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("sh2000") &&
			!prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200ii") &&
			!prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200")) ||
			prefUtil.getPrefData("dongle", "payat").equals("payat") ||
			prefUtil.getPrefData("dongle", "payat").equals("payat3") ||
			prefUtil.getPrefData("dongle", "payat").equals("u3000") ||
			prefUtil.getPrefData("dongle", "payat").equals("msm2100") ||
			prefUtil.getPrefData("dongle", "payat").equals("hcm3200") ||
			prefUtil.getPrefData("dongle", "payat").equals("msm2000ble") ||
			prefUtil.getPrefData("dongle", "payat").equals("msm2100ble")
		){
			bUseBluetooth = false;
		}else{
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
			CustomLog.d("ENABLING BLUETOOTH");
			CustomLog.d("ENABLING BLUETOOTH");
			CustomLog.d("ENABLING BLUETOOTH");
			CustomLog.d("ENABLING BLUETOOTH");
			CustomLog.d("ENABLING BLUETOOTH");
			bUseBluetooth = true;
		}

        final String dongleip = prefUtil.getPrefData("dongleip", "");
        prefUtil.getPrefData("printip", "");

		// A Bluetooth reader with no saved dongleip cannot connect, so the reader list screen
		// opens and setup stops here.
		if(bUseBluetooth == true && dongleip.length() < 1){
			CustomLog.e("BLUETOOTH READER ACTIVITY ERROR");
			Intent intent = new Intent(ProductPayCheck.this, DongleSettingList.class);
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			return ;
		}

		// An existing MSRHardware is released and set up again; a new one registers this activity
		// as its observer so the onMSR* methods receive its events.
		if (type.equals("2143") && prefUtil.getPrefData("dongle", "payat").equals("payat")) {
			if(msrReader == null){
				msrReader = new MSRHardware(this);
				msrReader.addObserver(this);
				msrReader.setupHardware();
			}else{
				msrReader.releaseHardware();
				msrReader.setupHardware();
			}
            usedReaderModel = "payat";
            CustomLog.d("MSRHardware setupHardware" + prefUtil.getPrefData("dongle", ""));
		}

        if (type.equals("2143") && prefUtil.getPrefData("dongle", "").equals("msm2100")) {
            usedReaderModel = "msm2100";
            PayAtSingleton.getInstance().setICTypeSafecard();
            // Created once with the VAN terminal id preference and kept across calls; the token
            // and payment info are refreshed on every call.
            if(msm2100 == null) {
                msm2100 = new MSM2100(this, prefUtil.getPrefData("van_tid", ""));
            }

            msm2100.setPayatToken(accountToken);

            // Sends amount plus tax as the total and the tax on its own, e.g. amount_str 10000 and
            // tax_str 1000 give 11000 and 1000; a non-numeric value skips the call silently.
            try {
                int pay = Integer.parseInt(amount_str);
                int tax = Integer.parseInt(tax_str);
                msm2100.setPayInfo(0, pay + tax + 0, tax, 0);
            }catch(Exception e){ }

            msm2100.setObserver(new MSM2100Observer() {
                @Override
                public void onReadyToRead() {
                    tracker.setModelPrefix("MSM2100");
                    CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(msm2100.getContext());
                    builder.setMessage("리더기가 준비되었습니다.\n카드를 삽입하신 뒤 확인버튼을 누르세요")
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    msm2100.acceptCard();
                                }
                            });
                    dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onCardReading(boolean isSuccess, byte[] track_data, String str){
					// On a failed read, the reader's last packet is checked for the [0xD1] or
					// [0xD2] markers. With either, the locally stored key is cleared, the device
					// id is posted to the delete-initial-key endpoint, and the user is told to
					// reattach the reader. Otherwise a retry prompt shows the raw packet, and yes
					// calls acceptCard again.
					if(isSuccess == false){
						Handler handler = new Handler();
						// Both callbacks of this observer do nothing, so the key deletion
						// request's result is not acted on here.
						AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {
							@Override
							public void connectionSuccess(ArrayList<JSONObject> mHttpLists) {
								handler.post(new Runnable() {
									@Override
									public void run() {

									}
								});
							}
							@Override
							public void connectionFail() {
							}
						};

						//키교체시 처리를 해준다.
						String str_key_change = msm2100.getLastPacket();
						if(str_key_change != null && (str_key_change.indexOf("[0xD1]") > -1 || str_key_change.indexOf("[0xD2]") > -1)) {
							//로컬에 보관하고 있는 키를 삭제한다.
							msm2100.clearDeviceIdCache();
							//키교체용 deviceId를 서버에 전송한다.
							new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(ProductPayCheck.this), Integer.parseInt(ConnectAddr.getkkokjeePort(ProductPayCheck.this)),  ConnectAddr.getDeleteInitialKey(ProductPayCheck.this), observer, ProductPayCheck.this).startConnectExecute("deviceid", msm2100.getDeviceId());
							CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(ProductPayCheck.this);
							builder.setMessage("암호화키 저장에 실패하였습니다.\n리더기를 다시 탈부착하여주세요.").setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							dialog = builder.create();
							dialog.show();
						}else{
							CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(msm2100.getContext());
							builder.setMessage("카드 읽기에 실패하였습니다\n다시 시도 하시겠습니까?\n리더기 값 : " + msm2100.getLastPacket())
									.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									})
									.setPositiveButton("예", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											msm2100.acceptCard();
										}
									});
							dialog = builder.create();
							dialog.show();
						}

					}else{
						CustomLog.e("find Print  IC");
						try{
							// The raw IC data is Base64 URL-safe encoded and then encrypted with
							// SimpleCrypto.getLoginTime() as the first argument; the result
							// becomes usercardData and the page stops taking reads.
							String str_encoded = android.util.Base64.encodeToString(track_data, android.util.Base64.URL_SAFE);
							String encrypted = SimpleCrypto.encrypt(SimpleCrypto.getLoginTime(), str_encoded).toString();
							usercardData = null;
							usercardData = new String(encrypted);
							pageState = false;
							tracker.incrSuccess();
							// Totals of 50000 or more need installment months: a forced value
							// above 1 goes straight on, otherwise dialog 132123 lets the user
							// pick. Smaller totals go on with "0"; e.g. 49000 sends "0", while
							// 60000 with installment 3 sends "3".
							if (totalpaytemp >= 50000){
								if (forceInstallment > 1){
									cardNextIntent(Integer.toString(forceInstallment));
								}else{
									showDialog(132123);
								}
							}else{
								cardNextIntent("0");
							}
						}catch(Exception e){ }
					}
                }

                @Override
                public void onSystemInfo(Hashtable<String, String> table) {
                    CustomLog.e("find Print ", " Connected");
                    product_notic.setBackgroundResource(R.drawable.img_notice_yes);
                }

                @Override
                public void onKeyChange(boolean isWrite, String str) {
					// Only a failed key write is reported; a successful one is silent.
					if (msm2100 == null) return;
					if(isWrite == false){
						msm2100.alert("키 교체에 실패하였습니다");
					}
				}

                @Override
                public void onBattery(String str) {
                    // Writes the battery percentage into lbl_pay_text, replacing the
                    // card-payment-in-progress text.
                    if (msm2100 != null) {
                        TextView msm_pay_text = (TextView) findViewById(R.id.lbl_pay_text);
                        if (msm_pay_text != null){
                            msm_pay_text.setText("배터리잔량" + ":" + str + "%");
                        }
                    }
                }

                @Override
                public void onInitError(String str){
					CustomLog.d("onInitError Called : ");
					// An init error is shown with the reader's alert, and its OK closes the
					// activity.
					if(msm2100 != null && str  != null){
						msm2100.alert(str, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}
                }

                @Override
                public void onConnected(){
					product_notic.setBackgroundResource(R.drawable.img_notice_yes);
				}

                @Override
                public void onDisconnected(){
					product_notic.setBackgroundResource(R.drawable.img_notice_no);
				}
            });
            msm2100.start();
        } else if (type.equals("2143") && prefUtil.getPrefData("dongle", "").equals("msm2100ble")) {

            // BLE variant of the MSM2100 flow; it needs a VAN terminal id and a previously chosen
            // BLE device before the reader is created.
            usedReaderModel = "msm2100ble";
            PayAtSingleton.getInstance().setICTypeSafecard();
            String str_BLE_device_name = prefUtil.getPrefData("MSM2000BLE_NAME", "");
            String str_BLE_device_address = prefUtil.getPrefData("MSM2000BLE_ADDRESS", "");
            CustomLog.e(str_BLE_device_name + "/" + str_BLE_device_address +  "   => MSM2100BLE");
            CustomLog.e(str_BLE_device_name + "/" + str_BLE_device_address +  "   => MSM2100BLE");
            CustomLog.e(str_BLE_device_name + "/" + str_BLE_device_address +  "   => MSM2100BLE");
            CustomLog.e(str_BLE_device_name + "/" + str_BLE_device_address +  "   => MSM2100BLE");


            String strVenCatId = prefUtil.getPrefData("van_tid", "");
            // An authenticating reader needs the VAN terminal id; without it the user is told to
            // contact the service centre and the activity closes.
            if(strVenCatId == null || strVenCatId.trim().length() < 1){
                CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
                        ProductPayCheck.this);
                builder.setMessage(
                        "인증 리더기의 경우 VAN CATID의 설정이 필요합니다.\n서비스센터에 문의하세요.")
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();
                                        ProductPayCheck.this.finish();
                                    }
                                });
                dialog = builder.create();
                dialog.show();
                return ;
            }

            // The BLE name and address, stored under the MSM2000BLE_* keys by the reader settings,
            // must both be at least two characters long; otherwise the reader settings screen
            // opens and setup stops.
            if(str_BLE_device_name.length() < 2 || str_BLE_device_address.length() < 2)
            {
                CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
                        ProductPayCheck.this);
                builder.setMessage(
                        "BLE 리더기의 경우 '앱설정 -> 리더기변경' 메뉴에서 최초 선택을 하여야 합니다")
                        .setPositiveButton("예",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(ProductPayCheck.this,
                                                DongleSetting.class);
                                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                    }
                                });
                dialog = builder.create();
                dialog.show();
                return ;
            }


            // Created once and kept; the name and address given at creation stay in use even if
            // the preferences change later.
            if(msm2100ble == null){
                msm2100ble = new MSM2100BLE(this, prefUtil.getPrefData("van_tid", ""), str_BLE_device_name, str_BLE_device_address);
            }

            msm2100ble.setPayatToken(accountToken);

            try{
                int pay = Integer.parseInt(amount_str);
                int tax = Integer.parseInt(tax_str);
                msm2100ble.setPayInfo(0, pay + tax + 0, tax, 0);
            }catch(Exception e){
                e.printStackTrace();
            }

            msm2100ble.setObserver(new MSM2100BLEObserver() {
                @Override
                public void onReadyToRead(){
                    tracker.setModelPrefix("MSM2100BLE");
                    CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(msm2100ble.getContext());
                    builder.setMessage("리더기가 준비되었습니다.\n카드를 삽입하신 뒤 확인버튼을 누르세요")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    msm2100ble.acceptCard();
                                }
                            });
                    dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onCardReading(boolean isSuccess, byte[] track_data, String str){
                    if(isSuccess == false){
                        Handler handler = new Handler();
                        AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {
                            @Override
                            public void connectionSuccess(ArrayList<JSONObject> mHttpLists) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            @Override
                            public void connectionFail() {
                            }
                        };

                        // Same [0xD1]/[0xD2] key-change check and retry prompt as the MSM2100
                        // branch, using the BLE reader's packet, cache and device id.
                        String str_key_change = msm2100ble.getLastPacket();
                        if(str_key_change != null && (str_key_change.indexOf("[0xD1]") > -1 || str_key_change.indexOf("[0xD2]") > -1)) {

                            //로컬에 보관하고 있는 키를 삭제한다.
                            msm2100ble.clearDeviceIdCache();

                            //키교체용 deviceId를 서버에 전송한다.
                            new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(ProductPayCheck.this), Integer.parseInt(
                                    ConnectAddr.getkkokjeePort(ProductPayCheck.this)),  ConnectAddr.getDeleteInitialKey(ProductPayCheck.this), observer, ProductPayCheck.this)
                                    .startConnectExecute("deviceid", msm2100ble.getDeviceId());
                            CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(ProductPayCheck.this);
                            builder.setMessage("암호화키 저장에 실패하였습니다.\n리더기를 다시 탈부착하여주세요.").setPositiveButton("예", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            dialog = builder.create();
                            dialog.show();
                        }else{
                            CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(msm2100ble.getContext());
                            builder.setMessage("카드 읽기에 실패하였습니다\n다시 시도 하시겠습니까?\n리더기 값 : " + msm2100ble.getLastPacket())
                                    .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            msm2100ble.acceptCard();
                                        }
                                    });
                            dialog = builder.create();
                            dialog.show();
                        }
                    }else{
                        CustomLog.e("find Print  IC");
                        try{
                            CustomLog.e("Base64 !!!");
                            // Same encoding as the MSM2100 branch: Base64 URL-safe, then
                            // SimpleCrypto with the login time, and the same 50000 installment
                            // rule follows.
                            String str_encoded = android.util.Base64.encodeToString(track_data,
                                    android.util.Base64.URL_SAFE);
                            CustomLog.e("Base64 !!! . SimpleCrypto.encrypt");
                            String encrypted = SimpleCrypto.encrypt(
                                    SimpleCrypto.getLoginTime(),
                                    str_encoded).toString();
                            CustomLog.e("Base64 !!! . SimpleCrypto.encrypt2");
                            usercardData = null;
                            usercardData = new String(encrypted);
                            pageState = false;
                            tracker.incrSuccess();
                            CustomLog.e("USER CARD DATA : " + usercardData);
                            CustomLog.e("onCardReading : " + totalpaytemp + "/" + forceInstallment);
                            if (totalpaytemp >= 50000){
                                if (forceInstallment > 1){
                                    cardNextIntent(Integer.toString(forceInstallment));
                                }else{
                                    showDialog(132123);
                                }
                            }else{
                                cardNextIntent("0");
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSystemInfo(Hashtable<String, String> table) {
                    CustomLog.e("find Print ", " Connected");
                    product_notic.setBackgroundResource(R.drawable.img_notice_yes);
                }

                @Override
                public void onKeyChange(boolean isWrite, String str) {
                    if (msm2100ble == null) return;
                    if(isWrite == false){
                        msm2100ble.alert("키 교체에 실패하였습니다");
                    }
                }

                @Override
                public void onBattery(String str) {
                    if (msm2100ble != null) {
                        TextView msm_pay_text = (TextView) findViewById(R.id.lbl_pay_text);
                        if (msm_pay_text != null){
                            msm_pay_text.setText("배터리잔량" + ":" + str + "%");
                        }
                    }
                }

                @Override
                public void onInitError(String str){
                    CustomLog.d("onInitError Called : ");
                    if(msm2100ble != null && str  != null){
                        msm2100ble.alert(str, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onConnected(){
                    product_notic.setBackgroundResource(R.drawable.img_notice_yes);
                }

                @Override
                public void onDisconnected(){
                    product_notic.setBackgroundResource(R.drawable.img_notice_no);
                }
            });

            CustomLog.d("STARTING!! BLE ");

            msm2100ble.start();
        }

		else if (type.equals("2143") && prefUtil.getPrefData("dongle", "").equals("payat3")) {
            // The reader is created once; each setHardware call replaces its delegate and
            // registers its broadcast receiver again.
            if(zzepeReder == null){
                zzepeReder = new ZzepeReader(this);
            }
            usedReaderModel = "payat3";
			CustomLog.e("ENABLING ZZEPE");

			zzepeReder.setDelegate(new ZzepeReader.ZzepeReaderDelegate(){
				// The track string arrives ready to encrypt, with no Base64 step, and the 50000
				// installment rule follows.
				public void MsrReader(String track) {
					CustomLog.e("find Print  track2");
					try{
						String encrypted = SimpleCrypto.encrypt(SimpleCrypto.getLoginTime(), track).toString();
						usercardData = null;
						usercardData = new String(encrypted);
						pageState = false;
						tracker.incrSuccess();
						if (totalpaytemp >= 50000){
							if (forceInstallment > 1){
								cardNextIntent(Integer.toString(forceInstallment));
							}else{
								showDialog(132123);
							}
						}else{
							cardNextIntent("0");
						}
					}catch(Exception e){  }
				}

				public void DisConnected() {
					CustomLog.e("find Print ", " DisConnected");
					product_notic.setBackgroundResource(R.drawable.img_notice_no);
				}

				public void Connected() {
					CustomLog.e("find Print ", " Connected");
					product_notic.setBackgroundResource(R.drawable.img_notice_yes);
					tracker.setModelPrefix("MSM2000");
				}

				public void onBattery(String level) {
					TextView msm_pay_text = (TextView) findViewById(R.id.lbl_pay_text);
			  		if (msm_pay_text != null){
			  			msm_pay_text.setText("배터리잔량" + ":" + level + "%");
			  		}
				}
			});
            // Starts listening for the reader's broadcasts; onStop cancels them.
            zzepeReder.initBroadCast();

		}else if (type.equals("2143") && prefUtil.getPrefData("dongle", "").equals("msm2000ble")) {
			usedReaderModel = "msm2000ble";
			// Created once with its observer; later calls reuse it, and onStop sets it to null, so
			// the next call builds a new one.
			if(msm2000ble == null){
				msm2000ble = new MSM2000BLE(this, new MSM2000BLEObserver() {
					// On connection the reader is armed at once with acceptCard and the user is
					// asked to insert or swipe the card.
					public void onConnected(){
						CustomLog.e("find Print ", " Connected");
						product_notic.setBackgroundResource(R.drawable.img_notice_yes);
						tracker.setModelPrefix("MSM2000BLE");

						msm2000ble.acceptCard();

						AlertDialog.Builder builder = new AlertDialog.Builder(ProductPayCheck.this);
						builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setMessage("카드를 꽂거나 스와이핑 하세요");
						builder.show();
					}

					public void onDisconnected(){
						LoadingDialog.modalOffLoading();
						CustomLog.e("find Print ", " DisConnected");
						product_notic.setBackgroundResource(R.drawable.img_notice_no);
					}

					public void onCardReading(final String str_track2){
						// Track 2 data shorter than 14 characters is rejected with a toast; longer
						// data is wrapped in ";" and "?" sentinels before encryption, so 20
						// characters become 22.
						if(str_track2 != null && str_track2.length() >= 14){
							String str_built = ";" + str_track2 + "?";
							CustomLog.e("find Print  track2");
							try{
								String encrypted = SimpleCrypto.encrypt(SimpleCrypto.getLoginTime(), str_built).toString();
								usercardData = null;
								usercardData = new String(encrypted);
								pageState = false;
								tracker.incrSuccess();

								// With prop_force_comment "yes" and a positive minimum length, a
								// comment shorter than the minimum opens dialog 666 and stops. The
								// next block still rejects an empty comment when the minimum is
								// zero or less. comment_card_check stays false, so closing that
								// dialog re-arms nothing.
								if(prop_force_comment != null && prop_force_comment.equals("yes")){
									int minLength = singleton.getPropCommentLength();
									if(minLength > 0){
										if(orderComment == null || orderComment.length() < minLength){
											comment_card_check = false;
											onCreateDialog(666).show();
											return ;
										}
									}
								}

								if(prop_force_comment != null && prop_force_comment.equals("yes")){
									if(orderComment == null || orderComment.equals("")){
										comment_card_check = false;
										onCreateDialog(666).show();
									}else{
										if (totalpaytemp >= 50000){
											if (forceInstallment > 1){
												cardNextIntent(Integer.toString(forceInstallment));
											}else{
												showDialog(132123);
											}
										}else{
											cardNextIntent("0");
										}
									}
								}else{
									if (totalpaytemp >= 50000){
										if (forceInstallment > 1){
											cardNextIntent(Integer.toString(forceInstallment));
										}else{
											showDialog(132123);
										}
									}else{
										cardNextIntent("0");
									}
								}
							}catch(Exception e){
							}
						}else{
							Toast toast = Toast.makeText(ProductPayCheck.this, "카드를 다시 읽어주세요", 1000);
							toast.setGravity(Gravity.CENTER, 0, 0);
							// A text toast has no view of its own from Android 11 (target SDK 30) on.
							if (toast.getView() != null) ((TextView) toast.getView().findViewById(android.R.id.message)).setTextColor(Color.YELLOW);
							toast.show();
						}
					}

					public void onBattery(int level) {
						TextView msm_pay_text = (TextView) findViewById(R.id.lbl_pay_text);
				  		if (msm_pay_text != null){
				  			msm_pay_text.setText("배터리잔량" + ":" + level + "%");
				  		}
					}

					public void onError(String str_data_error_msg){
						// Closes any loading spinner and shows the reader's error text in a dialog
						// that only closes.
						LoadingDialog.modalOffLoading();
						CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(ProductPayCheck.this);
						builder.setMessage(str_data_error_msg).setPositiveButton("예", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						dialog = builder.create();
						dialog.show();
					}
				});
			}

			String str_BLE_device_name = prefUtil.getPrefData("MSM2000BLE_NAME", "");
			String str_BLE_device_address = prefUtil.getPrefData("MSM2000BLE_ADDRESS", "");
			// Same two-character check on the BLE name and address as the MSM2100BLE branch, done
			// after the reader object exists.
			if(str_BLE_device_name.length() < 2 || str_BLE_device_address.length() < 2)
			{
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("BLE 리더기의 경우 '앱설정 -> 리더기변경' 메뉴에서 최초 선택을 하여야 합니다")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Intent intent = new Intent(ProductPayCheck.this, DongleSetting.class);
								startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
							}
						});
				dialog = builder.create();
				dialog.show();
				return ;
			}
			msm2000ble.start(str_BLE_device_name, str_BLE_device_address);
		}
		else if ((type.equals("2143") && prefUtil.getPrefData("dongle", "").equals("spp200ii"))
				|| prefUtil.getPrefData("dongle", "").equals("spp200")) {
            usedReaderModel = "spp200";
            mSpp200iiReader = Spp200IIReader.getInstance(this);
            mSpp200iiReader.onPrintConnection();

            if(mSpp200iiReader.mIsConnected == true){
                mSpp200iiReader.mBixolonPrinter.setMsrReaderMode();
                product_notic.setBackgroundResource(R.drawable.img_notice_yes);
            }

			CustomLog.e("BIXOLON", "SECTION 1");
            mSpp200iiReader.setDelegate(new Spp200IIReader.SppDelegate() {
                public void onPrint() {
                    CustomLog.e("find Print ", " onPrint");
                }

                public void MsrReader(String track) {
                    CustomLog.e("find Print  track2");

					// Reads that MSRDecoder does not accept as normal track data are dropped
					// without any message.
					if(MSRDecoder.isNormalData(track) == false)
						return ;

                    try {
                        String encrypted = SimpleCrypto.encrypt(SimpleCrypto.getLoginTime(), track).toString();
                        usercardData = null;
                        usercardData = new String(encrypted);
                        pageState = false;
                        if (totalpaytemp >= 50000) {
                            if (forceInstallment > 1) {
                                cardNextIntent(Integer.toString(forceInstallment));
                            } else {
                                showDialog(132123);
                            }
                        } else {
                            cardNextIntent("0");
                        }
                    } catch (Exception e) {
                    }
                }

                public void DisConnected() {
                    CustomLog.e("find Print ", " DisConnected");
                    product_notic.setBackgroundResource(R.drawable.img_notice_no);
                }

                public void Connected() {
                    CustomLog.e("find Print ", " Connected");
                    mSpp200iiReader.mBixolonPrinter.setMsrReaderMode();
                    product_notic.setBackgroundResource(R.drawable.img_notice_yes);
                }
            });
        }

		CustomLog.e("BIXOLON", "SECTION 2");
		try {
			// A null type is set to the card code so later type checks have a value.
			if (type == null) {
				type = "2143";
			}
		} catch (Exception b) {
			b.printStackTrace();
		}

        accountToken = singleton.getToken();
        max_installment = singleton.getMaxInstallment();
		// A max installment string such as " 6 " becomes 6 after trimming; a value that does not
		// parse keeps the previous maxitialValue.
		if (max_installment != null && max_installment.length() > 0) {
			try {
				maxitialValue = Integer.parseInt(max_installment.toString()
						.trim());
			} catch (Exception c) {

			}
		}

        CustomLog.e("SETHARDWARE", "END OF SET HARDWARE");
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the screen: the duplicate-launch guard, window flags and layout first, then init
		// (which parses the intent), then the order for direct launches, and finally the usage
		// tracker.
		super.onCreate(savedInstanceState);
        try{
            PrefUtil prefUtil = new PrefUtil(this);
            // A "current_datetime" equal to the last stored one counts as a duplicate call: the
            // alert exits the process, and FORCE_CLOSE stops setHardware in the meantime. The new
            // value is stored either way.
            String strCurrentExecutedDateTime = getIntent().getExtras().getString("current_datetime");
            if(strCurrentExecutedDateTime != null && strCurrentExecutedDateTime.length() > 1){
                String strLastExecutedDateTime = prefUtil.getPrefData("inapp_last_executed_datetime", "");
                if(strLastExecutedDateTime != null && strLastExecutedDateTime.equals(strCurrentExecutedDateTime)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            paramDialogInterface.dismiss();
                            System.exit(0);
                        }
                    });
                    builder.setMessage("중복된 앱 호출입니다.\n다시 실행해주세요.");
                    builder.show();
                    InAppUtil.FORCE_CLOSE = true;
                }
                prefUtil.setPrefData("inapp_last_executed_datetime", strCurrentExecutedDateTime);
            }
        }catch(Exception e){
            CustomLog.e(e.getMessage(), e);
        }


        InAppUtil.registerActivityCycle(this);
		// Lets the payment screen show over the lock screen and keeps the display on while it
		// waits for a card.
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.product_paycheck);

		// A single toast reused by the VAT switch, which replaces its text on every tap.
		toast = Toast.makeText(this, "부가세가 해제되었습니다.", Toast.LENGTH_SHORT);
		try {

			singleton = PayAtSingleton.getInstance();

			prop_force_comment = singleton.getPropForceComment();
			prop_comment_hint = singleton.getPropCommentHint();

			// init binds the views and runs onNewIntent with the launch intent, so extras, type
			// and client_id are known before the checks below.
			init();

			final String path = "/data/data/" + this.getPackageName()
					+ "/productimg";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			this.util = new XsmartUtil(this);

			paycheckActivity = this;

			// No location is gathered; the lat and lng sent with cash requests are "0.0".
			userLat = Double.toString(0);
			userLng = Double.toString(0);

			CustomLog.d(TAG, userLat);
			CustomLog.d(TAG, userLng);

			// A direct launch builds the order list now; a partner launch waits for
			// PartnerInfoRunnable after the server chain.
			if(client_id == null){
				DataSetJSONObjet();
				listview();
			}

			downloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);

            tracker = MSRTracker.getInstance(this);
            tracker.sendUsage();
        } catch (Exception e) {
			CustomLog.e(e.getMessage(), e);
			if (util == null) {
				util = new XsmartUtil(this);
			}
			if (tracker == null) {
				tracker = MSRTracker.getInstance(this);
			}
		}
	}

	private void listview() {
		// Binds a new adapter over the current orderJSON; it must be called again after
		// DataSetJSONObjet replaces that list.
		adapter_product = new CustomBaseAdapter(orderJSON, customListView, false);
		list_product.setAdapter(adapter_product);
		list_product.setCacheColorHint(0);
		list_product.setBackgroundColor(Color.TRANSPARENT);
		adapter_product.notifyDataSetChanged();
	}

	/**
	 * Turns orderList into orderJSON through PayMentUtill, then recomputes the displayed amount,
	 * VAT and total along with amount_str and tax_str; the VAT switch calls it again after
	 * flipping key_surtax.
	 */
	private void DataSetJSONObjet() {
		PayMentUtill uill = new PayMentUtill();
		orderJSON = uill.DataSetJSONObjet(orderList);

        // A comment already set, from the partner extras or the memo dialog, is kept rather than
        // replaced by the order's own comment.
        if(orderComment == null) {
            orderComment = uill.getComment();
        }
		orderItemCounts = uill.getItemCount();
		orderItemNos = uill.getItemNo();
		totalpaytemp = uill.getTotalPay();


		// When PayMentUtill reports a text-only order, the list is hidden and either the
		// no-product image or the comment box is shown instead.
		if (uill.gettextView()) {
			list_product.setVisibility(View.GONE);
			if (orderComment.trim().length() < 1) {
				product_noimg.setVisibility(View.VISIBLE);
			} else {
				comment_lay.setVisibility(View.VISIBLE);
				lbl_comment.setText(orderComment);
				btn_add_memo.setBackgroundResource(R.drawable.btn_edit_memo);
			}
			if (retrunintent.getExtras().containsKey("product_Img")) {
				img_product = (Bitmap) retrunintent.getExtras().getParcelable(
						"product_Img");
			}
		}
		isSurtax = prefUtil.getPrefData("key_surtax", "true");
		DecimalFormat formatter = new DecimalFormat("#,###");

		// key_surtax "false" treats the whole total as the amount with zero tax. "true" splits it
		// in float arithmetic: amount = total / 1.1 truncated, tax = the rest. 11000 gives 10000
		// and 1000; 1000 gives 909 and 91.
		if (client_id == null) {	//직접실행일때..
			if (isSurtax.equals("false")) {
				lbl_amount.setText(formatter.format(totalpaytemp) + "");
				lbl_taxes.setText("0");
				lbl_totalpay.setText(formatter.format(totalpaytemp) + "");
				totalpay = totalpaytemp +"";
                amount_str = totalpay+"";
                tax_str = "0";
			} else if (isSurtax.equals("true")) {
				long amount = (long) ((float) totalpaytemp / (float) 1.1);

				lbl_amount.setText(formatter.format(amount) + "");
				lbl_taxes.setText(formatter.format((totalpaytemp - amount)) + "");
				lbl_totalpay.setText(formatter.format(totalpaytemp) + "");
				totalpay = totalpaytemp +"";
                amount_str = amount+"";
                tax_str = (totalpaytemp - amount)+"";
			}
		} else {	//파트너가 실행했을때 ..
			// Partners send amount and tax separately, so the total is their sum, e.g. 10000 +
			// 1000 = 11000. With VAT off that sum is shown and sent as the amount with tax "0";
			// with VAT on both are kept as given. A parse failure shows the raw strings.
			try {
				totalpaytemp = Integer.parseInt(amount) + Integer.parseInt(tax);
				if (isSurtax.equals("false")) {
					lbl_amount.setText(formatter.format(totalpaytemp) + "");
					lbl_taxes.setText("0");
					lbl_totalpay.setText(formatter.format(totalpaytemp) + "");
                    amount_str = totalpaytemp+"";
                    tax_str = "0";
				} else if (isSurtax.equals("true")) {
					lbl_amount.setText(formatter.format(Integer.parseInt(amount)) + "");
					lbl_taxes.setText(formatter.format(Integer.parseInt(tax)) + "");
					lbl_totalpay.setText(formatter.format(totalpaytemp) + "");
                    amount_str = amount;
                    tax_str = tax;
				}
			} catch (Exception e) {
				e.printStackTrace();
				lbl_amount.setText(amount);
				lbl_taxes.setText(tax);
				lbl_totalpay.setText(totalpaytemp + "");
			}
			CustomLog.e("데이터 끄내기 완료 " + amount_str  +"/" + tax_str);
		}


		// Readers that already exist get the new totals, so a VAT switch also updates the MSM2100
		// payment info.
		if(msm2100 != null){
			try{
				int pay = Integer.parseInt(amount_str);
				int tax = Integer.parseInt(tax_str);
				msm2100.setPayInfo(0, pay + tax + 0, tax, 0);
			}catch(Exception e){ }
		}

		if(msm2100ble != null){
			try{
				int pay = Integer.parseInt(amount_str);
				int tax = Integer.parseInt(tax_str);
				msm2100ble.setPayInfo(0, pay + tax + 0, tax, 0);
			}catch(Exception e){ }
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A new arrow animation is created and started on every focus change, whether focus is
		// gained or lost.
		mar = new FrameByFrameAnimation(img_product_arrow);
		mar.start();
	}

	@Override
	protected void onNewIntent(Intent paramIntent) {
		// Parses every launch parameter into fields and preferences, handles the payat.pay URI
		// form, splits direct and partner launches, sets up the cash or card layout and button
		// listeners, and finally binds the total views.
		super.onNewIntent(paramIntent);
        CustomLog.x("onNewIntent");
		CustomLog.x("onNewIntent");

        retrunintent = paramIntent;

		try{
           	// Tells InAppUtil whether the caller wants an activity result and which package
           	// called; missing extras are only logged.
           	InAppUtil.needActivityResult(paramIntent.getExtras().getString("need_intent_result"));
            InAppUtil.registerPackageName(paramIntent.getExtras().getString("package"));
        }catch(Exception afsa){
            CustomLog.e(afsa.getMessage(), afsa);
        }

        try{
            Uri uri = paramIntent.getData();

            // For payat.pay URIs each path segment is split on "&" and "=", URL-decoded and stored
            // as an extra, with "true" or "false" in any case turned into booleans. E.g.
            // "amount=1000&receipt_unissued=TRUE" adds amount "1000" and receipt_unissued true; a
            // name without "=" gets "".
            if (uri != null && uri.getScheme().equals("payat.pay")) {

                CustomLog.d(TAG, "FOUND URI : " + uri);
                CustomLog.d(TAG, "FOUND URI : " + uri.getScheme());

                List<String> params = uri.getPathSegments();
                if (params != null) {
                    CustomLog.d(TAG, "path Not null");
                    CustomLog.d(TAG, "String = " + params);

                    for (String string : params) {
                        CustomLog.d(TAG, "String = " + string);

                        String[] subParams = string.split("&");

                        for (String value : subParams) {
                            String[] subParams2 = value.split("=");
                            String strParamName = URLDecoder.decode(subParams2[0], "UTF-8");
                            String strParamValue = "";
                            if(subParams2.length > 1)
                            {
                                strParamValue = URLDecoder.decode(subParams2[1], "UTF-8");
                            }
                            if ((strParamValue.toLowerCase().equals("true")) || (strParamValue.toLowerCase().equals("false"))) {
                                paramIntent.putExtra(strParamName, strParamValue.toLowerCase().equals("true"));
                            } else {
                                paramIntent.putExtra(strParamName, strParamValue);
                            }
                        }

                        setIntent(paramIntent);

                        CustomLog.d(TAG, "PARAM = " + string);
                    }
                }
            }

            try{
                partner = paramIntent.getExtras().getString("partner");
                CustomLog.i(TAG, "partner : " + partner);
            }catch(Exception e){
            	e.printStackTrace();
            }

            try{
				// An installment extra that is missing or not a number leaves forceInstallment
				// unchanged, so the month picker stays in use.
				forceInstallment = Integer.parseInt(paramIntent.getExtras().getString("installment"));
            }catch(Exception e){
            	CustomLog.e(e.getMessage());
            }

            type = paramIntent.getExtras().getString("type");

            client_id = paramIntent.getExtras().getString("client_id");
            client_secret = paramIntent.getExtras().getString("client_secret");

			// Reader address, printer model and printer address extras overwrite the stored
			// preferences only when non-empty.
			try{
				forcedReader = paramIntent.getExtras().getString("reader");

				String strLastSearchedAddr = paramIntent.getExtras().getString("bt_reader_addr");
				if(strLastSearchedAddr != null && strLastSearchedAddr.length() > 0){
					prefUtil.setPrefData("dongleip", strLastSearchedAddr);
				}
				String printerModel = paramIntent.getExtras().getString("printer");
				if(printerModel != null && printerModel.length() > 0){
					prefUtil.setPrefData("printmodel", printerModel);
				}
				String strLastSearchedAddr2 = paramIntent.getExtras().getString("bt_printer_addr");
				if(strLastSearchedAddr2 != null && strLastSearchedAddr2.length() > 0){
					prefUtil.setPrefData("printip", strLastSearchedAddr2);
				}
			}catch(Exception xx){
				xx.printStackTrace();
			}

            if(client_id == null) {

                // A direct launch takes the order lines from the serialized "Product_Date" extra.
                orderList = (ArrayList<ProductData>)paramIntent.getExtras().getSerializable("Product_Date");
            }
            else {		//파트너일때 세팅

                // Marks the app as running for a partner and keeps the calling intent for later
                // result delivery.
                PartnerUtil.setPartner();
				PartnerUtil.setSenderIntent(paramIntent);

                // The partner type "card" becomes the card code 2143; any other value becomes the
                // cash code 1234.
                if(type.equals("card")) {
                    type = "2143";
                }
                else {
                    type = "1234";
                }

				try{
					String readers = paramIntent.getExtras().getString("reader");
					// Only payat, spp200, spp200ii and u3000 are copied to the dongle preference;
					// a missing or one-character value resets it to payat, and any other value
					// leaves the stored dongle unchanged.
					if(readers != null &&  (readers.equals("payat") ||  readers.equals("spp200") || readers.equals("spp200ii") || readers.equals("u3000"))){
						prefUtil.setPrefData("dongle", readers);
					}else if(readers == null || readers.length() < 2){
						prefUtil.setPrefData("dongle", "payat");
					}
				}catch(Exception x){
					x.printStackTrace();
					prefUtil.setPrefData("dongle", "payat");
				}

				store_screen_name = paramIntent.getExtras().getString("store_screen_name");
				employee_screen_name = paramIntent.getExtras().getString("employee_screen_name");

				// Without a store screen name, the user name and password are used and the store
				// and employee names are cleared to null.
				if(store_screen_name == null || store_screen_name.length() < 1 ){
					user_screen_name = paramIntent.getExtras().getString("user_screen_name");
					user_password = paramIntent.getExtras().getString("user_password");
					employee_screen_name = null;
					store_screen_name = null;
				}

				PayAtSingleton payat_singleton = PayAtSingleton.getInstance();
				payat_singleton.setPartner_employee_id(employee_screen_name);
				payat_singleton.setPartner_id(store_screen_name);
				payat_singleton.setPartnerUserScreenName(user_screen_name);
				payat_singleton.setPartnerUserPassword(user_password);

                item_code = paramIntent.getExtras().getString("item_code");
				// Without item codes the order is a single line holding amount plus tax; with item
				// codes the lines come later from the item list request.
				if(item_code == null){

                    amount = paramIntent.getExtras().getString("amount");
                    tax = paramIntent.getExtras().getString("tax");
                    fee = paramIntent.getExtras().getString("fee");
                    orderList = setOrderList(amount, tax);
                    amount_str = amount;
                    tax_str = tax;
				}else{
					amount = paramIntent.getExtras().getString("amount");
					tax = paramIntent.getExtras().getString("tax");
					fee = paramIntent.getExtras().getString("fee");
					search_type = paramIntent.getExtras().getString("search_type");
					item_count = paramIntent.getExtras().getString("item_count");
				    amount_str = amount;
				    tax_str = tax;
				}
                orderComment = paramIntent.getExtras().getString("comment");
                CustomLog.i(TAG, "comment: " + orderComment);
                if(orderComment != null)
                {
                    // A comment passed in by the partner switches the memo button to its edit
                    // image.
                    btn_add_memo.setBackgroundResource(R.drawable.btn_edit_memo);
                }
                additional_data = paramIntent.getExtras().getString("additional_data");
                customer_name = paramIntent.getExtras().getString("customer_name");
                customer_email = paramIntent.getExtras().getString("customer_email");
                customer_phone = paramIntent.getExtras().getString("customer_phone");
                customer_mobile = paramIntent.getExtras().getString("customer_mobile");
                // A missing "receipt_unissued" extra reads as false.
                partner_receipt = paramIntent.getExtras().getBoolean("receipt_unissued");
                // Stores a fresh yyyyMMddHHmmss login time in PayAtSingleton before partner
                // authentication starts.
                String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                PayAtSingleton payat = PayAtSingleton.getInstance();
                payat.setLoginTime(time);
                CustomLog.e("유저 인증 시작 = >  httpConnectPartnerAuth");
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        // The switch image reflects the stored VAT setting, which defaults to "true".
        isSurtax = prefUtil.getPrefData("key_surtax", "true");
		if (isSurtax.equals("false")) {
			btn_surtax.setBackgroundResource(R.drawable.btn_switch_off);
		} else {
			btn_surtax.setBackgroundResource(R.drawable.btn_switch_on);
		}

        // First shows a notice; its OK opens PayMentManual, whose callback checks the card number
        // length (14 to 16) and the expiry fields, builds a track-2 string and passes it through
        // onMSRRead as if it had been swiped.
        btn_manual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(ProductPayCheck.this);

				final ProductPayCheck self = ProductPayCheck.this;
				builder.setMessage("\n모바일앱에서 진행되는 수기결제는 관련 법령의 개정으로 7월 20일 이후로 지원되지 않습니다.\n\n수기결제가 필요하신 경우 페이앳홈페이지에서 이용하시기 바랍니다.\n")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						warnDialog.dismiss();

						PayMentManual.Builder builder = new PayMentManual.Builder(ProductPayCheck.this);
						builder.setOnPayatDelegate(new PayMentManual.onPayMentManualOk() {

							public void onButtonClickOk(String card_number, String year, String month) {

								if (card_number.length() == 0) {
									self.makeDialog("카드번호를 입력해주세요.", self.dialog, 201).show();
								} else if (card_number.length() != 16 && card_number.length() != 14 && card_number.length() != 15) {
									self.makeDialog("카드번호는 14~16자 입니다.", self.dialog, 201).show();
								} else if (month.length() == 0) {
									self.makeDialog("월을 입력해주세요.", self.dialog, 201).show();
								} else if (year.length() == 0) {
									self.makeDialog("년도를  입력해주세요.", self.dialog, 201).show();
								} else {
									// Single-digit year and month get a leading zero, so year "5"
									// and month "3" give "=0503" followed by sixteen zeros and
									// "?".
									if (year.length() < 2) {
										year = "0" + year.toString();
									}

									if (month.length() < 2) {
										month = "0" + month.toString();
									} else {
										CustomLog.d("tag", "card_number length = " + card_number.length());
									}
									String str_track2_to_reader = ";" + card_number + "=" + year + month + "0000000000000000?";

									try
									{
										String encrypted = SimpleCrypto.encrypt(SimpleCrypto.getLoginTime(), str_track2_to_reader);
										// keyin is set before onMSRRead, so CardSign receives
										// "yes" for a manually entered card.
										keyin = "yes";
										onMSRRead(encrypted, "");

										usedReaderModel = "keyin";
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									manualdialog.dismiss();
								}
							}

						});

						manualdialog = builder.create();
						manualdialog.show();
					}
				});
				warnDialog = builder.create();
				warnDialog.show();
			}
		});

		// Partners send amount and tax themselves, so the VAT switch is hidden for them.
		if(PartnerUtil.isPartner() == true){
			btn_surtax.setVisibility(View.GONE);
		}

		btn_surtax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Flips key_surtax, updates the switch image and recomputes the totals through
					// DataSetJSONObjet before showing the matching toast.
					if (isSurtax.equals("false")) {
						toast.setText("부가세 : 10% 부가세가 적용 되었습니다.");
						prefUtil.setPrefData("key_surtax", "true");
						btn_surtax.setBackgroundResource(R.drawable.btn_switch_on);
						DataSetJSONObjet();
					} else {
						toast.setText("부가세가 해제되었습니다.");
						prefUtil.setPrefData("key_surtax", "false");
						btn_surtax.setBackgroundResource(R.drawable.btn_switch_off);
						DataSetJSONObjet();
					}
					toast.show();
			}
		});

		// Cash mode hides the card UI. OK first checks the network (finishing when it is down),
		// then shows dialog -80, which asks to turn Wi-Fi off, whenever WiFiSignal.getWiFiConnect
		// returns false. It then applies the comment rule and calls httpConnect with code 445 and
		// this activity as the Runnable.
		if (type.equals("1234")) { // 현금만 받는것.
			btn_manual.setVisibility(View.GONE);
			lbl_pay_text.setText("현금결제 진행중");
			pay_cash_help.setVisibility(View.VISIBLE);
			pay_card_help.setVisibility(View.GONE);
			product_notic.setVisibility(View.GONE);
			btn_pay_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!KkokjeeUtil.networkCheck(ProductPayCheck.this)) {
						KkokjeeUtil.errToast(ProductPayCheck.this, "네트워크 환경을 확인해주세요.");
						finish();
					}else if(!WiFiSignal.getWiFiConnect(ProductPayCheck.this)){

						onCreateDialog(-80).show();
					}else{
						if(prop_force_comment != null && prop_force_comment.equals("yes")){
							int minLength = singleton.getPropCommentLength();
							if(minLength > 0){
								if(orderComment == null || orderComment.length() < minLength){
									comment_card_check = false;
									onCreateDialog(666).show();
									return ;
								}
							}
						}

						if(prop_force_comment != null && prop_force_comment.equals("yes")){
							if(orderComment == null || orderComment.equals("")){
								comment_card_check = false;
								onCreateDialog(666).show();
							}else{
								// Starts a fresh response map before each cash request so the
								// partner never sees an earlier result.
								data = new HashMap<String ,Object>();
								httpConnect(ProductPayCheck.this, 445);
							}
						}else{
							data = new HashMap<String ,Object>();
							httpConnect(ProductPayCheck.this, 445);
						}
					}
				}
			});
		} else { // 카드결제
            // Card mode shows the manual entry button only when the singleton's enable_keyin is
            // "yes".
            if(singleton.getEnable_keyin() != null){
                if(singleton.getEnable_keyin().equalsIgnoreCase("yes")){
                    btn_manual.setVisibility(View.VISIBLE);
                }else{
					btn_manual.setVisibility(View.GONE);
                }
            }else{
				btn_manual.setVisibility(View.GONE);
            }
			product_notic.setVisibility(View.VISIBLE);
			pay_cash_help.setVisibility(View.GONE);
			pay_card_help.setVisibility(View.VISIBLE);
			lbl_pay_text.setText("카드결제 진행중");
		}

		// These views are looked up here, at the end of onNewIntent, so DataSetJSONObjet and
		// listview can only run after onNewIntent has completed once.
		lbl_amount = (TextView) findViewById(R.id.product_pay1);
		lbl_taxes = (TextView) findViewById(R.id.product_pay2);
		lbl_totalpay = (TextView) findViewById(R.id.product_total);
		list_product = (ListView) findViewById(R.id.Product_PayCheck_list);

		btn_add_memo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the memo editor with the current comment and the configured hint.
				onMemoDialog(orderComment, prop_comment_hint).show();
			}
		});

		// The manual entry button ends up hidden whatever the branches above set.
		btn_manual.setVisibility(View.GONE);

	}

	/**
	 * Binds the layout views, creates the preference helper and the three partner runnables, then
	 * calls onNewIntent with the launch intent; onNewIntent writes preferences and uses these
	 * views, so that order is required.
	 */
	public void init(){
        lbl_comment = (TextView) findViewById(R.id.lbl_product_comment);
		comment_lay = (LinearLayout) findViewById(R.id.product_comment);

		img_product_arrow = (ImageView) findViewById(R.id.img_product_arrow);

		img_product_arrow.setBackgroundResource(R.anim.movearrow);

		btn_surtax = (Button) findViewById(R.id.btn_surtax);
		pay_cash_help = (LinearLayout) findViewById(R.id.pay_cash_help);
		lbl_pay_text = (TextView) findViewById(R.id.lbl_pay_text);
		pay_card_help = (RelativeLayout) findViewById(R.id.pay_card_help);
		btn_manual = (Button) findViewById(R.id.btn_manual);

		product_notic = (RelativeLayout) findViewById(R.id.product_notic);
		btn_pay_ok = (Button) findViewById(R.id.btn_payment_ok);
		btn_add_memo = (Button) findViewById(R.id.btn_add_memo);
        product_noimg = (ImageView) findViewById(R.id.Product_noProduct);

        prefUtil = new PrefUtil(this);
		partnerAuthRunnable = new PartnerAuthRunnable();
		partnerItemListRunnable = new PartnerItemListRunnable();
		partnerInfoRunnable = new PartnerInfoRunnable();

        onNewIntent(getIntent());
	}

	/**
	 * Builds a one-line order whose price is amount plus tax, e.g. "10000" and "1000" give one
	 * ProductData priced "11000" with no name or number; non-numeric input throws and is caught by
	 * onNewIntent's outer handler.
	 */
	private ArrayList<ProductData> setOrderList(String amount, String tax) {
		ArrayList<ProductData> orderlist = new ArrayList<ProductData>();
		String totalpay = (Integer.parseInt(amount) + Integer.parseInt(tax)) + "";
		ProductData d = new ProductData(null, totalpay, null, null, null, "");
		orderlist.add(d);
		return orderlist;
	}

	/**
	 * Posted after the auth response. With code 200 it asks for the item list when item codes were
	 * given and for store info otherwise; any other code closes the spinner and shows the
	 * failed-payment dialog.
	 */
	private class PartnerAuthRunnable implements Runnable {

		@Override
		public void run() {
			if(code.equals("200")){
				if(item_code != null && !(item_code.equals(""))) {
					httpConnectPartnerItemList(partnerItemListRunnable, 140002);
				}else{
					httpConnectPartnerInfo(partnerInfoRunnable, 140002);
				}
			}else{
				LoadingDialog.modalOffLoading();
				DialogHandle.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Second step for item-code launches: after a code 200 item list it asks for store info,
	 * otherwise it shows the failed-payment dialog.
	 */
	private class PartnerItemListRunnable implements Runnable {

		@Override
		public void run() {
			if(code.equals("200")){
				httpConnectPartnerInfo(partnerInfoRunnable, 140002);
			}else{
				LoadingDialog.modalOffLoading();
				DialogHandle.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Returns the comma-separated count at the given position, or "" when the input is null or too
	 * short; "2,1,3" at position 1 gives "1", at position 5 "".
	 */
	private String getItemCount(String input, int position){
        if(input == null) return "";
        String[] counts = input.split(",");
        return position < counts.length ? counts[position] : "";
    }

	/**
	 * Counts comma-separated entries, so "A,B,C" gives "3"; null or empty input gives "".
	 */
	private String getPageSize(String input){

        if(input == null || input.equals("")) return "";

		String[] temp = input.split(",");
		int pagesize = temp.length;

		return Integer.toString(pagesize);
	}

	/**
	 * Last step of the partner chain: with code 200 it builds the order from the loaded data and
	 * binds the list, otherwise it shows the failed-payment dialog.
	 */
	private class PartnerInfoRunnable implements Runnable {

		@Override
		public void run() {
			if(code.equals("200")){
				DataSetJSONObjet();
				listview();
			}else{
				LoadingDialog.modalOffLoading();
				DialogHandle.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onMSRFailed(int paramInt) {
	}

	@Override
	public void onMSRRead(String paramString1, String paramString2) {

		try {
			LoadingDialog.modalOffLoading();
			CustomLog.d("" + paramString1.length(), paramString1);
			// Logs the encrypted and decrypted lengths only; empty input skips the decrypt.
			if (paramString1.length() != 0){
				CustomLog
						.d(""
								+ paramString1.length(),
								SimpleCrypto.decrypt(
										SimpleCrypto.getLoginTime(),
										paramString1).trim()
										.length()
										+ "");
			}

			try {
				if (paramString1.length() != 0 && SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), paramString1).trim().matches(".*=.*")) {
				    /*
				     * 카드정보 MSR 카드 결제 페이지로 이동
				     * 카드정보 암호화 후 인텐트로 넘겨주기
				     */
					CustomLog.e("data HI");
					CustomLog.e("data 36 o");
					usercardData = null;
					usercardData = new String(paramString1);
					pageState = false;
					LoadingDialog.modalOffLoading();
					tracker.incrSuccess();

					// Same minimum-length comment rule as the reader callbacks, stopping at dialog
					// 666 when the comment is too short.
					if(prop_force_comment != null && prop_force_comment.equals("yes")){
						int minLength = singleton.getPropCommentLength();
						if(minLength > 0){
							if(orderComment == null || orderComment.length() < minLength){
								comment_card_check = false;
								onCreateDialog(666).show();
								return ;
							}
						}
					}

					if(prop_force_comment != null && prop_force_comment.equals("yes")){
						// Here comment_card_check becomes true, so closing dialog 666 re-arms the
						// payat reader for another swipe once the comment is entered.
						if(orderComment == null || orderComment.equals("")){
							comment_card_check = true;
							onCreateDialog(666).show();
						}else{
							if (totalpaytemp >= 50000){
								if (forceInstallment > 1){
									cardNextIntent(Integer.toString(forceInstallment));
								}else{
									showDialog(132123);
								}
							}else{
								cardNextIntent("0");
							}
						}
					}else{
						if (totalpaytemp >= 50000){
							if (forceInstallment > 1){
								cardNextIntent(Integer.toString(forceInstallment));
							}else{
								showDialog(132123);
							}
						}else{
							cardNextIntent("0");
						}
					}

				} else {
					// Error feedback only while the page still expects a read and the reader is
					// attached, so data arriving after a successful read is ignored.
					if (pageState && hasDevice == true){

						CustomLog.e("data bey");
						tracker.incrError();
						tracker.checkDevice(false);
						dialog = onCreateDialog(8004);
						dialog.show();
					}

				}

			} catch (PatternSyntaxException e) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onMSRTimeout() {
	}

	@Override
	public void onMSRDisconnected() {

		try{
			// Closes any read spinner, marks the device as gone and switches the notice image to
			// disconnected.
			LoadingDialog.modalOffLoading();
		}catch(Exception e2){

		}

		hasDevice = false;
        product_notic.setBackgroundResource(R.drawable.img_notice_no);

		if(!hasDevice && !pageState)
			return ;

		if(!hasDevice){
		}
	}

	@Override
	public void onMSRreadDataStart() {
		// Opens the reading spinner once per read and only while the page accepts reads.
		if (!loding && pageState) {
			LoadingDialog.modalOnLoading(ProductPayCheck.this, "카드정보를 읽고있습니다.");
			loding = true;
		}
	}

    @Override
    protected void onStop() {
        // Stops the arrow animation, releases the payat reader and shuts down the other reader
        // objects so they do not keep running while the screen is hidden.
        super.onStop();

        try {
            if (mar != null) {
                mar.stop();
            }

            if (msrReader != null) {
                msrReader.releaseHardware();
            }

            // When a payat device was attached, the page stops taking reads and msrReader is
            // dropped, so setHardware creates a new one later.
            if (hasDevice) {
                pageState = false;
                hasDevice = false;
                msrReader = null;
            }
        } catch (Exception b) {
            b.printStackTrace();
        }

        if(zzepeReder != null){
            zzepeReder.cancelBroadCast();
            zzepeReder.stopDemo(false);
        }

		if(msm2100 != null){
			msm2100.stop();
			msm2100 = null;
		}

        if (hcm3200 != null) {
            hcm3200.Close();
            hcm3200 = null;
        }

		if (msm2000ble != null) {
			msm2000ble.stop();
			msm2000ble = null;
		}

		CustomLog.e("onStop");
		if (prefUtil.getPrefData("dongle", "payat").equals("payat")) {
			if (msrReader != null) {
				msrReader.releaseHardware();
			}
		}

		// Cancels the sh2000 timer and sets it to null, which lets the next onStart run reader
		// setup again.
		if (sh2000Timer != null) {
			sh2000Timer.cancel();
			sh2000Timer = null;
		} else if (type.equals("2143")) {
			prefUtil.getPrefData("dongle", "").equals("payat3");
		}

		if (mSpp200iiReader != null) {
			mSpp200iiReader.mIsConnected.booleanValue();
		}

		if (hasDevice == true) {
			if (msrReader != null) {
				msrReader.releaseHardware();
				hasDevice = false;
			}
		}
    }

    @Override
    protected void onRestart() {
        // When a device is still marked attached, the page is reopened for reads and the payat
        // reader is set up again.
        super.onRestart();
        CustomLog.i(TAG, "onRestart()");
        if (hasDevice) {
            pageState = true;
            if (true && prefUtil.getPrefData("dongle", "payat").equals("payat")) {
                if (msrReader != null) {
                    msrReader.setupHardware();
                }
            }
        }
    }

    @Override
    public void onMSRConnected() {
        try {
            if(dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }

        if (loding == true) {
            LoadingDialog.modalOffLoading();
            loding = false;
        }

        hasDevice = true;

        if (true && pageState) {
            try {
                product_notic.setBackgroundResource(R.drawable.img_notice_yes);
                return;
            }catch (Exception e) {
                if (e.getMessage().equals("Device is not connected")) {
                    hasDevice = false;
                } else {
                    hasDevice = false;
                    CustomLog.e("MSR", e.getMessage(), e);
                }
            }
        } else {
            return;
        }
    }

	/**
	 * For plain dialogs: the search key is swallowed and back only dismisses the dialog.
	 */
	private final DialogInterface.OnKeyListener nomelOnkeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_BACK:
				dialog.dismiss();
				return true;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * For card dialogs: back dismisses and reopens the page for reads, returning false so the key
	 * event is not marked consumed.
	 */
	private final DialogInterface.OnKeyListener cardOnkeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_BACK:
				dialog.dismiss();
				pageState = true;
				buttonClick = false;
				return false;
			}
			return false;
		}
	};

	/**
	 * For the required-comment dialog: back dismisses it and, when a payat read was interrupted,
	 * sets up that reader again in card mode.
	 */
	private final DialogInterface.OnKeyListener commentOnkeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_BACK:
				dialog.dismiss();
				if(comment_card_check == true){
					pageState = true;
					if (type.equals("2143")) {
						if (prefUtil.getPrefData("dongle", "payat")
								.equals("payat")) {
							if (msrReader != null) {
								msrReader.setupHardware();
							}
						}
					}
				}
				return false;
			}
			return false;
		}
	};

	/**
	 * OK on a card dialog reopens the page for reads and sets up msrReader again for the next
	 * swipe.
	 */
	private final DialogInterface.OnClickListener cardClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			arg0.dismiss();
			pageState = true;
			buttonClick = false;
            if (msrReader != null) {
                msrReader.setupHardware();
            }
		}
	};

	/**
	 * OK on a type 202 dialog closes the whole activity.
	 */
	private final DialogInterface.OnClickListener nomalClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {

			finish();
			dialog.dismiss();
		}
	};

	private final DialogInterface.OnClickListener checkClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {

			dialog.dismiss();
		}
	};

	@Override
	public Dialog onCreateDialog(int id) {
			CustomDialogTypeShortButton.Builder builder = null;
			CustomDialogTypeLongButton.Builder builder2 = null;
			Dialog dialog;

			if (8009 == id) {
				// Server failure text with the current message appended; OK closes the activity.
				dialog = makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요." + message, null, 202);
			} else if (8003 == id) {
				dialog = makeDialog("카드결제는 꼭지를\n장착해야 가능합니다", null, 202);
            }else if(id == 192139){
                 builder = new CustomDialogTypeShortButton.Builder(this);
                 builder.setMessage("페이앳이 업데이트 되었습니다.\n현재 버전과 업데이트 버전이 많은 차이가 있습니다.업데이트 하셔야 이용 가능합니다. ")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                marketLaunch.setData(Uri.parse("market://details?id=com.mirenia.payat"));
                                startActivity(marketLaunch);
                                dialog.dismiss();
                                finish();
                            }
                        });
                 dialog = builder.create();
            }else if(id == 122123){
                builder = new CustomDialogTypeShortButton.Builder(this);
                builder.setMessage("페이앳이 업데이트 되었습니다. 업데이트 화면으로 이동하시겠습니까? ")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                marketLaunch.setData(Uri.parse("market://details?id=com.mirenia.payat"));
                                startActivity(marketLaunch);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
            }else{
                dialog = null;
            }
			switch (id) {
			case 8004:
				dialog = makeDialog("적당한 속도로 일직선으로 긁어주세요.", dialog, 200);
				break;
			case 8005:
				dialog = makeDialog("결제에 사용이\n불가능한 카드입니다.", dialog, 200);
				break;

			case 8006:
				dialog = makeDialog("100원 미만은\n카드결제가 불가능합니다.", dialog, 200);
				break;
			case 8002:
			dialog = makeDialog("100원 미만은 결제가 불가능합니다.", dialog, 202);
				break;
		// Cash receipt purpose choice; either button sets receiptsType, shows the issuing spinner
		// and calls httpConnect with code 444. The dialog is also kept in this.dialog so run() can
		// close it.
		case 8008: // 현금영수증거래
			builder2 = new CustomDialogTypeLongButton.Builder(this);
			builder2.setMessage("현금영수증 발행 용도선택")
					.setPositiveButton("지출증빙용", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							receiptsType = "personal";
							dialog.dismiss();
							CustomLog.d("receiptsType", receiptsType);
							LoadingDialog.modalOnLoading(ProductPayCheck.this,
									"현금영수증을 발행중입니다.");
							httpConnect(ProductPayCheck.this, 444);
						}
					})
					.setNegativeButton("소득공제용", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							receiptsType = "business";
							CustomLog.d("receiptsType", receiptsType);
							LoadingDialog.modalOnLoading(ProductPayCheck.this,"현금영수증을 발행중입니다.");
							httpConnect(ProductPayCheck.this, 444);
							dialog.dismiss();
						}
					});
			dialog = builder2.create();
			dialog.setOnKeyListener(cardOnkeyListener);
			this.dialog = dialog;
			break;
		case 1000:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("단말기에 연결되었습니다.")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		// Connection-loss dialogs set MainMenu.Bluetooth_Control to 9999 and return to MainMenu,
		// clearing the screens above it.
		case 1001:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("단말기와 연결이 해제되었습니다.\n페이앳을 종료합니다.")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainMenu.Bluetooth_Control = 9999;
							Intent intent = new Intent(ProductPayCheck.this, MainMenu.class);
							startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT));
						}
					});
			dialog = builder.create();
			break;
		case 1004:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("단말기를 찾을 수가 없습니다.\n페이앳을 종료합니다.")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainMenu.Bluetooth_Control = 9999;
							Intent intent = new Intent(ProductPayCheck.this, MainMenu.class);
							startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT));
						}
					});
			dialog = builder.create();
			break;
		case 1005:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("단말기 연결에 실패하였습니다.\n페이앳을 종료합니다.")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainMenu.Bluetooth_Control = 9999;
							Intent intent = new Intent(ProductPayCheck.this, MainMenu.class);
							startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT));
						}
					});
			dialog = builder.create();
			break;
		case 1008:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("단말기와 연결할 수 없습니다.\n페이앳을 종료합니다.")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainMenu.Bluetooth_Control = 9999;
							Intent intent = new Intent(ProductPayCheck.this, MainMenu.class);
							startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT));
						}
					});
			dialog = builder.create();
			break;
		case 1009:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("카드 읽기가 취소되었습니다.\n메인페이지로 이동합니다.")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(ProductPayCheck.this, MainMenu.class);
							startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT));
						}
					});
			dialog = builder.create();
			break;

		case 2000:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("단말기와 연결할 수 없습니다.\n메인화면으로 이동합니다.")
					.setNegativeButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(ProductPayCheck.this, MainMenu.class);
							startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT));
						}
					});
			dialog = builder.create();
			break;
		// Asks for the product comment; OK re-arms the payat reader only when comment_card_check
		// is set.
		case 666:
			builder = new CustomDialogTypeShortButton.Builder(this);
			builder.setMessage("상품설명을 입력하세요.").setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					if(comment_card_check == true){
						pageState = true;
						if (type.equals("2143")) {
							if (prefUtil.getPrefData("dongle", "payat")
									.equals("payat")) {
								if (msrReader != null) {
									msrReader.setupHardware();
								}
							}
						}
					}
				}
			});
			dialog = builder.create();
			dialog.setOnKeyListener(commentOnkeyListener);
			break;
		// Shown when WiFiSignal.getWiFiConnect returns false before a cash payment; it only
		// closes.
		case -80:
			CustomDialogTypeShortButton.Builder cantnetworkdialogbuilder = new CustomDialogTypeShortButton.Builder(
					ProductPayCheck.this);
			cantnetworkdialogbuilder.setMessage(
					"통신 상태가 원활하지 않습니다. WIFI를 끄고 결제를 진행해 주세요.")
					.setPositiveButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = cantnetworkdialogbuilder.create();
			break;
		case 132123:

			// The picker is built from the "months" preference, a JSON array of {month, desc}. Row
			// 0 is lump sum (value 0), and row i+1 maps to that month, e.g.
			// [{"month":"3","desc":""}] gives "일시불" and "3개월". Any parse error falls back below.
			installmentValueMap.clear();
			CharSequence selectInstallmentItem[] = null;

			try{
				String temp = prefUtil.getPrefData("months", "");
				JSONArray months = new JSONArray(temp);
				selectInstallmentItem = new CharSequence[months.length() + 1];
				selectInstallmentItem[0] = "일시불";
				installmentValueMap.put(0, 0);
				for(int i=0;i<months.length();i++){
					JSONObject aMonthObject = months.getJSONObject(i);
					String strNumberOfMonth = aMonthObject.getString("month");
					String strMonthDescription = aMonthObject.getString("desc");
					installmentValueMap.put(i+1, Integer.valueOf(strNumberOfMonth));
					if(strMonthDescription != null && strMonthDescription.length() >= 1){
						selectInstallmentItem[i+1] = strNumberOfMonth + "개월 - " + strMonthDescription;
					}else{
						selectInstallmentItem[i+1] = strNumberOfMonth + "개월";
					}
				}
			}catch(Exception xx){
				selectInstallmentItem = null;
			}

			// Fallback rows are lump sum and 2 to maxitialValue months, skipping 1, so 12 gives 12
			// rows where row 1 maps to 2 and row 11 to 12.
			if(selectInstallmentItem == null){	//예외처리
				installmentValueMap.clear();
				selectInstallmentItem = new CharSequence[maxitialValue];
				int need_index = 0;
				installmentValueMap.put(0, 0);
				for (int i = 0; i <= maxitialValue; i++) {
					if(i == 1){
						continue ;
					}
					if(i == 0){
						selectInstallmentItem[need_index++] = "일시불";
					}else{
						selectInstallmentItem[need_index++] = i + "개월";
						installmentValueMap.put(need_index-1, i);
					}
				}
			}

			// The picker is shown here directly, and the chosen row's month count goes to
			// cardNextIntent.
			AlertDialog.Builder sel_builder = new AlertDialog.Builder(this);
			sel_builder.setTitle("할부개월 선택");
			sel_builder.setItems(selectInstallmentItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Integer valueOfThis = installmentValueMap.get(which);

					dialog.dismiss();
					cardNextIntent(Integer.toString(valueOfThis));
				}
			});
			sel_builder.show();
			break;
		default:
			break;
		}
		return dialog;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(access_token != null){
				InAppUtil.setResult();
				PartnerUtil.returnPaymentResult(this, data, true);
				finish();
			}
			if (hasDevice) {
				try {
					hasDevice = false;
					loding = false;
					pageState = false;
					LoadingDialog.modalOffLoading();
					finish();
				} catch (Exception e1) {
				}
			} else {
				hasDevice = false;
				loding = false;
				pageState = false;
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a one-button dialog whose behaviour depends on id: 202 closes the activity, 200
	 * reopens card reading, 201 just closes. Any other id returns the dialog passed in unchanged.
	 */
	public Dialog makeDialog(String str, Dialog dialog, int id) {
		CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
		if (id == 202) {
			builder.setMessage(str).setNegativeButton("확인",
					nomalClickListener);
			dialog = builder.create();
			dialog.setOnKeyListener(nomelOnkeyListener);
		} else if (id == 200) {
			builder.setMessage(str).setNegativeButton("확인",
					cardClickListener);
			dialog = builder.create();
			dialog.setOnKeyListener(cardOnkeyListener);
		} else if (id == 201) {
			builder.setMessage(str).setNegativeButton("확인",
					checkClickListener);
			dialog = builder.create();
			dialog.setOnKeyListener(nomelOnkeyListener);
		}
		return dialog;

	}

	/**
	 * Edits the comment; a non-empty entry replaces orderComment and the label, while an empty
	 * entry keeps the old comment and only restores the add-memo image.
	 */
	private Dialog onMemoDialog(String input, String hint) {
		final MemoDialog.Builder memo_dialog = new MemoDialog.Builder(this);
		memo_dialog.setData(input, hint);
		memo_dialog.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (memo_dialog.returnData() != null && !memo_dialog.returnData().equals("")) {
					orderComment = memo_dialog.returnData();
					lbl_comment.setText(orderComment);
					btn_add_memo.setBackgroundResource(R.drawable.btn_edit_memo);
				}
				else{
					btn_add_memo.setBackgroundResource(R.drawable.btn_add_memo);
				}
				dialog.dismiss();
			}
		});
		memo_dialog.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return memo_dialog.create();
	}

	/**
	 * Opens CardSign with the card data and order details; without card data it shows the no-card
	 * dialog instead. Any exception is only logged.
	 */
	private void cardNextIntent(String cardinstallment) {

		try{
            // Detaches the spp200 delegate first so further swipes do not start a second payment.
            if (mSpp200iiReader != null) {
                mSpp200iiReader.setDelegate(null);
            }
			CustomLog.e("onCardReading cardNextIntent 1");
            if (usercardData != null) {
				Intent intent = new Intent(this, CardSign.class);
                Bundle data = new Bundle();
                pageState = false;
                mar.stop();

				CustomLog.e("onCardReading cardNextIntent 2");

                data.putSerializable("Product_Date", orderList);
                data.putString("result", totalpaytemp + "");
                data.putString("cardData", usercardData);
                // The chosen months travel under "instalment"; "installment" is sent as "0".
                data.putString("installment", "0");
                data.putString("instalment", cardinstallment);
                data.putString("comment", orderComment);
				data.putString("access_token", access_token);
                data.putString("amount", amount_str);
                data.putString("tax", tax_str);
				data.putString("keyin", keyin);
                data.putString("model", usedReaderModel);

				CustomLog.d("onCardReading cardNextIntent 3");

				// The BIN comes from the MSM2100 readers, preferring the BLE one; other readers
				// send an empty string.
				if(msm2100ble == null && msm2100 == null){
					data.putString("bin", "");
				}else{
					data.putString("bin", (msm2100ble != null ? msm2100ble.getBinNumber() : msm2100.getBinNumber()));
				}

				// Customer details and the receipt flag are only added for partner payments.
				if(access_token != null){
					data.putString("additional_data", additional_data);
					data.putString("customer_name", customer_name);
					data.putString("customer_email", customer_email);
					data.putString("customer_phone", customer_phone);
					data.putString("customer_mobile", customer_mobile);
					data.putBoolean("partner_receipt", partner_receipt);
				}
				CustomLog.e("onCardReading cardNextIntent 4");
                intent.putExtras(data);
                // Clearing the card data after it is copied means a second call without a new read
                // shows the no-card dialog.
                usercardData = null;
				CustomLog.e("onCardReading cardNextIntent 5");
                startActivity(intent);
				CustomLog.e("onCardReading cardNextIntent 6");
            }else {
                makeDialog("카드정보가 없습니다. 카드리더기에 카드를 읽어주세요.", dialog, 202).show();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the given cash screen with the order, order number, net_id and response map;
	 * FLAG_ACTIVITY_FORWARD_RESULT passes any pending result request on to it.
	 */
	private void cashNextIntent(Class<?> secActivity) {
		Intent outgoing = new Intent(this, secActivity);
		outgoing.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		Bundle data = new Bundle();
		pageState = false;
		mar.stop();
		data.putString("comment", orderComment);
		data.putString("net_id", net_id);
		data.putString("order_no", order_no);
		data.putSerializable("Product_Date", orderList);
		data.putString("result", totalpaytemp + "");
		data.putString("access_token", access_token);
		data.putString("amount", amount_str);
		data.putString("tax", tax_str);
        data.putString("model", usedReaderModel);

        if(access_token != null){
			data.putString("additional_data", additional_data);
			data.putString("customer_name", customer_name);
			data.putString("customer_email", customer_email);
			data.putString("customer_phone", customer_phone);
			data.putString("customer_mobile", customer_mobile);
			data.putBoolean("partner_receipt", partner_receipt);
		}

		data.putSerializable("data", this.data);
		outgoing.putExtras(data);
		startActivity(outgoing);
	}

	/**
	 * Sends a cash request (445) or cash callback (446) and, when the response arrives, posts
	 * whenSucceeded on the activity's handler; only those two codes start a request. The response
	 * is left in accountCode, accountData, accountAllData, select and data for the Runnable to
	 * read.
	 */
	protected void httpConnect(Runnable whenSucceeded, int reqCode) {
		net_id = util.MakeNetCancID(util.getRetail_ID());

		final int select = reqCode;
		AsyncHttpConnecter.ConnectorObsever accountListen = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> mHttpLists) {
				for (JSONObject account : mHttpLists) {
					try {
						// Copies the request code into the field so run() can tell which response
						// it is handling.
						ProductPayCheck.this.select = select;
						accountData = account.getString("data");
						accountCode = account.getString("code");

						try{
							// If the conversion throws, the map from before is kept and the code
							// and message are written into it.
							data = (HashMap<String, Object>) JsonHelper.toMap(account);
						}catch(Exception e2){

						}

						data.put("code", account.getString("code"));
						data.put("message", account.getString("message"));

						accountAllData = account.toString();

						// The "data" value is itself a JSON string, parsed and stored as a nested
						// map; a non-JSON value throws and skips setLastSuccess for that response.
						JSONObject temp = new JSONObject(account.getString("data"));
						try{
							HashMap<String, Object> dataMap = (HashMap<String, Object>) JsonHelper.toMap(temp);
							data.put("data", dataMap);
						}catch(Exception e2){
							e2.printStackTrace();
						}
						PartnerUtil.setLastSuccess(data);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure on a 446 response shows failure for returntype "n"/"N"
						// and receipt issued otherwise.
						if (select == 446) {
							if (returntype.equals("n") || returntype.equals("N")) {
								LoadingDialog.modalOffLoading();
								DialogHandle.sendEmptyMessage(0);
							} else {
								LoadingDialog.modalOffLoading();
								DialogHandle.sendEmptyMessage(1);
							}
						}
					}
				}
				// whenSucceeded runs on the main thread after every response, even one that failed
				// to parse, so run() must cope with stale fields.
				handler.post(whenSucceeded);
			}

			@Override
			public void connectionFail() {
				CustomLog.d("LOG ", "SERVER OUT");
				LoadingDialog.modalOffLoading();
				try{
					// A failed connection shows dialog 8009 for cash requests; for the 446
					// callback it shows failure or the server-connection message depending on
					// returntype.
					if (select != 446) {
						message = "";
						showDialog(8009);
					} else {
						if (returntype.trim().equals("n")
								|| returntype.trim().equals("N")) {
							LoadingDialog.modalOffLoading();
							DialogHandle
									.sendEmptyMessage(0);
						} else {
							LoadingDialog.modalOffLoading();
							DialogHandle
									.sendEmptyMessage(2);
						}
					}
				}catch(Exception e2){

				}
			}
		};

		if (select == 445) {
			LoadingDialog.modalOnLoading(this, "서버에 기록중 입니다.");
			// Partner payments go to the partner cash endpoint with store or user credentials and
			// the customer fields; direct payments go to the cash endpoint with the session token,
			// fee "0", net_id and reader model.
			if(access_token != null){
				AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this),
						Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
						ConnectAddr.getPartnerCashPay(this), accountListen, this);
				if(store_screen_name != null){
					connecter.startConnectExecute( "access_token", access_token, "store_screen_name", store_screen_name, "employee_screen_name", employee_screen_name, "amount", amount_str, "tax", tax_str, "fee", fee, "item_nos", orderItemNos, "item_counts", orderItemCounts, "lat", userLat, "lng", userLng, "comment", orderComment, "additional_data", additional_data, "customer_name", customer_name, "customer_email", customer_email, "customer_phone", customer_phone, "customer_mobile", customer_mobile);
				}else{
					connecter.startConnectExecute("access_token", access_token, "user_screen_name", user_screen_name, "user_password", user_password, "amount", amount_str, "tax", tax_str, "fee", fee, "item_nos", orderItemNos, "item_counts", orderItemCounts, "lat", userLat, "lng", userLng, "comment", orderComment, "additional_data", additional_data, "customer_name", customer_name, "customer_email", customer_email, "customer_phone", customer_phone, "customer_mobile", customer_mobile);
				}
			}else{

				new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer
						.parseInt(ConnectAddr.getkkokjeePort(this)),
						ConnectAddr.getCash(this), accountListen,
						getApplicationContext()).startConnectExecute("amount",
						amount_str, "token", accountToken, "tax", tax_str,
						"item_counts", orderItemCounts, "item_nos", orderItemNos, "fee", "0", "lat", userLat, "lng",
						userLng, "comment", orderComment, "net_id", net_id, "model", usedReaderModel);
			}
		} else if (select == 446) {
			// Reports mRetrun back to the server with the order number and net_id.
			new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this), Integer
					.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getCash_callback(this), accountListen,
					getApplicationContext()).startConnectExecute("response",
					mRetrun, "token", accountToken, "order_no", order_no, "net_id", net_id);
		}
	}
	@Override
	public void onClick(View arg0) {
	}

    @Override
    public void run() {
        try{
            if (accountCode.equals("200")) {
                if (select == 445) {
                    LoadingDialog.modalOffLoading();
                    CustomLog.d(" fhrm", accountData);
                    JSONObject jsonData = new JSONObject(accountData);
                    order_no = jsonData.getString("order_no");
                    CustomLog.d("끝나라", order_no);
                    pageState = false;
                    // With receipt_unissued the result goes straight back to the partner and no
                    // receipt screen opens.
                    if (partner_receipt == false) {
                        cashNextIntent(CashReceipt.class);
                    }else{
						PartnerUtil.returnPaymentResult(ProductPayCheck.this, null);
					}
                }else if (select == 444) {
                    JSONObject jsonData = new JSONObject(accountData);
                    order_no = jsonData.getString("order_no");
                    CustomLog.d("끝나라", order_no);
                    dialog.dismiss();
                }else {
                    // Other request codes read "status" from the full response; "error" shows the
                    // failed-payment dialog, anything else the receipt-issued one.
                    JSONObject jsonData = new JSONObject(accountAllData);
					prefUtil.ReceiptsPrefRemove(order_no);
					LoadingDialog.modalOffLoading();
                    if(jsonData.getString("status").equals("error")) {
                        DialogHandle.sendEmptyMessage(0);
                    } else {
                        DialogHandle.sendEmptyMessage(1);
                    }
                }
            } else {
                LoadingDialog.modalOffLoading();
                // A failed cash request keeps the server's data text as the message and shows
                // dialog 8009.
                if (select == 445) {
                    CustomLog.d("decoder", "N");
                    message = accountData;

					if(msrReader != null){
						msrReader.setupHardware();
					}

					showDialog(8009);
                } else if (select == 444) {
                    CustomLog.d("decoder", "N");
                    message = accountData;
                    DialogHandle.sendEmptyMessage(0);
                    LoadingDialog.modalOffLoading();
                    pageState = true;
					if(msrReader != null){
						msrReader.setupHardware();
					}
					dialog.dismiss();
				} else {
                    accountData = message;
                    CustomLog.d("", accountAllData);
                    CustomLog.d("", returntype);
                    if (select == 446) {
                        if (returntype.equals("n") || returntype.equals("N")) {
							LoadingDialog.modalOffLoading();
							DialogHandle.sendEmptyMessage(0);
                         } else {
							LoadingDialog.modalOffLoading();
							DialogHandle.sendEmptyMessage(1);
                         }
					}
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

	}

	/**
	 * Exchanges client_id and client_secret for an access token; only reqCode 140002 starts the
	 * request. On code 200 the token and returned client_id are stored, any other code calls
	 * PartnerUtil.exitIfSucceeded and ends the process.
	 */
	protected void httpConnectPartnerAuth(Runnable whenSucceeded, int reqCode) {
		final Handler h = new Handler();
		AsyncHttpConnecter.ConnectorObsever accountListen = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> mHttpLists) {
				for (JSONObject account : mHttpLists) {
					try {
						code = account.getString("code");
						message = account.getString("message");

						JSONObject authData = new JSONObject(account.getString("data"));
						if(code.equals("200")){
							access_token = authData.getString("access_token");
							client_id = authData.getString("client_id");
							continue;
						}
						PartnerUtil.exitIfSucceeded(ProductPayCheck.this);
						System.exit(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The next runnable is posted after the loop; PartnerAuthRunnable checks code
				// again before going on.
				h.post(whenSucceeded);
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				showDialog(8009);
			}
		};

		if (reqCode == 140002) {
			LoadingDialog.modalOnLoading(this, "서버에서 정보를 요청중입니다.");
			new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getPartnerAuth(this), accountListen, this)
					.startConnectExecute("client_id", client_id, "client_secret", client_secret);
		}
	}

	/**
	 * Asks the server for the partner's items by code and rebuilds orderList from the reply,
	 * pairing each item with the count at the same position in item_count.
	 */
	protected void httpConnectPartnerItemList(Runnable whenSucceeded, int reqCode) {
		final Handler h = new Handler();
		AsyncHttpConnecter.ConnectorObsever accountListen = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> mHttpLists) {
				for (JSONObject account : mHttpLists) {
					try {
						code = account.getString("code");
						message = account.getString("message");

						JSONArray items = account.getJSONObject("data").getJSONArray("items");
						if(code.equals("200")){
							orderList.clear();
							for(int i = 0; i < items.length(); i++){
								JSONObject item = new JSONObject(items.getString(i));
								if(item.getString("photo").length() != 0){
									ProductData product = new ProductData(item.getString("name"),
											item.getString("price"), item.getString("no"),
											getItemCount(item_count, i),
											getResources().getString(R.string.kkokjeeProtocol) + "://"
													+ ConnectAddr.getHost(ProductPayCheck.this) + ":"
													+ ConnectAddr.getkkokjeePort(ProductPayCheck.this)
													+ item.getString("photo"), "");
									orderList.add(product);
								}else{
									ProductData product = new ProductData(item.getString("name"),
											item.getString("price"), item.getString("no"),
											getItemCount(item_count, i), "", "");
									orderList.add(product);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				h.post(whenSucceeded);
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				showDialog(8009);
			}
		};

		if (reqCode == 140002) {
			AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getPartnerItemList(this), accountListen, this);
			// The item request sends the search type, the raw code list and its entry count as
			// pagesize.
			if(store_screen_name != null){
				connecter.startConnectExecute("access_token", access_token, "store_screen_name", store_screen_name, "employee_screen_name", employee_screen_name, "type", search_type, "items", item_code, "pagesize", getPageSize(item_code));
			}else{
				connecter.startConnectExecute("access_token", access_token, "user_screen_name", user_screen_name, "user_password", user_password, "type", search_type, "items", item_code, "pagesize", getPageSize(item_code));
			}
		}
	}

	/**
	 * Loads the store's settings after auth; the first response saves them to preferences, applies
	 * the forced reader and starts setHardware, checks the app version and records business
	 * details before posting whenSucceeded.
	 */
	protected void httpConnectPartnerInfo(Runnable whenSucceeded, int reqCode) {
		Handler handler = new Handler();
		final Handler h = handler;
		AsyncHttpConnecter.ConnectorObsever accountListen = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> mHttpLists) {

				// Later responses only set up the reader again, because the store data was already
				// saved.
				if(partnerInfoParsed == true){
					setHardware();
					return ;
				}

				for (JSONObject account : mHttpLists) {
					try {
						PrefUtil pref;

						code = account.getString("code");
						message = account.getString("message");

						JSONObject data = new JSONObject(account.getString("data"));
						if(code.equals("200")){
							APILoginUtil.setPrefContext(ProductPayCheck.this);
							APILoginUtil.getPrefData(data);
							APILoginUtil.setPrefData();

							// A reader named by the caller overrides the saved dongle before
							// setHardware reads it.
							if(forcedReader != null && forcedReader.length() > 0)
							{
								prefUtil.setPrefData("dongle", forcedReader);
							}

							setHardware();

							if(data.has("revision")){
								JSONObject obj = data.getJSONObject("revision");
								String dataString = obj.getString("android");
								if(!dataString.equals(getResources().getString(
										R.string.version_info))){

									// Versions are compared with the dots removed and the units
									// digit dropped: server "1.3.0" (130) against app "1.2.5"
									// (125) differs by 10, so the mandatory update dialog shows.
									// Server 127 against 125 differs by 0, so only the optional
									// prompt shows, at most once per 30 minutes.
									int serverVersion = Integer.parseInt(dataString.replace("." ,""));
									int appVersion = Integer.parseInt(getResources().getString(
											R.string.version_info).replace("." ,""));

									int diff = (serverVersion - serverVersion%10) - (appVersion - appVersion%10);
									if((serverVersion > appVersion) && (diff >= 10)){
										onCreateDialog(192139).show();
									}else if((serverVersion > appVersion) && dialogTimeCheck()){
										onCreateDialog(122123).show();
									}
								}
							}

							// Saves address, business number, mobile and CEO name to preferences
							// and the business name to the singleton; a missing key throws and
							// skips the rest of this response.
							pref = prefUtil;
							pref.setPrefData("addr", data.getString("address"));
					        pref.setPrefData("bsn", data.getString("bsn"));
					        pref.setPrefData("phone", data.getString("mobile"));
							singleton.setBusinessName(data.getString("business_name"));
							pref.setPrefData("ceo", data.getString("ceo_name"));

							if((data.getString("van_company") != null)){
								pref.setPrefData("van_company", data.getString("van_company"));
							}

							if(data.getString("van_tid") != null){
								pref.setPrefData("van_tid", data.getString("van_tid"));
							}

							// Records enable_keyin in the singleton, defaulting to "no" when the
							// key is absent.
							if(data.has("enable_keyin") == true){
								singleton.setEnable_keyin(data.getString("enable_keyin"));
								if(data.getString("enable_keyin").equalsIgnoreCase("yes")){
									btn_manual.setVisibility(View.GONE);
								}else{
									btn_manual.setVisibility(View.GONE);
								}
							}else{
								singleton.setEnable_keyin("no");
								btn_manual.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// partnerInfoParsed is set after posting, so the posted PartnerInfoRunnable builds
				// the order only once, from this first response.
				h.post(whenSucceeded);
				partnerInfoParsed = true;
				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				showDialog(8009);
			}
		};

		if (reqCode == 140002) {
			AsyncHttpConnecter connecter = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this),
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),
					ConnectAddr.getPartnerInfo(this), accountListen, this);
            CustomLog.e("상점정보를 불러옵니다. getPartnerInfo");
			if(store_screen_name != null){
				connecter.startConnectExecute("access_token", access_token, "screen_name", store_screen_name);
			}else{
				connecter.startConnectExecute("access_token", access_token, "screen_name", user_screen_name, "password", user_password);
			}
        }
    }


	/**
	 * Returns true at most once per 30 minutes (1,800,000 ms) and stores the current time whenever
	 * it does; the first call with no stored time returns true.
	 */
	private boolean dialogTimeCheck() {
		if(prefUtil == null) {
			prefUtil = new PrefUtil(this);
		}

		long currentTime = System.currentTimeMillis();
		long time = 1000 * 60 * 30;
		String db_time = prefUtil.getPrefData("time_check", "");
		CustomLog.i(TAG, "db_time: " + db_time);

		if(db_time.equals("")) {
			prefUtil.setPrefData("time_check", currentTime + "");
			return true;
		}else {
			if(currentTime >= (Long.parseLong(db_time) + time)){
				prefUtil.setPrefData("time_check", currentTime + "");
				return true;
			}
		}
		return false;
	}

	/**
	 * Row views found once per inflated row by customListView.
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
