/*
 * Groups list entries by the tag each bean returns and gives each group a title strip. startsGroup
 * decides which positions open a group, getItemOffsets leaves a strip-high gap above those items,
 * and onDraw fills each gap with the tag. onDrawOver then paints one more strip at the top of the
 * list for the first visible item's group. Every step reads positions in mDatas, so that list must
 * follow the adapter's order.
 */
package viva.reader.indexLib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import viva.reader.indexLib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * Draws the index letter as a title strip above the first entry of each letter, and keeps the
 * strip of the topmost visible entry pinned at the top of the list.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

	private final Paint mBgPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTitleHeight;
	private final int mPaddingLeft;
	private List<? extends BaseIndexPinyinBean> mDatas;

	public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
		mDatas = datas;
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp and converted to pixels: at density 2 the strip is 60px high and
		// the text starts 32px in from the padded left edge.
		mTitleHeight = (int) (30 * density);
		mPaddingLeft = (int) (16 * density);
		mBgPaint.setColor(Color.parseColor("#f2f2f2"));
		mTextPaint.setColor(Color.parseColor("#999999"));
		mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public SuspensionDecoration setmDatas(List<? extends BaseIndexPinyinBean> datas) {
		mDatas = datas;
		return this;
	}

	/**
	 * Returns null for a missing list or an out-of-range position, including the -1 that a view
	 * without an adapter position reports, so callers never index outside mDatas.
	 */
	private String tagAt(int position) {
		if (mDatas == null || position < 0 || position >= mDatas.size()) {
			return null;
		}
		return mDatas.get(position).getBaseIndexTag();
	}

	private boolean startsGroup(int position) {
		String tag = tagAt(position);
		// With tags A, A, B, positions 0 and 2 start groups; an untagged position never does, and
		// a null tag before a tagged one counts as a change.
		return tag != null && (position == 0 || !tag.equals(tagAt(position - 1)));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		outRect.set(0, startsGroup(position) ? mTitleHeight : 0, 0, 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (startsGroup(position)) {
				RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
				int bottom = child.getTop() - lp.topMargin;
				drawTitle(c, parent, bottom - mTitleHeight, tagAt(position));
			}
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (parent.getChildCount() == 0) {
			return;
		}
		View first = parent.getChildAt(0);
		int position = parent.getChildAdapterPosition(first);
		String tag = tagAt(position);
		if (tag == null) {
			return;
		}
		int top = 0;
		String next = tagAt(position + 1);
		// The strip moves up only while the next item is in another group and the first item's
		// bottom sits above the strip height: with a 60px strip and that bottom at 40, the strip
		// is drawn from -20.
		if (next != null && !next.equals(tag) && first.getBottom() < mTitleHeight) {
			top = first.getBottom() - mTitleHeight;
		}
		drawTitle(c, parent, top, tag);
	}

	private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
		c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, mBgPaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// fm.top is negative, so this baseline centres the text's full height inside the strip.
		c.drawText(tag, parent.getPaddingLeft() + mPaddingLeft, top + (mTitleHeight - fm.bottom - fm.top) / 2, mTextPaint);
	}
}
