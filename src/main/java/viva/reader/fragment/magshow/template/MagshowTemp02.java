/*
 * A fragment that lays out one magazine page with two photo slots, each with a title and a
 * description, in an editable mode or a read-only preview mode chosen by the host activity. In
 * edit mode the chosen photo paths live in the argument Bundle under "photo_01" and "photo_02",
 * while the decoded images sit in topBitmap and bottomBitmap. Event handlers, click handlers and
 * the swap callbacks from TouchListener keep these two stores in step, and most of them re-run
 * checkTemplatePhotoState after a change. Text edits go to whichever text view was last tapped, as
 * recorded in selectedType. saveData and saveCover turn the current views into image files and
 * page records in the app-wide config.
 */
package viva.reader.fragment.magshow.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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

public class MagshowTemp02 extends BaseFragment implements View.OnClickListener, TouchListener.LocalTouchListener {
    private final static int TYPE_TITLE_TOP = 1;
    private final static int TYPE_TITLE_BOTTOM = 2;
    private final static int TYPE_DESC_TOP = 3;
    private final static int TYPE_DESC_BOTTOM = 4;
    private View rootView = null;
    private RelativeLayout contentContainer;
    private TextView titleTop;
    private TextView descTop;
    private TextView titleBottom;
    private TextView descBottom;
    ImageView topImage;
    ImageView bottomImage;
    ImageView topRotateButton;
    ImageView bottomRotateButton;
    /**
     * These hold the angle for a single rotate click only and go back to 0 right after it, so each
     * click adds 90 degrees.
     */
    private int topRotation = 0;
    private int bottomRotation = 0;
    Bundle arguments;
    TouchListener topTouchListener;
    TouchListener bottomTouchListener;
    Boolean dirty = false;
    /**
     * A non-null bitmap marks a filled slot; saveData, saveCover and isOneImage test these fields
     * rather than the stored paths.
     */
    Bitmap topBitmap;
    Bitmap bottomBitmap;
    ImageView topDeleteButton;
    ImageView bottomDeleteButton;
    MagshowCheckActivity checkActivity;
    /**
     * 页面内容
     */
    private MagshowPage page;
    /**
     * 上部图片内容
     */
    private MagshowPageContent topContent;
    /**
     * 底部图片内容
     */
    private MagshowPageContent bottomContent;
    MagshowMakeActivity makeActivity;
    /**
     * Starts at 0, which matches no TYPE_ constant, so a text update that arrives before any text
     * view is tapped changes nothing.
     */
    private int selectedType;

    int index = 0;

