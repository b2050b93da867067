// Stand-in for Tencent COS (com.tencent.cos.xml.model.object.GetObjectRequest): download into a local folder.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetObjectRequest extends CosXmlRequest {
	private final String savePath;

	public GetObjectRequest(String bucket, String cosPath, String savePath) {
		super(bucket, cosPath);
		this.savePath = savePath;
	}
}
