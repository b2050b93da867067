/*
 * Screen for writing a topic with a title, body, anonymity flag and up to nine pictures, used in
 * three modes: creating a new topic, editing an existing one when a topic id arrives in the
 * intent, or recommending content when a TopicBean arrives under FROM_ACTIVITY. In edit mode
 * getTopicDetail fetches the topic on a worker thread and parseDetailJson fills the form back on
 * the main thread. Picked image paths collect in list, which AddImageAdapter shows and loadImg
 * passes to the picker. Submitting goes through checkInput, the login check, then
 * commitMsgToServer, which hands a fresh TopicBean and the shared handler to UploadImgUtils;
 * handler messages then resize the grid or show the outcome.
 */
package viva.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.adapter.AddImageAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.TopicBean;
import viva.reader.home.TopicActivity;
import viva.reader.meta.topicfeed.TopicModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5Util;
import viva.reader.util.UploadImgUtils;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

public class CreateTopicActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private GridView gv;
    /**
     * Image paths in display order; entries may be local files, network URLs from an edited topic,
     * or the "add_icon" marker, which getList strips before the list goes to the picker.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private AddImageAdapter adapter;
    private Button back;
    private TextView textViewTitle;
    private EditText title;
    private EditText content;
    private CheckBox anonymityState;
    private ImageView addImg;
    private RelativeLayout succeedTips;
    private TextView topicCommit;
    /**
     * 1 marks the topic anonymous, 0 not; checkInput resets it from the checkbox just before each
     * submit, so the value loaded by parseDetailJson only decides the initial checkbox state.
     */
    private int permissionStatus = 1;
    public static final int REFLUSH = 110;
    public int fromWhere = 1;
    private RelativeLayout mProgressLoading;
    private RelativeLayout mLoadFail;
    private ScrollView svContentPart;
    /**
     * Created only when a topic id is present, so non-null means edit mode; commitMsgToServer
     * reads the topic type from it.
     */
    private TopicModel modiModel;
    private boolean isNewTopic = true;
    private String mTopicId;
    public static final String TOPIC_ID = "topic_id";

    /**
     * Non-null only in recommend mode; its presence changes the header, the commit button's
     * enabled state and the network check, and its target fields are copied into the submitted
     * bean.
     */
    private TopicBean topicBean;

    public static final String FROM_ACTIVITY = "from_activiy";

    /**
     * The same handler is given to AddImageAdapter and UploadImgUtils. Case 200 shows the success
     * panel and switches the commit label to the finish text, which back and commit later test to
     * decide whether to leave without the confirm dialog.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REFLUSH:
                    resetGridViewHeight();
                    break;
                case 200:
                    succeedTips.setVisibility(View.VISIBLE);
                    topicCommit.setText(R.string.create_topic_for_finish);
                    // textViewTitle is assigned only in recommend mode, exactly when topicBean is
                    // non-null, so this guard also keeps it from being null.
                    if(topicBean != null){
                        textViewTitle.setText("");
                    }
                    // Lets callers that used startForResult know the submit went through.
                    setResult(RESULT_OK);
                    break;
                case -1605:
                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                    break;
                case 404:
                    ToastUtils.instance().showTextToast("提交失败，请重新提交！");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super so the screen opens without a transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_topic_fragment_layout);
        initView();
        initAdapter();
        initListener();
        isNewTopic = true;
        mTopicId = getIntent().getStringExtra(TOPIC_ID);
        topicBean = (TopicBean) getIntent().getSerializableExtra(FROM_ACTIVITY);
        if(topicBean != null){
            // In recommend mode the header title view becomes a clickable text button placed right
            // of back, sharing back's handling in onClick, and commit starts disabled until the
            // title gets text.
            textViewTitle = (TextView) findViewById(R.id.title);
            textViewTitle.setText("取消推荐");
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text101));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF,back.getId());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewTitle.setLayoutParams(layoutParams);
            textViewTitle.setOnClickListener(this);
            topicCommit.setText("推荐");
            topicCommit.setEnabled(false);
            topicCommit.setTextColor(getResources().getColor(R.color.color_999999));

        }
        // A topic id means editing: isNewTopic tells UploadImgUtils to update instead of create,
        // and the form is filled from the server.
        if (!TextUtils.isEmpty(mTopicId)){
            isNewTopic = false;
            modiModel = new TopicModel();
            getTopicDetail();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: after a successful submit the commit label equals the finish
        // text and the screen closes, otherwise the discard dialog asks first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))){
                finish();
                return true;
            }
            confirmDialog(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initAdapter() {
        adapter = new AddImageAdapter(list, this, handler);
        gv.setAdapter(adapter);
        // A transparent selector hides the grid's pressed highlight.
        gv.setSelector(new ColorDrawable(0));
    }

    private void initListener(){
        back.setOnClickListener(this);
        topicCommit.setOnClickListener(this);
        addImg.setOnClickListener(this);
        findViewById(R.id.create_topic_add_img_txt).setOnClickListener(this);
        anonymityState.setOnCheckedChangeListener(this);
        findViewById(R.id.create_topic_for_anonymity_tx).setOnClickListener(this);
    }

    private void initView(){
        gv = (GridView) findViewById(R.id.create_topic_add_img_gv);
        back = (Button) findViewById(R.id.create_topic_top_bar_left);
        title = (EditText) findViewById(R.id.create_topic_input_title);
        title.addTextChangedListener(new TextWatcher() {
            private int start = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores where the edit began so afterTextChanged knows where a typed newline
                // landed.
                this.start = start;
                if(topicBean!=null){
                    // Enablement follows the latest edit only: an insertion (count above 0)
                    // enables commit, a deletion (count 0) disables it even if text remains.
                    if(count == 0){
                        topicCommit.setEnabled(false);
                        topicCommit.setTextColor(getResources().getColor(R.color.color_999999));
                    }else{
                        topicCommit.setEnabled(true);
                        topicCommit.setTextColor(getResources().getColor(R.color.color_666666));
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable str) {
                // Strips a newline typed into the title to keep it one line. Example: Enter at
                // offset 3 in "abcd" gives "abc\nd", start 3 is below 4, so the char at 3 is
                // removed; Enter at the end of "abc" gives "abc\n", start 3 is not below 3, so the
                // last char is removed.
                if (str.length() > 0){
                    if(start < str.length() - 1){
                        if (str.charAt(start) == '\n') {
                            str.delete(start, start + 1);
                        }
                    }else{
                        if (str.charAt(str.length() - 1) == '\n') {
                            str.delete(str.length() - 1, str.length());
                        }
                    }
                }
            }
        });
        content = (EditText) findViewById(R.id.create_topic_content_inputs);
        anonymityState = (CheckBox) findViewById(R.id.create_topic_anonymity_check);
        addImg = (ImageView) findViewById(R.id.create_topic_add_img);
        succeedTips = (RelativeLayout) findViewById(R.id.submit_topic_succeed_rl);
        topicCommit = (TextView) findViewById(R.id.topic_commit_tv);
        mProgressLoading = (RelativeLayout) findViewById(R.id.progress_container);
        mProgressLoading.setVisibility(View.GONE);
        mLoadFail = (RelativeLayout) findViewById(R.id.failed_load_refresh_rl);
        mLoadFail.setVisibility(View.GONE);
        svContentPart = (ScrollView) findViewById(R.id.message_center_part);

    }

    /**
     * Starts the screen in create mode, or in edit mode when topicId is not empty; the bundle
     * travels under its own extra key.
     */
    public static void invoke(Context context, String topicId, Bundle bundle){
        Intent intent = new Intent(context, CreateTopicActivity.class);
        if(bundle!=null){
            intent.putExtra("creae_topic_bundle", bundle);
        }
        if(!TextUtils.isEmpty(topicId)){
            intent.putExtra(TOPIC_ID, topicId);
        }
        context.startActivity(intent);
    }

    /**
     * Starts recommend mode for a result: request code 200 from four caller types, 210 from
     * RecordSetActivity; any other context starts nothing.
     */
    public static void startForResult(Context context,TopicBean bean){
        Intent intent = new Intent(context, CreateTopicActivity.class);
        intent.putExtra(FROM_ACTIVITY, bean);
        if(context instanceof TopicActivity){
            ((TopicActivity) context).startActivityForResult(intent, 200);
        }else if(context instanceof ArticleActivity){
            ((ArticleActivity) context).startActivityForResult(intent, 200);
        }else if(context instanceof PictureActivity){
            ((PictureActivity)context).startActivityForResult(intent,200);
        }else if(context instanceof ReflashListActivity){
            ((ReflashListActivity)context).startActivityForResult(intent, 200);
        }else if(context instanceof RecordSetActivity){
            ((RecordSetActivity)context).startActivityForResult(intent, 210);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    // 重新设置GridView的高度
    private void resetGridViewHeight() {
        // Grid height steps with the picture count and screen width: none gives 0, one to five
        // gives 15% of the width, six or more 22%. On a 1080 px wide screen that is 162 px, then
        // 237.6 rounded to 238 px.
        if (list.size() < 1) {
            gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        } else if (list.size() > 0 && list.size() < 6) {
            int height = (int)Math.round(VivaApplication.config.getWidth() * 0.15);
            gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        } else if ( list.size() > 5) {
            int height = (int)Math.round(VivaApplication.config.getWidth() * 0.22);
            gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    @Override
    protected void onResume() {
        // Re-run each time the screen comes back so the grid height matches the current list.
        resetGridViewHeight();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // R.id.title is clickable only in recommend mode and acts as back.
            case R.id.title:
            case R.id.create_topic_top_bar_left:
                if(topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))){
                    finish();
                    return;
                }
                confirmDialog(false);
                break;
            case R.id.topic_commit_tv:
                if(topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))){
                    finish();
                    return;
                }
                // The keyboard is closed on both fields before submitting; recommend mode also
                // checks the network first and stops with a toast when offline.
                hideKeyboard(title);
                hideKeyboard(content);
                if(topicBean != null){
                    if (!NetworkUtil.isNetConnected(this)) {
                        ToastUtils.instance().showTextToast(this,getResources().getString(R.string.network_not_available));
                        return;
                    }
                }
                commit();
                break;
            case R.id.create_topic_add_img:
            case R.id.create_topic_add_img_txt:
                loadImg();
                break;
            // Flips the checkbox by hand; checkInput reads its state at submit time.
            case R.id.create_topic_anonymity_check:
                if(anonymityState.isChecked()){
                    anonymityState.setChecked(false);
                }else{
                    anonymityState.setChecked(true);
                }
                break;
        }
    }

    private void commit(){
        // Input is validated first; when not logged in the login screen opens and the form is
        // kept, so commit must be pressed again afterwards.
        if(checkInput()){
            if (VivaApplication.config.isLogin()) {
                commitMsgToServer();
            } else {
                UserLoginActivityNew.invoke(this);
            }
        }
    }

    private void commitMsgToServer(){
        // A new bean is built on each submit; topicId is null for a new topic, and the type is
        // carried only in edit mode, where modiModel exists.
        TopicBean topicBeen = new TopicBean();
        topicBeen.permissionState = permissionStatus;
        topicBeen.title = title.getText().toString();
        topicBeen.content = content.getText().toString();
        topicBeen.picList = getFinalList();
        topicBeen.topicId = mTopicId;
        if (modiModel!=null){
            topicBeen.type = modiModel.getTopicType();
        }
        if(topicBean !=null){
            topicBeen.objId = topicBean.objId;
            topicBeen.objAction  = topicBean.objAction;
            topicBeen.accessId = topicBean.accessId;
            topicBeen.channeIno = topicBean.channeIno;
            topicBeen.platform = topicBean.platform;
        }
        // isNewTopic selects create versus edit in the upload helper, which reports back through
        // handler.
        new UploadImgUtils(this, handler, topicBeen, isNewTopic).uploadImg();
    }

    private boolean checkInput(){
        // Only the title is required; the body and pictures may be empty.
        if(TextUtils.isEmpty(title.getText().toString()) || title.length() <1){
            ToastUtils.instance().showTextToast("话题不能缺少标题哦！");
            return false;
        }
        if(anonymityState.isChecked()){
            permissionStatus = 1;
        }else{
            permissionStatus = 0;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12306 is the request code loadImg uses for the picker.
        switch (requestCode) {
            case 12306:
                getResultData(data);
                // Scrolls to the bottom so the newly added pictures are in view.
                svContentPart.fullScroll(View.FOCUS_DOWN);
                break;
            default:
                break;
        }
    }

    // 获取回调数据
    private void getResultData(Intent data) {
        parseData(data);
        adapter.resetAdapter();
    }

    private void parseData(Intent data) {
        // Picked paths are appended to list and the shared path list in the app config is cleared
        // once consumed; a null result or one without the extra changes nothing.
        if (null != data && data.hasExtra("photo_list")) {
            list.addAll(data.getStringArrayListExtra("photo_list"));
            VivaApplication.config.mPhotoPathList.clear();
        }
    }

    boolean isAnonymity = false;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.create_topic_anonymity_check:
                isAnonymity = isChecked;
                break;
            default:
                break;
        }
    }

    /**
     * Removes "add_icon" markers from list in place and returns that same field, not a copy.
     */
    public ArrayList<String> getList(){
        for(int i=0;i<list.size();i++){
            if("add_icon".equals(list.get(i))){
                list.remove(i);
            }
        }
        return list;
    }

    public ArrayList<String> getFinalList() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i);
            // Empty paths are skipped; a network URL is replaced by the cached file in the image
            // directory named by the URL's MD5 hash.
            if (!TextUtils.isEmpty(path)) {
				/*
				 * 将网络路径转换为文件路径
				 */
                if (URLUtil.isNetworkUrl(path)) {
                    path = FileUtil.instance().getImgDir() + File.separator+ MD5Util.getMD5(path);
                }
                result.add(path);
            }
        }
        return result;
    }

    /**
     * 加载本地图片
     */
    public void loadImg() {
        // Nine pictures is the cap: with more than eight entries and a real path at index 8, list
        // already holds nine, so only a toast shows.
        if(list.size()>8&&!"add_icon".equals(list.get(8))){
            ToastUtils.instance().showMaxSelectCount(9);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(CreateTopicActivity.this, LoadImgActivity.class);
        intent.putExtra("max_pick_num", 9);
        // The current paths, minus the marker, go to the picker together with the cap.
        intent.putStringArrayListExtra("photo_list", getList());
        startActivityForResult(intent, 12306);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }





    private Dialog backDialog;
    /**
     * backable true is the edit-error case from parseDetailJson: the cancel button is hidden, the
     * text changes and the dialog can't be dismissed, leaving only the button that closes the
     * screen.
     */
    private void confirmDialog(boolean backable){
        backDialog = new Dialog(this, R.style.person_info_dialog);
        backDialog.setContentView(R.layout.topic_back_dialog);
        TextView titleTv = (TextView) backDialog.findViewById(R.id.me_person_name_title);
        if(topicBean !=null){
            titleTv.setText(getResources().getString(R.string.topic_cancle_tuijian));
        }
        WindowManager.LayoutParams lp = backDialog.getWindow().getAttributes();
        // Makes the dialog the screen width minus 10 px.
        lp.width = VivaApplication.config.getWidth()-10;
        backDialog.getWindow().setAttributes(lp);
        if (backable) {
            backDialog.findViewById(R.id.me_nickname_cancel).setVisibility(View.GONE);
            TextView text = (TextView) backDialog.findViewById(R.id.me_person_name_title);
            text.setText(R.string.topic_edit_error_state);
            backDialog.setCancelable(false);
        }
        backDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field after dismiss lets the next back press build a fresh dialog.
                if (backDialog != null) {
                    backDialog.dismiss();
                    backDialog = null;
                }
            }
        });
        backDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backDialog.show();
    }


    private void hideKeyboard(EditText editText){
        editText.clearFocus();
        AndroidUtil.hideSoftInput(this, editText);
    }


    /**
     * Shows the loader, hides the error view, builds the detail URL from the host, the public
     * params and topicid, and sends it off the main thread: an answer with code 0 goes to
     * parseDetailJson, anything else to onError.
     */
    private void getTopicDetail(){
        mProgressLoading.setVisibility(View.VISIBLE);
        this.mLoadFail.setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        sb.append(HttpAddressUtil.instance().getHostUrl("topic/get.json?", false));
        String query = DataUtil.buildPublicParams(this, null, false);
        sb.append(query);
        sb.append("&topicid=").append(mTopicId);
        final String url = sb.toString();
        sb.setLength(0);
        VivaLog.d("info", "getCategory---url"+url);
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.getGetData1(CreateTopicActivity.this, url, null, false);
                if (json != null && json.optInt("code", -1) == 0) {
                    parseDetailJson(json.toString());
                } else {
                    onError();
                }
            }
        });
    }

    private void parseDetailJson(final String json){
        // Called on the worker thread from getTopicDetail, so all view work is posted to the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mLoadFail.setVisibility(View.GONE);
                    mProgressLoading.setVisibility(View.GONE);
                    JSONObject data = new JSONObject(json);
                    JSONObject topic = data.getJSONObject("data").getJSONObject("topic");
                    String title = topic.optString("title");
                    String content = topic.optString("content");
                    int type =  topic.optInt("type");
                    permissionStatus = topic.optInt("isAnonymous");
                    JSONArray imgsJsonArray;
                    // Only status 2 is editable; any other status shows the blocking dialog and
                    // the form stays empty.
                    if(topic.optInt("status")==2){
                        imgsJsonArray = topic.optJSONArray("imgs");
                    }else{
                        confirmDialog(true);
                        return;
                    }
                    // Server image URLs are appended to list; getFinalList later maps them to
                    // cached local files.
                    for (int i = 0;imgsJsonArray != null && i<imgsJsonArray.length();i++){
                        String imgPath = imgsJsonArray.get(i).toString();
                        list.add(imgPath);
                    }
                    modiModel.setTitle(title);
                    modiModel.setContent(content);
                    modiModel.setImgList(list);
                    modiModel.setTopicType(type);
                    modiModel.setTopicIsAnonymous(permissionStatus);
                    adapter.resetAdapter();

                    CreateTopicActivity.this.title.setText(modiModel.getTitle());
                    CreateTopicActivity.this.content.setText(modiModel.getContent());
                    // The checkbox is cleared, then set only for isAnonymous 1, so any other value
                    // shows as not anonymous.
                    CreateTopicActivity.this.anonymityState.setChecked(false);
                    if(permissionStatus == 1){
                        CreateTopicActivity.this.anonymityState.setChecked(true);
                    }
                }catch (Exception e){
                    // A malformed answer is only logged; the loader is already hidden by then.
                    e.printStackTrace();
                }
            }
        });
    }



    private void onError(){
        // Also called from the worker thread, so switching to the failure view is posted to the
        // main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                mProgressLoading.setVisibility(View.GONE);
                mLoadFail.setVisibility(View.VISIBLE);
            }
        });
    }




}
