/*
 * Settings for the COS layer: a temporary credential (ID, key, session token, expiry), bucket, app
 * ID, region and a relative path. The self-referencing type parameter lets every setter return the
 * subclass type, so chains on a subclass keep its methods. Credentials stay null and expiry stays
 * 0 until set, as CosServiceManager.parseCosConfig does from a server reply.
 */
package com.tencent.boardsdk.cos;

import com.tencent.boardsdk.BoardSDK;

/**
 * cos 封装层所需要的cos 配置信息
 */
public class CosConfig<Self extends CosConfig<Self>> {
    // 默认存放文件的根目录
    public final static String COS_PATH = "/TIC/Android";

    private static final String DEFAULT_REGION = "ap-shanghai";
    private static final String DEFAULT_APPID = "";

    // 临时密钥相关
    private String secrectId;
    private String secrectKey;
    private String sessionToken;
    private long expiredTime;

    // COS运营相关
    private String bucket;
    private String appId;


    /**
     * Defaults to DEFAULT_REGION here, and the constructor then sets the same value again.
     */
    private String region = DEFAULT_REGION;
    /**
     * 相对目录，例如 /yourpath
     */
    private String cosPath = COS_PATH;

    /**
     * Calls BoardSDK.getInstance() for the default bucket, so every construction, including the
     * raw new CosConfig() in CosServiceManager, reads the SDK app ID through String.valueOf.
     */
    public CosConfig() {
        this.setAppId(DEFAULT_APPID)
                .setRegion(DEFAULT_REGION)
                .setBucket(String.valueOf((BoardSDK.getInstance().getAppId())));
    }

    public String getAppId() {
        return appId;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getRegion() {
        return region;
    }

    public String getSecrectId() {
        return secrectId;
    }

    public String getSecrectKey() {
        return secrectKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * The cast to Self is unchecked; it holds when a subclass names itself as Self, and on a raw
     * CosConfig it erases to CosConfig.
     */
    public Self setAppId(String appId) {
        this.appId = appId;
        return (Self) this;
    }

    public Self setBucket(String bucket) {
        this.bucket = bucket;
        return (Self) this;
    }

    public Self setCosPath(String cosPath) {
        this.cosPath = cosPath;
        return (Self) this;
    }

    public Self setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
        return (Self) this;
    }

    public Self setRegion(String region) {
        this.region = region;
        return (Self) this;
    }

    public Self setSecrectId(String secrectId) {
        this.secrectId = secrectId;
        return (Self) this;
    }

    public Self setSecrectKey(String secrectKey) {
        this.secrectKey = secrectKey;
        return (Self) this;
    }

    public Self setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return (Self) this;
    }

    @Override
    public String toString() {
        return "CosConfig{" +
                "appId='" + appId + '\'' +
                ", secrectId='" + secrectId + '\'' +
                ", secrectKey='" + secrectKey + '\'' +
                ", bucket='" + bucket + '\'' +
                ", region='" + region + '\'' +
                ", cosPath='" + cosPath + '\'' +
                '}';
    }
}
