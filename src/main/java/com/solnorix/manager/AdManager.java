/*
 * Keeps the ad catalogue for the app and turns it into views, lists and click actions.
 * Initialization sends /init on the calling thread and fills a map of own ads. A main-thread
 * handler then starts the /sp and /noChAd third-party fetches, and the /sp result is what reports
 * success or failure to the init listener. Query methods merge own and third-party entries by tag,
 * type and position. Click methods either start the matching screen or intent, or, when told not
 * to forward, only report whether the action is supported. A single instance holds all of this
 * shared state until exitAdSDK clears it.
 */
package com.solnorix.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnorix.activity.AdDetailActivity;
import com.solnorix.activity.AdInterActivity;
import com.solnorix.api.AdApi;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.listeners.OnAppShareListener;
import com.solnorix.listeners.OnGetDataListener;
import com.solnorix.listeners.OnLoadImageListener;
import com.solnorix.listeners.OnMusicPlayListener;
import com.solnorix.listeners.OnMusicPlayStatusSdkToH5Listener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.listeners.OnUserLoginOrPayListener;
import com.solnorix.listeners.OnVideoGradeSuccessListener;
import com.solnorix.model.AdAppInfo;
import com.solnorix.model.AdData;
import com.solnorix.model.AppDownLoadModel;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.service.DownloadService;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.CacheFile;
import com.solnorix.utils.FileUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.PositionComparator;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdPlayerView;
import com.solnorix.view.AdMagView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import viva.reader.system.SystemFunctionUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;

/**
 * Singleton holder of three ad maps. Own ads from /init and /getAd are marked adFrom 0; the /sp
 * and /noChAd ads are marked adFrom 1. Each map is keyed by space, by space plus planId for
 * MAG_INTER, or by tag, "-" and position for BIZ_DIRECT. A later entry with the same key replaces
 * the earlier one.
 */
public class AdManager {

	private static AdManager sInstance;
	/**
	 * Own ads, filled by doInit and getDefaultRemoteAdData and read by almost every query below.
	 * ConcurrentHashMap lets worker-thread fetches write while UI code iterates.
	 */
	private ConcurrentHashMap<String, AdData> mAdDatasMap = new ConcurrentHashMap<String, AdData>();
	/**
	 * Third-party ads from /sp. fetchDefaultThirdPartyAd clears and rebuilds this map only when
	 * the response holds at least one item.
	 */
	private ConcurrentHashMap<String, AdData> mThirdPartyAdDatasMap = new ConcurrentHashMap<String, AdData>();
	/**
	 * Ads from /noChAd. getSingleAdData reads them only for FOOT_BAN, as the fallback when no own
	 * ad of level other than 4 matches.
	 */
	private ConcurrentHashMap<String, AdData> mOtherThirdPartyAdDatasMap = new ConcurrentHashMap<String, AdData>();
	
	private Context mContext;
	/**
	 * Read by showInterView. The interstitial launches only while this is true.
	 */
	private boolean mIsInterViewValid = true;
	/**
	 * The context passed to the latest showInterView call, cleared by exitAdSDK.
	 */
	private Context mInterContext;
	private OnShareListener mInterShareListener;
	
	/**
	 * What values for mHandler. Both outcomes of /init lead to the same third-party fetches.
	 */
	private static final int FETCH_SELF_SUCCESS = 0;
	private static final int FETCH_SELF_FAIL = 1;
	
	/**
	 * Public so other code can post a URL string in msg.obj. The handler loads it into a lazily
	 * created off-screen WebView.
	 */
	public static final int CLICK_LOAD_WEBVIEW = 4;
	public static final int INIT_SUCCESS = 5;
	public static final int INIT_FAIL = 6;
	
	private Handler mHandler;
	private AdApi mAdApi; 
	
	private OnShareListener mCurrentMediaShareListener = null;
	private OnLoadImageListener onLoadImageListener = null;
	private OnUserLoginOrPayListener onUserLoginOrPayListener = null;
	private OnVideoGradeSuccessListener onVideoGradeSuccessListener = null;
	private OnMusicPlayListener onMusicPlayListener = null;
	private OnMusicPlayStatusSdkToH5Listener onMusicPlayStatusSdkToH5Listener = null;
	
	/**
	 * 1 means night mode (see isNightMode). Any other value counts as day.
	 */
	private int mScreenMode = 0;
	/**
	 * Once true, showInterView stops launching interstitials. doInit resets it to false and
	 * exitAdSDK sets it to true.
	 */
	public boolean mEnterHome = false; 
	public boolean mWifi = true;
	private WebView mWebView;
	public PopupWindow mPopupWindow = null;
	
	
	private List<String> mCurrentFocusChannels = new ArrayList<String>();
	private List<String> mCurrentFocusPlanIds = new ArrayList<String>();
	public static boolean mIsShareHomePage = true;
	/**
	 * Time of the last setCurrentClearTime call. It starts at construction time.
	 */
	private long mCurrentClearTime = System.currentTimeMillis();
	/**
	 * Start time of the last /sp request, used to drop further /sp requests that come within two
	 * seconds.
	 */
	private long mLastRequestTime = 0l;
	/**
	 * Static state handed to AdDetailActivity. forwardAdDetail and forwardAdDetailFromApp fill it
	 * just before they start that activity.
	 */
	public static AdData mCurrentAdData;
	public static boolean mIsHiddenShare;
	public static boolean mIsHiddenNav;
	public static OnShareListener mCurrentShareListener;
	public static OnAppShareListener mCurrentAppShareListener;
	/**
	 * Reopen interval taken from the F_OPEN ad's reopen field. getOpenDataInterval raises any
	 * value under 15 back to 20.
	 */
	private int mOpenDataInterval = 20;
	/**
	 * Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
	 */
	private int deleteCacheTime = 1000 * 60 *60 * 2;
	
	
	/**
	 * Callback for initAdSDK. It receives true with a null message, or false with the init error
	 * text. It is called on the main thread, because mHandler posts it.
	 */
	public interface OnInitResultListener {
		public void onResult(boolean success, String errorMsg);
	}
	
