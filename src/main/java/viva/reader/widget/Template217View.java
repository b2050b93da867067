/*
 * Renders a titled, horizontally scrolling RecyclerView of cover cells for one TopicBlock. Child
 * views are looked up in onFinishInflate, so getData must only run after inflation. getData picks
 * a path from the block's template number. For 217 it wraps each TopicItem in a MagazineItem for
 * MagListItemAdapter. For 216 it first marks each item as followed or not by matching its url
 * against the user's locally stored type 2 subscriptions, then hands the items to
 * MagListBrandAdapter. Both paths size cells from the screen width and set the list's height to
 * fit one row of cells.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.MagListBrandAdapter;
import viva.reader.adapter.MagListItemAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.StringUtil;

/**
 * 杂志类型recyclerview
 */
public class Template217View extends RelativeLayout implements TopicFragmentData
{

    Context mContext;
    RecyclerView recyclerView;
    TextView title;
    /**
     * Cell width and height in pixels, recomputed on each bind and passed to whichever adapter
     * gets installed.
     */
    int mCloWidth;
    int mCloHeight;
    /**
     * Reused across 217 binds: it is cleared and refilled rather than reallocated, though each
     * bind still builds a new adapter around it.
     */
    ArrayList<MagazineItem> mMagazineItems;
    MagListItemAdapter mMagListItemAdapter;

    public Template217View(Context context)
    {
        super(context);
        this.mContext = context;
    }

    public Template217View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
    }

    public Template217View(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Installs a horizontal LinearLayoutManager and marks the RecyclerView as fixed size; its
     * height is instead set explicitly in each bind path.
     */
    private void loadTemplate217ViewId()
    {
        recyclerView = (RecyclerView) findViewById(R.id.item_recycler_listview);
        title = (TextView) findViewById(R.id.magazine_list_item_group_title);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The lookup is skipped in the layout editor, so recyclerView and title stay null in a
        // preview.
        if (isInEditMode())
            return;
        loadTemplate217ViewId();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object data, int width, int height){}
    /**
     * This is the only overload that binds data; the other two do nothing. Non-TopicBlock data, or
     * a template other than 216 or 217, leaves the view unchanged.
     */
    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater LayoutInflater, String i){
        if (mContext == null || data == null || !(data instanceof TopicBlock)) {
            return;
        }
        TopicBlock topicBlock = (TopicBlock) data;
        if(topicBlock.getTemplate() == 216){
            set216Data(topicBlock);
        } else if(topicBlock.getTemplate() == 217) {
            set217Data(topicBlock);
        }
    }

    @Override
    public void getData(Object data, ArticleCommentBar bar, XListView formDetailView, int position, int id, boolean hasImg, int actId, int activityId) {

    }

    void set217Data(final TopicBlock block){
        String holdTitle = block.getTitle();
        if (StringUtil.isEmpty(holdTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(holdTitle);
            title.setVisibility(View.VISIBLE);
        }
        ArrayList<TopicItem> topicItems = block.getTopicItems();
        if(mMagazineItems != null)
            mMagazineItems.clear();
        else
            mMagazineItems = new ArrayList<>();
        for(TopicItem item : topicItems){
            MagazineItem mMagazineItem = new MagazineItem(item);
            mMagazineItems.add(mMagazineItem);
        }
        // Example: a 1080 px screen gives (1080 - 12) / 2.9 = 368.27, truncated to 368. The height
        // is 368 * 4 / 3 = 490 after integer division, a 3:4 cell.
        mCloWidth = (int) ((DeviceUtil.getScreenWidth(mContext)-12)/2.9);
        mCloHeight = mCloWidth * 4 /3;
        mMagListItemAdapter = new MagListItemAdapter(mContext,mMagazineItems,mCloWidth,mCloHeight);
        ViewGroup.LayoutParams p = recyclerView.getLayoutParams();
        // The list is one cell tall plus 46dp converted to pixels; the 216 path adds 62dp instead.
        p.height = (int) (mCloHeight + AndroidUtil.dip2px(mContext,46));
        recyclerView.setLayoutParams(p);
        recyclerView.setAdapter(mMagListItemAdapter);
    }

    void set216Data(final TopicBlock block){
        String holdTitle = block.getTitle();
        if(TextUtils.isEmpty(holdTitle)){
            title.setVisibility(View.GONE);
        }else {
            title.setVisibility(View.VISIBLE);
            title.setText(holdTitle);
        }
        ArrayList<TopicItem> topicItems = block.getTopicItems();
        mCloWidth = (int) ((DeviceUtil.getScreenWidth(mContext)-12)/2.9);
        mCloHeight = mCloWidth * 4 /3;
        //查询数据库
        ArrayList<Subscription> mNewstaides = DAOFactory.getSubscriptionDAO().getMySubscription(VivaApplication.getUser(mContext).getUid());
        ArrayList<Long> ids = new ArrayList<>();
        for(Subscription mNewstaide : mNewstaides){
            if(mNewstaide.getType()==2){
            	ids.add(mNewstaide.getId());
            }
        }
        //匹配
        for(TopicItem topicItem : topicItems){
            // Urls containing ':' are not treated as ids and keep whatever follow flag they
            // already had. Other urls are parsed to a long and flagged 1 when that id is
            // subscribed, else 0.
            if(!topicItem.getUrl().contains(":")){
                if (ids.contains(AndroidUtil.getLong(topicItem.getUrl()))) {
                    topicItem.setIsFollowed(1);
                } else {
                    topicItem.setIsFollowed(0);
                }
            }
        }
        ids.clear();
        // Unlike the 217 path, this adapter is not stored in a field, so getmMagListItemAdapter
        // does not return it.
        MagListBrandAdapter mAdapter = new MagListBrandAdapter(mContext,topicItems,mCloWidth,mCloHeight);
        ViewGroup.LayoutParams p = recyclerView.getLayoutParams();
        p.height = (int) (mCloHeight + AndroidUtil.dip2px(mContext, 62));
        recyclerView.setLayoutParams(p);
        recyclerView.setAdapter(mAdapter);
    }

    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    /**
     * Only set217Data assigns this field, so it stays null until a 217 block has been bound.
     */
    public MagListItemAdapter getmMagListItemAdapter()
    {
        return mMagListItemAdapter;
    }
}
