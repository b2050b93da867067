/*
 * Defines report codes as public static final String constants and nothing else, with no methods
 * and no instance state. Each constant is R followed by digits and holds a digit string. The
 * comments above the constants split them into groups whose values share a leading prefix and
 * count up in their trailing digits, often with gaps. Values are eight or nine characters long, so
 * two codes with overlapping digits but different lengths are different strings to String.equals.
 * Every field is a compile-time constant, so Java copies its value into each class that reads it,
 * and a changed value reaches those classes only after they are recompiled.
 */
package viva.reader.pingback;

/**
 * Only the implicit public no-argument constructor exists and an instance holds no fields, so the
 * constants are read statically, as ReportID.R011000001. As compile-time constants they can serve
 * as case labels in a switch on a String, as long as one switch never uses two labels with the
 * same value.
 */
public class ReportID {

    // 起止时间类型
    public static final String R00010001 = "00010001";
    /**
     * Same 0001 prefix as R00010001, with the next trailing number. Values in these first blocks
     * are eight characters, while the 011-prefixed blocks below use nine, so a code copied from
     * one style into the other will not equal the intended constant.
     */
    public static final String R00010002 = "00010002";
    // 所读资讯ID列表
    public static final String R00010007 = "00010007";

    // 资讯类型
    // 原生广告
    public static final String R00021001 = "00021001";
    // Live 文章
    public static final String R00021002 = "00021002";
    // Live 经典
    public static final String R00021003 = "00021003";
    // Live 音频
    public static final String R00021004 = "00021004";
    // Live 视频
    public static final String R00021005 = "00021005";
    // 专题站内
    public static final String R00021006 = "00021006";
    // SDK专题
    public static final String R00021007 = "00021007";
    // savvy图集
    public static final String R00021008 = "00021008";
    // GoRead 文章
    public static final String R00021009 = "00021009";
    // 问答
    public static final String R00021010 = "00021010";
    // 原生广告小平台
    public static final String R00021011 = "00021011";
    // Live 希腊原生资讯
    public static final String R00021013 = "00021013";
    // Live 希腊原生文章
    public static final String R00021014 = "00021014";
    // Live 希腊原生图集(旧静态图集，只显示第一张图)
    public static final String R00021015 = "00021015";
    // Live 希腊原生图集(动态图集，滑动显示更多图片)
    public static final String R00021016 = "00021016";
    // Live 希腊原生广告
    public static final String R00021017 = "00021017";
    // Live 希腊专题
    public static final String R00021018 = "00021018";
    // Live 希腊视频
    public static final String R00021019 = "00021019";

    // APP 引导类型
    // Banner
    public static final String R00030001 = "00030001";
    // 系统通知
    public static final String R00030002 = "00030002";

    // 搜索关键词
    // 频道关键词
    public static final String R00040001 = "00040001";

    // 子频道第一次点击
    // 视频子频道
    public static final String R00050001 = "00050001";
    // 是刷新列表
    public static final String R00050002 = "00050002";
    // 非刷新列表(点击 Topic Tag)
    public static final String R00050003 = "00050003";

    // 视频点击引导
    // 视频法语引导框
    public static final String R00060001 = "00060001";
    // 视频英语引导框
    public static final String R00060002 = "00060002";
    // 视频底部法语引导
    public static final String R00060003 = "00060003";
    // 视频底部英语引导
    public static final String R00060004 = "00060004";

    // 点击底部引导条
    // 图集引导条
    public static final String R00070001 = "00070001";
    // 视频引导条
    public static final String R00070002 = "00070002";
    // 文章引导条
    public static final String R00070003 = "00070003";
    // 经典访谈法语引导条
    public static final String R00070004 = "00070004";

    // 图集列表质量
    // 使用SUV流量资讯
    public static final String R00080001 = "00080001";
    // 不使用SUV流量资讯
    public static final String R00080002 = "00080002";
    // 总资讯个数
    public static final String R00080003 = "00080003";

    //用户分享资讯ID
    public static final String R0011100009="011100009";

