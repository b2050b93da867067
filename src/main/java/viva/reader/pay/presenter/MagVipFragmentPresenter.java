/*
 * Links MagVipFragment to MagVipFragmentModel. getData starts the model's load, setData and
 * onError pass results back to the fragment if one is present, and clearData cancels the model's
 * network work before the base cleanup.
 */
package viva.reader.pay.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.pay.bean.MagVipBean;
import viva.reader.pay.fragment.MagVipFragment;
import viva.reader.pay.model.MagVipFragmentModel;

public class MagVipFragmentPresenter extends BasePresenter<MagVipFragment> {

    private MagVipFragment fragment;
    private MagVipFragmentModel magVipFragmentModel;

    public MagVipFragmentPresenter(IView iView) {
        super(iView);

        fragment=getIView();
        magVipFragmentModel=loadBaseModel();

    }

    @Override
    public MagVipFragmentModel loadBaseModel() {
        return new MagVipFragmentModel(this);
    }

    public void getData() {
        magVipFragmentModel.getData();
    }

    public void setData(MagVipBean magVipBean) {

        if(fragment!=null)
            fragment.setData(magVipBean);
    }

    public void onError() {
        if(fragment!=null)
            fragment.onError();
    }


    @Override
    public void clearData() {
        // magVipFragmentModel is always set in the constructor, so it is called here without a
        // null check.
        magVipFragmentModel.clearNetWork();
        super.clearData();
    }
}
