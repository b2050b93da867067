package com.solnorix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solnorix.listeners.OnLoadImageListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the ad SDK: resources looked up by name, dp/px conversion, image loading through the
 * host app's OnLoadImageListener, GIF pages for web views, cache times and daily show counts kept
 * in the SDK's preferences, and full-screen window flags.
 */
public class Utils {

	private static final String PREFS = "solnorix_ad_utils";

	/**
	 * getIdentifier gives 0 when the app's package has no resource of that name and type; the
	 * other lookups below behave the same.
	 */
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	public static int dip2px(Context context, float dpValue) {
		// The added 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		// Rounded the same way: 28 px at density 2.75 is 10.18, which gives 10 dp.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static OnLoadImageListener imageLoader(Context context) {
		// null when the host app set no loader; the callers then load nothing.
		return AdManager.getInstance(context).getOnLoadImageListener();
	}

	/** Loads the image, cropped to width x height when crop is set. */
	public static void setImageUrl(Context context, String url, ImageView imageView, boolean crop, int width, int height) {
		OnLoadImageListener loader = imageLoader(context);
		if (loader != null) {
			loader.loadImage(context, imageView, 0, url, null, crop, width, height, true);
		}
	}

	/** Loads the image in the style of the given ad type. */
	public static void setImageUrl(Context context, String url, ImageView imageView, String adStyle, boolean crop) {
		OnLoadImageListener loader = imageLoader(context);
		if (loader != null) {
			loader.loadImage(context, imageView, 0, url, adStyle, crop, -1, -1, true);
		}
	}

	public static void setImageUrl(Context context, String url, ImageView imageView) {
		// No crop and -1 x -1, so the size is left to the loader.
		setImageUrl(context, url, imageView, false, -1, -1);
	}

	/** Loads the image with a placeholder, kept in the memory cache. */
	public static void setImageUrlWithForeverCache(Context context, String url, ImageView imageView, int placeHolderResId, String adStyle) {
		OnLoadImageListener loader = imageLoader(context);
		if (loader != null) {
			loader.loadImage(context, imageView, placeHolderResId, url, adStyle, false, -1, -1, true);
		}
	}

	/** Shows a local picture file; round is the placeholder resource. */
	public static void setImagePath(Activity activity, File file, ImageView imageView, int width, int height, int round) {
		OnLoadImageListener loader = imageLoader(activity);
		if (loader != null) {
			loader.loadImage(activity, file, imageView, round, width, height);
		}
	}

	/** A page that shows the GIF at the full width of the web view (and its full height when fill). */
	public static String getGifHtml(Context context, String url, boolean fill) {
		if (url == null || url.length() == 0) {
			return "";
		}
		String size = fill ? "width:100%;height:100%;" : "width:100%;height:auto;";
		// Double quotes in the url become %22 so they cannot end the src attribute; the viewport
		// turns zooming off.
		return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\"/></head>"
				+ "<body style=\"margin:0;padding:0;background:transparent;\"><img src=\"" + url.replace("\"", "%22")
				+ "\" style=\"display:block;" + size + "\"/></body></html>";
	}

	/** Seconds as "mm:ss", or "hh:mm:ss" from one hour on. */
	public static String secToTime(int time) {
		// Zero and negatives show as "00:00". For example, 125 gives "02:05" and 3725 gives
		// "01:02:05".
		if (time <= 0) {
			return "00:00";
		}
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			// Locale.US keeps the digits ASCII in every locale.
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}

	public static void hideSystemUI(Window window) {
		// IMMERSIVE_STICKY exists from API 19 on; older versions get the other flags only.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| (Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0));
	}

	public static void showSystemUI(Window window) {
		// Replaces the whole flag set, so every flag hideSystemUI set except LAYOUT_STABLE is
		// cleared.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Stores the time (ms) until which the cache under key is valid; 0 clears it. */
	public static void setCacheStareTime(String key, long time, Context context) {
		// The "cache_" prefix keeps these keys apart from the show counts in the same file.
		prefs(context).edit().putLong("cache_" + key, time).apply();
	}

	public static long getCacheEndTime(String key, Context context) {
		// 0 when the key was never set.
		return prefs(context).getLong("cache_" + key, 0);
	}

	private static String showCountKey(AdData adData) {
		// One key per ad and local day, so each day's count starts at 0; keys of past days stay in
		// the file.
		return "show_" + adData.type + "_" + adData.code + "_" + adData.tag + "_"
				+ new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** How often the ad was shown today. */
	public static int getShowCountInDay(AdData adData, Context context) {
		return prefs(context).getInt(showCountKey(adData), 0);
	}

	/** Counts one more showing of the ad today. */
	public static void setShowCountInDay(AdData adData, Context context) {
		String key = showCountKey(adData);
		// apply() writes to disk later but updates memory at once, so a following get already sees
		// the new count.
		prefs(context).edit().putInt(key, prefs(context).getInt(key, 0) + 1).apply();
	}
}
