/*
 * Shows and edits the cover page of a photo magazine in one of four templates. The hosting
 * activity picks the mode. Inside MagshowMakeActivity the cover is editable: it starts with
 * today's date, its text fields can be clicked, and its background photo can be replaced, rotated
 * or removed. Inside any other activity the host is cast to MagshowCheckActivity, and a read-only
 * layout is filled from the Bundle built by getInstance(MagshowCover). In edit mode, onClick
 * records the chosen field in selectedTarget, and updateViewContent later writes incoming text to
 * that field or an incoming photo to the background. The Bundle key "photo_fir" holds the current
 * background path and is shared by the update, delete, check and save methods; saveData turns the
 * view state into the MagshowCover kept on the application config.
 */
package viva.reader.fragment.magshow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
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
import java.util.Calendar;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.MagshowMakeActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.bean.magshow.MagTitleContent;
import viva.reader.bean.magshow.MagshowCover;
import viva.reader.bean.magshow.MagshowCoverContent;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.magshow.template.MagContentDelEvent;
import viva.reader.fragment.magshow.template.MagContentUpdateEvent;
import viva.reader.fragment.magshow.template.TouchListener;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.DataTools;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.MagImageView;

/**
 * 杂志秀封面页
 */
public class MagshowCoverFragment extends BaseFragment implements android.view.View.OnClickListener {
    /**
     * The six description fields. Each is addressed by an index from 1 to 6, both in the Bundle
     * keys "content1" to "content6" and in the saved contents list.
     */
    private TextView descView1;
    private TextView descView2;
    private TextView descView3;
    private TextView descView4;
    private TextView descView5;
    private TextView descView6;
    /**
     * Values for selectedTarget, which tells updateViewContent which view gets new text. While
     * selectedTarget is still 0, no branch matches and text events change nothing.
     */
    private static int TARGET_DESC_1 = 1;
    private static int TARGET_DESC_2 = 2;
    private static int TARGET_DESC_3 = 3;
    private static int TARGET_DESC_4 = 4;
    private static int TARGET_DESC_5 = 5;
    private static int TARGET_DESC_6 = 6;
    private static int TARGET_TITLE = 7;
    private static int TARGET_DAY = 8;
    private static int TARGET_YEAR_MONTH = 9;
    private int selectedTarget = 0;
    public TextView mCoverTitle;
    public TextView mTimeDay;
    public TextView mTimeYearMonth;
    public RelativeLayout magshow_layout;
    /**
     * Filled by initDate before setupViews writes them into the date views; month is 1-based.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Created only in edit mode, so in check mode it stays null and the cover writes in saveData
     * and updateViewContent are skipped.
     */
    private MagshowCover cover;
    ImageView rotateButton;
    ImageView deleteButton;
    /** 整体背景图 */
    ImageView bgImage;
    /** 解析过的图片 */
    Bitmap picBitmap;
    MagshowMakeActivity makeActivity;
    MagshowCheckActivity checkActivity;
    Bundle arguments;
    /**
     * Created on the first successful photo decode in updateViewContent and reused after that; the
     * rotate button reads its matrix.
     */
    TouchListener touchListener;
    private Bitmap coverBitmap;
    /**
     * Set to 90 and reset to 0 on every rotate click, so each click adds one 90 degree turn to the
     * listener's matrix.
     */
    private int rotation;
    public String path = "";
    View rootView = null;
    /**
     * Rebuilt by each saveData call; updateViewContent also copies new text into them once they
     * exist.
     */
    private MagshowCoverContent contentDesc1;
    private MagshowCoverContent contentDesc2;
    private MagshowCoverContent contentDesc3;
    private MagshowCoverContent contentDesc4;
    private MagshowCoverContent contentDesc5;
    private MagshowCoverContent contentDesc6;

