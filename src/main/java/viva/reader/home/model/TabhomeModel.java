package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.liveroom.util.LiveGiftDownloadUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;

public class TabhomeModel extends BaseModel {
    private long localTime;

    public TabhomeModel(BasePresenter basePresenter) {
        super(basePresenter);
        // Created in the constructor so getDisposable has a container right after construction.
        disposable = new CompositeDisposable();
    }

    /**
     * The container the presenter adds its own requests to; null once clearNetWork has run.
     */
    public CompositeDisposable getDisposable() {
        return disposable;
    }

    /**
     * Stand-in: the tree names no heartbeat request (tab and foreground/background state), so
     * nothing is sent.
     */
    public void heartBeat(int tabName, boolean isOnCreate) {
    }

    /**
     * Fetches the gift list and downloads the gift package when it is newer than the stored one,
     * as the live room does. Failures are silent.
     */
    public void getLiveGiftZip(final BaseFragmentActivity activity) {
        // Re-created when it has been cleared, so the gift request is still tracked.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result<LiveGiftListBean>>() {
                    @Override
                    public Result<LiveGiftListBean> apply(String s) throws Exception {
                        // The stored package time is read on the io thread before the request and
                        // kept in a field. onNext on the main thread hands it to the download
                        // util.
                        localTime = SharedPreferencesUtil.getLiveGiftZipCreateTime(VivaApplication.getAppContext());
                        return new HttpHelper().getLiveGiftList(false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<LiveGiftListBean>>() {
                    @Override
                    public void onNext(Result<LiveGiftListBean> result) {
                        // Only code 0 with data starts the download. Other codes, null data and
                        // errors are all dropped without notice.
                        if (result.getCode() == 0 && result.getData() != null) {
                            LiveGiftDownloadUtil.downloadLiveGiftZip(activity, result.getData(), localTime);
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
