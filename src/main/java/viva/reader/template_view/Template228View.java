/*
 * Binds a single TopicItem as a card with a title, a participant count, a finished badge and a
 * wide rounded image sized from the screen width. getData sizes the image, passes that size in the
 * caller's bundle to the Glide loader, and then clears the bundle. setMatgin adjusts the image
 * margin and hides the divider for layouts that need it.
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

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;

/**
 * @desc 话题列表
 */
public class Template228View extends BaseTemplateView {

    private ImageView mRoundImg, mIvHtFinish;
    private TextView mTvPkNum, mTvTitle;
    private View mLine;

    public Template228View(Context context) {
        super(context);
    }

    public Template228View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template228View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mRoundImg = findViewById(R.id.temp_iv_huati_img);
        mTvPkNum = findViewById(R.id.temp_tv_huati_num);
        mTvTitle = findViewById(R.id.temp_tv_huati_title);
        mIvHtFinish = findViewById(R.id.temp_iv_ht_finish);
        mLine = findViewById(R.id.view_228_line);
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        // Nothing is bound for null or non-TopicItem data.
        if (mContext == null || data == null || !(data instanceof TopicItem)) {
            return;
        } else {
            TopicItem item = (TopicItem) data;
            mTvTitle.setText(item.getTitle());
            mTvPkNum.setText(item.getFollowCount() + "人参与");
            // The badge shows only for status 3 and is hidden otherwise, which also resets it when
            // the view is reused.
            if (item.getStatus() == 3)
                mIvHtFinish.setVisibility(VISIBLE);
            else
                mIvHtFinish.setVisibility(GONE);
            int width = VivaApplication.config.getWidth() - TemplateUtils.getTempMargin();
            // Multiplies before dividing to keep the 994:594 ratio in integers; a width of 1000
            // gives 594000 / 994 = 597.
            int height = width * 594 / 994;
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            // The cast requires the image's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRoundImg.getLayoutParams();
            params.width = width;
            params.height = height;
            mRoundImg.setLayoutParams(params);
            GlideUtil.loadRoundImage(mContext, item.getImg(), mRoundImg, bundle);
            // Cleared so the size keys are not left in the caller's bundle.
            bundle.clear();
        }
    }

    public void setMatgin() {
        if (mRoundImg == null || mLine == null)
            return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRoundImg.getLayoutParams();
        // Only the right margin is set; left, top and bottom become 0.
        params.setMargins(0, 0, TemplateUtils.getTempMargin(14.0F), 0);
        mRoundImg.setLayoutParams(params);
        mLine.setVisibility(GONE);
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 228;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {

    }
}
