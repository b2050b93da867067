package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dot indicator of a banner gallery: setCount gives the number of banners, setSelected(int) the
 * one shown.
 */
public class CountView extends MagPageView {

	/**
	 * Measuring and drawing come from MagPageView; this class only adds its own type.
	 */
	public CountView(Context context) {
		super(context);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
