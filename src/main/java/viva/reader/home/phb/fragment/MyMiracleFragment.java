/*
 * A screen showing the logged-in user's competition profile (portrait, name, ranking, votes,
 * yesterday's new votes, fans) with entry points to works, likes, follows, fans, vote stubs,
 * sign-up and video recording. The competition type comes in through the arguments from
 * invokeFragment, is read in onCreate and decides which top layout and which bottom entries
 * initView reveals. Data is requested from MyMiraclePresenter, from local storage when the view is
 * created and from the network on each resume when connected. Each MiracleUserInfoBean passed to
 * loadSuccess is stored and pushed into the views. An EventBus subscription, held from onCreate to
 * onDestroy, reloads on login or logout and adds own votes locally.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.MyMiracleContainerActivity;
import viva.reader.home.phb.activity.PhbGradeChannelActivity;
import viva.reader.home.phb.activity.SignUpActivity;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.persenter.MyMiraclePresenter;
import viva.reader.member.activity.CourseSortListActivity;
import viva.reader.meta.Login;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.AppUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;
import viva.reader.widget.ToastUtils;

/**
 * <p>
 * Description : 作品、点赞、关注、粉丝
 */
public class MyMiracleFragment extends NewBaseFragment<MyMiraclePresenter> implements View.OnClickListener{

    private static final String TAG = "MyMiracleFragment";

    private Context mContext;

    /**
     * Stays 0 when the fragment has no arguments, 1 when arguments exist without the key,
     * otherwise the value passed to invokeFragment.
     */
    private int competitionType;

    private ImageView joinBtn;// 参与比赛

    private ImageView myMiracleHeaderIV;// 我的头像

    private RelativeLayout grade_channel;// 年级频道

    private TextView myMiracleNickName;// 我的昵称

    private TextView myRankingNumTv;// 我的排名

    private TextView myVoteNumTv;// 获赞数

    private TextView myNewIncreasedNumTv;// 昨日新增数

    private RelativeLayout myProductionLayout;// 作品

    private RelativeLayout myLikeLayout;// 点赞

    private RelativeLayout myFollowLayout;// 关注

    private RelativeLayout myFansLayout;// 粉丝

    private RelativeLayout myVoteLayout;// 票根

    private RelativeLayout finishInfoLayout;

    private TextView friendNumTv;// 好友数

    private TextView fansNumTv;// 粉丝数

    /**
     * Latest user info given to loadSuccess; null until then, and click handlers and refresh
     * methods check it before use.
     */
    MiracleUserInfoBean miracleUserInfoBean;

    private RelativeLayout my_simple_top_view;// 简化版放置个人信息的控件

    /**
     * This layout and the views below it are looked up only when competitionType is XGZ_TYPE, and
     * only the XGZ branches read them.
     */
    private RelativeLayout my_miracle_xgz_layout ;// 校讲者的顶部布局
    private ImageView headIcon;
    private TextView nickName;
    private TextView localIdNum;// 编号
    //获得票数、排名、昨日新增
    private TextView voteNum;
    private TextView rankNum;
    private TextView newAdd;


    /**
     * Builds the presenter bound to this fragment; loadLocalData and loadNetWorkData drive it
     * through mFragmentPresenter.
     */
    @Override
    protected MyMiraclePresenter getmFragmentPresenter() {
        return new MyMiraclePresenter(this);
    }

    /**
     * Factory that puts the type into the arguments under "competitionType", the same key onCreate
     * reads back.
     */
    public static MyMiracleFragment invokeFragment(int type){
        MyMiracleFragment myMiracleFragment = new MyMiracleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("competitionType",type);
        myMiracleFragment.setArguments(bundle);
        return myMiracleFragment;
    }

    /**
     * Keeps the activity as the context used for login checks, network checks, toasts and activity
     * launches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            competitionType = bundle.getInt("competitionType", 1);
        }
        // Registration here is paired with the unregister in onDestroy, so events are received for
        // the whole fragment lifetime, even while no view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Views are found before loadLocalData, so local data arriving through loadSuccess has targets
     * to fill.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_my_miracle,container,false);
        initView(fragmentView);
        loadLocalData();
        return fragmentView;
    }

    /**
     * Refreshing on every resume picks up changes made in the activities this screen opens.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadNetWorkData();
    }

    /**
     * Passes false to initData, the flag loadNetWorkData sets to true when a connection is
     * available.
     */
    private void loadLocalData(){
        mFragmentPresenter.initData(false,competitionType);
    }

    public void loadNetWorkData(){
        if(mFragmentPresenter != null){
            // With no connection it falls back to the local copy, so offline resumes still show
            // the last saved numbers.
            if(NetworkUtil.isNetConnected(mContext)){
                mFragmentPresenter.initData(true,competitionType);
            }else{
                loadLocalData();
            }
        }
    }

