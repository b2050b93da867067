/*
 * Bridges the "me" screen's presenter to the network and the local user store. Each public method
 * runs a blocking HttpHelper or HttpUtil request on the io scheduler and reports the outcome on
 * the main thread to the MeActivityMePresenter captured in the constructor. getUserInfo fetches
 * the profile, sending the stored user name only for certain account types, and pushes the locally
 * stored avatar URL to the server when the server has none. Avatar uploads and nickname changes
 * each write the new value to three places: the presenter, the in-memory user held by
 * VivaApplication, and the USER_URI content-provider row for the current login id. getExpGold
 * copies gold and experience figures into a MeUserInfo owned by the caller, then asks the
 * presenter to redraw.
 */
package viva.reader.mine.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.mine.presenter.MeActivityMePresenter;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.store.VivaDBContract;
import viva.reader.util.FileUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.PicChooseUtil;
import viva.reader.widget.ToastUtils;

public class MeActivityMeModel extends BaseModel {
    /**
     * Typed view of the same object as the inherited basePresenter, cast once in the constructor.
     * A presenter of any other type makes the constructor throw ClassCastException. Several
     * methods below cast basePresenter again rather than use this field.
     */
    private MeActivityMePresenter meActivityMePresenter;


    public MeActivityMeModel(BasePresenter basePresenter) {
        super(basePresenter);
        meActivityMePresenter = (MeActivityMePresenter)basePresenter;
    }


