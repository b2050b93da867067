/*
 * Binds one income or spending record to a list row: description, time, a signed amount whose
 * color, size, precision and unit depend on the sign and currency type, and a flag view for some
 * positive orders. Child views are looked up once in onFinishInflate, so the row must be inflated
 * from a layout before getData is called. Only the three-argument getData does work. A tap on the
 * row pushes a detail fragment, built from the same record, into the activity's account container.
 */
package viva.reader.mine.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.mine.bean.InComeDetailRecordsBean;
import viva.reader.mine.fragment.IncomeDetailFragment;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class TemplateIncomeDetailView extends LinearLayout implements TopicFragmentData {
    /**
     * Kept for the click handler, which casts it to BaseFragmentActivity to reach the fragment
     * manager, so the row must live in such an activity.
     */
    private Context mContext;
    private TextView tvEvent,
            tvTime,
            tvInvalid,
            tvNum,
            tvUnit;

    public TemplateIncomeDetailView(Context context) {
        super(context);
        mContext = context;
    }

    public TemplateIncomeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TemplateIncomeDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview, where the view fields stay null.
        if (isInEditMode())
            return;
        initView();
    }

    private void initView() {
        tvEvent = (TextView) findViewById(R.id.tv_template_income_detail_event);
        tvTime = (TextView) findViewById(R.id.tv_template_income_detail_time);
        tvInvalid = (TextView) findViewById(R.id.tv_template_income_detail_invalid);
        tvNum = (TextView) findViewById(R.id.tv_template_income_detail_num);
        tvUnit = (TextView) findViewById(R.id.tv_template_income_detail_unit);
    }

    /**
     * Not used by this row; the overload does nothing.
     */
    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater li, String mPageFrom) {

    }

    @Override
    public void getData(Object data, final int pageType, int position) {
        // Null or any other object type leaves the row showing what it last held.
        if (data == null || !(data instanceof InComeDetailRecordsBean))
            return;
        final InComeDetailRecordsBean bean = (InComeDetailRecordsBean) data;
        String description = bean.getDescription();
        // An empty description leaves tvEvent's current text unchanged.
        if (!TextUtils.isEmpty(description)) {
            tvEvent.setText(description);
        }
        tvTime.setText(DateUtil.incomeOrderTime(bean.getCreateDate()));
        // Color and size below both test amount > 0, so a zero amount is styled like a debit:
        // grey, size 17 and a minus sign.
        double amount = Double.parseDouble(bean.getAmount());
        tvNum.setTextColor(getResources().getColor(amount > 0 ? R.color.color_00b602 : R.color.color_333333));
        tvNum.setTextSize(amount > 0 ? 18.0f : 17.0f);
        tvUnit.setTextColor(getResources().getColor(amount > 0 ? R.color.color_00b602 : R.color.color_333333));
        int currencyType = bean.getCurrencyType();
        // 1 = RMB, 2 = V diamond: always two decimals
        if (currencyType == 1 || currencyType == 2) {
            // Example: amount 12.5 shows as "+ 12.50" here, while the "#.##" pattern below gives
            // "+ 12.5", and -3 gives "- 3".
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            tvNum.setText(amount > 0 ? "+ " + decimalFormat.format(amount) : "- " + decimalFormat.format(Math.abs(amount)));
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            tvNum.setText(amount > 0 ? "+ " + decimalFormat.format(amount) : "- " + decimalFormat.format(Math.abs(amount)));
        }

        // Currency types other than 1, 2 and 3 leave the unit text as it was.
        switch (currencyType) {
            case 3:
                tvUnit.setText("V币");
                break;
            case 2:
                tvUnit.setText("V钻");
                break;
            case 1:
                tvUnit.setText("元");
                break;
            default:
                break;
        }

        int orderType = bean.getOrderType();
        // The flag shows only for currency types 1 or 2, order types 1 to 3 and a positive amount;
        // every other case sets GONE, so a reused row never keeps an earlier state.
        if (currencyType == 1 || currencyType == 2) {
            if ((orderType == 1
                            || orderType == 2
                            || orderType == 3) && amount > 0) {
                tvInvalid.setVisibility(View.VISIBLE);
            } else {
                tvInvalid.setVisibility(View.GONE);
            }
        } else {
            tvInvalid.setVisibility(View.GONE);
        }

        // Set again on every bind, replacing the previous listener, so a reused row opens the
        // record it currently shows; pageType and bean are final so the listener can capture them.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.addFrament(R.id.account_content,
                        ((BaseFragmentActivity) mContext).getSupportFragmentManager(),
                        IncomeDetailFragment.invokeIncomeDetailFragment(pageType, bean), true);
            }
        });
    }

    @Override
    public void getData(Object data, ArticleCommentBar bar, XListView listView, int pageType, int from, boolean action, int commentFrom, int sceneType) {

    }

}
