package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells when the soft keyboard opens or closes, seen as the layout shrinking
 * below (or growing back to) the tallest height it has had.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;
	/**
	 * KEYBOARD_SHOW has the same value as KEYBOARD_STATE_SHOW, so either name matches the shown
	 * state.
	 */
	public static final int KEYBOARD_SHOW = KEYBOARD_STATE_SHOW;

	private IOnKeyboardStateChangedListener mListener;
	private int mMaxHeight;
	private boolean mKeyboardShown;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A width change, such as a rotation, starts the tallest height over, because the old
		// value belongs to the other shape.
		if (w != oldw) {
			mMaxHeight = h;
		}
		mMaxHeight = Math.max(mMaxHeight, h);
		int keyboardHeight = mMaxHeight - h;
		// A loss of more than 100dp counts as the keyboard. At density 2 the layout must shrink by
		// more than 200 px.
		boolean shown = keyboardHeight > 100 * getResources().getDisplayMetrics().density;
		// An unchanged state, or no listener, only updates the flag. A change that happens with no
		// listener set is never reported later.
		if (shown == mKeyboardShown || mListener == null) {
			mKeyboardShown = shown;
			return;
		}
		mKeyboardShown = shown;
		int state = shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
		// Both forms are called on every change; the height is 0 when the keyboard hides.
		mListener.onKeyboardStateChanged(state);
		mListener.onKeyboardStateChanged(state, shown ? keyboardHeight : 0);
	}

	/** Implement the form that is needed: the state alone, or the state with the keyboard height. */
	public interface IOnKeyboardStateChangedListener {
		default void onKeyboardStateChanged(int state) {
		}

		default void onKeyboardStateChanged(int state, int height) {
		}
	}

	public interface OnKeyboardStateChangedListener extends IOnKeyboardStateChangedListener {
	}
}
