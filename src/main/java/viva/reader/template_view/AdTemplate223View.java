/*
 * Shows a single large-image ad in the 223 card layout by inflating its own copy of that layout
 * and hiding the article-only parts. Each constructor calls initView, which looks up the inherited
 * view fields plus the ad label views, sets the image block margins and adds the inflated tree as
 * a child. getData then fills title and labels from AdData, sizes the image to the screen width
 * while keeping the ad's aspect ratio through setRoundImg, and finally hands the ad to the
 * inherited getData.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.StringUtil;

public class AdTemplate223View extends Template223View {

    private RelativeLayout ad_layout;
    private TextView temp_tv_ad_in;
    private TextView temp_tv_ad;
    private RelativeLayout mLayoutImg;
    View mView19;
    /**
     * Root of the inflated layout, added as this view's child at the end of initView.
     */
    View view = null;

    public AdTemplate223View(Context context) {
        super(context);
        initView();
    }

    public AdTemplate223View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdTemplate223View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override public void initView() {
        // Inflated with a null parent and attachToRoot false, so it joins this view only through
        // the addView call below.
        view = LayoutInflater.from(mContext).inflate(R.layout.template_223_view_layout, null, false);
        mRoundImg = (ImageView) view.findViewById(R.id.temp_stxw_img);
        mTvTitle = (TextView) view.findViewById(R.id.temp_tv_stxw_title);
        mHeadImg = (ImageView) view.findViewById(R.id.temp_iv_head_img);
        mTvName = (TextView) view.findViewById(R.id.temp_tv_user_name);
        mTvHotNum = (TextView) view.findViewById(R.id.temp_tv_hot_num);
        mIvHotImg = (ImageView) view.findViewById(R.id.temp_iv_hot_img);

        ad_layout = (RelativeLayout) view.findViewById(R.id.ad_layout);
        temp_tv_ad_in = (TextView) view.findViewById(R.id.temp_tv_ad_in);
        temp_tv_ad = (TextView) view.findViewById(R.id.temp_tv_ad);

        mLayoutBottom = (RelativeLayout) view.findViewById(R.id.temp_stxw_rl_bottom);
        mLayoutImg = (RelativeLayout) view.findViewById(R.id.temp_stxw_rl);
        mView19 = view.findViewById(R.id.view_223_19);

        mView19.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) mLayoutImg.getLayoutParams();
        // The image block gets side margins of 14 and a top margin of 20, each converted by
        // TemplateUtils.getTempMargin; the bottom margin stays 0.
        layoutParams.setMargins(TemplateUtils.getTempMargin(14.0F), TemplateUtils.getTempMargin(20.0F),
            TemplateUtils.getTempMargin(14.0F), 0);
        mLayoutImg.setLayoutParams(layoutParams);
        addView(view);
    }

    @Override public void getData(Object model, int width, int type) {
        if (model instanceof AdData) {
            AdData ad = (AdData) model;
            // With no content the title view keeps whatever visibility and text it had from an
            // earlier bind.
            if (ad.content != null) {
                String title = ad.content.title;
                if (!StringUtil.isEmpty(title)) {
                    mTvTitle.setVisibility(VISIBLE);
                    mTvTitle.setText(title.trim());
                } else {
                    mTvTitle.setVisibility(GONE);
                }
            }

            String customAlias = ad.customAlias;
            // The alias label is shown only when customAlias is set and hidden otherwise.
            if (!StringUtil.isEmpty(customAlias)) {
                temp_tv_ad_in.setText(customAlias);
                temp_tv_ad_in.setVisibility(VISIBLE);
            } else {
                temp_tv_ad_in.setVisibility(GONE);
            }
            String subscript = ad.subscript;
            if (!StringUtil.isEmpty(subscript)) {
                temp_tv_ad.setText(subscript);
            } else {
                // Without a subscript the corner label falls back to a fixed default text.
                temp_tv_ad.setText("广告");
            }

            //计算宽高
            int width1 = ad.width <= 0 ? 16 : ad.width;
            // Missing or non-positive sizes fall back to a 16:9 ratio, so setRoundImg never
            // divides by zero; a 0x0 ad is laid out as 16 wide by 9 high.
            int height1 = ad.height <= 0 ? 9 : ad.height;

            // A fresh Bundle is passed so setRoundImg takes its image-loading path, which it skips
            // on null.
            setRoundImg(AdApi.getInstance(mContext).getImageUrl(ad), width1, height1, new Bundle());

            ad_layout.setVisibility(VISIBLE);
            mHeadImg.setVisibility(GONE);
            mIvHotImg.setVisibility(GONE);
            mTvHotNum.setVisibility(GONE);
            mTvName.setVisibility(GONE);
            mLayoutBottom.setVisibility(GONE);
            // The inherited getData runs only after the ad-specific views are set.
            super.getData(ad, width, type);
        }
    }

    /**
     * Derives the image box from the screen width: widthI is the config width minus the template
     * margin, and heightI keeps the ad's ratio by multiplying before dividing, so integer division
     * truncates once; with widthI 1000 and a 640x360 ad, heightI is 360*1000/640 = 562.
     */
    @Override protected void setRoundImg(String url, int width, int height, Bundle bundle) {
        //图片宽度
        int widthI = VivaApplication.config.getWidth() - TemplateUtils.getTempMargin();
        //图片高度
        int heightI = ((height == 0 ? 9 : height) * widthI / (width == 0 ? 16 : width));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRoundImg.getLayoutParams();
        params.width = widthI;
        params.height = heightI;
        mRoundImg.setLayoutParams(params);
        // Only with a bundle are the size and AD flag passed to GlideUtil; with null the view is
        // resized but no image is loaded.
        if (bundle != null) {
            bundle.putInt("width", widthI);
            bundle.putInt("height", heightI);
            bundle.putBoolean("AD", true);
            GlideUtil.loadRoundImage(mContext, url, mRoundImg, bundle);
            // The bundle is emptied once the load call returns.
            bundle.clear();
        }
    }

    /**
     * 得到 AdData对象
     */
    @Override
    public AdData getAData() {
        return super.getAData();
    }

    /**
     * 得到模板类型
     */
    @Override
    public int getTemplateType() {
        return super.getTemplateType();
    }
}
