/*
 * Fetches a live room's detail and the live gift list on the RxJava IO scheduler, then hands the
 * results to a LiveDetailPresenter on the Android main thread. Both requests add their
 * subscriptions to the inherited composite disposable, which is created on first use, so the owner
 * can cancel them together. The detail request brackets the call with startLoading and stopLoading
 * and then reports either success or error. The gift request passes a successful list to the
 * presenter and starts the gift package download. For that download it uses the package creation
 * time it read from local storage just before the network call.
 */
package viva.reader.liveroom.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.liveroom.presenter.LiveDetailPresenter;
import viva.reader.liveroom.util.LiveGiftDownloadUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;

public class LiveDetailModel extends BaseModel {

    /**
     * Holds the saved creation time of the downloaded gift package. The IO-thread map in
     * getLiveGiftZip writes it, and onNext reads it later on the main thread. Because onNext runs
     * after that map for the same emission, the value is current when the download starts. It
     * stays 0 until the first call.
     */
    private long localTime = 0;
    private LiveDetailPresenter liveDetailPresenter;

    public LiveDetailModel(BasePresenter presenter) {
        super(presenter);
        // The cast throws ClassCastException for any other presenter type, so callers must pass a
        // LiveDetailPresenter.
        liveDetailPresenter = (LiveDetailPresenter) presenter;
    }

    public void getLiveDetailData(String liveId) {
        // Both request methods share this container. Creating it lazily here keeps the add inside
        // onSubscribe from hitting a null field.
        if (disposable == null)
            disposable = new CompositeDisposable();
        Observable.just(liveId)
                .map(new Function<String, Result<LiveInfoModel>>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        // This runs on the IO thread because of the subscribeOn below. An
                        // exception thrown here skips onNext and goes to onError.
                        return new HttpHelper().getLiveDetail(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<LiveInfoModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // onSubscribe runs on the calling thread before the request starts, so the
                        // loading indicator appears first.
                        if(liveDetailPresenter!=null){
                            liveDetailPresenter.startLoading();
                        }
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result<LiveInfoModel> result) {
                        if(liveDetailPresenter!=null){
                            liveDetailPresenter.stopLoading();
                        }

                        // Only code 0 with non-null data counts as success. For example, code 0
                        // with null data and any non-zero code both end in loadError.
                        if (result != null && result.getCode() == 0) {
                            LiveInfoModel liveInfoModel = result.getData();
                            if (liveInfoModel != null) {
                                if(liveDetailPresenter!=null){
                                    liveDetailPresenter.loadSuccess(liveInfoModel);
                                }
                            } else {
                                if(liveDetailPresenter!=null){
                                    liveDetailPresenter.loadError();
                                }
                            }


                        }else {
                            if(liveDetailPresenter!=null){
                                liveDetailPresenter.loadError();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A thrown network or parsing exception is reported through the same
                        // loadError callback as a bad result code.
                        if(liveDetailPresenter!=null){
                            liveDetailPresenter.loadError();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void getLiveGiftZip(final BaseFragmentActivity activity) {
        if (disposable == null)
            disposable = new CompositeDisposable();
        // The empty string only triggers the map so that it runs once on the IO thread; its value
        // is ignored.
        Observable.just("")
                .map(new Function<String, Result<LiveGiftListBean>>() {
                    @Override
                    public Result<LiveGiftListBean> apply(@NonNull String s) {
                        localTime = SharedPreferencesUtil.getLiveGiftZipCreateTime(VivaApplication.getAppContext());
                        // This passes false, while the gift panel's list request in LiveGiftModel
                        // passes true.
                        return new HttpHelper().getLiveGiftList(false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<LiveGiftListBean>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result<LiveGiftListBean> result) {
                        // A null result, a non-zero code, null data or a stream error all end
                        // silently: the presenter is not told and no download starts.
                        if (result != null && result.getCode() == 0) {
                            LiveGiftListBean liveGiftListBean = result.getData();
                            if (liveGiftListBean != null) {
                                if(liveDetailPresenter!=null){
                                    // The presenter is notified before the download begins. The
                                    // download still runs with the stored localTime even when the
                                    // presenter is null.
                                    liveDetailPresenter.getLiveGiftListSuccess(liveGiftListBean);
                                }
                                //下载礼物包
                                LiveGiftDownloadUtil.downloadLiveGiftZip(activity, liveGiftListBean,localTime);
                            }

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
