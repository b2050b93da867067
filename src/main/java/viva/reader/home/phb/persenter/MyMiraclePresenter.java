/*
 * Relays between MyMiracleFragment and MyMiracleModel. initData asks the model to load, and
 * loadSuccess hands the result to the fragment when one is attached. clearData clears the model's
 * network work before the base cleanup.
 */
package viva.reader.home.phb.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.fragment.MyMiracleFragment;
import viva.reader.home.phb.model.MyMiracleModel;

public class MyMiraclePresenter extends BasePresenter{

    private MyMiracleModel myMiracleModel;
    private MyMiracleFragment myMiracleFragment;

    public MyMiraclePresenter(IView iView) {
        super(iView);
        myMiracleModel = (MyMiracleModel) loadBaseModel();
        // Because the presenter extends the raw BasePresenter type, getIView needs this cast, and
        // a view of any other class fails here at construction.
        myMiracleFragment = (MyMiracleFragment) getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new MyMiracleModel(this);
    }

    public void initData(boolean isFirstInit,int competitionType){
        myMiracleModel.initData(isFirstInit,competitionType);
    }

    public void loadSuccess(MiracleUserInfoBean miracleUserInfoBean){
        if (myMiracleFragment != null){
            myMiracleFragment.loadSuccess(miracleUserInfoBean);
        }
    }

    @Override
    public void clearData() {
        if (myMiracleModel != null){
            myMiracleModel.clearNetWork();
        }
        super.clearData();
    }
}
