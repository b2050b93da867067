/*
 * Hosts a web-page editor for a record set or a new article inside a WebView, and adapts it to the
 * host activity and to the page type passed in the arguments. onCreate reads the arguments, and
 * initView then builds the WebView, wires the buttons and calls getData. getData fetches a token
 * on an io thread and loads the page URL with that token appended. The shared container view
 * serves as the loading and error overlay, and the page-finish listener sets mContentState, which
 * the font-size and save buttons check before they act. Picture picking runs through
 * onActivityResult, from choosing to optional cropping to compressing, and onReceiveUrl hands the
 * resulting URL back to the page.
 */
package viva.reader.recordset.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.fragment.BaseFragment;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.activity.RecordSetAddArticleActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.widget.CustomRecordSetWebview;
import viva.reader.util.AppUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.AndroidBug5497Workaround;
import viva.reader.widget.ToastUtils;

/**
 * Serves as the click listener for its own buttons and for the error view, and as the
 * PicChooseUtil URL and hide-loading callback, so those calls all arrive here.
 */
public class RecordSetEditTextPaeFragemnt extends BaseFragment implements View.OnClickListener,PicChooseUtil.OnReceiveUrlListener,PicChooseUtil.OnHideLoadingListener {

    /**
     * Set in onAttach, and every host-specific branch below depends on its instanceof checks; it
     * is null before attach.
     */
    private Activity mContext;
    private String recordId;
    private String editTextUrl;
    /**
     * Page type from the arguments: 102 wires all four bottom-bar buttons, and 101 and 103 wire
     * only cancel and save. It is also passed to the WebView, both as a string and as an int.
     */
    private int type;

    private ImageView record_edittext_fontszie;
    private ImageView record_edittext_add;
    private LinearLayout container;
    private CustomRecordSetWebview webview;
    private TextView record_edittext_save;
    private TextView record_edittext_cancle;
    private LinearLayout record_edittext_bottom_bar;
    private FrameLayout record_edittext_content;
    /*创建频道过程中文章首页，编辑页 tag*/
    public static final int EDITTEXTPAGE = -1;//编辑页
    public static final int CREATE_ARTICLE_PAGE = -2;//创建页
    /**
     * Passed to PicChooseUtil.compressPic as its size limit for both the direct and the cropped
     * picture paths.
     */
    private static final int PIC_MAX_SIZE = 1024;
    /**
     * True while the font-size panel opened by loadEditFontNumber is showing. The add, cancel and
     * save buttons then only close the panel and clear the flag on their first click.
     */
    boolean isloadEditFontNumber = false;
    /**
     * Created lazily by getData or addAricle, and cleared and set to null in onDestroy so later
     * pending results are dropped.
     */
    CompositeDisposable disposables;
    /**
     * Appended to the page URL as recordId, but only when the host is RecordSetActivity.
     */
    private String jumpArticleId;
    /**
     * Starts as LOADING, becomes FINISH 600 ms after a successful page load and LOADED after a
     * failed one; ArticleActivity.isContentLoaded reads it.
     */
    private int mContentState = ArticleActivity.CONTENT_STATE_LOADING;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as an Activity so that the host checks and casts below can be made.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Missing string keys fall back to "", so editTextUrl is never null when the StringBuilder
        // and contains() use it; jumpArticleId has no default.
        recordId = arguments.getString("recordid","");
        editTextUrl = arguments.getString("edittexturl","");
        type = arguments.getInt("type");
        jumpArticleId = arguments.getString("jumpArticleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordsetedittext, container, false);
        //Editext和ScrollView滑动解决方案
        AndroidBug5497Workaround.ins(mContext);
        // Builds the WebView and starts loading before the view is returned.
        initView(view);
        return view;
    }

