/*
 * Fragment for one magazine page template with two stacked image slots, where the top slot also
 * carries a title and a description. When the host is MagshowMakeActivity the page can be edited.
 * With any other host it is shown read-only, filled from the bundle keys imgUrl0/imgUrl1, title0
 * and text0. In edit mode each slot's photo path lives in the arguments Bundle under "photo_01"
 * and "photo_02", and its decoded image lives in topBitmap or bottomBitmap. updateViewContent,
 * deletePic, onClick and setLocalTouchListener change both, and most of them then call
 * checkTemplatePhotoState to reconcile the slots with the files on disk. saveData appends the page
 * to the global magazine content, and saveCover renders the whole page as the "logo" image.
 * onCreateView must run first, since it finds the views and sets page and arguments, which the
 * other methods use.
 */
package viva.reader.fragment.magshow.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.MagshowMakeActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.bean.magshow.MagTextContent;
import viva.reader.bean.magshow.MagTitleContent;
import viva.reader.bean.magshow.MagshowPage;
import viva.reader.bean.magshow.MagshowPageContent;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.MagImageView;

/**
 * Description：模板05上下两栏，上面单图+文字，下面单图
 */
public class MagshowTemp05 extends BaseFragment implements android.view.View.OnClickListener, TouchListener.LocalTouchListener {

    /**
     * focusIndex holds TITLE_FOCUS or DESC_FOCUS to route typed text in updateViewContent. It
     * starts at 0, so text events change nothing until the title or the description has been
     * clicked.
     */
    private static int TITLE_FOCUS = 1;
    private static int DESC_FOCUS = 2;
    private View rootView = null;
    ImageView topImage;
    /**
     * Goes up by 90 on each rotate tap and is reset to 0 in the same click, so every tap adds
     * exactly one quarter turn to the touch listener's matrix.
     */
    private int topRotation;
    ImageView   bottomImage;
    private int bottomRotation;
    /**
     * Only one of makeActivity and checkActivity is set, depending on the host type found in
     * onCreateView.
     */
    MagshowMakeActivity makeActivity;
    MagshowCheckActivity checkActivity;
    /**
     * A non-null value means the slot shows a photo. saveData, saveCover and isOneImage branch on
     * these two fields, not on the stored paths.
     */
    Bitmap  topBitmap;
    Bitmap  bottomBitmap;
    /**
     * Created only in edit mode; saveData returns at once while it is null, as it is in check
     * mode.
     */
    private MagshowPage page;
    private MagshowPageContent topContent;
    private MagshowPageContent bottomContent;
    TouchListener topTouchListener;
    TouchListener bottomTouchListener;
    ImageView   bottomRotateBtn;

    ImageView   topRotateBtn;

    //图片路径参数
    Bundle arguments;
    /**
     * The view rendered into the cover image by saveCover.
     */
    private RelativeLayout contentContainer;
    private int focusIndex;//标记，哪个文字获得焦点


    ImageView topDeleteBtn;

    ImageView bottomDeleteBtn;
    private TextView titleView;
    private TextView descView;


    Boolean flag = false;
    int counter = 0;


