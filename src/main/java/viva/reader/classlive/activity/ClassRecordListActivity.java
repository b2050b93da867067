/*
 * Shows one course's detail screen: a lesson strip, a video player, homework avatars, a comment
 * preview, the description and a pay button. onCreate reads the course id and asks the presenter
 * for data. The public setData, setProductData and setCommentContent fill the page, and onSuccess,
 * onError and onEmpty switch between the content, error and empty states. setData selects the
 * first lesson, which requests that lesson's homework and comments, loads its video and gates
 * playback. Shared fields tie the handlers together: allowed gates play, pay and comment links,
 * lessonId tracks the lesson in the player, and listBean holds the course for share and pay.
 */
package viva.reader.classlive.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassCommentBean;
import viva.reader.classlive.bean.ClassCommentContentBean;
import viva.reader.classlive.bean.ClassRecordListBean;
import viva.reader.classlive.bean.ClassRecordListLessonBean;
import viva.reader.classlive.bean.ClassRecordListProductlistBean;
import viva.reader.classlive.bean.ClassRecordListProductlistItemBean;
import viva.reader.classlive.presenter.ClassRecordListActivityPresenter;
import viva.reader.classlive.widget.ClassProductListDescLeftItemView;
import viva.reader.classlive.widget.ClassProductListDescRightItemView;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.ShareModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.activity.MagazinePayActivity;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * ==================================
 * <p>
 * 包名：viva.reader.classlive.activity
 * <p>
 * 类名：ClassRecordListActivity
 * <p>
 * 描述：课程详情
 * <p>
 * ==================================
 */
public class ClassRecordListActivity extends NewBaseFragmentActivity<ClassRecordListActivityPresenter> implements View.OnClickListener, XListView.IXListViewOnError {
    /**
     * Passed to the share menu as the caller tag.
     */
    private static String TAG = ClassRecordListActivity.class.getSimpleName();
    private TextView playerText, selectorText, descText, commentText, payText, descContent, productText, goCommentContent;
    private HorizontalScrollView horizontalScrollView, productHorScrollview;
    private ImageView shareImg;
    private VivaPlayerView playerView;
    private LinearLayout classContent, productContent, noProduct, commentContent;
    private RelativeLayout topLayout;
    private TextView title;
    private View classLine, productLine;
    private LinearLayout errorLayout, sign_progressbar, errorMsgLayout;
    private View emptyView;
    private ScrollView scrollView;
    /**
     * Course id from the "courseId" extra; -1 when the extra is missing, which blocks loading in
     * onCreate and reloads in onEvent.
     */
    private int id;
    /**
     * Id of the lesson currently loaded in the player, written by setVideoData; the homework and
     * comment pages are opened for this lesson.
     */
    private long lessonId;
    /**
     * Last course passed to setData; share and pay read it, so both see nothing until the first
     * load arrives.
     */
    private ClassRecordListBean listBean;
    /**
     * allowed is copied from the course in each setData call; hasProduct is only ever set to true,
     * by setProductData, and is read by setViewVisible.
     */
    private boolean allowed, hasProduct;

