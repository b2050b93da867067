/*
 * HTTP client for GET and POST requests, built on HttpURLConnection, that reports results through
 * an IWbCallBack rather than a return value. init must run first, because it stores the timeouts
 * and builds the thread pool. get2 and post submit work to that pool. getSync and postSync run the
 * same request code on the caller's thread. Only a 200 response counts as success, with the body
 * read fully into a String; any other status or any exception becomes an error with code 30010.
 */
package com.tencent.boardsdk.common.http;

import android.util.Log;

import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultHttpClient implements HttpClient {
    private static final String TAG = "DefaultHttpClient";
    private static final int SUCCESS_CODE = 200;

    private RequestConfig config = null;
    private ExecutorService executor = null;

    @Override
    public void init(RequestConfig config) {
        // A null config falls back to the defaults: two threads and 60-second timeouts.
        if (config == null) {
            config = new RequestConfig();
        }
        this.config = config;
        // A count of 1, zero or a negative number gives one thread; 2 or more gives a fixed pool
        // of that size, e.g. the default 2.
        if (config.getThreadCount() <= 1) {
            Logger.i(TAG, "init->single");
            this.executor = Executors.newSingleThreadExecutor();
        } else {
            Logger.i(TAG, "init->multi-thread threads: " + config.getThreadCount());
            this.executor = Executors.newFixedThreadPool(config.getThreadCount());
        }
    }

    @Override
    public void get2(final HttpRequest request, final IWbCallBack<String> callBack) {
        // Returns at once; the request and its notification run later on a pool thread, and
        // requests beyond the pool size wait in the executor's queue.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doGetRequest(request, callBack);
            }
        });
    }

    @Override
    public void post(final HttpRequest request, final IWbCallBack<String> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doPostRequest(request, callBack);
            }
        });
    }

    /**
     * Blocks the calling thread for the whole request. On Android's main thread the network call
     * throws NetworkOnMainThreadException, which is caught below and reported through the error
     * callback.
     */
    @Override
    public void getSync(HttpRequest request, IWbCallBack<String> callBack) {
        doGetRequest(request, callBack);
    }

    @Override
    public void postSync(HttpRequest request, IWbCallBack<String> callBack) {
        doPostRequest(request, callBack);
    }

    private void doGetRequest(HttpRequest request, IWbCallBack<String> callBack) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(this.config.getConnectTimeout());
            connection.setReadTimeout(this.config.getReadTimeout());
            if (request.getHeaders() != null) {
                for (String k : request.getHeaders().keySet()) {
                    connection.setRequestProperty(k, request.getHeaders().get(k));
                }
            }

            // getResponseCode sends the request and waits for the status line, so connection
            // failures usually surface here and are caught below.
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; even 201 or 204 is reported as an error.
            if (responseCode == SUCCESS_CODE) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                String data = new String(readStream(in));
                Utils.notifySuccess(callBack, data);
            } else {
                Utils.notifyError(callBack, "HTTP", 30010, "http error: " + responseCode);
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts and read failures all end here, with the exception text in
            // the error message.
            Utils.notifyError(callBack, "HTTP", 30010, "http exception happend: " + e.toString());
        } finally {
            // Runs on every path, success or failure, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void doPostRequest(HttpRequest request, IWbCallBack<String> callBack) {
        Log.i(TAG, "doPostRequest: ");
        try {
            // Every POST, sync or async, first waits 200 ms while holding its thread; an interrupt
            // just ends the wait early.
            Thread.sleep(200);
        } catch (InterruptedException ignored) {
            
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(this.config.getConnectTimeout());
            connection.setReadTimeout(this.config.getReadTimeout());
            if (request.getHeaders() != null) {
                for (String k : request.getHeaders().keySet()) {
                    connection.setRequestProperty(k, request.getHeaders().get(k));
                }
            }
            // Content-Length is the body's byte length; a null body throws here and is reported
            // through the error callback.
            connection.setRequestProperty("Content-Length", String.valueOf(request.getBody().length));
            OutputStream out = connection.getOutputStream();
            out.write(request.getBody());
            int responseCode = connection.getResponseCode();
            if (responseCode == SUCCESS_CODE) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                byte[] bs = readStream(in);
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String data = new String(bs);
                Utils.notifySuccess(callBack, data);
            } else {
                Utils.notifyError(callBack, "HTTP", 30010, "http error: " + responseCode);
            }
        } catch (Exception e) {
            Utils.notifyError(callBack, "HTTP", 30010, "http exception happend: " + e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to end of stream in chunks of up to 1024 bytes and closes the input, e.g. a 2,500-byte
     * body could arrive as reads of 1024, 1024 and 452 bytes before read returns -1.
     */
    byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }
}