    // 刷新用户数据统计
    public static final String R011000001 = "011000001";
    /**
     * Continues the 011000 series begun by R011000001 just above. Here, as in most of the class,
     * the name is R plus the exact value, so searching for a value string finds its constant.
     */
    public static final String R011000002 = "011000002";
    public static final String R011000003 = "011000003";
    public static final String R011000004 = "011000004";
    @Deprecated
    public static final String R011000005 = "011000005";
    /**
     * Deprecated in the same way as R011000005: references still compile and still see the value,
     * only with a warning.
     */
    @Deprecated
    public static final String R011000006 = "011000006";
    /**
     * The 011000 series resumes after the two deprecated codes and ends at 007; a new member would
     * take the next unused trailing number and keep the R-plus-value naming of its neighbours.
     */
    public static final String R011000007 = "011000007";

    // GoRead用户分析
    public static final String R011010001 = "011010001";
    /**
     * The 011010 series runs from 001 to 004 with no gaps, each code differing from its neighbour
     * only in the last digit.
     */
    public static final String R011010002 = "011010002";
    public static final String R011010003 = "011010003";
    public static final String R011010004 = "011010004";

    // 图集新闻原生广告统计
    public static final String R011020001 = "011020001";
    /**
     * The 011020 series under the ad heading holds fifteen consecutive codes, 001 through 015,
     * with no number skipped.
     */
    public static final String R011020002 = "011020002";
    public static final String R011020003 = "011020003";
    public static final String R011020004 = "011020004";
    public static final String R011020005 = "011020005";
    public static final String R011020006 = "011020006";
    public static final String R011020007 = "011020007";
    public static final String R011020008 = "011020008";
    public static final String R011020009 = "011020009";
    public static final String R011020010 = "011020010";
    public static final String R011020011 = "011020011";
    public static final String R011020012 = "011020012";
    public static final String R011020013 = "011020013";
    public static final String R011020014 = "011020014";
    public static final String R011020015 = "011020015";

    // 文章新闻原生、Banner 广告统计
    public static final String R011030001 = "011030001";
    /**
     * The 011030 series holds eleven consecutive codes, 001 through 011, under one heading naming
     * both native and Banner ads.
     */
    public static final String R011030002 = "011030002";
    public static final String R011030003 = "011030003";
    public static final String R011030004 = "011030004";
    public static final String R011030005 = "011030005";
    public static final String R011030006 = "011030006";
    public static final String R011030007 = "011030007";
    public static final String R011030008 = "011030008";
    public static final String R011030009 = "011030009";
    public static final String R011030010 = "011030010";
    public static final String R011030011 = "011030011";

    // 新闻视频原生广告统计
    public static final String R011040001 = "011040001";
    /**
     * Only three codes, 001 to 003, exist in the 011040 series.
     */
    public static final String R011040002 = "011040002";
    public static final String R011040003 = "011040003";

    // Comment 统计
    public static final String R011050015 = "011050015";

    // 引导页统计
    public static final String R011070001 = "011070001";
    /**
     * The 011070 series is not continuous: after 001 it jumps to 004, and 002, 003, 010, 011 and
     * 013 have no constant in this class, so a search for any of those values finds nothing here.
     */
    public static final String R011070004 = "011070004";
    public static final String R011070005 = "011070005";
    public static final String R011070006 = "011070006";
    public static final String R011070007 = "011070007";
    public static final String R011070008 = "011070008";
    public static final String R011070009 = "011070009";
    public static final String R011070012 = "011070012";
    public static final String R011070014 = "011070014";
    public static final String R011070015 = "011070015";
    public static final String R011070016 = "011070016";
    public static final String R011070017 = "011070017";
    public static final String R011070018 = "011070018";
    public static final String R011070019 = "011070019";
    public static final String R011070020 = "011070020";
    public static final String R011070021 = "011070021";
    public static final String R011070022 = "011070022";
    public static final String R011070023 = "011070023";
    public static final String R011070024 = "011070024";
    public static final String R011070025 = "011070025";
    public static final String R011070026 = "011070026";

    // 引导页番茄管家统计
    public static final String R011080001 = "011080001";
    /**
     * The 011080 series keeps only 001, 004 and 005; 002 and 003 are skipped here as they are in
     * the 011070 series above.
     */
    public static final String R011080004 = "011080004";
    public static final String R011080005 = "011080005";

