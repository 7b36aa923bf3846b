/*
 * Shows one staff member's monthly sales as a three-month bar chart split into cash and card, plus
 * a won total for the latest month. onCreateView reads the employee number, name and screen id
 * from the hosting RootGraph_Staff_View activity, binds the views in init, then graphInit requests
 * statistics. The previous and next buttons and the date picker move endDate by months, recompute
 * sdate and edate, and fetch again. The async success callback reads per-month entries keyed by
 * "yyyy-MM" strings, fills the cash and card arrays, computes the total and Y ceiling, and
 * redraws. The fields endDate, sdate, edate, maxYvalue, totalpay and values carry state between
 * the request and the drawing.
 */
package com.mirenia.payat.staffmanagement.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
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
import java.util.List;
import java.util.Locale;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class Transactions_Staff_Month extends Fragment {

	TextView ipt_Total;
	TextView ipt_Date;
	Button btn_date_privew;
	Button btn_date_next;
	RelativeLayout graph_View;
	Date today;
	Date selData;
	Date endDate;

	private String sdate;
	private String edate;
	private String interval;
	private String group;

	View view;
	String message = "";

	String name;
	/**
	 * Y-axis ceiling in thousands of won. Each response resets it to 100, raises it to the largest
	 * bar value plus 20, then adds a fifth if it exceeds 120.
	 */
	double maxYvalue = 100;
	TextView txtgraph_title;
	String no;
	String scrid;

	private int mYear;
	private int mMonth;
	private int mDay;
	String accountCode;
	String accountData;
	Button btn_Next;
	RelativeLayout btn_next_to;
	RelativeLayout btn_pre_to;
	long totalpay = 0;

	/**
	 * Shared "yyyy-MM" format used for request dates, the date label, chart labels and the month
	 * keys looked up in the response, so all of them must agree on this pattern.
	 */
	static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM",Locale.KOREA);

	/**
	 * Moves the date back pre months through Calendar, which clamps the day. For example, the 31st
	 * of May moved back one month becomes the 30th of April. Callers pass 2 to get the start of
	 * the three-month window.
	 */
	public static Date getPreday(Date date, int pre) {
		if (date == null)
			throw new IllegalStateException("data");
		Date newd = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, -pre);
		newd = cal.getTime();
		return newd;
	}

	/**
	 * Moves one month forward. It is used by the next button and to build the request's edate.
	 */
	public static Date getNextday(Date date) {
		if (date == null)
			throw new IllegalStateException("data");
		Date newd = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, 1);
		newd = cal.getTime();
		return newd;
	}

	/**
	 * One-month-back variant used by the previous button.
	 */
	public static Date getPreday(Date date) {
		if (date == null)
			throw new IllegalStateException("data");
		Date newd = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, -1);
		newd = cal.getTime();
		return newd;
	}

	String token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.graph_sales, null);

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Stored 1-based. createDialog subtracts 1 again because DatePickerDialog expects a
		// 0-based month.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		RootGraph_Staff_View tabnumget =(RootGraph_Staff_View) getActivity();
		no = tabnumget.no;
		name = tabnumget.name;
		scrid = tabnumget.screenId;

		// init must run before graphInit because the response callback writes into ipt_Total and
		// graph_View, which init looks up. The token must also be read first because the request
		// sends it.
		init();
		
		token = PayAtSingleton.getInstance().getToken();
		graphInit();

		return view;
	}

	/**
	 * After a successful response this holds exactly two arrays, cash at index 0 and card at index
	 * 1. Each array has three monthly values, oldest first. drawRodGraph reads both indices.
	 */
	List<double[]> values = new ArrayList<double[]>();
	
	/**
	 * The X range of 0.5 to 3.5 puts the three bars at 1, 2 and 3 with margin on each side. The Y
	 * range runs from 0 to maxYvalue. Series colors are added in the same order as the titles, so
	 * cash and card keep their colors.
	 */
	private void drawRodGraph() {
		graph_View.removeAllViews();
		String[] titles = new String[] {
				"현금",
				"카드" };
		int[] colors = new int[] { Color.parseColor("#FF414649"),
				Color.parseColor("#FF43a3da") };

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setLegendTextSize(18);

		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		
		renderer.setDisplayChartValues(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);

		renderer.setAxisTitleTextSize(18);
		renderer.setChartValuesTextSize(13);
		renderer.setLabelsTextSize(18);
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(3.5);
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax(maxYvalue);
		renderer.setAxesColor(Color.parseColor("#FF414649"));
		renderer.setLabelsColor(Color.parseColor("#FF414649"));
		renderer.setXLabels(3);
		renderer.setYLabels(5);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomRate(1);
		renderer.setBarSpacing(0.5);		
		renderer.setMarginsColor(Color.WHITE);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// values.get(i) throws if values holds fewer than two arrays, so this depends on the
		// callback having filled it.
		for (int i = 0; i < 2; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			for (double v2 : v)
				series.add(v2);
			dataset.addSeries(series.toXYSeries());
		}

		View chart = TimeBarChart.getTimeBarChartView(1, getActivity(),
				dataset, renderer, BarChart.Type.DEFAULT,edate,formatter);
		chart.setBackgroundColor(Color.WHITE);

		graph_View.addView(chart);
	}

	private void graphInit() {
		graphDataget();
	}

	private void init() {
		// These wider layouts only forward clicks to the arrow buttons, so both share one handler.
		btn_next_to = (RelativeLayout) view.findViewById(R.id.btn_greaph_nextview_to);
		btn_pre_to = (RelativeLayout) view.findViewById(R.id.btn_greaph_preview_to);
		txtgraph_title = (TextView) view.findViewById(R.id.txtgraph_title);
		txtgraph_title.setText(name + " 월간 매출");

		btn_next_to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btn_date_next.performClick();
			}
		});
		btn_pre_to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btn_date_privew.performClick();
			}
		});

		graph_View = (RelativeLayout) view.findViewById(R.id.view_graph);
		btn_Next = (Button) view.findViewById(R.id.btn_emp_Change);
		ipt_Total = (TextView) view.findViewById(R.id.ipt_graph_total);
		ipt_Date = (TextView) view.findViewById(R.id.ipt_graph_date);
		btn_date_privew = (Button) view.findViewById(R.id.btn_greaph_preview);
		btn_date_next = (Button) view.findViewById(R.id.btn_greaph_nextview);

		btn_Next.setBackgroundResource(R.drawable.btn_tran_day);
		btn_Next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RootGraph_Staff_View tabnumget =(RootGraph_Staff_View) getActivity();
				tabnumget.DeteailFragment(null, 1);
			}
		});

		// The initial window ends in the current month and starts two months earlier. For example,
		// a current month of May gives an edate of May and an sdate of March.
		today = new Date();
		endDate = today;
		selData = getPreday(today, 2);

		interval = "month";
		group = "user";
		edate = formatter.format(endDate);
		sdate = formatter.format(selData);
		CustomLog.d("edate", edate);
		ipt_Date.setText(edate);

		ipt_Date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is matched by createDialog's switch; any other id opens nothing.
				createDialog(12939123);
			}
		});

		btn_date_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The start month is always recomputed from the new end month, so the window stays
				// three months wide.
				endDate = getNextday(endDate);
				edate = formatter.format(endDate);
				selData = getPreday(endDate, 2);
				sdate = formatter.format(selData);
				ipt_Date.setText(edate);
				graphInit();
			}
		});

		btn_date_privew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				endDate = getPreday(endDate);
				selData = getPreday(endDate, 2);
				sdate = formatter.format(selData);
				edate = formatter.format(endDate);
				ipt_Date.setText(edate);
				graphInit();

			}
		});

	}

	/**
	 * Shifts date by (cur - pre) months. With pre 2 and cur 0, 1 and 2, this gives endDate minus
	 * 2, minus 1 and 0 months, so index i matches the oldest-first bar order.
	 */
	public static String getDate(Date date, long cur, int pre) {
		if (date == null)
			throw new IllegalStateException("data");
		Date newd = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, (int) -((pre - cur) * 1));
		newd = cal.getTime();
		String datestr = formatter.format(newd);
		return datestr;
	}

	/**
	 * Shows a modal loading dialog, then posts the query with an address built from ConnectAddr.
	 * Integer.parseInt throws NumberFormatException if the configured port is not numeric.
	 */
	private void graphDataget() {
		AsyncHttpConnecter.ConnectorObsever connectorObsever = new AsyncHttpConnecter.ConnectorObsever() {

			@Override
			public void connectionSuccess(ArrayList<JSONObject> datas) {
				// Each JSON object is handled on its own, and totals and the ceiling reset for
				// each one, so with several objects the last one processed decides the chart.
				for (JSONObject recvData : datas) {
					
					double[] cash = {0.0,0.0,0.0};
					double[] card = {0.0,0.0,0.0};
					
					try {
						totalpay =0;
						maxYvalue = 100;
						accountCode = recvData.getString("code");
						accountData = recvData.getString("data");
						message = recvData.getString("message");
						CustomLog.d("",accountData);
						// The loading dialog is dismissed before the detach check so it does not
						// stay up when the fragment has left its activity.
						LoadingDialog.modalOffLoading();
						if (getActivity() == null)
							return;
						if (accountCode.equals("200")) {
							
							JSONObject datestr =null;
							try {
								// The "data" field is a JSON string whose "items" field is itself
								// a JSON string, so it is parsed twice. If either step fails,
								// datestr stays null and all six bars stay at zero.
								datestr = new JSONObject(new JSONObject(accountData).getString("items"));
							} catch (Exception e) {
								cash = new double[]{0,0,0};
								card = new double[]{0,0,0};
							}
							String date2;
							if(datestr !=null){
							for (int i = 0; i < 3; i++) {
								JSONObject date = null;
								try {
									CustomLog.d("custumLog kk! ",getDate(
											endDate, i, 2)+datestr.toString());
									// A month absent from items leaves date2 null, so that month's
									// cash and card bars stay zero.
									date2 = datestr.getString(getDate(
											endDate, i, 2));

								} catch (Exception e) {

									date2 = null;
								}
								try{
								CustomLog.d("date Vualue ",date2);
								}catch(Exception e){
									
								}
								if(date2!=null){
								try {
									date = new JSONObject(date2);
									CustomLog.d("name ", scrid);
									// Within a month, the employee's entry is keyed by the screen
									// id.
									date = date.getJSONObject(scrid);
								} catch (Exception e) {
									e.printStackTrace();
									cash[i] = 0;
									card[i] = 0;
								}

								try {
									if (date != null) {
										CustomLog.d("custumLog",
												date.toString());


										try {
											// Bars are in thousands of won, so 350000 sales
											// becomes 350 before decimalScale with 0 is applied.
											cash[i] = KkokjeeUtil.decimalScale(Double.parseDouble(date.getJSONObject("values").getJSONObject("cash")
													.getString("sales")) / 1000,0);
											
											// Uses the unrounded value. For example, 350 is above
											// 100, so the ceiling becomes 370.
											if(Double.parseDouble(date.getJSONObject("values").getJSONObject("cash")
													.getString("sales")) / 1000>maxYvalue)
												maxYvalue = (Double.parseDouble(date.getJSONObject("values").getJSONObject("cash")
														.getString("sales")) / 1000 )+20;
											
											// Only index 2, the endDate month, adds to the total,
											// and it adds the raw amount, not thousands.
											if(i==2)
											 totalpay +=  Double.parseDouble(date.getJSONObject("values").getJSONObject("cash")
														.getString("sales"));										
										} catch (Exception e) {
											e.printStackTrace();
											cash[i] = 0;
										}

										try {

											card[i] = KkokjeeUtil.decimalScale( Double.parseDouble(date.getJSONObject("values").getJSONObject("card")
													.getString("sales")) / 1000,0);

											if(Double.parseDouble(date.getJSONObject("values").getJSONObject("card")
													.getString("sales")) / 1000>maxYvalue)
												maxYvalue = (Double.parseDouble(date.getJSONObject("values").getJSONObject("card")
														.getString("sales")) / 1000 )+20;

											if(i==2)
												 totalpay +=  Double.parseDouble(date.getJSONObject("values").getJSONObject("card")
															.getString("sales"));
										} catch (Exception e) {
											e.printStackTrace();
											card[i] = 0;
										}

									}
								} catch (Exception e) {

								}
								}
							}
						}
						// values is cleared before adding so it always holds exactly cash then
						// card. The local DecimalFormat hides the static date formatter, so
						// 1234567 is shown as ￦1,234,567.
						values.clear();
							DecimalFormat formatter = new DecimalFormat(
									"#,###");
							ipt_Total
							.setText("￦"
									+formatter
									.format(totalpay));
							values.add(cash);
							values.add(card);
							// For example, a ceiling of 370 becomes 444, which leaves headroom
							// above the tallest bar and its value label.
							if(maxYvalue>120)
							maxYvalue = maxYvalue + maxYvalue/5;
							drawRodGraph();

						} else {
							// Any code other than "200" shows the server's message in a one-button
							// dialog, and the chart is not redrawn.
							CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
									getActivity());
							builder.setMessage(message)
							.setNegativeButton("예",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void connectionFail() {
				// On network failure the loading dialog is dismissed, and if the fragment is still
				// attached a fixed retry message is shown.
				LoadingDialog.modalOffLoading();
				if (getActivity() == null)
					return;
				CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
						getActivity());
				builder.setMessage(
						"서버 접속에 실패했습니다.\n 네트워크 상태를 확인해주세요.")
				.setNegativeButton("예",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		};
		LoadingDialog.modalOnLoading(getActivity(), "서버에 접속중입니다");
		AsyncHttpConnecter conn = new AsyncHttpConnecter(
				ConnectAddr.getGr_Protocol(getActivity()),
				ConnectAddr.getGr_Host(getActivity()),
				Integer.parseInt(ConnectAddr.getGr_Port(getActivity())),
				ConnectAddr.getGr_Statistics(getActivity()), connectorObsever,
				getActivity());
		// The request spans from sdate, two months before endDate, to the month after endDate.
		// Parameters are passed as alternating names and values.
		conn.startConnectExecute("edate",
				formatter.format(getNextday(endDate)), "employee", no,
				"interval", interval, "group", group, "token", token, "sdate",
				sdate);
		System.gc();
	}

	/**
	 * The picked date is parsed with the "yyyy-MM" formatter. DateFormat.parse ignores the text
	 * left after the pattern, so the day is dropped and endDate lands on the first of the chosen
	 * month. If parsing fails, endDate keeps its previous value.
	 */
	void createDialog(int id) {
		switch (id) {
		case 12939123:
			DatePickerDialog alert1 = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mYear = year;
							mMonth = monthOfYear + 1;
							mDay = dayOfMonth;
							try {
								endDate = formatter.parse(mYear + "-" + mMonth
										+ "-" + mDay);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							edate = formatter.format(endDate);
							selData = getPreday(endDate, 2);
							sdate = formatter.format(selData);
							ipt_Date.setText(edate);
							graphInit();
						}
					}, mYear, mMonth - 1, mDay);
			alert1.show();
			break;
		default:
			break;
		}
	}

}
