/*
 * Lets the user pay for one goods item in a dialog pinned to the bottom of the screen, with a
 * two-page pager where page 0 is treated as the confirmation page and page 1 as the method-choice
 * page. showView stores the goods id, goods type, user id and source in the arguments, and
 * onCreate reads them back, so showView is the call that opens the dialog. toPay turns the chosen
 * method into currency and payment-type codes and sends a purchase request off the main thread.
 * parseResult then either settles a bean payment at once or hands the returned order to the WeChat
 * or Alipay helper. The outcome of an external payment returns as EventBus event 10023, which
 * triggers an order lookup, or as event 10026 carrying the order. Every success path posts event
 * 10025 with the goods id and closes the dialog.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.adapter.PayAdapter;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.OrderBean;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.bean.PaymentOrder;
import viva.reader.pay.payutil.PayUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.NoScrollViewPager;
import viva.reader.widget.ToastUtils;

/**
 * 支付界面
 */
public class PayDialog extends DialogFragment{

    private PayAdapter payAdapter;
    private NoScrollViewPager mPager;

    private String goodsid;
    private int goodstype;
    /**
     * Server payment-type code set by toPay; parseResult branches on it, using 0 for beans, 1 or 5
     * for WeChat and 2 or 6 for Alipay.
     */
    private int paymenttype;
    private String paymentTypePb = "";
    private String payPricePb = "";
    private int currencytype;
    private long uid;

    /**
     * Last purchase response; its order id is read later by sendNetRequestToConfirmPaymentStatus
     * when a payment-success event arrives.
     */
    private PayInfo payInfo;

    private String sourceOrId;

    /**
     * Set in onAttach; used for dp conversion and the loading dialog, and cast to FragmentActivity
     * for Alipay, so those steps need the dialog attached.
     */
    private Context context;

    public static PayDialog newInstance(){
        return new PayDialog();
    }

