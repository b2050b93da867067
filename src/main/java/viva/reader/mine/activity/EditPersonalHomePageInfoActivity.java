/*
 * Screen where the signed-in user views and edits their profile. Nickname, avatar, sex and intro
 * come from the MeUserInfo passed in the intent. Birthday, phone and address are filled later
 * through updatePersonalInfo. Tapping a row opens a dialog or fragment. Nickname and sex results
 * update the view and are announced on EventBus. Avatar and background images go through
 * onActivityResult (crop, then compress), then onCompressCompleted (upload), then an upload
 * callback. That callback writes the returned URL to the user content provider, caches the bytes
 * on external storage and posts an EventBus event. The activity is registered on EventBus from
 * onCreate to onDestroy, so it can receive intro changes made by UserIntroFragment.
 */
package viva.reader.mine.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.mine.bean.EventData;
import viva.reader.mine.bean.PersonalInfo;
import viva.reader.mine.fragment.ChangeBirthdayOrAddressDialog;
import viva.reader.mine.fragment.ChangeSexDialog;
import viva.reader.mine.fragment.UserIntroFragment;
import viva.reader.mine.presenter.EditPersonalHomePageInfoPresenter;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 我的资料
 */
public class EditPersonalHomePageInfoActivity extends
        NewBaseFragmentActivity<EditPersonalHomePageInfoPresenter> implements
        View.OnClickListener, PicChooseUtil.onCompressCompletedListener {

    /**
     * Fixed file name, so each new avatar overwrites the previous local copy instead of adding
     * files.
     */
    private static final String FILE_HEAD_ICON_NAME = "headIcon.jpg";

    private ImageView backBtn;
    private TextView title;
    private ImageView personalInfoIcon;
    private TextView personalInfoBackground;
    private TextView personalInfoNickName;
    private TextView personalInfoSex;
    private TextView personalInfoIntro;
    private TextView personalInfoBirthday;
    private TextView personalInfoPhone;
    private TextView personalInfoAddress;
    /**
     * Never null after initData: if the intent has no extra, an empty MeUserInfo is created so the
     * click handlers can read and write it without checks.
     */
    private MeUserInfo meUserInfo;

    private RelativeLayout personalIconLayout;
    private RelativeLayout personalBackgroundLayout;
    private RelativeLayout personalNickNameLayout;
    private RelativeLayout personalSexLayout;
    private RelativeLayout personalIntroLayout;
    private RelativeLayout personalBirthdayLayout;
    private RelativeLayout personalPhoneLayout;
    private RelativeLayout personalAddressLayout;
    /**
     * Last values applied by updateBirthday, updatePhone and updateAddress. oldPhone keeps the
     * full number while the TextView shows the masked one. Empty string means no value.
     */
    private String oldBirthday = "",oldPhone = "",oldAddress = "";
    /**
     * Points at the avatar file most recently written by saveHeadIconToLocal. It stays null until
     * the first compressed avatar arrives.
     */
    private File mHeadIconFile;

    /**
     * Starts this screen with the user's data as an extra. The "userInfo" key must match the one
     * initData reads back with getSerializableExtra.
     */
    public static void invoke(Context context, MeUserInfo meUserInfo){
        Intent intent = new Intent(context,EditPersonalHomePageInfoActivity.class);
        intent.putExtra("userInfo",meUserInfo);
        context.startActivity(intent);
    }

    @Override
    protected EditPersonalHomePageInfoPresenter getPresenter() {
        return new EditPersonalHomePageInfoPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. EventBus registration comes first so intro events are not missed.
        // initView must run before initData, because setUserInfoView writes into the views it
        // looks up. The presenter request comes last, after the screen already shows the intent
        // data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_home_page_info);
        EventBus.getDefault().register(this);
        initView();
        initData();
        mPresenter.getPersonalInfo();
    }

    private void initData() {
        Intent intent =  getIntent();
        if(intent != null){
            // The cast relies on the caller having used invoke, or the same key with a MeUserInfo
            // value. Any other Serializable under this key would fail the cast.
            meUserInfo = (MeUserInfo) intent.getSerializableExtra("userInfo");
        }
        if(meUserInfo != null){
            setUserInfoView(meUserInfo);
        }else{
            meUserInfo = new MeUserInfo();
        }
    }

    /**
     * Empty nickname or image URL leaves the layout's default text or image untouched. Only the
     * intro has an explicit fallback string.
     */
    private void setUserInfoView(MeUserInfo meUserInfo) {
        if(!TextUtils.isEmpty(meUserInfo.mNickname)){
            personalInfoNickName.setText(meUserInfo.mNickname);
        }
        if(!TextUtils.isEmpty(meUserInfo.mImgUrl)){
            GlideUtil.loadCircleImage(EditPersonalHomePageInfoActivity.this, meUserInfo.mImgUrl, 1f,
                    R.drawable.me_default_img_login, personalInfoIcon, null);
        }
        if(!TextUtils.isEmpty(meUserInfo.getSummary())){
            personalInfoIntro.setText(meUserInfo.getSummary());
        }else{
            personalInfoIntro.setText(R.string.personal_info_default_intro_str);
        }
        setSex();
    }
    /**
     * Maps sex codes 0 to 5 to fixed labels. Any other value leaves whatever text the view already
     * had, including the layout default on first display.
     */
    private void setSex(){
        switch (meUserInfo.getSex()){
            case 0:
                personalInfoSex.setText("女");
                break;
            case 1:
                personalInfoSex.setText("男");
                break;
            case 2:
                personalInfoSex.setText("外星人");
                break;
            case 3:
                personalInfoSex.setText("喵星人");
                break;
            case 4:
                personalInfoSex.setText("汪星人");
                break;
            case 5:
                personalInfoSex.setText("秘密");
                break;
        }
    }

    /**
     * Both the outer row layout and the value view inside it get this activity as listener. Each
     * pair maps to the same case in onClick, so a tap anywhere on the row behaves the same.
     */
    private void initView() {
        backBtn = (ImageView) findViewById(R.id.me_title);
        backBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.me_center_title);
        title.setText(R.string.personal_info_title_str);

        personalInfoIcon = (ImageView) findViewById(R.id.personal_info_icon);
        personalInfoBackground = (TextView) findViewById(R.id.personal_info_background);
        personalInfoNickName = (TextView) findViewById(R.id.personal_info_nickname);
        personalInfoSex = (TextView) findViewById(R.id.personal_info_sex);
        personalInfoIntro = (TextView) findViewById(R.id.personal_info_intro);
        personalInfoBirthday = (TextView) findViewById(R.id.personal_info_birthday);
        personalInfoPhone = (TextView) findViewById(R.id.personal_info_phone);
        personalInfoAddress = (TextView) findViewById(R.id.personal_info_address);

        personalInfoIcon.setOnClickListener(this);
        personalInfoBackground.setOnClickListener(this);
        personalInfoNickName.setOnClickListener(this);
        personalInfoSex.setOnClickListener(this);
        personalInfoIntro.setOnClickListener(this);
        personalInfoBirthday.setOnClickListener(this);
        personalInfoPhone.setOnClickListener(this);
        personalInfoAddress.setOnClickListener(this);

        personalIconLayout = (RelativeLayout) findViewById(R.id.me_layout_header_icon);
        personalBackgroundLayout = (RelativeLayout) findViewById(R.id.personal_background_layout);
        personalNickNameLayout = (RelativeLayout) findViewById(R.id.personal_nickname_layout);
        personalSexLayout = (RelativeLayout) findViewById(R.id.personal_sex_layout);
        personalIntroLayout = (RelativeLayout) findViewById(R.id.personal_intro_layout);
        personalBirthdayLayout = (RelativeLayout) findViewById(R.id.personal_birthday_layout);
        personalPhoneLayout = (RelativeLayout) findViewById(R.id.personal_phone_layout);
        personalAddressLayout = (RelativeLayout) findViewById(R.id.personal_address_layout);

        personalIconLayout.setOnClickListener(this);
        personalBackgroundLayout.setOnClickListener(this);
        personalNickNameLayout.setOnClickListener(this);
        personalSexLayout.setOnClickListener(this);
        personalIntroLayout.setOnClickListener(this);
        personalBirthdayLayout.setOnClickListener(this);
        personalPhoneLayout.setOnClickListener(this);
        personalAddressLayout.setOnClickListener(this);

    }

    /**
     * Public entry that fills the three fields not carried in the intent extra. Each update method
     * also refreshes its matching old* field.
     */
    public void updatePersonalInfo(PersonalInfo info){
        updateBirthday(info.getBirthday());
        updatePhone(info.getPhone());
        updateAddress(info.getArea());
    }

    /**
     * Formats a month-day string by position, where the first two characters are the month. For
     * example, "0315" has length 4 and becomes "03月15日". "031" (length 2 or 3) keeps only "03月". A
     * single character, null or empty gives "" and clears the view.
     */
    public void updateBirthday(String birthday){
        String newBirthday = "";
        if(!StringUtil.isEmpty(birthday)){
            if(birthday.length() > 3){
                newBirthday = birthday.substring(0,2).toString() + "月" + birthday.substring(2,birthday.length()).toString() + "日";
            }else if(birthday.length() <= 3 && birthday.length() > 1){
                newBirthday = birthday.substring(0,2).toString() + "月";
            }else{
                newBirthday = "";
            }

        }else{
            newBirthday = "";
        }
        oldBirthday = newBirthday;
        personalInfoBirthday.setText(newBirthday);
    }

    /**
     * Numbers longer than 10 characters are masked with four asterisks over positions 3 to 6. For
     * example, "12345678901" is shown as "123****8901". Shorter or empty input clears both the
     * field and the view.
     */
    public void updatePhone(String oldPhone){
        if(!StringUtil.isEmpty(oldPhone)  && oldPhone.length() > 10){
            this.oldPhone = oldPhone;
            personalInfoPhone.setText(oldPhone.substring(0,3).toString()+"****"+oldPhone.substring(7,oldPhone.length()).toString());
        }else{
            this.oldPhone = "";
            personalInfoPhone.setText("");
        }
    }


    /**
     * Shows the area string as given. Null or empty clears both the stored value and the view.
     */
    public void updateAddress(String oldAddress){
        if(!TextUtils.isEmpty(oldAddress)){
            this.oldAddress = oldAddress;
            personalInfoAddress.setText(oldAddress);
        }else{
            this.oldAddress = "";
            personalInfoAddress.setText("");
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.me_title:
                // The activity finishes only when AppUtil.back reports true. Otherwise the call is
                // left to handle the fragment back stack, such as an open UserIntroFragment.
                if (AppUtil.back(getSupportFragmentManager())) {
                    this.finish();
                }
                break;
            case R.id.me_layout_header_icon:
            case R.id.personal_info_icon:
                changeHeadIcon();
                break;
            case R.id.personal_background_layout:
            case R.id.personal_info_background:
                changeBackground();
                break;
            case R.id.personal_nickname_layout:
            case R.id.personal_info_nickname:
                // Replaced with "" so the dialog always receives a non-null starting text.
                if(meUserInfo.mNickname == null){
                    meUserInfo.mNickname = "";
                }
                // Mode 3 of RecordSetDialog sends the new nickname to the server; once the server
                // takes it, it is shown here and broadcast as event 10012 with the user id.
                RecordSetDialog.newInstance().showView(getSupportFragmentManager(),
                        3, meUserInfo.mNickname,
                        null, new RecordSetDialog.OnDialogRightButtonListener() {
                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if(albumSet != null){
                                    meUserInfo.mNickname = albumSet.getCreateName();
                                    personalInfoNickName.setText(albumSet.getCreateName());
                                    EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.CHANGE_NICKNAME,
                                            new EventData(meUserInfo.getUid(),albumSet.getCreateName())));
                                }
                            }
                        });
                break;
            case R.id.personal_sex_layout:
            case R.id.personal_info_sex:
                // The dialog starts at the current code. On a choice, the model is updated before
                // setSex redraws the label, and CHANGE_SEX is posted with the user id so other
                // screens can follow.
                ChangeSexDialog.newInstance().showView(getSupportFragmentManager(), meUserInfo.getSex(),
                        new ChangeSexDialog.OnDialogButtonListener() {
                            @Override
                            public void onClickButton(int sex) {
                                meUserInfo.setSex(sex);
                                setSex();
                                EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.CHANGE_SEX,
                                        new EventData(meUserInfo.getUid(),sex)));
                            }
                        });
                break;
            case R.id.personal_intro_layout:
            case R.id.personal_info_intro:
                // Opens the intro editor in the container over this screen, with back-stack entry
                // true. The edited text comes back through the CHANGE_INTRO event handled in
                // onEvent, not through a callback.
                UserIntroFragment userIntroFragment = UserIntroFragment
                        .invokeFragment(meUserInfo.getUid(), meUserInfo.getSummary());
                AppUtil.replaceFrament_NoAnimation(R.id.container, getSupportFragmentManager(), userIntroFragment, true);
                break;
            case R.id.personal_birthday_layout:
            case R.id.personal_info_birthday:
                // The false flag selects the birthday form of the shared dialog (the address case
                // passes true). It starts from the formatted text on screen. A non-empty result
                // replaces only the TextView; oldBirthday and meUserInfo stay unchanged.
                ChangeBirthdayOrAddressDialog.newInstance().showView(getSupportFragmentManager(), false,
                        personalInfoBirthday.getText().toString(), new ChangeBirthdayOrAddressDialog.OnDialogClickChildCityButtonListener() {
                            @Override
                            public void onClickChildCityButton(String birthday) {
                                if(!TextUtils.isEmpty(birthday)){
                                    personalInfoBirthday.setText(birthday);
                                }
                            }
                        }, new ChangeBirthdayOrAddressDialog.OnDialogCloseButtonListener() {
                            @Override
                            public void onClickCloseButton() {

                            }
                        });
                break;
            case R.id.personal_phone_layout:
            case R.id.personal_info_phone:
                // Mode 6 of RecordSetDialog, seeded with the text currently shown. After
                // updatePhone this is the masked number, not oldPhone. A non-null result only
                // updates the TextView.
                RecordSetDialog.newInstance().showView(getSupportFragmentManager(),
                        6, personalInfoPhone.getText().toString(),
                        null, new RecordSetDialog.OnDialogRightButtonListener() {
                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                if(albumSet != null){
                                    personalInfoPhone.setText(albumSet.getCreateName());
                                }
                            }
                        });
                break;
            case R.id.personal_address_layout:
            case R.id.personal_info_address:
                // The same dialog as for birthday, with true selecting the city form. An empty
                // result leaves the current address in place.
                ChangeBirthdayOrAddressDialog.newInstance().showView(getSupportFragmentManager(), true,
                        personalInfoAddress.getText().toString(), new ChangeBirthdayOrAddressDialog.OnDialogClickChildCityButtonListener() {
                            @Override
                            public void onClickChildCityButton(String city) {
                                if(!TextUtils.isEmpty(city)){
                                    personalInfoAddress.setText(city);
                                }
                            }
                        }, new ChangeBirthdayOrAddressDialog.OnDialogCloseButtonListener() {
                            @Override
                            public void onClickCloseButton() {

                            }
                        });
                break;
        }
    }

    private void changeHeadIcon() {
        // The avatar flow starts here. The crop and compress steps that follow are handled in
        // onActivityResult.
        storageAndCameraTask(3);
    }   

    private void changeBackground() {
        // Unlike the avatar, the background starts through storageTask rather than
        // storageAndCameraTask.
        storageTask(3);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks, crops and captures stop here, so no half-finished image
        // reaches the compress step.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Cases 0 and 1 form the avatar path: pick, then a square crop (1:1, 150x150), then
        // compression. Cases 2 and 3 form the background path. In both compress calls, the second
        // numeric argument (0 here, 1 in case 3) matches the index that onCompressCompleted
        // switches on.
        switch (requestCode) {
            case 0:
                Uri uri;
                // No result intent means the image came from the camera or an earlier crop, whose
                // URI PicChooseUtil keeps itself. An intent with data came from the album picker.
                if(data == null){
                    uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                }else{
                    uri = PicChooseUtil.getUriFromAlbumResultIntent(this,data);
                }
                PicChooseUtil.cropPic(this,uri, 1, 1, 150, 150, 1);
                break;
            case 1:
                Uri headPhotoUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                // The output height keeps the crop's aspect ratio at a width of 150. With a 1:1
                // crop, 150 * 1 / 1 gives 150. Integer division truncates any fraction.
                int outputY = 150 * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                PicChooseUtil.compressPic(this, headPhotoUri, PicChooseUtil.getPathFromCameraOrCropResultIntent(), false,
                        0, 0, 150, outputY);
                break;
            case 2:
                Uri ceCropUri;
                if (data == null) {
                    ceCropUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                } else {
                    ceCropUri = PicChooseUtil.getUriFromAlbumResultIntent(this,data);
                }
                int outputWidth = VivaApplication.config.getWidth();
                // A 360:183 strip is cut at the screen width. For example, a width of 1080 gives
                // 1080 * 183 / 360 = 549. The fixed output of 720x366 is the same ratio, since 720
                // * 183 / 360 = 366.
                int PERSONAL_CECROP_OUTPUT_Y = outputWidth * 183 / 360;
                int CE_CROP_OUTPUT_Y_720 = 366;
                PicChooseUtil.cropPic(this, ceCropUri, outputWidth, PERSONAL_CECROP_OUTPUT_Y, 720,
                        CE_CROP_OUTPUT_Y_720, 3);
                break;
            case 3:
                Uri personalBackgroundUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                // The same ratio is rescaled to a width of 700. With the 360:183 crop this gives
                // 700 * 183 / 360 = 355, with the fraction dropped.
                int personalOutputY = 700 * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                PicChooseUtil.compressPic(this, personalBackgroundUri,
                        PicChooseUtil.getPathFromCameraOrCropResultIntent(), false, 0, 1, 700,
                        personalOutputY);
                break;
        }
    }

    @Override
    public void onCompressCompleted(List<byte[]> bytes, int index) {
        // Index 0 is the avatar, which is uploaded and also saved locally right away, before the
        // upload reply arrives. Index 1 is the background, which is only uploaded. Both callbacks
        // get the first compressed image, so they can cache it under the returned URL.
        switch (index) {
            case 0:
                PicChooseUtil.uploadPic(this, bytes, 0, getHeadPortraitUpLoadFileCallBack(
                        bytes.get(0)));
                saveHeadIconToLocal(bytes.get(0));
                break;
            case 1:
                PicChooseUtil.uploadPic(this, bytes, 1, getUpLoadFileCallBack(bytes.get(0)));
                break;
        }
    }

    /**
     * 保存响应头像到本地
     */
    private void saveHeadIconToLocal(byte[] data) {
        // The file is written into FileUtil's image directory. An IOException is only printed, so
        // the upload already started still proceeds even if the local save fails.
        mHeadIconFile = new File(FileUtil.instance().getImgDir(), FILE_HEAD_ICON_NAME);
        try {
            FileUtil.saveFile(mHeadIconFile, data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private PicChooseUtil.UpLoadFileCallBack getUpLoadFileCallBack(final byte[] bytes) {
        PicChooseUtil.UpLoadFileCallBack upLoadFileCallBack = new PicChooseUtil.UpLoadFileCallBack() {
            @Override
            public void UpLoadFileCallBack(JSONObject obj) {
                if (obj != null) {
                    // A missing or non-numeric code becomes -1, which falls through every branch
                    // below without any message.
                    int code = obj.optInt("code", -1);
                    try {
                        if (code == 0) {
                            // Cached images go to viva5/stet on external storage. Only the parent
                            // directory is created here, with mkdir, so writeBytesToFile must cope
                            // with the stet folder itself.
                            File c = new File(Environment.getExternalStorageDirectory(), "viva5");
                            if (!c.exists()) {
                                c.mkdir();
                            }
                            String picPath = new File(c, "stet").getAbsolutePath();
                            JSONObject data = obj.getJSONObject("data");
                            // getString throws if "data" or "url" is absent. The outer catch then
                            // prints the error and nothing is updated.
                            final String userImage = data.getString("url");
                            if (TextUtils.isEmpty(userImage)) {
                                ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                                return;
                            }
                            // The MD5 of the URL serves as the cache file name, so the same URL
                            // always maps to the same file.
                            String name = MD5Util.getMD5(userImage);
                            ContentValues values = new ContentValues();
                            // The returned URL is stored in the "password" column of the signed-in
                            // user's row. The selection matches on user_id, taken from
                            // Login.getLoginId.
                            values.put("password", userImage);
                            String id = "" + Login.getLoginId(VivaApplication.getAppContext());
                            EditPersonalHomePageInfoActivity.this.getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new
                                    String[]{id});
                            FileUtils.writeBytesToFile(new File(picPath, name), bytes);
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            // The event is posted through a main-looper Handler, so subscribers
                            // run on the main thread whatever thread delivered the upload reply.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.CHANGE_BACKGROUND,
                                            new EventData(meUserInfo.getUid(),userImage)));
                                }
                            });
                        } else if(code == -12 || code == -13){
                            // Codes -12 and -13 are passed on as a login-token failure event
                            // carrying the code. Any other non-zero code is ignored in this
                            // callback.
                            EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.LOGIN_TOKE_FAILE, Integer.valueOf(code)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null reply is treated as a failed upload. The empty UploadFileFial below
                    // shows no message at all.
                    ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                }
            }

            @Override
            public void UploadFileFial() {
            }
        };
        return upLoadFileCallBack;
    }


    /**
     * Mirrors the background callback, with four differences. It reads "headIcon" and writes the
     * user_image column. It also patches the in-memory login user and reloads the round avatar. It
     * shows the error toast for every unexpected code.
     */
    private PicChooseUtil.UpLoadFileCallBack getHeadPortraitUpLoadFileCallBack(final byte[] bytes) {
        PicChooseUtil.UpLoadFileCallBack upLoadFileCallBack = new PicChooseUtil.UpLoadFileCallBack() {
            @Override
            public void UpLoadFileCallBack(JSONObject obj) {
                if (obj != null) {
                    int code = obj.optInt("code", -1);
                    if (code == 0) {
                        try {
                            File c = new File(Environment.getExternalStorageDirectory(), "viva5");
                            if (!c.exists()) {
                                c.mkdir();
                            }
                            String picPath = new File(c, "stet").getAbsolutePath();
                            JSONObject data = obj.getJSONObject("data");
                            final String userImage = data.getString("headIcon");
                            if (TextUtils.isEmpty(userImage)) {
                                ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                                return;
                            }
                            String name = MD5Util.getMD5(userImage);
                            ContentValues values = new ContentValues();
                            values.put("user_image", userImage);
                            String id = "" + Login.getLoginId(VivaApplication.getAppContext());
                            EditPersonalHomePageInfoActivity.this.getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new
                                    String[]{id});
                            // update global user image
                            Login loginUser = VivaApplication.getUser(EditPersonalHomePageInfoActivity.this);
                            // The cached login user is patched as well as the database row, so
                            // code reading VivaApplication.getUser sees the new image without a
                            // reload.
                            if (loginUser != null && loginUser.getmUserInfo() != null) {
                                loginUser.getmUserInfo().setUser_image(userImage);
                            }
                            FileUtils.writeBytesToFile(new File(picPath, name), bytes);
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The avatar is redrawn from the server URL rather than the
                                    // local bytes. Because this runs in the same posted block as
                                    // the event, the view and the event both change on the main
                                    // thread.
                                    GlideUtil.loadCircleImage(EditPersonalHomePageInfoActivity.this, userImage, 1f, R.drawable.me_default_img_login,
                                            personalInfoIcon, null);
                                    EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.CHANGE_HEADER_ICON,
                                            new EventData(meUserInfo.getUid(),userImage)));
                                }
                            });
                            // The optional taskInfo block only matters when its status is 1. Then
                            // a task dialog is posted to the main thread after the avatar update.
                            // A missing status key throws into the catch below.
                            if (data.has("taskInfo")) {
                                JSONObject task = data.getJSONObject("taskInfo");
                                if (task.getInt("status") == 1) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtils.getCommonInstance().showTaskDialog(EditPersonalHomePageInfoActivity.this, getResources().getString(R.string.task_set_image_tips));
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code == -12 || code == -13) {
                        EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.LOGIN_TOKE_FAILE, Integer.valueOf(code)));
                    } else {
                        ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                }
            }

            @Override
            public void UploadFileFial() {
            }
        };
        return upLoadFileCallBack;
    }

    /**
     * Receives events on whatever thread posted them, since no threadMode is set. The views are
     * only touched when the event comes from the main thread.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event){
        if (event == null ){
            return;
        }
        switch (event.getEventId()){
            case VivaEventID.CHANGE_INTRO:
                Object data = event.getData();
                if(data != null && data instanceof EventData){
                    long uid = ((EventData) data).getUid();
                    String introStr = ((EventData) data).getEventStr();
                    // Only events for the user shown on this screen are applied, matched by uid.
                    if(meUserInfo.getUid() == uid){
                        // An empty intro shows the default text but keeps the previous summary in
                        // meUserInfo. Reopening the editor then starts from that old summary.
                        if(!TextUtils.isEmpty(introStr)){
                            meUserInfo.setSummary(introStr);
                            personalInfoIntro.setText(introStr);
                        }else{
                            personalInfoIntro.setText(R.string.personal_info_default_intro_str);
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate. Without it, EventBus would keep this finished
        // activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }




}
