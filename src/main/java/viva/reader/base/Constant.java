/*
 * Shared keys for push settings and stored preferences, the settings file name, and a home-screen
 * duration in milliseconds.
 */
package viva.reader.base;

/**
 * 项目常量类
 */
public class Constant {

    public static final String KEY_JPUSH_ABLE = "key_push_able";

    public static final String PUSH_REG_ID = "push_reg_id";

    /**
     * 1200000 ms is 20 minutes.
     */
    public static final int HOME_TIME_LONG = 1200000;// 20 * 60 * 1000;

    public static final String set_xml = "viva_setting.xml";

    public static final String SETTING_SYSTEM_REMIND = "setting_system_remind";

    public static final String SETTING_DYNAMIC_REMIND = "setting_dynamic_remind";

    public static final String MY_CALENDAR_LIST_REFRESH = "my_calendar_list_refresh";

}
