package com.tencent.boardsdk.board;

/**
 * 〈BOARDSDK的常量〉
 */
public class BoardSdkConstants {

    /**
     * SDK 的名字；
     */
    public static final String sdkName = "boardsdk";

    /**
     * 数据传输的协议名；
     */
    public static final String protocolName = "HTTP";
}
