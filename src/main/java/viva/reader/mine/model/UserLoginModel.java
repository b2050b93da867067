/*
 * Runs the login-related network and storage work for the "mine" page as RxJava chains. Each
 * method builds one chain that does blocking HTTP and database calls on the io scheduler and hands
 * UI effects to a UserLoginPresenter on the main thread. changeLogin is the main path: it logs in,
 * stores the user, runs account-type follow-ups, resets counters, saves third-party tokens and
 * finally asks the presenter to open the in-app link. Every chain is added to the inherited
 * CompositeDisposable, which each method creates on first use, so disposing it cancels all pending
 * requests together.
 */
package viva.reader.mine.model;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.youzan.sdk.YouzanSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.presenter.UserLoginPresenter;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.store.VivaDBContract;
import viva.reader.tasks.PushMessageRegisterTask;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * @描述 首页我的页面model
 */
public class UserLoginModel extends BaseModel {

    /**
     * Typed copy of the presenter passed to the superclass, kept so the chains can call
     * UserLoginPresenter-specific callbacks without casting each time.
     */
    private UserLoginPresenter presenter;

    public UserLoginModel(BasePresenter presenter) {
        super(presenter);
        // Any presenter that is not a UserLoginPresenter fails here with a ClassCastException, so
        // this model can only be built by that presenter type.
        this.presenter = (UserLoginPresenter) presenter;
    }

