/*
 * Fetches a user's activity list. getData sends the user id and a time value to the model.
 * onSuccess unpacks the model's Result into its data and code for the fragment, and onFile reports
 * a failure.
 */
package viva.reader.mine.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.mine.bean.PersonalDynamicListBean;
import viva.reader.mine.fragment.PersonalDynamicFragment;
import viva.reader.mine.model.PersonalDynamicModel;
import viva.reader.network.Result;

public class PersonalDynamicPresenter extends BasePresenter<PersonalDynamicFragment>{
    
    private PersonalDynamicModel model;
    private PersonalDynamicFragment fragment;
    
    public PersonalDynamicPresenter(IView iView) {
        super(iView);
        // The return type is narrowed to PersonalDynamicModel, so no cast is needed.
        model = loadBaseModel();
        fragment = getIView();
    }
    
    @Override
    public PersonalDynamicModel loadBaseModel() {
        return new PersonalDynamicModel(this);
    }
    
    @Override
    public void clearData() {
        if (model != null) {
            model.clearNetWork();
        }
        super.clearData();
    }
    
    public void getData(long userId ,long time){
        // The time value is passed on unchanged. How it is used is up to the model.
        model.getData(userId, time);
    }
    
    public void onSuccess(Result<PersonalDynamicListBean> result){
        // Both the payload and the code are passed, so the fragment can act on the code. result
        // must be non-null here.
        fragment.getDataSuccess(result.getData(),result.getCode());
    }
    
    public void onFile(){
        // Forwards to the fragment's failure handler without any detail.
        fragment.getDataFiale();
    }

}
