/*
 * Draws index letters evenly down the view and turns a touch into a letter. The letter list is the
 * fixed alphabet plus "#", or only the tags present in the data when that option is on. Touching
 * shows the letter in the hint view and scrolls the layout manager to the first matching entry.
 * setmSourceDatas sorts the caller's list in place, so the list's adapter should be refreshed
 * after it.
 */
package viva.reader.indexLib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import viva.reader.indexLib.IndexBar.bean.BaseIndexPinyinBean;
import viva.reader.indexLib.IndexBar.helper.IIndexBarDataHelper;
import viva.reader.indexLib.IndexBar.helper.IndexBarDataHelperImpl;

/**
 * Side bar of index letters. setmSourceDatas sorts and tags the list; touching a letter shows it
 * in the hint view and scrolls the list to the first entry with that letter.
 */
public class IndexBar extends View {

	private static final String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final IIndexBarDataHelper mDataHelper = new IndexBarDataHelperImpl();
	/**
	 * The whole alphabet is used until setmSourceDatas replaces it, which it does only while
	 * mNeedRealIndex is on.
	 */
	private List<String> mIndexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
	private List<? extends BaseIndexPinyinBean> mSourceDatas;
	private boolean mNeedRealIndex;
	private TextView mPressedShowTextView;
	private LinearLayoutManager mLayoutManager;

	public IndexBar(Context context) {
		this(context, null);
	}

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#666666"));
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public IndexBar setmPressedShowTextView(TextView textView) {
		mPressedShowTextView = textView;
		return this;
	}

	/** true: only the letters the data holds are shown; false: the whole alphabet. */
	public IndexBar setNeedRealIndex(boolean needRealIndex) {
		mNeedRealIndex = needRealIndex;
		return this;
	}

	public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
		mLayoutManager = layoutManager;
		return this;
	}

	/**
	 * The needRealIndex flag is read only here, so setNeedRealIndex must be called before this to
	 * take effect.
	 */
	public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
		mSourceDatas = sourceDatas;
		mDataHelper.sortSourceDatas(sourceDatas);
		if (mNeedRealIndex) {
			// A fresh list is built each time. A null source leaves it empty, so nothing is drawn
			// and touches fall through to the base view.
			mIndexDatas = new ArrayList<>();
			mDataHelper.getSortedIndexDatas(sourceDatas, mIndexDatas);
		}
		invalidate();
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mIndexDatas.size();
		if (count == 0) {
			return;
		}
		// Each letter gets an equal slice of the height inside the padding. For example, 540 px
		// with 27 letters and no padding gives 20 px each.
		float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < count; i++) {
			// fm.top is negative, so (cell - bottom - top) / 2 places the baseline where the
			// glyph's middle sits at the middle of the slice.
			float baseline = getPaddingTop() + cell * i + (cell - fm.bottom - fm.top) / 2;
			canvas.drawText(mIndexDatas.get(i), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mIndexDatas.size();
		if (count == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
				// The row index is clamped, so dragging above or below the bar still picks the
				// first or last letter. For example, y = -10 gives index 0.
				int index = Math.max(0, Math.min(count - 1, (int) ((event.getY() - getPaddingTop()) / cell)));
				String tag = mIndexDatas.get(index);
				if (mPressedShowTextView != null) {
					mPressedShowTextView.setVisibility(View.VISIBLE);
					mPressedShowTextView.setText(tag);
				}
				scrollToTag(tag);
				break;
			// Any other action, such as up or cancel, hides the hint.
			default:
				if (mPressedShowTextView != null) {
					mPressedShowTextView.setVisibility(View.GONE);
				}
				break;
		}
		// Returning true on the down event is what keeps the move events coming.
		return true;
	}

	private void scrollToTag(String tag) {
		if (mLayoutManager == null || mSourceDatas == null) {
			return;
		}
		for (int i = 0; i < mSourceDatas.size(); i++) {
			// The list is sorted, so the first entry with the tag starts that letter's section. A
			// letter with no entries, possible with the full alphabet, does not scroll.
			if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
				// An offset of 0 puts that entry at the top of the list.
				mLayoutManager.scrollToPositionWithOffset(i, 0);
				return;
			}
		}
	}
}
