/*
 * Runs the magazine membership purchase screen, and must be attached to a MagVipActivity because
 * onAttach casts the host to it. initData shows the loading view, asks the activity for header
 * user info and the presenter for the plan list, and the presenter answers through setData or
 * onError. Choosing a plan copies its id and prices into the shared goodsBean and refreshes the
 * pay module. The pay button checks network and login, then hands off to the presenter, and the
 * binding dialogs and toPay continue the flow. Payment results arrive as EventBus events and
 * trigger a payment status check in the pay module.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.mine.bean.UnbindDataBean;
import viva.reader.mine.fragment.PhoneVerifyDialog;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.MagVipPayFunction;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.presenter.MagVipPayFragmentPresenter;
import viva.reader.pay.widget.TemplateMagVipPayTypeItemView;
import viva.reader.pay.widget.TemplatePayFunctionView;
import viva.reader.pay.widget.TemplatemMagVipHeaderItemView;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;
import viva.reader.widget.ToastUtils;

/**
 * 杂志会员支付界面
 */

public class MagVipPayFragment extends NewBaseFragment<MagVipPayFragmentPresenter> implements View.OnClickListener{
    /**
     * Set in onAttach and used for all navigation, so every method here assumes the fragment is
     * attached.
     */
    private MagVipActivity activity;//所在Activity
    private LinearLayout content;//内容布局
    private View loadingView;//加载动画
    private View netErrorView;//加载错误
    private TextView discover_net_error_flush_text;//重新加载
    private TemplatemMagVipHeaderItemView headerItemView;//头部会员信息
    /**
     * setData fills only type1 to type3 from the list, while type4 is wired for clicks only.
     */
    private TemplateMagVipPayTypeItemView type1, type2, type3, type4;//支付类型,会员时长选择
    private TextView power1, power2, power3, power4, power5, power6;//功能说明按钮
    private TemplatePayFunctionView functionView;//支付模块
    private TextView argeement1, argeement2;//协议
    private TextView paybtn;//支付按钮
    /**
     * Kept in a field so onDestroyView can remove the same callback instance that initData
     * registered.
     */
    private MagVipActivity.NotyfiHeaderViewDataInterface dataInterface;//通知头部更新数据接口
    /**
     * Created lazily by the first setCheckItem call with seller id -1, then reused for every plan
     * change, price refresh and payment.
     */
    private GoodsBean goodsBean;//当前购买对象
    /**
     * Indexed by each type item's getIndex in onClick, so it must be set before a plan item is
     * tapped.
     */
    private ArrayList<MagVipPayFunction> list;//品类列表
    /**
     * Name of the chosen plan, passed to the result page when the pay module reports a finished
     * payment.
     */
    private String productName;

    /**
     * Builds the presenter that this fragment's plan, binding and balance requests go through.
     */
    @Override
    protected MagVipPayFragmentPresenter getmFragmentPresenter() {
        return new MagVipPayFragmentPresenter(this);
    }

