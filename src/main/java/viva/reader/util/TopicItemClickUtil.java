/*
 * Turns a TopicItem's integer action code into one navigation step: starting an in-app activity,
 * opening a URL in an outside viewer, dialing a number, or showing a toast for an unknown code.
 * onFocusClick covers the full set of codes. After dispatch it may hand a task to
 * AppUtil.startUnImportTask for stypeid 6, and it reports a read for codes outside an exclusion
 * list. adOnClick parses an AdData's target JSON into a TopicItem and passes it to onTypeClick,
 * which handles a smaller set of codes, some routed differently. Both paths write the static
 * ArticleActivity.SOURCE just before launching an article, so that value stays until the next
 * write.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VoteActivity;
import viva.reader.activity.WebActivity;
import viva.reader.activity.YouzanActivity;
import viva.reader.app.VivaApplication;
import viva.reader.home.activity.CalenderSignContainerActivity;
import viva.reader.home.activity.PageantListActivity;
import viva.reader.home.activity.RankingActivity;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.home.phb.activity.SignUpActivity;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.member.activity.MagPayTypeListActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.share.WxShare;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.system.SystemFunctionUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.zhuanti.OrigZhuantiActivity;
import viva.reader.zhuanti.ZhuantiActivity;
import viva.reader.zhuanti.ZhuantiConfig;

/**
 * Holds only static methods and no fields, so nothing here keeps state between clicks apart from
 * the static fields it writes on other classes.
 */
public class TopicItemClickUtil {

