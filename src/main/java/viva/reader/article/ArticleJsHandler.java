/*
 * Connects JavaScript in an article or record-set web page to the native screen that hosts it.
 * Each @JavascriptInterface method can be called from page script once the object is added to a
 * WebView. Most of them move to the UI thread and then choose an action by the runtime type of the
 * activity passed to the constructor. Each matching setX method returns a "javascript:" snippet
 * that defines a page function of about the same name; that function reports a call by navigating
 * to a 'js-' URL whose arguments are joined by '____'. articleInfo stores the parsed article in a
 * shared field that fromjp and interfix read later, so those two depend on it having run first.
 * The setters for source, tag, record id, edit flag, fragment and web view must run before the
 * page events that read them.
 */
package viva.reader.article;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.activity.VideoActivity;
import viva.reader.activity.WebActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.article.QrCodeIdentifyDialog;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.activity.RankingActivity;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.meta.CommentModel;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.activity.RecordSetAddArticleActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.fragment.RecordSetPageFragment;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.IntentActionUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.CustomArticleWebView;
import viva.reader.widget.ToastUtils;

/**
 * Holds no threading state of its own. The activity reference never changes after construction,
 * and every other field is either written by a setter or written from page script.
 */
public class ArticleJsHandler {
    /**
     * The only route to the UI. Almost every handler posts through its runOnUiThread and chooses
     * its action with instanceof checks against this object.
     */
    private FragmentActivity mActivity;
    /**
     * Stays null until articleInfo parses its JSON successfully. If a later parse fails, the
     * previous article is kept, because the assignment happens only after the constructor returns.
     */
    private NewsModel model = null;
    /**
     * Passed unchanged into ArticleModel.normalArticle when interfix opens a related article,
     * together with source.
     */
    private String tagid;
    private String source;
    /**
     * Given to RecordSetAddArticleActivity.invoke by btnAddArticle. It is not validated, so it
     * must be set before the page can raise that event.
     */
    private String recordId;
    /**
     * btnAddArticle passes the negation of this flag, so true here reaches the add-article screen
     * as false.
     */
    private boolean isEditext;
    /**
     * Receives createAd from H5toAPP_Exposure whatever the host type is. articleInfo and clickad
     * reach it only when the host is a RecordSetActivity.
     */
    private RecordSetPageFragment fragment;
    /**
     * Read only by vivaAudioSdk_H5toAPP_State, which does nothing while this is null.
     */
    private CustomArticleWebView customArticleWebView;
    /**
     * Written from page script through H5toAPP_authorTop. The int the page sends is widened to
     * float, and the field is public so host code can read it directly.
     */
    public float authorTop;
    /**
     * Written directly on the bridge thread by getShareImgUrl; nothing else in this class changes
     * it.
     */
    public String shareImgUrl;


