/*
 * Backs an Android list with an ArrayList of JSONObject rows and gives every row's view to a
 * CustomListViewLayout callback. Rows are added only when the list does not already contain them.
 * Most mutators refresh the list by posting notifyDataSetChanged through a Handler one millisecond
 * later. An AtomicBoolean flag adds one footer position after the data, and getItem answers that
 * position with a placeholder built from a row's keys.
 */
package com.mirenia.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirenia.util.CustomLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBaseAdapter extends BaseAdapter {

	public interface CustomListViewLayout{
		public View listLayout(int position, View convertView, ViewGroup parent);
	}
	
	protected final CustomListViewLayout customListViewLayout;
	
	/**
	 * The constructors store the caller's list reference as is, so changes made to that list
	 * elsewhere show up in the adapter without any notify.
	 */
	protected final ArrayList<JSONObject> jsons;
	
	protected int position;
	
	/**
	 * When true and the list is not empty, getCount reports one extra position after the last row.
	 */
	protected final AtomicBoolean useMoreButton;
	
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so the adapter must be
	 * built on a thread that has one, and delayed notifies run there.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Page length; subclasses compare the size of each received page against it.
	 */
	protected int sizePerPage = 10; 
	
	public CustomBaseAdapter(ArrayList<JSONObject> jsons, CustomListViewLayout customListViewLayout, boolean useMoreButton) {
		this.jsons = jsons;
		this.customListViewLayout = customListViewLayout;
		this.useMoreButton = new AtomicBoolean(useMoreButton);
		sizePerPage = 10;
	}
	
	public CustomBaseAdapter(ArrayList<JSONObject> jsons, CustomListViewLayout customListViewLayout, boolean useMoreButton, int sizePerPage) {
		this.jsons = jsons;
		this.customListViewLayout = customListViewLayout;
		this.useMoreButton = new AtomicBoolean(useMoreButton);
		this.sizePerPage = sizePerPage;
	}
	
	public void setSizePerPage(int sizePerPage) {
		this.sizePerPage = sizePerPage;
	}

	public int getSizePerPage() {
		return sizePerPage;
	}

	/**
	 * @return true if success
	 */
	public boolean addJSONObject(JSONObject json, boolean withNotify) {
		// contains compares by equals, so the same object passed twice is stored once and the
		// second call returns false.
		if (!jsons.contains(json)) {
			jsons.add(json);
			if (withNotify) {
				delayedNotifyDataSetChanged(1);
			}
			return true;
		} else {
			return false;
		}
	}
	
	public boolean addJSONObject(JSONObject json) {
		return addJSONObject(json, true);
	}
	
	/**
	 * No notify is sent here, so the caller must refresh the list before the view next reads the
	 * count.
	 */
	public void clear() {
		jsons.clear();
	}
	
	/**
	 * Out-of-range positions, including the footer position, are ignored without any notify.
	 */
	public void remove(int position) {
		if ( position < 0 || position >= jsons.size() ) {
			return;
		}
		jsons.remove(position);
		
		delayedNotifyDataSetChanged(1);
	}
	
	public void useMoreButton(boolean anUseMoreButton, boolean ynNotify) {
		if (anUseMoreButton) {
			this.useMoreButton.set(true);
		} else {
			this.useMoreButton.set(false);
		}
		
		if( ynNotify ) {
			notifyDataSetChanged();
		}
	}
	
	public void useMoreButton(boolean anUseMoreButton) {
		useMoreButton(anUseMoreButton, true);
	}
	
	/**
	 * The result is true only when at least one row was added and withNotify is true; rows added
	 * with withNotify false still give false.
	 */
	public boolean addJSONObjects(ArrayList<JSONObject> jsons, boolean withNotify) {
		boolean isAdded = false;
		for (JSONObject json : jsons) {
			if (!this.jsons.contains(json)) {
				this.jsons.add(json);
				isAdded = true;
			}
		}
		
		if(isAdded && withNotify) {
			delayedNotifyDataSetChanged(1);
		}
		return isAdded ? withNotify : false;
	}
	
	public boolean addJSONObjects(ArrayList<JSONObject> jsons) {
		return addJSONObjects(jsons, true);
	}
	
	@Override
	public int getCount() {
		// An empty list reports 0 even with the footer flag on, so the footer never shows alone;
		// 10 rows with the flag on give 11.
		if (jsons.size() <= 0){
			return 0;
		}
		return jsons.size() + ( useMoreButton.get() ? 1 : 0);
	}

	@Override
	public Object getItem( int position ) {
		if (position >= jsons.size()) {
			// builds an empty placeholder object with the keys of the last item
			String obj = "";
			try {
				// With the flag on, the keys come from the last row, index size - 1; keys a and b
				// build {"a":"","b":"",}, and the trailing comma is cut before the brace is added.
				for(int i = 0; i < jsons.get(jsons.size() - (useMoreButton.get() ? 1 : 0) ).names().length(); i ++){
					if (i == 0) {
						obj = obj + "{";
					}
					obj = obj + "\""+ jsons.get(jsons.size() - (useMoreButton.get() ? 1 : 0) ).names().getString(i) + "\":\"\",";
				}
				obj = obj.substring( 0, obj.length() - (useMoreButton.get() ? 1 : 0) );
				obj = obj + "}";
				return new JSONObject(obj.trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsons.get(position);
	}

	/**
	 * The delay is in milliseconds; any exception from the notify is logged rather than thrown out
	 * of the handler callback.
	 */
	public void delayedNotifyDataSetChanged(int timer) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					notifyDataSetChanged();
				} catch (Exception e) {
					CustomLog.e(e.getMessage(), e);
				}
			}
		}, timer);
	}
	
	/**
	 * Every position, including the footer position, is drawn by the callback.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return customListViewLayout.listLayout(position, convertView, parent);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when a row is removed.
		return position;
	}
}
