/*
 * Shows a one-off tip overlay chosen by an int type from the arguments. It also records in a
 * private preferences file, under a key for that type, the app version code at which the tip was
 * shown. onCreate reads the type and version code. onCreateView picks the text, or for the
 * magazine-subscription type an image, and writes that version. A click on the close button or on
 * the layout root pops the back stack.
 */
package viva.reader.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "GuideFragment";
	/**
	 * The timer is held so onDetach can cancel it.
	 */
	TimerTask mTimerTask;
	Timer mTimer = new Timer();
	private int type;
	/**
	 * Argument key for the tip type. A missing key or missing arguments give 0, which is
	 * G_EXPEND_INTREST.
	 */
	private static final String KEY_GUIDE_I = "guide_key";
	private static final String PERFERENCE_GUIDE_NAME_I = "guild_perference_i";
	private static final String KEY_G_ARTICLE_OPEN_I = "g_article_open_i";
	private static final String KEY_G_MAGAZINE_OPEN_I = "g_magazine_open_i";
	private static final String KEY_G_EXPEND_INTREST_I = "expend_intrest_i";
	private static final String KEY_G_HOT_CLICK_I = "hot_click_i";
	private static final String KEY_G_INTREST_CLICK_I = "key_intrest_click_i";
	private static final String KEY_G_DISCOVER_SUB_INTEREST = "g_discover_sub_interest";//订阅兴趣管理
	private static final String KEY_G_DISCOVER_SUB_MEDIA = "g_discover_sub_media";//订阅媒体管理
	private static final String KEY_G_DISCOVER_SUB_MAG = "g_discover_sub_mag";//杂志
	/**
	 * Tip types. Any value without a branch in onCreateView (8 to 11, for example) keeps the
	 * layout's default text and stores no key.
	 */
	public static final int G_ARTICLE_OPEN = 3;
	public static final int G_MAGAZINE_CLICK = 4;
	public static final int G_EXPEND_INTREST = 0;
	public static final int G_HOT_CLICK = 1;
	public static final int G_INTREST_CLICK = 2;
	public static final int G_DISCOVER_SUB_INTEREST = 5;
	public static final int G_DISCOVER_SUB_MEDIA = 6;
	public static final int G_DISCOVER_SUB_MAG = 7;
	private static final String KEY_G_HOTREADER_CLICK = "g_hotreader_open_mag";//热读杂志的提示
	private static final String KEY_G_JINGDU_CLICK = "g_jingdu_open_mag";//精读杂志提示
	public static final int G_HOTREADER_CLICK = 12;
	public static final int G_JINGDU_CLICK = 13;
	private int versionCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt(GuideFragment.KEY_GUIDE_I);
		}
		// getActivity is already set here because onAttach runs before onCreate.
		versionCode = getVersionCode(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root of guide_layout must be a RelativeLayout for this cast.
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.guide_layout, null);
		TextView textView = (TextView) v.findViewById(R.id.guide_layout_text);
		ImageView guide_mag_sub = (ImageView) v.findViewById(R.id.guide_mag_sub);
		// The stored value is the version code, not a boolean, so each key tells which app version
		// last showed that tip.
		SharedPreferences preferences = getActivity().getSharedPreferences(PERFERENCE_GUIDE_NAME_I, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (type == G_ARTICLE_OPEN) {
			textView.setText(R.string.artile_open_text);
			editor.putInt(KEY_G_ARTICLE_OPEN_I, versionCode);
		} else if (type == G_EXPEND_INTREST) {
			editor.putInt(KEY_G_EXPEND_INTREST_I, versionCode);
			textView.setText(R.string.intrest_open_text);
		} else if (type == G_HOT_CLICK) {
			editor.putInt(KEY_G_HOT_CLICK_I, versionCode);
			textView.setText(R.string.hotclick_text);
		} else if (type == G_INTREST_CLICK) {
			editor.putInt(KEY_G_INTREST_CLICK_I, versionCode);
			textView.setText(R.string.intrestclick_text);
		} else if (type == G_MAGAZINE_CLICK) {
			editor.putInt(KEY_G_MAGAZINE_OPEN_I, versionCode);
			textView.setText(R.string.magazineclick_text);
		} else if (type == G_DISCOVER_SUB_INTEREST) {
			editor.putInt(KEY_G_DISCOVER_SUB_INTEREST, versionCode);
			textView.setText(R.string.discover_sub_interest_text);
		} else if (type == G_DISCOVER_SUB_MEDIA) {
			editor.putInt(KEY_G_DISCOVER_SUB_MEDIA, versionCode);
			textView.setText(R.string.discover_sub_media_text);
		} else if (type == G_DISCOVER_SUB_MAG) {
			editor.putInt(KEY_G_DISCOVER_SUB_MAG, versionCode);
			guide_mag_sub.setVisibility(View.VISIBLE);
		} else if (type == G_HOTREADER_CLICK) {
			editor.putInt(KEY_G_HOTREADER_CLICK, versionCode);
			textView.setText(R.string.interest_hotreader_open_text);
		} else if (type == G_JINGDU_CLICK) {
			editor.putInt(KEY_G_JINGDU_CLICK, versionCode);
			textView.setText(R.string.interest_jingdu_open_text);
		}
		// apply writes in the background. The record is made whenever the view is built, before
		// the user dismisses the tip.
		editor.apply();
		ImageView close = (ImageView) v.findViewById(R.id.guide_layout_close);
		close.setOnClickListener(this);
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// A tap on the root dismisses only if the layout root's id is guide_layout_con; any other
		// id falls through the switch.
		switch (v.getId()) {
		case R.id.guide_layout_close:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.guide_layout_con:
			if (getActivity() == null) {
				return;
			}

			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public void onDetach() {
		// Cancelling ends the timer's thread, and the timer cannot schedule tasks afterwards.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDetach();
	}

	/**
	 * 获得当前版本号
	 */
	public static int getVersionCode(Context context) {
		// Returns 0 if the package lookup fails, so every key would then be stored as 0.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
