/*
 * Builds HttpURLConnection and HttpsURLConnection objects that go through a proxy when the active
 * network is mobile. getConnection and getHttpsConnection ask getHttpProxy for a proxy. It first
 * takes the system default proxy, then the http.proxyHost and http.proxyPort properties. Only when
 * neither gives a host does it fall back to a fixed gateway for certain APN names. The APN name
 * comes from setAPNType and is cached in the static sAPN, which every caller shares and getAPN
 * exposes. getNetType separately reports "mobile", "wifi" or "" from connection state.
 */
package viva.reader.networkutil;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import viva.reader.util.VivaLog;

public class NetHelperService {
	
	private static final String TAG=NetHelperService.class.getSimpleName();
	
	public static final String USER_AGENT = "WH";

	public static final int CONNECTION_TIMEOUT = 30000;
	public static final int CONNECTION_TIMEOUT_LONG = 30000;

	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	
	
	/**
	 * The value is "wifi" when the APN query returns no cursor, and null before the first lookup
	 * or when the cursor has no rows. getHttpProxy re-queries only while it is null.
	 */
	private static String sAPN=null;//用来判断使用哪个APN接入点

	/**
	 * 读取首选APN接入点，设置APN类型。查询不到时视为wifi。
	 * */
	private static void setAPNType(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI, new String[] { "_id", "apn", "type" }, null, null, null);
			if (c == null) {
				sAPN = "wifi";
			} else {
				// With an empty cursor, moveToFirst leaves it after the last row, so sAPN becomes
				// null and the next getHttpProxy call queries again. Column 1 is "apn" in the
				// projection above.
				c.moveToFirst();
				if (c.isAfterLast()) {
					sAPN = null;
				} else {
					sAPN = c.getString(1);
				}
			}
		} catch (Exception ex) {
			// On failure sAPN keeps its previous value.
			VivaLog.d(TAG,"===="+ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public static String getAPN(){
		return sAPN;
	}
	
	/**
	 * 获取手机网络类型
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile, wifi = null;
		if (info != null) {
			mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}else {
			mobile=null;
		}
		@SuppressWarnings("deprecation")
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			wifi = wifiInfo.getState();
		}
		// Mobile is checked first, so when both are CONNECTED the result is "mobile".
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			return "mobile";
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return "wifi";
		}
		return "";
	}

	/**
	 * 获取手机设备上的代理主机与端口
	 * 
	 * @param context
	 *            上下文
	 * @return 返回该网络的代理，没有则返回null
	 */
	private static Proxy getHttpProxy(Context context) {
		if (sAPN == null) {
			setAPNType(context);
		}
		Proxy proxy = null;
		String proxyHost = null;
		int proxyPort = 0;
		try {
			/**
			 * 获取当前被设置好的代理地址及其端口
			 * **/
			proxyHost = android.net.Proxy.getDefaultHost();
			// getDefaultPort gives -1 when no proxy is set; that is mapped to 80 below.
			proxyPort = android.net.Proxy.getDefaultPort();

			/**
			 * 经过上面的设置之后，如果还是无法获取，则 通过System.getProperty方法获取。
			 * 
			 * **/
			if (proxyHost == null) {
				proxyHost = System.getProperty("http.proxyHost");
				String tempProxyPortString = System.getProperty("http.proxyPort");
				if (tempProxyPortString == null) {
					proxyPort = 80;
				} else {
					// A non-numeric property throws here, and the catch returns null, so no proxy
					// is used.
					proxyPort = Integer.parseInt(tempProxyPortString);
				}
			}

			if (proxyPort == -1) {// 如果没有端口，则默认80端口
				proxyPort = 80;
			}
			if (proxyHost != null) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			} else {        //没有代理主机时，接入点是cmwap、uinwap、3gwap则使用wap网关代理。
				// Example: with no host from either source and sAPN "CMWAP" (case ignored), this
				// gives an HTTP proxy at the fixed gateway address on port 80; any other APN
				// yields null.
				if (sAPN != null) {
					if (sAPN.equalsIgnoreCase("cmwap") || sAPN.equalsIgnoreCase("uinwap") || sAPN.equalsIgnoreCase("3gwap")) {
						proxy=new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			proxy = null;
		}

		return proxy;
	}

	/**
	 * 获取url connection，处理 WAP网络，以及WIFI上网
	 * 
	 * @param context
	 *            Context
	 * @param urlStr
	 * @param connectionTimeout
	 * @param readTimeout
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	public static HttpURLConnection getConnection(Context context, String urlStr, int connectionTimeout, int readTimeout) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection connection = null;

		try {
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectManager.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null and this throws; the catch
			// logs it and the method returns null instead of throwing.
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				Proxy proxy = NetHelperService.getHttpProxy(context);
				if (proxy != null) {
					connection = (HttpURLConnection) url.openConnection(proxy);
				} else {
					connection = (HttpURLConnection) url.openConnection();
				}
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setReadTimeout(readTimeout);
			connection.setConnectTimeout(connectionTimeout);
		} catch (Exception e) {
			VivaLog.w(TAG, e.getMessage());
		}

		return connection;
	}

	/**
	 * 获取url connection，处理wap网络，以及WIFI上网
	 * 
	 * @param context
	 * @param urlStr
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	public static HttpURLConnection getHttpConnection(Context context, String urlStr) throws IOException {
		return getConnection(context, urlStr, CONNECTION_TIMEOUT, CONNECTION_TIMEOUT_LONG);
	}

	/**
	 * 获取https协议的connection
	 * 
	 * @param context
	 * @param urlStr
	 * @return
	 */
	public static HttpsURLConnection getHttpsConnection(Context context, String urlStr) {

		HttpsURLConnection connection = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			// This sets the socket factory for every HttpsURLConnection created afterwards in the
			// process, not only this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			URL mURL = new URL(urlStr);
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
			// The proxy is looked up before the network type is checked, so the APN query also
			// runs on wifi, though the proxy is used only on mobile.
			Proxy proxy = getHttpProxy(context);
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && proxy != null) {
				connection = (HttpsURLConnection) mURL.openConnection(proxy);
			} else {
				connection = (HttpsURLConnection) mURL.openConnection();
			}

			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(NetHelperService.CONNECTION_TIMEOUT);
		} catch (Exception e) {
			// Any failure yields null, including no active network or an http URL failing the
			// HttpsURLConnection cast.
			connection = null;
		} 
		return connection;

	}
}
