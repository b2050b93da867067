/*
 * Submits a calendar sign contribution (picture URL, text and an originality flag) through
 * HttpHelper on an io thread. The outcome is reported to CreateCalenderSignPresenter on the main
 * thread. The subscription handle is registered with the inherited disposable container in
 * onSubscribe, because subscribe with an Observer returns nothing.
 */
package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.persenter.CreateCalenderSignPresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class CreateCalenderSignModel extends BaseModel {
    private CreateCalenderSignPresenter calenderSignPresenter;
    public CreateCalenderSignModel(BasePresenter presenter) {
        super(presenter);
        // The presenter is cast once here, so a presenter of another type fails when the model is
        // constructed.
        calenderSignPresenter  = (CreateCalenderSignPresenter)presenter;
    }
    public void submit(final String picUrl, final String content, final int isOriginal){
        if (disposable == null) { disposable = new CompositeDisposable(); }
        // The seed "" is ignored; map makes the submit request on the io thread.
        Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        return new HttpHelper().submitCalenderSignContribute(picUrl,content,isOriginal);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // onSubscribe runs synchronously when subscribe is called, after the
                        // container was created above, so add always has a container to work with.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        // Code 0 sends the server message to submitSuccess, and any other code
                        // sends it to submitFail. A null result or a thrown exception calls
                        // submitError, which gets no message.
                        if(result!=null){
                            int code = result.getCode();
                            String msg = result.getMsg();
                            if(code==0){
                                calenderSignPresenter.submitSuccess(msg);
                            }
                            else{
                                calenderSignPresenter.submitFail(msg);
                            }
                        }
                        else{
                            calenderSignPresenter.submitError();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        calenderSignPresenter.submitError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });


    }

}
