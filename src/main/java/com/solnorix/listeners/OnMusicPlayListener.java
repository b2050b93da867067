package com.solnorix.listeners;

import android.content.Context;

/**
 * Links music playback with an H5 page: send an id, pause, and report state back.
 */
public interface OnMusicPlayListener {

    /**
     * 向h5传输剩余时间，播放音乐id
     *
     * @param id      音乐id
     * @param context
     */
    public void setData(String id, Context context);

    /**
     * 停止播放音乐
     */
    public void musicPause();

    /**
     * 解析h5传来的数据，向h5中传递是否是第一次播放、播放器的暂停和播放的状态
     */
    public void sdkToH5Data(Context context);
}
