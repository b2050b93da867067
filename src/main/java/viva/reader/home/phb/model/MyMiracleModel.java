/*
 * Loads the participant profile for a competition from the server or the local DAO, passes it to
 * MyMiraclePresenter, and caches server copies in the database. The fetch runs on the io thread.
 * parseResult then runs on the main thread so the presenter is updated there, and the chain
 * switches back to io for the database write. The subscription joins the shared
 * CompositeDisposable, created lazily, in onSubscribe.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.db.DAOFactory;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.persenter.MyMiraclePresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;

public class MyMiracleModel extends BaseModel {
    private MyMiraclePresenter myMiraclePresenter;

    public MyMiracleModel(BasePresenter basePresenter) {
        super(basePresenter);
        // Requires a MyMiraclePresenter; other presenter types fail the cast.
        myMiraclePresenter = (MyMiraclePresenter) basePresenter;
    }

    public void initData(final boolean isNetwork, final int competitionType) {
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        Observable.just(isNetwork)
                .map(new Function<Boolean, Result>() {
                    @Override
                    public Result apply(@NonNull Boolean s) {
                        // When true, it asks the server for the current login id. When false, it
                        // reads the cached bean and wraps it in a Result so both paths share
                        // parseResult.
                        if (s) {
                            return HttpApiMyMiracle.ins().getMiracleUserInfo(competitionType, Login.getLoginId(VivaApplication.getAppContext()));
                        } else {
                            Result result = new Result();
                            result.setData(DAOFactory.getMiracleUserDAO().getMiracleUserInfo(competitionType));
                            return result;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Result, MiracleUserInfoBean>() {
                    @Override
                    public MiracleUserInfoBean apply(Result result) throws Exception {
                        return parseResult(result, isNetwork, competitionType);
                    }
                })
                .observeOn(Schedulers.io())//线程切换
                .map(new Function<MiracleUserInfoBean, Result>() {
                    @Override
                    public Result apply(MiracleUserInfoBean userInfoBean)  {
                        // Only network data is written back, with competitionType set on the bean
                        // first so the stored copy records its competition. Data read from the DAO
                        // is not stored again.
                        if (userInfoBean != null && isNetwork) {
                            userInfoBean.setCompetitionType(competitionType);
                            DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(userInfoBean);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Adding the subscription lets disposing the composite cancel the whole
                        // chain, including the database step.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result listResult) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Expects the Result data to be a MiracleUserInfoBean. The presenter gets the bean here on the
     * main thread before it moves on to the database step, and a null result or null data returns
     * null without a callback.
     */
    private MiracleUserInfoBean parseResult(Result result, boolean isNetwork, int competitionType) {
        if (result == null || result.getData() == null) {
            return null;
        }
        MiracleUserInfoBean dataBean = (MiracleUserInfoBean) result.getData();
        if (myMiraclePresenter != null) {
            myMiraclePresenter.loadSuccess(dataBean);
        }
        return dataBean;
    }

}
