package com.mirenia.util;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Frees the drawables (product images, logos) of views that leave the screen, so that their
 * bitmaps can be collected before the next screen loads its own.
 */
public class ActivityMemoryGc {
	private static final ArrayList<WeakReference<Fragment>> releasedFragments = new ArrayList<WeakReference<Fragment>>();

	/** Notes a fragment whose views are freed by the next stripView once it has been removed. */
	public static synchronized void addReleasedFragment(Fragment fragment) {
		releasedFragments.add(new WeakReference<Fragment>(fragment));
	}

	/** Frees the drawables of the view tree, and of the noted fragments that have been removed. */
	public static synchronized void stripView(ViewGroup group) {
		strip(group);
		Iterator<WeakReference<Fragment>> it = releasedFragments.iterator();
		while (it.hasNext()) {
			Fragment fragment = it.next().get();
			if (fragment == null || fragment.isRemoving() || fragment.getActivity() == null) {
				if (fragment != null) {
					strip(fragment.getView());
				}
				it.remove();
			}
		}
	}

	private static void strip(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				strip(group.getChildAt(i));
			}
			// An AdapterView's children belong to its adapter.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
