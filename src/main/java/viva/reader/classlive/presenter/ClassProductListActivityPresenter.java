/*
 * Links the product list screen to its model. It has three fetches: products of a class (with a
 * free-test flag), free-test data, and a recorded product list by id. Each result setter signals
 * onSuccess and then hands its bean to the matching activity method. clearData cancels network
 * work before the base cleanup.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassProductListActivity;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassRecordListProductlistBean;
import viva.reader.classlive.bean.ClassStudentAudioWorkBean;
import viva.reader.classlive.model.ClassProductListActivityModel;

public class ClassProductListActivityPresenter extends BasePresenter<ClassProductListActivity> {
    private ClassProductListActivityModel model = loadBaseModel();
    private ClassProductListActivity activity = getIView();

    public ClassProductListActivityPresenter(IView iView){
        super(iView);
    }


    @Override
    public ClassProductListActivityModel loadBaseModel() {
        return new ClassProductListActivityModel(this);
    }

    /**
     * isFreeTest is passed unchanged to the model, which decides what it changes.
     */
    public void getData(long cid,boolean isFreeTest){
        model.getData(cid,isFreeTest);
    }

    public void getFreeTestData(){
        model.getFreeTestData();
    }

    /**
     * Presenter and model method names differ here: this calls getRecordListData.
     */
    public void getRecordProductListData(long id){
        model.getRecordListData(id);
    }

    public void setProductListData(ClassBean bean){
        activity.onSuccess();
        activity.setData(bean);
    }

    /**
     * Despite its name, this delivers a ClassStudentAudioWorkBean to the activity's free-test
     * setter.
     */
    public void setData(ClassStudentAudioWorkBean bean){
        activity.onSuccess();
        activity.setFreeTestData(bean);
    }

    public void setRecordProductList(ClassRecordListProductlistBean bean){
        activity.onSuccess();
        activity.setRecordProductData(bean);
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
