/*
 * Shows a community profile page in one of two modes: the signed-in user's own page (viewMode 0)
 * or another user's page (viewMode 1), with a collapsible header above a four-page ViewPager of
 * list fragments. onCreate compares the requested id with the login id to pick the mode, initViews
 * binds the header, the two rows of tab controls and the pager, and onResume reloads the stored
 * user model and sends a self or other info request whose listener classes act on the result.
 * Scroll events from the fragments reach onScroll, which moves the header and swaps it for a
 * compact top bar once it is nearly collapsed. Picking a picture is a chain of activity results
 * (album or camera, then crop, then compress) that ends in onCompressCompleted and an upload. The
 * userInfo, userModel and viewMode fields and the static isGetInfo flag carry state between these
 * paths.
 */
package viva.reader.fragment.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.MyFragmentPagerAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

public class TaCommunityActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PicChooseUtil.onCompressCompletedListener, ScrollTabHolder
{
    /**
     * Extra key put on the ME_REFRESH_ACTION broadcast that onResume sends 250 ms after resuming,
     * with the value true to ask every receiver for a full refresh.
     */
    public static final String ME_REFRESH_ALL = "me_refresh_all";
    /**
     * Broadcast action sent from onResume through the application context, carrying the
     * ME_REFRESH_ALL extra.
     */
    public static final String ME_REFRESH_ACTION = "me_refresh_action";
    public final static String TAG = TaCommunityActivity.class.getName();
    /**
     * Broadcast action that onResume sends when the stored user's id differs from the community id
     * saved in shared preferences.
     */
    public static String TACOMMUNITY_NOTIFY = "TACOMMUNITY_NOTIFY";
    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the live page; it is null
     * whenever no instance is alive.
     */
    public static TaCommunityActivity instance = null;
    static int sIndex = 0;
    /*** 是否发送了网络请求性 **/
    public static boolean isGetInfo = true;
    RelativeLayout topBarLayout;
    RelativeLayout headerLayout;
    ImageView headerBgImage;
    private RelativeLayout attentionLayout;
    ImageView attentionIcon;
    private ImageView backIcon;
    private TextView backText;
    Dialog personDialog;
    Dialog backgroundDialog;
    EditText editText;

    // listview滚动顶部时高度
    private int minHeaderHeight;
    /**
     * Most negative translationY the header may take, and also the threshold onScroll tests to
     * collapse it: with a header of 600 px and a minimum of 150 px this is -450.
     */
    private int minScrollY;
    /**
     * Full header height from the app config; getScrollY adds it to the list offset once the first
     * visible row is past position 0.
     */
    private int headerHeight;
    private CommunityHomepPageFragement homepageFragment;
    private CommunityTrackFragment trackFragment;
    private CommunityGgBoyFragment ggBoyFragment;
    private CommunityFansFragment fansFragment;
    ImageView headImage;// 头像
    ImageView upperMedalImage;// 上级勋章
    ImageView middleMedalImage;// 中级勋章
    CircleProgressBar expProgressBar;// 经验条
    CircleProgressBar blackCircleProgressBar;// 经验条
    MasterTextView userNameView;// 用户名称和大师
    RelativeLayout headerContainer;
    TextView userNameText;
    public ViewPager mViewPager;
    ImageView squareIcon;
    ImageView trackIcon;
    ImageView friendsIcon;
    ImageView masterIcon;
    // 顶部
    ImageView squareIconSmall;
    ImageView magshowIconSmall;
    ImageView friendsIconSmall;
    ImageView masterIconSmall;
    TextView squareLabel;
    TextView trackLabel;
    TextView friendsLabel;
    TextView masterLabel;
    LinearLayout squareTabLayout;
    LinearLayout magshowTabLayout;
    LinearLayout friendsTabLayout;
    LinearLayout masterTabLayout;
    ImageView smallHeadImage;
    /**
     * Login state captured in onCreate; startExperienceAnimation runs the ring animation only when
     * this is true.
     */
    private boolean loggedInOnCreate = false;
    // ViewPager 预加载页数
    private final int pageLimit = 4;
    /**
     * Request code for the camera thumbnail that becomes the header background directly, with no
     * crop step.
     */
    private final int cameraRequestCode = 3;
    /**
     * Request code for the 1:1 crop started after an album pick; its result is compressed with
     * compress request code 0.
     */
    private final int cropRequestCode = 5;
    /**
     * A result code, not a request code: onActivityResult checks it only when the result is not
     * RESULT_OK and reads the "selected_contacts" list from it.
     */
    private final int contactsResultCode = 100;
    /**
     * Request code for an album pick that is then cropped to cropWidth by cropHeight for the
     * avatar.
     */
    private final int albumCropRequestCode = 7;
    /**
     * Request code for a camera shot that is then cropped to cropWidth by cropHeight for the
     * avatar.
     */
    private final int cameraCropRequestCode = 8;
    /**
     * Request code for the final avatar crop; its result is compressed with compress request code
     * 1.
     */
    private final int cropResultRequestCode = 9;
    /**
     * Crop output width and, with cropHeight, the 360 by 360 size given to both avatar crop paths.
     */
    private final int cropWidth = 360;
    private final int cropHeight = 360;
    // 0 自己的主页，1 他人的主页
    int viewMode;
    /**
     * Profile data the header draws from; filled from the database on the own page and read by
     * refreshUserInfoViews and loadHeadImages.
     */
    MeUserInfo userInfo;
    /**
     * Id of the user whose page is shown, read from the intent, -1 when no id was passed; compared
     * with the login id to choose the mode and returned to the caller in finish.
     */
    int communityId = 0;
    /**
     * List position read from the intent key "posititon" and returned as "isPosititon" in finish;
     * stays 0 when the id came directly on the intent.
     */
    int position = 0;
    /**
     * Sent back as "isFriend" in finish; -1 unless set elsewhere.
     */
    int friendState = -1;
    /**
     * Collapse state kept by onScroll and passed to the newly selected page's adjustScroll in
     * onPageSelected.
     */
    private boolean headerCollapsed = false;
    /**
     * Uptime of the previous top bar click, used to detect a double click within 300 ms.
     */
    private long lastTopBarClickTime = 0;
    /**
     * Receives the UpdateAvatarNameRunnable posted by updateAvatarAndName; created on the main
     * thread, so that runnable runs there.
     */
    Handler handler = new TaMessageHandler(this);
    /**
     * Receives showTipMessage messages whose obj is an already resolved string.
     */
    Handler tipHandler = new TipMessageHandler(this);
    /**
     * Stored user record, loaded from the user DAO in onResume; it is null before the first
     * onResume, so isLoggedIn returns false until then.
     */
    UserInfoModel userModel;
    /**
     * Read by onKeyUp: when false, the next back key release is swallowed and the flag is set back
     * to true.
     */
    Boolean canBack = true;
    /**
     * Assigned only in updateQqAvatar; requestQqUserInfo relies on that call having run first.
     */
    private Tencent tencent;

