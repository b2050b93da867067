/*
 * Loads the full channel list and submits the user's reordered subscribed channels. Both run as
 * background requests whose subscriptions are added to the inherited CompositeDisposable in
 * onSubscribe. The load records the server's time value in a field, and the submit sends that same
 * value back and stores it locally. A submit after a successful load therefore pairs the new order
 * with the time that load returned. Load results reach the presenter as loadSuccess, as loadFail
 * with the server message, or as loadError, while submit results are not passed on.
 */
package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.bean.ChannelList;
import viva.reader.home.persenter.ChannelManagerPresenter;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;

public class ChannelManagerModel extends BaseModel {

    private ChannelManagerPresenter channelManagerPresenter;
    /**
     * Time value from the last successful load. It stays at the long default 0 until a load
     * succeeds, and it is what submitMySubscribeChannel saves and sends.
     */
    private long time;

    public ChannelManagerModel(BasePresenter basePresenter) {
        super(basePresenter);
        channelManagerPresenter = (ChannelManagerPresenter) basePresenter;
    }

    /**
     * isLoadCache is handed unchanged to HttpHelper.getAllChannelList.
     */
    public void loadAllChannelData(final boolean isLoadCache) {
        if (disposable == null)
            disposable = new CompositeDisposable();

        Observable.just("").map(new Function<String, Result<ChannelList>>() {
            @Override
            public Result<ChannelList> apply(@NonNull String s) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.getAllChannelList(isLoadCache);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ChannelList>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registering the disposable here lets the model cancel this request along
                        // with its other work. The container was created just before subscribing.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result<ChannelList> result) {
                        if (result != null) {
                            int code = result.getCode();
                            String msg = result.getMsg();
                            // Code 0 is success: the time is kept for a later submit and the
                            // subscription list goes to the presenter. A non-zero code forwards
                            // the server message, while a null result is handled the same way as a
                            // transport error.
                            if (code == 0) {
                                ChannelList channels = result.getData();
                                time = channels.getTime();
                                if (channelManagerPresenter != null)
                                    channelManagerPresenter.loadSuccess(channels.getSubscriptions());
                            } else {
                                if (channelManagerPresenter != null)
                                    channelManagerPresenter.loadFail(msg);
                            }
                        } else {
                            if (channelManagerPresenter != null)
                                channelManagerPresenter.loadError();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (channelManagerPresenter != null)
                            channelManagerPresenter.loadError();
                    }

                    @Override
                    public void onComplete() { }
                });

    }

    /**
     * 提交用户频道排序至服务器
     * @param subscriptions 按用户排序好的频道列表
     */
    public void submitMySubscribeChannel(final ArrayList<Subscription> subscriptions) {
        if (disposable == null)
            disposable = new CompositeDisposable();

        Observable.just("").map(new Function<String, Result<ChannelList>>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                // The time and the list are written to shared preferences on the IO thread before
                // the network call, so they are stored whatever the submit's outcome.
                SharedPreferencesUtil.saveSubscribeChannelTime(VivaApplication.getAppContext(), time);
                SharedPreferencesUtil.saveSubscribeChannelList(VivaApplication.getAppContext(), subscriptions);
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.submitMySubChannelList(subscriptions, time);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable.add(d);
                    }

                    // The submit's outcome, success or error, is not reported to the presenter.
                    @Override
                    public void onNext(@NonNull Result result) { }

                    @Override
                    public void onError(@NonNull Throwable e) { }

                    @Override
                    public void onComplete() { }
                });
    }

}
