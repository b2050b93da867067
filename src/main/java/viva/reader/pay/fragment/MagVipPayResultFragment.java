/*
 * Shows the result of a VIP payment inside MagVipActivity as either a success page or a failure
 * page. invoke packs the outcome, the order info and the product name into arguments. onCreate
 * reads them back, and initView picks the branch. The success branch hands a callback to the host
 * activity, which fills the avatar, nickname and expiry once user info arrives, or shows a
 * network-error overlay whose click retries. The failure branch offers a retry that asks the
 * presenter to re-query the order, and a second error page where a WeChat account can be copied.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.presenter.MagVipPayResultFragmentPresenter;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * @title 支付结果
 */
public class MagVipPayResultFragment extends NewBaseFragment<MagVipPayResultFragmentPresenter> {

    private RelativeLayout pay_result_success;
    private LinearLayout pay_result_faile;

    /**
     * success
     */
    private ImageView header;
    private TextView name, desc, time, action;

    /**
     * faile
     */
    private ImageView purchaseIcon;// 图标顶部
    private TextView purchaseTv;// 文字信息
    private TextView nextBtn;// 按钮
    private LinearLayout wxLayout;// 微信号
    private TextView copyBtn;// 复制按钮

    private View loadingView, netErrorView;
    private TextView discover_net_error_flush_text;

