/*
 * Binds one TopicItem into a text row with a title, an optional description, a hot count and a
 * collect toggle. getData shows or hides the collect control according to the item's flag, sets
 * its collected state, applies the read style and hides the description when it is empty. The
 * collect click handler is supplied separately through setCollectListener and removed again on
 * detach.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;

public class Template103View extends RelativeLayout implements TopicFragmentData{
    private Context mContext;
    private TopicTitleTextView titleTextView;
    private TextView hotTextView;
    private TextView descTextView;
    private TextView markTopTextView;
    private ImageView hotStringTextView;
    private CollectionTextView collectionTextView;

    public Template103View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template103View(Context context) {
        super(context);
        mContext = context;
    }

    public Template103View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Resolved once after inflation. getData uses these fields without null checks, so it needs
     * onFinishInflate to have run outside edit mode.
     */
    private void loadTemplate103ViewId(){
        titleTextView = (TopicTitleTextView) findViewById(R.id.template103_title);
        hotTextView = (TextView) findViewById(R.id.template_hot_count_textView);
        markTopTextView = (TextView) findViewById(R.id.template_make_top);
        hotStringTextView = (ImageView) findViewById(R.id.template_hot_count_textViewString);
        collectionTextView = (CollectionTextView) findViewById(R.id.template103_collect);
        descTextView = (TextView) findViewById(R.id.template103_desc);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        loadTemplate103ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the row and collect click handlers before detaching, including the one set by
        // setCollectListener.
        setOnClickListener(null);
        setOnLongClickListener(null);
        if(collectionTextView != null){
            collectionTextView.setOnClickListener(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater mLayoutInflater, String topicInfoId) {

        // Falls back to getContext() when no context was kept, because the hot count needs
        // resources from a context.
        if (mContext == null) {
            if (this.getContext() == null)
                return;
            else
                mContext = this.getContext();
        }
        if (object != null && object instanceof TopicItem) {
            TopicItem item = (TopicItem)object;

            // Both the visibility and the collected state are set on every bind, so the row always
            // reflects the item just bound.
            collectionTextView.setVisibility(item.isShowCollect() ? VISIBLE : GONE);
            collectionTextView.setCollect(item.isCollect());

            titleTextView.setText(item.getTitle());
            // The read style follows the read flag of the item being bound.
            if(item.isIsread()){
                titleTextView.setRead(true);
            } else {
                titleTextView.setRead(false);
            }
            // The description is hidden when empty and shown again when the item has one.
            if(TextUtils.isEmpty(item.getDesc())){
                descTextView.setVisibility(GONE);
            } else {
                descTextView.setVisibility(VISIBLE);
            }
            // The text is set even when the view is hidden, so a hidden description still holds
            // the current item's value.
            descTextView.setText(item.getDesc());
            int num = item.getHot();
            // getHotNum is given both the count text and its icon view, along with the item's hot
            // value.
            DataTools.getHotNum(hotTextView, hotStringTextView, num,mContext.getResources());
        }
    }

    @Override
    public void getData(Object object, int pos, int listsize) {

    }

    @Override
    public void getData(Object object, ArticleCommentBar acb, XListView xListView, int newsId, int commentCount, boolean isCollected,int pos, int listsize) {

    }

    /**
     * 添加收藏点击监听
     * @param click      点击事件
     */
    public void setCollectListener(View.OnClickListener click){
        // Before inflation this does nothing and the listener is not kept for later; getData never
        // replaces a listener set here.
        if(collectionTextView != null){
            collectionTextView.setOnClickListener(click);
        }
    }

}
