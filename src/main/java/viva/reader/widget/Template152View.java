/*
 * Shows one TopicItem as a feed card with a publisher row (avatar, follow badge, nickname, heat),
 * a title, a 16:9 VivaPlayerFeedView and share and collect buttons. onFinishInflate binds the
 * child views and registers this view as their click listener, and getData(Object, int, int) then
 * fills them from the item. getData also wires the play button and the whole-card click, and both
 * hand off to whichever known host activity type the context is. onClick handles taps on the
 * publisher row and the collect and share buttons, and collect() flips the collect state and
 * mirrors it into the bound item. Call setmTopicInfoId before clicks arrive, because onClick
 * derives tagId from that value.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.AudiovisualActivity;
import viva.reader.home.TabHome;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.LoginUtil;
import viva.reader.util.VideoHelper;

/**
 * Only the three-argument getData overload from TopicFragmentData does any work; the other two are
 * empty.
 */
public class Template152View extends LinearLayout implements TopicFragmentData, View.OnClickListener {

    /**
     * 用户头像
     */
    private ImageView mHeadImg;

    /**
     * 用户是不是关注了此人
     */
    private ImageView mIvIsFollow;

    /**
     * 用户昵称
     */
    private TextView mTvName;

    /**
     * 用户是否 直播过或者热度说明
     */
    protected ImageView mIvHotImg;
    protected TextView mTvHotNum;

    /**
     * The item from the last getData call. The click handlers read it, and collect() writes
     * isFollowed back so it stays in step with the collect icon.
     */
    private TopicItem mData;

    /**
     * Recomputed on every click as the part of mTopicInfoId before the first "_", so "12_34" gives
     * "12". If the split throws, the previous value stays, which is the empty string until a split
     * succeeds.
     */
    private String tagId = "";

    private String mTopicInfoId;

    /**
     * 用户
     */
    private RelativeLayout mLayoutInfo;

    /**
     * Reused to pass the avatar size to GlideUtil. getData clears it after each load so no entries
     * carry over to the next bind.
     */
    Bundle bundle;

    /**
     * 标题
     */
    private TextView template152_title;
    /**
     * 视频区域
     */
    private VivaPlayerFeedView template152_playerfeedview;

    /**
     * 底部区域
     */
    private RelativeLayout template_152_bottom_relativeLayout;

    /**
     * 分享按钮
     */
    private LinearLayout template_share_button;

    /**
     * 收藏按钮
     */
    private LinearLayout template_collect_button;

    /**
     * 收藏控件
     */
    private CollectMenu template_collect;


    private Context mContext;

    private View mLine;

    private RelativeLayout mLayoutVideo;

    /**
     * 密度
     */
    float density = VivaApplication.config.getDensity();

    /**
     * 直播状态或热度
     */
    private ImageView template_live_state_or_hot_img;
    private TextView template_live_state_or_hot_text;


