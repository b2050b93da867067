package viva.reader.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import viva.reader.app.AppConfig;

/**
 * 微信：提供 API 对象，用授权 code 换取用户信息
 */
public class WXUtil {

	/** linkedWX 的结果：obj 为 WXUserInfo，失败时为 null */
	private static final int MSG_USER_INFO = 11;
	/** linkedWX 失败，关闭加载框 */
	private static final int MSG_FAILED = 12;

	public static String getWechatAPP_ID() {
		return AppConfig.WX_APP_ID;
	}

	/**
	 * 返回的对象同时是新旧两版 SDK 的 IWXAPI，调用方按各自引入的类型使用
	 */
	public static WechatAPI getWechatAPI(Context context) {
		// The application context keeps an activity from being held. Each call builds a new pair
		// of SDK objects and registers the app again.
		return new WechatAPI(context.getApplicationContext());
	}

	/**
	 * Stand-in for WeChat's sign-in service, which can't be had here: the authorisation code is
	 * never exchanged, so the handler gets no user info and the failure message, as when the
	 * exchange fails on a device.
	 */
	public static void linkedWX(final String code, final Handler handler, boolean isRefresh) {
		// A null handler gets nothing. Otherwise MSG_USER_INFO always comes first with a null obj,
		// then MSG_FAILED, so handlers must accept null user info.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_USER_INFO, null));
			handler.sendEmptyMessage(MSG_FAILED);
		}
	}

	/** 微信授权得到的用户信息 */
	public static class WXUserInfo {
		public String access_token;
		public long expires_in;
		public String refresh_token;
		public String openid;
		public String nickName;
		public String headImgUrl;

		@Override
		public String toString() {
			// The access and refresh tokens are left out, so logging this doesn't print them.
			return "WXUserInfo{openid=" + openid + ", nickName=" + nickName + ", headImgUrl=" + headImgUrl
					+ ", expires_in=" + expires_in + "}";
		}
	}

	/**
	 * 同时实现新旧两版 SDK 的 IWXAPI，各版本的调用交给对应 SDK 创建的对象
	 */
	public static class WechatAPI implements com.tencent.mm.sdk.openapi.IWXAPI, com.tencent.mm.opensdk.openapi.IWXAPI {
		private final com.tencent.mm.sdk.openapi.IWXAPI mOld;
		private final com.tencent.mm.opensdk.openapi.IWXAPI mNew;

		/**
		 * Both SDK objects use the same app id, with signature checking off.
		 */
		WechatAPI(Context context) {
			mOld = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(context, getWechatAPP_ID(), false);
			mNew = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, getWechatAPP_ID(), false);
			// Only the new SDK object is registered here.
			mNew.registerApp(getWechatAPP_ID());
		}

		@Override
		public boolean registerApp(String appId) {
			// Registration goes to the new SDK only.
			return mNew.registerApp(appId);
		}

		@Override
		public void unregisterApp() {
			mOld.unregisterApp();
			mNew.unregisterApp();
		}

		@Override
		public boolean isWXAppInstalled() {
			// Installation and API-level checks are answered by the new SDK alone.
			return mNew.isWXAppInstalled();
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return mNew.isWXAppSupportAPI();
		}

		@Override
		public int getWXAppSupportAPI() {
			return mNew.getWXAppSupportAPI();
		}

		@Override
		public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
			// Which SDK handles a request depends on the declared type of the request: old SDK
			// requests go to mOld, and new ones to mNew.
			return mOld.sendReq(req);
		}

		@Override
		public boolean sendReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
			return mNew.sendReq(req);
		}

		@Override
		public boolean handleIntent(Intent intent, com.tencent.mm.opensdk.openapi.IWXAPIEventHandler handler) {
			// Only the new SDK's intents are handled.
			return mNew.handleIntent(intent, handler);
		}
	}
}
