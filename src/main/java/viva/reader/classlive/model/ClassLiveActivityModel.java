/*
 * Drives the live classroom for one lesson. It fetches the room details, fills in the current
 * user's id, role flags and room token, and then asks the presenter to log in with that id and
 * token. Entering and leaving pick the teacher or student endpoint from the isTeacher argument and
 * discard the server's answer. These three asynchronous calls share the disposable, which is
 * created on first use. The raise-hand request is sent directly on the calling thread, and only
 * for users who are not teachers.
 */
package viva.reader.classlive.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassRoomMessageBean;
import viva.reader.classlive.bean.ClassRoomTokenBean;
import viva.reader.classlive.presenter.ClassLiveActivityPresenter;
import viva.reader.network.Result;
import viva.reader.util.LoginUtil;

public class ClassLiveActivityModel extends BaseModel {

    public ClassLiveActivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassLiveActivityPresenter) presenter;
    }

    private ClassLiveActivityPresenter presenter;

    /**
     * 得到房间信息
     */
    public void getRoomMsg(long lessonId) {
        // Two requests run one after the other on io threads, room details first and then the room
        // token, before the presenter is asked to log in on the main thread.
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just(lessonId)
                .map(new Function<Long, Result<ClassRoomMessageBean>>() {
                    @Override
                    public Result<ClassRoomMessageBean> apply(Long lessonId) throws Exception {
                        return HttpClassApi.ins().getLessonStudentsMsg(lessonId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Result<ClassRoomMessageBean>, Result<ClassRoomMessageBean>>() {
                    @Override
                    public Result<ClassRoomMessageBean> apply(Result<ClassRoomMessageBean> classRoomMessageBeanResult) throws Exception {
                        if (null != classRoomMessageBeanResult && classRoomMessageBeanResult.getCode() == 0) {
                            ClassRoomMessageBean bean = classRoomMessageBeanResult.getData();
                            if (null != bean) {
                                bean.setUserId(LoginUtil.getLoginId());
                                bean.setTeacher(LoginUtil.getUserIsTeacher());
                                bean.setStudent(LoginUtil.getUserIsStudent());

                                // The token request uses the room id from the first response, not
                                // the lesson id, so it can only start after the room details
                                // arrive. A failed or empty token answer leaves the token unset,
                                // but the bean is still handed to the presenter.
                                Result<ClassRoomTokenBean> tokenData = HttpClassApi.ins().getInLiveRoomSign(bean.id);
                                if (null != tokenData && tokenData.getCode() == 0 && null != tokenData.getData()) {
                                    bean.setToken(tokenData.getData().userToken);
                                }
                                // setBean is called here on the io thread, before the result is
                                // emitted, so the presenter already holds the bean by the time
                                // login runs on the main thread.
                                presenter.setBean(bean);
                            }
                        }
                        return classRoomMessageBeanResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassRoomMessageBean>>() {
                    @Override
                    public void onNext(Result<ClassRoomMessageBean> classRoomMessageBeanResult) {
                        // Login happens only for code 0 with a bean present; other codes and
                        // thrown errors end without any presenter callback, because onError is
                        // empty.
                        if (null != classRoomMessageBeanResult && classRoomMessageBeanResult.getCode() == 0) {
                            ClassRoomMessageBean bean = classRoomMessageBeanResult.getData();
                            if (null != bean) {
                                // The user id is sent as its decimal string, and the token is null
                                // when the token request did not succeed.
                                presenter.login(String.valueOf(bean.getUserId()), bean.getToken());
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

    public void inRoom(long lessonId, boolean isTeacher) {
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just(lessonId)
                .map(new Function<Long, Result>() {
                    @Override
                    public Result apply(Long lessonId) throws Exception {
                        // The endpoint is chosen on the io thread from the isTeacher value
                        // captured when inRoom was called, and the login id is read at that same
                        // moment.
                        if (isTeacher) {
                            return HttpClassApi.ins().getTeahcerIntoLiveRoomData(LoginUtil.getLoginId(), lessonId);
                        } else {
                            return HttpClassApi.ins().getStudentIntoLiveRoomData(LoginUtil.getLoginId(), lessonId);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result result) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public void outRoom(long lessonId, boolean isTeacher) {
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just(lessonId)
                .map(new Function<Long, Result>() {
                    @Override
                    public Result apply(Long lessonId) throws Exception {
                        // Same choice as for entering: the teacher or student exit endpoint, with
                        // the login id read when the request runs.
                        if (isTeacher) {
                            return HttpClassApi.ins().getTeahcerExitLiveRoomData(LoginUtil.getLoginId(), lessonId);
                        } else {
                            return HttpClassApi.ins().getStudentExitLiveRoomData(LoginUtil.getLoginId(), lessonId);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result result) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * 学生举手，老师不发送
     */
    public void upHander(long lessonId) {
        // The role is read from LoginUtil rather than passed in. The request runs synchronously on
        // whatever thread calls this method, and its result is not used.
        if (!LoginUtil.getUserIsTeacher()) {
            HttpClassApi.ins().getStudentUpHandliveRoomData(LoginUtil.getLoginId(), lessonId);
        }
    }
}
