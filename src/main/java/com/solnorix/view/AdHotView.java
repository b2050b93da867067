/*
 * Shows an image ad that reacts to press-and-hold. A sound plays while the finger stays down, and
 * a hold longer than heat_second seconds (3 by default) opens a popup with a larger image or GIF.
 * create adds the image and calls initAudio, which gives a MediaPlayer its source but leaves
 * preparation to the first touch. onTouch runs a Handler that polls every 200 ms to prepare and
 * then restart the player, sharing mIsMediaPrepared and mIsMediaEnd with onPrepared and
 * onCompletion. mIsPopupViewShow blocks a second popup while one is up, and stop releases the
 * player and sets mAudioReleased so the next press rebuilds it.
 */
package com.solnorix.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.manager.MediaManager;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

/**
 * @描述: 热区广告界面, 长按一定时间显示弹框
 */

public class AdHotView extends AdView implements View.OnTouchListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Time of the last ACTION_DOWN in epoch milliseconds; MOVE and UP subtract it from the current
     * time to measure how long the press has lasted.
     */
    private long mDownMillis = 0l; // 按下变量
    /**
     * A new Handler is created on every ACTION_DOWN, and each one keeps posting to itself only
     * while mIsOnTouch is true.
     */
    private Handler mAudioHandler;

    private MediaPlayer mMediaPlayer = null;
    /**
     * True when nothing is playing (at start, after completion or after a release), which lets the
     * next poll tick prepare or start the player.
     */
    private boolean mIsMediaEnd = true;
    /**
     * Set just before prepareAsync is called, not when preparation finishes, so a slow prepare is
     * never requested twice; once it is true, later ticks call start directly.
     */
    private boolean mIsMediaPrepared = false;
    private boolean mIsPopupViewShow = false;   // 弹框是否显示
    /**
     * True from ACTION_DOWN until UP, CANCEL or stop; once it turns false the polling Handler
     * stops rescheduling itself.
     */
    private boolean mIsOnTouch = false;
    private boolean mAudioReleased = false;    // stop() 释放了播放器, 下次按下时重新初始化

    /**
     * Only the latest popup is kept here; the close button, taps on the popup and the timed
     * dismissal all act on this field.
     */
    private PopupWindow mPopupWindow;

    private MediaManager mMediaManager;
    private OnShowPopupListener mShowPopupListener;
    private OnHotAdViewListener mHotViewListener;

    public AdHotView(Context context) {
        super(context);
    }

    public AdHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives the inflated popup view just before the window is shown, so a caller can adjust or
     * track it.
     */
    public interface OnShowPopupListener {
        void onPopupShow(View view);
    }

    /**
     * onLongClickStart fires on each ACTION_DOWN, and onLongClickEnd fires on UP, CANCEL, or a
     * stop during a press.
     */
    public interface OnHotAdViewListener {
        void onLongClickStart();

        void onLongClickEnd();

        void onClick();
    }

    @Override
    protected int getContentLayout() {
        // No layout resource is given; create adds the ad image in code instead.
        return 0;
    }

    @Override
    public void create() {
        super.create();

        setOnTouchListener(this);

        // The image fills the view (-1 is MATCH_PARENT for both sizes) and FIT_XY stretches it,
        // ignoring its aspect ratio.
        ImageView imageView = new ImageView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The placeholder drawable is looked up by name at runtime, with a night variant when the
        // ad manager reports night mode.
        int placeHolderResId = Utils.getDrawableId(mContext, "ad_icon_thermometer_day");
        if (AdManager.getInstance(mContext).isNightMode()) {
            placeHolderResId = Utils.getDrawableId(mContext, "ad_icon_thermometer_night");
        }
        Utils.setImageUrlWithForeverCache(mContext, AdApi.getInstance(mContext).getImageUrl(mAdData),
                imageView, placeHolderResId, mAdData.type);
        addView(imageView, layoutParams);

        // Audio is set up here so the player already has a source when the first press arrives.
        initAudio();
    }

    private void initAudio() {
        // Drops any previous player first, which also resets the prepared and ended flags, so
        // repeated calls start from scratch.
        releaseMediaPlayer();
        if (mMediaManager == null) {
            mMediaManager = new MediaManager();
        }

        if (mAdData != null && mAdData.content != null && !StringUtil.isNullOrEmpty(mAdData.basePath) &&
                !StringUtil.isNullOrEmpty(mAdData.content.soundFile)) {
            // getLocalPath below is read after this path is set, and a non-empty local path takes
            // priority over the remote one.
            String lPath = mAdData.basePath + mAdData.content.soundFile;
            mMediaManager.setMediaPath(lPath);
        }

        try {
            // 判断本次的是否下载过
            String lLocalPath = mMediaManager.getLocalPath();
            String lPath = null;
            if (!StringUtil.isNullOrEmpty(lLocalPath)) {
                lPath = lLocalPath;
            }
            // Without a local path this falls back to basePath + soundFile; if both are empty the
            // method returns with no player, and presses then make no sound.
            if (StringUtil.isNullOrEmpty(lPath)) {  // 本地路径为空
                if (!StringUtil.isNullOrEmpty(mAdData.basePath) && mAdData != null && mAdData.content != null
                        && !StringUtil.isNullOrEmpty(mAdData.content.soundFile)) {
                    lPath = mAdData.basePath + mAdData.content.soundFile;
                }
            }

            if (StringUtil.isNullOrEmpty(lPath)) {
                return;
            }

            // With a network the player takes whichever path was chosen and saveMedia is called;
            // offline, a player is built only when a local path exists.
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.reset();
                // setDataSource only moves the player to its initialized state; prepareAsync is
                // left to the touch handler.
                mMediaPlayer.setDataSource(lPath);
                mMediaManager.saveMedia();
            } else {
                if (!StringUtil.isNullOrEmpty(lLocalPath)) {    // 没有网络, 不下载本次的内容
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setOnCompletionListener(this);
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(lPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Release sits inside a try so a failing player cannot stop the cleanup, and the flags are
     * reset even when there was no player.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
        }
        mIsMediaPrepared = false;
        mIsMediaEnd = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 单点按下

                mDownMillis = System.currentTimeMillis();
                mIsOnTouch = true;

                // stop released the player earlier, so a fresh one is built before polling begins.
                if (mAudioReleased) {
                    mAudioReleased = false;
                    initAudio();
                }

                if (mHotViewListener != null) {
                    mHotViewListener.onLongClickStart();
                }

                // Each tick on the UI thread's looper works only while a player exists and nothing
                // is playing: the first tick calls prepareAsync, and onPrepared then starts
                // playback. Later ticks call start again once onCompletion has set mIsMediaEnd, so
                // the sound repeats for as long as the press lasts. The tick reposts itself after
                // 200 ms, and once mIsOnTouch is false the next tick does nothing, which ends the
                // loop.
                mAudioHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0 && mIsOnTouch) {

                            // 按住期间每200毫秒检查一次音频播放
                            if (mMediaPlayer != null && mIsMediaEnd) {
                                try {
                                    if (!mIsMediaPrepared) {    // 异步准备
                                        mIsMediaPrepared = true;
                                        mMediaPlayer.prepareAsync();
                                    } else {
                                        mMediaPlayer.start();
                                        mIsMediaEnd = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            mAudioHandler.sendEmptyMessageDelayed(0, 200);
                        }
                    }
                };

                mAudioHandler.sendEmptyMessage(0);

                // Returning true consumes DOWN, which is needed to receive the MOVE and UP events
                // that follow.
                return true;
            // CANCEL has no break and falls through to the UP handling.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:

                mIsOnTouch = false;

                if (mHotViewListener != null) {
                    mHotViewListener.onLongClickEnd();
                }

                // The hold threshold in seconds is heat_second when positive, else 3. With
                // heat_second 5, an UP after 5001 ms opens the popup but one at exactly 5000 ms
                // does not, since the test is strict.
                int heatSecondTime = 3;
                if(mAdData.heat_second > 0) {
                    heatSecondTime = mAdData.heat_second;
                }

                if (System.currentTimeMillis() - mDownMillis > heatSecondTime*1000) {
                    if (!mIsPopupViewShow) {
                        showPopup();
                    }
                }

                return true;
            case MotionEvent.ACTION_MOVE:

                // Uses the same threshold as UP, checked on each move, so the popup can open while
                // the finger is still down; mIsPopupViewShow keeps later moves from reopening it.
                int heatSecond = 3;
                if(mAdData.heat_second > 0) {
                    heatSecond = mAdData.heat_second;
                }

                if (System.currentTimeMillis() - mDownMillis > heatSecond*1000) {
                    if (!mIsPopupViewShow) {
                        showPopup();
                    }
                }

                return true;
        }

        // Other actions, such as ACTION_POINTER_DOWN from a second finger, are not consumed.
        return false;
    }

    @Override
    public void stop() {
        super.stop();
        mIsMediaPrepared = false;
        mIsMediaEnd = true;
        if (mIsOnTouch) {
            mIsOnTouch = false;
            if (mHotViewListener != null) {
                mHotViewListener.onLongClickEnd();
            }
        }
        releaseMediaPlayer();
        mAudioReleased = true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Lets the next 200 ms tick restart playback if the finger is still down.
        mIsMediaEnd = true;
    }

    private void showPopup() {

        // Without a network, or without popFile, basePath and style_code, this returns quietly,
        // and because mIsPopupViewShow stays false, later MOVE events try again.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }

        // 有弹框数据才能弹窗
        if (mAdData != null && mAdData.content != null && !StringUtil.isNullOrEmpty(mAdData.content.popFile)
                && !StringUtil.isNullOrEmpty(mAdData.basePath) && !StringUtil.isNullOrEmpty(mAdData.style_code)) {

            // 弹框数量一天之内不超过预定数量
            if (AdManager.getInstance(mContext).isShowLimitInDay(mAdData, mContext)) {
                return;
            }

            // 增加当前数量
            AdManager.getInstance(mContext).setShowCountInDay(mAdData, mContext);

            // Marked as shown here; the dismiss listener, the close button, taps on the popup and
            // the timeout each clear the flag.
            mIsPopupViewShow = true;

            String lPopupPath = mAdData.basePath + mAdData.content.popFile;

            // 渲染弹框页面
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            int popupViewId = Utils.getLayoutId(mContext, "ad_layout_hot_popup");
            View popupView = layoutInflater.inflate(popupViewId, null);

            LinearLayout layout_container = (LinearLayout) popupView.findViewById(Utils.getId(mContext, "layout_container"));

            String colorStr = "#F8F8F8";
            if (AdManager.getInstance(mContext).isNightMode()) {
                colorStr = "#383838";
            }
            // The background colour is fixed per mode: #F8F8F8 by day and #383838 at night.
            layout_container.setBackgroundColor(Color.parseColor(colorStr));

            ImageView iv_close = (ImageView) popupView.findViewById(Utils.getId(mContext, "iv_close"));

            // 设置内容视图
            int popup_view_width;
            int popup_view_height;

            int adWidth = mAdData.width;
            int adHeight = mAdData.height;

            // Example with no ad size: the width is 640 px and, if dip2px(25) returns 50, the
            // height is (640 - 100) * 0.3125 = 168.75, truncated to 168.
            if (adHeight == 0 || adWidth == 0) {
                adWidth = 640;
                popup_view_width = adWidth;
                popup_view_height = (int) ((adWidth - Utils.dip2px(mContext, 25) * 2) * 0.3125d);
            } else {
                // Otherwise the popup spans the screen minus 25 dp per side and keeps the ad's
                // aspect ratio. A 1080 px screen with 75 px margins and a 640x200 ad gives a width
                // of 930 and a height of 930 / 3.2 = 290.
                popup_view_width = AppConfigUtils.getScreenWidth() - Utils.dip2px(mContext, 25) * 2;
                popup_view_height = (int) ((popup_view_width) / ((double) adWidth / adHeight));
            }

            // 设置图片宽高
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(popup_view_width, popup_view_height);

            // With no popTheme the popup shows a plain image; "gif" loads the file into a web view
            // as GIF HTML, and any other theme also falls back to a plain image.
            if (mAdData.content == null || StringUtil.isNullOrEmpty(mAdData.content.popTheme)) {
                ImageView iv = new ImageView(mContext);
                Utils.setImageUrl(mContext, lPopupPath, iv, mAdData.type, false);
                layout_container.addView(iv, layoutParams);
            } else {
                if (mAdData.content.popTheme.equals("gif") && !StringUtil.isNullOrEmpty(lPopupPath)) {  // GIF

                    CustomerWebView webView = new CustomerWebView(mContext);

                    if (!StringUtil.isNullOrEmpty(lPopupPath)) {

                        // Tapping the GIF dismisses the popup, then reports the click, which goes on to
                        // the custom listener if one is set, else to the default handling.
                        webView.setData(Utils.getGifHtml(mContext, lPopupPath, false), new CustomerWebView.OnWebViewClickListener() {
                            @Override
                            public void onClick() {
                                mIsPopupViewShow = false;
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                                handlerClick(false, -1, -1, -1, -1);
                            }
                        });
                    }

                    layout_container.addView(webView, layoutParams);
                } else {    // 普通图片

                    ImageView iv = new ImageView(mContext);
                    Utils.setImageUrl(mContext, lPopupPath, iv, mAdData.type, false);

                    layout_container.addView(iv, layoutParams);
                }
            }

            // The close button only dismisses; unlike a tap on the popup, it reports no click.
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsPopupViewShow = false;
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });

            // Like the GIF tap, this path reports the click through handlerClick.
            popupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the click is reported before the dismissal, the reverse of the order
                    // used for the GIF tap.
                    handlerClick(false, -1, -1, -1, -1);
                    mIsPopupViewShow = false;
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });

            // The window is full width with wrapped height and is focusable; its animation style
            // is 0, because the entrance animation below runs on the content view instead.
            mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setAnimationStyle(0);
            mPopupWindow.setOutsideTouchable(false);
            // Every dismissal clears the flag, so a later hold can open a new popup.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIsPopupViewShow = false;
                }
            });
            Animation a = AnimationUtils.loadAnimation(mContext,
                    Utils.getAnimId(mContext, "ad_translate_alpha_in"));
            popupView.startAnimation(a);

            // The listener gets the view before showAtLocation, so it can change the view before
            // it appears.
            if (mShowPopupListener != null) {
                mShowPopupListener.onPopupShow(popupView);
            }
            // With NO_GRAVITY the y offset is measured from the top. Half the screen height minus
            // half the image height roughly centres the image, e.g. a 1920 px screen and a 290 px
            // image give 960 - 145 = 815.
            mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0,
                    -popup_view_height / 2 + AppConfigUtils.getScreenHeight() / 2);

            // 弹框停留时间控制
            int second = 4000;
            // ad.second is in seconds, so a value of 6 keeps the popup for 6000 ms; zero or
            // negative values keep the 4000 ms default.
            if (mAdData != null && mAdData.second > 0) {
                second = mAdData.second * 1000;
            }

            // After the delay the runnable posted on mHandler dismisses the popup only if it is
            // still marked as shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsPopupViewShow) {
                        return;
                    }

                    mIsPopupViewShow = false;
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            }, second);
        }
    }

    /**
     * Either listener may be null; each call site checks before use.
     */
    public void setListener(OnShowPopupListener showPopupListener, OnHotAdViewListener hotViewListener) {
        mShowPopupListener = showPopupListener;
        mHotViewListener = hotViewListener;
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);

        // Hiding this view, or an ancestor of it, stops any sound that is playing.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {    // 对用户屏幕不可见

            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                try {
                    mMediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            mMediaPlayer.start();
            mIsMediaEnd = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