    /**
     * isXjzMode is true for every type except AKBL_TYPE. initTopView must run first because both
     * branches below use the top views it finds.
     */
    private void initView(View fragmentView){
        boolean isXjzMode = competitionType != CompeteConfig.AKBL_TYPE;
        initTopView(fragmentView);

        if(isXjzMode){
            //清除默认背景，改用纯色背景
            fragmentView.setBackgroundResource(0);
            // The background drawable is cleared first so the flat color replaces it instead of
            // sitting behind it.
            fragmentView.setBackgroundColor(Color.parseColor("#f3f4f5"));
            //类型6时改用校讲者的顶部布局
            if(competitionType == CompeteConfig.XGZ_TYPE){
                // XGZ_TYPE swaps the simple top view for its own layout and finds that layout's
                // views; the number view starts hidden and refreshTopView decides whether to show
                // it.
                my_simple_top_view.setVisibility(View.GONE);
                my_miracle_xgz_layout.setVisibility(View.VISIBLE);
                headIcon = (ImageView) fragmentView.findViewById(R.id.my_miracle_xgz_headicon);
                nickName = (TextView)fragmentView.findViewById(R.id.my_miracle_xgz_nickname);
                //编号
                localIdNum = (TextView) fragmentView.findViewById(R.id.my_miracle_xgz_localidnum);
                //获得票数、排名、昨日新增
                voteNum = (TextView) fragmentView.findViewById(R.id.my_miacle_xgz_get_vote_num);
                rankNum = (TextView) fragmentView.findViewById(R.id.my_miacle_xgz_ranking_num);
                newAdd = (TextView) fragmentView.findViewById(R.id.my_miacle_xgz_yesterday_new_add_num);
                TextView productTitle = (TextView) fragmentView.findViewById(R.id.my_production_text);
                productTitle.setText("我的展演作品");
                //屏蔽无效控件
                localIdNum.setVisibility(View.GONE);
            }else{
                // For other non-AKBL types the simple top layout is kept but the portrait's
                // margins are zeroed.
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)myMiracleHeaderIV.getLayoutParams();
                imageParams.setMargins(0,0,0,0);
                myMiracleHeaderIV.setLayoutParams(imageParams);
            }
        }

