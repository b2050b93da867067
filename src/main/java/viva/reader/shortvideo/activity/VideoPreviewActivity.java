/*
 * Lets the user preview a recorded short video, pick a cover frame and move on to publishing.
 * onCreate reads the intent extras, binds the views, starts looping local playback through
 * TXLivePlayer and starts sampling IMG_COUNT key frames into bitmapList in the background. The
 * cover button swaps the player for a frame picker whose adapter reports taps through
 * ImgShowListener into tempCheckCoverImg; confirming copies that index to checkCoverImg and writes
 * the frame to a JPEG whose path is passed on by the next button. onDestroy stops the player,
 * cancels sampling, and deletes the video file, plus the cover file when one was confirmed.
 */
package viva.reader.shortvideo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXVideoInfoReader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.shortvideo.adapter.VideoPreViewCoverAdapter;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class VideoPreviewActivity extends NewBaseFragmentActivity implements ITXLivePlayListener, View.OnClickListener {
    /**
     * Number of key frames requested from TXVideoInfoReader; the picker can show at most this many
     * covers.
     */
    private static final int IMG_COUNT = 7;
    private TXLivePlayer mTXLivePlayer = null;
    private TXLivePlayConfig mTXPlayConfig = null;
    private TXCloudVideoView mTXCloudVideoView;
    /**
     * True from startPlay until stopPlay; onPause and onResume touch the player only while it is
     * set.
     */
    private boolean mVideoPlay = false;
    private int mVideoSource;
    private int mVideoResolution;
    private String mVideoPath;
    private String mCoverImagePath;
    private ImageView next;
    private ImageView close;
    private TextView cover;//封面
    private int videoType;//小视频类型
    private String modelid;
    private long lessonId;

    private RelativeLayout layout;//封面选择布局
    private ImageView video_preview_edtier_select;//选择封面
    private ImageView video_preview_edtier_close;//取消选择
    private ImageView video_preview_big_img;
    private RecyclerView recyclerView;
    private VideoPreViewCoverAdapter adapter;
    private List<Bitmap> bitmapList;//关键帧bitmap
    /**
     * Set only when onPause paused the player, so onResume resumes just playback that the
     * lifecycle stopped.
     */
    boolean mAutoPause = false;

    /**
     * Pixel width of the picker list, computed in initView from 329dp and used to center the list.
     */
    private int selectCoverImgListWid = 0;//选择封面的图片选择项的长度
    /**
     * Index into bitmapList of the confirmed cover, -1 while none is confirmed; onDestroy deletes
     * the cover file only when it is not -1.
     */
    private int checkCoverImg = -1;//确定选中的封面
    /**
     * Frame currently shown large in the picker; it becomes checkCoverImg only when the select
     * button is pressed.
     */
    private int tempCheckCoverImg = -1;//临时的选中封面项

    private TXVideoInfoReader.OnSampleProgrocess progrocess = null;//关键帧提取接口

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_preview);
        // initData and initView must run before startPlay, which needs mVideoPath and the
        // TXCloudVideoView.
        initData();
        initView();
        startPlay();
        initVideoProgressLayout();
        EventBus.getDefault().register(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            // Defaults apply when an extra is missing: type 4, resolution and video_type -1,
            // lessonId 0; path and coverpath stay null.
            mVideoSource = intent.getIntExtra("type", 4);
            mVideoPath = intent.getStringExtra("path");
            mVideoResolution = intent.getIntExtra("resolution", -1);
            mCoverImagePath = intent.getStringExtra("coverpath");
            videoType = intent.getIntExtra("video_type", -1);
            modelid = intent.getStringExtra("modelid");
            lessonId = intent.getLongExtra("lessonId", 0);
        }
    }


    private void initView() {
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.video_preview_view);
        next = (ImageView) findViewById(R.id.video_preview_next);
        close = (ImageView) findViewById(R.id.video_preview_close);
        cover = (TextView) findViewById(R.id.video_preview_cover);
        layout = (RelativeLayout) findViewById(R.id.video_preview_edtier_cover);
        video_preview_edtier_select = (ImageView) findViewById(R.id.video_preview_edtier_select);
        video_preview_edtier_close = (ImageView) findViewById(R.id.video_preview_edtier_close);
        video_preview_big_img = (ImageView) findViewById(R.id.video_preview_big_img);
        recyclerView = (RecyclerView) findViewById(R.id.video_preview_edtier_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        next.setOnClickListener(this);
        close.setOnClickListener(this);
        cover.setOnClickListener(this);
        video_preview_edtier_select.setOnClickListener(this);
        video_preview_edtier_close.setOnClickListener(this);
        selectCoverImgListWid = AndroidUtil.dip2px(this, 329);
    }

    private void startPlay() {
        mTXLivePlayer = new TXLivePlayer(this);
        mTXPlayConfig = new TXLivePlayConfig();
        mTXLivePlayer.setPlayerView(mTXCloudVideoView);
        mTXLivePlayer.setPlayListener(this);
        mTXLivePlayer.enableHardwareDecode(false);
        mTXLivePlayer.setRenderRotation(0);
        // Render mode 1 and rotation 0 are passed to the player as plain numbers.
        mTXLivePlayer.setRenderMode(1);
        mTXLivePlayer.setConfig(mTXPlayConfig);
        mTXLivePlayer.startPlay(mVideoPath, TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO);
        mVideoPlay = true;
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if(mTXCloudVideoView != null){
            mTXCloudVideoView.setLogText(null, param, event);
        }
        // Besides the disconnect toast, the play-end event calls resume so the preview carries on
        // after the last frame; every event is also logged to the view.
        if(event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT){
            ToastUtils.instance().showTextToast("网络异常，请检查网络");
        }else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            mTXLivePlayer.resume();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_preview_next:
                VideoPushActivity.invoke(this, mVideoPath, mCoverImagePath, videoType, modelid, lessonId);
                break;
            case R.id.video_preview_close:
                finish();
                break;
            case R.id.video_preview_cover://封面选择
                showCoverSelector();
                // The picker always opens on frame 0, so tempCheckCoverImg is reset to match the
                // big image shown by showCoverSelector.
                tempCheckCoverImg = 0;
                break;
            case R.id.video_preview_edtier_select://确定按钮添加,保存选中的图片
                checkCoverImg = tempCheckCoverImg;
                if (checkCoverImg == -1) return;
                // No break here: after saving, control falls through to the close case so the
                // picker is hidden in both cases.
                saveCoverBitmap();
            case R.id.video_preview_edtier_close://关闭按钮
                hideCoverSelector();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTXCloudVideoView.onResume();
        // Both flags are needed: mVideoPlay is false after stopPlay, and mAutoPause stays false
        // unless onPause paused the player.
        if (mVideoPlay && mAutoPause) {
            mTXLivePlayer.resume();
            mAutoPause = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTXCloudVideoView.onPause();
        if (mVideoPlay) {
            mTXLivePlayer.pause();
            mAutoPause = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTXCloudVideoView.onDestroy();
        // stopPlay already nulls mTXLivePlayer; the assignments after it also clear the config and
        // view references.
        stopPlay(true);
        mTXLivePlayer = null;
        mTXPlayConfig = null;
        mTXCloudVideoView = null;
        TXVideoInfoReader.getInstance().cancel();//取消获取关键帧

        if (progrocess != null) {
            progrocess = null;
        }
        if (bitmapList != null) {
            bitmapList.clear();
        }
        if (adapter != null) {
            adapter.setImgShowListener(null);
            adapter.release();
        }
        // A cover file exists only after a confirm, since saveCoverBitmap sets mCoverImagePath to
        // the generated JPEG.
        if (checkCoverImg != -1) {
            FileUtil.deleteFile(mCoverImagePath);
        }
        EventBus.getDefault().unregister(this);
        FileUtil.deleteFile(mVideoPath);
    }

    /**
     * 初始化封面选择布局视图
     */
    private void initVideoProgressLayout() {
        // Sampling is skipped when no path was passed, so bitmapList stays null and the picker
        // keeps asking the user to wait.
        if (StringUtil.isEmpty(mVideoPath)) return;
        progrocess = new TXVideoInfoReader.OnSampleProgrocess() {
            @Override
            public void sampleProcess(int i, Bitmap bitmap) {
                // The list is created only right before an add, so a non-null bitmapList always
                // holds at least one frame, which showCoverSelector relies on with get(0).
                if (bitmapList == null) bitmapList = new ArrayList<>();
                bitmapList.add(bitmap);//将提取的图片添加到集合内添加到adapter
                // The adapter is built around this same bitmapList, so frames arriving after the
                // picker opens appear once it is notified.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        };
        TXVideoInfoReader.getInstance().getSampleImages(IMG_COUNT, mVideoPath, progrocess);
    }

    /**
     * 显示封面选择
     */
    private void showCoverSelector() {
        // A null list means no frame has arrived yet; sampling is restarted and the picker is not
        // shown.
        if (bitmapList == null) {
            ToastUtils.instance().showTextToast("正在加载封面中请稍后");
            initVideoProgressLayout();
            return;
        }
        if (adapter == null) adapter = new VideoPreViewCoverAdapter(this, bitmapList);
        recyclerView.setAdapter(adapter);
        // Centers the list horizontally: for a 1080px screen and a list width of 987px, margin is
        // (1080 - 987) / 2 = 46; a narrower screen gives no positive margin and the old value is
        // kept.
        int margin = (VivaApplication.config.getWidth() - selectCoverImgListWid) / 2;
        if (margin > 0) {
            ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).leftMargin = margin;
        }
        layout.setVisibility(View.VISIBLE);
        next.setVisibility(View.GONE);
        cover.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) video_preview_big_img.getLayoutParams();
        // The big preview takes this fraction of the player view's size, e.g. a 1080px wide view
        // gives (int) 797.6 = 797px.
        prams.width = (int) (mTXCloudVideoView.getWidth() * 0.73854166f);
        prams.height = (int) (mTXCloudVideoView.getHeight() * 0.73854166f);
        video_preview_big_img.setVisibility(View.VISIBLE);
        video_preview_big_img.setImageBitmap(bitmapList.get(0));
        adapter.setImgShowListener(new VideoPreViewCoverAdapter.ImgShowListener() {
            @Override
            public void showImg(int pos) {
                video_preview_big_img.setImageBitmap(bitmapList.get(pos));
                tempCheckCoverImg = pos;
            }
        });
        // Playback is paused and the player hidden while picking; hideCoverSelector resumes it and
        // shows it again.
        mTXLivePlayer.pause();
        mTXCloudVideoView.setVisibility(View.GONE);
    }

    /**
     * 隐藏封面选择
     */
    private void hideCoverSelector() {
        layout.setVisibility(View.GONE);
        video_preview_big_img.setVisibility(View.GONE);
        RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) mTXCloudVideoView.getLayoutParams();
        // -1 is MATCH_PARENT, so the player view fills its parent again when the picker closes.
        prams.width = -1;
        prams.height = -1;
        next.setVisibility(View.VISIBLE);
        cover.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
        mTXLivePlayer.resume();
        mTXCloudVideoView.setVisibility(View.VISIBLE);
    }

    private void saveCoverBitmap() {//保存封面
        // The path is set at once on the UI thread, so the next button can pass it on even before
        // the background write has finished.
        mCoverImagePath = FileUtil.instance().getmRoot().getAbsolutePath() + "/video_cover.jpg";
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                // checkCoverImg is read when the task runs, not when it was queued.
                Bitmap bitmap = bitmapList.get(checkCoverImg);
                if (bitmap != null) {
                    BitmapUtil.saveBitmap(bitmap, mCoverImagePath);
                }
            }
        });
    }

    protected void stopPlay(boolean clearLastState) {
        if (mTXLivePlayer != null) {
            mTXLivePlayer.pause();
            // The listener is cleared before stopping so no more onPlayEvent callbacks reach this
            // activity.
            mTXLivePlayer.setPlayListener(null);
            mTXLivePlayer.stopPlay(clearLastState);
            mVideoPlay = false;
            mTXLivePlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the picker first; only when the picker is hidden does it leave the activity.
        if (layout != null && layout.isShown()) {
            hideCoverSelector();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        // This event, received while registered between onCreate and onDestroy, closes the
        // preview.
        if (event.getEventId() == VivaEventID.BACK_VIDEO_ACTIVE) {
            finish();
        }
    }
}
