/*
 * Loads a ranking group's topic items page by page and feeds them to PhbCategoryListPresenter; it
 * also raises vote counts inside an adapter's list. initData fetches on the io thread using the
 * stored paging timestamp. Then, on the main thread, setData flattens the returned blocks into
 * arrayList, which grows across calls, and the cursor moves to the reply's oldest timestamp.
 * Errors, null data and non-zero codes go to the presenter's onError. notify272TemplateData edits
 * the adapter's items in place on the io thread and sends no callback.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.phb.HttpApiPhb;
import viva.reader.home.phb.adapter.PhbCategoryListAdapter;
import viva.reader.home.phb.persenter.PhbCategoryListPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.Result;

public class PhbCategoryListModel extends BaseModel {

    /**
     * Paging cursor sent with each request. It is replaced by the reply's oldest timestamp after a
     * successful load, so the next initData continues from there.
     */
    private long oldestTimestamp = 0;
    /**
     * Sent with every request; no method in this class changes it from its initial 0.
     */
    private long newestTimestamp = 0;
    private PhbCategoryListPresenter phbCategoryListPresenter;
    /**
     * Every item received so far, in arrival order. It is created with the first block list and
     * never cleared here, so repeated loads append.
     */
    private ArrayList<TopicItem> arrayList;

    public PhbCategoryListModel(BasePresenter presenter) {
        super(presenter);
        phbCategoryListPresenter = (PhbCategoryListPresenter) presenter;
    }

    public void initData(long gId, int competitionType, int devicetype) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
             Observable.just(gId)
                .map(new Function<Long, Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(Long gId) throws Exception {
                        // A devicetype of -1 selects the four-argument overload. Any other value,
                        // for example 2, is passed to the six-argument overload along with false.
                        if (devicetype != -1){
                            return HttpApiPhb.instance().getSearchGroup(gId, oldestTimestamp, newestTimestamp, competitionType, false, devicetype);
                        }else {
                            return HttpApiPhb.instance().getSearchGroup(gId, oldestTimestamp, newestTimestamp, competitionType);

                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<TopicInfo>>() {

                    @Override
                    public void onNext(Result<TopicInfo> value) {
                        if (value != null && value.getCode() == 0) {
                            TopicInfo data = value.getData();
                            if (data != null) {
                                setData(data.getTopicBlockList());
                                // The cursor is updated after setData, so the next call starts
                                // from the oldest timestamp of this page.
                                oldestTimestamp = data.getOldesttimestamp();
                            }else {
                                phbCategoryListPresenter.onError();
                            }
                        }else {
                            phbCategoryListPresenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        phbCategoryListPresenter.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }


    /**
     * Each block with a null or empty item list triggers setFootView, and null items are skipped.
     * For example, blocks [3 items, empty] append three items, call setFootView once, then pass
     * the whole accumulated list to setData. A null block list shows the footer when items were
     * already loaded, and the no-data layout otherwise.
     */
    private void setData(ArrayList<TopicBlock> data) {
        if (data != null) {
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            for (TopicBlock topicBlock : data) {
                if (topicBlock != null && topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                    for (TopicItem topicItem : topicBlock.getTopicItems()) {
                        if (topicItem != null){
                            arrayList.add(topicItem);
                        }
                    }
                } else {
                    phbCategoryListPresenter.setFootView();
                }
            }
            phbCategoryListPresenter.setData(arrayList);
        }else {
            if (arrayList !=null && arrayList.size() > 0){
                phbCategoryListPresenter.setFootView();
            }else {
                phbCategoryListPresenter.showNoDataLayout();
            }
        }
    }

    /**
     * Returns the same list instance given to the presenter, or null before any block list has
     * arrived.
     */
    public ArrayList<TopicItem> getArrayList() {
        return arrayList;
    }

    /**
     * Runs on the io thread and increments voteCount of each adapter item whose template is 272
     * and whose id, as a string, equals phbid. For example, phbid "15" turns an item with id 15
     * and count 3 into 4. The list is changed in place, and the presenter is not told.
     */
    public void notify272TemplateData(PhbCategoryListAdapter adapter, String phbid) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
        Observable.just(adapter)
            .map(new Function<PhbCategoryListAdapter, Long>() {
                @Override
                public Long apply(PhbCategoryListAdapter adapter) throws Exception {
                    if (adapter != null) {
                        ArrayList<TopicItem> items = adapter.getmListData();
                        if (items != null){
                            if (items.size() > 0) {
                                for (TopicItem item : items) {
                                    if (item.getTemplate() == 272) {
                                        if (phbid.equals(String.valueOf(item.getId()))) {
                                            item.setVoteCount(item.getVoteCount()+1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return 0l;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<Long>() {
                @Override
                public void onNext(Long value) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            })
        );
    }
}
