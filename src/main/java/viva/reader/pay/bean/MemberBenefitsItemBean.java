/*
 * Serializable display item for one member benefit, made of a title, a description and three int
 * ids.
 */
package viva.reader.pay.bean;

import java.io.Serializable;

public class MemberBenefitsItemBean implements Serializable {
    public int logoId;
    public int imgId;
    public int bgId;
    public String title;
    public String desc;
    /**
     * Arguments arrive in the order title, desc, logo, background, image, which differs from the
     * field order.
     */
    public MemberBenefitsItemBean(String title, String desc, int logoId, int bgId, int imgId) {
        this.title = title;
        this.desc = desc;
        this.logoId = logoId;
        this.bgId = bgId;
        this.imgId = imgId;
    }
}
