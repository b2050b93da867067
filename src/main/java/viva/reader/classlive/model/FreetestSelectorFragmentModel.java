package viva.reader.classlive.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.FreeTestMessageBean;
import viva.reader.classlive.bean.FreeTestSelectorBean;
import viva.reader.classlive.presenter.FreetestSelectorFragmentPresenter;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

/**
 * Backs a test selection screen: getData fetches the list of testing types, and sendData uploads a
 * FreeTestMessageBean. Both run their request on the io scheduler, handle the Result on the
 * Android main thread and add the subscription to the inherited disposable container. Both report
 * to the presenter only on success, and sendData passes back the devicetype of the bean it
 * uploaded.
 */
public class FreetestSelectorFragmentModel extends BaseModel {
    /**
     * Typed copy of the constructor argument; the cast throws ClassCastException for any other
     * presenter type.
     */
    private FreetestSelectorFragmentPresenter presenter;
    public FreetestSelectorFragmentModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (FreetestSelectorFragmentPresenter) presenter;
    }

    public void getData(){
        if (disposable == null){
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result<ArrayList<FreeTestSelectorBean>>>() {
                    @Override
                    public Result<ArrayList<FreeTestSelectorBean>> apply(String s) throws Exception {
                        return HttpClassApi.ins().getTestingTypeData();
                    }
                }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableObserver<Result<ArrayList<FreeTestSelectorBean>>>() {
            @Override
            public void onNext(Result<ArrayList<FreeTestSelectorBean>> result) {
                // The list reaches the presenter only with code 0 and non-null data; every other
                // outcome, including an exception in onError, leaves the presenter uncalled.
                if (result!=null&&result.getCode() == 0 && result.getData()!=null){
                    presenter.setData(result.getData());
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

    /**
     * bean is final so onNext can read its devicetype after the upload; map receives the same
     * object through the stream, because just emits the argument itself.
     */
    public void sendData(final FreeTestMessageBean bean) {
        if (disposable == null){
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(bean)
                .map(new Function<FreeTestMessageBean, Result>() {
                    @Override
                    public Result apply(FreeTestMessageBean bean) throws Exception {
                        return HttpClassApi.ins().putTestingData(bean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result result) {
                        // Success passes devicetype to setData; a non-zero code toasts the server
                        // message, and a null Result or an exception is not reported.
                        if (result!=null&&result.getCode() == 0){
                            presenter.setData(bean.devicetype);
                        }else{
                            if (result!=null){
                                ToastUtils.instance().showTextToast(result.getMsg());
                            }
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
