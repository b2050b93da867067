/*
 * Loads a channel's pageant list for PageantListPresenter. The loading indicator starts before the
 * request, HttpHelper runs on an io thread, and the main-thread observer stops loading before it
 * reports success, failure or error.
 */
package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.persenter.PageantListPresenter;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class PageantListModel extends BaseModel {
    public PageantListModel(BasePresenter basePresenter) {
        super(basePresenter);
    }

    /**
     * Loads the pageant list of the given channel number. Code 0 with data is a success; another
     * code or no data is a failure (no data), a missing response or an exception is an error.
     */
    public void getData(final String channelNo) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The presenter is cast once, before anything starts, so a model built with another
        // presenter type throws here rather than inside a callback.
        final PageantListPresenter presenter = (PageantListPresenter) basePresenter;
        presenter.startLoading();
        disposable.add(Observable.just("")
                .map(new Function<String, Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(String s) throws Exception {
                        // No null check is made here: a null response makes RxJava 2's map raise
                        // an error, which reaches onError and gives loadError.
                        return new HttpHelper().getMyPageantList(channelNo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<TopicInfo>>() {
                    @Override
                    public void onNext(Result<TopicInfo> result) {
                        // Every outcome calls stopLoading first, so the indicator started above
                        // always ends before the list or failure state is shown.
                        presenter.stopLoading();
                        // For example, code 0 with null data counts as a failure and calls
                        // loadFail, not loadSuccess.
                        if (result.getCode() == 0 && result.getData() != null) {
                            presenter.loadSuccess(result.getData());
                        } else {
                            presenter.loadFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.stopLoading();
                        presenter.loadError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
