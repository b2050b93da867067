/*
 * Connects a FilterActivity to a FilterModel. The activity is not cached: each callback fetches it
 * again with getIView and does nothing when it is null. Category data is posted with the
 * activity's runOnUiThread, while errors and browse data are handed over directly.
 */
package viva.reader.home.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.FilterActivity;
import viva.reader.home.bean.BrowesBean;
import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.home.model.FilterModel;

public class FilterPersenter extends BasePresenter<FilterActivity> {

	FilterModel model;
	public FilterPersenter(IView iView) {
		super(iView);
		model = (FilterModel)loadBaseModel();
	}

	@Override
	public IModel loadBaseModel() {
		return new FilterModel(this);
	}
	public void initData(){
		model.initData();
	}
	/**
	 * The list is final for capture by the Runnable; the activity gets the same list object when
	 * the posted task runs.
	 */
	public void getCategoryData(final ArrayList<MediaCategoryEntry> mediaCategoryEntrys){
		final FilterActivity filterActivity = getIView();
		if(filterActivity!=null){
			filterActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					filterActivity.getCategoryData(mediaCategoryEntrys);
				}
			});
		}

	}
	public void onError(){
		FilterActivity filterActivity = getIView();
		if(filterActivity !=null){
			filterActivity.onError();
		}
	}
	/**
	 * Pushes the beans into the activity through setFlowLayoutData; nothing is loaded here.
	 */
	public void getBrowseData(ArrayList<BrowesBean> browesBeans){
		FilterActivity filterActivity = getIView();
		if(filterActivity !=null){
			filterActivity.setFlowLayoutData(browesBeans);
		}
	}
	@Override
	public void clearData() {
		if(model!=null){
			model.clearNetWork();
		}
		super.clearData();
	}
}
