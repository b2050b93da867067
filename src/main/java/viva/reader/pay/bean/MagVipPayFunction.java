package viva.reader.pay.bean;

import java.io.Serializable;

/**
 * Serializable description of one membership purchase option. memberType starts as LM, and every
 * other field starts at zero or null until set.
 */
public class MagVipPayFunction implements Serializable {
    public int id;//ID
    public String memberType = "LM";//会员类型
    public int payType;//支付周期类型
    public String name;
    public int days;
    public String description;
    public String price;
    public String origPrice;
    public String priceVz;
    public String adText;
    public int addDays;
    public int addVz;
}
