/*
 * Callback that receives the full, updated list of recorded whiteboard actions.
 */
package com.tencent.boardsdk.board.callback;

import com.tencent.boardsdk.board.action.BaseAction;

import java.util.List;

/***
 *操作记录更新回调
 */
public interface OperationsListener {
    void onOperationsUpdate(List<BaseAction> operationList);
}
