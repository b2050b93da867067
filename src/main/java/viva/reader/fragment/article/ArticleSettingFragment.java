/*
 * Shows a reading-settings panel over the host activity, with a six-stop font-size seek bar and
 * five background radio buttons. Font choices go through onProgressChanged, which snaps the bar to
 * one of the stops 0, 20, 40, 60, 80 or 100, saves the matching Config text size and posts a
 * READ_SETTING event on EventBus. Background choices are written with SharedPreferencesUtil and
 * announced with the same event id. The isFirst flag stops the initial restore in onCreateView
 * from saving the size again, and showImg keeps one size indicator highlighted. Helper methods
 * also read and write the system screen brightness and brightness mode.
 */
package viva.reader.fragment.article;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.BaseFragment;
import viva.reader.mine.bean.EventData;
import viva.reader.mine.fragment.SettingFragment;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;

/**
 * One instance is the click, seek-bar and animation listener, so back-arrow and radio-button
 * clicks all arrive in onClick.
 */
public class ArticleSettingFragment extends BaseFragment implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener{
    SeekBar seekBarTextSize;
    private ImageView back;
    private RelativeLayout titleBar;
    private TextView titleName;
    public interface OnThemeChangedListener {
        public void onThemeChanged(boolean isNight);
    }

    /**
     * Set from the "activity" argument; when it equals SettingFragment.TAG the panel uses the host
     * activity's header instead of its own title bar.
     */
    private String comeFrom = "";
    private ViewGroup mLayout;
    /**
     * Carried as the second value of the EventData in a READ_SETTING event, telling receivers
     * whether the background or the font size changed.
     */
    public static final int READ_SETTING_CHANGE_BACKGROUND = 0;
    public static final int READ_SETTING_CHANGE_FONT_SIZE = 1;
    private static final String TAG = "ArticleSettingFragment";
    /**
     * Argument key; when its value is true the content panel slides in from the bottom as the view
     * is created.
     */
    public static final String KEY_SHOW_ANIM = "anim";

    /**
     * Background choices, stored as indices 0 for mBlack1, 1 for mWhite, 2 for mBlack, 3 for
     * mBlack2 and 4 for mBlack3.
     */
    private RadioButton mBlack, mWhite, mBlack1,mBlack2,mBlack3;
    private ViewGroup mContentPanel;
    /**
     * Set only when the host is a BaseFragmentActivity; any other host leaves it null.
     */
    private BaseFragmentActivity baseFragmentActivity;

