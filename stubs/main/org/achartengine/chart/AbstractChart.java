/*
 * Stand-in for AChartEngine's AbstractChart (org.achartengine), a chart library that no registry
 * serves: the base of the charts that a GraphicalView draws.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;

public abstract class AbstractChart {
	/** Draws the chart into the rectangle at x, y of the given width and height. */
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/** Draws text with its baseline at x, y, turned by angle degrees about that point. */
	protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
		canvas.save();
		canvas.rotate(angle, x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}

	/** A value as a label: 12000.0 gives "12000", 2.5 gives "2.5". */
	protected static String getLabel(double value) {
		return new DecimalFormat("0.##").format(value);
	}
}
