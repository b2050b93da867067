/*
 * Drives the server-side steps of publishing a video for VideoPushPresenter. It fetches an upload
 * signature, then registers a finished upload with one of several endpoints: general video,
 * testing video, class work or class recording. Each method wraps one blocking HTTP call in an
 * RxJava chain. The chain runs on the io scheduler and reports on the main thread, through
 * setSign, uploadVideMsgSuccess, or a failure toast plus uploadFail. All subscriptions share the
 * lazily created BaseModel disposable container, so disposing it cancels every request in flight.
 */
package viva.reader.shortvideo.model;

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
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.shortvideo.presenter.VideoPushPresenter;
import viva.reader.shortvideo.utils.TXUGCPublishTypeDef;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class VideoPushModel extends BaseModel {

    private VideoPushPresenter pushPresenter;

    public VideoPushModel(BasePresenter presenter) {
        super(presenter);
        // The presenter must be a VideoPushPresenter; the cast fails otherwise.
        pushPresenter=(VideoPushPresenter)presenter;
    }
    public void getSign(){
        if (disposable==null){
            disposable=new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String s) throws Exception {
                            // Returns the signature only for code 0. The null returned otherwise
                            // makes RxJava 2 raise an error, so onError shows the failure, just as
                            // an empty signature does in onNext.
                            Result<String> result=new HttpHelper().getloadSign();
                            if (result!=null&&result.getCode()==0){
                                return result.getData();
                            }
                            return null;
                        }
                    })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // Both a null and an empty signature count as failure, because the upload
                        // cannot proceed without one.
                        if (!StringUtil.isEmpty(s)){
                            pushPresenter.setSign(s);
                        }else {
                            ToastUtils.instance().showTextToast("上传失败");
                            pushPresenter.uploadFail();
                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.instance().showTextToast("上传失败");
                        pushPresenter.uploadFail();
                    }

                       @Override
                       public void onComplete() {
                       }
                   })
        );

    }

    /**
     * Registers a finished upload with the server under topicId; the mapped Long is the server's
     * id, with -1 standing for a rejected request.
     */
    public void uploadVideoMsgServer(TXUGCPublishTypeDef.TXPublishResult result,final  String topicId){
        if (disposable==null){
            disposable=new CompositeDisposable();
        }
           disposable.add(Observable.just(result)
                   .map(new Function<TXUGCPublishTypeDef.TXPublishResult, Long>() {
                       @Override
                       public Long apply(TXUGCPublishTypeDef.TXPublishResult result) throws Exception {
                           Result<Long> result1=new HttpHelper().uploadVideoMsg(result,topicId);
                           if (result1!=null&&result1.getCode()==0){
                               // A code-0 response with null data returns null. RxJava 2 turns
                               // that into an error, so it ends in onError with the same failure
                               // handling.
                               return result1.getData();
                           }
                           return -1l;
                       }
                   })
                   .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribeWith(new DisposableObserver<Long>() {
                       @Override
                       public void onNext(Long aLong) {
                           // Both 0 and the -1 sentinel are failures; any other id counts as
                           // success.
                           if (aLong==0||aLong==-1) {
                               ToastUtils.instance().showTextToast("上传失败");
                               pushPresenter.uploadFail();
                           }else{
                               pushPresenter.uploadVideMsgSuccess();
                           }
                       }
                       @Override
                       public void onError(Throwable e) {
                           ToastUtils.instance().showTextToast("上传失败");
                           pushPresenter.uploadFail();
                       }

                       @Override
                       public void onComplete() {
                       }
                   })
           );

    }

    /**
     * Sends the upload to the testing-video endpoint; here the server's own message is shown on a
     * rejected request, instead of the generic text.
     */
    public void uploadTestingVideoData(TXUGCPublishTypeDef.TXPublishResult result){
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(result)
                .map(new Function<TXUGCPublishTypeDef.TXPublishResult, Result>() {
                    @Override
                    public Result apply(TXUGCPublishTypeDef.TXPublishResult videoMsg) throws Exception {
                        return HttpClassApi.ins().putTestingVideoData(videoMsg);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                          @Override
                          public void onNext(Result videoMsgResult) {
                             if (videoMsgResult != null && videoMsgResult.getCode() == 0) {
                                pushPresenter.uploadVideMsgSuccess();
                            } else {
                                 // A null result has no message, so the generic failure text is
                                 // used instead.
                                 if (videoMsgResult != null) {
                                     ToastUtils.instance().showTextToast(videoMsgResult.getMsg());
                                 } else {
                                     ToastUtils.instance().showTextToast("上传失败");
                                 }
                                 pushPresenter.uploadFail();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.instance().showTextToast("上传失败");
                            pushPresenter.uploadFail();
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
    }

    /**
     * Submits the upload as class work for the logged-in user; the endpoint itself returns a Long
     * id, not a Result.
     */
    public void upLoadClassOnlineVideo(TXUGCPublishTypeDef.TXPublishResult result) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(result)
                .map(new Function<TXUGCPublishTypeDef.TXPublishResult, Long>() {
                    @Override
                    public Long apply(TXUGCPublishTypeDef.TXPublishResult videoMsg) throws Exception {
                        return HttpClassApi.ins().upLoadStudentClassWork(Login.getLoginId(VivaApplication.getAppContext()),videoMsg);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long videoMsgResult) {
                        // Compares the unboxed id; as in uploadVideoMsgServer, 0 and -1 mean
                        // failure, and a null id would throw during unboxing inside onNext.
                        if (videoMsgResult != 0 && videoMsgResult != -1) {
                            pushPresenter.uploadVideMsgSuccess();
                        } else {
                            ToastUtils.instance().showTextToast("上传失败");
                            pushPresenter.uploadFail();
                        }
                    }
                    // Errors show the failure toast and call uploadFail, so the presenter
                    // leaves its loading state.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.instance().showTextToast("上传失败");
                        pushPresenter.uploadFail();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Registers a class recording; the endpoint returns a raw Result, whose data is not read.
     */
    public void upLoadClassRecordVideo(TXUGCPublishTypeDef.TXPublishResult result) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just(result)
                .map(new Function<TXUGCPublishTypeDef.TXPublishResult, Result>() {
                    @Override
                    public Result apply(TXUGCPublishTypeDef.TXPublishResult videoMsg) throws Exception {
                        return HttpClassApi.ins().upLoadClassRecordVideo(videoMsg);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result videoMsgResult) {
                        // Success needs both code 0 and the exact message "成功" (success); any
                        // other message is treated as failure, even with code 0.
                        if (videoMsgResult != null && videoMsgResult.getCode() == 0&&"成功".equals(videoMsgResult.getMsg())) {
                            pushPresenter.uploadVideMsgSuccess();
                        } else {
                            ToastUtils.instance().showTextToast("上传失败");
                            pushPresenter.uploadFail();
                        }
                    }

                    // As above, an error reaches the presenter through uploadFail.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.instance().showTextToast("上传失败");
                        pushPresenter.uploadFail();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

}
