/*
 * Shows a receipt bitmap taken from the shared PayAtSingleton and, on first creation only, sends
 * its customer and store copies to the printer path that the "dongle" and "printmodel" preferences
 * select: the Spp200IIReader singleton, the SyncrownWrapper, or a JPEG file written by
 * bxlService_handler. Each path points previewdata at one copy and prints it before fetching the
 * next, so the customer copy goes first. getIntentData must run before the button setup, because
 * type and page from the extras pick the file-save path and the cancel button image. The cancel
 * button and the back key leave the screen by the same ordered checks, and onDestroy detaches the
 * reader delegate and closes the wrapper.
 */
package com.mirenia.payat.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.mirenia.kkokjee.Spp200IIReader;
import com.mirenia.kkokjee.SyncrownWrapper;
import com.mirenia.main.MainMenu;
import com.mirenia.payat.R;
import com.mirenia.payat.transactions.RootTransactions;
import com.mirenia.util.CustomLog;
import com.mirenia.util.JSHReceipt;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.WheelDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ReceiptPrint extends FragmentActivity {

	ImageView img_image;
	Button btn_print_preview,btn_cancel_preview,btn_setting_print;
	/**
	 * Comes from the "type" extra and is set to "" when that extra is missing; "1234" together
	 * with sh2000 starts the file-save print path.
	 */
	private String type = "";
	PrefUtil prefUtil;
	/**
	 * Holds the "key_surtax" preference as text, "true" by default; receiptPrint(boolean, boolean,
	 * boolean) branches on its exact "true" or "false" value.
	 */
	private String isSurtax;
	/**
	 * Set in onCreate to a file at the external storage root; each receiptPrint() call overwrites
	 * this one file.
	 */
	private String path = "";
	/**
	 * Created only on the type "1234" sh2000 path, so every dismiss first checks it for null.
	 */
	private WheelDialog wheelDialog = null;
	/**
	 * Parsed from the "result" extra and stays 0 when that extra is missing.
	 */
	private int total;

	private PayAtSingleton atSingleton;

	Spp200IIReader mSpp200iiReader;
	/**
	 * Encodes the bitmap as JPEG at quality 100 into memory and returns the bytes.
	 */
	public byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] temp = baos.toByteArray();
		return temp;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The delegate is cleared so the reader no longer calls this activity's callbacks once it is
	 * gone; a failure while closing the wrapper is ignored, and the field is nulled either way.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mSpp200iiReader != null) {
			mSpp200iiReader.setDelegate(null);
		}
		try{
			if(syncrown != null){
				syncrown.close();
				syncrown = null;
			}
		} catch(Exception ex){
		}
	}

	/**
	 * Assigned only inside the delayed runnable on the SMP-M model path.
	 */
	SyncrownWrapper syncrown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the receipt out of screenshots and off non-secure displays; it is
		// applied only from API 11.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.print_recepitct);

		btn_setting_print = (Button) findViewById(R.id.btn_setting_printer);
		btn_print_preview = (Button) findViewById(R.id.btn_print_preview);
		btn_cancel_preview = (Button) findViewById(R.id.btn_setting_home);
		img_image = (ImageView) findViewById(R.id.img_image);

		prefUtil = new PrefUtil(this);
		isSurtax = prefUtil.getPrefData("key_surtax", "true");

		atSingleton = PayAtSingleton.getInstance();

		// When the singleton holds no receipt, previewdata stays null, the sizing block below
		// throws, and its empty catch leaves the view at its layout size.
		jshReceipt = atSingleton.getJSHReceipt();
		if (jshReceipt != null) {
			this.previewdata = jshReceipt.getReceipt();
		}

		btn_print_preview.setVisibility(View.GONE);
		
		try{
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// integer ratio of screen width to receipt width
			double scale = display.getWidth()/(new BitmapDrawable(previewdata).getBitmap().getWidth());
			// Example: a screen 1080 wide and a receipt 384 wide give 1080/384 = 2, so the minimum
			// height is twice the bitmap height.
			img_image.setMinimumHeight( (int)(new BitmapDrawable(previewdata).getBitmap().getHeight()*scale) );
		}catch(Exception e){}
		

			img_image.setImageBitmap(previewdata);

			path = Environment.getExternalStorageDirectory().toString()
					+ "/receipt_data.jpg";

			String approve_no = atSingleton.getGroupNo();
			String Mid = atSingleton.getName();
			String storetype = atSingleton.getReceiptStoreName();
			String catid = atSingleton.getReceiptCeoName();
			String bank_pay = atSingleton.getReceiptBsn();
			String buyer = atSingleton.getReceiptTel();
			String address = atSingleton.getReceiptAddress();
			

			Intent intent = getIntent();
			// Must run before the checks below, because page and type are read from the extras
			// here.
			getIntentData(intent);
 
			// Applies when the dongle is payat, payat3 or msm2100 (ignoring case) and the
			// printmodel is not one of the five listed models; only the cancel button image
			// depends on page.
			if ((prefUtil.getPrefData("dongle", "payat").equalsIgnoreCase("payat") || prefUtil.getPrefData("dongle", "payat").equalsIgnoreCase("payat3") || prefUtil.getPrefData("dongle", "payat").equalsIgnoreCase("msm2100"))
					&& !(prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("spp200") || prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("sh2000")
							|| prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("smp-m200") || prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("smp-m201") || prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("smp-m240l"))) {

				if (page != null && page.equals("transactions")) {

					btn_cancel_preview.setBackgroundResource(R.drawable.btn_go_back);

				} else {
					btn_cancel_preview
							.setBackgroundResource(R.drawable.btn_receipt_comp_ok);
				}
				btn_print_preview.setVisibility(View.GONE);

				
			}
			// An exact "sh2000" in either preference picks the back image for the transactions
			// page and the home image otherwise.
			if(prefUtil.getPrefData("dongle", "").equals("sh2000") ||
					prefUtil.getPrefData("printmodel", "").equals("sh2000")){
				btn_print_preview.setVisibility(View.GONE);
				if (page != null && page.equals("transactions")) {
					btn_cancel_preview.setBackgroundResource(R.drawable.btn_go_back);
				} else {
					btn_cancel_preview
					.setBackgroundResource(R.drawable.btn_goto_home);
				}
			}	
			
			btn_setting_print.setVisibility(View.GONE);
		
		// Runs only on first creation, so a recreated activity never prints again.
		if (savedInstanceState == null) {
			CustomLog.i("ReceiptPrint", "type : " + type);
		    
		    // The progress dialog covers the wait, and message 0 starts the two file saves after
		    // 1000 ms.
		    if((type.equals("1234")&&(prefUtil.getPrefData("dongle", "").equals("sh2000") ||
		    		prefUtil.getPrefData("printmodel", "").equals("sh2000")))){
			      wheelDialog = WheelDialog.show(this, "",
						"", true,
						true, null);
			      CustomLog.e("start Print bxlService_handler  0" + prefUtil.getPrefData("printmodel", ""));
		         bxlService_handler.sendEmptyMessageDelayed(0, 1000);
			}
			   
		    // Matches spp200 or spp200ii in either preference, but onPrintConnection gets true
		    // only when printmodel names it.
		    if(prefUtil.getPrefData("dongle", "").equals("spp200ii")||prefUtil.getPrefData("printmodel", "").equals("spp200ii")
						||prefUtil.getPrefData("dongle", "").equals("spp200")||prefUtil.getPrefData("printmodel", "").equals("spp200")){
		    btn_print_preview.setVisibility(View.GONE);   
			mSpp200iiReader = Spp200IIReader.getInstance(getApplicationContext());
		    mSpp200iiReader.onPrintConnection(prefUtil.getPrefData("printmodel", "").equals("spp200")||prefUtil.getPrefData("printmodel", "").equals("spp200ii"));
		    // When already connected, both copies print after 2500 ms; otherwise the Connected
		    // callback below prints them after the same delay.
		    if(mSpp200iiReader.mIsConnected){
		    	new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {					
				   			// Only previewdata is reassigned here; the ImageView keeps the bitmap
				   			// it was given earlier.
				   			previewdata=jshReceipt.getReceipt("custom");
				   			mSpp200iiReader.mBixolonPrinter.printBitmap(previewdata, 1, -1, 50 ,false);
				   			previewdata=jshReceipt.getReceipt("store");
				   			mSpp200iiReader.mBixolonPrinter.printBitmap(previewdata, 1, -1, 50, false);
				         }
				   },2500);	
		     }
		    // onPrint and MsrReader only log; DisConnected shows a dialog whose single button just
		    // dismisses it.
		    mSpp200iiReader.setDelegate(new Spp200IIReader.SppDelegate() {

				@Override
				public void onPrint() {
					CustomLog.e("find Print ", " onPrint");
				}
				// 자기카드가 인식된후 넘어오는값값
				@Override
				public void MsrReader(String track2) {
					CustomLog.e("find Print "," track2 = > " + track2);
				}
				@Override
				public void DisConnected() {
					CustomLog.e("find Print "," DisConnected");
					if( ReceiptPrint.this != null){
						CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(ReceiptPrint.this);
						builder.setMessage("연결되어 있는 장치가 없습니다.\n프린터를 설정해 주세요.")
						    .setNegativeButton("예", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int id) {
						            	 dialog.dismiss();
						             }
						    });
						builder.create().show();
					}
				}
				@Override
				public void Connected() {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {					
				   			previewdata=jshReceipt.getReceipt("custom");
				   			mSpp200iiReader.mBixolonPrinter.printBitmap(previewdata, 1, -1, 50 ,false);
				   			previewdata=jshReceipt.getReceipt("store");
				   			mSpp200iiReader.mBixolonPrinter.printBitmap(previewdata, 1, -1, 50, false);
				         }
				   },2500);
				}
			});
			}
		   
			CustomLog.d("PRINTER !!! "+ prefUtil.getPrefData("printmodel", ""));
			CustomLog.d("PRINTER !!! "+ prefUtil.getPrefData("printmodel", ""));
			CustomLog.d("PRINTER !!! "+ prefUtil.getPrefData("printmodel", ""));
			CustomLog.d("PRINTER !!! "+ prefUtil.getPrefData("printmodel", ""));
			// Matching ignores case; the wrapper is fetched 300 ms later, and the copies print
			// only if init() returns true, with no message when it fails.
			if(prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("SMP-M200")||
					prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("SMP-M240L")||
					prefUtil.getPrefData("printmodel", "").equalsIgnoreCase("SMP-M201")){
				KkokjeeUtil.errToast(this, "프린팅 중입니다.");
				btn_print_preview.setVisibility(View.GONE);
	        	KkokjeeUtil.errToast(this, "프린터와 통신 중입니다");
	        	new Handler().postDelayed(new Runnable() {
	    			@Override
	    			public void run() {

	        	syncrown = SyncrownWrapper.getInstance(ReceiptPrint.this);		
	        				
	        	if(syncrown.init()){
	        		// Called before either copy is rendered, so the max width is already set when
	        		// both copies are fetched.
	        		jshReceipt.setMaxWidth(380);
	        		// 고객용

	        		previewdata=jshReceipt.getReceipt("custom");
	        		syncrown.printBitmap(previewdata, 1);
	        		// 관리용

	        		previewdata=jshReceipt.getReceipt("store");
	        		syncrown.printBitmap(previewdata, 1); 
	        	}

	        }
	    		 }, 300L);
			}
		}
			// The checks run in a fixed order: partner flag, transactions page, access token, then
			// main menu; the activity finishes in every case.
			btn_cancel_preview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomLog.e(getClass().getName(),(isPartner?"yes":"false "));
					if (isPartner) {

						PartnerUtil.returnPaymentResult(ReceiptPrint.this, null);

					} else if (page != null && page.equals("transactions")) {

						Intent in = new Intent(ReceiptPrint.this,
								RootTransactions.class);
						// CLEAR_TOP removes the activities above an existing RootTransactions
						// instance instead of stacking a new one.
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);

					} else if (access_token != null) {

						PartnerUtil.returnPaymentResult(ReceiptPrint.this, null);

					} else {

						Intent in = new Intent(ReceiptPrint.this,
								MainMenu.class);
						// With SINGLE_TOP, an existing MainMenu at the top gets onNewIntent
						// instead of being recreated.
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(in);
					}

					finish();

				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the new extras again so that exit navigation follows the latest intent; it does not
	 * print again or refresh the image.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}
	/**
	 * Stays false when the extras are missing, because the NullPointerException falls into the
	 * catch that resets it.
	 */
	boolean isPartner = false;
	/**
	 * Two separate try blocks: a bad partnerData JSON resets isPartner to false, but the second
	 * block still runs. In the second block, any throw leaves every later field at its earlier
	 * value.
	 */
	private void getIntentData(Intent intent) {
			
		try {
			isPartner = intent.getExtras().getBoolean("isPartner");
			if(isPartner){
				  JSONObject partnerData = new JSONObject(intent.getExtras().getString("partnerData"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			isPartner = false;
			JSONObject partnerData = new JSONObject();
		}		
		
		try {	
			CustomLog.e("ispartner",isPartner?"true":"false");
			type = intent.getExtras().getString("type");
			
			if (type==null) type = "";
			
			String instalment = intent.getExtras().getString("instalment");
			
			String card_number = intent.getExtras().getString("card_number");
			String cardname = intent.getExtras().getString("cardname");
			String approval_no = intent.getExtras().getString("approval_no");
			String carddate = intent.getExtras().getString("carddate");
			String agent_no = null;

			if (intent.getExtras().containsKey("agent_no")) {
				agent_no = intent.getExtras().getString("agent_no");
			}

			String cardorderNo = intent.getExtras().getString("cardorderNo");

			
			ArrayList ProductData = (ArrayList) intent.getExtras()
					.getSerializable("Product_Date");
			
			// transaction view에서 보기위한 값
			String get_date = intent.getExtras().getString("get_date");

			String storetype = atSingleton.getBusinessName();

			// A non-numeric "result" makes parseInt throw, so receiptsType through page are
			// skipped and access_token and page keep their earlier values.
			String result = intent.getExtras().getString("result");// 결제 금액
			if(intent.getExtras().getString("result")!=null)
				total = Integer.parseInt(intent.getExtras().getString("result"));
			String receiptsType = intent.getExtras().getString("receiptsType");
			boolean isCashReceipt = intent.getExtras().getBoolean("isCashReceipt");
			String cashInfo = intent.getExtras().getString("cashInfo");
			String ipt_cardnum = intent.getExtras().getString("ipt_cardnum");
			boolean cash_receipt_type = intent.getExtras().getBoolean("cash_receipt_type");
			
			// Intent result setting
			access_token = intent.getExtras().getString("access_token");
			HashMap<String, String> data = (HashMap<String, String>) intent
					.getSerializableExtra("data");
			
			// string 인 트렌젝션 정보

			page = intent.getExtras().getString("page");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String access_token, page;

	/**
	 * Handles the back key with the same order of checks as the cancel button and returns true so
	 * the default back handling does not also run; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isPartner) {

				PartnerUtil.returnPaymentResult(ReceiptPrint.this, null);

			} else if (page != null && page.equals("transactions")) {

				Intent in = new Intent(this, RootTransactions.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);

			} else if (access_token != null) {

				PartnerUtil.returnPaymentResult(ReceiptPrint.this, null);

			} else {

				Intent in = new Intent(this, MainMenu.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in);

			}

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

/**
 * Only id 2000 builds a dialog, and any other id gets null; its button opens MainMenu without
 * finishing this activity.
 */
@Override
public Dialog onCreateDialog(int id) {
	CustomDialogTypeShortButton m_cdConfirmDialog = null;
	 CustomDialogTypeShortButton.Builder builder = null;
			switch(id){
			case 2000:
				builder = new CustomDialogTypeShortButton.Builder(this);
				builder.setMessage("단말기와 연결할 수 없습니다.\n메인화면으로 이동합니다.")	      
					    .setNegativeButton("확인", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					        	   
					        	   Intent in = new Intent(ReceiptPrint.this, MainMenu.class);
							        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							        startActivity(in);
					             }
					    });

						m_cdConfirmDialog = builder.create();

			
				
				return m_cdConfirmDialog;
			}
	return null;
	}

	/**
	 * Starts as the on-screen receipt and is then set to whichever copy is about to print;
	 * receiptPrint() saves whatever it holds at call time, so each assignment must come before its
	 * call.
	 */
	Bitmap previewdata;
	JSHReceipt jshReceipt;

	/**
	 * Returns false for a null bitmap, an empty path, or a failure to open, flush or close the
	 * stream; otherwise it returns true.
	 */
	private boolean PictureSaveToBitmapFile(Bitmap pBitmapFile, String sPath) {
		boolean bRet = true;
		Bitmap pTargetBitmap = pBitmapFile;
		
		if (pTargetBitmap == null || sPath.length() < 1) {
			CustomLog.i("ReceiptPrint", "fail 1");
			return false;
		}

		FileOutputStream fOut;

		try {
			fOut = new FileOutputStream(sPath);
		} catch (FileNotFoundException e) {
			CustomLog.i("ReceiptPrint", "fail 3");
			e.printStackTrace();
			return false;
		}
		if( prefUtil.getPrefData("dongle", "").equals("sh2000") ||
				prefUtil.getPrefData("printmodel", "").equals("sh2000")){
			// Each side is divided by 1.6 and truncated by the int cast, so a width of 384 becomes
			// 240.
			pTargetBitmap = Bitmap.createScaledBitmap(pTargetBitmap,
					(int)(pTargetBitmap.getWidth()/1.6), (int)(pTargetBitmap.getHeight()/1.6), true);
		}

		pTargetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {
			CustomLog.i("ReceiptPrint", "fail 4");
			e.printStackTrace();
			return false;
		}

		try {
			fOut.close();
		} catch (IOException e) {
			CustomLog.i("ReceiptPrint", "fail 4");
			e.printStackTrace();
			return false;
		}

		return bRet;
	}



	
	/**
	 * Message 0 saves the customer copy, then 1.5 s later the store copy to the same path, so the
	 * second overwrites the first. By && binding, the first branch matches any "printmodel" of
	 * spp200 or sh2000 regardless of type. The second adds only type "1234" with dongle spp200 or sh2000.
	 */
	private Handler	bxlService_handler	= new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		    switch (msg.what) {
		    case 0:
		    	
		    		   if(type.equals("2143")&&(prefUtil.getPrefData("dongle", "").equals("spp200")||prefUtil.getPrefData("printmodel", "").equals("spp200"))
							 ||prefUtil.getPrefData("printmodel", "").equals("spp200")
								 ||type.equals("2143")&&(prefUtil.getPrefData("dongle", "").equals("sh2000")||prefUtil.getPrefData("printmodel", "").equals("sh2000"))
								 ||prefUtil.getPrefData("printmodel", "").equals("sh2000")){
						previewdata=jshReceipt.getReceipt("custom");
						
				          
						// After this first save succeeds, the progress dialog is dismissed.
						receiptPrint();
						// The store copy is posted to the same handler, so both saves run one
						// after another on its thread.
						bxlService_handler.postDelayed(new Runnable() {
							@Override
							public void run() {		
								   
									previewdata=jshReceipt.getReceipt("store");

								       receiptPrint();
								
						      }
						},1500);
					} else if (type.equals("1234") && (prefUtil.getPrefData("dongle", "").equals("spp200") || prefUtil.getPrefData("printmodel", "").equals("spp200")
							|| prefUtil.getPrefData("printmodel", "").equals("spp200")
							|| type.equals("2143") && (prefUtil.getPrefData("dongle", "").equals("sh2000") || prefUtil.getPrefData("printmodel", "").equals("sh2000"))
							|| prefUtil.getPrefData("printmodel", "").equals("sh2000") || prefUtil.getPrefData("dongle", "").equals("sh2000"))) {
						previewdata = jshReceipt.getReceipt("custom");

						receiptPrint();
						bxlService_handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								previewdata = jshReceipt.getReceipt("store");

								receiptPrint();

							}
						}, 1500);
					}
		    	break;
		    }
		}
	};
		    
	
	/**
	 * Right-aligns text in 48 columns, or 24 when longPaper is set, with each start unit taking 2
	 * columns. Example: start 3 and "1,000" give 48-6-5 = 37 spaces, then the text. A negative
	 * count adds no padding.
	 */
	public String printRange(int start, String text, boolean longPaper) {
		int line = 0;
		int total = 48;

		if (longPaper) {
			total = 24;
		}

		line = total - (start * 2);

		line = line - text.length();

		String out = "";

		for (int i = 0; i < line; i++) {
			out += " ";
		}

		out += text;

		return out;
	}

	/**
	 * Uses 16-column fields: start only sets the leading space count, which is 16 minus its EUC-KR
	 * byte length (16 when that encoding is unsupported); center gets (16-length)/2 spaces on each
	 * side; end follows 16-length spaces.
	 */
	public String printRange(String start, String center, String end) {
		int start_line = 0;
		int center_line = 0;
		int end_line = 0;
		int total = 16;

		try {
			start_line = total - start.getBytes("EUC-KR").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			start_line = total;
		}

		// Example: a 1-character center gives (16-1)/2 = 7 spaces on each side, because integer
		// division drops the half.
		center_line = (total - center.length()) / 2;

		end_line = total - end.length();

		// 앞
		String out = "";

		for (int i = 0; i < start_line; i++) {
			out += " ";
		}

		// 중간

		String left = "";

		for (int i = 0; i < center_line; i++) {
			left += " ";
		}

		out += left;

		out += center;

		String right = "";

		for (int i = 0; i < center_line; i++) {
			right += " ";
		}

		out += right;

		// 뒤

		String end_space = "";
		for (int i = 0; i < end_line; i++) {
			end_space += " ";
		}

		out += end_space;

		out += end;

		return out;
	}

	/**
	 * Saves the current previewdata to path, and dismisses the progress dialog only when the save
	 * succeeds.
	 */
	public void receiptPrint(){
		CustomLog.e("CALL receiptPrint()");

		if(PictureSaveToBitmapFile(previewdata, path)){
			if(wheelDialog != null){
				wheelDialog.dismiss();
			}
		}
	}
	    
	/**
	 * When isSurtax is "true", total is split into a supply part, total/1.1 truncated to a long,
	 * and the remainder as tax, so the two parts add up to total. "#,###" formats 11000 as
	 * "11,000".
	 */
	public void receiptPrint(boolean isFinish, boolean connectPort, boolean newData) {
		DecimalFormat numFormat = new DecimalFormat("#,###");
		
		if(isSurtax.equals("false")){   
        	String priceStr = String.valueOf(numFormat.format(total));
        	String surTax = String
        			.valueOf(numFormat.format(total));
        	String sellPrice = "";

        	
			} else if (isSurtax.equals("true")) {
				String priceStr = "";
				String surTax = "";
				String sellPrice = "";

				long Wharo = (long) (total / 1.1f);
				priceStr = String.valueOf(numFormat.format(total - Wharo));
				sellPrice = String.valueOf(numFormat.format(Wharo));
				surTax = String.valueOf(numFormat.format(total));

			}
			
	}
	
	
}
