/*
 * Template view that shows a block's topic items in one horizontal RecyclerView under an optional
 * title, with a title bar that opens MagPayTypeListActivity. getData picks the layout from the
 * block's template number: 259 builds a MagListItemAdapter of MagazineItem cards, while 258 and
 * any other value reuse the shared TemplateRecyclerViewAdapter with their own item sizing. The
 * scroll position is saved into the block when scrolling stops and restored on the next bind, and
 * onDetached removes that scroll listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.MagListItemAdapter;
import viva.reader.adapter.TemplateRecyclerViewAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.member.activity.MagPayTypeListActivity;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class Template249View extends BaseTemplateView {

    private RecyclerView mRecyclerView;
    private List<TopicItem> mListData;
    private String mTopicInfoId = "";
    private TemplateRecyclerViewAdapter templateRecyclerViewAdapter;
    private LinearLayout mMoreLayout;
    private TextView mTvTitle;
    private int imgWidth, imgHeight, paddingNum;
    TopicBlock block = null;
    /**
     * Template number of the last bound block. It is 0 until getData runs, is reported by
     * getTemplateType, and chooses the target in onClick.
     */
    private int template = 0;
    private float fn = 1, itemGap = 10f, whScale;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Height taken from the layout file, saved so it can be put back after the 259 path resizes
     * the list.
     */
    private int mDefaultListHeight;

    public Template249View(Context context) {
        super(context);
    }

    public Template249View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template249View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.m_recycler_view);
        mDefaultListHeight = mRecyclerView.getLayoutParams().height;
        mTvTitle = (TextView) findViewById(R.id.temp_tv_ht_ad_title);

        mMoreLayout = (LinearLayout) findViewById(R.id.m_ll_title);

        mMoreLayout.setOnClickListener(this);

        mListData = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        templateRecyclerViewAdapter = new TemplateRecyclerViewAdapter(mContext, mListData);
        mRecyclerView.setAdapter(templateRecyclerViewAdapter);
    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater inflater, String topicInfoId) {

        // Binding needs a context, a TopicBlock and an initialised list; if any is missing, the
        // previous content stays.
        if (mContext == null || object == null || !(object instanceof TopicBlock)) {
            return;
        }

        if (mRecyclerView == null)
            return;

        mTopicInfoId = topicInfoId;
        block = (TopicBlock) object;

        // Cleared before the empty check, so a block without items leaves no stale entries in the
        // shared adapter's list.
        mListData.clear();

        if (StringUtil.isEmpty(block.getTitle())) {
            mTvTitle.setVisibility(GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(block.getTitle());
        }

        // A block with no items hides the list but keeps the title, and it skips the scroll
        // restore below.
        if (block.getTopicItems() == null || block.getTopicItems().isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            return;
        }
        template = block.getTemplate();

        mRecyclerView.setVisibility(View.VISIBLE);

        if (template == 259) {// 杂志列表的单独的适配器
            setMadapter(block.getTopicItems());
        } else {
            if (template == 258) {
                // The sizing fields are reassigned on every bind, so a view reused for a different
                // template does not keep the previous template's values.
                fn = 1.3f;
                itemGap = 9.2f;
                whScale = 0.67479676f;
                calculateWidthAndHeight();
            } else {
                itemGap = 7f;
                fn = 3.3f;
                whScale = 1.3333334f;
                calculateWidthAndHeight();
            }
            mRecyclerView.setPadding(paddingNum, 0, paddingNum, 0);
            // After a 259 bind, the list holds the magazine adapter and a custom height, so the
            // default height and the shared adapter are restored. The identity check avoids
            // resetting an adapter that is already attached.
            if (mRecyclerView.getAdapter() != templateRecyclerViewAdapter) {
                ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
                params.height = mDefaultListHeight;
                mRecyclerView.setLayoutParams(params);
                mRecyclerView.setAdapter(templateRecyclerViewAdapter);
            }

            // The shared adapter was built on mListData, so items go into that same list and the
            // new size settings are applied before notifyDataSetChanged.
            mListData.addAll(block.getTopicItems());

            templateRecyclerViewAdapter.setTemplateViewConfig(imgWidth,
                    imgHeight, itemGap);
                    templateRecyclerViewAdapter.notifyDataSetChanged();
        }

        if(mRecyclerView != null){
            mRecyclerView.addOnScrollListener(getOnScrollListener());
            // Scrolls to the position saved in the block, so rebinding the same block resumes
            // where scrolling last stopped.
            mRecyclerView.getLayoutManager().scrollToPosition(block.mScrollPostion);
        }

    }
    /**
     * Creates the listener once. When scrolling comes to rest, it writes the first visible
     * position into whichever block is current at that moment.
     */
    private RecyclerView.OnScrollListener getOnScrollListener(){
        if(onScrollListener == null){
            onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int position = layoutManager.findFirstVisibleItemPosition();
                        block.mScrollPostion = position;
                    }
                }
            };
        }
        return onScrollListener;
    }
    /**
     * Wraps each TopicItem in a MagazineItem and installs a new MagListItemAdapter sized to the
     * screen. For a width of 1080, imgW is 1052 / 3.674 ≈ 286.3. The cast drops the fraction
     * before multiplying, so cardHeight is 286 * 4 / 3 = 381. The list is made 36dp taller than
     * the card and gets a small padding on each side.
     */
    public void setMadapter(ArrayList<TopicItem> listData) {
        ArrayList<MagazineItem> issueInfoList = new ArrayList<>();
        for (TopicItem item : listData) {
            MagazineItem MagazineItem = new MagazineItem(item);
            issueInfoList.add(MagazineItem);
        }

        double imgW = (VivaApplication.config.getWidth() - 28) / 3.674;
        int cardHeight = (int)imgW * 4 / 3;

        MagListItemAdapter mAdapter = new MagListItemAdapter(mContext, issueInfoList, (int) imgW, cardHeight);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        params.height = (int) (cardHeight + AndroidUtil.dip2px(mContext, 36f));
        mRecyclerView.setLayoutParams(params);
        int p = TemplateUtils.getTempMargin(4f);
        mRecyclerView.setPadding(p, 0, p, 0);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Derives the image width from itemGap and fn, the height from that width and whScale, and the
     * side padding from itemGap. Callers must set those three fields first.
     */
    private void calculateWidthAndHeight() {
        imgWidth = TemplateUtils.getHorizontalListItemImgViewWidth(itemGap, fn);
        imgHeight = TemplateUtils.getHorizontalListItemImgViewHeight(imgWidth, whScale);

        paddingNum = TemplateUtils.getPaddingLeftAndRight(itemGap);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_ll_title:// 跳转到杂志列表界面
                if (mContext == null || block == null) {
                    return;
                }
                // Each template opens the list screen with its own type code and key: 258 parses
                // the block URL as a long, while 259 and every other template pass the block id.
                if (template == 258) {
                    MagPayTypeListActivity.invoke(mContext, 4,
                            AndroidUtil.parseLong(block.getUrl()), block.getTitle());
                }else if(template == 259){
                    MagPayTypeListActivity.invoke(mContext, 1,
                            block.getId(), block.getTitle());
                }else{
                    MagPayTypeListActivity.invoke(mContext, 2, block.getId(), block.getTitle());
                }
                break;

        }
    }

    @Override
    public void onDetached() {
        if (mRecyclerView != null) {
            if (onScrollListener != null) {
                mRecyclerView.removeOnScrollListener(onScrollListener);
            }
        }
    }

    @Override
    public int getTemplateType() {
        return template;
    }

    public void onCreateAd() {

    }

    public AdData getAData() {
        return null;
    }
}
