/*
 * Static helpers shared across the app: two lazily created background executors, fragment
 * transactions that commit even after state is saved, a click-interval check, a night-mode overlay
 * window, system dimensions looked up by resource name, an app-op check and SDK level checks. Both
 * executors are created on first use under the class lock.
 */
package viva.reader.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import viva.reader.R;
import viva.reader.fragment.LoadingDialogFragment;

/**
 * 应用通用工具：后台任务、Fragment 切换、系统版本判断等
 */
public class AppUtil {

	/** 不重要的后台任务（统计、上传等）共用的单线程池 */
	private static ExecutorService sUnImportExecutor;
	/** 不阻塞其它任务的后台任务线程池 */
	private static ExecutorService sUnnOnmerImportExecutor;

	private static long sLastClickTime = 0;
	private static final int DEFAULT_CLICK_INTERVAL = 500;

	/**
	 * 在并行线程池中执行 AsyncTask
	 */
	@SafeVarargs
	public static <P> void startTask(AsyncTask<P, ?, ?> task, P... params) {
		if (task == null) {
			return;
		}
		// THREAD_POOL_EXECUTOR runs tasks in parallel instead of one after another as plain
		// execute does.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * The class lock keeps two first calls from creating two executors; the single thread runs
	 * tasks one at a time in submission order.
	 */
	public static synchronized void startUnImportTask(Runnable runnable) {
		if (sUnImportExecutor == null) {
			sUnImportExecutor = Executors.newSingleThreadExecutor();
		}
		sUnImportExecutor.execute(runnable);
	}

	public static synchronized void startUnnOnmerImportTask(Runnable runnable) {
		if (sUnnOnmerImportExecutor == null) {
			// A cached pool makes threads as needed and reuses idle ones, so these tasks do not
			// wait behind each other.
			sUnnOnmerImportExecutor = Executors.newCachedThreadPool();
		}
		sUnnOnmerImportExecutor.execute(runnable);
	}

	/**
	 * 返回键处理：回退栈中有 Fragment 时弹出一个并返回 false，没有可弹出的返回 true
	 */
	public static boolean back(FragmentManager fm) {
		if (fm != null && fm.getBackStackEntryCount() > 0) {
			// 立即弹出，调用方随后读取的回退栈数量即为弹出后的数量；状态已保存时只能延后弹出
			if (fm.isStateSaved()) {
				// popBackStackImmediate throws once state is saved, so the pop is queued instead.
				fm.popBackStack();
			} else {
				fm.popBackStackImmediate();
			}
			// false tells the caller a fragment was popped and the back press is handled; true
			// means nothing was on the stack.
			return false;
		}
		return true;
	}

	public static int getBackStackEntryCount(FragmentManager fm) {
		return fm == null ? 0 : fm.getBackStackEntryCount();
	}

	public static void addFrament(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		addFramentWithTag(containerId, fm, fragment, addToBackStack, null);
	}

	public static void addFramentWithTag(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack, String tag) {
		FragmentTransaction ft = fm.beginTransaction();
		// The four animations are enter, exit, pop enter and pop exit, all fades.
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		ft.add(containerId, fragment, tag);
		if (addToBackStack) {
			// The tag also names the back stack entry.
			ft.addToBackStack(tag);
		}
		// Does not throw after the activity saved its state, but this change may be lost if the
		// activity is later restored.
		ft.commitAllowingStateLoss();
	}

	public static void replaceFrament(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		ft.replace(containerId, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	public static void replaceFrament_NoAnimation(int containerId, FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerId, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	public static void showFragment(FragmentManager fm, Fragment fragment) {
		fm.beginTransaction().show(fragment).commitAllowingStateLoss();
	}

	public static void hideFragemnt(FragmentManager fm, Fragment fragment) {
		fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
	}

	public static void removeFragmentById(FragmentManager fm, int id) {
		// A null lookup result is ignored by removeFragment.
		removeFragment(fm, fm.findFragmentById(id));
	}

	public static void removeFragmentByTag(FragmentManager fm, String tag) {
		removeFragment(fm, fm.findFragmentByTag(tag));
	}

	private static void removeFragment(FragmentManager fm, Fragment fragment) {
		if (fragment != null) {
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	public static DialogFragment showLoadingDialog(FragmentManager fm) {
		LoadingDialogFragment dialog = LoadingDialogFragment.getLoadingDialogInstance();
		showDialog(fm, dialog);
		return dialog;
	}

	public static void showDialog(FragmentManager fm, DialogFragment dialog) {
		FragmentTransaction ft = fm.beginTransaction();
		// Added with no container, tagged by class simple name, so all dialogs of one class share
		// a tag.
		ft.add(dialog, dialog.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}

	/**
	 * 防止重复点击：距上次点击不少于 interval 毫秒（interval<=0 时为 500 毫秒）时返回 true
	 */
	public static synchronized boolean isFastClick(int interval) {
		if (interval <= 0) {
			interval = DEFAULT_CLICK_INTERVAL;
		}
		long now = SystemClock.elapsedRealtime();
		// Example: interval 500, last call at 10,000 and now 10,300 gives false; the time is
		// stored anyway, so taps closer than 500 ms apart keep failing.
		boolean enough = now - sLastClickTime >= interval;
		sLastClickTime = now;
		return enough;
	}

	public static void noticeMessage(Context context, boolean isLong, String message) {
		Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 夜间主题开启时，在窗口上盖一层不可触摸的半透明遮罩
	 */
	public static void showBlackBackground(Activity activity) {
		showBlackBackground(activity, false);
	}

	public static void showBlackBackground(Activity activity, boolean isFullScreen) {
		// The overlay is added only when getTheme returns true.
		if (activity == null || !SharedPreferencesUtil.getTheme()) {
			return;
		}
		// NOT_TOUCHABLE passes touches through to the activity below, and NOT_FOCUSABLE keeps
		// focus and key input with it.
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		if (isFullScreen) {
			flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, flags, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		View cover = new View(activity);
		cover.setEnabled(false);
		cover.setFocusable(false);
		cover.setBackgroundColor(activity.getResources().getColor(R.color.color_a016160E));
		try {
			// Failures to add the window are printed, not thrown.
			activity.getWindowManager().addView(cover, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getStatusBarHeight(Context activity) {
		return getDimenByName(activity, "status_bar_height");
	}

	public static int getNavigationBarHeight(Context context) {
		return getDimenByName(context, "navigation_bar_height");
	}

	private static int getDimenByName(Context context, String name) {
		// Looks the name up among the framework's "android" dimensions; an id of 0 means none, and
		// 0 is returned.
		int resId = context.getResources().getIdentifier(name, "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 检查应用的某项权限操作（如 11 通知栏）是否被允许
	 */
	public static boolean checkPermission(Activity activity, int op) {
		// Below KITKAT every op counts as allowed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		}
		try {
			AppOpsManager manager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo info = activity.getApplicationInfo();
			// The int-op overload is reached by reflection, and any failure to find or call it
			// counts as allowed.
			Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
			int mode = (Integer) method.invoke(manager, op, info.uid, activity.getPackageName());
			// Any mode other than MODE_ALLOWED counts as denied.
			return mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			return true;
		}
	}

	public static int getPhoneModel() {
		return SystemBarTintManager.getPhoneModel();
	}

	/**
	 * Each of these checks returns true on the named release or any newer one.
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean hasMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean hasNougat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	public static boolean hasOreo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}
}
