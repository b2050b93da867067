/*
 * Static helpers for starting payments with the Alipay and WeChat SDKs. payV2 runs the Alipay
 * PayTask inside a Runnable passed to AppUtil.startUnnOnmerImportTask, then posts an EventBus
 * event on success or shows a toast on the UI thread otherwise. wxPay and isInstalledWX share one
 * IWXAPI that is registered once. isInstalledWX registers it before checking the install, so wxPay
 * only sends a PayReq after that check has created msgApi. getPayMentType maps
 * AppConfig.IS_VIVA_READER and isMag to one of four type codes.
 */
package viva.reader.pay.payutil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.mine.activity.AccountActivity;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.pay.bean.PayResult;
import viva.reader.pay.bean.PaymentOrder;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class PayUtil {

    /**
     * Created once by registerWX and shared by every later call. It is null until isInstalledWX
     * first runs.
     */
    private static IWXAPI msgApi;

    public static void payV2(final Activity activity, final String orderParam, final String from) {

        // An empty order string stops here with a toast, before the SDK is called.
        if (StringUtil.isEmpty(orderParam)) {
            ToastUtils.instance().showTextToast(activity, R.string.get_order_num_error_str);
            return;
        }

        AppUtil.startUnnOnmerImportTask(new Runnable() {
            @Override
            public void run() {

                final PayTask payTask = new PayTask(activity);
                // The second argument true lets the SDK show its own loading view. payV2 blocks
                // until the payment flow ends, which is why it runs inside the Runnable and toasts
                // go through runOnUiThread.
                final Map<String, String> result = payTask.payV2(orderParam, true);

                // A null map ends without a toast or an event.
                if (result != null) {
                    PayResult payResult = new PayResult(result);

                    final String resultStatus = payResult.getResultStatus();

                    // Only status 9000 posts event 10026. Any handling of a successful payment is
                    // left to EventBus subscribers.
                    if (TextUtils.equals(resultStatus, String.valueOf(9000))) {  //succedd
                        EventBus.getDefault().post(new VivaApplicationEvent<>(10026));
                    } else if (TextUtils.equals(resultStatus, String.valueOf(6001))) { // cancle
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Account and recharge screens show order_no_pay on cancel, and
                                // every other activity shows payment_cancel.
                                if (activity instanceof AccountActivity || activity instanceof RechargeActivity) {
                                    ToastUtils.instance().showTextToast(activity, R.string.order_no_pay);
                                } else {
                                    ToastUtils.instance().showTextToast(activity, R.string.payment_cancel);
                                }

                            }
                        });

                    } else {
                        // Any status other than 9000 and 6001 shows payment_fail.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.instance().showTextToast(activity, R.string.payment_fail);
                            }
                        });

                    }


                }

            }
        });

    }

    private static void registerWX(Context context) {
        // Registration happens only once, so the context passed by later calls is ignored.
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(context, null);
            msgApi.registerApp(AppConfig.WX_APP_ID);
        }

    }

    public static void wxPay(PaymentOrder orderData) {
        // isInstalledWX also registers msgApi, so it has to run before sendReq. If WeChat is
        // missing, the order is dropped after a toast.
        if (!isInstalledWX()) {
            return;
        }
        PayReq req = new PayReq();
        req.appId = orderData.getAppid();//实现购买app提供的appid
        req.partnerId = orderData.getPartnerid();//实现购买app提供的partnerid
        req.prepayId = orderData.getPrepayid();
        req.packageValue = orderData.getWeChatPackage();
        req.nonceStr = orderData.getNoncestr();
        req.timeStamp = orderData.getTimestamp();
        req.sign = orderData.getSign();
        msgApi.sendReq(req);
    }

    public static int getPayMentType(boolean isMag) {

        if (AppConfig.IS_VIVA_READER) {

            // Example: with IS_VIVA_READER true and isMag false the result is 2, and with the flag
            // false the same call gives 6.
            return isMag ? 1 : 2;
        } else {
            return isMag ? 5 : 6;
        }

    }


    //判断是否安装微信客户端
    public static boolean isInstalledWX() {

        // Registering first makes msgApi non-null for the check below and for wxPay.
        registerWX(VivaApplication.context);
        boolean instant = msgApi.isWXAppInstalled();//判断是否安装微信
        if (!instant) {
            ToastUtils.instance().showTextToast(R.string.no_install_wx_str);
        }


        return instant;
    }

}
