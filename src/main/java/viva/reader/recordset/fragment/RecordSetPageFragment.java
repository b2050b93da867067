/*
 * One page of a RecordSetActivity, built by invoke from a RecordSetBean. When the item is unpaid,
 * the page shows a purchase panel with a coupon-adjusted price; otherwise it loads the item into a
 * CustomRecordSetWebview through a URL that carries login and display parameters. Web load
 * callbacks, onSuccess and onError drive mContentState and switch the progress container between
 * loading, error and hidden, and the host reads that state through getmContentState. For type 4
 * video items a VivaPlayerView sits above the web view, and a pay overlay can pause playback until
 * payVideoSucess is called. Most public methods forward host or script calls to the web view while
 * it still exists, and the host activity must be a RecordSetActivity because several paths cast to
 * it.
 */
package viva.reader.recordset.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;
import com.solnorix.view.AdView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.CommentModel;
import viva.reader.meta.Login;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.article.NewsModel;
import viva.reader.mine.bean.CouponListBean;
import viva.reader.mine.bean.CouponsParamBean;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.pay.activity.MagazinePayActivity;
import viva.reader.pay.api.HttpApiCoupons;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.bean.RecordSetBean;
import viva.reader.recordset.widget.CustomRecordSetWebview;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DeviceUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.PayView;
import viva.reader.widget.ToastUtils;

