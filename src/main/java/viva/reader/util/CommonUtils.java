/*
 * Mixes static helpers (collecting, sharing, daily-signature gate, number and colour lookups) with
 * a lazily created shared instance holding UI state for reward tasks. Task completion is recorded
 * as boolean flags in the "common_utils" SharedPreferences, keyed by login id, current day, task
 * type and an optional item id. A caller first calls countTask and, when it returns false, plays
 * the gold/experience float with aniCommonAction, which is skipped while setIfAdShow(true) is in
 * effect. getTaskData fetches the task list on a background task, caches it via FileUtil, and
 * falls back to that cache when offline. resetInstance dismisses any open task dialog before
 * dropping the instance.
 */
package viva.reader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import viva.reader.R;
import viva.reader.activity.DayLabelActivity;
import viva.reader.activity.WBShareActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.WxShare;
import viva.reader.widget.CollectMenu;

/**
 * 公共功能：积分任务的计数与奖励动画、收藏、分享、文章主题色、数量显示等
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";
	private static final String PREF_NAME = "common_utils";
	/**
	 * Stores the yyyyMMdd string of the day the daily-signature page was last opened.
	 */
	private static final String KEY_DAILY_SIGNATURE = "daily_signature_day";
	/**
	 * File name inside FileUtil's xml cache directory for the last fetched task JSON.
	 */
	private static final String TASK_FILE = "task_data";

	/** 文章背景色，下标为 SharedPreferencesUtil.getWhiteBackgound 的值 */
	private static final String[] ARTICLE_WHITE = {"#f5f5f5", "#fff1e0", "#f2efd7", "#eeebf4"};
	/** 夜间主题的文章背景色 */
	private static final String[] ARTICLE_BLACK = {"#2e2e2e", "#392e2b", "#3c3a33", "#2e2f39"};
	/** 等级经验值分界，与 MasterTextView、CircleProgressBar 相同 */
	private static final int[] GRADES = {115, 400, 856, 1711, 3421, 5131, 10375};
	/**
	 * Parallel to GRADES: experience below GRADES[i] maps to GRADE_COLORS[i]; both arrays hold
	 * seven entries and must stay aligned.
	 */
	private static final int[] GRADE_COLORS = {R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4,
			R.color.color_5, R.color.color_6, R.color.color_7};

	/** 会带来金币、经验奖励的操作 */
	public enum CommonAction {
		common_read, common_heat, common_share, common_collect, common_comment, common_sign
	}

	/** 每日计数的任务 */
	public enum TaskType {
		/**
		 * Constant names go into the SharedPreferences keys via name(), so renaming one makes that
		 * day's earlier counts invisible.
		 */
		task_read, task_follow, task_advertisment, task_book, task_download, task_section_read, task_section_share
	}

	/**
	 * Read and written only inside the class-locked methods getCommonInstance and resetInstance.
	 */
	private static CommonUtils sInstance;

	/** 发现页中正在操作的订阅项，订阅状态改变时同步修改 */
	public Subscription mediaDiscoverItem;

	private AlertDialog mTaskDialog;
	/**
	 * While true, aniCommonAction returns false without animating.
	 */
	private boolean mIfAdShow = false;
	private List<TaskBean.EveryDayTask> mEveryDayTasks;
	private List<TaskBean.RewardTask> mRewardTasks;

	/**
	 * After resetInstance the next call builds a fresh instance with default fields, so the ad
	 * flag, task lists and mediaDiscoverItem are lost.
	 */
	public static synchronized CommonUtils getCommonInstance() {
		if (sInstance == null) {
			sInstance = new CommonUtils();
		}
		return sInstance;
	}

	/**
	 * The dialog is dismissed first so it does not outlive the instance that references it.
	 */
	public static synchronized void resetInstance() {
		if (sInstance != null) {
			sInstance.closeTaskPromptDialog();
		}
		sInstance = null;
	}

	// ---------------- 任务 ----------------

	private static String today() {
		// Eight digits, year-month-day, in the device's default time zone; a new formatter per
		// call avoids sharing SimpleDateFormat state between threads.
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	private static SharedPreferences prefs(Context context) {
		// Goes through the application context, so any context passed in yields the same
		// preferences file.
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean countTask(Context context, TaskType type) {
		// Without an id there is one flag per task type per user per day.
		return countTask(context, type, null);
	}

	/**
	 * 记一次任务。当天同一任务（带 id 时同一 id）已经记过返回 true；本次才记上返回 false，调用方据此播放奖励动画
	 */
	public boolean countTask(Context context, TaskType type, String id) {
		// Missing input counts as already done, so the caller plays no reward animation.
		if (context == null || type == null) {
			return true;
		}
		// E.g. login id 42, type task_read, id "a1" gives "task_42_<yyyyMMdd>_task_read_a1"; a new
		// day or another user produces a new key.
		String key = "task_" + Login.getLoginId(context) + "_" + today() + "_" + type.name() + (id == null ? "" : "_" + id);
		SharedPreferences sp = prefs(context);
		if (sp.getBoolean(key, false)) {
			return true;
		}
		// apply writes to disk asynchronously but updates the in-memory map at once, so an
		// immediate second call already returns true.
		sp.edit().putBoolean(key, true).apply();
		return false;
	}

	/**
	 * 播放金币与经验值飘起的动画；广告弹窗显示时不播放。播放了返回 true
	 */
	public boolean aniCommonAction(Activity activity, CommonAction action, LinearLayout goldLayout, LinearLayout expLayout) {
		if (activity == null || activity.isFinishing() || action == null || mIfAdShow) {
			return false;
		}
		// Nothing to animate when both layouts are missing; when only one is present, the other is
		// skipped inside playFloat.
		if (goldLayout == null && expLayout == null) {
			return false;
		}
		playFloat(goldLayout);
		playFloat(expLayout);
		return true;
	}

	/**
	 * Moves the view up by 1.5 times its own height while fading from opaque to transparent over
	 * 1200 ms.
	 */
	private void playFloat(final View view) {
		if (view == null) {
			return;
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(1200);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The set does not fill after, so without hiding, the view would jump back, fully
				// visible, to its starting place.
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Made visible first so a layout hidden by an earlier run shows again.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(set);
	}

	public void setIfAdShow(boolean ifAdShow) {
		mIfAdShow = ifAdShow;
	}

	/** 任务完成等提示 */
	public void showTaskDialog(Activity activity, String message) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Only one task dialog exists at a time; a newer message replaces the old dialog.
		closeTaskPromptDialog();
		mTaskDialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
		mTaskDialog.show();
	}

	public void closeTaskPromptDialog() {
		if (mTaskDialog != null) {
			if (mTaskDialog.isShowing()) {
				// Dismissing a dialog whose window is already gone can throw, so the error is only
				// logged and the reference is still cleared.
				try {
					mTaskDialog.dismiss();
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
			}
			mTaskDialog = null;
		}
	}

	/** 保存服务器返回的任务数据 */
	public void writeTaskFile(String json) {
		// A null response leaves any earlier saved copy in place.
		if (json != null) {
			FileUtil.instance().saveXml(TASK_FILE, json);
		}
	}

	public void synAllTask(List<TaskBean.EveryDayTask> tasks, String json) {
		mEveryDayTasks = tasks;
	}

	public void synAllTask(List<TaskBean.RewardTask> tasks) {
		mRewardTasks = tasks;
	}

	/**
	 * 在后台取任务列表（取不到时用上次保存的数据），解析时同步到本地
	 */
	public void getTaskData(final Context context) {
		// Captured before the background task so the task does not keep the activity alive.
		final Context appContext = context.getApplicationContext();
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				if (NetworkUtil.isNetConnected(appContext)) {
					String url = HttpAddressUtil.instance().getHostUrl("task.json?", false)
							+ DataUtil.addTaskParams(appContext, -1, -1);
					// A successful response is cached straight away, so the next offline call can
					// use it.
					result = HttpUtil.getGetData1(appContext, url, null, false);
					if (result != null) {
						writeTaskFile(result.toString());
					}
				}
				// Reached when offline or when the request gave nothing; the saved copy is read
				// from the xml cache directory.
				if (result == null) {
					byte[] saved = FileUtil.instance().getXml(TASK_FILE);
					if (saved != null) {
						try {
							// Decoded as UTF-8, matching Android's default charset used by
							// saveXml(String) when writing.
							result = new JSONObject(new String(saved, "UTF-8"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
					}
				}
				// Only the "data" member, as a string, goes to TaskBean for parsing.
				if (result != null && result.has("data")) {
					new TaskBean().getData(result.optString("data"));
				}
			}
		});
	}

	/** 用本地数据库中的当前用户信息填充 */
	public void getDbUserInfo(MeUserInfo info) {
		Context context = VivaApplication.getAppContext();
		// The user is looked up by the current login id; when either the row or the target is
		// missing, the target is left unchanged.
		UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
		if (info == null || user == null) {
			return;
		}
		info.setUid(user.getId());
		info.mNickname = user.getNickName();
		info.mImgUrl = user.getUser_image();
		info.mCurrency = user.getCurrency();
		info.currencyRMB = user.getCurrencyRMB();
		info.currencyVZ = user.getCurrencyVZ();
		// Level is stored as a string in the database and converted here.
		info.mLevel = AndroidUtil.parseInt(user.getLvl());
		info.vip = user.getVip();
		info.roleType = user.getRoleType();
	}

	/** 本类不启动定位，没有需要停止的定位请求 */
	public void stopLocate() {
	}

	// ---------------- 收藏 ----------------

	public static boolean handleCollect(Activity activity, CollectMenu menu, boolean isCollect, String id, String type,
			boolean isArticle, int tips, String tagId) {
		// Uses no fragment manager and passes isArticle both as hasNoMoreData and as the menu's
		// isArticle flag.
		return handleCollect(activity, menu, isCollect, id, type, null, isArticle, tips, tagId, isArticle);
	}

	/**
	 * 收藏或取消收藏：写入本地记录（由 submitCollect 提交），并更新收藏按钮状态
	 */
	public static boolean handleCollect(Activity activity, CollectMenu menu, boolean isCollect, String id, String type,
			FragmentManager fragmentManager, boolean hasNoMoreData, int tips, String tagId, boolean isArticle) {
		// The button state changes only when CollectionUtil reports success, so it follows the
		// stored record.
		boolean success = CollectionUtil.cancleCollect(activity, isCollect, id, type, fragmentManager, hasNoMoreData, tips, tagId);
		if (success && menu != null) {
			menu.setCollected(isCollect, isArticle);
		}
		return success;
	}

	/** 把本地的收藏改动提交到服务器（耗时，需在后台线程调用） */
	public static void submitCollect(Context context) {
		CollectionUtil.submitCollect(context);
	}

	// ---------------- 分享 ----------------

	/**
	 * 直接分享到一个渠道：文章底部三个按钮依次为微信好友、微信朋友圈、新浪微博，也接受分享面板的按钮 id
	 */
	public static void share(ShareModel model, Context activity, int id) {
		// Returns early when the model or context is null or when
		// NetworkUtil.showToastIfNetDisable returns false.
		if (model == null || activity == null || !NetworkUtil.showToastIfNetDisable(activity)) {
			return;
		}
		// Each channel accepts two ids, the article bottom-bar button and the share-panel button;
		// any other id does nothing.
		if (id == R.id.bottom_left_share || id == R.id.wx) {
			new WxShare(activity, false, model).share();
		} else if (id == R.id.bottom_center_share || id == R.id.wx_friend) {
			new WxShare(activity, true, model).share();
		} else if (id == R.id.bottom_right_share || id == R.id.sina_weibo) {
			WBShareActivity.invoke(activity, model);
		} else if (id == R.id.qq_friend) {
			// For QQ the model is also stored in the application config and tagged with its share
			// type before sharing.
			VivaApplication.config.shareModel = model;
			model.setQqShareType(ShareMenuFragment.QFRIEND);
			new QqFriendShare(activity, model).share();
		} else if (id == R.id.qq_zone) {
			VivaApplication.config.shareModel = model;
			model.setQqShareType(ShareMenuFragment.QQZONE);
			new QqZoneShare(activity, model).share();
		}
	}

	/**
	 * id 对应的本地分享图（见 BitmapUtil.getVideoShareImg、GlideUtil.loadLocalShareImg）；不存在时返回空串
	 */
	public static String getViodePic(String id) {
		if (id == null) {
			return "";
		}
		// The file name is the MD5 of the id inside the image directory, so a writer must use the
		// same naming for the file to be found.
		File file = new File(FileUtil.instance().getImgDir(), MD5Util.getMD5(id));
		return file.exists() ? file.getAbsolutePath() : "";
	}

	/** 网页地址才显示分享按钮 */
	public static boolean showShareBtn(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/** 分享网页详情时分享其首页；没有地址时也按首页处理 */
	public static boolean shareHomePage(String url) {
		return true;
	}

	// ---------------- 每日签名 ----------------

	/** 今天还没有打开过每日签名页时返回 true */
	public static boolean hasShowDailySignature(Activity activity) {
		// The stored default is "", so a user who never opened the page also gets true; after
		// midnight it becomes true again.
		return !today().equals(prefs(activity).getString(KEY_DAILY_SIGNATURE, ""));
	}

	public static void startDailySignatureActivity(Activity activity) {
		// The day is recorded before the page starts, so later checks on the same day return
		// false.
		prefs(activity).edit().putString(KEY_DAILY_SIGNATURE, today()).apply();
		activity.startActivity(new Intent(activity, DayLabelActivity.class));
	}

	// ---------------- 显示 ----------------

	/** 一百万及以上按"万"显示（返回以万为单位的数），否则原样返回 */
	public static int getCount(int count) {
		// E.g. 2,345,678 gives 234 (integer division truncates) and 999,999 is returned unchanged;
		// the caller adds the unit.
		return count >= 1000000 ? count / 10000 : count;
	}

	/** 等级对应的经验值（该等级的起点），供等级进度控件取颜色 */
	public static int getCurColor(int level) {
		if (level <= 1) {
			return 0;
		}
		// E.g. level 2 gives GRADES[0] = 115 and level 5 gives GRADES[3] = 1711; min caps the
		// index at 5, so level 7 and above give 5131.
		return GRADES[Math.min(level, GRADES.length) - 2];
	}

	/** 经验值对应的等级颜色资源 */
	public static int getCurGrade(int experence) {
		if (experence < 0) {
			return R.color.color_0;
		}
		// Picks the first boundary above the value, e.g. 500 is not below 115 or 400 but is below
		// 856, so index 2 gives color_3; 10375 and above fall through.
		for (int i = 0; i < GRADES.length; i++) {
			if (experence < GRADES[i]) {
				return GRADE_COLORS[i];
			}
		}
		return R.color.color_7;
	}

	/** 评论印章图片 comment_stamp_<stamp>；没有对应图片时返回 0 */
	public static int setCommentStamp(int stamp) {
		if (stamp <= 0) {
			return 0;
		}
		Context context = VivaApplication.getAppContext();
		// The drawable is found by name, e.g. stamp 3 looks for comment_stamp_3; getIdentifier
		// returns 0 when no such drawable exists.
		return context.getResources().getIdentifier("comment_stamp_" + stamp, "drawable", context.getPackageName());
	}

	private static int themeIndex(Context context) {
		int index = SharedPreferencesUtil.getWhiteBackgound(context);
		// Out-of-range settings fall back to index 0; ARTICLE_BLACK must have at least as many
		// entries as ARTICLE_WHITE because only the latter is checked.
		return index < 0 || index >= ARTICLE_WHITE.length ? 0 : index;
	}

	/** 文章页背景色（"#rrggbb"），随阅读背景设置和夜间主题变化 */
	public static String getArticleThemeBackGroundColor(Context context) {
		int index = themeIndex(context);
		// getTheme returning true selects the night palette at the same index.
		return SharedPreferencesUtil.getTheme() ? ARTICLE_BLACK[index] : ARTICLE_WHITE[index];
	}

	/** 文章页底部菜单栏背景色，与文章背景一致 */
	public static String getArticleMenuThemeBackGroundColor(Context context) {
		return getArticleThemeBackGroundColor(context);
	}

	/** 评论框背景 */
	public static int getComment_container(Context context) {
		return R.drawable.white_comment_container_one;
	}
}