    private void initView(View view) {
        container = (LinearLayout) view.findViewById(R.id.recordset_edittext_progress_container);
        record_edittext_fontszie = view.findViewById(R.id.record_edittext_fontszie);
        record_edittext_add = view.findViewById(R.id.record_edittext_add);
        record_edittext_save = view.findViewById(R.id.record_edittext_save);
        record_edittext_cancle = view.findViewById(R.id.record_edittext_cancle);
        record_edittext_bottom_bar = view.findViewById(R.id.record_edittext_bottom_bar);
        record_edittext_content = view.findViewById(R.id.record_edittext_content);

        // Must run before the WebView listeners below are set, because it is what creates the
        // webview field.
        initWebView();

        // onClick has no case for the bar's id, so a click on the bar does nothing beyond being
        // consumed by it.
        record_edittext_bottom_bar.setOnClickListener(this);

        // Any type other than 101, 102 or 103 leaves all four buttons visible but without
        // listeners.
        if (type == 102){
            record_edittext_fontszie.setOnClickListener(this);
            record_edittext_cancle.setOnClickListener(this);
            record_edittext_save.setOnClickListener(this);
            record_edittext_add.setOnClickListener(this);
        }else if (type == 101){
            record_edittext_cancle.setOnClickListener(this);
            record_edittext_save.setOnClickListener(this);
            record_edittext_fontszie.setVisibility(View.GONE);
            record_edittext_add.setVisibility(View.GONE);
        }else if (type == 103){
            record_edittext_cancle.setOnClickListener(this);
            record_edittext_save.setOnClickListener(this);
            record_edittext_fontszie.setVisibility(View.GONE);
            record_edittext_add.setVisibility(View.GONE);
        }

        // File-chooser requests from the page are forwarded with request code 10, and only when
        // the host is a BaseFragmentActivity; other hosts ignore them.
        webview.setOnOpenFileListener(new CustomRecordSetWebview.OnOpenFileListener() {
            @Override
            public void openFile(ValueCallback callback, Intent intent) {
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity)mContext).webStorageAndCameraTask(intent, 10);
                }
            }
        });

        // Both page callbacks reach only a CreateArticleActivity host and are dropped otherwise.
        webview.setGetDataFromH5Listener(new CustomRecordSetWebview.GetDataFromH5Listener() {
            @Override
            public void isEditPage(final String data) {
                if (mContext != null && mContext instanceof CreateArticleActivity){
                    ((CreateArticleActivity)mContext).verifyIsEditPage(data);
                }
            }
            @Override
            public void getArticleId(String articleid) {
                if (mContext != null && mContext instanceof CreateArticleActivity){
                    ((CreateArticleActivity)mContext).setArticleId(articleid);
                }
            }
        });
        getData();
    }

    /**
     * With no network it shows a toast and the error view without making a request. Otherwise a
     * token is fetched off the main thread and the URL is built and loaded on the main thread.
     */
    private void getData() {
        if (!NetworkUtil.isNetConnected(mContext)){
            ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
            onErrorM();
            return;
        }
        if (disposables == null){
            disposables = new CompositeDisposable();
        }
        final HttpHelper helper = new HttpHelper();
        // The "" item only triggers the chain; map ignores it and makes the blocking token request
        // on the io scheduler.
        disposables.add(Observable.just("")
                .map(new Function<String, Result<String>>() {
                    @Override
                    public Result<String> apply(@NonNull String packs) throws Exception {
                        return helper.getToken();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<String>>() {
                    @Override
                    public void onNext(@NonNull Result<String> result) {
                        if (result != null){
                            if (result.getCode() == 0){
                                if (mContext != null && mContext instanceof CreateArticleActivity){
                                    ((CreateArticleActivity)mContext).showPageError(false);
                                    // For a CreateArticleActivity host before KitKat, history and
                                    // cache are cleared and the page is blanked before the new URL
                                    // loads.
                                    if (!AppUtil.hasKitkat()){
                                        webview.clearHistory();
                                        webview.clearCache(true);
                                        webview.loadUrl("about:blank");
                                    }
                                }
                                StringBuilder builder = new StringBuilder(editTextUrl);
                                // The separator depends on an existing query: "page?a=1" becomes
                                // "page?a=1&<public params>&token=T", while "page" becomes
                                // "page?<public params>&token=T".
                                if (editTextUrl.contains("?")){
                                    builder.append("&");
                                    builder.append(helper.buildPublicParams());
                                    builder.append("&token=");
                                    builder.append(result.getData());
                                }else {
                                    builder.append("?");
                                    builder.append(helper.buildPublicParams());
                                    builder.append("&token=");
                                    builder.append(result.getData());
                                }
                                // Adds one host-specific parameter, recordId for RecordSetActivity
                                // or userImg for CreateArticleActivity; other hosts get neither.
                                if (mContext != null){
                                    if (mContext instanceof RecordSetActivity){
                                        builder.append("&recordId=");
                                        builder.append(jumpArticleId);
                                    }else if (mContext instanceof CreateArticleActivity){
                                       builder.append("&userImg=");
                                       builder.append(VivaApplication.getUser(mContext).getmUserInfo().getUser_image());
                                    }
                                }
                                webview.loadUrl(builder.toString());
                                builder.setLength(0);
                            }else {
                                onErrorM();
                            }
                        }else {
                            onErrorM();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        onErrorM();
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    /**
     * Does nothing once isDestroy is set. Otherwise it tells a CreateArticleActivity host about
     * the error and replaces the container's contents with the network-error layout.
     */
    private void onErrorM() {
        if (isDestroy) return;
        if (mContext != null && mContext instanceof CreateArticleActivity){
            ((CreateArticleActivity)mContext).showPageError(true);
        }
        container.removeAllViews();
        if (!container.isShown()){
            container.setVisibility(View.VISIBLE);
        }
        View errorView = LayoutInflater.from(mContext).inflate(R.layout.net_connection_failed, container, false);
        ImageView net_error = (ImageView)errorView.findViewById(R.id.discover_net_error_image);
        TextView refresh = (TextView)errorView.findViewById(R.id.discover_net_error_flush_text);
        // Both the image and the text trigger the retry case in onClick.
        net_error.setOnClickListener(this);
        refresh.setOnClickListener(this);
        container.setBackgroundColor(getResources().getColor(R.color.color_white));
        container.addView(errorView);
        // The top padding is density times 43.3 plus a dimension resource; at density 2 that is
        // (int)86.6, which is 86 px, plus the dimension.
        container.setPadding(0,
                (int) (VivaApplication.config.getDensity() * 43.3) +
                        (int)getResources().getDimension(R.dimen.new_me_layout_new_header_experience),0,0);

    }

    private void initWebView() {
        // Clears the content frame first so that a new WebView is never stacked on an old one.
        record_edittext_content.removeAllViews();
        webview = new CustomRecordSetWebview(mContext);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        record_edittext_content.addView(webview,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webview.setLoadPageFinishListener(new CustomRecordSetWebview.LoadPageFinishListener() {
            @Override
            public void status(boolean success,int num) {
                // The page listener can fire after the fragment is destroyed or before the
                // container exists, so both cases return early.
                if (isDestroy||container == null)   return;
                // Success with num 0 schedules the reveal, failure with num 0 only records LOADED,
                // and any non-zero num shows the error view whatever success is.
                if(success && num == 0){
                    // Uses the container's handler to wait 600 ms before hiding the overlay and
                    // marking the content as finished.
                    container.getHandler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            if(webview!=null&&!webview.isShown()){
                                webview.setVisibility(View.VISIBLE);
                            }
                            container.setVisibility(View.GONE);
                            if(mContext instanceof CreateArticleActivity){
                                if (!AppUtil.hasKitkat()){
                                    // Only the article-creation page before KitKat asks the
                                    // WebView for focus.
                                    webview.requestFocus();
                                }
                            }
                            // content loaded
                            mContentState = ArticleActivity.CONTENT_STATE_FINISH;
                        }
                    }, 600 );
                }else if (num == 0){
                    // content load failed
                    mContentState = ArticleActivity.CONTENT_STATE_LOADED;
                }else {
                    onErrorM();
                }
            }
        });
        // Record-set hosts get a JS handler in edit mode that carries recordId. RecordSetActivity
        // also receives the add-article callback, which onDestroyView unregisters.
        if(mContext instanceof RecordSetActivity || mContext instanceof RecordSetAddArticleActivity){
            if (mContext instanceof RecordSetActivity){
                ((RecordSetActivity)mContext).setArticleInterface(new RecordSetActivity.addArticleInterface() {
                    @Override
                    public void addArticle(Article article) {
                        addAricle(recordId,article);
                    }
                });


            }
            ArticleJsHandler handler = new ArticleJsHandler((FragmentActivity) mContext);
            handler.setRecordId(recordId);
            handler.setEditext(true);
            webview.setArticleJsHandler(handler);
            // The type is passed both as the string id and as the int, with an empty second
            // argument.
            webview.setIdAndTypeAndArtType(String.valueOf(type),"",type,EDITTEXTPAGE);
        }else if (mContext instanceof CreateArticleActivity){
            /*创建频道，编辑页*/
            record_edittext_bottom_bar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) record_edittext_content.getLayoutParams();
            params.bottomMargin = 0;
            record_edittext_content.setLayoutParams(params);
            ArticleJsHandler handler = new ArticleJsHandler((FragmentActivity) mContext);
            handler.setmArticleId("");
            // The same tag id is given to the handler here and to the WebView below.
            handler.setTagid("-505");
            webview.setArticleJsHandler(handler);
            webview.setIdAndTypeAndArtType("","-505",0,CREATE_ARTICLE_PAGE);
        }
    }

    /**
     * Validates its input, then posts the article ids to the album set on an io thread. On code 0
     * it shows a toast, reloads the page, refreshes a RecordSetActivity host and shows the loading
     * overlay.
     */
    public void addAricle(String recordId,Article article){
        if (disposables == null){
            disposables = new CompositeDisposable();
        }
        // A null article or an empty recordId makes no request and only shows the failure toast.
        if (article == null || StringUtil.isEmpty(recordId)){
            ToastUtils.instance().showTextToast(mContext, R.string.add_fail);
            return;
        }
        disposables.add(Observable.just(article)
                .map(new Function<Article, Result>() {
                    @Override
                    public Result apply(@NonNull Article packs) throws Exception {
                        Result<List<AlbumSet>> result = null;
                        // The article's own list holds the articles to add, and their ids are
                        // collected in list order.
                        if (packs.getList() != null){
                            ArrayList<Article> list = packs.getList();
                            String[] ids = new String[list.size()];
                            for (int i = 0 ;i <list.size();i++){
                                Article arti = list.get(i);
                                // A null entry leaves null at its index, so [a, null, c] becomes
                                // [a.id, null, c.id].
                                if (arti != null){
                                    ids[i] = arti.getId();
                                }
                            }
                            HttpHelper httpHelper = new HttpHelper();
                            // Sends the fragment's recordId field, which is the value the
                            // RecordSetActivity callback passes in as well.
                            result = httpHelper.articleToAlbumSet(RecordSetEditTextPaeFragemnt.this.recordId,ids);
                        }else{
                            return result;
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(@NonNull Result result) {
                        if (result != null){
                            if(result.getCode() == 0){
                                ToastUtils.instance().showTextToast( R.string.add_to_album_set_success);
                                // getData is asynchronous, so the loading overlay shown by
                                // addLoadLayout stays until the page-finish listener hides it.
                                getData();
                                if (mContext != null && mContext instanceof RecordSetActivity){
                                    ((RecordSetActivity)mContext).refresh();
                                }
                                addLoadLayout();
                            }else {
                                // A null result shows no toast at all; only a non-zero code shows
                                // the failure message.
                                ToastUtils.instance().showTextToast(R.string.add_fail);
                            }

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before being stopped, blanked and destroyed.
        // Setting the field to null makes the null-checked public methods skip.
        super.onDestroyView();
        if (webview != null){
            record_edittext_content.removeAllViews();
            webview.stopLoading();
            webview.loadUrl("about:blank");
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }

        if(container  != null){
            container.removeAllViews();
        }
        // Unregisters the callback so that RecordSetActivity no longer calls into this fragment
        // after its view is gone.
        if(mContext instanceof RecordSetActivity){
            ((RecordSetActivity)mContext).setArticleInterface(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the button listeners set in initView; the views themselves are still held by the
        // fields.
        record_edittext_bottom_bar.setOnClickListener(null);
        record_edittext_fontszie.setOnClickListener(null);
        record_edittext_cancle.setOnClickListener(null);
        record_edittext_save.setOnClickListener(null);
        record_edittext_add.setOnClickListener(null);
        // clear() disposes pending token and add requests, and setting the field to null lets a
        // later call create a fresh CompositeDisposable.
        if (disposables != null){
            disposables.clear();
            disposables = null;
        }
    }

    /**
     * Factory whose bundle keys must match the ones onCreate reads.
     */
    public static RecordSetEditTextPaeFragemnt invoke(String recordId, String editTextUrl,int pageType,String jumpArticleId){
        RecordSetEditTextPaeFragemnt editTextPaeFragemnt = new RecordSetEditTextPaeFragemnt();
        Bundle bundle = new Bundle();
        bundle.putString("recordid",recordId);
        bundle.putString("edittexturl",editTextUrl);
        bundle.putInt("type",pageType);
        bundle.putString("jumpArticleId",jumpArticleId);
        editTextPaeFragemnt.setArguments(bundle);
        return editTextPaeFragemnt;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.discover_net_error_image:
            // Retry checks the network first; otherwise it reloads the page and swaps the error
            // view for the loading view.
            case R.id.discover_net_error_flush_text:
                if(!NetworkUtil.isNetConnected(mContext)){
                    ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                    return;
                }
                getData();
                addLoadLayout();
                break;
            case R.id.record_edittext_fontszie:
                    if(!NetworkUtil.isNetConnected(mContext)){
                        ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                        return;
                    }
                    // Font size needs network and loaded content. A click while the panel is open
                    // closes it, and any other click opens it and sets the flag.
                    if (!ArticleActivity.isContentLoaded(mContext, mContentState)) {
                        return;
                    }
                    if(isloadEditFontNumber == true){
                        webview.loadFontFrameDisappearing();
                        isloadEditFontNumber = false;
                        return;
                    }
                    isloadEditFontNumber = true;
                    webview.loadEditFontNumber();
                break;
            case R.id.record_edittext_add:
                if(!NetworkUtil.isNetConnected(mContext)){
                    ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                    return;
                }
                // Add first closes an open font panel. Otherwise it runs the page's add script and
                // opens RecordSetAddArticleActivity for recordId.
                if(isloadEditFontNumber == true){
                    webview.loadFontFrameDisappearing();
                    isloadEditFontNumber = false;
                    return;
                }
                webview.loadAddArticleJs();
                RecordSetAddArticleActivity.invoke(mContext,recordId,false);
                break;
            case R.id.record_edittext_cancle:
                // Cancel needs no network. After closing any font panel it delegates to the host's
                // dialogBack(0) for either record-set host.
                if(isloadEditFontNumber == true){
                    webview.loadFontFrameDisappearing();
                    isloadEditFontNumber = false;
                    return;
                }
                if (mContext instanceof RecordSetActivity){
                    ((RecordSetActivity)mContext).dialogBack(0);
                }else  if (mContext instanceof RecordSetAddArticleActivity){
                    ((RecordSetAddArticleActivity)mContext).dialogBack(0);
                }
                break;
            case R.id.record_edittext_save:
                if(!NetworkUtil.isNetConnected(mContext)){
                    ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                    return;
                }
                // Save requires network, loaded content and a closed font panel before running the
                // page's save script.
                if (!ArticleActivity.isContentLoaded(mContext, mContentState)) {
                    return;
                }
                if(isloadEditFontNumber == true){
                    webview.loadFontFrameDisappearing();
                    isloadEditFontNumber = false;
                    return;
                }
                webview.loadSaveJs();
                break;
        }
    }

    /**
     * Replaces the container's contents with the loading layout and resets the top padding that
     * onErrorM may have set.
     */
    private void addLoadLayout(){
        if(container != null){
            container.removeAllViews();
            View view = LayoutInflater.from(mContext).inflate(R.layout.loading_layout,container,false);
            container.addView(view);
            container.setPadding(0,0,0,0);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the delete call and the last three calls below check the WebView for null; preview,
     * publish, closepvw, keepon and confirmDelete call it directly.
     */
    public void  deleteArticleJs(){
        if (webview != null){
            webview.loadDeleteArticleJs();
        }
    }

    public void  clickPreview(){
        webview.preview();
    }

    public void clickPublish(){
        webview.publish();
    }

    public void  clickEdit(){
        webview.closepvw();
    }

    public void  keepon(){
        webview.keepon();
    }

    public void confirmDelete(){
        webview.confirmDelete();
    }

    public void  pageis(){
        // Asks the page to evaluate pageis() with 0 as the second argument; rtnph() below passes
        // 1.
        webview.getDataFromH5("pageis()",0);
    }

    public void  rtnph(){
        webview.getDataFromH5("rtnph()",1);
    }

    /**
     * Stores the flag from outside and always tells the page to hide the font frame, whatever
     * value is passed.
     */
    public void isloadEditFontNumber(boolean isloadEditFontNumber){
        this.isloadEditFontNumber = isloadEditFontNumber;
        if(webview!= null){
            webview.loadFontFrameDisappearing();
        }
    }

    public void loadAddArticleJs(){
        if(webview != null){
            webview.loadAddArticleJs();
        }
    }

    /**
     * 上传封面时弹出系统相机，相册，需要刷新 WebView
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles three request codes. The file-chooser result goes straight to the WebView, a
        // picked picture is cropped or compressed, and a crop result is compressed.
        switch (requestCode) {
            case PicChooseUtil.FILE_CHOOSER_RESULT_CODE:
                //创建频道封面图刷新
                webview.onActivityResult(requestCode, resultCode, data);
                break;
            case PicChooseUtil.GET_PIC_RESULT_CODE:
                /*web 调用相册或相机返回数据*/
                if(resultCode == Activity.RESULT_OK){
                    // A CreateArticleActivity host is told that the upload has started before the
                    // picture is processed.
                    if (mContext instanceof CreateArticleActivity){
                        ((CreateArticleActivity)mContext).upLoadStart();
                    }
                    Uri uri = PicChooseUtil.getUriFromChoosePicResultIntent(mContext,data);
                    // This local type shadows the fragment's page-type field and holds the picture
                    // type recorded by PicChooseUtil.
                    String type = PicChooseUtil.getPicType();
                    // Five types are cropped to PicChooseUtil's aspect values, "pageTest" is
                    // compressed without cropping, and any other type does nothing further.
                    switch (type){
                        case "pageTop":
                        case "pageOther":
                        case "assembleCover":
                        case "assembleList":
                        case "assembleBack":
                            int reqWidth = PicChooseUtil.getAspectX();
                            int reqHeight = PicChooseUtil.getAspectY();
                            PicChooseUtil.cropPic(mContext, uri, reqWidth, reqHeight,0,0,PicChooseUtil.GET_CROP_RESULT_CODE);
                            break;
                        case "pageTest":
                            // The container is shown while compressing, and hideLoading hides it
                            // again.
                            container.setVisibility(View.VISIBLE);
                            String path_choose = PicChooseUtil.getPathFromChoosePicResultIntent(mContext,data);
                            PicChooseUtil.compressPic(mContext, uri, path_choose, true, PIC_MAX_SIZE, 2,PicChooseUtil.getReqWidth(),PicChooseUtil.getReqHeight());
                            break;
                    }
                }
                break;
            case PicChooseUtil.GET_CROP_RESULT_CODE:
                if(resultCode == Activity.RESULT_OK){
                    // The crop output is read from PicChooseUtil rather than from the result
                    // intent.
                    Uri cropOutUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(mContext);
                    container.setVisibility(View.VISIBLE);
                    String path = PicChooseUtil.getPathFromCameraOrCropResultIntent();
                    PicChooseUtil.compressPic(mContext, cropOutUri, path, true, PIC_MAX_SIZE, 2,PicChooseUtil.getReqWidth(),PicChooseUtil.getReqHeight());
                }
                break;
        }
    }

    @Override
    public void onReceiveUrl(final String url) {
        // The URL can arrive on any thread, so the WebView call is posted to the UI thread, which
        // is where WebView methods must run.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the URL to the page's loadImgSrc function, quoted in single quotes.
                webview.loadUrl("javascript:loadImgSrc('"+url+"')");
            }
        });
    }
    @Override
    public void hideLoading() {
        // Hides the overlay that onActivityResult showed while compressing.
        if(container != null){
            container.setVisibility(View.GONE);
        }
    }

    public boolean isLoadError(){
        // True whenever isContentLoaded rejects the current state, which includes the initial
        // LOADING state.
        return !ArticleActivity.isContentLoaded(mContext,mContentState);
    }

    public void uploadError(){
        // Forwarded only while the WebView still exists.
        if (webview != null){
            webview.uploadError();
        }
    }

}
