/*
 * Shows one contest participant's home page as a full-screen screen: a cover header built from the
 * `_two` views, and a `FeedFragment` of that user's posts placed in `Home_content`. `onCreate`
 * reads the user id, a load flag and a contest type from the intent. It then builds an
 * `AcappellaHomeHeadView`, asks the presenter for head data, finds the `_two` views and attaches
 * the feed. `setHeadData` copies a `MiracleUserInfoBean` into both headers and wires the click
 * handlers. EventBus events then keep the follow state in `isSub` and the vote count current.
 * Comment-list callbacks are forwarded to a `ShortVideoCommentListFragment` laid over the whole
 * content.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.persenter.AcappellaHomeActivityPresenter;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.MyMiracleContainerActivity;
import viva.reader.home.phb.activity.PhbPosterActivity;
import viva.reader.home.phb.bean.Courses;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.widget.AcappellaHomeHeadView;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.fragment.ShortVideoCommentListFragment;
import viva.reader.shortvideo.interface_video.ActivityActiveListener;
import viva.reader.shortvideo.utils.ShortVideoCommentBeanUitl;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;

/**
 * `View.OnClickListener` here serves only the back button; the `InterfaceComment` methods below
 * relay to the comment-list fragment or the feed.
 */
public class AcappellaHomeActivity extends NewBaseFragmentActivity<AcappellaHomeActivityPresenter> implements View.OnClickListener,InterfaceComment {
    /**
     * Empty-state layout, switched by `showNoDataView`.
     */
    private LinearLayout noDataLayout;
    /**
     * Root of the cover header, switched by `showHeadTwoView`.
     */
    private LinearLayout headerView_two;
    private ImageView userSub_two;
    private FeedFragment fragment;
    /**
     * Follow state of the shown user: `setSubView` treats 1 as followed and any other value as not
     * followed. The sub button follows on 0 and cancels otherwise. Only `onEvent` changes it after
     * construction.
     */
    public int isSub;
    /**
     * From the intent, default true; selects which second argument `FeedFragment.invoke` receives.
     */
    private boolean initData;
    private ImageView backButton;
    /**
     * Id of the user whose page is shown; it is 0 if the intent has no "uid". `notifyFeedData` and
     * `setUserInfoSimpleData` replace it, and both event handlers compare against it.
     */
    public long mUid;
    /**
     * Second header view, kept in step with the `_two` views by `setHeadData` and the follow
     * event, and exposed through `getHeaderView`.
     */
    private AcappellaHomeHeadView headerView;
    /**
     * Contest type from the intent, default 1. It picks the feed page id, hides or shows the
     * poster entry and the local id, and filters events, which must carry the same type to apply.
     */
    private int type;
    /**
     * Set together with `fromVideo` by `notifyFeedData`; when both are present the back button
     * calls `listener.back()` instead of leaving. Both are cleared in `onDestroy`.
     */
    private ActivityActiveListener listener;
    private boolean fromVideo;
    /**
     * Last bean given to `setHeadData`, null included; `getCourses` and the vote-count increment
     * read it.
     */
    private MiracleUserInfoBean miracleUserInfoBean;
    public AcappellaHomeActivity() {
        isSub = 0;
    }
    private ImageView acappella_home_user_head_icon_two;
    private ImageView acappella_home_image_two;
    private TextView acappella_home_user_name_two;
    private TextView acappella_home_user_localid_two;
    private TextView acappella_home_user_desc_two;
    private TextView acappella_home_user_desc_more_two;
    private TextView acappella_home_user_follow_two;
    private TextView acappella_home_user_fans_two;
    private TextView acappella_home_user_support_two;
    private TextView acappella_home_user_haibao_two;
    private RelativeLayout followView_two;
    private RelativeLayout fansView_two;
    private RelativeLayout posterView_two;
    private RelativeLayout supportView_two;
    private RelativeLayout descLayout_two;
    /**
     * Created by `openCommentList`; until then the comment callbacks that check it do nothing.
     */
    private ShortVideoCommentListFragment shortVideoCommentListFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flag are set before `super.onCreate` and
        // `setContentView`, as window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paired with the reverse animation in `finish`.
        super.overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acappella_home);
        Intent intent = getIntent();
        if (intent != null) {
            mUid = intent.getLongExtra("uid", 0);
            initData = intent.getBooleanExtra("initData", true);
            type = intent.getIntExtra("type",1);
        }
        // `initHeader` asks the presenter for data before `initView` has looked up the `_two`
        // views that `setHeadData` writes to. Any exception from a too-early fill is absorbed by
        // `setHeadData`'s catch.
        initHeader();
        initView();
        // Registered for the lifetime of the activity; `onDestroy` unregisters.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        RelativeLayout backbg=(RelativeLayout)findViewById(R.id.acappella_home_linearLayout);
        backbg.setSystemUiVisibility(View.INVISIBLE);
            noDataLayout = (LinearLayout) findViewById(R.id.data_empty);
        initViewsHead_two();
        backButton=(ImageView)findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        // Both branches build the same `Subscription` from type, uid text and
        // `CompeteConfig.getAcappelaHomePageId(type)`. They differ only in the second argument:
        // null when `initData` is true, false otherwise.
        if(initData){
            fragment=FeedFragment.invoke(new Subscription(type, String.valueOf(mUid), CompeteConfig.getAcappelaHomePageId(type), true), null);
        }else{
            fragment= FeedFragment.invoke(new Subscription(type, String.valueOf(mUid), CompeteConfig.getAcappelaHomePageId(type), true),false);
        }
        AppUtil.replaceFrament_NoAnimation(R.id.Home_content, getSupportFragmentManager(), fragment,false);
    }

    /**
     * The head view is first filled with null data and then refreshed when `setHeadData` receives
     * a bean.
     */
    private void initHeader() {
        headerView = new AcappellaHomeHeadView(this);
        headerView.setHeadData(null, type);
        getHeadData(type);
    }
    public AcappellaHomeHeadView getHeaderView(){
        return headerView;
    }
    /**
     * The `type` parameter shadows the field; the current `mUid` is always sent.
     */
    public  void getHeadData(int type){
        mPresenter.getHeadView(type,mUid);
    }
    /**
     * Switches the page to another user without recreating the activity. It stores the new id and
     * the back routing, re-requests head data, then hands the existing feed a new `Subscription`
     * (name = uid text, id -11) and reloads it with `initData(false)`. It needs `fragment` to
     * exist, which holds once `onCreate` has run `initView`.
     */
    public void notifyFeedData(long id,boolean fromVideo,ActivityActiveListener listener){
        mUid=id;
       this.fromVideo=fromVideo;
       this.listener=listener;
       getHeadData(type);
       Subscription subscription= new Subscription();
       subscription.setName(String.valueOf(mUid));
       subscription.setId(-11);
       fragment.setSubscription(subscription);
       fragment.initData(false);

    }

    /**
     * Fills both headers at once from the given bean, then empties the feed through `detachData`;
     * `mUid` is taken from the bean first, so the sub, follow and fans clicks target that user.
     */
    public void setUserInfoSimpleData(MiracleUserInfoBean infoBean){
        mUid=infoBean.uid;
        setHeadData(infoBean);
        clearData();
    }

    /**
     * 空白页显示控制
     */
    public void showNoDataView(boolean isShow){
        if (isShow){
            noDataLayout.setVisibility(View.VISIBLE);
        }else{
            noDataLayout.setVisibility(View.GONE);
        }
    }
    public void showHeadTwoView(boolean isShow){
        if (isShow){
            headerView_two.setVisibility(View.VISIBLE);
        }else{
            headerView_two.setVisibility(View.GONE);
        }
    }
    /**
     * Defaults the contest type to `CompeteConfig.AKBL_TYPE`.
     */
    public static void invoke(final Context context, long uid){
        AcappellaHomeActivity.invoke(context,uid, CompeteConfig.AKBL_TYPE);
    }
    public static void invoke(final Context context, long uid,int type) {
        // Starts the page only when `AppUtil.isFastClick(0)` returns true. No "initData" extra is
        // added, so the page loads with its default of true.
        if (AppUtil.isFastClick(0)) {
            Intent intent = new Intent(context, AcappellaRankActivity.class);
            // `setClass` overrides the class given to the constructor, so `AcappellaHomeActivity`
            // is what starts.
            intent.setClass(context,AcappellaHomeActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    /**
     * The bean is stored even when null, and a null bean leaves every view as it was. The whole
     * update sits in one try/catch, so an exception part-way leaves the earlier views updated and
     * the later ones unchanged.
     */
    public void setHeadData(MiracleUserInfoBean miracleUserInfoBean) {
        try{
            this.miracleUserInfoBean = miracleUserInfoBean;
            if (miracleUserInfoBean == null) {
                return;
            }
            if (headerView != null) {
                headerView.setHeadData(miracleUserInfoBean, type);
            }
            GlideUtil.loadCircleImage(this, miracleUserInfoBean.getPortrait(), 1f, R.drawable.me_default_img_login, acappella_home_user_head_icon_two, null);
            GlideUtil.loadBGImage(this, miracleUserInfoBean.getPortrait(), R.drawable.me_default_img_login, acappella_home_image_two, true);
            acappella_home_user_name_two.setText(miracleUserInfoBean.getName());
            if (miracleUserInfoBean.getDesc().isEmpty()) {
                acappella_home_user_desc_two.setText(R.string.acappella_home_desc);
            } else {
                // Estimates the line count. Characters per line is 166dp in pixels divided by the
                // text size, cut to an int; the description length divided by that must exceed 2
                // to show the "more" toggle. Example: 498px / 42px text = 11 per line, so 40
                // characters gives 3 (shown) and 30 gives 2 (hidden).
                if(miracleUserInfoBean.getDesc().length()/(int)(AndroidUtil.dip2px(this,166)/acappella_home_user_desc_two.getTextSize())>2){
                    acappella_home_user_desc_more_two.setVisibility(View.VISIBLE);
                } else {
                    acappella_home_user_desc_more_two.setVisibility(View.GONE);
                }
                acappella_home_user_desc_two.setText(miracleUserInfoBean.getDesc());
                // Each `setHeadData` call installs a fresh listener whose `showMoreLine` starts
                // false, so its first tap expands. Expanded means up to 100 lines, collapsed means
                // 2.
                acappella_home_user_desc_more_two.setOnClickListener(new View.OnClickListener() {
                    boolean showMoreLine;
                    @Override
                    public void onClick(View v) {
                        if (showMoreLine){
                            acappella_home_user_desc_two.setMaxLines(2);
                            acappella_home_user_desc_more_two.setText("展开");
                            acappella_home_user_desc_more_two.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.acappella_home_user_desc_more, 0);
                            showMoreLine = false;
                        } else {
                            acappella_home_user_desc_two.setMaxLines(100);
                            acappella_home_user_desc_more_two.setText("收起");
                            acappella_home_user_desc_more_two.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.acappella_home_user_desc_more_, 0);
                            showMoreLine = true;
                        }
                    }
                });
            }
            // Empty counts are shown as "0" rather than blank.
            if (!miracleUserInfoBean.getSubCount().isEmpty()) {
                acappella_home_user_follow_two.setText(miracleUserInfoBean.getSubCount());
            } else {
                acappella_home_user_follow_two.setText("0");
            }
            if (!miracleUserInfoBean.getFansCount().isEmpty()) {
                acappella_home_user_fans_two.setText(miracleUserInfoBean.getFansCount());
            } else {
                acappella_home_user_fans_two.setText("0");
            }
            if (!miracleUserInfoBean.getVoteCount().isEmpty()) {
                acappella_home_user_support_two.setText(miracleUserInfoBean.getVoteCount());
            } else {
                acappella_home_user_support_two.setText("0");
            }
            // The poster figure is the size of the poster list, or "0" without a list.
            if(miracleUserInfoBean.getPosters()!=null){
                acappella_home_user_haibao_two.setText(String.valueOf(miracleUserInfoBean.getPosters().size()));
            }else{
                acappella_home_user_haibao_two.setText("0");
            }
            // For the XGZ type with a local id, the id is shown. The name gets a 48px top margin
            // and the description block a left margin of 55+17 dp, adjusting the existing layout
            // params in place.
            if (type == CompeteConfig.XGZ_TYPE&&!StringUtil.isEmpty(miracleUserInfoBean.localIdcard)){
                acappella_home_user_localid_two.setText(miracleUserInfoBean.localIdcard);
                acappella_home_user_localid_two.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams rllp = (LinearLayout.LayoutParams)acappella_home_user_name_two.getLayoutParams();
                rllp.setMargins(0,48,0,0);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) descLayout_two.getLayoutParams();
                layoutParams.setMargins(AndroidUtil.dip2px(this,55+17),0,0,0);
            }



            // The network check runs first. The tap only asks `TemplateUtils` to follow or cancel;
            // `isSub` and the icon change when `onEvent` receives the matching success event.
            userSub_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetConnected(AcappellaHomeActivity.this)){
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                        return;
                    }
                    if (isSub == 0) {
                        long uid = mUid;
                        TemplateUtils.followOrCancel(AcappellaHomeActivity.this, true, uid, null,type);
                    } else {
                        long mUId=0;
                        try {
                           mUId=mUid;
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                        TemplateUtils.followOrCancel(AcappellaHomeActivity.this, false, mUId, null,type);
                    }
                }
            });
            // `mUid` and `type` are read at click time, so these handlers follow later changes
            // from `notifyFeedData`.
            followView_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyMiracleContainerActivity.invoke(AcappellaHomeActivity.this, 2, mUid + "",type);
                }
            });
            fansView_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyMiracleContainerActivity.invoke(AcappellaHomeActivity.this, 3, mUid + "",type);
                }
            });
            posterView_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhbPosterActivity.invoke(AcappellaHomeActivity.this, type,mUid);
                }
            });

            // Each call also appends the current courses to the feed again, including the call
            // made after every vote.
            setSubView();
            if (fragment!=null) {
                fragment.appendCourseData(getCourses());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Any exception from setting the icon is printed and ignored.
     */
    public void setSubView() {
        try{
        if (isSub == 1){
            userSub_two.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
        }else{
            userSub_two.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
        }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the cover-header views and resets them to placeholders until head data arrives. The
     * poster entry is hidden for AKBL-type contests and for XGZ. The sub button is hidden when the
     * logged-in id equals `mUid`, and that check runs only here.
     */
    private void initViewsHead_two(){
        headerView_two = (LinearLayout)findViewById(R.id.acappella_home_head_two);
        posterView_two =(RelativeLayout)findViewById(R.id.acappella_home_user_haibao_RelativeLayout_two);
        if (CompeteConfig.isAkblCompeteType(type) || type == CompeteConfig.XGZ_TYPE){
            posterView_two.setVisibility(View.GONE);
        }else {
            posterView_two.setVisibility(View.VISIBLE);
        }
        userSub_two = (ImageView)findViewById(R.id.acappella_home_sub_btn_two);
        userSub_two.setVisibility(View.VISIBLE);
        userSub_two.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
        if (Login.getLoginId(this) == mUid){
            userSub_two.setVisibility(View.GONE);
        }
        acappella_home_image_two = (ImageView)findViewById(R.id.acappella_home_image_two);
        // Cover height keeps a 360:183 ratio to the configured width, e.g. 1080 gives 1080*183/360
        // = 549px.
        int height =VivaApplication.config.getWidth()*183/360;
        acappella_home_image_two.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,height));
        GlideUtil.loadBGImage(this, "", R.drawable.me_default_img_login, acappella_home_image_two, true);
        acappella_home_image_two.setVisibility(View.VISIBLE);

        acappella_home_user_head_icon_two = (ImageView)findViewById(R.id.acappella_home_user_head_icon_two);

        GlideUtil.loadCircleImage(this, "", 1f, R.drawable.me_default_img_login, acappella_home_user_head_icon_two, null);

        acappella_home_user_name_two = (TextView)findViewById(R.id.acappella_home_user_name_two);
        acappella_home_user_localid_two = (TextView)findViewById(R.id.acappella_home_user_name_xgz_localid_two);
        acappella_home_user_desc_two = (TextView)findViewById(R.id.acappella_home_user_desc_two);
        acappella_home_user_desc_more_two = (TextView)findViewById(R.id.acappella_home_user_desc_more_two);
        acappella_home_user_follow_two = (TextView)findViewById(R.id.acappella_home_user_follow_two);
        acappella_home_user_fans_two = (TextView)findViewById(R.id.acappella_home_user_fans_two);
        acappella_home_user_support_two = (TextView)findViewById(R.id.acappella_home_user_support_two);
        acappella_home_user_haibao_two = (TextView)findViewById(R.id.acappella_home_user_haibao_two);
        followView_two = (RelativeLayout)findViewById(R.id.acappella_home_user_follow_RelativeLayout_two);
        fansView_two =(RelativeLayout)findViewById(R.id.acappella_home_user_fans_RelativeLayout_two);
        descLayout_two = (RelativeLayout)findViewById(R.id.user_desc_RelativeLayout_two);
        acappella_home_user_name_two.setText("");
        acappella_home_user_desc_two.setText(R.string.acappella_home_desc);
        acappella_home_user_follow_two.setText("0");
        acappella_home_user_fans_two.setText("0");
        acappella_home_user_support_two.setText("0");
        acappella_home_user_haibao_two.setText("0");
        LinearLayout llUserInfo = (LinearLayout)findViewById(R.id.acappella_home_ll_user_info_two);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)llUserInfo.getLayoutParams();
        // Places the user-info block below the cover by the cover height plus a fixed spacing
        // dimension.
        layoutParams.topMargin = height + getResources().getDimensionPixelSize(R.dimen.ll_user_info_to_background_image);
    }

    @Override
    protected AcappellaHomeActivityPresenter getPresenter() {
        return new AcappellaHomeActivityPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Lets outside code run this activity's `onPause` directly.
     */
    public void customOpause(){
        onPause();
    }

    /**
     * Unregistering first stops events from reaching a destroyed activity; the video back routing
     * is then dropped.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        fromVideo=false;
        listener=null;
    }

    /**
     * Both cases act only when the event's uid and contest type match this page; other event ids
     * and non-`EventData` payloads are ignored.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent mEvent) {
        if (mEvent == null)
            return;
        switch (mEvent.getEventId()) {
            case VivaEventID.MIRACLE_USER_FOLLOW_AND_CANCEL_SUCCESS:
                Object subdata = mEvent.getData();
                if (subdata instanceof EventData){
                    EventData eventData = (EventData) subdata;
                    long uid = eventData.getUid();
                    boolean isSub = eventData.getIsSubscribed();
                    int mType=eventData.getEventType();
                    if (mType==type&&uid == mUid){
                        if (isSub){
                            this.isSub = 1;
                        }else{
                            this.isSub =0;
                        }
                        setSubView();
                        // The second header is refreshed with the stored bean, which may still be
                        // null if no head data has arrived.
                        headerView.setSubView(miracleUserInfoBean,true);
                    }
                }
                break;
            case VivaEventID.AKBLA_VOTE_SUCCESS:
                Object data = mEvent.getData();
                if (data instanceof EventData){
                    EventData eventData = (EventData) data;
                    long uid = eventData.getUid();
                    int mType =eventData.getEventType();
                    if (uid == mUid&& mType ==type) {
                        if (miracleUserInfoBean!= null) {
                            if (!StringUtil.isEmpty(miracleUserInfoBean.getVoteCount())) {
                                // Adds one to the stored vote text, e.g. "41" becomes "42". The
                                // whole header is then redrawn through `setHeadData`.
                                String vote = String.valueOf(Integer.parseInt(miracleUserInfoBean.getVoteCount()) + 1);
                                miracleUserInfoBean.setVoteCount(vote);
                                miracleUserInfoBean.setCompetitionType(mType);
                                setHeadData(miracleUserInfoBean);
                                // Only the logged-in user's own bean is saved to the local DAO,
                                // with the write handed to `AppUtil.startUnImportTask`.
                                if (uid == Login.getLoginId(VivaApplication.getAppContext())) {
                                    AppUtil.startUnImportTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(miracleUserInfoBean);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                break;
        }
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            if (listener!=null&&fromVideo){
                listener.back();
            }else {
                if (fragment != null && VideoHelper.isFeedFullScreen) {
                    fragment.zoomIn();
                } else {
                    finish();
                }
            }
        }
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.page_left_in,
                R.anim.page_right_out);
    }
    private void clearData(){
        // Requires `fragment`, which `initView` always sets during `onCreate`.
        fragment.detachData();
    }

    @Override
    public void customCancel() {

    }

    @Override
    public void openCommentList(long mediaId) {
        shortVideoCommentListFragment = ShortVideoCommentListFragment.invokeFragment(mediaId,31);
        AppUtil.addFrament(android.R.id.content, getSupportFragmentManager(), shortVideoCommentListFragment,true);
    }

    @Override
    public void copyUserComment(int type, boolean resume) {
        if (shortVideoCommentListFragment!=null){
            shortVideoCommentListFragment.copyUserComment(type,resume);
        }
    }

    @Override
    public void commitComment(String comment) {
        if (shortVideoCommentListFragment!=null){
            ShortVideoCommentBeanUitl beanUitl = new ShortVideoCommentBeanUitl(comment);
            shortVideoCommentListFragment.commitComment(beanUitl);
        }
    }

    @Override
    public void hideFragment() {
        TabHome.show();
        if (shortVideoCommentListFragment!=null){
            shortVideoCommentListFragment.hideFragment();
        }
    }

    @Override
    public void showOrHideBottomComment() {
        if (shortVideoCommentListFragment!=null){
            shortVideoCommentListFragment.showOrHideBottomComment();
        }
    }

    @Override
    public void refreshCurrentItem(long mediaId,int type) {
        if (shortVideoCommentListFragment!=null&&fragment!=null){
            fragment.changeAkblCommentNum(mediaId,type);
        }
    }

    @Override
    public boolean customPermissionsGranted(int requestCode, int grantedCount, int totalCount) {
        return false;
    }

    @Override
    public void customPermissionsDenied(int requestCode) {

    }

    @Override
    public void play(VivaPlayerFeedView feedView, VivaVideo video) {
        if (fragment!=null){
            fragment.play(feedView,video);
        }
    }
    public int getType(){
        return type;
    }
    /**
     * Null until a bean has been received, in which case the feed is handed null courses.
     */
    public ArrayList<Courses> getCourses(){
        if (miracleUserInfoBean != null)
            return miracleUserInfoBean.courses;
        return null;
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && VideoHelper.isFeedFullScreen) {
            fragment.zoomIn();
        } else {
            super.onBackPressed();
        }
    }
}
