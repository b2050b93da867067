package com.bravator.sdk;

/** 开屏广告事件监听器 */
public interface WQSplashAdListener {
    /**
     * 请求广告完毕，如果无广告则通知
     * 
     * @param ready
     *            是否有广告
     */
    void onSplashAdRequestLoaded(boolean ready);

    /** 请求广告失败 */
    void onSplashAdRequestFailed();

    /** 开屏广告展示 */
    void onSplashPresent();

    /** 开屏广告消失 */
    void onSplashDismiss();

    /** 视频广告播放完成 */
    void onSplashAdVideoPlayEnd();

    /** 视频广告重新播放 */
    void onSplashAdVideoReplay();  
}
