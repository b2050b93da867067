/*
 * Uses the same upload and download flow as the private-bucket handler, but every request is
 * signed with temporary session credentials from the config. Each constructor builds an HTTPS
 * CosXmlServiceConfig from a CosConfig's app id and region. uploadFile and downloadFile then
 * create a fresh CosXmlService with a new SessionCredentialProvider on each call and run their
 * request asynchronously, reporting through the Utils.notify* helpers. setConfig swaps the config
 * used for bucket, path and keys on later calls, but the service config is not rebuilt. The nested
 * SessionCredentialProvider holds the temporary key set, and the private handler also uses it
 * whenever a session token is present.
 */
package com.tencent.boardsdk.cos;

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

import java.io.File;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

/**
 * 公有桶处理器
 */
public class PublicCosHandler extends CosService {

    private final static String logTag = "PublicCosHandler";

    /**
     * Sets the signature lifetime on each request; the session provider here does not take it and
     * carries the config's own expired time instead.
     */
    private static final int signDuration = 600; // 单位秒

    CosXmlServiceConfig serviceConfig;

    CosConfig config;

    /**
     * Starts from a fresh CosConfig, so the app id, region, bucket, path and keys are whatever a
     * new CosConfig holds until setConfig replaces the config. The service config keeps the
     * default app id and region even after that.
     */
    public PublicCosHandler(){
        config = new CosConfig();
        this.serviceConfig = new CosXmlServiceConfig.Builder()
                .isHttps(true)
                .setAppidAndRegion(config.getAppId(), config.getRegion())
                .setDebuggable(false)
                .builder();
    }

    /**
     * config must be non-null; its app id and region are fixed into serviceConfig here.
     */
    public PublicCosHandler(CosConfig config) {
        this.config = config;
        this.serviceConfig = new CosXmlServiceConfig.Builder()
                .isHttps(true)
                .setAppidAndRegion(this.config.getAppId(), this.config.getRegion())
                .setDebuggable(false)
                .builder();
    }

    @Override
    public void setConfig(CosConfig config){
        this.config = config;
    }

    @Override
    public void uploadFile(final String srcPath, final IWbProgressCallBack<String> callback) {
        Log.i(logTag,"uploadFile:  srcPath : " + srcPath );
        // A missing local file fails with -1 before any network work; config is read below without
        // a null check.
        if(!new File(srcPath).exists()){
            Logger.w(logTag, "setBoardBackGround->file not found");
            Utils.notifyError(callback, "boardsdk", -1 , "file not found");
            return;
        }
        String simpleName = FileUtils.getFileName(srcPath);
        // With a cos path of "board", room id 1234 and a file named a.png, the object key becomes
        // board/1234/a.png.
        String cosPath = config.getCosPath() + "/" +
                WhiteboardManager.getInstance().getReportConfig().getAvroomId() + "/" +
                simpleName;   // 对象在存储桶中的位置标识符，即称对象键

        Logger.i(logTag,"uploadFile: cosPath " + cosPath + " filePath : " + srcPath );
        // Upload uses the session token and expiry from the config, as does download below.
        CosXmlService cosXmlService = new CosXmlService(BoardSDK.getInstance().getContext(), serviceConfig, new SessionCredentialProvider(config.getSecrectId(), config.getSecrectKey(),config.getSessionToken(),config.getExpiredTime()));

        // The bucket comes from the config, the object key is the one built above, and the body is
        // read from srcPath.
        PutObjectRequest putObjectRequest = new PutObjectRequest(config.getBucket(), cosPath, srcPath);
        putObjectRequest.setSign(signDuration, null, null);
        putObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // 512 of 2048 bytes gives 25.0, which is forwarded to the callback as 25. Unlike
                // the private handler, progress is not logged here. A target of 0 yields Infinity
                // or NaN, which the int cast maps to Integer.MAX_VALUE or 0.
                float p = (float)(complete * 100.0/target);
                Utils.notifyProgress(callback, (int)p);
            }
        });
        cosXmlService.putObjectAsync(putObjectRequest,
                new CosXmlResultListener() {
                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        // The client exception's text is preferred; the service exception is used
                        // only when there is no client exception.
                        String msg = clientException != null? clientException.toString() : serviceException.toString();
                        Utils.notifyError(callback, "boardsdk", 30004, "upload file failed: " + msg);
                        Logger.w(logTag, msg);
                    }

                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult putObjectResult) {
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
        // Uses the same session credentials as upload, with no token check and no short-time
        // fallback, and no check that config is set.
        CosXmlService cosXmlService = new CosXmlService(BoardSDK.getInstance().getContext(), serviceConfig, new SessionCredentialProvider(config.getSecrectId(), config.getSecrectKey(),config.getSessionToken(),config.getExpiredTime()));

        GetObjectRequest getObjectRequest = new GetObjectRequest(config.getBucket(), cosPath, savePath);
        getObjectRequest.setSign(signDuration, null, null);
        getObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // Progress is only logged; the callback is not told.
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
                        // Download failures reuse code 30004 and the upload message prefix.
                        Utils.notifyError(callback, "boardsdk", 30004, "upload file failed: " + msg);
                    }

                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult anotherResult) {
                        // Success carries no value; the file is at savePath.
                        Utils.notifySuccess(callback, null);
                    }
                });
    }

    /** Temporary COS credentials (secret id/key, session token, expiry) that sign the upload. */
    static class SessionCredentialProvider implements QCloudCredentialProvider {
        /**
         * These fields are final, so a provider keeps the values of the config it was built from.
         * A config changed by setConfig only takes effect through the new provider that each
         * upload and download call creates.
         */
        final String secretId;
        final String secretKey;
        final String sessionToken;
        final long expiredTime;

        /**
         * Values are stored as given, without validation. PrivateCosHandler builds this provider
         * too, when its config has a non-empty session token.
         */
        SessionCredentialProvider(String secretId, String secretKey, String sessionToken, long expiredTime) {
            this.secretId = secretId;
            this.secretKey = secretKey;
            this.sessionToken = sessionToken;
            this.expiredTime = expiredTime;
        }
    }
}
