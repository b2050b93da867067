/*
 * Shows a block's tags six at a time in a three-column grid, with a refresh button that moves to
 * the next six and wraps back to the start. getData keeps the block's full item list in tagData,
 * resets the page counter and shows the first page. onClick and getTagData share refreshNum and
 * mListData, and the adapter renders whatever page mListData currently holds.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.TemplateRecyclerViewAdapter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;

/**
 * 266模板 tag
 */
public class Template266View extends BaseTemplateView {
    private RecyclerView mRecyclerView;
    private List<TopicItem> mListData;
    private TemplateRecyclerViewAdapter templateRecyclerViewAdapter;
    private String mTopicInfoId = "";
    TopicBlock block = null;
    private Bundle bundle;
    /**
     * Index of the next page of six to show; it goes back to 0 after the final page is taken.
     */
    private int refreshNum = 0;
    private List<TopicItem> tagData;
    private TextView tagTitle;
    private TextView tagRefreshBtn;


    public Template266View(Context context) {
        super(context);
    }

    public Template266View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template266View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        tagTitle = (TextView) findViewById(R.id.tag_title);
        tagRefreshBtn = (TextView) findViewById(R.id.refresh_btn);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mListData = new ArrayList<>();
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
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
        mListData.clear();

        tagTitle.setText(R.string.course_hot_tag_str);
        // The view handles its own clicks; the listener is set on every bind, even when the grid
        // is then hidden.
        tagRefreshBtn.setOnClickListener(this);

        if (block.getTopicItems() == null || block.getTopicItems().isEmpty()) {
            mRecyclerView.setVisibility(GONE);
            return;
        }
        mRecyclerView.setVisibility(VISIBLE);
        tagData = block.getTopicItems();
        // Starting from page 0 on each bind means a new block always opens on its first six tags.
        refreshNum = 0;
        getTagData();
        templateRecyclerViewAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // tagData stays null until a block with items is bound, so taps before that do nothing.
        if (v.getId() == R.id.refresh_btn && tagData != null) {
            getTagData();
            templateRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    // 每次取6个标签，取到末尾后从头开始
    public void getTagData() {
        mListData.clear();
        // With 14 tags: page 0 gives 14>6, so items 0 to 5 show and refreshNum becomes 1; then 8>6
        // gives 6 to 11 and 2; then 2<=6 gives 12 to 13 and a reset to 0. With exactly 12, the
        // second page hits 6<=6 and resets, so no empty page appears.
        if (tagData.size() - refreshNum * 6 <= 6) {
            // subList's end is exclusive, so this takes everything from the page start to the last
            // tag.
            mListData.addAll(tagData.subList(refreshNum * 6, tagData.size()));
            refreshNum = 0;
        } else {
            mListData.addAll(tagData.subList(refreshNum * 6, refreshNum * 6 + 6));
            refreshNum++;
        }
    }

    @Override
    public void onDetached() {
    }


    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 266;
    }
}
