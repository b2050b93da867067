/*
 * Passes a course id from MagazinePayActivity to MagazinePayActivityModel and hands the loaded
 * ClassCourseMessageBean, or an error, back to the activity.
 */
package viva.reader.pay.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.bean.ClassCourseMessageBean;
import viva.reader.pay.activity.MagazinePayActivity;
import viva.reader.pay.model.MagazinePayActivityModel;

public class MagazinePayActivityPresenter extends BasePresenter<MagazinePayActivity> {

    private MagazinePayActivity activity;
    private MagazinePayActivityModel model;

    public MagazinePayActivityPresenter(IView iView) {
        super(iView);


        // The activity is cached before the model is built, and both are set once in the
        // constructor.
        activity=getIView();
        model=loadBaseModel();

    }

    @Override
    public MagazinePayActivityModel loadBaseModel() {
        return new MagazinePayActivityModel(this);
    }

    public void getData(long courseId) {
        model.getData(courseId);
    }


    public void setData(ClassCourseMessageBean classCourseMessageBean) {
        // The activity is called without a null check, so a view must have been attached at
        // construction.
        activity.setData(classCourseMessageBean);
    }





    public void onError() {
        activity.onError();
    }
}
