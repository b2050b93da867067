/*
 * Hosts a SettingFragment in a frame layout, with the enter and exit animations suppressed. It
 * handles theme changes reported through the article settings listener by saving the choice,
 * switching the black background and restarting itself. The title view acts as a back button and
 * closes the activity only when AppUtil.back reports true.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.mine.fragment.SettingFragment;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;

public class SettingActivity extends BaseFragmentActivity implements

		View.OnClickListener,

		ArticleSettingFragment.OnThemeChangedListener {

	SettingFragment setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the same call in finish, so neither opening nor closing the screen animates.
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_me_setting);
		setting = new SettingFragment();
		AppUtil.replaceFrament_NoAnimation(
				R.id.activity_me_setting_framelayout,
				getSupportFragmentManager(), setting, false);
		findViewById(R.id.me_title).setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.me_title:
				// When AppUtil.back returns false, the activity stays open.
				if(AppUtil.back(getSupportFragmentManager()))
					finish();
				break;
		}
		
	}
	
	public static void invoke(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onThemeChanged(boolean dayNight) {
		// The theme is saved before the restart so the restarted activity reads the new value;
		// true shows the black background and false hides it.
		SharedPreferencesUtil.setTheme(dayNight);
		if(dayNight)
			showBlackBackground();
		else hideBlackBackground(this);
		restartSelf(-1);
	}


}
