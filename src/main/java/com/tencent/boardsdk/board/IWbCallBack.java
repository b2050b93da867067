package com.tencent.boardsdk.board;

/**
 * Result callback for a whiteboard task, reporting either success or an error code with a message.
 */
public interface IWbCallBack<T> {

    /**
     * 成功时的回掉;
     * @param t
     */
    void onSuccess(T t);

    /**
     * 错误时的回掉;
     * @param task
     * @param errorCode
     * @param msg
     */
    void onError(String task,int errorCode,String msg);
}
