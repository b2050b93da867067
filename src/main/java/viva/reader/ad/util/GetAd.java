/*
 * Lazily created singleton that wraps the ad SDK's shared AdManager and plugs app services into
 * it. Those services are Glide-based image loading, the login and recharge screens, payment
 * signing for ad web pages, and music playback state from the home tab. Most methods forward to
 * the manager and return null, false or nothing while the static manager reference is null. After
 * destory, instance() builds the wrapper again and registers the listeners anew. It also builds
 * the user info map and user JSON that go along with SDK initialisation and ad detail pages, and
 * it holds two ad lists that callers set and read.
 */
package viva.reader.ad.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solnorix.activity.AdDetailActivity;
import com.solnorix.listeners.OnAppShareListener;
import com.solnorix.listeners.OnLoadImageListener;
import com.solnorix.listeners.OnMusicPlayListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.listeners.OnUserLoginOrPayListener;
import com.solnorix.listeners.OnVideoGradeSuccessListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;
import com.solnorix.widget.CustomerWebView;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.music.bean.MusicResultBean;
import viva.music.util.MediaPlayerUtil;
import viva.reader.R;
import viva.reader.ad.AdShareActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpAddressUtil;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;

public class GetAd {
    public static final String GET_FEED_AD_INDEX = "6";

    public static final String HEAT = "HEAT";
    public static final String BIZ_DIRECT = "BIZ_DIRECT";
    public static final String MAG_INTER = "MAG_INTER";
    public static final String FEED = "FEED";
    public static final String ICON = "ICON";
    public static final String INTER = "INTER";
    public static final String F_OPEN = "F_OPEN";
    public static final String H_OPEN = "H_OPEN";
    public static final String T_FOCUS = "T_FOCUS";
    public static final String BUTTON = "BUTTON";
    public static final String WORDS = "WORDS";
    public static final String HEAD_NAME = "HEAD_NAME";
    public static final String FOOT_BAN = "FOOT_BAN";
    public static final String ALL = "all";

    public static final int GET_REFRESH_DATA_SUCCESS = 2;
    public static final int REFRESH = 3;

    /**
     * Both references are static. instance() recreates the wrapper when mGetAd is null and re-runs
     * initAdManager when only mAM is null.
     */
    private static GetAd mGetAd;
    private static AdManager mAM;

    /**
     * 热点对象数据
     */
    private List<AdData> mHotViewList;
    /**
     * 头条对象数据
     */
    private List<AdData> mBannerViewList;

    /**
     * Private, so instance() is the only way to obtain the wrapper, and construction always
     * registers the listeners.
     */
    private GetAd() {
        initAdManager();
    }

