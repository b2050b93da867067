/*
 * Shows one magazine VIP purchase option, filled in from a MagVipPayFunction. Each constructor
 * inflates the mag_vip_pay_type layout and adds it as the only child. setData fills the title,
 * duration, descriptions, current and struck-through original price, ad text and recommend badge,
 * and it stores the option's index. The caller reads that index back with getIndex and marks the
 * chosen option with setmCheck.
 */
package viva.reader.pay.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.pay.bean.MagVipPayFunction;
import viva.reader.util.StringUtil;

public class TemplateMagVipPayTypeItemView extends LinearLayout {

    private RelativeLayout mag_vip_day_type_layout;
    private TextView title;
    private TextView time;
    private TextView desc;
    private TextView desc2;
    private TextView price;
    private ImageView tuijianImg;//推荐图
    private TextView yuan;
    private TextView origPrice;
    private TextView actionTime;
    /**
     * Position of this option, set by setData and returned by getIndex.
     */
    private int index;

    public TemplateMagVipPayTypeItemView(Context context) {
        super(context);
        initView();
    }

    public TemplateMagVipPayTypeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TemplateMagVipPayTypeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent, then placed as the sole child after clearing any existing
        // children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mag_vip_pay_type, null, false);
        mag_vip_day_type_layout = (RelativeLayout) view.findViewById(R.id.mag_vip_day_type_layout);
        title = (TextView) view.findViewById(R.id.mag_vip_day_type_title);
        time = (TextView) view.findViewById(R.id.mag_vip_day_type_time);
        desc = (TextView) view.findViewById(R.id.mag_vip_day_type_desc);
        desc2 = (TextView) view.findViewById(R.id.mag_vip_day_type_desc2);
        price = (TextView) view.findViewById(R.id.mag_vip_day_type_price);
        tuijianImg = (ImageView) view.findViewById(R.id.mag_vip_day_type_tuijian);
        yuan = (TextView) view.findViewById(R.id.mag_vip_day_type_price_yuan);
        origPrice = (TextView) view.findViewById(R.id.mag_vip_day_type_origprice);
        actionTime = (TextView) view.findViewById(R.id.mag_vip_day_type_action_time);
        this.removeAllViews();
        this.addView(view);
    }

    public void setData(MagVipPayFunction magVipPayFunction, int index) {

        // A null option leaves the view unchanged.
        if (magVipPayFunction == null) return;

        if (!StringUtil.isEmpty(magVipPayFunction.name)) {
            title.setText(magVipPayFunction.name);
        } else {
            title.setText("");
        }
        // A duration of 0 hides the time line. If extra days exist, both counts go into the
        // format, for example days 30 and addDays 5 pass "30" and "5".
        if (magVipPayFunction.days != 0) {
            if (magVipPayFunction.addDays != 0) {
                time.setText(String.format(getResources().getString(R.string.mag_vip_pay_days_add_days), String.valueOf(magVipPayFunction.days), String.valueOf(magVipPayFunction.addDays)));
            } else {
                time.setText(String.format(getResources().getString(R.string.mag_vip_pay_days), String.valueOf(magVipPayFunction.days)));
            }
        } else {
            // Views hidden here are never made visible again by setData.
            time.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(magVipPayFunction.description)) {
            desc.setText(magVipPayFunction.description);
        } else {
            desc.setText("");
        }
        // Extra V-diamond count appears only when non-zero; otherwise the second description is
        // cleared.
        if (magVipPayFunction.addVz != 0) {
            desc2.setText(String.format(getResources().getString(R.string.mag_vip_pay_add_vz), String.valueOf(magVipPayFunction.addVz)));
        } else {
            desc2.setText("");
        }
        // Price and its "元" unit are hidden together when no price is given.
        if (!StringUtil.isEmpty(magVipPayFunction.price)) {
            price.setText(magVipPayFunction.price);
            yuan.setText("元");
        } else {
            price.setVisibility(View.GONE);
            yuan.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(magVipPayFunction.origPrice)) {
            // The original price plus "元" is struck through across its full length.
            SpannableString spannableString = new SpannableString(magVipPayFunction.origPrice + "元");
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length()
                    , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            origPrice.setText(spannableString);
        } else {
            origPrice.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(magVipPayFunction.adText)) {
            actionTime.setText(magVipPayFunction.adText);
        } else {
            actionTime.setVisibility(View.GONE);
        }
        // Only member type "Y" shows the recommend badge. "LM", "M" and "S" hide it, and any other
        // value leaves its visibility as it was.
        if ("LM".equals(magVipPayFunction.memberType)) {
            tuijianImg.setVisibility(View.GONE);
        } else if ("M".equals(magVipPayFunction.memberType)) {
            tuijianImg.setVisibility(View.GONE);
        } else if ("S".equals(magVipPayFunction.memberType)) {
            tuijianImg.setVisibility(View.GONE);
        } else if ("Y".equals(magVipPayFunction.memberType)) {
            tuijianImg.setVisibility(View.VISIBLE);
        }
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Marks this option chosen by setting the selected state on the inner layout; before inflation
     * it does nothing.
     */
    public void setmCheck(boolean select){
        if(mag_vip_day_type_layout != null){
            mag_vip_day_type_layout.setSelected(select);
        }

    }

}
