package com.tencent.boardsdk.board;

/**
 * Like IWbCallBack, but it can also report progress updates before the final success or error.
 */
public interface IWbProgressCallBack<T> {
    /**
     * 成功时的回掉;
     * @param t;
     */
    void onSuccess(T t);

    /**
     * 进度更新的回调;
     * @param progress;
     */
    void onPrgress(int progress);

    /**
     * 错误时的回掉;
     * @param task;
     * @param errorCode;
     * @param msg;
     */
    void onError(String task,int errorCode,String msg);
}
