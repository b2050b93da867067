package com.tencent.boardsdk.board.report;

import android.text.TextUtils;

/**
 * Config of report.
 *
 * @param <Self> the concrete config type returned by the setters
 * @see #setUserId(String)
 * @see #setUserSig(String)
 * @see #setAvroomId(int)
 */
public class WhiteboardReportConfig<Self extends WhiteboardReportConfig<Self>> {

    String userSig = "";
    String userId = "";
    /**
     * -1 marks "room not set"; isValid() treats it as unset, so a real room id of -1 can never
     * pass validation.
     */
    int avroomId = -1;

    /**
     * Get AV room id.
     */
    public int getAvroomId() {
        return avroomId;
    }

    /**
     * Get user id.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Get user sig.
     */
    public String getUserSig() {
        return userSig;
    }

    /**
     * Test whether config is valid.
     *
     * @return If the room id is set and user id and user sig are not empty, return true, otherwise return false.
     */
    public boolean isValid() {
        // TextUtils.isEmpty() accepts null, so user id and sig set to null are rejected the same
        // way as empty strings.
        return avroomId != -1 && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userSig);
    }

    /**
     * Set AV room id.
     */
    public Self setAvroomId(int avroomId) {
        this.avroomId = avroomId;
        // Unchecked cast that keeps chained setters typed as the subclass; it is only correct when
        // Self is the concrete class of this object.
        return (Self) this;
    }

    /**
     * Set user id.
     */
    public Self setUserId(final String user_id) {
        this.userId = user_id;
        return (Self) this;
    }

    /**
     * Set user sig.
     */
    public Self setUserSig(String sig) {
        this.userSig = sig;
        return (Self) this;
    }

    /**
     * Pretty print string.
     */
    @Override
    public String toString() {
        return "WhiteboardReportConfig{" +
                "userSig='" + userSig + '\'' +
                ", userId='" + userId + '\'' +
                ", avroomId=" + avroomId +
                '}';
    }
}
