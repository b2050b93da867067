/*
 * Joins the group-selection fragment to its model. initData sends the city, age and group ids to
 * the model, and getData signals the fragment without passing it any data.
 */
package viva.reader.home.phb.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.phb.fragment.SignUp_SelectorGroup_Fragment;
import viva.reader.home.phb.model.SignUp_SelectorGroup_Fragment_Model;

public class SignUp_SelectorGroup_Fragment_Presenter extends BasePresenter<SignUp_SelectorGroup_Fragment> {

    private SignUp_SelectorGroup_Fragment_Model model;
    private SignUp_SelectorGroup_Fragment fragment;
    public SignUp_SelectorGroup_Fragment_Presenter(IView iView) {
        super(iView);
        this.fragment = getIView();
        this.model = loadBaseModel();
    }

    @Override
    public SignUp_SelectorGroup_Fragment_Model loadBaseModel() {
        return new SignUp_SelectorGroup_Fragment_Model(this);
    }

    public void initData(int cityId, int ageId, int groupId){
        // The three ids go to the model unchanged and in the same order.
        model.initData(cityId, ageId, groupId);
    }

    public void getData(){
        // No value is passed, so the fragment's getData must fetch whatever it needs by itself.
        fragment.getData();
    }
}
