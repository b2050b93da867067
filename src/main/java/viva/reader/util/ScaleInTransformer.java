/*
 * ViewPager transformer that shrinks pages as they leave the centre. The scale runs from full size
 * at position 0 down to mMinScale (0.8 by default) at ±1 and beyond. The horizontal pivot moves
 * with the position, so a page leaving to the left shrinks toward its right edge and one on the
 * right shrinks toward its left edge. The vertical pivot always stays at mid-height.
 */
package viva.reader.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInTransformer implements ViewPager.PageTransformer {

	private static final float DEFAULT_MIN_SCALE = 0.800F ;
	public static final float DEFAULT_CENTER = 0.5F ;

	private float mMinScale = DEFAULT_MIN_SCALE;

	public ScaleInTransformer() { }

	public ScaleInTransformer(float minScale) {
		mMinScale = minScale;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void transformPage(View view, float position) {
		view.setScaleX(0.999f);//hack
		int pageWidth = view.getWidth();
		view.setPivotY(view.getHeight()/2);//永远居中
		view.setPivotX(pageWidth/2);
		if (position < -1) { // [-Infinity,-1) A页滑出
			view.setScaleX(mMinScale);
			view.setScaleY(mMinScale);
			view.setPivotX(pageWidth);
		} else if (position <= 1) { // [-1,1] 页面变化时
			if (position < 0) { //[0，-1]、A页滑动至B页 ； A页从 center 移动到 left
				// Position runs from -1 to 0 here. Example with min 0.8 and position -0.5: scale =
				// 0.5 × 0.2 + 0.8 = 0.9, and the pivot is 0.75 of the width.
				float scaleFactor = (1 + position) * (1 - mMinScale) + mMinScale;
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
				view.setPivotX(pageWidth * (DEFAULT_CENTER + (DEFAULT_CENTER * -position)));
			} else { //（1，0]、B页滑动至A页； B页 center 移动到 right
				// Example with min 0.8 and position 0.5: scale = 0.9, and the pivot is 0.25 of the
				// width, moving toward the left edge as the page goes further right.
				float scaleFactor = (1 - position) * (1 - mMinScale) + mMinScale;
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
				view.setPivotX(pageWidth * (DEFAULT_CENTER * (1 - position)));
			}
		} else { // (1,+Infinity] 页面变化完
			view.setPivotX(0);// 永远居右
			view.setScaleX(mMinScale);
			view.setScaleY(mMinScale);
		}
	}

}
