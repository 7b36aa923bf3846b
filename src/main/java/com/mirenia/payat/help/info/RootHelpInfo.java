/*
 * Runs a nine-page swiped usage guide, built the same way as the staff guide. onCreate finds the
 * indicator images by generated id names, attaches an adapter that creates a HelpStartPage per
 * position with a drawable found by name, and wires the previous and next buttons. onPageSelected
 * switches the previous indicator off, lights the current one and swaps the next button's image on
 * the last page. The pager is kept in a static field that onDestroy clears.
 */
package com.mirenia.payat.help.info;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.HelpMain;
import com.mirenia.payat.help.HelpStartPage;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.VaccineUtil;

public class RootHelpInfo extends FragmentNaviActivity implements View.OnClickListener {

	private int mPrevPosition = 0;
	private Button btn_pre;
	private Button btn_next;

	public static ViewPager mPager;

	private ImageView[] imageView = new ImageView[10];

	/**
	 * On the first page this returns to HelpMain with CLEAR_TOP and finishes; on any later page it
	 * just slides one page back.
	 */
	public void previewPage() {
		int preCurrentPos = mPager.getCurrentItem();
		if (preCurrentPos > 0) {
			mPager.setCurrentItem(preCurrentPos - 1, true);
		} else {
			Intent intent = new Intent(new Intent(RootHelpInfo.this, HelpMain.class));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			RootHelpInfo.this.startActivity(intent);
			RootHelpInfo.this.finish();
		}
	}

	public void nextPage() {
		int currentpos = mPager.getCurrentItem();
		// Index 8 is the last of the nine pages, so next finishes the activity there instead of
		// advancing.
		if (currentpos < 8) {
			btn_next.setBackgroundResource(R.drawable.btn_page_next);
			mPager.setCurrentItem(currentpos + 1, true);
		} else {
			btn_next.setBackgroundResource(R.drawable.btn_help_final);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(RootHelpInfo.this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info_root);

		for (int i = 0; i < 9; i++) {

			CustomLog.d("", "i " + i);
			Resources resources = getResources();
			String package_name = getPackageName();

			// Produces names help_info_root_1 through help_info_root_9; for example, i=4 gives
			// "<package>:id/help_info_root_5".
			int id = resources.getIdentifier(package_name + ":id/help_info_root_" + (i + 1), null, null);

			CustomLog.d("", "i " + id);
			imageView[i] = (ImageView) findViewById(id);

		}

		btn_pre = (Button) findViewById(R.id.btn_info_Preview);
		btn_next = (Button) findViewById(R.id.btn_info_Next);

		mPager = (ViewPager) findViewById(R.id.help_info_pager);
		mPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CustomLog.d("", "i " + mPrevPosition);

				// Pages 0 to 7 keep the next arrow; page 8 switches it to the final image.
				if (position < 8) {
					btn_next.setBackgroundResource(R.drawable.btn_page_next);
				} else {
					btn_next.setBackgroundResource(R.drawable.btn_help_final);
				}

				imageView[mPrevPosition].setBackgroundResource(R.drawable.img_paging_off);
				imageView[position].setBackgroundResource(R.drawable.img_paging_on);
				mPrevPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		btn_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				previewPage();
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextPage();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps one page left and consumes the key; it closes the screen only from the first
		// page, without relaunching HelpMain.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			int preCurrentPos = mPager.getCurrentItem();

			if (preCurrentPos > 0) {
				mPager.setCurrentItem(preCurrentPos - 1, true);
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	private class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		HelpStartPage[] pages = new HelpStartPage[9];

		@Override
		public Fragment getItem(int i) {
			CustomLog.d("pos", i + "");
			if (i < 8) {

				pages[i] = new HelpStartPage();
				// The fixed "0" in the name yields img_info01 to img_info09 (i=8 → img_info09), so
				// this pattern covers at most nine pages.
				int id = getApplication().getResources().getIdentifier("img_info0" + (i + 1), "drawable", getApplication().getPackageName());
				pages[i].setbackgrount(id);
			} else {
				pages[i] = new HelpStartPage();
				int id = getApplication().getResources().getIdentifier("img_info0" + (i + 1), "drawable", getApplication().getPackageName());
				pages[i].setbackgrount(id);
			}

			pages[i].setTitle("이용안내");

			return pages[i];

		}

		@Override
		public int getCount() {
			return 9;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the static reference lets the destroyed activity's pager and views be
		// garbage-collected.
		mPager = null;
		KkokjeeUtil.clearApplicationCache(RootHelpInfo.this, null);
	}

	@Override
	public void onClick(View v) {

	}

}
