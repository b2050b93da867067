/*
 * Runs the magazine-show editor screen. It reads up to seven chosen photos from the launching
 * intent and builds a five-page ViewPager: a cover, three template pages picked by the stored
 * style 1–4, and a closing template page. Under the pager is a thumbnail strip that can switch
 * into a delete mode. Text typed in a bottom input bar is sent as update events to every created
 * template fragment, and photo deletions are sent the same way. On the last page the next button
 * saves each page into the application config, then reads per-page missing-photo flags from
 * SharedPreferencesUtil to decide which dialog to show. All view setup runs in a 10 ms delayed
 * task after onCreate, so view fields stay null until that task has run.
 */
package viva.reader.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.MagshowMakeAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.bean.magshow.MagshowCover;
import viva.reader.bean.magshow.MagshowPage;
import viva.reader.fragment.magshow.MagshowCoverFragment;
import viva.reader.fragment.magshow.template.MagContentDelEvent;
import viva.reader.fragment.magshow.template.MagContentUpdateEvent;
import viva.reader.fragment.magshow.template.MagshowTemp01;
import viva.reader.fragment.magshow.template.MagshowTemp02;
import viva.reader.fragment.magshow.template.MagshowTemp03;
import viva.reader.fragment.magshow.template.MagshowTemp04;
import viva.reader.fragment.magshow.template.MagshowTemp05;
import viva.reader.fragment.magshow.template.MagshowTemp06;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.UploadCallback;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.NoScrollViewPager;
import viva.reader.widget.ToastUtils;

/**
 * The activity is its own page-change and click listener, so onClick tells the top buttons, the
 * edit button, the tip overlay, the input confirm button and the plus tile apart by view id.
 */
