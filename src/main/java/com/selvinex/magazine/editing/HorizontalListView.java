/*
 * Builds every adapter item at once and lays each out as a square whose side is the strip's
 * height, shifted left by offset. Scroll gestures move offset within bounds and ask for a new
 * layout; taps are matched to a child by its left and right edges.
 */
package com.selvinex.magazine.editing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A strip of square items, as high as the strip, side by side: a finger scrolls it sideways and a
 * tap on an item reports it to the OnItemClickListener, with this strip as the parent.
 */
public class HorizontalListView extends AdapterView<android.widget.ListAdapter> {

	android.widget.ListAdapter adapter;
	int offset;
	GestureDetector gestures;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the detector receiving the rest of the gesture,
				// which scroll and tap detection need.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The farthest scroll just shows the last item's right edge: 21 items in a strip
				// 100 px high and 320 px wide give 2100 − 320 = 1780; a row narrower than the
				// strip gives 0, so no scrolling.
				int end = Math.max(0, getChildCount() * getHeight() - getWidth());
				// distanceX is the previous x minus the current one, so dragging left raises
				// offset and moves the items left.
				offset = Math.max(0, Math.min(end, offset + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is compared, since every item spans the strip's full height.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight())
						return performItemClick(child, i, adapter.getItemId(i));
				}
				return false;
			}
		});
	}

	@Override
	public android.widget.ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		this.adapter = adapter;
		removeAllViewsInLayout();
		// Adding in layout skips a relayout for each child; a single request follows once all are
		// added.
		for (int i = 0; i < adapter.getCount(); i++)
			addViewInLayout(adapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int size = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			int x = i * size - offset;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
			getChildAt(i).layout(x, 0, x + size, size);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}
}
