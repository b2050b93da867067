/*
 * Backs the short video list: loading, refreshing and deleting selected items. Requests go to the
 * model, which reports through the loading, no-data, error and success methods. Each forwards to
 * the cached fragment after a null check. The selection queries read from the fragment and fall
 * back to empty values when it is absent.
 */
package viva.reader.mine.presenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.fragment.ShortVideoListFragment;
import viva.reader.mine.model.ShortVideoListModel;

/**
 * 我的短视频列表
 */

public class ShortVideoListPresenter extends BasePresenter<ShortVideoListFragment>{

    private ShortVideoListFragment fragment;
    private ShortVideoListModel shortVideoListModel;

    public ShortVideoListPresenter(IView iView) {
        super(iView);
        // The cast holds because loadBaseModel always returns a ShortVideoListModel.
        shortVideoListModel = (ShortVideoListModel) loadBaseModel();
        fragment = getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new ShortVideoListModel( this);
    }

    public void initData(int type , boolean isRefresh , long index ){
        // The type, refresh flag and index are passed to the model unchanged.
        shortVideoListModel.getShortVideoList(type , isRefresh , index);
    }

    @Override
    public void clearData() {
        if( shortVideoListModel != null ){
            shortVideoListModel.clearNetWork();
        }
        super.clearData();
    }


    /**
     * 开始正在加载的动画
     */
    public void startLoading(){
        if (fragment != null) {
            fragment.startLoading();
        }
    }

    /**
     * 停止当前动画
     */
    public void stopLoading(){
        if (fragment != null) {
            fragment.stopLoading();
        }
    }


    public void loadNoData() {
        if (fragment != null) {
            fragment.loadNoData();
        }
    }

    public void loadError() {
        if (fragment != null) {
            fragment.loadError();
        }
    }

    public void loadDataSuccess(List<TopicItem> itemList) {
        if (fragment != null) {
            // The success list goes to the fragment's refreshShortList.
            fragment.refreshShortList(itemList);
        }
    }

    public void deleteSelectedData(int type, boolean isRefresh) {
        // The model is checked for null here, unlike in initData, which calls it directly.
        if (shortVideoListModel != null) {
            shortVideoListModel.deleteSelectedData(type, isRefresh);
        }
    }

    public String getAllCheckId() {
        if (fragment != null) {
            return fragment.getAllCheckId();
        }
        // Without a fragment there is no selection, so an empty id string is returned.
        return "";
    }

    public int getCurrentSelectedNum() {
        if (fragment != null) {
            return fragment.getCurrentSelectedNum();
        }
        // Without a fragment, zero selected items is reported.
        return 0;
    }

}
