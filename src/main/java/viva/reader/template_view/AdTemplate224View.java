/*
 * Shows a text-and-thumbnail ad in the 224 card layout, which AdBaseTemplateView uses for both
 * left_r and app_d themes. initView, run from each constructor, inflates the layout, binds the
 * inherited fields and the ad label views, and sets the thumbnail's top margin before adding the
 * tree as a child. getData fills title and labels, toggles a download button by theme, loads a
 * square thumbnail through GlideUtil and hides the author and hot-count views before calling the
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
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.StringUtil;

public class AdTemplate224View extends Template224View {

    private RelativeLayout ad_layout;
    private TextView temp_tv_ad_in;
    private TextView temp_tv_ad;
    /**
     * Root of the inflated layout; attached by addView at the end of initView.
     */
    View view = null;

    public AdTemplate224View(Context context) {
        super(context);
        initView();
    }

    public AdTemplate224View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdTemplate224View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override public void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.template_224_view_layout, null, false);

        mRoundImg = (ImageView) view.findViewById(R.id.temp_youtu_img);
        mTvAd = (TextView) view.findViewById(R.id.temp_tv_ad);
        mTvTitle = (TextView) view.findViewById(R.id.temp_tv_youtu_title);
        mHeadImg = (ImageView) view.findViewById(R.id.temp_iv_head_img);
        mTvName = (TextView) view.findViewById(R.id.temp_tv_user_name);
        mIvDownload = (ImageView) view.findViewById(R.id.temp_youtu_download);
        mTvHotNum = (TextView) view.findViewById(R.id.temp_tv_hot_num);
        mIvHotImg = (ImageView) view.findViewById(R.id.temp_iv_hot_img);

        ad_layout = (RelativeLayout) view.findViewById(R.id.ad_layout);
        temp_tv_ad_in = (TextView) view.findViewById(R.id.temp_tv_ad_in);
        // Uses the same id as mTvAd above, so both fields refer to one TextView.
        temp_tv_ad = (TextView) view.findViewById(R.id.temp_tv_ad);

        mLayoutBottom = (RelativeLayout) view.findViewById(R.id.temp_rl_youtu);

        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) mRoundImg.getLayoutParams();
        // Only the thumbnail's top margin is set; left, right and bottom are 0.
        layoutParams.setMargins(0, TemplateUtils.getTempMargin(20.0F), 0, 0);
        mRoundImg.setLayoutParams(layoutParams);

        addView(view);
    }

    /**
     * Like 223, this reads content.title and content.theme only when content is present.
     */
    @Override public void getData(Object model, int postion, int type) {
        if (model != null && model instanceof AdData) {
            // Declared final so the download click listener below can capture it.
            final AdData adData = (AdData) model;
            // A null content gives a null title and a null theme; a null theme fails the app_d
            // check, so the download button is hidden.
            String title = adData.content != null ? adData.content.title : null;
            if (!StringUtil.isEmpty(title)) {
                mTvTitle.setText(title.trim());
                mTvTitle.setVisibility(VISIBLE);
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

            String theme = adData.content != null ? adData.content.theme : null;
            // The button and its listener are set only for app ads; other themes hide the button
            // and clear the listener.
            if ("app_d".equals(theme)) {
                mIvDownload.setVisibility(VISIBLE);
                mIvDownload.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Opens the ad detail through AdManager, passing null as the third
                        // argument and true as the fourth.
                        AdManager.getInstance(mContext)
                            .forwardAdDetail(mContext, adData, null, true);
                    }
                });
            } else {
                mIvDownload.setVisibility(GONE);
                mIvDownload.setOnClickListener(null);
            }
            // A new bundle for each bind carries the thumbnail size and the AD flag to GlideUtil.
            Bundle bundle = new Bundle();
            // Density keeps its fraction: a density of 2.75 gives 316 px.
            int width = (int) (115 * density);
            // Width and height use the same factor, so the thumbnail box is square.
            int height = (int) (115 * density);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            bundle.putBoolean("AD", true);
            GlideUtil.loadRoundImage(mContext, AdApi.getInstance(mContext).getImageUrl(adData), mRoundImg, bundle);

            ad_layout.setVisibility(View.VISIBLE);
            mHeadImg.setVisibility(View.GONE);
            mIvHotImg.setVisibility(View.GONE);
            mTvHotNum.setVisibility(View.GONE);
            mTvName.setVisibility(View.GONE);
            mLayoutBottom.setVisibility(View.GONE);
            // The inherited getData runs last, after the ad views are filled; postion and type are
            // passed through unchanged.
            super.getData(adData, postion, type);
        }
    }
}
