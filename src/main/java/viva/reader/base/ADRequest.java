/*
 * Sends ad exposure and click monitoring requests for TopicItem ads, along with matching ping-back
 * events. adExposureMonitor and adClickMonitor choose a path by getAdPlatformId(). For 0 they fill
 * the ad's own monitor URL template through buildMonitorUrl and send it on a new thread via
 * requestShowAD or requestClickAD. For other values they send the URL lists from getPm() or
 * getCm() directly. buildMonitorUrl reads device identifiers into the shared static fields; it
 * caches the IMEI and Android id after the first read but refreshes MAC and IP from the current
 * Wi-Fi connection on every call.
 */
package viva.reader.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaGeneralUtil;

public class ADRequest {
	public static String TAG = "ADRequest";
	/**
	 * Cached after the first read. A null value, or a device id that may not be read, is replaced
	 * by "" before use, so later calls never retry reading it.
	 */
	public static String mImei = null;// 终端设备号(手机的IMEI号或Android的Device
										// ID)
	public static String mMac = null; // MAC地址
	public static String mIp = null; // IP地址
	public static String mAndroidId = null; // Android平台专用

	/**
	 * 广告曝光监测统一处理
	 * 
	 * @param location
	 *            : 广告位出现的位置
	 * @param model
	 *            : 广告数据。如果model.url为""或null则不监测曝光
	 */
    public static void adExposureMonitor(final Context context,final String location,final TopicItem model) {
        // The application-wide map from ad id to the time its exposure was last sent is created
        // lazily here, so the lookups below can assume it exists.
        if(VivaApplication.getInstance().expusureAd == null){
            VivaApplication.getInstance().expusureAd = new HashMap<>();
        }

        // Ads whose URL is null, empty or the text "null" are not monitored at all; click
        // monitoring uses the same test.
        if(model != null && model.getUrl() != null && !"".equals(model.getUrl())&& !"null".equals(model.getUrl())){//广告数据不为空，广告点击地址不为空
            long currentTime = System.currentTimeMillis();//当前运行时间
            // Drops a repeat exposure of the same id when its stored send time falls within the
            // window checked here; this file records that time only on the platform-0 path.
            if(VivaApplication.getInstance().expusureAd.get(model.getId()) != null && currentTime - VivaApplication.getInstance().expusureAd.get(model.getId()) <= 20 *60){
                return;
            }
        	// Platform id 0 means the ad carries its own exposure template, which buildMonitorUrl
        	// fills with device ids; any other id uses the ready-made URL batches from getPm().
        	if(model.getAdPlatformId() == 0){
        		
        		requestShowAD(context, 
        				model.getExposureMonitor(), 
        				String.valueOf(model.getId()), true);
    		
            PingBackBean bean = new PingBackBean("00020002", "", "", "");
            PingBackExtra extra = new PingBackExtra();
            extra.setMap("e39", String.valueOf(model.getId()));
            extra.setMap("e49", String.valueOf(model.getStypeid()));
            extra.setMap("e42", "");
            extra.setMap("e43", "");
            extra.setMap("e48", location);
            extra.setMap("e52", "");
            extra.setMap("e53", "");
            bean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(bean, context);
            	// The extra URL in getExt() is requested only when URLUtil sees an http: URL, so
            	// https and other schemes are skipped.
            	if(!TextUtils.isEmpty(model.getExt())){// 开始加载广告点击监测
                    if(URLUtil.isHttpUrl(model.getExt())) {
                        HttpHelper helper = new HttpHelper();
                        helper.exposureAd(model.getExt());
                    }
                }
            // The send time is recorded after the request is handed off, so a request that fails
            // inside requestShowAD still counts as sent for the repeat check.
            if(VivaApplication.getInstance().expusureAd != null && model != null){
                VivaApplication.getInstance().expusureAd.put(model.getId(),System.currentTimeMillis());
            }
        	}else{
                if(model.getPm() != null && model.getPm().size() > 0) {
                    // 按延迟秒数分批发送平台返回的曝光监测链接
                    for (Map.Entry<Integer, String> entry : model.getPm().entrySet()) {
                        // Each map key is a delay in seconds and each value a JSON array of URLs;
                        // a negative delay is clamped to 0, so key 3 fires after 3000 ms and key
                        // -2 fires at once.
                        int seconds = entry.getKey();
                        if (seconds < 0) {
                            seconds = 0;
                        }
                        // Posting to the main looper makes each delayed batch run on the UI
                        // thread; one Handler is created per entry, but all of them share that
                        // looper.
                        Handler handler = new Handler(context.getMainLooper());
                        try {
                            JSONArray exposureUrlArray = new JSONArray(entry.getValue());
                            handler.postDelayed(new DelayedExposureTask(exposureUrlArray, context), seconds * 1000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Sent once per exposure, right after the batches are scheduled rather than
                    // after they are delivered.
                    PingBackBean bean = new PingBackBean("00020005", "", "", "");
                    PingBackExtra extra = new PingBackExtra();
                    extra.setMap("e71", String.valueOf(model.getAdPlatformId()));
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, context);
                }
        	}

        }
    }
	/**
	 * 广告点击监测统一处理
	 * 
	 * @param location
	 *            : 广告位所在的App页面的信息。
	 * @param model
	 *            : 广告数据。如果model.url为""或null则不监测点击
	 */

	public static void adClickMonitor(final Context context, String location,final TopicItem model) {
		if(model != null && model.getUrl() != null && !model.getUrl().equals("") && !model.getUrl().equals("null")){//广告数据不为空，点击地址不为空

			// Platform 0 fills the ad's click template; other platforms send every URL in the JSON
			// array from getCm() as is.
			if (model.getAdPlatformId() == 0) {
				requestClickAD(context, model.getClickMonitor(),
						String.valueOf(model.getId()), true);
                    PingBackBean bean = new PingBackBean("00020003", "", "", "");
                    PingBackExtra extra = new PingBackExtra();
                    extra.setMap("e39", String.valueOf(model.getId()));
                    extra.setMap("e53", model.getSource());
                    extra.setMap("e52", "");
                    extra.setMap("e43", "");
                    extra.setMap("e41", "");
                    extra.setMap("e49", "");
                    extra.setMap("e42", "");
                    extra.setMap("e48", location);
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, context);
			}else{
				// 逐个发送平台返回的点击监测链接，并记录点击事件
				try {
					// An empty getCm() sends neither requests nor the ping-back; a malformed array
					// throws before any request or the ping-back is sent.
					if (!StringUtil.isEmpty(model.getCm())) {
						JSONArray clickUrlArray = new JSONArray(model.getCm());
						for (int i = 0; i < clickUrlArray.length(); i++) {
							String clickUrl = clickUrlArray.optString(i);
							if (null != clickUrl) {
								VivaGeneralUtil.sendHttpRequest(context,
										new VivaHttpRequest(clickUrl,
												VivaHttpRequest.GET));
								Log.i(TAG, "cm:" + clickUrl);
							}
						}
						
						PingBackBean bean = new PingBackBean("00020006", "", "", "");
						PingBackExtra extra = new PingBackExtra();
						extra.setMap("e71", String.valueOf(model.getAdPlatformId()));
						bean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(bean, context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 构建监测链接
	 * 
	 * @param context
	 * @param monitorUrl
	 * @param adId
	 * @return
	 */
	static String buildMonitorUrl(Context context, String monitorUrl,
			String adId) {
		// Stays null only when monitorUrl is null, which requestClickAD and requestShowAD rule out
		// before calling.
		String resulturl = null;
		if (monitorUrl != null) {
			// 获取IMEI号
			if (mImei == null) {
				mImei = DeviceUtil.getDeviceId(context);
			}

			WifiManager wfManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wfManager != null) {
				WifiInfo wfInfo = wfManager.getConnectionInfo();
				if (wfInfo != null) {
					mMac = wfInfo.getMacAddress();
					// getIpAddress gives the IPv4 address with its first octet in the lowest byte,
					// and 0 when there is no address.
					int ipaddress = wfInfo.getIpAddress();
					if (ipaddress == 0) {
						mIp = "";
					} else {
						mIp = (ipaddress & 0xFF) + "." + ((ipaddress >> 8) & 0xFF)
								+ "." + ((ipaddress >> 16) & 0xFF) + "."
								+ (ipaddress >> 24 & 0xFF);
					}
				}
			}
			// 获取ANDroid id
			if (mAndroidId == null) {
				mAndroidId = ""
						+ android.provider.Settings.Secure.getString(context
								.getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID);
			}

			if (mImei == null) {
				mImei = "";
			}
			// Substituting "" for a missing MAC means MD5.md5 is always given a string.
			if (mMac == null) {
				mMac = "";
			}
			if (mAndroidId == null) {
				mAndroidId = "";
			}

			// The placeholders are regular expressions, so their braces are escaped. Identifiers
			// are sent hashed with MD5, the OS is fixed at 0 and the IP is sent as is. For
			// example, "os={{OS}}&id={{ADID}}" with adId "42" becomes "os=0&id=42&requesttime="
			// plus the current milliseconds.
			resulturl = monitorUrl.replaceAll("\\{\\{OS\\}\\}", "0")
					.replaceAll("\\{\\{IMEI\\}\\}", MD5.md5(mImei))
					.replaceAll("\\{\\{MAC\\}\\}", MD5.md5(mMac))
					.replaceAll("\\{\\{AndroidID\\}\\}", MD5.md5(mAndroidId))
					.replaceAll("\\{\\{IP\\}\\}", mIp + "");

			// With a null adId the {{ADID}} placeholder stays in the URL unchanged.
			if (adId != null) {
				resulturl = resulturl.replaceAll("\\{\\{ADID\\}\\}", adId);
			}

			// 移除IOS端设备号
			resulturl = resulturl.replaceAll("\\{\\{MAC1\\}\\}", "")
					.replaceAll("\\{\\{IDFA\\}\\}", "")
					.replaceAll("\\{\\{OpenUUID\\}\\}", "")
					.replaceAll("\\{\\{AndroidID1\\}\\}", "")
					.replaceAll("\\{\\{DUID\\}\\}", "");

			// 附加上当前请求时间
			long requesttime = System.currentTimeMillis();
			// The timestamp is appended with "&", so the template is expected to already contain a
			// query string.
			resulturl = resulturl + "&requesttime=" + requesttime;
			Log.d(TAG, "resulturl:" + resulturl);
		}
		return resulturl;
	}

	/**
	 * 发送曝光广告点击监测
	 * 
	 * @param context
	 * @param monitorUrl
	 *            : 点击监测链接
	 * @param adId
	 *            : 广告id(mId)
	 * @param isNew
	 *            :true在新线程中发送，false在当前线程发送
	 */
	public static void requestClickAD(Context context, String monitorUrl,
			String adId, boolean isNew) {
		try {
			if (monitorUrl != null && !"".equals(monitorUrl) && !"null".equals(monitorUrl)) {
				// The logged URL comes from a separate buildMonitorUrl call, so its requesttime
				// can differ from the one actually sent.
				Log.i(TAG, "ClickAD: "
						+ buildMonitorUrl(context, monitorUrl, adId));

				HttpReq httpReq = new HttpReq(context);

				if (isNew) {
					// 启用新线程发出请求，不影响原线程使用，如打开新页面的动作不影响。
					new ClickMonitorThread(httpReq, context, monitorUrl, adId)
							.start();
				} else {
					httpReq.requestURL(buildMonitorUrl(
							context, monitorUrl, adId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, e.getMessage());
		}
	}

	/**
	 * 发送广告曝光监测
	 * 
	 * @param context
	 * @param monitorUrl
	 *            : 曝光监测
	 * @param adId
	 *            : 广告id(mId)
	 * @param isNew
	 *            : true在新线程中发送，false在当前线程发送
	 */
	public static void requestShowAD(Context context, String monitorUrl,
			String adId, boolean isNew) {
		// Here the checks and the logging call sit outside the try, so only errors from creating
		// the request or starting or running it on this thread are caught.
		if (monitorUrl != null && !"".equals(monitorUrl) && !"null".equals(monitorUrl)) {
			Log.i(TAG, "ShowAD: " + buildMonitorUrl(context, monitorUrl, adId));

			try {
				HttpReq httpReq = new HttpReq(context);
				if (isNew) {
					// 启用新线程发出请求，不影响原线程使用，如打开新页面的动作不影响。
					new ShowMonitorThread(httpReq, context, monitorUrl, adId)
							.start();
				} else {
					httpReq.requestURL(buildMonitorUrl(
							context, monitorUrl, adId));
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, e.getMessage());
			}
		}
	}


	/** Sends the filled click monitor URL off the calling thread. */
	static class ClickMonitorThread extends Thread {
		private final HttpReq httpReq;
		private final Context context;
		private final String monitorUrl;
		private final String adId;

		ClickMonitorThread(HttpReq httpReq, Context context, String monitorUrl, String adId) {
			this.httpReq = httpReq;
			this.context = context;
			this.monitorUrl = monitorUrl;
			this.adId = adId;
		}

		@Override
		public void run() {
			// The URL is built on this background thread, so its requesttime reflects when the
			// thread runs, not when it was created.
			httpReq.requestURL(buildMonitorUrl(context, monitorUrl, adId));
		}
	}

	/** Sends the filled exposure monitor URL off the calling thread. */
	static class ShowMonitorThread extends ClickMonitorThread {
		/**
		 * Behaves exactly like ClickMonitorThread; only the type differs.
		 */
		ShowMonitorThread(HttpReq httpReq, Context context, String monitorUrl, String adId) {
			super(httpReq, context, monitorUrl, adId);
		}
	}

	/** Sends one delayed batch of platform exposure URLs. */
	static class DelayedExposureTask implements Runnable {
		private final JSONArray exposureUrlArray;
		private final Context context;

		DelayedExposureTask(JSONArray exposureUrlArray, Context context) {
			this.exposureUrlArray = exposureUrlArray;
			this.context = context;
		}

		@Override
		public void run() {
			// Each URL in the batch is requested in order with no check on its content, unlike the
			// null-checked click URLs.
			for (int i = 0; i < exposureUrlArray.length(); i++) {
				String url = exposureUrlArray.optString(i);
				VivaGeneralUtil.sendHttpRequest(context, new VivaHttpRequest(url, VivaHttpRequest.GET));
				Log.i(TAG, "pm:" + url);
			}
		}
	}
}
