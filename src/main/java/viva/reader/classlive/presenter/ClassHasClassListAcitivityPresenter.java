/*
 * Fetches finished lessons through the model for either a student or a teacher and delivers them
 * to the finished-lesson list activity. A hasMore flag is passed along for paging, and the model
 * keeps the current page, which the activity can read through getCurrentPage. The model must be
 * created before any fetch or page query.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassHasClassListAcitivity;
import viva.reader.classlive.bean.ClassStudentFinishedLessonBean;
import viva.reader.classlive.bean.ClassTeacherFinishedLessonBean;
import viva.reader.classlive.model.ClassHasClassListAcitivityModel;

public class ClassHasClassListAcitivityPresenter extends BasePresenter<ClassHasClassListAcitivity> {
    private ClassHasClassListAcitivityModel model ;
    private ClassHasClassListAcitivity acitivity;

    /**
     * Both fields are assigned in the constructor body, after the base constructor has returned.
     */
    public ClassHasClassListAcitivityPresenter(IView iView) {
        super(iView);
        model = loadBaseModel();
        acitivity = getIView();
    }

    @Override
    public ClassHasClassListAcitivityModel loadBaseModel() {
        return new ClassHasClassListAcitivityModel(this);
    }


    public void getStudentFinishedLessonData() {
        model.getStudentFinishedLessonData();
    }



    public void getTeacherFinishedLessonData() {
        model.getTeacherFinishedLessonData();
    }



    /**
     * hasMore comes from the model and tells the activity whether another page exists. onSuccess
     * follows the data.
     */
    public void setStudentFinishedLessonData(ClassStudentFinishedLessonBean bean,boolean hasMore) {
        acitivity.setStudentFinishedLessonData(bean,hasMore);
        acitivity.onSuccess();
    }

    public void setTeacherFinishedLessonData(ClassTeacherFinishedLessonBean bean,boolean hasMore) {
        acitivity.setTeacherFinishedLessonData(bean,hasMore);
        acitivity.onSuccess();
    }

    public void onError(){
        acitivity.onError();
    }

    /**
     * Reads the page counter kept by the model and does not change it.
     */
    public int getCurrentPage(){
        return model.getCurrentPage();
    }



    @Override
    public void clearData() {
        if (null != model) {
            model.clearNetWork();
        }
        super.clearData();
    }
}
