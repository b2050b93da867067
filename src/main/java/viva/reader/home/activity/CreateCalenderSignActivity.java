/*
 * Builds a screen where a logged-in user composes a day-sign contribution from a picture, a short
 * text and an "original" flag, then hands them to CreateCalenderSignPresenter. Tapping the picture
 * area sets up PicChooseUtil and calls storageAndCameraTask(9). Results return through
 * onActivityResult: request 1002 crops and requests 1003, and 1003 compresses the image.
 * Compression ends in onCompressCompleted, which uploads the bytes; the upload callback stores
 * picUrl and shows the image. The shared fields picUrl, isOriginal and the input text decide
 * whether the submit button is enabled. A global layout listener scrolls the form so the bottom
 * bar stays above the soft keyboard.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.DayLabelActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.persenter.CreateCalenderSignPresenter;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.NetworkUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

/**
 * Description://个人中心添加日签
 */

public class CreateCalenderSignActivity extends NewBaseFragmentActivity<CreateCalenderSignPresenter> implements View.OnClickListener,PicChooseUtil.onCompressCompletedListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Character budget for the text: the counter shows MAX_SIZE minus the current length, and
     * turns red once the length reaches MIDDLE_SIZE.
     */
    private static final int MAX_SIZE = 50;
    private static final int MIDDLE_SIZE = 40;
    /**
     * Passed as the size limit to PicChooseUtil.compressPic when a cropped picture comes back.
     */
    private static final int PIC_MAX_SIZE = 1024;

    private ImageView me_title;
    private TextView me_center_title;

    private RelativeLayout addPicLayout;
    private ImageView picShow;
    private EditText inputContent;
    private TextView inputNum;
    private TextView userName;
    private TextView clearContent;
    private CheckBox contributeCB;
    private TextView contributeBtn;

    /**
     * Keyboard-covered height that the last scroll was based on; 0 means the form is not scrolled
     * for the keyboard.
     */
    private int oldHeight;
    private LinearLayout loadingView;
    /**
     * URL returned by the picture upload; submitting and enabling the button both need it
     * non-empty.
     */
    private String picUrl;
    /**
     * 1 when the original checkbox is checked, otherwise 0; sent with the submission.
     */
    private int isOriginal;

    private boolean isDaySignSubmitFragment = false;//标识是否为日签投稿fragment
    private RelativeLayout rlLayout;
    private RelativeLayout container;

    /**
     * Opens the screen only with a network connection and a logged-in user. When not logged in,
     * the login screen opens only if the context is a FragmentActivity. A calling DayLabelActivity
     * is finished after the start.
     */
    public static void invoke(Context context, boolean isDaySignSubmitFragment) {
        if (!NetworkUtil.isNetConnected(context)) {
            ToastUtils.instance().showTextToast(context,
                    R.string.network_not_available);
            return;
        }

        if (!LoginUtil.isLogin(context)) {
            if(context instanceof FragmentActivity){
                UserLoginActivityNew.invoke((FragmentActivity)context);
            }
            return;
        }

        Intent intent = new Intent(context, CreateCalenderSignActivity.class);
        intent.putExtra("isDaySignSubmitFragment",isDaySignSubmitFragment);
        context.startActivity(intent);
        if(context instanceof DayLabelActivity){
            ((DayLabelActivity)context).finish();
        }
    }

    @Override
    protected CreateCalenderSignPresenter getPresenter() {
        return new CreateCalenderSignPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_calender_sign);
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            isDaySignSubmitFragment = intent.getBooleanExtra("isDaySignSubmitFragment",false);
        }
    }

    private void initView() {
        rlLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        container = (RelativeLayout) findViewById(R.id.container);
        // Runs on every layout pass and works out how much of the window the keyboard covers, but
        // only reacts while the text field has focus and the covered height has changed.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //判断窗口可见区域大小
                View view = getWindow().getDecorView();
                view.getWindowVisibleDisplayFrame(r);
                // Adding the navigation bar height keeps it out of heightDiff. Example: screen
                // 1920, visible bottom 1000, bar 120 gives height 1120 and heightDiff 800, which
                // is over 100, so the keyboard counts as shown.
                int height = r.bottom + getNavigationBarHeight(CreateCalenderSignActivity.this);
                //获取屏幕的高度
                int screenHeight = view.getHeight();
                //计算出被键盘遮挡的高度
                int heightDiff = screenHeight - height;
                //触发条件
                if (inputContent.hasFocus() && oldHeight != heightDiff) {
                    // A drop of more than 100 from a previously applied height counts as the
                    // keyboard closing, so the scroll and focus are reset.
                    if (oldHeight != 0 && oldHeight - heightDiff > 100) {
                        //隐藏键盘时滑回原位置
                        container.scrollTo(0, 0);
                        inputContent.clearFocus();
                        oldHeight = 0;
                    } else if (heightDiff > 100) {
                        int[] location = new int[2];
                        rlLayout.getLocationOnScreen(location);
                        // Distance by which the bottom of rlLayout reaches below the keyboard top.
                        // Example: rlLayout at y 1200 with height 150, and 1920 - 800 - 120 =
                        // 1000, gives a scroll of 350.
                        int a = location[1] + rlLayout.getHeight() - (screenHeight - heightDiff - getNavigationBarHeight(CreateCalenderSignActivity.this));
                        container.scrollTo(0, a);
                        oldHeight = heightDiff;
                    }
                }
            }
        });

        me_title = (ImageView) findViewById(R.id.me_title);
        me_center_title = (TextView) findViewById(R.id.me_center_title);
        me_center_title.setText(getString(R.string.calender_sign_contribute_str));
        me_title.setOnClickListener(this);
        addPicLayout = (RelativeLayout) findViewById(R.id.ll_add_pic);
        int width = VivaApplication.config.getWidth();
        // Picture area height is five sixths of the width, e.g. 720 gives 600, the same 720:600
        // ratio used for cropping.
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,width * 5 / 6);
        addPicLayout.setLayoutParams(llParams);
        addPicLayout.setOnClickListener(this);
        picShow = (ImageView) findViewById(R.id.pic_show);
        inputContent = (EditText) findViewById(R.id.input_content);
        inputContent.addTextChangedListener(mTextWatcher);
        inputNum = (TextView) findViewById(R.id.input_num);
        userName = (TextView) findViewById(R.id.user_name);
        userName.setText("畅读会员：" + VivaApplication.getUser(this).getmUserInfo().getNickName());
        clearContent = (TextView) findViewById(R.id.clear_content);
        contributeCB = (CheckBox) findViewById(R.id.original_cb);
        clearContent.setOnClickListener(this);
        contributeCB.setOnCheckedChangeListener(this);
        contributeBtn = (TextView) findViewById(R.id.contribute_btn);
        // Stays disabled until submitIsClick sees both a picture URL and non-blank text.
        contributeBtn.setEnabled(false);
        contributeBtn.setOnClickListener(this);
        loadingView = (LinearLayout) findViewById(R.id.loading);
    }

    /**
     * Checks only that the system bool resource config_showNavigationBar exists, not its value. If
     * it exists, returns the system navigation_bar_height in pixels; otherwise returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier(
                "config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            int id = context.getResources().getIdentifier(
                    "navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(id);
        } else {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its data when the screen is destroyed.
        if (mPresenter != null) {
            mPresenter.clearData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
                finish();
                break;
            case R.id.ll_add_pic:
                addPic();
                break;
            case R.id.clear_content:
                inputContent.setText("");
                break;
            case R.id.contribute_btn://投稿
                // Sends the untrimmed text along with the current picUrl and isOriginal; the
                // outcome comes back through submitResult.
                mPresenter.submit(picUrl,inputContent.getText().toString(),isOriginal);
                break;
        }
    }

    /**
     * 投稿结果回调
     */
    public void submitResult(boolean isOK,String message){
        // Shows a toast on every result, and uses a fixed failure text whenever the message is
        // empty.
        if(StringUtil.isEmpty(message)){
            ToastUtils.instance().showTextToast("投稿失败");
        }else{
            ToastUtils.instance().showTextToast(message);
        }
        if(isOK){
            // Unless opened from the day-sign submit fragment, opens CalenderSignContainerActivity
            // with 1 before closing.
            if(!isDaySignSubmitFragment){
                CalenderSignContainerActivity.invoke(this,1);
            }
            finish();
        }
    }

    private void addPic() {
        // Sets a crop aspect of 720:600, which is 6:5, and a target size of 700x583, close to the
        // same ratio (700 × 600 / 720 ≈ 583). The "calenderSign" type routes the chosen picture to
        // cropping in onActivityResult.
        PicChooseUtil.setAspectX(720);
        PicChooseUtil.setAspectY(600);
        PicChooseUtil.setReqWidth(700);
        PicChooseUtil.setReqHeight(583);
        PicChooseUtil.setPicType("calenderSign");
        storageAndCameraTask(9);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Picture chosen: only the "calenderSign" type is cropped, using the stored aspect,
            // and the crop result returns as 1003.
            case 1002:
                if (resultCode == CreateCalenderSignActivity.this.RESULT_OK) {
                    Uri uri = PicChooseUtil.getUriFromChoosePicResultIntent(this, data);
                    switch (PicChooseUtil.getPicType()) {
                        case "calenderSign":
                            PicChooseUtil.cropPic(CreateCalenderSignActivity.this, uri, PicChooseUtil.getAspectX(),
                                    PicChooseUtil.getAspectY(), 0, 0,
                                    1003);
                            break;
                    }
                }
                break;
            // Crop finished: shows the loading view and compresses to the stored target size; the
            // result arrives in onCompressCompleted.
            case 1003:
                if (resultCode == CreateCalenderSignActivity.this.RESULT_OK) {
                    Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    });
                    PicChooseUtil.compressPic(this, uri,
                            PicChooseUtil.getPathFromCameraOrCropResultIntent(), true, PIC_MAX_SIZE, 2, PicChooseUtil.getReqWidth(), PicChooseUtil.getReqHeight());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompressCompleted(List<byte[]> list, int compressType) {
        // Uploads the compressed bytes; the callback below handles the response.
        PicChooseUtil.uploadPic(this, list, compressType, getUpLoadFileCallBack());
    }

    /**
     * 上传图片后加载返回的图片地址
     */
    private PicChooseUtil.UpLoadFileCallBack getUpLoadFileCallBack() {
        return new PicChooseUtil.UpLoadFileCallBack() {

            @Override
            public void UpLoadFileCallBack(JSONObject result) {
                if (result != null) {
                    // Code "0" means success, with the URLs in the "data" array. Each loop pass
                    // overwrites picUrl, so the last entry wins. Each posted runnable reads the
                    // field when it runs, not the value from its own pass.
                    if ("0".equals(result.optString("code"))) {
                        JSONArray jsonUrls = result.optJSONArray("data");
                        if (jsonUrls != null) {
                            for (int i = 0; i < jsonUrls.length(); i++){
                                picUrl = jsonUrls.optString(i);
                                VivaLog.w("TAG", "给h5传的url：" + picUrl);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!StringUtil.isEmpty(picUrl)){
                                            loadPic(picUrl);
                                        }
                                        hiddenLoading();
                                    }
                                });
                            }
                        }
                        // Temporary picture files are deleted only when the response code is "0".
                        PicChooseUtil.deletePicTempFile();
                    } else {
                        hiddenLoading();
                        PicChooseUtil.showTipMessage(CreateCalenderSignActivity.this, R.string.record_set_upload_failed);
                    }
                } else {
                    hiddenLoading();
                    PicChooseUtil.showTipMessage(CreateCalenderSignActivity.this, R.string.record_set_upload_failed);
                }
            }

            @Override
            public void UploadFileFial() {
                hiddenLoading();
                PicChooseUtil.showTipMessage(CreateCalenderSignActivity.this, R.string.record_set_upload_failed);
            }

        };

    }

    public void hiddenLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sizes the preview to the screen width and five sixths of it in height, then loads the image
     * with img_match as the placeholder. It then re-checks the submit button, since picUrl is now
     * set.
     */
    private void loadPic(String picUrl) {
        int width = ScreenUtil.getScreenWidth(this);
        int height = width * 5 / 6;
        RelativeLayout.LayoutParams bigLayoutParams = (RelativeLayout.LayoutParams) picShow.getLayoutParams();
        bigLayoutParams.height = height;
        bigLayoutParams.width = width;
        picShow.setLayoutParams(bigLayoutParams);
        GlideUtil.loadRoundedCornersTransformationImage(CreateCalenderSignActivity.this,picUrl, R.drawable.img_match,width,height,picShow,0);
        submitIsClick();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            isOriginal = 1;
        }else {
            isOriginal = 0;
        }
    }

    /**
     * onTextChanged updates the remaining-character counter, and afterTextChanged re-evaluates the
     * submit button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = inputContent.getText();
            int len = 0;
            if (editable != null) {
                len = editable.length();
            }

            // Example: length 45 shows 5 in red, length 30 shows 20 in the normal color, and
            // length 51 leaves the counter as it was.
            if (len <= MAX_SIZE) {
                inputNum.setText("" + (MAX_SIZE - len));
                if(len >= MIDDLE_SIZE){
                    inputNum.setTextColor(getResources().getColor(R.color.color_dc1212));
                }else{
                    inputNum.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            submitIsClick();
        }
    };

    /**
     * Enables submission only with both an uploaded picture and text that is not empty after
     * trimming, so text made only of spaces keeps the button disabled.
     */
    public void submitIsClick() {
        if(StringUtil.isEmpty(picUrl) || StringUtil.isEmpty(inputContent.getText().toString().trim())){
            contributeBtn.setEnabled(false);
        }else{
            contributeBtn.setEnabled(true);
        }
    }

}
