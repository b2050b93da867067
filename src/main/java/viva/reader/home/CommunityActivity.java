/*
 * Hosts four community pages in a ViewPager, with a radio-button tab bar and a navigation bar that
 * moves with touch gestures. The code here treats page 0 as the topic fragment, 1 as square, 2 as
 * friends and 3 as master, and selectTab keeps the buttons in step with the page after both swipes
 * and clicks. onResume re-reads the logged-in user, broadcasts "community_notify" when its id
 * differs from the stored community id, and refreshes the visible page when the newest of the four
 * refresh times is 30 minutes old or more. onActivityResult crops picked or camera images and
 * forwards other results to the fragments.
 */
package viva.reader.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.MyFragmentPagerAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityMasterFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.topic.TopicFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.util.CommonUtils;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.SharedPreferencesUtil;

public class CommunityActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager contentPager;
	public static final String TAG = CommunityActivity.class.getName();
	/**
	 * Set in initViews to the application context, not to this activity.
	 */
	private Context context;

	RadioButton topicButton;
	RadioButton communityButton;
	RadioButton friendsButton;
	RadioButton masterButton;
	/************* handle with the friends comments id number in the tab friends *****************/
	TextView friendsNumText;

	private final int pickRequestCode = 2; // 用来标识请求gallery的activity
	/**
	 * Crop results come back under cropRequestCode; picked and camera images are cropped to a 360
	 * by 360 square.
	 */
	private final int cameraRequestCode = 3;
	private final int cropRequestCode = 6;
	private final int cropWidth = 360;
	private final int cropHeight = 360;

	/**
	 * Equals the result code 100 that onActivityResult treats as a contact selection, but the two
	 * are compared against different values, request code versus result code.
	 */
	private final int contactsRequestCode = 100;

	public static final String ME_REFRESH_ACTION = "me_refresh_action";
	public static final String HEADER_RESTORE = "header_restore";
	public static final String ME_REFRESH_ALL = "me_refresh_all";
	private CommunitySquareFragement squareFragment;
	private CommunityFriendsFragement friendsFragment;
	private TopicFragment topicFragment;
	private CommunityMasterFragement masterFragment;

	public static final int HOMEPAGE = 4;
	public static final int VGUANGCHUANG = 1;
	public static final int VYOUQUAN = 2;
	public static final int VDAREN = 3;
	public static final int VFRIENDS = 5;
	public static final int VFANS = 6;
	public static final int MAGSHOW = 7;
	public static final int VHUATI = 8;
	public static final int COMPOSITION = 9;
	private int currentPage;
	private MeUserInfo meUserInfo;
	private static int userExperience = 0;
	UserInfoModel userInfo;
	/**
	 * Static, so every instance shares it; set to true on create and whenever onResume sees a
	 * different user.
	 */
	public static boolean isGetInfo = true;
	MyFragmentPagerAdapter pagerAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.community_layout);
		meUserInfo = new MeUserInfo();
		initViews();

		// All four times start at creation, so the stale-page refresh in onResume waits at least
		// 30 minutes after the activity is created.
		squareRefreshTime = System.currentTimeMillis();
		friendsRefreshTime = System.currentTimeMillis();
		masterRefreshTime = System.currentTimeMillis();
		topicRefreshTime = System.currentTimeMillis();

		// The current user's id is stored as the community id so that onResume can tell when a
		// different user has logged in.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		SharedPreferencesUtil.setCommunityId(this, userInfo.getId());
		isGetInfo = true;
		// Registered under its simple class name; onDestroy removes the same key.
		VivaApplication.getInstance()
				.addActivity(CommunityActivity.class.getSimpleName(), this);
	}

	private void initViews() {
		TabHome.show();
		contentPager = (ViewPager) findViewById(R.id.vcomm_content_vp);
		contentPager.setOnPageChangeListener(this);
		// With four pages and a limit of 4, no page is destroyed, which lets this activity call
		// the four fragment fields directly at any time.
		contentPager.setOffscreenPageLimit(4);

		List<Integer> categoryTypes = new ArrayList<Integer>();
		categoryTypes.add(VHUATI);
		categoryTypes.add(VGUANGCHUANG);
		categoryTypes.add(VYOUQUAN);
		categoryTypes.add(VDAREN);

		topicFragment = new TopicFragment();

		masterFragment = new CommunityMasterFragement();
		squareFragment = new CommunitySquareFragement();
		friendsFragment = new CommunityFriendsFragement();
		// The fragments and category list are passed in this order; MyFragmentPagerAdapter decides
		// which page each lands on.
		pagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), categoryTypes, 0, -1,
				topicFragment, masterFragment, squareFragment, friendsFragment);

		contentPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		context = VivaApplication.getAppContext();

		topicButton = (RadioButton) findViewById(R.id.community_topic);
		communityButton = (RadioButton) findViewById(R.id.community_community);
		friendsButton = (RadioButton) findViewById(R.id.community_friends);
		masterButton = (RadioButton) findViewById(R.id.community_master);
		friendsNumText = (TextView) findViewById(R.id.community_friends_num);

		topicButton.setOnClickListener(this);
		communityButton.setOnClickListener(this);
		friendsButton.setOnClickListener(this);
		masterButton.setOnClickListener(this);
		selectTab(0);
		navView = findViewById(R.id.rela_scroller_nav);
		// Height of the top category bar; dispatchTouchEvent ignores gestures that start above it.
		titleBarHeight = (int) getResources().getDimension(
				R.dimen.homepage_category_bar_height);
	}

	/**
	 * 当前页列表回到顶部，导航栏复位
	 */
	public void scrollTop() {

		// The primary item must be a BaseFragment; the nav bar offset disMove is reset together
		// with the list position.
		if (pagerAdapter != null) {
			Fragment fragment = pagerAdapter.getPrimaryItem();
			if (fragment != null) {
				((BaseFragment) fragment).setListViewPos(0);
				disMove = 0;
				navView.scrollTo(0, disMove);
			}
		}
	}

	private void selectTab(int tab) {
		// Entering the friends tab with a pending count refreshes that page and clears the badge.
		// A click also fires onPageSelected, so this can run twice, but on the second run
		// friendsNum is already 0 and no second refresh happens.
		if (tab == 2) {
			if (friendsNum > 0) {
				friendsFragment.toUp(false);
			}
			setNums(0);
		}

		switch (tab) {
		case 0:
			topicButton.setSelected(true);
			communityButton.setSelected(false);
			friendsButton.setSelected(false);
			masterButton.setSelected(false);

			topicButton.setChecked(true);
			communityButton.setChecked(false);
			friendsButton.setChecked(false);
			masterButton.setChecked(false);
			break;
		case 1:
			topicButton.setSelected(false);
			communityButton.setSelected(true);
			friendsButton.setSelected(false);
			masterButton.setSelected(false);

			topicButton.setChecked(false);
			communityButton.setChecked(true);
			friendsButton.setChecked(false);
			masterButton.setChecked(false);
			break;
		case 2:
			topicButton.setSelected(false);
			communityButton.setSelected(false);
			friendsButton.setSelected(true);
			masterButton.setSelected(false);

			topicButton.setChecked(false);
			communityButton.setChecked(false);
			friendsButton.setChecked(true);
			masterButton.setChecked(false);
			break;
		case 3:
			topicButton.setSelected(false);
			communityButton.setSelected(false);
			friendsButton.setSelected(false);
			masterButton.setSelected(true);

			topicButton.setChecked(false);
			communityButton.setChecked(false);
			friendsButton.setChecked(false);
			masterButton.setChecked(true);
			break;
		default:
			break;
		}
	}

	int friendsNum = 0;

	/**
	 * Shows the friends badge: 150 displays as "99+", 5 as "5", and 0 or a negative number hides
	 * it.
	 */
	public void setNums(int num) {
		friendsNum = num;
		if (num > 0) {
			friendsNumText.setVisibility(View.VISIBLE);
			if (num > 99) {
				friendsNumText.setText("" + 99 + "+");
			} else {
				friendsNumText.setText("" + num + "");
			}
		} else {

			friendsNumText.setVisibility(View.GONE);
		}
	}

	public void toMaster() {
		// Page 3 is the master page in this activity's page numbering.
		contentPager.setCurrentItem(3);
	}

	/**
	 * Last refresh time of each page in milliseconds, updated through the public setters below.
	 */
	private long squareRefreshTime = 0l;
	private long friendsRefreshTime = 0l;
	private long masterRefreshTime = 0l;
	private long topicRefreshTime = 0l;

	public void setSquareRefrenceTime(long millis) {
		squareRefreshTime = millis;
	}

	public void setFriendsRefrenceTime(long millis) {
		friendsRefreshTime = millis;
	}
	
	public void setTopicRefrenceTime(long millis) {
		topicRefreshTime = millis;
	}
	
	public void setMasterRefrenceTime(long millis) {
		masterRefreshTime = millis;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Assumes this activity runs inside a parent activity, whose window gets the resize
		// soft-input mode.
		this.getParent().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		CommonUtils.getCommonInstance().getDbUserInfo(meUserInfo);
		userExperience = meUserInfo.mExperence;

		// A changed user id means a different account: the new id is stored, other screens are
		// told through the "community_notify" broadcast, and isGetInfo is raised again.
		if (userInfo.getId() != SharedPreferencesUtil
				.getCommunityId(CommunityActivity.this)) {
			SharedPreferencesUtil.setCommunityId(CommunityActivity.this,
					userInfo.getId());
			Intent intent = new Intent();
			intent.setAction("community_notify");
			sendBroadcast(intent);
			isGetInfo = true;
		}

		// temp ends as the newest of the four times. Example: if the latest refresh on any page
		// was 31 minutes ago, l is 1,860,000 ms, which reaches the 1,800,000 ms limit, so the
		// visible page is refreshed; a refresh on any page within 30 minutes prevents it for all
		// pages.
		long temp = squareRefreshTime;
		if (temp <= friendsRefreshTime) {
			temp = friendsRefreshTime;
		}
		if (temp <= masterRefreshTime) {
			temp = masterRefreshTime;
		}
		if(temp <= topicRefreshTime){
			temp = topicRefreshTime;
		}

		long l = System.currentTimeMillis() - temp;

		

		if (l >= (30 * 60 * 1000)) {
			// Only the visible page is refreshed, through toUp(false).
			switch (contentPager.getCurrentItem()) {
			case 0:
				topicFragment.toUp(false);
				break;
			case 1:
				squareFragment.toUp(false);
				break;
			case 2:
				friendsFragment.toUp(false);
				break;
			case 3:
				masterFragment.toUp(false);
				break;
			default:
				break;
			}
		}

		TabHome.show();

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		};
	};

	public void setCanBack(Boolean canBack) {
		this.canBack = canBack;
	}

	Boolean canBack = true;

	/**
	 * A back key-up while canBack is false is swallowed once and turns back handling on again;
	 * every key-up returns true, so each is reported as handled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canBack) {
				handleBackPress();
			} else {
				canBack = true;
			}
		}

		return true;
	}

	private void handleBackPress() {
		FragmentManager fm = getSupportFragmentManager();
		// With an empty back stack and no fragment tagged "update", the press goes to TabHome's
		// exit-on-second-press logic; otherwise the two preference flags are set and the top
		// back-stack entry is popped.
		if (fm.getBackStackEntryCount() == 0) {
			Fragment fragment = fm.findFragmentByTag("update");
			if (fragment == null) {
				if (TabHome.tabHomeInstance != null) {
					TabHome.tabHomeInstance.exitBy2Click(this, "01107");
				}
			}
		} else {
			SharedPreferencesUtil
					.setHasShowChangeTheme(CommunityActivity.this);
			SharedPreferencesUtil
					.setCurrVersionIsFirstOpen(CommunityActivity.this);
			fm.popBackStack();
		}
	}

	Uri cropUri = null;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are routed by request code; a result code of 100 carries the
		// selected contacts instead.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case pickRequestCode: {
				if (data != null) {
					// The picked image's Uri is kept in cropUri and then cropped.
					cropUri = data.getData();
					startCrop(data.getData(), cropWidth, cropHeight);
				}
				break;
			}
			case cameraRequestCode: {
				// The camera image is taken from PicChooseUtil's temp file and cropped through its
				// file Uri.
				Uri uri = Uri.fromFile(PicChooseUtil.getPicTempFile());
				startCrop(uri, cropWidth, cropHeight);
				break;
			}

			case 201: {
				if (topicFragment != null)
					topicFragment.onActivityResult(requestCode, resultCode, data);
				break;
			}
			
			// The contacts request code belongs to the master page.
			case contactsRequestCode:
				if (masterFragment != null) {
					masterFragment.onActivityResult(requestCode, resultCode,
							data);
				}
				break;
			default:
				break;
			}
		} else if (resultCode == 100) {
			List<String> uids = null;
			if (data != null) {
				// The extra is cast without a check; a missing intent or extra becomes an empty
				// list, so the page still receives a non-null list.
				uids = (List<String>) data
						.getSerializableExtra("selected_contacts");
			}

			if (uids == null) {
				uids = new ArrayList<String>(0);
			}
			pagerAdapter.getCacheObject(contentPager.getCurrentItem());
			// Only the square (1) and friends (2) pages take the contacts; on other pages they are
			// dropped.
			if (contentPager.getCurrentItem() == 1) {
				squareFragment.setCommentText(uids);
			} else if (contentPager.getCurrentItem() == 2) {
				friendsFragment.setCommentText(uids);
			}
		}

		// Called for every result, so the support library can still deliver results for requests
		// that fragments started.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪
	 */
	private void startCrop(Uri uri, int outputX, int outputY) {
		// Asks a crop activity for a square (1:1) image of outputX by outputY pixels, returned
		// inside the result intent because return-data is true.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		intent.putExtra("circleCrop", false);
		intent.putExtra("scale", true);// 是否按照指定大小缩放
		intent.putExtra("scaleUpIfNeeded", true);// 是否按照指定大小放大（若图片太小）
		startActivityForResult(intent, cropRequestCode);
	}
	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		VivaApplication.getInstance().getHomeActivity()
				.remove(CommunityActivity.class.getSimpleName());
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every finish reports result code 200 to the caller, replacing any result set earlier.
		setResult(200);
		super.finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		selectTab(position);
		// Each page change, and each pause below, puts the nav bar back at offset 0.
		disMove = 0;
		navView.scrollTo(0, disMove);
	}
	protected void onPause() {
		super.onPause();
		disMove = 0;
		navView.scrollTo(0, disMove);
	};

	/**
	 * Created on the thread that builds the activity, so toasts sent through showTipMessage appear
	 * on that thread, whichever thread calls it.
	 */
	private Handler tipHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			Toast.makeText(CommunityActivity.this, (String) msg.obj,
					Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Resolves the string first and sends it as msg.obj, which the handler casts back to String.
	 */
	public void showTipMessage(int resId) {
		String msg = getResources().getString(resId);
		Message m = Message.obtain();
		m.obj = msg;
		tipHandler.sendMessage(m);
	}
	private boolean shouldScrollBar = false;

	/**
	 * 因为需要在tab的上方滑动手势进行导航栏的隐藏与显示，所以需要进行分发，到相应的fragment中去获取是否拉到底部的判断值
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Decides for each gesture whether scrollTopBar moves the nav bar; the event is then
		// always passed on to super, so the pages still receive it.
		int item = contentPager.getCurrentItem();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts above titleBarHeight, or on a page that is refreshing or does
			// not need to scroll, leaves the nav bar alone for its moves.
			if (ev.getY() < titleBarHeight) {
				topTouchEnabled = false;
			} else {
				switch (item) {
				case 0:
					topTouchEnabled = (topicFragment.isRefreshing() || !topicFragment.isNeedScroll()) ? false : true;
					break;
				case 1:
					topTouchEnabled = (squareFragment.isRefreshing() || !squareFragment.isNeedScroll()) ? false : true;
					break;
				case 2:
					topTouchEnabled = (friendsFragment.isRefreshing() || !friendsFragment.isNeedScroll()) ? false : true;
					break;
				case 3:
					topTouchEnabled = (masterFragment.isRefreshing() || !masterFragment.isNeedScroll()) ? false : true;
					break;
				default:
					topTouchEnabled = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves drive the bar only if the gesture was allowed at ACTION_DOWN and the page has
			// not started refreshing since.
			if (topTouchEnabled) {
				switch (item) {
				case 0:
					shouldScrollBar = topicFragment.isRefreshing() ? false : true;
					break;
				case 1:
					shouldScrollBar = squareFragment.isRefreshing() ? false : true;
					break;
				case 2:
					shouldScrollBar = friendsFragment.isRefreshing() ? false : true;
					break;
				case 3:
					shouldScrollBar = masterFragment.isRefreshing() ? false : true;
					break;
				default:
						shouldScrollBar = false;
						break;
				}
			} else {
				shouldScrollBar = false;
			}
			break;
		default:
			// Any other action, such as ACTION_UP or ACTION_CANCEL, goes to scrollTopBar whatever
			// topTouchEnabled holds.
			shouldScrollBar = true;
			break;
		}
		if (shouldScrollBar) {
			System.out.println("MotionEvent.ACTION:" + ev.getAction());
			scrollTopBar(ev, navView);
		}
		return super.dispatchTouchEvent(ev);
	};
	private View navView;
	private boolean topTouchEnabled = true;// 用于判断当前页面触点高度是否在非刷新区
	@Override
	public void onClick(View v) {
		// selectTab is called here as well as from onPageSelected, so the buttons are updated even
		// when the page does not change.
		switch (v.getId()) {
		case R.id.community_topic :
			contentPager.setCurrentItem(0);
			selectTab(0);
			break;
		case R.id.community_community:
			contentPager.setCurrentItem(1);
			selectTab(1);
			break;
		case R.id.community_friends:
			contentPager.setCurrentItem(2);
			selectTab(2);
			break;
		case R.id.community_master:
			contentPager.setCurrentItem(3);
			selectTab(3);
			break;
		default:
			break;
		}
	}
}
