/*
 * Connects the teacher's lesson-reply screen to its model. The screen can ask for the reply list
 * of a class and for next-class data. Results and the error or empty states are passed straight
 * back to the activity. The model and view fields come from initializers that run after the base
 * constructor.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassTeacherLessontReturnMsgActivity;
import viva.reader.classlive.bean.ClassTeacherLessonReplyBean;
import viva.reader.classlive.bean.ClassTeacherNextClassBean;
import viva.reader.classlive.model.ClassCourseListActivityModel;

public class ClassCourseListActivityPresenter extends BasePresenter<ClassTeacherLessontReturnMsgActivity> {
    private ClassCourseListActivityModel model = loadBaseModel();
    private ClassTeacherLessontReturnMsgActivity activity = getIView();

    public ClassCourseListActivityPresenter(IView iView){
        super(iView);
    }

    @Override
    public ClassCourseListActivityModel loadBaseModel() {
        return new ClassCourseListActivityModel(this);
    }


    public void getData(long classId){
        model.getData(classId);
    }


    public void getNextClassData(long cid){
        model.getNextClassData(cid);
    }

    /**
     * The bean is delivered first, then onSuccess is signalled.
     */
    public void setData(ClassTeacherLessonReplyBean bean){
        activity.setData(bean);
        activity.onSuccess();
    }

    /**
     * Unlike setData, this passes the next-class bean without calling onSuccess.
     */
    public void setNextClassData(ClassTeacherNextClassBean bean){
        activity.setNextClassData(bean);
    }

    public void onError(){
        activity.onError();
    }

    public void onEmpty(){
        activity.onEmpty();
    }

    @Override
    public void clearData() {
        if (null != model) {
            model.clearNetWork();
        }
        super.clearData();
    }

}
