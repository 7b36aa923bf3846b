/*
 * Bar chart whose x-axis labels are dates counted back from a base date instead of the raw axis
 * values. drawXLabels formats each rounded x value as a Date, parses that string with the shared
 * formater to get a base date, and asks getPreday for the label text. Type 0 steps back whole
 * days; any other type steps back months. The formater is static, so each new chart replaces the
 * one every instance uses.
 */
package com.mirenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mirenia.util.CustomLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TimeBarChart extends BarChart {
	/**
	 * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	public static final long DAY = 24l * 60l * 60l * 1000l;
	
	int type = 0;
	private String mDateFormat;
	static SimpleDateFormat formater;

	public TimeBarChart(int type, SimpleDateFormat formater, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, org.achartengine.chart.BarChart.Type type2, String dateFormat) {
		super(dataset, renderer, type2);
		TimeBarChart.formater = formater;
		mDateFormat = dateFormat;
		this.type = type;
	}

	public String getDateFormat() {
		return mDateFormat;
	}

	public void setDateFormat(String format) {
		mDateFormat = format;
	}
	
	@Override
	protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint paint, int left,
			int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
		int length = xLabels.size();

		boolean showLabels = mRenderer.isShowLabels();
		boolean showGrid = mRenderer.isShowGridX();
		
		// The pattern is chosen once per draw from the first and last labels; xLabels must not be
		// empty, or get(0) fails.
		DateFormat format = getDateFormat(xLabels.get(0), xLabels.get(length - 1));
		for (int i = 0; i < length; i++) {
			long label = Math.round(xLabels.get(i));
			// Example: left 40, label 3, minX 2, xPixelsPerUnit 10 gives 40 + (3 - 2) * 10 = 50.
			float xLabel = (float) (left + (label - minX) * xPixelsPerUnit);
			if (showLabels) {
				paint.setColor(mRenderer.getLabelsColor());
				canvas.drawLine(xLabel, bottom, xLabel, bottom, paint);

				format.format(new Date(label));
				Date date = null;
				try {
					// If parsing fails, date stays null and getPreday throws
					// IllegalStateException.
					date = formater.parse(format.format(new Date(label)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String sdate = getPreday(date, label, length, type);
				format.format(new Date(label));
				drawText(canvas, sdate,  xLabel, bottom + 13, paint, 0);
			}
			if (showGrid) {
				paint.setColor(Color.BLACK);
				canvas.drawLine(xLabel, bottom, xLabel, top, paint);
			}
		}
	}

	public static String getPreday(Date date, long label, int length, int type) {

		if (date == null)
			throw new IllegalStateException("data");

		if (type == 0) {
			Date preday = new Date();

			// The offset is length minus the label value; for example, length 7 and label 5 step
			// back 2 days, that is 2 * DAY ms.
			long preTime = length - label;
			long editLabel = preTime * DAY;
			preday.setTime(date.getTime() - editLabel);

			return formater.format(preday);
		} else {
			Date preday = new Date();

			long preTime = length - label;
			// Shifts the passed date itself back preTime months; Date rolls months below zero into
			// the previous year.
			date.setMonth((int) (date.getMonth() - (preTime * 1)));
			preday.setTime(date.getTime());

			return formater.format(preday);
		}
	}

	private DateFormat getDateFormat(double start, double end) {
		DateFormat format = null;
		// An explicit pattern wins; an invalid one is ignored and the span-based default is used
		// instead.
		if (mDateFormat != null) {
			try {
				format = new SimpleDateFormat(mDateFormat);
			} catch (Exception e) {
			}
		}
		if (format == null) {
			format = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
			double diff = end - start;
			// With no pattern, a span between one and five days gets short date and time, and a
			// span under a day gets medium time only. Any other span, including exactly one day,
			// keeps the medium date.
			if (diff > DAY && diff < 5 * DAY) {
				format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
			} else if (diff < DAY) {
				format = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);
			}
		}
		return format;
	}
	
	/**
	 * Builds the chart with the given formater and pattern and wraps it in a GraphicalView ready
	 * to add to a layout.
	 */
	public static final GraphicalView getTimeBarChartView(int type, Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, org.achartengine.chart.BarChart.Type type2, String dateFormat, SimpleDateFormat formater) {
		CustomLog.d("format", dateFormat);

		TimeBarChart chart = new TimeBarChart(type, formater, dataset, renderer, type2, dateFormat);
	    chart.setDateFormat(dateFormat);
		CustomLog.d("format", dateFormat);

	    GraphicalView chartView = new GraphicalView(context, chart);
	    return chartView;
	  }
}
