/*
 * Shows one comic's detail page: the cover, details and chapter list, plus a read button that
 * resumes from a saved reading record. The page first shows a cached JSON response, then refreshes
 * it with an HttpTask. Either order button reverses mlist in place, saves the choice per comic,
 * and re-runs GetReadInfo so the fallback chapter follows the new order. The activity also starts
 * and stops ComicDownloadService using a time value and a close flag kept in shared preferences.
 * When the service broadcasts its action, a bottom PopupWindow appears; back, home, screen-off and
 * the popup's own buttons dismiss it and save the close flag.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import viva.reader.R;
import viva.reader.adapter.ComicDetailAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.comic.Chapter;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.ComicDetailModel;
import viva.reader.meta.comic.ComicDownLoad;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.receiver.ScreenListener;
import viva.reader.service.ComicDownloadService;
import viva.reader.util.AppUtil;
import viva.reader.util.ComicDownLoadUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ScreenManager;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ListViewForScrollView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.ViewAllShowLinearLayout;

/**
 * description:漫画的动态介绍，及下载服务在这边启动跟关闭
 */
public class ComicPageActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Prefix for the cache key of this page's JSON; initData and the cache read append comicId, so
     * comic "123" uses "comicpage_xml_123".
     */
    public static String LOCALXMLNAME = "comicpage_xml_";
    private Button btnBack;//头部返回按钮
    private ImageView imgCover;//漫画封面
    private TextView tvName,tvAutorName,tvTime,tvType,tvDesc,tvNew;//漫画名/漫画作者/上次更新时间/漫画类型/漫画简介/更新标识
    private TextView startRead,tv;//开始阅读
    private ImageView imgOrder,imgOrdergone;//排序
    private ScrollView scrollview;
    private Comic comicInfo;//漫画信息
    private RelativeLayout comic_page_top,btnRela;//头部的第一个relativelayout
    private TextView view_top;
    private RelativeLayout btnGoneRela;//隐藏的新的RelativeLayout
    private ListViewForScrollView listView;
    private ViewAllShowLinearLayout allShowView;
    private ComicDetailModel comment;
    private ComicDetailAdapter adapter;
    private ArrayList<Chapter> mlist;
    private String comicId;
    private ArrayList<ComicDownLoad> comicDownLoadList;
    /**
     * True when mlist is shown in the reverse of the order the server sent. It is loaded from the
     * per-comic order file in onCreate and flipped by either order button.
     */
    private boolean isReverse;
    private HttpTask httpTask;
    private View mProgressBarContainer;
    private LinearLayout netFailedLayout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private String localData;//本地请求的数据
    /**
     * chapteridRead and positionRead are what the read button passes to ComicPictureActivity; only
     * GetReadInfo sets them.
     */
    private String chapteridRead;//阅读哪一章
    private int positionRead;
    private String IMEI;
    private LayoutInflater inflater;
    private View parent;
    private Intent intentService;
    public PopupWindow popupwindow;
    private Button btnDownLoad,btnDownColse;
    /**
     * isFirst lets the first onResume after onCreate skip the refresh work that onCreate has just
     * done.
     */
    private boolean isFromZQ,isFirst;
    private String tagId;//在哪个专区或者 频道 进来的

    private ScreenListener mScreenListener;

    private String currentTime,preCurrentTime;
    /**
     * isFromComicListActivity true means the service was already running when the page opened, so
     * back leaves it alone. isClose mirrors the saved flag telling that the popup was closed.
     */
    private boolean isFromComicListActivity,isClose=false;//是否从我的动漫界面过来，不是的话要启动从服务

    /**
     * Guards every unregister call; Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    private boolean isregisterReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater=LayoutInflater.from(this);
        parent=inflater.inflate(R.layout.activity_comicpage,null);
        parent.setBackgroundColor(Color.parseColor("#ffffff"));
        setContentView(parent);
        Intent intent=getIntent();
        if(intent!=null){
            comicId=intent.getStringExtra("comicId");
            if(intent.hasExtra("tagId"))
            tagId=intent.getStringExtra("tagId");
            isFromZQ=intent.getBooleanExtra("isFromZQ",false);
        }
        // Defaults to true; isStartService sets it to false only when it finds the service not
        // running.
        isFromComicListActivity=true;
        isregisterReceiver=false;
        initView();
        // The saved order is the string "true" or "false" written by the order buttons. Any other
        // content, or a decode failure that leaves orderString empty, means normal order.
        if(FileUtil.instance().getComicXml("ComicComicPageOrder"+comicId)!=null){
            byte[] byteOrder=FileUtil.instance().getComicXml("ComicComicPageOrder"+comicId);
            String orderString="";
            try {
                orderString=new String(byteOrder, VivaHttpRequest.CHARSET_UTF8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(orderString.equals("true")){
                isReverse=true;
                imgOrder.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
                imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
            }else{
                isReverse=false;
                imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
                imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
            }
        }else{
            isReverse=false;
            imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
            imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
        }
        //先判断服务是否开启，已开启则不再启动
        isStartService();
        // Runs after isReverse is set, because onSucced reverses the freshly loaded list when it
        // is true.
        initData();
        // Set after initData so that only the first onResume does nothing.
        isFirst=true;
        listView.setOnItemClickListener(itemClickListener);
        registerReceiver();
        registerScreenListenerReceiver();
        // Detects the home key through system-dialog close broadcasts; this receiver is
        // unregistered in onDestroy.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ScreenManager.addActivityPage(this);
        //获取积分设置
        CommonUtils.getCommonInstance().getTaskData(this);
    }

    /**
     * Starts the service only when it is not already running. The saved time is compared as a
     * string with DateUtil.getCurrentTime(). Empty means the service has never started, so it
     * starts. An equal value starts it only if the popup was not closed. A different value starts
     * it and saves the new time. Example: if the saved value equals the current one and
     * getComicClose is true, nothing starts. isFromComicListActivity is still false, so back still
     * calls stopService.
     */
    private void isStartService(){

        //开启服务，先判当前服务是否开启，未开启再开启
        if(ComicDownLoadUtil.isServiceRunning(this,"viva.reader.service.ComicDownloadService")){
            isFromComicListActivity=true;
        }else{
            isFromComicListActivity=false;
            preCurrentTime=SharedPreferencesUtil.getComicCurrentTime(this);
            isClose=SharedPreferencesUtil.getComicClose(this);
            currentTime=DateUtil.getCurrentTime();
            intentService=new Intent(this,ComicDownloadService.class);
            if(preCurrentTime.isEmpty()){//如果时间为空 进来就启动服务  因为是第一次启动
                SharedPreferencesUtil.setComicCurrentTime(this,currentTime);
                startService(intentService);
            }else{
                if(preCurrentTime.equals(currentTime)){//与上次启动服务的时间一样 再判断是否点击的"X"  点击了不启动服务  没有点击启动服务
                    if(!isClose){
                        startService(intentService);
                        SharedPreferencesUtil.setComicCurrentTime(this,currentTime);
                    }
                }else{//与上次启动服务的时间不一样  直接启动服务就OK
                    startService(intentService);
                    SharedPreferencesUtil.setComicCurrentTime(this,currentTime);
                }
            }
        }
    }

    /**
     * Chooses what the read button opens. With no saved records, or no record for this comic, it
     * falls back to the first chapter in server order at its place in mlist; a record matching
     * this comicId for this device or user sets "继续阅读" and stops the loop.
     */
    private void GetReadInfo(){
        IMEI= DeviceUtil.getIMEI(this);
        String loginId=String.valueOf(Login.getLoginId(this));
        comicDownLoadList= ComicDownLoadUtil.getData(this);
        if(comicDownLoadList==null||comicDownLoadList.size()<=0){
            // With 10 chapters and isReverse true, positionRead is 9, the last row of the reversed
            // list and the first chapter in server order; otherwise it is 0. A null or empty mlist
            // gives 0 and leaves chapteridRead as it was.
            positionRead = isReverse && mlist != null && mlist.size() > 0 ? mlist.size() - 1 : 0;//第一话阅读
            if (mlist != null && mlist.size() > 0) {
                chapteridRead = mlist.get(positionRead).getId();
            }
            startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
            startRead.setText("开始阅读");
        }else{
            for(int i=0;i<comicDownLoadList.size();i++){
                // A record is set aside only when both its IMEI and its userId differ from this
                // device and login. Every record that does not match sets the same fallback, so
                // only a matching comicId changes the result.
                if(!comicDownLoadList.get(i).getIMEI().equals(IMEI)&&!loginId.equals(comicDownLoadList.get(i).getUserId())){
                    positionRead = isReverse && mlist != null && mlist.size() > 0 ? mlist.size() - 1 : 0;//第一话阅读
                    if (mlist != null && mlist.size() > 0) {
                        chapteridRead = mlist.get(positionRead).getId();
                    }
                    startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
                    startRead.setText("开始阅读");
                }else{
                    if(comicDownLoadList.get(i).getComicId().equals(comicId)){
                        chapteridRead=comicDownLoadList.get(i).getChapterId();
                        positionRead=comicDownLoadList.get(i).getPosition();
                        startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter_blue);
                        startRead.setText("继续阅读");
                        break;
                    }else{
                        positionRead = isReverse && mlist != null && mlist.size() > 0 ? mlist.size() - 1 : 0;//第一话阅读
                        if (mlist != null && mlist.size() > 0) {
                            chapteridRead = mlist.get(positionRead).getId();
                        }
                        startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
                        startRead.setText("开始阅读");
                    }
                }
            }
        }
    }

    /**
     * Shows the cached response first, if it parses and its code is 0, then starts a network
     * refresh when connected; onSucced runs again with the fresh data. Offline, the toast appears
     * only if cached content was loaded; otherwise onError shows the retry layout.
     */
    private void initData() {
        if(FileUtil.instance().getXml(LOCALXMLNAME+comicId)!=null){//判断是否有该界面的网络缓存数据，有的话就show出来等待刷新数据
            mProgressBarContainer.setVisibility(View.GONE);
            byte[] byteData=FileUtil.instance().getXml(LOCALXMLNAME+comicId);
            try {
                localData=new String(byteData,VivaHttpRequest.CHARSET_UTF8);
                JSONObject object=new JSONObject(localData);
                Result<ComicDetailModel> result=new Result<ComicDetailModel>();
                result.setCode(object.getInt("code"));
                if(result.getCode()==0){
                    result.setData(new ComicDetailModel(object));
                    comment=result.getData();
                    //加载成功后handle数据
                    onSucced();
                }
            } catch (Exception e) {
                // A cache that fails to decode or parse falls back to the progress bar while the
                // network request runs.
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }
        }else{
            mProgressBarContainer.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        if (NetworkUtil.isNetConnected(this)) {
            httpTask = new HttpTask();
            // AppUtil.startTask hands comicId to the task, which reads it as params[0].
            AppUtil.startTask(httpTask,comicId);
        } else if (adapter != null && comment != null) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        } else {
            mProgressBarContainer.setVisibility(View.GONE);
            onError();
        }
    }

    /**
     * Needs comment to be non-null. Fills the header, replaces the chapter list, recomputes the
     * read button, and then shows the content and hides the failure layout.
     */
    private void onSucced(){
        comicInfo=comment.getComicInfo();
        GlideUtil.loadImage(this, comicInfo.getCover(), 0.1f, 0, imgCover, null);
        // An isEnd of 1 adds "(完)" to the displayed name.
        String name =(comicInfo.getIsEnd() == 1)? comicInfo.getName() +"(完)":comicInfo.getName();
        tvName.setText(name);
        tvAutorName.setText(comicInfo.getAuthorName());
        tvTime.setText(DateUtil.parserComicTimeLongToMD(comicInfo.getLastTime()));
        // isNew 2 shows a green "(全新)", 1 a red "(更新)", and any other value hides the label.
        if(comicInfo.getIsNew()==2) {
            tvNew.setTextColor(Color.parseColor("#3cca44"));
            tvNew.setVisibility(View.VISIBLE);
            tvNew.setText("(全新)");
        }else if(comicInfo.getIsNew()==1){//IsNew 为1.表示有更新
            tvNew.setTextColor(Color.parseColor("#f03737"));
            tvNew.setVisibility(View.VISIBLE);
            tvNew.setText("(更新)");
        }else{
            tvNew.setVisibility(View.GONE);
        }
        tvType.setText(comicInfo.getThemes());
        tvDesc.setText(comicInfo.getDescription());
        // The list is cleared and refilled, not replaced, because the adapter holds this same list
        // instance from initView.
        mlist.clear();
        mlist.addAll(comment.getChapterList());
        // The global VivaApplication.listChapter gets the chapters in server order. It is copied
        // before the reverse below, so it does not depend on isReverse; onDestroy clears it.
        if(VivaApplication.listChapter.size()>0){
            VivaApplication.listChapter.clear();
        }
        VivaApplication.listChapter.addAll(mlist);
        if(isReverse)
            Collections.reverse(mlist);
        adapter.notifyDataSetChanged();
        // GetReadInfo runs after mlist is filled so that the "start reading" fallback can take the
        // first chapter, which with isReverse set is the last entry of mlist.
        GetReadInfo();
        // Runs on every successful load, from cache and from the network alike.
        initShowOrGoneView();
        netFailedLayout.setVisibility(View.GONE);
        allShowView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar and the content and shows the retry layout, whose image and text
     * start a new HttpTask in onClick.
     */
    private void onError(){
        if(StringUtil.isEmpty(localData)){
            netFailedLayout.setVisibility(View.VISIBLE);
            mProgressBarContainer.setVisibility(View.GONE);
            allShowView.setVisibility(View.GONE);
        }else{
            netFailedLayout.setVisibility(View.VISIBLE);
            mProgressBarContainer.setVisibility(View.GONE);
            allShowView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the comic detail off the main thread and handles it in onPostExecute on the main
     * thread. Success needs a non-null result, non-null data and code 0. Anything else calls
     * onError, which hides the content even when cached data was on screen.
     */
    class HttpTask extends AsyncTask<Object,Void,Result<ComicDetailModel>>{

        @Override
        protected Result<ComicDetailModel> doInBackground(Object... params) {
            // params[0] must be the comic id String.
            String comicDetail= (String) params[0];
            return new HttpHelper().getComicDetail(comicDetail);
        }

        @Override
        protected void onPostExecute(Result<ComicDetailModel> result) {
            mProgressBarContainer.setVisibility(View.GONE);
            if(result!=null&&result.getData()!=null&&result.getCode()==0){
                comment=result.getData();
                //取得数据后，handle数据
                onSucced();
            }else {
                onError();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Binds views and click handlers. It must run before initData, since mlist and the adapter are
     * created here and share one list.
     */
    private void initView() {
        scrollview=(ScrollView)findViewById(R.id.scrollview) ;
        btnBack=(Button)findViewById(R.id.activity_comicpage_back);
        allShowView=(ViewAllShowLinearLayout)findViewById(R.id.view_all_show);
        //网络错误和进度条
        mProgressBarContainer= findViewById(R.id.progress_container);
        netFailedLayout= (LinearLayout) findViewById(R.id.discover_net_error_layout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg= (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText= (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        listView=(ListViewForScrollView) findViewById(R.id.listview);
        comic_page_top=(RelativeLayout)findViewById(R.id.comic_page_top);
        btnGoneRela=(RelativeLayout)findViewById(R.id.comicpage_btn_top_relagone);
        btnRela=(RelativeLayout)findViewById(R.id.comicpage_btn_top_rela);
        tv=(TextView)findViewById(R.id.comicpage_btn_top);
        imgCover=(ImageView)findViewById(R.id.view_item_comic_cover);
        tvName=(TextView)findViewById(R.id.view_item_comic_title);
        tvAutorName=(TextView)findViewById(R.id.view_item_comic_author);
        tvTime=(TextView)findViewById(R.id.view_item_comic_time);
        tvNew=(TextView)findViewById(R.id.view_item_comic_isnew);
        tvType=(TextView)findViewById(R.id.view_item_comic_type);
        tvDesc=(TextView)findViewById(R.id.view_item_comic_desc);
        imgOrder=(ImageView)findViewById(R.id.comicpage_btn_order);
        imgOrdergone=(ImageView)findViewById(R.id.comicpage_btn_order_gone);
        view_top=(TextView)findViewById(R.id.comicpage_view);
        startRead=(TextView)findViewById(R.id.view_item_comic_btn_read);
        btnBack.setOnClickListener(this);
        imgOrder.setOnClickListener(this);
        imgOrdergone.setOnClickListener(this);
        startRead.setOnClickListener(this);
        mlist=new ArrayList<>();
        adapter=new ComicDetailAdapter(this,mlist);
        listView.setAdapter(adapter);
        view_top.setBackgroundColor(Color.parseColor("#30aaaaaa"));
        btnGoneRela.setBackgroundColor(Color.parseColor("#f5f5f5"));
        btnRela.setBackgroundColor(Color.parseColor("#ffffff"));
        comic_page_top.setBackgroundColor(Color.parseColor("#ffffff"));
        Drawable selector=getResources().getDrawable(R.drawable.comic_chapter_listselector);
        listView.setSelector(selector);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
        tvName.setTextColor(Color.parseColor("#444444"));
        tvAutorName.setTextColor(Color.parseColor("#888888"));
        tvTime.setTextColor(Color.parseColor("#888888"));
        tvType.setTextColor(Color.parseColor("#888888"));
        tvDesc.setTextColor(Color.parseColor("#aaaaaa"));
        tv.setTextColor(Color.parseColor("#aaaaaa"));
    }

    /*到底到顶部，设置btnGoneRela显示、隐藏*/
    private void initShowOrGoneView(){
        // ViewAllShowLinearLayout receives btnRela and the scroll view; its two callbacks only
        // toggle btnGoneRela. imgOrdergone shares imgOrder's click handling and icon updates.
        allShowView.initData(btnRela,(ScrollView)findViewById(R.id.scrollview), new ViewAllShowLinearLayout.ViewSwitchListener() {
            @Override
            public void onViewShow() {
                btnGoneRela.setVisibility(View.VISIBLE);
            }

            @Override
            public void onViewGone() {
                btnGoneRela.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Acts only on back. It unregisters the popup receiver and stops the service when
     * isFromComicListActivity is false. A showing popup is closed with the flag saved, and the
     * page stays open, so a second back is needed to finish. Returns true for every key, so no
     * key-up reaches default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isregisterReceiver){
                unregisterReceiver();
            }
            // intentService is non-null here, because isStartService creates it in the only branch
            // that sets isFromComicListActivity to false.
            if(!isFromComicListActivity) stopService(intentService);
            if(popupwindow!=null&&popupwindow.isShowing()){
                isClose=true;
                popupwindow.dismiss();
                popupwindow=null;
                SharedPreferencesUtil.setComicClose(this,true);
            }else{
                finish();
            }
        }
        return true;

    }

    @Override
    public void finish() {
        super.finish();

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // i is the row in mlist as currently displayed, so the same chapter has a different
            // index when isReverse is set. Both the id and that index go to ComicPictureActivity.
            String chapterId=mlist.get(i).getId();
            ComicPictureActivity.invoke(ComicPageActivity.this, chapterId, "15",false,tagId,comicId,comicInfo,i,isFromZQ);
            // Opening a chapter also closes the popup and saves the close flag, but the
            // popupwindow reference is kept.
            if(popupwindow!=null&&popupwindow.isShowing()){
                popupwindow.dismiss();
                SharedPreferencesUtil.setComicClose(ComicPageActivity.this,true);
                if(isregisterReceiver) unregisterReceiver();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_comicpage_back:
                if(isregisterReceiver){
                    unregisterReceiver();
                }
                // Back button path, the same steps as onKeyUp.
                if(!isFromComicListActivity) stopService(intentService);
                if(popupwindow!=null&&popupwindow.isShowing()){
                    isClose=true;
                    popupwindow.dismiss();
                    popupwindow=null;
                    SharedPreferencesUtil.setComicClose(this,true);
                }else{
                    finish();
                }
                break;
            case R.id.comicpage_btn_order://排序
            case R.id.comicpage_btn_order_gone:
                // Writes the per-comic order file that onCreate reads on the next visit.
                if(isReverse){
                    imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
                    imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
                    isReverse=false;
                    FileUtil.instance().saveComicXml("ComicComicPageOrder"+comicId,"false");
                }else{
                    imgOrder.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
                    imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
                    isReverse=true;
                    FileUtil.instance().saveComicXml("ComicComicPageOrder"+comicId,"true");
                }
                // Reverses the list in place instead of reloading it, then GetReadInfo recomputes
                // the fallback for the new order.
                Collections.reverse(mlist);
                adapter.notifyDataSetChanged();
                GetReadInfo();
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(this)) {
                    // Cancels any earlier request so two responses do not both reach onSucced.
                    if(httpTask!=null) httpTask.cancel(true);
                    httpTask = new HttpTask();
                    AppUtil.startTask(httpTask, comicId);
                    netFailedLayout.setVisibility(View.GONE);
                    mProgressBarContainer.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.view_item_comic_btn_read://顶部的阅读
                // Uses the chapter and position last chosen by GetReadInfo.
                ComicPictureActivity.invoke(this, chapteridRead, "15",false,tagId,comicId,comicInfo,positionRead,isFromZQ);
                break;
            // Download button in the popup: closes it with the flag saved, opens WebActivity on a
            // fixed url extra, and stops the service.
            case R.id.pop_comic_down_btn:
                if(popupwindow!=null&&popupwindow.isShowing()){
                    popupwindow.dismiss();
                    popupwindow=null;
                    SharedPreferencesUtil.setComicClose(this,true);
                }
                Intent intent=new Intent(this,WebActivity.class);
                intent.putExtra("url", "http://www.u17.com/z/app/mobile/changdu_index.html");
                startActivity(intent);
                stopService(new Intent(ComicPageActivity.this,ComicDownloadService.class));
                break;
            // Acts only while the popup is showing. Unregistering here means no new popup appears
            // until onResume registers the receiver again.
            case R.id.pop_comic_down_btnclose:
                if(popupwindow!=null&&popupwindow.isShowing()){
                    popupwindow.dismiss();
                    popupwindow=null;
                    SharedPreferencesUtil.setComicClose(this,true);
                    unregisterReceiver();
                    stopService(new Intent(ComicPageActivity.this,ComicDownloadService.class));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirst)
            isFirst=false;
        else {
            GetReadInfo();
            if(!isregisterReceiver) registerReceiver();
            isClose=SharedPreferencesUtil.getComicClose(this);
            if(!(ComicDownLoadUtil.isServiceRunning(this,"viva.reader.service.ComicDownloadService"))&&!isClose){
                if(intentService==null)  intentService=new Intent(this,ComicDownloadService.class);
                startService(intentService);
            }
            if(isClose&&popupwindow!=null&&popupwindow.isShowing()){
                popupwindow.dismiss();
                SharedPreferencesUtil.setComicClose(this,true);
                if(isregisterReceiver) unregisterReceiver();
            }
        }
    }

    private BroadcastReceiver broadcastReciver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast with this action inflates and shows a new popup, replacing the
            // popupwindow reference.
            if(intent.getAction().equals("ComicDownloadService")){
                    initPopWindowView();
            }
        }
    };

    private void registerReceiver(){
        IntentFilter mIntentFilter=new IntentFilter();
        mIntentFilter.addAction("ComicDownloadService");
        registerReceiver(broadcastReciver,mIntentFilter);
        isregisterReceiver=true;
    }

    private void unregisterReceiver(){
        if(broadcastReciver!=null&&isregisterReceiver){
            unregisterReceiver(broadcastReciver);
        }
        isregisterReceiver=false;
    }

    /**
     * Builds the popup at the bottom of parent. Both of its buttons go to onClick, and touches
     * outside it do not dismiss it.
     */
    public void initPopWindowView(){
        //初始化 pop后view
        View view=inflater.inflate(R.layout.view_popwindow_comic_download,null);
        //实例化popupWindow
        popupwindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        btnDownLoad=(Button)view.findViewById(R.id.pop_comic_down_btn);
        btnDownColse=(Button)view.findViewById(R.id.pop_comic_down_btnclose);
        TextView  tvSize=(TextView)view.findViewById(R.id.pop_comic_down_tvsize);
        tvSize.setText("7.5M");
        btnDownLoad.setOnClickListener(this);
        btnDownColse.setOnClickListener(this);
        popupwindow.setOutsideTouchable(false);
        popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Ties the service to screen state. Screen on restarts it under the same rule as onResume.
     * Screen off stops it and closes the popup with the flag saved, the same as the home key.
     */
    private void registerScreenListenerReceiver(){
        mScreenListener=new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                isClose=SharedPreferencesUtil.getComicClose(ComicPageActivity.this);
                if(!(ComicDownLoadUtil.isServiceRunning(ComicPageActivity.this,"viva.reader.service.ComicDownloadService"))&&!isClose){
                    if(intentService==null)  intentService=new Intent(ComicPageActivity.this,ComicDownloadService.class);
                    ComicPageActivity.this.startService(intentService);
                }
            }

            @Override
            public void onScreenOff() {
                if (ComicDownLoadUtil.isServiceRunning(ComicPageActivity.this,"viva.reader.service.ComicDownloadService"))
                stopService(new Intent(ComicPageActivity.this,ComicDownloadService.class));
                if(popupwindow!=null&&popupwindow.isShowing()){
                    popupwindow.dismiss();
                    SharedPreferencesUtil.setComicClose(ComicPageActivity.this,true);
                    if(isregisterReceiver) ComicPageActivity.this.unregisterReceiver();
                }
            }

            @Override
            public void onUserPresent() {

            }
        });


    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Only the "homekey" reason is acted on below.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {

                    // Home key: stops a running service and, if the popup is showing, closes it
                    // and saves the close flag.
                    if (ComicDownLoadUtil.isServiceRunning(ComicPageActivity.this,"viva.reader.service.ComicDownloadService"))
                        stopService(new Intent(ComicPageActivity.this,ComicDownloadService.class));
                    if(popupwindow!=null&&popupwindow.isShowing()){
                        popupwindow.dismiss();
                        SharedPreferencesUtil.setComicClose(ComicPageActivity.this,true);
                        if(isregisterReceiver) ComicPageActivity.this.unregisterReceiver();
                    }
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Releases each receiver and listener registered in onCreate, and clears the global
        // chapter list that onSucced fills.
        if(isregisterReceiver){
            unregisterReceiver();
        }
        mScreenListener.unregisterListener();
        unregisterReceiver(mHomeKeyEventReceiver);
        VivaApplication.listChapter.clear();
        super.onDestroy();
    }

}
