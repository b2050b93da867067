/*
 * Links a sign-up activity with SignUpModel. initData asks the model to load data for a user, and
 * getData and onErrorData pass a MiracleUserInfoBean or a failure straight to the activity. None
 * of these calls checks for null, so the activity and model set in the constructor must both be
 * non-null.
 */
package viva.reader.home.phb.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.phb.activity.SignUpActivity;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.model.SignUpModel;

public class SignUpPersenter extends BasePresenter<SignUpActivity> {
    private SignUpActivity activity;
    private SignUpModel model;
    public SignUpPersenter(IView iView) {
        super(iView);
        this.activity = getIView();
        this.model = loadBaseModel();
    }

    @Override
    public SignUpModel loadBaseModel() {
        return new SignUpModel(this);
    }

    public void initData(int userId){
        // The first model argument is always true from this presenter.
        model.initData(true, userId);
    }

    public void getData(MiracleUserInfoBean miracleUserInfoBean){
        activity.getData(miracleUserInfoBean);
    }

    public void onErrorData(){
        activity.onErrorData();
    }

    @Override
    public void clearData() {
        // Guarded so cleanup still reaches super.clearData when no model exists.
        if(model != null) model.clearNetWork();
        super.clearData();
    }
}