    /**
     * Both constructors keep the context; getData falls back to getContext() if it is null.
     */
    public Template152View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template152View(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Needs the inflated children, so it runs from onFinishInflate. The player, share, collect and
     * publisher-row views all report to onClick, which switches on the view id.
     */
    public void autoLoad_template152() {
        mHeadImg = (ImageView) this.findViewById(R.id.temp_iv_head_img);
        mIvIsFollow = (ImageView) this.findViewById(R.id.temp_iv_head_follow);
        mTvName = (TextView) this.findViewById(R.id.temp_tv_user_name);
        mTvHotNum = (TextView) this.findViewById(R.id.temp_tv_hot_num);
        mIvHotImg = (ImageView) this.findViewById(R.id.temp_iv_hot_img);
        mLayoutInfo = (RelativeLayout) this.findViewById(R.id.temp_rl_info);
        mLayoutVideo = (RelativeLayout) this.findViewById(R.id.temp_152_video_rl);
        template152_title = (TextView) this.findViewById(R.id.template152_title);
        template152_playerfeedview = (VivaPlayerFeedView) this.findViewById(R.id.template152_playerfeedview);
        template_share_button = (LinearLayout) this.findViewById(R.id.template_share_button);
        template_collect_button = (LinearLayout) this.findViewById(R.id.template_collect_button);
        template_collect = (CollectMenu) this.findViewById(R.id.template_collect);
        template_152_bottom_relativeLayout = (RelativeLayout) this.findViewById(R.id.template_152_bottom_relativeLayout);
        mLine = this.findViewById(R.id.view_152_line);

        template152_playerfeedview.setOnClickListener(this);
        template_share_button.setOnClickListener(this);
        template_collect_button.setOnClickListener(this);

        mLayoutInfo.setOnClickListener(this);

        bundle = new Bundle();

        // 视频区域按 16:9 显示
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) template152_playerfeedview
                .getLayoutParams();
        // Integer math: a card width of 1040 px gives a height of 1040 * 9 / 16 = 585 px.
        params.width = (VivaApplication.config.getWidth() - TemplateUtils.getTempMargin());
        params.height = ((params.width) * 9 / 16);
        template152_playerfeedview.setLayoutParams(params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skips binding in the layout editor preview, where the child views and application config
        // may not be set up.
        if (isInEditMode()) {
            return;
        }

        autoLoad_template152();
    }

    @Override
    public void getData(Object obj, int index, int mPosition) {
        // A null or non-TopicItem argument leaves the card showing whatever it was last bound to.
        if (obj == null || !(obj instanceof TopicItem) || getContext() == null) {
            return;
        }


        if (mContext == null) {
            mContext = getContext();
        }

        final Resources res = mContext.getResources();
        mData = (TopicItem) obj;

        //发布者 头像姓名 等区域的信息
        if (mData.getUid() <= 0) {
            mLayoutInfo.setVisibility(View.GONE);
        } else {
            mLayoutInfo.setVisibility(View.VISIBLE);

            /**
             * 用户头像的处理
             *
             * 这里的宽高要固定
             */
            int width = (int) (density * 19);
            int height = (int) (density * 19);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            GlideUtil.loadCircleImage(mContext, mData.getPortrait(), mHeadImg, bundle);
            bundle.clear();
        }

        // Any nonzero subscribed value shows the follow badge.
        if (mData.getSubscribed() == 0) {
            mIvIsFollow.setVisibility(View.GONE);
        } else {
            mIvIsFollow.setVisibility(View.VISIBLE);
        }

        mTvName.setText(mData.getNickname());

        TemplateUtils.setHot(mIvHotImg, mTvHotNum, mData.getHot(), res);//设置热度

        // isShown() is also false when an ancestor is hidden or the view is detached. In that case
        // this just sets VISIBLE again.
        if (!isShown()) {
            setVisibility(View.VISIBLE);
        }

        if (!template_152_bottom_relativeLayout.isShown()) {
            template_152_bottom_relativeLayout.setVisibility(View.VISIBLE);
        }

        if (!template152_title.isShown()) {
            template152_title.setVisibility(View.VISIBLE);
        }

        if (!template152_playerfeedview.isShown()) {
            template152_playerfeedview.setVisibility(View.VISIBLE);
        }

        // A new VivaVideo is built on each bind. Channels serves as the source and subCount as the
        // duration, the same fields the share link sends as vvideoId and duration.
        final VivaVideo video = new VivaVideo();
        video.videoTitle = mData.getTitle();
        video.videoSource = mData.getChannels();
        video.videoCoverUrl = mData.getImg();
        video.videoDuration = mData.getSubCount();
        template152_title.setText(video.videoTitle);
        template152_playerfeedview.setVivaVideo(video);

        // Any isFollowed value other than 0 or 1 leaves the collect icon as the previous bind set
        // it.
        if (mData.getIsFollowed() == 0) {
            template_collect.setCollected(false, true);
        } else if (mData.getIsFollowed() == 1) {
            template_collect.setCollected(true, true);
        }

        // Clearing the listeners and disabling the player stops every tap route into playback for
        // this item.
        if (mData.getAction() == 124) {

            //Action == 124 无法播放视频
            template152_playerfeedview.setStartIvOnClick(null);
            template152_playerfeedview.setCoverIvOnClick(null);
            template152_playerfeedview.setEnabled(false);
            template152_playerfeedview.setClickable(false);

        } else {
            // Re-enabled explicitly because an earlier bind of this view may have been an
            // action-124 item that disabled the player.
            template152_playerfeedview.setEnabled(true);
            template152_playerfeedview.setClickable(true);

            template152_playerfeedview.setStartIvOnClick(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // startPlay must return at least four ints; otherwise nothing plays. Two host
                    // types take them as play() arguments, and the other two get them, with
                    // mPosition, through setIndexMessage. A context of none of these types does
                    // nothing.
                    int[] ints = template152_playerfeedview.startPlay();

                    if (ints == null || ints.length < 4) {
                        return;
                    }

                    if (mContext instanceof AudiovisualActivity) {
                        ((AudiovisualActivity) mContext).play(template152_playerfeedview, mPosition, ints[0], ints[1], ints[2], ints[3], video);
                    } else if (mContext instanceof ReflashListActivity) {
                        video.setIndexMessage(ints[0], ints[1], ints[2], ints[3], mPosition);
                        ((ReflashListActivity) mContext).play(template152_playerfeedview, video);
                    } else if (mContext instanceof InterestActivity) {
                        ((InterestActivity) mContext).play(template152_playerfeedview, mPosition, ints[0], ints[1], ints[2], ints[3], video);
                    } else if (mContext instanceof NewBaseFragmentActivity) {
                        video.setIndexMessage(ints[0], ints[1], ints[2], ints[3], mPosition);
                        ((NewBaseFragmentActivity) mContext).play(template152_playerfeedview, video);
                    }
                }
            });

            // A tap on the cover image goes to this view's onClick.
            template152_playerfeedview.setCoverIvOnClick(this);

        }

