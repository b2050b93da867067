/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and packs the status code, header fields
 * and body (as bytes or an open stream) into a VivaHttpResponse. Every public send variant follows
 * the same order: build the URL, open the connection, set timeouts, method and headers, log the
 * request, write any POST body, read the status, read the body only for codes below 400, then log
 * the response headers. The variants differ in how they parse the URL, whether they can use a
 * proxy, and whether they report download or upload progress through a callback. Instance settings
 * (timeouts, buffer size, Accept headers) are shared by all calls on one client. Each HTTPS
 * connection first replaces the process-wide default TLS socket factory.
 */
package viva.reader.network;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import viva.reader.util.UploadCallback;
import viva.reader.util.VivaLog;

public class VivaHttpClient {
	private final String TAG = VivaHttpClient.class.getSimpleName();
	/**
	 * Platform line separator that splits the multi-line debug log entries built by each send
	 * method.
	 */
	private final String fCR = System.getProperties().getProperty("line.separator");

	private static final String DEFAULT_SCHEME_NAME = "http";
	private static final String SCHENE_NAME_HTTPS = "https";

	public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
	/**
	 * Connect and read timeouts in milliseconds (10 s and 60 s); they seed the instance defaults
	 * that every send method uses when a request reports a timeout of 0.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
	public static final int DEFAULT_READ_TIMEOUT = 60 * 1000;

	/**
	 * Used by openConnection only for plain http URLs, and only when the caller passes useProxy =
	 * true.
	 */
	private static final Proxy PROXY_CMWAP = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
	/**
	 * Chunk size for every response read loop; it must stay positive, because a zero-length read
	 * returns 0 rather than -1 and the loop would never end.
	 */
	private int mBufferSize = DEFAULT_BUFFER_SIZE;
	private int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
	private int mReadTimeout = DEFAULT_READ_TIMEOUT;

	/**
	 * Sent as Accept-Language on every request when non-empty.
	 */
	private String mAcceptLanguage;
	/**
	 * Sent as Accept-Charset when non-empty, and also used as the charset name for decoding POST
	 * bodies in the debug log, so it must be a name String accepts or logging throws
	 * UnsupportedEncodingException.
	 */
	private String mAcceptCharset;

	/**
	 * Looks up the default verifier at each call, so it always gives the same answer as the
	 * platform default, including one installed after this client was built.
	 */
	private final HostnameVerifier mHostnameVerifier = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	public VivaHttpClient() {
		// A JVM-wide system property, so every HttpURLConnection in the process is affected, not
		// only this client's.
		System.setProperty("http.keepAlive", "false");
	}

	/**
	 * accept-language headers
	 * 
	 * @param acceptLanguage
	 */
	public void setDefaultAcceptLanguage(String acceptLanguage) {
		mAcceptLanguage = acceptLanguage;
	}

	/**
	 * accept-charset headers
	 * 
	 * @param acceptCharset
	 */
	public void setDefaultAcceptCharset(String acceptCharset) {
		mAcceptCharset = acceptCharset;
	}

	/**
	 * Applies only to requests whose own connect timeout is 0; it does not change requests already
	 * in progress.
	 */
	public void setDefaultConnectTimeout(int timeoutInMilliseconds) {
		mConnectTimeout = timeoutInMilliseconds;
	}

	public void setDefaultReadTimeout(int timeoutInMilliseconds) {
		mReadTimeout = timeoutInMilliseconds;
	}

	public void setDefaultBufferSize(int bufferSize) {
		mBufferSize = bufferSize;
	}

