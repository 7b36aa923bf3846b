/*
 * Turns a list of Map rows into list rows for ResultLogActivity. getView reuses or inflates a row
 * and fills in an icon loaded through the PackageManager for the row's package. It then adds a
 * numbered text, a status image and label picked by the row's result value, and a package text,
 * taking every view id from the activity's getResourceId. Each row's image button gets its
 * position as tag and a ResultLogItemButtonListener, and its selected state follows a value stored
 * in the row's Map. getCount and getItem read the list given to the constructor, not
 * ArrayAdapter's own storage.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.AppInfo2;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStrings;
import com.WellaVik.mVaccine.b2b2c.util.Global;

import java.util.List;
import java.util.Map;

final class ResultLogAdapter extends ArrayAdapter
{

	final ResultLogActivity resultLog;
	Context context;
	LayoutInflater inflater;
	/**
	 * Backing list of Map rows. The super constructor gets no objects, so ArrayAdapter's internal
	 * list stays empty, and the overrides below read this one instead.
	 */
	List items;
	int layoutId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View localView = convertView;
		// A recycled row is reused as is; otherwise one is inflated with attachToRoot false, so
		// the parent only supplies layout parameters.
		if(localView == null)
			localView = inflater.inflate(layoutId, parent, false);
		Map item = getItem(position);

		// Any exception while filling the row is printed and swallowed. The row keeps whatever was
		// set up to that point, and the button setup below still runs.
		try{
			ImageView iconView = (ImageView)localView.findViewById(resultLog.getResourceId(AppInfo2.decodeString(""), ConfigStrings.decodeString("")));
			String appPackage = (String)item.get(AppInfo2.decodeString(""));

			PackageManager pmr = resultLog.getApplicationContext().getPackageManager();
			// An app removed since the scan has no icon; its row still gets its own texts below.
			Drawable iconDrawable = null;
			try {
				PackageInfo packageInfo = pmr.getPackageInfo(appPackage, 0);
				iconDrawable = packageInfo.applicationInfo.loadIcon(resultLog.getApplicationContext().getPackageManager());
			} catch (PackageManager.NameNotFoundException e) {
			}
			iconView.setImageDrawable(iconDrawable);

			TextView packageName = (TextView)localView.findViewById(resultLog.getResourceId(ConfigStrings.decodeString(""), AppInfo2.decodeString("")));
			String installPath = (String)item.get(AppInfo2.decodeString(""));
			// position is zero-based, and position + 1 is added as numbers before the string
			// joins, so the first row (position 0) shows 1 followed by the texts.
			packageName.setText(position + 1 + ConfigStrings.decodeString("") + installPath);

			String resultLabel = (String)item.get(ConfigStrings.decodeString(""));
			if(Global.debug)
				Log.d(ResultLogActivity.logTag, (new StringBuilder()).append(AppInfo2.decodeString("")).append(resultLabel).toString());

			ImageView statusView = (ImageView)localView.findViewById(resultLog.getResourceId(ConfigStrings.decodeString(""), AppInfo2.decodeString("")));
			// The row's result value picks one of two status images and label texts.
			if("".equals(resultLabel))
			{
				Drawable drawableImageView = ResultLogActivity.loadDrawable(this.getClass(), ConfigStrings.decodeString(""));
				statusView.setBackgroundDrawable(drawableImageView);
				TextView labelTextView = (TextView)localView.findViewById(resultLog.getResourceId(AppInfo2.decodeString(""), ConfigStrings.decodeString("")));

				String virusName = (String)item.get(AppInfo2.decodeString(""));
				// A non-empty name goes through CommonUtil.convertVirusName and is appended after
				// a string resource. An empty name leaves the label text as it was.
				if(!virusName.equals(""))
				{
					if(Global.debug)
						Log.d(ResultLogActivity.logTag, (new StringBuilder()).append(ConfigStrings.decodeString("")).append(virusName).toString());
					virusName = CommonUtil.convertVirusName(virusName);
					labelTextView.setText((new StringBuilder()).append(resultLog.getString(resultLog.getResourceId(AppInfo2.decodeString(""), ConfigStrings.decodeString("")))).append(virusName).toString());
				}
			} else
			{
				Drawable drawableImageView = ResultLogActivity.loadDrawable(this.getClass(), AppInfo2.decodeString(""));
				statusView.setBackgroundDrawable(drawableImageView);
				TextView labelTextView = (TextView)localView.findViewById(resultLog.getResourceId(ConfigStrings.decodeString(""), AppInfo2.decodeString("")));
				labelTextView.setText(resultLog.getString(resultLog.getResourceId(ConfigStrings.decodeString(""), AppInfo2.decodeString(""))));
			}

			TextView textView = (TextView)localView.findViewById(resultLog.getResourceId(ConfigStrings.decodeString(""), AppInfo2.decodeString("")));
			String text = (new StringBuilder()).append(ConfigStrings.decodeString("")).append(appPackage).toString() ;
			String cutResString = AppInfo2.decodeString("");
			String cutMrString = ConfigStrings.decodeString("");

			// Replaces every occurrence of one text with another in the package line before
			// showing it.
			textView.setText(text.replace(cutResString, cutMrString));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		ImageButton imageButton = (ImageButton)localView.findViewById(resultLog.getResourceId(AppInfo2.decodeString(""), ConfigStrings.decodeString("")));
		// Each bind stores the current position as the tag, so a recycled button never keeps an
		// older row's index.
		Integer posInt = new Integer(position);

		imageButton.setTag(posInt);
		// A new listener object is made on every bind, holding this adapter.
		imageButton.setOnClickListener(new ResultLogItemButtonListener(this));
		// When one entry is missing, a value is written into the row's Map, which changes the
		// shared list data itself before the selection entry is read.
		if(item.get(AppInfo2.decodeString("")) == null)
			item.put(ConfigStrings.decodeString(""), AppInfo2.decodeString(""));

		String imageSelected = (String)item.get(ConfigStrings.decodeString(""));
		String imageSelectedString = "";

		// The selected state is set again on every bind, so a recycled button does not carry over
		// another row's selection.
		imageButton.setSelected(imageSelected.equals(imageSelectedString));

		return localView;
	}

	public ResultLogAdapter(ResultLogActivity resultlogactivity, Context context, int resource, List objects)
	{
		super(context, resource);
		resultLog = resultlogactivity;
		this.context = context;
		// The inflater is looked up from the system services by name once and reused for every
		// row.
		inflater = (LayoutInflater)context.getSystemService(AppInfo2.decodeString(""));
		items = objects;
		layoutId = resource;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Map getItem(int position)
	{
		return (Map)items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just its position, so ids change when rows are added or removed.
		return (long)position;
	}
}
