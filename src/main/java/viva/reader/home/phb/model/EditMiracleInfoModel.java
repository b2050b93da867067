/*
 * Loads a contest participant's profile for the edit screen and pushes single-field changes to the
 * server through HttpApiMyMiracle.changeMiracleUserInfo. Each request method does its blocking
 * work in a map step on the RxJava io scheduler and delivers results on the Android main thread.
 * Each subscription is registered in the shared CompositeDisposable, which is created lazily by
 * whichever method runs first. Reads come from the local DAO or the network and reach the
 * presenter through parseResult. Writes differ mainly in the integer code and value they send, and
 * only the sign-up status and image-upload writes report back to the presenter or store data
 * locally.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.db.DAOFactory;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.persenter.EditMiracleInfoPresenter;
import viva.reader.meta.Login;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

public class EditMiracleInfoModel extends BaseModel {
    /**
     * The same object as the presenter handed to the constructor, kept under its concrete type so
     * loadSuccess, upLoadSignUpMessageSuccess and changeHeaderIconSuccess can be called directly.
     */
    private EditMiracleInfoPresenter editMiracleInfoPresenter;

    /**
     * The cast requires an EditMiracleInfoPresenter; any other BasePresenter fails here with a
     * ClassCastException.
     */
    public EditMiracleInfoModel(BasePresenter basePresenter) {
        super(basePresenter);
        editMiracleInfoPresenter = (EditMiracleInfoPresenter) basePresenter;
    }

    /**
     * Gets the profile for competitionType and hands it to parseResult on the main thread. When
     * isLocalData is true it reads the local DAO; otherwise it asks the server using the current
     * login id.
     */
    public void initData(final int competitionType, final boolean isLocalData) {
        // Every public method repeats this check so it can be the first one called. If the
        // composite was disposed but not reset to null, RxJava disposes each request added
        // afterwards at once.
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        // The empty string only starts the chain; the mapper ignores it and reads competitionType
        // and isLocalData from the enclosing call.
        Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(@NonNull String s) {
                        if (isLocalData) {
                            // The DAO returns just the bean, so it is wrapped in a fresh Result to
                            // let both sources go through the same parseResult check.
                            Result result = new Result();
                            result.setData(DAOFactory.getMiracleUserDAO().getMiracleUserInfo(competitionType));
                            return result;
                        } else {
                            // This blocking network call runs on the io thread because of
                            // subscribeOn below; an exception thrown here reaches onError instead
                            // of onNext.
                            return HttpApiMyMiracle.ins().getMiracleUserInfo(competitionType, Login.getLoginId(VivaApplication.getAppContext()));
                        }
                    }
                 })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {


                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registering the subscription lets disposing the composite cancel a load
                        // that is still running.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result listResult) {
                        // Runs on the main thread because of observeOn, so parseResult may call
                        // the presenter directly.
                        parseResult(listResult);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Only the data field is checked, not the result code, so the locally built Result, which has
     * nothing but data set, is accepted the same way as a server reply. A null result, null data
     * or data of another type ends here without a callback.
     */
    private void parseResult(Result result) {
        if (result == null || result.getData() == null || !(result.getData() instanceof MiracleUserInfoBean)) {
            return;
        }
        MiracleUserInfoBean dataBean = (MiracleUserInfoBean) result.getData();
        if (editMiracleInfoPresenter != null) {
            editMiracleInfoPresenter.loadSuccess(dataBean);
        }
    }

    /**
     * Sends roomtype as its decimal string under code 22 for this competition; for example
     * roomtype 3 is sent as "3". The reply is not inspected.
     */
    public void upLoadSignUpPosterRoomType(final int competitionType, final int roomtype) {
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        disposable.add(Observable.just(competitionType)
            .map(new Function<Integer, Result>() {
                @Override
                public Result apply(Integer integer) throws Exception {
                    // The integer received here is the competitionType that Observable.just
                    // carried into the chain.
                    return HttpApiMyMiracle.ins().changeMiracleUserInfo(integer, 22, String.valueOf(roomtype));
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<Result>() {
                @Override
                public void onNext(Result value) {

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
    /**
     * 上传门票类型到bc
     */
    public void upLoadSignUpPosterTicketType(final int competitionType, final int ticketType) {
        // Follows the same pattern as the room type upload, but sends ticketType as text under
        // code 23; nothing is reported back.
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        disposable.add(Observable.just(competitionType)
                .map(new Function<Integer, Result>() {
                    @Override
                    public Result apply(Integer integer) throws Exception {
                        return HttpApiMyMiracle.ins().changeMiracleUserInfo(integer, 23, String.valueOf(ticketType));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result value) {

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


    /**
     * 上传门票量
     * @param competitionType
     * @param ticketNum
     */
    public void upLoadSignUpPosterTicketNum(final int competitionType, final int ticketNum) {
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        disposable.add(Observable.just(competitionType)
                .map(new Function<Integer, Result>() {
                    @Override
                    public Result apply(Integer integer)  {
                        // Uses code 24 with ticketNum as text; for example ticketNum 150 is sent
                        // as "150".
                        return HttpApiMyMiracle.ins().changeMiracleUserInfo(integer, 24, String.valueOf(ticketNum));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result value) {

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


    /**
     * 上传门票dev
     * @param competitionType
     * @param devicetype
     */
    public void upLoadSignUpPosterDevicetype(final int competitionType, final int devicetype) {
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        disposable.add(Observable.just(competitionType).map(new Function<Integer, Result>() {
            @Override
            public Result apply(Integer integer) {
                // Uses code 25 with devicetype converted to text; the subscriber ignores the
                // outcome.
                return HttpApiMyMiracle.ins().changeMiracleUserInfo(integer, 25, String.valueOf(devicetype));
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableObserver<Result>() {
            @Override
            public void onNext(Result value) {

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


    /**
     * 上传门票收益
     * @param competitionType
     * @param urls
     */
    public void upLoadSignUpPosterMessage(final int competitionType, final String urls) {
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        // Unlike the numeric uploads, urls is passed through unchanged under code 16, and the
        // empty string only triggers the chain.
        disposable.add(Observable.just("")
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(String s)  {
                        return HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 16, urls);//收益明细
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result value) {
                        if (value != null) {
                            int code = value.getCode();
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

    /**
     * 更新报名状态
     */
    public void upLoadSignUpMessage(final int competitionType, final int SignEnrollStatusNum, final MiracleUserInfoBean userInfoBean) {
        // Saves the edited profile locally, then sends SignEnrollStatusNum under code 17; the
        // presenter hears only of success.
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
        disposable.add(Observable.just(userInfoBean)
                .map(new Function<MiracleUserInfoBean, Result>() {
                    @Override
                    public Result apply(MiracleUserInfoBean userInfoBean1){
                        //将修改结果存在数据库中
                        if (userInfoBean1 != null) {
                            // The database write runs on the io thread before the network call.
                            // The local copy is therefore updated even when the request later
                            // fails or returns a non-zero code.
                            DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(userInfoBean1);
                        }

                        return HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 17, String.valueOf(SignEnrollStatusNum));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {

                    @Override
                    public void onNext(Result result) {
                        if(result != null){
                            // Only code 0 counts as success; any other code, a null reply or an
                            // error leaves the presenter without a callback.
                            if(result.getCode() == 0){
                                editMiracleInfoPresenter.upLoadSignUpMessageSuccess();
                            }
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

    /**
     * 上传图片后，修改后台信息（头像、身份证正面照或背面照上传状态）
     */
    public void uploadHeaderIconUrl(final int compititionType, final int currentUploadType, final String headerIconUrl) {

        // Reports an uploaded image URL under currentUploadType. On success it notifies the
        // presenter and stores a partial profile bean locally.
        if(disposable == null){
            disposable =  new CompositeDisposable();
        }
         // The chain changes threads three times. The server call runs on io, and the flatMap runs
         // on main because it calls the presenter and shows toasts. The DAO write moves back to
         // io, and the subscriber runs on main.
         disposable.add(Observable.just(headerIconUrl)
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(String s)  {
                        return HttpApiMyMiracle.ins().changeMiracleUserInfo(compititionType, currentUploadType, s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Result, Observable<MiracleUserInfoBean>>() {
                    @Override
                    public Observable<MiracleUserInfoBean> apply(Result result){

                        // A null reply, or any code other than 0, -12 and -13, shows the image
                        // error toast, while codes -12 and -13 end silently. Every non-success
                        // branch reaches Observable.empty(), so the database step is skipped and
                        // only onComplete fires.
                        if (result != null) {
                            if (result.getCode() == 0) {
                                editMiracleInfoPresenter.changeHeaderIconSuccess(headerIconUrl);
                                // The bean carries only the changed field plus the competition
                                // type and a desc of "-1". For example, currentUploadType 9 yields
                                // a bean with idCardFront set to 1, and type 1 stores
                                // headerIconUrl as the portrait; any other type sets no image
                                // field.
                                MiracleUserInfoBean bean = new MiracleUserInfoBean();
                                if (currentUploadType == 1) {
                                    bean.setPortrait(headerIconUrl);
                                }
                                else if(currentUploadType == 9){
                                    bean.setIdCardFront(1);
                                }
                                else if(currentUploadType == 10){
                                    bean.setIdCardReverse(1);
                                }
                                bean.setDesc("-1");
                                bean.setCompetitionType(compititionType);
                                return Observable.just(bean);
                            } else if(result.getCode() == -12 || result.getCode() == -13){

                            }
                            else {
                                ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                            }
                        } else {
                            ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                        }
                        return Observable.empty();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<MiracleUserInfoBean, Long>() {
                    @Override
                    public Long apply(MiracleUserInfoBean miracleUserInfoBean) {
                        if(miracleUserInfoBean != null){
                            DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(miracleUserInfoBean);
                        }
                        // The returned 0 is not read by the subscriber; the map exists for the
                        // database side effect.
                        return 0l;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long value) {

                    }

                    // Any exception from the server call, the flatMap or the database write ends
                    // here and shows the image error toast.
                    @Override
                    public void onError(Throwable e) {
                        //设置失败
                        ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );

    }
}
