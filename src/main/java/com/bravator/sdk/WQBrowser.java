/*
 * Full-screen in-app web browser activity built entirely in code. onCreate reads display options
 * from the launching intent and builds a root layout. That layout holds the web view, a bottom
 * button bar, a thin top progress bar and an optional loading overlay, and then the requested URL
 * is loaded. The nested chrome client, view client and click listener each hold a reference back
 * to the activity and drive its shared views: progress, back/forward enabling, link routing, file
 * uploads and the overlay's loading, error and retry states. A LoadTimeoutTask posted on the
 * shared handler switches the overlay to its error state after 10 seconds.
 */
package com.bravator.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bravator.sdk.AdUrlBuilder;
import android.content.ActivityNotFoundException;
import android.webkit.WebView;

public class WQBrowser extends Activity {
	
	BrowserWebView webView;
	private RelativeLayout rootLayout;
	ProgressBar progressBar;
	LinearLayout bottomBar;
	
	private RelativeLayout loadingOverlay;
	private RelativeLayout loadingLayout;
	private RelativeLayout failLayout;
	private ImageView retryButton;
	private ImageView backButton;
	
	private RotateAnimation rotateAnimation;
	int visibilityState = 0;
	
	ImageView previewButton;
	ImageView nextButton;
	
	Handler handler = new Handler();
	
	/**
	 * Screen density from DisplayMetrics, set in onCreate; every pixel size in onCreate is a dp
	 * value times this, rounded.
	 */
	private float density = 0;
	
    /**
     * Pending file-chooser callback, at most one at a time; it is answered by onActivityResult for
     * request 520, or with null when a newer chooser replaces it.
     */
    private ValueCallback uploadCallback;
    
    /**
     * These helpers are created with the instance, before onCreate builds the views they later
     * touch through the activity reference.
     */
    private WebChromeClient chromeClient = new BrowserChromeClient(this);
    private WebViewClient viewClient = new BrowserViewClient(this);
    private OnClickListener clickListener = new BrowserClickListener(this);
	
	

