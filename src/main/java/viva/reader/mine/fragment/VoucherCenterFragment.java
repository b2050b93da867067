/*
 * Shows the account balance screen with two pages, diamonds and money, and starts a purchase or
 * exchange through the page fragment that is currently shown. Creating the view reads the page
 * choice from the arguments, sizes the views from the screen size, and sets up a two-page pager in
 * the child fragment manager. Each onResume, and each GET_ACCOUNTBEAN_DATA event, reloads the
 * balances: first from local data, then from a background request, and both results go through
 * initData. The bottom button gives the stored userBean and this fragment to the current page's
 * pay method. EventBus registration in onCreate is paired with unregistration in onDetach.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.BaseFragment;
import viva.reader.mine.bean.AccountUserBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.NoScrollViewPager;
import viva.reader.widget.ToastUtils;

/**
 * The view fields are only valid between onCreateView and onDestroyView, so every method that
 * touches them must run inside that window.
 */
public class VoucherCenterFragment extends BaseFragment implements View.OnClickListener {
    private ImageView vouchercenter_left_img;
    private ImageView vouchercenter_right_img;
    private TextView vouchercenter_bottom_button;
    private RelativeLayout vouchercenter_top_left_layout;
    private RelativeLayout vouchercenter_top_right_layout;
    private TextView v_diamond;
    private TextView v_diamond_value;
    private TextView v_money;
    private TextView v_money_value;
    /**
     * Selects the starting page: true is the diamond page (index 0), false is the money page
     * (index 1).
     */
    private boolean isDiamond;
    private MyAdapter myAdapter;
    private NoScrollViewPager pager;
    private TextView account_desc;
    /**
     * Last balance data shown, handed to the page fragment's pay method; it stays null until the
     * first successful load.
     */
    private AccountUserBean userBean;
    private CompositeDisposable disposables = new CompositeDisposable();
    private HttpHelper http = new HttpHelper();
    /**
     * Formats both balances with two decimals, so 12.5 is shown as "12.50".
     */
    private NumberFormat nf = new DecimalFormat("0.00");
    /**
     * Kept from onAttach and used for network checks, toasts and finishing the host.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The flag defaults to true when arguments exist without the key, but stays false when
            // there are no arguments at all.
            isDiamond = bundle.getBoolean("isDiamond", true);
        }
        // Registered here so GET_ACCOUNTBEAN_DATA events reach onEvent; the matching unregister
        // happens in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vouchercenter,null, false);

        initView(view);
        return view;
    }
    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.me_center_title);
        title.setText(getString(R.string.my_account_voucher_center_title));
        view.findViewById(R.id.me_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hosted by RechargeActivity the whole activity closes; in any other host
                // only the fragment stack goes back one step.
                if (activity != null && activity instanceof RechargeActivity){
                    activity.finish();
                }else {
                    AppUtil.back(getFragmentManager());
                }
            }
        });
        account_desc = (TextView) view.findViewById(R.id.account_desc);
        account_desc.setText("记录");
        account_desc.setOnClickListener(this);
        vouchercenter_top_left_layout = (RelativeLayout) view.findViewById(R.id.vouchercenter_top_left_layout);
        vouchercenter_top_right_layout = (RelativeLayout) view.findViewById(R.id.vouchercenter_top_right_layout);
        int screenWidth = VivaApplication.config.getWidth();
        int screenHeight = VivaApplication.config.getHeight();
        v_diamond = (TextView) view.findViewById(R.id.vouchercenter_v_diamond);
        v_money = (TextView) view.findViewById(R.id.vouchercenter_v_money);
        v_diamond_value = (TextView) view.findViewById(R.id.vouchercenter_v_diamond_value);
        v_money_value = (TextView) view.findViewById(R.id.vouchercenter_v_money_value);
        vouchercenter_left_img = (ImageView) view.findViewById(R.id.vouchercenter_left_img);
        vouchercenter_right_img = (ImageView) view.findViewById(R.id.vouchercenter_right_img);
        vouchercenter_bottom_button = (TextView) view.findViewById(R.id.vouchercenter_bottom_button);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vouchercenter_bottom_button
                .getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Sizes are scaled from a 720x1280 design. On a 1080x1920 screen the button is
        // 1080*528/720 = 792 px wide and 1920*83/1280 = 124 px high, because integer division
        // drops the .5.
        layoutParams.width = screenWidth * 528 / 720;
        layoutParams.height = screenHeight * 83 / 1280;
        layoutParams.setMargins(0, screenHeight * 40 / 1280, 0,
                screenHeight * 56 / 1280);
        vouchercenter_bottom_button.setLayoutParams(layoutParams);
        // 点击事件
        vouchercenter_bottom_button.setOnClickListener(this);
        vouchercenter_bottom_button
                .setBackgroundResource(R.drawable.vouchercenter_bottom_button_selector);

        pager = (NoScrollViewPager) view.findViewById(R.id.vouchercenter_viewpager);
        // Uses the child fragment manager, so page fragments live inside this fragment.
        myAdapter = new MyAdapter(getChildFragmentManager());
        pager.setAdapter(myAdapter);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) pager
                .getLayoutParams();
        layoutParams2.width = screenWidth;
        // The pager takes 1200/1280 of the screen height, for example 1800 px on a 1920 px screen.
        layoutParams2.height = screenHeight * 1200 / 1280;
        pager.setLayoutParams(layoutParams2);

        if (!isDiamond) {
            // Jumps to the money page without animation when the fragment was opened for money;
            // the diamond page at index 0 is the default.
            pager.setCurrentItem(1, false);
        }
        setFontSizeAndViewShow(isDiamond);
    }

    private void getData() {
        // The connectivity flag is read on the calling thread and then passed into the background
        // request.
        boolean netConnected = NetworkUtil.isNetConnected(activity);
        // Runs synchronously on the main thread before the request, so the last local values
        // appear at once and the network result may overwrite them later.
        getLoaclData(http);
        Disposable d = Observable.just(netConnected)
                .map(new Function<Boolean, Result<AccountUserBean>>() {
                    @Override
                    public Result<AccountUserBean> apply(@NonNull Boolean aBoolean) throws Exception {
                        // Runs on an io thread; the result comes back on the main thread, so
                        // initData may touch views.
                        return http.getAccountUserBean(aBoolean);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<AccountUserBean>>() {
                    @Override
                    public void onNext(@NonNull Result<AccountUserBean> resultRefreshTarget) {
                        // Only code 0 with non-null data updates the screen; any other result, and
                        // any error, leaves the values already shown in place.
                        if (resultRefreshTarget != null && resultRefreshTarget.getCode() == 0) {
                            AccountUserBean data = resultRefreshTarget.getData();
                            if (data != null) {
                                initData(data);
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
        // Tracked so onDestroyView can cancel the request before it writes into a destroyed view.
        disposables.add(d);
    }

    private void getLoaclData(HttpHelper http) {
        Result<AccountUserBean> accountUserBean = http.getAccountUserBean(false);
        if (accountUserBean != null && accountUserBean.getCode() == 0){
            AccountUserBean data = accountUserBean.getData();
            if (data != null) {
                initData(data);
            }
        }
    }

    private void initData(AccountUserBean data) {
        // The bean is stored for the pay call and its two free balances are shown with the
        // two-decimal format.
        userBean = data;
        v_diamond_value.setText(String.valueOf(nf.format(data.getFreeVZ())));
        v_money_value.setText(String.valueOf(nf.format(data.getFreeVB())));
    }

    @Override
    public void onResume() {
        super.onResume();
        account_desc.setVisibility(View.VISIBLE);
        // Reloads on every resume, so balances change by other screens are picked up when the user
        // returns.
        getData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vouchercenter_bottom_button:
                // The pager index is also the key the adapter uses to find the page fragment.
                int currentItem = pager.getCurrentItem();
                // Can be null when the page has not been instantiated yet. The tap then does
                // nothing.
                VoucherCenterDiamondFragment fragment = myAdapter.getFragment(currentItem);
                if (fragment != null){
                    if (!NetworkUtil.isNetConnected(activity)){
                        ToastUtils.instance().showTextToast(activity,R.string.network_not_available);
                        return;
                    }
                    // The current page fragment performs the payment with the last loaded
                    // userBean, which may still be null if no load has succeeded yet.
                    fragment.pay(userBean, VoucherCenterFragment.this);
                }
                break;
            case R.id.vouchercenter_top_left_layout:
                // The header highlight and the pager page are changed together so they stay in
                // step.
                setFontSizeAndViewShow(true);
                pager.setCurrentItem(0, false);
                break;
            case R.id.vouchercenter_top_right_layout:
                setFontSizeAndViewShow(false);
                pager.setCurrentItem(1, false);
                break;
            case R.id.account_desc:
                if (!NetworkUtil.isNetConnected(activity)){
                    ToastUtils.instance().showTextToast(activity,R.string.network_not_available);
                    return;
                }
                // Opens the record list in the R.id.account_content container through the host's
                // fragment manager; like the buy button, it needs a network connection first.
                AppUtil.addFrament(R.id.account_content, getFragmentManager(), IncomeDetailListFragment
                        .invokeVzRechargeRecordFragment(21,false,"8,20"),true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the selected currency's icon to its highlighted drawable and changes the button label
     * between the purchase and the exchange text; both side images are hidden in either case.
     */
    private void setFontSizeAndViewShow(boolean isDiamond) {
        if (isDiamond){
            vouchercenter_left_img.setVisibility(View.GONE);
            vouchercenter_right_img.setVisibility(View.GONE);
            v_diamond.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.v_diamond_select),null,null,null);
            v_diamond.setCompoundDrawablePadding(AndroidUtil.dip2px(getActivity(),8));
            v_money.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.v_money),null,null,null);
            vouchercenter_bottom_button.setText("购买");
        }else{
            vouchercenter_left_img.setVisibility(View.GONE);
            vouchercenter_right_img.setVisibility(View.GONE);
            v_money.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.v_money_select),null,null,null);
            vouchercenter_bottom_button.setText("兑换");
        }
        // Runs after either branch, so both labels end with this padding value.
        v_diamond.setCompoundDrawablePadding(15);
        v_money.setCompoundDrawablePadding(15);
    }

    /**
     * Lets the host return to the diamond page; the null check makes the call do nothing before
     * the view exists.
     */
    public void setCurrentItemPage() {
        if (pager != null){
            setFontSizeAndViewShow(true);
            pager.setCurrentItem(0,false);
        }
    }

    /**
     * Creates the two page fragments and keeps a weak reference to each live page by position, so
     * onClick can reach the current page without keeping destroyed pages in memory.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {
        private final String V_DIAMOND = "diamond";
        private final String V_MEONY = "meony";
        /**
         * The order of the keys fixes the page indices: diamond is 0 and money is 1, matching the
         * indices used in onClick and initView.
         */
        private ArrayList<String> arrayList;
        private SparseArray<WeakReference<Fragment>> sparseArray;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            arrayList = new ArrayList<>();
            arrayList.add(V_DIAMOND);
            arrayList.add(V_MEONY);
            sparseArray = new SparseArray<>(2);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Both keys build the same fragment type and pass their key, which decides what that
            // page shows.
            String s = arrayList.get(position);
            VoucherCenterDiamondFragment fragment = null;
            if (s.equals(V_DIAMOND)) {
                fragment = VoucherCenterDiamondFragment.invokFragment(s);
            } else if (s.equals(V_MEONY)) {
                fragment = VoucherCenterDiamondFragment.invokFragment(s);
            }
            sparseArray.append(position, new WeakReference<Fragment>(fragment));
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state without calling
            // getItem, so the map is refreshed here with the fragment that is actually attached.
            Object object = super.instantiateItem(container, position);
            sparseArray.put(position, new WeakReference<Fragment>((Fragment) object));
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry makes getFragment return null for a page whose fragment was
            // destroyed.
            sparseArray.remove(position);
        }

        public VoucherCenterDiamondFragment getFragment(int position) {
            WeakReference<Fragment> weakReference = sparseArray.get(position);
            // no entry when the page has not been instantiated
            if (weakReference == null) {
                return null;
            }
            // Can still return null if the referenced fragment has already been collected.
            return (VoucherCenterDiamondFragment) weakReference.get();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        vouchercenter_bottom_button.setOnClickListener(null);
        if (disposables != null){
            // clear() rather than dispose() keeps the container usable, so a new view of this
            // fragment can add requests again.
            disposables.clear();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The flag is stored in the arguments, so onCreate reads the same value again when the
     * framework recreates the fragment.
     */
    public static VoucherCenterFragment invokeVoucherCenterFragment(boolean isDiamond){
        VoucherCenterFragment fragment = new VoucherCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDiamond",isDiamond);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null){
            return;
        }
        // Only GET_ACCOUNTBEAN_DATA is handled; it reloads the balances, and
        // VoucherSuccessFragment posts it after a purchase or exchange.
        switch (event.getEventId()) {
            case VivaEventID.GET_ACCOUNTBEAN_DATA:
                getData();
                break;
        }
    }

}
