/*
 * Shows a purchase sheet for one magazine issue. It reads a GoodsBean from the arguments, fetches
 * the usable coupon count once in onCreate and the V-coin balance on every resume; both run on an
 * IO thread and are applied on the main thread. TemplatePayFunctionView computes the payable
 * amount from the chosen pay type (1 V-coin, 2 WeChat, 3 Alipay), the goods and couponsPrice, and
 * refreshShowData copies it into the price label. A chosen coupon comes back through
 * setCouponsInfo(CouponsBean) from ChooseCouponsListFragment. Payment outcomes arrive as EventBus
 * events, and a finished payment replaces this fragment with MagazinePaySuccessDialog.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.glideutil.GlideUtil;
import viva.reader.mine.bean.CouponListBean;
import viva.reader.mine.bean.CouponsParamBean;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.pay.api.HttpApiCoupons;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.widget.TemplatePayFunctionView;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;
import viva.reader.widget.ToastUtils;

/**
 * 期刊支付弹窗
 */

public class MagazinePayDialog extends NewBaseFragment implements View.OnClickListener, ChooseCouponsListFragment.ChooseCouponsListener{

    /**
     * Set in onAttach and used by initData for dp conversion and image loading, so it must be
     * attached before the view is created.
     */
    private Context context;
    private GoodsBean goodsBean;
    /**
     * Shared by the balance and coupon requests and created by whichever runs first; onDestroy
     * clears and nulls it, so a later request builds a new one.
     */
    private CompositeDisposable disposable;
    /**
     * Null means no coupon is applied; only the ChooseCouponsListener callback changes it.
     */
    private CouponsBean couponsbean;//优惠券信息
    /**
     * Stays 0 until the coupon request returns its record count; above 0 it selects the "n usable"
     * hint and tells the coupon list that coupons exist.
     */
    private int couponsNum = 0;//可用优惠券数量
    /**
     * Discount kept as text and handed unchanged to the pay view for both price calculation and
     * payment; set back to "0" whenever no coupon is applied.
     */
    private String couponsPrice = "0";//优惠券优惠金额

    private ImageView coverImage;
    private TextView titleTv;
    private TextView descTv;
    private TextView rmbPriceTv;//人民币原价
    private TextView vzPriceTv;//V币原价
    private TextView couponsNumTv;
    private TextView selectedCouponsTv;
    private LinearLayout couponsInfoBottomLayout;
    private TextView couponsPriceTv;
    private View dividerLine;
    private RelativeLayout couponsLayout;
    private TextView payPriceTv;//实付金额
    private ImageView rmbUnit;//人民币符号
    private TextView paymentBtn;//立即支付
    private TemplatePayFunctionView payFunctionView;

    /**
     * 获取对象
     * @return
     */
    public static MagazinePayDialog invokeFragment(GoodsBean goodsBean){
        // The goods travel in the arguments bundle under "goodsBean", the same key onCreate reads
        // back, so the fragment can be recreated with its goods.
        MagazinePayDialog fragment = new MagazinePayDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("goodsBean", goodsBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so the two calls stay paired over the
        // fragment's life.
        EventBus.getDefault().register(this);
        //获取传递的参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments goodsBean stays null: initData then leaves the views unfilled, and
            // an exception raised while building the coupon request reaches that request's empty
            // onError.
            goodsBean = (GoodsBean) bundle.getSerializable("goodsBean");
        }
        //期刊优惠券获取
        getCouponsCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container supplies layout parameters for the root.
        View view = inflater.inflate(R.layout.dialog_magazine_pay, null);
        // initView must come first because initData writes into the fields bound there.
        initView(view);
        initData();
        return view;
    }

    /*********************************************************************************
     * 绑定主页面UI
     *********************************************************************************/
    private void initView(View view) {
        coverImage = (ImageView) view.findViewById(R.id.cover_image);
        titleTv = (TextView) view.findViewById(R.id.title);
        descTv = (TextView) view.findViewById(R.id.desc);
        rmbPriceTv = (TextView) view.findViewById(R.id.rmb_price);
        vzPriceTv = (TextView) view.findViewById(R.id.vz_price);
        couponsNumTv = (TextView) view.findViewById(R.id.coupons_num_tv);
        selectedCouponsTv = (TextView) view.findViewById(R.id.selected_coupons_tv);
        couponsInfoBottomLayout = (LinearLayout) view.findViewById(R.id.coupons_info_bottom_layout);
        couponsPriceTv = (TextView) view.findViewById(R.id.coupons_price_tv);
        dividerLine = view.findViewById(R.id.divider_line);
        couponsLayout = (RelativeLayout) view.findViewById(R.id.coupons_layout);
        payPriceTv = (TextView) view.findViewById(R.id.pay_price);
        rmbUnit = (ImageView) view.findViewById(R.id.rmb_unit);
        paymentBtn = (TextView) view.findViewById(R.id.payment_btn);
        payFunctionView = (TemplatePayFunctionView) view.findViewById(R.id.pay_function);

        // Both clickable areas go to onClick, which tells them apart by view id.
        couponsLayout.setOnClickListener(this);
        paymentBtn.setOnClickListener(this);
    }

