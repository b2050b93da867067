/*
 * Acts as a feed row that picks a concrete ad view from the AdData inside a TopicBlock and hosts
 * it as its single child. getData(Object, int, int) clears the row and builds either a media
 * player view for video ads or one of three template views chosen by content.theme, wiring the
 * shared share and zoom listeners into it. The adData, mAdFeedMediaView and playing fields it sets
 * are then read by stopVideo, startVideo and isVideo, so those calls act only after a video ad has
 * been bound.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.widget.AdFeedMediaView;
import com.solnorix.view.AdFeedView;

import viva.reader.ad.util.GetAd;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.NetworkUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class AdBaseTemplateView extends LinearLayout implements TopicFragmentData {

    /**
     * Ad taken from the last bound TopicBlock; it is replaced even when getData then returns early
     * for an empty ad.
     */
    private AdData adData;

    /**
     * True from a startVideo that began playback until the next stopVideo or rebind; it keeps
     * startVideo from calling scrollStartPlay twice in a row.
     */
    private boolean playing;

    /**
     * Set only in the video branch and never cleared when a later bind picks a template, which is
     * why isVideo also checks the current ad type.
     */
    private AdFeedMediaView mAdFeedMediaView;

    private Context mContext;

    public AdBaseTemplateView(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public AdBaseTemplateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AdBaseTemplateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Left empty; binding happens in getData(Object, int, int).
     */
    @Override public void getData(Object model, Bundle bundle, LayoutInflater inflater,
        String cityCategory) {

    }

    @Override public void getData(Object model, ArticleCommentBar commentBar, XListView list,
        int size, int postion, boolean isListScrolling, int topbarH, int navbarH) {

    }

    @Override public void getData(Object model, int width, int type) {
        // Models other than TopicBlock are ignored and leave the row unchanged.
        if (model != null && model instanceof TopicBlock) {
            adData = ((TopicBlock) model).getAdData();

            if (StringUtil.isEmpty(adData.style_code)
                    && (adData.content == null || StringUtil.isEmpty(adData.content.theme))) {//防止出现空广告的情况
                // This return comes before removeAllViews, so the previous ad's child view stays
                // on screen while adData already points to the new empty ad.
                return;
            }
            // Rebinding resets playback state and drops the previous child, so only the newly
            // built ad view remains.
            playing = false;
            removeAllViews();
            String theme = adData.content == null ? null : adData.content.theme;
            // Video is chosen when either field says "MP4", and stopVideo, startVideo and isVideo
            // check the same two fields.
            if ("MP4".equals(adData.style_code) || (!StringUtil.isNullOrEmpty(theme) && theme
                .equals("MP4"))) {
                mAdFeedMediaView = new AdFeedMediaView(mContext);
                mAdFeedMediaView.setAdData(adData);
                mAdFeedMediaView.setShareListener(shareListener);
                mAdFeedMediaView.setBizZoomListener(zoomListener);
                addView(mAdFeedMediaView);
                // Every branch that adds a view sets feedAd_refersh to 1; a theme matching none of
                // the branches leaves the row empty and the flag untouched.
                adData.feedAd_refersh = 1;
            } else if (!StringUtil.isNullOrEmpty(theme)) {
                if ("big_img".equals(theme)) {//223模板
                    AdTemplate223View adTemplate223View = new AdTemplate223View(mContext);
                    adTemplate223View.setShareListener(shareListener);
                    // Each template is filled with getData(adData, -1, -1) before setAdData is
                    // handed the ad and the template view itself.
                    adTemplate223View.getData(adData, -1, -1);
                    adTemplate223View.setAdData(adData, adTemplate223View);
                    addView(adTemplate223View);
                    adData.feedAd_refersh = 1;
                } else if ("left_r".equals(theme)) {//224左文右图
                    AdTemplate224View adTemplate224View = new AdTemplate224View(mContext);
                    adTemplate224View.setShareListener(shareListener);
                    adTemplate224View.getData(adData, -1, -1);
                    adTemplate224View.setAdData(adData, adTemplate224View);
                    addView(adTemplate224View);
                    adData.feedAd_refersh = 1;
                } else if ("app_d".equals(theme)) {//224 app广告
                    // app_d reuses the 224 template; AdTemplate224View shows its download button
                    // only for this theme.
                    AdTemplate224View adTemplate224View = new AdTemplate224View(mContext);
                    adTemplate224View.setShareListener(shareListener);
                    adTemplate224View.getData(adData, -1, -1);
                    adTemplate224View.setAdData(adData, adTemplate224View);
                    addView(adTemplate224View);
                    adData.feedAd_refersh = 1;
                } else if ("mult_img".equals(theme)) {//233模板三图
                    AdTemplate233View adTemplate233View = new AdTemplate233View(mContext);
                    adTemplate233View.setShareListener(shareListener);
                    adTemplate233View.getData(adData, -1, -1);
                    adTemplate233View.setAdData(adData, adTemplate233View);
                    addView(adTemplate233View);
                    adData.feedAd_refersh = 1;
                }
            }
        }

    }


    /**
     * 分享监听
     */
    private OnShareListener shareListener = new OnShareListener() {
        @Override public void onShare(AdData adData) {
            // Share taps are forwarded to GetAd with the row's own context.
            GetAd.instance().adShare(mContext, adData);
        }

        @Override public void onJumpApp(Context context, AdData adData) {
            // The context argument is not used; the click is handled with mContext and a null
            // third argument.
            TopicItemClickUtil.adOnClick(mContext, adData, null);
        }
    };

    /**
     * 监听全屏
     */
    private AdFeedView.OnBizPlayerViewZoomListener zoomListener =
        new AdFeedView.OnBizPlayerViewZoomListener() {

            @Override
            public void onZoomOut() {
                // Only the zoom-out callback is overridden; it raises the global
                // VideoHelper.isADFullScreen flag, which nothing in this class resets.
                VideoHelper.isADFullScreen = true;
            }
        };

    public void stopVideo() {
        if (adData != null && isMp4Ad() && mAdFeedMediaView != null) {
            // Clearing playing here lets the next startVideo start playback again.
            playing = false;
            mAdFeedMediaView.close();
        }
    }

    public void startVideo() {
        // Playback starts only on Wi-Fi and only if not already started, so repeated calls reach
        // scrollStartPlay once until stopVideo or a rebind clears playing.
        if (adData != null && isMp4Ad() && mAdFeedMediaView != null
                && NetworkUtil.isWifiConnected(mContext) && !playing) {
            playing = true;
            mAdFeedMediaView.scrollStartPlay();
        }
    }

    /**
     * Ad是否为视频Ad
     */
    public boolean isVideo(){
        // A non-null mAdFeedMediaView alone is not enough, because it survives a rebind to a
        // non-video ad.
        if(adData!=null && isMp4Ad() && mAdFeedMediaView!=null){
            return true;
        }else{
            return false;
        }
    }

    private boolean isMp4Ad() {
        // Assumes adData is non-null, which each caller checks first; calling equals on the
        // literal keeps a null style_code or theme from throwing.
        return "MP4".equals(adData.style_code)
                || (adData.content != null && "MP4".equals(adData.content.theme));
    }

}
