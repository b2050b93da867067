/*
 * Loads a student's class data in three requests: the unfinished-lesson home page, the finished
 * lessons page by page, and the unfinished lessons for one month. Each runs on the IO scheduler
 * and delivers to the presenter on the main thread, with its subscription kept in the inherited
 * CompositeDisposable. The month request also fills a date-keyed cache of lesson lists that
 * getDateClassBean reads back, and clearNetWork empties that cache before the base cleanup. A
 * shared hasData flag is set by whichever of the first two requests succeeds. Once it is set,
 * later finished-lesson failures no longer replace the content on screen with an empty or error
 * state.
 */
package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassMonthReocrdsBean;
import viva.reader.classlive.bean.ClassStudentFinishedLessonBean;
import viva.reader.classlive.bean.ClassStudentHomePageBean;
import viva.reader.classlive.bean.ClassStudentMonthBean;
import viva.reader.home.persenter.ClassStudentClassFragmentPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;

public class ClassStudentClassFragmentModel extends BaseModel {

    private ClassStudentClassFragmentPresenter presenter;

    /**
     * Fixed page size sent with each finished-lesson request. currentPage starts at 1 and is
     * advanced from the server's reply.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Cache from a lesson date string to that date's lessons. Only getStudentMothData fills it,
     * and entries persist across calls until clearNetWork.
     */
    private HashMap<String, ArrayList<ClassBean>> hashMap;
    /**
     * True once the home-page request or a finished-lesson request has delivered data. This class
     * never sets it back to false.
     */
    private boolean hasData;

    public ClassStudentClassFragmentModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassStudentClassFragmentPresenter) presenter;

        if (hashMap == null) {
            hashMap = new HashMap<>(10);
        }
    }

    public void getData() {

        if (disposable == null)
            disposable = new CompositeDisposable();

        disposable.add(Observable.just((long) 0).map(new Function<Long, Result<ClassStudentHomePageBean>>() {
                    @Override
                    public Result<ClassStudentHomePageBean> apply(Long aLong) throws Exception {
                        return HttpClassApi.ins().getStudentUnfinishedLessonHomeData(LoginUtil.getLoginId());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentHomePageBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentHomePageBean> value) {
                        // Code 0 with null data means there is nothing to show, so onEmpty is
                        // called. A non-zero code, a null result or a thrown error all lead to
                        // onError.
                        if (value != null && value.getCode() == 0) {
                            if (value.getData() == null) {
                                presenter.onEmpty();
                            } else {
                                presenter.setData(value.getData());
                                hasData = true;
                            }
                        } else {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.onError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void getStudentFinishedLessonData(boolean isMore) {

        if (disposable == null)
            disposable = new CompositeDisposable();

        // A fresh load restarts at page 1, while a load-more keeps the page that the last reply
        // set.
        if (!isMore) {
            currentPage = 1;
        }

        disposable.add(Observable.just((long) 0).map(new Function<Long, Result<ClassStudentFinishedLessonBean>>() {
                    @Override
                    public Result<ClassStudentFinishedLessonBean> apply(Long aLong) throws Exception {
                        // currentPage is read when apply runs on the IO thread, not at the moment
                        // getStudentFinishedLessonData is called.
                        return HttpClassApi.ins().getStudentFinishedLessonData(LoginUtil.getLoginId(), pageSize, currentPage);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentFinishedLessonBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentFinishedLessonBean> value) {
                        if (value != null && value.getCode() == 0) {
                            if (value.getData() == null) {
                                if (!hasData) {
                                    presenter.onEmpty();
                                }
                            } else {
                                presenter.setFinsishedLessonData(value.getData().records);
                                // The next request asks for the page after the one the server
                                // reports. For example, a reply with currentPage 2 sets
                                // currentPage to 3. When the data is null the page is not
                                // advanced.
                                currentPage = value.getData().currentPage + 1;
                                hasData = true;
                            }
                        } else {
                            if (!hasData)
                                presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!hasData)
                            presenter.onError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void getStudentMothData(String s) {

        if (disposable == null)
            disposable = new CompositeDisposable();

        disposable.add(Observable.just(s).map(new Function<String, Result<ClassStudentMonthBean>>() {
            @Override
            public Result<ClassStudentMonthBean> apply(String s) throws Exception {
                return HttpClassApi.ins().getStudentUnfinishedLessonMonthData(Login.getLoginId(VivaApplication.getAppContext()),s);
            }
        }).subscribeOn(Schedulers.io()).map(new Function<Result<ClassStudentMonthBean>, Result<ClassStudentMonthBean>>() {
            @Override
            public Result<ClassStudentMonthBean> apply(Result<ClassStudentMonthBean> value) throws Exception {
                // This second map runs on the IO thread chosen by subscribeOn, so the cache is
                // filled before the result is switched to the main thread.
                if (value != null && value.getCode() == 0) {
                    ClassStudentMonthBean bean = value.getData();
                    if (bean != null) {
                        for (ClassMonthReocrdsBean monthReocrdsBean : bean.monthRecords) {
                            if (monthReocrdsBean != null && hashMap != null) {
                                    // A later record with the same lessonDate replaces the earlier
                                    // list, and dates from previously loaded months stay in the
                                    // map.
                                    hashMap.put(monthReocrdsBean.lessonDate, monthReocrdsBean.lessonRecords);
                            }
                        }
                    }
                }
                return value;
            }
        }).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<ClassStudentMonthBean>>() {
            @Override
            public void onNext(Result<ClassStudentMonthBean> value) {
                // Only the month record list is forwarded. Failures and null data produce no
                // presenter call.
                if (value != null && value.getCode() == 0) {
                    ClassStudentMonthBean bean = value.getData();
                    if (bean != null) {
                        presenter.setStudentMothData(bean.monthRecords);
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        }));

    }

    /**
     * Returns null when StringUtil.isEmpty rejects s or when the date has no cached entry, for
     * example a date whose month was never loaded.
     */
    public ArrayList<ClassBean> getDateClassBean(String s) {
        if (hashMap != null && !StringUtil.isEmpty(s))
           return hashMap.get(s);
        return null;
    }

    @Override
    public void clearNetWork() {
        // Clearing the cache here means getDateClassBean returns null until the month data is
        // fetched again.
        if (hashMap != null)
            hashMap.clear();
        super.clearNetWork();
    }

}