    /*********************************************************************************
     * 设置UI展示需要的内容
     *********************************************************************************/
    private void initData() {
        // Without goods every label keeps its layout default and no pay listener is installed.
        if (goodsBean == null) {
            return;
        }
        //图片
        Bundle params = new Bundle();
        // The cover is requested at 58 x 77 dp converted to pixels for this screen, passed to the
        // loader in a Bundle.
        int width = AndroidUtil.dip2px(context, 58);
        int height = AndroidUtil.dip2px(context, 77);
        params.putInt("width", width);
        params.putInt("height", height);
        GlideUtil.loadImage(context,goodsBean.getCoverImage(),0.1f, R.drawable.pay_cover_image, coverImage, params);
        //标题
        ViewSetDataUtil.setTextViewData(titleTv,goodsBean.getGoodsTitle(),"");
        //描述
        ViewSetDataUtil.setTextViewData(descTv,goodsBean.getGoodsDes(),"");
        //原价
        ViewSetDataUtil.setTextViewData(rmbPriceTv, StringUtil.doubleToString(goodsBean.getPaymentamount())
                ,"0.00");//人民币
        ViewSetDataUtil.setTextViewData(vzPriceTv, StringUtil.doubleToString(goodsBean.getPaymentVzAmount())
                ,"0.00");//V币
        // WeChat (type 2) is the pay type shown first; the listener below switches to 3 or 1 when
        // the user taps another method.
        refreshShowData(2);
        // Starts in the "no coupon selected" state; couponsNum is usually still 0, so the grey
        // no-coupon hint shows until the coupon request redraws it.
        setCouponsInfo(false);
        // The pay view reports method taps and a finished payment back here, so the price label
        // and the result page stay driven by this fragment.
        payFunctionView.setListener(new TemplatePayFunctionView.PayFunctionListener() {
            @Override
            public void forwardResultPage(boolean paySuccess, PayInfo payInfo) {
                MagazinePayDialog.this.forwardResultPage(paySuccess,payInfo);
            }

            @Override
            public void wxPayClick() {
                refreshShowData(2);
            }

            @Override
            public void aliPayClick() {
                refreshShowData(3);
            }

            @Override
            public void vzPayClick() {
                refreshShowData(1);
            }
        });
    }

    /*********************************************************************************
     * 底部优惠券金额信息
     *********************************************************************************/
    public void setBottomCouponsPrice(String couponsPrice){
        // The bottom discount row and its divider appear only while a coupon is applied; the text
        // passed in is shown as given.
        if(couponsbean != null){
            dividerLine.setVisibility(View.VISIBLE);
            couponsInfoBottomLayout.setVisibility(View.VISIBLE);
            ViewSetDataUtil.setTextViewData(couponsPriceTv,couponsPrice,"");
        }else{
            dividerLine.setVisibility(View.GONE);
            couponsInfoBottomLayout.setVisibility(View.GONE);
        }
    }

    /*********************************************************************************
     * 选择优惠券后的信息展示
     *********************************************************************************/
    private void setCouponsInfo(boolean isSelected){
        // Selected state: orange text, the "selected" marker and the discount read from the chosen
        // coupon, shown both at the top and in the bottom row.
        if(isSelected){
            couponsNumTv.setTextColor(getResources().getColor(R.color.color_ED6322));
            selectedCouponsTv.setVisibility(View.VISIBLE);
            getCouponsPrice();
            //顶部优惠券金额
            ViewSetDataUtil.setTextViewData(couponsNumTv, getString(R.string.coupons_price_unit_1_str,
                    StringUtil.doubleToString(couponsPrice)),"");
            //底部优惠金额信息
            setBottomCouponsPrice(couponsPrice);
        }else{
            selectedCouponsTv.setVisibility(View.GONE);
            String couponsNumStr;
            // For example couponsNum 3 gives the "3 usable" hint in orange, while 0 gives the
            // no-coupon text in grey.
            if(couponsNum > 0){
                couponsNumStr = getString(R.string.coupons_num_hint_str,couponsNum);//有n张可用
                couponsNumTv.setTextColor(getResources().getColor(R.color.color_ED6322));
            }else{
                couponsNumStr = getString(R.string.no_user_coupons_hint_str);//无可用优惠券
                couponsNumTv.setTextColor(getResources().getColor(R.color.color_666666));
            }
            ViewSetDataUtil.setTextViewData(couponsNumTv,couponsNumStr,"");
            // Clearing the discount means the next refreshShowData computes the full price again.
            couponsPrice = "0";
            setBottomCouponsPrice(couponsPrice);
        }
    }

