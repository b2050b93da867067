/*
 * Lazily creates one process-wide manager that owns a Reporter and a HandlerThread. init starts
 * that thread and the Reporter's worker. report posts builder formatting and queuing onto the
 * handler thread, so toQueryString and its log_time run there and the caller does not wait on a
 * full queue. stop shuts the Reporter down and then ends the looper; report needs init first
 * because mHandler is set there.
 */
package com.tencent.boardsdk.common.reporter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

public class ReporterManager {
    private final static String TAG = "ReporterHandler";
    private final static String BUSINESS = "boardsdk";
    private final static String DCID = "dc04410";

    private final static byte[] LOCK = new byte[1];
    private volatile static ReporterManager instance;

    private Reporter reporter;
    private Handler mHandler;

    private ReporterManager(){

        this.reporter = new Reporter();
    }

    /**
     * Double-checked locking, where volatile on instance makes other threads see a fully built
     * object.
     */
    public static ReporterManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ReporterManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context){

        //为了不阻塞主线程
        HandlerThread thread = new HandlerThread("ReporterHandlerThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());

        //初始化上报组件
        reporter.init(context, BUSINESS, DCID);

    }

    public void report(final ReportBuilder builder){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reporter.report(builder.toQueryString(), false);
            }
        });
    }

    public void stop(){
        if(reporter == null){
            return;
        }
        reporter.uninit();
        if(mHandler.getLooper() != null){
            // quitSafely, used above JELLY_BEAN_MR2, still runs messages that are already due,
            // while quit drops every pending one.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandler.getLooper().quitSafely();
            }else {
                mHandler.getLooper().quit();
            }
        }
    }
}
