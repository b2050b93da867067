package com.solnorix.model;

import com.solnorix.constant.TrackingEvents;

import java.io.Serializable;

/**
 * Ad description. Equality depends only on space.
 */
public class AdData implements Serializable {
    public String target;

    public String type;

    public String code;

    public long duration;

    public AdContent content;

    public float x, y;

    public int height, width;

    public String subscript;

    public long expire_date;

    public int level=0;

    //订阅号新闻标题
    public String tag;

    //订阅号新闻封面图地址
    public String catId;

    //订阅号新闻封面图秒数，单位为秒
    public int show_no;

    //订阅号新闻封面图秒数，单位为秒
    public int second;

    //点击广告跳转地址
    public String clk_link;

    //第三方广告展示上报
    public String imp_link;

    //右下角浮动定制广告id
    public int planId;

    public String mag_code;

    //mag --》 page
    public int mag_page;

    //电子杂志：第三方广告来源：广点通
    public String gdt_conversion_link;

    //第三方广告热区时间 单位为s 默认是总时长
    public int heat_second;

    public String action_code;

    public String ip;
    public String phone_no;

    public String moduleId;

    public String pageId;

    public String basePath;

    public String style_code;
    public String act;

    //papers ad share
    public String share_title;
    public String share_url;

    //广告是否重新开启
    public int reopen;

    //第三方广告来源
    //0表示本身 ，1表示为第三方广告
    public int adFrom;

    //位置
    public int position;

    /**
     * Value of adFrom for the app's own ads.
     */
    public static final int AD_FROM_SELF = 0;

    /**
     * Value of adFrom for third-party ads.
     */
    public static final int AD_FROM_THIRDPARTY = 1;

    //ad land
    public int w,h;

    //scene launch splash theme match
    public String splash_theme;

    //广告内跳转专题ID
    public String  special_id;

    //广告位
    public String space;

    //广告位刷新秒数
    public int feedAd_refersh;

    //0 表示不进行点击次数判断 1每篇文章限点
    public int ad_click;


    //自定义别名
    public String customAlias;
    public TrackingEvents trackingEvents;

    //应用名称
    public String app_name;

    //有道导流 瓦力联盟
    //开屏广告deeplink// 1.安卓 ，推广用
    public String android_url;
    //开屏广告deeplink// 2.IOS，推广用
    public String ios_url;
    //开屏广告deeplink// 3.安卓,提交或审核用（注：指定链接的H5需含有应用信息及下载地址，当前H5无防屏蔽功能）
    public String android_info;
    //开屏广告deeplink// 4.IOS,提交或审核用
    public String ios_info;
    //应用模块 新闻：0 瓦力  0暂时不用
    public String deeplink;

    public boolean isAd = true;

    /**
     * Compares only space, and throws NullPointerException if the other object's space is null.
     * hashCode is not overridden, so hash-based collections do not apply this equality.
     */
    @Override
    public boolean equals(Object o) {
        //如果两个AdData对象的space相同，则认为这两个对象相同
        if (o != null && o instanceof AdData) {
            AdData adData = (AdData) o;
            return adData.space.equals(this.space);
        }
        return false;
    }
}
