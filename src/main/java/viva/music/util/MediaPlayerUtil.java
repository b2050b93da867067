/*
 * Singleton that wraps one MediaPlayerController and plays a list of MusicBean tracks taken from a
 * MusicResultBean. setMusicDatas loads the list and chooses the track and start time. play then
 * scans forward to the first track that has a URL, sets it as the source and seeks. Controller
 * callbacks are forwarded to one PlayMessageInterface. For music beans they also save each track's
 * position in shared preferences, keyed by bean id and index. When a track completes, the index
 * advances and wraps to 0. A phone-state listener pauses playback during calls and resumes it when
 * the line goes idle. exitPlay undoes all of this and clears the singleton.
 */
package viva.music.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import viva.music.bean.MusicBean;
import viva.music.bean.MusicResultBean;
import viva.music.interfaces.PlayMessageInterface;
import viva.music.player.MediaPlayerController;

public class MediaPlayerUtil {


    /**
     * Working copy of the bean's track list. currentIndex points into it, and the completion
     * handler wraps that index back to 0.
     */
    private ArrayList<MusicBean> musicList = new ArrayList<>();
    private MediaPlayerController player;
    private PlayMessageInterface listener;
    private Context context;
    private int currentIndex = 0;

    /**
     * Set by instance() and cleared by exitPlay, which lets the next instance() call build a new
     * util.
     */
    private static MediaPlayerUtil sharedInstance;
    /**
     * Bean last given to setMusicDatas. Its online-class flag controls callback forwarding and
     * auto-advance; its music flag controls whether positions are saved.
     */
    private MusicResultBean playBean;
    private PhoneCallListener phoneListener;
    /**
     * Id of the list now loaded. setMusicDatas compares the incoming id with it to tell a new list
     * from a reload of the same one.
     */
    private String currentId;

