/*
 * Shows one class video (a student's work, a lesson replay, a recorded lesson or a free test) with
 * its comment thread, and a bottom bar for posting text, image and voice comments. The launch type
 * selects which presenter call loads the video and which numeric object code each comment request
 * carries. Loaded beans fill a list header and a VivaPlayerView in a separate layout that onScroll
 * moves over the header image and closes once it scrolls away. Confirmed posts, including image
 * uploads arriving over EventBus, reach setReplyCommentData and are inserted into the adapter
 * without a reload. The listeners share type, contentType, the recording path and counter, and
 * isLandscape, and contentType must hold the pending comment kind before anything is sent.
 */
package viva.reader.classlive.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.adapter.ClassProductListDescAdapter;
import viva.reader.classlive.bean.ClassCommentBean;
import viva.reader.classlive.bean.ClassCommentContentBean;
import viva.reader.classlive.bean.ClassCommentReplyContentBean;
import viva.reader.classlive.bean.ClassProductListDescBean;
import viva.reader.classlive.bean.ClassProductListDescCommentReplyBean;
import viva.reader.classlive.bean.ClassRecordLessonBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.classlive.bean.FreeTestClassBean;
import viva.reader.classlive.presenter.ClassProductListDescActivityPresenter;
import viva.reader.classlive.service.MediaRecordService;
import viva.reader.classlive.widget.ClassMusicPlayAndroidRrecordView;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.ChooesImgActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.NetHelper;
import viva.reader.util.ScreenUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Implements the list scroll listener for load-more and player tracking, and the click listener
 * only for the retry button on the network error panel.
 */
public class ClassProductListDescActivity extends NewBaseFragmentActivity<ClassProductListDescActivityPresenter> implements AbsListView.OnScrollListener, XListView.IXListViewOnError, View.OnClickListener
{
    /** 在线课程 */
    public static final int CLASS_ONLINE_PRODUCT_TYPE = 1;
    /** 课程录播(课程回顾) */
    public static final int CLASS_RECORD_LESSON_TYPE = 2;
    /** 录播课程 */
    public static final int CLASS_RECORD_PRODUCT_TYPE = 3;
    //免费测评
    public static final int CLASS_FREE_PRODUCT_TYPE = 4;
    /** 评论内容类型：文本 */
    public static final int TEXT_CONTENTTYPE = 1;
    /** 评论内容类型：图片 */
    public static final int IMG_CONTENTTYPE = 2;
    /** 评论内容类型：音频 */
    public static final int MUSIC_CONTENTTYPE = 3;
    /**
     * Screen position of the header video image from the last onScroll, with the status bar height
     * already subtracted from the y value.
     */
    private int mXPosition;
    private int mYPosition;
    private XListView listView;
    private ClassProductListDescAdapter adapter;
    private View emptyView;
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private LinearLayout sign_progressbar;
    /**
     * Set while a load-more request is pending or once no more pages remain; onScrollStateChanged
     * starts no new request while it is true.
     */
    private boolean isLoadingMore;
    /**
     * Adapter position of the last visible row, recomputed on every onScroll and read when
     * scrolling stops.
     */
    private int lastVisibleItem;
    /** 标题 */
    private TextView title;
    /** 头像空间 */
    private ImageView headerImg;
    /** 名字 */
    private TextView nickName;
    /** 评论 */
    private TextView commentNum;
    /** 视频图片 */
    private ImageView videoImg;
    /** 存放播放器 */
    private LinearLayout videoLayout;
    /** 评论 */
    private EditText editText;
    /** 评论发送文字 */
    private TextView sendText;
    /** 录音 */
    private ImageView musicImg;
    /** 图片*/
    private ImageView addImg;
    private RelativeLayout bottomCommentLayout;
    private RelativeLayout topCommentLayout;
    /** 课程id **/
    private long lessonId;
    /** 具体类型（类课程回顾、在线课程等等） */
    private int type;
    /** 视频id */
    private long videoId;
    /** 评论内容类型 1：文本 2：图片 3：音频 */
    private int contentType = -1;
    /** 点播播放器 */
    private VivaPlayerView playerView;
    /**
     * List position at which the player counts as on screen; play resets it to 0 for each new
     * video.
     */
    private int playPosition;
    /**
     * Status bar height, read once on the first onScroll and cached, because the player layout is
     * placed in window coordinates.
     */
    private int statusHeight;
    /**
     * Kept in step with onConfigurationChanged; while true, scroll tracking and the comment bars
     * are suspended.
     */
    private boolean isLandscape;
    /** 开放下期课程 **/
    private TextView open;
    /** 录制好的音乐文件路径 */
    private String recordMusicFilePath;
    /**
     * Drives the once-per-second recording counter; every stop path clears it with
     * removeCallbacksAndMessages(null).
     */
    private CustomerHandler handler;
    /** 音乐取几秒 */
    private int durations;
    /** 录音控件 */
    private ClassMusicPlayAndroidRrecordView recordView;
    //评论回复
    private FrameLayout replayLayout;
    private EditText replyEdittext;
    private TextView replySendText;
    /**
     * Id of the comment being replied to, stored by setReplayLayoutVisible and sent with the reply
     * text.
     */
    private int comment_id;
    /**
     * Only set for CLASS_ONLINE_PRODUCT_TYPE; it supplies both the video id and the data that is
     * played, so no fetch is needed for that type.
     */
    private ClassWorkBean classWorkBean;
    private RxPermissions rxPermission;

