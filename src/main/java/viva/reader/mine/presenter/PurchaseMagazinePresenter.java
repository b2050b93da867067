/*
 * Loads the list of bought magazines. initData asks the model for the current user's list only
 * when the view reports a network. Without one it shows the connection-failed layout directly and
 * has no local fallback. The model reports through startLoading, stopLoading, loadCollectionList,
 * loadNoData and loadDataError.
 */
package viva.reader.mine.presenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.mine.fragment.PurchaseMagazineFragment;
import viva.reader.mine.model.PurchaseMagazineModel;
import viva.reader.recordset.bean.AlbumSet;

public class PurchaseMagazinePresenter extends BasePresenter<PurchaseMagazineFragment>{

    PurchaseMagazineModel purchaseMagazineModel;

    public PurchaseMagazinePresenter(IView iView) {
        super(iView);
        // The cast holds because loadBaseModel always returns a PurchaseMagazineModel.
        purchaseMagazineModel= (PurchaseMagazineModel) loadBaseModel();
    }

    @Override
    public IModel loadBaseModel() {
        return new PurchaseMagazineModel( this );
    }

    public void  initData(){
        if( getIView().isHasNetWork() ){
            int userId = getIView().getUserId();
            // The id is sent as a string, so an id of 7 is sent as "7".
            purchaseMagazineModel.getPurchaseMagazineListData("" + userId);
        }
        else{
            // No request is made offline, and the user sees the same layout as a failed request.
            loadDataError();
        }
    }

    public void startLoading(){
        getIView().startLoading();
    }

    public void stopLoading(){
        getIView().stopLoading();
    }

    /**
     * Passes the model's AlbumSet list to the fragment unchanged.
     */
    public void loadCollectionList( List<AlbumSet> list){
        ((PurchaseMagazineFragment)getIView()).loadCollectionList( list );
    }

    public void loadNoData(){
        getIView().showNoDataLayout();
    }

    public void loadDataError(){
        getIView().showConnectionFailedLayout();
    }

    @Override
    public void clearData() {
        // The null check keeps base cleanup reachable without a model.
        if( purchaseMagazineModel != null ){
            purchaseMagazineModel.clearNetWork();
        }
        super.clearData();
    }
}
