/*
 * Shows the transaction history from the server as a paged list, lets the user search it by date
 * range or by approval number and date, and cancels a sale made within the last hour. onCreateView
 * reads the token and cancel permission from PayAtSingleton, and init wires the buttons. onResume
 * reloads the paged list through setList() only when the host RootTransactions activity has set
 * its update flag. Searches go through setList(String, String, boolean), which replaces
 * jsonObjects and the adapter and fills the count and sales-total bar. The date window lives in
 * the shared fields sDate/eDate, sdate_str/edate_str and the static BtnChoice, which the arrow
 * buttons shift back or forward. A cancel opens CardCancelSign for card sales without the k2smart
 * dongle; otherwise it posts to one of three cancel endpoints chosen by type code 11, 12 or 13.
 */
package com.mirenia.payat.transactions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.mirenia.adapter.CustomConnectedListAdapter;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.payat.R;
import com.mirenia.payat.product.ProductData;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.ViewUtility;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose activity must be a RootTransactions, since onResume, onRefresh and row taps cast
 * getActivity() to it.
 */
public class Transactions extends Fragment implements View.OnClickListener {
	private static String TAG = "Transactions";
	private View view;

	/* 객체 */
	protected CustomConnectedListAdapter adapter_transaction;
	private Context context;
	private PayAtSingleton atSingleton;
	private PrefUtil prefUtil;
	private LinearLayout transactions_deal_search_layout;

	/* 뷰 */
	private TextView btn_list;
	private Button btn_cancel_previous_deal;
	private Button btn_cancel_deal_direct;
	private TextView transactions_countview;
	private TextView search_result_txt;
	private TextView search_result_count_txt;
	private TextView search_result_amount_txt;
	private ImageView btn_arrow_pre;
	private ImageView btn_arrow_next;
	private ListView list_transaction;

	/* 날짜 */
	private String edate_str;
	private Date sDate;
	private Date eDate;
	private String sdate_str;
	private Date today;
	/**
	 * Static, so its value is shared by every instance of this fragment. The dialog buttons set
	 * it, and it picks how the arrows move the window: 1 moves one day, 6 and 14 move a 7- or
	 * 15-day span that shares its edge day, and 30 moves a whole calendar month.
	 */
	private static int BtnChoice; // 1, 6, 14, 30

	/* 로그인 관련 */
	private String accountToken; // 토큰

	/* 목록 데이터 */
	private ArrayList<JSONObject> jsonObjects = new ArrayList<>();
	/**
	 * The lists from here to array_comment are appended to by listLayout for each non-cancel row
	 * it draws, and onResume clears them.
	 */
	private ArrayList<String> approval_amount = new ArrayList<>();
	private ArrayList<String> approval_date = new ArrayList<>();
	private ArrayList<String> approval_no = new ArrayList<>();
	private ArrayList<String> net_id = new ArrayList<>();
	private ArrayList<String> order_no = new ArrayList<>();
	private ArrayList<String> card = new ArrayList<>();
	private ArrayList<String> explain = new ArrayList<>();
	private ArrayList<Integer> type = new ArrayList<>();
	private ArrayList<String> installment = new ArrayList<>();
	private ArrayList<String> card_name = new ArrayList<>();
	private ArrayList<String> lbl_data = new ArrayList<>();
	private ArrayList<String> get_date = new ArrayList<>();
	private ArrayList<String> array_amount = new ArrayList<>();
	private ArrayList<String> array_tax = new ArrayList<>();
	private ArrayList<String> array_comment = new ArrayList<>();

	/**
	 * Running count of rows received by the paged list. A total of zero after a response shows the
	 * empty-list view.
	 */
	private int listSize = 0;
	/**
	 * While false, tapping a row does not open its detail screen. It is toggled by setListShow and
	 * setListHide.
	 */
	private boolean isShow = true; // default인자 true

	private String date = "";
	/**
	 * Day-only format shared by the range strings sent as sdate/edate and by the date parsing in
	 * the direct-search dialog.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
	/**
	 * True while a search result is shown. listLayout then hides the spinner on rows past the
	 * loaded data, because a search has no further pages.
	 */
	private boolean isSearch = false;
	/**
	 * Only the value "yes" lets the previous-deal cancel button go ahead; any other value shows
	 * the no-permission dialog.
	 */
	private String enable_cancel;
	/**
	 * code, data and message hold the last server response. The cancel runnable reads code, and
	 * dialogs 4 and 5 read message and data when they are built.
	 */
	private String code = "";
	private String data = "";
	private String amount = "";
	private String account_net_id = "";
	private String account_order_no = "";
	private String account_type = "";
	private String buyInstalment = "";
	private String lbl_card_data = "";
	private String cardName = "";
	private int count = 0;


	/**
	 * Product rows gathered for a cancel. orderList is the serializable extra passed to
	 * CardCancelSign.
	 */
	private ProductData product_data;
	private ArrayList<ProductData> orderList = new ArrayList<>();
	private ArrayList<JSONArray> product_list = new ArrayList<>();
	private ArrayList<String> photoList = new ArrayList<>();
	String message = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means layout params on the root element are not applied by
		// a container.
		view = inflater.inflate(R.layout.transactionsview_list, null);

		/* 객체 */
		context = getActivity();
		atSingleton = PayAtSingleton.getInstance();

		/* 로그인 관련 */
		accountToken = atSingleton.getToken();

		/* 기타 */
		atSingleton.getSubType();
		atSingleton.getStep();
		atSingleton.getName();
		atSingleton.getNo();
		enable_cancel = atSingleton.getEnableCancel();

		/* 초기화 */
		init();

