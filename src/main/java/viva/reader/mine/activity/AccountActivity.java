/*
 * Shows the user's account screen in one of two modes, chosen once in onCreate from the
 * "isLoadCouponsList" intent extra. In coupon-list mode it hides the header and scroll view and
 * shows only PaySaleFragment. In normal mode it shows the VB and VZ balances and a coupon count,
 * and opens four rows as fragments in account_content. It registers with EventBus, and onResume
 * and GET_ACCOUNTBEAN_DATA events reload the balances through getData. Every request's Disposable
 * goes into one CompositeDisposable that onDestroy clears. Fragments can call
 * setFragmentOnBackKey(true) so that Back clears the whole fragment back stack instead of leaving
 * the activity.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.mine.bean.AccountUserBean;
import viva.reader.mine.bean.CouponListBean;
import viva.reader.mine.bean.CouponsParamBean;
import viva.reader.mine.fragment.IncomeDetailListFragment;
import viva.reader.mine.fragment.IncomeFragment;
import viva.reader.mine.fragment.VoucherCenterFragment;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pay.api.HttpApiCoupons;
import viva.reader.pay.fragment.PaySaleFragment;
import viva.reader.util.AppUtil;
import viva.reader.util.ViewSetDataUtil;

/**
 *  本页面为用户个人帐户设置入口
 */

