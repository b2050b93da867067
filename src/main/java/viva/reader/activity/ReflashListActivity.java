/*
 * Shows a list of topic blocks fetched for the id passed in the intent, with pull-to-refresh, a
 * retry view when the network fails, a share button and, in channel mode (action 104), an inline
 * feed video player laid over the list. initView reads the intent extras and either shows the
 * error view or starts HttpTask; HttpTask.onPostExecute then hands the result to sucessfull or to
 * failt. sucessfull merges blocks through setBlockList according to the server status, puts the
 * banner block first and rebuilds the adapter. mIsRefersh makes pull refreshes run one at a time:
 * it is false while a task runs and becomes true again when the task finishes, when the 60-second
 * refreshR timeout fires, or on resume. play records the playing item's position and size, and
 * onScroll moves the overlay along with the list or closes it once that item scrolls out of view.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import java.util.ArrayList;
import java.util.Iterator;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.template_view.AdBaseTemplateView;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.NetHelper;
import viva.reader.util.ScreenUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * The activity is its own click listener, XListView refresh and load-more listener, and scroll
 * listener.
 */
public class ReflashListActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
	private XListView mListView;
	private View mProgressView;

	private int type;
	/**
	 * Gates onRefresh: a pull task starts only while this is true. onPreExecute sets it false, and
	 * onPostExecute, refreshR and onResume set it back to true.
	 */
	private boolean mIsRefersh = false;
	TopicInfoListAdapter mAdapter;
	private ImageView mBack;
	/**
	 * Backs the adapter. setBlockList can replace this reference with the server's own list, so
	 * the adapter must be rebuilt afterwards, as sucessfull does.
	 */
	private ArrayList<TopicBlock> mShowBlock = new ArrayList<TopicBlock>();
	private RelativeLayout titleBar;
	private boolean isShow = false;
	private ImageView share;
	private ShareMenuFragment shareMenuFragment;
	/**
	 * Stays null until a load succeeds, and the share click does nothing while it is null.
	 */
	private String shareUrl;
	private String desc;
	private String title = "";
	private String name = "";
	private ReflashShareReceiver mShareReceiver;
	public static final String TAG = "ReflashListActivity";
	private Handler mHandler = new Handler();

	/**
	 * When the first block uses template 211, its first item's image URL is moved into
	 * template115ImgUrl and the item's own image is cleared.
	 */
	private TopicItem template115Item = null;
	private String template115ImgUrl = null;
	private String mId;
	/**
	 * Set in onCreate only when the application was not already running. Together with isFromPush,
	 * finish uses it to open the home screen.
	 */
	private String fromAction;
	private boolean isFromPush;
	// 断网重连组件
	private ViewGroup mProgressBarContainer;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	// 获取数据时间戳
	public static long timestamp;

	/**
	 * True from initView until finish.
	 */
	public static boolean reflashIsView = false;
	private LinearLayout mVideoLayout;
	/**
	 * 视频播放的小窗口
	 */
	private VivaPlayerView mVivaPlayerView;
	private VivaPlayerFeedView mVivaPlayerFeedView;
	/**
	 * 记录正在播放帖子的位置
	 */
	private int mCurrentPosition = -1;
	private Window mWindow;
	/**
	 * 频道模式下保存当前频道ID
	 */
	public Subscription mTempTagModel;
	/**
	 * statusBarHeight 状态栏高度
	 */
	int statusBarHeight;
	/**
	 * mXPosition x
	 */
	private int mXPosition;
	/**
	 * mYPosition y
	 */
	private int mYPosition;
	/**
	 * mWidth 宽
	 */
	private int mWidth;
	/**
	 * mHeight 高
	 */
	private int mHeight;
	/**
	 * The request action from the extras. doInBackground only fetches data for 104.
	 */
	private int action;
	/**
	 * Title bar height plus status bar height, computed lazily when it is still 0. It is
	 * subtracted from on-screen y values to get y values relative to the video layout.
	 */
	int topHeight;
	public static long lastgetADTim = 0;
	int lastVisibleItem = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		// This must be decided before super.onCreate, while the running flag still shows whether
		// this launch cold-started the app.
		if (!VivaApplication.isRunning) {
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(arg0);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_reflash);
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		IntentFilter intentFilter = new IntentFilter(
				"share_ani_action");
		mShareReceiver = new ReflashShareReceiver();
		registerReceiver(mShareReceiver, intentFilter);
		initView();
	}

	private void initView() {
		titleBar = (RelativeLayout) findViewById(R.id.activity_reflash_top);
		reflashIsView = true;
		mBack = (ImageView) findViewById(R.id.activity_reflash_back);
		mBack.setOnClickListener(this);
		// The extras must be present. Both invoke overloads and getIntentFromPush always put a
		// bundle.
		Bundle mBundel = getIntent().getExtras();
		isFromPush = getIntent().getBooleanExtra("content_open_from_push",
				false);

		//专题
		mId = mBundel.getString("requestid");
		type = mBundel.getInt("requesttype");
		title = mBundel.getString("title");
		action = mBundel.getInt("action");
		 // For action 104, mId must be a decimal integer, or Integer.valueOf throws
		 // NumberFormatException.
		 if(action == 104){
			 mTempTagModel = new Subscription();
			 mTempTagModel.setTagId(Integer.valueOf(mId));
		 }

		// The video layout, the window and the status bar height are only captured in channel
		// mode.
		if (mTempTagModel != null) {
			mVideoLayout = (LinearLayout) findViewById(R.id.channel_layout_video);
			mWindow = getWindow();
			statusBarHeight = getstatusBarHeight();
		}

		share = (ImageView) findViewById(R.id.activity_reflash_share);
		mProgressBarContainer = (ViewGroup) findViewById(R.id.activity_reflash_progress_container);
		mProgressView = findViewById(R.id.sign_progressbar);
		if (isShow) {
			share.setVisibility(View.GONE);
		} else {
			share.setOnClickListener(this);
		}

		mListView = (XListView) findViewById(R.id.activity_reflash_refreshlistview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setShowFooter(false);
		mListView.setOnScrollListener(this);
		// When offline at start, the error view is shown at once. Otherwise a non-pull task runs,
		// which clears the list and shows loading.
		if (!NetworkUtil.isNetConnected(this)) {
			failt();
		} else {
			task = new HttpTask(false);
			AppUtil.startTask(task, new Integer[] { action });
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_reflash_back:
			finish();
			break;
		case R.id.activity_reflash_share:
			if (shareUrl == null) {
				break;
			}
			ShareModel shareModel = new ShareModel(1);
			shareModel.setId(mId);
			shareModel.setType("6");
			// The title falls back from the intent title, to the server name, to fixed text. It is
			// written back to the field, so later shares reuse it.
			if (TextUtils.isEmpty(title)) {
				if (TextUtils.isEmpty(name)) {
					title = "请戳这个链接--来自畅读";
				} else {
					title = name;
				}
			}
			shareModel.title = title;
			if (!TextUtils.isEmpty(desc) && !desc.equals("null")) {
				shareModel.setContent(desc);
			}
			shareModel.picPath = "";
			// The link is the server share URL with query parameters appended: user id, mId,
			// action 104, type 6, the platform and the installed version.
			shareModel.link = shareUrl
					+ (shareUrl.contains("?") ? "uid=" : "?uid=")
					+ Login.getLoginId(this)
					+ "&id="
					+ mId
					+ "&action="
					+ 104
					+ "&type="
					+ 6
					+ "&platform="
					+ "android"
					+ "&installversion="
					+ VivaApplication.sVersion;
			shareModel.imageUrl = null;
			shareMenuFragment = ShareMenuFragment
					.newInstance(shareModel, TAG);
			shareMenuFragment.show(getSupportFragmentManager());
			break;
		// 顶部断网重连按钮
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			mProgressBarContainer.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			AppUtil.startTask(new HttpTask(false), new Integer[] { action });
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			break;
		}
	}

	/**
	 * isPullLoading is true for pull-to-refresh, which keeps the current rows visible during the
	 * fetch. When it is false, the list is cleared and loading is shown.
	 */
	class HttpTask extends AsyncTask<Integer, Integer, Result<TopicInfo>> {
		boolean isPullLoading;

		public HttpTask(boolean isPullLoading) {
			super();
			this.isPullLoading = isPullLoading;
		}

		@Override
		protected Result<TopicInfo> doInBackground(Integer... params) {
			HttpHelper helper = new HttpHelper();
			Result<TopicInfo> result = null;
			// Action 104 is the only request. Any other action returns null, and onPostExecute
			// then takes the failure path.
			switch (params[0]) {
			case 104:
				result = helper.getSpecialList(mId);
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			// The refresh and load-more animations stop 800 ms later instead of right away.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
			}, 800);
			// Any playing video is closed because the adapter and its rows are about to be
			// replaced.
			if (mTempTagModel != null) {
				closePlayer();
			}
			mIsRefersh = true;
			// The task finished, so the 60-second timeout that onRefresh scheduled is cancelled.
			mHandler.removeCallbacks(refreshR);
			if (result != null && result.getData() != null) {
				sucessfull(result, false);
			} else {
				failt();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// On non-pull loads, an adapter over the cleared list is installed so that old rows
			// disappear at once.
			if (!isPullLoading) {
				mShowBlock.clear();
				mAdapter = new TopicInfoListAdapter(ReflashListActivity.this, mShowBlock, "");
				mListView.setAdapter(mAdapter);
				mListView.setPullLoadEnable(false);
			}
			if (!isPullLoading) {
				// The list's own loading indicator is used only when the centre progress view is
				// not already showing.
				if (!mProgressView.isShown())
					mListView.startLoading();
			}
			mIsRefersh = false;
			super.onPreExecute();
		}

	}

	/**
	 * Hides the first-load progress, stores the share data, merges the new blocks, puts a banner
	 * first, rebuilds the adapter and shows the empty placeholder when nothing is left.
	 */
	private void sucessfull(Result<TopicInfo> result, boolean ispull) {
		if (mProgressView.isShown()) {
			mProgressBarContainer.removeAllViews();
			mProgressView.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
		}

		if (result.getData() == null) {
			return;
		}

		if (ispull) {
			mShowBlock.clear();
			mListView.setPullLoadEnable(false);
		}
		if (result.getData() == null) {
			mAdapter = new TopicInfoListAdapter(this, mShowBlock, "");
			mListView.setAdapter(mAdapter);
			if (NetworkUtil.isNetConnected(this)) {
				ToastUtils.instance().showTextToast(this,
						R.string.network_not_available);
			}
			return;
		}
		shareUrl = result.getData().getShareUrl();
		desc = result.getData().getDesc();
		if(result.getData()!=null){
			timestamp = result.getData().getTimestamp();			
		}
		// Status 0 means full replacement: the list is cleared and setBlockList then takes the new
		// list.
		if (result.getData() != null && result.getData().getStatus() == 0) {
			mShowBlock.clear();
		}
		setBlockList(result.getData().getTopicBlockList(), result.getData()
				.getStatus());

		// Handles template 211 when it is the first block; the image URL it stores is kept in
		// template115ImgUrl.
		if (mShowBlock.size() > 0) {
			TopicBlock block = mShowBlock.get(0);
			if (block.getTemplate() == 211) {
				if (block.getTopicItems() != null && block.getTopicItems().size() > 0) {
					template115Item = block.getTopicItems().get(0);
					template115ImgUrl = template115Item.getImg();
					template115Item.setImg("");
				}
			}
		}

		// The banner is added only on status 0 with a nonzero template. It goes in at index 0, so
		// it comes before every block, including a template 211 block.
		if (result.getData() != null && result.getData().getBannerBlock() != null
				&& result.getData().getBannerBlock().getTemplate() != 0
				&& result.getData().getStatus() == 0) {
			mShowBlock.add(0, result.getData().getBannerBlock());
		}
		// A new adapter is created each time because mShowBlock may now be a different list
		// object.
		mAdapter = new TopicInfoListAdapter(this, mShowBlock, "");
		mListView.setAdapter(mAdapter);
		if (mShowBlock.isEmpty()) {
			noMessage(action);
		}
		name = result.getData().getName();
	}

	/**
	 * If rows are already shown, they are kept and only a toast appears when offline. Otherwise
	 * the progress area is replaced by an error view whose image and text are wired to the retry
	 * case in onClick.
	 */
	private void failt() {
		if (!NetworkUtil.isNetConnected(this)) {
			if (mShowBlock.size() > 0) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
		if (mShowBlock.size() > 0)
			return;
		// Old children are removed first so that repeated failures do not stack error views.
		mProgressBarContainer.removeAllViews();
		share.setVisibility(View.GONE);
		if (mProgressView.isShown()) {
			mProgressView.setVisibility(View.GONE);
			mProgressBarContainer.setVisibility(View.VISIBLE);
		}
		View errorView = getLayoutInflater().inflate(
				R.layout.net_connection_failed, mProgressBarContainer, false);
		netConnectionFailedImg = (ImageView) errorView
				.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) errorView
				.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		mProgressBarContainer.addView(errorView);
		mProgressBarContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示无内容提示
	 * 
	 * @param hint
	 *            请求的 action，为 104 时显示频道无内容文案
	 */
	public void noMessage(int hint) {
		// The placeholder is inflated without a parent and then added to the list's parent as its
		// empty view. When hint is not 104, the layout's default text stays.
		RelativeLayout nomessRelativeLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.channel_no_message, null);
		TextView nomessTextView = (TextView) nomessRelativeLayout
				.findViewById(R.id.comment_nomessage);
		if (hint == 104) {
			nomessTextView.setText(R.string.channel_no_mess);
		}
		// The previous empty view is removed so that repeated empty results do not stack
		// placeholders.
		View oldEmptyView = mListView.getEmptyView();
		if (oldEmptyView != null) {
			((ViewGroup) mListView.getParent()).removeView(oldEmptyView);
		}
		((ViewGroup) mListView.getParent()).addView(nomessRelativeLayout);
		mListView.setEmptyView(nomessRelativeLayout);
	}

	public class ReflashShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A section share task is counted only when the broadcast carries a non-empty
			// section_id.
			if (("share_ani_action".equals(intent
					.getAction()))) {
				String section_id = intent.getStringExtra("section_id");
				if (TextUtils.isEmpty(section_id)) {
					return;
				} else {
					CommonUtils.getCommonInstance().countTask(
							ReflashListActivity.this,
							CommonUtils.TaskType.task_section_share, section_id);
				}
			}
		}
	}

	/**
	 * This overload puts no requesttype, so initView reads 0 for type.
	 */
	public static void invoke(Context context, int requestion_id, String id,
			boolean isFromOdp, String title) {
		Intent intent = new Intent();
		intent.setClass(context, ReflashListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestid", id);
		bundle.putInt("action", requestion_id);
		bundle.putBoolean("isfromodp", isFromOdp);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public static void invoke(Context context,int requesttype, String id,
			boolean isFromOdp, String title,int requestion_id) {
		Intent intent = new Intent();
		intent.setClass(context, ReflashListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestid", id);
		bundle.putInt("requesttype", requesttype);
		bundle.putBoolean("isfromodp", isFromOdp);
		bundle.putString("title", title);
		bundle.putInt("action", requestion_id);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * No title is put, so the share title falls back to the server name. NEW_TASK lets a
	 * non-activity context start the activity.
	 */
	public static Intent getIntentFromPush(Context context,
			int requestion_action, String id, boolean isFromOdp) {
		Intent intent = new Intent(context, ReflashListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("requestid", id);
		bundle.putInt("action", requestion_action);
		bundle.putBoolean("isfromodp", isFromOdp);
		intent.putExtras(bundle);
		return intent;
	}

	private HttpTask task = null;

	@Override
	public void onRefresh(XListView view) {
		if (!NetworkUtil.isNetConnected(this)) {
			mListView.stopRefresh();
			return;
		}

		// Only one pull refresh can run at a time. refreshR fires after 60 seconds to stop the
		// header and cancel the task if it has not finished, and onPostExecute removes it first
		// when the task completes.
		if (mIsRefersh) {
			mIsRefersh = false;
			task = new HttpTask(true);
			AppUtil.startTask(task, new Integer[] { action });
			mHandler.postDelayed(refreshR, 60 * 1000);
		}
	}

	/**
	 * Releases the refresh gate and cancels the running task, if it is not already cancelled, when
	 * a pull refresh times out.
	 */
	private Runnable refreshR = new Runnable() {
		@Override
		public void run() {
			mListView.stopRefresh();
			mIsRefersh = true;
			if (task != null) {
				if (!task.isCancelled()) {
					task.cancel(true);
					task = null;
				}
			}
		}
	};

	@Override
	public void onLoadMore(XListView view) {
		if (mId == null || TextUtils.isEmpty(mId))
			return;
		// An id of -2 opens the home tab instead. Any other id scrolls to the top and reloads with
		// a non-pull task, unless a pull refresh is in progress.
		if(Integer.valueOf(mId)==-2){
			TabHome.invoke(ReflashListActivity.this, false);
		}else{
		if (mListView.getAdapter() != null
				&& mListView.getAdapter().getCount() > 0) {
			mListView.setSelection(0);
			if (!mListView.mPullRefreshing) {
				AppUtil.startTask(new HttpTask(false), new Integer[] { action });
			}
		}
		}
	}

	// status 为 1 时把新数据插到首项之后，为 -1 时忽略，其余情况替换整个列表
	private void setBlockList(ArrayList<TopicBlock> values, int status) {
		// A null list or status -1 leaves the current blocks untouched.
		if (values == null) {
			return;
		}
		if (status == -1) {
			return;
		}
		Iterator<TopicBlock> iterator = values.iterator();
		// Example: with mShowBlock [A,B] and values [x,y], x goes in at 1 giving [A,x,B], then y
		// at 1 giving [A,y,x,B]. New blocks therefore end up after the first one in reverse order.
		// iterator.remove also empties values.
		if (status == 1) {
			while (iterator.hasNext()) {
				if (mShowBlock.size() > 0) {
					mShowBlock.add(1, iterator.next());
				} else {
					mShowBlock.add(0, iterator.next());
				}
				iterator.remove();
			}
		} else {
			// Here mShowBlock becomes the server's list object itself.
			mShowBlock = values;
		}

	}

	@Override
	public void finish() {
		// A push-opened instance that cold-started the app opens the home screen on leaving, and
		// the flags are cleared so this happens only once.
		if (isFromPush && !TextUtils.isEmpty(fromAction)) {
			isFromPush = false;
			fromAction = null;
			TabHome.invokeFromOdp(ReflashListActivity.this);
		}
		if (template115Item != null) {
			template115Item = null;
		}
		if (mShowBlock != null)
			mShowBlock.clear();
		reflashIsView = false;
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// In feed full screen, back zooms the player out instead of leaving the screen.
		if (VideoHelper.isFeedFullScreen) {
			if (mVivaPlayerView != null) {
				mVivaPlayerView.zoomIn();
				return;
			}
		}
		if (shareMenuFragment != null) {
			if (shareMenuFragment.isShow) {
				shareMenuFragment.getFragmentManager().popBackStack();
				return;
			}
		}
		// When AppUtil.back returns false, the fragment back stack is popped. When it returns
		// true, the activity finishes.
		if (!AppUtil.back(getSupportFragmentManager())) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with firstVisibleItem 3 and visibleItemCount 5, lastVisibleItem is 7.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// Ad feed video is stopped on every scroll callback, before the inline player checks.
		stopVideo();
		if (mCurrentPosition == -1) {
			return;
		}
		if (VideoHelper.isFeedFullScreen) {
			return;
		}
		if (mVivaPlayerFeedView == null) {
			return;
		}
		if (mTempTagModel != null) {
			int location[] = new int[2];
			mVivaPlayerFeedView.getLocationOnScreen(location);
			if (topHeight == 0) {
				topHeight = getTitleBar()
						+ ScreenUtil.getStatusHeight(ReflashListActivity.this);
			}
			int xPosition = location[0];
			// y is measured below the title and status bars, the same coordinate that play stores.
			int yPosition = location[1] - topHeight;

			reLayoutPlayerView(mWidth, mHeight, yPosition, xPosition);
			// Positions are compared shifted by one. With first 3 and last 7, positions 2 to 6
			// keep the player, and any other position closes it.
			if (mCurrentPosition >= firstVisibleItem - 1
					&& mCurrentPosition <= lastVisibleItem - 1) {

			} else {
				closePlayer();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsRefersh = true;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		VideoHelper.isADFullScreen = false;
		if (mVivaPlayerView != null) {
			VivaPlayerInstance.onViewResume();
		}
		// A one-time notice on mobile data in channel mode. Clearing the config flag stops it from
		// showing again.
		if (VivaApplication.config.isFeedLive4GShow && mTempTagModel != null) {
			if (NetHelper.getNetType(this).equals("mobile")) {
				VivaApplication.config.isFeedLive4GShow = false;
				ToastUtils.instance().showTextToast(this, "正在使用移动数据网络");
			}
		}
	}

	@Override
	protected void onPause() {
		if (mVivaPlayerView != null) {
			VivaPlayerInstance.onViewPause();
		}
		stopVideo();
		super.onPause();
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for request code 200 shows the recommendation toast.
		if (resultCode == Activity.RESULT_OK && requestCode == 200) {
			ToastUtils.instance().showTextToast(this,
					R.string.topic_tuijian);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration done in onCreate.
		unregisterReceiver(mShareReceiver);
		VivaPlayerInstance.onViewDestroy();
		super.onDestroy();
	}

	public String getSectionId() {
		return mId;
	}

	/**
	 * 开始播放
	 */
	public void play(VivaPlayerFeedView vivaPlayerFeedView, VivaVideo mVivaVideo) {
		if (mVivaVideo == null) {
			return;
		}
		this.mVivaPlayerFeedView = vivaPlayerFeedView;
		closePlayer();
		mCurrentPosition = mVivaVideo.position;
		if (topHeight == 0) {
			topHeight = getTitleBar()
					+ ScreenUtil.getStatusHeight(ReflashListActivity.this);
		}
		mWidth = mVivaVideo.width;
		mHeight = mVivaVideo.height;
		mXPosition = mVivaVideo.xPosition;
		// Example: a screen y of 500 with topHeight 200 gives 300. This value is written back into
		// the video so that VideoHelper.play receives the same coordinate.
		mYPosition = mVivaVideo.yPosition - topHeight;
		mVivaVideo.yPosition = mYPosition;

		// The player view is created on the first play and then reused from the layout.
		if (mVideoLayout.getChildCount() == 0) {
			mVivaPlayerView = new VivaPlayerView(this, true);
			mVideoLayout.addView(mVivaPlayerView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mVideoLayout.setEnabled(false);
		}
		VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;

		// mId must be a decimal integer here, or Integer.parseInt throws.
		VideoHelper.play(mVivaVideo, mVivaPlayerView, this, mVideoLayout,
				mWindow, Integer.parseInt(mId));

	}

	/**
	 * 关闭播放器
	 */
	public void closePlayer() {
		mCurrentPosition = -1;
		VideoHelper.closePlayer(this, mWindow, mVideoLayout, mVivaPlayerView);
	}

	/**
	 * The top of the window's visible display frame is used as the status bar height.
	 */
	private int getstatusBarHeight() {
		Rect frame = new Rect();
		mWindow.getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public void forwardDetail(int sectionID, TopicItem mTopicItem) {
		VideoHelper.forwardDetail(sectionID, mTempTagModel, mTopicItem, this,
				mVideoLayout, mVivaPlayerView, mWindow, mCurrentPosition);
		// After forwarding to the detail screen, no inline video is tracked.
		mCurrentPosition = -1;
	}

	/**
	 * Returns 0 when there is no title bar; otherwise the measured height, which is 0 before
	 * layout.
	 */
	public int getTitleBar() {
		if (titleBar == null) {
			return 0;
		}
		return titleBar.getMeasuredHeight();
	}

	private void reLayoutPlayerView(int videoWidth, int videoHeight,
			int yPosition, int xPosition) {
		VideoHelper.reLayoutPlayerView(videoWidth, videoHeight, yPosition,
				xPosition, mVideoLayout);
	}

	/**
	 * Stops and releases the adapter's ad feed video unless the ad is in full screen.
	 */
	public void stopVideo() {
		if (mAdapter != null) {
			View mAdView = mAdapter.getAdFeedView();
			if (mAdView != null) {
				if (mAdView instanceof AdBaseTemplateView) {
					if(!VideoHelper.isADFullScreen){						
						((AdBaseTemplateView) mAdView).stopVideo();
						mAdapter.destoryFeedView();
					}
				}
			}
		}
	}

	/**
	 * Returns the stored position plus one, so the idle value -1 is reported as 0.
	 */
	public int getmCurrentPosition() {
		return mCurrentPosition + 1;
	}

	public void setmCurrentPosition(int mCurrentPosition) {
		this.mCurrentPosition = mCurrentPosition;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}
	public void showTitleBar() {
		titleBar.setVisibility(View.VISIBLE);
	}

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}
}
