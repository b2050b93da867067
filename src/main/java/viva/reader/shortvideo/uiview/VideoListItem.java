/*
 * Binds one short-video entry to a list row and drives its own Tencent VOD player. The view
 * lookups and player setup run in onFinishInflate, and setData then fills the row from a
 * TopicItem. Playback starts only when the play button or a caller asks for it, and the player
 * listener swaps the cover image, play button and share icon as events arrive. The follow, like,
 * comment, share and vote taps go through TemplateUtils or the hosting activity, which is cast to
 * several activity types. Callbacks then patch the same item and views in place. Detaching from
 * the window stops the player and drops the item and context.
 */
package viva.reader.shortvideo.uiview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXPlayerAuthBuilder;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.UserInfo;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.DataTools;
import viva.reader.util.FileUtil;
import viva.reader.widget.ToastUtils;

public class VideoListItem extends RelativeLayout implements View.OnClickListener {
    private TXCloudVideoView video_listitem_videoview;
    private ImageView video_listitem_bigimg;
    private TextView video_listitem_title;
    private TextView video_listitem_num;
    private TextView video_listitem_desc;
    private ImageView video_listitem_play;
    private ImageView video_listitem_header;
    private ImageView video_listitem_follow_img;
    private ImageView video_listitem_zan_img;
    private TextView video_listitem_zan_text;
    private ImageView video_listitem_comment_img;
    private TextView video_listitem_comment_text;
    private ImageView video_listitem_share_img;
    private TextView video_listitem_share_text;
    private LinearLayout video_listitem_share;
    private LinearLayout video_listitem_vote;
    private ImageView video_listitem_vote_img;
    /**
     * Row data stored by setData; most click handlers and callbacks read it, and it is nulled on
     * detach, so callbacks that arrive later find it null.
     */
    private TopicItem item;
    private Context context;
    /**
     * Chooses between two variants of the row: the vote button, profile screen, like type (31 vs
     * 27), read-report type and share action (130 vs 129).
     */
    private boolean isAkbl;
    private boolean isShowDelete;
    /**
     * Built lazily by getShareRunable and posted on this view once the first frame shows; kept
     * here so detaching can cancel it.
     */
    private Runnable shareRunnable;

    private TXVodPlayConfig mPlayConfig;
    private TXVodPlayer mTxplayer;

    /**
     * Carries the delayed pause/resume toggle of the row's own click listener; cleared on every
     * non-fast click and on detach.
     */
    private Handler handler = new Handler();

    public static final int PALY_STATUS_NONE = -1;
    public static final int PALY_STATUS_PAUSE = 1;
    /**
     * Set to PAUSE only by pausePlay and reset to NONE only by stopPlay, so the play button
     * resumes rather than restarts after a pause.
     */
    private int playStatus = PALY_STATUS_NONE;

    public VideoListItem(Context context) {
        super(context);
        this.context = context;
    }

    public VideoListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VideoListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Looks up every child view and routes the tappable ones to onClick; it must run before
     * initVideo, which hands the video view to the player.
     */
    private void initView() {
        video_listitem_videoview = (TXCloudVideoView) findViewById(R.id.video_listitem_videoview);
        video_listitem_bigimg = (ImageView) findViewById(R.id.video_listitem_bigimg);
        video_listitem_title = (TextView) findViewById(R.id.video_listitem_title);
        video_listitem_num = (TextView) findViewById(R.id.video_listitem_num);
        video_listitem_desc = (TextView) findViewById(R.id.video_listitem_desc);
        video_listitem_play = (ImageView) findViewById(R.id.video_listitem_play);
        video_listitem_header = (ImageView) findViewById(R.id.video_listitem_header);
        video_listitem_follow_img = (ImageView) findViewById(R.id.video_listitem_follow_img);
        video_listitem_zan_img = (ImageView) findViewById(R.id.video_listitem_zan_img);
        video_listitem_zan_text = (TextView) findViewById(R.id.video_listitem_zan_text);
        video_listitem_comment_img = (ImageView) findViewById(R.id.video_listitem_comment_img);
        video_listitem_comment_text = (TextView) findViewById(R.id.video_listitem_comment_text);
        video_listitem_share_img = (ImageView) findViewById(R.id.video_listitem_share_img);
        video_listitem_share_text = (TextView) findViewById(R.id.video_listitem_share_text);
        video_listitem_vote_img = (ImageView) findViewById(R.id.video_listitem_vote_img);

        video_listitem_share = (LinearLayout) findViewById(R.id.video_listitem_share);
        video_listitem_vote = (LinearLayout) findViewById(R.id.video_listitem_vote);

        video_listitem_header.setOnClickListener(this);
        video_listitem_follow_img.setOnClickListener(this);
        video_listitem_zan_img.setOnClickListener(this);
        video_listitem_share_img.setOnClickListener(this);
        video_listitem_play.setOnClickListener(this);
        video_listitem_title.setOnClickListener(this);
        video_listitem_comment_img.setOnClickListener(this);
        video_listitem_vote_img.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor has no player or resources, so the setup is skipped there.
        if (isInEditMode()) return;
        initView();
        initVideo();
    }

