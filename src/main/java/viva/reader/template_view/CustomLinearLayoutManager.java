/*
 * Sizes a RecyclerView to its content by measuring every item and capping the height at the
 * tallest one.
 */
package viva.reader.template_view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private int maxHeight;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        // Every item is measured on each pass, so later data changes update the height.
        maxHeight = 0;
        if (getItemCount() > 0) {

            for (int i = 0; i < getItemCount(); i++) {
                // getViewForPosition fetches and binds each item just so it can be measured.
                View child = recycler.getViewForPosition(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

                // 调用child view的measure方法进行测量, 主要是为了获取高度，所以宽度没有考虑ItemDecorator
                child.measure(widthSpec,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Padding is added to each item's height; for example, items 40 and 60 tall with
                // padding 8 top and bottom and no margins give 76.
                int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()
                        + lp.topMargin + lp.bottomMargin;
                if (height > maxHeight)
                    maxHeight = height;
            }
        }

        // AT_MOST lets the default layout choose a height no larger than the tallest item; with no
        // items the limit is 0.
        super.onMeasure(recycler, state, widthSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));

    }

}
