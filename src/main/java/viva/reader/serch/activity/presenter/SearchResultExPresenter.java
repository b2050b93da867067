/*
 * Presenter for search results: forwards requests to SearchResultExModel, which calls success or
 * fail back, and those calls are passed on to the fragment.
 */
package viva.reader.serch.activity.presenter;

import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.serch.activity.fragment.SearchResultExFragment;
import viva.reader.serch.activity.model.SearchResultExModel;

public class SearchResultExPresenter extends BasePresenter<SearchResultExFragment> {
    private SearchResultExModel model = (SearchResultExModel) loadBaseModel();
    private SearchResultExFragment fragment = getIView();

    public SearchResultExPresenter(IView iView) {
        super(iView);
    }

    @Override
    public IModel loadBaseModel() {
        return new SearchResultExModel(this);
    }

    public void getData(String key, boolean isLoadMore,int template) {
        // The fragment's activity becomes the context for the progress dialog and error toasts
        // that the model shows.
        model.getData(key, fragment.getActivity(), isLoadMore,template);

    }

    /**
     * isLoadMore comes unchanged from the getData call that started the request.
     */
    public void success(TopicInfo info, boolean isLoadMore) {
        fragment.success(info, isLoadMore);
    }

    public void fail() {
        fragment.fail();

    }

    @Override
    public void clearData() {
        // Cancels the model's requests but keeps model, so notify272TemplateData can still reach
        // it after clearing.
        if (model != null) {
            model.cancleNetWork();
        }
        super.clearData();
    }

    public void notify272TemplateData(final TopicInfoListAdapter mAdapter, final String id) {
        if (model != null) {
            model.notify272TemplateData(mAdapter, id);
        }
    }
}
