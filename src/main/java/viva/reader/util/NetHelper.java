package viva.reader.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import viva.reader.networkutil.NetHelperService;

/**
 * 网络连接工具：与 NetHelperService 是同一个工具，沿用其方法，另提供 HttpClient
 */
public class NetHelper extends NetHelperService {

	public static AndroidHttpClient getHttpClient(Context context) {
		return AndroidHttpClient.newInstance(USER_AGENT, context);
	}
}
