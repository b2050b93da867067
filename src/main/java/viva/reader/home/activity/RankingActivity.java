/*
 * Shows a ranking web page in a web view that is created in code and placed in a container, with a
 * progress layer and a connection-failed layer switched around it. onCreate reads the page address
 * and the push flag from the launching intent. initView then wires the clicks, builds the web
 * view, shows the progress layer and calls getData, which adds install version and login id as
 * query parameters before loading. The page-finish callback moves mContentState to loaded or
 * error. File-chooser results return through request code 1001.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.TabHome;
import viva.reader.home.persenter.RankingPresenter;
import viva.reader.home.widget.CustomTopicWebView;
import viva.reader.meta.Login;
import viva.reader.network.NetworkUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class RankingActivity extends NewBaseFragmentActivity<RankingPresenter>
		implements View.OnClickListener {

	private LinearLayout mConnectionFailedLayout;
	private TextView networkErrorFlushBtn;
	private RelativeLayout mProgressLayout;
	private ImageView networkErrorImage;
	private CustomTopicWebView webView;
	private ImageView backBtn;
	private String rankingUrl = "";
	private FrameLayout webViewContainer;
	// 1: not loaded, 2: loaded, 3: failed
	private int mContentState = ArticleActivity.CONTENT_STATE_LOADING;
	private String fromAction;
    private boolean isFromPush = false;

	/**
	 * Puts only the page address in the intent, so isFromPush stays false and finish will not
	 * reopen the home tabs for screens started this way.
	 */
	public static void invoke(Context context, String rankingUrl) {
		Intent intent = new Intent(context, RankingActivity.class);
		intent.putExtra("rankingUrl", rankingUrl);
		context.startActivity(intent);
	}

	@Override
	protected RankingPresenter getPresenter() {
		return new RankingPresenter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-empty fromAction is one of the two conditions finish checks before launching the
		// home tabs.
		if (!VivaApplication.isRunning) {
			fromAction = "viva.intent.action.odp_view";// 从其他应用跳转
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		Intent intent = getIntent();
		if (intent != null) {
			// Replaces the empty default with null when the extra is missing; getData then shows
			// the failure layer if StringUtil.isEmpty reports it empty.
			rankingUrl = intent.getStringExtra("rankingUrl");// 获取URL地址
			isFromPush = intent.getBooleanExtra("content_open_from_push", false);
		}
		initView();
	}

	/**
	 * Overridden with an empty body, so no status-bar padding step runs for this screen.
	 */
	@Override
	protected void setStatusbarPaddingTop() {

	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
		mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
		mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
		networkErrorFlushBtn = (TextView) findViewById(R.id.discover_net_error_flush_text);
		networkErrorFlushBtn.setBackgroundResource(R.drawable.ranking_center_back_icon);
		networkErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
		// The image and the text both listen, but onClick finishes only for the text or the back
		// button; tapping the image just calls vanish.
		networkErrorFlushBtn.setOnClickListener(this);
		networkErrorImage.setOnClickListener(this);
		initWebView();
		//打开的文件
		webView.setOnOpenFileListener(new CustomTopicWebView.OnOpenFileListener() {

			@Override
			public void openFile(ValueCallback uploadMsg, Intent intent) {
				// The request code 1001 must match the check in onActivityResult, or the chosen
				// file never reaches the web view.
				RankingActivity.this.startActivityForResult(
						Intent.createChooser(intent, "请选择"), 1001);
			}
		});
		// Must run after the findViewById calls above, since startLoading uses mProgressLayout.
		startLoading();
		getData();
	}

    private void initWebView() {
        // Clearing first keeps a single web view in the container.
        webViewContainer.removeAllViews();
		webView = new CustomTopicWebView(this);
		FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		webViewContainer.addView(webView, webViewLayoutParams);
		webView.setLoadPageFinishListener(new CustomTopicWebView.LoadPageFinishListener() {
			@Override
			public void status(boolean status, int errorCode) {
				if (mProgressLayout == null) {
					return;
				}
				// On success the progress layer is hidden after 300 * 2 = 600 ms; the Runnable
				// rechecks webView because onDestroy can set it to null during the delay.
				if (status && errorCode == 0) {
					mProgressLayout.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (webView != null) {
									if(!webView.isShown()){
										webView.setVisibility(View.VISIBLE);
									}
									appToH5cancelLoading();
								}
								mProgressLayout.setVisibility(View.GONE);
								mContentState = ArticleActivity.CONTENT_STATE_LOADED;
						}
					}, 300 * 2);
				} else if (errorCode == 0) {
					mContentState = ArticleActivity.CONTENT_STATE_LOADED;
				} else {		
					mContentState = ArticleActivity.CONTENT_STATE_ERROR;
					onErrorM();
				}
			}
		});
		ArticleJsHandler jsHandler = new ArticleJsHandler(this);
		// The handler gets empty article and tag ids here.
		jsHandler.setmArticleId("");
		jsHandler.setTagid("");
		webView.setWebType(1);
		webView.setArticleJsHandler(jsHandler);
	}

	private void onErrorM() {
		webViewContainer.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.GONE);
		mConnectionFailedLayout.setVisibility(View.VISIBLE);
	}
	
	private void showLoading() {
		startLoading();
		webViewContainer.setVisibility(View.VISIBLE);
		mConnectionFailedLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.webView.onResume();
	}
	
	@Override
	protected void onPause() {
		this.webView.onPause();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Every click first calls vanish on the web view, before the id is checked.
		if (null != webView) {
			webView.vanish();
		}
		int id = v.getId();
		// Tapping the failure text closes the screen rather than reloading the page.
		if (id == R.id.back_btn || id == R.id.discover_net_error_flush_text) {
			finish();
		}
	}

	private void getData() {
		// When offline, a toast and the failure layer are shown and no load is attempted.
		if (!NetworkUtil.isNetConnected(this)) {
			ToastUtils.instance().showTextToast(this,
					R.string.network_not_available);
			onErrorM();
			return;
		}
		if (!StringUtil.isEmpty(rankingUrl)) {

			StringBuilder cacheKey = new StringBuilder(rankingUrl);
			if (rankingUrl.contains("?")) {
				cacheKey.append("&installversion=" + VivaApplication.sVersion
						+ "&uid=" + Login.getLoginId(this));
			} else {
				cacheKey.append("?installversion=" + VivaApplication.sVersion
						+ "&uid=" + Login.getLoginId(this));
			}
				webView.loadUrl(cacheKey.toString());
			} else {
				onErrorM();
			}
	}
	public void startLoading() {
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		mProgressLayout.setVisibility(View.GONE);
	}
	
	private void appToH5cancelLoading(){
		webView.APPtoH5_loadshow();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are not forwarded to the web view.
		if (requestCode == 1001)
			webView.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void finish() {
		// Both values are cleared before launching the home tabs, so a second finish call does not
		// launch them again.
		if(isFromPush &&!TextUtils.isEmpty(fromAction)){
			isFromPush = false;
			fromAction = null;
			TabHome.invokeFromOdp(this);
		}
		super.finish();
		overridePendingTransition(0, 0);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the view and loads a blank page before destroy; setting the field to null makes
		// the delayed success Runnable skip its web view step.
		if (webView!=null) {
		   webViewContainer.removeAllViews();
		   webView.stopLoading();
		   webView.loadUrl("about:blank");
		   webView.removeAllViews();
		   webView.destroy();
		   webView = null;
		}
	}

	public int getmContetnState() {
		return mContentState;
	}

}
