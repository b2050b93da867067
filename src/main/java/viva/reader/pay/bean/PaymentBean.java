/*
 * Holds one price option as whole int amounts in three currencies, plus a flag marking whether it
 * is chosen. Unlike the other beans here, it does not implement Serializable.
 */
package viva.reader.pay.bean;

public class PaymentBean {
    private int vbPrice;//vb价格
    private int vzPrice;//vz价格
    private int rmbPrice;//rmb价格
    /**
     * False by default, so a new option starts unselected.
     */
    private boolean isSelected;//是否选中

    public int getVbPrice() {
        return vbPrice;
    }

    public void setVbPrice(int vbPrice) {
        this.vbPrice = vbPrice;
    }

    public int getVzPrice() {
        return vzPrice;
    }

    public void setVzPrice(int vzPrice) {
        this.vzPrice = vzPrice;
    }

    public int getRmbPrice() {
        return rmbPrice;
    }

    public void setRmbPrice(int rmbPrice) {
        this.rmbPrice = rmbPrice;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
