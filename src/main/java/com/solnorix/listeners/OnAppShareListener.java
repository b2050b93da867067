package com.solnorix.listeners;

/**
 * Callback to the host app for sharing. The parameters are title, content, link and image URL, in
 * that order.
 */
public interface OnAppShareListener
{
    /**
     * 分享功能
     *
     * sharTitle       分享标题
     * shreContent     分享主题内容
     * shreUrl         分享链接
     * shreImageUrl    分享图片主题
     *
     */
    public void onShare(String sharTitle, String shreContent, String shreUrl ,String shreImageUrl);
}
