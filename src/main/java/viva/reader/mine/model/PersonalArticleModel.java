/*
 * Loads a user's article tab one page at a time and keeps the paging timestamps ot and nt between
 * calls. getData resets or reuses them, requests the page on io, and reports on the main thread to
 * the PersonalArticlePresenter. Loading starts when subscribed and stops before any outcome is
 * reported.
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

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.mine.presenter.PersonalArticlePresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class PersonalArticleModel extends BaseModel {
    /**
     * ot and nt hold the oldest and newest timestamps from the last reply that carried data. Both
     * start at 0.
     */
    private long ot = 0;
    private long nt = 0;
    private PersonalArticlePresenter personalArticlePresenter;

    public PersonalArticleModel(BasePresenter basePresenter) {
        super(basePresenter);
        personalArticlePresenter = (PersonalArticlePresenter)basePresenter;
    }
    public  void  getData(final long mCommunityuid, final boolean isRefresh){
        if(disposable ==null){
            disposable=new CompositeDisposable();
        }
        Observable.just("").map(new Function<String, Result<TopicInfo>>() {
            @Override
            public Result<TopicInfo> apply(@NonNull String s) throws Exception {
                // A refresh zeroes both timestamps to fetch the first page. Loading more keeps the
                // previous ot and sends nt as 0. For example, after a reply with oldest timestamp
                // 500, the next non-refresh call sends ot=500 and nt=0.
                if (isRefresh) {
                    ot = 0;
                    nt = 0;
                } else {
                    nt = 0;
                }
                return new HttpHelper().getPersonalHomePageArticleTab(mCommunityuid,ot ,nt);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<TopicInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable.add(d);
                // startLoading runs on subscribe. stopLoading is the first call in both onNext and
                // onError, so loading always ends before a result is reported.
                personalArticlePresenter.startLoading();
            }

            @Override
            public void onNext(@NonNull Result<TopicInfo> result) {
                personalArticlePresenter.stopLoading();
                if(result!=null){
                    if(result.getCode()==0){
                        TopicInfo info=result.getData();
                        if(info!=null){
                            // The timestamps advance whenever info is non-null, even when its
                            // block list turns out to be null.
                            ot =info.getOldesttimestamp();
                            nt =info.getNewsttimestamp();
                            ArrayList<TopicBlock> blocks= info.getTopicBlockList();
                            // Code 0 with a null block list means no data. A null info, a non-zero
                            // code or a null result all lead to loadError.
                            if(blocks!=null){
                                personalArticlePresenter.loadSucceed(blocks);
                            } else{
                                personalArticlePresenter.loadNoData();
                            }
                        } else{
                            // 出错了
                            personalArticlePresenter.loadError();
                        }
                    } else{
                        // 出错了
                        personalArticlePresenter.loadError();
                    }
                }else{
                    // 出错了
                    personalArticlePresenter.loadError();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A thrown request is reported the same way as a bad reply.
                personalArticlePresenter.stopLoading();
                // 出错了
                personalArticlePresenter.loadError();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
