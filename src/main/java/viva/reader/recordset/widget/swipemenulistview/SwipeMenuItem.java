package viva.reader.recordset.widget.swipemenulistview;

import android.content.Context;

/**
 * One button of a row's swipe menu: a background (colour or drawable resource), an icon and a
 * width in pixels.
 */
public class SwipeMenuItem {

	final Context mContext;
	/**
	 * 0 means none: the row skips setting a background or icon that is 0.
	 */
	int mBackground;
	int mIcon;
	/**
	 * Used as the button's layout width in pixels; the default 0 gives a zero-width button.
	 */
	int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(int resId) {
		mBackground = resId;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
