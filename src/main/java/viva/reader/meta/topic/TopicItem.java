/*
 * Holds one list entry read from a JSON object, together with client-side UI state such as
 * selected, read, collect, last-item and play flags that no JSON parser here fills. The JSON
 * constructors copy keys into fields; most parse with optX defaults, and some keys are copied only
 * when present, so which keys are guarded decides whether an absent key leaves null or an empty
 * string. Nested data becomes child objects: "userInfo" becomes a UserInfo with LikeUserImg
 * entries, each "tags" element becomes a child TopicItem filled by parseTagJson, and "scores"
 * becomes PhbScore objects. Getters then turn null text into "" and price text into doubles.
 * toJson, getMusicData and getArticleData write selected fields back out as JSON or text.
 */
package viva.reader.meta.topic;

import android.content.Context;
import android.text.TextUtils;

import com.solnorix.model.AdData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.bean.LikeUserImg;
import viva.reader.bean.UserInfo;
import viva.reader.home.phb.bean.PhbScore;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

/**
 * Instances are Serializable, so every non-transient object field (AdData, TopicContentModel,
 * UserInfo, the PhbScore list, the tags list and the pm map) must also hold serializable objects
 * whenever it is non-null. Otherwise Java serialization throws NotSerializableException.
 */
public class TopicItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after fields are added or
     * removed. Java serialization would otherwise compute a new id from the class shape and reject
     * older streams.
     */
    private static final long serialVersionUID = 1235466897L;
    /**
     * Named values for the status field: 1, 2 and 3 for not started, in progress and over. Any
     * other number, including the default 0 when "status" is absent, matches none of them.
     */
    public static final int TYPE_ACTIVITY_STATUS_WILL_BEGINNING = 1;// 活动状态,未开始
    public static final int TYPE_ACTIVITY_STATUS_BEGINNING = 2;// 活动状态,进行中
    public static final int TYPE_ACTIVITY_STATUS_OVER = 3;// 活动状态,已结束

    /**
     * Codes for the stypeid field. Some names share a value: TYPE_STYPEID_ZHUANQUAD and
     * TYPE_STYPEID_ZIMEITI are both 10. A comparison cannot tell them apart, and a switch cannot
     * use both as case labels.
     */
    public static final int TYPE_STYPEID_ZHIXUN = 1;// 资讯
    public static final int TYPE_STYPEID_MAGAZINE = 2;// 杂志
    public static final int TYPE_STYPEID_TUJI = 3;// 图集
    public static final int TYPE_STYPEID_VIDEO = 4;// 视频
    public static final int TYPE_STYPEID_ZHUANTI = 5;// 专题
    public static final int TYPE_STYPEID_ACTIVITY = 6;// "活动"的类型
    public static final int TYPE_STYPEID_AD_BUSINESS = 7;// 广告的类型
    public static final int TYPE_STYPEID_MINGREN = 8;// 名人堂
    public static final int TYPE_STYPEID_XUANKAN = 9;// 悬赏栏-悬赏类型
    public static final int TYPE_STYPEID_ZHUANQUAD = 10;// 专区
    public static final int TYPE_STYPEID_ZIMEITI = 10;// 自媒体
    public static final int TYPE_STYPEID_AD_BUSINESSS_TUIGUANG = 12;// 广告的类型-推广
    public static final int TYPE_STYPEID_AD_BUSINESSS_NOTHING = 13;// 广告的类型-什么都不干
    public static final int TYPE_STYPEID_COMIC = 15;// 漫画
    public static final int TYPE_STYPEID_LIVE = 18;// 直播的类型
    public static final int TYPE_STYPEID_YOUZAN = 19;// 有赞的type
    public static final int TYPE_STYPEID_RECORDSET = 20;//维度折合
    /**
     * These two self-media codes sit far outside the small stypeid range above. Code that compares
     * against them must use the same int field, since no separate field holds them.
     */
    public static final int SELF_MEDIA = 30004;
    public static final int SELF_MEDIA_DISCOVER = 30005;
    public static final int TYPE_STYPEID_AKBL_PERSON = 30;// 中化+-AKBL动态选秀
    public static final int TYPE_STYPEID_AKBL_VIDEO = 31;//中化+-AKBL 视频选秀

    public static final int TYPE_STYPEID_FORCE_RECOMMEND = 101;//时光中国强推

    public static final int TYPE_STYPEID_MAG_ARTICLE = 35;// 达人榜rankArticle

    //频道id
    public static final int XINGQU_ID_JINGXUAN = 50001; //精选
    /**
     * Channel (interest) ids. They mix large positive values with negative ones such as -3, -5,
     * -11, -22, -33 and -44, all in one int space. A new constant must pick a value none of these
     * already uses.
     */
    public static final int XINGQU_ID_FAXIAN = 50003; //发现
    public static final int XINGQU_ID_VIODE = 50004;//视频
    public static final int XINGQU_ID_MAGAZINE = 50005;//杂志
    public static final int XINGQU_ID_KANDIAN = 50002;//看点
    public static final int XINGQU_ID_XIJU = 147;//戏剧
    public static final int XINGQU_ID_PAY_MAGAZINE = 50007;//付费杂志
    public static final int XINGQU_ID_LIVE = 163;//直播
    public static final int XINGQU_ID_CHANGDU = -3;//长读
    public static final int XINGQU_ID_HOTREADER = -5;//热读
    public static final int XINGQU_ID_SGLS = 891047;//时光·老书
    public static final int XINGQU_ID_SGLS_HOME = -33;//时光·老书兴趣id
    public static final int XINGQU_ID_PHB_HOME = -22;//时光·排行榜兴趣id
    public static final int XINGQU_ID_XGZ = 192786;//时光·校圈子
    public static final int XINGQU_ID_XGZ_HOME = -44;//时光·校圈子兴趣id


    /**
     * Selectors for what the docs count stores: 3 for the number of self-media entries and 2 for
     * the number of magazines.
     */
    public static final int ORDER_TYPE_ZIMEITI = 3;      //docs ---存储 子媒体数量
    public static final int ORDER_TYPE_MAG = 2;           //docs ---存储 杂志数

    public static final int XINGQU_ID_CHANGPAI = 174785; // 畅聘兴趣ID

    public static final int XINGQU_ID_CHANGDUHAO = 50025;  //唱读号兴趣ID

    public static final int XINGQU_ID_THOUGHT = 429847;   //唱读兴趣思想 Id

    public static final int XINGQU_ID_BOOK_PAINTING = 205880;// 图书 兴趣 Id

    public static final int XINGQU_ID_SHUANGCHUANGZHOU = 631589;//双创周 兴趣 Id

    public static final int XINGQU_ID_MOVIE = 25000; //影视兴趣CHD

    public static final int XINGQU_ID_MUSIC = 50008; //音乐兴趣CHD

    public static final int XINGQU_ID_SHIGE = 689796; //诗歌兴趣CHD

    public static final int XINGQU_ID_YASHI = 322760; //小说兴趣CHD

    public static final int XINGQU_ID_AMAZING = 806907; //神奇兴趣CHD

    public static final int XINGQU_ID_AKBL_HOME = -11; //阿卡贝拉-home 兴趣id

    public static final int XINGQU_ID_PHB = 303149; //排行榜兴趣CHD

    public static final int XINGQU_ID_KECHENG = 50006; //兴趣课程CHD

    public static final int XINGQU_ID_DAYSIGN = 50100; // 每日签跳转
    public static final int XINGQU_ID_AKBL_FOLLOW = 111111; //阿卡贝拉-我的关注 兴趣id

    public static final int XINGQU_ID_AKBL_SHOWTIME = 111112; //阿卡贝拉-show time 兴趣id

    public static final int XINGQU_ID_AKBL_AMAZING = 111113; //阿卡贝拉-自检 兴趣id

    public static final int XINGQU_ID_PHB_PERSONAL_SHOW = 111115;//排行榜 个人秀页面

    public static final int XINGQU_ID_SGLS_PERSONAL_SHOW = 111116;//老书 个人秀页面

    public static final int XINGQU_ID_XGZ_PERSONAL_SHOW = 111117;//校圈子 个人秀页面

    public static final int XINGQU_ID_STUDENT_HOME_PAGE = 111118;//校圈子 个人主页

    public static final int XINGQU_ID_STUDENT_CLASS_PAGE = 111119;//个人班级

    public static final int XINGQU_ID_HISTORY = 423761;//史海钩沉


    // 去向类型值
    public static final int TYPE_OPEN_NONE_ACTION = -1;// 无效
    /**
     * Codes for the action field. TYPE_OPEN_NONE_ACTION (-1) marks no target. The short JSON
     * constructor leaves action at 0 when the key is empty, and 0 is TYPE_OPEN_MAG, not the
     * no-target value.
     */
    public static final int TYPE_OPEN_MAG = 0;// 打开杂志
    public static final int TYPE_OPEN_XK_DETAIL = 11;// 打开悬赏详细页面
    public static final int TYPE_DOWNLOAD_XK =12;//悬赏下载
    public static final int TYPE_OPEN_ZINE_LIST = 8;//子媒体列表
    public static final int TYPE_OPEN_COVER_FLOW = 13;//长读 封面问图
    public static final int TYPE_TOPIC_LINK = 6;//专区链接
    public static final int TYPE_OPEN_REFERSH_IN_LINK = 999;//内链 刷新专区

    public static final int TYPE_OPEN_ZHIXUN_ACTION = 101;// 打开资讯
    public static final int TYPE_OPEN_TUJI_ACTION = 102;// 打开图集
    public static final int TYPE_OPEN_VIDEO_ACTION = 103;// 打开视频
    public static final int TYPE_OPEN_ZHUANTI_ACTION = 104;// 打开专题
    public static final int TYPE_OPEN_ACTIVITY_ACTION = 105;// 打开活动
    public static final int TYPE_OPEN_CAPTION_ACTION = 106;// 打开字幕
    public static final int TYPE_OPEN_SELF_CAPTION_ACTION = 107;// 自媒体字幕
    public static final int TYPE_OPEN_FEED_ACTION = 108;// 打开动态
    public static final int TYPE_OPEN_CHANGDU_ACTION = 109;// 打开长读
    public static final int TYPE_OPEN_COMIC_ACTION = 111;// 打开漫画
    public static final int TYPE_OPEN_TOPIC_ACTION = 112;//打开专区
    public static final int TYPE_OPEN_LIVE_ACTION = 115;//直播
    public static final int TYPE_OPEN_COMMENT_DETAIL = 116;//动态-评论详情
    public static final int TYPE_OPEN_DYNAMIC_MESSAGE_LIST = 117;//消息列表 当用户有动态消息时
    public static final int TYPE_OPEN_SYSTEM_MESSAGE_LIST = 118;//消息列表 当用户有系统消息时
    public static final int TYPE_OPEN_YOUZAN_ACTION = 119;//有赞
    public static final int TYPE_OPEN_RECORDSET_ATION = 120;//维度折合
    /**
     * TYPE_DISCOVER_DYNAMIC and TYPE_COMMENT both equal 22, so they compare equal wherever either
     * is used.
     */
    public static final int TYPE_DISCOVER_DYNAMIC = 22;// 动态 评论
    public static final int TYPE_OPEN_COMPETE_HOMEPAGE_ACTION = -21;//订阅-达人-排行榜点击个人秀封面图
    public static final int TYPE_COMMENT = 22;//动态-评论详情

    //自定义模版的跳转事件
    public static final int TYPE_OPEN_TYPE_CHANGDU_GOOD_ACTION = 139;


    // 链接类型
    public static final int TYPE_OUT_LINK = 1;// 外链
    /**
     * Link kinds: 1 is an outer link, 2 a telephone number and 5 an inner link. These values
     * overlap numerically with the stypeid and action constants, so a number means something only
     * alongside the field it is compared with.
     */
    public static final int TYPE_TELEPHONE = 2;// 电话
    public static final int TYPE_IN_LINK = 5;// 内链

    //秀场的跳转事件
    public static final int TYPE_OPEN_TYPE_MAG_ACTION = 127;//秀场跳转事件 杂志
    public static final int TYPE_OPEN_TYPE_LIVE_ACTION = 128;//秀场跳转事件 直播
    public static final int TYPE_OPEN_TYPE_SHORT_VIDEO_ACTION = 129;//秀场跳转事件 短视屏
    public static final int TYPE_OPEN_TYPE_AKBL_VIDEO_ACTION = 130;//秀场跳转事件 阿卡贝拉
    public static final int TYPE_OPEN_TYPE_AKBL_VOTE_HOT_PRESON_ACTION = 131;//秀场凹卡贝拉 热门选手
    public static final int TYPE_OPEN_TYPE_AKBL_VOTE_HOT_WORKS_ACTION = 132;//秀场凹卡贝拉 热门作品
    public static final int TYPE_OPEN_TYPE_MAG_VIP_ACTION = 133;//秀场 Vip频道
    public static final int TYPE_OPEN_TYPE_MINIPROGRAM_ACTION = 134;//秀场 跳转小程序
    public static final int TYPE_OPEN_TYPE_SIGN_UP_ACTION = 135;//秀场 报名
    public static final int TYPE_OPEN_TYPE_DAYSIGN_ACTION = 137;// 跳转每日签
    public static final int TYPE_OPEN_TYPE_RANKING_ACTION = 138;//秀场 排行榜
    public static final int TYPE_OPEN_LUCKYGUY = 121;      //lucky guy
    public static final int TYPE_VIDEO = 3; //视频

    /**
     * VIP杂志打开类型
     */
    public static final int MAG_ID_MAGAZINE = -6;       //杂志liebiao
    // 审核动态信息
    public static final String SIGN_RECOMMEND = "1";

    public static final int TYPE_OPEN_PAY_MAG_ACTION = 123;//秀场跳转付费杂志
    public static final int TYPE_OPEN_PAY_VIDEO_ACTION = 124;//秀场跳转付费视频
    public static final int TYPE_OPEN_PAY_LIVE_ACTION = 125;//秀场跳转付费直播

    public static final int TYPE_OPEN_DYNAMIC_COMMENT_DETAIL = 122;//动态-帖子评论详情

    // 常读号用户类型
    public static final int USERTYPE_CHANGDU_HAO = 20;

    // 音频播放状态
    public static final int AUDIO_PLAY_STATU_PAUSE = 0x00;// 暂停
    /**
     * The two audio states that the public playStates field takes: 0 is paused and 1 is playing.
     */
    public static final int AUDIO_PLAY_STATU_PLAY = 1;// 播放中

    /**
     * Content-type codes. They reuse small numbers found in other groups; for example TYPE_VIDEO
     * is 3, the same value as TYPE_STYPEID_TUJI.
     */
    public static final int TYPE_ARTICLE = 7;   //文章
    public static final int TYPE_CHANGDU = 13;   //长读
    public static final int TYPE_AUDIO = 4;  //音频
    public static final int TYPE_DAILY_SIGNATURE = 23; //每日签

    public static final int TYPE_USER_PHB_VIDEO_COMMENT = 31; //用户排行榜视频上用户评论

    public static final int TYPE_COMMENT_CLASS_ONLINE_PRODUCT_COMMENT = 44;// 课程 点击评论
    public static final int TYPE_USER_VIDEO = 27; //分享页面
    public static final int TYPE_VOTE_LINK = 15;//专区改版后投票

    public static final int TYPE_USER_VIDEO_COMMENT = 28; //发现页视频列表评论跳转
    /**
     * 用户的VIP
     * 0-非VIP 1-普通VIP 2-杂志VIP
     */
    public static final int USERTYPE_MAGAZINE = 2;

    /**
     * Filled from "id" with optLong by the full parsers. The short constructor fills it from the
     * "tagid" text with Integer.parseInt, and parseTagJson fills it with optInt. The last two are
     * limited to the int range before widening to long.
     */
    private long id;
    private int stypeid;
    /**
     * Read with optInt in the full parsers, so a missing or non-numeric value gives 0. The short
     * constructor instead parses the "action" string and throws on bad text.
     */
    private int action;
    private int hot;
    private int piccount;
    private int status;
    private String name;//标签名称
    private int currencyType;// 课程类型  1代表VZ货币  2代表人民币
    private int downloadable;//有赞下载课程
    /**
     * Holds the type argument passed to the six- and seven-argument constructors, unless the JSON
     * carries "count". For example, type 3 with no "count" key stays 3, while "count": 5 makes it
     * 5.
     */
    private int count;
    private int uid;
    private int userType;
    private String nickname;
    private String portrait;
    /**
     * Kept as text. In the JSON constructors it stays null unless "price" is present, and it is
     * converted only when read through getPrice, getMusicData or getArticleData.
     */
    private String price;     // 价格 0为免费
    private int objectOwnerUid;
    private int coner;//角标  0不显示 ，1显示new类型，2显示hot类型
    /**
     * Read from "templet". Where a constructor receives a fallback template, a JSON value of 0, or
     * no key at all, is replaced by that argument. Exposed through getTemplate and setTemplate.
     */
    private int templet;
    private int category;//1视频 2音频 3文章 4图集

    private int imgwidth;
    private int imgheight;

    private int subCount;
    private int subscribed; //订阅 0-未订阅 1-订阅

    private String stypename;
    private String clickMonitor; //广告点击监测地址
    private String exposureMonitor; //广告曝光监测地址
    /**
     * Written only by the ad-card constructor and setIsOptimize. No JSON key is read for it.
     */
    private int isOptimize;
    private int adPlatformId; //广告平台ID，0为自有广告
    private Map<Integer, String> pm; //平台曝光监测：延迟秒数 -> 监测链接JSON数组
    private String cm; //平台点击监测链接JSON数组
    private String title;
    private String subtitle;
    private String img;
    private String mimg;
    private String bigimg;
    /**
     * A long field, but setDocs takes an int, so values set through the setter are limited to the
     * int range. The full parsers read "docs" with optLong.
     */
    private long docs;
    private String url;
    /**
     * Public and set only when "devicetype" is present, so it keeps 0 otherwise.
     */
    public int devicetype;
    private String ext;
    private String desc;
    private int iconType;
    private String source;
    private long time;
    /**
     * Not parsed from JSON here; it is filled only through setAdData.
     */
    private AdData adData;
    private TopicContentModel contentModel; //精选置顶

    private String blocktitle;
    private String blockmore;
    private String blockid;

    /**
     * Stays null unless "userInfo" exists and every part of it parses. A single bad likeUserList
     * element leaves it null.
     */
    private UserInfo userInfo;

    private String image02; //新动态额外图片
    private String image03; //新动态额外图片
    private String fileurl; //新动态额外三级页
    private int vip;
    private String channels; //动态改造 过滤图片 兴趣Array

    private String vipExpire;       //vip过期时间
    private int objectOwnerVip;      //0-非VIP 1-普通VIP  2-杂志VIP

    private String priceVZ;         // 课程VZ价格
    private String priceRMB;        // 课程RMB价格
    private String objectOwnerNickname;       //上传者昵称
    private String objectOwnerPortrait;       //上传者头像
    private int objectOwnerUserType;     //0-普通用户，1-专区用户，2-杂志用户',
    private String currPriceVZ;        // 课程现价VZ价格
    private String currPriceRMB;      // 课程现价RMB价格
    private int voteCount;
    public int viewCount;

    private boolean isChecked;
    private String summary;//课程简介
    /**
     * Null unless the JSON has "tags". Once the key exists the list is created, even if the value
     * turns out not to be an array.
     */
    private List<TopicItem> tags;//课程标签
    private String audioUrl; //音频地址
    public String localIdcard;       //活的本地视频专辑id
    public int score; // 时光中国强推分数
    /**
     * Null unless "scores" is a JSON array. Array elements that are not objects are skipped.
     */
    private ArrayList<PhbScore> scores; //排行榜分数
    private int newCorner;      //新的角标 type 0-不展示  1-展示new  2-展示推荐
    public boolean isChangPaiZhuanTi; // 畅聘专题--显示特殊样式
    /**
     * Set to true by any non-zero "artificial" value, and to false only by 0. An absent key leaves
     * it false. getTitleInList reads it to decide the title prefix.
     */
    private boolean isArtificial;// 1365接口中是否是人工干预过的数据，如果为true的话，标题前面需要加[人工干预]几个字

    /**
     * Collect, show-collect and checked flags are UI state only. No constructor reads them from
     * JSON, though the full parsers reset isChecked to false.
     */
    public boolean isCollect() {
		return isCollect;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	private boolean isCollect;
    private boolean isShowCollect;
    private boolean isShowNewMessage;

    public boolean isShowCollect() {
        return isShowCollect;
    }

    public void setShowCollect(boolean isShowCollect) {
        this.isShowCollect = isShowCollect;
    }


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getTemplate() {
        return templet;
    }

    public void setTemplate(int template) {
        this.templet = template;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStypeid() {
        return stypeid;
    }

    public void setStypeid(int stypeid) {
        this.stypeid = stypeid;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getPiccount() {
        return piccount;
    }

    public void setPiccount(int piccount) {
        this.piccount = piccount;
    }

    /**
     * Like the other String getters that use this pattern, this maps a null field to "". Items
     * built by the default or TopicContentModel constructor therefore still give non-null text.
     */
    public String getStypename() {
        return null != stypename ? stypename : "";
    }

    public void setStypename(String stypename) {
        this.stypename = stypename;
    }

    public String getClickMonitor() {
        return clickMonitor;
    }

    public void setClickMonitor(String clickMonitor) {
        this.clickMonitor = clickMonitor;
    }

    public String getExposureMonitor() {
        return exposureMonitor;
    }

    public void setExposureMonitor(String exposureMonitor) {
        this.exposureMonitor = exposureMonitor;
    }

    /**
     * No getter is shown for isOptimize; the ad-card constructor also writes this field directly.
     */
    public void setIsOptimize(int isOptimize) {
        this.isOptimize = isOptimize;
    }

    public int getAdPlatformId() {
        return adPlatformId;
    }

    /**
     * Returns the field itself, so changes through the returned map show up in this item. It is
     * null unless something assigns the map.
     */
    public Map<Integer, String> getPm() {
        return pm;
    }

    public String getCm() {
        return cm;
    }

    /**
     * The full parsers use optString, which yields "" for a missing key, so null appears here only
     * for items built without JSON. Those are mapped to "".
     */
    public String getTitle() {
        return null != title ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return null != subtitle ? subtitle : "";
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImg() {
        return null != img ? img : "";
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImage02() {
        return null != image02 ? image02 : "";
    }

    public void setImage02(String image02) {
        this.image02 = image02;
    }

    public String getImage03() {
        return null != image03 ? image03 : "";
    }

    public void setImage03(String image03) {
        this.image03 = image03;
    }

    public String getFileurl() {
        return null != fileurl ? fileurl : "";
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }


    public String getMimg() {
        return null != mimg ? mimg : "";
    }

    public void setMimg(String mimg) {
        this.mimg = mimg;
    }

    public String getBigimg() {
        return null != bigimg ? bigimg : "";
    }

    public void setBigimg(String bigimg) {
        this.bigimg = bigimg;
    }

    public String getUrl() {
        return null != url ? url : "";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExt() {
        return null != ext ? ext : "";
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getDesc() {
        return null != desc ? desc : "";
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getSource() {
        return null != source ? source : "";
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getImgwidth() {
        return imgwidth;
    }

    public void setImgwidth(int imgwidth) {
        this.imgwidth = imgwidth;
    }

    public int getImgheight() {
        return imgheight;
    }

    public void setImgheight(int imgheight) {
        this.imgheight = imgheight;
    }

    /**
     * Read state kept on the client; no constructor parses it.
     */
    private boolean isread;

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public String getBlocktitle() {
        return null != blocktitle ? blocktitle : "";
    }

    public void setBlocktitle(String blocktitle) {
        this.blocktitle = blocktitle;
    }

    public String getBlockmore() {
        return null != blockmore ? blockmore : "";
    }

    public void setBlockmore(String blockmore) {
        this.blockmore = blockmore;
    }

    public String getBlockid() {
        return null != blockid ? blockid : "";
    }

    public void setBlockid(String blockid) {
        this.blockid = blockid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A lighter parser that reads only action, title, url, stypeid, fileurl, tagid and corner. The
     * numeric ones arrive as strings and go through Integer.parseInt inside one try block. A parse
     * failure stops the sequence there; for example, "action": "abc" throws before title is
     * assigned, so title stays null and getTitle returns "".
     */
    public TopicItem(JSONObject json) {
        try {
            // The key is fetched twice, once to test for empty text and once to parse, so an
            // absent or empty value keeps the default 0 instead of throwing.
            if (!TextUtils.isEmpty(json.optString("action"))) {
                this.action = Integer.parseInt(json.optString("action"));
            }
            this.title = json.optString("title");
            this.url = json.optString("url");
            if (!TextUtils.isEmpty(json.optString("stypeid"))) {
                this.stypeid = Integer.parseInt(json.optString("stypeid"));
            }
            this.fileurl = json.optString("fileurl");
            // The tag id goes into the general id field and is parsed as an int. A value outside
            // the int range throws, which leaves corner and isArtificial unassigned.
            if (!TextUtils.isEmpty(json.optString("tagid"))) {
                this.id = Integer.parseInt(json.optString("tagid"));
            }
            this.coner = json.optInt("corner");
            // Always false here, because this parser never reads "artificial".
            isArtificial = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full parser for list items. It copies the top-level keys, applies the template and count
     * fallbacks, stores the block title, name and id passed in, and builds the nested userInfo,
     * tags and scores. Unlike the tagId variant it calls methods on json without a null check, so
     * it needs a non-null object.
     */
    public TopicItem(JSONObject json, int template, String blockTitle, String blockName, String blockID, int type) {
        this.id = json.optLong("id");
        this.stypeid = json.optInt("stypeid");
        this.stypename = json.optString("stypename");
        this.action = json.optInt("action");
        this.subCount = json.optInt("subCount");
        isChecked = false;
        this.title = json.optString("title"); // 标题
        this.subtitle = json.optString("subtitle");
        this.img = json.optString("img");
        this.mimg = json.optString("mimg");
        this.bigimg = json.optString("bigimg");
        this.url = json.optString("url");
        this.ext = json.optString("ext");
        this.desc = json.optString("desc"); // 摘要
        // Guarded by has(), so iconType keeps its default 0 when the key is missing. An optInt
        // call would give the same 0, so the guard only matters for keeping the field's earlier
        // value.
        if (json.has("iconType")) {
            this.iconType = json.optInt("iconType");
        }
        this.hot = json.optInt("hot");// 热度
        this.time = json.optLong("time");// 动态的发布时间
        this.source = json.optString("source");
        this.piccount = json.optInt("piccount"); // 图集图片总数
        this.imgwidth = json.optInt("imgWidth");
        this.imgheight = json.optInt("imgHeight");
        this.status = json.optInt("status");
        this.image02 = json.optString("img02"); //新动态额外图片
        this.image03 = json.optString("img03"); //新动态额外图片
        this.uid = json.optInt("uid");
        this.userType = json.optInt("userType");
        this.portrait = json.optString("portrait");
        this.nickname = json.optString("nickname");
        this.docs = json.optLong("docs");
        this.coner = json.optInt("corner");
        // Guarded, so an absent key leaves fileurl null rather than "". getFileurl still returns
        // "", but toString and getArticleData print null.
        if (json.has("fileurl")) {
            this.fileurl = json.optString("fileurl"); //新动态额外三级页
        }
        if (json.has("price")) {
            this.price = json.optString("price");
        }
        if (json.has("currencyType")) {
            this.currencyType = json.optInt("currencyType");
        }
        if (json.has("objectOwnerUid")) {
            this.objectOwnerUid = json.optInt("objectOwnerUid");
        }
        // Any non-zero number counts as artificial; for example, "artificial": 2 sets true.
        if (json.has("artificial")) {
            if (json.optInt("artificial") == 0) {
                isArtificial = false;
            } else {
                isArtificial = true;
            }
        }
        if (json.has("purchased")) {
            this.purchased = json.optInt("purchased");
        }

        if (json.has("downloadable")) {
            this.downloadable = json.optInt("downloadable");
        }
        if (json.has("priceVZ")) {
            this.priceVZ = json.optString("priceVZ");
        }
        if (json.has("priceRMB")) {
            this.priceRMB = json.optString("priceRMB");
        }
        if (json.has("objectOwnerNickname")) {
            this.objectOwnerNickname = json.optString("objectOwnerNickname");
        }
        if (json.has("objectOwnerPortrait")) {
            this.objectOwnerPortrait = json.optString("objectOwnerPortrait");
        }
        if (json.has("objectOwnerUserType")) {
            this.objectOwnerUserType = json.optInt("objectOwnerUserType");
        }
        if (json.has("objectOwnerVip")) {
            this.objectOwnerVip = json.optInt("objectOwnerVip");
        }

        if (json.has("currPriceVZ")) {
            this.currPriceVZ = json.optString("currPriceVZ");
        }
        if (json.has("currPriceRMB")) {
            this.currPriceRMB = json.optString("currPriceRMB");
        }
        // Seeds count from the caller before the JSON override below. The order matters: reversing
        // these two steps would let the argument overwrite the server value.
        this.count = type;

        // 数据中的 count 优先于传入值
        if (json.has("count")) {
            this.count = json.optInt("count");
        }
        this.audioUrl = json.optString("audioUrl");
        if (json.has("vip")) {
            this.vip = json.optInt("vip");
        }
        this.viewCount = json.optInt("viewCount");
        if (json.has("vipExpire")) {
            this.vipExpire = json.optString("vipExpire");
        }
        if (json.has("devicetype")) {
            this.devicetype = json.optInt("devicetype");
        }
        if (json.has("localIdcard")) {
            this.localIdcard = json.optString("localIdcard");
        }
        if (json.has("score")) {
            this.score = json.optInt("score");
        }

        // optInt returns 0 for a missing key, and 0 is also treated as unset. So "templet": 0 and
        // no key both fall back to the template argument; with template 4 and "templet": 7 the
        // result is 7.
        this.templet = json.optInt("templet");
        if (this.templet == 0) {
            this.templet = template;
        }
        this.blocktitle = blockTitle;
        this.blockmore = blockName;
        this.blockid = blockID;

        // The nested parse uses the throwing getX calls, so a missing "uid", "headIcon" or
        // "status" in any likeUserList element raises JSONException. That exception is caught
        // below and skips setUserInfo.
        if(json.has("userInfo")){
            try {
                JSONObject userJson = json.getJSONObject("userInfo");

                // The list is created even when "likeUserList" is absent, so a parsed UserInfo
                // always gets a non-null, possibly empty list.
                ArrayList<LikeUserImg> likeUserList = new ArrayList<LikeUserImg>();
                if(userJson.has("likeUserList")){
                    JSONArray list= userJson.getJSONArray("likeUserList");
                    int length = list.length();
                    for(int i=0;i<length;i++){
                        LikeUserImg userImg = new LikeUserImg();
                        // Each element is fetched three times with getJSONObject, once per value
                        // read. An element that is not an object fails on the first of these.
                        userImg.setUid(list.getJSONObject(i).getInt("uid"));
                        userImg.setHeadIcon(list.getJSONObject(i).getString("headIcon"));
                        userImg.setStatus(list.getJSONObject(i).getInt("status"));
                        likeUserList.add(userImg);
                    }
                }
                UserInfo ui = new UserInfo();
                if(userJson.has("userCount")){
                    ui.setUserCount(userJson.getInt("userCount"));
                }
                if(userJson.has("type")){
                    ui.setType(userJson.getInt("type"));
                }
                ui.setLikeUserList(likeUserList);
                // Reached only after every nested read succeeded, so userInfo is either fully
                // built or left as it was.
                setUserInfo(ui);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // These counters are read without has() guards, so absent keys give 0. channels gives ""
        // through optString.
        this.commentCount = json.optInt("commentCount");
        this.followCount = json.optInt("followCount");
        this.isFollowed = json.optInt("isFollowed");
        this.isAnonymous = json.optInt("isAnonymous");
        this.channels = json.optString("channels");
        this.subscribed = json.optInt("subscribed");

        if(json.has("voteCount")){
            this.voteCount = json.optInt("voteCount");
        }

        if(json.has("summary")){
            this.summary = json.optString("summary");
        }
        // Each element that is an object becomes a fresh TopicItem that holds only id and name
        // from parseTagJson. Non-object elements are skipped.
        if (json.has("tags")) {
            try {
                // Created before the array lookup, so "tags": null or a non-array value leaves an
                // empty list rather than null.
                this.tags = new ArrayList<TopicItem>();
                JSONArray tagsArray = json.optJSONArray("tags");
                if (tagsArray != null) {
                    for (int i = 0; i < tagsArray.length(); i++) {
                        JSONObject obj = tagsArray.optJSONObject(i);
                        if (obj != null) {
                            TopicItem item = new TopicItem();
                            item.parseTagJson(obj);
                            tags.add(item);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The scores list is created only when optJSONArray returns an array. A present key with a
        // non-array value therefore still leaves scores null, unlike tags.
        if (json.has("scores")) {
			JSONArray arr = json.optJSONArray("scores");
			if (arr != null) {
				this.scores = new ArrayList<PhbScore>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject robj = arr.optJSONObject(i);
					if (robj != null) {
						// Each score object is passed as it is to PhbScore; what it reads from the
						// object is decided there.
						scores.add(new PhbScore(robj));
					}
				}
			}
		}
        if (json.has("newCorner")) {
            this.newCorner = json.optInt("newCorner");
        }
        // optInt gives 0 when "category" is absent. 0 is outside the 1-to-4 range noted on the
        // field.
        this.category = json.optInt("category");

    }

    /**
     * 广告卡片的条目：卡片的stypeid与isOptimize覆盖到每一条
     */
    public TopicItem(JSONObject json, int template, String blockTitle, String blockName, String blockID, int type, int stypeid, int isOptimize) {
        // Runs the full parser first and then overwrites stypeid and isOptimize. Because the order
        // is fixed, the card-level values passed in always replace any "stypeid" in the item's own
        // JSON.
        this(json, template, blockTitle, blockName, blockID, type);
        this.stypeid = stypeid;
        this.isOptimize = isOptimize;
    }

    /**
     * 1365数据时使用的解析列表构造函数
     */
    public TopicItem(JSONObject json, int templet, String blockTitle, String blockName, String blockID, int type, int tagId) {
        // The only parser with a null guard. A null json returns an item with tagId still 0 and
        // every other field at its default.
        if (json == null) {
            return;
        }
        // tagId is set before anything else; apart from this and the null guard, the body repeats
        // the six-argument parser step by step.
        this.tagId = tagId;
        this.id = json.optLong("id");
        this.stypeid = json.optInt("stypeid");
        this.stypename = json.optString("stypename");
        this.action = json.optInt("action");
        this.subCount = json.optInt("subCount");
        isChecked = false;
        this.title = json.optString("title"); // 标题
        this.subtitle = json.optString("subtitle");
        this.img = json.optString("img");
        this.mimg = json.optString("mimg");
        this.bigimg = json.optString("bigimg");
        this.url = json.optString("url");
        this.ext = json.optString("ext");
        this.desc = json.optString("desc"); // 摘要
        if (json.has("iconType")) {
            this.iconType = json.optInt("iconType");
        }
        this.hot = json.optInt("hot");// 热度
        this.time = json.optLong("time");// 动态的发布时间
        this.source = json.optString("source");
        this.piccount = json.optInt("piccount"); // 图集图片总数
        this.imgwidth = json.optInt("imgWidth");
        this.imgheight = json.optInt("imgHeight");
        this.status = json.optInt("status");
        this.image02 = json.optString("img02"); //新动态额外图片
        this.image03 = json.optString("img03"); //新动态额外图片
        this.uid = json.optInt("uid");
        this.userType = json.optInt("userType");
        this.portrait = json.optString("portrait");
        this.nickname = json.optString("nickname");
        this.docs = json.optLong("docs");
        this.coner = json.optInt("corner");
        if (json.has("fileurl")) {
            this.fileurl = json.optString("fileurl"); //新动态额外三级页
        }
        if (json.has("price")) {
            this.price = json.optString("price");
        }
        if (json.has("currencyType")) {
            this.currencyType = json.optInt("currencyType");
        }
        if (json.has("objectOwnerUid")) {
            this.objectOwnerUid = json.optInt("objectOwnerUid");
        }
        if (json.has("artificial")) {
            if (json.optInt("artificial") == 0) {
                isArtificial = false;
            } else {
                isArtificial = true;
            }
        }
        if (json.has("purchased")) {
            this.purchased = json.optInt("purchased");
        }

        if (json.has("downloadable")) {
            this.downloadable = json.optInt("downloadable");
        }
        if (json.has("priceVZ")) {
            this.priceVZ = json.optString("priceVZ");
        }
        if (json.has("priceRMB")) {
            this.priceRMB = json.optString("priceRMB");
        }
        if (json.has("objectOwnerNickname")) {
            this.objectOwnerNickname = json.optString("objectOwnerNickname");
        }
        if (json.has("objectOwnerPortrait")) {
            this.objectOwnerPortrait = json.optString("objectOwnerPortrait");
        }
        if (json.has("objectOwnerUserType")) {
            this.objectOwnerUserType = json.optInt("objectOwnerUserType");
        }
        if (json.has("objectOwnerVip")) {
            this.objectOwnerVip = json.optInt("objectOwnerVip");
        }

        if (json.has("currPriceVZ")) {
            this.currPriceVZ = json.optString("currPriceVZ");
        }
        if (json.has("currPriceRMB")) {
            this.currPriceRMB = json.optString("currPriceRMB");
        }
        // Same ordering as the six-argument parser: the type argument goes in first and a "count"
        // key replaces it.
        this.count = type;

        // 数据中的 count 优先于传入值
        if (json.has("count")) {
            this.count = json.optInt("count");
        }

        this.audioUrl = json.optString("audioUrl");

        if (json.has("vip")) {
            this.vip = json.optInt("vip");
        }
        this.viewCount = json.optInt("viewCount");
        if (json.has("vipExpire")) {
            this.vipExpire = json.optString("vipExpire");
        }
        if (json.has("devicetype")) {
            this.devicetype = json.optInt("devicetype");
        }
        if (json.has("localIdcard")) {
            this.localIdcard = json.optString("localIdcard");
        }
        if (json.has("score")) {
            this.score = json.optInt("score");
        }

        // The parameter is named templet and shadows the field. this.templet is the field and the
        // bare name is the argument, so renaming either side changes which value is read.
        this.templet = json.optInt("templet");
        if (this.templet == 0) {
            this.templet = templet;
        }
        this.blocktitle = blockTitle;
        this.blockmore = blockName;
        this.blockid = blockID;

        // Same all-or-nothing nested parse: a JSONException anywhere in userInfo leaves userInfo
        // unset.
        if(json.has("userInfo")){
            try {
                JSONObject userJson = json.getJSONObject("userInfo");

                ArrayList<LikeUserImg> likeUserList = new ArrayList<LikeUserImg>();
                if(userJson.has("likeUserList")){
                    JSONArray list= userJson.getJSONArray("likeUserList");
                    int length = list.length();
                    for(int i=0;i<length;i++){
                        LikeUserImg userImg = new LikeUserImg();
                        userImg.setUid(list.getJSONObject(i).getInt("uid"));
                        userImg.setHeadIcon(list.getJSONObject(i).getString("headIcon"));
                        userImg.setStatus(list.getJSONObject(i).getInt("status"));
                        likeUserList.add(userImg);
                    }
                }
                UserInfo ui = new UserInfo();
                if(userJson.has("userCount")){
                    ui.setUserCount(userJson.getInt("userCount"));
                }
                if(userJson.has("type")){
                    ui.setType(userJson.getInt("type"));
                }
                ui.setLikeUserList(likeUserList);
                setUserInfo(ui);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.commentCount = json.optInt("commentCount");
        this.followCount = json.optInt("followCount");
        this.isFollowed = json.optInt("isFollowed");
        this.isAnonymous = json.optInt("isAnonymous");
        this.channels = json.optString("channels");
        this.subscribed = json.optInt("subscribed");

        if(json.has("voteCount")){
            this.voteCount = json.optInt("voteCount");
        }

        if(json.has("summary")){
            this.summary = json.optString("summary");
        }

        // Same tag handling as the other parsers: an existing key yields a list, possibly empty,
        // of id-and-name child items.
        if (json.has("tags")) {
            try {
                this.tags = new ArrayList<TopicItem>();
                JSONArray tagsArray = json.optJSONArray("tags");
                if (tagsArray != null) {
                    for (int i = 0; i < tagsArray.length(); i++) {
                        JSONObject obj = tagsArray.optJSONObject(i);
                        if (obj != null) {
                            TopicItem item = new TopicItem();
                            item.parseTagJson(obj);
                            tags.add(item);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (json.has("scores")) {
            JSONArray arr = json.optJSONArray("scores");
            if (arr != null) {
                this.scores = new ArrayList<PhbScore>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject robj = arr.optJSONObject(i);
                    if (robj != null) {
                        scores.add(new PhbScore(robj));
                    }
                }
            }
        }
        if (json.has("newCorner")) {
            this.newCorner = json.optInt("newCorner");
        }

        this.category = json.optInt("category");

    }

    /**
     * Wraps a TopicContentModel. No JSON is read, so every other field keeps its default, and
     * getters that map null give "".
     */
    public TopicItem(TopicContentModel contentModel) {
        setContentModel(contentModel);
    }

    /**
     * Smaller parser that takes only a template fallback and a block id. It leaves blocktitle,
     * blockmore, userInfo, commentCount, isFollowed, isAnonymous, channels, uid and the other user
     * keys untouched.
     */
    public TopicItem(JSONObject json, int template, String blockID) {
        this.id = json.optLong("id");
        this.stypeid = json.optInt("stypeid");
        this.stypename = json.optString("stypename");
        this.action = json.optInt("action");
        this.title = json.optString("title"); // 标题
        this.subtitle = json.optString("subtitle");
        this.imgwidth = json.optInt("imgWidth");
        this.imgheight = json.optInt("imgHeight");
        this.img = json.optString("img");
        this.mimg = json.optString("mimg");
        this.bigimg = json.optString("bigimg");
        this.url = json.optString("url");
        this.ext = json.optString("ext");
        this.desc = json.optString("desc"); // 摘要
        if (json.has("iconType")) {
            this.iconType = json.optInt("iconType");
        }
        this.hot = json.optInt("hot");// 热度
        this.time = json.optLong("time");// 动态的发布时间
        this.followCount = json.optInt("followCount");
        this.subCount = json.optInt("subCount");

        // Only the block id is stored; blocktitle and blockmore stay null, so their getters return
        // "".
        this.blockid = blockID;
        this.templet = json.optInt("templet");
        if (this.templet == 0) {
            this.templet = template;
        }

        // Explicitly cleared, matching the other full parsers, although a new object already
        // starts with false.
        this.isChecked = false;
        this.coner = json.optInt("corner");
        if (json.has("price")) {
            this.price = json.optString("price");
        }
        if (json.has("currencyType")) {
            this.currencyType = json.optInt("currencyType");
        }
        if (json.has("objectOwnerUid")) {
            this.objectOwnerUid = json.optInt("objectOwnerUid");
        }
        if (json.has("purchased")) {
            this.purchased = json.optInt("purchased");
        }

        if (json.has("downloadable")) {
            this.downloadable = json.optInt("downloadable");
        }
        if (json.has("priceVZ")) {
            this.priceVZ = json.optString("priceVZ");
        }
        if (json.has("priceRMB")) {
            this.priceRMB = json.optString("priceRMB");
        }
        if (json.has("objectOwnerNickname")) {
            this.objectOwnerNickname = json.optString("objectOwnerNickname");
        }
        if (json.has("objectOwnerPortrait")) {
            this.objectOwnerPortrait = json.optString("objectOwnerPortrait");
        }
        if (json.has("objectOwnerUserType")) {
            this.objectOwnerUserType = json.optInt("objectOwnerUserType");
        }
        if (json.has("objectOwnerVip")) {
            this.objectOwnerVip = json.optInt("objectOwnerVip");
        }

        if (json.has("currPriceVZ")) {
            this.currPriceVZ = json.optString("currPriceVZ");
        }
        if (json.has("currPriceRMB")) {
            this.currPriceRMB = json.optString("currPriceRMB");
        }
        // No type argument exists here, so without a "count" key the count stays 0.
        if (json.has("count")) {
            this.count = json.optInt("count");
        }
        // Unlike the other full parsers, viewCount is guarded here, with the same default of 0
        // when missing.
        if (json.has("viewCount")) {
            this.viewCount = json.optInt("viewCount");
        }
        if (json.has("devicetype")) {
            this.devicetype = json.optInt("devicetype");
        }
        if (json.has("localIdcard")) {
            this.localIdcard = json.optString("localIdcard");
        }
        if (json.has("score")) {
            this.score = json.optInt("score");
        }
        if (json.has("tags")) {
            try {
                this.tags = new ArrayList<TopicItem>();
                JSONArray tagsArray = json.optJSONArray("tags");
                if (tagsArray != null) {
                    for (int i = 0; i < tagsArray.length(); i++) {
                        JSONObject obj = tagsArray.optJSONObject(i);
                        if (obj != null) {
                            TopicItem item = new TopicItem();
                            item.parseTagJson(obj);
                            tags.add(item);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (json.has("scores")) {
			JSONArray arr = json.optJSONArray("scores");
			if (arr != null) {
				this.scores = new ArrayList<PhbScore>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject robj = arr.optJSONObject(i);
					if (robj != null) {
						scores.add(new PhbScore(robj));
					}
				}
			}
		}
        // category is read without a guard, while vip and vipExpire below keep their defaults when
        // absent.
        this.category = json.optInt("category");
        if (json.has("vip")) {
            this.vip = json.optInt("vip");
        }
        if (json.has("vipExpire")) {
            this.vipExpire = json.optString("vipExpire");
        }
        this.audioUrl = json.optString("audioUrl");
        if (json.has("newCorner")) {
            this.newCorner = json.optInt("newCorner");
        }

    }

    public boolean isShowNewMessage() {
        return isShowNewMessage;
    }

    public void setShowNewMessage(boolean isShowNewMessage) {
        this.isShowNewMessage = isShowNewMessage;
    }

    /**
     * Empty constructor used for tag children, which parseTagJson then fills with only id and
     * name.
     */
    public TopicItem() {

    }

    public String getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(String vipExpire) {
        this.vipExpire = vipExpire;
    }


    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public TopicContentModel getContentModel() {
        return contentModel;
    }

    public void setContentModel(TopicContentModel contentModel) {
        this.contentModel = contentModel;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getPortrait() {
        return null == portrait ? "" : portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * Converts the stored text on every call through AndroidUtil.getDouble. The field can be null
     * when "priceVZ" was absent.
     */
    public double getPriceVZ() {
        return AndroidUtil.getDouble(priceVZ);
    }

    public void setPriceVZ(String priceVZ) {
        this.priceVZ = priceVZ;
    }

    /**
     * Returns 0 when StringUtil.isEmpty reports no text. Otherwise BigDecimal parses the text, so
     * "12.50" gives 12.5. Text that BigDecimal cannot parse throws NumberFormatException, which is
     * not caught here.
     */
    public double getPriceRMB() {
        if (!StringUtil.isEmpty(priceRMB)) {
            return new BigDecimal(priceRMB).doubleValue();
        }
        return 0;
    }

    public void setPriceRMB(String priceRMB) {
        this.priceRMB = priceRMB;
    }

    public String getObjectOwnerNickname() {
        return null == objectOwnerNickname ? "" : objectOwnerNickname;
    }

    public void setObjectOwnerNickname(String objectOwnerNickname) {
        this.objectOwnerNickname = objectOwnerNickname;
    }

    public String getObjectOwnerPortrait() {
        return null == objectOwnerPortrait ? "" : objectOwnerPortrait;
    }

    public void setObjectOwnerPortrait(String objectOwnerPortrait) {
        this.objectOwnerPortrait = objectOwnerPortrait;
    }

    public int getObjectOwnerUserType() {
        return objectOwnerUserType;
    }

    public void setObjectOwnerUserType(int objectOwnerUserType) {
        this.objectOwnerUserType = objectOwnerUserType;
    }

    public double getCurrPriceVZ() {
        return AndroidUtil.getDouble(currPriceVZ);
    }

    public void setCurrPriceVZ(String currPriceVZ) {
        this.currPriceVZ = currPriceVZ;
    }

    /**
     * Same conversion as getPriceRMB, applied to the current price: empty gives 0, "9.9" gives
     * 9.9, and unparseable text throws NumberFormatException.
     */
    public double getCurrPriceRMB() {
        if (!StringUtil.isEmpty(currPriceRMB)) {
            return new BigDecimal(currPriceRMB).doubleValue();
        }
        return 0;
    }

    public void setCurrPriceRMB(String currPriceRMB) {
        this.currPriceRMB = currPriceRMB;
    }

    // islast 是否为最后一项
    private boolean isLast = false;

    /**
     * Marks the final entry of a list. It is set only through setLast and never parsed.
     */
    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return null == nickname ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Converts the stored price text on each call. getMusicData and getArticleData use
     * AndroidUtil.parseDouble on the same field instead.
     */
    public double getPrice() {
        return AndroidUtil.getDouble(price);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public int getObjectOwnerUid() {

        return objectOwnerUid;
    }

    public void setObjectOwnerUid(int accountId) {
        this.objectOwnerUid = accountId;
    }

    public int getConer() {
        return coner;
    }

    public long getDocs() {
        return docs;
    }

    /**
     * Takes an int even though docs is long, so values set here are limited to the int range. The
     * JSON parsers bypass this setter.
     */
    public void setDocs(int docs) {
        this.docs = docs;
    }

    public void setConer(int coner) {
        this.coner = coner;
    }

    /**
     * Set only by the seven-argument constructor or setTagId; every other path leaves 0.
     */
    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * These community counters are filled without guards by the six- and seven-argument parsers.
     * The three-argument parser reads only followCount.
     */
    private int commentCount; // 圈子评论次数
    private int followCount; // 圈子点赞次数
    private int isFollowed; // 圈子邻近点赞
    private int isAnonymous; // 圈子是否匿名 0不匿名
    private int tagId;

    public int getSubscribed() {
        return subscribed;
    }


    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    public int getDownloadable() {
        return downloadable;
    }

    public void setDownloadable(int downloadable) {
        this.downloadable = downloadable;
    }

    public int getPurchased() {
        return purchased;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    /**
     * Copied from "purchased" only when the key is present, so it stays 0 otherwise.
     */
    private int purchased;    //是否购买 0购买 1没购买

    /**
     * A list position kept on the client; no parser writes it.
     */
    private int clickPosition;

    public int getClickPosition() {
        return clickPosition;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    /**
     * True only when the stored value is exactly 1. Per the field's comment 2 means magazine VIP,
     * yet 2 gives false here, as does 0.
     */
    public boolean getObjectOwnerVip() {
        return objectOwnerVip == 1;
    }

    public void setObjectOwnerVip(int objectOwnerVip) {
        this.objectOwnerVip = objectOwnerVip;
    }


    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }


    public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public String getSummary() {
        return summary == null ? "" : summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<TopicItem> getTags() {
        return tags;
    }

    public void setTags(List<TopicItem> tags) {
        this.tags = tags;
    }

    /**
     * True only for 1; any other stored number, including 2, reads as false. toJson writes this
     * boolean rather than the raw int.
     */
    public boolean getVip() {
        return vip == 1;
    }

    public int getNewCorner() {
        return newCorner;
    }

    public void setNewCorner(int newCorner) {
        this.newCorner = newCorner;
    }

    public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

	/**
	 * Returns the field itself, which is null when "scores" was absent or not an array.
	 */
	public ArrayList<PhbScore> getScores() {
		return scores;
	}

	public void setScores(ArrayList<PhbScore> scores) {
		this.scores = scores;
	}

    /**
     * name is filled only by parseTagJson or setName; on other items it is null and reads as "".
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Selection flag for the UI, changed only through setSelected.
     */
    private boolean selected;

    /**
     * 播放状态
     */
    public int playStates;


    /**
     * Prints the raw fields, not the getters, so null text shows as null here, while getters
     * return "". The nested tags and scores lists print through their own toString.
     */
    @Override
    public String toString() {
        return "TopicItem{" +
                "tagId=" + tagId +
                ", id=" + id +
                ", stypeid=" + stypeid +
                ", action=" + action +
                ", hot=" + hot +
                ", piccount=" + piccount +
                ", status=" + status +
                ", count=" + count +
                ", uid=" + uid +
                ", userType=" + userType +
                ", nickname='" + nickname + '\'' +
                ", portrait='" + portrait + '\'' +
                ", objectOwnerUid=" + objectOwnerUid +
                ", coner=" + coner +
                ", templet=" + templet +
                ", imgwidth=" + imgwidth +
                ", imgheight=" + imgheight +
                ", subCount=" + subCount +
                ", commentCount=" + commentCount +
                ", followCount=" + followCount +
                ", isFollowed=" + isFollowed +
                ", isAnonymous=" + isAnonymous +
                ", subscribed=" + subscribed +
                ", stypename='" + stypename + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", img='" + img + '\'' +
                ", mimg='" + mimg + '\'' +
                ", bigimg='" + bigimg + '\'' +
                ", url='" + url + '\'' +
                ", ext='" + ext + '\'' +
                ", desc='" + desc + '\'' +
                ", iconType=" + iconType +
                ", source='" + source + '\'' +
                ", blocktitle='" + blocktitle + '\'' +
                ", blockmore='" + blockmore + '\'' +
                ", blockid='" + blockid + '\'' +
                ", image02='" + image02 + '\'' +
                ", image03='" + image03 + '\'' +
                ", fileurl='" + fileurl + '\'' +
                ", channels='" + channels + '\'' +
                ", time=" + time +
                ", docs=" + docs +
                ", isread=" + isread +
                ", isCollect=" + isCollect +
                ", isShowCollect=" + isShowCollect +
                ", isShowNewMessage=" + isShowNewMessage +
                ", isChecked=" + isChecked +
                ", price='" + price + '\'' +
                ", currencyType=" + currencyType +
                ", purchased=" + purchased +
                ", downloadable=" + downloadable +
                ", clickPosition=" + clickPosition +
                ", priceVZ='" + priceVZ + '\'' +
                ", priceRMB='" + priceRMB + '\'' +
                ", objectOwnerNickname='" + objectOwnerNickname + '\'' +
                ", objectOwnerPortrait='" + objectOwnerPortrait + '\'' +
                ", objectOwnerUserType=" + objectOwnerUserType +
                ", objectOwnerVip=" + objectOwnerVip +
                ", currPriceVZ='" + currPriceVZ + '\'' +
                ", currPriceRMB='" + currPriceRMB + '\'' +
                ", isLast=" + isLast +
                ", voteCount=" + voteCount +
                ", summary='" + summary + '\'' +
                ", vip=" + vip +
                ", vipExpire='" + vipExpire + '\'' +
                ", category=" + category +
                ", playStates=" + playStates +
                ", audioUrl='" + audioUrl + '\'' +
                ", viewCount=" + viewCount +
                ", devicetype=" + devicetype +
                ", localIdcard='" + localIdcard + '\'' +
                ", name='" + name + '\'' +
                ", score=" + score +
                ", scores=" + scores +
                ", tags=" + tags +
                ", newCorner=" + newCorner +
                ", isChangPaiZhuanTi=" + isChangPaiZhuanTi +
                ", isArtificial=" + isArtificial +
                ", contentModel=" + contentModel +
                ", adData=" + adData +
                ", userInfo=" + userInfo +
                ", selected=" + selected +
                '}';
    }

    /**
     * 解析标签
     */
    public void parseTagJson(JSONObject json) {
        // Fills a tag child from "id" read as an int and widened to long, and from "name" through
        // optString. Other fields of the child stay at their defaults.
        id = json.optInt("id");
        name = json.optString("name");

    }

    /**
     * When isArtificial is true, the string resource is placed in front of the raw title field.
     * Because the raw field is used rather than getTitle, a null title turns into the text null
     * after concatenation.
     */
    public String getTitleInList(Context context) {
        String uiTitle = context.getString(R.string.feedlist_title_isartificial);
        return isArtificial ? uiTitle+title : title;
    }

    public boolean isArtificial() {
        return isArtificial;
    }

    /**
     * 组装json数据
     */
    public JSONObject toJson() {
        // Writes values through the getters, so null String fields become "". Any JSONException is
        // caught and printed, and the object built so far is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            // The same title text is written under both "name" and "title".
            json.put("name", getTitle());
            json.put("imgWidth", getImgwidth());
            json.put("imgHeight", getImgheight());
            json.put("img", getImg());
            json.put("bigimg", getBigimg());
            json.put("mimg", getMimg());
            json.put("url", getUrl());
            // The "ext" key carries the channels value, not the ext field. Code reading this JSON
            // back gets channels under that name.
            json.put("ext", getChannels());
            json.put("desc", getDesc());
            json.put("iconType", getIconType());
            json.put("hot", getHot());
            json.put("time", getTime());
            json.put("source", getSource());
            json.put("piccount", getPiccount());
            json.put("status", getStatus());
            json.put("action", getAction());
            json.put("title", getTitle());
            json.put("subtitle", getSubtitle());
            json.put("stypename", getStypename());
            json.put("stypeid", getStypeid());
            json.put("fileurl", getFileurl());
            json.put("subCount", getSubCount());
            // getVip turns the stored int into a boolean, so the output has true or false here,
            // not the original number.
            json.put("vip", getVip());
            // getVipExpire can return null. Android's JSONObject.put removes the key for a null
            // value, so "vipExpire" is left out when it was never set.
            json.put("vipExpire", getVipExpire());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds a one-track JSON payload: current is 0, id is the url field, and data is an array
     * with a single object holding name, url (the audio address), img and isBuy. Any exception
     * returns "" instead of JSON.
     */
    public String getMusicData() {
        try {
            JSONObject object = new JSONObject();
            object.put("current", 0);
            // The item's url field, not audioUrl, serves as the payload id; the audio address goes
            // into the track's url key.
            object.put("id", url);
            JSONArray array = new JSONArray();
            JSONObject musicObject = new JSONObject();
            musicObject.put("name", title);
            musicObject.put("url", audioUrl);
            musicObject.put("img", img);
            // Written as the string "true" or "false", not a JSON boolean. It is "true" only when
            // AndroidUtil.parseDouble(price) is above 0, so "6" gives "true" and "0" gives
            // "false".
            musicObject.put("isBuy", String.valueOf(AndroidUtil.parseDouble(price) > 0));
            array.put(musicObject);
            object.put("data", array);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON threw; callers then get an empty string.
        return "";
    }

    /**
     * Builds brace-wrapped key=value text by concatenation, not JSON built with JSONObject. Raw
     * fields are used, so null values print as null and quotes inside values are not escaped.
     */
    public String getArticleData() {
        // isPlaying, isFromFeed, isFromPush and isFromWeMedia are fixed at false, true, false and
        // false. mChangeItem carries id, and isPayArticle uses the same price test as isBuy in
        // getMusicData.
        return "{" +
                "articleType=" + stypeid +
                ", mArticleId='" + url + '\'' +
                ", author='" + source + '\'' +
                ", tagId='" + tagId + '\'' +
                ", fileUrl='" + fileurl + '\'' +
                ", artTitle='" + title + '\'' +
                ", isPlaying=" + false +
                ", isFromFeed=" + true +
                ", isFromPush=" + false +
                ", mChangeItem=" + id +
                ", isFromWeMedia=" + false +
                ", priceVZ=" + priceVZ +
                ", priceRMB=" + priceRMB +
                ", purchased=" + purchased +
                ", currencyType=" + currencyType +
                ", isPayArticle=" + String.valueOf(AndroidUtil.parseDouble(price) > 0) +
                '}';
    }
}
