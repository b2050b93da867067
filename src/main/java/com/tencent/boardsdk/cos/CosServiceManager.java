/*
 * Routes COS uploads, downloads and bucket creation, fetching temporary credentials over a
 * protocol channel when needed. Each request is CommandInfo JSON handed to ProtocolSendListener
 * through a runnable posted to the given Handler; the string reply is parsed into a CosConfig or a
 * bucket result and delivered through Utils.notifySuccess or Utils.notifyError. The constructor
 * queues one credential fetch, and upload and download, unless cosService is a PrivateCosHandler,
 * fetch credentials and pass them to the current service before transferring.
 */
package com.tencent.boardsdk.cos;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.board.IWbProgressCallBack;
import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.common.http.CommandInfo;
import com.tencent.boardsdk.common.http.ResponseChecker;
import com.tencent.boardsdk.common.reporter.ReportBuilder;
import com.tencent.boardsdk.common.reporter.ReporterManager;
import com.tencent.boardsdk.constants.Constants;
import com.tencent.boardsdk.utils.Utils;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class CosServiceManager implements CosApi {
    private static final String TAG = "CosServiceManager";

    /**
     * Passed by every requestCosConfig call in this class and sent as the request's duration
     * field.
     */
    private static final int TIMEOUT_MS = 300;

    ProtocolSendListener protocolListener;
    /**
     * Starts as the TYPE_DEFAULT backend; only setConfig replaces it, with a PrivateCosHandler,
     * which lets uploadFile and downloadFile skip the credential fetch.
     */
    CosService cosService;
    Handler handler;
    /**
     * Null until a credential fetch succeeds or setConfig runs; getConfig returns it unchanged.
     */
    CosConfig config;

    public CosServiceManager(final ProtocolSendListener listener, Handler handler) {
        this.protocolListener = listener;
        this.cosService = CosServiceFactory.create(CosServiceFactory.TYPE_DEFAULT);

        HandlerThread mHandlerThread = new HandlerThread("CosServiceManagerHandler");
        mHandlerThread.start();

        this.handler = handler;
        // The fetch takes two hops on handler, since requestCosConfig posts the listener call as a
        // further runnable; the constructor never waits for a reply.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                requestCosConfig(TIMEOUT_MS, new IWbCallBack<CosConfig>() {
                    @Override
                    public void onSuccess(CosConfig data) {
                        handleConfig(data);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {

                    }

                    // Stores the config for getConfig and reconfigures the existing service in
                    // place rather than replacing it.
                    void handleConfig(CosConfig config) {
                        CosServiceManager.this.config = config;
                        CosServiceManager.this.cosService.setConfig(config);
                    }
                });

            }
        });

        Logger.i(TAG, "constructor");
    }

    /**
     * Adds duration and version 1 to the CommandInfo JSON and sends it; a reply string goes to
     * parseCosConfig, a transport error is forwarded unchanged, and an exception while building
     * the JSON becomes code -1 with the exception text.
     */
    private void requestCosConfig(long timeoutMs, final IWbCallBack<CosConfig> callback) {
        try {
            final CommandInfo commandInfo = new CommandInfo("", "");

            JSONObject jsonObject = commandInfo.toJson();
            jsonObject.put("duration", timeoutMs);
            jsonObject.put("version", 1);

            sendProtocolMessage(commandInfo, jsonObject.toString(), new IWbCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    handleResponse(resp);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Utils.notifyError(callback, module, errCode, errMsg);
                }

                void handleResponse(String resp) {
                    parseCosConfig(resp, callback);
                }
            });

        } catch (Exception e) {
            Utils.notifyError(callback, Constants.MODULE, -1, e.toString());
        }
    }

    /**
     * Always posts, even from code already running on handler, so the listener is called in a
     * later turn and never inside the caller's stack frame.
     */
    private void sendProtocolMessage(final CommandInfo commandInfo, final String msg, final IWbCallBack<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                protocolListener.onProtocolMessageSendRequest(commandInfo, msg, callback);
            }
        });

    }

    /**
     * A reply that is not a JSON object fails the cast, and a missing field fails getString or
     * getLong; both land in the catch, which notifies code -1 and files a report. A nonzero
     * checkResponse result only logs here, and the callback was handed to checkResponse.
     */
    private void parseCosConfig(String resp, IWbCallBack<CosConfig> callback) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(resp).nextValue();
            int ret = ResponseChecker.getInstance().checkResponse(jsonObject, callback);
            if (ret != 0) {
                Logger.e(TAG, "parseCosConfig: SSO error or not in whitelist: " + ret);
                return ;
            }

            // Only credentials, expiry and bucket come from the reply: appId, region and cosPath
            // keep CosConfig defaults, and bucket_name overwrites the bucket the constructor
            // derived from the SDK app ID.
            CosConfig config = new CosConfig()
                    .setSecrectId(jsonObject.getString("tmp_secret_id"))
                    .setSecrectKey(jsonObject.getString("tmp_secret_key"))
                    .setExpiredTime(jsonObject.getLong("expired_time"))
                    .setBucket(jsonObject.getString("bucket_name"))
                    .setSessionToken(jsonObject.getString("session_token"))
                    ;
            Utils.notifySuccess(callback, config);
        } catch (Exception e) {
            Utils.notifyError(callback, Constants.MODULE, -1, e.toString());
            ReporterManager.getInstance().report(new ReportBuilder(Constants.MODULE, -1, e.toString(), ""));
        }
    }

    /**
     * Same checks as parseCosConfig, but success carries null data, telling the caller only that
     * the reply passed checkResponse.
     */
    private void parseCreateBucketResponse(String resp, IWbCallBack callback) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(resp).nextValue();
            int ret = ResponseChecker.getInstance().checkResponse(jsonObject, callback);
            if (ret != 0) {
                Logger.e(TAG, "parseCreateBucketResponseConfig error: " + ret);
                return ;
            }

            Utils.notifySuccess(callback, null);
        } catch (Exception e) {
            Utils.notifyError(callback, Constants.MODULE, -1, e.toString());
            ReporterManager.getInstance().report(new ReportBuilder(Constants.MODULE, -1, e.toString(), ""));
        }
    }

    public CosConfig getConfig() {
        return config;
    }

    /**
     * Not posted to handler: it swaps cosService at once, so later uploadFile and downloadFile
     * runs take the direct branch with a PrivateCosHandler built from this config.
     */
    public void setConfig(CosConfig config) {
        this.config = config;
        this.cosService = new PrivateCosHandler(config);
    }

    @Override
    public void createBucket(final String bucketName, final IWbCallBack callback) {
        try {
            final CommandInfo commandInfo = new CommandInfo("", "");

            JSONObject jsonObject = commandInfo.toJson();
            jsonObject.put("conf_id", WhiteboardManager.getInstance().getReportConfig().getAvroomId());
            jsonObject.put("bucket_name", bucketName);

            sendProtocolMessage(commandInfo, jsonObject.toString(), new IWbCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    handleResponse(resp);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Utils.notifyError(callback, module, errCode, errMsg);
                }

                void handleResponse(String resp) {
                    parseCreateBucketResponse(resp, callback);
                }
            });

        } catch (Exception e) {
            Utils.notifyError(callback, Constants.MODULE, -1, e.toString());
        }

    }

    @Override
    public void uploadFile(final String localFilePath, final IWbProgressCallBack<String> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A PrivateCosHandler, as setConfig installs, is used straight away; any other
                // service goes through a credential fetch first.
                if (cosService instanceof PrivateCosHandler) {
                    cosService.uploadFile(localFilePath, callBack);
                } else {
                    // 尚未取得配置时先拉取配置再上传
                    requestCosConfig(TIMEOUT_MS, new IWbCallBack<CosConfig>() {
                        @Override
                        public void onSuccess(CosConfig data) {
                            // handleConfig must come first so the service holds the fresh
                            // credentials before the upload starts; a failed fetch reaches
                            // callBack and no upload happens.
                            handleConfig(data);
                            cosService.uploadFile(localFilePath, callBack);
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            Utils.notifyError(callBack, module, errCode, errMsg);
                        }

                        void handleConfig(CosConfig config) {
                            CosServiceManager.this.config = config;
                            CosServiceManager.this.cosService.setConfig(config);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void downloadFile(final String cosPath, final String localFilePath, final IWbCallBack wbCallBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
               if (cosService instanceof PrivateCosHandler) {
                   cosService.downloadFile(cosPath, localFilePath, wbCallBack);
               } else {
                   // 尚未取得配置时先拉取配置再下载
                   requestCosConfig(TIMEOUT_MS, new IWbCallBack<CosConfig>() {
                       @Override
                       public void onSuccess(CosConfig data) {
                           // Configures before downloading for the same reason as in uploadFile; a
                           // failed fetch ends with wbCallBack's error and no download.
                           handleConfig(data);
                           cosService.downloadFile(cosPath, localFilePath, wbCallBack);
                       }

                       @Override
                       public void onError(String module, int errCode, String errMsg) {
                           Utils.notifyError(wbCallBack, module, errCode, errMsg);
                       }

                       void handleConfig(CosConfig config) {
                           CosServiceManager.this.config = config;
                           CosServiceManager.this.cosService.setConfig(config);
                       }
                   });
               }
            }
        });
    }
}
