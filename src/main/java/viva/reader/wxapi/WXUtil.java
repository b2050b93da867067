package viva.reader.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import viva.reader.app.AppConfig;
import viva.reader.util.AppUtil;
import viva.reader.util.VivaLog;

/**
 * 微信：提供 API 对象，用授权 code 换取用户信息
 */
public class WXUtil {

	private static final String TAG = "WXUtil";
	/** 与 AppConfig.WX_APP_ID 配对的 AppSecret，发布时填写 */
	private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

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
		return new WechatAPI(context.getApplicationContext());
	}

	/**
	 * 在后台用授权 code 换取 access_token，再取用户信息，结果通过 handler 发回
	 */
	public static void linkedWX(final String code, final Handler handler, boolean isRefresh) {
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				WXUserInfo info = null;
				try {
					JSONObject token = getJson("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
							+ getWechatAPP_ID() + "&secret=" + WX_APP_SECRET + "&code="
							+ URLEncoder.encode(code, "UTF-8") + "&grant_type=authorization_code");
					if (token != null && token.has("access_token")) {
						info = new WXUserInfo();
						info.access_token = token.optString("access_token");
						info.expires_in = token.optLong("expires_in");
						info.refresh_token = token.optString("refresh_token");
						info.openid = token.optString("openid");
						JSONObject user = getJson("https://api.weixin.qq.com/sns/userinfo?access_token="
								+ info.access_token + "&openid=" + info.openid);
						if (user != null) {
							info.nickName = user.optString("nickname");
							info.headImgUrl = user.optString("headimgurl");
						}
					}
				} catch (Exception e) {
					VivaLog.w(TAG, e.getMessage());
					info = null;
				}
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(MSG_USER_INFO, info));
					if (info == null) {
						handler.sendEmptyMessage(MSG_FAILED);
					}
				}
			}
		});
	}

	private static JSONObject getJson(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} finally {
			connection.disconnect();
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

		WechatAPI(Context context) {
			mOld = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(context, getWechatAPP_ID(), false);
			mNew = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, getWechatAPP_ID(), false);
			mNew.registerApp(getWechatAPP_ID());
		}

		@Override
		public boolean registerApp(String appId) {
			return mNew.registerApp(appId);
		}

		@Override
		public void unregisterApp() {
			mOld.unregisterApp();
			mNew.unregisterApp();
		}

		@Override
		public boolean isWXAppInstalled() {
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
			return mOld.sendReq(req);
		}

		@Override
		public boolean sendReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
			return mNew.sendReq(req);
		}

		@Override
		public boolean handleIntent(Intent intent, com.tencent.mm.opensdk.openapi.IWXAPIEventHandler handler) {
			return mNew.handleIntent(intent, handler);
		}
	}
}
