/*
 * Loads one page of a user's album list. getData sends the uid and the ot/nt pair the caller
 * supplies on io, then reports on the main thread to the PersonalAlbumSetPresenter. The isLoadMore
 * flag picks between refresh callbacks and load-more callbacks. This model keeps no paging state,
 * so the caller must track the timestamps between pages.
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
import viva.reader.meta.topic.TopicInfo;
import viva.reader.mine.presenter.PersonalAlbumSetPresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

/**
 * 类说明：个人主页专辑Model
 */
public class PersonalAlbumSetModel extends BaseModel {

    /**
     * Same object as basePresenter, cast in the constructor; any other presenter type throws
     * ClassCastException there.
     */
    private PersonalAlbumSetPresenter personalAlbumSetPresenter;
    public PersonalAlbumSetModel(BasePresenter basePresenter) {
        super(basePresenter);
        personalAlbumSetPresenter = (PersonalAlbumSetPresenter)basePresenter;
    }

    /**
     * @param isLoadMore 是否加载更多
     */
    public void getData(final boolean isLoadMore, final long mCommunityUid, final long ot,final long nt){
        if(disposable==null){
            disposable=new CompositeDisposable();
        }
        Observable.just("").map(new Function<String, Result<TopicInfo>>() {
            @Override
            public Result<TopicInfo> apply(@NonNull String s) throws Exception {
                // Blocking request on the io thread; ot and nt are passed through unchanged.
                return new HttpHelper().getRecordSetTab(mCommunityUid,ot,nt);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<TopicInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onNext(@NonNull Result<TopicInfo> result) {
                // On a refresh the header spinner stops before the result is examined, so it stops
                // for every refresh outcome in onNext.
                if (!isLoadMore) {
                    personalAlbumSetPresenter.stopSpinning();// 刷新头部要停止刷新
                }
                // Outcome table. Code 0 with data calls loadSucceed or loadMoreSucceed. Code 0
                // with null data calls showEmptyView or cannotLoadMore. Any other code, or a null
                // result, calls showConnectionFailedView or loadMoreFail.
                if(result!=null && result.getCode()==0){
                    TopicInfo info=result.getData();
                    if(info !=null){
                        if (isLoadMore) {
                            personalAlbumSetPresenter.loadMoreSucceed(info);
                        } else {
                            personalAlbumSetPresenter.loadSucceed(info);
                        }
                    }else{
                        if(isLoadMore){
                            personalAlbumSetPresenter.cannotLoadMore();
                        }else {
                            personalAlbumSetPresenter.showEmptyView();
                        }
                    }

                }else{
                    if (isLoadMore) {
                        personalAlbumSetPresenter.loadMoreFail();
                    } else {
                        personalAlbumSetPresenter.showConnectionFailedView();
                    }
                }
            }


            @Override
            public void onError(@NonNull Throwable e) {
                // onNext never ran, so on a refresh the spinner is stopped here as well, after the
                // failure view is shown.
                if (isLoadMore) {
                    personalAlbumSetPresenter.loadMoreFail();
                } else {
                    personalAlbumSetPresenter.showConnectionFailedView();
                    personalAlbumSetPresenter.stopSpinning();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
