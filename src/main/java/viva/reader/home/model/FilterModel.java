package viva.reader.home.model;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpApiFilter;
import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.home.persenter.FilterPersenter;
import viva.reader.network.Result;

public class FilterModel extends BaseModel {
	public FilterModel(BasePresenter basePresenter) {
		super(basePresenter);
	}

	/**
	 * Loads the categories of the filter screen; a non-zero code, no data or a failed request
	 * shows the error layout.
	 */
	public void initData() {
		if (disposable == null) {
			disposable = new CompositeDisposable();
		}
		disposable.add(Observable.just("")
				.map(new Function<String, Result<ArrayList<MediaCategoryEntry>>>() {
					@Override
					public Result<ArrayList<MediaCategoryEntry>> apply(String s) throws Exception {
						Result<ArrayList<MediaCategoryEntry>> result = HttpApiFilter.ins().getMediaCategory();
						return result == null ? new Result<ArrayList<MediaCategoryEntry>>() : result;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<Result<ArrayList<MediaCategoryEntry>>>() {
					@Override
					public void onNext(Result<ArrayList<MediaCategoryEntry>> result) {
						if (result.getCode() == 0 && result.getData() != null) {
							((FilterPersenter) basePresenter).getCategoryData(result.getData());
						} else {
							((FilterPersenter) basePresenter).onError();
						}
					}

					@Override
					public void onError(Throwable e) {
						((FilterPersenter) basePresenter).onError();
					}

					@Override
					public void onComplete() {
					}
				}));
	}
}
