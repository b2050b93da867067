/*
 * Fluent holder for a request's URL, headers and body as DefaultHttpClient consumes them; each
 * setter returns this so calls chain.
 */
package com.tencent.boardsdk.common.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private String url;
    private Map<String, String> headers;
    private byte[] body;

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest addHeader(String k, String v) {
        // The map is created on the first addHeader, and a request with no headers keeps it null,
        // which the client skips.
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.put(k, v);
        return this;
    }

    public HttpRequest setHeaders(Map<String, String> headers) {
        // Stores the given map itself, so later addHeader calls write into the caller's map.
        this.headers = headers;
        return this;
    }

    public HttpRequest setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