/*
* 专辑
* */
public class RecordSetPageFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Page-type value passed to the web view in setData, alongside the id, tag and article type.
     */
    public static final int RECORDSET_PAGE = -3;
    private static final int HEIGHT = 250;
    private static final int WIDTH = 640;
    private VivaPlayerView mVivaPlayerView;
    private VivaVideo mVivaVideo;
    private CustomRecordSetWebview webview;

    private LinearLayout prgressContent, layout, pay_mag_layout;
    private RecordSetBean bean;
    private String tagid;
    private Activity mContext;
    private boolean isCreate;
    private String recordId;
    private long startTime;
    private long stopTime;
    private String tagType;
    /**
     * Starts as loading and is moved to loaded, finish or error by the page-load listener,
     * onSuccess and onError; setData assigns 4 for the unpaid panel. loadReadId acts only in the
     * finish state.
     */
    private int mContentState = ArticleActivity.CONTENT_STATE_LOADING;
    /**
     * Ad record kept by getAdData so that a later createAd call can build the banner from it; it
     * stays null until getAdData finds a footer ad.
     */
    private AdData data = null;
    private AdView adBannerView;
    /**
     * Both values come from the NewsMeta handed to onSuccess; uid stays 0 until then, and
     * addPayView falls back to the bean's uid in that case.
     */
    private long uid;
    private boolean receiveReward;
    private boolean isClosePlayer = false;
    /**
     * Created lazily by getCouponsPrice to hold its subscription, and cleared and dropped in
     * onDestroy.
     */
    private CompositeDisposable disposable;
    private ImageView headerIcon;
    private RelativeLayout buyVipLayout;
    private TextView price_text, pay_text, pay_sale_txt;
    /**
     * Coupon discount returned by the coupon request; while it is 0 the discount label stays
     * hidden.
     */
    private double price = 0d;


    /**
     * The activity is kept as mContext and used for inflating, toasts and the RecordSetActivity
     * casts throughout the class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    /**
     * Views must be bound by initView before setData runs, because setData hides and configures
     * them right away. EventBus registration is guarded because the view can be created again for
     * the same fragment, and a second register call would fail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordpage,
                container, false);
        initView(view);
        setData(view);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Replaces whatever sits in the web view container with a newly built CustomRecordSetWebview
     * that fills it, then binds the pay panel views that setData uses.
     */
    private void initView(View view) {
        layout = (LinearLayout) view
                .findViewById(R.id.recordset_webview);
        prgressContent = (LinearLayout) view.findViewById(R.id.recordset_progress_container);
        layout.removeAllViews();
        webview = new CustomRecordSetWebview(mContext);
        layout.addView(webview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webview.setBackgroundColor(getResources().getColor(
                R.color.transparent1));
        // The callbacks are posted on the progress container's handler, which is null while that
        // view is detached, so a late callback then does nothing; the isDestroy check drops
        // callbacks after teardown.
        webview.setLoadPageFinishListener(new CustomRecordSetWebview.LoadPageFinishListener() {
            @Override
            public void status(final boolean success, final int status_code) {
                if (!isDestroy && prgressContent != null) {
                    Handler handler = prgressContent.getHandler();
                    if (handler != null) {
                        // Full success reveals the page after 100 ms. Article types are marked
                        // finished later by onSuccess instead, which is why only non-article types
                        // set the finish state here.
                        if (success && status_code == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != webview && !webview.isShown())
                                        webview.setVisibility(View.VISIBLE);
                                    prgressContent.setVisibility(View.GONE);
                                    if (bean != null && !RecordSetActivity.isArticleType(bean.getType())) {
                                        mContentState = ArticleActivity.CONTENT_STATE_FINISH;
                                    }
                                }
                            }, 100);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A status of 0 without success counts as loaded but not
                                    // finished; any non-zero status shows the error view.
                                    if (status_code == 0) {
                                        mContentState = ArticleActivity.CONTENT_STATE_LOADED;
                                    } else {
                                        onError();
                                        mContentState = ArticleActivity.CONTENT_STATE_ERROR;
                                    }
                                }
                            }, 0);
                        }
                    }
                }
            }
        });
        // The web view is given the video frame from the layout so it can place video there.
        webview.setVideoLayout((FrameLayout) view.findViewById(R.id.video_layout));

        pay_mag_layout = view.findViewById(R.id.pay_mag_layout);
        headerIcon = view.findViewById(R.id.header_icon);
        price_text = view.findViewById(R.id.price_text);
        pay_text = view.findViewById(R.id.pay_text);
        pay_sale_txt = view.findViewById(R.id.pay_sale_txt);
        buyVipLayout = view.findViewById(R.id.ll_buy_vip);

    }

    /**
     * Local record sets skip the connectivity check; online ones show a toast and the error view
     * when there is no network. A null or empty URL, which getUrl returns for an empty source URL,
     * also ends in the error view.
     */
    private void loadUrl(String url) {
        if (!((RecordSetActivity) mContext).isIslocal()) {
            if (!NetworkUtil.isNetConnected(mContext)) {
                ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                onError();
                return;
            }
        }
        if (!StringUtil.isEmpty(url)) {
            webview.loadUrl(url);
        } else {
            onError();
        }
    }

    /**
     * Reads the arguments written by invoke, so the keys "bean", "recordId" and "isCreate" must
     * stay the same in both places. A missing bean shows the error view and stops.
     */
    private void setData(View view) {
        Bundle bundle = getArguments();
        bean = (RecordSetBean) bundle.getSerializable("bean");
        recordId = bundle.getString("recordId", "");
        isCreate = bundle.getBoolean("isCreate");
        if (bean == null) {
            onError();
            return;
        }

        // Unpaid items never load the web view: the method fills the pay panel and returns early.
        // The coupon request runs asynchronously, so setShowCouponPrice first runs with price 0
        // and is called again when a discount arrives.
        if (!bean.hasPay) {
            getCouponsPrice();
            //绘制头图
            int h = VivaApplication.config.getWidth() * 650 / 1080;
            // Header height keeps a 1080:650 ratio to the screen width, for example 720 gives
            // 720*650/1080 = 433 with integer division.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            headerIcon.setLayoutParams(params);
            headerIcon.setOnClickListener(this);
            buyVipLayout.setOnClickListener(this);
            //绘制价格
            setShowCouponPrice();
            price_text.setText(getResources().getString(R.string.magazine_price, StringUtil.doubleToString(bean.getPriceRMB()), StringUtil.doubleToString(bean.getPriceVZ())));
            pay_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RecordSetActivity) mContext).payFunction();
                }
            });
            //隐藏webview和加载图
            webview.setVisibility(View.GONE);
            // Hiding both the web view and the progress container leaves only the pay panel
            // visible.
            prgressContent.setVisibility(View.GONE);
            pay_mag_layout.setVisibility(View.VISIBLE);
            mContentState = 4;
            return;
        }

        // The bean's change flag decides whether the web view runs in its cache mode.
        if (bean.isChange()) {
            webview.setCacheModel(true);
        } else {
            webview.setCacheModel(false);
        }

        // tagid is taken from the activity's mapping of the bean's tag id, and both branches below
        // hand this handler to the web view.
        ArticleJsHandler articleJsHandler = new ArticleJsHandler((FragmentActivity) mContext);
        if (null != mContext && mContext instanceof RecordSetActivity) {
            tagid = ((RecordSetActivity) mContext).getTagId(bean.getTagid());
        }

        tagType = String.valueOf(bean.getType());
        webview.setIdAndTypeAndArtType(String.valueOf(bean.getType()), tagid, bean.getType(), RECORDSET_PAGE);
        // Article types give the handler the article id, author, tag and this fragment, load the
        // article-style URL and may start the video player. Other types pass the record id and
        // load the record-set URL instead.
        if (RecordSetActivity.isArticleType(bean.getType())) {
            articleJsHandler.setmArticleId(bean.getId());
            articleJsHandler.setSource(bean.getAuthor());
            articleJsHandler.setTagid(tagid);
            articleJsHandler.setFragment(this);
            webview.setArticleJsHandler(articleJsHandler);
            loadUrl(getUrl(bean.getUrl(), true));
            initVideo(bean, view);
        } else {
            webview.setArticleJsHandler(articleJsHandler);
            articleJsHandler.setRecordId(recordId);
            loadUrl(getUrl(bean.getUrl(), false));
        }
        // The read report is sent for every paid item once loading has started, whatever its type.
        new HttpHelper().reportRead(bean.getId(), String.valueOf(bean.getType()), "");
    }

    /**
     * Only type 4 beans with a non-empty video URL get a player; others return without touching
     * the layout.
     */
    private void initVideo(RecordSetBean recordSetBean, View view) {
        if (null == recordSetBean || StringUtil.isEmpty(recordSetBean.getVideoUrl()))
            return;
        if (recordSetBean.getType() == 4) {
            if (mVivaVideo == null) {
                mVivaVideo = new VivaVideo();
                mVivaVideo.videoCoverUrl = recordSetBean.getImg();
                mVivaVideo.videoDuration = recordSetBean.getVideoDuration();
                mVivaVideo.videoSource = recordSetBean.getVideoUrl();
                mVivaVideo.videoTitle = recordSetBean.getTitle();
            }
            if (mVivaVideo != null) {
                // The player takes a 16:9 height from the screen width, for example 1080*9/16 =
                // 607. The progress container and the web view are pushed down by that same height
                // so they start below the player.
                int height = VivaApplication.config.getWidth() * 9 / 16;
                mVivaPlayerView = (VivaPlayerView) view.findViewById(R.id.recordset_playerview);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                mVivaPlayerView.setLayoutParams(layoutParams);
                mVivaPlayerView.setVisibility(View.VISIBLE);
                // The start position comes from the shared player instance, so playback continues
                // from where that instance currently stands.
                mVivaPlayerView.setPosition(VivaPlayerInstance.getCurrentPosition());
                //设置进度
                FrameLayout.LayoutParams frameLayoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayoutparams.topMargin = height;
                prgressContent.setLayoutParams(frameLayoutparams);
                //设置webView高度
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearParams.topMargin = height;
                webview.setLayoutParams(linearParams);
                //视频开始播放
                VivaPlayerView mCurrentPlayerView = VivaPlayerInstance.mCurrentPlayerView;
                // Starts detail-page playback and passes in the player view that was current
                // before this one.
                VideoHelper.VideoDetailPagePlay(mVivaPlayerView, mVivaVideo, mContext, mCurrentPlayerView, false, false);
            }
        }
    }

    /**
     * Returns null for an empty URL, which loadUrl treats as an error. The first parameter starts
     * with '?' or '&' depending on whether the source URL already has a query.
     */
    private String getUrl(String url, boolean isArticle) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        StringBuilder newUrl = new StringBuilder(url);
        // For articles, w is half the screen width, for example 1080 gives w=540. Everything
        // appended after the '#' (the font size, the theme flags and the background value) ends up
        // in the URL fragment.
        if (isArticle) {
            if (url.contains("?"))
                newUrl.append("&w=" + DeviceUtil.getScreenWidth(mContext) / 2);
            else
                newUrl.append("?w=" + DeviceUtil.getScreenWidth(mContext) / 2);
            newUrl.append("&uid=");
            newUrl.append(Login.getLoginId(mContext));
            newUrl.append("&tk=");
            newUrl.append(LoginUtil.getTK(mContext));
            newUrl.append("&installversion=");
            newUrl.append(VivaApplication.sVersion);
            newUrl.append("&changeFontSize");
            newUrl.append("#" + VivaApplication.config.getDefaultFontSize());
            newUrl.append("&changeWhite&changeBackground");
            newUrl.append(CommonUtils.getArticleThemeBackGroundColor(mContext));
        } else {
            // Record sets send editmode=1 when the fragment was created with isCreate, otherwise
            // 0, plus the same uid, token and version parameters.
            if (url.contains("?"))
                newUrl.append("&editmode=" + (isCreate ? 1 : 0));
            else
                newUrl.append("?editmode=" + (isCreate ? 1 : 0));
            newUrl.append("&uid=");
            newUrl.append(Login.getLoginId(mContext));
            newUrl.append("&tk=");
            newUrl.append(LoginUtil.getTK(mContext));
            newUrl.append("&installversion=");
            newUrl.append(VivaApplication.sVersion);
        }
        String result = newUrl.toString();
        // The builder is emptied only after the result string has been taken from it.
        newUrl.setLength(0);
        return result;
    }

    /**
     * Called with the article's NewsModel. When this bean is the activity's current item and
     * countTask returns false, the read animation plays. The uid and reward flag are stored for
     * getUid, isReceiveReward and the pay button, and the page is marked finished.
     */
    public void onSuccess(NewsModel newsModel) {
        boolean result = ((RecordSetActivity) mContext).isCurrentItem(bean, true);
        if (result) {
            if (!CommonUtils.getCommonInstance().countTask(mContext, CommonUtils.TaskType.task_read)) {
                if (null != mContext && mContext instanceof RecordSetActivity) {
                    ((RecordSetActivity) mContext).showRecordsetAnimation(CommonUtils.CommonAction.common_read);
                }
            }
        }
        if (newsModel != null && newsModel.getNewsMeta() != null) {
            NewsMeta meta = newsModel.getNewsMeta();
            uid = meta.getUid();
            receiveReward = meta.getReceiveReward();
        }
        mContentState = ArticleActivity.CONTENT_STATE_FINISH;
        // This condition matches the one under which initVideo created mVivaVideo, so the cover
        // URL is available for the share image.
        if (null != bean && !StringUtil.isEmpty(bean.getVideoUrl()) && bean.getType() == 4) {
            BitmapUtil.getVideoShareImg(mVivaVideo.videoCoverUrl, bean.getId());
        }
    }

    public boolean isReceiveReward() {
        return receiveReward;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Swaps the progress container's contents for the network error view, whose image and text
     * both retry through onClick.
     */
    private void onError() {
        if (isDestroy) {
            return;
        }

        prgressContent.removeAllViews();
        if (!prgressContent.isShown()) {
            prgressContent.setVisibility(View.VISIBLE);
        }
        View errorView = LayoutInflater.from(mContext).inflate(
                R.layout.net_connection_failed, prgressContent, false);
        ImageView errorImageView = (ImageView) errorView
                .findViewById(R.id.discover_net_error_image);
        TextView errorTextView = (TextView) errorView
                .findViewById(R.id.discover_net_error_flush_text);

        errorImageView.setOnClickListener(this);
        errorTextView.setOnClickListener(this);
        prgressContent.setBackgroundColor(getResources().getColor(R.color.color_white));
        prgressContent.addView(errorView);
        // tagType is set only on the paid path in setData, so before that it is null and the
        // header offset is added. The top padding is 43.3 times the density, for example 86 px at
        // density 2; types other than "4" add the header dimension on top.
        if (String.valueOf(4).equals(tagType)) {
            prgressContent.setPadding(0, (int) (43.3 * VivaApplication.config.getDensity()), 0, 0);
        } else {
            prgressContent.setPadding(0, (int) (43.3 * VivaApplication.config.getDensity()) + (int) getResources().getDimension(R.dimen.new_me_layout_new_header_experience), 0, 0);

        }

    }

    /**
     * Returns a JSON description of the first footer-banner ad for the page's tag, or "" when
     * there is none or JSON building fails. The chosen ad is also stored in data for createAd.
     */
    public String getAdData() {
        List<AdData> datas = GetAd.instance().getAdDataByChannelAndTypeV2(mContext, tagid, "FOOT_BAN");
        if (datas == null || datas.size() <= 0 || datas.get(0) == null)
            return "";
        AdData ad = datas.get(0);
        if (ad != null) {
            data = ad;
            // dip is the value dip2px returns for 25, and it is subtracted twice as a side margin.
            float dip = AndroidUtil.dip2px(mContext, 25);
            JSONObject json = new JSONObject();
            int wd = data.width;
            int ht = data.height;
            int width = 0;
            int height = 0;
            try {
                // Without a known ad size, width is 640 and height uses 250/640 of the width minus
                // margins, for example dip 50 gives (640-100)*0.390625 = 210.
                if (wd == 0 || ht == 0) {
                    width = 640;
                    height = (int) ((640 - dip * 2) * (250.0 / 640));

                } else {
                    // With a known size, the width is the screen width minus margins and the
                    // height keeps the ad's ratio. For example, screen 1080, dip 50 and a 640x250
                    // ad give width 980 and 980/2.56 = 382.
                    width = VivaApplication.config.getWidth() - (int) dip * 2;
                    height = (int) ((double) width / ((double) wd / (double) ht));
                }
                json.put("width", width);
                json.put("height", height);
                // H5 ads get type 2 and IMG or GIF ads get type 1; any other style code adds no
                // type.
                if ("H5".equals(data.style_code)) {
                    json.put("type", 2);
                } else {
                    if ("IMG".equals(data.style_code)
                            || "GIF".equals(data.style_code)) {
                        json.put("type", 1);
                    }
                }

                // A direct content URL wins. Otherwise the file name is joined to basePath, or
                // used alone when basePath is empty; with no usable source, "url" is left out.
                if (!StringUtil.isEmpty(data.content.url)) {
                    json.put("url", data.content.url);
                } else if (!StringUtil.isEmpty(data.content.fileName)
                        && !StringUtil.isEmpty(data.basePath)) {

                    json.put("url",
                            buildResUrl(data.basePath, data.content.fileName));
                } else if (StringUtil.isEmpty(data.basePath)
                        && !StringUtil.isEmpty(data.content.fileName)) {
                    json.put("url", buildResUrl("", data.content.fileName));
                }
                return json.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Does nothing unless getAdData has stored an ad first. Sharing and app jumps from the banner
     * are routed to GetAd and TopicItemClickUtil.
     */
    public void createAd() {
        if (data != null) {
            adBannerView = AdView.getAdViewByAdViewType(mContext, data.type);
            if (adBannerView != null) {
                adBannerView.setAdData(data);
                adBannerView.setShareListener(new OnShareListener() {

                    @Override
                    public void onShare(AdData data) {
                        GetAd.instance().adShare(mContext, data);
                    }

                    @Override
                    public void onJumpApp(Context context, AdData ad) {
                        TopicItemClickUtil.adOnClick(mContext, ad,"");
                    }

                });
                adBannerView.create();
            }
        }
    }

    /**
     * Forwards a click area to the banner created by createAd, if there is one.
     */
    public void click(int x, int y, int w, int h) {
        if (adBannerView != null) {
            adBannerView.handlerClick(false, x, y, w, h);
        }
    }

    /**
     * Concatenates the base and resource paths and passes the result through Uri parsing and
     * rebuilding; both empty gives "".
     */
    private String buildResUrl(String basePath, String resPath) {
        if (StringUtil.isEmpty(basePath) && StringUtil.isEmpty(resPath))
            return "";
        if (StringUtil.isEmpty(basePath))
            return Uri.parse(resPath).buildUpon().build().toString();
        return Uri.parse(basePath + resPath).buildUpon().build().toString();

    }

    public void loaded() {
        if (null != webview) {
            webview.loaded();
        }

    }

    public void sdk_H5toAPP_State(boolean like, boolean belong) {
        if (null != webview) {
            webview.sdk_H5toAPP_State(like, belong);
        }
    }

    public void isAllowGlide(boolean allow) {
        if (null != webview) {
            webview.isAllowGlide(allow);
        }
    }

    public void setHot() {
        if (null != mContext && mContext instanceof RecordSetActivity) {
            ((RecordSetActivity) mContext).showRecordsetAnimation(CommonUtils.CommonAction.common_heat);
        }
    }

    /**
     * Only a fully loaded page is told the read id.
     */
    public void loadReadId(String parseId) {
        if (mContentState == ArticleActivity.CONTENT_STATE_FINISH && null != webview) {
            webview.loadReadIdJs(parseId);
        }
    }

    /**
     * The load listener is cleared first so later callbacks cannot touch views being torn down.
     * Loading about:blank after stopLoading blanks the page before the web view reference is
     * dropped.
     */
    @Override
    public void onDestroyView() {
        if (webview != null) {
            webview.setLoadPageFinishListener(null);
        }
        if (prgressContent != null) {
            prgressContent.removeAllViews();
        }
        if (null != webview && null != layout) {
            try {
                layout.removeAllViews();
                webview.stopLoading();
                webview.loadUrl("about:blank");
                webview.removeAllViews();
                webview = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
        adBannerView = null;
    }

    /**
     * Clears the progress container and shows it again while the web view reloads its current
     * page.
     */
    public void reload() {
        if (null != webview) {
            prgressContent.removeAllViews();
            webview.reload();
            prgressContent.setVisibility(View.VISIBLE);
        }
    }

    public String getShareUrl() {
        if (null != webview) {
            return webview.getShareUrl();
        }
        return null;
    }

    public void loadAppToH5(String urlPrefix, String id, String tagId, CommentModel comment) {
        if (null != webview) {
            webview.loadAppToH5(urlPrefix, id, tagId, comment);
        }
    }

    public void loadJparea() {
        if (null != webview) {
            webview.loadJparea();
        }
    }

    public void zoomIn() {
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }

    public void loadAPPtoH5_followAll() {
        if (null != webview) {
            webview.APPtoH5_followAll();
        }
    }

    /**
     * Releases the shared player instance and this fragment's player, clears the coupon
     * subscription and unregisters from EventBus, which onCreateView registered.
     */
    @Override
    public void onDestroy() {
        if (mVivaPlayerView != null) {
            VivaPlayerInstance.onViewDestroy();
        }
        if (null != adBannerView) {
            adBannerView = null;
        }
        if (mVivaPlayerView != null) {
            mVivaPlayerView.setListener(null);
            mVivaPlayerView.removePayView();
            mVivaPlayerView = null;
        }

        if (null != disposable) {
            disposable.clear();
            disposable = null;
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTime = System.currentTimeMillis();
    }

    /**
     * Playback resumes only when the pay overlay is not blocking it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isShowPayView) {
            VivaPlayerInstance.onViewResume();
        }
    }

    /**
     * Article pages are asked to stop their H5 media, and the shared player is paused on every
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != webview && null != bean && RecordSetActivity.isArticleType(bean.getType())) {
            webview.APPtoH5_stopVideoAudio();
        }
        VivaPlayerInstance.onViewPause();
    }

    public int getmContentState() {
        return this.mContentState;
    }

    /**
     * Packs the bean, record id and create flag under the keys that setData reads back.
     */
    public static RecordSetPageFragment invoke(RecordSetBean bean, String recordId,
                                               boolean isCreate) {
        RecordSetPageFragment fragment = new RecordSetPageFragment();
        Bundle b = new Bundle();
        b.putBoolean("isCreate", isCreate);
        b.putString("recordId", recordId);
        b.putSerializable("bean", bean);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Landscape marks the detail page as full screen and hides the system UI; portrait clears both
     * full-screen flags. The progress container is hidden in either case.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.isDetailPageFullScreen = true;
            VideoHelper.hideSystemUi(mContext, null);
            prgressContent.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            VideoHelper.isDetailPageFullScreen = false;
            prgressContent.setVisibility(View.GONE);
        }
    }

    /**
     * The error image and text retry the load after a connectivity check. The header image and the
     * VIP row open the VIP screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                    return;
                }
                if (null != bean) {
                    if (null != prgressContent) {
                        prgressContent.removeAllViews();
                        View view = LayoutInflater.from(mContext).inflate(R.layout.loading_layout, prgressContent, false);
                        prgressContent.addView(view);
                        // Resets the top padding that onError added, so the loading view is not
                        // offset.
                        prgressContent.setPadding(0, 0, 0, 0);
                        prgressContent.setVisibility(View.VISIBLE);
                    }
                    if (RecordSetActivity.isArticleType(bean.getType())) {
                        loadUrl(getUrl(bean.getUrl(), true));
                    } else {
                        loadUrl(getUrl(bean.getUrl(), false));
                    }
                }
                break;
            case R.id.header_icon:
            case R.id.ll_buy_vip:
                MagVipActivity.invoke(mContext);
                break;
        }
    }

    /**
     * When the page becomes invisible to the user, its player is closed and released, and article
     * pages stop H5 media.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (mVivaPlayerView != null) {
                mVivaPlayerView.close();
                VivaPlayerInstance.onViewDestroy();
            }
            if (null != webview && null != bean && RecordSetActivity.isArticleType(bean.getType())) {
                webview.APPtoH5_stopVideoAudio();
            }
        }
    }

    public void APPtoH5_LgSuccess() {
        if (webview != null)
            webview.APPtoH5_LgSuccess();
    }

    /**
     * isShowPayView is true while the pay overlay blocks playback. isShowPayTime makes sure the
     * player's pay-time display is turned on once.
     */
    private boolean isShowPayView, isShowPayTime;

    public boolean isShowPayView() {
        return isShowPayView;
    }

    /**
     * Items with no RMB price or already purchased are skipped. Integer division means playTime
     * 600 gives 10 and adds the overlay, while 599 gives 9 and does not.
     */
    public void setPayView(int playTime) {
        if (bean.getPriceRMB() <= 0.00d || bean.getIsPurchased() == 1) {
            return;
        }
        if (!isShowPayTime) {
            mVivaPlayerView.setShowPayTime();
            isShowPayTime = true;
        }
        if (playTime / 60 >= 10) {
            addPayView();
        }
    }

    /**
     * Builds the pay overlay, puts it on the player and pauses shared playback until
     * payVideoSucess removes it.
     */
    private void addPayView() {
        if (mVivaPlayerView != null) {
            final PayView payView = (PayView) LayoutInflater.from(mContext).inflate(R.layout.player_pay_view, null, false);
            payView.setData(bean.getPriceRMB(), true);
            payView.setPay_buttonOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the uid from onSuccess, or the bean's uid converted to a long when no
                    // meta uid was stored.
                    long uid_tmp = RecordSetPageFragment.this.uid == 0 ? AndroidUtil.getLong(bean.getUid()) : RecordSetPageFragment.this.uid;
                    MagazinePayActivity.invoke(RecordSetPageFragment.this.mContext,
                            new GoodsBean(String.valueOf(bean.getId()), bean.getType(), bean.getTitle()
                                    , mVivaVideo.videoCoverUrl, "", 1, bean.getPriceRMB(),bean.getPriceVZ()
                                    , uid_tmp, 1));
                }
            });
            // The back image only leaves full screen; outside full screen it does nothing.
            payView.setBackImgOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VideoHelper.isDetailPageFullScreen){
                        zoomIn();
                    }
                }
            });
            mVivaPlayerView.setPayView(payView);
            VivaPlayerInstance.onViewPause();
            isShowPayView = true;
        }
    }

    /**
     * Applies only when the purchased id matches this page's bean: it removes the overlay, resumes
     * playback and records the purchase on the bean.
     */
    public void payVideoSucess(String id) {
        if (!StringUtil.isEmpty(id) && id.equals(bean.getId())) {
            if (mVivaPlayerView != null) {
                mVivaPlayerView.removePayView();
            }
            isShowPayView = false;
            VivaPlayerInstance.onViewResume();
            bean.setIsPurchased(1);
        }
    }


    /**
     * 显示优惠券抵扣金额
     */
    private void setShowCouponPrice() {
        // With a positive discount the label shows the amount in 元 in orange. Otherwise the label
        // is hidden and its text is built from an empty key.
        String setKeyRed = "";
        if (price > 0.0) {
            pay_sale_txt.setVisibility(View.VISIBLE);
            setKeyRed = StringUtil.doubleToString(price) + "元";
        } else {
            pay_sale_txt.setVisibility(View.GONE);
        }
        pay_sale_txt.setText(TemplateUtils.setKeyRed(getResources().getString(R.string.pay_sale_txt, setKeyRed), setKeyRed, getResources().getColor(R.color.color_ef630a)));

    }

    /**
     * Requests at most one coupon (page 0, size 1) for the activity's invoke target, priced at
     * this bean's RMB price. The local bean shadows the field, which is why the mapper reads the
     * field through RecordSetPageFragment.this.
     */
    public void getCouponsPrice() {
        RecordInovkeBean bean = null;
        if (mContext instanceof RecordSetActivity) {
            bean = ((RecordSetActivity) mContext).getRecordInovkeBean();
        }
        if (bean == null) return;

        if (null == disposable) {
            disposable = new CompositeDisposable();
        }
        // The HTTP call runs inside map on the io scheduler, and the result is handled on the main
        // thread.
        Observable.just(bean)
                .map(new Function<RecordInovkeBean, Result<CouponListBean>>() {
                    @Override
                    public Result<CouponListBean> apply(@NonNull RecordInovkeBean inovkeBean) {
                        CouponsParamBean couponsBean = new CouponsParamBean();
                        couponsBean.objId = String.valueOf(inovkeBean.id);
                        couponsBean.objType = inovkeBean.type;
                        couponsBean.currentPage = 0;
                        couponsBean.pageSize = 1;
                        couponsBean.objCurrencyType = 1;
                        couponsBean.objAmount = RecordSetPageFragment.this.bean.getPriceRMB();
                        return HttpApiCoupons.ins().getCouponsList(couponsBean, true);

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<CouponListBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is kept so onDestroy can cancel it.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result<CouponListBean> couponListBeanResult) {
                        // Only a zero code with a non-empty record list updates price, taken from
                        // the first record's discount amount.
                        if (couponListBeanResult != null && couponListBeanResult.getCode() == 0) {
                            CouponListBean data = couponListBeanResult.getData();
                            if (data != null) {
                                List<CouponsBean> records = data.getRecords();
                                if (records == null || records.isEmpty()) return;
                                CouponsBean couponsBean = records.get(0);
                                if (couponsBean != null) {
                                    price = AndroidUtil.parseDouble(couponsBean.getObjDiscountAmount());
                                    setShowCouponPrice();
                                }
                            }
                        }
                    }

                    // Failures are ignored, so price stays 0 and the discount label stays hidden.
                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }


    /**
     * Reacts only to reading-setting events while the web view exists: 0 changes the background
     * and 1 changes the font size, and other values are ignored.
     */
    @Subscribe//Eventbus功能
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) return;
        if (webview == null) return;
        if (event.getEventId() == VivaEventID.READ_SETTING) {
            Object data = event.getData();
            if (data != null && data instanceof EventData) {
                EventData eventdata = (EventData) data;
                int eventInt = eventdata.getEventInt();
                if (eventInt == 0) {
                    changeBackGround();
                } else if (eventInt == 1) {
                    changeFontSize();
                }
            }
        }
    }

    /**
     * Both reading-setting updates run on the web view after 100 ms rather than at once.
     */
    private void changeFontSize() {
        webview.postDelayed(new Runnable() {
            @Override
            public void run() {
                webview.changeFontSize();
            }
        },100);
    }

    private void changeBackGround() {
        webview.postDelayed(new Runnable() {
            @Override
            public void run() {
                webview.changeBackgroundColor();
            }
        },100);

    }


}
