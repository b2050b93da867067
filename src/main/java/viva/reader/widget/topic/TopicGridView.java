package viva.reader.widget.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of a topic page that shows all its rows at full height inside the page's scrolling layout.
 */
public class TopicGridView extends GridView {

	public TopicGridView(Context context) {
		super(context);
	}

	public TopicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Measured with unbounded height so every row is laid out and the parent does the scrolling. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes every row measure at full height. The shift keeps
		// the size clear of the top two bits, which hold a measure spec's mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
