// Stand-in for Tencent QCloud core (com.tencent.qcloud.core.auth.ShortTimeCredentialProvider): a secret id and key
// that would sign COS requests for a while; kept only, as no COS request is ever sent here.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider implements QCloudCredentialProvider {
	public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
	}
}
