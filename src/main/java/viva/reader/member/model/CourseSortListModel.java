/*
 * Fetches every course sort category for the CourseSortListPresenter, running the HTTP call on the
 * io scheduler and delivering the result on the Android main thread. getAllSortData calls
 * startLoading when subscribed and stopLoading when a result or error arrives. It then calls
 * either loadSuccess with the list or loadError. The subscription joins the composite disposable
 * inherited from BaseModel.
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
import viva.reader.member.presenter.CourseSortListPresenter;
import viva.reader.network.Result;

public class CourseSortListModel extends BaseModel {
    private CourseSortListPresenter courseSortListPresenter;

    public CourseSortListModel(BasePresenter basePresenter) {
        super(basePresenter);
        // Cast once here; a presenter of another type fails construction with ClassCastException.
        courseSortListPresenter = (CourseSortListPresenter) basePresenter;
    }

    public void getAllSortData() {
        if (disposable == null)
            disposable = new CompositeDisposable();
        Observable.just("")
                .map(new Function<String, Result<List<SortAndTagBean>>>() {
                    @Override
                    public Result apply(@io.reactivex.annotations.NonNull String s) {
                        return HttpApiVipCourse.ins().getCourseAllSort();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<SortAndTagBean>>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable disposable) {
                        // Registering the subscription lets disposal of the shared composite
                        // cancel the request; this runs on the caller's thread before the request,
                        // so startLoading comes first.
                        CourseSortListModel.this.disposable.add(disposable);
                        courseSortListPresenter.startLoading();
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<List<SortAndTagBean>> listResult) {
                        courseSortListPresenter.stopLoading();
                        if (listResult != null) {
                            int code = listResult.getCode();
                            if (code == 0) {
                                List<SortAndTagBean> data = listResult.getData();
                                // An empty or null list counts as an error here, so the presenter
                                // only sees loadSuccess with at least one sort. Example: code 0
                                // with an empty list yields loadError.
                                if (data != null && !data.isEmpty()) {
                                    courseSortListPresenter.loadSuccess(data);
                                } else {
                                    courseSortListPresenter.loadError();
                                }
                            } else {
                                courseSortListPresenter.loadError();
                            }
                        } else {
                            courseSortListPresenter.loadError();
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // Exceptions from the HTTP call end here with the same stopLoading then
                        // loadError pair as a bad response.
                        courseSortListPresenter.stopLoading();
                        courseSortListPresenter.loadError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
