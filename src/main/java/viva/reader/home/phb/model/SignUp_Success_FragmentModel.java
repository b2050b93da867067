/*
 * Loads the signed-up user's info for the sign-up success page. getData sends the type and the
 * logged-in user's id to getMiracleUserInfo on an IO thread. On the main thread, a successful
 * payload goes to the presenter's setXgzData. Requests join the inherited disposable container,
 * which is created on first use.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.persenter.SignUp_Success_FragmentPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;

/**
 * @描 述： 报名成功的数据
 */

public class SignUp_Success_FragmentModel extends BaseModel {
    private SignUp_Success_FragmentPresenter presenter;
    public SignUp_Success_FragmentModel(BasePresenter basePresenter) {
        super(basePresenter);
        presenter = (SignUp_Success_FragmentPresenter) basePresenter;
    }

    /**
     * 获取数据
     * @param type
     */
    public void getData(final int type) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The type is the seed value, so map receives it as integer. The login id is read inside
        // map, on the io thread when the request runs, not when getData is called.
        disposable.add(Observable.just(type)
                .map(new Function<Integer, Result<MiracleUserInfoBean>>() {
                    @Override
                    public Result<MiracleUserInfoBean> apply(Integer integer) throws Exception {
                        return HttpApiMyMiracle.ins().getMiracleUserInfo(integer, Login.getLoginId(VivaApplication.getAppContext()));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<MiracleUserInfoBean>>() {
                    @Override
                    public void onNext(Result<MiracleUserInfoBean> miracleUserInfoBeanResult) {
                        // Only a non-null result with code 0 and non-null data reaches the
                        // presenter. Any other response, like an error, leaves the page unchanged.
                        if (miracleUserInfoBeanResult != null && miracleUserInfoBeanResult.getCode() == 0 && miracleUserInfoBeanResult.getData() != null) {
                            presenter.setXgzData(miracleUserInfoBeanResult.getData());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }
}
