/*
 * A WebView for topic and ranking pages. It tracks page load progress and errors and reports them
 * to a listener. Once a page fully loads, it injects JavaScript bridge functions, chosen by
 * webType, after a one-second delay. It routes custom "js-" URLs to the ArticleJsHandler, serves a
 * font file from assets, and runs page file uploads through an external listener and
 * onActivityResult. eCode and isLoadFinish are reset in onPageStarted and drive the progress
 * logic. mUploadMessage holds the pending upload callback between the chooser request and
 * onActivityResult.
 */
package viva.reader.home.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.activity.ArticleActivity;
import viva.reader.home.activity.RankingActivity;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.network.DataUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.system.SystemFunctionUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.widget.CustomArticleWebView;

/**
 * Extends the article WebView and installs its own WebViewClient and WebChromeClient in both
 * constructors through initSetting.
 */
public class CustomTopicWebView extends CustomArticleWebView {
    /**
     * Same value as the platform's successful activity result; onActivityResult compares
     * resultCode against it.
     */
    public static final int RESULT_OK = -1;
    /**
     * webType values; onProgressChanged uses them to pick which bridge functions to inject after a
     * full load.
     */
    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_RANKING = 1;

    /**
     * Receives calls decoded from custom URLs and, below the JellyBean MR1 check, supplies the
     * bridge scripts; it is cleared on detach.
     */
    private ArticleJsHandler jsHandler;
    /**
     * Called with status(true, code) on a first full load or an error, and status(false, code) on
     * every other progress update.
     */
    LoadPageFinishListener loadPageFinishListener;

    private int webType;
    /**
     * tagid and type are only read by APPtoH5_pk_load, which appends them to the query sent to the
     * page.
     */
    private String tagid;
    private String type;

    /**
     * Raw type because it may hold a ValueCallback of Uri, String[] or Uri[], depending on which
     * chooser callback stored it; onActivityResult consumes it and then sets it to null.
     */
    private ValueCallback mUploadMessage;

    private OnOpenFileListener onOpenFileListener;

    //是否是特殊机型
    private boolean isSpecialModel = false;

    /**
     * Hosting context; it is set to null on detach, which turns off progress handling, font
     * interception and the error/finish checks.
     */
    private Context mContext;


