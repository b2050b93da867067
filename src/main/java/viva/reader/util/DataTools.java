/*
 * Formats counts for list rows and splits combined subscription ids. Counts from 10,000 up pass
 * through formatNum, which shows them in units of 万 with at most one decimal; negative counts are
 * clamped to 0 where shown. getAbsoluteUrl joins a relative path to the release host with exactly
 * one slash between them.
 */
package viva.reader.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import viva.reader.bean.ContactsInfo;
import viva.reader.network.HttpAddressUtil;

/**
 * 列表数据显示工具：数量格式化、订阅 id 解析等
 */
public class DataTools {

	public static int dip2px(Context context, float dpValue) {
		return AndroidUtil.dip2px(context, dpValue);
	}

	/** 一万及以上显示为 "x.x万" */
	private static String formatNum(int num) {
		if (num >= 10000) {
			// The "0.#" pattern keeps at most one decimal and drops a trailing zero, e.g. 12345
			// gives "1.2万", 15000 gives "1.5万", 10000 gives "1万"; 9999 stays "9999".
			return new DecimalFormat("0.#").format(num / 10000.0) + "万";
		}
		return String.valueOf(num);
	}

	/**
	 * 热度：大于 0 时显示数值和热度图标，否则都隐藏
	 */
	public static void getHotNum(TextView hotText, ImageView hotImg, int hot, Resources res) {
		// Zero and negative values hide the number and, when present, the icon.
		if (hot > 0) {
			hotText.setText(formatNum(hot));
			hotText.setVisibility(View.VISIBLE);
			if (hotImg != null) {
				hotImg.setVisibility(View.VISIBLE);
			}
		} else {
			hotText.setVisibility(View.GONE);
			if (hotImg != null) {
				hotImg.setVisibility(View.GONE);
			}
		}
	}

	public static String getContentMeta(List<ContactsInfo> contacts, String content) {
		return StringUtil.getContentMeta(contacts, content);
	}

	/** 直播观看人数 */
	public static String getLivePersonNum(int num) {
		return formatNum(num);
	}

	/** 短视频点赞、评论数，负数按 0 显示 */
	public static String shortVideoFormatShowNum(int num) {
		return formatNum(Math.max(num, 0));
	}

	/** 相对地址补上接口域名 */
	public static String getAbsoluteUrl(String url) {
		if (StringUtil.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String host = HttpAddressUtil.getHosturlReleaseNew();
		if (StringUtil.isEmpty(host)) {
			return url;
		}
		// Slashes are merged or added so exactly one joins the parts, e.g. a host ending in "/"
		// plus "/a/b" gives host + "a/b", and a host without one plus "a/b" gives host + "/a/b".
		if (host.endsWith("/") && url.startsWith("/")) {
			return host + url.substring(1);
		}
		if (!host.endsWith("/") && !url.startsWith("/")) {
			return host + "/" + url;
		}
		return host + url;
	}

	/** topicInfoId 形如 "id_type"，取第一段 */
	public static String getSubId(String topicInfoId) {
		// With no underscore the whole string is returned; a null argument throws.
		return topicInfoId.split("_")[0];
	}

	/** topicInfoId 形如 "id_type"，取第二段 */
	public static String getSubType(String topicInfoId) {
		String[] parts = topicInfoId.split("_");
		// "12_3" gives "3"; with no underscore the result is "", and "a_b_c" gives "b".
		return parts.length > 1 ? parts[1] : "";
	}

	public static void setSubCount(TextView textView, int count) {
		textView.setText(formatNum(Math.max(count, 0)));
	}
}