    public MagshowTemp05(){}
    /**
     * Edit-mode factory for this template, which takes the fifth and sixth photos of the shared
     * list (indices 4 and 5). With 5 photos only photo_01 is set and photo_02 stays null; with
     * fewer than 5, both keys hold null.
     */
    public static MagshowTemp05 getInstance(List<PhotoInfo> imgPathList) {
        String topImgUrl =null;
        String bottomImgUrl=null;
        int  num = imgPathList.size();
        if(num >= 5){
            topImgUrl = imgPathList.get(4).getPath_absolute();
        }
        if(num >= 6){
            bottomImgUrl = imgPathList.get(5).getPath_absolute();
        }
        MagshowTemp05 fragment = new MagshowTemp05();
        Bundle bundle = new Bundle();
        bundle.putString("photo_01",topImgUrl);
        bundle.putString("photo_02",bottomImgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Check-mode factory that flattens each content entry i into the keys "imgUrl"+i, "title"+i
     * and "text"+i. A missing title or text object stores null, and the text comes from getMax.
     * showCheckContent reads only entries 0 and 1.
     */
    public static MagshowTemp05 getInstance(MagshowPage p){
        MagshowTemp05 fragment = new MagshowTemp05();
        Bundle bundle = new Bundle();
        List<MagshowPageContent> contents = p.getContents();
        for (int i = 0; i < contents.size(); i++) {
            MagshowPageContent content = contents.get(i);

            String imgUrl =content.getImg();
            String title = null;
            String text = null;
            if(content.getTitle() != null){
                title = content.getTitle().getTitle();
            }

            if(content.getText() != null){
                text =content.getText().getMax();
            }

            bundle.putString("imgUrl"+i,imgUrl);
            bundle.putString("title"+i,title);
            bundle.putString("text"+i,text);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host type picks the mode. Any host that is not MagshowMakeActivity is cast to
        // MagshowCheckActivity, so any other host type throws ClassCastException.
        FragmentActivity activity = getActivity();
        if(activity instanceof MagshowMakeActivity){
            makeActivity = (MagshowMakeActivity) activity;
            // The order matters: initMakeView finds the views that initArguments, bindListeners
            // and setDefaultTexts then use.
            rootView = LayoutInflater.from(makeActivity).inflate(R.layout.fragment_magshow_temp_05, null);
            page = new MagshowPage();
            initMakeView();
            initArguments();
            bindListeners();
            setDefaultTexts();
        }else{
            checkActivity = (MagshowCheckActivity) getActivity();
            initCheckView();
            showCheckContent();
        }
        return  rootView;
    }


    /**
     * Reads slots 0 and 1. Slot 0 fills the top image, the title and the description, and slot 1
     * fills only the bottom image. A missing or empty URL leaves a light grey background instead
     * of a Glide load.
     */
    private void showCheckContent() {
        Bundle arguments = getArguments();
        for(int i=0;i<2;i++){

            String title = arguments.getString("title"+i);
            String imgUrl = arguments.getString("imgUrl"+i);
            String text = arguments.getString("text"+i);
            if(i == 0){
                if(!TextUtils.isEmpty(imgUrl)){
                    GlideUtil.loadImage(this, imgUrl, 0.1f, 0, topImage,
                            null);
                }else{
                    topImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                }
                titleView.setText(title);
                descView.setText(text);
            }else{
                if(!TextUtils.isEmpty(imgUrl)){
                    GlideUtil.loadImage(this, imgUrl, 0.1f, 0, bottomImage,
                            null);
                }else{
                    bottomImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                }
            }
        }
    }

    /**
     * Inflates the read-only layout, disables both text views and uses larger text (21 and 16)
     * than edit mode (15 and 12). Touches on the page go to CheckTouchListener4.
     */
    private void initCheckView() {
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_magshow_temp_05_check, null);

        titleView = (TextView) rootView
                .findViewById(R.id.magshow_temp_05_title);
        descView = (TextView) rootView
                .findViewById(R.id.magshow_temp_05_desc);
        bottomImage = (ImageView) rootView.findViewById(R.id.magshow_temp_05_img_bottom);
        topImage = (ImageView) rootView.findViewById(R.id.magshow_temp_05_img_top);

        descView.setEnabled(false);
        titleView.setEnabled(false);

        titleView.setTextSize(21.0f);
        descView.setTextSize(16.0f);

        rootView.setOnTouchListener(new CheckTouchListener4(MagshowTemp05.this));
    }

    private void initMakeView() {
        contentContainer = (RelativeLayout) rootView.findViewById(R.id.magshow_page_content_container);
        titleView = (TextView) rootView
                .findViewById(R.id.magshow_temp_05_title);
        descView = (TextView) rootView
                .findViewById(R.id.magshow_temp_05_desc);
        bottomImage = (ImageView) rootView.findViewById(R.id.magshow_temp_05_img_bottom);
        topImage = (ImageView) rootView.findViewById(R.id.magshow_temp_05_img_top);

        bottomRotateBtn = (ImageView) rootView.findViewById(R.id.magshow_temp_05_img_bottom_rotate);
        topRotateBtn = (ImageView) rootView.findViewById(R.id.magshow_temp_05_img_top_rotate);

        // Both images get the same height: the screen width minus two margins, scaled to 140:240
        // with integer arithmetic. For example, a usable width of 1000 gives 583, and on a screen
        // with xdpi above 170 this becomes (int)(583*0.9) = 524.
        int width = DeviceUtil.getScreenWidth(makeActivity);
        width = width - makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int xd = (int) displayMetrics.xdpi;
        int imageViewpHeight = width * 140 / 240;
        if(xd > 170){
            imageViewpHeight = (int)(imageViewpHeight * 0.9);
        }
        topImage.getLayoutParams().height = imageViewpHeight;
        bottomImage.getLayoutParams().height = imageViewpHeight;

        titleView.setTextSize(15.0f);
        descView.setTextSize(12.0f);

        topDeleteBtn = (ImageView) rootView.findViewById(R.id.magshow_temp_05_img_top_delete);
        bottomDeleteBtn = (ImageView) rootView.findViewById(R.id.magshow_temp_05_img_bottom_delete);

        // The tags become the saved file names in saveData, "5.jpg" and "6.jpg".
        topImage.setTag("5");
        bottomImage.setTag("6");
        // updateViewContent puts a picked photo into whichever image has focus, so the top slot is
        // the default target.
        topImage.requestFocus();

        // Tapping the page background clears the text highlight and tells the activity to close
        // input.
        rootView.findViewById(R.id.mag_tmp05).setOnClickListener(this);
    }


    /**
     * For each slot holding a bitmap whose stored file still exists, the ImageView is drawn to a
     * bitmap with its stroke switched on and saved under its tag; the stroke is switched off again
     * afterwards. The name tag+".jpg" is recorded even when the file is gone. The top content uses
     * codes "12" and "34", the same numbers passed to hideLocalImage. Clearing the list before
     * adding keeps exactly two contents, and each call appends page to the global page list.
     */
    public void saveData() {
        if(page == null){
            return;
        }
        page.setIndex("3");
        page.setTemplate("5");

        String topName = "";
        if (topBitmap != null) {
            File file = new File(arguments.getString("photo_01"));
            if (file != null && file.exists()) {
                ((MagImageView)topImage).operateStroke(true);
                MagshowXmlUtil.getInstance().saveMagshowImg(topImage.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(topImage));
                ((MagImageView)topImage).operateStroke(false);
            }
            topName = topImage.getTag().toString() + ".jpg";
        }
        String bottomName = "";
        if (bottomBitmap != null) {
            File file = new File(arguments.getString("photo_02"));
            if (file != null && file.exists()) {
                ((MagImageView)bottomImage).operateStroke(true);
                MagshowXmlUtil.getInstance().saveMagshowImg(bottomImage.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(bottomImage));
                ((MagImageView)bottomImage).operateStroke(false);
            }
            bottomName = bottomImage.getTag().toString() + ".jpg";
        }
        topContent = new MagshowPageContent(new MagTitleContent("12", titleView.getText().toString()),topName,new MagTextContent("34",descView.getText().toString()));
        bottomContent = new MagshowPageContent(new MagTitleContent(),bottomName,new MagTextContent());
        page.getContents().clear();
        page.getContents().add(topContent);
        page.getContents().add(bottomContent);
        VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
    }


    /**
     * Renders contentContainer as the "logo" image with strokes on. Empty slots get a plain
     * #f5f5f5 background while the image is captured, and their placeholder drawable is restored
     * after it.
     */
    public void saveCover(){
        ((MagImageView)topImage).operateStroke(true);
        ((MagImageView)bottomImage).operateStroke(true);
        if(topBitmap == null){
            topImage.setBackground(null);
            topImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        if(bottomBitmap == null){
            bottomImage.setBackground(null);
            bottomImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        MagshowXmlUtil.getInstance().saveMagshowImg("logo", MagshowXmlUtil.getInstance().getImageViewBitmap(contentContainer));
        ((MagImageView)topImage).operateStroke(false);
        ((MagImageView)bottomImage).operateStroke(false);
        if(topBitmap == null){
            topImage.setBackgroundResource(R.drawable.magshow_default_bg);
        }
        if(bottomBitmap == null){
            bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
        }
    }


    /**
     * Focus listeners on the images track which slot is active for photo picks; every click goes
     * to onClick.
     */
    private void bindListeners() {
        titleView.setOnClickListener(this);
        descView.setOnClickListener(this);
        topImage.setOnFocusChangeListener(new TopFocusListener(this));
        bottomImage.setOnFocusChangeListener(new BottomFocusListener(this));
        bottomRotateBtn.setOnClickListener(this);
        topRotateBtn.setOnClickListener(this);
        topDeleteBtn.setOnClickListener(this);
        bottomDeleteBtn.setOnClickListener(this);
    }


    /**
     * The Bundle returned by getArguments is kept and later changed with putString, so the current
     * slot paths stay in the fragment's own arguments. When arguments is null, no layout listeners
     * are added and no state check runs.
     */
    private void initArguments() {
        //加载图片并更改对应的图片下标
        arguments = getArguments();
        if (arguments != null) {
            //加载topImage
            topImage.getViewTreeObserver().addOnGlobalLayoutListener(new TopLayoutListener(MagshowTemp05.this));
            //加载bottomImage
            bottomImage.getViewTreeObserver().addOnGlobalLayoutListener(new BottomLayoutListener(MagshowTemp05.this));
            checkTemplatePhotoState();
        }
    }

    /**
     * The style comes from shared preferences. Styles 1 and 3 fill a preset title and description,
     * and any other style keeps the layout's text.
     */
    private void setDefaultTexts() {
        int style = SharedPreferencesUtil.getMagshowTempStyle(getActivity());
        switch (style) {
            case 1:
                titleView.setText("现世安稳 岁月静好");
                descView.setText("后海有树的院子， 夏代有工的玉， 此时此刻的云， 二十来岁的你。");
                break;

            case 3:
                titleView.setText("睡吧 睡吧");
                descView.setText("我亲爱的宝贝，妈妈的双手轻轻摇着你，摇篮摇你， 快快安睡。");
                break;

            default:
                break;
        }
    }


    /**
     * Description 更新控件数据
     */
    public void updateViewContent(MagContentUpdateEvent event) {
        // Only events for page 3 are handled, the same index saveData writes. Style 2 carries text
        // for the focused text view, and style 1 carries a photo path for the focused image slot.
        if (event != null) {
            int pageNum = event.getPageNum();
            int style = event.getStyle();

            if (pageNum == 3) {
                String content = event.getContent();
                String  photoPath = event.getPhotoPath();
                if (style == 2) {
                    hideTvBg();
                    if (focusIndex == TITLE_FOCUS) {
                        titleView.setText(content);
                    } else if (focusIndex == DESC_FOCUS) {//描述
                        descView.setText(content);
                    }
                } else if (style == 1) {
                    if(!TextUtils.isEmpty(photoPath)){
                        if(topImage.hasFocus()){
                            // Picking the path already stored in the slot does nothing, so the
                            // same file is not decoded again.
                            if (!photoPath.equals(arguments.getString("photo_01"))) {
                                // The image is decoded to the view's current size. On success the
                                // path is stored, a touch listener is created once, this slot's
                                // rotate and delete buttons are shown and the other slot's are
                                // hidden. On failure the slot is cleared back to the placeholder.
                                topBitmap = BitmapUtil.decodeBitmap(photoPath,topImage.getWidth(),topImage.getHeight());
                                if(topBitmap != null){
                                    arguments.putString("photo_01", photoPath);
                                    topImage.setImageBitmap(topBitmap);
                                    if(topTouchListener==null){
                                        topTouchListener = new TouchListener(makeActivity, topImage, bottomImage,MagshowTemp05.this);
                                        topImage.setOnTouchListener(topTouchListener);
                                    }
                                    topTouchListener.setImageBitmapNull(false);

                                    topRotateBtn.setVisibility(View.VISIBLE);
                                    topDeleteBtn.setVisibility(View.VISIBLE);

                                    bottomRotateBtn.setVisibility(View.GONE);
                                    bottomDeleteBtn.setVisibility(View.GONE);
                                }else{
                                    arguments.putString("photo_01",null);
                                    topImage.setImageBitmap(null);
                                    if(topTouchListener != null){
                                        topTouchListener.setImageBitmapNull(true);
                                    }
                                    topImage.setBackgroundResource(R.drawable.magshow_default_bg);
                                    topRotateBtn.setVisibility(View.GONE);
                                    topDeleteBtn.setVisibility(View.GONE);
                                }
                            }
                        } else if(bottomImage.hasFocus()){
                            // Same flow as the top slot, with the roles of the two slots swapped.
                            if (!photoPath.equals(arguments.getString("photo_02"))) {
                                bottomBitmap = BitmapUtil.decodeBitmap(photoPath,bottomImage.getWidth(),bottomImage.getHeight());
                                if(bottomBitmap != null){
                                    arguments.putString("photo_02",photoPath);
                                    bottomImage.setImageBitmap(bottomBitmap);
                                    if(bottomTouchListener==null){
                                        bottomTouchListener = new TouchListener(makeActivity, bottomImage, topImage,MagshowTemp05.this);
                                        bottomImage.setOnTouchListener(bottomTouchListener);
                                    }
                                    bottomTouchListener.setImageBitmapNull(false);

                                    bottomRotateBtn.setVisibility(View.VISIBLE);
                                    bottomDeleteBtn.setVisibility(View.VISIBLE);

                                    topRotateBtn.setVisibility(View.GONE);
                                    topDeleteBtn.setVisibility(View.GONE);
                                }else{
                                    arguments.putString("photo_02",null);
                                    bottomImage.setImageBitmap(null);
                                    bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
                                    if(bottomTouchListener != null){
                                        bottomTouchListener.setImageBitmapNull(true);
                                    }
                                    bottomRotateBtn.setVisibility(View.GONE);
                                    bottomDeleteBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                // Runs after every page-3 event, including text edits.
                checkTemplatePhotoState();
            }
        }
    }



    /**
     * Description 删除图片，重置
     */
    public void deletePic(MagContentDelEvent event) {
        // The event path is compared with both stored paths, so a path stored in both slots clears
        // both. A path that matches neither leaves the views alone but still runs the state check.
        if(event!=null){
            String picPath = event.getPicPath();
            if(arguments != null){
                if(picPath.equals(arguments.get("photo_01"))){
                    topImage.setImageBitmap(null);
                    topImage.setBackgroundResource(R.drawable.magshow_default_bg);
                    topBitmap = null;
                    arguments.putString("photo_01", null);
                    topTouchListener.setImageBitmapNull(true);

                    topRotateBtn.setVisibility(View.GONE);
                    topDeleteBtn.setVisibility(View.GONE);
                }
                if(picPath.equals(arguments.get("photo_02"))){
                    bottomImage.setImageBitmap(null);
                    bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
                    arguments.putString("photo_02",null);
                    bottomBitmap = null;
                    bottomTouchListener.setImageBitmapNull(true);

                    bottomRotateBtn.setVisibility(View.GONE);
                    bottomDeleteBtn.setVisibility(View.GONE);
                }
            }
            checkTemplatePhotoState();
        }
    }

    /**
     * Description 判断是否为两个
     */
  public void checkTemplatePhotoState(){
      // Reports the current path pair for template 5 to MagDoublePicChecker. Then any slot whose
      // path no longer names an existing file has its bitmap, stored path and image reset to the
      // placeholder. The rotate and delete buttons are not changed here.
      MagDoublePicChecker.getInstance().checkIsDoubleLose(5,makeActivity,arguments.getString("photo_01"),arguments.getString("photo_02"));

      File file;
      String path1 = arguments.getString("photo_01");
      String path2 = arguments.getString("photo_02");
      if(!TextUtils.isEmpty(path1)){
          file = new File(path1);
          if(!file.exists() || file == null){
              topBitmap = null;
              arguments.putString("photo_01", null);
              topImage.setImageBitmap(null);
              topImage.setBackgroundResource(R.drawable.magshow_default_bg);
          }
      }
      if(!TextUtils.isEmpty(path2)){
          file = new File(path2);
          if(!file.exists() || file == null){
              bottomBitmap = null;
              arguments.putString("photo_02", null);
              bottomImage.setImageBitmap(null);
              bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
          }
      }
  }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches background, text, delete and rotate clicks by view id.
        switch (v.getId()) {
            case R.id.mag_tmp05:
                hideTvBg();
                makeActivity.cancelInput();
                break;

            case R.id.magshow_temp_05_title:
                // The selected text view gets the translucent red highlight and the other goes
                // back to grey. The code passed to hideLocalImage, 12 for the title and 34 for the
                // description, matches the codes saveData stores.
                titleView.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                descView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                makeActivity.hideLocalImage(12,titleView.getText().toString());
                focusIndex = TITLE_FOCUS;
                break;

            case R.id.magshow_temp_05_desc:
                descView.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                titleView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                makeActivity.hideLocalImage(34,descView.getText().toString());
                focusIndex = DESC_FOCUS;
                break;

            case R.id.magshow_temp_05_img_top_delete:
                // Clears the top slot the same way deletePic does, then reconciles the state. The
                // delete button is shown in updateViewContent only after a successful pick, which
                // also creates topTouchListener.
                topImage.setImageBitmap(null);
                topImage.setBackgroundResource(R.drawable.magshow_default_bg);

                topRotateBtn.setVisibility(View.GONE);
                topDeleteBtn.setVisibility(View.GONE);
                topBitmap = null;
                topTouchListener.setImageBitmapNull(true);
                arguments.putString("photo_01", null);
                checkTemplatePhotoState();
                break;

            case R.id.magshow_temp_05_img_top_rotate:
                // Rotates the touch listener's own matrix object, so the turn adds to any pan or
                // zoom already on it. The pivot is the view centre in integer pixels; for example,
                // a 600x350 view turns about (300, 175).
                Matrix matrix1 = topTouchListener.matrix;
                topRotation += 90;
                matrix1.postRotate((float) topRotation, (float) (topImage.getWidth() / 2), (float) (topImage.getHeight() / 2));
                topImage.setImageMatrix(matrix1);
                topRotation = 0;
                break;

            case R.id.magshow_temp_05_img_bottom_delete:
                // Mirror of the top delete for the bottom slot.
                bottomImage.setImageBitmap(null);
                bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);

                bottomRotateBtn.setVisibility(View.GONE);
                bottomDeleteBtn.setVisibility(View.GONE);
                bottomBitmap = null;
                bottomTouchListener.setImageBitmapNull(true);
                arguments.putString("photo_02", null);
                checkTemplatePhotoState();
                break;

            case R.id.magshow_temp_05_img_bottom_rotate:
                // Mirror of the top rotation, using the bottom touch listener's matrix and the
                // bottom view's centre.
                Matrix matrix2 = bottomTouchListener.matrix;
                bottomRotation += 90;
                matrix2.postRotate((float) bottomRotation, (float) (bottomImage.getWidth() / 2), (float) (bottomImage.getHeight() / 2));
                bottomImage.setImageMatrix(matrix2);
                bottomRotation = 0;
                break;
            default:
                break;
        }
    }


    /**
     * Clears only the highlight; focusIndex keeps its value, so later text events still go to the
     * last selected view.
     */
    public void hideTvBg() {
        descView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        titleView.setBackgroundColor(Color.parseColor("#f5f5f5"));
    }

    @Override
    public void setLocalTouchListener(View touchView,View localImg,Bitmap localBitmap) {
        String path1 = arguments.getString("photo_01");
        String path2 = arguments.getString("photo_02");

        if(topTouchListener==null){
            topTouchListener = new TouchListener(makeActivity, topImage, bottomImage, MagshowTemp05.this);
            topImage.setOnTouchListener(topTouchListener);
        }
        if(bottomTouchListener==null){
            bottomTouchListener = new TouchListener(makeActivity, bottomImage, topImage, MagshowTemp05.this);
            bottomImage.setOnTouchListener(bottomTouchListener);
        }
        if(topImage == touchView){//上
            topBitmap = null;
            arguments.putString("photo_01", null);

            bottomBitmap = localBitmap;
            arguments.putString("photo_02", path1);
            bottomTouchListener.setImageBitmapNull(false);
        }
        if(bottomImage == touchView){//下
            bottomBitmap = null;
            arguments.putString("photo_02", null);

            topBitmap = localBitmap;
            arguments.putString("photo_01", path2);
            topTouchListener.setImageBitmapNull(false);
        }
    }

    @Override
    public boolean isOneImage() {
        // Returns true only when both slots hold a bitmap.
        if(topBitmap != null && bottomBitmap != null){
            return true;
        }else{
            return  false;
        }
    }

    @Override
    public void exchangeKeyValue() {
        String path1 = arguments.getString("photo_01");
        String path2 = arguments.getString("photo_02");
        arguments.putString("photo_02", path1);
        arguments.putString("photo_01", path2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(topImage != null){
            topImage.requestFocus();
        }
    }

}
