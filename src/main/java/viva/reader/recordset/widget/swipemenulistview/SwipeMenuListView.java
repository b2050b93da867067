/*
 * Wraps the caller's adapter so that each row is a SwipeRow: the adapter's view with a strip of
 * buttons laid out just past its right edge. A horizontal drag scrolls the row to uncover the
 * strip. startTouch runs on ACTION_DOWN and records the down point, finds the row under it and
 * closes any other open row. checkSwipe decides when a move becomes a swipe, and onTouchEvent
 * drags the row, then snaps it open or shut on release. mOpenRow is the one row left open, and a
 * touch elsewhere or a button tap closes it.
 */
package viva.reader.recordset.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import viva.reader.widget.XListView;

/**
 * Pull list whose rows slide left under the finger to show a menu of buttons made by the
 * SwipeMenuCreator for the row's view type. A tap on a button is reported with the row's adapter
 * position, the menu and the button's index; the row then closes.
 */
public class SwipeMenuListView extends XListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * System touch slop in pixels; a horizontal move must exceed it before a swipe starts.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The row's scrollX at touch down, so dragging a row that is already open continues from its
	 * open offset instead of jumping back to 0.
	 */
	private int mDownScroll;
	private boolean mSwiping;
	/**
	 * Row under the current gesture, or null when the touch lands on a header, footer or empty
	 * space.
	 */
	private SwipeRow mTouchRow;
	/**
	 * At most one row stays open; startTouch and the button click clear it.
	 */
	private SwipeRow mOpenRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Each row is wrapped, and a null adapter is passed on unwrapped so the list clears
		// normally.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN is recorded here too because a child that consumes DOWN keeps it from reaching
		// onTouchEvent. Returning true on a swipe move takes the rest of the gesture away from the
		// row's children.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mSwiping || checkSwipe(ev)) {
					// The row follows the finger, clamped to [0, menuWidth]. With a menu 200 px
					// wide, mDownScroll 0 and the finger going from x=300 to x=180, the scroll is
					// 0 + 120 = 120. Dragging right past the start gives 0, and dragging further
					// than 200 stops at 200.
					mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.menuWidth(),
							mDownScroll + (int) (mDownX - ev.getX()))), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					mSwiping = false;
					// Snaps by half the menu width. With a width of 200, a scroll of 120 (> 100)
					// opens the row fully at 200, while a scroll of 90 closes it.
					boolean open = mTouchRow.getScrollX() > mTouchRow.menuWidth() / 2;
					mTouchRow.scrollTo(open ? mTouchRow.menuWidth() : 0, 0);
					mOpenRow = open ? mTouchRow : null;
					// The list gets ACTION_CANCEL instead of UP, so it drops the pressed, click
					// and long-press state of this gesture rather than treating the swipe's
					// release as a tap on the row.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		// Converts the list position to a child index among the visible rows. Header, footer or
		// empty areas give INVALID_POSITION or a view that is not a SwipeRow, and mTouchRow is
		// then null.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
		// Closes the open row when the touch lands anywhere else, including outside any row.
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
		mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
	}

	private boolean checkSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A swipe needs a row under the finger, a menu with some measured width, and a move that
		// is past the slop and more horizontal than vertical. For example, with a slop of 16,
		// dx=30 and dy=10 starts a swipe, but dx=30 and dy=40 does not. Once set, mSwiping stays
		// true until the next DOWN or the release.
		if (mTouchRow != null && mTouchRow.menuWidth() > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mSwiping = true;
		}
		return mSwiping;
	}

	/** Told which button of which row's menu was tapped. */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/** A row: the adapter's view with the menu laid out to its right, shown by scrolling. */
	private class SwipeRow extends ViewGroup {
		/**
		 * Child at index 0. The menu strip is the other child.
		 */
		View mContent;
		final LinearLayout mMenuView;
		/**
		 * Reused across binds while the adapter view type stays the same.
		 */
		SwipeMenu mMenu;
		int mPosition;

		SwipeRow(Context context) {
			super(context);
			mMenuView = new LinearLayout(context);
			addView(mMenuView);
		}

		/**
		 * Resets the scroll so a recycled row shows closed, and updates mPosition so a button tap
		 * reports the row's current position. Content that still has another parent is detached
		 * first, because addView throws for a child that already has a parent. The menu is
		 * rebuilt, and the creator called, only when the view type changes.
		 */
		void bind(View content, int position, int viewType) {
			mPosition = position;
			scrollTo(0, 0);
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				if (content.getParent() instanceof ViewGroup) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				mContent = content;
				addView(content, 0);
			}
			if (mMenu == null || mMenu.getViewType() != viewType) {
				mMenu = new SwipeMenu(viewType);
				if (mMenuCreator != null) {
					mMenuCreator.create(mMenu);
				}
				mMenuView.removeAllViews();
				for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
					SwipeMenuItem item = mMenu.getMenuItems().get(i);
					ImageView button = new ImageView(getContext());
					button.setScaleType(ImageView.ScaleType.CENTER);
					if (item.mBackground != 0) {
						button.setBackgroundResource(item.mBackground);
					}
					if (item.mIcon != 0) {
						button.setImageResource(item.mIcon);
					}
					final int index = i;
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mOnMenuItemClickListener != null) {
								mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
							}
							scrollTo(0, 0);
							// The row has just scrolled shut, so no row counts as open any more.
							mOpenRow = null;
						}
					});
					// Each button is item.mWidth wide (0 unless setWidth was called) and as tall
					// as the row.
					mMenuView.addView(button, new LinearLayout.LayoutParams(item.mWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		}

		/**
		 * Measured width of the button strip: the sum of the item widths after measure. It is 0
		 * before the first measure or with no items, and checkSwipe then never starts a swipe.
		 */
		int menuWidth() {
			return mMenuView.getMeasuredWidth();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content is measured at the list's full width. Its height is exact when the
			// layout params give a fixed positive height, otherwise unconstrained. The strip is
			// then measured at that height with an unconstrained width.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = mContent.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The strip sits beyond the right edge, off screen until the row's scrollX moves it
			// into view.
			mContent.layout(0, 0, r - l, mContent.getMeasuredHeight());
			mMenuView.layout(r - l, 0, r - l + mMenuView.getMeasuredWidth(), mContent.getMeasuredHeight());
		}
	}

	/** Wraps the caller's adapter so that each row view is a SwipeRow. */
	private class SwipeMenuAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// mContent is handed to the wrapped adapter as its convertView, so the caller's
			// adapter recycles its own view inside the recycled row.
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(parent.getContext());
			row.bind(mAdapter.getView(position, row.mContent, parent), position, mAdapter.getItemViewType(position));
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		/**
		 * Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
		 * list without passing through this wrapper.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// Delegated view types mean a recycled row usually comes back for the same type, so
			// its menu is kept rather than rebuilt.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
