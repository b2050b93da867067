/*
 * Shows the page named by the intent's "url" extra in a WebView once the logged-in user is known.
 * onCreate reads the stored user. For user types 1, -1 and 0 it opens the login screen; otherwise
 * a UserInfoLoader thread rereads the user and posts message 1 to TrafficParkHandler, which loads
 * the URL on the main thread. A result with request code 88 rereads the user and, if its type has
 * left that set, starts the same load. loginHandled is set when login is opened and cleared on
 * pause and on that result, so onResume can close the screen when the user is still of those
 * types.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import android.os.Message;
import android.webkit.WebViewClient;
import java.lang.ref.WeakReference;

/**
 * Hosts a JavaScript-enabled WebView and, from API 17, exposes this activity's exit() to page
 * scripts under the name "traffic"; user types 1, -1 and 0 are sent to login before the page is used.
 */
@SuppressLint("JavascriptInterface")
public class TrafficParkActivity extends BaseFragmentActivity implements View.OnClickListener {
    WebView webView;
    TimerTask timerTask;
    UserInfoModel userInfo;
    ViewGroup contentContainer;
    private ImageView closeImage;
    /**
     * Cancelled, purged and set to null in onDestroy, which ends the timer's thread.
     */
    Timer timer = new Timer();
    int count = 0;
    /**
     * 是否主动调过登录接口
     */
    private boolean loginHandled = false;

    /**
     * Created with the activity on the main thread, so its messages run there even when sent from
     * UserInfoLoader's worker thread; the weak reference inside lets a finished activity be
     * collected.
     */
    Handler handler = new TrafficParkHandler(this);

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation, matching the call in onCreate that removes the
        // entry animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Request code 88 is treated as the return from login. With loginHandled cleared, the
            // onResume that follows checks the reloaded user: if login was cancelled and the type
            // is still 0, no loader starts and the screen closes.
            if (requestCode == 88) {
                loginHandled = false;
                userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
                if(userInfo.getUser_type() != 1 && userInfo.getUser_type() != -1 && userInfo.getUser_type() != 0){
                    new Thread(new UserTypeRefresher(TrafficParkActivity.this)).start();
                }
            }
    }

    

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnTopBack: {
            finish();
            break;
        }
        case R.id.btnTopButton: {
            finish();
            break;
        }
        }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        overridePendingTransition(0, 0);
        setContentView(R.layout.traffic_park_layout);
        contentContainer = (ViewGroup) findViewById(R.id.id_web_reader_layout);
        webView = (WebView) findViewById(R.id.id_maze_web_view);
        findViewById(R.id.id_web_loading_hint_container).setVisibility(View.GONE);
        closeImage = (ImageView) findViewById(R.id.btnTopButton);
        closeImage.setVisibility(View.VISIBLE);
        closeImage.setOnClickListener(this);
        Button backButton = (Button) findViewById(R.id.btnTopBack);
        backButton.setOnClickListener(this);
        backButton.setText("流量乐园");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The "traffic" bridge is added only from API 17, where only annotated methods reach page script.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "traffic");
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new TrafficParkWebViewClient(this));
		// Types 1, -1 and 0 must log in first: the shared flags in MeFragmentNew and
		// VivaApplication.config are set and the login screen is opened. loginHandled then keeps
		// the onResume right after onCreate from finishing the activity.
		if(userInfo.getUser_type() == 1 || userInfo.getUser_type() == -1 || userInfo.getUser_type() == 0){
			MeFragmentNew.isGetUserInfo = true;
			VivaApplication.config.count = 1;
	        UserLoginActivityNew.invoke(this);
	        loginHandled = true;
		} else {
			// Other users get the page only after the user record is reread off the main thread.
			new Thread(new UserInfoLoader(this)).start();
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
        }
        // Cancel ends the timer's thread, and purge drops any tasks still queued on it.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
       	// Clearing the flag here means it shields only the first resume after login is opened; any
       	// later resume rechecks the user type.
       	loginHandled = false;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(!loginHandled && (userInfo.getUser_type() == 1 || userInfo.getUser_type() == -1 || userInfo.getUser_type() == 0)){
    		finish();
    	}
	}
    
    /**
     * Page script calls traffic.exit() to close the screen; WebView runs bridge methods on its own
     * background thread rather than the main thread.
     */
    @JavascriptInterface
    public final void exit() {
        finish();
    }

    /** Rereads the logged-in user off the UI thread, then has the handler open the page (what 1). */
    static class UserInfoLoader implements Runnable {
        final TrafficParkActivity activity;

        UserInfoLoader(TrafficParkActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the worker thread; the reread user replaces the activity's copy before
            // message 1 asks the handler to load the page.
            activity.userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(activity));
            activity.handler.sendEmptyMessage(1);
        }
    }

    /** After login: refreshes the user and opens the page, like the first load. */
    static class UserTypeRefresher extends UserInfoLoader {
        /**
         * Adds nothing to UserInfoLoader, so run() is the same reread-then-load sequence.
         */
        UserTypeRefresher(TrafficParkActivity activity) {
            super(activity);
        }
    }

    /** Loads the page given in the "url" extra once the user is known. */
    static class TrafficParkHandler extends Handler {
        private final WeakReference<TrafficParkActivity> ref;

        TrafficParkHandler(TrafficParkActivity activity) {
            ref = new WeakReference<TrafficParkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TrafficParkActivity activity = ref.get();
            // When the activity has been collected, url stays null, so the check below never
            // dereferences a null activity; a missing extra or a finishing activity also skips the
            // load.
            String url = activity == null ? null : activity.getIntent().getStringExtra("url");
            if (msg.what == 1 && url != null && !activity.isFinishing()) {
                activity.webView.loadUrl(url);
            }
        }
    }

    /** Keeps links to the page's own host inside this WebView; web links to other hosts open in WebActivity. */
    static class TrafficParkWebViewClient extends WebViewClient {
        final TrafficParkActivity activity;

        TrafficParkWebViewClient(TrafficParkActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // The host comparison ignores case and scheme, so an http link to the page's host
            // written in upper case still loads here.
            boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            String pageHost = Uri.parse(activity.getIntent().getStringExtra("url")).getHost();
            if (web && host != null && host.equalsIgnoreCase(pageHost)) {
                view.loadUrl(url);
            } else if (web) {
                // Pages of other hosts open in the app's web screen, which has no native bridge.
                WebActivity.invoke(activity, url, null);
            }
            // Returning true for every URL means the WebView never navigates by itself; links that
            // are neither http nor https are neither loaded nor opened.
            return true;
        }
    }
}
