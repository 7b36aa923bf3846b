/*
 * Stand-in for AChartEngine's ChartFactory (org.achartengine), a chart library that no registry
 * serves: makes the view of a pie chart.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** A view drawing one slice per category of the series, coloured by the series renderer of the same index. */
	public static final GraphicalView getPieChartView(Context context, CategorySeries dataset, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, new PieChart(dataset, renderer));
	}
}
