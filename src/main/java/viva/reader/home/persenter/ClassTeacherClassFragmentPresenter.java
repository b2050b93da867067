/*
 * Serves the teacher class fragment. It asks ClassTeacherClassFragmentModel for lesson home data
 * and monthly records, and forwards the results, empty states and errors to the fragment.
 * getDateClassBean answers synchronously from the model. Every method checks the model or fragment
 * for null before using it.
 */
package viva.reader.home.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassTeacherHomePageBean;
import viva.reader.classlive.bean.ClassTeacherMonthBean;
import viva.reader.home.fragment.ClassTeacherClassFragment;
import viva.reader.home.model.ClassTeacherClassFragmentModel;

public class ClassTeacherClassFragmentPresenter extends BasePresenter<ClassTeacherClassFragment> {

    /**
     * Captured once after the base constructor, and used by every callback below.
     */
    private ClassTeacherClassFragment fragment = getIView();

    private ClassTeacherClassFragmentModel model = loadBaseModel();

    public ClassTeacherClassFragmentPresenter(IView view){
        super(view);
    }

    @Override
    public ClassTeacherClassFragmentModel loadBaseModel() {
        return new ClassTeacherClassFragmentModel(this);
    }

    public void getTeacherLessonData(){
        // A null model turns the request into a no-op.
        if(model!=null){
            model.getTeacherLessonData();
        }
    }

    public void setTeacherLessonData(ClassTeacherHomePageBean bean){
        if(fragment!=null){
            fragment.setData(bean);
        }
    }

    public void initCalendarData(ClassTeacherMonthBean bean){
        if(fragment!=null){
            // Only the bean's monthRecords reach the fragment; the rest of the bean is not used
            // here.
            fragment.initCalendarData(bean.monthRecords);
        }
    }

    public void getTeahcerMothData(String date){
            // The date is passed on unchanged, and the result arrives through initCalendarData.
            if(model!=null){
                model.getTeahcerMothData(date);
            }
    }

    public ArrayList<ClassBean> getDateClassBean(String date){
        // Returns the model's list for the date at once, or null when there is no model.
        if(model!=null){
          return   model.getDateClassBean(date);
        }
        return null;
    }

    public void onEmpty(){
        if(fragment!=null){
            fragment.onEmpty();
        }
    }

    public void onError(){
        if(fragment!=null){
            fragment.onError();
        }
    }


    @Override
    public void clearData() {
        // Pending requests are cancelled before the base cleanup.
        if(model!=null){
            model.clearNetWork();
        }
        super.clearData();
    }
}
