/*
 * Sits between ChooseCouponsListFragment and ChooseCouponsListModel. getCouponsList passes the
 * request and its refresh and bottom flags to the model. The other methods forward loading and
 * result callbacks to the fragment. clearData stops the model's network work before the base
 * cleanup.
 */
package viva.reader.pay.presenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.fragment.ChooseCouponsListFragment;
import viva.reader.pay.model.ChooseCouponsListModel;

public class ChooseCouponsListPresenter extends BasePresenter<ChooseCouponsListFragment> {

    private ChooseCouponsListModel chooseCouponsListModel;
    private ChooseCouponsListFragment chooseCouponsListFragment;

    public ChooseCouponsListPresenter(IView iView) {
        super(iView);

        // The cast holds because loadBaseModel below returns a ChooseCouponsListModel. The
        // fragment is read from getIView once, at construction.
        chooseCouponsListModel= (ChooseCouponsListModel) loadBaseModel();
        chooseCouponsListFragment=getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new ChooseCouponsListModel(this);
    }


    public void getCouponsList(GoodsBean goodsBean,boolean refresh,boolean isBottom) {

        chooseCouponsListModel.getCouponsList(goodsBean,refresh,isBottom);
    }

    public void loadSuccess(List<CouponsBean> list) {

        // Each forwarder skips the call when no fragment was attached at construction, so a
        // missing view does not throw.
        if (chooseCouponsListFragment!=null)
            chooseCouponsListFragment.loadSuccess(list);

    }
    public void loadFail() {
        if (chooseCouponsListFragment!=null)
            chooseCouponsListFragment.loadFail();
    }

    public void loadError() {
        if (chooseCouponsListFragment!=null)
            chooseCouponsListFragment.loadError();
    }

    public void startLoading() {
        if (chooseCouponsListFragment!=null)
            chooseCouponsListFragment.startLoading();
    }

    public void stopLoading() {
        if (chooseCouponsListFragment!=null)
            chooseCouponsListFragment.stopLoading();
    }


    @Override
    public void clearData() {

        // Stops the model's requests before the base cleanup runs.
        if(chooseCouponsListModel!=null){
            chooseCouponsListModel.clearNetWork();
        }

        super.clearData();

    }
}
