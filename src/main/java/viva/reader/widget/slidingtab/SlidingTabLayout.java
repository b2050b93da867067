/*
 * Builds one tab per pager page inside a LinearLayout strip held by this horizontal scroll view.
 * It listens to the ViewPager to keep three things in step: the bar drawn under the tabs, the
 * row's scroll position and the selected state of the tab views. During a swipe onPageScrolled
 * moves the bar and the scroll by the fraction of the way to the next tab; a page change while
 * idle jumps them in onPageSelected. Page events are then handed on to the listener given by
 * setOnPageChangeListener. setCustomTabView and setDistributeEvenly only affect tabs built by a
 * later setViewPager call.
 */
package viva.reader.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page with the page title, scrolled so the selected tab
 * stays in view; a bar under the selected tab follows the pager's scrolling. A tap on a tab shows
 * its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip mTabStrip;
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport stretches a short strip to the full width, so evenly distributed
		// tabs share all of it.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int color) {
		mTabStrip.mPaint.setColor(color);
		mTabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/** Width of the bar under the selected tab; 0 makes it as wide as the tab. */
	public void setTabStripWidth(int width) {
		mTabStrip.mIndicatorWidth = width;
		mTabStrip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * Tabs are built only here, so pages added to the adapter later appear only after another
	 * call. Null leaves the strip empty.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView tabTitleView;
			// The custom layout is inflated against the strip without attaching, so it gets
			// LinearLayout params from the layout file. If the text view id is not found, the tab
			// shows no title.
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			} else {
				tabTitleView = new TextView(getContext());
				tabTitleView.setGravity(Gravity.CENTER);
				int pad = (int) (12 * getResources().getDisplayMetrics().density);
				tabTitleView.setPadding(pad, pad, pad, pad);
				tabView = tabTitleView;
			}
			if (mDistributeEvenly) {
				// Width 0 with weight 1 gives every tab an equal share: 4 tabs in a 1080px strip
				// get 270px each. The cast expects the params an inflation into the strip
				// produces.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				}
				lp.width = 0;
				lp.weight = 1;
				tabView.setLayoutParams(lp);
			}
			if (tabTitleView != null) {
				tabTitleView.setText(adapter.getPageTitle(i));
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// This sets the first selected state; onPageSelected keeps it from then on.
			tabView.setSelected(i == mViewPager.getCurrentItem());
			mTabStrip.addView(tabView);
		}
		// Puts the bar under the current page with no offset before any pager event arrives.
		mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			// Centres the tab: its left edge plus the swipe offset, minus half the leftover width.
			// Example: a tab at 400 that is 200 wide in a 1000-wide view gives 400 - 400 = 0.
			// HorizontalScrollView clamps values outside the scroll range.
			int targetScrollX = selectedChild.getLeft() + positionOffset - (getWidth() - selectedChild.getWidth()) / 2;
			scrollTo(targetScrollX, 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last reported scroll state, used to tell a swipe from a page change made while idle.
		 */
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < mTabStrip.getChildCount()) {
				mTabStrip.onViewPagerPageChanged(position, positionOffset);
				View selectedTitle = mTabStrip.getChildAt(position);
				// The offset is a fraction of this tab's width, so halfway to the next page
				// scrolls half a tab further.
				scrollToTab(position, selectedTitle == null ? 0 : (int) (positionOffset * selectedTitle.getWidth()));
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While dragging or settling, onPageScrolled already places the bar and the scroll, so
			// only an idle change jumps them here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(position == i);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	/** The tabs in a row, drawing the selection bar under them. */
	private static class TabStrip extends LinearLayout {
		/**
		 * Package-visible so the outer class can recolour the bar and set its width directly.
		 */
		final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final int mThickness;
		int mIndicatorWidth;
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout without a background skips onDraw by default; this turns drawing on
			// so the bar appears.
			setWillNotDraw(false);
			mThickness = (int) (3 * context.getResources().getDisplayMetrics().density);
			mPaint.setColor(0xffff4848);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View selected = getChildAt(mSelectedPosition);
			if (selected == null) {
				return;
			}
			float left = selected.getLeft();
			float right = selected.getRight();
			View next = getChildAt(mSelectedPosition + 1);
			if (mSelectionOffset > 0f && next != null) {
				// Linear interpolation toward the next tab: at offset 0.25, moving from a tab at
				// 0..200 toward one at 200..500 gives left 50 and right 275.
				left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
				right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
			}
			// A fixed width keeps the interpolated centre and replaces only the span.
			if (mIndicatorWidth > 0) {
				float center = (left + right) / 2;
				left = center - mIndicatorWidth / 2f;
				right = center + mIndicatorWidth / 2f;
			}
			// Children are drawn after onDraw, so an opaque tab background over the bottom pixels
			// hides the bar.
			canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
		}
	}
}
