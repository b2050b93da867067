/*
 * Keeps app-wide settings and short-lived UI state. Persisted values go into a private
 * SharedPreferences file named "save_red_point_or_others_config", written through one editor made
 * in the constructor, so the constructor must run before any getter or setter. In-memory state
 * sits in plain fields: screen density, message counters, the mem flag map and lists. The helpers
 * use this state to decide on the update prompt, show the progress dialog, load the header icon
 * and check login. Some methods read or reset VivaApplication.config instead of this, so they act
 * on the application's shared instance.
 */
package viva.reader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.bean.CalendarBean;
import viva.reader.bean.PhotoInfo;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.PersonalizedInfo;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.UserPersonalInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.Dialog_Progress;

public class Config {

    public final String HeadIcon = "http://img.reader-cdn.example/pic/do_not_delete/icon/0524miao90.png";

    public static final int FROM_OTHER = 1000;
    public static final int FROM_HOT_MEDIA = 1001;

    public static final String FONT_PATH_FZSSJW = "fonts/FZSSJW.TTF";
    public static final String KEY_TEXTSIZE = "textsize";

    public static final int TEXTSIZE_SMALL = 1;
    public static final int TEXTSIZE_LARGE = 2;
    public static final int TEXTSIZE_HUGE = 3;
    public static final int TEXTSIZE_SURPASS = 8;
    public static final int TEXTSIZE_VERY = 7;
    public static final int TEXTSIZE_MEDIUM = 9;

    public static final int WX_PARSE_USERINFO_FINISH = 11;

    public static final int WX_PARSE_USERINFO_ERRO = 12;

    public static final int WX_GET_OPENID_FINISH = 13;

    public static final String MINE_ITEM_BROADCAST_FINAL = "viva.reader.mine_item_broadcast_final";
    public static final String THREE_VIEW_HEADER_BROADCAST_FINAL = "viva.reader.three_view_header_broadcast_final";

    public static final int REQUEST_CODE = 12306;

    /**
     * Boolean flags kept only in memory by integer key; setMemKey writes them, getAllMemKey reads
     * them and clearMap drops them all.
     */
    private HashMap<Integer, Boolean> mem = new HashMap<Integer, Boolean>();

    public static final int CONNECT_ERR_404 = 404;
    public static final int CONNECT_OK = 200;

    public static final int WX_CHECK_TOKEN_OK = 200;
    public static final int WX_CHECK_TOKEN_ERR = 404;

    /**
     * Static, so every Config instance shares one cached density; 0 means not yet read, and
     * getDensity fills it on first use.
     */
    public static float density = 0;

    public static int densityDpi = 0;

    public String mSearchKeyWord;

    public static final String INTERNEST_KEY = "internest_key";
    public static final String DISCOVER_KEY = "discover_key";
    public static final String MINE_KEY = "mine_key";
    public boolean isReceiveGiftPackage = true;
    public int toWhereIndexTag = -1;
    public static boolean isFromShare = false;

    /**
     * Created lazily by getTencent; it stays null until the first call.
     */
    private Tencent mTencent = null;

    /**
     * Both are opened once in the constructor, and every persisted setter writes through this
     * single shared editor.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;

    public static String selfMapKey = "self_media";
    public static final String isNeedShow = "isNeedShowThreeViewRedPoint";
    public static final String PHOTO_LIST = "photo_list";

    public boolean isDownloaderPage = false;
    public UserPersonalInfo mUserPersonalInfo;

    public static final String SHARE_PAGE_TYPE = "sharePage";
    public static final String SHOW_SHARE_BTN = "showShareBtn";
    public int count = 0;

    public boolean isTrade = false;
    public static final String REQ = "^[a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]|…|[wap.]|[www.]|[blog.]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[（]|[——]|[）]|[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[“]|[_]|[=]|[\"]|[”]|" + "@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$";

    public boolean isAdShare = false;
    public boolean isBackground = false;
    public static boolean isExit;

    public static final int CLICK_ME_ITEM = 0xff00;
    public int initSDKCount = 0;
    public boolean showUpdate = false;

    public static final String SHARE_NAME = "shareimg1";
    public String adShareDefaultContent = "畅享文化的APP。";
    Dialog_Progress.Builder dialog;
    public PersonalizedInfo personalizedInfo;
    
    public static final  String MAX_PICK_COUNT = "max_pick_num";
    
    public Boolean isFeedLive4GShow = true;
    public ShareModel shareModel;

    public static final String PREF_ARTICLE_SETTING  = "pref_article_setting";

    public CalendarBean dailySignatureData;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The three lists are created here, so clearData and callers
     * can clear or fill them without null checks.
     */
    public Config(Context context) {
        sp = context.getSharedPreferences("save_red_point_or_others_config", 0);
        edit = sp.edit();
        isReceiveGiftPackage = true;
        photoList = new ArrayList<PhotoInfo>();
        mPhotoPathList = new ArrayList<String>();
        mTopicSearchResultList = new ArrayList<TopicItem>();
        headDataShow = true;
    }