    public CustomTopicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initSetting();
    }

    public CustomTopicWebView(Context context) {
        super(context);
        this.mContext = context;
        initSetting();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before the rest of teardown so any callbacks that still arrive see a null
        // context and return early.
        mContext = null;
        super.onDetachedFromWindow();
        // Unlinks the handler from its fragment and drops it, then removes both clients so this
        // view gets no further WebView callbacks.
        if(jsHandler!=null){
            jsHandler.setFragment(null);
            jsHandler = null;
        }
        setWebChromeClient(null);
        setWebViewClient(null);
    }

    private void initSetting() {
        setWebViewClient(new CustomClient());
        setWebChromeClient(new CustomChromClient());
        // Hardware layer when AppUtil.hasKitkat() is true, software layer otherwise.
        if (AppUtil.hasKitkat()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * Last error code from onReceivedError, with 0 meaning no error; while it is nonzero,
     * onProgressChanged does nothing until the next page start resets it.
     */
    int eCode = 0;

    /**
     * True only when the host is a TopicDetailActivity or RankingActivity in CONTENT_STATE_ERROR;
     * any other context gives false.
     */
    private boolean isError() {
        if (mContext != null) {
            if (mContext instanceof TopicDetailActivity) {
                if (((TopicDetailActivity) mContext).getmContetnState() == ArticleActivity.CONTENT_STATE_ERROR) {
                    return true;
                }
            } else if (mContext instanceof RankingActivity) {
                if (((RankingActivity) mContext).getmContetnState() == ArticleActivity.CONTENT_STATE_ERROR) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the host is one of the two known activities and is finishing; other contexts
     * give false.
     */
    private boolean isFinish() {
        if (mContext != null) {
            if (mContext instanceof TopicDetailActivity) {
                if (((TopicDetailActivity) mContext).isFinishing()) {
                    return true;
                }
            } else if (mContext instanceof RankingActivity) {
                if (((RankingActivity) mContext).isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Makes sure the full-load work runs once per page; onPageStarted resets it.
     */
    private boolean isLoadFinish = false;

    private class CustomChromClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Skips all reporting when detached, finishing, in an error state, or after a load
            // error.
            if (mContext == null || isFinish() || isError() || eCode != 0) {
                return;
            }
            // Example: progress reaches 100 twice. The first call sets the flag, reports
            // status(true, 0) and schedules injection. The second falls to the else branch and
            // reports status(false, 0).
            if (newProgress >= 100 && !isLoadFinish) {
                //回调没有了 所以栓了一个状态
                isLoadFinish = true;
                if (loadPageFinishListener != null && eCode == 0) {
                    loadPageFinishListener.status(true,eCode);
                }
                if(eCode==0){
                    // getHandler() is null while the view is not attached, and then no bridge
                    // script is injected.
                    Handler handler = getHandler();
                    if (handler != null) {
                        if (mContext != null) {
                            switch (webType) {
                                case TYPE_TOPIC://话题
                                    loadTopicPKTypeJs(view, handler);
                                    // A topic page loaded without a network connection also has
                                    // its background changed.
                                    if(!NetworkUtil.isNetConnected(mContext)){
                                        changeBackgroundColor();
                                    }
                                    break;
                                case TYPE_RANKING://排行榜
                                    loadRankingTypeJs(view, handler);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Turns automatic image loading back on if it was off when the load finished.
                if (view != null && !view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            } else {
                if (loadPageFinishListener != null) {
                    loadPageFinishListener.status(false,eCode);
                }
            }
        }


        //扩展浏览器上传文件
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // The openFileChooser and showFileChooser overloads carry no @Override. Each gives any
            // pending callback a null result before storing the new one, so the page is not left
            // waiting on the old one. It then passes the callback and an intent built from the
            // accept type to the listener.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            if (onOpenFileListener != null) {
                onOpenFileListener.openFile(mUploadMessage, SystemFunctionUtil.createOpenVideoIntent("*/*"));
            }
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            if (TextUtils.isEmpty(acceptType)) {
                acceptType = "*/*";
            }
            if (onOpenFileListener != null) {
                onOpenFileListener.openFile(mUploadMessage, SystemFunctionUtil.createOpenVideoIntent(acceptType));
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            if (TextUtils.isEmpty(acceptType)) {
                acceptType = "*/*";
            }
            if (onOpenFileListener != null) {
                onOpenFileListener.openFile(mUploadMessage,SystemFunctionUtil.createOpenVideoIntent(acceptType));
            }
        }

        public void showFileChooser(ValueCallback<String[]> uploadFile, String acceptType, boolean capture) {
            // Marks the callback as expecting a String[]; below Lollipop, onActivityResult then
            // returns the file path instead of a Uri.
            isSpecialModel = true;
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadFile;
            if (TextUtils.isEmpty(acceptType)) {
                acceptType = "*/*";
            }
            if (onOpenFileListener != null) {
                onOpenFileListener.openFile(mUploadMessage,SystemFunctionUtil.createOpenVideoIntent(acceptType));
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void showFileChooser(ValueCallback<String[]> uploadFile, FileChooserParams fileChooserParams) {
            isSpecialModel = true;
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadFile;
            String mimeType = "*/*";
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                if (!fileChooserParams.getAcceptTypes()[0].equals("")) {
                    mimeType = fileChooserParams.getAcceptTypes()[0];
                }
            }
            if (onOpenFileListener != null) {
                onOpenFileListener.openFile(mUploadMessage,SystemFunctionUtil.createOpenVideoIntent(mimeType));
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;
            String mimeType = "*/*";
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                if (!fileChooserParams.getAcceptTypes()[0].equals("")) {
                    mimeType = fileChooserParams.getAcceptTypes()[0];
                }
            }
            if (onOpenFileListener != null) {
                onOpenFileListener.openFile(mUploadMessage,SystemFunctionUtil.createOpenVideoIntent(mimeType));
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (!consoleMessage.message().contains("Uncaught ReferenceError: keepon is not defined")) {
                consoleMessage.message().contains("Uncaught ReferenceError: str is not define");
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }


    /**
     * After a 1000 ms delay, defines page functions that forward to the "Android" interface. Below
     * the JellyBean MR1 check it loads the handler's scripts instead, or injects nothing without a
     * handler. It then sends the load parameters. Any exception is only printed.
     */
    private void loadTopicPKTypeJs(final WebView view, Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppUtil.hasJellyBeanMR1()) {
                        loadUrl("javascript:function H5toAPP_determine(blue,red){Android.H5toAPP_determine(blue,red);}");
                        loadUrl("javascript:function rynum(count){Android.rynum(count);}");
                        loadUrl("javascript:function h5toapp_cnt(json){Android.h5toapp_cnt(json);}");
                        loadUrl("javascript:function homepage(id){Android.homepage(id);}");
                    } else {
                        if (jsHandler != null) {
                            loadUrl(jsHandler.setH5toAPP_determine());
                            loadUrl(jsHandler.setRynum());
                            loadUrl(jsHandler.setH5ToApp_Cnt());
                            loadUrl(jsHandler.setHomepage());
                        }
                    }
                    APPtoH5_pk_load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Same delayed pattern as the topic case, but it only defines homepage(id, type), or the
     * handler's homepage script below the JellyBean MR1 check.
     */
    private void loadRankingTypeJs(final WebView view, Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppUtil.hasJellyBeanMR1()) {
                        loadUrl("javascript:function homepage(id,type){Android.homepage(id,type);}");
                    } else {
                        if (jsHandler != null) {
                            loadUrl(jsHandler.setHomepageNew());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Also keeps the handler in this class, because URL routing, injection and detach here all
     * read jsHandler.
     */
    @Override
    public void setArticleJsHandler(ArticleJsHandler articleJsHandler) {
        super.setArticleJsHandler(articleJsHandler);
        jsHandler = articleJsHandler;
    }

    @Override
    public String getShareUrl() {
        return super.getShareUrl();
    }

    private class CustomClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Network URLs are loaded in this same view and consumed, so http and https links stay
            // inside the WebView.
            if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            if (url.contains("js-H5toAPP_determine")) {
                if (jsHandler != null) {
                    String[] s = url.split("____");
                    if (s.length > 2) {
                        jsHandler.H5toAPP_determine(s[1], s[2]);
                    }
                }
                return true;
            }
            if (url.contains("js-homepage")) {
                if (jsHandler != null) {
                    // Pauses the media player before the handler opens the homepage.
                    VivaPlayerInstance.onViewPause();
                    String[] s = url.split("____");
                    if (s.length > 2) {
                        jsHandler.homepage(s[1], s[2]);
                    }
                }
                return true;

            } else {
                // Every other URL is handled by the parent's overrideUrl.
                return overrideUrl(view, url, jsHandler);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page starts with no error and no finished load, so progress reporting works
            // again.
            eCode = 0;
            isLoadFinish = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stored before notifying the listener so later progress callbacks are ignored. The
            // listener gets status(true, errorCode), and loading is stopped.
            eCode = errorCode;
            if (loadPageFinishListener != null) {
                loadPageFinishListener.status(true,errorCode);
            }
            stopLoading();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request instead of proceeding.
            handler.cancel();
        }

        /**
         * 使用本地字体文件响应字体请求
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
            Context context = mContext;
            if (context != null && AppUtil.hasHoneycomb() && AppUtil.hasLollipop() && url.contains("FZSSJW.TTF")) {
                try {
                    return new WebResourceResponse("application/octet-stream", "UTF-8", context.getAssets().open("fonts/FZSSJW.TTF"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return webResourceResponse;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, request);
            Context context = mContext;
            // The request-based overload applies the same font substitution with no extra version
            // check beyond its TargetApi.
            if (context != null && request.getUrl().toString().contains("FZSSJW.TTF")) {
                try {
                    return new WebResourceResponse("application/octet-stream", "UTF-8", context.getAssets().open("fonts/FZSSJW.TTF"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return webResourceResponse;
        }
    }


    public void setLoadPageFinishListener(LoadPageFinishListener loadPageFinishListener) {
        this.loadPageFinishListener = loadPageFinishListener;
    }

    public void setOnOpenFileListener(OnOpenFileListener onOpenFileListener) {
        this.onOpenFileListener = onOpenFileListener;
    }

    /**
     * Handles only request code 1001 and needs a pending mUploadMessage. A cancelled or empty
     * result, a path FileUtil cannot resolve, or a file that does not exist gives null. A Huawei
     * file-provider URI is passed through unchanged as Uri[]. Otherwise a file Uri is built from
     * the path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        if (requestCode == 1001) {
            // Example: the user cancels, so resultCode is 0, result is null, and the page receives
            // null.
            result = ((intent == null || resultCode != RESULT_OK) ? null : intent.getData());
            if (result == null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            if(result.toString().contains("content://com.huawei.hidisk.fileprovider")){//华为系统 文件选择
                mUploadMessage.onReceiveValue(new Uri[]{result});
                mUploadMessage = null;
                return;
            }
            String path = FileUtil.getPath(mContext, result);
            if (TextUtils.isEmpty(path)) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            Uri uri = Uri.fromFile(file);
            // Delivers the shape the stored callback expects: Uri[] when AppUtil.hasLollipop() is
            // true, String[] for the showFileChooser variants, and a single Uri otherwise.
            if (AppUtil.hasLollipop()) {
                mUploadMessage.onReceiveValue(new Uri[]{uri});
            } else {
                if (isSpecialModel) {
                    mUploadMessage.onReceiveValue(new String[]{path});
                } else {
                    mUploadMessage.onReceiveValue(uri);
                }
            }
            mUploadMessage = null;
        }
    }

    /**
     * Walks WebView's private fields by reflection, either mProvider then mWebViewCore or
     * mWebViewCore directly, to reach mBrowserFrame. It then calls that frame's script method and
     * returns the result through String.valueOf. A null result therefore becomes "null", and any
     * reflection failure is printed and returns null.
     */
    public String stringByEvaluatingJavaScriptFromString(final String script) {
        if (AppUtil.hasJellyBean()) {
            try {
                Field fields = WebView.class.getDeclaredField("mProvider");
                fields.setAccessible(true);
                Object providerObj = fields.get(this);
                Field webViewField = providerObj.getClass().getDeclaredField("mWebViewCore");
                webViewField.setAccessible(true);
                Object webViewCoreObj = webViewField.get(providerObj);
                Field fields1 = webViewCoreObj.getClass().getDeclaredField("mBrowserFrame");
                fields1.setAccessible(true);
                Object browserFrameObj = fields1.get(webViewCoreObj);
                Method method = browserFrameObj.getClass().getDeclaredMethod("stringByEvaluatingJavaScriptFromString", String.class);
                method.setAccessible(true);
                Object object = method.invoke(browserFrameObj, script);
                return String.valueOf(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Field[] fields = WebView.class.getDeclaredFields();
                Field webViewField = WebView.class.getDeclaredField("mWebViewCore");
                webViewField.setAccessible(true);
                Object webViewCoreObj = webViewField.get(this);
                Field fields1 = webViewCoreObj.getClass().getDeclaredField("mBrowserFrame");
                fields1.setAccessible(true);
                Object browserFrameObj = fields1.get(webViewCoreObj);
                Method method = browserFrameObj.getClass().getMethod("stringByEvaluatingJavaScriptFromString", String.class);
                Object object = method.invoke(browserFrameObj, script);
                return String.valueOf(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean overrideUrl(WebView view, String url, ArticleJsHandler jsHandler) {
        return super.overrideUrl(view, url, jsHandler);
    }

    /**
     * status is true for a finished load or an error, and code is the error code, 0 on success.
     */
    public interface LoadPageFinishListener {
        public void status(boolean status,int code);
    }

    /**
     * The chooser result must come back through onActivityResult with request code 1001, since no
     * other code is handled.
     */
    public interface OnOpenFileListener {
        public void openFile(ValueCallback uploadMessage, Intent intent);
    }


    /**
     * Stores the values sent later by APPtoH5_pk_load; the parent's setIdAndType is not called.
     */
    @Override
    public void setIdAndType(String type, String tagid) {
        this.tagid = tagid;
        this.type = type;
    }

    public void setWebType(int webType) {
        this.webType = webType;
    }

    /**
     * Builds the shared public parameters plus the user's avatar, nickname, login flag (1 or 0),
     * type and tagid. It URL-encodes the whole string so its quotes and ampersands survive inside
     * the single-quoted JavaScript argument. Any failure, such as missing user info, is printed
     * and nothing is sent.
     */
    public void APPtoH5_pk_load() {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(DataUtil.buildPublicParams(mContext, null, false))
                    .append("&headicon=").append(VivaApplication.getUser(mContext).getmUserInfo().getUser_image())
                    .append("&nickname=").append(VivaApplication.getUser(mContext).getmUserInfo().getNickName())
                    .append("&isLogin=").append(VivaApplication.config.isLogin() ? 1 : 0)
                    .append("&type=").append(type).append("&tagid=").append(tagid);
            String url = sb.toString();
            loadUrl("javascript:APPtoH5_pk_load('" + URLEncoder.encode(url,"UTF-8") + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean reaches the page as the string 'true' or 'false', not as a JavaScript boolean.
     */
    public void APPtoH5_determine(boolean isLogin) {
        try {
            loadUrl("javascript:APPtoH5_determine('" + isLogin + "')");
        } catch (Exception e) {

        }
    }


    /**
     * Calls the page's APPtoH5_loadshow with no arguments and ignores any exception.
     */
    public void APPtoH5_loadshow() {
        try {
            loadUrl("javascript:APPtoH5_loadshow()");
        } catch (Exception e) {

        }
    }
}
