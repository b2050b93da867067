/*
 * Fixes an ImageView at a size taken from the screen width, ignoring the parent's specs. On a 1080
 * px screen: 360 - 60 = 300 px wide, 300 × 4 / 3 = 400 px tall.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class CustomDownloadImg extends ImageView {
	
	public final static String TAG = "CustomDownloadItem";
	int width = 0;
	int height = 0;

	public CustomDownloadImg(Context context, AttributeSet attrs) {
		super(context, attrs);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = (dm.widthPixels/3) - (dm.widthPixels/3/6);
		height = width * 4/3;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		setMeasuredDimension(width, height);
	}

}