public class AccountActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Header title; onBackPressed resets it to the account title after popping fragments.
     */
    private TextView me_center_title;
    private ImageView me_title;

    private TextView accountBalanceVb;  // 假币数量
    private TextView accountBalanceVz;  // 实币数量
    private AccountUserBean userBean;
    private TextView couponsNumTv; //我的代金券
    /**
     * Starts at 0, so the grey "no coupons" text shows until getCouponsCount returns a count.
     */
    private int couponsNum = 0;
    /**
     * Read only in onCreate; onResume and onDestroy check it so that refreshing and EventBus
     * unregistering happen only in normal mode, where the views are bound and the activity
     * registered.
     */
    private boolean isLoadCouponsList = false;

    private CompositeDisposable disposables = new CompositeDisposable(); //防止内存泄露
    /**
     * Used both on the main thread by getLoaclData and on an io thread inside getData's map.
     */
    private HttpHelper http = new HttpHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        Intent extra = getIntent();
        if(extra != null){
            isLoadCouponsList = extra.getBooleanExtra("isLoadCouponsList", false);
        }
        // In this mode initView never runs, so the header, balance and coupon views are never
        // looked up and stay null.
        if(isLoadCouponsList){  //用于我的代金券列表页面
            findViewById(R.id.account_top_title).setVisibility(View.GONE);
            findViewById(R.id.scroll_view).setVisibility(View.GONE);
            PaySaleFragment fragment = PaySaleFragment.invokeFragment(true);
            AppUtil.addFrament(R.id.account_content,getSupportFragmentManager(), fragment, false);
        }else{
            initView();
            // Paired with the unregister in onDestroy, which checks the same flag.
            EventBus.getDefault().register(this);  // 注册EventBus
        }
    }

    private void initView() {
        me_title = (ImageView) findViewById(R.id.me_title);
        me_center_title = (TextView) findViewById(R.id.me_center_title);
        me_center_title.setText(getString(R.string.my_account_top_center_title));
        me_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.account_coupons_layout).setOnClickListener(this);  //我的代金券
        findViewById(R.id.account_recharge_center_layout).setOnClickListener(this);//充值中心页面
        findViewById(R.id.account_my_income_layout).setOnClickListener(this);//我的收入页面
        findViewById(R.id.account_my_buy_layout).setOnClickListener(this);//我的购买页面

        /** 观听币数量 */
        accountBalanceVb = findViewById(R.id.account_balance_vb);
        /** 金额 */
        accountBalanceVz = findViewById(R.id.account_balance_vz);
        couponsNumTv = findViewById(R.id.coupons_num_tv);
        // Shows placeholders before any data arrives: VB becomes "0" and VZ becomes "0.00", with
        // the "00" drawn smaller.
        setVbAndVz(0, 0);
        setCouponNum();
        // Runs asynchronously; setCouponNum is called again when the count arrives.
        getCouponsCount();
    }

    /**
     * Set through setFragmentOnBackKey and cleared again once onBackPressed has emptied the back
     * stack.
     */
    boolean fragmentCanBackKey = false;

    @Override
    public void onBackPressed() {
        if (fragmentCanBackKey) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The count is read once, and each popBackStackImmediate removes one entry
            // synchronously. For example, two added fragments give a count of 2, and two pops
            // return to the base account screen.
            int count = fragmentManager.getBackStackEntryCount();
            //执行popBackStack()方法，也就是回退栈操作
            for (int i = 0; i < count; i++){
                fragmentManager.popBackStackImmediate();
            }
            me_center_title.setText(getString(R.string.my_account_top_center_title));
            fragmentCanBackKey = false;
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Clicks from ids other than the four rows fall through the switch and do nothing.
        if (view != null){
            switch (view.getId()){
                case R.id.account_coupons_layout: //我的代金券
                    PaySaleFragment couponsFragment  = PaySaleFragment.invokeFragment(true);
                    AppUtil.addFrament(R.id.account_content,getSupportFragmentManager(), couponsFragment, true);
                    break;
                case R.id.account_recharge_center_layout: //充值中心页面
                    VoucherCenterFragment voucherCenterFragment = VoucherCenterFragment.invokeVoucherCenterFragment(true);
                    AppUtil.addFrament(R.id.account_content,getSupportFragmentManager(), voucherCenterFragment, true);
                    break;
                case R.id.account_my_income_layout: //我的收入页面
                    IncomeFragment incomeFragment = IncomeFragment.invokeIncomeFragment();
                    AppUtil.addFrament(R.id.account_content,getSupportFragmentManager(), incomeFragment, true);
                    break;
                case R.id.account_my_buy_layout: //我的购买页面
                    IncomeDetailListFragment fragment = IncomeDetailListFragment.invokeIncomeDetailFragment(0, true);
                    AppUtil.addFrament(R.id.account_content,getSupportFragmentManager(), fragment, true);
                    break;
            }
        }
    }

    /**
     * First calls getLoaclData synchronously on the calling thread so that values show at once. It
     * then repeats getAccountUserBean with the connectivity flag on Schedulers.io and renders on
     * the main thread. Only a result with code 0 and non-null data updates the screen. Under
     * RxJava 2 a null Result from map is signalled to onError, which, like any failure, leaves the
     * shown values unchanged. Adding the subscription to disposables lets onDestroy cancel a
     * pending response.
     */
    private void getData() {
        boolean isNetConnected = NetworkUtil.isNetConnected(this);
        getLoaclData(http);
        disposables.add(
                Observable.just(isNetConnected)
                        .map(new Function<Boolean, Result<AccountUserBean>>() {
                            @Override
                            public Result<AccountUserBean> apply(@NonNull Boolean isNetConnected) throws Exception {
                                return http.getAccountUserBean(isNetConnected);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Result<AccountUserBean>>() {
                            @Override
                            public void onNext(@NonNull Result<AccountUserBean> result) {
                                if (result!=null && result.getCode() == 0){
                                    AccountUserBean accountUserBean = result.getData();
                                    if (accountUserBean!=null){
                                        initData(accountUserBean);
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        })
        );
    }
    /**
     * Passes false, the same call getData's io step makes when there is no network connection.
     */
    private void getLoaclData(HttpHelper http){
        Result<AccountUserBean> result = http.getAccountUserBean(false);
        if (result!=null && result.getCode() == 0){
            AccountUserBean accountUserBean = result.getData();
            if (accountUserBean!=null){
                initData(accountUserBean);
            }
        }
    }
    /**
     * Caches the bean and shows its freeVB and freeVZ values.
     */
    private void initData(AccountUserBean accountUserBean) {
        this.userBean = accountUserBean;
        setVbAndVz(accountUserBean.getFreeVB(), accountUserBean.getFreeVZ());
    }

    //VB数量 超出上限显示9,999,999,999
    //VZ金额 超出上限显示9999999999.99
    private void setVbAndVz(double freeVB, double freeVZ) {
        DecimalFormat df1 = new DecimalFormat("#,###");// ## 模式
        DecimalFormat df2 = new DecimalFormat("0.00");   //  00 模式
        double bigNum = 9999999999.99; // VB/VZ最大数量
        String vb = null;
        String vz = null;
        if(freeVB > bigNum){
            vb = String.valueOf(df1.format(Math.floor(bigNum)));
        }else{
            vb = String.valueOf(df1.format(Math.floor(freeVB)));
        }
        if(freeVZ > bigNum){
            vz = String.valueOf(df2.format(bigNum)); //格式化数值 保留两位小数
        }else{
            vz = String.valueOf(df2.format(freeVZ));
        }
        accountBalanceVb.setText(vb); //假币数量显示
        // The decimal digits of VZ are drawn at a smaller fixed size, while VB is set as plain
        // text.
        customTextSize(accountBalanceVz, vz);  //VZ显示
    }
    /**
     * Reloads balances each time the activity returns to the foreground, for example after leaving
     * a fragment-launched flow; in coupon-list mode the balance views are not bound, so this is
     * skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!isLoadCouponsList){
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        // clear() disposes the balance and coupon subscriptions so that their main-thread
        // callbacks do not touch the views of a destroyed activity.
        super.onDestroy();
        if(disposables != null){
            disposables.clear();
        }
        if(!isLoadCouponsList){
            EventBus.getDefault().unregister(this);  //反注册EventBus
        }
    }

    /**
     * 调用账户
     * @param activity
     */
    public static void invoke(final Context activity) {
        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 调用账户\我的代金券列表
     * @param activity
     */
    public static void invokeCouponsList(final Context activity, boolean isLoadCouponsList) {
        Intent intent = new Intent(activity, AccountActivity.class);
        intent.putExtra("isLoadCouponsList", isLoadCouponsList);
        activity.startActivity(intent);
    }

    /**
     *  设置返回键是否用于回退Fragment
     *  @param isCanOnBackKey
     */
    public void setFragmentOnBackKey(boolean isCanOnBackKey){
        fragmentCanBackKey = isCanOnBackKey;
    }

    /**
     * EventBus刷新
     * @param event
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null )
            return ;
        if (event.getEventId() == VivaEventID.GET_ACCOUNTBEAN_DATA) { //刷新账户信息
            getData();
        }
    }

    /***
     * 设置不同大小
     * @param textView
     * @param text
     */
    private void customTextSize(TextView textView, String text){
        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(18, true);
        int start = text.indexOf(".");
        int end = text.length();
        ss.setSpan(span, start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    /***
     * 设置代金券数量显示
     */
    private void setCouponNum(){
        String str;
        if(couponsNum > 0){
            str = getString(R.string.coupons_num_hint_str, couponsNum);
            couponsNumTv.setTextColor(getResources().getColor(R.color.color_E72418));
        }else {// 无券状态下为灰色
            str = getString(R.string.no_user_coupons_hint_str);
            couponsNumTv.setTextColor(getResources().getColor(R.color.color_666666));
        }
        ViewSetDataUtil.setTextViewData(couponsNumTv, str, "");
    }

    /***
     *  获取我的代金券数量
     */
    public void getCouponsCount() {
        if(disposables == null){
            disposables = new CompositeDisposable();
        }
        final String userId = "";
        Observable.just(userId)
                .map(new Function<String, Result<CouponListBean>>() {
                    @Override
                    public Result<CouponListBean> apply(@NonNull String id) {
                        CouponsParamBean couponsParamBean = new CouponsParamBean();
                        couponsParamBean.currentPage = 0;
                        couponsParamBean.pageSize = 0;
                        return HttpApiCoupons.ins().getCouponsList(couponsParamBean, true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<CouponListBean>>(){
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d); //不能使用disposable = d/防止内存泄露
                    }

                    @Override
                    public void onNext(@NonNull Result<CouponListBean> result) {
                        if(result != null && result.getCode() == 0){
                            CouponListBean couponListBean = result.getData();
                            if(couponListBean != null){
                                // Stores the count before setCouponNum, which reads the field to
                                // choose the text and colour.
                                couponsNum = couponListBean.getRecordCount();
                                setCouponNum();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
