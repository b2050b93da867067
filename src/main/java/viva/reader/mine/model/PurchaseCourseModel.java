/*
 * Loads the list of purchased courses or videos for the id of the given Subscription through
 * HttpApiPurchased, keeping ot/nt paging timestamps between calls. The request runs on io, and the
 * PurchaseCoursePresenter receives refresh, empty, error or success callbacks on the main thread.
 */
package viva.reader.mine.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.mine.api.HttpApiPurchased;
import viva.reader.mine.presenter.PurchaseCoursePresenter;
import viva.reader.network.Result;

/**
 * 类说明：已经购买的课程
 */
public class PurchaseCourseModel extends BaseModel {
    /**
     * ot and nt hold the oldest and newest timestamps from the last successful page. Both start at
     * 0.
     */
    private long ot = 0;
    private long nt = 0;
    private PurchaseCoursePresenter purchaseCoursePresenter;

    public PurchaseCourseModel(BasePresenter basePresenter) {
        super(basePresenter);
        purchaseCoursePresenter = (PurchaseCoursePresenter) basePresenter;
    }

    public void initData(final Subscription currentSubscription, final boolean isPullToRefresh) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        Observable.just(currentSubscription).map(new Function<Subscription, Result<TopicInfo>>() {
            @Override
            public Result<TopicInfo> apply(@NonNull Subscription currentSubscription) throws Exception {
                // A pull-to-refresh zeroes both timestamps. Any other call keeps ot and sends nt
                // as 0, so the previous oldest timestamp selects the next page.
                if (isPullToRefresh) {
                    ot = 0;
                    nt = 0;
                } else {
                    nt = 0;
                }
                return HttpApiPurchased.ins().getPurchaseCourseOrVideoList(currentSubscription.getId(), ot, nt);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<TopicInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable.add(d);
                // The refresh view is shown on subscribe and hidden at the start of onNext.
                // onError reports through onError only.
                purchaseCoursePresenter.showRefreshView();
            }

            @Override
            public void onNext(@NonNull Result<TopicInfo> result) {
                purchaseCoursePresenter.hiddenRefreshView();
                if (result != null && result.getCode() == 0) {
                    TopicInfo info = result.getData();
                    // Code 0 with a null info or a null block list shows the empty view. Any other
                    // code, or a null result, shows the error view.
                    if (info != null && info.getTopicBlockList() != null) {
                        succeed(info);
                    } else {
                        purchaseCoursePresenter.loadEmptyView();
                    }
                } else {
                    purchaseCoursePresenter.loadErrorView();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                purchaseCoursePresenter.onError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The timestamps are saved only here, after a reply with a non-null block list. An empty reply
     * or an error leaves them unchanged for the next call.
     */
    private void succeed(TopicInfo info) {
        ot = info.getOldesttimestamp();
        nt = info.getNewsttimestamp();
        purchaseCoursePresenter.loadSuccess(info);
    }
}
