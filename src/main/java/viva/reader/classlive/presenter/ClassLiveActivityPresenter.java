/*
 * Drives a live classroom through the TIC SDK. The model fetches the room message for a room id.
 * setBean stores that bean, and nearly every other method reads it. login signs in to the SDK, and
 * on success a teacher creates the classroom while a student joins it. The activity is told of
 * each step's success or failure. When no bean is held, the role and user id queries fall back to
 * LoginUtil, the teacher id and video flag fall back to fixed values, and the room actions do
 * nothing. setBean must come before login for the create or join step to run.
 */
package viva.reader.classlive.presenter;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ticsdk.TICClassroomOption;
import com.tencent.ticsdk.TICManager;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassLiveActivity;
import viva.reader.classlive.bean.ClassRoomMessageBean;
import viva.reader.classlive.listener.ClassEventObservable;
import viva.reader.classlive.listener.ClassroomIMObservable;
import viva.reader.classlive.model.ClassLiveActivityModel;
import viva.reader.util.LoginUtil;
import viva.reader.util.VivaLog;

public class ClassLiveActivityPresenter extends BasePresenter<ClassLiveActivity> {
    private ClassLiveActivity activity ;
    /**
     * Room data shared by login, create, join and the room actions. It is null until setBean is
     * called.
     */
    private ClassRoomMessageBean bean ;
    private ClassLiveActivityModel model ;

    public ClassLiveActivityPresenter(IView iView){
        super(iView);
        activity = getIView();

        model = loadBaseModel();

    }
    @Override
    public ClassLiveActivityModel loadBaseModel() {
        return new ClassLiveActivityModel(this);
    }


    public void getRoomMsg(long roomId){
        model.getRoomMsg(roomId);
    }

    public void setBean(ClassRoomMessageBean bean) {
        this.bean = bean;
    }

    /**
     * If login succeeds while bean is still null, the activity is not notified and no classroom is
     * created or joined.
     */
    public void login(String userId,String sig){
        TICManager.getInstance().login(userId, sig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                if( null != bean){

                    activity.onLoginSuccess(bean);
                    //创建房间
                    if(bean.isTeacher()){
                        // After creation, this class does not join the room itself; joinClassroom
                        // is public for a later call.
                        createClassroom(bean);
                    }else{
                        //加入房间
                        joinClassroom();
                    }
                }
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                activity.onLoginError(module,errCode,errMsg);
            }
        });
    }

    /**
     * Both outcomes are only logged; the activity is not told.
     */
    public void logout(){
        TICManager.getInstance().logout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                VivaLog.e("channek" , "logouterror   success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                VivaLog.e("channek" , "logouterror   module:   "+module+"  errCode：  "+ errCode+"  msg:  "+errMsg);
            }
        });
    }

    /**
     * Uses the bean passed in rather than the field, but both come from the same stored bean when
     * called from login.
     */
    private void createClassroom(ClassRoomMessageBean bean) {
        if(null != bean){
            TICManager.getInstance().createClassroom(bean.id, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    activity.onCreateClassroomSuccess(data);
                }
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    //这两个错误码按创建成功处理
                    if(errCode == 10025 || errCode == 10021){
                        // On these codes the activity gets null instead of SDK data.
                        activity.onCreateClassroomSuccess(null);
                    }else{
                        activity.onCreateClassFail(module,errCode,errMsg);
                    }
                }
            });
        }
    }

    private void destroyClassroom() {
        if(null != bean){
            TICManager.getInstance().destroyClassroom(bean.id, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                }
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    VivaLog.e("channek" , "module:   "+module+"  errCode：  "+ errCode+"  msg:  "+errMsg);
                }
            });
        }
    }
    /**
     * Without a bean no join is attempted and no callback fires.
     */
    public void joinClassroom(){
        if(null == bean){
            return;
        }
        // The room id comes from the bean. Speaker, recording and the IM and event listeners are
        // set for every role, and the whiteboard is turned off. Mic and camera start only for a
        // teacher, and the SDK role is TEACHER or STUDENT depending on bean.isTeacher().
        TICManager.getInstance().joinClassroom(((TICClassroomOption) new TICClassroomOption().setRoomId(bean.id)
                .controlRole(bean.getRole())
                .autoSpeaker(true)
                .setRole(bean.isTeacher()?TICClassroomOption.Role.TEACHER:TICClassroomOption.Role.STUDENT)
                .autoMic(bean.isTeacher())
                .autoCamera(bean.isTeacher()))
                .autoRecord(true)
                .setEnableWhiteboard(false)
                .setClassroomIMListener(ClassroomIMObservable.getInstance())
                .setClassEventListener(ClassEventObservable.getInstance())
            , new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                activity.onJoinClassroomSuccess(bean.id);
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                // These two codes are reported to the activity as a successful join. Every error
                // is still logged.
                if(errCode == 30403 || errCode == 40008){
                    activity.onJoinClassroomSuccess(bean.id);
                }else{
                    activity.onJoinClassroomFail(module,errCode,errMsg);
                }
                VivaLog.e("channek" , "module:   joinClassroom "+module+"  errCode：  "+ errCode+"  msg:  "+errMsg);
            }
        });
    }

    /**
     * Without a bean the role comes from the logged-in user.
     */
    public boolean isTeacher() {
        if(null != bean){
            return bean.isTeacher() ;
        }
        return LoginUtil.getUserIsTeacher();
    }

    public boolean startVideo(){
        return null == bean? false: bean.startVideo;
    }

    public void setStartVideo(boolean startVideo){
        if(null != bean ){
            bean.startVideo = startVideo;
        }
    }

    /**
     * Without a bean, falls back to the logged-in user's id as a string.
     */
    public String getUserId(){
        if(null != bean){
            return String.valueOf(bean.getUserId());
        }
        return String.valueOf(LoginUtil.getLoginId());
    }

    /**
     * Returns an empty string while no bean is held.
     */
    public String getTeacherId(){
        if(null != bean){
            return String.valueOf(bean.getTeacherId());
        }
        return "";
    }

    /**
     * Sends the room id and role to the model. Without a bean this does nothing.
     */
    public void inRoom(){
        if(null != bean){
            model.inRoom(bean.id,bean.isTeacher());
        }
    }

    public void outRoom(){
        if(null != bean){
            model.outRoom(bean.id,bean.isTeacher());
        }
    }

    /**
     * Raise-hand request for the current room. It is skipped when no bean is held.
     */
    public void upHander(){
        if(null != bean)
            model.upHander(bean.id);
    }


    public ClassRoomMessageBean getBean() {
        return bean;
    }

    @Override
    public void clearData() {
        if (null != model) {
            model.clearNetWork();
        }

        super.clearData();
    }

}
