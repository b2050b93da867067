/*
 * Runs a 3-second countdown when the service is started, then sends a broadcast with action
 * "ComicDownloadService". onCreate builds the timer, onStart starts it, each one-second tick is
 * logged, and onDestroy cancels it so no broadcast follows destruction.
 */
package viva.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class ComicDownloadService extends Service {
    private static final String TAG = "ComicDownloadService";
    private MyCount mc;


    @Override
    public void onCreate() {
        mc = new MyCount(3000, 1000);
        Log.i(TAG,"onCreate");
    }

    @Override
    public void onDestroy() {
        mc.cancel();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // onStart is reached through the default onStartCommand, so each startService call starts
        // the timer.
        mc.start();
        Log.i(TAG,"onStart");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent();
            intent.setAction("ComicDownloadService");
            sendBroadcast(intent);
            Log.i(TAG,"onFinish");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(TAG ,"millisUntilFinished" + millisUntilFinished);
        }
    }
}
