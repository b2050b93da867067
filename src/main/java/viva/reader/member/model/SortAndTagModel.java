/*
 * Fetches the course sort list and the course tag list for the SortAndTagPresenter through two
 * independent requests. Each method runs its HTTP call on the io scheduler and delivers on the
 * Android main thread. It calls loadSortSuccess or loadTagSuccess only when the response has code
 * 0 and a non-null list. Both subscriptions join the composite inherited from BaseModel, and
 * neither method touches the loading indicators.
 */
package viva.reader.member.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.member.api.HttpApiVipCourse;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.presenter.SortAndTagPresenter;
import viva.reader.network.Result;

public class SortAndTagModel extends BaseModel {
    private SortAndTagPresenter sortAndTagPresenter;

    public SortAndTagModel(BasePresenter basePresenter) {
        super(basePresenter);
        sortAndTagPresenter = (SortAndTagPresenter) basePresenter;
    }

    /**
     * Can be called together with initTagData; the two requests share only the composite, and
     * their callbacks may arrive in either order.
     */
    public void initSortData() {
        // Lazy creation here and in initTagData lets either method run first.
        if (disposable == null)
            disposable = new CompositeDisposable();
        Observable.just("")
                .map(new Function<String, Result<List<SortAndTagBean>>>() {
                    @Override
                    public Result<List<SortAndTagBean>> apply(@io.reactivex.annotations.NonNull String s) {
                        return HttpApiVipCourse.ins().getCourseAllSort();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<SortAndTagBean>>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable disposable) {
                        // Registering lets disposal of the shared composite cancel this request.
                        SortAndTagModel.this.disposable.add(disposable);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<List<SortAndTagBean>> listResult) {
                        // An empty list still counts as success here and is passed on; a null
                        // result, non-zero code or null list ends without any presenter callback.
                        if (listResult != null) {
                            int code = listResult.getCode();
                            if (code == 0) {
                                List<SortAndTagBean> list = listResult.getData();
                                if (list != null) {
                                    sortAndTagPresenter.loadSortSuccess(list);
                                }
                            }
                        }
                    }

                    // Failures of the sort request end here without notifying the presenter.
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Mirrors initSortData but calls getCourseAllTag and reports through loadTagSuccess.
     */
    public void initTagData() {
        if (disposable == null)
            disposable = new CompositeDisposable();
        Observable.just("")
                .map(new Function<String, Result<List<SortAndTagBean>>>() {
                    @Override
                    public Result<List<SortAndTagBean>> apply(@io.reactivex.annotations.NonNull String s) {
                        return HttpApiVipCourse.ins().getCourseAllTag();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<SortAndTagBean>>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable disposable) {
                        // Joins the same composite as the sort request, so one dispose cancels
                        // both.
                        SortAndTagModel.this.disposable.add(disposable);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<List<SortAndTagBean>> listResult) {
                        if (listResult != null) {
                            int code = listResult.getCode();
                            if (code == 0) {
                                List<SortAndTagBean> list = listResult.getData();
                                // Same rule as the sort list: code 0 with a non-null list, empty
                                // or not, reaches loadTagSuccess.
                                if (list != null) {
                                    sortAndTagPresenter.loadTagSuccess(list);
                                }
                            }
                        }
                    }

                    // Tag request failures, like sort ones, produce no presenter call.
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
