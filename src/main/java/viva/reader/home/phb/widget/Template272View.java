/*
 * Renders one short-video entry in a feed: a player sized to the screen width, a highlighted
 * title, the author row, follow badges, comment and vote counts, and share, comment and vote
 * actions. initView looks up the child views once. getData then binds a TopicItem, stores it in
 * mData along with competeType, builds the VivaVideo handed to the player and wires the click
 * handlers. onClick and the vote listener read that bound state, so they only act after getData
 * has run. Inside PhbGradeChannelActivity a grade layout replaces the bottom bar and a per-user
 * score is shown.
 */
package viva.reader.home.phb.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.PhbGradeChannelActivity;
import viva.reader.home.phb.bean.PhbScore;
import viva.reader.interface_viva.AkblVoteListener;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.serch.activity.SearchActivity;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;

public class Template272View extends BaseTemplateView {

    private VivaPlayerFeedView feedView;
    private TextView title;
    private TextView userName;
    private ImageView headerImg;
    private ImageView followImg;
    private ImageView shareImg;
    private TextView commentImg;
    private TextView voteNumText;
    private TextView voteNumText2;
    private ImageView voteImg;
    private RelativeLayout userInfoLayout;
    private ImageView followImg2;
    /**
     * Item bound by the latest getData call. The share, comment and vote listeners are attached
     * only after it is set, so onClick can rely on it being non-null.
     */
    private TopicItem mData;
    /**
     * Compete type given to getData. It is reused in the share link, the share model, the vote
     * request and the author-row click.
     */
    private int competeType;
    /**
     * Vote callback created on first use by getAkblVoteListener and dropped in onDetached.
     */
    private AkblVoteListener listener;
    /**
     * Displayed vote count. getData resets it from the item on every bind, and each successful
     * vote raises it by one.
     */
    private int voteNum;
    /**
     * Score text and its label, filled only inside PhbGradeChannelActivity.
     */
    private TextView socre;
    private TextView socreText;

    public Template272View(Context context) {
        super(context);
    }

    public Template272View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template272View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        feedView = (VivaPlayerFeedView) findViewById(R.id.template_272_view_video);
        title = (TextView) findViewById(R.id.template_272_view_title);
        userName = (TextView) findViewById(R.id.template_272_view_tv_user_name);
        headerImg = (ImageView) findViewById(R.id.template_272_view_iv_head_img);
        followImg = (ImageView) findViewById(R.id.template_272_view_iv_head_follow);
        shareImg = (ImageView) findViewById(R.id.template_272_view_share_img);
        commentImg = (TextView) findViewById(R.id.template_272_view_comment_img);
        voteNumText = (TextView) findViewById(R.id.template_272_view_num);
        voteNumText2 = (TextView) findViewById(R.id.template_272_view_num2);
        voteImg = (ImageView) findViewById(R.id.template_272_view_vote_img);
        userInfoLayout = (RelativeLayout) findViewById(R.id.template_272_view_rl_info);
        followImg2 = (ImageView) findViewById(R.id.template_272_view_follow_img);
        socre = (TextView) findViewById(R.id.template_272_socre_center_text);
        socreText = (TextView) findViewById(R.id.template_272_socre_center);

