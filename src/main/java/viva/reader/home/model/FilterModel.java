package viva.reader.home.model;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.home.persenter.FilterPersenter;

/**
 * Loads the categories of the filter screen; a non-zero code, no data or a failed request
 * shows the error layout.
 */
public class FilterModel extends MediaCategoryModel {
	public FilterModel(BasePresenter basePresenter) {
		super(basePresenter);
	}

	@Override
	void onCategories(ArrayList<MediaCategoryEntry> data) {
		((FilterPersenter) basePresenter).getCategoryData(data);
	}

	@Override
	void onNoCategories() {
		((FilterPersenter) basePresenter).onError();
	}

	/**
	 * Goes to the same onError as onNoCategories, so the presenter cannot tell a failed request
	 * from an empty answer.
	 */
	@Override
	void onRequestError() {
		((FilterPersenter) basePresenter).onError();
	}
}
