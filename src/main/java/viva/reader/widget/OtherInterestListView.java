/*
 * Measures every row and takes their full height, so the list can sit inside a scrolling parent
 * without scrolling on its own.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OtherInterestListView extends ListView{
	
	public OtherInterestListView(Context context) {
        this(context, null , 0);
    }
	
	public OtherInterestListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtherInterestListView(Context context, AttributeSet attrs,
    		int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE>>2 is the largest size a measure spec can hold, because its top two
        // bits store the mode. Using it with AT_MOST lets the list grow to fit all of its items.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
