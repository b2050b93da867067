/*
 * Tracks one drag in mDragPosition: -1 means no drag, otherwise it holds the index of the dragged
 * child. onInterceptTouchEvent picks that child on ACTION_DOWN in edit mode and claims the gesture
 * on the first move. onTouchEvent then moves the channel through FlowItemAdapter.move and follows
 * it to its new index, so each later move starts from where the tag now sits.
 */
package viva.reader.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import viva.reader.widget.IListener.IGotFocusListener;

/**
 * Flow of channel tags whose order can be changed in edit mode (isEdite): a tag past the fixed
 * ones is dragged onto another such tag's place. The focus listener hears 0 when a drag starts and
 * 2 when it ends.
 */
public class DragFlowLayout extends FlowLayout {

	public boolean isEdite;
	private int mNoSwapNum;
	private IGotFocusListener mFocusListener;
	private int mDragPosition = -1;

	public DragFlowLayout(Context context) {
		super(context);
	}

	public DragFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoSwapNum(int noSwapNum) {
		mNoSwapNum = noSwapNum;
	}

	public void setFocusListener(IGotFocusListener focusListener) {
		mFocusListener = focusListener;
	}

	private int childAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Left and top edges are inclusive and right and bottom exclusive, so two touching
			// tags never both match; a point in a gap gives -1.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag has started, a move takes the gesture away from the children so the tag's
		// own touch handling stops.
		if (isEdite && ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragPosition >= 0) {
			return true;
		}
		// Ends a drag whose gesture finished before any move was intercepted, and still reports 2.
		if (mDragPosition >= 0 && (ev.getActionMasked() == MotionEvent.ACTION_UP
				|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
			mDragPosition = -1;
			if (mFocusListener != null) {
				mFocusListener.OnGotFocusListener(2);
			}
		}
		if (isEdite && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = childAt(ev.getX(), ev.getY());
			// With mNoSwapNum 2, touching index 1 gives -1 (fixed tag) and index 3 gives 3; a miss
			// (-1) also starts no drag as long as mNoSwapNum is not negative.
			mDragPosition = position >= mNoSwapNum ? position : -1;
			if (mDragPosition >= 0 && mFocusListener != null) {
				mFocusListener.OnGotFocusListener(0);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEdite || mDragPosition < 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int target = childAt(ev.getX(), ev.getY());
				if (target >= mNoSwapNum && target != mDragPosition && getAdapter() instanceof FlowItemAdapter
						&& ((FlowItemAdapter) getAdapter()).move(mDragPosition, target)) {
					// The index follows the tag only when the adapter actually moved it.
					mDragPosition = target;
				}
				// Keeps an enclosing scrolling parent from taking over the gesture mid-drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragPosition = -1;
				if (mFocusListener != null) {
					mFocusListener.OnGotFocusListener(2);
				}
				return true;
			default:
				return true;
		}
	}
}
