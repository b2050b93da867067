/*
 * Holds the data for one HTTP call (URL, method, headers, body, timeouts) plus the callback and
 * retry counters that NetworkManager reads. The three setOnHttpResponse overloads all store one
 * OnHttpCallback, wrapping the other listener types, so the last one set wins. tickRetryCount and
 * isCanRetry together bound resends: each attempt increments the flag, and resends continue while
 * it stays below the configured count.
 */
package viva.reader.network;

import java.util.HashMap;
import java.util.Map;


/**
 * Http请求实体
 * 
 */
public class VivaHttpRequest {

    /** HTTP请求方式GET **/
    public static String GET = "GET";
    /** HTTP请求方式POST **/
    public static String POST = "POST";
    /** HTTP请求方式PUT **/
    public static String PUT = "PUT";
    /** HTTP请求方式DELETE **/
    public static String DELETE = "DELETE";
    
    public static String CHARSET_UTF8 = "UTF-8";
    public static String CHARSET_BIG5 = "BIG5";
    public static String CHARSET_GBK = "GBK";
    
    private String mUrl;// 地址
    private String mRequestMethod;// 请求方法
    private Map<String, String> mHeaders;// 请求头
    private byte[] mBody;// 请求body
    private OnHttpCallback mOnHttpCb;// 回调函数
    /**
     * Incremented once per attempt by the NetworkManager callables and never reset in this class,
     * so a reused request object keeps its spent attempts.
     */
    private int mRetryCountFlag;// 默认值必须为0
    /**
     * Defaults to 0, which makes isCanRetry false from the start, so a failure is reported at once
     * unless setRetryCount is called.
     */
    private int mRetryCount;// 需要重试次数时
    private int mConnectTimeout;// 连接超时
    private int mReadTimeout;// 读取超时
    
    private boolean mNeedStream;
    
    public boolean isNeedStream() {
        return mNeedStream;
    }

    public void setNeedStream(boolean mNeedStream) {
        this.mNeedStream = mNeedStream;
    }
    
    public VivaHttpRequest(String url, String requestMethod) {
        this.mUrl = url;
        this.mRequestMethod = requestMethod;
    }

    public VivaHttpRequest(String url, String requestMethod, byte[] postData) {
        this.mUrl = url;
        this.mRequestMethod = requestMethod;
        this.mBody = postData;
    }

    public VivaHttpRequest(String url, String requestMethod,OnHttpCallback onhttpRep) {
        this.mUrl = url;
        this.mRequestMethod = requestMethod;
        this.mOnHttpCb = onhttpRep;
        this.mRetryCountFlag = 0;
    }

    /**
     * 返回请求url
     * 
     * @return String
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置请求url
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * 返回请求方式 based HTTP 1.1
     * 
     * @return String
     */
    public String getRequestMethod() {
        return mRequestMethod;
    }

    /**
     * 设置请求方式 based HTTP 1.1
     */
    public void setRequestMethod(String requestMethod) {
        this.mRequestMethod = requestMethod;
    }

    /**
     * 返回请求头
     * 
     * @return Map<String, String>
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * 设置请求头
     */
    public void addHeader(String key, String value) {
        // A null key is ignored. The map is created on the first add, so getHeaders returns null
        // until then, and adding a key again replaces its value.
        if (key != null) {
            if (mHeaders == null) {
                mHeaders = new HashMap<String, String>();
            }

            mHeaders.put(key, value);
        }
    }

    /**
     * 返回请求body
     * 
     * @return byte[]
     */
    public byte[] getBody() {
        return mBody;
    }

    /**
     * 设置请求body
     */
    public void setBody(byte[] body) {
        this.mBody = body;
    }

    /**
     * 设置请求回调
     */
    public void setOnHttpResponse(OnHttpCallback onhttpRep) {
        this.mOnHttpCb = onhttpRep;
    }

    /**
     * Replaces any callback set earlier. The listener is called on whichever thread completes or
     * cancels the request, for example a pool thread.
     */
    public void setOnHttpResponse(final OnHttpResponse onhttpRep) {
        this.mOnHttpCb = new OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse rep) {
                onhttpRep.onResponse(rep);
            }
        };
    }

    /**
     * Same wrapping for NetworkManager's listener type; it also overwrites any earlier callback.
     */
    public void setOnHttpResponse(final NetworkManager.OnHttpResponse onhttpRep) {
        this.mOnHttpCb = new OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse rep) {
                onhttpRep.onHttpResponse(rep);
            }
        };
    }

    /**
     * 返回请求回调
     * @return OnHttpCallback
     */
    public OnHttpCallback getOnHttpResponse() {
        return mOnHttpCb;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The body appears only as its length, and isCanRetry reports the current retry state at
        // the moment of logging.
        builder.append("HttpRequest [url=").append(mUrl).append(", requestMethod=").append(mRequestMethod)
                .append(", headers=").append(mHeaders).append(", connectTimeout=").append(mConnectTimeout)
                .append(", readTimeout=").append(mReadTimeout).append(", isCanRetry=").append(isCanRetry())
                .append(", body=").append(mBody == null ? 0 : mBody.length).append(", onHttpResponse=")
                .append(mOnHttpCb).append("]");
        return builder.toString();
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public void setConnectTimeout(int mConnectTimeout) {
        this.mConnectTimeout = mConnectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int mReadTimeout) {
        this.mReadTimeout = mReadTimeout;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }

    public void tickRetryCount() {
        this.mRetryCountFlag++;
    }

    /**
     * For example, with a count of 3 the flag reaches 1, 2 and 3 over three attempts, so only the
     * first two failures are resent.
     */
    public boolean isCanRetry() {
        return this.mRetryCountFlag < this.mRetryCount;
    }
    
    /**
     * Http返回接口
     * 
     */
    public interface OnHttpCallback {
        void OnHttpCallback(VivaHttpResponse rep);
    }

    public interface OnHttpResponse {
        void onResponse(VivaHttpResponse response);
    }
}
