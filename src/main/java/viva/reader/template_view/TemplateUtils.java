/*
 * Static helpers shared by feed template views. They format hot counts and read state, build
 * activity lines such as "X 评论了 Y 的一篇文章" with clickable, VIP-badged names, turn dp margins into
 * pixels for column layouts, color keywords, and route taps to profile, comment, share and
 * magazine screens. The network actions (subscribe, not-like, like, follow) all follow one
 * pattern. Each checks its arguments first; all but not-like also check the network and the login,
 * and all but subscribe and not-like refuse the user's own id. Each then runs a blocking HTTP call
 * on the io scheduler and handles the Result on the main thread, calling
 * OnCustomListener.onSuccess when the code is 0. The class keeps no mutable state; pixel sizes
 * read VivaApplication.config, which must be ready before any size helper runs.
 */
package viva.reader.template_view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.app.VivaApplication;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.comment.bean.CommitCommentBean;
import viva.reader.download.util.DownloadMagazineUtil;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.TabHome;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

public class TemplateUtils
{
    /**
     * Divisor for the 亿 unit in setHot: a value divided by it that is 1 or more is shown in 亿.
     */
    private static int hundredmillion = 100000000;
    /**
     * Threshold in setHot: values below it are shown as plain digits, values at or above it switch
     * to 万 or 亿 units.
     */
    private static int million = 1000000;
    /* 热度显示:
        20000 及以上用高亮图标和颜色，1~19999 用灰色，0 及以下隐藏；
        百万以上按万或亿显示
        */
    public static void setHot(ImageView hotImage, TextView hotText, int temp, Resources resources)
    {
        // Any missing view or Resources makes this a no-op, so callers may pass views that are not
        // in the current layout.
        if (null == hotImage|| null == hotText|| null == resources)
        {
            return;
        }
        // Both views are made visible first because recycled list rows may have been hidden by an
        // earlier call with temp <= 0.
        hotImage.setVisibility(View.VISIBLE);
        hotText.setVisibility(View.VISIBLE);

        if (temp >= 20000)
        {
            hotImage.setBackgroundResource(R.drawable.temp_hot_img_true);
            hotText.setTextColor(resources.getColor(R.color.color_ea5932));
        }else {
            if (temp <= 0) {
                hotImage.setVisibility(View.GONE);
                hotText.setVisibility(View.GONE);
            } else {
                hotImage.setBackgroundResource(R.drawable.temp_hot_img_false);
                hotText.setTextColor(resources.getColor(R.color.color_cccccc));
            }
        }
        // Text formatting runs even when the views were just hidden. Values from 1000000 up use
        // units. For example, 1234567 gives wan = 123 with a nonzero remainder and shows "124万",
        // so partial 万 always round up. Values below 1000000 are shown in full, such as "19999".
        if(temp/million >= 1)
        {
            int y = temp/hundredmillion;
            if(y >=1)
            {
                // The remainder under one 亿 gives the decimal digit. For 150000000, y = 1 and w =
                // 50000000; the second digit '0' is below 5, so w becomes 5 and the text is
                // "1.5亿".
                int w = temp%hundredmillion;
                if(w == 0)
                {
                    hotText.setText(y+"亿");
                }else
                {
                    String w_s = String.valueOf(w);
                    if(w_s.length()>2)
                    {
                        // The second digit of the remainder decides whether the first digit is
                        // rounded up (5 or more) or kept.
                        int z = Integer.parseInt(""+w_s.charAt(1));
                        if (z >= 5)
                        {
                            w = Integer.parseInt(""+w_s.charAt(0))+1;
                        }else
                        {
                            w = Integer.parseInt(""+w_s.charAt(0));
                        }
                    }
                    hotText.setText(y+"."+w+"亿");
                }
            }else
            {
                int wan = temp/10000;
                if(temp%10000 == 0)
                {
                    hotText.setText(wan+"万");
                }else
                {
                    hotText.setText(wan+1+"万");
                }
            }

        }else
        {
            hotText.setText(String.valueOf(temp));
        }
    }

