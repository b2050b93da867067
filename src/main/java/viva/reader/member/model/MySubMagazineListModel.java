/*
 * Loads the magazine list from getMySubMagList page by page for the MySubMagazineListPresenter.
 * getData sends the ot and nt cursors on the io scheduler. On the main thread it updates ot from
 * the response's oldest timestamp before handing the block list to the presenter. The cursors live
 * in the model, so successive calls depend on the previous successful response.
 */
package viva.reader.member.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.member.api.HttpApiVipMagazine;
import viva.reader.member.presenter.MySubMagazineListPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.Result;

public class MySubMagazineListModel extends BaseModel {
    private MySubMagazineListPresenter mySubMagazineListPresenter;

    public MySubMagazineListModel(BasePresenter basePresenter) {
        super(basePresenter);
        mySubMagazineListPresenter = (MySubMagazineListPresenter) basePresenter;
    }

    /**
     * Paging cursors sent with each request; ot is replaced with the oldest timestamp of each
     * successful response, while nt is reset to 0 before every request.
     */
    private long ot = 0;
    private long nt = 0;

    public void getData(boolean isLoadMore) {
        if (disposable == null)
            disposable = new CompositeDisposable();
        if (isLoadMore) {
            ot = 0;
            nt = 0;
        } else {
            nt = 0;
        }
        Observable.just("")
                .map(new Function<String, Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        return HttpApiVipMagazine.ins().getMySubMagList(ot, nt);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<TopicInfo>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable disposable) {
                        // Added to the inherited composite so disposing it cancels the request;
                        // called on the caller's thread before the request, so startLoading comes
                        // first.
                        MySubMagazineListModel.this.disposable.add(disposable);
                        mySubMagazineListPresenter.startLoading();
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<TopicInfo> topicInfoResult) {
                        mySubMagazineListPresenter.stopLoading();
                        if (topicInfoResult != null) {
                            int code = topicInfoResult.getCode();
                            if (code == 0) {
                                TopicInfo topicInfo = topicInfoResult.getData();
                                if (topicInfo != null) {
                                    // Stored before the block list is checked, so a response with
                                    // code 0 and a TopicInfo but no block list still moves the
                                    // cursor.
                                    ot = topicInfo.getOldesttimestamp();
                                    ArrayList<TopicBlock> topicBlockList = topicInfo.getTopicBlockList();
                                    // Code 0 with missing data or a missing block list gives
                                    // loadFail; a null result or non-zero code gives loadError, as
                                    // does any exception through onError.
                                    if (topicBlockList != null) {
                                        mySubMagazineListPresenter.loadSuccess(topicBlockList);
                                    } else {
                                        mySubMagazineListPresenter.loadFail();
                                    }
                                } else {
                                    mySubMagazineListPresenter.loadFail();
                                }
                            } else {
                                mySubMagazineListPresenter.loadError();
                            }
                        } else {
                            mySubMagazineListPresenter.loadError();
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // Exceptions leave ot unchanged, so the next call sends the same cursor.
                        mySubMagazineListPresenter.stopLoading();
                        mySubMagazineListPresenter.loadError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
