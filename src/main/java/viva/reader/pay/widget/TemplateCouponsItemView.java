/*
 * Shows one coupon card, filled in from a CouponsBean, and opens the place where that coupon can
 * be spent when the user taps it. Its child views are looked up after XML inflation, and getData
 * must be called after that to bind a coupon. getData sets the validity styling and buttons first.
 * Then setCouponsInfoView picks the texts and a numeric couponsType from the coupon's type and
 * useLimit, and setValidDateView fills the date range. The click handler passes that couponsType,
 * together with the bound bean, to invoke, which starts a home tab, a record set screen or a web
 * page.
 */
package viva.reader.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.home.TabHome;
import viva.reader.pay.activity.FreeCouponsActivity;
import viva.reader.pay.activity.MagazinePayActivity;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;

/**
 * @Description: 优惠券模板显示处理控件
 */

public class TemplateCouponsItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Chooses which price text size applies when the price string is longer than four characters.
     */
    public static final int TEMPLATE_TYPE_NORMAL_LAYOUT = 0; //正常模板布局
    public static final int TEMPLATE_TYPE_SMALL_LAYOUT = 1; //小型模板布局

    /**
     * Every child view field stays null until onFinishInflate runs, so the view must come from XML
     * that contains these ids before getData or setContainerbg is used.
     */
    private RelativeLayout container;
    private TextView coupons_purpose_tv;
    private TextView coupons_price_tv;
    private TextView coupons_left_unit_tv;
    private TextView coupons_right_unit_tv;
    private TextView coupons_name_tv;
    private TextView coupons_desc_tv;
    private TextView coupons_valid_date_tv;
    private TextView coupons_valid_date_hint_tv;
    private ImageView coupons_to_use_btn;
    private ImageView coupons_check_btn;
    private ImageView coupons_invalid_tag;

    /**
     * Last bound coupon, read by the click handler; getData replaces it on every bind.
     */
    private CouponsBean couponsBean;
    /**
     * desc and purpose keep the texts of the last bound coupon until a branch of
     * setCouponsInfoView overwrites them.
     */
    private String desc = "";
    private String purpose = "";
    private String couponsPrice = "0.00";
    /**
     * Route code used by invoke: 1 all magazines, 2 one magazine, 3 all courses, 4 one course, 5
     * all categories.
     */
    private int couponsType;

    //标识优惠券是否有效
    private boolean isValid;

    //标识模板类型（目前从外部传递是服务于哪个列表）
    private int templateType;

    public TemplateCouponsItemView(Context context) {
        super(context);
    }

    public TemplateCouponsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TemplateCouponsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Looks up the children only after inflation has added them, and skips this in the layout
     * editor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.isInEditMode()) {
            return;
        }
        initView();
    }

    private void initView() {
        container = (RelativeLayout) findViewById(R.id.container);
        coupons_purpose_tv = (TextView) findViewById(R.id.coupons_purpose_tv);
        coupons_price_tv = (TextView) findViewById(R.id.coupons_price_tv);
        coupons_left_unit_tv = (TextView) findViewById(R.id.coupons_left_unit_tv);
        coupons_right_unit_tv = (TextView) findViewById(R.id.coupons_right_unit_tv);
        coupons_name_tv = (TextView) findViewById(R.id.coupons_name_tv);
        coupons_desc_tv = (TextView) findViewById(R.id.coupons_desc_tv);
        coupons_valid_date_tv = (TextView) findViewById(R.id.coupons_valid_date_tv);
        coupons_valid_date_hint_tv = (TextView) findViewById(R.id.coupons_valid_date_hint_tv);
        coupons_to_use_btn = (ImageView) findViewById(R.id.coupons_to_use_btn);
        coupons_check_btn = (ImageView) findViewById(R.id.coupons_check_btn);
        coupons_invalid_tag = (ImageView) findViewById(R.id.coupons_invalid_tag);
    }

    /**
     * Binds a coupon; any data that is not a CouponsBean, or is null, is ignored and leaves the
     * previous content in place. With isHasHistoryData set, the row is always treated as usable
     * (this.isValid = true) and only the fade marks the caller's invalid state; otherwise the
     * caller's isValid decides directly.
     */
    public void getData(Object data, boolean isValid, int templateType, int groupPosition, boolean isHasHistoryData) {
        if (data != null && data instanceof CouponsBean) {
            couponsBean = (CouponsBean) data;
            this.templateType = templateType;
            container.setAlpha(1F);
            if (isHasHistoryData) {
                if (!isValid) {
                    // Only invalid coupons with history data are faded; every bind first restores
                    // full alpha.
                    container.setAlpha(0.4F);
                }
                this.isValid = true;
            } else {
                this.isValid = isValid;
            }

            // Disabled children let state-aware resources show the invalid look.
            container.setEnabled(this.isValid);
            coupons_purpose_tv.setEnabled(this.isValid);
            coupons_price_tv.setEnabled(this.isValid);
            coupons_left_unit_tv.setEnabled(this.isValid);
            coupons_right_unit_tv.setEnabled(this.isValid);
            coupons_name_tv.setEnabled(this.isValid);
            coupons_valid_date_hint_tv.setEnabled(this.isValid);

            //存在可用前提下，使用和查看按钮存在的情况
            if (this.isValid) {
                // Inside a MagazinePayActivity the row is a selectable coupon, and the check mark
                // follows the caller's isValid instead of this.isValid. For a faded history row
                // there, the row shows neither button nor the invalid tag. Other screens get a use
                // button that runs onClick.
                if (getContext() instanceof MagazinePayActivity) {
                    //选择优惠券处理逻辑
                    coupons_check_btn.setVisibility(isValid ? VISIBLE : GONE);
                    coupons_to_use_btn.setVisibility(GONE);
                    coupons_check_btn.setSelected(couponsBean.isSelected());
                } else {
                    //非选择优惠券处理逻辑（可看可用逻辑）
                    coupons_check_btn.setVisibility(GONE);
                    coupons_to_use_btn.setVisibility(VISIBLE);
                    coupons_to_use_btn.setOnClickListener(this);
                }
                coupons_invalid_tag.setVisibility(GONE); //优惠券可用前提下无效标记不显示
            } else {
                // Unusable coupons show only the invalid tag and have no action button.
                coupons_check_btn.setVisibility(GONE);
                coupons_to_use_btn.setVisibility(GONE);
                coupons_invalid_tag.setVisibility(VISIBLE);
            }

            // Text is filled after the buttons, because setCouponsInfoView may change the
            // visibility of the purpose and description views again.
            setCouponsInfoView();
            setValidDateView();
        }


    }


    /**
     * 处理优惠券基本信息
     */
    private void setCouponsInfoView() {
        // type selects the price form: "quota" and "full" show an amount with the left unit, and
        // "discount" shows a rate with the right unit. useLimit selects the scope texts and
        // couponsType.
        String type = couponsBean.getType();
        String useLimit = couponsBean.getUseLimit();
        // Scales a discount fraction to the displayed rate, for example 0.85 × 10 = 8.5.
        double couponsPriceFactor = 10.0;

        // A quota coupon whose useLimit matches none of the four scopes keeps the purpose, desc
        // and couponsType of the previous bind.
        if (StringUtil.strEquals(type, "quota")) {
            if (StringUtil.strEquals(useLimit, "courseAll")) {
                setAllCourseShowAndType();
            } else if (StringUtil.strEquals(useLimit, "magzAll")) {
                setAllMagShowAndType();
            } else if (StringUtil.strEquals(useLimit, "course")) {
                setAppointCourseShowAndType();
            } else if (StringUtil.strEquals(useLimit, "magz")) {
                setAppointMagShowAndType();
            }
            coupons_left_unit_tv.setVisibility(VISIBLE);
            coupons_right_unit_tv.setVisibility(GONE);
            coupons_purpose_tv.setVisibility(VISIBLE);
            coupons_desc_tv.setVisibility(VISIBLE);

            // The amount comes from getDiscountAmount here and in the "full" branch.
            couponsPrice = StringUtil.doubleToString(couponsBean.getDiscountAmount());
        } else if (StringUtil.strEquals(type, "full")) {
            if (StringUtil.strEquals(useLimit, "courseAll")) {
                setAllCourseShowAndType();
            } else if (StringUtil.strEquals(useLimit, "course")) {
                setAppointCourseShowAndType();
                coupons_desc_tv.setVisibility(VISIBLE);
            } else if (StringUtil.strEquals(useLimit, "magzAll")) {
                setAllMagShowAndType();
            } else if (StringUtil.strEquals(useLimit, "magz")) {
                setAppointMagShowAndType();
                coupons_desc_tv.setVisibility(VISIBLE);
            } else {
                //全品类优惠（目前属于view中没有，实际数据有的情况）
                coupons_desc_tv.setVisibility(INVISIBLE);
                this.couponsType = 5;
            }
            coupons_left_unit_tv.setVisibility(VISIBLE);
            coupons_right_unit_tv.setVisibility(GONE);
            coupons_purpose_tv.setVisibility(VISIBLE);

            String amountLimit = couponsBean.getAmountLimit();
            amountLimit = StringUtil.isEmpty(amountLimit) ? "" : amountLimit;
            // The purpose text becomes the spend threshold and replaces the scope text set just
            // above. A missing threshold is passed as "" to the format.
            purpose = getContext().getString(R.string.full_mark_user_str, amountLimit);
            couponsPrice = StringUtil.doubleToString(couponsBean.getDiscountAmount());

        } else if (StringUtil.strEquals(type, "discount")) {
            if (StringUtil.strEquals(useLimit, "courseAll")) {
                setAllCourseShowAndType();
            } else if (StringUtil.strEquals(useLimit, "course")) {
                setAppointCourseShowAndType();
                coupons_purpose_tv.setVisibility(VISIBLE);
                coupons_desc_tv.setVisibility(VISIBLE);
            } else if (StringUtil.strEquals(useLimit, "magzAll")) {
                setAllMagShowAndType();
            } else if (StringUtil.strEquals(useLimit, "magz")) {
                setAppointMagShowAndType();
                coupons_purpose_tv.setVisibility(VISIBLE);
                coupons_desc_tv.setVisibility(VISIBLE);
            } else {
                //折扣优惠全品类（针对vz和bu代金券一样）
                coupons_purpose_tv.setVisibility(GONE);
                coupons_desc_tv.setVisibility(INVISIBLE);
                this.couponsType = 5;
            }
            coupons_left_unit_tv.setVisibility(GONE);
            coupons_right_unit_tv.setVisibility(VISIBLE);

            // A discount value that cannot be parsed goes through AndroidUtil.parseDouble before
            // scaling. The result is formatted to one decimal place.
            couponsPrice = StringUtil.doubleToOneDecimalString(
                    AndroidUtil.parseDouble(couponsBean.getDiscount()) * couponsPriceFactor);
        }
        //额外处理代金金额值的显示逻辑
        if (couponsPrice.length() > 4) {
            switch (templateType) {
                case TEMPLATE_TYPE_NORMAL_LAYOUT:
                    coupons_price_tv.setTextSize((float) 24.0);
                    break;
                case TEMPLATE_TYPE_SMALL_LAYOUT:
                    coupons_price_tv.setTextSize((float) 19.2);
                    break;
            }
        }

        String name = couponsBean.getName();
        ViewSetDataUtil.setTextViewData(coupons_name_tv, name, "");
        // Falls back to "0.00" when the price text is empty.
        ViewSetDataUtil.setTextViewData(coupons_price_tv, couponsPrice, "0.00");
        ViewSetDataUtil.setTextViewData(coupons_purpose_tv, purpose, "");
        ViewSetDataUtil.setTextViewData(coupons_desc_tv, desc, "");

    }


    /**
     * Each scope helper sets purpose, desc and couponsType together, so the later setTextViewData
     * calls and the click route stay in step.
     */
    private void setAllCourseShowAndType() {
        purpose = getContext().getString(R.string.all_course_str);
        desc = getContext().getString(R.string.course_general_str);
        couponsType = 3;
    }

    private void setAllMagShowAndType() {
        purpose = getContext().getString(R.string.all_mag_str);
        desc = getContext().getString(R.string.mag_general_str);
        couponsType = 1;
    }

    /**
     * The course name is put into the description, and a missing name becomes "". couponsType 4
     * sends a click to the coupon's URL.
     */
    private void setAppointCourseShowAndType() {
        purpose = getContext().getString(R.string.appoint_course_str);
        String objName = couponsBean.getObjName();
        objName = StringUtil.isEmpty(objName) == true ? "" : objName;
        desc = getContext().getString(R.string.purchase_course_use_str, objName);
        couponsType = 4;
    }


    /**
     * couponsType 2 sends a click to the record set screen for the coupon's object id.
     */
    private void setAppointMagShowAndType() {
        purpose = getContext().getString(R.string.appoint_mag_str);
        String objName = couponsBean.getObjName();
        objName = StringUtil.isEmpty(objName) == true ? "" : objName;
        desc = getContext().getString(R.string.purchase_mag_use_str, objName);
        couponsType = 2;
    }


    /**
     * 优惠券有效期设置
     */
    private void setValidDateView() {
        // Shows "start-end" built from the formatted use dates.
        String useStartDate = DateUtil.formatCouponsDate(couponsBean.getUseStartDate());
        String useEndDate = DateUtil.formatCouponsDate(couponsBean.getUseEndDate());
        String validDate = useStartDate + "-" + useEndDate;
        ViewSetDataUtil.setTextViewData(coupons_valid_date_tv, validDate, "");
        String formatHint = new String();

        // Only the "theDay" date type gets the today-only hint; every other type clears the hint
        // to an empty string.
        String useDateType = couponsBean.getUseDateType();
        if (StringUtil.strEquals(useDateType, "theDay")) {
            String hintStr = "(限今日)";
            formatHint = hintStr;
        }
        ViewSetDataUtil.setTextViewData(coupons_valid_date_hint_tv, formatHint, "");
    }

    /**
     * Does nothing before inflation, because container is null until then.
     */
    public void setContainerbg(int resID){
        if(container != null)
        {
            container.setBackgroundResource(resID);
        }
    }

    /**
     * The use button's listener is dropped on detach and set again on attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(coupons_to_use_btn != null)
        {
            coupons_to_use_btn.setOnClickListener(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(coupons_to_use_btn != null)
        {
            coupons_to_use_btn.setOnClickListener(this);
        }
    }

    /**
     * After starting the target screen, a FreeCouponsActivity host is closed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupons_to_use_btn://点击使用
                invoke(couponsType, getContext(), couponsBean);
                if (getContext() instanceof FreeCouponsActivity) {
                    ((FreeCouponsActivity) getContext()).finish();
                }
                break;
        }
    }

    /**
     * @param couponsType
     * @param context
     * @param couponsBean
     * @Description: 优惠券跳转处理
     */
    private static void invoke(int couponsType, Context context, final CouponsBean couponsBean) {
        // Codes 1 and 3/5 open the home screen with tab 0 and tab 1. Codes 2/6 open a record set
        // for the object id, and 4/7 open the object URL, with "" if it is missing. Any other code
        // does nothing.
        if (couponsBean == null) {
            return;
        }
        switch (couponsType) {
            case 1: {
                TabHome.startFunctionSingTopHome(context, 0);
            }
            break;
            case 2:
            case 6: {
                RecordSetActivity.invoke(context,
                        new RecordInovkeBean(couponsBean.getObjId(), 2, false));
            }
            break;
            case 4:
            case 7: {
                String objUrl = couponsBean.getObjUrl();
                objUrl = StringUtil.isEmpty(objUrl) == true ? "" : objUrl;
                WebActivity.invoke(context, objUrl, null);
            }
            break;
            case 3:
            case 5:{
                TabHome.startFunctionSingTopHome(context, 1);
            }
            break;
        }
    }
}
