/*
 * Loads topic block lists for a topic fragment and passes them to OrigZhuantiFragmentPresenter,
 * choosing one of three endpoints from the type given to getData. Each request makes its HTTP call
 * inside map on the io scheduler and handles the Result on the Android main thread. There, success
 * with data calls presenter.setData, a null payload calls setData with null, and any other outcome
 * calls errorData. The hot and day paths page with the shared index field. The original-topic path
 * pages by timestamps instead: setNtAndOt picks ot and nt before the call, and the response writes
 * the newest and oldest times into mSubTime for the next load-more. All subscriptions go into the
 * inherited CompositeDisposable.
 */
package viva.reader.zhuanti.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.Result;
import viva.reader.zhuanti.HttpUtil.HttpApiZhuanti;
import viva.reader.zhuanti.ZhuantiConfig;
import viva.reader.zhuanti.presenter.OrigZhuantiFragmentPresenter;

public class OrigZhuantiFragmentModel extends BaseModel{

    private OrigZhuantiFragmentPresenter presenter;
    /**
     * Page counter for the hot and day requests. It goes up by one only when a response carries
     * data, and a successful refresh sets it back to just past the first page.
     */
    private int index = 0;
    /**
     * Page size sent with hot requests; every hot response that carries data sets it back to 5.
     */
    private int size = 5;

    public OrigZhuantiFragmentModel(BasePresenter p) {
        super(p);
        presenter = (OrigZhuantiFragmentPresenter) p;
    }


    /**
     * Timestamps sent by the original-topic request, written by setNtAndOt on the io thread just
     * before each call.
     */
    public long ot = 0L;
    public long nt = 0L;
    /**
     * Holds the newest and oldest timestamps from earlier original-topic responses; the presenter
     * can read it through getmSubTime.
     */
    private SubTime mSubTime = new SubTime();



    /**
     * Routes by type: DAY_ZHUANTI goes to the day list, HOT_TUIJIAN to the hot list, and
     * ORI_ZHUANTI, HOT_ZHUANTI or CHANGPAI_ZHUANTI to the timestamp-paged list; any other type
     * calls presenter.errorData without making a request.
     */
    public void getData(final String requestCode, final int type,final boolean isLoadmore) {
        if(type == ZhuantiConfig.DAY_ZHUANTI){
            getDayData(requestCode,isLoadmore);
        }else if(type == ZhuantiConfig.HOT_TUIJIAN){ // page nav 热点
            getHotData(requestCode,isLoadmore);
        }else if(type == ZhuantiConfig.ORI_ZHUANTI || type == ZhuantiConfig.HOT_ZHUANTI || type == ZhuantiConfig.CHANGPAI_ZHUANTI ){
            getOrigData(requestCode,isLoadmore,type);
        }else {
            presenter.errorData();
        }
    }

    private void getOrigData(final String requestCode, final boolean isLoadmore,final int type) {
        // The disposable container is created lazily on the first request, so each fetch method
        // checks for null before adding to it.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(requestCode)
                .map(new Function<String, Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(String s) throws Exception {
                        // Runs on the io thread just before the call, so a load-more sends the
                        // oldest time stored by the previous response and a refresh sends zero for
                        // both.
                        setNtAndOt(isLoadmore);
                        return HttpApiZhuanti.instance().getZhuantiDataList(requestCode, ot, nt, 0, type);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<TopicInfo>>() {
                    @Override
                    public void onNext(Result<TopicInfo> result) {
                        // A code of 0 counts as success; any other code, a null result or a thrown
                        // error ends in errorData.
                        if(result != null && result.getCode() == 0){
                            TopicInfo info = result.getData();
                            if(info != null){
                                int st = info.getStatus();
                                // Only a load-more response with a positive oldest time moves the
                                // paging cursor back; a refresh leaves the oldest time alone
                                // unless status is 0.
                                if(isLoadmore && info.getOldesttimestamp()>0)mSubTime.setOldtime(info.getOldesttimestamp());
                                if((st==1)&&(!isLoadmore)&&(info.getNewsttimestamp()>0))mSubTime.setNewtime(info.getNewsttimestamp());
                                if(st == 0){//全部加载
                                    mSubTime.setNewtime(info.getNewsttimestamp());
                                    mSubTime.setOldtime(info.getOldesttimestamp());
                                }
                                // The list may be null or empty here; the presenter turns that
                                // into the no-more-data footer.
                                presenter.setData(info.getTopicBlockList(),isLoadmore,info.getShareUrl());
                            }else {
                                presenter.setData(null,isLoadmore,null);
                            }
                        }else {
                            presenter.errorData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.errorData();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void getHotData(final String requestCode,final boolean isLoadmore) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(requestCode)
                .map(new Function<String, Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(String s) throws Exception {
                        // A refresh always asks for page 0, while a load-more sends the current
                        // index; for example, after a refresh and one load-more, the next
                        // load-more sends 2.
                        return HttpApiZhuanti.instance().getHotDataList(requestCode, isLoadmore ? index : 0, size);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<TopicInfo>>() {
                    @Override
                    public void onNext(Result<TopicInfo> result) {
                        if(result != null && result.getCode() == 0){
                            TopicInfo info = result.getData();
                            if(info != null){
                                // On a refresh the counter restarts, so index becomes 1 after the
                                // increment; on a load-more it advances past the page just
                                // received. A response whose data is null leaves index unchanged.
                                if(!isLoadmore)index = 0;
                                index++;
                                size = 5;
                                presenter.setData(info.getTopicBlockList(),isLoadmore,info.getShareUrl());
                            }else {
                                presenter.setData(null,isLoadmore,null);
                            }
                        }else {
                            presenter.errorData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.errorData();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));

    }

    private void getDayData(final String requestCode,final boolean isLoadmore) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(requestCode)
                .map(new Function<String, Result<TopicInfo>>() {
                    @Override
                    public Result<TopicInfo> apply(String s) throws Exception {
                        // Uses the same index paging as the hot list, but sends no page size.
                        return HttpApiZhuanti.instance().getDayDataList(requestCode, isLoadmore ? index : 0);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<TopicInfo>>() {
                    @Override
                    public void onNext(Result<TopicInfo> result) {
                        if(result != null && result.getCode() == 0){
                            TopicInfo info = result.getData();
                            if(info != null){
                                if(!isLoadmore)index = 0;
                                index++;
                                presenter.setData(info.getTopicBlockList(),isLoadmore,info.getShareUrl());
                            }else {
                                presenter.setData(null,isLoadmore,null);
                            }
                        }else {
                            presenter.errorData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.errorData();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void setNtAndOt(boolean isLoadmore) {
        // A refresh clears both timestamps; a load-more sends only the stored oldest time and
        // always leaves nt at 0, so the newest time in mSubTime is never sent from here.
        if (!isLoadmore) {
            ot = 0;
            nt = 0;
        } else {
            ot = mSubTime.getOldtime();
            nt = 0;
        }
    }

    public SubTime getmSubTime() {
        return mSubTime;
    }

}