    /**
     * Returns 0 when no count has been stored yet.
     */
    public long getErrorBackCount() {
        return sp.getLong("error_back_to_server_count", 0);
    }

    public void setErrorBackCount(long count) {
        edit.putLong("error_back_to_server_count", count);
        edit.apply();
    }

    /**
     * Width and height are read from DeviceUtil on every call and, unlike density, are not cached.
     */
    public int getWidth() {
        return DeviceUtil.getScreenWidth(VivaApplication.getAppContext());
    }

    public int getHeight() {
        return DeviceUtil.getScreenHeight(VivaApplication.getAppContext());
    }

    /**
     * After this runs, getAllMemKey returns false for every key.
     */
    public void clearMap() {
        if (mem != null) {
            Iterator<Map.Entry<Integer, Boolean>> it = mem.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Boolean> next = it.next();
                mem.put(next.getKey(), false);
            }
            mem.clear();
        }
    }

    public void setMemKey(int key, boolean value) {

        mem.put(key, value);
    }

    /**
     * True only when the key was set and holds true. After setMemKey(5, true), key 5 gives true
     * and an unset key 6 gives false.
     */
    public boolean getAllMemKey(int key) {
        return (mem.containsKey(key) && mem.get(key));
    }

    /**
     * On the first call density is 0, so it is read from DeviceUtil, say 3.0; later calls return
     * 3.0 without asking again.
     */
    public float getDensity() {
        if (density == 0) {
            density = DeviceUtil.getDensity(VivaApplication.getAppContext());
        }
        return density;
    }

    /**
     * Writes the shared static, so the new value is seen through every instance.
     */
    public void setDensity(float density) {
        Config.density = density;
    }

    public int getDensityDpi() {
        if (densityDpi == 0) {
            densityDpi = DeviceUtil.getDensityDpi(VivaApplication.getAppContext());
        }
        return densityDpi;
    }

    public void setDensityDpi(int densityDpi) {
        Config.densityDpi = densityDpi;
    }

    /**
     * Built once with AppConfig.QQ_APP_ID and the application context; later calls return the same
     * object.
     */
    public Tencent getTencent() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(AppConfig.QQ_APP_ID,
                    VivaApplication.getAppContext());
        }
        return mTencent;
    }

    /**
     * Uses commit, which writes synchronously, while most other setters here use apply.
     */
    public void setCstsData(String data) {
        edit.putString("csts_data", data);
        edit.commit();
    }

    public String getCstsData() {
        // Both csts getters fall back to "1" when nothing was stored.
        return sp.getString("csts_data", "1");
    }

    public void setCstsAdData(String data) {
        edit.putString("csts_ad_data", data);
        edit.commit();
    }

    public String getCstsAdData() {
        return sp.getString("csts_ad_data", "1");
    }

    /**
     * Empty or null values are ignored, so the previously stored token stays. This setter cannot
     * clear it, and the same holds for the openid setter.
     */
    public void setWxAccessToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            edit.putString("wx_access_token", token);
            edit.apply();
        }
    }

    public String getWxAccessToken() {
        return sp.getString("wx_access_token", "");
    }

    public void setWxOpenId(String openid) {
        if (!TextUtils.isEmpty(openid)) {
            edit.putString("wx_openid", openid);
            edit.apply();
        }
    }

    public String getWxOpenId() {
        return sp.getString("wx_openid", "");
    }

    /**
     * Returns the stored size, or TEXTSIZE_LARGE (2) when none was saved.
     */
    public int getDefaultFontSize() {
        return getFontSize();
    }

    public void setFontSize(int textSize) {
        edit.putInt(KEY_TEXTSIZE, textSize).apply();
    }

    private int getFontSize() {
        return sp.getInt(KEY_TEXTSIZE, Config.TEXTSIZE_LARGE);
    }

    private void setTabIsNeedShow(String tag, boolean state) {
        edit.putBoolean(tag, state);
        edit.apply();
    }

    /**
     * Unset tags read as false.
     */
    public boolean getTabIsNeedShow(String tag) {
        return sp.getBoolean(tag, false);
    }

    /**
     * Ids 0, 1 and 2 map to the interest, discover and mine tab keys, and 4 (the mine tab in
     * TabHome) to the mine key too; other ids store nothing, but the tab home is still asked to
     * refresh.
     */
    public void saveTabState(int id, boolean state) {
        if (id == 0)
            setTabIsNeedShow(INTERNEST_KEY, state);
        else if (id == 1) {
            setTabIsNeedShow(DISCOVER_KEY, state);
        } else if (id == 2 || id == 4) {
            setTabIsNeedShow(MINE_KEY, state);
        }

        // The tab home is refreshed only when an instance exists. The id is passed through
        // unchanged, including ids that stored nothing.
        if(TabHome.tabHomeInstance != null){
            TabHome.tabHomeInstance.isNeedShow(id);
        }
    }

    private int sysMsgCount = 0;
    private int dynamicMessageCount = 0;
    private int awardId = 0;
    private boolean headDataShow = true;
    public boolean isFromH5Link = false;
    public ArrayList<PhotoInfo> photoList ;
    public ArrayList<String> mPhotoPathList;
    public ArrayList<TopicItem> mTopicSearchResultList;
    /**
     * Returns true only when it starts UpdateActivity. It returns false at once if that screen is
     * already showing, and it needs an update model whose isUpd is true.
     */
    public boolean updateLogic(Context context) {
        if (UpdateActivity.isShowing) {
            return false;
        }

        UpdateInfoModel mode = VivaApplication.getUser(context).getUpdateInfoModel();

        if (mode != null && mode.isUpd()) {

            // For type 0 the prompt is capped per version. A separate preferences file holds a
            // count keyed by the version string, and a count above 2 suppresses the prompt.
            if (mode.getType() == 0) {
                SharedPreferences sp = context.getSharedPreferences("update_preference", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING);
                // A version not yet in the file wipes the file first, so counts for older versions
                // are dropped and the new version reads 0.
                if (!sp.contains(mode.getVersion())) {
                    sp.edit().clear().apply();
                }
                int currentCount = sp.getInt(mode.getVersion(), 0);
                // A stored count of 3 returns false, while 2 or less goes on; this method only
                // reads the count and never raises it.
                if (currentCount > 2) {
                    return false;
                }
            }

            // Only data types 1 and 2 launch the screen, and only while the application-wide
            // config has showUpdate false.
            if ((mode.getDataType() == 2 || mode.getDataType() == 1) && !VivaApplication.config.showUpdate) {

                Intent intent = new Intent(context, UpdateActivity.class);
                intent.putExtra("from_me", false);
                Bundle bundle = new Bundle();
                // The model travels as a Serializable under "updatemodel", with from_me set to
                // false.
                bundle.putSerializable("updatemodel", mode);
                intent.putExtras(bundle);
                context.startActivity(intent);

                return true;
            }
        }

        return false;
    }

    public boolean mathMeTabRedPointNeedShow(){
        if(getNeedShow()){
            return true;
        }
        return false;
    }
    
    /**
     * The key is the user id followed by "needShow", so id 42 uses "42needShow". Nothing is
     * written when the model's popularize value is empty.
     */
    public void setNeedShow(UserInfoModel model,boolean state){
        if(!TextUtils.isEmpty(model.getPopularize())){
            edit.putBoolean(model.getId()+"needShow", state);
            edit.apply();
        }
    }
    
    /**
     * Looks up the logged-in user through the user DAO. A missing user gives false; otherwise the
     * per-user flag is returned, defaulting to false.
     */
    public boolean getNeedShow(){
        
        UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
        if (userInfo == null) {
            return false;
        }
        return sp.getBoolean(userInfo.getId()+"needShow", false);
    }
    
    public void setUserType(int type){
        edit.putInt("userinfo_type", type);
        edit.apply();
    }
    public int getUserType(){
        return sp.getInt("userinfo_type", 0);
    }

    public static final String FROM_ME = "from_me";
    public static final String FROM_WHERE = "from_where";
    public static final String NEED_SHOW = "need_show";

    public Boolean isFirstRefreshMine = true;
    /**
     * Reads the logged-in user's image URL and type from the content provider inside a task given
     * to AppUtil.startUnImportTask. It then updates the view through runOnUiThread, so the context
     * must be an Activity for that cast to work.
     */
    public void loadHeadIcon(final Context context, final ImageView user_header) {
        if ((context == null)) {
            return;
        }

        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                final MeUserInfo mMeInfo = new MeUserInfo();
                Cursor cursor = null;
                try {
                    String valStr = "" + Login.getLoginId(VivaApplication.getAppContext());
                    cursor = context.getContentResolver().query(VivaDBContract.USER_URI, null,
                            "user_id =?",
                            new String[]{
                                    valStr
                            }, null);
                    // Only the first matching row is read; with no match, mMeInfo keeps its
                    // initial field values.
                    if (cursor != null && cursor.moveToFirst()) {
                        mMeInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
                        mMeInfo.mType = cursor.getInt(cursor.getColumnIndex("user_type"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Types above 1 count as logged in: a URL loads through GlideUtil and an
                        // empty one shows the logged-in default. Types 1 and below show the
                        // logged-out default.
                        if (mMeInfo.mType > 1) {
                            if (TextUtils.isEmpty(mMeInfo.mImgUrl)) {
                                user_header.setImageResource(R.drawable.me_default_img_login);
                            } else {
                                GlideUtil.loadUserImg(context,
                                        mMeInfo.mImgUrl,
                                        1.0f,
                                        user_header, 2);
                            }
                        } else {
                            user_header.setImageResource(R.drawable.me_default_img_unlogin);
                        }
                    }
                });
            }
        });
    }

    /** 夜间主题 */
    public boolean isNightMode() {
        return SharedPreferencesUtil.getTheme();
    }

    /**
     * Logged in means a stored user whose type is 2, 3, 4 or 5; a missing user or any other type
     * gives false.
     */
    public boolean isLogin() {
        UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
        if (userInfoModel == null) {
            return false;
        }
        int type = userInfoModel.getUser_type();
        return (type == 2 || type == 3
                || type == 4 || type == 5);
    }

    /**
     * Returns 35.3% of the screen height, rounded: a 1920-pixel screen gives 677.76, which becomes
     * 678.
     */
    public int getListHeaderHeight(){
        return (int) Math.round(VivaApplication.config.getHeight()*0.353);
    }

    /**
     * Builds FrameLayout params, matching a layout whose parent is a FrameLayout, at full width
     * and header height.
     */
    public void setLayoutParams(RelativeLayout layout){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getListHeaderHeight());
        layout.setLayoutParams(params);
    }
    /**
     * Gives the same height as AbsListView params, for a view placed inside a list.
     */
    public void setNullLayoutHeight(View nullview){
        AbsListView.LayoutParams nullParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getListHeaderHeight());
        nullview.setLayoutParams(nullParams);
    }
    
    public void setCommunityRedState(boolean state){
        edit.putBoolean("community_red_point_state", state);
        edit.apply();
    }
    
    public boolean getCommunityRedState(){
        // Defaults to true, so the community red point shows until the state is set to false.
        return sp.getBoolean("community_red_point_state", true);
    }
    
    /**
     * msg is a string resource id, resolved through the application context. Any earlier dialog is
     * dismissed first, so at most one is open at a time.
     */
    public void showDialogP(int msg,Context context) {
        if(dialog != null){
            dialog.dismiss();
        }

        // A null context becomes the application context, which is not an Activity, so the check
        // below returns and no dialog appears.
        if(context == null){
            context = VivaApplication.getInstance().getApplicationContext();
        }
        
        // The context must be an Activity. When it is not, or the Activity is finishing, no dialog
        // is built, and the old one has already been dismissed.
        if(!(context instanceof Activity) || ((Activity)context).isFinishing()){
            return;
        }
        
        dialog = new Dialog_Progress.Builder(context);
        dialog.setMessage(VivaApplication.getAppContext().getString(msg));
        // A failure while showing is printed and not rethrown.
        try {
            dialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Behaves like the resource-id variant but takes the message text directly.
     */
    public void showDialogP(String msg, Context context) {
        if(dialog != null){
            dialog.dismiss();
        }
        if(context == null){
            context = VivaApplication.getInstance().getApplicationContext();
        }

        if(!(context instanceof Activity) || ((Activity)context).isFinishing()){
            return;
        }
        dialog = new Dialog_Progress.Builder(context);
        dialog.setMessage(msg);
        try {
            dialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Clearing the field lets the next show call skip the dismiss step.
     */
    public void dismissDialogP(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
    
    private final String CURRENT_CITY_NAME = "current_city_name";
    /**
     * Empty names are ignored, and getCurrentCity returns "" until a name is stored.
     */
    public void setCurrentCity(String name){
        if(!TextUtils.isEmpty(name)){
           edit.putString(CURRENT_CITY_NAME, name).apply();
        }
    }
    public String getCurrentCity(){
        return sp.getString(CURRENT_CITY_NAME, "");
    }
    
    public static final String CITY_CACHE_DATA = "viva_city_cache_data";
    public static final String CITY_ADD_IN_SYN = "city_add_in_syn";
    
    /**
     * Sorts in place by ascending special index, so indices 3, 1, 2 become 1, 2, 3.
     * Collections.sort is stable, so equal indices keep their order.
     */
    public void sort(ArrayList<Subscription> subs){
        Collections.sort(subs, new MyCompair());
    }
    
    class MyCompair implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
            // Null elements compare as equal instead of throwing.
            if((lhs == null || rhs == null)){
                return 0;
            }
            
            Subscription sub1 = (Subscription) lhs;
            Subscription sub2 = (Subscription) rhs;
            
            if((sub1 == null || sub2 == null)){
                return 0;
            }
            
            if(sub1.getSpecialIndex() > sub2.getSpecialIndex()){
                return 1;
            }else  if(sub1.getSpecialIndex()< sub2.getSpecialIndex()){
                return -1;
            }else{
                return 0;
            }
        
        }
        
    }
    
    public static int CLASS_LIVE_APPID = 1400184153;
    
    /**
     * Scans up to 100 running tasks for one whose top and base activities both belong to
     * viva.reader. With isSingle true, such a task needs more than one activity; a task holding
     * exactly 1 gives false for isSingle true but true for isSingle false.
     */
    public boolean isAppRunning(Context context,boolean isSingle){
        boolean state = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for(ActivityManager.RunningTaskInfo info : list){
            if(info.topActivity.getPackageName().equals("viva.reader")
                    && info.baseActivity.getPackageName().equals("viva.reader")){
                if(info.numActivities > 1){
                    state = true;
                    break;
                }else if(info.numActivities == 1 && !isSingle){
                    state = true;
                    break;
                }
            }
        }
        return state;
    }
    
    /**
     * The target is the given name inside viva5/testuser under the app's files directory.
     */
    public void deleteFile(String name) throws IOException {
        File root = new File(VivaApplication.getAppContext().getFilesDir(), "viva5/testuser");

        File file = new File(root, name);
        if (file.exists()) {
            file.createNewFile();
        }
        file.delete();
    }
    
  public static final String ACTION_ODP_VIEW = "viva.intent.action.odp_view"; 
  
    public String fileNameServer = "subInfo.txt";
    public String fileNameDB = "subInfoDB.txt";
    public String fileNameWX_err = "WX_err.txt";
    public String fileNameWX_ok = "WX_ok.txt";
    public String fileNameWX_finish = "WX_finish.txt";
    public String fileNameWX_parse_err = "WX_finish_parse_err.txt";
    
    /**
     * Appends rather than overwrites. Each call adds five newlines, a millisecond timestamp and
     * the given text to the named file in viva5/testuser, creating the folder when needed. Nothing
     * is written unless external storage reports mounted, and errors are printed and swallowed.
     */
    public String saveLoginInfo2File(String mJsonResult,String fileName) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File root = new File(VivaApplication.getAppContext().getFilesDir(), "viva5/testuser");
                if (!root.exists()) {
                    root.mkdirs();
                }
                File file = new File(root, fileName);
                if (file.exists()) {
                    file.createNewFile();
                }
                String curData = "\n\n\n\n\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis()))
                        + "\n" + mJsonResult;
                FileOutputStream out = new FileOutputStream(file,true);
                out.write(curData.getBytes());
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static final String UPDATE_ACTION = "update_launcher_action";
    /**
     * Empty codes are ignored; getWXCode falls back to VivaApplication.WX_CODE when nothing is
     * stored.
     */
    public void setWXCode(String code){
        if(TextUtils.isEmpty(code)){
            return;
        }
        edit.putString("wx_app_code", code);
        edit.apply();
    }
    public String getWXCode(){
        return sp.getString("wx_app_code", VivaApplication.WX_CODE);
    }
    
    public static final int SHOW_PROGRESS = 250;
    
    /**
     * A time of 0 is ignored, so the stored value cannot be reset to 0 here; getLastTime returns 0
     * only when nothing was ever stored.
     */
    public void setLastTime(long time){
        if(time == 0){
            return;
        }
        edit.putLong("pull_server_save_last_time",time);
        edit.apply();
    }
    
    public long getLastTime(){
        return sp.getLong("pull_server_save_last_time", 0);
    }
    
    /**
     * The message counters and award id live only in memory and are not written to preferences.
     */
    public void setSysMsgCount(int count){
        sysMsgCount = count;
    }
    
    public int getSysMsgCount(){
        return sysMsgCount;
    }
    
    public void setDynamicMessageCount(int count){
        dynamicMessageCount = count;
    }
    public int getDynamicMessageCount(){
        return dynamicMessageCount;
    }
    
    public void setAwardId(int awardId){
        this.awardId = awardId;
    }
    public int getAwardId(){
        return awardId;
    }
    
    public void setHeadDotState(boolean state){
        headDataShow = state;
    }
    
    public boolean getHeadDotState(){
        return headDataShow;
    }
    
    /**
     * True when either count is positive; zero or negative counts mean no red point.
     */
    public boolean isShowRedPoint(){
        return sysMsgCount > 0 || dynamicMessageCount > 0;
    }
    public static boolean redDotKeep;
    public static final String OPEN_FROM_PUSH = "content_open_from_push";
    
    public static final int IS_FROM_OTHER = -1;
    public static final int IS_FROM_INTERNEST  = 1;
    public static final int IS_FROM_MAG        = 2;
    public static final int IS_FROM_DISCOVER   = 3 ;
    public static final int IS_FROM_COMMUNITY  = 4;
    public static final int IS_FROM_MY         = 5;
    
    public static final int IS_MEDIA          = 10;
    
    public static final int IS_TO_OTHER = -1;
    
    public static final int TASK_NOT_FINISH = -7204;//完成任务条件不足
    public static final int TASK_GET_REWARD_ERR = -7203;//完成任务领取奖励失败
    
    public static final  String COMMUNITY_NOTIFY = "community_notify";
    
    public static final int MYCOLLECTION_FRAGMENT = 1;
    public static final int SIGNE_FRAGMENT = 2;
    public static final int PROPERTYSHOP_FRAGMENT = 3;
    public static final int FEEDBACK_FRAGMENT = 4;
    public static final int SETTING_FRAGMENT = 5;
    public static final int FEEDBACK_FRAGMENT_ALL = 6;
    
    /**
     * Resets transient state on VivaApplication.config, which may not be this instance: counters,
     * flags and the search word. The three lists stay allocated but are emptied, and persisted
     * preferences are left untouched.
     */
    public void clearData(){
        VivaApplication.config.initSDKCount = 0; 
        VivaApplication.config.showUpdate = false;
        VivaApplication.config.mPhotoPathList.clear();
        VivaApplication.config.mTopicSearchResultList.clear();
        VivaApplication.config.mSearchKeyWord = null;
        VivaApplication.config.isBackground = false;
        VivaApplication.config.count = 0;
        VivaApplication.config.toWhereIndexTag = -1;
        VivaApplication.config.isFromH5Link = false;
        VivaApplication.config.photoList.clear();
    }

}
