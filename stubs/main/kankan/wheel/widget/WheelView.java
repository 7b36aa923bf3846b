/*
 * Stand-in for android-wheel's WheelView (kankan.wheel.widget), a library that no registry serves:
 * a column of items with the current one in a band in the middle. Dragging moves the items, a row
 * at a time, and every change of the current item is told to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayWheelAdapter<?> mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	private float mLastY;
	/** How far the items are dragged from their rest place, in pixels. */
	private float mOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** How many rows of items the wheel is high. */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		invalidate();
	}

	/** Makes the item at index current; an index outside the items is ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == mCurrentItem)
			return;
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners))
			listener.onChanged(this, old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private float getItemHeight() {
		return mPaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (getItemHeight() * mVisibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getItemHeight(), middle = getHeight() / 2f;
		mPaint.setColor(0x4043A3DA);
		canvas.drawRect(0, middle - height / 2, getWidth(), middle + height / 2, mPaint);
		for (int i = 0; i < getItemsCount(); i++) {
			float y = middle + (i - mCurrentItem) * height + mOffset;
			mPaint.setColor(i == mCurrentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(mAdapter.getItem(i), getWidth() / 2f, y + mPaint.getTextSize() / 3, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// Half a row down brings the item above into the band, half a row up the one below.
			float height = getItemHeight();
			while (mOffset >= height / 2 && mCurrentItem > 0) {
				mOffset -= height;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mOffset <= -height / 2 && mCurrentItem < getItemsCount() - 1) {
				mOffset += height;
				setCurrentItem(mCurrentItem + 1);
			}
			mOffset = Math.max(-height / 2, Math.min(height / 2, mOffset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
