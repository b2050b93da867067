/*
 * Shows a block's topic items as one horizontal row, adds an "all categories" entry at the end,
 * and remembers how far the user scrolled. initView must run before getData, because it creates
 * the list, layout manager and adapter that getData fills. getData refills the adapter's list,
 * attaches the cached scroll listener and restores the saved position. When scrolling stops, the
 * listener writes the first visible position back into the block, and onDetached removes the
 * listener.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.TemplateRecyclerViewAdapter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;

/**
 * 264模板
 */
public class Template264View extends BaseTemplateView {
    private RecyclerView mRecyclerView;
    private List<TopicItem> mListData;
    private TemplateRecyclerViewAdapter templateRecyclerViewAdapter;
    private String mTopicInfoId = "";
    TopicBlock block = null;
    private Bundle bundle;
    private RecyclerView.OnScrollListener onScrollListener;


    public Template264View(Context context) {
        super(context);
    }

    public Template264View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template264View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // This list instance is handed to the adapter, so getData changes it in place and notifies
        // the adapter instead of creating a new one.
        mListData = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        templateRecyclerViewAdapter = new TemplateRecyclerViewAdapter(mContext, mListData);
        mRecyclerView.setAdapter(templateRecyclerViewAdapter);
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void getData(Object data, Bundle argument, LayoutInflater mInflater, String path) {
        if (mContext == null || data == null || !(data instanceof TopicBlock) || mRecyclerView == null)
            return;
        mTopicInfoId = path;
        bundle = argument;
        block = (TopicBlock) data;
        // Clearing happens before the empty check; on an empty block the row is hidden rather than
        // the adapter being notified.
        mListData.clear();
        if (block.getTopicItems() == null || block.getTopicItems().isEmpty()) {
            mRecyclerView.setVisibility(GONE);
            return;
        }
        mRecyclerView.setVisibility(VISIBLE);
        mListData.addAll(block.getTopicItems());

        //添加全部分类
        TopicItem topicItem = new TopicItem();
        topicItem.setTitle("全部分类");
        topicItem.setTemplate(264);
        mListData.add(topicItem);

        templateRecyclerViewAdapter.notifyDataSetChanged();
        mRecyclerView.addOnScrollListener(getOnScrollListener());
        // The position lives on the block object, so binding the same block again returns to where
        // the user left off.
        mRecyclerView.getLayoutManager().scrollToPosition(block.mScrollPostion);
    }

    /**
     * Creates the listener once and hands back the same instance afterwards, so onDetached can
     * remove exactly what was added.
     */
    private RecyclerView.OnScrollListener getOnScrollListener() {
        if (onScrollListener == null)
            onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // The first visible position is saved, despite the variable name; with
                        // items 3 to 5 on screen, 3 is stored and later passed to
                        // scrollToPosition.
                        int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        block.mScrollPostion = lastVisibleItem;
                    }
                }
            };
        return onScrollListener;
    }

    @Override
    public void onDetached() {
        // The listener is created only by getData, so a view that was never bound has nothing to
        // remove.
        if (onScrollListener != null)
            mRecyclerView.removeOnScrollListener(onScrollListener);
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 264;
    }
}
