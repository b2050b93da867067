/*
 * Fetches the current user's production list for a competition on an io thread and reports it to
 * PhbProductionListPresenter on the main thread as RecyclerItem wrappers. Only fromWhere 0 issues
 * a request; the other values produce no result and end in the error path. oldTimestamp and
 * newTimestamp carry paging state between initData calls. notify272TemplateData separately bumps
 * the vote count of matching items inside an adapter's list, without notifying the presenter.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.bean.RecyclerItem;
import viva.reader.home.phb.adapter.PhbProductionListAdapter;
import viva.reader.home.phb.persenter.PhbProductionListPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.Result;

/**
 * 品牌榜我的作品列表Model
 */

public class PhbProductionListModel extends BaseModel {


    /**
     * Holds the constructor's presenter cast to its concrete type; a presenter of any other type
     * throws ClassCastException there.
     */
    private PhbProductionListPresenter productionListPresenter;
    /**
     * Paging cursors, both 0 at start. A refresh zeroes both, a load-more keeps oldTimestamp, and
     * each response carrying a TopicInfo overwrites both.
     */
    private long newTimestamp,oldTimestamp;


    public PhbProductionListModel(BasePresenter presenter) {
        super(presenter);
        productionListPresenter = (PhbProductionListPresenter) presenter;
    }

    /**
     * 获取列表信息
     * */
    public void initData(final int competitionType, final int fromWhere, final boolean isRefresh) {

        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }
        // This chain is not added to disposable here; onSubscribe adds its Disposable instead. The
        // emitted empty string only starts the chain.
        Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(String s) {
                        Result result =null;
                        // The reset runs on the io thread just before the request, so a refresh
                        // sends 0/0 and a load-more sends the previous oldest timestamp with 0.
                        if (isRefresh){
                            oldTimestamp = 0l;
                            newTimestamp = 0l;
                        }else {
                            newTimestamp = 0l;
                        }
                        switch (fromWhere){
                            case 0://品牌
                                result = HttpApiMyMiracle.ins().getProductionList(competitionType,oldTimestamp,newTimestamp,fromWhere);
                                break;
                            // Cases 1 to 3 and default leave result null. RxJava 2 rejects a null
                            // from map, so the chain goes to onError and the presenter gets
                            // stopLoading and loadError.
                            case 1://奇迹
                                break;
                            case 2://好友
                                break;
                            case 3://粉丝
                                break;
                            default:
                                break;
                        }
                        return result;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                        if (productionListPresenter != null){
                            productionListPresenter.startLoading();
                        }
                    }

                    @Override
                    public void onNext(Result result) {
                        if (productionListPresenter != null){
                            productionListPresenter.stopLoading();
                        }

                        if (result != null) {
                            List<RecyclerItem> mList = new ArrayList<>();
                            switch (fromWhere){
                                case 0://品牌
                                    // The cast assumes that the response for case 0 carries
                                    // TopicInfo data.
                                    TopicInfo mTopicInfo = (TopicInfo) result.getData();
                                    if (mTopicInfo != null){
                                        oldTimestamp = mTopicInfo.getOldesttimestamp();
                                        newTimestamp = mTopicInfo.getNewsttimestamp();
                                        List<TopicBlock> list = mTopicInfo.getTopicBlockList();
                                        if (list != null && list.size() > 0){
                                            // Every item of every block is wrapped in order, null
                                            // items included; for example, blocks of 3 and 2 items
                                            // give 5 entries. A non-empty block list whose blocks
                                            // are all empty still reports success, with an empty
                                            // list.
                                            for (int i = 0; i < list.size(); i++) {
                                                List<TopicItem> items = list.get(i).getTopicItems();
                                                for (int j = 0; j < items.size(); j++) {
                                                    RecyclerItem item = new RecyclerItem();
                                                    item.setTopicItem(items.get(j));
                                                    mList.add(item);
                                                }
                                            }
                                            if (productionListPresenter != null){
                                                productionListPresenter.loadDataSuccess(mList);
                                            }
                                        }else {
                                            // A null or empty block list is reported as no data
                                            // rather than as an error, and the cursors have
                                            // already been updated.
                                            productionListPresenter.loadNoData();
                                        }
                                    }else{
                                        if (productionListPresenter != null){
                                            productionListPresenter.loadError();
                                        }
                                    }
                                    break;
                                case 1://奇迹

                                    break;
                                case 2://好友

                                    break;
                                case 3://粉丝

                                    break;
                                default:
                                    break;
                            }

                        } else {
                            if (productionListPresenter != null){
                                productionListPresenter.loadError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (productionListPresenter != null){
                            productionListPresenter.stopLoading();
                            productionListPresenter.loadError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 给播放视频页面的投票数1（给我的作品页面）
     * @param mAdapter 投票列表数据
     * @param id 被投票人的id
     */
    public void notify272TemplateData(PhbProductionListAdapter mAdapter, final String id){

        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }


        // Walks the adapter's list on an io thread and adds one to the vote count of every
        // template-272 item whose id, as a string, equals id; for example, id "15" turns a vote
        // count of 3 on item 15 into 4. Items are changed in place and the constant 0 is emitted.
        // The observer does nothing, so redrawing the list is left to the caller. id must be
        // non-null: otherwise id.equals throws, and the empty onError swallows the error.
        disposable.add(Observable.just(mAdapter).map(new Function<PhbProductionListAdapter, Long>() {
            @Override
            public Long apply(PhbProductionListAdapter mAdapter) throws Exception {
                if (mAdapter != null ){
                    List<RecyclerItem> mList = mAdapter.getProductionBeanList();
                    if (mList != null && mList.size() > 0){
                        for (RecyclerItem item : mList){
                            if (item.getTopicItem() != null && item.getTopicItem().getTemplate() == 272){
                                if (id.equals(String.valueOf(item.getTopicItem().getId()))){
                                    item.getTopicItem().setVoteCount(item.getTopicItem().getVoteCount()+1);
                                }
                            }
                        }
                    }
                }

                return 0l;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
            @Override
            public void onNext(Long aLong) {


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
