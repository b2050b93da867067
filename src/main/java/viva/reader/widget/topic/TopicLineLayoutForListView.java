/*
 * A vertical LinearLayout used in place of a list view: it asks a BaseAdapter for each row view
 * and adds it as a child, with no recycling. setLoadMoerAdapter appends only the positions from
 * oldCount onward, while setRefershAdapter removes every child and rebuilds. oldCount records how
 * many item views are present, and it is also the index where addFooter inserts and removeFooter
 * removes the footer. addLine wraps a view with a divider. The item click listener is only stored
 * and returned.
 */
package viva.reader.widget.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import viva.reader.R;

public class TopicLineLayoutForListView  extends LinearLayout {
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Number of adapter rows currently added as children; it also marks where the footer goes.
     */
    private int oldCount = 0;
    public TopicLineLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
    public TopicLineLayoutForListView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }
    public TopicLineLayoutForListView(Context context){
            super(context);
            setOrientation(VERTICAL);
    }
    public void setLoadMoerAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        bindLinearLayout();
    }

    public void  setRefershAdapter(BaseAdapter adapter){
        this.adapter = adapter;
        bindLinearLayoutRefullsh();
    }

    public BaseAdapter getAdpater() {
        return adapter;
    }

    /**
     * Incremental append: with oldCount 10 and an adapter count of 15, positions 10 to 14 are
     * inserted at those indexes. If a footer sits at index 10, each insert lands before it, so the
     * footer ends up last.
     */
    public void bindLinearLayout(){
        int count = adapter.getCount();
        for(int index = oldCount; index < count; index++){
            // Passing null for convertView and parent makes the adapter build a fresh view for
            // every position.
            View view = adapter.getView(index, null, null);
            if(view == null) return;
            addView(view, index);
        }
        oldCount = count;
    }
    /**
     * Also removes any footer. A null view stops the rebuild and sets oldCount to the number of
     * rows actually added.
     */
    public void bindLinearLayoutRefullsh(){
        removeAllViews();
        int count = adapter.getCount();
        for(int index = 0; index < count; index++){
            View view = adapter.getView(index, null, null);
            if(view == null) { oldCount = index; return; }
            addView(view, index);
        }
        oldCount = count;
    }


    /**
     * A footer is added only after at least one row, at index oldCount, directly after the rows.
     */
    public synchronized void addFooter(){
            if(oldCount > 0){
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.xlistview_footer, null);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                addView(linearLayout, oldCount);
            }
    }

    /**
     * This expects the footer to be at index oldCount, where addFooter put it.
     */
    public synchronized void removeFooter(){
            if(oldCount > 0){
                removeViewAt(oldCount);
            }
        }
    public View addLine(View view){
                 // Wraps the view in a vertical layout with a thin divider line below it
                 View lineView = new View(view.getContext());

                 // 1.定义横线的高度
                 int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f
                         , view.getResources().getDisplayMetrics()));
                 // Half a dip rounded to pixels: 1px at densities 1 and 2, but 0.375 rounds to 0
                 // at density 0.75, so the line disappears there.
                 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                 //（这里用MATCH_PARENT表示尽量横向占满）

                 // 2.定义横线的颜色
                 lineView.setLayoutParams(params);
                 // View.getSolidColor returns 0 (transparent) unless the view's class overrides
                 // it.
                 lineView.setBackgroundColor(view.getSolidColor());

                 LinearLayout lineLayout = new LinearLayout(view.getContext());
                 lineLayout.setOrientation(LinearLayout.VERTICAL);
                 // The view must not already have a parent, or addView throws
                 // IllegalStateException.
                 lineLayout.addView(view);
                 lineLayout.addView(lineView);
        return lineLayout;

    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }


}
