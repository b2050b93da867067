/*
 * Carries what is needed to share a topic: its first item, the share link and, for the HOT_TUIJIAN
 * type, an image URL taken from the block.
 */
package viva.reader.zhuanti.bean;

import viva.reader.meta.topic.TopicItem;

public class ZhuantiShareBean {
    public TopicItem item;
    public String shareUrl;
    public String HotTjShareImgUrl;


    /**
     * Leaves HotTjShareImgUrl null; getShareData uses this form for every type except HOT_TUIJIAN.
     */
    public ZhuantiShareBean(TopicItem item, String shareUrl) {
        this.item = item;
        this.shareUrl = shareUrl;
    }

    public ZhuantiShareBean(TopicItem item, String shareUrl,String HotTjShareImgUrl) {
        this.item = item;
        this.shareUrl = shareUrl;
        this.HotTjShareImgUrl = HotTjShareImgUrl;
    }
}
