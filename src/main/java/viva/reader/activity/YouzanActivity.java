/*
 * Shows a store web page inside a YouzanBrowser after signing the current app user in to the store
 * SDK. onCreate binds the views, configures the WebView and then checks connectivity. If the
 * device is online, a background task fetches the store URL. A successful fetch triggers async
 * user registration, and the URL is loaded only once registration succeeds. Offline or failed
 * fetches show the error layout, whose refresh text restarts the fetch. Back presses walk the web
 * history before leaving the screen, and share requests from the page open the app's share menu.
 */
package viva.reader.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.utils.NetworkUtils;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;

/**
 * Youzan商城页面
 */
public class YouzanActivity extends BaseFragmentActivity {
    //标题栏返回
    private TextView mBackTv;
    //关闭
    private TextView mCloseTv;
    //分享
    private TextView mShareTv;
    //WebView
    private YouzanBrowser webview;
    //网络错误布局
    private LinearLayout mNetworkErrorLayout;

    //刷新网络
    private TextView mNetWorkErrorRefresh;

    /**
     * The fetch task that is currently running, kept so onDestroy can cancel it. Each call to
     * getData replaces it with a new task.
     */
    private HttpData dataHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);
        // The order matters: initView binds webview and the error layout, which initWebViewSetting
        // configures and loadData may show.
        initView();
        initWebViewSetting();
        loadData();
    }

    private void loadData() {
        // When offline, nothing is fetched. The error layout stays visible until the user taps the
        // refresh text with a connection available.
        if (NetworkUtil.isNetConnected(this)) {
            getData();
        } else {
            mNetworkErrorLayout.setVisibility(View.VISIBLE);
            Toast.makeText(YouzanActivity.this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the store URL off the main thread. onPostExecute then runs on the UI thread, where
     * it can touch views and start registration.
     */
    private class HttpData extends AsyncTask<Void, Void, viva.reader.network.Result<String>> {

        @Override
        protected viva.reader.network.Result<String> doInBackground(Void... params) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getYouZan();
        }

        @Override
        protected void onPostExecute(viva.reader.network.Result<String> result) {
            // A result code of 0 counts as success, and its data string is the URL handed to
            // registration. A null result or any other code shows the error layout.
            if (result != null && result.getCode() == 0) {
                invokeAsyncRegister(result.getData());
            } else {
                mNetworkErrorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getData() {
        dataHttp = new HttpData();
        AppUtil.startTask(dataHttp);
    }

    /**
     * No extras are needed because the page URL is fetched at runtime.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, YouzanActivity.class);
        context.startActivity(intent);
    }

    private void initView() {

        mBackTv = (TextView) findViewById(R.id.tv_back);
        mCloseTv = (TextView) findViewById(R.id.tv_close);
        mShareTv = (TextView) findViewById(R.id.tv_share);
        webview = (YouzanBrowser) findViewById(R.id.webview);
        // Picks a hardware layer on KitKat and later, and a software layer on older devices.
        if (AppUtil.hasKitkat()) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mShareTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AndroidUtil.hideSoftInput(YouzanActivity.this, null);
                                            // sharePage asks the page for its share data. The data
                                            // comes back through the ShareDataEvent subscribed in
                                            // initWebViewSetting.
                                            webview.sharePage();
                                        }
                                    }
        );

        mNetworkErrorLayout = (LinearLayout) findViewById(R.id.layout_error);
        mNetWorkErrorRefresh = (TextView) findViewById(R.id.net_error_flush_text);
        mNetWorkErrorRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(YouzanActivity.this)) {
                    // The error layout is hidden straight away. If this fetch fails again,
                    // onPostExecute shows it again.
                    getData();
                    mNetworkErrorLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(YouzanActivity.this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors onBackPressed. After the first in-page step back, the close button
                // appears so the user can leave with one tap instead of walking the whole history.
                if (webview.pageCanGoBack()) {
                    webview.pageGoBack();
                    if (!mCloseTv.isShown()) {
                        mCloseTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
            }
        });
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebViewSetting() {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // API 19 and later get a wide viewport in overview mode. Older versions get a
        // single-column layout with zoom support turned off.
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        } else {
            settings.setSupportZoom(false);
            //自适应屏幕
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        // The cache mode is fixed here from the connectivity at setup time. When offline, cached
        // content is preferred over the network.
        if (NetworkUtils.isNetworkAvailable(this)) {
            //根据cache-control决定是否从网络上取数据。
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        settings.setAppCacheEnabled(true);//开启 Application Caches 功能
        // Web app cache files go under the app's internal files directory, in "webcache".
        settings.setAppCachePath(this.getFilesDir().getAbsolutePath()
                + "/webcache");
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(this.getFilesDir().getPath());
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= 11) {
            // Removes these named JavaScript interfaces from the view on API 11 and later.
            webview.removeJavascriptInterface("searchBoxJavaBridge_");
            webview.removeJavascriptInterface("accessibility");
            webview.removeJavascriptInterface("accessibilityTraversal");
        }

        webview.setOnChooseFileCallback(new YouzanBrowser.OnChooseFile() {
            @Override
            public void onWebViewChooseFile(Intent intent, int i) throws ActivityNotFoundException {
                // The request code from the browser is passed through unchanged, so
                // onActivityResult can return the picked file to it.
                startActivityForResult(intent, i);
            }
        });

        webview.subscribe(new ShareDataEvent() {
            @Override
            public void call(IBridgeEnv iBridgeEnv, GoodsShareModel goodsShareModel) {
                // Builds a type 1 ShareModel. The image URL is copied only when it is an http or
                // https URL; otherwise imageUrl is left unset.
                ShareModel model = new ShareModel(1);
                model.link = goodsShareModel.getLink();
                if (URLUtil.isNetworkUrl(goodsShareModel.getImgUrl())) {
                    model.imageUrl = goodsShareModel.getImgUrl();
                }
                model.setContent(goodsShareModel.getDesc());
                model.title = goodsShareModel.getTitle();
                ShareMenuFragment.newInstance(model, null).show(getSupportFragmentManager());
            }
        });
    }

    private void invokeAsyncRegister(final String url) {
        // The logged-in user is read from the local user table by login id, and their numeric id
        // is sent as a string. On failure the SDK's message is shown as a toast and the page is
        // never loaded.
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        YouzanUser youzanUser = new YouzanUser();
        youzanUser.setUserId(String.valueOf(user.getId()));
        youzanUser.setNickName(user.getNickName());
        youzanUser.setUserName(user.getUser_name());
        YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {
            @Override
            public void onFailed(QueryError queryError) {
                Toast.makeText(YouzanActivity.this, queryError.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                webview.loadUrl(url);
                // The browser's own top bar is hidden, which leaves this activity's back, close
                // and share controls in charge.
                webview.hideTopbar(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the request code and result data to the browser so a pending file choice from the
        // page can complete.
        webview.isReceiveFileForWebView(requestCode, data);
    }

    @Override
    public void onBackPressed() {
        // Goes back in the web history first and reveals the close button. The activity itself is
        // left only when there is no page history.
        if (webview.pageCanGoBack()) {
            webview.pageGoBack();
            if (!mCloseTv.isShown()) {
                mCloseTv.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, loading is stopped and the current page is replaced with a blank one.
        // The null check covers a finish before the view is bound.
        if (webview != null) {
            webview.stopLoading();
            webview.loadUrl("about:blank");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataHttp != null) {
            // cancel(true) may interrupt the fetch. Clearing the reference drops the finished
            // task.
            dataHttp.cancel(true);
            dataHttp = null;
        }
    }
}
