/*
 * Builds the footer in code: a horizontal row holding a spinner and a hint, placed inside a
 * vertical container so that an extra view can be stacked under the row. Each state setter first
 * drops any extra view and restores the row's height, then sets the spinner and the hint text.
 * Only setCouponsListNoLoadMore(TextView) adds an extra view back, and hide() and show() toggle it
 * along with the row.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;

/**
 * Load-more footer of the pull lists: a spinner and a text line. hide() collapses it to no height,
 * show() gives it back its height.
 */
public class XListViewFooter extends LinearLayout {

	private final LinearLayout mContentView;
	private final CircularProgress mProgress;
	private final TextView mHintView;
	private View mExtraView;

	public XListViewFooter(Context context) {
		this(context, null);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Converts 12dp to pixels; at density 2 this is 24 px of padding around the row, and the
		// hint gets half of it (12 px) as its gap from the spinner.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mContentView = new LinearLayout(context);
		mContentView.setOrientation(HORIZONTAL);
		mContentView.setGravity(Gravity.CENTER);
		mContentView.setPadding(pad, pad, pad, pad);
		mProgress = new CircularProgress(context);
		mProgress.setId(R.id.xlistview_footer_progress);
		mContentView.addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHintView = new TextView(context);
		mHintView.setId(R.id.xlistview_footer_text);
		mHintView.setPadding(pad / 2, 0, 0, 0);
		mContentView.addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Ends in the normal state, so a new footer already reads as "load more".
		setLoadMoreInit();
	}

	/** Normal state: the hint that more can be loaded, no spinner. Each state shows the footer. */
	public void setLoadMoreInit() {
		removeExtraView();
		mProgress.setVisibility(View.GONE);
		// The spinner is stopped as well as hidden, so its animation does not keep running while
		// it is gone.
		mProgress.stopSpinning();
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setLoadingMore() {
		removeExtraView();
		mProgress.setVisibility(View.VISIBLE);
		mProgress.startSpinning();
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.dataloading);
	}

	public void setNoLoadMore() {
		removeExtraView();
		mProgress.stopSpinning();
		mProgress.setVisibility(View.GONE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.disecover_load_all_content);
	}

	public void setCouponsListNoLoadMore() {
		setNoLoadMore();
	}

	/** No-more state with the caller's view (e.g. a link) shown under the hint. */
	public void setCouponsListNoLoadMore(TextView textView) {
		setCouponsListNoLoadMore();
		// A view can have only one parent, and addView throws if it already has one, so the
		// caller's view is detached first.
		if (textView.getParent() instanceof ViewGroup) {
			((ViewGroup) textView.getParent()).removeView(textView);
		}
		mExtraView = textView;
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setFooterText(String text) {
		mHintView.setText(text);
	}

	public void hide() {
		// Only the row's height is zeroed; the footer itself stays in the list, and a later show()
		// or any state setter makes the row visible again.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
		if (mExtraView != null) {
			mExtraView.setVisibility(View.GONE);
		}
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
		if (mExtraView != null) {
			mExtraView.setVisibility(View.VISIBLE);
		}
	}

	private void removeExtraView() {
		// Calling show() here means every state setter undoes an earlier hide().
		show();
		if (mExtraView != null) {
			removeView(mExtraView);
			mExtraView = null;
		}
	}
}
