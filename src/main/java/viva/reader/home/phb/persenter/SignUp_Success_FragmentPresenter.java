/*
 * Wires the sign-up success fragment to its model. getXgzData asks the model for a user's data,
 * and setXgzData passes a MiracleUserInfoBean to the fragment, skipping it if the fragment is
 * null. clearData stops the model's network work before the base cleanup.
 */
package viva.reader.home.phb.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.fragment.SignUp_Success_Fragment;
import viva.reader.home.phb.model.SignUp_Success_FragmentModel;

public class SignUp_Success_FragmentPresenter extends BasePresenter<SignUp_Success_Fragment> {
    private SignUp_Success_Fragment fragment;
    private SignUp_Success_FragmentModel model;
    public SignUp_Success_FragmentPresenter(IView iView) {
        super(iView);
        this.fragment = getIView();
        this.model = loadBaseModel();
    }

    @Override
    public SignUp_Success_FragmentModel loadBaseModel() {
        return new SignUp_Success_FragmentModel(this);
    }

    public void getXgzData(int userId){
        // Calls the model's getData with userId; no guard here, so the model built in the
        // constructor must exist.
        model.getData(userId);
    }

    public void setXgzData(MiracleUserInfoBean miracleUserInfoBean){
        // A null fragment makes this call a no-op, so no result is delivered.
        if(fragment != null)
            fragment.setXgzData(miracleUserInfoBean);
    }

    @Override
    public void clearData() {
        // The model's network work is cleared before super.clearData.
        if(model != null) model.clearNetWork();
        super.clearData();
    }
}
