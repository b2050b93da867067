/*
 * Links MagVipPayResultFragment to MagVipPayResultFragmentModel. getOrder hands an order string
 * and an activity to the model. setSuccessPage and setErrorPageTwo switch the fragment to its
 * success page or its second error page. clearData cancels the model's network work first.
 */
package viva.reader.pay.presenter;

import android.app.Activity;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.pay.fragment.MagVipPayResultFragment;
import viva.reader.pay.model.MagVipPayResultFragmentModel;

public class MagVipPayResultFragmentPresenter extends BasePresenter<MagVipPayResultFragment> {

    private MagVipPayResultFragmentModel model;
    private MagVipPayResultFragment fragment;

    public MagVipPayResultFragmentPresenter(IView iView) {
        super(iView);
        model=loadBaseModel();
        fragment=getIView();
    }

    @Override
    public MagVipPayResultFragmentModel loadBaseModel() {
        return new MagVipPayResultFragmentModel(this);
    }

    public void getOrder(String order, Activity activity) {
        model.getOrder(order,activity);
    }

    /**
     * Maps to the fragment's initSuccess. There is no null check, so a view must have been
     * attached.
     */
    public void setSuccessPage() {
        fragment.initSuccess();
    }

    public void setErrorPageTwo() {
        fragment.setErrorPageTwo();
    }

    @Override
    public void clearData() {

        if(model!=null){
            model.clearNetWork();
        }

        super.clearData();
    }
}
