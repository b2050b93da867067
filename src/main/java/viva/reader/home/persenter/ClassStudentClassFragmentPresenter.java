/*
 * Serves the student class fragment along three request paths: the home page, finished lessons and
 * monthly calendar records. Each path asks ClassStudentClassFragmentModel for data, and the model
 * returns it through the matching setter, which forwards it to the fragment. getDateClassBean is a
 * synchronous lookup that returns whatever the model holds for a date. Errors and empty results
 * are passed on through onError and onEmpty.
 */
package viva.reader.home.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassMonthReocrdsBean;
import viva.reader.classlive.bean.ClassStudentHomePageBean;
import viva.reader.home.fragment.ClassStudentClassFragment;
import viva.reader.home.model.ClassStudentClassFragmentModel;

public class ClassStudentClassFragmentPresenter extends BasePresenter<ClassStudentClassFragment> {

    /**
     * Initialized once, after the base constructor runs.
     */
    private ClassStudentClassFragmentModel model = loadBaseModel();

    /**
     * Captured once at construction, and used by every callback below.
     */
    private ClassStudentClassFragment fragment = getIView();

    public ClassStudentClassFragmentPresenter(IView view){
        super(view);
    }

    @Override
    public ClassStudentClassFragmentModel loadBaseModel() {
        return new ClassStudentClassFragmentModel(this);
    }

    public void getData(){
        model.getData();
    }

    public void setData(ClassStudentHomePageBean beans){
        fragment.setData(beans);
    }

    public void getStudentFinishedLessonData(boolean isLoadmore){
        // isLoadmore is passed through, and the model decides whether to extend the list or start
        // again.
        model.getStudentFinishedLessonData(isLoadmore);
    }

    public void setFinsishedLessonData(ArrayList<ClassBean> beans){
        fragment.setFinishedLessonData(beans);
    }

    public void getStudentMothData(String date){
        // The date string is passed on unchanged, and the answer arrives later through
        // setStudentMothData.
        model.getStudentMothData(date);
    }

    public void setStudentMothData(ArrayList<ClassMonthReocrdsBean> beans){
        fragment.initCalendarData(beans);
    }

    public ArrayList<ClassBean> getDateClassBean(String date){
        // Returns the model's answer at once, with no network callback, so the result depends on
        // data the model already loaded.
        return model.getDateClassBean(date);
    }

    public void onError(){
        fragment.onError();
    }

    public void onEmpty(){
        fragment.onEmpty();
    }

    @Override
    public void clearData() {
        if(model!=null){
            // Pending requests are cancelled before the base cleanup.
            model.clearNetWork();
        }
        super.clearData();
    }
}
