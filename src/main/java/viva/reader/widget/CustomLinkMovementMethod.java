/*
 * Routes taps on a TextView's text to clickable spans: a press selects the span under the finger,
 * a release runs its onClick, and an HttpTextView is flagged through linkHit. Presses and releases
 * outside any span clear the selection and go to the base LinkMovementMethod. Every other action
 * goes to Touch for scrolling. getInstance hands out one shared instance.
 */
package viva.reader.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {
	
	static CustomLinkMovementMethod sInstance;
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Moves the touch point from view coordinates into layout coordinates; e.g. y=50 with
			// top padding 10 and scrollY 100 becomes 50-10+100=140.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					link[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
				}
				
				if (widget instanceof HttpTextView) {
					((HttpTextView) widget).linkHit = true;
				}
				
				return true;
			} else {
				// Dropping the selection clears any highlight left by an earlier press on a link.
				Selection.removeSelection(buffer);
				
				super.onTouchEvent(widget, buffer, event);
				
				// Returns false even though the base class has already seen the event, so the
				// caller treats a touch outside a link as unhandled.
				return false;
			}
		}
		return Touch.onTouchEvent(widget, buffer, event);
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static CustomLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new CustomLinkMovementMethod();
		}

		return sInstance;
	}
}
