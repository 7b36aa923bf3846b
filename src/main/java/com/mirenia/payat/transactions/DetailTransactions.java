/*
 * Shows one payment record as a detail screen and starts the cancel and receipt-reissue screens
 * for it. The record arrives as a JSON string in the fragment arguments. onCreateView parses it,
 * init binds the views, and Datainput fills the labels, builds the item lists and decides which
 * buttons appear and what their listeners launch. For a cancelled record, Datainput swaps
 * detailJson to its embedded original, so later clicks read the original payment. Item rows are
 * drawn by customListView from detailList, server cancels go through httpConnect, and card-reader
 * callbacks check a swiped card against the stored hash before opening the signature cancel
 * screen.
 */
package com.mirenia.payat.transactions;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.adapter.CustomBaseAdapter;
import com.mirenia.adapter.ImageDownloader;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.kkokjee.MSRHardware;
import com.mirenia.kkokjee.MSRHardwareObserver;
import com.mirenia.main.MainMenu;
import com.mirenia.navibar.RootFragment;
import com.mirenia.payat.R;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view-click listener only for btn_repub; the cancel button gets a separate anonymous
 * listener per record type in Datainput. It is also the card-reader observer, whose callbacks use
 * msrReader, progressDialog and dialog.
 */
public class DetailTransactions extends RootFragment implements MSRHardwareObserver,
		View.OnClickListener {

	private ListView list_transaction;
	private TextView txt_card_data, lbl_card_data, txt_canceel_date,
			lbl_cancel_date, txt_tran_name, lbl_data, lbl_pay, lbl_type,
			lbl_no, lbl_transaction_view, comment_txt, comment_content_txt;
	private PrefUtil prefUtil;
	private RelativeLayout tran_top_layout;
	private View view;
	private Context context;
	private CustomBaseAdapter adapter_transaction;
	private Button btn_cancel, btn_repub;
	private JSONObject detailJson;
	/**
	 * Item objects parsed from the record's items array. The adapter holds this list, so Datainput
	 * must fill it before listview builds the adapter, and each Datainput call replaces it with a
	 * new list.
	 */
	private ArrayList<JSONObject> detailList;
	/**
	 * Values copied out of detailJson by Datainput and later placed in the extras of the screens
	 * that the buttons open; they are null until Datainput reaches them.
	 */
	private String net_cancel, date, amount, orderNo, enable_cancel,
	 user_name;

	/**
	 * accountData, accountCode and message hold the values of the latest httpConnect success; the
	 * cash-cancel callback reads accountCode and message once the handler runs it.
	 */
	private String accountData;
	private String accountCode;
	private String message;
	private final ImageDownloader scynImageDownloader = new ImageDownloader();
	private String transactionData;
	MSRHardware msrReader;
	ProgressDialog progressDialog;
	boolean hasDevice = false;
	/**
	 * Bound to the looper of the thread that constructs the fragment; httpConnect posts its result
	 * callback here.
	 */
	private final Handler handler = new Handler();
	/**
	 * Holds the record's card_no. onMSRRead compares it with the SHA-256 key made from the swiped
	 * track, so a swipe matches only if card_no is stored in that same hashed form.
	 */
	private String cardNum = "";
	/**
	 * Last dialog built by makeDialog; onMSRConnected dismisses it and ignores any failure, such
	 * as the field still being null.
	 */
	private Dialog dialog = null;
	/**
	 * arrayList and itemCounts are filled by customListView at each row position and padded with
	 * nulls, so the index exists before set is called.
	 */
	ArrayList<ProductData> arrayList = new ArrayList<ProductData>();
	private String custom_tax = "", custom_subTotal = "";
	/**
	 * Unformatted strings from the record: tax, fee and subTotal (the amount field). total_str and
	 * the custom_ values are only set by the cash-receipt cancel click, as formatted numbers.
	 */
	private String tax = "", fee = "", subTotal = "", total_str = "";
	private String receipctrderNo;
	private String cardName;
	private PayAtSingleton singleton;
	private String userLat, userLng;
	/**
	 * The record's no for non-cash types. For cash records it stays null, and the screens that
	 * read it receive null.
	 */
	String no;
	String agent_no = null;
	/**
	 * Label passed to the reissue and cancel screens: cash, cashreceipt, cashreceipt_cancel, card
	 * or cancel_reissue. Datainput chooses it from the type and transaction_type fields, and it
	 * stays null for any other combination.
	 */
	private String type = null;
	private String card_valid_date = "";
	protected String customer_name;
	protected String customer_email;
	protected String customer_mobile;
	protected String customer_phone;
	protected String additional_data;
	/**
	 * Keeps plain_card_no of the record, or of the original for a cancelled record. dateToString
	 * and timeToString keep the yyyy-MM-dd and HH:mm pieces of the record's regdate, and the code
	 * joins them with a space for the get_date extra.
	 */
	private String lbl_card_data_str = "";
	private String dateToString = "";
	private String timeToString = "";
	private String remainPoint = "";
	/**
	 * orderList holds one ProductData per item, or a single amount-only entry when items is empty.
	 * photoList holds each item's photo path in the same order. Datainput appends to both without
	 * clearing them, and both are passed as extras.
	 */
	ArrayList<ProductData> orderList = new ArrayList<ProductData>();
	ArrayList<String> photoList = new ArrayList<String>();
	/**
	 * The first view built by onCreateView; once it is set, later onCreateView calls return it
	 * instead of rebuilding.
	 */
	private View cachedView = null;
	private ProductData product_data;
	ArrayList<String> itemCounts = new ArrayList<String>();
	private String buyInstalment;
	private String client_order_no;

	/**
	 * Returns a new fragment carrying the record JSON under KEY_JSON, which getShownIndex reads
	 * back. The string is also stored in transactionData of the instance this is called on.
	 */
	public DetailTransactions newInstance(final String url) {
		final DetailTransactions f = new DetailTransactions();

		final Bundle args = new Bundle();
		this.transactionData = url;
		args.putString("KEY_JSON", url);
		f.setArguments(args);
		CustomLog.d("로그" + this.transactionData);

		return f;
	}

	/**
	 * Reads the record JSON back from the arguments. getArguments returns null unless arguments
	 * were set, as newInstance does, and in that case this throws NullPointerException.
	 */
	public String getShownIndex() {
		final Bundle args = getArguments();
		final String url = args.getString("KEY_JSON");
		CustomLog.d("###", "url : " + url);
		return url;
	}

	/**
	 * Row renderer handed to CustomBaseAdapter. A new row inflates transaction_details_item and
	 * stores a DetailHolder as its tag, and a recycled row reuses that holder. Every field is
	 * cleared first, so a recycled row never keeps the previous item's texts or image.
	 */
	private final CustomBaseAdapter.CustomListViewLayout customListView = new CustomBaseAdapter.CustomListViewLayout() {

		@Override
		public View listLayout(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {

				DetailHolder holder = new DetailHolder();
				v = ViewUtility.inflateView(R.layout.transaction_details_item,
						getActivity());
				holder.countTxt = (TextView) v.findViewById(R.id.detail_count);
				holder.payTxt = (TextView) v.findViewById(R.id.detail_price);
				holder.productName = (TextView) v.findViewById(R.id.detail_name);
				holder.layout = (RelativeLayout) v.findViewById(R.id.detail_item);
				holder.lagePrice = ((TextView) v
						.findViewById(R.id.detail_totalprice));
				holder.productImg = (ImageView) v
						.findViewById(R.id.detail_imgbox);

				v.setTag(holder);

			} else {
				DetailHolder holder = (DetailHolder) v.getTag();
				holder.productImg.setImageDrawable(null);
			}

			DetailHolder holder = (DetailHolder) v.getTag();
			holder.countTxt.setText("");
			holder.payTxt.setText("");
			holder.productName.setText("");
			holder.lagePrice.setText("");
			// Placeholder image, shown until the cached file or the download supplies the product
			// image.
			holder.productImg.setImageResource(R.drawable.img_blank);
			holder.layout.setVisibility(View.VISIBLE);

			CustomLog.i("Detail", "size:-----" + detailList.size());
			// Positions past the end of detailList are left as blank visible rows.
			if (position < detailList.size()) {
				try {
					final JSONObject j = detailList.get(position);
					// Line total is count × price, both parsed as int: count 3 and price 1500 give
					// 4500, shown as 4,500.
					Integer count = Integer.parseInt(j.getString("count"))
							* Integer.parseInt(j.getString("price"));
					holder.countTxt.setText(j.getString("count"));
					holder.productName.setText(j.getString("name"));
					// "#,###" groups thousands, so 1234567 is shown as 1,234,567.
					DecimalFormat df = new DecimalFormat("#,###");

					final long prices = Integer.parseInt(j.getString("price"));
					holder.payTxt.setText(df.format(prices));
					holder.lagePrice.setText(df.format(count));

					ProductData product_data = new ProductData();
					product_data.setName(j.getString("name"));
					CustomLog.i("DetailTran",
							"j.getString(price):   ------------   "
									+ j.getString("price"));
					product_data.setPrice(j.getString("price"));
					product_data.setItem_no(j.getString("no"));
					product_data.setCount(j.getString("count"));
					// The adapter may request positions out of order. Both lists are therefore
					// padded with nulls up to position, because set alone would throw
					// IndexOutOfBoundsException past the current size.
					while (arrayList.size() <= position) {
						arrayList.add(null);
						itemCounts.add(null);
					}
					itemCounts.set(position, j.getString("count"));
					arrayList.set(position, product_data);

					// A formatted price longer than 9 characters, such as 10,000,000 (10
					// characters), is shrunk to 11.5dip.
					if (holder.payTxt.getText().length() > 9) {
						holder.payTxt
								.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.5f);
					}

					// A blank photo path keeps img_blank.
					if (j.getString("photo").trim().length() != 0) {
						String no = j.getString("no");

						// product images cached locally before downloading
						String path = "/data/data/" + getActivity().getPackageName() + "/productimg/product" + no +".jpeg";
						File data_directory = new File(path);
						if (data_directory.exists()) {
							BitmapDrawable dr = new BitmapDrawable(path);
								holder.productImg
										.setImageDrawable(dr);
						} else {

							final String innerUrl = new StringBuffer()
									.append("https")
									.append("://")
									.append(ConnectAddr.getHost(getActivity()))
									.append(j.getString("photo")).toString();
								scynImageDownloader.dbImageDownload(innerUrl,
										getActivity(), j.getString("no"),
										holder.productImg);
						}
					} else {
						holder.productImg.setImageResource(R.drawable.img_blank);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			return v;
		}
	};

	/**
	 * Order matters: the record is parsed first, init binds the views, and only then can Datainput
	 * run, since its first step hides the buttons. On a later call the cached view is returned
	 * after RootTransactions.getInstance().onBackKey(), without parsing again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		if (cachedView != null) {
			RootTransactions.getInstance().onBackKey();
			return cachedView;
		}
		view = inflater.inflate(R.layout.transaction_details, container, false);
		context = getActivity();

		prefUtil = new PrefUtil(getActivity());
		singleton = PayAtSingleton.getInstance();
		
		enable_cancel = singleton.getEnableCancel();
		// A malformed JSON string leaves detailJson null. Datainput then throws
		// NullPointerException at its first getString, the catch below logs it, and the screen
		// comes up with empty labels and no list.
		try {
			transactionData = getShownIndex();
			CustomLog.d("로그", transactionData);
			detailJson = new JSONObject(transactionData);

			if (detailJson.has("agent_no")) {
				agent_no = detailJson.getString("agent_no");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Coordinates sent with server cancels are fixed at "0.0", which is Double.toString(0).
		userLat = Double.toString(0);
		userLng = Double.toString(0);
		init();

		product_data = new ProductData();

		// Datainput can throw more than JSONException. This catch keeps the view usable, and
		// returns early only if a cached view already exists.
		try {
			Datainput();
		} catch (Exception e) {
			e.printStackTrace();
			CustomLog.e(e.getMessage(), e);
			if (cachedView != null)
				return cachedView;
		}
		// The adapter is attached only when there are items; otherwise the list stays without an
		// adapter.
		if (detailList.size() != 0) {

			listview();

			CustomLog.d("gg", detailList.toString());

		}

		// Stores the view so the next onCreateView returns it.
		return cachedView = view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CustomLog.i("DetailTransaction", "onDestroy");
	}

	/**
	 * Builds the adapter over detailList with customListView as the row layout and sets the
	 * downloader mode before any row asks for an image. detailList must already be filled, because
	 * the adapter keeps that list.
	 */
	private void listview() {

		final ListView listDetail = (ListView) view
				.findViewById(R.id.list_tdetailtrans);
		list_transaction = listDetail;
		adapter_transaction = new CustomBaseAdapter(detailList, customListView,
				false);

		final ImageDownloader.Mode mode = ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE;
		scynImageDownloader.setMode(mode);

		list_transaction.setAdapter(adapter_transaction);
		// A zero cache colour hint with a transparent background lets the list draw over the
		// layout behind it while scrolling.
		list_transaction.setCacheColorHint(0);
		list_transaction.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * Sends a cancel request and hands the reply to callback through handler. Protocol 13 posts to
	 * the cash-receipt cancel address and sends errorCode as net_id. Any other value, including
	 * the 12 passed by the cash-cancel button, posts to the cash cancel address without net_id.
	 * Host and port come from ConnectAddr, and the scheme from the kkokjeeProtocol string.
	 */
	protected void httpConnect(final Runnable callback, String errorCode,
			String no, int protocol) {

		AsyncHttpConnecter.ConnectorObsever obsever = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> data) {

				// Each reply object overwrites accountData, accountCode and message, so the last
				// object wins. A missing key ends that object's reads silently, and values
				// assigned before it stay.
				for (JSONObject j : data) {
					try {
						LoadingDialog.modalOffLoading();
						accountData = j.getString("data");
						accountCode = j.getString("code");
						message = j.getString("message");
					} catch (JSONException e) {

					}
				}

				// The callback is posted rather than run directly, so it executes on the handler's
				// thread, where it shows dialogs and starts activities.
				handler.post(callback);
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				CustomDialogTypeShortButton.Builder b = new CustomDialogTypeShortButton.Builder(
						getActivity());
				b.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.").setNegativeButton("예",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				final CustomDialogTypeShortButton ad = b.create();
				ad.show();

			}
		};

		AsyncHttpConnecter connter;
		switch (protocol) {
		case 13:
			// cash receipt cancel
			connter = new AsyncHttpConnecter(getResources().getString(
					R.string.kkokjeeProtocol), ConnectAddr.getHost(getActivity()),
					Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),
					ConnectAddr.getCashReceiptCancel(getActivity()), obsever,
					getActivity());

			connter.startConnectExecute("net_id", errorCode, "order_no", no,
					"token", PayAtSingleton.getInstance().getToken(), "lng",
					userLng, "lat", userLat);
			break;

		default:
			// cash payment cancel
			connter = new AsyncHttpConnecter(getResources().getString(
					R.string.kkokjeeProtocol), ConnectAddr.getHost(getActivity()),
					Integer.parseInt(ConnectAddr.getkkokjeePort(getActivity())),
					ConnectAddr.getCashCancel(getActivity()), obsever,
					getActivity());

			connter.startConnectExecute("order_no", no, "token",
					PayAtSingleton.getInstance().getToken(), "lng", userLng,
					"lat", userLat);
			break;

		}

	}

	/**
	 * True when getTime is no more than one hour (3,600,000 ms) before now, or in the future. A
	 * payment 59 minutes old passes; one 61 minutes old fails.
	 */
	public boolean timeComparison(long getTime) {

		return getTime >= (System.currentTimeMillis() - 3600000L);
	}

	/**
	 * Fills every label from detailJson and sets button visibility and listeners. Both buttons
	 * start hidden, and each branch shows them again. Cash with enable_cancel "yes" gets a server
	 * cancel, card gets a reader-based cancel, and any other type is handled as a cash receipt
	 * that opens CashCancelInput. A JSONException anywhere stops the rest of the method, leaving
	 * later labels unset.
	 */
	private void Datainput() {
		btn_cancel.setVisibility(View.GONE);
		btn_repub.setVisibility(View.GONE);

		detailList = new ArrayList<JSONObject>();
		int dateNnTime;

		String time = null;

		try {

			// regdate is read as date, then 'T', then time. With the T at index 10, the date is
			// characters 0–9 and the time is characters 11–15 (HH:mm), because the end index is
			// fixed at 16.
			dateNnTime = detailJson.getString("regdate").indexOf("T");
			time = detailJson.getString("regdate").substring(dateNnTime + 1, 16);
			date = detailJson.getString("regdate").substring(0,
					dateNnTime);
			// The value is discarded, but a missing group_entity_no throws JSONException and ends
			// the method here.
			detailJson.getString("group_entity_no");
			// The employee name is stored in PayAtSingleton inside its own try, but the next
			// statement reads name again, so a missing name still ends the method there.
			try{
			 	PayAtSingleton.getInstance().setEmpName(detailJson.getString("name"));
			}catch (Exception e) {
			}
			
			txt_tran_name.setText(detailJson.getString("name") + "("
					+ detailJson.getString("screen_name") + ")");
			lbl_data.setText(getCurrentTime(detailJson.getString("regdate")
					.substring(0, dateNnTime)) + time);
			
			dateToString = detailJson.getString("regdate").substring(0,
					dateNnTime);
			timeToString = time;
			
			DecimalFormat df = new DecimalFormat("#,###");

			// The displayed total is amount + tax: amount 10000 and tax 1000 give ￦11,000, and the
			// same sum is kept unformatted in amount as "11000".
			lbl_pay.setText("￦"
					+ df.format(Long.parseLong(detailJson.getString("amount"))
							+ Long.parseLong(detailJson.getString("tax"))));

			amount = ""
					+ (Long.parseLong(detailJson.getString("amount")) + Long
							.parseLong(detailJson.getString("tax")));
			
			tax = detailJson.getString("tax");
			fee = detailJson.getString("fee");
			subTotal = detailJson.getString("amount");

			// comment must be present even if empty; its label and text appear only when the
			// content is not blank.
			if(detailJson.getString("comment").trim().length() > 0){
				comment_txt.setVisibility(View.VISIBLE);
				comment_content_txt.setVisibility(View.VISIBLE);
				comment_content_txt.setText(detailJson.getString("comment"));
			}
			
			
			// An items string shorter than 5 characters, such as "[]" or an empty string, counts
			// as no items and shows lbl_transaction_view instead.
			if (detailJson.getString("items").trim().length() >= 5) {

				JSONArray jarray = new JSONArray(detailJson.getString("items"));
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject j = new JSONObject(jarray.getString(i));
					detailList.add(j);

				}

			} else {
				lbl_transaction_view.setVisibility(View.VISIBLE);
			}

			// These keys are read for every record type; if any is missing, it throws and
			// everything after it is skipped.
			net_cancel = detailJson.getString("net_id");
			card_valid_date =  detailJson.getString("card_valid_date");
			cardNum =  detailJson.getString("card_no");
			client_order_no = detailJson.getString("no"); 
			user_name = detailJson.getString("name");
			// Customer fields are optional: a missing key is logged, and the fields after it stay
			// null.
			try{
				customer_name = detailJson.getString("customer_name");
				customer_email = detailJson.getString("customer_email");
				customer_phone= detailJson.getString("customer_phone");
				customer_mobile= detailJson.getString("customer_mobile");
			}catch (Exception e) {
				CustomLog.e(e.getMessage(), e);
			}
			

			
			// items is parsed again regardless of the length check above, so it must be valid JSON
			// array text here; "[]" leads to the single amount-only entry below.
			JSONArray jarray = new JSONArray(detailJson.getString("items"));
			if(jarray.length()!=0){
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject j = new JSONObject(jarray.getString(i));
					product_data = new ProductData(j.getString("name"), j.getString("price"), j.getString("no"), j.getString("count"), "", "");
					orderList.add(product_data);
					photoList.add(j.getString("photo"));
				}
			}else{
				// An empty items array becomes one entry carrying the total amount, plus the
				// comment when there is one, so orderList always has at least one line.
				if(!detailJson.getString("comment").equals("")){
					product_data = new ProductData( null , amount , null , null , "", detailJson.getString("comment"));
					orderList.add(product_data);
				}else{
					product_data = new ProductData( null , amount , null , null , "", "");
					orderList.add(product_data);
				}
			}

			// Cash records show their no as the displayed number; every other type shows
			// approval_no and keeps no in the no field. Reissue is offered only while the stored
			// receipt_count for the order is not "2"; an empty default is read when nothing is
			// stored.
			lbl_card_data_str = detailJson.getString("plain_card_no");
			if (detailJson.getString("type").equals("cash")) {
				orderNo = detailJson.getString("no");
				type = "cash";
				receipctrderNo = orderNo;
				if(!prefUtil.getPrefData("receipt_count"+receipctrderNo, "").equals("2")){
					btn_repub.setVisibility(View.VISIBLE);
				}

			} else {
				// A record that is neither a receipt nor a cancel may be reissued. A cancelled
				// receipt may be reissued as cashreceipt_cancel, while an active receipt only gets
				// its type here.
				if (!detailJson.getString("type").equals("receipt") && !detailJson.getString("transaction_type").equals("cancel")) {
					if(!prefUtil.getPrefData("receipt_count"+client_order_no, "").equals("2")){
						btn_repub.setVisibility(View.VISIBLE);
					}
				}
				if(detailJson.getString("type").equals("receipt") && detailJson.getString("transaction_type").equals("cancel")){
					type = "cashreceipt_cancel";
					if(!prefUtil.getPrefData("receipt_count"+client_order_no, "").equals("2")){
						btn_repub.setVisibility(View.VISIBLE);
					}
				}else if(detailJson.getString("type").equals("receipt") && !detailJson.getString("transaction_type").equals("cancel")){
					type = "cashreceipt";
				}
				orderNo = detailJson.getString("approval_no");
				receipctrderNo = no = detailJson.getString("no");

			}
			lbl_no.setText(orderNo);

			// An instalment month of "0" shows the card name with the lump-sum label; any other
			// value shows the card name, the month count and the month suffix.
			if (detailJson.getString("card_installment_month").equals("0")) {
				lbl_type.setText(detailJson.getString("card_name") + "/일시불");
				buyInstalment = detailJson.getString("card_installment_month");
				cardName = detailJson.getString("card_name");
			} else {
				lbl_type.setText(detailJson.getString("card_name") + "/"
						+ detailJson.getString("card_installment_month") + "개월");
				buyInstalment = detailJson.getString("card_installment_month");
				cardName = detailJson.getString("card_name");
			}

			CustomLog.e("DATA : " + detailJson.toString());
			CustomLog.e("enable_cancel : " + enable_cancel);
			// Cash cancel: the confirm dialog is shown only when KkokjeeUtil.checkTransaction
			// accepts regdate, and otherwise the error_cancel message appears. Confirming shows a
			// loading modal and sends the server cancel.
			if (detailJson.getString("type").equals("cash")
					&& enable_cancel.equals("yes")) {
				lbl_type.setText("현금");
				btn_cancel.setVisibility(View.VISIBLE);
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						CustomDialogTypeShortButton.Builder b = new CustomDialogTypeShortButton.Builder(
								getActivity());

						b.setMessage("현금결제를 취소 하시겠습니까?")
								.setPositiveButton(
										"확인",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {

													LoadingDialog
															.modalOnLoading(
																	getActivity(),
																	"취소중 입니다.");

													Runnable update = new Runnable() {

														@Override
														public void run() {

															// On code 200 the list is flagged for refresh, this
															// screen is popped, and RootTransactions is
															// restarted with 603979776, which is
															// FLAG_ACTIVITY_CLEAR_TOP |
															// FLAG_ACTIVITY_SINGLE_TOP. Any other code shows the
															// server's message.
															if (accountCode
																	.equals("200")) {
																RootTransactions r = (RootTransactions) getActivity();
																r.setUpdateList(true);
																r.onBackPressed();
																final Intent intent = new Intent(
																		getActivity(),
																		RootTransactions.class);
																intent.addFlags(603979776);
																startActivity(intent);
															} else {
																CustomDialogTypeShortButton.Builder b = new CustomDialogTypeShortButton.Builder(
																		getActivity());
																b.setMessage(
																		message)
																		.setNegativeButton(
																				"예",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						dialog.dismiss();
																					}
																				});
																final CustomDialogTypeShortButton ad = b
																		.create();
																ad.show();

															}

														}
													};

													// 12 is not 13, so httpConnect takes its default
													// cash-cancel path and net_id is not sent.
													httpConnect(
															update,
															detailJson.getString("net_id"),
															detailJson.getString("no"),
															12);

												} catch (JSONException e) {
													e.printStackTrace();
												}

												dialog.dismiss();
											}

										})
								.setNegativeButton("취소",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();
											}

										});
						final CustomDialogTypeShortButton ad = b.create();
						// Consumes the search key while the confirm dialog is open; other keys
						// keep their default handling.
						ad.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {

								if (keyCode == KeyEvent.KEYCODE_SEARCH) {

									return true;
								}

								return false;
							}

						});
						try {
							if (KkokjeeUtil.checkTransaction(detailJson
									.getString("regdate"))) {
								ad.show();
							} else {
								errorMsg(context.getResources().getString(
										R.string.error_cancel));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else if (detailJson.getString("type").equals("card")) {
				type = "card";
				if(detailJson.getString("transaction_type").equals("cancel")){
					type = "cancel_reissue";
					if(!prefUtil.getPrefData("receipt_count"+client_order_no, "").equals("2")){
						btn_repub.setVisibility(View.VISIBLE);
					}
				}
				txt_card_data.setVisibility(View.VISIBLE);
				lbl_card_data.setVisibility(View.VISIBLE);
				if (enable_cancel.equals("yes")) {
					btn_cancel.setVisibility(View.VISIBLE);

					btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							CustomDialogTypeShortButton.Builder b = new CustomDialogTypeShortButton.Builder(
									getActivity());

							b.setMessage("카드결제를 취소 하시겠습니까?")
									.setPositiveButton(
											"확인",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Cancel proceeds only when the stored dongle value
													// is one of those listed. The payat comparison reads
													// with the default "payat", so a device with no
													// dongle setting also passes. Any other stored value
													// closes the dialog without starting a screen.
													if (prefUtil
															.getPrefData(
																	"dongle",
																	"")
															.equals("payat3")
															|| prefUtil
																	.getPrefData(
																			"dongle",
																			"payat")
																	.equals("payat")
															||

															prefUtil
																	.getPrefData(
																			"dongle",
																			"")
																	.equals("spp200")
															|| prefUtil
																	.getPrefData(
																			"dongle",
																			"")
																	.equals("spp200ii")

															|| prefUtil
																	.getPrefData(
																			"dongle",
																			"")
																	.equals("u3000")
															|| prefUtil
																	.getPrefData(
																			"dongle",
																			"")
																	.equals("sh2000")
															|| prefUtil
																	.getPrefData(
																			"dongle",
																			"")
																	.equals("msm2100")
															|| prefUtil
																	.getPrefData(
																			"dongle",
																			"")
																	.equals("hcm3200")
															|| prefUtil
																	.getPrefData(
																			"dongle",
																			"")
																	.equals("msm2000ble")
															|| prefUtil
																	.getPrefData(
																			"dongle",
																			"")
																	.equals("msm2100ble")) {
														Intent intent = null;
														// If this pattern cannot parse regdate, the
														// ParseException skips the signature path and
														// control falls through to the direct cancel below.
														SimpleDateFormat parseFormat = new SimpleDateFormat(
																"yyyy-MM-dd'T'HH:mm:ssZZZZ");

														try {
															long ms = parseFormat
																	.parse(detailJson
																			.getString("regdate"))
																	.getTime();

															// magnetic card approved within the last hour: cancel with a signature
															if (detailJson
																	.getString(
																			"ic_type")
																	.equals("none")
																	&& timeComparison(ms)) {

																intent = new Intent(
																		getActivity(),
																		CardCancelSign.class);
																Bundle b = new Bundle();
																// 536870912 is FLAG_ACTIVITY_SINGLE_TOP.
																intent.addFlags(536870912);

																SimpleDateFormat f = new SimpleDateFormat(
																		"yyyy-MM-dd'T'HH:mm:ssZZZZ");

																String regdate = f
																		.format(new Date(
																				ms));

																b.putString(
																		"order_no",
																		detailJson
																				.getString("no"));

																b.putString(
																		"net_cancel",
																		detailJson
																				.getString("net_id"));

																// amount here is amount + tax as a plain number,
																// while receipt_total below carries the bare amount.
																// lbl_data and get_date both hold regdate
																// reformatted with the same pattern.
																b.putString(
																		"amount",
																		(Long.parseLong(detailJson
																				.getString("amount")) + Long.parseLong(detailJson
																				.getString("tax")))
																				+ "");

																b.putString(
																		"no",
																		detailJson
																				.getString("no"));

																b.putString(
																		"buyInstalment",
																		detailJson
																				.getString("card_installment_month"));

																b.putString(
																		"lbl_card_data",
																		detailJson
																				.getString("plain_card_no"));

																b.putString(
																		"lbl_data",
																		regdate);

																b.putString(
																		"cardName",
																		detailJson
																				.getString("card_name"));

																b.putString(
																		"tax",
																		detailJson
																				.getString("tax"));

																b.putString(
																		"receipt_total",
																		detailJson
																				.getString("amount"));
																b.putString(
																		"lbl_no",
																		detailJson
																				.getString("approval_no"));

																b.putString(
																		"get_date",
																		regdate);
																
																b.putString(
																		"remain_point",
																		remainPoint);

																try {
																	
																	PayAtSingleton.getInstance()
																	.setEmpName(detailJson
																			.getString("name"));
																	CustomLog.e("Log",PayAtSingleton.getInstance().getEmpName());
																} catch (Exception e) {
																}
																
																
																b.putSerializable("Product_Date", orderList);
																intent.putExtras(b);
																startActivity(intent);
																// Returning here skips the direct-cancel intent
																// below, so only one cancel screen starts.
																return;

															}
														} catch (ParseException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}

														// otherwise, and when the data above could not be read, cancel directly
														intent = new Intent(
																getActivity(),
																CancelDealDirect.class);
														intent.addFlags(536870912);
														Bundle b = new Bundle();
														b.putString(
																"net_id",
																net_cancel);

														b.putString(
																"date",
																DetailTransactions.this.date);

														b.putString(
																"no",
																DetailTransactions.this.no);

														// Sends the displayed number, which is approval_no
														// for card records.
														b.putString(
																"order_no",
																lbl_no.getText().toString());

														b.putString(
																"amount",
																subTotal);

														b.putString(
																"tax",
																tax);

														b.putString(
																"fee",
																fee);

														b.putString(
																"cardNum",
																cardNum);

														b.putString(
																"remain_point",
																remainPoint);

														b.putString(
																"buyInstalment",
																buyInstalment);

														b.putString(
																"lbl_card_data",
																lbl_card_data
																		.getText()
																		.toString());

														b.putString(
																"lbl_data",
																lbl_data.getText()
																		.toString());

														b.putString(
																"cardName",
																cardName);
														b.putString(
																"remain_point",
																remainPoint);
														b.putSerializable("Product_Date", orderList);
														b.putStringArrayList("photo", photoList);
														b.putString(
																"get_date",
																dateToString + " "
																		+ timeToString);

														// The IC fields are read in order; a missing one
														// skips those after it, but the intent still starts.
														try {
															b.putString(
																	"approval_no",
																	detailJson
																			.getString("approval_no"));
															CustomLog.i(
																	"DetailTransaction",
																	"approval_no: "
																			+ detailJson
																					.getString("approval_no"));
															b.putString(
																	"ic_type",
																	detailJson
																			.getString("ic_type"));
															CustomLog.i(
																	"DetailTransaction",
																	"ic_type: "
																			+ detailJson
																					.getString("ic_type"));
															b.putString(
																	"ic_approval_time",
																	detailJson
																			.getString("ic_approval_time"));
															CustomLog.i(
																	"DetailTransaction",
																	"ic_approval_time: "
																			+ detailJson
																					.getString("ic_approval_time"));
															b.putString(
																	"ic_approval_serial",
																	detailJson
																			.getString("ic_approval_serial"));
															CustomLog.i(
																	"DetailTransaction",
																	"ic_approval_serial: "
																			+ detailJson
																					.getString("ic_approval_serial"));

														} catch (JSONException e) {
															e.printStackTrace();
														}

														CustomLog.i(
																"DetailTransaction",
																"order_no: "
																		+ lbl_no.getText()
																				.toString());
														b.putString(
																"type",
																"cancel");
														intent.putExtras(b);
														startActivity(intent);
														
													}
													dialog.dismiss();
												}

											})
									.setNegativeButton(
											"취소",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}

											});

							final CustomDialogTypeShortButton ad = b.create();
							ad.setOnKeyListener(new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {

									if (keyCode == KeyEvent.KEYCODE_SEARCH) {

										return true;
									}

									return false;
								}

							});
							try {
								if (KkokjeeUtil.checkTransaction(detailJson
										.getString("regdate"))) {
									ad.show();
								} else {
									errorMsg(context.getResources().getString(
											R.string.error_cancel));
								}
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});

					if (!detailJson.getString("transaction_type").equals(
							"cancel")) {

						if (enable_cancel.equals("yes")) {
							btn_cancel.setVisibility(View.VISIBLE);
							
							if(detailJson.getString("type").equals("cash")){
								

								if(!prefUtil.getPrefData("receipt_count"+client_order_no, "").equals("2")){
									btn_repub.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				
				// For a cancelled card record, this is overwritten further down with the
				// original's card number.
				lbl_card_data.setText(detailJson.getString("plain_card_no"));

				LoadingDialog.modalOffLoading();
			} else {

				// Other types are handled as cash receipts: reissue depends on receipt_count, and
				// with cancel enabled a cancel button is shown under the cash-receipt label.
				if(!prefUtil.getPrefData("receipt_count"+client_order_no, "").equals("2")){
					btn_repub.setVisibility(View.VISIBLE);
				}
				if (enable_cancel.equals("yes")) {
					btn_cancel.setVisibility(View.VISIBLE);

					lbl_type.setText("현금영수증");
					btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							try {
								// Inside the allowed window, the amounts are formatted and negated
								// for the cancel slip. A subTotal of 10000 becomes "-10,000",
								// right-aligned by printRange(4, …, false) so that it ends at
								// column 40 of 48.
								if (KkokjeeUtil.checkTransaction(detailJson
										.getString("regdate"))) {

									type = "cashreceipt_cancel";
									DecimalFormat df = new DecimalFormat("#,###");

									// A non-numeric tax, subTotal or amount makes Long.parseLong
									// throw NumberFormatException; it is caught below and no
									// screen starts.
									custom_tax = "" + df.format(Long.parseLong(tax));
									custom_subTotal = "" + df.format(Long.parseLong(subTotal));
									total_str = "" + df.format(Long.parseLong(amount));

									Intent intent = new Intent(getActivity(), CashCancelInput.class);
									// The two calls combine to FLAG_ACTIVITY_CLEAR_TOP |
									// FLAG_ACTIVITY_SINGLE_TOP; the second adds a bit that is
									// already set.
									intent.addFlags(603979776);
									intent.addFlags(536870912);
									Bundle b = new Bundle();
								
									b.putString("net_id", DetailTransactions.this.net_cancel);
								
									b.putString("date", DetailTransactions.this.date);
									
									b.putString("no", no);
									
									b.putString("order_no", DetailTransactions.this.orderNo);
									
									b.putString("lbl_data", DetailTransactions.this.lbl_data.getText().toString());

									b.putString("card_valid_date", card_valid_date);
									
									b.putString("receipt_amount", printRange(4, "-" + custom_subTotal, false));
									
									b.putString("receipt_tax", printRange(4, "-" + custom_tax, false));
									
									b.putString("receipt_total", printRange(4, "-" + total_str, false));
									
									b.putString("receipt_service", printRange(4, "0", false));
									
									b.putString("lbl_no", lbl_no.getText().toString());

									b.putString("lbl_card_data", lbl_card_data_str);
									
									b.putString("get_date", dateToString + " "
											+ timeToString);
									
									b.putString("user_name", user_name);
									
									intent.putExtras(b);
									startActivity(intent);
								} else {
									errorMsg(context.getResources().getString(
											R.string.error_cancel));
								}

							} catch (NumberFormatException e) {
								
								e.printStackTrace();
							} catch (Resources.NotFoundException e) {

								e.printStackTrace();
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}
					});

				}

			}

			// A cancel record hides the cancel button and shows its own regdate as the cancel
			// date; a cash cancel also shows related_payment_no as the number.
			if (detailJson.getString("transaction_type").equals("cancel")) {

				btn_cancel.setVisibility(View.GONE);
				
				if(detailJson.getString("type").equals("cash")){
					lbl_no.setText(detailJson.getString("related_payment_no"));
				}
				
				lbl_cancel_date.setVisibility(View.VISIBLE);
				txt_canceel_date.setVisibility(View.VISIBLE);
				int dtnt = detailJson.getString("regdate").indexOf("T");
				String dime = detailJson.getString("regdate").substring(dtnt + 1,
						16);

				txt_canceel_date.setText(getCurrentTime(detailJson
						.getString("regdate").substring(0, dtnt)) + dime);

				// the remaining details come from the original payment
				detailJson = new JSONObject(
						detailJson.getString("original"));
				
				// From here on, detailJson is the original payment: the date label, name and card
				// fields describe it, and onClick later reads its type. amount, tax, orderNo and
				// dateToString keep the cancel record's values.
				card_valid_date = detailJson.getString("card_valid_date");
				lbl_card_data_str = detailJson.getString("plain_card_no");
				
				dateNnTime = detailJson.getString("regdate").indexOf("T");
				time = detailJson.getString("regdate").substring(dateNnTime + 1,
						16);
				detailJson.getString("group_entity_no");
				try{
				 	PayAtSingleton.getInstance().setEmpName(detailJson.getString("name"));
				}catch (Exception e) {
				}
				txt_tran_name.setText(detailJson.getString("name") + "("
						+ detailJson.getString("screen_name") + ")");
				lbl_data.setText(getCurrentTime(detailJson.getString("regdate")
						.substring(0, dateNnTime)) + time);

				// When the original is a card payment, its card number replaces the one shown and
				// the loading modal is closed.
				if (detailJson.getString("type").equals("card")) {
					CustomLog.d("detailJOSN ", detailJson.toString());
					lbl_card_data.setText(detailJson.getString("plain_card_no"));
					lbl_card_data_str = detailJson.getString("plain_card_no");
					detailJson.getString("plain_card_no");
					LoadingDialog.modalOffLoading();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns a yyyy-MM-dd prefix into year, month and day words with a trailing space, keeping
	 * leading zeros. The input needs at least 10 characters, or substring throws.
	 */
	public static String getCurrentTime(String date) {

		String x = date.substring(0, 4) + "년 " + date.substring(5, 7) + "월 ";
		String y = date.substring(8, 10) + "일 ";
		x = x + y;

		return x;

	}

	/**
	 * Binds the view fields from view, so onCreateView must inflate view first. Only btn_repub
	 * gets this fragment as its listener, and tran_top_layout has its listener cleared.
	 */
	private void init() {

		prefUtil = new PrefUtil(context);
		tran_top_layout = (RelativeLayout) view.findViewById(R.id.tran_test3);

		LinearLayout tran_layout = (LinearLayout) view.findViewById(R.id.tran_comment);

		TextView tran_comment = (TextView) view.findViewById(R.id.lbl_tran_comment);
		btn_repub = (Button) view.findViewById(R.id.btn_repub);
		lbl_card_data = (TextView) view.findViewById(R.id.lbl_tran_cardnum);
		txt_card_data = (TextView) view.findViewById(R.id.txt_tran_cardnum);
		lbl_cancel_date = (TextView) view.findViewById(R.id.lbl_cancel_date);
		txt_canceel_date = (TextView) view.findViewById(R.id.lbl_tran_cancel);
		TextView lbl_trand = (TextView) view.findViewById(R.id.lbl_pay_name);
		txt_tran_name = (TextView) view.findViewById(R.id.lbl_tran_name);
		lbl_no = (TextView) view.findViewById(R.id.tdetaile_no);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel_trans);
		TextView total_text = (TextView) view.findViewById(R.id.lbl_date);
		TextView totlal_price = (TextView) view.findViewById(R.id.lbl_tran_total);
		list_transaction = (ListView) view.findViewById(R.id.list_tdetailtrans);
		lbl_data = (TextView) view.findViewById(R.id.tdetail_date);
		lbl_pay = (TextView) view.findViewById(R.id.tdetail_pay);
		lbl_type = (TextView) view.findViewById(R.id.tdetail_type);
		lbl_transaction_view = (TextView) view
				.findViewById(R.id.lbl_transaction_view);
		comment_txt = (TextView) view.findViewById(R.id.comment_txt);
		comment_content_txt = (TextView) view.findViewById(R.id.comment_content_txt);
		
		btn_repub.setOnClickListener(this);
		tran_top_layout.setOnClickListener(null);

		PayAtSingleton single = PayAtSingleton.getInstance();
		single.getBusinessName();
		single.getGroupNo();

	}

	/**
	 * Reissue: card records open CardCancelReceipt and all other types open CashReceiptReissue,
	 * both with single-top. The type is read from detailJson at click time, so for a cancelled
	 * record it is the original's type. A missing type leaves str empty and takes the cash-receipt
	 * path.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn_repub) {
			CustomLog.i("DetailTransaction", "식별정보 : " + lbl_card_data_str);
			Intent intent = null;
			Bundle b = null;
			String str ="";
			try {
				str = detailJson.getString("type");
			} catch (JSONException e) {
			}

			if (str.equals("card")) {
				intent = new Intent(getActivity(), CardCancelReceipt.class);
				b = new Bundle();
				// agent_no is added only when the record had one.
				if(agent_no != null)
					b.putString("agent_no", agent_no);
				b.putString("type", type);
				b.putString("buyInstalment", buyInstalment);
				b.putString("cardname", cardName);
				b.putString("cardorderNo", orderNo);
				b.putString("order_no", no);
				b.putString("approval_no", lbl_no.getText().toString());
				b.putSerializable("Product_Date", orderList);
				b.putString("result", amount);
				b.putString("net_id", net_cancel);
				b.putString("tax", tax);
				b.putString("card_number", lbl_card_data.getText().toString());
				b.putString("remain_point", remainPoint);
				b.putString("get_date", dateToString + " "
						+ timeToString);
				intent.putExtras(b);
				intent.addFlags(536870912);
				startActivity(intent);

			} else {

				intent = new Intent(getActivity(), CashReceiptReissue.class);
				b = new Bundle();
				b.putString("type", type);
				
				b.putString("tax", tax);
				b.putString("card_valid_date", card_valid_date);
				b.putString("buyInstalment", buyInstalment);
				b.putString("cardname", cardName);
				b.putString("cardorderNo", orderNo);
				b.putString("order_no", client_order_no);
				b.putString("comment", comment_content_txt.getText().toString());
				
				b.putString("approval_no", lbl_no.getText().toString());
				b.putSerializable("Product_Date", orderList);

				b.putString("result", amount);
				b.putString("net_id", net_cancel);
				b.putString("card_number", lbl_card_data_str);
				b.putString("get_date", dateToString + " "
						+ timeToString);
				// Bundle.putString accepts null, so any customer field that was never set is
				// passed as null.
				try {
					b.putString("customer_name",customer_name);
			
					b.putString("customer_email",customer_email);
					
					b.putString("customer_mobile",customer_mobile);
					
					b.putString("customer_phone",customer_phone);
					
					b.putString("additional_data",additional_data);
				} catch (Exception e2) {
					CustomLog.e(e2.getMessage(), e2);
				}
				intent.putExtras(b);

				intent.addFlags(536870912);
				CustomLog.d("INVOKING : CashReceiptReissue.class");
				startActivity(intent);
			}
		}
	}

	/**
	 * One-button message dialog; unlike makeDialog, it keeps the default key handling and is not
	 * stored in a field.
	 */
	private void errorMsg(String s) {
		CustomDialogTypeShortButton.Builder b = new CustomDialogTypeShortButton.Builder(
				getActivity());

		b.setMessage(s).setNegativeButton("확인",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}

				});
		final CustomDialogTypeShortButton ad = b.create();

		ad.show();
	}

	/**
	 * Stores the dialog in the dialog field so that onMSRConnected can close it. Its key listener
	 * returns true for every key, so the back key dismisses it and all other keys are swallowed.
	 */
	private void makeDialog(String txt) {
		CustomDialogTypeShortButton.Builder b = new CustomDialogTypeShortButton.Builder(
				getActivity());

		b.setMessage(txt).setNegativeButton("확인",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}

				});
		dialog = b.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dialog.dismiss();

					break;
				}
				return true;
			}

		});
		dialog.show();

	}

	/**
	 * Decrypts the track with the login time as the key. d is the trimmed length of the decrypted
	 * text and picks the outcome: 20 or more is matched against the card, 1 to 19 means an
	 * unsupported card, and 0 (an empty track or failed decryption) maps msrError to a
	 * read-failure message.
	 */
	@Override
	public void onMSRRead(String _track, String msrError) {

		PayAtSingleton singleton = PayAtSingleton.getInstance();
		CustomLog.d(_track.length() + "", _track);

		String temp = _track;
		int d = 0;
		if (_track.trim().length() != 0) {
			try {
				temp = SimpleCrypto.decrypt(singleton.getLoginTime(), _track)
						.toString();
				d = temp.trim().length();
			} catch (Exception e1) {
				d = 0;
				e1.printStackTrace();
			}
		}

		CustomLog.d("DAtaNo", " " + d);
		if (d >= 20) {
			msrReader.releaseHardware();
			LoadingDialog.modalOffLoading();
			System.gc();

			try {

				String decr = SimpleCrypto.decrypt(singleton.getLoginTime(),
						_track).toString();
				// The decrypted track is split on '=', and the first piece without its first
				// character is hashed and compared with cardNum; pieces "X1234" and "rest" hash
				// "1234".
				StringTokenizer token = new StringTokenizer(decr, "=");

				ArrayList<String> list = new ArrayList<String>();
					while (token.hasMoreElements())
						list.add(token.nextToken());

					String pwl = list.get(0).subSequence(1, list.get(0).length()) + "";

					String w = KkokjeeUtil.makeSha256Key(pwl);
					
					// On a match the reader is released, CardCancelSign opens with this record's
					// values, this screen is popped, and the list is flagged for refresh.
					if (w.equals(cardNum)) {
					
					progressDialog.dismiss();
					try{
					msrReader.releaseHardware();
					}catch (Exception e) {
					}
					Intent intent = new Intent(getActivity(), CardCancelSign.class).addFlags(536870912);
					Bundle b = new Bundle();

					b.putString("no", no);

					b.putString("net_id", net_cancel);
					b.putString("buyInstalment", buyInstalment);

					b.putString("lbl_card_data", lbl_card_data.getText().toString());
					b.putString("lbl_data", lbl_data.getText().toString());
					b.putString("cardName", cardName);
					b.putString("amount", subTotal);
					b.putString("tax", tax);
					b.putString("receipt_total", amount);
					b.putString("receipt_service", "0");
					b.putString("lbl_no", lbl_no.getText().toString());
					b.putString("remain_point", remainPoint);
					intent.putExtras(b);
					startActivity(intent);
					final RootTransactions r = (RootTransactions) getActivity();
					r.onBackPressed();
					r.setUpdateList(true);
				} else {
					// A different card shows the wrong-card message, and its button also closes
					// progressDialog.
					CustomDialogTypeShortButton.Builder b = new CustomDialogTypeShortButton.Builder(
							getActivity());

					b.setMessage("결제에 사용된 카드가 아닙니다.").setNegativeButton("확인",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									progressDialog.dismiss();
									dialog.dismiss();
								}

							});
					final CustomDialogTypeShortButton ad = b.create();
					ad.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (d != 0) {
				makeDialog("지원하는 카드가 아닙니다.");
			} else if (d == 0) {
				// The three known reader error codes add the nomel_card line to the failure
				// message; any other code shows the base message only.
				String[] stk = { "MSRError_Swipe_Fast",
						"MSRError_Swipe_Slow", "MSRError_Normal" };
				if (msrError.equals(stk[0])) {
					makeDialog("카드인식에 실패했습니다.\n" + getResources().getString(R.string.nomel_card));

				} else if (msrError.equals(stk[1])) {
					makeDialog("카드인식에 실패했습니다.\n" + getResources().getString(R.string.nomel_card));
				} else if (msrError.equals(stk[2])) {
					makeDialog("카드인식에 실패했습니다.\n" + getResources().getString(R.string.nomel_card));
				} else {
					makeDialog("카드인식에 실패했습니다.");
				}
			}
		}
	}

	@Override
	public void onMSRreadDataStart() {

	}

	/**
	 * Closing either dialog may fail when it is absent; the catch ensures hasDevice is still
	 * cleared.
	 */
	@Override
	public void onMSRDisconnected() {
		try{
			LoadingDialog.modalOffLoading();
			progressDialog.dismiss();
		}catch (Exception e) {
		}
		hasDevice = false;

	}

	/**
	 * Closes any dialog made by makeDialog and marks a device as present; a null dialog is
	 * ignored.
	 */
	@Override
	public void onMSRConnected() {

		try {
			dialog.dismiss();
		} catch (Exception e) {

		}
		hasDevice = true;

	}

	@Override
	public void onMSRFailed(int i) {

	}

	@Override
	public void onMSRTimeout() {

	}

	/**
	 * Builds one of the reader-status dialogs by id, and returns null for an unknown id. When
	 * dismissed, ids 1001, 1004, 1005 and 1008 set MainMenu.Bluetooth_Control to 9999 and return
	 * to MainMenu with clear-top and single-top; 1009 returns to MainMenu without setting it; 1000
	 * only closes.
	 */
	public Dialog onCreateDialog(int id) {

		CustomDialogTypeShortButton.Builder b;
		Dialog dialog = null;
		switch (id) {
		case 1000:
			b = new CustomDialogTypeShortButton.Builder(context);
			b.setMessage("단말기에 연결되었습니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}
							});

			dialog = b.create();

			break;

		case 1001:
			b = new CustomDialogTypeShortButton.Builder(context);
			b.setMessage("단말기와 연결이 해제되었습니다.\n페이앳을 종료합니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainMenu.Bluetooth_Control = 9999;

									try {
										Intent intent = new Intent(context,
												MainMenu.class);
										intent.addFlags(603979776);
										startActivity(intent);
									} catch (Exception e) {
									}

								}

							});
			dialog = b.create();

			break;

		case 1004:
			b = new CustomDialogTypeShortButton.Builder(context);
			b.setMessage("단말기를 찾을 수가 없습니다.\n페이앳을 종료합니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainMenu.Bluetooth_Control = 9999;

									try {
										Intent intent = new Intent(context,
												MainMenu.class);
										intent.addFlags(603979776);
										startActivity(intent);
									} catch (Exception e) {
									}

								}

							});
			dialog = b.create();

			break;

		case 1005:
			b = new CustomDialogTypeShortButton.Builder(context);
			b.setMessage("단말기 연결에 실패하였습니다.\n페이앳을 종료합니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainMenu.Bluetooth_Control = 9999;

									try {
										Intent intent = new Intent(context,
												MainMenu.class);
										intent.addFlags(603979776);
										startActivity(intent);
									} catch (Exception e) {
									}

								}

							});
			dialog = b.create();

			break;

		case 1008:
			b = new CustomDialogTypeShortButton.Builder(context);
			b.setMessage("단말기와 연결할 수 없습니다.\n페이앳을 종료합니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainMenu.Bluetooth_Control = 9999;

									try {
										Intent intent = new Intent(context,
												MainMenu.class);
										intent.addFlags(603979776);
										startActivity(intent);
									} catch (Exception e) {
									}

								}

							});
			dialog = b.create();

			break;

		case 1009:
			b = new CustomDialogTypeShortButton.Builder(context);
			b.setMessage("카드 읽기가 취소되었습니다.\n메인페이지로 이동합니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									try {
										Intent intent = new Intent(context,
												MainMenu.class);
										intent.addFlags(603979776);
										startActivity(intent);
									} catch (Exception e) {
									}

								}

							});
			dialog = b.create();

			break;

		}

		return dialog;

	}

	/**
	 * Right-aligns orderName to a width of count − 2×marginRight, where count is 24 for full width
	 * and 48 otherwise. With margin 4 and "-10,000" (7 characters), 48 − 8 − 7 = 33 spaces are
	 * added, 40 characters in all. A negative size adds no padding, so long text comes back
	 * unpadded.
	 */
	public String printRange(int marginRight, String orderName, boolean isFullWidth) {
		int count = isFullWidth ? 24 : 48;

		int size = count - marginRight * 2 - orderName.length();

		String temp = "";
		for (int i = 0; i < size; i++) {
			temp += " ";
		}

		return temp + orderName;
	}

	/**
	 * Lays out three 16-column pieces: padding sized by orderName's EUC-KR byte width, total_str
	 * centred, and tax right-aligned; only the padding for orderName is emitted, not the name
	 * itself. A two-Hangul name (4 bytes) gives 12 spaces, "11,000" gets 5 spaces on each side,
	 * and "1,000" gets 11 spaces before it. An odd remainder loses one column, so the middle piece
	 * can be 15 wide.
	 */
	public String printRange(String orderName, String total_str, String tax) {
		int blankCount1 = 0;
		try {
			// If EUC-KR is unsupported, the byte count stays 0 and the first piece becomes 16
			// spaces.
			blankCount1 = orderName.getBytes("EUC-KR").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int size1 = 16 - blankCount1;

		int blankCount2 = 0;
		blankCount2 = 16 - total_str.length();
		blankCount2 = blankCount2 / 2;

		int blankCount3 = 16 - tax.length();

		String temp1 = "";
		for (int i = 0; i < size1; i++) {
			temp1 += " ";
		}
		String temp2 = "";
		for (int i = 0; i < blankCount2; i++) {
			temp2 += " ";
		}
		total_str = temp2 + total_str;
		temp2 = "";
		for (int i = 0; i < blankCount2; i++) {
			temp2 += " ";
		}
		total_str = total_str + temp2;

		String temp3 = "";
		for (int i = 0; i < blankCount3; i++) {
			temp3 += " ";
		}

		return temp1 + total_str + temp3 + tax;
	}

	/**
	 * Caches each row's views, so customListView skips findViewById on recycled rows.
	 */
	class DetailHolder {

		TextView countTxt;
		TextView payTxt;
		TextView lagePrice;
		TextView productName;
		RelativeLayout layout;
		ImageView productImg;

	}

}