    /**
     * @param anim
     *            是否有动画
     */
    public static void showSettingPanel(boolean anim, FragmentManager fm,
                                        Context context,String activity) {
        // Adds a new panel on top of the activity's root content view and puts the transaction on
        // the back stack, so close() or the back key pops it; commitAllowingStateLoss lets the
        // panel be added even after the activity's state was saved.
        ArticleSettingFragment fragment = new ArticleSettingFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_SHOW_ANIM, anim);
        arguments.putString("activity", activity);
        fragment.setArguments(arguments);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof BaseFragmentActivity){
            baseFragmentActivity = (BaseFragmentActivity)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(
                R.layout.fragment_article_setting_new, container, false);
        mContentPanel = (ViewGroup) mLayout.findViewById(R.id.content_panel);
        // Top padding of 45 px is removed further down when the panel's own title bar is hidden.
        mContentPanel.setPadding(0,45,0,0);
        titleBar = (RelativeLayout)mLayout.findViewById(R.id.me_header);
        titleName = (TextView)mLayout.findViewById(R.id.me_center_title);
        back = (ImageView)mLayout.findViewById(R.id.me_title);
        titleName.setText(R.string.setting_read_set);
        back.setOnClickListener(this);
        Bundle arg = getArguments();
        comeFrom = arg.getString("activity");
        if (arg != null) {
            boolean showAnim = arg.getBoolean(KEY_SHOW_ANIM);
            if (showAnim) {
                Animation slideIn = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.bottom_in);
                // The animation callbacks come back to this fragment's AnimationListener methods.
                slideIn.setAnimationListener(this);
                mContentPanel.startAnimation(slideIn);
            }
        }

        seekBarTextSize = (SeekBar) mLayout.findViewById(R.id.font_size_seekbar);
        seekBarTextSize.setOnSeekBarChangeListener(this);
        // Each touch sets isFirst, which enables onProgressChanged for the rest of the fragment's
        // life, then picks a stop by the sixth of the bar's width the touch falls in: for a 600 px
        // bar bw is 100, so x = 250 fails x < 100 and x < 200 but passes x < 300 and selects lager
        // with indicator 2. Returning false lets the SeekBar still process the touch itself.
        seekBarTextSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isFirst = true;
                int bw = (view.getRight() - view.getLeft()) / 6;
                if (bw > motionEvent.getX()) {
                    seekBarTextSize.setProgress(small);
                    showImg(0);
                } else if (bw * 2 > motionEvent.getX()) {
                    seekBarTextSize.setProgress(medium);
                    showImg(1);
                } else if (bw * 3 > motionEvent.getX()) {
                    seekBarTextSize.setProgress(lager);
                    showImg(2);
                } else if (bw * 4 > motionEvent.getX()) {
                    seekBarTextSize.setProgress(very);
                    showImg(3);
                } else if (bw * 5 > motionEvent.getX()) {
                    seekBarTextSize.setProgress(surpass);
                    showImg(4);
                } else {
                    seekBarTextSize.setProgress(huge);
                    showImg(5);
                }
                return false;
            }
        });
        // 字号配置值与进度位置的对应
        switch (VivaApplication.config.getDefaultFontSize()) {
            case Config.TEXTSIZE_SMALL:
                seekBarTextSize.setProgress(small);
                showImg(0);
                break;
            case Config.TEXTSIZE_LARGE:
                seekBarTextSize.setProgress(lager);
                showImg(2);
                break;
            case Config.TEXTSIZE_HUGE:
                seekBarTextSize.setProgress(huge);
                showImg(5);
                break;
            case Config.TEXTSIZE_VERY:
                seekBarTextSize.setProgress(very);
                showImg(3);
                break;
            case Config.TEXTSIZE_SURPASS:
                seekBarTextSize.setProgress(surpass);
                showImg(4);
                break;
            case Config.TEXTSIZE_MEDIUM:
                seekBarTextSize.setProgress(medium);
                showImg(1);
                break;
            default:
                seekBarTextSize.setProgress(lager);
                showImg(2);
        }
        // onClick maps each button to a stored background index and onResume maps the stored index
        // back to the same button, so the two switches must change together.
        mBlack = (RadioButton) mLayout.findViewById(R.id.black);
        mWhite = (RadioButton) mLayout.findViewById(R.id.day);
        mBlack1 = (RadioButton) mLayout.findViewById(R.id.black1);
        mBlack2 = (RadioButton) mLayout.findViewById(R.id.black2);
        mBlack3 = (RadioButton) mLayout.findViewById(R.id.black3);
        mBlack.setOnClickListener(this);
        mWhite.setOnClickListener(this);
        mBlack1.setOnClickListener(this);
        mBlack2.setOnClickListener(this);
        mBlack3.setOnClickListener(this);

        //来自我的设置
        if(comeFrom != null && comeFrom.equals(SettingFragment.TAG)){
            titleBar.setVisibility(View.GONE);
            ImageView backImg = (ImageView)getActivity().findViewById(R.id.me_title);
            backImg.setBackgroundResource(R.drawable.my_activity_left_btn);
            TextView title = (TextView) getActivity().findViewById(R.id.me_center_title);
            title.setText(R.string.setting_read_set);
            backImg.setVisibility(View.VISIBLE);
            mContentPanel.setPadding(0,0,0,0);
        }
        return mLayout;
    }

    @Override
    public void onResume() {
        // Restores the checked button on every resume; a stored value outside 0 to 4 leaves all
        // five unchecked.
        switch (SharedPreferencesUtil.getWhiteBackgound(getActivity())) {
            case 0:
                mBlack1.setChecked(true);
                break;
            case 1:
                mWhite.setChecked(true);
                break;
            case 2:
                mBlack.setChecked(true);
                break;
            case 3:
                mBlack2.setChecked(true);
                break;
            case 4:
                mBlack3.setChecked(true);
                break;
        }
        super.onResume();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (getActivity() == null) {
            return;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.black1:
                onBackGroundChange(0);
                break;
            case R.id.day:
                onBackGroundChange(1);
                break;
            case R.id.black:
                onBackGroundChange(2);
                break;
            case R.id.black2:
                onBackGroundChange(3);
                break;
            case R.id.black3:
                onBackGroundChange(4);
                break;
            // The back arrow in the panel's own title bar.
            case R.id.me_title:
                close();
                break;
        }
    }
    /**
     * Pops the back-stack entry that showSettingPanel added, which removes this panel.
     */
    private void close() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Last size written by changeTextSize; starting at -1 makes the first call always save and
     * post.
     */
    private int defaultTextSize = -1;

    /**
     * Repeated sizes are skipped, so a nested progress callback that lands on the same stop
     * neither saves nor posts a second time.
     */
    private void changeTextSize(int fontSize) {
        if (fontSize != defaultTextSize) {
            defaultTextSize = fontSize;
            VivaApplication.config.setFontSize(fontSize);
            EventData eventData = new EventData(0L, READ_SETTING_CHANGE_FONT_SIZE);
            EventBus.getDefault().post(new VivaApplicationEvent<EventData>(VivaEventID.READ_SETTING, eventData));
        }
    }

    /**
     * Saves and posts on every click, including a click on the button that is already checked.
     */
    private void onBackGroundChange(int backgound){
        SharedPreferencesUtil.setWhiteBackgound(getActivity(),backgound);
        EventData eventData = new EventData(0L, READ_SETTING_CHANGE_BACKGROUND);
        EventBus.getDefault().post(new VivaApplicationEvent<EventData>(VivaEventID.READ_SETTING, eventData));
    }

    /**
     * Stop value chosen by the latest snap in onProgressChanged.
     */
    int font = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.font_size_seekbar:
                // Ignored until the first touch; see isFirst.
                if(!isFirst){
                    return;
                }
                // Snaps the raw progress to a stop: below 10 is small, 10 to 29 medium, 30 to 49
                // large, 50 to 69 very, 70 to 89 surpass, 90 and up huge. For example progress 47
                // falls in 30 to 49, so font becomes 40, TEXTSIZE_LARGE is saved and indicator 2
                // is lit.
                if (progress >= 10 && progress < small + 30) {
                    font = small + 20;
                    changeTextSize(Config.TEXTSIZE_MEDIUM);
                    showImg(1);
                } else if (progress >= small + 30 && progress < small + 50) {
                    font = small + 40;
                    changeTextSize(Config.TEXTSIZE_LARGE);
                    showImg(2);
                } else if (progress >= small + 50 && progress < small + 70) {
                    font = small + 60;
                    changeTextSize(Config.TEXTSIZE_VERY);
                    showImg(3);
                } else if (progress >= small + 70 && progress < small + 90) {
                    font = small + 80;
                    changeTextSize(Config.TEXTSIZE_SURPASS);
                    showImg(4);
                } else if (progress >= small + 90) {
                    font = small + 100;
                    changeTextSize(Config.TEXTSIZE_HUGE);
                    showImg(5);
                } else {
                    font = small + 0;
                    changeTextSize(Config.TEXTSIZE_SMALL);
                    showImg(0);
                }
                // Moving the thumb onto the stop can call this method again with that stop, which
                // falls in its own bucket, so changeTextSize sees the same size and nothing more
                // happens.
                seekBarTextSize.setProgress(font);

                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Progress values of the six stops, 20 apart; their order matches the ids in text_id and the
     * indices passed to showImg.
     */
    private final int small = 0;
    private final int medium = small + 20;
    private final int lager = small + 40;
    private final int very = small + 60;
    private final int surpass = small + 80;
    private final int huge = small + 100;
    private int[] text_id = new int[]{
            R.id.text_small_img,
            R.id.text_medium_img,
            R.id.text_lager_img,
            R.id.text_very_img,
            R.id.text_supress_img,
            R.id.text_huge_img
    };
    /**
     * False until the first touch on the seek bar, so onProgressChanged ignores progress set in
     * code before that.
     */
    private boolean isFirst = false;

    ContentObserver myContentObserver = new ContentObserver(null) {};

    /**
     * 获得当前系统的亮度值
     * 0 ~255
     */
    public int getSysScreenBrightness(){
        // Reads the system brightness setting; if the read throws, for example when the setting
        // does not exist, the failure is only logged and 0 is returned.
        final String SCREEN_BRIGHTNESS = "screen_brightness";
        int nowBrightnessValue = 0;
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            nowBrightnessValue = Settings.System.getInt(resolver, SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            VivaLog.d(TAG,"获得当前系统的亮度值失败：");
        }
        return  nowBrightnessValue;
    }

    private Runnable sendBroadcastRunnable = null;

    /**
     * 设定当前系统的亮度值
     */
    public void setSysScreenBrightness(final int value){
        // Writes the system-wide value, then applies the same level to this window; a failure at
        // either step, such as lacking permission to write system settings, is only logged.
        try {
            Settings.System.putInt(getActivity().getContentResolver(),
                    "screen_brightness", value);
            setAppScreenBrightness(value);
        } catch (Exception e) {
            VivaLog.d(TAG,"设置当前系统的亮度值失败：");
        }
    }

    /**
     * 设定当前应用的亮度值
     */
    public void setAppScreenBrightness(int screenBrightness){
        // Converts a 0 to 255 level to the window's 0.0 to 1.0 scale, e.g. 128 gives about 0.502;
        // a level of 1 or less leaves the window unchanged.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if(screenBrightness <= 1){
            return;
        }
        layoutParams.screenBrightness = screenBrightness / 255.0F;
        window.setAttributes(layoutParams);
    }

    private Handler handler = new Handler();
    public int getBrightnessMode() {
        // Returns 0, the platform's manual mode value, both when the setting is manual and when
        // the read fails.
        final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
        int nowBrightnessMode = 0;
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            nowBrightnessMode = Settings.System.getInt(resolver, SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            VivaLog.d(TAG,"获得当前屏幕的亮度模式失败：");
        }
        return nowBrightnessMode;
    }


    /**
     * Mode 1 is the platform's automatic mode; then the window gets the fixed level 100, about
     * 0.39, otherwise it follows the system brightness read back from settings.
     */
    public void setBrightnessMode(int value) {
        try {
            Settings.System.putInt(getActivity().getContentResolver(),
                    "screen_brightness_mode", value);
            int currentLight = getSysScreenBrightness();
            setAppScreenBrightness(value == 1 ? 100:currentLight);
        } catch (Exception e) {
            VivaLog.d(TAG,"设置当前屏幕的亮度模式失败：");
        }
    }

    /**
     * Selects only the indicator at imgIndex and clears the other five; an index outside 0 to 5
     * clears all six. Needs mLayout to be inflated already.
     */
    private void showImg(int imgIndex) {
        for (int i = 0; i < text_id.length; i++) {
            if (imgIndex == i) {
                mLayout.findViewById(text_id[i]).setSelected(true);
            } else {
                mLayout.findViewById(text_id[i]).setSelected(false);
            }
        }
    }
}
