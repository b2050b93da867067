/*
 * Builds a discovery screen from the user's subscription sets. onCreate puts a
 * DiscoverTotalFragment made from the children of the second set into its container and starts
 * DiscoverStartTask with this activity. success stores the returned SearchAdModel, passes it to
 * the fragment and sends an exposure pingback; onResume re-syncs the fragment and repeats that
 * pingback while an ad is held. clickSearch sends a pingback whose codes depend on whether the top
 * ad view is shown, then opens SearchActivity with the ad's fields or with nulls. A clicked
 * subscription is returned to the caller as result 10001 before finishing.
 */
package viva.reader.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.discover.DiscoverOfficialFragment.NodifySubChange;
import viva.reader.fragment.discover.DiscoverTotalFragment;
import viva.reader.fragment.discover.DiscoverTotalFragment.NodifySubChangeToOfficial;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.search.SearchAdModel;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;

/**
 * @Fun:	查找页面
 */
@Deprecated
public class DiscoverActivity extends BaseFragmentActivity implements NodifySubChange, NodifySubChangeToOfficial{
	/**
	 * Boolean extra: true creates the fragment with isNotice set, while false or absent clears it.
	 */
	public static final String KEY_IS_CENTER = "isFromCenter";
	
	/**
	 * Raw list; index 1 must hold a SubscriptionSet, so the list needs at least two entries or
	 * initDiscoverFragment throws.
	 */
	ArrayList subscriptions; 
	SearchAdModel searchAd; 
	/**
	 * 大杂烩fragment
	 */
	DiscoverTotalFragment totalFragment;
	
	/**
	 * Built once with this activity and handed to AppUtil.startUnImportTask when back is pressed.
	 */
	Runnable unImportTask = new DiscoverUnImportRunnable(this);
	/**
	 * 从个人中心进入查找栏目
	 * @param isCenter
	 */
	public static void invokeFromCenter(Context context, boolean isCenter) {
		Intent it = new Intent();
		it.putExtra(KEY_IS_CENTER, isCenter);
		it.setClass(context, DiscoverActivity.class);
		context.startActivity(it);
	}
	
	public void clickSearch(View view){
		View  ad = findViewById(R.id.topad);
		// isShown() is true only when the view and every ancestor are visible; onCreate sets topad
		// INVISIBLE, so the second pair of codes is used unless something shows it later.
		boolean isShow = ad.isShown();
		PingBackBean pingBackBean;
		if(isShow){
			pingBackBean = new PingBackBean("011030004", "", "01103", "01104");
		}else{
			pingBackBean = new PingBackBean("011020005", "", "01102", "01104");
		}
		PingBackUtil.JsonToString(pingBackBean, this);
		// With no ad loaded, search opens with all three ad arguments null.
		if(searchAd==null){
			SearchActivity.invoke(this, null, null, null);
		}else{
		SearchActivity.invoke(this, searchAd.getAd(), String.valueOf(searchAd.getId()), searchAd.getShowurl());
		}
	}
	/**
	 * 更多频道
	 */
	@Override
	public void dateNodifyMoreFragment() {
		totalFragment.detailExpandableAdapter.notifyDataSetChanged();
		totalFragment.detailAdapter.notifyDataSetChanged();
		totalFragment.initUserSub();
	}
	
	/**
	 * Errors are ignored, so searchAd stays null and search opens without an ad.
	 */
	public void fail(Result result) {}
	
	/**
	 * 界面切换动画
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_fade_in, R.anim.slide_right_out);
	}
	
	public void initDiscoverFragment(boolean isNotice) {
		totalFragment = DiscoverTotalFragment.newInstance(((SubscriptionSet)subscriptions.get(1)).getChildren(), isNotice);
		// commitAllowingStateLoss lets the add go through even after state has been saved, at the
		// cost of it not being restored.
		getSupportFragmentManager().beginTransaction().add(R.id.explore_discover_fragment_container, totalFragment).commitAllowingStateLoss();
		findViewById(R.id.explore_discover_fragment_container).setVisibility(View.VISIBLE);
	}
	
	public void initOfficial(boolean isNotice) {
	}
	
	@Override
	public void nodifySubChangeToOfficial() {
	}
	
	@Override
	public void onBackPressed() {
		AppUtil.startUnImportTask(unImportTask);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover);
		subscriptions = VivaApplication.getUser(this).getSubscriptionSet();
		// Coming from the personal center creates the fragment with isNotice true; any other entry
		// passes false.
		if(getIntent().getBooleanExtra(KEY_IS_CENTER, false)) {
			initOfficial(false);
			initDiscoverFragment(true);
		} else {
			initOfficial(true);
			initDiscoverFragment(false);
		}
		// INVISIBLE hides the ad but keeps its layout space.
		findViewById(R.id.topad).setVisibility(View.INVISIBLE);
		AppUtil.startTask(new DiscoverStartTask(this), new String[]{""});
	}
	
	/**
	 * 将点击的订阅项作为结果返回并关闭页面
	 * @param subscription
	 */
	@Override
	public void onItemClick(Subscription subscription) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("clickItem", subscription);
		intent.putExtras(bundle);
		// The caller reads the subscription under the key "clickItem" with result code 10001.
		setResult(10001, intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		// Subscriptions are reread and the fragment synced on every resume.
		subscriptions = VivaApplication.getUser(this).getSubscriptionSet();
		totalFragment.syncData();
		if(searchAd!=null){
			PingBackBean pingBackBean = new PingBackBean("00020002", "", "01102", "");
			
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e39", searchAd.getId()  + "");
			extra.setMap("e49", "");
			extra.setMap("e42", "");
			extra.setMap("e43", "");
			extra.setMap("e48", "");
			extra.setMap("e52", "");
			extra.setMap("e53", "");
			pingBackBean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(pingBackBean, this);
		}
		super.onResume();
	}

	public void success(Result result) {
		// A null result leaves the fragment with a null ad and sends no pingback; if the fragment
		// does not exist yet, the ad is only stored.
		searchAd = (SearchAdModel)result.getData();
		if(totalFragment != null){
			totalFragment.setSearchAd(searchAd);
			if(searchAd!=null){
				PingBackBean pingBackBean = new PingBackBean("00020002", "", "01102", "");
				
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e39", searchAd.getId()  + "");
				extra.setMap("e49", "");
				extra.setMap("e42", "");
				extra.setMap("e43", "");
				extra.setMap("e48", "");
				extra.setMap("e52", "");
				extra.setMap("e53", "");
				pingBackBean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pingBackBean, this);
			}
		}
	}

	

	
}
