/*
 * Sends the video, an optional cover and the signature as one multipart POST to the "/upload" path
 * of the stored host, on a new thread for each publishVideo call, then turns the JSON reply into a
 * TXPublishResult. publishVideo starts the worker, upload builds and streams the body through
 * write and copy, which post progress, and the worker posts the result. The worker, cancelled and
 * connection fields are shared between that thread and the main thread. A posted progress or
 * completion reaches the listener only if no cancel came and its thread is still the latest
 * worker.
 */
package viva.reader.shortvideo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.SharedPreferencesUtil;

/**
 * Uploads a short video and its cover to the video cloud with the signature the app's server gave,
 * then reports the cloud's id and addresses of the video and cover. The cloud's address is the "vod"
 * entry of the stored host list; without it the upload fails at once. Progress and the result reach
 * the listener on the main thread, unless the upload was cancelled first.
 */
public class TXUGCPublish {
    /**
     * Used both when no host is stored and when upload throws an IOException or JSONException.
     */
    static final int CODE_NO_SERVICE = -1;
    static final String MESSAGE_NO_SERVICE = "video upload service not available";
    private static final String BOUNDARY = "----viva-ugc-upload";

    /**
     * Every listener call is posted through this handler, so listener code runs on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;
    private volatile boolean cancelled;
    /**
     * Thread of the latest publishVideo call; posts from an older thread no longer match and are
     * dropped.
     */
    private volatile Thread worker;
    /**
     * Non-null only while upload has a request open, so canclePublish on another thread can
     * disconnect it.
     */
    private volatile HttpURLConnection connection;

    public TXUGCPublish(Context context, String userId) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    public void publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Captured so each posted runnable can check that this thread is still the current
                // worker when it runs.
                final Thread owner = Thread.currentThread();
                TXUGCPublishTypeDef.TXPublishResult result;
                try {
                    result = upload(param);
                } catch (IOException | JSONException e) {
                    // Errors still produce a completion, carrying CODE_NO_SERVICE and the
                    // exception text.
                    result = failure(CODE_NO_SERVICE, e.toString());
                }
                final TXUGCPublishTypeDef.TXPublishResult done = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && worker == owner && listener != null) {
                            listener.onPublishComplete(done);
                        }
                    }
                });
            }
        }, "ugc upload");
        // A new call replaces worker and clears cancelled, so results and progress of any earlier
        // upload still running are no longer delivered.
        worker = thread;
        cancelled = false;
        thread.start();
    }

    public void canclePublish() {
        // Posts already queued are dropped too, since they test the flag when they run, not when
        // they were posted.
        cancelled = true;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    /** The cloud's address from the stored host list, or "" when it names none. */
    private static String host() {
        try {
            // A missing "product" object or "vod" key gives "", and malformed JSON is caught
            // below, so every failure leads to the no-service result.
            JSONObject product = new JSONObject(SharedPreferencesUtil.getDomainNameData()).optJSONObject("product");
            return product == null ? "" : product.optString("vod");
        } catch (JSONException e) {
            return "";
        }
    }

    private TXUGCPublishTypeDef.TXPublishResult upload(TXUGCPublishTypeDef.TXPublishParam param) throws IOException, JSONException {
        String host = host();
        if (host.isEmpty()) {
            return failure(CODE_NO_SERVICE, MESSAGE_NO_SERVICE);
        }
        // A null videoPath becomes an empty path, which FileInputStream in copy rejects with an
        // IOException, reported as a failure.
        File video = new File(param.videoPath == null ? "" : param.videoPath);
        // The cover part is sent only when the path is set and names an existing regular file;
        // otherwise middle stays empty.
        File cover = param.coverPath == null ? null : new File(param.coverPath);
        byte[] head = (part("signature", null) + param.signature + "\r\n" + part("video", video.getName())).getBytes(StandardCharsets.UTF_8);
        byte[] middle = cover != null && cover.isFile() ? ("\r\n" + part("cover", cover.getName())).getBytes(StandardCharsets.UTF_8) : new byte[0];
        byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // Must equal the bytes written exactly, since fixed-length streaming uses it. Example: a
        // 200-byte head, a 1,000,000-byte video, no cover and a 30-byte tail give 1,000,230.
        final long total = head.length + video.length() + middle.length + (middle.length > 0 ? cover.length() : 0) + tail.length;

        HttpURLConnection http = (HttpURLConnection) new URL(host + "/upload").openConnection();
        connection = http;
        try {
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Streams the body without buffering the whole video in memory.
            http.setFixedLengthStreamingMode(total);
            // One-element array so each write call adds to the same running count.
            long[] sent = {0};
            try (OutputStream out = http.getOutputStream()) {
                write(out, head, sent, total);
                copy(video, out, sent, total);
                if (middle.length > 0) {
                    write(out, middle, sent, total);
                    copy(cover, out, sent, total);
                }
                write(out, tail, sent, total);
            }
            // Below 400 the normal stream is read, otherwise the error stream; a body that is not
            // JSON, including an empty one, throws JSONException.
            JSONObject answer = new JSONObject(new String(read(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()), StandardCharsets.UTF_8));
            // A missing "code" counts as -1, so only an explicit 0 is success; any other code
            // passes through with the reply's "msg".
            if (answer.optInt("code", -1) != 0) {
                return failure(answer.optInt("code", -1), answer.optString("msg"));
            }
            // Throws when "data" is absent, while fields inside it default to "".
            JSONObject data = answer.getJSONObject("data");
            // retCode keeps its default 0, the value that marks an upload as done.
            TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
            result.descMsg = "";
            result.videoId = data.optString("fileId");
            result.videoURL = data.optString("videoUrl");
            result.coverURL = data.optString("coverUrl");
            return result;
        } finally {
            // Cleared before disconnecting so a later cancel finds no connection to close.
            connection = null;
            http.disconnect();
        }
    }

    private static String part(String name, String fileName) {
        // Example: part("signature", null) yields the boundary line, Content-Disposition with
        // name="signature", then the blank line that precedes the value.
        return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
    }

    /**
     * Each call posts one progress event with the total sent after it, so the video gives one
     * event per chunk read.
     */
    private void write(OutputStream out, byte[] data, long[] sent, final long total) throws IOException {
        out.write(data);
        sent[0] += data.length;
        final long now = sent[0];
        final Thread owner = Thread.currentThread();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && worker == owner && listener != null) {
                    listener.onPublishProgress(now, total);
                }
            }
        });
    }

    private void copy(File file, OutputStream out, long[] sent, long total) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            // Stops when read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0;) {
                // write sends and counts its whole array, so a short last read needs an array of
                // exactly n bytes.
                byte[] chunk = new byte[n];
                System.arraycopy(buffer, 0, chunk, 0, n);
                write(out, chunk, sent, total);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        // A null stream, as getErrorStream can return, reads as no bytes.
        if (in == null) {
            return new byte[0];
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Leaves videoId and both URLs null.
     */
    private static TXUGCPublishTypeDef.TXPublishResult failure(int code, String message) {
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        result.retCode = code;
        result.descMsg = message;
        return result;
    }
}
