/*
 * Shows a topic page in a web view, with a bottom menu bar for back, share, comment and
 * comment-count actions, and a retry panel when loading fails. onCreate reads the intent extras,
 * builds the views, shows the progress panel and loads the topic URL. The web view's page-finish
 * callback then hides the progress and advances mContentState, which share and comment check
 * before acting. Bets and comments go through the presenter, which reports back via betOnResult
 * and the comment* methods; a posted comment is pushed into the page as URL-encoded JSON. EventBus
 * events, registered in onCreate and unregistered in onDestroy, drive page notices, font size and
 * background changes.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.bean.ContactsInfo;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.CommentFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.TabHome;
import viva.reader.home.persenter.TopicDetailPresenter;
import viva.reader.home.widget.CustomTopicWebView;
import viva.reader.meta.CommentModel;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.ArticleMessage;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.ToastUtils;

public class TopicDetailActivity extends NewBaseFragmentActivity<TopicDetailPresenter> implements View.OnClickListener {

	public static final String TAG = "TopicDetailActivity";
	/**
	 * Used as tagid whenever the intent's tagid extra is missing or empty.
	 */
	public static final String TOPIC_TAG_ID = "-404";

	/**
	 * Moves from loading to LOADED or ERROR in the page-finish callback, and to FINISH in
	 * setCommentCount; share and comment only act once ArticleActivity.isContentLoaded accepts it.
	 */
	private int mContentState = ArticleActivity.CONTENT_STATE_LOADING;

	private RelativeLayout topicDetailContainer;
	private FrameLayout webViewContainer;
	private RelativeLayout mProgressLayout;
	private LinearLayout mConnectionFailedLayout;
	private TextView networkErrorFlushBtn;
	private ImageView networkErrorImage;
	private int topicId = 0;
	private String topicUrl = "";
	private String type = "";
	private String title = "";
	private String tagid = "";
	private ArticleMessage model = new ArticleMessage();
	private ViewGroup mMenuBar;
	private CollectMenu mMenuCollect;
	private ImageView mMenuComment, mMenuShare, mMenuBack;
	private TextView mMenuCount;
	private ViewGroup menuBar;
	/**
	 * Running comment total; setCommentCount adds to it and never resets it.
	 */
	private int countn;
	private String source = "";
	private String fromAction;
	/**
	 * Read from the "content_open_from_push" extra; together with fromAction it makes finish open
	 * the home screen first.
	 */
	private boolean isFromPush;
	/**
	 * Comment being replied to; null means a top-level comment, and comStateData sets it back to
	 * null after each banned, review or success outcome.
	 */
	CommentModel comdel;
	CommentFragment fragment = null;
	/**
	 * True while the comment fragment is not showing, so showFragment and hideFragment each act
	 * only when the state actually changes.
	 */
	boolean isHide = true;
	private ShareMenuFragment shareMenuFragment;
	List<ContactsInfo> atContactsList;

	/**
	 * Puts the extras under the same keys that onCreate reads back.
	 */
	public static void invoke(Context context, int topicId, String topicUrl, String title, String type, String tagid) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("topicId", topicId);
		intent.putExtra("topicUrl", topicUrl);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("tagid", tagid);
		context.startActivity(intent);
	}

	@Override
	protected TopicDetailPresenter getPresenter() {
		return new TopicDetailPresenter(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate when the application is not marked running, so finish can
		// later route back to the home screen.
		if (!VivaApplication.isRunning) {
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);

		Intent intent = getIntent();
		if (intent != null) {
			topicId = intent.getIntExtra("topicId", 0);
			topicUrl = intent.getStringExtra("topicUrl");
			title = intent.getStringExtra("title");
			type = intent.getStringExtra("type");
			// An empty tagid extra falls back to TOPIC_TAG_ID, so tagid is never empty after this
			// line.
			tagid = StringUtil.isEmpty(intent.getStringExtra("tagid")) ? TOPIC_TAG_ID : intent.getStringExtra("tagid");
			isFromPush = intent.getBooleanExtra("content_open_from_push", false);
		}
		// initView must run after the extras are read, because initWebView hands topicId, type and
		// tagid to the page, and getData reads topicUrl.
		initView();
		setTopicDetailBackground();
		// Registered only after the views exist because onEvent touches webView; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
	}

	public void setTopicDetailBackground() {
		if (topicDetailContainer != null)
			topicDetailContainer.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
	}

	private CustomTopicWebView webView;

	private void initView() {
		topicDetailContainer = (RelativeLayout) findViewById(R.id.topic_detail_container);
		webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
		mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
		mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
		networkErrorFlushBtn = (TextView) findViewById(R.id.discover_net_error_flush_text);
		networkErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
		networkErrorFlushBtn.setOnClickListener(this);
		networkErrorImage.setOnClickListener(this);
		initWebView();
		setMenuBar();
		// The chooser is started with request code 1001, which onActivityResult routes back to the
		// web view.
		webView.setOnOpenFileListener(new CustomTopicWebView.OnOpenFileListener() {
			@Override
			public void openFile(ValueCallback uploadMsg, Intent intent) {
				startActivityForResult(Intent.createChooser(intent, "请选择"), 1001);
			}
		});
		// Progress stays visible until the page-finish callback hides it or onErrorM replaces it
		// with the retry panel.
		startLoading();
		getData();
	}

	private void setMenuBar() {
		mMenuBar = (RelativeLayout) findViewById(R.id.menu_layout);
		mMenuCollect = (CollectMenu) findViewById(R.id.menu_collect);
		mMenuShare = (ImageView) findViewById(R.id.menu_share);
		mMenuComment = (ImageView) findViewById(R.id.menu_comment);
		mMenuCount = (TextView) findViewById(R.id.menu_count);
		mMenuBack = (ImageView) findViewById(R.id.menu_back);
		mMenuBack.setOnClickListener(this);
		mMenuShare.setOnClickListener(this);
		mMenuComment.setOnClickListener(this);
		mMenuCount.setOnClickListener(this);
		menuBar = (ViewGroup) findViewById(R.id.menu_bar_container);
		menuBar.setClickable(true);
		mMenuCollect.setVisibility(View.GONE);
		mMenuShare.setOnClickListener(this);
		mMenuCount.setText(getResources().getString(R.string.menu_bar_comment_count));
		mMenuBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));

	}

	/**
	 * The count is converted by CommonUtils.getCount and added to the total; for example
	 * loadAppToH5 passes 1, so after the first posted comment the label reads the comment string
	 * followed by " 1". It also marks the content state FINISH.
	 */
	public void setCommentCount(int CommentCount) {
		int oldCount = CommonUtils.getCount(CommentCount);
		countn = countn + oldCount;
		model.setmCommentCount(countn);
		if (mMenuCount != null) {
			mMenuCount.setText(getResources().getString(R.string.menu_bar_comment_count) + " "
					+ countn);
		}
		mContentState = ArticleActivity.CONTENT_STATE_FINISH;
	}

	private void initWebView() {
		// Clearing the container first keeps exactly one web view inside it.
		webViewContainer.removeAllViews();
		webView = new CustomTopicWebView(this);
		FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		webViewContainer.addView(webView, webParams);
		webView.setLoadPageFinishListener(new CustomTopicWebView.LoadPageFinishListener() {

			@Override
			public void status(boolean success, int webViewStatus) {
				if (mProgressLayout == null) {
					return;
				}
				// Only success with status 0 shows the page, after a 600 ms delay. Failure with
				// status 0 marks the content loaded but leaves the progress panel; any other
				// status marks an error and shows the retry panel.
				if (success && webViewStatus == 0) {
					mProgressLayout.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (webView != null) {
								if (webView.isShown() == false) {
									webView.setVisibility(View.VISIBLE);
								}
								if (webView != null) {
									// 停止loading
									appToH5cancelLoading();
									// Focus is requested only on versions older than KitKat.
									if(!AppUtil.hasKitkat()){
										webView.requestFocus();
									}
								}
							}
							mProgressLayout.setVisibility(View.GONE);

							mContentState = ArticleActivity.CONTENT_STATE_LOADED;

						}
					}, 600);

				} else {
					if (webViewStatus == 0) {
						mContentState = ArticleActivity.CONTENT_STATE_LOADED;
					} else {
						mContentState = ArticleActivity.CONTENT_STATE_ERROR;
						onErrorM();
					}
				}

			}

		});

		// The page's script handler gets the topic id as a string and the resolved tagid.
		ArticleJsHandler articleJsHandler = new ArticleJsHandler(this);
		articleJsHandler.setmArticleId("" + topicId);
		articleJsHandler.setTagid(tagid);
		webView.setIdAndType(type, tagid);
		webView.setWebType(0);
		webView.setArticleJsHandler(articleJsHandler);

	}

	/**
	 * Hides both the page and the progress and shows the retry panel; showLoading undoes this.
	 */
	private void onErrorM() {
		webViewContainer.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.GONE);
		mConnectionFailedLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Restores the page container and progress before a retry reloads the URL.
	 */
	private void showLoading() {
		startLoading();
		webViewContainer.setVisibility(View.VISIBLE);
		mConnectionFailedLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// vanish is called on the web view before every click is handled, whatever the view.
		if (webView != null)
			webView.vanish();
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.menu_share:
			if (!NetworkUtil.isNetConnected(this)) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				break;
			}
			share();
			break;
		case R.id.menu_comment:
			if (!NetworkUtil.isNetConnected(this)) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				break;
			}
			// Without a login the login flow starts and the click ends here, with nothing else
			// opened.
			if (!LoginUtil.isLogin(this)) {
				LoginUtil.loginMethod(this);
				return;
			}
			// Opens the comment input with no reply target and toggles the menu bar, only once the
			// content counts as loaded.
			if (ArticleActivity.isContentLoaded(this, getmContetnState())) {
				initCommentFragment(null);
				showOrHideMenuBar();
			}
			break;
		case R.id.menu_count:
			if (webView != null)
				webView.loadJparea();
			break;
		case R.id.discover_net_error_image:
		// Both retry views need a connection, then restore the loading view and fetch the page
		// again.
		case R.id.discover_net_error_flush_text:
			if (!NetworkUtil.isNetConnected(this)) {
				ToastUtils.instance().showTextToast(this, R.string.network_not_available);
				break;
			}
			showLoading();
			getData();
			break;
		default:
			break;
		}
	}

	private void getData() {
		if (!NetworkUtil.isNetConnected(this)) {
			ToastUtils.instance().showTextToast(this, R.string.network_not_available);
			onErrorM();
			return;
		}

		if (!StringUtil.isEmpty(topicUrl)) {
			StringBuilder builderUrl = new StringBuilder();
			builderUrl.append(topicUrl);
			if (topicUrl.contains("?"))
				builderUrl.append("&installversion=" + VivaApplication.sVersion);
			else
				builderUrl.append("?installversion=" + VivaApplication.sVersion);
			builderUrl.append("&changeWhite&changeBackground"+CommonUtils
					.getArticleThemeBackGroundColor(this));
			webView.loadUrl(builderUrl.toString());
		} else {
			onErrorM();
		}
	}

	public void startLoading() {
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		mProgressLayout.setVisibility(View.GONE);
	}

	/**
	 * Empty strings count as 0; any other value must be an integer string, because
	 * Integer.parseInt throws on anything else.
	 */
	public void betOn(String negative, String positive) {
		int negativeCount = 0;
		int positiveCount = 0;
		if (!StringUtil.isEmpty(negative))
			negativeCount = Integer.parseInt(negative);
		if (!StringUtil.isEmpty(positive))
			positiveCount = Integer.parseInt(positive);

		mPresenter.betOn(topicId, negativeCount, positiveCount);
	}

	/**
	 * The page is told the result first; a toast follows only when the presenter supplied
	 * non-empty text.
	 */
	public void betOnResult(boolean success, String toast) {
		webView.APPtoH5_determine(success);
		if (!StringUtil.isEmpty(toast))
			ToastUtils.instance().showTextToast(toast);

	}

	/**
	 * Gives the presenter the failure text shown after a bet that did not succeed.
	 */
	public String getErrorToast() {
		return getResources().getString(R.string.topic_bet_on_fail);
	}

	/**
	 * 通知H5结束loading
	 */
	private void appToH5cancelLoading() {
		webView.APPtoH5_loadshow();
	}

	/**
	 * Code 100 carries the selected contacts, which go to the comment fragment, as null when
	 * absent. Code 1001 is the file chooser result, which goes to the web view. super is still
	 * called for every code.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			List<ContactsInfo> list = null;
			Object object = null;
			if (data != null) {
				object = data.getSerializableExtra("selected_contacts");
			}
			if (object != null) {
				list = (List<ContactsInfo>) object;
			}
			if (fragment != null) {
				fragment.setCommentText(list);
			}
			break;
		case 1001:
			webView.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取分享内容
	 */
	private void share() {
		// Sharing is ignored until the content counts as loaded.
		if (!ArticleActivity.isContentLoaded(this, getmContetnState())) {
			return;
		} else {
			/* 内容提取 */
			intentToShare();
		}
	}

	private void intentToShare() {
		// The share link comes from getShareUrl and the image from a fixed H5 path; the topic id
		// and tagid also go to the share menu.
		ShareModel mSahreModel = new ShareModel(1);
		mSahreModel.setId("" + topicId);
		mSahreModel.setType("" + type);
		mSahreModel.title = title;
		mSahreModel.setContent(getResources().getString(R.string.topic_share_content));
		mSahreModel.picPath = "";
		mSahreModel.link = getShareUrl();
		mSahreModel.imageUrl = HttpAddressUtil.instance().getH5Url("images/pkShare.png");
		shareMenuFragment = ShareMenuFragment.newInstance(mSahreModel, TAG, false, tagid, "" + topicId);
		shareMenuFragment.show(getSupportFragmentManager());
	}

	private String getShareUrl() {
		if (!TextUtils.isEmpty(topicUrl)) {
			StringBuilder builderUrl = new StringBuilder(topicUrl);
			if (topicUrl.contains("?")) {
				builderUrl.append("&");
			} else {
				builderUrl.append("?");
			}
			builderUrl.append("share=true");
			builderUrl.append("&installversion=" + VivaApplication.sVersion);
			return builderUrl.toString();
		} else {
			return "";
		}
	}

	/************************* comment ************************/

	private void initCommentFragment(CommentModel comdel) {
		// The first call creates the fragment with the given reply target. Later calls reuse it
		// through showFragment, which does nothing unless isHide is true. isHide ends false either
		// way.
		if (fragment == null) {

			fragment = CommentFragment.newInstance("" + topicId, comdel);
			fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
		} else
			showFragment(comdel);
		isHide = false;
	}

	/**
	 * Each show replaces the fragment's arguments with the topic id and the current reply target.
	 */
	public void showFragment(CommentModel comdel) {
		if (fragment != null && isHide) {
			isHide = false;
			Bundle arg = new Bundle();
			arg.putString("articleId", "" + topicId);
			arg.putSerializable("model", comdel);
			fragment.setArguments(arg);
			fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
		}
	}

	/**
	 * Closes the input method, removes the fragment's view and pops the fragment back stack
	 * through AppUtil.back.
	 */
	public void hideFragment() {
		if (fragment != null && !isHide) {
			isHide = true;
			fragment.HideInputManager();
			fragment.removeView();
			AppUtil.back(getSupportFragmentManager());
		}
	}

	/**
	 * Toggles by current visibility, so callers pair it with showing or hiding the comment input
	 * to keep the bar hidden while the input is up.
	 */
	public void showOrHideMenuBar() {
		if (menuBar != null) {
			if (!menuBar.isShown())
				menuBar.setVisibility(View.VISIBLE);
			else
				menuBar.setVisibility(View.GONE);
		}
	}

	/**
	 * A non-null target either reuses the existing fragment or creates one. A null target opens
	 * nothing but still toggles the menu bar.
	 */
	public void setCommentMsg(CommentModel comdel) {
		if (fragment != null && comdel != null) {
			this.comdel = comdel;
			showFragment(this.comdel);
		} else if (comdel != null) {
			initCommentFragment(comdel);
			this.comdel = comdel;
		}
		showOrHideMenuBar();
	}

	/**
	 * Blank or whitespace-only text is rejected with a toast. type must hold an integer string for
	 * Integer.valueOf. Progress is shown until the presenter answers through one of the comment*
	 * methods.
	 */
	public void clickCommit(String content) {

		if (content == null || TextUtils.isEmpty(content.trim())) {
			ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
			return;
		}

		if (fragment == null) {
			return;
		}
		atContactsList = fragment.getAtContactsList();

		String nickName = VivaApplication.getUser(this).getmUserInfo().getNickName();

		startLoading();

		mPresenter.submitComment(content, atContactsList, Integer.valueOf(type), nickName, comdel, title, source, tagid, "" + topicId);
	}

	/**
	 * Resets everything after a finished submission: the input closes, the bar toggles back, the
	 * shared comment bar text and the @-contacts are cleared, the reply target is dropped and the
	 * fragment returns to level 1.
	 */
	private void comStateData(List<ContactsInfo> atContactsList) {
		hideFragment();
		showOrHideMenuBar();
		ArticleCommentBarNew.clearText(this);
		if (atContactsList != null)
			atContactsList.clear();
		comdel = null;
		if (fragment != null)
			fragment.setCommentLvl(1);

	}

	/**
	 * Reply fields come from comdel, with level "1" and empty ids for a top-level comment. The
	 * JSON is URL-encoded as UTF-8 before it goes to the page, and the comment count then rises by
	 * one.
	 */
	public void loadAppToH5(String commentId, String content, String nickName) {
		if (webView != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("newid", commentId);
				obj.put("time", System.currentTimeMillis());
				obj.put("content", content);
				obj.put("contentMeta", nickName);
				obj.put("lvl", comdel == null ? "1" : comdel.lvl);
				obj.put("uid", comdel == null ? "" : comdel.uid);
				obj.put("name", comdel == null ? "" : comdel.name);
				obj.put("id", comdel == null ? "" : comdel.id);
				webView.loadAppToH5(URLEncoder.encode(obj.toString(), "UTF-8"));
				setCommentCount(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void commentSuccess(String commentId, String content, String nickName) {
		// The order matters: loadAppToH5 reads comdel before comStateData sets it to null.
		loadAppToH5(commentId, content, nickName.toString());
		comStateData(atContactsList);
	}

	public void commentBanned() {
		comStateData(atContactsList);
		ToastUtils.instance().showTextToast(R.string.commentbanned);
	}

	public void commentReview() {
		comStateData(atContactsList);
		ToastUtils.instance().showTextToast(R.string.commentcannot);
	}

	/**
	 * On failure the fragment, text and reply target are kept, so the user can submit again.
	 */
	public void commentFail() {
		ToastUtils.instance().showTextToast(R.string.commentfail);
	}

	// / article webview action ////

	// 改变字体大小
	private void changeFontSize() {
		// The 100 ms delay runs the page update on the web view's queue rather than inside the
		// event call.
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.changeFontSize();
			}
		}, 100);

	}

	// 切换背景主题
	private void changeBackGround() {
		// The page, the container and the menu bar all take the same theme colour from
		// CommonUtils.
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.changeBackgroundColor();
				topicDetailContainer
						.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(TopicDetailActivity.this)));
				mMenuBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(TopicDetailActivity.this)));
			}
		}, 100);
	}

	/**
	 * When AppUtil.back returns false and the comment input is showing, back only closes the input
	 * and toggles the menu bar. When it returns true, the fragment reference is dropped and normal
	 * back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (!AppUtil.back(getSupportFragmentManager())) {
			if (fragment != null && !isHide) {
				showOrHideMenuBar();
				isHide = true;
				fragment.HideInputManager();
				fragment.removeView();
			}
		} else {
			fragment = null;
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// A topic opened from a push while the application was not running opens the home screen
		// before closing. Both flags are cleared so this happens once, and the closing transition
		// has no animation.
		if (isFromPush && !TextUtils.isEmpty(fromAction)) {
			isFromPush = false;
			fromAction = null;
			TabHome.invokeFromOdp(this);
		}
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Subscribe
	public void onEvent(VivaApplicationEvent appEvent) {
		// Events arriving after onDestroy are ignored because webView is null by then.
		if (appEvent != null && webView != null) {
			int eventId = appEvent.getEventId();
			switch (eventId) {
			case VivaEventID.LOADED:
				webView.APPtoH5_pk_load();
				break;
			case VivaEventID.READ_SETTING:
				// 0: background theme changed, 1: font size changed
				Object eventData = appEvent.getData();
				if (eventData != null && eventData instanceof EventData) {
					int currentViewId = ((EventData) eventData).getEventInt();
					if (currentViewId == 0) {
						changeBackGround();
					} else if (currentViewId == 1) {
						changeFontSize();
					}

				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The web view is detached, stopped, blanked and destroyed, then set to null, so later
		// callbacks and events that check for null skip it.
		super.onDestroy();
		if (webView != null) {
			webViewContainer.removeAllViews();
			webView.stopLoading();
			webView.loadUrl("about:blank");
			webView.removeAllViews();
			webView.destroy();

			webView = null;
		}
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Read by the click handlers and share to decide whether the content counts as loaded.
	 */
	public int getmContetnState() {
		return mContentState;
	}

	/**
	 * Overridden with an empty body, so this activity adds no status-bar padding here.
	 */
	@Override
	protected void setStatusbarPaddingTop() {
	}

}
