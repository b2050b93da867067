/*
 * Fetches the day navigation title list for the topic screen and passes it to ZhuantiPresenter.
 * The HTTP call runs inside map on the io scheduler and the result is handled on the Android main
 * thread. The subscription is kept in the inherited CompositeDisposable, which is created on first
 * use.
 */
package viva.reader.zhuanti.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.network.Result;
import viva.reader.zhuanti.HttpUtil.HttpApiZhuanti;
import viva.reader.zhuanti.bean.ZhuantiDayTopTitleBean;
import viva.reader.zhuanti.presenter.ZhuantiPresenter;

public class ZhuantiModel extends BaseModel{

    private ZhuantiPresenter presenter;

    public ZhuantiModel(BasePresenter p) {
        super(p);
        presenter = (ZhuantiPresenter) p;
    }
    public void getData(final String requestCode) {
       if (disposable == null) {
           disposable = new CompositeDisposable();
       }
       disposable.add(Observable.just(requestCode)
               .map(new Function<String, Result<ArrayList<ZhuantiDayTopTitleBean>>>() {
                   @Override
                   public Result<ArrayList<ZhuantiDayTopTitleBean>> apply(String s) throws Exception {
                       return HttpApiZhuanti.instance().getDayNavDataList(requestCode);
                   }
               })
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribeWith(new DisposableObserver<Result<ArrayList<ZhuantiDayTopTitleBean>>>() {
                   @Override
                   public void onNext(Result<ArrayList<ZhuantiDayTopTitleBean>> result) {
                       // Only a code of 0 with a non-null, non-empty list reaches
                       // presenter.setData. An empty list is treated as an error, just like a
                       // failed code, a null result or a thrown exception, so every other case
                       // shows the error view.
                       if(result != null && result.getCode() == 0){
                           ArrayList<ZhuantiDayTopTitleBean> bean = result.getData();
                           if(bean != null && !bean.isEmpty()){
                               presenter.setData(bean);
                           }else {
                               presenter.errorData();
                           }
                       }else {
                           presenter.errorData();
                       }
                   }

                   @Override
                   public void onError(Throwable e) {
                       presenter.errorData();
                   }

                   @Override
                   public void onComplete() {
                   }
               }));
    }

}
