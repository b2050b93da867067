package com.solnorix.listeners;

import android.content.Context;
import android.webkit.WebView;

/**
 * Login, payment and payment signing are supplied by the host app. paySign returns its result to
 * the given WebView.
 */
public interface OnUserLoginOrPayListener {
    /**
     * 判断认证
     * 
     * context       APPDATA
     *
     */
	void userLogin(Context context);
	/**
     * 调起支付
     * 
     * context       APPDATA
     *
     */
	void pay(Context context);
	  /**
     * 支付签名，结果返回给h5
     * 
     * strong       待签名数据
     * webView      接收结果的页面
     */
	void paySign(String strong,WebView webView);
}
