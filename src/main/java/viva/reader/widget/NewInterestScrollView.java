/*
 * Stops taking touch gestures from its children while the shared InterestConfig.isMove flag is
 * set, which leaves the drag to the child. Otherwise it intercepts like a normal ScrollView.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import viva.reader.app.InterestConfig;

public class NewInterestScrollView extends ScrollView{

	public NewInterestScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(InterestConfig.isMove){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
