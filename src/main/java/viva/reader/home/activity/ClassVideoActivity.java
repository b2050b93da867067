/*
 * Hosts the class video tab. Students get a two-page pager, and teachers or assistants get a
 * teacher fragment placed in a frame instead. Login is checked in onCreate, and page data is built
 * on the first resume. It is rebuilt when login, logout or loaded events arrive through EventBus.
 * Selecting a page recolors the two titles and scrolls a half-width indicator image under the
 * chosen title. Play, detail and back requests go to the cached fragment of the current page.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.TabHome;
import viva.reader.home.adapter.ChangduViewPagerAdapter;
import viva.reader.home.fragment.ClassStudentHomeFragment;
import viva.reader.home.fragment.ClassTeacherClassFragment;
import viva.reader.home.persenter.ClassVideoActivityPresenter;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.util.AppUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ChangduViewPager;

public class ClassVideoActivity extends NewBaseFragmentActivity<ClassVideoActivityPresenter> implements View.OnClickListener{

    private LinearLayout topNavigationbar;
    private LinearLayout tabSelect;
    private ImageView selectImage;
    private TextView homePage;
    private TextView classPage;

    //学员中心的内容
    private LinearLayout tab_Content;
    //遮罩或老师班级
    private FrameLayout classvideo_shade_or_teachertab;

    private ChangduViewPager classvideo_viewpager;
    private ArrayList<Subscription> arrayList;
    private ChangduViewPagerAdapter adapter;

    /**
     * Measured width of the home title. Zero means it has not been measured yet, and onResume
     * keeps retrying until the layout gives a nonzero width.
     */
    private int titleWidth;
    /**
     * Measured width of the course title, read in onResume. It sets the indicator width only when
     * the selected position is 2.
     */
    private int titleMusicWidth;

    public static Intent invoke(Context context) {
        return new Intent(context, ClassVideoActivity.class);
    }
    @Override
    protected ClassVideoActivityPresenter getPresenter() {
        // Returns null, so no presenter is handed to the base class.
        return null;
    }

    /**
     * Empty override, so the base class adds no status bar top padding here.
     */
    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VivaApplication.getInstance().addActivity(TabHome.TAB_TAG_CLASSVIDEO,this);
        setContentView(R.layout.activity_classvideo);
        initView();
        // Logged-in users see no shade. Others are sent to the login screen while the shade frame
        // stays visible behind it.
        if (LoginUtil.isLogin(this)) {
            classvideo_shade_or_teachertab.setVisibility(View.GONE);
        }else{
            UserLoginActivityNew.invoke(this,true);
            classvideo_shade_or_teachertab.setVisibility(View.VISIBLE);
        }
        // Paired with the unregister in onDestroy. Without it, onEvent never receives login or
        // logout, and the pages are not rebuilt.
        EventBus.getDefault().register(ClassVideoActivity.this);
    }

    private void initView() {
        topNavigationbar = findViewById(R.id.classvideo_tab_top_navigationbar);
        tab_Content = findViewById(R.id.classvideo_tab_student_conten);
        classvideo_shade_or_teachertab = findViewById(R.id.classvideo_tab_teacher_tab);
        tabSelect = findViewById(R.id.classvideo_tab_selector_layout);
        selectImage = findViewById(R.id.classvideo_tab_selector_img);
        homePage = findViewById(R.id.classvideo_home_text);
        classPage = findViewById(R.id.classvideo_kecheng_text);
        classvideo_viewpager = findViewById(R.id.classvideo_viewpager);
        classvideo_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last selected page, starting at 0 to match the pager's first page. Its difference
            // from the new position gives the direction the indicator moves.
            private int oldPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                VivaPlayerInstance.onBackInit();
                checkTab(position);
                float tabSelectX = tabSelect.getX(); // 当前Tab位置
                // Moving from page 0 to 1 gives -1, so with titleWidth 200 newX is -200 - 20 =
                // -220. Moving back from 1 to 0 gives 1, so newX is 200 + 20 = 220.
                int newTabIndex = (oldPosition - position);
                int newX = 0;
                if (newTabIndex == -1){
                    newX = newTabIndex*titleWidth - 20;
                } else {
                    newX = newTabIndex*titleWidth + 20;
                }

                ViewGroup.LayoutParams layoutParams = selectImage.getLayoutParams();
                int divide = 2;
                // The indicator is half the title width, so a title 200 wide gives an indicator
                // 100 wide.
                if (position == 2){
                    layoutParams.width = titleMusicWidth / divide;
                }else{
                    layoutParams.width = titleWidth / divide;
                }
                // The indicator always fills the height of its row.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                selectImage.setLayoutParams(layoutParams);
                // The current tab x is added before scrolling. With x 0 and newX -220 this is
                // scrollBy(-220, 0), and the cast drops any fraction.
                tabSelect.scrollBy((int)(tabSelectX + newX), 0);
                // Updated only after the scroll, so the next selection measures its direction from
                // this page.
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        homePage.setOnClickListener(this);
        classPage.setOnClickListener(this);
        // Chat needs a login, and without one the login screen opens with -1. getParent() must be
        // a BaseFragmentActivity, and chat opens only when its requestPermission(103, 15) returns
        // true.
        findViewById(R.id.classvideo_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!LoginUtil.isLogin(ClassVideoActivity.this)) {
                    UserLoginActivityNew.invoke(ClassVideoActivity.this, -1);
                    return;
                }
                if(((BaseFragmentActivity)getParent()).requestPermission(103, 15)) {
                    intoMeiqia();
                }
            }
        });
    }

    private void initData(boolean isRefresh) {

        // Only the first load, where isRefresh is false, prompts for login. Event refreshes pass
        // true and never open the login screen.
        if (!LoginUtil.isLogin(this) && !isRefresh){
            UserLoginActivityNew.invoke(this, 1);
        }
        /**判断老师和学员的登陆*/
        if (LoginUtil.getUserTeahcerOrAssistant()) {
            tab_Content.setVisibility(View.GONE);
            classvideo_shade_or_teachertab.setVisibility(View.VISIBLE);
            // For teachers and assistants on a refresh, the adapter cache and list are cleared.
            // Switching back to a student account then finds an empty list and rebuilds the pages.
            AppUtil.addFrament(R.id.classvideo_tab_teacher_tab, getSupportFragmentManager(), ClassTeacherClassFragment.invoke(), false);
            if (isRefresh && adapter != null) {
                adapter.clearCache();
                adapter.resetCacheData();
                if (arrayList != null)
                    arrayList.clear();
                adapter.notifyDataSetChanged();
            }
        }else {
            tab_Content.setVisibility(View.VISIBLE);
            classvideo_shade_or_teachertab.setVisibility(View.GONE);
            // Entries are added only when the list is null or empty, so repeated calls do not
            // duplicate pages.
            if (arrayList == null || arrayList.isEmpty()){
                if (arrayList == null){
                    arrayList = new ArrayList<>(2);
                }
                // Order matters: the first entry becomes page 0 and the second page 1, matching
                // the indices used by checkTab and onPageSelected.
                Subscription subscription1 = new Subscription(1,"艺术学院",111118l,LoginUtil.getLoginId());
                arrayList.add(subscription1);
                Subscription subscription2 = new Subscription(1,"我的课程",111119l,LoginUtil.getLoginId());
                arrayList.add(subscription2);
                // The adapter is created and attached only once. Later rebuilds reuse it and just
                // notify it of the new list.
                if (adapter == null){
                    adapter = new ChangduViewPagerAdapter(getSupportFragmentManager(), this,arrayList);
                    classvideo_viewpager.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 判断课程首页
     */
    public boolean addEmptyHeader(){
        // Returns false when there is no adapter, or when page 0 is not cached as a
        // ClassStudentHomeFragment.
        if (adapter != null){
            Fragment cacheFragment = adapter.getCacheFragment(0);
            if (cacheFragment instanceof ClassStudentHomeFragment){
                return ((ClassStudentHomeFragment)cacheFragment).isAddEmptyHeader();
            }
        }
        return false;
    }
    @Override
    protected void onResume() {
        // initData(false) runs only on the first resume. Later rebuilds come only from onEvent.
        if (firstOnResume){
            initData(false);
            firstOnResume = false;
        }
        super.onResume();
        if (titleWidth == 0){
            titleWidth = homePage.getMeasuredWidth();
            ViewGroup.LayoutParams layoutParams1 = selectImage.getLayoutParams();
            float x = -(homePage.getX());
            int margin = 10;
            int divide = 4;
            // Example: with homePage at x 40 and width 200, this is scrollBy(-40 - 50 + 10, 0),
            // which is scrollBy(-80, 0), and the indicator width is set to 100.
            tabSelect.scrollBy((int)x - titleWidth/divide + margin, 0);
            layoutParams1.width = titleWidth / 2;
            layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
            selectImage.setLayoutParams(layoutParams1);
        }
        if (titleMusicWidth == 0){
            titleMusicWidth = classPage.getMeasuredWidth();
        }

    }
    @Override
    public void play(VivaPlayerFeedView vivaPlayerView, VivaVideo video) {
        // Assumes the adapter already exists. The fragment cached for the current page does the
        // work, and nothing happens if that page has no cached fragment.
        NewBaseFragment mCacheFragment = (NewBaseFragment) adapter.getCacheFragment(classvideo_viewpager.getCurrentItem());
        if (mCacheFragment != null)
            mCacheFragment.play(vivaPlayerView,video);
    }

    @Override
    public void forwardDetail(int position, TopicItem item) {
        NewBaseFragment mCacheFragment = (NewBaseFragment) adapter.getCacheFragment(classvideo_viewpager.getCurrentItem());
        if (mCacheFragment != null)
            mCacheFragment.forwardDetail(position,item);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the system UI, the home tab bar and the top bar, and stops swiping
        // between pages. Portrait restores all of these and clears the feed full-screen flag.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            VideoHelper.hideSystemUi(this, null);
            TabHome.hide();
            classvideo_viewpager.setCanSroll(false);
            topNavigationbar.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            TabHome.show();
            classvideo_viewpager.setCanSroll(true);
            topNavigationbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(ClassVideoActivity.this);
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        // Each of these three events rebuilds the pages with isRefresh true, so the layout follows
        // the current account role.
        if (event.getEventId() == VivaEventID.LOADED || event.getEventId() == VivaEventID.LOG_OUT || event.getEventId() == VivaEventID.LOGIN){
            initData(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.classvideo_home_text:
                checkTab(0);
                break;
            case R.id.classvideo_kecheng_text:
                checkTab(1);
                break;
        }
    }

    /**
     * Positions other than 0 and 1 are ignored. setCurrentItem without animation fires
     * onPageSelected, which calls checkTab again. That nested call selects the same item and so
     * does not loop.
     */
    private void checkTab(int position){
        if (position == 0){
            homePage.setTextColor(this.getResources().getColor(R.color.color_333333));
            classPage.setTextColor(this.getResources().getColor(R.color.color_666666));
            classvideo_viewpager.setCurrentItem(0,false);
        }else if (position == 1){
            homePage.setTextColor(this.getResources().getColor(R.color.color_666666));
            classPage.setTextColor(this.getResources().getColor(R.color.color_333333));
            classvideo_viewpager.setCurrentItem(1,false);
        }
    }

    @Override
    public void onBackPressed() {
        // In feed full screen, back asks the current page's fragment to zoomIn. It leaves the app
        // only when no such fragment handled it.
        boolean handled = false;
        if(VideoHelper.isFeedFullScreen) {
            if(adapter != null && classvideo_viewpager != null) {
                Fragment fragment = adapter.getCacheFragment(classvideo_viewpager.getCurrentItem());
                if(fragment instanceof NewBaseFragment) {
                    handled = true;
                    ((NewBaseFragment)fragment).zoomIn();
                }
            }
        }
        if(!handled) {
            exitApp();
        }
    }
    private void intoMeiqia() {
        // Shows the visitor's avatar in chat and prefills the visitor name from the logged-in
        // user's name.
        MQConfig.isShowClientAvatar = true;

        HashMap<String,String> info = new HashMap<>();
        //如果设置以下信息，那么访客资料里就会自动填上这些信息。
        info.put("name", LoginUtil.getUserName());

        startActivity(new MQIntentBuilder(this).setClientInfo(info).build());
    }
}
