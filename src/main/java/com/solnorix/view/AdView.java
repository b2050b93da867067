/*
 * Abstract RelativeLayout base for ad views that inflates a subclass layout and, once ad data is
 * set, treats a short, nearly still tap on that layout as an ad click for any ad type except
 * "T_FOCUS". A click is reported once per AdData. The touch position or button bounds are
 * recorded, then a background task sends a click report to the ad API and requests each
 * third-party click link. Control then goes to a custom click listener or the ad manager's detail
 * page. create() refreshes the ad when AdUtil asks for it, and a handler caches the ad image. A
 * static factory maps type strings to subclasses.
 */
package com.solnorix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AdUtil;
import com.solnorix.utils.ImageUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import viva.reader.util.DeviceUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;

public abstract class AdView extends RelativeLayout {

	protected Context mContext;
	protected AdData mAdData;

	protected View mRootView;

	protected OnShareListener mShareListener;

	protected OnCustomerClickListener mCustomerClickListener;

	public interface OnCustomerClickListener {
		void onCustomerClick(AdData adData);
	}

	public void setCustomerClickListener(OnCustomerClickListener listener) {
		this.mCustomerClickListener = listener;
	}

	/**
	 * Copied from style_code in setAdData, and null when the data is null.
	 */
	protected String mAdStyleCode;

	protected Handler mHandler = new Handler();

	public AdView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * Inflates only when getContentLayout() returns a positive id. Otherwise mRootView stays null
	 * and setAdData attaches no touch listener.
	 */
	private void initView() {
		if (getContentLayout() > 0) {
			mRootView = View.inflate(mContext, getContentLayout(), null);
			addView(mRootView);
		}
	}