	/**
	 * The only variant that can route through the proxy; it builds its URL with
	 * getURLOfSpecificSymbol and returns null when that yields no URL.
	 */
	public VivaHttpResponse send(VivaHttpRequest request, boolean useProxy) throws IOException {

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		ByteArrayOutputStream bout = null;
		byte[] result = null;

		try {
			// A string without "://" gives null here, so no connection is opened; a non-numeric
			// port makes getURLOfSpecificSymbol throw NumberFormatException, which escapes this
			// method.
			URL url = getURLOfSpecificSymbol(request.getUrl());
			if (url == null)
				return null;
			conn = openConnection(url, useProxy);

			// A per-request value of 0 means "use the client default", so a request with read
			// timeout 0 gets mReadTimeout, 60000 ms unless changed.
			conn.setConnectTimeout(request.getConnectTimeout() == 0 ? mConnectTimeout : request.getConnectTimeout());
			conn.setReadTimeout(request.getReadTimeout() == 0 ? mReadTimeout : request.getReadTimeout());
			conn.setRequestMethod(request.getRequestMethod());
			conn.setDoInput(true);
			byte[] bytes = null;
			// Only POST sends a body; for other methods getBody is never read, and bytes stays
			// null.
			if (VivaHttpRequest.POST.equals(conn.getRequestMethod())) {
				conn.setDoOutput(true);

				bytes = request.getBody();

				// An empty body still counts as non-null and is written below, but gets no
				// Content-Length header.
				if (bytes != null && bytes.length > 0) {
					conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				}
			}

			// The Accept headers are set before the request's own headers, and setRequestProperty
			// replaces earlier values, so a request header with the same name wins.
			if (!TextUtils.isEmpty(mAcceptCharset)) {
				conn.setRequestProperty("Accept-Charset", mAcceptCharset);
			}

			if (!TextUtils.isEmpty(mAcceptLanguage)) {
				conn.setRequestProperty("Accept-Language", mAcceptLanguage);
			}

			Map<String, String> headers = request.getHeaders();
			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// The request log is built before getOutputStream, because getRequestProperties throws
			// IllegalStateException once the connection is open.
			StringBuffer buffer = new StringBuffer();
			buffer.append("send.url = ").append(conn.getURL().toString()).append(", requestMethod = ").append(conn.getRequestMethod()).append(", connectTimeout = ").append(conn.getConnectTimeout()).append(", readTimeout = ").append(conn.getReadTimeout());
			Map<String, List<String>> propertys = conn.getRequestProperties();
			if (!propertys.isEmpty())
				buffer.append(fCR);
			for (Entry<String, List<String>> entry : propertys.entrySet()) {
				buffer.append("    ");

				if (entry.getKey() != null)
					buffer.append(entry.getKey()).append(": ");

				for (String v : entry.getValue())
					buffer.append(v);

				buffer.append(fCR);
			}

			if (bytes != null) {
				buffer.append(fCR);
				// The body is decoded with mAcceptCharset when set, otherwise with the platform
				// default charset.
				buffer.append("bytes.length = ").append(formatSize(bytes.length)).append(", bytes = ").append(TextUtils.isEmpty(mAcceptCharset) ? new String(bytes) : new String(bytes, mAcceptCharset));
			}

			VivaLog.d(TAG, buffer.toString());
			// The buffer is emptied and reused for the response log below.
			buffer.setLength(0);

			if (bytes != null) {
				// Opening the output stream connects; the body is written in one piece.
				out = conn.getOutputStream();
				out.write(bytes);
				out.flush();
			}

			int responseCode;
			VivaHttpResponse response;
			response = new VivaHttpResponse();
			// getResponseCode sends the request if needed and blocks until the status line arrives
			// or the read timeout expires.
			responseCode = conn.getResponseCode();
			response.setResponseCode(responseCode);

			// For 400 and above the body is not read at all, so the response carries only the code
			// and headers, with no bytes and no stream.
			if (HttpURLConnection.HTTP_BAD_REQUEST <= responseCode) {
			} else {
				// getContentLength gives -1 when the server sends no length; only this variant
				// records it.
				response.setContentLength(conn.getContentLength());
				in = conn.getInputStream();

				// In stream mode the caller owns the input stream; the finally block then skips
				// all closing and disconnecting, so the caller must close the stream.
				if (request.isNeedStream()) {
					response.setInputStream(in);
				} else {
					bout = new ByteArrayOutputStream();
					int count = 0;
					byte[] buf = new byte[mBufferSize];
					// Reads in chunks of mBufferSize until end of stream; the whole body ends up
					// in memory.
					while ((count = in.read(buf, 0, mBufferSize)) != -1) {
						bout.write(buf, 0, count);
					}

					bout.flush();
					result = bout.toByteArray();
					response.setBytes(result);
				}
			}

			// This try has no catch, so a failure while logging headers still propagates, but only
			// after the body has been read.
			try {
				Map<String, List<String>> headerFields = conn.getHeaderFields();
				buffer.append("send.responseCode = ").append(responseCode).append(", url = ").append(conn.getURL().toString());
				propertys = headerFields;
				if (!propertys.isEmpty())
					buffer.append(fCR);
				for (Entry<String, List<String>> entry : propertys.entrySet()) {
					buffer.append("    ");

					// The status line can appear in the header map under a null key; only non-null
					// keys are printed with a colon.
					if (entry.getKey() != null)
						buffer.append(entry.getKey()).append(": ");

					for (String v : entry.getValue())
						buffer.append(v);

					buffer.append(fCR);
				}

				if (result != null) {
					buffer.append(fCR);
					// The whole body is logged as text in the platform default charset, whatever
					// its content type.
					buffer.append("result.length = " + formatSize(result.length) + ", result = " + new String(result));
				}

				VivaLog.d(TAG, buffer.toString());
				buffer.setLength(0);

				response.setHeaderFields(headerFields);
			} finally {
			}

			return response;
		} finally {
			// Cleanup happens only in buffered mode, matching the hand-over of the stream in
			// stream mode.
			if (!request.isNeedStream()) {
				if (out != null)
					out.close();
				if (bout != null)
					bout.close();
				if (in != null)
					in.close();
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	/**
	 * Same flow as the proxy variant, but it parses the URL with parseURL, never uses the proxy
	 * and hides non-text bodies in the log.
	 */
	public VivaHttpResponse send(VivaHttpRequest request) throws IOException {

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		ByteArrayOutputStream bout = null;
		byte[] result = null;

		try {
			// parseURL throws MalformedURLException rather than returning null, so there is no
			// early null return here.
			URL url = parseURL(request.getUrl());
			// Before each HTTPS connection, a new default TLS socket factory is installed and the
			// delegating hostname verifier is set.
			if (SCHENE_NAME_HTTPS.equals(url.getProtocol().toLowerCase())) {
				initSslContext();
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setHostnameVerifier(mHostnameVerifier);
				conn = https;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setConnectTimeout(request.getConnectTimeout() == 0 ? mConnectTimeout : request.getConnectTimeout());
			conn.setReadTimeout(request.getReadTimeout() == 0 ? mReadTimeout : request.getReadTimeout());
			conn.setRequestMethod(request.getRequestMethod());
			conn.setDoInput(true);
			byte[] bytes = null;
			if (VivaHttpRequest.POST.equals(conn.getRequestMethod())) {
				conn.setDoOutput(true);

				bytes = request.getBody();

				if (bytes != null && bytes.length > 0) {
					conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				}
			}

			if (!TextUtils.isEmpty(mAcceptCharset)) {
				conn.setRequestProperty("Accept-Charset", mAcceptCharset);
			}

			if (!TextUtils.isEmpty(mAcceptLanguage)) {
				conn.setRequestProperty("Accept-Language", mAcceptLanguage);
			}

			Map<String, String> headers = request.getHeaders();
			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("send.url = ").append(conn.getURL().toString()).append(", requestMethod = ").append(conn.getRequestMethod()).append(", connectTimeout = ").append(conn.getConnectTimeout()).append(", readTimeout = ").append(conn.getReadTimeout());
			Map<String, List<String>> propertys = conn.getRequestProperties();
			if (!propertys.isEmpty())
				buffer.append(fCR);
			for (Entry<String, List<String>> entry : propertys.entrySet()) {
				buffer.append("    ");

				if (entry.getKey() != null)
					buffer.append(entry.getKey()).append(": ");

				for (String v : entry.getValue())
					buffer.append(v);

				buffer.append(fCR);
			}

			if (bytes != null) {
				buffer.append(fCR);
				buffer.append("bytes.length = ").append(formatSize(bytes.length)).append(", bytes = ").append(TextUtils.isEmpty(mAcceptCharset) ? new String(bytes) : new String(bytes, mAcceptCharset));
			}

			VivaLog.d(TAG, buffer.toString());
			buffer.setLength(0);

			if (bytes != null) {
				out = conn.getOutputStream();
				out.write(bytes);
				out.flush();
			}

			int responseCode;
			VivaHttpResponse response;
			response = new VivaHttpResponse();
			responseCode = conn.getResponseCode();
			response.setResponseCode(responseCode);

			// Status 400 and above leaves the response without a body, as in the proxy variant.
			if (HttpURLConnection.HTTP_BAD_REQUEST <= responseCode) {
			} else {
				in = conn.getInputStream();

				if (request.isNeedStream()) {
					response.setInputStream(in);
				} else {
					bout = new ByteArrayOutputStream();
					int count = 0;
					byte[] buf = new byte[mBufferSize];
					while ((count = in.read(buf, 0, mBufferSize)) != -1) {
						bout.write(buf, 0, count);
					}

					bout.flush();
					result = bout.toByteArray();
					response.setBytes(result);
				}
			}

			try {
				Map<String, List<String>> headerFields = conn.getHeaderFields();
				buffer.append("send.responseCode = ").append(responseCode).append(", url = ").append(conn.getURL().toString());
				propertys = headerFields;
				if (!propertys.isEmpty())
					buffer.append(fCR);
				for (Entry<String, List<String>> entry : propertys.entrySet()) {
					buffer.append("    ");

					if (entry.getKey() != null)
						buffer.append(entry.getKey()).append(": ");

					for (String v : entry.getValue())
						buffer.append(v);

					buffer.append(fCR);
				}

				if (result != null) {
					buffer.append(fCR);
					String target = new String(result);
					
					// Non-text bodies are not written to the log
					if(headerFields != null && headerFields.containsKey("Content-Type")){
						List<String> contentTypes = headerFields.get("Content-Type");
						
						// Every Content-Type value is checked and a single non-text, null or empty
						// one is enough: "text/html; charset=utf-8" keeps the body,
						// "application/json" gets the placeholder, and with no Content-Type entry
						// the full body is logged.
						for (String contentType : contentTypes) {
							boolean notText = false;
							int contentTypeLength = 0;
							
							if(contentType != null){
								notText = !contentType.startsWith("text/");
								contentTypeLength = contentType.length();
							}
							
							if(notText || contentType == null ||  contentTypeLength == 0)
								target = "[..................]";
						}
						
					}
					buffer.append("result.length = " + formatSize(result.length) + ", result = " + target);
				}

				VivaLog.d(TAG, buffer.toString());
				buffer.setLength(0);

				response.setHeaderFields(headerFields);
			} finally {

			}

			return response;
		} finally {
			if (!request.isNeedStream()) {
				if (out != null)
					out.close();
				if (bout != null)
					bout.close();
				if (in != null)
					in.close();
				if (conn != null)
					conn.disconnect();
			}
		}
	}
	
	
/**
 * Within this class, downloadImagesUpdate calls only onProgressUpdate on this callback.
 */
public interface DownloadCallback{
		
		public void onStart(long totalSize);
		
		public void onProgressUpdate(long currentSize, long totalSize);
		
		public VivaHttpResponse getHttpResult(VivaHttpRequest request);
		
		public void onSucceed(String filePath, String fileName);
		
		public void onFailed();
		
		public void onExpired();
		
	}
	
	/**
	 * Same request flow as send without proxy, but in buffered mode it reports progress after each
	 * chunk; callback must be non-null then, and the response body is not logged.
	 */
	public VivaHttpResponse downloadImagesUpdate(VivaHttpRequest request, DownloadCallback callback) throws IOException {

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;

		try {
			URL url = parseURL(request.getUrl());
			if (SCHENE_NAME_HTTPS.equals(url.getProtocol().toLowerCase())) {
				initSslContext();
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setHostnameVerifier(mHostnameVerifier);
				conn = https;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setConnectTimeout(request.getConnectTimeout() == 0 ? mConnectTimeout : request.getConnectTimeout());
			conn.setReadTimeout(request.getReadTimeout() == 0 ? mReadTimeout : request.getReadTimeout());
			conn.setRequestMethod(request.getRequestMethod());
			conn.setDoInput(true);
			byte[] bytes = null;
			if (VivaHttpRequest.POST.equals(conn.getRequestMethod())) {
				conn.setDoOutput(true);

				bytes = request.getBody();

				if (bytes != null && bytes.length > 0) {
					conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				}
			}

			if (!TextUtils.isEmpty(mAcceptCharset)) {
				conn.setRequestProperty("Accept-Charset", mAcceptCharset);
			}

			if (!TextUtils.isEmpty(mAcceptLanguage)) {
				conn.setRequestProperty("Accept-Language", mAcceptLanguage);
			}

			Map<String, String> headers = request.getHeaders();
			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("send.url = ").append(conn.getURL().toString()).append(", requestMethod = ").append(conn.getRequestMethod()).append(", connectTimeout = ").append(conn.getConnectTimeout()).append(", readTimeout = ").append(conn.getReadTimeout());
			Map<String, List<String>> propertys = conn.getRequestProperties();
			if (!propertys.isEmpty())
				buffer.append(fCR);
			for (Entry<String, List<String>> entry : propertys.entrySet()) {
				buffer.append("    ");

				if (entry.getKey() != null)
					buffer.append(entry.getKey()).append(": ");

				for (String v : entry.getValue())
					buffer.append(v);

				buffer.append(fCR);
			}

			if (bytes != null) {
				buffer.append(fCR);
				buffer.append("bytes.length = ").append(formatSize(bytes.length)).append(", bytes = ").append(TextUtils.isEmpty(mAcceptCharset) ? new String(bytes) : new String(bytes, mAcceptCharset));
			}

			VivaLog.d(TAG, buffer.toString());
			buffer.setLength(0);

			if (bytes != null) {
				out = conn.getOutputStream();
				out.write(bytes);
				out.flush();
			}

			int responseCode;
			VivaHttpResponse response;
			response = new VivaHttpResponse();
			responseCode = conn.getResponseCode();
			response.setResponseCode(responseCode);

			if (HttpURLConnection.HTTP_BAD_REQUEST <= responseCode) {
			} else {
				in = conn.getInputStream();

				if (request.isNeedStream()) {
					response.setInputStream(in);
				} else {
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					int count = 0;
					byte[] buf = new byte[mBufferSize];
					long currentSize = 0;
					// The body is read to the end and kept as the response's bytes; the running
					// byte count reaches the callback, and the total is always passed as -1.
					while ((count = in.read(buf, 0, mBufferSize)) != -1) {
						bout.write(buf, 0, count);
						try {
							// Each chunk adds a 50 ms pause: a 80 KB body read in 8 KiB chunks
							// takes at least 10 reads, so about 500 ms extra. An interrupt is
							// printed and the loop continues; sleep clears the interrupt flag when
							// it throws.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Running total of body bytes read so far, e.g. 8192 then 16384 for full 8
						// KiB chunks.
						currentSize += count;
						callback.onProgressUpdate(currentSize,-1);
					}
					response.setBytes(bout.toByteArray());
				}
			}

			try {
				Map<String, List<String>> headerFields = conn.getHeaderFields();
				buffer.append("send.responseCode = ").append(responseCode).append(", url = ").append(conn.getURL().toString());
				propertys = headerFields;
				if (!propertys.isEmpty())
					buffer.append(fCR);
				for (Entry<String, List<String>> entry : propertys.entrySet()) {
					buffer.append("    ");

					if (entry.getKey() != null)
						buffer.append(entry.getKey()).append(": ");

					for (String v : entry.getValue())
						buffer.append(v);

					buffer.append(fCR);
				}

				VivaLog.d(TAG, buffer.toString());
				buffer.setLength(0);

				response.setHeaderFields(headerFields);
			} finally {

			}

			return response;
		} finally {
			// The local ByteArrayOutputStream is not tracked here; closing it would have no effect
			// anyway.
			if (!request.isNeedStream()) {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (conn != null)
					conn.disconnect();
			}
		}
	}
	
	
	/**
	 * Same request flow, but it writes a POST body in chunks while reporting upload progress and
	 * checking for cancellation. It catches every Exception, logs it and returns whatever response
	 * exists at that point, which is null if the failure happens before the status is read.
	 */
	public VivaHttpResponse sendImagesUpdate(VivaHttpRequest request, UploadCallback callback) throws IOException {

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		ByteArrayOutputStream bout = null;

		byte[] result = null;
		VivaHttpResponse response = null;
		try {
			URL url = parseURL(request.getUrl());
			if (SCHENE_NAME_HTTPS.equals(url.getProtocol().toLowerCase())) {
				initSslContext();
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setHostnameVerifier(mHostnameVerifier);
				conn = https;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setConnectTimeout(request.getConnectTimeout() == 0 ? mConnectTimeout : request.getConnectTimeout());
			conn.setReadTimeout(request.getReadTimeout() == 0 ? mReadTimeout : request.getReadTimeout());
			conn.setRequestMethod(request.getRequestMethod());
			conn.setDoInput(true);
			byte[] bytes = null;
			if (VivaHttpRequest.POST.equals(conn.getRequestMethod())) {
				conn.setDoOutput(true);

				bytes = request.getBody();

				if (bytes != null && bytes.length > 0) {
					conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				}
			}

			if (!TextUtils.isEmpty(mAcceptCharset)) {
				conn.setRequestProperty("Accept-Charset", mAcceptCharset);
			}

			if (!TextUtils.isEmpty(mAcceptLanguage)) {
				conn.setRequestProperty("Accept-Language", mAcceptLanguage);
			}

			Map<String, String> headers = request.getHeaders();
			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("send.url = ").append(conn.getURL().toString()).append(", requestMethod = ").append(conn.getRequestMethod()).append(", connectTimeout = ").append(conn.getConnectTimeout()).append(", readTimeout = ").append(conn.getReadTimeout());
			Map<String, List<String>> propertys = conn.getRequestProperties();
			if (!propertys.isEmpty())
				buffer.append(fCR);
			for (Entry<String, List<String>> entry : propertys.entrySet()) {
				buffer.append("    ");

				if (entry.getKey() != null)
					buffer.append(entry.getKey()).append(": ");

				for (String v : entry.getValue())
					buffer.append(v);

				buffer.append(fCR);
			}

			if (bytes != null) {
				buffer.append(fCR);
				buffer.append("bytes.length = ").append(formatSize(bytes.length)).append(", bytes = ").append(TextUtils.isEmpty(mAcceptCharset) ? new String(bytes) : new String(bytes, mAcceptCharset));
			}

			VivaLog.d(TAG, buffer.toString());
			buffer.setLength(0);

			if (bytes != null) {
				out = conn.getOutputStream();
				// Writes in chunks of at most 12 KiB; for a ByteArrayInputStream, available() is
				// the exact number of bytes left, so each chunk is min(remaining, 12288).
				InputStream inputStream = new ByteArrayInputStream(bytes);
				int maxBufferSize = 1024 * 12;
				int dataLength = inputStream.available();
				int bufferSize = Math.min(dataLength, maxBufferSize);
				byte[] buffers = new byte[bufferSize];
				int bytesRead = inputStream.read(buffers, 0, bufferSize);
				long beginPos = 0;
				long endPos = 0;
				String range = null;
				// Progress uses the request's Range header, e.g. "bytes=100-199" splits into
				// "bytes" and "100-199", giving beginPos 100 and endPos 199.
				if(headers != null && !headers.isEmpty()){
					range = headers.get("Range");
					if(!TextUtils.isEmpty(range)){
						String[] temp = range.split("=");
						if(temp.length > 1){
							// A value without a "-" part or with non-numeric bounds throws here;
							// the outer catch logs it and the method returns null.
							beginPos = Long.parseLong(temp[1].split("-")[0]);
							endPos = Long.parseLong(temp[1].split("-")[1]);
						}
					}
				}
				// Progress is counted from the start of the requested range
				long currentUploadLen = beginPos;
				VivaLog.d(TAG, "upload. start to write data");
				while (bytesRead > 0) {
					// Cancellation is checked before every chunk; the thrown Exception goes to the
					// outer catch, and since response is still null the method returns null.
					if (callback.getCancel()) {
						VivaLog.d(TAG, "upload is canceled!!! ");
						throw new Exception();
					}
					out.write(buffers, 0, bufferSize);
					currentUploadLen += bufferSize;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Progress is reported only when a Range header exists and the running count
					// stays within endPos. With range "bytes=0-29999" and a 30000-byte body, the
					// chunks 12288, 12288 and 5424 give counts 12288, 24576 and 30000, and only
					// the first two are reported.
					if(range != null && !(currentUploadLen > endPos)){
						callback.onProgressUpdate(currentUploadLen, -1);
					}
					// The next chunk is sized from what remains; once nothing is left, read
					// returns 0 or -1 and the loop ends.
					bufferSize = Math.min(inputStream.available(), maxBufferSize);
					bytesRead = inputStream.read(buffers, 0, bufferSize);
				}
				out.flush();
			}

			int responseCode;
			// The response object exists only from here on, so any exception thrown earlier makes
			// the method return null.
			response = new VivaHttpResponse();
			VivaLog.d(TAG, "upload. end to write data");
			responseCode = conn.getResponseCode();
			response.setResponseCode(responseCode);

			if (HttpURLConnection.HTTP_BAD_REQUEST <= responseCode) {
			} else {
				in = conn.getInputStream();

				if (request.isNeedStream()) {
					response.setInputStream(in);
				} else {
					bout = new ByteArrayOutputStream();
					int count = 0;
					byte[] buf = new byte[mBufferSize];
					while ((count = in.read(buf, 0, mBufferSize)) != -1) {
						bout.write(buf, 0, count);
					}

					bout.flush();
					result = bout.toByteArray();
					response.setBytes(result);
				}
			}

			try {
				Map<String, List<String>> headerFields = conn.getHeaderFields();
				buffer.append("send.responseCode = ").append(responseCode).append(", url = ").append(conn.getURL().toString());
				propertys = headerFields;
				// Unlike the other variants, a null header map is tolerated here.
				if(propertys != null){
					if (!propertys.isEmpty())
						buffer.append(fCR);
					for (Entry<String, List<String>> entry : propertys.entrySet()) {
						buffer.append("    ");

						if (entry.getKey() != null)
							buffer.append(entry.getKey()).append(": ");

						for (String v : entry.getValue())
							buffer.append(v);

						buffer.append(fCR);
					}
				}
				if (result != null) {
					buffer.append(fCR);
					String target = new String(result);
					
					// Non-text bodies are not written to the log
					if(headerFields != null && headerFields.containsKey("Content-Type")){
						List<String> contentTypes = headerFields.get("Content-Type");
						
						for (String contentType : contentTypes) {
							boolean notText = false;
							int contentTypeLength = 0;
							
							if(contentType != null){
								notText = !contentType.startsWith("text/");
								contentTypeLength = contentType.length();
							}
							
							if(notText || contentType == null ||  contentTypeLength == 0)
								target = "[..................]";
						}
						
					}
					buffer.append("result.length = " + formatSize(result.length) + ", result = " + target);
				}

				VivaLog.d(TAG, buffer.toString());
				buffer.setLength(0);
				response.setHeaderFields(headerFields);
			} finally {

			}
		} catch (Exception e) {
			// Only the exception text is logged; the caller tells failure apart by a null or
			// partly filled response, though closing streams in finally can still throw
			// IOException.
			VivaLog.d(TAG, e.toString());
		} finally {
			if (!request.isNeedStream()) {
				if (out != null)
					out.close();
				if (bout != null)
					bout.close();
				if (in != null)
					in.close();
				if (conn != null){
					conn.disconnect();
				}
			}
		}
		// Returns null when the upload failed or was cancelled before the status was read.
		return response;
	}

	public static URL parseURL(String url) throws MalformedURLException {
		URL checkUrl = null;

		if (url != null) {
			String string = url.trim();

			int schemeEndPos = string.indexOf("://");
			// Without "://", schemeEndPos is -1 and the search starts at index 2; the scheme check
			// below then rejects the result anyway.
			int hostEndPos = string.indexOf("/", schemeEndPos + 3);

			if (hostEndPos < 0) {
				hostEndPos = string.length();
			}

			if (schemeEndPos > 0 && hostEndPos > 0) {
				String scheme = string.substring(0, schemeEndPos);
				String host = string.substring(schemeEndPos + 3, hostEndPos);
				int port = -1;

				// The last colon splits off the port; if what follows is not a number (e.g.
				// "host:"), the host is kept as is and the port stays -1, the URL default.
				if (host.contains(":")) {
					try {
						port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
						host = host.substring(0, host.lastIndexOf(':'));
					} catch (NumberFormatException e) {
					}
				}

				// The file is everything from the first "/" after the host, including any query;
				// it is empty when the URL has no path.
				String file = string.substring(hostEndPos);
				checkUrl = new URL(scheme, host, port, file);
			}
		}

		// Reached for a null URL or one without "://" at a position above 0.
		if (checkUrl == null) {
			checkUrl = new URL(url);
		}

		return checkUrl;
	}

	/**
	 * Installs a TLS socket factory that uses the platform's default trust managers.
	 */
	private void initSslContext() {
		// Passing null key and trust managers makes SSLContext use the platform defaults; the new
		// factory replaces the process-wide default for every later HttpsURLConnection. On
		// failure, only a log line is written and the previous default factory stays.
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			VivaLog.e(TAG, "trustAllHosts.Exception : ");
		}
	}

	private URL getURLOfSpecificSymbol(String sUrl) {
		URL url = null;
		String string = sUrl.trim();

		String host = "";
		String file = "";
		int port = -1;

		int schemeEndPos = string.indexOf("://");
		if (schemeEndPos == -1) {
			return null;
		}

		String scheme = string.substring(0, schemeEndPos);

		string = string.substring(schemeEndPos + 3, string.length());
		int hostEndPos = string.indexOf("/");
		if (hostEndPos < 0) {
			hostEndPos = string.length();
		}
		host = string.substring(0, hostEndPos);

		file = string.substring(hostEndPos, string.length());

		hostEndPos = host.indexOf(":");

		if (hostEndPos != -1) {
			port = Integer.parseInt(host.substring(hostEndPos + 1));
			host = host.substring(0, hostEndPos);
		}

		try {
			url = new URL(scheme, host, port, file);
		} catch (MalformedURLException e) {
			// A MalformedURLException is logged, and the method returns null, which send turns
			// into a null response.
			VivaLog.e(TAG, e.toString());
		}
		return url;
	}

	private HttpURLConnection openConnection(URL url, boolean useProxy) throws IOException {
		HttpURLConnection conn = null;

		// The proxy is used only for plain http with useProxy set; https always connects directly,
		// whatever useProxy says.
		if (DEFAULT_SCHEME_NAME.equals(url.getProtocol().toLowerCase()) && useProxy) {
			conn = (HttpURLConnection) url.openConnection(PROXY_CMWAP);
			// Set before the caller's headers are applied, so a request Accept header replaces it.
			conn.setRequestProperty("Accept", "*/*");
		} else if ("https".equals(url.getProtocol().toLowerCase())) {
			initSslContext();
			HttpsURLConnection https = null;
			https = (HttpsURLConnection) url.openConnection();
			https.setHostnameVerifier(mHostnameVerifier);
			conn = https;
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		
		return conn;
	}

	/**
	 * Formats a byte count with two decimals in steps of 1024: 512 gives "512.00 B", 1536 gives
	 * "1.50 KB" and 3145728 gives "3.00 MB".
	 */
	public static String formatSize(long len) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		float lenFloat = len;
		if (lenFloat < 1024)
			fileSizeString = df.format(len) + " B";
		else if (lenFloat < 1048576)
			fileSizeString = df.format((double) lenFloat / 1024) + " KB";
		else if (lenFloat < 1073741824)
			fileSizeString = df.format((double) lenFloat / 1048576) + " MB";
		else
			fileSizeString = df.format((double) lenFloat / 1073741824) + " GB";
		return fileSizeString;
	}

}
