/*
 * Loads the property shop's item list and sends buy and wear requests to the server. Each request
 * is a one-item Observable whose map step runs the blocking HTTP call on the io scheduler, and
 * whose observer reacts on the main thread. Results reach the view only through
 * PropertyShopPresenter, and the observers turn server codes into tips, a gold update or a list
 * refresh. All three methods add their subscriptions to the inherited disposable, which is created
 * on first use. The presenter's clearData calls clearNetWork on this model.
 */
package viva.reader.fragment.me.model;

import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.fragment.me.presenter.PropertyShopPresenter;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;

public class PropertyShopModel extends BaseModel {
    /**
     * Typed reference to the same presenter given to BaseModel, kept so the callbacks can reach
     * the shop-specific methods.
     */
    PropertyShopPresenter propertyShopPresenter;
    public PropertyShopModel(BasePresenter presenter) {
        super(presenter);
        // The presenter must be a PropertyShopPresenter, because this cast throws
        // ClassCastException for any other BasePresenter.
        propertyShopPresenter = (PropertyShopPresenter)presenter;
    }

    /**
     * Fetches the goods list and hands the raw JSON text to the presenter for parsing while still
     * on the io thread, so that step runs off the main thread. Only notifyData or the error tip
     * runs on the main thread afterwards.
     */
    public void getPropertyItems(){
        // Created lazily, and all three request methods repeat this check, so any of them may be
        // called first.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
                Observable.just("").map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String s) throws Exception {
                        StringBuilder sb = new StringBuilder();
                        // The URL is the host path for goodslist.json? with the common parameters
                        // from DataUtil appended, so the query starts right after the question
                        // mark.
                        sb.append(HttpAddressUtil.instance().getHostUrl("goodslist.json?", false));
                        sb.append(DataUtil.buildPublicParams(VivaApplication.getAppContext(), null, false));
                        String url = sb.toString();
                        JSONObject propertyData = HttpUtil.getGetData1(VivaApplication.getAppContext(), url, null, false);
                        // A null response skips parsing but is still returned. map then fails, so
                        // onError shows the network error instead of refreshing.
                        if(propertyData != null){
                            propertyShopPresenter.parsePropertyFromData(propertyData.toString());
                        }
                        sb.setLength(0);
                        return propertyData;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject propertyData) {
                            // The progress dialog is dismissed on a delivered result. onError
                            // dismisses it too and shows the tip.
                            VivaApplication.config.dismissDialogP();
                            if (propertyData == null) {
                                propertyShopPresenter.showTipMessage(R.string.error_net);
                            } else {
                                propertyShopPresenter.notifyData();
                            }
                        }
        