    /**
     * 编辑已生成的页面时的实例化
     */
    public static MagshowTemp02 getInstance(MagshowPage mshowPage) {
        // Each content is stored under keys suffixed with its position, e.g. the second content
        // gives "imgUrl1", "title1" and "text1". A content without a title or text object stores
        // null. Only the preview path reads these keys.
        MagshowTemp02 fragment = new MagshowTemp02();
        Bundle args = new Bundle();
        //获取页面内图片和文字信息
        List<MagshowPageContent> contents = mshowPage.getContents();

        for (int i = 0; i < contents.size(); i++) {
            MagshowPageContent content = contents.get(i);
            String imgUrl = content.getImg();
            String title = null;
            String desc = null;
            if (content.getTitle() != null) {
                title = content.getTitle().getTitle();
            }
            if (content.getText() != null) {
                desc = content.getText().getMax();
            }
            args.putString("imgUrl" + i, imgUrl);//地址
            args.putString("title" + i, title);//标题
            args.putString("text" + i, desc);//文字
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 第一次进入创建时的实例化
     */
    public static MagshowTemp02 getInstance(List<PhotoInfo> list) {
        // Element 0 of the list is skipped: photo_01 comes from element 1 and photo_02 from
        // element 2. A list of size 2 therefore leaves photo_02 null, and a list of size 1 leaves
        // both null.
        int length = list.size();
        String photo_01 = null;
        String photo_02 = null;
        MagshowTemp02 fragment = new MagshowTemp02();
        if (length >= 2) {
            PhotoInfo info1 = list.get(1);
            photo_01 = info1.getPath_absolute();
        }
        if (length >= 3) {
            PhotoInfo info2 = list.get(2);
            photo_02 = info2.getPath_absolute();
        }
        Bundle args = new Bundle();
        args.putString("photo_01", photo_01);
        args.putString("photo_02", photo_02);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host type picks the mode: a MagshowMakeActivity gets the editable layout, and any
        // other host is cast to MagshowCheckActivity and gets the preview. In edit mode
        // initMakeViews must run first, because the listener, click and sample-text steps use the
        // fields it fills.
        FragmentActivity activity = getActivity();
        if (activity instanceof MagshowMakeActivity) {
            makeActivity = (MagshowMakeActivity) activity;
            rootView = LayoutInflater.from(makeActivity).inflate(R.layout.fragment_magshow_temp_02, null);
            page = new MagshowPage();
            initMakeViews();
            initLayoutListeners();
            bindClickListeners();
            applyStyleContent();
        } else {
            checkActivity = (MagshowCheckActivity) activity;
            initCheckViews();
            fillCheckContent();
        }
        return rootView;
    }

    private void initCheckViews() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_02_check, null);
        titleTop = (TextView) rootView.findViewById(R.id.magshow_temp_02_title_top);
        descTop = (TextView) rootView.findViewById(R.id.magshow_temp_02_desc_top);
        titleBottom = (TextView) rootView.findViewById(R.id.magshow_temp_02_title_bottom);
        descBottom = (TextView) rootView.findViewById(R.id.magshow_temp_02_desc_bottom);
        //将四个说明文字设为不响应点击事件（防止长按出现联系人的“分享”图标）
        descBottom.setEnabled(false);
        titleTop.setEnabled(false);
        titleBottom.setEnabled(false);
        descTop.setEnabled(false);
        bottomImage = (ImageView) rootView.findViewById(R.id.magshow_temp_02_img_bottom);
        topImage = (ImageView) rootView.findViewById(R.id.magshow_temp_02_img_top);
        // Image heights scale with the cover width, which is the screen width less the padding on
        // both sides. Above 170 xdpi the heights are scaled down, and the integer division runs
        // before the factor: textWidth 300 gives 400*300/160 = 750, then 750*0.8 = 600 for the top
        // image.
        int width = DeviceUtil.getScreenWidth(checkActivity);
        int padding = checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin);
        int coverWidth = width - padding * 2; // 封面宽度
        int margin = checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp1_tmargin_right);
        int leftMargin = checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_check_margin_left);
        int rightMargin = checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_check_margin_text);
        int textWidth = coverWidth - margin - leftMargin - rightMargin;  //文字描述宽度
        int imgWidth = coverWidth - 2 * margin;  //图片宽度
        int imgHeight, height_02;
        if ((int) this.getResources().getDisplayMetrics().xdpi > 170) {
            imgHeight = (int) (400 * textWidth / 160 * 0.8);
            height_02 = (int) (260 * imgWidth / 320 * 0.9);
        } else {
            imgHeight = 400 * textWidth / 160;
            height_02 = 260 * imgWidth / 320;
        }
        // The bottom height follows imgWidth instead, e.g. imgWidth 320 gives 260, or 234 above
        // 170 xdpi.
        bottomImage.getLayoutParams().height = height_02;
        topImage.getLayoutParams().height = imgHeight;
        titleTop.setTextSize(21);
        descTop.setTextSize(16);
        titleBottom.setTextSize(21);
        descBottom.setTextSize(16);
        // Touches anywhere on the preview page go to a Temp02CheckTouchListener that holds this
        // fragment.
        rootView.setOnTouchListener(new Temp02CheckTouchListener(this));
    }

    private void fillCheckContent() {
        // Only positions 0 and 1 are read. A missing key yields null, which leaves the text view
        // empty and gives the image the flat background colour instead of a load.
        Bundle args = getArguments();
        for (int i = 0; i < 2; i++) {
            String title = args.getString("title" + i);
            String imgUrl = args.getString("imgUrl" + i);
            String desc = args.getString("text" + i);
            if (i == 0) {
                //填充上部内容
                if (!TextUtils.isEmpty(imgUrl)) {  //填充图片
                    GlideUtil.loadImage(this, imgUrl, 0.1f, 0, topImage, null);
                } else {
                    topImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                }
                titleTop.setText(title);
                descTop.setText(desc);
            } else {
                //填充底部内容
                if (!TextUtils.isEmpty(imgUrl)) {  //填充图片
                    GlideUtil.loadImage(this, imgUrl, 0.1f, 0, bottomImage, null);
                } else {
                    bottomImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                }
                descBottom.setText(desc);
                titleBottom.setText(title);
            }
        }
    }

    private void initLayoutListeners() {
        // The layout listeners and the photo check run only when arguments exist. Arguments also
        // store the photo paths that later methods read and write without a null check.
        arguments = getArguments();
        if (arguments != null) {
            topImage.getViewTreeObserver().addOnGlobalLayoutListener(new Temp02TopLayoutListener(this));
            bottomImage.getViewTreeObserver().addOnGlobalLayoutListener(new Temp02BottomLayoutListener(this));
            checkTemplatePhotoState();//检查模板内图片情况
        }
    }

    private void initMakeViews() {
        contentContainer = (RelativeLayout) rootView.findViewById(R.id.magshow_page_content_container);
        titleTop = (TextView) rootView.findViewById(R.id.magshow_temp_02_title_top);
        descTop = (TextView) rootView.findViewById(R.id.magshow_temp_02_desc_top);
        titleBottom = (TextView) rootView.findViewById(R.id.magshow_temp_02_title_bottom);
        descBottom = (TextView) rootView.findViewById(R.id.magshow_temp_02_desc_bottom);
        bottomImage = (ImageView) rootView.findViewById(R.id.magshow_temp_02_img_bottom);
        topImage = (ImageView) rootView.findViewById(R.id.magshow_temp_02_img_top);

        bottomRotateButton = (ImageView) rootView.findViewById(R.id.magshow_temp_02_img_bottom_rotate);
        topRotateButton = (ImageView) rootView.findViewById(R.id.magshow_temp_02_img_top_rotate);
        topDeleteButton = (ImageView) rootView.findViewById(R.id.magshow_temp_02_img_top_delete);
        bottomDeleteButton = (ImageView) rootView.findViewById(R.id.magshow_temp_02_img_bottom_delete);
        // The tags "2" and "3" become the saved image names in saveData, e.g. the top photo is
        // written as "2" and recorded as "2.jpg".
        topImage.setTag("2");
        bottomImage.setTag("3");
        topImage.requestFocus(); //默认设为第一张图片响应点击
        // At start only the top slot, which gets focus, shows its rotate button.
        topRotateButton.setVisibility(View.VISIBLE);
        bottomRotateButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.mag_tmp02).setOnClickListener(this);
        /**设置模板及文字内框的高度**/
        int width = DeviceUtil.getScreenWidth(makeActivity);
        int padding = makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin);
        int coverWidth = width - padding * 2; // 封面宽度

        int rightMargin = makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_text);
        int leftItemMargin = makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_textleft);
        int textWidth = coverWidth - rightMargin - leftItemMargin;  //文字描述宽度
        int imgWidth = coverWidth - makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_left);  //图片宽度
        int imgHeight, height_02;
        if ((int) this.getResources().getDisplayMetrics().xdpi > 170) {
            imgHeight = (int) (160 * textWidth / 128 * 0.9);
            height_02 = (int) (135 * imgWidth / 240 * 0.9);
        } else {
            imgHeight = 160 * textWidth / 128;
            height_02 = 135 * imgWidth / 240;
        }
        bottomImage.getLayoutParams().height = height_02;
        topImage.getLayoutParams().height = imgHeight;
        titleTop.setTextSize(15);
        descTop.setTextSize(12);
        titleBottom.setTextSize(15);
        descBottom.setTextSize(12);
    }

    /**
     * 模板2的数据保存,保存至config里
     */
    public void saveData() {
        // page is created only in edit mode, so in preview mode this method does nothing.
        if (null != page) {
            String template = null;
            String picImg01 = "";
            String picImg02 = "";
            // The page index "1" and template "2" are fixed for this template.
            String index = "1";
            template = "2";
            page.setIndex(index);
            page.setTemplate(template);
            //保存图片段落信息
            if (topBitmap != null) {
                File file = new File(arguments.getString("photo_01"));
                if (file != null && file.exists()) {
                    // 去掉描边效果
                    ((MagImageView) topImage).operateStroke(true);
                    MagshowXmlUtil.getInstance().saveMagshowImg(topImage.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(topImage));
                    ((MagImageView) topImage).operateStroke(false);
                }
                picImg01 = topImage.getTag().toString() + ".jpg";
            }
            if (bottomBitmap != null) {
                File file = new File(arguments.getString("photo_02"));
                if (file != null && file.exists()) {
                    // 去掉描边效果
                    ((MagImageView) bottomImage).operateStroke(true);
                    MagshowXmlUtil.getInstance().saveMagshowImg(bottomImage.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(bottomImage));
                    ((MagImageView) bottomImage).operateStroke(false);
                }
                picImg02 = bottomImage.getTag().toString() + ".jpg";
            }
            // The codes "6", "64", "12" and "20" match the codes onClick passes to hideLocalImage
            // for the same four text views. An empty photo slot records "".
            topContent = new MagshowPageContent(new MagTitleContent("6", titleTop.getText().toString()), picImg01, new MagTextContent("64", descTop.getText().toString()));
            bottomContent = new MagshowPageContent(new MagTitleContent("12", titleBottom.getText().toString()), picImg02, new MagTextContent("20", descBottom.getText().toString()));
            //添加进页面
            page.getContents().clear();
            page.getContents().add(topContent);
            page.getContents().add(bottomContent);
            //将Page添加至杂志数据结构中
            VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
        }
    }

    /**
     * 作为封面，背景设置为白色
     */
    public void saveCover() {
        // 去掉描边效果
        ((MagImageView) topImage).operateStroke(true);
        ((MagImageView) bottomImage).operateStroke(true);
        // For the capture of contentContainer saved as "logo", empty slots get the flat colour
        // instead of the default drawable. Afterwards the default drawable is put back, so the
        // editing view looks unchanged.
        if (null == topBitmap) {
            topImage.setBackground(null);
            topImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        if (null == bottomBitmap) {
            bottomImage.setBackground(null);
            bottomImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        MagshowXmlUtil.getInstance().saveMagshowImg("logo", MagshowXmlUtil.getInstance().getImageViewBitmap(contentContainer));
        ((MagImageView) topImage).operateStroke(false);
        ((MagImageView) bottomImage).operateStroke(false);
        if (null == topBitmap) {
            topImage.setBackgroundResource(R.drawable.magshow_default_bg);
        }
        if (null == bottomBitmap) {
            bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
        }
    }

    private void bindClickListeners() {
        titleTop.setOnClickListener(this);
        descTop.setOnClickListener(this);
        titleBottom.setOnClickListener(this);
        descBottom.setOnClickListener(this);
        // Focus, not clicks, decides which slot receives picked photos; both focus listeners hold
        // this fragment.
        topImage.setOnFocusChangeListener(new Temp02TopFocusListener(this));
        bottomImage.setOnFocusChangeListener(new Temp02BottomFocusListener(this));
        bottomRotateButton.setOnClickListener(this);
        topRotateButton.setOnClickListener(this);
        topDeleteButton.setOnClickListener(this);
        bottomDeleteButton.setOnClickListener(this);
    }

    /**
     * 检查模板里面的照片情况
     */
    public void checkTemplatePhotoState() {
        // The helper gets template number 2 and both stored paths. Each non-empty path whose file
        // no longer exists is then cleared from the bitmap field, the Bundle and the view, and the
        // view gets the default drawable back. Empty or null paths are left alone.
        MagDoublePicChecker.getInstance().checkIsDoubleLose(2, makeActivity, arguments.getString("photo_01"), arguments.getString("photo_02"));
        String topImg = arguments.getString("photo_01");
        String bottomImg = arguments.getString("photo_02");
        if (!TextUtils.isEmpty(topImg)) {
            File img = new File(topImg);
            if (!img.exists() || img == null) {
                topBitmap = null;
                arguments.putString("photo_01", null);
                topImage.setImageBitmap(null);
                topImage.setBackgroundResource(R.drawable.magshow_default_bg);
            }
        }
        if (!TextUtils.isEmpty(bottomImg)) {
            File img = new File(bottomImg);
            if (!img.exists() || img == null) {
                bottomBitmap = null;
                arguments.putString("photo_02", null);
                bottomImage.setImageBitmap(null);
                bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
            }
        }
    }

    /**
     * 应用样式内容
     */
    private void applyStyleContent() {
        // Sample text is set only for style values 1 and 4; any other value keeps the layout's own
        // text.
        int templateType = SharedPreferencesUtil.getMagshowTempStyle(makeActivity);
        switch (templateType) {
            case 1:
                titleTop.setText("夜空中的星");
                descTop.setText("我祈祷拥有一颗透明的心灵，和会流泪的眼睛，给我再去相信的勇气，越过谎言去拥抱你。");
                titleBottom.setText("一世长安");
                descBottom.setText("长安月下 ，一壶清酒， 一树桃花 。");
                break;
            case 4:
                titleTop.setText("Lost");
                descTop.setText("没有咖啡因的焦虑,丢开工作效率。");
                titleBottom.setText("Run");
                descBottom.setText("闯红灯的欲望,下班即是解放。");
                break;
        }
    }

    /**
     * 消息发来后更新模板里面的数据
     */
    public void updateViewContent(MagContentUpdateEvent event) {
        // Only events for page number 1 are handled. Style 2 writes the event text into the text
        // view last tapped. Style 1 with a non-empty path loads a photo into whichever image has
        // focus. The photo check runs after either case.
        if (event != null) {
            int index = event.getPageNum();
            int mark = event.getStyle();
            if (index == 1) { //依靠点击的相册对应标志更改内容
                String str = event.getContent();
                String picPath = event.getPhotoPath();
                if (mark == 2) {
                    hideTvBg();
                    if (selectedType == TYPE_TITLE_TOP) { //标题在上
                        titleTop.setText(str);
                    } else if (selectedType == TYPE_TITLE_BOTTOM) {
                        titleBottom.setText(str);
                    } else if (selectedType == TYPE_DESC_TOP) { //描述在上
                        descTop.setText(str);
                    } else if (selectedType == TYPE_DESC_BOTTOM) {
                        descBottom.setText(str);
                    }
                } else if (mark == 1 && !TextUtils.isEmpty(picPath)) {
                    if (topImage.hasFocus()) { //在上部加载照片
                        // Picking the same path again does nothing. The file is decoded to the
                        // view's current size. On success the path is stored, the touch listener
                        // is created on first use, and only this slot's rotate and delete buttons
                        // show. When decoding fails, the slot is reset to empty.
                        if (!picPath.equals(arguments.getString("photo_01"))) {
                            topBitmap = BitmapUtil.decodeBitmap(picPath, topImage.getWidth(), topImage.getHeight());
                            if (null != topBitmap) {
                                arguments.putString("photo_01", picPath);
                                topImage.setImageBitmap(topBitmap);
                                if (topTouchListener == null) {
                                    topTouchListener = new TouchListener(makeActivity, topImage, bottomImage, this);
                                    topImage.setOnTouchListener(topTouchListener);
                                }
                                topTouchListener.setImageBitmapNull(false);
                                topRotateButton.setVisibility(View.VISIBLE);
                                topDeleteButton.setVisibility(View.VISIBLE);
                                bottomRotateButton.setVisibility(View.GONE);
                                bottomDeleteButton.setVisibility(View.GONE);
                            } else {
                                arguments.putString("photo_01", null);
                                topImage.setImageBitmap(null);
                                if (topTouchListener != null) {
                                    topTouchListener.setImageBitmapNull(true);
                                }
                                topImage.setBackgroundResource(R.drawable.magshow_default_bg);
                                topRotateButton.setVisibility(View.GONE);
                                topDeleteButton.setVisibility(View.GONE);
                            }
                        }
                    } else if (bottomImage.hasFocus()) {//在底部加载照片
                        if (!picPath.equals(arguments.getString("photo_02"))) {
                            bottomBitmap = BitmapUtil.decodeBitmap(picPath, bottomImage.getWidth(), bottomImage.getHeight());
                            if (null != bottomBitmap) {
                                arguments.putString("photo_02", picPath);
                                bottomImage.setImageBitmap(bottomBitmap);
                                if (bottomTouchListener == null) {
                                    // The bottom listener gets the views in swapped order, with
                                    // the bottom view first.
                                    bottomTouchListener = new TouchListener(makeActivity, bottomImage, topImage, this);
                                    bottomImage.setOnTouchListener(bottomTouchListener);
                                }
                                bottomTouchListener.setImageBitmapNull(false);
                                bottomRotateButton.setVisibility(View.VISIBLE);
                                bottomDeleteButton.setVisibility(View.VISIBLE);
                                topRotateButton.setVisibility(View.GONE);
                                topDeleteButton.setVisibility(View.GONE);
                            } else {
                                arguments.putString("photo_02", null);
                                bottomImage.setImageBitmap(null);
                                bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
                                if (bottomTouchListener != null) {
                                    bottomTouchListener.setImageBitmapNull(true);
                                }
                                bottomRotateButton.setVisibility(View.GONE);
                                bottomDeleteButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                checkTemplatePhotoState();//检查模板里面照片丢失情况
            }
        }
    }

    /**
     * 删除杂志中图片后处理
     */
    public void deletePic(MagContentDelEvent event) {
        if (event != null) {
            String path = event.getPicPath();
            if (arguments != null) {
                // The deleted path is compared with both stored paths, so one file used in both
                // slots clears both.
                if (path.equals(arguments.get("photo_01"))) {
                    topImage.setImageBitmap(null);
                    topImage.setBackgroundResource(R.drawable.magshow_default_bg);
                    topBitmap = null;
                    arguments.putString("photo_01", null);
                    topTouchListener.setImageBitmapNull(true);
                    topRotateButton.setVisibility(View.GONE);
                    topDeleteButton.setVisibility(View.GONE);
                }
                if (path.equals(arguments.get("photo_02"))) {
                    bottomImage.setImageBitmap(null);
                    bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
                    arguments.putString("photo_02", null);
                    bottomBitmap = null;
                    bottomTouchListener.setImageBitmapNull(true);
                    bottomRotateButton.setVisibility(View.GONE);
                    bottomDeleteButton.setVisibility(View.GONE);
                }
            }
            checkTemplatePhotoState();//检查模板里面照片丢失情况
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each text tap highlights that view and resets the other three to the plain colour.
            // It also passes the activity a code and the current text, and records selectedType so
            // the next style-2 update lands there.
            case R.id.magshow_temp_02_title_top: //上部切换
                titleTop.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                descTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
                titleBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
                descBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
                makeActivity.hideLocalImage(6, titleTop.getText().toString()); // 监听隐藏联动
                selectedType = TYPE_TITLE_TOP;
                break;
            case R.id.magshow_temp_02_desc_top:
                descTop.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                descBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
                titleBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
                titleTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
                makeActivity.hideLocalImage(64, descTop.getText().toString());
                selectedType = TYPE_DESC_TOP;
                break;
            // 底部切换
            case R.id.magshow_temp_02_title_bottom: //标题在下
                titleBottom.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                descTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
                descBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
                titleTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
                makeActivity.hideLocalImage(12, titleBottom.getText().toString());
                selectedType = TYPE_TITLE_BOTTOM;
                break;
            case R.id.magshow_temp_02_desc_bottom:
                makeActivity.hideLocalImage(20, descBottom.getText().toString()); // 监听隐藏联动
                descBottom.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                descTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
                titleBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
                titleTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
                selectedType = TYPE_DESC_BOTTOM;
                break;
            // 照片操作
            case R.id.magshow_temp_02_img_top_rotate: //上部旋转
                // Rotate does nothing until the touch listener exists, which happens once a photo
                // has loaded or been swapped. topRotation goes from 0 to 90, the listener's matrix
                // turns 90 degrees about the view centre, and topRotation returns to 0. Each click
                // therefore adds a quarter turn on top of the current pan and zoom.
                if (topTouchListener == null) {
                    break;
                }
                Matrix matrixtopRotate = topTouchListener.matrix;
                topRotation = 90 + topRotation;
                matrixtopRotate.postRotate(topRotation, topImage.getWidth() / 2, topImage.getHeight() / 2);
                topImage.setImageMatrix(matrixtopRotate);
                topRotation = 0;
                break;
            case R.id.magshow_temp_02_img_top_delete: //删除点击
                // Delete empties the slot and clears the stored path before the photo check, so
                // that check finds nothing left to clear for this slot.
                topImage.setImageBitmap(null);
                topImage.setBackgroundResource(R.drawable.magshow_default_bg);
                topRotateButton.setVisibility(View.GONE);
                topDeleteButton.setVisibility(View.GONE);
                topBitmap = null;
                topTouchListener.setImageBitmapNull(true);
                arguments.putString("photo_01", null);
                checkTemplatePhotoState();//检查模板里面照片丢失情况
                break;
            case R.id.magshow_temp_02_img_bottom_rotate: //底部旋转
                Matrix matrixbottomRotate = bottomTouchListener.matrix;
                bottomRotation = 90 + bottomRotation;
                matrixbottomRotate.postRotate(bottomRotation, bottomImage.getWidth() / 2, bottomImage.getHeight() / 2);
                bottomImage.setImageMatrix(matrixbottomRotate);
                bottomRotation = 0;
                break;
            case R.id.magshow_temp_02_img_bottom_delete: //删除点击
                bottomImage.setImageBitmap(null);
                bottomImage.setBackgroundResource(R.drawable.magshow_default_bg);
                bottomRotateButton.setVisibility(View.GONE);
                bottomDeleteButton.setVisibility(View.GONE);
                bottomBitmap = null;
                bottomTouchListener.setImageBitmapNull(true);
                arguments.putString("photo_02", null);
                checkTemplatePhotoState();//检查模板里面照片丢失情况
                break;
            case R.id.mag_tmp02: //点击空白的哪个地方都应当盖上底部的遮罩
                hideTvBg();
                makeActivity.cancelInput();
                break;
        }
    }

    /**
     * This removes the highlight from all four text views but leaves selectedType as it was, so a
     * later text update still goes to the last tapped view.
     */
    public void hideTvBg() {
        titleBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
        descTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
        descBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
        titleTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
    }

    /**
     * 互换监听
     */
    @Override
    public void setLocalTouchListener(View event, View rect, Bitmap bitmap) {
        // Both keys are read before any change, because the branches below overwrite them. Missing
        // touch listeners are created first. When the top view is the source, its bitmap and path
        // move to the bottom slot and the top slot is cleared; the bottom case is the mirror
        // image. Any other view matches neither branch.
        String topKey = arguments.getString("photo_01");
        String bottomKey = arguments.getString("photo_02");
        if (topTouchListener == null) {
            topTouchListener = new TouchListener(makeActivity, topImage, bottomImage, this);
            topImage.setOnTouchListener(topTouchListener);
        }
        if (bottomTouchListener == null) {
            bottomTouchListener = new TouchListener(makeActivity, bottomImage, topImage, this);
            bottomImage.setOnTouchListener(bottomTouchListener);
        }
        if (topImage == event) { // 换到底部去了，同时把地址的key也对换一下
            topBitmap = null;
            arguments.putString("photo_01", null);
            bottomBitmap = bitmap;
            arguments.putString("photo_02", topKey);
            bottomTouchListener.setImageBitmapNull(false);
        }
        if (bottomImage == event) { // 换到上面去了，同时把地址的key也对换一下
            bottomBitmap = null;
            arguments.putString("photo_02", null);
            topBitmap = bitmap;
            arguments.putString("photo_01", bottomKey);
            topTouchListener.setImageBitmapNull(false);
        }
    }

    /**
     * 两张图片都已加载时返回true
     */
    @Override
    public boolean isOneImage() {
        if (topBitmap != null && bottomBitmap != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 图片1和图片2所对应的路径交换
     */
    @Override
    public void exchangeKeyValue() {
        // Only the paths are swapped; the bitmap fields stay as they are.
        String topKey = arguments.getString("photo_01");
        String bottomKey = arguments.getString("photo_02");
        arguments.putString("photo_02", topKey);
        arguments.putString("photo_01", bottomKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the top image on each resume, so picked photos go to the top slot until
        // the user focuses the bottom one. topImage stays null until the views are found.
        if (null != topImage) {
            topImage.requestFocus(); //默认设为第一张图片响应点击
        }
    }
}
