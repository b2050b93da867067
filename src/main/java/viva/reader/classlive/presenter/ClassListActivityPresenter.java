/*
 * Fetches the recorded-course list through the model and passes the outcome to the list activity
 * as data, empty or error. setFootView changes the activity's footer text with fixed arguments.
 * The model and view come from field initializers that run after the base constructor.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassListActivity;
import viva.reader.classlive.bean.ClassRecordingCourseListBean;
import viva.reader.classlive.model.ClassListActivityModel;

public class ClassListActivityPresenter extends BasePresenter<ClassListActivity> {
    private ClassListActivityModel model = loadBaseModel();
    private ClassListActivity activity = getIView();
    public ClassListActivityPresenter(IView iView){
        super(iView);
    }

    @Override
    public ClassListActivityModel loadBaseModel() {
        return new ClassListActivityModel(this);
    }


    public void getData(){
        model.getData();
    }

    /**
     * In this presenter onSuccess is signalled before the bean is set.
     */
    public void setData(ClassRecordingCourseListBean bean){
        activity.onSuccess();
        activity.setData(bean);
    }

    public void onEmpty(){
        activity.onEmpty();
    }

    public void onError(){
        activity.onError();
    }

    public void setFootView(){
        activity.changeFootViewText(false,true);
    }
}
