/*
 * Sends reports to a remote log endpoint from one background thread. init starts the worker once,
 * guarded by the running flag. report appends device fields to a query string, wraps it in a
 * ReportMessage and puts it on a bounded queue. The worker takes messages in order, POSTs each one
 * as JSON with its MD5 signature in the URL, and logs the response. uninit drops whatever is still
 * queued, enqueues an Exit marker and waits for the worker; report reads the context, guid,
 * business and dcid that init sets, so init must run first.
 */
package com.tencent.boardsdk.common.reporter;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class Reporter {
    private static String TAG = "Reporter";

    private final int MAX_QUEUE_SIZE = 2048;  //最大上报队列
    private final String BASE_URL = "https://ilivelog.qcloud.com/log/report?sign=";

    private String business;
    private String dcid;
    private String guid;
    private Context context;
    private Thread worker;
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * put blocks the caller while 2048 messages are waiting, and take blocks the worker while the
     * queue is empty.
     */
    private BlockingQueue<ReportMessage> cache = new LinkedBlockingDeque<ReportMessage>(MAX_QUEUE_SIZE);

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, closes it, and decodes the bytes
     * with the platform default charset.
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {

        int ByteSize = 1024;
        byte[] bt = new byte[ByteSize];
        int size = 0;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((size = is.read(bt)) != -1) {
            bos.write(bt, 0, size);
        }

        is.close();
        String res = bos.toString();
        bos.close();

        return res;
    }

    public void init(Context context, String business, String dcid) {

        // compareAndSet lets only the first call start a worker, and later calls only log a
        // warning; once Exit sets running back to false, init can start a new worker.
        if (running.compareAndSet(false, true)) {
            this.business = business;
            this.dcid = dcid;
            this.guid = DeviceInfo.getDeviceId(context);
            this.context = context;

            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    URL httpUrl = null;
                    // an error drops the current message and the worker goes on with the next one
                    while (true) {
                    try {
                        while (true) {
                            // Blocks until a message arrives, so messages are handled one at a
                            // time in queue order.
                            ReportMessage msg = cache.take();
                            if (msg.getType() == ReportMessage.Type2.Exit){
                                running.set(false);
                                return;
                            }

                            // The sign is computed from the same toJson output that is written as
                            // the request body below.
                            String sign = msg.sign();
                            String url = BASE_URL + sign;
                            httpUrl = new URL(url);
                            conn = (HttpURLConnection) httpUrl.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setReadTimeout(5000);
                            conn.setConnectTimeout(10000);
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/json");
                            OutputStream out = conn.getOutputStream();
                            String content = msg.toJson();
                            out.write(content.getBytes());
                            out.flush();
                            out.close();

                            // getResponseCode waits for the server, the timeouts set above bound
                            // that wait, and a timeout surfaces as an IOException.
                            int code = conn.getResponseCode();
                            if (code == HttpURLConnection.HTTP_OK) {
                                String result = getStringFromInputStream(conn.getInputStream());
                                Log.d(TAG, result);
                            } else {
                                Log.e(TAG, "response error, code " + code);
                            }
                            conn.disconnect();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after any exception, so the failed connection is closed before the
                        // outer loop takes the next message.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    }
                }
            });
            worker.start();
        } else {
            Log.w(TAG, "already init");
        }
    }

    public void report(String query, boolean encode) {
        // Appends dev_name, net_type, sys_verion, dev_id and report_type in that order; for
        // example, a=1 becomes a=1&dev_name=android&net_type=wifi&... when WifiManager reports
        // Wi-Fi enabled.
        query += "&dev_name=android&";
        query += "net_type=";
        if (DeviceInfo.isWifiConnected(context)) {
            query += "wifi";
        } else {
            query += "mobile";
        }
        query += "&sys_verion=";
        query += Build.VERSION.RELEASE;
        query += "&dev_id=";
        query += guid;
        query += "&report_type=";
        // encode only chooses report_type: true gives log and false gives event.
        if (encode) {
            query += "log";
        } else {
            query += "event";
        }
        // The version is fixed at 1 for every queued report.
        ReportMessage msg = new ReportMessage(business, 1, dcid, query);

        try {
            cache.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void uninit() {
        // Does nothing unless a worker is running.
        if(running.get()){
            ReportMessage msg = new ReportMessage(ReportMessage.Type2.Exit);

            try {
                // Clearing first discards pending reports and makes room in the queue, so the Exit
                // marker is not stuck behind a full queue.
                cache.clear();
                cache.put(msg);
                // Waits until the worker is done.
                worker.join();
                Log.d(TAG, "uninit");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
