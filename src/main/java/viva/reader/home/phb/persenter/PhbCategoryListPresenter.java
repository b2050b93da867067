/*
 * Drives the paged category list screen, passing requests to PhbCategoryListModel and turning its
 * results into activity states. The public isLoadingMore flag marks a pending load.
 */
package viva.reader.home.phb.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.phb.activity.PhbCategoryListActivity;
import viva.reader.home.phb.adapter.PhbCategoryListAdapter;
import viva.reader.home.phb.model.PhbCategoryListModel;
import viva.reader.meta.topic.TopicItem;

/**
 *
 * 类名:  PhbCategoryListPresenter.java
 * 类描述：排行榜套图
 */
public class PhbCategoryListPresenter extends BasePresenter<PhbCategoryListActivity> {
    private PhbCategoryListActivity activity;
    private PhbCategoryListModel model;
    /**
     * Set to true by initData and setFootView, and back to false once setData or onError runs.
     */
    public boolean isLoadingMore;

    public PhbCategoryListPresenter(IView iView) {
        super(iView);
        activity = getIView();
        model = loadBaseModel();
    }

    @Override
    public PhbCategoryListModel loadBaseModel() {
        return new PhbCategoryListModel(this);
    }

    public void initData(long categoryID, int competitionType, int deviceType) {
        isLoadingMore = true;
        model.initData(categoryID, competitionType, deviceType);
    }

    public void setData(ArrayList<TopicItem> list) {
        // An empty page shows the no-data layout. A non-empty page is handed to the activity and
        // the footer is reset so more can load.
        if (list.size() <= 0) {
            activity.showNoDataLayout();
        } else {
            activity.setData(list);
            activity.getListViewFooterView().setLoadMoreInit();
        }
        isLoadingMore = false;
    }

    public void setFootView() {
        activity.setFootViewStatus(true);
        isLoadingMore = true;
    }

    /**
     * 显示没有数据的界面
     */
    public void showNoDataLayout() {
        activity.showNoDataLayout();
    }

    /**
     * 请求失败
     */
    public void onError() {
        // A null model list shows the network-failure layout and an empty list shows the no-data
        // layout. A non-empty list keeps its items and only resets the footer.
        if(model.getArrayList() != null){
            if(model.getArrayList().size() <=0){
                activity.showNoDataLayout();
            }else {
                activity.getListViewFooterView().setLoadMoreInit();
            }
        }else{
            activity.showNetFailedLayout();
        }
        isLoadingMore = false;
    }

    /**
     * 更新272模板数据
     */
    public void notify272TemplateData(PhbCategoryListAdapter adapter, String adId) {
        if (model != null) {
            model.notify272TemplateData(adapter, adId);
        }
    }
}
