/*
 * Runs one HTTP request and delivers its result through callbacks on two threads. run() checks
 * connectivity, sends a GET or a JSON POST through HttpImpl and lets the subclass parse the body
 * in resolveJSON. It then posts a message to handler, which calls progressEnd and successHC,
 * nullResultHC or noNetShowView on the thread the Task was created on. Construction already queues
 * a progressShow call. stopRunThread sets isStop, which suppresses the success and empty-result
 * callbacks but not the request itself.
 */
package com.evterio.onairlibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract  class Task implements IHttpCallBack,Runnable {
	
	public static final String TAG = "Task";
	
	/**
	 * Only the exact lower-case "get" selects GET in run(); any other method string, including
	 * "GET", sends a JSON POST.
	 */
	private final String GET = "get";
	private final String POST = "post";
	/**
	 * Passed unchanged to every callback; stays 0 unless a subclass assigns it.
	 */
	protected int callBackID = 0;
	
	/**
	 * POST 提交
	 */
	private String METHOD = POST;
	
	/**
	 * Message codes that run() posts to handler to choose the callback.
	 */
	private static final int NULL_CODE = 819;
	private static final int SUCCESS_CODE = 820;
	private static final int  TEST_DATA= 821;
	private static final int  SHOW_PB= 822;
	private static final int  ERROR= 823;
	
	
	/**
	 * Cleared when a success or empty result is handled; nothing here sets it to true.
	 */
	public boolean isShowPb =  false ;
	
	
	private boolean isNet =  false ;
	
	private String url ;
	private JSONObject param;
	private HttpImpl httpImpl;
	int i=1;
	
	/**
	 * Number of retries already made through again().
	 */
	public int times;
	
	/**
	 * Set by stopRunThread; handler then skips the success and empty-result callbacks.
	 */
	public boolean isStop;
	
	private Context content;
	private String cacheKey ;
	/**
	 * NONET matches the 0 HttpImpl reports when no status was received; 503 and 0 are the codes
	 * that make the ERROR branch call noNetShowView.
	 */
	private static final int NONET =0;
	private static final int FORTOFOR = 404;
	private static final int NETWORKBASY = 503;
	
	
	public Task(Context content,String Method,String url, JSONObject json) {
		init(content,"", Method,url, json);
	}
	
	private void init(Context content,String cacheKey,String Method,String url, JSONObject param) {
		this.content = content;
		this.cacheKey =	cacheKey;
		this.METHOD = Method;
		this.url = url;
		this.param = param;
		httpImpl = new HttpImpl();
		// handler already exists here because field initializers run before this body.
		// progressShow runs later, on the handler's thread.
		handler.sendEmptyMessage(SHOW_PB);
	}

	private String result;
	
	
	/**
	 * Appending a null result yields the text "null", so this never returns null; checkNotNull
	 * treats that text as empty.
	 */
	public String getString(){
		return new StringBuilder().append(result).toString().trim();
	}
	
	
	/**
	 * 去除字符串开头的 BOM
	 * @param data
	 * @return
	 */
	public final static String removeBOM(String data) {
		// Null and empty input are returned unchanged.
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		
		// Only a single leading U+FEFF is stripped.
		if (data.startsWith("\ufeff")) {
			return data.substring(1);
		} else {
			return data;
		}
	}
	
	/**
	 * 将返回结果解析为 JSONObject
	 * 
	 * @return
	 */
	public JSONObject getJSONObject() {
		try {
			// A null result becomes "null" through getString, which is not an object, so the parse
			// fails and null is returned.
			return new JSONObject(removeBOM(getString()));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return null;
		
	}
	
	
	/**
	 * 将传入字符串解析为 JSONObject
	 * 
	 * @return
	 */
	public JSONObject getJSONObject(String result) {
		try {
			return new JSONObject(removeBOM(result));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * 将返回结果解析为 JSONArray
	 * 
	 * @return
	 */
	public JSONArray getJSONArray() {
		JSONArray array = null;
		// Unlike getJSONObject, this parses the raw result without trimming or BOM removal; a null
		// result or a parse failure gives null.
		if(result == null){
			
		}else{
			try {
				return new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
		
		return array;
	}
	
	/**
	 * 获取数组  并封装到 JSONObject 中
	 * 
	 * @return
	 */
	public JSONObject getJSONArrayToJSONObject(String key){
		JSONObject jsobj = null;
		// For example, result "[1,2]" with key "items" gives {"items":[1,2]}; a null result or a
		// non-array body gives null.
		if(result == null){
			return jsobj;
		}
		try {
			jsobj = new JSONObject();
			JSONArray array = new JSONArray(result);
			jsobj.put(key, array);
		} catch (JSONException e) {
			e.printStackTrace();
			jsobj = null;
		}	
		return jsobj;
	}
	
	protected  void cacheIs(String is) {
		
	}
	
	protected  String getLocalIs() {
		return "";
	}
	
	
	@Override
	public void run() {
		// Without an active network no request is made and ERROR is posted, even when isStop is
		// set.
		boolean isn = isNetWork(content);
		if(isn){
			
			if(GET.equals(METHOD)){//GET 
				result = httpImpl.doGet(url);
			}else{
				result = httpImpl.doPostJSON(url,param);
			}
			
			// A null, blank or literal "null" body takes the empty-result path rather than ERROR.
			// That includes every non-200 or failed request, because HttpImpl returns null for
			// them.
			if(!checkNotNull(getString())){//判断是否为空  返回
				
				if(!isStop ){
					nullResultInThreadHC(callBackID);
					handler.sendEmptyMessage(NULL_CODE);
					
				}
				
			}else{
				if(result!=null){
					// Parsing runs on this thread before SUCCESS_CODE is posted, so fields set by
					// resolveJSON are ready when successHC reads them; it runs even if isStop is
					// set.
					resolveJSON(result);
					if(!isStop ){
						successInThreadHC(result,callBackID);
						handler.obtainMessage(SUCCESS_CODE,result).sendToTarget();
					}
					
				}else{
					
					nullResultInThreadHC(callBackID);
					handler.obtainMessage(ERROR,result).sendToTarget();
				}
				
			}
		}else{
			
			nullResultInThreadHC(callBackID);
			handler.obtainMessage(ERROR,result).sendToTarget();
		}
		
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the Task, so that
	 * thread needs a Looper and every handleMessage call runs there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TEST_DATA:
				
				if(!isStop ){
					progressEnd(true);
					testDataHC(callBackID);
				}
				
				break;
			case SUCCESS_CODE://返回成功
				
				isShowPb = false;
				if(!isStop ){
					progressEnd(true);
					successHC((String)msg.obj,callBackID);
				}
				
				
				break;
			case NULL_CODE://返回为空
				
				isShowPb =false;
				
				if(!isStop ){
					progressEnd(false);
					nullResultHC(callBackID);
				}
				
				break;
			case SHOW_PB:
				
				progressShow();
				break;
			case ERROR:
				
				// isStop is not checked here; any status other than 503 or 0 only ends the
				// progress.
				progressEnd(false);
	    		if (NETWORKBASY == httpImpl.getResultCode()) {
	    			/*
	    			 * 服务器繁忙
	    			 */
	    			noNetShowView();
	    		} else if (httpImpl.getResultCode() == NONET) {
	    			/**
	    			 * 网络连接失败
	    			 */
	    			noNetShowView();
	    		} 
				break;
			default:
				break;
			}
		};
		
	};
	
	public abstract void progressShow();
	
	public abstract void progressEnd(boolean isRemove);

	/***
	 * 解析JSON 在 RUN THREAD 中执行
	 * @param result
	 */
	protected abstract void resolveJSON(String result) ;
	
	
	public abstract void noNetShowView();
	
	private void noNetHint() {
		
	}
	
	/**
	 * 判断网络是否可用
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean isNetWork(Context ctx){
	    	// False when the connectivity service or an active network is missing; otherwise the
	    	// active network's isAvailable flag decides.
	    	ConnectivityManager cwjManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (cwjManager == null || cwjManager.getActiveNetworkInfo() == null) {
			  return false;
		     }
		    return cwjManager.getActiveNetworkInfo().isAvailable();
	    }

	/**
	 * Re-runs the whole request synchronously on the caller's thread, at most once per call, until
	 * times reaches t. For example, with times 2 and t 3 it sets times to 3, runs and returns
	 * true; the next call returns false.
	 */
	public boolean again(int t) {
		boolean isContinue = false;
		if(!isStop && times < t){
			isContinue = true;
			times ++;
			Task.this.run();
		}
		return isContinue;
	}
	
	/**
	 * msg is ignored and a request already under way still completes; only the callbacks that
	 * check isStop are suppressed.
	 */
	public void stopRunThread(String msg) {
		this.isStop = true;
	}
	
	@Override
	public void nullResultInThreadHC(int callBackID) {
		
		
	}

	@Override
	public void successInThreadHC(String result, int callBackID) {
		
		
	}

	@Override
	public void testDataHC(int callBackID) {
		
		
	}

	private boolean checkNotNull(String text){
		// False for null, whitespace-only text or the literal "null" after trimming.
		if(text == null || "".equals(text.toString().trim())||"null".equals(text.toString().trim())){
			return false;
		}else{
			return true;
		}
	}
	
	

	/**
	 * Plain HttpURLConnection client: returns the body as text, or null on failure; getResultCode
	 * gives the last HTTP status, or 0 when no connection could be made.
	 */
	static class HttpImpl {
		/**
		 * Reset to 0 at the start of each request, so it stays 0 when no status is received.
		 */
		private int resultCode;

		String doGet(String url) {
			return request(url, null);
		}

		String doPostJSON(String url, JSONObject param) {
			// A null param sends an empty JSON object.
			return request(url, param == null ? "{}" : param.toString());
		}

		int getResultCode() {
			return resultCode;
		}

		private String request(String url, String body) {
			resultCode = 0;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// A non-null body switches to POST; otherwise HttpURLConnection's default GET is
				// used.
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				resultCode = conn.getResponseCode();
				// Any status but 200, including other 2xx codes, gives null, while the code stays
				// readable through getResultCode.
				if (resultCode != HttpURLConnection.HTTP_OK) {
					return null;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (String line; (line = reader.readLine()) != null;) {
					// Each line gets a trailing newline, so the body ends with one; getString
					// trims it.
					sb.append(line).append('\n');
				}
				reader.close();
				return sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					// Runs on every path, including early returns and exceptions.
					conn.disconnect();
				}
			}
		}
	}
}