public class MagshowMakeActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showGiveUpDialog(true);
        }
        return true;
    }

    /**
     * Leaves thumbnail delete mode whenever a broadcast with LONG_PRESS_MESSAGE_ACTION arrives.
     * The receiver is registered in onCreate and unregistered in onDestroy.
     */
    public class LongPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetPhotoZone();
        }
    }

    /**
     * Action string the receiver is registered for; a broadcast must use exactly this action to
     * reach resetPhotoZone.
     */
    public static final String LONG_PRESS_MESSAGE_ACTION = "long_press_action";
    /**
     * viewpager里面显示的布局
     */
    private NoScrollViewPager viewPager;

    /**
     * viewpager的适配器
     */
    private MagshowMakeAdapter pagerAdapter;

    /**
     * viewpager里面的fragment
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * 上一个页面
     */
    private Button backButton;
    /**
     * 下一个页面或生成
     */
    TextView nextButton;
    /**
     * 编辑按钮
     */
    TextView editButton;

    /**
     * 已选图片显示
     */
    private LinearLayout photosContainer;
    /**
     * 已选图片
     */
    List<PhotoInfo> selectedPhotos = new LinkedList<PhotoInfo>();
    /**
     * 添加图片按钮
     */
    private RelativeLayout addPhotoView;

    /***************************** 编辑照片 *****************************************************/
    /**
     * 编辑图片显示区域
     */
    RelativeLayout photoShowZone;
    /**
     * 在编辑状态下，选择图片的数量
     */
    TextView selectNumView;

    /**
     * 首次进入的封面提示
     */
    RelativeLayout firstEnterCoverTip;
    /**
     * 加载对话框
     */
    AlertDialog progressDialog;
    /**
     * 图片加载框动画
     */
    AnimationDrawable progressAnimation;
    /**
     * viewpager页面滑动状态
     */
    private int lastScrollState;
    /**
     * 当前页面
     */
    private int currentPage = 0;
    /**
     * 当前是否处于编辑页面状态
     */
    private Boolean isEditing = false;

    /**
     * 已选择图片的张数
     */
    int selectedCount = 0;

    /**
     * 进入编辑页面时候的输入的标题
     */
    String currentText = "";

    /**
     * 保存模板选择的草稿箱状态
     */
    int uploadStatus;
    /**
     * 权限对话框
     */
    Dialog permissionDialog;
    /**
     * 权限错误对话框
     */
    Dialog permissionErrorDialog;
    /**
     * 放弃制作对话框
     */
    Dialog giveUpDialog;
    /**
     * 已选图片数据
     */
    private Bundle photosBundle;

    /**
     * 标题栏容器
     */
    private RelativeLayout titleContainer;

    /**
     * 当前滑动页面编号
     */
    private TextView pageNumView;

    long lastEventTime = 0L;

    Boolean uploadInProgress = false;

    String mainTitleText;
    String viceTitleText;
    String mainContentText;

    ///////////////////////////////////////////////////////

    private LongPressReceiver longPressReceiver;
    private IntentFilter longPressFilter;

    ///////////////////////////////////////////////////////
    private TextView insertPicView;
    /**
     * Edit-mode label; refreshPhotoList shows it in place of insertPicView while the strip is in
     * delete mode.
     */
    TextView positionMakerView;
    // 获取键盘高度，为后面作准
    int keyboardHeight = 0;
    /**
     * Zero means the top offset has not been measured yet; saveKeyboardMetrics fills it only in
     * that case.
     */
    int topHeight = 0;
    /**
     * hideKeyboard sets this to true. While it is true, the keyboard listener records no keyboard
     * height.
     */
    Boolean inputHidden = true;
    /**
     * 输入框所在的整个容器
     */
    KeyboardListenRelativeLayout inputZone;
    /**
     * 当前字数
     */
    TextView currentLengthView;
    /**
     * 最大字数
     */
    private TextView maxLengthView;
    /**
     * 消息处理
     */
    Handler handler = new Handler() {
        // Any message sent to this handler opens the input bar with a 30-character limit,
        // prefilled with the main-title prompt text.
        public void handleMessage(Message msg) {
            hideLocalImage(30, "这里输入主标题");
        }
    };
    /**
     * 用户输入内容
     */
    private EditText inputContent;
    /**
     * 确定按钮
     */
    private TextView ensureButton;  //输入条确认框
    /**
     * 标志位，是否可以提交
     */
    boolean canSubmit;
    /**
     * Template style read in onCreate. Values 1–4 choose the three middle pages; any other value
     * gives a pager with only the cover and the final page.
     */
    int tempStyle;
    /**
     * 上次点击时间
     */
    private long lastClickTime;
    /**
     * Shown beside selectNumView only in delete mode, together with the selected count.
     */
    private TextView totalNumView;
    /**
     * 移除照片提示框
     */
    Dialog photoRetryDialog;

    MagshowCoverFragment coverFragment;

    /**
     * Only the two of template01/02/04/05 that belong to the style are created and the rest stay
     * null, so the calls on them below are null-checked. The cover, template03 and template06 are
     * always created.
     */
    MagshowTemp01 template01Fragment;

    MagshowTemp02 template02Fragment;

    MagshowTemp03 template03Fragment;

    MagshowTemp04 template04Fragment;

    MagshowTemp05 template05Fragment;

    MagshowTemp06 template06Fragment;

    /**
     * 上传请求
     */
    VivaHttpRequest uploadRequest;

    /**
     * 内容长度更新回调
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts UTF-16 chars of the whole text. The counter is not updated while
            // uploadInProgress is true, but currentText always takes the latest text.
            int length = s.toString().length();
            if (!uploadInProgress) {
                currentLengthView.setText(length + "");
            }

            currentText = s.toString();
        }
    };

    String multipartBoundary = "Boundary+*****";

    /**
     * 软键盘高度
     */
    int savedKeyboardHeight = 0;
    /**
     * 屏幕顶部高度
     */
    int savedTopHeight = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout, the receiver and the background are set up here. Everything that
        // touches views waits for the delayed task.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magshow_make);

        tempStyle = SharedPreferencesUtil.getMagshowTempStyle(this);
        // Order inside the task matters. Photos must be loaded before the fragments are built from
        // selectedPhotos. initViews must find the buttons before setButtonListeners uses them, and
        // the pager must exist before updateButtonText and refreshPhotoList read it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPhotosFromIntent(null);
                initTemplateFragments(tempStyle);
                initViews();
                setButtonListeners();
                updateButtonText();
                refreshPhotoList(false);
            }

        }, 10L);
        //注册广播接收器
        longPressFilter = new IntentFilter();
        // The receiver goes live before the delayed setup. An early broadcast still touches no
        // view, because isEditing starts false and resetPhotoZone then does nothing.
        longPressFilter.addAction(LONG_PRESS_MESSAGE_ACTION);
        longPressReceiver = new LongPressReceiver();
        registerReceiver(longPressReceiver, longPressFilter);
        AppUtil.showBlackBackground(this);
    }

    /**
     * A null intent means the one that launched the activity; onNewIntent passes the new one.
     * Photos are read under the numbered keys of the "photos" bundle extra.
     */
    private void loadPhotosFromIntent(Intent intent) {
        if (intent == null) {
            photosBundle = getIntent().getBundleExtra("photos");
        } else {
            photosBundle = intent.getBundleExtra("photos");
        }

        // The list is cleared and refilled in place, so the same list object the fragments
        // received stays in use. If the bundle is missing, the list ends up empty and
        // selectedCount is left as it was.
        selectedPhotos.clear();

        if (photosBundle == null) {
            return;
        }

        // At most keys selected_photo0 to selected_photo6 are read. A missing key is skipped, so
        // photos at keys 0, 2 and 5 become list entries 0, 1 and 2.
        int maxPhptpCount = 7;
        for (int i = 0; i < maxPhptpCount; i++) {
            PhotoInfo photoInfo = (PhotoInfo) photosBundle.getSerializable("selected_photo" + i);
            if (photoInfo != null) {
                selectedPhotos.add(photoInfo);
            }
        }

        // The count is kept apart from the list and changed by hand on deletion, so every removal
        // must also decrement it.
        selectedCount = selectedPhotos.size();
    }

    /**
     * Fills the fragments list in page order: the cover first, then three style pages, then
     * template06. For styles 1–4 this gives five pages, which updateButtonText, onPageSelected and
     * handleNextButton assume.
     */
    private void initTemplateFragments(int templateStyle) {
        coverFragment = MagshowCoverFragment.getInstance(selectedPhotos);
        template03Fragment = MagshowTemp03.getInstance(selectedPhotos);
        template06Fragment = MagshowTemp06.getInstance(selectedPhotos);

        // The cover is added before the switch so that it is always page 0.
        fragments.add(coverFragment);

        // Style 1 gives 02/03/05, style 2 gives 01/03/04, style 3 gives 01/03/05 and style 4 gives
        // 02/03/04. template03 is always page 2.
        switch (templateStyle) {
            case 1:
                template02Fragment = MagshowTemp02.getInstance(selectedPhotos);
                template05Fragment = MagshowTemp05.getInstance(selectedPhotos);
                fragments.add(template02Fragment);
                fragments.add(template03Fragment);
                fragments.add(template05Fragment);
                break;
            case 2:
                template01Fragment = MagshowTemp01.getInstance(selectedPhotos);
                template04Fragment = MagshowTemp04.getInstance(selectedPhotos);
                fragments.add(template01Fragment);
                fragments.add(template03Fragment);
                fragments.add(template04Fragment);
                break;
            case 3:
                template01Fragment = MagshowTemp01.getInstance(selectedPhotos);
                template05Fragment = MagshowTemp05.getInstance(selectedPhotos);
                fragments.add(template01Fragment);
                fragments.add(template03Fragment);
                fragments.add(template05Fragment);
                break;
            case 4:
                template02Fragment = MagshowTemp02.getInstance(selectedPhotos);
                template04Fragment = MagshowTemp04.getInstance(selectedPhotos);
                fragments.add(template02Fragment);
                fragments.add(template03Fragment);
                fragments.add(template04Fragment);
                break;
            default:
                break;
        }
        // template06 is added after the switch, so it is the last page for any style.
        fragments.add(template06Fragment);
    }

    /**
     * 初始化view
     */
    final void initViews() {
        // 获取键盘和视图高度
        savedKeyboardHeight = SharedPreferencesUtil.getKeyboardHeight(this);
        // Reads the stored keyboard height and top offset; zero means they were never saved.
        savedTopHeight = SharedPreferencesUtil.getTopHeight(this);
        backButton = (Button) findViewById(R.id.back);
        nextButton = (TextView) findViewById(R.id.btn_top_next);
        editButton = (TextView) findViewById(R.id.magshow_make_edit);
        editButton.setOnClickListener(this);
        selectNumView = (TextView) findViewById(R.id.select_num);
        totalNumView = (TextView) findViewById(R.id.total_num);
        insertPicView = (TextView) findViewById(R.id.magshow_make_insert_pic);
        positionMakerView = (TextView) findViewById(R.id.position_maker);

        photosContainer = (LinearLayout) findViewById(R.id.photos_container);


        photoShowZone = (RelativeLayout) findViewById(R.id.photo_show_zone);
        titleContainer = (RelativeLayout) findViewById(R.id.titlecontainer);

        // An offscreen limit of 4 keeps four pages alive on each side of the current one, so all
        // five pages stay created while the user pages through them.
        viewPager = (NoScrollViewPager) findViewById(R.id.magshow_make_viewpager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setScrollable(true);
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new MagshowMakeAdapter(getSupportFragmentManager());

        pagerAdapter.setDataList(fragments);
        viewPager.setAdapter(pagerAdapter);
        inputZone = (KeyboardListenRelativeLayout) findViewById(R.id.input_zone);
        // The input bar opens only when the keyboard is up and the length counter is already
        // visible. It is closed through hideInputZone once the reported height drops to zero or
        // below while the bar is showing.
        inputZone.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state, int height) {
                //输入框布局显示
                if (height > 0 && currentLengthView.getVisibility() == View.VISIBLE) {
                    if (inputZone.getVisibility() == View.GONE) {
                        inputZone.setVisibility(View.VISIBLE);

                    }
                    currentLengthView.setVisibility(View.VISIBLE);
                    maxLengthView.setVisibility(View.VISIBLE);
                    ensureButton.setVisibility(View.VISIBLE);
                    ensureButton.bringToFront();
                    //输入框布局消失
                } else if ((height <= 0) && inputZone.getVisibility() == View.VISIBLE) {
                    hideInputZone();
                }
                //记录键盘高度
                if (!inputHidden && height > 0 && (state == KeyboardListenRelativeLayout.KEYBOARD_SHOW)) {
                    // The height is stored only while input is open and the keyboard reports
                    // itself shown, so a zero or closing height never overwrites the saved value.
                    keyboardHeight = height;
                    SharedPreferencesUtil.setKeyboardHeight(MagshowMakeActivity.this, keyboardHeight);
                }
            }

        });
        // These views are looked up after the listener is attached; the listener only reads them
        // when it fires later.
        currentLengthView = (TextView) inputZone.findViewById(R.id.current_length);

        maxLengthView = (TextView) inputZone.findViewById(R.id.max_length);

        inputContent = (EditText) inputZone.findViewById(R.id.input_content);

        ensureButton = (TextView) inputZone.findViewById(R.id.input_ensure);
        // Starts true; uploadMagazine sets it false while a request is out, and the response
        // callback sets it back to true.
        canSubmit = true;
        inputZone.setBackgroundColor(Color.parseColor("#F0F0F0"));
        maxLengthView.setTextColor(Color.parseColor("#000000"));
        inputContent.setBackgroundResource(R.drawable.comment_send_day_one);
        ensureButton.setTextColor(Color.WHITE);
        ensureButton.setBackgroundResource(R.drawable.commit_comment_day);
        //添加点击取消
        firstEnterCoverTip = (RelativeLayout) findViewById(R.id.first_enter_cover_tip);
        // The tip starts visible and is hidden only when getIsFirstCreateMagshow returns true.
        // checkFirstEnterTip then reads the visibility set here.
        firstEnterCoverTip.setVisibility(View.VISIBLE);
        if (SharedPreferencesUtil.getIsFirstCreateMagshow(this)) {
            firstEnterCoverTip.setVisibility(View.GONE);
            firstEnterTipShown = false;
        }
        firstEnterCoverTip.setOnClickListener(this);
        // Must run after the visibility above is set, because it uses that visibility to decide
        // whether to start the five-second timer.
        checkFirstEnterTip();
        pageNumView = (TextView) findViewById(R.id.mag_page_num);
    }

    /**
     * 这个方法可以得到软键盘的高度
     * 首次进入输入框时获取软键盘高度和头部高度
     */
    final void saveKeyboardMetrics() {
        // The visible display frame gives the top offset as r.top. Its height is taken as the
        // keyboard height only when no height is known yet.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (topHeight <= 0) {
            topHeight = r.top;
            SharedPreferencesUtil.setTopHeight(this, topHeight);
        }
        if (keyboardHeight <= 0) {
            keyboardHeight = r.height();
            SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
        } else {
            // When a keyboard height is already known, the saved fields are reloaded from
            // SharedPreferencesUtil; the first assignment here is replaced right away by the
            // stored value.
            savedKeyboardHeight = keyboardHeight;
            savedKeyboardHeight = SharedPreferencesUtil.getKeyboardHeight(this);
            savedTopHeight = SharedPreferencesUtil.getTopHeight(this);
        }
    }

    /**
     * Mirrors whether the first-entry tip is showing; the tap handler and the timer both clear it.
     */
    private boolean firstEnterTipShown;

    /**
     * 首次进入杂志秀
     */
    private void checkFirstEnterTip() {
        // Copies the tip's current visibility into the flag. A tip in any other state leaves the
        // flag unchanged.
        if (firstEnterCoverTip.getVisibility() == View.VISIBLE) {
            firstEnterTipShown = true;
        } else if (firstEnterCoverTip.getVisibility() == View.GONE) {
            firstEnterTipShown = false;
        }
        // 五秒钟后自动删除
        if (firstEnterTipShown) {
            // The tip hides itself after 5000 ms unless a tap or a scroll to an end page hid it
            // first. Saving the preference right away means it is not shown on later visits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstEnterCoverTip.setVisibility(View.GONE);
                    firstEnterTipShown = false;
                }
            }, 5000L);
            // 认定为不是第一次进入
            SharedPreferencesUtil.setIsFirstCreateMagshow(this);
        }
    }

    /**
     * 更新按钮文字
     */
    final void updateButtonText() {
        // Page 0 gets the screen title and "next"; page 4 turns next into the generate label.
        // Other pages get "previous"/"next".
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            backButton.setText("制作杂志秀");
            nextButton.setText("下一页");
        } else if (position == 4) {
            // Only the next label changes here, so the back label stays as the page 3 text ("上一页")
            // when the user arrives from there.
            nextButton.setText("生成");
        } else {
            backButton.setText("上一页");
            nextButton.setText("下一页");
        }
    }

    /**
     * 给按钮设置监听
     */
    final void setButtonListeners() {
        // ensureButton is the input bar's confirm button; the shared onClick sends its text to the
        // fragments.
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);       //输入条确认框
    }


