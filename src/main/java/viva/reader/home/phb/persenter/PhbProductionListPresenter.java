/*
 * Connects the production list fragment with PhbProductionListModel. initData forwards sort order,
 * page and the load-more flag to the model. The model reports loading, empty, error and success
 * states back, each forwarded to the fragment only when one is attached. clearData stops the
 * model's network work before the base cleanup.
 */
package viva.reader.home.phb.persenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.bean.RecyclerItem;
import viva.reader.home.phb.adapter.PhbProductionListAdapter;
import viva.reader.home.phb.fragment.PhbProductionListFragment;
import viva.reader.home.phb.model.PhbProductionListModel;

public class PhbProductionListPresenter extends BasePresenter{

    private PhbProductionListModel productionListModel;
    private PhbProductionListFragment fragment;

    public PhbProductionListPresenter(IView iView) {
        super(iView);
        productionListModel = (PhbProductionListModel) loadBaseModel();
        // Both references are cast from the raw base types, so the view must be a
        // PhbProductionListFragment.
        fragment = (PhbProductionListFragment) getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new PhbProductionListModel(this);
    }

    public void initData(int orderBy,int page,boolean isLoadMore){
        // With no model, initData does nothing.
        if (productionListModel != null){
            productionListModel.initData(orderBy,page,isLoadMore);
        }
    }

    public void startLoading() {
        if (fragment != null){
            fragment.startLoading();
        }
    }

    public void stopLoading(){
        if (fragment != null){
            fragment.stopLoading();
        }
    }

    public void loadNoData() {
        if (fragment != null){
            fragment.loadNoData();
        }
    }

    public void loadError() {
        if (fragment != null){
            fragment.loadError();
        }
    }

    public void loadDataSuccess(List<RecyclerItem> recyclerItemList) {
        if (fragment != null){
            fragment.refreshProductionList(recyclerItemList);
        }
    }

    /**
     * 更新272模板数据
     */
    public void notify272TemplateData(PhbProductionListAdapter adapter, String adId){
        // Here the adapter, not the model, is null-checked, and a null adapter skips the update
        // entirely.
        if(adapter != null){
            productionListModel.notify272TemplateData(adapter,adId);
        }
    }

    @Override
    public void clearData() {
        if (productionListModel != null){
            productionListModel.clearNetWork();
        }
        super.clearData();
    }
}
