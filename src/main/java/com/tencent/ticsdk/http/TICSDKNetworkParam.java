/*
 * Carries the command, sub-command and string payload of one business request.
 */
package com.tencent.ticsdk.http;

/**
 * 业务网络请求的参数
 */

public class TICSDKNetworkParam {

    private String cmd;
    private String subCmd;
    /**
     * The payload is kept as a ready-made string, so any serialization happens before construction
     * or setData.
     */
    private String data;

    public TICSDKNetworkParam(String cmd, String subCmd, String data) {
        this.cmd = cmd;
        this.subCmd = subCmd;
        this.data = data;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Each setter returns this object, so calls like setCmd(a).setSubCmd(b).setData(c) can be
     * chained to reuse one instance for another request.
     */
    public TICSDKNetworkParam setCmd(String cmd) {
        this.cmd = cmd;
        return this;
    }

    public String getSubCmd() {
        return subCmd;
    }

    public TICSDKNetworkParam setSubCmd(String subCmd) {
        this.subCmd = subCmd;
        return this;
    }

    public String getData() {
        return data;
    }

    public TICSDKNetworkParam setData(String data) {
        this.data = data;
        return this;
    }
}