    /**
     * Fills the row from item; it must run before any tap or before setPlayUrl, since those read
     * the stored item.
     */
    public void setData(TopicItem item, boolean isAkbl, boolean isShowDelete) {
        // The share column's margin and the vote button's visibility are set before the null
        // check, so the layout follows isAkbl even when item is null.
        RelativeLayout.LayoutParams shareLp = (LayoutParams) video_listitem_share.getLayoutParams();
        if (isAkbl) {
            video_listitem_vote.setVisibility(VISIBLE);
            shareLp.bottomMargin = TemplateUtils.getTempMargin(10);
        } else {
            video_listitem_vote.setVisibility(GONE);
            shareLp.bottomMargin = TemplateUtils.getTempMargin(111);
            shareLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // A null item leaves the earlier item, flags and views untouched.
        if (item == null) {
            return;
        }
        this.item = item;
        // The context is nulled on detach, so a reused row takes it back from the view.
        if (context == null) {
            context = getContext();
        }
        this.isAkbl = isAkbl;
        this.isShowDelete = isShowDelete;

        GlideUtil.loadImage(context, this.item.getImg(), 1f, 0, video_listitem_bigimg);
        video_listitem_title.setText("@" + this.item.getNickname());

        int count = this.item.getCount();
        // Counts above 1000 show a capped label, e.g. 1500 gives "作品999+"; 37 gives "作品37".
        if (count > 1000) {
            video_listitem_num.setText("作品999+");
        } else {
            video_listitem_num.setText("作品" + String.valueOf(count));
        }
        video_listitem_desc.setText(this.item.getDesc());

        Bundle bundle = new Bundle();
        // The avatar is requested at 48dp converted to pixels and scaled again by the configured
        // density.
        bundle.putInt("width", (int) (VivaApplication.config.getDensity() * AndroidUtil.dip2px(context, 48)));
        bundle.putInt("height", (int) (VivaApplication.config.getDensity() * AndroidUtil.dip2px(context, 48)));
        GlideUtil.loadCircleImage(context, this.item.getPortrait(), video_listitem_header, bundle);

        // A subscribed author (1) hides the follow button; any other value shows the unfollow
        // drawable.
        if (this.item.getSubscribed() == 1) {
            video_listitem_follow_img.setBackgroundResource(0);
            video_listitem_follow_img.setVisibility(GONE);
        } else {
            video_listitem_follow_img.setVisibility(VISIBLE);
            video_listitem_follow_img.setBackgroundResource(R.drawable.video_list_item_unfollow_img);
        }

        // getIsFollowed holds the like state here: 1 shows the liked icon, and userZan toggles it.
        if (this.item.getIsFollowed() == 1) {
            video_listitem_zan_img.setBackgroundResource(R.drawable.video_list_item_zan_img);
        } else {
            video_listitem_zan_img.setBackgroundResource(R.drawable.video_list_item_unzan_img);
        }
        // The like count is taken from UserInfo; with no UserInfo the text keeps whatever it
        // showed before.
        if (this.item.getUserInfo() != null) {
            video_listitem_zan_text.setText(DataTools.shortVideoFormatShowNum(this.item.getUserInfo().getUserCount()));
        }
        setCommentNum();
        video_listitem_share_text.setText("分享");
        video_listitem_bigimg.setVisibility(View.VISIBLE);

    }

    /**
     * Creates one looping, hardware-decoded player per row, bound to this row's video view and
     * listener, and sets the row's own click handling.
     */
    public void initVideo() {
        mTxplayer = new TXVodPlayer(context);

        // 点播模式
        mPlayConfig = new TXVodPlayConfig();
        // Cache lives under the app's storage root from FileUtil.
        mPlayConfig.setCacheFolderPath(getInnerSDCardPath() + "/txcache");
        mPlayConfig.setMaxCacheItems(0);
        mTxplayer.setConfig(mPlayConfig);
        mTxplayer.setRenderMode(0);
        mTxplayer.setPlayerView(video_listitem_videoview);
        mTxplayer.setVodListener(mPlayVodListener);
        mTxplayer.setLoop(true);
        mTxplayer.enableHardwareDecode(true);

        // The whole row handles taps: a tap that isFastClick(200) does not flag likes the video
        // (unless already liked) and cancels any pending toggle. A flagged tap schedules a
        // pause/resume toggle 200ms later.
        setOnClickListener(new OnClickListener() {

            // Toggles on the player's own isPlaying state, not on playStatus.
            Runnable pause = new Runnable() {
                @Override
                public void run() {
                    if (mTxplayer.isPlaying()) {
                        pausePlay(true);
                    } else {
                        goOnPlay();
                    }
                }
            };

            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick(200)) {
                    // The owner's own video cannot be liked by a tap on the row; a toast says so.
                    if (item.getUid() == Login.getLoginId(context)) {
                        ToastUtils.instance().showTextToast("自己的畅拍不可收藏哦");
                        return;
                    }
                    if (item.getIsFollowed() != 1) {
                        userZan();
                    }
                    handler.removeCallbacksAndMessages(null);
                } else {
                    handler.postDelayed(pause, 200);
                }
            }
        });
    }

    private String getInnerSDCardPath() {
        return FileUtil.instance().getmRoot().getAbsolutePath();
    }

    /**
     * Plays through an auth builder instead of the item's URL; ignored until initVideo has built
     * the player.
     */
    public void playFileID(TXPlayerAuthBuilder authBuilder) {
        if (mTxplayer != null) {
            mTxplayer.startPlay(authBuilder);
        }
    }

    /**
     * Restarts from item.getChannels(): any current stream is stopped first, and autoplay makes
     * startPlay begin at once.
     */
    public void setPlayUrl() {
        String url = item.getChannels();
        mTxplayer.stopPlay(true);
        mTxplayer.setAutoPlay(true);
        mTxplayer.startPlay(url);
    }

    public TXVodPlayer getmTxplayer() {
        return mTxplayer;
    }

    /**
     * show=true keeps the video frame on screen under the play button; show=false puts the cover
     * image back over it.
     */
    public void pausePlay(boolean show) {
        if (mTxplayer != null) {
            video_listitem_play.setVisibility(View.VISIBLE);
            if (!show) {
                video_listitem_bigimg.setVisibility(View.VISIBLE);
            }
            mTxplayer.pause();
            playStatus = PALY_STATUS_PAUSE;
        }
    }

    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * Hides both the play button and the cover, then resumes; playStatus is left as PAUSE.
     */
    public void goOnPlay() {
        if (mTxplayer != null) {
            video_listitem_play.setVisibility(View.GONE);
            video_listitem_bigimg.setVisibility(View.INVISIBLE);
            mTxplayer.resume();
        }
    }

    /**
     * Also resets the share icon and shows the cover, so the row looks unplayed; the next
     * play-button tap calls setPlayUrl again.
     */
    public void stopPlay() {
        if (mTxplayer != null) {
            mTxplayer.pause();
            mTxplayer.stopPlay(true);
        }
        video_listitem_share_img.setBackgroundResource(R.drawable.video_list_item_share_img);
        video_listitem_bigimg.setVisibility(View.VISIBLE);
        playStatus = PALY_STATUS_NONE;
    }

    /**
     * Detaches the listener before stopping, so events fired during shutdown no longer touch the
     * views.
     */
    private void onDestroy() {
        if (mTxplayer != null) {
            mTxplayer.setVodListener(null);
            mTxplayer.pause();
            mTxplayer.stopPlay(true);
        }
        video_listitem_videoview.removeVideoView();
        video_listitem_videoview.onDestroy();
    }


    /**
     * Most actions first check the network and return with a toast when offline; the comment and
     * vote actions skip that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_listitem_title://用户名
            case R.id.video_listitem_header:
                if (isAkbl) {
                    if (!NetworkUtil.isNetConnected(context)) {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                        return;
                    }
                    AcappellaHomeActivity.invoke(getContext(), item.getUid());
                } else {
                    PersonalHomePageActivity.invoke(context, item.getUid(), item.getUserType());
                }
                break;
            case R.id.video_listitem_play://播放
                if (!NetworkUtil.isNetConnected(context)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                // After pausePlay the play button resumes the same stream; otherwise it starts the
                // URL from the beginning.
                if (playStatus == PALY_STATUS_PAUSE) {
                    goOnPlay();
                    return;
                }
                setPlayUrl();
                break;
            case R.id.video_listitem_follow_img://订阅
                if (!NetworkUtil.isNetConnected(context)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                // The follow request is sent only when isFastClick(0) returns true; the scale
                // animation plays either way.
                if (AppUtil.isFastClick(0)) {
                    userOrder();
                }
                AnimaUtils.startScaleAnimation(video_listitem_follow_img, 1f, 0.9f, 1f, 0.9f, 100);
                break;
            case R.id.video_listitem_zan_img://点赞
                if (!NetworkUtil.isNetConnected(context)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                userZan();
                AnimaUtils.startScaleAnimation(video_listitem_zan_img, 1f, 0.9f, 1f, 0.9f, 100);
                break;
            case R.id.video_listitem_comment_img://评论
                // Comments open only if the hosting context implements InterfaceComment; otherwise
                // only the animation runs.
                if (context instanceof InterfaceComment) {
                    ((InterfaceComment) context).openCommentList(item.getId());
                }
                AnimaUtils.startScaleAnimation(video_listitem_comment_img, 1f, 0.9f, 1f, 0.9f, 100);
                break;
            case R.id.video_listitem_share_img://分享
                if (!NetworkUtil.isNetConnected(context)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                AnimaUtils.startScaleAnimation(video_listitem_share_img, 1f, 0.9f, 1f, 0.9f, 100);
                userShare();
                break;
            case R.id.video_listitem_vote_img://投票
                // Voting needs a BaseFragmentActivity host and a loaded item.
                if (context instanceof BaseFragmentActivity && item != null) {
                    ((BaseFragmentActivity) context).akblVote(item.getUid(), item.getUrl(), 31, 1, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Releases the player and video view, cancels the share swap and every handler message, and
     * clears drawables, the row listener, item and context. The row is not reinitialised
     * afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
        if (shareRunnable != null) {
            removeCallbacks(shareRunnable);
            shareRunnable = null;
        }

        video_listitem_zan_img.setBackgroundResource(0);
        video_listitem_follow_img.setBackgroundResource(0);
        video_listitem_share_img.setBackgroundResource(0);
        video_listitem_vote_img.setImageResource(0);

        setOnClickListener(null);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        item = null;
        context = null;
    }

    /**
     * Returns the same Runnable each time, so removeCallbacks on detach finds the posted instance.
     */
    private Runnable getShareRunable() {
        if (shareRunnable != null) return shareRunnable;
        shareRunnable = new Runnable() {
            @Override
            public void run() {
                if (video_listitem_share_img != null) {
                    video_listitem_share_img.setBackgroundResource(R.drawable.video_list_item_friend);
                }
            }
        };
        return shareRunnable;
    }


    /**
     * Event branches: the play begin/prepare events report a read and may pause; progress is
     * ignored; the end/error group shows the play button. The first video frame hides the cover.
     * Any negative event then also stops playback and shows a failure toast.
     */
    private ITXVodPlayListener mPlayVodListener = new ITXVodPlayListener() {
        @Override
        public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
            if (event != 2004 && event != 2013) {
                if (event == 2005) {// 播放进度
                    return;
                }
                if (event != -2301 && event != 2006 && event != -2303) {
                    if (event == 2003) {// 有新的视频画面
                        if (video_listitem_bigimg.getVisibility() == View.VISIBLE) {
                            video_listitem_bigimg.setVisibility(INVISIBLE);
                            // mTxplayer.getWidth() and getHeight() are compared; when the width is
                            // greater the render mode is switched to 1.
                            if (mTxplayer.getWidth() > mTxplayer.getHeight()) {// 横向视频铺满
                                mTxplayer.setRenderMode(1);
                            }
                            // Only the first frame after the cover was visible schedules the share
                            // swap. The cast truncates before the multiply, so a 15.7s duration
                            // gives 15 * 1000 = 15000ms.
                            postDelayed(getShareRunable(), (long) player.getDuration() * 1000L);
                        }
                        try {
                            // visibility tracks the window via onWindowVisibilityChanged; a hidden
                            // window keeps the player paused even as frames arrive.
                            if (visibility == GONE) {
                                mTxplayer.pause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        video_listitem_play.setVisibility(View.GONE);
                    }
                } else {// 网络断开、播放结束或文件不存在
                    video_listitem_play.setVisibility(VISIBLE);
                }
            } else {// 播放开始或准备完成
                if (item != null) {
                    // The read is reported with type 31 or 27, the same values used for likes.
                    new HttpHelper().reportRead(String.valueOf(item.getId()), String.valueOf(isAkbl ? 31 : 27), "");
                }
                try {
                    // The cast throws if the context is not a VideoListActivity; the catch then
                    // skips the pause and the play button is still hidden.
                    if (visibility == GONE || ((VideoListActivity) context).getPosition() == 1) {
                        mTxplayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                video_listitem_play.setVisibility(View.GONE);
            }
            // Runs after the branches above, so the negative end/error events both show the play
            // button and stop with a toast.
            if (event < 0) {
                mTxplayer.stopPlay(true);
                ToastUtils.instance().showTextToast("视频加载失败，请重试");
                video_listitem_play.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onNetStatus(TXVodPlayer player, Bundle status) {
        }
    };

    /**
     * Akbl rows toggle with a follow flag (true when not yet subscribed); other rows pass the raw
     * subscribe value. Both feed the result into userOrder(Object).
     */
    private void userOrder() {
        //是否订阅：0 未订阅 1 已订阅
        if (item != null) {
            if (isAkbl) {
                TemplateUtils.followOrCancel(context, item.getSubscribed() == 0, item.getUid(), new TemplateUtils.OnCustomListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        userOrder(obj);
                    }
                }, 1);
            } else {
                TemplateUtils.subscribeOther(context, item.getSubscribed(), item.getUid(), new TemplateUtils.OnCustomListener() {
                    public void onSuccess(Object obj) {
                        userOrder(obj);
                    }
                });
            }
        }
    }

    /**
     * obj must be an Integer: 0 marks the author followed, any other value unfollowed. A different
     * type throws into the catch.
     */
    private void userOrder(Object obj) {
        try {
            if (item == null) return;
            int action = (Integer) obj;
            if (action == 0) {
                item.setSubscribed(1);
                video_listitem_follow_img.setBackgroundResource(R.drawable.video_list_item_follow_img);
                // The view's handler is null when it is not attached; the followed icon is then
                // never hidden after the 2000ms delay.
                Handler handler = video_listitem_follow_img.getHandler();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video_listitem_follow_img.setVisibility(View.GONE);
                            video_listitem_follow_img.setBackgroundResource(0);
                        }
                    }, 2000);
                }
            } else {
                item.setSubscribed(0);
                video_listitem_follow_img.setImageResource(R.drawable.video_list_item_unfollow_img);
            }
            ((VideoListActivity) context).setGuanZhuStatus(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the like on the server, then flips the local state and count in the callback; the
     * view is updated only if UserInfo exists.
     */
    public void userZan() {//点赞
        if (item != null) {
            // 31 vs 27 is sent as the like type, chosen by isAkbl.
            final int likeType = isAkbl ? 31 : 27;
            TemplateUtils.topicLike(context, item.getUrl(), likeType, item.getIsFollowed() == 1, item.getUid(), new TemplateUtils.OnCustomListener() {
                @Override
                public void onSuccess(Object obj) {
                    if (item != null) {
                        UserInfo userInfo = item.getUserInfo();
                        if (userInfo != null) {
                            int temp;
                            // The callback reads the current like flag rather than the one sent,
                            // so it flips whatever the item holds at reply time.
                            if (item.getIsFollowed() == 1) {
                                item.setIsFollowed(0);
                                video_listitem_zan_img.setBackgroundResource(R.drawable.video_list_item_unzan_img);
                                // Unliking a video with count 10 shows and stores 9; liking it
                                // gives 11. The text is plain digits here, not the
                                // shortVideoFormatShowNum form used in setData.
                                video_listitem_zan_text.setText(String.valueOf(temp = (userInfo.getUserCount() - 1)));
                                userInfo.setUserCount(temp);
                            } else {
                                item.setIsFollowed(1);
                                video_listitem_zan_img.setBackgroundResource(R.drawable.video_list_item_zan_img);
                                video_listitem_zan_text.setText(String.valueOf(temp = (userInfo.getUserCount() + 1)));
                                userInfo.setUserCount(temp);
                            }
                            ((VideoListActivity) context).startActive(item.getUid(), false, 1);
                        }
                    }
                }
            });
        }
    }


    /**
     * Builds a ShareModel from the item and opens the share menu on the host's fragment manager,
     * so the context must be a FragmentActivity.
     */
    public void userShare() {//分享
        if (item != null) {
            ShareModel model = new ShareModel(1);
            // Rows flagged isShowDelete use share type 5.
            if (isShowDelete) {
                model.setShareType(5);
            }
            model.setId(String.valueOf(item.getUrl()));
            model.setType(String.valueOf(item.getStypeid()));
            // The query is appended with ? or & depending on the file URL; e.g. "v.html?a=1"
            // becomes "v.html?a=1&installversion=<version>&type=<stypeid>&action=129&share=true"
            // for a non-akbl row.
            StringBuilder sb = new StringBuilder(item.getFileurl());
            if (item.getFileurl().contains("?")) {
                sb.append("&installversion=");
            } else {
                sb.append("?installversion=");
            }
            sb.append(String.valueOf(VivaApplication.sVersion)).append("&type=").append(item.getStypeid()).append("&action=").append(isAkbl ? 130 : 129).append("&share=true");
            model.link = sb.toString();
            sb.setLength(0);
            model.title = "来自" + item.getNickname() + "的短视频";
            model.imageUrl = item.getImg();
            model.setContent(item.getDesc());
            // The same tag id 174785 is passed to both the model and the share menu.
            model.setTagId(String.valueOf(174785));
            ShareMenuFragment.newInstance(model, ArticleActivity.TAG, false, String.valueOf(174785), null).show(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * Lets the host push a subscribe state it learned elsewhere; it needs an item and uses the
     * same visibility rule as setData.
     */
    public void setSubscribe(int sub) {
        item.setSubscribed(sub);
        if (item.getSubscribed() == 1) {
            video_listitem_follow_img.setBackgroundResource(0);
            video_listitem_follow_img.setVisibility(GONE);
        } else {
            video_listitem_follow_img.setVisibility(VISIBLE);
            video_listitem_follow_img.setBackgroundResource(R.drawable.video_list_item_unfollow_img);
        }
    }

    /**
     * Last window visibility seen by onWindowVisibilityChanged; it starts at VISIBLE and is read
     * by the player listener to keep off-screen rows paused.
     */
    private int visibility = View.VISIBLE;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.visibility = visibility;
    }

    private void setCommentNum() {
        video_listitem_comment_text.setText(DataTools.shortVideoFormatShowNum(item.getCommentCount()));
    }

    /**
     * The count changes only when id matches the bound item, but the text is refreshed either way;
     * with no item, setCommentNum throws.
     */
    public void refreshCommentNum(long id, int num) {
        if (item != null && id == item.getId()) {
            item.setCommentCount(num);
        }
        setCommentNum();
    }
}