    // 资讯评论统计
    public static final String R011090002 = "011090002";
    /**
     * The 011090 series has several gaps: it holds 002 and 003, 006 to 008, 012 to 021, 024 to
     * 028, then 030 and 031.
     */
    public static final String R011090003 = "011090003";
    public static final String R011090006 = "011090006";
    public static final String R011090007 = "011090007";
    public static final String R011090008 = "011090008";
    public static final String R011090012 = "011090012";
    public static final String R011090013 = "011090013";
    public static final String R011090014 = "011090014";
    public static final String R011090015 = "011090015";
    public static final String R011090016 = "011090016";
    public static final String R011090017 = "011090017";
    public static final String R011090018 = "011090018";
    public static final String R011090019 = "011090019";
    public static final String R011090020 = "011090020";
    public static final String R011090021 = "011090021";
    public static final String R011090024 = "011090024";
    public static final String R011090025 = "011090025";
    public static final String R011090026 = "011090026";
    public static final String R011090027 = "011090027";
    public static final String R011090028 = "011090028";
    public static final String R011090030 = "011090030";
    public static final String R011090031 = "011090031";

    // 资讯点赞统计
    public static final String R011100001 = "011100001";
    /**
     * The 011100 series here skips 003 and 009; the value 011100009 is declared further up as
     * R0011100009, under the shared-item heading, so searching by value rather than by name finds
     * every member of the series.
     */
    public static final String R011100002 = "011100002";
    public static final String R011100004 = "011100004";
    public static final String R011100005 = "011100005";
    public static final String R011100006 = "011100006";
    public static final String R011100007 = "011100007";
    public static final String R011100008 = "011100008";
    public static final String R011100010 = "011100010";
    public static final String R011100011 = "011100011";
    public static final String R011100012 = "011100012";
    public static final String R011100013 = "011100013";
    public static final String R011100014 = "011100014";
    public static final String R011100015 = "011100015";

    // 用户登录统计
    public static final String R011110001 = "011110001";
    /**
     * The login series 011110 has just two codes, 001 and 002.
     */
    public static final String R011110002 = "011110002";
    
    // 计算用户画像的时间节点
    public static final String R011140001 = "011140001";
    /**
     * The 011140 series runs from 001 to 006 without gaps, all under the single user-profile
     * timing heading.
     */
    public static final String R011140002 = "011140002";
    public static final String R011140003 = "011140003";
    public static final String R011140004 = "011140004";
    public static final String R011140005 = "011140005";
    public static final String R011140006 = "011140006";

    /**
     * R011150003 is the only 011150 code and has no heading; it sits between the 011140 block and
     * the single settings code below.
     */
    public static final String R011150003 = "011150003";
    
    // 设置统计
    public static final String R011160003 = "011160003";

    /**
     * The 011170 series begins here with 003, followed by 005, 006, the deprecated 008 and 009; it
     * has no heading of its own and follows the 011160003 settings code.
     */
    public static final String R011170003 = "011170003";
    public static final String R011170005 = "011170005";
    public static final String R011170006 = "011170006";
    /**
     * Deprecated like R011000005 above: callers get a compiler warning, but the value still
     * resolves.
     */
    @Deprecated
    public static final String R011170008 = "011170008";
    // 是否开启存储使用中文带图模式
    public static final String R011170009 = "011170009";
    // 浏览器视频广告过程是否"点击视频播放/暂停"
    public static final String R011180001 = "011180001";
    // 浏览器视频广告播放时是否"切换全屏/取消全屏"
    public static final String R011180002 = "011180002";
    // 视频点赞
    public static final String R011190001 = "011190001";
    /**
     * The 011190 series holds four consecutive codes, 001 to 004, under the video-like heading.
     */
    public static final String R011190002 = "011190002";
    public static final String R011190003 = "011190003";
    public static final String R011190004 = "011190004";
    // 搜索统计
    public static final String R011210001 = "011210001";
    /**
     * The search series 011210 skips 008 and 012 to 014; the rest from 001 to 023 are present,
     * nineteen codes in all.
     */
    public static final String R011210002 = "011210002";
    public static final String R011210003 = "011210003";
    public static final String R011210004 = "011210004";
    public static final String R011210005 = "011210005";
    public static final String R011210006 = "011210006";
    public static final String R011210007 = "011210007";
    public static final String R011210009 = "011210009";
    public static final String R011210010 = "011210010";
    public static final String R011210011 = "011210011";
    public static final String R011210015 = "011210015";
    public static final String R011210016 = "011210016";
    public static final String R011210017 = "011210017";
    public static final String R011210018 = "011210018";
    public static final String R011210019 = "011210019";
    public static final String R011210020 = "011210020";
    public static final String R011210021 = "011210021";
    public static final String R011210022 = "011210022";
    public static final String R011210023 = "011210023";