    @Override
    protected ClassRecordListActivityPresenter getPresenter() {
        return new ClassRecordListActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_class_record_list);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1 here, so nothing is requested below.
            id = intent.getIntExtra("courseId", -1);
        }
        if (-1 != id) {
            // Offline, the screen goes straight to the error state; tapping the error message
            // later retries through onClick.
            if (NetworkUtil.isNetConnected(this)) {
                mPresenter.getData(id);
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
                onError();
            }
        }
        // Registered so onEvent can reload the course; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Caches every view and wires the click handlers that don't depend on data; it must run before
     * any of the public setters touch these fields.
     */
    private void initView() {
        findViewById(R.id.class_video_top_back_img).setOnClickListener(this);
        topLayout = (RelativeLayout) findViewById(R.id.activity_class_record_list_top);
        title = (TextView) findViewById(R.id.class_video_top_back_text);
        scrollView = (ScrollView) findViewById(R.id.activity_class_record_list_scrollview);
        shareImg = (ImageView) findViewById(R.id.activity_class_record_list_share);
        //播放区域
        playerView = (VivaPlayerView) findViewById(R.id.activity_class_record_list_player);
        playerText = (TextView) findViewById(R.id.activity_class_record_list_player_text);
        //课程block
        selectorText = (TextView) findViewById(R.id.activity_class_record_list_selector_class_text);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.activity_class_record_list_class_horscrollview);
        classContent = (LinearLayout) findViewById(R.id.activity_class_record_list_class_content);
        classLine = findViewById(R.id.activity_class_record_list_class_line);
        //互动作业block
        productText = (TextView) findViewById(R.id.activity_class_record_list_product_text);
        productHorScrollview = (HorizontalScrollView) findViewById(R.id.activity_class_record_list_product_horscrollview);
        productContent = (LinearLayout) findViewById(R.id.activity_class_record_list_product_content);
        noProduct = (LinearLayout) findViewById(R.id.activity_class_record_list_product_no);
        productLine = findViewById(R.id.activity_class_record_list_product_view);
        //标题描述block
        descText = (TextView) findViewById(R.id.activity_class_record_list_desc_text);
        descContent = (TextView) findViewById(R.id.activity_class_record_list_desc_text_content);
        //互动区域block
        commentText = (TextView) findViewById(R.id.activity_class_record_list_comment_text);
        commentContent = (LinearLayout) findViewById(R.id.activity_class_record_list_comment_content);
        goCommentContent = (TextView) findViewById(R.id.activity_class_record_list_comment_go);
        //支付区域block
        payText = (TextView) findViewById(R.id.activity_class_record_list_pay_text);

        errorLayout = (LinearLayout) findViewById(R.id.activity_class_record_list_errorlayout);
        errorMsgLayout = (LinearLayout) findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
        // The error message area doubles as the retry button handled in onClick.
        errorMsgLayout.setOnClickListener(this);
        emptyView = findViewById(R.id.activity_class_record_list_empty);
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        // Fixed empty-state tip saying there are no recorded lessons yet; it is shown whenever the
        // empty view is visible.
        tvTip.setText("暂时没有录播课节");
        tvTip.setVisibility(View.VISIBLE);

        shareImg.setOnClickListener(this);
        // This listener is replaced by setProductData's own listener once a lesson with homework
        // is shown, so the onClick case for this id only runs before that.
        productText.setOnClickListener(this);
    }

    /**
     * Rebuilds the page from a course and then auto-selects the first lesson. It is also called
     * again on each reload from onEvent or the retry button, so every block clears its old views
     * first.
     */
    public void setData(ClassRecordListBean bean) {
        listBean = bean;
        title.setText(bean.getName());
        // Must be set before the first lesson's setPlayerViewPlay call below, which reads it for
        // gating and the pay button.
        allowed = bean.allowed;
        if (bean.Lessons != null && !bean.Lessons.isEmpty()) {
            // Clearing first keeps a reload from appending a second copy of the lesson strip.
            classContent.removeAllViews();
            for (int i = 0; i < bean.Lessons.size(); i++) {
                if (bean.Lessons.get(i) == null) {
                    continue;
                }
                // This local shadows the field of the same name, so inside the click handler below
                // listBean is the lesson, not the course.
                final ClassRecordListLessonBean listBean = bean.Lessons.get(i);
                if (listBean == null) {
                    continue;
                }
                View itemView = LayoutInflater.from(this).inflate(R.layout.class_record_list_class_item, null, false);
                ImageView itemImg = (ImageView) itemView.findViewById(R.id.class_record_list_class_item_img);
                TextView itemTime = (TextView) itemView.findViewById(R.id.class_record_list_class_item_time);
                final TextView itemDate = (TextView) itemView.findViewById(R.id.class_record_list_class_item_date);
                TextView itemTitle = (TextView) itemView.findViewById(R.id.class_record_list_class_item_title);
                GlideUtil.loadRoundImage(this, listBean.feedlistImg, itemImg, null);
                itemTime.setText(String.format("时长%s", DateUtil.getStringMineAndSecord(listBean.duration)));
                itemDate.setText(String.format("(%s)开启", DateUtil.parserFeedBackTimeLongToMD(listBean.startDate)));
                itemTitle.setText(listBean.getName());
                // Switching lessons first closes the current playback and releases the shared
                // player instance. It then requests the new lesson's homework and first comment
                // page, loads its video (which updates lessonId) and reapplies the access rules.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playerView.close();
                        VivaPlayerInstance.onViewDestroy();
                        mPresenter.getProductData(listBean.id);
                        mPresenter.getCommentContent(1, listBean.id);
                        setVideoData(listBean);
                        setPlayerViewPlay(listBean.opened, listBean.readingFree, DateUtil.parserFeedBackTimeLongToMD(listBean.startDate));
                    }
                });
                classContent.addView(itemView);

            }
            // The count uses the raw list size, so null entries skipped above still count; for
            // example, three entries with one null show 3 but draw 2 items.
            selectorText.setText(String.format("选择课节(%s)", bean.Lessons.size()));
        } else {
            // With no lessons the scroll area and player are hidden and the empty view appears.
            onEmpty();
        }

        if (!StringUtil.isEmpty(bean.getSummary())) {
            descContent.setText(bean.getSummary());
            // Toggles between 2 and 15 visible lines; any line limit other than 2 counts as
            // expanded, so that tap collapses it to 2.
            descText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (descContent.getMaxLines() == 2) {
                        descContent.setMaxLines(15);
                        descText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.class_record_list_down_img, 0);
                    } else {
                        descContent.setMaxLines(2);
                        descText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.class_record_list_arrow_img, 0);
                    }
                }
            });
        } else {
            descContent.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
        }

        // Auto-selects the first lesson with the same steps as a tap, except that no earlier
        // playback is closed first.
        if (bean.Lessons != null && bean.Lessons.size() > 0) {
            mPresenter.getProductData(bean.Lessons.get(0).id);
            mPresenter.getCommentContent(1, bean.Lessons.get(0).id);
            setVideoData(bean.Lessons.get(0));
            setPlayerViewPlay(bean.Lessons.get(0).opened, bean.Lessons.get(0).readingFree, DateUtil.parserFeedBackTimeLongToMD(bean.Lessons.get(0).startDate));
        } else {
            horizontalScrollView.setVisibility(View.GONE);
            selectorText.setVisibility(View.GONE);
            classLine.setVisibility(View.GONE);
        }

        // With access, opens the full interaction page for the current lessonId in mode 2; without
        // access, goes to payment. Here listBean is the course field, not a lesson.
        goCommentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allowed) {
                    ClassProductListDescActivity.invoke(ClassRecordListActivity.this, lessonId, -1L, 2);
                } else {
                    invokePayPage(listBean);
                }
            }
        });

        payText.setText(String.format("￥%s元购买此课程", bean.getCurrentPrice()));
        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokePayPage(listBean);
            }
        });
    }

    /**
     * Handles three cases. A null result hides the whole homework block. An empty list hides the
     * header for teachers and assistants but shows a tappable placeholder for others. A non-empty
     * list shows one avatar per record.
     */
    public void setProductData(ClassRecordListProductlistBean bean) {
        productContent.removeAllViews();
        if (bean == null) {
            productContent.setVisibility(View.GONE);
            productText.setVisibility(View.GONE);
            productLine.setVisibility(View.GONE);
            return;
        }
        if (bean.records == null || bean.records.isEmpty()) {
            // Teachers and assistants, as reported by LoginUtil.getUserTeahcerOrAssistant, get no
            // placeholder or header when there is no homework.
            if (LoginUtil.getUserTeahcerOrAssistant()) {
                productText.setVisibility(View.GONE);
                productLine.setVisibility(View.GONE);
            } else {
                noProduct.setOnClickListener(this);
                noProduct.setVisibility(View.VISIBLE);
            }
            productHorScrollview.setVisibility(View.GONE);
            // The header text still resets to a count of 0, so it doesn't keep the previous
            // lesson's count.
            productText.setText(String.format("学员作业(%s)", 0));
            return;
        }
        productHorScrollview.setVisibility(View.VISIBLE);
        productContent.setVisibility(View.VISIBLE);
        productText.setVisibility(View.VISIBLE);
        productLine.setVisibility(View.VISIBLE);
        noProduct.setVisibility(View.GONE);
        productText.setText(String.format("学员作业(%s)", bean.records.size()));
        // The header opens the homework list with no access check once records exist, unlike the
        // activity-level handler it replaces.
        productText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassProductListActivity.invoke(ClassRecordListActivity.this, lessonId, 2);
            }
        });
        for (int i = 0; i < bean.records.size(); i++) {
            if (bean.records.get(i) == null) {
                continue;
            }
            final ClassRecordListProductlistItemBean itemBean = bean.records.get(i);
            if (itemBean == null) {
                continue;
            }
            View view = LayoutInflater.from(this).inflate(R.layout.class_record_list_product_item, null, false);
            ImageView itemImg = (ImageView) view.findViewById(R.id.class_record_list_product_item_img);
            GlideUtil.loadRoundImage(this, itemBean.headImg, itemImg, null);
            // Each avatar opens that record's detail for the current lesson in mode 3.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassProductListDescActivity.invoke(ClassRecordListActivity.this, lessonId, itemBean.getId(), 3);
                }
            });
            productContent.addView(view);
        }
        hasProduct = true;
    }

    /**
     * Rebuilds the comment preview. Entries by the logged-in user use the right-side layout and
     * all others use the left-side layout. The link text below depends on allowed at the time of
     * the call.
     */
    public void setCommentContent(ClassCommentBean bean) {
        commentContent.removeAllViews();
        if (bean == null || bean.records == null || bean.records.isEmpty()) {
            goCommentContent.setText("暂时没有互动内容");
        } else {
            for (int i = 0; i < bean.records.size(); i++) {
                if (bean.records.get(i) == null) {
                    continue;
                }
                ClassCommentContentBean commentContentBean = bean.records.get(i);
                // Matching uid against LoginUtil.getLoginId decides the side of the conversation
                // the entry is drawn on.
                if (commentContentBean.uid == LoginUtil.getLoginId()) {//右边
                    View itemView = LayoutInflater.from(this).inflate(R.layout.class_productlistdesc_right_item, null, false);
                    ((ClassProductListDescRightItemView) itemView).setData(commentContentBean, false);
                    commentContent.addView(itemView);
                } else {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.class_productlistdesc_left_item, null, false);
                    ((ClassProductListDescLeftItemView) itemView).setData(commentContentBean, false);
                    commentContent.addView(itemView);
                }
            }
            if (allowed) {
                goCommentContent.setText("查看完整互动");
            } else {
                goCommentContent.setText("购买课程查看完整互动");
            }
        }
    }

    /**
     * Wraps the lesson's cover, duration, URL and name in a VivaVideo and hands it to the player
     * and VideoHelper. lessonId is updated last, and the navigation handlers read it afterwards.
     */
    private void setVideoData(ClassRecordListLessonBean bean) {
        VivaVideo vivaVideo = new VivaVideo();
        vivaVideo.videoCoverUrl = bean.getFeedlistImg();
        vivaVideo.videoDuration = bean.getDuration();
        vivaVideo.videoSource = bean.getVideoUrl();
        vivaVideo.videoTitle = bean.getName();

        playerView.setVivaVideo(vivaVideo);
        VideoHelper.VideoDetailPagePlay(playerView, vivaVideo, ClassRecordListActivity.this, null, false, false);
        lessonId = bean.getId();
    }

    /**
     * Decides whether playback starts. Teachers and assistants always play. Otherwise free lessons
     * play, and paid-for lessons play only when opened. Paid-for but unopened lessons show a
     * prompt that opens a dialog with the start date. Unpaid lessons show a prompt that opens
     * payment. For example, a student with readingFree false, allowed true and opened false sees
     * the prompt, gets no playback and sees no pay button.
     */
    private void setPlayerViewPlay(boolean opened, boolean readingFree, final String date) {
        if (LoginUtil.getUserTeahcerOrAssistant()) {
            if (playerView != null) {
                playerView.startPlay();
            }
            // This early return skips the pay button update at the end, so for teachers and
            // assistants it keeps whatever visibility it had.
            return;
        }
        if (readingFree) {
            playerText.setVisibility(View.GONE);
            if (playerView != null) {
                playerView.startPlay();
            }
        } else {
            if (allowed) {
                if (opened) {
                    playerText.setVisibility(View.GONE);
                    if (playerView != null) {
                        playerView.startPlay();
                    }
                } else {
                    playerText.setVisibility(View.VISIBLE);
                    playerText.setText("点击查看课程开启条件");
                    playerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(ClassRecordListActivity.this, R.style.person_info_dialog);
                            dialog.setContentView(R.layout.dialog_class_recordlist);
                            TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_cllass_record_list_text);
                            TextView dialogButton = (TextView) dialog.findViewById(R.id.dialog_cllass_record_list_button);
                            // date is the lesson's start date already formatted by
                            // DateUtil.parserFeedBackTimeLongToMD in the caller.
                            dialogText.setText(String.format("1、该课程将于%s0点开启\n2、您您最近在学习课程的课后作业待老师通过后也可开启", date));
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            } else {
                playerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invokePayPage(listBean);
                    }
                });
                playerText.setVisibility(View.VISIBLE);
            }
        }

        // The pay button is visible only for users without access to the course.
        if (allowed) {
            payText.setVisibility(View.GONE);
        } else {
            payText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the payment screen for the course. It returns early while no course has been loaded,
     * which is checked through the field, not the argument.
     */
    private void invokePayPage(ClassRecordListBean bean) {
        if (listBean == null) {
            return;
        }
        // The price goes in twice, as-is and multiplied by 10 with BigDecimal; a current price of
        // 9.9 yields 9.9 and 99.0.
        GoodsBean goodsBean = new GoodsBean(String.valueOf(bean.id), 42,
                bean.getName(), bean.getCourseImg(), bean.getSummary(),  1, new BigDecimal(bean.currentPrice).doubleValue(), new BigDecimal(bean.currentPrice).multiply(new BigDecimal("10")).doubleValue(),
                -1L, 1);
        MagazinePayActivity.invoke(this, goodsBean);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.class_video_top_back_img:
                finish();
                break;
            case R.id.activity_class_record_list_share:
                ShareModel share = new ShareModel(1);
                share.setId(String.valueOf(id));
                if (listBean != null) {
                    // Extra parameters are appended with '&', not '?', after the course's share
                    // URL.
                    share.link = listBean.getShareUrl() + "&installversion=" + VivaApplication.sVersion + "&share=true";
                    share.title = listBean.getName();
                    share.imageUrl = listBean.getCourseImg();
                }
                // The menu opens even before data loads, in which case the share model carries
                // only the course id.
                ShareMenuFragment fragment = ShareMenuFragment.newInstance(share, TAG, false, "", null);
                fragment.show(getSupportFragmentManager());
                break;
            case R.id.activity_class_record_list_product_text:
            case R.id.activity_class_record_list_product_no:
                // Without access, taps on the homework header or the placeholder do nothing.
                if (allowed) {
                    ClassProductListActivity.invoke(ClassRecordListActivity.this, lessonId, 2);
                }
                break;
            // Retry: hides the message, shows the progress bar and requests the course again.
            case R.id.discover_net_error_Layout:
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                mPresenter.getData(id);
                break;
        }
    }

    /**
     * Switches to the content state. The isShown checks only change views whose current state
     * differs; isShown is also false when an ancestor is hidden.
     */
    public void onSuccess() {
        if ((emptyView != null) && (emptyView.isShown())) {
            emptyView.setVisibility(View.GONE);
        }
        if ((errorLayout != null) && (errorLayout.isShown())) {
            errorLayout.setVisibility(View.GONE);
        }

        if ((sign_progressbar != null) && (sign_progressbar.isShown())) {
            sign_progressbar.setVisibility(View.GONE);
        }
        if ((scrollView != null) && (!scrollView.isShown())) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the error state, making the retry message visible and hiding the content with
     * INVISIBLE, so it keeps its layout space.
     */
    public void onError() {
        if ((emptyView != null) && (emptyView.isShown())) {
            emptyView.setVisibility(View.GONE);
        }
        if ((errorLayout != null) && (!errorLayout.isShown())) {
            errorLayout.setVisibility(View.VISIBLE);
        }

        if ((sign_progressbar != null) && (sign_progressbar.isShown())) {
            sign_progressbar.setVisibility(View.GONE);
        }
        if ((errorMsgLayout != null) && (!errorMsgLayout.isShown())) {
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        if ((scrollView != null) && (scrollView.isShown())) {
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches to the empty state. It also hides the player, and no shown path makes the player
     * visible again.
     */
    public void onEmpty() {
        if ((errorLayout != null) && (errorLayout.isShown())) {
            errorLayout.setVisibility(View.GONE);
        }
        if ((emptyView != null) && (!emptyView.isShown())) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if ((scrollView != null) && (scrollView.isShown())) {
            scrollView.setVisibility(View.INVISIBLE);
        }
        if ((sign_progressbar != null) && (sign_progressbar.isShown())) {
            sign_progressbar.setVisibility(View.GONE);
        }
        playerView.setVisibility(View.GONE);
    }

    /**
     * Reloads the course when CLASS_REERSH_USER_INFO arrives and a course id is known; the
     * resulting setData rebuilds the page and restarts the first lesson.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (null == event) {
            return;
        }
        if (event.getEventId() == VivaEventID.CLASS_REERSH_USER_INFO && -1 != id) {
            mPresenter.getData(id);
        }
    }

    /**
     * 需要调用activity判断横竖屏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape the top bar hides and VideoHelper is flagged as full screen, which back()
        // reads to decide how the back key behaves.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            topLayout.setVisibility(View.GONE);
            VideoHelper.isDetailPageFullScreen = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            topLayout.setVisibility(View.VISIBLE);
            VideoHelper.isDetailPageFullScreen = false;
        }
    }

    /**
     * Shows or hides every content block at once. When showing, the homework placeholder and pay
     * button are recomputed from hasProduct and allowed rather than forced visible.
     */
    private void setViewVisible(int visibility) {
        topLayout.setVisibility(visibility);
        selectorText.setVisibility(visibility);
        productText.setVisibility(visibility);
        commentText.setVisibility(visibility);
        goCommentContent.setVisibility(visibility);
        descText.setVisibility(visibility);
        descContent.setVisibility(visibility);
        horizontalScrollView.setVisibility(visibility);
        productHorScrollview.setVisibility(visibility);
        classLine.setVisibility(visibility);
        productLine.setVisibility(visibility);
        payText.setVisibility(visibility);
        commentContent.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            if (hasProduct) {
                noProduct.setVisibility(View.GONE);
            } else {
                noProduct.setVisibility(View.VISIBLE);
            }
            if (allowed) {
                payText.setVisibility(View.GONE);
            } else {
                payText.setVisibility(View.VISIBLE);
            }
        } else {
            noProduct.setVisibility(visibility);
            payText.setVisibility(visibility);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Closes playback when the screen leaves the foreground, so the video doesn't keep playing
        // in the background.
        super.onStop();
        if (playerView != null) {
            playerView.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁播放器实例，释放资源
        VivaPlayerInstance.onViewDestroy();
        // Matches the registration in onCreate so the bus no longer delivers events to this
        // finished screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * In full screen the player zooms back in and the back press is consumed (false); otherwise
     * true lets the normal back handling run.
     */
    private boolean back() {
        if (VideoHelper.isDetailPageFullScreen && playerView != null) {
            playerView.zoomIn();
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        if (back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    /**
     * Starts this screen with the course id under the "courseId" extra that onCreate reads.
     */
    public static void invoke(Context context, int id) {
        Intent intent = new Intent(context, ClassRecordListActivity.class);
        intent.putExtra("courseId", id);
        context.startActivity(intent);
    }

}