    /**
     * 点击焦点图
     */
    public static void onFocusClick(TopicItem model, Context activity, int pos, boolean isFromSubscribe, String tagId) {
        // Returns before any navigation or reporting when the item or its url is null or empty. A
        // url of only spaces passes this check and becomes "" after the trim below.
        if (model == null || TextUtils.isEmpty(model.getUrl()))
            return;
        // Every branch uses this trimmed url, but the read report at the end uses the untrimmed
        // model.getUrl().
        String url = model.getUrl().trim();
        int action = model.getAction();

        // The click position is stored on the model before the RecordInovkeBean is built, so the
        // position travels inside the model to RecordSetActivity.
        if (action == 0 || action == 123) {
            model.setClickPosition(pos);
            RecordInovkeBean invokeBean = new RecordInovkeBean(model, tagId);
            RecordSetActivity.invoke(activity, invokeBean);
        } else if (action == 101 || action == 103 || action == 124) {
            // Items with a nonzero getDocs() take the same RecordSetActivity path as code 0. The
            // return skips the stypeid-6 task and the read report below.
            if (model.getDocs() != 0) {
                model.setClickPosition(pos);
                RecordInovkeBean invokeBean = new RecordInovkeBean(model, tagId);
                RecordSetActivity.invoke(activity, invokeBean);
                return;
            }
            // SOURCE is static, so the value written here holds for this launch and every later
            // one until the next write.
            if (isFromSubscribe) {
                ArticleActivity.SOURCE = "3";
            } else {
                ArticleActivity.SOURCE = "0";
            }
            ArticleModel articleModel = null;
            boolean isNeedStatistics = true;
            // Tag fallback order is caller tag, then ext, then "-505". Taking ext also turns
            // statistics off. For example, tagId null with ext "7" gives tag "7" and false, while
            // tagId null with empty ext gives "-505" and true.
            if (StringUtil.isEmpty(tagId)) {
                if (!StringUtil.isEmpty(model.getExt())) {
                    tagId = model.getExt();
                    isNeedStatistics = false;
                }
                if (StringUtil.isEmpty(tagId))
                    tagId = "-505";
            }
            // Only stypeid 4 with nonempty channels gets a VivaVideo, built from title, channels,
            // img and subCount. Every other item passes a null video.
            if (model.getStypeid() == 4 && !StringUtil.isEmpty(model.getChannels())) {
                VivaVideo sohuVideo = new VivaVideo();
                sohuVideo.videoTitle = model.getTitle();
                sohuVideo.videoSource = model.getChannels();
                sohuVideo.videoCoverUrl = model.getImg();
                sohuVideo.videoDuration = model.getSubCount();
                model.setClickPosition(pos);
                articleModel = ArticleModel.topicItemArtice(model, tagId, sohuVideo, false, isNeedStatistics);
            } else {
                model.setClickPosition(pos);
                // tagId cannot be null here because of the fallback above, so equals cannot throw.
                // "-4" swaps in the model's blockid as the tag.
                if (tagId.equals("-4")) {
                    articleModel = ArticleModel.topicItemArtice(model, model.getBlockid(), null, false, isNeedStatistics);
                } else {
                    articleModel = ArticleModel.topicItemArtice(model, tagId, null, false, isNeedStatistics);
                }
            }
            ArticleActivity.invoke(activity, articleModel, model);
        } else if (action == 2) {
            // An invalid number shows a toast and returns, so neither the stypeid-6 task nor the
            // read report runs.
            if (!PhoneNumberUtils.isGlobalPhoneNumber(url)) {
                ToastUtils.instance().showTextToast("号码不正确");
                return;
            }
            Uri uri = Uri.parse("tel:" + url);
            SystemFunctionUtil.callDial(activity, uri);
        } else if (action == 3) {
            // Codes 3 and 4 behave the same. Only http or https urls open, through ACTION_VIEW.
            // Any other url does nothing, yet still reaches the read report below.
            if (URLUtil.isNetworkUrl(url)) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            }
        } else if (action == 4) {
            if (URLUtil.isNetworkUrl(url)) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            }
        } else if (action == 5) {
            // The apk test is a plain suffix check. A url ending in ".apk?v=2" fails it and goes
            // to WebActivity through the next branch.
            if (URLUtil.isNetworkUrl(url) && url.endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } else if (URLUtil.isNetworkUrl(url)) {
                WebActivity.invoke(activity, url, null);
                // setIfAd is called after WebActivity.invoke, and only for stypeid 7, 10 or 12.
                if (model.getStypeid() == 7 || model.getStypeid() == 10 || model.getStypeid() == 12) {
                    WebActivity.setIfAd(true);
                }
            }
        } else if (action == 1) {
            if (URLUtil.isNetworkUrl(url)) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // CLEAR_TOP is added to the view intent. The advertisement task is counted only
                // when the url passed the network check and stypeid is 7, 10 or 12.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(it);
                if (model.getStypeid() == 7 || model.getStypeid() == 10 || model.getStypeid() == 12) {
                    CommonUtils.getCommonInstance().countTask(activity, CommonUtils.TaskType.task_advertisment);
                }
            }
        } else if (action == 7 || action == 11) {
            // no click handling for these actions
        } else if (action == 12) {
            // The url was non-empty before trimming, so this toast shows only when the url held
            // nothing but whitespace.
            if (TextUtils.isEmpty(url)) {
                ToastUtils.instance().showTextToast(R.string.null_mag_id);
                return;
            }
        } else if (action == 13) {
            // A non-numeric url makes parseInt throw NumberFormatException out of this method.
            // Code 106 below catches the same failure.
            PersonalHomePageActivity.invoke(activity, Integer.parseInt(model.getUrl()), 2);
        } else if (action == 15) {
            VoteActivity.invoke(activity, model.getUrl());
        } else if (action == 105) {
            PageantListActivity.invoke(activity, String.valueOf(model.getUrl()), "");
        } else if (action == 104 || action == 6) {
            // The three listed zhuanti types open OrigZhuantiActivity with their own stypeid. DAY
            // opens ZhuantiActivity with the id. Any other stypeid falls back to
            // OrigZhuantiActivity as ORI_ZHUANTI. The url is passed in both string slots.
            if (model.getStypeid() == ZhuantiConfig.ORI_ZHUANTI || model.getStypeid() == ZhuantiConfig.HOT_ZHUANTI || model.getStypeid() == ZhuantiConfig.CHANGPAI_ZHUANTI) {
                OrigZhuantiActivity.invoke(activity, model.getStypeid(), model.getUrl(), model.getUrl());
            } else if (model.getStypeid() == ZhuantiConfig.DAY_ZHUANTI) {
                ZhuantiActivity.invoke(activity, String.valueOf(model.getId()), model.getUrl(), model.getStypeid());
            } else {
                OrigZhuantiActivity.invoke(activity, ZhuantiConfig.ORI_ZHUANTI, model.getUrl(), model.getUrl());
            }
        } else if (action == 111) {
            // For actions 111, 102 and 115/125, ext fills tagId only when the caller gave none.
            // Unlike the article branch, there is no "-505" default here. With an empty ext and a
            // null tagId, the null tag is passed on as is.
            if (!TextUtils.isEmpty(model.getExt())) {
                if (TextUtils.isEmpty(tagId)) {
                    tagId = model.getExt();
                }
            }
            // The extras are comicId as the trimmed url, tagId (blockid when the tag is "-4"), and
            // isFromZQ, which is true only when the context is a ReflashListActivity. "-4".equals
            // tolerates a null tagId.
            Intent intent = new Intent(activity, ComicPageActivity.class);
            intent.putExtra("comicId", url);
            if ("-4".equals(tagId)) {
                intent.putExtra("tagId", model.getBlockid());
            } else {
                intent.putExtra("tagId", tagId);
            }
            if (activity instanceof ReflashListActivity) {
                intent.putExtra("isFromZQ", true);
            } else {
                intent.putExtra("isFromZQ", false);
            }
            activity.startActivity(intent);
        } else if (action == 102) {
            if (!TextUtils.isEmpty(model.getExt())) {
                if (TextUtils.isEmpty(tagId)) {
                    tagId = model.getExt();
                }
            }
            // With tag "-4" the blockid is used and the last flag is always false. Otherwise the
            // last flag mirrors whether the context is a ReflashListActivity.
            if ("-4".equals(tagId)) {
                PictureActivity.invoke(activity, url, String.valueOf(model.getStypeid()), true, model.getBlockid(), model, false);
            } else {
                if (activity instanceof ReflashListActivity) {
                    PictureActivity.invoke(activity, url, String.valueOf(model.getStypeid()), true, tagId, model, true);
                } else {
                    PictureActivity.invoke(activity, url, String.valueOf(model.getStypeid()), true, tagId, model, false);
                }
            }
        } else if (action == 120) {
            // Code 120 repeats the code 0 path: store the position, then open RecordSetActivity
            // with the caller's tagId.
            model.setClickPosition(pos);
            RecordInovkeBean invokeBean = new RecordInovkeBean(model, tagId);
            RecordSetActivity.invoke(activity, invokeBean);
        } else if (action == 106) {
            // A parse failure here only prints the stack trace, with no toast, and execution
            // continues to the steps after dispatch.
            try {
                PersonalHomePageActivity.invoke(activity, Integer.parseInt(model.getUrl()), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action == 108) {
            // Template 20005 adds a trailing true argument. That template is also excluded from
            // the read report below.
            if (model.getTemplate() == 20005) {
                InterestActivity.invoke(activity, model.getId(), 1, Login.getLoginId(activity), 108,
                        model.getUrl(), model.getTitle(), true);
            } else {
                InterestActivity.invoke(activity, model.getId(), 1, Login.getLoginId(activity), 108,
                        model.getUrl(), model.getTitle());
            }
        } else if (action == 107) {
            try {
                PersonalHomePageActivity.invoke(activity, model.getUid(), 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action == -1) {
            // no click handling for this action
        } else if (action == 112) {
            // An empty url becomes id 0, while a non-numeric one throws from parseInt.
            TopicDetailActivity.invoke(activity, !StringUtil.isEmpty(url) ? Integer.parseInt(url) : 0,
                    model.getFileurl(), model.getTitle(), "" + model.getStypeid(), tagId);
        } else if (action == 113 || action == 114) {
            WebActivity.invoke(activity, url, action);
        } else if (action == 119) {
            // When logged out, the context must be an Activity or the cast throws
            // ClassCastException. The return skips everything after dispatch.
            if (!VivaApplication.config.isLogin()) {
                UserLoginActivityNew.invoke((Activity) activity);
                return;
            }
            YouzanActivity.invoke(activity);
        } else if (action == 115 || action == 125) {
            // When offline only a toast shows, and the ext fallback for the tag is applied only
            // when online.
            if (NetworkUtil.isNetConnected(activity)) {
                if (!TextUtils.isEmpty(model.getExt())) {
                    if (TextUtils.isEmpty(tagId)) {
                        tagId = model.getExt();
                    }
                }
                LiveDetailActivity.invoke(activity, model.getUrl(), model.getFollowCount(), String.valueOf(model.getStypeid()), tagId, model);
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        } else if (action == 128) {
            // Codes 128 and 127 differ only in the first argument passed, 3 versus 2.
            MagPayTypeListActivity.invoke(activity, 3, model.getId(), model.getTitle());
        } else if (action == 127) {
            MagPayTypeListActivity.invoke(activity, 2, model.getId(), model.getTitle());
        } else if (action == 129) {
            VideoListActivity.invoke(activity, false, null);
        } else if (action == 130) {
            VideoListActivity.invoke(activity, model, true, true);
        } else if (action == 135) {
            // Login here is checked through LoginUtil, while code 119 reads
            // VivaApplication.config. The logged-out path uses the same Activity cast as code 119.
            if (LoginUtil.isLogin(activity)) {
                SignUpActivity.invoke(activity, AndroidUtil.parseInt(url));
            } else {
                UserLoginActivityNew.invoke((Activity) activity);
            }
        } else if (action == 139) {
            PageantListActivity.invoke(activity, String.valueOf(model.getId()), model.getTitle());
        } else if (action == 138) {
            RankingActivity.invoke(activity, model.getUrl());
        } else if (action == 137) {
            CalenderSignContainerActivity.invoke(activity, -1);
        } else if (action == 134) {
            WxShare.VivaWXLaunchMiniProgram(activity, model);
        } else {
            // An unknown code shows a toast but still falls through to the stypeid-6 task and the
            // read report.
            ToastUtils.instance().showTextToast(R.string.click_type_not_find);
        }
        // Runs after every branch that did not return. The id is copied into a final String so the
        // anonymous Runnable can capture it for sendWonderfulPartyData.
        if (model.getStypeid() == 6) {
            final String contentId = String.valueOf(model.getId());
            AppUtil.startUnImportTask(new Runnable() {

                @Override
                public void run() {
                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.sendWonderfulPartyData(contentId);
                }
            });
        }
        // report the read for the remaining click types
        if (model.getTemplate() != 20005 && action != 101
                && action != 107 && action != 5
                && action != 101 && action != 103 && action != 0 && action != 112) {
            // Reached only when the template is not 20005 and the code is not 0, 5, 101, 103, 107
            // or 112. For example, code 102 on any other template is reported, while code 101
            // never is. For 115, a field-by-field copy of the model is built instead of calling
            // reportRead.
            if (action == 115) {
                TopicItem myModel = new TopicItem();
                myModel.setFileurl(model.getFileurl());
                myModel.setDesc(model.getDesc());
                myModel.setCollect(model.isCollect());
                myModel.setFollowCount(model.getFollowCount());
                myModel.setStypeid(model.getStypeid());
                myModel.setTagId(model.getTagId());
                myModel.setBlockid(model.getBlockid());
                myModel.setSubtitle(model.getSubtitle());
                myModel.setTitle(model.getTitle());
                myModel.setAction(model.getAction());
                myModel.setTemplate(model.getTemplate());
                myModel.setStatus(model.getStatus());
                myModel.setExt(model.getExt());
                myModel.setUrl(model.getUrl());
                myModel.setImg(model.getImg());
                myModel.setSubCount(model.getSubCount());
            } else {
                // The first argument is String.valueOf of the raw url, and the third is always
                // empty.
                HttpHelper httpHelper = new HttpHelper();
                httpHelper.reportRead(String.valueOf(model.getUrl()), String.valueOf(model.getStypeid()), "");
            }
        }

    }

    /**
     * Malformed target JSON is caught and only printed, so nothing opens. An empty tagid falls
     * back to the parsed item's id, so an item with id 42 and tagid "" gives tag "42". The source
     * flag is always true and the position is always 0.
     */
    public static void adOnClick(Context mContext, AdData model, String tagid) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(model.target);
            TopicItem item = new TopicItem(jsonObject);
            onTypeClick(item, mContext, true, TextUtils.isEmpty(tagid) ? String.valueOf(item.getId()) : tagid, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onFocusClick, the url is not checked, so a null url makes trim throw. This path has
     * no stypeid-6 task and no read report.
     */
    private static void onTypeClick(TopicItem model, Context context, boolean isFromSubscribe, String tagId, int pos) {
        if (model == null)
            return;
        String url = model.getUrl().trim();
        int action = model.getAction();
        // Code 104 here opens ReflashListActivity rather than the zhuanti routing that
        // onFocusClick uses.
        if (action == 104) {
            ReflashListActivity.invoke(context, 0, String.valueOf(model.getUrl()), false, model.getTitle(), 104);
        } else if (action == 101) {
            if (isFromSubscribe) {
                ArticleActivity.SOURCE = "3";
            } else {
                ArticleActivity.SOURCE = "0";
            }
            ArticleModel articleModel;
            // The tag from adOnClick is never null, so equals is safe. Articles opened here carry
            // no video, have statistics off, and pass a null model to ArticleActivity.invoke.
            if (tagId.equals("-4")) {
                articleModel = ArticleModel.topicItemArtice(model, model.getBlockid(), null, false, false);
            } else {
                articleModel = ArticleModel.topicItemArtice(model, tagId, null, false, false);
            }
            ArticleActivity.invoke(context, articleModel, null);
        } else if (action == 0 || action == 123) {
            // The bean is built from the trimmed url with the fixed arguments 2 and false, not
            // from the model as in onFocusClick.
            RecordInovkeBean recordInovkeBean = new RecordInovkeBean(url, 2, false);
            RecordSetActivity.invoke(context, recordInovkeBean);
        } else if (action == 1) {
            if (URLUtil.isNetworkUrl(url)) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(it);
                if (model.getStypeid() == 7 || model.getStypeid() == 10 || model.getStypeid() == 12) {
                    CommonUtils.getCommonInstance().countTask(context, CommonUtils.TaskType.task_advertisment);
                }
            }
        } else if (action == 5) {
            if (URLUtil.isNetworkUrl(url) && url.endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else if (URLUtil.isNetworkUrl(url)) {
                WebActivity.invoke(context, url, null);
                if (model.getStypeid() == 7 || model.getStypeid() == 10 || model.getStypeid() == 12) {
                    WebActivity.setIfAd(true);
                }
            }
        } else if (action == 134) {
            WxShare.VivaWXLaunchMiniProgram(context, model);
        } else {
            ToastUtils.instance().showTextToast(R.string.click_type_not_find);
        }
    }
}
