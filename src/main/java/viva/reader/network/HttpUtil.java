/*
 * Static helpers that send GET, POST, PUT and DELETE requests and multipart uploads through
 * HttpReqService, then turn the raw response bytes into a JSONObject with DataUtil. Public entry
 * points that take a trailing boolean vararg either run the request on the calling thread and
 * return its result, or hand it to AppUtil.startUnImportTask and return null at once. In that case
 * the background result is dropped. Cached variants derive a key from the URL with
 * DataUtil.getCacheId, check the cache before any network call, and pass the same key to
 * DataUtil.processResponse. A null response body, IOException or JSONException is turned into
 * DataUtil.errorResult() instead of being thrown. Uploads build the whole multipart body in memory
 * with the getHeadOfBody overloads, which all share the boundary fields below.
 */
package viva.reader.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.networkutil.HttpReqService;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class HttpUtil {

	/**
	 * Together with boundary and end this forms the multipart delimiters: each part opens with
	 * "--*****\r\n" and the body closes with "--*****--\r\n".
	 */
	private static final String twoHyphens = "--";
	private static final String boundary = "*****";
	private static final String end = "\r\n";

	/**
	 * With no vararg, flag stays true and the request runs synchronously. Passing false schedules
	 * the same call in the background and returns null, so such callers never see the response.
	 */
	public static JSONObject getGetData1(final Context context, final String url, final String headers, final boolean useCache, boolean... isInUiThread){
		VivaLog.e("channek", url);
		boolean flag = true;
		if(isInUiThread.length > 0){
			flag = isInUiThread[0];
		}
		if(flag){
			return getGetData(context,url,headers,useCache);
		}
		else{
			AppUtil.startUnImportTask(new Runnable(){
				@Override
				public void run() {
					getGetData(context,url,headers,useCache);
				}});
			return null;
		}
	}
	/**
	 * GET with an optional cache check. A cache hit returns immediately without any network call.
	 */
	private static JSONObject getGetData(Context context,String url,String headers,boolean useCache){
		VivaLog.e("HttpUtil", url);
		HttpReqService httpReqService = new HttpReqService(context);
		String key = DataUtil.getCacheId(url, null);
		byte[] rs = null;
		if(useCache){
			JSONObject cacheData = DataUtil.getCacheData(key);
			if(cacheData != null){
				return cacheData;
			}
		}
		// headers is one "name,value" pair. For example, "Accept,application/json" becomes
		// addHeader("Accept", "application/json"). Any pieces after the second comma are ignored,
		// and a string without a comma adds no header.
		if(!StringUtil.isEmpty(headers) && headers.contains(",")){
			String header[] = headers.split(",");
			httpReqService.addHeader(header[0], header[1]);
		}
		rs = httpReqService.getGetResult(url);
		// A null body from getGetResult is reported as errorResult, so the caller gets the same
		// shape as a parse failure.
		if(rs == null){
			return DataUtil.errorResult();
		}
		try {
			return DataUtil.processResponse(rs,key);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DataUtil.errorResult();
	}

	/***
	 * get方法
	 * @param context
	 * @param url
	 * @param headers
	 * @return
	 */
	public static JSONObject getGetData(final Context context,final String url,final String headers,final boolean useCache,final boolean useCacheWhenNotNetwork,boolean... isInUiThread){
		// Same dispatch as getGetData1: true or no vararg runs now and returns the result. False
		// schedules the work and falls through to the null return below.
		boolean flag = true;
		if(isInUiThread.length > 0){
			flag = isInUiThread[0];
		}
		if (flag) {
		return getGetData(context,url,headers,useCache,useCacheWhenNotNetwork);
		} else {
			AppUtil.startUnImportTask(new Runnable() {
				@Override
				public void run() {
					getGetData(context, url, headers, useCache,
							useCacheWhenNotNetwork);
				}
			});
		}
			return null;

	}
	/**
	 * Differs from the four-argument GET only on a cache miss. With useCache true and no cached
	 * data, it returns null unless useCacheWhenNotNetwork is true, and only then does it go to the
	 * network. With useCache false, the cache is skipped and the request always goes out.
	 */
	private static JSONObject getGetData(Context context,String url,String headers,boolean useCache,boolean useCacheWhenNotNetwork){
		HttpReqService httpReqService = new HttpReqService(context);
		String key = DataUtil.getCacheId(url, null);
		byte[] rs = null;
		if(useCache){
			JSONObject cacheData = DataUtil.getCacheData(key);
			if(cacheData != null){
				return cacheData;
			}else if(!useCacheWhenNotNetwork){
				return null;
			}
		}
		if(!StringUtil.isEmpty(headers) && headers.contains(",")){
			String header[] = headers.split(",");
			httpReqService.addHeader(header[0], header[1]);
		}
		rs = httpReqService.getGetResult(url);
		if(rs == null){
			return DataUtil.errorResult();
		}
		try {
			return DataUtil.processResponse(rs,key);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DataUtil.errorResult();
	}
	/**
	 * Returns the raw response bytes with no caching and no JSON parsing. A null result is passed
	 * straight back to the caller.
	 */
	public static byte[] getByteArrayData(Context context, String url, String headers, String requestWay,String data) {
		HttpReqService httpReqService = new HttpReqService(context);
		DataUtil.getCacheId(url, null);
		byte[] rs = null;
		if(!StringUtil.isEmpty(headers) && headers.contains(",")){
			String header[] = headers.split(",");
			httpReqService.addHeader(header[0], header[1]);
		}
		// Only an exact match with VivaHttpRequest.POST sends a POST with data. Any other
		// requestWay, including null, sends a GET, and data is then unused.
		if(VivaHttpRequest.POST.equals(requestWay)){
			rs = httpReqService.getPostResult(url,data);
		}else{
			rs = httpReqService.getGetResult(url);
		}
		return rs;
	}
	/***
	 * delete方法
	 * @param context
	 * @param url
	 * @return
	 */
	public static JSONObject getDeleteData(Context context,String url){
		// DELETE is never cached, so processResponse gets a null key.
		HttpReqService httpReqService = new HttpReqService(context);
		byte[] rs = httpReqService.getDeleteResult(url);
		if(rs == null){
			return DataUtil.errorResult();
		}
		try {
			return DataUtil.processResponse(rs,null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DataUtil.errorResult();
	}

	/**
	 * post方法
	 * @param context
	 * @param url
	 * @param urlPara
	 * @param header
	 * @return
	 */
	public static JSONObject getPostData(final Context context, final String url, final String urlPara, final HashMap<String, String> header, final boolean useCache,boolean... isInUiThread) {
		// Same run-now-or-schedule dispatch as the GET entry points. The scheduled branch returns
		// null.
		boolean flag = true;
		if(isInUiThread.length > 0){
			flag = isInUiThread[0];
		}
		if (flag) {
		return getPostData(context,url,urlPara,header,useCache);
		} else {
			AppUtil.startUnImportTask(new Runnable() {
				@Override
				public void run() {
					getPostData(context, url, urlPara, header, useCache);
				}
			});

			return null;
		}
	}
	/**
	 * POST with useCache never reaches the network. It returns the cached JSON on a hit and
	 * errorResult on a miss.
	 */
	private static JSONObject getPostData(Context context,String url,String urlPara,HashMap<String, String> header, boolean useCache){
		HttpReqService httpReqService = new HttpReqService(context);
		String key = DataUtil.getCacheId(url, null);
		byte[] rs = null;
		if(useCache){
			JSONObject cacheData = DataUtil.getCacheData(key);
			if(cacheData != null){
				return cacheData;
			}else{
				return DataUtil.errorResult();
			}
		}
		// The whole header map is handed to HttpReqService, unlike the GET and PUT paths, which
		// parse a "name,value" string.
		httpReqService.addHeader(header);
		rs = httpReqService.getPostResult(url, urlPara);
		if(rs == null){
			return DataUtil.errorResult();
		}
		try {
			return DataUtil.processResponse(rs,key);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DataUtil.errorResult();
	}
	/**
	 * put方法
	 * @param context
	 * @param url
	 * @param para
	 * @param header
	 * @return
	 */
	public static JSONObject getPutData(final Context context, final String url, final String para, final String header, final boolean useCache,boolean... isInUiThread) {
		// Same dispatch rule: false in the vararg means fire-and-forget with a null return.
		boolean flag = true;
		if(isInUiThread.length > 0){
			flag = isInUiThread[0];
		}
		if (flag) {
		return getPutData(context,url,para,header,useCache);
		} else {
			AppUtil.startUnImportTask(new Runnable() {
				@Override
				public void run() {
					getPutData(context, url, para, header, useCache);
				}
			});

			return null;
		}
	}
	private static JSONObject getPutData(Context context, String url,String para,String header, boolean useCache) {

		HttpReqService httpReqService = new HttpReqService(context);
		String key = DataUtil.getCacheId(url, null);
		byte[] rs = null;
		// As with POST, useCache makes this a cache-only lookup. A miss yields errorResult and no
		// PUT is sent.
		if (useCache) {
			JSONObject cacheData = DataUtil.getCacheData(key);
			if (cacheData != null) {
				return cacheData;
			} else {
				return DataUtil.errorResult();
			}
		}
		if(!StringUtil.isEmpty(header) && header.contains(",")){
			String headers[] = header.split(",");
			httpReqService.addHeader(headers[0], headers[1]);
		}

		rs = httpReqService.getPutResult(url, para);

		if(rs == null){
			return DataUtil.errorResult();
		}
		try {
			return DataUtil.processResponse(rs,key);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DataUtil.errorResult();

	}

	/**
	 * The body comes from the List overload of getHeadOfBody. The number of content strings picks
	 * the layout: two or more give the feedback-style body, while zero or one gives the
	 * platform/uid/images body.
	 */
	public static JSONObject getUploadFile(Context context, String url,List<byte[]> bytes,HashMap<String, String> header,String... content) {
		HttpReqService httpReqService = new HttpReqService(context);
		httpReqService.addHeader(header);
		byte[] rs = null;
		byte[] head = getHeadOfBody(bytes,context,content);
		rs = httpReqService.getUploadFile(url, head,VivaHttpRequest.POST);
		if(rs == null){
			return DataUtil.errorResult();
		}
		try {
			return DataUtil.processResponse(rs,null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DataUtil.errorResult();
	}
	/**
	 * Uses the application context, so it can run without an Activity. The body comes from the
	 * fileName overload, with content strings as text parts and bytes as the "music" file part.
	 */
	public static JSONObject upLoadMusicFile(String url,byte[] bytes,HashMap<String, String> header,String fileName,String... content){
		HttpReqService httpReqService = new HttpReqService(VivaApplication.getAppContext());
		httpReqService.addHeader(header);
		byte[] rs = null;
		byte[] head = getHeadOfBody(bytes, fileName, content);
		rs = httpReqService.getUploadFile(url, head,VivaHttpRequest.POST);
		if(rs == null){
			return DataUtil.errorResult();
		}
		try {
			return DataUtil.processResponse(rs,null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DataUtil.errorResult();
	}
	/**
	 * Each of contentType, seconds and id becomes a text part only when it is non-null.
	 * contentType also chooses the file name of the bytes part.
	 */
	public static JSONObject upLoadClassComment(String url,byte[] bytes,HashMap<String, String> header,String contentType,String seconds,String id){
		HttpReqService httpReqService = new HttpReqService(VivaApplication.getAppContext());
		httpReqService.addHeader(header);
		byte[] rs = null;
		byte[] head = getHeadOfBody(bytes, contentType, seconds, id);
		rs = httpReqService.getUploadFile(url, head,VivaHttpRequest.POST);
		if(rs == null){
			return DataUtil.errorResult();
		}
		try {
			return DataUtil.processResponse(rs,null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DataUtil.errorResult();
	}
	/**
	 * 输入语音的头
	 * @param bytes
	 * @param fileName
	 * @param content
	 * @return
	 */
	private static byte[] getHeadOfBody(byte[] bytes, String fileName,
			String... content) {
		// Any exception while writing is printed and whatever was written so far is still
		// returned. This is why baos is declared outside the try block.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream ds = null;
		try {

			ds = new DataOutputStream(baos);
			for (int i = 0; i < content.length; i++) {
				ds.writeBytes(twoHyphens + boundary + end);
				// Index 0 is sent as txtReply and index 1 as audioSeconds. Each text part is its
				// header lines, a blank line, the value, then CRLF.
				if(i == 0){
				ds.writeBytes("Content-Disposition: form-data; name=txtReply"
						+ end);}
				else if(i == 1){
					ds.writeBytes("Content-Disposition: form-data; name=audioSeconds"
							+ end);
				}
				ds.writeBytes("Content-Type: text/plain; charset="
						+ HTTP.UTF_8 + end);
				ds.writeBytes(end);
				ds.write(content[i].getBytes());
				ds.writeBytes(end);
			}
			// The file part is added only when bytes is non-null. Without it, the body holds just
			// the text parts and the closing delimiter.
			if (bytes != null) {
				// mp3
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=music;filename=\""
						+ fileName + "\"" + end);
				ds.writeBytes("Content-Type: multipart/form-data; charset="
						+ HTTP.UTF_8 + end);
				ds.writeBytes(end);
				ds.write(bytes);
				ds.writeBytes(end);
			}
			// The closing delimiter with trailing hyphens ends the body, so it must be the last
			// thing written.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// ByteArrayOutputStream keeps its buffer after close, so reading it after the finally
		// block is fine.
		return baos.toByteArray();
	}

	/**
	 * 课堂评论的头，contentType 为 2 时按图片、为 3 时按音频带上文件名
	 * @param bytes
	 * @param contentType
	 * @param seconds
	 * @param commentId
	 * @return
	 */
	private static byte[] getHeadOfBody(byte[] bytes, String contentType,
			String seconds, String commentId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream ds = null;
		String fileName = null;
		try {
			ds = new DataOutputStream(baos);
			if (contentType != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=contentType"
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset="
						+ HTTP.UTF_8 + end);
				ds.writeBytes(end);
				ds.write(contentType.getBytes());
				ds.writeBytes(end);
				// "2" names the file img.jpg and "3" names it music.mp3. Any other value, or a
				// null contentType, leaves fileName null.
				if ("2".equals(contentType)) {
					fileName = "img.jpg";
				} else if ("3".equals(contentType)) {
					fileName = "music.mp3";
				}
			}
			if (seconds != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=seconds"
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset="
						+ HTTP.UTF_8 + end);
				ds.writeBytes(end);
				ds.write(seconds.getBytes());
				ds.writeBytes(end);
			}
			if (commentId != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=comment_id"
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset="
						+ HTTP.UTF_8 + end);
				ds.writeBytes(end);
				ds.write(commentId.getBytes());
				ds.writeBytes(end);
			}
			if (bytes != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				// With no file name, the bytes go out as a plain "content" field. With one, the
				// Content-Disposition carries filename, for example filename="img.jpg" for
				// contentType "2".
				if (TextUtils.isEmpty(fileName)) {
					ds.writeBytes("Content-Disposition: form-data; name=content"
							+ end);
				} else {
					ds.writeBytes("Content-Disposition: form-data; name=content;filename=\""
							+ fileName + "\"" + end);
				}
				ds.writeBytes("Content-Type: multipart/form-data; charset="
						+ HTTP.UTF_8 + end);
				ds.writeBytes(end);
				ds.write(bytes);
				ds.writeBytes(end);
			}
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return baos.toByteArray();
	}

	/**
	 * 需要分发到不同内容的头数据
	 * @param context
	 * @param content
	 * @return
	 */
	private static byte[] getHeadOfBody(List<byte[]> bytes,
			Context context, String... content) {
		// Two or more strings switch to the feedback layout, with content[0] as content and
		// content[1] as contact. Only the first image is passed on. For example, images [a, b]
		// with "hi" and "123" become getHeadOfBody("hi", "123", a), and b is dropped.
		if (content != null && content.length > 1) {
			return getHeadOfBody(content[0], content[1],
					bytes != null && !bytes.isEmpty() ? bytes.get(0) : null);
		}
		DataOutputStream ds = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ds = new DataOutputStream(baos);
			// The platform, channelno and installversion fields are fixed literals written on
			// every upload that uses this layout.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"platform\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			ds.writeBytes("android");
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"channelno\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			ds.writeBytes("12dddd");
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"installversion\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			ds.writeBytes("5.5");
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			// Only exactly one non-empty string adds a content part, and it is URL-encoded first,
			// so "a b" is sent as "a+b". If UTF-8 were unsupported, the raw "content=" text would
			// be written instead.
			if(content!=null&&content.length==1){
				if(!StringUtil.isEmpty(content[0])){
					try {
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"content\""
								+ end);
						ds.writeBytes("Content-Type: text/plain; charset="
								+ HTTP.UTF_8 + end);
						ds.writeBytes(end);
						ds.writeBytes(URLEncoder.encode(content[0], "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						ds.writeBytes("content=" + content[0]);
					}
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + end);
				}
			}
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uid\"" + end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			// The login id is turned into text by concatenating it with an empty string.
			ds.writeBytes(Login.getLoginId(context) + "");
			ds.writeBytes(end);
			if (bytes != null) {
				// png
				for (int i = 1; i <= bytes.size(); i++) {
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=img" + i
							+ ";filename=img" + i + ".png" + end);
					ds.writeBytes(end);
					ds.write(bytes.get(i-1));
					ds.writeBytes(end);
				}
			}
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return baos.toByteArray();
	}

	/**
	 * 需要分发到不同内容的头数据
	 * @return
	 */
	private static byte[] getHeadOfBody(String content,
			String contact, byte[] bytes) {
		// Feedback-style body: the fixed fields, then device, uid, constact, content and a single
		// img part, in that order. content and contact must be non-null, because getBytes on null
		// throws, and the catch below would return a body cut off before the closing delimiter.
		DataOutputStream ds = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ds = new DataOutputStream(baos);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"platform\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			ds.writeBytes("android");
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"channelno\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			ds.writeBytes("12dddd");
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"installversion\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			ds.writeBytes("5.5");
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"device\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			// Adding the char '-' between the two strings gives "BRAND-MODEL", for example
			// "Acme-X1" for brand Acme and model X1.
			ds.writeBytes(android.os.Build.BRAND + '-'
					+ android.os.Build.MODEL);
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uid\"" + end);
			ds.writeBytes("Content-Type: text/plain" + end);
			ds.writeBytes(end);
			// Uses the application context, not a caller-supplied one, so this overload needs no
			// Context parameter.
			ds.writeBytes(Login.getLoginId(VivaApplication.getAppContext())
					+ "");
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=constact" + end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			ds.write(contact.getBytes());
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=content" + end);
			ds.writeBytes("Content-Type: text/plain; charset=" + HTTP.UTF_8
					+ end);
			ds.writeBytes(end);
			ds.write(content.getBytes());
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + end);
			// The img part header is always written. When bytes is null, the part still appears,
			// with an empty value between the blank line and CRLF.
			ds.writeBytes("Content-Disposition: form-data; name=img;filename=ok.png"
					+ end);
			ds.writeBytes("Content-Type: img/png; charset=" + HTTP.UTF_8 + end);
			ds.writeBytes(end);
			if (bytes != null) {
				ds.write(bytes);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return baos.toByteArray();
	}



}
