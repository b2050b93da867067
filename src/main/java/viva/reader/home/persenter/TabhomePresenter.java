/*
 * Runs the tabbed home screen and its audio playback. It hosts four tab activities inside a
 * LocalActivityManager and checks for an app update on a background thread. It also shows a
 * floating music window and a notification while audio plays. Playback state is held in the
 * musicUtil and mediaPlayerUtil pair. getMusicUtil creates both lazily and registers a play
 * listener whose callbacks refresh the notification and window on the UI thread, post EventBus
 * events and report play state to H5 through GetAd. The setMusicData overloads start playback, the
 * pause, play and close methods change it, and closeMusic nulls the player fields so the next
 * getMusicUtil call builds them again.
 */
package viva.reader.home.persenter;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solnorix.model.AppDownLoadModel;
import com.solnorix.service.DownloadService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import viva.music.VivaMusicUtil;
import viva.music.bean.MusicBean;
import viva.music.bean.MusicResultBean;
import viva.music.interfaces.PlayMessageInterface;
import viva.music.util.MediaPlayerUtil;
import viva.music.util.VivaMusicSharePreferencesUtil;
import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.activity.AudioPlayDetailsActivity;
import viva.reader.home.activity.ClassVideoActivity;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.activity.MusicLocalActivity;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.model.TabhomeModel;
import viva.reader.home.widget.CustomNotification;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.activity.VersionUpdateActivity;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.GuideShowJudgementUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class TabhomePresenter extends BasePresenter<TabHome> {

    /**
     * The same object as getIView(), kept typed as TabHome. It serves as the Context, as the
     * Activity for runOnUiThread, and as the holder of the WindowManager the floating window uses.
     */
    private TabHome tabHome;
    private TabhomeModel model;
    /**
     * Created lazily by getMusicUtil and set back to null by closeMusic. stopMusicService stops it
     * but keeps the reference.
     */
    private VivaMusicUtil musicUtil;
    /**
     * A non-null value means getMusicUtil has already fetched the player and set its listener
     * once. Setting it to null makes the next getMusicUtil call fetch it again and set a new
     * listener.
     */
    private MediaPlayerUtil mediaPlayerUtil;
    private CustomNotification customNotification;
    /**
     * Root of the floating music window. Null means no window is attached. The three image fields
     * below are not cleared when the window is removed, so they may still point at the views of
     * the last detached layout.
     */
    private View musicLayout;
    private ImageView musicClose;
    private ImageView musicPlay;
    private ImageView musicImg;
    /**
     * model holds the TabhomeModel built by loadBaseModel, so the cast always succeeds.
     */
    public TabhomePresenter(IView iView) {
        super(iView);
        tabHome = getIView();
        model = (TabhomeModel)loadBaseModel();
    }
    @Override
    public IModel loadBaseModel() {
        return new TabhomeModel(this);
    }

    public void heartBeat(int tabName, boolean isOnCreate){
        model.heartBeat(tabName, isOnCreate);
    }

    public void getLiveGiftZip(BaseFragmentActivity baseActivity){
        model.getLiveGiftZip(baseActivity);
    }

    /**
     * Adds one entry per tab in a fixed order: VIP, class video, discover, me. When startActivity
     * returns no window, a null entry is added, so each list index still matches its tab position.
     */
    public void initActivityView(ArrayList<View> viewList, LocalActivityManager lam) {
        Intent intent;
        Window window;
        //vip页面
        intent = VipActivity.getIntent(tabHome);
        window = lam.startActivity(TabHome.TAB_TAG_VIP, intent);
        viewList.add(window == null ? null : window.getDecorView());
        //课堂视频
        intent = ClassVideoActivity.invoke(tabHome);
        window = lam.startActivity(TabHome.TAB_TAG_CLASSVIDEO, intent);
        viewList.add(window == null ? null : window.getDecorView());
        //发现页面
        intent = DiscoverActivity.getIntent(tabHome);
        window = lam.startActivity(TabHome.TAB_TAG_DISCOVER, intent);
        viewList.add(window == null ? null : window.getDecorView());
        //我的页面
        intent = new Intent(tabHome, MeActivityMe.class);
        window = lam.startActivity(TabHome.TAB_TAG_ME, intent);
        viewList.add(window == null ? null : window.getDecorView());
    }

    @Override
    public void clearData() {
        // The model's network work is cleared before the base presenter's own cleanup runs.
        if (model != null) {
            model.clearNetWork();
        }
        super.clearData();
    }
    /**
     * Runs nothing when the model has no CompositeDisposable. Otherwise it marks the first launch
     * and reads the user's update info on the io thread. It then decides on the main thread
     * between opening the update screen and starting a silent background download.
     */
    public void setUpdata(){
        CompositeDisposable  compositeDisposable = model.getDisposable();
        if (null != compositeDisposable) {
            // The empty string only triggers the chain. map ignores it and returns the user's
            // update info instead.
            compositeDisposable.add(Observable.just("")
                    .map(new Function<String, UpdateInfoModel>() {
                        @Override
                        public UpdateInfoModel apply(String s) throws Exception {
                            //设置首次进入app
                            if (GuideShowJudgementUtil.getIsFirstToApp(tabHome)) {
                                GuideShowJudgementUtil.setIsFirstToApp(tabHome);
                            }
                            return VivaApplication.getUser(tabHome).getUpdateInfoModel();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<UpdateInfoModel>() {
                        @Override
                        public void onNext(UpdateInfoModel updateInfo) {
                            if (updateInfo == null) {
                                return;
                            }

                            if (updateInfo.isUpd()) {
                                // Type 1 always opens the update screen. Any other type first
                                // checks whether the apk is already on disk.
                                if (updateInfo.getType() == 1) {
                                    VersionUpdateActivity.invoke(tabHome);
                                } else {
                                    String url = updateInfo.getUrl();
                                    // The update screen opens only when the file exists and the
                                    // download counts as finished. A partial file falls through to
                                    // the download branch.
                                    if (FileUtils.downloadFileIsExists(url) && FileUtils.apkIsDownloadFinish(tabHome, url)) {
                                        VersionUpdateActivity.invoke(tabHome);
                                    } else {
                                        //非wifi情况下，默认不开始下载，防止手机用户流量消耗过多
                                        if (AndroidUtil.isNetworkConnectedByWifi(tabHome)) {
                                            //网络不可用    不往下走
                                            boolean isNetAvailable = NetworkUtil.isNetConnected(tabHome);
                                            if (!isNetAvailable) return;

                                            // The download is neither forced nor shows progress,
                                            // so it runs silently in DownloadService.
                                            AppDownLoadModel appDownLoadModel = new AppDownLoadModel();
                                            appDownLoadModel.appLink = url;
                                            appDownLoadModel.isForceUpdate = false;
                                            appDownLoadModel.isShowDownloadProgress = false;
                                            // The service starts only when requestPermission
                                            // returns true. Nothing in this method retries after a
                                            // refusal.
                                            if(tabHome.requestPermission(109, -2)){
                                                DownloadService.startService(tabHome, appDownLoadModel);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Any failure in the chain lands here and is dropped, so no update prompt
                        // appears.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        }
    }

    /*************************************************music悬浮*****************************************************/
    private void showMusicWindow() {
        // Stores the WindowManager on TabHome so that addView here and removeViewImmediate in
        // setMusicLayoutHideOrShow use the same manager.
        if(tabHome.getManager() == null){
            tabHome.setManager( (WindowManager)tabHome.getSystemService(Context.WINDOW_SERVICE) );
        }
        if(musicLayout  == null){
            // The window is built only once. Later calls skip this block and just reload the cover
            // image. TYPE_APPLICATION ties it to the activity's window, and FLAG_NOT_FOCUSABLE
            // leaves key input with the activity.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // With BOTTOM|LEFT gravity, x and y are pixel offsets from the bottom-left corner: 46
            // px in and 190 px up.
            layoutParams.y = 190;
            layoutParams.x = 46;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            musicLayout = LayoutInflater.from(tabHome).inflate(R.layout.music_winodw_view, null, false);
            musicClose = (ImageView)musicLayout.findViewById(R.id.music_close);
            musicPlay  = (ImageView)musicLayout.findViewById(R.id.music_play);
            musicImg  = (ImageView)musicLayout.findViewById(R.id.music_img);
            musicClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close runs only when isFastClick(500) returns true. bottomLayoutPlayImgClick
                    // uses the same gate for the play button.
                    if(AppUtil.isFastClick(500)){
                        closeMusic();
                    }
                }
            });
            musicPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomLayoutPlayImgClick();
                }
            });
            musicImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the page that matches the playing item's type: 0 opens the audio
                    // details page, 1 opens the article built from bean, and 2 opens the record
                    // set rebuilt from recordsetBean. Any other type, or a missing bean, does
                    // nothing.
                    if(mediaPlayerUtil != null){
                        MusicResultBean musicResultBean = mediaPlayerUtil.getBean();
                        if(musicResultBean != null){
                            if(musicResultBean.type == 0 ){
                                AudioPlayDetailsActivity.invoke(tabHome);
                            } else if(musicResultBean.type == 1 && musicResultBean.bean != null){
                                ArticleActivity.invoke(tabHome,
                                        ArticleModel.normalArticle(musicResultBean.bean.mArticleId, musicResultBean.bean.articleType,
                                                musicResultBean.bean.author, musicResultBean.bean.tagId, musicResultBean.bean.fileUrl, musicResultBean.bean.artTitle), null);
                            } else if(musicResultBean.type == 2 && musicResultBean.recordsetBean != null){
                                // A TopicItem is built only when recordsetBean.item exists.
                                // Otherwise null is passed along with the record set fields.
                                RecordSetActivity.invoke(tabHome,
                                        new RecordInovkeBean(musicResultBean.recordsetBean.id, musicResultBean.recordsetBean.type,
                                                musicResultBean.recordsetBean.islocal, musicResultBean.recordsetBean.isCreat, musicResultBean.recordsetBean.isInPayPage,
                                                musicResultBean.recordsetBean.articleId, musicResultBean.recordsetBean.fromH5, musicResultBean.recordsetBean.item != null ? new TopicItem(musicResultBean.recordsetBean.item.getJSONObject(),
                                                musicResultBean.recordsetBean.item != null ? musicResultBean.recordsetBean.item.templet : 0, musicResultBean.recordsetBean.blockId):null, musicResultBean.recordsetBean.blockId));
                            }
                        }
                    }
                }
            });
            tabHome.getManager().addView(musicLayout, layoutParams);
        }
        // Runs on every call with a null url, so the cover always comes from the current music
        // bean.
        bottomLayoutLoadImg(musicImg, null);
    }

    /**
     * true is the playing state: it shows the pause icon, makes the window visible and hides the
     * close button. false shows the play icon and the close button without changing visibility. So
     * closing is only offered while paused or stopped.
     */
    private void setMusicLayoutPlayOrPauseStatus(boolean playOrPause){
        if(musicLayout != null){
            if(playOrPause){
                musicPlay.setBackgroundResource(R.drawable.music_pause_bottom_tab_selector);
                musicLayout.setVisibility(View.VISIBLE);
                musicClose.setVisibility(View.GONE);
            } else {
                musicPlay.setBackgroundResource(R.drawable.music_play_bottomt_tab_selector );
                musicClose.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * VISIBLE only re-runs showMusicWindow when a layout already exists, so it never creates the
     * first window; showMusicNotify does that. Any other value removes the window at once,
     * detaches the click listeners and nulls the layout, so the next showMusicWindow inflates a
     * fresh one.
     */
    private void setMusicLayoutHideOrShow(int hideOrShow){
        if(musicLayout != null){
            if(hideOrShow == View.VISIBLE){
                showMusicWindow();
            } else {
                tabHome.getManager().removeViewImmediate(musicLayout);
                musicClose.setOnClickListener(null);
                musicPlay.setOnClickListener(null);
                musicImg.setOnClickListener(null);
                musicLayout = null;
            }
        }
    }



    /**
     * Unlike the two-argument overload, this skips URL decoding and does not report to H5 when
     * offline. It also clears the play listener right after starting, so the notification and
     * window callbacks stop firing for this playback until the two-argument setMusicData starts
     * the next one and getMusicUtil sets a new listener.
     */
    public void setMusicData(String jsoonString){
        // The bean is parsed before the network check, so a malformed string fails here even when
        // offline.
        MusicResultBean musicResultBean   = new MusicResultBean(jsoonString);
        boolean isNetAvailable = NetworkUtil.isNetConnected(tabHome);
        if (!isNetAvailable) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        }
        getMusicUtil().startMusic(tabHome, musicResultBean);
        if(mediaPlayerUtil != null){
            mediaPlayerUtil.setPlayMessageInterface(null);
        }
    }

    /**
     * URL-decodes the string as UTF-8, parses it into a MusicResultBean and attaches article or
     * record set data from object. When offline it reports a stopped state to H5 and returns.
     * Otherwise it plays the current item only if that item has a url. Any exception is printed
     * and swallowed.
     */
    public void setMusicData(String jsonString, Object object){
        try {
            jsonString = URLDecoder.decode(jsonString, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            MusicResultBean musicResultBean = new MusicResultBean(jsonObject);
            setMusicArticleData(musicResultBean,object);
            boolean appPower = AppUtil.checkPermission(tabHome, 11);
            //应用通知栏权限没有打开,
            if(!appPower){
                ToastUtils.instance().showTextToast("应用通知栏权限没有打开，请去系统设置界面打开通知栏权限");
            }
            boolean isNetAvailable = NetworkUtil.isNetConnected(tabHome);
            if (!isNetAvailable) {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
                setSdkToH5Data(false, musicResultBean.id, musicResultBean.current);
                return;
            }
            ArrayList<MusicBean> beanArrayList = musicResultBean.beanArrayList;
            // For example, current = 2 needs a list of at least three items and a non-null element
            // at index 2. Otherwise nothing further happens, not even the cover update.
            if(beanArrayList != null  && beanArrayList.size() > musicResultBean.current && beanArrayList.get(musicResultBean.current) != null ){
                if(!StringUtil.isEmpty(beanArrayList.get(musicResultBean.current).url)){
                    AudioPlayDetailsActivity.setMusicPlayTime(musicResultBean, tabHome );
                    // Dropped so that getMusicUtil registers the play listener again, which the
                    // one-argument setMusicData removes.
                    mediaPlayerUtil = null;
                    getMusicUtil().startMusic(tabHome, musicResultBean);
                } else {
                    // When the url is empty, type 0 reports a non-playing state to H5, and other
                    // types post UPDATE_MUSIC_PLAYSTATUS instead.
                    if (musicResultBean.type == 0){
                        setSdkToH5Data(false, musicResultBean.id, musicResultBean.current);
                    } else {
                        EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_PLAYSTATUS));
                    }
                }
                // Uses the item's own image. bottomLayoutLoadImg falls back to the current music
                // bean's image when this is empty, and does nothing when musicImg is null because
                // no window was shown yet.
                bottomLayoutLoadImg(musicImg, beanArrayList.get(musicResultBean.current).img);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //传入文章或合集数据时，绑定到音频数据
    private void setMusicArticleData(MusicResultBean musicResultBean, Object object){
        // A null object leaves the bean untouched and the controls as they are. Otherwise the
        // controls are reset to the paused look before the new playback. ArticleModel and
        // TopicItem fill bean, and RecordInovkeBean fills recordsetBean. A TopicItem whose article
        // data fails to parse leaves bean unset, and playback still proceeds.
        if(object != null){
            if(musicPlay != null){
                musicPlay.setBackgroundResource(R.drawable.music_play_bottomt_tab_selector);
            }
            if(musicClose != null){
                musicClose.setVisibility(View.VISIBLE);
            }
            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_NOTIFY));
            if(object instanceof ArticleModel){
                ArticleModel articleModel = (ArticleModel)object;
                musicResultBean.setBean(articleModel.getJsData());
            } else if(object instanceof RecordInovkeBean){
                RecordInovkeBean recordInovkeBean = (RecordInovkeBean)object;
                musicResultBean.setRecordsetBean(recordInovkeBean.getJsData());
            } else if(object instanceof TopicItem) {
                TopicItem topicItem = (TopicItem) object;
                try {
                    JSONObject jsonObject = new JSONObject(topicItem.getArticleData());
                    musicResultBean.setBean(jsonObject);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    private void showMusicNotify(){
       // The notification is created once and reused until closeMusic clears it.
       // isBackHomeActivity also treats its presence as active playback.
       if(customNotification == null ){
           customNotification =  new CustomNotification( tabHome);
       }
        if(mediaPlayerUtil != null){
            MusicResultBean musicResultBean =  mediaPlayerUtil.getBean();
            // The notification's tap intent follows the same type mapping as the window image
            // click. Types other than 1 or 2, or missing beans, fall back to the audio details
            // page.
            if(musicResultBean != null  && musicResultBean.type == 1 && musicResultBean.bean != null ){
                customNotification.showNotify(mediaPlayerUtil.getMusicBean(),  ArticleActivity.getIntent(tabHome, ArticleModel.normalArticle(musicResultBean.bean.mArticleId, musicResultBean.bean.articleType,
                        musicResultBean.bean.author, musicResultBean.bean.tagId, musicResultBean.bean.fileUrl, musicResultBean.bean.artTitle)), mediaPlayerUtil.getPlayStatus());
            } else if(musicResultBean != null  && musicResultBean.type == 2  && musicResultBean.recordsetBean != null){
                customNotification.showNotify(mediaPlayerUtil.getMusicBean(),
                        RecordSetActivity.getInvokeIntent(tabHome, new RecordInovkeBean(musicResultBean.recordsetBean.id, musicResultBean.recordsetBean.type, musicResultBean.recordsetBean.islocal
                                ,musicResultBean.recordsetBean.isCreat, musicResultBean.recordsetBean.isInPayPage, musicResultBean.recordsetBean.articleId, musicResultBean.recordsetBean.fromH5,
                                musicResultBean.recordsetBean.item != null ? new TopicItem(musicResultBean.recordsetBean.item.getJSONObject(), musicResultBean.recordsetBean.item != null
                                ? musicResultBean.recordsetBean.item.templet : 0, musicResultBean.recordsetBean.blockId) : null, musicResultBean.recordsetBean.blockId)),
                        mediaPlayerUtil.getPlayStatus());
            } else {
                customNotification.showNotify(mediaPlayerUtil.getMusicBean(), AudioPlayDetailsActivity.getIntent(tabHome),
                        mediaPlayerUtil.getPlayStatus());
            }
            // Every notification refresh also attaches the floating window if needed and syncs its
            // icon, with status 3 treated as playing.
            showMusicWindow();
            setMusicLayoutPlayOrPauseStatus( (mediaPlayerUtil.getPlayStatus() == 3));
        }

    }

    /**
     * Returns null only when tabHome is null. The listener is set only when mediaPlayerUtil is
     * null. After the one-argument setMusicData clears it, no callbacks arrive until something
     * nulls that field again.
     */
    public VivaMusicUtil getMusicUtil() {
        if(tabHome == null)
            return null;
        if(musicUtil == null){
            musicUtil = VivaMusicUtil.getInstance(tabHome, false);
        }
        if(mediaPlayerUtil == null){
            mediaPlayerUtil = musicUtil.getMediaPlayerUtil();
            mediaPlayerUtil.setPlayMessageInterface(new PlayMessageInterface() {
                @Override
                public void onStart(int status) {
                    // UI work is posted through runOnUiThread, but the H5 report after it runs
                    // directly on the callback's thread, so it may happen before the UI update.
                    tabHome.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only onStart with status 3, onPrepared with status 2 and
                            // onCompletion with status 5 refresh the notification. onPause, onStop
                            // and onError always refresh it.
                            if(status == 3){
                                showMusicNotify();
                            }
                            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_PLAYSTATUS));
                        }
                    });
                    musicSdkToH5(true);
                }

                @Override
                public void onPause(int status) {
                    tabHome.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_PLAYSTATUS));
                            showMusicNotify();
                        }
                    });
                    musicSdkToH5(false);
                }

                @Override
                public void onStop(int status) {
                    tabHome.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_DATA));
                            showMusicNotify();
                        }
                    });
                    musicSdkToH5(false);
                }

                @Override
                public void onCompletion(int status, int loop) {
                    tabHome.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(status == 5){
                                showMusicNotify();
                                EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_DATA));
                            }
                        }
                    });
                    musicSdkToH5(false);
                }

                @Override
                public void onPrepared(int status, String id) {
                    tabHome.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(status == 2){
                                showMusicNotify();
                            }
                            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_DATA));
                        }
                    });
                    musicSdkToH5(false);
                }

                @Override
                public void onError(int type, int what, int extra) {
                    //播放失败
                    tabHome.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The offline toast is added to the usual error refresh, so a network
                            // drop is the one error cause that gets its own message.
                            boolean isNetAvailable = NetworkUtil.isNetConnected(tabHome);
                            if (!isNetAvailable) {
                                ToastUtils.instance().showTextToast(R.string.network_not_available);
                            }
                            showMusicNotify();
                            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_DATA));
                        }
                    });
                    musicSdkToH5(false);
                }

                @Override
                public void onInfo(int buffering, int playback , int rebuf) {

                }
            });
        }
        return musicUtil;
    }

    /*
    * SDK传递音频信息给H5
    * */
    private void musicSdkToH5(boolean play){
        // Does nothing until a player with a current bean exists. It reports the bean id and the
        // list position, and prints any exception.
        if(mediaPlayerUtil == null || mediaPlayerUtil.getBean() == null){
            return;
        }
        try {
            setSdkToH5Data(play, mediaPlayerUtil.getBean().id, mediaPlayerUtil.getPosition());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private   void setSdkToH5Data(boolean playStatus, String id, int position){
        GetAd.instance().setSdkToH5Data(playStatus, id, position);
    }
    /************音频播放状态变更*************/

    //暂停
    public void pauseMusic(){
        // Does nothing before getMusicUtil has created the player.
        if(mediaPlayerUtil != null){
            mediaPlayerUtil.pause(false);
        }
    }
    //播放
    public void playMusic(){
        // Offline shows a toast and changes nothing. Status -1 restarts the current position
        // through play with a second argument of 0, and any other status resumes through start.
        boolean isNetAvailable = NetworkUtil.isNetConnected(tabHome);
        if (isNetAvailable) {
            if(mediaPlayerUtil != null){
                if(mediaPlayerUtil.getPlayStatus() == -1){
                    mediaPlayerUtil.play(mediaPlayerUtil.getPosition(), 0);
                } else {
                    mediaPlayerUtil.start();
                }
                // Only re-shows a window that already exists. It never creates the first one.
                setMusicLayoutHideOrShow(View.VISIBLE);
            }
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }
    //关闭
    public void closeMusic(){
        try {
            // Steps run in this order inside one try: post the notify event, clear the
            // notification, save the play time, report a stop to H5, stop and drop the music util,
            // detach and drop the player, then remove the window. An exception at any step prints
            // and skips the rest.
            tabHome.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.UPDATE_MUSIC_NOTIFY));
                }
            });
            if(customNotification != null ){
                customNotification.clearNotifition();
                customNotification = null;
            }

            // After a completed playback (status 5) the saved time is 0, so the item starts from
            // the beginning next time. Otherwise the current position is kept.
            if(mediaPlayerUtil.getPlayStatus() == 5){
                //播放完整后  清空播放时间
                VivaMusicSharePreferencesUtil.setMusicPlayTime(tabHome, mediaPlayerUtil.getBean().id, mediaPlayerUtil.getPosition(), 0);
            } else {
                VivaMusicSharePreferencesUtil.setMusicPlayTime(tabHome, mediaPlayerUtil.getBean().id, mediaPlayerUtil.getPosition(), mediaPlayerUtil.getCurrentPosition());
            }
            //关闭播放器  先把状态变为关闭  把要记录的数值先记录了
            musicSdkToH5(false);
            if(musicUtil != null){
                musicUtil.stopMusic(tabHome);
                musicUtil = null;
            }
            if(mediaPlayerUtil != null){
                mediaPlayerUtil.setPlayMessageInterface(null);
                mediaPlayerUtil = null;
            }
            setMusicLayoutHideOrShow(View.GONE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //上一首
    public void playBefore(){
        if(mediaPlayerUtil != null){
            // Requests getPosition()+1 with a second argument of 0. For example, position 2 asks
            // play for index 3.
            mediaPlayerUtil.play(mediaPlayerUtil.getPosition()+1, 0);
        }
    }
    //下一首
    public void playNext(){
        if(mediaPlayerUtil != null){
            // Requests getPosition()-1 with a second argument of 0. For example, position 2 asks
            // play for index 1.
            mediaPlayerUtil.play(mediaPlayerUtil.getPosition()-1, 0);
        }
    }

    public void bottomLayoutPlayImgClick() {
        if (AppUtil.isFastClick(500)) {
            // With no player this falls to pauseMusic, which does nothing. Status 3 pauses, and
            // every other status goes through playMusic.
            if (mediaPlayerUtil != null && mediaPlayerUtil.getPlayStatus() != 3) {
                playMusic();
            } else {
                pauseMusic();
            }
        }
    }
    //底部歌曲图片加载
    private void bottomLayoutLoadImg(ImageView imgView, String url){
        // Loads only when a current music bean and a target view exist. The size is 231
        // density-independent pixels: at density 3.0 the bundle asks for 693 by 693 pixels.
        if(mediaPlayerUtil != null && mediaPlayerUtil.getMusicBean() != null && imgView != null  ){
            float density = VivaApplication.config.getDensity();
            Bundle bundle = new Bundle();
            bundle.putInt("width", (int) (231 * density));
            bundle.putInt("height", (int)(231 * density));
            if(!StringUtil.isEmpty(url)){
                GlideUtil.loadRoundImage(tabHome, url, imgView, R.drawable.default_loading_audio_small, bundle);
            } else {
                GlideUtil.loadRoundImage(tabHome, mediaPlayerUtil.getMusicBean().img, imgView, R.drawable.default_loading_audio_small, bundle);
            }
        }
    }

    //停止音乐服务
    public void stopMusicService() {
        // Unlike closeMusic, this stops playback but keeps the util, the player, the notification
        // and the window fields.
        if(musicUtil != null){
            musicUtil.stopMusic(tabHome);
        }
    }

    public void invokeMusicLocalActivity() {
        // Opens the local music page only while a notification exists and the player reports
        // status 3.
        if(customNotification != null && mediaPlayerUtil != null && mediaPlayerUtil.getPlayStatus() == 3){
            // 跳转到音频本地化页面
            MusicLocalActivity.invoke(tabHome);
        }
    }

    //当前音频对应的文章id
    public String getMusicBeanArticleId(){
        // Returns an empty string when there is no article-backed item, never null.
        if(mediaPlayerUtil != null && mediaPlayerUtil.getBean() != null && mediaPlayerUtil.getBean().bean != null ){
            return mediaPlayerUtil.getBean().bean.mArticleId;
        }
        return "";
    }

    public int getMusicPlayStates(){
        // Returns -1 when no player exists, the same value playMusic treats as needing a fresh
        // play call.
        if(mediaPlayerUtil != null){
            return mediaPlayerUtil.getPlayStatus();
        }
        return -1;
    }

    // 有通知栏时回到系统桌面
    public boolean isBackHomeActivity(){
        // While a music notification exists, back sends the user to the launcher instead, and true
        // tells the caller that back was handled. Without a notification it does nothing and
        // returns false.
        if (customNotification != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.addCategory(Intent.CATEGORY_HOME);
            tabHome.startActivity(intent);
            return true;
        }
        return false;
    }
}
