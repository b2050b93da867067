/*
 * Pairs each numeric SDK error code with a message constant named after it; codes run from 30002
 * to 30012, with 30403 alongside. Only constants are declared here, so callers choose which pair
 * to report.
 */
package com.tencent.boardsdk.constants;

public class Error {

    public static final int ERR_INVALID_PARAMS = 30002;
    public static final String ERR_MSG_INVALID_PARAMS = "";

    public static final int ERR_COS_NOT_CONFIG = 30003;
    public static final String ERR_MSG_COS_NOT_CONFIG = "CosConfig not available：not found config info.";

    public static final int ERR_UPLOAD_FILE_FAILED = 30004;
    /**
     * Ends in a colon and a space so a failure detail can be appended to it.
     */
    public static final String ERR_MSG_UPLOAD_FILE_FAILED = "upload file failed: ";

    public static final int ERR_DOWNLOAD_FAILED = 30005;
    /**
     * Ends the same way as the upload message, ready for a failure detail to be appended.
     */
    public static final String ERR_MSG_ERR_DOWNLOAD_FAILED = "download file failed: ";

    public static final int ERR_NOT_SUPPORT_FILE = 30006;
    public static final String ERR_MSG_NOT_SUPPORT_FILE = "not support file type";

    public static final int ERR_INVALID_FILE_PATH = 30007;
    public static final String ERR_MSG_INVALID_FILE_PATH = "invalid file path";

    public static final int ERR_FILE_NOT_FOUND = 30008;
    public static final String ERR_MSG_FILE_NOT_FOUND = "file not found";

    public static final int ERR_FETCH_TOTOAL_PAGE = 30009;
    public static final String ERR_MSG_FETCH_TOTOAL_PAGE = "";

    public static final int ERR_HTTP_ERROR = 30010;
    public static final String ERR_MSG_HTTP_ERROR = "http exception happend";

    public static final int ERR_INVALID_CONFIG = 30011;
    public static final String ERR_MSG_INVALID_CONFIG = "Invalid WhiteboardReportConfig";

    public static final int ERR_DECODE_BITMAP = 30012;
    public static final String ERR_MSG_DECODE_BITMAP = "decode bitmap error";

    public static final int ERR_NOT_AUTHENTICATION = 30403;
    public static final String ERR_MSG_ERR_NOT_AUTHENTICATION = "";
}
