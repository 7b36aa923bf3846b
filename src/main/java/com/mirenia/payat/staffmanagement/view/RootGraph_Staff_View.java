/*
 * Shows one staff member's transaction graph by reading "no", "name", "type" and "scrid" from the
 * launching intent and placing either a daily or a monthly fragment in a single RelativeLayout
 * container. The fragment replaces the container's contents and is not put on the back stack, so
 * back leaves the activity. Destroying the activity clears the application cache through
 * KkokjeeUtil.
 */
package com.mirenia.payat.staffmanagement.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.KkokjeeUtil;

public class RootGraph_Staff_View extends FragmentNaviActivity {

	private FragmentTransaction ft;
	
	public static final int MONTH = 0;
	public static final int DAY = 1;
	/**
	 * These three are copied from the intent extras in onCreate and are null before then.
	 */
	public String no = null;
	public String name = null;
	public String screenId = null;
	
	private int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundResource(android.R.color.white);
		layout.setId(10101010);
		Intent intent = getIntent();
		no = intent.getExtras().getString("no");
		name = intent.getExtras().getString("name");
		// A missing "type" extra reads as 0, which is MONTH, so the monthly view is the default.
		type = intent.getExtras().getInt("type");
		screenId = intent.getExtras().getString("scrid");
		
		DeteailFragment("", type);
		this.setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * DAY swaps in the daily fragment with no custom animation, and MONTH uses the slide-in
	 * animation. Any other value commits an empty transaction and leaves the container blank.
	 */
	public void DeteailFragment(String json, int selete) {
		ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		new Fragment();
		try {
			if (selete == DAY) {
				Transactions_Staff_Day day = new Transactions_Staff_Day();
				ft.replace(10101010, day);
			} else if (selete == MONTH) {
				ft.setCustomAnimations(R.anim.appear_from_right,
						R.anim.disappear_to_left);
				Transactions_Staff_Month month = new Transactions_Staff_Month();
				ft.replace(10101010, month);
			}
			ft.isEmpty();
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public void onBackCall() {
		onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs on every destroy, including when the system recreates the activity after a
		// configuration change.
		KkokjeeUtil.clearApplicationCache(this, null);
	}
	
}
