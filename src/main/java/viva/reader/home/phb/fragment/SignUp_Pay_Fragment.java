/*
 * Runs the payment step of a sign-up flow inside SignUpActivity. It builds a GoodsBean from the
 * host's prices, sets the host's commit button to check login and then recharge or pay, and
 * redraws the pay view when the payment method changes. onResume asks the presenter for the VZ
 * balance, and refreshVzBalance passes it to the pay view and to stored user data. A successful
 * payment with a valid type updates the stored user record and tells the host. onAttach must run
 * before initView, because every view step uses the host activity.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.home.phb.activity.SignUpActivity;
import viva.reader.home.phb.persenter.SignUp_Pay_FragmentPresenter;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.widget.TemplatePayFunctionView;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class SignUp_Pay_Fragment extends NewBaseFragment<SignUp_Pay_FragmentPresenter> {
    /**
     * Set by casting in onAttach, so any host other than SignUpActivity throws a
     * ClassCastException.
     */
    private SignUpActivity activity;
    private TemplatePayFunctionView payFunctionView;
    private GoodsBean goodsBean;
    /**
     * Defaults to -1 when the argument is missing; -1 stops the user record update after a
     * successful payment.
     */
    private int type;

    @Override
    protected SignUp_Pay_FragmentPresenter getmFragmentPresenter() {
        return new SignUp_Pay_FragmentPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SignUpActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", -1);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered per created view unless already registered; unregistered only in onDestroy,
        // so a second view creation before that keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return initView(inflater);
    }

    private View initView(final LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.fragment_signup_pay, null, false);
        TextView signupPrice = (TextView) view.findViewById(R.id.signup_pay_price);
        payFunctionView = (TemplatePayFunctionView) view.findViewById(R.id.signup_pay_function);
        // Must run after payFunctionView is found, because it sets that view's listener, and
        // before any click, because the click handler reads goodsBean.
        initData();
        activity.signup_commit_or_pay.setText("立即报名");
        activity.signup_commit_or_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to login and no payment starts.
                if (!LoginUtil.isLogin(activity)) {
                    UserLoginActivityNew.invoke(activity);
                    return;
                }
                // When toRecharge returns true, the recharge screen is opened for a result instead
                // of paying.
                boolean isNeedToRecharge = payFunctionView.toRecharge();
                if (isNeedToRecharge) {
                    RechargeActivity.invokeForResult(getActivity(), true);
                }else {
                    payFunctionView.toPay(null, goodsBean, null);
                }
            }
        });
        // The price text is set only when the host's bean has a non-empty RMB price.
        if(activity.getBean() != null && !StringUtil.isEmpty(activity.getBean().priceRMB)){
            signupPrice.setText(activity.getBean().priceRMB );
        }

        return view;
    }

    /**
     * 初始数据
     */
    private void initData() {
        payFunctionView.setListener(new TemplatePayFunctionView.PayFunctionListener() {
            @Override
            public void forwardResultPage(boolean isSuccess, PayInfo payInfo) {
                // Only a success with a valid type updates the user record, which is passed as a
                // Runnable to AppUtil.startUnImportTask, while the host is told of the success
                // directly.
                if(isSuccess && type != -1){
                    AppUtil.startUnImportTask(new Runnable() {
                        @Override
                        public void run() {

                            DAOFactory.getMiracleUserDAO().updatePhbUserInfo(String.valueOf(3), type,17);
                        }
                    });

                    activity.invokeSignUpGroupSuccess();
                }

            }

            @Override
            public void wxPayClick() {
                activity.signup_commit_or_pay.setText("立即报名");
                // The first argument is 2 here, 3 for aliPayClick and 1 for vzPayClick;
                // refreshVzBalance checks the same 1.
                payFunctionView.refreshShowData(2, goodsBean, "0",activity.signup_commit_or_pay,2);
            }

            @Override
            public void aliPayClick() {
                activity.signup_commit_or_pay.setText("立即报名");
                payFunctionView.refreshShowData(3,goodsBean, "0",activity.signup_commit_or_pay,2);
            }

            @Override
            public void vzPayClick() {
               // Unlike the other two callbacks, this one does not reset the button text before
               // redrawing.
               payFunctionView.refreshShowData(1,goodsBean, "0",activity.signup_commit_or_pay,2);
            }
        });
        // Seller -1, goods id "1" and goods type 38 are fixed; the amounts are parsed from the
        // host's prices and stay unset when those strings are empty.
        goodsBean = new GoodsBean();
        goodsBean.setSelluserid(-1L);
        goodsBean.setGoodsid(String.valueOf(1));
        goodsBean.setGoodstype(38);
        if(activity.getBean() != null ){
            if(!StringUtil.isEmpty(activity.getBean().priceRMB)){
                goodsBean.setPaymentamount(AndroidUtil.getDouble(activity.getBean().priceRMB));
                goodsBean.setIncomeamount(AndroidUtil.getDouble(activity.getBean().priceRMB));
            }
            if(!StringUtil.isEmpty(activity.getBean().priceVZ)){
                goodsBean.setPaymentVzAmount(AndroidUtil.getDouble(activity.getBean().priceVZ));
            }
        }


        // The first display uses method 2, the same as wxPayClick.
        payFunctionView.refreshShowData(2,goodsBean, "0",activity.signup_commit_or_pay,2);
    }
    /**
     * 刷新VZ余额
     * @param bean VZ余额相关数据
     */
    public void refreshVzBalance(GoldExpBean bean) {
        // A null bean is ignored. The pay view is redrawn only when method 1 is selected, then the
        // gold data is saved through the user DAO.
        if (bean != null) {
            payFunctionView.setVzBalance(bean.currencyVZ);
            payFunctionView.refreshVzBalance();
            if(payFunctionView.getCurrentPayType() == 1){
                payFunctionView.refreshShowData(1,goodsBean, "0",activity.signup_commit_or_pay,2);
            }
            DAOFactory.getUserDAO().updateUserGold(bean);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // 每次回到页面时重新获取VZ余额
        mFragmentPresenter.getVzBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventId()) {
            // For event 10023 with Integer data: -1 shows a failure toast, 0 asks the server to
            // confirm the payment, and -2 shows a cancel toast; other values and non-Integer data
            // are ignored.
            case 10023: //第三方支付结果
                Object data = event.getData();
                if (data instanceof Integer){
                    switch ((Integer)data) {
                        case -1://支付失败
                            ToastUtils.instance().showTextToast(R.string.payment_fail);
                            break;
                        case 0: //支付成功，确认支付状态
                            payFunctionView.sendNetRequestToConfirmPaymentStatus();
                            break;
                        case -2://支付取消
                            ToastUtils.instance().showTextToast(R.string.payment_cancel);
                            break;
                    }
                }
                break;
            // Event 10026 asks for confirmation directly, without checking any data.
            case 10026: //确认支付状态
                payFunctionView.sendNetRequestToConfirmPaymentStatus();
                break;
        }
    }

    /**
     * The type goes into the arguments Bundle and is read back in onCreate.
     */
    public static SignUp_Pay_Fragment invoke(int type) {
        SignUp_Pay_Fragment fragment = new SignUp_Pay_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
