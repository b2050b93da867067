/*
 * Builds one child view per adapter item and gives each a click listener that reports the item and
 * its index. It then measures and places the children in rows that wrap at the padded width.
 * setAdapter registers a data-changed callback, so any later notifyDataChanged from the adapter
 * rebuilds every child. onMeasure and onLayout walk the children in the same order with matching
 * wrap tests, so the rows counted for the height are the rows placed when the final width equals
 * the measured one.
 */
package viva.reader.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the views of a BaseFlowAdapter left to right, wrapping to a new line when a view does
 * not fit the remaining width. A tap on an item is handed to the OnItemClickListener.
 */
public class FlowLayout extends ViewGroup {

	private BaseFlowAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null is allowed: rebuildViews then only removes the children.
	 */
	public void setAdapter(BaseFlowAdapter adapter) {
		mAdapter = adapter;
		if (adapter != null) {
			adapter.setOnDataChangedListener(new BaseFlowAdapter.OnDataChangedListener() {
				@Override
				public void onChanged() {
					rebuildViews();
				}
			});
		}
		rebuildViews();
	}

	public BaseFlowAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Every child is discarded and recreated, and null is passed as the recycled view, so an
	 * adapter never gets a view back to reuse here.
	 */
	void rebuildViews() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final View child = mAdapter.getView(this, null, i);
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so one set after the views were built
					// still receives taps; the boolean it returns is ignored.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onTagClick(child, position, FlowLayout.this);
					}
				}
			});
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width sets no limit, so every visible child stays on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// No width is counted as used, so each child is measured as if it could take the whole
			// width alone.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 check keeps a child wider than the limit on a row of its own
			// instead of wrapping an empty row. Example: limit 300, children 120 wide with 5
			// margins each side, so 130 each: rows reach 130, then 260, and the third would give
			// 390 > 300, so it wraps.
			if (lineWidth > 0 && lineWidth + cw > maxLineWidth) {
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// The loop never closes the last row, so its height is added here; with no visible
		// children the height is just the padding.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		usedWidth += getPaddingLeft() + getPaddingRight();
		// EXACTLY keeps the given width; otherwise the widest row plus padding is used, capped by
		// resolveSize under an AT_MOST bound.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : resolveSize(usedWidth, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// l and r are in parent coordinates, so only their difference gives the right edge inside
		// this view.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap rule as onMeasure, written in x positions: x starts at the left padding,
			// so x + cw > maxRight is lineWidth + cw past the padded width.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// Margins stay outside the child's box: the child sits at x + leftMargin while x
			// advances by the full margined width.
			child.layout(x + lp.leftMargin, y + lp.topMargin,
					x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
	}

	/**
	 * Accepting only MarginLayoutParams makes addView convert other params through
	 * generateLayoutParams(LayoutParams), so the casts in onMeasure and onLayout hold.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	/** Told which item was tapped; the result tells whether the tap was handled. */
	public interface OnItemClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}
}
