/*
 * Sends HTTP requests to the app's JSON interface and turns the replies into JSONObject results.
 * The GET, POST, PUT and DELETE helpers call getHttpData for the raw body bytes. processResponse
 * parses those bytes and, when a cache key exists, saves them through FileUtil under a key from
 * getCacheId. With usingCache set, GET, POST and PUT first try that saved copy and skip the
 * network on a hit. A missing reply or an unparsable reply becomes errorResult, and static
 * builders assemble the shared query parameters that callers append to URLs or send as bodies.
 */
package viva.reader.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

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
import viva.reader.util.NetHelper;
import viva.reader.util.VivaLog;

public class HttpReq {
	public final static String TAG = HttpReq.class.getName();
	private Context mContext;
	/**
	 * Created lazily by addHeader and null until the first header is added. Entries are never
	 * removed, so every header added to this instance is sent on every later POST it makes.
	 */
	private Map<String, String> headerMap;
	public static final String HOSTURL = "https://interfacev5.newsapp.example/";
	public static final String URL_PREFIX = HOSTURL+"x1-interface-v5/json/";
	/**
	 * getCacheId checks for this prefix and returns a null key, so data-list replies are never
	 * read from or written to the cache.
	 */
	public static final String URL_DATALIST = URL_PREFIX+"newdatalist.json?";
	public static final String URL_GUIDANCE = URL_PREFIX+"login.json?";
	
	public HttpReq(Context context){
		this.mContext = context;
	}
	
    public JSONObject getGetResult(String url, boolean usingCache) {
    	VivaLog.e(TAG, "request url = " + url);
    	// Passes useNetwork as true, so a cache miss always falls through to a network request.
    	return getGetResult(url, usingCache, true);
    }
    
    public void requestURL(String url) {
    	// 不处理返回。
    	getHttpData(url, VivaHttpRequest.GET, "");
    }
    
    public JSONObject getDeleteResult(String url) {
    	// 不用缓存
    	byte[] input = getHttpData(url, "DELETE", null);
    	if (input == null) {
    		return errorResult();
    	}
    	try {
			return processResponse(input, null);
		} catch (IOException e) {
			VivaLog.w(TAG, e);
		} catch (JSONException e) {
			VivaLog.w(TAG, e);
		}
		return errorResult();
    }
    
    public JSONObject getPostResult(String url, String params, boolean usingCache) {
    	// The key includes the params text, so the same URL with different bodies is cached under
    	// separate entries.
    	String cacheId = getCacheId(url, params);

    	if (usingCache) {
    		byte[] o = FileUtil.instance().getXml(cacheId);
    		if (o != null) {
    			try {
    				return new JSONObject(new String(o,
    						VivaHttpRequest.CHARSET_UTF8));
    			} catch (UnsupportedEncodingException e) {
    				VivaLog.w(TAG, e);
    			} catch (JSONException e) {
    				VivaLog.w(TAG, e);
    			}
    			// A cached entry that cannot be parsed gives errorResult; no fresh request is made
    			// to replace it.
    			return errorResult();
    		}
    	}
    	
    	byte[] input = getHttpData(url, VivaHttpRequest.POST, params);
    	if (input == null) {
    		return errorResult();
    	}
    	try {
			return processResponse(input, cacheId);
		} catch (IOException e) {
			VivaLog.w(TAG, e);
		} catch (JSONException e) {
			VivaLog.w(TAG, e);
		}
		return errorResult();
    }
    
    public JSONObject getPutResult(String url, String params, boolean usingCache) {
    	// Works the same way as getPostResult but uses the PUT method. A POST and a PUT with equal
    	// URL and params share one cache key.
    	String cacheId = getCacheId(url, params);
    	
    	if(usingCache){
    		byte[] o = FileUtil.instance().getXml(cacheId);
    		if(o != null){
    			try {
    				return new JSONObject(new String(o, VivaHttpRequest.CHARSET_UTF8));
    			} catch (UnsupportedEncodingException e) {
    				VivaLog.w(TAG, e);
    			} catch (JSONException e) {
    				VivaLog.w(TAG, e);
    			}
    			return errorResult();
    		}
    	}
    	
    	byte[] input = getHttpData(url, VivaHttpRequest.PUT, params);
    	if(input == null){
    		return errorResult();
    	}
    	try {
			return processResponse(input,cacheId);
		} catch (IOException e) {
			VivaLog.w(TAG, e);
		} catch (JSONException e){
			VivaLog.w(TAG,e);
		}
		return errorResult();
    }

