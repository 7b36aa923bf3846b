/*
 * Activity for cancelling a cash receipt: it reads the selected transaction from the intent
 * extras, lets the user confirm the approval number and date and pick a reason, then sends a
 * cancel request to one of two server endpoints depending on partner mode. The connection callback
 * stores the server's code, message and whole JSON in fields and then posts a Runnable to the
 * main-thread handler, and that Runnable decides the outcome. In partner mode the server JSON is
 * returned to the caller through setResult; otherwise a "200" code returns to RootTransactions and
 * any other code shows the server message.
 */
package com.mirenia.payat.transactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.payat.payment.PartnerUtil;
import com.mirenia.util.CustomLog;
import com.mirenia.util.JsonHelper;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CashCancelInput extends FragmentActivity {
	EditText ipt_no;
	EditText ipt_date;
	EditText ipt_cancel;
	Button btn_cancel;
	Button btn_ok;
	private int mYear;
	private int mMonth;
	private int mDay;
	private Date endDate;
	private String date;
	private String no;
	private String order_no;
	private String userLat;
	private String userLng;
	/**
	 * Created on the thread that builds the activity, so the posted result Runnable runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	/**
	 * These fields are filled by connectionSuccess and read by the result Runnable; accountCode
	 * starts empty, so with no response it takes the failure branch.
	 */
	String accountCode = "";
	String accountData = "";
	String netcancelId = "";
	String message = "";
	/**
	 * Reason labels for the picker; the chosen position plus one is sent as the reason code.
	 */
	private final String[] canceltype = { "거래취소", "오류발급", "기타" };
	/**
	 * One-based to match the list, and the default of 1 agrees with canceltype[0], which init
	 * shows first.
	 */
	private int cancelNo = 1;
	private PayAtSingleton singleton;
	/**
	 * Last server response, handed back to partner callers; if Cancel is pressed before any
	 * request, an empty JSON object is sent.
	 */
	private JSONObject partnerData = new JSONObject();
	private Boolean isPartner = false;

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Stays empty unless the extra is present; it is sent only in partner requests.
	 */
	String additional_data = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cashcancel);

		init();

		new PrefUtil(this);
		singleton = PayAtSingleton.getInstance();
		singleton.getBusinessName();
		singleton.getGroupNo();
	}
	
	private void init(){
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		try {
			// A missing key yields false, and any exception here also falls back to false.
			isPartner = getIntent().getExtras().getBoolean("isPartner");
			CustomLog.e(getClass().getName(), "isPartner " + (isPartner?"YES":"NO"));
		} catch (Exception e) {
			isPartner = false;
		}
		
		// net_id and no are sent in the request, while order_no and date are the values the user's
		// input must match.
		netcancelId = getIntent().getExtras().getString("net_id");
		date = getIntent().getExtras().getString("date");
		order_no = getIntent().getExtras().getString("order_no");
		no = getIntent().getExtras().getString("no");
		getIntent().getExtras().getString("lbl_data");
		getIntent().getExtras().getString("lbl_card_data");
		getIntent().getExtras().getString("card_valid_date");
		getIntent().getExtras().getString("receipt_amount");
		getIntent().getExtras().getString("receipt_tax");
		getIntent().getExtras().getString("receipt_total");
		getIntent().getExtras().getString("receipt_service");
		getIntent().getExtras().getString("lbl_no");
		getIntent().getExtras().getString("user_name");
		
		if (getIntent().getExtras().containsKey("additional_data")) {
			additional_data = getIntent().getExtras().getString("additional_data");
		}
		
		ipt_no = (EditText) findViewById(R.id.ipt_cash_no);
		ipt_date = (EditText) findViewById(R.id.ipt_cash_date);
		ipt_cancel = (EditText) findViewById(R.id.ipt_cash_cancel);
		btn_cancel = (Button) findViewById(R.id.btn_cash_cancel);
		// In partner mode the approval number is prefilled with order_no, so the match check
		// passes without typing.
		ipt_no.setText(isPartner ? order_no : "");
		ipt_cancel.setText(canceltype[0]);
		
		btn_ok = (Button) findViewById(R.id.btn_cash_ok);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		// Location is always sent as "0.0" for both coordinates.
		userLat = Double.toString(0.0);
		userLng = Double.toString(0.0);
		try {
			this.endDate = formatter.parse(mYear + "-" + mMonth + "-" + mDay);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The field starts with the transaction's date from the intent, not today's date, which
		// the later equality check requires.
		ipt_date.setText(date);

		// 날짜 자동생성을위한 DatePicker
		ipt_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker starts at today on first use and at the last picked date afterwards,
				// since onDateSet updates the same fields.
				new DatePickerDialog(CashCancelInput.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								mYear = year;
								mMonth = month + 1;
								mDay = day;
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									endDate = formatter.parse(mYear + "-"
											+ mMonth + "-" + mDay);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								ipt_date.setText(formatter.format(endDate));
							}
						}, mYear, mMonth - 1, mDay).show();
			}
		});

		ipt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(CashCancelInput.this).setItems(
						canceltype, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int idx) {
								ipt_cancel.setText(canceltype[idx]);
								// Picking the third item, for example, sends reason "3".
								cancelNo = idx+1;
							}
						}).show();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A partner cancel returns RESULT_CANCELED with the data, a partner marker and
				// cancel=true, while a non-partner cancel returns no intent.
				if (isPartner) {
					getIntent().putExtra("data", partnerData.toString());
					getIntent().putExtra("partner", "partner");					
					getIntent().putExtra("cancel", true);
					setResult(RESULT_CANCELED, getIntent());
					finish();
				} else  {
					setResult(RESULT_CANCELED, null);
					finish();
				}
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: the number must be non-empty, then equal order_no ignoring
				// case and surrounding spaces (so " ab12 " matches "AB12"), then the date text
				// must equal the intent date; the request is sent only when all pass.
				if ((ipt_no.getText().length()) <= 0)
					KkokjeeUtil.errToast(CashCancelInput.this, "승인 번호를 입력해주세요.");
				else if(!ipt_no.getText().toString().toUpperCase().trim()
						.equals(order_no.toUpperCase().trim()))
					KkokjeeUtil.errToast(CashCancelInput.this, "입력한 승인번호가 선택한 거래의 승인번호와 다릅니다.");
				else if(!ipt_date.getText().toString().trim()
						.equals(date.trim()))
					KkokjeeUtil.errToast(CashCancelInput.this, "입력 날짜가 올바르지 않습니다.");
				else {
					// Runs after connectionSuccess posts it; in partner mode it returns RESULT_OK
					// whatever the code, so the partner caller must inspect the returned data.
					Runnable ok_handler = new Runnable() {
						public void run() {
							if (accountCode.equals("200")) {
								if (isPartner) {
									getIntent().putExtra("data", partnerData.toString());
									getIntent().putExtra("partner", "partner");
									setResult(Activity.RESULT_OK, getIntent());
									finish();
								} else {
									finish();
									// CLEAR_TOP brings an existing RootTransactions forward and
									// removes the activities above it.
									startActivity(new Intent(CashCancelInput.this, RootTransactions.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								}
							} else {
								if (isPartner) {
									getIntent().putExtra("data", partnerData.toString());
									getIntent().putExtra("partner", "partner");
									setResult(Activity.RESULT_OK, getIntent());
									finish();
								} else {
									CustomDialogTypeShortButton.Builder customBuilder = new CustomDialogTypeShortButton.Builder(CashCancelInput.this);
									customBuilder.setMessage(message).setNegativeButton("예", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,	int which) {
													dialog.dismiss();
												}
											});
									CustomDialogTypeShortButton customDialog = customBuilder.create();
									customDialog.show();
								}
							}
						}
					};
					// Sends no, not the typed number, as the order number.
					httpConnect(ok_handler, netcancelId, no);
				}
			}
		});

	}

	/**
	 * Shows a modal loading dialog, builds the observer that stores the response and posts
	 * runnable, then picks the endpoint and parameters by partner mode.
	 */
	protected void httpConnect(final Runnable runnable, final String netCancel_id, final String no) {
		// 대기 그래픽 on
		LoadingDialog.modalOnLoading(this, "거래 취소 요청중 입니다.");
		AsyncHttpConnecter.ConnectorObsever ac = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> jsonObjectList) {
				// Each object overwrites the shared fields, so the last one wins; a JSONException
				// skips setLastSuccess for that object but leaves fields assigned before it.
				for(JSONObject jobj : jsonObjectList){
					try {
						LoadingDialog.modalOffLoading();
						accountData = jobj.getString("data");
						accountCode = jobj.getString("code");
						message = jobj.getString("message");
						partnerData = jobj;
						
						@SuppressWarnings({ "unchecked", "rawtypes" })
						HashMap<String, Object> cParams = (HashMap)JsonHelper.toMap(jobj);
						// The data string is parsed as nested JSON and stored as a map, replacing
						// the raw string before it is saved as the last success.
						cParams.put("data", (HashMap)JsonHelper.toMap(new JSONObject(accountData)));
						PartnerUtil.setLastSuccess(cParams);
						
					} catch (JSONException e) {
					}
				}
				// Posted even when the list is empty or parsing failed, in which case the Runnable
				// sees the previous accountCode.
				handler.post(runnable);
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				CustomDialogTypeShortButton.Builder customBuilder = new CustomDialogTypeShortButton.Builder(CashCancelInput.this);
				customBuilder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.")
						.setNegativeButton("예",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
				CustomDialogTypeShortButton customDialog = customBuilder.create();
				customDialog.show();
			}
		};
		// Non-partner requests go to the cash receipt cancel endpoint with the session token;
		// partner requests go to the partner endpoint with the partner access token.
		if (!isPartner) {
			AsyncHttpConnecter connector = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), 
					ConnectAddr.getHost(this), Integer.parseInt(ConnectAddr.getkkokjeePort(this)),  
					ConnectAddr.getCashReceiptCancel(this), ac, this);
			String token = PayAtSingleton.getInstance().getToken();
			connector.startConnectExecute("lat",
					userLat, "lng", userLng, "net_id", netCancel_id,
					"order_no", no, "token", token, "reason", Integer.toString(cancelNo));
		} else {
			AsyncHttpConnecter connector = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), 
					ConnectAddr.getHost(this), 
					Integer.parseInt(ConnectAddr.getkkokjeePort(this)),  
					ConnectAddr.getPartner_ReceiptCancel(this), ac, this);
			
			PayAtSingleton sg = PayAtSingleton.getInstance();
			// With a partner id, the store and employee screen names identify the caller; without
			// one, the user's screen name and password are sent instead.
			if (sg.getPartner_id() != null) {
				connector.startConnectExecute("lat",
						userLat, "lng", userLng, "net_id", netCancel_id,
						"order_no", no, "access_token", sg.getPartner_token(), "reason", Integer.toString(cancelNo),
						"store_screen_name", sg.getPartner_id(), "employee_screen_name", sg.getPartner_employee_id(), 
						"additional_data", additional_data);
			} else {
				connector.startConnectExecute("lat",
						userLat, "lng", userLng, "net_id", netCancel_id,
						"order_no", no, "access_token", sg.getPartner_token(), "reason", Integer.toString(cancelNo),
						"user_screen_name", sg.getPartnerUserScreenName(), 
						"user_password", sg.getPartnerUserPassword(), 
						"additional_data", additional_data);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a null payment result through PartnerUtil, then the default handling closes
		// the activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			PartnerUtil.returnPaymentResult(this, null);
		}
		return super.onKeyDown(keyCode, event);
	}

}
