/*
 * Shows one student work item in a feed: a title, the author's name and avatar, a comment count
 * and an inline video player. Three setData overloads accept a ClassWorkBean, a FreeTestClassBean
 * or a ClassRecordListProductlistItemBean, and each follows the same steps. It collapses the item
 * when there is no video URL; otherwise it fills the text, builds a VivaVideo for the player and
 * routes the play button to the hosting NewBaseFragmentActivity. The child views are found in
 * onFinishInflate, so setData must come after inflation from a layout that contains them.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassRecordListProductlistItemBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.classlive.bean.FreeTestClassBean;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class StudentProductItemView extends LinearLayout implements View.OnClickListener {
    private LinearLayout linearLayout;
    private VivaPlayerFeedView feedView;
    private TextView title;
    private ImageView header;
    private TextView name;
    private ImageView comment;
    private TextView num;

    public StudentProductItemView(Context context) {
        super(context);
    }

    public StudentProductItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StudentProductItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Edit mode skips the lookups and the sizing, which leaves the child fields null.
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    private void initView() {
        linearLayout = findViewById(R.id.class_student_product_item_layout);
        feedView = findViewById(R.id.class_student_product_item_playfeedview);
        title = findViewById(R.id.class_student_product_item_title);
        header = findViewById(R.id.class_student_product_item_head);
        name = findViewById(R.id.class_student_product_item_name);
        comment = findViewById(R.id.class_student_product_item_comment);
        num = findViewById(R.id.class_student_product_item_comment_num);

        // The player spans the screen width minus 30 dp at a 16:9 ratio; for example, 1080 px at
        // density 3 gives 990 by 556. This cast requires the player's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) feedView.getLayoutParams();
        layoutParams.width = VivaApplication.config.getWidth() - AndroidUtil.dip2px(getContext(), 30);
        layoutParams.height = layoutParams.width * 9 / 16;
        feedView.setLayoutParams(layoutParams);
    }

    public void setData(final ClassWorkBean classWorkBean, final int mPosition) {
        // Without a video URL the item is shrunk to 0 by 0 and nothing else is bound, so its text
        // and listeners stay as a previous binding left them. A later binding with a URL restores
        // the match-parent size.
        if (StringUtil.isEmpty(classWorkBean.getVideoWork())) { //如果数据为空处理
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            return;
        } else {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        title.setText(classWorkBean.getVideoWorkTitle());
        // When there is no Student, the name and avatar are left as they were.
        if (classWorkBean.Student != null) {
            name.setText(classWorkBean.Student.getNickName());
            GlideUtil.loadCircleImage(getContext(), classWorkBean.Student.headPortrait, header, null);
        }
        num.setText(String.valueOf(classWorkBean.workCommentCount));

        // Opens the comment screen for this work's videoId; each bind replaces the previous
        // listener with a new one.
        comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.invoke(getContext(),
                        new CommentActivityBean(classWorkBean.videoId, 1, 44, 0));
            }
        });

        // Each binding creates a new VivaVideo that carries the title, source URL, cover and
        // duration to the player, and the click listener below captures that instance.
        final VivaVideo video = new VivaVideo();
        video.videoTitle = classWorkBean.getVideoWorkTitle();
        video.videoSource = classWorkBean.getVideoWork();
        video.videoCoverUrl = classWorkBean.videoWorkHeadImg;
        video.videoDuration = classWorkBean.getVideoWorkSeconds(); //视频时长单位应该是秒
        feedView.setVivaVideo(video);
        feedView.setStartIvOnClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // startPlay must return at least four ints; these and the row position are stored
                // on the video before the host activity takes over playback. Nothing is handed
                // over if the array is null or short, or if the host is not a
                // NewBaseFragmentActivity.
                int[] indexeArray = feedView.startPlay();
                if (indexeArray == null || indexeArray.length < 4) {
                    return;
                }
                if (getContext() instanceof NewBaseFragmentActivity) {
                    video.setIndexMessage(indexeArray[0], indexeArray[1], indexeArray[2], indexeArray[3], mPosition);
                    ((NewBaseFragmentActivity) getContext()).play(feedView, video);
                }
            }
        });
        // Taps on the cover go to this view's own onClick.
        feedView.setCoverIvOnClick(StudentProductItemView.this);
    }

    /**
     * Follows the same steps as the ClassWorkBean overload, except that the comment screen is
     * keyed by the bean's numeric id as a string and the count comes from repliesNum.
     */
    public void setData(final FreeTestClassBean classBean, final int mPosition) {
        if (StringUtil.isEmpty(classBean.getVideoUrl())) { //如果数据为空处理
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            return;
        } else {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        title.setText(classBean.getTitle());
        if (classBean.UserInfo != null) {
            name.setText(classBean.UserInfo.getNickName());
            GlideUtil.loadCircleImage(getContext(), classBean.UserInfo.headPortrait, header, null);
        }
        num.setText(String.valueOf(classBean.repliesNum));

        comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.invoke(getContext(),
                        new CommentActivityBean(String.valueOf(classBean.id), 1, 44, 0));
            }
        });

        final VivaVideo video = new VivaVideo();
        video.videoTitle = classBean.getTitle();
        video.videoSource = classBean.getVideoUrl();
        video.videoCoverUrl = classBean.headImg;
        video.videoDuration = classBean.getDuration();
        feedView.setVivaVideo(video);
        feedView.setStartIvOnClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] indexeArray = feedView.startPlay();
                if (indexeArray == null || indexeArray.length < 4) {
                    return;
                }
                if (getContext() instanceof NewBaseFragmentActivity) {
                    video.setIndexMessage(indexeArray[0], indexeArray[1], indexeArray[2], indexeArray[3], mPosition);
                    ((NewBaseFragmentActivity) getContext()).play(feedView, video);
                }
            }
        });
        feedView.setCoverIvOnClick(StudentProductItemView.this);
    }

    /**
     * Follows the same steps again, except that no listener is set on the comment icon, so it
     * keeps whatever listener it already had.
     */
    public void setData(final ClassRecordListProductlistItemBean bean, final int mPosition) {
        if (StringUtil.isEmpty(bean.getVideoUrl())) { //如果数据为空处理
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            return;
        } else {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        title.setText(bean.getTitle());

        // Without UserInfo the name and avatar keep their earlier values.
        if (bean.UserInfo != null) {
            name.setText(bean.UserInfo.getNickName());
            GlideUtil.loadCircleImage(getContext(), bean.UserInfo.headPortrait, header, null);
        }
        num.setText(String.valueOf(bean.repliesNum));

        final VivaVideo video = new VivaVideo();
        video.videoTitle = bean.getTitle();
        video.videoSource = bean.getVideoUrl();
        video.videoCoverUrl = bean.headImg;
        video.videoDuration = bean.getDuration();
        feedView.setVivaVideo(video);
        feedView.setStartIvOnClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] indexeArray = feedView.startPlay();
                if (indexeArray == null || indexeArray.length < 4) {
                    return;
                }
                if (getContext() instanceof NewBaseFragmentActivity) {
                    video.setIndexMessage(indexeArray[0], indexeArray[1], indexeArray[2], indexeArray[3], mPosition);
                    ((NewBaseFragmentActivity) getContext()).play(feedView, video);
                }
            }
        });
        feedView.setCoverIvOnClick(StudentProductItemView.this);
    }

    @Override
    public void onClick(View v) {

    }
}
