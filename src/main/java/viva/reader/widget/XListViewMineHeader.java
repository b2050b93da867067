/*
 * Pull-down header for a list whose content height is set directly. The inflated content starts at
 * height 0 and grows as setVisiableHeight is called, and it is bottom-aligned so it reveals from
 * the bottom edge up.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import viva.reader.R;

public class XListViewMineHeader extends LinearLayout {

    private LinearLayout contentView;

    public XListViewMineHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewMineHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = (LinearLayout) inflater.inflate(R.layout.xlistview_mine_lay, null);
        this.addView(contentView, lp);
        setGravity(Gravity.BOTTOM);
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, which fully hides the content.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) contentView
                .getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the laid-out height, which updates after the next layout pass rather than
        // immediately after setVisiableHeight.
        return contentView.getHeight();
    }
}
