/*
 * Runs a three-page swiped help guide. onCreate finds the page-indicator images by generated id
 * names. It attaches an adapter that builds each HelpStartPage with a drawable looked up by name,
 * and it wires the previous and next buttons. onPageSelected keeps the indicator images and the
 * next button's image in step with the current page, using mPrevPosition to know which indicator
 * to switch off. The pager sits in a static field, which onDestroy clears only if it still belongs
 * to this instance.
 */
package com.mirenia.payat.help.emp;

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

public class RootHelpEmp extends FragmentNaviActivity implements View.OnClickListener {

	private int mPrevPosition = 0;
	private Button btn_pre;
	private Button btn_next;

	public static ViewPager mPager;

	private ImageView[] imageView = new ImageView[4];

	/**
	 * On the first page this relaunches HelpMain with CLEAR_TOP and ends this screen; the back
	 * key, by contrast, only finishes.
	 */
	public void previewPage() {
		int preCurrentPos = mPager.getCurrentItem();
		if (preCurrentPos > 0){
			mPager.setCurrentItem(preCurrentPos - 1, true);
		}else{
			Intent intent = new Intent(new Intent(RootHelpEmp.this, HelpMain.class));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			RootHelpEmp.this.startActivity(intent);
			RootHelpEmp.this.finish();
		}
	}

	public void nextPage() {
		int currentpos = mPager.getCurrentItem();
		// Index 2 is the last of the three pages, so pressing next there finishes the activity
		// instead of moving on.
		if (currentpos < 2){
			btn_next.setBackgroundResource(R.drawable.btn_page_next);
			mPager.setCurrentItem(currentpos + 1, true);
		}else{
			btn_next.setBackgroundResource(R.drawable.btn_help_final);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(RootHelpEmp.this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_emp_root);

		for (int i = 0; i < 3; i++) {

			CustomLog.d("", "i " + i);
			Resources resources = getResources();
			String package_name = getPackageName();

			// Builds names such as i=0 → "<package>:id/help_emp_root_1", up to help_emp_root_3;
			// getIdentifier returns 0 when no id has that name.
			int id = resources.getIdentifier(package_name + ":id/help_emp_root_" + (i + 1), null, null);

			CustomLog.d("", "i " + id);
			imageView[i] = (ImageView) findViewById(id);

		}

		btn_pre = (Button) findViewById(R.id.btn_emp_Preview);
		btn_next = (Button) findViewById(R.id.btn_emp_Next);

		mPager = (ViewPager) findViewById(R.id.help_emp_page);
		mPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CustomLog.d("", "i " + mPrevPosition);

				// Positions 0 and 1 show the next arrow; position 2, the last page, shows the
				// final image.
				if (position < 2){
					btn_next.setBackgroundResource(R.drawable.btn_page_next);
				}else{
					btn_next.setBackgroundResource(R.drawable.btn_help_final);
				}

				// The indicator of the page being left is switched off before the new one is lit,
				// and mPrevPosition is then updated so the next change knows which one to clear.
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

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back moves one page left and is consumed by returning true; only on the first page
			// does it close the screen.
			int preCurrentPos = mPager.getCurrentItem();

			if (preCurrentPos > 0){
				mPager.setCurrentItem(preCurrentPos - 1, true);
			}else{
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

		HelpStartPage[] pages = new HelpStartPage[3];

		@Override
		public Fragment getItem(int i) {
			CustomLog.d("pos", i + "");
			// With getCount at 3, i runs from 0 to 2, giving drawable names img_help_manage01 to
			// img_help_manage03; for example, i=1 gives img_help_manage02.
			if (i <= 2) {
				pages[i] = new HelpStartPage();
				int id = getApplication().getResources().getIdentifier("img_help_manage0" + (i + 1), "drawable", getApplication().getPackageName());
				pages[i].setbackgrount(id);
			} else {
				pages[i] = new HelpStartPage();
				int id = getApplication().getResources().getIdentifier("img_help_manage0" + (i + 1), "drawable", getApplication().getPackageName());
				pages[i].setbackgrount(id);
				pages[i].setbuttonImg(R.drawable.btn_help_final);
			}

			pages[i].setTitle("직원 및 장치관리");

			return pages[i];

		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another instance may have replaced the static pager since this one was created, so it is
		// cleared only when its context is this activity; a newer screen keeps its reference.
		if (mPager != null && mPager.getContext() == this) {
			mPager = null;
		}
		KkokjeeUtil.clearApplicationCache(RootHelpEmp.this, null);
	}

	@Override
	public void onClick(View v) {

	}

}
