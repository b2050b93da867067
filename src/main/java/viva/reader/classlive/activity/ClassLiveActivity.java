/*
 * Runs a live video classroom screen for teachers, students, parents and assistants. On create it
 * registers with the class-event, classroom-IM and user-status observable singletons, attaches a
 * listener to the ILiveSDK event handler, builds the views, then asks the presenter for the
 * lesson's room data. Public callbacks such as onLoginSuccess, onCreateClassroomSuccess and
 * onJoinClassroomSuccess fill the student strip and arm the start button. Teacher and students
 * coordinate through "raisehand", "openlive" and "reportStatus" custom messages from
 * SendMessageUtil. Camera state lives in cameraId and isStopCamera across onStop/onResume, and a
 * Handler hides the controls ten seconds after the last touch.
 */
package viva.reader.classlive.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.TIMMessage;
import com.tencent.TIMUserStatusListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ticsdk.TICManager;
import com.tencent.ticsdk.listener.IClassEventListener;
import com.tencent.ticsdk.listener.IClassroomIMListener;

import java.util.List;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.CustomILiveEventHandlerUtil;
import viva.reader.classlive.SendMessageUtil;
import viva.reader.classlive.bean.ClassRoomMessageBean;
import viva.reader.classlive.bean.ClassRoomStuMessageBean;
import viva.reader.classlive.listener.ClassEventObservable;
import viva.reader.classlive.listener.ClassILiveEventHandlerListener;
import viva.reader.classlive.listener.ClassroomIMObservable;
import viva.reader.classlive.listener.UserStatusObservable;
import viva.reader.classlive.presenter.ClassLiveActivityPresenter;
import viva.reader.classlive.widget.LivingRootUserView;
import viva.reader.classlive.widget.LivingRootView;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

/**
 * Implements the TIC class, classroom-IM and user-status listener interfaces so the observables
 * registered in onCreate can deliver events here, and is itself the click listener for the buttons
 * wired in initView.
 */
