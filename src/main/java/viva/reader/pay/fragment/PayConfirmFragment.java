/*
 * Shows the final payment step. A grid of six price options is built from three parallel price
 * arrays, and the field type chooses whether gold coins, gold bricks or RMB apply. Tapping an item
 * makes it the only selected option and enables the pay button. The pay button turns the option
 * into a single price for the current type and passes it to the parent PayDialog. The
 * change-payment row asks the parent to open the method choice, and the parent switches the type
 * back through setPayType, which drops the current selection.
 */
package viva.reader.pay.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.mine.adapter.SingleChoiceAdapter;
import viva.reader.pay.bean.PaymentBean;

/**
 * 文件描述：
 * 支付框中确认支付的fragment
 */
public class PayConfirmFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * These constants are shared with PayChoiceFragment; WeChat and Alipay both charge the RMB
     * price.
     */
    public final static int PAY_TYPE_VB = 0;     //金币支付方式
    public final static int PAY_TYPE_VZ = 1;     //金砖支付方式
    public final static int PAY_TYPE_WX = 2;     //微信支付方式
    public final static int PAY_TYPE_ALI = 3;     //支付宝支付方式

    // 右上角关闭弹出框的按钮
    private ImageView closeButton;
    // gridview
    private GridView gridView;
    // 用于展示金币，金砖，人民币的选择列表
    private List<PaymentBean> paymentBeanList;
    // 记录当前支付方式的类型
    private int type = 0;
    // 切换支付方式的布局
    private RelativeLayout changePaymentLayout;
    //选择支付方式
    private TextView choicePayment;
    // 支付类型
    private TextView payment;
    private Button leftDialogButton;
    // 立即支付按钮
    private Button rightDialogButton;
    // gridview需设置的适配器
    private SingleChoiceAdapter singleChoiceAdapter;
    // 被选中并已经为true的bean对象
    private PaymentBean currentSelectedBean;

    /**
     * The three arrays are read by the same index, and the loop bound comes from vbPrices, so the
     * other two must be at least as long. Index 2, for example, gives 50 coins, 30 bricks or 3
     * RMB.
     */
    private int vbPrices[] = {10, 20, 50, 100, 200, 500};

    private int vzPrices[] = {10, 20, 30, 40, 50, 60};

    private int rmbPrices[] = {1, 2, 3, 4, 5, 6};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so initData's emptiness check keeps the beans and
        // their selection when only the view is rebuilt.
        paymentBeanList = new ArrayList<PaymentBean>();
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay_confirm_dialog, container, false);
        initData();
        initView(root);

        return root;
    }

    private void initData() {
        // The beans are added once. onCreateView runs again when the view is recreated, so the
        // existing list and its selection are kept.
        if (!paymentBeanList.isEmpty()) {
            return;
        }
        for (int i = 0; i < vbPrices.length; i++) {
            PaymentBean paymentBean = new PaymentBean();
            paymentBean.setVbPrice(vbPrices[i]);
            paymentBean.setVzPrice(vzPrices[i]);
            paymentBean.setRmbPrice(rmbPrices[i]);
            // The third option starts selected, so the pay button is enabled at first.
            if (i == 2) {
                paymentBean.setSelected(true);
                currentSelectedBean = paymentBean;
            } else {
                paymentBean.setSelected(false);
            }
            paymentBeanList.add(paymentBean);
        }
    }

    private void initView(View rootView) {

        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        if (paymentBeanList != null) {
            // The adapter receives the current payment type together with the list.
            singleChoiceAdapter = new SingleChoiceAdapter(getActivity(), paymentBeanList, type);
            gridView.setAdapter(singleChoiceAdapter);
            gridView.setOnItemClickListener(this);
        }

        changePaymentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_change_payment);
        changePaymentLayout.setOnClickListener(this);

        choicePayment = (TextView) rootView.findViewById(R.id.choice_payment);
        payment = (TextView) rootView.findViewById(R.id.payment);
        setPaymentShow();


        rightDialogButton = (Button) rootView.findViewById(R.id.dialog_right_button);
        rightDialogButton.setOnClickListener(this);
        // The button stays disabled when nothing is selected, for example after setPayType cleared
        // the selection and the view was rebuilt.
        if (currentSelectedBean == null) {
            rightDialogButton.setEnabled(false);
        }
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 首先将所有bean指向为false
        clearSelectState();

        currentSelectedBean = paymentBeanList.get(position);
        if (currentSelectedBean != null) {
            currentSelectedBean.setSelected(true);
            // The grid is redrawn so the old and new selection states both show.
            singleChoiceAdapter.notifyDataSetChanged();
            if (currentSelectedBean == null) {
                rightDialogButton.setEnabled(false);
            } else {
                rightDialogButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                if (getParentFragment() instanceof PayDialog) {
                    ((PayDialog) getParentFragment()).closePayDialog();
                }
                break;
            case R.id.rl_change_payment:
                // The current type is passed on so the choice screen can start from it.
                if (getParentFragment() instanceof PayDialog) {
                    ((PayDialog) getParentFragment()).choicePay(type);
                }
                break;
            case R.id.dialog_right_button:
                if (currentSelectedBean == null) {
                    return;
                } else {
                    int goodsPrice = 0;
                    // For example, type WX with the third option gives 3, and type VB gives 50; an
                    // unknown type sends 0.
                    switch (type) {
                        case PAY_TYPE_VB:
                            goodsPrice = currentSelectedBean.getVbPrice();
                            break;
                        case PAY_TYPE_VZ:
                            goodsPrice = currentSelectedBean.getVzPrice();
                            break;
                        case PAY_TYPE_WX:
                            goodsPrice = currentSelectedBean.getRmbPrice();
                            break;
                        case PAY_TYPE_ALI:
                            goodsPrice = currentSelectedBean.getRmbPrice();
                            break;
                        default:
                            break;
                    }
                    if (getParentFragment() instanceof PayDialog) {
                        ((PayDialog) getParentFragment()).toPay(type, goodsPrice);
                    }

                    break;
                }

            default:
                break;
        }
    }

    /**
     * Fills the hint and the method label from the current type; an unknown type shows an empty
     * name. It needs an attached fragment for getString and a built view for the two text views.
     */
    public void setPaymentShow() {
        String paymentName = "";
        switch (type) {
            case PAY_TYPE_VB:
                paymentName = getString(R.string.vb_str);
                break;
            case PAY_TYPE_VZ:
                paymentName = getString(R.string.vz_str);
                break;
            case PAY_TYPE_WX:
                paymentName = getString(R.string.wx_str);
                break;
            case PAY_TYPE_ALI:
                paymentName = getString(R.string.ali_pay_str);
                break;
            default:
                break;
        }
        String str = String.format(getString(R.string.choice_payment_hint), paymentName);
        choicePayment.setText(str);
        payment.setText(paymentName);
    }

    /**
     * Switching the method discards the selection, so the pay button stays disabled until the user
     * picks an option again. It uses rightDialogButton and the adapter, so it must run after
     * onCreateView. type is set before setPaymentShow and the adapter update so both use the new
     * method.
     */
    public void setPayType(int paymentType) {
        // 首先将所有bean指向为false
        clearSelectState();
        currentSelectedBean = null;
        rightDialogButton.setEnabled(false);
        type = paymentType;
        setPaymentShow();
        singleChoiceAdapter.setType(paymentType);
        singleChoiceAdapter.notifyDataSetChanged();
    }

    // 将所有bean指向为false
    private void clearSelectState() {
        for (PaymentBean item : paymentBeanList) {
            // Null entries are skipped rather than dereferenced.
            if (item != null) {
                item.setSelected(false);
            }
        }
    }
}
