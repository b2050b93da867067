/*
 * Binds a live-video entry on a personal home page's activity feed to a row that shows a title and
 * a screenshot. initView sizes the screenshot from the configured screen width when inflation
 * finishes. The row-binding getData then fills the title and loads the image from the item's
 * getMyDynamic data. The other two TopicFragmentData overloads are left empty.
 */
package viva.reader.mine.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.mine.bean.PersonalDynamicArticleUpdateBean;
import viva.reader.mine.bean.PersonalDynamicItem;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

/**
 * 个人主页 动态-视频直播模板
 */

public class TemplatePersonalDynamicLiveView extends LinearLayout implements TopicFragmentData {
    private Context mContext;
    private RelativeLayout rlScreenShot;
    private ImageView ivScreenShot;

    private TextView tvTitle;

    public TemplatePersonalDynamicLiveView(Context context) {
        super(context);
        this.mContext = context;
    }

    public TemplatePersonalDynamicLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public TemplatePersonalDynamicLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipping initView in edit mode avoids reading the application config, which the layout
        // editor does not provide.
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    /**
     * Clears any click listener on the screenshot container; this class never sets one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        rlScreenShot.setOnClickListener(null);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_template_personal_dynamic_live_title);
        ivScreenShot = (ImageView) findViewById(R.id.iv_template_personal_dynamic_live_screenshot);
        rlScreenShot = (RelativeLayout) findViewById(R.id.rl_template_personal_dynamic_live_screenshot);
        //根据屏幕算出高度
        int width = VivaApplication.config.getWidth() * 664 / 720;
        // The width is the screen width scaled by 664/720, and the height keeps a 664:374 ratio
        // using integer division. A 1080px screen gives a width of 996 and a height of 561.
        int height = width * 374 / 664;
        ViewGroup.LayoutParams layoutParams = ivScreenShot.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        ivScreenShot.setLayoutParams(layoutParams);
    }

    /**
     * Only PersonalDynamicItem with a non-null getMyDynamic is bound; otherwise the previous title
     * and image remain.
     */
    @Override
    public void getData(Object o, int position, int childPosition) {
        if (o == null || !(o instanceof PersonalDynamicItem)) {
            return;
        }

        PersonalDynamicItem dynamicItem = (PersonalDynamicItem) o;
        final PersonalDynamicArticleUpdateBean myDynamic = dynamicItem.getMyDynamic();
        if (myDynamic == null) {
            return;
        }

        tvTitle.setText(myDynamic.getTitle());
        // The Glide request size comes from dimension resources, separately from the layout size
        // set in initView.
        int width = getResources().getDimensionPixelSize(R.dimen.personal_dynamic_screen_shot_width);
        int height = getResources().getDimensionPixelSize(R.dimen.personal_dynamic_screen_shot_height);
        GlideUtil.loadImage(mContext, myDynamic.getImg(), 0, R.drawable.ic_article_cover_detault, ivScreenShot, width, height, null);
    }

    /**
     * Left empty, so this row does nothing when called through this overload or the following one.
     */
    @Override
    public void getData(Object o, Bundle bundle, LayoutInflater inflater, String s) {

    }

    @Override
    public void getData(Object o, ArticleCommentBar articleCommentBar, XListView xListView, int i, int i1, boolean b, int i2, int i3) {

    }
}
