/*
 * Loads a paged list of short video items for a user and deletes selected ones, reporting progress
 * and results through its presenter. getShortVideoList sends the ot/nt timestamp pair on an IO
 * thread, stores the pair from each reply for the next call, and flattens the reply's topic blocks
 * into one item list. deleteSelectedData takes either all ids or the presenter's checked ids and
 * picks the request by fromWhere. On success it posts an event carrying the negated count of
 * removed items and shows a toast. Both methods add their subscription to the inherited disposable
 * container and call the presenter on the main thread.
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.bean.PersonalDynamicListBean;
import viva.reader.mine.presenter.ShortVideoListPresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class ShortVideoListModel extends BaseModel {
    private ShortVideoListPresenter shortVideoListPresenter;
    /**
     * Oldest timestamp from the last reply; sent back on the next non-refresh call, while a
     * refresh sends 0.
     */
    private long ot;
    /**
     * Newest timestamp from the last reply; both branches below reset it to 0 before each request,
     * so the value sent is always 0.
     */
    private long nt;

    public ShortVideoListModel(BasePresenter presenter){
        super(presenter);
        shortVideoListPresenter=(ShortVideoListPresenter)presenter;
    }

    public void getShortVideoList(final int fromWhere, final boolean isRefresh, final long otherUid){
        if (disposable==null){
            disposable=new CompositeDisposable();
        }
        // The empty string only starts the chain; the real inputs are the final parameters and the
        // ot/nt fields.
        Observable.just("").map(new Function<String, Result>() {
            @Override
            public Result apply(String s) throws Exception {
                // Example: a refresh sends ot=0, nt=0; a later non-refresh call after a reply
                // whose oldest timestamp was T sends ot=T, nt=0.
                if (isRefresh){
                    ot=0;
                    nt=0;
                }else {
                    nt=0;
                }
                return new HttpHelper().getShortVideoList(fromWhere,otherUid,ot,nt);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                        if (shortVideoListPresenter!=null){
                            shortVideoListPresenter.startLoading();
                        }
                    }

                    @Override
                    public void onNext(Result result) {
                        if (shortVideoListPresenter!=null){
                            shortVideoListPresenter.stopLoading();
                        }
                        // A missing result or missing data is a load error and returns before ot
                        // and nt are overwritten, so the next call reuses the previous pair.
                        if (result==null){
                            if (shortVideoListPresenter!=null){
                                shortVideoListPresenter.loadError();
                            }
                            return;
                        }
                        TopicInfo topicInfo= (TopicInfo) result.getData();
                        if (topicInfo==null){
                            if (shortVideoListPresenter!=null){
                                shortVideoListPresenter.loadError();
                            }
                            return;
                        }
                        // Stored before the block list is checked, so even an empty reply updates
                        // the pair for the next call.
                        ot=topicInfo.getOldesttimestamp();
                        nt=topicInfo.getNewsttimestamp();


                        List<TopicBlock> topicBlockList=topicInfo.getTopicBlockList();
                        // An absent or empty block list means no data; otherwise every block's
                        // items are joined in block order into one list for the presenter.
                        if (topicBlockList==null||topicBlockList.size()<=0){
                            shortVideoListPresenter.loadNoData();
                        }else {
                            List<TopicItem> items=new ArrayList<>();
                            for (int i=0;i<topicBlockList.size();i++){
                                List<TopicItem> topicItems=topicBlockList.get(i).getTopicItems();
                                items.addAll(topicItems);
                            }
                            if (shortVideoListPresenter!=null){
                                shortVideoListPresenter.loadDataSuccess(items);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (shortVideoListPresenter!=null){
                            shortVideoListPresenter.stopLoading();
                            shortVideoListPresenter.loadError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    //删除选中的动态
    public void deleteSelectedData(final int fromWhere,final boolean isAllDelete){
        // Id string for the request: "0" when deleting all, otherwise the presenter's checked ids;
        // if it ends up empty, no request is made.
        String selectedIds="";
        if (isAllDelete){
            selectedIds="0";
        }else {
            if (shortVideoListPresenter!=null){
                selectedIds=shortVideoListPresenter.getAllCheckId();
            }
        }
        if (StringUtil.isEmpty(selectedIds)){
            return;
        }

        if (disposable==null){
            disposable=new CompositeDisposable();
        }
        Observable.just(selectedIds).map(new Function<String, Result<?>>() {
            @Override
            public Result<?> apply(@NonNull String s) throws Exception {
                // fromWhere picks the request: 2 sends newSubLike with the ids, 1 sends
                // deleteShortVideo.
                if (fromWhere==2){
                    return new HttpHelper().newSubLike(s,27,true);
                }else if (fromWhere==1){
                    return new HttpHelper().deleteShortVideo(s);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<?>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable.add(d);
                        if (shortVideoListPresenter!=null){
                            shortVideoListPresenter.startLoading();
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<?> listResult) {
                        if (shortVideoListPresenter!=null){
                            shortVideoListPresenter.stopLoading();
                        }
                        // Only code 0 counts as success.
                        if (listResult!=null&&listResult.getCode()==0){
                            int selectedNum=0;
                            // For a delete-all the count stays 0, so the event carries 0;
                            // otherwise it carries the negated selection count, e.g. 3 selected
                            // gives -3.
                            if (!isAllDelete){
                                selectedNum=shortVideoListPresenter.getCurrentSelectedNum();
                            }
                            EventBus.getDefault().post(new VivaApplicationEvent<Integer>(VivaEventID.DELETE_SHORT_VIDEO_SUCCESS,-selectedNum));
                            ToastUtils.instance().showTextToast("删除成功");
                        }else {
                            ToastUtils.instance().showTextToast("删除失败");
                        }
                    }

                    // A failed request only stops loading; no toast is shown on this path.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (shortVideoListPresenter!=null){
                            shortVideoListPresenter.stopLoading();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
