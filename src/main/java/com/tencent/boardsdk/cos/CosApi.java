/*
 * COS file contract: upload a local file with progress, download a stored path to a local file,
 * and create a bucket; CosServiceManager implements it.
 */
package com.tencent.boardsdk.cos;

import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.board.IWbProgressCallBack;

public interface CosApi {

    // 上传文件到cos中
    public void uploadFile(String localFilePath, IWbProgressCallBack<String> callBack);

    // 从cos下载文件到本地
    public void downloadFile(final String cosPath, final String localFilePath, final IWbCallBack wbCallBack);

    // 创建桶
    public void createBucket(String bucketName, IWbCallBack callBack);
}
