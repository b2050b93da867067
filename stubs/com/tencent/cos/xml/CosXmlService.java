// Stand-in for Tencent COS (com.tencent.cos.xml.CosXmlService): object upload and download. The COS service can't
// be had and no network is used here, so every transfer fails with a client exception, reported to the app's
// listener from a worker thread like the SDK's own answers.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CosXmlService {
	public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
	}

	public void putObjectAsync(PutObjectRequest request, CosXmlResultListener listener) {
		fail(request, listener);
	}

	public void getObjectAsync(GetObjectRequest request, CosXmlResultListener listener) {
		fail(request, listener);
	}

	private static void fail(final CosXmlRequest request, final CosXmlResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onFail(request, new CosXmlClientException("COS service not available"), null);
			}
		}, "cos").start();
	}
}