    /**
     * Arguments must be set before show, because a fragment's arguments cannot be replaced once it
     * has been added and its state saved.
     */
    public synchronized void showView(FragmentManager fragmentManager, String goodsid, int goodsType, long uid,String sourceOrId){
        Bundle bundle = new Bundle();
        bundle.putLong("uid",uid);
        bundle.putString("goodsid",goodsid);
        bundle.putInt("goodstype",goodsType);
        bundle.putString("sourceOrId",sourceOrId);
        setArguments(bundle);
        show(fragmentManager, "alert");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which happens after onCreate;
        // EventBus registration here is paired with unregister in onDestroy.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.custom_fragment_dialog);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if(bundle != null){
            goodsid = bundle.getString("goodsid");
            goodstype = bundle.getInt("goodstype");
            uid = bundle.getLong("uid");
            sourceOrId = bundle.getString("sourceOrId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Outside touches and the back key cannot dismiss the dialog; the listener below only
        // handles back, ignoring auto-repeat.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getRepeatCount() == 0)) {
                    // On page 0 the key is left unhandled, and because the dialog is not
                    // cancelable, back then does nothing; on page 1 it returns to page 0.
                    if(mPager.getCurrentItem() == 0){
                        return false;
                    }
                    back();
                    return true;
                }
                return false;
            }
        });
        Window window = getDialog().getWindow();
        // The decor is made first: a floating theme's decor, made with the content, sizes the window to
        // wrap it and would undo the width and height set below.
        window.getDecorView();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is pinned to the bottom at full width and 403dp high; with no context the
        // height stays as the theme sets it.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (context != null) {
            params.height = AndroidUtil.dip2px(context, 403);
        }
        window.setAttributes(params);
        final View view = inflater.inflate(R.layout.fragment_pay_dialog,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        mPager = (NoScrollViewPager)view.findViewById(R.id.pager);
        payAdapter = new PayAdapter(getChildFragmentManager());
        // With two pages and a limit of 1, both pages stay alive, so switching between them does
        // not rebuild either page.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(payAdapter);
    }

    /**
     * Shows the choice page and passes it the current payment type so it can mark that option;
     * nothing is passed if getItemAt returns no PayChoiceFragment.
     */
    public void choicePay(int paymenttype){
        mPager.setCurrentItem(1,true);
        Fragment fragement = payAdapter.getItemAt(1);
        if(fragement != null && fragement instanceof PayChoiceFragment){
            PayChoiceFragment payChoiceFragment = (PayChoiceFragment)fragement;
            payChoiceFragment.setPaymentType(paymenttype);
        }
    }

    /**
     * Returns to the confirmation page with the type picked on the choice page.
     */
    public void changePay(int paymenttype){
        mPager.setCurrentItem(0,true);
        Fragment fragement = payAdapter.getItemAt(0);
        if(fragement != null && fragement instanceof PayConfirmFragment){
            PayConfirmFragment payConfirmFragment = (PayConfirmFragment)fragement;
            payConfirmFragment.setPayType(paymenttype);
        }
    }

    public void back(){
        mPager.setCurrentItem(0,true);
    }

    public void closePayDialog(){
        // Allows state loss so it can be called from network and event callbacks even after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * 去支付/去打赏
     * @param payType
     * @param payPrice
     */
    public void toPay(int payType, int payPrice){
        // Maps the UI choice to request codes: for example, payType 3 gives currencytype 1 and the
        // Alipay type from PayUtil; payType 0, a reward, uses currencytype 3 but still takes the
        // bean branch in parseResult. An unknown payType leaves the previous codes in place.
        payPricePb = payPrice+"";
        switch (payType){
            case 0:
                //打赏
                currencytype = 3;
                paymenttype = 0;
                paymentTypePb = "3";
                break;
            case 1:
                //金豆支付
                currencytype = 2;
                paymenttype = 0;
                paymentTypePb = "4";
                break;
            case 2:
                //微信支付
                currencytype = 1;
                paymenttype = PayUtil.getPayMentType(true);
                paymentTypePb = "1";
                break;
            case 3:
                //支付宝支付
                currencytype = 1;
                paymenttype = PayUtil.getPayMentType(false);
                paymentTypePb = "2";
                break;
            default: break;
        }
        // The check comes after the switch, so the fields are updated even when no request is
        // sent.
        if(payType == 2 && !PayUtil.isInstalledWX()){
            //当支付类型为微信且用户没有安装微信时，不发购买请求
            return;
        }
        GoodsBean goodsBean = new GoodsBean(goodsid,goodstype,paymenttype,payPrice,uid,currencytype);
        // rewardUser runs on the io scheduler and results arrive on the main thread. The loading
        // dialog opens in onSubscribe, on the calling thread, and closes on a result or an error.
        // An error shows no message and leaves the dialog open.
        Observable.just(goodsBean).map(new Function<GoodsBean, Result<PayInfo>>() {
            @Override
            public Result<PayInfo> apply(@NonNull GoodsBean goodsBean) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.rewardUser(goodsBean);
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Result<PayInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                if (context != null) {
                    VivaApplication.config.showDialogP(R.string.login_loading,context);
                }
            }

            @Override
            public void onNext(@NonNull Result<PayInfo> payInfoResult) {
                VivaApplication.config.dismissDialogP();
                parseResult(payInfoResult);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 解析购买接口获取的数据
     * @param resultData
     */
    private void parseResult(Result<PayInfo> resultData){
        // For code 0 with data, the action is picked by paymenttype; code 0 with no data, or an
        // unlisted paymenttype, does nothing. Any other code shows the server message, or the
        // generic failure text when that message is empty.
        if(resultData != null){
            int code = resultData.getCode();
            String msg = resultData.getMsg();
            if(code == 0){
                payInfo = resultData.getData();
                if(payInfo != null){
                    PaymentOrder paymentOrder = payInfo.getPaymentOrder();
                    switch (paymenttype){
                        case 0:
                            //金豆支付
                            if(payInfo.getOrderStatus() == 1){
                                ToastUtils.instance().showTextToast(R.string.payment_success);
                                EventBus.getDefault().post(new VivaApplicationEvent<>(10025,goodsid));
                                closePayDialog();
                            }else{
                                ToastUtils.instance().showTextToast(R.string.payment_fail);
                            }
                            break;
                        case 1:
                            //微信支付
                            if(payInfo.getPaymentType() != 0 && paymentOrder != null){
                                PayUtil.wxPay(paymentOrder);
                            }else{
                                ToastUtils.instance().showTextToast(R.string.payment_fail);
                            }
                            break;
                        case 5:
                            //微信打赏
                            if(payInfo.getPaymentType() != 0 && paymentOrder != null){
                                PayUtil.wxPay(paymentOrder);
                            }else{
                                ToastUtils.instance().showTextToast(R.string.payment_fail);
                            }
                            break;
                        case 2:
                            //支付宝支付
                            if(payInfo.getPaymentType() != 0 && paymentOrder != null){
                                // The order string and order id are passed to the Alipay helper,
                                // which needs the hosting FragmentActivity.
                                PayUtil.payV2((FragmentActivity)context,paymentOrder.getAlipay(),payInfo.getOrderId());
                            }else{
                                ToastUtils.instance().showTextToast(R.string.payment_fail);
                            }
                            break;
                        case 6:
                            //支付宝打赏
                            if(payInfo.getPaymentType() != 0 && paymentOrder != null){
                                PayUtil.payV2((FragmentActivity)context,paymentOrder.getAlipay(),payInfo.getOrderId());
                            }else{
                                ToastUtils.instance().showTextToast(R.string.payment_fail);
                            }
                            break;
                    }
                }
            }else{
                if(!StringUtil.isEmpty(msg)){
                    ToastUtils.instance().showTextToast(msg);
                }else{
                    ToastUtils.instance().showTextToast(R.string.payment_fail);
                }
            }
        }else{
            ToastUtils.instance().showTextToast(R.string.payment_fail);
        }
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null)
            return;
        switch (event.getEventId()) {
            //支付回调
            case 10023:
                Object data = event.getData();
                if(data != null && data instanceof Integer) {
                    switch ((int) data) {
                        case 0:
                            //支付成功，发送网络请求去确认支付结果
                            sendNetRequestToConfirmPaymentStatus();
                            break;
                        case -1:
                            //支付失败
                            ToastUtils.instance().showTextToast(R.string.payment_fail);
                            break;
                        case -2:
                            //支付取消
                            ToastUtils.instance().showTextToast(R.string.payment_cancel);
                            break;

                    }
                }
                break;
            case 10026:
                OrderBean orderBean = (OrderBean)event.getData();
                if(orderBean != null){
                    if(orderBean.getOrderStatus() == 1){
                        ToastUtils.instance().showTextToast(R.string.payment_success);
                        EventBus.getDefault().post(new VivaApplicationEvent<>(10025,goodsid));
                        closePayDialog();
                    }else{
                        ToastUtils.instance().showTextToast(R.string.payment_fail);
                    }
                }else{
                    ToastUtils.instance().showTextToast(R.string.payment_fail);
                }
                break;
        }
    }


    /**
     * 发送网络请求去确认支付情况
     */
    private void sendNetRequestToConfirmPaymentStatus(){
        // Uses the order id from the last purchase response, so payInfo must already be set.
        // getOrder runs on io with results on the main thread, and success requires both code 0
        // and order status 1.
        Observable.just(payInfo.getOrderId()).map(new Function<String, Result<OrderBean>>() {
            @Override
            public Result<OrderBean> apply(@NonNull String orderId) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.getOrder(orderId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<OrderBean>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Result<OrderBean> resultData) {
                        if(resultData != null){
                            if(resultData.getCode() == 0){
                                OrderBean orderBean = resultData.getData();
                                if(orderBean != null && orderBean.getOrderStatus() == 1){
                                    //支付成功界面显示，显示成功后回调给详情页
                                    ToastUtils.instance().showTextToast(R.string.payment_success);
                                    EventBus.getDefault().post(new VivaApplicationEvent<>(10025,goodsid));
                                    closePayDialog();
                                }else{
                                    ToastUtils.instance().showTextToast(R.string.payment_fail);
                                }
                            }else{
                                String msg = resultData.getMsg();
                                if(!StringUtil.isEmpty(msg)){
                                    ToastUtils.instance().showTextToast(msg);
                                }else{
                                    ToastUtils.instance().showTextToast(R.string.payment_fail);
                                }
                            }
                        }else{
                            ToastUtils.instance().showTextToast(R.string.payment_fail);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Unlike a failed purchase request, a failed order check also closes the
                        // dialog.
                        ToastUtils.instance().showTextToast(R.string.payment_fail);
                        closePayDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void onDestroy() {
        // Unregisters before super so no events reach a destroyed dialog.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
