/*
 * Opens a subscription page chosen by an integer id from the launching intent and fills its
 * content area with one fragment. Ids 50005, 163 and 50004 get a fixed title and a FeedFragment
 * built from a Subscription. Id 50100 gets a calendar list fragment and a visible right title
 * button, and any other id finishes at once. Title-bar helpers let the day-sign fragments swap the
 * title and button. Video calls are passed on to the feed fragment, and a long rightward swipe
 * anywhere on the screen acts as Back.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.fragment.DaySignSubmitFragment;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.fragment.MyCalendarlistFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;

/**
 * 我的真正的订阅列表
 *
 */
public class MenuActivity extends NewBaseFragmentActivity {

	/**
	 * Extra key used by invoke, by onCreate and by the saved-state bundle.
	 */
	private static final String XINGQU_ID = "id";
	private String name = null;
	private int id;
	private RelativeLayout menu_activity_topbar;
	private TextView title;
	private float downX;
	private float downY;
	private boolean isHoverTouch = false;
	/**
	 * Minimum rightward drag for the swipe-back gesture, one fifth of the screen width read when
	 * the activity object is created; a 1080 px wide screen gives 216 px.
	 */
	private int screenX = VivaApplication.config.getWidth() / 5;
	private TextView menu_activity_title_right;//修改title栏 右边按钮
	/**
	 * Set by replaceDaySignSubmitFragment and passed to CreateCalenderSignActivity; cleared when
	 * AppUtil.back reports false in onBackPressed.
	 */
	public boolean isDaySignSubmitFragment;
	/**
	 * Set only for feed ids and null on the calendar page, so play, forwardDetail and the
	 * full-screen branch of onBackPressed skip their feed work there.
	 */
	private FeedFragment feedFragment;
	/**
	 * Cleared through setIsTouchScrollTemplateView(false) so the next finger-up does not close the
	 * page; reset to true after each gesture that does not close it.
	 */
	private boolean isCloseActivity = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.page_forward_in,R.anim.page_forward_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		if(savedInstanceState!=null){
			id = savedInstanceState.getInt(XINGQU_ID,-1);
		}
		Intent intent = getIntent();
		Subscription subscription = null;
		if (intent != null) {
			id = intent.getIntExtra(XINGQU_ID, -1);
			// -1 marks a missing extra; an unknown id leaves name null, so no Subscription is
			// built and the page finishes below.
			if (-1 != id) {
				if (id == 50005) {
					name = "杂志";
				}else if (id == 163) {
					name = "直播";
				}else if (id == 50004) {
					name = "视频";
				}else if(id == 50100){
					name = "日签";
				}
				// The day-sign id gets a title but no Subscription, because its content is the
				// calendar list rather than a feed.
				if (!StringUtil.isEmpty(name)&&id != 50100) {
					subscription = new Subscription(10, name, id,Login.getLoginId(this));
				}
			}
		}
		initView(name);
		// Fragment choice: 50100 gives the calendar list with the right button shown, a built
		// Subscription gives the feed, and anything else, including a missing id, closes the
		// activity.
		if((id == 50100)){
			 MyCalendarlistFragment myCalendarlistFragment = MyCalendarlistFragment.invoke();
			 AppUtil.addFrament(R.id.menu_activity_content, getSupportFragmentManager(), myCalendarlistFragment, false);
			 menu_activity_title_right.setVisibility(View.VISIBLE);
		}else if (subscription != null) {
			feedFragment = FeedFragment.invoke(subscription, null);
			AppUtil.addFrament(R.id.menu_activity_content, getSupportFragmentManager(), feedFragment, false);
		} else {
			finish();
		}
	}


	/**
	 * Must run before any title helper, since changeTitle, hideRightTextView and
	 * replaceDaySignSubmitFragment use the view fields it sets.
	 */
	private void initView(String name) {
		ImageView back = (ImageView)findViewById(R.id.menu_activity_back);
		menu_activity_title_right = (TextView)findViewById(R.id.menu_activity_title_right);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		title = (TextView)findViewById(R.id.menu_activity_title_center);
		if(name != null){
			title.setText(name);
		}
		menu_activity_topbar = (RelativeLayout)findViewById(R.id.menu_activity_topbar);
		// The listener is set for every id, but onCreate makes the button visible only on the
		// day-sign page.
		menu_activity_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到 新建搜藏，标签界面
				CreateCalenderSignActivity.invoke(MenuActivity.this, isDaySignSubmitFragment);
			}
		});
	}


	//替换日签 只提交一封信的  fragment
	public void replaceDaySignSubmitFragment(){
		// The flag is set first so the right button, kept visible here, passes true to
		// CreateCalenderSignActivity.
		isDaySignSubmitFragment= true;
		DaySignSubmitFragment createDaySignFragment=  DaySignSubmitFragment.invoke(0);
		AppUtil.addFrament(R.id.menu_activity_content, getSupportFragmentManager(), createDaySignFragment, true);
		menu_activity_title_right.setVisibility(View.VISIBLE);
		title.setText(R.string.user_contribute_show_str);
	}

	//修改title栏 内容   适用于 来信收藏fragment  改名
	public void changeTitle(String titleString){
		if(title != null){
			title.setText(titleString);
		}
	}
	//隐藏修改title栏 右边按钮
	public void hideRightTextView(){
		if(menu_activity_title_right != null){
			menu_activity_title_right.setVisibility(View.GONE);
		}
		// Restores the title chosen in onCreate, for example "日签" on the day-sign page; relies on
		// initView having set title.
		title.setText(name);
	}
	/**
	 * Only ids 50005, 163, 50004 and 50100 produce content; any other id makes the page close
	 * immediately.
	 */
	public static void invoke(Context context, int id) {
		Intent intent = new Intent(context, MenuActivity.class);
		intent.putExtra(XINGQU_ID, id);
		context.startActivity(intent);
	}

	@Override
	protected void setStatusbarPaddingTop() {

	}

	@Override
	protected void onPause() {
		// Tells the shared player view to pause before the activity itself pauses.
		VivaPlayerInstance.onViewPause();
		super.onPause();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the system UI for full-screen video; going back to portrait clears the
		// full-screen flag that onBackPressed checks.
		if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
			VideoHelper.hideSystemUi(this, null);
		}else if(newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT){
			VideoHelper.isFeedFullScreen = false;
		}
	}

	@Override
	public void play(VivaPlayerFeedView feedView, VivaVideo vivaVideo) {
		if(feedFragment != null){
			feedFragment.play(feedView, vivaVideo);
		}
	}
	@Override
	public void forwardDetail(int position, TopicItem topicItem) {
		if(feedFragment != null){
			feedFragment.forwardDetail(position, topicItem);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the id across recreation under the same key that onCreate reads.
		outState.putInt(XINGQU_ID,id);
	}

	@Override
	public void hideTopNavigationBar() {
		super.hideTopNavigationBar();
		if (menu_activity_topbar != null) {
			menu_activity_topbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void showTopNavigationBar() {
		super.showTopNavigationBar();
		if (menu_activity_topbar != null) {
			menu_activity_topbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// While a feed video is full screen, Back shrinks it instead of leaving the page.
		if(VideoHelper.isFeedFullScreen && feedFragment != null)
			feedFragment.zoomIn();
		else{
			// When AppUtil.back returns false the activity stays open and only the day-sign flag
			// is cleared; a true result falls through to the normal Back handling.
			boolean result = AppUtil.back(getSupportFragmentManager());
			if (!result) {
				isDaySignSubmitFragment = false ;
				return;
			}
			super.onBackPressed();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Tracks the gesture at the activity level, before any child view sees it, so the swipe
		// also works over lists and players.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			downX = ev.getX();
			downY = ev.getY();
		}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			float disX = ev.getX() - downX;
			float disY = ev.getY() - downY;
			// A move counts as swipe-back when it runs right by more than screenX and the
			// horizontal distance is over twice the vertical. With screenX 216, dx 300 and dy 100
			// give a ratio of 3 and qualify, while dy 200 gives 1.5 and does not. A dy of 0
			// divides to infinity and qualifies. Every move re-checks, so pulling back before
			// release cancels it.
			if(disX > screenX && Math.abs(disX/disY) >2){
				isHoverTouch = true;
			}else{
				isHoverTouch = false;
			}
		}else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
			// A qualifying release is consumed here and never reaches the children; otherwise both
			// flags reset for the next gesture.
			if(isHoverTouch && isCloseActivity){
				isHoverTouch = false;
				onBackPressed();
				return true;
			}else{
				isCloseActivity = true;
				isHoverTouch = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Lets a child view veto swipe-back for the current gesture by passing false.
	 */
	public void setIsTouchScrollTemplateView(boolean boo){
		isCloseActivity = boo;
	}

	@Override
	protected BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.page_left_in,R.anim.page_right_out);
	}
}
