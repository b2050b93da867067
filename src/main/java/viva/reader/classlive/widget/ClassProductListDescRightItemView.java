/*
 * Renders one comment entry in the right-hand layout of the product list detail screen: a text,
 * image or audio body, avatar, nickname and time, an optional reply button and a list of reply
 * rows. It also declares the content_type codes that both this view and
 * ClassProductListDescLeftItemView compare against. Child views are bound in onFinishInflate,
 * after which setData fills them from a ClassCommentContentBean and setReplyTextOnClick installs
 * the caller's reply handler. The TopicFragmentData methods do nothing.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.classlive.bean.ClassCommentContentBean;
import viva.reader.classlive.bean.ClassCommentReplyContentBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DateUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class ClassProductListDescRightItemView extends LinearLayout implements TopicFragmentData{
    /**
     * Codes for ClassCommentContentBean.content_type: 1 shows the text body, 2 the image and 3 the
     * audio length.
     */
    public static final int TEXT_TYPE = 1;
    public static final int IMG_TYPE = 2;
    public static final int MUSIC_TYPE = 3;
    private TextView contentText;
    private TextView musicText;
    private ImageView imageView;
    private TextView replyText;

    private LinearLayout replyLayout;

    private ImageView header;
    private TextView nickName;
    private TextView time;

    public ClassProductListDescRightItemView(Context context) {
        super(context);
    }

    public ClassProductListDescRightItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassProductListDescRightItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lookups need the inflated children, so they wait for this callback; in layout editor mode
     * they are skipped and every field stays null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    private void initView() {
        contentText = (TextView) findViewById(R.id.class_productlistdesc_right_item_textcontent);
        musicText = (TextView) findViewById(R.id.class_productlistdesc_right_item_musiccotent);
        imageView = (ImageView) findViewById(R.id.class_productlistdesc_right_item_imgcontent);

        replyLayout = (LinearLayout) findViewById(R.id.class_productlistdesc_right_item_replycontent);

        header = (ImageView) findViewById(R.id.class_productlistdesc_right_item_header);
        nickName = (TextView) findViewById(R.id.class_productlistdesc_right_item_nickename);
        time = (TextView) findViewById(R.id.class_productlistdesc_right_item_time);
        replyText = (TextView) findViewById(R.id.class_productlistdesc_right_item_reply);
    }

    /**
     * Each known type makes exactly one of the three body views visible; an unknown code changes
     * none of them, so a reused view keeps whatever body the previous entry showed.
     */
    public void setData(final ClassCommentContentBean contentBean, boolean replyVisibility) {
        if (contentBean.content_type == TEXT_TYPE) {
            contentText.setVisibility(VISIBLE);
            musicText.setVisibility(GONE);
            imageView.setVisibility(GONE);
            contentText.setText(contentBean.getContent());
        } else if (contentBean.content_type == IMG_TYPE) {
            contentText.setVisibility(GONE);
            musicText.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            Bundle bundle=new Bundle();
            // Target size 111 dp high by 223 dp wide, turned into pixels with the screen density
            // before loading the rounded image.
            bundle.putInt("height", AndroidUtil.dip2px(getContext(), 111));
            bundle.putInt("width", AndroidUtil.dip2px(getContext(), 223));
            GlideUtil.loadRoundImage(getContext(), contentBean.getContent(), imageView,bundle);
            bundle.clear();
        } else if (contentBean.content_type == MUSIC_TYPE) {
            contentText.setVisibility(GONE);
            musicText.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            // getSeconds is printed as a plain number with no unit.
            musicText.setText(String.valueOf(contentBean.getSeconds()));
        }

        // The avatar, nickname and time are filled the same way for all content types.
        GlideUtil.loadCircleImage(this.getContext(), contentBean.head_icon, header);
        nickName.setText(contentBean.getNickname());
        time.setText(DateUtil.parserTimeLongToMDHM(contentBean.getCreate_time()));

        // The reply button's visibility comes only from the caller's flag, not from the bean.
        if (replyVisibility) {
            replyText.setVisibility(VISIBLE);
        } else {
            replyText.setVisibility(GONE);
        }
        // Tapping the image opens the gallery with a one-element array holding the content string,
        // starting at position 0.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VPlayerGalleryActivity.invoke(getContext(), 0, new String[]{contentBean.getContent()});
            }
        });

        musicText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback goes through the home tab: the current track is closed first, then the
                // content is passed to setmusicData; with no home tab instance the tap is ignored.
                if(TabHome.tabHomeInstance!=null){
                    TabHome.tabHomeInstance.closeMusic();
                    TabHome.tabHomeInstance.setmusicData(contentBean.content);
                }
            }
        });

        // When the replies list is null or empty, the layout is only hidden and its old rows are
        // not removed; a non-empty list replaces them, skipping null entries.
        if (contentBean.replys != null && !contentBean.replys.isEmpty()) {
            replyLayout.removeAllViews();
            for (ClassCommentReplyContentBean bean : contentBean.replys) {
                if (bean != null) {
                    TextView textView = new TextView(getContext());
                    textView.setTextColor(Color.parseColor("#808080"));
                    textView.setTextSize(12f);
                    // Each row shows "reply", the comment author's nickname, a full-width colon,
                    // then the reply text; for author "Wang" and reply "thanks" the row reads
                    // "回复Wang：thanks".
                    String text = String.format("回复%1$s：%2$s", contentBean.getNickname(), bean.content);
                    textView.setText(text);
                    // The 10-pixel padding and 12 sp grey text are set in code, as these rows are
                    // not inflated from XML.
                    textView.setPadding(10, 10, 10, 10);
                    replyLayout.addView(textView);
                }
            }
            replyLayout.setVisibility(VISIBLE);
        } else {
            replyLayout.setVisibility(GONE);
        }
    }

    /**
     * Takes effect only once onFinishInflate has bound replyText; earlier calls are dropped.
     */
    public void setReplyTextOnClick(OnClickListener listener) {
        if (replyText != null) {
            replyText.setOnClickListener(listener);
        }
    }

    /**
     * The reply handler is removed on detach, so it must be set again after the view is
     * reattached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (replyText != null) {
            replyText.setOnClickListener(null);
        }
    }

    @Override
    public void getData(Object obj, int requestCode, int resultCode) {

    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater inflater, String type) {

    }

    @Override
    public void getData(Object obj, ArticleCommentBar articleCommentBar, XListView listView, int action, int position, boolean mTitleBarState, int firstPosition, int scollowY) {

    }
}
