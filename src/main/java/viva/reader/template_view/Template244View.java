/*
 * Binds one topic item as a quote block: a title framed by opening and closing quote-mark images,
 * an optional image above it, and a spacer view whose height depends on whether the image exists.
 * After the title is laid out, its line count decides which closing mark shows. The image size
 * comes from the item's own width and height, with 16 and 9 used when either is 0.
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
import viva.reader.util.StringUtil;

public class Template244View extends BaseTemplateView {

    private ImageView mIvImg;
    private TextView mTvTitle;
    private ImageView mIvImgYinhao;
    private ImageView mIvImgYinhaoLastTop;
    private ImageView mIvImgYinhaoLast;
    private View mLineHeight;

    public Template244View(Context context) {
        super(context);
    }

    public Template244View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template244View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.m_tv_244_title);
        mIvImg = (ImageView) findViewById(R.id.m_iv_244_img);
        mIvImgYinhao = (ImageView) findViewById(R.id.m_iv_244_yinhao);
        mIvImgYinhaoLastTop = (ImageView) findViewById(R.id.m_iv_244_yinhao_last_top);
        mIvImgYinhaoLast = (ImageView) findViewById(R.id.m_iv_244_yinhao_last);
        mLineHeight = (View) findViewById(R.id.m_view_244);
    }

    @Override
    public void onDetached() {

    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        // Nothing is bound when the context or the object is null, or when the object is not a
        // TopicItem.
        if (mContext == null || object == null) return;
        if (object instanceof TopicItem) {
            TopicItem item = (TopicItem) object;
            String title = item.getTitle();
            if (StringUtil.isEmpty(title)) {
                mTvTitle.setVisibility(GONE);
                mIvImgYinhao.setVisibility(GONE);
                mIvImgYinhaoLastTop.setVisibility(GONE);
                mIvImgYinhaoLast.setVisibility(GONE);
            } else {
                mTvTitle.setVisibility(VISIBLE);
                mIvImgYinhao.setVisibility(VISIBLE);
                mIvImgYinhaoLast.setVisibility(VISIBLE);
                mIvImgYinhaoLastTop.setVisibility(VISIBLE);
                mTvTitle.setText(title.trim());
                // The line count is known only after layout, hence the post. One line puts the
                // closing mark beside the top and more lines put it below; a count of 0 leaves
                // both marks visible.
                mTvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = mTvTitle.getLineCount();
                        if (lineCount == 1) {
                            mIvImgYinhaoLastTop.setVisibility(VISIBLE);
                            mIvImgYinhaoLast.setVisibility(GONE);
                        } else if (lineCount > 1) {
                            mIvImgYinhaoLastTop.setVisibility(GONE);
                            mIvImgYinhaoLast.setVisibility(VISIBLE);
                        }
                    }
                });
            }
            // The spacer is 30 units tall without an image and 14 with one; its layout params are
            // applied once at the end of both branches.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLineHeight.getLayoutParams();
            if (StringUtil.isEmpty(item.getImg())) {
                layoutParams.height = TemplateUtils.getTempMargin(30);
                setTitleImgPadding(GONE, 34, 33);
            } else {
                layoutParams.height = TemplateUtils.getTempMargin(14);
                setTitleImgPadding(VISIBLE, 25, 24);
                int itemImgWidth = item.getImgwidth();
                int itemImgHeight = item.getImgheight();
                // A zero dimension falls back to 16 for width and 9 for height. If both are 0 and
                // the image is 1000 px wide, the height is 1000*9/16 = 562.
                if (itemImgWidth == 0) {
                    itemImgWidth = 16;
                }
                int tmpImgWidth = itemImgWidth;
                if (itemImgHeight == 0) {
                    itemImgHeight = 9;
                }
                int tmpImgHeight = itemImgHeight;
                int imgWidth = VivaApplication.config.getWidth() - TemplateUtils.getTempMargin();
                int imgHeight = imgWidth * tmpImgHeight / tmpImgWidth;
                bundle.putInt("width", imgWidth);
                bundle.putInt("height", imgHeight);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mIvImg.getLayoutParams();
                layoutParams1.width = imgWidth;
                layoutParams1.height = imgHeight;
                mIvImg.setLayoutParams(layoutParams1);
                // The caller's bundle carries the target size into the load and is cleared
                // afterwards.
                GlideUtil.loadRoundImage(mContext, item.getImg(), mIvImg, bundle);
                bundle.clear();
            }
            mLineHeight.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows or hides the image and sets top paddings through getTempMargin. The top-aligned
     * closing mark sits 2 units lower than the opening mark, and the title gets 38 units at each
     * side and 3 at the bottom.
     */
    void setTitleImgPadding(int imgVisible, int yinhaoPaddingTop, int titlePaddingTop) {
        mIvImg.setVisibility(imgVisible);
        mIvImgYinhao.setPadding(0, TemplateUtils.getTempMargin(yinhaoPaddingTop), 0, 0);
        mIvImgYinhaoLastTop.setPadding(0, TemplateUtils.getTempMargin(yinhaoPaddingTop + 2), 0, 0);
        int pad38 = TemplateUtils.getTempMargin(38);
        mTvTitle.setPadding(pad38, TemplateUtils.getTempMargin(titlePaddingTop), pad38, TemplateUtils.getTempMargin(3));
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 244;
    }
}
