/*
 * Static lookup tables for four competitions, keyed by the type constants AKBL_TYPE, PHB_TYPE,
 * SGLS_TYPE and XGZ_TYPE. Methods map a type to its fixed ids (two chosen by a flag, plus a
 * negative home-page id) and map ids back to a type. Others turn tab indexes into group codes,
 * turn group codes into Chinese group labels, and convert between instrument names and instrument
 * ids. No state is kept; each method is a switch or if-chain that returns -1, an empty string or
 * false when nothing matches. Group codes overlap across competitions (5 is the primary group of
 * both SGLS and XGZ), so some lookups also need the type.
 */
package viva.reader.home.phb;

public class CompeteConfig {
    /**
     * Type values (1, 2, 3, 6) and group codes share numbers, e.g. 6 is also SGLS_HIGH_GROUP, so a
     * value only means something together with its kind.
     */
    public static final int XGZ_TYPE = 6;
    public static final int XGZ_PEIMARY_GROUP = 5;
    public static final String XGZ_PRIMARY_TEXT = "小学组";
    public static final int XGZ_MIDDLE_GROUP = 7;
    public static final String XGZ_MIDDLE_TEXT = "初中组";
    public static final int XGZ_HIGH_GROUP = 8;
    public static final String XGZ_HIGH_TEXT = "高中组";
    /**
     * These equal PHB_HOT_GROUP and PHB_NEWS_GROUP, so getPHBGroupText gives both competitions the
     * same hot and news labels.
     */
    public static final int XGZ_HOT_GROUP = 4;
    public static final int XGZ_NEWS_GROUP = 3;
    public static final int XGZ_PASS = 1;
    public static final int XGZ_NO_PASS = -1;
    public static final int XGZ_NO_COMMENT = 0;
    public static final int XGZ_BLOCKID_NEW = 31;
    public static final int XGZ_BLOCKID_HOT = 41;
    public static final int XGZ_BLOCKID_FAST = 51;
    private static final String SGLS_NAME = "吟诵经典";
    private static final String XGZ_NAME = "小金钟";
    private static final String PHB_NAME = "平湖杯";
    private static final String AKBL_NAME = "阿卡贝拉";
    public static final int AKBL_TYPE = 1;
    public static final int PHB_TYPE = 2;
    public static final int SGLS_TYPE = 3;
    private static final String PHB_ZY_TEXT = "职业组";
    public static final int PHB_ZY_GROUP = 0;
    private static final String PHB_AMATEUR_TEXT = "非职业组";
    public static final int PHB_AMATEUR_GROUP = 1;
    private static final String PHB_CHILD_TEXT = "少儿组";
    public static final int PHB_CHIDD_GROUP = 2;
    private static final String PHB_HOT_TEXT = "人气作品";
    public static final int PHB_HOT_GROUP = 4;
    private static final String PHB_NEWS_TEXT = "最新作品";
    public static final int PHB_NEWS_GROUP = 3;
    private static final String SGLS_PRIMARY_TEXT = "小学组";
    public static final int SGLS_PRIMARY_GROUP = 5;
    private static final String SGLS_HIGH_TEXT = "中学组";
    public static final int SGLS_HIGH_GROUP = 6;
    private static final String SGLS_PRESCHOOL_TEXT = "学前组";
    public static final int SGLS_PRESCHOOL_GROUP = 9;
    public static final String PHB_H5_TO_SIGNUPACTIVITY = "phb_apply";
    public static final String SGLS_H5_TO_SIGNUPACTIVITY = "ld_apply";
    public static final int PHB_STEP_ONE = 0;
    public static final int PHB_STEP_TWO = 1;
    public static final int PHB_STEP_THREE = 2;
    public static final int PHB_STEP_FOUR = 3;


    /**
     * Instrument names pair with the MUSICAL_ID constants below; getMusicalName and getMusicalId
     * translate between the two in both directions.
     */
    public static final String MUSICAL_1 = "长笛";
    public static final String MUSICAL_2 = "双簧管";
    public static final String MUSICAL_3 = "单簧管";
    public static final String MUSICAL_4 = "低音单簧管";
    public static final String MUSICAL_5 = "大管";
    public static final String MUSICAL_6 = "萨克斯管";
    public static final String MUSICAL_7 = "圆号";
    public static final String MUSICAL_8 = "小号";
    public static final String MUSICAL_9 = "次中音号";
    public static final String MUSICAL_10 = "上低音号";
    public static final String MUSICAL_11 = "大号";
    public static final String MUSICAL_12 = "打击乐/键盘";
    public static final String MUSICAL_13 = "打击乐/小鼓";
    public static final String MUSICAL_14 = "推荐";
    public static final String MUSICAL_15 = "长号";

