package com.bravator.sdk;

/** 插屏广告事件监听器 */
public interface WQInterstitialAdListener {
    /**
     * 请求广告完毕，如果无广告则通知
     * 
     * @param ready
     *            是否有广告
     */
    void onInterstitialAdRequestLoaded(boolean ready);

    /** 请求广告失败 */
    void onInterstitialAdFailed();

    /** 广告展示出来了 */
    void onInterstitialAdPresent();

    /** 插屏广告消失 */
    void onInterstitialAdDismiss();

    /** 视频广告播放完成 */
    void onInterstitialAdVideoPlayEnd();

    /** 视频广告重新播放 */
    void onInterstitialAdVideoReplay();   
}