    /**
     * 011220008 stands alone, with no heading and no other 011220 code in the class.
     */
    public static final String R011220008 = "011220008";

    // 音乐播放
    public static final String R011230001 = "011230001";
    /**
     * The music playback series 011230 has 001 to 004 and 007 to 011, nine codes, with 005 and 006
     * absent.
     */
    public static final String R011230002 = "011230002";
    public static final String R011230003 = "011230003";
    public static final String R011230004 = "011230004";
    public static final String R011230007 = "011230007";
    public static final String R011230008 = "011230008";
    public static final String R011230009 = "011230009";
    public static final String R011230010 = "011230010";
    public static final String R011230011 = "011230011";

    // 视频播放
    public static final String R011240001 = "011240001";
    /**
     * The 011240 series holds 001 to 003 under the video playback heading.
     */
    public static final String R011240002 = "011240002";
    public static final String R011240003 = "011240003";

    // 主界面 频道 统计
    public static final String R011250001 = "011250001";

    // 进入全屏视频的方式
    public static final String R011250003 = "011250003";

    /**
     * The 011250 series is split across three places: 001 under the channel heading, 003 under the
     * fullscreen-entry heading, and 004 to 009 here with no heading, while 002 has no constant.
     */
    public static final String R011250004 = "011250004";
    public static final String R011250005 = "011250005";
    public static final String R011250006 = "011250006";
    public static final String R011250007 = "011250007";
    public static final String R011250008 = "011250008";
    public static final String R011250009 = "011250009";

    // 新版本在线阅读器浏览
    public static final String R011270001 = "011270001";
    /**
     * The 011270 series has three consecutive codes under the reader heading.
     */
    public static final String R011270002 = "011270002";
    public static final String R011270003 = "011270003";

    // 专题统计
    public static final String R011290001 = "011290001";
    /**
     * The 011290 series also has three consecutive codes, 001 to 003.
     */
    public static final String R011290002 = "011290002";
    public static final String R011290003 = "011290003";

    // 话题统计
    public static final String R011300001 = "011300001";
    /**
     * The topic series 011300 is complete from 001 to 012, twelve codes.
     */
    public static final String R011300002 = "011300002";
    public static final String R011300003 = "011300003";
    public static final String R011300004 = "011300004";
    public static final String R011300005 = "011300005";
    public static final String R011300006 = "011300006";
    public static final String R011300007 = "011300007";
    public static final String R011300008 = "011300008";
    public static final String R011300009 = "011300009";
    public static final String R011300010 = "011300010";
    public static final String R011300011 = "011300011";
    public static final String R011300012 = "011300012";

    // 统计点击微信分享图片，统计用户分享图片的专题
    public static final String R011310001 = "011310001";
    /**
     * The 011310 series skips 005 and 006, holding 001 to 004 and 007 to 012.
     */
    public static final String R011310002 = "011310002";
    public static final String R011310003 = "011310003";
    public static final String R011310004 = "011310004";
    public static final String R011310007 = "011310007";
    public static final String R011310008 = "011310008";
    public static final String R011310009 = "011310009";
    public static final String R011310010 = "011310010";
    public static final String R011310011 = "011310011";
    public static final String R011310012 = "011310012";

    // 引导页以及第一次安装启动，显示默认频道的统计
    public static final String R011330001 = "011330001";
    /**
     * The 011330 series has two codes, 001 and 002, under the default-channel heading.
     */
    public static final String R011330002 = "011330002";

    // 订阅频道统计(进入登录/注册页登录注册成功)
    public static final String R011340001 = "011340001";
    /**
     * The 011340 series keeps 001 to 003, and the 011350 series below follows the same three-code
     * layout.
     */
    public static final String R011340002 = "011340002";
    public static final String R011340003 = "011340003";

