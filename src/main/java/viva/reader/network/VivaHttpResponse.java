/*
 * Holds the result of one HTTP exchange: the status code, the response header map, a declared
 * content length, and the body either as a fully read byte array or as an open InputStream. A
 * caller can fill it through the three-argument constructor or through the setters. Each getter
 * returns the stored reference itself.
 */
package viva.reader.network;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class VivaHttpResponse {

	private Map<String, List<String>> mHeaderFields;
	private int mResponseCode;
	private byte[] mBytes;
	private InputStream mInputStream;
	private int mContentLength;

	public void setResponseCode(int mResponseCode) {
		this.mResponseCode = mResponseCode;
	}

	public int getContentLength() {
		return mContentLength;
	}

	public void setContentLength(int mContentLength) {
		this.mContentLength = mContentLength;
	}

	public void setHeaderFields(Map<String, List<String>> mHeaderFields) {
		this.mHeaderFields = mHeaderFields;
	}

	public void setBytes(byte[] mBytes) {
		this.mBytes = mBytes;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public void setInputStream(InputStream mInputStream) {
		this.mInputStream = mInputStream;
	}

	public VivaHttpResponse(Map<String, List<String>> headerFields, int responseCode, byte bytes[]) {
		this.mHeaderFields = headerFields;
		this.mResponseCode = responseCode;
		this.mBytes = bytes;
	}

	/**
	 * Leaves the status code and content length at 0 and every reference null until the setters
	 * are called.
	 */
	public VivaHttpResponse() {

	}

	public Map<String, List<String>> getHeaderFields() {
		return mHeaderFields;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public byte[] getBytes() {
		return mBytes;
	}
}
