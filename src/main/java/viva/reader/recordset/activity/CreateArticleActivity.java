/*
 * Hosts an editor fragment for writing or updating an article and drives it from a bottom bar with
 * back, preview and publish buttons. invoke checks the network, the login and an optional
 * agreement dialog before it starts this screen for a result. onCreate builds the edit URL from
 * the article status, the login id and the nickname, then hands that URL to the fragment. Public
 * methods such as setArticleId, publishFinish, saveFinish, verifyIsEditPage, upLoadStart and
 * upLoadOver report progress back and update the shared flags isUploading, isErrorPage, saveFinish
 * and isShowFail. A successful save or publish posts an event chosen by the article status and
 * closes the screen, and image upload URLs are passed on to the fragment.
 */
package viva.reader.recordset.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.fragment.RecordSetEditTextPaeFragemnt;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.AndroidBug5497Workaround;
import viva.reader.widget.ToastUtils;

public class CreateArticleActivity extends BaseFragmentActivity implements View.OnClickListener, PicChooseUtil.onCompressCompletedListener{
    private LinearLayout bottomMenuBar;
    private ImageView backBtn;
    private TextView preview;
    private TextView publish;
    /**
     * Holds PAGE_MODE_EDIT or PAGE_MODE_PREVIEW. Back and the preview button switch it, and the
     * preview button is hidden while it is PAGE_MODE_PREVIEW.
     */
    private int currentPageMode;
    private RecordSetEditTextPaeFragemnt recordSetEditTextPaeFragemnt;
    public static final int PAGE_MODE_PREVIEW = 0;
    public static final int PAGE_MODE_EDIT = 1;
    private Article article;
    private RelativeLayout mProgressLayout;
    /**
     * Starts true, so back pops the fragment stack directly until showPageError(false) says the
     * editor page loaded. After that, back asks the fragment to save first.
     */
    private boolean isErrorPage = true;
    /**
     * Set between upLoadStart and upLoadOver. While true, preview and publish are refused with a
     * toast, and back shows a confirm dialog that finishes the screen.
     */
    private boolean isUploading = false;
    /**
     * Nickname URL-encoded as UTF-8 so it can be appended as a query value. For example, "a b"
     * becomes "a+b".
     */
    private String userName = "";
    /**
     * Created lazily by startTime and reused for later back presses. It is cancelled in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Set once any save result arrives. The timer checks it to decide whether the save took longer
     * than three seconds.
     */
    private boolean saveFinish = false;
    /**
     * Set when the timeout dialog is shown. While it is set, saveFinish ignores late results, and
     * the dialog's left button clears it.
     */
    private boolean isShowFail = false;
    /**
     * Stops startTime from restarting a countdown that is already running.
     */
    private boolean timeIsStart = false;


