/*
 * Runs the search request for the result list and bumps vote counts in the list already shown.
 * getData encodes the key, fetches one page off the main thread while a progress dialog is up, and
 * hands the outcome to SearchResultExPresenter as success or fail. page is shared state that moves
 * forward only on success. notify272TemplateData walks the adapter's data on an io thread and
 * edits matching items in place. Both methods add their subscriptions to the inherited disposable,
 * so they can be cancelled together.
 */
package viva.reader.serch.activity.model;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.home.model.FeedModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.serch.activity.presenter.SearchResultExPresenter;
import viva.reader.widget.ToastUtils;

public class SearchResultExModel extends FeedModel {
    /**
     * Zero-based page sent with the next request; onNext advances it only after a response with
     * code 0 and data, so a failed request leaves it unchanged and the next call asks for the same
     * page again.
     */
    private int page = 0;
    private int size = 20;
    private SearchResultExPresenter presenter;
    public SearchResultExModel(BasePresenter presenter) {
        super(presenter);
        // A typed reference, so the callbacks can call success and fail on
        // SearchResultExPresenter.
        this.presenter = (SearchResultExPresenter) presenter;
    }
    public void getData(String key, final Context context, final boolean isLoadMore,int template) {
        // The inherited container is created on first use, so whichever method runs first can add
        // to it.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The first subscribeOn decides where the map runs, so the request goes on an io thread.
        // The later subscribeOn(mainThread) makes doOnSubscribe show the dialog on the main
        // thread, and observeOn brings the result back there.
        disposable.add(Observable.just(key).map(new Function<String, Result<TopicInfo>>() {
            @Override
            public Result<TopicInfo> apply(String key) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                // Encoded as UTF-8 form data before sending, so "a b" becomes "a+b". An exception
                // here or from the request ends in onError.
                key = URLEncoder.encode(key, "UTF-8");
                return httpHelper.getNewSearchData(key, page, size,template);
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                VivaApplication.config.showDialogP(R.string.search_now, context);
            }

        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<TopicInfo>>() {
            @Override
            public void onNext(Result<TopicInfo> value) {
                // The dialog is dismissed on both outcomes, here and in onError.
                VivaApplication.config.dismissDialogP();
                // A code other than 0 or missing data counts as failure: the user sees the
                // network-error toast and the presenter's fail runs.
                if (value.getCode() == 0 && value.getData() != null) {
                    page++;
                    TopicInfo data = value.getData();
                    presenter.success(data, isLoadMore);
                } else {
                    ToastUtils.instance().showTextToast(context, R.string.error_net);
                    presenter.fail();
                }
            }

            // Also reached when the map throws or returns null, since RxJava 2 does not allow null
            // items.
            @Override
            public void onError(Throwable e) {
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(context, R.string.error_net);
                presenter.fail();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void notify272TemplateData(final TopicInfoListAdapter mAdapter, final String id) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(mAdapter).map(new Function<TopicInfoListAdapter, Long>() {
            @Override
            public Long apply(TopicInfoListAdapter mAdapter) throws Exception {
                if (mAdapter != null) {
                    ArrayList<Object> mData = mAdapter.getmData();
                    if (mData != null && mData.size() > 0) {
                        for (Object object : mData) {
                            if (object instanceof TopicItem) {
                                TopicItem item = (TopicItem) object;
                                if (item.getTemplate() == 272 || item.getTemplate() == 257) {
                                    if (id.equals(String.valueOf(item.getId()))) {
                                        int voteCount = item.getVoteCount();
                                        voteCount += 1;
                                        item.setVoteCount(voteCount);
                                    }
                                }
                            } else if (object instanceof TopicBlock) {
                                TopicBlock block = (TopicBlock) object;
                                ArrayList<TopicItem> topicItems = block.getTopicItems();
                                if (topicItems != null) {
                                    for (TopicItem item : topicItems) {
                                        if (item != null) {
                                            if (item.getTemplate() == 272 || item.getTemplate() == 257) {
                                                if (id.equals(String.valueOf(item.getId()))) {
                                                    int voteCount = item.getVoteCount();
                                                    voteCount += 1;
                                                    item.setVoteCount(voteCount);
                                                    // Stops only this block's inner loop; the outer loop
                                                    // goes on to the remaining entries.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return 0l;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
            @Override
            public void onNext(Long value) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
    }
}
