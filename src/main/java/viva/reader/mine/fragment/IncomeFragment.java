/*
 * Shows the user's income amount, with a loading spinner, an error panel the user can retry from,
 * and a link to the income detail list. onCreateView builds and positions the views in initView,
 * then calls getData. getData checks connectivity and either shows the error panel or fetches the
 * income on an IO thread, passing the result to initData on the main thread. The error panel's
 * refresh text calls getData again. Every request is held in one CompositeDisposable that is
 * cleared when the view is destroyed.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.mine.activity.IncomeBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;

public class IncomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity saved in onAttach; it is used to reach the support fragment manager when
     * opening the detail list.
     */
    private Activity mActivity;
    private LinearLayout income_layout, layout_connection_failed, income_progressbar;
    private TextView tvVBi, tvVBiRecord;
    private CircularProgress progressBar;
    /**
     * Holds the in-flight income request so onDestroyView can cancel it. It is created once per
     * fragment instance, and clear() leaves it usable if the view is recreated.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private HttpHelper http = new HttpHelper();




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_income, container, false);
        initView(rootView);
        // Loading starts as soon as the views exist. initView must run first because getData's
        // callbacks and errorView use the fields it assigns.
        getData();
        return rootView;
    }

    private void initView(View rootView) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.me_center_title);
        tvTitle.setText(R.string.my_income);
        rootView.findViewById(R.id.me_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.back(getFragmentManager());
            }
        });
        income_layout = (LinearLayout)rootView.findViewById(R.id.income_layout);
        layout_connection_failed = (LinearLayout)rootView.findViewById(R.id.layout_connection_failed);
        income_progressbar = (LinearLayout)rootView.findViewById(R.id.income_progressbar);
        progressBar = (CircularProgress) rootView.findViewById(R.id.income_page_progressbar);

        tvVBi = (TextView) rootView.findViewById(R.id.tv_fragment_income_v_bi);
        // This placeholder 0 stays on screen when a request succeeds but returns no data.
        tvVBi.setText(String.valueOf(0));
        tvVBiRecord = (TextView) rootView.findViewById(R.id.tv_fragment_income_v_bi_record);
        tvVBiRecord.setOnClickListener(this);

        TextView tv = (TextView) rootView.findViewById(R.id.discover_net_error_network_text);
        tv.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        (rootView.findViewById(R.id.discover_net_error_flush_text)).setOnClickListener(this);

        ((TextView)rootView.findViewById(R.id.text01)).setText(R.string.text01);
        ((TextView)rootView.findViewById(R.id.text02)).setText(R.string.text02);
        ((TextView)rootView.findViewById(R.id.text03)).setText(R.string.text03);
        TextView wx_qrcode_text = (TextView) rootView.findViewById(R.id.wx_qrcode_text);
        TextView qq_qrcode_text = (TextView) rootView.findViewById(R.id.qq_qrcode_text);
        TextView text06 =(TextView) rootView.findViewById(R.id.text06);
        text06.setText(getString(R.string.text06));
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) text06.getLayoutParams();
        // Scales a design margin of 30 against a reference height of 1280: if getHeight() returns
        // 1920, the margin is 1920*30/1280 = 45 px. Multiplying before dividing stops integer
        // division from turning the ratio into 0.
        p3.setMargins(0, VivaApplication.config.getHeight() * 30 / 1280, 0, 0);
        text06.setLayoutParams(p3);

        text06.setGravity(Gravity.CENTER);
        Drawable drawable = getResources().getDrawable(R.drawable.my_homepage_dynamic_item);
        text06.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        text06.setCompoundDrawablePadding(10);

        rootView.findViewById(R.id.viva_img).setVisibility(View.GONE);
        rootView.findViewById(R.id.text04).setVisibility(View.GONE);
        rootView.findViewById(R.id.wx_and_qq_layout).setVisibility(View.VISIBLE);
        // Uses the same scaling against a reference width of 720: a width of 1080 gives
        // 1080*126/720 = 189 px. This is used as the left margin of the wx text and the right
        // margin of the qq text, so the two sit symmetrically.
        int margins = VivaApplication.config.getWidth() * 126 / 720;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) wx_qrcode_text.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.setMargins(margins, 0, 0, 0);
        wx_qrcode_text.setLayoutParams(p);
        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) qq_qrcode_text.getLayoutParams();
        p1.setMargins(0, 0, margins, 0);
        p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        qq_qrcode_text.setLayoutParams(p1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_fragment_income_v_bi_record:
                // The detail list is added through the support fragment manager, so the cast is
                // guarded; with any other kind of host activity the tap does nothing.
                if (mActivity instanceof FragmentActivity) {
                    AppUtil.addFrament(R.id.account_content,
                            ((FragmentActivity) mActivity).getSupportFragmentManager(),
                            IncomeDetailListFragment.invokeIncomeDetailFragment(3, false), true);
                }
                break;
            case R.id.discover_net_error_flush_text:
                // Connectivity is checked here as well as in getData, so an offline tap shows only
                // a toast and leaves the error panel up instead of briefly showing the spinner.
                boolean isNet = NetworkUtil.isNetConnected(getActivity());
                if (!isNet) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                } else {
                    layout_connection_failed.setVisibility(View.GONE);
                    progressBar.startSpinning();
                    income_progressbar.setVisibility(View.VISIBLE);
                    getData();
                }
                break;
        }

    }

    private void getData() {
        final boolean isNet = NetworkUtil.isNetConnected(getActivity());
        if(!isNet){
            errorView();
            return;
        }
        // isNet is always true here; just() carries it into map. Because of subscribeOn, the
        // blocking http.getIncomeData call runs on Schedulers.io(). Because of observeOn, onNext
        // and onError run on the main thread, where views may be changed.
        disposables.add(Observable.just(isNet).map(new Function<Boolean, Result<IncomeBean>>() {
            @Override
            public Result<IncomeBean> apply(@NonNull Boolean aBoolean) throws Exception {
                return http.getIncomeData(aBoolean);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(new DisposableObserver<Result<IncomeBean>>() {
                    @Override
                    public void onNext(@NonNull Result<IncomeBean> respData) {
                        // Code 0 is the only success. A null response or any other code reveals
                        // the income layout with its current text and shows a failure toast.
                        if (respData!=null && respData.getCode() == 0) {
                            IncomeBean bean = respData.getData();
                            // A success with no data changes no panel.
                            if (bean!=null){
                                initData(bean);
                            }
                        } else {
                            initData(null);
                            ToastUtils.instance().showTextToast("数据获取失败，请稍后再试");
                        }
                    }

                    // After an exception the progress layout is hidden and the error layout
                    // appears, from which the user can retry.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        income_progressbar.setVisibility(View.GONE);
                        progressBar.stopSpinning();
                        errorView();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    private void initData(IncomeBean bean) {
        if (bean !=null){
            // "#.##" keeps at most two decimals and drops trailing zeros, so 3.0 shows as "3" and
            // 12.5 as "12.5".
            DecimalFormat df = new DecimalFormat("#.##");
            tvVBi.setText(String.valueOf(df.format(bean.VB)));
        }
        // Each panel is switched only when isShown says it needs to be. Together these steps
        // reveal the content and remove both the error state and the loading state that a retry
        // may have left.
        if (!income_layout.isShown()) {
            income_layout.setVisibility(View.VISIBLE);
        }
        if (layout_connection_failed.isShown()) {
            layout_connection_failed.setVisibility(View.GONE);
        }
        if (income_progressbar.isShown()) {
            income_progressbar.setVisibility(View.GONE);
            progressBar.stopSpinning();
        }
    }

    /**
     * Hides the content and shows the retry panel without touching the spinner, so onError hides
     * the spinner before calling this.
     */
    private void errorView(){
        income_layout.setVisibility(View.GONE);
        layout_connection_failed.setVisibility(View.VISIBLE);
    }

    public static IncomeFragment invokeIncomeFragment() {
        IncomeFragment fragment = new IncomeFragment();
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the pending request, so a late response cannot update views that no
        // longer exist.
        if (disposables!=null)
            disposables.clear();
    }
}
