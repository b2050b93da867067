/*
 * Static lookups of screen metrics, device identifiers, carrier, network type and local IPv4
 * address, plus switching the keep-screen-on flag. Telephony lookups return "" rather than null
 * when the service, value or permission is missing. getIMEI chains three sources: the telephony
 * device id, then ANDROID_ID, then a random id kept in the "device_info" preferences.
 */
package viva.reader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 设备信息：屏幕、设备标识、网络、屏幕常亮
 */
public class DeviceUtil {

	private static final String PREF_NAME = "device_info";
	private static final String KEY_MID = "mid";

	private static DisplayMetrics getMetrics(Context context) {
		// Resource metrics of the given context; getScreenWidth2 and getScreenHeight2 ask the
		// default display through WindowManager instead.
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	/** 通过 WindowManager 取得的屏幕宽度 */
	public static int getScreenWidth2(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight2(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static float getDensity(Context context) {
		return getMetrics(context).density;
	}

	public static int getDensityDpi(Context context) {
		return getMetrics(context).densityDpi;
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 电话模块的设备号，无权限或取不到时为空串 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null manager or value gives "" instead of null.
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备唯一标识：优先设备号，其次 ANDROID_ID，都取不到时生成一个并保存下来
	 */
	public static String getIMEI(Context context) {
		// Stops at the first non-empty source, so on devices with a telephony id ANDROID_ID and
		// the stored value are never consulted.
		String mid = getDeviceId(context);
		if (StringUtil.isEmpty(mid)) {
			mid = getAndroidId(context);
		}
		if (StringUtil.isEmpty(mid)) {
			// The generated value survives restarts but lives in app preferences, so clearing app
			// data or reinstalling produces a new one.
			SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			mid = sp.getString(KEY_MID, null);
			if (StringUtil.isEmpty(mid)) {
				// A random UUID with hyphens removed: 32 lowercase hex characters.
				mid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_MID, mid).apply();
			}
		}
		return mid;
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getTelno(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Often null or empty when the SIM does not store the number; both map to "" here.
			String no = tm == null ? null : tm.getLine1Number();
			return no == null ? "" : no;
		} catch (Exception e) {
			return "";
		}
	}

	/** 运营商名称 */
	public static String getCar(Context context) {
		// Unlike getDeviceId and getTelno there is no try/catch, so an exception from the manager
		// reaches the caller.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/** 当前网络类型名，如 WIFI、MOBILE；无网络为空串 */
	public static String getConnTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/** 本机的 IPv4 地址，取不到时为空串 */
	public static String getDeviceIp(Context context) {
		try {
			// Interfaces and their addresses are scanned in the order the system lists them, and
			// the first non-loopback IPv4 address wins; IPv6-only devices get "".
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.w("DeviceUtil", e.getMessage());
		}
		return "";
	}

	public static String getOs() {
		return "android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static void openScreenWake(Activity activity) {
		// The flag stays on this window until closeScreenWake clears it or the window goes away.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void closeScreenWake(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
