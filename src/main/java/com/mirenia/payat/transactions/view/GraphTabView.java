/*
 * Shows a sales chart screen with two tabs, one drawing a three-period cash and card bar chart and
 * one drawing a per-staff share pie chart, both from one statistics endpoint. The period unit is
 * month or day, taken from the launching intent and switchable at runtime; it picks the shared
 * date formatter, the date arithmetic and the request interval. Navigation (previous, next, date
 * picker, unit toggle) rewrites endDate, edate and sdate and then calls graphInit, which picks the
 * request by the selected tab tag. Each response handler fills shared fields (totals, series,
 * values, Y maximum) and then calls drawRodGraph, which replaces the view inside the tab's
 * GraphSubFragment.
 */
package com.mirenia.payat.transactions.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;
import com.mirenia.view.TimeBarChart;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the previous and next buttons, the date label and the unit
 * toggle; GraphTabManeger calls back into graphInit on every tab switch.
 */
public class GraphTabView extends FragmentNaviActivity implements View.OnClickListener {

	private TextView lbl_title;
	private Button btn_graphChange;

	private RelativeLayout btn_nextview, btn_preview;
	private TextView lbl_DatePicker;
	private TextView lbl_total;
	/**
	 * Date last chosen or defaulted, with mMonth 1-based (January is 1); the date picker receives
	 * mMonth - 1 because it counts months from 0.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Compared with type by equals; any type string other than MONTH, including DAY, takes the
	 * daily branches everywhere.
	 */
	public static String MONTH = "MONTH";
	public static String DAY = "day";

	/**
	 * Tab tags; they double as fragment tags, which is how drawRodGraph finds each tab's fragment
	 * again.
	 */
	private static String STAFF = "STAFF";
	private static String INDIVIDUAL = "INDIVIDUAL";

