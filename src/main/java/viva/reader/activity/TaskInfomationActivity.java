/*
 * Shows the task explanation page from the H5 host in a WebView titled 任务说明, or shows a toast and
 * the bundled asset error page when there is no network. HelloWebViewClient ties the loading
 * dialog to page loads: it is shown when a page starts and dismissed when it finishes, and a load
 * error swaps in the asset page. The dialog is only created on the online path, so dismiss does
 * nothing offline.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.ToastUtils;

public class TaskInfomationActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private ImageView back_image;
	WebView webView;
	LoadingDialogFragment dia;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_helper);
		back_image = (ImageView) findViewById(R.id.any_easy_question_btn);
		back_image.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.center_user_title);
		titleTextView.setText("任务说明");
		overridePendingTransition(0, 0);
		webView = (WebView) findViewById(R.id.user_helper_wb);	
		if(NetworkUtil.isNetConnected(this)){
			dia = LoadingDialogFragment.getLoadingDialogInstance();
			initWebView(webView);
			WebViewClient webClient = new HelloWebViewClient();
			webView.setWebViewClient(webClient);
			StringBuilder sb = new StringBuilder();
			sb.append(HttpAddressUtil.instance().getH5Url("task/mission.html"));
			webView.loadUrl(sb.toString());
		}else{
			loadLocal404();
		}
		
	}
	
	private void initWebView(WebView webView){
		// JavaScript and file access are turned on for the H5 page; overview mode with a wide
		// viewport scales the page to the screen width.
		webView.getSettings().setJavaScriptEnabled(true); 
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);  
        webView.getSettings().setUseWideViewPort(true);  
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.any_easy_question_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class WebViewInfomationClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	dismiss();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon); 
           // Shown again for each page start, including link navigations loaded above.
           if(dia != null){
        	   dia.show(getSupportFragmentManager(),"loadingdialog");
           }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	dismiss();
        	loadLocal404();
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
        	// Cancelling stops the load on any certificate error instead of continuing to the
        	// page.
        	handler.cancel();
        }
    }
	
    public static void invoke(Context context){
    	Intent intent = new Intent();
    	intent.setClass(context, TaskInfomationActivity.class);
    	context.startActivity(intent);
    }

    private void loadLocal404(){
		// Posts to the UI thread, so the toast and WebView calls happen on the main thread. The
		// null check covers a post that runs after finish has cleared webView.
		new Thread(){
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.instance().showTextToast(TaskInfomationActivity.this, R.string.guidance_network_error);
						if(webView != null){
							webView.loadUrl("file:///android_asset/web_file.html");
						}
						dismiss();
					}
				});
			};
		}.start();
	}
    
    
    public void dismiss(){
    	if(dia != null){ 
    		dia.dismissAllowingStateLoss1();
    	}
    }
   
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    @Override
    public void finish() {
    	// Dismisses the dialog before closing, then releases the drawing cache and drops the
    	// WebView reference. The null check lets finish run more than once.
    	super.finish();
    	dismiss();
		if(webView != null){
			webView.destroyDrawingCache();
			webView = null;
		}
		overridePendingTransition(0, 0);
    }
}
