/*
 * Abstract COS transfer backend made by CosServiceFactory; CosServiceManager calls setConfig with
 * a fetched CosConfig before routing uploads and downloads to a factory-built instance.
 */
package com.tencent.boardsdk.cos;

import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.board.IWbProgressCallBack;

public abstract class CosService {

    // 上传文件到cos中
    public abstract void uploadFile(String localFilePath, IWbProgressCallBack<String> callBack);
    // 从cos下载文件到本地
    public abstract void downloadFile(final String cosPath, final String localFilePath, final IWbCallBack wbCallBack);
    // 设置cos的配置信息
    public abstract void setConfig(CosConfig config);

}
