/*
 * Shows one page of a magazine reader inside VPlayerActivity: a WebView for the page's HTML, plus
 * optional heat counter, related items, a short comment list and an ad slot. newInstance packs the
 * page arguments, onCreate reads them back and registers local receivers for text size and
 * background changes, and onCreateView builds the views, hides sections according to readLine,
 * pageNum and pageType, and starts the related-items, sound, comment and ad setup. A page URL
 * arrives through onLoadFinished and is loaded with reading settings appended. PageWebViewClient
 * routes link taps, and FullscreenChromeClient handles fullscreen video. contentState records how
 * loading went, and a timer drives the heat count animation once the heat view scrolls into view.
 */
package viva.reader.magazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryMeta;
import viva.reader.meta.article.NewsMeta;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.CustomScrollView;
import viva.reader.widget.CustomWebView;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

/**
 * Acts as its own click, grid-item, background-change, page-load and scroll listener, so each of
 * those callbacks below is reached through this one object.
 */
public class VPlayerPageFragment extends VPlayerBaseFragment implements Handler.Callback,View.OnClickListener,
		AdapterView.OnItemClickListener,
		ArticleSettingFragment.OnBackGroundChangedListener ,OnPageLoadFinishedListener,CustomScrollView.OnScrollChangedListener{

	
	 private static final String tag = VPlayerPageFragment.class.getName();
	 /**
	  * Created empty in onCreate and filled by onCommentsLoaded; getListNewModel hands this same
	  * object out, so callers see later updates to its items.
	  */
	 private  CommentListNewModel commentListModel;
	 
	/**
	 * Created in onCreateView and null before it, which is why every method that posts to it
	 * checks for null first; handleMessage returns false, so it is only used to run posted
	 * Runnables on the main thread.
	 */
	private Handler handler;
	/**
	 * The host activity when it implements JsInterface, set in onAttach and cleared in onDetach;
	 * it is both the page's Android script object and the target of the js- link URLs.
	 */
	private JsInterface jsInterface;
	/**
	 * The host activity when it implements ChangerPage; onClick calls CPage(1) for the up button
	 * and CPage(2) for the down button, and stays null-safe when the host lacks the interface.
	 */
	private ChangerPage  changerPage;
	
	/**
	 * Null when the host is not a VPlayerActivity; several touch listeners and the old-magazine
	 * scaling are only set up when it is present.
	 */
	private VPlayerActivity activity;
	private View rootLayout;
	
	CustomScrollView scrollView;
	CustomWebView webView;

	HeatButton heatButton;
	HeatNumberView heatNumberView;
	/**
	 * Value shown by the heat animation; startHeatTimer resets it to 0 and each posted step of
	 * setHotNum shows it and then adds one.
	 */
	int heatCount;
	/**
	 * Set once the scroll-triggered animation starts, so later scrolls never replay it for this
	 * fragment.
	 */
	boolean animationPlayed ;
	/**
	 * Only lets the very first scroll event clear canAnimate, so a heat view already on screen
	 * animates on the first scroll.
	 */
	int counter = 0;
	/**
	 * Cleared by setUserVisibleHint after it refreshes the heat values, so onResume does not
	 * refresh them a second time.
	 */
	private boolean needsHotRefresh = true;

	TextView heatTextView;
	TextView heatTextViewDa;
	private LinearLayout popularizeContainer;
	private ExpandableListView commentList;
	private CommentAdapter commentAdapter;
	ViewGroup progressContainer;

	private LinearLayout articleMoreBackground;
	private LinearLayout relativeLabelLayout;
	
	private LinearLayout relativeMagLinear;
	private LinearLayout relativeMagLinearLayout;
	private RelativeLayout labelRelativeLayout;
	private LinearLayout sourceUriContainerMag;
	private LinearLayout bottomLeftShare;
	private LinearLayout bottomCenterShare;
	private LinearLayout bottomRightShare;
	private RelativeLayout heatContainer;
	private LinearLayout commentContainer;
	private ViewGroup relativeListContainer;
	private RelativeLayout imageAdContainer;

	
	
	private RelativeLayout scrollContentContainer;
	
	private ArticleMoreMetaInterface relativeMeta;
	private int hot;
	private int defHotCount;
	/**
	 * Besides selecting which extra sections show, readLine decides whether onCreateView loads
	 * comments and whether onResume refreshes them.
	 */
	private boolean readLine;
	/**
	 * Stays -1 when no argument was given; only values above 0 lead to a comment load, for article
	 * index pageNum-1.
	 */
	private int pageNum = -1;
	private int position = 0;
	private int pageCount = 0;
	private int pageType = 0;
	/**
	 * Chooses the ad source in setupPager: the first cached hot-view ad when true and one is
	 * available, otherwise one built by GetAd.
	 */
	private boolean isFromZq = false;
	
	/**
	 * True once an ad view was added in setupPager; while true, setHotNum plays no heat sound.
	 */
	private boolean adLoaded;
	private String articleId;
	private String articleType;
	
	private SoundPool pool;
	private int resid;
	/**
	 * -1 until SoundPool.play returns a stream; pauseMusic skips pausing while it is still -1.
	 */
	int streamId = -1;
	
	Toast toast;
	/**
	 * Left empty here, so onCreateView loads the bundled raw sound instead of a file path.
	 */
	private String sound = "";
	/**
	 * Overwritten from the reading config in onLoadFinished and from TextSizeReceiver; the value
	 * is sent to the page as setFontSize.
	 */
	int fontSize = 9;

	/** 内容的状态： -1，正在加载，1，加载完成，3，加载失败,4,webview的注入参数完成 */
	private int contentState = 1;
	
	private TextSizeReceiver textSizeReceiver;
	private BackgroundChangeReceiver backgroundChangeReceiver;

	/**
	 * Also reassigned to itself in onShowCustomView; onKeyDown reads it to learn whether
	 * fullscreen video is showing.
	 */
	private FullscreenChromeClient client= new FullscreenChromeClient();
	
	/**
	 * Dwell time for the pingback sent in onDestroyView is endTime minus startTime, both in
	 * milliseconds.
	 */
	private long startTime;
	private long endTime;
	
    // 顶部banner广告的高度
    private int topAdHeight = 0;

    /**
     * Cleared while the heat view is off screen; onScrollChangedT starts the animation only when
     * the view is on screen and this is still false.
     */
    boolean canAnimate = true;
    boolean hasHotAd = false;

    /**
     * Both filters are registered with LocalBroadcastManager in onCreate, so only broadcasts sent
     * through that same manager reach the receivers.
     */
    private IntentFilter textSizeFilter = new IntentFilter("broadcast.action.textsize.changed");
    private IntentFilter backgroundFilter = new IntentFilter("broadcast.action.backgroud.changed");

    /** 内容的状态： -1，正在加载，1，加载完成，3，加载失败*/
    @Override
    public int getContentState() {
        return contentState;
    }
    LayoutInflater layoutInflater;
    View contentView;
    /**
     * @param number       页码
     * @param pageCount    总页数
     * @param pageType     页面类型
     * @param readLine     是否开启选段评论
     * @param relativeMeta 开启选段评论则必需传入的参数
     * @param position     在数据源中的位置
     */
    public static VPlayerPageFragment newInstance(int number, int pageCount, int pageType, boolean readLine,ArticleMoreMetaInterface relativeMeta,int position, boolean isFromZQ){
        // The keys written here are the ones onCreate reads back; isFromZQ, missing from the list
        // above, selects the ad source in setupPager.
        VPlayerPageFragment frageent = new VPlayerPageFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("vplayerRelativeMeta", relativeMeta);
        arg.putInt("pageNum",number);
        arg.putInt("pageCount",pageCount);
        arg.putInt("pageType", pageType);
        arg.putBoolean("readline",readLine);
        arg.putInt("position",position);
        arg.putBoolean("isFromZQ",isFromZQ);
        frageent.setArguments(arg);
        return frageent;
    }


	/**
	 * Set by isPause; once true, the page-load handler in onProgressChanged plays the first video
	 * instead of swapping video posters.
	 */
	boolean pauseFlag=false;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// A host that does not implement an interface leaves the matching field null, which turns
		// off that feature instead of failing the attach.
		try{
			changerPage = (ChangerPage)activity;
		}catch(ClassCastException e){
			changerPage =null;
		}
		try{
			jsInterface = (JsInterface)activity;
		}catch(ClassCastException e){
			jsInterface = null;
		}
		try{
			this.activity = (VPlayerActivity)activity;
		}catch(Exception e){
		}
	}

	@Override
	public void onDetach(){
		super.onDetach();
		// Drops every host reference so no callback keeps using an activity that is gone.
		jsInterface = null;
		changerPage = null;
		this.activity= null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments keep defaults: pageNum -1, pageCount 0, pageType 0, position 0,
		// readLine false, no meta.
		Bundle args = getArguments();
		if (args != null) {
			pageNum = args.getInt("pageNum",-1);
			pageCount = args.getInt("pageCount",0);
			pageType = args.getInt("pageType");
			position = args.getInt("position",0);
			readLine = args.getBoolean("readline");
			relativeMeta = (ArticleMoreMetaInterface) args.getSerializable("vplayerRelativeMeta");
			isFromZq = args.getBoolean("isFromZQ");
		}
		textSizeReceiver = new TextSizeReceiver();
		backgroundChangeReceiver = new BackgroundChangeReceiver();
		// The receivers live from onCreate to onDestroy, longer than the views; their handlers
		// check webView, which onDestroyView sets to null.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(textSizeReceiver, textSizeFilter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(backgroundChangeReceiver, backgroundFilter);
		commentCount=0;
		commentListModel = new CommentListNewModel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(textSizeReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backgroundChangeReceiver);
		if(handler != null){
			// Drops queued script calls and heat steps so they cannot run against a destroyed
			// view.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootLayout = inflater.inflate(R.layout.fragment_vplayer_page_new,container,false);
		// The handler must exist before initViews, which hands it to heatButton.
		handler = new Handler(this);

		webView = (CustomWebView) rootLayout.findViewById(R.id.page_webview);
		progressContainer = (ViewGroup) rootLayout.findViewById(R.id.progress_container);
		scrollContentContainer = (RelativeLayout) rootLayout.findViewById(R.id.vp_page_scrollview_content);
		scrollView = (CustomScrollView)rootLayout.findViewById(R.id.vplayer_scroll_view);
		scrollView.setOnScrollChangedListener(this);
		initWebView();
		// initViews must run before the visibility rules below, which use the fields it fills.
		initViews();
		
		// 第一页和最后一页禁用翻页按钮
		if (pageType == 1) {
			rootLayout.findViewById(R.id.vplayer_up).setEnabled(false);
		} else if(position == pageCount-1) {
			rootLayout.findViewById(R.id.vplayer_down).setEnabled(false);
		}

		// With readLine, pageNum 0 or pageType 7 hides every extra section; without it they are
		// always hidden. In both cases pageNum 1 or pageType 4 makes the WebView fill its parent.
		if (readLine) {
			if (pageNum == 0 || pageType ==7) {
				popularizeContainer.setVisibility(View.GONE);
				relativeMagLinear.setVisibility(View.GONE);
				relativeMagLinearLayout.setVisibility(View.GONE);
				sourceUriContainerMag.setVisibility(View.GONE);
				relativeLabelLayout.setVisibility(View.GONE);
				relativeListContainer.setVisibility(View.GONE);
				heatContainer.setVisibility(View.GONE);
				labelRelativeLayout.setVisibility(View.GONE);
				rootLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			}
			if (pageNum == 1 || pageType ==4) { 
				webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}else{
			popularizeContainer.setVisibility(View.GONE);
			relativeMagLinear.setVisibility(View.GONE);
			relativeMagLinearLayout.setVisibility(View.GONE);
			sourceUriContainerMag.setVisibility(View.GONE);
			relativeLabelLayout.setVisibility(View.GONE);
			relativeListContainer.setVisibility(View.GONE);
			heatContainer.setVisibility(View.GONE);
			labelRelativeLayout.setVisibility(View.GONE);
			rootLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			if (pageNum == 1 || pageType ==4) {
				webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

        DisplayMetrics dm = getResources().getDisplayMetrics();
        topAdHeight = getResources().getDimensionPixelSize(R.dimen.top_ad_baner_height);
        // Scales the banner height for use as CSS pixels in onPageFinished: for example 150 px at
        // density 3 gives 150 / 2.5 = 60.
        topAdHeight = (int) ((float) topAdHeight / (dm.density - 0.5));

		// Related items, touch forwarding to the host and the heat sound are set up only when
		// related metadata was passed.
		if(relativeMeta != null){
			loadRelatedItems(true);
			if(this.activity != null){
				relativeListContainer.setOnTouchListener(this.activity);
				rootLayout.setOnTouchListener(this.activity);
				heatButton.setOnTouchListener(this.activity);
			}
			// 点赞声音
			if (AppUtil.hasLollipop()) {
				// Both branches allow two simultaneous streams on the system stream; the builder
				// is used on Lollipop and up, the older constructor below it.
				SoundPool.Builder soundBuilder = new SoundPool.Builder();
				soundBuilder.setMaxStreams(2);
				AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
				attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
				soundBuilder.setAudioAttributes(attrBuilder.build());
				pool = soundBuilder.build();
			} else {
				pool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
			}
			if (TextUtils.isEmpty(sound)) {
				resid = pool.load(getActivity(), R.raw.hott, 1);
			} else {
				resid = pool.load(sound, 1);
			}
		}
		// Reset first so CommentLoadTask fetches nothing unless the block below assigns an article
		// id.
		articleType = articleId = null;
		if(readLine){
			if(getActivity() != null
					&& getActivity() instanceof VPlayerActivity){
				if(pageNum > 0){
					// Page numbers are one ahead of article indexes here: page 3 loads comments
					// for article index 2.
					articleId = ((VPlayerActivity)getActivity()).getArticleId(pageNum-1);
					articleType = ((VPlayerActivity)this.getActivity()).getArticleType();
					AppUtil.startTask(new CommentLoadTask());
				}
			}
		}
		// Adds the ad view last, once heatButton and imageAdContainer exist.
		setupPager();
		return rootLayout;
	}

	@Override
	public void onPause(){
		if(toast != null){
			toast.cancel();
			toast = null;
		}
		if (pool != null) {
			pool.stop(resid);
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The early return when there is no related meta also skips the comment refresh below.
		if (needsHotRefresh) {
			if(relativeMeta == null) {
				return;
			} else {
				hot = relativeMeta.getHot();
				// Negative heat from the meta is shown as 0.
				hot = hot < 0 ? 0 : hot;
			}
			defHotCount = DAOFactory.getUserDAO().getUser(
					Login.getLoginId(getActivity())).getDefHotCount();
			heatButton.setHot(hot, defHotCount);
			heatNumberView.setTotalNumber(hot);
		}
		if(readLine){
			// Asks the host to refresh its comment count and list, then redraws the local adapter
			// with its current items.
			if(this.getActivity() != null){
				((VPlayerActivity) this.getActivity()).setCommentCount();
				((VPlayerActivity) this.getActivity()).setCommentListNewModel();
			}
			if (commentAdapter != null){
				commentAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onStart(){
		super.onStart();
		// Start of the dwell time reported when the view is destroyed.
		startTime = System.currentTimeMillis();
	}
	
	private WebSettings settings;
	@SuppressLint("SetJavaScriptEnabled")
	@JavascriptInterface
	private void initWebView() {
		settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Only the first page of an old magazine gets a wide viewport and a fixed initial scale
		// picked by screen density: 3 gives 225, 2.5, 4 and 1.5 give 100 (175 on one device
		// model), 2 gives 100 (150 on one model); other densities keep the default scale.
		if(activity != null && activity.isOldMagazine()){
			if(pageNum == 0) {
				settings.setUseWideViewPort(true);
				if(VivaApplication.config.getDensity() == 2.5
						|| VivaApplication.config.getDensity() == 4
						|| VivaApplication.config.getDensity() == 1.5) {
					if (Build.MODEL.equals("vivo Xplay3S")) {
						webView.setInitialScale(175);
					}else {
						webView.setInitialScale(100);
					}
				} else if (VivaApplication.config.getDensity() == 3) {
					webView.setInitialScale(225);
				} else if (VivaApplication.config.getDensity() == 2){
					if (Build.MODEL.equals("LG-D855")){
						webView.setInitialScale(150);
					}else {
						webView.setInitialScale(100);
					}
				}
			}
		}
		 webView.setHorizontalScrollBarEnabled(false);
         webView.setVerticalScrollBarEnabled(false);
        // Transparent background lets the container color set in onPageFinished and
        // onBackGroundChange show through.
        webView.setBackgroundColor(0);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(client);
		// On API 17 and up the host is exposed to page script as Android; older versions instead
		// get URL-based functions injected in onProgressChanged, which shouldOverrideUrlLoading
		// routes to the same jsInterface.
		if(Build.VERSION.SDK_INT >= 17 && jsInterface != null){
			webView.addJavascriptInterface(jsInterface,"Android");
		}
		if (Build.VERSION.SDK_INT >= 11) {
            // Removes the script objects some platform versions register on their own, so the page
            // sees only the Android object added above.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
	}
	
	/**
	 * Caches the section views and wires the click targets; it depends on rootLayout and handler
	 * already being set by onCreateView.
	 */
	private void initViews(){
		int marginLeft = (int) AndroidUtil.dip2px(getActivity(),94);
		int marginRight = (int) AndroidUtil.dip2px(getActivity(),34);
		
		heatNumberView = (HeatNumberView) rootLayout.findViewById(R.id.label_heat_degree);
		heatButton = (HeatButton) rootLayout.findViewById(R.id.button_heat);

        articleMoreBackground = (LinearLayout)rootLayout.findViewById(R.id.articlemore_background);

		relativeLabelLayout = (LinearLayout)rootLayout.findViewById(R.id.label_relative_linear);
		popularizeContainer = (LinearLayout)rootLayout.findViewById(R.id.popularize_container);
	    relativeMagLinear = (LinearLayout)rootLayout.findViewById(R.id.relative_mag_linear);
	    
	    relativeMagLinearLayout = (LinearLayout)rootLayout.findViewById(R.id.relative_mag_linearlayout);
		sourceUriContainerMag = (LinearLayout)rootLayout.findViewById(R.id.source_uri_container_mag);
	    bottomLeftShare = (LinearLayout)rootLayout.findViewById(R.id.bottom_left_share);
	    bottomCenterShare = (LinearLayout)rootLayout.findViewById(R.id.bottom_center_share);
	    bottomRightShare = (LinearLayout)rootLayout.findViewById(R.id.bottom_right_share);
	    
	    labelRelativeLayout = (RelativeLayout) rootLayout.findViewById(R.id.label_relative_realtivealyout);
		relativeListContainer = (ViewGroup) rootLayout.findViewById(R.id.relative_list_container);
		
		heatContainer = (RelativeLayout) rootLayout.findViewById(R.id.heat_container);
		heatTextView = (TextView) rootLayout.findViewById(R.id.label_heat_degree_textview);
		heatTextViewDa = (TextView) rootLayout.findViewById(R.id.label_heat_degree_textview_da);
		imageAdContainer = (RelativeLayout) rootLayout.findViewById(R.id.image_ad);
		commentContainer = (LinearLayout)rootLayout.findViewById(R.id.article_comment_container_ll);
		
		commentList = (ExpandableListView) rootLayout.findViewById(R.id.article_comment_list_lv);

		bottomLeftShare.setOnClickListener(this);
		bottomCenterShare.setOnClickListener(this);
		bottomRightShare.setOnClickListener(this);
		articleMoreBackground.setOnClickListener(this);
		heatButton.setOnClickListener(this);
		// Hides the generic source area and shows the player-specific one with the up and down
		// buttons.
		rootLayout.findViewById(R.id.source_uri_container).setVisibility(View.GONE);
		rootLayout.findViewById(R.id.vplayer_source_uri_container).setVisibility(View.VISIBLE);
		rootLayout.findViewById(R.id.vplayer_up).setOnClickListener(this);
		rootLayout.findViewById(R.id.vplayer_down).setOnClickListener(this);
        heatButton.setHandler(handler);
	}
	
	/**
	 * Defines videoOffsetY in the page, which returns the bottom edge of the ue_video element as a
	 * CSS length, then passes it to the page's own myMethod; shouldOverrideUrlLoading calls this
	 * for isplayer links.
	 */
	public void pauseVideo(){
		if(handler != null){
		    handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null){
                        webView.loadUrl("javascript:function videoOffsetY(){var video = document.getElementById(\'ue_video\');var Y=video.offsetTop+video.offsetHeight+'px';return Y;}");
                        webView.loadUrl("javascript:var Y=videoOffsetY();myMethod(Y);");
                    }
                }
            });
		}
	}
	
	/**
	 * Defines and calls a page function that pauses the first .d-player element, posted so it runs
	 * on the main thread.
	 */
	public void initVideo(){
		if(handler != null){
		    handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null){
                        webView.loadUrl("javascript:function viedopause() {  if (document.querySelector) {    var videoEle =document.querySelector(\'.d-player\');   videoEle.pause();} }");
                        webView.loadUrl("javascript:viedopause();");
                    }
                }
            });
		}
	}

	/**
	 * Sets pauseFlag and pauses the first video element in the page.
	 */
	public void isPause(){
		if(handler != null){
		    handler.post(new Runnable() {
                @Override
                public void run() {
                    pauseFlag=true;
                    webView.loadUrl("javascript:function setPause(){var video = document.getElementsByTagName('video');video[0].pause();};");
                    webView.loadUrl("javascript:setPause();");
                }
            });
		}
	}
	
	/**
	 * Returns true only when it consumed Back by closing fullscreen video; otherwise the caller
	 * handles the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && client.hasCustomView()) {
			client.hideCustomView();
			return true;
		}
		return false;
 	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		rootLayout = null;
		
		// Loading a blank page before stopping clears the content; nulling webView then makes
		// onLoadFinished, the receivers and HeatTask skip their work.
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.stopLoading();
			webView = null;
		}
		if(toast != null){
			toast.cancel();
			toast = null;
		}
		if (pool != null) {
			pool.release();
		  
		}
		// Dwell time from onStart to here, sent with the magazine id (empty when none), article id
		// and push source.
		endTime = System.currentTimeMillis();
		if(getActivity() != null){
			try {
				if(getActivity() instanceof VPlayerActivity){
					long time = endTime - startTime;
					PingBackBean beanVdTime = new PingBackBean("00021002","","","");
					PingBackExtra extraVdTime = new PingBackExtra();
					//杂志元素ID
					if(((VPlayerActivity)getActivity()).getMagezineItem()!=null && ((VPlayerActivity)getActivity()).getMagezineItem().getId()!=null){
						extraVdTime.setMap("e42", ((VPlayerActivity)getActivity()).getMagezineItem().getId());
					}else{
						extraVdTime.setMap("e42", "");
					}
					//内容元素ID
					extraVdTime.setMap("e43", ((VPlayerActivity)getActivity()).getArticleId());
					//停留时间
					extraVdTime.setMap("e28", time+"");
					//推送信息源
					String pushSource = VPlayerActivity.PUSH_SOURCE.equals("-1")?
											VPlayerActivity.SOURCE
											:VPlayerActivity.PUSH_SOURCE;
					extraVdTime.setMap("e55",pushSource);
					beanVdTime.setJsonBeanExtra(extraVdTime);
					PingBackUtil.JsonToString(beanVdTime,getActivity());
				}
			} catch (Exception e) {
			}
		}
		
	}

	@Override
	public void onLoadFinished(String url) {
		if(webView != null && getActivity() != null){
			if (TextUtils.isEmpty(url)) {
	            contentState = 3;
	        } else {
	            StringBuilder build = new StringBuilder();
	            if (!URLUtil.isNetworkUrl(url)) {
	                build.append("file://");
	            }
	            build.append(url);
				// 应用内阅读设置字体大小
            	fontSize = VivaApplication.config.getDefaultFontSize(getActivity() == null?VivaApplication.getAppContext():getActivity());
	            build.append("?setFontSize#" + fontSize);

	            // 应用内阅读，设置页面样式
	            build.append("&setViewMode#" + 0);

	            // 应用内阅读，设置页面背景
	            build.append("&changeBackground" + CommonUtils.getArticleThemeBackGroundColor(getActivity()));


	            webView.loadUrl(build.toString());
	        }
		}
	}

	/**
	 * Up and down ask the host to change page and scroll this page back to the top 200 ms later;
	 * share buttons pass their id to the host; a related news row opens its article. Every click
	 * then reaches sendClickPingBack, which only reports up and down.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.vplayer_up:
			if (changerPage != null) {
				changerPage.CPage(1);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						scrollView.smoothScrollTo(0, 0);
					}
				}, 200);
			}
			break;
		case R.id.vplayer_down:
			if (changerPage != null) {
				
				changerPage.CPage(2);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						scrollView.smoothScrollTo(0, 0);
					}
				}, 200);
			}
			break;
			
		case R.id.bottom_left_share:
		case R.id.bottom_center_share:
		case R.id.bottom_right_share:
			if(getActivity() != null && getActivity() instanceof  VPlayerActivity){
				((VPlayerActivity)getActivity()).intentToShare(true, id);
			}
			break;
		case R.id.news_relative_item_container:
			NewsMeta meta = (NewsMeta) view.getTag();
			openRelativeNews(meta);
			break;

		default:
			break;
		}
		sendClickPingBack(id);
	}
	
	/**
	 * 上一页和下一页的点击pingback
	 */
	private void sendClickPingBack(int id) {
		switch (id) {
		case R.id.vplayer_up: {
			PingBackBean beanHosCom = new PingBackBean("011300010", "", "01129","");
			if(getActivity() != null){
				PingBackUtil.JsonToString(beanHosCom, getActivity());
			}
		}
			break;

		case R.id.vplayer_down: {
			PingBackBean beanHosCom = new PingBackBean("011300011", "", "01129","");
			if(getActivity() != null){
				PingBackUtil.JsonToString(beanHosCom, getActivity());
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Title of the loaded page, or an empty string once the WebView has been destroyed.
	 */
	public String getShareTitle() {
		return webView != null ?webView.getTitle() : "";
	}

	public String getShareContent() {
		return "";
	}
	
	/**
	 * The from argument is not used; the theme color is read again and sent to the page as a
	 * changeBackground call, and the native containers are painted the same color.
	 */
	@Override
	public void onBackGroundChange(int from) {
		if (webView != null && handler != null){
			final String color = CommonUtils.getArticleThemeBackGroundColor(getActivity());
			handler.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:"+ "changeBackground" + color);
				}
			});
			articleMoreBackground.setBackgroundColor(Color.parseColor(color));
			scrollContentContainer.setBackgroundColor(Color.parseColor(color));
		}
	}
	
	@Override
	public void onScrollChanged(int x, int y, int oldX, int oldY) {
		// Scroll events drive the heat animation check.
		onScrollChangedT(x, y, oldX, oldY);
	}

	@Override
	public void onTouchScrollChanged(int x, int y, int oldX, int oldY) {
		
	}

	/**
	 * Category 1 shows news rows and category 2 a picture grid; other categories show nothing.
	 * latest picks the latest list over the hottest one.
	 */
	private void loadRelatedItems(boolean latest){
		if(relativeMeta != null) {
			switch(relativeMeta.getCategory()) {
                case 1: // 新闻
                    showRelativeNews(latest);
                    break;
                case 2: // 图集
                    showRelativePics(latest);
                    break;
                default:
                    break;
			}
		}
	}

	/**
	 * Rebuilds the rows from scratch; an empty list hides the section label and adds no rows.
	 */
	private void showRelativeNews(boolean latest) {
		relativeListContainer.removeAllViews();
		List<NewsMeta> list;
		if(latest) {
			list = relativeMeta.getRelativeLatest();
		}else{
			list = relativeMeta.getRelativeHotest();
		}
		if(list.size() == 0){
			rootLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			relativeLabelLayout.setVisibility(View.GONE);
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for(NewsMeta m : list) {
			View view = inflater.inflate(R.layout.article_relative_layout, relativeListContainer, false);
			// Each row carries its NewsMeta so onClick can read it back when the row's id is
			// news_relative_item_container.
			view.setTag(m);
			view.setOnClickListener(this);
			TextView tv = (TextView) view.findViewById(R.id.relative_list_item_title);
			tv.setText(m.getTitle());
			ImageView iv = (ImageView) view.findViewById(R.id.relative_imageview);
			if(StringUtil.isEmpty(m.getImg())) {
				iv.setVisibility(View.GONE);
			} else {
				iv.setVisibility(View.VISIBLE);
				GlideUtil.loadImage(this, m.getImg(), 0.1f, 0,iv,null);
			}
			relativeListContainer.addView(view);
			if (activity != null) {
	            view.setOnTouchListener(activity);
	            tv.setOnTouchListener(activity);
	        }
		}
	}

	/**
	 * Puts one GridView backed by GalleryAdapter into the related container instead of one view
	 * per item.
	 */
	private void showRelativePics(boolean latest) {
		relativeListContainer.removeAllViews();
		List<GalleryMeta> list;
		if(latest) {
			list = relativeMeta.getRelativeLatest();
		}else{
			list = relativeMeta.getRelativeHotest();
		}
		if(list.size() == 0){
			rootLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			relativeLabelLayout.setVisibility(View.GONE);
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.article_relative_pic_layout, relativeListContainer, false);
		GridView gridView = (GridView) view;
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(new GalleryAdapter(list));
		relativeListContainer.addView(view);
	}
	
	private View.OnClickListener createGalleryClickListener(final GalleryMeta meta,final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};
	}
	
	
	/**
	 * Items without a URL are ignored.
	 */
	private void openRelativeNews(NewsMeta meta) {
		String url = meta.getUrl();
		if(!TextUtils.isEmpty(url)) {
			VPlayerActivity.invokeOnline(getActivity(),url,meta.getId(),false);
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		
	}

	/**
	 * Sizes cells for two columns: with 1080 px width and density 3, itemWidth = (1080 - 75*2 -
	 * 30) / 2 = 450 and coverHeight = 315.
	 */
	class GalleryAdapter extends BaseAdapter {
		List<GalleryMeta> galleryList;
		LayoutInflater inflater;
		private int itemWidth;
		private int coverHeight;

		public GalleryAdapter(List<GalleryMeta> list) {
			galleryList = list;
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			coverHeight = (int) (getActivity().getResources().getDisplayMetrics().density * 105);
			itemWidth = (getActivity().getResources().getDisplayMetrics().widthPixels
					- (int)(getActivity().getResources().getDisplayMetrics().density * 25) * 2
					- (int)(getActivity().getResources().getDisplayMetrics().density * 10)) / 2;
		}

		@Override
		public int getCount() {
			return galleryList.size();
		}

		@Override
		public Object getItem(int position) {
			return galleryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {		
			View view = inflater.inflate(R.layout.article_relative_pic_item, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			TextView tv = (TextView) view.findViewById(R.id.title);
			tv.setText(galleryList.get(position).getTitle());
			Bundle bundle = new Bundle();
			// Target size is passed to GlideUtil so covers load at cell size.
			bundle.putInt("width", itemWidth);
			bundle.putInt("height", coverHeight);
			GlideUtil.loadImage(VPlayerPageFragment.this,galleryList.get(position).getCover(), 0.1f,0, imageView,bundle);
			view.setOnClickListener(createGalleryClickListener(galleryList.get(position),position));
			return view;
		}
	}
	
    /**
     * 热度控件滑入屏幕时播放热度动画
     */
	public void onScrollChangedT(int x, int y, int oldX, int oldY){
        if(counter==0){
            canAnimate = false;
            counter++;
        }
        if (heatNumberView != null && !animationPlayed) {
            int[] locationPercent = new int[2];
            heatNumberView.getLocationInWindow(locationPercent);
            final int heightPixels = getResources().getDisplayMetrics().heightPixels;
            if (locationPercent[1] > 0 && locationPercent[1] < heightPixels) {
                if (!canAnimate) {
                	// The scroll-triggered animation runs for 1500 ms, against 800 ms for a tap in
                	// addHeat.
                	heatButton.setAnimDuration(1500);
            		getActivity().runOnUiThread(new Runnable() {
        				
        				@Override
        				public void run() {
        					startHeatTimer();
        					
        				}
        			});
                    canAnimate = true;
                    animationPlayed = true;
                }
			} else {
				canAnimate = false;
			}
		}
	}

    /**
     * Posts one extra count step 30 ms later; finishHeatTimer calls it after the timer stops.
     */
    public void showAnimation() {
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setHotNum();
				
			}
		}, 30);
        
    }

    int last;
    boolean wasPaused = false;
    /**
     * Called from the timer thread; the view update and increment are posted to the handler so
     * they run on the main thread. While heatCount is at most 99 each call adds one step; sound
     * only plays when no ad was loaded.
     */
    public void setHotNum(){
    	if(heatCount<=99){
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    				heatNumberView.setTotalNumber(heatCount);
    				heatTextView.setText(heatCount+"");
    				last=heatCount;
    				heatCount++;
    			}
    			});
    		
			if (!adLoaded) {
				// Starts the looping sound on the first step; shouldPlay is never set back to
				// true, so later runs can only resume it.
				if(shouldPlay){
					shouldPlay = false;
					// -1 表示循环播放
					streamId = pool.play(resid, 1f, 1f, 0, -1, 1f);
				}
				// Resumes the stream paused by pauseMusic.
				if(wasPaused){
					wasPaused = false;
					pool.resume(streamId);
				}
    		}
		
		}
    }
	boolean shouldPlay = true;
    /**
     * Marks the sound as paused so the next setHotNum resumes it; pausing happens only once a
     * stream was started.
     */
    public void pauseMusic(){
    	wasPaused = true;
    	if(pool!=null && streamId!=-1){
    		pool.pause(streamId);
    	}	
    }
    int tickCount;
	Timer  timer;
	private TimerTask  timerTask;

	/**
	 * Cancels any earlier timer and resets the counters, then ticks every 50 ms on the timer's own
	 * thread: ticks 0 to 99 call setHotNum and tick 100, after about 5000 ms, calls
	 * finishHeatTimer.
	 */
	final void startHeatTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		tickCount = 0;
		heatCount=0;
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if(tickCount < 100){
					
					setHotNum();
				}else{
					finishHeatTimer();
				}
				tickCount ++;
			}
		};
		timer.schedule(timerTask, 0, 50);
	}
	
	/**
	 * Queues a final count step, pauses the sound and stops the timer.
	 */
	final void finishHeatTimer(){
		showAnimation();
		pauseMusic();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	

	/**
	 * Shows fullscreen video by hiding vp_root and adding the page's video view to the activity's
	 * content FrameLayout; onHideCustomView reverses this.
	 */
	class FullscreenChromeClient extends WebChromeClient {

		private View customView = null;
		private CustomViewCallback customViewCallback = null;

		public boolean hasCustomView() {
			return customView != null;
		}

		public void hideCustomView() {
			this.onHideCustomView();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At full progress, one second later on the main thread, either plays the first video
			// (after isPause) or defines and calls switchVideo, which sets a bundled cover image
			// as poster on several kinds of video element.
			if (newProgress >= 100) {
				/*    webView加载完视频不能播放修改    */
				new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                    	if(pauseFlag){
                    		webView.loadUrl("javascript:var ele = document.getElementsByTagName('video');  ele[0].play(); ");
                    	}else{
                    		webView.loadUrl("javascript:function switchVideo() {  if (document.querySelector) {    var e = document.querySelector(\'video\'); e.setAttribute('poster', \'file:///android_asset/app_data/cover.png\');  \'play\' in (e = document.querySelector(\'.d-player\'))  e.setAttribute('poster', \'file:///android_asset/app_data/cover.png\');  \'play\' in (e = document.querySelector(\'.video-js\')) ; 	e.setAttribute('poster', \'file:///android_asset/app_data/cover.png\');\'play\' in (e = document.querySelector($(\'video[name^=\"media\"]\'))); } else { float: none;e.setAttribute('poster', \'file:///android_asset/app_data/cover.png\');}}");
                    		webView.loadUrl("javascript:switchVideo();");
                    	}
                    }
                }.sendEmptyMessageDelayed(1, 1000);

				// 低版本系统手动注入页面跳转的js方法
				if (Build.VERSION.SDK_INT < 17) {
					// 设置popArticleImage
					view.loadUrl("javascript:function popArticleImage(pictureId){var url = 'js-actionPopPictures___'+pictureId;document.location = url;}");
					
					//跳至另一篇文章
					view.loadUrl("javascript:function linkArticle(id){var url = 'js-linkArticle___'+id;document.location = url;}");
				}
			}
		}

		@Override
		public void onShowCustomView(View _view, CustomViewCallback callback) {
			// A show request while a callback is still held closes through that callback and does
			// not display the new view.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {
				FrameLayout fl = (FrameLayout) rootLayout
						.getRootView().findViewById(android.R.id.content);

				final ViewGroup container = (ViewGroup) fl.findViewById(R.id.vp_root);
				container.setVisibility(View.GONE);

				_view.setBackgroundColor(Color.BLACK);
				ViewGroup.LayoutParams lps = _view.getLayoutParams();
				if (lps == null) {
					lps = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				}else{
					lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				_view.setLayoutParams(lps);

				fl.addView(_view);
				customView = _view;
				customViewCallback = callback;
				client=this;
			}
		}
		@Override
		public void onHideCustomView() {
			// Does nothing unless a custom view is showing; the callback is told first, then the
			// view is removed and vp_root shown again.
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}

				FrameLayout fl = (FrameLayout) rootLayout
						.getRootView().findViewById(android.R.id.content);
				ViewGroup container = (ViewGroup) fl.findViewById(R.id.vp_root);

				fl.removeView(customView);
				container.setVisibility(View.VISIBLE);
				customView = null;
			}
		}
	}

	
	/**
	 * 处理页面内的链接：视频、图片、文章跳转
	 */
	class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {//处理点击主体网页链接.
			if (url.contains("isplayer")) {
				pauseVideo();
			}else if(url.contains("onpause") || url.contains("null")) {
				// 不处理
			} else if (url.contains("js-actionPopPictures")) {
				String[] split = url.split("___");
				if(jsInterface != null){
					jsInterface.actionPopPictures(split[1]);
				}
			} else if (url.contains("js-linkArticle")) {
				String[] split = url.split("___");
				if(jsInterface != null){
					jsInterface.actionForwardPage(split[1]);
				}
			} else if (url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1
					|| url.indexOf(".flv") != -1) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				view.getContext().startActivity(intent);
			} else {
				WebActivity.invoke(view.getContext(), url, null);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Marks the page as ready (state 4), pads the body top by topAdHeight CSS pixels, e.g.
			// 60, calls switchVideo and paints the native containers with the theme color.
			if(!isDetached()){
				if(webView != null){
					contentState = 4;
					view.loadUrl("javascript:function setPadding(y){document.body.style.paddingTop=y+\'px\'}");
					view.loadUrl("javascript:setPadding(" + topAdHeight + ");");
					view.loadUrl("javascript:switchVideo();");				
					if (webView != null){
                        String backGroundColor = CommonUtils.getArticleThemeBackGroundColor(getActivity());
                        articleMoreBackground.setBackgroundColor(Color.parseColor(backGroundColor));
                        scrollContentContainer.setBackgroundColor(Color.parseColor(backGroundColor));
					}
					
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error marks the content as failed, state 3.
			contentState = 3;
		}
	}
	
	/**
	 * Builds the hot ad: with isFromZq and a non-empty cached list it uses the first entry,
	 * otherwise it asks GetAd for one. When a view exists it is shown full size in
	 * imageAdContainer, the heat button is told, and adLoaded mutes the heat sound.
	 */
	private void setupPager(){
		AdView mAdHotView = null;
		adLoaded = false;
		hasHotAd = false;
        if (getActivity() != null) {
			AdHotView mAdHotView2= null;
        	if(isFromZq && GetAd.instance().getmHotViewList() != null 
        			&& GetAd.instance().getmHotViewList().size() > 0){
        		mAdHotView2 = new AdHotView(getActivity());
                mAdHotView2.setAdData((AdData) GetAd.instance().getmHotViewList().get(0));
                mAdHotView2.create();
    			mAdHotView2.setListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {// 动作执行完毕
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {// 广告不能展示
                                    }
                                });
            } else {
                mAdHotView = GetAd.instance().getHotView(getActivity(), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 动作执行完毕
                        hasHotAd = true;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 广告不能展示
                        hasHotAd = false;
                    }

                });
            }
        	imageAdContainer.setVisibility(View.GONE);
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	if(mAdHotView2 != null){
        		mAdHotView2.setShareListener(new AdHotView.ShareListener() {
                    @Override
                    public void onSinaShare() {
                    }

                    @Override
                    public void onWeixinCircleShare() {
                    }

                    @Override
                    public void onWeixinShare() {
                    }
                });
        	}else if(mAdHotView != null){
        		mAdHotView.setShareListener(new AdView.ShareListener() {
                    @Override
                    public void onSinaShare() {
                    }

                    @Override
                    public void onWeixinCircleShare() {
                    }

                    @Override
                    public void onWeixinShare() {
                    }
                });
        	}

            if (mAdHotView2 != null) {
                imageAdContainer.addView((View)mAdHotView2, params);
                imageAdContainer.setVisibility(View.VISIBLE);
                heatButton.setBoolean(true);
                adLoaded = true;
            } else if (mAdHotView != null) {
                imageAdContainer.addView((View)mAdHotView, params);
                imageAdContainer.setVisibility(View.VISIBLE);
                heatButton.setBoolean(true);
                adLoaded = true;
            }
        }
	}
	
	/**
	 * Hides the comment block, copies the count and items into commentListModel and tells the
	 * host, then shows the list only when it has items. Group clicks return true, so groups never
	 * expand or collapse.
	 */
	private void onCommentsLoaded(Result<CommentListNewModel> result){
		if(getActivity() == null) {
			return;
		}
		commentContainer.setVisibility(View.GONE);
		CommentListNewModel plainResult = result.getData();
		if (plainResult != null && getActivity() != null && getActivity() instanceof VPlayerActivity) {
			commentCount = plainResult.getCommentCount();
			commentListModel.setListNewModelItems(plainResult.getListNewModelItems());
			((VPlayerActivity) getActivity()).mHotFinish = true;
			((VPlayerActivity) getActivity()).setCommentCount();
			((VPlayerActivity) getActivity()).setCommentListNewModel();
		}
		if(null != plainResult && plainResult.getListNewModelItems().size()>0){
			commentContainer.setVisibility(View.VISIBLE);
			if(getActivity() != null && getActivity() instanceof VPlayerActivity){
				commentAdapter = new CommentAdapter(this.getActivity(),
						plainResult.getListNewModelItems(), null);
				commentAdapter.setArticleFlag(true);
				commentList.setAdapter(commentAdapter);
				commentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						return true;
					}
				});
			}
		}
	}
	private void clearComments(){
	}
	public int getTotalComment() {
		return commentCount;
	}
	/**
	 * Reset to 0 in onCreate and set from each successful comment load.
	 */
	private int commentCount;
	public CommentListNewModel getListNewModel(){
		  return commentListModel;
	  }
	/**
	 * Fetches comments for articleId off the main thread with the fixed arguments shown; returns
	 * null when there is no id or the fragment is detached.
	 */
	class CommentLoadTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			Result<CommentListNewModel> result = null;
			if(articleId != null && !isDetached()){
				result = new HttpHelper().getCommentList(articleId, articleType, "0", "5", 3);
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			if(!isDetached()){
				// Only a non-null result with code 0 counts as loaded.
				if(result != null && result.getCode() == 0){
					onCommentsLoaded(result);
				}else{
					clearComments();
				}
			}
		}
	}

	
    /**
     * Stores the new size only; the posted Runnable is empty, so the size takes effect the next
     * time onLoadFinished builds a page URL.
     */
    class TextSizeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            fontSize = intent.getIntExtra("textsize",0);
            if(handler != null){
	            handler.post(new Runnable() {
	    			@Override
	    			public void run() {}
	    		});
            }
        }
    }


    /**
     * Works like onBackGroundChange, except the scroll container gets the fixed day_014 color
     * instead of the theme color.
     */
    private class BackgroundChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView != null && handler != null) {
            	final String color = CommonUtils.getArticleThemeBackGroundColor(getActivity());
            	handler.post(new Runnable() {
    				@Override
    				public void run() {
    					webView.loadUrl("javascript:"+ "changeBackground" + color);
    				}
    			});
       			
                articleMoreBackground.setBackgroundColor(Color.parseColor(color));
                scrollContentContainer.setBackgroundColor(getResources().getColor(R.color.day_014));
            }
        }
    }

	
	/**
	 * Sends the latest heat delta with the meta id and type; skipped when detached or once the
	 * WebView is gone.
	 */
	private class HeatTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Void result = null;
			if(isDetached()){
				return result;
			}
			 else if (webView != null) {
				HttpHelper helper = new HttpHelper();
				helper.heat(relativeMeta.getId(),relativeMeta.getType(), lastHeatDelta+"", "");
			}
			return result;
		}
	}
	 /**
	  * Written by addHeat just before it starts HeatTask, which reads it.
	  */
	 private int lastHeatDelta;
	/**
	 * Adds the delta to the meta's heat, plays the button and number animations at 800 ms, then
	 * reports the delta.
	 */
	private void addHeat(int dalta){
		if(relativeMeta != null){
			lastHeatDelta = dalta;
			int newHot = relativeMeta.getHot() + dalta;
			relativeMeta.setHot(newHot);
			heatButton.setAnimDuration(800);
			heatButton.heat();
			heatNumberView.handleHeat(dalta);
			AppUtil.startTask(new HeatTask());
		}
	}
	
	/**
	 * 页面可见时刷新热度
	 */
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When the page becomes visible and has related meta, refreshes heat with negatives shown
		// as 0 and clears needsHotRefresh so onResume skips the same work.
		if(isVisibleToUser){
			if (relativeMeta == null) {
				return;
			} else {
				hot = relativeMeta.getHot();
				hot = hot < 0 ? 0 : hot;
			}
			defHotCount = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
			heatButton.setHot(hot, defHotCount);
			heatNumberView.setTotalNumber(hot);
			needsHotRefresh = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
