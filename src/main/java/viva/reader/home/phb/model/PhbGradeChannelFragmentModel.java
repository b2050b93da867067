/*
 * Loads the brand-board scoring list through HttpApiPhb on an io thread, flattens the returned
 * blocks into one TopicItem list held in arrayList, and hands that list to
 * PhbGradeChannelFragmentPresenter on the main thread. The other operations work on the same
 * state. getVivaVideoData builds a playlist of template-272 items from an adapter's data.
 * removeVideoData drops the item whose url parses to a given id, and notifyScore rewrites one
 * user's score on the matching item; both ask the presenter to refresh only when they report a
 * change. Paging state is the oldTimestamp/newTimestamp pair, which initData resets and each
 * successful response replaces. Every call adds its subscription to the inherited disposable,
 * which is created on first use.
 */
package viva.reader.home.phb.model;

import com.solnorix.player.model.VivaVideo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.HttpApiPhb;
import viva.reader.home.phb.adapter.PhbGradeChannelAdapter;
import viva.reader.home.phb.bean.PhbScore;
import viva.reader.home.phb.persenter.PhbGradeChannelFragmentPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;

/** 品牌榜评分主界面model
 */

public class PhbGradeChannelFragmentModel extends BaseModel
{
    /**
     * Holds the same object the base class receives, kept with its concrete type so the
     * presenter-specific callbacks can be called.
     */
    private PhbGradeChannelFragmentPresenter presenter;

