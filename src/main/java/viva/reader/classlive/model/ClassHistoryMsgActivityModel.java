/*
 * Loads the reply messages of one lesson for the logged-in user and sends a student's feedback
 * text to the teacher. Each is a one-shot network call made on an io thread, with its result
 * handed back on the Android main thread. Both calls add their observer to the shared disposable,
 * which is created on first use, so pending requests stay tied to that one container. History
 * results reach the presenter as data, empty or error, while feedback results always come back
 * through a single status callback.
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
import viva.reader.classlive.bean.ClassStudentLessonReplyMsgBean;
import viva.reader.classlive.presenter.ClassHistoryMsgActivityPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;

public class ClassHistoryMsgActivityModel extends BaseModel {

    public ClassHistoryMsgActivityModel(BasePresenter presenter) {
        super(presenter);
        // The presenter is cast once here so the callbacks can reach the history-specific methods;
        // a presenter of any other type makes the constructor throw ClassCastException.
        this.presenter = (ClassHistoryMsgActivityPresenter) presenter;
    }

    private ClassHistoryMsgActivityPresenter presenter;

    /**
     * Only code 0 counts as success: a non-null body goes to setData and a null body to onEmpty,
     * while a null result, any other code or a thrown exception all end in onError.
     */
    public void getData(long lessonId) {
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just(lessonId)
                .map(new Function<Long, Result<ClassStudentLessonReplyMsgBean>>() {
                    @Override
                    public Result<ClassStudentLessonReplyMsgBean> apply(Long lessonId) throws Exception {
                        // The login id is read when the request runs on the io thread, not when
                        // getData is called. A null return here would make RxJava raise an
                        // exception, so it would arrive in onError rather than onNext.
                        return HttpClassApi.ins().getStudentLessonReplyMsgData(Login.getLoginId(VivaApplication.getAppContext()), lessonId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentLessonReplyMsgBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentLessonReplyMsgBean> result) {
                        if (null != result && result.getCode() == 0) {
                            if (null != result.getData()) {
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
                        presenter.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * 学生向老师发送反馈消息，失败时以 code -1 回传原内容
     */
    public void sendCommentTeahcerContent(String content, long lessonId) {
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just(content)
                .map(new Function<String, Result<String>>() {
                    @Override
                    public Result<String> apply(String content) throws Exception {
                        return HttpClassApi.ins().studentFeedBackMsg(Login.getLoginId(VivaApplication.getAppContext()), lessonId, content);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<String>>() {
                    @Override
                    public void onNext(Result<String> result) {
                        // The server result is passed on unchanged, whatever its code, so the
                        // presenter decides what counts as success.
                        presenter.sendCommentTeacherContentStatus(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown error is turned into a result with code -1 that carries the
                        // unsent content as its data, so the presenter gets failures through the
                        // same callback as server replies.
                        Result<String> result = new Result<>();
                        result.setData(content);
                        result.setCode(-1);
                        presenter.sendCommentTeacherContentStatus(result);
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

}
