/*
 * Connects the class-assistant settings screen to its model. The activity's fetch, bind and unbind
 * requests go to the model, and the settings bean and bind status come back through setData and
 * setBindStatus. Both fields are set by initializers that run right after super(iView) returns, in
 * the order written.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassAssisTantSettingActivty;
import viva.reader.classlive.bean.ClassAssisTantBean;
import viva.reader.classlive.model.ClassAssisTantSettingActivtyModel;

public class ClassAssisTantSettingActivtyPresenter extends BasePresenter<ClassAssisTantSettingActivty> {
    private ClassAssisTantSettingActivtyModel model = loadBaseModel();
    private ClassAssisTantSettingActivty assisTantSettingActivty = getIView();

    public ClassAssisTantSettingActivtyPresenter(IView iView){
        super(iView);
    }

    @Override
    public ClassAssisTantSettingActivtyModel loadBaseModel() {
        return new ClassAssisTantSettingActivtyModel(this);
    }

    public void getData(){
        model.getData();
    }

    public void setData(ClassAssisTantBean bean){
        assisTantSettingActivty.setData(bean);
    }

    public void setBindStatus(boolean isBind,long id,String phone,String username){
        assisTantSettingActivty.setBindStatus(isBind,id,phone,username);
    }

    public void bindMessage(String phone, String username){
        model.bindMessage(phone,username);
    }

    public void unBindMessage(long id){
        model.unBindMessage(id);
    }


    /**
     * Cancels the model's network work before the base cleanup runs. The null check covers a model
     * that was never assigned.
     */
    @Override
    public void clearData() {
        if (null != model) {
            model.clearNetWork();
        }
        super.clearData();
    }

}
