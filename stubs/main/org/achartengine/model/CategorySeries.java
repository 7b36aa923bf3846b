/*
 * Stand-in for AChartEngine's CategorySeries (org.achartengine), a chart library that no registry
 * serves: a titled list of categories and their values.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final String mTitle;
	private final List<String> mCategories = new ArrayList<String>();
	private final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	/** Adds a value whose category is its index. */
	public void add(double value) {
		add(String.valueOf(mCategories.size()), value);
	}

	public void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public void clear() {
		mCategories.clear();
		mValues.clear();
	}

	public int getItemCount() {
		return mValues.size();
	}

	public String getCategory(int index) {
		return mCategories.get(index);
	}

	public double getValue(int index) {
		return mValues.get(index);
	}

	/** The values at x = 1, 2, 3, ... under the same title. */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(mTitle);
		for (int i = 0; i < mValues.size(); i++)
			series.add(i + 1, mValues.get(i));
		return series;
	}
}