    /**
     * StateListDrawable picks the first added entry whose state set matches, so order matters.
     * Pressed and focused show the press image, an enabled view shows the normal image, and the
     * empty set catches the rest, i.e. a disabled view, which shows the off image. Example: the
     * back button starts disabled (off image), becomes enabled once a page with history finishes
     * (normal image) and shows the press image while touched. Passing the same name for off and
     * normal gives a button that looks alike enabled or not.
     */
    private StateListDrawable createStateDrawable(String offPicName, String normalPicName,
            String pressPicName) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed },
                new BitmapDrawable(AdUrlBuilder.loadImage(this, pressPicName)));

        drawable.addState(new int[] { android.R.attr.state_focused }, new BitmapDrawable(
                AdUrlBuilder.loadImage(this, pressPicName)));
        drawable.addState(new int[] { android.R.attr.state_enabled }, new BitmapDrawable(
                AdUrlBuilder.loadImage(this, normalPicName)));
        drawable.addState(new int[] {}, new BitmapDrawable(AdUrlBuilder.loadImage(this, offPicName)));
        return drawable;
    }

	/**
	 * Most recently created browser, set in onCreate; closeBrowser finishes it and clears the
	 * reference, so a second call does nothing.
	 */
	private static Activity activeBrowser;
	public static void closeBrowser(){
		if(activeBrowser != null){
			activeBrowser.finish();
			activeBrowser = null;
		}
	}
	
	// state:  0 whole screen hide, 1 init, 2 loading, 3 error found
	final void showState(int state) {
		// Only state 0 and unknown values change the whole overlay. States 1 to 3 only swap the
		// spinner, failure picture and buttons inside it, so they are seen only while the overlay
		// is in the view tree and not hidden. State 2 differs from 1 only by showing the back
		// button, so the user can leave while a retry loads.
		switch(state)
		{
		case 0:
			loadingOverlay.setVisibility(View.GONE);
			break;
		case 1:
			loadingLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			break;
		case 2:
			loadingLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			loadingLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			break;
		default:
			loadingOverlay.setVisibility(View.GONE);
			break;
		}
	}
	
	// 处理浏览器指令
	static void handleCommand(WQBrowser browser, String command) {
		// Each comparison is called on the constant, so a null or unknown command matches no
		// branch and is ignored.
		if ("closeWQBrowser".equals(command)) {
			browser.finish();
		} else if ("pageLoadedFinish".equals(command)) {
			browser.showState(0);
		} else if ("pageLoadedError".equals(command)) {
			browser.showState(3);
		} else if ("showBottomBar".equals(command)) {
			browser.bottomBar.setVisibility(View.VISIBLE);
		} else if ("hideBottomBar".equals(command)) {
			browser.bottomBar.setVisibility(View.GONE);
		}
	}
	
    /**
     * Weight 1 for each button makes the five bottom-bar buttons split the bar's width evenly; all
     * share one click listener that tells them apart by id.
     */
    private ImageView createButton() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, 1);
        ImageView imageButton = new ImageView(this);
        imageButton.setScaleType(ScaleType.FIT_CENTER);
        imageButton.setLayoutParams(layoutParams);
        imageButton.setOnClickListener(clickListener);

        return imageButton;
    }

	/**
	 * The close paths in this class (exit and overlay back buttons, closeWQBrowser, closeBrowser)
	 * all come through here, so the web view's page is replaced with inline HTML before the normal
	 * finish.
	 */
	public void finish(){
		webView.loadData("", "text/html", "UTF-8");
		super.finish();
	}
	
    @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent){
		// 520 is the request code openFileChooser uses. A cancelled pick or a missing intent still
		// passes a null Uri so the page's upload ends; the callback is then cleared so it is
		// answered only once.
		if(requestCode == 520 && uploadCallback != null){
			Uri u = null;
			if(intent != null && resultCode == Activity.RESULT_OK) u = intent.getData();
			uploadCallback.onReceiveValue(u);
			uploadCallback = null;
		}
	}
	
	/**
	 * Intent extras and defaults: url, closeable (true), statusBar (true), progressBar (true),
	 * scrollBar (true), transparent (false), zoom (true), loading (false), orientation (-1 meaning
	 * leave unchanged).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // 不显示标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);    
	    activeBrowser = this;
		Intent oIntent = getIntent();
		String url = oIntent.getStringExtra("url");
		boolean bCloseable = oIntent.getBooleanExtra("closeable", true);
		boolean bStatusbar = oIntent.getBooleanExtra("statusBar", true);
		boolean bProgress = oIntent.getBooleanExtra("progressBar", true);
		boolean bScroll = oIntent.getBooleanExtra("scrollBar", true);
		boolean bTransparent = oIntent.getBooleanExtra("transparent", false);
		boolean bZoom = oIntent.getBooleanExtra("zoom", true);
		boolean loading = oIntent.getBooleanExtra("loading", false);
		
		int orientation = oIntent.getIntExtra("orientation", -1);
		
	    DisplayMetrics dm = new DisplayMetrics();   
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    density = dm.density;
	         
	
		rootLayout = new RelativeLayout(this);
	    rootLayout.setBackgroundColor(Color.WHITE);
	    rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT , LayoutParams.FILL_PARENT));

	    
	    
		//progressbar
	    {
           // Eight radii (x and y for each corner) of 5 px round the orange fill. The
           // ClipDrawable, clipped from the left, reveals it by the bar's level: progress 40 of
           // max 100 shows the left 40%.
           float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
	    	ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
	    	shapeDrawable.getPaint().setColor(Color.parseColor("#FF881A"));
	    	Drawable progressDrawable = new ClipDrawable(shapeDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL);
		    ProgressBar progressBarOboard = new ProgressBar(this,null, android.R.attr.progressBarStyleHorizontal); 
		    progressBarOboard.setIndeterminate(false);
		    progressBarOboard.setMax(100);
		    progressBarOboard.setProgressDrawable(progressDrawable);
		    progressBarOboard.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
		    progressBar = progressBarOboard;
	    }
	    
	    // 3 dp tall: at density 1.5, 3 × 1.5 = 4.5, which rounds to 5 px.
	    progressBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT , Math.round(3*density)));
	    
	    // The bar reserves 45 dp only when closeable, 90 px at density 2.0. Otherwise the height
	    // is 0, so the web view's bottom margin is also 0 and the page fills the screen.
	    int nBottomBarHeigh = 0;
	    if(bCloseable) {
	    	nBottomBarHeigh = Math.round(45*density);
	    }
	    
	    //webview
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT , LayoutParams.FILL_PARENT);
	    // Keeps the page from running under the bottom bar, which is aligned to the parent's
	    // bottom with this same height.
	    layoutParams.bottomMargin = nBottomBarHeigh;
	    webView = new BrowserWebView(this);
	    webView.setBackgroundColor(Color.WHITE);
	    webView.setWebChromeClient(chromeClient);
	    webView.setWebViewClient(viewClient);
	    
	    webView.setScrollContainer(true);
	    webView.setVerticalScrollBarEnabled(true);
	    webView.setHorizontalScrollBarEnabled(true);
	    webView.setHorizontalScrollbarOverlay(true);
	    webView.setVerticalScrollbarOverlay(true);
	    webView.getSettings().setSupportZoom(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    
	    // Build.VERSION.SDK is the API level as a string. setDisplayZoomControls exists from API
	    // 11 and hides the on-screen zoom buttons while pinch zoom stays on.
	    int nVersion = Integer.valueOf(Build.VERSION.SDK);
	    if(nVersion >= 11)
	    	webView.getSettings().setDisplayZoomControls(false);

		webView.setLayoutParams(layoutParams);


	    //interface
	    {
		    bottomBar = new LinearLayout(this);
		    bottomBar.setBackgroundDrawable(new BitmapDrawable(AdUrlBuilder.loadImage(this, "bravator_bottombg.png")));
		    bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		    
		    StateListDrawable previewButtonDrawable = createStateDrawable("bravator_preview_off.png", "bravator_preview_n.png",
                    "bravator_preview_p.png");
		    StateListDrawable nextButtonDrawable = createStateDrawable("bravator_next_off.png", "bravator_next_n.png",
                    "bravator_next_p.png");
		    StateListDrawable refreshButtonDrawable = createStateDrawable("bravator_refresh_n.png", "bravator_refresh_n.png",
                    "bravator_refresh_p.png");
		    StateListDrawable outButtonDrawable = createStateDrawable("bravator_out_n.png", "bravator_out_n.png",
                    "bravator_out_p.png");
		    StateListDrawable exitButtonDrawable = createStateDrawable("bravator_exit_n.png", "bravator_exit_n.png",
                    "bravator_exit_p.png");
		    
		    // Back and forward start disabled and so show their off images; onPageFinished enables
		    // them when history allows.
		    previewButton = createButton();
		    previewButton.setImageDrawable(previewButtonDrawable);
		    // Ids 1 to 5 here, and 6 and 7 on the overlay buttons, are the keys
		    // BrowserClickListener switches on; changing one here means changing it there.
		    previewButton.setId(1);
		    previewButton.setEnabled(false);
		    
		    nextButton = createButton();
		    nextButton.setImageDrawable(nextButtonDrawable);
		    nextButton.setId(2);
		    nextButton.setEnabled(false);
		    
		    ImageView refreshButton = createButton();
		    refreshButton.setImageDrawable(refreshButtonDrawable);
		    refreshButton.setId(4);
		    
		    ImageView outButton = createButton();
		    outButton.setImageDrawable(outButtonDrawable);
		    outButton.setId(5);
		    
		    ImageView exitButton = createButton();
		    exitButton.setImageDrawable(exitButtonDrawable);
		    exitButton.setId(3);
		    
		    bottomBar.addView(previewButton);
		    bottomBar.addView(nextButton);
		    bottomBar.addView(refreshButton);
		    bottomBar.addView(outButton);
		    bottomBar.addView(exitButton);
		    
		    LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT , nBottomBarHeigh);
		    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    bottomBar.setLayoutParams(layoutParams2);
	    }

	    
	    // Add order sets drawing order. The progress bar has no position rule, so it sits at the
	    // top over the web view. The loading overlay, added last, covers everything including the
	    // bottom bar.
	    rootLayout.addView(webView);
	    rootLayout.addView(bottomBar);
        if (!bCloseable)
            bottomBar.setVisibility(View.GONE);

	    if(bProgress)
	    	rootLayout.addView(progressBar);

		
		//statusbar
		if(!bStatusbar){
			Window window = getWindow(); 
		    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		//disable scroll
		if(!bScroll){
		    webView.setVerticalScrollBarEnabled(false);
		    webView.setHorizontalScrollBarEnabled(false);
		    webView.setHorizontalScrollbarOverlay(false);
		    webView.setVerticalScrollbarOverlay(false);
		}
		
		//transparent
		if (bTransparent){
			getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent)); 
	       
			// Root and web view backgrounds get zero alpha so they don't paint white over the
			// transparent window.
			rootLayout.setBackgroundColor(0x00000000);
			webView.setBackgroundColor(0x00000000);
		}
		    
		//zoom
		if(!bZoom)
		{
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
		}
		

		//orientation
		if(orientation != -1){
			// Passed straight through, so it must be one of the ActivityInfo screen-orientation
			// constants.
			setRequestedOrientation(orientation);
		}
		
        {
        	// At density 2.0 these give a 252 × 400 tip, 180 × 60 overlay buttons, a 10 px bottom
        	// margin and a 14 px gap between the buttons.
        	int nTipWidth = Math.round(126*density);
        	int nTipHeight = Math.round(200*density);
			int nRetryWidth = Math.round(90*density);
			int nRetryHeight = Math.round(30*density);
			int nBottom = Math.round(5*density);
			int nTopMargin = Math.round(7*density);
			

            
            //loading
            {
    			ImageView loadingOval = new ImageView(this);
    			loadingOval.setBackgroundDrawable(new BitmapDrawable(AdUrlBuilder.loadImage(this, "bravator_loading_tip.png")));
    			loadingOval.setLayoutParams(new LayoutParams(nTipWidth , nTipHeight));
    			
    			ImageView loadingCircle = new ImageView(this);
    			loadingCircle.setBackgroundDrawable(new BitmapDrawable(AdUrlBuilder.loadImage(this, "bravator_loading_circle.png")));
                // 0 to 359 degrees around the image centre, linear, 3000 ms, repeated forever: one
                // steady turn every 3 seconds. It is started even when the overlay is never added.
                rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator lir = new LinearInterpolator();
                rotateAnimation.setInterpolator(lir);
                rotateAnimation.setDuration(3000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                loadingCircle.startAnimation(rotateAnimation);  
                
                // Square with tip-width sides, laid over the top-left of the oval picture.
                loadingCircle.setLayoutParams(new LayoutParams(nTipWidth , nTipWidth));
                
                loadingLayout = new RelativeLayout(this);
                loadingLayout.setLayoutParams(new LayoutParams(nTipWidth , nTipHeight));
                loadingLayout.addView(loadingOval);
                loadingLayout.addView(loadingCircle);
            }
            
            //暂无数据
            {
            	ImageView loadingFailPicView = new ImageView(this);
            	loadingFailPicView.setBackgroundDrawable(new BitmapDrawable(AdUrlBuilder.loadImage(this, "bravator_loading_fail.png")));
            	loadingFailPicView.setLayoutParams(new LayoutParams(nTipWidth , nTipHeight));
            	
				failLayout = new RelativeLayout(this);
				failLayout.setLayoutParams(new LayoutParams(nTipWidth , nTipHeight));
				failLayout.addView(loadingFailPicView);
				// Starts hidden; showState(3) swaps it in for loadingLayout.
				failLayout.setVisibility(View.GONE);
            }

            //retry
            {
            	StateListDrawable retryButtonDrawable = createStateDrawable("bravator_retry_n.png", "bravator_retry_n.png",
                        "bravator_retry_p.png");
            	StateListDrawable backButtonDrawable = createStateDrawable("bravator_back_n.png", "bravator_back_n.png",
                        "bravator_back_p.png");
            	
            	//retryButton-----------
            	retryButton = new ImageView(this);
            	// Both overlay buttons start hidden until showState makes them visible.
            	retryButton.setVisibility(View.GONE);
            	retryButton.setId(6);
                retryButton.setOnClickListener(clickListener);
            	retryButton.setImageDrawable(retryButtonDrawable);
            	LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(nRetryWidth , nRetryHeight);
            	retryButton.setLayoutParams(retryParams);
            	
            	//backButton---------
            	backButton = new ImageView(this);
            	backButton.setVisibility(View.GONE);
            	backButton.setId(7);
                backButton.setOnClickListener(clickListener);
            	backButton.setImageDrawable(backButtonDrawable);
            	LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(nRetryWidth , nRetryHeight);
            	backParams.topMargin = nTopMargin;
            	backButton.setLayoutParams(backParams);
            	
            	//按键区域
            	LinearLayout twoButtonLayout = new LinearLayout(this);
            	// Vertical stack, retry above back, pinned to the bottom centre of the tip-sized
            	// buttonLayout with a 5 dp margin, so the buttons sit over the lower part of the
            	// tip picture.
            	twoButtonLayout.setOrientation(LinearLayout.VERTICAL);
                LayoutParams buttonLayoutParam = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	buttonLayoutParam.bottomMargin = nBottom;
            	buttonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            	buttonLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            	twoButtonLayout.setLayoutParams(buttonLayoutParam);
            	twoButtonLayout.addView(retryButton);
            	twoButtonLayout.addView(backButton);
            	
            	//buttonLayout--------
            	RelativeLayout buttonLayout = new RelativeLayout(this);
            	buttonLayout.setLayoutParams(new LayoutParams(nTipWidth , nTipHeight));
            	buttonLayout.addView(twoButtonLayout);
            	
            	//parentLayout--------
            	RelativeLayout parentLayout = new RelativeLayout(this);
            	// Tip height plus two button heights, centred in the overlay: at density 2.0, 400
            	// + 2 × 60 = 520 px. Loading, failure and button layers are added in that order,
            	// so the buttons draw on top.
            	LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(nTipWidth , nRetryHeight*2 + nTipHeight);
            	layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
            	parentLayout.setLayoutParams(layoutParams3);
            	parentLayout.addView(loadingLayout);
            	parentLayout.addView(failLayout);
            	parentLayout.addView(buttonLayout);
            	
            	//main layout-------
            	RelativeLayout backgroundLayout = new RelativeLayout(this);
            	backgroundLayout.setBackgroundColor(Color.WHITE);
            	backgroundLayout.addView(parentLayout);
            	loadingOverlay = backgroundLayout;
            	loadingOverlay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT , LayoutParams.FILL_PARENT));
            	
            	// The overlay enters the view tree only when the loading extra is true. The
            	// timeout then moves it to the error state if the spinner is still showing after
            	// 10 seconds.
            	if(loading){
            		rootLayout.addView(loadingOverlay);
            		handler.postDelayed(new LoadTimeoutTask(this), 10000);
            	}
            }
        }
        
		setContentView(rootLayout);
		
		// Any URL that URLUtil rejects is replaced with a fixed default address before loading.
		if (!URLUtil.isValidUrl(url)) 
			url = "http://www.adsdk.example";
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		// Back walks the web view's history first; the default key handling runs only when there
		// is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/** Shows page progress in the top bar and serves the page's file chooser (request 520). */
	static class BrowserChromeClient extends WebChromeClient {
		private final WQBrowser browser;

		BrowserChromeClient(WQBrowser browser) {
			this.browser = browser;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			browser.progressBar.setProgress(newProgress);
			browser.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		}

		public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
			// A callback still pending from an earlier chooser is answered with null first, so
			// that upload ends before the new one is stored.
			if (browser.uploadCallback != null) {
				browser.uploadCallback.onReceiveValue(null);
			}
			browser.uploadCallback = callback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// A null or empty accept type widens the pick to any MIME type.
			intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
			browser.startActivityForResult(Intent.createChooser(intent, null), 520);
		}
	}

	/**
	 * Keeps web links inside the browser and hands other schemes (tel:, market:, ...) to the system;
	 * updates back/forward buttons and shows the error state when a page fails.
	 */
	static class BrowserViewClient extends WebViewClient {
		private final WQBrowser browser;

		BrowserViewClient(WQBrowser browser) {
			this.browser = browser;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true even when no app handles the scheme and the exception is only printed,
			// so the web view never loads such URLs itself.
			if (URLUtil.isNetworkUrl(url)) {
				return false;
			}
			try {
				browser.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only updates back/forward enabled state, which swaps their images; the loading
			// overlay is hidden by the pageLoadedFinish command instead.
			browser.previewButton.setEnabled(view.canGoBack());
			browser.nextButton.setEnabled(view.canGoForward());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			browser.showState(3);
		}
	}

	/** Bottom bar and overlay buttons, told apart by view id (see onCreate). */
	static class BrowserClickListener implements OnClickListener {
		private final WQBrowser browser;

		BrowserClickListener(WQBrowser browser) {
			this.browser = browser;
		}

		@Override
		public void onClick(View v) {
			// Id map: 1 back, 2 forward, 3 exit and 7 overlay back both close, 4 reload, 5 open
			// the current page in an outside app, 6 retry. Other ids do nothing.
			switch (v.getId()) {
			case 1:
				browser.webView.goBack();
				break;
			case 2:
				browser.webView.goForward();
				break;
			case 3:
			case 7:
				browser.finish();
				break;
			case 4:
				browser.webView.reload();
				break;
			case 5:
				String url = browser.webView.getUrl();
				// Only network URLs are handed to an outside app; any other current URL leaves
				// this click without effect.
				if (URLUtil.isNetworkUrl(url)) {
					try {
						browser.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			case 6:
				// Retry shows the spinner with the back button, reloads and posts a fresh
				// 10-second timeout, the same window the first load gets.
				browser.showState(2);
				browser.webView.reload();
				browser.handler.postDelayed(new LoadTimeoutTask(browser), 10000);
				break;
			default:
				break;
			}
		}
	}

	/** After the wait, shows the error state if the loading overlay is still up. */
	static class LoadTimeoutTask implements Runnable {
		private final WQBrowser browser;

		LoadTimeoutTask(WQBrowser browser) {
			this.browser = browser;
		}

		@Override
		public void run() {
			// Acts only while the activity is open and the spinner is showing; once the overlay is
			// hidden or already in error, the run does nothing.
			if (!browser.isFinishing() && browser.loadingOverlay.getVisibility() == View.VISIBLE
					&& browser.loadingLayout.getVisibility() == View.VISIBLE) {
				browser.showState(3);
			}
		}
	}
}
