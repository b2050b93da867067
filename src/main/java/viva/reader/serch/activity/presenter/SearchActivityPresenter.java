/*
 * Presenter for the search activity that creates a SearchActivityModel and keeps its view. Field
 * initializers run in declared order after super(iView) returns, so loadBaseModel and getIView are
 * called at that point.
 */
package viva.reader.serch.activity.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.serch.activity.SearchActivity;
import viva.reader.serch.activity.model.SearchActivityModel;

public class SearchActivityPresenter extends BasePresenter<SearchActivity> {
    private SearchActivityModel model = (SearchActivityModel) loadBaseModel();
    private SearchActivity activity = getIView();

    public SearchActivityPresenter(IView iView) {
        super(iView);
    }

    @Override
    public IModel loadBaseModel() {
        return new SearchActivityModel(this);
    }

    @Override
    public void clearData() {
        super.clearData();
    }
}
