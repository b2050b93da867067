/*
 * Holds the int ids that VivaApplicationEvent carries, one constant per kind of page update. The
 * values run from 10001 to 10062 and rise by one per constant, except that 10021 is not used.
 * Because an event is identified only by this number, a new constant needs a value that no other
 * constant here uses; otherwise two different updates could not be told apart through getEventId.
 */
package viva.reader.event;

public class VivaEventID {
    // Topic Edit
    /**
     * 添加文章成功;
     */
    public static final int ADD_ARTICLE_SUCCESS = 10001;
    /**
     * 编辑文章成功;
     */
    public static final int EDIT_ARTICLE_SUCCESS = 10002;
    /**
     * 删除文章成功
     */
    public static final int DELETE_ARTICLE_SUCCESS = 10003;

    /**
     * 收藏成功
     */
    public static final int COLLECT_SUCCESS = 10004;

    /**
     * 取消收藏成功
     */
    public static final int CANCEL_COLLECT_SUCCESS = 10005;

    /**
     * 删除主题成功
     */
    public static final int DELETE_RECORDSET_SUCCESS = 10006;

    /**
     * 删除主题失败
     */
    public static final int DELETE_RECORDSET_FAILE = 10007;

    /**
     * 10008 continues the recordset group that starts with DELETE_RECORDSET_SUCCESS at 10006.
     */
    public static final int EDIT_RECORDSET_SUCCESS = 10008;

    /**
     * 10009 sits between the recordset ids; its value is still unique within this class.
     */
    public static final int REFRESH_ARTICLE = 10009;
    /**
     * 创建记录集成功
     */
    public static final int ADD_RECORDSET_SUCCESS = 10010;
    /**
     * 加入记录集成功
     */
    public static final int ADD_TO_RECORDSET_SUCCESS = 10011;

    /**
     * 修改昵称
     */
    public static final int CHANGE_NICKNAME = 10012;
    /**
     * 修改头像
     */
    public static final int CHANGE_HEADER_ICON = 10013;
    /**
     * 修改背景图片
     */
    public static final int CHANGE_BACKGROUND = 10014;

    /**
     * 修改性别
     */
    public static final int CHANGE_SEX = 10015;
    /**
     * 修改简介
     */
    public static final int CHANGE_INTRO = 10016;
    /**
     * 删除动态
     */
    public static final int DELETE_DYNAMIC = 10017;
    /**
     * 动态的刷新评论
     */
    public static final int DYNAMIC_REFRESH_COMMENT = 10018;
    /**
     * 10019 follows DYNAMIC_REFRESH_COMMENT at 10018 in the same group.
     */
    public static final int DYNAMIC_SHOW_ALL_COMMENT = 10019;

    /**
     * 10020 is followed by 10022 on the next line; 10021 is held by no constant here.
     */
    public static final int PERSONAL_OREDER_ACTION = 10020;
    public static final int PERSONAL_OREDER_ACTION_ID = 10022;
    /**
     * 10023 and 10024 resume the step-by-one sequence after the gap.
     */
    public static final int WX_PAY_STATUS = 10023;
    public static final int GET_ACCOUNTBEAN_DATA = 10024;

    /**
     * 打赏作者成功
     */
    public static final int REWARD_SUCCESS = 10025;

    /**
     * 10026 is placed between REWARD_SUCCESS at 10025 and LOADED at 10027.
     */
    public static final int ORDER_DESC = 10026;
    /**
     * 首页加载成功
     */
    public static final int LOADED = 10027;
    /**
     * token 失效
     */
    public static final int LOGIN_TOKE_FAILE = 10028;
    /**
     * 退出登录发送
     */
    public static final int LOG_OUT = 10029;

    /**
     * 购买杂志成功
     */
    public static final int PURCHASE_MAGAZINE_SUCCESS = 10030;
    /**
     * 拍摄小视频成功
     */
    public static final int CLOST_FEED_VIDEO = 10031;
    /**
     * 图片上传成功
     */
    public static final int UP_LOAD_IMG = 10032;

