package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of interest tags that shows all its rows at full height inside the page's scroll view.
 */
public class DisorderGridView extends GridView {

	public DisorderGridView(Context context) {
		super(context);
	}

	public DisorderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisorderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Measured with unbounded height so every row is laid out and the parent does the scrolling. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by 2 so it stays out of the MeasureSpec mode bits. AT_MOST
		// gives the grid the height of all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
