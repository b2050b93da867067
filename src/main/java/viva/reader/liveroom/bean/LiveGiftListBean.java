/*
 * Serializable result of a gift-list request: the gifts, the user's remaining balances in two
 * currencies, a zip archive URL with its md5 string, and a creation time. The balances use
 * different types, a double for vz and an int for vb, so callers must not treat them alike. All
 * fields are plain get/set pairs with no checks.
 */
package viva.reader.liveroom.bean;

import java.io.Serializable;
import java.util.List;

public class LiveGiftListBean implements Serializable {
    private List<LiveGiftBean> data;
    private double vz; // 用户剩余紫钻
    private int vb; // 用户剩余vb
    private String zipmd5;
    private String zipUrl;
    private long createTime;

    public double getVz() {
        return vz;
    }

    public void setVz(double vz) {
        this.vz = vz;
    }

    public int getVb() {
        return vb;
    }

    public void setVb(int vb) {
        this.vb = vb;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getZipmd5() {
        return zipmd5;
    }

    public void setZipmd5(String zipmd5) {
        this.zipmd5 = zipmd5;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public List<LiveGiftBean> getData() {
        return data;
    }

    public void setData(List<LiveGiftBean> data) {
        this.data = data;
    }
}
