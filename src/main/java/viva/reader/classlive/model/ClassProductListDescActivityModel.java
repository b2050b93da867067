/*
 * Fetches what one product detail screen needs: its description, free-trial info, recorded-lesson
 * info and paged comments. It also posts replies and asks the server to open the next class. Each
 * request runs its API call inside map on Schedulers.io, returns to the Android main thread, and
 * is added to the inherited CompositeDisposable that whichever method runs first creates. Code 0
 * is success. For the loading calls, other codes and exceptions go to the presenter's error or
 * footer paths; for sending and opening, they show a failure toast. Only getCommentData pages,
 * through the currentPage counter it alone advances.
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
import viva.reader.classlive.bean.ClassProductListDescBean;
import viva.reader.classlive.bean.ClassProductListDescCommentReplyBean;
import viva.reader.classlive.bean.ClassRecordLessonBean;
import viva.reader.classlive.bean.FreeTestClassBean;
import viva.reader.classlive.presenter.ClassProductListDescActivityPresenter;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

public class ClassProductListDescActivityModel extends BaseModel {
    /**
     * A 1-based comment page, read and advanced only by getCommentData and never reset in this
     * class.
     */
    private int currentPage = 1;
    /**
     * Number of comments requested per page by getCommentData.
     */
    private int pageSize = 20;
    private ClassProductListDescActivityPresenter presenter;

    /**
     * The presenter is cast to the concrete description presenter, so any other BasePresenter
     * fails here with ClassCastException.
     */
    public ClassProductListDescActivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassProductListDescActivityPresenter) presenter;
    }

    /**
     * 获取作业描述信息
     */
    public void getData(long userId, long studioId) {
        // Loads the homework description; the value travels through just as userId.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // userId is the value passed through just and reaches the API call as its first argument,
        // under the lambda name mlessonId. studioId is captured from the method parameter, which
        // Java allows because it is effectively final.
        disposable.add(Observable.just(userId)
                .map(new Function<Long, Result<ClassProductListDescBean>>() {
                    @Override
                    public Result<ClassProductListDescBean> apply(Long mlessonId) throws Exception {
                        return HttpClassApi.ins().getClassProductListDescBeanData(mlessonId,
                                studioId);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassProductListDescBean>>() {
                    @Override
                    public void onNext(Result<ClassProductListDescBean> data) {
                        // Code 0 with data sets the description, and code 0 without data shows the
                        // empty state. Anything else, including a null Result, shows the error
                        // state.
                        if (data != null && data.getCode() == 0) {
                            if (data.getData() != null) {
                                presenter.setData(data.getData());
                            }else {
                                presenter.onEmpty();
                            }
                        } else {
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
     * Fetches free-trial class information for studioId. Success, empty and error handling match
     * getData, but the data goes to setFreeTestData.
     */
    public void getFreeTestData(long studioId){
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(studioId)
                .map(new Function<Long, Result<FreeTestClassBean>>() {
                    @Override
                    public Result<FreeTestClassBean> apply(Long studioId) throws Exception {
                        return HttpClassApi.ins().getTestingData(
                                studioId);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<FreeTestClassBean>>() {
                    @Override
                    public void onNext(Result<FreeTestClassBean> data) {
                        if (data != null && data.getCode() == 0) {
                            if (data.getData() != null) {
                                presenter.setFreeTestData(data.getData());
                            }else {
                                presenter.onEmpty();
                            }
                        } else {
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
     * 获取回放作业描述信息
     */
    public void getClassRecordLessonBeanData(long lessonId){
        // Loads the recorded-lesson description for lessonId. The lambda parameter hides the
        // method parameter, but both hold the same value, since it is the one passed through just.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(lessonId)
                .map(new Function<Long, Result<ClassRecordLessonBean>>() {
                    @Override
                    public Result<ClassRecordLessonBean> apply(Long lessonId) throws Exception {
                        return HttpClassApi.ins().getClassRecordLessonBeanData(
                                lessonId);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassRecordLessonBean>>() {
                    @Override
                    public void onNext(Result<ClassRecordLessonBean> data) {
                        if (data != null && data.getCode() == 0) {
                            if (data.getData() != null) {
                                // The recorded-lesson data goes to setClassRecordLessonData; null
                                // data shows the empty state as in the other loaders.
                                presenter.setClassRecordLessonData(data.getData());
                            }else {
                                presenter.onEmpty();
                            }
                        } else {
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
     * Loads one page of comments for an object type and id. A page is accepted only when records
     * is non-null and non-empty, and only then does currentPage advance, for example from 1 to 2
     * after the first page.
     */
    public void getCommentData(int objType, long id) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result<ClassCommentBean>>() {
                    @Override
                    public Result<ClassCommentBean> apply(String data) throws Exception {
                        // Arguments go in the order page, then size.
                        return HttpClassApi.ins().getCommentData(objType, id
                                ,currentPage,pageSize);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassCommentBean>>() {
                    @Override
                    public void onNext(Result<ClassCommentBean> list) {
                        if(list!=null&&list.getCode()==0){
                            if(list.getData()!=null&&list.getData().records!=null
                                    &&!list.getData().records.isEmpty()){
                                presenter.setCommentData(list.getData());
                                currentPage++;
                            }else {
                                // An empty or missing page sets the footer with (false, true),
                                // while a failed request below uses (false, false). This lets the
                                // presenter tell the end of the comments from an error.
                                // currentPage stays unchanged in both cases.
                                presenter.setFootViewStatus(false,true);
                            }
                        }else{
                            presenter.setFootViewStatus(false,false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown exception is handled like a non-zero code: footer status
                        // (false, false) and no page advance.
                        presenter.setFootViewStatus(false,false);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Posts a comment or reply. Every argument is captured from the method and passed straight to
     * sendClassProductDescContent, and just("") only starts the chain. A result with data goes to
     * setReplyCommentData. Null data, a non-zero code or an exception all show the same
     * send-failure toast.
     */
    public void sendData(int sub_object_type,long sub_object_id,int contentType,String content,String url,int voiceTime,int id) {

        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result<ClassProductListDescCommentReplyBean>>() {
                    @Override
                    public Result<ClassProductListDescCommentReplyBean> apply(String data) throws Exception {
                        return HttpClassApi.ins().sendClassProductDescContent(sub_object_type,sub_object_id,
                                contentType,content,url,voiceTime,id);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassProductListDescCommentReplyBean>>() {
                    @Override
                    public void onNext(Result<ClassProductListDescCommentReplyBean> result) {
                        if(result!=null&&result.getCode()==0){
                            if(result.getData()!=null){
                                presenter.setReplyCommentData(result.getData());
                            }else {
                                ToastUtils.instance().showTextToast("发送失败");
                            }
                        }else {
                            ToastUtils.instance().showTextToast("发送失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.instance().showTextToast("发送失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Asks the server to open the next class for lessonId and liveId. The raw Result type is used
     * because only the code is checked. Code 0 notifies the presenter with no payload, and
     * anything else shows an operation-failure toast.
     */
    public void openNextClass(long lessonId,long liveId) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(String data) throws Exception {
                        return HttpClassApi.ins().openNextClass(lessonId,liveId);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result result) {
                        if(result!=null&&result.getCode()==0){
                           presenter.setOpenNexClassData();
                        }else {
                            ToastUtils.instance().showTextToast("操作失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions from the API call give the same toast as a non-zero code, and
                        // the presenter is not told.
                        ToastUtils.instance().showTextToast("操作失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
