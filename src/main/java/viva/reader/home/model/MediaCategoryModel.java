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
import viva.reader.network.Result;

/**
 * Loads the media categories for the filter screens; the subclass hands the outcome to its presenter.
 */
public abstract class MediaCategoryModel extends BaseModel {
	public MediaCategoryModel(BasePresenter basePresenter) {
		super(basePresenter);
	}

	/** The categories arrived. */
	abstract void onCategories(ArrayList<MediaCategoryEntry> data);

	/** The answer had a non-zero code or no data. */
	abstract void onNoCategories();

	/** The request failed. */
	abstract void onRequestError();

	/**
	 * Loads the categories; a non-zero code, no data or a failed request reports an error.
	 */
	public void initData() {
		// Created once and kept; every call adds one more subscription to it.
		if (disposable == null) {
			disposable = new CompositeDisposable();
		}
		disposable.add(Observable.just("")
				.map(new Function<String, Result<ArrayList<MediaCategoryEntry>>>() {
					@Override
					public Result<ArrayList<MediaCategoryEntry>> apply(String s) throws Exception {
						Result<ArrayList<MediaCategoryEntry>> result = HttpApiFilter.ins().getMediaCategory();
						// RxJava does not let map return null (that ends in onError); an empty
						// Result reaches onNext and is judged there like any answer.
						return result == null ? new Result<ArrayList<MediaCategoryEntry>>() : result;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<Result<ArrayList<MediaCategoryEntry>>>() {
					@Override
					public void onNext(Result<ArrayList<MediaCategoryEntry>> result) {
						// Needs both a zero code and non-null data; either missing goes to
						// onNoCategories, and all three hooks run on the main thread.
						if (result.getCode() == 0 && result.getData() != null) {
							onCategories(result.getData());
						} else {
							onNoCategories();
						}
					}

					@Override
					public void onError(Throwable e) {
						onRequestError();
					}

					@Override
					public void onComplete() {
					}
				}));
	}
}
