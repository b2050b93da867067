/*
 * Relays a teacher's past-lesson screen between its activity and a network model. The activity
 * calls getData or getHistoryFinishLessonList, and the model runs the request. The model then
 * calls back setData, setLoadMoreData, onError or onEmpty, and each of these forwards straight to
 * the activity. The model and the activity are captured once in the constructor and shared by
 * every later call.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassTeacherLessonReturnActivity;
import viva.reader.classlive.bean.ClassTeacherFinishClassAndLessonReplyBean;
import viva.reader.classlive.bean.ClassTeacherLessonReturnBean;
import viva.reader.classlive.model.ClassTeacherLessonReturnActivityModel;

public class ClassTeacherLessonReturnActivityPresnter extends BasePresenter<ClassTeacherLessonReturnActivity>
{

    private ClassTeacherLessonReturnActivityModel model;

    private ClassTeacherLessonReturnActivity activity;

    public ClassTeacherLessonReturnActivityPresnter(IView view)
    {
        super(view);
        // loadBaseModel passes this presenter into the model, which lets the model call the result
        // methods below.
        model = loadBaseModel();
        activity = getIView();
    }

    @Override public ClassTeacherLessonReturnActivityModel loadBaseModel()
    {
        return new ClassTeacherLessonReturnActivityModel(this);
    }

    public void getData()
    {
        model.getHistoryLisData();
    }

    public void getHistoryFinishLessonList(){
        model.getHistoryFinishLessonList();
    }


    public void setData(ClassTeacherLessonReturnBean classTeacherLessonReturnBean)
    {
        // The activity gets the success signal before it receives the bean.
        activity.onSuccess();
        activity.setData(classTeacherLessonReturnBean);
    }

    public void setLoadMoreData(ClassTeacherFinishClassAndLessonReplyBean bean){
        activity.setLoadMoreData(bean);
    }

    public void onError()
    {
        activity.onError();
    }

    public void onEmpty()
    {
        activity.onEmpty();
    }

    @Override public void clearData()
    {
        // The model's network work is cleared before the base class runs its own cleanup.
        if (model != null)
        {
            model.clearNetWork();
        }
        super.clearData();
    }

}
