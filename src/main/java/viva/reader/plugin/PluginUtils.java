/*
 * Builds and reads plugin page addresses. getUrl puts one name into the authority and into both
 * path segments. getPluginId, getPluginName, getClassName and getData read those parts back.
 */
package viva.reader.plugin;

import android.net.Uri;

/**
 * 插件页面地址：plugin://插件id/插件名/页面类名?data=数据
 */
public class PluginUtils {

	public static class PluginUrlTool {

		private static final String SCHEME = "plugin";

		/** 页面类型的订阅页，数据为 "id_type" */
		public static String getUrl(Object fragmentType, long id, int type) {
			if (fragmentType == null) {
				return "";
			}
			String name = String.valueOf(fragmentType);
			return new Uri.Builder().scheme(SCHEME).authority(name).appendPath(name).appendPath(name)
					.appendQueryParameter("data", id + "_" + type).build().toString();
		}

		public static String getPluginId(String url) {
			return Uri.parse(url).getAuthority();
		}

		public static String getPluginName(String url) {
			return segment(url, 0);
		}

		public static String getClassName(String url) {
			return segment(url, 1);
		}

		public static String getData(String url) {
			return Uri.parse(url).getQueryParameter("data");
		}

		private static String segment(String url, int index) {
			java.util.List<String> segments = Uri.parse(url).getPathSegments();
			// A missing segment gives an empty string rather than an exception.
			return index < segments.size() ? segments.get(index) : "";
		}
	}
}
