/*
 * Stand-in for AChartEngine's PieChart (org.achartengine), a chart library that no registry serves:
 * one slice per category, sized by its share of the total, with the category (and the value when
 * chart values are shown) written beside it.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Fills the area with the margins colour, then draws each value as a wedge clockwise from the top,
 * sized by its share of the sum, with its category and, when chart values are shown, its value
 * beside it.
 */
public class PieChart extends AbstractChart {
	private final CategorySeries mDataset;
	private final XYMultipleSeriesRenderer mRenderer;

	public PieChart(CategorySeries dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		double total = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++)
			total += mDataset.getValue(i);
		float radius = Math.min(width, height) * 0.3f, cx = x + width / 2f, cy = y + height / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setTextSize(mRenderer.getLabelsTextSize());
		float angle = -90;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			float sweep = (float) (mDataset.getValue(i) / total * 360);
			paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);
			if (mRenderer.isShowLabels()) {
				double middle = Math.toRadians(angle + sweep / 2);
				float cos = (float) Math.cos(middle), sin = (float) Math.sin(middle);
				float labelX = cx + cos * radius * 1.15f, labelY = cy + sin * radius * 1.15f;
				paint.setColor(mRenderer.getLabelsColor());
				canvas.drawLine(cx + cos * radius, cy + sin * radius, labelX, labelY, paint);
				paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
				labelX += cos >= 0 ? 4 : -4;
				drawText(canvas, mDataset.getCategory(i), labelX, labelY, paint, 0);
				if (mRenderer.isDisplayChartValues())
					drawText(canvas, getLabel(mDataset.getValue(i)), labelX, labelY + paint.getTextSize(), paint, 0);
			}
			angle += sweep;
		}
	}
}
