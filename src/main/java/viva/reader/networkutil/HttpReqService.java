/*
 * Sends HTTP requests over HttpURLConnection objects obtained from NetHelperService, and returns
 * the response body as bytes or, for ad downloads, a redirect target. The getXxxResult wrappers
 * and requestURL pass a method string to getHttpData, while getUploadFile sends a raw byte body.
 * Headers collected by addHeader stay in headerMap for every later call on this instance.
 * getHttpData and getAdDownloadHttpData apply them to POST, and to other methods only after
 * setAdUrl(true); getUploadFile applies them to every method. Each request path installs a default
 * CookieManager if none exists, returns null on failure, and closes its streams and disconnects in
 * finally.
 */
package viva.reader.networkutil;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import viva.reader.network.VivaHttpRequest;
import viva.reader.util.BytesUtilService;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

/**
 * 此类使用URL中HttpURLConnection 实现
 * <p/>
 * http请求操作类 主要调用 getHttpData方法实现http请求
 */
public class HttpReqService {
    /**
     * Passed to NetHelperService.getHttpConnection on every request; it is not used otherwise.
     */
    private Context mContext;
    /**
     * Created lazily by addHeader and never cleared in this class, so a header added once is sent
     * on every later qualifying request from this instance.
     */
    private Map<String, String> headerMap;
    public static final String TAG = HttpReqService.class.getName();
    /**
     * When true, non-POST requests in getHttpData and getAdDownloadHttpData also carry headerMap;
     * POST requests carry it regardless.
     */
    private boolean isAdUrl;

