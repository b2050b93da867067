/*
 * Runs the two calendar-sign loads for MyCalendarListFragmentPresenter, which must be the
 * presenter this model is built with because both paths cast basePresenter to that type. getData
 * makes the HttpHelper request on an io thread and reports to the presenter on the main thread,
 * and its subscription is kept in the inherited disposable. getLocalData reads a cached object in
 * a background task and hands it to the presenter on that same background thread.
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
import viva.reader.bean.CalendarList;
import viva.reader.home.persenter.MyCalendarListFragmentPresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;

public class MyCalendarListFragmentModel extends BaseModel {
    public MyCalendarListFragmentModel(BasePresenter basePresenter) {
        super(basePresenter);
    }

    /**
     * Loads one page of the user's calendar signs between the old and new time stamps ("0", "0"
     * is the first page). Any failure hands null to the fragment, which then stops its loading.
     */
    public void getData(final String ot, final String nt) {
        // The inherited container may still be null here, so it is created on first use before the
        // subscription is added to it.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The empty string only starts the chain; the request itself runs inside map, which
        // subscribeOn moves to an io thread.
        disposable.add(Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(String s) throws Exception {
                        Result result = new HttpHelper().getCalendarList(ot, nt);
                        // RxJava 2 turns a null returned from map into an error, so a missing
                        // response becomes an empty Result and onNext decides from its code and
                        // data instead.
                        return result == null ? new Result() : result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result result) {
                        MyCalendarListFragmentPresenter presenter = (MyCalendarListFragmentPresenter) basePresenter;
                        // The instanceof test covers both null data and a payload of another type,
                        // and each of those falls to the failure branch.
                        if (result.getCode() == 0 && result.getData() instanceof CalendarList) {
                            presenter.setData((CalendarList) result.getData());
                        } else {
                            presenter.setData(null);
                            presenter.initDataFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((MyCalendarListFragmentPresenter) basePresenter).setData(null);
                        ((MyCalendarListFragmentPresenter) basePresenter).initDataFail();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Reads the list cached under the given name (the fragment writes it with
     * FileUtil.writeObjectToFile) off the main thread; the presenter posts it to the UI.
     */
    public void getLocalData(final String cacheName) {
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                // Whatever the file yields, including nothing, becomes null unless it is a
                // CalendarList.
                Object object = FileUtil.instance().readObjectToFile(cacheName);
                ((MyCalendarListFragmentPresenter) basePresenter).setLocalData(object instanceof CalendarList ? (CalendarList) object : null);
            }
        });
    }
}
