/*
 * Loads a page of topic blocks from the server and hands them to TopicListPresenter. Each request
 * sends the oldest timestamp saved from the last successful response, so the first call sends 0
 * and later calls continue from the previous page. The HTTP call runs on the io scheduler and the
 * result is handled on the main thread. Code 0 with data goes to succeed, missing data or list
 * goes to loadDataForNull, and anything else goes to loadError.
 */
package viva.reader.home.model;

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
import viva.reader.home.persenter.TopicListPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class TopicListModel extends BaseModel {
    /**
     * Updated only in succeed. It starts at 0, so the first request sends 0 as its cursor.
     */
    private long oldestTimestamp = 0;
    private long newestTimestamp = 0;
    private TopicListPresenter topicListPresenter;

    public TopicListModel(BasePresenter presenter) {
        super(presenter);
        topicListPresenter = (TopicListPresenter) presenter;
    }

    public void loadTopicData() {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        Observable.just("").map(new Function<String, Result<TopicInfo>>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                // oldestTimestamp is read on the io thread at call time. The second argument is
                // always 0L.
                return new HttpHelper().getTopicList(oldestTimestamp, 0L);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<TopicInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result<TopicInfo> topicInfoResult) {
                        // A non-zero code or a null result is reported as an error, not as empty
                        // data.
                        if (topicInfoResult != null && topicInfoResult.getCode() == 0) {
                            TopicInfo topicInfo = topicInfoResult.getData();
                            if (topicInfo != null) {
                                succeed(topicInfo);
                            } else {
                                topicListPresenter.loadDataForNull();
                            }
                        } else {
                            topicListPresenter.loadError();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Exceptions thrown by the HTTP call end here and are reported like a bad
                        // result code.
                        topicListPresenter.loadError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void succeed(TopicInfo topicInfo) {
        // Both timestamps are saved before the list is checked, so a response with no block list
        // still moves the cursor for the next request.
        oldestTimestamp = topicInfo.getOldesttimestamp();
        newestTimestamp = topicInfo.getNewsttimestamp();
        ArrayList<TopicBlock> topicList = topicInfo.getTopicBlockList();
        if (topicList == null) {
            topicListPresenter.loadDataForNull();
            return;
        }
        topicListPresenter.loadTopicListSuccess(topicList);

    }
}
