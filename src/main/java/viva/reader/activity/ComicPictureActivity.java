/*
 * Shows one comic chapter as a swipeable pager of image pages followed by one extra "more" page,
 * with a title bar, a page counter, a bottom menu and a comment bar. onCreate reads the extras
 * that genIntent writes, then starts HttpTask to fetch the chapter detail, and onSucceed builds
 * PictureAdapter from the returned items. HttpCountTask separately fills the comment count and the
 * comment preview list in newModel. The fields items, mGalleryMeta and comic are shared by paging,
 * sharing, image saving and commenting, so those actions assume a successful load. The class also
 * starts and stops ComicDownloadService with screen on/off and the home key, and shows a bottom
 * popup when that service broadcasts "ComicDownloadService", persisting a close flag in
 * SharedPreferences so the service and popup stay off once the user closes them.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.comic.ComicArticleMoreFragment;
import viva.reader.fragment.comic.ComicPicturePageFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.comic.ChapterDetail;
import viva.reader.meta.comic.ChapterDetailModel;
import viva.reader.meta.comic.ChapterItem;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.NewestListItem;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.receiver.ScreenListener;
import viva.reader.service.ComicDownloadService;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.ComicDownLoadUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.CommonUtils.CommonAction;
import viva.reader.util.CommonUtils.TaskType;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.ScreenManager;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.CustomViewPager;
import viva.reader.widget.ToastUtils;
import viva.reader.zoom.ImageViewTouch;

/**
 * 漫画图片阅读页
 */
