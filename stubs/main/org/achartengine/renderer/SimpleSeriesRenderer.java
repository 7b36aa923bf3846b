/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer (org.achartengine), a chart library that no
 * registry serves: the colour of one series (or one pie slice).
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}
}
