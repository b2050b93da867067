/*
 * Fetches the logged-in user's entry information for a competition on an io thread and passes it
 * to SignUpPersenter on the main thread. Any failure goes to onErrorData, including a response
 * without user info.
 */
package viva.reader.home.phb.model;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.persenter.SignUpPersenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;

public class SignUpModel extends BaseModel
{
    /**
     * Holds the constructor's presenter cast to SignUpPersenter; passing any other presenter type
     * throws ClassCastException.
     */
    private SignUpPersenter persenter;

    public SignUpModel(BasePresenter presenter) {
        super(presenter);

        persenter = (SignUpPersenter) presenter;
    }

    /**
     * Each call starts a new request whose Disposable is added in onSubscribe, so disposing or
     * clearing the CompositeDisposable cancels it.
     */
    public void initData(boolean isCache , final int competitionType){

        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }

        Observable.just(isCache).map(new Function<Boolean, Result>() {

            @Override
            public Result apply(@NonNull Boolean aBoolean) {
                // The login id is read from the application context at request time, on the io
                // thread; a null response ends in onError and so in onErrorData.
                return HttpApiMyMiracle.ins().getMiracleUserInfo(competitionType, Login.getLoginId(VivaApplication.getAppContext()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        parseResult(result,competitionType);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        persenter.onErrorData();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void parseResult(Result result,int competitionType){
        if (result != null){
            // instanceof is false both for null data and for data of any other type, so only a
            // MiracleUserInfoBean reaches getData; everything else is treated as not signed up.
            if (result.getData() != null && result.getData() instanceof MiracleUserInfoBean){//成功
                MiracleUserInfoBean bean = (MiracleUserInfoBean) result.getData();
                if (persenter != null){
                    persenter.getData(bean);
                }
            }else {//未报名
                persenter.onErrorData();
            }
        }else{//网络请求失败
            persenter.onErrorData();
        }
    }
}
