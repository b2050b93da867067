/*
 * Requests the current user's vote information for a competition on the io thread, then forwards a
 * valid MyVoteBean to MyVotePresenter on the main thread. Errors and rejected replies end without
 * any callback.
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

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.bean.MyVoteBean;
import viva.reader.home.phb.persenter.MyVotePresenter;
import viva.reader.network.Result;

public class MyVoteModel extends BaseModel {

    private MyVotePresenter myVotePresenter;

    public MyVoteModel(BasePresenter basePresenter) {
        super(basePresenter);
        // The cast requires a MyVotePresenter.
        myVotePresenter = (MyVotePresenter) basePresenter;

    }

    public void initData( final int competitionType) {
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        Observable.just(competitionType)
                .map(new Function<Integer, Result>() {
                    @Override
                    public Result apply(@NonNull Integer s) {
                        // The competition type carried by Observable.just is the only request
                        // argument, and the call blocks on the io thread.
                        return HttpApiMyMiracle.ins().getMyVoteInfo(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {


                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Adding the subscription to the shared composite lets disposing it cancel
                        // a pending request.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        parseResult(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void parseResult(Result result) {
        // A reply is accepted only with code 0 and non-null data that is a MyVoteBean. For
        // example, code 0 with a null payload and code 1 with a valid bean both return here.
        if (result == null || result.getCode()!= 0 || result.getData() == null || !(result.getData() instanceof MyVoteBean)) {
            return;
        }
        MyVoteBean dataBean = (MyVoteBean) result.getData();
        if (myVotePresenter != null) {
            myVotePresenter.loadSuccess(dataBean);
        }
    }
}
