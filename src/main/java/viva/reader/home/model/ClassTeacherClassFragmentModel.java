/*
 * Loads a teacher's unfinished-lesson data for a class fragment and hands it to
 * ClassTeacherClassFragmentPresenter. Both request methods run the blocking HttpClassApi call on
 * an io thread, deliver the result on the Android main thread, and add their observer to the
 * inherited disposable container. The month request also fills a per-date map from its records
 * while still off the main thread. getDateClassBean reads that map on demand, and clearNetWork
 * empties it. Until a month request has succeeded, getDateClassBean finds no entries.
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
import viva.reader.classlive.bean.ClassTeacherHomePageBean;
import viva.reader.classlive.bean.ClassTeacherMonthBean;
import viva.reader.home.persenter.ClassTeacherClassFragmentPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;
import viva.reader.util.StringUtil;

public class ClassTeacherClassFragmentModel extends BaseModel {
    private ClassTeacherClassFragmentPresenter presenter;
    /**
     * Maps a lesson date string from the month records to that date's lesson list. The month
     * request writes it on an io thread and getDateClassBean reads it. Loading another month adds
     * or overwrites keys without removing older dates, so entries pile up until clearNetWork runs.
     */
    private HashMap<String, ArrayList<ClassBean>> hashMap;

    public ClassTeacherClassFragmentModel(BasePresenter presenter) {
        super(presenter);
        // The cast throws ClassCastException if the model is built with any other presenter type,
        // so this model only works with its own presenter.
        this.presenter = (ClassTeacherClassFragmentPresenter) presenter;
        if (hashMap == null) {
            // The capacity of 10 is only an initial sizing hint; the map grows past it as more
            // dates are stored.
            hashMap = new HashMap<>(10);
        }
    }

    public void getTeacherLessonData() {
        // The container is created lazily so that both request methods register in the same one.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The seed 0L is ignored; it only starts the chain so that map performs the network call
        // on the io thread chosen by subscribeOn.
        disposable.add(Observable.just(0L)
                .map(new Function<Long, Result<ClassTeacherHomePageBean>>() {
                    @Override
                    public Result<ClassTeacherHomePageBean> apply(Long o) throws Exception {
                        return HttpClassApi.ins().getTeacherUnfinishedLessonHomeData(Login.getLoginId(VivaApplication.getAppContext()));
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherHomePageBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherHomePageBean> classTeacherHomePageBeanResult) {
                        // Code 0 means success. Non-null data goes to setTeacherLessonData and
                        // null data to onEmpty. Any other code, a null result, or an exception
                        // thrown by the call (through onError) ends in presenter.onError.
                        if (classTeacherHomePageBeanResult != null && classTeacherHomePageBeanResult.getCode() == 0) {
                            ClassTeacherHomePageBean bean = classTeacherHomePageBeanResult.getData();
                            if (bean != null) {
                                presenter.setTeacherLessonData(bean);
                            } else {
                                presenter.onEmpty();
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

    public void getTeahcerMothData(String dateStr) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The requested date string is the seed, so map receives it as strDate and passes it to
        // the month query.
        disposable.add(Observable.just(dateStr)
                .map(new Function<String, Result<ClassTeacherMonthBean>>() {
                    @Override
                    public Result<ClassTeacherMonthBean> apply(String strDate) throws Exception {
                        return HttpClassApi.ins().getTeacherUnfinishedLessonMonthData(Login.getLoginId(VivaApplication.getAppContext()), strDate);
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<ClassTeacherMonthBean>, Result<ClassTeacherMonthBean>>() {
                    @Override
                    public Result<ClassTeacherMonthBean> apply(Result<ClassTeacherMonthBean> classTeacherMonthBeanResult) throws Exception {
                        if (classTeacherMonthBeanResult != null && classTeacherMonthBeanResult.getCode() == 0) {
                            ClassTeacherMonthBean bean = classTeacherMonthBeanResult.getData();
                            if (bean != null) {
                                // Each non-null record stores lessonRecords under its lessonDate.
                                // If two records share a date, the later record's list replaces
                                // the earlier one.
                                for (ClassMonthReocrdsBean value : bean.monthRecords) {
                                    if (value != null && hashMap != null) {
                                        hashMap.put(value.lessonDate, value.lessonRecords);
                                    }
                                }
                            }
                        }
                        return classTeacherMonthBeanResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherMonthBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherMonthBean> classTeacherMonthBeanResult) {
                        // Only a successful result with non-null data reaches the presenter. Other
                        // codes, null data and errors produce no presenter callback at all.
                        if (classTeacherMonthBeanResult != null && classTeacherMonthBeanResult.getCode() == 0) {
                            ClassTeacherMonthBean bean = classTeacherMonthBeanResult.getData();
                            if (bean != null) {
                                presenter.initCalendarData(bean);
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
     * Looks up the exact date key. It returns null when dateStr is empty according to
     * StringUtil.isEmpty, and also when no loaded month had that date.
     */
    public ArrayList<ClassBean> getDateClassBean(String dateStr) {
        if (hashMap != null && !StringUtil.isEmpty(dateStr)) {
            return hashMap.get(dateStr);
        }
        return null;
    }

    @Override
    public void clearNetWork() {
        // The map is cleared before the base teardown so that dates from an earlier session cannot
        // be returned afterwards.
        if (hashMap != null) { hashMap.clear(); }
        super.clearNetWork();
    }
}
