/*
 * Records microphone audio to a file from a background service. start() puts the target path in an
 * intent, and onStartCommand reads that path and (re)starts the MediaRecorder. stop() ends the
 * service, and onDestroy releases the recorder. The recorder field is shared by starting, the
 * max-duration listener and stopping. When the one-minute limit is reached, the listener posts a
 * stop event on the EventBus and releases the recorder itself. Setup failures are logged, not
 * thrown.
 */
package viva.reader.classlive.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.util.VivaLog;

/**
 * @描述 录音后台服务，打开录音并录音到指定路径
 */
public class MediaRecordService extends Service {

    private String filePath;

    private MediaRecorder recorder;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can redeliver a sticky start with a null intent; in that case no path is read
        // and nothing is recorded.
        if (intent != null) {
            filePath = intent.getStringExtra("filePath");
            startRecord();
        }
        // The base result is returned, so restart behaviour follows the Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each start discards any recorder already running. stop() is called first, and it throws if
     * the recorder never reached the started state. That exception is ignored, so the old recorder
     * is still released and the new recording is started.
     */
    private void startRecord() {
        try {
            if (recorder == null){
                recorder = new MediaRecorder();
            }else {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    VivaLog.e("channek", "stop() failed"+e.getMessage());
                }
                // reset and release free the old native recorder before the new one is made; a
                // released recorder cannot be used again.
                recorder.reset();
                recorder.release();
                recorder = new MediaRecorder();
            }
            //设置声音来源为话筒
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置输出格式为MPEG_4格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            //设置文件保存地址
            recorder.setOutputFile(filePath);
            //设置编码格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            //设置音频通道，设置为1表示单通道，AudioFormat.CHANNEL_CONFIGURATION_MONO和AudioFormat.CHANNEL_CONFIGURATION_STEREO是2路音频通道
            recorder.setAudioChannels(1);
            //设置最大时长，当到达指定时间后回自动停止录音
            recorder.setMaxDuration(1*60*1000);
            //设置音频的采样频率,11025是常用的低采样频率,44100是常用的高采样频率
            recorder.setAudioSamplingRate(44100/10);
            //设置所有编码比特率
            recorder.setAudioEncodingBitRate(8000);
            // The setters above follow the order MediaRecorder requires: source, then output
            // format, then file and encoder, with prepare before start. The numbers work out to
            // 44100/10 = 4410 Hz mono at 8000 bps, with an automatic stop after 1*60*1000 = 60000
            // ms.
            recorder.prepare();//准备录制
            recorder.start();//开始录制
        } catch (Exception e) {
            // Any error while configuring, preparing or starting, such as an unwritable path, is
            // only logged.
            VivaLog.e("channek", "prepare() failed"+e.getMessage());
        }
        //录音达到最大时间回调信号，停止后台service
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                VivaLog.e("channek", what+"   "+extra );
                // Only the max-duration code is acted on; every other info code is just logged.
                if (what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                    // Subscribers hear that recording ended on its own before the recorder is
                    // released; the service itself is not stopped here.
                    EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.CLASS_TEACHER_RECORD_STOP));
                    stopRecord();
                }
            }
        });
    }



    /**
     * 停止录音
     */
    private void stopRecord() {
        // The null check lets this run twice, for example once after the time limit fired and
        // again from onDestroy.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            // Clearing the field makes the next startRecord build a fresh recorder instead of
            // stopping a released one.
            recorder=null;
        }
        VivaLog.e("channek", "stopRecord");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecord();
    }

    /**
     * 开始录音
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, MediaRecordService.class);
        intent.putExtra("filePath", filePath);
        // Calling start while the service runs delivers another onStartCommand, which restarts
        // recording to the new path.
        context.startService(intent);
    }

    /**
     * 结束录音
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, MediaRecordService.class);
        // Stopping the service leads to onDestroy, and onDestroy releases the recorder.
        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is driven only through start and stop.
        return null;
    }
}
