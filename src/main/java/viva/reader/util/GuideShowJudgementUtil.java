/*
 * Keeps one-time UI flags and version markers in the default shared preferences and decides
 * whether the guide screens should appear. Most readers fall back to the application context when
 * given null. Each flag reads as its "not yet done" default until its setter writes it.
 * isNeedShowGuide combines the first-run flag with the stored version code and the guide version.
 */
package viva.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import viva.reader.app.VivaApplication;

public class GuideShowJudgementUtil {

	/**
	 * 设置应用是不是使用应用后的第一次运行
	 */
	public static void setIsFirstToApp(Context mContext) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Only ever writes false; the getter's default of true is what marks the first run.
		sp.edit().putBoolean("isFirst", false).apply();
	}

	/**
	 * 判断App是不是安装后第一次运行
	 */
	public static boolean getIsFirstToApp(Context mContext) {
		if (mContext == null) {
			mContext = VivaApplication.getAppContext();
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sp.getBoolean("isFirst", true);
	}

	// =========================按钮显示判断==========================//

	/**
	 * 设置是否显示长读标识 为true不显示 为false则显示
	 *
	 */
	public static void setIsShowChangdu(Context mContext) {
		if (mContext == null) {
			mContext = VivaApplication.getAppContext();
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// The setter only writes true, and the getter reads false until it has been called.
		sp.edit().putBoolean("isShowChangdu", true).apply();
	}

	public static boolean getIsShowChangdu(Context mContext) {
		if (mContext == null) {
			mContext = VivaApplication.getAppContext();
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sp.getBoolean("isShowChangdu", false);
	}

	public static void setIsShowMine(Context mContext) {
		if (mContext == null) {
			mContext = VivaApplication.getAppContext();
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		sp.edit().putBoolean("isShowMine", true).apply();
	}

	public static boolean getIsShowMine(Context mContext) {
		if (mContext == null) {
			mContext = VivaApplication.getAppContext();
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sp.getBoolean("isShowMine", false);
	}

	/**
	 * 判断是不是需要显示导航页面
	 */
	public static boolean isNeedShowGuide(Context context) {
		// True on the first run, or after an upgrade when the stored guide version is below the
		// one in code. Example: stored versionCode 40, app version 41 and stored guideVersion 4
		// give true, because 5 > 4.
		return (getIsFirstToApp(context))
				|| (isJustUpdated(context) && isGuideVersionDifferent(context));
	}

	/**
	 * 判断是不是需要显示导航页面 - day label
	 */
	public static boolean isNeedShowDayLabelGuide(Context context) {
		return getIsFirstToApp(context);
	}

	private static boolean isGuideVersionDifferent(Context context) {
		int guideVersionInApp = 5; // 引导页版本要修改的话，直接修改此处即可
		int guideVersionInSP = PreferenceManager
				.getDefaultSharedPreferences(context).getInt("guideVersion", 0);
		// A missing key reads as 0, so any positive guide version in code counts as newer.
		return guideVersionInApp > guideVersionInSP;
	}

	public static boolean isJustUpdated(Context context) {
		int versionCodeInSP = PreferenceManager
				.getDefaultSharedPreferences(context).getInt("versionCode", 0);
		// With no stored value the comparison is against 0, so a fresh install also counts as just
		// updated.
		if (VivaApplication.getVersionCode(context) > versionCodeInSP) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存当前的 versionCode 到 SP
	 */
	public static void saveVersionCodeToSP(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// The version is read through the application context, not the context passed in; only the
		// preferences come from the caller's context.
		editor.putInt("versionCode",
				VivaApplication.getVersionCode(VivaApplication.getAppContext()));
		editor.apply();
	}

}
