/*
 * Fetches the recorded course list one page at a time, 20 records per request, for the list
 * screen. A loading flag keeps only one request in flight. currentPage advances only after a page
 * that has records arrives, so the next getData call asks for the following page. On the first
 * page an empty answer leads to the empty state and a failed answer to the error state. On later
 * pages an empty answer shows the footer, and a non-zero code gives no callback.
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
import viva.reader.classlive.bean.ClassRecordingCourseListBean;
import viva.reader.classlive.presenter.ClassListActivityPresenter;
import viva.reader.network.Result;

public class ClassListActivityModel extends BaseModel {

    private ClassListActivityPresenter presenter;
    private int pageSize = 20;
    /**
     * Pages are counted from 1, and the value is the page the next request will ask for; after
     * pages 1 and 2 have loaded it is 3.
     */
    private int currentPage = 1;
    private boolean loading;

    public ClassListActivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassListActivityPresenter) presenter;
    }

    public void getData() {
        // A call while a page is still loading is dropped, so no page is requested twice.
        if (loading) {
            return;
        }
        loading = true;
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable
                .just("")
                .map(new Function<String, Result<ClassRecordingCourseListBean>>() {
                    @Override
                    public Result<ClassRecordingCourseListBean> apply(String s) throws Exception {
                        return HttpClassApi.ins().getClassRecordingCourseListData(pageSize, currentPage);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassRecordingCourseListBean>>() {
                    @Override
                    public void onNext(Result<ClassRecordingCourseListBean> result) {
                        // The flag is cleared before any branch, so every delivered result, failed
                        // ones included, allows the next request.
                        loading = false;
                        if (null != result) {
                            if (result.getCode() == 0) {
                                if (null != result.getData() && null != result.getData().records) {
                                    presenter.setData(result.getData());
                                    currentPage++;
                                } else {
                                    // An empty first page means there are no courses at all, while
                                    // an empty later page marks the end of the list; for example,
                                    // page 3 returning no records after two full pages shows the
                                    // footer.
                                    if (1 == currentPage)
                                        presenter.onEmpty();
                                    else presenter.setFootView();
                                }
                            } else {
                                if (1 == currentPage)
                                    presenter.onError();
                            }
                        } else {
                            if (1 == currentPage)
                                presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This path does not check the page number, so an exception while loading
                        // page 2 still reaches presenter.onError, unlike a non-zero code on that
                        // page.
                        loading = false;
                        presenter.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }
}
