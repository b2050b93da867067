/*
 * Adds, on top of the inherited feed loading, a single video's detail request for
 * VideoListPresenter. The request runs on the io scheduler, and the presenter is then called on
 * the main thread. Success goes to setSimpleVideoMsg, while failure or an exception goes to
 * initDataFail. The subscription joins the inherited disposable container.
 */
package viva.reader.shortvideo.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BasePresenter;
import viva.reader.home.model.FeedModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.shortvideo.presenter.VideoListPresenter;

public class VideoListModel extends FeedModel {

    public VideoListModel(BasePresenter presenter) {
        super(presenter);
    }

    /**
     * Delegates unchanged to FeedModel, so feed paging behaves exactly as in the parent.
     */
    @Override
    public void initData(Subscription subscription, boolean loadMore, boolean hasLoadFirst, boolean isSplashShow) {
        super.initData(subscription, loadMore, hasLoadFirst, isSplashShow);
    }

    /**
     * 获取视频详情数据
     */
    public void getSimpleData(final String topicId){
        // Created lazily because FeedModel may not have made the container yet.
        if(disposable==null){
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(topicId)
                .map(new Function<String, Result<TopicItem>>() {
                    @Override
                    public Result<TopicItem> apply(String s) throws Exception {
                        return new HttpHelper().getSimpleVideoMsg(s);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<TopicItem>>() {
                    @Override
                    public void onNext(Result<TopicItem> result) {
                        // Code 0 passes the data on even if it is null; the presenter behind
                        // basePresenter must be a VideoListPresenter, or the cast throws.
                        if(result!=null&&result.getCode()==0){
                            ((VideoListPresenter)basePresenter).setSimpleVideoMsg(result.getData());
                        }else{
                            //加载失败
                            ((VideoListPresenter)basePresenter).initDataFail();
                        }
                    }

                    // Network or parsing exceptions end in the same failure callback as a non-zero
                    // code.
                    @Override
                    public void onError(Throwable e) {
                        //加载失败
                        ((VideoListPresenter)basePresenter).initDataFail();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

}