    /**
     * Takes the AdManager singleton with the application context and registers three listeners on
     * it. This runs from the constructor, and again from instance() after the manager reference
     * was cleared.
     */
    public void initAdManager() {
        mAM = AdManager.getInstance(VivaApplication.getAppContext());
        mAM.setOnLoadImageListener(new OnLoadImageListener() {

            @Override
            public void loadImage(Context context, File file, ImageView imageView, int loadingDrawableId, int width, int height) {
                GlideUtil.loadImage(context, file, imageView, loadingDrawableId, width, height);
            }

            @Override
            public void loadImage(Context context, ImageView imageView, int loadingDrawableId, String imgUrl, String adStyle, boolean setCrop, int width, int height, boolean needDefaultImage) {
                // Cropped images load rounded, and the width, height and an AD flag travel in a
                // Bundle that is cleared afterwards. An empty adStyle loads a plain rounded image;
                // otherwise the color_04000000 colour and extra arguments are added. Uncropped
                // images go through loadAdImg, which gets 0 as the colour resource when adStyle is
                // empty and color_04000000 otherwise.
                if (setCrop) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("width", width);
                    bundle.putInt("height", height);
                    bundle.putBoolean("AD", true);
                    if (StringUtil.isEmpty(adStyle)) {
                        GlideUtil.loadRoundImage(context, imgUrl, imageView, bundle);
                    } else {
                        GlideUtil.loadRoundImage(context, imgUrl, 1f, R.color.color_04000000, imageView, 2, bundle);
                    }
                    bundle.clear();
                } else {
                    if (StringUtil.isEmpty(adStyle)) {
                        GlideUtil.loadAdImg(context, imgUrl, 1f, 0, imageView, needDefaultImage, adStyle);
                    } else {
                        GlideUtil.loadAdImg(context, imgUrl, 1f, R.color.color_04000000, imageView, needDefaultImage, adStyle);
                    }
                }
            }
        });
        mAM.setOnUserLoginOrPayListener(new OnUserLoginOrPayListener() {

            @Override
            public void userLogin(Context context) {
                // Only an Activity context can start the login screen, so calls with any other
                // context do nothing. The same holds for the recharge screen in pay.
                if (context instanceof Activity) {
                    UserLoginActivityNew.invoke(((Activity) context), null, 999);
                }
            }

            @Override
            public void pay(Context context) {
                if (context instanceof Activity) {
                    RechargeActivity.invokeForResult(((Activity) context), true);
                }
            }

            @Override
            public void paySign(final String signData, final WebView webView) {
                // Empty sign data or a missing WebView makes this return silently.
                if (StringUtil.isEmpty(signData) || webView == null) {
                    return;
                }
                // The user record is read on the calling thread, while signing and the JavaScript
                // call are posted to the WebView's thread. For example, signData "a=1" becomes
                // "a=1&token=" plus the user's token, and that string's classPaySign result is
                // passed to APPtoH5_sign. Any exception inside run is printed and dropped.
                final UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StringBuilder builder = new StringBuilder(signData);
                            builder.append("&token=").append(userInfoModel.getTk());
                            webView.loadUrl("javascript: APPtoH5_sign('" + MD5Util.classPaySign(builder.toString()) + "')");
                            builder.setLength(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        mAM.setOnMusicPlayListener(new OnMusicPlayListener() {
            @Override
            public void setData(String url, Context context) {
                // Every music callback depends on the home tab's static instance and does nothing
                // while it is null.
                if (TabHome.tabHomeInstance == null) {
                    return;
                }
                TabHome.tabHomeInstance.setmusicData(url, null);
            }

            @Override
            public void musicPause() {
                if (TabHome.tabHomeInstance == null) {
                    return;
                }
                try {
                    TabHome.tabHomeInstance.getMusicUtil().getMediaPlayerUtil().pause(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void sdkToH5Data(Context context) {
                if (TabHome.tabHomeInstance == null) {
                    return;
                }
                // Acts only when the context is an AdDetailActivity that has a WebView. It sends
                // URL-encoded UTF-8 JSON: isplay is true when the play status equals 3, id is the
                // current bean's id or "" when there is none, and current is the player position.
                if (context instanceof AdDetailActivity) {
                    CustomerWebView webView = ((AdDetailActivity) context).getmWebView();
                    if (webView != null) {
                        try {
                            MediaPlayerUtil mp = TabHome.tabHomeInstance.getMusicUtil().getMediaPlayerUtil();
                            if (mp != null) {
                                JSONObject object = new JSONObject();
                                object.put("isplay", mp.getPlayStatus() == 3);
                                MusicResultBean bean = mp.getBean();
                                object.put("id", bean == null ? "" : bean.id);
                                object.put("current", mp.getPosition());
                                webView.setSdkToH5(URLEncoder.encode(object.toString(), "utf-8"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the same JSON shape through the SDK's status listener. For example, true, "7" and 1200
     * encode {"isplay":true,"id":"7","current":1200}. Nothing happens when the manager or the
     * listener is missing, and errors are printed and swallowed.
     */
    public void setSdkToH5Data(boolean isPlay, String id, int current) {
        try {
            if (mAM != null) {
                if (mAM.getOnMusicPlayStatusSdkToH5Listener() != null) {
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("isplay", isPlay);
                        jb.put("id", id);
                        jb.put("current", current);
                        mAM.getOnMusicPlayStatusSdkToH5Listener().sdkToH5Data(URLEncoder.encode(jb.toString(), "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the wrapper on first use. If destory cleared only the manager after a caller kept a
     * reference, the next call still restores the listeners.
     */
    public static GetAd instance() {
        if (mGetAd == null) {
            mGetAd = new GetAd();
        }
        if (mAM == null) {
            mGetAd.initAdManager();
        }
        return mGetAd;
    }

    /**
     * Clears both static references so the next instance() starts fresh. The SDK itself is not
     * shut down here; exitAdSDK does that.
     */
    public void destory() {
        if (mAM != null) {
            mAM = null;
        }
        if (mGetAd != null) {
            mGetAd = null;
        }
    }

    /**
     * Runs at most once while config.initSDKCount is 0, and the counter is raised before the task
     * starts, so later calls return early. The manager is checked again inside the task because
     * destory may run between scheduling and execution. The endpoint and host come from
     * HttpAddressUtil.
     */
    public void initAdSdk(final String apiEndpointUrlNew) {
        if (mAM == null) {
            return;
        }
        if (VivaApplication.config.initSDKCount != 0) {
            return;
        } else {
            VivaApplication.config.initSDKCount++;
        }
        AppUtil.startUnnOnmerImportTask(new Runnable() {
            @Override
            public void run() {
                if (mAM == null) {
                    return;
                }
                mAM.initAdSDK(HttpAddressUtil.getApiEndpointUrlNew(),
                        HttpAddressUtil.getHosturlReleaseNew(),
                        getUserInfo(), new AdManager.OnInitResultListener() {

                            @Override
                            public void onResult(boolean success, String message) {

                            }
                        }, "cd");
            }
        });
    }

    public boolean getInterValid() {
        if (mAM == null) {
            return false;
        }
        return mAM.getInterValid();
    }

    public void setInterValid(boolean interValid) {
        if (mAM == null) {
            return;
        }
        mAM.setInterValid(interValid);
    }

    public AdView showInterView(Context context, OnShareListener onShareListener) {
        if (mAM == null) {
            return null;
        }
        return mAM.showInterView(context, onShareListener);
    }

    /**
     * Reports true when no manager exists.
     */
    public boolean getEnterHome() {
        if (mAM == null) {
            return true;
        }
        return mAM.getIsEnterHome();
    }

    public void setEnterHome(boolean enterHome) {
        if (mAM == null) {
            return;
        }
        mAM.setEnterHome(enterHome);
    }

    public void setAdScreenMode(int mode) {
        if (mAM == null) {
            return;
        }
        mAM.setAdScreenMode(mode);
    }

    public void setUserInfo() {
        if (mAM == null) {
            return;
        }
        mAM.setUserInfo(getUserInfo());
    }

    public void setOnVideoGradeSuccessListener(OnVideoGradeSuccessListener onVideoGradeSuccessListener) {
        if (mAM != null) {
            mAM.setOnVideoGradeSuccessListener(onVideoGradeSuccessListener);
        }
    }

    public int getOpenDataInterval() {
        // Multiplies the SDK value by 60000, treating it as minutes. For example, 5 becomes 300000
        // milliseconds.
        return mAM.getOpenDataInterval() * 60 * 1000;
    }

    public void setmHotViewList(List<AdData> list) {
        mHotViewList = list;
    }

    public List<AdData> getmHotViewList() {
        return mHotViewList;
    }

    public void setmBannerViewList(List<AdData> list) {
        mBannerViewList = list;
    }

    public List<AdData> getmBannerViewList() {
        return mBannerViewList;
    }

    /**
     * The map holds the current city, a fixed channel list and the app version. userId is added
     * only for a non-zero login id, so a logged-out user sends no userId key.
     */
    public HashMap<String, String> getUserInfo() {
        HashMap<String, String> userInfo = new HashMap();
        userInfo.put("area", VivaApplication.config.getCurrentCity());
        userInfo.put("channel", "50001,50002,50003");
        int userId = Login.getLoginId(VivaApplication.getAppContext());
        if (userId != 0) {
            userInfo.put("userId", "" + userId);
        }
        userInfo.put("version", VivaApplication.sVersion);
        return userInfo;
    }

    /**
     * 按频道和类型获取广告数据
     *
     * @param channel
     * @param type
     */
    public List<AdData> getAdDataByChannelAndTypeV2(Context context, String channel, String type, boolean... mustornot) {
        // Returns null when there is no manager, when the channel is empty, or when the channel
        // text contains 631589.
        if (mAM == null) {
            return null;
        }
        if (StringUtil.isEmpty(channel)) {
            return null;
        }
        if (channel.contains(String.valueOf(631589))) {
            return null;
        }
        // The flag defaults to true: only an explicit false as the first vararg passes false. A
        // call with no flag, or with true, passes true.
        if (mustornot != null && mustornot.length > 0) {
            if (!mustornot[0]) {
                return mAM.getAdDataByChannelAndTypeV2(context, channel, type, false);
            }
        }
        return mAM.getAdDataByChannelAndTypeV2(context, channel, type, true);
    }

    /**
     * 按频道查找广告数据
     *
     * @param context
     * @param channel
     */
    public List<AdData> getAdDataFindChannel(Context context, String channel, String initShow) {
        if (mAM == null) {
            return null;
        }
        if (StringUtil.isEmpty(channel)) {
            return null;
        }
        return mAM.getAdDataFindChannel(context, channel, initShow);
    }

    public AdData getShareOrRefrshData(String channel, String type) {
        return mAM.getShareOrRefrshData(channel, type);
    }

    public AdData getIconData(String channel, String type) {
        return mAM.getIconData(channel, type);
    }

    public List<AdData> getMagData(Context context, String channel) {
        if (mAM == null) {
            return null;
        }
        return mAM.getMagData(context, channel);
    }

    public AdView getHotView(Context context, String adId, AdHotView.OnShowPopupListener onShowPopupListener, AdHotView.OnHotAdViewListener onHotAdViewListener) {
        if (mAM == null) {
            return null;
        }
        return mAM.getHotView(context, adId, onShowPopupListener, onHotAdViewListener);
    }

    public AdView getMagView(Context context, AdData data) {
        if (mAM == null) {
            return null;
        }
        return mAM.getMagView(context, data);
    }

    public com.solnorix.manager.AdManager getAdManager() {
        if (mAM == null) {
            return null;
        }
        return mAM;
    }

    /*根据广告详情进入详情页*/
    public boolean forwardAdDetail(Context context, AdData data, OnShareListener onShareListener, boolean setProgress) {
        if (mAM == null) {
            return false;
        }
        // The fourth argument to the manager is always false here.
        return mAM.forwardAdDetail(context, data, onShareListener, false, setProgress);
    }


    /*根据广告详情进入详情页*/
    public boolean forwardAdDetailFromApp(Context context, String url, OnAppShareListener onShareListener, boolean setProgress, boolean refresh) {
        if (mAM == null) {
            return false;
        }
        // Sends login state, user id and install version. When a local user record exists it also
        // sends nickname, avatar, level and the gender from personal settings. On a JSON error the
        // keys already put are still sent. The share home page is derived from the same url.
        JSONObject jsonObject = new JSONObject();
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        try {
            jsonObject.put("login",String.valueOf(VivaApplication.config.isLogin()));
            jsonObject.put("userId",String.valueOf(Login.getLoginId(context)));
            jsonObject.put("installversion",VivaApplication.sVersion);
            if(null != user){
                jsonObject.put("nickname",user.getNickName());
                jsonObject.put("avatar",user.getUser_image());
                jsonObject.put("level",String.valueOf(user.getLvl()));
                jsonObject.put("gender",String.valueOf(SharedPreferencesUtil.getPersonalSettingsSex(context,user.getId())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mAM.forwardAdDetailFromApp(context, url, onShareListener, setProgress, refresh, CommonUtils.shareHomePage(url), jsonObject.toString());
    }

    /*刷新WebView广告数据*/
    public void refershWebviewAdData(Context context) {
        if (mAM == null) {
            return;
        }
        // Builds the same user JSON as forwardAdDetailFromApp and stores it in android_url of the
        // current ad data. It uses the AdManager instance for the given context rather than the
        // cached reference.
        JSONObject jsonObject = new JSONObject();
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        try {
            jsonObject.put("login",String.valueOf(VivaApplication.config.isLogin()));
            jsonObject.put("userId",String.valueOf(Login.getLoginId(context)));
            jsonObject.put("installversion",VivaApplication.sVersion);
           if(null != user){
               jsonObject.put("nickname",user.getNickName());
               jsonObject.put("avatar",user.getUser_image());
               jsonObject.put("level",String.valueOf(user.getLvl()));
               jsonObject.put("gender",String.valueOf(SharedPreferencesUtil.getPersonalSettingsSex(context,user.getId())));
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdManager.getInstance(context).mCurrentAdData.android_url = jsonObject.toString();
    }

    /**
     * Returns null for null data. Each field is null while the manager reference is cleared.
     */
    public ShareModel adDataToShareModel(AdData data) {
        if (data == null) {
            return null;
        }

        ShareModel model = new ShareModel(1);
        model.title = getShareTitle(data);
        model.imageUrl = getShareImgUrl(data);
        model.link = getShareUrl(data);

        return model;
    }

    public void adShare(Context context, AdData data) {
        AdShareActivity.instance(context, data);
    }

    public String getShareTitle(AdData data) {
        if (mAM == null) {
            return null;
        }
        return mAM.getShareTitle(data);
    }

    public String getShareImgUrl(AdData data) {
        if (mAM == null) {
            return null;
        }
        return mAM.getShareImgUrl(data);
    }

    public String getShareUrl(AdData data) {
        if (mAM == null) {
            return null;
        }
        return mAM.getShareUrl(data);
    }

    public void closeAdWindow() {
        if (AdShareActivity.instance != null) {
            // Pops the back stack until it is empty, stopping early if a pop reports nothing
            // popped, so the loop cannot spin. It then finishes the share activity.
            while (AdShareActivity.instance.getFragmentManager().getBackStackEntryCount() > 0) {
                if (!AdShareActivity.instance.getFragmentManager().popBackStackImmediate()) break;
            }
            AdShareActivity.instance.finish();
        }
    }

    public void dismissPopupWindow(){
        if (mAM == null) {
            return;
        }
        mAM.dismissPopupWindow();
    }

    public void exitAdSDK() {
        if (mAM == null) {
            return;
        }
        mAM.exitAdSDK();
    }
}
