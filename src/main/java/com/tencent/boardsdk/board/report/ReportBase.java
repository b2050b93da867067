/*
 * Common base for whiteboard sync messages. It holds type, seq, board id, update time and sender
 * uid, plus the parsed content object from which subclasses read their own fields. Subclasses
 * override fromEvent or fromBoardEvent to fill themselves from local drawing, and toJson to add
 * keys to the base envelope. They override toEvents to turn a received message into actions. The
 * base versions return this, the bare envelope, or null respectively.
 */
package com.tencent.boardsdk.board.report;

import android.text.TextUtils;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReportBase {
    public final String tag = getClass().getSimpleName();
    protected String type;
    protected long seq;
    /**
     * Fallback board id, also restored by the parsing constructor when the received value is empty
     * or the literal "null".
     */
    protected String boardId = "#DEFAULT";
    protected long updateTime;
    protected String senderUid;

    /**
     * Parsed "content" object, set only by parsing constructors and null for locally built
     * messages.
     */
    JSONObject content;

    private static int sequence;

    public ReportBase() {
    }

    public ReportBase(String type, long seq, long updateTime, String boardId) {
        this.type = type;
        this.seq = seq;
        this.updateTime = updateTime;
        this.boardId = boardId;
    }

    /**
     * A null json returns early and leaves every field at its default, including a null type.
     * Otherwise content must be a string holding a JSON object, and updateTime is required.
     */
    public ReportBase(String type, JSONObject json) throws JSONException {
        if (json == null) return;

        this.type = type;
        this.seq = json.optLong("seq", 0);

        String strContent = json.getString("content");
        content = (JSONObject) new JSONTokener(strContent).nextValue();
        updateTime = content.getLong("updateTime");
        boardId = content.optString("boardId");

        if (TextUtils.isEmpty(boardId) || "null".equals(boardId)) {
            boardId = "#DEFAULT";
        }
    }

    /**
     * Subclasses call this when building a message from a local event, so each such message gets a
     * new sequence from Utils.
     */
    public static long nextSequence() {
        return Utils.generateSequence();
    }

    public ReportBase fromBoardEvent(BaseAction event) {
        return this;
    }

    public ReportBase fromEvent(BaseShape event) {
        return this;
    }

    /**
     * The envelope is {type, seq, content: {updateTime, boardId}}; subclasses fetch "content" from
     * the result and add their keys to it.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("seq", seq);
        JSONObject content = new JSONObject();
        content.put("updateTime", updateTime);
        content.put("boardId", boardId);
        jsonObject.put("content", content);

        return jsonObject;
    }

    /**
     * Returns null, so any report whose result is added to a collection must be a subclass that
     * overrides this.
     */
    public List<BaseAction> toEvents() {
        return null;
    }


    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ReportBase setBoardId(String boardId) {
        this.boardId = boardId;
        return this;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public String getType() {
        return type;
    }

    public long getSeq() {
        return seq;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getBoardId() {
        return boardId;
    }

    /**
     * Moves alpha from the top byte to the low byte, so 0x80FF0000 becomes 0xFF000080. The mask
     * after the arithmetic shift stops sign bits from spreading.
     */
    public int argbToRgba(int argb) {
        return ((argb << 8) | ((argb >> 24) & 0xff));
    }

    public int rgbaToArgb(int rgba) {
        // Inverse of argbToRgba. The logical shift leaves the top byte zero, so the OR places
        // alpha there.
        return ((rgba >>> 8) | ((rgba & 0xff) << 24));
    }
}
