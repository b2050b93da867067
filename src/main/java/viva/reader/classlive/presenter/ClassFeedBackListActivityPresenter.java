/*
 * Fetches the student feedback list of a class through the model and hands the result to the
 * feedback activity. On success the activity gets the bean and then onSuccess; otherwise it gets
 * onError or onEmpty. clearData cancels the model's network work before the base cleanup.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassFeedBackListActivity;
import viva.reader.classlive.bean.ClassTeacherLessonStudentReplyBean;
import viva.reader.classlive.model.ClassFeedBackListActivityModel;

public class ClassFeedBackListActivityPresenter extends BasePresenter<ClassFeedBackListActivity> {
    /**
     * Initializers run after super(iView) in the order written, so the view is fetched before the
     * model is built.
     */
    private ClassFeedBackListActivity activity = getIView();
    private ClassFeedBackListActivityModel model = loadBaseModel();

    public ClassFeedBackListActivityPresenter(IView iView){
        super(iView);
    }

    @Override
    public ClassFeedBackListActivityModel loadBaseModel() {
        return new ClassFeedBackListActivityModel(this);
    }

    public void getData(long classId){
        model.getData(classId);
    }

    public void setData(ClassTeacherLessonStudentReplyBean bean){
        activity.setData(bean);
        activity.onSuccess();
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
