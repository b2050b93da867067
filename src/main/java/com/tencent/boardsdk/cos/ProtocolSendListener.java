/*
 * Single-method contract for handing a protocol command and its data to a sender, which reports
 * back through an IWbCallBack<String>.
 */
package com.tencent.boardsdk.cos;

import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.common.http.CommandInfo;

public interface ProtocolSendListener {
    void onProtocolMessageSendRequest(final CommandInfo cmdInfo, final String data, final IWbCallBack<String> callback);
}
