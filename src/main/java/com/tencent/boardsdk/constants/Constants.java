/*
 * Shared string constants; CosServiceManager passes MODULE as the module label on its errors and
 * reports.
 */
package com.tencent.boardsdk.constants;

public class Constants {
    public static final String HTTP_STRING = "http";
    public static final String HTTPS_STRING = "https";

    public static final String MODULE = "";
    public static final String MODULE_DOWNLOAD = "download";
    public static final String SSO_FAIL_KEY = "FAIL";
}
