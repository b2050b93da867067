/*
 * Displays one article in a custom web view, optionally with a video player above it, and connects
 * the bottom menu bar's actions (collect, share, reward, comment, edit and delete) to network
 * requests, dialogs and the page's script bridge. onCreate takes its settings from a serialized
 * ArticleModel, or failing that from separate extras, then loads the built page URL; when offline
 * it reloads a cached ArticleMessage from disk instead. The field mContentState gates most user
 * actions through isContentLoaded, which only lets them pass after loadFinish has set
 * CONTENT_STATE_FINISH. Static fields (mOrgItem, handler, SOURCE, PUSH_SOURCE, pushMessage) hold
 * state shared with the launching list, and finish resets them. EventBus events and a
 * "share_ani_action" broadcast drive theme changes, login and payment results, music state and
 * reward animations.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.bean.ContactsInfo;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.CommentFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.CommentModel;
import viva.reader.meta.Login;
import viva.reader.meta.PushMessageModel;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.ArticleMessage;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pay.activity.MagazinePayActivity;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.fragment.PayDialog;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.fragment.AddAlbumSetDialog;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.fragment.RewardDialog;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileSerialzableUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.TouchObserver;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.ArticleMenuBar;
import viva.reader.widget.CustomArticleWebView;
import viva.reader.widget.PayView;
import viva.reader.widget.ToastUtils;

/**
 * The activity is also the click listener for the retry view that onError inflates. It is the
 * touch listener of the web view too, which passes touches to TouchObserver so that a
 * left-to-right swipe closes the page.
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class ArticleActivity extends NewBaseFragmentActivity implements View.OnClickListener, TouchObserver.TouchMoveEvent, View.OnTouchListener {
    // onCreate reads these extra keys only when the intent carries no serialized "articleModel".
    public static final String KEY_ARTICLE_ID = "article_id";
    public static final String KEY_ARTICLE_TAGID = "article_tagid";
    public static final String KEY_ARTICLE_TYPE = "article_type";
    public static final String KEY_TOPIC_ITEM = "topic_item";
    // Tag id used when the intent's tag id extra is missing or empty. It ends up in the accessId
    // query parameter and in the collect, comment and ad requests.
    public static final String ARTICLE_TAGID = "-505";
    public static final String TAG = "ArticleActivity";
    // Load states of the page. Only CONTENT_STATE_FINISH lets isContentLoaded pass.
    // CONTENT_STATE_ERROR is set by onError, and the retry click resets the state to
    // CONTENT_STATE_LOADING.
    public static final int CONTENT_STATE_LOADING = 1;
    public static final int CONTENT_STATE_LOADED = 2;
    public static final int CONTENT_STATE_ERROR = 3;
    public static final int CONTENT_STATE_FINISH = 4;
    // SOURCE, PUSH_SOURCE and pushMessage are static, so they outlive the instance; finish puts
    // them back to "-1" and null.
    public static String SOURCE = "-1";
    public static String PUSH_SOURCE = "-1";
    public static PushMessageModel pushMessage;
    // Set by intentToShare on a direct share whose id is not the bottom right share button.
    public static int mH5ClickId;
    // The handler is static and is recreated by init on every onCreate. hidemProgressBarContainer,
    // changeFontSize and changeBackGround post delayed work to it, and onDestroy removes all its
    // pending callbacks.
    private static Handler handler;
    // The list item the page was opened from, set by invoke. It supplies the title, the click
    // position and the initial collected state. quitArticleActivity, setHOt and the payment event
    // write changes back to it, and quitArticleActivity drops the reference.
    private static TopicItem mOrgItem;
    // Fallback ad aspect ratio of 640 by 250, used by getAdData when the ad data has a zero width
    // or height.
    private final static int WIDTH = 640;
    private final static int HEIGHT = 250;
    LinearLayout mAniGold;
    LinearLayout mAniExp;
    private CustomArticleWebView mWebView;
    private ArticleMenuBar menuBar;
    // The comment being written. Null means a new top-level comment. setCommentMsg replaces it
    // with the reply target the page sends, and comStateData resets it to null after the server
    // answers.
    CommentModel comdel;
    // Makes sure setShowPayTime is called on the player only once per page.
    private boolean isShowPayTime;
    // True while the pay overlay covers the player. It stops onResume from resuming playback and
    // is copied into the share model.
    private boolean isShowPayView;
    private boolean isFromPush;
    // Set in onStart and finish. getTimeDuration gives their difference.
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;
    private boolean isFromWeMedia;
    private String source;
    private String mSectionId;
    private String mArticleId;
    private int mArticleType;
    private String mArticleFileUrl;
    private String tagid;
    private boolean isFromFeed;
    private NewsModel mNewsModel;
    private int mContentState = CONTENT_STATE_LOADING;
    private VivaPlayerView mVivaPlayerView;
    private VivaVideo mVivaVideo;
    private boolean mIsPlaying;
    private int lastTextSize;
    // Snapshot of the final page URL, the news model and the comment count. onDestroy serializes
    // it under the article id, and noNetWorkOpenArticle reads it back when offline.
    private ArticleMessage model = new ArticleMessage();
    private ViewGroup mProgressBarContainer;
    private View mProgressView;
    // String form of articleModel.mChangeItem, compared with mOrgItem's id before changes are
    // written back. It stays null when the intent carries no ArticleModel.
    private String mChangeItem;
    // Set when the user leaves through back, so that the next onPause destroys the player instead
    // of only pausing it.
    private boolean isClosePlayer = false;
    // Player release state recorded in onPause. onResume compares it with the current state to
    // decide whether to rebuild the player.
    private boolean isRelease = true;
    private Article article;
    private String editUrl = "";
    private String mArtTitle = "";
    private String mArtPosition = "";
    // Set by finish. After that, onError ignores late load failures.
    private boolean isFinish = false;
    // The comment panel and whether it is hidden. isHide is true whenever the panel is not on
    // screen, and onBackPressed, onResume and showFragment all read it.
    CommentFragment fragment = null;
    boolean isHide = true;
    // Running comment count. setCommentCount adds to it and mirrors it to the menu bar and the
    // cached message.
    private int countn;
    private TextView netReflushText;
    private ImageView netConnectionFailedImg;
    private TouchObserver touchObserver;
    private ArticleModel articleModel;
    private String fromAction;
    private ArticleAnimationReceiver mAniReceiver;
    private int mWhitLoction;
    private TextView mGoldNum;
    private TextView mExpNum;
    private RelativeLayout article_activity;
    // Holds the RxJava subscriptions. finish clears it and sets it to null, so shareAction and
    // doDelete create a new one when they run later.
    private CompositeDisposable disposables = new CompositeDisposable();

    // Starts the page for a list item. When the caller is a ReflashListActivity, its section id is
    // stamped on the model, and loadFinish then counts a section read task instead of the general
    // read task. The item is kept in the static mOrgItem so that its collect, hot and purchase
    // flags can be updated from this page.
    public static void invoke(Context context, ArticleModel model, TopicItem item) {
        Intent intent = new Intent(context, ArticleActivity.class);
        if (context instanceof ReflashListActivity) {
            String sectionId = ((ReflashListActivity) context).getSectionId();
            model.mSectionId = sectionId;
        }
        intent.putExtra("articleModel", model);
        if (item != null) {
            ArticleActivity.mOrgItem = item;
        }
        context.startActivity(intent);

    }

    // Builds the intent without a section id or a list item, for callers that start the activity
    // themselves. This static overload is separate from Activity.getIntent().
    public static Intent getIntent(Context context, ArticleModel model) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("articleModel", model);
        return intent;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        // When the application was not running yet, fromAction is set. If the page came from a
        // push, finish then opens the home screen instead of just closing.
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        // Sets the enter animation before super.onCreate; finish sets the matching exit animation.
        overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_new);
        // Screen size is given to TouchObserver so that swipes can be measured against it.
        touchObserver = new TouchObserver(DeviceUtil.getScreenWidth(this), DeviceUtil.getScreenHeight(this));
        Intent intent = getIntent();
        if (intent != null) {
            // The serialized ArticleModel is used first and supplies every field the page needs.
            articleModel = (ArticleModel) intent.getSerializableExtra("articleModel");
            if (articleModel != null) {
                mSectionId = articleModel.mSectionId;
                mArticleId = articleModel.mArticleId;
                mArticleType = articleModel.articleType;
                mArticleFileUrl = articleModel.fileUrl;
                isFromPush = articleModel.isFromPush;
                mChangeItem = String.valueOf(articleModel.mChangeItem);
                source = articleModel.author;
                isFromWeMedia = articleModel.isFromWeMedia;
                tagid = articleModel.tagId;
                isFromFeed = articleModel.isFromFeed;
                mVivaVideo = articleModel.vivaVideo;
                mIsPlaying = articleModel.isPlaying;
                editUrl = articleModel.editUrl;
                article = articleModel.article;
                mArtTitle = articleModel.artTitle;
            } else {
                // Fallback for intents that carry only separate extras. A fresh model is filled in
                // so that getArticleModel, onSucceed and the payment code always have a non-null
                // articleModel.
                articleModel = new ArticleModel();
                mArticleId = intent.getStringExtra(KEY_ARTICLE_ID);
                mArticleType = intent.getIntExtra(KEY_ARTICLE_TYPE, 0);
                isFromPush = intent.getBooleanExtra("content_open_from_push", false);
                tagid = intent.getStringExtra(KEY_ARTICLE_TAGID);
                if (StringUtil.isEmpty(tagid)) {
                    tagid = ARTICLE_TAGID;
                }
                articleModel.mArticleId = mArticleId;
                articleModel.articleType = mArticleType;
                articleModel.isFromPush = isFromPush;
                articleModel.tagId = tagid;
            }
        }
        // Title and click position for the comment screen come from the list item. The fallback
        // branch leaves mChangeItem null, which skips this.
        if (mOrgItem != null && mChangeItem != null) {
            mArtTitle = mOrgItem.getTitle();
            mArtPosition = "" + mOrgItem.getClickPosition();
        }
        // Receives the share reward broadcast for as long as the activity lives; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("share_ani_action");
        mAniReceiver = new ArticleAnimationReceiver();
        registerReceiver(mAniReceiver, filter);
        // init must run before loading, because loadUrl, noNetWorkOpenArticle and onError use the
        // views it looks up.
        init();
        // An explicit file URL is loaded as it is. Otherwise the article URL is built from the id
        // and tag, and enableJump is turned on for the web view first. The retry click in onClick
        // repeats this same choice.
        if (NetworkUtil.isNetConnected(this)) {
            if (!StringUtil.isEmpty(mArticleFileUrl)) {
                loadUrl(mArticleFileUrl);
            } else {
                mWebView.enableJump(true);
                String articlUrl = getFileUrl();
                loadUrl(articlUrl);
            }
        } else {
            noNetWorkOpenArticle();
        }
        // The collected check runs in the background while the page loads, and the read is
        // reported once per onCreate.
        getData();
        HttpHelper helper = new HttpHelper();
        helper.reportRead(mArticleId, String.valueOf(mArticleType), "");
        EventBus.getDefault().register(this);
    }

    // Runs off the UI thread. If the article id is in the local collection list, an un-collect
    // record in the database means it shows as not collected, and no record means collected. The
    // menu bar is changed back on the UI thread. Ids that are not in the list leave the state that
    // setMenuBar chose.
    private void getData() {
        if (!StringUtil.isEmpty(mArticleId))
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    List<String> collectedIds = CollectionUtil.checkIsCollection(ArticleActivity.this);
                    if (collectedIds != null && collectedIds.contains(mArticleId)) {
                        boolean isHave = DAOFactory.getUnCollectDAO().selectUnCollect(mArticleId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isHave)
                                    menuBar.setCollected(false, true);
                                else menuBar.setCollected(true, true);
                            }
                        });
                    }
                }
            });
    }

    // Offline path. The message cached by onDestroy is read synchronously. It is used only when
    // AppUtil.hasNougat() is false and the cached URL is not empty; in every other case the error
    // view is shown.
    private void noNetWorkOpenArticle() {
        ArticleMessage am = filedeserialize(mArticleId);
        if (am != null && (!AppUtil.hasNougat())) {
            if (!TextUtils.isEmpty(am.getArticlUrl())) {
                mNewsModel = am.getModelMessage();
                mWebView.loadUrl(am.getArticlUrl());
                //缓存评论数显示
                menuBar.setmMenuCountText(am.getmCommentCount());
            } else {
                onError();
            }
        } else {
            onError();
        }
    }

    // Finds the menu bar and routes its callbacks. The edit menu appears only when an editUrl was
    // passed in. Edit, add to album and delete need loaded content and an article with a non-empty
    // id.
    private void setMenuBar() {
        menuBar = (ArticleMenuBar) findViewById(R.id.article_menubar);
        if (!StringUtil.isEmpty(editUrl)) {
            menuBar.setShowArticleEditMenu();
        }
        menuBar.setCustomerClick(new ArticleMenuBar.CustomerClick() {

            @Override
            public void order() {

            }

            @Override
            public void collect() {
                collectAction();
            }

            @Override
            public void menu() {

            }

            @Override
            public void local_check() {

            }

            @Override
            public void download() {

            }

            @Override
            public void back() {
                isClosePlayer = true;
                finish();
            }

            @Override
            public void share() {
                shareAction(false, 0);
            }

            @Override
            public void shang() {
                shangAction();
            }

            @Override
            public void comment() {
                commentAction();
            }

            @Override
            public void commentCount() {
                // News type 35 opens the separate comment screen with the article, source, numeric
                // tag id and title. Any other type stays on this page.
                if (mNewsModel != null && mNewsModel.getType() == 35) {
                    viva.reader.comment.activity.CommentActivity.invoke(ArticleActivity.this, new CommentActivityBean(mArticleId, 1, mNewsModel.getType(), source, AndroidUtil.parseInt(tagid), mArtTitle));
                } else {
                    mWebView.loadJparea(); // 跳入评论
                }
            }

            @Override
            public void editArticle() {
                if (!isContentLoaded(ArticleActivity.this, mContentState)) {
                    return;
                }
                if (article != null && !StringUtil.isEmpty(article.getId())) {
                    CreateArticleActivity.invoke(ArticleActivity.this, article);
                }
            }

            @Override
            public void addArticleToAlbum() {
                if (!isContentLoaded(ArticleActivity.this, mContentState)) {
                    return;
                }
                if (article != null && !StringUtil.isEmpty(article.getId())) {
                    AddAlbumSetDialog dialog = AddAlbumSetDialog.newInstance();
                    dialog.showView(getSupportFragmentManager(), 1, article.getId(), "添加到文集", null, null);
                }
            }

            @Override
            public void deleteArticle() {
                if (!isContentLoaded(ArticleActivity.this, mContentState)) {
                    return;
                }
                if (article != null && !StringUtil.isEmpty(article.getId())) {
                    RecordSetDialog dialog = RecordSetDialog.newInstance();
                    dialog.showView(getSupportFragmentManager(), 1, getResources().getString(R.string.record_set_delete_article_tip),
                            null, new RecordSetDialog.OnDialogRightButtonListener() {

                                @Override
                                public void onClickRightButton(AlbumSet albumSet) {
                                    doDelete(article);
                                }
                            });
                }
            }
        });
        // The initial collected state comes from the list item's followed flag, where 1 means
        // collected, or else from the bar's own current state. getData may change it later.
        boolean isCollected = false;
        if (mOrgItem != null)
            isCollected = mOrgItem.getIsFollowed() == 1 ? true : false;
        else isCollected = menuBar.isCollected();
        menuBar.setCollected(isCollected, true);
        // The theme colour string goes through Color.parseColor, which throws
        // IllegalArgumentException for a string that is not a colour.
        setMenuBgColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
    }

    private void setMenuBgColor(int color) {
        menuBar.setMenuBgColor(color);
        article_activity.setBackgroundColor(color);
    }

    // On the share broadcast, shows "+3" gold and experience labels and plays the share reward
    // animation.
    public class ArticleAnimationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("share_ani_action".equals(intent.getAction())) {
                mGoldNum.setText("+" + 3);
                mExpNum.setText("+" + 3);
                showArticleAnimation(CommonUtils.CommonAction.common_share);
            }
        }
    }

    /**
     * 隐藏等待滚动条
     */
    public void hidemProgressBarContainer() {
        // Hides the container 300 ms later through the static handler, so onDestroy cancels it if
        // the page closes first.
        if (mProgressBarContainer != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    mProgressBarContainer.setVisibility(View.GONE);
                }
            }, 300);
        }
    }

    public void setmContentState(int mContentState) {
        this.mContentState = mContentState;
    }

    public int getmContetnState() {
        return mContentState;
    }


    public boolean isFinish() {
        return isFinish;
    }

    // Acts only while the spinner is visible, so later calls do nothing. It reveals the web view
    // and the collect and share buttons together.
    public void hidemProgressView() {
        if (mProgressView.isShown()) {
            mProgressBarContainer.removeAllViews();
            mProgressView.setVisibility(View.GONE);
            menuBar.setmMenuCollectVisible(View.VISIBLE);
            menuBar.setmMenuShareVisible(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    // Leave time minus enter time, floored at zero. With onStart at 1000 and finish at 4500 the
    // result is 3500 ms. Before finish has run, the leave time is 0, so the difference is negative
    // and the result is 0.
    public long getTimeDuration() {
        long duration = pageLeaveTimeMillis - pageEnterTimeMillis;
        return duration < 0 ? 0 : duration;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recorded on every start, so after a return from another screen the duration counts from
        // the latest start.
        pageEnterTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // While the video is in full screen, back only leaves full screen. When AppUtil.back
        // returns false, an open comment panel is closed and the menu bar is shown again. When it
        // returns true, the panel reference is dropped and the activity closes.
        if (VideoHelper.isDetailPageFullScreen && mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        } else {
            isClosePlayer = true;
            if (!AppUtil.back(getSupportFragmentManager())) {
                if (fragment != null&&!isHide) {
                    showOrHideMenuBar();
                    isHide = true;
                    fragment.HideInputManager();
                    fragment.removeView();
                }
            } else {
                fragment = null;
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only when a player exists, no pay overlay is shown and nothing is playing. If the
        // shared player was released while this page had it unreleased at onPause, the player is
        // set up again and closed at once. If the player is not released, it is resumed.
        if (mVivaPlayerView != null && !isShowPayView && !VivaPlayerInstance.isPlaying()) {
            if (VivaPlayerInstance.isRelease()) {
                if (!isRelease) {
                    VideoHelper.VideoDetailPagePlay(mVivaPlayerView, mVivaVideo, this,
                            null, false, true);
                    mVivaPlayerView.close();
                }
            } else {
                VivaPlayerInstance.onViewResume();
            }
        }
        // Reward animations may have been cut off by another screen, so they are reset to
        // invisible.
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        // Shows the menu bar again when the comment panel is hidden and the video is not in full
        // screen.
        if (!VideoHelper.isDetailPageFullScreen) {
            if (isHide) {
                if (!menuBar.isShown()) {
                    menuBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 判断当前是否横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.isDetailPageFullScreen = true;
            VideoHelper.hideSystemUi(this, null);
            mProgressBarContainer.setVisibility(View.GONE);
            menuBar.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isDetailPageFullScreen = false;
            mProgressBarContainer.setVisibility(View.GONE);
            showOrHideMenuBar();

            setmVivaPlayerViewtLayoutParam();
        }
    }

    protected void onPause() {
        super.onPause();
        // The player is always paused here, and its release state is recorded for onResume. It is
        // destroyed only when the user left through back or the menu bar's back button.
        if (mVivaPlayerView != null) {
            VivaPlayerInstance.onViewPause();
            isRelease = VivaPlayerInstance.isRelease();
        }
        if (isClosePlayer && mVivaPlayerView != null) {
            isClosePlayer = false;
            VivaPlayerInstance.onViewDestroy();
        }
    }

    @Override
    protected void onStop() {
        // Stops reward animations and closes any task prompt dialog before the activity leaves the
        // screen.
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 shows the recommend toast only on RESULT_OK. Request 100 is handled when the
        // result is not RESULT_OK: its selected_contacts list, or null when no data came back, is
        // passed to the comment panel.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                ToastUtils.instance().showTextToast(ArticleActivity.this, R.string.topic_tuijian);
            }
        } else if (requestCode == 100) {
            List<ContactsInfo> list = (List<ContactsInfo>) (data != null
                    ? data.getSerializableExtra(
                    "selected_contacts") : null);
            if (fragment != null)
                fragment.setCommentText(list);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Closing work: subscriptions are cleared and dropped, collect state is written back to
        // the list item, the leave time is stamped, and a push page opened from a cold start goes
        // on to the home screen. The draft comment text is cleared and the shared static fields
        // are reset.
        super.finish();
        overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out);
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
        isFinish = true;
        quitArticleActivity();
        pageLeaveTimeMillis = System.currentTimeMillis();
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            fromAction = null;
            isFromPush = false;
            TabHome.invokeFromOdp(this);
        }
        ArticleCommentBarNew.clearText(this);
        SOURCE = "-1";
        PUSH_SOURCE = "-1";
        pushMessage = null;

    }

    @Override
    protected void onDestroy() {
        // The web view is stopped and pointed at about:blank before super.onDestroy, and any
        // exception here is printed rather than thrown, so the rest of the cleanup still runs.
        if (mWebView != null) {
            try {
                mWebView.setOnCustomScrollChangeListener(null);
                mWebView.getHandler().removeCallbacksAndMessages(null);
                mWebView.stopLoading();
                mWebView.loadUrl("about:blank");
                mWebView.removeAllViews();
                mWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        // The EventBus subscription and the share receiver registered in onCreate are released
        // here.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mAniReceiver);
        if (mVivaVideo != null) {
            VivaPlayerInstance.onViewDestroy();
        }
        if (mProgressBarContainer != null)
            mProgressBarContainer.removeAllViews();
        if(article_activity != null){
            article_activity.setBackgroundColor(Color.TRANSPARENT);
            article_activity.removeAllViews();
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if(adBannerView != null){
            adBannerView = null;
        }
        fragment = null;
        // Caches the page snapshot for offline reading. fileSerializable writes it only when no
        // file exists yet for this id.
        fileSerializable(model, mArticleId);
        if (mVivaPlayerView != null) {
            mVivaPlayerView.setListener(null);
            mVivaPlayerView.removePayView();
            mVivaPlayerView = null;
        }
    }

    // This page works without a presenter.
    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    protected void setStatusbarPaddingTop() {

    }

    // Handles the loaded news model, and does nothing once the web view has been destroyed. A
    // video model is built only when none came in and the meta is type 4 with a video URL.
    // loadFinish marks the content finished, so the menu actions become available. The purchase
    // flags and prices are copied into articleModel, and a positive RMB price marks it as a pay
    // article for setPlayePayView.
    public void onSucceed(NewsModel mNewsModel) {
        if (mWebView == null) {
            return;
        }
        if (mVivaVideo == null) {
            NewsMeta newsMeta = mNewsModel.getNewsMeta();
            if (newsMeta != null && !TextUtils.isEmpty(newsMeta.getVideo_url())
                    && newsMeta.getType() == 4) {
                mVivaVideo = new VivaVideo();
                mVivaVideo.videoCoverUrl = newsMeta.getImg();
                mVivaVideo.videoDuration = newsMeta.getVideo_duration();
                mVivaVideo.videoSource = newsMeta.getVideo_url();
                mVivaVideo.videoTitle = newsMeta.getTitle();
                initVideo();
            }
        }
        loadFinish();
        this.mNewsModel = mNewsModel;
        model.setModelMessage(this.mNewsModel);
        NewsMeta newsMeta = this.mNewsModel.getNewsMeta();
        if (newsMeta != null) {
            if (articleModel != null) {
                articleModel.purchased = newsMeta.getPurchased() == 1 ? true : false;
                articleModel.priceVZ = newsMeta.getPriceVZ();
                articleModel.priceRMB = newsMeta.getPriceRMB();
                if (articleModel.priceRMB > 0) {
                    articleModel.isPayArticle = true;
                }
            }
            if (mVivaVideo != null && mArticleType == 4
                    && !TextUtils.isEmpty(mVivaVideo.videoCoverUrl)) {
                // The share image for a type 4 video is fetched ahead of time from its cover.
                // intentToShare later reads it through CommonUtils.getViodePic.
                BitmapUtil.getVideoShareImg(mVivaVideo.videoCoverUrl, newsMeta.getId());
            }
            // For the logged-in author's own article, the header is drawn as subscribed, whatever
            // the server's subscribe value.
            if (newsMeta.getUid() == Login.getLoginId(VivaApplication.getAppContext())) {
                menuBar.setCenterTopUserMsg(newsMeta.portrait, newsMeta.getResouce(), true, newsMeta.getUid(), newsMeta.getUserType());
            } else {
                menuBar.setCenterTopUserMsg(newsMeta.portrait, newsMeta.getResouce(), mNewsModel.getSubscribe(), newsMeta.getUid(), newsMeta.getUserType());
            }
        }
    }

    // Builds the article page URL. For id 123 and tag -505 it is the base article URL followed by
    // "123?accessId=-505&w=320&installversion=<version>&changeFontSize#<size>&changeWhite&changeBackground<colour>".
    // Everything after '#' is a URL fragment, which the web view keeps for the page and does not
    // send to the server.
    private String getFileUrl() {
        String url = HttpAddressUtil.instance().getArticleUrl() +
                mArticleId + "?accessId=" + tagid + "&w=320&installversion=" +
                VivaApplication.sVersion + "&changeFontSize#" + VivaApplication.config.getDefaultFontSize()
                + "&changeWhite"
                + "&changeBackground" + CommonUtils.getArticleThemeBackGroundColor(this);
        return url;
    }

    // An empty URL shows the error view. Otherwise a width of half the screen is appended,
    // starting with '?' or '&' depending on whether the URL already has a query: a 1080 px wide
    // screen gives w=540. The version, font, white and background parameters follow. The final URL
    // is loaded and recorded in the cached message for offline use.
    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            onError();
        } else {
            StringBuilder builder = new StringBuilder(url);
            if (url.contains("?")) {
                builder.append("&w=" + DeviceUtil.getScreenWidth(this) / 2);
            } else {
                builder.append("?w=" + DeviceUtil.getScreenWidth(this) / 2);
            }
            builder.append("&installversion=");
            builder.append(VivaApplication.sVersion);
            builder.append("&changeFontSize#" + VivaApplication.config.getDefaultFontSize());
            builder.append("&changeWhite");
            builder.append("&changeBackground" + CommonUtils.getArticleThemeBackGroundColor(this));
            String finalUrl = builder.toString();
            if (!TextUtils.isEmpty(finalUrl)) {
                mWebView.loadUrl(finalUrl);
                model.setArticlUrl(finalUrl);
            }
            builder.setLength(0);
        }
    }

    /**
     * 内容加载完成：统计阅读任务并标记加载状态
     */
    private void loadFinish() {
        // With a section id, the section read task is counted; otherwise the general read task is
        // counted. The read animation plays only when countTask returns false and the activity is
        // not finishing.
        if (!TextUtils.isEmpty(mSectionId)) {
            if (!isFinishing() && !CommonUtils.getCommonInstance().countTask(ArticleActivity.this,
                    CommonUtils.TaskType.task_section_read, mSectionId)) {
                showArticleAnimation(CommonUtils.CommonAction.common_read);
            }
        } else {
            if (!isFinishing() && !CommonUtils.getCommonInstance().countTask(ArticleActivity.this,
                    CommonUtils.TaskType.task_read)) {
                showArticleAnimation(CommonUtils.CommonAction.common_read);
            }
        }
        mContentState = CONTENT_STATE_FINISH;
    }

    // Shows the retry view once. A second call, or a call after finish, returns at once. The
    // container is placed under the header, and another 120 dp lower when a video player is
    // present. The failure view's top margin is 43.3 dp scaled by density, so density 3 gives 129
    // px. Both the image and the text retry through onClick.
    public void onError() {
        if (mContentState == CONTENT_STATE_ERROR || isFinish()) {
            return;
        }
        mContentState = CONTENT_STATE_ERROR;
        mProgressBarContainer.removeAllViews();
        if (mProgressView.isShown()) {
            mProgressView.setVisibility(View.GONE);
        }
        if (!mProgressBarContainer.isShown()) {
            mProgressBarContainer.setVisibility(View.VISIBLE);
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int top = (int) getResources().getDimension(R.dimen.new_me_layout_new_header_experience);
        if (mVivaVideo != null) {
            vlp.setMargins(0, top + AndroidUtil.dip2px(this, 120), 0, 0);
        } else {
            vlp.setMargins(0, top, 0, 0);
        }
        mProgressBarContainer.setLayoutParams(vlp);
        View view = getLayoutInflater().inflate(R.layout.net_connection_failed, mProgressBarContainer, false);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        double density = VivaApplication.config.getDensity();
        double margin = 43.3;
        lp.setMargins(0, (int) (density * margin), 0, 0);
        view.setLayoutParams(lp);
        netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        mProgressBarContainer.addView(view);
    }

    // Posts a comment. Blank or whitespace-only text only shows a toast, and nothing is sent
    // without a comment panel. The request is built and sent on the io scheduler, and results
    // arrive on the main thread. The loading dialog is dismissed in every callback.
    public void clickCommit(final String content, final int publish) {
        if (StringUtil.isEmpty(content) || content.trim().length() == 0) {
            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            return;
        }
        if (fragment == null) {
            return;
        }
        final DialogFragment dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());

        final List<ContactsInfo> atContactsList = fragment.getAtContactsList();
        final StringBuilder content_meta = new StringBuilder();
        disposables.add(Observable.just(content)
                .map(new Function<String, Result<String>>() {
                    @Override
                    public Result<String> apply(@NonNull String content) throws Exception {
                        // News type 6 is sent as comment type 1; other types are sent unchanged. @
                        // mentions are encoded into content_meta from the panel's contact list.
                        int type = mNewsModel.getType() == 6 ? 1 : mNewsModel.getType();
                        if (atContactsList != null) {
                            content_meta.append(DataTools.getContentMeta(atContactsList, content));
                        }
                        if (mNewsModel.getNewsMeta() != null) {
                            // A missing target becomes a new level 1 comment on this article. A
                            // level of 0 is raised to 1, and an empty fsid defaults to the article
                            // id, so a reply target from the page keeps its own ids.
                            if (comdel == null || comdel.lvl == 1) {
                                if (comdel == null) {
                                    comdel = new CommentModel();
                                    comdel.lvl = 1;
                                }
                            }
                            if (StringUtil.isEmpty(comdel.fsid)) {
                                comdel.fsid = mArticleId;
                            }
                            if (comdel.lvl == 0) {  //初始化需要为1
                                comdel.lvl = 1;
                            }
                            comdel.type = String.valueOf(type);
                            comdel.nickName = LoginUtil.getUserName();
                            comdel.content = content;
                            comdel.title = mNewsModel.getNewsMeta().getTitle();
                            comdel.source = source;
                            comdel.contentMeta = content_meta.toString();
                            comdel.tagId = tagid;
                            comdel.publish = publish;
                            HttpHelper helper = new HttpHelper();
                            return helper.commitComment(comdel);
                        }
                        // With no news meta the function returns null. RxJava 2 turns a null from
                        // map into an error, which only dismisses the dialog.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<String>>() {
                    @Override
                    public void onNext(@NonNull Result<String> result) {
                        if (dialog != null)
                            dialog.dismissAllowingStateLoss();

                        // Code 0 pushes the new comment into the page and resets the panel. -1605
                        // and -1611 also reset the panel but show the commentbanned or
                        // commentcannot toast. Any other code, or a null result, shows commentfail
                        // and keeps the panel and draft.
                        if (result != null && result.getCode() == 0) {
                            loadAppToH5(result.getData(), content, content_meta.toString());
                            comStateData(atContactsList);
                        } else if (result != null && result.getCode() == -1605) {
                            comStateData(atContactsList);
                            if (getApplicationContext() != null) {
                                ToastUtils.instance().showTextToast(R.string.commentbanned);
                            }
                        } else if (result != null && result.getCode() == -1611) {
                            comStateData(atContactsList);
                            if (getApplicationContext() != null) {
                                ToastUtils.instance().showTextToast(R.string.commentcannot);
                            }
                        } else {
                            if (getApplicationContext() != null) {
                                ToastUtils.instance().showTextToast(R.string.commentfail);
                            }
                        }
                        content_meta.setLength(0);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (dialog != null)
                            dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onComplete() {
                        if (dialog != null)
                            dialog.dismissAllowingStateLoss();
                    }
                }));

    }

    // Closes the panel, toggles the menu bar back and clears the draft and the mention list. The
    // comment animation plays only for top-level comments, so comdel is checked before it is reset
    // to null. The panel then goes back to level 1.
    private void comStateData(List<ContactsInfo> atContactsList) {
        hideFragment();
        showOrHideMenuBar();
        ArticleCommentBarNew.clearText(ArticleActivity.this);
        atContactsList.clear();
        if (comdel == null || comdel.lvl == 1) {
            CommonUtils.getCommonInstance().aniCommonAction(ArticleActivity.this, CommonUtils.CommonAction.common_comment, mAniGold, mAniExp);
        }
        comdel = null;
        if (fragment != null) {
            fragment.setCommentLvl(1); // 评论完回到一级评论
        }
    }

    // Sends the posted comment to the page as URL-encoded UTF-8 JSON, so the page can show it
    // without a reload. lvl, uid, name and id describe the reply target, with defaults of "1" and
    // empty strings for a top-level comment. This runs before comStateData, so comdel still holds
    // the target. The local count goes up by one.
    private void loadAppToH5(String id, String content, String contentMeta) {
        if (mWebView != null) {
            try {
                org.json.JSONObject object = new org.json.JSONObject();
                object.put("newid", id);
                object.put("time", System.currentTimeMillis());
                object.put("content", content);
                object.put("contentMeta", contentMeta); // 如果有@人,此字段不为空
                object.put("lvl", comdel == null ? "1" : comdel.lvl);
                object.put("uid", comdel == null ? "" : comdel.uid);
                object.put("name", comdel == null ? "" : comdel.name);
                object.put("id", comdel == null ? "" : comdel.id);
                mWebView.loadAppToH5(URLEncoder.encode(object.toString(), "UTF-8"));
                setCommentCount(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The panel is created only the first time, with the given target; later calls reuse it
    // through showFragment. Either way it is marked visible.
    private void initCommentFragment(CommentModel del) {
        if (fragment == null) {
            fragment = CommentFragment.newInstance(mArticleId, del);
            fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
        } else {
            showFragment(del);
        }
        isHide = false;
    }

    // Acts only while the panel is hidden, so a second call while it is open does nothing. New
    // arguments carry the article id and reply target.
    public void showFragment(CommentModel del) {
        if (fragment != null && isHide) {
            isHide = false;
            Bundle args = new Bundle();
            args.putString("articleId", mArticleId);
            args.putSerializable("model", del);
            fragment.setArguments(args);
            fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
        }
    }

    // Acts only while the panel is visible. It closes the keyboard, removes the panel's view and
    // pops it from the fragment back stack.
    public void hideFragment() {
        if (fragment != null && !isHide) {
            isHide = true;
            fragment.HideInputManager();
            fragment.removeView();
            AppUtil.back(getSupportFragmentManager());
        }
    }

    // Toggles on current visibility rather than setting a state, so callers pair their calls: one
    // to hide when the panel opens, one to show when it closes.
    public void showOrHideMenuBar() {
        if (menuBar != null) {
            if (!menuBar.isShown()) {
                menuBar.setVisibility(View.VISIBLE);
            } else {
                menuBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first calls vanish on the web view. The settings panel opens only for loaded
        // content. Retry works only with a network: it resets the state to loading, swaps the
        // retry view for the spinner and reloads the same way onCreate does.
        if (mWebView != null) {
            mWebView.vanish();
        }
        switch (v.getId()) {
            case R.id.setting:
                if (isContentLoaded(ArticleActivity.this, mContentState)) {
                    ArticleSettingFragment.showSettingPanel(true, getSupportFragmentManager(),
                            this, TAG);
                }
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(this)) {
                    mContentState = CONTENT_STATE_LOADING;
                    mProgressBarContainer.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(mArticleFileUrl)) {
                        loadUrl(mArticleFileUrl);
                    } else {
                        mWebView.enableJump(true);
                        loadUrl(getFileUrl());
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            default:
                break;
        }
    }

    // Rewards the author only when the content is loaded and the meta says the author accepts
    // rewards; otherwise it shows the article_menubar_shang toast.
    private void shangAction() {
        if (isContentLoaded(ArticleActivity.this, mContentState)) {
            if (mNewsModel != null) {
                NewsMeta meta = mNewsModel.getNewsMeta();
                if (meta != null) {
                    if (meta.getReceiveReward()) {
                        rewardAuthor(meta.getId(), meta.getType(), meta.getUid());
                    } else {
                        ToastUtils.instance().showTextToast(ArticleActivity.this.getResources().getString(R.string
                                .article_menubar_shang));
                    }
                }
            }
        }
    }

    // Needs a network and a login, and sends the user to login first if needed. It then opens a
    // top-level comment panel and hides the menu bar.
    private void commentAction() {
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        } else {
            if (!LoginUtil.isLogin(this)) {
                LoginUtil.loginMethod(this);
            } else {
                if (isContentLoaded(ArticleActivity.this, mContentState)) {
                    initCommentFragment(null);
                    showOrHideMenuBar(); //隐藏底部导航
                }
            }
        }
    }

    // Without a network it returns at once. Otherwise it runs after either the login prompt or
    // doCollect, and whenever the bar then reports collected it shows "+1" labels and the collect
    // animation.
    private void collectAction() {
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        } else {
            if (!LoginUtil.isLogin(this)) {
                LoginUtil.loginMethod(this);
            } else {
                doCollect();
            }
        }

        if (menuBar.isCollected()) {
            mGoldNum.setText("+" + 1);
            mExpNum.setText("+" + 1);
            showArticleAnimation(CommonUtils.CommonAction.common_collect);
        }
    }

    // Static so that other classes can test a state value. Only CONTENT_STATE_FINISH returns true.
    // Error, loading and loaded states show a toast explaining why the action is blocked, and any
    // other value returns false silently.
    public static boolean isContentLoaded(Context context, int state) {
        boolean isLoad = false;
        switch (state) {
            case CONTENT_STATE_ERROR:
                ToastUtils.instance().showTextToast(R.string.content_error);
                break;
            case CONTENT_STATE_FINISH:
                isLoad = true;
                break;
            case CONTENT_STATE_LOADING:
            case CONTENT_STATE_LOADED:
                ToastUtils.instance().showTextToast(R.string.wait_loading_content);
                break;
        }
        return isLoad;
    }

    // Toggles collection for loaded content. Collecting your own article is refused, but
    // un-collecting it is allowed. News type 2 is sent as type 1, and the new state is the
    // opposite of what the bar currently shows.
    private void doCollect() {
        if (!isContentLoaded(ArticleActivity.this, mContentState)) {
            return;
        }
        if (mNewsModel != null) {
            NewsMeta newsMeta = mNewsModel.getNewsMeta();
            if (newsMeta != null) {
                if (!menuBar.isCollected() && newsMeta.getUid() == Login.getLoginId(this)) {
                    ToastUtils.instance().showTextToast("自己的文章不可收藏哦");
                    return;
                }
                int type = 2 == newsMeta.getType() ? 1 : newsMeta.getType();
                CommonUtils.handleCollect(this, menuBar.getmMenuCollect(), !menuBar.isCollected(), newsMeta.getId(), String.valueOf(type), true, 1, tagid);
            }
        }
    }

    // With flag true, shares straight to the channel in id; with flag false, opens the share menu.
    // A picture for the share URL is fetched on io. The second subscribeOn makes the doOnSubscribe
    // callback, which shows the loading dialog, run on the main thread. Cancelling the dialog
    // clears all subscriptions. A failed fetch still shares, just without a picture, and an empty
    // share URL skips the fetch.
    public void shareAction(final boolean flag, final int id) {
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        }
        if (disposables == null)
            disposables = new CompositeDisposable();
        if (!isContentLoaded(ArticleActivity.this, mContentState)) {
            return;
        }
        final String mShareUrl = mWebView.getShareUrl();
        if (!TextUtils.isEmpty(mShareUrl)) {
            final LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();
            disposables.add(Observable.just(mShareUrl)
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(@NonNull String mShareUrl) throws Exception {
                            HttpHelper helper = new HttpHelper();
                            return helper.getArticlePic(mShareUrl, true);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(@NonNull Disposable disposable) throws Exception {
                            dia.show(getSupportFragmentManager(), "share_loading");
                            dia.setOnCancel(new LoadingDialogFragment.LoadingCancel() {
                                @Override
                                public void onOnCancel() {
                                    disposables.clear();
                                }
                            });
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(@NonNull String picPath) {
                            if (dia != null)
                                dia.dismissAllowingStateLoss1();
                            intentToShare(picPath, mShareUrl, flag, id);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (dia != null)
                                dia.dismissAllowingStateLoss1();
                            intentToShare(null, mShareUrl, flag, id);
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        } else {
            intentToShare(null, null, flag, id);
        }

    }

    // Builds the share model and does nothing without a news model and meta. The link is the meta
    // URL plus "&installversion=<version>&type=<type>&action=101", then an encoded video id (and
    // the list item's sub count as duration, when there is a list item), then "&share=true". A
    // type 4 video with a cover uses the cover as its image. A share URL that looks like an image
    // replaces the image URL. Exceptions are swallowed.
    private void intentToShare(String picPath, String url, boolean flag, int id) {
        if (null == mNewsModel)
            return;
        String title = mWebView.getTitle();
        if (title == null) {
            title = "";
        }
        NewsMeta newsMeta = mNewsModel.getNewsMeta();
        if (newsMeta == null) {
            return;
        }
        try {
            ShareModel sm = new ShareModel(1);
            sm.setId(newsMeta.getId());
            sm.setType(String.valueOf(newsMeta.getType()));
            sm.title = title;
            sm.isShowPayView = isShowPayView;
            sm.picPath = picPath == null ? "" : picPath;
            if (mNewsModel.getNewsMeta().getMagType() == 1) {
                sm.link = newsMeta.getUrl() + "&installversion=" + VivaApplication.sVersion;
            } else {
                sm.link = newsMeta.getUrl() + "&installversion=" + VivaApplication.sVersion;
            }
            sm.link += "&type=" + newsMeta.getType() + "&action=101";
            if (mVivaVideo != null) {
                if (mOrgItem != null) {
                    sm.link += "&vvideoId=" + URLEncoder.encode(mVivaVideo.videoSource, "utf-8") + "&duration=" + mOrgItem.getSubCount();
                } else {
                    sm.link += "&vvideoId=" + URLEncoder.encode(mVivaVideo.videoSource, "utf-8");
                }
                if (mArticleType == 4 && !TextUtils.isEmpty(mVivaVideo.videoCoverUrl)) {
                    sm.imageUrl = mVivaVideo.videoCoverUrl;
                    sm.picPath = CommonUtils.getViodePic(String.valueOf(newsMeta.getId()));
                }
            }
            sm.link += "&share=true";
            if (!StringUtil.isEmpty(url) && isImgUrl(url)) {
                sm.imageUrl = url;
            }
            if (flag) {
                sm.setTagId(tagid);
                if (id != R.id.bottom_right_share) {
                    mH5ClickId = id;
                }
                CommonUtils.share(sm, this, id);
            } else {
                ShareMenuFragment.newInstance(sm, TAG, isFromWeMedia, tagid, mArticleId).show(getSupportFragmentManager());
            }
        } catch (Exception e) {
        }
    }

    // Substring test with the listed case forms only: "a.JPG?x=1" matches, "a.Jpg" does not, and a
    // suffix anywhere in the URL counts.
    private boolean isImgUrl(String url) {
        String[] imgSuffixs = {".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".webp", ".WEBP"};
        for (String suffix : imgSuffixs) {
            if (url.contains(suffix)) {
                return true;
            }
        }
        return false;
    }

    // The views must be looked up before setMenuBar, because setMenuBgColor paints
    // article_activity, and before initVideo, which repositions mProgressBarContainer. The web
    // view has to exist before its background is set.
    private void init() {
        handler = new Handler();
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number); // 底部浮动金币
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
        mProgressView = findViewById(R.id.sign_progressbar);
        article_activity = (RelativeLayout)findViewById(R.id.article_activity);
        mWhitLoction = SharedPreferencesUtil.getWhiteBackgound(this);
        setMenuBar();
        initWebView();
        initVideo();
        mWebView.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
    }

    // The script handler gets the article id, source and tag. The scroll listener shows the author
    // header in the menu bar only while the article's author block is at the top.
    private void initWebView() {
        this.mWebView = (CustomArticleWebView) findViewById(R.id.fragment_content);
        ArticleJsHandler mJsHandler = new ArticleJsHandler(this);
        mJsHandler.setmArticleId(mArticleId);
        mJsHandler.setSource(source);
        mJsHandler.setTagid(tagid);
        mWebView.setIdAndType(String.valueOf(mArticleType), tagid);
        mWebView.setArticleJsHandler(mJsHandler);
        mWebView.setOnTouchListener(this);
        this.mWebView.setOnCustomScrollChangeListener(new CustomArticleWebView.ScrollInterface() {
            @Override
            public void isAricleAuthorTop(boolean isTop) {
                if (menuBar != null)
                    menuBar.setCenterTopUserMsgShow(isTop ? View.VISIBLE : View.GONE);
            }
        });
    }

    // Shows the transcoding toast for a type 4 article without a video source. The player height
    // is 9/16 of the screen width: 1080 gives 9720 / 16 = 607 by integer division. The progress
    // container is moved below the player, and playback continues from the shared player's
    // position and view.
    private void initVideo() {
        if (mVivaVideo != null) {
            if (mArticleType == 4 && TextUtils.isEmpty(mVivaVideo.videoSource)) {
                ToastUtils.instance().showTextToast(R.string.video_trans_coding);
            }
            int playerHeight = VivaApplication.config.getWidth() * 9 / 16;
            mVivaPlayerView = (VivaPlayerView) findViewById(R.id.article_playerview);
            setmVivaPlayerViewtLayoutParam();
            mVivaPlayerView.setVisibility(View.VISIBLE);
            mVivaPlayerView.setPosition(VivaPlayerInstance.getCurrentPosition());
            android.widget.RelativeLayout.LayoutParams vlp = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vlp.topMargin = playerHeight;
            mProgressBarContainer.setLayoutParams(vlp);
            VideoHelper.VideoDetailPagePlay(mVivaPlayerView, mVivaVideo, this,
                    VivaPlayerInstance.mCurrentPlayerView, mIsPlaying, isFromFeed);
        } else if (mArticleType == 4) {
            ToastUtils.instance().showTextToast(R.string.video_trans_coding);
        }
    }


    private void setmVivaPlayerViewtLayoutParam() {
        if (mVivaPlayerView != null) {
            // The player is 16:9 of the screen width and sits 34.333 dp from the top. Both
            // onConfigurationChanged and initVideo reapply this.
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VivaApplication.config.getWidth() * 9 / 16);
            params.setMargins(0, AndroidUtil.dip2px(this, 34.333f), 0, 0);
            mVivaPlayerView.setLayoutParams(params);
        }
    }

    @Override
    public void rightToLeft() {
    }

    // Of the TouchObserver gestures, only a left-to-right swipe does anything: it closes the page
    // with the back animation.
    @Override
    public void leftToRight() {
        finish();
        overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out);
    }

    @Override
    public void topToBottom() {

    }

    @Override
    public void bottomToTop() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the web view does not get a gesture that
        // TouchObserver claims.
        return touchObserver != null && touchObserver.ontouchEvent(event, this);
    }

    // Writes the snapshot in the background to "<tagId>.txt" in the temp article folder; onDestroy
    // passes the article id here. An existing file is never overwritten, so the first snapshot for
    // an id stays.
    public static void fileSerializable(final ArticleMessage object, final String tagId) {
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                File file = FileUtil.instance().getTempArticle();
                if (file != null) {
                    File file1 = new File(file, tagId + ".txt");
                    if (!file1.exists()) {
                        FileSerialzableUtil.serialize(file1, object);
                    }
                }
            }
        });
    }


    // Reads synchronously on the caller's thread. It returns null when there is no temp folder,
    // and otherwise whatever the deserializer returns for "<filed>.txt".
    public static ArticleMessage filedeserialize(String filed) {
        File file = FileUtil.instance().getTempArticle();
        if (file != null) {
            File file1 = new File(file, filed + ".txt");
            return FileSerialzableUtil.deserialize(file1);
        }
        return null;
    }

    /**
     * 延迟刷新网页字体大小
     */
    private void changeFontSize() {
        handler.postDelayed(new Runnable() {
            public void run() {
                mWebView.changeFontSize();
            }
        }, 100);
    }

    // Plays the gold and experience animation for the action and returns the helper's result.
    public boolean showArticleAnimation(CommonUtils.CommonAction action) {
        return CommonUtils.getCommonInstance().aniCommonAction(ArticleActivity.this, action, mAniGold, mAniExp);
    }

    // Only when the list item is the same item as mChangeItem is its followed flag set from the
    // bar: 1 for collected, 0 otherwise. The static reference is dropped whenever both are set.
    public void quitArticleActivity() {
        if (mChangeItem != null && mOrgItem != null) {
            if (mChangeItem.equals("" + mOrgItem.getId())) {
                if (menuBar.isCollected()) {
                    mOrgItem.setIsFollowed(1);
                } else {
                    mOrgItem.setIsFollowed(0);
                }
            }
            mOrgItem = null;
        }
    }

    // The first setHOt call only records the count; every later call also plays the heat
    // animation. For example, the page reports 10 and then 11: only the second call animates.
    boolean isHot = false;

    public void setHOt(int nums) {
        if (isHot) {
            showArticleAnimation(CommonUtils.CommonAction.common_heat); // 打开后点击热度触发平台浮标飘一次
        }
        if (mChangeItem != null && mOrgItem != null) {
            if (mChangeItem.equals("" + mOrgItem.getId()))
                mOrgItem.setHot(nums);
        }
        isHot = true;
    }

    // Gives the page the banner ad as JSON, or "" when there is no ad or the JSON fails. With a
    // section id, GetAd's cached banner list is used; otherwise the FOOT_BAN ad for the tag is
    // used. The first item is kept for createAd.
    public String getAdData() {
        List<AdData> list;
        if (!TextUtils.isEmpty(mSectionId) && GetAd.instance().getmBannerViewList() != null) {
            list = GetAd.instance().getmBannerViewList();
        } else {
            list = GetAd.instance().getAdDataByChannelAndTypeV2(ArticleActivity.this, tagid, "FOOT_BAN");
        }
        if (list != null && list.size() > 0 && list.get(0) != null) {
            AdData data = list.get(0);
            if (data != null) {
                this.data = data;
                JSONObject object = new JSONObject();
                int width = data.width;
                int height = data.height;
                try {
                    int adWidth;
                    int adHeight;
                    // The width is the screen minus 25 dp on each side, and the height keeps the
                    // ad's ratio. At 1080 px and density 3 that is 1080 - 150 = 930, and a 640x250
                    // ad gives 930 / 2.56 = 363. Without a size, the width stays 640 and the
                    // height is (640 - 150) * 250 / 640 = 191.
                    if (0 != height && 0 != width) {
                        adWidth = VivaApplication.config.getWidth() - AndroidUtil.dip2px(ArticleActivity.this, 25.0f) * 2;
                        double w = width;
                        double h = height;
                        double widt = adWidth;
                        adHeight = (int) (widt / (w / h));
                    } else {
                        // 没有尺寸时按默认 640x250 的比例计算高度
                        adWidth = WIDTH;
                        float defaultWidth = WIDTH;
                        double widt = defaultWidth - AndroidUtil.dip2px(ArticleActivity.this, 25.0f) * 2.0f;
                        adHeight = (int) (widt * ((double) HEIGHT / WIDTH));
                    }
                    object.put("width", adWidth);
                    object.put("height", adHeight);
                    // A style_code other than H5, IMG or GIF, or none, sends no "type" key.
                    if ("H5".equals(data.style_code)) {
                        object.put("type", 2);
                    } else if ("IMG".equals(data.style_code) || "GIF".equals(data.style_code)) {
                        object.put("type", 1);
                    }
                    // URL order: content.url first, then basePath plus fileName, then fileName
                    // alone when basePath is empty. A basePath without a fileName gives no "url"
                    // key.
                    if (!StringUtil.isEmpty(data.content.url)) {
                        object.put("url", data.content.url);
                    } else if (!StringUtil.isEmpty(data.content.fileName) && !StringUtil.isEmpty(data.basePath)) {
                        object.put("url", buildResUrl(data.basePath, data.content.fileName));
                    } else if (StringUtil.isEmpty(data.basePath) && !StringUtil.isEmpty(data.content.fileName)) {
                        object.put("url", buildResUrl("", data.content.fileName));
                    }
                    return object.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    // The ad chosen by getAdData. createAd does nothing until getAdData has set it.
    private AdData data = null;
    private AdView adBannerView = null;

    // Builds the banner view for the ad's type. Sharing goes through GetAd and jumps through
    // TopicItemClickUtil. A type with no matching view leaves adBannerView null, and click then
    // does nothing.
    public void createAd() {
        if (data != null) {
            adBannerView = AdView.getAdViewByAdViewType(this, data.type);
            if (adBannerView != null) {
                adBannerView.setAdData(data);
                adBannerView.setShareListener(new OnShareListener() {
                    @Override
                    public void onShare(AdData data) {
                        GetAd.instance().adShare(ArticleActivity.this, data);
                    }

                    @Override
                    public void onJumpApp(Context context, AdData data) {
                        TopicItemClickUtil.adOnClick(ArticleActivity.this, data, "");
                    }
                });
                adBannerView.create();
            }
        }
    }

    public void click(int action, int x, int y, int index) {
        if (adBannerView != null)
            adBannerView.handlerClick(false, action, x, y, index);
    }

    // Returns "" only when both parts are empty; otherwise prefix plus fileName goes through Uri
    // parsing and rebuilding. For example, "base/" and "a.png" give "base/a.png".
    private String buildResUrl(String prefix, String fileName) {
        if (StringUtil.isEmpty(prefix) && StringUtil.isEmpty(fileName)) {
            return "";
        }
        String url;
        if (StringUtil.isEmpty(prefix)) {
            Uri uri_get = Uri.parse(fileName);
            url = uri_get.buildUpon().build().toString();
        } else {
            Uri uri_get = Uri.parse(prefix + fileName);
            url = uri_get.buildUpon().build().toString();
        }
        return url;
    }

    // Adds to the running count rather than replacing it, and stores the total in the cached
    // message so that offline reading shows it.
    public void setCommentCount(int commentNumber) {
        countn += CommonUtils.getCount(commentNumber);
        model.setmCommentCount(countn);
        menuBar.setmMenuCountText(countn);
    }

    public void setCommentMsg(CommentModel model) { // H5 发起评论或回复时调用
        if (model != null) {
            // For action 4 with no panel yet, initCommentFragment(null) creates the panel and
            // marks it visible. Then, since the panel exists, comdel takes the model, and
            // showFragment does nothing because the panel is already shown. Without a panel for
            // other actions, the panel is created with the model itself.
            if(model.action == 4){
                initCommentFragment(null);
            }
            if(fragment != null){
                comdel = model;
                showFragment(comdel);
            }else{
                initCommentFragment(model);
                comdel = model;
            }
            showOrHideMenuBar();
        }
    }

    // Waits 100 ms and then applies the theme colour to the web view, the menu bar and the root
    // layout together.
    private void changeBackGround() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.changeBackgroundColor();
                setMenuBgColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(ArticleActivity.this)));
            }
        }, 100);
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        // Events are ignored once onDestroy has cleared the web view. READ_SETTING value 0 changes
        // the background and 1 changes the font. The music events pass play state to the page.
        // Event 10025 calls APPtoH5_LgSuccess only when its message equals this article id.
        // REFRESH_ARTICLE reloads the page and checks the collected state again.
        if (event != null && mWebView != null) {
            switch (event.getEventId()) {
                case VivaEventID.READ_SETTING: // 切换背景或字体
                    Object data = event.getData();
                    if (data instanceof EventData) {
                        int changeFontBackgroundSize = ((EventData) data).getEventInt();
                        if (changeFontBackgroundSize == 0) { // 切换背景
                            changeBackGround();
                        } else if (changeFontBackgroundSize == 1) { // 切换字体
                            changeFontSize();
                        }
                    }
                    break;
                case VivaEventID.LOADED:
                    mWebView.loaded();
                    break;
                case VivaEventID.UPDATE_MUSIC_DATA:
                case VivaEventID.UPDATE_MUSIC_NOTIFY:
                    if (mWebView != null) {
                        mWebView.sdk_H5toAPP_State(false,false);
                    }
                    break;
                case VivaEventID.UPDATE_MUSIC_PLAYSTATUS:
                    if (mWebView != null) {
                        mWebView.sdk_H5toAPP_State(false,true);
                    }
                    break;
                case 10025:
                    String tagId = event.getEventMessage();
                    if (!StringUtil.isEmpty(tagId) && !StringUtil.isEmpty(mArticleId)) {
                        if (tagId.equals(mArticleId)) {
                            mWebView.APPtoH5_LgSuccess();
                        }
                    }
                    break;
                case VivaEventID.REFRESH_ARTICLE:
                    mWebView.reloadWebView();
                    getData();
                    break;
                case 10030: // 支付完成
                    // Acts only for this article. It marks the model purchased, removes the pay
                    // overlay, resumes playback, clears isShowPayView so that onResume can resume
                    // later, and marks the list item purchased.
                    String articleId = event.getEventMessage();
                    if (!StringUtil.isEmpty(articleId)) {
                        if (articleModel == null) return;
                        if (articleId.equals(mArticleId)) {
                            articleModel.purchased = true;
                            if (mVivaPlayerView != null) {
                                mVivaPlayerView.removePayView();
                            }
                            VivaPlayerInstance.onViewResume();
                            isShowPayView = false;
                            if (mOrgItem != null)
                                mOrgItem.setPurchased(1);
                        }
                    }
                    break;
            }
        }
    }

    // Needs a network and a login, and sends the user to login first if needed. Rewarding your own
    // article shows a toast; otherwise the reward dialog opens with the article id, type and
    // author id.
    public void rewardAuthor(String articleId, int type, long artOfUserId) {
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        } else {
            if (!LoginUtil.isLogin(this)) {
                LoginUtil.loginMethod(this);
            } else {
                if (artOfUserId == Login.getLoginId(this)) {
                    ToastUtils.instance().showTextToast(R.string.do_not_reward_yourself);
                    return;
                }
                PayDialog.newInstance().showView(getSupportFragmentManager(), articleId, type, artOfUserId, "");
            }
        }
    }

    // An empty count opens nothing. A count that is not a number makes Integer.parseInt throw
    // NumberFormatException.
    public void rewardUserList(String id, String num) {
        if (!StringUtil.isEmpty(num)) {
            RewardDialog.newInstance().showView(this.getSupportFragmentManager(), id, Integer.parseInt(num));
        }
    }

    // Applies only to unpurchased pay articles. The pay time shows on the first call. The overlay
    // is added once tick / 60 reaches 10: a tick of 600 does it and 599 does not. A call at or
    // past that point adds it again.
    public void setPlayePayView(int tick) {
        if (articleModel == null) return;
        if (articleModel.isPayArticle && !articleModel.purchased) {
            if (!isShowPayTime) {
                mVivaPlayerView.setShowPayTime();
                isShowPayTime = true;
            }
            if (tick / 60 >= 10) {
                addPayView();
            }
        } else {
            return;
        }
    }

    // Overlays the player with the RMB price. The pay button opens the payment screen for this
    // article, and the back image acts like the back key. The player is paused, and isShowPayView
    // blocks onResume from resuming it.
    private void addPayView() {
        if (mVivaPlayerView != null && articleModel != null) {
            PayView payView = (PayView) LayoutInflater.from(this).inflate(R.layout.player_pay_view, null, false);
            payView.setData(articleModel.priceRMB, true);
            payView.setPay_buttonOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewsModel == null || mNewsModel.getNewsMeta() == null) return;
                    long postUid = (mNewsModel.getNewsMeta() == null) ? -1 : mNewsModel.getNewsMeta().getUid();
                    MagazinePayActivity.invoke(ArticleActivity.this, new GoodsBean(String.valueOf(mArticleId), mArticleType,
                            mArtTitle, mVivaVideo.videoCoverUrl, "", 1, articleModel.priceRMB, articleModel.priceVZ,
                            postUid, 1));
                }
            });
            payView.setBackImgOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mVivaPlayerView.setPayView(payView);
            VivaPlayerInstance.onViewPause();
            isShowPayView = true;
        }
    }

    public ArticleModel getArticleModel() {
        // An empty feed image is filled with the web view's share URL on first request.
        if (articleModel != null && StringUtil.isEmpty(articleModel.feedImg)) {
            articleModel.feedImg = mWebView.getShareUrl();
        }
        return articleModel;
    }

    /**
     * 删除文章
     *
     * @param article
     */
    private void doDelete(final Article article) {
        if (article == null || StringUtil.isEmpty(article.getId())) {
            return;
        }
        if (disposables == null)
            disposables = new CompositeDisposable();
        Observable.just(new String[]{article.getId()})
                .map(new Function<String[], Result>() {
                    @Override
                    public Result apply(@NonNull String[] ids) throws Exception {
                        HttpHelper helper = new HttpHelper();
                        return helper.deleteCreateArticle(ids[0]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        if (mProgressView != null)
                            mProgressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        if (mProgressView != null)
                            mProgressView.setVisibility(View.GONE);
                        if (result != null && result.getCode() == 0) {
                            deleteSuccess();
                        } else {
                            deleteFail();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (mProgressView != null)
                            mProgressView.setVisibility(View.GONE);
                        deleteFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Posts DELETE_ARTICLE_SUCCESS on EventBus for other screens, then closes the page.
    private void deleteSuccess() {
        ToastUtils.instance().showTextToast(this, R.string.delete_success);
        EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.DELETE_ARTICLE_SUCCESS));
        finish();
    }

    private void deleteFail() {
        ToastUtils.instance().showTextToast(this, R.string.delete_fail);
    }
}
