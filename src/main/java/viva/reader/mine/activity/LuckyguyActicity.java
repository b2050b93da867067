/*
 * Hosts a lucky-wheel web page in a WebView and turns special links from that page into native
 * login and prize-claim steps. onCreate sets up the WebView and starts a background request;
 * mHandlerTwo takes the returned model, builds the page URL with device size and the user's token,
 * and loads it. MyWebViewClient intercepts every link the page follows and passes it to isLogin,
 * which either claims the prize or opens login; claim results are posted to mHandler, which
 * reloads or re-inits the page. State shared across threads and callbacks includes userInfoModel,
 * the parsed award fields, isResult, progress and the watchdog timer tt.
 */
package viva.reader.mine.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.AwardidInfoAcitivty;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.MyLuckyGuyModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

/**
 * 我的 --->进入我的幸运转盘
 */
public class LuckyguyActicity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Set to null in onDestroy; handlers and onPageFinished check for null so that late messages
     * do nothing after the screen is gone.
     */
    private WebView mLuckWeb;
    private ViewGroup mProgressBarContainer;
    private int width;
    private int densityDpi;
    private ImageView order;
    private TextView order_day;
    private Dialog mBack;
    /**
     * Current user, read from the user DAO in onResume and onActivityResult; isLogin, the handlers
     * and URL building all read its type and token.
     */
    private UserInfoModel userInfoModel;
    private WebSettings setting;
    private ArticleJsHandler jsHandler;
    /**
     * uid, awardid and awardtype are parsed from the page's login link in isLogin and kept so
     * onActivityResult can repeat the claim with the same values.
     */
    private String uid = "";
    private String awardid = "";
    private String awardtype = "";
 
    /**
     * Set true only when request code 88 returns; mHandler then reloads the whole page with the
     * fresh token instead of calling clientInit().
     */
    private boolean isResult = false;
    /**
     * Base page URL from the server model; the handlers append the query string to it each time
     * they reload.
     */
    private String url;
    /**
     * Becomes true once any page finishes loading; onKeyUp shows the leave dialog only after that.
     */
    private boolean isSuccess = false;
    /**
     * Latest WebView load progress (0 to 100), written by onProgressChanged and read by the
     * watchdog timer task on a timer thread.
     */
    private int progress=0;
    /**
     * Watchdog timer armed in onPageStarted; onPageFinished, onReceivedError, the task itself and
     * onDestroy all cancel it and set it to null.
     */
    private Timer tt;
    private final String mBackBGColor = "#444444";
    private final String mBackTitleColor = "#999999";
    private final String mBackContentColor = "#f3f3f3";
    private final String mBtnBgColor = "#4e4e4e";
    
    /**
     * Starts this screen from any Context; no extras are passed, since the page URL comes from the
     * server.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, LuckyguyActicity.class);
        context.startActivity(intent);
    }
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled", "InlinedApi", "ResourceAsColor" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_luckyguy);
        mLuckWeb = (WebView) findViewById(R.id.lucky_webview);
        mLuckWeb.setLongClickable(false);
        // ACTION_DOWN and every other action return false, so taps and clicks still reach the
        // WebView; only moves are consumed.
        mLuckWeb.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN:{
                  break;
               }
                case MotionEvent.ACTION_MOVE:{
                   // swallow move events so the page cannot be scrolled
                   return true;
                }
             }
              return false;
            }
        });
        mProgressBarContainer = (ViewGroup) findViewById(R.id.lucky_progress_container);
        width=VivaApplication.config.getWidth();
        densityDpi=VivaApplication.config.getDensityDpi();
        order_day = (TextView) findViewById(R.id.lucky_day_imageview);
        order_day.setOnClickListener(this);
        order = (ImageView) findViewById(R.id.lucky_order_imageView);
        order.setOnClickListener(this);
        ImageView order_days= (ImageView) findViewById(R.id.lucky_day_back);
        order_days.setOnClickListener(this);
        findViewById(R.id.lucky_day_top).setOnClickListener(this);
        order_day.setText("返回");
        order_day.setTextColor(Color.WHITE);
        Button back = (Button) findViewById(R.id.lucky_back_textView);
        back.setOnClickListener(this);
        back.setText("幸运转盘");
        // JavaScript is needed for the page and the injected currency bridge; app cache off and
        // LOAD_NO_CACHE make every load fetch from the network.
        setting = mLuckWeb.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
      setting.setUseWideViewPort(true);
      setting.setBlockNetworkImage(false);
      setting.setAppCacheEnabled(false);
      setting.setDomStorageEnabled(true);
      setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
      mLuckWeb.setWebChromeClient(new MyWebViewChrome());
      mLuckWeb.setWebViewClient(new MyWebViewClient());
        // With no network no request is made, so neither handler ever gets a message from this
        // path.
        if(NetworkUtil.isNetConnected(LuckyguyActicity.this))
        {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // Runs off the main thread; the model goes to mHandlerTwo in a Bundle under
                    // the key "luck", and a null result or null data sends 3234 to mHandler, which
                    // shows the local fallback page.
                    Result<MyLuckyGuyModel> result = new HttpHelper().luckyGuy();
                    if(result!=null&&result.getData()!=null)
                    {
                        MyLuckyGuyModel arrayList = result.getData();
                        Message msg=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("luck", arrayList);
                        msg.setData(bundle);
                        mHandlerTwo.sendMessage(msg);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(3234);
                    }
                    
                }
            }).start();
            
      }
        mBack = null;
        // The same object is exposed to page JavaScript as "Android" and called directly for
        // currency links in shouldOverrideUrlLoading.
        jsHandler=new ArticleJsHandler(this);
      // The bridge is added only on API 17 and up; loadArticleJs uses the same level to choose
      // between calling the bridge and navigating to a link.
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
      {
        mLuckWeb.addJavascriptInterface(jsHandler, "Android");
      }
      // These three names are removed from the WebView's JavaScript interfaces on API 11 and up.
      if(Build.VERSION.SDK_INT>= 11)
      {
        mLuckWeb.removeJavascriptInterface("searchBoxJavaBridge_");
        mLuckWeb.removeJavascriptInterface("accessibility");
        mLuckWeb.removeJavascriptInterface("accessibilityTraversal");
      }
     
      
    }
    
    @Override
    protected void onResume() {
      // Re-read on every resume so a login done on another screen is seen by the next isLogin
      // call.
      userInfoModel= DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        super.onResume();
        
    }
    /**
     * Only links containing "viva:lottery:login?" are handled. Example:
     * "viva:lottery:login?uid=7&awardid=3&awardtype=1" splits on "&" into three parts, and each
     * part's value after "=" gives uid 7, awardid 3 and awardtype 1. The user counts as logged in
     * when the type is anything other than 1, -1 or 0. Type 2 opens the award detail screen; other
     * types claim the prize over the network; a user who is not logged in is sent to login
     * instead.
     */
    private void isLogin(String url)
    {
        if (url.contains("viva:lottery:login?")) {
            boolean isLogin = false;
            String[] params = url.split("&");
            // Matching uses contains, so a part counts for a field when its text holds that name
            // anywhere; a later match overwrites an earlier one.
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("uid")) {
                    uid = params[i].split("=")[1];
                }
                if (params[i].contains("awardid")) {
                    awardid = params[i].split("=")[1];
                }
                if (params[i].contains("awardtype")) {
                    awardtype = params[i].split("=")[1];
                }
            }
            if (userInfoModel.getUser_type() != 1 && userInfoModel.getUser_type() != -1 && userInfoModel.getUser_type() != 0) {
                isLogin = true;
            }
            if (isLogin) {
                // Without an award type there is nothing to claim, so a logged-in user gets no
                // further action.
                if (TextUtils.isEmpty(awardtype)) {
                    return;
                }
                // For type 2 the detail screen gets the three values under the keys "uidS",
                // "awardidS" and "awardtypeS", and message 2 is posted so the page refreshes too.
                if (Integer.parseInt(awardtype) == 2) {
                    Intent intentInfo = new Intent(LuckyguyActicity.this, AwardidInfoAcitivty.class);
                    intentInfo.putExtra("uidS", uid);
                    intentInfo.putExtra("awardidS", awardid);
                    intentInfo.putExtra("awardtypeS", awardtype);
                    startActivity(intentInfo);
                    mHandler.sendEmptyMessage(Integer.parseInt(awardtype));
                } else {
                    // The claim request passes fixed empty strings and "1" along with the user's
                    // token and type; only a response with code 0 posts the award type to
                    // mHandler, so a failed claim leaves the page as it is.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Result data = new HttpHelper().getAwardid(uid, awardid, awardtype, "", "", "", "1", userInfoModel.getTk(), userInfoModel.getUser_type() + "");
                            if (data == null) {
                                ToastUtils.instance().showTextToast("领取失败，请稍后再试！");
                                return;
                            }
                            if (data.getCode() == 0) {
                                mHandler.sendEmptyMessage(Integer.parseInt(awardtype));
                            }
                        }
                    }).start();
                }
            } else
            {
                // Before opening login, the me screen is told to refresh user info and
                // config.count is set to 1.
                MeActivityMe.isGetUserInfo = true;
                VivaApplication.config.count = 1;
                UserLoginActivityNew.invoke(this);
            }
        }
    }
    @Override
    protected void onDestroy() {
      // Loading about:blank and stopping the load ends page activity before the reference is
      // dropped; clearing both handlers' queues and the timer keeps queued messages and the
      // watchdog from touching views after destroy.
      super.onDestroy();
      if(mLuckWeb != null) {
          mLuckWeb.loadUrl("about:blank");
          mLuckWeb.stopLoading();
          mLuckWeb = null;
      }
      if(mHandler!=null)
      {
          mHandler.removeCallbacksAndMessages(null);
      }
      mHandlerTwo.removeCallbacksAndMessages(null);
      if(tt!=null)
      {
          tt.cancel();
          tt.purge();
          tt=null;
      }
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 88) {
                userInfoModel= DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
                isResult = true;
                if (TextUtils.isEmpty(awardtype)) {
                    return;
                }
                if (Integer.parseInt(awardtype) == 2) {
                    if (userInfoModel.getUser_type() == 1 || userInfoModel.getUser_type() == -1 || userInfoModel.getUser_type() == 0) {
                        return;
                    }
                    Intent intentInfo = new Intent(LuckyguyActicity.this, AwardidInfoAcitivty.class);
                    intentInfo.putExtra("uidS", uid);
                    intentInfo.putExtra("awardidS", awardid);
                    intentInfo.putExtra("awardtypeS", awardtype);
                    startActivity(intentInfo);
                    mHandler.sendEmptyMessage(Integer.parseInt(awardtype));
                } else {
                    if (userInfoModel.getUser_type() == 1 || userInfoModel.getUser_type() == -1 || userInfoModel.getUser_type() == 0) {
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Result data = new HttpHelper().getAwardid(uid, awardid, awardtype, "", "", "", "1", userInfoModel.getTk(), userInfoModel.getUser_type() + "");
                            if (data == null) {
                                ToastUtils.instance().showTextToast("领取失败，请稍后再试！");
                                return;
                            }
                            if (data.getCode() == 0) {
                                mHandler.sendEmptyMessage(Integer.parseInt(awardtype));
                            }
                        }
                    }).start();
                }
            }
    }
    /**
     * Message codes 0, 1 and 2 are award types posted after a claim; 3234 is the load-failure
     * code. For 0 to 2, a user still typed 1, -1 or 0 gets nothing; otherwise the page is either
     * fully reloaded (after login, isResult) or told to refresh itself via clientInit().
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Award types 0 and 1 differ only in the toast they show; type 2 shows none.
                case 0: {
                    if (userInfoModel.getUser_type()==1 || userInfoModel.getUser_type()==-1 || userInfoModel.getUser_type()==0) {
                        return;
                    }
                    if (mLuckWeb != null) {
                        if(isResult)
                        {
                            isResult = false;
                            mProgressBarContainer.setVisibility(View.VISIBLE);
                            mLuckWeb.loadUrl(url + "?" + new HttpHelper().buildPublicParams()+"&width="+width+"&densityDpi="+densityDpi+"&tk="+userInfoModel.getTk()+"&type="+userInfoModel.getUser_type());
                        }
                        else
                        {
                            mLuckWeb.loadUrl("javascript:clientInit()");
                        }
                        ToastUtils.instance().showTextToast(R.string.lucky_money);
                    }
                    break;
                }
                case 1: {
                    if (userInfoModel.getUser_type()==1 || userInfoModel.getUser_type()==-1 || userInfoModel.getUser_type()==0) {
                        return;
                    }
                    if (mLuckWeb != null) {
                        if(isResult)
                        {
                            isResult = false;
                            mProgressBarContainer.setVisibility(View.VISIBLE);
                            mLuckWeb.loadUrl(url + "?" + new HttpHelper().buildPublicParams()+"&width="+width+"&densityDpi="+densityDpi+"&tk="+userInfoModel.getTk()+"&type="+userInfoModel.getUser_type());
                        }
                        else
                        {
                            mLuckWeb.loadUrl("javascript:clientInit()");
                        }
                        ToastUtils.instance().showTextToast(R.string.lucky_guy_text);
                    }
                    break;
                }
                case 2: {
                    if (userInfoModel.getUser_type()==1 || userInfoModel.getUser_type()==-1 || userInfoModel.getUser_type()==0) {
                        return;
                    }
                    if (mLuckWeb != null) {
                        if(isResult)
                        {
                            isResult = false;
                            mProgressBarContainer.setVisibility(View.VISIBLE);
                            mLuckWeb.loadUrl(url + "?" + new HttpHelper().buildPublicParams()+"&width="+width+"&densityDpi="+densityDpi+"&tk="+userInfoModel.getTk()+"&type="+userInfoModel.getUser_type());
                        }
                        else
                        {
                            mLuckWeb.loadUrl("javascript:clientInit()");
                        }
                    }
                    break;
                }
                // Sent by the fetch thread on failure and by the watchdog when a page is still
                // below 100% after 30 s; it swaps in the local asset page and shows the top bar
                // that replaces the day bar.
                case 3234:
                {
                    if (mLuckWeb != null) {
                        mLuckWeb.stopLoading();
                        mLuckWeb.loadUrl("file:///android_asset/web_file.html");
                    }
                    findViewById(R.id.lucky_brand_top).setVisibility(View.VISIBLE);
                    findViewById(R.id.lucky_day_top).setVisibility(View.GONE);
                    mProgressBarContainer.setVisibility(View.GONE);
                }
                    break;
            }

        }

    };
    /**
     * Handles the server model from onCreate. A null model hides the WebView and shows the static
     * image, which also makes onKeyUp finish at once; code 0 loads the built URL; any other code
     * shows a dialog with no cancel that closes the screen.
     */
    private Handler mHandlerTwo=new Handler()
    {
        public  void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(mLuckWeb==null)
            {
                return;
            }
            Bundle bd=msg.getData();
            MyLuckyGuyModel temp=(MyLuckyGuyModel) bd.getSerializable("luck");
            if(temp==null)
            {
                if(findViewById(R.id.lucky_brand_top).getVisibility()==View.GONE)
                {
                    findViewById(R.id.lucky_brand_top).setVisibility(View.VISIBLE);
                }
                if(findViewById(R.id.lucky_day_top).getVisibility()==View.VISIBLE)
                {
                    findViewById(R.id.lucky_day_top).setVisibility(View.GONE);
                }
                if(mProgressBarContainer.getVisibility()==View.VISIBLE)
                {
                    mProgressBarContainer.setVisibility(View.GONE);
                }
                if(mLuckWeb.getVisibility()==View.VISIBLE)
                {
                    mLuckWeb.setVisibility(View.GONE);
                }
                if(findViewById(R.id.lucky_imageview).getVisibility()==View.GONE)
                {
                    findViewById(R.id.lucky_imageview).setVisibility(View.VISIBLE);
                }
                return;
            }
            // url is stored before the code check so that mHandler can rebuild the same address
            // later after a login.
            int code=temp.getCode();
            url=temp.getLuckyUrl();
            if(code==0)
            {
                if (mLuckWeb != null) {
                    // Example result: "<url>?<public
                    // params>&width=1080&densityDpi=480&tk=<token>&type=2" for a 1080-wide,
                    // 480-dpi screen and a user of type 2.
                    StringBuilder sb=new StringBuilder();
                    sb.append(url);
                    sb.append("?");
                    sb.append(new HttpHelper().buildPublicParams());
                    sb.append("&width=");
                    sb.append(width);
                    sb.append("&densityDpi=");
                    sb.append(densityDpi);
                    sb.append("&tk=");
                    sb.append(userInfoModel.getTk());
                    sb.append("&type=");
                    sb.append(userInfoModel.getUser_type());
                    String post=sb.toString();
                if (!TextUtils.isEmpty(post)) {
                    mLuckWeb.loadUrl(post);
                } else {
                    findViewById(R.id.lucky_brand_top).setVisibility(View.VISIBLE);
                    findViewById(R.id.lucky_day_top).setVisibility(View.GONE);
                    mProgressBarContainer.setVisibility(View.GONE);
                    mLuckWeb.loadUrl("file:///android_asset/web_file.html");
                }
                }
            }
            else
            {
                mProgressBarContainer.setVisibility(View.GONE);
                AlertDialog.Builder builder=new AlertDialog.Builder(LuckyguyActicity.this);
                builder.setTitle("温馨提示");
                builder.setMessage(R.string.lucky_fail);
                builder.setCancelable(false);
                // Because the dialog cannot be cancelled, this listener handles the back key so it
                // dismisses the dialog and finishes instead of doing nothing.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    
                    @SuppressWarnings("deprecation")
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode)
                        {
                        case KeyEvent.KEYCODE_BACK:
                            if(dialog!=null)
                            {
                            dialog.dismiss();
                            }
                            LuckyguyActicity.this.finish();
                            return true;
                        }
                        return false;
                    }
                });
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog!=null)
                        {
                        dialog.dismiss();
                        }
                        LuckyguyActicity.this.finish();
                    }
                });
                builder.show();
            }
        }
    };
    @Override
    public void onClick(View v) {
        // The title button and the order image leave at once; the three day-bar views ask first
        // through dialogBack.
        switch (v.getId()) {
            case R.id.lucky_back_textView:
            case R.id.lucky_order_imageView:
                finish();
                break;
            case R.id.lucky_day_imageview:
            case R.id.lucky_day_back:
            case R.id.lucky_day_top:
                dialogBack();
                break;
        }
    }
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
      // Back asks for confirmation only while the web page is showing (static image hidden) and at
      // least one page has finished; otherwise the screen closes straight away.
      if(keyCode == KeyEvent.KEYCODE_BACK){
        if(findViewById(R.id.lucky_imageview).getVisibility()!=View.VISIBLE&&isSuccess)
        {
            dialogBack();
        }
        else {
            finish();
        }
      }
    return super.onKeyDown(keyCode, event);
  };

    /**
     * A new dialog is built on each call and stored in mBack; both buttons dismiss it and clear
     * mBack, and only "continue" also finishes the screen. It is stretched to the configured
     * screen width and pinned to the bottom.
     */
    private void dialogBack() {
        mBack = new Dialog(this, R.style.person_info_dialog);
        mBack.setContentView(R.layout.dialog_luckyactivity_back);

        WindowManager.LayoutParams layoutParam = mBack.getWindow().getAttributes();
        layoutParam.width = VivaApplication.config.getWidth();
        mBack.getWindow().setAttributes(layoutParam);

        mBack.findViewById(R.id.luckyactivity_cancel).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mBack != null) {
                    mBack.dismiss();
                    mBack = null;
                }
            }
        });
        mBack.findViewById(R.id.luckyactivity_continue).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mBack != null) {
                    mBack.dismiss();
                    mBack = null;
                }
                LuckyguyActicity.this.finish();
                order_day.setEnabled(true);
            }
        });
        mBack.getWindow().setGravity(Gravity.BOTTOM);
        mBack.setCanceledOnTouchOutside(false);
        mBack.show();
    }
    @Override
    public void finish() {  
        super.finish();
        overridePendingTransition(0, 0);  
    }
    class MyWebViewClient extends WebViewClient
    {
        /**
         * Per-client flag; the client is created once in onCreate, so the watchdog below is armed
         * once per screen.
         */
        boolean isFirstPageStart=true;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            VivaLog.d("LuckyguyActivity","shouldOverrideUrlLoading"+url);
            if (!url.contains("viva:lottery:count")) {
                if (!NetworkUtil.isNetConnected(LuckyguyActicity.this)) {
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                }
                else {
                    isLogin(url);
                }
                return true;
            } 
            else if(url.contains("js-currency") ){
                // Splits on four underscores: "js-currency____5" gives "js-currency" and "5", and
                // "5" is passed to the bridge; a missing or empty second part is ignored.
                String[] my = url.split("____");

                if(my.length > 1 && !StringUtil.isEmpty(my[1])){
                    jsHandler.H5toAPP_getCurrency(my[1]);
                }
                return true;
            }
            return true;
                
        }
        @SuppressWarnings("deprecation")
        @SuppressLint({"SetJavaScriptEnabled", "InlinedApi", "NewApi"})
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Image loading is set to unblocked again on every resource and on page finish,
            // matching the setting in onCreate.
            view.getSettings().setBlockNetworkImage(false);
        }
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(isFirstPageStart)
            {
            // The watchdog is armed only for the first page start of this client, because
            // isFirstPageStart is never set back to true. Later loads, such as javascript: calls
            // or a reload after login, get no timeout.
            tt=new Timer();
            isFirstPageStart=false;
            // On its first run, 30 s after the first page start, a page still below 100% progress
            // gets message 3234 (fallback page); in both cases the timer cancels itself, so the 1
            // ms period never causes repeat runs.
            TimerTask task=new TimerTask() {
                
                @Override
                public void run() {
                    if(progress<100)
                    {
                        if(tt!=null)
                        {
                            mHandler.sendEmptyMessage(3234);
                            tt.cancel();
                            tt.purge();
                            tt=null;
                        }
                    }
                    else
                    {
                        if(tt!=null)
                        {
                            tt.cancel();
                            tt.purge();
                            tt=null;
                        }
                    }
                }};
                // tt is checked because it is a field that other callbacks may already have
                // cleared.
                if(tt!=null)
                {
                tt.schedule(task, 30000, 1);
                }
            }
            
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView can still report a finish after onDestroy has set mLuckWeb to null;
            // returning early then avoids using the views.
            if(mLuckWeb==null)
            {
                return;
            }
            super.onPageFinished(view, url);
            mProgressBarContainer.setVisibility(View.GONE);
            isSuccess = true;
            view.getSettings().setBlockNetworkImage(false);
            // Every finished page, the fallback asset page included, gets a gotoLogin() call right
            // away.
            mLuckWeb.loadUrl("javascript:gotoLogin()");
            if(tt!=null)
            {
                tt.cancel();
                tt.purge();
                tt=null;
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);
          // Any load error shows the local asset page and the brand bar and stops the watchdog so
          // it does not also fire 3234 later.
          findViewById(R.id.lucky_brand_top).setVisibility(View.VISIBLE);
          findViewById(R.id.lucky_day_top).setVisibility(View.GONE);
          mProgressBarContainer.setVisibility(View.GONE);
          mLuckWeb.loadUrl("file:///android_asset/web_file.html");
          if(tt!=null)
          {
              tt.cancel();
              tt.purge();
              tt=null;
          }
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
          // Any certificate error cancels that load.
          handler.cancel() ;
        };
  
    }
    /**
     * Only onProgressChanged adds behaviour; the other overrides just call the base class.
     */
    class MyWebViewChrome extends WebChromeClient{
        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Stored for the watchdog; each time progress reaches 100 the currency function is
            // injected into the page again.
            progress=newProgress;
            if(newProgress>=100)
            {
                loadArticleJs(null,view);
            }
        }
        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }
        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }
    }
    /**
     * Defines H5toAPP_getCurrency in the page 10 ms after the call, on a new main-thread Handler
     * when none is given. On API 17 and up it calls the "Android" bridge directly; below that it
     * navigates to a "js-currency____" link built by getCurrency, which shouldOverrideUrlLoading
     * splits up.
     */
    public void loadArticleJs(Handler handler,final WebView view) {
        if(view==null)
        {
            return ;
        }
        if(handler==null)
        {
            handler=new Handler();
        }
        handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            if(Build.VERSION.SDK_INT>=17)
            {
                view.loadUrl("javascript:function H5toAPP_getCurrency(currency){Android.H5toAPP_getCurrency(currency);}");
            }
            else {
                view.loadUrl(getCurrency());
            }
        }
        }, 10);
    }
    /**
     * The page-side function turns a currency value into a link: currency "5" becomes
     * "js-currency____5".
     */
    public String getCurrency(){
        return "javascript:function H5toAPP_getCurrency(currency){var url = 'js-currency____'+currency;document.location = url;}";
    }
}
