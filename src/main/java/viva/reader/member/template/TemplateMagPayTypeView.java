/*
 * Binds one magazine TopicItem into a list row: a cover sized from 106 by 142, the nickname, a
 * subtitle line, a fixed "本期导读" label, the description and a pay badge. The subtitle format comes
 * from the hosting MagPayTypeListActivity's type, and the badge appears only for a positive RMB
 * price. Data that is not a TopicItem, or a missing context, leaves the row untouched.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.member.activity.MagPayTypeListActivity;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;

/**
 * 杂志付费类型列表项
 */
public class TemplateMagPayTypeView extends BaseTemplateView {
    private ImageView mIvImg;
    private TextView mTvTime;
    private TextView mTvName;
    private TextView mTvDaodu;
    private TextView mTvDesc;
    private ImageView mPayImg;



    public TemplateMagPayTypeView(Context context) {
        super(context);
    }

    public TemplateMagPayTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateMagPayTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mIvImg = (ImageView)findViewById(R.id.mpt_item_iv);
        mPayImg =  (ImageView)findViewById(R.id.mpt_item_iv_pay_img);
        mTvName = (TextView)findViewById(R.id.mpt_item_tv_name);
        mTvTime = (TextView)findViewById(R.id.mpt_item_tv_time);
        mTvDaodu = (TextView)findViewById(R.id.mpt_item_tv_daodu);
        mTvDesc = (TextView)findViewById(R.id.mpt_item_tv_desc);
    }

    @Override
    public void onCreateAd() {
    }

    @Override
    public void getData(Object data, Bundle argument, LayoutInflater mInflater, String path) {
        if (mContext == null || data == null || !(data instanceof TopicItem))
            return;
        TopicItem topicItem = (TopicItem)data;
        // argument must be non-null; it passes the target size to GlideUtil and is cleared after
        // the load so the size does not leak into later uses.
        argument.putInt("width", TemplateUtils.getTempMargin(106.0f));
        argument.putInt("height", TemplateUtils.getTempMargin(142.0f));
        GlideUtil.loadImage(mContext, topicItem.getImg(),0.1f, 0, mIvImg,argument);
        argument.clear();
        mTvName.setText(topicItem.getNickname());
        // The subtitle is set only inside MagPayTypeListActivity; in any other host it keeps
        // whatever text it had before.
        if(mContext instanceof MagPayTypeListActivity){
            int type = ((MagPayTypeListActivity)mContext).getMagInType();
            // Types 1 and 4 show the title alone. Any other type adds the issue count, so title
            // "X" with count 12 becomes "X   |   共12期".
            if(type == 1 || type == 4){
                mTvTime.setText(topicItem.getTitle());
            }else{
                mTvTime.setText(topicItem.getTitle()+ "   |   " + "共" + topicItem.getCount() + "期");
            }
        }
        mTvDaodu.setText("本期导读");
        mTvDesc.setText(topicItem.getDesc());
        // A price of zero or below hides the badge, and any positive price shows it.
        if(topicItem.getPriceRMB()<= 0){
            mPayImg.setVisibility(GONE);
        }else{
            mPayImg.setVisibility(VISIBLE);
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
        return 0;
    }
}
