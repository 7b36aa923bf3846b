/*
 * Stand-in for AChartEngine's BarChart (org.achartengine), a chart library that no registry
 * serves: draws the bars of each series side by side at their x values, the axes, the x and y
 * labels, the values above the bars and a legend of the series titles.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends AbstractChart {
	/** DEFAULT puts the bars of the series side by side. */
	public enum Type { DEFAULT }

	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		double minX = r.getXAxisMin(), maxX = r.getXAxisMax(), minY = r.getYAxisMin(), maxY = r.getYAxisMax();
		List<Double> yLabels = getLabels(minY, maxY, r.getYLabels());
		paint.setTextSize(r.getLabelsTextSize());
		float labelsWidth = 0;
		for (double label : yLabels)
			labelsWidth = Math.max(labelsWidth, paint.measureText(getLabel(label)));
		int left = x + (int) labelsWidth + 10;
		int top = y + (int) r.getChartValuesTextSize() + 10;
		int right = x + width - 20;
		int bottom = y + height - (int) (r.getLabelsTextSize() * 1.5f + r.getLegendTextSize() * 2);
		double xPixelsPerUnit = (right - left) / (maxX - minX);
		double yPixelsPerUnit = (bottom - top) / (maxY - minY);

		paint.setColor(r.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);

		int count = mDataset.getSeriesCount();
		float groupWidth = (float) (xPixelsPerUnit / (1 + r.getBarSpacing()));
		float barWidth = groupWidth / count;
		for (int s = 0; s < count; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float barLeft = (float) (left + (series.getX(i) - minX) * xPixelsPerUnit) - groupWidth / 2 + s * barWidth;
				float barTop = (float) (bottom - (series.getY(i) - minY) * yPixelsPerUnit);
				paint.setColor(r.getSeriesRendererAt(s).getColor());
				canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, paint);
				if (r.isDisplayChartValues()) {
					paint.setColor(r.getLabelsColor());
					paint.setTextSize(r.getChartValuesTextSize());
					paint.setTextAlign(Paint.Align.CENTER);
					drawText(canvas, getLabel(series.getY(i)), barLeft + barWidth / 2, barTop - 4, paint, 0);
				}
			}
		}

		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		paint.setTextSize(r.getLabelsTextSize());
		if (r.isShowLabels()) {
			paint.setColor(r.getLabelsColor());
			paint.setTextAlign(r.getYLabelsAlign());
			float labelX = r.getYLabelsAlign() == Paint.Align.LEFT ? x + 4 : left - 4;
			for (double label : yLabels)
				drawText(canvas, getLabel(label), labelX, (float) (bottom - (label - minY) * yPixelsPerUnit) + paint.getTextSize() / 3, paint, 0);
		}
		paint.setTextAlign(r.getXLabelsAlign());
		drawXLabels(getLabels(minX, maxX, r.getXLabels()), new Double[0], canvas, paint, left, top, bottom, xPixelsPerUnit, minX, maxX);

		// The legend: a colour square and the title of each series, in one row under the x labels.
		float size = r.getLegendTextSize(), legendX = left, legendY = y + height - size * 0.6f;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int s = 0; s < count; s++) {
			String title = mDataset.getSeriesAt(s).getTitle();
			paint.setColor(r.getSeriesRendererAt(s).getColor());
			canvas.drawRect(legendX, legendY - size * 0.7f, legendX + size * 0.7f, legendY, paint);
			paint.setColor(r.getLabelsColor());
			canvas.drawText(title, legendX + size, legendY, paint);
			legendX += size * 2 + paint.measureText(title);
		}
	}

	/** Draws a tick and the value of each x label under the x axis. xTextLabelLocations is unused here. */
	protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint paint, int left,
			int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
		for (double label : xLabels) {
			float xLabel = (float) (left + (label - minX) * xPixelsPerUnit);
			if (mRenderer.isShowLabels()) {
				paint.setColor(mRenderer.getLabelsColor());
				canvas.drawLine(xLabel, bottom, xLabel, bottom + 4, paint);
				drawText(canvas, getLabel(label), xLabel, bottom + paint.getTextSize() * 4 / 3, paint, 0);
			}
		}
	}

	/**
	 * About count labels from min to max at a round step of 1, 2 or 5 times a power of ten: 0.5 to 3.5
	 * in 3 gives 1, 2, 3; 0 to 100 in 5 gives 0, 20, ..., 100.
	 */
	static List<Double> getLabels(double min, double max, int count) {
		List<Double> labels = new ArrayList<Double>();
		double raw = (max - min) / count;
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = power * (raw <= power ? 1 : raw <= 2 * power ? 2 : raw <= 5 * power ? 5 : 10);
		double first = Math.ceil(min / step) * step;
		for (int i = 0; first + i * step <= max + step / 1e6; i++)
			labels.add(first + i * step);
		return labels;
	}
}