    // 取得接口cache的id.
    private static String getCacheId(String url, String params) {
    	// A null key makes processResponse skip saving. The lookup in the callers is given this
    	// null key too.
    	if (url.contains(URL_DATALIST)) {
    		return null;
    	}
    	
    	StringBuilder buf = new StringBuilder();
        
        // lastIndexOf returns -1 when there is no slash, so substring(0) keeps the whole URL.
        int last = url.lastIndexOf('/');
		// The t and latlng parameters are stripped so that requests differing only in those share
		// one entry. For example, "list.json?id=5&t=1700&uid=2" becomes "list.json_id=5&uid=2"
		// before hashing. The "&t=" pattern does not touch "&tk=".
		buf.append(url.substring(last + 1)
        	.replace('?', '_')
    		.replaceAll("&t=\\d*", "")
    		.replaceAll("&latlng=\\d*.\\d*,\\d*.\\d*",
    				""));
		
		// When params is non-null, "_" and the params text are added, so a POST and a GET to the
		// same URL get different keys.
		if (params != null) {
			buf.append("_").append(params);
		}
		// The key is the MD5 of the normalised text, so cache file names do not depend on the
		// URL's characters.
		return MD5Util.getMD5(buf.toString());
    }
    
    public JSONObject getGetResult(String url, boolean usingCache, boolean useNetwork) {
    	String cacheId = getCacheId(url, null);
    	
    	if (usingCache) {
    		byte[] o = FileUtil.instance().getXml(cacheId);
    		if (o != null) {
    			try {
    				return new JSONObject(new String(o,
    						VivaHttpRequest.CHARSET_UTF8));
    			} catch (UnsupportedEncodingException e) {
    				VivaLog.w(TAG, e);
    			} catch (JSONException e) {
    				VivaLog.w(TAG, e);
    			}
    			return errorResult();
    		}
    		// A cache miss with useNetwork false returns null rather than errorResult, so callers
    		// can tell "not cached" apart from "failed". useNetwork has no effect when usingCache
    		// is false.
    		if (!useNetwork) {
    			return null;
    		}
    	}
    	
    	byte[] input = getHttpData(url, "GET", null);
    	if (input == null) {
    		return errorResult();
    	}
    	try {
			return processResponse(input, cacheId);
		} catch (IOException e) {
			VivaLog.w(TAG, e);
		} catch (JSONException e) {
			VivaLog.w(TAG, e);
		}
		return errorResult();
    }
    
    /**
     * Builds a new object on each call with code -1 and an error message. Callers see the same
     * shape as a server reply and can test the code field.
     */
    private JSONObject errorResult() {
    	JSONObject ret = new JSONObject();
    	try {
			ret.put("code", -1);
			ret.put("message", "网络错误");
		} catch (JSONException e) {
			VivaLog.w(TAG, e);
		}
		return ret;
	}