        initBottomView(fragmentView);
    }

    private void initTopView(View fragmentView){
        my_simple_top_view = (RelativeLayout) fragmentView.findViewById(R.id.my_simple_top_view);
        my_miracle_xgz_layout = (RelativeLayout) fragmentView.findViewById(R.id.my_miracle_xgz_layout);

        myMiracleHeaderIV = (ImageView) fragmentView.findViewById(R.id.my_miracle_header_icon);
        myMiracleNickName = (TextView) fragmentView.findViewById(R.id.my_miracle_nick_name);
        myRankingNumTv = (TextView) fragmentView.findViewById(R.id.my_ranking_num_tv);
        myVoteNumTv = (TextView) fragmentView.findViewById(R.id.my_vote_num_tv);
        myNewIncreasedNumTv = (TextView) fragmentView.findViewById(R.id.my_new_increased_num_tv);

        // Header and nickname clicks pass the login gate in onClick but match no case, so for
        // logged-in users they do nothing.
        myMiracleHeaderIV.setOnClickListener(this);
        myMiracleNickName.setOnClickListener(this);
    }

    private void initBottomView(View fragmentView){
        joinBtn = (ImageView) fragmentView.findViewById(R.id.join_btn);
        myProductionLayout = (RelativeLayout) fragmentView.findViewById(R.id.my_production_layout);
        myLikeLayout = (RelativeLayout) fragmentView.findViewById(R.id.my_like_layout);
        myFollowLayout = (RelativeLayout) fragmentView.findViewById(R.id.my_follow_layout);
        myFansLayout = (RelativeLayout) fragmentView.findViewById(R.id.my_fans_layout);
        myVoteLayout = (RelativeLayout) fragmentView.findViewById(R.id.my_vote_layout);
        finishInfoLayout = (RelativeLayout) fragmentView.findViewById(R.id.finish_info_layout);
        grade_channel = (RelativeLayout) fragmentView.findViewById(R.id.grade_channel);


        friendNumTv = (TextView) fragmentView.findViewById(R.id.friend_num_tv);
        fansNumTv = (TextView) fragmentView.findViewById(R.id.fans_num_tv);

        // The class entry is revealed and made clickable only for XGZ_TYPE; otherwise it keeps its
        // layout visibility and has no listener.
        if(competitionType == CompeteConfig.XGZ_TYPE){
            RelativeLayout my_class_layout = (RelativeLayout) fragmentView.findViewById(R.id.my_class_layout);
            my_class_layout.setVisibility(View.VISIBLE);
            my_class_layout.setOnClickListener(this);
        }

        joinBtn.setOnClickListener(this);
        myProductionLayout.setOnClickListener(this);
        myLikeLayout.setOnClickListener(this);
        myFollowLayout.setOnClickListener(this);
        myFansLayout.setOnClickListener(this);
        myVoteLayout.setOnClickListener(this);
        finishInfoLayout.setOnClickListener(this);
        grade_channel.setOnClickListener(this);

        // The grade channel starts hidden and is revealed only by loadSuccess; the like entry
        // appears only for AKBL_TYPE.
        grade_channel.setVisibility(View.GONE);
        myLikeLayout.setVisibility(competitionType == CompeteConfig.AKBL_TYPE ? View.VISIBLE : View.GONE);
    }

    private void refreshTopView(){
        if(miracleUserInfoBean != null){
            // XGZ_TYPE fills the views found in initView's XGZ branch, other types fill the simple
            // top layout.
            if(competitionType == CompeteConfig.XGZ_TYPE){
                ViewSetDataUtil.setCircleHeaderImageViewData(mContext, headIcon, miracleUserInfoBean.getPortrait(), LoginUtil.isLogin(mContext));
                ViewSetDataUtil.setTextViewData(nickName,miracleUserInfoBean.getName(),"");
                ViewSetDataUtil.setTextViewData(rankNum,miracleUserInfoBean.getRanking(),"0");
                ViewSetDataUtil.setTextViewData(voteNum,miracleUserInfoBean.getVoteCount(),"0");
                ViewSetDataUtil.setTextViewData(newAdd,miracleUserInfoBean.getYesterdayVoteCount(),"0");

                // The number is shown only at step 3, as "编号 " plus the local id card value, e.g.
                // "编号 " and "A12" give "编号 A12".
                if(miracleUserInfoBean.step != 3){
                    localIdNum.setVisibility(View.GONE);
                }else{
                    //              编号
                    ViewSetDataUtil.setTextViewData(localIdNum,"编号 "+miracleUserInfoBean.getLocalIdcard(),"");
                    localIdNum.setVisibility(View.VISIBLE);
                }

            }else{
                ViewSetDataUtil.setCircleHeaderImageViewData(mContext, myMiracleHeaderIV, miracleUserInfoBean.getPortrait(), LoginUtil.isLogin(mContext));
                ViewSetDataUtil.setTextViewData(myMiracleNickName,miracleUserInfoBean.getName(),"");
                ViewSetDataUtil.setTextViewData(myRankingNumTv,miracleUserInfoBean.getRanking(),"0");
                ViewSetDataUtil.setTextViewData(myVoteNumTv,miracleUserInfoBean.getVoteCount(),"0");
                ViewSetDataUtil.setTextViewData(myNewIncreasedNumTv,miracleUserInfoBean.getYesterdayVoteCount(),"0");
            }
        }
    }

    /**
     * Only the fan count is written here; friendNumTv is found in initBottomView but never given
     * data in this class.
     */
    private void refreshBottomView(){
        if(miracleUserInfoBean != null){
            ViewSetDataUtil.setTextViewData(fansNumTv,miracleUserInfoBean.getFansCount(),"0");
        }
    }

    /**
     * Every click, including the header and nickname, first requires login; a logged-out user gets
     * the login flow and nothing else happens.
     */
    @Override
    public void onClick(View view) {
       if(!LoginUtil.isLogin(mContext)){
           LoginUtil.loginMethod(mContext);
           return;
       }
        // The second argument to MyMiracleContainerActivity.invoke follows the tapped entry: 0
        // works, 1 likes, 2 follows, 3 fans, 4 vote stubs, 5 the finished-info entry at step 3.
        switch (view.getId()){
            case R.id.my_production_layout:
                // Works need loaded user info because the launch carries its canUpload flag and
                // activityEnd() result.
                if(miracleUserInfoBean == null)
                    return;

                MyMiracleContainerActivity.invoke(mContext, 0, competitionType,miracleUserInfoBean.canUpload,miracleUserInfoBean.activityEnd());
                break;
            case R.id.my_class_layout:
                CourseSortListActivity.invoke(getContext(), 0,null);
                break;
            case R.id.grade_channel:
                // The grade channel opens only when connected; otherwise a network toast is shown.
                if(NetworkUtil.isNetConnected(mContext)){
                    PhbGradeChannelActivity.invoke(mContext,competitionType);
                }else{
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.my_like_layout:
                MyMiracleContainerActivity.invoke(mContext, 1, competitionType);
                break;
            case R.id.my_follow_layout:
                // Follows and fans pass the logged-in id as a string so the opened screen lists
                // that user's relations.
                MyMiracleContainerActivity.invoke(mContext, 2, String.valueOf(Login.getLoginId(VivaApplication.getAppContext())), competitionType);
                break;
            case R.id.my_fans_layout:
                MyMiracleContainerActivity.invoke(mContext, 3, String.valueOf(Login.getLoginId(VivaApplication.getAppContext())), competitionType);
                break;
            case R.id.my_vote_layout:
                MyMiracleContainerActivity.invoke(mContext, 4, competitionType);
                break;
            case R.id.finish_info_layout:
                if(miracleUserInfoBean != null){
                    // Step 3 opens the container at index 5; any other step opens sign-up unless
                    // activityEnd() reports the activity ended.
                    if(miracleUserInfoBean.step == 3)
                        MyMiracleContainerActivity.invoke(mContext, 5, competitionType);
                    else{
                        if(miracleUserInfoBean.activityEnd()){
                            ToastUtils.instance().showTextToast("赛事报名已截止");
                        }else{
                            SignUpActivity.invoke(mContext, competitionType);
                        }
                    }
                }
                break;
            case R.id.join_btn:
                if(miracleUserInfoBean != null){
                    // The end check runs before the step check, so after the end even step 3 users
                    // without works get the closed-registration toast instead of recording.
                    if(miracleUserInfoBean.activityEnd()){
                        ToastUtils.instance().showTextToast("赛事报名已截止");
                        return;
                    }
                    if(miracleUserInfoBean.step == 3){
                        // At step 3 a works value of 1 blocks another upload, with a message
                        // worded by type; any other works value opens video recording.
                        if(miracleUserInfoBean.works == 1){
                            if(competitionType == CompeteConfig.XGZ_TYPE){
                                ToastUtils.instance().showTextToast("您已上传展演作品，不可重复上传");
                            }else{
                                ToastUtils.instance().showTextToast("您已上传参赛作品，不可重复上传");
                            }
                        }else{
                            VideoRecordActivity.invoke(mContext, competitionType);
                        }
                    }else{
                        // Users not at step 3 are sent to sign-up; with no user info loaded the
                        // button does nothing.
                        SignUpActivity.invoke(mContext, competitionType);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Public and not called in this class; it stores the bean, null included, and the refresh
     * methods then leave the views unchanged when it is null.
     */
    public void loadSuccess(MiracleUserInfoBean miracleUserInfoBean){
        this.miracleUserInfoBean = miracleUserInfoBean;
        refreshTopView();
        refreshBottomView();

        //关联活动的时候，显示年级频道
        if(miracleUserInfoBean != null){
            // The grade channel is revealed when CompeteConfig.getCompeteActivity maps the bean's
            // activity to anything but -1; a later load never hides it again.
            int columnId = miracleUserInfoBean.getActivity();
            if(CompeteConfig.getCompeteActivity(columnId) != -1){
                grade_channel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event){
        if(event == null)
            return;
        Object object = event.getData();
        switch (event.getEventId()) {
            // Login and logout both reload, so the screen switches to the current user's data.
            case VivaEventID.LOADED:
            case VivaEventID.LOG_OUT:
                loadNetWorkData();
                break;
            //收到点赞的通知
            case VivaEventID.AKBLA_VOTE_SUCCESS:
               // The vote is applied only when it is the logged-in user's own vote for this
               // fragment's type and info is loaded; other fragments of other types ignore it.
               if(object instanceof EventData){
                   EventData eventData = (EventData) object;
                   long loginId = Login.getLoginId(mContext);
                   long uid = eventData.getUid();
                   int eventType = eventData.getEventType();
                   //判断是自己的信息并且是该页面的类型
                    if(uid==loginId&&miracleUserInfoBean!=null && eventType == competitionType) {
                        //获取到获赞的数目
                        String voteCount = miracleUserInfoBean.getVoteCount();
                        // An empty count is skipped; otherwise the string is parsed and
                        // incremented, so "41" becomes "42". Only myVoteNumTv, the simple layout's
                        // vote view, is rewritten here.
                        if (!StringUtil.isEmpty(voteCount)) {
                            voteCount = String.valueOf(Integer.parseInt(voteCount) + 1); //票数加一
                            //更新数据model
                            miracleUserInfoBean.setVoteCount(voteCount);
                            // The type is set on the bean before saving so the stored row carries
                            // this fragment's type.
                            miracleUserInfoBean.setCompetitionType(competitionType);
                            //刷新UI
                            ViewSetDataUtil.setTextViewData(myVoteNumTv,miracleUserInfoBean.getVoteCount(),"");
                            //更新数据库
                            AppUtil.startUnImportTask(new Runnable() {
                                @Override
                                public void run() {
                                    // The Runnable reads the miracleUserInfoBean field when it
                                    // runs, so if loadSuccess has replaced the bean by then, the
                                    // newer bean is saved.
                                    DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(miracleUserInfoBean);
                                }
                            });
                        }

                    }
               }

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a fragment that is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
