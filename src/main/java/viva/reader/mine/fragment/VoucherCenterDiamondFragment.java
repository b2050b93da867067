/*
 * Shows a six-item grid of amounts and either recharges diamonds through an outside payment
 * channel or exchanges balance, with the mode read from the "tag" argument. In diamond mode the
 * user picks one of two payment options and a grid item. The public pay() then sends a recharge
 * request on an IO thread, hands the returned order to PayUtil and keeps it. The payment result
 * arrives later as an EventBus event. onEvent queries the order on a background task and, on
 * success, adds the item's income to the locally stored balance and opens the success fragment. In
 * the other mode, pay() checks the user's free balance and, when it is enough, sends an exchange
 * request and opens the success fragment as soon as the order comes back.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.fragment.BaseFragment;
import viva.reader.mine.bean.AccountUserBean;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.mine.bean.VoucherCenterGrdeViewBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.OrderBean;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.bean.PaymentOrder;
import viva.reader.pay.payutil.PayUtil;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.util.AppUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

/**
 * 钻石消费和货币消费
 */

public class VoucherCenterDiamondFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the context for toasts and grid buttons, and to post results
     * from background tasks back to the UI thread.
     */
    private Activity activity;
    private GridView vouchercenter_gridview;
    /**
     * Built in onCreate and passed by reference to the adapter, so check flags changed by grid
     * clicks are the same objects pay() reads.
     */
    private ArrayList<VoucherCenterGrdeViewBean> list;
    private ValueAdapter adapter;
    private RelativeLayout weixin_pay_layout, zhifubao_pay_layout;
    private ImageView weixin_pay_checkimg, zhifubao_pay_checkimg;
    /**
     * True when the weixin option is selected; pay() passes it to PayUtil.getPayMentType to pick
     * the recharge payment type.
     */
    private boolean weixin_pay_check;


    private final String V_DIAMOND = "diamond";//钻石消费
    private final String V_MEONY = "meony";//货币
    /**
     * Number of beans created; getView indexes diamondId or moneyId, each six entries long, by
     * bean.getId().
     */
    private int dataLength = 6; //gridview数据长度
    /**
     * Index of the tapped grid item, set by the adapter's click listener; it stays 0 if the user
     * never taps, so pay() then uses the first item.
     */
    private int checkPosiont;

    /**
     * Defaults to diamond mode; onCreate may overwrite it first from saved state and then from the
     * arguments.
     */
    private boolean is_daimond = true;

    /**
     * Holds the payment request. Cleared in onDestroy.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Order data from the last successful recharge request; onEvent needs its order id to query
     * the payment outcome.
     */
    private PayInfo info;
    /**
     * Stays -1 until setPayInfo runs, so onEvent ignores payment events that arrive before any
     * recharge order exists.
     */
    private int currencytype = -1;
    /**
     * Item chosen at the moment pay() ran; updateAccountInfo later adds its income to the stored
     * balance.
     */
    private VoucherCenterGrdeViewBean bean;
    /**
     * Loading dialog created on the first request and shown again for later ones rather than
     * created anew.
     */
    private DialogFragment dialogFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the mode under the same "diamond" key that onCreate reads back.
        if (outState != null)
            outState.putBoolean("diamond", is_daimond);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            is_daimond = savedInstanceState.getBoolean("diamond");
        }
        // The arguments are read after the saved state, so a "tag" argument wins over the restored
        // value. A missing tag counts as diamond; for example, tag "meony" gives false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tag = bundle.getString("tag", V_DIAMOND);
            is_daimond = tag.equals(V_DIAMOND);
            VivaLog.e("TAG", "判断是哪个is_daimond=" + is_daimond);
        }
        list = new ArrayList<>();
        // Creates one bean per grid cell for the chosen mode; the adapter draws exactly these six.
        for (int i = 0; i < dataLength; i++) {
            VoucherCenterGrdeViewBean bean = new VoucherCenterGrdeViewBean(i, is_daimond);
            list.add(bean);
        }
        // Registration lasts until onDetach, so onEvent can receive payment results while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vouchercenter_diamond_and_money, null, false);
        initView(view);
        return view;
    }

    /**
     * 初始化
     */
    private void initView(View view) {
        // In exchange mode the payment choice and its separators are hidden and the pay fields are
        // never looked up. setCheck must therefore only run in diamond mode, because it touches
        // those images.
        if (!is_daimond) {
            //这里级联隐藏 微信支付 支付方式的title 支付宝 三个布局
            view.findViewById(R.id.select_pay_path_text).setVisibility(View.GONE);
            view.findViewById(R.id.weixin_pay_layout).setVisibility(View.GONE);
            view.findViewById(R.id.zhifubao_pay_layout).setVisibility(View.GONE);
            view.findViewById(R.id.line_01).setVisibility(View.GONE);
            view.findViewById(R.id.line_02).setVisibility(View.GONE);
            view.findViewById(R.id.line_03).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.vouchercenter_text_desc)).setText(getString(R.string.v_money_desc));
        } else {
            weixin_pay_layout = (RelativeLayout) view.findViewById(R.id.weixin_pay_layout);
            zhifubao_pay_layout = (RelativeLayout) view.findViewById(R.id.zhifubao_pay_layout);
            weixin_pay_checkimg = (ImageView) view.findViewById(R.id.weixin_pay_checkimg);
            zhifubao_pay_checkimg = (ImageView) view.findViewById(R.id.zhifubao_pay_checkimg);
            weixin_pay_checkimg.setOnClickListener(this);
            zhifubao_pay_checkimg.setOnClickListener(this);
            weixin_pay_layout.setOnClickListener(this);
            zhifubao_pay_layout.setOnClickListener(this);
            // Diamond mode starts with the weixin option selected.
            setCheck(true);
        }
        vouchercenter_gridview = (GridView) view.findViewById(R.id.vouchercenter_gridview);
        // The adapter gets the same list instance that pay() reads from.
        adapter = new ValueAdapter(list, is_daimond);
        vouchercenter_gridview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // A tap on a whole row and a tap on its check image select the same option.
        switch (v.getId()) {
            case R.id.zhifubao_pay_layout:
            case R.id.zhifubao_pay_checkimg:
                setCheck(false);
                break;
            case R.id.weixin_pay_layout:
            case R.id.weixin_pay_checkimg:
                setCheck(true);
                break;
        }
    }

    /**
     * 设置选中
     */
    private void setCheck(boolean b) {
        // Only one option can be selected: the flag picks which image shows pay_check while the
        // other shows the round drawable.
        weixin_pay_check = b;
        if (b) {
            weixin_pay_checkimg.setBackgroundResource(R.drawable.pay_check);
            zhifubao_pay_checkimg.setBackgroundResource(R.drawable.round);
        } else {
            weixin_pay_checkimg.setBackgroundResource(R.drawable.round);
            zhifubao_pay_checkimg.setBackgroundResource(R.drawable.pay_check);
        }
    }

    public void pay(AccountUserBean user, VoucherCenterFragment frament) {
        // Guards the list lookup so an out-of-range position sends no request.
        if (checkPosiont < list.size()) {
            bean = list.get(checkPosiont);
            if (is_daimond) {
                // A recharge request with currency type 1; the payment type comes from the
                // selected option.
                payHttp(PayUtil.getPayMentType(weixin_pay_check), true, bean, 1);
            } else {
                if (user != null) {
                    // Exchange needs enough free balance; for example, a price of 1000 against a
                    // free balance of 500 opens the dialog instead of a request. Its right button
                    // asks the parent fragment to change page.
                    if (bean.getPrice() > user.getFreeVZ()) {
                        RecordSetDialog.newInstance().showView(getFragmentManager(), 5, "V钻", null, new RecordSetDialog.OnDialogRightButtonListener() {
                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if (frament != null)
                                    frament.setCurrentItemPage();
                            }
                        });
                    } else {
                        // Exchange request with payment type 0, no recharge and currency type 2;
                        // success is handled directly in onNext rather than through onEvent.
                        payHttp(0, false, bean, 2);
                    }
                } else {
                    // Without user data the balance cannot be checked, so only the failure toast
                    // is shown.
                    ToastUtils.instance().showTextToast(activity, R.string.change_fail);
                }
            }
        }
    }

    private void payHttp(int paymenttype, boolean isRecharge, VoucherCenterGrdeViewBean bean, int paymentcurrencytype) {
        // The flag is wrapped in a stream so the blocking HTTP call in map runs on the IO
        // scheduler, and the subscription is added for disposal in onDestroy.
        disposable.add(Observable.just(isRecharge)
                .map(new Function<Boolean, Result<PayInfo>>() {
                    @Override
                    public Result<PayInfo> apply(@NonNull Boolean aBoolean) throws Exception {
                        HttpHelper helper = new HttpHelper();
                        GoodsBean bean2 = new GoodsBean(paymenttype, bean.getPrice(), 2, bean.getIncomePrice(), paymentcurrencytype);
                        // The same GoodsBean goes to the recharge endpoint when the flag is true
                        // and to the exchange endpoint otherwise.
                        return aBoolean ? helper.getRecharge(bean2) : helper.getCurrencyExChange(bean2);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        if (dialogFragment == null) {
                            dialogFragment = AppUtil.showLoadingDialog(getFragmentManager());
                        } else {
                            AppUtil.showDialog(getFragmentManager(), dialogFragment);
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<PayInfo>>() {
                    @Override
                    public void onNext(@NonNull Result<PayInfo> payInfoResult) {
                        // Dismissed in onNext and in onError.
                        dialogFragment.dismiss();
                        // A non-zero code, missing data and a missing order each end in the same
                        // failure toast, chosen by request kind.
                        if (payInfoResult != null && payInfoResult.getCode() == 0) {
                            PayInfo info = payInfoResult.getData();
                            if (info != null) {
                                PaymentOrder order = info.getPaymentOrder();
                                if (order != null) {
                                    // A recharge starts an outside payment and waits for an event;
                                    // an exchange is already done, so the success page opens at
                                    // once.
                                    if (isRecharge) {
                                        // Payment types 1 and 5 go to wxPay, 2 and 6 go to payV2
                                        // with the order's alipay data; any other type starts
                                        // neither, yet the info is still stored.
                                        if (paymenttype == 1 || paymenttype == 5)
                                            PayUtil.wxPay(order);
                                        else if (paymenttype == 2 || paymenttype == 6)
                                            PayUtil.payV2(activity, order.getAlipay(), info.getOrderId());
                                        // Keeps the order so the later payment event can look it
                                        // up by id.
                                        setPayInfo(info);
                                    } else {
                                        AppUtil.addFrament(android.R.id.content, getActivity().getSupportFragmentManager(), VoucherSuccessFragment.voucherSuccessFragmentInvoke(is_daimond), true);
                                    }
                                } else {
                                    ToastUtils.instance().showTextToast(activity, isRecharge ? R.string.order_fail : R.string.change_fail);
                                }
                            } else {
                                ToastUtils.instance().showTextToast(activity, isRecharge ? R.string.order_fail : R.string.change_fail);
                            }
                        } else {
                            ToastUtils.instance().showTextToast(activity, isRecharge ? R.string.order_fail : R.string.change_fail);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A thrown network error is reported with the same toast as a bad result
                        // code.
                        dialogFragment.dismiss();
                        ToastUtils.instance().showTextToast(activity, isRecharge ? R.string.order_fail : R.string.change_fail);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void setPayInfo(PayInfo info) {
        this.info = info;
        // In diamond mode this sets 1, the only value onEvent reacts to.
        currencytype = is_daimond ? 1 : 2;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view may be null, because in exchange mode initView never looks them up.
        if (weixin_pay_checkimg != null) {
            weixin_pay_checkimg.setOnClickListener(null);
            weixin_pay_checkimg.setBackgroundResource(0);
        }
        if (zhifubao_pay_checkimg != null) {
            zhifubao_pay_checkimg.setOnClickListener(null);
            zhifubao_pay_checkimg.setBackgroundResource(0);
        }
        if (zhifubao_pay_layout != null) {
            zhifubao_pay_layout.setOnClickListener(null);
        }
        if (weixin_pay_layout != null) {
            weixin_pay_layout.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        // Disposes an in-flight request so its observer does not touch the UI after the fragment
        // is destroyed.
        disposable.clear();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }


    /**
     * gridview适配器
     */
    private class ValueAdapter extends BaseAdapter {
        /**
         * The same list object as the fragment's, so selection changes are shared.
         */
        private ArrayList<VoucherCenterGrdeViewBean> list;
        private boolean is_daimond;
        /**
         * Backgrounds for diamond mode, indexed by bean id in the order of the grid.
         */
        private int[] diamondId = new int[]{R.drawable.diamond_10_selector, R.drawable.diamond_60_selector, R.drawable.diamond_180_selector, R.drawable.diamond_500_selector, R.drawable.diamond_880_selector, R.drawable.diamond_1880_selector};
        /**
         * Backgrounds for exchange mode, indexed the same way as diamondId.
         */
        private int[] moneyId = new int[]{R.drawable.money_500_selector, R.drawable.money_1000_selector, R.drawable.money_3000_selector, R.drawable.money_5000_selector, R.drawable.money_10000_selector, R.drawable.money_20000_selector};

        public ValueAdapter(ArrayList<VoucherCenterGrdeViewBean> list, boolean is_daimond) {
            this.list = list;
            this.is_daimond = is_daimond;
        }

        public ArrayList<VoucherCenterGrdeViewBean> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is a RadioButton with a transparent button drawable, so only its
            // background selector shows the amount and the checked state.
            if (convertView == null) {
                convertView = new RadioButton(activity);
                ((RadioButton) convertView).setButtonDrawable(android.R.color.transparent);
            }
            VoucherCenterGrdeViewBean bean = list.get(position);
            ((RadioButton) convertView).setChecked(bean.isCheck());
            int id = bean.getId();
            convertView.setBackgroundResource(is_daimond ? diamondId[id] : moneyId[id]);
            // The listener is rebuilt on each bind so it captures this cell's bean and position.
            convertView.setOnClickListener(getOnClickListener(list, bean, position));
            return convertView;
        }

        private View.OnClickListener getOnClickListener(final ArrayList<VoucherCenterGrdeViewBean> list, final VoucherCenterGrdeViewBean bean, final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single selection: every bean is cleared, then the tapped one is marked, its
                    // position recorded for pay(), and the grid redrawn.
                    if (list != null) {
                        for (VoucherCenterGrdeViewBean bean : list) {
                            if (bean != null) {
                                bean.setCheck(false);
                            }
                        }
                        checkPosiont = position;
                        bean.setCheck(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }
    }

    /**
     * Creates the fragment with its mode tag; onCreate turns the tag into the mode flag.
     */
    public static VoucherCenterDiamondFragment invokFragment(String tag) {
        VoucherCenterDiamondFragment fragment = new VoucherCenterDiamondFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        // Acts only on events that follow a diamond recharge order, when currencytype is 1.
        if (event == null) return;
        if (currencytype == 1 && is_daimond) {
            switch (event.getEventId()) {
                // Event 10023 carries an Integer result. A result of 0 with a stored order
                // triggers an order query; -1 and -2 show toasts, and other values are ignored.
                case 10023:
                    int result = (Integer) event.getData();
                    if (result == 0 && info != null) {
                        Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                // Runs in the task started below, off the main thread. Each branch
                                // posts back with runOnUiThread before touching the UI.
                                Result<OrderBean> beanres = new HttpHelper().getOrder(info.getOrderId());
                                if (beanres.getCode() == 0)
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkPayStatus(beanres.getData());
                                        }
                                    });
                                else activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.instance().showTextToast(activity, R.string.order_fail);
                                    }
                                });
                            }
                        };
                        // Starts the order lookup as a background task.
                        AppUtil.startUnnOnmerImportTask(callback);
                    } else if (result == -1) {
                        ToastUtils.instance().showTextToast(activity, R.string.order_fail);
                    } else if (result == -2) {
                        ToastUtils.instance().showTextToast(activity, R.string.order_no_pay);
                    }
                    break;
                // Event 10026 queries the order whenever one is stored, without reading any result
                // data.
                case 10026:
                    if (info != null) {
                        Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                Result<OrderBean> beanres = new HttpHelper().getOrder(info.getOrderId());
                                if (beanres.getCode() == 0)
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkPayStatus(beanres.getData());
                                        }
                                    });
                                else activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.instance().showTextToast(activity, R.string.order_fail);
                                    }
                                });
                            }
                        };

                        AppUtil.startUnnOnmerImportTask(callback);
                    }
                    break;
            }
        }
    }

    /**
     * 把本次充值的V钻加到本地保存的账户余额
     */
    private void updateAccountInfo() {
        // Adds the income of the item chosen at pay time; for example, a stored currencyVZ of 100
        // and an income price of 60 saves 160.
        if (bean != null) {
            GoldExpBean info = DAOFactory.getUserDAO().getAccountBalanceInfo();
            info.currencyVZ = info.currencyVZ + bean.getIncomePrice();
            DAOFactory.getUserDAO().updateUserGold(info);
        }
    }

    /**
     * Maps the queried order status to an outcome: 1 updates the balance and opens the success
     * page, 2 and 0 show their toasts, and any other status does nothing.
     */
    private void checkPayStatus(OrderBean bean) {
        if (bean != null) {
            int orderStaus = bean.getOrderStatus();
            if (orderStaus == 1) {//支付成功
                updateAccountInfo();
                AppUtil.addFrament(android.R.id.content, getActivity().getSupportFragmentManager(), VoucherSuccessFragment.voucherSuccessFragmentInvoke(is_daimond), true);
            } else if (orderStaus == 2) {//支付不成功
                ToastUtils.instance().showTextToast(activity, is_daimond ? R.string.order_fail : R.string.change_fail);
            } else if (orderStaus == 0) {
                ToastUtils.instance().showTextToast(activity, is_daimond ? R.string.order_no_pay : R.string.change_fail);
            }
        } else {
            // A missing order body is treated as a failed order.
            ToastUtils.instance().showTextToast(activity, is_daimond ? R.string.order_fail : R.string.change_fail);
        }
    }

}
