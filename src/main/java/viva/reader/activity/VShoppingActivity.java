/*
 * Shows a shopping web page in a WebView whose start URL comes from the server. onCreate sets up
 * the WebView and calls startData, whose background thread fetches a VShoppingModel and posts it
 * to mHandler on the main thread. A code of 0 stores the URL in Surl and loads it; any other code
 * hides the page behind a dialog that closes the activity. VsWebViewClient sends every link
 * through shouldOverrideUrlByDuiba, which strips marker words from http(s) links and hands .apk
 * links to other apps. Each page load arms a 30-second timer. When it fires, it sends the same
 * -11234 message as a failed fetch, and that message swaps in a bundled error page.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.VShoppingModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;

public class VShoppingActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    public static final String VERSION = "1.0";
    /**
     * Static, so the extended user agent is built once per process and reused by every later
     * instance.
     */
    private static String userAgent;
    private ViewGroup mProgressBarContainer;
    private WebView mWebView;
    private ImageView mOrder;
    /**
     * Load progress from 0 to 100, which the timeout task compares against 100 when it fires.
     */
    private int progress;
    /**
     * The armed timeout timer, or null when none is running; every path that cancels it also
     * purges it and sets it to null.
     */
    private Timer loadTimer;
    protected static Boolean ifRefresh = false;
    /**
     * Static and shared by all instances: true means no timeout timer is armed, so the next
     * onPageStarted may create one. Page finish and finish() set it back to true.
     */
    private static boolean timerReady = true;// 标记对象是否可重用
    private UserInfoModel userInfoModel;
    private String Surl;
    private String referencsUrl;
    private WebSettings settings;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero resource ids turn off the opening animation; finish does the same for closing.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_vshopping);
        // The user record is looked up by the current login id; startData later reads its user
        // type from it.
        userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        // webview
        mProgressBarContainer = (ViewGroup) findViewById(R.id.vshopping_progress_container);
        mOrder = (ImageView) findViewById(R.id.vshopping_order_imageView);
        findViewById(R.id.vshopping_back_textView).setOnClickListener(this);
        mOrder.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.vshopping_webview);

        settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSaveFormData(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        if (android.os.Build.VERSION.SDK_INT > 8) {
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setDrawingCacheEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // 初始化 UA
        if (userAgent == null) {
            // Appends " Duiba/" and VERSION to the WebView's default string, so the result is the
            // default agent followed by " Duiba/1.0". Because the field is static, this runs only
            // for the first instance.
            userAgent = mWebView.getSettings().getUserAgentString() + " Duiba/"
                    + VERSION;
        }
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.setWebViewClient(new VsWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        // Called last because the handler loads the returned URL into the WebView configured
        // above.
        startData();

    }

    private void startData() {

        // The network call runs off the main thread, and its result reaches the UI only as a
        // message to mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpHelper httpHelper = new HttpHelper();
                Result<VShoppingModel> result = httpHelper
                        .getVshopping(userInfoModel.getUser_type() + "");
                VShoppingModel vShoppingModel = result.getData();
                // On success, the model goes under the key "vshopping" in a message whose what is
                // 0. On null data, -11234 is sent, the same code the timeout uses.
                if (vShoppingModel != null) {// 成功获取数据
                    VShoppingModel model = vShoppingModel;
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("vshopping", model);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } else {// 出错
                    mHandler.sendEmptyMessage(-11234);
                }

            }
        }.start();

    }

    class VsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True means the activity handled or blocked the URL; false lets the WebView load it
            // normally.
            return shouldOverrideUrlByDuiba(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only one timer runs at a time. Redirects or sub-loads that start while timerReady is
            // false don't arm another.
            if (timerReady) {
                // 页面如果在加载，那么就把加载状态放入这个timer
                timerReady = false;
                loadTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    // Runs on the Timer's own thread, so it only sends a message to mHandler and
                    // never touches views. Both branches cancel the timer, so the task does its
                    // work once.
                    @Override
                    public void run() {
                        if (progress < 100) {// 30 秒后仍未加载完成，按超时处理
                            if (loadTimer != null) {
                                mHandler.sendEmptyMessage(-11234);// 超时
                                loadTimer.cancel();
                                loadTimer.purge();
                                loadTimer = null;
                                timerReady = true;
                            }
                        } else {// 否则结束定时器
                            if (loadTimer != null) {
                                loadTimer.cancel();
                                loadTimer.purge();
                                loadTimer = null;
                                timerReady = true;
                            }
                        }
                    }
                };

                if (loadTimer != null) {
                    // The first run comes after 30,000 ms. The 1 ms period would repeat it, but
                    // the task cancels its own timer on that first run.
                    loadTimer.schedule(timerTask, 30 * 1000, 1);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面加载完成后隐藏进度条
            mProgressBarContainer.setVisibility(View.GONE);
            // A finished page disarms the timeout and frees timerReady, so the next page load can
            // arm a new timer.
            if (loadTimer != null) {
                loadTimer.cancel();
                loadTimer.purge();
                loadTimer = null;
                timerReady = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error the timeout is stopped and the bundled asset page replaces the
            // failing one.
            if (loadTimer != null) {
                loadTimer.cancel();
                loadTimer.purge();
                loadTimer = null;
            }
            mWebView.loadUrl("file:///android_asset/web_file.html");
            mProgressBarContainer.setVisibility(View.GONE);

        }

    }

    class VsWebChromeClient extends WebChromeClient {

        /**
         * Copies each progress update (0 to 100) into the progress field that the timeout task
         * reads.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progress = newProgress;

        }

    }

    protected boolean shouldOverrideUrlByDuiba(WebView view, String url) {
         // While offline, every URL is swallowed: returning true without loading anything keeps
         // the current page.
         if (!NetworkUtil.isNetConnected(this)) {
         return true;
         }
         // Surl is set only after the server returns code 0; before that no URL matches it here.
         if (url.equals(Surl)) {
             view.loadUrl(url);
             return true;
         }

        // Only http and https links are handled here; returning false for other schemes lets the
        // WebView process them itself.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // 兑吧链接中的标记替换为 none 后在当前页面打开
            if (url.contains("dbnewopen")) {
                view.loadUrl(url.replace("dbnewopen", "none"));
            } else if (url.contains("dbbackrefresh")) {
                view.loadUrl(url.replace("dbbackrefresh", "none"));
            } else if (url.contains("dbbackrootrefresh")) {
                view.loadUrl(url.replace("dbbackrootrefresh", "none"));
            } else if (url.contains("dbbackroot")) {
                view.loadUrl(url.replace("dbbackroot", "none"));
            } else if (url.contains("dbback")) {
                view.loadUrl(url.replace("dbback", "none"));
            } else if (url.endsWith(".apk") || url.contains(".apk?")) {

                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

            } else {
                view.loadUrl(url);
            }
            // Every http(s) branch returns true, so the WebView never loads the unmodified URL on
            // its own.
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key closes the activity directly and skips WebView history, unlike the
        // on-screen back views.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Created on the main thread when the activity is constructed. So handleMessage runs there,
     * whether messages come from the fetch thread or the timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // -11234 means either a failed fetch or a 30-second timeout; both stop the current
            // load and show the bundled error page.
            if (msg.what == -11234) {
                // 超时
                if (mWebView != null) {
                    mWebView.stopLoading();
                    mWebView.loadUrl("file:///android_asset/web_file.html");
                }
                return;
            }
            VShoppingModel model = (VShoppingModel) msg.getData().getSerializable("vshopping");
            // With no model, the WebView is hidden and the mask image is shown instead of an error
            // dialog.
            if (model == null) {// 未获取到兑吧可用数据
                if (mWebView != null) {
                    mWebView.setVisibility(View.GONE);
                    findViewById(R.id.vs_gone_image).setVisibility(View.VISIBLE); // 背景遮罩
                    mProgressBarContainer.setVisibility(View.GONE);
                }
                return;
            }
            final int code = model.getCode();// 兑吧访问返回值--为 0 则表示可用
            String url = model.getUrl();
            // Only code 0 loads the page. Any other value, for example 1, hides the WebView and
            // shows a dialog whose only exits close the activity.
            if (code != 0) {// 非 0 表示不可用
                if (mWebView != null) {
                    mWebView.setVisibility(View.GONE);
                }
                mProgressBarContainer.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        VShoppingActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage(R.string.vshopping_fail);
                // Not cancelable, so a tap outside doesn't dismiss it. The back key is caught by
                // the key listener below, which finishes the activity.
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            finish();
                            return true;
                        }
                        return false;
                    }
                });
                builder.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                finish();
                            }
                        });
                try {
                    // Skips the dialog when the activity is already closing. The catch logs any
                    // failure from show instead of letting it crash.
                    if (!isFinishing()) {
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {// == 0 兑吧可以正常配置
                // Stored before loading, so shouldOverrideUrlByDuiba recognises this URL if the
                // WebView asks about it again.
                Surl = url;
                if (mWebView != null) {
                    mWebView.loadUrl(url);
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.vshopping_back_textView:// 返回
        case R.id.vshopping_order_imageView:// 返回
            // Both views act as back: they step back through WebView history while there is any,
            // and otherwise close the activity.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 内存泄漏处理
        if (mWebView != null) {
            // A blank page is loaded and loading stopped before the reference is dropped, so the
            // shopping page stops running.
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView = null;
        }
        if (mHandler != null) {
            // Drops any pending fetch or timeout message, so none reaches the views after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer.purge();
            loadTimer = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        // Resets the shared flag, so a later instance can arm a timeout even if this one ended
        // with a timer still marked as running.
        timerReady = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