    public static final int PHB_SCORED_UN = 0;
    public static final int PHB_SCORED_ALEARDY = 1;
    /**
     * Ids run 1 to 13 for the first thirteen names, then MUSICAL_ID_14 is 0 and MUSICAL_ID_15 is
     * 14. The full id set is therefore 0..14, and the suffix does not match the value for the last
     * two.
     */
    private static final int MUSICAL_ID_1  = 1 ;
    private static final int MUSICAL_ID_2  = 2;
    private static final int MUSICAL_ID_3  = 3;
    private static final int MUSICAL_ID_4  = 4;
    private static final int MUSICAL_ID_5  = 5;
    private static final int MUSICAL_ID_6  = 6;
    private static final int MUSICAL_ID_7  = 7;
    private static final int MUSICAL_ID_8  = 8;
    private static final int MUSICAL_ID_9  = 9;
    private static final int MUSICAL_ID_10 = 10;
    private static final int  MUSICAL_ID_11 = 11;
    private static final int  MUSICAL_ID_12 = 12 ;
    private static final int  MUSICAL_ID_13 = 13;
    private static final int  MUSICAL_ID_14 = 0;
    private static final int  MUSICAL_ID_15 = 14;


    /**
     * The boolean picks between two fixed ids per competition: for PHB_TYPE, true gives 111115 and
     * false gives 303149. AKBL_TYPE and unknown types give -1. getCompeteType maps each of these
     * six ids back to its type.
     */
    public static int getCompeteId(int competitionType, boolean feedVote) {  //返回竞赛id
        switch (competitionType) {
            case PHB_TYPE:
                return feedVote ? 111115 : 303149;
            case SGLS_TYPE:
                return feedVote ? 111116 : 891047;
            case XGZ_TYPE:
                return feedVote ? 111117 : 192786;
            default:
                return -1;
        }
    }

    /**
     * Group codes are matched only within the given competition. Code 5 yields 小学组 under both SGLS
     * and XGZ, but 6 yields 中学组 only under SGLS. Hot and news groups, and any unmatched pair,
     * return "".
     */
    public static String getCompetetionGroupText(int competitionType, int group) {//取得比赛的组别
        if (competitionType == PHB_TYPE) {
            if (group == PHB_ZY_GROUP) {
                return PHB_ZY_TEXT;
            } else if (group == PHB_AMATEUR_GROUP) {
                return PHB_AMATEUR_TEXT;
            } else if (group == PHB_CHIDD_GROUP) {
                return PHB_CHILD_TEXT;
            }

        } else if (competitionType == SGLS_TYPE) {
            if (group == SGLS_PRIMARY_GROUP) {
                return SGLS_PRIMARY_TEXT;
            } else if (group == SGLS_HIGH_GROUP) {
                return SGLS_HIGH_TEXT;
            } else if ((group == SGLS_PRESCHOOL_GROUP)) {
                return SGLS_PRESCHOOL_TEXT;
            }
        } else if (competitionType == XGZ_TYPE) {
            if (group == XGZ_PEIMARY_GROUP) {
                return XGZ_PRIMARY_TEXT;
            } else if (group == XGZ_MIDDLE_GROUP) {
                return XGZ_MIDDLE_TEXT;
            } else if ((group == XGZ_HIGH_GROUP)) {
                return XGZ_HIGH_TEXT;
            }
        }
        return "";

    }
    /**
     * Matches the group code alone across all competitions; this gives consistent labels because
     * every code shared by two competitions carries the same label. For example, 5 returns
     * SGLS_PRIMARY_TEXT, identical to XGZ_PRIMARY_TEXT, and 3 and 4 return the news and hot labels
     * for PHB and XGZ alike.
     */
    public static String getPHBGroupText(int group){
        if (group == PHB_ZY_GROUP) {
            return PHB_ZY_TEXT;
        } else if (group == PHB_AMATEUR_GROUP) {
            return PHB_AMATEUR_TEXT;
        } else if (group == PHB_CHIDD_GROUP) {
            return PHB_CHILD_TEXT;
        } else if (group == SGLS_PRIMARY_GROUP) {
            return SGLS_PRIMARY_TEXT;
        } else if (group == SGLS_HIGH_GROUP) {
            return SGLS_HIGH_TEXT;
        } else if (group == SGLS_PRESCHOOL_GROUP) {
            return SGLS_PRESCHOOL_TEXT;
        } else if ((group == XGZ_HOT_GROUP||group == PHB_HOT_GROUP)) {
            return PHB_HOT_TEXT;
        } else if ((group == XGZ_NEWS_GROUP||group == PHB_NEWS_GROUP)) {
            return PHB_NEWS_TEXT;
        } else if (group==XGZ_HIGH_GROUP){
            return XGZ_HIGH_TEXT;
        }else if (group==XGZ_MIDDLE_GROUP){
            return XGZ_MIDDLE_TEXT;
        }
        return "";
    }