        // Replaced on every bind so the click always forwards the current mPosition and mData.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getContext() == null) {
                    return;
                }

                // AudiovisualActivity is checked on its own. The chain below takes the first match
                // in the order ReflashListActivity, InterestActivity, NewBaseFragmentActivity.
                if (getContext() instanceof AudiovisualActivity) {
                    ((AudiovisualActivity) getContext()).forwardDetail(mPosition, mData);
                }

                if (getContext() instanceof ReflashListActivity) {
                    ((ReflashListActivity) getContext()).forwardDetail(mPosition, mData);
                } else if (getContext() instanceof InterestActivity) {
                    ((InterestActivity) getContext()).forwardDetail(mPosition, mData);
                } else if (getContext() instanceof NewBaseFragmentActivity) {
                    ((NewBaseFragmentActivity) getContext()).forwardDetail(mPosition, mData);
                }
            }
        });
    }

    /**
     * Does nothing for this card type.
     */
    @Override
    public void getData(Object obj, Bundle b, LayoutInflater inflater, String reason) {

    }

    /**
     * Does nothing for this card type.
     */
    @Override
    public void getData(Object obj, ArticleCommentBar commentBar, XListView listView, int currPage, int readCount, boolean needUpdate, int type,
                         int ctype) {

    }

    @Override
    public void onClick(View v) {
        // While a feed video is full screen, every tap on the card's controls is ignored.
        if (VideoHelper.isFeedFullScreen) return;

        try {
            // Only a null mTopicInfoId throws here. An empty string splits to one empty element,
            // so tagId becomes "".
            tagId = mTopicInfoId.split("_")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (v.getId()) {
            case R.id.temp_rl_info:
                TemplateUtils.invoke(mContext, mData.getUid(), mData.getUserType());
                break;
            case R.id.template_collect_button:

                // Not logged in starts the login flow. A logged-in user whose id equals the item's
                // uid gets a toast instead of a collect request.
                if (!LoginUtil.isLogin(getContext())) {
                    LoginUtil.loginMethod(getContext());
                } else {
                    if (Login.getLoginId(mContext) != mData.getUid()) {
                        collect();
                    } else {
                        ToastUtils.instance().showTextToast(mContext, R.string.article_unable_collect);
                    }
                }
                break;
            case R.id.template_share_button:
                // The share menu needs a FragmentActivity for its support fragment manager, so any
                // other context ends the click here.
                if (mContext == null || !(mContext instanceof FragmentActivity)) {
                    return;
                }

                ShareModel model = new ShareModel(1);
                BitmapUtil.getVideoShareImg(mData.getImg(), mData.getUrl());
                model.setId(mData.getUrl());
                model.setType(String.valueOf(mData.getStypeid()));
                // The query parameters are appended with "&", so fileurl is expected to already
                // carry a "?" query part.
                model.link = mData.getFileurl() + "&installversion=" + VivaApplication.sVersion +
                        "&type=" + mData.getStypeid() + "&action=101"
                        + "&vvideoId=" + mData.getChannels()
                        + "&duration=" + mData.getSubCount()
                        + "&share=true";
                model.title = mData.getTitle();
                model.imageUrl = mData.getImg();
                model.picPath = CommonUtils.getViodePic(String.valueOf(mData.getUrl()));

                /**
                 *  隐藏底部导航栏
                 */
                TabHome.hide();

                ShareMenuFragment.newInstance(model, ArticleActivity.TAG, false, tagId, mData.getUrl())
                        .show(((FragmentActivity) mContext).getSupportFragmentManager());

                break;
            default:
                break;
        }
    }

    /**
     * 处理收藏操作
     */
    private void collect() {
        // Needs an Activity, because getContext() is cast to one for handleCollect.
        if (mContext == null || !(mContext instanceof FragmentActivity)) {
            return;
        }

        boolean isCollected = template_collect.isCollected();//当前是否已收藏

        // Requests the opposite of the icon's current state. The int argument (0 to remove, 1 to
        // add) matches the isFollowed value then stored in mData, which is updated right away
        // without waiting for the result of handleCollect.
        if (isCollected) {
            CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollected, mData.getUrl(), mData.getStypeid() + "", true, 0, tagId);
            mData.setIsFollowed(0);
        } else {
            CommonUtils.handleCollect((Activity) getContext(), template_collect, !isCollected, mData.getUrl(), mData.getStypeid() + "", true, 1, tagId);
            mData.setIsFollowed(1);
        }
    }

    /**
     * Sets the source of tagId. Call it before any click on this card.
     */
    public void setmTopicInfoId(String mTopicInfoId) {
        this.mTopicInfoId = mTopicInfoId;
    }


    /**
     * Drops the play and cover listeners so the player no longer holds them after the card leaves
     * the window. The next getData call sets them again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (template152_playerfeedview != null) {
            template152_playerfeedview.setStartIvOnClick(null);
            template152_playerfeedview.setCoverIvOnClick(null);
        }
    }
}
