/*
 * Fetches the a cappella player-and-works list for a time window and type on an IO thread and
 * hands the outcome to the rank presenter on the main thread. getData creates the inherited
 * CompositeDisposable on first use and adds the subscription to it, so clearing that container can
 * cancel a pending request. A result with code 0 delivers its data through setData. A null result,
 * any other code, or a thrown error all end in initDataFail.
 */
package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.persenter.AcappellaRankFragmentPresenter;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class AcappellaRankFragmentModel extends BaseModel {

    public AcappellaRankFragmentModel(BasePresenter basePresenter) {
        super(basePresenter);
    }

    public void getData(final long oldtimestamp, final long neweststamp, final int type) {

        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The empty string only seeds the chain, so the blocking HttpHelper call inside map runs
        // on the IO scheduler rather than on the caller's thread.
        disposable.add(Observable.just("").map(new Function<String, Result<TopicInfo>>() {
            @Override
            public Result<TopicInfo> apply(String s) throws Exception {

                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.getAcappellaPlayerAndWorksList(oldtimestamp, neweststamp,type);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(new DisposableObserver<Result<TopicInfo>>() {
                    @Override
                    public void onNext(Result<TopicInfo> topicInfoResult) {

                        // Code 0 is the only success case here.
                        if (topicInfoResult != null && topicInfoResult.getCode() == 0) {

                            TopicInfo topicInfo = topicInfoResult.getData();
                            ((AcappellaRankFragmentPresenter) basePresenter).setData(topicInfo);

                        } else {
                            ((AcappellaRankFragmentPresenter) basePresenter).initDataFail();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ((AcappellaRankFragmentPresenter) basePresenter).initDataFail();

                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }
}
