/*
 * Serves the class home page, for both teacher and student. Each fetch picks the teacher or
 * student call on the model from a flag. Home-page beans, month records and error or empty states
 * are forwarded to the activity, and the month records feed its calendar. getDateClassBean is the
 * one call that returns data directly, from the model.
 */
package viva.reader.classlive.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassNoClassListActivity;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassMonthReocrdsBean;
import viva.reader.classlive.bean.ClassStudentHomePageBean;
import viva.reader.classlive.bean.ClassTeacherHomePageBean;
import viva.reader.classlive.model.ClassNoClassListActivityModel;

public class ClassNoClassListActivityPresenter extends BasePresenter<ClassNoClassListActivity> {
    private ClassNoClassListActivity activity ;
    private ClassNoClassListActivityModel model ;
    public ClassNoClassListActivityPresenter(IView iView){
        super(iView);
            // The view is taken before the model is created, after the base constructor has run.
            activity = getIView();
            model = loadBaseModel();
    }

    @Override
    public ClassNoClassListActivityModel loadBaseModel() {
        return new ClassNoClassListActivityModel(this);
    }

    /**
     * true asks for teacher home-page data and false for student data. Either way the result
     * arrives later through a setter.
     */
    public void getData(boolean isTeacher){
        if(isTeacher){
            model.getTeacherData();
        }else{
            model.getStudentData();
        }
    }

    /**
     * The month string is passed unchanged to the teacher or student month request.
     */
    public void getMonthData(boolean isTeacher,String month){
        if(isTeacher){
            model.getTeahcerMothData(month);
        }else{
            model.getStudentMothData(month);
        }

    }


    /**
     * Returns synchronously whatever the model gives for the month, with no view callback.
     */
    public ArrayList<ClassBean> getDateClassBean(String month){
        return model.getDateClassBean(month);
    }

    public void setClassStudentHomePageBean(ClassStudentHomePageBean bean) {
        activity.setClassStudentHomePageBean(bean);
    }

    public void setTeacherLessonData(ClassTeacherHomePageBean bean){
        activity.setTeacherLessonData(bean);
    }

    /**
     * Month records go to the activity's calendar setup.
     */
    public void setMothData(ArrayList<ClassMonthReocrdsBean> monthReocrds){
        activity.initCalendarData(monthReocrds);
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
