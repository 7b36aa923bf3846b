/*
 * A focusable popup window that outside touches can close, holding a vertical layout of a label
 * above a frame for keypad views. addActionItem fills the frame, show sets the width and drops the
 * popup below the anchor, and removeAllActionItem empties the frame for the next keypad.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Popup under an anchor view that shows a label and one item, the popover keypad. */
public class QuickAction extends PopupWindow {
	private final LinearLayout m_rootView;
	private final FrameLayout m_itemContainer;

	public QuickAction(Context context) {
		super(context);
		m_rootView = new LinearLayout(context);
		m_rootView.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(context);
		// The label's id is found by the resource name label in the app's package, so callers can
		// reach it through getRootView; if no such id exists, getIdentifier gives 0.
		label.setId(context.getResources().getIdentifier("label", "id", context.getPackageName()));
		m_rootView.addView(label);
		m_itemContainer = new FrameLayout(context);
		m_rootView.addView(m_itemContainer);
		setContentView(m_rootView);
		// Only the height is fixed here; the width is set by each show call.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public View getRootView() {
		return m_rootView;
	}

	/** Styles 1..5 all show the popup with the platform's dialog animation. */
	public void setAnimStyle(int animStyle) {
		setAnimationStyle(android.R.style.Animation_Dialog);
	}

	public void show(View anchor, int yOffset, int width) {
		setWidth(width);
		showAsDropDown(anchor, 0, yOffset);
	}

	public void addActionItem(KeypadViewPopover keypad) {
		m_itemContainer.addView(keypad);
	}

	public void removeAllActionItem() {
		m_itemContainer.removeAllViews();
	}
}
