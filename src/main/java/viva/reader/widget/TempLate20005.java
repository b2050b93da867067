/*
 * Displays up to three topic items side by side, each as an image with its subtitle, and opens a
 * tapped item through TopicItemClickUtil. Views are looked up only in onFinishInflate, so the
 * class must be inflated from a layout holding the template20005 ids before getData runs. getData
 * keeps the TopicBlock, the list position and the first three items. onClick then passes the
 * tapped item with that position and the block's link URL.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;

/*
 * Comment:20005的模板
 */

public class TempLate20005 extends LinearLayout implements TopicFragmentData,View.OnClickListener {

    private ImageView template20005_img_left;
    private TextView template20005_text_left;
    private ImageView template20005_img_center;
    private TextView template20005_text_center;
    private ImageView template20005_img_right;
    private TextView template20005_text_right;
    private RelativeLayout left;
    private RelativeLayout center;
    private RelativeLayout right;
    TopicBlock mData;
    Context context;
    private int position;


    public TempLate20005(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TempLate20005(Context context) {
        super(context);

    }

    /**
     * Runs from onFinishInflate. Each of the three containers sends its clicks to this view's
     * onClick.
     */
    public void autoLoad_template20005() {
        //template20005
        template20005_img_left = (ImageView) findViewById(R.id.template20005_img_left);
        template20005_text_left = (TextView) findViewById(R.id.template20005_text_left);
        template20005_img_center = (ImageView) findViewById(R.id.template20005_img_center);
        template20005_text_center = (TextView) findViewById(R.id.template20005_text_center);
        template20005_img_right = (ImageView) findViewById(R.id.template20005_img_right);
        template20005_text_right = (TextView) findViewById(R.id.template20005_text_right);

        left = (RelativeLayout) findViewById(R.id.template20005_relativelayout_left);
        center = (RelativeLayout) findViewById(R.id.template20005_relativelayout_center);
        right = (RelativeLayout) findViewById(R.id.template20005_relativelayout_right);

        left.setOnClickListener(this);
        center.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skips the lookup when the view is rendered in the layout editor preview.
        if (isInEditMode()) return;
        //start autoload widgets ViewId;
        autoLoad_template20005();
        //end autoload widgets ViewId;
    }

    /**
     * Set by getData and read by onClick. Each keeps its last value when a later block holds fewer
     * items.
     */
    TopicItem itemLeft,itemCenter,itemRight;

    @Override
    public void getData(Object object, int type, int position) {
        context =getContext();
        // Null data, data that is not a TopicBlock, or a missing context all return at once,
        // leaving the earlier content shown.
        if(null == object || !(object instanceof TopicBlock)||null==context){
            return;
        }
        mData = (TopicBlock) object;
        this.position=position;
        ArrayList<TopicItem> listTopicItem = mData.getTopicItems();
        // Indexes 0, 1 and 2 fill the left, center and right slots, and items past the third are
        // ignored. With fewer than three items, the unused slots keep their earlier text, image
        // and item.
        for (int i = 0; i < listTopicItem.size(); i++) {
            if(i==0){
                itemLeft = listTopicItem.get(i);
                template20005_text_left.setText(itemLeft.getSubtitle());
                GlideUtil.loadImage(context, itemLeft.getImg(), 0.1f, template20005_img_left, null);
            }else if(i==1){
                itemCenter = listTopicItem.get(i);
                template20005_text_center.setText(itemCenter.getSubtitle());
                GlideUtil.loadImage(context, itemCenter.getImg(), 0.1f, template20005_img_center, null);
            }else if(i==2){
                itemRight = listTopicItem.get(i);
                template20005_text_right.setText(itemRight.getSubtitle());
                GlideUtil.loadImage(context, itemRight.getImg(), 0.1f, template20005_img_right, null);
            }
        }
    }


    /**
     * This template is fed only through the three-argument overload; this overload and the next
     * one do nothing.
     */
    @Override
    public void getData(Object object, Bundle savedState, LayoutInflater inflater, String mTopicInfoId) {

    }

    @Override
    public void getData(Object object, ArticleCommentBar articleCommentBar, XListView xListView, int type, int position, boolean collectionFlag, int commentPraiseNum, int collectionNum) {

    }


    @Override
    public void onClick(View v) {
        // Each container id maps to the item held for its slot. A tap on the center container, for
        // example, opens itemCenter with the block's link URL and the stored position.
        switch (v.getId()){
            case R.id.template20005_relativelayout_left:
                TopicItemClickUtil.onFocusClick(itemLeft,getContext(),position,false,mData.getLinkUrl());
                break;
            case R.id.template20005_relativelayout_center:
                TopicItemClickUtil.onFocusClick(itemCenter,getContext(),position,false,mData.getLinkUrl());
                break;
            case R.id.template20005_relativelayout_right:
                TopicItemClickUtil.onFocusClick(itemRight,getContext(),position,false,mData.getLinkUrl());
                break;
        }
    }
}
