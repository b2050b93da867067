/*
 * Connects the video binding screen to its model. The screen asks for parent data through getData,
 * and changes a binding through bindData or unBindData. The model answers through setData or
 * onError, which go straight to the activity. Model and activity are both fixed in the
 * constructor.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassVideoBindActivity;
import viva.reader.classlive.bean.ClassStudentParentsBean;
import viva.reader.classlive.model.ClassVideoBindActivityModel;

public class ClassVideoBindActivityPresenter extends BasePresenter<ClassVideoBindActivity>
{

    private ClassVideoBindActivityModel model;

    private ClassVideoBindActivity activity;

    public ClassVideoBindActivityPresenter(IView view)
    {
        super(view);
        model = loadBaseModel();
        activity = getIView();
    }

    @Override public ClassVideoBindActivityModel loadBaseModel()
    {
        return new ClassVideoBindActivityModel(this);
    }

    public void onError()
    {
        activity.onError();
    }

    public void getData()
    {
        model.getData();
    }

    public void setData(ClassStudentParentsBean bean)
    {
        activity.setData(bean);
    }

    /**
     * Passes user id, bind type and phone to the model unchanged; nothing is checked here.
     */
    public void bindData(long userId, String bindType, String phone)
    {
        model.bindData(userId, bindType, phone);
    }

    public void unBindData(long userId)
    {
        model.unBindData(userId);
    }

    @Override public void clearData()
    {
        if (model != null)
        {
            // Network work is cleared before the base cleanup, so no late callback reaches the
            // activity through this model.
            model.clearNetWork();
        }
        super.clearData();
    }

}
