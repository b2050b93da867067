/*
 * Named string and int constants grouped into nested interfaces, whose fields are implicitly
 * public, static and final. They cover ad app ids, open and display themes, click actions, ad
 * placement types, creative styles, day and night text colours, cache file names, screen modes,
 * hot-pop themes and API endpoints. Code compares incoming values with these strings, so a
 * constant's value, not its name, is what must match. Several groups reuse the same string value.
 */
package com.solnorix.constant;

public class AdConstant {
    /**
     * App id values. Each is case-sensitive, so "jiangCh" and "jiangch" are different ids.
     */
    public static interface AdAppIdConstant {
        String AD_APPID_JIANGCH = "jiangCh";

        //健身生活类
        String AD_APPID_LIFENEWS = "lifeNews";

        String AD_APPID_ZHENGFU = "zhengFu";

        //SDK内部广告
        String AD_APPID_VIVA = "cd";
    }

    /**
     * Two presentation sizes for the opening ad.
     */
    public static interface AdOpenThemeCode {
        //全屏
        String FULL = "full";

        //半屏
        String HALF = "half";
    }

    /**
     * Click action codes. Only the first two are lower camel case; the rest are upper case.
     */
    public static interface AdActionCode {
        //直接跳转第三方 无跳转下载页 普通下载
        String ACT_UNDOUWN = "gdt";

        //直接安装 跳转到下载页 然后安装
        String ACT_DOWN = "gdtDownload";

        //打电话
        String CALL = "CALL";

        //下载
        String DOWN = "DOWN";

        //落地页
        String OP_O = "OP_O";

        //广告页【图片】
        String OP_I = "OP_I";

        //广告页【网页】
        String OP_A = "OP_A";
    }

    /**
     * Theme codes. MP4 and H5 have the same values as the entries of the same name in AdStyleCode.
     */
    public static interface AdThemeCode {
        //大视频
        String BIG_VIDEO = "big";

        //小视频
        String SMALL_VIDEO = "small";

        //单图
        String LEFT_R = "left_r";

        //多图
        String MULT_IMG = "mult_img";

        //大图
        String BIG_IMG = "big_img";

        //MP4
        String MP4 = "MP4";

        //H5
        String H5 = "H5";

        //应用下载
        String APP_D = "app_d";

    }

    public static interface AdTag {
        //全部
        String ALL = "all";
    }

    /**
     * Ad placement type codes. FEED has the same value as AdStyleCode.FEED, so a bare "FEED"
     * string alone does not tell which group it came from.
     */
    public static interface AdType {
        //开屏广告
        String F_OPEN = "F_OPEN";

        //大横幅
        String E_VIDEO = "E_VIDEO";

        //'小横幅
        String S_BANNER = "S_BANNER";

        //右图标
        String R_BANNER = "R_BANNER";

        //图标广告
        String ICON = "ICON";

        //信息流广告list
        String FEED = "FEED";

        //加载页广告
        String INTER = "INTER";

        /**
         * Declared without a comment, unlike its neighbours.
         */
        String T_FOCUS = "T_FOCUS";

        //暂停页直播间广告
        String PAUSE_IMG = "PAUSE_IMG";

        //首页顶部焦点图
        String HEAD_NAME = "HEAD_NAME";

        //直播间热广告
        String SPEC_HEAD = "SPEC_HEAD";

        //专题置顶
        String BIZ_DIRECT = "BIZ_DIRECT";

        //专题直播
        String SPEC_DIRECT = "SPE_DIRECT";

        //广告页面
        String MAG_INTER = "MAG_INTER";

        //热门区浮层广告
        String HEAT = "HEAT";

        //文章结尾
        String F_VIDEO = "F_VIDEO";
        //底坠型
        String FOOT_BAN = "FOOT_BAN";

    }

    /**
     * Creative style codes, kept separate from the theme codes above.
     */
    public static interface AdStyleCode {
        //图片
        String IMG = "IMG";

        //MP4
        String MP4 = "MP4";

        //H5
        String H5 = "H5";

        //文本
        String TEXT = "TEXT";

        //信息流
        String FEED = "FEED";

        String GIF = "GIF";

        /**
         * The value "HEAT_BTN" differs from both this name and AdType.HEAT's value "HEAT", so
         * these two never compare equal.
         */
        String HEAT = "HEAT_BTN";
    }

    /**
     * Six-digit hex RGB text colours, given as a day-mode and a night-mode value for both alias
     * text and name text.
     */
    public static interface ColorConstant {
        String ALIAS_TEXT_DAY_MODE = "#999999";
        String NAME_TEXT_DAY_MODE = "#333333";
        String ALIAS_TEXT_NIGHT_MODE = "#5e5e5e";
        String NAME_TEXT_NIGHT_MODE = "#ffffff";
    }

    /**
     * One folder name, three file base names and the suffix used for cached text.
     */
    public static interface FileConstant {
        String FILE_CONSTANT_AD_LIST = "adlist";
        String FILE_CONSTANT_PARAMS = "params";
        String FILE_CONSTANT_OPEN = "open";
        String FILE_CONSTANT_FILE_FOLDER = "ad";
        String CACHE_FILE_SUFFIX = ".txt";
    }

    /**
     * Integer screen modes: 0 is day and 1 is night.
     */
    public static interface AdScreenMode {
        int AD_DAY_MODE = 0;
        int AD_NIGHT_MODE = 1;
    }

    public static interface AdHotPopTheme {
        String HOT_POP_THEME_IMG = "img";
        String HOT_POP_THEME_GIF = "gif";
    }

    /**
     * The first four endpoints are a production and a test pair for two APIs and use https.
     */
    public static interface AdApiEnd {
        //正式
        String API_ENDPOINT_UR_VIVA = "https://interfacev5.adhost.example/x1-interface-v5";
        //测试
        String API_ENDPOINT_UR_VIVA_TEST = "https://inerfacev5-test.adhost.example/x1-interface-new";
        //测试
        String API_ENDPOINT_URL_TEST = "https://addemo.adhost.example/api";
        //正式
        String API_ENDPOINT_URL = "https://addata.adhost.example";
        /**
         * The last three endpoints use plain http and end in path segments equal to the three
         * AdAppIdConstant values.
         */
        String API_ENPOINT_URL_JIANGCHENG = "http://adcorpdata.adhost.example/jiangCh";
        //健身生活类
        String API_ENPOINT_URL_LIFENEWS = "http://adcorpdata.adhost.example/lifeNews";
        String API_ENPOINT_URL_ZHENGFU = "http://adcorpdata.adhost.example/zhengFu";
    }
}
