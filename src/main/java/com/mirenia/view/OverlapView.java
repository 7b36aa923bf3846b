/*
 * Temporarily covers a view with another by swapping it, inside its parent, for a RelativeLayout
 * that holds both. Both overlay methods insert the wrapper at the target's index with the target's
 * layout params, move the target into it under targetParams, stack the overlay on top under
 * overlayParams, and disable the parent. Undoing reverses those steps and re-enables the parent.
 * The overlap flag records whether the wrapper currently stands in for the target, and
 * overlay(int) undoes itself after a delay on the main looper.
 */
package com.mirenia.view;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirenia.util.CustomLog;

public class OverlapView {
	private final ViewGroup parent;
	/**
	 * Wrapper created once and reused for each overlay cycle; it sits in the parent only while the
	 * target is wrapped.
	 */
	private final RelativeLayout relativeLayout;
	private final View targetView;
	private final View overlayView;
	private RelativeLayout.LayoutParams targetParams;
	private RelativeLayout.LayoutParams overlayParams;
	private boolean overlap;

	public OverlapView(ViewGroup parent, View targetView, View overlayView, RelativeLayout.LayoutParams targetParams, RelativeLayout.LayoutParams overlayParams) {
		relativeLayout = new RelativeLayout(parent.getContext());
		this.parent = parent;
		this.targetView = targetView;
		this.overlayView = overlayView;
		if (targetParams != null) {
			this.targetParams = targetParams;
		} else {
			this.targetParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (overlayParams != null) {
			this.overlayParams = overlayParams;
		} else {
			// Without given params the overlay is wrap-sized and centred over the target.
			this.overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.overlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		overlap = false;
	}

	public void overlay(boolean overlap) {
		// Proceeds if the target is attached, or if it is already wrapped, because then it sits
		// inside the wrapper rather than the parent; a request matching the current state does
		// nothing.
		if (parent.indexOfChild(targetView) > -1 || this.overlap) {
			if (overlap != this.overlap) {
				if (overlap) {
					this.overlap = true;
					// Adding the wrapper at the target's index pushes the target one place on, so
					// removing the target leaves the wrapper in its old slot; the target must
					// leave the parent before it can join the wrapper, as a view can have only one
					// parent.
					parent.addView(relativeLayout, parent.indexOfChild(targetView), targetView.getLayoutParams());
					parent.removeView(targetView);
					relativeLayout.addView(targetView, targetParams);
					relativeLayout.addView(overlayView, overlayParams);
					parent.setEnabled(false);
				} else {
					this.overlap = false;
					relativeLayout.removeAllViews();
					// Emptying the wrapper first frees the target to rejoin the parent at the
					// wrapper's index with the wrapper's params, which are the target's original
					// ones.
					parent.addView(targetView, parent.indexOfChild(relativeLayout), relativeLayout.getLayoutParams());
					parent.removeView(relativeLayout);
					parent.setEnabled(true);
				}
			}
		}
	}

	public void overlay(int time) {
		// Unlike overlay(boolean), this ignores the overlap flag and runs only while the target is
		// attached directly to the parent.
		if (parent.indexOfChild(targetView) > -1) {
			this.overlap = true;
			parent.addView(relativeLayout, parent.indexOfChild(targetView), targetView.getLayoutParams());
			parent.removeView(targetView);
			relativeLayout.addView(targetView, targetParams);
			relativeLayout.addView(overlayView, overlayParams);
			parent.setEnabled(false);

			// time is the delay in milliseconds before the restore runs on the main thread; an
			// exception there is logged rather than thrown.
			Handler handler = new Handler(parent.getContext().getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						overlap = false;
						relativeLayout.removeAllViews();
						parent.addView(targetView, parent.indexOfChild(relativeLayout), relativeLayout.getLayoutParams());
						parent.removeView(relativeLayout);
						parent.setEnabled(true);
					} catch (Exception e) {
						CustomLog.e(e.getMessage(), e);
					}
				}
			}, time);
		}
	}
}