public class ClassLiveActivity extends  NewBaseFragmentActivity<ClassLiveActivityPresenter> implements IClassEventListener
        , IClassroomIMListener, TIMUserStatusListener,View.OnClickListener {

    private TextView startButton;
    private LinearLayout topControl;
    private LinearLayout livingUserLayout;
    private ImageView switchCamera;
    private LivingRootView livingRootView;

    /**
     * Set by onStop when it turns an active camera off, so onResume knows to turn that same camera
     * back on; the "openlive" value 0 branch clears it so a closed camera stays closed.
     */
    private boolean isStopCamera = false;
    /**
     * Camera id in use, or -1 for none; the switch-camera button does nothing while it is -1, and
     * onJoinClassroomSuccess or an "openlive" value 1 sets it to 0.
     */
    private int cameraId = -1;
    private ImageView stuUpHand;
    private TextView hint;
    private CustomILiveEventHandlerUtil util;
    private Dialog mBack;
    /**
     * The two message codes MyHandler understands: this one hides the top controls and student
     * strip, SHOW_CONTROL_MSG shows them again.
     */
    private static final int HINE_CONTROL_MSG = 0;
    private static final int SHOW_CONTROL_MSG = 1;
    private static final int MAX_STUDENT_NUM = 8;
    private MyHandler handler;



    /**
     * Created in initView on the main thread with no Looper argument, so it runs on that thread's
     * looper and may touch views; the null checks cover messages arriving before the views are
     * found, and codes other than the two constants are ignored.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HINE_CONTROL_MSG:
                    if (topControl != null) {
                        topControl.setVisibility(View.GONE);
                    }
                    if (livingUserLayout != null) {
                        livingUserLayout.setVisibility(View.GONE);
                    }
                    break;
                case SHOW_CONTROL_MSG:
                    if (topControl != null) {
                        topControl.setVisibility(View.VISIBLE);
                    }
                    if (livingUserLayout != null) {
                        livingUserLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
    @Override
    protected ClassLiveActivityPresenter getPresenter() {
        return new ClassLiveActivityPresenter(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the title bar and fullscreen
        // flags are set first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DeviceUtil.openScreenWake(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classlive);
        // Falls back to 0 when the intent has no "lessonId" extra; invoke is the shown way of
        // supplying it.
        long lessonId = getIntent().getLongExtra("lessonId",0l);
        // These three registrations are paired with the deleteObserver calls in onDestroy.
        ClassEventObservable.getInstance().addObserver(this);
        ClassroomIMObservable.getInstance().addObserver(this);
        UserStatusObservable.getInstance().addObserver(this);
        util = new CustomILiveEventHandlerUtil();
        // Reacts to remote video streams starting and stopping, updating the student tiles and the
        // main video area.
        util.setLiveEventHandlerListener(new ClassILiveEventHandlerListener() {
            @Override
            public void onRoomHasVideo(int id, final int videoSrc, final String userId) {
                // On the teacher's device, a stream from anyone other than the teacher means a
                // student is live: the raise-hand mark on the first tile is hidden and the
                // presenter records that interactive video is running.
                if (mPresenter.isTeacher()) {
                    if (!StringUtil.isEmpty(userId) && !userId.equals(mPresenter.getTeacherId())) {
                        LivingRootUserView rootUserView = (LivingRootUserView) livingUserLayout.getChildAt(0);
                        rootUserView
                                .setRaiseHandVisible(View.GONE);
                        mPresenter.setStartVideo(true);
                    }
                } else {
                    // On a student's device, the teacher's stream arriving triggers a reportStatus
                    // 1 back to the teacher and hides the waiting hint.
                    if (!StringUtil.isEmpty(userId) && userId.equals(mPresenter.getTeacherId())) {
                        sendCustomMsg(userId, SendMessageUtil.getMessage("reportStatus", 1));
                        hint.setVisibility(View.GONE);
                    }
                }

                // The tile whose student id matches the stream owner gets the highlighted
                // background; for a teacher with video running, every other tile loses its click
                // listener, so no second student can be opened until onRoomNoVideo restores them.
                for (int i = 0; i < livingUserLayout.getChildCount(); i++) {
                    LivingRootUserView rootUserView = (LivingRootUserView) livingUserLayout.getChildAt(i);
                    if (rootUserView != null) {
                        if (rootUserView.isCurrentStudentId(AndroidUtil.parseLong(userId))) {
                            rootUserView.setLayoutBackground(R.drawable.color_77c150_conor_3_bg);
                        } else {
                            if (mPresenter.isTeacher()&& mPresenter.startVideo() && AndroidUtil.parseLong(userId)!= LoginUtil.getLoginId()) {
                                rootUserView.setOnClickListener(null);
                            }
                        }
                    }
                }

                // Swaps the video into the main view 500 ms later through the handler; if the
                // handler does not exist yet the swap is skipped.
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exchangeVideo(userId, videoSrc);
                        }
                    }, 500);
                }
            }

            @Override
            public void onRoomNoVideo(int id, int videoSrc, final String userId) {
                // Closes the departed user's view and resets the old user id to -1.
                if (livingRootView != null) {
                    livingRootView.closeUserView(userId, videoSrc, true);
                    livingRootView.setOldUserId(-1);
                    VivaLog.e("channek", "closeUserView  ");
                }
                // A student whose teacher stops video marks video as stopped and shows the waiting
                // hint again; a teacher does the same bookkeeping when a student's stream ends.
                if (!mPresenter.isTeacher()) {
                    if (!StringUtil.isEmpty(userId) && userId.equals(mPresenter.getTeacherId())) {
                        mPresenter.setStartVideo(false);
                        hint.setVisibility(View.VISIBLE);
                    }
                } else if (!StringUtil.isEmpty(userId) && !userId.equals(mPresenter.getTeacherId())) {
                    mPresenter.setStartVideo(false);
                }
                for (int j = 0; j < livingUserLayout.getChildCount(); j++) {
                    LivingRootUserView rootUserView = (LivingRootUserView) livingUserLayout.getChildAt(j);
                    if (rootUserView != null) {
                        // The departed user's tile returns to the dark background, and on a
                        // teacher's device every other tile regains the click listener that
                        // onRoomHasVideo removed.
                        if (rootUserView.isCurrentStudentId(AndroidUtil.parseLong(userId))) {
                            rootUserView.setLayoutBackground(R.drawable.color_33000000_conor_3_bg);
                        } else {
                            if (mPresenter.isTeacher()) {
                                rootUserView.setOnClickListener(getOnClick(rootUserView.getBean()));
                            }

                        }
                    }
                }

            }

            @Override
            public void onRoomHasAudio(int id, String identifier) {

            }

            @Override
            public void onRecvVideoEvent(int videoEvent, String userId) {
                // Passes the SDK's video event code straight through as the video source argument
                // of exchangeVideo.
                exchangeVideo(userId,videoEvent);
            }

            @Override
            public void onCameraUpdate(int cameraId, boolean isAutoFoucs) {
                VivaLog.e("channek", "cameraId  " + cameraId + "  enable  " + isAutoFoucs );
            }
        });
        // Registered only after the listener is set, and removed again in onDestroy.
        ILiveSDK.getInstance().addEventHandler(util);

        requestPermission(110, -1);
        initView();
        // Requested after initView because the callbacks that follow use the views found there.
        mPresenter.getRoomMsg(lessonId);
    }


    private void exchangeVideo(String userId,int videoSrc) {
       VivaLog.e("channek","exchangeVideo    "+userId);
        if (livingRootView != null) {
            livingRootView.exchangeVideo(userId,videoSrc);
        }
    }

    /**
     * Re-enables the camera that onStop turned off, using the id it saved, then hides the system
     * bars again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isStopCamera){
            isStopCamera = false;
            startCamera(cameraId,1);
        }
        AndroidUtil.hideSystemUi(getWindow().getDecorView());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * When the activity is finishing, the presenter logs out. In every case the active camera is
     * saved and disabled: for example front camera 0 active gives cameraId 0, isStopCamera true,
     * and a later onResume calls startCamera(0, 1).
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            mPresenter.logout();
        }
        cameraId = ILiveSDK.getInstance().getVideoEngine().getActiveCameraId();
        if(cameraId != -1 ) {
            isStopCamera =true;
            startCamera(cameraId,0);
        }

    }


    @Override
    public void onBackPressed() {
        // Back goes through the same confirm-or-quit path as the on-screen back buttons instead of
        // finishing directly.
        onQuitClsssroomClick();
    }

    /**
     * Detaches listeners and clears every pending handler message and runnable, so no hide/show or
     * delayed exchangeVideo runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (startButton != null) {
            startButton.setOnClickListener(null);
        }

        if (util != null) {
            util.setLiveEventHandlerListener(null);
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if (switchCamera != null) {
            switchCamera.setBackgroundResource(0);
        }
        ILiveSDK.getInstance().removeEventHandler(util);
        ClassEventObservable.getInstance().deleteObserver(this);
        ClassroomIMObservable.getInstance().deleteObserver(this);
        UserStatusObservable.getInstance().deleteObserver(this);
    }

    /**
     * Finds the views and picks visibility by role: parents and assistants lose the student strip
     * and camera switch and use the student back button, assistants also get a toast, students get
     * the student back button and teachers the teacher back button.
     */
    private void initView() {
        ImageView studentBack = (ImageView) findViewById(R.id.class_live_student_back);
        stuUpHand = (ImageView) findViewById(R.id.class_live_student_uphand);
        ImageView teacherBack = (ImageView) findViewById(R.id.class_live_teacher_back);
        switchCamera = (ImageView) findViewById(R.id.class_live_teacher_switch_camera);

        topControl = (LinearLayout) findViewById(R.id.class_live_top_control);
        startButton = (TextView) findViewById(R.id.class_live_start_button);

        livingUserLayout = (LinearLayout) findViewById(R.id.class_live_userslayout);
        livingRootView = (LivingRootView) findViewById(R.id.class_live_rootview);
        livingRootView.setLocalFullScreen(false);
        // Hands the root view to TICManager so the SDK renders video into it.
        TICManager.getInstance().setAvRootView(livingRootView);

        if (LoginUtil.getUserIsParents() || LoginUtil.getUserIsAssistant()) {
            livingUserLayout.setVisibility(View.GONE);
            switchCamera.setVisibility(View.GONE);
            studentBack.setVisibility(View.VISIBLE);
            if (LoginUtil.getUserIsAssistant()) {
                ToastUtils.instance().showTextToast("您无权进行开课操作");
            }
        } else {
            if (LoginUtil.getUserIsStudent()) {
                studentBack.setVisibility(View.VISIBLE);
            } else if (LoginUtil.getUserIsTeacher()) {
                teacherBack.setVisibility(View.VISIBLE);
            }
        }
        hint = (TextView) findViewById(R.id.class_live_hint);
        // Every button gets this activity as its listener, including buttons the role branch left
        // hidden.
        studentBack.setOnClickListener(this);
        stuUpHand.setOnClickListener(this);
        teacherBack.setOnClickListener(this);
        switchCamera.setOnClickListener(this);
        // Created last; dispatchTouchEvent and the video callbacks depend on it.
        handler = new MyHandler();
    }

    /**
     * Builds the teacher-side tile click: a null bean does nothing, otherwise the dialog is type 2
     * (close) when video is running and type 1 (open) when it is not.
     */
    private View.OnClickListener getOnClick(final ClassRoomStuMessageBean bean){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean == null) {
                    return;
                }
                if (mPresenter.startVideo()) {
                    showBackDialog(2, bean);
                } else {
                    showBackDialog(1, bean);
                }
            }
        };
    }
    /**
     * Sends the text as bytes in the platform default charset; success and failure are only
     * logged.
     */
    private void sendCustomMsg(String userId,String type){
        TICManager.getInstance().sendCustomMessage(userId, type.getBytes(), new ILiveCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                VivaLog.e("channek", "TIMMESSAGE:   success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                VivaLog.e("channek", "module:   " + module + "  errCode：  " + errCode + "  msg:  " + errMsg);
            }
        });
    }

    /**
     * Hooks UserStatusObservable into TICManager, shows the start button to a teacher or the
     * raise-hand button to a student, then rebuilds the strip with one tile per non-null student,
     * clickable only for a teacher.
     */
    public void onLoginSuccess(ClassRoomMessageBean bean) {
        TICManager.getInstance().setUserStatusListener(UserStatusObservable.getInstance());
        if (bean != null ) {
            if(bean.isTeacher()){
                startButton.setVisibility(View.VISIBLE);
            } else if (bean.isStudent()) {
                stuUpHand.setVisibility(View.VISIBLE);
            }
            if (bean.Students != null) {
                livingUserLayout.removeAllViews();
                for (final ClassRoomStuMessageBean studentBean : bean.Students) {
                    if (studentBean != null) {
                        LivingRootUserView rootUserView = new LivingRootUserView(this);
                        rootUserView.setData(studentBean);
                        if (bean.isTeacher()) {
                            rootUserView.setOnClickListener(getOnClick(studentBean));
                        }
                        livingUserLayout.addView(rootUserView);
                    }
                }
            }

        }

    }

    public void onLoginError(String module, int errCode, String errMsg) {
        // postToast is used because this may be called off the UI thread.
        postToast("登录失败，请重新登录");
        VivaLog.e("channek", "module:   " + module + "  errCode：  " + errCode + "  msg:  " + errMsg);
    }

    /**
     * The start button only starts joining once the classroom exists; before this it has no
     * listener.
     */
    public void onCreateClassroomSuccess(Object result) {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.joinClassroom();
            }
        });
    }

    public void onCreateClassFail(String module, int errCode, String errMsg) {
        // After a failed creation, tapping the start button just shows a failure toast.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postToast("创建课堂失败");
            }
        });
        VivaLog.e("channek", "module:   " + module + "  errCode：  " + errCode + "  msg:  " + errMsg);
    }

    /**
     * Hides the start button, tells the presenter it is in the room, schedules the first auto-hide
     * in 10 s, and gives a teacher cameraId 0 so the switch-camera button works.
     */
    public void onJoinClassroomSuccess(int data) {
        startButton.setVisibility(View.GONE);
        mPresenter.inRoom();
        handler.sendEmptyMessageDelayed(HINE_CONTROL_MSG,10000);
        if(mPresenter.isTeacher()){
            cameraId = 0;
        }
    }

    public void onJoinClassroomFail(String module, int errCode, String errMsg) {
        // Error codes 30403 and 40008 produce no toast; any other code shows the join-failure
        // toast.
        if(30403 ==errCode) {

        } else if(40008 ==errCode) {

        } else {
            postToast("进入课堂失败");
        }
    }


    /**
     * isShown is false when the button or any ancestor is hidden, including topControl after the
     * auto-hide, so in that case the user confirms through dialog type 3; otherwise the room is
     * left at once and cameraId cleared.
     */
    public void onQuitClsssroomClick() {
        if(!startButton.isShown()){
            showBackDialog(3,null);
        }else {
            outRoom();
            cameraId = -1;
        }
    }

    /**
     * Finishes the activity whether quitting succeeds or fails; the presenter's outRoom runs only
     * on success.
     */
    private void outRoom(){
        TICManager.getInstance().quitClassroom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                postToast("quitClassroom#onSuccess: " + data);
                mPresenter.outRoom();
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                postToast("quitClassroom#onError: errCode = " + errCode + "  description " + errMsg);
                finish();
            }
        });
    }

    @Override
    public void onForceOffline() {
        postToast("您已被踢下线，请检查后重新登录");
        // Leaves the classroom after being forced offline; the activity finishes only if quitting
        // succeeds.
        TICManager.getInstance().quitClassroom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                postToast("onForceOffline##quitClassroom#onSuccess: " + data);
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                postToast("onForceOffline##quitClassroom#onError: errCode = " + errCode + "  description " + errMsg);
            }
        });
    }

    @Override
    public void onClassroomDestroy() {
        postToast("课堂已销毁");
    }

    @Override
    public void onMemberJoin(List<String> userIdList) {
        // Each joining member is sent reportStatus 1 and their tile, if any, is marked online; the
        // inner loop stops at the first matching tile.
        if(userIdList!= null) {
            for (String member : userIdList) {
                sendCustomMsg(member, SendMessageUtil.getMessage("reportStatus", 1));
                for (int i = 0; i < livingUserLayout.getChildCount(); i++) {
                    LivingRootUserView rootUserView = (LivingRootUserView) livingUserLayout.getChildAt(i);
                    if (rootUserView != null && rootUserView.isCurrentStudentId(AndroidUtil.parseLong(member))) {
                        rootUserView.setStatusShow(true);
                        break;
                    }
                }

            }
        }
    }


    @Override
    public void onMemberQuit(List<String> userIdList) {
        // Each leaving member's tile is marked offline and reset to the dark background.
        if(userIdList!=null){
            for (String member : userIdList) {
                for (int i = 0; i < livingUserLayout.getChildCount(); i++) {
                    LivingRootUserView rootUserView = (LivingRootUserView) livingUserLayout.getChildAt(i);
                    if (rootUserView != null && rootUserView.isCurrentStudentId(AndroidUtil.parseLong(member))) {
                        rootUserView.setStatusShow(false);
                        rootUserView.setLayoutBackground(R.drawable.color_33000000_conor_3_bg);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onRecordTimestampRequest(ILiveCallBack<Long> callback) {
        if(null != callback) {
            // Answers the SDK's timestamp request with the device's wall-clock time in
            // milliseconds.
            callback.onSuccess(System.currentTimeMillis());
        }
    }

    @Override
    public void onUserSigExpired() {

    }

    @Override
    public void onRecvTextMsg(int srcType , String nickname, String msg) {

    }

    @Override
    public void onRecvCustomMsg(int srcType, String nickname, byte[] data) {
        // The payload is decoded with the default charset, matching sendCustomMsg, and only
        // messages with source type 1 are handled; the sender's nickname is parsed as a user id.
        VivaLog.e("channek", "onReceCustomMsg    "+srcType + new String(data));
        if(srcType==1) {
            SendMessageUtil message = SendMessageUtil.getData(new String(data));
            if(message!= null) {
                // A raise-hand request shows the hand mark on the sender's tile, on a teacher's
                // device only.
                if ("raisehand".equals(message.type)) {
                    if (mPresenter.isTeacher()){
                        for (int i = 0; i < livingUserLayout.getChildCount(); i++) {
                            LivingRootUserView rootUserView = (LivingRootUserView) livingUserLayout.getChildAt(i);
                            if (rootUserView.isCurrentStudentId(AndroidUtil.parseLong(nickname))) {
                                rootUserView.setRaiseHandVisible(View.VISIBLE);
                                break;
                            }
                        }
                    }
                } else if ("openlive".equals(message.type)) {
                    // Only a student obeys "openlive", and only from the teacher. Value 1 sets
                    // cameraId 0 and enables camera 0 and the mic; value 0 disables both and
                    // clears isStopCamera and cameraId so onResume will not turn the camera back
                    // on.
                    if(!mPresenter.isTeacher() && !StringUtil.isEmpty(nickname) && nickname.equals(mPresenter.getTeacherId())){
                        if(message.value == 0) {
                            isStopCamera =false;
                            cameraId =-1;
                        } else {
                            cameraId =0;
                        }
                        startCamera(0, message.value);
                        TICManager.getInstance().enableMic(message.value == 1, new ILiveCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                VivaLog.e("channek","enableMic :   true");
                            }
                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                VivaLog.e("channek", "enableMic module:   " + module + "  errCode：  " + errCode + "  msg:  " + errMsg);
                            }
                        });
                    }
                } else if ("reportStatus".equals(message.type)) {
                    // Sets the sender's tile online for value 1 and offline for any other value.
                    for (int i=0; i<livingUserLayout.getChildCount();i++){
                        LivingRootUserView rootUserView = (LivingRootUserView) livingUserLayout.getChildAt(i);
                        if(rootUserView.isCurrentStudentId(AndroidUtil.parseLong(nickname))){
                            rootUserView.setStatusShow(message.value == 1);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLiveVideoDisconnect(int code, String message) {

    }

    @Override
    public void onRecvMessage(TIMMessage message) {

    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    /**
     * Turns the camera on only when enable is 1; any other value turns it off.
     */
    private void startCamera(int cameraId,int enable){
        TICManager.getInstance().enableCamera(cameraId,  enable == 1, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                VivaLog.e("channek","success  "+data);
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                VivaLog.e("channek", "enableCamera module:   " + module + "  errCode：  " + errCode + "  msg:  " + errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_live_student_back:
            case R.id.class_live_teacher_back:
                onQuitClsssroomClick();
                break;
            case R.id.class_live_student_uphand:
                // Sends a raise-hand request to the teacher id held in the presenter's bean.
                sendCustomMsg(String.valueOf(mPresenter.getBean().getTeacherId()), SendMessageUtil.getMessage("raisehand", 1));
                mPresenter.upHander();
                ToastUtils.instance().showTextToast("已举手、等待老师回复");
                break;
            case R.id.class_live_teacher_switch_camera:
                // Switching is allowed only while a camera is in use; afterwards the button image
                // follows the new active camera, id 1 or id 0.
                if(cameraId != -1) {
                    TICManager.getInstance().switchCamera(new ILiveCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            if(ILiveSDK.getInstance().getVideoEngine().getActiveCameraId() == 1) {
                                switchCamera.setBackgroundResource(R.drawable.class_live_switch_camera_back);
                            }else if(ILiveSDK.getInstance().getVideoEngine().getActiveCameraId() == 0) {
                                switchCamera.setBackgroundResource(R.drawable.class_live_switch_camera_front);
                            }
                        }
                        @Override
                        public void onError(String module, int errCode, String errMsg) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * Type 1 offers to open a student's video, type 2 to close it, type 3 to leave the room; bean
     * is read only for types 1 and 2, so it must be non-null there, which getOnClick ensures.
     */
    public void showBackDialog(final int type, final ClassRoomStuMessageBean bean) {
        mBack = new Dialog(this, R.style.person_info_dialog);
        mBack.setContentView(R.layout.class_live_back_dialog);
        TextView title = (TextView) mBack.findViewById(R.id.class_live_back_dialog_title);
        TextView desc = (TextView) mBack.findViewById(R.id.class_live_back_dialog_desc);

        if (type == 1) {
            title.setText("即将开启互动直播");
            desc.setText(String.format("%1$s %2$s",bean.getAreaName(),bean.getNickName()));
        } else if (type == 2) {
            title.setText("确定关闭互动直播吗？");
            desc.setText(String.format("%1$s %2$s",bean.getAreaName(),bean.getNickName()));
        } else if (type == 3 ) {
            title.setText(mPresenter.isTeacher()?"确定关闭直播吗？":"确定退出直播吗？");
            desc.setText(mPresenter.isTeacher()?"关闭后，学员将无法继续观看":"退出后，该直播将关闭，可再次打开进入该直播");
        }
        Window window = mBack.getWindow();
        if(window!= null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog width is fixed at 800 pixels.
            layoutParams.width = 800;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
        }
        mBack.findViewById(R.id.class_live_back_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing clears mBack and hides the system bars, which the dialog may have
                // brought back.
                if (mBack != null) {
                    mBack.dismiss();
                    mBack = null;
                }
                AndroidUtil.hideSystemUi(getWindow().getDecorView());
            }
        });
        mBack.findViewById(R.id.class_live_back_dialog_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBack != null) {
                    mBack.dismiss();
                    mBack = null;
                }
                // Types 1 and 2 send the same "openlive" message, with its value derived from
                // mPresenter.startVideo() at the moment of the click, the same state getOnClick
                // used to choose the type.
                if (type == 1) {
                    sendCustomMsg(String.valueOf(bean.studentId), SendMessageUtil.getMessage("openlive", SendMessageUtil.getValue(mPresenter.startVideo())));
                } else if (type == 2) {
                    sendCustomMsg(String.valueOf(bean.studentId), SendMessageUtil.getMessage("openlive", SendMessageUtil.getValue(mPresenter.startVideo())));
                } else if(type == 3) {
                    outRoom();
                }
            }
        });
        // The dialog closes only through its two buttons.
        mBack.setCanceledOnTouchOutside(false);
        mBack.show();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down shows the controls and removes every pending message and runnable,
        // including any exchangeVideo still waiting from onRoomHasVideo; lifting or cancelling
        // schedules the hide. Example: down at 0 s, up at 0.2 s hides at 10.2 s unless another
        // touch comes first.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(SHOW_CONTROL_MSG);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.sendEmptyMessageDelayed(HINE_CONTROL_MSG, 10000);
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Moves the toast onto the UI thread, since SDK callbacks may arrive on other threads.
     */
    private void postToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.instance().showTextToast(msg);
            }
        });
    }

    public String getTeahcerId() {
        return mPresenter.getTeacherId();
    }

    public String getUserId_2() {
        return mPresenter.getUserId();
    }

    /**
     * Starts this screen with the lesson id that onCreate reads back.
     */
    public static void invoke(Context context, long lessonId) {
        Intent intent = new Intent(context, ClassLiveActivity.class);
        intent.putExtra("lessonId", lessonId);
        context.startActivity(intent);

    }

}
