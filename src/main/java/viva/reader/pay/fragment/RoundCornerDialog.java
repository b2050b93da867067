/*
 * Shows one rounded dialog whose content and button actions depend on an integer type: a V-coin
 * reward confirmation, a short-video or live user agreement loaded from a bundled HTML asset, a
 * V-diamond or V-coin balance warning, or instructions for cancelling auto-renewal. Callers create
 * it with newInstance and open it through showView, which stores type, paytype and goods in the
 * fragment arguments so onCreateView can read them back. onCreateView picks the view per type,
 * initView sets visibility, texts and button listeners, and onStart sizes the window. For rewards,
 * a stored preference decides whether the user confirms first or the payment request is sent at
 * once; sendNetRequestToRewardUser runs the HTTP call off the main thread and parseResult turns
 * the reply into a toast and, depending on outcome and mode, a dismissal.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.PayInfo;
import viva.reader.util.AndroidUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * Listens to its own checkbox so that ticking it in the reward layout updates the stored
 * preference that later lets reward dialogs skip confirmation.
 */
public class RoundCornerDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {


    private LinearLayout rewardConfirmLayout, userAgreementLayout;
    private Button dialogLeftButton, dialogRightButton;
    private RelativeLayout checkLayout;
    private CheckBox isShowDialog;
    private TextView rewardTitle;
    private TextView reward_desc;
    private View dialog_center_view;
    private WebView webView;

    /**
     * Holds one of the type constants below; it selects the layout, the right-button action and
     * the window size.
     */
    private int type; //弹窗类型
    private Context context;
    private OnDialogRightButtonListener onDialogRightButtonListener;//dialog中右侧button回调监听
    private GoodsBean goodsBean;
    private PayInfo payInfo;
    /**
     * Set only in the no-confirmation reward path, where no buttons are shown, so a failed payment
     * must dismiss the dialog itself; in the confirmation layout it stays false and failures leave
     * the dialog open for the user.
     */
    private boolean isCloseDialog = false;

    /**
     * Selects the cancellation text in the auto-renew dialog: 1 and 2 each pick a string resource,
     * and any other value leaves the description text as the layout has it.
     */
    private int paytype;


    /**
     * Values match the case labels in onCreateView, initView and onStart; a type outside 0 to 5
     * gets an empty View and no listeners.
     */
    public static final int REWARD_CONFIRM_DIALOG = 0;  //打赏确认弹窗
    public static final int SHORT_VIDEO_USER_AGREEMENT_DIALOG = 1;  //小视频用户协议弹窗
    public static final int LIVE_USER_AGREEMENT_DIALOG = 2; //直播用户协议弹窗
    public static final int VZ_BALANCE_NOT_ENOUGH = 3; //余额不足提醒
    public static final int VB_BALANCE_NOT_ENOUGH = 4; //余额不足提醒
    public static final int MAG_VIP_CANCLE_RENEW_PRICE = 5; //如何取消自动续单




    public static RoundCornerDialog newInstance() {
        return new RoundCornerDialog();
    }

    /**
     * The listener is kept as a field because a Bundle cannot carry it, while type, paytype and
     * goods go into the arguments; setArguments has to run before show so that onCreateView finds
     * them.
     */
    public synchronized void showView(FragmentManager manager, int type, int paytype, GoodsBean goodsBean, OnDialogRightButtonListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("paytype", paytype);
        bundle.putSerializable("goodsBean", goodsBean);
        this.onDialogRightButtonListener = listener;
        setArguments(bundle);
        show(manager, "dialog");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved for the progress dialog and the listener guards, which check for null before using
        // it.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Has to run before any content is added, which is why it comes before the type switch
        // builds the view.
        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        // Without arguments, type stays 0, so the dialog behaves as a reward confirmation with a
        // null goodsBean and shows no price.
        Bundle arg = getArguments();
        if (arg != null) {
            type = arg.getInt("type");
            goodsBean = (GoodsBean) arg.getSerializable("goodsBean");
            paytype = arg.getInt("paytype");
        }
        View view = null;
        switch (type) {
            case REWARD_CONFIRM_DIALOG:
                // A true value here is the checkbox state saved by onCheckedChanged, and it means
                // the user asked not to be asked again.
                boolean isShow = SharedPreferencesUtil.getIsShowRewardDialog(VivaApplication.getAppContext());
                if (!isShow) {
                    //开始下单
                    view = initLayout(inflater, container);
                } else {
                    //免密支付
                    getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
                    // Marks this instance as having no buttons, so parseResult and onError must
                    // close it whatever the failure.
                    isCloseDialog = true;
                    sendNetRequestToRewardUser(goodsBean);
                    // Sends the reward request without building the confirmation layout; the
                    // dialog shows only the superclass's default view while the request runs.
                    return super.onCreateView(inflater, container, savedInstanceState);
                }
                break;
            case SHORT_VIDEO_USER_AGREEMENT_DIALOG:
                view = initLayout(inflater, container);
                break;
            case LIVE_USER_AGREEMENT_DIALOG:
                view = initLayout(inflater, container);
                break;
            case VZ_BALANCE_NOT_ENOUGH:
                view = initLayout(inflater, container);
                break;
            case VB_BALANCE_NOT_ENOUGH:
                view = initLayout(inflater, container);
                break;
            case MAG_VIP_CANCLE_RENEW_PRICE:
                view = initLayout(inflater, container);
                break;

            default:
                // An empty View keeps the dialog valid for an unknown type, but initView never
                // runs, so no buttons or listeners exist.
                view = new View(context);
                break;
        }

        return view;
    }

