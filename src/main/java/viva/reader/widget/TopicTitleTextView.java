/*
 * A TextView that adds Android's checked state to its drawable state when it is marked as read, so
 * state_checked selectors in its background or text colour can style read titles. setRead stores
 * the flag and calls refreshDrawableState, which calls onCreateDrawableState again.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @ClassName: TopicTitleTextView
 * @Description: 标题
 */
public class TopicTitleTextView extends TextView {

	private static final int[] STATE_ISREAD = { android.R.attr.state_checked };

	private boolean mIsRead;

	public TopicTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRead() {
		return mIsRead;
	}

	public void setRead(boolean isRead) {
		mIsRead = isRead;
		refreshDrawableState();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		if (mIsRead) {
			// Asking for one extra slot leaves room for the single state that is merged in next.
			final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
			if (mIsRead) {
				mergeDrawableStates(drawableState, STATE_ISREAD);
			}
			return drawableState;
		} else {
			return super.onCreateDrawableState(extraSpace);
		}
	}
}
