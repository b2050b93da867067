/*
 * Fetches the magazines a user has purchased and reports the outcome to its presenter.
 * getPurchaseMagazineListData runs the blocking HTTP call on an IO thread through a one-item
 * Observable, then switches back to the Android main thread. There the reply goes to the
 * presenter: a loading indicator brackets the call, then drawViews picks the error, empty or list
 * callback. The subscription is kept in the inherited disposable container so it can be disposed
 * with the model.
 */
package viva.reader.mine.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.mine.api.HttpApiPurchased;
import viva.reader.mine.presenter.PurchaseMagazinePresenter;
import viva.reader.network.Result;
import viva.reader.recordset.bean.AlbumSet;

public class PurchaseMagazineModel extends BaseModel {
    /**
     * The same object as the constructor's presenter, cast once so its specific callbacks can be
     * used; a presenter of any other type fails the cast with ClassCastException.
     */
    private PurchaseMagazinePresenter purchaseMagazinePresenter;

    public PurchaseMagazineModel(BasePresenter presenter){
        super(presenter);
        purchaseMagazinePresenter=(PurchaseMagazinePresenter)presenter;
    }

    public void getPurchaseMagazineListData(String uid){
        // Created lazily, so repeated calls share one container and each call adds its own
        // subscription to it.
        if(disposable==null){
            disposable=new CompositeDisposable();
        }
        Observable.just(uid).map(new Function<String, Result<List<AlbumSet>>>() {
            @Override
            public Result apply(@io.reactivex.annotations.NonNull String uid) throws Exception {
                // Runs on the IO scheduler chosen below, keeping the blocking request off the main
                // thread.
                return HttpApiPurchased.ins().getPurchaseMagazineList(uid);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<List<AlbumSet>>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                disposable.add(d);
                // Loading starts before the request is made; both onNext and onError stop it
                // again.
                purchaseMagazinePresenter.startLoading();
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Result<List<AlbumSet>> result) {
                purchaseMagazinePresenter.stopLoading();
                // Only the presence of data is checked, not the result code; a missing result or
                // missing data is reported as a load error.
                if(result!=null&&result.getData()!=null){
                    List<AlbumSet> albumSets=result.getData();
                    drawViews(albumSets);
                }else{
                    purchaseMagazinePresenter.loadDataError();
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                purchaseMagazinePresenter.stopLoading();
                purchaseMagazinePresenter.loadDataError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void drawViews(List<AlbumSet> albumSetList){
        if(albumSetList!=null){
            // A non-null but empty list is reported as no data rather than as an error.
            if(albumSetList.size()<=0){
                purchaseMagazinePresenter.loadNoData();
            }else{
                purchaseMagazinePresenter.loadCollectionList(albumSetList);
            }
        }else{
            purchaseMagazinePresenter.loadDataError();
        }
    }
}
