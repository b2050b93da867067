/*
 * Shows a three-image ad in the 233 card layout. Each constructor calls initView, which inflates
 * the layout, binds the three image views, the title and the ad labels, sets the image row's top
 * margin and adds the tree as a child. getData fills the labels, computes one square size from the
 * screen width, and loads fileName, fileName2 and fileName3, each joined to basePath by getUrl. It
 * then hides the author and hot-count views and calls the inherited getData.
 */
package viva.reader.template_view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.StringUtil;

public class AdTemplate233View extends Template233View {

    private RelativeLayout ad_layout;
    private TextView temp_tv_ad_in;
    private TextView temp_tv_ad;
    private RelativeLayout mThreeImgLayout;
    View mView19;
    /**
     * Root of the inflated layout; added as the child view at the end of initView.
     */
    View view = null;

    public AdTemplate233View(Context context) {
        super(context);
        initView();
    }

    public AdTemplate233View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdTemplate233View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override public void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.template_233_view_layout, null, false);
        mRoundImgOne = (ImageView) view.findViewById(R.id.temp_santu_img_one);
        mRoundImgTwo = (ImageView) view.findViewById(R.id.temp_santu_img_two);
        mRoundImgThree = (ImageView) view.findViewById(R.id.temp_santu_img_three);
        mTvTitle = (TextView) view.findViewById(R.id.temp_tv_santu_title);
        mHeadImg = (ImageView) view.findViewById(R.id.temp_iv_head_img);
        mTvName = (TextView) view.findViewById(R.id.temp_tv_user_name);
        mTvHotNum = (TextView) view.findViewById(R.id.temp_tv_hot_num);
        mIvHotImg = (ImageView) view.findViewById(R.id.temp_iv_hot_img);

        ad_layout = (RelativeLayout) view.findViewById(R.id.ad_layout);
        temp_tv_ad_in = (TextView) view.findViewById(R.id.temp_tv_ad_in);
        temp_tv_ad = (TextView) view.findViewById(R.id.temp_tv_ad);

        mLayoutBottom = (RelativeLayout) view.findViewById(R.id.temp_rl_santu_bottom);
        mThreeImgLayout = (RelativeLayout) view.findViewById(R.id.temp_rl_santu);
        mView19 = view.findViewById(R.id.view_233_19);

        // Forced visible on every instance, since initView runs once from each constructor.
        mView19.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) mThreeImgLayout.getLayoutParams();
        // Top margin of 20 through TemplateUtils.getTempMargin; the other margins are 0.
        layoutParams.setMargins(0, TemplateUtils.getTempMargin(20.0F), 0, 0);
        mThreeImgLayout.setLayoutParams(layoutParams);
        addView(view);
    }

    @Override public void getData(Object model, int postion, int type) {
        // Ads without content are skipped entirely, leaving the card as it was.
        if (model != null && model instanceof AdData && ((AdData) model).content != null) {
            AdData adData = (AdData) model;
            // content is checked to be non-null above, since title and the three file names are
            // read from it.
            String title = adData.content.title;
            if (!StringUtil.isEmpty(title)) {
                mTvTitle.setVisibility(VISIBLE);
                mTvTitle.setText(title.trim());
            } else {
                mTvTitle.setVisibility(GONE);
            }

            String customAlias = adData.customAlias;
            // The alias label is shown only when customAlias is set.
            if (!StringUtil.isEmpty(customAlias)) {
                temp_tv_ad_in.setText(customAlias);
                temp_tv_ad_in.setVisibility(VISIBLE);
            } else {
                temp_tv_ad_in.setVisibility(GONE);
            }
            String subscript = adData.subscript;
            if (!StringUtil.isEmpty(subscript)) {
                temp_tv_ad.setText(subscript);
            } else {
                // Without a subscript the corner label falls back to a fixed default text.
                temp_tv_ad.setText("广告");
            }

            // Screen width minus a 46 margin is split into three equal widths with integer
            // division; if getTempMargin(46.0F) gave 138 on a 1080-wide screen, each image would
            // be (1080 - 138) / 3 = 314 px.
            int width = (VivaApplication.config.getWidth() - TemplateUtils.getTempMargin(46.0F)) / 3;

            // One bundle, with width equal to height, is shared by all three loads and never
            // cleared.
            Bundle bundle = new Bundle();
            bundle.putInt("width", width);
            bundle.putInt("height", width);
            bundle.putBoolean("AD", true);

            //set图片宽高
            setImgWh(mRoundImgOne, width, width);
            // Each of the three images passes the same value for both size arguments of setImgWh
            // before its load call.
            GlideUtil.loadRoundImage(mContext, getUrl(adData.basePath, adData.content.fileName), mRoundImgOne, bundle);

            setImgWh(mRoundImgTwo, width, width);
            GlideUtil.loadRoundImage(mContext, getUrl(adData.basePath, adData.content.fileName2), mRoundImgTwo, bundle);

            setImgWh(mRoundImgThree, width, width);
            GlideUtil.loadRoundImage(mContext, getUrl(adData.basePath, adData.content.fileName3), mRoundImgThree, bundle);

            ad_layout.setVisibility(View.VISIBLE);
            mHeadImg.setVisibility(View.GONE);
            mIvHotImg.setVisibility(View.GONE);
            mTvHotNum.setVisibility(View.GONE);
            mTvName.setVisibility(View.GONE);
            mLayoutBottom.setVisibility(View.GONE);
            // The inherited getData runs last; postion and type are passed through unchanged.
            super.getData(adData, postion, type);
        }
    }

    /**
     * Builds an image URL by plain concatenation of path and content with no separator added, so
     * path "p/" and content "a.jpg" give "p/a.jpg". Both empty gives an empty string, an empty
     * path treats content as the full URL, and a set path with empty content yields the path
     * alone.
     */
    private String getUrl(String path,String content){
        String url = "";
        if(StringUtil.isEmpty(path) && StringUtil.isEmpty(content)){//路径跟图片的地址都为空的情况
            url = "";
        }else if(StringUtil.isEmpty(path)){//路径为空，且图片的地址不为空的情况下取到的就是全路径
            url = Uri.parse(content).buildUpon().build().toString();
        }else{//路径不为空时直接拼接
            url = Uri.parse(path+content).buildUpon().build().toString();
        }
        return url;
    }
}
