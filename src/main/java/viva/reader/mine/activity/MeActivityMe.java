package viva.reader.mine.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MessagesActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.SourceData;
import viva.reader.fragment.me.data.SourceDataBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.presenter.MeActivityMePresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetListActivity;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.LoginUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.RedPointBR;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularImage;
import viva.reader.widget.ToastUtils;

/**
 * 我的个人信息页
 */
public class MeActivityMe extends NewBaseFragmentActivity<MeActivityMePresenter> implements View.OnClickListener,
        PicChooseUtil.onCompressCompletedListener {
    /**
     * Broadcast action handled by UpdateUserInfoBroadCast; only intents whose ME_REFRESH_ALL int
     * extra is 1 cause a refetch.
     */
    public static final String ME_REFRESH_ACTION = "me_refresh_action";
    public static final String ME_REFRESH_ALL = "me_refresh_all";
    /**
     * Static flag set to true in init and before every login redirect from onClick; this class
     * never reads it back.
     */
    public static boolean isGetUserInfo = false;
    public static final int ME_SHOW_REDPOINT = 4;
    /**
     * Detached View handed to RedPointBR alongside mRedPoint; it is created in initBroadCast and
     * never added to the layout.
     */
    View meRedPoint;
    /**
     * Debounce flag for list item clicks: set by the handler on an accepted click and cleared by a
     * TimerTask on tExit 500 ms later.
     */
    boolean isClicked = false;
    /**
     * Timer that runs the debounce reset; it is cancelled and nulled in onDestroy.
     */
    Timer tExit = null;
    /**
     * Supplies the beans that refreshGV turns into rows; resetMeUserInfo rewrites their
     * descriptions.
     */
    SourceData data;
    /**
     * Stored account record for the current login id; its user type selects both the avatar
     * drawable and the login-specific loading path.
     */
    UserInfoModel userInfo;
    private LinearLayout itemsViewContainer;
    private LinearLayout me_layout_top;
    private CircularImage me_layout_new_header_image;
    private TextView me_layout_new_user_name;
    private ImageView me_vip_logo;
    private TextView me_layout_new_user_lv;
    private TextView me_layout_new_user_gold;
    private TextView me_layout_new_user_vz;
    private LinearLayout me_layout_subscription;
    private LinearLayout me_layout_composition;
    private LinearLayout me_layout_collection;
    private LinearLayout me_layout_purchased;
    private LinearLayout me_layout_history;
    private RelativeLayout rl_user_name;
    private ImageView me_layout_sign;
    private ImageView me_layout_setting;
    private ImageView me_layout_message;
    private TextView mRedPoint;
    private BroadcastReceiver redPointBR;
    private RelativeLayout ll_layout_setting_message;
    private ImageView me_layout_new_header_upper_miter;
    private ImageView me_layout_new_header_middle_milter;
    private UpdateUserInfoBroadCast updateUserInfoBroadCast;
    private Dialog mPromptDialog;
    private Dialog mNameDialog;
    private EditText mNameEdit;
    private Tencent mTencent;
    /**
     * Profile shown in the header. It is created in onCreate before init because
     * getPersonInfoFromDb fills it during init, and resetMeUserInfo may replace the whole object
     * later.
     */
    private MeUserInfo mMeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMeInfo and tExit must exist before init(), because init reads mMeInfo through
        // getPersonInfoFromDb and the first item click schedules on tExit.
        setContentView(R.layout.new_fragment_me_new);
        mMeInfo = new MeUserInfo();
        tExit = new Timer();
        init();
        // initBroadCast runs after init so that mRedPoint is already looked up when it is passed
        // to RedPointBR.
        initBroadCast();
        EventBus.getDefault().register(this);
        VivaApplication.getInstance().addActivity(TabHome.TAB_TAG_ME, this);
    }

    @Override
    protected MeActivityMePresenter getPresenter() {
        return new MeActivityMePresenter(this);
    }

    private void initBroadCast() {
        updateUserInfoBroadCast = new UpdateUserInfoBroadCast();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ME_REFRESH_ACTION);
        // Paired with the unregisterReceiver calls in onDestroy; registering twice without them
        // would leak the receivers.
        registerReceiver(updateUserInfoBroadCast, filter1);

        // 注册BroadcastReceiver    Me上的小红点
        meRedPoint = new View(this);
        IntentFilter intentFilter = new IntentFilter("viva.reader.three_view_header_broadcast_final");
        redPointBR = new RedPointBR(mRedPoint, meRedPoint, 5);
        registerReceiver(redPointBR, intentFilter);
    }

    private void init() {
        ArticleActivity.PUSH_SOURCE = "-1";
        me_layout_top = (LinearLayout) findViewById(R.id.me_layout_top);
        me_layout_sign = (ImageView) findViewById(R.id.me_layout_sign);
        me_layout_setting = (ImageView) findViewById(R.id.me_layout_setting);
        me_layout_message = (ImageView) findViewById(R.id.me_layout_message);
        ll_layout_setting_message = (RelativeLayout) findViewById(R.id.ll_layout_setting_message);

        mRedPoint = (TextView) findViewById(R.id.me_layout_message_num);
        me_vip_logo = (ImageView) findViewById(R.id.me_layout_new_user_vip_logo);
        // Unread badge: the system and dynamic message counts are summed. Values up to 9 are
        // padded with spaces (7 becomes " 7 "), values up to 99 are shown as is (42), and anything
        // larger shows "99+". A total of zero or less hides the badge.
        int totalNum = VivaApplication.config.getSysMsgCount() + VivaApplication.config.getDynamicMessageCount();
        if (totalNum > 0) {
            mRedPoint.setVisibility(View.VISIBLE);
            if (totalNum <= 9) {
                mRedPoint.setText(" " + totalNum + " ");
            } else if (totalNum <= 99) {
                mRedPoint.setText("" + totalNum);
            } else {
                mRedPoint.setText("99+");
            }
        } else {
            mRedPoint.setVisibility(View.GONE);
        }

        me_layout_new_header_image = (CircularImage) findViewById(R.id.me_layout_new_header_image);
        me_layout_new_header_upper_miter = (ImageView) findViewById(R.id.me_layout_new_header_upper_miter);
        me_layout_new_header_middle_milter = (ImageView) findViewById(R.id.me_layout_new_header_middle_milter);

        rl_user_name = (RelativeLayout) findViewById(R.id.rl_user_name);
        me_layout_new_user_name = (TextView) findViewById(R.id.me_layout_new_user_name);
        me_layout_new_user_lv = (TextView) findViewById(R.id.me_layout_new_user_lv);
        me_layout_new_user_gold = (TextView) findViewById(R.id.me_layout_new_user_gold);
        me_layout_new_user_vz = (TextView) findViewById(R.id.me_layout_new_user_vz);

        me_layout_subscription = (LinearLayout) findViewById(R.id.me_layout_subscription);
        me_layout_composition = (LinearLayout) findViewById(R.id.me_layout_composition);
        me_layout_collection = (LinearLayout) findViewById(R.id.me_layout_collection);
        me_layout_purchased = (LinearLayout) findViewById(R.id.me_layout_purchased);
        me_layout_history = (LinearLayout) findViewById(R.id.me_layout_history);

        // Item container width is a fixed fraction of screen width, e.g. a 1080 px wide screen
        // gives 1080 * 437 / 720 = 655 px after integer division.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(VivaApplication.config.getWidth() * 437 / 720,
                LinearLayout.LayoutParams.MATCH_PARENT);
        itemsViewContainer = (LinearLayout) findViewById(R.id.new_me_fragment_gv_p_layout);
        itemsViewContainer.setLayoutParams(param);
        data = new SourceData();

        // data must be created before this call, since refreshGV reads data.getData().
        refreshGV();

        me_layout_sign.setOnClickListener(this);
        me_layout_setting.setOnClickListener(this);
        me_layout_message.setOnClickListener(this);
        ll_layout_setting_message.setOnClickListener(this);

        me_layout_new_header_image.setOnClickListener(this);
        rl_user_name.setOnClickListener(this);
        me_layout_subscription.setOnClickListener(this);
        me_layout_composition.setOnClickListener(this);
        me_layout_collection.setOnClickListener(this);
        me_layout_purchased.setOnClickListener(this);
        me_layout_history.setOnClickListener(this);

        // Loads the stored record for the current login id. It may be null, so loadHeadIcon and
        // initLoginMethod both check for null.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        getPersonInfoFromDb();
        isGetUserInfo = true;
    }

    @Override
    public void onResume() {
        // Profile data is reloaded from the database and requested from the presenter on every
        // resume, before the base class resume runs.
        updateUserInfo();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration from onCreate so onEvent no longer receives events for
        // this finished activity.
        EventBus.getDefault().unregister(this);
        if (tExit != null) {
            tExit.cancel();
            tExit = null;
        }
        // Both receivers registered in initBroadCast are released here. Each is registered once
        // per onCreate, so the unregisters match them.
        unregisterReceiver(updateUserInfoBroadCast);
        unregisterReceiver(redPointBR);
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    @Override
    public void onClick(View v) {
        // Settings and the message entries open without a login check. Every other entry needs
        // LoginUtil.isLogin and otherwise sets isGetUserInfo and falls through to loginMethod.
        switch (v.getId()) {
            case R.id.me_layout_new_header_image:
                if (LoginUtil.isLogin(this)) {
                    changeImageAndNickname();
                } else {
                    isGetUserInfo = true;
                    loginMethod();
                }
                break;
            case R.id.me_layout_sign:
                // Sign-in checks the network before checking login, so an offline user gets the
                // network toast even when logged out.
                if (!NetworkUtil.isNetConnected(MeActivityMe.this)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                if (LoginUtil.isLogin(this)) {
                    MeHandleFragmentActivity.invoke(this, 2);
                } else {
                    isGetUserInfo = true;
                    loginMethod();
                }
                break;
            case R.id.me_layout_setting:
                SettingActivity.invoke(this);
                break;
            case R.id.ll_layout_setting_message:
            case R.id.me_layout_message:
                // Opening messages clears Config.redDotKeep before launching MessagesActivity.
                Config.redDotKeep = false;
                MessagesActivity.invoke(this, new Bundle());
                break;
            case R.id.rl_user_name:
                if (LoginUtil.isLogin(this)) {
                    if (NetworkUtil.isNetConnected(this)) {
                        // The profile page takes the login id from the application context, and it
                        // only opens when the network is connected.
                        PersonalHomePageActivity.invoke(this, Login.getLoginId(VivaApplication.getAppContext()), 20);
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                } else {
                    isGetUserInfo = true;
                    loginMethod();
                }
                break;
            case R.id.me_layout_composition:
                if (LoginUtil.isLogin(this)) {
                    RecordSetListActivity.invoke(this);
                } else {
                    isGetUserInfo = true;
                    loginMethod();
                }
                break;
            case R.id.me_layout_collection:
                if (LoginUtil.isLogin(this)) {
                    CollectionActivity.invoke(this);
                } else {
                    isGetUserInfo = true;
                    loginMethod();
                }
                break;
            case R.id.me_layout_purchased:
                if (LoginUtil.isLogin(this)) {
                    PurchasedListActivity.invoke(this);
                } else {
                    isGetUserInfo = true;
                    loginMethod();
                }
                break;
            case R.id.me_layout_subscription:
                if (LoginUtil.isLogin(this)) {
                    SubscriptionAndReaderActivity.invoke(this, SubscriptionAndReaderActivity.SUBSCRIPTION, Login.getLoginId(this));
                } else {
                    isGetUserInfo = true;
                    loginMethod();
                }
                break;
            case R.id.me_layout_history:
                if (LoginUtil.isLogin(this)) {
                    BrowsingHistoryActivity.invoke(this);
                } else {
                    isGetUserInfo = true;
                    loginMethod();
                }
                break;
        }
    }

    /**
     * Main-thread handler, since it is created during activity construction, that receives item
     * clicks posted by refreshGV. It also runs the UI work queued by hideLoginWarnImag.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 500ms 内只响应一次条目点击
            if (msg.what == 65280 && !isClicked) {
                isClicked = true;
                tExit.schedule(new TimerTask() {
                    public void run() {
                        isClicked = false;
                    }
                }, 500);

                SourceDataBean dataBean = (SourceDataBean) msg.obj;
                // The clicked bean travels in msg.obj and is handed to SourceData to perform the
                // item's action.
                data.ItemClickedRep(MeActivityMe.this, dataBean);
            }
        }
    };

    public void refreshGV() {
        // The container is cleared first so the method can be called again (from resetMeUserInfo
        // or updateUserInfo) without duplicating rows.
        itemsViewContainer.removeAllViews();
        int size = data.getData().size();
        for (int i = 0; i < size; i++) {
            final SourceDataBean itemData = (SourceDataBean) data.getData().get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.new_me_fragment_gv_item, itemsViewContainer, false);
            TextView title = ((TextView) view.findViewById(R.id.new_me_fragment_item_title));
            TextView des = ((TextView) view.findViewById(R.id.new_me_fragment_item_des));

            des.setText(itemData.des);
            title.setText(itemData.name);
            // The row at index 6 is still inflated, bound and clickable, but GONE keeps it out of
            // the layout and takes no space.
            if (i == 6) {
                view.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are not handled inline. They are wrapped in a message with code 65280
                    // so the handler's debounce applies to every row.
                    Message msg = handler.obtainMessage();
                    msg.what = 65280;
                    msg.obj = itemData;
                    handler.sendMessage(msg);

                }
            });


            itemsViewContainer.addView(view);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled; a cancelled pick or crop falls straight through to
        // the base implementation.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // 相册返回后裁剪
                    PicChooseUtil.cropPic(this, PicChooseUtil.getUriFromAlbumResultIntent(this, intent), 1, 1, 300, 300, 3);
                    break;
                case 3: {
                    // 裁剪完成后压缩
                    Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    // Output height keeps the crop aspect ratio at a width of 300; for the 1:1
                    // crop above, 1 * 300 / 1 = 300. The compressed result arrives in
                    // onCompressCompleted.
                    int height = PicChooseUtil.getAspectY() * 300 / PicChooseUtil.getAspectX();
                    PicChooseUtil.compressPic(this, uri, PicChooseUtil.getPathFromCameraOrCropResultIntent(), true, 512, 0, 300, height);
                    break;
                }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Replaces the cached account record. Later reads in loadHeadIcon and initLoginMethod use the
     * new one.
     */
    public void reUserInfoModel(UserInfoModel userInfo2) {
        userInfo = userInfo2;
    }

    /**
     * Updates only the cached nickname, and only while mMeInfo exists; the header text is not
     * redrawn here.
     */
    public void reMeInfoNickName(String mNickname) {
        if (mMeInfo != null) {
            mMeInfo.mNickname = mNickname;

        }
    }

    public void reMeInfoImgUrl(String mImgUrl) {
        if (mMeInfo != null) {
            mMeInfo.mImgUrl = mImgUrl;

        }
    }

    /**
     * 改变昵称
     */
    public void setName(final String nickName) {
        // Posted to the UI thread so it can be called from background callbacks. The VIP state
        // comes from the current mMeInfo, not from the argument.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mMeInfo.isVip()) {
                    me_vip_logo.setVisibility(View.VISIBLE);
                    me_layout_new_user_name.setTextColor(getResources().getColor(R.color.color_d0b987));
                } else {
                    me_vip_logo.setVisibility(View.GONE);
                    me_layout_new_user_name.setTextColor(getResources().getColor(R.color.color_000000));
                }

                // Null or empty names leave the current text. Otherwise all whitespace is removed
                // and names longer than 5 characters are cut to 5 plus "..", e.g. "Alice Smith"
                // becomes "AliceSmith" and is shown as "Alice..".
                if (!TextUtils.isEmpty(nickName)) {
                    String prefix = "";
                    String name = nickName.replaceAll("\\s", "");
                    if (name.length() > 5) {
                        name = name.substring(0, 5);
                        prefix += name + "..";
                        me_layout_new_user_name.setText(prefix);
                    } else {
                        me_layout_new_user_name.setText(name);
                    }
                }
            }
        });
    }


    public void loadHeadIcon(final String imageUrl) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only users of type greater than 1 get a remote avatar, or the logged-in default
                // when the URL is empty. A null record or type 1 or below gets the logged-out
                // default.
                if(userInfo != null && userInfo.getUser_type() > 1){
                    if (!TextUtils.isEmpty(imageUrl)) {
                        GlideUtil.loadUserImg(VivaApplication.getAppContext(), imageUrl, 1f, me_layout_new_header_image, 2);
                    } else {
                        me_layout_new_header_image.setImageResource(R.drawable.me_default_img_login);
                    }
                }else{
                    me_layout_new_header_image.setImageResource(R.drawable.me_default_img_unlogin);
                }
            }
        });

    }

    private void getQQImageFromServer() {
        // Runs only with a valid SDK session and an open id set; getQQImage sets both from the
        // stored record beforehand.
        if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError error) {
                }

                @Override
                public void onComplete(Object response) {
                    try {
                        JSONObject json = (JSONObject) response;
                        // The response is checked for "figureurl" but "figureurl_qq_2" and
                        // "nickname" are read; if either is missing, getString throws and the
                        // catch just prints it.
                        if (json.has("figureurl")) {
                            String headUrl = json.getString("figureurl_qq_2");
                            String nickName = json.getString("nickname");
                            // Results are written only to the database, so the header shows them
                            // after a later reload such as the next resume.
                            int updateUser = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(VivaApplication.getAppContext()), headUrl, nickName);
                            // When updateUserInfo returns 0, a new type 3 record is built from the
                            // login id, these values and the application user's sid, and stored
                            // with addOrUpdateUser.
                            if (updateUser == 0) {
                                UserInfoModel model = new UserInfoModel();
                                model.setId(Login.getLoginId(VivaApplication.getAppContext()));
                                model.setUser_image(headUrl);
                                model.setUser_name(nickName);
                                model.setUser_type(3);
                                model.setSid(VivaApplication.getUser(VivaApplication.getAppContext()).getSid());
                                DAOFactory.getUserDAO().addOrUpdateUser(model);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            UserInfo info = new UserInfo(this, mTencent.getQQToken());
            info.getUserInfo(listener);
        }
    }

    private void setLvVbi() {
        // Formats the VZ balance with two decimals, e.g. 3.5 shows as "3.50"; level and currency
        // use plain String.valueOf.
        final DecimalFormat format = new DecimalFormat("0.00");

        // With no profile, the level and currency show "0" and the VZ balance "0.0". Each view is
        // null-checked on its own before use.
        if (mMeInfo == null) {
            if (null != me_layout_new_user_lv)
                me_layout_new_user_lv.setText(String.valueOf(0));
            if (null != me_layout_new_user_gold)
                me_layout_new_user_gold.setText(String.valueOf(0));
            if (null != me_layout_new_user_vz)
                me_layout_new_user_vz.setText(String.valueOf(0.0));
        } else {
            if (null != me_layout_new_user_lv)
                me_layout_new_user_lv.setText(String.valueOf(mMeInfo.mLevel));
            if (null != me_layout_new_user_gold)
                me_layout_new_user_gold.setText(String.valueOf(mMeInfo.mCurrency));
            if (null != me_layout_new_user_vz)
                me_layout_new_user_vz.setText(String.valueOf(format.format(mMeInfo.currencyVZ)));
        }
    }

    private void refreshHeadWear() {
        // Requires mMeInfo.mUpper and mMeInfo.mMiddle to be non-null. An empty URL makes the layer
        // INVISIBLE, which keeps its space so the avatar does not shift.
        if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
            me_layout_new_header_upper_miter.setVisibility(View.VISIBLE);
            String url = mMeInfo.mUpper.mImageUrl;
            GlideUtil.loadImage(VivaApplication.getAppContext(), url, 1f, R.color.transparent1, me_layout_new_header_upper_miter, null);
        } else {
            me_layout_new_header_upper_miter.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
            me_layout_new_header_middle_milter.setVisibility(View.VISIBLE);
            String url = mMeInfo.mMiddle.mImageUrl;
            GlideUtil.loadHeaddressImage(VivaApplication.getAppContext(), url, 1f, R.color.transparent1, me_layout_new_header_middle_milter);
        } else {
            me_layout_new_header_middle_milter.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * 点击 编辑用户信息    修改头像或名字
     */
    private void changeImageAndNickname() {
        // Dialog width is the screen width minus 10 px, taken from config and not from the window.
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.me_person_change_dialog);
        WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
        params.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(params);
        // 修改头像
        mPromptDialog.findViewById(R.id.me_person_change_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed and nulled before getImage so a second tap cannot reuse
                // it.
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                getImage();

            }
        });
        // 修改名字
        mPromptDialog.findViewById(R.id.me_person_change_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is closed 100 ms later rather than at once, while the name dialog is
                // built and shown straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPromptDialog != null) {
                            mPromptDialog.dismiss();
                            mPromptDialog = null;
                        }
                    }
                }, 100);
                mNameDialog = new Dialog(MeActivityMe.this, R.style.person_info_dialog);
                mNameDialog.setContentView(R.layout.me_person_modify_name);
                mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
                String nickName = "";
                if (!StringUtil.isEmpty(mMeInfo.mNickname)) {
                    nickName = mMeInfo.mNickname;
                }
                mNameEdit.requestFocus();
                mNameEdit.setText(nickName);
                // The caret is placed at index 12 or at the end of shorter names, but selectAll
                // then selects the whole text anyway.
                if (nickName.length() > 12) {
                    mNameEdit.setSelection(12);
                } else {
                    mNameEdit.setSelection(nickName.length());
                }
                mNameEdit.selectAll();
                // 输入时去掉空格
                mNameEdit.addTextChangedListener(new TextWatcher() {
                    private int inner;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        inner = start;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            if (inner < s.length() - 1) {
                                if (s.charAt(inner) == ' ') {
                                    s.delete(inner, inner + 1);
                                }
                            } else {
                                if (s.charAt(s.length() - 1) == ' ') {
                                    s.delete(s.length() - 1, s.length());
                                }
                            }
                        }
                    }
                });
                ImageView onClickView = null;
                onClickView = (ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
                onClickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNameEdit.setText("");
                    }
                });
                WindowManager.LayoutParams params = mNameDialog.getWindow().getAttributes();
                params.width = VivaApplication.config.getWidth() - 10;
                mNameDialog.getWindow().setAttributes(params);
                // 取消修改
                mNameDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mNameDialog != null) {
                            mNameDialog.dismiss();
                            mNameDialog = null;
                        }
                    }
                });
                // 保存修改
                mNameDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nickName = mNameEdit.getText().toString();

                        // An empty name only shows a toast and leaves the dialog open. A non-empty
                        // one closes the dialog and goes to the presenter.
                        if (nickName != null && nickName.length() > 0) {
                            if (mNameDialog != null) {
                                mNameDialog.dismiss();
                                mNameDialog = null;
                            }
                            submitNickname(nickName);
                        } else {
                            ToastUtils.instance().showTextToast(getResources().getString(R.string.me_nickname_empty));
                        }
                    }
                });
                mNameDialog.show();
                // The keyboard is toggled 200 ms after show, once the dialog window has been
                // created and the edit field has a window.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        imm.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);
                    }
                }, 200);

            }
        });
        mPromptDialog.show();
    }

    /**
     * Starts the avatar pick through the parent activity's storageTask, which assumes this
     * activity's parent is a BaseFragmentActivity.
     */
    private void getImage() {
        ((BaseFragmentActivity) getParent()).storageTask(1);
    }

    /**
     * 请求更改昵称
     *
     * @param nickName
     */
    private void submitNickname(String nickName) {
        mPresenter.submitNickName(this, nickName);
    }

    /**
     * 弹窗显示
     *
     * @param id
     */
    public void showTipMessage(final int id) {
        // Safe to call from any thread: the toast is posted to the UI thread and the string is
        // resolved from the resource id at that point.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtils.instance().showTextToast(getResources().getString(id));
            }
        });
    }

    /**
     * 更新UI  在 onResume()方法中
     */
    private void updateUserInfo() {
        if (itemsViewContainer == null || data == null) {
            refreshGV();
        }
        // Reloads both sources from the database before the presenter request, so the screen first
        // shows stored data and then whatever the presenter delivers.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        DAOFactory.getUserDAO().getDbUserInfo(mMeInfo);
        initLoginMethod();
        mPresenter.getUserInfo(this);
        // The sign button's selected state mirrors mSignin: 0 means not selected and any other
        // value means selected.
        if(mMeInfo.mSignin == 0) {
            me_layout_sign.setSelected(false);
        }else{
            me_layout_sign.setSelected(true);
        }

        // userInfo is checked for null here, as in initLoginMethod. A type 1
        // user who has gift packs clears isReceiveGiftPackage.
        if(userInfo != null && userInfo.getUser_type() == 1){
            if(userInfo.isHasGiftPacks()){
                VivaApplication.config.isReceiveGiftPackage = false;
            }
        }

    }

    /**
     * 上传压缩后的头像
     */
    @Override
    public void onCompressCompleted(List<byte[]> list, int compressStatus) {
        // Assumes list holds at least one compressed image. The first one is passed to the
        // presenter's upload callback together with the whole list.
        PicChooseUtil.uploadPic(this, list, compressStatus, mPresenter.getHeadPortraitUpLoadFileCallBack(this, list.get(0)));

    }

    /**
     * 弹出任务弹窗
     *
     * @param id
     */
    public void showDiaLog(final int id) {
        // Shows the task dialog on the UI thread, resolving the message text from the given
        // resource id.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CommonUtils.getCommonInstance().showTaskDialog(MeActivityMe.this, MeActivityMe.this.getResources().getString(id));
            }
        });
    }

    class UpdateUserInfoBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, so only a sender that explicitly sets ME_REFRESH_ALL
            // to 1 triggers getUserInfo.
            int refreshType = intent.getIntExtra(ME_REFRESH_ALL, 0);
            if (refreshType == 1) {
                intent.putExtra(ME_REFRESH_ALL, 0);
                mPresenter.getUserInfo(context);
            }
        }
    }

    /**
     * 对初次从其他地方登录进行处理
     */
    private void initLoginMethod() {
        // Without a stored record nothing is loaded. Types other than 2, 3, 4 and 5, including 1,
        // also fall through without action.
        if (userInfo == null) {
            return;
        }
        int user_type = userInfo.getUser_type();
        if (user_type == 3) {
            getQQImage();
        } else if (user_type == 2) {
            getSinaImage();
        } else if (user_type == 4) {
            getPhoneImage();
        } else if (user_type == 5) {
            getWXImage();
        }
    }

    /**
     * 处理微信登录
     */
    private void getWXImage() {
        // These handlers repeat the type check already made by initLoginMethod. Each continues
        // only when both image URL and name are non-null.
        if (userInfo.getUser_type() == 5) {
            String headUrl = userInfo.getUser_image();
            String nickName = userInfo.getUser_name();
            if (headUrl != null && nickName != null) {
                hideLoginWarnImag(headUrl, nickName);
            }
        }
    }

    /**
     * 处理手机登录
     */
    private void getPhoneImage() {
        if (userInfo.getUser_type() == 4) {
            String headUrl = userInfo.getUser_image();
            String nickName = userInfo.getUser_name();
            if (headUrl != null && nickName != null) {
                hideLoginWarnImag(headUrl, nickName);
            }
        }
    }

    /**
     * 获取QQ信息
     */
    private void getQQImage() {
        if (userInfo.getUser_type() == 3) {
            // Restores the SDK session from the stored share id, access token and expiry before
            // anything is fetched. When the stored name or image is missing, the profile is
            // fetched remotely instead.
            mTencent = VivaApplication.config.getTencent();
            mTencent.setOpenId(userInfo.getShare_id());
            mTencent.setAccessToken(userInfo.getUser_assesstoken(), String.valueOf(userInfo.getUser_expires_in()));
            String headUrl = userInfo.getUser_image();
            String nickName = userInfo.getUser_name();
            if (headUrl != null && nickName != null) {
                hideLoginWarnImag(headUrl, nickName);
            } else {
                getQQImageFromServer();
            }

        }
    }

    private void getSinaImage() {
        String headUrl = userInfo.getUser_image();
        String nickName = userInfo.getUser_name();
        if (headUrl != null && nickName != null) {
            hideLoginWarnImag(headUrl, nickName);
        }
    }

    /**
     * 初次登录
     */
    private void loginMethod() {
        // Proceeds only when AppUtil.isFastClick(0) returns true; otherwise the tap is ignored.
        if (!AppUtil.isFastClick(0)) {
            return;
        }
        if (NetworkUtil.isNetConnected(this)) {
            UserLoginActivityNew.invoke(this);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }

    }

    /**
     * 隐藏未登录提示信息
     */
    private void hideLoginWarnImag(final String headUrl, final String nickName) {
        // The display name is resolved through the DAO here, on the caller's thread. The UI work
        // is then posted to the main-thread handler.
        final String showNickName = DAOFactory.getUserDAO().getNickName(nickName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                isLoggedIn(headUrl, showNickName);
            }

            // The head icon is loaded from mMeInfo.mImgUrl; the headUrl argument only decides
            // whether this runs at all.
            public void isLoggedIn(String headUrl, String nickName) {
                //加载用户信息
                loadHeadIcon(mMeInfo.mImgUrl);
                setName(showNickName);
                setLvVbi();
            }
        });
    }

    /**
     * Replaces mMeInfo with the given object, pushes its account, VIP, achievement and free-flow
     * texts into the item descriptions, and rebuilds the list rows.
     */
    public void resetMeUserInfo(MeUserInfo meUserInfo) {
        mMeInfo = meUserInfo;
        data.setItemDes(mMeInfo.getAccountText(), mMeInfo.getVipText(), mMeInfo.getAchievementText(),
                mMeInfo.getFreeFlowText());
        refreshGV();
    }

    public void resetUserInfo() {
        // Refills mMeInfo from the database. The icon and name then post their own UI updates, and
        // the rest is done in one UI-thread block.
        DAOFactory.getUserDAO().getPersonInfo(mMeInfo);
        // 加载头像
        loadHeadIcon(mMeInfo.mImgUrl);
        setName(mMeInfo.mNickname);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against mMeInfo being replaced with null by resetMeUserInfo before this
                // block runs.
                if (mMeInfo == null) {
                    return;
                }
                if(mMeInfo.mSignin == 0) {
                    me_layout_sign.setSelected(false);
                }else{
                    me_layout_sign.setSelected(true);
                }
                refreshHeadWear();

                setLvVbi();
            }
        });
    }

    private void getPersonInfoFromDb() {
        // 加载用户信息
        DAOFactory.getUserDAO().getUpperPropertyItem(mMeInfo);
        if (!TextUtils.isEmpty(mMeInfo.mImgUrl)) {
            loadHeadIcon(mMeInfo.mImgUrl);
        }

        setLvVbi();
        refreshHeadWear();
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getEventId()) {
            case VivaEventID.CLASS_REERSH_USER_INFO:
                mPresenter.getUserInfo(this);

                break;
            case VivaEventID.REFRESH_GOLD_AND_EXP:
                mPresenter.getExpGold(mMeInfo);

                break;
            default:
                break;
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

}