    private MediaPlayerUtil(Context context) {


        // Always true at this point because the field starts null, so each util gets exactly one
        // controller.
        if (player == null) {
            player = new MediaPlayerController(context);
            player.setPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Listener callbacks are forwarded unless the bean is an online class (whose
                    // caller clears the listener); every listener below uses the same rule.
                    if (playBean == null || !playBean.isOnlineClass()) {
                        if (listener != null) {

                            // Passes along the cover image of the track at currentIndex.
                            listener.onPrepared(MediaPlayerUtil.this.getPlayStatus(),
                                    musicList.get(currentIndex).img);
                        }
                    }

                }
            });
            player.setPlayStatusListener(new OnPlayStatusListener() {

                @Override
                public void start(int playStatus) {
                    if (playBean == null || !playBean.isOnlineClass()) {
                        if (listener != null) {
                            listener.onStart(playStatus);
                        }
                    }
                }

                @Override
                public void pause(int playStatus) {
                    if (playBean == null || !playBean.isOnlineClass()) {
                        if (listener != null) {
                            listener.onPause(playStatus);
                        }
                    }
                    // Saves where the current track stopped, under the bean id and index, so a
                    // later play can resume there. The catch covers any exception from the bean
                    // check or the write.
                    try {
                        if (playBean.isMusic()) {
                            VivaMusicSharePreferencesUtil.setMusicPlayTime(MediaPlayerUtil.this.context, playBean.id, currentIndex, getCurrentPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void stop(int playStatus) {
                    if (playBean == null || !playBean.isOnlineClass()) {
                        if (listener != null) {
                            listener.onStop(playStatus);
                        }
                    }

                    // Same position save as on pause.
                    try {
                        if (playBean.isMusic()) {
                            VivaMusicSharePreferencesUtil.setMusicPlayTime(MediaPlayerUtil.this.context, playBean.id, currentIndex, getCurrentPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });
            player.setCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        LogUtil2.log("viva_music_sdk", "播完成成  onCompletion   ");
                        // Resets the finished track so that a later play with time 0 starts it
                        // from the beginning.
                        musicList.get(currentIndex).currentPosition = 0;

                        // Saves 0 for the finished track so that its stored resume time starts it
                        // over.
                        if (playBean.isMusic()) {
                            VivaMusicSharePreferencesUtil.setMusicPlayTime(MediaPlayerUtil.this.context, playBean.id, currentIndex, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.log("viva_music_sdk", e.getMessage());
                    }

                    if (!playBean.isOnlineClass()) {
                        // Only non-online-class beans advance. For example, with 3 tracks at index
                        // 2, the index goes to 3 and wraps to 0.
                        currentIndex++;

                        if (currentIndex >= musicList.size()) {
                            currentIndex = 0;
                        }
                        // Keeps the bean's current index in step, because setMusicDatas compares
                        // it with currentIndex.
                        playBean.current = currentIndex;

                        if (playBean.isMusic()) {
                            // Music resumes the next track at its saved time. Other beans pass 0,
                            // which play() turns into the track's own currentPosition.
                            play(currentIndex, VivaMusicSharePreferencesUtil.getMusicPlayTime(MediaPlayerUtil.this.context, playBean.id, currentIndex));
                        } else {
                            play(currentIndex, 0);
                        }
                    }

                    // Runs after the advance, so the listener receives the new index.
                    if (playBean == null || !playBean.isOnlineClass()) {
                        if (listener != null) {
                            listener.onCompletion(MediaPlayerUtil.this.getPlayStatus(),
                                    MediaPlayerUtil.this.currentIndex);
                        }
                    }

                }
            });
            player.setErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (playBean == null || !playBean.isOnlineClass()) {
                        if (listener != null) {
                            listener.onError(what, extra, MediaPlayerUtil.this.getPlayStatus());
                        }
                    }
                    LogUtil2.log("viva_music_sdk", "播放错误  onerror   extra ==  " + extra + " what ==  " + what);

                    try {
                        if (playBean.isMusic()) {
                            VivaMusicSharePreferencesUtil.setMusicPlayTime(MediaPlayerUtil.this.context, playBean.id, currentIndex, getCurrentPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        LogUtil2.log("viva_music_sdk", e.getMessage());
                    }
                    // Returning true tells MediaPlayer the error is handled, so it does not go on
                    // to call the completion listener.
                    return true;
                }
            });


            player.setInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    if (playBean == null || !playBean.isOnlineClass()) {
                        if (listener != null) {
                            listener.onInfo(what, extra, MediaPlayerUtil.this.getPlayStatus());
                        }
                    }

                    LogUtil2.log("viva_music_sdk", "播放信息   onInfo   what == " + what + "   extra ==  " + extra + "   status == " + getPlayStatus());

                    return true;
                }
            });
        }
        // Set after the listeners and before initPhoneListener, which needs it to reach
        // TelephonyManager.
        this.context = context;

        initPhoneListener();
    }


