/*
 * List row that shows one search keyword in its TextView. The view is found once in
 * onFinishInflate, and the first getData overload fills it for each row; the interface's other two
 * overloads do nothing.
 */
package viva.reader.serch.activity.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class SearchkeyItem extends LinearLayout implements TopicFragmentData {
    private TextView textView;

    public SearchkeyItem(Context context) {
        super(context);
    }

    public SearchkeyItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchkeyItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor, which leaves textView null there.
        if (isInEditMode()) {
            return;
        }
        // Requires the inflated layout to contain searchkey_item; rows built in code without it
        // get no TextView.
        textView = (TextView) findViewById(R.id.searchkey_item);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void getData(Object data, int position, int page) {
        // Null, non-String or empty data returns early and leaves the text from the row's last use
        // in place; position and page are not used.
        if (data == null) {
            return;
        }
        if (!(data instanceof String)) {
            return;
        }
        String key = (String) data;
        if (StringUtil.isEmpty(key)) {
            return;
        }
        textView.setText(key);
    }

    @Override
    public void getData(Object data, ArticleCommentBar mArticleCommentBar, XListView xListView, int position, int delPosition, boolean isFirst, int type, int oldTopicNum) {

    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String from) {

    }
}