    /**
     * Linear scan over the fifteen id constants; an id outside 0..14 returns "". Example: 0
     * returns 推荐 and 14 returns 长号.
     */
    public static String getMusicalName(int musicalId) {
        if (MUSICAL_ID_1 == musicalId) {
            return MUSICAL_1;
        } else if (MUSICAL_ID_2 == musicalId) {
            return MUSICAL_2;
        } else if (MUSICAL_ID_3 == musicalId) {
            return MUSICAL_3;
        } else if (MUSICAL_ID_4 == musicalId) {
            return MUSICAL_4;
        } else if (MUSICAL_ID_5 == musicalId) {
            return MUSICAL_5;
        } else if (MUSICAL_ID_6 == musicalId) {
            return MUSICAL_6;
        } else if (MUSICAL_ID_7 == musicalId) {
            return MUSICAL_7;
        } else if (MUSICAL_ID_8 == musicalId) {
            return MUSICAL_8;
        } else if (MUSICAL_ID_9 == musicalId) {
            return MUSICAL_9;
        } else if (MUSICAL_ID_10 == musicalId) {
            return MUSICAL_10;
        } else if (MUSICAL_ID_11 == musicalId) {
            return MUSICAL_11;
        } else if (MUSICAL_ID_12 == musicalId) {
            return MUSICAL_12;
        } else if (MUSICAL_ID_13 == musicalId) {
            return MUSICAL_13;
        } else if (MUSICAL_ID_14 == musicalId) {
            return MUSICAL_14;
        } else if (MUSICAL_ID_15 == musicalId) {
            return MUSICAL_15;
        }
        return "";
    }

    /**
     * Each of PHB, SGLS and XGZ is recognised by three ids: the two from getCompeteId and its
     * negative id from getAcappelaHomePageId. Any id from 0 to 14 also counts as XGZ through
     * getXgzComptitionType, 111112 gives AKBL_TYPE, and anything else gives -1. Example: 891047
     * gives SGLS_TYPE, 7 gives XGZ_TYPE and 15 gives -1.
     */
    public static int getCompeteType(long id) {
        if (id == 303149L || id == 111115L || id == -22L) {
            return PHB_TYPE;
        } else if (id == 891047L || id == 111116L || id == -33L) {
            return SGLS_TYPE;
        } else if (id == 192786L || id == 111117L || id == -44L) {
            return XGZ_TYPE;
        }else if (getXgzComptitionType(id) != -1) {
            return XGZ_TYPE;
        } else if (id == 111112L) {
            return AKBL_TYPE;
        }
        return -1;
    }


