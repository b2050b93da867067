// Stand-in for Tencent COS (com.tencent.cos.xml.model.CosXmlResult): result of a transfer.
package com.tencent.cos.xml.model;

public class CosXmlResult {
	public String accessUrl;
}