                        @Override
                        public void onError(Throwable e) {
                            VivaApplication.config.dismissDialogP();
                            propertyShopPresenter.showTipMessage(R.string.error_net);
                        }
                        @Override
                        public void onComplete() {
                        }
                    })

        );
    }

    /**
     * Sends a purchase for item id at mitersPrice and reads the reply as a code plus a string
     * payload. Code 0 carries either an error marker or the buyer's new gold value. Other codes
     * either end silently or show a failure tip.
     */
    public void buyProperty(int id , int mitersPrice){

        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
                Observable.just("").map(new Function<String, Result<String>>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        // Runs on the io thread. The anonymous Function can capture id and
                        // mitersPrice because neither parameter is reassigned.
                        return (new HttpHelper().buyProperty(id, mitersPrice));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Result<String>>() {
                            @Override
                            public void onNext(Result<String> result) {
                                // Cleared first on every delivered reply, and again in onError, so
                                // the view's buying flag is reset whether the request succeeds or
                                // fails.
                                propertyShopPresenter.setMitersInBuying(false);
                                if (result != null) {
                                    int code = result.getCode();
                                    String data = result.getData();
                                    switch (code) {
                                        case 0:
                                            // Under code 0 the payload decides the outcome. "-1"
                                            // shows error_me_property_buy_balance and "-2" shows
                                            // error_me_property_buy_exist. Any other value is
                                            // parsed as the new gold total: data "350" sets the
                                            // gold to 350 and then refreshes the view through
                                            // setData.
                                            if ("-1".equals(data)) {
                                                propertyShopPresenter.showTipMessage(R.string.error_me_property_buy_balance);
                                            } else if ("-2".equals(data)) {
                                                propertyShopPresenter.showTipMessage(R.string.error_me_property_buy_exist);
                                            } else {
                                                propertyShopPresenter.setmPersonGold(AndroidUtil.parseInt(data));
                                                propertyShopPresenter.setData();
                                            }
                                            break;
                                        // These codes, and -12 and -13 below, end the reply with
                                        // no tip, so only the buying flag reset above takes
                                        // effect.
                                        case -4601:
                                        case -4602:
                                        case -4603:
                                            break;
                                        case -12:
                                        case -13:
                                            break;
                                        default:
                                            // Unlisted codes show the failure tip only to a
                                            // logged-in user; a logged-out user sees nothing.
                                            if (LoginUtil.isLogin(VivaApplication.getAppContext())) {
                                                propertyShopPresenter.showTipMessage(R.string.me_miter_buy_error);
                                            }
                                            break;
                                    }
                                }else {
                                    // A null Result shows the failure tip whatever the login
                                    // state, unlike the default branch above.
                                    propertyShopPresenter.showTipMessage(R.string.me_miter_buy_error);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                propertyShopPresenter.setMitersInBuying(false);
                                propertyShopPresenter.showTipMessage(R.string.me_miter_buy_error);
                            }
                            @Override
                            public void onComplete() {

                            }
                        })
        );
    }

    /**
     * Sends a request to wear item id, with price passed along. Unlike buyProperty, it does not
     * touch the buying flag. On success it broadcasts me_refresh_action through the application
     * context.
     */
    public void wearProperty(int id, int price){

        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(
                Observable.just("").map(new Function<String, Result<String>>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        return (new HttpHelper().wearProperty(id, price));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Result<String>>() {
        @Override
        public void onNext(@NonNull Result<String> result) {
            if (result != null) {
                int code = result.getCode();
                String info = result.getData();
                switch (code) {
                    case 0:
                        // Code 0 payloads: "-1" shows error_me_keep_failure, "-2" shows nothing,
                        // "0" shows error_me_nonown_miter, and any other value counts as success.
                        if ("-1".equals(info)) {
                            propertyShopPresenter.showTipMessage(R.string.error_me_keep_failure);
                        } else if ("-2".equals(info)) {
                            // nothing to show
                        } else if ("0".equals(info)) {
                            propertyShopPresenter.showTipMessage(R.string.error_me_nonown_miter);
                        } else {
                            // Every success sends this broadcast with me_refresh_all set to 1
                            // before the success tip is shown.
                            Intent intent = new Intent("me_refresh_action");
                            intent.putExtra("me_refresh_all", 1);
                            VivaApplication.getAppContext().sendBroadcast(intent);
                            propertyShopPresenter.showTipMessage(R.string.me_miter_wear_success);
                        }
                        break;
                    // Codes -12, -13, -101 to -103 and -106 end the reply silently.
                    case -12:
                    case -13:

                        break;
                    case -101:
                    case -102:
                    case -103:

                        break;
                    case -106:

                        break;
                    default:
                        // As in buyProperty, unlisted codes are reported only when the user is
                        // logged in.
                        if (LoginUtil.isLogin(VivaApplication.getAppContext())) {
                            propertyShopPresenter.showTipMessage(R.string.me_miter_wear_failure);
                        }

                        break;
                }
            } else {
                propertyShopPresenter.showTipMessage(R.string.me_miter_wear_failure);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // The error is printed and the wear failure tip is shown; nothing else on the view
            // changes.
            e.printStackTrace();
            propertyShopPresenter.showTipMessage(R.string.me_miter_wear_failure);
        }

        @Override
        public void onComplete() {
        }
    })
        );
    }
}
