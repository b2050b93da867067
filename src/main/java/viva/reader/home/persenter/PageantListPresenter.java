/*
 * Connects a PageantListActivity to a PageantListModel. getData sends a url to the model. Progress
 * and outcome come back through startLoading, stopLoading, loadSuccess, loadFail and loadError,
 * each forwarded to the activity when it is not null. The class extends the raw BasePresenter, so
 * results of getIView must be cast.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.PageantListActivity;
import viva.reader.home.model.PageantListModel;
import viva.reader.meta.topic.TopicInfo;

public class PageantListPresenter extends BasePresenter {

	private PageantListModel pageantListModel;
	private PageantListActivity pageantListActivity;

	public PageantListPresenter(IView t) {
		super(t);
		pageantListModel = (PageantListModel) loadBaseModel();
		// The cast throws ClassCastException if the view passed to the constructor is not a
		// PageantListActivity.
		pageantListActivity = (PageantListActivity) getIView();
	}

	@Override
	public IModel loadBaseModel() {
		return new PageantListModel(this);
	}

	public void getData(String url)
	{
		if(pageantListModel !=null)
		{
			pageantListModel.getData(url);
		}
	}

	public void startLoading()
	{
		if(pageantListActivity !=null)
		{
			pageantListActivity.startLoading();
		}
	}
	public void stopLoading()
	{
		if(pageantListActivity !=null)
		{
			pageantListActivity.stopLoading();
		}
	}

	public void loadSuccess(TopicInfo t)
	{
		if(pageantListActivity !=null)
		{
			pageantListActivity.loadSuccess(t);
		}
	}
	public void loadFail()
	{
		if(pageantListActivity !=null)
		{
			pageantListActivity.loadFail();
		}
	}
	public void loadError()
	{
		if(pageantListActivity !=null)
		{
			pageantListActivity.loadError();
		}
	}

	@Override
	public void clearData() {
		if (pageantListModel != null) {
			pageantListModel.clearNetWork();
		}
		super.clearData();
	}
}
