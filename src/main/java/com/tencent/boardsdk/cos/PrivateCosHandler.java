/*
 * Uploads local files to a COS bucket and downloads objects from it for the whiteboard SDK,
 * choosing credentials on each call. The CosConfig constructor turns the config's app id and
 * region into an HTTPS CosXmlServiceConfig once. uploadFile and downloadFile then each build a
 * fresh CosXmlService from that service config and a credential provider taken from the current
 * config, and run their request asynchronously. Results reach the caller only through the
 * Utils.notify* helpers: progress and the object's URL for uploads, a valueless success for
 * downloads, and an error code otherwise. setConfig changes the bucket, path and keys for later
 * calls but leaves the service config's app id and region as first built.
 */
package com.tencent.boardsdk.cos;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.board.IWbProgressCallBack;
import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.utils.FileUtils;
import com.tencent.boardsdk.utils.Utils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;

/**
 * 私有桶处理器
 */
public class PrivateCosHandler extends CosService {

    private final static String logTag = "PrivateCosHandler";

    /**
     * Serves as both the key lifetime of ShortTimeCredentialProvider and each request's signature
     * lifetime via setSign.
     */
    private static final int signDuration = 600; // 单位秒

    /**
     * Only the CosConfig constructor sets this; neither the no-arg constructor nor setConfig
     * assigns it, so after the no-arg constructor it stays null.
     */
    CosXmlServiceConfig serviceConfig;

    CosConfig config;

    /**
     * Leaves config and serviceConfig null; uploadFile answers with error 30003 until setConfig
     * supplies a config.
     */
    public PrivateCosHandler(){

    }

    /**
     * config must be non-null, because its app id and region are read right away and fixed into
     * serviceConfig.
     */
    public PrivateCosHandler(CosConfig config) {
        this.config = config;
        this.serviceConfig = new CosXmlServiceConfig.Builder()
                .isHttps(true)
                .setAppidAndRegion(this.config.getAppId(), this.config.getRegion())
                .setDebuggable(false)
                .builder();
    }

    @Override
    public void setConfig(CosConfig config) {
       this.config = config;
    }

    @Override
    public void uploadFile(final String srcPath, final IWbProgressCallBack<String> callback) {
        Log.i(logTag,"uploadFile:  srcPath : " + srcPath );
        // This check runs before the config check, so a missing file reports -1 even when no
        // config has been set.
        if(!new File(srcPath).exists()){
            Logger.w(logTag, "uploadFile->file not found");
            Utils.notifyError(callback, "boardsdk", -1 , "file not found");
            return;
        }

        // Without a config there is no bucket, path or key to sign with, so the caller gets 30003
        // and no request is made.
        if(config == null){
            Logger.w(logTag, "uploadFile->not set cos config yet, pls setCosConfig first.");
            Utils.notifyError(callback, "boardsdk", 30003 ,"CosConfig not available：not found config info.");
            return;
        }

        String simpleName = FileUtils.getFileName(srcPath);
        // With a cos path of "board", room id 1234 and a file named a.png, the key becomes
        // board/1234/a.png; the room id is read from the whiteboard's current report config on
        // every upload.
        String cosPath = config.getCosPath() + "/" + WhiteboardManager.getInstance().getReportConfig().getAvroomId() + "/" + simpleName;   // 对象在存储桶中的位置标识符，即称对象键

        // A new service and credential provider are built on each upload, so a config swapped in
        // by setConfig takes effect on the next call. Temporary keys sign with their session token.
        CosXmlService cosXmlService = new CosXmlService(BoardSDK.getInstance().getContext(), serviceConfig, !TextUtils.isEmpty(config.getSessionToken())
                ? new PublicCosHandler.SessionCredentialProvider(config.getSecrectId(), config.getSecrectKey(), config.getSessionToken(), config.getExpiredTime())
                : new ShortTimeCredentialProvider(config.getSecrectId(), config.getSecrectKey(),signDuration));

        PutObjectRequest putObjectRequest = new PutObjectRequest(config.getBucket(), cosPath, srcPath);
        // The request signature gets the same 600-second window as the short-time key.
        putObjectRequest.setSign(signDuration, null, null);
        putObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
               // Multiplying by 100.0 forces double division: 512 of 2048 bytes gives 25.0, which
               // is forwarded as 25. A target of 0 gives Infinity, or NaN when complete is also 0,
               // and the int cast turns these into Integer.MAX_VALUE or 0.
               float p = (float)(complete * 100.0/target);
               Log.w(logTag, "progress =" + (long)p + "%");
               Utils.notifyProgress(callback, (int)p);
            }
        });
        cosXmlService.putObjectAsync(putObjectRequest,
                new CosXmlResultListener() {
                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        // A client-side exception takes precedence; the service exception's text
                        // is used only when there is no client exception.
                        String msg = clientException != null? clientException.toString() : serviceException.toString();
                        Utils.notifyError(callback, "boardsdk", 30004, "upload file failed: " + msg);
                        Log.w(logTag, msg);
                    }

                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult putObjectResult) {
                        Log.w(logTag, "success: " + putObjectResult.accessUrl);
                        String url = putObjectResult.accessUrl;
                        if (!url.startsWith("https:") && !url.startsWith("http:")) {
                            url = String.format("https://%s", url);
                        }
                        Logger.i(logTag, "success: "  + url);
                        Utils.notifySuccess(callback, url);
                    }
                });
    }

    @Override
    public void downloadFile(final String cosPath, final String savePath, final IWbCallBack callback) {
        // config must already be set, because it is read here without a check. Credentials are
        // chosen as in uploadFile: the session provider when a token is present, otherwise a
        // 600-second short-time key.
        CosXmlService cosXmlService = new CosXmlService(BoardSDK.getInstance().getContext(), serviceConfig, !TextUtils.isEmpty(config.getSessionToken())
                ? new PublicCosHandler.SessionCredentialProvider(config.getSecrectId(), config.getSecrectKey(), config.getSessionToken(), config.getExpiredTime())
                : new ShortTimeCredentialProvider(config.getSecrectId(), config.getSecrectKey(),signDuration));

        // The object at cosPath is written to savePath on the device.
        GetObjectRequest getObjectRequest = new GetObjectRequest(config.getBucket(), cosPath, savePath);
        getObjectRequest.setSign(signDuration, null, null);
        getObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // The same percentage math as uploads, but the value is only logged and the
                // callback sees no progress.
                float p = (float)(complete * 100.0/target);
                Log.w(logTag, "progress =" + (long)p + "%");
            }
        });
        cosXmlService.getObjectAsync(getObjectRequest,
                new CosXmlResultListener() {
                    @Override
                    public void onFail(CosXmlRequest request,
                                       CosXmlClientException clientException,
                                       CosXmlServiceException serviceException) {
                        String msg = clientException != null? clientException.toString() : serviceException.toString();
                        // Download failures use the same code 30004 and the same message prefix as
                        // uploads.
                        Utils.notifyError(callback, "boardsdk", 30004, "upload file failed: " + msg);
                    }

                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult anotherResult) {
                        // Success carries no value; the downloaded content is at savePath.
                        Utils.notifySuccess(callback, null);
                    }
                });
    }

}
