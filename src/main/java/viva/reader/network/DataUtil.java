/*
 * Builds query strings for server requests and turns response bytes or connections into
 * JSONObjects, keeping a file cache of responses. getCacheId derives an MD5 key from a URL and
 * body. processResponse(byte[], String) saves raw bytes under a key, and getCacheData reads them
 * back. The build and add methods put together the shared platform, version, channel, device,
 * token, location and user parameters. Some of these results start with "&" so they can be
 * appended, while others start with "platform=" as a fresh query.
 */
package viva.reader.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.util.BytesUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.GuideShowJudgementUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.MD5Util;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class DataUtil {
	public static final String TAG = DataUtil.class.getName();

	/**
	 * @category Json类缓存
	 */
	public static String getCacheId(String url, String postData) {
		String cacheId = null;

		// Returns null, meaning no cache key, for an empty URL or one containing "feed/" or
		// "activity/group/player_style".
		if (!StringUtil.isEmpty(url) && !url.contains("feed/") && !url.contains("activity/group/player_style")) {
			StringBuilder stringBuilder = new StringBuilder();
			cacheId = url.substring(url.lastIndexOf('/') + 1);
			// Worked example: ".../list?id=3&t=123&latlng=1.5,2.5" keeps
			// "list?id=3&t=123&latlng=1.5,2.5". The "?" becomes "_", and the timestamp and
			// location pair are stripped, leaving "list_id=3". Requests that differ only in those
			// values therefore share one key.
			stringBuilder.append(cacheId.replace('?', '_').replaceAll("&t=\\d*", "").replaceAll("&latlng=\\d*.\\d*,\\d*.\\d*", ""));
			if (postData != null) {
				// Appends the body after an underscore, so each non-null body for a URL gets its
				// own cache entry.
				stringBuilder.append('_').append(postData);
			}
			cacheId = MD5Util.getMD5(stringBuilder.toString());
		}
		return cacheId;
	}

	/**
	 * Returns null when nothing is cached under the id. It returns errorResult() when cached bytes
	 * exist but cannot be decoded or parsed, so callers can tell a missing entry from an
	 * unreadable one.
	 */
	public static JSONObject getCacheData(String cacheId) {
		byte[] data = FileUtil.instance().getXml(cacheId);
		if (data != null) {
			JSONObject jo = null;
			try {
				jo = new JSONObject(new String(data, VivaHttpRequest.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				VivaLog.w(TAG, e);
			} catch (JSONException e) {
				VivaLog.w(TAG, e);
			}
			return jo == null ? errorResult() : jo;
		} else {
			return null;
		}
	}

	/**
	 * Returns a fresh object with code -1 and a fixed message each time, so callers can modify it
	 * freely.
	 */
	public static JSONObject errorResult() {
		JSONObject errorResult = new JSONObject();
		try {
			errorResult.put("code", -1);
			errorResult.put("message", "网络错误");
		} catch (JSONException e) {
			VivaLog.w(TAG, e);
		}
		return errorResult;
	}

	/**
	 * Throws on bytes that are not valid JSON, before anything is written to the cache. A null
	 * hAction parses the response without caching it. Any other hAction becomes the cache file
	 * name, with "-1" handled specially for login responses.
	 */
	public static JSONObject processResponse(byte[] byteResult, String hAction) throws IOException, JSONException {
		if (byteResult == null) {
			return errorResult();
		}

		final String strResult = new String(byteResult, VivaHttpRequest.CHARSET_UTF8);

		final JSONObject jsonResult = new JSONObject(strResult);

		String cacheId = hAction;
		if ("-1".equals(hAction)) {
			String proxyParam = "login_";
			if (jsonResult.has("code")) {
				int errorCode = jsonResult.optInt("code");
				// For code -1205 the data field is replaced with an empty string. optJSONObject
				// then returns null, so no uid key is built and the bytes are stored under "-1".
				if (errorCode == -1205) {
					jsonResult.put("data", "");
				}
			}
			JSONObject data = jsonResult.optJSONObject("data");
			if (data != null) {
				int uid = data.optInt("uid");
				// The login cache key is the MD5 of "login_" followed by the decimal uid. For uid
				// 42 the key is that hash with "42" appended.
				cacheId = MD5Util.getMD5(proxyParam) + uid;
			}
		}

		if (cacheId != null) {
			FileUtil.instance().saveXml(cacheId, byteResult);
		}

		return jsonResult;
	}

	/**
	 * Returns null for a null connection, a non-200 status, an empty body, or an I/O or JSON
	 * failure, and logs the failures. The finally block always closes the stream and disconnects,
	 * so the caller cannot reuse the connection after this call.
	 */
	public static JSONObject processResponse(final HttpURLConnection connection) {
		if (connection == null) {
            return null;
        }
		InputStream inStream = null;
		try {
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = connection.getInputStream();
				final byte[] byteResult = BytesUtil.readBytes(inStream, connection.getContentLength());
				String strResult = new String(byteResult, VivaHttpRequest.CHARSET_UTF8);
				if (TextUtils.isEmpty(strResult)) {
					return null;
				}
				return new JSONObject(strResult);
			} else {
				return null;
			}
		} catch (IOException e) {
			VivaLog.w(TAG, e);
			return null;
		} catch (JSONException e) {
			VivaLog.w(TAG, e);
			return null;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				VivaLog.w(TAG, e);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}


	/**
	 * With no authorizeModel the uid is the login id and no sign or type is sent. Otherwise sign
	 * is 15 on the first launch of the app or version or for an activity, and 14 in all other
	 * cases.
	 */
	public static String buildPublicParams(Context app, AuthorizeModel authorizeModel, boolean isActivity) {
		StringBuilder params = new StringBuilder();
		params.append("platform=android").append("&installversion=").append(VivaApplication.sVersion)//
				.append("&channelno=").append(VivaApplication.sChannel).append("&mid=").append(DeviceUtil.getIMEI(app))//
				.append("&tk=").append(LoginUtil.getTK(app));
		double titude = VivaApplication.getInstance().getTitude(); // 纬度
		double gitude = VivaApplication.getInstance().getGitude(); // 经度
		params.append("&latlng=").append(titude).append(",").append(gitude);
		if (authorizeModel == null) {
			params.append("&uid=").append(Login.getLoginId(app));
		} else {
			if (GuideShowJudgementUtil.getIsFirstToApp(app) || Login.getIsFirstToVersionApp(app)) {// 第一次打开app
				params.append("&sign=15");
			} else {
				if (isActivity) {// 活动
					params.append("&sign=15");
				} else {// 不是活动
					params.append("&sign=14");
				}
			}
			// A type of -1 with no share id means the type is unresolved. The stored user is
			// loaded and its type is written back into the caller's model, so later calls with the
			// same model take the else branch unless the stored type is itself -1.
			if (authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null) {
				UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(app));
				int userType = user.getUser_type();
				authorizeModel.setType(userType);
				if (userType == 3 //
						|| userType == 2 //
						|| userType == 4 //
						|| userType == 5) {
					// Types 2 to 5 send the share id as uid along with their own type. For
					// example, type 3 with share id "s1" appends "&uid=s1&type=3". Every other
					// type sends the user id with type 1.
					params.append("&uid=").append(user.getShare_id()).append("&type=").append(user.getUser_type());
				} else {
					params.append("&uid=").append(user.getId()).append("&type=").append(1);
				}
			} else {
				params.append("&type=").append(authorizeModel.getType());
				// When the share id is null, no uid parameter is sent at all.
				if (authorizeModel.getShare_id() != null) {
					params.append("&uid=").append(authorizeModel.getShare_id());
				}
			}
		}
		String url = params.toString();
		params.setLength(0);
		return url;
	}

	/**
	 * Builds the same string as buildPublicParams, except that when the user record is loaded only
	 * uid is appended and no type.
	 */
	public static String buildUpImamgeParams(Context app, AuthorizeModel authorizeModel, boolean isActivity) {
		StringBuilder params = new StringBuilder();
		params.append("platform=android").append("&installversion=").append(VivaApplication.sVersion)//
				.append("&channelno=").append(VivaApplication.sChannel).append("&mid=").append(DeviceUtil.getIMEI(app))//
				.append("&tk=").append(LoginUtil.getTK(app));
		double titude = VivaApplication.getInstance().getTitude(); // 纬度
		double gitude = VivaApplication.getInstance().getGitude(); // 经度
		params.append("&latlng=").append(titude).append(",").append(gitude);
		if (authorizeModel == null) {
			params.append("&uid=").append(Login.getLoginId(app));
		} else {
			if (GuideShowJudgementUtil.getIsFirstToApp(app) || Login.getIsFirstToVersionApp(app)) {// 第一次打开app
				params.append("&sign=15");
			} else {
				if (isActivity) {// 活动
					params.append("&sign=15");
				} else {// 不是活动
					params.append("&sign=14");
				}
			}
			if (authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null) {
				UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(app));
				int userType = user.getUser_type();
				authorizeModel.setType(userType);
				if (userType == 3 //
						|| userType == 2 //
						|| userType == 4 //
						|| userType == 5) {
					params.append("&uid=").append(user.getShare_id());
				} else {
					params.append("&uid=").append(user.getId());
				}
			} else {
				params.append("&type=").append(authorizeModel.getType());
				if (authorizeModel.getShare_id() != null) {
					params.append("&uid=").append(authorizeModel.getShare_id());
				}
			}
		}
		String url = params.toString();
	
		return url;
	}

	
	/**
	 * Starts with "&" so the result can be appended to an existing query. It sends the device id
	 * as imei and DeviceUtil.getIMEI as mid.
	 */
	public static String buildloginParams(Context app) {
		StringBuilder params = new StringBuilder();
		params.append("&platform=android").append("&installversion=").append(VivaApplication.sVersion)//
				.append("&channelno=").append(VivaApplication.sChannel).append("&imei=").append(DeviceUtil.getDeviceId(app))//
				.append("&mid=").append(DeviceUtil.getIMEI(app));
		String url = params.toString();
		params.setLength(0);
		return url;
	}

	public static String addPhoneParams(Context context, boolean isLogin, boolean isUser, String phoneNumber, String certificateType, String tk) {
		StringBuilder params = new StringBuilder();
		params.append("platform=android").append("&installversion=").append(VivaApplication.sVersion)//
				.append("&channelno=").append(VivaApplication.sChannel)
				.append("&uid=").append(Login.getLoginId(context)).append("&tk=").append(LoginUtil.getTK(context));//

		if(isUser){
			params.append("&mid=").append(DeviceUtil.getIMEI(context));
		}
		// For a user who is not logged in and sends no certificate type, the visitor fields are
		// added. In that case the query carries two tk values: the stored token first, then the tk
		// argument.
		if (!isLogin && isUser && TextUtils.isEmpty(certificateType)) {
			params.append("&type=").append(4).append("&tk=").append(tk)//
					.append("&isAuth=").append(true)//
					.append("&visitorid=").append(Login.getLoginId(context));
		}
		if (!TextUtils.isEmpty(phoneNumber)) {
			params.append("&phoneno=").append(phoneNumber);
		}
		if (!TextUtils.isEmpty(certificateType)) {
			params.append("&phonecode=").append(certificateType);
		}
		return params.toString();
	}

	/**
	 * uid and mid are read through the application context, while tk uses the given context.
	 */
	public static String addTaskParams(Context context, int taskId, int category) {
		StringBuilder params = new StringBuilder();
		params.append("platform=android").append("&installversion=").append(VivaApplication.sVersion)//
				.append("&channelno=").append(VivaApplication.sChannel)
				.append("&uid=").append(Login.getLoginId(VivaApplication.getAppContext())).append("&mid=").append(DeviceUtil.getIMEI(VivaApplication.getAppContext()))
				.append("&tk=").append(LoginUtil.getTK(context));
		// taskid and category are sent together only for a positive taskId, so category is dropped
		// when taskId is zero or negative.
		if(taskId>0){
            params.append("&taskid=").append(taskId).append("&category=").append(category);
        }
		return params.toString();
	}

	public static String addComicListParams(int groupId, int indextCount, int pageSize) {
		return getComicBaseParams() + "&group=" + groupId + "&pageindex=" + indextCount + "&pagesize=" + pageSize;
	}

	public static String addComicDetailParams(String comicId) {
		return getComicBaseParams() + "&comic_id=" + comicId;
	}
/**
 *  获得公共参数（除group,pageindex,pagesize）
 */
	public static String getComicBaseParams() {
		// The result starts with "&", so every comic helper built on it also starts with "&".
		return "&uid=" + Login.getLoginId(VivaApplication.getAppContext()) + "&platform=android" + "&installversion=" + VivaApplication.sVersion + "&channelno=" + VivaApplication.sChannel;
	}

	public static Object addChapterDetailParams(String comicId, String chapterId) {
		return getComicBaseParams() + "&comic_id=" + comicId + "&chapter_id=" + chapterId;
	}

	/**
	 * Unlike the other comic helpers, the share parameters carry no uid.
	 */
	public static Object addComicShareParams(String comicId, String chapterId) {
		return "&platform=android" + "&installversion=" + VivaApplication.sVersion + "&channelno=" + VivaApplication.sChannel + "&comic_id=" + comicId + "&chapter_id=" + chapterId;
	}
}
