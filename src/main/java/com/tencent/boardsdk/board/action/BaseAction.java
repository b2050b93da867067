/*
 * Base for every whiteboard action. It holds the shared state (type, seq, enabled flag, sender
 * identifier, board id, position and timestamp) and declares the JSON round trip that subclasses
 * fill in. Receivers call fromJson or initFromJsonData on a new instance, and each subclass
 * override sets its own type and fields; senders call toJson. It also supplies the 8-bit rotations
 * used for colors, and isDrawable, which separates drawing actions from control actions.
 */
package com.tencent.boardsdk.board.action;

import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAction {
    
    /**
     * Uses the runtime subclass name, so log lines show names such as "AddFileAction".
     */
    protected final String tag = getClass().getSimpleName();
    protected ActionType type;
    protected long seq;
    protected boolean enabled;
    protected String identifier;
    protected String boardId;
    protected float posX;
    protected float posY;
    protected long timestamp;


    /**
     * Both constructors start enabled. The no-arg form leaves type null until a subclass
     * constructor or initFromJsonData sets it.
     */
    public BaseAction() {
        enabled = true;
    }

    public BaseAction(ActionType actionType, long seq) {
        enabled = true;
        this.type = actionType;
        this.seq = seq;
    }

    public BaseAction setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        return this;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public void initFromJsonData(JSONObject msg) throws JSONException {
        Logger.i(tag, "initFromJsonData: " + msg);
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public int rotateLeft8(int value)
    {
        // Shifts left by 8 and brings the top byte down to the bottom; the mask drops the sign
        // bits that the arithmetic shift copies in. Example: 0x11223344 becomes 0x22334411.
        return value << 8 | value >> 24 & 0xFF;
    }

    protected void setSeq(long seq) {
        this.seq = seq;
    }

    public int rotateRight8(int value)
    {
        // This is the inverse of rotateLeft8: 0x22334411 becomes 0x11223344, and >>> keeps the
        // shift from copying in sign bits.
        return value >>> 8 | (value & 0xFF) << 24;
    }


    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public void setIdentifier(String uid) {
        identifier = uid;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    //build JsonData
    public abstract JSONObject toJson() throws JSONException;

    public long getSeq() {
        return seq;
    }


    public ActionType getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public String getBoardId() {
        return boardId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTimestamp2() {
        return timestamp;
    }

    public long getTime() {
        return timestamp;
    }

    /**
     * The operator is the sender's uid, held as the identifier.
     */
    public void setOperator(String operator) {
        identifier = operator;
    }

    public String getOperator() {
        return identifier;
    }

    /**
     * Returns this so that parsing can be chained onto a newly built instance.
     */
    public BaseAction fromJson(JSONObject json) throws JSONException {
        initFromJsonData(json);
        return this;
    }



    public boolean isEnabled() {
        return enabled;
    }

    public long currentTimestamp() {
        return WhiteboardManager.getInstance().getTimestamp();
    }

    public boolean isDrawable() {
        boolean flag = true;
        // Switching on a null type throws NullPointerException, so the type must be set first. The
        // listed control types fall through to return false, and every other type, OTHER included,
        // returns true.
        switch (type) {
            case REVOKE:
            case UNDO_REVOKE:
            case CLEAR:
            case CLEAR_DRAW:
            case LINE_ERASER:
            case DRAG:
            case DISPLAY:
            case SHAPE_MOVE:
            case PAGE_CTRL:
                flag = false;
            default:
                return flag;
        }
    }


    @Override
    public String toString() {
        return "BaseAction{" +
                "type=" + type +
                ", seq=" + seq +
                ", identifier='" + identifier + '\'' +
                ", boardId='" + boardId + '\'' +
                '}';
    }
}