    /**
     * 获取用户登陆信息
     */
    public void getUserInfo(final Context context){
        // Creates the inherited CompositeDisposable on first use; every loading method in this
        // model starts with the same check.
        if(disposable==null){
            disposable=new CompositeDisposable();
        }
        // Read on the calling thread before the chain is built. The lambdas below capture this
        // snapshot, so the avatar check compares the server reply with the user as stored at call
        // time.
        final UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
        // just() calls getThirdNickName at once on the calling thread; only the HTTP request
        // inside map runs on io. The second subscribeOn further down doesn't change that, because
        // RxJava honours the one nearest the source.
        Observable.just(getThirdNickName(userInfo)).map(new Function<String, Result<MeUserInfo>>() {
            @Override
            public Result apply(@NonNull String thirdNickName) throws Exception {
                // Blocking request. For accounts that getThirdNickName doesn't accept,
                // thirdNickName is the empty string.
                return  new HttpHelper().getUserInfo(true,-1,thirdNickName,0);
            }
        }).subscribeOn(Schedulers.io()).map(new Function<Result<MeUserInfo>, MeUserInfo>() {
            @Override
            public MeUserInfo apply(Result<MeUserInfo> meUserInfoResult) throws Exception {
                // A reply counts only with code 0 and non-null data; any other reply maps to null.
                if(meUserInfoResult != null && meUserInfoResult.getCode() ==0 && meUserInfoResult.getData()!=null){
                    MeUserInfo meUserInfo=meUserInfoResult.getData();
                    if(meUserInfo == null) {
                        return null;
                    }
                    // If the server has no image URL but the local record does, the local URL is
                    // sent to the server synchronously on this io thread before the info is
                    // emitted. The info passed on still carries the empty mImgUrl.
                    if(TextUtils.isEmpty(meUserInfo.mImgUrl) && !TextUtils.isEmpty(userInfo.getUser_image())){
                        uploadImageByUrl(context,userInfo.getUser_image());
                    }
                    return meUserInfo;
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new  DisposableObserver<MeUserInfo>(){

            @Override
            public void onNext(MeUserInfo meUserInfo) {
                // Order matters: resetMeUserInfo stores the fresh server data first. The user is
                // then read again from the database, not taken from the snapshot above, and handed
                // over before resetUserInfo refreshes the UI.
                if(meUserInfo != null && meActivityMePresenter!=null){
                    meActivityMePresenter.resetMeUserInfo(meUserInfo);  //重设更多页的原始数据
                    //重新设置信息
                    UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
                    meActivityMePresenter.reUserInfoModel(userInfo);
                    meActivityMePresenter.resetUserInfo();//对UI层更新数据

                }

            }

            // Failures, including an exception thrown by the request inside map, are ignored, so
            // the screen keeps what it showed before.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
    // 第三方登录用户取其用户名作为昵称，否则返回空串
    public String getThirdNickName(UserInfoModel userInfoModel) {
        // Returns the stored user name only when it is non-empty and the user type is 5, 3 or 2.
        // For example, type 3 with name "abc" yields "abc", while type 1 or a null model yields
        // "".
        if (userInfoModel != null && !TextUtils.isEmpty(userInfoModel.getUser_name())) {
            if (userInfoModel.getUser_type() == 5 || userInfoModel.getUser_type() == 3 || userInfoModel.getUser_type() == 2) {
                return userInfoModel.getUser_name();
            }
        }
        return "";
    }

    /**
     * Runs on whatever thread calls it; from getUserInfo that is the io thread. Builds a
     * changeheadicon.json URL from the host, the public parameters and "&url=" plus the image URL,
     * then posts it. Shows the image-error tip when the reply is null or its code isn't 0.
     */
    private void uploadImageByUrl(Context context,String user_image){
        JSONObject jObject = HttpUtil.getPostData(context, HttpAddressUtil.instance().getHostUrl("changeheadicon.json?", false) + DataUtil.buildPublicParams(context, null, false)+ "&url=" + user_image,
                null, null, false);
        if(jObject == null || jObject.optInt("code") != 0){
            ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_net_image_error);
        }
    }

    /**
     * 上传图片接口的回调函数
     */

    public PicChooseUtil.UpLoadFileCallBack getHeadPortraitUpLoadFileCallBack(final Context context, final byte[] data) {
        // data is the image that was uploaded. On success it is cached locally under a name
        // derived from the URL the server returns.
        return new PicChooseUtil.UpLoadFileCallBack() {
            @Override
            public void UpLoadFileCallBack(JSONObject result) {
                if (result != null) {
                    int code = result.optInt("code");
                    try {
                        // On code 0 the bytes are cached in a file named by the MD5 of headIcon,
                        // inside a "stet" path under the "viva5" directory on external storage.
                        // The "viva5" directory is created first if it is missing.
                        if (code == 0) {
                            File external = Environment.getExternalStorageDirectory();
                            File picFile = new File(external, "viva5");
                            if (!picFile.exists()) {
                                picFile.mkdir();
                            }
                            File file = new File(picFile, "stet");
                            final String picfile = file.getAbsolutePath();
                            JSONObject jsonObject = result.getJSONObject("data");
                            String headIcon = jsonObject.getString("headIcon");
                            // An empty headIcon stops the work before any state changes, so the
                            // stored avatar stays as it was.
                            if (TextUtils.isEmpty(headIcon)) {
                                ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_net_image_error);
                                return;
                            }
                            String md5Headicon = MD5Util.getMD5(headIcon);
                            ((MeActivityMePresenter)basePresenter).reMeInfoImgUrl(headIcon);
                            // Same three-place update as parseResult: presenter, in-memory user,
                            // and the provider row matched by user_id. loadHeadIcon runs only
                            // after the bytes are written.
                            ContentValues cv = new ContentValues();
                            cv.put("user_image", headIcon);
                            VivaApplication.getUser(context).getmUserInfo().setUser_image(headIcon);
                            String user_id = String.valueOf(Login.getLoginId(context));
                            context.getContentResolver().update(VivaDBContract.USER_URI, cv, "user_id =?", new String[] { user_id });
                            FileUtils.writeBytesToFile(new File(picfile, md5Headicon), data);
                            ((MeActivityMePresenter)basePresenter).loadHeadIcon(headIcon);
                            JSONObject taskInfo = null;
                            // taskInfo is optional. A status of 1 shows the task dialog. A missing
                            // status makes getInt throw into the catch below, after the avatar has
                            // already been saved.
                            if (jsonObject.has("taskInfo")) {
                                taskInfo = jsonObject.getJSONObject("taskInfo");
                                int status = taskInfo.getInt("status");
                                if (status == 1) {
                                    ((MeActivityMePresenter)basePresenter).reDiaLogMessage(R.string.task_set_image_tips);
                                }
                            }
                        }else if(code==-12 || code == -13){
                            // 对 -12 -13 的处理
                            EventBus.getDefault().post(new VivaApplicationEvent<Integer>(VivaEventID.LOGIN_TOKE_FAILE,code));
                        }else{
                            ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_net_image_error);
                        }

                    } catch (Exception e) {
                        // Any JSON or file exception ends processing with no message to the user.
                        // Steps already done, such as the database update, are not rolled back.
                        e.printStackTrace();
                    }
                } else {
                    ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_net_image_error);
                }

            }

            // Upload failures reach this callback, which does nothing, so no tip is shown for
            // them.
            @Override
            public void UploadFileFial() {

            }
        };
    }

    /**
     * 提交昵称
     */
    public void submitNickname(final Context context, final String nickName) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // Blocking request on io that sends the nickname with a false first flag and fixed
        // placeholder arguments for the other fields.
        Observable.just(nickName).map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                return new HttpHelper().getOrSetPersonalEditInfo(false,s,-1,"","","","");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // The subscription is registered so it can be disposed. The loading dialog opens
                // here and is dismissed in both onNext and onError, so it never stays open after a
                // reply or a failure.
                disposable.add(d);
                VivaApplication.config.showDialogP(R.string.login_loading,context);
            }

            @Override
            public void onNext(@NonNull Result result) {
                VivaApplication.config.dismissDialogP();
                parseResult(result,context,nickName);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(R.string.me_net_nickname_error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Maps the server code to an action. 0 saves the nickname and then calls reNickName. -6602,
     * -6603 and -6604 each show their own tip; for example, -6603 shows me_nicknmae_same. -12 and
     * -13 show nothing here. Any other code, or a null result, shows the generic nickname error.
     */
    private void parseResult(Result result, Context context, String nickName){
        if (result != null) {
            int htResult = result.getCode();
            if (htResult == 0) {
                //昵称修改成功
                ContentValues cv = new ContentValues();
                ((MeActivityMePresenter)basePresenter).reMeInfoNickName(nickName);
                cv.put("nickname", nickName);
                String user_id = String.valueOf(Login
                        .getLoginId(context));
                VivaApplication.getUser(context).getmUserInfo().setNickName(nickName);
                context.getContentResolver().update(
                        VivaDBContract.USER_URI, cv,
                        "user_id =?",
                        new String[]{user_id});
                ((MeActivityMePresenter)basePresenter).reNickName(nickName);
            } else if (-6602 == htResult) {
                //昵称长度不合法
                ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_nickname_length_exceed);
            } else if (-6603 == htResult) {
                //昵称已经存在
                ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_nicknmae_same);
            } else if (-6604 == htResult) {
                //昵称非法
                ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_nickname_ban);
            } else if (htResult != -12 && htResult != -13) {
                ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_net_nickname_error);
            }
        } else {
            ((MeActivityMePresenter)basePresenter).reTipMessage(R.string.me_net_nickname_error);
        }
    }


    /**
     * 获取经验和金币数据
     */
    public void getExpGold(final MeUserInfo mMeInfo){
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        Observable.just("").map(new Function<String, Result<GoldExpBean>>() {
            @Override
            public Result<GoldExpBean> apply(@NonNull String s) {
                // The gold values are saved to the database on the io thread before emission, so
                // the store is updated even if the presenter is gone.
                Result<GoldExpBean> result = new HttpHelper().getExpGold();
                if (result != null && result.getCode() == 0 && result.getData() != null) {
                    DAOFactory.getUserDAO().updateUserGold(result.getData());
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<GoldExpBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable.add(d);

            }

            @Override
            public void onNext(@NonNull Result<GoldExpBean> result) {
                // Copies the six values into the caller's MeUserInfo in place on the main thread,
                // then resetUserInfo redraws from it.
                if (result != null && result.getCode() == 0 && result.getData() != null) {
                    GoldExpBean be = result.getData();
                    if(be == null) return;
                    mMeInfo.mCurrency = be.currency;
                    mMeInfo.currencyRMB = be.currencyRMB;
                    mMeInfo.currencyVZ = be.currencyVZ;
                    mMeInfo.mExperence = be.experience;
                    mMeInfo.mLevel = be.lvl;
                    mMeInfo.mSignin=be.signin;
                    if(meActivityMePresenter!= null)
                        meActivityMePresenter.resetUserInfo();
                }

            }

            // Failures are ignored; mMeInfo keeps its old values.
            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
