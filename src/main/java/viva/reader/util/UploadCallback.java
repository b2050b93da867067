/*
 * Receives an upload's total size, its progress and its outcome, and carries a cancel flag through
 * setCancel and getCancel.
 */
package viva.reader.util;

import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;

/**
 * 文件上传的进度与结果回调，可由调用方取消
 */
public interface UploadCallback {

	void onStart(long totalSize);

	void onProgressUpdate(long currentSize, long totalSize);

	void onSucceed(Object data);

	void onFailed();

	boolean getCancel();

	void setCancel();

	VivaHttpResponse getHttpResult(VivaHttpRequest request);
}
