/*
 * Shows a magazine block: a header above a horizontal RecyclerView of issue covers. The header is
 * either a publisher profile with avatar, name and counts, or an issue-count title. getData picks
 * the header from the block's template number, with 267 selecting the profile. It then hands the
 * block's items to setMadapter, which wraps them as MagazineItem, sizes the covers and scrolls to
 * the block's saved position. One lazily created scroll listener writes the first visible position
 * back into the bound block when scrolling stops, so the position survives rebinding. onDetached
 * removes that listener and the header click listeners, and getTemplateType reports the last bound
 * block's template.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.MagListItemAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.ViewSetDataUtil;

/**
 * 描述 : 会员，会员商城杂志专辑，杂志封面展示的展示列表样式
 */
public class Template260View extends BaseTemplateView {
    private String mTopicInfoId = "";
    TopicBlock block = null;
    private int template = 0;
    private Bundle bundle;
    private ImageView mag_header_img;
    private TextView mag_name;
    private TextView subscribe_count;
    private TextView reader_count;
    /** 杂志头部 */
    private RelativeLayout mag_head_view;
    private RelativeLayout mag_update_header_view;
    private TextView head_title_text;
    /** 杂志每期封面列表 */
    private RecyclerView mRecyclerView;
    /** 杂志每期的数据 */
    private List<TopicItem> mListData;

    public Template260View(Context context) {
        super(context);
    }

    public Template260View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template260View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mag_header_img = (ImageView) findViewById(R.id.mag_header_img);
        mag_name = (TextView) findViewById(R.id.mag_name);
        subscribe_count = (TextView) findViewById(R.id.subscribe_count);
        reader_count = (TextView) findViewById(R.id.reader_count);
        mag_head_view = (RelativeLayout) findViewById(R.id.mag_head_view);
        head_title_text = (TextView) findViewById(R.id.head_title_text);
        mag_update_header_view = (RelativeLayout) findViewById(R.id.mag_update_header_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.m_recycler_view);
        mListData = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }


    @Override
    public void getData(Object o, Bundle bundle, LayoutInflater layoutInflater, String s) {
        // A null mRecyclerView means initView has not run, so nothing is bound.
        if (o == null || !(o instanceof TopicBlock) || mRecyclerView == null) {
            return;
        }
        mTopicInfoId = s;
        this.bundle = bundle;
        block = (TopicBlock) o;
        mListData.clear();
        template = block.getTemplate();
        // Template 267 shows the profile header and makes both the avatar and the name open the
        // profile through onClick. Every other template shows the issue-count title instead.
        if (template == 267) {
            mag_head_view.setVisibility(VISIBLE);
            mag_update_header_view.setVisibility(GONE);
            ViewSetDataUtil.setCircleHeaderImageViewData(getContext(), mag_header_img, block.getPortrait(), true);
            ViewSetDataUtil.setTextViewData(mag_name, block.getNickname(), "");
            ViewSetDataUtil.setTextViewData(subscribe_count, String.valueOf(block.getSubCount()), "0");
            ViewSetDataUtil.setTextViewData(reader_count, String.valueOf(block.getFansCount()), "0");
            mag_header_img.setOnClickListener(this);
            mag_name.setOnClickListener(this);
        } else {
            mag_head_view.setVisibility(GONE);
            mag_update_header_view.setVisibility(VISIBLE);
            // Inserts the block's count into the vip_mag_update_num_str_1 format string.
            String format = String.format(getResources().getString(R.string.vip_mag_update_num_str_1), block.getCount());
            ViewSetDataUtil.setTextViewData(head_title_text, format, "0");
        }
        // An empty item list hides the cover row, and the adapter from the previous bind is left
        // in place.
        if (block.getTopicItems() == null || block.getTopicItems().isEmpty()) {
            mRecyclerView.setVisibility(GONE);
        } else {
            mRecyclerView.setVisibility(VISIBLE);
            setMadapter(block.getTopicItems());
        }

    }

    public void setMadapter(ArrayList<TopicItem> topicItems) {
        ArrayList<MagazineItem> magazineItems = new ArrayList<>();
        for (TopicItem item : topicItems) {
            MagazineItem magazineItem = new MagazineItem(item);
            magazineItems.add(magazineItem);
        }
        // The cover width is the configured width minus 28, divided by 3.674, and the height is
        // four thirds of it. For 1080 that gives 1052 / 3.674 = 286 wide and 286 * 4 / 3 = 381
        // tall, both truncated.
        int width = (int) ((VivaApplication.config.getWidth() - 28) / 3.674);
        int height = width * 4 / 3;
        MagListItemAdapter mAdapter = new MagListItemAdapter(getContext(), magazineItems, width, height);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // The list's height is the cover height plus 36dp, and a 4-unit template margin pads each
        // side.
        layoutParams.height = (int) (height + AndroidUtil.dip2px(getContext(), 36.0F));
        mRecyclerView.setLayoutParams(layoutParams);
        mRecyclerView.setPadding(TemplateUtils.getTempMargin(4.0F), 0, TemplateUtils.getTempMargin(4.0F), 0);
        mRecyclerView.setAdapter(mAdapter);
        // getOnScrollListener hands back the same instance on every bind.
        mRecyclerView.addOnScrollListener(getOnScrollListener());
        // Restores the position that the scroll listener saved in the block, so a rebound block
        // reopens where it was left.
        mRecyclerView.getLayoutManager().scrollToPosition(block.mScrollPostion);
    }

    private RecyclerView.OnScrollListener onScrollListener;

    /**
     * RecyclerView 滑动监听
     *
     * @return OnScrollListener
     */
    private RecyclerView.OnScrollListener getOnScrollListener() {
        // Created on first use and then reused, so onDetached can remove the same instance that
        // was added.
        if (onScrollListener == null) {
            onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The position is saved only when scrolling settles, not on every scroll
                    // frame. It is written into the block field, which is whichever block was
                    // bound last.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) { //判断 layoutManager 是否为 LinearLayoutManager
                            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            block.mScrollPostion = firstVisibleItemPosition;
                        }
                    }
                }
            };
        }
        return onScrollListener;
    }


    @Override
    public void onCreateAd() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mag_header_img:
            case R.id.mag_name:
                // block stays null until the first successful getData.
                if (getContext() == null || block == null) {
                    return;
                }
                // Opens the publisher's page with the block's uid and the constant 2.
                PersonalHomePageActivity.invoke(getContext(), block.getUid(), 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetached() {
        // getData registers the header listeners again for 267 blocks, and setMadapter adds the
        // scroll listener again.
        if (mag_header_img != null) {
            mag_header_img.setOnClickListener(null);
        }
        if (mag_name != null) {
            mag_name.setOnClickListener(null);
        }
        if (mRecyclerView != null && onScrollListener != null) {
            mRecyclerView.removeOnScrollListener(onScrollListener);
        }
    }

    @Override
    public int getTemplateType() {
        // Stays 0 until a block is bound, and then reports that block's template number.
        return template;
    }

    @Override
    public AdData getAData() {
        return null;
    }
}