    // 退出登录
    public static final String R011350001 = "011350001";
    public static final String R011350002 = "011350002";
    public static final String R011350003 = "011350003";
    // 编辑资料
    public static final String R011360001 = "011360001";
    // 启动方式
    public static final String R011380001 = "011380001";
    // 启动闪屏广告
    public static final String R011380005 = "011380005";
    // 启动闪屏广告采用哪种方案的gif(taboola还是adhome)
    public static final String R011380006 = "011380006";
    // 启动广告是否加载成功
    public static final String R011380008 = "011380008";
    // 频道排序
    public static final String R011390003 = "011390003";
    // 我看过的广告
    public static final String R011400001 = "011400001";
    /**
     * The 011400 series holds 001 to 003 under the viewed-ads heading.
     */
    public static final String R011400002 = "011400002";
    public static final String R011400003 = "011400003";
    // 快捷应用
    public static final String R011410001 = "011410001";
    // taby icon点击统计
    public static final String R011490001 = "011490001";
    /**
     * The taby series 011490 is sparse: only 001, 006, 007 and 011 exist.
     */
    public static final String R011490006 = "011490006";
    public static final String R011490007 = "011490007";
    public static final String R011490011 = "011490011";
    // taby 更多内容或者关联小广告图列表的点击
    public static final String R011500001 = "011500001";

    // start APK
    public static final String R011520001 = "011520001";
    // start APK 安装完成后再黑名单
    public static final String R011520002 = "011520002";
    // 点击广告 内部browser打开
    public static final String R011520005 = "011520005";

    // 点击资讯
    public static final String R011530001 = "011530001";
    /**
     * The 011530 series lacks 003; 001, 002 and 004 to 006 are defined.
     */
    public static final String R011530002 = "011530002";
    public static final String R011530004 = "011530004";
    public static final String R011530005 = "011530005";
    public static final String R011530006 = "011530006";


    // 收藏资讯
    public static final String R011550001 = "011550001";
    /**
     * The favourites series 011550 is complete from 001 to 010, ten codes.
     */
    public static final String R011550002 = "011550002";
    public static final String R011550003 = "011550003";
    public static final String R011550004 = "011550004";
    public static final String R011550005 = "011550005";
    public static final String R011550006 = "011550006";
    public static final String R011550007 = "011550007";
    public static final String R011550008 = "011550008";
    public static final String R011550009 = "011550009";
    public static final String R011550010 = "011550010";

    // 小游戏资讯
    // 三类小游戏每次播放或者继续播放的次数
    public static final String R011570001 = "011570001";
    /**
     * The 011570 and 011580 series below each hold just 001 and 002.
     */
    public static final String R011570002 = "011570002";

    // 笔记入口和真实进入笔记
    public static final String R011580001 = "011580001";
    public static final String R011580002 = "011580002";

    // 摇至签到
    public static final String R011600001 = "011600001";

    // chitu
    public static final String R011610001 = "011610001";

    // 图集风格切换
    public static final String R011640001 = "011640001";
    /**
     * The 011640 series has three consecutive codes for the gallery style switch.
     */
    public static final String R011640002 = "011640002";
    public static final String R011640003 = "011640003";

    // 春节背景设置统计
    public static final String R011660001 = "011660001";

    // 点击语言频道
    public static final String R011670002 = "011670002";

    // 精品模块曝光和点击(小游戏/优惠/新闻)
    public static final String R011680001 = "011680001";
    /**
     * The 011680 series holds 001 to 003 under the premium-module heading.
     */
    public static final String R011680002 = "011680002";
    public static final String R011680003 = "011680003";

    // 快捷应用edit模式添加删除
    public static final String R011730001 = "011730001";
    /**
     * The 011730 series is spread out: 001 to 003 here, 004 and 005 each under their own note, 006
     * and 007 under the exposure note, and 008 and 009 with no heading.
     */
    public static final String R011730002 = "011730002";
    public static final String R011730003 = "011730003";

    // 快捷应用添加删除next
    public static final String R011730004 = "011730004";
    // 5.快捷应用添加删除back
    public static final String R011730005 = "011730005";
    // 6.快捷应用中精品应用的曝光(去重展示也算)与点击统计
    public static final String R011730006 = "011730006";
    public static final String R011730007 = "011730007";

    /**
     * 008 and 009 close the 011730 series with no heading of their own.
     */
    public static final String R011730008 = "011730008";
    public static final String R011730009 = "011730009";

    // 与优惠app add reminder 和点击insteresting有关
    public static final String R011740001 = "011740001";
    /**
     * The 011740 series holds four consecutive codes, 001 to 004.
     */
    public static final String R011740002 = "011740002";
    public static final String R011740003 = "011740003";
    public static final String R011740004 = "011740004";

