// Stand-in for the cloud video-on-demand upload (Tencent VOD, reached with the server's signature):
// that service can't be reached here, so every upload ends with a failure code and message,
// reported on the main thread, unless it was cancelled first.
package viva.reader.shortvideo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TXUGCPublish {
    static final int CODE_NO_SERVICE = -1;
    static final String MESSAGE_NO_SERVICE = "video upload service not available";

    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;
    private boolean cancelled;

    public TXUGCPublish(Context context, String userId) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    public void publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        cancelled = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || listener == null) {
                    return;
                }
                TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                result.retCode = CODE_NO_SERVICE;
                result.descMsg = MESSAGE_NO_SERVICE;
                listener.onPublishComplete(result);
            }
        });
    }

    public void canclePublish() {
        cancelled = true;
    }
}