    /**
     * Read items get the lighter 999999 text color and unread items the darker 333333, so recycled
     * rows must call this every bind.
     */
    public static void setIsRead(TextView view, boolean isRead, Resources resources)
    {
        if (null == view || null == resources)
        {
            return;
        }
        if(isRead)
        {
            view.setTextColor(resources.getColor(R.color.color_999999));
        }else
        {
            view.setTextColor(resources.getColor(R.color.color_333333));
        }
    }

    /**
     * Opens the personal home page for uid under appid; a null context is ignored.
     */
    public static void invoke(Context context, int uid, int appid)
    {
        if (null == context)
        {
            return;
        }
        PersonalHomePageActivity.invoke(context,uid,appid);
    }

    /**
     * Opens the share menu for a topic. The context must be a FragmentActivity, because the cast
     * below needs its support fragment manager. The logged-in user's info must be present, because
     * the nickname goes into both the link and the title.
     */
    public static void shareState(Context context,TopicItem topicItem,String videoCoverMap)
    {
        if (null == context || null == topicItem || null == videoCoverMap || StringUtil.isEmpty(videoCoverMap))
        {
            return;
        }



        // The home tab bar is hidden before the share menu is shown.
        TabHome.hide();
        ShareModel model = new ShareModel(1);
        model.setId(String.valueOf(topicItem.getExt()));
        model.setType(String.valueOf(0));
        // The share link is built on the topic source URL. The first added parameter uses '?' when
        // the source has no query and '&' otherwise. For example, source "page" becomes
        // "page?installversion=V&type=0&action=120&assembleId=EXT&share=true&title=NICK".
        StringBuilder sb = new StringBuilder(topicItem.getSource());
        if (topicItem.getSource().contains("?"))
        {
            sb.append("&installversion=");
        } else
        {
            sb.append("?installversion=");
        }
        sb.append(String.valueOf(VivaApplication.sVersion));
        sb.append("&type=");
        sb.append(String.valueOf(0));
        sb.append("&action=");
        sb.append(120);
        sb.append("&assembleId=");
        sb.append(String.valueOf(topicItem.getExt()));

        sb.append("&share=true");

        sb.append("&title="+ VivaApplication.getUser(context).getmUserInfo().getNickName());
        model.link = sb.toString();

        sb.setLength(0);
        // The share title reads "来自<nickname>的分享". The image comes from the topic and the video
        // cover string is passed both as tag id and to the menu itself.
        model.title = "来自" + VivaApplication.getUser(context).getmUserInfo().getNickName() + "的分享";
        model.imageUrl = topicItem.getImg();
        model.setTagId(videoCoverMap);

        ShareMenuFragment.newInstance(model, ArticleActivity.TAG, false, videoCoverMap, String.valueOf(topicItem.getExt()))
                .show(((FragmentActivity)context).getSupportFragmentManager());

    }

    /**
     * Default margin of 28 dp converted to pixels.
     */
    public static int getTempMargin()
    {
        return getTempMargin(28);
    }

    private static final int MARGIN = 28;
    /**
     * Converts a dp value to whole pixels by multiplying by the screen density and truncating. For
     * example, 28 dp at density 3.0 gives 84 px, and 14.5 dp at density 1.5 gives 21 px.
     */
    public static int getTempMargin(float margin)// dp
    {
        return (int)(VivaApplication.config.getDensity()*margin);
    }

    /**
     * Tail fragments appended after the object owner's name in getName; the leading space
     * separates them from the name.
     */
    private static final String ONE_ARTICLE = " 的一篇文章";
    private static final String ONE_ZAZHI = " 的一个杂志";
    private static final String ONE_WENJI = " 的一个文集";


    /**
     * Middle verbs placed between the actor's name and the owner's name; the spaces on both sides
     * keep the names apart.
     */
    private static final String ONE_SHANG = " 打赏了 ";
    private static final String ONE_COMMENT = " 评论了 ";
    private static final String ONE_SHARE = " 分享了 ";
    /**
     * Success callback used by the network helpers, always called on the main thread. The argument
     * differs by caller: subscribeOther passes the type, notLike and topicLike pass null, and
     * followOrCancel passes the result code 0.
     */
    public interface OnCustomListener
    {
        void onSuccess(Object o);
    }