    /**
     * Returns the type value itself for PHB, SGLS and AKBL (2, 3, 1); XGZ_TYPE and unknown types
     * fall to -1.
     */
    public static int getCompeteActivity(int competitionType) {
        switch (competitionType) {
            case PHB_TYPE:
                return 2;
            case SGLS_TYPE:
                return 3;
            case AKBL_TYPE:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * One negative id per competition (-11, -22, -33, -44); isAcappelaHomePage accepts exactly
     * these four.
     */
    public static int getAcappelaHomePageId(int competitionType) {
        if (competitionType == AKBL_TYPE) {
            return -11;
        } else if (competitionType == PHB_TYPE) {
            return -22;
        } else if (competitionType == SGLS_TYPE) {
            return -33;
        }else if (competitionType==XGZ_TYPE){
            return -44;
        }
        return -1;
    }

    public static String getCompetionName(int competitionType) {
        switch (competitionType) {
            case PHB_TYPE:
                return PHB_NAME;
            case SGLS_TYPE:
                return SGLS_NAME;
            case XGZ_TYPE:
                return XGZ_NAME;
            case AKBL_TYPE:
                return AKBL_NAME;
            default:
                return "";
        }
    }

    /**
     * Inverse of getMusicalName, calling equals on each constant. A null name fails every branch
     * and returns -1, as does any unknown name. Example: 推荐 returns 0.
     */
    public static int getMusicalId(String name) {
        if (MUSICAL_1.equals(name)) { //长笛
            return MUSICAL_ID_1;
        } else if (MUSICAL_2.equals(name)) {//双簧管
            return MUSICAL_ID_2;
        } else if (MUSICAL_3.equals(name)) {//单簧管
            return MUSICAL_ID_3;
        } else if (MUSICAL_4.equals(name)) {//低音单簧管
            return MUSICAL_ID_4;
        } else if (MUSICAL_5.equals(name)) {//大管
            return MUSICAL_ID_5;
        } else if (MUSICAL_6.equals(name)) {//萨克斯管
            return MUSICAL_ID_6;
        } else if (MUSICAL_7.equals(name)) {//圆号
            return MUSICAL_ID_7;
        } else if (MUSICAL_8.equals(name)) {//小号
            return MUSICAL_ID_8;
        } else if (MUSICAL_9.equals(name)) {//次中音号
            return MUSICAL_ID_9;
        } else if (MUSICAL_10.equals(name)) {//上低音号
            return MUSICAL_ID_10;
        } else if (MUSICAL_11.equals(name)) {//大号
            return MUSICAL_ID_11;
        } else if (MUSICAL_12.equals(name)) {//打击乐/键盘
            return MUSICAL_ID_12;
        } else if (MUSICAL_13.equals(name)) {//打击乐/小鼓
            return MUSICAL_ID_13;
        } else if (MUSICAL_14.equals(name)) {//推荐
            return MUSICAL_ID_14;
        } else if (MUSICAL_15.equals(name)) {//长号
            return MUSICAL_ID_15;
        }
        return -1;
    }

    // groupType is the tab index (0, 1, 2) within the competition
    public static int getCompeteGroup(int competetype, int groupType) {
        int competeGroup = -1;
        switch (competetype) {
            case PHB_TYPE:
                if (groupType == 0) {
                    competeGroup = PHB_ZY_GROUP;
                } else if (groupType == 1) {
                    competeGroup = PHB_AMATEUR_GROUP;
                } else if (groupType == 2) {
                    competeGroup = PHB_CHIDD_GROUP;
                }
                break;
            case SGLS_TYPE:
                if (groupType == 0) {
                    competeGroup = SGLS_PRIMARY_GROUP;
                } else if (groupType == 1) {
                    competeGroup = SGLS_HIGH_GROUP;
                } else if (groupType == 2) {
                    competeGroup = SGLS_PRESCHOOL_GROUP;
                }
                break;
            case XGZ_TYPE:
                if (groupType == 0) {
                    competeGroup = XGZ_PEIMARY_GROUP;
                } else if (groupType == 1) {
                    competeGroup = XGZ_MIDDLE_GROUP;
                } else if (groupType == 2) {
                    competeGroup = XGZ_HIGH_GROUP;
                }
                break;

        }
        return competeGroup;
    }

    /**
     * Accepts exactly the ids 0 through 14, the same range as the MUSICAL_ID constants, and
     * returns XGZ_TYPE for them, otherwise -1.
     */
    public static int getXgzComptitionType(long id) {
        int competitionType = -1;
        if (id == 1L || id == 2L || id == 3L || id == 4L || id == 5L || id == 6L || id == 7L || id == 8L
                || id == 9L || id == 10L || id == 11L || id == 12L || id == 13L || id == 0L || id == 14L) {
            competitionType = XGZ_TYPE;
        }
        return competitionType;
    }

    /**
     * Tests the same three ids as isCompeteFeedPage: the ids getCompeteId returns for PHB, SGLS
     * and XGZ when feedVote is false.
     */
    public static boolean isComptetionFeedArticleId(long id) {
        if (id == 303149L ||
            id == 891047L ||
            id == 192786L) {
            return true;
        }
        return false;
    }

    public static boolean isCompeteFeedPage(long id) {
        if (id == 303149L || id == 891047L
                || id == 192786L) {
            return true;
        }
        return false;
    }

    /**
     * Tests the ids getCompeteId returns when feedVote is true.
     */
    public static boolean isCompeteFeedPagePersonShow(long id) {
        if (id == 111115L || id == 111116L
                || id == 111117L) {
            return true;
        }
        return false;
    }

    public static boolean isAcappelaHomePage(long id) {
        if (id == -22L || id == -33L
                || id == -11L || id == -44L) {
            return true;
        }
        return false;
    }

    /**
     * Compares against the type constants, not group codes, so 6 passes here as XGZ_TYPE.
     */
    public static boolean isCompeteType(int id) {
        if (id == AKBL_TYPE || id == PHB_TYPE
                || id == SGLS_TYPE || id == XGZ_TYPE) {
            return true;
        }
        return false;
    }
    public static boolean isAkblCompeteType(int id) {
        if (id == AKBL_TYPE ) {
            return true;
        }
        return false;
    }
}
