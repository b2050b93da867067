/*
 * Connects a FilterFragment to a FilterFragmentModel. initData and category-item requests go to
 * the model. Results and errors come back through getData, putCategoryEntryItems, onError and
 * error, which call the fragment directly on the caller's thread without a null check.
 */
package viva.reader.home.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.home.bean.MediaCategoryEntyItem;
import viva.reader.home.fragment.FilterFragment;
import viva.reader.home.model.FilterFragmentModel;

public class FilterFragmentPersenter extends BasePresenter<FilterFragment> {

	FilterFragmentModel model;
	FilterFragment filterFragment;
	public FilterFragmentPersenter(IView i) {
		super(i);
		model = (FilterFragmentModel)loadBaseModel();
		filterFragment = getIView();
	}

	@Override
	public IModel loadBaseModel() {
		return new FilterFragmentModel(this);
	}
	public void getCategoryEntryItems(ArrayList<MediaCategoryEntry> mediaCategoryEntrys,
									  ArrayList<MediaCategoryEntyItem> items){
		model.getCategoryEntryItems(mediaCategoryEntrys,items);
	}
	public void initData(){
		model.initData();
	}
	public void getData(ArrayList<MediaCategoryEntry> mediaCategoryEntrys){
		filterFragment.getData(mediaCategoryEntrys);
	}
	public void onError(){
		filterFragment.onError();
	}
	public void putCategoryEntryItems(ArrayList<MediaCategoryEntyItem> items){
		filterFragment.putCategoryEntryItems(items);
	}
	/**
	 * Has the same effect as onError: both end in the fragment's onError.
	 */
	public void error(){
		filterFragment.onError();
	}
	@Override
	public void clearData() {
		if(model!=null){
			model.clearNetWork();
		}
		super.clearData();
		// The model is nulled after the base clear, so clearData has to be the last call; methods
		// that use the model afterwards would hit a null reference.
		model =null;
	}
}