	/**
	 * Handles a connection the caller has already opened. Any status other than 200, an empty
	 * body, or an IO or JSON error gives null. The finally block always disconnects conn, so it
	 * cannot be used again after this call.
	 */
	public JSONObject processResponse(HttpURLConnection conn) {
		if (conn == null) {
			return null;
		}
		InputStream inputStream = null;

		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				byte[] stream = BytesUtil.readBytes(inputStream,
						conn.getContentLength());
				String stringStm = new String(stream,
						VivaHttpRequest.CHARSET_UTF8);

				if (TextUtils.isEmpty(stringStm)) {
					return null;
				}

				return new JSONObject(stringStm);
			} else {
				return null;
			}
		} catch (IOException e) {
			VivaLog.w(TAG, e);
		} catch (JSONException e) {
			VivaLog.w(TAG, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					VivaLog.w(TAG, e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Parses the bytes before any saving takes place. Invalid JSON throws from the constructor, so
	 * it never reaches the cache.
	 */
	private JSONObject processResponse(byte[] input, String cacheId)
			throws IOException, JSONException {
		if (input == null) {
			return errorResult();
		}
		String resp = new String(input, VivaHttpRequest.CHARSET_UTF8);
		JSONObject ret = new JSONObject(resp);
		// A key of "-1" triggers special handling. Code -1205 turns data into a string, which
		// makes optJSONObject return null. In that case, or when data is absent, the key stays
		// "-1" and the bytes are saved under "-1" itself.
		if ("-1".equals(cacheId)) {
			if(ret.has("code") && ret.optInt("code") == -1205){
				ret.put("data", "");
			}
			JSONObject data = ret.optJSONObject("data");
			if(data != null) {
				int  i = data.optInt("uid");
				// The key is the MD5 of the fixed "login_" text followed by the decimal uid. For
				// uid 42 it is that hash with "42" appended, and a missing uid gives 0.
				cacheId = MD5Util.getMD5("login_") + i;
			}
		}
		if (cacheId != null) {
			// The original input bytes are stored, not ret, so the data change made for -1205 is
			// not written to the cache.
			FileUtil.instance().saveXml(cacheId, input);
		}
		return ret;
	}

    /**
     * Returns the body bytes only for HTTP 200. Every other status, a null connection, or any
     * exception gives null. The finally block closes both streams and disconnects on every path.
     */
    public byte[] getHttpData(String url, String method, String params) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            conn = NetHelper.getHttpConnection(this.mContext, url);
            if (conn == null) {
                return null;
            }
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            // Sets a JVM-wide system property on every call, which disables keep-alive for all
            // HttpURLConnection use in the process.
            System.setProperty("http.keepAlive", "false");
            // 支持gzip，解压缩。
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");

            // The Content-Type header and the headers from addHeader are sent only on POST. PUT
            // and DELETE carry neither; PUT still gets its request body.
            if("PUT".equals(method)){
            	// setDoOutput has to be set before connect, because getOutputStream later throws
            	// when output was not enabled.
            	conn.setDoOutput(true);
            }
            if("POST".equals(method)){
            	conn.setDoOutput(true);
            	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset="+VivaHttpRequest.CHARSET_UTF8);
            	if(headerMap != null && !headerMap.isEmpty()){
            		Iterator<Entry<String, String>> it = headerMap.entrySet().iterator();
            		while(it.hasNext()){
            			Entry<String, String> entry = it.next();
            			String key = entry.getKey();
            			String value = entry.getValue();
            			conn.setRequestProperty(key, value);
            		}
            	}
            }
            // Sent for every method, unlike the POST-only headers above.
            conn.setRequestProperty("Charset",VivaHttpRequest.CHARSET_UTF8);
            try {
            	// When connect fails, the connection is disconnected and null is returned. The
            	// finally block still runs after that.
            	conn.connect();
			} catch (Exception e) {
				VivaLog.d(TAG, url + "--"  + e);
				e.printStackTrace();
				if(conn != null){
					conn.disconnect();
				}
				return null;
			}
            // The body is written after connect. A null or empty params string writes no bytes,
            // but the stream is still opened.
            if("POST".equals(method) || "PUT".equals(method)){
            	outputStream = conn.getOutputStream();
            	if(!TextUtils.isEmpty(params)){
					outputStream.write(params.getBytes());
					outputStream.flush();
				}
            }
            
            // 处理response
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    // The stream is unwrapped for "gzip" and "deflate".
                    if ("gzip".equals(conn.getContentEncoding())) {
                    	inputStream = new GZIPInputStream(inputStream);
                    } else if ("deflate".equals(conn.getContentEncoding())) {
                    	inputStream = new InflaterInputStream(inputStream);
                    }
                    // The content length is read from the response header and refers to the
                    // compressed size when the stream has been wrapped.
                    return BytesUtil.readBytes(inputStream,
                            conn.getContentLength());
                } else {
                    return null;
                }
        } catch (Exception e) {
        	VivaLog.w(TAG, url + "--" + e);
        } finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					VivaLog.w(TAG, e);
				}
			}
			
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					VivaLog.w(TAG, e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
        }
        return null;
    }
    
 	/**
 	 * Putting an existing key again replaces its value. Headers apply only to POST requests from
 	 * this instance.
 	 */
 	public void addHeader(String key, String value) {
 		if(headerMap == null){
 			headerMap = new HashMap<String, String>();
 		}
 		headerMap.put(key, value);
 	}
	
	/**
	 * @Title: buildPublicParams
	 * @Description: 构造url公有参数
	 * @param context
	 * @param item
	 * @param sgin 为true时sign为15，否则为14（首次启动时始终为15）
	 * @return
	 *	String   返回类型
	 */
	public static String buildPublicParams(Context context,AuthorizeModel item,boolean sgin){
        // The string has no leading '&'. When item is null, only uid from the login id is added
        // after latlng, with no sign or type.
        StringBuilder builder = new StringBuilder();
        builder.append("platform=android");//平台[String] 
        builder.append("&installversion=").append(VivaApplication.sVersion);//当前版本号，[String]
        builder.append("&channelno=").append(VivaApplication.sChannel);//渠道号[String] 
        builder.append("&mid=").append(DeviceUtil.getIMEI(context));//设备唯一标识[String]
        builder.append("&tk=").append(LoginUtil.getTK(context)); //用户token[String]
        // The coordinates are joined with the default double formatting, for example
        // "&latlng=30.5,114.3". getCacheId strips this form.
        double Titude = VivaApplication.getInstance().getTitude();
		double Gitude = VivaApplication.getInstance().getGitude();
        builder.append("&latlng=").append(Titude).append(",").append(Gitude); //坐标[经纬度]
        if(item==null){
        	builder.append("&uid=").append(Login.getLoginId(context));  
        }
        else if(GuideShowJudgementUtil.getIsFirstToApp(context)|| Login.getIsFirstToVersionApp(context)){
	        	// On the first run of the app or of this version, sign is always 15 and the sgin
	        	// flag is ignored.
	        	builder.append("&sign=").append("15");
	        
	        // When type is -1 and there is no share id, the stored user for the current login id
	        // supplies uid and type. User types 2 to 5 send share_id and their own type; every
	        // other type sends the user id with type 1.
	        if(item.getType()==-1&&item.getShare_id()==null){ //type =-1且share_id = null时，从本地用户信息取参数
	        	UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
	        	int user_type = userInfoModel.getUser_type();
	        	// This writes the resolved type back into the caller's item. A later call with the
	        	// same item therefore takes the else branch and sends that type directly.
	        	item.setType(user_type);
	        	if(user_type==3||user_type==2||user_type==4||user_type==5){
	        		builder.append("&uid=").append(userInfoModel.getShare_id());
	        		builder.append("&type=").append(userInfoModel.getUser_type());
	        	}
        		else{
        			builder.append("&uid=").append(userInfoModel.getId());
	        		builder.append("&type=").append(1); 
        		}
        	}
	        else{
	        	// In this branch, uid is sent only when a share id exists. For example, type 3
	        	// with share id "s9" and sgin false gives "&sign=14&type=3&uid=s9".
	        	builder.append("&type=").append(item.getType());
	        	if(item.getShare_id()!=null){			
	        		builder.append("&uid=").append(item.getShare_id()); //有分享id时uid为分享id
	        	}
	        }	
        }
        else{
        	if(sgin)
	        	builder.append("&sign=").append("15");
        	else
        		builder.append("&sign=").append("14");
	        if(item.getType()==-1&&item.getShare_id()==null){ //type =-1且share_id = null时，从本地用户信息取参数
	        	UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
	        	int user_type = userInfoModel.getUser_type();
	        	item.setType(user_type);
	        	if(user_type==3||user_type==2||user_type==4||user_type==5){
	        		builder.append("&uid=").append(userInfoModel.getShare_id());
	        		builder.append("&type=").append(userInfoModel.getUser_type());
	        	}
        		else{
        			builder.append("&uid=").append(userInfoModel.getId());
	        		builder.append("&type=").append(1); 
        		}
        	}
	        else{
	        	builder.append("&type=").append(item.getType());
	        	if(item.getShare_id()!=null){			
	        		builder.append("&uid=").append(item.getShare_id()); //有分享id时uid为分享id
	        	}
	        }	
        }
        String param = builder.toString();
  
        builder.setLength(0);
        return param;
	}
	
	/**
	 * Builds the same parameters as buildPublicParams with one difference. When type is filled in
	 * from the stored user, only uid is appended and no type field is sent, although item is still
	 * updated.
	 */
	public static String buildUpImamgeParams(Context context,AuthorizeModel item, boolean sGin){
        StringBuilder builder = new StringBuilder();
        builder.append("platform=android"); 
        builder.append("&installversion=").append(VivaApplication.sVersion);
        builder.append("&channelno=").append(VivaApplication.sChannel);
        builder.append("&mid=").append(DeviceUtil.getIMEI(context));
        builder.append("&tk=").append(LoginUtil.getTK(context)); 
        double Titude = VivaApplication.getInstance().getTitude();
		double Gitude = VivaApplication.getInstance().getGitude();
        builder.append("&latlng=").append(Titude).append(",").append(Gitude);
        if(item==null){
        	builder.append("&uid=").append(Login.getLoginId(context)); 
        }
        else  if(GuideShowJudgementUtil.getIsFirstToApp(context)|| Login.getIsFirstToVersionApp(context)){
	        	builder.append("&sign=").append("15");
	        if(item.getType()==-1&&item.getShare_id()==null){ 
	        	UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
	        	int user_type = userInfoModel.getUser_type();
	        	item.setType(user_type);
	        	if(user_type==3||user_type==2||user_type==4||user_type==5){
	        		builder.append("&uid=").append(userInfoModel.getShare_id());
	        	}
        		else{
        			builder.append("&uid=").append(userInfoModel.getId());
        		}
        	}
	        else{
	        	builder.append("&type=").append(item.getType());
	        	if(item.getShare_id()!=null){
	        		builder.append("&uid=").append(item.getShare_id());
	        	}
	        }	
        }
        else{
        	if(sGin)
	        	builder.append("&sign=").append("15");
        	else
        		builder.append("&sign=").append("14");
	        if(item.getType()==-1&&item.getShare_id()==null){ 
	        	UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
	        	int user_type = userInfoModel.getUser_type();
	        	item.setType(user_type);
	        	if(user_type==3||user_type==2||user_type==4||user_type==5){
	        		builder.append("&uid=").append(userInfoModel.getShare_id());
	        	}
        		else{
        			builder.append("&uid=").append(userInfoModel.getId());
        		}
        	}
	        else{
	        	builder.append("&type=").append(item.getType());
	        	if(item.getShare_id()!=null){
	        		builder.append("&uid=").append(item.getShare_id());
	        	}
	        }	
        }
        return builder.toString();
	}
	
	/**
	 * Unlike the other builders, the result starts with '&' so it can be added to an existing
	 * query. It sends both imei from getDeviceId and mid from getIMEI.
	 */
	public static String buildloginParams(Context context){
	       
	        StringBuilder builder = new StringBuilder();
	        builder.append("&platform=android"); 
	        builder.append("&installversion=").append(VivaApplication.sVersion);
	        builder.append("&channelno=").append(VivaApplication.sChannel);
	        builder.append("&imei=").append(DeviceUtil.getDeviceId(context));
	        builder.append("&mid=").append(DeviceUtil.getIMEI(context));
	        String param = builder.toString();
	        
	        builder.setLength(0);
	        
	        return param;
	    }
	/**
	 * @param isUserRegiste 为false且useMId为true、验证码为空时追加实名认证参数
	 * @param useMId 是否需要mid
	 * @param phoneNum  手机号码
	 * @param phv 手机验证码
	 * @param userToken  游客Token 用作注册接口	 
	 * */
	public static String addPhoneParams(Context context,boolean isUserRegiste,boolean useMId,String phoneNum,String phv,String userToken) {
        StringBuilder builder = new StringBuilder();
        builder.append("platform=android");
        builder.append("&installversion=").append(VivaApplication.sVersion);
        builder.append("&channelno=").append(VivaApplication.sChannel);
        builder.append("&uid=").append(Login.getLoginId(context));
        builder.append("&tk=").append(LoginUtil.getTK(context)); 
        if(useMId)
        	builder.append("&mid=").append(DeviceUtil.getIMEI(context));
        // The real-name fields are added only when this is not registration, useMId is true and
        // the verification code is empty.
        if (!isUserRegiste&&useMId&&TextUtils.isEmpty(phv)) { //type 只用于实名认证
			builder.append("&type=").append(4); //0为登陆，1为登陆状态（注册用户登陆，分享用户需要登陆）  3为第三方登陆 4为实名认证注册
			builder.append("&tk=").append(userToken);
			builder.append("&isAuth=").append(true);
			builder.append("&visitorid=").append(Login.getLoginId(context));
		}
        
        String param = "";
        // The phone number and code are each appended only when non-empty, so either one may be
        // missing from the result.
        if (!TextUtils.isEmpty(phoneNum)) {
        	builder.append("&phoneno=").append(phoneNum);
		}
        if (!TextUtils.isEmpty(phv)) {
        	builder.append("&phonecode=").append(phv);
		}
        param = builder.toString();
        builder.setLength(0);
        return param;
	}
	/**
	 * @param context 
	 * @param task_id 当前任务id
	 * @param category 任务类别
	 * 
	 * */
	public static String addTaskParams(Context context,int task_id,int category) {
		StringBuilder builder = new StringBuilder();
		
		builder.append("platform=android");
		builder.append("&installversion=").append(VivaApplication.sVersion);
		builder.append("&channelno=").append(VivaApplication.sChannel);
		builder.append("&uid=").append(Login.getLoginId(VivaApplication.getAppContext()));
		builder.append("&mid=").append(DeviceUtil.getIMEI(VivaApplication.getAppContext()));
		builder.append("&tk=").append(LoginUtil.getTK(context));  		
		// taskid and category are sent together and only for a positive task_id. Zero or a
		// negative value leaves both out.
		if (task_id>0) {
	        builder.append("&taskid=").append(task_id);//当前任务id  
	        builder.append("&category=").append(category);
		}		
		return builder.toString();
	}
	
	/**
	 * 添加漫画列表页参数
	 * @param group 频道类型
	 * @param page 当前页。int
	 * @param pageSIze 每页条数。int
	 * @return
	 */
	public static String addComicListParams(int group,int page, int pageSIze){
		// The base string starts with '&'. For example, addComicListParams(2, 1, 20) ends with
		// "&group=2&pageindex=1&pagesize=20" after the uid, platform, version and channel fields.
		return getComicBaseParams() + 
				"&group=" + group +
				"&pageindex=" + page +
				"&pagesize=" + pageSIze;
	}
	/**
	 * 添加漫画详情页参数
	 * @param comic_id 漫画id
	 * @return
	 */
	public static String addComicDetailParams(String comic_id){
		return getComicBaseParams() + 
				"&comic_id=" + comic_id;
	}
	
	public static String getComicBaseParams(){
		return "&uid=" + Login.getLoginId(VivaApplication.getAppContext()) +
				"&platform=android" +
				"&installversion=" + VivaApplication.sVersion +
				"&channelno="+ VivaApplication.sChannel;
	}
	/**
	 * The declared return type is Object even though the value is a String, so callers must call
	 * toString or cast it.
	 */
	public static Object addChapterDetailParams(String comic_id,String chapter_id) {
		return getComicBaseParams() + 
				"&comic_id=" + comic_id + 
				"&chapter_id="+ chapter_id;
	}
	/**
	 * Unlike the other comic builders, this one does not use getComicBaseParams, so no uid is
	 * sent.
	 */
	public static Object addComicShareParams(String comic_id,String chapter_id) {
		return "&platform=android&installversion=" + VivaApplication.sVersion +
				"&channelno="+ VivaApplication.sChannel + 
				"&comic_id=" + comic_id + 
				"&chapter_id="+ chapter_id;
	}
	
}