    /**
     * Throws ClassCastException if the host activity is not a MagVipActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MagVipActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Registered each time a view is created and unregistered in onDestroyView, so a recreated
        // view does not register twice.
        EventBus.getDefault().register(this);
        return initView(inflater);
    }

    /**
     * initData is called last because it and the presenter callbacks use the view fields assigned
     * above it.
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_magvip_pay, null, false);
        initErrorAndLoadingView(view);
        content = (LinearLayout) view.findViewById(R.id.activity_magvip_pay_fragment_content);
        headerItemView = (TemplatemMagVipHeaderItemView) view.findViewById(R.id.fragmet_magvip_pay_header);
        type1 = (TemplateMagVipPayTypeItemView) view.findViewById(R.id.fragmet_magvip_pay_type_one);
        type2 = (TemplateMagVipPayTypeItemView) view.findViewById(R.id.fragmet_magvip_pay_type_two);
        type3 = (TemplateMagVipPayTypeItemView) view.findViewById(R.id.fragmet_magvip_pay_type_three);
        type4 = (TemplateMagVipPayTypeItemView) view.findViewById(R.id.fragmet_magvip_pay_type_four);

        power1 = (TextView) view.findViewById(R.id.fragmet_magvip_pay_reader_txt);
        power2 = (TextView) view.findViewById(R.id.fragment_magvip_pay_downmag_txt);
        power3 = (TextView) view.findViewById(R.id.fragmet_magvip_pay_class_txt);
        power4 = (TextView) view.findViewById(R.id.fragmet_magvip_pay_degree_txt);
        power5 = (TextView) view.findViewById(R.id.fragment_magvip_pay_vz_txt);
        power6 = (TextView) view.findViewById(R.id.fragment_magvip_pay_vb_txt);

        functionView = (TemplatePayFunctionView) view.findViewById(R.id.fragmet_magvip_pay_funtion);
        argeement1 = (TextView) view.findViewById(R.id.fragmet_magvip_pay_agreement_one);
        argeement2 = (TextView) view.findViewById(R.id.fragmet_magvip_pay_agreement_two);
        paybtn = (TextView) view.findViewById(R.id.payment_btn);

        type1.setOnClickListener(this);
        type2.setOnClickListener(this);
        type3.setOnClickListener(this);
        type4.setOnClickListener(this);

        power1.setOnClickListener(this);
        power2.setOnClickListener(this);
        power3.setOnClickListener(this);
        power4.setOnClickListener(this);
        power5.setOnClickListener(this);
        power6.setOnClickListener(this);
        paybtn.setOnClickListener(this);
        argeement1.setOnClickListener(this);
        // The renewal button starts hidden, but its click handler is still set so it works once
        // shown.
        headerItemView.setImmediaterenwalButtonVisible(View.GONE);
        headerItemView.setImmediaterenwalButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toVipReNewFragment();
            }
        });

        // Each pay-type click refreshes the pay module with its own code (wx 2, ali 3, vz 1) and
        // the current goodsBean. refreshVzBalance relies on the same code 1.
        functionView.setListener(new TemplatePayFunctionView.PayFunctionListener() {
            @Override
            public void forwardResultPage(boolean isSuccess, PayInfo payInfo) {
                activity.toVipPayResultFragment(isSuccess, payInfo, productName);
            }

            @Override
            public void wxPayClick() {
                functionView.refreshShowData(2, goodsBean, "0", paybtn, 0);
            }

            @Override
            public void aliPayClick() {
                functionView.refreshShowData(3, goodsBean, "0", paybtn, 0);
            }

            @Override
            public void vzPayClick() {
                functionView.refreshShowData(1, goodsBean, "0", paybtn, 0);
            }
        });
        initData();
        return view;
    }
    //初始化错误、加载界面
    private void initErrorAndLoadingView(View view) {
        // Both views are sized to the full screen size from the app config; the casts require
        // their parent to be a LinearLayout.
        loadingView = view.findViewById(R.id.activity_magvip_pay_fragment_loading);
        netErrorView = view.findViewById(R.id.activity_magvip_pay_fragment_net_failed);
        discover_net_error_flush_text = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        // Making the retry text non-clickable lets taps fall through to netErrorView, whose retry
        // listener is set in onError.
        discover_net_error_flush_text.setClickable(false);
        discover_net_error_flush_text.setFocusable(false);
        LinearLayout.LayoutParams loadingParams = (LinearLayout.LayoutParams) loadingView.getLayoutParams();
        loadingParams.width = VivaApplication.config.getWidth();
        loadingParams.height = VivaApplication.config.getHeight();
        loadingView.setLayoutParams(loadingParams);
        LinearLayout.LayoutParams errorParams = (LinearLayout.LayoutParams) netErrorView.getLayoutParams();
        errorParams.width = VivaApplication.config.getWidth();
        errorParams.height = VivaApplication.config.getHeight();
        netErrorView.setLayoutParams(errorParams);
    }
    //数据初始化
    private void initData() {
        // Content stays hidden until setData runs, so an unfinished list never shows half-filled
        // plan items.
        loadingView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        //向头部View发送数据改变通知
        dataInterface = new MagVipActivity.NotyfiHeaderViewDataInterface() {
            @Override
            public void notifyData(MeUserInfo userInfo) {
                headerItemView.setData(userInfo);
            }
        };
        // The header is filled by callback from the activity, independently of the plan list
        // request below.
        activity.getHeaderViewData(dataInterface);
        mFragmentPresenter.getData();
    }

    /**
     * A null list goes to onError. Otherwise entry i fills item i+1 and is checked when its
     * memberType is "Y". For example, with three entries where only the second is "Y", type2 is
     * checked and goodsBean gets its id and prices. Null entries are skipped, and entries after
     * index 2 are not shown.
     */
    public void setData(ArrayList<MagVipPayFunction> list){
        loadingView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        if (list != null) {
            this.list = list;
            for (int i = 0; i < list.size(); i++) {
                MagVipPayFunction magVipPayFunction = list.get(i);
                if (magVipPayFunction != null) {
                    if (i == 0) {
                        type1.setData(magVipPayFunction, i);
                        type1.setVisibility(View.VISIBLE);
                        boolean isCheck = "Y".equals(magVipPayFunction.memberType);
                        setCheckItem(isCheck, type1, magVipPayFunction);
                    } else if (i == 1) {
                        type2.setData(magVipPayFunction, i);
                        type2.setVisibility(View.VISIBLE);
                        boolean isCheck = "Y".equals(magVipPayFunction.memberType);
                        setCheckItem(isCheck, type2, magVipPayFunction);
                    } else if (i == 2) {
                        type3.setData(magVipPayFunction, i);
                        type3.setVisibility(View.VISIBLE);
                        boolean isCheck = "Y".equals(magVipPayFunction.memberType);
                        setCheckItem(isCheck, type3, magVipPayFunction);
                    }
                }
            }
        } else {
            onError();
        }
    }