     /**
      * The constants from here through DAYSIGN_FOLLOW keep the step-by-one numbering, 10033 to
      * 10042.
      */
     public static final int REFRESH_GOLD_AND_EXP = 10033;

     /**
      * 刷新下载杂志界面信息
      */
     public static final int REFRESH_DOWNLOAD_MAG_MSG = 10034;
     /**
      * 刷新下载杂志页右上角数字
      */
     public static final int REFRESH_DOWNLOAD_MAG_NUMBER = 10035;

     /**
      * 加载出主页右下角入口（新杂志样式）
      */
     public static final int UPDATE_HOME_MENU_MAGAZINE = 10036;
     /**
      * 加载出主页右下角入口（主播直播）
      */
     public static final int UPDATE_HOME_MENU_LIVE = 10037;
     /**
      * 加载出主页右下角入口（淘宝样式）
      */
     public static final int UPDATE_HOME_MENU_BUTTON = 10038;
     /**
      * 更新首页日签数据 -删除
      */
     public static final int DAYSIGN_DELETE = 10039;
     /**
      * 更新首页日签数据 - 没数据
      */
     public static final int DAYSIGN_EMPTY_DATA = 10040;

     /**
      * 10041 falls between the day-sign ids 10040 and 10042.
      */
     public static final int DISCOVER_COMMENT = 10041;
     /**
      * 点击关注 刷新日签列表
      */
     public static final int DAYSIGN_FOLLOW = 10042;

    /**
     * 10043 starts the block that the music ids continue through 10046.
     */
    public static final int UPDATE_CALENDER_LIST_DATE = 10043;
    /**
     * 更新音乐数据
     */
    public static final int UPDATE_MUSIC_DATA = 10044;
    /**
     * 更新音乐播放状态
     */
    public static final int UPDATE_MUSIC_PLAYSTATUS = 10045;
    /**
     * 更新音乐通知
     */
    public static final int UPDATE_MUSIC_NOTIFY = 10046;

    /**
     * 10047 and 10048 carry no doc comment; their values are still distinct from every other id
     * here.
     */
    public static final int LOGIN = 10047;

    public static final int BACK_VIDEO_ACTIVE = 10048;

    /**
     * 删除短视频
     */
    public static final int DELETE_SHORT_VIDEO_SUCCESS = 10049;

    /**
     * 用户对短视频的点赞成功
     */
    public static final int LIKE_OR_CANCEL_LIKE_SUCCESS = 10050;

    /**
     * 用户给主播送礼物
     */
    public static final int LIVE_GIVE_GIFT_SUCCESS = 10051;

    /**
     * 修改公演简介
     */
    public static final int CHANGE_MIRACLE_INTRO_SUCCESS = 10052;

    /**
     * 修改公演直播地址
     */
    public static final int CHANGE_MIRACLE_ADDRESS_SUCCESS = 10053;

    /**
     * 用户公演关注和取消关注
     */
    public static final int MIRACLE_USER_FOLLOW_AND_CANCEL_SUCCESS = 10054;

    /**
     * 删除A48悬窗视频
     */
    public static final int DELETE_AKBLA_VIDEO_SUCCESS = 10055;

    /**
     * A48投票
     */
    public static final int AKBLA_VOTE_SUCCESS = 10056;

    /**
     * A48的点赞和取消赞
     */
    public static final int AKBLA_LIKE_OR_CANCEL_SUCCESS = 10057;

    /**
     * 设置页面的各种切换
     */
    public static final int READ_SETTING = 10058;

    /**
     * 10059 follows READ_SETTING at 10058.
     */
    public static final int CHANGE_MIRACLE_MUSICAL_SELECT = 10059;

    /**
     * 课堂直播停止录播
     */
    public static final int CLASS_TEACHER_RECORD_STOP = 10060;

    /**
     * 课堂直播刷新个人信息
     */
    public static final int CLASS_REERSH_USER_INFO = 10061;

    /**
     * 10062 is the highest id in use, so the next free value in the sequence is 10063.
     */
    public static final int CLASS_RECORD_FREETEST_UPLOAD_SUCCESS = 10062;
}
