/*
 * Connects the collection screen to its model. initData chooses the data source. With a network it
 * asks the model for the current user's remote collection list, and without one it asks for local
 * data. The model is built in the constructor with this presenter as its callback target. It
 * reports back through startLoading, stopLoading, loadCollectionList and loadDataError, and each
 * of these forwards to the activity. clearData stops the model's network work before the base
 * cleanup runs.
 */
package viva.reader.mine.presenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.mine.activity.CollectionActivity;
import viva.reader.mine.model.CollectionModel;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordSetGroup;

/**
 * 和收藏相关的操作presenter
 */

public class CollectionPresenter extends BasePresenter<CollectionActivity> {

    private CollectionModel collectionModel;

    public CollectionPresenter(IView iView) {
        super(iView);
        // The cast holds because loadBaseModel below always returns a new CollectionModel.
        collectionModel = (CollectionModel) loadBaseModel();
    }

    @Override
    public IModel loadBaseModel() {
        return new CollectionModel(this);
    }

    public void initData(){
        if( getIView().isHasNetWork() ){
            int userId = getIView().getCurrentUserId();
            // The model takes the id as a string, so an id of 42 is sent as "42".
            collectionModel.getCollectionListData( "" + userId );
        }
        else{
            collectionModel.getLocalData();
        }
    }

    public void deleteAlbum(AlbumSet data) {
        collectionModel.deleteAlbum( data );
    }

    public void refreshCollectionArticleNum(int albumId, int refreshMinus){
        collectionModel.refreshCollectionArticleNum(albumId, refreshMinus);
    }

    @Override
    public void clearData() {
        // The null check lets clearData still reach the base cleanup when no model is set.
        if( collectionModel != null ){
            collectionModel.clearNetWork();
        }
        super.clearData();
    }

    public void startLoading(){
        getIView().startLoading();
    }

    public void stopLoading(){
        getIView().stopLoading();
    }

    /**
     * Called by the model with the loaded groups, which are handed to the activity unchanged.
     */
    public void loadCollectionList( List<RecordSetGroup> list){
        ((CollectionActivity)getIView()).loadCollectionList( list );
    }

    public void loadDataError(){
        getIView().showConnectionFailedLayout();
    }
}
