package com.mirenia.payat.transactions;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.VaccineUtil;

/**
 * The deal list screen. It hosts Transactions, and over it DetailTransactions for one deal, in
 * container 10101010, the way RootEmployee hosts the staff fragments.
 */
public class RootTransactions extends FragmentNaviActivity {

	private static RootTransactions instance;
	private Transactions nomelFragment;
	/**
	 * Transactions reloads the list from the server in onResume while this is set. It starts set,
	 * so the first resume loads.
	 */
	private boolean updateList = true;

	public static RootTransactions getInstance() {
		return instance;
	}

	public void setUpdateList(boolean updateList) {
		this.updateList = updateList;
	}

	public boolean getUpdateList() {
		return updateList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		RelativeLayout layout = new RelativeLayout(this);
		// Must match the container id used in DeteailFragment.
		layout.setId(10101010);
		layout.setBackgroundColor(Color.WHITE);

		nomelFragment = new Transactions();
		getSupportFragmentManager().beginTransaction().replace(10101010, nomelFragment, "NOMEL").commit();
		this.setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(this);
	}

	/**
	 * Shows one deal (the list row's JSON) over the list, on the back stack; the list takes no
	 * taps until it is shown again.
	 */
	public void DeteailFragment(String json) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.setCustomAnimations(R.anim.appear_from_right, R.anim.disappear_to_left);
		ft.add(10101010, new DetailTransactions().newInstance(json), "DETAIL");
		ft.addToBackStack(null);
		ft.commit();
		nomelFragment.setListHide();
	}

	public void onBackKey() {
		onBackPressed();
	}

	/** Closes the deal shown over the list and lets the list take taps again; on the list, leaves. */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		nomelFragment.setListShow();
	}
}
