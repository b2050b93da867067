/*
 * Lists the kinds of whiteboard action, each with a local numeric code returned by getCode. These
 * codes differ from the action numbers that toJson writes: for example, ADD_FILE is 24 here, but
 * AddFileAction sends 501.
 */
package com.tencent.boardsdk.board.action;

public enum  ActionType {
    START(1),
    MOVE(2),
    END(3),
    REVOKE(4),
    UNDO_REVOKE(5),
    CLEAR(6),
    LASER_PEN(7),
    LASER_PEN_END(8),
    ERASER(9),
    LINE_ERASER(10),
    DRAG(11),
    DISPLAY(12),
    SHAPE_MOVE(13),
    LINE(14),
    CIRCLE(15),
    RECTANGLE(16),
    PAGE_CTRL(17),
    UPDATE_BG(18),
    CANCEL_BG(19),
    CLEAR_DRAW(20),
    BG_COLOR(21),
    CLEAR_GROUP_DRAW(22),
    TEXT(23),
    ADD_FILE(24),
    OTHER(99);

    private int code;

    private ActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
