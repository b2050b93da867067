/*
 * Shows one TopicItem as a card: cover image, title with read state, description, a followed
 * badge, an icon for stypeid 2, an optional author row and a divider line. getData binds the item
 * and attaches the click listener to the author row. onDetached removes that listener and clears
 * the item and context, and the next getData restores both. A tap on the author row hands the
 * item's uid and user type to TemplateUtils.invoke.
 */
package viva.reader.template_view;

import android.content.Context;
import android.content.res.Resources;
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
import viva.reader.meta.topic.TopicItem;

public class Template241View extends BaseTemplateView {


    /**
     * Item from the last getData; onClick returns while it is null.
     */
    private TopicItem mItem = null;
    float density = VivaApplication.config.getDensity();

    private TextView mTvTitle, mTvSubtitle, mTvName;
    private ImageView mRoundImg, mHeadImg;
    protected ImageView mIvIcon, mIvIsFollow;
    private RelativeLayout mLayoutInfo;
    private View mLine;

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void onCreateAd() {

    }

    public Template241View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Template241View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template241View(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        mRoundImg = (ImageView) findViewById(R.id.temp_qikan_img);
        mTvTitle = (TextView) findViewById(R.id.temp_tv_qikan_title);
        mTvSubtitle = (TextView) findViewById(R.id.temp_tv_qikan_subtitle);
        mHeadImg = (ImageView) findViewById(R.id.temp_iv_qikan_head_img);
        mTvName = (TextView) findViewById(R.id.temp_tv_qikan_user_name);
        mIvIsFollow = (ImageView) findViewById(R.id.temp_iv_head_follow);
        mIvIcon = (ImageView) findViewById(R.id.temp_ic_qikan_icon);
        mLayoutInfo = (RelativeLayout) findViewById(R.id.temp_rl_qikan);
        mLine = findViewById(R.id.view_241_line);
    }

    @Override
    public void onDetached() {
        if (mLayoutInfo != null)
            mLayoutInfo.setOnClickListener(null);
        mItem = null;
        mContext = null;
    }

    @Override
    public int getTemplateType() {
        return 241;
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater layoutinflater, String templateName) {

        if (data == null || !(data instanceof TopicItem)) return;
        // onDetached sets mContext to null, so it is taken back from the view here; with no
        // context at all nothing is bound.
        if (mContext == null) mContext = getContext();
        if (mContext == null) return;
        // Re-attached on every bind because onDetached removes it.
        if (mLayoutInfo != null)
            mLayoutInfo.setOnClickListener(this);
        mItem = (TopicItem) data;

        Resources resource = mContext.getResources();
        mTvTitle.setText(mItem.getTitle());

        mTvSubtitle.setText(mItem.getDesc());

        // Any subscribed value other than 0 shows the followed badge.
        if (mItem.getSubscribed() == 0) {
            mIvIsFollow.setVisibility(GONE);
        } else {
            mIvIsFollow.setVisibility(VISIBLE);
        }

        if (mItem.getStypeid() == 2) {
            mIvIcon.setVisibility(VISIBLE);
        } else {
            mIvIcon.setVisibility(GONE);
        }

        TemplateUtils.setIsRead(mTvTitle, mItem.isIsread(), resource);

        // A non-positive uid hides the whole author row, so its click, which passes the uid on,
        // cannot fire for such an item.
        if (mItem.getUid() <= 0)
            mLayoutInfo.setVisibility(GONE);
        else {
            mLayoutInfo.setVisibility(VISIBLE);

            // The density is multiplied before the cast to int, so a density of 2.75 gives 52
            // px.
            int w_h = (int)(density * 19);
            int h_h = (int)(density * 19);
            bundle.putInt("width", w_h);
            bundle.putInt("height", h_h);

            GlideUtil.loadCircleImage(mContext, mItem.getPortrait(), mHeadImg, bundle);
            bundle.clear();
            mTvName.setText(mItem.getNickname());
        }


        // Cover target size is 107 x 142 dp converted to pixels, for example 321 x 426 at density
        // 3; the Bundle is cleared after each load so the avatar size and the cover size never
        // mix.
        int w = (int)(density * 107);
        int h = (int)(density * 142);
        bundle.putInt("width", w);
        bundle.putInt("height", h);
        GlideUtil.loadRoundImage(mContext, mItem.getImg(), mRoundImg, bundle);
        bundle.clear();

        // For template 250 only the last item shows the divider; every other template always shows
        // it.
        if(mItem.getTemplate() == 250) {
            if (mItem.isLast()) {
                mLine.setVisibility(View.VISIBLE);
            } else {
                mLine.setVisibility(View.GONE);
            }
        }else{
            mLine.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View view) {
        if (mContext == null || mItem == null) return;
        int id = view.getId();
        if (id == R.id.temp_rl_qikan) {
            TemplateUtils.invoke(mContext, mItem.getUid(), mItem.getUserType());
        }
    }

    /**
     * Removes the cover's margins and shows the divider only when the bound item is last; with no
     * bound item the line stays hidden. The cast needs a RelativeLayout parent.
     */
    public void setImgMarginTop() {
        if (mRoundImg != null&&mLine != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRoundImg.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mRoundImg.setLayoutParams(layoutParams);

            mLine.setVisibility(View.GONE);

            if(mItem != null&&mItem.isLast()){
                mLine.setVisibility(View.VISIBLE);
            }else{
                mLine.setVisibility(View.GONE);
            }
        }
    }
}