	/**
	 * Stores the short side as width and the long side as height, so the values do not depend on
	 * orientation. It also stores the screen diagonal in inches: the pixel diagonal divided by 160
	 * times the density. For example, 1080x1920 at density 3 gives sqrt(1166400 + 3686400) ≈
	 * 2202.9 pixels, and 2202.9 / 480 ≈ 4.59 inches.
	 */
	private AdManager(Context context) {
		mContext = context;
		
		int width = DeviceUtil.getScreenWidth2(context);
		int height = DeviceUtil.getScreenHeight2(context);
		if(width <= height){
			AppConfigUtils.setScreenWidth(width);
			AppConfigUtils.setScreenHeight(height);
		}else{
			AppConfigUtils.setScreenWidth(height);
			AppConfigUtils.setScreenHeight(width);
		}
		double d = width * width + height * height;
		double sqrt = Math.sqrt(d);
		double density160 = 160 * DeviceUtil.getDensity(context);
		AppConfigUtils.setScreenSize((float) (sqrt / density160));
		
		mAdApi = AdApi.getInstance(context);
		// Bound to the main looper, so every case below runs on the UI thread even when a worker
		// thread posts the message. That is why the listener callbacks and the WebView work belong
		// here.
		mHandler = new Handler(mContext.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Whether /init succeeded or failed, the init listener is not answered here.
				// fetchDefaultThirdPartyAd sends INIT_SUCCESS or INIT_FAIL later.
				// fetchThirdPartyAd runs with isRecall set, so that reply happens.
				case FETCH_SELF_SUCCESS: {
					fetchThirdPartyAd(true, true);
					fetchAdDataOfThirdParty(true);
					break;
				}
				
				case FETCH_SELF_FAIL: {
					fetchThirdPartyAd(true, true);
					fetchAdDataOfThirdParty(true);
					break;
				}
				
				case INIT_SUCCESS: {
					if (mListener != null) {
						mListener.onResult(true, null);
					}
					break;
				}
				
				case INIT_FAIL: {
					if (mListener != null) {
						mListener.onResult(false, "初始化错误");
					}
					break;
				}
				
				// The WebView is created once on first use and kept. Each later message only loads
				// a new URL into it. A message without obj is ignored.
				case CLICK_LOAD_WEBVIEW : {
					if (mWebView == null) {
						mWebView = new WebView(mContext);
					}
					if (msg.obj != null) {
						String adData = (String)msg.obj;
						try {
							mWebView.loadUrl(adData);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				}
			}
		};
	}

	/**
	 * Creates the instance lazily from the first context passed. Later contexts are ignored until
	 * exitAdSDK sets sInstance to null.
	 */
	public static AdManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdManager(context);
		}
		return sInstance;
	}
	
	/**
	 * The field is cleared only after dismiss returns normally. If dismiss throws, the reference
	 * stays in place.
	 */
	public void dismissPopupWindow() {
		if (mPopupWindow != null) {
			try {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setAdScreenMode(int config) {
		mScreenMode = config;
	}
	
	public int getAdScreenMode() {
		return mScreenMode;
	}
	
	public boolean isNightMode() {
		return mScreenMode == 1;
	}
	
	/**
	 * Merges the given pairs over AdApi's current parameters and writes the result back. A pair
	 * with an empty key or value is skipped, so it can neither add nor blank out a parameter. A
	 * non-empty value replaces the old one for that key.
	 */
	public void setUserInfo(HashMap<String, String> params) {
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.putAll(AdApi.getInstance(mContext).getParams());
		
		if (params != null && params.size() > 0) {
			Set<Entry<String, String>> entrySet = params.entrySet();
			for (Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				String value = entry.getValue();
				if ((!StringUtil.isNullOrEmpty(key))
						&& (!StringUtil.isNullOrEmpty(value))) {
					if (requestParams.containsKey(key)) {
						requestParams.remove(key);
						requestParams.put(key, value);
					} else {
						requestParams.put(key, value);
					}
				}
			}
		}
		AdApi.getInstance(mContext).setParams(requestParams);
	}
	
	
	@Deprecated
	public void initAdSDK(String baseUrl, String apiEnd, HashMap<String, String> params, OnInitResultListener listener) {
		AdApi.getInstance(mContext).setApiEnd(baseUrl, apiEnd);
		doInit(params, listener, "");
	}
	
	/**
	 * Sets the API base before doInit, because every request built in doInit goes through
	 * buildApiUrl. doInit makes the /init request on the calling thread.
	 */
	public void initAdSDK(String baseUrl, String apiEnd, HashMap<String, String> params, OnInitResultListener listener, String appId) {
		AdApi.getInstance(mContext).setApiEnd(baseUrl, apiEnd);
		doInit(params, listener, appId);
	}
	
	private OnInitResultListener mListener;
	
	/**
	 * Builds the request parameters in this order: caller params, then user-info params on top
	 * (later keys win), then appId and androidid. It runs /init and fills mAdDatasMap, then posts
	 * FETCH_SELF_SUCCESS or FETCH_SELF_FAIL. Any exception on the way posts FETCH_SELF_FAIL, so
	 * the third-party fetch and the listener reply still take place.
	 */
	private void doInit(HashMap<String, String> params,
			final OnInitResultListener mListener, String appId) {
		
		mEnterHome = false;
		
		this.mListener = mListener;
		
		try {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			if (params != null && params.size() > 0) {
				requestParams.putAll(params);
			}
			requestParams.putAll(AdApi.getInstance(mContext).getUserInfoParams());
			if (!StringUtil.isNullOrEmpty(appId)) {
				requestParams.put("appId", appId);
			}else {
				requestParams.put("appId", "cd");
			}
			requestParams.put("androidid", DeviceUtil.getAndroidId(mContext));
			
			// Reads the cached "params" JSON as an AdAppInfo and copies its area, userId,
			// userName, channel and mobile into a local cacheParams map.
			CacheFile cacheFile = FileUtils.getStringCache("params", mContext);
			if (cacheFile != null && !StringUtil.isNullOrEmpty(cacheFile.fileContent)) {
				String adData = cacheFile.fileContent;
				Gson gson = new Gson();
				AdAppInfo adAppInfo = gson.fromJson(adData, new TypeToken<AdAppInfo>() {}.getType());
				if (adAppInfo != null) {
					if (requestParams.size() > 0) {
						HashMap<String, String> cacheParams = new HashMap<String, String>();
						if (!cacheParams.containsKey("area") || StringUtil.isNullOrEmpty(cacheParams.get("area"))) {
							if (!StringUtil.isNullOrEmpty(adAppInfo.area)) {
								cacheParams.put("area", adAppInfo.area);
							}
						}
						
						if (!cacheParams.containsKey("userId") || StringUtil.isNullOrEmpty(cacheParams.get("userId"))) {
							if (!StringUtil.isNullOrEmpty(adAppInfo.userId)) {
								cacheParams.put("userId", adAppInfo.userId);
							}
						}
						
						if (!cacheParams.containsKey("userName") || StringUtil.isNullOrEmpty(cacheParams.get("userName"))) {
							if (!StringUtil.isNullOrEmpty(adAppInfo.userName)) {
								cacheParams.put("userName", adAppInfo.userName);
							}
						}
						
						if (!cacheParams.containsKey("channel") || StringUtil.isNullOrEmpty(cacheParams.get("channel"))) {
							if (!StringUtil.isNullOrEmpty(adAppInfo.channel)) {
								cacheParams.put("channel", adAppInfo.channel);
							}
						}
						
						if (!cacheParams.containsKey("mobile") || StringUtil.isNullOrEmpty(cacheParams.get("mobile"))) {
							if (!StringUtil.isNullOrEmpty(adAppInfo.mobile)) {
								cacheParams.put("mobile", adAppInfo.mobile);
							}
						}
					}
				}
			}
			AdApi.getInstance(mContext).setParams(requestParams);
			String sendHttpRequestByHttpClientGet = CustomeHttpClient.sendHttpRequestByHttpClientGet(mContext, mAdApi.buildApiUrl("/init"), requestParams, "adlist");
			
			AdData openData = null;
			
			// An empty or missing /init body counts as failure. The handler starts the same
			// third-party fetches either way.
			if (StringUtil.isNullOrEmpty(sendHttpRequestByHttpClientGet)) {
				mHandler.sendEmptyMessage(FETCH_SELF_FAIL);
			} else {
				Gson gson = new Gson();
				List<AdData> adDatas = gson.fromJson(sendHttpRequestByHttpClientGet, new TypeToken<List<AdData>>() {}.getType());
				if (adDatas != null && adDatas.size() > 0) {
					for (AdData adData : adDatas) {
						
						adData.adFrom = 0;
						
						// Keeps the last F_OPEN item in the list as the opening ad. It is used
						// below for the reopen interval and the "open" cache.
						if (adData != null && !StringUtil.isNullOrEmpty(adData.type) && adData.type.equals("F_OPEN")) {
							openData = adData;
						}
						
						// GIF ads of type FEED, T_FOCUS or BIZ_DIRECT are neither stored nor
						// cached. GIF ads of other types go on.
						if (adData != null && !StringUtil.isNullOrEmpty(adData.style_code) && !StringUtil.isNullOrEmpty(adData.type) &&
								adData.style_code.equals("GIF") && (adData.type.equals("FEED") || adData.type.equals("T_FOCUS") || adData.type.equals("BIZ_DIRECT"))) {
							continue;
						}
						
						// Items without a space are not stored, but the caching step below still
						// sees them.
						if (adData != null && !StringUtil.isNullOrEmpty(adData.space)) {
							if (!StringUtil.isNullOrEmpty(adData.type) && adData.type.equals("MAG_INTER")) {
								mAdDatasMap.put(adData.space + adData.planId, adData);
							} else if (adData.type.equals("BIZ_DIRECT")) {
								mAdDatasMap.put(adData.tag + "-" + adData.position, adData);
							} else {
								mAdDatasMap.put(adData.space, adData);
							}
						}
						
						// Starts media caching early: IMG and MP4 opening ads, plus any GIF. Each
						// helper checks type and style itself, so calling all three is harmless.
						if (adData != null) {
							doCacheOpenImg(adData);
							doCacheOpenVideo(adData);
							doCacheGif(adData);
						}
					}
					
					mHandler.sendEmptyMessage(FETCH_SELF_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(FETCH_SELF_FAIL);
				}
			}
			
			// Persists the opening ad as JSON under "open". getOpenView later reads it back to
			// show the splash without a network call.
			if (openData != null) {
				mOpenDataInterval = openData.reopen;
				Gson gson = new Gson();
				String json = gson.toJson(openData);
				if (!StringUtil.isNullOrEmpty(json)) {
					FileUtils.saveStringToCache(mContext, "open", json);
				}
			}
			
			// When no opening ad came back, or it has level 4, the code asks /getAd for the
			// "all.F_OPEN" space. For a missing ad it first checks expiry with a fresh AdData,
			// whose expire_date may clear the "open" cache.
			if (openData == null || openData.level == 4) {
				if (openData == null) {
					openData = new AdData();
					deleteOpenAdCacheDate(openData.expire_date);
				}
				openData.space = "all.F_OPEN";
				getRemoteOpenAdData(mContext, openData);
			}
			getRemoteOpenAdData(mContext, openData);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FETCH_SELF_FAIL);
		}
	}
	
	
	/**
	 * Returns true when the cached opening ad must not be used, and deletes that cache. A stored
	 * end time of 0 is first replaced by expireTime. With expireTime > 0 the cache is dropped only
	 * once now >= expireTime. For example, expireTime = now + 60000 returns false, and now - 1
	 * deletes the cache and returns true. With expireTime <= 0 the cache is always deleted.
	 */
	private boolean deleteOpenAdCacheDate(long expireTime) {
		long cacheTime = Utils.getCacheEndTime("all.F_OPEN", mContext);
		if (cacheTime == 0) {
			Utils.setCacheStareTime("all.F_OPEN", expireTime, mContext);
		}
		
		if (expireTime > 0) {
			if (System.currentTimeMillis() >= expireTime) {
				Utils.setCacheStareTime("all.F_OPEN", 0, mContext);
				FileUtils.deleteCacheFile(mContext, "ad", "open");
				return true;
			} else {
				return false;
			}
		} else {
			FileUtils.deleteCacheFile(mContext, "ad", "open");
			return true;
		}
	}
	
	
	/**
	 * Only for F_OPEN with style MP4. The video is saved through VideoCacheManager when a media
	 * URL exists, and the image URL is loaded as well, used as a cover or fallback.
	 */
	private void doCacheOpenVideo(AdData adData) {
		String type = adData.type;
		if (!StringUtil.isNullOrEmpty(type) && type.equals("F_OPEN")) {
			String styleCode = adData.style_code;
			if (styleCode.equals("MP4")) {
				String mediaUrl = AdApi.getInstance(mContext).getMediaUrl(mContext, adData);
				String imageUrl = AdApi.getInstance(mContext).getImageUrl(adData);
				if (!StringUtil.isNullOrEmpty(mediaUrl)) {
					VideoCacheManager videoCacheManager = new VideoCacheManager();
					videoCacheManager.setContext(mContext);
					videoCacheManager.setMediaPath(mediaUrl);
					videoCacheManager.saveVideo();
				}
				
				ImageUtils.loadImage(mContext, imageUrl);
			}
		}
	}
	
	
	/**
	 * Only for F_OPEN with style IMG. It prefetches the image through ImageUtils so the splash can
	 * show it offline.
	 */
	private void doCacheOpenImg(AdData adData) {
		String type = adData.type;
		if (!StringUtil.isNullOrEmpty(type) && type.equals("F_OPEN")) {
			String styleCode = adData.style_code;
			if (styleCode.equals("IMG")) {
				String imageUrl = AdApi.getInstance(mContext).getImageUrl(adData);
				if (!StringUtil.isNullOrEmpty(imageUrl)) {
					ImageUtils.loadImage(mContext, imageUrl);
				}
			}
		}
	}
	
	/**
	 * Any GIF ad, whatever its type, is downloaded once. The save is skipped when MediaManager
	 * already reports a local path.
	 */
	private void doCacheGif(AdData adData) {
		if (!StringUtil.isNullOrEmpty(adData.style_code) && adData.style_code.equals("GIF")) {
			String gifUrl = AdApi.getInstance(mContext).getImageUrl(adData);
			if (!StringUtil.isNullOrEmpty(gifUrl)) {
				MediaManager mediaManager = new MediaManager();
				mediaManager.setMediaPath(gifUrl);
				String localPath = mediaManager.getLocalPath();
				if (StringUtil.isNullOrEmpty(localPath)) {
					mediaManager.saveMedia();
				}
			}
		}
	}
	
	
	/**
	 * Fetches the "all.F_OPEN" slot from /getAd and stores the first result as the cached opening
	 * ad. When the result has a space, its reopen interval and media are also taken up. Any
	 * exception is swallowed, so a failed refresh leaves the earlier "open" cache in place.
	 */
	public void getRemoteOpenAdData(Context context, AdData adData) {

		if (context == null || adData == null ||
				StringUtil.isNullOrEmpty(adData.space)) {
			return;
		}
		
		try {
			// Copies AdApi's parameters but drops blank keys or values and any existing "pid". The
			// requested space is then set as pid. If nothing is left to send, no request is made.
			HashMap<String, String> requestParams = new HashMap<String, String>();
			ConcurrentHashMap<String, String> params = AdApi.getInstance(context).getParams();
			if (params != null && params.size() > 0) {
				Set<Entry<String, String>> entrySet = params.entrySet();
				for (Entry<String, String> entry : entrySet) {
					String key = entry.getKey();
					String value = entry.getValue();
					if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(value)) {
						continue;
					}
					if (!key.equals("pid")) {
						requestParams.put(key, value);
					}
				}
			}
			if (requestParams.size() > 0) {
				requestParams.put("pid", adData.space);
				String sendHttpRequestByHttpClientGet = CustomeHttpClient.sendHttpRequestByHttpClientGet(mContext, mAdApi.buildApiUrl("/getAd"), requestParams, "");
				if (!StringUtil.isNullOrEmpty(sendHttpRequestByHttpClientGet)) {
					Gson gson = new Gson();
					List<AdData> adDatas = gson.fromJson(sendHttpRequestByHttpClientGet, new TypeToken<List<AdData>>() {}.getType());
					if (adDatas != null && adDatas.size() > 0) {
						AdData openData = adDatas.get(0);
						if (openData != null && !StringUtil.isNullOrEmpty(openData.space)) {
							mOpenDataInterval = openData.reopen;
							if (!StringUtil.isNullOrEmpty(openData.style_code)) {
								String styleCode = openData.style_code;
								doCacheGif(openData);
								doCacheOpenImg(openData);
								doCacheOpenVideo(openData);
							}
						}
						
					// The first result is serialized even when its space is empty. JSON text is
					// saved with the result's expire_date as the new cache end time. An empty
					// serialization clears the cache through deleteOpenAdCacheDate(0).
					gson = new Gson();
					String json = gson.toJson(openData);
					if (StringUtil.isNullOrEmpty(json)) {
						deleteOpenAdCacheDate(0);
					} else {
						Utils.setCacheStareTime("all.F_OPEN", openData.expire_date, mContext);
						FileUtils.saveStringToCache(mContext, "open", json);
					}
					}
				}
			}	
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Only the presence of the varargs matters, not their value. getRemoteAdData(c, d, h) runs the
	 * request on a background task, while getRemoteAdData(c, d, h, false) runs it on the calling
	 * thread.
	 */
	public void getRemoteAdData(final Context context, final AdData adData, final Handler handler, boolean... isFirst) {

		if (isFirst != null && isFirst.length > 0) {
			getDefaultRemoteAdData(context, adData, handler);
		} else {
			ThreadUtil.startUnImportTask(new Runnable() {
				
				@Override
				public void run() {
					getDefaultRemoteAdData(context, adData, handler);
				}
			});
		}
		
	}
	
	
	/**
	 * Refreshes one slot from /getAd into mAdDatasMap. The "all.F_OPEN" space goes to
	 * getRemoteOpenAdData instead, and a BIZ_DIRECT space without a code is skipped. The request
	 * pid is the ad's code when present, else its space.
	 */
	private void getDefaultRemoteAdData(Context context, AdData adData, final Handler handler) {

		if (context == null || adData == null ||
				StringUtil.isNullOrEmpty(adData.space)) {
			return;
		}
		
		if (adData.space.equals("all.F_OPEN")) {
			getRemoteOpenAdData(context, adData);
			return;
		}
		
		if (adData.space.contains("BIZ_DIRECT") && StringUtil.isNullOrEmpty(adData.code)) {
			return;
		}
		try {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			ConcurrentHashMap<String, String> params = AdApi.getInstance(context).getParams();
			if (params != null && params.size() > 0) {
				Set<Entry<String, String>> entrySet = params.entrySet();
				for (Entry<String, String> entry : entrySet) {
					String key = entry.getKey();
					String value = entry.getValue();
					if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(value)) {
						continue;
					}
					if (!key.equals("pid")) {
						requestParams.put(key, value);
					}
				}
			}
			if (requestParams.size() > 0) {
				if (!StringUtil.isNullOrEmpty(adData.code)) {
					requestParams.put("pid", adData.code);
				} else {
					requestParams.put("pid", adData.space);
				}
				
				String sendHttpRequestByHttpClientGet = CustomeHttpClient.sendHttpRequestByHttpClientGet(mContext, mAdApi.buildApiUrl("/getAd"), requestParams, "");
				if (!StringUtil.isNullOrEmpty(sendHttpRequestByHttpClientGet)) {
					Gson gson = new Gson();
					List<AdData> adDatas = gson.fromJson(sendHttpRequestByHttpClientGet, new TypeToken<List<AdData>>() {}.getType());
					if (adDatas != null && adDatas.size() > 0) {
						
						// Each accepted result overwrites the entry with the same key. Results are
						// keyed by tag, "-" and position for BIZ_DIRECT, else by space, so for
						// example tag "news" at position 3 lands under "news-3".
						if (mAdDatasMap == null) {
							mAdDatasMap = new ConcurrentHashMap<String, AdData>();
						} 
						
						int size = adDatas.size();
						for (int i = 0; i < size; i++) {
							AdData remoteData = adDatas.get(i);
							
							remoteData.adFrom = 0;
							
							if (remoteData != null && !StringUtil.isNullOrEmpty(remoteData.style_code) && !StringUtil.isNullOrEmpty(remoteData.type) &&
									remoteData.style_code.equals("GIF") && (remoteData.type.equals("FEED") || remoteData.type.equals("T_FOCUS") || remoteData.type.equals("BIZ_DIRECT"))) {
								continue;
							}
							
							if (remoteData == null || StringUtil.isNullOrEmpty(remoteData.space)) {
								continue;
							}
							
							if (remoteData.type.equals("BIZ_DIRECT")) {
								mAdDatasMap.put(remoteData.tag + "-" + remoteData.position, remoteData);
							} else {
								mAdDatasMap.put(remoteData.space, remoteData);
							}
							
							if (!StringUtil.isNullOrEmpty(remoteData.style_code)) {
								String styleCode = remoteData.style_code;
		
								doCacheGif(remoteData);
								
								String type = remoteData.type;
								// An F_OPEN IMG result is posted to the given handler two seconds
								// later with what 0 and the AdData as obj. When that handler is
								// mHandler, what 0 is FETCH_SELF_SUCCESS, which starts the
								// third-party fetches.
								if (!StringUtil.isNullOrEmpty(type) && type.equals("F_OPEN") &&
										styleCode.equals("IMG") && handler != null) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = remoteData;
									handler.sendMessageDelayed(msg, 2000);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Returns the ads for one channel tag and type, ordered by PositionComparator. HEAT, FOOT_BAN
	 * and HEAD_NAME use getSingleAdData and return one ad, if found. For BIZ_DIRECT, a /sp refresh
	 * starts first (on a background task when isFirst, else inline), and the first coded slot is
	 * later refreshed from /getAd. An empty list comes back when all three maps are empty.
	 */
	public List<AdData> getAdDataByChannelAndTypeV2(Context context, String tag, String type, boolean isFirst) {
		List<AdData> resultList = new ArrayList<AdData>();	
		if (context == null || StringUtil.isNullOrEmpty(type)) {
			return resultList;
		}
		
		if (type.equals("BIZ_DIRECT")) {
			fetchThirdPartyAd(false, isFirst);
		}
		
		if ((mAdDatasMap == null|| mAdDatasMap.size() <= 0) 
				&& (mThirdPartyAdDatasMap == null || mThirdPartyAdDatasMap.size() == 0)
				&& (mOtherThirdPartyAdDatasMap == null || mOtherThirdPartyAdDatasMap.size() == 0)) {
			return resultList;
		}
		
		List<AdData> results = new ArrayList<AdData>();
		
		if (type.equals("HEAT") || type.equals("FOOT_BAN") || type.equals("HEAD_NAME"))  {
			AdData singleAdData = getSingleAdData(tag, type, isFirst);
			if (singleAdData != null) {
				results.add(singleAdData);
				return results;
			}
		}
		// Both maps are keyed by position. Own ads are added first, and a third-party ad is added
		// when its position is free in the own map. When the own ad at that position is tagged
		// "all", the third-party ad is added next to it, so both appear at that position.
		ConcurrentHashMap<Integer, AdData> ownAdDatasMap = getLocalAd(tag, type, mAdDatasMap);
		ConcurrentHashMap<Integer, AdData> thirdPartyAdDatasMap = getLocalAd(tag, type, mThirdPartyAdDatasMap);
		
		if (ownAdDatasMap != null && ownAdDatasMap.size() > 0) {
			Set<Entry<Integer, AdData>> entrySet = ownAdDatasMap.entrySet();
			for (Entry<Integer, AdData> entry : entrySet) {
				AdData value = entry.getValue();
				results.add(value);
			}
		}
		if (thirdPartyAdDatasMap != null && thirdPartyAdDatasMap.size() > 0) {
			Set<Entry<Integer, AdData>> entrySet = thirdPartyAdDatasMap.entrySet();
			for (Entry<Integer, AdData> entry : entrySet) {
				AdData value = entry.getValue();
				if (ownAdDatasMap == null || ownAdDatasMap.size() == 0) {
					results.add(value);
				} else if (!ownAdDatasMap.containsKey(value.position)) {
					results.add(value);
				}
				if (ownAdDatasMap != null && ownAdDatasMap.containsKey(value.position) &&
						ownAdDatasMap.get(value.position).tag.equals("all")) {
					results.add(value);
				}
			}
		}
		
		if (results.size() > 0) {
			Collections.sort(results, new PositionComparator());
		}
		
		// Drops repeated entries in sorted order. It also remembers the index of the first ad with
		// a non-empty code, as the one slot to refresh remotely.
		try {
			if (type.equals("BIZ_DIRECT") && results.size() > 0) {
				List<AdData> lists = new ArrayList<AdData>();
				int len = results.size();
				int isFindFirst = 0;
				int foundPosition = 0;
				for (int i = 0; i < len; i++) {
					AdData adData = results.get(i);
					if (!lists.contains(adData)) {
						lists.add(adData);
						if (isFindFirst == 0 && !StringUtil.isNullOrEmpty(adData.code)) {
							if (isFindFirst == 0) {
								foundPosition = i;
								isFindFirst = 1;
							}
						}
					}
				}
				results.clear();
				results.addAll(lists);
				lists.clear();
				
				// The refresh skips MAG_INTER, F_OPEN and ads with a special_id. isFirst true uses
				// the background form of getRemoteAdData, while false runs it on this thread
				// before the list is returned.
				if (isFindFirst == 1 && foundPosition < results.size()) {
					AdData adData = results.get(foundPosition);
					if (adData != null && !StringUtil.isNullOrEmpty(adData.space) && !StringUtil.isNullOrEmpty(adData.type) &&
							(!adData.type.equals("MAG_INTER") && !adData.type.equals("F_OPEN")) && StringUtil.isNullOrEmpty(adData.special_id)) {
						if (isFirst) {
							getRemoteAdData(context, results.get(foundPosition), mHandler);
						} else {
							getRemoteAdData(context, results.get(foundPosition), mHandler, false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return results;
	}

	
	/**
	 * Returns the own ads whose type equals type and whose tag is exactly tag. An empty tag gives
	 * an empty list, because no "all" fallback applies here.
	 */
	public List<AdData> getAdDataFindChannel(Context context, String tag, String type) {
		List<AdData> resultList = new ArrayList<AdData>();	
		 if (context == null || StringUtil.isNullOrEmpty(type)) {
			return resultList;
		}
		
		if (mAdDatasMap == null|| mAdDatasMap.size() <= 0) {
			return resultList;
		}
		
		Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
		for (Entry<String, AdData> entry : entrySet) {
			AdData entryValue = entry.getValue();
			
			if (entryValue == null) {
				continue;
			}
			
			if (type.equals(entryValue.type) && !StringUtil.isEmpty(tag)) {
				
				if (!StringUtil.isEmpty(entryValue.tag) && entryValue.tag.equals(tag)) {
					resultList.add(entryValue);
				}
			}
		}
		
		return resultList;
	}
	
	
	/**
	 * Picks at most one ad per position from datasMap for this tag and type. Entries without a
	 * space, without content, or of another type are skipped. With an empty tag, only ads tagged
	 * "all" pass.
	 */
	private ConcurrentHashMap<Integer, AdData> getLocalAd(String tag, String type, ConcurrentHashMap<String, AdData> datasMap) {
		
		ConcurrentHashMap<Integer, AdData> resultsMap = new ConcurrentHashMap<Integer, AdData>();	
		List<AdData> resultList = new ArrayList<AdData>();	
		
		if (datasMap == null || datasMap.size() == 0) {
			return resultsMap;
		}
		
		Set<Entry<String, AdData>> entrySet = datasMap.entrySet();
		for (Entry<String, AdData> entry : entrySet) {
			if (entry != null) {
				resultList.add(entry.getValue());
			}
		}
		
		Random random = new Random();
		int start = 0;
		int size = resultList.size();
		for (int i = start; i < size; i++) {
			AdData adData = resultList.get(i);

			if (adData == null) {
				continue;
			}
			
			if (StringUtil.isNullOrEmpty(adData.space))  {
				continue;
			}
				
			if (adData.content == null) {
				continue;
			}
			
			if (StringUtil.isNullOrEmpty(adData.type)  || !adData.type.equals(type)) {
				continue;
			}
			
			if (StringUtil.isNullOrEmpty(adData.tag) || (StringUtil.isNullOrEmpty(tag)
					&& !adData.tag.equals("all"))) {
				continue;
			}
			
			// A comma list such as "news,sport" matches only a tag equal to one item. A plain tag
			// matches itself or "all".
			if (adData.tag.contains(",")) {
				String[] tags = adData.tag.split(",");
				for (int j = 0; j < tags.length; j++) {
					if (tags[j].equals(tag)) {
						resultsMap.put(adData.position, adData);
					}
				}
			} else {
				if (adData.tag.equals(tag) || adData.tag.equals("all")) {
					// Decides which ad keeps a position. A slot held by an "all" ad, or an empty
					// slot, takes the new ad. A slot held by a tagged ad is replaced only by
					// another tagged ad: nextInt(1) always returns 0, so the random test never
					// blocks it. An "all" ad therefore never pushes out a tagged one.
					AdData adDataOfMap = resultsMap.get(adData.position);		
					if (adDataOfMap != null && !adDataOfMap.tag.equals("all")) {
						if (random.nextInt(1)  == 0 && !adData.tag.equals("all")) {
							resultsMap.put(adData.position, adData);
						}
					} else {
						resultsMap.put(adData.position, adData);
					}
				}
			}
		}
		
		return resultsMap;
	}
	
	
	/**
	 * Returns the first own ad, in map iteration order, whose type and tag both match. There is no
	 * "all" fallback, and it returns null for an empty tag or an empty map.
	 */
	public AdData getIconData(String type, String tag) {
		if (StringUtil.isEmpty(type)) {
			return null;
		}
		AdData adData = null;
		if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
			Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
			for (Entry<String, AdData> entry : entrySet) {
				AdData value = entry.getValue();
				if (value == null)
					continue;
				if (type.equals(value.type) && !StringUtil.isEmpty(tag)
						&& (tag.equals(value.tag))) {
					adData = value;
					break;
				}
			}
		} else
			return null;
		return adData;
	}
	
	/**
	 * An exact tag match wins at once. Otherwise the last "all"-tagged ad of that type seen while
	 * iterating is returned, or null when neither exists.
	 */
	public AdData getShareOrRefrshData(String type, String tag) {
		if (StringUtil.isEmpty(type)) {
			return null;
		}
		AdData adData = null;
		AdData defaultData = null;
		if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
			Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
			for (Entry<String, AdData> entry : entrySet) {
				AdData value = entry.getValue();
				if (value == null)
					continue;
				if (type.equals(value.type)) {
					if (!StringUtil.isEmpty(tag)
							&& (tag.equals(value.tag))) {
						adData = value;
						break;
					} else {
						if ("all".equals(value.tag))
							defaultData = value;
					}
				}
			}
			if (adData != null) {
				return adData;
			} else if (defaultData != null)
				return defaultData;
			else
				return adData;
		} else
			return null;
	}

	/**
	 * Loads the cached opening ad off the main thread and hands it, or null, to the listener on
	 * the main thread. It gives null when no cache exists, when the JSON does not parse, when
	 * content has neither fileName nor url, or when the ad has expired. In that last case
	 * deleteOpenAdCacheDate also deletes the cache.
	 */
	public void getOpenView(final Context context, final OnGetDataListener listener) {
		
		new AsyncTask<String, Integer, AdData>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected AdData doInBackground(String... params) {
				AdData adData = null;
				
				CacheFile cacheFile;
				try {
					cacheFile = FileUtils.getStringCache("open", context);
					
					if (cacheFile == null) {
						return null;
					}
					
					if (StringUtil.isNullOrEmpty(cacheFile.fileContent)) {
						return null;
						}
					
					try {
						Gson gson = new Gson();
						adData = gson.fromJson(cacheFile.fileContent, new TypeToken<AdData>() {}.getType());
					} catch (Exception e) {
						e.printStackTrace();
						adData = null;
					}
					
					if ((adData == null) || (adData.content == null) || (StringUtil.isNullOrEmpty(adData.content.fileName) && StringUtil.isNullOrEmpty(adData.content.url))) {
						return null;
					}
					
					if (deleteOpenAdCacheDate(adData.expire_date)) {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return adData;
			}

			@Override
			protected void onPostExecute(AdData result) {
				if (listener != null) {
					listener.onGetData(result);
				}		
			}
		}.execute();
	}

	
	/**
	 * Returns the share listener saved by the last showInterView call.
	 */
	public OnShareListener getInterShareListener () {
		return mInterShareListener;
	}
	
	
	/**
	 * Launches at most one interstitial: the first INTER ad for tag "", so only "all"-tagged ads
	 * qualify. Every check must pass: the daily limit is not reached, the interstitial is valid,
	 * the home screen has not been entered, and the network is up. The day's count goes up before
	 * the activity starts. It always returns null; the ad is shown by AdInterActivity, not
	 * returned as a view.
	 */
	public AdView showInterView(Context context, final OnShareListener shareListener) {	
		mInterShareListener = shareListener;
		mInterContext = context;
		List<AdData> adDatas = getAdDataByChannelAndTypeV2(mInterContext, "", "INTER", true);
		if (adDatas != null && adDatas.size() > 0) {
			AdData adData = adDatas.get(0);
			if (adData != null) {
				if (!isShowLimitInDay(adData, mInterContext) && getInterValid())  {
					if (!mEnterHome) {
						if (NetworkUtils.isNetworkAvailable(mInterContext)) {
							setShowCountInDay(adData, mInterContext);
							AdInterActivity.forward(mInterContext, adData);
						}
					}		
				}
			}
		}
		return null;
	}

	/**
	 * A show_no of 0 means a limit of 3 a day. With show_no 0 and 3 shows already today, this
	 * returns true. With show_no 5 and 3 shows it returns false.
	 */
	public boolean isShowLimitInDay (AdData adData, Context context) {
		int curCount = Utils.getShowCountInDay(adData, context);
		int limitCount = adData.show_no == 0 ? 3 : adData.show_no;
		if (curCount >= limitCount) {
			return true;
		} else {
			return false;
		}	
	}
	
	
	public void setShowCountInDay (AdData adData, Context context) {
		 Utils.setShowCountInDay(adData, context);
	}
	
	/**
	 * Collects the own MAG_INTER ads whose mag_code equals magCode or lists it among
	 * comma-separated codes. For example, "m1,m2" matches m2 but not m.
	 */
	public List<AdData> getMagData(Context context, String magCode) {
		List<AdData> resultList = new ArrayList<AdData>();
		if (context == null || StringUtil.isNullOrEmpty(magCode)) {
			return resultList;
		}
		
		if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
			Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
			for (Entry<String, AdData> entry : entrySet) {
				AdData adData = entry.getValue();
				if (adData == null) {
					continue;
				}
				if (StringUtil.isNullOrEmpty(adData.type) 
						|| !adData.type.equals("MAG_INTER")) {
					continue;
				}
				if (StringUtil.isNullOrEmpty(adData.mag_code)) {
					continue;
				}
				if (adData.mag_code.contains(",")) {
					boolean isContains = false;
					String[] split = adData.mag_code.split(",");
					if (split != null && split.length > 0) {
						int length = split.length;
						for (int i = 0; i < length; i++) {
							if (split[i].equals(magCode)) {
								isContains = true;
							}
						}
					}
					if (isContains) {
						resultList.add(adData);
					}
				} else {
					if (adData.mag_code.equals(magCode)) {
						resultList.add(adData);
					}
				}
			}
		} else
			return resultList;
		
		return resultList;
	}

	
	/**
	 * Builds and creates an AdMagView for an ad that has a space. It returns null when context or
	 * ad is missing.
	 */
	public AdView getMagView(Context context, AdData adData) {

		if (context == null || adData == null ) {
			return null;
		}
		
		if (StringUtil.isNullOrEmpty(adData.space))  {
			return null;
		}
		
		AdMagView adMagView = new AdMagView(context);
		adMagView.setAdData(adData);
		adMagView.create();
		return adMagView;
	}
	
	/**
	 * Shows the single HEAT ad for a channel through getSingleAdData. Without a popup listener, or
	 * without a matching ad with a space, it returns null.
	 */
	public AdView getHotView(final Context context, String channelTag, final AdHotView.OnShowPopupListener popupListener, final AdHotView.OnHotAdViewListener listener) {
		if (context == null || popupListener == null) {
			return null;
		}
		
		AdData adData = getSingleAdData(channelTag, "HEAT", true);
		if (adData == null)  {
			return null;
		}
		
		if (StringUtil.isNullOrEmpty(adData.space))  {
			return null;
		}
		
		AdHotView adHotView = new AdHotView(context);
		adHotView.setAdData(adData);
		adHotView.create();
		adHotView.setListener(popupListener, listener);
		return adHotView;
	}
	
	
	/**
	 * FOOT_BAN order: an own ad with level other than 4 for the tag, else one tagged "all". If
	 * none, the last matching /noChAd ad is used, then an own ad even at level 4. If all fail, a
	 * /noChAd fetch starts and null is returned. Other types use own ads only.
	 */
	private AdData getSingleAdData(String tag, String type, boolean isFirst) {
		if (type.equals("FOOT_BAN")) {
			AdData ownAdData = null;
			ConcurrentHashMap<String, AdData> newOwnAdDatas = null;
			if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
				newOwnAdDatas = new ConcurrentHashMap<String, AdData>();
				Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
				for (Entry<String, AdData> entry : entrySet) {
					AdData value = entry.getValue();
					if (value == null) {
						continue;
					}
					if (!StringUtil.isNullOrEmpty(value.type.toString().trim()) 
							&& value.type.toString().trim().equals(type)) {
						// Keyed by tag, so when several own ads share a tag, the one iterated last
						// wins.
						newOwnAdDatas.put(value.tag, value);
					}
				}
				if (newOwnAdDatas.size() > 0) {
					if (newOwnAdDatas.containsKey(tag)) {
						ownAdData = newOwnAdDatas.get(tag);
					} else if (newOwnAdDatas.containsKey("all")) {
						ownAdData = newOwnAdDatas.get("all");
					}
				}
			}
			
			AdData otherAdData = null;
			if (mOtherThirdPartyAdDatasMap != null && mOtherThirdPartyAdDatasMap.size() > 0) {
					Set<Entry<String, AdData>> entrySet = mOtherThirdPartyAdDatasMap.entrySet();
					for (Entry<String, AdData> entry : entrySet) {
						AdData adData = entry.getValue();
						if (adData == null) {
							continue;
						}
						if (!StringUtil.isNullOrEmpty(adData.type) 
								&& adData.type.equals(type)) {
							otherAdData = adData;
						}
					}
			} 

			if (ownAdData != null && ownAdData.level != 4) {
				return ownAdData;
			}
			
			if (otherAdData != null) {
				return otherAdData;
			}
			
			if (ownAdData != null) {
				return ownAdData;
			}

			fetchAdDataOfThirdParty(isFirst);
		
		} else {
			
			if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
				
				ConcurrentHashMap<String, AdData> newOwnAdDatas = new ConcurrentHashMap<String, AdData>();
					
				Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
				for (Entry<String, AdData> entry : entrySet) {
					AdData value = entry.getValue();
					if (value == null) {
						continue;
					}
					
					if (!StringUtil.isNullOrEmpty(value.type) 
							&& value.type.equals(type)) {
						newOwnAdDatas.put(value.tag, value);
					}
				}
				
				if (newOwnAdDatas.size() > 0) {
					// An empty tag or the tag "all" returns the "all" ad. A known tag returns its
					// own ad. An unknown non-empty tag falls back to "all", which may be null. An
					// empty tag with no "all" entry returns null.
					if ((StringUtil.isNullOrEmpty(tag) && newOwnAdDatas.containsKey("all"))) {
						return newOwnAdDatas.get("all");
					} else if (!StringUtil.isNullOrEmpty(tag) && tag.equals("all") && newOwnAdDatas.containsKey("all")) {
						return newOwnAdDatas.get("all");
					} else if (!StringUtil.isNullOrEmpty(tag) && newOwnAdDatas.containsKey(tag)) {
						return newOwnAdDatas.get(tag);
					} else if (!StringUtil.isNullOrEmpty(tag)) {
						return newOwnAdDatas.get("all");
					}
				} 
			}
		}
		
		return null;
	}
	
	

	public void setInterValid(boolean isValid) {
		mIsInterViewValid = isValid;
	}
	
	public boolean getInterValid() {
		return mIsInterViewValid;
	}
		
	/**
	 * A null argument is ignored, so this setter cannot clear the listener. exitAdSDK clears it
	 * directly.
	 */
	public void setCurretMediaShareListener(OnShareListener shareListener) {
		if (shareListener != null) {
			mCurrentMediaShareListener = shareListener;
		}
	}
	
	public OnShareListener getCurrentMediaShareListener () { 
		return mCurrentMediaShareListener;
	}
	
	public void setOnLoadImageListener(OnLoadImageListener loadImageListener) {
		if (loadImageListener != null) {
			this.onLoadImageListener = loadImageListener;
		}
	}
	
	public OnLoadImageListener getOnLoadImageListener() { 
		return onLoadImageListener;
	}

	public OnUserLoginOrPayListener getOnUserLoginOrPayListener() {
		return onUserLoginOrPayListener;
	}

	public void setOnUserLoginOrPayListener(OnUserLoginOrPayListener onUserLoginOrPayListener) {
		this.onUserLoginOrPayListener = onUserLoginOrPayListener;
	}

	public OnVideoGradeSuccessListener getOnVideoGradeSuccessListener() {
		return onVideoGradeSuccessListener;
	}

	public void setOnVideoGradeSuccessListener(OnVideoGradeSuccessListener onVideoGradeSuccessListener) {
		this.onVideoGradeSuccessListener = onVideoGradeSuccessListener;
	}

	public OnMusicPlayListener getOnMusicPlayListener() {
		return onMusicPlayListener;
	}

	public void setOnMusicPlayListener(OnMusicPlayListener onMusicPlayListener) {
		this.onMusicPlayListener = onMusicPlayListener;
	}
	
	public OnMusicPlayStatusSdkToH5Listener getOnMusicPlayStatusSdkToH5Listener(){
		return this.onMusicPlayStatusSdkToH5Listener;
	}
	
	public void setOnMusicPlayStatusSdkToH5Listener(OnMusicPlayStatusSdkToH5Listener onMusicPlayStatusSdkToH5Listener){
		this.onMusicPlayStatusSdkToH5Listener = onMusicPlayStatusSdkToH5Listener;
	}

	
	public void setEnterHome(boolean isEnterHome) {
		mEnterHome = isEnterHome;
	}
	
	public boolean getIsEnterHome() {
		return mEnterHome;
	}
	
	public boolean getIsWifi() {
		return mWifi;
	}
	
	
	/** 当前的广告播放器，由 AdPlayerView 创建时放入、销毁时清除 */
	private AdPlayerView mCurrentAdPlayerView;

	/**
	 * Stores the given player view. The setter does not clear or replace anything else.
	 */
	public void setCurrentAdPlayerView(AdPlayerView adPlayerView) {
		mCurrentAdPlayerView = adPlayerView;
	}

	/**
	 * Dropping sInstance makes the next getInstance build a fresh manager, which needs initAdSDK
	 * again. Callers still holding this object find its context null and its maps empty. The
	 * player volume statics are also reset to 0.
	 */
	public void exitAdSDK() {
		setEnterHome(true);
		sInstance = null;
		mInterContext = null;
		mInterShareListener = null;
		onLoadImageListener = null;
		mCurrentMediaShareListener = null;
		onUserLoginOrPayListener = null;
		onVideoGradeSuccessListener = null;
		onMusicPlayListener = null;
		mListener = null;
		mCurrentShareListener = null;
		VivaPlayerInstance.volumnChangeSize = 0;
		VivaPlayerInstance.mLastVolumn = 0;
		mContext = null;
		if (mAdDatasMap != null ) {
			mAdDatasMap.clear();
		}
		if (mThirdPartyAdDatasMap != null ) {
			mThirdPartyAdDatasMap.clear();
		}
		if (mOtherThirdPartyAdDatasMap != null ) {
			mOtherThirdPartyAdDatasMap.clear();
		}
		mCurrentAdData = null;
	}
	
	
	/**
	 * Opens an in-app detail page for a plain URL, not an ad. It builds an OP_I AdData, marked
	 * isAd false, and sets the static detail state with an app share listener and no ad share
	 * listener. NEW_TASK lets a non-Activity context start the screen. It returns false only for a
	 * null context or an empty url.
	 */
	public boolean forwardAdDetailFromApp(final Context context, String url, final OnAppShareListener appShareListener, boolean isHiddenNav, boolean isHiddenShare, boolean isShareHomePage, String androidUrl) {
		if (context == null || StringUtil.isNullOrEmpty(url)) {
			return false;
		}
		
		AdData adData = new AdData();
		adData.action_code = "OP_I";
		adData.target = url;
		adData.android_url = androidUrl;
		adData.isAd = false;
		AdManager.getInstance(context).mCurrentAdData = adData;
		AdManager.getInstance(context).mCurrentShareListener = null;
		AdManager.getInstance(context).mCurrentAppShareListener = appShareListener;
		AdManager.getInstance(context).mIsHiddenShare = isHiddenShare;
		AdManager.getInstance(context).mIsShareHomePage = isShareHomePage;
		AdManager.getInstance(context).mIsHiddenNav = isHiddenNav;
		Intent intent = new Intent(context, AdDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
		return true;
	}
	
	
	/**
	 * Carries out an ad's click action and returns whether the action is supported. Passing false
	 * in isForward turns it into a dry run that returns the same answer with no side effects. With
	 * isAndroidUrl, a non-empty android_url takes priority and opens the download dialog. Any
	 * exception gives false.
	 */
	public boolean forwardAdDetail(final Context context, AdData adData, OnShareListener shareListener, boolean isAndroidUrl, boolean... isForward) {
		try {
			
			if (context == null || adData == null || StringUtil.isNullOrEmpty(adData.action_code)) {
				return false;
			}
			
			boolean isRealForward = true;
			if (isForward.length > 0) {
				isRealForward = isForward[0];
			}
			
			if (isAndroidUrl && !StringUtil.isNullOrEmpty(adData.android_url)) {
				String adUrl = adData.android_url.trim();
				if (!adUrl.startsWith("http") && !adUrl.startsWith("https")) {
					adUrl = "http://" + adUrl;
				}
				
				Uri uri = Uri.parse(adUrl);
				if (uri != null) {
					if (isRealForward) {
						downloadAdApp(context, adUrl);
					}
					
					return true;
				}
			}
			
			String actionCode = adData.action_code;
			// OP_A needs a share listener, because the app switch is left to the host. Without
			// one, the checks go on to the later branches and end in false.
			if (actionCode.equals("OP_A") && shareListener != null) {
				if (isRealForward) {
					shareListener.onJumpApp(context, adData);
				} 
				return true;
			} else if (actionCode.equals("CALL") && !StringUtil.isNullOrEmpty(adData.phone_no)) {
				if (isRealForward) {
					SystemFunctionUtil.callDial(context, Uri.parse("tel:" + adData.phone_no.trim()));
				}
				
				return true;
			} else if (actionCode.equals("OP_I")) {
				// The detail activity reads its ad, listener and flags from the static fields.
				// They must be set before startActivity, and navigation and share are always shown
				// on this path.
				if (isRealForward) {
					AdManager.getInstance(context).mCurrentAdData = adData;
					AdManager.getInstance(context).mCurrentShareListener = shareListener;
					AdManager.getInstance(context).mCurrentAppShareListener = null;
					AdManager.getInstance(context).mIsHiddenNav = false;
					AdManager.getInstance(context).mIsHiddenShare = false;
					Intent intent = new Intent(context, AdDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} 
				
				return true;
			} else if (actionCode.equals("OP_O") && !StringUtil.isNullOrEmpty(adData.target)) {
				String adUrl = adData.target.trim();
				if (!adUrl.startsWith("http") && !adUrl.startsWith("https")) {
					adUrl = "http://" + adUrl;
				}
				
				Uri uri = Uri.parse(adUrl);
				if (uri != null) {
					if (isRealForward) {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}
					
					return true;
				}
			} else if (actionCode.equals("DOWN") && !StringUtil.isNullOrEmpty(adData.android_info)) {
				String adUrl = adData.android_info.trim();
				if (!adUrl.startsWith("http") && !adUrl.startsWith("https")) {
					adUrl = "http://" + adUrl;
				}
				
				Uri uri = Uri.parse(adUrl);
				if (uri != null) {
					if (isRealForward) {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}
					
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	

	/**
	 * Asks the user before downloading. On confirm, the final download URL is resolved on a worker
	 * thread, then DownloadService starts on the UI thread with progress shown. That UI-thread
	 * step needs an Activity context; for any other context the service is never started.
	 */
	private void downloadAdApp(final Context context, final String downUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否立即开始下载应用？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				ThreadUtil.startUnImportTask(new Runnable() {
					public void run() {
						try {
							final String url = CustomeHttpClient.getDownLoadAppUrlClient(context, downUrl);
							if (context instanceof Activity) {
								((Activity)context).runOnUiThread(new Runnable() {
									public void run() {
										AppDownLoadModel appZipModel = new AppDownLoadModel();
										appZipModel.dstlink = url;
										appZipModel.isShowDownloadProgress = true;
										DownloadService.startService(context, appZipModel);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	public boolean forwardAdDetailWithoutAction(Context context, AdData adData, boolean isAndroidUrl) {
		if (context == null || adData == null || StringUtil.isNullOrEmpty(adData.action_code)) {
			return false;
		}
		
		if (isAndroidUrl && !StringUtil.isNullOrEmpty(adData.android_url)) {
			String adUrl = adData.android_url.trim();
			
			Uri uri = Uri.parse(adUrl);
			if (uri != null) {
				return true;
			}
		}
		
		String actionCode = adData.action_code;
		if (actionCode.equals("OP_A")) {
			return true;
		} else if (actionCode.equals("CALL") && !StringUtil.isNullOrEmpty(adData.phone_no)) {
			return true;
		} else if (actionCode.equals("OP_I") && (!StringUtil.isNullOrEmpty(adData.target) || !StringUtil.isNullOrEmpty(adData.android_url))) {
			return true;
		} else if (actionCode.equals("OP_O") && !StringUtil.isNullOrEmpty(adData.target) ) {
			String adUrl = adData.target.trim();
			
			Uri uri = Uri.parse(adUrl);
			if (uri != null) {
				return true;
			}
		} else if (actionCode.equals("DOWN") && !StringUtil.isNullOrEmpty(adData.android_info)) {
			String adUrl = adData.android_info.trim();
			
			Uri uri = Uri.parse(adUrl);
			if (uri != null) {
				return true;
			}
		}


		return false;
	}

	public String getShareTitle(AdData adData) {
		if (adData == null || StringUtil.isNullOrEmpty(adData.share_title)) {
			return "";
		}
		
		return adData.share_title;
	}
	
	/**
	 * Joins basePath and share_url when both are set. Otherwise it returns share_url as it is,
	 * which may be empty or null, and it returns "" only for a null ad.
	 */
	public String getShareImgUrl(AdData adData) {
		if (adData != null && !StringUtil.isNullOrEmpty(adData.basePath) && !StringUtil.isNullOrEmpty(adData.share_url)) {
			return adData.basePath + adData.share_url;
		} 
		else if (adData == null)
			return "";
		else 
			return adData.share_url;
	}

	/**
	 * Picks the first non-empty value of target, then android_info, then android_url. android_url
	 * is used only for a DOWN action, and "" is returned when none applies.
	 */
	public String getShareUrl(AdData adData) {
		if (adData == null) {
			return "";
		}
		if (!StringUtil.isNullOrEmpty(adData.target)) {
			return adData.target;
		} else if (!StringUtil.isNullOrEmpty(adData.android_info)) {
			return adData.android_info;
		} else if (!StringUtil.isNullOrEmpty(adData.action_code) && 
				adData.action_code.equals("DOWN") && !StringUtil.isNullOrEmpty(adData.android_url)) {
			return adData.android_url;
		} 
		return "";
	}

	/**
	 * Uses the first own ad whose space equals the given space, in iteration order. The view class
	 * is chosen from the ad's type by AdView.getAdViewByAdViewType. It returns null when no ad or
	 * no view type matches.
	 */
	public AdView getAdViewBySpaceId(Context context, String space) {
		
		if (StringUtil.isNullOrEmpty(space)) {
			return null;
		}
		
		if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
			
			List<AdData> results = new ArrayList<AdData>();
			
			Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
			for (Entry<String, AdData> entry : entrySet) {
				AdData value = entry.getValue();
				results.add(value);
			}
			
			if (results.size() > 0) {
			
				AdData adData =  null;
				
				int len = results.size();
				for (int i = 0; i < len; i++) {
					AdData item = results.get(i);
					if (item.space.equals(space)) {
						adData = item;
						break;
					}
				}
				if (adData != null) {
					AdView adView = AdView.getAdViewByAdViewType(context, adData.type);
					if (adView != null) {
						adView.setAdData(adData);
						adView.create();
						return adView;
					}
				}
			}
			
		} 
		
		return null;
	}

	
	public List<String> getCurrentFocusChannels() {
		return mCurrentFocusChannels;
	}
	
	/**
	 * Keeps at most four recent names. Once the list holds four, the oldest is removed before each
	 * add. The position argument is not used.
	 */
	public void addCurrentFocusChannel(String channelName, int position) {
		if (StringUtil.isNullOrEmpty(channelName)) {
			return;
		}
		
		if (mCurrentFocusChannels == null) {
			mCurrentFocusChannels = new ArrayList<String>();
		}
		
		if (mCurrentFocusChannels.size() > 3) {
			mCurrentFocusChannels.remove(0);
			mCurrentFocusChannels.add(channelName);
		} else {
			mCurrentFocusChannels.add(channelName);
		}
	}
	
	/**
	 * Removes the first occurrence, if any, then appends. A name not in the list is simply added
	 * at the end.
	 */
	public void moveToLast(String channelName) {
		if (mCurrentFocusChannels != null) {
			mCurrentFocusChannels.remove(channelName);
			mCurrentFocusChannels.add(channelName);
		}
	}
	
	public void clearCurrentFocusChannels() {
		if (mCurrentFocusChannels != null) {
			mCurrentFocusChannels.clear();
		}
	}
	
	
	public List<String> getCurrentFocusPlanIds() {
		return mCurrentFocusPlanIds;
	}
	
	/**
	 * Appends with no de-duplication, so a plan id seen twice is listed twice until
	 * clearCurrentFocusPlanId.
	 */
	public void addCurrentFocusPlanId(String planId) {
		if (StringUtil.isNullOrEmpty(planId)) {
			return;
		}
		
		if (mCurrentFocusPlanIds == null ) {
			mCurrentFocusPlanIds = new ArrayList<String>();
		}
		
		mCurrentFocusPlanIds.add(planId);
	}
	
	public void clearCurrentFocusPlanId() {
		if (mCurrentFocusPlanIds != null) {
			mCurrentFocusPlanIds.clear();
		}
	}
		
	public void setCurrentClearTime() {
		mCurrentClearTime = System.currentTimeMillis();
	}
		
	public long getCurrentClearTime() {
		return mCurrentClearTime;
	}
	
	/**
	 * isFirst sends the /sp request to a background task, while false runs it on the calling
	 * thread. isRecall decides whether the result is reported to the init listener.
	 */
	private void fetchThirdPartyAd(final boolean isRecall, boolean isFirst) {
		if (isFirst) {
			ThreadUtil.startUnImportTask(new Runnable() {
				  
				@Override
				public void run() {
					fetchDefaultThirdPartyAd(isRecall);
				}
			});
		} else {
			fetchDefaultThirdPartyAd(isRecall);
		}
	}
		
	/**
	 * A call within two seconds of the last accepted one returns at once, with no request and no
	 * INIT_* message. For example, calls at 0 ms and 1500 ms send one request, and a call at 2100
	 * ms sends another. An empty parameter set or an exception also skips the reply.
	 */
	private void fetchDefaultThirdPartyAd(boolean isRecall) {
		
		if ((System.currentTimeMillis() - mLastRequestTime) < 2 * 1000) {
			return;
		} else {
			mLastRequestTime = System.currentTimeMillis();
		}
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		ConcurrentHashMap<String, String> params = AdApi.getInstance(mContext).getParams();
		if (params != null && params.size() > 0) {
			Set<Entry<String, String>> entrySet = params.entrySet();
			for (Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(value)) {
					continue;
				}
				if (!key.equals("pid")) {
					requestParams.put(key, value);
				}
			}
		}
		
		if (requestParams.size() > 0) {
			try {
				String sendHttpRequestByHttpClientGet = CustomeHttpClient.sendHttpRequestByHttpClientGet(mContext, mAdApi.buildApiUrl("/sp"), requestParams, "");
				// After an empty /sp response, init still counts as successful when /init produced
				// own ads. INIT_FAIL is sent only when both sources are empty.
				if (StringUtil.isNullOrEmpty(sendHttpRequestByHttpClientGet)) {
					if (isRecall) {
						if (mAdDatasMap != null && mAdDatasMap.size() != 0) {
							mHandler.sendEmptyMessage(INIT_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(INIT_FAIL);
						}
					}
				} else {
					Gson gson = new Gson();
					List<AdData> adDatas = gson.fromJson(sendHttpRequestByHttpClientGet, new TypeToken<List<AdData>>() {}.getType());
					if (adDatas != null && adDatas.size() > 0) {
						if (mThirdPartyAdDatasMap == null) {
							mThirdPartyAdDatasMap = new ConcurrentHashMap<String, AdData>();
						}
						// The map is replaced only on a non-empty list, so a failed or empty
						// refresh keeps the previous third-party ads.
						mThirdPartyAdDatasMap.clear();
						
						for (AdData adData : adDatas) {
							
							adData.adFrom = 1;
							
							if (adData != null && !StringUtil.isNullOrEmpty(adData.style_code) && !StringUtil.isNullOrEmpty(adData.type) &&
									adData.style_code.equals("GIF") && (adData.type.equals("FEED") || adData.type.equals("T_FOCUS") || adData.type.equals("BIZ_DIRECT"))) {
								continue;
							}
							
							if (adData != null && !StringUtil.isNullOrEmpty(adData.space)) {
								if (!StringUtil.isNullOrEmpty(adData.type) && adData.type.equals("MAG_INTER")) {
									mThirdPartyAdDatasMap.put(adData.space + adData.planId, adData);
								} else if (adData.type.equals("BIZ_DIRECT")) {
									mThirdPartyAdDatasMap.put(adData.tag + "-" + adData.position, adData);
								} else {
									mThirdPartyAdDatasMap.put(adData.space, adData);
								}
							}
							
							if (adData != null) {
								doCacheOpenImg(adData);
								doCacheOpenVideo(adData);
								doCacheGif(adData);
							}
						}
						
						if (isRecall) {
							mHandler.sendEmptyMessage(INIT_SUCCESS);
						}
					} else {
						if (isRecall) {
							if (mAdDatasMap != null && mAdDatasMap.size() != 0) {
								mHandler.sendEmptyMessage(INIT_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(INIT_FAIL);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Same threading rule as fetchThirdPartyAd: isFirst runs the /noChAd request on a background
	 * task.
	 */
	private void fetchAdDataOfThirdParty(boolean isFirst) {
		if (isFirst) {
			ThreadUtil.startUnImportTask(new Runnable() {
				@Override
				public void run() {
					fetchDetaultAdDataOfThirdParty();
				}
			});
		} else {
			fetchDetaultAdDataOfThirdParty();
		}		
	}
	
	/**
	 * Refreshes mOtherThirdPartyAdDatasMap from /noChAd. An empty response, an empty list or an
	 * exception keeps the old contents. Entries get adFrom 1, and the same GIF filter and media
	 * caching as /init.
	 */
	private void fetchDetaultAdDataOfThirdParty() {
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		ConcurrentHashMap<String, String> params = AdApi.getInstance(mContext).getParams();
		if (params != null && params.size() > 0) {
			Set<Entry<String, String>> entrySet = params.entrySet();
			for (Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(value)) {
					continue;
				}
				if (!key.equals("pid")) {
					requestParams.put(key, value);
				}
			}
		}
		
		if (requestParams.size() > 0) {
			try {
				String sendHttpRequestByHttpClientGet = CustomeHttpClient.sendHttpRequestByHttpClientGet(mContext, mAdApi.buildApiUrl("/noChAd"), requestParams, "");
				if (StringUtil.isNullOrEmpty(sendHttpRequestByHttpClientGet)) {
					
				} else {
					Gson gson = new Gson();
					List<AdData> adDatas = gson.fromJson(sendHttpRequestByHttpClientGet, new TypeToken<List<AdData>>() {}.getType());
					if (adDatas != null && adDatas.size() > 0) {
						if (mOtherThirdPartyAdDatasMap == null) {
							mOtherThirdPartyAdDatasMap = new ConcurrentHashMap<String, AdData>();
						}
						mOtherThirdPartyAdDatasMap.clear();
						
						for (AdData adData : adDatas) {
							
							adData.adFrom = 1;
							
							if (adData != null && !StringUtil.isNullOrEmpty(adData.style_code) && !StringUtil.isNullOrEmpty(adData.type) &&
									adData.style_code.equals("GIF") && (adData.type.equals("FEED") || adData.type.equals("T_FOCUS") || adData.type.equals("BIZ_DIRECT"))) {
								continue;
							}
							
							if (adData != null && !StringUtil.isNullOrEmpty(adData.space)) {
								if (!StringUtil.isNullOrEmpty(adData.type) && adData.type.equals("MAG_INTER")) {
									mOtherThirdPartyAdDatasMap.put(adData.space + adData.planId, adData);
								} else if (adData.type.equals("BIZ_DIRECT")) {
									mOtherThirdPartyAdDatasMap.put(adData.tag + "-" + adData.position, adData);
								} else {
									mOtherThirdPartyAdDatasMap.put(adData.space, adData);
								}
							}
							
							if (adData != null) {
								doCacheOpenImg(adData);
								doCacheOpenVideo(adData);
								doCacheGif(adData);
							}
						}
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Own ads of type PAUSE_IMG, in map iteration order.
	 */
	public List<AdData> getVideoPauseData() {	
		List<AdData> resultList = new ArrayList<AdData>();	
		if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
			Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
			for (Entry<String, AdData> entry : entrySet) {
				AdData value = entry.getValue();
				if (value == null)
					continue;
				if (value != null && !StringUtil.isNullOrEmpty(value.type) 	&& (value.type.equals("PAUSE_IMG"))) {	
					resultList.add(value);
				}
			}
		} else
			return resultList;
		return resultList;
	}
	
	/**
	 * Own ads of type F_VIDEO, in map iteration order.
	 */
	public List<AdData> getFVideoData() {
		List<AdData> resultList = new ArrayList<AdData>();	
		if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
			Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
			for (Entry<String, AdData> entry : entrySet) {
				AdData value = entry.getValue();
				if (value == null)
					continue;
				if (value != null && !StringUtil.isNullOrEmpty(value.type) 	&& (value.type.equals("F_VIDEO"))) {	
					resultList.add(value);
				}
			}
		} else
			return resultList;
		return resultList;
	}
	
	/**
	 * Own ads of type E_VIDEO, in map iteration order.
	 */
	public List<AdData> getEVideoData() {
		List<AdData> resultList = new ArrayList<AdData>();	
		if (mAdDatasMap != null && mAdDatasMap.size() > 0) {
			Set<Entry<String, AdData>> entrySet = mAdDatasMap.entrySet();
			for (Entry<String, AdData> entry : entrySet) {
				AdData value = entry.getValue();
				if (value == null)
					continue;
				if (value != null && !StringUtil.isNullOrEmpty(value.type) 	&& (value.type.equals("E_VIDEO"))) {	
					resultList.add(value);
				}
			}
		} else
			return resultList;
		return resultList;
	}
	
	/**
	 * Sends a report to the endpoint path named by interest, on a background task. It uses all
	 * current API parameters plus source 0, the ad's planId and space as pid, the android id and
	 * the device IP. Nothing is sent when no API parameters are set.
	 */
	public void insterestReport(final String interest, final AdData adData) {
		if (StringUtil.isNullOrEmpty(interest) ) {
			return;
		}
		if (adData == null) {
			return;
		}
		if (StringUtil.isNullOrEmpty(adData.space)) {
			return;
		}
		
		ThreadUtil.startUnImportTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					ConcurrentHashMap<String, String> requestParams = AdApi.getInstance(mContext).getParams();
					if (requestParams != null && requestParams.size() > 0) {
						params.putAll(requestParams);
					}
					if (params.size() == 0) {
						return;
					}
					
					params.put("source", "0");
					// Concatenating with "" turns planId into a string whatever its type.
					params.put("planId", adData.planId + "");
					params.put("pid", adData.space);
					params.put("androidid", DeviceUtil.getAndroidId(mContext));
					params.put("ip", DeviceUtil.getDeviceIp(mContext));
					CustomeHttpClient.sendHttpRequestByHttpClientGet(mContext, AdApi.getInstance(mContext).buildApiUrl(interest), params, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Same report as insterestReport, sent to the fixed /play path.
	 */
	public void playReport(final AdData adData) {
		if (adData == null) {
			return;
		}
		if (StringUtil.isNullOrEmpty(adData.space)) {
			return;
		}
		
		ThreadUtil.startUnImportTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					ConcurrentHashMap<String, String> requestParams = AdApi.getInstance(mContext).getParams();
					if (requestParams != null && requestParams.size() > 0) {
						params.putAll(requestParams);
					}
					if (params.size() == 0) {
						return;
					}
					
					params.put("source", "0");
					params.put("planId", adData.planId + "");
					params.put("pid", adData.space);
					params.put("androidid", DeviceUtil.getAndroidId(mContext));
					params.put("ip", DeviceUtil.getDeviceIp(mContext));
					CustomeHttpClient.sendHttpRequestByHttpClientGet(mContext, AdApi.getInstance(mContext).buildApiUrl("/play"), params, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Values under 15 are replaced by 20 and stored, so 10 becomes 20, while 15 and 30 are
	 * returned unchanged.
	 */
	public int getOpenDataInterval() {
		if (mOpenDataInterval < 15) {
			mOpenDataInterval = 20;
		}
		return mOpenDataInterval;
	}
	
	
}
