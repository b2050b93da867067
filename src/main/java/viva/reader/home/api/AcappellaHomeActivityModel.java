/*
 * Loads the user info shown in the head section of a competition screen. getHeadData runs one
 * blocking HTTP call on an RxJava IO thread and passes a successful MiracleUserInfoBean to the
 * presenter on the Android main thread. Each subscription joins the inherited CompositeDisposable,
 * which is created on first use, so disposing that composite cancels a pending request.
 */
package viva.reader.home.api;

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
import viva.reader.home.persenter.AcappellaHomeActivityPresenter;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.network.Result;

public class AcappellaHomeActivityModel extends BaseModel {
    AcappellaHomeActivityPresenter presenter;


    /**
     * The presenter is cast once here, so passing any other BasePresenter subclass fails with a
     * ClassCastException at construction rather than later.
     */
    public AcappellaHomeActivityModel(BasePresenter bp) {
        super(bp);
        presenter = (AcappellaHomeActivityPresenter) bp;
    }

    public void getHeadData(int competitionType, long keyId) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // just("") only supplies one trigger item, and the string is ignored; map makes the
        // network call when subscribed. If that call returns null, RxJava 2 rejects the null
        // mapped value and routes it to onError.
        Observable.just("").map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String level) {
                return HttpApiMyMiracle.ins().getMiracleUserInfo(competitionType, keyId, false);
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
                        // Only a response with code 0 and data of the expected bean type reaches
                        // the presenter; any other response is dropped without notice.
                        if (result != null && result.getCode() == 0 && result.getData() instanceof MiracleUserInfoBean) {
                            MiracleUserInfoBean bean = (MiracleUserInfoBean) result.getData();
                            presenter.setHeadView(bean);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The progress dialog is dismissed on this failure path only.
                        VivaApplication.config.dismissDialogP();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