		return view;
	}

	/**
	 * Builds one list row. A recycled convertView keeps its TransactionsCell in the view tag, so
	 * findViewById runs only for newly inflated rows. Positions past jsonObjects.size() are
	 * placeholders shown while more data is expected.
	 */
	private final CustomBaseAdapter.CustomListViewLayout customListView = new CustomBaseAdapter.CustomListViewLayout() {

		@Override
		public View listLayout(int position, View convertView, ViewGroup parent) {
			View view = null;
			TransactionsCell cell = null;

			if (convertView == null) {
				view = ViewUtility.inflateView(R.layout.transactionview_list_item, getActivity());
				cell = new TransactionsCell(view);
				cell.itemDate = (TextView) view.findViewById(R.id.Transaction_date);
				cell.itemImg = (ImageView) view.findViewById(R.id.Transaction_img);
				cell.itemPay = (TextView) view.findViewById(R.id.Transaction_pay);
				cell.itemName = (TextView) view.findViewById(R.id.Transaction_product);
				cell.layout = (RelativeLayout) view.findViewById(R.id.transactionsub);
				cell.loading = (RelativeLayout) view.findViewById(R.id.transactionview_loading);
				cell.cardName = (TextView) view.findViewById(R.id.Transaction_card);

				view.setTag(cell);
			} else {
				view = convertView;
				cell = (TransactionsCell) view.getTag();
			}

			// Every field is reset first because row views are recycled. Without this, a row whose
			// JSON fails to parse would keep the text and click handler of another transaction.
			cell.loading.setVisibility(View.VISIBLE);

			cell.itemDate.setText("데이터를 불러오고 있습니다...");
			cell.itemPay.setText("");
			cell.itemImg.setImageDrawable(null);
			cell.cardName.setText("");
			cell.itemName.setText("");
			cell.layout.setOnClickListener(null);

			if( position <= jsonObjects.size() -1) {
				final JSONObject item = jsonObjects.get(position);

				JSONArray items = null;

				try {
					items = new JSONArray(item.getString("items"));
					// regdate is expected as yyyy-MM-ddTHH:mm..., so idx is 10 and characters 11
					// to 15 give HH:mm. Without a 'T', idx is -1 and substring(0, -1) below throws
					// StringIndexOutOfBoundsException, leaving the placeholder text.
					int idx = item.getString("regdate").indexOf("T");

					String date = item.getString("regdate").substring(idx + 1, 16);

					cell.loading.setVisibility(View.GONE);

					// The displayed total is amount plus tax. For example, amount 10000 and tax
					// 1000 show as "￦11,000".
					if (item.getString("type").equals("cash")) {
						cell.itemDate.setText(getCurrentTime(item.getString("regdate").substring(0, idx))+ date);

						DecimalFormat df = new DecimalFormat("#,###");
						cell.itemPay.setText("￦"+ df.format(Long.parseLong(item.getString("amount")) + Long.parseLong(item.getString("tax"))));
						cell.cardName.setText("현금");
						cell.itemImg.setImageResource(R.drawable.img_cash);

						// For a cancel row the icon and label turn red. The product list and
						// comment come from the JSON string in "original", not from the cancel
						// record itself.
						if (item.getString("transaction_type").equals("cancel")) {
							cell.itemImg.setImageResource(R.drawable.img_cash_cancel);
							cell.cardName.setText(Html.fromHtml("<font color=\"red\">"+ "현금"+ "취소"));

							JSONObject original = new JSONObject(item.getString("original"));
							items = new JSONArray(original.getString("items"));
							// A missing or blank comment in the original is logged and skipped, so
							// the rest of the row still renders.
							try {
								if(!(new JSONObject(item.getString("original")).getString("comment").trim().length() == 0))
									cell.itemName.setText(	new JSONObject(item.getString("original")).getString("comment"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Non-cancel cash rows are recorded with type code 12. Card rows use
							// 11 and cash receipts use 13, the same codes onClick and
							// httpConnectCancelPrevious use to choose the cancel path.
							approval_amount.add(""+ (Long.parseLong(item.getString("amount")) + Long.parseLong(item.getString("tax"))));
							approval_date.add(item.getString("regdate"));
							approval_no.add(item.getString("no"));
							net_id.add(item.getString("net_id"));
							order_no.add(item.getString("no"));
							card.add(item.getString("plain_card_no"));
							type.add(12);
						}
					} else if (item.getString("type").equals("card")) {
						cell.itemDate.setText(getCurrentTime(item.getString("regdate").substring(0, idx)) + date);

						DecimalFormat df = new DecimalFormat("#,###");
						cell.itemPay.setText("￦"+ df.format(Long.parseLong(item.getString("amount"))+ Long.parseLong(item.getString("tax"))));
						cell.cardName.setText(item.getString("card_name"));
						cell.itemImg.setImageResource(R.drawable.img_card);
						if (item.getString("transaction_type").equals("cancel")) {
							cell.itemImg.setImageResource(R.drawable.img_card_red);
							cell.cardName.setText(Html.fromHtml("<font color=\"red\">"
									+ item.getString("card_name") + "/" + "카드취소"));
							JSONObject original = new JSONObject(item.getString("original"));
							items = new JSONArray(original.getString("items"));
							try {
								if(!(new JSONObject(item.getString("original")).getString("comment").trim().length() == 0))
									cell.itemName.setText(	new JSONObject(item.getString("original")).getString("comment"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							type.add(11);
							approval_amount.add(""+ (Long.parseLong(item.getString("amount")) + Long.parseLong(item.getString("tax"))));
							approval_date.add(item.getString("regdate"));
							approval_no.add(item.getString("approval_no"));
							net_id.add(item.getString("net_id"));
							order_no.add(item.getString("no"));
							card.add(item.getString("plain_card_no"));
							installment.add(item.getString("card_installment_month"));
							card_name.add(item.getString("card_name"));
							lbl_data.add(cell.itemDate.getText().toString());
							// Stored as "yyyy-MM-dd HH:mm", built from the same two parts as the
							// displayed date.
							get_date.add(item.getString("regdate").substring(0, idx) + " "+ date);
							array_amount.add(item.getString("amount"));
							array_tax.add(item.getString("tax"));
							array_comment.add(item.getString("comment"));
							JSONArray products = new JSONArray(item.getString("items"));
							product_list.add(products);
						}
					} else {
						cell.itemDate.setText(getCurrentTime(item.getString("regdate").substring(0, idx)) + date);
						DecimalFormat df = new DecimalFormat("#,###");
						cell.itemPay.setText("￦"+ df.format(Long.parseLong(item.getString("amount")) + Long.parseLong(item.getString("tax"))));
						cell.cardName.setText("현금영수증");
						cell.itemImg.setImageResource(R.drawable.img_cash_receipt);

						if (item.getString("transaction_type").equals("cancel")) {
							cell.itemImg.setImageResource(R.drawable.img_cash_receipt_cancel);
							cell.cardName.setText(Html.fromHtml("<font color=\"red\">현금영수증취소"));
							JSONObject original = new JSONObject(item.getString("original"));
							items = new JSONArray(original.getString("items"));
							try {
								if(!(new JSONObject(item.getString("original")).getString("comment").trim().length() == 0))
									cell.itemName.setText(	new JSONObject(item.getString("original")).getString("comment"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							approval_amount.add(""+ (Long.parseLong(item.getString("amount")) + Long.parseLong(item.getString("tax"))));
							approval_date.add(item.getString("regdate"));
							approval_no.add(item.getString("approval_no"));
							net_id.add(item.getString("net_id"));
							order_no.add(item.getString("no"));
							plain_card_no = item.getString("plain_card_no");
							type.add(13);
							// Numbers of 13 or more characters have their last four replaced. A
							// 16-character value keeps its first 12 and ends in "****"; shorter
							// values are stored unchanged.
							if (plain_card_no.length() >= 13) {
								plain_card_no = (String) plain_card_no.subSequence(0, plain_card_no.length() - 4) + "****";
								card.add(plain_card_no);
							} else {
								card.add(plain_card_no);
							}
						}
					}
					// Number of products besides the first. It is "-1" for an empty array, but it
					// is only read inside the non-empty branch below.
					orderItmeCounts = "" + (items.length() - 1);

					// With three products named A, B and C, the label reads "A 외 2개". With one
					// product it shows just the name, and with none the row comment goes to
					// explain.
					if (items.length() != 0) {
						JSONObject order = items.getJSONObject(0);
						if (Integer.parseInt(orderItmeCounts) != 0) {
							cell.itemName.setText(order.getString("name") + " 외 " + orderItmeCounts + "개");
							if (!item.getString("transaction_type").equals("cancel"))
								explain.add(order.getString("name") + "외" + orderItmeCounts + "건");
						} else {
							cell.itemName.setText(order.getString("name"));
							if (!item.getString("transaction_type").equals("cancel"))
								explain.add(order.getString("name"));
						}
					} else {
						if (!item.getString("transaction_type").equals("cancel"))
							explain.add(item.getString("comment"));
					}

					// A non-blank comment on the transaction overrides any product or
					// original-comment label set above.
					if (!(item.getString("comment").trim().length() == 0)) {
						cell.itemName.setText(item.getString("comment"));
					}

					// The host activity opens the detail screen from the full row JSON string, but
					// only while isShow is true.
					cell.layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isShow) {
								((RootTransactions) getActivity()).DeteailFragment(item.toString());
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (StringIndexOutOfBoundsException e) {
				}
			} else {
				// Rows past the loaded data keep the spinner for the paged list, where another
				// page may arrive. They are blanked in search mode, where everything arrives in
				// one response.
				if (!isSearch) {
					cell.loading.setVisibility(View.VISIBLE);
				} else {
					cell.loading.setVisibility(View.GONE);
				}

				cell.itemDate.setText("");
				cell.itemPay.setText("");
				cell.itemImg.setImageDrawable(null);
				cell.cardName.setText("");
				cell.itemName.setText("");
				cell.layout.setOnClickListener(null);
			}

			// Drawing any row dismisses the modal loading dialog, which is how the paged list ends
			// its loading state once rows render.
			LoadingDialog.modalOffLoading();
			return view;
		}
	};

	private String orderItmeCounts;
	private String plain_card_no = "";
	private String time = "";
	private String approval = "";
	private String account_amount;
	private String account_tax;

	/**
	 * The per-row lists are emptied so listLayout can rebuild them as rows are redrawn. A reload
	 * happens only when the host flag is set. The flag is cleared only after the network check
	 * passes, so with no network the next resume tries again. setListShow turns row taps back on.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 초기화 작업
		approval_amount.clear();
		approval_date.clear();
		approval_no.clear();
		net_id.clear();
		order_no.clear();
		card.clear();
		explain.clear();
		type.clear();
		photoList.clear();
		orderList.clear();
		installment.clear();
		card_name.clear();
		lbl_data.clear();
		get_date.clear();
		array_amount.clear();
		array_tax.clear();
		array_comment.clear();
		product_list.clear();

		RootTransactions rootTransactions_exist = (RootTransactions) getActivity();
		boolean update = rootTransactions_exist.getUpdateList();
		if (update) {
			isSearch = false;
			LoadingDialog.modalOnLoading(getActivity(), "서버에서 목록을 받아오고 있습니다.");
			if (KkokjeeUtil.networkCheck(getActivity())) {
				setList();
				rootTransactions_exist.setUpdateList(false);
			} else {
				LoadingDialog.modalOffLoading();
				KkokjeeUtil.errToast(getActivity(), "네트워크 환경을 확인해주세요.");
			}
		}
		setListShow();
	}

	/**
	 * Sets the host's update flag, then brings RootTransactions back with CLEAR_TOP|SINGLE_TOP.
	 * This closes activities above it and reuses the existing instance, so the next onResume here
	 * reloads page one.
	 */
	private void onRefresh() {
		((RootTransactions) getActivity()).setUpdateList(true);
		Intent intent = new Intent(getActivity(), RootTransactions.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Must run after onCreateView has inflated view, since every lookup goes through it. This
	 * fragment handles all five buttons in onClick.
	 */
	private void init() {
		prefUtil = new PrefUtil(context);

		list_transaction = (ListView) view.findViewById(R.id.transactions_listview);

		btn_cancel_previous_deal = (Button) view.findViewById(R.id.btn_cancel_previous_deal);
		btn_cancel_deal_direct = (Button) view.findViewById(R.id.btn_cancel_deal_direct);
		transactions_deal_search_layout = (LinearLayout) view.findViewById(R.id.transactions_deal_search_layout);
		search_result_txt = (TextView) view.findViewById(R.id.search_result_txt);
		search_result_count_txt = (TextView) view.findViewById(R.id.search_result_count_txt);
		search_result_amount_txt = (TextView) view.findViewById(R.id.search_result_amount_txt);
		btn_list = (TextView) view.findViewById(R.id.btn_list);
		transactions_countview = (TextView) view.findViewById(R.id.transactions_countview);
		btn_arrow_pre = (ImageView) view.findViewById(R.id.btn_arrow_pre);
		btn_arrow_next = (ImageView) view.findViewById(R.id.btn_arrow_next);

		btn_cancel_previous_deal.setOnClickListener(this);
		btn_cancel_deal_direct.setOnClickListener(this);
		btn_arrow_pre.setOnClickListener(this);
		btn_arrow_next.setOnClickListener(this);
		btn_list.setOnClickListener(this);

		product_data = new ProductData();

	}

	@Override
	public void onClick(View v) {
		// Scans the loaded rows in list order and offers to cancel the first non-cancel
		// transaction whose regdate is within the last hour. A regdate that fails to parse throws
		// into the catch below, which ends the scan without showing any dialog.
		if (v == btn_cancel_previous_deal) {
			String txt;
			if(enable_cancel.equals("yes")) {
				Boolean check = false;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
				try {
					txt = "";
					String cancelDate = "";
					CustomLog.e("test Custuon DAte ", jsonObjects.toString());
					for (JSONObject json : jsonObjects) {
						if (json.getString("transaction_type").equalsIgnoreCase("cancel")) {
							continue;
						}
						formatter.parse(json.getString("regdate"));
						long l = formatter.parse(json.getString("regdate")).getTime();

						// 최근 한 시간 이내의 거래만 직전 취소 대상
						if (timeComparison(l)) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy년MM월dd일HH:mm");
							String CancelTime = sdf.format(new Date(l));
							cancelDate = CancelTime;
							CustomLog.i(TAG, "an hour ago: " + cancelDate);

							// orderList is rebuilt for the matched transaction only. The confirm
							// dialog later passes it to CardCancelSign.
							orderList.clear();
							JSONArray json_i = json.getJSONArray("items");

							if (json_i.length() != 0) {

								// The summary text uses only the first product. With three
								// products named A, B and C it becomes "A외 2개"; with no products
								// txt stays empty and one ProductData carries the amount and
								// comment instead.
								for (int i = 0; i < json_i.length(); i++) {

									JSONObject order = new JSONObject(json_i.getString(i));

									if (i == 0) {
										txt = order.getString("name") + "외 " + (json_i.length() - 1) + "개";
									}

									product_data = (new ProductData(order.getString("name"), order.getString("price").toString(), order.getString("no"), order.getString("count").toString(), "", ""));
									orderList.add(product_data);
								}

							} else {

								product_data = (new ProductData(null, json.getString("amount"), null, null, "", json.getString("comment")));
								orderList.add(product_data);
							}

							DecimalFormat df = new DecimalFormat("#,###");
							// Amount shown in the dialog is amount plus tax, grouped by thousands.
							// For example, 50000 plus 5000 becomes "55,000".
							amount = df.format(Long.parseLong(json.getString("amount"))+ Long.parseLong(json.getString("tax")));

							int deal_code;
							// Maps the type to the same codes listLayout records: card 11, cash
							// 12, anything else 13.
							if (json.getString("type").equalsIgnoreCase("card")) {
								deal_code = 11;
							} else if (json.getString("type").equalsIgnoreCase("cash")) {
								deal_code = 12;
							} else {
								deal_code = 13;
							}

							onCancelPreviousDealDialog(
									"거래일시:" + cancelDate
									, "카드정보:" + json.getString("plain_card_no")
									, "승인번호:" + json.getString("approval_no")
									, "승인금액:" + amount + "원"
									, "상품설명:" + txt, deal_code, json).show();

							// Stops at the first match, so at most one confirm dialog opens per
							// tap.
							check = true;
							break;
						}
					}
					if (!check) {
						onCreateDialog(1).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				onCreateDialog(0).show();
			}
		} else if (v == btn_cancel_deal_direct) {
			onCancelDealDirectDialog().show();
		} else if (v == btn_arrow_pre) {
			// Going back: with BtnChoice 1, getDay moves sDate back one day and updates sdate_str,
			// so dates and datee are both the new day. Day D becomes day D-1, and eDate follows
			// it.
			jsonObjects.clear();
			if (BtnChoice == 1) {
				String dates = getDay(sDate.getTime(), 1, true);
				String datee = sdate_str;

				edate_str = datee;
				eDate = sDate;

				CustomLog.i(TAG, "first: " + dates + "    last: " + datee);
				setList(dates, datee, true);
			} else if (BtnChoice == 6) {
				String datee = sdate_str;

				edate_str = datee;
				eDate = sDate;

				String dates = getDay(sDate.getTime(), 6, true);
				CustomLog.i(TAG, "first: " + dates + "    last: " + datee);
				setList(dates, datee, true);
			} else if (BtnChoice == 14) {
				String datee = sdate_str;

				edate_str = datee;
				eDate = sDate;

				String dates = getDay(sDate.getTime(), 14, true);
				CustomLog.i(TAG, "first: " + dates + "    last: " + datee);
				setList(dates, datee, true);
			} else if (BtnChoice == 30) {

				// getFirstMonthDay moves sdate_str to the first day of the previous month, and
				// getLastMonthDay then reads that new sdate_str. The result is the whole previous
				// month; sDate and eDate are not touched here.
				String dates = getFirstMonthDay(-1, sdate_str);
				String datee =  getLastMonthDay(sdate_str);
				CustomLog.i(TAG, "first: " + dates + "    last: " + datee);
				setList(dates, datee, true);
			}
		} else if (v == btn_arrow_next) {
			jsonObjects.clear();
			// Going forward: with BtnChoice 1, getDay moves eDate ahead one day, and sDate and
			// sdate_str copy it. The one-day window moves from day D to D+1.
			if (BtnChoice == 1) {
				String dates = getDay(eDate.getTime(), 1, false);
				String datee = dates;

				sdate_str = edate_str;
				sDate = eDate;

				CustomLog.i(TAG, "first: " + dates + "    last: " + datee);
				setList(dates, datee, true);
			} else if (BtnChoice == 6) {
				String dates = edate_str;

				sdate_str = dates;
				sDate = eDate;

				String datee = getDay(eDate.getTime(), 6,false);
				CustomLog.i(TAG, "first: " + dates + "    last: " + datee);
				setList(dates, datee, true);
			} else if (BtnChoice == 14) {
				String dates = edate_str;

				sdate_str = dates;
				sDate = eDate;

				String datee = getDay(eDate.getTime(), 14, false);
				CustomLog.i(TAG, "first: " + dates + "    last: " + datee);
				setList(dates, datee, true);
			} else if (BtnChoice == 30) {
				// The start becomes the first day of the next month, and getLastMonthDay uses that
				// updated sdate_str to find its last day.
				String dates = getFirstMonthDay(1, sdate_str);
				String datee = getLastMonthDay(sdate_str);
				CustomLog.i(TAG, "first: " + dates + "    last: " + datee);
				setList(dates, datee, true);
			}
		} else if (v == btn_list) {
			// Hides the search summary and empty view, then goes back to the full paged list
			// through onRefresh.
			transactions_countview.setVisibility(View.GONE);
			transactions_deal_search_layout.setVisibility(View.GONE);

			onRefresh();
		}
	}

	/**
	 * Returns null for any id outside 0 to 7, and callers call show() on the result directly.
	 * Cases 4 and 5 read message and data when the dialog is built, so those fields must already
	 * hold the response.
	 */
	private Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		CustomDialogTypeShortButton.Builder builder = null;
		switch (id) {
		case 0: { // 거래취소 권한이 없음.
			builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("거래를 취소할 수 있는 권한이 없습니다.")
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			dialog = builder.create();
			break;
		}
		case 1: { // 직전 취소 가능한 거래가 없음
			builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("직전 취소 가능한 거래가 없습니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

			dialog = builder.create();
			break;
		}
		case 2: { // 결제 취소에 성공
			builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("결제가 취소되었습니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {						
								dialog.dismiss();
							}
						});
			dialog = builder.create();
			break;
		}
		case 3: { // 서버 접속에 실패
			builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.").setNegativeButton("예",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}
		case 4: { // 취소 요청 실패
			builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("취소실패\n"+message).setNegativeButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		case 5: { // 검색 데이터 요청 실패.
			builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("검색실패\n"+data).setNegativeButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		case 6: {
			builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("검색된 데이터가 없습니다\n다시 입력해주세요").setNegativeButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		} case 7: { // 직전 취소 가능한 거래가 없음
			builder = new CustomDialogTypeShortButton.Builder(context);
			builder.setMessage("직전 취소 가능한 거래가 없습니다.")
					.setNegativeButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});

			dialog = builder.create();
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	/**
	 * On confirm, a card sale (code 11) goes to CardCancelSign unless the "dongle" preference is
	 * "k2smart". Every other case posts the cancel request, then checks code in the runnable and
	 * shows either success with a refresh or the failure dialog.
	 */
	private Dialog onCancelPreviousDealDialog( String date, String cardNum, String approvalNum,
			String approvalPrice, String info,final int dealListType, final JSONObject json) {
		Dialog dialog = null;
		CancelPreviousDealDialog.Builder builder = null;

		CustomLog.e("create Dialog ", json.toString());

			builder = new CancelPreviousDealDialog.Builder(context);

			builder.setData(date, cardNum, approvalNum, approvalPrice, info)
				.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (dealListType == 11 && !prefUtil.getPrefData("dongle", "").equals("k2smart")) {
							Intent intent_sign = new Intent(getActivity(), CardCancelSign.class);
							Bundle bundle = new Bundle();

							try {

								// The regdate is reformatted as "yyyy년MM월dd일HH:mm". The same
								// string is used for both lbl_data and get_date.
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
								long l = formatter.parse(json.getString("regdate")).getTime();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy년MM월dd일HH:mm");
								String dateStr = sdf.format(new Date(l));

								bundle.putString("order_no", json.getString("no"));
								bundle.putString("net_cancel", json.getString("net_id"));
								// "amount" carries the total with tax, while "receipt_total"
								// carries the pre-tax amount alone.
								bundle.putString("amount", "" + (Long.parseLong(json.getString("amount")) + Long.parseLong(json.getString("tax"))));
								bundle.putString("no", json.getString("no"));
								bundle.putString("buyInstalment", json.getString("card_installment_month"));
								bundle.putString("lbl_card_data", json.getString("plain_card_no"));
								bundle.putString("lbl_data", dateStr);
								bundle.putString("cardName", json.getString("card_name"));
								bundle.putString("tax", json.getString("tax"));
								bundle.putString("receipt_total", json.getString("amount"));
								bundle.putString("lbl_no", json.getString("approval_no"));
								bundle.putString("get_date", dateStr);
								// The employee name is optional; if the field is missing, it is
								// skipped without affecting the bundle.
								try {
									PayAtSingleton atSingleton = PayAtSingleton.getInstance();
									atSingleton.setEmpName(json.getString("name"));
									CustomLog.e("Log", atSingleton.getEmpName());
								} catch (Exception e ) {
								}
								// orderList was filled by the onClick scan for this same
								// transaction just before the dialog opened.
								bundle.putSerializable("Product_Date", orderList);
								intent_sign.putExtras(bundle);
								startActivity(intent_sign);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// The runnable runs through the handler after the response fields are
							// stored, so code already holds this request's result.
							httpConnectCancelPrevious(new Runnable() {
								public void run() {
									// 응답 코드로 취소 성공 여부 확인
									if (code.equals("200")) {
										onCreateDialog(2).show();
										onRefresh();
									} else {
										onCreateDialog(4).show();
									}
								}
							}, dealListType, json);
						}
					}
				 })
				.setNegativeButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				 });
			dialog = builder.create();


		return dialog;
	}

	/**
	 * Offers three preset ranges ending today, plus a direct search by approval number and date.
	 * Each choice clears the loaded rows and sets BtnChoice so the arrows step in the matching
	 * unit.
	 */
	private Dialog onCancelDealDirectDialog() {
		Dialog dialog = null;
		final CancelDealDirectDialog.Builder cancel_deal_direct_dialogBuilder = new CancelDealDirectDialog.Builder(
				context);

		cancel_deal_direct_dialogBuilder
				.set7DaysButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						jsonObjects.clear();
						// getToDay must run first, because it resets eDate to now and getDay reads
						// eDate. The start is six days back, giving seven days including today.
						String datee = getToDay();
						String dates = getDay(eDate.getTime(), 6, true);

						BtnChoice = 6;
						setList(dates, datee, true);
					}
				})
				.set15DaysButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						jsonObjects.clear();
						String datee = getToDay();
						// The start is fourteen days before today, giving fifteen days including
						// today, and BtnChoice 14 makes the arrows step by that span.
						String dates = getDay(eDate.getTime(), 14, true);

						BtnChoice = 14;
						setList(dates, datee, true);
					}
				})
				.set1MonthButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						jsonObjects.clear();
						String datee = getToDay();
						// The range runs from the first day of the current month up to today.
						// BtnChoice 30 makes the arrows move by whole months from there.
						String dates = getFirstMonthDay(0, datee);
						edate_str = datee;

						BtnChoice = 30;
						setList(dates, datee, true);
					}
				})
				.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// data[0] is sent as approval_no and data[1] as approval_date, matching
						// the order setList uses when mode is false.
						String[] data = cancel_deal_direct_dialogBuilder
								.returnData();
						dialog.dismiss();
						jsonObjects.clear();
						BtnChoice = 1;


						try {
								// A non-empty date becomes both sDate and eDate, with BtnChoice 1.
								// An unparseable date is logged, and the old window stays.
								if(!data[1].equals("")) {
									sDate = formatter.parse(data[1]);
									eDate = formatter.parse(data[1]);
								}
						} catch (ParseException e) {
							e.printStackTrace();
						}


						CustomLog.i(TAG, "data[0]: " + data[0]
								+ "    data[1]: " + data[1]);
						setList(data[0], data[1], false);
					}
				});
		dialog = cancel_deal_direct_dialogBuilder.create();

		return dialog;
	}

	/**
	 * Besides returning today's string, this resets today, eDate and edate_str, which later date
	 * steps read.
	 */
	private String getToDay() {
		today = new Date();
		eDate = today;
		edate_str = formatter.format(today);
		return edate_str;
	}

	/**
	 * An unparseable dt falls back to the current date. The result is also stored in edate_str.
	 * For a dt in February of a leap year, the result is the 29th.
	 */
	private String getLastMonthDay(String dt) {
		Calendar cal = Calendar.getInstance();

		Date date = new Date();
		try {
			date = formatter.parse(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(date);
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

		edate_str = formatter.format(cal.getTime());
		return edate_str;
	}

	/**
	 * Moves month months from dt, then sets the day to 1, so clamping by Calendar.add (for example
	 * from the 31st) has no effect. The result is also stored in sdate_str.
	 */
	private String getFirstMonthDay(int month, String dt) {
		Calendar cal = Calendar.getInstance();

		Date date = new Date();
		try {
			date = formatter.parse(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		cal.setTime(date);
		cal.add(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		sdate_str = formatter.format(cal.getTime());
		return sdate_str;
	}

	/**
	 * mode true moves back from current and updates sDate/sdate_str. mode false moves forward and
	 * updates eDate/edate_str. Callers rely on these side effects as well as the return value.
	 */
	private String getDay(long current, int days, boolean mode) {
		if (mode) {
			sDate = setDay(current, days, true);
			sdate_str = formatter.format(sDate);
			return sdate_str;
		} else {
			eDate = setDay(current, days, false);
			edate_str = formatter.format(eDate);
			return edate_str;
		}
	}

	/**
	 * Each day is a fixed 86,400,000 ms. The long literal keeps the product from overflowing int:
	 * 30 days is 2,592,000,000 ms, above the int maximum.
	 */
	public Date setDay(long current, int day, boolean mode) {
		Date date = new Date();
		if (mode) {
			date.setTime(current - day * 86400000L);
		} else {
			date.setTime(current + day * 86400000L);
		}
		return date;
	}

	/**
	 * Turns "yyyy-MM-dd" into "yyyy년 MM월 dd일 " with a trailing space so the HH:mm appended by
	 * callers reads correctly. Input shorter than ten characters is returned unchanged.
	 */
	public static String getCurrentTime(String date) {
		String CurDate = date;

		try {
			CurDate = date.substring(0, 4) + "년 " + date.substring(5, 7) + "월 " + date.substring(8, 10) + "일 ";
		} catch (Exception e) {
		}
		return CurDate;
	}

	/**
	 * True when time is no more than 3,600,000 ms (one hour) before now. Times in the future also
	 * count as true.
	 */
	public boolean timeComparison(long time) {
		long currentTime = System.currentTimeMillis();
		if (time >= currentTime - 3600000) {
			return true;
		} else {
			return false;
		}
	}

	public void setListShow() {
		this.isShow = true;
	}

	public void setListHide() {
		this.isShow = false;
	}

	/**
	 * Loads the unfiltered list one page at a time. The adapter starts at page 1, and DidClickMore
	 * builds the next request by adding one to the page value. For example, ["page","3","token",t]
	 * becomes ["page","4","token",t].
	 */
	private void setList() {
		jsonObjects = new ArrayList<>();
		listSize = 0;
		adapter_transaction = new CustomConnectedListAdapter(customListView, true, getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(getActivity()), ConnectAddr.getTransaction(getActivity()), new String[]{"page", "1", "token", accountToken},
				new CustomConnectedListAdapter.DidClickMore() {
					@Override
					public String[] changedParam(String[] oldParams) {
						int i = Integer.valueOf(oldParams[1]);
						return new String[]{oldParams[0], String.valueOf(++i), "token", accountToken};
					}
				}, new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> re) {
				// Pages are appended, and listSize keeps the running total. Loading is dismissed
				// here only when nothing came back; otherwise listLayout dismisses it once rows
				// draw.
				jsonObjects.addAll(re);
				listSize += re.size();
				if (listSize == 0) {
					TextView tx = (TextView) view.findViewById(R.id.transactions_countview);
					tx.setVisibility(View.VISIBLE);
					LoadingDialog.modalOffLoading();
				} else {
					list_transaction.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
				builder.setMessage("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.").setNegativeButton("예",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}, getActivity(), "items");

		list_transaction.setAdapter(adapter_transaction);
		// A zero cache color hint together with a transparent background lets the list scroll over
		// its parent background without the default cache-color fill.
		list_transaction.setCacheColorHint(0);
		list_transaction.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * mode true searches by sdate/edate and shows the arrow buttons. mode false searches by
	 * approval number and date and hides them. A null DidClickMore means the search result arrives
	 * in one request with no further pages.
	 */
	private void setList(String dates, String datee, final boolean mode) {

		LoadingDialog.modalOnLoading(context, "거래 검색중...");

		isSearch = true;
		String sourceString = "";
		String[] param;
		if (mode) { // 1일, 7일, 15일, 1월
			param = new String[]{"token", accountToken, "sdate",
					dates, "edate", datee};
			search_result_txt.setText(dates + " ~ " + datee + " 검색결과");
			btn_arrow_pre.setVisibility(View.VISIBLE);
			btn_arrow_next.setVisibility(View.VISIBLE);
		} else { // 일자
			btn_arrow_pre.setVisibility(View.GONE);
			btn_arrow_next.setVisibility(View.GONE);
			param = new String[]{"token", accountToken,
					"approval_no", dates, "approval_date", datee};

			// The title covers both fields, only the approval number, or only the date, whichever
			// are filled in.
			if (!dates.equals("") && !datee.equals("")) {
				search_result_txt.setText(datee + "의 " + dates + " 검색결과");
			} else if (!dates.equals("") && datee.equals("")) {
				search_result_txt.setText(dates + " 검색결과");
			} else {
				search_result_txt.setText(datee + " 검색결과");
			}

		}
		// The summary resets to zero before the request. Replacing the only "0" wraps it in a blue
		// font tag for Html.fromHtml.
		sourceString = "총 0건".replace("0", "<font color=\"#43a3da\">" + 0 + "</font>");
		search_result_count_txt.setText(Html.fromHtml(sourceString));

		sourceString = "총 매출 0원".replace("0", "<font color=\"#43a3da\">" + 0 + "</font>");
		search_result_amount_txt.setText(Html.fromHtml(sourceString));

		// Replacing the list rather than clearing it drops rows from the earlier query. listLayout
		// reads this field, so it sees the new list.
		this.jsonObjects = new ArrayList<>();

		try {
			adapter_transaction = new CustomConnectedListAdapter(customListView,
					true, getResources().getString(R.string.kkokjeeProtocol),
					ConnectAddr.getHost(getActivity()),
					ConnectAddr.getTransaction(getActivity()), param,
					null, new AsyncHttpConnecter.ConnectorObsever() {
				@Override
				public void connectionSuccess(ArrayList<JSONObject> re) {
					try {
						jsonObjects.addAll(re);
						CustomLog.i(TAG, "jsonObjects:  " + jsonObjects.size());
						if (re.size() == 0) {
							transactions_deal_search_layout.setVisibility(View.VISIBLE);
							transactions_countview.setVisibility(View.VISIBLE);
						} else {

							transactions_deal_search_layout.setVisibility(View.VISIBLE);
							transactions_countview.setVisibility(View.GONE);

							long sum_amount = 0;
							DecimalFormat df = new DecimalFormat("#,###");

							// The count includes cancel rows. The number is wrapped in a blue font
							// tag the same way as the zero placeholder.
							String formattedValue_count = df.format(re.size());

							String sourceString = "총 " + formattedValue_count + "건";
							sourceString = sourceString.replace(formattedValue_count
									, "<font color=\"#43a3da\">" + formattedValue_count + "</font>");
							search_result_count_txt.setText(Html.fromHtml(sourceString));

							// Cancel rows are left out of the sales total, and sales add amount
							// plus tax. For example, two sales of 10000+1000 and one cancel give
							// 22,000.
							for (JSONObject jsonObject : re) {
								if (!jsonObject.getString("transaction_type").equals("cancel")) {
									sum_amount += Long.parseLong(jsonObject.getString("amount"))
											+ Long.parseLong(jsonObject.getString("tax"));
								}
							}

							String formattedValue_amount = df.format(sum_amount);

							sourceString = "총 매출 " + formattedValue_amount + "원";
							sourceString = sourceString.replace(formattedValue_amount, "<font color=\"#43a3da\">" + formattedValue_amount + "</font>");
							search_result_amount_txt.setText(Html.fromHtml(sourceString));

							list_transaction.setVisibility(View.VISIBLE);
						}
						LoadingDialog.modalOffLoading();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void connectionFail() {
					LoadingDialog.modalOffLoading();
					CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
					builder.setMessage("서버 접속에 실패하였습니다.\n네트워크를 확인해주세요.").setNegativeButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}, getActivity(), "items");
		} catch (Exception e) {
			e.printStackTrace();
			CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
			builder.setMessage("서버 접속에 실패하였습니다.").setNegativeButton("예",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		list_transaction.setAdapter(adapter_transaction);
		list_transaction.setCacheColorHint(0);
		list_transaction.setBackgroundColor(Color.TRANSPARENT);
		adapter_transaction.notifyDataSetChanged();
	}

	/**
	 * Only protocol code 140002 sends a request; any other code does nothing. Response values go
	 * into shared fields. Scalar fields keep the last item's values, while orderList and photoList
	 * grow with every product. The runnable is posted to the handler of the calling thread after
	 * parsing.
	 */
	protected void httpConnectDealSearch(final Runnable runnable,
			int httpProtocolCode, String approval_amount, String approval_date,
			String approval_no) {

		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever connectorObsever = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> re) {
				for (final JSONObject jsonObject : re) {
					try {
						code = jsonObject.getString("code");
						message = jsonObject.getString("message");
						JSONArray items_list = jsonObject.getJSONArray("items");
						count = items_list.length();
						for (int i = 0; i < items_list.length(); i++) {

							// Items are parsed only when the response code is "200".
							if (code.equals("200")) {
								JSONObject items_object = new JSONObject(
										items_list.getString(i));

								int idx = items_object.getString("regdate")
										.indexOf("T");

								date = items_object.getString("regdate")
										.substring(0, idx);
								time = items_object.getString("regdate")
										.substring(idx + 1, 16);

								account_type = items_object.getString("type");

								approval = items_object
										.getString("approval_no");

								account_amount = items_object
										.getString("amount");
								account_tax = items_object.getString("tax");
								account_net_id = items_object
										.getString("net_id");
								account_order_no = items_object
										.getString("no");
								buyInstalment = items_object.getString("card_installment_month");
								lbl_card_data = items_object.getString("plain_card_no");
								cardName = items_object.getString("card_name");


								JSONArray order = new JSONArray(items_object.getString("items"));
								// Each product adds a row to orderList and its photo to photoList.
								// A transaction with no products adds one row carrying its amount,
								// plus its comment when non-empty.
								if (order.length() != 0) {
									for (int j = 0; j < order.length(); j++) {

										JSONObject item_i = new JSONObject( order.getString(j));

										product_data = (new ProductData(item_i.getString("name"),
												item_i.getString("price"),
												item_i.getString("no"),
												item_i.getString("count"), "", ""));

										orderList.add(product_data);
										photoList.add(item_i.getString("photo"));
									}
								} else if (items_object.getString("comment").length() != 0) {
									product_data = (new ProductData(null, account_amount, null, null, "", items_object.getString("comment")));
									orderList.add(product_data);
								} else {
									product_data = (new ProductData(null, account_amount, null, null, "", ""));
									orderList.add(product_data);
								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				handler.post(runnable);
				LoadingDialog.modalOffLoading();
			}

			@Override
			public void connectionFail() {
				onCreateDialog(3).show();
			}
		};

		switch (httpProtocolCode) {

		case 140002: {
			isSearch = true;
			LoadingDialog.modalOnLoading(context, "거래 검색중...");
			AsyncHttpConnecter connect = new AsyncHttpConnecter(
					getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(context),
					Integer.parseInt(ConnectAddr.getkkokjeePort(context)),
						ConnectAddr.getTransaction(context), connectorObsever, context);

			connect.startConnectExecute(
					"token", accountToken,
					"approval_amount", approval_amount,
					"approval_date", approval_date,
					"approval_no", approval_no);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * The endpoint depends on cancelType: 13 goes to the cash receipt cancel, 12 to the cash
	 * cancel, and anything else to the card cancel. Each one is sent net_id, order_no and the
	 * token. The response fills data, code and message before the runnable is posted.
	 */
	protected void httpConnectCancelPrevious(final Runnable runnable,
			final int cancelType, final JSONObject json) {
		LoadingDialog.modalOnLoading(context, "거래 취소 요청중 입니다.");

		final Handler handler = new Handler();
		AsyncHttpConnecter.ConnectorObsever connectorObsever = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> re) {
				for (final JSONObject jsonObject : re) {
					try {
						LoadingDialog.modalOffLoading();
						data = jsonObject.getString("data");
						code = jsonObject.getString("code");
						message = jsonObject.getString("message");
					} catch (JSONException e) {
					}
				}
				handler.post(runnable);
			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();
				onCreateDialog(3).show();
			}
		};
		try {
			AsyncHttpConnecter pastConnect = null;
			if(cancelType == 13) {

				pastConnect = new AsyncHttpConnecter(
						getResources().getString(R.string.kkokjeeProtocol),
						ConnectAddr.getHost(context),
						Integer.parseInt(ConnectAddr.getkkokjeePort(context)),
						ConnectAddr.getCashReceiptCancel(context), connectorObsever, context);

				pastConnect.startConnectExecute(
						"net_id", json.getString("net_id"),
						"order_no", json.getString("no"),
						"token", accountToken);
			} else if(cancelType == 12) {
				pastConnect = new AsyncHttpConnecter(
						getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(context),
						Integer.parseInt(ConnectAddr.getkkokjeePort(context)),
						ConnectAddr.getCashCancel(context), connectorObsever, context);

				pastConnect.startConnectExecute(
						"net_id", json.getString("net_id"),
						"order_no", json.getString("no"),
						"token", accountToken);
			} else {

				pastConnect = new AsyncHttpConnecter(
						getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(context),
						Integer.parseInt(ConnectAddr.getkkokjeePort(context)),
						ConnectAddr.getKkokjeeCancel(context), connectorObsever, context);

				pastConnect.startConnectExecute(
						"net_id", json.getString("net_id"),
						"order_no", json.getString("no"),
						"token", accountToken);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holder kept as a row view's tag so recycled rows skip findViewById. The constructor ignores
	 * its argument, and listLayout fills the fields.
	 */
	class TransactionsCell {
		TextView itemDate = null;
		RelativeLayout loading = null;
		ImageView itemImg = null;
		TextView itemPay = null;
		TextView itemName = null;
		RelativeLayout layout = null;
		TextView cardName = null;

		public TransactionsCell(View view) {
		}
	}	
}
