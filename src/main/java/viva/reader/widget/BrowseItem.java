/*
 * Shows one browsing entry's name and, once bound, opens that entry's personal home page when
 * tapped. onFinishInflate finds the text view, getData(Object, int, int) fills it from a
 * BrowesBean and installs the click listener, and detaching clears the listener.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.home.bean.BrowesBean;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.mine.activity.PersonalHomePageActivity;

public class BrowseItem extends LinearLayout implements TopicFragmentData{

    private TextView filter_browse_item_text;

    public BrowseItem(Context context) {
        super(context);
    }

    public BrowseItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowseItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener set in getData, so the row holds no click handler while detached; the
        // next bind sets a fresh one.
        setOnClickListener(null);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode())
            return;
        initView();
    }

    /**
     * Must run before getData, which writes to the view found here.
     */
    private void initView() {
        filter_browse_item_text = (TextView)findViewById(R.id.filter_browse_item_text);
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String deviceType) {

    }

    @Override
    public void getData(Object data, ArticleCommentBar articleCommentBar, XListView mlistView, int toatlArtilceSize, int sumListItemCount, boolean hasMoreData, int firstVisibileItem, int visibleItemCount) {

    }

    @Override
    public void getData(final Object data, int flags, int i) {
        // Null or non-BrowesBean data returns early, leaving the text and listener from any
        // earlier bind in place.
        if (data == null || (data != null && !(data instanceof BrowesBean)))
            return;
        final BrowesBean browesBean = (BrowesBean) data;
        filter_browse_item_text.setText(browesBean.name);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is parsed at tap time, so a non-numeric id throws NumberFormatException
                // on click, not while binding.
                PersonalHomePageActivity.invoke(getContext(),Integer.parseInt(browesBean.id),browesBean.type);
            }
        });
    }
}
