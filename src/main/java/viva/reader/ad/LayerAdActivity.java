/*
 * Shows an ad page from the "LayerAdUrl" extra in a zoomable, JavaScript-enabled WebView and
 * closes itself after "LayerAdCloseTime" seconds through a Timer whose task finishes on the UI
 * thread. Links load inside the same WebView, and back steps through its history before finishing.
 * When a page asks for a file, the chrome client keeps the callback in filePathCallback and starts
 * a chooser with request code 111; onActivityResult delivers the picked Uri or null and clears the
 * callback. The loading layout hides once a page finishes.
 */
package viva.reader.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Timer;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import android.view.MotionEvent;
import java.util.TimerTask;

/**
 * @Fun:	浮层广告
 */
public class LayerAdActivity extends BaseFragmentActivity {
	private WebView webView;
	private Button closeButton;
	/**
	 * Seconds before the ad closes itself; a missing extra reads as 0.
	 */
	private int closeDelaySeconds;
	private String adUrl;
	LinearLayout loadingLayout;
	/*
	 * 加载广告页面并定时关闭
	 */
	private void loadAd() {
		
		// 设置WebView解析器
		webView.loadUrl(adUrl);
		webView.setWebViewClient(new HelloWebViewClient(this));
		webView.setWebChromeClient(new MyWebChromeClient(this));
		// 打开JS解析
		webView.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		webView.getSettings().setSupportZoom(true);
		// 内置的缩放按钮
		webView.getSettings().setBuiltInZoomControls(true);
		// 加载的时候全览
		webView.getSettings().setLoadWithOverviewMode(true);
		// 双击后全览
		webView.getSettings().setUseWideViewPort(true);
		webView.setOnTouchListener(new WebTouchListener(this));

		// 定时关闭广告
		if (closeTimer == null) {
			closeTimer = new Timer();
			// The delay is in milliseconds, so a close time of 5 gives 5000.
			closeTimer.schedule(new CloseTimerTask(this),
					closeDelaySeconds * 1000);
		}
	}

	/**
	 * Non-null only while a file pick is pending, and cleared after the result is delivered.
	 */
	ValueCallback filePathCallback;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only results for the file chooser started with code 111 are handled here.
		if (requestCode != 111)
			return;
		if (filePathCallback != null) {
			Uri result = null;
			// A cancelled pick or a missing intent delivers null to the page.
			if(intent != null) {
				if (resultCode == RESULT_OK) {
					result = intent.getData();
				}
			}
			filePathCallback.onReceiveValue(result);
			// Clearing the callback lets openFileChooser start a new chooser next time.
			filePathCallback = null;
		}
	}
	
	Timer closeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_ad_activity);
		// 请求过来的参数，这两个中的任意一个不满足，就不显示广告
		closeDelaySeconds = getIntent().getIntExtra("LayerAdCloseTime", 0);
		adUrl = getIntent().getStringExtra("LayerAdUrl");
		if (closeDelaySeconds == 0 || adUrl == null || adUrl.equals(""))
			finish();
		// 控件初始化
		closeButton = (Button) findViewById(R.id.layer_ad_close_button);
		webView = (WebView) findViewById(R.id.layer_ad_web_view);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading1);
		findViewById(R.id.id_loading_failed_container).setVisibility(
				View.GONE);
		// 关闭页面
		closeButton.setOnClickListener(new CloseClickListener(this));
		loadAd();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the ad's history first and closes the screen only when no history is
		// left; other keys return false as unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	public static class HelloWebViewClient extends WebViewClient {
		
		public HelloWebViewClient(LayerAdActivity activity){
			
			this.activity = activity;
		}
		final LayerAdActivity activity;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link, including links to other sites, loads inside this WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 文章加载完成后，隐藏幕布提示的时间等待效果
			activity.loadingLayout.setVisibility(View.GONE);
		}
	}

	public static class MyWebChromeClient extends WebChromeClient {

		public MyWebChromeClient(LayerAdActivity activity) {
			
			this.activity = activity;
		}
		
		final LayerAdActivity activity;
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// The one- and three-argument forms both funnel into the two-argument form, which does
			// not use the accept type or capture values.
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// While a pick is pending, further requests are ignored.
			if (activity.filePathCallback == null) {

				activity.filePathCallback = uploadMsg;
				Intent chooserIntent;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The chooser offers any openable content of any MIME type.
				intent.setType("*/*");
				chooserIntent = Intent.createChooser(intent, "请选择图片");
				activity.startActivityForResult(chooserIntent, 111);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}
	

	public static class CloseClickListener implements View.OnClickListener {

		public CloseClickListener(LayerAdActivity activity) {
			this.activity = activity;
		}

		final LayerAdActivity activity;

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Closes the ad on the UI thread when the delay has passed. */
	public static class CloseTimerTask extends TimerTask {

		public CloseTimerTask(LayerAdActivity activity) {
			this.activity = activity;
		}

		final LayerAdActivity activity;

		@Override
		public void run() {
			// Timer tasks run on the timer's own thread, so finish() is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	/** Gives the WebView focus on touch so inputs in the ad page can take text. */
	public static class WebTouchListener implements View.OnTouchListener {

		public WebTouchListener(LayerAdActivity activity) {
			this.activity = activity;
		}

		final LayerAdActivity activity;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
				v.requestFocus();
			}
			// Returning false leaves the touch to the WebView, so scrolling and clicks still work.
			return false;
		}
	}
}
