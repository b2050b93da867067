/*
 * Sits between the personal-show fragment and its model. getData requests a user's subscriptions
 * from the model, while setData, onError and onSuccess each forward to the fragment only when it
 * is non-null. clearData stops the model's network work, then runs the base cleanup.
 */
package viva.reader.home.phb.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.phb.fragment.XgzPersonalShowFragment;
import viva.reader.home.phb.model.XgzPersonalShowFragmentModel;
import viva.reader.meta.guidance.Subscription;

public class XgzPersonalShowFragmentPresenter extends BasePresenter<XgzPersonalShowFragment> {

    private XgzPersonalShowFragment fragment;
    private XgzPersonalShowFragmentModel model;
    public XgzPersonalShowFragmentPresenter(IView iView) {
        super(iView);
        this.fragment = getIView();
        this.model = loadBaseModel();
    }

    @Override
    public XgzPersonalShowFragmentModel loadBaseModel() {
        return new XgzPersonalShowFragmentModel(this);
    }

    public void getData(int userId){
        // Called without a null check on the model, unlike the fragment relays below.
        model.getData(userId);
    }

    public void setData(ArrayList<Subscription> subscriptions){
        // The list is handed to the fragment as-is; a null fragment drops it.
        if(fragment != null) fragment.setData(subscriptions);
    }

    public void onError(){
        // Failure signal to the fragment; it carries no error details.
        if(fragment != null) fragment.onError();
    }

    public void onSuccess(){
        // Success signal carrying no data.
        if(fragment != null) fragment.onSuccess();
    }

    @Override
    public void clearData() {
        // Model network work is cleared first, then base cleanup.
        if(model != null) model.clearNetWork();
        super.clearData();
    }
}
