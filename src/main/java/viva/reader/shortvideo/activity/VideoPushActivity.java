/*
 * Publishing screen for a recorded video: the user enters a title and/or description, the video is
 * uploaded with TXUGCPublish, and the result is reported through the presenter. invoke packs the
 * file paths, type, model id and lesson id into the Intent; onCreate reads them and shapes hints
 * and layout by videotype. Commit validates the input, getSign shows a cancellable loading dialog
 * and asks the presenter for a signature, and setSign then starts publish. The upload listener
 * routes a successful result to a presenter call chosen by videotype, and uploadVideMsgSuccess
 * closes the screen. videotype is shared state that drives hints, layout, validation and routing,
 * while isCancelPublish and loadingDialogFragment coordinate cancellation.
 */
package viva.reader.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.meta.Login;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.VideoRecordConfig;
import viva.reader.shortvideo.presenter.VideoPushPresenter;
import viva.reader.shortvideo.utils.TXUGCPublish;
import viva.reader.shortvideo.utils.TXUGCPublishTypeDef;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class VideoPushActivity extends NewBaseFragmentActivity<VideoPushPresenter> implements View.OnClickListener{

  private ImageView video_push_img;
  private EditText video_push_edit;
  private EditText video_push_phb_edit;
  private TextView video_push_text;
  private int videotype;
  private String mVideoPath;
  private String mCoverImagePath;
  /**
   * Caps video_push_edit through a LengthFilter. The counter view shows the characters left under
   * this limit.
   */
  private int MAX_SIZE = 30;
  private TXUGCPublish mTXugcPublish;
  /**
   * Filled by setSign and copied into the publish param, so publish must run after a signature has
   * arrived.
   */
  private String signature;
  /**
   * Set true when the user dismisses the loading dialog and reset on each getSign. While it is
   * true, progress updates and completion results are ignored.
   */
  private boolean isCancelPublish;
  /**
   * Captured in publish before the upload starts, so the completion uses the title as it was at
   * commit time.
   */
  private String mTitleStr;
  private LoadingDialogFragment loadingDialogFragment;
  /**
   * Read once in initData and may be null. Only its duration is used, divided by 1000 with integer
   * division, so 15500 becomes 15.
   */
  private TXVideoEditConstants.TXVideoInfo info;
  private String modelid;
  private TextView hint;
  private TextView diplayName;
  /**
   * Come from LoginUtil for class-product types and type 7, or from the background database lookup
   * for competition types. Both are null-guarded wherever they are formatted.
   */
  private String userName,cateoryName;
  /**
   * builder1 mirrors video_push_edit (kept only for type 2) and builder2 mirrors
   * video_push_phb_edit. Each text watcher passes the other builder's latest text, so the display
   * name always combines both fields.
   */
  private StringBuilder builder1,builder2;
  private long lessonId;
  @Override protected VideoPushPresenter getPresenter() {
    return new VideoPushPresenter(this);
  }

  /**
   * Binds views and wires listeners. It must run before initData, which sets hints and watchers on
   * these views.
   */
  private void initview() {
    video_push_img = (ImageView) findViewById(R.id.video_push_img);
    video_push_edit = (EditText) findViewById(R.id.video_push_edit);
    TextView video_push_commit = (TextView) findViewById(R.id.video_push_commit);
    video_push_phb_edit = (EditText) findViewById(R.id.video_push_phb_edit);
    video_push_text = (TextView) findViewById(R.id.video_push_text);
    hint = (TextView) findViewById(R.id.video_push_complete_displayname_hint);
    diplayName = (TextView) findViewById(R.id.video_push_complete_displayname);
    String head = "发布";
    ((TextView) findViewById(R.id.me_center_title)).setText(head);
    ((ImageView) findViewById(R.id.me_title)).setOnClickListener(this);
    video_push_commit.setOnClickListener(this);
    video_push_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_SIZE) });
    video_push_edit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = video_push_edit.getText();
        // The LengthFilter keeps the text at or below MAX_SIZE, so 12 typed characters show 18
        // remaining.
        int len = editable != null ? editable.toString().length() : 0;

        if (len <= MAX_SIZE) {
          video_push_text.setText(String.valueOf(MAX_SIZE - len));
        }
        // Only type 2 uses the description text as the name part of the display label.
        if(videotype==2){
          if(builder1==null) builder1 = new StringBuilder();
          builder1.setLength(0);
          builder1.append(s);
          setDiplayNameData(builder2==null?"":builder2.toString(),builder1.toString(),false);
        }
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  protected void setStatusbarPaddingTop() {

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_push);
    // Order matters: views first, then initData sets videotype, which the branches below need.
    initview();
    initData();
    if(VideoRecordConfig.isCompetionVideoType(videotype)){
      initPhbView();
    }else if(VideoRecordConfig.isClassProductType(videotype)||videotype==7){
      // userName must be set before initPhbView, because its setDiplayNameData call formats with
      // it.
      userName = LoginUtil.getUserName();
      initPhbView();
    }
    // Seeds the counter with the full limit, since the watcher only fires on later edits.
    String maxS = String.valueOf(MAX_SIZE);
    video_push_text.setText(maxS);
  }

  /**
   * Resizes the form for title-based types. Margins are raw pixels, and 44 on each side gives the
   * width minus 88. On a 1080-wide screen the image is 992 wide and 992*279/497 = 556 high.
   */
  private void initPhbView() {
    // isQueryData true triggers the database lookup of user name and category for competition
    // types.
    setDiplayNameData("","",true);
    hint.setVisibility(View.VISIBLE);
    diplayName.setVisibility(View.VISIBLE);
    RelativeLayout videoPushView = findViewById(R.id.video_push_layout);
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoPushView.getLayoutParams();
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.setMargins(44,30,44,30);
    videoPushView.setLayoutParams(layoutParams);
    RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) video_push_img.getLayoutParams();
    mainLayoutParams.width = VivaApplication.config.getWidth()-88;
    mainLayoutParams.height = mainLayoutParams.width*279 / 497;
    mainLayoutParams.setMargins(0,0,0,90);
    video_push_img.setLayoutParams(mainLayoutParams);
    RelativeLayout.LayoutParams phbEditParams = (RelativeLayout.LayoutParams) video_push_phb_edit.getLayoutParams();
    phbEditParams.width = VivaApplication.config.getWidth()-88;
    // Keeps the 497-based ratio, so 992 wide gives 992*72/497 = 143 high.
    phbEditParams.height = phbEditParams.width*72 / 497;
    phbEditParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    phbEditParams.addRule(RelativeLayout.BELOW,R.id.video_push_complete_displayname);
    phbEditParams.setMargins(0,44,0,0);
    video_push_phb_edit.setLayoutParams(phbEditParams);

    // Types that use only a title hide the description field and its counter. The others move it
    // below the title field, 992*147/497 = 293 high for a 1080 screen.
    if(!VideoRecordConfig.isSgleOrXgzCompetitionType(videotype)&&!VideoRecordConfig.isClassType(videotype)){
      RelativeLayout.LayoutParams videoEditParams = new RelativeLayout.LayoutParams(VivaApplication.config.getWidth()-88,(VivaApplication.config.getWidth()-88)*147/497);
      videoEditParams.addRule(RelativeLayout.BELOW,R.id.video_push_phb_edit);
      videoEditParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      videoEditParams.setMargins(0,44,0,0);
      video_push_edit.setLayoutParams(videoEditParams);
      RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) video_push_text.getLayoutParams();
      textParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.video_push_edit);
      textParams.addRule(RelativeLayout.ALIGN_RIGHT,R.id.video_push_edit);
      textParams.setMargins(0,0,AndroidUtil.dip2px(this,24),30);
      video_push_text.setLayoutParams(textParams);
      video_push_text.setTextSize(11.333f);
    }else{
      video_push_edit.setVisibility(View.GONE);
      video_push_text.setVisibility(View.GONE);
    }
    if(videotype==2) video_push_edit.setHint("请输入您的参赛宣言");

  }

  private void initData() {
    Intent intent = getIntent();
    // Missing extras give videotype -1 and lessonId 0.
    videotype = intent.getIntExtra("video_type", -1);
    mVideoPath = intent.getStringExtra("key_video_editer_path");
    mTXugcPublish = new TXUGCPublish(getApplicationContext(), String.valueOf(Login.getLoginId(this)));
    mCoverImagePath = getIntent().getStringExtra("bimapPath");
    modelid = getIntent().getStringExtra("modelid");
    lessonId = getIntent().getLongExtra("lessonId",0);
    // The cover is decoded down to fit roughly 107x144 dp. A failed decode leaves the image view
    // unchanged.
    if(!StringUtil.isEmpty(mCoverImagePath)) {
      Bitmap bitmap =
          BitmapUtil.getFitSampleBitmap(mCoverImagePath, AndroidUtil.dip2px(this, 107), AndroidUtil.dip2px(this, 144));
      if (bitmap != null) {
        video_push_img.setImageBitmap(bitmap);
      }
    }
    info = TXVideoInfoReader.getInstance().getVideoFileInfo(mVideoPath);

    // Type 1 uses only video_push_edit for its title. Competition and class types type the title
    // into video_push_phb_edit, and every other type hides that field.
    if(videotype==1){
      video_push_edit.setHint("请输入作品名");
    }else if( VideoRecordConfig.isCompetionVideoType(videotype)||VideoRecordConfig.isClassType(videotype)){
      video_push_phb_edit.setSingleLine();
      if(videotype==2){
        video_push_phb_edit.setHint("请输入您所演奏的作品名称");
      }else {
        video_push_phb_edit.setHint("请输入作品名称");
      }
      video_push_phb_edit.setHintTextColor(getResources().getColor(R.color.color_999999));
      video_push_phb_edit.setTextColor(getResources().getColor(R.color.color_666666));
      video_push_phb_edit.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
          if(builder2==null) builder2 = new StringBuilder();
          builder2.setLength(0);
          builder2.append(s);
          // Title changes refresh the label with the current description, or an empty string
          // before any is typed.
          setDiplayNameData(builder2.toString(),builder1==null?"":builder1.toString(),false);
        }

        @Override public void afterTextChanged(Editable s) {

        }
      });
    }else{
      video_push_phb_edit.setVisibility(View.GONE);
    }
  }

  /**
   * Builds the label shown above the title field. Class-product types get 《title》 - userName, and
   * type 7 fills phb_feed_title with title, category and user. For other types, a call with
   * isQueryData true only runs the database lookup, while later calls format the label from the
   * stored fields.
   */
  private void setDiplayNameData(final String titleText, final String nameText, boolean isQueryData){
    if(VideoRecordConfig.isClassProductType(videotype)){
      diplayName.setText(String.format("《%1$s》 - %2$s",titleText==null?"":titleText,userName==null?"":userName));
    }else  if(videotype==7){
      diplayName.setText(String.format(getString(R.string.phb_feed_title),titleText==null?"":titleText,cateoryName==null?"":cateoryName,userName==null?"":userName));
    }else{
      if(isQueryData){
        AppUtil.startUnImportTask(new Runnable() {
          @Override public void run() {
            String[] data = DAOFactory.getMiracleUserDAO().getMiracleUserNameAndCateory(videotype);
            // With no usable row the label shows only the category. With a row, the lookup only
            // stores category and user name, and the label picks them up on the next keystroke.
            if(null==data||data.length<2){
              // The label is set through runOnUiThread, so it reaches the view on the main thread
              // whichever thread runs this task.
              runOnUiThread(new Runnable() {
                @Override public void run() {
                  if(diplayName!=null){
                    if(videotype==2){
                      diplayName.setText(String.format(getString(R.string.phb_feed_title),"",cateoryName==null?"":cateoryName,""));
                    }else{
                      diplayName.setText(String.format(getString(R.string.phb_feed_title),"",cateoryName==null?"":cateoryName,userName==null?"":userName));
                    }
                  }
                }
              });
            }else{
              // data[0] is a group code parsed with -1 as the fallback and mapped to its text.
              // data[1] is the user name.
              cateoryName = CompeteConfig.getPHBGroupText(AndroidUtil.parseInt(data[0],-1));
              userName = data[1];
            }
          }
        });
      }else{
        if(diplayName!=null){
          if(videotype==2){
            diplayName.setText(String.format(getString(R.string.phb_feed_title),titleText==null?"":titleText,cateoryName==null?"":cateoryName,nameText));
          }else{
            diplayName.setText(String.format(getString(R.string.phb_feed_title),titleText==null?"":titleText,cateoryName==null?"":cateoryName,userName==null?"":userName));
          }
        }
      }
    }
  }

  /**
   * Without a network it shows a toast and does nothing else. Otherwise it requests a signature,
   * clears the cancel flag and reuses an existing loading dialog if one is showing.
   */
  private void getSign() {
    if(!NetworkUtil.isNetConnected(this)){
      ToastUtils.instance().showTextToast(R.string.network_not_available);
      return;
    }
    mPresenter.getSign();
    isCancelPublish = false;
    if(loadingDialogFragment==null) {
      loadingDialogFragment = (LoadingDialogFragment) AppUtil.showLoadingDialog(getSupportFragmentManager());
    }
    // Dismissing the loading dialog cancels the running upload
    loadingDialogFragment.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {
      @Override public void onDismiss() {
        isCancelPublish = true;
        mTXugcPublish.canclePublish();
        // Resets the shown progress. Dropping the listener and reference makes later callbacks
        // skip the dialog.
        loadingDialogFragment.setloadText(0);
        loadingDialogFragment.setOnLoadingDimissListener(null);
        loadingDialogFragment = null;

      }
    });

    ToastUtils.instance().showTextToast("正在发布中，请稍后");
  }

  /**
   * Entry point for the signature. Storing it and calling publish at once starts the upload.
   */
  public void setSign(String sign){
    signature = sign;
    publish();
  }

  private void publish(){
    // The listener is set before publishVideo so that no callback is missed.
    mTXugcPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
      @Override public void onPublishProgress(long uploadBytes, long totalBytes) {
        if(isCancelPublish) return;
        if(loadingDialogFragment!=null&&loadingDialogFragment.isAdded()){
          // Computed in long before the cast: 3,000,000 of 12,000,000 bytes gives 25.
          loadingDialogFragment.setloadText((int)(uploadBytes*100/totalBytes));
        }
      }

      @Override public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult txPublishResult) {
        if(loadingDialogFragment!=null){
          // Removing the listener before dismissing keeps the cancel path from getSign away from
          // this dismissal.
          loadingDialogFragment.setOnLoadingDimissListener(null);
          loadingDialogFragment.dismissAllowingStateLoss1();
          loadingDialogFragment = null;
        }
        // The dialog is closed first, so a cancelled upload still clears it before its result is
        // dropped.
        if(isCancelPublish) return;
        if (txPublishResult.retCode == 0){
          txPublishResult.title = mTitleStr;
          // For these types the description slot carries the user name. Other types send the typed
          // description.
          if(VideoRecordConfig.isSgleOrXgzCompetitionType(videotype)||videotype==7){
            txPublishResult.desc = userName;
          }else{
            txPublishResult.desc = video_push_edit.getText().toString();
          }
          if(info!=null){
            txPublishResult.time = info.duration/1000;
          }
          txPublishResult.videoType = videotype;
          // Class-product results carry lessonId, and only types 8 and 5 are sent on to the
          // presenter.
          if(VideoRecordConfig.isClassProductType(videotype)){
            txPublishResult.lessonId = lessonId;
            if(videotype==8){
              mPresenter.upLoadClassRecordVideo(txPublishResult);
            }else if(videotype==5){
              reporClassOnlineInfo(txPublishResult);
            }
          }else if(txPublishResult.videoType==7){
            //这句话发布成功之后，通知榜单
            txPublishResult.lessonId = lessonId;
            mPresenter.uploadTestingVideoData(txPublishResult);
          }else{
            reportVideoInfo(txPublishResult);
          }
        }else {
          // A message naming an unknown host or a refused connection gets a network toast. Any
          // other failure shows the code and message.
          if(txPublishResult.descMsg.contains("java.net.UnknownHostException")||txPublishResult.descMsg.contains("java.net.ConnectException")){
            ToastUtils.instance().showTextToast("网络连接断开，视频上传失败" + txPublishResult.descMsg);
          }else{
            ToastUtils.instance().showTextToast("发布失败，errCode = " + txPublishResult.retCode + ", msg = " + txPublishResult.descMsg);
          }

        }
      }
    });

    TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
    param.signature = signature;
    param.videoPath = mVideoPath;
    param.coverPath = mCoverImagePath;
    // Competition, type 7 and class types take the title from the title field. The remaining types
    // take it from the description field.
    if(VideoRecordConfig.isCompetionVideoType(videotype)){
      mTitleStr = video_push_phb_edit.getText().toString();
    }else if(videotype==7||VideoRecordConfig.isClassType(videotype)){
      mTitleStr = video_push_phb_edit.getText().toString();
    }else{
      mTitleStr = video_push_edit.getText().toString();
    }
    mTXugcPublish.publishVideo(param);
  }

  private void reportVideoInfo(TXUGCPublishTypeDef.TXPublishResult result){
    // Only this general path sends modelid along with the result.
    mPresenter.uploadVideoMsgServer(result,modelid);
  }

  private void reporClassOnlineInfo(TXUGCPublishTypeDef.TXPublishResult result){
    mPresenter.upLoadClassOnlineVideo(result);
  }

  /**
   * Success callback after the server report. finish only schedules closing, so the event post and
   * navigation below still run.
   */
  public void uploadVideMsgSuccess(){
    ToastUtils.instance().showTextToast("发布完毕，审核通过后即可呈现");
    finish();
    if(videotype!=7){
      // Type 7 posts its own free-test event, and every other type posts BACK_VIDEO_ACTIVE.
      EventBus.getDefault().post(new VivaApplicationEvent<Object>(VivaEventID.BACK_VIDEO_ACTIVE));
    }else{
      EventBus.getDefault().post(new VivaApplicationEvent<Object>(VivaEventID.CLASS_RECORD_FREETEST_UPLOAD_SUCCESS));
    }
    if(videotype==0){
      VideoListActivity.invoke(this,false,null);
    }

  }

  /**
   * Clearing the listener stops upload callbacks from reaching a destroyed screen. The video file
   * at mVideoPath is deleted whenever this screen is destroyed.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if(mTXugcPublish!=null) mTXugcPublish.setListener(null);
    if(video_push_img!=null){
      video_push_img.setImageBitmap(null);
    }
    FileUtil.deleteFile(mVideoPath);
    if(builder1!=null)builder1.setLength(0);
    if(builder2!=null)builder2.setLength(0);
  }

  /**
   * The extra keys here must match those read in initData. imgPath becomes the cover sent with the
   * upload.
   */
  public static void invoke(Context context, String filepath,String imgPath,int videotype,String modelid,long lessonId) {
    Intent intent = new Intent(context,VideoPushActivity.class);
    intent.putExtra("key_video_editer_path",filepath);
    intent.putExtra("video_type",videotype);
    intent.putExtra("modelid",modelid);
    intent.putExtra("lessonId",lessonId);
    intent.putExtra("bimapPath",imgPath);
    context.startActivity(intent);
  }

  /**
   * Dismisses the dialog but keeps the field and its dismiss listener as they are.
   */
  public void dialogDismiss(){
    if(loadingDialogFragment!=null){
      loadingDialogFragment.dismissAllowingStateLoss1();
    }
  }

  /**
   * The system back button takes the same path as the title-bar back icon.
   */
  @Override public void onBackPressed() {
    back();
  }

  private void back(){
    // The dialog reference is dropped without being dismissed. For type 7 back opens no screen and
    // only finishes this one.
    loadingDialogFragment = null;
    if(videotype!=7){
      // Class-product types return to the recorder with their lesson id.
      if(VideoRecordConfig.isClassProductType(videotype)){
        VideoRecordActivity.invoke(this,videotype,lessonId);
      }else {
        VideoRecordActivity.invoke(this,videotype);
      }
    }
    finish();
  }

  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.me_title:
        back();
        break;
      case R.id.video_push_commit:
        // Type 0 needs no text and publishes at once.
        if(videotype==0){
          getSign();
          return;
        }
        if(videotype==1){
          // Trimming rejects a whitespace-only entry. Types not listed below are published without
          // any check.
          if(StringUtil.isEmpty(video_push_edit.getText().toString().trim())){
            ToastUtils.instance().showTextToast("请输入作品名称");
            return;
          }
        }else if(videotype==2){
          if(StringUtil.isEmpty(video_push_phb_edit.getText().toString().trim())){
            ToastUtils.instance().showTextToast("请输入您所演奏的作品名称");
            return;
          }
        }else if(VideoRecordConfig.isSgleOrXgzCompetitionType(videotype)||videotype==7){
          if(StringUtil.isEmpty(video_push_phb_edit.getText().toString().trim())){
            ToastUtils.instance().showTextToast("请输入作品名称");
            return;
          }
        }
        getSign();
        break;
    }
  }
}
