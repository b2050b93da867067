/*
 * Fills a row of five category entries from a TopicBlock. Each of the first five TopicItems gets
 * an icon chosen by zone and item id, its title, and a click listener that opens
 * PhbCategoryListActivity. Child views are looked up once in onFinishInflate, so the first getData
 * must run after inflation. The string overload of getData stores a device type that is passed on
 * only for XGZ_TYPE clicks, and the third overload does nothing.
 */
package viva.reader.home.phb.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.PhbCategoryListActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AndroidUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class Template271View extends LinearLayout implements TopicFragmentData {

    private TextView hot,amateur,zy,chile,news;
    private ImageView hotImg,amateurImg,zyImg,chileImg,newsImg;
    private RelativeLayout childLayout,zyLayout;
    /**
     * Stays 0 until the string getData overload has run.
     */
    private int deviceType;

    public Template271View(Context context) {
        super(context);
    }

    public Template271View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Template271View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, the child lookups are skipped and the fields stay null.
        if(this.isInEditMode())return;
        initView();
    }

    private void initView(){
        // The TextViews carry their icon as a top compound drawable; the ImageViews are the badges
        // whose visibility setTextData switches.
        hot = (TextView) findViewById(R.id.phb_hot_works_img);
        zy = (TextView) findViewById(R.id.phb_zy_img);
        amateur = (TextView) findViewById(R.id.phb_amateur_img);
        chile = (TextView) findViewById(R.id.phb_chlid_img);
        news = (TextView) findViewById(R.id.phb_news_img);
        zyLayout = (RelativeLayout) findViewById(R.id.phb_zy_layout);
        childLayout = (RelativeLayout) findViewById(R.id.phb_chlid_layout);
        hotImg = (ImageView) findViewById(R.id.phb_hot_new);
        amateurImg = (ImageView) findViewById(R.id.phb_amateur_new);
        chileImg = (ImageView) findViewById(R.id.phb_chlid_new);
        newsImg = (ImageView) findViewById(R.id.phb_news_new);
        zyImg = (ImageView) findViewById(R.id.phb_zy_new);
    }

    @Override
    public void getData(Object data, int zoneID, int position) {
        // Data of any other type leaves the view unchanged.
        if(data instanceof TopicBlock){
            //PHB
            TopicBlock topicBlock = (TopicBlock) data;
            ArrayList<TopicItem> items = topicBlock.getTopicItems();//列表数据
            // Slots are filled by list position, not by id: 0 goes to hot, 1 to news, 2 to zy, 3
            // to amateur and 4 to chile. With a list of 3 items, amateur and chile get null, so
            // their text is untouched and their clicks do nothing.
            TopicItem hotItem = getItem(items,0);
            setTextData(zoneID,hotItem,hot,hotImg);
            hot.setOnClickListener(getOnClicklistener(hotItem,zoneID));
            TopicItem newsItem = getItem(items,1);
            setTextData(zoneID,newsItem,news,newsImg);
            news.setOnClickListener(getOnClicklistener(newsItem,zoneID));
            TopicItem zyItem = getItem(items,2);
            setTextData(zoneID,zyItem,zy,zyImg);
            zy.setOnClickListener(getOnClicklistener(zyItem,zoneID));
            TopicItem amateurItem = getItem(items,3);
            setTextData(zoneID,amateurItem,amateur,amateurImg);
            amateur.setOnClickListener(getOnClicklistener(amateurItem,zoneID));
            TopicItem chileItem = getItem(items,4);
            setTextData(zoneID,chileItem,chile,chileImg);
            chile.setOnClickListener(getOnClicklistener(chileItem,zoneID));
            // Made visible on every TopicBlock, whatever the number of items.
            childLayout.setVisibility(VISIBLE);
        }
    }

    private TopicItem getItem(ArrayList<TopicItem> topicItems,int location){
        // Returns null for a null list or an index past the end; for example, location 4 on a list
        // of size 3 gives null.
        return topicItems != null && topicItems.size() > location ? topicItems.get(location) : null;
    }

    private void setTextData(int zoneID,TopicItem topicItem,TextView textView,ImageView img){
        // A missing item or view leaves that slot exactly as it was.
        if (topicItem == null || textView == null || img == null) {
            return;
        }
        long topicId = topicItem.getId();//接口返回的子频道id
        // When no branch matches, id stays 0 and the badge visibility is not touched, because only
        // the matched branches set it.
        int id = 0;
        // each zone maps its own channel ids to an icon; unknown ids get no icon
        if (zoneID == CompeteConfig.PHB_TYPE){
            // In every zone, only topicId 3 shows the badge; each other matched id hides it.
            if (topicId == 4){ //人气作品
                id = R.drawable.phb_hot_works;
                img.setVisibility(View.GONE);//不显示最新图片
            } else if (topicId == 0){//专业
                id = R.drawable.phb_zy;
                img.setVisibility(View.GONE);
            } else if (topicId == 1){//票友
                id = R.drawable.phb_amateur;
                img.setVisibility(View.GONE);
            } else if (topicId == 2){
                id = R.drawable.phb_child;
                img.setVisibility(View.GONE);
            } else if (topicId == 3){//新闻现场
                id = R.drawable.phb_news;
                img.setVisibility(View.VISIBLE);
            }
        } else if (zoneID == CompeteConfig.SGLS_TYPE){
            // The same id can mean different icons per zone: 5 maps to one drawable here and
            // another under XGZ_TYPE, and 9 is recognised only in this zone.
            if (topicId == 3){ //新闻现场
                id = R.drawable.phb_news;
                img.setVisibility(View.VISIBLE);
            } else if (topicId == 4){//人气作品
                id = R.drawable.phb_hot_works;
                img.setVisibility(View.GONE);
            } else if (topicId == 6){//高中组
                id = R.drawable.sgls_high_school_img;
                img.setVisibility(View.GONE);
            } else if (topicId == 5){//小学组
                id = R.drawable.sgls_primary_school_img;
                img.setVisibility(View.GONE);
            } else if (topicId == 9){
                id = R.drawable.phb_child;
                img.setVisibility(View.GONE);
            }
        } else if (zoneID == CompeteConfig.XGZ_TYPE){
            if (topicId == 3){ //新闻现场
                id = R.drawable.phb_news;
                img.setVisibility(View.VISIBLE);
            } else if (topicId == 4){//人气作品
                id = R.drawable.phb_hot_works;
                img.setVisibility(View.GONE);
            } else if (topicId == 5){//小学组
                id = R.drawable.xgz_primary_img;
                img.setVisibility(View.GONE);
            } else if (topicId == 7){//初中组
                id = R.drawable.xgz_middle_img;
                img.setVisibility(View.GONE);
            } else if (topicId == 8){//高中组
                id = R.drawable.xgz_hight_img;
                img.setVisibility(View.GONE);
            }
        }

        // The icon is placed above the text; the zeros leave the left, right and bottom slots
        // empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(0,id,0,0);
        textView.setText(topicItem.getTitle());
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater layoutInflater, String s) {
        // Only the string is used; data, bundle and inflater are ignored.
        deviceType = AndroidUtil.parseInt(s);
    }

    /**
     * This overload has no body, so calling it leaves the view unchanged.
     */
    @Override
    public void getData(Object data, ArticleCommentBar articleCommentBar, XListView xListView, int i, int i1, boolean b, int i2, int i3) {

    }

    /**
     * Item and zone are captured as finals, so each listener keeps the values for its own slot.
     */
    private OnClickListener getOnClicklistener(final TopicItem topItem, final int zoneId){
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item, from a list that is too short, makes the click a no-op.
                if (topItem == null) {
                    return;
                }
                // Only XGZ_TYPE passes deviceType and a false flag; every other zone uses the
                // three-argument invoke.
                if (zoneId == CompeteConfig.XGZ_TYPE){
                    PhbCategoryListActivity.invoke(getContext(),topItem.getId(),zoneId,deviceType,false);
                }else {
                    PhbCategoryListActivity.invoke(getContext(),topItem.getId(),zoneId);
                }
            }
        };
    }
}
