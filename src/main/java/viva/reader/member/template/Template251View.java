/*
 * Shows a block title and up to three equal-width card views from a TopicBlock, and opens a
 * record-set screen when a card is tapped. initView finds the title, the three cards and the
 * separator line, makes this view each card's click listener and gives each card a third of the
 * usable width. getData keeps the block's item list in a field. onClick maps the tapped card to
 * position 0, 1 or 2 and passes it to invoke, which reads that field, so a tap can only open
 * something after getData has run.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.StringUtil;

/**
 * 课程频道好课上新 3张横图
 */

public class Template251View extends BaseTemplateView{
    private TextView mTvTitle;
    private Template251ItemView mTempOne,mTempTwo,mTempThree;
    private View mLine;
    private List<TopicItem> list;
    
    public Template251View(Context context) {
        super(context);
    }

    public Template251View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template251View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mTvTitle=findViewById(R.id.temp_251_title);
        mTempOne=findViewById(R.id.temp_251_one);
        mTempOne.setOnClickListener(this);
        mTempTwo=findViewById(R.id.temp_251_two);
        mTempTwo.setOnClickListener(this);
        mTempThree=findViewById(R.id.temp_251_three);
        mTempThree.setOnClickListener(this);
        mLine =findViewById(R.id.view_251_line);
        // Each card gets a third of the configured width after TemplateUtils.getTempMargin(68.0F)
        // is subtracted, and integer division drops any remainder: for example, a width of 1080
        // and a margin of 180 give 900 / 3 = 300 pixels per card.
        int width= (VivaApplication.config.getWidth()- TemplateUtils.getTempMargin(68.0F))/3;
        setLayoutW(mTempOne,width);
        setLayoutW(mTempTwo,width);
        setLayoutW(mTempThree,width);
    }

    void setLayoutW(View view,int width){
        // The cast requires each card's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width=width;
        view.setLayoutParams(params);
    }
    
    @Override
    public void onCreateAd() {

    }

    @Override
    public void getData(Object o, Bundle bundle, LayoutInflater layoutInflater, String s) {
        if (mContext==null)return;
        // Any other object, including null, returns early and leaves the view as it was last
        // bound.
        if (o==null||!(o instanceof TopicBlock))return;
        TopicBlock block= (TopicBlock) o;
        // The separator line is shown only when the block is flagged as the last one.
        if (block.isLast){
            mLine.setVisibility(View.VISIBLE);
        }else {
            mLine.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(block.getTitle())){
            mTvTitle.setVisibility(GONE);
        }else {
            mTvTitle.setVisibility(VISIBLE);
            mTvTitle.setText(block.getTitle());
        }
        // The list is stored so that invoke can map a tapped card back to its item.
        list=block.getTopicItems();
        // On a null or empty list all cards are hidden before the method returns.
        if (list==null||list.isEmpty()){
            mTempOne.setVisibility(View.GONE);
            mTempTwo.setVisibility(View.GONE);
            mTempThree.setVisibility(View.GONE);
            return;
        }
        // Cards are filled in order. With two items, the first two cards are bound and shown and
        // the third is hidden. Each card gets the bundle and the string, but a null inflater.
        int listSize=list.size();
        if (listSize >= 1) {

            mTempOne.getData(list.get(0),bundle,null,s);
            mTempOne.setVisibility(View.VISIBLE);
        } else {
            mTempOne.setVisibility(View.GONE);
        }
        if (listSize >= 2) {
            mTempTwo.getData(list.get(1),bundle,null,s);
            mTempTwo.setVisibility(View.VISIBLE);
        } else {
            mTempTwo.setVisibility(View.GONE);
        }
        if (listSize >= 3) {
            mTempThree.getData(list.get(2),bundle,null,s);
            mTempThree.setVisibility(View.VISIBLE);
        } else {
            mTempThree.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The three card ids map to list positions 0, 1 and 2.
        switch (v.getId()){
            case R.id.temp_251_one:
                invoke(0);
                break;
            case R.id.temp_251_two:
                invoke(1);
                break;
            case R.id.temp_251_three:
                invoke(2);
                break;
            default:
                break;
        }
    }

    private void invoke(int i) {
        if (list==null)return;
        TopicItem item =list.get(i);
        if (item==null||mContext==null)return;
        // Opens RecordSetActivity with a RecordInovkeBean that holds the item's URL, the constant
        // 2 and false.
        RecordSetActivity.invoke(mContext,new RecordInovkeBean(item.getUrl(),2,false));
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
        return 251;
    }
}
