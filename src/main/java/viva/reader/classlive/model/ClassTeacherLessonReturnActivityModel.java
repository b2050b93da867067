/*
 * Loads a teacher's finished-lesson history for its presenter through two background requests: a
 * home summary in getHistoryLisData and a paged reply list in getHistoryFinishLessonList. Each
 * runs its HTTP call on the io scheduler and handles the Result on the Android main thread. Each
 * subscription is added to the inherited disposable container. Both methods share currentPage and
 * hasData, so a success in either one advances the page and mutes later empty or error callbacks.
 */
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
import viva.reader.classlive.bean.ClassTeacherFinishClassAndLessonReplyBean;
import viva.reader.classlive.bean.ClassTeacherLessonReturnBean;
import viva.reader.classlive.presenter.ClassTeacherLessonReturnActivityPresnter;
import viva.reader.meta.Login;
import viva.reader.network.Result;

public class ClassTeacherLessonReturnActivityModel extends BaseModel {
    /**
     * Typed copy of the constructor argument; the cast throws ClassCastException if any other
     * BasePresenter is supplied.
     */
    private ClassTeacherLessonReturnActivityPresnter presnter;
    public ClassTeacherLessonReturnActivityModel(BasePresenter presenter) {
        super(presenter);
        presnter = (ClassTeacherLessonReturnActivityPresnter) presenter;
    }

    /**
     * Page state shared by both loaders: pageSize goes with every list request, and currentPage
     * starts at 1 and rises after each non-null response from either method. Example: a successful
     * home load moves currentPage from 1 to 2, so the next getHistoryFinishLessonList call asks
     * for page 2 with 20 items.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Becomes true after the first non-null response and is never reset here; once it is set, null
     * data, non-zero codes and exceptions no longer reach onEmpty or onError.
     */
    private boolean hasData;
    public void getHistoryLisData(){
        // Created lazily because either loader may be the first call made.
        if (disposable == null){
            disposable = new CompositeDisposable();
        }
        // The emitted empty string only triggers map; apply ignores it and makes the blocking
        // request, which subscribeOn moves off the main thread.
        disposable.add(Observable.just("").
                map(new Function<String, Result<ClassTeacherLessonReturnBean>>() {
            @Override
            public Result<ClassTeacherLessonReturnBean> apply(String s) throws Exception {
                return  HttpClassApi.ins().getTeacherFinishLessonHomeData(
                        Login.getLoginId(VivaApplication.getAppContext()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherLessonReturnBean>>() {
            @Override
            public void onNext(Result<ClassTeacherLessonReturnBean> result) {
                // Code 0 marks success; a null bean is reported as empty and any other code as an
                // error, but both only before any data has arrived.
                if(result!=null&&result.getCode()== 0){
                    ClassTeacherLessonReturnBean bean = result.getData();
                    if (bean!=null){
                        presnter.setData(bean);
                        currentPage++;
                        hasData = true;
                    }else {
                        if (!hasData){
                            presnter.onEmpty();
                        }
                    }
                }else {
                    if (!hasData){
                        presnter.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!hasData){
                    presnter.onError();
                }
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    public void getHistoryFinishLessonList(){
        if (disposable == null){
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("").
                map(new Function<String, Result<ClassTeacherFinishClassAndLessonReplyBean>>() {
                    @Override
                    public Result<ClassTeacherFinishClassAndLessonReplyBean> apply(String s) throws Exception {
                        // Sends the current pageSize and currentPage; the page advances only after
                        // a non-null response, so a failed page is requested again on the next
                        // call.
                        return  HttpClassApi.ins().getTeacherFinishLessonReplyData(
                                Login.getLoginId(VivaApplication.getAppContext()),pageSize,currentPage);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherFinishClassAndLessonReplyBean>>() {
                    @Override
                    public void onNext(Result<ClassTeacherFinishClassAndLessonReplyBean> result) {
                        if(result!=null&&result.getCode()== 0){
                            ClassTeacherFinishClassAndLessonReplyBean bean = result.getData();
                            if (bean!=null){
                                // Hands the page to setLoadMoreData rather than setData, then
                                // advances the page for the next call.
                                presnter.setLoadMoreData(bean);
                                currentPage++;
                                hasData = true;
                            }else{
                                if (!hasData){
                                    presnter.onEmpty();
                                }
                            }
                        }else {
                            if (!hasData){
                                presnter.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!hasData){
                            presnter.onError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
