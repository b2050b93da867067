/*
 * Connects PaySaleFragment to PaySaleModel for the coupon list. getData passes the refresh and
 * validity flags to the model. The model calls back startLoading, stopLoading, and one of
 * loadSuccess, loadFail or loadError. Each callback reaches the fragment only when it is non-null.
 */
package viva.reader.pay.presenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.fragment.PaySaleFragment;
import viva.reader.pay.model.PaySaleModel;

public class PaySalePresenter extends BasePresenter<PaySaleFragment> {

    private PaySaleModel model;
    private PaySaleFragment paySaleFragment;

    public PaySalePresenter(IView iView) {
        super(iView);

        // The cast holds because loadBaseModel below returns a PaySaleModel.
        model = (PaySaleModel) loadBaseModel();
        paySaleFragment = getIView();

    }

    @Override
    public IModel loadBaseModel() {
        return new PaySaleModel(this);
    }

    /**
     * refresh true restarts at page 1 with 20 items, and false fetches the next page from the
     * position PaySaleModel tracks.
     */
    public void getData(boolean refresh, boolean isvalid) {
        model.getData(refresh, isvalid);
    }

    public void loadSuccess(List<CouponsBean> mCouponsBeans) {

        if (paySaleFragment != null) {
            // The fragment's method for this result is named success, not loadSuccess.
            paySaleFragment.success(mCouponsBeans);
        }

    }

    public void loadFail() {
        if (paySaleFragment != null) {

            paySaleFragment.loadFail();
        }

    }

    public void loadError() {

        if (paySaleFragment != null) {
            paySaleFragment.loadError();
        }


    }

    public void startLoading() {

        if (paySaleFragment != null) {
            paySaleFragment.startLoading();
        }
    }

    public void stopLoading() {

        if (paySaleFragment != null) {
            paySaleFragment.stopLoading();

        }
    }


    @Override
    public void clearData() {

        // Cancels the model's requests before the base cleanup.
        if (model != null) {


            model.clearNetWork();
        }

        super.clearData();


    }
}
