/*
 * Shows one student's lesson reply in a dialog. A teacher can record a voice reply, with a stated
 * limit of 60 seconds, write a text reply of at most 300 characters and upload both. Other users
 * only read the text and play the stored audio. setData chooses the mode and wires the record
 * control, which setRecord and startPlay switch between a recording listener and a playback
 * listener. A main-thread handler counts recorded seconds in durations, and sendData uploads that
 * count minus one. Detaching the view writes unsent teacher input back into the shared bean before
 * recording and playback are torn down.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.classlive.activity.ClassTeacherLessontReturnMsgActivity;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.classlive.class_interface.ClassTeacherStopMediaRecordInterface;
import viva.reader.classlive.service.MediaRecordService;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class ClassCourseListItemDialogView extends LinearLayout {
    private TextView address;
    private TextView name;
    private TextView status;
    private ImageView headerImg;
    private ClassMusicPlayAndroidRrecordView rrecordView;
    private EditText editText;
    private TextView musicDelete;
    private ClassWorkBean bean;
    private CustomHandler handler;
    // 时间单位一秒
    private long durations;
    /**
     * Read from LoginUtil on every setData call. It selects the editable teacher mode and decides
     * whether saveData writes anything back.
     */
    private boolean isTeacher;
    private TextView save;

    public ClassCourseListItemDialogView(Context context) {
        super(context);
        initView(context);
    }

    public ClassCourseListItemDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClassCourseListItemDialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.class_courselist_list_item_dialog, null, false);
        headerImg = (ImageView) view.findViewById(R.id.class_courselist_list_item_dialog_headimg);
        address = (TextView) view.findViewById(R.id.class_courselist_list_item_dialog_address);
        name = (TextView) view.findViewById(R.id.class_courselist_list_item_dialog_name);
        status = (TextView) view.findViewById(R.id.class_courselist_list_item_dialog_status);
        rrecordView = (ClassMusicPlayAndroidRrecordView) view.findViewById(R.id.class_courselist_list_item_dialog_music_t);
        musicDelete = (TextView) view.findViewById(R.id.class_courselist_list_item_dialog_delete);
        editText = (EditText) view.findViewById(R.id.class_courselist_list_item_dialog_comment_t);
        save = (TextView) view.findViewById(R.id.class_courselist_list_item_dialog_save);
        // Caps the text reply at 300 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        // Fills this view with the inflated layout at match_parent in both directions. The layout
        // was inflated with no root, so its own root layout params would not apply.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        handler = new CustomHandler();
        // Registers a stop callback with the hosting activity so the activity can halt the seconds
        // counter. onDetachedFromWindow clears this callback again.
        if (context instanceof ClassTeacherLessontReturnMsgActivity){
            ((ClassTeacherLessontReturnMsgActivity) context).setAnInterface(new ClassTeacherStopMediaRecordInterface() {
                @Override
                public void stop() {
                    stopRecord();
                }
            });
        }
    }

    /**
     * A null bean is stored and the method returns, leaving every widget as it was. lessonId is
     * kept for the upload in sendData.
     */
    public void setData(final ClassWorkBean bean, long lessonId){
        isTeacher = LoginUtil.getUserTeahcerOrAssistant();
        this.bean = bean;
        if (bean == null){
            return;
        }
        // 根据讲义的 id
        this.lessonId = lessonId;
        if (bean.getOnlineStatus() == 1){
            status.setText("正常上课");
        }else{
            status.setText("没有上课");
        }
        if (bean.Student != null) {
            address.setText(bean.Student.getAreaName());
            name.setText(bean.Student.getNickName());
            GlideUtil.loadCircleImage(getContext(),bean.Student.getHeadPortrait(),headerImg);
        }
        if (isTeacher){
            // 录制音乐逻辑,先判断录音数据是否存在,存在则显示 展示录制好的内容
            if (!StringUtil.isEmpty(bean.getAudioLessonReply())){
                // Stored audio counts as an existing recording. durations becomes the stored
                // seconds plus one, so the durations - 1 in sendData sends the stored length back
                // unchanged: 12 stored seconds give durations 13 and an upload of 12. The control
                // goes straight into playback mode.
                recordMusicFilePath = bean.getAudioLessonReply();
                rrecordView.setText(String.format("%s秒",bean.audioLessonReplySeconds));
                durations = bean.audioLessonReplySeconds + 1;
                musicDelete.setVisibility(View.VISIBLE);
                startPlay();
            }else{
                rrecordView.setText("支持语音输入，最长60秒");
                // With no stored audio, the control is put in recording mode. durations keeps its
                // previous value, which is 0 in a newly built view, so the delete button is hidden
                // below.
                setRecord();
            }
            // 是否显示删除按钮
            if (durations > 0){
                musicDelete.setVisibility(View.VISIBLE);
            }else{
                musicDelete.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(bean.getTxtLessonReply())){
                editText.setText(bean.getTxtLessonReply());
            }
            save.setVisibility(View.VISIBLE);
            save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(NetworkUtil.isNetConnected(getContext())){
                        sendData();
                    }else{
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }

                }
            });
        }else{
            // In non-teacher mode the text field is made unfocusable so it only displays text.
            // Save and delete are hidden, and the control only plays the stored audio.
            rrecordView.setText(String.format("%s秒",bean.audioLessonReplySeconds));
            editText.setFocusableInTouchMode(false);
            editText.setCursorVisible(false);
            editText.setFocusable(false);
            save.setVisibility(View.GONE);
            musicDelete.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(bean.getTxtLessonReply())) {
                editText.setText(bean.getTxtLessonReply());
            }else{
                editText.setText("没有文字点评");
            }
            startPlay();
        }

        // 删除录音
        musicDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file delete is handed to AppUtil as a task instead of running inline in the
                // click handler.
                AppUtil.startUnImportTask(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.deleteFile(recordMusicFilePath);
                    }
                });
                if (TabHome.tabHomeInstance != null) {
                    TabHome.tabHomeInstance.closeMusic();
                }
                // Clearing the path keeps saveData from copying it into the bean and makes
                // sendData upload no recording path. durations is left unchanged.
                recordMusicFilePath = null;
                musicDelete.setVisibility(View.GONE);
                rrecordView.setText("支持语音输入，最长60秒");
                setRecord();
            }
        });
        // 保证没有删除按钮 按钮处于中间
        if (!musicDelete.isShown()){
            ((RelativeLayout.LayoutParams)rrecordView.getLayoutParams()).setMargins(0,0, AndroidUtil.dip2px(getContext(),20f), AndroidUtil.dip2px(getContext(),17f));
        }
    }

    /**
     * Puts the control in recording mode. Event 0 starts a recording into a new timestamped file
     * and starts the one-second counter. Events 1 and 3 stop the recorder, cancel the counter and
     * switch the control to playback of the file just made.
     */
    private void setRecord(){
        if (rrecordView == null){
            return;
        }
        rrecordView.setListener(new ClassMusicPlayAndroidRrecordView.onCustomTouchListener() {
            @Override
            public void event(int idx) {
                if (idx == 0){
                    recordMusicFilePath = getFileNameAndPath();
                    MediaRecordService.start(getContext(), recordMusicFilePath);
                    // The counter starts at 1 because each tick shows the current value before
                    // incrementing it, so the first tick, after one second, shows 1.
                    durations = 1;
                    handler.sendEmptyMessageDelayed(100, 1000l);
                }else if (idx == 1 || idx == 3){
                    MediaRecordService.stop(getContext());
                    if (durations > 0){
                        musicDelete.setVisibility(View.VISIBLE);
                    }else{
                        musicDelete.setVisibility(View.GONE);
                    }
                    // Cancels the pending tick. Without this, the label would keep counting after
                    // the recorder stopped.
                    handler.removeCallbacksAndMessages(null);
                    startPlay();
                }
            }
        });
    }

    /**
     * 开始播放
     */
    private void startPlay(){
        // Replaces any recording listener, so after this call the control reacts only to event 0,
        // by playing audio through the TabHome instance. Nothing plays when that instance is null.
        rrecordView.setListener(new ClassMusicPlayAndroidRrecordView.onCustomTouchListener() {
            @Override
            public void event(int idx) {
                if (idx == 0){
                    // 开始播放声音
                    if (TabHome.tabHomeInstance != null){
                        // Playback uses the file recorded in this dialog, or the bean's stored
                        // audio when there is none.
                        TabHome.tabHomeInstance.setmusicData(StringUtil.isEmpty(recordMusicFilePath) ? bean.audioLessonReply : recordMusicFilePath);
                    }
                }
            }
        });
    }

    /**
     * Created on the thread that builds the view and bound to that thread's looper. Tick message
     * 100 shows durations, increments it and schedules the next tick one second later, until
     * removeCallbacksAndMessages cancels it. For example, after three ticks the label has shown 1,
     * 2 and 3, durations is 4, and sendData uploads 3.
     */
    private class CustomHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100){
                if (rrecordView != null){
                    rrecordView.setText(String.valueOf(durations++));
                    handler.sendEmptyMessageDelayed(100, 1000l);
                }
            }
        }
    }

    /**
     * 时间 + 路径
     */
    private String getFileNameAndPath(){
        // Names the file with the current milliseconds plus .mp3, inside the record-sound
        // directory from FileUtil. Each recording start therefore gets a fresh path unless two
        // starts fall in the same millisecond.
        String fileTag = System.currentTimeMillis() + ".mp3";
        File file = FileUtil.instance().getmRecordSoundFile();
        return file.getAbsolutePath() + "/" + fileTag;
    }

    /**
     * Path of the audio this dialog plays and uploads. It is either the bean's stored audio reply
     * or a new recording, and it is null after a delete or when there is no audio.
     */
    private String recordMusicFilePath;

    public String getRecordMusicFilePath(){
        return recordMusicFilePath;
    }

    /**
     * Created on the first upload and reused for later uploads.
     */
    private CompositeDisposable disposable;
    private long lessonId;

    /**
     * Uploads on the io scheduler and delivers the result on the main thread; on errors the
     * listener hears a null result.
     */
    private void sendData(){
        if (disposable == null){
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(bean).map(new Function<ClassWorkBean, Result>() {
            @Override
            public Result apply(ClassWorkBean bean) throws Exception {
                // Runs on the io thread. Sends the login id, the student id parsed to a long, the
                // lesson id, the current text, the recording path, and durations - 1 as the audio
                // length in seconds.
                return HttpClassApi.ins().getTeahcerLessReplyData(
                        LoginUtil.getLoginId(),
                        AndroidUtil.parseLong(bean.studentId),
                        lessonId,
                        editText.getText().toString(),
                        recordMusicFilePath,
                        (durations - 1));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result>() {
            @Override
            public void onNext(Result result) {
                if (sendDataInterface != null){
                    sendDataInterface.sendData(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (sendDataInterface != null){
                    sendDataInterface.sendData(null);
                }
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    private SendDataInterface sendDataInterface;

    public void setSendDataInterface(SendDataInterface sendDataInterface1){
        this.sendDataInterface = sendDataInterface1;
    }

    /**
     * Order matters here. saveData runs first, while the input is still intact. The handler is
     * emptied and nulled, so stopRecord below only updates the delete button. Then recording and
     * playback stop, and both callbacks are released so neither the list item nor the activity
     * keeps calling into this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        saveData();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        MediaRecordService.stop(getContext());
        stopRecord();
        if (TabHome.tabHomeInstance != null){
            TabHome.tabHomeInstance.closeMusic();
        }
        super.onDetachedFromWindow();
        sendDataInterface = null;
        if (getContext() instanceof ClassTeacherLessontReturnMsgActivity){
            ((ClassTeacherLessontReturnMsgActivity) getContext()).setAnInterface(null);
        }
    }

    /**
     * Called by the activity through the registered callback, and again on detach. It cancels the
     * seconds counter and shows delete only when some duration was counted. It does not stop
     * MediaRecordService itself.
     */
    public void stopRecord(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (durations > 0){
            musicDelete.setVisibility(View.VISIBLE);
        }else{
            musicDelete.setVisibility(View.GONE);
        }
    }

    public interface SendDataInterface{

        void sendData(Result result);
    }

    /**
     * 保存数据 防止数据丢失,应该只保存老师的录音和文字数据
     */
    private void saveData(){
        // Writes only non-empty values, so clearing the text or deleting the recording does not
        // erase a reply already in the bean. The bean is the one the list item passes in, so the
        // next dialog for the same row starts from these values.
        if (bean == null){
            return;
        }
        if (isTeacher) {
            if (!StringUtil.isEmpty(editText.getText().toString())) {
                bean.setTxtLessonReply(editText.getText().toString());
            }
            if (!StringUtil.isEmpty(recordMusicFilePath)) {
                bean.setAudioLessonReply(recordMusicFilePath);
            }
        }
    }
}
