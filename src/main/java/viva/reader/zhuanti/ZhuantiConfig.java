/*
 * Holds the subject type codes used across this feature and builds share links. getShareUrl
 * appends to the original link the subject id and, depending on the type, subjectType and tabId,
 * then the app version, the login id and share=true.
 */
package viva.reader.zhuanti;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;

public class ZhuantiConfig {

    /**
     * 分享链接
     * @param original 原链接
     * @param zhantiId 分享专题ID
     * @param type 类型
     * @param currentId 分享标签ID
     */
    public static String getShareUrl(String original, String zhantiId, int type, String currentId){
        // HOT_TUIJIAN sends only subjectId, ORI_ZHUANTI also adds subjectType, and any other type
        // adds tabId as well. For example, "a?x=1" with type 37, id "9" and tab "3" gives
        // "a?x=1&subjectId=9&subjectType=37&tabId=3" followed by the getBuild part.
        if (type == HOT_TUIJIAN){
            return getShareUrl(original) + "subjectId=" + zhantiId + getBuild();
        }
        if (type == ORI_ZHUANTI){
            return getShareUrl(original) + "subjectId=" + zhantiId + "&subjectType=" + String.valueOf(type) + getBuild();
        }
        return getShareUrl(original) + "subjectId=" + zhantiId + "&subjectType=" + String.valueOf(type) + "&tabId=" + currentId + getBuild();
    }
    /**
     * 版本、用户信息、share
     */
    private static String getBuild(){
        return "&installversion=" + VivaApplication.sVersion + "&uid=" + Login.getLoginId(VivaApplication.getAppContext()) + "&share=true";
    }

    /**
     * 含有？时加 &，没有时加 ？
     */
    private static String getShareUrl(String original){
        if (original.contains("?")){
            return original + "&";
        }
        return original + "?";
    }



    /**
     * The activity falls back to DAY_ZHUANTI when no type is given, and CHANGPAI_ZHUANTI is the
     * only type that getZhuantiDataList sends as a parameter.
     */
    public static final int HOT_ZHUANTI = 36;
    public static final int DAY_ZHUANTI = 37;
    public static final int ORI_ZHUANTI = 5;
    public static final int CHANGPAI_ZHUANTI = 27;//畅拍专题
    public static final int HOT_TUIJIAN = -2;
}
