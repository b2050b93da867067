/*
 * Binds a single TopicItem into a card with a wide image, a fixed expired badge at the top right,
 * and a title shown in read or unread style. Only the Bundle overload of getData does any work. It
 * sizes the image from the configured screen width, passes half that size to GlideUtil through the
 * caller's Bundle, then clears the Bundle.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;

/**
 * 竖直加载的新页面
 * 导读页模板自定义view
 *
 */
public class Template222View extends RelativeLayout implements TopicFragmentData {

    Context mContext;
    ImageView image;
    ImageView rightImage;
    TopicTitleTextView title;

    public Template222View(Context context) {
        super(context);
        this.mContext = context;
    }

    public Template222View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public Template222View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Called from onFinishInflate outside edit mode; getData dereferences these fields, so binding
     * must come after inflation.
     */
    void loadTemplate222ViewId() {
        image = (ImageView) findViewById(R.id.template_jc_imageview);
        rightImage = (ImageView) findViewById(R.id.template_jc_righttop_imageview);
        title = (TopicTitleTextView) findViewById(R.id.template_jc_title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        loadTemplate222ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the listeners on detach releases whatever click handlers were set on this view.
        setOnClickListener(null);
        setOnLongClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object data, int width, int height) {

    }

    @Override
    public void getData(Object data, ArticleCommentBar articleBar, XListView listView, int mScrollState, int type, boolean isExposed, int id, int position) {
    }

    @Override
    public void getData(Object data, Bundle imageOptions, LayoutInflater mLayoutInflater, String channelId) {
        // imageOptions must be non-null because the image sizes are written into it.
        if (mContext == null || data == null
                || !(data instanceof TopicItem)) {
            return;
        }
        TopicItem topicItem = (TopicItem) data;

        // Example: width 1080 and density 3 give (int)(1080 - 72) = 1008, then 1008 * 211 / 326 =
        // 652 in integer math. The height is 652 * 5 / 11 = 296, and Glide receives 326 by 148.
        int screenWidth = (int) (VivaApplication.config.getWidth() - 24 * VivaApplication.config.getDensity()) * 211 / 326;
        int screenHeight = screenWidth * 5 / 11;

        imageOptions.putInt("width", screenWidth / 2);
        imageOptions.putInt("height", screenHeight / 2);
        // The cast requires the image's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams linearPatams = (LinearLayout.LayoutParams) image.getLayoutParams();
        linearPatams.width = screenWidth;
        linearPatams.height = screenHeight;
        image.setLayoutParams(linearPatams);
        GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, image, imageOptions);
        // Clearing after the load keeps these sizes out of the next use of the shared Bundle.
        imageOptions.clear();

        // The expired badge is set on every bind, whatever the item's status.
        rightImage.setVisibility(VISIBLE);
        rightImage.setImageResource(R.drawable.activity_expire);

        title.setRead(false);
        if (topicItem.isIsread()) {
            title.setRead(true);
        } else {
            title.setRead(false);
        }
        if (TextUtils.isEmpty(topicItem.getTitle())) {
            title.setVisibility(GONE);
        } else {
            title.setVisibility(VISIBLE);
            title.setText(topicItem.getTitle());
        }
    }
}
