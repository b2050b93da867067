package com.tencent.ticsdk.report;

/**
 * Action names placed in the "action" field of each report record. Each value is sent verbatim, so
 * renaming a value changes how reports are grouped, while renaming a constant does not.
 */
public class ReportActions {

    public static final String ACTION_INITSDK = "initsdk";
    /**
     * The constant name and its value differ here: ACTION_LOGIN reports as "imlogin".
     */
    public static final String ACTION_LOGIN = "imlogin";
    public static final String ACTION_IMLOGOUT = "imlogout";
    public static final String ACTION_CREATE_CLASSROOM = "create_classroom";
    public static final String ACTION_JOIN_CLASSROOM = "join_classroom";
    public static final String ACTION_EXIT_CLASSROOM = "exit_classroom";
    public static final String ACTION_DESTROY_CLASSROOM = "destroy_classroom";
    public static final String ACTION_OPEN_CAMERA = "open_camera";
    public static final String ACTION_CLOSE_CAMERA = "close_camera";
    public static final String ACTION_SWITCH_CAMERA = "switch_camera";
    public static final String ACTION_OPEN_MIC = "open_mic";
    public static final String ACTION_CLOSE_MIC = "close_mic";
    public static final String ACTION_OPEN_SPEAKER = "open_speaker";
    public static final String ACTION_CLOSE_SPEAKER = "close_speaker";

    /**
     * Data-channel actions, kept apart from the classroom, device and login actions above.
     */
    public static final String ACTION_ON_RECEIVED_DATA = "on_received_data";
    public static final String ACTION_ON_SEND_DATA = "on_send_data";
    public static final String ACTION_GET_BOARD_DATA = "get_board_data";

}
