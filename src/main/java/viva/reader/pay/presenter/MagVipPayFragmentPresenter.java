/*
 * Mediates between MagVipPayFragment and MagVipPayFragmentModel. Requests go one way to the model:
 * loading the MagVipPayFunction list, reading bind info, verifying a phone, binding an account and
 * fetching the balance. Results come back as direct calls on the fragment: setData, onError,
 * bindPhone, toPay, the two dialog builders and refreshVzBalance. clearData cancels the model's
 * network work before the base cleanup.
 */
package viva.reader.pay.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.mine.bean.UnbindDataBean;
import viva.reader.pay.bean.MagVipPayFunction;
import viva.reader.pay.fragment.MagVipPayFragment;
import viva.reader.pay.model.MagVipPayFragmentModel;

public class MagVipPayFragmentPresenter extends BasePresenter<MagVipPayFragment> {

    private MagVipPayFragmentModel model;
    private MagVipPayFragment fragment;

    public MagVipPayFragmentPresenter(IView iView) {
        super(iView);

        model=loadBaseModel();
        fragment=getIView();
    }

    @Override
    public MagVipPayFragmentModel loadBaseModel() {
        return new MagVipPayFragmentModel(this);
    }


    public void getData() {

        model.getData();
    }

    /**
     * Unlike the presenters that check for null, this class calls the fragment directly. Its
     * callbacks therefore need a view to have been attached at construction.
     */
    public void setData(ArrayList<MagVipPayFunction> magVipPayFunctions) {

        fragment.setData(magVipPayFunctions);

    }

    public void onError() {
        fragment.onError();
    }

    public void getUserBindInfo() {
        model.getUserBindInfo();

    }

    public void bindPhone() {
        fragment.bindPhone();
    }

    public void toPay() {
        fragment.toPay();
    }

    public void sendNetRequestToVerifyPhone(String phone) {
        model.sendNetRequestToVerifyPhone(phone);
    }

    public void createPhoneBound(UnbindDataBean unbindDataBean, AuthorizeModel data, String allUrlForAddLink, String from) {
        fragment.createPhoneBound(unbindDataBean,data,allUrlForAddLink,from);
    }

    public void createGetVerifyDialog(UnbindDataBean unbindDataBean, String allUrlForAuthorizeLogin, String from) {
        fragment.createGetVerifyDialog(unbindDataBean,allUrlForAuthorizeLogin,from);
    }

    public void sendNetRequestTobindAccount(AuthorizeModel authorizeModel,String source,String type) {
        model.sendNetRequestTobindAccount(authorizeModel,source,type);
    }

    public void getVzBalance() {
        model.getVzBalance();
    }

    public void refreshVzBalance(GoldExpBean goldExpBean) {
        fragment.refreshVzBalance(goldExpBean);
    }

    /**
     * Returns the fragment cached at construction, which is null if none was attached.
     */
    public MagVipPayFragment getFragment() {
        return fragment;
    }

    @Override
    public void clearData() {


        // Cancels the model's requests before the base cleanup.
        if(model!=null){

            model.clearNetWork();
        }



        super.clearData();
    }
}
