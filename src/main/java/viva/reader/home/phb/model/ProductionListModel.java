/*
 * Loads one page of a list for a competition and shows it through ProductionListPresenter.
 * fromWhere 0 and 1 fetch the production list, 2 the friend list and 3 the fans list for the given
 * uid, all through HttpApiMyMiracle on an io thread. Responses are wrapped as RecyclerItem objects
 * holding either a topic item or a friend/fan bean, depending on the source. oldTimestamp and
 * newTimestamp persist between calls as paging cursors and are replaced from each response that
 * carries data.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.bean.FriendAndFansBean;
import viva.reader.home.bean.FriendAndFansListBean;
import viva.reader.home.bean.RecyclerItem;
import viva.reader.home.phb.persenter.ProductionListPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.Result;

public class ProductionListModel extends BaseModel {


    /**
     * Holds the constructor's presenter cast to ProductionListPresenter; any other presenter type
     * throws ClassCastException in the constructor.
     */
    private ProductionListPresenter productionListPresenter;
    /**
     * Paging cursors shared by all four sources, both 0 at start. Switching fromWhere without a
     * refresh reuses the previous source's oldest timestamp.
     */
    private long newTimestamp,oldTimestamp;


    public ProductionListModel(BasePresenter presenter) {
        super(presenter);
        productionListPresenter = (ProductionListPresenter) presenter;
    }

    /**
     * 获取列表信息
     * */
    public void initData(final int competitionType, final int fromWhere, final boolean isRefresh, final String uid) {

        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }
        // The empty string only starts the chain; its Disposable reaches the shared disposable
        // through onSubscribe, not through an add around subscribe.
        Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(String s) {
                        Result result =null;
                        // Runs on the io thread right before the request: a refresh sends 0/0, and
                        // a load-more sends the stored oldest timestamp with 0.
                        if (isRefresh){
                            oldTimestamp = 0l;
                            newTimestamp = 0l;
                        }else {
                            newTimestamp = 0l;
                        }
                        // uid is sent only for friends and fans. Any other fromWhere leaves result
                        // null, which RxJava 2 turns into onError, so the presenter sees
                        // stopLoading and loadError.
                        switch (fromWhere){
                            case 0://品牌
                            case 1://奇迹
                                result = HttpApiMyMiracle.ins().getProductionList(competitionType,oldTimestamp,newTimestamp,fromWhere);
                                break;
                            case 2://好友
                                result = HttpApiMyMiracle.ins().getMiracleFriendList(competitionType,uid,oldTimestamp,newTimestamp);
                                break;
                            case 3://粉丝
                                result = HttpApiMyMiracle.ins().getMiracleFansList(competitionType,uid,oldTimestamp,newTimestamp);
                                break;
                        }
                        return result;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Called synchronously inside subscribe, before the request runs, so
                        // startLoading precedes every other callback.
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
                                case 1://特殊

                                    // The cast relies on the production-list request returning
                                    // TopicInfo data for both cases 0 and 1.
                                    TopicInfo mTopicInfo = (TopicInfo) result.getData();
                                    if (mTopicInfo != null){
                                        oldTimestamp = mTopicInfo.getOldesttimestamp();
                                        newTimestamp = mTopicInfo.getNewsttimestamp();
                                        List<TopicBlock> list = mTopicInfo.getTopicBlockList();
                                        if (list != null && list.size() > 0){
                                            // Flattens the blocks in order into RecyclerItems,
                                            // null items included; for example, blocks of 2 and 4
                                            // items give 6 entries. Blocks that are all empty
                                            // still yield a success call, with an empty list.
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
                                            productionListPresenter.loadNoData();
                                        }
                                    }else{
                                        if (productionListPresenter != null){
                                            productionListPresenter.loadError();
                                        }
                                    }
                                    break;
                                case 2://好友
                                case 3://粉丝
                                    // The friend and fans requests both return
                                    // FriendAndFansListBean data, which carries its own pair of
                                    // cursors.
                                    FriendAndFansListBean friendAndFansListBean = (FriendAndFansListBean) result.getData();
                                    if (friendAndFansListBean != null){
                                        oldTimestamp = friendAndFansListBean.getOldTimestamp();
                                        newTimestamp = friendAndFansListBean.getNewTimestamp();
                                        List<FriendAndFansBean> list = friendAndFansListBean.getFeedlist();
                                        // A null feed list still reports success, with an empty
                                        // list, whereas the topic branch reports no data for an
                                        // empty block list.
                                        if (list != null){
                                            for (FriendAndFansBean bean : list){
                                                RecyclerItem recyclerItem = new RecyclerItem();
                                                recyclerItem.setFriendAndFansBean(bean);
                                                mList.add(recyclerItem);
                                            }
                                        }
                                        if (productionListPresenter != null){
                                            productionListPresenter.loadDataSuccess(mList);
                                        }
                                    }else{
                                        if (productionListPresenter != null){
                                            productionListPresenter.loadError();
                                        }
                                    }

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
                        // Failures from the request, including a null result, both stop the
                        // loading indicator and report an error.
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
}
