/*
 * Runs the discover tab: a search bar showing a suggested keyword, a feed fragment created on the
 * first resume, and a comment panel hosted in the article_comment container. The presenter loads
 * data and calls back into setSearchKeyData and the comment result methods, while most public
 * methods only forward to the presenter or to feedFragment behind null checks. Commenting runs in
 * a fixed order: initCommentFragment stores the target bean and shows the panel, clickCommit fills
 * that bean and submits it, and each success, banned or review callback closes the panel through
 * comStateData. The fields fragment and bean carry state between these steps.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.bean.ContactsInfo;
import viva.reader.comment.bean.CommitCommentBean;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.CommentFragment;
import viva.reader.home.TabHome;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.persenter.DiscoverPresenter;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.search.SearchKeyModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DataTools;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.ToastUtils;

public class DiscoverActivity extends NewBaseFragmentActivity<DiscoverPresenter> implements View.OnClickListener {
	// 发现界面主View
	private RelativeLayout discover_rootview;
	// 搜索框
	private RelativeLayout searchBox;
	private TextView searchKeyTv;
	// 搜索关键词
	private String searchKeyContent = "";
	private FeedFragment feedFragment;
	private RelativeLayout mProgressLayout;

	// 离开页面的时间
	private long leaveTime;
    /**
     * Builds an explicit intent for this activity; the caller starts it.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, DiscoverActivity.class);
    }

	@Override
	protected DiscoverPresenter getPresenter() {
		return new DiscoverPresenter(this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
		initView();
		VivaApplication.getInstance().addActivity(TabHome.TAB_TAG_DISCOVER, this);
		// The presenter fetches the government and voice account data first, then the suggested
		// search keyword.
		mPresenter.getDiscoverPolitData(); // 获取政务号和语声号数据
		refreshSearchKey();
	}

	private void initView() {
		discover_rootview =  (RelativeLayout) findViewById(R.id.discover_rootview);
		
		searchBox = (RelativeLayout) findViewById(R.id.search_box);
		searchBox.setOnClickListener(this);
		searchKeyTv = (TextView) findViewById(R.id.search_key_tv);
		searchKeyTv.setOnClickListener(this);
		mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
	}

	@Override
	protected void setStatusbarPaddingTop() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The box and its keyword label both open search with the keyword currently shown.
		case R.id.search_box:
		case R.id.search_key_tv:
			SearchActivity.invoke(DiscoverActivity.this, searchKeyContent,
					1);
			break;
		}
	}
	
	// 获取政务号和语声号数据
	public void getDiscoverPolitData(){
		if(mPresenter != null){
			mPresenter.getDiscoverPolitData();
		}
	}

	// 是否显示语声号数据
	public boolean isShowLanguagePoliData(){
		if(mPresenter != null){
			return mPresenter.isShowLanguagePoliData();
		}
		return false;
	}
	
	// 是否显示政务号数据
	public boolean isShowLeaderPoliData(){
		if(mPresenter != null){
			return mPresenter.isShowLeaderPoliData();
		}
		return false;
	}

	// 设置显示语声号数据标识 close or open
	public void setShowLanguagePoliData(boolean showLanguagePoliData){
		if(mPresenter != null){
			mPresenter.setShowLanguagePoliData(showLanguagePoliData);
		}
	}
	
	// 设置显示政务号数据标识 
	public void setShowLeaderPoliData(boolean showLeaderPoliData){
		if(mPresenter != null){
			mPresenter.setShowLeaderPoliData(showLeaderPoliData);
		}
	}
	
	// 获取语声号在发现列表的位置索引
	public long getIsShowLanguagePoliDataIndex(){
		if(mPresenter != null){
			return mPresenter.getIsShowLanguagePoliDataIndex();
		}
		return -1;
	}
	
	// 获取政务号在发现列表的位置索引
	public long getIsShowLeaderPoliDataInex(){
		if(mPresenter != null){
			return mPresenter.getIsShowLeaderPoliDataInex();
		}
		return -1;
	}
	
	// 设置语声号在发现列表的位置索引
	public void setIsShowLanguagePoliDataIndex(long languagePoliDataIndex){
		if(mPresenter != null){
			mPresenter.setIsShowLanguagePoliDataIndex(languagePoliDataIndex);
		}
	}

    // 设置政务号在发现列表的位置索引
    public void setIsShowLeaderPoliDataInex(long leaderPoliDataInex){
		if(mPresenter != null){
			mPresenter.setIsShowLeaderPoliDataInex(leaderPoliDataInex);
		}
	}

	// 让FeedFragment滚动到顶部并刷新
	public void scrollTopAndRefersh() {
		if (feedFragment != null) {
			feedFragment.scrollTopAndRefersh();
		}
	}
	
	/**
	 * Keeps the previous keyword when the returned name is empty, so the bar never goes blank
	 * after a bad response.
	 */
	public void setSearchKeyData(SearchKeyModel searchKeyModel) {
		if (searchKeyTv != null) {
			String searchStr = searchKeyModel.getName();
			if (!StringUtil.isEmpty(searchStr)) {
				this.searchKeyContent = searchStr;
				searchKeyTv.setText(searchStr);
			}
		}
	}

	@Override
	public void play(VivaPlayerFeedView feedView, VivaVideo video) {
		// Does nothing until onResume has created feedFragment, which also holds for forwardDetail
		// and scrollTopAndRefersh.
		if (feedFragment != null) {
			feedFragment.play(feedView, video);
		}
	}

	@Override
	public void forwardDetail(int pos, TopicItem item) {
		if (feedFragment != null) {
			feedFragment.forwardDetail(pos, item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The inherited firstOnResume flag makes the feed fragment be built and placed in the
		// container only once per activity instance.
		if (firstOnResume) {
			feedFragment = FeedFragment
					.invoke(new Subscription(1, "发现", 50003L, Login.getLoginId(DiscoverActivity.this)),
							null);
			AppUtil.replaceFrament_NoAnimation(R.id.container, getSupportFragmentManager(), feedFragment, false);

			firstOnResume = false;
		}
		if (leaveTime != 0) {
			// 1200000 ms is 20 minutes: leaving at time T and returning at T plus 21 minutes
			// scrolls to the top and reloads, while returning after 5 minutes keeps the feed as it
			// was.
			if (System.currentTimeMillis() - leaveTime > 1200000) {
				scrollTopAndRefersh();
			}
		}
	}

	CommentFragment fragment = null;

	@Override
	protected void onPause() {
		// Pauses the shared player before recording the leave time that onResume compares against.
		VivaPlayerInstance.onViewPause();
		leaveTime = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any other orientation changes neither the tab bar nor the fullscreen flag.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			VideoHelper.hideSystemUi(this, null);
			TabHome.hide();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			// Back in portrait, the feed fullscreen flag is cleared so onBackPressed stops
			// treating presses as zoom-out.
			VideoHelper.isFeedFullScreen = false;
			TabHome.show();
		}
	}

	@Override
	public void hideTopNavigationBar() {
		super.hideTopNavigationBar();
		if (searchBox != null) {
			searchBox.setVisibility(View.GONE);
		}
		if(discover_rootview != null){
			// Drops the root padding so the content fills the space the search box used.
			discover_rootview.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void showTopNavigationBar() {
		super.showTopNavigationBar();
		if (searchBox != null) {
			searchBox.setVisibility(View.VISIBLE);
		}
		setStatusbarPaddingTop();
	}

	@Override
	public void onBackPressed() {
		// In feed fullscreen, back only leaves fullscreen and the other branches are skipped.
		if (VideoHelper.isFeedFullScreen && feedFragment != null) {
			feedFragment.zoomIn();
		} else {
			// When AppUtil.back returns false and a comment panel exists, the panel is hidden;
			// when it returns true, the panel reference is dropped and exitApp runs.
			if (!AppUtil.back(getSupportFragmentManager())) {
				if (fragment != null) {
					hideFragment();
				}
			} else {

				fragment = null;
				exitApp();

			}
		}
	}

	/** 刷新搜索 */
	public void refreshSearchKey() {
		mPresenter.loadSearchKeyData();
	}

	List<ContactsInfo> atContactsList;
	CommitCommentBean bean = null;

	public void initCommentFragment(CommitCommentBean bean) {
		// The network check comes before the bean is stored, so an offline tap leaves the previous
		// bean in place.
		if(!NetworkUtil.isNetConnected(this)){
			ToastUtils.instance().showTextToast(this, R.string.network_not_available);
			return;
		}
		this.bean = bean;
		if (this.bean == null || StringUtil.isEmpty(this.bean.id)) {
			return;
		}
		TabHome.hide();
		// A panel created earlier is reused with new arguments (article id and a null model)
		// instead of being rebuilt.
		if (fragment == null) {
			fragment = CommentFragment.newInstance(this.bean.id, null);
		} else {
			Bundle args = new Bundle();
			args.putString("articleId", this.bean.id);
			args.putSerializable("model", null);
			fragment.setArguments(args);
		}
		fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
		fragment.setHint(this.bean.nickname);
	}

	public void hideFragment() {
		// Clears the mentioned contacts and the target bean so a later clickCommit without a new
		// initCommentFragment returns early.
		if (atContactsList != null) {
			atContactsList.clear();
		}
		bean = null;
		TabHome.show();
		if (fragment != null) {
			fragment.HideInputManager();
			fragment.removeView();
			// Pops one back-stack entry to take the comment panel off screen; fragment itself
			// stays referenced for reuse.
			AppUtil.back(getSupportFragmentManager());
		}
	}

	public void startLoading() {
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		mProgressLayout.setVisibility(View.GONE);
	}

	public void clickCommit(String comment) {
		if (comment == null || TextUtils.isEmpty(comment.trim())) {
			ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
			return;
		}

		// Both are set only by initCommentFragment, so a commit without an open panel is ignored.
		if (fragment == null || bean == null) {
			return;
		}

		atContactsList = fragment.getAtContactsList();

		bean.nickname = VivaApplication.getUser(this).getmUserInfo().getNickName();

		bean.content = comment;
		// The content meta is built from the contacts mentioned in the panel together with the
		// text.
		bean.content_meta = DataTools.getContentMeta(atContactsList, comment);
		bean.tagId = 50003;  // 发现栏目的tagId
		startLoading();
		mPresenter.submitComment(bean);
	}

	public void commentSuccess(String message) {
		EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.DISCOVER_COMMENT, message));
		comStateData();
	}

	public void commentBanned() {
		comStateData();
		ToastUtils.instance().showTextToast(R.string.commentbanned);
	}

	public void commentReview() {
		comStateData();
		ToastUtils.instance().showTextToast(R.string.commentcannot);
	}

	/**
	 * Unlike the other outcomes, failure leaves the panel open with its text so the user can send
	 * again.
	 */
	public void commentFail() {
		ToastUtils.instance().showTextToast(R.string.commentfail);
	}

	// 通用方案部分
	private void comStateData() {
		hideFragment();
		ArticleCommentBarNew.clearText(this);
		// fragment is still non-null after hideFragment, so the retained panel's comment level is
		// reset to 1 for the next use.
		if (fragment != null) {
			fragment.setCommentLvl(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			// When data is null, a null list is still passed to the panel.
			List<ContactsInfo> list = data != null ? (List<ContactsInfo>) data.getSerializableExtra("selected_contacts") : null;
			if (fragment != null) {
				fragment.setCommentText(list);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
