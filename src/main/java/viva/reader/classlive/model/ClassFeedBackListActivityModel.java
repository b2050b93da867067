/*
 * Fetches the student reply messages for one activity id on behalf of the logged-in user. The
 * request runs inside map on an io thread, and its result is turned on the main thread into one of
 * three presenter calls: data, empty or error. The subscription is kept in the inherited
 * disposable so it can be cancelled.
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
import viva.reader.classlive.bean.ClassTeacherLessonStudentReplyBean;
import viva.reader.classlive.presenter.ClassFeedBackListActivityPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;

public class ClassFeedBackListActivityModel extends BaseModel {
    private ClassFeedBackListActivityPresenter presenter;

    public ClassFeedBackListActivityModel(BasePresenter presenter) {
        super(presenter);
        // The cast throws unless a ClassFeedBackListActivityPresenter is passed.
        this.presenter = (ClassFeedBackListActivityPresenter) presenter;
    }


    public void getData(long activityId) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(activityId)
                .map(new Function<Long, Result<ClassTeacherLessonStudentReplyBean>>() {
                    @Override
                    public Result<ClassTeacherLessonStudentReplyBean> apply(Long aLong)
                            throws Exception {
                        // The login id comes from the application context at the moment the io
                        // thread runs this request.
                        return HttpClassApi.ins().getTeacherLessonStudentReplyMsgData(Login.getLoginId(VivaApplication.getAppContext()), aLong);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherLessonStudentReplyBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherLessonStudentReplyBean> result) {
                        // A code of 0 with data shows it, and a code of 0 without data shows the
                        // empty state; any other code or a null result is treated as an error.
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
                        // Exceptions such as network failures reach the same error state as a
                        // non-zero code.
                        presenter.onError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
