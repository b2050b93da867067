package viva.music.interfaces;

/**
 * Callbacks from MediaPlayerUtil. They fire only when no bean is set or the bean is not an online
 * class; the status argument is the controller's play status at the time of the event.
 */
public interface PlayMessageInterface {


    /**
     *准备就绪
     */
    void onPrepared(int status, String imgUrl);

    /**
     * 开始播放
     */
    void onStart(int status);

    /**
     * 暂停播放
     */
    void onPause(int status);

    /**
     *播放停止
     */
    void onStop(int status);

    /**
     * 播放完成
     */
    void onCompletion(int status, int positon);

    /**
     *  播放错误
     */
    void onError(int what, int extra, int status);

    /**
     *  播放信息
     */
    void onInfo(int what, int extra, int status);
}
