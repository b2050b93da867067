/*
 * Draws its text rotated by a degree value read from its RotateTextView styleable attributes.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.reader.R;

public class RotateTextView extends TextView {
	private int degree;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTextView(attrs);
	}

	public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTextView(attrs);
	}

	private void initTextView(AttributeSet attrs) {
		TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.RotateTextView);
		// Index 0 is the first attribute of that styleable. If it is absent, or the view is built
		// with the one-argument constructor, the angle is 0 and no rotation shows.
		degree = typedArray.getInteger(0, 0);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		float angle = degree;
		// The pivot sits at width / 3.5 and height / 4, for example (20, 10) for a 70 by 40 view.
		// The save and restore calls keep the rotation off anything drawn later.
		canvas.rotate(angle, (int) (getMeasuredWidth() / 3.5),
				getMeasuredHeight() / 4);
		super.onDraw(canvas);
		canvas.restore();
	}
	
}
