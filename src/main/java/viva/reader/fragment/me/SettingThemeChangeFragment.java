/*
 * Lets the user preview and pick between a day and a night reading theme. Tapping a preview area
 * only swaps the preview image. Tapping a theme button sends a pingback, tells the host activity
 * through its theme-change listener and sets the ad screen mode. `initView` reads the current
 * night-mode flag once, and that flag decides both the initial button labels and whether a button
 * press does anything.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;

@SuppressLint("NewApi")
public class SettingThemeChangeFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Set in `onAttach` only when the host activity implements the listener; when it stays null,
	 * `checkedChanged` skips the notification but still sets the application flag.
	 */
	private ArticleSettingFragment.OnThemeChangedListener mOnThemeChangedListener = null;
	private Button btn_write;
	private Button btn_black;
	private ImageView showImg1;
		
	private static final String BACKGROUND_STATE = "theme_state";
	private Button back_image;
	View layout;
	/**
	 * Read once from the app config in `initView` and not updated afterwards, so the click guards
	 * always compare against the theme active when the view was built.
	 */
	boolean isNightModel;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the interface throws `ClassCastException`
			// here; the catch turns that into a null listener instead of a crash.
			mOnThemeChangedListener =(ArticleSettingFragment.OnThemeChangedListener)activity; 
			} 
		catch (ClassCastException e) {
			mOnThemeChangedListener = null; 
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the host activity's header and title button rather than its own layout, so the
		// host layout must contain `me_header` and `me_title` or these calls fail with a null
		// view.
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setClickable(true);
		back_image.setText(R.string.setting_change_theme);
		back_image.setVisibility(View.VISIBLE);
		layout = LayoutInflater.from(getActivity()).inflate(R.layout.setting_change_theme, null);
		initView(layout);
		return layout;
	}
	
	
	private void initView(View layout){
		showImg1 = (ImageView)layout.findViewById(R.id.setting_change_theme_show_test_layout1);
		isNightModel = VivaApplication.config.isNightMode();
		layout.findViewById(R.id.setting_change_theme_write_layout).setOnClickListener(this);
		layout.findViewById(R.id.setting_change_theme_black_layout).setOnClickListener(this);
		btn_write = (Button)layout.findViewById(R.id.setting_change_theme_write_btn);
		btn_write.setOnClickListener(this);
		btn_black =(Button)layout.findViewById(R.id.setting_change_theme_black_btn);
		btn_black.setOnClickListener(this);
		// Both helpers take "is day", hence the negation: in night mode the preview shows the
		// black image and the black button is marked as in use.
		showImg(!isNightModel);
		showChangeThemeState(!isNightModel);
	}
	
	@Override
	public void onDestroyView() {
		// Sets the application-wide running flag whenever this view is torn down, whether or not
		// the theme changed.
		VivaApplication.isRunning = true;
		super.onDestroyView();
	}


	@Override
	public void onClick(View v) {
		PingBackBean pbb = null;
		switch(v.getId()){
		case R.id.setting_change_theme_write_layout:
			showImg(true);
			break;
		case R.id.setting_change_theme_black_layout:
			showImg(false);
			break;
		case R.id.setting_change_theme_write_btn:
			// A button acts only when it picks the other theme, so pressing the day button while
			// already in day mode sends no pingback and no change.
			if(isNightModel){
				pbb = new PingBackBean("011580001", "", "01158", "");
				PingBackUtil.JsonToString(pbb,getActivity());
				checkedChanged(false);
				GetAd.instance().setAdScreenMode(0);
			}
			break;
		case R.id.setting_change_theme_black_btn:
			if(!isNightModel){
				pbb = new PingBackBean("011580002", "", "01158", "");
				PingBackUtil.JsonToString(pbb,getActivity());
				checkedChanged(true);
				GetAd.instance().setAdScreenMode(1);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * The argument means night mode: the black button passes true and the day button passes false.
	 */
	private void checkedChanged(boolean isChecked) {
		if (mOnThemeChangedListener != null) {
			mOnThemeChangedListener.onThemeChanged(isChecked);

		}
		VivaApplication.isFromSettingFragment = true;
		
	}
	
	/**
	 * true shows the day (white) preview, false the black one.
	 */
	private void showImg(boolean isChecked) {
		if(isChecked){
			showImg1.setBackgroundResource(R.drawable.theme_change_write);
		}else{
			showImg1.setBackgroundResource(R.drawable.theme_change_black);
		}
	}
	
	/**
	 * Swaps labels and backgrounds as a pair, so exactly one button carries the in-use label and
	 * background.
	 */
	private void showChangeThemeState(boolean isDay) {
		if(!isDay){
			btn_black.setText("使用中");
			btn_write.setText("使用");
			btn_black.setBackgroundResource(R.drawable.night_used_theme);
			btn_write.setBackgroundResource(R.drawable.theme_change_btn_proess);
		}else{
			btn_write.setText("使用中");
			btn_black.setText("使用");
			btn_black.setBackgroundResource(R.drawable.theme_change_btn_proess);
			btn_write.setBackgroundResource(R.drawable.day_used_theme);
		}
	}
	
}
