package viva.reader.classlive.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassStudentParentsBean;
import viva.reader.classlive.presenter.ClassVideoBindActivityPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * Manages the parent bindings of the logged-in account: getData fetches the current binding info
 * for the presenter, and bindData and unBindData post changes and report the outcome with toasts.
 * Every request runs on the io scheduler, reports back on the Android main thread and is added to
 * the inherited disposable container. A successful bind or unbind calls getData again, so the
 * presenter receives fresh data after each change.
 */
public class ClassVideoBindActivityModel extends BaseModel {
    /**
     * Typed copy of the constructor argument; the cast throws ClassCastException for any other
     * presenter type.
     */
    private ClassVideoBindActivityPresenter presenter;
    public    ClassVideoBindActivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassVideoBindActivityPresenter) presenter;
    }

    public void getData(){
        if (disposable == null){
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("").
                map(new Function<String, Result<ClassStudentParentsBean>>() {
                    @Override
                    public Result<ClassStudentParentsBean> apply(String s) throws Exception {
                        return  HttpClassApi.ins().getStudentBindingMsg(Login.getLoginId(VivaApplication.getAppContext()));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentParentsBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentParentsBean> result) {
                        // Success needs code 0 and non-null data; anything else, including a null
                        // Result, ends in presenter.onError, and a thrown exception does the same
                        // in onError below.
                        if(result!=null&&result.getCode()== 0&&result.getData()!=null){
                            presenter.setData(result.getData());
                        }else {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * name and phoneNum are final so the map function can capture them, while parentsId travels
     * through the stream as the emitted Long.
     */
    public void bindData(long parentsId, final String name, final String phoneNum) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(parentsId)
                .map(new Function<Long, Result>() {
                    @Override
                    public Result apply(Long id) throws Exception {
                        // Four-argument overload of the call getData makes with the login id
                        // alone; the result is a raw Result because only its code and message are
                        // read.
                        return HttpClassApi.ins().getStudentBindingMsg(Login.getLoginId(VivaApplication.getAppContext()),
                                id,name,phoneNum);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result result) {
                        // On success a confirmation toast is shown and getData reloads the binding
                        // info as a separate request added to the same container.
                        if (result != null && result.getCode() == 0) {
                            ToastUtils.instance().showTextToast("绑定成功");
                            getData();
                        } else {
                            if (result!=null){
                                // Prefers the server's message and falls back to the fixed failure
                                // text when StringUtil.isEmpty reports it empty.
                                ToastUtils.instance().showTextToast(!StringUtil.isEmpty(result.getMsg())?result.getMsg():"绑定失败");
                            }else{
                                ToastUtils.instance().showTextToast("绑定失败");
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.instance().showTextToast("绑定失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Mirrors bindData with only the parent id; unlike bindData, every failure shows the same
     * fixed text and the server message is never shown.
     */
    public void unBindData(long parentsId) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(parentsId)
                .map(new Function<Long, Result>() {
                    @Override
                    public Result apply(Long id) throws Exception {
                        return HttpClassApi.ins().getStudentUnbindingMsg(Login.getLoginId(VivaApplication.getAppContext()),id);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result result) {
                        if (result != null && result.getCode() == 0) {
                            ToastUtils.instance().showTextToast("解绑成功");
                            getData();
                        } else {
                            ToastUtils.instance().showTextToast("解绑失败");

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.instance().showTextToast("解绑失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
