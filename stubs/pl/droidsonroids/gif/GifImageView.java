// Working replacement for android-gif-drawable (pl.droidsonroids.gif.GifImageView): an ImageView that shows a
// GifDrawable set on it (the served library needs a native decoder that can't load here).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public GifImageView(Context context) {
		super(context);
	}

	/**
	 * Unlike the library's view, a GIF named by android:src in layout XML is not turned into a
	 * GifDrawable here.
	 */
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
