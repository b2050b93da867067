/*
 * Defines the integer codes for each recording type, the millisecond duration limits used when
 * checking a trimmed clip, and predicates that group the type codes into competition and class
 * families. The editing screen reads a code from the "video_type" intent extra and applies these
 * limits before it generates a video.
 */
package viva.reader.shortvideo;

public class VideoRecordConfig {

    // 录制错误
    public static final int RECORD_ERROR_TYPE = -1;
    // 短视频录制
    public static final int RECORD_SIMPLE_TYPE = 0;
    // 长直播录制
    public static final int RECORD_AKBL_TYPE = 1;
    // PHB录制
    public static final int RECORD_PHB_TYPE = 2;
    // 擂台赛
    public static final int RECORD_SGLS_TYPE = 3;
    // 直播录制
    public static final int RECORD_ONLINE_TYPE = 5;
    // 直屏录制
    public static final int REOCTD_XGZ_TYPE = 6;
    // 课堂录制
    public static final int RECORD_CLASS_TESTING_TYPE = 7;
    public static final int RECORD_CLASS_PRODUCT_TYPE = 8;

    // 短视频最短录制时间 毫秒
    public static final int RECORD_MIN_TIME = 3 * 1000 ;
    public final static int RECORD_SIMPLE_TIME = 60 * 1000;
    public final static int RECORD_AKBL_TIME = 60 * 1000;
    /**
     * 6 * 60 * 1000 = 360000 ms, which is six minutes; the editor also uses it as the upper bound
     * for SGLS and XGZ clips.
     */
    public static final int RECORD_PHB_TIME = 6 * 60 * 1000;
    public static final int RECORD_PHB_MIN_TIME = 3 * 60 * 1000;
    // sgls和xgz最短录制时间
    public static final int RECORD_SGLS_MIN_TIME = 3 * 1000;
    public static final int RECORD_ONLINE_MINE_TIME = 3 * 1000;
    //直播循序录制最长时间
    public static final int RECORD_ONLINE_MAX_TIME = 3*60 * 1000;

    public static final int RECORD_XGZ_MAX_TIME = 3*60 * 1000;

    /**
     * True only for codes 2, 3 and 6; code 5 and the class codes are not competition types.
     */
    public static boolean isCompetionVideoType(int videoType) {
        return videoType == VideoRecordConfig.RECORD_PHB_TYPE
                || videoType == VideoRecordConfig.RECORD_SGLS_TYPE
                || videoType == VideoRecordConfig.REOCTD_XGZ_TYPE;
    }

    public static boolean isSgleOrXgzCompetitionType(int videoType) {
        return videoType == VideoRecordConfig.RECORD_SGLS_TYPE
                || videoType == VideoRecordConfig.REOCTD_XGZ_TYPE;
    }

    public static boolean isClassType(int type) {
        return type == RECORD_ONLINE_TYPE || type == RECORD_CLASS_TESTING_TYPE || type == RECORD_CLASS_PRODUCT_TYPE;
    }

    /**
     * Narrower than isClassType: code 7 is excluded, so only codes 5 and 8 pass.
     */
    public static boolean isClassProductType(int type) {
        return type == RECORD_ONLINE_TYPE || type == RECORD_CLASS_PRODUCT_TYPE;
    }
}
