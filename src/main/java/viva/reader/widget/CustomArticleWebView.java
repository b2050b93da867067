/*
 * Shows article HTML pages in a WebView and bridges them to native code both ways. Pages reach the
 * app through the "Android" JavaScript interface or by navigating to "js-..." pseudo URLs, which
 * overrideUrl sends to matching ArticleJsHandler methods; the app reaches the page by loading
 * "javascript:" URLs. Load progress drives the host ArticleActivity's progress and error views. At
 * 100 percent it schedules loadArticleJs, which injects helper functions and calls loaded() with
 * user parameters. mContext, the handler and the video container are shared by the inner clients
 * and cleared on detach, so callbacks check mContext first.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

import viva.music.bean.MusicResultBean;
import viva.music.util.MediaPlayerUtil;
import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.home.TabHome;
import viva.reader.home.activity.RankingActivity;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.DataUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.fragment.RecordSetPageFragment;
import viva.reader.system.SystemFunctionUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.StringUtil;

public class CustomArticleWebView extends WebView {
	/**
	 * Host context. The inner clients cast it to ArticleActivity or RecordSetActivity to drive
	 * their UI. It is set to null on detach, so callbacks that run later return early.
	 */
	private Context mContext;
	/**
	 * Callback handed over by onShowCustomView; it is invoked when the fullscreen view is hidden.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Receives page-to-app calls from both the JS interface and overrideUrl; onScrollChanged
	 * compares against its authorTop.
	 */
	private ArticleJsHandler articleJsHandler;
	/**
	 * Fullscreen video container, looked up lazily from ArticleActivity by R.id.video_layout on
	 * the first onShowCustomView.
	 */
	private FrameLayout frameLayout;
	private ScrollInterface scrollInterface;
	private float mCurrContentHeight = 0;
	/**
	 * Makes the finish work in onProgressChanged run once per load; onPageStarted and
	 * reloadWebView set it back to false.
	 */
	private boolean isLoadFinish = false;
	/**
	 * Last errorCode passed to onReceivedError; onPageStarted resets it to 0.
	 */
	private int eCoed;
	/**
	 * type and tagid are appended to the query in loaded(); if setIdAndType was never called,
	 * string concatenation writes the text "null".
	 */
	private String type;
	private String tagid;

	public CustomArticleWebView(Context context) {
		super(context);
		// mContext must be assigned before initializeOptions, which reads it for the files
		// directory, the instanceof checks and the network state.
		mContext = context;
		initializeOptions();
	}

	public CustomArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initializeOptions();
	}

	/**
	 * Drops the context, video container and callback, and clears the handler's back-reference, so
	 * the delayed runnable and client callbacks find mContext null and stop.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mContext = null;
		frameLayout = null;
		customViewCallback = null;
		if (articleJsHandler != null)
			articleJsHandler.setCustomArticleWebView(null);
	}

	/**
	 * Sets scrollbars, installs both clients and configures settings. The cache mode is chosen
	 * once, here, from the host type and the network state at construction time.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initializeOptions() {
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(true);
		setScrollbarFadingEnabled(true);
		setWebViewClient(new CustomWebViewClient());
		setWebChromeClient(new mWebChromeClient());
		WebSettings webSettings = getSettings();
		// Before KitKat images start disabled; loadArticleJs turns automatic image loading on once
		// the page has finished.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		// Database and app cache share one folder, files/webcache, under the app's private files
		// directory.
		String appCacheDir = mContext.getFilesDir().getAbsolutePath()
				+ "/webcache";
		webSettings.setDatabasePath(appCacheDir);
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);// 可以读取文件缓存
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Applies only from API 22 upward, since the check is strictly greater than 21.
		if (Build.VERSION.SDK_INT > 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// 排行、话题页面不做缓存处理
		if (mContext instanceof RankingActivity
				|| mContext instanceof TopicDetailActivity) {
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			if (AppUtil.hasKitkat()) {
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			}
		} else {
			// Online, pages use normal HTTP caching; offline, cached copies are used even if
			// stale, falling back to the network.
			if (NetworkUtil.isNetConnected(mContext)) {
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			int positon = t + 10;
			if (articleJsHandler != null)
				scrollInterface.isAricleAuthorTop(positon >= articleJsHandler.authorTop);
		}
	}

	/**
	 * 设置监听
	 */
	public void setOnCustomScrollChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	/**
	 * 滚动事件回调
	 */
	public interface ScrollInterface {
		/**
		 * Receives true once the scroll position has reached the author area, false above it.
		 */
		void isAricleAuthorTop(boolean showTop);

	}

	/**
	 * Loading this URL through loadUrl detaches both clients first.
	 */
	public static final String URL_BLANK = "about:blank";

	private class CustomWebViewClient extends WebViewClient {

		/**
		 * Every navigation goes through overrideUrl. An exception there, such as a
		 * NumberFormatException from a bad number, is logged and the navigation is still blocked
		 * by returning true.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				return overrideUrl(view, url, articleJsHandler);
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * Returns early if the ArticleActivity is finishing or the view is detached. Otherwise it
		 * shows the network error if the activity's content state is the error state, and hides
		 * the progress views if not.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(isFinish()||mContext==null){
				return;
			}else{
				if (mContext instanceof ArticleActivity) {
					if(((ArticleActivity) mContext).getmContetnState() == ArticleActivity.CONTENT_STATE_ERROR){
						((ArticleActivity) mContext).onError();//提示断网
					}else {
						((ArticleActivity) mContext).hidemProgressBarContainer();//隐藏进度条
						((ArticleActivity) mContext).hidemProgressView();
					}
				}
			}
		}

		/**
		 * Resetting isLoadFinish lets the next 100 percent progress callback run the finish work
		 * again for the new page.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			eCoed = 0;
			isLoadFinish = false;
		}

		/**
		 * In an ArticleActivity it stops and blanks the page, shows the error view and sets
		 * content state 3. In every host it records the error code.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			if (mContext instanceof ArticleActivity) {
				view.stopLoading();
				view.clearView();
				((ArticleActivity) mContext).onError();//提示断网
				((ArticleActivity) mContext).setmContentState(3);
			}
			eCoed = errorCode;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Cancelling makes any page with a certificate error fail to load rather than proceed.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			handler.cancel();
		}

		// 拦截
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Below API 21, any URL containing FZSSJW.TTF is answered with the font bundled in
			// assets. Other URLs get the default response, which is null and lets WebView fetch
			// normally; if the asset cannot be opened, the default is kept as well.
			WebResourceResponse response = super.shouldInterceptRequest(view, url);
			// mContext is cleared on detach, so it is read once and checked.
			Context context = mContext;
			/* Android 5.0以下的版本从assets加载字体 */
			if (Build.VERSION.SDK_INT < 21) {
				if (context != null && url.contains("FZSSJW.TTF")) {
					try {
						response = new WebResourceResponse("application/octet-stream", "UTF-8", context.getAssets().open("fonts/FZSSJW.TTF"));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return response;
		}

		/**
		 * Same font substitution for API 21 and later, matching on the request's URL text.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse response = super.shouldInterceptRequest(view, request);
			Context context = mContext;
			/* Android 5.0以上的版本从assets加载字体 */
			if (context != null && request.getUrl().toString().contains("FZSSJW.TTF")) {
				try {
					response = new WebResourceResponse("application/octet-stream", "UTF-8", context.getAssets().open("fonts/FZSSJW.TTF"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return response;
		}
	}

	/**
	 * Decodes page signals of the form marker plus arguments separated by "____". For example
	 * "js-fromjp____12____Name" splits to ["js-fromjp","12","Name"] and calls fromjp("12","Name").
	 * Branches are tested in order with contains, so the first matching marker wins, even inside
	 * an ordinary web URL. Most branches that open content pause the player first. Every path
	 * returns true, so WebView never navigates on its own.
	 */
	public boolean overrideUrl(WebView view, String url,
							   ArticleJsHandler articleJsHandler) {
		// urls[1] is the image index, with empty meaning 0, and urls[2] is a comma list. For
		// example "js-imgInfo____2____a.jpg,b.jpg" gives index 2 and ["a.jpg","b.jpg"].
		if (url.contains("js-imgInfo")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 1) {
					int index = 0;
					if (!TextUtils.isEmpty(urls[1])) {
						index = Integer.parseInt(urls[1]);
					}
					articleJsHandler.img_info(index, urls[2].split(","));
				}
			}
			return true;
		} else if (url.contains("js-onurl")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 1) {
					articleJsHandler.onurl(urls[1]);
				}
			}
			return true;
		} else if (url.contains("js-fromjp")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 2) {
					articleJsHandler.fromjp(urls[1], urls[2]);
				}
			}
			return true;
		} else if (url.contains("js-openurl")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 1) {
					articleJsHandler.open_url(urls[1]);
				}
			}
			return true;
		} else if (url.contains("js-video")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 3) {
					articleJsHandler.v5_video(urls[1], urls[2], urls[3]);
				}
			}
			return true;
		}else if (url.contains("js-H5toAPP_Exposure")) {
			if (articleJsHandler != null) {
				articleJsHandler.H5toAPP_Exposure();
			}
			return true;
		} else if (url.contains("js-getVideoUrl")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 1) {
					articleJsHandler.getVideoUrl(urls[1]);
				}
			}
			return true;
		} else if (url.contains("js-shareBtn")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 1 && !StringUtil.isEmpty(urls[1])) {
					articleJsHandler.shareBtn(Integer.parseInt(urls[1]));
				}
			}
			return true;
		} else if (url.contains("js-hot")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if (urls.length > 1 && !StringUtil.isEmpty(urls[1])) {
					articleJsHandler.hot(Integer.parseInt(urls[1]));
				}
			}
			return true;
		} else if (url.contains("js-articleInfo")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if (urls.length > 1 && !StringUtil.isEmpty(urls[1])) {
					articleJsHandler.articleInfo(urls[1]);
				}
			}
			return true;
		} else if (url.contains("js-homepage")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 1 && !StringUtil.isEmpty(urls[1])) {
					articleJsHandler.homepage(urls[1]);
				}
			}
			return true;
		} else if (url.contains("js-interfix")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 1 && !StringUtil.isEmpty(urls[1])) {
					articleJsHandler.interfix(urls[1]);
				}
			}
			return true;
		} else if (url.contains("js-clickad")) {
			if (articleJsHandler != null) {
				VivaPlayerInstance.onViewPause();
				String[] urls = url.split("____");
				if (urls.length > 4) {
					articleJsHandler.clickad(Integer.parseInt(urls[1]),
							Integer.parseInt(urls[2]), Integer.parseInt(urls[3]),
							Integer.parseInt(urls[4]));
				}
			}
			return true;
		} else if (url.contains("js-appList")) {
			if (articleJsHandler != null) {
				articleJsHandler.appList();
			}
			return true;
		} else if (url.contains("js-appTop")) {
			if (articleJsHandler != null) {
				articleJsHandler.appTop();
			}
			return true;
		} else if (url.contains("js-appLike")) {
			if (articleJsHandler != null) {
				articleJsHandler.appLike();
			}
			return true;
		} else if (url.contains("js-rynum")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if (urls.length > 1 && !StringUtil.isEmpty(urls[1])) {
					articleJsHandler.rynum(Integer.parseInt(urls[1]));
				}
			}
			return true;
		} else if (url.contains("js-h5toapp_cnt")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if (urls.length > 1) {
					articleJsHandler.h5toapp_cnt(urls[1]);
				}
			}
			return true;
		} else if (url.contains("js-qrcode")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if (urls.length > 1) {
					articleJsHandler.qrcode(urls[1]);
				}
			}
			return true;
		} else if (url.contains("js-Pagesbr")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if (urls.length > 1) {
					articleJsHandler.pagesbr(urls[1], urls[2], urls[3]);
				}
			}
			return true;
		}else if (url.contains("js-H5toAPP_Largess") && !url.contains("js-H5toAPP_Largesslist")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if(urls.length>1){
					articleJsHandler.H5toAPP_Largess(urls[1],urls[2],urls[3]);
				}
			}
			return true;
		}else if (url.contains("js-H5toAPP_Largesslist")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if(urls.length>1){
					articleJsHandler.H5toAPP_Largesslist(urls[1],urls[2],urls[3]);
				}
			}
			return true;
		}else if (url.startsWith(WebView.SCHEME_TEL)) {
			SystemFunctionUtil.callDial(mContext, Uri.parse(url));
			return true;
		}
		else if (url.startsWith("js-pageLastTimeGIO")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if(urls.length>1){
					articleJsHandler.H5toAPP_gio_pageTime(urls[1]);
				}
			}
			return true;
		}else if (url.startsWith("js-tuiListClickGIO")) {
			if (articleJsHandler != null) {
				String[] urls = url.split("____");
				if(urls.length>=3){
					articleJsHandler.H5toAPP_gio_rdinfo(urls[1],urls[2],urls[3]);
				}
			}
			return true;
		}
		else if (URLUtil.isNetworkUrl(url)) {
			if(url.contains("404.html")){
				view.loadUrl(url);
			}else{
				if (mEnableJump) {
					view.loadUrl(url);
				}else {
					VivaPlayerInstance.onViewPause();
					WebActivity.invoke(view.getContext(), url,null);
				}
			}
			return true;
		}
		// Any other scheme that no marker matched is blocked.
		return true;
	}

	/**
	 * Hides progress once loading is nearly done, detects error pages by title, and hosts
	 * fullscreen video in the activity's video layout.
	 */
	private class mWebChromeClient extends WebChromeClient {

		/**
		 * The fullscreen view now shown; non-null means one is already up.
		 */
		private View customView;

		/**
		 * Above 95 percent in an ArticleActivity, a title containing "找不到网页" or "Error" shows the
		 * error view; otherwise progress is hidden early. That early return also skips the 100
		 * percent block, so isLoadFinish stays false for that call.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// 新闻详情的加载框隐藏
			if(newProgress>95&&mContext instanceof ArticleActivity){
				if(view != null&&(!TextUtils.isEmpty(view.getTitle()))&&(view.getTitle().contains("找不到网页")||view.getTitle().contains("Error"))){
						view.stopLoading();
						view.clearView();
						if(mContext instanceof ArticleActivity){
							((ArticleActivity) mContext).onError();
						}
						return;
	  			}
			
	   		        ((ArticleActivity) mContext).hidemProgressBarContainer();
	   		        ((ArticleActivity) mContext).hidemProgressView();
			}
			if (newProgress >= 100 && !isLoadFinish) {
				isLoadFinish = true;
				if(view != null&&(!TextUtils.isEmpty(view.getTitle()))&&(view.getTitle().contains("找不到网页")||view.getTitle().contains("Error"))){
					view.stopLoading();
                    view.clearView();
                    if(mContext instanceof ArticleActivity){
                    	((ArticleActivity) mContext).onError();
                    }
                    return;
   				}
				// getHandler is the View's handler; it is null when the view is not attached, and
				// then loadArticleJs does nothing.
				loadArticleJs(getHandler(), view, articleJsHandler);
				if (mContext instanceof ArticleActivity) {
					((ArticleActivity) mContext).hidemProgressBarContainer();
					((ArticleActivity) mContext).hidemProgressView();
				    // Offline, the saved font size and theme background are pushed to the page
				    // again here.
				    if(!NetworkUtil.isNetConnected(mContext)){
						try {
							loadUrl("javascript:changeFontSize('"
									+ VivaApplication.config.getDefaultFontSize()
									+ "')");
							loadUrl("javascript:changeBackground('"
									+ CommonUtils.getArticleThemeBackGroundColor(mContext)
									+ "')");
						} catch (Exception e) {
						}
				    }
					((ArticleActivity) mContext).setmContentState(2);
				}
			}
		}

		/**
		 * Only an ArticleActivity can host fullscreen video. A second request while one is showing
		 * is closed at once through its own callback.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (mContext instanceof ArticleActivity) {
				// if a view already exists then immediately terminate the new
				// one
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}

				if (frameLayout == null)
					frameLayout = (FrameLayout) ((ArticleActivity) mContext)
							.findViewById(R.id.video_layout);
				if (frameLayout == null)
					return;
				frameLayout.addView(view);
				customView = view;
				customViewCallback = callback;
				frameLayout.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Removes and hides the fullscreen view, hides the container, then tells WebView through
		 * the stored callback.
		 */
		@Override
		public void onHideCustomView() {

			if (customView == null)
				return;

			// Hide the custom view.
			customView.setVisibility(View.GONE);

			// Remove the custom view from its container.
			if (frameLayout != null) {
				frameLayout.removeView(customView);
				frameLayout.setVisibility(View.GONE);
			}
			customView = null;
			if (customViewCallback != null)
				customViewCallback.onCustomViewHidden();
		}

	}

	/**
	 * Runs in two phases. Immediately it enables image loading and injects the share-image reader
	 * and view helpers. After 1000 ms, if the view is still attached and the activity not
	 * finishing, it calls loaded(), defines wrappers that forward to the Android interface (API
	 * 17+) or loads the handler's scripts, and pushes ad data through newad.
	 */
	@SuppressWarnings("deprecation")
	public void loadArticleJs(final Handler handler, final WebView view,
							  final ArticleJsHandler articleJsHandler) {
		if (handler == null)
			return;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (mContext == null)
						return;
					if (isFinish())
						return;
					loaded();
					if (Build.VERSION.SDK_INT >= 17) {
						// 供js直接调用
						loadUrl("javascript:function v5_video(uri,adid,str){Android.v5_video(uri,adid,str);}");
						loadUrl("javascript:function openurl(url){Android.open_url(url);}");
						loadUrl("javascript:function imgInfo(imgdata){Android.img_info(imgdata.index, imgdata.src);}");
						loadUrl("javascript:function fromjp(id, name){Android.fromjp(id, name);}");
						loadUrl("javascript:function onurl(url){Android.onurl(url);}");
						loadUrl("javascript:function shareBtn(type){Android.shareBtn(type);}");
						loadUrl("javascript:function hot(hot){Android.hot(hot);}");
						loadUrl("javascript:function articleInfo(json){Android.articleInfo(json);}");
						loadUrl("javascript:function homepage(id){Android.homepage(id);}");
						loadUrl("javascript:function interfix(articleid){Android.interfix(articleid);}");
						loadUrl("javascript:function clickad(x, y ,w ,h){Android.clickad(x, y ,w ,h);}");
						loadUrl("javascript:function rynum(count){Android.rynum(count);}");
						loadUrl("javascript:function h5toapp_cnt(json){Android.h5toapp_cnt(json);}");
						loadUrl("javascript:function appList(){Android.appList();}");
						loadUrl("javascript:function appTop(){Android.appTop();}");
						loadUrl("javascript:function appLike(json){Android.appLike();}");
						loadUrl("javascript:function qrcode(url){Android.qrcode(url);}");
						loadUrl("javascript:function pagesbr(id,name,type){Android.pagesbr(id,name,type)}");
						loadUrl("javascript:function H5toAPP_Largess(id,type,uid){Android.H5toAPP_Largess(id,type,uid);}");
						loadUrl("javascript:function H5toAPP_Largesslist(id,type,uid){Android.H5toAPP_Largesslist(id,type,uid);}");
						loadUrl("javascript:function H5toAPP_Exposure(){Android.H5toAPP_Exposure();}");
						loadUrl("javascript:function H5toAPP_gio_pageTime(time){Android.H5toAPP_gio_pageTime(time);}");
						loadUrl("javascript:function H5toAPP_gio_rdinfo(sid,stitle,scategory){Android.H5toAPP_gio_rdinfo(sid,stitle,scategory);}");
						loadUrl("javascript:function H5toAPP_slide(touch){Android.H5toAPP_slide(touch);}");
						loadUrl("javascript:function H5toAPP_openAppPage(data){Android.H5toAPP_openAppPage(data);}");
					} else {
						if (articleJsHandler != null) {
							loadUrl(articleJsHandler.setVideo());
							loadUrl(articleJsHandler.setOpenUrl());
							loadUrl(articleJsHandler.setImgInfo());
							loadUrl(articleJsHandler.setFromJp());
							loadUrl(articleJsHandler.setOnurl());
							loadUrl(articleJsHandler.setShareBtn());
							loadUrl(articleJsHandler.setHot());
							loadUrl(articleJsHandler.setHomepage());
							loadUrl(articleJsHandler.setArticleInfo());
							loadUrl(articleJsHandler.setInterfix());
							loadUrl(articleJsHandler.setClickad());
							loadUrl(articleJsHandler.setRynum());
							loadUrl(articleJsHandler.setH5ToApp_Cnt());
							loadUrl(articleJsHandler.setAppLike());
							loadUrl(articleJsHandler.setAppTop());
							loadUrl(articleJsHandler.setAppList());
							loadUrl(articleJsHandler.setQrcode());
							loadUrl(articleJsHandler.setPagesbr());
							loadUrl(articleJsHandler.setH5toAPP_Largess());
							loadUrl(articleJsHandler.setH5toAPP_Largesslist());
							loadUrl(articleJsHandler.setH5toAPP_Exposure());
							loadUrl(articleJsHandler.H5toAPP_gio_pageTime());
							loadUrl(articleJsHandler.H5toAPP_gio_rdinfo());
						}
					}
					// In an ArticleActivity the ad data comes from the activity; in a
					// RecordSetActivity it comes from the handler's fragment, if there is one.
					if (mContext != null) {
						if (mContext instanceof ArticleActivity) {
							loadUrl("javascript:newad('"+ ((ArticleActivity) mContext).getAdData()+ "')");
						}else if(mContext instanceof RecordSetActivity){
	
							if(articleJsHandler != null){
								RecordSetPageFragment fragment = articleJsHandler.getFragment();
								if(fragment != null){
									loadUrl("javascript:newad('"+ fragment.getAdData()+ "')");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 1000);
		if (view != null) {
			if (!view.getSettings().getLoadsImagesAutomatically())
				view.getSettings().setLoadsImagesAutomatically(true);
		}
		try {
			// Sends the first img element's src to getShareImgUrl; a page without images throws
			// inside this script only, and the later injections still run.
			loadUrl("javascript:(function() { "
					+ "var img = document.getElementsByTagName('img')[0].src;"
					+ "window.Android.getShareImgUrl(img);})()");
			// Mode '1' calls changeBlack; any other value calls changeWhite. Both must already
			// exist in the page.
			loadUrl("javascript:function setViewMode(mode) {"
					+ "switch (mode) {case '1':changeBlack();break;case '0':default:changeWhite();break;"
					+ "}}");
			loadUrl("javascript:function changeFont(size) {"
					+ "changeFontSize(size);}");
			loadUrl("javascript:function vivaAudioSdk_H5toAPP_basicData(data){Android.vivaAudioSdk_H5toAPP_basicData(data);}");
			loadUrl("javascript:function vivaAudioSdk_H5toAPP_noticeStop(){Android.vivaAudioSdk_H5toAPP_noticeStop();}");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only an ArticleActivity can report finishing; any other host counts as not finishing.
	 */
	private boolean isFinish() {
		if (mContext instanceof ArticleActivity)
			return ((ArticleActivity) mContext).isFinish();
		else
			return false;
	}

	/**
	 * Links the handler both ways and registers it as "Android" from API 17, then removes three
	 * named interfaces from API 11. A null argument throws NullPointerException on the
	 * back-reference call.
	 */
	public void setArticleJsHandler(ArticleJsHandler articleJsHandler) {
		this.articleJsHandler = articleJsHandler;
		this.articleJsHandler.setCustomArticleWebView(this);
		if (Build.VERSION.SDK_INT >= 17) {
			addJavascriptInterface(articleJsHandler, "Android");
		}
		if (Build.VERSION.SDK_INT >= 11) {
			removeJavascriptInterface("searchBoxJavaBridge_");
			removeJavascriptInterface("accessibility");
			removeJavascriptInterface("accessibilityTraversal");
		}
	}

	/******
	 * 页面加载完成后传递参数
	 */
	public void loaded() {
		// Defines two more wrappers at every API level, then builds the public params plus
		// headicon, nickname, isLogin (1 or 0), type, tagid and vip. The whole string is
		// URL-encoded so quotes and ampersands fit inside the single-quoted JS literal passed to
		// loaded().
		try {
			loadUrl("javascript:function H5toAPP_authorTop(authorTop){Android.H5toAPP_authorTop(authorTop);}");
			loadUrl("javascript:function vivaAudioSdk_H5toAPP_State(){Android.vivaAudioSdk_H5toAPP_State();}");
			UserInfoModel user = VivaApplication.getUser(mContext)
					.getmUserInfo();
			String jsonp = DataUtil.buildPublicParams(mContext, null, false);
			jsonp += "&headicon=" + user.getUser_image() + "&nickname="
					+ user.getNickName();
			jsonp += "&isLogin=" + (VivaApplication.config.isLogin() ? 1 : 0);
			jsonp += "&type=" + type;
			jsonp += "&tagid=" + tagid;
			jsonp += "&vip=" + user.getVip();
			String params = URLEncoder.encode(jsonp, "UTF-8");
			loadUrl("javascript:loaded('" + params + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据
	 */
	public void loadAppToH5(String json) {
		// Replaces every "+" with "%20"; the regex escapes "+" because it is a quantifier. For
		// example "a+b" becomes "a%20b" before apptoh5_cnt receives it.
		try {
			loadUrl("javascript:apptoh5_cnt('"
					+ json.replaceAll("\\+", "%20") + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示奖励入口
	 */
	public void loadJparea() {
		try {
			loadUrl("javascript:Jparea()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享的图片地址
	 */
	public String getShareUrl() {
		// The image URL the page reported through getShareImgUrl; empty when no handler is set.
		if (articleJsHandler != null) {
			return articleJsHandler.shareImgUrl;
		}
		return "";
	}

	/**
	 * 文章类型和id,加载webview之前
	 * 
	 * @param type
	 * @param id
	 */
	public void setIdAndType(String type, String id) {
		// Must be called before the page finishes, because loaded() reads both values.
		tagid = id;
		this.type = type;
	}

	/**
	 * 是否允许在当前页面内打开网页链接
	 */
	boolean mEnableJump = false;
	public void enableJump(boolean enable){
		mEnableJump = enable;
	}

	/**
	 * 跳出任务
	 */
	public void vanish() {
		try {
			loadUrl("javascript:vanish()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关注所有
	 */
	public void APPtoH5_followAll() {
		try {
			// Calls the page's APPtoH5_followAll function; any failure is logged and ignored.
			loadUrl("javascript:APPtoH5_followAll()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  暂停视频、音乐
	 */
	public void APPtoH5_stopVideoAudio() {
		try {
			loadUrl("javascript:APPtoH5_stopVideoAudio()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 登录成功
	 */
	public void APPtoH5_LgSuccess() {
		try {
			loadUrl("javascript:APPtoH5_LgSuccess()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void reloadWebView(){
        // Clearing the flag lets the finish work in onProgressChanged run again after the reload.
        isLoadFinish = false;
        reload();
    }

	/**
	 * Widens the protected View method to public so callers outside the view can read the scroll
	 * range.
	 */
	@Override
	public int computeVerticalScrollRange(){
		return super.computeVerticalScrollRange();
	}

	/**
	 * The callback also fires when an ancestor's visibility changes, so hiding a parent stops page
	 * media too; other states do nothing.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		switch (visibility){
		case View.GONE:
			APPtoH5_stopVideoAudio();
			break;
		case View.INVISIBLE:
			break;
		case View.VISIBLE:
			break;

		}
	}

	/**
	 * Sends the theme background from CommonUtils to the page's changeBackground function.
	 */
	public void changeBackgroundColor(){
		try {
			loadUrl("javascript:changeBackground('"
					+ CommonUtils
					.getArticleThemeBackGroundColor(mContext)
					+ "')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeFontSize(){
		try {
			loadUrl("javascript:changeFontSize('"
					+ VivaApplication.config
					.getDefaultFontSize()
					+ "')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread of an Activity host and does nothing in other hosts or without a media
	 * player. When asked by the page it reports the real play state; otherwise isplay is true only
	 * if isChangePlayStatusMessage is set and audio is playing. The JSON with isplay, id ("" with
	 * no bean) and current is URL-encoded before sending; a null static TabHome instance throws
	 * and is logged.
	 */
	public void sdk_H5toAPP_State(final boolean isFromeH5,final boolean isChangePlayStatusMessage){
		if(mContext instanceof Activity){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						MediaPlayerUtil mediaPlayerUtil = TabHome.tabHomeInstance.getMusicUtil().getMediaPlayerUtil();
						if(null!=mediaPlayerUtil){
							JSONObject jsonObject = new JSONObject();
							// 播放状态 3 表示正在播放
							if(isFromeH5){
								jsonObject.put("isplay", mediaPlayerUtil.getPlayStatus()==3? true:false);
							}else{
								if(isChangePlayStatusMessage && mediaPlayerUtil.getPlayStatus()==3){
									jsonObject.put("isplay",true);
								}else{
									jsonObject.put("isplay",false);
								}
							}
							MusicResultBean musicBean = mediaPlayerUtil.getBean();
							if(null!=musicBean){
								jsonObject.put("id", musicBean.id);
							}else{
								jsonObject.put("id", "");
							}
							jsonObject.put("current", mediaPlayerUtil.getPosition());
							setSdkToH5(URLEncoder.encode(jsonObject.toString(),"utf-8"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

    /**
     * 设置音频状态给H5
     */
    public void setSdkToH5(String urlEncooder){
        // Expects an already URL-encoded value, since it is placed unescaped inside a
        // single-quoted JS literal.
        loadUrl("javascript:vivaAudioSdk_APPtoH5_State('"+urlEncooder+"')");
    }

	/**
	 * Every load, javascript: calls included, passes through here; about:blank detaches both
	 * clients so the blank page triggers no callbacks.
	 */
	@Override
	public void loadUrl(String url) {
		if (URL_BLANK.equals(url)) {
			setWebChromeClient(null);
			setWebViewClient(null);
		}
		super.loadUrl(url);
	}
}
