/*
 * Shows a student home screen: a competition header above a tabbed pager of feed pages, plus error
 * and progress layouts. Competition data is requested on view creation, on retry and on load,
 * login or logout events. The results arrive through setClassCompetetionData and
 * setClassStudentHomeClassifyBean. The fragment registers itself as the scroll callback of the
 * selected FeedFragment, and onScrollchanged moves the header with the list using the shared
 * topMargin, currentMargin and oldMargin fields. Player and detail calls are forwarded to the
 * cached page at the pager's current position.
 */
package viva.reader.home.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.adapter.ChangduViewPagerAdapter;
import viva.reader.home.bean.ClassStudentCompetetionBean;
import viva.reader.home.persenter.ClassStudentHomeFragmentPresenter;
import viva.reader.home.widget.ClassVideoCompeteView;
import viva.reader.interface_viva.XListViewCallBack;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ChangduViewPager;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.slidingtab.SlidingTabLayout;

/**
 * Implements XListViewCallBack so the selected feed page reports its scrolling and player actions
 * here.
 */
public class ClassStudentHomeFragment extends NewBaseFragment<ClassStudentHomeFragmentPresenter> implements View.OnClickListener,XListViewCallBack{
    
    private Activity activity;
    private ClassVideoCompeteView videoCompeteView;      //竞赛视图
    private LinearLayout linearLayout;                   //视图内容
    private ChangduViewPager changduViewPager;
    private SlidingTabLayout slidingTabLayout;
    private ChangduViewPagerAdapter changduViewPagerAdapter;
    private LinearLayout errorLayout;                    //错误视图展示
    private LinearLayout errorMsgLayout;                 //错误显示展示
    private LinearLayout sign_progressbar;                //进度条
    private FrameLayout viewPageContent;
    /**
     * Set by setFeedFragmentXlistViewCallBack so that the first scroll event after a page switch
     * is ignored once.
     */
    private boolean isPageSelect; //页面切换控制
    /**
     * Created lazily on the first page selection, and its pending callbacks are cleared in
     * onDestroyView.
     */
    private Handler handler;
    
    /**
     * Scroll distance, in pixels, left between the header and its stop point; set in initView to
     * 36 dp (10 + 26).
     */
    private int currentMargin;
    /**
     * 340 dp when the competition header is shown, otherwise 50 dp, converted to pixels.
     */
    private int topMargin; //viewpager 距离顶部距离
    /**
     * Last value of -scrollY stored by onScrollchanged; while it is non-zero, selection resets use
     * topMargin as the threshold.
     */
    private int oldMargin;
    /**
     * Becomes true once competition data reaches an existing header view and is never reset here;
     * it gates all header translation.
     */
    private boolean isAddEmptyHeader;
    
    @Override
    protected ClassStudentHomeFragmentPresenter getmFragmentPresenter() {
        return new ClassStudentHomeFragmentPresenter(this);
    }
    
    /**
     * 绑定载体
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        return initView(inflater);
    }
    
    
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_class_student_home,null,false);
    
        viewPageContent = view.findViewById(R.id.fragment_class_student_home_viewpager_content);
        linearLayout = view.findViewById(R.id.fragment_class_student_home_content);
        videoCompeteView = view.findViewById(R.id.fragment_class_student_home_comptetionview);
        changduViewPager = view.findViewById(R.id.fragment_class_student_home_viewpager);
        slidingTabLayout = view.findViewById(R.id.fragment_class_student_home_slidingtab);
        // Each tab uses a custom item layout, with its text placed in the given TextView id.
        slidingTabLayout.setCustomTabView(R.layout.class_video_subscript_view_item, R.id.class_video_subscript_view_item_text);
        // A fully transparent indicator colour, so the sliding indicator stays invisible.
        slidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#00000000"));
    
        /**
         * 错误显示控制
         */
        errorLayout = view.findViewById(R.id.fragment_class_student_home_errorlayout);
        errorMsgLayout = view.findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = view.findViewById(R.id.sign_progressbar);
        
        // Tapping the network error message retries the load through onClick.
        errorMsgLayout.setOnClickListener(this);
    
        // The first load starts during view creation; its results reach the public setters later.
        getClassCompetetionData();
    
        changduViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    
            }
        
            @Override
            public void onPageSelected(final int position) {
                // Resets the player state before the new page takes over.
                VivaPlayerInstance.onBackInit();
                if (handler == null){
                    handler = new Handler();
                }
    
                // The new page's scroll callback is attached 60 ms after selection, not
                // immediately.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFeedFragmentXlistViewCallBack(position);
                    }
                },60);
            
            }
        
            @Override
            public void onPageScrollStateChanged(int state) {
    
            }
        });
    
        // 10 + 26 = 36 dp, converted to pixels for the current screen density.
        currentMargin = AndroidUtil.dip2px(activity, 10 + 26);
    
        // Paired with the unregister in onDestroyView, so each created view holds exactly one
        // subscription.
        EventBus.getDefault().register(this);
        return view;
    }
    
    /**
     * The null checks let this run before initView has assigned the views.
     */
    public void onError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (errorMsgLayout != null) {
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar != null) {
            sign_progressbar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_Layout:
               // When offline, the retry stops here and the error message stays visible.
               if (!NetworkUtil.isNetConnected(activity)){
                   ToastUtils.instance().showTextToast(R.string.network_not_available);
                   return;
               }
    
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                getClassCompetetionData();
                break;
        }
    }
    
    
    /**
     * activity恢复
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    
    
    /**
     * 销毁视图
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Drops any delayed callback rebinding, so it cannot run after the view is gone.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * 彻底销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (errorMsgLayout != null) {
            errorMsgLayout.setOnClickListener(null);
        }
    }
    
    /**
     * 解除与载体的关联
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    /**
     * 获取选择竞赛
     */
    private void getClassCompetetionData() {
        // Offline: shows a toast and the error state, and does not call the presenter.
        if (!NetworkUtil.isNetConnected(activity)){
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            onError();
            return;
        }
        if (mFragmentPresenter != null){
            mFragmentPresenter.getClassCompetetionData();
        }
    }
    
    /**
     * 设置视频数据
     *
     * @param data
     */
    public void setClassStudentHomeClassifyBean(ArrayList<Subscription> data) {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (sign_progressbar != null){
            sign_progressbar.setVisibility(View.GONE);
        }
    
        if (changduViewPagerAdapter == null) {
            changduViewPagerAdapter = new ChangduViewPagerAdapter(getChildFragmentManager(), activity, data);
            changduViewPager.setAdapter(changduViewPagerAdapter);
            slidingTabLayout.setViewPager(changduViewPager);
            slidingTabLayout.setDistributeEvenly(true);
        } else {
            changduViewPagerAdapter.notifyDataSetChanged();
        }
    
        setFeedFragmentXlistViewCallBack(changduViewPager.getCurrentItem());
        
        // This depends on whether competition data has already arrived, because the two setters
        // can finish in either order.
        if (isAddEmptyHeader){
            topMargin = AndroidUtil.dip2px(activity,340);
        }else {
            topMargin = AndroidUtil.dip2px(activity,50);
        }
    }
    
    /**
     * 添加竞赛数据
     * @param data
     */
    public void setClassCompetetionData(ArrayList<ClassStudentCompetetionBean> data){
        if (videoCompeteView != null){
            isAddEmptyHeader = true;
            videoCompeteView.setData(data);
        }
    
        if (isAddEmptyHeader){
            topMargin = AndroidUtil.dip2px(activity,340);
        }else {
            topMargin = AndroidUtil.dip2px(activity,50);
        }
    }
    
    public boolean isAddEmptyHeader() {
        return isAddEmptyHeader;
    }
    
    /**
     * 给當前fragment赋值滑动监听
     */
    private void setFeedFragmentXlistViewCallBack(int selectPosition) {
        isPageSelect = true;
        if (changduViewPagerAdapter != null){
            Fragment fragment = changduViewPagerAdapter.getCacheFragment(selectPosition);
            if (fragment instanceof FeedFragment){
                FeedFragment feedFragment = ((FeedFragment)fragment);
                feedFragment.setCallBack(this);
                if (oldMargin != 0) {
                    if (feedFragment.getmListView().getmScrollY() < topMargin) {
                        feedFragment.setmListViewSelection(1);
                    }
                } else {
                    if (feedFragment.getmListView().getmScrollY() < 0) {
                        feedFragment.setmListViewSelection(1);
                    }
                }
            }
        }
    }

    /**
     * 横竖屏转换
     * 处理显示问题
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the header is hidden, pager swiping is turned off and the top padding is
        // removed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            linearLayout.setVisibility(View.GONE);
            changduViewPager.setCanSroll(false);
            viewPageContent.setPadding(0,0,0,0);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // On return to portrait, the feed full-screen flag is cleared, and the header, swiping
            // and a 37 dp (32 + 5) top padding are restored.
            VideoHelper.isFeedFullScreen = false;
            linearLayout.setVisibility(View.VISIBLE);
            changduViewPager.setCanSroll(true);
            viewPageContent.setPadding(0, AndroidUtil.dip2px(activity,32 + 5),0,0);
        }
    }
    
    @Override
    public void onUpOrCancelMotionEvent(ScrollState mScrollState) {
    
    }
    
    /**
     * 竞赛布局随着listview滑动移动
     * @param scrollY
     * @param firstScroll
     */
    @Override
    public void onScrollchanged(int scrollY, boolean firstScroll) {
    
        // Only runs when the competition header is shown. While topMargin - scrollY >
        // currentMargin, the header is translated: the first time by -scrollY, then by the
        // previously stored oldMargin, so it trails by one event. Example: topMargin 680,
        // currentMargin 72, scrollY 100 gives 580 > 72, so the header follows.
        if (isAddEmptyHeader){
            if (isPageSelect) {
                isPageSelect = false;
                return;
            }
            if (topMargin - scrollY > currentMargin) {
                if (oldMargin != 0) {
                    ViewHelper.setTranslationY(linearLayout, oldMargin);
                } else {
                    ViewHelper.setTranslationY(linearLayout, -scrollY);
                }
                // Stored for the next scroll event and for the threshold choice in
                // setFeedFragmentXlistViewCallBack.
                oldMargin = -scrollY;
            } else {
                // Pins the header. Example: with topMargin 680 and currentMargin 72 it stays at
                // -680 + 72 - 5 = -613 px for any further scroll.
                ViewHelper.setTranslationY(linearLayout, -topMargin + currentMargin - 5);
            }
        }
    }
    
    
    @Override
    public void closePlayer() {
        closeVideo();
    }
    
    private void closeVideo(){
        if (changduViewPagerAdapter != null){
            // Uses the adapter's cached fragment at the current pager position as the target for
            // the player call.
            NewBaseFragment baseFragment = (NewBaseFragment)changduViewPagerAdapter.getCacheFragment(changduViewPager.getCurrentItem());
            baseFragment.closePlayer();
        }
    }
    
    @Override
    public void play(VivaPlayerFeedView feedPlayer, VivaVideo vivaVideo) {
        if (changduViewPagerAdapter != null){
            NewBaseFragment baseFragment = (NewBaseFragment)changduViewPagerAdapter.getCacheFragment(changduViewPager.getCurrentItem());
            baseFragment.play(feedPlayer,vivaVideo);
        }
    }
    
    @Override
    public void zoomIn() {
        if (changduViewPagerAdapter != null){
            NewBaseFragment baseFragment = (NewBaseFragment)changduViewPagerAdapter.getCacheFragment(changduViewPager.getCurrentItem());
            baseFragment.zoomIn();
        }
    }
    
    @Override
    public void forwardDetail(int position, TopicItem topicItem) {
        // The cast fragment is null-checked before forwarding the detail request.
        NewBaseFragment baseFragment = (NewBaseFragment)changduViewPagerAdapter.getCacheFragment(changduViewPager.getCurrentItem());
        if (baseFragment != null){
            baseFragment.forwardDetail(position,topicItem);
        }
    }
    
    /**
     * EventBus 事件处理
     * @param event
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
    
        // Teacher and assistant users skip these events entirely.
        if (event == null || LoginUtil.getUserTeahcerOrAssistant()) return;
        // Loading, logout and login all trigger a fresh competition request.
        if (event.getEventId() == VivaEventID.LOADED
                || event.getEventId() == VivaEventID.LOG_OUT
                || event.getEventId() == VivaEventID.LOGIN){
            getClassCompetetionData();
        }
    }
    
    /**
     * Factory with no arguments; all state is filled in after the view is created.
     */
    public static ClassStudentHomeFragment invoke(){
        return new ClassStudentHomeFragment();
    }
}
