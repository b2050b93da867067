/*
 * Loads the data for a recorded-class screen through three independent requests: the class record
 * list, its product works and a short preview of comments. Each request runs its API call on
 * Schedulers.io, returns to the Android main thread, and is added to the inherited
 * CompositeDisposable that the first call creates. Only a result with code 0 and non-null data
 * reaches the presenter. Null results, other codes, null data and exceptions end with no presenter
 * callback at all.
 */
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
import viva.reader.classlive.bean.ClassCommentBean;
import viva.reader.classlive.bean.ClassRecordListBean;
import viva.reader.classlive.bean.ClassRecordListProductlistBean;
import viva.reader.classlive.presenter.ClassRecordListActivityPresenter;
import viva.reader.network.Result;

public class ClassRecordListActivityModel extends BaseModel {
    private ClassRecordListActivityPresenter presenter;
    /**
     * The presenter is cast to the record-list presenter, so a different BasePresenter fails here
     * with ClassCastException.
     */
    public ClassRecordListActivityModel(BasePresenter basePresenter) {
        super(basePresenter);
        presenter=(ClassRecordListActivityPresenter)basePresenter;
    }

    /**
     * classId is an int here and is boxed to Integer through just, unlike the long ids used by the
     * other two methods.
     */
    public void getData(int classId){
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(classId)
                .map(new Function<Integer, Result<ClassRecordListBean>>() {
                    @Override
                    public Result<ClassRecordListBean> apply(Integer id) throws Exception {
                        return HttpClassApi.ins().getClassRecordListData(id);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassRecordListBean>>() {
                    @Override
                    public void onNext(Result<ClassRecordListBean> recordListBean) {
                        // A failed code or null data is ignored; unlike the other models, no empty
                        // or error state is reported.
                        if(recordListBean!=null&&recordListBean.getCode()==0){
                            if(recordListBean.getData()!=null){
                                presenter.setData(recordListBean.getData());
                            }
                        }
                    }

                    // Errors are swallowed: no presenter method is called, so the presenter is
                    // never told the request failed.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Fetches all product works the screen shows in one request, without a page counter.
     */
    public void getProductListData(long classId){
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(classId)
                .map(new Function<Long, Result<ClassRecordListProductlistBean>>() {
                    @Override
                    public Result<ClassRecordListProductlistBean> apply(Long id) throws Exception {
                        // Always requests page 1 with size 200, so products past the 200th are
                        // never asked for by this model.
                        return HttpClassApi.ins().getClassRecordProductListData(id,200,1);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassRecordListProductlistBean>>() {
                    @Override
                    public void onNext(Result<ClassRecordListProductlistBean> recordListBean) {
                        if(recordListBean!=null&&recordListBean.getCode()==0){
                            if(recordListBean.getData()!=null){
                                presenter.setProductData(recordListBean.getData());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Loads a short preview of comments for the class, not a paged list.
     */
    public void getCommentData(int classType,long classId){
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result<ClassCommentBean>>() {
                    @Override
                    public Result<ClassCommentBean> apply(String data) throws Exception {
                        // The preview is fixed at page 1 with 3 comments. With no counter,
                        // repeated calls fetch the same first three.
                        return HttpClassApi.ins().getCommentData(classType, classId
                                , 1,3);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassCommentBean>>() {
                    @Override
                    public void onNext(Result<ClassCommentBean> list) {
                        if(list!=null&&list.getCode()==0){
                            if(list.getData()!=null){
                                presenter.setCommentContent(list.getData());
                            }
                        }
                    }

                    // As in the other two requests, an exception is dropped without any presenter
                    // callback.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
