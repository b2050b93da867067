/*
 * Static helpers: dp/px conversion, lenient number parsing that falls back to a default, second
 * counts shown as clock text, keyword colouring, soft keyboard and system bar control, and the
 * active network's type. Several methods only forward to another helper here or to AppUtil.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Android 常用工具：尺寸换算、数字解析、软键盘、网络类型等
 */
public class AndroidUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest before the cast truncates: 10 dp at density 2.75 gives 27.5
		// + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static float px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return pxValue / scale + 0.5f;
	}

	public static int parseInt(String str) {
		return parseInt(str, 0);
	}

	/** 解析失败返回 defValue */
	public static int parseInt(String str, int defValue) {
		// Surrounding whitespace is trimmed, so " 42 " gives 42, while "4.2" or a value beyond int
		// range throws and yields defValue.
		if (TextUtils.isEmpty(str)) {
			return defValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * Same rules as parseInt, with 0 as the fixed fallback.
	 */
	public static long parseLong(String str) {
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		try {
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long getLong(String str) {
		return parseLong(str);
	}

	/**
	 * Double.parseDouble also accepts forms such as "1e3", giving 1000.0.
	 */
	public static double parseDouble(String str) {
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double getDouble(String str) {
		return parseDouble(str);
	}

	/**
	 * 秒数转为 "mm:ss"，超过一小时为 "HH:mm:ss"
	 */
	public static String parserTimeLongToHMS(long seconds) {
		// Negative counts display as zero.
		if (seconds < 0) {
			seconds = 0;
		}
		// Example: 3725 seconds gives hour 1, minute 125 / 60 = 2, second 5, shown as "01:02:05";
		// 125 seconds gives "02:05".
		long hour = seconds / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/** 时长（秒）的显示文字 */
	public static String getDate(long seconds) {
		return parserTimeLongToHMS(seconds);
	}

	/**
	 * 把字符串中所有的关键字标为指定颜色
	 */
	public static SpannableString setKeyRed(String text, String key, int color) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		if (TextUtils.isEmpty(key)) {
			return span;
		}
		// Each search starts after the previous match, so matches never overlap: key "aa" in
		// "aaaa" colours 0–2 and 2–4.
		int start = text.indexOf(key);
		while (start >= 0) {
			// A new span per match is needed, since setting the same span object again moves it
			// instead of adding another.
			span.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = text.indexOf(key, start + key.length());
		}
		return span;
	}

	public static void showSoftInput(Context context, EditText editText) {
		if (editText != null) {
			// Focus comes first so the input method attaches to this field.
			editText.requestFocus();
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Toggles rather than only shows, so calling this while the keyboard is up can hide
			// it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 隐藏软键盘；view 为空时取 Activity 当前获得焦点的 View
	 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// With a non-Activity context and no view, nothing is hidden.
		if (view == null && context instanceof Activity) {
			view = ((Activity) context).getCurrentFocus();
		}
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 全屏沉浸：隐藏状态栏和导航栏 */
	public static void hideSystemUi(View decorView) {
		// The LAYOUT flags keep content laid out as if the bars were gone, so it does not jump;
		// IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** 隐藏底部虚拟按键 */
	public static void hidebottomBar(Window window) {
		// Only the navigation bar is hidden; the status bar is left as it is.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** 屏幕实际高度大于可用高度时，说明有底部虚拟按键 */
	public static boolean checkHasBottomBar(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point real = new Point();
		display.getRealSize(real);
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// getRealSize gives the full display while getMetrics leaves out system decorations;
		// checking both axes also catches a bar at the side in landscape.
		return real.y > metrics.heightPixels || real.x > metrics.widthPixels;
	}

	public static int getNavigationBarHeight(Context context) {
		return AppUtil.getNavigationBarHeight(context);
	}

	public static void showBlackBackground(Activity activity) {
		AppUtil.showBlackBackground(activity);
	}

	public static void showBlackBackground(Activity activity, boolean isFullScreen) {
		AppUtil.showBlackBackground(activity, isFullScreen);
	}

	public static boolean isNetworkConnectedByWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前是否通过 cmwap 接入点上网 */
	public static boolean isNetworkConnectedByCmwap(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		String extra = info.getExtraInfo();
		// Compared in lower case, so "CMWAP" matches as well.
		return extra != null && extra.toLowerCase().contains("cmwap");
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which both callers treat as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