    // 与优惠app的marketing apps里面曝光与点击
    public static final String R011750001 = "011750001";
    /**
     * The 011750 series holds five consecutive codes, 001 to 005.
     */
    public static final String R011750002 = "011750002";
    public static final String R011750003 = "011750003";
    public static final String R011750004 = "011750004";
    public static final String R011750005 = "011750005";

    // 更新弹窗布局唯独三种下的resolve bug 和 remind me later去统计
    public static final String R011900001 = "011900001";
    /**
     * The 011900 series holds four consecutive codes, 001 to 004.
     */
    public static final String R011900002 = "011900002";
    public static final String R011900003 = "011900003";
    public static final String R011900004 = "011900004";

    // 非cp频道用户点赞
    public static final String R011910001 = "011910001";

    // user like list
    public static final String R011920001 = "011920001";

    //wtt channel list related statics
    public static final String R011940001 = "011940001";//add channel success
    /**
     * The 011940 codes are consecutive, 001 to 003, each labelled by its trailing note.
     */
    public static final String R011940002 = "011940002";//add channel failure
    public static final String R011940003 = "011940003";//use wtt channel

    //mineortab channel list related statics
    public static final String R011950001 = "011950001";//mine
    /**
     * The 011950 series continues below under separate headings with 004 to 006, so its six codes
     * sit in three blocks.
     */
    public static final String R011950002 = "011950002";
    public static final String R011950003 = "011950003";//taby

    // useless vedio show+click
    public static final String R011950004 = "011950004";
    /**
     * Pairs with R011950004 above under the same heading.
     */
    public static final String R011950005 = "011950005";

    //icon eason click
    public static final String R011950006 = "011950006";

    //tab,mine er show&click
    public static final String R011960001 = "011960001";//mine link more
    /**
     * The 011960 series holds 001 to 005; only 005 carries no trailing note.
     */
    public static final String R011960002 = "011960002";//mine link item
    public static final String R011960003 = "011960003";//tab link more
    public static final String R011960004 = "011960004";//tab link item
    public static final String R011960005 = "011960005";

    //mine&tab language
    public static final String R011980001 = "011980001";//mine language list  click
    /**
     * The 011980 series runs from 001 to 006 without gaps, each with its own trailing note.
     */
    public static final String R011980002 = "011980002";// savvy update msg
    public static final String R011980003 = "011980003";// savvy go set
    public static final String R011980004 = "011980004";// mine set language
    public static final String R011980005 = "011980005";// taby change icon
    public static final String R011980006 = "011980006";// taby popup
    //tab,tabmore show&click
    public static final String R011990001 = "011990001";//tab more show
    /**
     * The 011990 series has two codes, and only 001 carries a note.
     */
    public static final String R011990002 = "011990002";

    //x6adb hardversion
    public static final String R012010001 = "012010001";

    //search,groupchannel
    public static final String R012020001 = "012020001";//search,groupchannel

    //play web player used time
    public static final String R012030001 = "012030001";
    /**
     * The 012030 series holds 001 to 003 and 005 to 011; 004 has no constant.
     */
    public static final String R012030002 = "012030002";
    public static final String R012030003 = "012030003";
    public static final String R012030005 = "012030005";
    public static final String R012030006 = "012030006";
    public static final String R012030007 = "012030007";
    public static final String R012030008 = "012030008";
    public static final String R012030009 = "012030009";
    public static final String R012030010 = "012030010";
    public static final String R012030011 = "012030011";

    //iflynews channel wall
    public static final String R012050001 = "012050001";
    /**
     * The 012050 series holds four consecutive codes, 001 to 004.
     */
    public static final String R012050002 = "012050002";
    public static final String R012050003 = "012050003";
    public static final String R012050004 = "012050004";

    //app landscape display
    public static final String R012080001 = "012080001";

    //x3pro home support
    public static final String R012090001 = "012090001";

    /**
     * These nine-digit codes start with 1 rather than 0 and have no heading; their trailing
     * counter starts at 000, unlike the 001 start of the 011 series.
     */
    public static final String R100000000 = "100000000";
    public static final String R100000001 = "100000001";
    public static final String R100000002 = "100000002";
    public static final String R100000003 = "100000003";
    public static final String R100000004 = "100000004";

    /**
     * 100010000 is the only code with this prefix.
     */
    public static final String R100010000 = "100010000";

