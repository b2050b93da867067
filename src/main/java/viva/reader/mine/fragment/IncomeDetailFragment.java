/*
 * Shows the detail of one income or payout record. The static factory puts a record bean and an
 * integer type into the fragment arguments, onCreate reads them back, and onCreateView inflates
 * the layout and hands it to initView to fill. The sign of the record's amount chooses the title,
 * the text colour and the "+"/"-" prefix, while the type picks which pair of titles is used and
 * the currency type picks the number format and unit.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.mine.bean.InComeDetailRecordsBean;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;

/**
 * 收益明细
 */
public class IncomeDetailFragment extends BaseFragment {


    private InComeDetailRecordsBean bean;
    private int type;
    private TextView tvIncomeNum;//     收益点数
    private TextView tvUnit;//           单位
    private TextView tvOrderNum;//       订单号
    private TextView tvTime;//            时间
    private TextView tvEvent;//          事件
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        if (bd != null) {
            // A missing "type" gives -1, which falls to the default branch of the title switch and
            // leaves the layout's own title.
            type = bd.getInt("type", -1);
            bean = (InComeDetailRecordsBean) bd.getSerializable("bean");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_income_detail, null, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.me_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.back(getFragmentManager());
            }
        });
        tvIncomeNum = (TextView) view.findViewById(R.id.tv_fragment_income_detail_income_num);
        tvUnit = (TextView) view.findViewById(R.id.tv_fragment_income_detail_unit);
        tvOrderNum = (TextView) view.findViewById(R.id.tv_fragment_income_detail_order_num);
        tvTime = (TextView) view.findViewById(R.id.tv_fragment_income_detail_time);
        tvEvent = (TextView) view.findViewById(R.id.tv_fragment_income_detail_income_event);
        // Without a bean only a generic title is set; every other view keeps its layout text.
        if (bean != null) {
            // Double.parseDouble throws on a null or non-numeric amount. An amount of exactly zero
            // fails every "amount > 0" test, so it is shown as a payout.
            double amount = Double.parseDouble(bean.getAmount());
            // Types 0 to 3 each choose between an income title (amount above zero) and a payout
            // title; type 21 uses one title whatever the sign.
            switch (type) {
                case 0:
                    ((TextView) view.findViewById(R.id.me_center_title))
                            .setText(getString(amount > 0 ? R.string.income_detail : R.string.payout_detail));
                    break;
                case 1:
                    ((TextView) view.findViewById(R.id.me_center_title))
                            .setText(getString(amount > 0 ? R.string.income_cash_record_desc : R.string._cash_record_desc));
                    break;
                case 2:
                    ((TextView) view.findViewById(R.id.me_center_title))
                            .setText(getString(amount > 0 ? R.string.income_v_zuan_record_desc : R.string._v_zuan_record_desc));
                    break;
                case 3:
                    ((TextView) view.findViewById(R.id.me_center_title))
                            .setText(getString(amount > 0 ? R.string.income_v_bi_record_desc : R.string._v_bi_record_desc));
                    break;
                case 21:
                    ((TextView) view.findViewById(R.id.me_center_title)).setText(getString(R.string.recharge_record_str));
                    break;
                default:
                    break;
            }
            tvIncomeNum.setTextColor(getResources().getColor(amount > 0 ? R.color.color_00b602 : R.color.color_333333));
            tvUnit.setTextColor(getResources().getColor(amount > 0 ? R.color.color_00b602 : R.color.color_333333));

            // Currency types 1 and 2 always show two decimals, others drop trailing zeros. For
            // example, "-3.5" gives "- 3.50" for type 1 and "- 3.5" for type 3, and zero gives "-
            // 0.00" or "- 0".
            if (bean.getCurrencyType() == 1 || bean.getCurrencyType() == 2) {
                NumberFormat formatter = new DecimalFormat("0.00");
                tvIncomeNum.setText((amount > 0 ? "+ " : "- ")
                        + formatter.format(amount > 0 ? amount : Math.abs(amount)));
            } else {
                NumberFormat formatter = new DecimalFormat("#.##");
                tvIncomeNum.setText((amount > 0 ? "+ " : "- ")
                        + formatter.format(amount > 0 ? amount : Math.abs(amount)));
            }

            // A currency type other than 1, 2 or 3 leaves the unit text as the layout has it.
            switch (bean.getCurrencyType()) {
                case 1:
                    tvUnit.setText("元");
                    break;
                case 2:
                    tvUnit.setText("V钻");
                    break;
                case 3:
                    tvUnit.setText("V币");
                    break;
            }

            tvIncomeNum.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            // An empty or null order id or description leaves the layout's placeholder text in
            // place.
            String orderId = bean.getOrderId();
            if (!TextUtils.isEmpty(orderId)) {
                tvOrderNum.setText(orderId);
            }
            // Unlike the order id and description, the creation date is passed to DateUtil without
            // an emptiness check.
            tvTime.setText(DateUtil.incomeOrderTime(bean.getCreateDate()));
            String desc = bean.getDescription();
            if (!TextUtils.isEmpty(desc)) {
                tvEvent.setText(desc);
            }
        } else {
            ((TextView) view.findViewById(R.id.me_center_title)).setText(getString(R.string.income_payout_detail));
        }
    }

    /**
     * mCurrent is stored under the "type" key that onCreate reads. The bean must be Serializable
     * to go into the Bundle, and the same keys must stay in step with onCreate.
     */
    public static IncomeDetailFragment invokeIncomeDetailFragment(int mCurrent, InComeDetailRecordsBean bean) {
        IncomeDetailFragment fragment = new IncomeDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        bundle.putInt("type", mCurrent);
        fragment.setArguments(bundle);
        return fragment;
    }
}