    public HttpReqService(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Sends a GET and discards the body; because GET writes no body, the empty params string is
     * never used.
     */
    public void requestURL(String url) {
        getHttpData(url, VivaHttpRequest.GET, "");
    }

    /**
     * Sends jsonString as the body under the form-urlencoded Content-Type that getHttpData sets
     * for POST, and returns getHttpData's result unchanged.
     */
    public byte[] getPostResult(String postUrl, String jsonString) {
        byte[] result = getHttpData(postUrl, VivaHttpRequest.POST, jsonString);
        if (result == null) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * PUT enables output and writes the body, but gets no Content-Type and gets headerMap only
     * when isAdUrl is true.
     */
    public byte[] getPutResult(String postUrl, String jsonString) {
        byte[] result = getHttpData(postUrl, VivaHttpRequest.PUT, jsonString);
        if (result == null) {
            return null;
        } else {
            return result;
        }
    }

    public byte[] getGetResult(String getUrl) {
        byte[] result = getHttpData(getUrl, "GET", null);
        if (result == null) {
            return null;
        } else {
            return result;
        }
    }

    public static final String ENCODING_GZIP = "gzip";

    public byte[] getDeleteResult(String getUrl) {
        byte[] result = getHttpData(getUrl, "DELETE", null);
        if (result == null) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * 请求后台网络，获得数据
     */
    public byte[] getHttpData(String url, String type, String params) {
        // The handles are declared outside the try so that finally can release whatever was opened
        // before any step failed.
        HttpURLConnection httpUrlConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // A null connection returns before any setup; finally then finds every handle null and
            // does nothing.
            httpUrlConnection = NetHelperService.getHttpConnection(mContext, url);
            if (httpUrlConnection == null) {
                return null;
            }
            // setRequestMethod must run before connect; an unknown method string throws
            // ProtocolException, which the outer catch turns into null.
            httpUrlConnection.setRequestMethod(type);
            httpUrlConnection.setDoInput(true);
            // This sets a JVM-wide system property, so it affects every HttpURLConnection opened
            // later in the process, not just this one.
            System.setProperty("http.keepAlive", "false");


            // 可以深度压缩
            httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            // For POST, headerMap entries are applied after Content-Type, so a "Content-Type" key
            // in headerMap replaces the form-urlencoded value, because setRequestProperty
            // overwrites.
            if (VivaHttpRequest.POST.equals(type)) {
                httpUrlConnection.setDoOutput(true);
                String contentType = "application/x-www-form-urlencoded;charset=" + VivaHttpRequest.CHARSET_UTF8;
                httpUrlConnection.setRequestProperty("Content-Type", contentType);
                if (headerMap != null && !headerMap.isEmpty()) {
                    Set<Map.Entry<String, String>> entrySet = headerMap.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            } else if (isAdUrl) {
                if (headerMap != null && !headerMap.isEmpty()) {
                    Set<Map.Entry<String, String>> entrySet = headerMap.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Enabling output here is what allows getOutputStream below to succeed for PUT.
            if (VivaHttpRequest.PUT.equals(type)) {
                httpUrlConnection.setDoOutput(true);
            }
            // Only the first request installs the manager; after that, every connection in the
            // process shares its in-memory cookie store.
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }
            httpUrlConnection.setRequestProperty("Charset", VivaHttpRequest.CHARSET_UTF8);
            try {
                // A connect failure returns null right away; finally still runs and disconnects.
                httpUrlConnection.connect();

            } catch (Exception e) {
                VivaLog.d(TAG, url + "--" + e);
                e.printStackTrace();
                return null;
            }
            // The body is written for POST and PUT; DELETE passes params but nothing is sent.
            if (VivaHttpRequest.POST.equals(type) || VivaHttpRequest.PUT.equals(type)) {

                // The output stream is opened even when params is empty, so the request goes out
                // with an empty body. String.getBytes() encodes with the platform default charset.
                outputStream = httpUrlConnection.getOutputStream();
                if (!StringUtil.isEmpty(params)) {
                    outputStream.write(params.getBytes());
                    outputStream.flush();
                }
            }
            // getResponseCode completes the exchange. Only exactly 200 yields bytes, so a 201 or
            // 204, for example, falls through to return null.
            int code = httpUrlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = httpUrlConnection.getInputStream();

                // An exact "gzip" or "deflate" Content-Encoding is unwrapped.
                if (ENCODING_GZIP.equals(httpUrlConnection.getContentEncoding())) {
                    // 解压gzip响应
                    inputStream = new GZIPInputStream(inputStream);
                } else if ("deflate".equals(httpUrlConnection.getContentEncoding())) {
                    inputStream = new InflaterInputStream(inputStream);
                }
                // getContentLength is -1 when the header is absent, and it is the compressed size
                // when the body was gzip or deflate; readBytes receives that value as is.
                return BytesUtilService.readBytes(inputStream, httpUrlConnection.getContentLength());
            }
        } catch (Exception e) {
            // Any exception, including an IOException raised while reading an error status, is
            // logged with the url and ends in the null return below.
            VivaLog.w(TAG, url + "--" + e);
        } finally {
            // Closing the GZIPInputStream or InflaterInputStream wrapper also closes the
            // connection stream it wraps.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    VivaLog.w(TAG, e);
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    VivaLog.w(TAG, e);
                }
            }
            if (null != httpUrlConnection) {
                httpUrlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * 专用广告下载统计
     */
    public String getAdDownloadHttpData(String url, String type, String params) {
        // Uses the same setup as getHttpData but never reads a body. It returns the Location
        // header on a 302, the original url on any other status, or null if connecting or sending
        // fails.
        HttpURLConnection baseConn = null;
        OutputStream out = null;
        try {
            baseConn = NetHelperService.getHttpConnection(mContext, url);
            if (baseConn == null)
                return null;
            baseConn.setRequestMethod(type);
            baseConn.setDoInput(true);
            System.setProperty("http.keepAlive", "false");
            baseConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            if (VivaHttpRequest.POST.equals(type)) {
                baseConn.setDoOutput(true);
                String contentType = "application/x-www-form-urlencoded;charset=" + VivaHttpRequest.CHARSET_UTF8;
                baseConn.setRequestProperty("Content-Type", contentType);
                if (headerMap != null && !headerMap.isEmpty()) {
                    Set<Entry<String, String>> entrySet = headerMap.entrySet();
                    for (Entry<String, String> entry : entrySet) {
                        baseConn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            } else if (isAdUrl) {
                if (headerMap != null && !headerMap.isEmpty()) {
                    Set<Entry<String, String>> entrySet = headerMap.entrySet();
                    for (Entry<String, String> entry : entrySet) {
                        baseConn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }
            baseConn.setRequestProperty("Charset", VivaHttpRequest.CHARSET_UTF8);
            try {
                baseConn.connect();

            } catch (Exception e) {
                VivaLog.d(TAG, url + "--" + e);
                e.printStackTrace();
                return null;
            }
            // Only POST writes a body here; no branch enables output for PUT in this method.
            if (VivaHttpRequest.POST.equals(type)) {

                out = baseConn.getOutputStream();
                if (!StringUtil.isEmpty(params)) {
                    out.write(params.getBytes());
                    out.flush();
                }
            }
            int code = baseConn.getResponseCode();
            // Only 302 is checked, so 301, 303 or 307 return the original url. getHeaderField
            // returns null when a 302 has no Location header.
            if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                url = baseConn.getHeaderField("location");
                return url;
            }
            // 没有重定向时返回原地址
            return url;
        } catch (Exception e) {
            // An exception returns null, not the url, so callers can tell failure apart from "no
            // redirect".
            VivaLog.w(TAG, url + "--" + e);
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    VivaLog.w(TAG, e);
                }
            }
            if (baseConn != null)
                baseConn.disconnect();
        }
        return null;
    }


    /**
     * Sends params as the raw body, but only for POST with non-null params. Unlike getHttpData, it
     * leaves http.keepAlive unset and catches only IOException, so a runtime exception propagates
     * after finally runs.
     */
    public byte[] getUploadFile(String url, byte[] params, String type) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream os = null;
        InputStream inputStream = null;
        try {
            httpUrlConnection = NetHelperService.getHttpConnection(mContext, url);
            if (httpUrlConnection == null) {
                return null;
            }
            httpUrlConnection.setRequestMethod(type);
            httpUrlConnection.setDoInput(true);

            // 可以深度压缩
            httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            if (VivaHttpRequest.POST.equals(type)) {
                httpUrlConnection.setDoOutput(true);
                String contentType = "application/x-www-form-urlencoded;charset=" + VivaHttpRequest.CHARSET_UTF8;
                httpUrlConnection.setRequestProperty("Content-Type", contentType);
                // Content-Length is declared only for a non-empty body; a zero-length array still
                // enables output but sets no length.
                if (params != null && params.length > 0) {
                    httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(params.length));
                }
            }

            httpUrlConnection.setRequestProperty("Charset", VivaHttpRequest.CHARSET_UTF8);
            // Headers are applied here for every method, without the isAdUrl check the other two
            // request methods use.
            if (headerMap != null && !headerMap.isEmpty()) {
                Set<Entry<String, String>> entrySet = headerMap.entrySet();
                for (Entry<String, String> entry : entrySet) {
                    if (VivaHttpRequest.POST.equals(type)) {
                        httpUrlConnection.setDoOutput(true);
                    }
                    httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }

            try {
                // On connect failure the connection is disconnected before returning null, and
                // finally disconnects it again.
                httpUrlConnection.connect();

            } catch (Exception e) {
                e.printStackTrace();
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
                return null;
            }
            // A POST with null params enables output but writes nothing.
            if (VivaHttpRequest.POST.equals(type) && params != null) {
                os = httpUrlConnection.getOutputStream();
                os.write(params);
                os.flush();
            }
            int code = httpUrlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = httpUrlConnection.getInputStream();
                if (ENCODING_GZIP.equals(httpUrlConnection.getContentEncoding())) {
                    // 解压gzip响应
                    inputStream = new GZIPInputStream(inputStream);
                } else if ("deflate".equals(httpUrlConnection.getContentEncoding())) {
                    inputStream = new InflaterInputStream(inputStream);
                }
                return BytesUtilService.readBytes(inputStream, httpUrlConnection.getContentLength());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    VivaLog.w(TAG, e);
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    VivaLog.w(TAG, e);
                }
            }
            if (null != httpUrlConnection) {
                httpUrlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * 设置header 属性
     */
    public void addHeader(String key, String value) {
        // A later call with the same key replaces the earlier value, because headerMap is a
        // HashMap.
        if (headerMap == null) {
            headerMap = new HashMap<String, String>();
        }
        headerMap.put(key, value);
    }

    public void setAdUrl(boolean isAdUrl) {
        this.isAdUrl = isAdUrl;
    }


    /**
     * Merges the given map into headerMap, skipping entries whose key or value StringUtil.isEmpty
     * reports as empty. A null or empty argument returns before headerMap is created.
     */
    public void addHeader(HashMap<String, String> headerMap) {
        if (headerMap == null || headerMap.isEmpty()) {
            return;
        }
        if (this.headerMap == null) {
            this.headerMap = new HashMap<String, String>();
        }
        for (Entry<String, String> entry : headerMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
                this.headerMap.put(key, value);
            }
        }
    }
}