    private void initPhoneListener() {
        // Registers only once per util. exitPlay unregisters it with LISTEN_NONE.
        if (phoneListener == null) {
            phoneListener = new PhoneCallListener(this);
            if (this.context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Holds the util weakly so the telephony registration does not keep it alive.
     */
    static class PhoneCallListener extends PhoneStateListener {
        WeakReference<MediaPlayerUtil> utilRef;

        public PhoneCallListener(MediaPlayerUtil mediaPlayerUtil) {
            this.utilRef = new WeakReference<MediaPlayerUtil>(mediaPlayerUtil);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            MediaPlayerUtil util = utilRef.get();
            // A null referent means the util has already been collected, so the event is ignored.
            if (util == null) return;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    //恢复语音播放
                    util.start();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //停止语音播放
                    util.pause(true);
                    break;
                default:

            }
        }
    }

    //单例模式
    public static MediaPlayerUtil instance(Context context) {
        // Double-checked creation. Only the first call's context is used; the argument to later
        // calls is ignored.
        if (sharedInstance == null) {

            synchronized (MediaPlayerUtil.class) {
                if (sharedInstance == null) {
                    sharedInstance = new MediaPlayerUtil(context);
                }
            }

        }
        return sharedInstance;
    }

    /**
     * 退出程序,释放资源
     */
    public void exitPlay() {
        if (player != null) {
            // Listeners are cleared first, so nothing is forwarded while the controller is reset
            // and detached.
            player.setInfoListener(null);
            player.setErrorListener(null);
            player.setCompletionListener(null);
            player.setPreparedListener(null);
            player.setPlayStatusListener(null);
            player.reset();
            player.detachContext();
            player = null;
        }
        if (musicList != null) {
            musicList.clear();
        }

        if (phoneListener != null && this.context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

        listener = null;
        // Clearing the singleton makes the next instance() build a new controller and a new phone
        // listener.
        sharedInstance = null;
        context = null;
        playBean = null;
    }

    public MusicResultBean getBean() {
        return playBean;
    }

    public int getCurrentPosition() {
        if (player != null)
            return player.getCurrentPosition();
        return 0;
    }

    public int getDuration() {
        if (player != null)
            return player.getDuration();
        return -1;
    }

    public MusicBean getMusicBean() {
        // An index past the end of the list, for example after a shorter list was loaded, gives
        // null rather than an exception.
        if (musicList == null || currentIndex >= musicList.size()) {
            return null;
        }
        return musicList.get(currentIndex);
    }

    public int getPlayStatus() {
        if (player != null)
            return player.getPlayStatus();
        return 0;
    }

    public int getPosition() {
        return currentIndex;
    }

    /**
     * Returns the live list itself, so a caller that changes it changes the play list.
     */
    public ArrayList<MusicBean> getUrls() {
        return musicList;
    }

    public void pause(boolean isAutoPause) {
        if (player != null) {
            player.pause(isAutoPause);
        }
    }

    /**
     * The online-class path: it plays the bean's single musicBean URL and does not touch the list
     * or currentIndex.
     */
    public void play() {

        if (NetworkUtil2.isNetworkAvailable(context)) {

            if (player != null) {

                if (playBean.musicBean != null && !StringUtil2.isBlank(playBean.musicBean.url)) {
                    player.setSource(playBean.musicBean.url);
                }
            } else {
                Toast.makeText(context, "数据错误！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "暂无网络，请稍后重试。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 播放指定位置的数据源
     */
    public void play(int position, int time) {
        // Without a network it only shows a toast, and a missing player or an empty list shows a
        // data-error toast.
        if (NetworkUtil2.isNetworkAvailable(context)) {
            if (player != null && musicList != null && musicList.size() > 0) {
                if (position < 0) {
                    Toast.makeText(context, "已经是第一首了！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (position >= musicList.size()) {
                    Toast.makeText(context, "没有更多了！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Skips null beans and blank URLs. For example, with list [blank, blank, url] and
                // position 0, index 2 plays. If no later track has a URL, nothing plays and no
                // toast is shown.
                for (int index = position; index < musicList.size(); index++) {
                    MusicBean bean = musicList.get(index);
                    if (bean != null) {
                        LogUtil2.log("viva_music_sdk", " 播放音频的数据  bean == " + bean.toString() + "   position ==  " + position);
                        if (!StringUtil2.isBlank(bean.url)) {
                            currentIndex = index;
                            player.setSource(bean.url);
                            // A time of 0 falls back to the track's stored position. For example,
                            // time 0 with currentPosition 15000 seeks to 15000, and time 8000
                            // seeks to 8000.
                            player.setSeekPosition(time == 0 ? bean.currentPosition : time);
                            return;
                        }
                    }
                }

            } else {
                Toast.makeText(context, "数据错误！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "暂无网络，请稍后重试。", Toast.LENGTH_SHORT).show();
        }
    }

    public void release() {
        if (player != null) {
            player.reset();
        }
    }

    public void seekToPosition(int positon) {
        if (player != null) {
            player.seekTo(positon);
        }
    }

    /**
     * 设置播放数据
     */
    public void setMusicDatas(MusicResultBean playBean) {
        LogUtil2.log("viva_music_sdk", " 设置播放数据 ");


        // Saves the position of the outgoing track before the new bean replaces state.
        try {
            if (this.playBean != null && !TextUtils.isEmpty(this.playBean.id)) {
                if (this.playBean.isMusic()) {
                    VivaMusicSharePreferencesUtil.setMusicPlayTime(context, this.playBean.id, currentIndex, getCurrentPosition());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.log("viva_music_sdk", " e " + e.getMessage());
        }


        // A null bean leaves the previous bean, list and playback untouched.
        if (playBean != null) {
            this.playBean = playBean;
            ArrayList<MusicBean> beanArrayList = playBean.beanArrayList;
            // With no track list, only the bean is replaced and playback is left as it was.
            if (beanArrayList != null) {


                if (musicList == null) {
                    musicList = new ArrayList<>();

                }

                if (playBean.id != null) {
                    // A new id replaces the list and records the id. Music starts the bean's
                    // current track at its saved time; other beans fall through to play(current,
                    // 0) below.
                    if (!playBean.id.equals(currentId)) {

                        currentId = playBean.id;
                        musicList.clear();
                        musicList.addAll(beanArrayList);
                        LogUtil2.log("viva_music_sdk", " 不是同一个播放目录的时候的时候重新开始播放 ");
                        if (playBean.isMusic()) {
                            play(playBean.current, VivaMusicSharePreferencesUtil.getMusicPlayTime(context, playBean.id, playBean.current));
                            return;
                        }

                    } else {
                        musicList.clear();
                        musicList.addAll(beanArrayList);
                        LogUtil2.log("viva_music_sdk", " 是同一个播放目录的时候的时候开始播放 ");
                        // Same list, same track. Status 4 resumes with start(). Any status other
                        // than -1 or 0 leaves playback as it is. Only -1 or 0 replays a music
                        // track from its saved time.
                        if (playBean.current == currentIndex) {
                            LogUtil2.log("viva_music_sdk", " 播放的是 同一个播放目录同一位置 ");
                            if (getPlayStatus() == 4) {
                                start();
                                return;
                            }

                            if (getPlayStatus() != -1 && getPlayStatus() != 0) {
                                return;
                            }
                            if (playBean.isMusic()) {
                                play(playBean.current, VivaMusicSharePreferencesUtil.getMusicPlayTime(context, playBean.id, playBean.current));
                                return;
                            }
                        } else {
                            // Same list, different track: music jumps to it at the saved time;
                            // other beans fall through.
                            LogUtil2.log("viva_music_sdk", " 播放的是 同一个播放目录不同位置 ");
                            if (playBean.isMusic()) {
                                play(playBean.current,
                                        VivaMusicSharePreferencesUtil.getMusicPlayTime(context,
                                                playBean.id,
                                                playBean.current));
                                return;
                            }
                        }
                    }


                    // Reached only by non-music beans that have an id. They start at the bean's
                    // current index with time 0, which means the track's stored currentPosition.
                    play(playBean.current, 0);

                } else {
                    // Without an id, the list is loaded but currentId is not changed. Only
                    // online-class beans start playing here, through play().
                    musicList.clear();
                    musicList.addAll(beanArrayList);
                    if (playBean.isOnlineClass()) {
                        play();
                    }
                }

            }
        }


    }

    /**
     * Only one listener is held; a new call replaces the old one. exitPlay clears it.
     */
    public void setPlayMessageInterface(PlayMessageInterface mif) {
        this.listener = mif;

    }

    /**
     * 开始播放音乐
     */
    public void start() {
        if (player != null) {
            player.start(false);
        }
    }

    /**
     * 停止播放音乐
     */
    public void stop() {
        if (player != null) {
            player.stop();
            // When the status reads 0 after stopping, onStop(0) is sent here directly, apart from
            // the controller's own stop callback.
            if (getPlayStatus() == 0) {
                if (listener != null) {
                    listener.onStop(0);
                }
            }
        }
    }

    /**
     * Status callbacks the controller raises on start, pause and stop, each carrying the
     * controller's play status.
     */
    public interface OnPlayStatusListener {

        void start(int status);

        void pause(int status);

        void stop(int status);
    }
}
