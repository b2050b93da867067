/*
 * Fixed service-name strings, shared as constants so every caller uses the same spelling.
 */
package com.tencent.boardsdk.common.http;

public class ServiceNames {
    public final static String SVC_WHITEBOARD = "whiteboard";

    public final static String SVC_WHITELIST = "whitelist";

    public final static String SVC_OPEN_CONF = "open_conf_svc";

    public final static String SVC_OPEN_COS = "open_cos_svc";

    public final static String SVC_COS = "cos";
}
