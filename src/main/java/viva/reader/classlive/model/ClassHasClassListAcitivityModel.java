/*
 * Pages through finished lessons for the logged-in user, with one request for students and one for
 * teachers, at 20 items per page. Both requests share currentPage and hasData, so alternating
 * between them in one model instance continues from the other's page number. After each successful
 * page, currentPage becomes the server's page plus one, and hasData turns true. The presenter uses
 * the hasData flag to tell a first load from a later page. Errors reach the presenter only while
 * nothing has loaded yet, so a failing later page leaves the shown list in place.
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
import viva.reader.classlive.bean.ClassStudentFinishedLessonBean;
import viva.reader.classlive.bean.ClassTeacherFinishedLessonBean;
import viva.reader.classlive.presenter.ClassHasClassListAcitivityPresenter;
import viva.reader.network.Result;
import viva.reader.util.LoginUtil;

public class ClassHasClassListAcitivityModel extends BaseModel {
    private ClassHasClassListAcitivityPresenter presenter;
    /**
     * Sent unchanged with every request of either kind.
     */
    private int pageSize = 20;
    /**
     * The 1-based page the next request will ask for.
     */
    private int currentPage = 1;
    /**
     * Stays false until the first page with non-null data has been delivered; after that, failures
     * are no longer reported.
     */
    private boolean hasData;

    public ClassHasClassListAcitivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassHasClassListAcitivityPresenter) presenter;
    }

    //获取已完成的课程列表（学生）
    public void getStudentFinishedLessonData() {
        if (disposable == null) {
            // The composite is shared by both request kinds, so disposing it stops whichever page
            // load is running.
            disposable = new CompositeDisposable();
        }
        // The 0L item is ignored; it only lets map run the request on the io scheduler.
        disposable.add(Observable.just(0l)
                .map(new Function<Long, Result<ClassStudentFinishedLessonBean>>() {
                    @Override
                    public Result<ClassStudentFinishedLessonBean> apply(Long aLong)
                            throws Exception {
                        // currentPage is read when map executes on the io thread, so it reflects
                        // the last page received before then.
                        return HttpClassApi.ins().getStudentFinishedLessonData(LoginUtil.getLoginId(), pageSize, currentPage);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentFinishedLessonBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentFinishedLessonBean> result) {
                        if (result != null && result.getCode() == 0) {
                            if (result.getData() != null) {
                                // hasData is passed before it is set, so the first page arrives
                                // with false and every later page arrives with true.
                                presenter.setStudentFinishedLessonData(result.getData(), hasData);
                                // Example: the first request asks for page 1, the server answers
                                // with currentPage 1, and the next request asks for page 2.
                                currentPage = result.getData().currentPage + 1;
                                hasData = true;
                            }
                        } else {
                            // Code 0 with null data does nothing at all, and a bad code is shown
                            // only before the first page has loaded.
                            if (!hasData) {
                                presenter.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Once a page is shown, an exception while loading more is silently
                        // ignored.
                        if (!hasData) {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    //获取已完成的课程列表 (老师)
    public void getTeacherFinishedLessonData() {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(0l)
                .map(new Function<Long, Result<ClassTeacherFinishedLessonBean>>() {
                    @Override
                    public Result<ClassTeacherFinishedLessonBean> apply(Long aLong)
                            throws Exception {
                        // This uses the same pageSize and currentPage as the student request.
                        return HttpClassApi.ins().getTeacherfinishLessonData(LoginUtil.getLoginId(), pageSize, currentPage);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherFinishedLessonBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherFinishedLessonBean> result) {
                        if (result != null && result.getCode() == 0) {
                            if (result.getData() != null) {
                                presenter.setTeacherFinishedLessonData(result.getData(), hasData);
                                // The page number advances from the server's currentPage, not from
                                // the requested page, so the server decides the sequence.
                                currentPage = result.getData().currentPage + 1;
                                hasData = true;
                            }
                        } else {
                            if (!hasData) {
                                presenter.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!hasData) {
                            // As for students, only a failure before the first page reaches the
                            // presenter.
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Returns the page the next request will ask for, which is one past the last page received, or
     * 1 before any page has loaded.
     */
    public int getCurrentPage() {
        return currentPage;
    }
}
