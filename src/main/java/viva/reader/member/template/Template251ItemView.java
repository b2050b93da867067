/*
 * Builds one cover card for a grid. The constructor inflates the card layout, sizes the cover to a
 * third of the screen width less a margin, and adds the inflated layout to itself. getData accepts
 * either a TopicItem or an AlbumSet, loads the cover with top-rounded corners through GlideUtil,
 * sets the name, and shows the pay marker only for a positive price. setMarginTop reveals the
 * spacer views above and below the card.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.template_view.TemplateUtils;

/**
 * Item自定义view
 */

public class Template251ItemView extends LinearLayout {

    private View mTopView,mBottomView;

    private ImageView mIvImg;//封面
    private ImageView mIvPayImg;//标示是收费还是免费
    private TextView mTvName;//书名

    private Context mContext;

    private String coverImage;
    private String title;
    private double price;

    /**
     * Cover size in pixels set by setImgWh, and reused as the requested size for the image load.
     */
    private int getW,getH;
    public Template251ItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public Template251ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

    }

    public Template251ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void initView(){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_template_251_view_layout, null);

        mTopView = contentView.findViewById(R.id.view_mag_top);
        mBottomView = contentView.findViewById(R.id.view_mag_bottom);
        mIvImg = (ImageView) contentView.findViewById(R.id.mag_more_iv_img);
        mIvPayImg = (ImageView) contentView.findViewById(R.id.mag_more_iv_pay_img);
        mTvName = (TextView) contentView.findViewById(R.id.mag_more_tv_name);

        int getWid = VivaApplication.config.getWidth();
        int tmpMarginLeft = TemplateUtils.getTempMargin(68f);

        // Three covers per row: the screen width less a margin, split into thirds, minus one
        // pixel.
        setImgWh((getWid - tmpMarginLeft) / 3 -1);

        addView(contentView);
    }

    public void setImgWh(int imgW){
        if(mIvImg == null)return;
        getW = imgW;
        // Keeps a 294:392 (3:4) cover ratio: a width of 300 gives 300 * 392 / 294 = 400, and
        // integer division drops any fraction.
        getH = getW * 392 / 294;
        RelativeLayout.LayoutParams contentPs = (RelativeLayout.LayoutParams) mIvImg.getLayoutParams();
        contentPs.width = getW;
        contentPs.height = getH;
        mIvImg.setLayoutParams(contentPs);
    }

    public void getData(Object data,Bundle bundle,LayoutInflater inflater,String topicInfoId){

        // A missing context, or anything other than a TopicItem or an AlbumSet, leaves the card
        // unchanged.
        if(mContext == null ||data == null ||(!(data instanceof TopicItem) && !(data instanceof AlbumSet)))return;

        if(data instanceof TopicItem){
            TopicItem item = (TopicItem) data;
            coverImage = item.getImg();
            title = item.getTitle();
            price = item.getPriceRMB();
        }else if(data instanceof AlbumSet){
            AlbumSet item = (AlbumSet) data;
            coverImage = item.getImg();
            title = item.getTitle();
            // Albums are given no price here, so their pay marker is always hidden.
            price = 0;
        }

        bundle.putInt("width", getW);
        bundle.putInt("height", getH);
        GlideUtil.loadRoundImage(mContext, coverImage, mIvImg,bundle, RoundedCornersTransformation.CornerType.TOP);
        // The size keys are removed after the load, so the caller gets its bundle back empty.
        bundle.clear();
        mTvName.setText(title);
        // Both zero and negative prices count as free.
        if(price <= 0){
            mIvPayImg.setVisibility(GONE);
        }else{
            mIvPayImg.setVisibility(VISIBLE);
        }
    }

    public void setMarginTop(){
        if(mTopView != null && mBottomView != null){
            mTopView.setVisibility(VISIBLE);
            mBottomView.setVisibility(VISIBLE);
        }
    }
}
