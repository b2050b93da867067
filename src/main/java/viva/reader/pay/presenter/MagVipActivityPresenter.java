/*
 * Connects MagVipActivity to MagVipActivityModel. getData asks the model to load, and setData or
 * onError hand the result to the activity when one is attached.
 */
package viva.reader.pay.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.pay.model.MagVipActivityModel;

public class MagVipActivityPresenter extends BasePresenter<MagVipActivity> {

    private MagVipActivity mView;
    private MagVipActivityModel model;

    public MagVipActivityPresenter(IView iView) {
        super(iView);
        // The model is built in the constructor, so getData can be called as soon as the presenter
        // exists.
        model = loadBaseModel();
        mView = getIView();
    }

    @Override
    public MagVipActivityModel loadBaseModel() {
        return new MagVipActivityModel(this);
    }

    /**
     * isReload is passed through unchanged, and the model decides what it does.
     */
    public void getData(boolean isReload){
        model.getData(isReload);
    }

    public void setData(MeUserInfo meUserInfo) {
        if(mView!=null)
            mView.setData(meUserInfo);
    }

    public void onError() {
        if(mView!=null)
            mView.onError();
    }

    @Override
    public void clearData() {
        super.clearData();
    }
}
