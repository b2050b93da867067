/*
 * Connects a production-list fragment to a ProductionListModel. The model and fragment are
 * captured once in the constructor. initData passes its paging arguments on to the model.
 * startLoading, stopLoading, loadNoData, loadError and loadDataSuccess each relay to the fragment,
 * but only while the fragment reference is non-null. clearData stops the model's network work and
 * then runs the base cleanup.
 */
package viva.reader.home.phb.persenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.bean.RecyclerItem;
import viva.reader.home.phb.fragment.ProductionListFragment;
import viva.reader.home.phb.model.ProductionListModel;

public class ProductionListPresenter extends BasePresenter {

    private ProductionListModel productionListModel;
    private ProductionListFragment fragment;
    public ProductionListPresenter(IView iView) {
        super(iView);
        // The cast always succeeds because loadBaseModel below returns a new ProductionListModel
        // built with this presenter.
        this.productionListModel = (ProductionListModel) loadBaseModel();
        // Throws ClassCastException if the supplied view is not a ProductionListFragment.
        this.fragment = (ProductionListFragment) getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new ProductionListModel(this);
    }

    public void initData(int userId, int zoneID, boolean isBottom, String refreshTime){
        // All four arguments go to the model unchanged; with a null model the call does nothing.
        if(productionListModel != null) productionListModel.initData(userId, zoneID, isBottom, refreshTime);
    }

    public void startLoading(){
        if(this.fragment != null) fragment.startLoading();
    }
    public void stopLoading(){
        if(this.fragment != null) fragment.stopLoading();
    }
    public void loadNoData(){
        if(this.fragment != null) fragment.loadNoData();
    }
    public void loadError(){
        if(this.fragment != null) fragment.loadError();
    }
    public void loadDataSuccess(List<RecyclerItem> list){
        if(this.fragment != null) fragment.refreshProductionList(list);
    }

    @Override
    public void clearData() {
        // The model's network work is cleared before super.clearData runs.
        if(productionListModel != null){
            productionListModel.clearNetWork();
        }
        super.clearData();
    }
}
