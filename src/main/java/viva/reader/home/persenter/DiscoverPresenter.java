/*
 * Serves the discover screen. It passes requests for search keywords, political data and comment
 * submission to DiscoverModel. The model reports loading state and comment outcomes (success with
 * an id, banned, under review, failed) back through this presenter, which forwards each to the
 * activity. The presenter also holds two flag-and-index pairs of display state, which the activity
 * reads and writes through getters and setters.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.comment.bean.CommitCommentBean;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.model.DiscoverModel;
import viva.reader.meta.search.SearchKeyModel;

public class DiscoverPresenter extends BasePresenter<DiscoverActivity> {

    /**
     * Created during construction through the overridden loadBaseModel.
     */
    private DiscoverModel discoverModel = (DiscoverModel) loadBaseModel();

    /**
     * Both indexes start at -1 and change only through their setters.
     */
    private long isShowLanguagePoliDataIndex = -1;
    private long isShowLeaderPoliDataInex = -1;

    public long getIsShowLanguagePoliDataIndex() {
        return isShowLanguagePoliDataIndex;
    }

    public void setIsShowLanguagePoliDataIndex(long isShowLanguagePoliDataIndex) {
        this.isShowLanguagePoliDataIndex = isShowLanguagePoliDataIndex;
    }

    public long getIsShowLeaderPoliDataInex() {
        return isShowLeaderPoliDataInex;
    }

    public void setIsShowLeaderPoliDataInex(long isShowLeaderPoliDataInex) {
        this.isShowLeaderPoliDataInex = isShowLeaderPoliDataInex;
    }


    /**
     * Both flags default to false until set.
     */
    private boolean isShowLanguagePoliData;
    private boolean isShowLeaderPoliData;

    public boolean isShowLanguagePoliData() {
        return isShowLanguagePoliData;
    }

    public boolean isShowLeaderPoliData() {
        return isShowLeaderPoliData;
    }

    public void setShowLanguagePoliData(boolean showLanguagePoliData) {
        isShowLanguagePoliData = showLanguagePoliData;
    }

    public void setShowLeaderPoliData(boolean showLeaderPoliData) {
        isShowLeaderPoliData = showLeaderPoliData;
    }

    public DiscoverPresenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return new DiscoverModel(this);
    }

    public void loadSearchKeyData() {
        discoverModel.loadSearchKeyData();
    }

    public void getDiscoverPolitData() {
        // When there is no model, the request is skipped.
        if (discoverModel != null) {
            discoverModel.getDiscoverPolitData();
        }
    }

    //加载数据失败
    public void loadDataError() {

    }

    //加载数据成功
    public void loadDataSuccess(SearchKeyModel searchKeyModel) {
        // Hands the loaded keyword model straight to the activity.
        getIView().setSearchKeyData(searchKeyModel);
    }

    public void submitComment(CommitCommentBean commentData) {
        // The model calls back through commentSuccess, commentBanned, commentReview or
        // commentFail, along with startLoading and stopLoading.
        discoverModel.submitComment(commentData);
    }

    public void commentSuccess(String commentId) {
        // The id of the new comment is passed on to the activity.
        getIView().commentSuccess(commentId);
    }

    public void commentBanned() {
        getIView().commentBanned();
    }

    public void commentReview() {
        getIView().commentReview();
    }

    public void commentFail() {
        getIView().commentFail();
    }

    public void startLoading() {
        // The model shows and hides the loading state through these two methods.
        getIView().startLoading();
    }

    public void stopLoading() {
        getIView().stopLoading();
    }

    @Override
    public void clearData() {
        if (discoverModel != null) {
            // Pending discover requests are cancelled before the base cleanup.
            discoverModel.clearNetWork();
        }
        super.clearData();
    }
}
