/*
 * RecyclerView subclass for the horizontal list; each override delegates to RecyclerView, and
 * performClick also reports the click as handled.
 */
package viva.reader.template_view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class Template243ViewRecyclerView extends RecyclerView {

    public Template243ViewRecyclerView(Context context) {
        super(context);
    }

    public Template243ViewRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Template243ViewRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        // Runs the normal click handling but returns true whatever super returns.
        super.performClick();
        return true;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }
}
