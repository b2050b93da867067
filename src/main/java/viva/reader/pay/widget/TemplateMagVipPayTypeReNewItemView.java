/*
 * Shows the current auto-renew VIP package, with its name, duration, price in money or V-diamonds,
 * end time and payment method. Each constructor inflates mag_vip_pay_type_renew and hides the
 * cancel text. setData fills the fields and wires that cancel text to open a RoundCornerDialog.
 */
package viva.reader.pay.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.fragment.me.data.VipPrice;
import viva.reader.pay.PayConfig;
import viva.reader.pay.fragment.RoundCornerDialog;
import viva.reader.util.StringUtil;

public class TemplateMagVipPayTypeReNewItemView extends LinearLayout {

    private TextView renewTitle;
    private TextView renewTitleTime;
    private TextView priceText;
    private TextView payFunction;
    /**
     * Starts hidden. Its click listener is set in setData, but it only becomes tappable if
     * something makes it visible.
     */
    private TextView cancle;
    private TextView time;

    public TemplateMagVipPayTypeReNewItemView(Context context) {
        super(context);
        initView();
    }

    public TemplateMagVipPayTypeReNewItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TemplateMagVipPayTypeReNewItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent and added as the only child after clearing the container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mag_vip_pay_type_renew, null, false);
        renewTitle = (TextView) view.findViewById(R.id.mag_vip_day_type_renew_title);
        renewTitleTime = (TextView) view.findViewById(R.id.mag_vip_day_type_renew_title_time);
        priceText = (TextView) view.findViewById(R.id.mag_vip_day_type_renew_desc2);
        payFunction = (TextView) view.findViewById(R.id.mag_vip_day_type_renew_payfunction);
        cancle = (TextView) view.findViewById(R.id.mag_vip_day_type_renew_cancle);
        cancle.setVisibility(GONE);
        time = (TextView) view.findViewById(R.id.mag_vip_day_type_renew_time);
        this.removeAllViews();
        this.addView(view);
    }

    //1：金额，其他：V钻
    public void setData(VipPrice vipPrice, int dataType, String endTime, int payfunction) {

        // vipPrice must be non-null, because its fields are read without a check. Empty fields
        // keep their space (INVISIBLE), except a zero duration, which removes the time line
        // (GONE).
        if (!StringUtil.isEmpty(vipPrice.name)) {
            renewTitle.setText(vipPrice.name);
            renewTitle.setVisibility(VISIBLE);
        } else {
            renewTitle.setVisibility(INVISIBLE);
        }
        if (vipPrice.days != 0) {
            if (vipPrice.addDays != 0) {
                renewTitleTime.setText(String.format(getResources().getString(R.string.mag_vip_pay_days_add_days), String.valueOf(vipPrice.days), String.valueOf(vipPrice.addDays)));
            } else {
                renewTitleTime.setText(String.format(getResources().getString(R.string.mag_vip_pay_days), String.valueOf(vipPrice.days)));
            }
        } else {
            renewTitleTime.setVisibility(GONE);
        }
        // dataType 1 shows the money price, for example "18" becomes "18元". Any other value shows
        // priceVz with "V钻".
        if (dataType == 1) {
            if (!StringUtil.isEmpty(vipPrice.price)) {
                priceText.setText(vipPrice.price + "元");
            } else {
                priceText.setVisibility(INVISIBLE);
            }
        } else {
            if (!StringUtil.isEmpty(vipPrice.priceVz)) {
                priceText.setText(vipPrice.priceVz + "V钻");
            } else {
                priceText.setVisibility(INVISIBLE);
            }
        }

        if (!StringUtil.isEmpty(endTime)) {
            time.setText(endTime);
        } else {
            time.setVisibility(INVISIBLE);
        }
        // The payment method code is turned into display text by PayConfig.
        payFunction.setText(PayConfig.getTextPayFunction(payfunction));
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RoundCornerDialog roundCornerDialog = RoundCornerDialog.newInstance();
                // Casts the context to FragmentActivity to reach its fragment manager, so this
                // view must be hosted in one.
                roundCornerDialog.showView(((FragmentActivity) getContext()).getSupportFragmentManager(), RoundCornerDialog.MAG_VIP_CANCLE_RENEW_PRICE, -1, null, null);
            }
        });
    }

}
