/*
 * Backs the course calendar screens for both students and teachers. It loads the summary of
 * unfinished lessons and the lessons of a given month, and keeps a map from date to lessons so a
 * chosen day can be looked up without another request. Month responses fill the map on an io
 * thread before their records are passed to the presenter on the main thread. getDateClassBean
 * then reads the map by the same lessonDate strings the server returned. Entries from several
 * months build up, with a repeated date overwritten, until clearNetWork empties the map and then
 * runs the base class cleanup.
 */
package viva.reader.classlive.model;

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
import viva.reader.classlive.bean.ClassStudentHomePageBean;
import viva.reader.classlive.bean.ClassStudentMonthBean;
import viva.reader.classlive.bean.ClassTeacherHomePageBean;
import viva.reader.classlive.bean.ClassTeacherMonthBean;
import viva.reader.classlive.presenter.ClassNoClassListActivityPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;
import viva.reader.util.StringUtil;

public class ClassNoClassListActivityModel extends BaseModel {

    public ClassNoClassListActivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassNoClassListActivityPresenter) presenter;
        // The field has no initialiser, so it is still null here and is created with an initial
        // capacity of 10. In this class it is only cleared afterwards, never set back to null.
        if (null == hashMap) {
            hashMap = new HashMap<>(10);
        }
    }

    private ClassNoClassListActivityPresenter presenter;

    /**
     * 学生课程页面未结束课程信息
     */
    public void getStudentData() {
        // Same flow as the teacher summary below, but for the student's unfinished lessons, and
        // data goes to setClassStudentHomePageBean.
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just("")
                .map(new Function<String, Result<ClassStudentHomePageBean>>() {
                    @Override
                    public Result<ClassStudentHomePageBean> apply(String s) throws Exception {
                        return HttpClassApi.ins().getStudentUnfinishedLessonHomeData(Login.getLoginId(VivaApplication.getAppContext()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentHomePageBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentHomePageBean> result) {
                        // Code 0 with a body goes to setClassStudentHomePageBean and code 0
                        // without one to onEmpty; a null result, any other code or an exception
                        // lead to onError.
                        if (null != result && result.getCode() == 0) {
                            if (null != result.getData()) {
                                presenter.setClassStudentHomePageBean(result.getData());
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
                })
        );
    }

    /**
     * 老师课程页面未结束课程信息
     */
    public void getTeacherData() {
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just("")
                .map(new Function<String, Result<ClassTeacherHomePageBean>>() {
                    @Override
                    public Result<ClassTeacherHomePageBean> apply(String s) throws Exception {
                        return HttpClassApi.ins().getTeacherUnfinishedLessonHomeData(Login.getLoginId(VivaApplication.getAppContext()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherHomePageBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherHomePageBean> result) {
                        // The same success rule as the student summary: a body goes to
                        // setTeacherLessonData, no body to onEmpty, and everything else to
                        // onError.
                        if (null != result && result.getCode() == 0) {
                            ClassTeacherHomePageBean bean = result.getData();
                            if (null != bean) {
                                presenter.setTeacherLessonData(bean);
                            } else {
                                presenter.onEmpty();
                            }
                        } else presenter.onError();
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * 老师课程一个月的课程信息
     */
    public void getTeahcerMothData(String date) {
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just(date)
                .map(new Function<String, Result<ClassTeacherMonthBean>>() {
                    @Override
                    public Result<ClassTeacherMonthBean> apply(String date) throws Exception {
                        // The date string is sent unchanged. The lessonDate values in the answer
                        // become the keys that later lookups must match.
                        return HttpClassApi.ins().getTeacherUnfinishedLessonMonthData(Login.getLoginId(VivaApplication.getAppContext()), date);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Result<ClassTeacherMonthBean>, Result<ClassTeacherMonthBean>>() {
                    @Override
                    public Result<ClassTeacherMonthBean> apply(Result<ClassTeacherMonthBean> result) throws Exception {
                        if (null != result && result.getCode() == 0) {
                            ClassTeacherMonthBean bean = result.getData();
                            if (null != bean) {
                                // If monthRecords is null, this loop throws inside the map, RxJava
                                // routes the exception to the empty onError, and nothing reaches
                                // the presenter.
                                for (ClassMonthReocrdsBean classMonthReocrdsBean : bean.monthRecords) {
                                    if (null != classMonthReocrdsBean) {
                                        // Each record's lessonDate becomes a key; if two records
                                        // share a date, only the lessons of the later one are
                                        // kept.
                                        if (null != hashMap)
                                            hashMap.put(classMonthReocrdsBean.lessonDate, classMonthReocrdsBean.lessonRecords);
                                    }
                                }
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherMonthBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherMonthBean> result) {
                        // Only a code 0 answer with a body updates the calendar; other answers are
                        // ignored without a callback.
                        if (null != result && result.getCode() == 0) {
                            ClassTeacherMonthBean bean = result.getData();
                            if (null != bean) {
                                presenter.setMothData(bean.monthRecords);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * 学生课程一个月的课程信息
     */
    public void getStudentMothData(String date) {
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just(date)
                .map(new Function<String, Result<ClassStudentMonthBean>>() {
                    @Override
                    public Result<ClassStudentMonthBean> apply(String date) throws Exception {
                        // Same as the teacher month request, but against the student endpoint.
                        return HttpClassApi.ins().getStudentUnfinishedLessonMonthData(Login.getLoginId(VivaApplication.getAppContext()), date);
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<ClassStudentMonthBean>, Result<ClassStudentMonthBean>>() {
                    @Override
                    public Result<ClassStudentMonthBean> apply(Result<ClassStudentMonthBean> result) throws Exception {
                        if (null != result && result.getCode() == 0) {
                            ClassStudentMonthBean bean = result.getData();
                            if (null != bean) {
                                // The map is filled in the same way as for teachers, so both roles
                                // share one lookup table and the same overwrite rule.
                                for (ClassMonthReocrdsBean classMonthReocrdsBean : bean.monthRecords) {
                                    if (null != classMonthReocrdsBean) {
                                        if (null != hashMap)
                                            hashMap.put(classMonthReocrdsBean.lessonDate, classMonthReocrdsBean.lessonRecords);
                                    }
                                }
                            }
                        }
                        return result;
                    }
                })
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentMonthBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentMonthBean> result) {
                        if (null != result && result.getCode() == 0) {
                            ClassStudentMonthBean bean = result.getData();
                            if (null != bean) {
                                presenter.setMothData(bean.monthRecords);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * Maps a lessonDate string from month responses to that day's lessons. It is written on io
     * threads and read by getDateClassBean on the caller's thread.
     */
    private HashMap<String, ArrayList<ClassBean>> hashMap;

    public ArrayList<ClassBean> getDateClassBean(String date) {
        // A null or empty date returns null without a lookup, and so does a date whose month has
        // not been loaded, so callers get null whenever no lessons are known.
        if (null != hashMap && !StringUtil.isEmpty(date)) {
            return hashMap.get(date);
        }

        return null;
    }

    @Override
    public void clearNetWork() {

        // The map is cleared before the base cleanup, so lookups made after this call return null
        // until a month is loaded again.
        if (null != hashMap) {
            hashMap.clear();
        }

        super.clearNetWork();
    }
}
