/*
 * Prepares a chosen video for editing with the Tencent UGC editor. setData checks the path and
 * creates a TXVideoEditer, and a background thread reads the file's info. A main-thread handler
 * then starts processVideo, which generates thumbnails while a loading dialog shows progress. On
 * success it opens VideoEditerActivity; the TCVideoEditerWrapper singleton holds the editer, video
 * info and thumbnails for it. Dismissing the dialog, or a ringing or answered phone call, cancels
 * the work, and release() unhooks the listener, thread, references and dialog.
 */
package viva.reader.shortvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import viva.reader.app.VivaApplication;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.shortvideo.activity.VideoEditerActivity;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class VideoPreprocess implements TXVideoEditer.TXVideoProcessListener {

    private LoadingDialogFragment dialogFragment;
    private String mInVideoPath;
    private String mCoverPath;
    private TXVideoEditer mTXVideoEditer;
    private VideoPreprocess videoPreprocess;
    private Context context;
    private int videoType;
    private String modelid;
    private long lessonId;
    private TXPhoneStateListener mPhoneListener;
    /**
     * Static, so one flag is shared by every instance. setData replaces it with a fresh false
     * flag, and the loader thread reads it to drop its result once cancelProcessVideo has set it.
     */
    private static AtomicBoolean isCancel;
    private Thread mLoadBackgroundThread;
    private VideoMainHandler mVideoMainHandler;
    private int mVideoResolution = -1;
    private int mCustomBitrate;
    private int mVideoFrom = 4;
    /**
     * Set only after a zero retCode. cancelProcessVideo checks it, so a late dialog dismiss or
     * phone call does nothing once the editor activity has been started.
     */
    private boolean mGenerateSuccess;

    /**
     * Thumbnails are stored in the wrapper singleton by their time in ms, so the editor activity
     * can still read them after this object is released.
     */
    private TXVideoEditer.TXThumbnailListener mThumbnailListener = new TXVideoEditer.TXThumbnailListener() {
        @Override
        public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
            TCVideoEditerWrapper.getInstance().addThumbnailBitmap(timeMs, bitmap);
        }
    };

    public void setData(String inVideoPath, String coverPath, int resolution, int customBitrate, int videoFrom, int videoType, String modelid, long lessonId, Context context) {
        // The wrapper is cleared first so that the thumbnails and info from an earlier run do not
        // mix with this one.
        TCVideoEditerWrapper.getInstance().clear();
        videoPreprocess = this;
        this.context = context;
        mInVideoPath = inVideoPath;
        if (StringUtil.isEmpty(mInVideoPath)) {
            ToastUtils.instance().showTextToast("发生未知错误,路径不能为空");
            release();
            return;
        }
        mCoverPath = coverPath;
        mVideoResolution = resolution;
        mCustomBitrate = customBitrate;
        mVideoFrom = videoFrom;
        isCancel = new AtomicBoolean(false);
        mTXVideoEditer = new TXVideoEditer(context);
        // Any nonzero result aborts setup. Only the one code checked below also shows a toast;
        // every other failure releases without a message.
        int result = mTXVideoEditer.setVideoPath(mInVideoPath);
        if (result != 0) {
            if (result == -100003) {
                ToastUtils.instance().showTextToast("视频预处理失败, 不支持的视频格式");
            }
            release();
            return;
        }
        TCVideoEditerWrapper.getInstance().setEditer(mTXVideoEditer);
        initPhoneListener();
        this.videoType = videoType;
        this.modelid = modelid;
        this.lessonId = lessonId;
        // A Handler with no Looper argument binds to the calling thread's looper, so setData must
        // run on the main thread. The cast below also needs context to be a FragmentActivity.
        mVideoMainHandler = new VideoMainHandler(videoPreprocess);
        // The thread reads the file info and posts to the handler. On success this leads to
        // loadVideoSuccess and then startProcess, back on the main thread.
        mLoadBackgroundThread = new Thread(new LoadVideoRunnable(videoPreprocess));
        mLoadBackgroundThread.start();
        if(dialogFragment == null) {
            dialogFragment = (LoadingDialogFragment) AppUtil.showLoadingDialog(((FragmentActivity)context).getSupportFragmentManager());
        }
        // A user dismissing the dialog hides it and cancels the preprocessing if it has not
        // finished yet.
        dialogFragment.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {
            @Override
            public void onDismiss() {
                dimissDiaLogFragment();
                cancelProcessVideo();
            }
        });
    }

    private void initPhoneListener() {
        if (mPhoneListener == null) {
            mPhoneListener = new TXPhoneStateListener(videoPreprocess);
            // The listener is registered through the application context and is unregistered with
            // LISTEN_NONE in release().
            TelephonyManager tm = (TelephonyManager) VivaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onProcessProgress(float progress) {
        if(dialogFragment != null) {
            // Progress is a fraction turned into a whole percent; for example, 0.374 becomes 37.
            dialogFragment.setloadText((int)(progress * 100));
        }
    }

    @Override
    public void onProcessComplete(final TXVideoEditConstants.TXGenerateResult txGenerateResult) {
        // release() sets context to null, so a result that arrives after a cancel or failure is
        // ignored here.
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (txGenerateResult.retCode == 0) {
                        FileUtil.deleteFile(mCoverPath);
                        startEditActivity();
                        mGenerateSuccess = true;
                    } else {
                        ToastUtils.instance().showTextToast("错误，" + txGenerateResult.descMsg);
                        release();
                    }
                }
            });
        }
    }

    private void startEditActivity() {
        // The extras carry only settings and the path. The editer and thumbnails reach the
        // activity through the wrapper singleton.
        Intent intent = new Intent(context, VideoEditerActivity.class);
        intent.putExtra("resolution", mVideoResolution);
        intent.putExtra("video_type", videoType);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("modelid", modelid);
        intent.putExtra("type",mVideoFrom);
        intent.putExtra("key_video_editer_path", mInVideoPath);
        intent.putExtra("record_config_bite_rate", mCustomBitrate);
        context.startActivity(intent);
        // This drops this object's references and closes the dialog. The wrapper is not cleared,
        // so its data survives for the new activity.
        release();
    }

    private void loadVideoSuccess() {
        startProcess();
    }

    private void loadVideoFail() {
        // The loader reports an error only when getVideoFileInfo returns null.
        ToastUtils.instance().showTextToast("编辑失败, 暂不支持Android 4.3以下的系统");
        release();
    }

    private void startProcess() {
        // This runs on the main thread from the handler and uses the video info the loader stored
        // in the wrapper.
        mTXVideoEditer.setVideoProcessListener(this);
        TXVideoEditConstants.TXVideoInfo videoInfo = TCVideoEditerWrapper.getInstance().getTXVideoInfo();

        long duration = videoInfo.duration;
        int thumbNum;
        // One thumbnail per second up to 10 s, then one per 3 s, with integer division: 8000 ms
        // gives 8, 30000 ms gives 10, and under 1000 ms gives 0.
        if (duration <= 10000) {
            thumbNum = (int) duration / 1000;
        } else {
            thumbNum = (int) duration / 3000;
        }
        TXVideoEditConstants.TXThumbnail txThumbnail = new TXVideoEditConstants.TXThumbnail();
        txThumbnail.count = thumbNum;
        txThumbnail.width = 100;
        txThumbnail.height = 100;
        mTXVideoEditer.setThumbnail(txThumbnail);
        mTXVideoEditer.setThumbnailListener(mThumbnailListener);
        mTXVideoEditer.processVideo();
    }

    public void cancelProcessVideo() {
        // 在没有生成完之前，取消进度Dialog 并且取消预处理
        if (!mGenerateSuccess) {
            TCVideoEditerWrapper.getInstance().clear();
            ToastUtils.instance().showTextToast("取消预处理");
            if (mTXVideoEditer != null) {
                // The flag is set before the editer is cancelled, so a loader thread still reading
                // the file info will send no message afterwards.
                isCancel.set(true);
                mTXVideoEditer.cancel();
                mTXVideoEditer.release();
            }
            release();
        }
    }

    //去掉进度Dialog
    private void dimissDiaLogFragment() {
        if (dialogFragment != null) {
            try {
                // The listener is cleared before dismissing, so this dismiss cannot call back into
                // cancelProcessVideo through onDismiss.
                dialogFragment.setOnLoadingDimissListener(null);
                dialogFragment.dismissAllowingStateLoss1();
                dialogFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (mPhoneListener != null) {
            TelephonyManager tm = (TelephonyManager) VivaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
        // Only a live, not yet interrupted thread is interrupted. The isCancel flag, not the
        // interrupt, is what the runnable checks.
        if (mLoadBackgroundThread != null && !mLoadBackgroundThread.isInterrupted() && mLoadBackgroundThread.isAlive()) {
            mLoadBackgroundThread.interrupt();
            mLoadBackgroundThread = null;
        }
        // Setting these to null makes later onProcessComplete calls do nothing, and the weak
        // references in the helpers can then clear.
        mTXVideoEditer = null;
        videoPreprocess = null;
        context = null;
        dimissDiaLogFragment();
    }

    static class TXPhoneStateListener extends PhoneStateListener {
        /**
         * A weak reference, so a registered listener does not keep a released instance alive.
         */
        WeakReference<VideoPreprocess> mWefActivity;

        public TXPhoneStateListener(VideoPreprocess activity) {
            mWefActivity = new WeakReference<VideoPreprocess>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            VideoPreprocess processVideo = mWefActivity.get();
            if (processVideo == null) {
                return;
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                // Both a ringing and an answered call cancel the unfinished preprocessing. An idle
                // state is ignored.
                case TelephonyManager.CALL_STATE_RINGING:
                    processVideo.cancelProcessVideo();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    processVideo.cancelProcessVideo();
                    break;
                default:
                    break;
            }
        }
    }

    private static class VideoMainHandler extends Handler {
        /**
         * These are the message codes the loader thread sends. Any other code is ignored in
         * handleMessage.
         */
        static final int LOAD_VIDEO_SUCCESS = 0;
        static final int LOAD_VIDEO_ERROR = -1;
        private WeakReference<VideoPreprocess> preprocessWeakReference;

        VideoMainHandler(VideoPreprocess preprocess) {
            preprocessWeakReference = new WeakReference<>(preprocess);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            VideoPreprocess videoPreprocess = preprocessWeakReference.get();
            if (videoPreprocess == null) {
                return;
            }

            switch (msg.what) {
                case LOAD_VIDEO_ERROR:
                    videoPreprocess.loadVideoFail();
                    break;
                case LOAD_VIDEO_SUCCESS:
                    videoPreprocess.loadVideoSuccess();
                    break;
            }
        }
    }

    private static class LoadVideoRunnable implements Runnable {

        private WeakReference<VideoPreprocess> mWekActivity;

        LoadVideoRunnable(VideoPreprocess activity) {
            mWekActivity = new WeakReference<>(activity);
        }


        @Override
        public void run() {
            // The instance may already be released and collected before the thread runs, in which
            // case nothing is sent.
            if (mWekActivity == null || mWekActivity.get() == null) {
                return;
            }

            VideoPreprocess videoPreprocess = mWekActivity.get();
            if (videoPreprocess == null) {
                return;
            }
            TXVideoEditConstants.TXVideoInfo para = TXVideoInfoReader.getInstance().getVideoFileInfo(videoPreprocess.mInVideoPath);
            // getVideoFileInfo can take a while. If the work was cancelled meanwhile, the result
            // is dropped and no message is sent.
            if (isCancel.get()) {
                return;
            }

            if (para == null) {
                videoPreprocess.mVideoMainHandler.sendEmptyMessage(VideoMainHandler.LOAD_VIDEO_ERROR);
            } else {
                // The info is stored before the success message is sent, because startProcess
                // reads it from the wrapper.
                TCVideoEditerWrapper.getInstance().setTXVideoInfo(para);
                videoPreprocess.mVideoMainHandler.sendEmptyMessage(VideoMainHandler.LOAD_VIDEO_SUCCESS);
            }
        }
    }
}
