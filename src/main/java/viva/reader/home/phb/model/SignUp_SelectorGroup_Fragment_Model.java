/*
 * Sends a sign-up group choice and then a step value to the server as two user-info updates in
 * sequence, off the main thread. Back on the main thread, it either asks the presenter to reload
 * its data or shows a network-unavailable toast. The step update is sent only after the group
 * update returns code 0. The presenter given to the constructor must be the sign-up group selector
 * presenter.
 */
package viva.reader.home.phb.model;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.persenter.SignUp_SelectorGroup_Fragment_Presenter;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

/**
 * @描 述： 报名分组选择的model
 */

public class SignUp_SelectorGroup_Fragment_Model extends BaseModel{
    private SignUp_SelectorGroup_Fragment_Presenter signUp_selectorGroup_fragment_presenter;
    public SignUp_SelectorGroup_Fragment_Model(BasePresenter basePresenter) {
        super(basePresenter);
        // The cast throws ClassCastException for any other BasePresenter type. The reference is
        // kept so the success callback can call getData.
        signUp_selectorGroup_fragment_presenter= (SignUp_SelectorGroup_Fragment_Presenter) basePresenter;
    }

    /**
     * 初始化数据
     * @param competitionType
     * @param group
     * @param step
     */
    public void initData(final int competitionType,final int group,final int step) {
        // Lazily creates the CompositeDisposable inherited from BaseModel.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The empty string only starts the chain. Because of subscribeOn(Schedulers.io()), both
        // blocking requests run on an io thread.
        Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        // Field code 7 carries the group as a string, so group 2 sends "2".
                        return HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 7, String.valueOf(group));
                    }
                }).subscribeOn(Schedulers.io())
                .map(new Function<Result, Result>() {
                    @Override
                    public Result apply(Result result) throws Exception {
                        // Code 0 counts as success, and only then is the step sent under field
                        // code 17.
                        if (result != null && result.getCode() == 0){
                           return HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 17, String.valueOf(step));
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result result) {
                        // A code-0 result from the step update triggers the presenter reload; any
                        // other code shows the toast.
                        if (result != null && result.getCode() == 0){
                            signUp_selectorGroup_fragment_presenter.getData();
                        }else {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                        }
                    }

                    @Override
                    public void onComplete() {
                        
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown by either request ends up here and shows the same
                        // toast as a non-zero code.
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                });
    }
}