    /**
     * REPLY, COPY and REPORT are compared with the "action" key of the JSON that h5toapp_cnt
     * receives. A missing key reads as 0, which matches none of them.
     */
    private static final int REPLY = 1;
    private static final int COPY = 2;
    private static final int REPORT = 3;
    /**
     * Public, unlike the other three codes. In action() it goes down the same reply path as REPLY.
     */
    public static final int COMMENT = 4;
    /**
     * Used as the article key in two places: when rynum updates a RecordSetActivity, and as the
     * extra argument to ReportActivity in report().
     */
    private String mArticleId;
    public void setmArticleId(String mArticleId){
        this.mArticleId = mArticleId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public void setFragment(RecordSetPageFragment fragment){
        this.fragment = fragment;
    }

    public RecordSetPageFragment getFragment(){
        return fragment;
    }

    public void setRecordId(String id){
        this.recordId = id;
    }

    public String getRecordId(){
        return recordId;
    }

    public void setEditext(boolean isEditext){
        this.isEditext = isEditext;
    }

    public boolean isEditext(){
        return isEditext;
    }
    public void setCustomArticleWebView(CustomArticleWebView customArticleWebView) {
        this.customArticleWebView = customArticleWebView;
    }

    /**
     * The activity may be null; most handlers then return early. Everything dispatched later
     * depends on the runtime type of this argument.
     */
    public ArticleJsHandler(FragmentActivity activity){
        this.mActivity = activity;
    }

    /**
     * Only stores the URL the page supplies. Because only a field is written, no hop to the UI
     * thread is needed.
     */
    @JavascriptInterface
    public void getShareImgUrl(String imgUrl){
        this.shareImgUrl = imgUrl;
    }

    /**
     * Starts VideoActivity straight from the calling thread with the URL as given. v5_video
     * URL-decodes its argument first; this method does not.
     */
    @JavascriptInterface
    public void getVideoUrl(String videoUrl) {
        VideoActivity.invoke(mActivity,videoUrl);
    }

    /**
     * Like every setX generator here, this returns script to be loaded into the page. The defined
     * function turns a call such as getVideoUrl('a.mp4') into navigation to
     * 'js-getVideoUrl____a.mp4'.
     */
    public String setVideoUrl(){
        return "javascript:function getVideoUrl(videoUrl){var url = 'js-getVideoUrl____'+videoUrl;document.location = url;}";
    }


    /**
     * Only uri is used. It is URL-decoded on the UI thread before VideoActivity starts, so an
     * encoded value arrives as a plain address.
     */
    @JavascriptInterface
    public void v5_video(final String uri, final String adid, final String str) {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoActivity.invoke(mActivity, URLDecoder.decode(uri, "UTF-8"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    public String setVideo(){

        // The snippet appends the three arguments in order, uri, adid and str, each preceded by
        // '____'.
        return "javascript:function v5_video(uri,adid,str){var url = 'js-video____'+uri+'____'+adid+'____'+str;document.location = url}";
    }


    /**
     * Runs on the bridge thread without posting to the UI thread. Both checks are independent: an
     * ArticleActivity host and a set fragment can each receive createAd from the same call.
     */
    @JavascriptInterface
    public void H5toAPP_Exposure(){
        if(mActivity!=null&&mActivity instanceof ArticleActivity){
            ((ArticleActivity) mActivity).createAd();
        }
        if (fragment!=null){
            fragment.createAd();
        }

    }
    public String setH5toAPP_Exposure(){
        return "javascript:function H5toAPP_Exposure(){var url = 'js-H5toAPP_Exposure';document.location = url;}";
    }

    /**
     * Chooses between handing the link to the system and showing it in the app. The link goes to
     * the system only when the raw string ends in ".apk" and its decoded form is an http or https
     * URL.
     */
    @JavascriptInterface
    public void open_url(final String url) {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(url.endsWith(".apk") && URLUtil.isNetworkUrl(URLDecoder.decode(url, "UTF-8"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The Uri is built from the undecoded string, exactly as the page sent it.
                        intent.setData(Uri.parse(url));
                        mActivity.startActivity(intent);
                    } else {
                        WebActivity.invoke(mActivity, url, null);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    public String setOpenUrl(){
        return "javascript:function openurl(url){var ourl = 'js-openurl____'+url;document.location = ourl;}";
    }

    @JavascriptInterface
    public void onurl(final String url ) {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
            }
        });
    }
    public String setOnurl(){
        return "javascript:function onurl(url){var furl = 'js-onurl____'+url;document.location = furl;}";
    }


    /**
     * Hands the image list and the position the page reports to the gallery screen. A
     * RecordSetActivity in local mode also passes the record set's id.
     */
    @JavascriptInterface
    public void img_info(final int imgData, final String[] imgUrls) {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The local-mode check needs both conditions. Any other host, or a record set that
                // is not local, uses the plain invoke.
                if (mActivity instanceof RecordSetActivity && ((RecordSetActivity) mActivity).isIslocal()) {
                    VPlayerGalleryActivity.invokeLocl(mActivity, imgData, imgUrls, ((RecordSetActivity) mActivity).getId());
                } else {
                    VPlayerGalleryActivity.invoke(mActivity, imgData, imgUrls);
                }
            }
        });
    }
    public String setImgInfo(){
        return "javascript:function imgInfo(imgdata){var url = 'js-imgInfo____'+imgdata.index+'____'+imgdata.src;document.location = url;}";
    }

    /**
     * Opens a user's home page for an id that is URL-decoded and parsed as an int, for example
     * "123" becomes 123. A null or non-numeric id throws inside the try, the exception is
     * swallowed, and nothing opens.
     */
    @JavascriptInterface
    public void fromjp(final String id, String name) {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passes the field model, which articleInfo may or may not have filled yet.
                    // personalInvoke uses it to choose between page type 2 and 20.
                    personalInvoke(model, Integer.parseInt(URLDecoder.decode(id, "UTF-8")));
                } catch (Exception e) {
                }
            }

        });
    }
    public String setFromJp(){
        return "javascript:function fromjp(id, name){var url = 'js-fromjp____'+id+'____'+name;document.location = url;}";
    }

    /**
     * Builds a TopicItem on the calling thread, before the activity check. action must be a
     * decimal integer string, because Integer.parseInt throws on anything else before any
     * navigation happens.
     */
    @JavascriptInterface
    public void newjpUrl(final String action, final String id) {
        final TopicItem item = new TopicItem();
        item.setUrl(id);
        item.setAction(Integer.parseInt(action));
        // Only "101" and "102" set a stype id (1 and 3). Any other action code leaves the
        // TopicItem default in place.
        if (action.equals("101")) {
            item.setStypeid(1);
        } else if (action.equals("102")) {
            item.setStypeid(3);
        }
        // An id containing an underscore, such as "12_34", is also stored as the block id, in
        // addition to being the URL.
        if (id.contains("_")) {
            item.setBlockid(id);
        }
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onFocusClick performs the navigation on the UI thread with fixed extra
                // arguments: 0, false and an empty string.
                TopicItemClickUtil.onFocusClick(item,mActivity,0,false,"");
            }
        });

    }
    public String setNewjpUrl(){
        return "javascript:function newjpUrl(action,id){var url = 'js-newjpUrl____'+action+'____'+id;document.location = url;}";
    }


    /**
     * -1 marks "no user" and ends the call early. Otherwise personalInvoke receives a null model,
     * so the page type comes from a RecordSetActivity host or defaults to 20.
     */
    @JavascriptInterface
    public void jumpUser(final int id) {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == -1) {
                    return;
                }
                personalInvoke(null, id);
            }
        });

    }
    public String setJumpUser(){
        return "javascript:function jumpUser(){var url = 'js-jumpUser';document.location = url;}";
    }

    @JavascriptInterface
    public void like(String id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isNetConnected(mActivity)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
            }
        });
    }
    public String setLike(){
        return "javascript:function like(){var url = 'js-like';document.location = url;}";
    }


    /**
     * Type 1, 2 and 3 press the left, center and right bottom share buttons. Any other value does
     * nothing. The two instanceof checks are independent, so one call affects only the matching
     * host.
     */
    @JavascriptInterface
    public void shareBtn(final int type) {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    if (mActivity instanceof ArticleActivity) {
                        ((ArticleActivity) mActivity).shareAction(true, R.id.bottom_left_share);
                    }
                    if (mActivity instanceof RecordSetActivity) {
                        ((RecordSetActivity) mActivity).shareAction(true, R.id.bottom_left_share);
                    }
                } else if (type == 2) {
                    if (mActivity instanceof ArticleActivity) {
                        ((ArticleActivity) mActivity).shareAction(true, R.id.bottom_center_share);
                    }
                    if (mActivity instanceof RecordSetActivity) {
                        ((RecordSetActivity) mActivity).shareAction(true, R.id.bottom_center_share);
                    }
                } else if (type == 3) {
                    if (mActivity instanceof ArticleActivity) {
                        ((ArticleActivity) mActivity).shareAction(true, R.id.bottom_right_share);
                    }
                    if (mActivity instanceof RecordSetActivity) {
                        ((RecordSetActivity) mActivity).shareAction(true, R.id.bottom_right_share);
                    }
                }
            }
        });
    }
    public String setShareBtn(){
        return "javascript:function shareBtn(type){var url = 'js-shareBtn____'+type;document.location = url;}";
    }


    /**
     * An ArticleActivity receives the page's hot value. A RecordSetActivity is only told to
     * refresh through setHot(), which takes no argument.
     */
    @JavascriptInterface
    public void hot(final int hot) {
         if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof ArticleActivity) {
                    ((ArticleActivity) mActivity).setHOt(hot);
                } else if (mActivity instanceof RecordSetActivity) {
                    ((RecordSetActivity) mActivity).setHot();
                }
            }
        });
    }
    public String setHot(){
        return "javascript:function hot(hot){var url = 'js-hot____'+hot;document.location = url;}";
    }

    /**
     * Parses the article on the bridge thread: the string is URL-decoded and then read as JSON
     * into a NewsModel. A parse failure is printed, and the UI step still runs with whatever model
     * already held.
     */
    @JavascriptInterface
    public void articleInfo(final String json) {
        try {
            // Decoding must happen before JSON parsing because the page sends the JSON
            // URL-encoded. '+' characters in the raw payload become spaces.
            JSONObject object = new JSONObject(URLDecoder.decode(json, "UTF-8"));
            model = new NewsModel(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mActivity == null)
            return;
        // The runnable reads the field model when it runs, not the value parsed in this call, so a
        // newer articleInfo call may already have replaced it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mActivity != null) {
                    if (mActivity instanceof ArticleActivity) {
                        // An ArticleActivity gets the hot count and onSucceed only with a model,
                        // but setmContentState(4) is called in every case, including after a
                        // failed first parse.
                        if (model != null) {
                            ((ArticleActivity) mActivity).setHOt(model.getHot());
                            ((ArticleActivity) mActivity).onSucceed(model);
                        }
                        ((ArticleActivity) mActivity).setmContentState(4);
                    } else if (mActivity instanceof RecordSetActivity) {
                        if (fragment!= null){
                            // The fragment's onSuccess is called even when model is still null.
                            fragment.onSuccess(model);
                        }

                    }
                }

            }
        });

    }
     public String setArticleInfo() {
         return "javascript:function articleInfo(json){var url = 'js-articleInfo____'+json;document.location = url;}";
     }

    /**
     * Decodes and parses the comment-action JSON, then passes it to action(). For example
     * {"action":2,"content":"hi"} ends in copy("hi"). Bad encoding or bad JSON is printed and
     * dropped.
     */
    @JavascriptInterface
    public void h5toapp_cnt(final String json) {
        try {
            action(new JSONObject(URLDecoder.decode(json, "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String setH5ToApp_Cnt(){
        return "javascript:function h5toapp_cnt(json){var url = 'js-h5toapp_cnt____'+json;document.location = url;}";
    }

    /**
     * One-argument form. It works only for ArticleActivity, RecordSetActivity and
     * TopicDetailActivity hosts; a null activity fails every instanceof test, so no separate null
     * check is needed.
     */
    @JavascriptInterface
    public void homepage(final String id) {
        if (StringUtil.isEmpty(id)) {
            return;
        }
        if ((mActivity instanceof ArticleActivity || mActivity instanceof RecordSetActivity)||mActivity instanceof TopicDetailActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 is both the default and the stop signal, so an id that fails to decode or
                    // parse, for example "abc", opens nothing. It always opens with page type 20.
                    int userId = -1;
                    try {
                        userId = Integer.parseInt(URLDecoder.decode(id, "UTF-8"));
                    } catch (Exception e) {
                    }
                    if (userId == -1) {
                        return;
                    }

                    PersonalHomePageActivity.invoke(mActivity, userId, 20);
                }
            });
        }
    }

    public String setHomepage(){
        return "javascript:function homepage(id){var url = 'js-homepage____'+id;document.location = url;}";
    }

    /**
     * Two-argument overload, reached only from a RankingActivity host. id is URL-decoded but type
     * is parsed as given: "20" and "2" open pages of those types, and any other value opens
     * nothing.
     */
    @JavascriptInterface
    public void homepage(final String id, final String type) {
        if (StringUtil.isEmpty(id)) {
            return;
        }
        if (mActivity instanceof RankingActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int userId = -1;
                    try {
                        userId = Integer.parseInt(URLDecoder.decode(id, "UTF-8"));
                    } catch (Exception e) {
                    }
                    if (userId == -1) {
                        return;
                    }
                    int typeInt = -1;
                    try {
                        typeInt = Integer.parseInt(type);
                    } catch (Exception e) {
                    }
                    switch (typeInt){
                        case 20:
                            PersonalHomePageActivity.invoke(mActivity, userId, 20);
                            break;
                        case 2:
                            PersonalHomePageActivity.invoke(mActivity, userId, 2);
                            break;
                    }
                }
            });
        }
    }

    /**
     * This snippet defines a page function named homepage, the same name setHomepage defines. If
     * both are injected, the one loaded last is the one the page calls.
     */
    public String setHomepageNew(){
        return "javascript:function homepage(id,type){var url = 'js-homepage____'+id+'____'+type;document.location = url;}";

    }

    /**
     * Opens a related article from model's latest-related list. It does nothing until articleInfo
     * has stored a model. Single quotes are removed from the id before URL decoding, so "'a%2Fb'"
     * is compared as "a/b".
     */
    @JavascriptInterface
    public void interfix(String id) {
        if (model != null) {
            try {
                // Any exception in the loop, including one from a null list or a null element id,
                // reaches the catch below and is only printed.
                for (final NewsMeta meta : model.getRelativeLatest()) {
                    if (meta.getId().equals(URLDecoder.decode(id.replaceAll("'", ""), "UTF-8"))) {
                        // A related item of type 0 is opened as type 1; every other type is passed
                        // through unchanged.
                        final int type = meta.getType()==0?1:meta.getType();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VivaPlayerInstance.onBackInit();
                                // This local ArticleModel named model hides the NewsModel field of
                                // the same name inside the runnable. source and tagid come from
                                // the setters.
                                ArticleModel model = ArticleModel.normalArticle(meta.getId(),type, source, tagid, meta.getUrl(), meta.getTitle());
                                ArticleActivity.invoke(mActivity, model, null);
                            }
                        });
                        // Stops at the first matching id, so duplicate ids in the list open only
                        // the first entry. An id with no match opens nothing.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public String setInterfix(){
        return "javascript:function interfix(id){var url = 'js-interfix____'+id;document.location = url;}";
    }

    /**
     * Forwards the tap position and element size reported by the page. An ArticleActivity handles
     * them itself, while a RecordSetActivity passes them on only when a fragment is set.
     */
    @JavascriptInterface
    public void clickad(final int down_x, final int down_y, final int width, final int height) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity instanceof ArticleActivity) {
                        ((ArticleActivity) mActivity).click(down_x, down_y, width, height);
                    }
                    if (mActivity instanceof RecordSetActivity) {
                        if(fragment!=null){
                            fragment.click(down_x, down_y, width, height);
                        }

                    }
                }
            });
        }
    }

    public String setClickad(){
        return "javascript:function clickad(x,y,w,h){var url = 'js-clickad____'+x+'____'+y+'____'+w+'____'+h;document.location = url;}";

    }

    /**
     * Updates the comment count on whichever host matches. The RecordSetActivity call also needs
     * mArticleId to know which article the count belongs to.
     */
    @JavascriptInterface
    public void rynum(final int count) {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof ArticleActivity) {
                    ((ArticleActivity) mActivity).setCommentCount(count);
                }
                if (mActivity instanceof RecordSetActivity) {
                    ((RecordSetActivity) mActivity).setCommentCount(mArticleId,count,false);
                }
                if (mActivity instanceof TopicDetailActivity) {
                    ((TopicDetailActivity) mActivity).setCommentCount(count);
                }
            }
        });
    }
    public String setRynum(){
        return "javascript:function rynum(count){var url = 'js-rynum____'+count;document.location = url;}";

    }


    @JavascriptInterface
    public void H5toAPP_authorTop(int top){
        // The int from the page is widened to float and stored; nothing else happens.
        this.authorTop = top;

    }

    /**
     * This generator shares its name with the bridge method below. Java tells them apart by their
     * parameters, since this one takes none and returns the script.
     */
    public String H5toAPP_gio_pageTime(){
        return "javascript:function H5toAPP_gio_pageTime(time){var url = 'js-pageLastTimeGIO____'+time;document.location = url;}";
    }

    @JavascriptInterface
       public void H5toAPP_gio_pageTime(String time) {

    }

    public String H5toAPP_gio_publish(){
        return "javascript:function H5toAPP_gio_publish(gioImg,gioVideo,gioTest_length){var url = 'js-createSuccessGIO____'+gioImg+'____'+gioVideo+'____'+gioTest_length;document.location = url;}";
    }

    @JavascriptInterface
     public void H5toAPP_gio_publish(String gioImg,String gioVideo,String gioTest_length) {

    }

    public String H5toAPP_gio_rdinfo(){
        return "javascript:function H5toAPP_gio_rdinfo(sid,stitle,scategory){var url = 'js-tuiListClickGIO____'+sid+'____'+stitle+'____'+scategory;document.location = url;}";
    }

    @JavascriptInterface
    public void H5toAPP_gio_rdinfo(String sid,String stitle,String scategory) {

    }

    /**
     * Uses the static TabHome.tabHomeInstance and does nothing while it is null. The raw string is
     * passed together with the host's article model or record-set bean; other host types are
     * ignored. It runs on the bridge thread.
     */
    @JavascriptInterface
    public void vivaAudioSdk_H5toAPP_basicData(String str){
        if (TabHome.tabHomeInstance != null){
            if (mActivity instanceof ArticleActivity){
               TabHome.tabHomeInstance.setmusicData(str,((ArticleActivity) mActivity).getArticleModel());
            }else if (mActivity instanceof RecordSetActivity){
               TabHome.tabHomeInstance.setmusicData(str,((RecordSetActivity) mActivity).getRecordInovkeBean());
            }

        }


    }

    @JavascriptInterface
    public void vivaAudioSdk_H5toAPP_State(){
        // Only a web view supplied through setCustomArticleWebView receives this notice, always
        // with the flags true and false.
        if (customArticleWebView != null){
            customArticleWebView.sdk_H5toAPP_State(true,false);
        }
    }

    @JavascriptInterface
    public void vivaAudioSdk_H5toAPP_noticeStop() {
        // Pauses the media player reached through the home tab's music utility, passing false. Any
        // exception from that call chain is caught and printed.
        if (TabHome.tabHomeInstance != null) {
            try {
                TabHome.tabHomeInstance.getMusicUtil().getMediaPlayerUtil().pause(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @JavascriptInterface
    public void H5toAPP_openAppPage(String str) {
        // Passes the page string straight to IntentActionUtil on the calling thread, with no
        // activity check.
        IntentActionUtil.inovke(mActivity, str);
    }

    @JavascriptInterface
    public void H5toAPP_getCurrency(String num) {

    }


    /**
     * Turns the page JSON into a CommentModel on the UI thread and dispatches on its action code.
     * optInt and optString return 0 and "" for missing keys, so an empty object reaches no branch.
     */
    private void action(JSONObject json) {
        if (mActivity == null)
            return;
        // Copied to a final local so the anonymous Runnable can capture it.
        final JSONObject jsonObject = json;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommentModel model = new CommentModel();
                model.setAction(jsonObject.optInt("action"));
                model.setFsid(jsonObject.optString("fsid"));
                model.setId(jsonObject.optString("id"));
                model.setLvl(jsonObject.optInt("lvl"));
                model.setUid(jsonObject.optInt("uid"));
                model.setName(jsonObject.optString("name"));
                model.setContent(jsonObject.optString("content"));
                // COMMENT and REPLY lead to the same reply(). COPY uses only the content and
                // REPORT only the id.
                if (model.action == REPLY) {
                    reply(model);
                } else if (model.action == COPY) {
                    copy(model.content);
                } else if (model.action == REPORT) {
                    report(model.id);
                } else if (model.action == COMMENT) {
                    reply(model);
                }
            }
        });
    }

    /**
     * A logged-out user only goes to the login flow and nothing else happens. A logged-in user who
     * targets their own comment gets a toast saying they cannot reply to themselves. Otherwise
     * each host type that matches receives the comment model.
     */
    private void reply(CommentModel model) {
        if (!LoginUtil.isLogin(mActivity)) {
            LoginUtil.loginMethod(mActivity);
        } else {
            // The uid comes from optInt, so a payload without "uid" is compared as 0.
            if (model.getUid() == Login.getLoginId(mActivity)) {
                ToastUtils.instance().showTextToast(mActivity, "自己不能回复自己哦");
                return;
            }

            if (mActivity instanceof ArticleActivity) {
                ((ArticleActivity) mActivity).setCommentMsg(model);
            }
            if (mActivity instanceof RecordSetActivity) {
                ((RecordSetActivity) mActivity).setCommentMsg(model);
            }
            if (mActivity instanceof TopicDetailActivity) {
                ((TopicDetailActivity) mActivity).setCommentMsg(model);
            }
        }
    }

    /**
     * API level 11 added ClipData and android.content.ClipboardManager. Older releases fall back
     * to the text-only android.text.ClipboardManager. Both paths end with the same copied-text
     * toast.
     */
    private void copy(String content) {
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("simple text", content));
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(content);
        }
        ToastUtils.instance().showTextToast(mActivity, R.string.copy_line);
    }

    /**
     * Sends the comment id under "report_comment_id" with an empty second-level id. mArticleId
     * goes to ReportActivity with the bundle.
     */
    private void report(String commentId) {
        Bundle bundle = new Bundle();
        bundle.putString("report_comment_id", commentId);
        bundle.putString("report_second_comment_id", "");
        ReportActivity.invoke(mActivity, bundle, mArticleId);
    }


    /**
     * Chooses the home-page type, 2 or 20, and opens it. A model with user type 2 gives 2 and any
     * other model gives 20. Without a model, a RecordSetActivity whose getType() is 2 gives 2;
     * everything else gives 20.
     */
    private void personalInvoke(NewsModel model, int userId) {
        if (model != null && mActivity != null) {
            if (model.getUserType() != 2) {
                PersonalHomePageActivity.invoke(mActivity, userId, 20);
            }else{
                PersonalHomePageActivity.invoke(mActivity, userId, 2);
            }
        } else if(mActivity instanceof RecordSetActivity){
            if (((RecordSetActivity)mActivity).getType() != 2){
                PersonalHomePageActivity.invoke(mActivity,userId,20);
            }else {
                PersonalHomePageActivity.invoke(mActivity,userId,2);
            }
        }else{
            PersonalHomePageActivity.invoke(mActivity,userId,20);
        }
    }

    /**
     * Only a RecordSetActivity host reacts. Exceptions from showEditTextPage are swallowed.
     */
    @JavascriptInterface
    public void jumpUrl(){
        if (mActivity == null)
            return;
        if (mActivity instanceof RecordSetActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((RecordSetActivity) mActivity).showEditTextPage();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
    public String setJumpUrl(){
        return "javascript:function jumpUrl(){var url = 'js-JumpUrl';document.location = url;}";

    }
    /**
     * All four arguments must be non-empty. name is needed for this check and is not used after
     * it.
     */
    @JavascriptInterface
    public void pagesbr(final String id, String name, final String type){
        if (mActivity == null || StringUtil.isEmpty(type) || StringUtil.isEmpty(id) || StringUtil.isEmpty(name))
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both values start at -1. type is decoded before id, so an exception while
                // decoding id leaves typeInt set and subId at -1.
                int subId = -1;
                int typeInt = -1;
                try {
                    typeInt = AndroidUtil.parseInt(URLDecoder.decode(type, "UTF-8"));
                    subId = AndroidUtil.parseInt(URLDecoder.decode(id, "UTF-8"));
                } catch (Exception e) {
                }
                if (typeInt == 2) {
                    // A copy is needed because subId is reassigned above, so it is not effectively
                    // final and the inner Runnable cannot capture it.
                    final int finalSubId = subId;
                    // Type 2 sends follow(1, subId) through HttpHelper inside
                    // AppUtil.startUnImportTask. On a RecordSetActivity it also marks the order
                    // with setOrder.
                    AppUtil.startUnImportTask(new Runnable() {
                        @Override
                        public void run() {
                            new HttpHelper().follow(1, finalSubId);
                        }
                    });
                    if (mActivity instanceof RecordSetActivity) {
                        ((RecordSetActivity) mActivity).setOrder(true, String.valueOf(subId));
                    }
                } else if (typeInt == 3 || typeInt == 20) {
                    // Types 3 and 20 make no network call here. A RecordSetActivity updates
                    // itself; any other host posts a PERSONAL_OREDER_ACTION event carrying subId
                    // and true on the default EventBus.
                    if (mActivity instanceof RecordSetActivity) {
                        ((RecordSetActivity) mActivity).setOrder(true, String.valueOf(subId));
                    } else {
                        EventData data = new EventData(subId, true);
                        EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.PERSONAL_OREDER_ACTION, data));
                    }
                }
            }
        });
    }
    public String setPagesbr(){
        return "javascript:function pagesbr(id,name,type){var url = 'js-Pagesbr____'+id+'____'+name+'____'+type;document.location = url;}";

    }
    @JavascriptInterface
    public void appLike(){

    }
    public String setAppLike(){
        return "javascript:function appLike(){var url = 'js-appLike';document.location = url;}";

    }
    @JavascriptInterface
    public void appList(){

    }
    public String setAppList(){
        return "javascript:function appList(){var url = 'js-appList';document.location = url;}";

    }

    @JavascriptInterface
    public void appTop(){

    }


    public String setAppTop(){
        return "javascript:function appTop(){var url = 'js-appTop';document.location = url;}";

    }
    @JavascriptInterface
    public void btnTitleCorpus(){

    }
    public String setBtnTitleCorpus(){
        return "javascript:function BtnTitleCorpus(){var url = 'js-BtnTitleCorpus';document.location = url;}";
    }

