/*
 * Loads a subscription channel's feed and merges it into a caller-owned list of blocks and a list
 * adapter, adding channel ads along the way. initData runs its work on the io scheduler: it can
 * first replay a serialized local cache, then set the paging cursor, fetch ads for channels
 * 50001–50003, and request a page through HttpHelper. The result reaches the main thread, and
 * setData forwards it to whichever presenter owns the model, FeedPersenter or VideoListPresenter.
 * setDataIndex then rebuilds or extends the views list, removes the previous top list and ad
 * blocks, and inserts feed, button and banner ads. The cursor, top list, video specials and ad
 * bookkeeping live in fields shared across calls, and writeTopicFile and readTopicFile persist
 * them under keys built from CACHE_HEADER.
 */
package viva.reader.home.model;

import com.solnorix.model.AdData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import viva.reader.ad.util.GetAd;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.persenter.FeedPersenter;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.shortvideo.presenter.VideoListPresenter;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;

/**
 * basePresenter and disposable are inherited from BaseModel; the presenter's concrete type is
 * tested with instanceof at each callback.
 */
public class FeedModel extends BaseModel {

    public static final String SUBMIT_OLDTIME = "oldtime";
    public static final String SUBMIT_NEWTIME = "newtime";
    /**
     * Channel id taken from the last subscription passed to initData; it selects channel-specific
     * rules such as ads for 50001–50003, the 50003 ad position rule, the 50001 banner slot and the
     * 174785 video specials.
     */
    private long id;
    /**
     * Direct and button ads still waiting to be placed; addAdData removes each entry it places, so
     * only unplaced ads carry over to the next call.
     */
    private List<AdData> feedAdData;
    /**
     * Focus banners merged into the 232 carousel block; set to null once they are placed, so they
     * go in once per fetch.
     */
    private List<AdData> bannerAdData;
    /**
     * Old-time cursor sent with the next request; setNtAndOt leaves ot or nt, or both, at zero
     * depending on the kind of load.
     */
    public long ot = 0;
    public long nt = 0;
    /**
     * Top list from the latest response. Its size offsets feed ad positions, and its exact block
     * objects are removed from views on the next pull refresh.
     */
    private ArrayList<TopicBlock> topicBlocks;
    private ArrayList<TopicBlock> videoSpecials;
    /**
     * Newest and oldest timestamps seen so far; readTopicFile replaces this object with the cached
     * copy.
     */
    private SubTime mSubTime = new SubTime();
    /**
     * Blocks added or changed for ads, kept so the next status-1 refresh can take them out again.
     */
    private ArrayList<TopicBlock> adTopicBlocks;
    /**
     * Button ad items injected into a 242 block, removed from that block again before new ads are
     * placed.
     */
    private ArrayList<TopicItem> buttonAdItems = new ArrayList<>();
    /**
     * Prefix of every cache key, e.g. channel 12 gives "topicinfo_12" and "topicinfo_12_subTime".
     */
    public static final String CACHE_HEADER = "topicinfo_";

    public FeedModel(BasePresenter basePresenter) {
        super(basePresenter);
    }

