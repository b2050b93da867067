/*
 * Category loader that reports to FilterFragmentPersenter: the categories go to getData, an answer
 * with a non-zero code or no data goes to onError, and a failed request goes to error. It also
 * flattens the categories into one list of items on an io thread and hands the result back on the
 * main thread. Both jobs are held in the inherited disposable container.
 */
package viva.reader.home.model;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BasePresenter;
import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.home.bean.MediaCategoryEntyItem;
import viva.reader.home.persenter.FilterFragmentPersenter;

public class FilterFragmentModel extends MediaCategoryModel {
	public FilterFragmentModel(BasePresenter basePresenter) {
		super(basePresenter);
	}

	@Override
	void onCategories(ArrayList<MediaCategoryEntry> data) {
		((FilterFragmentPersenter) basePresenter).getData(data);
	}

	@Override
	void onNoCategories() {
		((FilterFragmentPersenter) basePresenter).onError();
	}

	@Override
	void onRequestError() {
		((FilterFragmentPersenter) basePresenter).error();
	}

	/**
	 * Flattens the categories into one list of their accounts, each marked with its category name
	 * (the name the list headers group by), off the main thread, and hands it to the fragment in
	 * the given list.
	 */
	public void getCategoryEntryItems(final ArrayList<MediaCategoryEntry> entries, final ArrayList<MediaCategoryEntyItem> items) {
		// Created lazily; it is the same container initData adds to, so both requests are held
		// together.
		if (disposable == null) {
			disposable = new CompositeDisposable();
		}
		disposable.add(Observable.just("")
				.map(new Function<String, ArrayList<MediaCategoryEntyItem>>() {
					@Override
					public ArrayList<MediaCategoryEntyItem> apply(String s) throws Exception {
						ArrayList<MediaCategoryEntyItem> flat = new ArrayList<>();
						if (entries != null) {
							for (MediaCategoryEntry entry : entries) {
								// Null categories and categories without items are skipped. A null
								// item inside a list would throw when its parentName is set, and
								// that exception reaches onError and then error().
								if (entry == null || entry.getItems() == null) continue;
								for (MediaCategoryEntyItem item : entry.getItems()) {
									// The items are changed in place; they are the same objects
									// held by the entries. A category named "News" with two items
									// adds two items whose parentName is "News".
									item.parentName = entry.getName();
									flat.add(item);
								}
							}
						}
						return flat;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<ArrayList<MediaCategoryEntyItem>>() {
					@Override
					public void onNext(ArrayList<MediaCategoryEntyItem> flat) {
						// The caller's list is refilled in place on the main thread, so anything
						// holding that list sees the new contents before the presenter is told.
						items.clear();
						items.addAll(flat);
						((FilterFragmentPersenter) basePresenter).putCategoryEntryItems(items);
					}

					@Override
					public void onError(Throwable e) {
						((FilterFragmentPersenter) basePresenter).error();
					}

					@Override
					public void onComplete() {
					}
				}));
	}
}
