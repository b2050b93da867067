package com.tencent.ticsdk.listener;

import com.tencent.TIMMessage;

/**
 * onRecvMessage receives the raw TIMMessage. The other two receive the decoded payload together
 * with the type and sender id.
 */
public interface IClassroomIMListener {
    /**
     * 文本消息的回调
     *
     * @param type     文本消息的类型
     * @param senderId 发送者的id
     * @param message  接收到的文本消息
     */
    void onRecvTextMsg(int type, String senderId, String message);

    /**
     * 自定义消息的回调
     *
     * @param senderId 消息的发送者
     * @param message  接收到的自定义消息
     */
    void onRecvCustomMsg(int type, String senderId, byte[] message);

    /**
     * 收到了TIMMessage的回调。直接回调原始数据。
     *
     * @param message 原始数据
     */
    void onRecvMessage(TIMMessage message);

}
