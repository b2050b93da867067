/*
 * Binds one Article to a card showing an image, title, date, read count and comment count. Child
 * views are looked up in onFinishInflate, so the card must be inflated from XML holding these ids
 * before setData is called. setData sizes the image to the screen width at a fixed aspect ratio
 * and, when a Bundle is given, passes that size to GlideUtil to load the image. Detaching drops
 * the context, the image and the item, and the next setData takes the context again from
 * getContext.
 */
package viva.reader.recordset.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.recordset.bean.Article;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.ViewSetDataUtil;

public class RecordSetArticleLayout extends RelativeLayout {
    public RecordSetArticleLayout(Context context) {
        super(context);
        mContext = context;
    }

    public RecordSetArticleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RecordSetArticleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    protected ImageView mRoundImg;
    protected TextView titleTv;
    protected TextView timeTv;
    protected TextView readNumTv;
    protected TextView commentNumTv;
    private Context mContext;
    protected Article mItem = null;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    /**
     * Also called from onFinishInflate, which skips it in the layout editor; each view field stays
     * null until this has run.
     */
    public void initView() {
        mRoundImg = (ImageView) findViewById(R.id.record_set_article_img);
        titleTv = (TextView) findViewById(R.id.record_set_article_title);
        timeTv = (TextView) findViewById(R.id.record_set_article_time);
        readNumTv = (TextView) findViewById(R.id.record_set_article_read_num);
        commentNumTv = (TextView) findViewById(R.id.record_set_article_comment_num);
    }

    public void setData(Object object, Bundle bundle, String tag) {

        if (!(object instanceof Article)) {
            return;
        }
        // mContext is nulled in onDetachedFromWindow, so a card that is bound again after
        // detaching recovers it here.
        if (mContext == null) {
            mContext = getContext();
        }
        if (mContext == null) {
            return;
        }
        mItem = (Article) object;
        // These width and height values fix an aspect ratio; they are not the image's own size.
        setRoundImg(mItem.getImg(), 994, 558, bundle);
        if (mItem.getTitle().trim().isEmpty()) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(mItem.getTitle());
        }
        ViewSetDataUtil.setTextViewData(timeTv, DateUtil.parserTimeLongToYmd(mItem.getTime()), "");
        ViewSetDataUtil.setTextViewData(readNumTv, String.valueOf(mItem.getHot()), "0");
        ViewSetDataUtil.setTextViewData(commentNumTv, String.valueOf(mItem.getCommentCount()), "0");
    }

    protected void setRoundImg(String imgUrl, int imgWidth, int imgHeight, Bundle bundle) {
        int screenWidth = VivaApplication.config.getWidth();
        // Zero dimensions fall back to a 16:9 ratio. Example: a 1080 px screen and a 60 px margin
        // give width 1020, and for 994x558 the height is 558 * 1020 / 994 = 572 after integer
        // division.
        int widthAndHeightResult = imgHeight == 0 ? 9 : imgHeight;
        int heightAndWidthResult = imgWidth == 0 ? 16 : imgWidth;
        int width = screenWidth - TemplateUtils.getTempMargin();
        int height = widthAndHeightResult * width / heightAndWidthResult;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRoundImg
                .getLayoutParams();
        params.width = width;
        params.height = height;
        mRoundImg.setLayoutParams(params);
        // Without a bundle the view is only resized and no image load is started.
        if (bundle != null) {
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            GlideUtil.loadRoundImage(mContext, imgUrl, mRoundImg, bundle);
            // Cleared after the load so the width and height keys do not stay in the caller's
            // bundle.
            bundle.clear();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext = null;
        if (mRoundImg != null) {
            mRoundImg.setImageDrawable(null);
        }
        mItem = null;
    }
}
