/*
 * Shows a bar chart of one employee's cash and card sales for three consecutive days ending at a
 * chosen date, plus that last day's total. onCreateView reads the employee number, name and screen
 * id from the hosting RootGraph_Staff_View, then init wires the controls and sets endDate to now.
 * graphDataget sends a statistics request, and its observer parses the reply into the two arrays
 * held in values, sets maxYvalue and calls drawRodGraph. endDate is the shared state: the previous
 * and next buttons, the arrow layouts and the date picker each move it, recompute edate and sdate,
 * and fetch again through graphInit.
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

public class Transactions_Staff_Day extends Fragment {
    View view ;
    /**
     * Last of the three days shown; init sets it to the current instant, so it keeps that time of
     * day through every 24-hour step.
     */
    Date endDate;
    String message = "";
    /**
     * Sum in full won of the cash and card sales of endDate only, reset at the start of each
     * parsed response.
     */
    long totalpay = 0;
    RelativeLayout graph_View;
    RelativeLayout btn_next_to, btn_pre_to;
    Button btn_Next,btn_date_privew,btn_date_next;
    String accountData, accountCode;
    Date today;
    private int mYear, mMonth, mDay;
    TextView txtgraph_title,ipt_Date,ipt_Total;
    String id,no,name;
    /**
     * Top of the Y axis in thousands of won, never set below 100 by the response handler.
     */
    double maxYvalue =100;
    /**
     * Default-locale formatter used by graphDataget for the request end date and handed to
     * TimeBarChart for labels.
     */
    SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd" );
    /**
     * edate and sdate are endDate and the day two days earlier as yyyy-MM-dd text, so together
     * they span the three charted days.
     */
    private String edate,sdate,interval,group;
    Date selData;
    String token;
    /**
     * Holds the cash array at index 0 and the card array at index 1, each with three values,
     * oldest day first; drawRodGraph reads both indexes, so it must run only after a response has
     * filled them.
     */
    List<double[]> values = new ArrayList<double[]>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        view = inflater.inflate( R.layout.graph_sales, null );
        // Casting the activity throws ClassCastException if this fragment is hosted by any other
        // activity.
        no = ((RootGraph_Staff_View) this.getActivity()).no;
        name = ((RootGraph_Staff_View) this.getActivity()).name;
        id = ((RootGraph_Staff_View) this.getActivity()).screenId;
        // init must come before graphInit because the request reads endDate, sdate, interval and
        // group, which init sets, and the token read on the next line.
        init();
        token = PayAtSingleton.getInstance().getToken();
        graphInit();
        return view;
    }
    /**
     * Steps back a fixed 86,400,000 ms (24 hours) on the raw instant rather than by calendar day;
     * a null date throws IllegalStateException.
     */
    public static Date getPreday(Date today) {

        if (today == null) {
            throw(new IllegalStateException("data"));
        }

        Date pre = new Date();
        pre.setTime(today.getTime() - 86400000L);

        return pre;
    }
    /**
     * Moves back p fixed days; for example p = 2 subtracts 172,800,000 ms, and a negative p moves
     * forward.
     */
    public static Date getPreday(Date today,int p) {

        if (today == null) {
            throw(new IllegalStateException("data"));
        }

        Date pre = new Date();
        pre.setTime(today.getTime() - (86400000L * p));

        return pre;
    }
    /**
     * Forward counterpart of getPreday, adding one 24-hour step.
     */
    public static Date getNextday(Date today) {

        if (today == null) {
            throw(new IllegalStateException("data"));
        }

        Date next = new Date();
        next.setTime(today.getTime() + 86400000L);

        return next;
    }
    /**
     * Rebuilds the chart from scratch on each call by clearing graph_View, then pairs each series
     * renderer by index with the titles and the arrays in values.
     */
    private void drawRodGraph(){
        graph_View.removeAllViews();
        String[] titles = new String[] { "현금","카드" };
        int[] colors = new int[] {Color.parseColor("#FF414649") ,Color.parseColor("#FF43a3da")};

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setLegendTextSize(18);

        // The count of two must match titles, colors and the two arrays in values, or a lookup
        // below goes out of bounds.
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
        // An X range of 0.5 to 3.5 with three X labels leaves room for exactly three bars per
        // series.
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(3.5);
        renderer.setChartValuesTextSize(13);
        renderer.setYAxisMin(0);
        // maxYvalue comes from the last response, so the bars and their value labels fit under the
        // axis top.
        renderer.setYAxisMax(maxYvalue);
        renderer.setAxesColor(Color.parseColor("#FF414649"));
        renderer.setLabelsColor(Color.parseColor("#FF414649"));
        renderer.setXLabels(3);
        renderer.setYLabels(5);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false,false);
        renderer.setZoomRate(1.0f);
        renderer.setBarSpacing(0.5);
        renderer.setMarginsColor(Color.WHITE);
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        for (int i = 0; i < 2; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            // values.get(i) throws IndexOutOfBoundsException unless connectionSuccess has already
            // added both arrays.
            double[] v = values.get(i);
            int seriesLength = v.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(v[k]);
            }
            dataset.addSeries(series.toXYSeries());
        }
        View chartView = TimeBarChart.getTimeBarChartView(0,
                getActivity(), dataset, renderer, BarChart.Type.DEFAULT,edate,formatter);
        chartView.setBackgroundColor(Color.WHITE);
        graph_View.addView(chartView);
    }
    /**
     * Every date change goes through here, so each one triggers a fresh network request and
     * redraw.
     */
    private void graphInit(){
        graphDataget();
    }
    //------초기 설정-----//
    private void init(){
        btn_next_to = (RelativeLayout) view.findViewById(R.id.btn_greaph_nextview_to);
        btn_pre_to = (RelativeLayout) view.findViewById(R.id.btn_greaph_preview_to);
        txtgraph_title = (TextView) view.findViewById(R.id.txtgraph_title);
        txtgraph_title.setText(name+" 일간 매출");
        // Both arrow layouts forward their taps to the matching button, so each direction has one
        // shared handler.
        btn_next_to.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View launaView) {
                btn_date_next.performClick();
            }
        });
        btn_pre_to.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View launaView) {
                btn_date_privew.performClick();
            }
        });
        graph_View = (RelativeLayout) view.findViewById(R.id.view_graph);
        btn_Next = (Button)view.findViewById(R.id.btn_emp_Change);
        btn_Next.setBackgroundResource(R.drawable.btn_tran_month);
        btn_Next.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                ((RootGraph_Staff_View) getActivity()).DeteailFragment(null,0);
            }
        } );
        ipt_Total = (TextView)view.findViewById(R.id.ipt_graph_total);
        ipt_Date = (TextView)view.findViewById(R.id.ipt_graph_date);
        btn_date_privew = (Button)view.findViewById(R.id.btn_greaph_preview);
        btn_date_next = (Button)view.findViewById(R.id.btn_greaph_nextview);

        today = new Date();
        Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        // mMonth is kept 1-based; createDialog subtracts one before passing it to
        // DatePickerDialog, which expects 0-based months.
        mMonth = cal.get(Calendar.MONTH)+1;
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        endDate = today;
        //------날짜--------//
        selData = getPreday(endDate,2);
        interval = "day";
        group = "user";

        // This local formatter uses Locale.KOREA and hides the field of the same name for the rest
        // of init.
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd", Locale.KOREA );
        edate = formatter.format(endDate);
        sdate = formatter.format(selData);
        CustomLog.d("edate", edate);
        ipt_Date.setText(edate);
        ipt_Date.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The number must equal the constant createDialog checks; any other value opens
                // nothing.
                createDialog(12939123);
            }
        } );

        btn_date_next.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd", Locale.KOREA );
                // Moves the window one day forward, keeping sdate two days behind, then refetches.
                endDate = getNextday(endDate);
                edate = formatter.format(endDate);
                selData = getPreday(endDate,2);
                sdate = formatter.format(selData);
                ipt_Date.setText(edate);
                graphInit();
            }
        } );
        btn_date_privew.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Moves the window one day back; the same three-day gap to sdate is kept.
                endDate = getPreday(endDate);

                SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd" );
                selData = getPreday(endDate,2);
                sdate = formatter.format(selData);
                edate = formatter.format(endDate);
                ipt_Date.setText(edate);
                graphInit();
            }
        } );
    }


    /**
     * Returns the date (start − i) days before today; with start = 2 and endDate D, i = 0 gives
     * D−2, i = 1 gives D−1 and i = 2 gives D itself, matching the oldest-first array slots.
     */
    public static String getDate(Date today,long i,int start) {

        if (today == null) {
            throw(new IllegalStateException("data"));
        }

        Date pre = new Date();
        pre.setTime(today.getTime() - ((start - i) * 86400000L));

        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd", Locale.KOREA );

        return formatter.format(pre);
    }
    /**
     * Shows a loading dialog, builds the connection from the ConnectAddr settings and sends the
     * request; the observer below dismisses the dialog and draws or reports an error.
     */
    private void graphDataget() {

        //-----------Account------------//
        AsyncHttpConnecter.ConnectorObsever ob = new AsyncHttpConnecter.ConnectorObsever() {

            @Override
            public void connectionSuccess(ArrayList<JSONObject> joResult) {
                // Each object resets maxYvalue and totalpay and rewrites values, so with several
                // results the last one decides the chart.
                for(JSONObject jo : joResult){
                    // New arrays start at zero, so any day or field that cannot be read shows as a
                    // zero bar.
                    double[] cashSales = new double[3];
                    double[] cardSales = new double[3];
                    try {

                        maxYvalue = 100;
                        totalpay = 0;

                        accountCode = jo.getString("code");
                        accountData = jo.getString("data");
                        message = jo.getString("message");
                        CustomLog.d("",accountData);
                        LoadingDialog.modalOffLoading();
                        // The loading dialog is dismissed first, then a detached fragment stops
                        // before touching views.
                        if (getActivity() == null)
                            return;

                        // Only code "200" is drawn; any other code shows the server's message in a
                        // dialog.
                        if(accountCode.equals("200")){
                            JSONObject joitem = null;
                            double max = 100;
                            try{
                                // "data" is JSON whose "items" value is itself a JSON string keyed
                                // by date; if any step fails, all three days stay at zero.
                                JSONObject jodata = new JSONObject( accountData );
                                String strUser = jodata.getString("items");
                                joitem = new JSONObject(strUser);
                            }catch (Exception e)
                            {
                                joitem = null;
                                cashSales = new double[]{
                                        0,0,0 };
                                cardSales = new double[]{
                                        0,0,0 };
                            }

                            String emp = null;
                            if(joitem!=null) {
                                JSONObject joemp = null;
                                for(int k = 0; k<3;k++) {
                                    try {
                                        CustomLog.d("custumLog",getDate(endDate,k,2)+joitem.toString());
                                        // Looks up day k by its yyyy-MM-dd key; a missing day
                                        // throws, leaves emp null and keeps that slot at zero.
                                        emp = joitem.getString(getDate(endDate,k,2));
                                        CustomLog.d("custumLog",emp);
                                    }catch (Exception e)
                                    {
                                        emp = null;
                                    }
                                    if(emp!=null) {
                                        try {
                                            joemp = new JSONObject(emp);
                                            } catch (Exception e) {

                                            joemp = null;
                                             }

                                        try{
                                            // Day entries are keyed by the screen id taken from
                                            // the host; when it is absent, the day's slots are set
                                            // to zero.
                                            joemp = joemp.getJSONObject(id);
                                        }catch ( Exception e ){
                                            cashSales[k] = 0;
                                            cardSales[k] = 0;
                                        }

                                        if(joemp!=null) {
                                            try {
                                                // Sales are divided by 1000 and passed through
                                                // KkokjeeUtil.decimalScale with 0 places, so bars
                                                // are in thousands of won; for example sales of
                                                // 250000 give 250, which exceeds max 100 and raises
                                                // max to 270.
                                                cashSales[k] = KkokjeeUtil.decimalScale(Double.parseDouble(joemp.getJSONObject("values").getJSONObject("cash").getString("sales")) / (double)1000, 0);
                                                CustomLog.d("custumLog", cashSales[k] + "");
                                                if (Double.parseDouble(joemp.getJSONObject("values").getJSONObject("cash").getString("sales")) / (double)1000 > max) {
                                                    max = Double.parseDouble(joemp.getJSONObject("values").getJSONObject("cash").getString("sales")) / (double)1000 + 20;
                                                }
                                                // Only slot 2, which is endDate, adds to the total,
                                                // and in full won rather than thousands.
                                                if (k == 2) {
                                                    totalpay += Double.parseDouble(joemp.getJSONObject("values").getJSONObject("cash").getString("sales"));
                                                }
                                            } catch ( Exception e ) {
                                                cashSales[k] = 0;
                                            }
                                            try {
                                                cardSales[k] = KkokjeeUtil.decimalScale(Double.parseDouble(joemp.getJSONObject("values").getJSONObject("card").getString("sales")) / (double)1000, 0);
                                                CustomLog.d("custumLog", cardSales[k] + "");
                                                if (Double.parseDouble(joemp.getJSONObject("values").getJSONObject("card").getString("sales")) / (double)1000 > max) {
                                                    max = Double.parseDouble(joemp.getJSONObject("values").getJSONObject("card").getString("sales")) / (double)1000 + 20;
                                                }
                                                if (k == 2) {
                                                    totalpay += Double.parseDouble(joemp.getJSONObject("values").getJSONObject("card").getString("sales"));
                                                }
                                            } catch ( Exception e ){
                                                cardSales[k] = 0;
                                            }
                                        }
                                    }
                                }
                            }
                            DecimalFormat formatter = new DecimalFormat("#,###");

                            // Clearing before adding keeps exactly two arrays, cash then card, in
                            // the order drawRodGraph pairs with its titles.
                            values.clear();
                            ipt_Total.setText("￦"+formatter.format(totalpay));
                            values.add(cashSales);
                            values.add(cardSales);
                            // Larger maxima get another fifth on top; for example 270 becomes 324,
                            // while a max of 100 stays as it is.
                            if(max>120){
                                max = max + max / 5;
                            }
                            maxYvalue = max;
                            drawRodGraph();

                        }else {
                            // Server-reported failures are shown with the server's own message and
                            // a single dismiss button.
                            CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(
                                    getActivity());
                            builder.setMessage(message)
                                    .setNegativeButton("예",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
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
                // The loading dialog is dismissed before the detached check, so it is cleared even
                // if no failure dialog can be shown.
                LoadingDialog.modalOffLoading();
                LoadingDialog.modalOffLoading();
                if (getActivity() == null)
                    return;
                CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(getActivity());
                builder.setMessage("서버 접속에 실패했습니다.\n 네트워크 상태를 확인해주세요.").setNegativeButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.create().show();
            }
        };
        // Shown before the request starts; each observer path dismisses it.
        LoadingDialog.modalOnLoading(getActivity(), "서버에 접속중입니다");
        // start connect
        AsyncHttpConnecter asycue = new AsyncHttpConnecter(
                ConnectAddr.getGr_Protocol(getActivity()), ConnectAddr
                .getGr_Host(getActivity()),
                Integer.parseInt(ConnectAddr
                        .getGr_Port(getActivity())),
                ConnectAddr.getGr_Statistics(getActivity()), ob, getActivity());
        // The request's edate is the day after endDate, so the range sent runs from D−2 to D+1 for
        // an end day D.
        String edate1 = formatter.format(getNextday(endDate));
        // Parameters are passed as alternating name and value strings.
        asycue.startConnectExecute("employee",no,"edate",edate1,"interval",interval,"group",group,"token",token,"sdate",sdate);
        Runtime.getRuntime().gc();

    }

    /**
     * Only id 12939123 opens a picker; it starts at the stored date, with the month converted back
     * to 0-based.
     */
    void createDialog(int id){
        if(id==12939123) {
            DatePickerDialog dialog;
            dialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                            mYear =year;
                            mMonth = month+1;
                            mDay = dayOfMonth;
                            SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd" );
                            try {
                                // Month and day are joined without zero padding; the default
                                // lenient parsing of yyyy-MM-dd still accepts them, and on a parse
                                // failure endDate keeps its previous value.
                                endDate = formatter.parse(mYear+"-"+mMonth+"-"+mDay);
                            } catch ( ParseException e ) {
                                e.printStackTrace();
                            }
                            edate = formatter.format(endDate);
                            selData = getPreday(endDate,2);
                            sdate = formatter.format(selData);
                            // The new date is shown first, then graphInit fetches and redraws the
                            // three days ending there.
                            ipt_Date.setText(edate);
                            // 시간 설정 후 설정된 내용으로 텍스트 뷰 변경.
                            graphInit();
                        }
                    }, mYear, mMonth - 1, mDay);
            dialog.show();
        }
    }

}
