package viva.reader.shortvideo.utils;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one video being edited between the preprocessing step and the edit screens: the editer,
 * the video's info, its thumbnails, the chosen cut and the screens that follow the preview.
 */
public class TCVideoEditerWrapper {
    /**
     * Created on first use and kept for the life of the process; clear() forgets the video but
     * keeps the registered screens.
     */
    private static TCVideoEditerWrapper instance;

    /** A screen following the preview of the edited video. */
    public interface TXVideoPreviewListenerWrapper {
        void onPreviewProgressWrapper(int progress);

        void onPreviewFinishedWrapper();
    }

    private TXVideoEditer editer;
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private final List<TXVideoPreviewListenerWrapper> previewListeners = new ArrayList<>();
    private long cutterStartTime;
    private long cutterEndTime;
    private boolean reverse;

    public static synchronized TCVideoEditerWrapper getInstance() {
        if (instance == null) {
            instance = new TCVideoEditerWrapper();
        }
        return instance;
    }

    public TXVideoEditer getEditer() {
        return editer;
    }

    /** The editer's preview reports reach the screens that follow it. */
    public void setEditer(TXVideoEditer editer) {
        this.editer = editer;
        // The editer must not be null. Any preview listener set on it before is replaced.
        editer.setTXVideoPreviewListener(new TXVideoEditer.TXVideoPreviewListener() {
            @Override
            public void onPreviewProgress(int timeMs) {
                // The loop runs over a copy, so a screen may add or remove itself from inside a
                // callback.
                for (TXVideoPreviewListenerWrapper listener : listeners()) {
                    listener.onPreviewProgressWrapper(timeMs);
                }
            }

            @Override
            public void onPreviewFinished() {
                for (TXVideoPreviewListenerWrapper listener : listeners()) {
                    listener.onPreviewFinishedWrapper();
                }
            }
        });
    }

    /**
     * The copy is taken under the lock, so the callbacks run without holding it.
     */
    private synchronized List<TXVideoPreviewListenerWrapper> listeners() {
        return new ArrayList<>(previewListeners);
    }

    public TXVideoEditConstants.TXVideoInfo getTXVideoInfo() {
        return videoInfo;
    }

    public void setTXVideoInfo(TXVideoEditConstants.TXVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * timeMs is not kept; thumbnails stay in the order they were added.
     */
    public synchronized void addThumbnailBitmap(long timeMs, Bitmap bitmap) {
        thumbnails.add(bitmap);
    }

    public synchronized List<Bitmap> getAllThumbnails() {
        // A copy, so callers cannot change the shared list.
        return new ArrayList<>(thumbnails);
    }

    public void setCutterStartTime(long startTime, long endTime) {
        cutterStartTime = startTime;
        cutterEndTime = endTime;
    }

    public long getCutterStartTime() {
        return cutterStartTime;
    }

    public long getCutterEndTime() {
        return cutterEndTime;
    }

    /** Length of the chosen cut, in ms. */
    public long geCutterDuration() {
        // For example, a start of 2000 and an end of 7500 give 5500.
        return cutterEndTime - cutterStartTime;
    }

    /** Whether the video plays backwards; nothing here reverses it. */
    public boolean isReverse() {
        return reverse;
    }

    public synchronized void addTXVideoPreviewListenerWrapper(TXVideoPreviewListenerWrapper listener) {
        // A screen is added at most once, so it gets each report once.
        if (!previewListeners.contains(listener)) {
            previewListeners.add(listener);
        }
    }

    public synchronized void removeTXVideoPreviewListenerWrapper(TXVideoPreviewListenerWrapper listener) {
        previewListeners.remove(listener);
    }

    /**
     * Forgets the video: editer, info, thumbnails and cut.
     */
    public synchronized void clear() {
        // The preview screens stay registered and must remove themselves.
        editer = null;
        videoInfo = null;
        thumbnails.clear();
        cutterStartTime = 0;
        cutterEndTime = 0;
        reverse = false;
    }
}
