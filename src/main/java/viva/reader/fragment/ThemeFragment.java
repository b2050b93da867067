/*
 * Shows a day/night theme chooser that saves the choice, announces it by local broadcast and
 * restarts the hosting activity to apply it. onCreateView wires the buttons to onClick and marks
 * the current mode from VivaApplication.config. onClick calls applyTheme only when the tapped mode
 * is not already selected. The launch button records that the chooser was shown and then pops it
 * off the back stack.
 */
package viva.reader.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.util.SharedPreferencesUtil;

public class ThemeFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Static and only read in onClick, where the launch button notifies it only if it is non-null.
   */
  private static Handler themeHandler;
  ImageView nightIcon;
  ImageView dayIcon;
  Button nightButton;
  Button dayButton;

  
  private void applyTheme(boolean isNightMode, FragmentActivity context) {
    // The "theme" flag in "pref_article_setting" holds true for night mode.
    SharedPreferences setting = context.getSharedPreferences("pref_article_setting", Context.MODE_PRIVATE);

    // commit writes synchronously, so the new value is stored before the activity restarts below.
    setting.edit().putBoolean("theme", isNightMode).commit();
    
    // Listeners receive the new mode in the "theme" extra. Afterwards the host restarts itself
    // with no transition animation; it must be a BaseFragmentActivity or the cast throws.
    Intent intent = new Intent("broadcast.action.theme.changed").putExtra("theme", isNightMode);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    
    // apply theme change
    ((BaseFragmentActivity)context).restartSelf(1);
    ((BaseFragmentActivity)context).overridePendingTransition(0, 0);
    
  }
  
  public static void showThemeChange(Context context, FragmentManager fragmentManager, Handler handler) {
  }
  
  @Override
  @SuppressLint("NewApi")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null parent, so the XML root's layout params are not resolved against the
    // container.
    View view = inflater.inflate(R.layout.fragment_guide_change_theme, null);
    nightIcon = (ImageView) view.findViewById(R.id.night_theme_icon_selected);
    dayIcon = (ImageView) view.findViewById(R.id.day_theme_icon_selected);
    
    nightIcon.setOnClickListener(this);
    dayIcon.setOnClickListener(this);
    
    nightButton = (Button) view.findViewById(R.id.night_theme_btn);
    nightButton.setOnClickListener(this);
    
    dayButton = (Button) view.findViewById(R.id.day_theme_btn);
    dayButton.setOnClickListener(this);
    
    
    view.findViewById(R.id.day_theme_btn_selected).setOnClickListener(this);
    view.findViewById(R.id.day_theme_btn).setOnClickListener(this);
    view.findViewById(R.id.theme_lunch_btn).setOnClickListener(this);
    
    // The initial state follows the stored mode, so exactly one button is selected and one check
    // icon is visible.
    if (VivaApplication.config.isNightMode()) {
      nightButton.setSelected(true);
      dayButton.setSelected(false);
      nightIcon.setVisibility(View.VISIBLE);
      dayIcon.setVisibility(View.GONE);
    } else {
      nightButton.setSelected(false);
      dayButton.setSelected(true);
      dayIcon.setVisibility(View.VISIBLE);
      nightIcon.setVisibility(View.GONE);
    }
  
    return view;
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.day_theme_btn:
        // Tapping the mode that is already selected does nothing, which avoids a needless save and
        // activity restart.
        if (!dayButton.isSelected()) {
          nightButton.setSelected(false);
          dayButton.setSelected(true);
          nightIcon.setVisibility(View.GONE);
          dayIcon.setVisibility(View.VISIBLE);
          applyTheme(false, getActivity());
        }

        break;
        
      case R.id.night_theme_btn:
        if (!nightButton.isSelected()) {
          nightButton.setSelected(true);
          dayButton.setSelected(false);
          nightIcon.setVisibility(View.VISIBLE);
          dayIcon.setVisibility(View.GONE);
          applyTheme(true, getActivity());
        }

        break;
        
      // Only shows a centered long toast; the theme stays unchanged.
      case R.id.day_theme_btn_selected:
        Toast toast = Toast.makeText(getActivity(), R.string.theme_relauch, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        break;
        
      case R.id.theme_lunch_btn:
        if (themeHandler != null) {
          Message msg = themeHandler.obtainMessage();
          msg.what = 10;
          msg.arg1 = 171;
          themeHandler.sendMessage(msg);
        }
         // Marks the chooser as shown and this version as opened; popBackStack then removes this
         // fragment asynchronously.
         SharedPreferencesUtil.setHasShowChangeTheme(VivaApplication.getAppContext());
         SharedPreferencesUtil.setCurrVersionIsFirstOpen(VivaApplication.getAppContext());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();
        break;
    }
    
  }


}
