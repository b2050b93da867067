package viva.reader.classlive.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.FreeTestMessageBean;
import viva.reader.classlive.presenter.FreetestMessageFragmentPresenter;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

/**
 * Uploads a filled-in FreeTestMessageBean for its presenter: putData sends it through HttpClassApi
 * on the io scheduler, handles the Result on the Android main thread and adds the subscription to
 * the inherited disposable container.
 */
public class FreetestMessageFragmentModel extends BaseModel {
    private FreetestMessageFragmentPresenter presenter;

    public FreetestMessageFragmentModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (FreetestMessageFragmentPresenter) presenter;
    }

    /**
     * On code 0 the presenter's no-argument setData is called and a non-zero code toasts the
     * server's message; a null Result or a thrown exception leads to no presenter call or toast.
     */
    public void putData(FreeTestMessageBean bean){
        if (disposable == null){
            disposable = new CompositeDisposable();
        }
        // The bean is emitted into the stream, so the map function gets it as its own parameter
        // instead of capturing the method argument.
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
                        if (result!=null&&result.getCode() == 0){
                            presenter.setData();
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