    /**
     * Cache read, cursor setup, ad fetch and the network call all run inside map on the io
     * scheduler, so the cache callbacks to the presenter come from that thread. Only onNext and
     * onError run on the main thread.
     */
    public void initData(Subscription sub, boolean isLoadMore, boolean isPullLoading, boolean isUserCache) {
        // The container is created lazily; cancleNetWork only clears it and leaves it usable for
        // this call.
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(sub)
                .map(new Function<Subscription, Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(Subscription subscription) throws Exception {
                        id = sub.getId();

                        // Competition channels key their cache by id followed by type, e.g. id 12
                        // and type 3 give "123", read as "topicinfo_123".
                        if (isUserCache) {
                            if (sub.isCompetition) {
                                readTopicFile(String.format("%1$s%2$s", id, sub.getType()));
                            } else {
                                readTopicFile(String.valueOf(id));
                            }
                        }

                        // Must run before getDataList, which sends the ot and nt values this sets.
                        setNtAndOt(isPullLoading, isLoadMore);
                        // Ads are fetched on a first load or a pull refresh but never on
                        // load-more. With isLoadMore true and isPullLoading false, both flags
                        // passed are false and getAdData does nothing.
                        if (id == 50002 || id == 50001 || id == 50003) {
                            getAdData(id, isPullLoading, isPullLoading || isLoadMore ? false : true);
                        }
                        return new HttpHelper().getDataList(subscription, ot, nt, 0);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<TopicInfo>>() {
                    @Override
                    public void onNext(Result<TopicInfo> value) {

                        // Only a non-null result with code 0 counts as success; any other code
                        // goes down the same failure path as an exception.
                        if (value != null && value.getCode() == 0) {
                            TopicInfo topicInfo = value.getData();
                            setData(topicInfo, isLoadMore);
                        } else {
                            if (basePresenter != null) {
                                if (basePresenter instanceof FeedPersenter) {
                                    ((FeedPersenter) basePresenter).initDataFail();
                                } else if (basePresenter instanceof VideoListPresenter) {
                                    ((VideoListPresenter) basePresenter).initDataFail();
                                }
                            }
                        }

                    }

                    // Exceptions thrown in map, from the cache read, the ad lookup or the request,
                    // arrive here on the main thread.
                    @Override
                    public void onError(Throwable e) {
                        if (basePresenter != null) {
                            if (basePresenter instanceof FeedPersenter) {
                                ((FeedPersenter) basePresenter).initDataFail();
                            } else if (basePresenter instanceof VideoListPresenter) {
                                ((VideoListPresenter) basePresenter).initDataFail();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * A first load sends 0/0. A pull refresh sends the stored newtime to ask for newer items, and
     * load-more sends the stored oldtime to ask for older ones. If both flags are true, pull
     * refresh wins.
     */
    private void setNtAndOt(boolean isPullLoading, boolean isLoadMore) {
        if (!isPullLoading && !isLoadMore) {
            ot = 0;
            nt = 0;
            return;
        }
        if (isPullLoading) {
            ot = 0;
            nt = mSubTime.getNewtime();
        } else {
            ot = mSubTime.getOldtime();
            nt = 0;
        }
    }

    /**
     * Overload that lets callers set the cursor directly, newtime first and then oldtime, and
     * skips the write if mSubTime is null.
     */
    public void setNtAndOt(long oldTime, long newTime) {
        if (mSubTime != null) {
            mSubTime.setNewtime(newTime);
            mSubTime.setOldtime(oldTime);
        }
    }

    /**
     * 获取广告
     *
     * @param id           栏目ID
     * @param isPullLoading 是否正在刷新
     */
    private void getAdData(long id, boolean isPullLoading, boolean isUserLocalCache) {
        // BIZ_DIRECT ads come from getAdDataFindChannel for 50003 and from the V2 lookup
        // otherwise. BUTTON ads are appended to that list, or become the list when there are no
        // direct ads. When neither flag is set, both fields keep their earlier values.
        if (isUserLocalCache || isPullLoading) {
            if (id == 50003) {
                feedAdData = GetAd.instance().getAdDataFindChannel(VivaApplication.context, String.valueOf(id), "BIZ_DIRECT");
            } else {
                feedAdData = GetAd.instance().getAdDataByChannelAndTypeV2(VivaApplication.context, String.valueOf(id), "BIZ_DIRECT", false);
            }
            if (feedAdData != null) {
                List<AdData> funcAdData = GetAd.instance().getAdDataByChannelAndTypeV2(VivaApplication.context, String.valueOf(id), "BUTTON", false);
                if (funcAdData != null) {
                    feedAdData.addAll(funcAdData);
                }
            } else {
                feedAdData = GetAd.instance().getAdDataByChannelAndTypeV2(VivaApplication.context, String.valueOf(id), "BUTTON", false);
            }
            bannerAdData = GetAd.instance().getAdDataByChannelAndTypeV2(VivaApplication.context, String.valueOf(id), "T_FOCUS", false);
        }
    }

    /**
     * 设置首页的数据
     *
     * @param topicInfo
     */
    public void setData(TopicInfo topicInfo, boolean isLoadMore) {
        // With no presenter the response is dropped. A null topicInfo is reported as a failure
        // without touching the cursor.
        if (null == basePresenter) return;
        if (topicInfo == null) {
            if (basePresenter instanceof FeedPersenter) {
                ((FeedPersenter) basePresenter).initDataFail();
            } else if (basePresenter instanceof VideoListPresenter) {
                ((VideoListPresenter) basePresenter).initDataFail();
            }
            return;
        }
        int status = topicInfo.getStatus();
        // Load-more moves oldtime back only when the server sends a positive timestamp. A status-1
        // refresh moves newtime forward the same way. Status 0 overwrites both unconditionally,
        // e.g. newest 200 and oldest 100 give a cursor of (100, 200), so the next load-more sends
        // ot=100.
        if (isLoadMore && topicInfo.getOldesttimestamp() > 0) {
            mSubTime.setOldtime(topicInfo.getOldesttimestamp());
        }
        if (status == 1 && !isLoadMore && topicInfo.getNewsttimestamp() > 0) {
            mSubTime.setNewtime(topicInfo.getNewsttimestamp());
        }
        if (status == 0) {
            mSubTime.setNewtime(topicInfo.getNewsttimestamp());
            mSubTime.setOldtime(topicInfo.getOldesttimestamp());
        }
        if (basePresenter instanceof FeedPersenter) {
            ((FeedPersenter) basePresenter).initDataSuccess(topicInfo, isLoadMore);
        } else if (basePresenter instanceof VideoListPresenter) {
            ((VideoListPresenter) basePresenter).initDataSuccess(topicInfo, isLoadMore);
        }
    }

    /**
     * 是否出现灵魂工程
     *
     * @param topicInfo
     */
    private void setDisCoverBottomButtonShow(TopicInfo topicInfo) {
        if (topicInfo.getSuspend() == null) return;
        List<TopicItem> topicItems = topicInfo.getSuspend().getTopicItems();
        if (null == topicItems || topicItems.size() <= 0) return;
        TopicItem topicItem = topicItems.get(0);
        if (topicItem == null) return;
        if (topicItem.getAction() == 121) {
            ((FeedPersenter) basePresenter).setDisCoverBottomButtonShow(true);
        }
    }

    /**
     * 将首页主数据加到集合中
     */
    public void setDataIndex(ArrayList<TopicBlock> views, TopicInfo topicInfo, TopicInfoListAdapter adapter, boolean isLoadMore) {
        // For a status-0 first load the list is rebuilt as topList, then topicBlockList, then
        // moreMagazineList, because topList is inserted at index 0 after the blocks are appended.
        if (null == views || adapter == null) return;
        int status = topicInfo.getStatus();
        ArrayList<TopicBlock> topicBlockList = topicInfo.getTopicBlockList();
        ArrayList<TopicBlock> topList = topicInfo.getToplist();
        ArrayList<TopicBlock> moreMagazineList = topicInfo.getMoreMagazineList();
        if (status == 0 && !isLoadMore) {
            views.clear();
            adapter.cleanData();
            addData(views, topicBlockList, -1);
            addData(views, topList, 0);
            addData(views, moreMagazineList, -1);
            adapter.resetData(views);
            adapter.notifyDataSetChanged();
            topicBlocks = topList;
        } else {
            // Load-more with no new blocks asks the presenter to show the end-of-list footer and
            // returns before ads and notifyData run.
            if (status == 1 || isLoadMore) {
                if (isLoadMore) {
                    if (topicBlockList == null || topicBlockList.size() == 0) {
                        if (basePresenter != null) {
                            ((FeedPersenter) basePresenter).setFootViewStatus(true);
                        }
                        return;
                    }
                    addData(views, topicBlockList, -1);
                    adapter.appendData(topicBlockList, false);
                    adapter.notifyDataSetChanged();
                } else {
                    // On a status-1 pull refresh the old 713 divider is removed only when new
                    // blocks arrived, so an empty refresh keeps it. The previous top list is
                    // removed whether or not new blocks arrived.
                    int size = topicBlockList == null ? 0 : topicBlockList.size();
                    if (size > 0) {
                        checkTemplate(adapter, views);
                    }
                    if (basePresenter != null) {
                        ((FeedPersenter) basePresenter).showTopText(size);
                    }
                    checkTopList(adapter, views, topicBlocks);//成功的时候才移除topList
                    adapter.resetTopTitleData();
                    adapter.notifyDataSetChanged();
					/*
					 *首推等频道在topicBlockList末尾加713模板
					 */
                    if (id == 50001 || id == 50002 || id == 50003) {
                        if (size > 0) {
                            TopicBlock news = new TopicBlock();
                            news.setTemplate(713);
                            topicBlockList.add(size, news);
                        }
                    }
                    addData(views, topicBlockList, 0);
                    adapter.appendData(topicBlockList, 0);
                    // topList goes in at index 0 after the new blocks, giving topList, new blocks,
                    // 713, then older items.
                    addData(views, topList, 0);
                    adapter.appendData(topList, 0);
                    adapter.notifyDataSetChanged();
                    // The new top list is kept by reference so the next refresh can remove exactly
                    // these objects.
                    topicBlocks = topList;
                }
            }
        }
        // Channel 174785 first removes the previous video specials and then inserts the new ones,
        // so refreshes do not stack duplicates.
        if (id == 174785) {
            checkTopList(adapter, views, videoSpecials); //容错处理
            videoSpecials = topicInfo.getCustomVideoSpecials();
            setcustomVideoSpecialsIndex(videoSpecials, views, adapter);
        }
        // Ads are placed after all content is in views, so their positions are measured against
        // the final list.
        addAdData(status, isLoadMore, views, adapter);
        if (basePresenter != null) {
            ((FeedPersenter) basePresenter).notifyData();
        }
    }

    /**
     * index is 1-based and the block goes in at index-1, with 0 and 1 both mapping to the head.
     * e.g. index 3 with 10 views goes in at 2. A block is skipped when its index is -1 or not
     * below views.size(). The insert runs once for each non-null item the block holds.
     */
    private void setcustomVideoSpecialsIndex(ArrayList<TopicBlock> customVideoSpecials, ArrayList<TopicBlock> views, TopicInfoListAdapter adapter) {
        if (customVideoSpecials == null || adapter == null) {
            return;
        }
        for (TopicBlock customVideoSpecial : customVideoSpecials) {
            if (customVideoSpecial == null || customVideoSpecial.getTopicItems() == null) {
                continue;
            }
            for (TopicItem topicItem : customVideoSpecial.getTopicItems()) {
                if (topicItem == null) {
                    continue;
                }
                if (customVideoSpecial.index != -1 && customVideoSpecial.index < views.size()) {
                    if (customVideoSpecial.index - 1 < 0) {
                        views.add(0, customVideoSpecial);
                        adapter.appendVideoData(topicItem, 0);
                    } else {
                        views.add(customVideoSpecial.index - 1, customVideoSpecial);
                        adapter.appendVideoData(topicItem, customVideoSpecial.index - 1);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 将广告数加到集合
     */
    private void addAdData(int status, boolean isLoadMore, ArrayList<TopicBlock> views, TopicInfoListAdapter adapter) {
        // A non-load-more refresh with status 1 first removes last round's ad blocks from both
        // views and the adapter, and takes BUTTON ad items out of their 242 block, so ads are
        // not duplicated.
        if (status == 1 && !isLoadMore && adTopicBlocks != null && adTopicBlocks.size() > 0) {
            // 242 blocks are ordinary content, so only their injected button items are taken out
            // and the block stays in views. Every other recorded ad block is removed from both
            // views and the adapter.
            for (TopicBlock topicBlock : adTopicBlocks) {
                if (topicBlock.getTemplate() == 242) {
                    if (topicBlock.getTopicItems() != null) {
                        topicBlock.getTopicItems().removeAll(buttonAdItems);
                    }
                    continue;
                }
                views.remove(topicBlock);
                adapter.removeSelfData(topicBlock);
            }
            adTopicBlocks.clear();
            buttonAdItems.clear();
        }
        // A status-0 reload has already cleared views, so only the bookkeeping lists need
        // resetting.
        if (status == 0 && adTopicBlocks != null && adTopicBlocks.size() > 0) {
            adTopicBlocks.clear();
            buttonAdItems.clear();
        }
        if (null != feedAdData && feedAdData.size() > 0) {
            if (null == adTopicBlocks) {
                adTopicBlocks = new ArrayList<>();
            }
            // The top list sits at the head of views, so its size offsets feed ad positions. e.g.
            // 2 top blocks and an ad at position 3 give index 4. For 50003 the position is simply
            // position-1.
            int size = topicBlocks == null ? 0 : topicBlocks.size();
            int feedSize = feedAdData.size();
            boolean hasTemplate = false;
            List<AdData> placedAds = new ArrayList<>();
            for (int i = 0; i < feedSize; i++) {
                AdData adData = feedAdData.get(i);
                if (null == adData) continue;
                if (adData.type.equals("BIZ_DIRECT") || adData.type.equals("BUTTON")) {
                    int position=0;
                    if (id==50003){
                        position=adData.position-1;
                    }else {
                        position = adData.position + size - 1;
                    }
                    // A computed index of -1 stops the loop, so this ad and every later ad in the
                    // list stay unplaced.
                    if (position == -1) break;
                    //有713模板把广告位向后移一位
                    if (views.size() > position && !hasTemplate) {

                        for (int j = 0; j < position; j++) {
                            TopicBlock topicBlock = views.get(j);
                            if (topicBlock == null) continue;
                            if (topicBlock.getTemplate() == 713) {
                                hasTemplate = true;
                                break;
                            }
                        }
                    }
                    if (hasTemplate) {
                        position += 1;
                    }
                    // A button ad becomes an item in the first 242 block in views. It is inserted
                    // at position-1, clamped to the end: with 3 items, position 6 gives location
                    // 5, which is clamped to 3.
                    if (adData.type.equals("BUTTON")) {
                        for (TopicBlock topicBlock : views) {
                            if (topicBlock == null) continue;
                            if (topicBlock.getTemplate() == 242) {
                                ArrayList<TopicItem> topicItems = topicBlock.getTopicItems();
                                if (null != topicItems) {
                                    TopicItem topicItem = new TopicItem();
                                    topicItem.setAdData(adData);
                                    // An ad with position 0 or less inserts no item, yet its block
                                    // is still recorded and the ad counted as placed below.
                                    if (adData.position > 0) {
                                        int location = adData.position - 1;
                                        if (topicItems.size() < location) {
                                            location = topicItems.size();
                                        }
                                        topicItems.add(location, topicItem);
                                        buttonAdItems.add(topicItem);
                                    }
                                }
                                adTopicBlocks.add(topicBlock);
                                placedAds.add(adData);
                                break;
                            }
                        }
                    } else {
                        // A direct ad is wrapped in a 10009 block only if its index is inside
                        // views. Otherwise it stays in feedAdData for a later call.
                        if (views.size() > position) {
                            TopicBlock topicBlock = new TopicBlock();
                            topicBlock.setTemplate(10009);
                            topicBlock.setAdData(adData);
                            views.add(position, topicBlock);
                            adapter.appendAdData(topicBlock, position);
                            adTopicBlocks.add(topicBlock);
                        }
                    }
                }
            }

            // Placed ads are removed so a later call cannot insert them twice; unplaced direct ads
            // remain for the next attempt.
            if (adapter != null) {
                for (TopicBlock topicBlock : adTopicBlocks) {
                    feedAdData.remove(topicBlock.getAdData());
                }
                feedAdData.removeAll(placedAds);
            }
        }

        // Banners are placed only when a top list exists. The carousel is expected at index 0 for
        // 50001 and at index 1 for every other channel, and it must be a 232 block.
        if (null != bannerAdData && bannerAdData.size() > 0 && topicBlocks != null && topicBlocks.size() > 0) {
            int location=0;
            if (id!=50001){
                location=1;
            }
            TopicBlock topicBlock = views.get(location);
            if (null != topicBlock && 232 == topicBlock.getTemplate()) {
                ArrayList<TopicItem> topicItems = topicBlock.getTopicItems();
                if (null != topicItems && adapter != null) {
                    // The block leaves the adapter while items are inserted and is re-added at the
                    // same location afterwards.
                    adapter.removeSelfData(topicBlock);
                    int size = topicItems.size();
                    if (size == 0) return;
                    for (AdData adData : bannerAdData) {
                        TopicItem topicItem = new TopicItem();
                        topicItem.setTemplate(232);
                        topicItem.setAdData(adData);
                        if (null != adData) {
                            // size stays at the original item count, so several out-of-range
                            // banners are each inserted at that same index and later ones end up
                            // ahead of earlier ones. e.g. with 4 items, banners at positions 9 and
                            // 10 both go in at 4, and the second appears first.
                            int position = adData.position - 1;
                            // Each banner goes at its 1-based position, or at the end of the
                            // original items when the position is past them or below 1. Null ads
                            // are skipped.
                            if (position >= 0 && position < size) {
                                topicItems.add(position, topicItem);
                            } else {
                                topicItems.add(size, topicItem);
                            }
                        }
                    }
                    adapter.appendAdData(topicBlock, location);
                    // Cleared so banners are not merged again until getAdData fetches a new set.
                    bannerAdData = null;
                }
            }
        }
    }

    /**
     * 加入到集合
     */
    private void addData(ArrayList<TopicBlock> views, ArrayList<TopicBlock> newList, int position) {
        // -1 appends. Any other value inserts the whole list at that index in its own order. Null
        // or empty lists leave views unchanged.
        if (null != newList && newList.size() > 0) {
            if (-1 != position) {
                views.addAll(position, newList);
            } else {
                views.addAll(newList);
            }
        }
    }

    /**
     * Lets callers register ad blocks they inserted themselves, so the next status-1 refresh in
     * addAdData removes them too.
     */
    public void addLocalAdData(TopicBlock topicBlock) {
        if (adTopicBlocks == null) {
            adTopicBlocks = new ArrayList<>();
        }
        adTopicBlocks.add(topicBlock);
    }

    /**
     * 移除第一个713模板
     *
     * @param views
     */
    private void checkTemplate(TopicInfoListAdapter adapter, ArrayList<TopicBlock> views) {
        // Only the first 713 block is removed. The break also ends the for-each right after the
        // removal, because continuing after removing from the ArrayList would throw
        // ConcurrentModificationException.
        for (TopicBlock block : views) {
            if (block == null) continue;
            if (block.getTemplate() == 713) {
                views.remove(block);
                adapter.removeSelfData(block);
                break;
            }
        }
    }


    /**
     * 移除头条数据
     *
     * @param topList
     */
    private void checkTopList(TopicInfoListAdapter adapter, ArrayList<TopicBlock> views, ArrayList<TopicBlock> topList) {
        // Blocks are matched by equals through List.remove and taken out of both views and the
        // adapter.
        if (null == topList || topList.size() <= 0) return;
        for (TopicBlock block : topList) {
            views.remove(block);
            adapter.removeSelfData(block);
        }
    }

    /**
     * clear disposes all pending chains but keeps the container reusable, unlike dispose.
     */
    public void cancleNetWork() {
        if (null != disposable) {
            disposable.clear();
        }
    }

    /**
     * 改变订阅状态
     *
     * @param uid
     * @param adapter
     * @param isGuanzhu
     */
    public void changeGuanZhuStatus(final long uid, final TopicInfoListAdapter adapter, final boolean isGuanzhu) {
        // The adapter update and the presenter's notifyData both run inside the task given to
        // AppUtil.startUnImportTask, and only when an adapter is supplied.
        AppUtil.startUnImportTask(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    adapter.changeGuanZhuStatus(uid, isGuanzhu);
                    if (basePresenter != null) {
                        ((FeedPersenter) basePresenter).notifyData();
                    }
                }
            }
        });
    }

    /**
     * 更新评论数
     *
     * @param commentID
     * @param adapter
     */
    public void changeCommentNum(final String commentID, final TopicInfoListAdapter adapter) {
        // The adapter's comment count changes on the io scheduler and notifyData runs on the main
        // thread afterwards. onError is empty, so a failure is dropped without any refresh.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        if (adapter != null) {
            disposable.add(Observable.just(commentID).map(new Function<String, Long>() {
                @Override
                public Long apply(String s) throws Exception {
                    adapter.changeCommentNum(s);
                    return 0L;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Long>() {
                        @Override
                        public void onNext(Long value) {
                            if (basePresenter != null) {
                                ((FeedPersenter) basePresenter).notifyData();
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

    }

    /**
     * Same flow as changeCommentNum, but keyed by a numeric content id with an explicit new count.
     */
    public void changeAkblCommentNum(final long contentID, final int commentNum, final TopicInfoListAdapter adapter) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        if (adapter != null) {
            disposable.add(Observable.just(contentID).map(new Function<Long, Long>() {
                @Override
                public Long apply(Long aLong) throws Exception {
                    adapter.changeAkblCommentNum(aLong, commentNum);
                    return 0L;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Long>() {
                        @Override
                        public void onNext(Long value) {
                            if (basePresenter != null) {
                                ((FeedPersenter) basePresenter).notifyData();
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
    }

    /**
     * 刷新272模板数据
     *
     * @param adapter
     * @param id
     */
    public void notify272TemplateData(final TopicInfoListAdapter adapter, final String id) {
        // Every 272 item whose id, as a string, equals the given id gets its vote count raised by
        // one, e.g. "88" matches an item with id 88. No notify follows, so the adapter shows the
        // change on its next redraw.
        if (null == disposable) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(adapter).map(new Function<TopicInfoListAdapter, Long>() {
            @Override
            public Long apply(TopicInfoListAdapter topicInfoListAdapter) throws Exception {
                if (null != adapter) {
                    ArrayList<Object> mData = adapter.getmData();
                    if (null != mData && mData.size() > 0) {
                        for (Object obj : mData) {
                            if (!(obj instanceof TopicItem)) continue;
                            TopicItem topicItem = (TopicItem) obj;
                            if (topicItem.getTemplate() == 272) {
                                if (id.equals(String.valueOf(topicItem.getId()))) {
                                    topicItem.setVoteCount(topicItem.getVoteCount() + 1);
                                }
                            }
                        }
                    }

                }
                return 0L;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long l) {

                    }
                }));
    }


    /***********************************************
     * 读取本地缓存
     ***********************************************
     */

    private synchronized void readTopicFile(String subId) {
        // The four keys mirror those written by writeTopicFile. If the main list is missing, the
        // presenter gets null and the cursor, top list and video specials keep their current
        // values.
        byte[] bytes = FileUtil.instance().getXml(CACHE_HEADER + subId);
        byte[] subBytes = FileUtil.instance().getXml(CACHE_HEADER + subId + "_subTime");
        byte[] top = FileUtil.instance().getXml(CACHE_HEADER + subId + "_topData");
        byte[] video = FileUtil.instance().getXml(CACHE_HEADER + subId + "_videoSpecials");
        if (bytes == null) {
            if (null == basePresenter) return;
            if (basePresenter instanceof FeedPersenter) {
                ((FeedPersenter) basePresenter).initLocalDataSuccess(null);
            } else if (basePresenter instanceof VideoListPresenter) {
                ((VideoListPresenter) basePresenter).initLocalDataSuccess(null);
            }
            return;
        }
        ObjectInputStream ooi;
        ObjectInputStream ooiSubTime;
        ObjectInputStream ooiTop;
        ObjectInputStream ooiVideo;

        try {
            ooi = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // An exception on any read skips the presenter callback, though fields already read,
            // such as mSubTime, stay replaced.
            ArrayList list = (ArrayList) ooi.readObject();
            if (subBytes != null) {
                ooiSubTime = new ObjectInputStream(new ByteArrayInputStream(subBytes));
                // Restoring the cursor lets a pull refresh right after a cache load send the
                // cached newtime.
                mSubTime = (SubTime) ooiSubTime.readObject();
                ooiSubTime.close();
            }
            if (top != null) {
                ooiTop = new ObjectInputStream(new ByteArrayInputStream(top));
                topicBlocks = (ArrayList<TopicBlock>) ooiTop.readObject();
                ooiTop.close();
            }
            if (video != null) {
                ooiVideo = new ObjectInputStream(new ByteArrayInputStream(video));
                videoSpecials = (ArrayList<TopicBlock>) ooiVideo.readObject();
                ooiVideo.close();
            }
            ooi.close();
            if (basePresenter != null) {
                if (basePresenter instanceof FeedPersenter) {
                    ((FeedPersenter) basePresenter).initLocalDataSuccess(list);
                } else if (basePresenter instanceof VideoListPresenter) {
                    ((VideoListPresenter) basePresenter).initLocalDataSuccess(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cache read as initData's, for a given key, run through AppUtil.startUnImportTask.
     */
    public void getLocalData(final String cacheFileId) {
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                readTopicFile(cacheFileId);
            }
        });

    }

    /**
     * synchronized covers only scheduling the task. mData, mSubTime, topicBlocks and videoSpecials
     * are serialized when the task runs, so later changes before then are what gets saved.
     */
    public synchronized void writeTopicFile(final String cacheFileId, final ArrayList<TopicBlock> mData) {
        if (mData == null) return;
        try {
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream ooo;
                    ByteArrayOutputStream baosSubTime = new ByteArrayOutputStream();
                    ByteArrayOutputStream baosTop = new ByteArrayOutputStream();
                    ByteArrayOutputStream baosVideo = new ByteArrayOutputStream();
                    ObjectOutputStream ooiSubTime;
                    ObjectOutputStream ooiTop;
                    ObjectOutputStream ooiVideo;
                    try {
                        ooo = new ObjectOutputStream(baos);
                        ooo.writeObject(mData);
                        ooo.flush();
                        ooo.close();
                        FileUtil.instance().saveXml(CACHE_HEADER + cacheFileId, baos.toByteArray());

                        // 保存mSubTime数据
                        ooiSubTime = new ObjectOutputStream(baosSubTime);
                        ooiSubTime.writeObject(mSubTime);
                        ooiSubTime.flush();
                        ooiSubTime.close();
                        FileUtil.instance().saveXml(CACHE_HEADER + cacheFileId + "_subTime", baosSubTime.toByteArray());
                        // 存储top
                        if (topicBlocks != null) {
                            ooiTop = new ObjectOutputStream(baosTop);
                            ooiTop.writeObject(topicBlocks);
                            ooiTop.flush();
                            ooiTop.close();
                            FileUtil.instance().saveXml(CACHE_HEADER + cacheFileId + "_topData", baosTop.toByteArray());
                        }
                        // 存储视频专题
                        if (videoSpecials != null) {
                            ooiVideo = new ObjectOutputStream(baosVideo);
                            ooiVideo.writeObject(videoSpecials);
                            ooiVideo.flush();
                            ooiVideo.close();
                            FileUtil.instance().saveXml(CACHE_HEADER + cacheFileId + "_videoSpecials", baosVideo.toByteArray());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists are emptied in place. mSubTime, videoSpecials and buttonAdItems keep their contents.
     */
    public void clearList() {
        if (null != topicBlocks) {
            topicBlocks.clear();
        }
        if (adTopicBlocks != null) {
            adTopicBlocks.clear();
        }
        if (feedAdData != null) {
            feedAdData.clear();
        }
        if (bannerAdData != null) {
            bannerAdData.clear();
        }
    }

    public SubTime getmSubTime() {
        return mSubTime;
    }
}