    /**
     * The 100020 codes count from 000 to 003.
     */
    public static final String R100020000 = "100020000";
    public static final String R100020001 = "100020001";
    public static final String R100020002 = "100020002";
    public static final String R100020003 = "100020003";

    //增加首次登录时间
    public static final String R10003001 = "10003001";
    /**
     * From here to the end values return to eight digits, as in 10003001, one shorter than the
     * 100000000-style codes just above, so the two ranges can never share a value.
     */
    public static final String R10003002 = "10003002";
    public static final String R10003003 = "10003003";
    public static final String R10003004 = "10003004";
    public static final String R10003005 = "10003005";
    // 首次绑定时间
    public static final String R10004002 = "10004002";
    /**
     * The 10004 series starts at 002; there is no 10004001 constant.
     */
    public static final String R10004003 = "10004003";
    public static final String R10004004 = "10004004";

    // 每日更新统计是否更新成功
    public static final String R10005002 = "10005002";
    /**
     * The 10005 series holds 002 to 007; 001 is absent, as in 10004.
     */
    public static final String R10005003 = "10005003";
    public static final String R10005004 = "10005004";
    public static final String R10005005 = "10005005";
    public static final String R10005006 = "10005006";
    public static final String R10005007 = "10005007";

    /**
     * 10007001 is the only code in its series, and 10006 has no constant.
     */
    public static final String R10007001 = "10007001";

    // 个人中心页的相关点击
    public static final String R10008001 = "10008001";
    /**
     * The 10008 series holds 001 to 007 and 012 to 017; 008 to 011 have no constant.
     */
    public static final String R10008002 = "10008002";
    public static final String R10008003 = "10008003";
    public static final String R10008004 = "10008004";
    public static final String R10008005 = "10008005";
    public static final String R10008006 = "10008006";
    public static final String R10008007 = "10008007";
    public static final String R10008012 = "10008012";
    public static final String R10008013 = "10008013";
    public static final String R10008014 = "10008014";
    public static final String R10008015 = "10008015";
    public static final String R10008016 = "10008016";
    public static final String R10008017 = "10008017";

    // 阅读历史，点击和清除历史的统计
    public static final String R10009001 = "10009001";

    /**
     * From 10010001 to the end of the class, each series has no heading, uses its own middle
     * digits and counts up from 001 without gaps.
     */
    public static final String R10010001 = "10010001";

    public static final String R10011001 = "10011001";

    public static final String R10012001 = "10012001";

    public static final String R10013001 = "10013001";
    public static final String R10013002 = "10013002";

    /**
     * The 10014 series has 001 to 003; 10015 below runs to 005.
     */
    public static final String R10014001 = "10014001";
    public static final String R10014002 = "10014002";
    public static final String R10014003 = "10014003";

    public static final String R10015001 = "10015001";
    public static final String R10015002 = "10015002";
    public static final String R10015003 = "10015003";
    public static final String R10015004 = "10015004";
    public static final String R10015005 = "10015005";

    /**
     * The 10016 and 10018 series each hold three codes, while 10017 and 10019 each hold five.
     */
    public static final String R10016001 = "10016001";
    public static final String R10016002 = "10016002";
    public static final String R10016003 = "10016003";

    public static final String R10017001 = "10017001";
    public static final String R10017002 = "10017002";
    public static final String R10017003 = "10017003";
    public static final String R10017004 = "10017004";
    public static final String R10017005 = "10017005";

    public static final String R10018001 = "10018001";
    public static final String R10018002 = "10018002";
    public static final String R10018003 = "10018003";

    public static final String R10019001 = "10019001";
    public static final String R10019002 = "10019002";
    public static final String R10019003 = "10019003";
    public static final String R10019004 = "10019004";
    public static final String R10019005 = "10019005";

    /**
     * The 10020 series has two codes, and the next series present is 10022; 10021 has no constant.
     */
    public static final String R10020001 = "10020001";
    public static final String R10020002 = "10020002";

    public static final String R10022001 = "10022001";

    /**
     * The 10023 series has two codes, 001 and 002.
     */
    public static final String R10023001 = "10023001";
    public static final String R10023002 = "10023002";

    public static final String R10024001 = "10024001";
    public static final String R10024002 = "10024002";
    /**
     * 10024003 is the last and highest eight-digit value in the class.
     */
    public static final String R10024003 = "10024003";
}
