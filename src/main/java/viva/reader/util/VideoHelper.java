/*
 * Runs an inline video player in feed lists and in article detail pages: it starts playback, wires
 * the player's callbacks, switches between portrait inline and landscape full-screen, closes the
 * player and opens the detail page. The static flags isFeedFullScreen and isDetailPageFullScreen
 * are shared by every caller. The listener that play installs sets and clears isFeedFullScreen,
 * forwardDetail will not navigate while it is set, and closePlayer clears it. Feed playback moves
 * a LinearLayout container inside a FrameLayout parent through reLayoutPlayerView. Detail playback
 * instead resizes the player view itself to full width and a 16:9 height.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;
import com.solnorix.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.AudiovisualActivity;
import viva.reader.home.TabHome;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.widget.ToastUtils;

public class VideoHelper {

    /**
     * Static, so one value is shared across all activities. The play listener sets it on zoom out
     * and clears it on zoom in, and closePlayer also clears it.
     */
    public static boolean isFeedFullScreen = false; //在信息流页面全屏
    public static boolean isDetailPageFullScreen = false; //在详情页全屏
    public static boolean isADFullScreen = false;

    /**
     * 跳转到视频详情页
     */
    public static void forwardDetail(int position, Subscription subscription, TopicItem topicItem,
                                     Activity context, LinearLayout mVideoLayout,
                                     VivaPlayerView mVivaPlayerView, Window mWindow, int mNowPlayPos){
        // Without an activity, or while a feed video is in landscape full screen, the tap is
        // dropped and nothing opens.
        if(context == null){
            return;
        }
        if(isFeedFullScreen){
            return;
        }
        // The VivaVideo is built from the topic item: the title, channels as the source, the image
        // as the cover and getSubCount as the duration.
        VivaVideo video = new VivaVideo();
        video.videoTitle = topicItem.getTitle();
        video.videoSource = topicItem.getChannels();
        video.videoCoverUrl = topicItem.getImg();
        video.videoDuration = topicItem.getSubCount();
        isFeedFullScreen = false;
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // mNowPlayPos is -1 when nothing plays. For example, with mNowPlayPos 3, tapping position
        // 5 closes the feed player first, while tapping position 3 only hides the container and
        // passes true as the fourth ArticleModel argument.
        if(mNowPlayPos == -1){
            ArticleModel bundle = ArticleModel.topicItemArtice(topicItem, String.valueOf(subscription.getId()), video, false, true);
            ArticleActivity.invoke(context, bundle, topicItem);
        }else if(mNowPlayPos != -1 && mNowPlayPos != position){
            closePlayer(context, mWindow, mVideoLayout, mVivaPlayerView);
            ArticleModel bundle = ArticleModel.topicItemArtice(topicItem, String.valueOf(subscription.getId()), video, false, true);
            ArticleActivity.invoke(context, bundle, topicItem);
        }else if(mNowPlayPos != -1 && mNowPlayPos == position){
            mVideoLayout.setVisibility(View.INVISIBLE);
            ArticleModel bundle = ArticleModel.topicItemArtice(topicItem, String.valueOf(subscription.getId()), video, true, true);
            ArticleActivity.invoke(context, bundle, topicItem);
        }
    }

    /**
     * 关闭播放器
     */
    public static void closePlayer(Activity context, Window mWindow, LinearLayout mVideoLayout, VivaPlayerView mVivaPlayerView){
        // With no activity or no player view, nothing runs at all, including the close event.
        if(context == null){
            return;
        }
        if(mVivaPlayerView == null){
            return;
        }
        // The player is closed before any UI state is restored, so playback stops even if the
        // restore below throws.
        mVivaPlayerView.close();
        try{
            if(isFeedFullScreen){
                isFeedFullScreen = false;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // These two activities keep their system UI as it is. Every other activity gets
                // the status and navigation bars shown again through Utils.
                if ((context instanceof PersonalHomePageActivity) || (context instanceof AcappellaHomeActivity)) {

                } else {
                    Utils.showSystemUI(mWindow);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // The finally block hides and empties the container and destroys the player instance
            // even when restoring orientation or system UI throws.
            if(isFeedFullScreen){
                isFeedFullScreen = false;
            }
            if(mVideoLayout != null){
                mVideoLayout.setVisibility(View.INVISIBLE);
                mVideoLayout.removeAllViews();
            }
            VivaPlayerInstance.onViewDestroy();
        }

        // Posted after the cleanup and outside the try, so receivers see the container already
        // emptied. It is skipped only by the early returns above.
        EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.CLOST_FEED_VIDEO));
    }

    /**
     * Precondition: mVivaPlayerView and mVideoLayout must be non-null, because both are
     * dereferenced directly. The listener captures video, the container, the window and tagId.
     * Each callback therefore uses the rectangle stored on video to put the container back after
     * leaving full screen.
     */
    public static void play(final VivaVideo video, final VivaPlayerView mVivaPlayerView, final Activity context,
                            final LinearLayout mVideoLayout, final Window mWindow, final long tagId) {
        if(context == null){
            return;
        }
        // Mode 0 is the inline portrait mode; the detail page listener switches to mode 1 for full
        // screen.
        mVivaPlayerView.setScreenMode(0);
        mVivaPlayerView.setListener(new VivaPlayerView.PlayerViewListener() {
            @Override
            public void onPlay(VivaVideo vivaVideo) {
                // A toast is shown on each play start when the network type string is "mobile",
                // then a play report is sent with videoSource as articleIds and tagId as accessId.
                if (NetHelper.getNetType(context).equals("mobile")) {
                    ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
                }
                VideoReport(video.videoSource, tagId, context);
            }

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onUserPresent() {

            }

            @Override
            public void onClipShare(AdData adData) {
                if (adData != null) {
                    GetAd.instance().adShare(context, adData);
                }
            }

            @Override
            public void onPauseShare(AdData adData) {
                if (adData != null) {
                    GetAd.instance().adShare(context, adData);
                }
            }


            @Override
            public void onZoomIn() {
                // Leaving full screen restores each activity's own chrome (radio group and tab
                // bar, views, or title bar), returns to portrait and shows the system bars. It
                // then puts the container back at the video's original width, height and margins.
                isFeedFullScreen = false;
                if(context instanceof AudiovisualActivity){
                    ((AudiovisualActivity) context).showRadioGroup();
                    ((AudiovisualActivity) context).setFullScreen(false);
                    TabHome.show();
                }else if(context instanceof InterestActivity){
                    ((InterestActivity) context).showView();
                }else if(context instanceof ReflashListActivity){
                    ((ReflashListActivity)context).showTitleBar();
                }
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showSystemUI(context);
                reLayoutPlayerView(video.width, video.height, video.yPosition, video.xPosition, mVideoLayout);
            }

            @Override
            public void onZoomOut() {
                // The flag is set before rotating, so forwardDetail ignores taps while landscape.
                // hideSystemUi already expands the container to fill its parent with zero margins.
                isFeedFullScreen = true;
                if(context instanceof InterestActivity){
                    ((InterestActivity) context).hideView();
                }else if(context instanceof ReflashListActivity){
                    ((ReflashListActivity) context).hideTitleBar();
                }
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                hideSystemUi(context, mVideoLayout);
                //横屏之后，控制条和状态条是隐藏的
                reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, mVideoLayout);
            }

            @Override
            public void onComplete() {
                // closePlayer clears the full-screen flag, empties the container and posts the
                // close event. The activity chrome is restored only afterwards.
                closePlayer(context, mWindow, mVideoLayout, mVivaPlayerView);
                if(context instanceof AudiovisualActivity){
                    ((AudiovisualActivity) context).showRadioGroup();
                    ((AudiovisualActivity) context).setFullScreen(false);
                    TabHome.show();
                }
                if(context instanceof InterestActivity){
                    ((InterestActivity) context).showView();

                }else if(context instanceof ReflashListActivity) {
                    ((ReflashListActivity) context).showTitleBar();
                }

            }

            @Override
            public void onEnterHome() {
                closePlayer(context, mWindow, mVideoLayout, mVivaPlayerView);
                if(context instanceof AudiovisualActivity){
                    ((AudiovisualActivity) context).showRadioGroup();
                    ((AudiovisualActivity) context).setFullScreen(false);
                    TabHome.show();
                }
                if(context instanceof InterestActivity){
                    ((InterestActivity) context).showView();
                }else if(context instanceof ReflashListActivity){
                    ((ReflashListActivity) context).showTitleBar();
                }
            }

            @Override
            public void seekTo(int sec) {
            }
        });
        // A single video is set, closed and then started here. A grade view instead hands the list
        // and start index to setVivaListVideo, and there is no explicit startPlay on that path.
        if (!video.isGradeView) {
            mVivaPlayerView.setVivaVideo(video);
            mVivaPlayerView.close();
            mVivaPlayerView.startPlay();
        } else {
            mVivaPlayerView.setVivaListVideo(video.arrayList, video.position);
        }
        // Width, height and the x/y margins come from the video. The container is made visible
        // only after it has been positioned.
        reLayoutPlayerView(video.width, video.height, video.yPosition, video.xPosition, mVideoLayout);
        mVideoLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 上报视频播放
     */
    private static void VideoReport(String articleIds, long accessId, Context context) {
        // For example, accessId 42 and articleIds "7" give the base address for "/vclick?"
        // followed by "accessId=42&articleIds=7&vid=" and the login id. The request is sent as a
        // GET with no callback.
        StringBuilder sb = new StringBuilder(HttpAddressUtil.instance().getVideoReport("/vclick?"));
        sb.append("accessId=");
        sb.append(accessId);
        sb.append("&articleIds=");
        sb.append(articleIds);
        sb.append("&vid=");
        sb.append(Login.getLoginId(context));
        HttpUtil.getGetData1(context, sb.toString(), null, false, false);
        sb.setLength(0);
    }
    /**
     * 视频在详情页中播放
     */
    public static void VideoDetailPagePlay(final VivaPlayerView mVivaPlayerView, VivaVideo vivaVideo, final Activity context, VivaPlayerView oldPlayerView, boolean mFullScreen, boolean isFirstPlayer) {
        if(context == null){
            return;
        }
        // The inline height is a 16:9 strip of the configured screen width; for example, a width
        // of 1080 gives 1080*9/16 = 607 after integer division.
        final int playerHeight = VivaApplication.config.getWidth() * 9 / 16;
        mVivaPlayerView.setScreenMode(0);
        // The video is attached before the listener, but playback starts only in the branch at the
        // end.
        mVivaPlayerView.setVivaVideo(vivaVideo);
        mVivaPlayerView.setListener(new VivaPlayerView.PlayerViewListener() {
            @Override
            public void onPlay(VivaVideo vivaVideo) {
                if (NetHelper.getNetType(context).equals("mobile")) {
                    ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
                }
            }

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onUserPresent() {

            }

            @Override
            public void onClipShare(AdData adData) {
                if (adData != null) {
                    GetAd.instance().adShare(context, adData);
                }
            }

            @Override
            public void onPauseShare(AdData adData) {
                if (adData != null) {
                    GetAd.instance().adShare(context, adData);
                }
            }

            @Override
            public void onZoomIn() {
                // Back to portrait with width -1 (MATCH_PARENT) and the 16:9 height, in inline
                // screen mode 0.
                isDetailPageFullScreen = false;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showSystemUI(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, playerHeight);
                mVivaPlayerView.setLayoutParams(params);
                mVivaPlayerView.setScreenMode(0);
            }

            @Override
            public void onZoomOut() {

                isDetailPageFullScreen = true;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // A null container is passed, so only the system bars are hidden. The player view
                // itself is then stretched to -1 by -1 in screen mode 1.
                hideSystemUi(context, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                mVivaPlayerView.setLayoutParams(params);
                mVivaPlayerView.setScreenMode(1);
            }

            @Override
            public void onComplete() {
                // Completion and entering home undo full screen only when it is on; in portrait
                // they do nothing.
                if (isDetailPageFullScreen) {
                    isDetailPageFullScreen = false;
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showSystemUI(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, playerHeight);
                    mVivaPlayerView.setLayoutParams(params);
                    mVivaPlayerView.setScreenMode(0);
                }
            }

            @Override
            public void onEnterHome() {
                if (isDetailPageFullScreen) {
                    isDetailPageFullScreen = false;
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showSystemUI(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, playerHeight);
                    mVivaPlayerView.setLayoutParams(params);
                    mVivaPlayerView.setScreenMode(0);
                }
            }


            @Override
            public void seekTo(int sec) {
                // The seek position in seconds is forwarded only to ArticleActivity or
                // RecordSetActivity; other activities ignore it.
                if (context != null) {
                    if (context instanceof  ArticleActivity) {
                        ((ArticleActivity)context).setPlayePayView(sec);
                    } else if (context instanceof RecordSetActivity) {
                        ((RecordSetActivity)context).setPlayePayView(sec);
                    }
                }
            }
        });
        // When switching in from an existing player, the clip and video state flags are copied
        // before the old view is closed. A fresh startPlay happens only if combinePlayerView
        // returns false or any step throws. With mFullScreen true and no old view nothing starts,
        // and otherwise playback starts only for the first player.
        if (mFullScreen) {
            if (oldPlayerView != null) {
                try {
                    mVivaPlayerView.setmIsPlayingClip(oldPlayerView.ismIsPlayingClip());
                    mVivaPlayerView.setmIsPlayingFirstClip(oldPlayerView.ismIsPlayingFirstClip());
                    mVivaPlayerView.setmIsPlayingVideo(oldPlayerView.ismIsPlayingVideo());
                    oldPlayerView.close();
                    boolean isCombine = oldPlayerView.combinePlayerView(mVivaPlayerView);
                    if (!isCombine) {
                        mVivaPlayerView.startPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mVivaPlayerView.startPlay();
                }
            }
        } else {
            if (isFirstPlayer) {
                mVivaPlayerView.startPlay();
            }
        }
    }

    /**
     * 重新布局播放器容器的位置
     */
    public static void reLayoutPlayerView(int width, int height, int yPosition, int xPosition, LinearLayout mVideoLayout) {
        //播放器
        if(mVideoLayout == null){
            // A null container is allowed; the detail page path passes null through hideSystemUi.
            return;
        }
        // The cast requires the container's parent to be a FrameLayout. Width and height may be
        // pixel sizes or MATCH_PARENT (-1), and the margins place the container at x, y.
        FrameLayout.LayoutParams playLayout = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
        playLayout.width = width;
        playLayout.height = height;
        playLayout.topMargin = yPosition;
        playLayout.leftMargin = xPosition;
        mVideoLayout.setLayoutParams(playLayout);
    }


    public static void hideSystemUi(Activity context, LinearLayout mVideoLayout) {
        if(context != null){
            // The bars are hidden on the decor view, then the container, if any, is stretched to
            // fill its parent with zero margins.
            AndroidUtil.hideSystemUi(context.getWindow().getDecorView());
        }
        reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, mVideoLayout);
    }

    public static void showSystemUI(Activity context) {
        if(context != null){
            Window window = context.getWindow();
            View decorView = window.getDecorView();
            // SYSTEM_UI_FLAG_VISIBLE clears the hiding flags. This does not resize the player, so
            // callers relayout it themselves.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
