/*
 * Fetches score statistics for one competition on the io thread and hands the data to the
 * presenter on the main thread. The presenter is the one given to the constructor; the base class
 * holds it, and it is cast to PhbGradeChannelActivityPresenter when data arrives.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.bean.ScoreStatBean;
import viva.reader.home.phb.HttpApiPhb;
import viva.reader.home.phb.persenter.PhbGradeChannelActivityPresenter;
import viva.reader.network.Result;

public class PhbGradeChannelActivityModel extends BaseModel {
    public PhbGradeChannelActivityModel(BasePresenter basePresenter) {
        super(basePresenter);
    }

    public void initData(int competitionType) {
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        // The subscription joins the shared composite, which is created on first use, so disposing
        // the composite cancels the request.
        disposable.add(
                Observable.just(competitionType)
                        .map(new Function<Integer, Result<ScoreStatBean>>() {
                            @Override
                            public Result<ScoreStatBean> apply(Integer integer) throws Exception {
                                // A new HttpApiPhb is constructed for each call, unlike the
                                // instance() accessor used by the category list model.
                                return new HttpApiPhb().getScoreStatData(integer);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Result<ScoreStatBean>>() {

                            @Override
                            public void onNext(Result<ScoreStatBean> scoreStatBeanResult) {
                                // Data is delivered only for code 0 with non-null data; other
                                // replies and errors end silently. Because of the cast, the
                                // constructor must receive a PhbGradeChannelActivityPresenter.
                                if (scoreStatBeanResult != null && scoreStatBeanResult.getCode()==0 && scoreStatBeanResult.getData() != null){
                                    ((PhbGradeChannelActivityPresenter)basePresenter).setData(scoreStatBeanResult.getData());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        })
        );
    }
}
