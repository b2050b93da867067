/*
 * Loads two data sets for one activity id on behalf of the logged-in user: the lesson reply data
 * and the next-lesson data for unfinished lessons. Each request reads the login id inside map, so
 * it runs on the io scheduler at subscribe time, and each result is delivered on the main thread.
 * getData sends every outcome to the presenter as data, empty or error. getNextClassData forwards
 * only successful codes and stays silent otherwise. Both subscriptions share the inherited
 * disposable, so one dispose cancels both.
 */
package viva.reader.classlive.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassTeacherLessonReplyBean;
import viva.reader.classlive.bean.ClassTeacherNextClassBean;
import viva.reader.classlive.presenter.ClassCourseListActivityPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;

public class ClassCourseListActivityModel extends BaseModel {
    private ClassCourseListActivityPresenter presenter;

    public ClassCourseListActivityModel(BasePresenter presenter) {
        super(presenter);
        // Any presenter that is not a ClassCourseListActivityPresenter makes this cast throw.
        this.presenter = (ClassCourseListActivityPresenter) presenter;
    }

    public void getData(long activityId) {
        // The composite is created once and shared with getNextClassData, so both requests are
        // cancelled together.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(activityId)
                .map(new Function<Long, Result<ClassTeacherLessonReplyBean>>() {
                    @Override
                    public Result<ClassTeacherLessonReplyBean> apply(Long aLong)
                            throws Exception {
                        // The login id is looked up when the request runs, not when getData is
                        // called, so a login change in between is picked up.
                        return HttpClassApi.ins().getTeacherLessonReplyData(Login.getLoginId(VivaApplication.getAppContext()), aLong);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherLessonReplyBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherLessonReplyBean> result) {
                        // Three outcomes: code 0 with data shows it, code 0 with null data shows
                        // the empty state, and a null result or non-zero code shows the error
                        // state.
                        if (result != null && result.getCode() == 0) {
                            if (result.getData() != null) {
                                presenter.setData(result.getData());
                            } else {
                                presenter.onEmpty();
                            }
                        } else {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown exception ends in the same error state as a bad code.
                        presenter.onError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void getNextClassData(long activityId) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(activityId)
                .map(new Function<Long, Result<ClassTeacherNextClassBean>>() {
                    @Override
                    public Result<ClassTeacherNextClassBean> apply(Long aLong)
                            throws Exception {
                        return HttpClassApi.ins().getTeacherUnfinishedLessonNextLessonData(Login.getLoginId(VivaApplication.getAppContext()), aLong);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherNextClassBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherNextClassBean> result) {
                        if (result != null && result.getCode() == 0) {
                            // On code 0 the data is passed even when it is null, so
                            // setNextClassData must accept null.
                            presenter.setNextClassData(result.getData());
                        }
                    }

                    // Failures of this secondary request leave the screen unchanged.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
