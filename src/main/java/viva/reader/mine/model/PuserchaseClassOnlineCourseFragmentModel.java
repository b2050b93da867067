/*
 * Loads the logged-in user's class courses one page at a time and hands each page to its
 * presenter. getData runs the request on an IO thread, using a shared page counter that a refresh
 * resets to 1, and delivers the reply on the main thread. currentPage advances only after a page
 * arrives with data. Once hasData is set, later failures and empty replies are no longer shown as
 * error or empty states.
 */
package viva.reader.mine.model;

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
import viva.reader.classlive.bean.ClassStudentCourseListBean;
import viva.reader.meta.Login;
import viva.reader.mine.presenter.PuserchaseClassOnlineCourseFragmentPresenter;
import viva.reader.network.Result;

public class PuserchaseClassOnlineCourseFragmentModel extends BaseModel {
    /**
     * Fixed page size sent with every request.
     */
    private int pageSize=20;
    /**
     * 1-based page for the next request: the first load asks for page 1, a reply with data moves
     * it to 2, and getData(true) sets it back to 1.
     */
    private int currentPage=1;
    private PuserchaseClassOnlineCourseFragmentPresenter presenter;
    /**
     * Set after the first page with data and never cleared in this class, so from then on onError
     * and onEmpty are not called.
     */
    private boolean hasData;

    public PuserchaseClassOnlineCourseFragmentModel(BasePresenter basePresenter){
        super(basePresenter);
        presenter=(PuserchaseClassOnlineCourseFragmentPresenter) basePresenter;
    }

    public void getData(boolean isRefresh){
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(isRefresh)
                .map(new Function<Boolean, Result<ClassStudentCourseListBean>>() {
                    @Override
                    public Result<ClassStudentCourseListBean> apply(Boolean aBoolean) throws Exception {
                        if(aBoolean){
                            // Reset inside map, on the IO thread, just before the request that
                            // reads it.
                            currentPage = 1;
                        }
                        return HttpClassApi.ins().getStudentCourseList(Login.getLoginId(
                                VivaApplication.getAppContext()), pageSize, currentPage);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentCourseListBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentCourseListBean> result) {
                        // A non-zero code is handled the same way as a missing result.
                        if (result == null || result.getCode() != 0) {
                            if (!hasData) {
                                presenter.onError();
                            }
                        } else {
                            if (result.getData() != null) {
                                hasData = true;
                                presenter.setData(result.getData());
                                // Advanced only here, so a failed or empty reply leaves the same
                                // page to be requested again.
                                currentPage++;
                            } else {
                                if (!hasData) {
                                    presenter.onEmpty();
                                }
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        if (!hasData) {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public int getCurrentPage(){
        return currentPage;
    }
}
