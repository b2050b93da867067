// Stand-in for Tencent COS (com.tencent.cos.xml.exception.CosXmlClientException): a failure on the client side.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
	public CosXmlClientException(String message) {
		super(message);
	}
}
