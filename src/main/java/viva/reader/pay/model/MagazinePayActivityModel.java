/*
 * Fetches course details for a course id off the main thread and reports the outcome to its
 * MagazinePayActivityPresenter on the main thread. getData wraps the HttpClassApi call in an
 * Observable, runs it on the io scheduler, and adds the subscription to the inherited
 * CompositeDisposable, so disposing that container cancels it. A result reaches setData only when
 * it is non-null, has code 0 and carries data. Every other outcome, including a thrown exception,
 * ends in onError.
 */
package viva.reader.pay.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassCourseMessageBean;
import viva.reader.network.Result;
import viva.reader.pay.presenter.MagazinePayActivityPresenter;

public class MagazinePayActivityModel extends BaseModel{
    /**
     * The same object as the base presenter, kept as the concrete type so setData and onError can
     * be called. The cast in the constructor throws ClassCastException if another presenter type
     * is passed.
     */
    private MagazinePayActivityPresenter presenter;



    public MagazinePayActivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter=(MagazinePayActivityPresenter) presenter;
    }



    public void getData(long courseId){

        // The container is created on first use, and later calls reuse it so every pending request
        // sits in the same container.
        if(disposable==null){
            disposable = new CompositeDisposable();
        }
        // The HTTP call inside map runs on the io thread, because subscribeOn moves the just()
        // source and the operators after it until observeOn switches back to the main thread.
        disposable.add(  Observable.just(courseId).map(new Function<Long, Result<ClassCourseMessageBean>>() {
            @Override
            public Result<ClassCourseMessageBean> apply(Long courseId) throws Exception {
                return HttpClassApi.ins().getCourseMessage(courseId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassCourseMessageBean>>() {
                    @Override
                    public void onNext(Result<ClassCourseMessageBean> classCourseMessageBeanResult) {
                        // Code 0 marks success. A null result or any other code goes to onError
                        // without looking at the data.
                        if (classCourseMessageBeanResult == null || classCourseMessageBeanResult.getCode() != 0){
                            presenter.onError();
                        }else {
                            if(classCourseMessageBeanResult.getData()!=null){
                                presenter.setData(classCourseMessageBeanResult.getData());
                            }else {
                                presenter.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing exceptions thrown inside map arrive here and get the
                        // same onError as a bad code.
                        presenter.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
