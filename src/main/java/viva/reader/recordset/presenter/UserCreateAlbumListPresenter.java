/*
 * Mediates between the created-album list activity and UserCreateAlbumListModel. Load, add, delete
 * and edit requests go to the model. The model calls back startLoading, stopLoading, loadSuccess
 * with rows of up to three albums, and notifyAdapter after a count changes in place. Every
 * callback to the view is skipped when the activity is null. clearData stops the model's network
 * work before the base cleanup.
 */
package viva.reader.recordset.presenter;

import java.util.ArrayList;
import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.recordset.activity.UserCreateAlbumListActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordSetGroup;
import viva.reader.recordset.model.UserCreateAlbumListModel;

public class UserCreateAlbumListPresenter extends BasePresenter {
    private UserCreateAlbumListModel userCreateAlbumListModel;
    private UserCreateAlbumListActivity userCreateAlbumListActivity;

    public UserCreateAlbumListPresenter(IView view) {
        super(view);
        // The model's constructor casts this presenter back, so model and presenter each hold a
        // reference to the other.
        userCreateAlbumListModel = (UserCreateAlbumListModel) loadBaseModel();
        // BasePresenter is used without a type argument here, so the view must be cast to the
        // activity type.
        userCreateAlbumListActivity = (UserCreateAlbumListActivity) getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new UserCreateAlbumListModel(this);
    }

    public void getData(boolean hasPermission, boolean hasMore) {
        // Both flags are passed to the model's getData in the same order.
        userCreateAlbumListModel.getData(hasPermission, hasMore);
    }

    public void startLoading() {
        if (userCreateAlbumListActivity != null) {
            userCreateAlbumListActivity.startLoading();
        }
    }

    public void stopLoading() {
        if (userCreateAlbumListActivity != null) {
            userCreateAlbumListActivity.stopLoading();
        }
    }

    public void loadSuccess(ArrayList<RecordSetGroup> recordSetGroups) {
        if (userCreateAlbumListActivity != null) {
            userCreateAlbumListActivity.loadSuccess(recordSetGroups);
        }
    }

    public void addRecordSetSuccess(Object data) {
        // data is either a newly created AlbumSet or an Integer count, and the model branches on
        // which one it gets.
        userCreateAlbumListModel.addRecordSetSuccess(data);
    }

    /**
     * Used when the model has changed an album's count in place and no regrouping is needed.
     */
    public void notifyAdapter(){
        if(userCreateAlbumListActivity !=null){
            userCreateAlbumListActivity.notifyAdapter();
        }
    }

    public void deleteAlbum(AlbumSet albumSet) {
        userCreateAlbumListModel.deleteAlbum(albumSet);
    }

    public void editAlbum(AlbumSet albumSet) {
        userCreateAlbumListModel.editAlbum(albumSet);
    }

    public void editAlbums(List<AlbumSet> addSetsList) {
        // The list must not be null; the model raises each album's count by one and moves those it
        // finds to the front.
        userCreateAlbumListModel.editAlbums(addSetsList);
    }

    @Override
    public void clearData() {
        if (userCreateAlbumListModel != null) {
            userCreateAlbumListModel.clearNetWork();
        }
        super.clearData();
    }
}