	/**
	 * The touch listener is attached only with a root view and data whose type is non-empty and
	 * not "T_FOCUS".
	 */
	public void setAdData(AdData adData) {
		this.mAdData = adData;
		mAdStyleCode = mAdData != null ? mAdData.style_code : null;

		if (mRootView != null) {
			if (mAdData != null && !StringUtil.isNullOrEmpty(mAdData.type) && !mAdData.type.equals("T_FOCUS")) {
				mRootView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						// Consuming DOWN is what lets this listener receive the later UP or CANCEL
						// of the same gesture.
						if (action == MotionEvent.ACTION_DOWN) {
							mDownMillis = System.currentTimeMillis();
							mDownX = event.getX();
							mDownY = event.getY();
							return true;
						} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

							// Example: down at (100, 50), up at (112, 58) after 300 ms gives
							// offsets 12 and 8, both under 20, so it is a click. Up at (130, 50)
							// gives an X offset of 30, so it is not.
							float offsetX = mDownX - event.getX();
							float offsetY = mDownY - event.getY();

							offsetX = Math.abs(offsetX);
							offsetY = Math.abs(offsetY);

							// a short tap without noticeable movement counts as a click
							if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - mDownMillis < 500
									&& offsetX < 20 && offsetY < 20) {
								// Passing zero-or-less width and height makes handlerClick report
								// the last touch point and this view's size.
								handlerClick(false, -1, -1, -1, -1);
							}
							return true;
						}
						return false;
					}
				});
			}
		}
	}

	public AdData getAdData() {
		return mAdData;
	}

	/**
	 * Handles CACHE_IMAGE messages whose obj is an AdData, through the handler given to
	 * AdUtil.refresh in create(). The URL is resolved here, and the image is loaded on a
	 * background task. An empty URL is ignored.
	 */
	private Handler mCacheImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CACHE_IMAGE && msg.obj != null) {
				final AdData ad = (AdData) msg.obj;
				if (ad != null) {
					final String url = AdApi.getInstance(mContext).getImageUrl(ad);

					if (!StringUtil.isNullOrEmpty(url)) {
						ThreadUtil.startUnImportTask(new Runnable() {

							@Override
							public void run() {
								ImageUtils.loadImage(mContext, url);
							}
						});
					}
				}
			}
		}
	};
	/**
	 * Only messages with this what code are acted on by the cache handler.
	 */
	public static final int CACHE_IMAGE = 0;

	/**
	 * Stored separately from the ShareListener overload; this one is passed to forwardAdDetail on
	 * click.
	 */
	public void setShareListener(OnShareListener shareListener) {
		this.mShareListener = shareListener;
	}

	protected ShareListener mPlatformShareListener;

	public void setShareListener(ShareListener shareListener) {
		this.mPlatformShareListener = shareListener;
	}

	/** Told to which platform an ad is shared. */
	public interface ShareListener {
		void onSinaShare();

		void onWeixinCircleShare();

		void onWeixinShare();
	}

	/**
	 * Refreshes only when AdUtil.needRefresh allows it, handing results to mCacheImageHandler.
	 */
	public void create() {
		if (AdUtil.needRefresh(mContext, mAdData)) {
			AdUtil.refresh(mAdData, mContext, mCacheImageHandler);
		}
	}

	public void start() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void stop() {
	}

	/**
	 * Matching is exact and case-sensitive. A null, empty or unknown type returns null, so callers
	 * must check the result.
	 */
	public static AdView getAdViewByAdViewType(Context context, String adType) {

		if (StringUtil.isNullOrEmpty(adType)) {
			return null;
		}

		if (adType.equals("F_OPEN")) {
			return new AdOpenView(context);
		} else if (adType.equals("FEED")) {
			return new AdFeedView(context);
		} else if (adType.equals("T_FOCUS")) {
			return new AdFocusView(context);
		} else if (adType.equals("FOOT_BAN")) {
			return new AdFootBannerView(context);
		} else if (adType.equals("MAG_INTER")) {
			return new AdMagView(context);
		}

		return null;
	}

	public void show() {
		// 方便各个广告展示展现时候的额外回调
	}

	/**
	 * -1 means no touch has been recorded yet; handlerClick then reports -999 for that coordinate.
	 */
	private float mDownX = -1;
	private float mDownY = -1;
	private long mDownMillis = 0;

	/**
	 * Reports the first click and opens the ad detail.
	 * If adBtnWidth and adBtnHeight are both not positive, the last touch position and the view size are reported.
	 */
	public boolean handlerClick(final boolean appendFullScreen, int adBtnX, int adBtnY, int adBtnWidth,
			int adBtnHeight) {
		// Without data, a type and an action code, nothing is reported and false is returned.
		if (mAdData != null && !StringUtil.isNullOrEmpty(mAdData.type) && !StringUtil.isNullOrEmpty(mAdData.action_code)) {

			// ad_click marks the AdData as reported, so later clicks skip the report and position
			// capture but still forward below.
			if (mAdData.ad_click != 1) {
				mAdData.ad_click = 1;

				// Explicit bounds win unless both sizes are zero or less. For example, (10, 20, 0,
				// 40) uses the explicit values, because the height is 40.
				if (adBtnWidth <= 0 && adBtnHeight <= 0) {
					mAdData.x = mDownX == -1 ? -999.0F : mDownX;
					mAdData.y = mDownY == -1 ? -999.0F : mDownY;
					mAdData.w = getWidth();
					mAdData.h = getHeight();
				} else {
					mAdData.x = adBtnX;
					mAdData.y = adBtnY;
					mAdData.w = adBtnWidth;
					mAdData.h = adBtnHeight;
				}

				// The runnable reads mAdData when it runs, not when it is scheduled.
				ThreadUtil.startUnImportTask(new Runnable() {
					@Override
					public void run() {
						try {
							String ip = mAdData.ip;

							// With source "0", an empty path and show false, uploadClickOrShow
							// posts to "/click". The ad's ip is used, falling back to the device
							// ip.
							uploadClickOrShow(mContext, mAdData.planId + "", mAdData.space, "0", "", false,
									DeviceUtil.getAndroidId(mContext), StringUtil.isNullOrEmpty(ip) ? DeviceUtil
											.getDeviceIp(mContext) : ip);

							if (!StringUtil.isNullOrEmpty(mAdData.clk_link)) {
								// Each piece between separators is filled in by
								// AdUtil.replaceString and requested separately. Any exception in
								// this task is swallowed.
								String[] thirdClickLinkArr = mAdData.clk_link.split("\\*viva\\*");
								final int clkLen = thirdClickLinkArr.length;
								for (int i = 0; i < clkLen; i++) {
									thirdPartyRefresh(mContext,
											AdUtil.replaceString(thirdClickLinkArr[i], mAdData, mContext),
											StringUtil.isNullOrEmpty(ip) ? DeviceUtil.getDeviceIp(mContext) : ip);
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}

			// A custom listener takes precedence: it gets the data, true is returned and no detail
			// page opens.
			if (mCustomerClickListener != null) {
				mCustomerClickListener.onCustomerClick(mAdData);
				return true;
			}

			// MP4 ads report the click but open nothing unless full screen was requested.
			if (!StringUtil.isNullOrEmpty(mAdData.style_code) && mAdData.style_code.equals("MP4")
					&& !appendFullScreen) {
				return false;
			}

			return AdManager.getInstance(mContext).forwardAdDetail(mContext, mAdData, mShareListener, false);
		}
		return false;
	}

	/**
	 * Source "1" needs a path, source "0" needs planId and pid, and other sources skip both
	 * checks. Source "0" posts to "/show" or "/click" depending on show; other sources use path
	 * either way. Returns true only for a non-empty response, and false on any exception.
	 */
	public static boolean uploadClickOrShow(Context context, String planId, String pid, String source, String path,
			boolean show, String androidid, String ip) {

		if (context == null) {
			return false;
		}

		if (StringUtil.isNullOrEmpty(source)) {
			return false;
		}

		if (source.equals("1")) {
			if (StringUtil.isNullOrEmpty(path)) {
				return false;
			}
		} else if (source.equals("0")) {
			if (StringUtil.isNullOrEmpty(planId) || StringUtil.isNullOrEmpty(pid)) {
				return false;
			}
		}

		// Copying into a new map keeps the added keys out of the shared AdApi parameters. Without
		// any base parameters, no request is sent.
		HashMap<String, String> httpParams = new HashMap<String, String>();
		ConcurrentHashMap<String, String> params = AdApi.getInstance(context).getParams();
		if (params != null && params.size() > 0) {
			httpParams.putAll(params);
		}

		if (httpParams.size() == 0) {
			return false;
		}

		httpParams.put("source", source);

		// Optional values are added only when non-empty.
		if (!StringUtil.isNullOrEmpty(planId)) {
			httpParams.put("planId", planId);
		}

		if (!StringUtil.isNullOrEmpty(pid)) {
			httpParams.put("pid", pid);
		}

		if (!StringUtil.isNullOrEmpty(androidid)) {
			httpParams.put("androidid", androidid);
		}

		if (!StringUtil.isNullOrEmpty(ip)) {
			httpParams.put("ip", ip);
		}

		String result = null;
		try {
			String apipPth = "";
			if (show) {
				if (source.equals("0")) {
					apipPth = "/show";
				} else {
					apipPth = path;
				}
			} else {
				if (source.equals("0")) {
					apipPth = "/click";
				} else {
					apipPth = path;
				}
			}
			result = CustomeHttpClient.sendHttpRequestByHttpClientGet(context,
					AdApi.getInstance(context).buildApiUrl(apipPth), httpParams, "");

			if (!StringUtil.isNullOrEmpty(result)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Falls back to the device ip and substitutes every occurrence of the placeholder token. It
	 * sends a parameterless GET and returns true only for a non-empty response.
	 */
	public static boolean thirdPartyRefresh(Context context, String refreshUrl, String ip) {
		if (context == null || StringUtil.isNullOrEmpty(refreshUrl)) {
			return false;
		}

		try {
			String url = refreshUrl;
			if (StringUtil.isNullOrEmpty(ip)) {
				ip = DeviceUtil.getDeviceIp(context);
			}

			if (!StringUtil.isNullOrEmpty(ip)) {
				url = url.replace("vivaip", ip);
			}

			String result = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, url, null, "");
			if (!StringUtil.isNullOrEmpty(result)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Called during construction, before subclass fields are set, so it must not depend on them. A
	 * value of zero or less skips inflation.
	 */
	protected abstract int getContentLayout();

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * True only when splash_theme is exactly "half".
	 */
	public boolean isHalfOpenTheme() {
		return mAdData != null && !StringUtil.isNullOrEmpty(mAdData.splash_theme)
				&& mAdData.splash_theme.equals("half");
	}
}