    /**
     * Reads the target id, chooses the page mode and builds the views; network loading is left to
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ta_community_layout);
        instance = this;
        loggedInOnCreate = isLoggedIn();
        Intent myIntent = getIntent();
        // The id arrives either inside a "bundle" extra together with a list position, or directly
        // as an "id" extra with no position.
        Bundle extras = myIntent.getBundleExtra("bundle");
        if (extras != null)
        {
            communityId = extras.getInt("id", -1);
            position = extras.getInt("posititon", -1);
        } else
        {
            communityId = myIntent.getIntExtra("id", -1);
        }
        // A match with the login id selects own-page mode and fills userInfo from the cached
        // database copy; any other id, including -1, selects other-user mode, whose data comes
        // later from requestOtherUserInfo.
        int selfCommunityId = Login.getLoginId(VivaApplication.getAppContext());
        userInfo = new MeUserInfo();
        if (communityId == selfCommunityId)
        {
            viewMode = 0;
            CommonUtils.getCommonInstance().getDbUserInfo(userInfo);
        } else
        {
            viewMode = 1;
        }
        initViews(viewMode);
        AppUtil.showBlackBackground(this);
    }

    /**
     * Finds and wires every header, tab and pager view; viewMode decides the back label text and
     * whether the follow control is shown.
     */
    @SuppressWarnings("deprecation")
    private void initViews(int viewMode)
    {
        topBarLayout = (RelativeLayout) findViewById(R.id.vcomm_top_bar_ll);
        headerLayout = (RelativeLayout) findViewById(R.id.vcomm_header_rl);
        VivaApplication.config.setLayoutParams(headerLayout);
        headerHeight = VivaApplication.config.getListHeaderHeight();
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        // With headerHeight 600 and minHeaderHeight 150, minScrollY is -450, so the header can
        // slide up at most 450 px.
        minScrollY = -headerHeight + minHeaderHeight;
        headerBgImage = (ImageView) findViewById(R.id.vcomm_header_bg_iv);
        // Shows the default background until loadHeadImages replaces it with the user's own
        // background.
        GlideUtil.loadImage(this, R.drawable.vcomm_default_bg, 1.0f, R.color.color_04000000, headerBgImage);
        headerBgImage.setOnClickListener(this);
        attentionLayout = (RelativeLayout) findViewById(R.id.community_layout_attention_layout);
        attentionIcon = (ImageView) findViewById(R.id.community_layout_attention);
        attentionIcon.setOnClickListener(this);
        backIcon = (ImageView) findViewById(R.id.iv_community_back);
        backText = (TextView) findViewById(R.id.community_back);
        backText.setTextColor(getResources().getColor(R.color.viva_white));
        if (viewMode == 0)
        {
            backText.setText("我的主页");
        } else
        {
            backText.setText("Ta的主页");
        }
        backIcon.setOnClickListener(this);
        findViewById(R.id.vcomm_topbar_icon_rl).setOnClickListener(this);
        smallHeadImage = (ImageView) findViewById(R.id.me_amsll_icon);
        smallHeadImage.setVisibility(View.INVISIBLE);
        expProgressBar = (CircleProgressBar) findViewById(R.id.me_layout_new_header_experience);
        blackCircleProgressBar = (CircleProgressBar) findViewById(R.id.me_layout_black_circle);
        // The black circle ring is drawn in one fixed colour, separate from the experience ring.
        blackCircleProgressBar.setSignleColor(true, 0x00333333);
        headImage = (ImageView) findViewById(R.id.me_layout_new_header_image_def);
        userNameView = (MasterTextView) findViewById(R.id.me_layout_new_user_name_master);
        upperMedalImage = (ImageView) findViewById(R.id.me_layout_new_header_upper_miter);
        middleMedalImage = (ImageView) findViewById(R.id.me_layout_new_header_middle_milter);
        userNameText = (TextView) findViewById(R.id.me_layout_new_user_name);
        userNameText.setOnClickListener(this);
        findViewById(R.id.me_layout_new_user_name_track_l).setVisibility(View.VISIBLE);
        findViewById(R.id.me_layout_new_user_name_magshow_l_small).setVisibility(View.VISIBLE);
        squareIcon = (ImageView) findViewById(R.id.me_layout_new_user_name_square_img);
        trackIcon = (ImageView) findViewById(R.id.me_layout_new_user_name_track_img);
        friendsIcon = (ImageView) findViewById(R.id.me_layout_new_user_name_friends_img);
        masterIcon = (ImageView) findViewById(R.id.me_layout_new_user_name_master_img);
        squareLabel = (TextView) findViewById(R.id.me_layout_new_user_name_square_tt);
        trackLabel = (TextView) findViewById(R.id.me_layout_new_user_name_track_tt);
        friendsLabel = (TextView) findViewById(R.id.me_layout_new_user_name_friends_tt);
        masterLabel = (TextView) findViewById(R.id.me_layout_new_user_name_master_tt);
        squareLabel.setOnClickListener(this);
        trackLabel.setOnClickListener(this);
        friendsLabel.setOnClickListener(this);
        masterLabel.setOnClickListener(this);
        squareIconSmall = (ImageView) findViewById(R.id.me_layout_new_user_name_square_img_small);
        magshowIconSmall = (ImageView) findViewById(R.id.me_layout_new_user_name_magshow_img_small);
        friendsIconSmall = (ImageView) findViewById(R.id.me_layout_new_user_name_friends_img_small);
        masterIconSmall = (ImageView) findViewById(R.id.me_layout_new_user_name_master_img_small);
        squareTabLayout = (LinearLayout) findViewById(R.id.me_layout_new_user_name_square_l_small);
        magshowTabLayout = (LinearLayout) findViewById(R.id.me_layout_new_user_name_magshow_l_small);
        friendsTabLayout = (LinearLayout) findViewById(R.id.me_layout_new_user_name_friends_l_small);
        masterTabLayout = (LinearLayout) findViewById(R.id.me_layout_new_user_name_master_l_small);
        squareTabLayout.setOnClickListener(this);
        magshowTabLayout.setOnClickListener(this);
        friendsTabLayout.setOnClickListener(this);
        masterTabLayout.setOnClickListener(this);
        headerContainer = (RelativeLayout) findViewById(R.id.vcomm_header_rl);
        mViewPager = (ViewPager) findViewById(R.id.vcomm_content_vp);
        // The activity listens for page changes so onPageSelected can align the new list with the
        // header and move the tab indicators.
        mViewPager.setOnPageChangeListener(this);
        // pageLimit 4 with four pages keeps every fragment alive, so switching tabs does not
        // rebuild the lists and lose their scroll position.
        mViewPager.setOffscreenPageLimit(pageLimit);
        // One value per page, in page order, handed unchanged to the adapter.
        List<Integer> headerTabNumList = new ArrayList<Integer>();
        headerTabNumList.add(4);
        headerTabNumList.add(9);
        headerTabNumList.add(5);
        headerTabNumList.add(6);
        // 展示内容列表
        homepageFragment = new CommunityHomepPageFragement();
        trackFragment = new CommunityTrackFragment();
        ggBoyFragment = new CommunityGgBoyFragment();
        fansFragment = new CommunityFansFragment();
        // The adapter gets the mode, the target id and the four fragments in page order: 0
        // homepage, 1 track, 2 GgBoy, 3 fans, the same order the index switches in onClick and
        // onPageSelected use.
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), headerTabNumList,
                viewMode, communityId, homepageFragment, trackFragment, ggBoyFragment, fansFragment);
        // Registers this activity as the scroll holder, which is how fragment list scrolls reach
        // onScroll.
        pagerAdapter.setTabHolderScrollingContent(this);
        mViewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        headImage.setOnClickListener(this);
        // The home tab bar is hidden for the page; onResume shows it again only in own-page mode.
        TabHome.hide();
        if (viewMode == 0)
        {
            // 自己的界面
            attentionLayout.setVisibility(View.GONE);
        } else
        {
            // In other-user mode userInfo has not yet been filled by the network request at this
            // point, so these are placeholder values that refreshUserInfoViews overwrites.
            userNameText.setText(userInfo.mNickname);
            userNameView.setVisibility(View.VISIBLE);
            // The title view is hidden only when the title is empty and the user is logged in;
            // because userModel is still null here, isLoggedIn is false and the view stays
            // visible.
            if (TextUtils.isEmpty(userInfo.mTitle))
            {
                if (isLoggedIn())
                {
                    userNameView.setVisibility(View.INVISIBLE);
                }
            } else
            {
                userNameView.setText(userInfo.mTitle);
            }
            // 他的界面
            attentionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 从数据库拿到数据
        userModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        int thisId = userModel.getId();
        int savedCommunityId = SharedPreferencesUtil.getCommunityId(this);
        // When the stored user's id differs from the saved community id, listeners are told
        // through the TACOMMUNITY_NOTIFY broadcast.
        if (thisId != savedCommunityId)
        {
            Intent mIntent = new Intent();
            mIntent.setAction(TACOMMUNITY_NOTIFY);
            sendBroadcast(mIntent);
        }
        // The full-refresh broadcast is delayed by 250 ms after resume and sent through the
        // application context.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent broadIntent = new Intent(ME_REFRESH_ACTION);
                broadIntent.putExtra(ME_REFRESH_ALL, true); // 刷新全部界面
                VivaApplication.getAppContext().sendBroadcast(broadIntent);
            }
        }, 250);
        // An other-user page can turn into the own page on resume, for example after the user logs
        // in as the account being viewed; the mode flips to 0 and the follow icon is hidden.
        if (viewMode == 1)
        {
            int selfCommunityId = Login.getLoginId(VivaApplication.getAppContext());
            if (communityId == selfCommunityId)
            {
                // 自己的主界面;
                viewMode = 0;
                requestSelfUserInfo();
                attentionIcon.setVisibility(View.GONE);
            } else
            {
                // 他人的主界面
                requestOtherUserInfo();
            }
        } else
        {
            // 自己
            CommonUtils.getCommonInstance().getDbUserInfo(userInfo);
            // 刷新用户信息
            if (isGetInfo)
            {
                // isGetInfo lets the self info request and the avatar refresh run once per resume
                // only; onClick sets it back to true before opening login, so returning from login
                // triggers a refresh.
                isGetInfo = false;
                requestSelfUserInfo();
                // 刷新用户头像
                refreshUserAvatar();
            }
            // Redraws the header from the database copy right away, without waiting for the
            // network response.
            refreshUserInfoViews();
            // 自己的界面，显示底部tabbar
            TabHome.show();
        }
    }

    /**
     * Routes picture results: RESULT_OK results drive the camera, album, crop and compress chain,
     * while the contacts result code hands the chosen contacts to the homepage fragment.
     */
    @SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            // 相机获取图片
                case cameraRequestCode:
                    // The camera case reads the thumbnail Bitmap from the "data" extra and puts it
                    // straight onto the header layout as its background.
                    Bitmap bitmap = null;
                    try
                    {
                        super.onActivityResult(requestCode, resultCode, intent);
                        bitmap = (Bitmap) intent.getExtras().get("data");
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.toByteArray();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    // setBackground exists only from Jelly Bean on; older releases use the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        findViewById(R.id.vcomm_header_rl).setBackground(drawable);
                    } else
                    {
                        findViewById(R.id.vcomm_header_rl).setBackgroundDrawable(drawable);
                    }
                    break;
                // 系统相册返回
                case 4:
                    // Album result for the background: the picture is cropped 1:1 to 100 by 100
                    // and comes back under cropRequestCode.
                    Uri srcUri = PicChooseUtil.getUriFromAlbumResultIntent(this, intent);
                    PicChooseUtil.setAspectX(1);
                    PicChooseUtil.setAspectY(1);
                    PicChooseUtil.cropPic(this, srcUri, PicChooseUtil.getAspectX(), PicChooseUtil.getAspectY(), 100, 100,
                            cropRequestCode);
                    break;
                // 第三方裁剪返回
                case cropRequestCode:
                    // Width is fixed at 500 and height keeps the crop ratio with integer division:
                    // 1:1 gives 500 by 500, 3:2 gives 2*500/3 = 333; compress request code 0
                    // routes the bytes to the background upload.
                    srcUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    int aspectX = PicChooseUtil.getAspectX();
                    int aspectY = PicChooseUtil.getAspectY();
                    int outWidth = 500;
                    int outHeight = aspectY * outWidth / aspectX;
                    PicChooseUtil.compressPic(this, srcUri, PicChooseUtil.getPathFromCameraOrCropResultIntent(), false,
                            0, 0, outWidth, outHeight);
                    break;
                // 相册返回后裁剪头像
                case albumCropRequestCode:
                    // Album result for the avatar: cropped 1:1 to 360 by 360 and returned under
                    // cropResultRequestCode.
                    srcUri = PicChooseUtil.getUriFromAlbumResultIntent(this, intent);
                    PicChooseUtil.cropPic(this, srcUri, 1, 1, cropWidth, cropHeight, cropResultRequestCode);
                    break;
                // 相机返回后裁剪头像
                case cameraCropRequestCode:
                    // Camera result for the avatar: the aspect is stored as 1:1 first, because the
                    // final crop step reads it back from PicChooseUtil.
                    srcUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    PicChooseUtil.setAspectX(1);
                    PicChooseUtil.setAspectY(1);
                    PicChooseUtil.cropPic(this, srcUri, PicChooseUtil.getAspectX(), PicChooseUtil.getAspectY(),
                            cropWidth, cropHeight, cropResultRequestCode);
                    break;
                // 头像第三方裁剪返回(第三方)
                case cropResultRequestCode:
                    // Final avatar crop: width 700 and height from the stored aspect, so 1:1 gives
                    // 700 by 700; compress request code 1 routes the bytes to the avatar upload.
                    srcUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    aspectX = PicChooseUtil.getAspectX();
                    aspectY = PicChooseUtil.getAspectY();
                    outWidth = 700;
                    outHeight = aspectY * outWidth / aspectX;
                    PicChooseUtil.compressPic(this, srcUri, PicChooseUtil.getPathFromCameraOrCropResultIntent(), false,
                            0, 1, outWidth, outHeight);
                    break;
            }
        } else if (resultCode == contactsResultCode)
        {

            // A missing intent or extra becomes an empty list; the list goes to the homepage
            // fragment only when page 0 is showing.
            List info = null;
            if (intent != null)
            {
                info = (List) intent.getSerializableExtra("selected_contacts");
            }
            if (info == null)
            {
                info = new ArrayList(0);
            }
            int current = mViewPager.getCurrentItem();
            if (current == 0)
            {
                homepageFragment.setCommentText(info);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Lets other components make the next back key release do nothing instead of finishing.
     */
    public void setCanBack(Boolean b)
    {
        canBack = b;
    }

    /**
     * Finishes on the back key release unless canBack was cleared, in which case that release is
     * swallowed and canBack is reset; it returns true for every key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (canBack)
                finish();
            else
                canBack = true;
        }
        return true;
    }

    /**
     * Starts the page with only the isFromPush flag, so onCreate finds no id and communityId
     * becomes -1.
     */
    public static void invoke(Context context, boolean isFromPush)
    {
        Intent it = new Intent();
        it.putExtra("isFromPush", isFromPush);
        it.setClass(context, TaCommunityActivity.class);
        context.startActivity(it);
    }

    /**
     * Every close returns RESULT_OK with the friend state, the shown user's id and the list
     * position, so the caller can update its own row.
     */
    @Override
    public void finish()
    {
        Intent intent = new Intent();
        intent.putExtra("isFriend", friendState);
        intent.putExtra("uid", communityId);
        intent.putExtra("isPosititon", position);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        // Only when AppUtil.back returns true and the home tab exists does back go to the home
        // tab's exit-by-two-clicks logic; otherwise the method does nothing.
        if (AppUtil.back(getSupportFragmentManager()) && TabHome.tabHomeInstance != null)
        {
            TabHome.tabHomeInstance.exitBy2Click(this, "01109");
        }
    }

    /** 显示提示语句 */
    public void showTipMessage(int resId)
    {
        // The string is resolved from the resource id now and sent as the message obj, so
        // tipHandler shows it on its own looper.
        String arg1 = getResources().getString(resId);
        Message message = Message.obtain();
        message.obj = arg1;
        tipHandler.sendMessage(message);
    }

    /**
     * Dispatches taps by view id; the tab switches are deferred so the homepage fragment can hide
     * the soft keyboard first.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_community_back:
            finish();
            break;
        case R.id.vcomm_header_bg_iv:
            clickBgImageView();
            break;
        case R.id.me_layout_new_user_name:
        case R.id.me_layout_new_header_image_def:
            // Name and avatar taps act only on the own page: a logged-in user gets the change
            // dialog, while a logged-out user triggers a pingback and goes to login with isGetInfo
            // set so the next resume refreshes.
            if (viewMode != 1)
            {
                if (true == isLoggedIn())
                {
                    isGetInfo = false;
                    showPersonChangeDialog();
                } else
                {
                    isGetInfo = true;
                    PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"), this);
                    goToLogin();
                }
            }
            break;
        case R.id.community_layout_attention:
            // A logged-in user toggles the follow state: isFriend 1 unfollows (type 0) and
            // anything else follows (type 1); a logged-out user goes to login instead.
            if (true == isLoggedIn())
            {
                isGetInfo = false;
                if (userInfo.isFriend == 1)
                {
                    // 已关注
                    follow(false);
                } else
                {
                    // 关注
                    follow(true);
                }
            } else
            {
                isGetInfo = true;
                PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"), this);
                goToLogin();
            }
            break;
        // 圈子主页-花瓶icon
        case R.id.me_layout_new_user_name_square_tt:
            ((CommunityHomepPageFragement) homepageFragment).HideInputManager();
            // The header labels click the matching small tab after 200 ms, and that tab waits
            // another 200 ms, so the page changes about 400 ms after the tap.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    squareTabLayout.performClick();
                }
            }, 200);
            PingBackUtil.JsonToString(new PingBackBean("012050001", "", "01205", ""), this);
            break;
        // 圈子主页-Track
        case R.id.me_layout_new_user_name_track_tt:
            ((CommunityHomepPageFragement) homepageFragment).HideInputManager();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    magshowTabLayout.performClick();
                }
            }, 200);
            PingBackUtil.JsonToString(new PingBackBean("012050002", "", "01205", ""), this);
            break;
        // 圈子主页-粉丝icon
        case R.id.me_layout_new_user_name_friends_tt:
            ((CommunityHomepPageFragement) homepageFragment).HideInputManager();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    friendsTabLayout.performClick();
                }
            }, 200);
            PingBackUtil.JsonToString(new PingBackBean("012050003", "", "01205", ""), this);
            break;
        // 圈子主页-GGBOY
        case R.id.me_layout_new_user_name_master_tt:
            ((CommunityHomepPageFragement) homepageFragment).HideInputManager();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    masterTabLayout.performClick();
                }
            }, 200);
            PingBackUtil.JsonToString(new PingBackBean("012050004", "", "01205", ""), this);
            break;
        /** 双击顶部栏，当前列表回到顶部 */
        case R.id.vcomm_topbar_icon_rl:
            // Double-click detection: clicks at 1000 and 1250 ms are 250 ms apart, under 300, so
            // the current page scrolls to the top; clicks at 1000 and 1400 ms do nothing. The time
            // is updated on every click, so three quick clicks scroll twice.
            long nowClickTime = SystemClock.uptimeMillis();
            if (nowClickTime - lastTopBarClickTime < 300)
            {
                switch (mViewPager.getCurrentItem())
                {
                case 0:
                    ((CommunityHomepPageFragement) homepageFragment).toUp();
                    break;
                case 1:
                    ((CommunityTrackFragment) trackFragment).toUp();
                    break;
                case 2:
                    ((CommunityGgBoyFragment) ggBoyFragment).toUp();
                    break;
                case 3:
                    ((CommunityFansFragment) fansFragment).toUp();
                    break;
                default:
                    break;
                }
            }
            lastTopBarClickTime = SystemClock.uptimeMillis();
            break;
        /** 以下选项卡TAB，一律延迟200ms切换 */
        // 圈子主页-花瓶icon
        case R.id.me_layout_new_user_name_square_l_small:
            ((CommunityHomepPageFragement) homepageFragment).HideInputManager();
            // Each small tab first hides the homepage fragment's keyboard and then switches the
            // pager 200 ms later to its fixed index.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mViewPager.setCurrentItem(0);
                }
            }, 200);
            break;
        // 圈子主页-Track
        case R.id.me_layout_new_user_name_magshow_l_small:
            ((CommunityHomepPageFragement) homepageFragment).HideInputManager();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mViewPager.setCurrentItem(1);
                }
            }, 200);
            break;
        // 圈子主页-粉丝icon
        case R.id.me_layout_new_user_name_friends_l_small:
            ((CommunityHomepPageFragement) homepageFragment).HideInputManager();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mViewPager.setCurrentItem(2);
                }
            }, 200);
            break;
        // 圈子主页-GGBOY
        case R.id.me_layout_new_user_name_master_l_small:
            ((CommunityHomepPageFragement) homepageFragment).HideInputManager();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mViewPager.setCurrentItem(3);
                }
            }, 200);
            break;
        }

    }

    /**
     * Not needed here; the header follows list scrolls through onScroll, not pager swipes.
     */
    public void onPageScrollStateChanged(int arg0)
    {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    /**
     * Aligns the new page's list with the header and shows only the selected page's indicator in
     * both the large and the small tab rows.
     */
    public void onPageSelected(int position)
    {
        MyFragmentPagerAdapter adapter = (MyFragmentPagerAdapter) mViewPager.getAdapter();
        // 标题选项卡滚动
        ScrollTabHolder currentHolder = (ScrollTabHolder) adapter.getScrollTabHolders().valueAt(position);
        if (null != currentHolder)
        {
            // 设置滚动到的位置
            int scrollHeight = (int) (headerLayout.getHeight() + ViewHelper.getTranslationY(headerLayout));
            currentHolder.adjustScroll(scrollHeight, headerCollapsed);
        }
        switch (position)
        {
        // 圈子主页
        case 0:
            squareIcon.setVisibility(View.VISIBLE);
            trackIcon.setVisibility(View.INVISIBLE);
            friendsIcon.setVisibility(View.INVISIBLE);
            masterIcon.setVisibility(View.INVISIBLE);
            squareIconSmall.setVisibility(View.VISIBLE);
            magshowIconSmall.setVisibility(View.INVISIBLE);
            friendsIconSmall.setVisibility(View.INVISIBLE);
            masterIconSmall.setVisibility(View.INVISIBLE);
            break;
        case 1:
            squareIcon.setVisibility(View.INVISIBLE);
            trackIcon.setVisibility(View.VISIBLE);
            friendsIcon.setVisibility(View.INVISIBLE);
            masterIcon.setVisibility(View.INVISIBLE);
            squareIconSmall.setVisibility(View.INVISIBLE);
            magshowIconSmall.setVisibility(View.VISIBLE);
            friendsIconSmall.setVisibility(View.INVISIBLE);
            masterIconSmall.setVisibility(View.INVISIBLE);
            break;
        case 2:
            squareIcon.setVisibility(View.INVISIBLE);
            trackIcon.setVisibility(View.INVISIBLE);
            friendsIcon.setVisibility(View.VISIBLE);
            masterIcon.setVisibility(View.INVISIBLE);
            squareIconSmall.setVisibility(View.INVISIBLE);
            magshowIconSmall.setVisibility(View.INVISIBLE);
            friendsIconSmall.setVisibility(View.VISIBLE);
            masterIconSmall.setVisibility(View.INVISIBLE);
            break;
        case 3:
            squareIcon.setVisibility(View.INVISIBLE);
            trackIcon.setVisibility(View.INVISIBLE);
            friendsIcon.setVisibility(View.INVISIBLE);
            masterIcon.setVisibility(View.VISIBLE);
            squareIconSmall.setVisibility(View.INVISIBLE);
            magshowIconSmall.setVisibility(View.INVISIBLE);
            friendsIconSmall.setVisibility(View.INVISIBLE);
            masterIconSmall.setVisibility(View.VISIBLE);
            break;
        }

    }

    /**
     * Opens the media store picker; request code 4 matches the album case in onActivityResult, and
     * on Marshmallow and later the intent also carries URI read and write grant flags.
     */
    final void openAlbum()
    {
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        if (AppUtil.hasMarshmallow())
        {
            albumIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(albumIntent, 4);
    }

    /**
     * Dialog nearly as wide as the screen (config width minus 10 px) with avatar and nickname
     * options; the listeners get this activity to act on.
     */
    private void showPersonChangeDialog()
    {
        personDialog = new Dialog(this, R.style.person_info_dialog);
        personDialog.setContentView(R.layout.me_person_change_dialog);
        WindowManager.LayoutParams p = personDialog.getWindow().getAttributes();
        p.width = VivaApplication.config.getWidth() - 10;
        personDialog.getWindow().setAttributes(p);

        View ChangDialogImage = personDialog.findViewById(R.id.me_person_change_image);
        ChangDialogImage.setOnClickListener(new ChangePersonImageClickListener(this));
        View ChangDialogNickName = personDialog.findViewById(R.id.me_person_change_nickname);
        ChangDialogNickName.setOnClickListener(new ChangePersonNicknameClickListener(this));
        personDialog.show();
    }

    /**
     * Builds a GET URL from the nickname endpoint, the public parameters and the UTF-8 encoded
     * nickname; if encoding throws, the error is printed and the URL is sent without the nickname
     * part. NicknameChangeResponseListener handles the reply.
     */
    private void changeNickname(String nickname)
    {
        final StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_CHANGE_NICKNAME).append(HttpReq.buildPublicParams(this, null, false));
        try
        {
            builder.append("100&nickname=" + URLEncoder.encode(nickname, "utf-8"));
        } catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        String url = builder.toString();
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new NicknameChangeResponseListener(this));
        // 发送请求
        VivaGeneralUtil.sendHttpRequest(this, request);
    }

    /**
     * Empty because the activity owns the header itself; only the fragments align their lists to
     * it.
     */
    @Override
    public void adjustScroll(int scrollHeight, boolean isHeaderCollapsed)
    {

    }

    /**
     * Only the visible page moves the header; scrolls from offscreen pages are ignored so they
     * cannot pull it out of place. The translation is clamped at minScrollY.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagePosition)
    {
        if (mViewPager.getCurrentItem() == pagePosition)
        {
            int scrollY = getScrollY(view);
            VivaLog.d(CommonUtils.class.getName(), "y is: " + -scrollY);
            ViewHelper.setTranslationY(headerLayout, Math.max(-scrollY, minScrollY));
            // 滚动到顶部
            if (-scrollY - 15 <= minScrollY)
            {
                // The two thresholds leave a dead band: with minScrollY -450 the header collapses
                // once scrollY reaches 435 and expands again only below 430, so scrollY 430 to 434
                // changes nothing and the bar does not flicker.
                backText.setText("");
                topBarLayout.setVisibility(View.VISIBLE);
                headerCollapsed = true;
                headerLayout.setVisibility(View.INVISIBLE);
            } else if (-scrollY - 20 > minScrollY)
            {
                // Expanding puts back the mode's label, hides the compact top bar and shows the
                // full header.
                if (viewMode == 0)
                {
                    backText.setText("我的主页");
                } else
                {
                    backText.setText("Ta的主页");
                }
                headerCollapsed = false;
                topBarLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * listview滚动位置
     * 
     * @param view
     * @return
     */
    public int getScrollY(AbsListView view)
    {
        // Estimates the list offset as if every row were as tall as the first visible child:
        // position 3, row height 200, top -50 and header 600 give 50 + 600 + 600 = 1250; position
        // 0 with top -30 gives 30. An empty list gives 0.
        View c = view.getChildAt(0);
        if (c == null)
        {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();
        int headerHeight = 0;
        if (firstVisiblePosition >= 1)
        {
            headerHeight = this.headerHeight;
        }

        VivaLog.d(CommonUtils.class.getName(), "pos: " + firstVisiblePosition + " top: " + top + " header height: " + headerHeight);

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Snaps the header straight to its fully collapsed translation and shows the compact top bar.
     */
    @Override
    public void hideHeader()
    {
        ViewHelper.setTranslationY(headerLayout, minScrollY);
        topBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the avatar source by user type; types 2 to 5 are the values isLoggedIn treats as
     * logged in, type 3 goes through the QQ SDK, and any other type only makes the name visible.
     * Nothing happens when userModel is null.
     */
    private void refreshUserAvatar()
    {
        if (userModel != null)
        {
            int userType = userModel.getUser_type();
            if (userType == 3)
            {
                showUserName();
                updateQqAvatar();
            } else if (userType == 2)
            {
                showUserName();
                updateAvatarForType2();
            } else if (userType == 4)
            {
                updateAvatarForType4();
                showUserName();
            } else if (userType == 5)
            {
                updateAvatarForType5();
                showUserName();
            } else
            {
                showUserName();
            }
        }
    }

    /**
     * 获取qq信息获取信息接口。
     */
    private void requestQqUserInfo()
    {
        // Runs only with a valid session and an open id; QqUserInfoListener receives the profile.
        // tencent must already have been set by updateQqAvatar.
        if (tencent.isSessionValid() && tencent.getOpenId() != null)
        {
            QqUserInfoListener userInfoListener = new QqUserInfoListener(this);
            UserInfo mInfo = new UserInfo(this, tencent.getQQToken());
            mInfo.getUserInfo(userInfoListener);
        }
    }

    /**
     * Loads the shared Tencent instance with the stored open id, access token and expiry (passed
     * as a string), then uses the stored image and name, or asks QQ for them when either is
     * missing.
     */
    private void updateQqAvatar()
    {
        if (userModel.getUser_type() == 3)
        {
            tencent = VivaApplication.config.getTencent();
            tencent.setOpenId(userModel.getShare_id());
            tencent.setAccessToken(userModel.getUser_assesstoken(), String.valueOf(userModel.getUser_expires_in()));
            String headUrl = userModel.getUser_image();
            String name = userModel.getUser_name();
            if (headUrl == null || name == null)
            {
                requestQqUserInfo();
            } else
            {
                updateAvatarAndName(headUrl, name);
            }
        }
    }

    /**
     * 更新头像。
     */
    private void updateAvatarForType2()
    {
        // Uses the stored avatar and name only when both are present; otherwise the current views
        // are left as they are.
        String headUrl = userModel.getUser_image();
        String name = userModel.getUser_name();
        if (headUrl == null || name == null)
        {
        } else
        {
            updateAvatarAndName(headUrl, name);
        }
    }

    /**
     * 更新头像。
     */
    private void updateAvatarForType4()
    {
        // Same rule as type 2: both the stored image and the stored name must be present.
        if (userModel.getUser_type() == 4)
        {
            String headUrl = userModel.getUser_image();
            String name = userModel.getUser_name();
            if (headUrl == null || name == null)
            {
            } else
            {
                updateAvatarAndName(headUrl, name);
            }
        }
    }

    /**
     * 更新头像。
     */
    private void updateAvatarForType5()
    {
        // Same rule as type 2 and type 4, for type 5 users.
        if (userModel.getUser_type() == 5)
        {
            String headUrl = userModel.getUser_image();
            String name = userModel.getUser_name();
            if (headUrl == null || name == null)
            {
            } else
            {
                updateAvatarAndName(headUrl, name);
            }
        }

    }

    /**
     * Only makes the name visible; its text is set elsewhere.
     */
    private void showUserName()
    {
        userNameText.setVisibility(View.VISIBLE);
    }

    /**
     * 圈子自己的界面处理
     * 
     * @param headUrl
     *            头像路径
     * @param name
     *            名称
     */
    private void updateAvatarAndName(String headUrl, String name)
    {
        // Acts only on the own page; a database nickname for the login id overrides the given
        // name, and the view update is posted to handler. Query errors are printed, and the cursor
        // is closed in finally.
        String nickName = null;
        if (viewMode != 1)
        {
            Cursor cursor = null;
            try
            {
                int selfCommunityId = Login.getLoginId(VivaApplication.getAppContext());
                String selfCommunityIdStr = "" + selfCommunityId;
                cursor = this.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
                        new String[]
                        { selfCommunityIdStr }, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        nickName = cursor.getString(cursor.getColumnIndex("nickname"));
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }

            }
            // 数据库中有昵称时优先使用
            if (nickName != null)
            {
                name = nickName;
            }
            handler.post(new UpdateAvatarNameRunnable(this, headUrl, name));
        }
    }

    private void requestSelfUserInfo()
    {
        // Requests the signed-in user's profile; SelfUserInfoResponseListener handles the reply.
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_NEW_USER_INFO).append(HttpReq.buildPublicParams(this, null, false));
        String url = builder.toString();
        Log.d("info", "请求个人信息getUserInfo---url" + url);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new SelfUserInfoResponseListener(this));
        // 发送请求
        VivaGeneralUtil.sendHttpRequest(this, request);
    }

    // 获取他人信息
    private void requestOtherUserInfo()
    {
        // Adds the target id to the public parameters, e.g. communityId 42 gives
        // "&communityuid=42"; OtherUserInfoResponseListener handles the reply.
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_OTHER_INFO).append(HttpReq.buildPublicParams(this, null, false));
        builder.append("&").append("communityuid=").append("" + communityId);
        String url = builder.toString();
        Log.d("info", "请求个人信息getUserInfo---url" + url);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new OtherUserInfoResponseListener(this));
        // 发送请求
        VivaGeneralUtil.sendHttpRequest(this, request);
    }

    @SuppressWarnings("deprecation")
    final void refreshUserInfoViews()
    {
        // If the login now matches the target id, the page switches to own mode and returns before
        // touching any views, leaving the self info request to supply the data.
        if (viewMode == 1)
        {
            int selfCommunityId = Login.getLoginId(VivaApplication.getAppContext());
            if (communityId == selfCommunityId)
            {
                // 自己的主界面;
                viewMode = 0;
                requestSelfUserInfo();
                return;
            }
        }
        if (viewMode == 0)
        {
            // On the own page, loadNicknameFromDb first refreshes the nickname, avatar URL,
            // currency and experience from the database row.
            loadNicknameFromDb();
        }
        if (!TextUtils.isEmpty(userInfo.mNickname))
        {
            userNameText.setText(userInfo.mNickname);
        }
        // 头像和背景图
        loadHeadImages(userInfo.mImgUrl);
        // Medal images are made visible only when their URL is non-empty and are not hidden again
        // here.
        if (!TextUtils.isEmpty(userInfo.mUpper.mImageUrl))
        {
            upperMedalImage.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(this, userInfo.mUpper.mImageUrl, 1.0f, R.drawable.community_goods_default,
                    upperMedalImage, null);
        }
        if (!TextUtils.isEmpty(userInfo.mMiddle.mImageUrl))
        {
            middleMedalImage.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(this, userInfo.mMiddle.mImageUrl, 1.0f, R.drawable.community_goods_default,
                    middleMedalImage, null);
        }
        // On the other-user page the level is turned into a colour index that drives the top bar,
        // the ring colour and the name view progress.
        int level = CommonUtils.getCurColor(userInfo.mLevel);
        if (viewMode == 0)
        {
            // Top bar colour: the own page uses the grade colour for its experience when logged
            // in, the other page uses the level colour when mType is above 1, and both fall back
            // to the fixed #222020.
            if (isLoggedIn())
            {
                topBarLayout.setBackgroundColor(getResources().getColor(CommonUtils.getCurGrade(userInfo.mExperence)));
            } else
            {
                topBarLayout.setBackgroundColor(Color.parseColor("#222020"));
            }
        } else
        {
            if (userInfo.mType > 1)
            {
                topBarLayout.setBackgroundColor(getResources().getColor(CommonUtils.getCurGrade(level)));
            } else
            {
                topBarLayout.setBackgroundColor(Color.parseColor("#222020"));
            }
        }
        userNameText.setText(userInfo.mNickname);
        userNameView.setVisibility(View.VISIBLE);
        // The title view is hidden only for a logged-in user with an empty title.
        if (TextUtils.isEmpty(userInfo.mTitle))
        {
            if (isLoggedIn() == false)
            {
            } else
            {
                userNameView.setVisibility(View.INVISIBLE);
            }
        } else
        {
            userNameView.setText(userInfo.mTitle);
        }

        if (viewMode == 0)
        {
            // The second argument is false for user types above 1 and true otherwise; login state
            // separately decides whether the name view gets the experience or -1.
            if (userModel.getUser_type() > 1)
            {
                expProgressBar.setCircleProgress(userInfo.mExperence, false);

            } else
            {
                expProgressBar.setCircleProgress(userInfo.mExperence, true);
            }
            if (isLoggedIn())
            {
                userNameView.setProgressNotUi(userInfo.mExperence);
            } else
            {
                userNameView.setProgressNotUi(-1);
            }
            startExperienceAnimation();
            attentionIcon.setVisibility(View.GONE);
        } else
        {
            // Other-user page: the follow icon switches to the unfollow image when isFriend is 1,
            // and users with mType 1 or lower get a fixed ring progress and -1 on the name view.
            if (userInfo.isFriend == 1)
            {
                // 已关注
                attentionIcon.setImageResource(R.drawable.vcomm_unfollow);
            }
            expProgressBar.setSignleColor(level, false);
            if (userInfo.mType > 1)
            {
                userNameView.setProgressNotUi(level);
            } else
            {
                expProgressBar.setCircleProgress(49, true);
                userNameView.setProgressNotUi(-1);
            }
        }
    }

    /**
     * Reads the database row for the login id into userInfo; when a row exists its nickname is
     * preferred over user_name, so with no row mNickname ends up null and showNickname leaves the
     * name view as it was.
     */
    private void loadNicknameFromDb()
    {
        Cursor cursor = null;
        String name = null;
        String nickname = null;
        try
        {
            int selfCommunityId = Login.getLoginId(VivaApplication.getAppContext());
            String selfCommunityIdStr = "" + selfCommunityId;
            cursor = this.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
                    new String[]
                    { selfCommunityIdStr }, null);
            if (cursor != null && cursor.moveToFirst())
            {
                nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                userInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
                name = cursor.getString(cursor.getColumnIndex("user_name"));
                userInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
                userInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // 有昵称时优先使用昵称
        if (nickname != null)
        {
            name = nickname;
        }
        userInfo.mNickname = name;
        showNickname(name);
    }

    /**
     * The ring animation runs only when the user was logged in at onCreate.
     */
    private void startExperienceAnimation()
    {
        if (loggedInOnCreate == true)
        {
            expProgressBar.startAngleAnimation(false);
        }
    }

    /**
     * Treats user types 2, 3, 4 and 5 as logged in; a null userModel or any other type counts as
     * logged out.
     */
    private boolean isLoggedIn()
    {
        boolean isFinal = false;
        if (userModel != null)
        {
            int verifyType = userModel.getUser_type();
            if (verifyType == 2 || verifyType == 3 || verifyType == 4 || verifyType == 5)
            {
                isFinal = true;
            }
        }
        return isFinal;
    }

    /**
     * 未登录跳转到登录界面
     */
    private void goToLogin()
    {
        // Opens the login screen only when logged out and the network is up; otherwise it shows a
        // network toast.
        if (!isLoggedIn())
        {
            if (NetworkUtil.isNetConnected(this))
            {
                UserLoginActivityNew.invoke(this);
            } else
            {
                // 网络异常，请检查网络
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        }

    }

    /**
     * Closes any task prompt dialog from CommonUtils before the page stops.
     */
    @Override
    protected void onStop()
    {
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    /**
     * Clears the static reference so it does not point at a destroyed page.
     */
    @Override
    protected void onDestroy()
    {
        instance = null;
        super.onDestroy();
    }

    /** 图片压缩完成回调 */
    @Override
    public void onCompressCompleted(byte[] result, int requestCode)
    {
        // Compress request code 0 is the background picture and 1 the avatar, as set in
        // onActivityResult; each upload gets a callback holding the same bytes.
        switch (requestCode)
        {
        case 0:
            VivaHttpRequest.OnHttpCallback compressCallback = createCompressUploadCallback(result);
            PicChooseUtil.uploadPic(this, result, 0, compressCallback);
            break;
        case 1:
            VivaHttpRequest.OnHttpCallback cropCallback = createCropUploadCallback(result);
            PicChooseUtil.uploadPic(this, result, 1, cropCallback);
            break;
        }
    }

    // 关注接口
    private void follow(boolean isFollow)
    {
        // The follow icon is made unclickable before the request is sent; type 1 follows and type
        // 0 unfollows the user in communityId, and FollowResponseListener handles the reply.
        attentionIcon.setClickable(false);
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_FOLLOW).append(HttpReq.buildPublicParams(this, null, false));
        builder.append("&").append("communityuid=").append(communityId);
        if (isFollow)
        {
            builder.append("&").append("type=").append("1");
        } else
        {
            builder.append("&").append("type=").append("0");
        }
        String url = builder.toString();
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new FollowResponseListener(this));
        // 发送请求
        VivaGeneralUtil.sendHttpRequest(this, request);
    }

    /**
     * Removes every whitespace character, e.g. "Ann Lee" is shown as "AnnLee"; a null or empty
     * name leaves the view unchanged.
     */
    final void showNickname(String nickname)
    {
        if (!TextUtils.isEmpty(nickname))
        {
            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(nickname.replaceAll("\\s", "")); // 将名称中的空格去掉
        }
    }

    /**
     * Always loads the background; the other page's avatar is loaded by its user type, while the
     * own page shows the stored avatar for types above 1, the logged-in default when the URL is
     * empty, and the logged-out default otherwise.
     */
    private void loadHeadImages(String headUrl)
    {
        GlideUtil.loadBGImage(this, userInfo.mBgUrl, R.drawable.vcomm_default_bg, headerBgImage, null);
        if (viewMode == 1)
        {
            GlideUtil.loadUserImg(this, userInfo.mImgUrl, 1.0f, headImage, userInfo.mType);
        } else
        {
            if (userModel != null && userModel.getUser_type() > 1)
            {
                if (TextUtils.isEmpty(userInfo.mImgUrl))
                {
                    headImage.setImageResource(R.drawable.me_default_img_login);
                    smallHeadImage.setImageResource(R.drawable.me_default_img_login);
                } else
                {
                    GlideUtil.loadUserImg(this, userInfo.mImgUrl, 1.0f, headImage, 2);
                    GlideUtil.loadUserImg(this, userInfo.mImgUrl, 1.0f, smallHeadImage, 2);
                }
            } else
            {
                headImage.setImageResource(R.drawable.me_default_img_unlogin);
                smallHeadImage.setImageResource(R.drawable.me_default_img_unlogin);
            }

        }
    }

    /**
     * Re-sends the info request that matches the current mode.
     */
    public void reloadUserInfo()
    {
        if (viewMode == 1)
        {
            requestOtherUserInfo();
        } else
        {
            requestSelfUserInfo();
        }
    }

    /**
     * Opens the background options only on the own page with the header expanded (top bar hidden)
     * and a logged-in user; a logged-out user gets a pingback and the login screen.
     */
    public void clickBgImageView()
    {
        if (viewMode != 1)
        {
            if (topBarLayout.getVisibility() != View.VISIBLE)
            {
                if (true == isLoggedIn())
                {
                    showBackgroundChangeDialog();
                } else
                {
                    PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"), this);
                    goToLogin();
                }

            }
        }
    }

    /**
     * Reuses the personDialog field for a dialog with three background sources: a device picture,
     * the camera and recommended backgrounds.
     */
    private void showBackgroundChangeDialog()
    {
        personDialog = new Dialog(this, R.style.person_info_dialog);
        personDialog.setContentView(R.layout.me_person_background_change_dialog);
        WindowManager.LayoutParams p = personDialog.getWindow().getAttributes();
        p.width = VivaApplication.config.getWidth() - 10;
        personDialog.getWindow().setAttributes(p);
        // 手机图片
        View backgoundDialogImageDevice = personDialog.findViewById(R.id.me_person_change_image_device);
        backgoundDialogImageDevice.setOnClickListener(new ChangeBgDeviceImageClickListener(this));
        View backgoundDialogImageCamera = personDialog.findViewById(R.id.me_person_change_nickname_camare);
        backgoundDialogImageCamera.setOnClickListener(new ChangeBgCameraClickListener(this));
        View backgoundDialogImageYouRec = personDialog.findViewById(R.id.me_person_change_image_tuijian);
        backgoundDialogImageYouRec.setOnClickListener(new ChangeBgRecommendClickListener(this));
        personDialog.show();
    }

    /**
     * POSTs the chosen background id as "bid", logs a pingback with that id as an extra, and sends
     * the request through the application context; BgUploadResponseListener receives uploadImage
     * with the reply.
     */
    public void uploadBgImageById(String backGroundUrlId, String uploadImage)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_CHANGE_BG).append(HttpReq.buildPublicParams(this, null, false));
        builder.append("&").append("bid=").append("" + backGroundUrlId);
        String url = builder.toString();
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
        // 埋点
        PingBackBean pingBackBean = new PingBackBean("011660001", "", "01166", "01167");
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e82", backGroundUrlId);
        pingBackBean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(pingBackBean, this);
        request.setOnHttpResponse(new BgUploadResponseListener(this, uploadImage));
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    /**
     * Callback for the avatar upload (compress request code 1), holding the uploaded bytes.
     */
    private VivaHttpRequest.OnHttpCallback createCropUploadCallback(byte[] imageData)
    {
        return new CropUploadCallback(this, imageData);
    }

    /**
     * Callback for the background upload (compress request code 0), holding the uploaded bytes.
     */
    private VivaHttpRequest.OnHttpCallback createCompressUploadCallback(byte[] imageData)
    {
        return new CompressUploadCallback(this, imageData);
    }

}
