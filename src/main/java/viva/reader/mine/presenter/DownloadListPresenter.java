/*
 * Connects the download list screen to its model. initData asks the model for the list, and the
 * model reports back through startLoading, stopLoading, getListData, loadNoData and loadDataError.
 * The selection helpers do not keep a copy of the list. Each one reads the list the activity holds
 * at call time and hands it to the model, so results always match what is on screen. clickItem
 * passes a Context through for the model's item handling, and clearData stops network work before
 * the base cleanup.
 */
package viva.reader.mine.presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.mine.activity.DownloadListActivity;
import viva.reader.mine.model.DownloadListModel;

public class DownloadListPresenter extends BasePresenter<DownloadListActivity>{

        DownloadListModel downloadListModel;

        public DownloadListPresenter(IView iView) {
            super(iView);
            // The cast holds because loadBaseModel always returns a DownloadListModel.
            downloadListModel = (DownloadListModel) loadBaseModel();
        }

        @Override
        public IModel loadBaseModel() {
            return new DownloadListModel( this );
        }

        public void  initData(){
            downloadListModel.getDownloadListData();
        }

        public void startLoading(){
            getIView().startLoading();
        }

        public void stopLoading(){
            getIView().stopLoading();
        }

        /**
         * This overload pushes loaded data into the activity. The no-argument getListData on the
         * activity is the one the selection methods read back.
         */
        public void getListData( List<DownloadMagBean> list){
            ((DownloadListActivity)getIView()).getListData( list );
        }

        public void loadNoData(){
            getIView().showNoDataLayout();
        }

        public void loadDataError(){
            getIView().showConnectionFailedLayout();
        }
    /**
     * 设置全选按钮的显示状态
     * @param state
     */
    public void  setIsAllSelect(boolean state){
        // The list is fetched from the activity on each call, so the model applies the state to
        // the current items.
        downloadListModel.setIsAllSelect(((DownloadListActivity)getIView()).getListData(), state);
    }

        public boolean getIsAllSelect(){
            // The result is computed by the model from the activity's current list.
            return downloadListModel.getIsAllSelect(((DownloadListActivity)getIView()).getListData());
        }

        public ArrayList<DownloadMagBean> getAllCheckData(){
            // Returns whatever the model collects from the current list. No selection state is
            // held in this presenter.
            return downloadListModel.getAllCheckData(((DownloadListActivity)getIView()).getListData());
        }

        public void clickItem(Context context , DownloadMagBean downloadMagBean){
            downloadListModel.clickItem(context,downloadMagBean);
        }

        @Override
        public void clearData() {
            // The null check lets cleanup still reach the base class when no model is set.
            if( downloadListModel != null ){
                downloadListModel.clearNetWork();
            }
            super.clearData();
        }
    }
