/*
 * Stores and reads a saved playback time for each track in one private preferences file. Tracks
 * are keyed by bean id plus track index, and a track never saved reads as 0.
 */
package viva.music.util;

import android.content.Context;

public class VivaMusicSharePreferencesUtil {

    private static final String MUSIC_POSITION = "music_position";

    public static int getMusicPlayTime(Context context, String id, int postion) {
        // The key joins the prefix, id and index. For example, id "a1" at index 2 gives
        // "music_positiona12".
        int time = context.getSharedPreferences(MUSIC_POSITION, Context.MODE_PRIVATE).getInt(MUSIC_POSITION + id + postion, 0);

        LogUtil2.log("viva_music_sdk", "获取时间成功  time == " + time + "  音频id == " + id + "  音频播放位置postion == " + postion);
        return time;
    }

    public static void setMusicPlayTime(Context context, String id, int postion, int time) {
        context.getSharedPreferences(MUSIC_POSITION, Context.MODE_PRIVATE).edit()
                .putInt(MUSIC_POSITION + id + postion, time).apply();
        LogUtil2.log("viva_music_sdk", "写入时间成功  time == " + time + "  音频id == " + id + "  音频播放位置postion == " + postion);
    }

}
