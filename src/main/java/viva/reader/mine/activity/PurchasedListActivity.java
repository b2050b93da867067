/*
 * Shows purchased content as pages of a ViewPager with a RadioGroup of tab buttons above it, and
 * keeps the two in step. A checked button moves the pager, and a page change restyles and checks
 * the matching button through refreshTab. The fragment on the current page is looked up from the
 * adapter by pager index. Video playback, detail forwarding and the back key are routed to that
 * fragment when it is a PurchaseCourseFragment. Orientation changes toggle the system UI and the
 * home tab bar, and a return to portrait clears the shared VideoHelper.isFeedFullScreen flag.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.TabHome;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.adapter.PurchasedListViewPagerAdapter;
import viva.reader.mine.fragment.PurchaseCourseFragment;
import viva.reader.util.VideoHelper;

public class PurchasedListActivity extends NewBaseFragmentActivity

		implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Supplies the page fragments and maps a pager index back to its fragment for
	 * getCurrentFragment; it is created in initView before it is set on the pager.
	 */
	private PurchasedListViewPagerAdapter purchasedListViewPagerAdapter;

	private ViewPager mPager;

	/**
	 * Tab buttons. refreshTab restyles all four on every call, so each must be bound in initView
	 * before the first refreshTab.
	 */
	private RadioButton magazineBtn;// 杂志
	private RadioButton courseBtn;// 课程
	private RadioButton videoBtn;// 视频
	private RadioButton classLiveBtn;// 直播

	/**
	 * Launches with no extras, so nothing outside initView picks the starting page.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent(context, PurchasedListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchased);
		initView();
	}

	/**
	 * Order matters here: the buttons and the adapter are bound before refreshTab(0), which uses
	 * every button and checks the first one, and that check re-enters onCheckedChanged.
	 */
	private void initView() {
		((TextView) findViewById(R.id.me_center_title)).setText(R.string.me_purchased_str);
		((ImageView) findViewById(R.id.me_title)).setOnClickListener(this);
		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(this);

		magazineBtn = (RadioButton) findViewById(R.id.magazine_btn);
		courseBtn = (RadioButton) findViewById(R.id.course_btn);
		videoBtn = (RadioButton) findViewById(R.id.video_btn);
		classLiveBtn = (RadioButton) findViewById(R.id.classlive_btn);

		purchasedListViewPagerAdapter = new PurchasedListViewPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.view_pager);
		mPager.setOnPageChangeListener(this);
		mPager.setAdapter(purchasedListViewPagerAdapter);
		mPager.setCurrentItem(0);
		// Keeps up to two pages on each side of the current one alive, so switching between
		// neighbouring tabs does not recreate their fragments.
		mPager.setOffscreenPageLimit(2);
		refreshTab(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps a checked button to a page index. The setChecked call in refreshTab lands here
		// again, but a CompoundButton only notifies on a real state change. So a swipe to page 1
		// checks courseBtn once, and the following setCurrentItem(1) targets the page already
		// showing.
		switch (checkedId) {
			//杂志
			case R.id.magazine_btn:
				refreshTab(0);
				mPager.setCurrentItem(0);

				break;
			//课程
			case R.id.course_btn:
				refreshTab(1);
				mPager.setCurrentItem(1);
				break;
			//直播
			case R.id.classlive_btn:
				refreshTab(2);
				mPager.setCurrentItem(2);
				break;
		}
	}

	/**
	 * Marks one tab as selected. The selected button gets the tab_selector drawable beneath its
	 * text and colour 000000, the others get no drawable and colour 999999, and then the selected
	 * button is checked. Index 3 selects videoBtn, and an index outside 0 to 3 changes nothing.
	 */
	private void refreshTab(int position) {
		switch (position) {
			case 0:
				magazineBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tab_selector);
				courseBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				videoBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				classLiveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				magazineBtn.setTextColor(getResources().getColor(R.color.color_000000));
				courseBtn.setTextColor(getResources().getColor(R.color.color_999999));
				videoBtn.setTextColor(getResources().getColor(R.color.color_999999));
				classLiveBtn.setTextColor(getResources().getColor(R.color.color_999999));

				magazineBtn.setChecked(true);
				break;
			case 1:
				magazineBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				courseBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tab_selector);
				videoBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				classLiveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				magazineBtn.setTextColor(getResources().getColor(R.color.color_999999));
				courseBtn.setTextColor(getResources().getColor(R.color.color_000000));
				videoBtn.setTextColor(getResources().getColor(R.color.color_999999));
				classLiveBtn.setTextColor(getResources().getColor(R.color.color_999999));

				courseBtn.setChecked(true);
				break;
			case 2:
				magazineBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				courseBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				videoBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				classLiveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tab_selector);

				magazineBtn.setTextColor(getResources().getColor(R.color.color_999999));
				courseBtn.setTextColor(getResources().getColor(R.color.color_999999));
				videoBtn.setTextColor(getResources().getColor(R.color.color_999999));
				classLiveBtn.setTextColor(getResources().getColor(R.color.color_000000));

				classLiveBtn.setChecked(true);
				break;
			case 3:
				magazineBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				courseBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				videoBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tab_selector);
				classLiveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				magazineBtn.setTextColor(getResources().getColor(R.color.color_999999));
				courseBtn.setTextColor(getResources().getColor(R.color.color_999999));
				videoBtn.setTextColor(getResources().getColor(R.color.color_000000));
				classLiveBtn.setTextColor(getResources().getColor(R.color.color_999999));

				videoBtn.setChecked(true);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Brings the buttons in line after a swipe or a setCurrentItem call.
		refreshTab(position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.me_title:
				finish();
				break;
		}
	}

	/**
	 * While a feed video is full screen and the course page is showing, back only asks that
	 * fragment to zoomIn and the activity stays open; in every other case normal back handling
	 * runs.
	 */
	@Override
	public void onBackPressed() {
		if (VideoHelper.isFeedFullScreen) {
			Fragment fragment = getCurrentFragment();
			if (fragment instanceof PurchaseCourseFragment) {
				((PurchaseCourseFragment) fragment).zoomIn();
				return;
			}
		}
		super.onBackPressed();
	}

	/**
	 * Forwards playback to the course fragment only while it is the current page; on any other
	 * page the request is dropped.
	 */
	@Override
	public void play(VivaPlayerFeedView player, VivaVideo video) {
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof PurchaseCourseFragment) {
			((PurchaseCourseFragment) fragment).play(player, video);
		}
	}

	/**
	 * Uses the same routing as play: detail navigation reaches the fragment only while the course
	 * page is current.
	 */
	@Override
	public void forwardDetail(int prior, TopicItem item) {
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof PurchaseCourseFragment) {
			((PurchaseCourseFragment) fragment).forwardDetail(prior, item);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the system UI and the home tab bar. Portrait clears the shared
		// full-screen flag, so onBackPressed stops diverting to zoomIn, and shows the tab bar
		// again. Any other orientation value changes nothing here.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.hideSystemUi(this, null);
			TabHome.hide();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen = false;
			TabHome.show();
		}
	}

	private Fragment getCurrentFragment() {
		// Relies on the adapter's getItemAt returning the fragment for the pager's index. Any
		// result that is not a PurchaseCourseFragment, including null, makes the callers above do
		// nothing.
		return purchasedListViewPagerAdapter.getItemAt(mPager.getCurrentItem());
	}

	/**
	 * Overridden with an empty body, so this activity adds no status-bar padding of its own.
	 */
	@Override
	protected void setStatusbarPaddingTop() {

	}

	/**
	 * This screen uses no presenter.
	 */
	@Override
	protected BasePresenter getPresenter() {
		return null;
	}

}
