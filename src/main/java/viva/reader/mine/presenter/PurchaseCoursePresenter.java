/*
 * Loads purchased course topics. initData hands a Subscription and an init flag to the model. The
 * model reports through loadSuccess, loadEmptyView, loadErrorView, onError and the refresh-view
 * show and hide methods, and each forwards to the fragment. clearData stops network work before
 * the base cleanup.
 */
package viva.reader.mine.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.mine.fragment.PurchaseCourseFragment;
import viva.reader.mine.model.PurchaseCourseModel;

public class PurchaseCoursePresenter extends BasePresenter<PurchaseCourseFragment> {

    PurchaseCourseModel purchasedModel;

    public PurchaseCoursePresenter(IView iView) {
        super(iView);
        // The cast holds because loadBaseModel always returns a PurchaseCourseModel.
        purchasedModel = (PurchaseCourseModel) loadBaseModel();
    }

    @Override
    public IModel loadBaseModel() {
        return new PurchaseCourseModel(this);
    }

    public void initData(Subscription subscription, boolean init) {
        // Both arguments are passed to the model unchanged.
        purchasedModel.initData(subscription,init);
    }

    public void loadSuccess(TopicInfo topic) {
        getIView().loadSuccess(topic);
    }

    public void loadEmptyView() {
        getIView().loadEmptyView();
    }

    public void loadErrorView() {
        // loadErrorView and onError are two separate error paths, each reaching a different
        // fragment method.
        getIView().loadErrorView();
    }

    public void onError() {
        getIView().onError();
    }

    public void showRefreshView() {
        // The model can toggle the refresh indicator through this and hiddenRefreshView.
        getIView().showRefreshView();
    }

    public void hiddenRefreshView() {
        getIView().hiddenRefreshView();
    }

    @Override
    public void clearData() {
        if (purchasedModel != null) {
            purchasedModel.clearNetWork();
        }
        super.clearData();
    }
}