    /**
     * Entry point for opening the editor. It starts nothing when offline or logged out, and when
     * logged out it opens the login screen if the context is a FragmentActivity.
     */
    public static void invoke(Context context, Article article) {
        if(!NetworkUtil.isNetConnected(context)){
            ToastUtils.instance().showTextToast(context, R.string.network_not_available);
            return;
        }
        boolean isNeedLogin = !LoginUtil.isLogin(context);
        if (isNeedLogin) {
            if(context instanceof FragmentActivity){
                UserLoginActivityNew.invoke((FragmentActivity) context);
            }
            return;
        }
        // When the agreement must be shown, the editor opens only after the dialog's right button
        // is pressed. Otherwise it opens at once, with request code 0 in both cases.
        if(LoginUtil.isShowUserAgreement(context)){
            RecordSetDialog.newInstance().showView(((FragmentActivity)context).getSupportFragmentManager(), 2, null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet albumSet) {
                    Intent intent = new Intent(context, CreateArticleActivity.class);
                    intent.putExtra("article", article);
                    ((Activity)context).startActivityForResult(intent, 0);
                }
            });
        }else {
            Intent intent = new Intent(context, CreateArticleActivity.class);
            intent.putExtra("article", article);
            ((Activity)context).startActivityForResult(intent, 0);
        }
        return;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls must come before setContentView, because a window feature can only be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_article);
        AndroidBug5497Workaround.ins(this);
        TabHome.tabHomeInstance.closeMusic();
        Intent intent = getIntent();
        article = new Article();
        if(intent!=null){
            // The article arrives as a Serializable extra under the key "article", matching
            // invoke.
            article = (Article)intent.getSerializableExtra("article");
        }
        currentPageMode = PAGE_MODE_EDIT;
        // Must run before the fragment is created, because initView rewrites the article's edit
        // URL that is passed to the fragment on the next line.
        initView();
        recordSetEditTextPaeFragemnt = RecordSetEditTextPaeFragemnt.invoke("", article.getEditurl(), 0, null);
        AppUtil.replaceFrament_NoAnimation(R.id.container, this.getSupportFragmentManager(), recordSetEditTextPaeFragemnt, false);

        // Registers for onEvent. This is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initView(){
        bottomMenuBar = (LinearLayout)findViewById(R.id.bottom_menu_bar);
        backBtn = (ImageView)findViewById(R.id.menu_back);
        preview = (TextView)findViewById(R.id.menu_preview);
        publish = (TextView)findViewById(R.id.menu_publish);
        backBtn.setOnClickListener(this);
        preview.setOnClickListener(this);
        publish.setOnClickListener(this);
        mProgressLayout = (RelativeLayout)findViewById(R.id.progress_container);
        mProgressLayout.setVisibility(View.GONE);
        // userName stays empty if there is no user or user info, and an empty name is not encoded.
        if(VivaApplication.getUser(this)!=null&&VivaApplication.getUser(this).getmUserInfo()!=null){
            userName = VivaApplication.getUser(this).getmUserInfo().getNickName();
        }
        try {
            if(!StringUtil.isEmpty(userName)){
                userName  = URLEncoder.encode(userName, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(article!=null){
            // Status picks how the edit URL is built. Other status values leave the URL unchanged.
            switch (article.getStatus()){
                case 0:
                        // Status 0 ignores any existing URL and builds a new one, in the form host
                        // createarticle.vhtml?uid=<login id>&userName=<encoded name>.
                        article.setEditurl(HttpAddressUtil.instance().getHostUrl2("createarticle.vhtml?uid=") + Login.getLoginId(this)+"&userName="+userName);
                    break;
                case 1:
                        // Status 1 keeps the article's URL and appends the user. For example,
                        // "x?id=5" becomes "x?id=5&uid=<id>&userName=<name>".
                        article.setEditurl(article.getEditurl() + "&uid=" + Login.getLoginId(this)+"&userName="+userName);
                    break;
                // Status 2 has no break and shares the status 4 handling. That handling appends
                // the user and relabels the publish button with the update string.
                case 2:

                case 4:
                    article.setEditurl(article.getEditurl()+"&uid="+Login.getLoginId(this)+"&userName="+userName);
                    publish.setText(R.string.menu_publish_update_str);
                    break;
            }
        }

    }

    public RecordSetEditTextPaeFragemnt getRecordSetEditTextPaeFragemnt(){
        return recordSetEditTextPaeFragemnt;
    }

    @Override
    public void onClick(View v) {
        // The back case below mirrors onBackPressed, so a change to one should be made in the
        // other as well.
        switch (v.getId()){
            /**
             * 编辑区后退
             */
            case R.id.menu_back:
                AndroidUtil.hideSoftInput(CreateArticleActivity.this, backBtn );
                if (isUploading) {
                    RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1,
                            getString(R.string.create_article_is_uploading),null, new RecordSetDialog.OnDialogRightButtonListener() {
                                @Override
                                public void onClickRightButton(AlbumSet albumSet) {
                                    finish();
                                }
                            });
                    break;
                }
                // In preview, back only returns to edit mode and restores the preview button. It
                // does not leave the screen.
                if(currentPageMode == PAGE_MODE_PREVIEW){
                    currentPageMode = PAGE_MODE_EDIT;
                    preview.setVisibility(View.VISIBLE);
                    if(recordSetEditTextPaeFragemnt != null){
                        recordSetEditTextPaeFragemnt.clickEdit();
                    }
                }else{
                    if(isErrorPage){
                        if(AppUtil.back(getSupportFragmentManager())){
                            saveOrPublishSuccessToMessage(false,false);
                        }
                    }else{
                        // When the page loaded, back starts the three-second save timeout and then
                        // asks the fragment to save. Its result later reaches saveFinish.
                        if(recordSetEditTextPaeFragemnt != null){
                            startTime();
                            recordSetEditTextPaeFragemnt.pageis();
                        }
                    }
                }
                break;
            /**
             * 编辑区预览
             */
            case R.id.menu_preview:
                if(!NetworkUtil.isNetConnected(this)){
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                // The button does nothing while the fragment reports a load error.
                if(recordSetEditTextPaeFragemnt!=null&&recordSetEditTextPaeFragemnt.isLoadError()){
                    return;
                }
                if (isUploading) {
                    ToastUtils.instance().showTextToast(R.string.create_article_not_click_preview);
                    return;
                }
                currentPageMode = PAGE_MODE_PREVIEW;
                preview.setVisibility(View.GONE);
                if(recordSetEditTextPaeFragemnt != null){
                    recordSetEditTextPaeFragemnt.clickPreview();
                }
                break;
            /**
             * 编辑区发布
             */
            case R.id.menu_publish:
                if(!NetworkUtil.isNetConnected(this)){
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                if(recordSetEditTextPaeFragemnt!=null&&recordSetEditTextPaeFragemnt.isLoadError()){
                    return;
                }
                if (isUploading) {
                    ToastUtils.instance().showTextToast(R.string.create_article_not_click_publish);
                    return;
                }
                AndroidUtil.hideSoftInput(CreateArticleActivity.this, backBtn);
                if(recordSetEditTextPaeFragemnt != null){
                    // Publishing starts in the fragment. setArticleId later stores the id and
                    // calls clickPublish, and publishFinish reports the outcome.
                    recordSetEditTextPaeFragemnt.rtnph();
                }
                break;
            default:
                break;
        }
    }

    public void publishFinish(String result){
        // A "success" result still counts as a failure when no article id was stored by
        // setArticleId. Status 2 and 4 show the update toast, and other statuses show the publish
        // toast.
        if(result.equals("success")){
            if(StringUtil.isEmpty(article.getId())){
                ToastUtils.instance().showTextToast(R.string.create_article_publish_fail);
            }else{
                if(article.getStatus()==4||article.getStatus()==2){
                    saveOrPublishSuccessToMessage(true,true);
                    ToastUtils.instance().showTextToast(R.string.update_success);
                }else{
                    saveOrPublishSuccessToMessage(true,true);
                    ToastUtils.instance().showTextToast(R.string.publish_success);
                }
            }
        }else{
            ToastUtils.instance().showTextToast(R.string.create_article_publish_fail);
        }
    }

    public void saveFinish(String result){
        // Recorded before the isShowFail check, so the timer sees a finished save even when a late
        // result is ignored.
        saveFinish = true;
        if(isShowFail){
            return;
        }
        if(result.equals("success")){
            ToastUtils.instance().showTextToast(R.string.create_article_save_success);
            saveOrPublishSuccessToMessage(true,false);
        }else if(result.equals("fail")){
            showSaveFail(getResources().getString(R.string.create_article_save_fail));
        }else if(result.equals("inaction")){
            saveOrPublishSuccessToMessage(false,false);
        }
    }

    /**
     * The left button only clears isShowFail so a later save result is shown again. The right
     * button pops the fragment stack and finishes the screen when AppUtil.back returns true.
     */
    public void showSaveFail(String message){
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(),
                1,
                message,
                new RecordSetDialog.OnDialogLeftButtonListener() {
                    @Override
                    public void onClickLeftButton() {
                        isShowFail = false;
                    }
                },
                new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet albumSet) {
                        if(AppUtil.back(getSupportFragmentManager())){
                            saveOrPublishSuccessToMessage(false,false);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (isUploading) {
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1,
                    "视频/音频正在上传中，确认放弃上传继续操作？",null, new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet albumSet) {
                            finish();
                        }
                    });
        }else{
            if(currentPageMode == PAGE_MODE_PREVIEW){
                currentPageMode = PAGE_MODE_EDIT;
                preview.setVisibility(View.VISIBLE);
                if(recordSetEditTextPaeFragemnt != null){
                    recordSetEditTextPaeFragemnt.clickEdit();
                }
            }else{
                if(isErrorPage){
                    // Same as the back button's error-page case: the screen closes only when
                    // AppUtil.back returns true.
                    if(AppUtil.back(getSupportFragmentManager())){
                        saveOrPublishSuccessToMessage(false,false);
                    }
                }else{
                    if(recordSetEditTextPaeFragemnt != null){
                        startTime();
                        recordSetEditTextPaeFragemnt.pageis();
                    }
                }
            }
        }
    }

    public void showPageError(boolean flag){
        if(flag){
            isErrorPage = true;
        }else{
            isErrorPage = false;
        }
    }

    public void hiddenProgressBar(){
        // Hides the full-screen progress layout, which initView also hides at start.
        mProgressLayout.setVisibility(View.GONE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(recordSetEditTextPaeFragemnt!=null){
            recordSetEditTextPaeFragemnt = null;
        }
        if(timer!=null){
            // Cancelling stops onFinish from opening a dialog after the activity is gone.
            timer.cancel();
            timer = null;
        }
        AndroidBug5497Workaround.ins(this).clearListener();
        EventBus.getDefault().unregister(this);
    }

    public void verifyIsEditPage(String result){
        // The result arrives with double quotes, which are removed first, so "\"on\"" becomes
        // "on". Then the fragment is told to keep going, and anything else closes the screen.
        if (result.replace("\"","").equals("on")) {
            recordSetEditTextPaeFragemnt.keepon();
        }else{
            saveOrPublishSuccessToMessage(false, false);
        }
    }

    public void setArticleId(String result){
        VivaLog.e("webview","article"+result);
        // Removes the quotes from the result, so "\"123\"" is stored as "123". publishFinish
        // relies on this id being non-empty.
        String articleId = result.replace("\"","");
        article.setId(articleId);
        if(recordSetEditTextPaeFragemnt!= null){
            recordSetEditTextPaeFragemnt.clickPublish();
        }
    }

    public void upLoadStart(){
        isUploading = true;
    }

    public void upLoadOver(){
        isUploading = false;
    }

    /**
     * flag true means a save or publish succeeded. Every path ends in finish(), and which event is
     * posted first depends on status and isPublish.
     */
    private void saveOrPublishSuccessToMessage(boolean flag, boolean isPublish){
        if (flag) {
            switch (article.getStatus()) {
                case 0:
                    EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.ADD_ARTICLE_SUCCESS));
                    finish();
                    break;
                case 1:
                    EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.EDIT_ARTICLE_SUCCESS));
                    finish();
                    break;
                // A published status 2 article posts REFRESH_ARTICLE, then falls into status 4 and
                // also posts EDIT_ARTICLE_SUCCESS. A saved one posts only the latter.
                case 2:
                    if (isPublish) {
                        EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.REFRESH_ARTICLE));
                    }
                case 4:
                    EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.EDIT_ARTICLE_SUCCESS));
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }else{
            finish();
        }
    }


    /**
     * 图片被压缩后,将再将数据上传到服务器，获取返回的url,设置到跟图片关联的view中
     *
     * @param uploadTypes 上传类型
     * @param dataDdata  字节数组的集合
     */
    @Override
    public void onCompressCompleted(List<byte[]> dataDdata, int uploadTypes) {
        // Uploads the compressed bytes, and the callback below passes each returned URL to the
        // fragment.
        PicChooseUtil.uploadPic(this, dataDdata, uploadTypes, getUpLoadFileCallBack());
    }

    private PicChooseUtil.UpLoadFileCallBack getUpLoadFileCallBack(){
        return new PicChooseUtil.UpLoadFileCallBack() {
            @Override
            public void UpLoadFileCallBack(JSONObject dataObj) {
                // Every branch hides loading and calls upLoadOver, so isUploading is cleared
                // whatever the outcome.
                if (dataObj != null) {
                    try {
                        // Success needs code "0". Each string in the data array is treated as one
                        // uploaded URL and forwarded in order.
                        if ("0".equals(dataObj.getString("code"))) {
                            JSONArray dataArr = dataObj.getJSONArray("data");
                            for (int i = 0; i < dataArr.length(); i++) {
                                String url = dataArr.getString(i);
                                VivaLog.w("TAG", "给h5传的url：" + i + "__" + url);
                                if (recordSetEditTextPaeFragemnt != null) {
                                    recordSetEditTextPaeFragemnt.onReceiveUrl(url);
                                }
                            }
                            hideLoading();
                            upLoadOver();
                            // Temporary picture files are deleted only after a successful upload.
                            PicChooseUtil.deletePicTempFile();
                        } else {
                            hideLoading();
                            PicChooseUtil.showTipMessage(CreateArticleActivity.this, R.string.record_set_upload_failed);
                            upLoadOver();
                        }
                    } catch (JSONException e) {
                        hideLoading();
                        PicChooseUtil.showTipMessage(CreateArticleActivity.this, R.string.record_set_upload_failed);
                        upLoadOver();
                    }
                } else {
                    hideLoading();
                    PicChooseUtil.showTipMessage(CreateArticleActivity.this, R.string.record_set_upload_failed);
                    upLoadOver();
                }
            }

            @Override
            public void UploadFileFial() {
                hideLoading();
                PicChooseUtil.showTipMessage(CreateArticleActivity.this, R.string.record_set_upload_failed);
                upLoadOver();
            }
        };
    }

    public void loadPicUrl(String url){
        if (recordSetEditTextPaeFragemnt != null) {
            recordSetEditTextPaeFragemnt.onReceiveUrl(url);
        }
    }

    private void hideLoading(){
        // Posts the fragment call to the UI thread, so it works whichever thread the upload
        // callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(recordSetEditTextPaeFragemnt!=null){
                    recordSetEditTextPaeFragemnt.hideLoading();
                }
            }
        });
    }

    public void showDeleteText(){
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(),
                1,
                getString(R.string.create_article_delete_text),
                null,
                new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet albumSet) {
                        // Deletion happens only after the user confirms with the right button.
                        recordSetEditTextPaeFragemnt.confirmDelete();
                    }
                });
    }

    public void startTime(){
        if(timer ==null){
            // Runs once for three seconds and ignores the ticks. If no save result has arrived by
            // then, it shows the save-loading dialog and sets isShowFail.
            timer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    timeIsStart = false;
                    if(!saveFinish){
                        isShowFail = true;
                        showSaveFail(getResources().getString(R.string.create_article_save_loading));
                    }
                }
            };
        }

        // A second back press while the countdown runs does not restart it. timeIsStart is cleared
        // in onFinish.
        if(!timeIsStart){
            timeIsStart = true;
            timer.start();
        }
    }


    @Subscribe
    public void onEvent(final VivaApplicationEvent vivaApplicationEvents){
        if(vivaApplicationEvents == null){
            return;
        }
        if (vivaApplicationEvents.getEventId() == VivaEventID.UP_LOAD_IMG) {
            // An UP_LOAD_IMG event carries the URL as its message. It is delivered on the UI
            // thread because the event may be posted from another thread.
            final String url = (String) vivaApplicationEvents.getEventMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadPicUrl(url);
                }
            });
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment, after the base class has handled it.
        if(recordSetEditTextPaeFragemnt != null){
            recordSetEditTextPaeFragemnt.onActivityResult(requestCode, resultCode, data);
        }
    }
}