    /**
     * Login chain. The request and the two maps after it run on io, because in RxJava the
     * upstream-most subscribeOn decides the source thread. The UI map runs on main, the preference
     * and database maps on io, and the observer on main. A type other than 5 shows a loading
     * indicator first. action 999 also refreshes web-view ad data after a successful login.
     */
    public void changeLogin(final AuthorizeModel authorizeModel, final Context context, final int action) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // A one-element array lets the anonymous mappers set a flag that the observer later reads.
        // It records that fail() was already sent for a bad server result, so onError does not
        // send it a second time.
        final boolean[] failReported = {false};
        disposable.add(Observable.just(authorizeModel)
                .map(new Function<AuthorizeModel, Result<Login>>() {
                    @Override
                    public Result<Login> apply(AuthorizeModel model) throws Exception {
                        return new HttpHelper().login(model, true, false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when the chain is subscribed, on the main thread chosen by the
                        // subscribeOn below it. Type 5 logins skip the loading indicator.
                        if (authorizeModel.getType() != 5) {
                            presenter.showLoading();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Result<Login>, Login>() {
                    @Override
                    public Login apply(Result<Login> result) throws Exception {
                        // A code of 0 counts as success. Any other code or a null result reports
                        // failure at once. The null that is then returned makes RxJava 2's map
                        // raise a NullPointerException, so the stream ends in onError, where
                        // failReported suppresses a duplicate fail().
                        if(result != null && result.getCode() == 0) {
                            return result.getData();
                        } else {
                            failReported[0] = true;
                            presenter.fail();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<Login, UserInfoModel>() {
                    @Override
                    public UserInfoModel apply(Login login) throws Exception {
                        if(login != null) {
                            // Stores the login globally before the lookup, because the local user
                            // row is found through the login id this call makes available.
                            VivaApplication.setUser(login);
                            return DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
                        } else {
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<UserInfoModel, UserInfoModel>() {
                    @Override
                    public UserInfoModel apply(UserInfoModel model) throws Exception {
                        if(model != null) {
                            // Push registration is started again for the logged-in user, using the
                            // stored push registration id as the fourth argument.
                            AppUtil.startTask(new PushMessageRegisterTask(), new String[]{
                                    "", "", "", SharedPreferencesUtil.getPushRegId(VivaApplication.getAppContext())});

                            if (model.isHasGiftPacks()) {
                                presenter.receiveGift(model.getTk(), "" + model.getUser_type());
                            }
                            // The avatar follow-up depends first on the login type (3 and 2 use
                            // the authorize data) and only then on the stored user_type (4 and 5
                            // use the local model). Example: a type 3 login with user_type 5 calls
                            // only setQQImage and shows no success toast here.
                            if (authorizeModel.getType() == 3) {
                                presenter.setQQImage(authorizeModel);
                            } else if (authorizeModel.getType() == 2) {
                                presenter.setSinaImage(authorizeModel);
                            } else if (model.getUser_type() == 4) {
                                presenter.setPhoneImage(model);
                            } else if (model.getUser_type() == 5) {
                                presenter.setChangedLogin();
                                ToastUtils.instance().showTextToast(viva.reader.R.string.me_login_viva_success,
                                        1);
                            }
                            if (action == 999)
                                GetAd.instance().refershWebviewAdData(context);
                            if (TabHome.tabHomeInstance != null) TabHome.tabHomeInstance.resetHeart();
                            // The Youzan SDK session is logged out on every successful login, so
                            // it does not keep the previous account.
                            YouzanSDK.userLogout(context);

                            return model;
                        }
                        return null;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<UserInfoModel, UserInfoModel>() {
                    @Override
                    public UserInfoModel apply(UserInfoModel model) throws Exception {
                        if(model != null) {
                            // Clears the system and dynamic message counters and restores the
                            // per-user red-dot state, keyed by the new login id as a string. This
                            // runs on io, after the main-thread UI work above.
                            SharedPreferencesUtil.setIsFirstOpenInterest(VivaApplication.getAppContext(), true);
                            VivaApplication.config.setSysMsgCount(0);
                            VivaApplication.config.setDynamicMessageCount(0);
                            SharedPreferencesUtil.restoreRedsState(VivaApplication.getAppContext(), "" + Login.getLoginId(VivaApplication.getAppContext()));
                            return model;
                        }
                        return null;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<UserInfoModel, UserInfoModel>() {
                    @Override
                    public UserInfoModel apply(UserInfoModel model) throws Exception {
                        if(model != null) {
                            // Only logins of type 3, 2 or 5 carry third-party tokens to keep.
                            // Other types pass through without writing anything.
                            if(authorizeModel.getType() == 3 || authorizeModel.getType() == 2 || authorizeModel.getType() == 5)
                            {
                                ContentValues item = new ContentValues();
                                item.put("share_id", authorizeModel.getShare_id());
                                item.put("user_assesstoken", authorizeModel.getToken());
                                item.put("user_expires_in", authorizeModel.getTime());
                                item.put("user_type", authorizeModel.getType());
                                // Optional fields are put only when non-empty, so the update
                                // leaves the existing refresh token, name or image columns
                                // unchanged instead of overwriting them with blanks.
                                if(!TextUtils.isEmpty(authorizeModel.getRefreshToke()))
                                {
                                    item.put("refresh_token", authorizeModel.getRefreshToke());
                                }
                                if(!TextUtils.isEmpty(authorizeModel.getName()))
                                {
                                    item.put("user_name", authorizeModel.getName());
                                }
                                if(!TextUtils.isEmpty(authorizeModel.getImage()))
                                {
                                    item.put("user_image", authorizeModel.getImage());
                                }
                                // Updates only the row whose user_id equals the current login id.
                                // If no row matches, nothing is written.
                                VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, item, "user_id =?", new String[]{Login.getLoginId(VivaApplication.getAppContext()) + ""});

                            }
                            return model;
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UserInfoModel>() {
                    @Override
                    public void onNext(UserInfoModel userInfo) {
                        // The in-app link opens only once the whole chain has finished, after the
                        // UI, preference and token steps are done.
                        if(userInfo != null) {
                            presenter.openInLink();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached for any exception in the chain, including a failed server
                        // result. The flag stops the presenter from receiving a second fail() for
                        // a failure the result mapper already reported.
                        if (!failReported[0]) {
                            presenter.fail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Asks the server to send a verification code to the given phone number. The number is added
     * to the common phone parameters of getcode.json.
     */
    public void request(String phoneNOs) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
        Observable.just(phoneNOs)
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String phoneNOs) throws Exception {
                        StringBuilder builder = new StringBuilder();
                        builder.append(HttpAddressUtil.instance().getHostUrl("getcode.json?", false));
                        builder.append(DataUtil.addPhoneParams(VivaApplication.getAppContext(), true, true, phoneNOs, null, null));
                        // Blocking GET on the io thread. A null response becomes a map error, so
                        // onNext only ever gets a non-null object.
                        JSONObject object = HttpUtil.getGetData1(VivaApplication.getAppContext(), builder.toString(), null, false);
                        // Empties the builder once its string has been built.
                        builder.setLength(0);
                        return object;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Passes the raw JSON to the presenter, which reads the code response
                        // itself.
                        if(jsonObject != null) {
                            presenter.phoneSccuess(jsonObject);
                        }
                        // The progress dialog is dismissed on every path. On success it is
                        // dismissed twice, in onNext and again in onComplete, because just() emits
                        // one item and then completes.
                        VivaApplication.config.dismissDialogP();
                    }

                    @Override
                    public void onError(Throwable e) {
                        VivaApplication.config.dismissDialogP();
                    }

                    @Override
                    public void onComplete() {
                        VivaApplication.config.dismissDialogP();
                    }
                }));
    }

    /**
     * Sends a fire-and-forget request to claim the gift pack for the given token and user type.
     * The observer ignores all signals, so neither success nor failure reaches the presenter.
     */
    public void receiveGift(final String token, final String type) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
        Observable.just("")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        // The stored visitor record, if any, adds its id as letteryuid. Without a
                        // visitor row that parameter is left out, and the rest of the URL is
                        // unchanged.
                        UserInfoModel visitor = DAOFactory.getUserDAO().getVistor();
                        StringBuilder receiveLotteryInfo = new StringBuilder();
                        receiveLotteryInfo.append(HttpAddressUtil.instance().getHostUrl("receivelotteryinfo.json?", false));
                        receiveLotteryInfo.append(DataUtil.buildPublicParams(VivaApplication.getAppContext(), null, false));
                        if (null != visitor) {
                            receiveLotteryInfo.append("&letteryuid=" + visitor.getId());
                        }
                        receiveLotteryInfo.append("&tk=");
                        receiveLotteryInfo.append(token);
                        receiveLotteryInfo.append("&type=");
                        receiveLotteryInfo.append(type);
                        // The receivetype and awardtype values are fixed. Only tk and type vary
                        // between calls.
                        receiveLotteryInfo.append("&receivetype=0");
                        receiveLotteryInfo.append("&awardtype=1");
                        // The response is discarded, so the server's answer cannot change local
                        // state.
                        HttpUtil.getGetData1(VivaApplication.getAppContext(), receiveLotteryInfo.toString(), null, false, false);
                        receiveLotteryInfo.setLength(0);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {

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
     * Reports an image URL to changeheadicon.json as the user's head icon, sending it with POST.
     * It is called only from getUserInfo, when the server has no image but the local record does.
     */
    private void uploadImageByUrl(String image) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
        Observable.just(image)
                .map(new Function<String, byte[]>() {
                    @Override
                    public byte[] apply(String image) throws Exception {
                        StringBuilder builder = new StringBuilder();
                        builder.append(HttpAddressUtil.instance().getHostUrl("changeheadicon.json?", false));
                        builder.append(DataUtil.buildPublicParams(VivaApplication.getAppContext(), null, false));
                        builder.append("&url=");
                        builder.append(image);
                        String url = builder.toString();
                        byte[] bytes = HttpUtil.getByteArrayData(VivaApplication.getAppContext(), url, null, VivaHttpRequest.POST, null);
                        builder.setLength(0);
                        return bytes;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<byte[]>() {

                    @Override
                    public void onNext(byte[] bytes) {
                        // An empty or missing body is treated as a failed change. A null body ends
                        // in onError through the map instead, and shows the same tip.
                        if (bytes == null || bytes.length <= 0) {
                            presenter.showTipMessage(viva.reader.R.string.me_net_image_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.showTipMessage(viva.reader.R.string.me_net_image_error);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
        Observable.just("")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        // Only users of type 5, 3 or 2 with a stored non-empty name send that name
                        // to the server. Everyone else, including a user with no local row, sends
                        // "".
                        UserInfoModel dao = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
                        if (dao != null && !TextUtils.isEmpty(dao.getUser_name()) && (dao.getUser_type() == 5 || dao.getUser_type() == 3 || dao.getUser_type() == 2)) {
                            return dao.getUser_name();
                        } else {
                            return "";
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Result<MeUserInfo>>() {
                    @Override
                    public Result<MeUserInfo> apply(String username) throws Exception {
                        HttpHelper helper = new HttpHelper();
                        // The boolean, -1L and 0 arguments are passed to HttpHelper unchanged.
                        // Their meaning lies in that method.
                        return helper.getUserInfo(true, -1l, username, 0);
                    }
                })
                .map(new Function<Result<MeUserInfo>, String[]>() {
                    @Override
                    public String[] apply(Result<MeUserInfo> result) throws Exception {
                        // Merges the server profile into the stored user, which is expected to
                        // exist for the current login id. If it does not, setNickName throws and
                        // the chain ends in onError.
                        if (result != null && result.getCode() == 0 && null != result.getData()) {
                            MeUserInfo info = result.getData();
                            UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
                            // An empty server nickname keeps the local one. The currency and vip
                            // fields are always overwritten, even with empty values.
                            if (!StringUtil.isEmpty(info.mNickname)) {
                                userInfoModel.setNickName(info.mNickname);
                            }
                            userInfoModel.setCurrency(info.mCurrency);
                            userInfoModel.setCurrencyRMB(info.currencyRMB);
                            userInfoModel.setCurrencyVZ(info.currencyVZ);
                            userInfoModel.setVip(info.vip);

                            // Updates the in-memory user and the database with the same object, so
                            // both hold the merged profile.
                            VivaApplication.getUser(VivaApplication.getAppContext()).setmUserInfo(userInfoModel);

                            DAOFactory.getUserDAO().addOrUpdateUser(userInfoModel);

                            // Index 0 is the server image URL and index 1 the locally stored
                            // image. onNext compares the two.
                            return new String[]{info.mImgUrl, userInfoModel.getUser_image()};
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String[]>() {
                    @Override
                    public void onNext(String[] images) {
                        if(images != null && images.length > 1) {
                            // Example: server image "" and local image "x" means the server lacks
                            // an avatar, so "x" is uploaded. If the server already has one,
                            // nothing is uploaded.
                            if (TextUtils.isEmpty(images[0]) && !TextUtils.isEmpty(images[1])) {
                                uploadImageByUrl(images[1]);
                            }
                            // The loaded flag and the LOADED event are sent only after a
                            // successful merge. A failed request skips them but still reaches
                            // delayFinish.
                            MeActivityMe.isGetUserInfo = true;
                            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.LOADED));
                        }
                        // delayFinish is reached on every outcome. After a successful emission it
                        // runs twice, once here and once in onComplete.
                        presenter.delayFinish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.delayFinish();
                    }

                    @Override
                    public void onComplete() {
                        presenter.delayFinish();
                    }
                }));
    }

    /**
     * Fetches the Sina profile image and name for the authorize data and stores them for the
     * current login. On success it marks the login as changed and shows the success toast.
     */
    public void setSinaImage(final AuthorizeModel model) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
        Observable.just(model)
                .map(new Function<AuthorizeModel, Result<AuthorizeModel>>() {
                    @Override
                    public Result<AuthorizeModel> apply(AuthorizeModel model) throws Exception {
                        HttpHelper helper = new HttpHelper();
                        Result<AuthorizeModel> result = helper.getSinaImage(model);
                        // A null result throws here, and null data returns null from the mapper.
                        // Both end in the empty onError, so the presenter hears nothing.
                        model = result.getData();
                        if (null != model) {
                            // An update count of 0 means no local row exists for this login id. A
                            // new row is then inserted with user type 2 and the session id of the
                            // current user.
                            if (DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(VivaApplication.getAppContext()), model.getImage(), model.getName()) == 0) {
                                UserInfoModel user = new UserInfoModel();
                                user.setId(Login.getLoginId(VivaApplication.getAppContext()));
                                user.setUser_image(model.getImage());
                                user.setUser_name(model.getName());
                                user.setUser_type(2);
                                user.setSid(VivaApplication.getUser(VivaApplication.getAppContext()).getSid());
                                DAOFactory.getUserDAO().addOrUpdateUser(user);
                            }
                            return result;
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<AuthorizeModel>>() {
                    @Override
                    public void onNext(Result<AuthorizeModel> result) {
                        presenter.setChangedLogin();
                        ToastUtils.instance().showTextToast(viva.reader.R.string.me_login_viva_success,
                                1);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

}
