/*
 * Shows an article's picture gallery as a swipeable pager, with one extra page at the end that
 * holds an ArticleMoreFragment, plus overlay bars for sharing, saving, collecting and commenting.
 * onCreate reads the intent extras, wires the views, builds the comment bar and starts HttpTask;
 * when online it also starts HttpCountTask and a background collection check. HttpTask hands its
 * result to onSucceed, which stores the model, meta and list and builds PictureAdapter, or to
 * onError, which shows the retry layout. Page changes drive the index text, the description and
 * which menu actions are enabled. mGalleryMeta and mGalleryList stay null until onSucceed, and the
 * static mOrgItem set by genIntent is written back and cleared in finish.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleMoreFragment;
import viva.reader.fragment.article.PicturePageFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryList;
import viva.reader.meta.article.GalleryListItem;
import viva.reader.meta.article.GalleryMeta;
import viva.reader.meta.article.GalleryModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.CustomViewPager;
import viva.reader.widget.ToastUtils;
import viva.reader.zoom.ImageViewTouch;

/**
 * Acts as its own click, touch, page-change and animation listener, so a single onClick switch
 * serves the top bar, the float layer and the retry views.
 */
public class PictureActivity extends BaseFragmentActivity implements
        View.OnClickListener, Animation.AnimationListener,
        ViewPager.OnPageChangeListener, View.OnTouchListener {

    /**
     * Extra keys used by genIntent and read back in onCreate; the other extras ("from", "tagid",
     * "isFromZQ", "topic_item") use literal keys on both sides.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String TAG = "PictureActivity";
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private ViewGroup mProgressBarContainer;

    /**
     * Opens the gallery with no topic item and isFromZQ false, so mOrgItem is left as it was.
     */
    public static void invoke(Context context, String id, String type, boolean isFromNotify, String currartTagId) {
        invoke(context, id, type, isFromNotify, currartTagId, null, false);
    }

    public static void invoke(Context context, String id, String type, boolean isFromNotify, String currartTagId, TopicItem topicItem, boolean isFromZQ) {
        context.startActivity(genIntent(context, id, type, isFromNotify, currartTagId, topicItem, isFromZQ));
    }

    /**
     * Besides the extras, a non-null topicItem is kept in the static mOrgItem, so the caller's own
     * object can be given the updated heat number in quitArticleActivity. Because the field is
     * static, only the most recent call is remembered.
     */
    public static Intent genIntent(Context context, String id, String type, boolean isFromNotify, String currartTagId, TopicItem topicItem, boolean isFromZQ) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra("from", isFromNotify);
        intent.putExtra("tagid", currartTagId);
        intent.putExtra("isFromZQ", isFromZQ);
        if (topicItem != null) {
            intent.putExtra("topic_item", topicItem);
            mOrgItem = topicItem;
        }
        return intent;
    }

    /**
     * Leaves out "isFromZQ" and "topic_item", so onCreate falls back to false and null for them,
     * and mOrgItem is not touched.
     */
    public static Intent genIntent(Context context, String id, String type, boolean isFromNotify, String currartTagId) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra("from", isFromNotify);
        intent.putExtra("tagid", currartTagId);
        return intent;
    }

    private String mArticleId;
    private String mArticleType;
    private RelativeLayout top_bar;//顶部的文章名和分享按钮 根据显示状态来 隐藏||显示
    private CustomViewPager mViewPager;
    private TextView mPageIndexView;
    private TextView mTitleView;
    private TextView mDesc;
    private ImageView pageImage;
    private View mBottonFloatLayer;
    /**
     * Set by PictureAdapter whenever it creates the last page; showAnimation, setHotNum,
     * pauseMusic and quitArticleActivity all do nothing while it is null.
     */
    public ArticleMoreFragment mArticleMoreFragment;
    /**
     * True while handlePictureClick has hidden the top bar, comment bar and float layer.
     */
    private boolean isFullScreen;
    private PictureAdapter mAdapter;
    LinearLayout mAniGold;
    LinearLayout mAniExp;
    /**
     * Non-null only when the app was not running at creation; finish uses it together with
     * isFromPush to decide whether to open TabHome.
     */
    private String fromAction;
    private TextView mMenuComment_count;

    public String getArticleId() {
        return mArticleId;
    }

    public String getArticleType() {
        return mArticleType;
    }

    private boolean hasExpand;
    private boolean isFromPush;
    private String mNickName = "";
    private ViewGroup comment_Bar;


    /**
     * The running check happens before super.onCreate, so fromAction reflects the application
     * state at the moment this activity was launched.
     */
    protected void onCreate(Bundle savedInstanceState) {
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_new);
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
        top_bar = (RelativeLayout) findViewById(R.id.top_bar);
        // The receiver plays the share reward animation and stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter("share_ani_action");
        mAniReceiver = new PicAnimationReceiver();
        registerReceiver(mAniReceiver, intentFilter);
        Intent intent = getIntent();
        mArticleId = intent.getStringExtra(KEY_ID);
        mArticleType = intent.getStringExtra(KEY_TYPE);
        isFromZQ = intent.getBooleanExtra("isFromZQ", false);
        fromPictureActiity = intent.getBooleanExtra("from", false);
        // This extra is never set by genIntent, so isFromPush is only true for callers that add it
        // themselves.
        isFromPush = intent.getBooleanExtra("content_open_from_push", false);
        mTagId = intent.getStringExtra("tagid");
        // Compared with the static mOrgItem by id in quitArticleActivity.
        mChangeItem = (TopicItem) intent.getSerializableExtra("topic_item");
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
        failed_layout = (RelativeLayout) findViewById(R.id.net_connection_layout);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        mBottonFloatLayer = findViewById(R.id.bottom_float_layer);
        mBottonFloatLayer.setOnClickListener(this);
        pageImage = (ImageView) findViewById(R.id.page_index_num_image);
        bottom_bar_container = (LinearLayout) findViewById(R.id.bottom_bar_container);
        findViewById(R.id.back).setOnClickListener(this);
        // The top-bar comment button stays hidden; comments go through the comment bar's buttons
        // instead.
        findViewById(R.id.comment).setVisibility(View.GONE); //评论按键隐藏，统一用评论框的评论按键
        findViewById(R.id.share).setOnClickListener(this);
        mMenuComment_count = (TextView) findViewById(R.id.magazine_comment_count);
        mMenuComment_count.setVisibility(View.GONE);
        mMenuCollect = (CollectMenu) findViewById(R.id.collect);
        mMenuCollect.setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        boolean isshareShow = this.fromPictureActiity;

        mPageIndexView = (TextView) findViewById(R.id.page_index);
        mTitleView = (TextView) findViewById(R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mDesc.setOnClickListener(this);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOnTouchListener(this);

        // Must run before HttpCountTask finishes and before finish can be called, because
        // setCommentCount and finish both use mArticleCommentBar without a null check.
        setCommentBar();

        // The gallery request starts even when offline; a failed result leads to onError and the
        // retry layout.
        AppUtil.startTask(new HttpTask(), new Void[0]);
        if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startTask(new HttpCountTask(), new Void[0]);
            // Runs off the UI thread and only sets isCollected when the id is in the returned
            // list: for example, if the id is listed and also has an uncollect record, the result
            // is false, and if it is listed without one, true. onSucceed reads the flag, so it
            // only marks the star when this check has finished first.
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {

                    List<String> cList = CollectionUtil.checkIsCollection(PictureActivity.this);
                    if (cList == null)
                        return;
                    if (cList.contains(mArticleId)) {
                        if (DAOFactory.getUnCollectDAO().selectUnCollect(mArticleId)) {
                            isCollected = false;
                        } else {
                            isCollected = true;
                        }
                    }
                }
            });
        }

        // The read is reported on every creation, whether or not the gallery load succeeds.
        new HttpHelper().reportRead(mArticleId, mArticleType, "");
    }

    private TextView mGoldNum;
    private TextView mExpNum;
    private PicAnimationReceiver mAniReceiver;
    private LinearLayout bottom_bar_container;
    private boolean first = true;
    private TopicItem mChangeItem;
    /**
     * Static, so it is shared by every instance and survives this activity; quitArticleActivity
     * sets it back to null.
     */
    private static TopicItem mOrgItem;
    /**
     * Filled by HttpCountTask and passed to CommentActivity by intentToComment.
     */
    public CommentListNewModel newModel = new CommentListNewModel();
    private boolean isFromZQ;
    private ArticleCommentBar mArticleCommentBar;

    private int countn;
    private boolean isCollected;

    /**
     * The comment bar receives the raw count, while countn keeps the value returned by
     * CommonUtils.getCount.
     */
    public void setCommentCount(int commentnum) {
        countn = CommonUtils.getCount(commentnum);
        mArticleCommentBar.setCount(commentnum);

    }

    private RelativeLayout failed_layout;

    /**
     * HttpTask has already hidden the progress container, so only the error layout and its back
     * button become visible.
     */
    private void onError() {
        findViewById(R.id.net_fail_back_LinearLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.net_fail_line).setVisibility(View.VISIBLE);
        findViewById(R.id.net_fail_back).setOnClickListener(this);
        failed_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread from HttpTask. Order matters: mGalleryMeta must be set before
     * setPageNum reads its count, and mGalleryList before the PictureAdapter constructor reads its
     * size. If finish has already run, the result is dropped.
     */
    private void onSucceed(Result<GalleryModel> result) {
        if(isfinish){
            return;
        }
        failed_layout.setVisibility(View.GONE);
        if (isCollected) {
            mMenuCollect.setCollected(true, true);
        }
        mGalleryModel = result.getData();
        mGalleryMeta = mGalleryModel.getGalleryData();
        mGalleryList = mGalleryModel.getGalleryList();

        if (!isfinish) {
            // saveImage and intentToShare later look up images through GlideUtil.getImageCacheFile
            // by the same URLs.
            GlideUtil.downLoadOnly(this, mGalleryList);
        }
        // mPageNum starts at 0, so a first load shows, for example, "1 / 12" when the meta count
        // is 12.
        setPageNum(mPageNum);
        String title = mGalleryMeta.getTitle();
        if (title == null) title = "";
        mTitleView.setText(title);
        if (TextUtils.isEmpty(mGalleryMeta.getTag()) && TextUtils.isEmpty(mGalleryMeta.getSource())
                && TextUtils.isEmpty(mGalleryMeta.getAuthor())) {
            String tag = String.valueOf(mGalleryMeta.getTime());
        }

        // Every new load starts with a collapsed two-line description.
        setDescViewNarrow();

        mAdapter = new PictureAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // When countTask returns false for the read task, the gold and experience animation plays
        // once for reading.
        if(!CommonUtils.getCommonInstance().countTask(this,CommonUtils.TaskType.task_read)){
            showPicAnimation(CommonUtils.CommonAction.common_read);
        }

    }

    private String mTagId;

    private int mPageNum;


    private GalleryList mGalleryList;
    private GalleryModel mGalleryModel;
    private GalleryMeta mGalleryMeta;
    private boolean fromPictureActiity;
    private CollectMenu mMenuCollect;

    /**
     * Collapsed state: at most two lines, cut with an ellipsis; the expanded state raises the
     * limit to 16 lines.
     */
    private void setDescViewNarrow() {
        mDesc.setMaxLines(2);
        mDesc.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void setDescViewExpand() {
        mDesc.setMaxLines(16);
    }

    /**
     * Back always counts as handled: it closes an open share menu by popping the back stack, and
     * otherwise finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (shareMenuFragment != null && shareMenuFragment.isShow) {
                    shareMenuFragment.getFragmentManager().popBackStack();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isfinish is set first so a gallery result that arrives afterwards is ignored by onSucceed.
     * The TabHome launch happens at most once because both flags are cleared before it. The
     * comment bar and the stored user input are cleared after super.finish.
     */
    @Override
    public void finish() {
        isfinish = true;
        quitArticleActivity();
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            isFromPush = false;
            fromAction = null;
            TabHome.invokeFromOdp(this);
        }
        super.finish();
        mArticleCommentBar.clearText();
        CommentActivity.clearUserInput(this);
    }

    private boolean isfinish;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_fail_back:
            case R.id.back: {
                finish();
            }
            break;
            // The float layer and the description both toggle the same hasExpand state, swapping
            // the arrow icon and the description's line limit.
            case R.id.bottom_float_layer: {
                if (!hasExpand) {
                    Log.d(TAG, "expand desc");
                    pageImage.setBackgroundResource(R.drawable.picture_pickup);
                    setDescViewExpand();
                } else {
                    Log.d(TAG, "narrow desc");
                    pageImage.setBackgroundResource(R.drawable.picture_unfoid);
                    setDescViewNarrow();
                }
                hasExpand = !hasExpand;
            }
            break;
            case R.id.desc: {
                if (!hasExpand) {
                    Log.d(TAG, "expand desc" + mDesc.isInTouchMode());
                    pageImage.setBackgroundResource(R.drawable.picture_pickup);
                    setDescViewExpand();
                } else {
                    Log.d(TAG, "narrow desc" + mDesc.isInTouchMode());
                    pageImage.setBackgroundResource(R.drawable.picture_unfoid);
                    setDescViewNarrow();
                }
                hasExpand = !hasExpand;
            }
            break;
            case R.id.share: {//直接跳转到 分享到那一栏目
                intentToShare(false, 0);
            }
            break;
            // Saving waits on the application-wide VivaApplication.isFinish flag; otherwise a
            // toast asks the user to wait.
            case R.id.download: {
                if (VivaApplication.isFinish) {
                    saveImage();
                } else {
                    ToastUtils.instance().showTextToast("请等待内容加载完成");
                }
            }
            break;
            // The comment bar routes the same two ids through setCommentBar's listener, so both
            // paths lead to the same actions.
            case R.id.comment_menu_commit_num_l://点击评论按键，直接跳转到评论列表
                intentToComment(false);
                mArticleCommentBar.HideInputManager();
                break;
            case R.id.comment_menu_commit:
                clickCommit();
                break;
            // The retry only restarts HttpTask when connected, showing the progress container
            // again until onPostExecute hides it.
            case R.id.discover_net_error_image://网络错误时刷新图标
            case R.id.discover_net_error_flush_text://网络错误时刷新图标
                if (NetworkUtil.isNetConnected(this)) {
                    failed_layout.setVisibility(View.GONE);
                    mProgressBarContainer.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new HttpTask(), new Void[0]);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            // handleCollect is asked to switch to the opposite of the current state; the +1 reward
            // animation plays only if the menu reads as collected afterwards. When the meta is not
            // loaded yet, nothing is toggled, but the check still runs on the menu's existing
            // state.
            case R.id.collect:
                if (mGalleryMeta != null) {
                    boolean isSelect = !mMenuCollect.isCollected();
                    CommonUtils.handleCollect(this, mMenuCollect,
                            isSelect, mGalleryMeta.getId(),
                            String.valueOf(mGalleryMeta.getType()), true,
                            1, mTagId);
                }
                if (mMenuCollect.isCollected()) {
                    mGoldNum.setText("+1");
                    mExpNum.setText("+1");
                    showPicAnimation(CommonUtils.CommonAction.common_collect);
                }
                break;
            case R.id.share_picture: {//跳转到分享界面
                intentToShare(false, 0);
            }
            break;
            default:
                break;
        }


    }

    /**
     * While the keyboard is up, a tap only hides it and the full-screen state stays the same.
     * Otherwise the state flips: for example, with isFullScreen false the layers slide out with
     * animation and the flag becomes true.
     */
    public void handlePictureClick() {
        if (!mArticleCommentBar.isKeyboardShown()) {
            if (isFullScreen) {
                showFloatLayer(true);
                hideSaveBar();
                mArticleCommentBar.HideInputManager();
            } else {
                hideFloatLayer(true);
                showSaveBar();
                mArticleCommentBar.HideInputManager();
            }
            isFullScreen = !isFullScreen;
        } else {
            mArticleCommentBar.HideInputManager();
        }
    }

    private void hideSaveBar() {
        return;
    }

    private void showSaveBar() {
        return;
    }

    /**
     * Uses the pager's current item as the list index; onPageSelected disables the download button
     * on the extra last page, where the index would equal the list size.
     */
    private void saveImage() {
        int pageIndex = mViewPager.getCurrentItem();
        GalleryListItem item = mGalleryList.get(pageIndex);
        String imgurl = item.getImg();
        File imgFile = GlideUtil.getImageCacheFile(imgurl);
        String path = imgFile.getAbsolutePath();
        VPlayerGalleryActivity.saveImg(this, path, imgurl);
    }

    private ShareMenuFragment shareMenuFragment;

    /**
     * Share text is always taken from the first item's description, whatever page is showing. A
     * single-channel share uses the first image; the menu share uses the current page's image and
     * returns without effect on the extra last page, where the index equals the list size.
     */
    public void intentToShare(boolean isSingleShare, int share_vive) {

        if (mGalleryMeta == null) {
            ToastUtils.instance().showTextToast(R.string.data_error, Toast.LENGTH_LONG);
            return;
        }

        ShareModel shareModel = new ShareModel(1);
        shareModel.setId(mGalleryMeta.getId());
        shareModel.setType(mGalleryMeta.getType() + "");
        shareModel.title = mGalleryMeta.getTitle();
        if (mGalleryList.size() > 0) {
            GalleryListItem galleryItem = mGalleryList.get(0);
            if (!TextUtils.isEmpty(galleryItem.getDesc())) {
                shareModel.setContent(galleryItem.getDesc());
            }
        }

        String url;
        if (isSingleShare) {
            if (mGalleryList.size() > 0) {
                GalleryListItem item = mGalleryList.get(0);
                url = item.getImg();
            } else {
                return;
            }
        } else {
            int pageIndex = mViewPager.getCurrentItem();

            if (pageIndex >= mGalleryList.size()) return;

            GalleryListItem item = mGalleryList.get(pageIndex);
            url = item.getImg();

        }
        File imgFile = GlideUtil.getImageCacheFile(url);
        String path = imgFile.getAbsolutePath();
        shareModel.picPath = path;
        StringBuilder sb = new StringBuilder();
        // The link is the meta URL followed by fixed query parameters, for example url +
        // "&installversion=" + version + "&id=" + id + "&type=" + type + "&action=102&share=true".
        sb.append(mGalleryMeta.getUrl())
                .append("&installversion=").append(VivaApplication.sVersion)
                .append("&id=").append(mGalleryMeta.getId())
                .append("&type=").append(mGalleryMeta.getType())
                .append("&action=102")
                .append("&share=true");
        shareModel.link = sb.toString();
        shareModel.imageUrl = url;

        if (isSingleShare) {//如果是分享单个渠道
            CommonUtils.share(shareModel, this, share_vive);
        } else {
            // The fragment is kept so the back key can close the menu through onKeyDown.
            shareMenuFragment = ShareMenuFragment.newInstance(shareModel,TAG);
            shareMenuFragment.show(getSupportFragmentManager());
        }

    }

    /**
     * mArticleType must hold integer text, or parseInt throws. Type 6 is rewritten to "3" in the
     * field itself, so later requests in this activity also use 3.
     */
    public void intentToComment(boolean isSuccess) {
        String articleTitle = "";
        if (mGalleryMeta != null) {
            articleTitle = mGalleryMeta.getTitle();
        }
        if (Integer.parseInt(mArticleType) == 6) {
            mArticleType = "3";
        }
        CommentActivity.invoke(this, mArticleId, mArticleType,
                articleTitle, mTagId, newModel, 2, isSuccess);
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startTask(new HttpCountTask(), new Void[0]);
        }

        // Leftover reward animations are cleared and hidden whenever the activity comes back.
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }

        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    protected void onStop() {
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }

        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }

        // Also closes any task prompt dialog so it does not outlive the visible activity.
        CommonUtils.getCommonInstance().closeTaskPromptDialog();

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {

                ToastUtils.instance().showTextToast(PictureActivity.this, R.string.topic_tuijian);

            }
        } else if (resultCode == 100) {
            List<ContactsInfo> mSelectedList = null;
            Serializable list = data != null ? data.getSerializableExtra("selected_contacts") : null;
            mSelectedList = list != null ? (List<ContactsInfo>) list : null;
            mArticleCommentBar.setCommentText(mSelectedList);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reacts to the "share_ani_action" broadcast by showing a +3 gold and experience reward.
     */
    public class PicAnimationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String aniAction = intent.getAction();
            if ("share_ani_action".equals(aniAction)) {
                mGoldNum.setText("+3");
                mExpNum.setText("+3");
                showPicAnimation(CommonUtils.CommonAction.common_share);
            }
        }
    }

    private ViewGroup mPictureMenuContainer;

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mAniReceiver);
        if (mProgressBarContainer != null) {
            mProgressBarContainer.removeAllViews();
        }
        if (comment_Bar != null) {
            comment_Bar.removeAllViews();
        }
        super.onDestroy();
    }

    public void onAnimationEnd(Animation arg0) {
    }

    public void onAnimationRepeat(Animation arg0) {

    }

    public void onAnimationStart(Animation arg0) {

    }

    public void onPageScrollStateChanged(int arg0) {

    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * -1 until the first page selection, so the layer-restore check below cannot match before
     * then.
     */
    private int preSelectedPage = -1;

    /**
     * On the extra last page the page index, float layer, comment bar and bottom bar are hidden
     * and the share, comment, download and collect actions are disabled. Moving back from it
     * restores the layers without animation, following isFullScreen. Example: with 5 images the
     * count is 6, and going from page 5 to 4 triggers the restore.
     */
    public void onPageSelected(int pageIndex) {
        setPageNum(pageIndex);
        first = false;
        if (isLastPage()) {
            mBottonFloatLayer.setVisibility(View.GONE);
            mPageIndexView.setVisibility(View.GONE);
            bottom_bar_container.setVisibility(View.GONE);
            mArticleCommentBar.setVisibility(View.GONE);
            findViewById(R.id.share).setEnabled(false);
            findViewById(R.id.comment).setEnabled(false);
            findViewById(R.id.download).setEnabled(false);
            mMenuCollect.setEnabled(false);
        } else {
            bottom_bar_container.setVisibility(View.VISIBLE);
            mPageIndexView.setVisibility(View.VISIBLE);
            findViewById(R.id.share).setEnabled(true);
            findViewById(R.id.comment).setEnabled(true);
            findViewById(R.id.download).setEnabled(true);
            mMenuCollect.setEnabled(true);

            // Safe to index here because this branch excludes the last page, so pageIndex is below
            // the list size.
            GalleryListItem mGalleryListItem = mGalleryList.get(pageIndex);
            if (mGalleryListItem != null && !TextUtils.isEmpty(mGalleryListItem.getDesc())) {
                mDesc.setText(mGalleryListItem.getDesc());
                mDesc.setVisibility(View.VISIBLE);
            } else {
                mDesc.setVisibility(View.GONE);
            }
        }
        int last = mAdapter.getCount() - 1;
        if (preSelectedPage == last && pageIndex == last - 1) {
            if (isFullScreen) {
                hideFloatLayer(false);
                showSaveBar();
            } else {
                showFloatLayer(false);
                hideSaveBar();
            }
        }
        if (!isLastPage()) {
            // Each page's view is tagged with its list item; when the tagged view is an
            // ImageViewTouch it is given the pager, and a view of another type is skipped by the
            // empty catch.
            try {
                if (mGalleryList != null) {
                    GalleryListItem item = mGalleryList.get(pageIndex);
                    if (item != null) {
                        ImageViewTouch imageViewTouch = (ImageViewTouch) mViewPager.findViewWithTag(item);
                        if (imageViewTouch != null)
                            imageViewTouch.setViewPager(mViewPager);
                    }
                }
            } catch (ClassCastException e) {

            }
        }
        this.preSelectedPage = pageIndex;
    }


    /**
     * num is zero-based, and the total comes from the meta count rather than the list size: num 2
     * with count 10 shows "3 / 10".
     */
    private void setPageNum(int num) {
        mPageNum = num;
        int max = mGalleryMeta.getCount();
        mPageIndexView.setText((num + 1) + " / " + max);
    }


    /**
     * One Animation object drives all three views, and its listener callbacks in this class do
     * nothing.
     */
    private void showFloatLayer(boolean isAnim) {
        mBottonFloatLayer.setVisibility(View.VISIBLE);
        top_bar.setVisibility(View.VISIBLE);
        mArticleCommentBar.setVisibility(View.VISIBLE);
        if (isAnim) {
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.picture_layer_in);
            top_bar.startAnimation(mAnimation);
            mArticleCommentBar.startAnimation(mAnimation);
            mBottonFloatLayer.startAnimation(mAnimation);
            mAnimation.setAnimationListener(this);
        }
    }

    private void hideFloatLayer(boolean isAnim) {
        mBottonFloatLayer.setVisibility(View.GONE);
        top_bar.setVisibility(View.GONE);
        mArticleCommentBar.setVisibility(View.GONE);
        if (isAnim) {
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.picture_layer_out);
            top_bar.startAnimation(mAnimation);
            mArticleCommentBar.startAnimation(mAnimation);
            mBottonFloatLayer.startAnimation(mAnimation);
            mAnimation.setAnimationListener(this);
        }


    }

    /**
     * The last index equals the list size, because the adapter adds one page after the images.
     */
    private boolean isLastPage() {
        return mViewPager.getCurrentItem() == (mAdapter.getCount() - 1);
    }

    /**
     * endIndex is fixed when the adapter is built; onSucceed builds a new adapter on each
     * successful load, so the size always matches the current list.
     */
    private class PictureAdapter extends FragmentStatePagerAdapter {
        int endIndex = 0;

        public PictureAdapter(FragmentManager fm) {
            super(fm);
            endIndex = mGalleryList.size();
        }


        @Override
        public Fragment getItem(int pageIndex) {
            // The extra page gets the whole model and the isFromZQ flag as its last argument, and
            // is kept in mArticleMoreFragment so activity methods can reach it.
            if (pageIndex == endIndex) {
                if (!isFromZQ) {
                    mArticleMoreFragment = (ArticleMoreFragment) ArticleMoreFragment.newInstance(mGalleryModel,
                            true, TAG, mGalleryModel.getGalleryData().getTitle(),
                            mGalleryModel.getGalleryData().getSource(), mTagId, false);
                } else {
                    mArticleMoreFragment = (ArticleMoreFragment) ArticleMoreFragment.newInstance(mGalleryModel,
                            true, TAG, mGalleryModel.getGalleryData().getTitle(),
                            mGalleryModel.getGalleryData().getSource(), mTagId, true);
                }
                return mArticleMoreFragment;
            }

            return PicturePageFragment.newInstance(mGalleryList.get(pageIndex), true);
        }

        @Override
        public int getCount() {
            // One more than the image count; an empty list still gives one page, the
            // ArticleMoreFragment.
            return endIndex + 1;
        }
    }

    public boolean showPicAnimation(CommonUtils.CommonAction task) {
        return CommonUtils.getCommonInstance().aniCommonAction(this,task,mAniGold,mAniExp);
    }

    /**
     * The heat number is copied back only when the opened item and the one remembered by genIntent
     * have the same id. mOrgItem is cleared only after passing both early returns, so it stays set
     * if the fragment or either item is missing.
     */
    public void quitArticleActivity() {
        if (mArticleMoreFragment == null) {
            return;
        }
        if (mChangeItem == null || mOrgItem == null) {
            return;
        }
        if (mChangeItem.getId() == mOrgItem.getId()) {
            mOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
        }
        mOrgItem = null;
    }

    /**
     * The container is emptied before the bar is added, so only one bar is ever present. Its two
     * button ids lead to the same actions as onClick.
     */
    private void setCommentBar() {
        comment_Bar = (ViewGroup) findViewById(R.id.bottom_comment_bar);
        comment_Bar.removeAllViews();
        mArticleCommentBar = (ArticleCommentBar) getLayoutInflater().
                inflate(R.layout.article_comment_menu, null, false);
        comment_Bar.addView(mArticleCommentBar);
        mArticleCommentBar.setData(0, mArticleId, 0, this, "#2B2B2B");
        mArticleCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
            @Override
            public void setCommentOnClickListener(int id) {
                if (id == R.id.comment_menu_commit) {
                    clickCommit();
                } else if (id == R.id.comment_menu_commit_num_l) {
                    intentToComment(false);
                    mArticleCommentBar.HideInputManager();
                }
            }
        });
    }

    /**
     * Blank or whitespace-only input shows a toast instead of sending.
     */
    private void clickCommit() {
        String content = mArticleCommentBar.getContent();
        if (TextUtils.isEmpty(content.trim()) || content == null) {
            Toast.makeText(this, R.string.input_comment_articlecotent, Toast.LENGTH_SHORT).show();
        } else {
            AppUtil.startTask(new CommitTask(content), new Void[0]);
        }

    }

    /**
     * Returning false leaves the touch to the pager for swiping and zooming, while the keyboard is
     * hidden on every touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mArticleCommentBar.HideInputManager();
        return false;
    }

    public void showAnimation() {
        if (mArticleMoreFragment != null) {
            mArticleMoreFragment.showAnimation();
        }
    }

    public void setHotNum() {
        if (mArticleMoreFragment != null) {
            mArticleMoreFragment.setHotNum();
        }
    }

    public void pauseMusic() {
        if (mArticleMoreFragment != null) {
            mArticleMoreFragment.pauseMusic();
        }
    }


    /**
     * The at-mention contacts are read on the UI thread when the task is built, so later edits to
     * the bar do not change this submission.
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
        DialogFragment dialog;
        String commentContent;
        long commitTime;
        List<ContactsInfo> atContactsList;

        public CommitTask(String commentContent) {
            this.commentContent = commentContent;
            atContactsList = mArticleCommentBar.getAtContactsList();
        }

        @Override
        protected void onPreExecute() {
            commitTime = System.currentTimeMillis();
            dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
        }

        /**
         * The nickname is looked up in the local user table by login id; any failure leaves it
         * null. Contact metadata is built only when there are contacts, and "" is sent otherwise.
         */
        @Override
        protected Result<String> doInBackground(Void... params) {
            Cursor c = null;
            String nickName = null;
            try {
                String loginId = Login.getLoginId(VivaApplication.getAppContext()) + "";
                c = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{loginId}, null);
                if (c != null && c.moveToFirst())
                    nickName = c.getString(c.getColumnIndex("nickname"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            mNickName = nickName;

            if (Integer.parseInt(mArticleType) == 6) {
                mArticleType = "3";
            }
            String contentMeta = "";
            if (atContactsList != null) {
                contentMeta = DataTools.getContentMeta(atContactsList, commentContent);
            }
            GalleryMeta meta = mGalleryMeta;
            return new HttpHelper().commitComment(
                    mArticleId, mArticleType,
                    mNickName,
                    commentContent,
                    meta != null ? meta.getTitle() : "", "", "",
                    meta != null ? meta.getSource() : "",
                    1, mTagId,0,"","",contentMeta);


        }

        /**
         * Codes -1605 and -1611 clear the input and show their own toasts; any other failure keeps
         * the text so it can be sent again. On success the input and the contacts are cleared and
         * CommentActivity opens with isSuccess true.
         */
        protected void onPostExecute(Result<String> result) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            if (result == null || result.getCode() != 0) {
                if (result != null && result.getCode() == -1605) {
                    mArticleCommentBar.HideInputManager();
                    mArticleCommentBar.clearText();
                    if (getApplicationContext() != null) {
                        Toast.makeText(getApplicationContext(),
                                R.string.commentbanned,
                                Toast.LENGTH_SHORT).show();
                    }

                } else if (result != null && result.getCode() == -1611) {
                    mArticleCommentBar.HideInputManager();
                    mArticleCommentBar.clearText();
                    if (getApplicationContext() != null) {
                        Toast.makeText(getApplicationContext(),
                                R.string.commentcannot,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (getApplicationContext() != null) {
                        Toast.makeText(getApplicationContext(),
                                R.string.commentfail,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                mArticleCommentBar.HideInputManager();
                mArticleCommentBar.clearText();
                intentToComment(true);
                atContactsList.clear();
            }
        }

    }


    /**
     * The count falls back to 0 when the request or its data is missing, so the bar is still
     * updated.
     */
    class HttpCountTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Result<CommentListNewModel> doInBackground(Void... params) {
            return new HttpHelper().getCommentList(
                    mArticleId, mArticleType,
                    "1", "1", 3);
        }

        protected void onPostExecute(Result<CommentListNewModel> result) {

            int count = 0;
            if (result != null && result.getData() != null) {
                count = result.getData().getCommentCount();
                newModel.setListNewModelItems(result.getData().getListNewModelItems());

            }
            setCommentCount(count);

        }

    }

    class HttpTask extends AsyncTask<Void, Void, Result<GalleryModel>> {

        @Override
        protected Result<GalleryModel> doInBackground(Void... params) {
            return new HttpHelper().getGallery(mArticleId, mArticleType, mTagId);
        }

        /**
         * The progress container is hidden whatever the outcome; a missing result or missing data
         * is treated as an error.
         */
        protected void onPostExecute(Result<GalleryModel> result) {
            mProgressBarContainer.setVisibility(View.GONE);
            if (result == null || result.getData() == null) {
                onError();
            } else {
                onSucceed(result);
            }
        }

    }

}
