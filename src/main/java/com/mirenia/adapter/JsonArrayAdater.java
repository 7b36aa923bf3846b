/*
 * Adapts a JSONArray to a list: the count and items come from the array, and each row's view is
 * built by the caller's listener.
 */
package com.mirenia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/** CustomBaseAdapter's counterpart over a JSONArray: one row an element, drawn by the caller. */
public class JsonArrayAdater extends BaseAdapter {

	public interface CustomJsonListView {
		public View listLayout(int position, View view, ViewGroup parent);
	}

	protected final JSONArray jsons;
	protected final CustomJsonListView customJsonListView;

	public JsonArrayAdater(Context context, JSONArray jsons, CustomJsonListView customJsonListView) {
		this.jsons = jsons;
		this.customJsonListView = customJsonListView;
	}

	@Override
	public int getCount() {
		return jsons.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null instead of throwing when the index is outside the array.
		return jsons.opt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return customJsonListView.listLayout(position, convertView, parent);
	}
}