//记录集更换底图
    public String setBtnCoverChangePicture() {
        return "javascript:function BtnCoverChangePicture(){var url = 'js-BtnCoverChangePicture';document.location = url;}";
    }

    public String setPageAddkey(){
        return "javascript:function pageAddkey(){var url = 'js-pageAddkey';document.location = url;}";
    }


    @JavascriptInterface
    public void btnCoverChangePicture(){

    }
    @JavascriptInterface
    public void pageAddkey() {

    }
    public String setPageActivity(){
        return "javascript:function pageActivity(type){var url = 'js-pageActivity____'+type;document.location = url;}";
    }
    public String setPageAddtop(){
        return "javascript:function pageAddtop(type){var url = 'js-pageAddtop____'+type;document.location = url;}";
    }
    public String setPageContact(){
        return "javascript:function pageContact(type){var url = 'js-pageContact____'+type;document.location = url;}";
    }
    public String setPageAddtext(){
        return "javascript:function pageAddtext(type){var url = 'js-pageAddtext____'+type;document.location = url;}";
    }


    @JavascriptInterface
    public void pageActivity(String str) {

    }

    @JavascriptInterface
    public void pageAddtext(String str) {

    }

    @JavascriptInterface
    public void pageAddtop(String str) {

    }

    @JavascriptInterface
    public void pageContact(String str) {

    }

    @JavascriptInterface
    public void editduce(String str) {

    }
    public String setEditduce(){
        return "javascript:function Editduce(str){var url = 'js-Editduce____'+str;document.location = url;}";
    }

    @JavascriptInterface
    public void edittit(String str) {

    }
    public String setEdittit(){
        return "javascript:function Edittit(str){var url = 'js-Edittit____'+str;document.location = url;}";
    }

    /**
     * Shows the page's text through the H5 toast unchanged on the UI thread.
     */
    @JavascriptInterface
    public void cue(final String str){
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.instance().showTextH5Toast(str);
            }
        });
    }

    /**
     * Works only in CreateArticleActivity; upLoadover below is its counterpart.
     */
    @JavascriptInterface
    public void upLoadstart(){
        if (mActivity == null)
            return;
        if (mActivity instanceof CreateArticleActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CreateArticleActivity) mActivity).upLoadStart();
                }
            });
        }
    }

    @JavascriptInterface
    public void upLoadover(){
        if (mActivity == null)
            return;
        if (mActivity instanceof CreateArticleActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CreateArticleActivity) mActivity).upLoadOver();
                }
            });
        }
    }
    /**
     * Opens the QR dialog for the given image URL. When its right button is pressed, GlideUtil
     * loads that image and decodes the QR code.
     */
    @JavascriptInterface
    public void qrcode(final String url){
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QrCodeIdentifyDialog.newInstance().showView(mActivity.getSupportFragmentManager(), url, null,
                        new QrCodeIdentifyDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(String imgUrl) {
                        GlideUtil.getQRCodeBitmapAndDecode(mActivity, imgUrl);
                    }
                });
            }
        });
    }
    public String setQrcode(){
        return "javascript:function qrcode(url){var url = 'js-qrcode____'+url;document.location = url;}";
    }

    public String setCue() {
       return "javascript:function cue(str){var url = 'js-cue____'+str;document.location = url;}";

   }

    public String setUpLoadstart() {
      return "javascript:function upLoadstart(){var url = 'js-upLoadstart';document.location = url;}";

  }

    public String setUpLoadover() {
      return "javascript:function upLoadover(){var url = 'js-upLoadover';document.location = url;}";

  }

    /**
     * Moves a RecordSetActivity to item 1 with false. btnArticle maps page 0 to the same item.
     */
    @JavascriptInterface
    public void beginReading() {
        if (mActivity == null)
            return;
        if (mActivity instanceof RecordSetActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((RecordSetActivity) mActivity).loadCurrentItem(1, false);
                }
            });

        }
    }
    public String setBeginReading(){
        return "javascript:function BeginReading(){var url = 'js-BeginReading';document.location = url;}";
    }



    /**
     * Works only in a RecordSetActivity. personalInvoke gets a null model, so that activity's
     * getType() decides between page type 2 and 20. An id that cannot be decoded and parsed stays
     * -1 and opens nothing.
     */
    @JavascriptInterface
    public void author(final String id) {
        if (StringUtil.isEmpty(id)) {
            return;
        }
        if (mActivity == null)
            return;
        if (mActivity instanceof RecordSetActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int userId = -1;
                    try {
                        userId = Integer.parseInt(URLDecoder.decode(id, "UTF-8"));
                    } catch (Exception e) {
                    }
                    if (userId == -1) {
                        return;
                    }
                    personalInvoke(null, userId);
                }
            });
        }
    }
    public String setAuthor(){
        return "javascript:function Author(AuthorId){var url = 'js-Author____'+AuthorId;document.location = url;}";
    }

    /**
     * Loads item 0 with true. btncatalog loads the same item with false.
     */
    @JavascriptInterface
    public void btnBackcover() {
        if (mActivity == null)
            return;
        if (mActivity instanceof RecordSetActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((RecordSetActivity) mActivity).loadCurrentItem(0, true);
                }
            });

        }
    }
    public String setBtnBackcover(){
        return "javascript:function BtnBackcover(){var url = 'js-BtnBackcover';document.location = url;}";
    }

    /**
     * type is not declared final. The Runnable can capture it only because it is never reassigned,
     * which makes it effectively final.
     */
    @JavascriptInterface
    public void keepoff(String type){
      if (mActivity == null)
          return;
      if (mActivity instanceof CreateArticleActivity){
          mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  ((CreateArticleActivity)mActivity).saveFinish(type);
              }
          });
      }
    }
    public String setKeepoff(){
        return "javascript:function keepoff(type){var url = 'js-keepoff____'+type;document.location = url;}";
    }

    /**
     * Like keepoff, this passes the page's type string unchanged to the CreateArticleActivity
     * host.
     */
    @JavascriptInterface
    public void psresult(String type){
        if (mActivity == null)
            return;
        if (mActivity instanceof CreateArticleActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CreateArticleActivity)mActivity).publishFinish(type);
                }
            });
        }
    }
    public String setPsresult(){
        return "javascript:function psresult(type){var url = 'js-psresult____'+type;document.location = url;}";

    }

    @JavascriptInterface
     public  void removeDirectoryArticles(){};
    public String setRemoveDirectoryArticles(){
        return "javascript:function RemoveDirectoryArticles(){var url = 'js-RemoveDirectoryArticles';document.location = url;}";

    }
    /**
     * Loads item 0 with false on a RecordSetActivity host and swallows any exception.
     */
    @JavascriptInterface
    public void btncatalog(){
        if (mActivity == null)
             return;
        if (mActivity instanceof RecordSetActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((RecordSetActivity) mActivity).loadCurrentItem(0, false);
                    } catch (Exception e) {
                    }
                }
            });

        }
    }
    public String setBtncatalog(){
        return "javascript:function Btncatalog(){var url = 'js-Btncatalog';document.location = url;}";

    }

    @JavascriptInterface
    public void catalogEditPicture(){

    }
    public String setCatalogEditPicture(){
        return "javascript:function CatalogEditPicture(){var url = 'js-CatalogEditPicture';document.location = url;}";

    }

    /**
     * Opens the add-article screen for recordId with the negated edit flag. Only after that is a
     * RecordSetActivity host told to load its add-article script.
     */
    @JavascriptInterface
    public void btnAddArticle(){
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecordSetAddArticleActivity.invoke(mActivity, recordId, !isEditext);
                if (mActivity instanceof RecordSetActivity) {
                    ((RecordSetActivity) mActivity).loadAddArticleJs();
                }
            }
        });
    }
    public String setBtnAddArticle(){
        return "javascript:function AddArticle(){var url = 'js-BtnAddArticle';document.location = url;}";
    }

    /**
     * Handled exactly like author: only on a RecordSetActivity, and an id that fails to decode or
     * parse opens nothing.
     */
    @JavascriptInterface
    public void MoreStatistics(final String id){
        if (StringUtil.isEmpty(id)) {
            return;
        }
        if (mActivity == null)
            return;
        if (mActivity instanceof RecordSetActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int userId = -1;
                    try {
                        userId = Integer.parseInt(URLDecoder.decode(id, "UTF-8"));
                    } catch (Exception e) {
                    }
                    if (userId == -1) {
                        return;
                    }
                    personalInvoke(null, userId);
                }
            });
        }
    }

    public String setMoreStatistics(){
        return "javascript:function MoreStatistics(id){var url = 'js-MoreStatistics____'+id;document.location = url;}";
    }

    /**
     * Opens RecordSetActivity for the raw, undecoded id with the fixed arguments 2 and false, from
     * any host. BtnRecommend below does the same.
     */
    @JavascriptInterface
    public void BtnMagPre(final String id){
        if (mActivity == null)
            return;
       mActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               RecordSetActivity.invoke(mActivity,new RecordInovkeBean(id,2,false));
           }
       });
    }
    public String setBtnMagPre(){
        return "javascript:function BtnMagPre(id){var url = 'js-BtnMagPre____'+id;document.location = url;}";
    }

    @JavascriptInterface
    public void BtnRecommend(final String id){
        if (mActivity == null)
            return;
       mActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               RecordSetActivity.invoke(mActivity,new RecordInovkeBean(id,2,false));
           }
       });
    }
    public String setBtnRecommend(){
        return "javascript:function BtnRecommend(id){var url = 'js-BtnRecommend____'+id;document.location = url;}";
    }

    /**
     * No separate null check is needed because instanceof is false for null.
     */
    @JavascriptInterface
    public void H5toAPP_payment() {
           if (mActivity instanceof RecordSetActivity){
               mActivity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       ((RecordSetActivity) mActivity).forwardPayPage();
                   }
               });
           }
    }
    public String setH5toAPP_payment(){
      return "javascript:function H5toAPP_payment(){var url = 'js-H5toAPP_payment';document.location = url;}";
    }

    /**
     * Both host types receive dialogBack(1); any other host is ignored.
     */
    @JavascriptInterface
    public void btnRemoveCorpus(){
            if (mActivity == null)
                 return;
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   if (mActivity instanceof  RecordSetActivity){
                       ((RecordSetActivity)mActivity).dialogBack(1);

                   }else if(mActivity instanceof RecordSetAddArticleActivity) {
                       ((RecordSetAddArticleActivity) mActivity).dialogBack(1);

                   }
               }
           });
    }
    public String setBtnRemoveCorpus(){
      return "javascript:function BtnRemoveCorpus(){var url = 'js-BtnRemoveCorpus';document.location = url;}";
    }

    /**
     * Calls isloadEditFontNumber(false) on a RecordSetActivity host.
     */
    @JavascriptInterface
    public void fontFrame(){
           if (mActivity == null)
               return;
        if (mActivity instanceof  RecordSetActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((RecordSetActivity) mActivity).isloadEditFontNumber(false);
                }
            });
        }
    }
    public String setFontFrame(){
        return "javascript:function FontFrame(){var url = 'js-FontFrame';document.location = url;}";
    }

    /**
     * Calls deleteArticleDialogBack on a RecordSetActivity host.
     */
    @JavascriptInterface
    public void dellist(){
        if (mActivity == null)
            return;
        if (mActivity instanceof RecordSetActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((RecordSetActivity) mActivity).deleteArticleDialogBack();
                }
            });
        }
    }
    public String setDelList(){
        return "javascript:function dellist(){var url = 'js-dellist';document.location = url;}";
    }


   /**
    * Only the exact, case-sensitive string "SUCCESS" counts as success. The success toast shows
    * for any host, while reload-and-back or saveRecordSet runs only on the matching host. Any
    * other status shows the failure toast.
    */
   @JavascriptInterface
    public void coverSaveSuccess(final String status){
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status.equals("SUCCESS")){
                    if (mActivity instanceof RecordSetActivity){
                       ((RecordSetActivity) mActivity).reload();
                        // reload runs first, and then the fragment back stack is popped through
                        // AppUtil.back.
                        AppUtil.back(mActivity.getSupportFragmentManager());
                   }else  if(mActivity instanceof RecordSetAddArticleActivity){
                       ((RecordSetAddArticleActivity) mActivity).saveRecordSet();

                    }
                    ToastUtils.instance().showTextToast(mActivity,R.string.record_set_edittext_save_sucess);

                }else {
                    ToastUtils.instance().showTextToast(mActivity,R.string.record_set_edittext_save_faile);
                }
            }
        });
    }
    public String setCoverSaveSuccess(){
        return "javascript:function CoverSaveSuccess(status){var url = 'js-CoverSaveSuccess____'+status;document.location = url;}";
    }


    /**
     * Shifts the page number up by one before loading, so "0" loads item 1, the same item
     * beginReading loads. A non-numeric pageNum is swallowed by the catch.
     */
    @JavascriptInterface
    public void btnArticle(final String ArticleId,final String pageNum){
        if (mActivity == null)
            return;
        if (mActivity instanceof  RecordSetActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((RecordSetActivity) mActivity).loadCurrentItem(Integer.parseInt(pageNum) + 1, false);
                    }catch (Exception e){

                    }
                }
            });
        }
    }
    public String setBtnArticle(){
        return "javascript:function BtnArticle(ArticleId, pageNum){var url = 'js-BtnArticle____'+ArticleId+'____'+pageNum;document.location = url;}";
    }

     /**
      * Sets the crop ratio and output size for the upload kind the page names, then starts the
      * picker task. type must be non-null, because a switch on a null String throws.
      */
     @JavascriptInterface
    public void imgUpload(final String type){

         if (mActivity == null)
                    return;

         if ((mActivity instanceof CreateArticleActivity ||mActivity instanceof  RecordSetActivity
            ||mActivity instanceof  RecordSetAddArticleActivity)){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each case sets iw and ih as the width and height of the crop ratio, and
                    // reqWidth as the output width. Unknown kinds fall back to 1:1 with width 0.
                    int iw,ih;
                    int w,h;
                    int reqWidth;
                    switch(type) {
                        case "assembleList":
                            iw = 65;
                            ih = 42;
                            reqWidth = 700;
                            break;
                        case "assembleCover":
                            iw = 750;
                            ih = 1624;
                            reqWidth = 700;
                            break;
                        case "assembleBack":
                            iw = 3;
                            ih = 4;
                            reqWidth = 200;
                            break;
                        case "pageTop":
                            iw = 75;
                            ih = 52;
                            reqWidth = 700;
                            break;
                        case "pageTest":
                            iw = 1;
                            ih = 1;
                            reqWidth = 700;
                            break;
                        case "pageOther":
                            iw = 1;
                            ih = 1;
                            reqWidth = 200;
                            break;
                        default:
                            iw = 1;
                            ih = 1;
                            reqWidth = 0;
                            break;
                    };
                          // "pageTest" skips the crop setup entirely and starts storageTask(2)
                          // instead.
                          if (type.equals("pageTest")){
                               if (mActivity instanceof BaseFragmentActivity)
                                 ((BaseFragmentActivity) mActivity).storageTask(2);

                          }else {
                              // w and h swap the ratio back, so reqHeight = reqWidth * ih / iw
                              // using integer division. For assembleList, 700*42/65 = 452; for
                              // assembleCover, 700*1624/750 = 1515. The divisor is at least 1 in
                              // every case.
                              w = ih;
                              h = iw;
                              int reqHeight = reqWidth * w / h;
                              // The static PicChooseUtil settings are filled in before
                              // storageAndCameraTask(8) starts; aspect X takes iw and aspect Y
                              // takes ih. For pageTop that gives a 75:52 crop at 700 by 485.
                              PicChooseUtil.setAspectX(h);
                              PicChooseUtil.setAspectY(w);
                              PicChooseUtil.setReqWidth(reqWidth);
                              PicChooseUtil.setReqHeight(reqHeight);
                              PicChooseUtil.setPicType(type);
                              if (mActivity instanceof  BaseFragmentActivity){
                                  ((BaseFragmentActivity) mActivity).storageAndCameraTask(8);
                              }
                              //图片处理
                }

                }
            });
        }
    }

    public String setImgUpload(){
        return "javascript:function imgUpload(type){var url = 'js-imgUpload____'+type;document.location = url;}";
    }

    /**
     * Shows the delete-text prompt only on a CreateArticleActivity host.
     */
    @JavascriptInterface
    public void txtDelete(){
         if (mActivity == null)
                    return;
        if (mActivity instanceof CreateArticleActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CreateArticleActivity) mActivity).showDeleteText();
                }
            });
        }
    }
    public String setTxtDelete(){
        return "javascript:function txtDelete(){var url = 'js-txtDelete';document.location = url;}";
    }


    @JavascriptInterface
    public void H5toAPP_Largesslist(final String id, final String type, final String uid) {//排名列表
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The network check runs before the login check. Either failure shows feedback or
                // starts login and returns, so only a logged-in, connected user reaches
                // rewardUserList. uid is not forwarded.
                if (!NetworkUtil.isNetConnected(mActivity)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                if (!LoginUtil.isLogin(mActivity)) {
                    LoginUtil.loginMethod((mActivity));
                    return;
                }
                if (mActivity instanceof ArticleActivity){
                    ((ArticleActivity)mActivity).rewardUserList(id,type);
                }else if(mActivity instanceof RecordSetActivity){
                    ((RecordSetActivity)mActivity).rewardUserList(id,type);
                }
            }
        });
    }
    public String setH5toAPP_Largesslist(){
        return "javascript:function H5toAPP_Largesslist(id,type,uid){var url = 'js-H5toAPP_Largesslist____'+id+'____'+type+'____'+uid;document.location = url;}";
    }


    @JavascriptInterface
    public void H5toAPP_Largess(final String id, final String type, final String uid) {//打赏
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // uids stays 0 if decoding throws. An ArticleActivity receives type parsed to int,
                // while a RecordSetActivity receives it as the raw string.
                int uids = 0;
                try {
                    uids = AndroidUtil.parseInt(URLDecoder.decode(uid, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (mActivity instanceof ArticleActivity){
                    ((ArticleActivity)mActivity).rewardAuthor(id,AndroidUtil.parseInt(type),uids);
                }else if(mActivity instanceof RecordSetActivity){
                    ((RecordSetActivity)mActivity).rewardAuthor(id,type,uids);
                }

            }
        });
    }
    public String setH5toAPP_Largess(){
        return "javascript:function H5toAPP_Largess(id,type,uid){var url = 'js-H5toAPP_Largess____'+id+'____'+type+'____'+uid;document.location = url;}";
    }