///////////////////////////////////////

    //////////////////////////////////////////////////////////
    private void refreshPhotoList(Boolean isEdit) {
        //移除所有控件
        photosContainer.removeAllViews();
        //依次添加图片
        for (final PhotoInfo photoInfo : selectedPhotos) {
            // Rebuilds the whole strip from selectedPhotos on every call, with one inflated tile
            // per photo. The mode views and isEditing are set inside the loop, so an empty list
            // leaves them as they were. For example, deleting the last photo in delete mode keeps
            // isEditing true.
            final String imagePath = photoInfo.getPath_absolute();
            RelativeLayout addImageLayout = (RelativeLayout) LayoutInflater
                    .from(this)
                    .inflate(R.layout.magshow_selected_image, null);
            ImageView selectedImage = (ImageView) addImageLayout
                    .findViewById(R.id.magshow_selected_image_icon);
            final ImageView selectedImageBac = (ImageView) addImageLayout
                    .findViewById(R.id.magshow_selected_image_icon_bac);
            ImageView deleteButton = (ImageView) addImageLayout
                    .findViewById(R.id.magshow_selected_image_dele);
            // In delete mode each tile shows its delete icon and ignores taps. In view mode a tap
            // opens the photo picker.
            if (isEdit) {    //编辑状态就是可以删除

                // isEditing is what onClick and resetPhotoZone check to decide whether a tap on
                // the edit button finishes or starts delete mode.
                isEditing = true;
                insertPicView.setVisibility(View.INVISIBLE);
                positionMakerView.setVisibility(View.VISIBLE);
                selectNumView.setVisibility(View.VISIBLE);
                totalNumView.setVisibility(View.VISIBLE);
                selectNumView.setText("" + selectedCount);
                deleteButton.setVisibility(View.VISIBLE);
                selectedImage.setClickable(false);
                selectedImage.setOnTouchListener(null);
            } else {
                isEditing = false;
                insertPicView.setVisibility(View.VISIBLE);
                selectNumView.setVisibility(View.GONE);
                totalNumView.setVisibility(View.GONE);
                positionMakerView.setVisibility(View.GONE);
                deleteButton.setVisibility(View.INVISIBLE);
                selectedImage.setClickable(true);
                //触摸事件，实现动态效果
                selectedImage.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // The pressed overlay is toggled by hand only below API 11.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (Build.VERSION.SDK_INT < 11) {
                                selectedImageBac.setVisibility(View.VISIBLE);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (Build.VERSION.SDK_INT < 11) {
                                selectedImageBac.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Returning false lets the click listener still receive the tap after this
                        // touch feedback.
                        return false;
                    }
                });
                //点击图片跳转选图页面
                selectedImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Repacks the current photos under keys 0..n-1 so that gaps from loading
                        // are closed, then reopens the picker with them. photosBundle is the one
                        // obtained in loadPhotosFromIntent.
                        photosBundle.clear();
                        for (int i = 0; i < selectedPhotos.size(); i++) {
                            photosBundle.putSerializable("selected_photo" + i, selectedPhotos.get(i));
                        }
                        Intent intent = new Intent(MagshowMakeActivity.this,
                                MagshowPhotoActivity.class);
                        intent.putExtra("photo_list", photosBundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }
            //删除图片
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the photo from the list, from every template fragment, and from the
                    // count, then redraws the strip in delete mode so that the other delete icons
                    // stay visible.
                    selectedPhotos.remove(photoInfo);
                    deletePicFromFragments(photoInfo.getPath_absolute());
                    selectedCount--;
                    refreshPhotoList(true);
                }
            });
            //动画
            deleteButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (Build.VERSION.SDK_INT < 11) {
                            selectedImageBac.setVisibility(View.VISIBLE);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Build.VERSION.SDK_INT < 11) {
                            selectedImageBac.setVisibility(View.INVISIBLE);
                        }
                    }
                    return false;
                }
            });
            // Loads the thumbnail from the photo's absolute path into the tile image.
            GlideUtil.loadImage(this, imagePath, 1f, 0,
                    selectedImage, 200, 200, null);
            photosContainer.addView(addImageLayout);
        }
        // The plus tile is left out in delete mode. addPlusButton also skips it once seven photos
        // are chosen.
        if (!isEdit)
            addPlusButton();
    }

    ///////////////////////////////////////////
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Records the page, shows a 1-based counter against a fixed 5, and closes any open
        // keyboard or input bar before the new page is used.
        this.currentPage = arg0;
        pageNumView.setText(arg0 + 1 + "/5");
        updateButtonText();
        hideKeyboard();
        showPhotoZone();

        hideTextBackgrounds();

        // Pages 2 and 4 skip the manual onResume. For styles 1–4 these are template03 and
        // template06.
        if (currentPage == 2 || currentPage == 4) {
            return;
        }
        fragments.get(currentPage).onResume();
    }

    /**
     * 隐藏各个模板的文字背景
     */
    private void hideTextBackgrounds() {
        // Every created fragment is told to hide its text background, not only the current one.
        // Null checks skip the templates the style did not create.
        if (coverFragment != null) {
            coverFragment.hideTvBg();
        }

        if (template01Fragment != null) {
            template01Fragment.hideTvBg();
        }

        if (template02Fragment != null) {
            template02Fragment.hideTvBg();
        }

        if (template03Fragment != null) {
            template03Fragment.hideTvBg();
        }

        if (template04Fragment != null) {
            template04Fragment.hideTvBg();
        }

        if (template05Fragment != null) {
            template05Fragment.hideTvBg();
        }

        if (template06Fragment != null) {
            template06Fragment.hideTvBg();
        }
    }

    /**
     * 显示图片tab
     */
    final void showPhotoZone() {
        // Does nothing when the photo area is already visible, so the input bar is hidden only
        // while it is replacing the photo area.
        if (photoShowZone.getVisibility() == View.GONE) {
            photoShowZone.setVisibility(View.VISIBLE);
            if (inputZone != null && inputZone.getVisibility() == View.VISIBLE) {
                inputZone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏键盘
     */
    final void hideKeyboard() {
        // The flag is set even when nothing has focus and no keyboard is hidden.
        inputHidden = true;
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // The soft keyboard is hidden through the window token of the focused view;
        // HIDE_NOT_ALWAYS leaves open a keyboard that was forced open.
        if (this.getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(MagshowMakeActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Any scroll state change leaves delete mode, detected through the edit button's "done"
        // label.
        if (editButton.getText().toString().equals("完成")) {
            editButton.setText("编辑");
            refreshPhotoList(false);
        }

        // Runs when a drag settles on page 0, including a drag that has just brought the pager
        // there. It also counts as having seen the first-entry tip.
        if (lastScrollState == ViewPager.SCROLL_STATE_DRAGGING && arg0 == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() == 0) {
            ToastUtils.instance().showTextToast("已经在第一页了哦");
            // 认定为不是第一次进入
            SharedPreferencesUtil.setIsFirstCreateMagshow(this);
            firstEnterCoverTip.setVisibility(View.GONE);
        }

        // Same check for the last page, which is index fragments.size() - 1 and so follows the
        // real page count.
        if (lastScrollState == ViewPager.SCROLL_STATE_DRAGGING && arg0 == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() == fragments.size() - 1) {
            ToastUtils.instance().showTextToast("已经在最后一页了哦");
            // 认定为不是第一次进入
            SharedPreferencesUtil.setIsFirstCreateMagshow(this);
            firstEnterCoverTip.setVisibility(View.GONE);
        }
        // Saved so that the next call can tell a drag that ended from other state changes.
        lastScrollState = arg0;
    }

    @Override
    public void onClick(View v) {
        // The pager's current item is read once and passed to the back and next handlers.
        int id = v.getId();
        int position = viewPager.getCurrentItem();
        switch (id) {
            case R.id.back:
                goBackPage(position);
                break;
            case R.id.btn_top_next:
                handleNextButton(position);
                break;
            case R.id.magshow_make_edit:
                // Leaving delete mode needs at least one photo. With a count of zero the re-pick
                // dialog opens instead, and the strip stays in delete mode.
                if (isEditing) {
                    if (selectedCount > 0) {
                        editButton.setText("编辑");
                        refreshPhotoList(false);
                    } else {
                        showResitePhotoDialog();
                    }
                } else {
                    editButton.setText("完成");
                    refreshPhotoList(true);
                }
                break;
            case R.id.first_enter_cover_tip:
                firstEnterCoverTip.setVisibility(View.GONE);
                firstEnterTipShown = false;
                SharedPreferencesUtil.setIsFirstCreateMagshow(this);
                break;
            case R.id.input_ensure:   //输入框的确认按钮
                // Flag 2 is the style set on the update event; the null path means that no photo
                // path is attached to it.
                updateContentToFragments(null, 2);
                hideKeyboard();
                showPhotoZone();
                break;
            // This id is given to the plus tile in addPlusButton, which routes its taps here.
            case R.id.IMAGEVIEW_MAKER_PLUS_ID:
                startPhotoActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Photos are reloaded from the new intent and the strip is redrawn in view mode. The
        // fragments are not rebuilt; they keep the list object that was refilled in place.
        loadPhotosFromIntent(intent);
        refreshPhotoList(false);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        //注销广播接受器
        if (longPressReceiver != null) {
            // Guarded because the receiver is only created in onCreate.
            unregisterReceiver(longPressReceiver);
        }
        super.onDestroy();
    }

    /**
     * 显示移除照片对话框
     */
    private void showResitePhotoDialog() {
        // The dialog is built on first use and reused after that, so its listeners are set only
        // once.
        if (photoRetryDialog != null) {
            if (!photoRetryDialog.isShowing()) {
                photoRetryDialog.show();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                photoRetryDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
            } else {
                photoRetryDialog = new Dialog(this);
            }
            //获取对话框布局
            View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
            photoRetryDialog.setContentView(view);
            photoRetryDialog.setCanceledOnTouchOutside(true);
            photoRetryDialog.setCancelable(true);
            //声明一些变量
            TextView textView = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
            TextView agreeButton = (TextView) view.findViewById(R.id.agree_button);
            TextView cancelButton = (TextView) view.findViewById(R.id.no_button);
            View photoOneView = view.findViewById(R.id.magshow_resit_photo_one);
            // Both option rows of the shared layout are hidden, leaving a plain yes/no prompt.
            photoOneView.setVisibility(View.GONE);
            View photoTwoView = view.findViewById(R.id.magshow_resit_photo_two);
            photoTwoView.setVisibility(View.GONE);
            textView.setText(R.string.magshow_resit_photo_values);
            agreeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoRetryDialog.dismiss();
                    // Opens the picker without the photo_list extra, unlike startPhotoActivity.
                    Intent intent = new Intent(MagshowMakeActivity.this, MagshowPhotoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoRetryDialog.dismiss();
                }
            });
            photoRetryDialog.show();
        }
    }

    /**
     * 展示权限对话框
     */
    private void showPermissionDialog() {
        // The dialog is built once; later calls show it again with whatever option was picked
        // last, unless cancel reset it.
        if (permissionDialog != null) {
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                permissionDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
            } else {
                permissionDialog = new Dialog(this);
            }
            //获取对话框布局
            View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
            permissionDialog.setContentView(view);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setCancelable(true);
            //声明一些变量

            final TextView textView = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
            final TextView agreeButton = (TextView) view.findViewById(R.id.agree_button);
            final TextView cancelButton = (TextView) view.findViewById(R.id.no_button);
            final Button photoOneButton = (Button) view.findViewById(R.id.magshow_resit_photo_one_radio);
            final Button photoTwoButton = (Button) view.findViewById(R.id.magshow_resit_photo_two_radio);
            final TextView photoOneTextView = (TextView) view.findViewById(R.id.magshow_resit_photo_one_text);
            final TextView photoTwoTextView = (TextView) view.findViewById(R.id.magshow_resit_photo_two_text);
            photoOneButton.setSelected(true);
            photoTwoButton.setSelected(false);
            // Option one means status 2 and option two means status 1. The value goes to
            // uploadMagazine as the status parameter, and each button and its label set the same
            // pair.
            uploadStatus = 2;
            textView.setText(R.string.magshow_permission_setting_values);
            photoOneTextView.setText(R.string.magshow_permission_setting_open_values);
            photoTwoTextView.setText(R.string.magshow_permission_setting_open_no_values);
            photoOneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(true);
                    photoTwoButton.setSelected(false);
                    uploadStatus = 2;
                }
            });
            photoOneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(true);
                    photoTwoButton.setSelected(false);
                    uploadStatus = 2;
                }
            });
            photoTwoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(false);
                    photoTwoButton.setSelected(true);
                    uploadStatus = 1;
                }
            });
            photoTwoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(false);
                    photoTwoButton.setSelected(true);
                    uploadStatus = 1;
                }
            });
            agreeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming opens the progress dialog, which dismisses this dialog itself.
                    showProgressDialog();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel resets the choice to option one and status 2 before closing, so the
                    // next showing starts from the default.
                    photoOneButton.setSelected(true);
                    photoTwoButton.setSelected(false);
                    uploadStatus = 2;
                    permissionDialog.dismiss();

                }
            });
            permissionDialog.show();
        }
    }

    /**
     * 展示权限错误对话框
     */
    private void showPermissionErrorDialog() {
        // Built like the permission dialog and writes the same uploadStatus field, so whichever of
        // the two was used last decides the status.
        if (permissionErrorDialog != null) {
            if (!permissionErrorDialog.isShowing()) {
                permissionErrorDialog.show();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                permissionErrorDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
            } else {
                permissionErrorDialog = new Dialog(this);
            }
            //获取对话框布局
            View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
            permissionErrorDialog.setContentView(view);
            permissionErrorDialog.setCanceledOnTouchOutside(false);
            permissionErrorDialog.setCancelable(true);
            //声明一些变量

            final TextView textView = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
            final TextView agreeButton = (TextView) view.findViewById(R.id.agree_button);
            final TextView cancelButton = (TextView) view.findViewById(R.id.no_button);
            final Button photoOneButton = (Button) view.findViewById(R.id.magshow_resit_photo_one_radio);
            final Button photoTwoButton = (Button) view.findViewById(R.id.magshow_resit_photo_two_radio);
            final TextView photoOneTextView = (TextView) view.findViewById(R.id.magshow_resit_photo_one_text);
            final TextView photoTwoTextView = (TextView) view.findViewById(R.id.magshow_resit_photo_two_text);
            // The default status is set only when the dialog is first built; reshowing it keeps
            // the previous choice.
            uploadStatus = 2;
            photoOneButton.setSelected(true);
            photoTwoButton.setSelected(false);
            textView.setText(R.string.magshow_permission_setting_erro_values);
            photoOneTextView.setText(R.string.magshow_permission_setting_erro_open_values);
            photoTwoTextView.setText(R.string.magshow_permission_setting_erro_open_no_values);
            photoOneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(true);
                    photoTwoButton.setSelected(false);
                    uploadStatus = 2;
                }
            });
            photoOneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(true);
                    photoTwoButton.setSelected(false);
                    uploadStatus = 2;
                }
            });
            photoTwoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(false);
                    photoTwoButton.setSelected(true);
                    uploadStatus = 1;
                }
            });
            photoTwoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(false);
                    photoTwoButton.setSelected(true);
                    uploadStatus = 1;
                }
            });
            agreeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showProgressDialog();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoOneButton.setSelected(true);
                    photoTwoButton.setSelected(false);
                    uploadStatus = 2;
                    permissionErrorDialog.dismiss();
                }
            });
            permissionErrorDialog.show();
        }

    }

    /**
     * showGiveUpDialog stores its argument here; onKeyDown always passes true.
     */
    Boolean leaveConfirmed = true;

    /**
     * 返回按钮也要咨询是否确定要放弃编辑
     *
     * @param leaveConfirmed
     */
    private void showGiveUpDialog(Boolean leaveConfirmed) {
        // Stored before the reuse check, so it is updated even when an existing dialog is only
        // shown again.
        this.leaveConfirmed = leaveConfirmed;

        if (giveUpDialog != null) {
            if (!giveUpDialog.isShowing()) {
                giveUpDialog.show();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                giveUpDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
            } else {
                giveUpDialog = new Dialog(this);
            }
            //获取对话框布局
            View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
            giveUpDialog.setContentView(view);
            giveUpDialog.setCanceledOnTouchOutside(true);
            giveUpDialog.setCancelable(true);
            //声明一些变量
            TextView textView = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
            TextView agreeButton = (TextView) view.findViewById(R.id.agree_button);
            TextView cancelButton = (TextView) view.findViewById(R.id.no_button);
            View photoOneView = view.findViewById(R.id.magshow_resit_photo_one);
            photoOneView.setVisibility(View.GONE);
            View photoTwoView = view.findViewById(R.id.magshow_resit_photo_two);
            photoTwoView.setVisibility(View.GONE);
            textView.setText(R.string.magshow_give_up_values);
            // Confirming closes this screen, reopens the photo picker with the current photos, and
            // clears the shared magazine content in the config.
            agreeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    giveUpDialog.dismiss();
                    finish();
                    startPhotoActivity();
                    VivaApplication.config.magzineContent = null;
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    giveUpDialog.dismiss();
                }
            });
            giveUpDialog.show();
        }
    }

    /**
     * 跳转照片页面
     */
    final void startPhotoActivity() {
        // The bundle is cleared and refilled, so photos removed in delete mode are not passed
        // back. For example, with three photos left the keys are selected_photo0 to
        // selected_photo2.
        photosBundle.clear();
        for (int i = 0; i < selectedPhotos.size(); i++) {
            photosBundle.putSerializable("selected_photo" + i, selectedPhotos.get(i));
        }
        Intent intent = new Intent(MagshowMakeActivity.this,
                MagshowPhotoActivity.class);
        intent.putExtra("photo_list", photosBundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    ////////////////////////////////////////////////////////////
	/*
     * 更新所有fragment中的文本控件
	 * */
    private void updateContentToFragments(String imagePath, int flag) {
        // One event carries the current input text and the page it was typed on. Every fragment
        // receives it, not only the current page's.
        MagContentUpdateEvent event = new MagContentUpdateEvent(inputContent.getText().toString(), currentPage);
        event.setStyle(flag);
        if (!TextUtils.isEmpty(imagePath))
            event.setPhotoPath(imagePath);
        if (coverFragment != null)
            coverFragment.updateViewContent(event);
        if (template01Fragment != null)
            template01Fragment.updateViewContent(event);
        if (template02Fragment != null)
            template02Fragment.updateViewContent(event);
        // template03 and template06 are called without a null check because initTemplateFragments
        // always creates them.
        template03Fragment.updateViewContent(event);
        if (template04Fragment != null)
            template04Fragment.updateViewContent(event);
        if (template05Fragment != null)
            template05Fragment.updateViewContent(event);
        template06Fragment.updateViewContent(event);

    }

    /**
     * 删除所有fragment中的对应图片
     */
    private void deletePicFromFragments(String imagePath) {
        // Deletion is matched by absolute path, so every fragment gets the same event. The
        // null-check pattern is the same as in updateContentToFragments.
        MagContentDelEvent event = new MagContentDelEvent(imagePath);
        if (coverFragment != null)
            coverFragment.deletePic(event);

        if (template01Fragment != null)
            template01Fragment.deletePic(event);

        if (template02Fragment != null)
            template02Fragment.deletePic(event);
        template03Fragment.deletePic(event);
        if (template04Fragment != null)
            template04Fragment.deletePic(event);
        if (template05Fragment != null)
            template05Fragment.deletePic(event);
        template06Fragment.deletePic(event);
    }

    /********************* 添加图片按钮 *********************************/

    /**
     * 添加图片按钮
     */
    private void addPlusButton() {
        // The plus tile is added only while fewer than seven photos are chosen, matching the seven
        // keys read in loadPhotosFromIntent.
        if (selectedPhotos.size() < 7) {
            addPhotoView = (RelativeLayout) LayoutInflater
                    .from(this)
                    .inflate(R.layout.magshow_selected_image, null);
            ImageView selectedImage = (ImageView) addPhotoView
                    .findViewById(R.id.magshow_selected_image_icon);
            ImageView deleteButton = (ImageView) addPhotoView
                    .findViewById(R.id.magshow_selected_image_dele);
            deleteButton.setVisibility(View.GONE);
            selectedImage
                    .setImageResource(R.drawable.magshow_make_add_select_day);
            // setBackground exists only from Jelly Bean on; older versions clear the background
            // through resource id 0.
            if (AppUtil.hasJellyBean()) {
                selectedImage.setBackground(null);
            } else {
                selectedImage.setBackgroundResource(0);
            }
            // Gives the tile the id that onClick checks before opening the picker.
            selectedImage.setId(R.id.IMAGEVIEW_MAKER_PLUS_ID);
            selectedImage.setOnClickListener(this);
            photosContainer.addView(addPhotoView);
        }
    }
    //////////////////////////////////////////////////////////////


    /***************************** 以下为上下页面切换 ***************************/
    private void goBackPage(int position) {
        // On page 0, back leaves the editor the same way the give-up confirmation does, but
        // without asking.
        if (position != 0) {
            viewPager.setCurrentItem(position - 1);
        } else {
            finish();
            startPhotoActivity();
            VivaApplication.config.magzineContent = null;
            hideKeyboard();
        }
    }

    private void handleNextButton(int position) {
        // Pages 0–3 only advance. Page 4 is the last page for styles 1–4, and tapping next there
        // starts saving.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                viewPager.setCurrentItem(position + 1);
                break;
            case 4:
                // Leaves delete mode first so the strip is back in view mode before saving.
                if (editButton.getText().toString().equals("完成")) {
                    editButton.setText("编辑");
                    refreshPhotoList(false);
                }

                // Offline, a toast is shown and the switch is left before any save or dialog. The
                // ping-back is sent before the fast-click check, so every tap is reported.
                if (NetworkUtil.isNetConnected(this)) {
                    PingBackBean pingBackBean = new PingBackBean("011750004", "", "01187", "01188");
                    PingBackUtil.JsonToString(pingBackBean, this);
                    // A repeat tap within a second skips saving, but the checks below still run.
                    if (!isFastClick())
                        saveTemplates();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    break;
                }
                //所有模板都没有图片时提示不能保存，有模板缺图时显示错误对话框
                if (allTemplatesFilled()) {
                    ToastUtils.instance().showTextToast("没有相片的杂志秀不能保存哦！");
                } else {
                    // Both checks read flags from SharedPreferencesUtil after saveTemplates has
                    // run. If every page of the style has its double flag set, a toast replaces
                    // the dialog; otherwise the error dialog opens when a style page has a single
                    // flag set.
                    if (hasMissingPhotos()) {
                        showPermissionErrorDialog();
                    } else {
                        showPermissionDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void saveTemplates() {
        // The shared page list is emptied first so that a second save does not keep pages from the
        // first one.
        VivaApplication.config.getMagzineContent().getPagelist().getPage().clear();    //提交清空上一次的数据

        // Each fragment's check runs before its flag is read below. The cover, template03 and
        // template06 use checkPicPathIsNull, while the style pages use checkTemplatePhotoState.
        coverFragment.checkPicPathIsNull();

        if (template01Fragment != null)
            template01Fragment.checkTemplatePhotoState();

        if (template02Fragment != null)
            template02Fragment.checkTemplatePhotoState();

        template03Fragment.checkPicPathIsNull();

        if (template04Fragment != null)
            template04Fragment.checkTemplatePhotoState();

        if (template05Fragment != null)
            template05Fragment.checkTemplatePhotoState();

        template06Fragment.checkPicPathIsNull();

        // Index 0 is the cover and indices 1–6 belong to template01 to template06, as the saveData
        // calls below show. For example, style 1 reads 0, 2, 3, 5 and 6 for its pages.
        boolean templateOneIsLosePic = SharedPreferencesUtil
                .getMagTempIsDoubleLosePic(this, 0);
        boolean templateTwoIsLosePic = SharedPreferencesUtil
                .getMagTempIsDoubleLosePic(this, 1);
        boolean templateThreeIsLosePic = SharedPreferencesUtil
                .getMagTempIsDoubleLosePic(this, 2);
        boolean templateFourIsLosePic = SharedPreferencesUtil
                .getMagTempIsDoubleLosePic(this, 3);
        boolean templateFiveIsLosePic = SharedPreferencesUtil
                .getMagTempIsDoubleLosePic(this, 4);
        boolean templateSixIsLosePic = SharedPreferencesUtil
                .getMagTempIsDoubleLosePic(this, 5);
        boolean templateSevenIsLosePic = SharedPreferencesUtil
                .getMagTempIsDoubleLosePic(this, 6);

        // Each style page is saved only when it belongs to the style and its double flag is false.
        // Pages are added in order 01, 02, 03, 04, 05, 06 as far as they exist.
        int templateType = tempStyle;
        if (templateType == 2 || templateType == 3) {//对应模板
            if (template01Fragment != null && !templateTwoIsLosePic) {
                template01Fragment.saveData();
            }
        }

        if (templateType == 1 || templateType == 4) {
            if (template02Fragment != null && !templateThreeIsLosePic) {
                template02Fragment.saveData();
            }
        }

        // Saved for every style, like template06 below.
        if (template03Fragment != null && !templateFourIsLosePic) {
            template03Fragment.saveData();
        }
        if (templateType == 2 || templateType == 4) {
            if (template04Fragment != null && !templateFiveIsLosePic) {
                template04Fragment.saveData();
            }
        }
        if (templateType == 1 || templateType == 3) {
            if (template05Fragment != null && !templateSixIsLosePic) {
                template05Fragment.saveData();
            }
        }
        if (template06Fragment != null && !templateSevenIsLosePic) {
            template06Fragment.saveData();
        }

        // The cover is handled last because saveCoverTemplate reads the first page already saved
        // above.
        if (coverFragment != null) {
            if (!templateOneIsLosePic) {
                coverFragment.saveData();
            } else {
                saveCoverTemplate();
            }
        }
    }

    /**
     * 判断是否什么数据都没输入
     *
     * @return
     */
    private boolean allTemplatesFilled() {
        // Returns true only when every page of the style, including the cover and template06, has
        // its double flag set. For example, style 2 checks 0, 1, 3, 4 and 6. Any other style
        // returns false.
        boolean noPicTemplate = false;
        switch (tempStyle) {
            case 1:
                if (SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 0) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 2) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 3) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 5) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 6)) {
                    noPicTemplate = true;
                }
                break;
            case 2:
                if (SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 0) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 1) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 3) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 4) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 6)) {
                    noPicTemplate = true;
                }
                break;
            case 3:
                if (SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 0) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 1) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 3) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 5) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 6)) {
                    noPicTemplate = true;
                }
                break;
            case 4:
                if (SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 0) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 2) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 3) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 4) &&
                        SharedPreferencesUtil.getMagTempIsDoubleLosePic(this, 6)) {
                    noPicTemplate = true;
                }
                break;
            default:
                break;
        }
        return noPicTemplate;
    }

    private void saveCoverTemplate() {
        // The cover is built from the style saved in preferences, read again here rather than
        // taken from tempStyle.
        int tempType = SharedPreferencesUtil.getMagshowTempStyle(this);
        VivaApplication.config.magzineContent.setCover(new MagshowCover(coverFragment, tempType));

        List<MagshowPage> list = VivaApplication.config.magzineContent.getPagelist().getPage();
        if (list != null && list.size() > 0) {
            // The template number of the first saved page is parsed as an integer; a non-numeric
            // value would throw NumberFormatException. Numbers 1–6 pick the fragment whose
            // saveCover runs, and if no page was saved only the cover object is set.
            int templateStype = Integer.valueOf(VivaApplication.config.magzineContent.getPagelist().getPage().get(0).getTemplate());
            switch (templateStype) {
                case 1:
                    template01Fragment.saveCover();
                    break;
                case 2:
                    template02Fragment.saveCover();
                    break;
                case 3:
                    template03Fragment.saveCover();
                    break;
                case 4:
                    template04Fragment.saveCover();
                    break;
                case 5:
                    template05Fragment.saveCover();
                    break;
                case 6:
                    template06Fragment.saveCover();
                    break;
                default:
                    break;
            }
        }
    }

    private boolean hasMissingPhotos() {
        // Style 1 checks single flags 2 and 5, style 2 checks 1 and 4, style 3 checks 1 and 5 and
        // style 4 checks 2 and 4. These are the two non-fixed pages of each style under the
        // indexing saveTemplates uses, and other styles return false.
        boolean imagesEmpty = false;
        switch (tempStyle) {
            case 1:
                imagesEmpty = isAnyTemplateMissing(2, 5);
                break;
            case 2:
                imagesEmpty = isAnyTemplateMissing(1, 4);
                break;
            case 3:
                imagesEmpty = isAnyTemplateMissing(1, 5);
                break;
            case 4:
                imagesEmpty = isAnyTemplateMissing(2, 4);
                break;
            default:
                break;
        }
        return imagesEmpty;
    }

    private boolean isAnyTemplateMissing(int index1, int index2) {
        // True if either of the two pages has its single flag set.
        return SharedPreferencesUtil.getMagTempIsSingleLosePic(this, index1) || SharedPreferencesUtil.getMagTempIsSingleLosePic(this, index2);
    }

    /**
     * 上传杂志秀数据
     *
     * @param bArr
     * @desp 上传的内容
     */
    private void uploadMagazine(byte[] bArr) {
        // The URL is the magazine endpoint followed by the public parameters and the chosen
        // uploadStatus. The builder is cleared after the string is taken.
        StringBuilder buffer = new StringBuilder();
        buffer.append(HttpHelper.URL_MAGSHOW_ADDMAG);
        buffer.append(HttpReq.buildPublicParams(this, null, false))
                .append("&status=").append(uploadStatus);
        String sb = buffer.toString();  //最终路径
        buffer.setLength(0);
        //上传请求  上传的URL 上传的方式
        uploadRequest = new VivaHttpRequest(sb, VivaHttpRequest.POST);
        // The boundary in this header is the same literal used in buildMultipartBody; the two must
        // match for the parts to be split.
        uploadRequest.addHeader("Content-Type", "multipart/form-data;boundary=" + "*****");
        byte[] body = buildMultipartBody(bArr);
        uploadRequest.setBody(body);
        uploadRequest.setOnHttpResponse(new VivaHttpRequest.OnHttpResponse() {

            @Override
            public void onResponse(VivaHttpResponse response) {
                canSubmit = true;
            }

        });
        // canSubmit drops to false just before the request is handed to the upload helper, and the
        // response listener sets it back.
        canSubmit = false;
        VivaGeneralUtil.uploadFileRequest(this, uploadRequest, new MagUploadCallback());

    }

    /**
     * 内部类上传回调
     */
    public class MagUploadCallback implements UploadCallback {
        /**
         * Only the cancel flag has behaviour here: once setCancel is called, getCancel reports
         * true. Every other callback does nothing and getHttpResult returns null.
         */
        private boolean cancel = false;

        @Override
        public boolean getCancel() {
            return cancel;
        }

        @Override
        public void setCancel() {
            this.cancel = true;
        }

        @Override
        public void onStart(long totalSize) {
        }

        @Override
        public VivaHttpResponse getHttpResult(VivaHttpRequest request) {
            return null;
        }

        @Override
        public void onProgressUpdate(long written, long totalSize) {
        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onSucceed(Object obj) {

        }
    }

    /**
     * 组装上传的multipart请求体
     *
     * @param bArr
     * @return
     */
    private byte[] buildMultipartBody(byte[] bArr) {
        // Writes four text fields and a zip file part, each starting with the boundary line, and
        // ends with the closing boundary. writeBytes keeps only the low byte of each char, so
        // these field values must stay ASCII.
        byte[] bytesArray;
        String TWO_HYPHENS = "--";
        String multipartNewLine = "\r\n";
        String boundary = "*****";
        // 分隔行
        StringBuilder stringBuilder = new StringBuilder();
        // The opening boundary line is built once and written before every part.
        StringBuilder append = stringBuilder.append(TWO_HYPHENS).append(boundary).append(multipartNewLine);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Each text part has a disposition line, a content-type line, a blank line, the value,
            // and a line break.
            dataOutputStream.writeBytes(append.toString());
            dataOutputStream.writeBytes(new StringBuilder()
                    .append("Content-Disposition: form-data; name=\"")
                    .append("platform")
                    .append("\"").append(multipartNewLine)
                    .toString());
            dataOutputStream.writeBytes("Content-Type: text/plain; charset="
                    + "UTF-8" + multipartNewLine);
            dataOutputStream.writeBytes(multipartNewLine);
            dataOutputStream.writeBytes("android");
            dataOutputStream.writeBytes(multipartNewLine);

            dataOutputStream.writeBytes(append.toString());
            dataOutputStream.writeBytes(new StringBuilder()
                    .append("Content-Disposition: form-data; name=\"")
                    .append("channelno")
                    .append("\"").append(multipartNewLine)
                    .toString());
            dataOutputStream.writeBytes("Content-Type: text/plain; charset="
                    + "UTF-8" + multipartNewLine);
            dataOutputStream.writeBytes(multipartNewLine);
            dataOutputStream.writeBytes("12dddd");
            dataOutputStream.writeBytes(multipartNewLine);

            dataOutputStream.writeBytes(append.toString());
            dataOutputStream.writeBytes(new StringBuilder()
                    .append("Content-Disposition: form-data; name=\"")
                    .append("installversion")
                    .append("\"").append(multipartNewLine)
                    .toString());
            dataOutputStream.writeBytes("Content-Type: text/plain; charset="
                    + "UTF-8" + multipartNewLine);
            dataOutputStream.writeBytes(multipartNewLine);
            dataOutputStream.writeBytes("5.5");
            dataOutputStream.writeBytes(multipartNewLine);

            dataOutputStream.writeBytes(append.toString());
            dataOutputStream.writeBytes(new StringBuilder()
                    .append("Content-Disposition: form-data; name=\"")
                    .append("uid")
                    .append("\"").append(multipartNewLine)
                    .toString());
            dataOutputStream.writeBytes("Content-Type: text/plain; charset="
                    + "UTF-8" + multipartNewLine);
            dataOutputStream.writeBytes(multipartNewLine);

            // The uid field is the login id turned into text by string concatenation.
            dataOutputStream.writeBytes("" + Login.getLoginId(this));
            dataOutputStream.writeBytes(multipartNewLine);

            dataOutputStream.writeBytes(append.toString());
            // The file part uses form name ok and filename ok.zip, has no content-type line, and
            // writes the raw bytes after the blank line.
            dataOutputStream
                    .writeBytes(new StringBuilder()
                            .append("Content-Disposition: form-data; name=")
                            .append("ok").append(";filename=").append("ok.zip")
                            .append(multipartNewLine).toString());
            dataOutputStream.writeBytes(multipartNewLine);
            dataOutputStream.write(bArr);
            dataOutputStream.writeBytes(multipartNewLine);
            // The closing boundary adds two trailing hyphens after the boundary.
            dataOutputStream.writeBytes(new StringBuilder().append(TWO_HYPHENS)
                    .append(boundary).append(TWO_HYPHENS)
                    .append(multipartNewLine).toString());
            dataOutputStream.flush();
        } catch (Exception e) {
            // An exception only prints a stack trace; whatever was written before it is still
            // returned as the body.
            e.printStackTrace();
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The array is taken after the stream is closed; closing a ByteArrayOutputStream does not
        // discard its data.
        bytesArray = byteArrayOutputStream.toByteArray();
        return bytesArray;
    }

    /**
     * 创建加载框
     */
    public void showProgressDialog() {
        //关闭正在显示的权限对话框
        if (permissionDialog != null && permissionDialog.isShowing()) {
            // Either permission dialog may have led here, so both are dismissed before the
            // progress dialog appears.
            permissionDialog.dismiss();
        }

        if (permissionErrorDialog != null && permissionErrorDialog.isShowing()) {
            permissionErrorDialog.dismiss();
        }

        View view = LayoutInflater.from(MagshowMakeActivity.this).inflate(R.layout.magshow_make_progress, null);

        // A new dialog is created on each call and replaces the field, so the close button and key
        // listener act on the newest one. It cannot be cancelled by touch or by the default back
        // handling.
        progressDialog = new AlertDialog.Builder(MagshowMakeActivity.this).create();
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(progressKeyListener);
        progressDialog.show();
        // The custom layout is set on the window after show(), replacing the default dialog
        // content.
        progressDialog.getWindow().setContentView(view);     //获取当前的window，并设置为view的显示

        ImageView img = (ImageView) view.findViewById(R.id.make_progress_img);
        ImageView imgClose = (ImageView) view.findViewById(R.id.make_progress_img_close);
        img.setImageResource(R.drawable.mag_make_progress);
        progressAnimation = (AnimationDrawable) img.getDrawable();     //获取动画
        progressAnimation.start();

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing stops the spinner at its first frame and cancels the upload request if
                // one was made.
                progressDialog.dismiss();
                progressAnimation.selectDrawable(0);
                if (uploadRequest != null)
                    uploadRequest.cancel();

            }
        });
    }

    public boolean isFastClick() {
        // Returns true when less than 1000 ms have passed since the last accepted click;
        // lastClickTime moves only on accepted clicks. For example, taps at 5000, 5600 and 6100 ms
        // give false, true and false, because the 6100 tap is 1100 ms after 5000.
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        long tem = currentTime - lastClickTime;

        // With lastClickTime still zero the first tap is always accepted, and a clock that went
        // backwards gives a negative gap, which is accepted too.
        if (tem < 1000L && tem > 0L && lastClickTime > 0L) {
            return flag;
        }
        lastClickTime = currentTime;
        flag = false;
        return flag;
    }


    /**
     * 进度框的按键监听，返回键时使进度框消失
     */
    private DialogInterface.OnKeyListener progressKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back and home close the progress dialog and reset the animation frame.
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                    progressDialog.dismiss();
                    progressAnimation.selectDrawable(0);
                    break;
            }
            // Returns true for every key, so no key reaches the dialog's default handling while it
            // is shown.
            return true;
        }
    };

