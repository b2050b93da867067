/*
 * Fluent settings for DefaultHttpClient: pool size and connection timeouts, with these defaults
 * used when init receives no config.
 */
package com.tencent.boardsdk.common.http;

/**
 * http request config
 */
public class RequestConfig {
    /**
     * thread pool arg
     */
    private int threadCount = 2;
    /**
     * Milliseconds, handed to HttpURLConnection, so 60000 is 60 seconds and 0 would mean waiting
     * without limit.
     */
    private int connectTimeout = 60000;
    private int readTimeout = 60000;

    public int getThreadCount() {
        return threadCount;
    }

    public RequestConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public RequestConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public RequestConfig setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }
}