    /**
     * Edit-mode factory. It stores only the absolute path of the first photo under "photo_fir", or
     * null when the list is empty. Because no "style" key is stored, inflateTemplate later treats
     * the fragment as being in edit mode.
     */
    public static MagshowCoverFragment getInstance(List<PhotoInfo> pics) {
        String path = null;
        if (pics.size() >= 1) {
            PhotoInfo photoFirst = pics.get(0);
            path = photoFirst.getPath_absolute();
        }

        MagshowCoverFragment fragment = new MagshowCoverFragment();
        Bundle args = new Bundle();
        args.putString("photo_fir", path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Check-mode factory. It copies a saved cover into the Bundle and sets "style", so
     * inflateTemplate reads the layout from "template" rather than from preferences. The cover
     * type must be a decimal string, or Integer.valueOf throws NumberFormatException.
     */
    public static MagshowCoverFragment getInstance(MagshowCover cover) {
        MagshowCoverFragment fragment = new MagshowCoverFragment();
        Bundle args = new Bundle();
        args.putString("style", "check");
        args.putInt("template", Integer.valueOf(cover.getType()));
        args.putString("background", cover.getBackground());
        args.putString("day", cover.getDay());
        args.putString("yearmonth", cover.getYearmonth());
        args.putString("title", cover.getTitle().getTitle());
        List<MagshowCoverContent> contentDescs = cover.getContents();
        for (int i = 0; i < contentDescs.size(); i++) {
            MagshowCoverContent desc = contentDescs.get(i);
            // Contents with an empty index are skipped. For example, index "3" stores its text
            // under "content3", which loadContents puts in descView3. Indexes outside 1 to 6 are
            // stored but never read.
            if (!TextUtils.isEmpty(desc.getIndex())) {
                int index = Integer.valueOf(desc.getIndex()).intValue();
                args.putString("content" + index, desc.getContent());
            }
        }
        fragment.setArguments(args);
        return fragment;
    }
    Boolean stateFlag = false;

    /**
     * In edit mode, initDate must run before setupViews, which writes the date. bindClickListeners
     * needs the fields from bindViews and the buttons from setupViews. In check mode the views are
     * bound first, then disabled, then filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MagshowMakeActivity) {
            makeActivity = (MagshowMakeActivity) activity;
            // A fresh model is made each time the view is created; saveData fills it and puts it
            // on the config.
            cover = new MagshowCover();
            // Layouts are passed in preference order: 1 trip, 2 food, 3 son, 4 selfie.
            rootView = inflateTemplate(rootView, R.layout.fragment_magshow_cover_trip_check, R.layout.fragment_magshow_cover_food_check,R.layout.fragment_magshow_cover_son_check, R.layout.fragment_magshow_cover_selfpic_check);
            initDate();
            setupViews(rootView);
            bindViews(rootView);
            bindClickListeners();
        } else {
            checkActivity = (MagshowCheckActivity) activity;
            // Layouts here are passed in saved-type order: 1 selfie, 2 food, 3 trip, 4 son. That
            // matches saveData's mapping. For example, preference 1 (trip) saves type 3, and type
            // 3 picks layoutRes3, which is the trip layout.
            rootView = inflateTemplate(rootView, R.layout.fragment_magshow_cover_selfpic,R.layout.fragment_magshow_cover_food,R.layout.fragment_magshow_cover_trip,R.layout.fragment_magshow_cover_son);
            bindViews(rootView);
            disableViews();
            loadContents();
        }

        return rootView;
    }

    int counter = 0;

    /**
     * 读取杂志中封面内容，填充并显示到杂志封面界面
     */
    private void loadContents() {
        rootView.setOnTouchListener(new CoverTouchListener(this));
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        mCoverTitle.setText(title);

        String dayStr = bundle.getString("day");
        String yearMonthStr = bundle.getString("yearmonth");
        mTimeDay.setText(dayStr);
        mTimeYearMonth.setText(yearMonthStr);

        // The background comes from the saved value under "background", which saveData writes as
        // the view tag plus ".jpg", or as an empty string when no photo is shown.
        GlideUtil.loadImage(this, bundle.getString("background"), 0.1F, 0, bgImage, null);

        String content;
        // Walks the same six keys that getInstance(MagshowCover) writes. A missing key gives null,
        // which TextView shows as empty text.
        for (int i = 1; i < 7; i++) {
            content = bundle.getString("content" + i);
            switch (i) {
                case 1:
                    descView1.setText(content);
                    break;
                case 2:
                    descView2.setText(content);
                    break;
                case 3:
                    descView3.setText(content);
                    break;
                case 4:
                    descView4.setText(content);
                    break;
                case 5:
                    descView5.setText(content);
                    break;
                case 6:
                    descView6.setText(content);
                    break;
            }
        }
    }

    /**
     * The template number picks one of four layouts; a non-empty "style" argument means check
     * mode. In edit mode, the layout's outer container also clicks through to onClick, whose last
     * case clears highlights and input. For a number outside 1 to 4, no layout is inflated and the
     * rootView argument is returned as given.
     */
    private View inflateTemplate(View rootView, int layoutRes, int layoutRes2, int layoutRes3, int layoutRes4) {
        boolean isCheck = !TextUtils.isEmpty(getArguments().getString("style"));
        // 用户选择的模板样式
        int tmpType = isCheck ? getArguments().getInt("template") : SharedPreferencesUtil.getMagshowTempStyle(getActivity());
        switch (tmpType) {
            case 1:
                rootView = LayoutInflater.from(getActivity()).inflate(layoutRes, null);
                if (!isCheck) {
                    rootView.findViewById(R.id.cover_container).setOnClickListener(this);
                }
                break;
            case 2:
                rootView = LayoutInflater.from(getActivity()).inflate(layoutRes2, null);
                if (!isCheck) {
                    rootView.findViewById(R.id.mag_cover_food).setOnClickListener(this);
                }
                break;
            case 3:
                rootView = LayoutInflater.from(getActivity()).inflate(layoutRes3, null);
                if (!isCheck) {
                    rootView.findViewById(R.id.mag_cover_son).setOnClickListener(this);
                }
                break;
            case 4:
                rootView = LayoutInflater.from(getActivity()).inflate(layoutRes4, null);
                if (!isCheck) {
                    rootView.findViewById(R.id.mag_cover_self).setOnClickListener(this);
                }
                break;
        }
        return rootView;
    }

    /**
     * Copies what the views show into the cover model and stores that model on
     * VivaApplication.config. It does something only in edit mode, where cover is non-null.
     */
    public void saveData() {
        if (cover != null) {
            // 日子
            String dayStr = mTimeDay.getText().toString();
            // 年月
            String yearMonthStr = mTimeYearMonth.getText().toString();
            cover.setDay(dayStr);
            cover.setYearmonth(yearMonthStr);

            // 封面样式和标题
            String title = mCoverTitle.getText().toString();

            MagTitleContent titleContent = null;
            int magTemplate = 0;
            // Maps the preference style to a title code and a saved type code. For example, style
            // 4 (selfie) gives title code "4" and type "1". Any other style leaves the title null
            // and saves type "0".
            switch (SharedPreferencesUtil.getMagshowTempStyle(makeActivity)) {
                case 1:
                    // 旅游模板
                    titleContent = new MagTitleContent("5", title);
                    magTemplate = 3;
                    break;
                case 2:
                    // 美食模板
                    titleContent = new MagTitleContent("5", title);
                    magTemplate = 2;
                    break;
                case 3:
                    // 亲子模板
                    titleContent = new MagTitleContent("4", title);
                    magTemplate = 4;
                    break;
                case 4:
                    // 自拍模板
                    titleContent = new MagTitleContent("4", title);
                    magTemplate = 1;
                    break;
            }

            cover.setTitle(titleContent);
            cover.setLogo("logo.jpg");
            cover.setType("" + magTemplate);

            // The buttons are hidden before the layout is captured below.
            rotateButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.GONE);
            //保存图片至本地
            //若图片不为空，判断图片是否已存在
            if(picBitmap!=null){
                File magshowPic1 = new File(arguments.getString("photo_fir"));
                if(magshowPic1 != null && magshowPic1.exists()){
                    ((MagImageView)bgImage).operateStroke(true);
                    coverBitmap=MagshowXmlUtil.getInstance().getImageViewBitmap(magshow_layout);
                    MagshowXmlUtil.getInstance().saveMagshowImg("logo",coverBitmap);
                    MagshowXmlUtil.getInstance().saveMagshowImg(bgImage.getTag().toString(),MagshowXmlUtil.getInstance().getImageViewBitmap(bgImage));
                    ((MagImageView)bgImage).operateStroke(false);
                }
                // The tag is "1", set in setupViews, so the saved background name is "1.jpg".
                cover.setBackground(bgImage.getTag().toString()+".jpg");
            }else{
                cover.setBackground("");
            }


            // The second argument repeats the number that onClick passes to hideLocalImage for
            // that field, 13 or 8. The exception is field 6, which may be passed 19 there.
            contentDesc1 = new MagshowCoverContent(descView1.getText().toString(), "13", "1");
            contentDesc2 = new MagshowCoverContent(descView2.getText().toString(), "8", "2");
            contentDesc3 = new MagshowCoverContent(descView3.getText().toString(), "13", "3");
            contentDesc4 = new MagshowCoverContent(descView4.getText().toString(), "13", "4");
            contentDesc5 = new MagshowCoverContent(descView5.getText().toString(), "8", "5");
            contentDesc6 = new MagshowCoverContent(descView6.getText().toString(), "13", "6");

            // Clearing first keeps exactly six entries, in index order, however often saveData
            // runs.
            cover.getContents().clear();

            cover.getContents().add(contentDesc1);
            cover.getContents().add(contentDesc2);
            cover.getContents().add(contentDesc3);
            cover.getContents().add(contentDesc4);
            cover.getContents().add(contentDesc5);
            cover.getContents().add(contentDesc6);

            VivaApplication.config.getMagzineContent().setCover(cover);
        }
    }


    /**
     * Checks the background path in edit mode. If the path is empty or its file is gone, the
     * missing-picture flag for page 0 (the cover) is set to true and the default background is
     * shown. Otherwise the flag is set to false. Needs arguments and makeActivity, so call it only
     * after onCreateView in edit mode.
     */
    public void checkPicPathIsNull() {
        //如果背景图片加载不出来，则重置为封面默认背景
        String photoIfir = arguments.getString("photo_fir");
        if (TextUtils.isEmpty(photoIfir)) {
            //无背景，直接先改状态
            SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 0, true);
            picBitmap = null;
            arguments.putString("photo_fir", null);
            bgImage.setImageBitmap(null);
            bgImage.setBackgroundResource(R.drawable.magshow_default_bg);
        } else {
            File magshowPic1 = new File(photoIfir);
            //根据图片存不存在，记录第一页是否缺图
            if (magshowPic1 != null && magshowPic1.exists()) {
                SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 0, false);
            } else if (magshowPic1 == null || !magshowPic1.exists()) {
                SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 0, true);
                picBitmap = null;
                arguments.putString("photo_fir", null);
                bgImage.setImageBitmap(null);
                bgImage.setBackgroundResource(R.drawable.magshow_default_bg);
            }
        }

    }

    /**
     * Runs in both modes. In edit mode it repeats some lookups from setupViews, which finds the
     * same views by the same ids.
     */
    private void bindViews(View rootView) {


        bgImage = (ImageView) rootView.findViewById(R.id.magshow_cover_bg);
        mCoverTitle = (TextView) rootView.findViewById(R.id.cover_title);
        mTimeDay = (TextView) rootView.findViewById(R.id.time_day);
        mTimeYearMonth = (TextView) rootView.findViewById(R.id.time_year_month);
        descView1 = (TextView) rootView.findViewById(R.id.cover_desc_01);
        descView2 = (TextView) rootView.findViewById(R.id.cover_desc_02);
        descView3 = (TextView) rootView.findViewById(R.id.cover_desc_03);
        descView4 = (TextView) rootView.findViewById(R.id.cover_desc_04);
        descView5 = (TextView) rootView.findViewById(R.id.cover_desc_05);
        descView6 = (TextView) rootView.findViewById(R.id.cover_desc_06);
    }

    /**
     * In check mode the text views are disabled, which makes the cover read-only.
     */
    private void disableViews() {
        descView1.setEnabled(false);
        descView2.setEnabled(false);
        descView3.setEnabled(false);
        descView4.setEnabled(false);
        descView5.setEnabled(false);
        descView6.setEnabled(false);
        mCoverTitle.setEnabled(false);
        mTimeDay.setEnabled(false);
        mTimeYearMonth.setEnabled(false);
    }

    /**
     * Edit-mode setup: sizes the background, sets its tag, attaches the layout listener and shows
     * today's date.
     */
    private void setupViews(View view) {
        arguments = getArguments();
        bgImage = (ImageView) view.findViewById(R.id.magshow_cover_bg);
        rotateButton = (ImageView) view.findViewById(R.id.magshow_cover_rotate);
        deleteButton = (ImageView) view.findViewById(R.id.magshow_cover_delete);
        // 按可见区域高度设置封面高度
        if (makeActivity != null && makeActivity instanceof MagshowMakeActivity) {
            ViewGroup.LayoutParams lp = bgImage.getLayoutParams();
            Rect outRect1 = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);// 应用区域
            // The reserved height is the top bar dimension plus 134dp, plus the visible frame's
            // top offset. For example, a 1920 px config height, a 60 px frame top, a 144 px bar
            // and 402 px for 134dp at density 3 give a height of 1920 − 606 − rotateButton's
            // height. That height is 0 here, because the button has not been laid out yet.
            int top_bar_height = (int) getActivity().getResources().getDimension(R.dimen.top_bar_height) + DataTools.dip2px(getActivity(), 134.0F);
            int titleBarHeight = outRect1.top + top_bar_height;
            lp.height = VivaApplication.config.getHeight() - titleBarHeight - rotateButton.getHeight();
            bgImage.setLayoutParams(lp);
        }
        // The tag is the file name that saveData uses for the background image.
        bgImage.setTag("1");
        if (arguments != null) {
            bgImage.getViewTreeObserver().addOnGlobalLayoutListener(new CoverLayoutListener(this));
        }
        // updateViewContent accepts a new photo only while the background has focus, so the
        // background starts focused.
        bgImage.requestFocus();
        mTimeDay = (TextView) view.findViewById(R.id.time_day);
        mTimeYearMonth = (TextView) view.findViewById(R.id.time_year_month);
        // The day is shown as a number alone; year and month are shown as the year, 年, the month
        // and 月.
        mTimeDay.setText(day + "");
        mTimeYearMonth.setText(year + "年" + month + "月");
        mCoverTitle = (TextView) view.findViewById(R.id.cover_title);
        magshow_layout = (RelativeLayout) view.findViewById(R.id.magshow_layout);

    }

    /**
     * Every text field and both buttons go to onClick; focus changes on the background go to
     * CoverFocusListener.
     */
    private void bindClickListeners() {
        descView1.setOnClickListener(this);
        descView2.setOnClickListener(this);
        descView3.setOnClickListener(this);
        descView4.setOnClickListener(this);
        descView5.setOnClickListener(this);
        descView6.setOnClickListener(this);
        mCoverTitle.setOnClickListener(this);
        mTimeDay.setOnClickListener(this);
        mTimeYearMonth.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        bgImage.setOnFocusChangeListener(new CoverFocusListener(this));
    }

    /**
     * For a text field, onClick clears all highlights, then passes a number and the current text
     * to hideLocalImage. It also records selectedTarget so the reply lands in the right view. Only
     * description fields get the translucent red highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.magshow_cover_bg:
                bgImage.requestFocus();
                break;
            case R.id.cover_title:
                hideTvBg();
                int styleId = SharedPreferencesUtil.getMagshowTempStyle(makeActivity);
                // The title number follows the template: styles 1 and 2 pass 5, styles 3 and 4
                // pass 4. These are the same codes saveData stores in the title.
                if (styleId == 1 || styleId == 2) {
                    makeActivity.hideLocalImage(5, mCoverTitle.getText().toString());
                } else if (styleId == 3 || styleId == 4) {
                    makeActivity.hideLocalImage(4, mCoverTitle.getText().toString());
                }
                selectedTarget = TARGET_TITLE;
                break;
            case R.id.time_day:
                hideTvBg();
                makeActivity.hideLocalImage(2, mTimeDay.getText().toString());
                selectedTarget = TARGET_DAY;
                break;
            case R.id.time_year_month:
                hideTvBg();
                makeActivity.hideLocalImage(8, mTimeYearMonth.getText().toString());
                selectedTarget = TARGET_YEAR_MONTH;
                break;
            case R.id.cover_desc_01:
                hideTvBg();
                descView1.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                makeActivity.hideLocalImage(13, descView1.getText().toString());
                selectedTarget = TARGET_DESC_1;
                break;
            case R.id.cover_desc_02:
                hideTvBg();
                descView2.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                makeActivity.hideLocalImage(8, descView2.getText().toString());
                selectedTarget = TARGET_DESC_2;
                break;
            case R.id.cover_desc_03:
                hideTvBg();
                descView3.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                makeActivity.hideLocalImage(13, descView3.getText().toString());
                selectedTarget = TARGET_DESC_3;
                break;
            case R.id.cover_desc_04:
                hideTvBg();
                descView4.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                makeActivity.hideLocalImage(13, descView4.getText().toString());
                selectedTarget = TARGET_DESC_4;
                break;
            case R.id.cover_desc_05:
                hideTvBg();
                descView5.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                makeActivity.hideLocalImage(8, descView5.getText().toString());
                selectedTarget = TARGET_DESC_5;
                break;
            case R.id.cover_desc_06:
                hideTvBg();
                descView6.setBackgroundColor(Color.parseColor("#66ff6c6c"));
                // Field 6 passes 13 only for template 1, and 19 for every other template.
                if (SharedPreferencesUtil.getMagshowTempStyle(makeActivity) == 1) {
                    makeActivity.hideLocalImage(13, descView6.getText().toString());
                } else {
                    makeActivity.hideLocalImage(19, descView6.getText().toString());
                }

                selectedTarget = TARGET_DESC_6;
                break;
            // Rotates the touch listener's matrix 90 degrees about the view's centre and applies
            // it. touchListener is created on the first decoded photo in updateViewContent, which
            // is also where this button is made visible.
            case R.id.magshow_cover_rotate:
                Matrix matrix = touchListener.matrix;
                rotation += 90;
                matrix.postRotate(rotation, bgImage.getWidth() / 2, bgImage.getHeight() / 2);
                bgImage.setImageMatrix(matrix);
                rotation = 0;
                break;
            // Restores the default background and clears both the path and the bitmap together. It
            // then marks the cover as missing its picture and hides both buttons.
            case R.id.magshow_cover_delete:
                bgImage.setImageBitmap(null);
                bgImage.setBackgroundResource(R.drawable.magshow_default_bg);
                arguments.putString("photo_fir", null);
                picBitmap = null;
                //无背景，直接先改状态
                SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 0, true);
                touchListener.setImageBitmapNull(true);

                deleteButton.setVisibility(View.GONE);
                rotateButton.setVisibility(View.GONE);
                SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 0, true);
                break;
            case R.id.mag_cover_food:
            case R.id.mag_cover_self:
            case R.id.mag_cover_son:
            case R.id.cover_container:
                hideTvBg();
                makeActivity.cancelInput();
                break;
        }
    }

    /**
     * Clears the highlight on all six description fields; the null checks let it run before the
     * views are bound.
     */
    public void hideTvBg() {
        if (descView1 != null) {
            descView1.setBackground(null);
        }
        if (descView2 != null) {
            descView2.setBackground(null);
        }
        if (descView3 != null) {
            descView3.setBackground(null);
        }
        if (descView4 != null) {
            descView4.setBackground(null);
        }
        if (descView5 != null) {
            descView5.setBackground(null);
        }
        if (descView6 != null) {
            descView6.setBackground(null);
        }
    }


    /**
     * 更新对应TextView的内容以及照片的显示,   设置背景
     */
    public void updateViewContent(MagContentUpdateEvent event) {
        if (event == null) {
            return;
        }
        int pageNumber = event.getPageNum();
        int style = event.getStyle();
        if (pageNumber == 0) {
            String title = event.getContent();
            String photoPath2 = event.getPhotoPath();
            if (style == 2) { // 更改为文字
                hideTvBg();
                if (selectedTarget == TARGET_DESC_1) {
                    descView1.setText(title);
                    if (contentDesc1 != null) {
                        contentDesc1.setContent(title);
                    }
                } else if (selectedTarget == TARGET_DESC_2) {
                    descView2.setText(title);
                    if (contentDesc2 != null) {
                        contentDesc2.setContent(title);
                    }
                } else if (selectedTarget == TARGET_DESC_3) {
                    descView3.setText(title);
                    if (contentDesc3 != null) {
                        contentDesc3.setContent(title);
                    }
                } else if (selectedTarget == TARGET_DESC_4) {
                    descView4.setText(title);
                    if (contentDesc4 != null) {
                        contentDesc4.setContent(title);
                    }
                } else if (selectedTarget == TARGET_DESC_5) {
                    descView5.setText(title);
                    if (contentDesc5 != null) {
                        contentDesc5.setContent(title);
                    }
                } else if (selectedTarget == TARGET_DESC_6) {
                    descView6.setText(title);
                    if (contentDesc6 != null) {
                        contentDesc6.setContent(title);
                    }
                } else if (selectedTarget == TARGET_TITLE) { // 封面标题
                    mCoverTitle.setText(title);
                    if (cover != null) {
                        // Always uses title code "4" here; saveData later rebuilds the title with
                        // the code for the current template.
                        cover.setTitle(new MagTitleContent("4", mCoverTitle.getText().toString()));
                    }
                } else if (selectedTarget == TARGET_DAY) { // 日子
                    mTimeDay.setText(title);
                    if (cover != null) {
                        cover.setDay(title);
                    }
                } else if (selectedTarget == TARGET_YEAR_MONTH) { // 年月
                    mTimeYearMonth.setText(title);
                    if (cover != null) {
                        cover.setYearmonth(title);
                    }
                }
            } else if (style == 1) { // 图片
                // The photo is ignored if its path is empty, if it is already the background, or
                // if the background does not have focus. It is decoded at the view's current size.
                if (!TextUtils.isEmpty(photoPath2)) {
                    if (photoPath2.equals(arguments.getString("photo_fir"))) {
                        return;
                    }
                    if (!bgImage.hasFocus()) {
                        return;
                    }
                    picBitmap = BitmapUtil.decodeBitmap(photoPath2, bgImage.getWidth(), bgImage.getHeight());
                    // On success, the path is stored and the cover is marked as having a picture,
                    // and the buttons are shown. On a failed decode, the default background is
                    // restored and the buttons are hidden.
                    if (picBitmap != null) {
                        arguments.putString("photo_fir", photoPath2);
                        bgImage.setImageBitmap(picBitmap);
                        SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 0, false);
                        if (touchListener == null) {
                            touchListener = new TouchListener(makeActivity, bgImage, bgImage, null);
                            bgImage.setOnTouchListener(touchListener);
                        }
                        touchListener.setImageBitmapNull(false);
                        rotateButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        arguments.putString("photo_fir", null);
                        bgImage.setImageBitmap(null);
                        if (touchListener != null) {
                            touchListener.setImageBitmapNull(true);
                        }
                        bgImage.setBackgroundResource(R.drawable.magshow_default_bg);
                        rotateButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 删除背景图
     */
    public void deletePic(MagContentDelEvent event) {
        if (event != null) {
            String picPath = event.getPicPath();
            if (arguments != null) {
                if (picPath.equals(arguments.get("photo_fir"))) {
                    bgImage.setImageBitmap(null);
                    bgImage.setBackgroundResource(R.drawable.magshow_default_bg);
                    arguments.putString("photo_fir", null);
                    picBitmap = null;
                    //无背景，直接先改状态
                    SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 0, true);
                    touchListener.setImageBitmapNull(true);

                    rotateButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added; January, for example, becomes 1.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
