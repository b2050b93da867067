/*
 * Fetches one page of day-sign entries through HttpHelper.getDaySignList on an io thread and
 * passes it to the presenter on the main thread. The subscription is added to the inherited
 * disposable container. The presenter is kept only in the base field basePresenter and is cast to
 * DaySignSubmitFragmentPresenter in each callback.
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
import viva.reader.home.bean.DaySignSubmitBean;
import viva.reader.home.persenter.DaySignSubmitFragmentPresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class DaySignSubmitFragmentModel extends BaseModel {
    public DaySignSubmitFragmentModel(BasePresenter basePresenter) {
        super(basePresenter);
    }

    /**
     * type, firstId, lastId and pageSize are captured as finals and forwarded unchanged to
     * getDaySignList; their meaning is decided there.
     */
    public void getData(final int type, final long firstId, final long lastId, final int pageSize) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result<DaySignSubmitBean>>() {
                    @Override
                    public Result<DaySignSubmitBean> apply(String s) throws Exception {
                        // The seed "" is ignored; the request runs inside map so that subscribeOn
                        // moves it onto the io thread.
                        return new HttpHelper().getDaySignList(type, firstId, lastId, pageSize);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<DaySignSubmitBean>>() {
                    @Override
                    public void onNext(Result<DaySignSubmitBean> daySignSubmitBeanResult) {
                        // Code 0 forwards getData() without a null check, so setData can receive
                        // null. Any other code, a null result or an exception calls showError.
                        if (daySignSubmitBeanResult != null && daySignSubmitBeanResult.getCode() == 0) {
                            DaySignSubmitBean data = daySignSubmitBeanResult.getData();
                            ((DaySignSubmitFragmentPresenter) basePresenter).setData(data);
                        } else {
                            ((DaySignSubmitFragmentPresenter) basePresenter).showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((DaySignSubmitFragmentPresenter) basePresenter).showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

}
