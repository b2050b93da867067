/*
 * Serves the student home fragment. It asks ClassStudentHomeFragmentModel for classification
 * channels and competition data, and forwards the model's results or errors to the fragment. Every
 * forwarding method checks that the fragment reference is not null.
 */
package viva.reader.home.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.bean.ClassStudentCompetetionBean;
import viva.reader.home.fragment.ClassStudentHomeFragment;
import viva.reader.home.model.ClassStudentHomeFragmentModel;
import viva.reader.meta.guidance.Subscription;

public class ClassStudentHomeFragmentPresenter extends BasePresenter<ClassStudentHomeFragment> {

    /**
     * Declared before the model, so it is captured first; both are set once, after the base
     * constructor.
     */
    private ClassStudentHomeFragment fragment = getIView();

    private ClassStudentHomeFragmentModel model = loadBaseModel();


    public ClassStudentHomeFragmentPresenter(IView view) {
        super(view);
    }

    @Override
    public ClassStudentHomeFragmentModel loadBaseModel() {
        return new ClassStudentHomeFragmentModel(this);
    }

    public void getClassifyData(){
        // The result comes back later through setClassStudentHomeClassifyBean.
        model.getClassifyData();
    }

    public void getClassCompetetionData(){
        model.getClassCompetetionData();
    }

    public void setClassStudentHomeClassifyBean(ArrayList<Subscription> beans){
        if(fragment!=null){
            fragment.setClassStudentHomeClassifyBean(beans);
        }
    }

    public void setClassCompetetionData(ArrayList<ClassStudentCompetetionBean> beans){
        // Only a non-empty list is forwarded, and an empty one leaves the fragment as it was.
        if(fragment!=null&&beans.size()>0){
            fragment.setClassCompetetionData(beans);
        }
    }

    public void onError(){
        if(fragment!=null){
            fragment.onError();
        }
    }

    @Override
    public void clearData() {
        if(model!=null){
            // Cancels pending requests before the base cleanup.
            model.clearNetWork();
        }
        super.clearData();
    }
}
