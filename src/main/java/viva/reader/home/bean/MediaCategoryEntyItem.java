/*
 * Serializable item of a media category list: cp id, name, description, logo, background, owner
 * uid, reader count, user type, subscription flag and parent data. The name, description and logo
 * getters return an empty string for null, so views can bind them without checks; the other
 * getters return fields as stored.
 */
package viva.reader.home.bean;

import java.io.Serializable;

public class MediaCategoryEntyItem implements Serializable {
    private long cpid;
    private String name;
    private String desc;
    private String logo;
    private String background;
    private int original;
    private long uid;
    private int readerCount;
    private int userType;

    /**
     * Public and read or written directly; it has no accessor.
     */
    public String parentName;

    private int subscribed;

    private int parentId;

    /**
     * Public and starting true, so an item shows a divider unless this flag is set to false.
     */
    public boolean showDivierLine = true;

    public String getName() {
        return name == null?"":name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc==null?"":desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogo() {
        return logo == null?"":logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getOriginal() {
        return original;
    }

    public void setOriginal(int original) {
        this.original = original;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getReaderCount() {
        return readerCount;
    }

    public void setReaderCount(int readerCount) {
        this.readerCount = readerCount;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }
}
