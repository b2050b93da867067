/*
 * Builds the header in code: an inner container whose height setVisiableHeight sets, inside an
 * outer layout with bottom gravity, so the spinner and hint show from the bottom edge as the
 * height grows. The container starts at height 0, and mContentHeight (60dp) is the full content
 * height that callers can compare the pulled height against.
 */
package viva.reader.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;

/**
 * Pull-to-refresh header of XListView and XExpandableListView: its content is revealed from the
 * bottom as the list is pulled down; the hint tells whether letting go refreshes.
 */
class XListViewHeader extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final LinearLayout mContainer;
	private final CircularProgress mProgress;
	private final TextView mHintView;
	final int mContentHeight;
	/**
	 * -1 matches no state, so the constructor's setState(STATE_NORMAL) is not skipped by the
	 * equality check.
	 */
	private int mState = -1;

	XListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// At density 3 this is 180 px, and the hint's left padding (one sixth) is 30 px.
		mContentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.CENTER);
		mContainer.setMinimumHeight(mContentHeight);
		mProgress = new CircularProgress(context);
		mContainer.addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHintView = new TextView(context);
		mHintView.setPadding(mContentHeight / 6, 0, 0, 0);
		mContainer.addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		setState(STATE_NORMAL);
	}

	void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		if (state == STATE_REFRESHING) {
			mProgress.setVisibility(View.VISIBLE);
			mProgress.startSpinning();
			mHintView.setText(R.string.refresh_loading);
		} else {
			mProgress.stopSpinning();
			mProgress.setVisibility(View.GONE);
			mHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights are clamped to 0, because a height of -1 or -2 would be read as
		// MATCH_PARENT or WRAP_CONTENT.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	int getVisiableHeight() {
		// Returns the last height that was set, not a measured height.
		return mContainer.getLayoutParams().height;
	}
}