    /**
     * Throws ClassCastException when given a presenter that is not a
     * PhbGradeChannelFragmentPresenter.
     */
    public PhbGradeChannelFragmentModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (PhbGradeChannelFragmentPresenter) presenter;
    }

    /**
     * 刷新数据
     * */
    private long oldTimestamp = 0l;
    /**
     * Together with oldTimestamp, this is the cursor sent with each scoring-list request; both
     * start at 0 and are overwritten from the oldest and newest timestamps of every successful
     * response.
     */
    private long newTimestamp = 0l;
    /**
     * Requests one page for the given category and type, zeroing cursors first. isCache zeroes
     * only oldTimestamp, otherwise notmal zeroes only newTimestamp, and with both false both are
     * zeroed; isCache wins when both are true. For example, after a response with oldest 500 and
     * newest 900, a call with notmal true sends old 500 and new 0, while a call with both flags
     * false sends 0 and 0.
     */
    public void initData(int page , final int category , boolean isCache, final int type, boolean notmal){

        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }

        if (isCache) {
            oldTimestamp = 0l;
        } else if (notmal){
            newTimestamp = 0l;
        } else {
            oldTimestamp = 0l;
            newTimestamp = 0l;
        }


        // The timestamps are read from the fields when map runs on the io thread, not when
        // initData is called. A thrown exception, or a null from getScoringList (which RxJava 2
        // rejects in map), ends in onError and reports presenter.onError().
        disposable.add(Observable.just(page).map(new Function<Integer, Result<TopicInfo>>() {
            @Override
            public Result<TopicInfo> apply(Integer integer) throws Exception {
                return HttpApiPhb.instance().getScoringList(integer, category, oldTimestamp, newTimestamp,type);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result<TopicInfo>>() {
            @Override
            public void onNext(Result<TopicInfo> result) {
                // A non-zero code counts as failure, and the list and both cursors keep their
                // previous values.
                if (result == null || result.getCode() != 0){
                    presenter.onError();
                    return;
                }
                final TopicInfo mTopicInfo = result.getData();
                if (mTopicInfo != null){
                    // setData runs before the cursors are replaced, and the response status
                    // decides whether the list is replaced or appended to.
                    setData(mTopicInfo.getStatus(),mTopicInfo.getTopicBlockList());
                    oldTimestamp = mTopicInfo.getOldesttimestamp();
                    newTimestamp = mTopicInfo.getNewsttimestamp();
                } else {
                    presenter.onError();
                }
            }

            @Override
            public void onError(Throwable e) {
                presenter.onError();
            }

            @Override
            public void onComplete() {

            }
        }));

    }

    private ArrayList<TopicItem> arrayList;
    /**
     * Merges one response's blocks into arrayList and pushes the result to the presenter; the list
     * is created lazily on the first non-null block list.
     */
    private void setData(int status , ArrayList<TopicBlock> list) {
        if (list != null) {
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            // Status 0 clears the list so the page replaces what was shown; any other status
            // appends to it.
            if (status == 0) {
                arrayList.clear();
            }
            for (TopicBlock block : list) {
                if (block != null && block.getTopicItems() != null && block.getTopicItems().size() > 0) {
                    for(TopicItem item : block.getTopicItems()) {
                        if (item != null) {
                            arrayList.add(item);
                        }
                    }
                } else {
                    // Runs once per empty or item-less block, so a response with two such blocks
                    // calls setFootView twice.
                    presenter.setFootView();
                }
            }
            // The presenter receives the same list instance this model keeps, so later removals
            // and score edits are visible through it.
            presenter.setData(arrayList);
        } else {
            // A null block list shows the empty view only if nothing was ever loaded; after a load
            // it shows the footer instead.
            if (arrayList == null) {
                presenter.showEmptyView();
            } else {
                presenter.setFootView();
            }
        }
    }

    /**
     * Returns the live list, not a copy; it is null until the first non-null block list arrives.
     */
    public ArrayList<TopicItem> getArrayList() {
        return arrayList;
    }

    /*
    * 获取播放视频的数据
    * */
    public void getVivaVideoData(PhbGradeChannelAdapter mAdapter, final VivaVideo vivaVideo, final String title){
        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }


        // Builds the playlist off the main thread. The passed vivaVideo serves as the container:
        // its arrayList is replaced, params are rebuilt, and one new VivaVideo is added for each
        // non-null item with template 272. When the adapter is null or has no data, the container
        // is emitted unchanged. title is a format string filled with the item's title, its group
        // text and its description, in that order. Errors are ignored, so after a failure
        // setVivaVideoData is never called.
        disposable.add(Observable.just(mAdapter).map(new Function<PhbGradeChannelAdapter, VivaVideo>() {
            @Override
            public VivaVideo apply(PhbGradeChannelAdapter mAdapter) throws Exception {

                VivaVideo mVivaVideo ;

                if (mAdapter != null && mAdapter.getmListData() != null && mAdapter.getmListData().size() > 0) {
                    ArrayList<TopicItem> mList = mAdapter.getmListData();
                    vivaVideo.arrayList = new ArrayList<>();
                    vivaVideo.params = HttpApiPhb.instance().buildPublicParams();
                    for(TopicItem item : mList) {
                        if (item == null || item.getTemplate() != 272) {
                            continue;
                        }
                        mVivaVideo = new VivaVideo(item.getChannels(),item.getImg(),item.getSubCount(),String.format(title,item.getTitle(), CompeteConfig.getPHBGroupText(item.getCategory()),item.getDesc()), CompeteConfig.getPHBGroupText(item.getCategory()));
                        // In this branch the fallback score built from the item's url and the
                        // current user is set even when the item has no scores. In the other
                        // branch it is set only when a score list exists.
                        if (vivaVideo.isXgz()) {
                            if (item.getScores() != null) {
                                for (PhbScore score : item.getScores()) {
                                    if (score != null) {
                                        // Each non-null score is passed along with the item id and
                                        // the current user's uid.
                                        mVivaVideo.setScores(item.getId(), score.uid, score.nickname, score.score, score.desc, score.serial, VivaApplication.getUser(VivaApplication.getAppContext()).getUid());
                                    }
                                }
                            }

                            // Applies only when none of the setScores calls filled phbScore.
                            if (mVivaVideo.phbScore == null) {
                                mVivaVideo.setPhbScore(AndroidUtil.parseLong(item.getUrl()),
                                        VivaApplication.getUser(VivaApplication.getAppContext()).getUid(),
                                        VivaApplication.getUser(VivaApplication.getAppContext()).getmUserInfo().getNickName());
                            }

                            mVivaVideo.score = item.score;
                        } else {
                            if (item.getScores() != null) {
                                for (PhbScore score : item.getScores()) {
                                    if (score != null) {
                                        mVivaVideo.setScores(item.getId(), score.uid, score.nickname, score.score, score.desc, score.serial, VivaApplication.getUser(VivaApplication.getAppContext()).getUid());
                                    }
                                }

                                if (mVivaVideo.phbScore == null) {
                                    mVivaVideo.setPhbScore(AndroidUtil.parseLong(item.getUrl()), VivaApplication.getUser(VivaApplication.getAppContext()).getUid(), VivaApplication.getUser(VivaApplication.getAppContext()).getmUserInfo().getNickName());
                                }
                            }
                        }


                        // Every entry shares the container's activity and the same params object.
                        mVivaVideo.activity = vivaVideo.activity;
                        mVivaVideo.params = vivaVideo.params;

                        vivaVideo.arrayList.add(mVivaVideo);
                    }
                }
                return vivaVideo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<VivaVideo>() {
            @Override
            public void onNext(VivaVideo vivaVideo) {
                presenter.setVivaVideoData(vivaVideo);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * 删除已经被删除的视频数据
     * @param id
     * */
    public void removeVideoData(final long id){
        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }
        // Removes the first item whose url parses to id. The loop returns right after the removal,
        // so the changed list is not iterated again. It emits 1 when an item was removed and 0
        // otherwise, and only 1 triggers notifyData. The removal runs on the io thread against the
        // same list the presenter holds.
        disposable.add(Observable.just(id).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long id) throws Exception {
                if (arrayList != null) {
                    for (TopicItem item : arrayList) {
                        if (item != null && id == AndroidUtil.parseLong(item.getUrl())) {
                            arrayList.remove(item);
                            return 1l;
                        }
                    }
                }
                return 0l;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                if (aLong == 1l) {
                    presenter.notifyData();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }


    /**
     * 更改视频中的数据
     * */
    public void notifyScore(VivaVideo vivaVideo){
        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }
        // Finds the first item whose url parses to vivaVideo.phbScore.id and overwrites the score
        // of each of its entries with the same uid. It emits 1 whenever that item is found,
        // whether or not a uid matched, so notifyData runs; with no matching item it emits 0.
        disposable.add(Observable.just(vivaVideo).map(new Function<VivaVideo, Long>() {
            @Override
            public Long apply(VivaVideo vivaVideo) throws Exception {
                if (arrayList != null) {
                    for (TopicItem item : arrayList) {
                        if (item != null && vivaVideo.phbScore.id == AndroidUtil.parseLong(item.getUrl())) {
                            for (PhbScore score : item.getScores()) {
                                if (score != null && score.uid == vivaVideo.phbScore.uid) {
                                    score.score = vivaVideo.phbScore.score;
                                }
                            }
                            return 1l;
                        }
                    }
                }
                return 0l;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                if (aLong == 1l) {
                    presenter.notifyData();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Adds nothing to BaseModel's behaviour.
     */
    @Override
    public void clearNetWork() {
        super.clearNetWork();
    }
}