//进行投注
    @JavascriptInterface
    public void H5toAPP_determine(final String blue, final String red) {
        // Sends the blue and red selections to a TopicDetailActivity host. Being offline or logged
        // out reports betOnResult(false, "") so that host is always told about the failure, and
        // then returns.
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isNetConnected(mActivity)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    if (mActivity instanceof TopicDetailActivity){
                        ((TopicDetailActivity)mActivity).betOnResult(false,"");
                    }
                    return;
                }
                if (!LoginUtil.isLogin(mActivity)) {
                    LoginUtil.loginMethod((mActivity));
                    if (mActivity instanceof TopicDetailActivity){
                        ((TopicDetailActivity)mActivity).betOnResult(false,"");
                    }
                    return;
                }

                // Only here, after both checks pass, does the host receive betOn with the page's
                // two values.
                if (mActivity instanceof TopicDetailActivity){
                    ((TopicDetailActivity)mActivity).betOn(blue,red);
                }

            }
        });
    }
    public String setH5toAPP_determine(){
        return "javascript:function H5toAPP_determine(blue,red){var url = 'js-H5toAPP_determine____'+blue+'____'+red;document.location = url;}";
    }

    @JavascriptInterface
    public void H5toAPP_slide(final boolean slide) {//是否允许页面左右滑动
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the page's boolean straight to isAllowGlide on a RecordSetActivity; other
                // hosts ignore it.
                if (mActivity instanceof RecordSetActivity){
                    ((RecordSetActivity) mActivity).isAllowGlide(slide);
                }
            }
        });
    }

}
