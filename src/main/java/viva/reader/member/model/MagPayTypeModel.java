/*
 * Loads one page of magazine data by URL for the MagPayTypePresenter, passing the load-more flag
 * through so the presenter can tell a refresh from a next page. The request runs on the io
 * scheduler through HttpHelper.getMagazineType, and results arrive on the Android main thread,
 * ending in onSuccessData or onError.
 */
package viva.reader.member.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.member.presenter.MagPayTypePresenter;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class MagPayTypeModel extends BaseModel {

    private MagPayTypePresenter presenter;

    public MagPayTypeModel(BasePresenter basePresenter) {
        super(basePresenter);
        presenter = (MagPayTypePresenter) basePresenter;
    }

    /**
     * Observable.just rejects a null url with NullPointerException before anything is subscribed;
     * nt and ot are forwarded to getMagazineType after type, in the order ot, nt.
     */
    public void loadMagList(String url, boolean isLoadMore, long nt, long ot, int type){
        if(disposable == null) disposable = new CompositeDisposable();
        Observable.just(url).map(new Function<String, Result<TopicInfo>>() {
            @Override
            public Result<TopicInfo> apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                return new HttpHelper().getMagazineType(s, type, ot, nt);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<TopicInfo>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        // Registers the subscription with the inherited composite so disposing it
                        // cancels the request.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<TopicInfo> topicInfoResult) {
                        presenter.stopLoading();
                        // Success needs both code 0 and non-null data; a null result, any other
                        // code, or null data all route to onError with the same isLoadMore flag.
                        if(topicInfoResult != null && topicInfoResult.getCode() == 0){
                            TopicInfo data = topicInfoResult.getData();
                            if(data == null){
                                presenter.onError(isLoadMore);
                                return;
                            }
                            presenter.onSuccessData(data, isLoadMore);
                        } else {
                            presenter.onError(isLoadMore);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        presenter.stopLoading();
                        presenter.onError(isLoadMore);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
