/*
 * Loads the homework lists for the product-list screen and hands each result to the presenter.
 * Every request runs its HTTP call inside map on Schedulers.io, delivers onNext and onError on the
 * Android main thread, and is added to the inherited CompositeDisposable that the public methods
 * create on first use. getData chooses between a one-shot student audio-work request and a paged
 * teacher reply request. getFreeTestData and getRecordListData fetch other paged lists. The three
 * paged requests share one currentPage counter, which moves forward only after a page arrives with
 * non-null data.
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
import viva.reader.classlive.bean.ClassRecordListProductlistBean;
import viva.reader.classlive.bean.ClassStudentAudioWorkBean;
import viva.reader.classlive.bean.ClassTeacherLessonStudentReplyBean;
import viva.reader.classlive.presenter.ClassProductListActivityPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;

public class ClassProductListActivityModel extends BaseModel {
    /**
     * Page size sent with every paged request in this class. The non-free branch of getData sends
     * no paging parameters.
     */
    private int pageSize=20;
    /**
     * A 1-based page counter shared by getTeacherData, getFreeTestData and getRecordListData. It
     * is incremented only in onNext after a response with non-null data, so an error or empty
     * response asks for the same page again on the next call. Nothing in this class resets it.
     */
    private int currentPage=1;
    private ClassProductListActivityPresenter presenter;

    /**
     * The presenter is cast to the concrete product-list presenter, so passing any other
     * BasePresenter throws ClassCastException here.
     */
    public ClassProductListActivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter= (ClassProductListActivityPresenter) presenter;
    }

    /**
     * When isFree is true, the request goes to the paged getTeacherData and returns early.
     * Otherwise it fetches the logged-in user's audio work for the lesson id once, without paging.
     */
    public void getData(long id,boolean isFree){
        // The CompositeDisposable is created here, before the branch, because getTeacherData adds
        // to it without a null check of its own.
        if(disposable==null){
            disposable=new CompositeDisposable();
        }
        if(isFree){
            getTeacherData(id);
            return;
        }
        // Observable.just carries the id into map, so the blocking API call runs on an IO thread.
        // observeOn then moves the presenter callbacks to the main thread.
        disposable.add(Observable.just(id)
                .map(new Function<Long, Result<ClassStudentAudioWorkBean>>() {
                    @Override
                    public Result<ClassStudentAudioWorkBean> apply(Long mlessonId) throws Exception {
                        return HttpClassApi.ins().getStudentAudioWork
                                (Login.getLoginId(VivaApplication.getAppContext()),mlessonId);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentAudioWorkBean>>() {
                    @Override
                    public void onNext(Result<ClassStudentAudioWorkBean> list) {
                        // Code 0 counts as success. A successful result with null data shows the
                        // empty state, and a null Result or any other code goes to
                        // presenter.onError.
                        if(list!=null&&list.getCode()==0){
                            if(list.getData()!=null){
                                presenter.setProductListData(list.getData());
                            }else{
                                presenter.onEmpty();
                            }
                        }else {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown by the API call in map arrive here and get the same
                        // treatment as a non-zero result code.
                        presenter.onError();

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Paged request for the teacher-side student replies of a lesson, using the shared pageSize
     * and currentPage. It is reached only through getData, which has already made sure disposable
     * exists.
     */
    private void getTeacherData(long id) {
        disposable.add(Observable.just(id)
                .map(new Function<Long, Result<ClassTeacherLessonStudentReplyBean>>() {
                    @Override
                    public Result<ClassTeacherLessonStudentReplyBean> apply(Long aLong) throws Exception {
                        return HttpClassApi.ins().getTeacherLessonAudioWorksMsgData
                                (Login.getLoginId(VivaApplication.getAppContext()),aLong,pageSize,currentPage);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassTeacherLessonStudentReplyBean>>() {
                    @Override
                    public void onNext(
                            Result<ClassTeacherLessonStudentReplyBean> list) {
                        if(list!=null&&list.getCode()==0){
                            if(list.getData()!=null){
                                presenter.setProductListData(list.getData());
                                // Advance only after a delivered page, so the next call asks for
                                // the following one. For example, after pages 1 and 2 load,
                                // currentPage is 3.
                                currentPage++;
                            }else{
                                // Null data on page 1 means there is nothing at all, so the empty
                                // state is shown. On any later page it just ends the list, and no
                                // callback is made.
                                if(currentPage == 1){
                                    presenter.onEmpty();
                                }
                            }
                        }else {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.onError();

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
    /**
     * 获取试听作业列表
     */
    public void getFreeTestData() {
        if(disposable==null){
            disposable=new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result<ClassStudentAudioWorkBean>>() {
                    @Override
                    public Result<ClassStudentAudioWorkBean> apply(String s) throws Exception {
                        // The empty string passed through just is ignored. The request depends
                        // only on pageSize and currentPage.
                        return HttpClassApi.ins().getTestingListData(pageSize,currentPage);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassStudentAudioWorkBean>>() {
                    @Override
                    public void onNext(
                            Result<ClassStudentAudioWorkBean> list) {
                        if(list!=null&&list.getCode()==0){
                            if(list.getData()!=null){
                                // Unlike the other two paged requests, this list goes to
                                // presenter.setData, not setProductListData.
                                presenter.setData(list.getData());
                                currentPage++;
                            }else{
                                if(currentPage == 1){
                                    presenter.onEmpty();
                                }
                            }
                        }else {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.onError();

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Paged record product list for a class. Because currentPage is shared, calling this after
     * another paged method on the same model continues from the page that method left, not from 1.
     */
    public void getRecordListData(long classId){
        if(disposable==null){
            disposable=new CompositeDisposable();
        }
        disposable.add(Observable.just(classId)
                .map(new Function<Long, Result<ClassRecordListProductlistBean>>() {
                    @Override
                    public Result<ClassRecordListProductlistBean> apply(Long classId) throws Exception {
                        return HttpClassApi.ins().getClassRecordProductListData(classId,pageSize
                                ,currentPage);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassRecordListProductlistBean>>() {
                    @Override
                    public void onNext(
                            Result<ClassRecordListProductlistBean> list) {
                        if(list!=null&&list.getCode()==0){
                            if(list.getData()!=null){
                                // The page goes to setRecordProductList. The counter then
                                // advances, with the same empty-on-first-page rule as the other
                                // paged lists.
                                presenter.setRecordProductList(list.getData());
                                currentPage++;
                            }else{
                                if(currentPage == 1){
                                    presenter.onEmpty();
                                }
                            }
                        }else {
                            presenter.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.onError();

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
