/*
 * Relays the payment fragment's balance request to its model through getVzBalance, and hands a
 * GoldExpBean to the fragment through refreshVzBalance.
 */
package viva.reader.home.phb.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.phb.fragment.SignUp_Pay_Fragment;
import viva.reader.home.phb.model.SignUp_Pay_FragmentModel;
import viva.reader.mine.bean.GoldExpBean;

public class SignUp_Pay_FragmentPresenter extends BasePresenter<SignUp_Pay_Fragment> {
    private SignUp_Pay_FragmentModel model;
    private SignUp_Pay_Fragment fragment;
    public SignUp_Pay_FragmentPresenter(IView iView) {
        super(iView);
        // Safe cast, since the override below always builds a SignUp_Pay_FragmentModel.
        this.model = (SignUp_Pay_FragmentModel) loadBaseModel();
        this.fragment = getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new SignUp_Pay_FragmentModel(this);
    }

    public void getVzBalance(){
        model.getVzBalance();
    }

    public void refreshVzBalance(GoldExpBean gold){
        // There is no null check here, so the fragment captured in the constructor must still be
        // set when this runs.
        fragment.refreshVzBalance(gold);
    }
}