    /**
     * Each failure replaces the retry listener. A tap shows loading again and reruns initData,
     * which also requests the header data again.
     */
    public void onError() {
        content.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.GONE);
                initData();
            }
        });
    }
    //选择会员类型
    private void setCheckItem(boolean isCheck, TemplateMagVipPayTypeItemView item,
                              MagVipPayFunction magVipPayFunction) {
        // goodsBean is created before the early returns, so even a call for an unchecked plan
        // leaves a non-null goodsBean for later pay calls.
        if (goodsBean == null) {
            goodsBean = new GoodsBean();
            goodsBean.setSelluserid(-1L);
        }
        if (magVipPayFunction == null) return;
        if (!isCheck) return;

        // An "LM" plan hides the Vz and Ali options, and any other type shows them again. From
        // setData only "Y" plans get this far, so this branch is reached for other types through
        // clicks.
        if ("LM".equals(magVipPayFunction.memberType)) {
            functionView.setVzLayoutVisible(View.GONE);
            functionView.setAliLayoutVisible(View.GONE);
        } else {
            functionView.setVzLayoutVisible(View.VISIBLE);
            functionView.setAliLayoutVisible(View.VISIBLE);
        }

        // A call with isCheck false changes nothing. It does not change the pay options, the
        // price, the product or the check mark.
        if (isCheck) {
            // Payment and income amounts both come from price, and the Vz amount from priceVz,
            // each parsed by AndroidUtil.getDouble. The refresh keeps whichever pay type is
            // currently selected.
            goodsBean.setGoodsid(String.valueOf(magVipPayFunction.id));
            goodsBean.setGoodstype(34);
            goodsBean.setPaymentamount(AndroidUtil.getDouble(magVipPayFunction.price));
            goodsBean.setIncomeamount(AndroidUtil.getDouble(magVipPayFunction.price));
            goodsBean.setPaymentVzAmount(AndroidUtil.getDouble(magVipPayFunction.priceVz));
            item.setmCheck(isCheck);
            functionView.refreshShowData(functionView.getCurrentPayType(), goodsBean, "0", paybtn, 0);
            productName = magVipPayFunction.name;
        }
    }

    /**
     * Factory for the host activity; no arguments are passed.
     */
    public static Fragment invoke() {
        return new MagVipPayFragment();
    }

    @Override
    public void onClick(View v) {
        // A plan tap unchecks the other three items before setCheckItem checks the tapped one, so
        // one check mark remains. Benefit buttons power1 to power6 open the benefits page at
        // indexes 0 to 5 in the same order.
        switch (v.getId()) {
            case R.id.fragmet_magvip_pay_type_one:
                type2.setmCheck(false);
                type3.setmCheck(false);
                type4.setmCheck(false);
                setCheckItem(true, type1, list.get(type1.getIndex()));
                break;
            case R.id.fragmet_magvip_pay_type_two:
                type1.setmCheck(false);
                type3.setmCheck(false);
                type4.setmCheck(false);
                setCheckItem(true, type2, list.get(type2.getIndex()));
                break;
            case R.id.fragmet_magvip_pay_type_three:
                type1.setmCheck(false);
                type2.setmCheck(false);
                type4.setmCheck(false);
                setCheckItem(true, type3, list.get(type3.getIndex()));
                break;
            case R.id.fragmet_magvip_pay_type_four:
                type1.setmCheck(false);
                type2.setmCheck(false);
                type3.setmCheck(false);
                setCheckItem(true, type4, list.get(type4.getIndex()));
                break;
            case R.id.fragmet_magvip_pay_reader_txt:
                activity.toMagVipMemberBenefits(0);
                break;
            case R.id.fragment_magvip_pay_downmag_txt:
                activity.toMagVipMemberBenefits(1);
                break;
            case R.id.fragmet_magvip_pay_class_txt:
                activity.toMagVipMemberBenefits(2);
                break;
            case R.id.fragmet_magvip_pay_degree_txt:
                activity.toMagVipMemberBenefits(3);
                break;
            case R.id.fragment_magvip_pay_vz_txt:
                activity.toMagVipMemberBenefits(4);
                break;
            case R.id.fragment_magvip_pay_vb_txt:
                activity.toMagVipMemberBenefits(5);
                break;
            case R.id.payment_btn:
                //支付之前获取其他状态
                //是否有网
                if (!NetworkUtil.isNetConnected(activity)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                //是否登录
                if (!LoginUtil.isLogin(activity)) {
                    UserLoginActivityNew.invoke(activity);
                    return;
                }
                //获取账号绑定信息
                mFragmentPresenter.getUserBindInfo();
                break;
            case R.id.fragmet_magvip_pay_agreement_one:
                // Only the first agreement has a listener, so the second agreement text does
                // nothing on tap.
                WebActivity.invoke(activity, HttpAddressUtil.instance().getH5Url("html/protocol/protocol_vip.html"), "《畅读杂志会员协议》", false);
                break;
        }
    }

    /**
     * 发起支付
     */
    public void toPay() {
        // Login is checked again because this can run after an asynchronous request. If the pay
        // module asks for a recharge, the recharge screen opens for a result instead of paying.
        if (!LoginUtil.isLogin(activity)) {
            UserLoginActivityNew.invoke(activity);
        } else {
            if (functionView.toRecharge()) {
                RechargeActivity.invokeForResult(getActivity(), true);
            } else {
                functionView.toPay(null, goodsBean, null);
            }
        }
    }

    /**
     * 进行绑定手机操作
     */
    public void bindPhone() {
        // Mode 2 dialog. The phone entered on the right button is sent to the presenter for
        // verification.
        PhoneVerifyDialog.newInstance().showView(getFragmentManager(), 2, "", "", "", "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String phone, String nickName) {
                mFragmentPresenter.sendNetRequestToVerifyPhone(phone);
            }
        });
    }
    /**
     * 创建绑定账号
     */
    public void createPhoneBound(final UnbindDataBean unbindDataBean, final AuthorizeModel authorizeModel,
                                 final String accountType, String oldNickName) {
        // Mode 1 dialog showing the account type and both nicknames. unbindDataBean is read here,
        // so it must not be null. Confirming moves on to the second-check dialog with the entered
        // phone.
        PhoneVerifyDialog dialog = PhoneVerifyDialog.newInstance();
        dialog.showView(getFragmentManager(), 1, accountType, unbindDataBean.nickName, oldNickName, "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String phone, String nickName) {
                createConfirmDialog(unbindDataBean, authorizeModel, accountType, phone);
            }
        });
    }
    /**
     * 创建二次确认弹框
     */
    public void createConfirmDialog(final UnbindDataBean unbindDataBean, final AuthorizeModel authorizeModel,
                                    final String accountType, String phone) {
        // Mode 3 dialog. If the account type equals the me_phone string, confirming asks for a
        // verification code next. Other account types bind directly, using unbindSid when unbind
        // data exists and an empty sid otherwise.
        PhoneVerifyDialog dialog = PhoneVerifyDialog.newInstance();
        dialog.showView(getFragmentManager(), 3, accountType, unbindDataBean.nickName, phone, "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String phone, String nickName) {
                if (accountType.equals(getString(R.string.me_phone))) {
                    createGetVerifyDialog(unbindDataBean, accountType, phone);
                } else {
                    if (unbindDataBean != null) {
                        mFragmentPresenter.sendNetRequestTobindAccount(authorizeModel, unbindDataBean.unbindSid, "");
                    } else {
                        mFragmentPresenter.sendNetRequestTobindAccount(authorizeModel, "", "");
                    }
                }
            }
        });
    }
    /**
     * 创建获取验证码弹框
     */
    public void createGetVerifyDialog(final UnbindDataBean unbindDataBean, final String accountType, final String phone) {
        // Mode 4 dialog. The left button goes back a step: to the confirm dialog when unbind data
        // exists, else to bindPhone. The right button builds an AuthorizeModel with type 4 and the
        // phone as share id, then binds with the nickname from the dialog.
        PhoneVerifyDialog dialog = PhoneVerifyDialog.newInstance();
        dialog.showView(getFragmentManager(), 4, "", "", phone, "", "", new PhoneVerifyDialog.OnDialogLeftButtonListener() {
            @Override
            public void onClickLeftButton() {
                if (unbindDataBean != null) {
                    createConfirmDialog(unbindDataBean, null, accountType, phone);
                } else {
                    bindPhone();
                }
            }
        }, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String phone, String nickName) {
                AuthorizeModel authorizeModel = new AuthorizeModel();
                authorizeModel.setShare_id(phone);
                authorizeModel.setType(4);
                if (unbindDataBean != null) {
                    mFragmentPresenter.sendNetRequestTobindAccount(authorizeModel, unbindDataBean.unbindSid, nickName);
                } else {
                    mFragmentPresenter.sendNetRequestTobindAccount(authorizeModel, "", nickName);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The V-coin balance is requested on every resume, for example when returning from the
        // recharge screen.
        super.onResume();
        // V币余额获取
        mFragmentPresenter.getVzBalance();
    }

    /**
     * A null result is ignored. After the balance is stored in the pay module, the price display
     * is refreshed only when pay type 1 (the code vzPayClick uses) is selected. The balance is
     * also saved through the user DAO.
     */
    public void refreshVzBalance(GoldExpBean goldExpBean){
        if (goldExpBean != null) {
            functionView.setVzBalance(goldExpBean.currencyVZ);
            functionView.refreshVzBalance();
            if (functionView.getCurrentPayType() == 1) {
                functionView.refreshShowData(1, goodsBean, "0", paybtn, 0);
            }
            DAOFactory.getUserDAO().updateUserGold(goldExpBean);
        }
    }

    @Override
    public void onDestroyView() {
        // The header callback is removed before super runs. Clearing the listeners drops the
        // fragment references held by the header and pay views, and unregistering matches the
        // register in onCreateView.
        activity.removeListData(dataInterface);
        super.onDestroyView();
        dataInterface = null;
        headerItemView.setImmediaterenwalButtonClick(null);
        functionView.setListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent vivaEvent) {
        if (vivaEvent == null) return;
        switch (vivaEvent.getEventId()) {
            case 10023 :
                Object result = vivaEvent.getData();
                if(result != null && result instanceof Integer){
                    switch((Integer) result){
                        case 0 :
                            functionView.sendNetRequestToConfirmPaymentStatus();
                            break;
                        case -1 :
                            ToastUtils.instance().showTextToast(R.string.payment_fail);
                            break;
                        case -2 :
                            ToastUtils.instance().showTextToast(R.string.payment_cancel);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 10026 :
                functionView.sendNetRequestToConfirmPaymentStatus();
                break;
        }
    }
}
