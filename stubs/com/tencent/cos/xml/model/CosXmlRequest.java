// Stand-in for Tencent COS (com.tencent.cos.xml.model.CosXmlRequest): a request on one object of a bucket.
package com.tencent.cos.xml.model;

import java.util.Set;

import com.tencent.cos.xml.listener.CosXmlProgressListener;

public abstract class CosXmlRequest {
	protected final String bucket;
	protected final String cosPath;
	private CosXmlProgressListener progressListener;

	protected CosXmlRequest(String bucket, String cosPath) {
		this.bucket = bucket;
		this.cosPath = cosPath;
	}

	/**
	 * Ignored here; the SDK uses these when signing.
	 */
	public void setSign(long signDuration, Set<String> headerKeys, Set<String> queryKeys) {
	}

	public void setProgressListener(CosXmlProgressListener listener) {
		progressListener = listener;
	}
}
