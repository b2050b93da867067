/*
 * Loads a class's message history through the model and sends a student's reply to the teacher.
 * The history bean goes to the activity followed by onSuccess. The raw send Result is passed on
 * unchanged, so the activity decides how to read success. The view and model are taken in the
 * constructor after super(iView).
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassHistoryMsgActivity;
import viva.reader.classlive.bean.ClassStudentLessonReplyMsgBean;
import viva.reader.classlive.model.ClassHistoryMsgActivityModel;
import viva.reader.network.Result;

public class ClassHistoryMsgActivityPresenter  extends BasePresenter<ClassHistoryMsgActivity>{
    private ClassHistoryMsgActivity activity;
    private ClassHistoryMsgActivityModel msgActivityModel;

    public ClassHistoryMsgActivityPresenter(IView iView) {
        super(iView);
        activity = getIView();
        msgActivityModel = loadBaseModel();
    }

    @Override
    public ClassHistoryMsgActivityModel loadBaseModel() {
        return new ClassHistoryMsgActivityModel(this);
    }


    public void getData(long classId) {
        msgActivityModel.getData(classId);
    }

    /**
     * 学生回复老师消息
     */
    public void sendCommentTeahcerContent(String content , long id){
        msgActivityModel.sendCommentTeahcerContent(content,id);
    }



    public void setData(ClassStudentLessonReplyMsgBean bean) {
        activity.setData(bean);
        activity.onSuccess();
    }


    /**
     * Forwards the model's Result as is, so the activity reads its status and payload itself.
     */
    public void sendCommentTeacherContentStatus(Result<String> result){
        activity.sendCommentTeacherContentStatus(result);
    }

    public void onError() {
        activity.onError();
    }


    public void onEmpty() {
        activity.onEmpty();
    }


}
