package com.tencent.boardsdk.board.action;

/**
 * The two point kinds of a reported shape: where it begins and where it ends.
 */
public class PointType {
	/**
	 * The same objects as ActionType.START and END, not separate values.
	 */
	public static final ActionType START = ActionType.START;
	public static final ActionType END = ActionType.END;
}