    /**
     * Subscribes to or unsubscribes from an item. A type of -1, a subId of 0 or a null context
     * returns at once. When logged out, the login screen opens only if the context is a
     * FragmentActivity; otherwise nothing happens.
     */
    public static void subscribeOther(final Context context, final int type, final long subId, final OnCustomListener listener)
    {
        if (-1 == type || 0 == subId || null == context)
        {
            return;
        }

        if (!NetworkUtil.isNetConnected(context))
        {
            ToastUtils.instance().showTextToast(context, R.string.network_not_available);
            return;
        }

        if (!LoginUtil.isLogin(context))
        {
            if (context instanceof FragmentActivity)
            {
                UserLoginActivityNew.invoke((Activity)context);
            }
            return;
        }

        // Type 1 sends action 0 and every other type sends action 1 to HttpHelper.follow.
        final int action;
        if (type == 1)
            action = 0;
        else
            action = 1;
        // just("") only triggers the chain, so the blocking HTTP call in map runs on the io thread
        // and the result is handled on the main thread.
        Observable.just("")
                .map(new Function<String, Result<Boolean>>()
                {
                    @Override
                    public Result<Boolean> apply(@NonNull String s) throws Exception
                    {
                        HttpHelper httpHelper = new HttpHelper();
                        return httpHelper.follow(action, subId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Boolean>>()
                {
                    @Override
                    public void onSubscribe(@NonNull Disposable d)
                    {
                    }

                    @Override
                    public void onNext(@NonNull Result<Boolean> result)
                    {
                        int code = result.getCode();
                        // On code 0 the listener gets the original type back, so the caller can
                        // tell which direction succeeded.
                        if (0 == code)
                        {
                            if (null != listener)
                            {
                                listener.onSuccess(type);
                            }
                        } else
                        {
                            switch (code)
                            {
                                // Known server codes map to specific toasts. -9202 and -9201 are
                                // only logged, and any other code shows a generic failure toast
                                // chosen by type.
                                case -9206:
                                    ToastUtils.instance().showTextToast(R.string.vcomm_follow_cancel);
                                    break;

                                case -9205:
                                    ToastUtils.instance().showTextToast(R.string.vcomm_follow_ok);
                                    break;

                                case -9204:
                                    ToastUtils.instance().showTextToast(R.string.vcomm_follow_no_self);
                                    break;

                                case -9203:
                                    ToastUtils.instance().showTextToast(R.string.v_maxnum);
                                    break;

                                case -9202:
                                    VivaLog.e("TAG", "错误信息："+context.getResources().getString(R.string.vcomm_follow_type_null));
                                    break;

                                case -9201:
                                    VivaLog.e("TAG", "错误信息："+context.getResources().getString(R.string.vcomm_follow_id_null));
                                    break;

                                default:
                                    if (type == 0)
                                    {
                                        ToastUtils.instance().showTextToast(R.string.sub_fail);
                                    } else
                                    {
                                        ToastUtils.instance().showTextToast(R.string.cancel_sub_fail);
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        // Errors are reported only when the network is down; other failures are
                        // silent.
                        if (!NetworkUtil.isNetConnected(context))
                        {
                            ToastUtils.instance().showTextToast(context, R.string.network_not_available);
                        }
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });

    }


    //模板不喜欢
    public static void notLike(final String actionUrl, final String tagId, final OnCustomListener listener)
    {
        if (null == actionUrl || StringUtil.isEmpty(actionUrl) || null == tagId || StringUtil.isEmpty(tagId) || null == listener)
        {
            return;

        }
        Observable.just("")
                .map(new Function<String, Result<Boolean>>()
                {
                    @Override
                    public Result<Boolean> apply(@NonNull String s) throws Exception
                    {
                        HttpHelper httpHelper = new HttpHelper();
                        return httpHelper.notLike(actionUrl, tagId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Boolean>>()
                {
                    @Override
                    public void onSubscribe(@NonNull Disposable d)
                    {

                    }

                    @Override
                    public void onNext(@NonNull Result<Boolean> result)
                    {
                        // Only code 0 reaches the listener; other codes are dropped without a
                        // toast.
                        if (0 == result.getCode())
                        {
                            if(listener != null)
                            {
                                listener.onSuccess(null);
                            }
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        // The application context is used here because this method receives no
                        // Context.
                        if(!NetworkUtil.isNetConnected(VivaApplication.context))
                        {
                            ToastUtils.instance().showTextToast(VivaApplication.context, R.string.network_not_available);
                        }
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    //点赞/取消点赞
    public static void topicLike(final Context context, final String id, final int type, final boolean isDelete, final long uid,final OnCustomListener listener)
    {
        if (context == null || id == null || StringUtil.isEmpty(id) || listener == null)
        {
            return;
        }

        if (!NetworkUtil.isNetConnected(context))
        {
            ToastUtils.instance().showTextToast(context, R.string.network_not_available);
            return;
        }
        if (!LoginUtil.isLogin(context))
        {
            if (context instanceof FragmentActivity)
                UserLoginActivityNew.invoke((Activity) context);
            return;
        }


            // For types 27 and 28 a user may not act on their own content (uid equal to the login
            // id). A type-specific toast is shown and no request is sent.
            if ( (type == 27 || type == 28)  && uid == Login.getLoginId(context))
            {
                if (type == 27)
                {
                    ToastUtils.instance().showTextToast(R.string.short_video_un_collection_str);
                }else
                {
                    ToastUtils.instance().showTextToast(R.string.short_video_comment_un_like_str);
                }
                return;
            }

        Observable.just("")
                .map(new Function<String, Result<Boolean>>()
                {
                    @Override
                    public Result apply(@NonNull String s) throws Exception
                    {
                        HttpHelper httpHelper = new HttpHelper();
                        return httpHelper.newSubLike(id,type,isDelete);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Boolean>>()
                {
                    @Override
                    public void onSubscribe(@NonNull Disposable d)
                    {

                    }

                    @Override
                    public void onNext(@NonNull Result<Boolean> result)
                    {
                        if (result != null && result.getCode() == 0)
                        {
                            if (listener != null)
                            {
                                listener.onSuccess(null);
                            }
                            // "点赞成功" appears only when adding a like and only for types other than
                            // 23, 27 and 28, which handle their own feedback.
                            if (type != 23)
                            {
                                if (type != 27 &&
                                        type != 28)
                                {
                                    if (!isDelete)
                                    {
                                        ToastUtils.instance().showTextToast("点赞成功");
                                    }
                                }

                            }

                            // The event payload joins the id with the new state. For example,
                            // liking id "42" posts "42_true" and removing posts "42_false". Only
                            // types 27 and 31 broadcast, each with its own event id.
                            String receive = id + "_" + (!isDelete);//true:点赞  false：取消点赞
                            if(type == 27)
                            {
                                EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.LIKE_OR_CANCEL_LIKE_SUCCESS, "", receive));
                            }else if(type == 31)
                            {
                                EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.AKBLA_LIKE_OR_CANCEL_SUCCESS, "",receive));

                            }
                        } else
                        {
                            // A null result or nonzero code shows "点赞失败" except for type 23.
                            // Network errors in onError show nothing.
                            if (type != 23)
                            {
                                ToastUtils.instance().showTextToast("点赞失败");
                            }
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    //杂志跳转
    public static void clickDownload(Context context, double price, int sourceType, String id, int index)
    {
        if (null == context || null == id || StringUtil.isEmpty(id))
        {
            return;
        }
        if (!LoginUtil.isLogin(context))
        {
            if (context instanceof FragmentActivity)
            {
                UserLoginActivityNew.invoke((Activity)context);
            }
            return;
        }
        if (price > 0)
        {
            if(sourceType == 1)
            {
                // downloadMag needs a FragmentActivity; with any other context this branch
                // silently does nothing.
                if(context != null && context instanceof FragmentActivity)
                {
                    DownloadMagazineUtil.downloadMag( (FragmentActivity)context, id,index);
                }
            }else
            {
                RecordSetActivity.invoke(context, new RecordInovkeBean(id, 2, false, true));
            }
        } else
        {
            if(context != null && context instanceof FragmentActivity)
            {
                DownloadMagazineUtil.downloadMag((FragmentActivity) context, id, index);
            }
        }
    }
    //动态类型
    public static final int DONGTAI_SHARE_ARTICLE = 6;
    public static final int DONGTAI_SHARE_ZAZHI = 7;
    public static final int DONGTAI_SHANG_ZAZHI = 8;
    public static final int DONGTAI_SHANG_ARTICLE = 9;
    /**
     * These values are matched against TopicItem.getSubCount() in getName to choose the verb and
     * tail text.
     */
    public static final int DONGTAI_COMMENT = 5;

    /**
     * Same as the four-argument form with articleType 0, so shares and tips of a collection read
     * as 文集 rather than 杂志.
     */
    public static void getName(Context context, TopicItem topicItem, TextView textView)
    {
        getName(context, topicItem, textView, 0);

    }

    /**
     * Writes "<actor> <verb> <owner> <tail>" into textView. An unmatched subCount leaves verb and
     * tail empty, so only the names appear. The view's layout params must be
     * RelativeLayout.LayoutParams, because of the cast below. For the view to respond to taps on
     * the names, setTextSpan must be applied to it.
     */
    public static void getName(Context context, TopicItem topicItem, TextView textView, int  articleType)
    {
        if (null == context || null == topicItem || null == textView)
            return;
        String middle = "";
        String end = "";
        switch (topicItem.getSubCount()){
            case DONGTAI_COMMENT:
                middle = ONE_COMMENT;
                end = ONE_ARTICLE;
                break;
            case DONGTAI_SHARE_ARTICLE:
                middle = ONE_SHARE;
                end = ONE_ARTICLE;
                break;
            case DONGTAI_SHARE_ZAZHI:
                middle = ONE_SHARE;
                end = articleType == 2 ? ONE_ZAZHI : ONE_WENJI;
                break;
            case DONGTAI_SHANG_ZAZHI:
                middle = ONE_SHANG;
                end = articleType == 2 ? ONE_ZAZHI : ONE_WENJI;
                break;
            case DONGTAI_SHANG_ARTICLE:
                middle = ONE_SHANG;
                end = ONE_ARTICLE;
                break;
        }

        boolean pre = false;
        boolean tail = false;
        int preId = 0;
        int tailId = 0;
        int tuserType = 0;
        String preName = topicItem.getNickname()+" ";
        String tailName = topicItem.getObjectOwnerNickname()+" ";
        // Templates 245–247 read "<actor> 发布了一篇文章". The owner name is cleared, so getSpan returns
        // null and no owner span is added.
        if(topicItem.getTemplate() == TEMPLATE_245 || topicItem.getTemplate() == TEMPLATE_246 || topicItem.getTemplate() == TEMPLATE_247)
        {
            middle =" 发布了";
            end = "一篇文章";
            tailName = "";
        }

        pre = topicItem.getVip();
        preId = topicItem.getUid();
        tuserType = topicItem.getUserType();

        tail = topicItem.getObjectOwnerVip();
        tailId = topicItem.getObjectOwnerUid();
        // Each name ends with a space, and add = 1 makes getSpan put the VIP badge over that space
        // instead of over the last letter.
        SpannableString preSpan = getSpan(preName,pre,preId,tuserType,1);
        SpannableString tailSpan = getSpan(tailName,tail,tailId,topicItem.getObjectOwnerUserType(),1);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        // The view is shifted up 24 px when either name carries a VIP badge, so the row stays
        // aligned with the badge image's offset bounds.
        params.topMargin = pre||tail?-24:0;
        textView.setLayoutParams(params);
        // The text is cleared before appending because recycled views keep the previous row's
        // text.
        textView.setText("");
        if (null != preSpan)
        {
            textView.append(preSpan);
        }
        textView.append(middle);
        if (null != tailSpan)
        {
            textView.append(tailSpan);
        }
        textView.append(end);

    }

    /**
     * Wraps span in a click span that opens the user given by id and userType. For VIP users, the
     * last add characters are covered with the badge image. An empty string returns null, and
     * callers skip appending in that case.
     */
    public static SpannableString getSpan(String span,boolean vip,int id,int userType,int add)
    {
        if (!StringUtil.isEmpty(span))
        {
            SpannableString span3 = new SpannableString(span);
            span3.setSpan(new ShuoMClickableSpan(VivaApplication.context, id,userType, -99, vip),0,span3.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if(vip)
            {
                Drawable d = VivaApplication.context.getResources().getDrawable(R.drawable.mag_vip_headr_img);
                // The badge bounds start at 6,16 but end at the full intrinsic size, so the drawn
                // image is offset right and down and is smaller than its natural size.
                d.setBounds(6, 16, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span1 = new ImageSpan(d);
                span3.setSpan(span1, span3.length()-add, span3.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return span3;
        }
        return null;
    }

    /**
     * Routes a comment tap by screen. In DiscoverActivity, a topic with comments opens the comment
     * list and a topic without comments opens the comment input directly. In CommentActivity the
     * input opens with no bean, and in any other context nothing happens.
     */
    public static void comment(Context context,TopicItem topicItem)
    {
        if (null == context || null == topicItem)
        {
            return;
        }
        if(context instanceof DiscoverActivity)
        {
            if(topicItem.getCommentCount()>0)
            {
                CommentActivity.invoke(context,new CommentActivityBean(topicItem.getExt(), 0, 22, 50003));
            }
            else
            {
                // The bean uses comment type 22, the same type passed to CommentActivityBean
                // above, so both paths target the same thread.
                CommitCommentBean bean = new CommitCommentBean();
                bean.id = topicItem.getExt();
                bean.type =  22;
                bean.title = topicItem.getTitle();
                bean.sName = topicItem.getObjectOwnerNickname();
                bean.grade = 1;
                bean.nickname=topicItem.getNickname();
                ((DiscoverActivity) context).initCommentFragment(bean);
            }
        }
        else if(context instanceof CommentActivity)
        {
            ((CommentActivity)context).initCommentFragment(null);
        }
    }



    /**
     * Prepares a view for getName text. A fully transparent highlight hides the tap highlight, and
     * LinkMovementMethod lets spans in the text respond to taps. Text is capped at two lines at 13
     * sp.
     */
    public static void setTextSpan(TextView tempInfo)
    {
        tempInfo.setHighlightColor(Color.parseColor("#00ffffff"));
        tempInfo.setTextSize(13);
        tempInfo.setMaxLines(2);
        tempInfo.setMovementMethod(LinkMovementMethod.getInstance() );
    }

    /**
     * Follows or unfollows a user through HttpApiMyMiracle according to isFollow. followType is
     * passed through to the server and to the success event. This method checks the network, the
     * login and self-follow before any request is sent.
     */
    public static void followOrCancel(final Context context, final boolean isFollow, final long uid, final OnCustomListener listener,final int followType)
    {
        if(null == context)
        {
            return;
        }
        if (!NetworkUtil.isNetConnected(context))
        {
            ToastUtils.instance().showTextToast(context, R.string.network_not_available);
            return;
        }

        if (!LoginUtil.isLogin(context))
        {
            if (context instanceof FragmentActivity)
            {
                UserLoginActivityNew.invoke((Activity)context);
            }
            return;
        }
        if (uid == Login.getLoginId(context))
        {
            ToastUtils.instance().showTextToast(context, context.getResources().getString(R.string.short_video_follow_self_str));
            return;
        }
        Observable.just("")
                .map(new Function<String, Result>()
                {
                    @Override
                    public Result  apply(@NonNull String s) throws Exception
                    {
                        if (isFollow)
                        {
                            return HttpApiMyMiracle.ins().follow(uid,followType);
                        } else
                        {
                            return HttpApiMyMiracle.ins().unFollow(uid,followType);
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>()
                {
                    @Override
                    public void onSubscribe(@NonNull Disposable d)
                    {

                    }

                    @Override
                    public void onNext(@NonNull Result result)
                    {
                        int code = result.getCode();
                        if (0 == code)
                        {
                            if(null != listener)
                            {
                                listener.onSuccess(code);
                            }
                            // Success is broadcast with uid, direction and followType, so other
                            // screens showing the same user can update their follow buttons.
                            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.MIRACLE_USER_FOLLOW_AND_CANCEL_SUCCESS, new EventData(uid, isFollow,followType)));
                        }else
                        {
                            switch (code)
                            {
                                case -9206:
                                    ToastUtils.instance().showTextToast(R.string.vcomm_follow_cancel);
                                    break;

                                case -9205:
                                    ToastUtils.instance().showTextToast(R.string.vcomm_follow_ok);
                                    break;

                                case -9204:
                                    ToastUtils.instance().showTextToast(R.string.vcomm_follow_no_self);
                                    break;

                                case -9203:
                                    ToastUtils.instance().showTextToast(R.string.v_maxnum);
                                    break;

                                // Codes -9202 and -9201 are deliberately silent here; the other
                                // known codes share the messages used in subscribeOther.
                                case -9202:
                                    //错误信息：参数有问题
                                    break;

                                case -9201:
                                    //"id为空(为登陆时触发)"
                                    break;

                                default:
                                    if (isFollow)
                                    {
                                        ToastUtils.instance().showTextToast(R.string.sub_fail);
                                    } else
                                    {
                                        ToastUtils.instance().showTextToast(R.string.cancel_sub_fail);
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * 设置关键字红色
     *
     * @param htmlString  字符串源
     * @param key         关键字
     * @param keyRedColor 需要改变的颜色
     * @return 返回设置颜色后的SpannableString
     */
    public static SpannableString setKeyRed(String htmlString, String key, int keyRedColor)
    {
        // Delegates to AndroidUtil.setKeyRed for a single keyword.
        return AndroidUtil.setKeyRed(htmlString,key,keyRedColor);
    }

    /**
     * 设置关键字红色
     *
     * @param htmlString  字符串源
     * @param keys        关键字数组
     * @param keyRedColor 需要改变的颜色
     * @return 返回设置颜色后的SpannableString
     */
    public static SpannableString setKeyRed(String htmlString, String keys[], int keyRedColor)
    {
        // A null or empty key array returns the text with no spans.
        if (keys == null || keys.length <= 0)
            return new SpannableString(htmlString);
        SpannableString content = new SpannableString(htmlString);
        for (String key : keys)
        {
            // Each key is quoted before compiling, so it matches as literal text. An empty key
            // matches zero-length spots and adds empty spans.
            Pattern pattern = Pattern.compile(Pattern.quote(key));
            // All keys are searched in the same text, so overlapping keys stack more than one
            // color span on the shared characters.
            Matcher matcher = pattern.matcher(content);
            while (matcher.find())
            {
                int s = matcher.start();
                int e = matcher.end();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(keyRedColor);
                content.setSpan(foregroundColorSpan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return content;
    }


    //多列时按列数和间距计算单项宽度
    public static int getHorizontalListItemImgViewWidth(float margin,float column)
    {
        // Width of one item in a row of column items. Fourteen dp plus margin times the whole
        // number of columns is taken from the screen width and the rest is shared by column. For
        // example, a width of 1080 px, density 3, margin 10 and column 3 give (14 + 30) dp = 132
        // px, and (1080 − 132) / 3 gives 316 px.
        return (int)((VivaApplication.config.getWidth()  - getTempMargin(14 + margin*((int)Math.floor(column))))/column);
    }

    public static int getPaddingLeftAndRight(float margin)
    {
        // Side padding that shrinks as the item margin grows. For example, margin 10 gives 14 − 5
        // = 9 dp, which is 27 px at density 3.
        return getTempMargin(14 - margin/2f);
    }

    /**
     * Sets the view's size to a pixel value plus a dp margin converted to pixels; the view must
     * already have layout params.
     */
    public static void setViewWh(View view,int width,float widthMargin,int height,float heightMargin)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width+getTempMargin(widthMargin);
        params.height = height+getTempMargin(heightMargin);

    }

    //发现页小黄v
    static void setDiscoverHintImageShow(ImageView hint, int activity, int authStatus)
    {
       // An activity level of 5 or more shows the leader badge even when authStatus also
       // qualifies. Otherwise authStatus 3 or more shows the other badge, and anything lower hides
       // the hint.
       if((activity>=5|| authStatus >=3))
       {
           if(activity>=5)
           {
               if(null != hint)
               {
                   hint.setBackgroundResource(R.drawable.discover_user_leader_img);
                   hint.setVisibility(View.VISIBLE);
               }
           }
           else
           {
               if(null != hint)
               {
                   hint.setBackgroundResource(R.drawable.discover_user_language_img);
                   hint.setVisibility(View.VISIBLE);
               }
           }
       }
       else
       {
           if(hint != null && hint.getVisibility()!= View.GONE)
           {
               hint.setVisibility(View.GONE);
           }
       }
    }


    /**
     * Height from width times a ratio, truncated. For example, width 316 and size 0.75 give 237.
     */
    public static int getHorizontalListItemImgViewHeight(int width, float size)
    {
        return (int)(width * size);
    }


    /**
     * Template type ids compared with TopicItem.getTemplate(). Within this class only 245, 246 and
     * 247 are read, by getName.
     */
    public static final int  TEMPLATE_257 = 257;
    public static final int  TEMPLATE_258 = 258;
    public static final int  TEMPLATE_259 = 259;
    public static final int  TEMPLATE_260 = 260;
    public static final int  TEMPLATE_261 = 261;
    public static final int  TEMPLATE_262 = 262;
    public static final int  TEMPLATE_263= 263;
    public static final int  TEMPLATE_264 = 264;
    public static final int  TEMPLATE_265 = 265;
    public static final int  TEMPLATE_266 = 266;
    public static final int  TEMPLATE_267 = 267;
    public static final int  TEMPLATE_268 = 268;
    public static final int  TEMPLATE_269 = 269;
    public static final int  TEMPLATE_270 = 270;
    public static final int  TEMPLATE_271 = 271;
    public static final int  TEMPLATE_272 = 272;
    public static final int  TEMPLATE_273 = 273;
    public static final int  TEMPLATE_274 = 274;
    public static final int  TEMPLATE_275 = 275;
    public static final int  TEMPLATE_276 = 276;
    public static final int  TEMPLATE_277 = 277;

    /**
     * Ids outside the 2xx range; they are not read anywhere in this class.
     */
    public static final int  TEMPLATE_10009 = 10009;
    public static final int  TEMPLATE_10010 = 10010;
    public final static int TEMPLATE_100001 = 100001;
    public static final int  TEMPLATE_10011 = 10011;
    public static final int  TEMPLATE_223 = 223;
    public static final int  TEMPLATE_224 = 224;
    public static final int  TEMPLATE_225 = 225;
    public static final int  TEMPLATE_226 = 226;
    public static final int  TEMPLATE_227 = 227;
    public static final int  TEMPLATE_228 = 228;
    public static final int  TEMPLATE_229 = 229;
    public static final int  TEMPLATE_230 = 230;
    public static final int  TEMPLATE_231 = 231;
    public static final int  TEMPLATE_232 = 232;
    public static final int  TEMPLATE_233 = 233;
    public static final int  TEMPLATE_234 = 234;
    public static final int  TEMPLATE_235 = 235;
    public static final int  TEMPLATE_236 = 236;
    public static final int  TEMPLATE_237 = 237;
    public static final int  TEMPLATE_238 = 238;
    public static final int  TEMPLATE_239 = 239;
    public static final int  TEMPLATE_240 = 240;
    public static final int  TEMPLATE_241 = 241;
    public static final int  TEMPLATE_242 = 242;
    public static final int  TEMPLATE_243 = 243;
    public static final int  TEMPLATE_244 = 244;
    //发布文章类模板，getName 中显示为“发布了一篇文章”
    public static final int  TEMPLATE_245 = 245;
    public static final int  TEMPLATE_246 = 246;
    public static final int  TEMPLATE_247 = 247;
    public static final int  TEMPLATE_248 = 248;
    public static final int  TEMPLATE_249 = 249;
    public static final int  TEMPLATE_250 = 250;
    public static final int  TEMPLATE_251 = 251;
    public static final int  TEMPLATE_252 = 252;
    public static final int  TEMPLATE_253 = 253;
    public static final int  TEMPLATE_254 = 254;
    public static final int  TEMPLATE_255 = 255;

}
