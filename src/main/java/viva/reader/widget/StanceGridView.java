package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of a template row that takes the full height of all its rows.
 */
public class StanceGridView extends GridView {

	public StanceGridView(Context context) {
		super(context);
	}

	public StanceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StanceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Measured with unbounded height so every row is laid out and the parent does the scrolling. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits.
		// AT_MOST lets the grid grow to the height of all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
