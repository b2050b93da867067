/*
 * Relative request paths, each appended to an API base URL. The three interest paths share one
 * route and differ only in the interest query value. The score-stat path ends in "?", ready for
 * query parameters to be added.
 */
package com.solnorix.http;

public class HttpConstant {

    /**
     * Ends in "/", so whatever follows is appended directly as a further path segment.
     */
    public static final String URL_PHB_SCORE = "/v7/activity/video/";

    //此接口用于获取积分统计信息
    public static final String URL_XGZ_SCORESTAT = "/v7/activity/scoreStat?";

    //此接口为sdk和广告方初始化
    public static final String URL_FOR_INIT = "/init";

    //此接口为在线广告获取接口
    public static final String URL_FOR_AD = "/getAd";

    //此接口为广告展示上报接口
    public static final String URL_FOR_SHOW = "/show";

    //此接口为广告点击上报接口
    public static final String URL_FOR_CLICK = "/click";

    //此接口为广告刷新接口
    public static final String URL_FOR_REFRESH = "/refresh";

    //此接口在获取特殊推广类广告时使用
    public static final String URL_FOR_SPEC = "/spec";

    //此接口为感兴趣相关操作接口
    public static final String URL_FOR_INTEREST = "/interest?interest=interest";

    //此接口为不感兴趣相关操作接口
    public static final String URL_FOR_BAD = "/interest?interest=bad";

    //此接口为点名相关操作接口
    public static final String URL_FOR_NAMED = "/interest?interest=named";

    //此接口在获取第三方广告时使用
    public static final String URL_FOR_SPR = "/spr";

    //此接口在获取第三方广告时使用
    public static final String URL_FOR_THIRDPARTY = "/sp";

    //此接口用于用于视频的播放情况上报
    public static final String URL_FOR_PLAY_REPORT = "/play";

    /**
     * Third-party route, separate from "/sp" and "/spr".
     */
    public static final String URL_FOR_OTHER_THIRDPARTY = "/noChAd";
}
