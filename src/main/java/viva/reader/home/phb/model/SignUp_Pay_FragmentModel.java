/*
 * Fetches the user's balance for the sign-up payment page. getVzBalance runs getExpGold on an IO
 * thread. Back on the main thread, it either passes the GoldExpBean to the presenter's
 * refreshVzBalance or shows a network-unavailable toast. Requests join the inherited disposable
 * container, which is created on first use and which clearNetWork clears before the base cleanup.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.phb.persenter.SignUp_Pay_FragmentPresenter;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

/**
 * @类 描述： 报名中间支付页面的model
 */
public class SignUp_Pay_FragmentModel  extends BaseModel{
    private SignUp_Pay_FragmentPresenter pay_fragmentPresenter;
    public SignUp_Pay_FragmentModel(BasePresenter basePresenter) {
        super(basePresenter);
        pay_fragmentPresenter = (SignUp_Pay_FragmentPresenter) basePresenter;
    }

    /**
     * 获取维子数据
     */
    public void getVzBalance() {
        if(disposable == null){
            disposable = new CompositeDisposable();
        }
        // The empty string only seeds the chain and map ignores it. The blocking HTTP call
        // therefore runs inside map on the io scheduler once the chain is subscribed.
        disposable.add(Observable.just("")
                .map(new Function<String, Result<GoldExpBean>>() {
                    @Override
                    public Result<GoldExpBean> apply(@NonNull String s) {
                        return new HttpHelper().getExpGold();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<GoldExpBean>>() {
                    @Override
                    public void onNext(@NonNull Result<GoldExpBean> goldExpBeanResult) {
                        // Code 0 with non-null data is the only success case. A null result, a
                        // non-zero code or null data all end in the same toast.
                        if (goldExpBeanResult != null && goldExpBeanResult.getCode() == 0){
                            if (goldExpBeanResult.getData() != null) {
                                GoldExpBean data = goldExpBeanResult.getData();
                                pay_fragmentPresenter.refreshVzBalance(data);
                            }else {
                                ToastUtils.instance().showTextToast(R.string.network_not_available);
                            }
                        }else {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Exceptions thrown by getExpGold inside map arrive here on the main
                        // thread and show the same toast as a bad response.
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    @Override
    public void clearNetWork() {
        if (disposable != null){
            // clear disposes pending requests but leaves the container usable, so getVzBalance can
            // run again afterwards.
            disposable.clear();
        }
        super.clearNetWork();
    }
}
