/*
 * A TextView whose links handle their own taps without also firing the view's click listener.
 * onTouchEvent clears linkHit, then lets TextView pass the event to the movement method.
 * CustomLinkMovementMethod sets linkHit when the touch lands on a ClickableSpan, so the
 * performClick that follows returns early. The view gets this behaviour only when its movement
 * method is CustomLinkMovementMethod.getInstance().
 */
package viva.reader.indexLib;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpannableTextView extends TextView {
    public SpannableTextView(Context context) {
        this(context, null);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private boolean linkHit;
    private Context context;

    public SpannableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    @Override
    public boolean performClick() {
        // a tap on a link has already been handled by the movement method

        if (linkHit) {

            return true;

        } else {

            return super.performClick();

        }

    }


    @Override

    public boolean onTouchEvent(MotionEvent event) {

        // Cleared on every event so an earlier link tap cannot block a later plain click.
        linkHit = false;

        boolean res = super.onTouchEvent(event);


        return res;

    }

    public static class CustomLinkMovementMethod extends LinkMovementMethod {

        @Override

        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            boolean handled = false;

            int action = event.getAction();


            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();

                int y = (int) event.getY();


                // Converts the touch point to text-layout coordinates by removing padding and
                // adding the scroll offset.
                x -= widget.getTotalPaddingLeft();

                y -= widget.getTotalPaddingTop();


                x += widget.getScrollX();

                y += widget.getScrollY();


                Layout layout = widget.getLayout();

                int line = layout.getLineForVertical(y);

                int off = layout.getOffsetForHorizontal(line, x);


                // A zero-length range returns only the spans that cover the touched character.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);


                if (link.length != 0) {

                    handled = true;

                    // The link fires on ACTION_UP. ACTION_DOWN only highlights the span by
                    // selecting its text.
                    if (action == MotionEvent.ACTION_UP) {

                        link[0].onClick(widget);

                    } else if (action == MotionEvent.ACTION_DOWN) {

                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));

                    }

                    if (widget instanceof SpannableTextView) {

                        ((SpannableTextView) widget).linkHit = true;

                    }


                } else {

                    // On a miss, any highlight is cleared and the superclass still sees the event.
                    // Returning false lets the view treat it as an ordinary touch.
                    Selection.removeSelection(buffer);

                    super.onTouchEvent(widget, buffer, event);

                    return false;

                }

            } else {

                // Moves and other actions go to Touch, which handles scrolling of the text.
                return Touch.onTouchEvent(widget, buffer, event);

            }


            return handled;

        }


        /**
         * One shared instance, created on the first call and reused afterwards.
         */
        public static CustomLinkMovementMethod getInstance() {

            if (sInstance == null) {
                sInstance = new CustomLinkMovementMethod();
            }

            return sInstance;

        }


        static CustomLinkMovementMethod sInstance;

    }

}
