/*
 * Holds one tab's id, title and image; the adapter passes id to each page's fragment.
 */
package viva.reader.zhuanti.bean;

public class ZhuantiDayTopTitleBean {
    public String id;
    public String title;
    public String img;

}
