// Stand-in for Tencent QCloud core (com.tencent.qcloud.core.auth.QCloudCredentialProvider): what signs COS requests.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
}
