/*
 * Passes comment-list requests from the view to a ShortVideoCommentListModel and passes the
 * model's results back to the view. getShortVideoList and commitComment go to the model unchanged.
 * The callback methods forward data, loading state and error states to getIView(). Each callback
 * first checks getIView() for null, so a call made while it returns null does nothing. clearData
 * clears the model's network work before the base class clears its own state.
 */
package viva.reader.shortvideo.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.shortvideo.bean.ShortVideoCommentBean;
import viva.reader.shortvideo.bean.ShortVideoCommentListBean;
import viva.reader.shortvideo.fragment.ShortVideoCommentListFragment;
import viva.reader.shortvideo.model.ShortVideoCommentListModel;
import viva.reader.shortvideo.utils.ShortVideoCommentBeanUitl;

public class ShortVideoCommentListPresenter extends BasePresenter<ShortVideoCommentListFragment> {
    private ShortVideoCommentListModel shortVideoCommentListModel;

    public ShortVideoCommentListPresenter(IView iView) {
        super(iView);
        // The cast depends on loadBaseModel returning a ShortVideoCommentListModel; a subclass
        // that overrides it with another model type would throw ClassCastException here.
        shortVideoCommentListModel = (ShortVideoCommentListModel) loadBaseModel();

    }

    @Override
    public IModel loadBaseModel() {
        return new ShortVideoCommentListModel(this);
    }

    public void getShortVideoList(boolean isloadMore, long aid, int pageIndex, int pageSize, int leftTime) {
        shortVideoCommentListModel.getShortVideoList(isloadMore, aid, pageIndex, pageSize, leftTime);
    }

    public void commitComment(ShortVideoCommentBeanUitl commentBeanUitl) {
        shortVideoCommentListModel.commitComment(commentBeanUitl);
    }

    @Override
    public void clearData() {

        // The model's network work is cleared first and the base state second; the null check
        // skips the model step if the field was never assigned.
        if (shortVideoCommentListModel != null) {
            shortVideoCommentListModel.clearNetWork();
        }
        super.clearData();
    }

    public void startLoading() {
        if (getIView() != null)
            getIView().startLoading();
    }

    public void stopLoading() {
        if (getIView() != null)
            getIView().stopLoading();
    }

    /**
     * The committed comment, the load-more flag and the article id reach the view exactly as the
     * caller supplied them.
     */
    public void submitSuccess(ShortVideoCommentBean bean, boolean isloadmore, long aid) {
        if (getIView() != null)
            getIView().submitSuccess(bean, isloadmore, aid);
    }

    public void submitFail() {
        if (getIView() != null)
            getIView().submitFail();
    }

    public void loadNoData() {
        if (getIView() != null)
            getIView().showEmptyView();
    }

    public void setNoLoadMore() {
        if (getIView() != null)
            getIView().setNoLoadMore();
    }

    public void showConnectionFailedView() {
        if (getIView() != null)
            getIView().showConnectionFailedView();
    }


    public void loadMoreFail() {
        if (getIView() != null)
            getIView().loadMoreFail();
    }

    public void setRefreshState(boolean isRefresh) {
        if (getIView() != null)
            getIView().setRefreshState(isRefresh);
    }

    public void refreshCommentListData(ShortVideoCommentListBean datas) {
        if (getIView() != null)
            getIView().refreshCommentListData(datas);
    }
}