    /**
     * Host activity, cast in onAttach, so this fragment can only be attached to a MagVipActivity;
     * any other host throws ClassCastException.
     */
    private MagVipActivity activity;
    /**
     * Callback registered with the activity in initSuccess and unregistered in onDestroyView;
     * after that it is null, which tells the retry in onError to rebuild the success branch.
     */
    private MagVipActivity.NotyfiHeaderViewDataInterface dataInterface;
    private View view;
    /**
     * Filled from arguments in onCreate; without arguments it stays false and payinfo and
     * productName stay null, so the failure page is shown.
     */
    private boolean paySuccess;
    private PayInfo payinfo;
    private String productName;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = (MagVipActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Arguments are read here rather than in onCreateView, so paySuccess is already set when
        // initView chooses a branch.
        if (b != null) {
            paySuccess = b.getBoolean("success");
            payinfo = (PayInfo) b.getSerializable("payinfo");
            productName = b.getString("productName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        // The view is kept in a field because initSuccess looks up its widgets later, including
        // when it is called again from the error retry.
        view = inflater.inflate(R.layout.fragment_magvip_payresult, null, false);
        pay_result_success = (RelativeLayout) view.findViewById(R.id.pay_result_success);
        pay_result_faile = (LinearLayout) view.findViewById(R.id.pay_result_faile);
        // Must run before either branch, because the success callback's onError path uses
        // loadingView and netErrorView.
        initErrorAndLoaindView(view);
        if (paySuccess)
            initSuccess();
        else
            initFailView(view);

        return view;
    }


    private void initErrorAndLoaindView(View view) {
        this.loadingView = view.findViewById(R.id.activity_magvip_payresult_loading);
        this.netErrorView = view.findViewById(R.id.activity_magvip_payresult_net_failed);
        this.discover_net_error_flush_text = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        this.discover_net_error_flush_text.setClickable(false);
        this.discover_net_error_flush_text.setFocusable(false);
        // The casts assume both overlays sit in a RelativeLayout; they are stretched to the
        // configured screen width and height so they cover the whole page.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();

        lp.width = VivaApplication.config.getWidth();
        lp.height = VivaApplication.config.getHeight();
        this.loadingView.setLayoutParams(lp);

        RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) netErrorView.getLayoutParams();
        lpp.width = VivaApplication.config.getWidth();
        lpp.height = VivaApplication.config.getHeight();
        this.netErrorView.setLayoutParams(lpp);

        // The loading overlay starts hidden, and the network-error overlay keeps its layout
        // visibility until onError shows it.
        loadingView.setVisibility(View.GONE);
    }

    public void initSuccess() {
        pay_result_faile.setVisibility(View.GONE);
        pay_result_success.setVisibility(View.VISIBLE);
        header = (ImageView) view.findViewById(R.id.pay_result_header);
        name = (TextView) view.findViewById(R.id.pay_result_name);
        desc = (TextView) view.findViewById(R.id.pay_result_desc);
        time = (TextView) view.findViewById(R.id.pay_result_time);
        action = (TextView) view.findViewById(R.id.pay_result_action);
        // A null user info is treated as a failed fetch and switches to the network-error overlay
        // instead of filling the header.
        dataInterface=new MagVipActivity.NotyfiHeaderViewDataInterface() {
            @Override
            public void notifyData(MeUserInfo mUserInfo) {
                if (mUserInfo == null) {
                    onError();
                    return;
                }
                loadingView.setVisibility(View.GONE);
                pay_result_success.setVisibility(View.VISIBLE);
                GlideUtil.loadCircleImage(activity, mUserInfo.mImgUrl, header, null);
                // An empty nickname or expiry leaves that TextView with its layout text rather
                // than clearing it.
                if (!StringUtil.isEmpty(mUserInfo.mNickname))
                    name.setText(mUserInfo.mNickname);

                desc.setText(String.format(getString(R.string.vip_pay_success_text), productName));

                if (!StringUtil.isEmpty(mUserInfo.vipExpire))
                    time.setText(String.format(getString(R.string.vip_time_two), mUserInfo.vipExpire));

            }
        };
        // The activity receives the callback; the page is only filled when notifyData is invoked
        // with the user info.
        activity.getHeaderViewData(dataInterface);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the home screen with tab index 0.
                TabHome.startFunctionSingTopHome(activity, 0);
            }
        });
        // Broadcasts a request for the "me" data to be fully refreshed. This is sent on every
        // call, including a rebuild from the error retry.
        Intent intent = new Intent("me_refresh_action");
        intent.putExtra("me_refresh_all", 1);
        VivaApplication.getAppContext().sendBroadcast(intent);
    }


    private void initFailView(View view) {

        pay_result_success.setVisibility(View.GONE);
        pay_result_faile.setVisibility(View.VISIBLE);

        purchaseIcon = (ImageView) view.findViewById(R.id.purchase_icon);
        purchaseTv = (TextView) view.findViewById(R.id.payment_success);
        nextBtn = (TextView) view.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {// 按钮点击
            @Override
            public void onClick(View v) {
                // Retry needs the order id; with no payinfo the click does nothing.
                if (payinfo != null) {
                    mFragmentPresenter.getOrder(payinfo.getOrderId(), activity);
                }
            }
        });


        wxLayout = (LinearLayout) view.findViewById(R.id.ll_wei_xin);
        copyBtn = (TextView) view.findViewById(R.id.copy_btn);
        copyBtn.setOnClickListener(new View.OnClickListener() {// 按钮点击
            @Override
            public void onClick(View v) {
                copy();
            }
        });

        // The failure branch always opens on the first error page, with the retry button shown and
        // the WeChat row hidden.
        setErrorPageOne();
    }

    private void setErrorPageOne() {
        purchaseIcon.setImageResource(R.drawable.purchase_error_icon);
        purchaseTv.setText(R.string.purchase_error_one_str);
        wxLayout.setVisibility(View.GONE);
        nextBtn.setText("点击重试");
    }

    /**
     * Public so code outside this class can switch to the second error page; it hides the retry
     * button, and nothing here shows it again.
     */
    public void setErrorPageTwo() {
        purchaseIcon.setImageResource(R.drawable.purchase_error_icon);
        purchaseTv.setText(R.string.purchase_error_two_str);
        nextBtn.setVisibility(View.GONE);
        wxLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected MagVipPayResultFragmentPresenter getmFragmentPresenter() {
        // Creates the presenter with this fragment, and the retry button uses it through
        // mFragmentPresenter.
        return new MagVipPayResultFragmentPresenter(this);
    }

    /**
     * 微信复制
     */
    private void copy() {
        try {
            // API 11 and later use the ClipData clipboard; older versions fall back to the
            // text-only android.text.ClipboardManager.
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity
                        .CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", "EXAMPLE-WX");
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                        .getSystemService(activity.CLIPBOARD_SERVICE);
                clipboard.setText("EXAMPLE-WX");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast sits outside the try, so it reports success even if writing to the clipboard
        // threw.
        ToastUtils.instance().showTextToast("微信号复制成功");
    }


    /**
     * Hides both result pages and the loading overlay, so only the network-error overlay is left
     * visible.
     */
    private void onError() {
        pay_result_success.setVisibility(View.GONE);
        pay_result_faile.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                netErrorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);

                // dataInterface can only be null here after onDestroyView cleared it, so the
                // success branch is rebuilt; otherwise the callback is still registered, and the
                // activity is asked to fetch again through its no-argument getHeaderViewData.
                if (dataInterface == null) {
                    initSuccess();
                } else {
                    activity.getHeaderViewData();
                }
            }
        });
    }


    /**
     * Factory method; the bundle keys must match the ones onCreate reads.
     */
    public static MagVipPayResultFragment invoke(boolean success, PayInfo payinfo, String productName) {
        MagVipPayResultFragment mFragment = new MagVipPayResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putSerializable("payinfo", payinfo);
        bundle.putString("productName", productName);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the callback before the view goes away, then clears the field so a late
        // retry cannot reuse a stale callback.
        activity.removeListData(dataInterface);
        super.onDestroyView();
        dataInterface = null;
    }
}