    /**
     * 加载公共布局
     *
     * @param inflater
     * @param container
     * @return
     */
    private View initLayout(LayoutInflater inflater, ViewGroup container) {
        //  点击屏幕或按返回键时，Dialog不消失
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        // Every visible type shares this one layout; initView then hides or shows its sections
        // according to type.
        View _view = inflater.inflate(R.layout.dialog_round_corner, container, false);
        initView(_view);
        return _view;
    }

    private void initView(View view) {
        rewardConfirmLayout = (LinearLayout) view.findViewById(R.id.reward_confirm_layout);
        userAgreementLayout = (LinearLayout) view.findViewById(R.id.user_agreement_layout);
        dialogLeftButton = (Button) view.findViewById(R.id.dialog_left_button);
        dialogRightButton = (Button) view.findViewById(R.id.dialog_right_button);
        dialog_center_view = view.findViewById(R.id.dialog_center_view);
        checkLayout = (RelativeLayout) view.findViewById(R.id.check_layout);


        // The button text set here changes labels only; what each button does is decided
        // separately in the click listeners below.
        switch (type) {
            case REWARD_CONFIRM_DIALOG:
                rewardConfirmLayout.setVisibility(View.VISIBLE);
                rewardTitle = (TextView) view.findViewById(R.id.reward_title);
                if (goodsBean != null) {
                    double paymentamount = goodsBean.getPaymentamount();
                    // The cast drops the fraction, so a payment amount of 9.9 is shown as 9V币.
                    int price = (int) paymentamount;
                    customTextViewBackground(rewardTitle, price + "V币");
                }


                isShowDialog = (CheckBox) view.findViewById(R.id.check_box);
                isShowDialog.setOnCheckedChangeListener(this);
                // Calling setChecked fires onCheckedChanged, which writes back the same stored
                // value, so the preference is left unchanged.
                boolean isShow = SharedPreferencesUtil.getIsShowRewardDialog(VivaApplication.getAppContext());
                isShowDialog.setChecked(isShow);
                break;
            case SHORT_VIDEO_USER_AGREEMENT_DIALOG:
                webView = (WebView) view.findViewById(R.id.user_agreement_desc);
                webView.loadUrl("file:///android_asset/protocol_shortVideo.html");
                userAgreementLayout.setVisibility(View.VISIBLE);
                dialogLeftButton.setText(getResources().getString(R.string.disagree_str));
                dialogRightButton.setText(getResources().getString(R.string.agree_str));
                break;

            case LIVE_USER_AGREEMENT_DIALOG:
                webView = (WebView) view.findViewById(R.id.user_agreement_desc);
                webView.loadUrl("file:///android_asset/protocol_live.html");
                userAgreementLayout.setVisibility(View.VISIBLE);
                dialogLeftButton.setText(getResources().getString(R.string.disagree_str));
                dialogRightButton.setText(getResources().getString(R.string.agree_str));
                break;

            case VZ_BALANCE_NOT_ENOUGH:
                rewardConfirmLayout.setVisibility(View.VISIBLE);
                rewardTitle = (TextView) view.findViewById(R.id.reward_title);

                rewardTitle.setText("V钻不足，是否前往充值？");
                // The confirmation checkbox only applies to rewards, so the balance and renewal
                // dialogs hide it.
                checkLayout.setVisibility(View.GONE);
                dialogRightButton.setText("充值");
                break;

            case VB_BALANCE_NOT_ENOUGH:
                rewardConfirmLayout.setVisibility(View.VISIBLE);
                rewardTitle = (TextView) view.findViewById(R.id.reward_title);
                rewardTitle.setText("V币不足，先去赚点V币吧~");
                checkLayout.setVisibility(View.GONE);

                dialogRightButton.setText(getResources().getString(R.string.dialog_confirm));
                break;

            case MAG_VIP_CANCLE_RENEW_PRICE: //如何取消自动续单

                rewardConfirmLayout.setVisibility(View.VISIBLE);
                dialogLeftButton.setVisibility(View.GONE);
                dialogRightButton.setText("我知道了");
                dialog_center_view.setVisibility(View.GONE);
                checkLayout.setVisibility(View.GONE);
                // Single-button layout: the left button and divider are gone and the right button
                // loses its background so it fills the bottom.
                dialogRightButton.setBackground(null);

                rewardTitle = (TextView) view.findViewById(R.id.reward_title);
                rewardTitle.setText("如何取消");

                reward_desc = (TextView) view.findViewById(R.id.reward_desc);
                reward_desc.setVisibility(View.VISIBLE);
                if (paytype == 1) {
                    reward_desc.setText(getString(R.string.mag_vip_cancle_wx_txt));
                } else if (paytype == 2) {
                    reward_desc.setText(getString(R.string.mag_vip_cancle_zfb_txt));
                }

                break;
        }

        //左侧按钮点击监听
        dialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state-loss variant avoids an exception if the click arrives after the host
                // activity has saved its state.
                dismissAllowingStateLoss();
            }
        });

        //右侧按钮点击监听
        dialogRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the reward type the dialog stays open during the request; parseResult
                // dismisses it on success, and on failure it stays so the user can retry.
                switch (type) {
                    case REWARD_CONFIRM_DIALOG: //打赏确认
                        //请求网络给指定用户打赏
                        if (goodsBean != null) {
                            sendNetRequestToRewardUser(goodsBean);
                        }
                        break;
                    case SHORT_VIDEO_USER_AGREEMENT_DIALOG: //小视频用户协议
                        dismissAllowingStateLoss();
                        // Dismissal happens first, so the callback runs even though the dialog is
                        // already closing; a null listener or detached context skips the callback.
                        if (onDialogRightButtonListener != null && context != null) {
                            // Only the short-video agreement is recorded in preferences here; for
                            // the live agreement, storing the acceptance is left to the listener.
                            SharedPreferencesUtil.setShortVideoUserAgreementState(context);
                            onDialogRightButtonListener.onClickRightButton();
                        }
                        break;

                    case LIVE_USER_AGREEMENT_DIALOG: //直播用户协议
                        dismissAllowingStateLoss();
                        if (onDialogRightButtonListener != null && context != null) {
                            onDialogRightButtonListener.onClickRightButton();
                        }
                        break;

                    case VZ_BALANCE_NOT_ENOUGH: //V钻不足提醒
                        dismissAllowingStateLoss();
                        if (onDialogRightButtonListener != null && context != null) {
                            onDialogRightButtonListener.onClickRightButton();
                        }
                        break;

                    case VB_BALANCE_NOT_ENOUGH: //V币不足提醒
                        dismissAllowingStateLoss();
                        if (onDialogRightButtonListener != null && context != null) {
                            onDialogRightButtonListener.onClickRightButton();
                        }
                        break;

                    case MAG_VIP_CANCLE_RENEW_PRICE:

                        dismissAllowingStateLoss();
                        break;
                }
            }
        });
    }

    /**
     * 局部变色
     */
    private void customTextViewBackground(TextView v, String str) {
        // The formatted title must place str at character offset 4 for the span below to color the
        // right text.
        String title = String.format(getString(R.string.reward_title_str), str);

        SpannableString spannableString = new SpannableString(title);
        // The span covers characters 4 up to 4 plus the length of str; for a price of 10 the text
        // 10V币 has length 4, so characters 4 to 8 are colored.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 4, str.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(spannableString);
    }

    @Override
    public void onStart() {
        super.onStart();
        switch (type) {
            case REWARD_CONFIRM_DIALOG:
            case VZ_BALANCE_NOT_ENOUGH:
            case VB_BALANCE_NOT_ENOUGH:
                // Confirmation and balance dialogs share a fixed 270 by 150 dp window; types 5 and
                // unknown types are not resized and keep their layout size.
                int width1 = AndroidUtil.dip2px(getActivity(), 270);
                int height1 = AndroidUtil.dip2px(getActivity(), 150);
                getDialog().getWindow().setLayout(width1, height1);
                break;
            case SHORT_VIDEO_USER_AGREEMENT_DIALOG:
            case LIVE_USER_AGREEMENT_DIALOG:
            // The agreement dialog width is the configured screen width minus 46 dp, which leaves
            // a margin around it.
            int width = VivaApplication.config.getWidth() - AndroidUtil.dip2px(getActivity(), 46);
            // Keeps an 825 by 1182 aspect ratio in integer arithmetic; multiplying before dividing
            // limits rounding, so a width of 825 gives a height of 1182 and 600 gives 859.
            int height = width * 1182 / 825;
            getDialog().getWindow().setLayout(width, height);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Stored immediately on each toggle, not when the dialog closes, so a later reward reads
        // the latest choice even if this dialog is cancelled.
        SharedPreferencesUtil.setIsShowRewardDialog(VivaApplication.getAppContext(), b);
    }

    private void sendNetRequestToRewardUser(GoodsBean bean) {

        // Wraps the blocking HTTP call in map so it runs on the io scheduler, while the subscriber
        // callbacks run on the main thread where views and toasts may be touched.
        Observable.just(bean).map(new Function<GoodsBean, Result<PayInfo>>() {
            @Override
            public Result<PayInfo> apply(@io.reactivex.annotations.NonNull GoodsBean bean) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.rewardUser(bean);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<PayInfo>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        // onSubscribe runs on the subscribing thread, before the request starts,
                        // so the progress dialog appears first; it is skipped once the fragment
                        // has lost its context.
                        if (context != null) {
                            VivaApplication.config.showDialogP(R.string.login_loading, context);
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<PayInfo> payInfoResult) {
                        // The progress dialog is closed before parsing, so any toast shown by
                        // parseResult is not covered by it.
                        VivaApplication.config.dismissDialogP();
                        parseResult(payInfoResult);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        VivaApplication.config.dismissDialogP();
                        // A failed request shows no toast; only in the no-confirmation mode is the
                        // dialog closed, otherwise it stays for a retry.
                        if (isCloseDialog) {
                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A code of 0 means the server accepted the request; success additionally needs a non-null
     * payload whose order status is 1.
     */
    private void parseResult(Result<PayInfo> result) {
        if (result != null) {
            int code = result.getCode();
            String msg = result.getMsg();
            // A code 0 reply with null data produces neither a toast nor a dismissal.
            if (code == 0) {
                payInfo = result.getData();
                if (payInfo != null) {
                    if (payInfo.getOrderStatus() == 1) {
                        ToastUtils.instance().showTextToast(R.string.payment_success);
                        // Posts the paid goods id with event code 10025 so that other screens
                        // listening on the default bus can react to the completed payment.
                        EventBus.getDefault().post(new VivaApplicationEvent<>(10025, goodsBean.getGoodsid()));
                        dismissAllowingStateLoss();
                    } else {
                        ToastUtils.instance().showTextToast(R.string.payment_fail);
                        //进入该方法是为了免密支付， 既然失败了，就要主动关闭Dialog
                        if (isCloseDialog) {
                            dismissAllowingStateLoss();
                        }
                    }
                }
            } else {
                // Non-zero codes show the server message when present and the generic
                // payment-failure text otherwise.
                if (!StringUtil.isEmpty(msg)) {
                    ToastUtils.instance().showTextToast(msg);
                } else {
                    ToastUtils.instance().showTextToast(R.string.payment_fail);
                }
                //进入该方法是为了免密支付， 既然失败了，就要主动关闭Dialog
                if (isCloseDialog) {
                    dismissAllowingStateLoss();
                }
            }
        } else {
            ToastUtils.instance().showTextToast(R.string.payment_fail);
            //进入该方法是为了免密支付， 既然失败了，就要主动关闭Dialog
            if (isCloseDialog) {
                dismissAllowingStateLoss();
            }
        }
    }

    //--------------------------------------Listener------------------------------------------------------

    /**
     * Dialog中右侧按钮的回调接口
     */
    public interface OnDialogRightButtonListener {
        /**
         * Called only for agreement and balance types, and only after the dialog has begun
         * dismissing.
         */
        public void onClickRightButton();
    }
}