        // Player width follows the configured screen width, and height is width*101/180 with
        // integer division. For example, width 1080 gives 109080/180 = 606, and width 720 gives
        // 404.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) feedView.getLayoutParams();
        layoutParams.width = VivaApplication.config.getWidth();
        layoutParams.height = (layoutParams.width * 101) / 180;
        feedView.setLayoutParams(layoutParams);
        // Plain taps on the player reach onClick, where its id matches no case, so nothing
        // happens.
        feedView.setOnClickListener(this);
        // In the grade channel activity the bottom bar is hidden and the grade layout is shown.
        // getData makes the same context check to fill that layout's score and vote fields.
        if (getContext() instanceof PhbGradeChannelActivity) {
            findViewById(R.id.template_272_view_bottom_layout).setVisibility(GONE);
            findViewById(R.id.template_272_grade_channel_layout).setVisibility(VISIBLE);
        }
    }

    /**
     * No ad is attached to this template: getAData returns null and onCreateAd does nothing.
     */
    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 272;
    }

    @Override
    public void onCreateAd() {
    }

    /**
     * Releases the context and the player, share and comment handlers. It also drops the cached
     * vote listener, so a later vote builds a fresh one.
     */
    @Override
    public void onDetached() {
        mContext = null;
        if (feedView != null) {
            feedView.setCoverIvOnClick(null);
            feedView.setStartIvOnClick(null);
        }
        if (shareImg != null)
            shareImg.setOnClickListener(null);
        if (commentImg != null)
            commentImg.setOnClickListener(null);
        if (feedView != null) {
            feedView.setStartIvOnClick(null);
            feedView.setCoverIvOnClick(null);
        }
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // While a feed video is full screen, every tap routed here is ignored.
        if (VideoHelper.isFeedFullScreen) {
            return;
        }
        switch (v.getId()) {
            case R.id.template_272_view_share_img:
                // Share data comes from the bound item. The link is the item's file URL with
                // install version, stype id, duration (the sub count), compete type and user id
                // appended as query parameters, and the title is built from the nickname.
                ShareModel mShare = new ShareModel(1);
                BitmapUtil.getVideoShareImg(mData.getImg(), mData.getUrl());
                mShare.setId(mData.getUrl());
                mShare.setType(String.valueOf(mData.getStypeid()));
                mShare.link = mData.getFileurl() + "&installversion=" + VivaApplication.sVersion + "&type=" + String.valueOf(mData.getStypeid()) + "&action=-21&duration=" + mData.getSubCount() + "&share=true&activity=" + competeType + "&id=" + mData.getUid();
                mShare.title = "来自" + mData.getNickname() + "的" + "短视频";
                mShare.imageUrl = mData.getImg();
                mShare.picPath = CommonUtils.getViodePic(String.valueOf(mData.getUrl()));
                // Share text uses the same format as the card title but always with the
                // description, whereas the card title shows the nickname for SGLS_TYPE.
                mShare.setContent(String.format(getResources().getString(R.string.phb_feed_title), mData.getTitle(), CompeteConfig.getPHBGroupText(mData.getCategory()), mData.getDesc()));
                mShare.completeType = competeType;
                // TabHome is hidden before the share menu opens. The host context must be a
                // FragmentActivity, or the cast throws ClassCastException.
                TabHome.hide();
                ShareMenuFragment.newInstance(mShare, ArticleActivity.TAG, false, "", mData.getUrl()).show(((FragmentActivity) getContext()).getSupportFragmentManager());
                break;
            case R.id.template_272_view_comment_img:
                // 评论
                CommentActivity.invoke(getContext(), new CommentActivityBean(String.valueOf(mData.getId()), 1, 31, 303149));
                break;
            // Voting is delegated to the host, which must be a BaseFragmentActivity. The outcome
            // comes back through the cached listener from getAkblVoteListener.
            case R.id.template_272_view_vote_img:
                ((BaseFragmentActivity) getContext()).akblVote(mData.getUid(), String.valueOf(mData.getId()), 31, competeType, getAkblVoteListener());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the vote listener once and reuses it. Success raises voteNum and rewrites
     * voteNumText; failure is ignored. The item's own vote count is not changed, so a later
     * getData shows mData's count again.
     */
    private AkblVoteListener getAkblVoteListener() {
        if (listener == null) {
            listener = new AkblVoteListener() {
                @Override
                public void voteScuess() {
                    if (mData != null && voteNumText != null) {
                        voteNum++;
                        voteNumText.setText(String.valueOf(voteNum));
                    }
                }

                @Override
                public void voteFail() {

                }
            };
        }
        return listener;
    }

    @Override
    public void getData(Object data, final int competeType, final int mPosition) {
        // Data that is not a TopicItem is ignored and leaves the previous binding in place.
        if (data instanceof TopicItem) {

            this.competeType = competeType;
            mData = (TopicItem) data;
            // A uid of zero or below hides the author row. Otherwise the portrait is loaded as an
            // 86 by 86 circle, with the size passed through the bundle.
            if (mData.getUid() <= 0) {
                userInfoLayout.setVisibility(GONE);
            } else {
                userInfoLayout.setVisibility(VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putInt("width", 86);
                bundle.putInt("height", 86);
                GlideUtil.loadCircleImage(getContext(), mData.getPortrait(), headerImg, bundle);
                bundle.clear();
            }
            // A subscribed value of 0 hides both follow badges; any other value shows them.
            if (mData.getSubscribed() == 0) {
                followImg.setVisibility(GONE);
                followImg2.setVisibility(GONE);
            } else {
                followImg.setVisibility(VISIBLE);
                followImg2.setVisibility(VISIBLE);
            }
            userName.setText(mData.getNickname());
            // A zero comment count shows no number rather than "0".
            if (mData.getCommentCount() == 0) {
                commentImg.setText("");
            } else {
                commentImg.setText(String.valueOf(mData.getCommentCount()));
            }
            // 将服务器返回的投票数设为成员变量
            voteNum = mData.getVoteCount();
            voteNumText.setText(String.valueOf(voteNum));
            // The handlers attached here are what make the share, comment and vote branches of
            // onClick reachable.
            feedView.setCoverIvOnClick(this);
            shareImg.setOnClickListener(this);
            commentImg.setOnClickListener(this);
            voteImg.setOnClickListener(this);
            // A new VivaVideo is built on every bind, carrying source, cover, duration and title
            // from the item.
            final VivaVideo video = new VivaVideo();
            video.videoSource = mData.getChannels();
            video.videoCoverUrl = mData.getImg();
            video.videoDuration = mData.getSubCount();
            // The title format takes the item title, the group label for its category, and then
            // the nickname for SGLS_TYPE or the description otherwise. The group label is drawn in
            // red.
            String titleText = String.format(getResources().getString(R.string.phb_feed_title), mData.getTitle(), CompeteConfig.getPHBGroupText(mData.getCategory()), (this.competeType == CompeteConfig.SGLS_TYPE) ? mData.getNickname() : mData.getDesc());
            // In SearchActivity the current search text is highlighted in red as well as the group
            // label.
            if (getContext() instanceof SearchActivity) {
                title.setText(TemplateUtils.setKeyRed(titleText, new String[]{CompeteConfig.getPHBGroupText(mData.getCategory()), ((SearchActivity) getContext()).getText()}, Color.parseColor("#e63831")));
            } else
                title.setText(TemplateUtils.setKeyRed(titleText, CompeteConfig.getPHBGroupText(mData.getCategory()), Color.parseColor("#e63831")));
            video.videoTitle = titleText;
            if (getContext() instanceof PhbGradeChannelActivity) {
                //初始化分数
                if (competeType == CompeteConfig.XGZ_TYPE) {
                    // Only XGZ_TYPE copies the item's single score onto the video.
                    video.score = mData.score;
                }
                // Each non-null score entry is added to the video, keyed by the video id parsed
                // from the item URL and by the logged-in id.
                if (mData.getScores() != null)
                    for (PhbScore phbScore : mData.getScores()) {
                        if (phbScore != null) {
                            video.setScores(AndroidUtil.parseLong(mData.getUrl()), phbScore.uid, phbScore.nickname, phbScore.score, phbScore.desc, phbScore.serial, Login.getLoginId(VivaApplication.getAppContext()));
                        }
                    }
                // When no entry set phbScore, a score record for the current user is created from
                // their uid and nickname.
                if (video.phbScore == null) {
                    video.setPhbScore(AndroidUtil.parseLong(mData.getUrl()), VivaApplication.getUser(VivaApplication.getAppContext()).getUid(), VivaApplication.getUser(VivaApplication.getAppContext()).getmUserInfo().getNickName());
                }
                if (video.phbScore != null) {
                    // An empty score, or the strings "0" or "0.00", shows the no-score text.
                    // Anything else, such as "0.0" or "8.50", is shown as is, and only then is the
                    // label set.
                    if (StringUtil.isEmpty(video.phbScore.score) || video.phbScore.score.equals("0") || video.phbScore.score.equals("0.00")) {
                        socre.setText("暂无得分");
                    } else {
                        socre.setText(video.phbScore.score);
                        socreText.setText("打分：");
                    }
                }
                // The grade layout shows the count in voteNumText2.
                voteNumText2.setText(String.valueOf(voteNum));
            }
            // The compete type is recorded on the video before the video is handed to the player.
            video.activity = competeType;
            feedView.setVivaVideo(video);
            // 点击播放按钮时开始播放
            feedView.setStartIvOnClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code reads four indices from startPlay and stores them on the video with
                    // this card's adapter position, before the host takes over playback.
                    int[] indexs = feedView.startPlay();
                    video.setIndexMessage(indexs[0], indexs[1], indexs[2], indexs[3], mPosition);
                    // Only a NewBaseFragmentActivity host is told to play; in any other host,
                    // startPlay is the only call made.
                    if (getContext() instanceof NewBaseFragmentActivity) {
                        ((NewBaseFragmentActivity) getContext()).play(feedView, video);
                    }


                }

            });
            feedView.setCoverIvOnClick(this);
            // Tapping the author row opens AcappellaHomeActivity for the item's uid and the
            // compete type given to this bind.
            userInfoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AcappellaHomeActivity.invoke(getContext(), mData.getUid(), competeType);
                }
            });
        }
    }


}
