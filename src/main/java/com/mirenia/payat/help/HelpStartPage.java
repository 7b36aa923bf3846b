/*
 * Holds one page of a swiped help guide, showing a title and a background image. Callers set both
 * through the setters before the fragment is shown, and onCreateView applies them to the inflated
 * views. onSaveInstanceState and onCreate carry the two values across recreation, because a
 * fragment rebuilt by the system does not pass through the setters again.
 */
package com.mirenia.payat.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.payat.R;

public class HelpStartPage extends Fragment {

	String title;

	private TextView lbl_title;
	private ImageView img_view;
	int backgroundRes;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, so the values given through the setters are kept.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			backgroundRes = savedInstanceState.getInt("backgroundRes");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putInt("backgroundRes", backgroundRes);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With a null parent, the root layout's layout_* attributes are not applied to the
		// returned view.
		view = inflater.inflate(R.layout.help_start_page, null);

		lbl_title = (TextView) view.findViewById(R.id.lbl_help_startPage);
		img_view = (ImageView) view.findViewById(R.id.img_help_startPage);

		lbl_title.setText(title);
		// A resource id of 0, which is what getIdentifier returns for a missing name, clears the
		// background instead of setting one.
		img_view.setBackgroundResource(backgroundRes);

		return view;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setbackgrount(int backgroundRes) {
		this.backgroundRes = backgroundRes;

	}

	public void setbuttonImg(int iBtnRes) {

	}
}