////////////////////以下为输入框的显示。。。。。。

    /**
     * @param maxStrLen 最大字数
     * @param strLen    输入标题
     */
    public void hideLocalImage(int maxStrLen, String strLen) {
        // Leaves delete mode, then swaps the photo area for the input bar and raises the keyboard.
        resetPhotoZone();
        photoShowZone.setVisibility(View.GONE);
        //输入区域的框
        inputZone.setVisibility(View.VISIBLE);
        inputContent.requestFocus();    //获取焦点，以确保允许将text输入此视图。
        // A limit under 10, such as 8, gives a single-line field; a limit of 30, as the handler
        // uses, allows several lines.
        if (maxStrLen / 10 == 0) {
            inputContent.setSingleLine(true);
        } else {
            inputContent.setSingleLine(false);
        }
        AndroidUtil.showSoftInput(this, inputContent);
        int currentLength = (strLen != null) ? strLen.length() : 0;
        // The length filter is set before the text, so a prefill longer than the limit is cut to
        // maxStrLen chars.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxStrLen)};
        inputContent.setFilters(filters);
        inputContent.setText(strLen);
        inputContent.setSelection(currentLength);
        // A non-empty prefill is fully selected, so typing replaces it.
        if (currentLength > 0) {
            inputContent.selectAll();
        }
        inputContent.addTextChangedListener(textWatcher);
        inputContent.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The first enter press hides the keyboard and is consumed; key repeats and other
                // keys go on to the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getRepeatCount() == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputContent.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // The counter starts at the prefill's length, which can differ from the filtered text if
        // the prefill was cut.
        currentLengthView.setText("" + currentLength);
        maxLengthView.setText("/" + maxStrLen);
    }

    public void stopViewPagerScroll(boolean isScroll) {
        // Passes the flag to the pager, so template fragments can stop or allow swiping while
        // their content is being touched.
        viewPager.setScrollable(isScroll);
    }

    /**
     * 删除图片和关闭输入框复原操作
     */
    public void resetPhotoZone() {
        // Does nothing outside delete mode; otherwise the edit label is restored and the strip is
        // redrawn in view mode.
        if (isEditing) {
            editButton.setText("编辑");
            refreshPhotoList(false);
        }
    }

    /**
     * 输入框点击空白处以及取消输入框回复操作
     */
    public void hideInputZone() {
        // Acts only while the bar is showing, then hides the keyboard and brings the photo area
        // back.
        if (inputZone != null && inputZone.getVisibility() == View.VISIBLE) {
            inputZone.setVisibility(View.GONE);
            hideKeyboard();
            showPhotoZone();
        }
    }

    public void cancelInput() {
        // Leaves delete mode, hides the keyboard and shows the photo area. Unlike hideInputZone,
        // it runs these steps whether or not the input bar is visible.
        resetPhotoZone();
        hideKeyboard();
        showPhotoZone();
    }
}