    @Override
    protected ClassProductListDescActivityPresenter getPresenter()
    {
        // The presenter is bound to this activity; every load and send below goes through
        // mPresenter.
        return new ClassProductListDescActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_produtlistdesc);
        // initView reads the intent and may start loading at once, so the views must be set before
        // it runs.
        initView();
        EventBus.getDefault().register(this);
        // The handler is created after initView, which only installs listeners that use it later,
        // on user action.
        this.handler = new CustomerHandler();
    }

    @Override
    protected void setStatusbarPaddingTop()
    {
    }

    private void initView()
    {
        // RxPermissions is built here, during onCreate, before the voice button can request
        // permissions through it.
        rxPermission = new RxPermissions(this);
        findViewById(R.id.class_video_top_back_img).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        listView = (XListView) findViewById(R.id.class_productlistdesc_listview);
        // Both pull gestures are off; more comments load only through onScrollStateChanged when
        // scrolling stops near the end.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnScrollListener(this);

        videoLayout = (LinearLayout) findViewById(R.id.class_productlistdesc_video_layout);
        bottomCommentLayout = (RelativeLayout) findViewById(R.id.class_productlistdesc_bottom_comment_layout);
        topCommentLayout = (RelativeLayout) findViewById(R.id.class_productlistdesc_top_layout);
        musicImg = (ImageView) findViewById(R.id.class_productlistdesc_music_img);
        editText = (EditText) findViewById(R.id.class_productlistdesc_music_edt);
        addImg = (ImageView) findViewById(R.id.class_productlistdesc_addimg);
        sendText = (TextView) findViewById(R.id.class_productlistdesc_send_text);
        recordView = (ClassMusicPlayAndroidRrecordView) findViewById(R.id.class_productlistdesc_send_recordview);


        // Reply panel: an overlay with its own edit box and send button, shown by
        // setReplayLayoutVisible when a comment is answered.
        replayLayout=(FrameLayout)findViewById(R.id.class_productlistdesc_reply_comment_layout);
        replyEdittext=(EditText)findViewById(R.id.comment_editext);
        replySendText=(TextView)findViewById(R.id.comment_input);


        errorLayout = (LinearLayout) findViewById(R.id.activity_class_record_list_errorlayout);
        errorMsgLayout = (LinearLayout) findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
        errorMsgLayout.setOnClickListener(this);
        emptyView = findViewById(R.id.activity_class_record_list_empty);

        TextView tips = (TextView) findViewById(R.id.tv_tip);
        // Text of the shared empty view shown by onEmpty.
        tips.setText("暂时没有内容");
        tips.setVisibility(View.VISIBLE);
        initHeadView();

        // The adapter starts with no records so the list and its header exist before comments
        // arrive; setCommentData then fills it.
        if (adapter == null) {
            adapter = new ClassProductListDescAdapter(this, null);
            listView.setAdapter(adapter);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Both ids default to -1 when missing, which is the case for the ClassWorkBean
            // overload of invoke.
            lessonId = intent.getLongExtra("lessonId", -1);
            videoId = intent.getLongExtra("videoId", -1);
            type = intent.getIntExtra("type", -1);
            if (type == CLASS_ONLINE_PRODUCT_TYPE) {
                classWorkBean = (ClassWorkBean) intent.getSerializableExtra("workBean");
                if (classWorkBean != null) {
                    // For a student's work the video id comes from the serialized bean, replacing
                    // whatever videoId extra was passed.
                    videoId = AndroidUtil.parseInt(classWorkBean.videoId);
                }
            }
        }
        TextView text= (TextView) findViewById(R.id.class_video_top_back_text);
        // Header title by type: lesson replay and free test have their own labels, and both work
        // types share the third.
        if(type==CLASS_RECORD_LESSON_TYPE)
        {
            text.setText("互动详情");
        }else if(type==CLASS_FREE_PRODUCT_TYPE)
        {
            text.setText("测评详情");
        }else
        {
            text.setText("学员作业");
        }
        if (NetworkUtil.isNetConnected(ClassProductListDescActivity.this)) {
            // Without a valid type there is nothing to request, so the empty state is shown
            // instead of loading.
            if (type != -1) {
                getData();
                getCommentData();
            } else {
                onEmpty();
            }
        } else {
            // Offline at launch: the error panel appears and a tap on it runs onClick, which
            // retries the load.
            onError();
            ToastUtils.instance()
                    .showTextToast(R.string.network_disable);
        }
        // Text comments and replies are both capped at 300 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence sequence;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sequence = s;
                // Any edit marks the pending comment as text, so typing replaces a pending image
                // type.
                contentType = TEXT_CONTENTTYPE;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // sequence is null until the first edit, so the send button keeps its initial
                // enabled state until then.
                if (sequence!=null) {
                    if (sequence.length() <= 0) {
                        sendText.setEnabled(false);
                    } else {
                        sendText.setEnabled(true);
                    }
                }
            }
        });
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The image picker opens later from customPermissionsGranted, which acts only
                // while contentType equals IMG_CONTENTTYPE.
                storageTask(2);
                contentType = IMG_CONTENTTYPE;
            }
        });
        musicImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice comments need storage for the recorded file as well as microphone access;
                // denial only shows a toast.
                rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if(aBoolean) {
                                    // The button toggles: in voice mode it restores the text bar
                                    // and sets contentType to -1, otherwise it swaps the text bar
                                    // for the hold-to-record view.
                                    if (contentType == MUSIC_CONTENTTYPE) {
                                        contentType = -1;
                                        sendText.setVisibility(View.VISIBLE);
                                        addImg.setVisibility(View.VISIBLE);
                                        editText.setVisibility(View.VISIBLE);
                                        recordView.setVisibility(View.GONE);
                                        musicImg.setBackgroundResource(R.drawable.class_product_list_music_img);
                                        // Removing the listener stops this view from starting or
                                        // sending recordings while the text bar is active.
                                        recordView.setListener(null);
                                    } else {
                                        contentType = MUSIC_CONTENTTYPE;
                                        sendText.setVisibility(View.GONE);
                                        addImg.setVisibility(View.GONE);
                                        editText.setVisibility(View.GONE);
                                        recordView.setVisibility(View.VISIBLE);
                                        musicImg.setBackgroundResource(R.drawable.class_product_list_comment_img);
                                        recordView.setText("按住说话（最长输入60秒）");
                                        // Installs the press and release handling that records and
                                        // sends the audio.
                                        setRecord();
                                    }
                                }else{
                                    ToastUtils.instance().showTextToast("请同意录音权限");
                                }
                            }
                        });

            }
        });
        sendText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set again before sending in case contentType was changed by the image or voice
                // buttons after the last edit.
                contentType = TEXT_CONTENTTYPE;
                // A new top-level comment: no URL, no seconds, and 0 as the reply target.
                sendComment(editText.getText()
                        .toString(), null, 0, 0);
            }
        });

        replyEdittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        replyEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence sequence;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sequence = s;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (sequence!=null) {
                    // Besides enabling the send button, the reply bar swaps the button background
                    // between its empty and filled drawables.
                    if (sequence.length() <= 0) {
                        replySendText.setEnabled(false);
                        replySendText.setBackgroundResource(R.drawable.article_comment_input);
                    } else {
                        replySendText.setEnabled(true);
                        replySendText.setBackgroundResource(R.drawable.article_comment_change_input);
                    }
                }
            }
        });

        replySendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentType = TEXT_CONTENTTYPE;
                // Sends the reply text against the comment_id saved when the reply panel was
                // opened.
                sendComment(replyEdittext.getText().toString(), null, 0, comment_id);
            }
        });
        // Tapping the panel area closes it and hides the keyboard; its text is kept until a reply
        // is confirmed.
        replayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AndroidUtil.hideSoftInput(ClassProductListDescActivity.this, replyEdittext);
                replayLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initHeadView()
    {
        // The header holds the title, author, comment count and the still image that the floating
        // player tracks.
        View view = LayoutInflater.from(this).inflate(R.layout.class_productlistdesc_header, null, false);
        videoImg = (ImageView) view.findViewById(R.id.class_productlistdesc_header_videoimg);
        title = (TextView) view.findViewById(R.id.class_productlistdesc_header_title);
        headerImg = (ImageView) view.findViewById(R.id.class_productlistdesc_header_img);
        nickName = (TextView) view.findViewById(R.id.class_productlistdesc_header_name);
        commentNum = (TextView) view.findViewById(R.id.class_productlistdesc_header_comment_num);
        // As a list header it scrolls with the comments, which is why onScroll re-reads its
        // position.
        listView.addHeaderView(view);
    }

    /**
     * 显示评论回复
     *
     * @param visibility
     * @param comment_id
     */
    public void setReplayLayoutVisible(int visibility, int comment_id)
    {
        // Saves the target comment so replySendText can send against it.
        replayLayout.setVisibility(visibility);
        this.comment_id = comment_id;
        // Focus and the keyboard are requested 50 ms later, after the panel has become visible,
        // rather than in the same pass.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                replyEdittext.setFocusable(true);
                replyEdittext.requestFocus();
                AndroidUtil.showSoftInput(ClassProductListDescActivity.this, replyEdittext);
            }
        }, 50);
    }

    /**
     * 获取点播播放地址
     */
    private void getData()
    {
        // The work type already has its bean from the intent and plays it directly; the others ask
        // the presenter, whose result is handed to setData, setClassRecordLessonData or
        // setFreeTestData.
        if (type == CLASS_ONLINE_PRODUCT_TYPE) {
            playClassWorkBean(classWorkBean);
        } else if (type == CLASS_RECORD_LESSON_TYPE) {
            mPresenter.getClassRecordLessonData(lessonId);
        } else if (type == CLASS_RECORD_PRODUCT_TYPE) {
            mPresenter.getData(lessonId, videoId);
        } else if (type == CLASS_FREE_PRODUCT_TYPE) {
            mPresenter.getFreeTestData(videoId);
        }
    }

    /**
     * 获取评论
     */
    private void getCommentData()
    {
        if (type == CLASS_ONLINE_PRODUCT_TYPE) {
            // The first argument is the object code for each type: 5 for online work, 1 for a
            // lesson replay, 3 for a recorded lesson, 2 for a free test; the same codes are used
            // when sending.
            mPresenter.getCommentData(5, videoId);
        } else if (type == CLASS_RECORD_LESSON_TYPE) {
            mPresenter.getCommentData(1, lessonId);
        } else if (type == CLASS_RECORD_PRODUCT_TYPE) {
            mPresenter.getCommentData(3, videoId);
        } else if (type == CLASS_FREE_PRODUCT_TYPE) {
            mPresenter.getCommentData(2, videoId);
        }
    }

    /**
     * 发送评论
     *
     * @param content 如果是文本,不为空
     * @param url     音频、图片、地址
     * @param seconds 音频秒数
     * @param commentId  回复评论id
     */
    private void sendComment(String content, String url, int seconds, int commentId)
    {
        // Uses the same type-to-code and id mapping as getCommentData; an unknown type sends
        // nothing.
        if (type == CLASS_ONLINE_PRODUCT_TYPE) {
            mPresenter.sendData(5, videoId, contentType, content, url, seconds, commentId);
        } else if (type == CLASS_RECORD_LESSON_TYPE) {
            mPresenter.sendData(1, lessonId, contentType, content, url, seconds, commentId);
        } else if (type == CLASS_RECORD_PRODUCT_TYPE) {
            mPresenter.sendData(3, videoId, contentType, content, url, seconds, commentId);
        } else if (type == CLASS_FREE_PRODUCT_TYPE) {
            mPresenter.sendData(2, videoId, contentType, content, url, seconds, commentId);
        }
    }

    /**
     * 设置录音监听，松手后发送音频评论
     */
    private void setRecord()
    {
        // recordView comes from the layout in initView; the check keeps a missing view from
        // failing here.
        if (recordView == null) {
            return;
        }
        recordView.setListener(new ClassMusicPlayAndroidRrecordView.onCustomTouchListener()
        {
            @Override
            public void event(int type)
            {
                // Event 0 starts a new recording file and the seconds counter; events 1 and 3 stop
                // the service, cancel the counter and post the recording.
                if (type == 0) {
                    recordMusicFilePath = getFileNameAndPath();
                    MediaRecordService.start(ClassProductListDescActivity.this, recordMusicFilePath);
                    // The counter starts at 1 and the first tick comes after one second; see
                    // CustomerHandler for how it advances.
                    durations = 1;
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else if (type == 1 || type == 3) {
                    MediaRecordService.stop(ClassProductListDescActivity.this);
                    handler.removeCallbacksAndMessages(null);
                    sendMusicContent();
                }
            }
        });
    }

    /**
     * 获得音频文件地址及名称
     */
    private String getFileNameAndPath()
    {
        // A millisecond timestamp names the file, so each recording gets its own .mp3 in the app's
        // sound directory.
        String fileName = System.currentTimeMillis() + ".mp3";
        return FileUtil.instance().getmRecordSoundFile().getAbsolutePath() +"/"+fileName;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.discover_net_error_Layout) {
            errorMsgLayout.setVisibility(View.GONE);
            // The spinner replaces the error message while the retry runs; onSuccess or onError
            // hides it again.
            sign_progressbar.setVisibility(View.VISIBLE);
            // Retry reloads the video data, and the comments when none have loaded yet.
            getData();
            if (adapter.getCount() == 0) {
                getCommentData();
            }
        }
    }

    /**
     * 播放
     *
     * @param object
     */
    private void play(Object object)
    {
        // Null data leaves the current state and any existing player unchanged.
        if (object == null) {
            return;
        }
        // The data has arrived, so an error or empty state left by an earlier load is cleared.
        onSuccess();
        // Any earlier player view is dropped, so only one player exists at a time.
        videoLayout.removeAllViews();
        playerView = new VivaPlayerView(this);
        VivaVideo video = new VivaVideo();
        // Each bean stores cover, length, source and title under different fields, copied here
        // into the one VivaVideo the player accepts.
        if (object instanceof ClassProductListDescBean) {
            ClassProductListDescBean classProductListDescBean = (ClassProductListDescBean) object;
            video.videoCoverUrl = classProductListDescBean.getRecord().getHeadImg();
            video.videoDuration = classProductListDescBean.getRecord().getDuration();
            video.videoSource = classProductListDescBean.getRecord().getVideoUrl();
            video.videoTitle = classProductListDescBean.getRecord().getTitle();
        } else if (object instanceof ClassRecordLessonBean) {
            ClassRecordLessonBean classRecordLessonBean = (ClassRecordLessonBean) object;
            video.videoCoverUrl = classRecordLessonBean.getFeedlistImg();
            video.videoDuration = classRecordLessonBean.getDuration();
            video.videoSource = classRecordLessonBean.getVideoUrl();
            video.videoTitle = classRecordLessonBean.getName();
        } else if (object instanceof FreeTestClassBean) {
            FreeTestClassBean freeTestClassBean = (FreeTestClassBean) object;
            video.videoCoverUrl = freeTestClassBean.headImg;
            video.videoDuration = freeTestClassBean.getDuration();
            video.videoSource = freeTestClassBean.getVideoUrl();
            video.videoTitle = freeTestClassBean.title;
        } else if (object instanceof ClassWorkBean) {
            ClassWorkBean classWorkBean = (ClassWorkBean) object;
            video.videoCoverUrl = classWorkBean.videoWorkHeadImg;
            video.videoDuration = classWorkBean.videoWorkSeconds;
            video.videoSource = classWorkBean.getVideoWork();
            video.videoTitle = classWorkBean.getVideoWorkTitle();
        }
        videoLayout.addView(playerView);
        // The overload below sets up the listener and starts playback.
        play(playerView, video, this);
        // The player starts 242 dp tall at offset 0,0; the next onScroll moves it onto the header
        // image.
        VideoHelper.reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(this, 242), 0, 0, videoLayout);
        videoLayout.setVisibility(View.VISIBLE);
        playPosition = 0;
    }

    private void play(final VivaPlayerView playerView, final VivaVideo video, final Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        // Mode 0 is the inline mode used before any zoom.
        playerView.setScreenMode(0);
        playerView.setVivaVideo(video);
        playerView.setListener(new VivaPlayerView.PlayerViewListener()
        {
            @Override
            public void onPlay(VivaVideo video)
            {
                // Plays on any network and only warns when the network type string is "mobile".
                if (NetHelper.getNetType(activity)
                        .equals("mobile"))
                {
                    ToastUtils.instance()
                            .showTextToast(activity, "正在使用移动数据网络");
                }
            }

            @Override
            public void onZoomIn()
            {
                // Leaving full screen restores portrait, the system bars, and the size and place
                // saved in the VivaVideo.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                VideoHelper.showSystemUI(ClassProductListDescActivity.this);
                VideoHelper.reLayoutPlayerView(video.width, video.height, video.yPosition, video.xPosition, videoLayout);
            }

            @Override
            public void onZoomOut()
            {
                // Full screen forces landscape, hides the system UI and stretches the player
                // layout to match the parent.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                VideoHelper.hideSystemUi(ClassProductListDescActivity.this, videoLayout);
                VideoHelper.reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, videoLayout);
            }

            @Override
            public void onClipShare(AdData ad)
            {
                if (ad != null)
                {
                    GetAd.instance()
                            .adShare(activity, ad);
                }
            }

            @Override
            public void onPauseShare(AdData ad)
            {
                if (ad != null)
                {
                    GetAd.instance()
                            .adShare(activity, ad);
                }
            }

            @Override
            public void onComplete() {
                // When playback ends in landscape it returns to the portrait layout through
                // onZoomIn.
                if(isLandscape)
                {
                    onZoomIn();
                }   
            }

            @Override
            public void onUserPresent()
            {
            }

            @Override
            public void onScreenOn()
            {
            }

            @Override
            public void onScreenOff()
            {
            }

            @Override
            public void onEnterHome()
            {

            }

            @Override
            public void seekTo(int position)
            {
            }
        });
        playerView.startPlay();
    }

    private void playClassWorkBean(ClassWorkBean classWorkBean) {
        // A missing work bean means nothing can be shown, so the error state is used instead.
        if (classWorkBean != null) {
            title.setText(classWorkBean.getVideoWorkTitle());
            if (classWorkBean.Student != null) {
                GlideUtil.loadCircleImage(this, classWorkBean.Student.getHeadPortrait(), headerImg);
                nickName.setText(classWorkBean.Student.getNickName());
            }
            // Student info is optional; title, comment count and cover are set either way.
            commentNum.setText(String.valueOf(classWorkBean.workCommentCount));
            GlideUtil.loadImage(this, classWorkBean.videoWorkHeadImg, 1.0f, 0, videoImg, null);
            play(classWorkBean);
        }else{
            onError();
        }
    }

    /**
     * 设置录播课程数据
     *
     * @param classProductListDescBean
     */
    public void setData(ClassProductListDescBean classProductListDescBean)
    {
        // Fields come from the nested record; a null record skips the header and playback but the
        // teacher button below is still set up.
        if (classProductListDescBean.getRecord() != null) {
            title.setText(classProductListDescBean.getRecord().getTitle());
            if (classProductListDescBean.getRecord().getUserInfo() != null) {
                GlideUtil.loadCircleImage(this, classProductListDescBean.getRecord().getUserInfo().getHeadPortrait(), headerImg);
                nickName.setText(classProductListDescBean.getRecord().getUserInfo().getNickName());
            }
            commentNum.setText(String.valueOf(classProductListDescBean.getRecord().getRepliesNum()));
            GlideUtil.loadImage(this, classProductListDescBean.getRecord().getHeadImg(), 1.0f, 0, videoImg, null);
            play(classProductListDescBean);
        }
        if (type == CLASS_RECORD_PRODUCT_TYPE) {
            // Only teachers on a recorded lesson see the button that opens the next lesson,
            // disabled once nextLessonOpened is true.
            if (LoginUtil.getUserIsTeacher()) {
                open=(TextView)findViewById(R.id.class_productlistdesc_text);
                open.setVisibility(View.VISIBLE);
                if (classProductListDescBean.nextLessonOpened) {
                    open.setEnabled(false);
                    open.setText("已开放");
                } else {
                    open.setEnabled(true);
                    open.setText("开放下期课程");
                }
                open.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final Dialog dialog = new Dialog(ClassProductListDescActivity.this, R.style.person_info_dialog);
                        dialog.setContentView(R.layout.dialog_class_productlistdesc);
                        View cancle = dialog.findViewById(R.id.class_productlistdesc_dialog_cancle);
                        cancle.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        View confirm = dialog.findViewById(R.id.class_productlistdesc_dialog_confirm);
                        confirm.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Confirming asks the presenter to open the next lesson;
                                // setOpenNexClassData then updates the button.
                                mPresenter.openNexClass(lessonId, videoId);
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * 设置课程回顾数据
     *
     * @param classRecordLessonBean
     */
    public void setClassRecordLessonData(ClassRecordLessonBean classRecordLessonBean)
    {
        // Lesson replays show the teacher as the author and use the feed-list image as the cover.
        if (classRecordLessonBean != null) {
            title.setText(classRecordLessonBean.getName());
            if (classRecordLessonBean.getTeacher() != null) {
                GlideUtil.loadCircleImage(this, classRecordLessonBean.getTeacher().getHeadPortrait(), headerImg);
                nickName.setText(classRecordLessonBean.getTeacher().getNickName());
            }
            commentNum.setText(String.valueOf(classRecordLessonBean.getRepliesNum()));
            GlideUtil.loadImage(this, classRecordLessonBean.getFeedlistImg(), 1.0f, 0, videoImg, null);
            play(classRecordLessonBean);
        }
    }

    /**
     * Free tests read the cover from the public headImg field and the author from getUserInfo.
     */
    public void setFreeTestData(FreeTestClassBean freeTestData) {
        if (freeTestData != null) {
            title.setText(freeTestData.getTitle());
            if (freeTestData.getUserInfo() != null) {
                GlideUtil.loadCircleImage(this, freeTestData.getUserInfo().getHeadPortrait(), headerImg);
                nickName.setText(freeTestData.getUserInfo().getNickName());
            }
            commentNum.setText(String.valueOf(freeTestData.getRepliesNum()));
            GlideUtil.loadImage(this, freeTestData.headImg, 1.0f, 0, videoImg, null);
            play(freeTestData);
        }
    }

    /**
     * 设置评论数据
     *
     * @param data
     */
    public void setCommentData(ClassCommentBean data)
    {
        // The adapter built in initView is normally present, so records usually go through
        // notifyData.
        if (adapter == null) {
            adapter = new ClassProductListDescAdapter(this, data.records);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyData(data.records);
        }
    }

    /**
     * 将发表成功的评论或回复加入列表
     *
     * @param classProductListDescCommentReplyBean
     */
    public void setReplyCommentData(ClassProductListDescCommentReplyBean classProductListDescCommentReplyBean)
    {
        // Runs when the server confirms a post; it adds the item locally instead of reloading the
        // list.
        AndroidUtil.hideSoftInput(this, editText);
        // Grade 2 is a reply to an existing comment; any other grade is handled as a new top-level
        // comment.
        if (classProductListDescCommentReplyBean.getGrade() == 2) {
            ClassCommentReplyContentBean classCommentReplyContentBean = new ClassCommentReplyContentBean();
            // The reply text is read back from the reply box, so that box is cleared only after
            // this, never when sending.
            classCommentReplyContentBean.content = replyEdittext.getText().toString();
            classCommentReplyContentBean.grade = 2;
            classCommentReplyContentBean.comment_id = classProductListDescCommentReplyBean.commentId;
            classCommentReplyContentBean.content_type = classProductListDescCommentReplyBean.contentType;
            classCommentReplyContentBean.id = classProductListDescCommentReplyBean.id;
            classCommentReplyContentBean.head_icon = LoginUtil.getUserImg();
            classCommentReplyContentBean.nickname = LoginUtil.getUserName();
            classCommentReplyContentBean.uid = LoginUtil.getLoginId();
            classCommentReplyContentBean.roleType = classProductListDescCommentReplyBean.roleType;
            classCommentReplyContentBean.create_time = System.currentTimeMillis();
            // Finds the parent by comment id and stops at the first match; a parent whose reply
            // list is null gets nothing added.
            if (adapter.getRecords() != null) {
                for (ClassCommentContentBean classCommentContentBean : adapter.getRecords()) {
                    if (classCommentContentBean != null && classCommentContentBean.getId() == classCommentReplyContentBean.getComment_id()) {
                        if (classCommentContentBean.getReplys() != null) {
                            if (classCommentContentBean.getReplys().size() > 0) {
                                // A non-empty list gets the reply before its last entry: with
                                // three replies it is added at index 2 and becomes second to last.
                                classCommentContentBean.getReplys().add(classCommentContentBean.getReplys().size() - 1, classCommentReplyContentBean);
                            } else {
                                classCommentContentBean.getReplys().add(0, classCommentReplyContentBean);
                            }
                        }
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            replyEdittext.setText("");
            replayLayout.setVisibility(View.GONE);
        } else {
            ClassCommentContentBean classCommentContentBean = new ClassCommentContentBean();
            classCommentContentBean.replys = new ArrayList<>();
            classCommentContentBean.grade = 1;
            // The new comment's id comes from the commentId field of the server response.
            classCommentContentBean.id = classProductListDescCommentReplyBean.commentId;
            classCommentContentBean.content_type = classProductListDescCommentReplyBean.contentType;
            // Object codes on the local item differ from the request codes for online work, which
            // is stored as 3 here but requested as 5.
            if (type == CLASS_ONLINE_PRODUCT_TYPE) {
                classCommentContentBean.obj_type = 3;
                classCommentContentBean.obj_id = videoId;
            } else if (type == CLASS_RECORD_LESSON_TYPE) {
                classCommentContentBean.obj_type = 1;
                classCommentContentBean.obj_id = lessonId;
            } else if (type == CLASS_RECORD_PRODUCT_TYPE) {
                classCommentContentBean.obj_type = 3;
                classCommentContentBean.obj_id = videoId;
            } else if (type == CLASS_FREE_PRODUCT_TYPE) {
                classCommentContentBean.obj_type = 2;
                classCommentContentBean.obj_id = videoId;
            }
            classCommentContentBean.head_icon = LoginUtil.getUserImg();
            classCommentContentBean.nickname = LoginUtil.getUserName();
            classCommentContentBean.create_time =  System.currentTimeMillis();
            classCommentContentBean.uid = LoginUtil.getLoginId();

            // Image and voice comments show the uploaded URL from the response; voice comments
            // also keep the recorded seconds.
            if (classCommentContentBean.content_type == MUSIC_CONTENTTYPE || classCommentContentBean.content_type == IMG_CONTENTTYPE) {
                classCommentContentBean.content = classProductListDescCommentReplyBean.url;
                if (classCommentContentBean.content_type == MUSIC_CONTENTTYPE) {
                    classCommentContentBean.seconds = durations;
                }
            } else if (classCommentContentBean.content_type == TEXT_CONTENTTYPE) {
                // Text is read back from the input and cleared only now, after the server
                // confirms.
                classCommentContentBean.content = editText.getText().toString();
                editText.setText("");
            }
            adapter.notifyData(classCommentContentBean);

            // Every top-level post, text and image included, deletes the file at
            // recordMusicFilePath off the main thread.
            AppUtil.startUnImportTask(new Runnable()
            {
                @Override
                public void run()
                {
                    FileUtil.deleteFile(recordMusicFilePath);
                }
            });
        }
    }

    public void setOpenNexClassData() {
        // The button exists only when setData created it for a teacher on a recorded lesson.
        if (open != null) {
            open.setText("已开放");
            open.setEnabled(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (adapter == null) {
                return;
            }
            // Load more only when the last visible row reaches the last adapter item and is past
            // row 5: with 10 items and lastVisibleItem 9 it fires, but a 4-item list never does.
            if (lastVisibleItem >= adapter.getCount() - 1 && lastVisibleItem > 5) {
                if (NetworkUtil.isNetConnected(ClassProductListDescActivity.this)) {
                    if (adapter != null && adapter.getCount() > 0 && !isLoadingMore) {
                        // The spinner footer and isLoadingMore are set right after the request so
                        // further scroll stops do not request again.
                        getCommentData();
                        setFootViewStatus(true, false);
                        isLoadingMore = true;
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                    if (listView != null) {
                        // Offline, the list's pull states are reset so the footer does not stay
                        // busy.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }
            }
        }
    }

    /**
     * 视频下拉播放
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: firstVisibleItem 2 and visibleItemCount 5 give lastVisibleItem 6.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        // In landscape the player is full screen, so it is neither moved nor closed by scrolling.
        if(isLandscape)
        {
            return;
        }
        int[] location = new int[2];
        videoImg.getLocationOnScreen(location);
        if (statusHeight == 0) {
            statusHeight = ScreenUtil.getStatusHeight(this);
        }
        mXPosition = location[0];
        // The status bar height is removed because getLocationOnScreen counts from the top of the
        // screen.
        mYPosition = location[1] - statusHeight;
        // The player layout is moved every scroll to stay over the header image.
        VideoHelper.reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(this, 242),
                mYPosition, mXPosition, videoLayout);
        // With playPosition 0, first 0 and last 4 the test is 0 >= -1 and 0 <= 3, so the player
        // stays; once firstVisibleItem reaches 2 it fails and the player is closed.
        if (playPosition >= firstVisibleItem-1 && playPosition <= lastVisibleItem-1) {
            if (videoLayout.getVisibility() != View.VISIBLE) {
                videoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            closePlayer();
        }
    }

    private void closePlayer() {
        // Closing happens once: after the layout is GONE, further scroll events skip close().
        if (playerView != null && videoLayout.getVisibility() != View.GONE) {
            playerView.close();
            videoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess() {
        // Each view is changed only when its state differs, so repeated calls are harmless.
        if (emptyView != null && emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null && errorLayout.isShown()) {
            errorLayout.setVisibility(View.GONE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()) {
            sign_progressbar.setVisibility(View.GONE);
        }
        // A list hidden by onError or onEmpty is shown again; the comment bar stays hidden in
        // landscape.
        if (listView != null && listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
        // The comment bar is brought back only in portrait; in landscape onConfigurationChanged
        // keeps it hidden.
        if (bottomCommentLayout != null && !isLandscape && bottomCommentLayout.getVisibility() != View.VISIBLE) {
            bottomCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError() {
        if (emptyView != null && emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null && !errorLayout.isShown()) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()) {
            sign_progressbar.setVisibility(View.GONE);
        }
        if (errorMsgLayout != null && !errorMsgLayout.isShown()) {
            // The error message layout is the tap target that triggers the retry in onClick.
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        if (listView != null && listView.isShown()) {
            // INVISIBLE hides the list while keeping its space; onSuccess makes it visible again.
            listView.setVisibility(View.INVISIBLE);
        }
        if (bottomCommentLayout != null && bottomCommentLayout.isShown()) {
            bottomCommentLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onEmpty() {
        if (errorLayout != null && errorLayout.isShown()) {
            errorLayout.setVisibility(View.GONE);
        }
        if (emptyView != null && !emptyView.isShown()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()) {
            sign_progressbar.setVisibility(View.GONE);
        }
        // Empty state hides the list and comment bar the same way onError does, but shows the
        // empty view instead of the error panel.
        if (listView != null && listView.isShown()) {
            listView.setVisibility(View.INVISIBLE);
        }
        if (bottomCommentLayout != null && bottomCommentLayout.isShown()) {
            bottomCommentLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setFootViewStatus(boolean isLoading, boolean isNoMore) {
        // Without a footer neither the look nor the isLoadingMore flag changes.
        if (listView.mFooterView != null) {
            if (isNoMore) {
                // No more data leaves isLoadingMore true, which stops onScrollStateChanged from
                // asking again.
                listView.mFooterView.setNoLoadMore();
                isLoadingMore = true;
            } else {
                if (isLoading) {
                    listView.mFooterView.setLoadingMore();
                    isLoadingMore = true;
                } else {
                    // Back to the idle footer; clearing the flag allows the next load-more.
                    listView.mFooterView.setLoadMoreInit();
                    isLoadingMore = false;
                }

            }
        }
    }

    @Override
    public boolean customPermissionsGranted(int pmsType, int allPmsCount, int allPmsGrantedCount) {
        // Acts only on permission request 103 with two permissions granted and only for a pending
        // image comment; the base result is returned in every case.
        if (pmsType == 103 && allPmsGrantedCount == 2) {
            // Builds "code,id,contentType" with the same codes as sendComment; a recorded lesson
            // with videoId 42 gives "3,42,2".
            StringBuilder stringBuilder = new StringBuilder();
            if (contentType == IMG_CONTENTTYPE) {
                if (type == CLASS_ONLINE_PRODUCT_TYPE) {
                    stringBuilder.append(5);
                    stringBuilder.append(",");
                    stringBuilder.append(videoId);
                    stringBuilder.append(",");
                    stringBuilder.append(contentType);
                } else if (type == CLASS_RECORD_LESSON_TYPE) {
                    stringBuilder.append(1);
                    stringBuilder.append(",");
                    stringBuilder.append(lessonId);
                    stringBuilder.append(",");
                    stringBuilder.append(contentType);
                } else if (type == CLASS_RECORD_PRODUCT_TYPE) {
                    stringBuilder.append(3);
                    stringBuilder.append(",");
                    stringBuilder.append(videoId);
                    stringBuilder.append(",");
                    stringBuilder.append(contentType);
                }else if(type==CLASS_FREE_PRODUCT_TYPE){
                    stringBuilder.append(2);
                    stringBuilder.append(",");
                    stringBuilder.append(videoId);
                    stringBuilder.append(",");
                    stringBuilder.append(contentType);
                }
                // The built string is passed to the image chooser together with the values 1 and
                // 5.
                ChooesImgActivity.invoke(this, 1, 5, stringBuilder.toString());
            }
        }
        return super.customPermissionsGranted(pmsType, allPmsCount, allPmsGrantedCount);
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event)
    {
        if (event == null) {
            return;
        }
        if (event.getEventId() == VivaEventID.UP_LOAD_IMG) {
            // The event message is JSON for the same response bean a direct post returns, so the
            // item is added by the same path.
            ClassProductListDescCommentReplyBean classProductListDescCommentReplyBean = new Gson().fromJson(event.getEventMessage(), ClassProductListDescCommentReplyBean.class);
            setReplyCommentData(classProductListDescCommentReplyBean);
        } else if (event.getEventId() == VivaEventID.CLASS_TEACHER_RECORD_STOP) {
            // An external recording stop ends the counter before the audio is sent, as a release
            // on recordView does.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            sendMusicContent();
        }
    }

    /**发送音频评论*/
    private void sendMusicContent(){
        // Only acts in voice mode, so a stop event outside it sends nothing.
        if (contentType == MUSIC_CONTENTTYPE) {
            if (type == CLASS_ONLINE_PRODUCT_TYPE) {
                // Voice posts carry no text and no reply target; durations is sent as the audio
                // length in seconds.
                mPresenter.sendData(5, videoId, contentType, null, recordMusicFilePath, durations, 0);
            } else if (type == CLASS_RECORD_LESSON_TYPE) {
                mPresenter.sendData(1, lessonId, contentType, null, recordMusicFilePath, durations, 0);
            } else if (type == CLASS_RECORD_PRODUCT_TYPE) {
                mPresenter.sendData(3, videoId, contentType, null, recordMusicFilePath, durations, 0);
            } else if (type == CLASS_FREE_PRODUCT_TYPE) {
                mPresenter.sendData(2, videoId, contentType, null, recordMusicFilePath, durations, 0);
            }
            // Puts the hold-to-talk prompt back in place of the counter.
            recordView.setText("按住说话（最长输入60秒）");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the @Subscribe handler registered in onCreate.
        EventBus.getDefault()
                .unregister(this);
        // A recording still running when the screen closes is stopped here.
        MediaRecordService.stop(this);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back()
    {
        // Back closes the reply panel first and only acts further when it is not showing.
        if(replayLayout!=null&&replayLayout.isShown())
        {
            replayLayout.setVisibility(View.GONE);
        }
        else
        {
            if(TabHome.tabHomeInstance!=null)
            {
                TabHome.tabHomeInstance.closeMusic();
            }
            // Cancels the recording counter and the delayed keyboard task before leaving.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if(isLandscape)
            {
                // In landscape, back leaves full screen through the player's zoomIn instead of
                // closing the screen.
                playerView.zoomIn();
            }
            else
                {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Landscape hides both comment layouts and the system UI; portrait shows the comment
        // layouts again.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isLandscape=true;
            bottomCommentLayout.setVisibility(View.GONE);
            topCommentLayout.setVisibility(View.GONE);
            VideoHelper.hideSystemUi(this, null);
        }
        else
        {
            isLandscape=false;
            bottomCommentLayout.setVisibility(View.VISIBLE);
            topCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the screen for types loaded by id; lessonId and videoId go to the presenter calls.
     */
    public static void invoke(Context context, long lessonId, long videoId, int type)
    {
        Intent intent = new Intent(context, ClassProductListDescActivity.class);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("videoId", videoId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Starts the screen for a student's work: the bean goes as a Serializable extra and both ids
     * stay -1 until initView reads videoId from it.
     */
    public static void invoke(Context context, ClassWorkBean classWorkBean, int type) {
        Intent intent = new Intent(context, ClassProductListDescActivity.class);
        intent.putExtra("workBean", classWorkBean);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Recording counter: each message 100 shows durations, increments it and schedules the next
     * tick a second later.
     */
    private class CustomerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (recordView != null) {
                    // A release after 2.5 s sees ticks at 1 s and 2 s show 1 and 2, leaving
                    // durations at 3, which sendMusicContent then sends.
                    recordView.setText(String.valueOf(durations++));
                    // The tick reschedules itself until removeCallbacksAndMessages(null) is called
                    // on stop or back.
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        }
    }
}