    //取出所选优惠券的优惠金额
    private void getCouponsPrice(){
        if(couponsbean != null){
            // The discount string is taken from the coupon as is, without parsing or range checks.
            couponsPrice = couponsbean.getObjDiscountAmount();
        }else{
            couponsPrice = "0";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched on each resume, so a balance changed in RechargeActivity, which the pay button
        // may open, is shown on return.
        getVzBalance();
    }

    /*********************************************************************************
     * 点击事件处理
     *********************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coupons_layout://优惠券信息
                //将期刊信息传递到优惠券列表展示页面
                ChooseCouponsListFragment fragment = ChooseCouponsListFragment.invokeFragment(goodsBean,couponsNum != 0,couponsbean,this);
                AppUtil.addFrament(R.id.container, getFragmentManager() ,fragment,true);
                break;
            case R.id.payment_btn://立即支付
                // When the pay view reports that a recharge is needed, RechargeActivity opens for
                // a result; otherwise payment starts with the current coupon and its discount.
                if(payFunctionView.toRecharge()){
                    RechargeActivity.invokeForResult(getActivity(), true);
                }else{
                    payFunctionView.toPay(couponsbean,goodsBean,couponsPrice);
                }
                break;
        }
    }

    /*********************************************************************************
     * 刷新数据
     *********************************************************************************/
    public void refreshShowData(int payType){
        // The button text is reset before the pay view call, which also receives the button and
        // may change it.
        paymentBtn.setText(getString(R.string.payment_btn_str));
        // Here the pay view recomputes the amount that getPayPricePb returns, from the pay type,
        // goods and current discount; the trailing 1 is passed as given.
        payFunctionView.refreshShowData(payType, goodsBean, couponsPrice, paymentBtn, 1);
        // Types 2 and 3 show the amount beside the RMB symbol image; type 1 hides the symbol and
        // appends the vz_str text; any other type leaves label and symbol unchanged.
        switch (payType){
            case 2://微信支付
                payPriceTv.setText(StringUtil.doubleToString(payFunctionView.getPayPricePb()));
                rmbUnit.setVisibility(View.VISIBLE);
                break;
            case 3://支付宝支付
                payPriceTv.setText(StringUtil.doubleToString(payFunctionView.getPayPricePb()));
                rmbUnit.setVisibility(View.VISIBLE);
                break;
            case 1://V币支付
                String vz = getString(R.string.vz_str);
                payPriceTv.setText(StringUtil.doubleToString(payFunctionView.getPayPricePb()) + vz);
                rmbUnit.setVisibility(View.GONE);
                break;
        }
    }

    /*********************************************************************************
     * 接收对应事件处理
     *********************************************************************************/
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null)
            return;
        // 根据不同Event ID 显示对应UI
        int eventId = event.getEventId();
        // Event 10023 carries an Integer code: 0 asks the server to confirm, -1 and -2 only show a
        // failure or cancel toast, and other codes or non-Integer data are ignored; 10026 goes
        // straight to confirmation.
        switch (eventId) {
            case 10023://支付结果回调事件
                Object data = event.getData();
                if(data != null && data instanceof Integer){
                    switch ((int) data) {
                        case 0:
                            payFunctionView.sendNetRequestToConfirmPaymentStatus();
                            break;
                        case -1:
                            ToastUtils.instance().showTextToast(R.string.payment_fail);
                            break;
                        case -2:
                            ToastUtils.instance().showTextToast(R.string.payment_cancel);
                            break;
                    }
                }
                break;
            case 10026:
                payFunctionView.sendNetRequestToConfirmPaymentStatus();//请求后台确认支付状态
                break;
        }
    }

    //支付完成后展示支付结果界面
    private void forwardResultPage(boolean paySuccess,PayInfo payInfo){
        // payInfo is dereferenced, so the pay view must pass a non-null one; the success page
        // replaces this fragment in the same container.
        MagazinePaySuccessDialog fragment = MagazinePaySuccessDialog.invokeFragment(goodsBean,paySuccess, payInfo.getOrderId());
        AppUtil.replaceFrament_NoAnimation(R.id.container,getFragmentManager(), fragment, false);
    }

    //获取用户V币余额
    public void getVzBalance(){
        // Created here too because either request may be the first to run.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The single item only triggers map on the IO scheduler, where the blocking HTTP call
        // runs; onNext is delivered on the main thread, so it may touch views.
        Observable.just("")
                .map(new Function<String, Result<GoldExpBean>>() {
                    @Override
                    public Result<GoldExpBean> apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        HttpHelper httpHandler = new HttpHelper();
                        return httpHandler.getExpGold();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<GoldExpBean>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        // Each subscription is collected so onDestroy can cancel requests that are
                        // still running.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<GoldExpBean> expGoldResult) {
                        // Only result code 0 with data updates anything; other codes, missing data
                        // and errors (onError is empty) keep the balance already held.
                        if (expGoldResult != null && expGoldResult.getCode() == 0) {
                            final GoldExpBean goldExpBean = expGoldResult.getData();
                            if (goldExpBean == null){
                                return;
                            }
                            //刷新V币余额和算法
                            payFunctionView.setVzBalance(goldExpBean.currencyVZ);
                            payFunctionView.refreshVzBalance();
                            // The price label is redrawn only for V-coin payment, since that is
                            // the only type this balance affects.
                            if(payFunctionView.getCurrentPayType() == 1){
                                refreshShowData(1);
                            }
                            //数据保存到数据库
                            DAOFactory.getUserDAO().updateUserGold(goldExpBean);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /***************************************************************************************
     * 优惠券页面返回的数据
     ***************************************************************************************/
    @Override
    public void setCouponsInfo(CouponsBean couponsbean) {
        // The field is assigned first because setCouponsInfo(true) reads the discount from it
        // through getCouponsPrice.
        this.couponsbean = couponsbean;
        if(couponsbean != null){//选择
            setCouponsInfo(true);
        }else{//不使用
            setCouponsInfo(false);
        }
        // Refreshes with the pay type already chosen, so the payable amount includes the new
        // discount without changing the method.
        refreshShowData(payFunctionView.getCurrentPayType());
    }

    /***************************************************************************************
     * 获取用户的优惠券数量
     ***************************************************************************************/
    public void getCouponsCount() {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        Observable.just("")
                .map(new Function<String, Result<CouponListBean>>() {
                    @Override
                    public Result<CouponListBean> apply(@io.reactivex.annotations.NonNull String objType) throws Exception {
                        CouponsParamBean couponsParamBean = new CouponsParamBean();
                        // The query names the goods and its original RMB amount with currency type
                        // 1; page and size are 0, and only the record count of the reply is used.
                        couponsParamBean.objId = goodsBean.getGoodsid();//期刊或文章对应的Id
                        couponsParamBean.objType = goodsBean.getGoodstype();//期刊或文章类型
                        couponsParamBean.currentPage = 0;//页码数
                        couponsParamBean.pageSize = 0;//页大小
                        couponsParamBean.objCurrencyType = 1;//对象货币类型
                        couponsParamBean.objAmount = goodsBean.getPaymentamount();//对象原始支付金额
                        return HttpApiCoupons.ins().getCouponsList(couponsParamBean,true);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<CouponListBean>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<CouponListBean> couponsResult) {
                        if (couponsResult == null || couponsResult.getCode() != 0)
                            return;
                        CouponListBean couponListBean = couponsResult.getData();
                        if (couponListBean == null) {
                            return;
                        }
                        // The new count replaces the old one, and the hint is redrawn in the
                        // unselected state, which also sets couponsPrice back to "0".
                        couponsNum = couponListBean.getRecordCount();//期刊对应的优惠券数量
                        setCouponsInfo(false);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unregistering and clearing the disposables stop events and late request results from
        // reaching views after destruction; the pay view then runs its own teardown.
        EventBus.getDefault().unregister(this);
        if (disposable != null) {
            disposable.clear();
            disposable = null;
        }
        payFunctionView.customDestory();
        super.onDestroy();
    }

    @Override
    protected BasePresenter getmFragmentPresenter() {
        // No presenter is used; all work happens in this fragment and the pay view.
        return null;
    }
}
