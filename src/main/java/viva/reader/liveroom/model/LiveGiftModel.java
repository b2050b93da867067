/*
 * Loads the gift list for the live-room gift panel and sends a selected gift, reporting results to
 * a LiveGiftPresenter. Network calls run on the IO scheduler and presenter callbacks on the main
 * thread. Every subscription goes into the inherited composite disposable, which is created on
 * first use. Sending a gift is a single chain: the request, then a main-thread step that shows
 * toasts, posts an EventBus event and picks out the logged-in user's updated account entry, then
 * an IO step that writes that balance to the local user database. Any failure along the chain
 * yields an empty list, so nothing is written.
 */
package viva.reader.liveroom.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.liveroom.bean.LiveGiftBean;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.liveroom.presenter.LiveGiftPresenter;
import viva.reader.meta.Login;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.bean.UserAccountInfo;
import viva.reader.util.StringUtil;

public class LiveGiftModel extends BaseModel {
    private LiveGiftPresenter liveGiftPresenter;

    public LiveGiftModel(BasePresenter presenter) {
        super(presenter);
        // The cast throws ClassCastException unless the presenter is a LiveGiftPresenter. Most
        // calls below use the field without a null check.
        liveGiftPresenter = (LiveGiftPresenter) presenter;
    }

    /**
     * Separates two outcomes. A null result or a thrown exception leads to loadError, while a
     * reply that arrived but was unusable (non-zero code or null data) leads to loadFail.
     */
    public void getLiveGiftListData() {
        if (disposable == null)
            disposable = new CompositeDisposable();
        Observable.just("")
                .map(new Function<String, Result<LiveGiftListBean>>() {
                    @Override
                    public Result<LiveGiftListBean> apply(@NonNull String s) throws Exception {
                        // This passes true, while LiveDetailModel's gift request passes false.
                        return new HttpHelper().getLiveGiftList(true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<LiveGiftListBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        liveGiftPresenter.startLoading();
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result<LiveGiftListBean> result) {
                        // The loading indicator is stopped before the result is examined, so every
                        // onNext outcome clears it.
                        liveGiftPresenter.stopLoading();

                        if (result != null) {
                            if (result.getCode() == 0) {
                                LiveGiftListBean	giftListBean = result.getData();
                                if (giftListBean != null) {
                                    liveGiftPresenter.loadSuccess(giftListBean);
                                }else {
                                    liveGiftPresenter.loadFail();
                                }
                            }else {
                                liveGiftPresenter.loadFail();
                            }
                        }else {
                            liveGiftPresenter.loadError();
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        liveGiftPresenter.stopLoading();
                        liveGiftPresenter.loadError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 送出礼物
     */
    public void giveGift(final long liveId, final LiveGiftBean currentSelectedBean) {
        if (disposable == null)
            disposable = new CompositeDisposable();

        // The whole chain's disposable goes into the container, so disposing it cancels both the
        // pending request and the later database write.
        disposable.add(Observable.just("")
                .map(new Function<String, Result<PayInfo>>() {
                    @Override
                    public Result<PayInfo> apply(String s) throws Exception {
                        // currentSelectedBean must be non-null. Its id is read here on the IO
                        // thread, and its type is read later on the main thread.
                        return new HttpHelper().giveLiveGift(liveId,currentSelectedBean.getId());
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // doOnSubscribe runs on the main thread because of the subscribeOn(mainThread)
                    // below it. The subscribeOn(io) nearest the source still decides where the
                    // request runs.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        liveGiftPresenter.startLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Result<PayInfo>, List<UserAccountInfo>>() {
                    // Runs on the main thread. It returns a one-element list holding the matched
                    // account entry on success, or an empty list on every other path.
                    @Override
                    public List<UserAccountInfo> apply(Result<PayInfo> result) throws Exception {
                        liveGiftPresenter.stopLoading();
                        if (result != null) {
                            int code = result.getCode();
                            String msg = result.getMsg();
                            if (code == 0) {
                                PayInfo data = result.getData();
                                if (data != null) {
                                    // 1:赠送成功
                                    int orderStatus = data.getOrderStatus();
                                    // Only orderStatus 1 is treated as success; any other value
                                    // shows the failure toast and returns an empty list.
                                    if (orderStatus == 1) {
                                        if (liveGiftPresenter != null) {
                                            liveGiftPresenter.showToast("赠送成功");
                                        }

                                        //发送送礼物成功的消息
                                        EventBus.getDefault().post(new VivaApplicationEvent<LiveGiftBean>(
                                                VivaEventID.LIVE_GIVE_GIFT_SUCCESS,currentSelectedBean));

                                        List<UserAccountInfo> accountInfos = data.getUserAccountInfo();
                                        if (accountInfos != null) {
                                            //账户余额
                                            String accountUserId = "" + Login.getLoginId(VivaApplication.getAppContext());
                                            // accountUserId is the login id turned into a string
                                            // so it can be compared with getUserId through equals.
                                            // For example, login id 1001 gives "1001".
                                            for (int i = 0; i < accountInfos.size(); i++) {
                                                UserAccountInfo accountInfo = accountInfos.get(i);
                                                // Only the entry whose user id matches the logged-in
                                                // id is returned. If none matches, the method falls
                                                // through to return an empty list.
                                                if (accountInfo != null && accountInfo.getUserId().equals(accountUserId)
                                                        && liveGiftPresenter != null) {
                                                    liveGiftPresenter.giveSuccess(accountInfo);
                                                    return Collections.singletonList(accountInfo);
                                                }
                                            }
                                        }

                                    } else {//赠送失败
                                        if (liveGiftPresenter != null) {
                                            liveGiftPresenter.showToast("赠送失败");
                                        }
                                    }

                                } else {
                                    if (liveGiftPresenter != null) {
                                        liveGiftPresenter.showToast("赠送失败");
                                    }
                                }
                            } else if (code == -6872) {
                                // For this code, gift type 2 calls balanceNotEnough(3) and type 3
                                // calls balanceNotEnough(4). Any other type shows nothing.
                                if (currentSelectedBean.getType() == 2) {
                                    liveGiftPresenter.balanceNotEnough(3);
                                } else if (currentSelectedBean.getType() == 3) {
                                    liveGiftPresenter.balanceNotEnough(4);
                                }

                            } else if (!StringUtil.isEmpty(msg)) {
                                // Any other non-zero code shows the server's message when one
                                // exists, and the generic failure toast otherwise.
                                if (liveGiftPresenter != null) {
                                    liveGiftPresenter.showToast(msg);
                                }

                            } else {
                                if (liveGiftPresenter != null) {
                                    liveGiftPresenter.showToast("赠送失败");
                                }
                            }
                        } else {
                            if (liveGiftPresenter != null) {
                                liveGiftPresenter.showToast("赠送失败");
                            }
                        }
                        // Every path except a matched account reaches this line. The empty list
                        // makes the next step skip the database.
                        return Collections.emptyList();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<List<UserAccountInfo>, String>() {
                    @Override
                    public String apply(List<UserAccountInfo> accounts) throws Exception {
                        // Runs on the IO thread because of observeOn(io). An empty list yields
                        // null here, so nothing is written.
                        UserAccountInfo userAccountInfo = accounts.isEmpty() ? null : accounts.get(0);
                        if (userAccountInfo != null) {
                            // Reads the stored balance, overwrites only the field for this
                            // currency type, then writes the whole bean back.
                            GoldExpBean goldExpBean = DAOFactory.getUserDAO().getAccountBalanceInfo();
                            int currencyType = userAccountInfo.getCurrencyType();
                            // Example: type 2 with amount "12.5" sets currencyVZ to 12.5, and type
                            // 3 with "40" sets currency to 40. Other types leave the bean
                            // unchanged but still write it. A type 3 amount such as "12.5" makes
                            // parseInt throw, which sends the chain to onError.
                            switch (currencyType) {
                                case 2:
                                    String vizAmount = userAccountInfo.getAmount();
                                    if (!StringUtil.isEmpty(vizAmount)) {
                                        goldExpBean.currencyVZ = Double.parseDouble(vizAmount);
                                    }
                                    break;
                                case 3:
                                    String endAmount = userAccountInfo.getAmount();
                                    if (!StringUtil.isEmpty(endAmount)) {
                                        goldExpBean.currency = Integer.parseInt(endAmount);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            DAOFactory.getUserDAO().updateUserGold(goldExpBean);
                        }
                        // The returned string carries no data; it only lets the chain complete.
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {

                    @Override
                    public void onError(Throwable e) {
                        // An exception from any stage ends here, including the request, the
                        // presenter step, number parsing and the database write.
                        liveGiftPresenter.stopLoading();
                        liveGiftPresenter.loadError();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(String s) {
                    }
                }));
    }
}
