package com.mirenia.payat.transactions.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One tab of GraphTabView (INDIVIDUAL or STAFF): a frame that GraphTabView empties and fills
 * with the chart it draws. The frame is kept, so a tab shows its chart again when reattached.
 */
public class GraphSubFragment extends Fragment {

	private FrameLayout frame;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (frame == null) {
			frame = new FrameLayout(getActivity());
		} else if (frame.getParent() != null) {
			// still held by the wrapper of the view it had before it was detached
			((ViewGroup) frame.getParent()).removeView(frame);
		}
		return frame;
	}

	public void removView() {
		frame.removeAllViews();
	}

	public void addsubview(View view) {
		frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void refresh() {
		frame.invalidate();
	}
}
