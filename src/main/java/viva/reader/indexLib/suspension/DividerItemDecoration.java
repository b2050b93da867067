/*
 * Gives a RecyclerView a thin divider after each item. getItemOffsets reserves room below or to
 * the right of every item, and onDraw paints the theme drawable into that room for each child on
 * screen. Both use the drawable and orientation fixed in the constructor.
 */
package viva.reader.indexLib.suspension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider between the items of a list, drawn with the theme's list divider; orientation 1 is a
 * vertical list (dividers under items), 0 a horizontal one (dividers right of items).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	public static final int HORIZONTAL_LIST = 0;
	public static final int VERTICAL_LIST = 1;

	/**
	 * Null when the theme defines no list divider; both callbacks then return at once, so items
	 * get no gap and nothing is drawn.
	 */
	private final Drawable mDivider;
	/**
	 * Only VERTICAL_LIST is tested for, so any other value lays dividers out horizontally.
	 */
	private final int mOrientation;

	public DividerItemDecoration(Context context, int orientation) {
		// The TypedArray is recycled right after the drawable is taken from it, so it must not be
		// read again.
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		mDivider = a.getDrawable(0);
		a.recycle();
		mOrientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == VERTICAL_LIST) {
				int top = child.getBottom() + lp.bottomMargin;
				mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + mDivider.getIntrinsicHeight());
			} else {
				int left = child.getRight() + lp.rightMargin;
				mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(),
						parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		if (mOrientation == VERTICAL_LIST) {
			// Drawables without a fixed size report a negative intrinsic size, and Math.max turns
			// that into a zero inset; a 2px divider gives a 2px bottom inset.
			outRect.set(0, 0, 0, Math.max(mDivider.getIntrinsicHeight(), 0));
		} else {
			outRect.set(0, 0, Math.max(mDivider.getIntrinsicWidth(), 0), 0);
		}
	}
}
