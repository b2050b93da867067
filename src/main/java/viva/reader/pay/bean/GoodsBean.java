/*
 * Serializable value holder for one purchase: which goods is bought, how it is paid, what income
 * it yields, and any order discount or coupon. Its constructors each fill a different subset of
 * fields, and every field a constructor skips keeps its Java default, null or zero, until a setter
 * changes it. The int constants are goods type codes compared against goodstype. The string
 * constants are keys whose text equals the lowercased name of the matching field.
 */
package viva.reader.pay.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable{
    //商品类型 1:文章, 2:杂志, 4:视频, 18:直播,
    // 20:记录集,34:VIP会员 38:PHB活动报名 39:PHB活动门票 42:课程
    public final static int ARTICLE_GOODS_TYPE = 1;
    public final static int MAG_GOODS_TYPE = 2;
    public final static int ARTICLE_VIDEO_GOODS_TYPE = 4;
    public final static int LIVE_VIDEO_GOODS_TYPE = 18;
    public final static int RECORDSET_GOODS_TYPE = 20;
    public final static int VIP_GOODS_TYPE = 34;
    public final static int PHB_SIGNUP_GOODS_TYPE = 38;
    public final static int PHB_BUY_TICKET_GOODS_TYPE = 39;
    /**
     * Both course constants hold 42, matching the single course code in the list above.
     */
    public final static int CLASS_ONLINE_GOORS_TYPE = 42;
    public final static int CLASS_RECORD_GOODS_TYPE = 42;

    /**
     * Each key is the lowercased field name, for example PAYMENT_VZ_AMOUNT for paymentVzAmount. No
     * keys are defined for title, cover or description.
     */
    public final static String GOODS_TYPE = "goodstype";
    public final static String GOODS_ID = "goodsid";
    public final static String PAYMENT_TYPE = "paymenttype";
    public final static String PAYMENT_AMOUNT = "paymentamount";
    public final static String PAYMENT_CURRENCY_TYPE = "paymentcurrencytype";
    public final static String PAYMENT_VZ_AMOUNT = "paymentvzamount";
    public final static String INCOME_TYPE = "incometype";
    public final static String INCOME_AMOUNT = "incomeamount";
    public final static String SELL_USERID = "selluserid";
    public final static String CURRENCY_TYPE = "currencytype";
    public final static String ORDER_DISCOUNT_CURRENT_TYPE = "orderdiscountcurrencytype";
    public final static String ORDER_DISCOUNT_AMOUNT = "orderdiscountamount";
    public final static String COUPON_ID = "couponid";

    private String goodsid; //商品ID
    private int goodstype;//商品类型
    private String goodsTitle;//商品标题
    private String coverImage;//封面
    private String goodsDes;//商品描述
    private int paymenttype;//支付方式
    /**
     * Amounts are doubles, so fractional values such as 0.5 are kept as given.
     */
    private double paymentamount;//支付金额
    private double paymentVzAmount; //支付V币
    private long selluserid;//商品持有者ID
    private int currencytype;//币种
    private int incometype; //收益类型
    private double incomeamount; //收益金额
    private int paymentcurrencytype;// 支付币种
    /**
     * Unlike the payment amounts, the discount currency type and amount are stored as strings.
     */
    private String orderdiscountcurrencytype;
    private String orderdiscountamount;
    private String couponid;//优惠券ID

    /**
     * No-argument form leaves every field at null or zero for setters to fill.
     */
    public GoodsBean(){
        super();
    }

    /**
     * Display form: goods, title, cover, description, payment including the VZ amount, seller and
     * currency. Income, discount and coupon fields stay unset.
     */
    public GoodsBean(String goodsid,int goodstype,String goodsTitle,String coverImage,String goodsDes,int paymenttype,double paymentamount,double paymentVzAmount,long selluserid,int currencytype){
        super();
        this.goodsid = goodsid;
        this.goodstype = goodstype;
        this.goodsTitle = goodsTitle;
        this.coverImage = coverImage;
        this.goodsDes = goodsDes;
        this.paymenttype = paymenttype;
        this.paymentamount = paymentamount;
        this.paymentVzAmount = paymentVzAmount;
        this.selluserid = selluserid;
        this.currencytype = currencytype;
    }
    /**
     * Same as the display form but without cover image or VZ amount, which stay null and 0.
     */
    public GoodsBean(String goodsid,int goodstype,String goodsTitle,String goodsDes,int paymenttype,double paymentamount,long selluserid,int currencytype){
        super();
        this.goodsid = goodsid;
        this.goodstype = goodstype;
        this.goodsTitle = goodsTitle;
        this.goodsDes = goodsDes;
        this.paymenttype = paymenttype;
        this.paymentamount = paymentamount;
        this.selluserid = selluserid;
        this.currencytype = currencytype;
    }
    /**
     * Minimal order form with goods id and type, payment, seller and currency only.
     */
    public GoodsBean(String goodsid,int goodstype,int paymenttype,double paymentamount,long selluserid,int currencytype){
        super();
        this.goodsid = goodsid;
        this.goodstype = goodstype;
        this.paymenttype = paymenttype;
        this.paymentamount = paymentamount;
        this.selluserid = selluserid;
        this.currencytype = currencytype;
    }

    /**
     * Minimal order form plus the order discount currency, discount amount and coupon id.
     */
    public GoodsBean(String goodsid, int goodstype, int paymenttype, double paymentamount, long selluserid, int currencytype,
                     String orderdiscountcurrencytype, String orderdiscountamount, String couponid) {
        super();
        this.goodsid = goodsid;
        this.goodstype = goodstype;
        this.paymenttype = paymenttype;
        this.paymentamount = paymentamount;
        this.selluserid = selluserid;
        this.currencytype = currencytype;
        this.orderdiscountcurrencytype = orderdiscountcurrencytype;
        this.orderdiscountamount = orderdiscountamount;
        this.couponid = couponid;
    }

    /**
     * Sets only payment and income fields, so goodsid is null and goodstype is 0 after this
     * constructor.
     */
    public GoodsBean(int paymenttype, double paymentamount, int incometype, double incomeamount,
                     int paymentcurrencytype) {
        super();
        this.paymenttype = paymenttype;
        this.paymentamount = paymentamount;
        this.incometype = incometype;
        this.incomeamount = incomeamount;
        this.paymentcurrencytype = paymentcurrencytype;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public int getGoodstype() {
        return goodstype;
    }

    public void setGoodstype(int goodstype) {
        this.goodstype = goodstype;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getGoodsDes() {
        return goodsDes;
    }

    public void setGoodsDes(String goodsDes) {
        this.goodsDes = goodsDes;
    }

    public int getPaymenttype() {
        return paymenttype;
    }

    public void setPaymenttype(int paymenttype) {
        this.paymenttype = paymenttype;
    }

    public double getPaymentamount() {
        return paymentamount;
    }

    public void setPaymentamount(double paymentamount) {
        this.paymentamount = paymentamount;
    }

    public long getSelluserid() {
        return selluserid;
    }

    public void setSelluserid(long selluserid) {
        this.selluserid = selluserid;
    }
    public int getCurrencytype() {
        return currencytype;
    }

    public void setCurrencytype(int currencytype) {
        this.currencytype = currencytype;
    }

    /**
     * Only the payment and income constructor or the setter gives this a non-zero value.
     */
    public int getIncometype() {
        return incometype;
    }

    public void setIncometype(int incometype) {
        this.incometype = incometype;
    }

    public double getIncomeamount() {
        return incomeamount;
    }

    public void setIncomeamount(double incomeamount) {
        this.incomeamount = incomeamount;
    }

    public int getPaymentcurrencytype() {
        return paymentcurrencytype;
    }

    public void setPaymentcurrencytype(int paymentcurrencytype) {
        this.paymentcurrencytype = paymentcurrencytype;
    }

    /**
     * Only the first display constructor or the setter sets this. Every other constructor leaves
     * it at 0.
     */
    public double getPaymentVzAmount() {
        return paymentVzAmount;
    }

    public void setPaymentVzAmount(double paymentVzAmount) {
        this.paymentVzAmount = paymentVzAmount;
    }

    public String getOrderdiscountcurrencytype() {
        return orderdiscountcurrencytype;
    }

    public void setOrderdiscountcurrencytype(String orderdiscountcurrencytype) {
        this.orderdiscountcurrencytype = orderdiscountcurrencytype;
    }

    /**
     * Null unless the discount constructor or the setter supplied it.
     */
    public String getOrderdiscountamount() {
        return orderdiscountamount;
    }

    public void setOrderdiscountamount(String orderdiscountamount) {
        this.orderdiscountamount = orderdiscountamount;
    }

    /**
     * Null unless the discount constructor or the setter supplied it.
     */
    public String getCouponid() {
        return couponid;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }
}