public class ComicPictureActivity extends BaseFragmentActivity implements View.OnClickListener,
		Animation.AnimationListener, ViewPager.OnPageChangeListener, View.OnTouchListener {

	/**
	 * Set by PictureAdapter.getItem when the extra last page is created, and null until then,
	 * which is why showAnimation, setHotNum, pauseMusic and quitArticleActivity check it first.
	 */
	public ComicArticleMoreFragment mArticleMoreFragment;
	private ViewGroup mProgressBarContainer;
	private CustomViewPager mViewPager;
	private String mArticleId;
	private String mArticleType;
	private String mTagId;
	/**
	 * Zero-based index of the page shown in the counter; setPageNum writes it and onSucceed
	 * re-applies it, which is 0 on a first load.
	 */
	private int mPageNum;
	private RelativeLayout relaLayout;
	private LinearLayout bottom_bar_container;
	private TextView tvTitle;
	private TextView tvPagenum;
	/**
	 * Chapter detail from the last successful load, and null before it; intentToShare and the
	 * collect click check for null, while setPageNum and intentToComment need it to be set.
	 */
	private ChapterDetail mGalleryMeta;
	private boolean first = true;

	private RelativeLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	/**
	 * True after onCreate, so the first onResume skips the comment recount and the service check
	 * that onCreate has just done.
	 */
	private boolean isFirst;

	/**
	 * finish routes to the home tab only when this holds a non-empty action and the page was
	 * opened from a push.
	 */
	private String fromAction;
	private TextView mMenuComment_count;
	private CollectMenu mMenuCollect;
	/** 评论内容 */
	private ViewGroup comment_Bar;
	private ArticleCommentBar mArticleCommentBar;
	/**
	 * Comment preview list filled by HttpCountTask and handed to CommentActivity by
	 * intentToComment.
	 */
	public CommentListNewModel newModel = new CommentListNewModel();
	private PictureAdapter mAdapter;
	public static final String KEY_ID = "id";
	public static final String KEY_TYPE = "type";
	/** 动漫信息 */
	private Comic comic;
	private String comicId;
	private boolean isFromZQ;
	private Intent intent;
	private ChapterDetailModel chapterDetailModel;
	/**
	 * One ChapterItem per image page, set in onSucceed; PictureAdapter takes its page count from
	 * this list's size.
	 */
	private ArrayList<ChapterItem> items;
	/**
	 * Copied into the global VivaApplication.newestList when the chapter loads and again in
	 * onDestroy.
	 */
	private ArrayList<NewestListItem> newestList;
	private HttpTask httpTask;
	public static final String TAG = "ComicPictureActivity";
	public PopupWindow popupwindow;
	private View parent;
	private Button btnDownLoad, btnDownColse;
	// 是否已经关闭手机桌面显示
	private boolean isClose = false;

	/**
	 * Chapter position from the "position" extra, defaulting to 0; it is saved with the read info
	 * and passed to the more page.
	 */
	private int positionChapter;
	private boolean hasExpand;
	private int countn;
	private boolean isFromPush;
	// 是否从画报页面跳转过来
	private boolean fromPictureActiity;
	/**
	 * True only while broadcastReciver is registered; it guards every unregisterReceiver call,
	 * because unregistering a receiver that is not registered throws.
	 */
	private boolean isregisterReceiver;
	/**
	 * Written by the background check in onCreate and read in onSucceed, so the collect icon is
	 * marked only if that check finished before the chapter load returned.
	 */
	private boolean isCollected;
	/**
	 * Static, so it is shared by every instance of this activity; quitArticleActivity writes the
	 * heat into it and then clears it.
	 */
	private static TopicItem mOrgItem;
	/**
	 * Item from the "topic_item" extra; quitArticleActivity compares its id with mOrgItem.
	 */
	private TopicItem mChangeItem;

	// 加载成功
	private void onSucceed(Result<ChapterDetailModel> result) {
		// The comment bar is revealed before the data is read; the rest of the layout is shown
		// further down.
		comment_Bar.setVisibility(View.VISIBLE);
		if (isCollected) {
			mMenuCollect.setCollected(true, true);
		}
		// HttpTask.onPostExecute calls this only when result.getData() is non-null.
		chapterDetailModel = result.getData();
		mGalleryMeta = chapterDetailModel.getDetail();
		items = chapterDetailModel.getItems();
		newestList = chapterDetailModel.getNewestList();
		// Clearing and refilling keeps the same global list object while its content is replaced
		// by this chapter's newest list.
		VivaApplication.newestList.clear();
		VivaApplication.newestList.addAll(newestList);

		// The adapter must be built after items is assigned, because its constructor reads
		// items.size().
		mAdapter = new PictureAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// When countTask returns false, the read reward animation is played.
		if (!CommonUtils.getCommonInstance().countTask(this, TaskType.task_read)) {
			showPicAnimation(CommonAction.common_read);
		}
		bottom_bar_container.setVisibility(View.VISIBLE);
		relaLayout.setVisibility(View.VISIBLE);
		netFailedLayout.setVisibility(View.GONE);
		mProgressBarContainer.setVisibility(View.GONE);

		// For example, with mPageNum 0 and a detail count of 20, the counter reads "1 / 20".
		setPageNum(mPageNum);
		String title = mGalleryMeta.getTitle();
		if (title == null) {
			title = ""; // 防止空
		}
		tvTitle.setText(title);
	}

	/**
	 * Shows the retry layout; the retry case in onClick hides it again and restarts both tasks.
	 */
	private void onError() {
		netFailedLayout.setVisibility(View.VISIBLE);
		mProgressBarContainer.setVisibility(View.GONE);
		bottom_bar_container.setVisibility(View.GONE);
		relaLayout.setVisibility(View.GONE);
	}

	/**
	 * The extra keys written here ("id", "type", "from", "tagid", "comicId", "position",
	 * "isFromZQ" and "comic") must match the keys onCreate reads. The Comic travels serialized
	 * inside a Bundle.
	 */
	public static Intent genIntent(Context context, String articleId, String articleType, boolean isFromPictureActiity,
			String tagId, String comicId, Comic comic, int position,boolean isFromZQ) {
		Intent intent = new Intent(context, ComicPictureActivity.class);
		intent.putExtra("id", articleId);
		intent.putExtra("type", articleType);
		intent.putExtra("from", isFromPictureActiity);
		intent.putExtra("tagid", tagId);
		intent.putExtra("comicId", comicId);
		intent.putExtra("position", position);
		intent.putExtra("isFromZQ", isFromZQ);
		Bundle bundle = new Bundle();
		bundle.putSerializable("comic", comic);
		intent.putExtras(bundle);
		return intent;
	}

	public static void invoke(Context context, String articleId, String articleType, boolean isFromPictureActiity,
			String tagId, String comicId, Comic comic, int position,boolean isFromZQ) {
		Intent intent = genIntent(context, articleId, articleType, isFromPictureActiity, tagId, comicId, comic,
				position,isFromZQ);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate, and the intent's action read further down replaces the
		// value.
		if (!VivaApplication.isRunning) {
			fromAction = "viva.intent.action.odp_view";
		}

		super.onCreate(savedInstanceState);
		parent = LayoutInflater.from(this).inflate(R.layout.activity_comic_picture, null);
		setContentView(parent);
		ScreenManager.addActivityPic(this);
		mAniGold = (LinearLayout) this.findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) this.findViewById(R.id.me_bottom_animation_experence);
		mGoldNum = (TextView) this.findViewById(R.id.me_layout_ani_gold_number);
		mExpNum = (TextView) this.findViewById(R.id.me_layout_ani_exp_number);
		// Paired with the unregisterReceiver call at the start of onDestroy; this receiver plays
		// the share reward animation.
		IntentFilter filter = new IntentFilter("share_ani_action");
		mAniReceiver = new PicAnimationReceiver();
		this.registerReceiver(mAniReceiver, filter);
		Intent intent = this.getIntent();
		fromAction = intent.getAction();
		mArticleId = intent.getStringExtra(KEY_ID);
		mArticleType = intent.getStringExtra(KEY_TYPE);
		fromPictureActiity = intent.getBooleanExtra("from", false);
		isFromPush = intent.getBooleanExtra("content_open_from_push", false);
		mTagId = intent.getStringExtra("tagid");
		comicId = intent.getStringExtra("comicId");
		positionChapter = intent.getIntExtra("position", 0);
		comic = (Comic) intent.getSerializableExtra("comic");
		isFromZQ = intent.getBooleanExtra("isFromZQ", false);
		// Reset here so that registerReceiver, called later in onCreate, is the only thing that
		// sets it to true.
		isregisterReceiver = false;
		mChangeItem = (TopicItem) intent.getSerializableExtra("topic_item");

		relaLayout = (RelativeLayout) findViewById(R.id.title_container);
		tvTitle = (TextView) findViewById(R.id.title);
		tvPagenum = (TextView) findViewById(R.id.page_index);

		netFailedLayout = (RelativeLayout) findViewById(R.id.net_connection_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
		bottom_bar_container = (LinearLayout) findViewById(R.id.bottom_bar_container);
		// INVISIBLE keeps the bar's layout space until onSucceed makes it visible.
		bottom_bar_container.setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		mMenuComment_count = (TextView) findViewById(R.id.magazine_comment_count);
		mMenuComment_count.setVisibility(View.GONE);

		mMenuCollect = (CollectMenu) this.findViewById(R.id.collect);
		mMenuCollect.setOnClickListener(this);

		findViewById(R.id.download).setOnClickListener(this);

		boolean type = fromPictureActiity;

		mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
		// The activity itself handles page selection and touches; onTouch hides the soft keyboard.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnTouchListener(this);

		// The comment bar must exist before HttpCountTask finishes, because its onPostExecute
		// calls setCommentCount on mArticleCommentBar.
		setCommentBar();
		httpTask = new HttpTask();
		AppUtil.startTask(httpTask);
		// Runs off the UI thread. If comicId is in the collection list and has no un-collect
		// record, isCollected becomes true. If it is in the list and also has an un-collect
		// record, isCollected becomes false. If it is not in the list, the field is left
		// unchanged.
		AppUtil.startUnImportTask(new Runnable() {

			@Override
			public void run() {
				List<String> list = CollectionUtil.checkIsCollection(ComicPictureActivity.this);
				if (list != null && list.contains(comicId)) {
					if (DAOFactory.getUnCollectDAO().selectUnCollect(comicId)) {
						isCollected = false;
					} else {
						isCollected = true;
					}
				}
			}

		});
		// The comment count is fetched only when a network connection is present; onResume repeats
		// the fetch under the same condition.
		if (NetworkUtil.isNetConnected(this)) {
			AppUtil.startTask(new HttpCountTask(), new Void[0]);
		}

		// 设备IMEI，用户ID，漫画ID，章节，章节位置
		saveReadInfo();
		isStartService();
		registerReceiver();

		// 监听屏幕的开屏和息屏状态
		registerScreenListenerReceiver();
		//监听Home键
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		isFirst = true;
		// Reports the read without waiting for a result; no result is read here.
		new HttpHelper().reportRead(mArticleId, mArticleType, "");
	}

	/**
	 * Created in registerScreenListenerReceiver and released in onDestroy.
	 */
	private ScreenListener mScreenListener;

	/**
	 * Starts the download service only when it is not already running and the persisted close flag
	 * is false, and records the start time only in that case. For example, with the flag false and
	 * the service stopped, it starts the service and stores the current time.
	 */
	private void isStartService() {
		isClose = SharedPreferencesUtil.getComicClose(this);
		intent = new Intent(this, ComicDownloadService.class);
		// 判断服务是否正在运行

		if (!ComicDownLoadUtil.isServiceRunning(this, "viva.reader.service.ComicDownloadService") && !isClose) {
			startService(intent);
			SharedPreferencesUtil.setComicCurrentTime(this, DateUtil.getCurrentTime());
		}
	}

	/**
	 * 保存用户的阅读信息
	 */
	private void saveReadInfo() {
		// 获取机器的IMEI
		String iMEI = DeviceUtil.getIMEI(this);
		// 获取用户的id
		int userId = Login.getLoginId(this);
		// The numeric login id is passed as a string, together with the device id, the comic, the
		// chapter and the chapter position.
		ComicDownLoadUtil.setData(this, iMEI, String.valueOf(userId), comicId, mArticleId, positionChapter);
	}

	/**
	 * Loads the chapter detail for comicId and mArticleId; a null result or null data leads to
	 * onError, and anything else leads to onSucceed.
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<ChapterDetailModel>> {

		@Override
		protected Result<ChapterDetailModel> doInBackground(Void... params) {
			return new HttpHelper().getChapterDetail(comicId, mArticleId);
		}

		@Override
		protected void onPostExecute(Result<ChapterDetailModel> result) {
			// The progress view is hidden in both outcomes.
			mProgressBarContainer.setVisibility(View.GONE);
			if (result == null || result.getData() == null) {
				onError();
			} else {
				onSucceed(result);
			}
		}
	}

	/**
	 * Fetches the comment total and a short preview list. Only the count and the list items are
	 * used.
	 */
	class HttpCountTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			return new HttpHelper().getCommentList(mArticleId, mArticleType, "1", "1", 3);
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			// On a failed request the count passed on is 0, and newModel keeps whatever list it
			// already had.
			int count = 0;
			if (result != null && result.getData() != null) {
				count = result.getData().getCommentCount();
				newModel.setListNewModelItems(result.getData().getListNewModelItems());
			}
			ComicPictureActivity.this.setCommentCount(count);
		}

	}

	public String getArticleId() {
		return mArticleId;
	}

	public String getArticleType() {
		return mArticleType;
	}

	// 设置评论中的评论数量
	public void setCommentCount(int countn) {
		if (countn == 0) {
			this.countn = 0;
		} else if (countn > 1000000) {
			this.countn = 1000000;
		} else if (countn < 1000000) {
			this.countn = countn;
		}
		mArticleCommentBar.setCount(countn);
	}

	@Override
	public void finish() {
		quitArticleActivity();
		if (isFromPush && !TextUtils.isEmpty(fromAction)) {
			isFromPush = false;
			fromAction = null;
			TabHome.invokeFromOdp(this);
		}
		super.finish();
		CommentActivity.clearUserInput(this);
	}

	@Override
	public void onClick(View v) {
		// Click dispatch for the title bar, the bottom menu, the retry views, the comment bar and
		// the download popup, whose buttons are given this listener in initPopWindowView.
		switch (v.getId()) {
		// If the download popup is showing, back only closes it and persists the close flag;
		// otherwise it finishes the activity. In both cases the popup receiver is unregistered
		// first.
		case R.id.back:
			if (isregisterReceiver) {
				unregisterReceiver();
			}
			if (popupwindow != null && popupwindow.isShowing()) {
				isClose = true;
				popupwindow.dismiss();
				popupwindow = null;
				SharedPreferencesUtil.setComicClose(this, true);
			} else {
				finish();
			}

			break;
		case R.id.share:
			if (isregisterReceiver) {
				unregisterReceiver();
			}
			intentToShare(false, 0);
			break;
		case R.id.download:
			// Saving is allowed only once VivaApplication.isFinish reports that the content has
			// finished loading.
			if (VivaApplication.isFinish) {
				saveImage();
			} else {
				ToastUtils.instance().showTextToast("请等待内容加载完成");
			}

			break;
		case R.id.comment_menu_commit_num_l:
			intentToComment(false);
			mArticleCommentBar.HideInputManager();
			if (isregisterReceiver) {
				unregisterReceiver();
			}
			break;
		case R.id.comment_menu_commit:
			clickCommit();
			break;

		// Retry cancels any running detail task before starting a new one, so only the newest
		// request updates the views; it also refetches the comment count.
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if (NetworkUtil.isNetConnected(this)) {
				if (httpTask != null) {
					httpTask.cancel(true);
				}
				httpTask = new HttpTask();
				AppUtil.startTask(httpTask);
				AppUtil.startTask(new HttpCountTask(), new Void[0]);//获取评论总条数
				netFailedLayout.setVisibility(View.GONE);
				mProgressBarContainer.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		case R.id.collect:
			// Toggles the collect state; the reward animation plays only when the menu ends up
			// collected, with both labels set to "+1".
			if (mGalleryMeta != null) {
				boolean isCollected = mMenuCollect.isCollected();
				CommonUtils.handleCollect(this, mMenuCollect, !isCollected, comicId, String.valueOf(mGalleryMeta
						.getType()), true, 1, mTagId);
			}

			if (mMenuCollect.isCollected()) {
				mGoldNum.setText("+1");
				mExpNum.setText("+1");
				showPicAnimation(CommonAction.common_collect);
			}
			break;
		case R.id.share_picture:
			intentToShare(false, 0);
			break;
		// Dismisses the popup, persists the close flag, opens the web page, and stops the download
		// service.
		case R.id.pop_comic_down_btn:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
				SharedPreferencesUtil.setComicClose(this, true);
			}
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://www.u17.com/z/app/mobile/changdu_index.html");
			startActivity(intent);
			//停止服务
			stopService(new Intent(this,ComicDownloadService.class));
			break;

		// The close button acts only while the popup is showing: it persists the close flag,
		// unregisters the popup receiver and stops the service.
		case R.id.pop_comic_down_btnclose:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
				SharedPreferencesUtil.setComicClose(this, true);
				unregisterReceiver();
				//停止服务
				stopService(new Intent(this,ComicDownloadService.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the pager's current index into items. onPageSelected disables the download button on
	 * the extra last page, whose index equals items.size() and has no entry in items.
	 */
	private void saveImage() {
		int currentItem = mViewPager.getCurrentItem();
		String urlimage = items.get(currentItem).getImg();

		VPlayerGalleryActivity.saveImg(this, GlideUtil.getImageCacheFile(urlimage).getAbsolutePath(), urlimage);
	}

	/**
	 * Builds a share model titled "《comic name》chapter title", using the first page image as the
	 * picture and the comic description as the content when it is non-empty. With isSent true it
	 * shares directly to shareToMediaType; otherwise it opens the share menu. It needs comic to be
	 * non-null and returns without doing anything when items is empty.
	 */
	public void intentToShare(boolean isSent, int shareToMediaType) {
		if (mGalleryMeta == null) {
			ToastUtils.instance().showTextToast(R.string.data_error);
			return;
		}
		ShareModel shareModel = new ShareModel(1);
		shareModel.setId(mGalleryMeta.getId());
		shareModel.setType(String.valueOf(mGalleryMeta.getType()));
		shareModel.title = "《" + comic.getName() + "》" + mGalleryMeta.getTitle(); // 动漫名称和章节标题
		ArrayList<ChapterItem> items = this.items;
		if (items.size() <= 0) {
			return;
		}
		if (!TextUtils.isEmpty(comic.getDescription())) {
			shareModel.setContent(comic.getDescription()); // 动漫描述
		}
		String imgUrl = items.get(0).getImg();
		// The picture path is the local cache file of the first image; the remote URL is also kept
		// in imageUrl.
		shareModel.picPath = GlideUtil.getImageCacheFile(imgUrl).getAbsolutePath();
		HttpHelper helper = new HttpHelper();
		// The link is obtained from HttpHelper on the calling thread, before either share path
		// runs.
		String link = helper.getComicShare(comicId, mGalleryMeta.getId());
		shareModel.link = link;
		shareModel.imageUrl = imgUrl;
		if (isSent) {
			CommonUtils.share(shareModel, this, shareToMediaType);
		} else {
			ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
		}
	}

	/**
	 * This overwrites mArticleType with "15" for the rest of the activity's life, so later comment
	 * counts and comment posts use that type.
	 */
	public void intentToComment(boolean isSent) {
		String title = mGalleryMeta.getTitle();
		mArticleType = "15"; // 动漫评论
		CommentActivity.invoke(this, mArticleId, mArticleType, title, mTagId, newModel, 4, isSent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;

		} else {
			if (NetworkUtil.isNetConnected(this)) {
				AppUtil.startTask(new HttpCountTask(), new Void[0]);
			}
			isClose = SharedPreferencesUtil.getComicClose(this);
			if (!ComicDownLoadUtil.isServiceRunning(this, "viva.reader.service.ComicDownloadService") && !isClose) {
				startService(new Intent(this, ComicDownloadService.class));
			}
		}
		if (mAniGold != null) {
			mAniGold.clearAnimation();
			mAniGold.setVisibility(View.INVISIBLE);
		}
		if (mAniExp != null) {
			mAniExp.clearAnimation();
			mAniExp.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStop() {
		if (mAniGold != null) {
			mAniGold.clearAnimation();
			mAniGold.setVisibility(View.INVISIBLE);
		}
		if (mAniExp != null) {
			mAniExp.clearAnimation();
			mAniExp.setVisibility(View.INVISIBLE);
		}
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(mAniReceiver);
		// Restores the global newest list to this chapter's list, then empties the local list.
		if (VivaApplication.newestList != null && newestList != null) {
			VivaApplication.newestList.clear();
			VivaApplication.newestList.addAll(newestList);
			newestList.clear();
		}
		mScreenListener.unregisterListener();
		unregisterReceiver(mHomeKeyEventReceiver);
		if (isregisterReceiver) {
			unregisterReceiver();
		}
		super.onDestroy();
	}

	/**
	 * -1 until the first page is selected; onPageSelected stores the previous position here.
	 */
	private int preSelectedPage = -1;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 滑动过程 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** 滑动结束 */
	@Override
	public void onPageSelected(int position) {
		setPageNum(position);
		first = false;
		if (isLastPage()) {

			findViewById(R.id.share).setEnabled(false);
			findViewById(R.id.comment).setEnabled(false);
			findViewById(R.id.download).setEnabled(false);
			mMenuCollect.setEnabled(false);
			hideFloatLayer(false);
		} else {
			findViewById(R.id.share).setEnabled(true);
			findViewById(R.id.comment).setEnabled(true);
			findViewById(R.id.download).setEnabled(true);
			mMenuCollect.setEnabled(true);
			if (isFullScreen) {
				hideFloatLayer(false);
			} else {
				showFloatLayer(false);
			}
		}
		int lastPage = mAdapter.getCount() - 1;

		// 由最后一页回退到倒数第二页时，还原UI
		if (preSelectedPage == lastPage && position == lastPage - 1) {
			if (isFullScreen) {
				hideFloatLayer(false);
			} else {
				showFloatLayer(false);
			}
		}
		// Finds the view tagged with this page's ChapterItem and links it to the pager. A
		// ClassCastException is ignored when the tagged view is not an ImageViewTouch.
		if (!isLastPage() && items != null) {
			Object tag = items.get(position);
			if (tag != null) {
				try {
					ImageViewTouch image = (ImageViewTouch) mViewPager.findViewWithTag(tag);
					if (image != null) {
						image.setViewPager(mViewPager);
					}
				} catch (ClassCastException e) {
				}
			}
		}

		preSelectedPage = position;
	}

	private boolean isLastPage() {
		// Compares the pager's current item with the last adapter index, not the position passed
		// to onPageSelected.
		return mViewPager.getCurrentItem() == (mAdapter.getCount() - 1);
	}

	/**
	 * endIndex is fixed at items.size() when the adapter is built. getCount returns endIndex + 1,
	 * positions below endIndex are image pages, and position endIndex is the more page. For
	 * example, 12 items give 13 pages: indexes 0 to 11 are images and 12 is the more page.
	 */
	private class PictureAdapter extends FragmentStatePagerAdapter {

		FragmentManager fm;

		public PictureAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
			endIndex = items.size();
		}

		private int endIndex;

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == endIndex) {
				if (isFromZQ) {
					fragment = ComicArticleMoreFragment.newInstance(mGalleryMeta, true, TAG, "",
							"", mTagId, positionChapter, comic,true);
				}else {
					fragment = ComicArticleMoreFragment.newInstance(mGalleryMeta, true, TAG, "",
							"", mTagId, positionChapter, comic,false);
				}
				// The state pager can recreate this page, so the reference is replaced each time
				// it is created.
				mArticleMoreFragment = (ComicArticleMoreFragment) fragment;
			} else {
				fragment = ComicPicturePageFragment.newInstance(items.get(position), true);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return endIndex + 1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * False while the title bar, bottom bar and comment bar are visible; only handlePictureClick
	 * toggles it.
	 */
	private boolean isFullScreen;

	/**
	 * While the soft keyboard is shown, a tap only hides the keyboard and leaves the overlays and
	 * isFullScreen unchanged.
	 */
	public void handlePictureClick() {
		if (!mArticleCommentBar.isKeyboardShown()) {
			if (isFullScreen) {
				showFloatLayer(true);
				mArticleCommentBar.HideInputManager();
			} else {
				hideFloatLayer(true);
				mArticleCommentBar.HideInputManager();
			}
			isFullScreen = !isFullScreen;

		} else {
			mArticleCommentBar.HideInputManager();
		}
	}

	private void setPageNum(int position) {
		mPageNum = position;
		// The total comes from the chapter detail's count, not from items.size(), so mGalleryMeta
		// must be loaded first.
		int count = mGalleryMeta.getCount();

		tvPagenum.setText((position + 1) + " / " + count);
	}

	/**
	 * Visibility changes take effect immediately, and the animation, when requested, only plays
	 * over views that are already visible.
	 */
	private void showFloatLayer(boolean anim) {

		relaLayout.setVisibility(View.VISIBLE);
		bottom_bar_container.setVisibility(View.VISIBLE);
		mArticleCommentBar.setVisibility(View.VISIBLE);
		if (anim) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.picture_layer_in);
			relaLayout.startAnimation(animation);
			relaLayout.startAnimation(animation);

			mArticleCommentBar.startAnimation(animation);
			animation.setAnimationListener(this);
		}
	}

	/**
	 * Views are hidden before the out animation is started on them.
	 */
	private void hideFloatLayer(boolean anim) {
		relaLayout.setVisibility(View.GONE);
		bottom_bar_container.setVisibility(View.GONE);
		mArticleCommentBar.setVisibility(View.GONE);
		if (anim) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.picture_layer_out);
			relaLayout.startAnimation(animation);
			relaLayout.startAnimation(animation);

			mArticleCommentBar.startAnimation(animation);
			animation.setAnimationListener(this);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public void showAnimation() {
		if (mArticleMoreFragment != null) {
			mArticleMoreFragment.showAnimation();
		}
	}

	public void setHotNum() {
		if (mArticleMoreFragment != null) {
			mArticleMoreFragment.setHotNum();
		}
	}

	public void pauseMusic() {
		if (mArticleMoreFragment != null) {
			mArticleMoreFragment.pauseMusic();
		}
	}

	LinearLayout mAniGold;
	LinearLayout mAniExp;
	private TextView mGoldNum;
	private TextView mExpNum;
	private PicAnimationReceiver mAniReceiver;

	/** 金币和经验的动画效果 */
	public boolean showPicAnimation(final CommonAction commonAction) {
		if (CommonUtils.getCommonInstance().aniCommonAction(this, commonAction, mAniGold, mAniExp)) {
			return true;
		} else {
			return false;
		}
	}

	public class PicAnimationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The labels are set to "+3" before the share reward animation plays.
			if ("share_ani_action".equals(intent.getAction())) {
				mGoldNum.setText("+3");
				mExpNum.setText("+3");
				showPicAnimation(CommonAction.common_share);
			}
		}
	}

	/**
	 * The heat is copied only when the more page exists and both topic items are present with
	 * equal ids. mOrgItem is cleared whenever both items are present, even when their ids differ.
	 */
	public void quitArticleActivity() {
		if (mArticleMoreFragment == null) {
			return;
		}
		// 更新首页该稿件的热度
		if (mChangeItem != null && mOrgItem != null) {
			if (mChangeItem.getId() == mOrgItem.getId()) {
				mOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
			}
			mOrgItem = null;
		}
	}

	// 输入文章制定的评论导航
	private void setCommentBar() {
		comment_Bar = (ViewGroup) findViewById(R.id.bottom_comment_bar);
		// The container is emptied first, so calling this again does not stack a second comment
		// bar.
		comment_Bar.removeAllViews();
		mArticleCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(R.layout.article_comment_menu, null,
				false);
		comment_Bar.addView(mArticleCommentBar);
		mArticleCommentBar.setData(0, mArticleId, 0, ComicPictureActivity.this, "#2B2B2B");
		// These callbacks mirror the comment_menu_commit and comment_menu_commit_num_l cases in
		// onClick.
		mArticleCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
			@Override
			public void setCommentOnClickListener(int id) {
				if (id == R.id.comment_menu_commit) { // 评论
					clickCommit();
				} else if (id == R.id.comment_menu_commit_num_l) { // 评论数
					intentToComment(false);
					mArticleCommentBar.HideInputManager();
				}
			}
		});
	}

	// 评论提交后的操作
	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {

		String commentContent;
		List<ContactsInfo> atContactsList;
		long commitTime;
		DialogFragment dialog;

		public CommitTask(String commentContent) {
			this.commentContent = commentContent;
			atContactsList = mArticleCommentBar.getAtContactsList();
		}

		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			// 获取用户名
			Cursor cursor = null;
			String name = null;
			try {
				// The login id is turned into a string for the selection argument "user_id =?".
				String loginId = Login.getLoginId(VivaApplication.getAppContext()) + "";
				cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
						new String[] { loginId }, null);
				if (cursor != null && cursor.moveToFirst()) {
					name = cursor.getString(cursor.getColumnIndex("nickname"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// mNickName becomes null when no matching row or nickname is found.
			mNickName = name;

			// mArticleType must be numeric here, or parseInt throws; a type of 6 is sent as 3.
			if (Integer.parseInt(mArticleType) == 6) {
				mArticleType = 3 + "";
			}
			// contentMeta stays empty when there is no @-contacts list.
			String contentMeta = "";
			if (atContactsList != null) {
				contentMeta = DataTools.getContentMeta(atContactsList, commentContent);
			}
			Result<String> result = new HttpHelper().commitComment(mArticleId, mArticleType, mNickName, commentContent,
					mGalleryMeta.getTitle(), "", "", "", 1, mTagId, 0, "", "", contentMeta);
			return result;

		}

		@Override
		protected void onPostExecute(Result<String> result) {
			if (dialog != null) {
				// dismissAllowingStateLoss lets the dialog close even if the activity has already
				// saved its state.
				dialog.dismissAllowingStateLoss();
			}
			// Code 0 clears the input, opens the comment page with isSent true and empties the
			// @-contacts list. Codes -1605 and -1611 clear the input and show their own toasts.
			// Any other code, or a null result, shows the failure toast and keeps the input.
			if (result != null && (result.getCode() == 0)) {
				ComicPictureActivity.this.mArticleCommentBar.HideInputManager();
				ComicPictureActivity.this.mArticleCommentBar.clearText();
				intentToComment(true);
				atContactsList.clear();
			} else if (result != null && (result.getCode() == -1605)) {

				ComicPictureActivity.this.mArticleCommentBar.HideInputManager();
				ComicPictureActivity.this.mArticleCommentBar.clearText();
				if (getApplicationContext() != null)
					Toast.makeText(getApplicationContext(), R.string.commentbanned, Toast.LENGTH_SHORT).show();

			} else if (result != null && (result.getCode() == -1611)) {

				ComicPictureActivity.this.mArticleCommentBar.HideInputManager();
				ComicPictureActivity.this.mArticleCommentBar.clearText();
				if (getApplicationContext() != null)
					Toast.makeText(getApplicationContext(), R.string.commentcannot, Toast.LENGTH_SHORT).show();

			} else {
				if (getApplicationContext() != null)
					Toast.makeText(getApplicationContext(), R.string.commentfail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String mNickName = "";

	private void clickCommit() {
		// Content that is null or only whitespace, such as "   ", is rejected with a toast and no
		// request is sent.
		String content = mArticleCommentBar.getContent();
		if (content == null || TextUtils.isEmpty(content.trim())) {
			Toast.makeText(ComicPictureActivity.this, R.string.input_comment_articlecotent, Toast.LENGTH_SHORT).show();
		} else {
			AppUtil.startTask(new CommitTask(content));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the pager go on handling the same touch after the keyboard is
		// hidden.
		mArticleCommentBar.HideInputManager();
		return false;
	}

	/**
	 * The field is set to null after unregistering, so for the rest of this activity's life the
	 * popup cannot be shown again.
	 */
	private BroadcastReceiver broadcastReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ComicDownloadService")) {
				initPopWindowView();
			}
		}
	};

	@Override
	protected void onPause() {
		if (popupwindow != null && popupwindow.isShowing()) {
			isClose = true;
			popupwindow.dismiss();
			popupwindow = null;
			SharedPreferencesUtil.setComicClose(this, true);
		}
		super.onPause();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ComicDownloadService");
		registerReceiver(broadcastReciver, filter);
		isregisterReceiver = true;
	}

	/**
	 * The null check on broadcastReciver skips a second unregister call; the flag is cleared
	 * either way.
	 */
	private void unregisterReceiver() {
		if (broadcastReciver != null) {
			unregisterReceiver(broadcastReciver);
			broadcastReciver = null;
		}
		isregisterReceiver = false;
	}

	/**
	 * 初始化底部的下载提示弹窗
	 */
	public void initPopWindowView() {

		final View view = LayoutInflater.from(this).inflate(R.layout.view_popwindow_comic_download, null);

		popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		btnDownLoad = (Button) view.findViewById(R.id.pop_comic_down_btn);
		btnDownColse = (Button) view.findViewById(R.id.pop_comic_down_btnclose);
		TextView tvSize = (TextView) view.findViewById(R.id.pop_comic_down_tvsize);
		tvSize.setText("7.5M");

		btnDownLoad.setOnClickListener(this);
		btnDownColse.setOnClickListener(this);

		popupwindow.setOutsideTouchable(false);
		// 设置弹出位置
		popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 自定义监听锁屏和解锁
	 */
	private void registerScreenListenerReceiver() {
		// On screen-on, the service is restarted when it is not running and the close flag is
		// false. On screen-off, it is stopped if running, and a visible popup is dismissed with
		// the close flag persisted and its receiver unregistered.
		mScreenListener = new ScreenListener(this);
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
			}

			@Override
			public void onScreenOn() {// 开屏后
				isClose = SharedPreferencesUtil.getComicClose(ComicPictureActivity.this);
				if (!ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this,
						"viva.reader.service.ComicDownloadService") && !isClose) {
					Intent intent = new Intent(ComicPictureActivity.this, ComicDownloadService.class);
					startService(intent);
				}

			}

			@Override
			public void onScreenOff() {// 锁屏后
				if (ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this,
						"viva.reader.service.ComicDownloadService")) {
					Intent intent = new Intent(ComicPictureActivity.this, ComicDownloadService.class);
					stopService(intent);
				}
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
					if (isregisterReceiver) {
						unregisterReceiver();
					}

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 carries the selected contacts for the comment text; missing data
		// gives a null list.
		if (resultCode == 100) {
			Serializable as = data != null ? data.getSerializableExtra("selected_contacts") : null;
			List<ContactsInfo> atContacts = as != null ? (List<ContactsInfo>) as : null;
			mArticleCommentBar.setCommentText(atContacts);
		}
	}

	/**
	 * Acts only when ACTION_CLOSE_SYSTEM_DIALOGS carries the reason "homekey". It then stops the
	 * running download service and closes a visible popup, persisting the close flag.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					//停止服务
					if(ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this,
							"viva.reader.service.ComicDownloadService")){
						stopService(new Intent(ComicPictureActivity.this,ComicDownloadService.class));
					}
					//关闭弹框
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
						if (isregisterReceiver) {
							unregisterReceiver();
						}
					}
					
				}
			}
		}
	};
}
