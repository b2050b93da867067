/*
 * Hosts the VIP tabs: a ChangduViewPager of feed fragments built from a list of Subscription
 * entries, with text titles above it and a sliding selector image. Tapping a title and swiping a
 * page both lead to checkTab, which restyles the titles and moves the pager. onPageSelected also
 * resizes and scrolls the selector, and refreshes a page that sparseArray has no loaded record
 * for. initData runs once on the first onResume, after which the title widths are measured. Video
 * playback, detail forwarding and full-screen back handling go to the fragment cached for the
 * current page.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.TabHome;
import viva.reader.home.adapter.ChangduViewPagerAdapter;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.persenter.VipPersenter;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ChangduViewPager;

public class VipActivity extends NewBaseFragmentActivity<VipPersenter> implements View.OnClickListener {
	private LinearLayout vip_rootview;
	private RelativeLayout vip_navigationbar;
	private TextView mag;
	private TextView kecheng;
	private TextView music;
	private LinearLayout mTabSelector;
	private ChangduViewPager mTabViewPager;
	private ImageView vip_tab_selector_img;
	private ChangduViewPagerAdapter adapter;
	/**
	 * Tab definitions in pager order; the adapter builds its pages from this list, so index i here
	 * is page i.
	 */
	private ArrayList<Subscription> arrayList=new ArrayList<>(3);
	/**
	 * Pages already loaded, keyed by position. A missing key makes onPageSelected scroll that page
	 * to the top and refresh it. initData fills it for every tab, and it is emptied after a long
	 * absence.
	 */
	private SparseArray<Subscription> sparseArray=new SparseArray<>(3);
	/**
	 * Measured width of the first title, used as the selector's step per page; titleMusicWidth
	 * instead sizes the selector under the third title.
	 */
	private int titleWidth;
	private int titleMusicWidth;

	/**
	 * Time in ms of the latest onResume; 0 before the first one.
	 */
	private long leaveTime;

	@Override
	protected VipPersenter getPresenter() {
		return new VipPersenter(this);
	}
	
	@Override
	protected void setStatusbarPaddingTop() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		initView();
		VivaApplication.getInstance().addActivity(TabHome.TAB_TAG_VIP, this);
	}

	private void initView() {
		vip_rootview = (LinearLayout) findViewById(R.id.vip_rootview);
		vip_navigationbar = (RelativeLayout) findViewById(R.id.vip_tab_top_navigationbar);
		mag = (TextView) findViewById(R.id.vip_mag_text);
		kecheng = (TextView) findViewById(R.id.vip_kecheng_text);
		music = (TextView) findViewById(R.id.vip_music_text);
		mTabSelector = (LinearLayout) findViewById(R.id.vip_tab_selector_layout);
		vip_tab_selector_img = (ImageView) findViewById(R.id.vip_tab_selector_img);
		mTabViewPager = (ChangduViewPager) findViewById(R.id.vip_tab_viewpager);
		// Besides the current page, one page on each side is kept alive.
		mTabViewPager.setOffscreenPageLimit(1);
		mTabViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int oldPosition = 0;

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			/**
			 * 页面切换时移动导航选择器
			 */
			@Override
			public void onPageSelected(int arg0) {
				// Resets the shared player before the page switch, as checkTab does.
				VivaPlayerInstance.onBackInit();
				Fragment cacheFragment = adapter.getCacheFragment(mTabViewPager.getCurrentItem());
				if (cacheFragment != null) {
					if (cacheFragment instanceof FeedFragment) {
						((FeedFragment) cacheFragment).setRefershView();
					}
				}
				checkTab(arg0);
				float mTabSelectorx = mTabSelector.getX();
				// The selector moves one title width per page: going from page 0 to page 1 with
				// titleWidth 120 gives -120, which is added to the selector layout's x before
				// scrollBy.
				int titleOffset = (oldPosition - arg0) * titleWidth;
				LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) vip_tab_selector_img.getLayoutParams();
				// The third page uses its own measured title width; the other pages use the first
				// title's width.
				imgParams.width = arg0 == 2 ? titleMusicWidth:titleWidth;
				imgParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				vip_tab_selector_img.setLayoutParams(imgParams);
				mTabSelector.scrollBy((int) (mTabSelectorx + titleOffset), 0);
				oldPosition = arg0;
				if (TabHome.tabHomeInstance != null) {
					TabHome.tabHomeInstance.setLockMode(arg0, false);
				}
				// Only a page not recorded as loaded is refreshed; the page is then recorded.
				if(sparseArray.get(arg0)==null){
					scrollTopAndRefersh();
				}
				sparseArray.append(arg0, arrayList.get(arg0));
			}
		});
		mag.setOnClickListener(this);
		kecheng.setOnClickListener(this);
		music.setOnClickListener(this);
	}

	/**
	 * @category 固定的导航选择器偏移量 ，在首次没有点击时定位第一项位置
	 */
	private int getImgInitOffset() {
		// The negative x of the first title, so scrolling by it places the selector under the
		// first tab.
		return (int) -mag.getX();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Adds one entry per tab, both with the current login id. The adapter is created here, so
		// it stays null until the first onResume.
		if(arrayList==null){
			arrayList=new ArrayList<Subscription>();
		}
		arrayList.add(new Subscription(1, "杂志", 50007L, Login.getLoginId(this)));
		arrayList.add(new Subscription(1, "课程", 50006L, Login.getLoginId(this)));
		adapter=new ChangduViewPagerAdapter(getSupportFragmentManager(),this,arrayList);
		mTabViewPager.setAdapter(adapter);
		for (int i = 0; i < arrayList.size(); i++) {
			sparseArray.append(i, arrayList.get(i));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstOnResume) {
			initData();
			firstOnResume = false;
		}
		// 离开超过20分钟则清空已加载记录
		if (leaveTime != 0 && (System.currentTimeMillis() - leaveTime) > 20 * 60 * 1000) {
			sparseArray.clear();
		}
		// The time is stamped on every resume rather than on pause, so the 1,200,000 ms gap is
		// measured between resumes.
		leaveTime = System.currentTimeMillis();
		// getMeasuredWidth is 0 until layout has run; in that case the width stays 0 and is read
		// again on the next resume.
		if (titleWidth == 0) {
			titleWidth = mag.getMeasuredWidth();
			mTabSelector.scrollBy(getImgInitOffset(), 0);
		}
		if (titleMusicWidth == 0) {
			titleMusicWidth = music.getMeasuredWidth();
		}
	}
	
	/***
	 * 停止视频播放
	 **/
	@Override
	protected void onPause() {
		// Pauses the shared player before the base class pause runs.
		VivaPlayerInstance.onViewPause();
		super.onPause();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape hides the system UI and the bottom tabs and locks pager swiping so a video
			// can fill the screen. Portrait undoes each of these and clears the feed full-screen
			// flag.
			VideoHelper.hideSystemUi(this, null);
			TabHome.hide();
			mTabViewPager.setCanSroll(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen = false;
			TabHome.show();
			mTabViewPager.setCanSroll(true);
		}
	}

	/**
	 * @Override 重写基类方法 播放视频
	 */
	@Override
	public void play(VivaPlayerFeedView playerFeedView, VivaVideo videoObj) {
		// Only the fragment cached for the visible page plays the video; if none is cached, the
		// request is dropped.
		NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
		if (fragment != null) {
			fragment.play(playerFeedView, videoObj);
		}
	}

	/**
	 * @Override 重写基类方法 跳转详情
	 */
	@Override
	public void forwardDetail(int type, TopicItem topicItem) {
		NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
		if (fragment != null) {
			fragment.forwardDetail(type, topicItem);
		}
	}
	/**
	 * 滚到顶部，并刷新数据
	 */
	public void scrollTopAndRefersh() {
		NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
		if (fragment != null && fragment instanceof FeedFragment) {
			((FeedFragment) fragment).scrollTopAndRefersh();
		}
	}

	/**
	 * @Override 重写基类方法 隐藏top导航栏
	 */
	@Override
	public void hideTopNavigationBar() {
		super.hideTopNavigationBar();
		if (vip_navigationbar != null) {
			vip_navigationbar.setVisibility(View.GONE);
		}
		if (vip_rootview != null) {
			// The root padding is removed together with the bar.
			vip_rootview.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * @Override 重写基类方法 显示top导航栏
	 */
	@Override
	public void showTopNavigationBar() {
		super.showTopNavigationBar();
		if (vip_navigationbar != null) {
			vip_navigationbar.setVisibility(View.VISIBLE);
		}
		setStatusbarPaddingTop();
	}

	public static Intent getIntent(Context context) {
		return new Intent(context, VipActivity.class);
	}

	/**
	 * @Override 重写父类点击事件
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.vip_mag_text:
			checkTab(0);
			break;
		case R.id.vip_kecheng_text:
			checkTab(1);
			break;
		case R.id.vip_music_text:
			checkTab(2);
			break;
		}
	}

	/**
	 * 选项卡点击切换事件
	 */
	public void checkTab(int param) {
		// The chosen title gets 17.5 size and color_333333, the others 14 and color_666666, and
		// the pager jumps without animation. Values other than 0, 1 and 2 only reset the player.
		VivaPlayerInstance.onBackInit();
		if (param == 0) {
			mag.setTextSize(17.5f);
			kecheng.setTextSize(14f);
			music.setTextSize(14f);
			mag.setTextColor(getResources().getColor(R.color.color_333333));
			kecheng.setTextColor(getResources().getColor(R.color.color_666666));
			music.setTextColor(getResources().getColor(R.color.color_666666));
			mTabViewPager.setCurrentItem(0, false);
		} else if (param == 1) {
			mag.setTextSize(14f);
			kecheng.setTextSize(17.5f);
			music.setTextSize(14f);
			mag.setTextColor(getResources().getColor(R.color.color_666666));
			kecheng.setTextColor(getResources().getColor(R.color.color_333333));
			music.setTextColor(getResources().getColor(R.color.color_666666));
			mTabViewPager.setCurrentItem(1, false);
		}else if (param == 2) {
			mag.setTextSize(14f);
			kecheng.setTextSize(14f);
			music.setTextSize(17.5f);
			mag.setTextColor(getResources().getColor(R.color.color_666666));
			kecheng.setTextColor(getResources().getColor(R.color.color_666666));
			music.setTextColor(getResources().getColor(R.color.color_333333));
			mTabViewPager.setCurrentItem(2, false);
		}
	}

	@Override
	public void onBackPressed() {
		// While a feed video is full screen, back zooms it out instead of leaving; otherwise
		// exitApp runs.
		if (VideoHelper.isFeedFullScreen) {
			Fragment cacheFragment = adapter.getCacheFragment(mTabViewPager.getCurrentItem());
			if (cacheFragment instanceof NewBaseFragment) {
				((NewBaseFragment) cacheFragment).zoomIn();
				return;
			}
		}
		exitApp();
	}

	/**
	 * Forwards a course sort key to the current page when it is a FeedFragment and ignores it
	 * otherwise.
	 */
	public void scrollToPosition(String param) {
		Fragment cacheFragment = adapter.getCacheFragment(mTabViewPager.getCurrentItem());
		if (cacheFragment instanceof FeedFragment) {
			((FeedFragment) cacheFragment).scrollToCourseSort(param);
		}
	}

}