	/**
	 * edate and sdate are endDate and selData rendered with formatter; interval mirrors type and
	 * group is "none" or "user" depending on the tab, and all four become request parameters.
	 */
	private String edate, sdate, interval, group;
	String token;
	/**
	 * Static and reassigned on every unit change, so its pattern ("yyyy-MM" or "yyyy-MM-dd")
	 * always has to agree with type before any date is formatted or parsed.
	 */
	static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM",
			Locale.KOREA);

	String accountCode;
	String accountData;

	Date endDate;
	Date selData;
	Date today;
	/**
	 * Pie data for the staff tab; rebuilt in the staff response handler and handed to the pie
	 * chart in drawRodGraph.
	 */
	CategorySeries series = new CategorySeries("직원별 실적");
	public GraphTabManeger mTabManager;
	TabHost mTabHost;
	/**
	 * Per-staff totals (cash plus card) keyed by the staff key from the response, cleared at the
	 * start of each staff response.
	 */
	Hashtable<String, Double> tmpValue = new Hashtable<String, Double>();
	String type = null;
	/**
	 * Number of staff entries in the last staff response; drawRodGraph adds exactly this many pie
	 * slice renderers.
	 */
	int maxSize = 0;

	/**
	 * Raw sales sum shown in lbl_total; in the individual tab it counts only the newest of the
	 * three periods, in the staff tab every staff entry.
	 */
	long totalpay = 0;
	/**
	 * Upper bound of the bar chart Y axis; 100 unless a bar value (in thousands) exceeded 100.
	 */
	double maxYvalue = (double) 100;
	/**
	 * Holds exactly two arrays after an individual response, cash at index 0 and card at index 1,
	 * each with three period values.
	 */
	List<double[]> values = new ArrayList<double[]>();

	String message="";
	
	/**
	 * Called after the unit toggle changes type: reapplies the unit's button image, title and
	 * formatter, resets the range to end today and reloads the current tab.
	 */
	void refreshView() {

		if (type.equals(MONTH)) {
			btn_graphChange.setBackgroundResource(R.drawable.btn_tran_day);
			lbl_title.setText("월간 매출");
			formatter = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
		} else {
			btn_graphChange.setBackgroundResource(R.drawable.btn_tran_month);
			lbl_title.setText("일간 매출");
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

		}

		Calendar mCalendar = Calendar.getInstance();
		today = new Date();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH) + 1;
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		endDate = today;
		// The start is two units back, so the range covers three periods, e.g. in daily mode
		// today, yesterday and the day before.
		selData = this.getPreday(endDate, 2);
		interval = type;
		group = "none";
		edate = formatter.format(endDate);
		sdate = formatter.format(selData);
		lbl_DatePicker.setText(edate);
		// Fetches for whichever tab is selected; needs mTabManager already built with a selected
		// tag.
		graphInit();
	}

	/**
	 * Must run before the tab manager is created in onCreate, because adding the first tab
	 * triggers graphInit, which needs formatter, the dates, token and the labels set here.
	 */
	void init() {
		btn_graphChange = (Button) findViewById(R.id.btn_graphChange);
		lbl_title = (TextView) findViewById(R.id.lbl_greaphTitle);

		// Requires the launching intent to carry extras with a "type" string; MONTH gives monthly
		// mode, anything else daily mode.
		type = this.getIntent().getExtras().getString("type");

		if (type.equals(MONTH)) {
			btn_graphChange.setBackgroundResource(R.drawable.btn_tran_day);
			lbl_title.setText("월간 매출");
			formatter = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
		} else {
			btn_graphChange.setBackgroundResource(R.drawable.btn_tran_month);
			lbl_title.setText("일간 매출");
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

		}

		// Session token sent with every statistics request.
		token = PayAtSingleton.getInstance().getToken();

		Calendar mCalendar = Calendar.getInstance();
		today = new Date();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH) + 1;
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		endDate = today;
		selData = this.getPreday(endDate, 2);
		interval = type;
		group = "none";
		edate = formatter.format(endDate);
		sdate = formatter.format(selData);
		CustomLog.d("edate", edate);
		btn_preview = (RelativeLayout) findViewById(R.id.btn_preview_Greaph);
		btn_nextview = (RelativeLayout) findViewById(R.id.btn_nextview_Greaph);
		lbl_total = (TextView) findViewById(R.id.lbl_graph_totle);
		lbl_DatePicker = (TextView) findViewById(R.id.lbl_greaph_datePicker);
		// The label always shows edate, the newest period of the chart.
		lbl_DatePicker.setText(edate);

		btn_nextview.setOnClickListener(this);
		btn_preview.setOnClickListener(this);
		lbl_DatePicker.setOnClickListener(this);
		btn_graphChange.setOnClickListener(this);
	}

	/**
	 * Keeps one fragment per tab inside a single container, attaching the selected tab's fragment
	 * and detaching the previous one; TabHost itself only shows empty placeholder views.
	 */
	public static class GraphTabManeger implements TabHost.OnTabChangeListener {
		private final FragmentActivity mActivity;
		private final TabHost mTabHost;
		private final int mContainerId;
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		private String tagId = null;
		TabInfo mLastTab;
		/**
		 * Per-tab record of tag, fragment class and arguments; fragment stays null until the tab
		 * is first shown, then is reused by attach and detach.
		 */
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * Supplies zero-size placeholder views to TabHost, since the visible content lives in the
		 * separate container managed through fragments.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Null until the first tab change; drawRodGraph checks this before touching any fragment.
		 */
		public String gettabID() {
			return tagId;
		}

		/**
		 * Registers itself as the tab change listener, so every tab switch after construction runs
		 * onTabChanged.
		 */
		public GraphTabManeger(FragmentActivity activity, TabHost tabHost,
				int containerId) {

			mActivity = activity;
			mTabHost = tabHost;
			mContainerId = containerId;
			this.mTabHost.setOnTabChangedListener(this);
		}

		/**
		 * Order of calls matters: the first tab added becomes the current one in TabHost, which
		 * fires onTabChanged and therefore a first data load.
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);

			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			info.fragment = mActivity.getSupportFragmentManager()
					.findFragmentByTag(tag);
			// A fragment restored under this tag after recreation is detached so that onTabChanged
			// can attach it cleanly and no two tab fragments are shown together.
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction mFragmentTransaction = mActivity
						.getSupportFragmentManager().beginTransaction();
				mFragmentTransaction.detach(info.fragment);
				mFragmentTransaction.commit();
			}

			// A repeated tag replaces the earlier entry in mTabs.
			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(String tabId) {
			// The cast means this manager only works when the activity is a GraphTabView.
			GraphTabView _act = (GraphTabView) mActivity;

			// Both branches do the same work; the first call just moves tagId from null to the
			// first tab.
			if (tagId != null) {

				String mTag = tabId;

				tagId = tabId;

				CustomLog.d("Prod", tabId);

				TabInfo newTab = mTabs.get(mTag);
				// Reselecting the same tab skips the fragment swap, but graphInit below still
				// reloads the data.
				if (mLastTab != newTab) {
					FragmentTransaction mFragmentTransaction = mActivity
							.getSupportFragmentManager().beginTransaction();
					if (mLastTab != null) {
						if (mLastTab.fragment != null) {
							mFragmentTransaction.detach(mLastTab.fragment);
						}
					}
					if (newTab != null) {
						if (newTab.fragment == null) {
							newTab.fragment = Fragment.instantiate(mActivity,
									newTab.clss.getName(), newTab.args);
							mFragmentTransaction.add(mContainerId,
									newTab.fragment, newTab.tag);

						} else {
							mFragmentTransaction.attach(newTab.fragment);

						}
					}
					mLastTab = newTab;
					// Executing pending transactions at once lets findFragmentByTag locate the
					// newly added fragment before the async response reaches drawRodGraph.
					mFragmentTransaction.commit();
					mActivity.getSupportFragmentManager()
							.executePendingTransactions();
				}
			} else {
				String mTag = tabId;

				tagId = tabId;

				CustomLog.d("Prod", tabId);

				TabInfo newTab = mTabs.get(mTag);
				if (mLastTab != newTab) {
					FragmentTransaction mFragmentTransaction = mActivity
							.getSupportFragmentManager().beginTransaction();
					if (mLastTab != null) {
						if (mLastTab.fragment != null) {
							mFragmentTransaction.detach(mLastTab.fragment);
						}
					}
					if (newTab != null) {
						if (newTab.fragment == null) {
							newTab.fragment = Fragment.instantiate(mActivity,
									newTab.clss.getName(), newTab.args);
							mFragmentTransaction.add(mContainerId,
									newTab.fragment, newTab.tag);

						} else {
							mFragmentTransaction.attach(newTab.fragment);

						}
					}
					mLastTab = newTab;
					mFragmentTransaction.commit();
					mActivity.getSupportFragmentManager()
							.executePendingTransactions();
				}

			}
			// Every tab change, including the first automatic one, refetches data for the newly
			// selected tab.
			_act.graphInit();
		}
	}

	/**
	 * The selected tag decides both the group parameter ("none" for individual, "user" for staff)
	 * and which response handler runs; a tag matching neither does nothing.
	 */
	public void graphInit() {
		if (mTabManager.tagId.equals(INDIVIDUAL)) {
			this.group = "none";
			graphINDIVIDUALDataget();

		} else if (mTabManager.tagId.equals(STAFF)) {
			this.group = "user";
			graphSTAFFDataget();
		}

	}

	/**
	 * Requests staff figures for the current range and turns them into pie slices labelled with
	 * each staff member's percentage of the total.
	 */
	private void graphSTAFFDataget() {
		AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> arrJsonObj) {

				// Each element resets the totals and map first, so with several elements only the
				// last one's figures reach the chart.
				Iterator<JSONObject> mIter = arrJsonObj.iterator();
				while (mIter.hasNext()) {
					try {
						totalpay = 0;
						maxSize = 0;
						tmpValue.clear();

						JSONObject mJsonObj = mIter.next();
						accountCode = mJsonObj.getString("code");
						accountData = mJsonObj.getString("data");
						message = mJsonObj.getString("message");
						
						CustomLog.d("", accountData);

						// The loading dialog is closed as soon as a response element arrives,
						// whether the code is success or not.
						LoadingDialog.modalOffLoading();

						// Only code "200" is drawn; any other code shows the server message in a
						// one-button dialog.
						if (accountCode.equals("200")) {

							JSONObject mParentItems = null;
							JSONObject mItemsInfo = null;
							try {
								// "data" is a JSON string whose "items" field is itself a JSON
								// string; any parse failure leaves mItemsInfo null and the chart
								// shows no data.
								mParentItems = new JSONObject(accountData);
								mItemsInfo = new JSONObject(
										mParentItems.getString("items"));

							} catch (Exception e) {
							}

							if (mItemsInfo != null) {
								JSONObject mValuseObj = null;
								CustomLog.d("k k ", mItemsInfo.toString());

								String edata = null;
								try {

									edata = edate;
								} catch (Exception e) {
								}

								if (edata != null) {
									CustomLog.d("date value ", edata);

									try {
										// Only the period matching edate (the displayed end
										// period) is used for the pie; a missing key leaves the
										// map empty and totalpay zero.
										mValuseObj = mItemsInfo
												.getJSONObject(edata);
									} catch (Exception e) {
									}

									if (mValuseObj != null) {
										CustomLog.d("date value ",
												mValuseObj.toString());
										try {

											// A new series is created so slices from the previous
											// response are not carried into this one.
											series.clear();
											series = new CategorySeries(
													"직원별 실적");
											// Each key in this object is one staff entry; maxSize
											// must match the number of slices drawn.
											maxSize = mValuseObj.length();
											for (int i = 0; i < mValuseObj
													.length(); i++) {
												CustomLog.d(
														"wlㄴ입 ",
														mValuseObj
																.names()
																.length()
																+ "gogogogogo ");

												double cash = 0;
												double card = 0;
												try {
													CustomLog.d(
															" cash",
															mValuseObj
																	.getJSONObject(
																			mValuseObj
																					.names()
																					.getString(
																							i))
																	.toString());
													// Missing or unparsable cash or card sales count as
													// 0 for that staff member rather than dropping the
													// entry.
													cash = Double
															.parseDouble(mValuseObj
																	.getJSONObject(
																			mValuseObj
																					.names()
																					.getString(
																							i))
																	.getJSONObject(
																			"values")
																	.getJSONObject(
																			"cash")
																	.getString(
																			"sales"));

												} catch (Exception e) {
												}
												try {
													card = Double
															.parseDouble(mValuseObj
																	.getJSONObject(
																			mValuseObj
																					.names()
																					.getString(
																							i))
																	.getJSONObject(
																			"values")
																	.getJSONObject(
																			"card")
																	.getString(
																			"sales"));
												} catch (Exception e) {
												}
												CustomLog.d(
														mValuseObj
																.names()
																.getString(
																		i),
														mValuseObj
																.names()
																.getString(
																		i));
												// Same key twice would overwrite, but JSON object
												// keys are already unique.
												tmpValue.put(mValuseObj
														.names().getString(
																i), (cash + card));
												totalpay += (cash + card);

											}
										} catch (Exception e) {
										}
									}
								}
							}
							
							// Local DecimalFormat that shadows the date formatter field inside
							// this handler; it only groups thousands, e.g. 1234567 becomes
							// 1,234,567.
							DecimalFormat formatter = new DecimalFormat("#,###");

							
							lbl_total.setText("￦" + formatter.format(totalpay));

							// Percent label per slice: e.g. totals 30000 and 10000 give 30000 /
							// 40000 * 100 = 75 and 25, shown as "key: 75.0%" and "key: 25.0%"
							// after decimalScale with 2.
							if (tmpValue != null) {

								Enumeration<String> mkeys = tmpValue.keys();
								while (mkeys.hasMoreElements()) {
									String key = (String) mkeys.nextElement();
									double val = tmpValue.get(key)
											/ totalpay * 100;
									double effect = KkokjeeUtil.decimalScale(val, 2);
									series.add(key + ": " + effect + "%",
											tmpValue.get(key));
								}
							}
							// Drawn even when no staff entry was found; drawRodGraph then shows
							// the no-history image because totalpay is 0.
							drawRodGraph(STAFF);

						} else {
							
							
							CustomDialogTypeShortButton.Builder alert = new CustomDialogTypeShortButton.Builder(
									GraphTabView.this);
							alert.setMessage(message)
									.setNegativeButton("확인",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});

							alert.create().show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public void connectionFail() {
				// On connection failure only the loading dialog is closed; the previous chart
				// stays on screen.
				LoadingDialog.modalOffLoading();

			}
		};

		// The loading dialog stays up until one of the observer callbacks closes it.
		LoadingDialog
				.modalOnLoading(GraphTabView.this, "서버에 접속중입니다");
		
		AsyncHttpConnecter mACon = new AsyncHttpConnecter(
				ConnectAddr.getGr_Protocol(GraphTabView.this),
				ConnectAddr.getGr_Host(GraphTabView.this), Integer
						.parseInt(ConnectAddr.getGr_Port(GraphTabView.this)),

				ConnectAddr.getGr_Statistics(GraphTabView.this),
				observer,
				this);

		// The edate parameter is one period past endDate (next month or next day), while sdate is
		// two periods before endDate.
		mACon.startConnectExecute("edate", formatter.format(getNextday(endDate)), "interval",
				interval, "group", group, "token", token, "sdate",
				sdate);
		System.gc();
	}

	/**
	 * Requests the individual figures and builds the three-period cash and card bar data plus the
	 * Y axis maximum.
	 */
	private void graphINDIVIDUALDataget() {
		AsyncHttpConnecter.ConnectorObsever observer = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> arrJsonObj) {
				Iterator<JSONObject> mIter = arrJsonObj.iterator();
				while (mIter.hasNext()) {
					try {
						// Per response the Y bound restarts at 100 and the total at 0, so a
						// smaller result after a larger one shrinks the axis again.
						maxYvalue = 100;
						totalpay = 0;
						
						double max = 100;
						JSONObject mJsonObj = mIter.next();
						accountCode = mJsonObj.getString("code");
						accountData = mJsonObj.getString("data");
						message = mJsonObj.getString("message");
						CustomLog.d("", accountData);
						LoadingDialog.modalOffLoading();

						if (accountCode.equals("200")) {
							JSONObject mParentItems = null;
							JSONObject mItemsInfo = null;
							
							// Index 0 is two periods before endDate, index 1 one period before and
							// index 2 endDate itself; periods absent from the response stay 0.
							double[] cash = { 0, 0, 0 };
							double[] card = { 0, 0, 0 };

							
							try {
								mParentItems = new JSONObject(accountData);
								mItemsInfo = new JSONObject(
										mParentItems.getString("items"));

							} catch (Exception e) {
							}
							String mValuseObj;
							JSONObject mValuseObj2;
							if (mItemsInfo != null) {
								// getDate(endDate, i, 2) yields the key for each bar, e.g. in
								// monthly mode i = 0 is two months back and i = 2 is endDate's
								// month.
								for (int i = 0; i < 3; i++) {

									mValuseObj = null;

									try {
										CustomLog.d("custumLog",
												getDate(endDate, i, 2)
														+ mItemsInfo.toString());
										// Each item is read as a string and parsed again as JSON;
										// a missing period key leaves mValuseObj null and both
										// bars at 0.
										mValuseObj = mItemsInfo
												.getString(getDate(
														endDate, i, 2));
										CustomLog.d("custumLog",
												mValuseObj);
									} catch (Exception e) {
									}

									if (mValuseObj != null) {

										mValuseObj2 = null;

										try {
											mValuseObj2 = new JSONObject(
													mValuseObj);
										} catch (Exception e) {
											cash[i] = 0;
											card[i] = 0;
										}
										if (mValuseObj2 != null) {
											// Bar heights are in thousands: raw sales / 1000
											// passed through decimalScale with 0 decimal places,
											// while totalpay keeps the raw amount.
											try {
												// 현금 값 입력
												cash[i] = KkokjeeUtil.decimalScale(
														Double.parseDouble(mValuseObj2
																.getJSONObject(
																		"values")
																.getJSONObject(
																		"cash")
																.getString(
																		"sales")) / 1000,
														0);
												CustomLog.d("custumLog",
														cash[i] + "");
												// max tracks the largest value in thousands plus 20
												// of headroom, e.g. card sales 250000 give 250 >
												// 100, so max becomes 270; later smaller values do
												// not lower it.
												if (Double.parseDouble(mValuseObj2
														.getJSONObject(
																"values")
														.getJSONObject(
																"cash")
														.getString("sales")) / 1000 > max)
													max = Double
															.parseDouble(mValuseObj2
																	.getJSONObject(
																			"values")
																	.getJSONObject(
																			"cash")
																	.getString(
																			"sales")) / 1000 + 20;
												// Only the newest period (i == 2) adds to the
												// displayed total, so the label shows endDate's
												// sales, not the three-period sum.
												if (i == 2)
													totalpay += Double
															.parseDouble(mValuseObj2
																	.getJSONObject(
																			"values")
																	.getJSONObject(
																			"cash")
																	.getString(
																			"sales"));

											} catch (Exception e) {
												cash[i] = 0;

											}

											try {
												// 카드 값 입력
												card[i] = KkokjeeUtil.decimalScale(
														Double.parseDouble(mValuseObj2
																.getJSONObject(
																		"values")
																.getJSONObject(
																		"card")
																.getString(
																		"sales")) / 1000,
														0);
												CustomLog.d("custumLog",
														card[i] + "");
												if (Double.parseDouble(mValuseObj2
														.getJSONObject(
																"values")
														.getJSONObject(
																"card")
														.getString("sales")) / 1000 > max)
													max = Double
															.parseDouble(mValuseObj2
																	.getJSONObject(
																			"values")
																	.getJSONObject(
																			"card")
																	.getString(
																			"sales")) / 1000 + 20;

												if (i == 2)
													totalpay += Double
															.parseDouble(mValuseObj2
																	.getJSONObject(
																			"values")
																	.getJSONObject(
																			"card")
																	.getString(
																			"sales"));
											} catch (Exception e) {
												card[i] = 0;
											}

										} else {
											cash[i] = 0;
											card[i] = 0;
										}

									}

								}

							}
							// values is refilled with this response's two fresh arrays, so
							// drawRodGraph always reads exactly cash then card.
							values.clear();
							
							
							DecimalFormat formatter = new DecimalFormat("#,###");

						
							lbl_total.setText("￦" + formatter.format(totalpay));

							values.add(cash);
							values.add(card);
							// Any update of max above puts it past 120, so this adds another fifth
							// of headroom: 270 becomes 270 + 54 = 324; otherwise the axis stays at
							// 100.
							if (max > 120) {
								max = max + max / 5;
								maxYvalue = max;
							}
							else  maxYvalue = (double) 100;

							
							drawRodGraph(INDIVIDUAL);

						} else {

							CustomDialogTypeShortButton.Builder alert = new CustomDialogTypeShortButton.Builder(
									GraphTabView.this);
							alert.setMessage(message)
									.setNegativeButton("확인",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});

							alert.create().show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public void connectionFail() {
				LoadingDialog.modalOffLoading();

			}
		};

		LoadingDialog
				.modalOnLoading(GraphTabView.this, "서버에 접속중입니다");
		AsyncHttpConnecter mACon = new AsyncHttpConnecter(
				ConnectAddr.getGr_Protocol(GraphTabView.this),
				ConnectAddr.getGr_Host(GraphTabView.this), Integer
						.parseInt(ConnectAddr.getGr_Port(GraphTabView.this)),

				ConnectAddr.getGr_Statistics(GraphTabView.this),
				observer,
				this);

		mACon.startConnectExecute("edate", formatter.format(getNextday(endDate)), "interval",
				interval, "group", group, "token", token, "sdate",
				sdate);
		System.gc();

	}

	/**
	 * Rebuilds the chart inside the selected tab's fragment: the type argument picks bar drawing
	 * (individual) or pie drawing (staff), while the fragment is looked up by the currently
	 * selected tag.
	 */
	private void drawRodGraph(String type) {

		if (type.equals(INDIVIDUAL)) {
			CustomLog.d("draw ROd Graph! ! ", "  CA LL ");
			// Does nothing before the first tab change has set a tag.
			if (mTabManager.gettabID() != null) {
				CustomLog.d("draw ROd Graph! ! ", "  M A KE   ");
				GraphSubFragment subFragment = null;

				// Both branches look up the fragment under the current tag; the lookup depends on
				// onTabChanged having added that fragment under the same tag.
				if (mTabManager.tagId.equals(INDIVIDUAL)) {
					CustomLog.d("MONTH ", "MONTH !!  ");
					subFragment = (GraphSubFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabManager.tagId);
				}

				else if (mTabManager.tagId.equals(STAFF)) {
					CustomLog.d("DAY ", "DAY !!  ");
					subFragment = (GraphSubFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabManager.tagId);
				}

				CustomLog.d("valuse Data ", values.get(0).toString());

				// Old chart view is removed first so each draw leaves exactly one chart in the
				// fragment.
				subFragment.removView();

				String[] titles = new String[] { "현금", "카드" };

				int[] colors = new int[] { Color.parseColor("#FF414649"),
						Color.parseColor("#FF43a3da") };

				XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

				renderer.setLegendTextSize(18);

				// Two series renderers, in the same order as titles and values: index 0 cash (dark
				// grey), index 1 card (blue).
				for (int i = 0; i < 2; i++) {

                     int color = colors[i];

					SimpleSeriesRenderer r = new SimpleSeriesRenderer();

					r.setColor(color);

					renderer.addSeriesRenderer(r);

				}
				
				renderer.setDisplayChartValues(true);
				renderer.setBackgroundColor(Color.TRANSPARENT);

				renderer.setAxisTitleTextSize(18);
				renderer.setLabelsTextSize(18);

				// The X range 0.5 to 3.5 frames three category positions, matching the three
				// values per series.
				renderer.setXAxisMin(0.5);
				renderer.setXAxisMax(3.5);
				renderer.setYAxisMin(0);
				renderer.setChartValuesTextSize(13);
				// Y axis top comes from maxYvalue computed in the individual response handler.
				renderer.setYAxisMax(maxYvalue);

				renderer.setAxesColor(Color.parseColor("#FF414649"));
				renderer.setLabelsColor(Color.parseColor("#FF414649"));

				renderer.setXLabels(3);
				renderer.setYLabels(5);

				renderer.setXLabelsAlign(Paint.Align.LEFT);
				renderer.setYLabelsAlign(Paint.Align.LEFT);

				renderer.setPanEnabled(false, false);

				renderer.setZoomEnabled(false, false);
				renderer.setZoomRate(1.0f);

				renderer.setBarSpacing(0.5f);
				renderer.setMarginsColor(Color.WHITE);

				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				for (int i = 0; i < 2; i++) {
					CategorySeries series = new CategorySeries(titles[i]);
					double[] value = values.get(i);

					for (double k : value) {
						series.add(k);
					}

					dataset.addSeries(series.toXYSeries());
				}

				// TimeBarChart gets 1 for monthly mode and 0 otherwise, plus edate and the current
				// date formatter to label the three periods.
				View v = TimeBarChart.getTimeBarChartView(this.type.equals(MONTH) ? 1 : 0, this, dataset,
						renderer, BarChart.Type.DEFAULT, edate, formatter);
				v.setBackgroundColor(Color.WHITE);
				subFragment.addsubview(v);

				// refresh on the fragment follows addsubview so the new bar chart is displayed.
				subFragment.refresh();

			}

		}

		else if (type.equals(STAFF)) {
			CustomLog.d("draw ROd Graph! ! ", "  CA LL ");
			if (mTabManager.gettabID() != null) {
				CustomLog.d("draw ROd Graph! ! ", "  M A KE   ");
				GraphSubFragment subFragment = null;

				if (mTabManager.tagId.equals(INDIVIDUAL)) {
					CustomLog.d("MONTH ", "MONTH !!  ");
					subFragment = (GraphSubFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabManager.tagId);
				}

				else if (mTabManager.tagId.equals(STAFF)) {
					CustomLog.d("DAY ", "DAY !!  ");
					subFragment = (GraphSubFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabManager.tagId);
				}

				subFragment.removView();

				// With a zero total there is nothing to split into shares, so the no-trade-history
				// image is shown instead of a pie.
				if (totalpay != 0) {
					int[] colors = {

					Color.parseColor("#44a3db"), Color.parseColor("#4473db"),
							Color.parseColor("#6766b8"),
							Color.parseColor("#356d92"),
							Color.parseColor("#5d6063") };

					XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
					renderer.setLabelsTextSize(18);
					renderer.setLegendTextSize(18);

					// One renderer per staff slice; i % colors.length cycles the five colors, e.g.
					// the sixth slice reuses the first color.
					for (int i = 0; i < maxSize; i++) {

						SimpleSeriesRenderer r = new SimpleSeriesRenderer();
						// colors repeat when there are more staff than colors
						r.setColor(colors[i % colors.length]);
						renderer.addSeriesRenderer(r);

					}

					renderer.setDisplayChartValues(true);
					renderer.setBackgroundColor(Color.TRANSPARENT);

					renderer.setAxisTitleTextSize(15);
					renderer.setLabelsTextSize(15);
					renderer.setXAxisMin(0.5);
					renderer.setXAxisMax(3.5);
					renderer.setYAxisMin(0);

					renderer.setAxesColor(Color.parseColor("#FF414649"));
					renderer.setLabelsColor(Color.parseColor("#FF414649"));

					renderer.setXLabels(3);
					renderer.setYLabels(5);
					renderer.setXLabelsAlign(Paint.Align.LEFT);
					renderer.setYLabelsAlign(Paint.Align.LEFT);

					renderer.setPanEnabled(false, false);
					renderer.setZoomEnabled(false, false);
					renderer.setZoomRate(1.0f);

					renderer.setBarSpacing(0.5f);

					renderer.setMarginsColor(Color.WHITE);

					// Pie slices come from series built in the staff response handler; the axis
					// settings above do not change how a pie is drawn.
					View v = ChartFactory.getPieChartView(this, series,
							renderer);

					v.setBackgroundColor(Color.WHITE);

					subFragment.addsubview(v);

				} else {

					ImageView mImageView = new ImageView(this);
					mImageView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					mImageView.setScaleType(ImageView.ScaleType.CENTER);
					mImageView.setImageResource(R.drawable.img_no_tradehistory);

					subFragment.addsubview(mImageView);

				}

			}

		}
	}

	/**
	 * Returns the period string Idx steps forward from (date minus preday periods); with preday 2,
	 * Idx 0, 1 and 2 give two periods back, one back and date itself.
	 */
	public String getDate(Date date, long Idx, int preday) {
		String resultDay = null;

		// Throws IllegalStateException when date is null, in either unit.
		if (type.equals(MONTH)) {

			if (date == null)
				throw new IllegalStateException("data");

			Date tmp = new Date();
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(date);
			// Calendar month arithmetic keeps month lengths right; the result uses the shared
			// formatter, which is "yyyy-MM" in monthly mode.
			calendar.add(Calendar.MONTH, (int) -((long) (preday) - Idx));

			tmp = calendar.getTime();

			resultDay = formatter.format(tmp);

		} else {
			if (date == null)
				throw new IllegalStateException("data");

			Date tmp = new Date();

			// Daily mode subtracts whole 86400000 ms days, e.g. preday 2 and Idx 1 subtract one
			// day, and always formats as "yyyy-MM-dd".
			tmp.setTime(date.getTime() - (((long) preday - Idx) * 86400000));

			SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd",
					Locale.KOREA);

			resultDay = fm1.format(tmp);

		}
		return resultDay;
	}

	/**
	 * Returns date moved back preday months (monthly mode) or preday fixed-length days (daily
	 * mode); null date throws IllegalStateException.
	 */
	public Date getPreday(Date date, int preday) {
		Date resultDay = null;

		if (type.equals(MONTH)) {

			if (date == null)
				throw new IllegalStateException("data");

			Date tmp = new Date();
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(date);
			calendar.add(Calendar.MONTH, (int) -preday);

			tmp = calendar.getTime();

			resultDay = tmp;

		} else {
			if (date == null)
				throw new IllegalStateException("data");

			Date tmp = new Date();

			tmp.setTime(date.getTime() - ((long) preday * 86400000));

			resultDay = tmp;

		}
		return resultDay;
	}

	/**
	 * Returns date one month later (monthly mode) or 86400000 ms later (daily mode); used both by
	 * the next button and for the request's edate parameter.
	 */
	public Date getNextday(Date date) {
		Date resultDay = null;

		if (type.equals(MONTH)) {

			if (date == null)
				throw new IllegalStateException("data");

			Date tmp = new Date();
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(date);
			calendar.add(Calendar.MONTH, (int) 1);

			tmp = calendar.getTime();

			resultDay = tmp;

		} else {
			if (date == null)
				throw new IllegalStateException("data");

			Date tmp = new Date();

			tmp.setTime(date.getTime() + ((long) 86400000));

			resultDay = tmp;

		}
		return resultDay;

	}

	/**
	 * One-period-back form of getPreday, used by the previous button.
	 */
	public Date getPreday(Date date) {
		Date resultDay = null;

		if (type.equals(MONTH)) {

			if (date == null)
				throw new IllegalStateException("data");

			Date tmp = new Date();
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(date);
			calendar.add(Calendar.MONTH, (int) -1);

			tmp = calendar.getTime();

			resultDay = tmp;

		} else {
			if (date == null)
				throw new IllegalStateException("data");

			Date tmp = new Date();

			tmp.setTime(date.getTime() - ((long) 86400000));

			resultDay = tmp;

		}
		return resultDay;

	}

	/**
	 * Only value createDialog acts on; any other id opens nothing.
	 */
	final private static int DAY_DATEPICKERT_GRAPH_ID = 12939123;

	/**
	 * Opens a date picker starting at mYear, mMonth and mDay, and on confirmation resets the range
	 * to end at the picked date and reloads the current tab.
	 */
	void createDialog(int id) {
		if (id == DAY_DATEPICKERT_GRAPH_ID)
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear + 1;
					mDay = dayOfMonth;
					
					try {
						// The text is built without zero padding, e.g. year-3-5; in monthly mode
						// the "yyyy-MM" pattern parses year and month and ignores the trailing
						// day, giving the first of that month. If parsing fails endDate keeps its
						// old value.
						endDate = formatter.parse(mYear + "-" + mMonth + "-" + mDay);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					edate = formatter.format(endDate);
					// The start is recomputed as two periods before the new endDate, as everywhere
					// else the range changes.
					selData = getPreday(endDate, 2);
					sdate = formatter.format(selData);
					lbl_DatePicker.setText(edate);
					
					graphInit();

				}
			}, mYear, mMonth - 1, mDay).show();
	}

	public void onClick(View v) {
	
		// 다음

		if (v == btn_nextview) {

		
			// Moves the whole three-period window one period later; the end date is not bounded by
			// today.
			endDate = getNextday(endDate);
			edate = formatter.format(endDate);
			selData = getPreday(endDate, 2);
			sdate = formatter.format(selData);
			lbl_DatePicker.setText(edate);
			graphInit();

		}
		// 이전
		else if (v == btn_preview) {
			// Moves the whole window one period earlier, recomputing the start from the new end.
			endDate = getPreday(endDate);
			selData = getPreday(endDate, 2);
			sdate = formatter.format(selData);
			edate = formatter.format(endDate);
			lbl_DatePicker.setText(edate);
			graphInit();

		}
		// 데이트 픽커 생성
		else if (v == lbl_DatePicker) {

			createDialog(DAY_DATEPICKERT_GRAPH_ID);

		} else if (v == btn_graphChange) {

			// Toggling switches between monthly and daily mode; refreshView then also resets the
			// range to end today.
			if (type.equals(MONTH)) {
				type = DAY;
				refreshView();

			} else {
				type = MONTH;
				refreshView();
			}
		}

	}

	/**
	 * Order of setup matters: layout, then init, then TabHost setup, then the tab manager and
	 * tabs, because adding the first tab already starts a request through graphInit.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_salesviews);

		init();


		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mTabManager = new GraphTabManeger(this, mTabHost, R.id.realtabcontent);

		// Both tabs use GraphSubFragment with no arguments; the tag is the only difference between
		// them.
		mTabManager.addTab(mTabHost.newTabSpec(INDIVIDUAL).setIndicator(""),
				GraphSubFragment.class, null);
		mTabManager
				.addTab(mTabHost.newTabSpec(STAFF).setIndicator(""),
						GraphSubFragment.class, null);

		// Restoring the saved tag switches to that tab, which through onTabChanged loads its data.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		// setTabColor also calls graphInit, so the current tab is requested again here.
		setTabColor(mTabHost);
	}



	public String getType() {
		return type;
	}

	/**
	 * Reloads the current tab, then gives every tab the tab_staff background and the current tab
	 * the tab_individual background; within this class it runs only from onCreate.
	 */
	public void setTabColor(TabHost tabhost) {
		graphInit();
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {

			// 전체 탭 배경색상

			tabhost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tab_staff);

		}

		// 선택된 탭의 배경색상

		tabhost.getTabWidget()
				.getChildAt(tabhost.getCurrentTab())
				.setBackgroundResource(R.drawable.tab_individual);

	}

	/**
	 * Saves the selected tab tag under "tab", which onCreate reads back on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

}
