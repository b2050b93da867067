/*
 * Fragment that shows the signed-in user's profile page: avatar, nickname, gold and sign-in
 * counts, an experience ring, two badge images and a column of feature rows. The profile lives in
 * one MeUserInfo object. It is filled first from the user's row in the content provider, then
 * refreshed by network requests. Each request writes its results back to that row and posts
 * resetUserInfo to the main thread, and resetUserInfo re-reads the row. Clicks open other screens,
 * start login or switch the theme, and the avatar and nickname are changed through dialogs, an
 * image pick and crop, and a multipart upload. A broadcast receiver updates the feature rows' red
 * dot and can force a full profile reload.
 */
package viva.reader.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrowsingHistoryActivity;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.MeActivityNew;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MessagesActivity;
import viva.reader.mine.activity.SettingActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.activity.VPlayerActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.adapter.MeLayoutNewAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.SourceData;
import viva.reader.fragment.me.data.SourceDataBean;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtils;
import viva.reader.util.JsonDataParser;
import viva.reader.util.Log;
import viva.reader.util.MD5Util;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.ToastUtils;

public class MeFragmentNew extends BaseFragment implements View.OnClickListener {
	/**
	 * Serves as the log tag and is passed to DownloadActivity.invoke as the caller's identifier.
	 */
	public static String TAG = MeFragmentNew.class.getName();
	ImageView user_header;
	ImageView userReminds;
	CircleProgressBar user_experience;
	CircleProgressBar user_inner_circle;
	LinearLayout meAniExp;
	LinearLayout meAniGold;
	ImageView miter_upper;
	ImageView miter_middle;
	TextView  meSignNum;
	LinearLayout signLayout;
	TextView  meGoldNum;
	TextView user_name;
	LinearLayout setting;
	ToggleButton changeThem;
	LinearLayout collection;
	SourceData data;
	private View layout;
	MeLayoutNewAdapter adapter;
	LinearLayout historyLayout;
	LinearLayout itemsViewContainer;
	
	/**
	 * Used as the pivot base for the row press animation (width / 6 on both axes) and printed in
	 * init's log line.
	 */
	int width;
	/**
	 * Holds the first feature row after init builds them; it is null when SourceData yields no
	 * rows.
	 */
	View view;
	/**
	 * Static switch between the two refresh paths: when true, the next onResume clears it and
	 * requests the full profile through getUserInfo, otherwise it only requests experience and
	 * gold. init and the login clicks set it, so the first display and the return from login both
	 * load the full profile.
	 */
	public static boolean isGetUserInfo = false; 
	/**
	 * Static experience value from before the latest refresh. getUserInfo, getExpGold and
	 * getPersonInfoFromDb set it, and infoAnimation compares it with the current value to decide
	 * whether the ring animates.
	 */
	private static int mOldExp = 0;
	UserInfoModel userInfo;
	private MeUserInfo mMeInfo;
	/**
	 * Debounce flag for feature row clicks; it stays true for 500 ms after a dispatched click, and
	 * clicks in that window are dropped.
	 */
	boolean isClicked = false;
	/**
	 * Created in onCreateView and cancelled in onDestroy; it only runs the task that clears
	 * isClicked.
	 */
	Timer tExit = null;
	
	/**
	 * Request codes that tie the gallery pick and the crop to their branches in onActivityResult.
	 */
	private final int ME_CAPTURE_IMAGE = 2;
	private final int ME_IMAGE_CROP = 3;
	/**
	 * Edge length in pixels of the square crop output, so uploaded avatars are 150 by 150.
	 */
	private final int ME_CAPTURE_SIZE = 150;
	private RefreshReceiver mReceiver = null;
	/**
	 * Static, so the visitor limit prompt in getExpGold appears at most once while the class stays
	 * loaded, even across fragment instances.
	 */
	private static boolean isShowVisitorPrompt = true;
	private MeActivityNew meActivity = null;
	private Context mAppContext;
	/**
	 * Set only when the host activity implements the listener; it stays null otherwise, and
	 * checkedChanged then skips the callback.
	 */
	private ArticleSettingFragment.OnThemeChangedListener mOnThemeChangedListener = null;
	/**
	 * Each dialog is set to null once dismissed, so the null-guarded dismiss calls run at most
	 * once per dialog.
	 */
	private Dialog mPromptDialog, mNameDialog;
	private EditText mNameEdit;
	private Tencent mTencent;
	private boolean isNightModel;
	private final int VIBRATE_DURATION = 500;
	/**
	 * Red dot of the feature row with id 6. It is assigned only when such a row is built, and
	 * RefreshReceiver toggles its visibility.
	 */
	private ImageView redImageView;
    /**
     * Int extra key: a received intent carrying 1 under this key makes RefreshReceiver reload the
     * full profile.
     */
    public static final String ME_REFRESH_ALL = "me_refresh_all";
    public static final String ME_REFRESH_ACTION = "me_refresh_action";
    /**
     * Colour strings parsed with Color.parseColor to restyle the nickname dialogs in night mode.
     */
    private static final String nightBtnBG = "#4e4e4e";
	private static final String nightNicknameBG = "#444444";
	private static final String nightTextColor = "#f7f7f7";

	/**
	 * Captures the host as a theme listener. A host that does not implement it raises
	 * ClassCastException, which leaves the listener null instead of failing the attach.
	 */
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		try {
			mOnThemeChangedListener = (ArticleSettingFragment.OnThemeChangedListener) activity;
		} catch (ClassCastException e) {
			mOnThemeChangedListener = null;
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, and passed to SourceData so
	 * row actions can reach it. Code 175 rebuilds the rows, and code 65280 carries a clicked row's
	 * SourceDataBean.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 175:
				// Rebuilds only when the container exists, which is true only after init has run.
				if (itemsViewContainer != null){
					initMeItemsView();
				}
				break;
			case 65280:
				// Example: taps at 0 ms and 300 ms dispatch only the first one, because the timer
				// clears the flag at 500 ms; a tap at 600 ms is dispatched again. The reset runs
				// on the timer's own thread.
				if (!isClicked) {
					isClicked = true;
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							isClicked = false;
						}
					}, 500);
					SourceDataBean viewID = (SourceDataBean) msg.obj;
					// SourceData decides what the row does, using the handler, the activity and
					// the fragment manager to open screens or post messages back.
					data.ItemClickedRep(handler, getActivity(), viewID, getFragmentManager());
				}
				break;
			}
		}
	};
	
	/**
	 * Looks up the stored nickname for the current login id and falls back to name when the row
	 * has no nickname. It then posts either the gift reset or the avatar and name update to the
	 * handler. The avatar comes from mMeInfo.mImgUrl and not from img, and the bundle carries the
	 * round flag from the login-type helpers.
	 */
	private void hideLoginWarnImag(String img,Bundle bundle,String name) {
		Cursor cursor = null;
		String nickName = null;
		try {
			String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = (Cursor) getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { id }, null);
			// Only the first matching row is read; a missing row leaves nickName null so the
			// passed name is used.
			if (cursor != null && cursor.moveToFirst()) {
				nickName = cursor.getString(cursor.getColumnIndex("nickname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (nickName == null) {
			nickName = name;
		}
		final String str = nickName;
		// The two branches exclude each other, so while a gift pack is pending this call clears it
		// in memory, in the provider row and in config, but does not redraw the avatar or name.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (userInfo.isHasGiftPacks()) {
					userInfo.setHasGiftPacks(false);
					String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
					ContentValues values = new ContentValues();
					values.put("is_receive_gift", "0");
					VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{userId});
					VivaApplication.config.setGiftState();
				} else {
					isLoggedIn(img, bundle, str);
				}
			}
			
			public void isLoggedIn(String img, Bundle bundle, String name) {
				loadHeadIcon(mMeInfo.mImgUrl, bundle);
				setName(name);
			}
		});
	}
	
	/**
	 * Reloads avatar URL, user name, currency, experience and sign-in days from the provider row
	 * into mMeInfo and redraws every profile view from them. resetUserInfo calls this first, so
	 * each reset shows the stored row even after a network callback has parsed newer values into
	 * mMeInfo. It also broadcasts a header change each time.
	 */
	private void hideGift() {
		String nickName = null;
		Cursor cursor = null;
		String userName = null;
		try {
			String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = (Cursor) getActivity().getContentResolver().query(
					VivaDBContract.USER_URI, null, "user_id =?",
					new String[] { id }, null);
			if(cursor != null && cursor.moveToFirst()) {
				nickName = cursor.getString(cursor.getColumnIndex("nickname"));
				mMeInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				userName = cursor.getString(cursor.getColumnIndex("user_name"));
				mMeInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				mMeInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
				
				String signin_str = cursor.getString(cursor.getColumnIndex("sig_days"));
				// sig_days is stored as text. Null becomes 0, and a non-numeric value throws
				// inside the try, is caught and logged, and leaves the fields read before it in
				// place.
				if (signin_str != null) {
					mMeInfo.mSignin = Integer.parseInt(signin_str);
				} else {
					mMeInfo.mSignin = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Falls back to user_name when there is no nickname. If the row is missing both stay null,
		// and setName keeps the previous text.
		if (null == nickName) {
			nickName = userName;
		}
		mMeInfo.mNickname = nickName;
		loadHeadIcon(mMeInfo.mImgUrl, null);
		VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
		setName(nickName);
		
		meGoldNum.setText(mMeInfo.mCurrency + "");
		meSignNum.setText(mMeInfo.mSignin + "");
		// User types above 1 pass false to the ring and all others pass true. onResume,
		// infoAnimation and getPersonInfoFromDb use the same split.
		if (userInfo.getUser_type() > 1) {
			user_experience.setCircleProgress(mMeInfo.mExperence, false);
		} else {
			user_experience.setCircleProgress(mMeInfo.mExperence, true);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread and drops a pending isClicked reset. Nulling the field
		// keeps the null check here from cancelling twice.
		if (tExit != null) {
			tExit.cancel();
			tExit = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		// The null check and the reset to null stop a second unregister, which would throw
		// IllegalArgumentException.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Chooses among three avatars. With no user or a type of 1 or below it shows the logged-out
	 * default. A logged-in user with an empty mMeInfo.mImgUrl gets the logged-in default, and any
	 * other case downloads that URL with the logged-in default as placeholder. The url argument is
	 * not read; every caller in this class passes mMeInfo.mImgUrl.
	 */
	private void loadHeadIcon(String url, Bundle bundle) {
		if (userInfo == null || userInfo.getUser_type() <= 1) {
			user_header.setImageResource(R.drawable.me_default_img_unlogin);
		} else {
			if (TextUtils.isEmpty(mMeInfo.mImgUrl)) {
				user_header.setImageResource(R.drawable.me_default_img_login);
			} else {
				VivaGeneralUtil.downloadImageStet(mAppContext, user_header, mMeInfo.mImgUrl, R.drawable.me_default_img_login, true, 0, bundle);
			}
		}
	}
	
	private void setName(String name) {
		// A null or empty name leaves the current text and visibility unchanged. Otherwise all
		// whitespace is removed, for example "Ann Lee " becomes "AnnLee".
		if (!TextUtils.isEmpty(name)) {
			user_name.setVisibility(View.VISIBLE);
			user_name.setText(name.replaceAll("\\s", ""));
		}
	}
	
	/**
	 * The receiver is registered on the host activity each time the view is created; it is
	 * unregistered in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: mMeInfo, the timer and the receiver must exist before init, because
		// init reads mMeInfo and calls onResume. The host must be a MeActivityNew, otherwise the
		// cast throws.
		super.onCreateView(inflater, container, savedInstanceState);
		meActivity = (MeActivityNew)getActivity();
		tExit = new Timer();
		mPromptDialog = null;
		mNameDialog = null;
		mMeInfo = new MeUserInfo();
		IntentFilter filter = new IntentFilter(ME_REFRESH_ACTION);
		// The receiver answers two actions: the refresh action (with or without the refresh-all
		// extra) and the item broadcast that toggles the red dot.
		filter.addAction("viva.reader.mine_item_broadcast_final");
		mReceiver = new RefreshReceiver();
		getActivity().registerReceiver(mReceiver, filter);
		return init();
	}

	/**
	 * Inflates and binds the page, sets the theme toggle from night mode and builds the feature
	 * rows. It then loads the user and fills the views from the stored row. Finally it sets
	 * isGetUserInfo and calls onResume directly, so the first display asks for the full profile.
	 * The lifecycle onResume that follows finds the flag cleared and only requests experience and
	 * gold.
	 */
	private View init() {
		isNightModel = VivaApplication.config.isNightMode();
		Log.d("info", "\twidth=" + width+"\theight="+VivaApplication.config.getHeight()+"\t density="+VivaApplication.config .getDensity()+"\tdensityDpi"+VivaApplication.config.getDensityDpi() );
		// Both static push sources are reset to "-1" each time the page view is created.
		VPlayerActivity.PUSH_SOURCE  = "-1";
		ArticleActivity.PUSH_SOURCE = "-1";
		
		layout = LayoutInflater.from(getActivity()).inflate(R.layout.new_fragment_me, null);
		user_header = (ImageView) layout.findViewById(R.id.me_layout_new_header_image_def);
		layout.findViewById(R.id.me_user_head_zone).setOnClickListener(this);
		layout.findViewById(R.id.me_layout_new_download).setOnClickListener(this);
		user_experience = (CircleProgressBar) layout.findViewById(R.id.me_layout_new_header_experience);
		user_inner_circle = (CircleProgressBar) layout.findViewById(R.id.me_layout_black_circle);
		user_inner_circle.setSignleColor(true, 3355443);

		meAniGold = (LinearLayout) layout.findViewById(R.id.me_bottom_animation_gold);
		meAniExp = (LinearLayout) layout.findViewById(R.id.me_bottom_animation_experence);
		meSignNum = (TextView) layout.findViewById(R.id.me_layout_sign_bg);
		signLayout = (LinearLayout) layout.findViewById(R.id.me_layout_new_sign_in);
		userReminds = (ImageView) layout.findViewById(R.id.me_layout_reminds);
		userReminds.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		meGoldNum = (TextView) layout.findViewById(R.id.me_layout_new_gold_number);
		miter_upper = (ImageView) layout.findViewById(R.id.me_layout_new_header_upper_miter);
		miter_middle = (ImageView) layout.findViewById(R.id.me_layout_new_header_middle_milter);
		user_name = (TextView) layout.findViewById(R.id.me_layout_new_user_name);
		setting = (LinearLayout) layout.findViewById(R.id.me_layout_new_top_right_setting_layout_setting);
		changeThem = (ToggleButton) layout.findViewById(R.id.me_layout_new_top_right_setting_layout_changeThem);
		if (isNightModel) {
			changeThem.setChecked(true);
		} else {
			changeThem.setChecked(false);
		}
		collection = (LinearLayout) layout.findViewById(R.id.me_layout_new_collection);
		itemsViewContainer = (LinearLayout) layout.findViewById(R.id.new_me_fragment_gv_p_layout);
		data = new SourceData();
		initMeItemsView();
		// Read after initMeItemsView has filled the container.
		view = itemsViewContainer.getChildAt(0);
		historyLayout = (LinearLayout) layout.findViewById(R.id.me_layout_new_history);
		historyLayout.setOnClickListener(this);
		user_header.setOnClickListener(this);
		collection.setOnClickListener(this);
		setting.setOnClickListener(this);
		changeThem.setOnClickListener(this);
		user_name.setOnClickListener(this);
		mAppContext = VivaApplication.getAppContext();
		// userInfo must be loaded before getPersonInfoFromDb, because loadHeadIcon inside it
		// checks the user type.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		getPersonInfoFromDb();
		isGetUserInfo = true;
		onResume();
		return layout;
	}
	
	/**
	 * Clears the container and inflates one row per SourceData entry. Ids 1 to 6 choose the icon,
	 * and id 6 also shows or hides the red dot from config and swaps the thin divider for the 2dp
	 * one. Other ids keep the layout's default icon. Clicks are routed through the handler, so the
	 * debounce applies, while the press animation always plays.
	 */
	private void initMeItemsView() {
		itemsViewContainer.removeAllViews();
		int size = data.getData().size();
		for (int i = 0; i < size; i++) {
			View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_me_fragment_gv_item, null);
			// A final copy is needed because the anonymous click listener captures it.
			final View view = convertView;
			ImageView img = (ImageView) convertView.findViewById(R.id.new_me_fragment_item_img);
			TextView tx = (TextView) convertView.findViewById(R.id.new_me_fragment_item_tv);
 			final SourceDataBean itemData = (SourceDataBean) data.getData().get(i);
 			switch (itemData.id) {
			case 1:
				img.setBackgroundResource(R.drawable.me_grid_magshow);
				break;
			case 2:
				img.setBackgroundResource(R.drawable.me_grid_day_task);
				break;
			case 3:
				img.setBackgroundResource(R.drawable.me_grid_property_shop);
				break;
			case 4:
				img.setBackgroundResource(R.drawable.me_grid_lucky_turnplate);
				break;
			case 5:
				img.setBackgroundResource(R.drawable.me_grid_v_shop_day);
				break;
			case 6:
				boolean isNeedShow = VivaApplication.config.getNeedShow();
				redImageView = (ImageView) convertView.findViewById(R.id.me_fragment_have_new_message);
				if (isNeedShow) {
					redImageView.setVisibility(View.VISIBLE);
				} else {
					redImageView.setVisibility(View.GONE);
				}
				img.setBackgroundResource(R.drawable.me_grid_excellent_activity);
				convertView.findViewById(R.id.me_divider).setVisibility(View.GONE);
				convertView.findViewById(R.id.me_divider_2dp).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			tx.setText(itemData.name);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					android.os.Message msg = handler.obtainMessage();
					msg.what = 65280;
					msg.obj = itemData;
					handler.sendMessage(msg);

					AnimationSet animation = new AnimationSet(true);
					// Scales the row from 97% to full size over 100 ms around the absolute pixel
					// point (width / 6, width / 6); fill-after is off, so the row ends at normal
					// size.
					ScaleAnimation scale = new ScaleAnimation(0.97F, 1F, 0.97F, 1F, width / 6, width / 6);
					animation.addAnimation(scale);
					animation.setDuration(100);
					animation.setFillAfter(false);
					view.startAnimation(animation);
				}
			});
			itemsViewContainer.addView(convertView);
		}
	}

	/**
	 * Dispatches on user_type: 3 takes the QQ path, 2 Sina, 4 phone and 5 WX, and each type,
	 * including unknown ones, makes the name visible. With no user loaded nothing happens.
	 */
	private void initLoginMethod() {
		if (userInfo != null) {
			int type = userInfo.getUser_type();
			
			if (type == 3) {
				showLoginState();
				getQQImage();
			} else if (type == 2) {
				showLoginState();
				getSinaImage();
			} else if (type == 4) {
				getPhoneImage();
				showLoginState();
			} else if (type == 5) {
				getWXImage();
				showLoginState();
			} else {
				showLoginState();
			}
		}
	}
	
	private void showLoginState() {
		if (user_name != null) {
			user_name.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the rows only if the view exists but the container or data is missing. It reloads
	 * the user and mMeInfo from the database and starts a full or partial network refresh. Next it
	 * sets the sign badge background and ring, clears the gift-package flag for a visitor with
	 * packs, and redraws through resetUserInfo. The network callback posts another resetUserInfo
	 * once its data is stored.
	 */
	@Override
	public void onResume() {
		if (layout != null) {
			if (itemsViewContainer == null || data == null) {
				refreshGV();
			}
		}
		VivaLog.d(TAG, "onResume()");
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this.getActivity()));
		// Refills mMeInfo from the database, so the sign badge and ring below use stored values
		// until the network reply arrives.
		CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
		Log.d("info","name=="+userInfo.toString());
		VivaApplication.isFromMeFavorite = false;
		initLoginMethod();
		
		if (isGetUserInfo) {
			isGetUserInfo = false;
			getUserInfo();
		} else {
			getExpGold();
		}
		
		if (mMeInfo.mIsSigned) {
			meSignNum.setBackgroundResource(R.drawable.me_signed_bg);
		} else {
			meSignNum.setBackgroundResource(R.drawable.me_sign_bg);
		}
		
		if (userInfo.getUser_type() > 1) {
			user_experience.setCircleProgress(mMeInfo.mExperence, false);
		} else {
			user_experience.setCircleProgress(mMeInfo.mExperence, true);
		}
		
		// Only type 1 users holding gift packs clear the config flag; other users leave it
		// unchanged.
		if (userInfo.getUser_type() == 1 && userInfo.isHasGiftPacks()) {
			VivaApplication.config.isReceiveGiftPackage = false;
		}
		resetUserInfo();
		super.onResume();
	}

	public void refreshGV() {
		initMeItemsView();
	}
	
	/**
	 * One click handler serves all of the page's own views, keyed by view id. Every pingback uses
	 * fixed event codes and is sent before or alongside the navigation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_layout_new_header_image:
		case R.id.me_user_head_zone:
		case R.id.me_layout_new_header_image_def:
		case R.id.me_layout_new_user_name:
			// Logged-in users open their own community page when online and log a pingback either
			// way. Others get the login pingback, set isGetUserInfo so the return from login
			// reloads the full profile, and are sent to login.
			if (isLogin()) {
				if (NetworkUtil.isNetConnected(getActivity())) {
					Intent intent = new Intent(getActivity(), TaCommunityActivity.class);
					intent.putExtra("id", Login.getLoginId(VivaApplication.getAppContext()));
					getActivity().startActivity(intent);
				} else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
				PingBackBean pbb = new PingBackBean("011090016", "", "01109", "01167");
				PingBackUtil.JsonToString(pbb, getActivity());
			} else {
				isGetUserInfo = true;
				PingBackBean pbb = new PingBackBean("011090003", "", "01109", "01101");
				PingBackUtil.JsonToString(pbb, getActivity());
				loginMethod();
			}
			break;

		case R.id.me_layout_reminds:
			PingBackBean pbb_alert = new PingBackBean("011950003", "", "01195", "01195");
			PingBackUtil.JsonToString(pbb_alert, getActivity());
			// The system message count is reset to 0 before the messages screen opens.
			VivaApplication.config.setSysMsgCount(0);
			MessagesActivity.invoke(getActivity(), null , 2);
			break;

		case R.id.me_layout_new_sign_in:
			// The network check comes before the login check, so an offline visitor sees the
			// network toast instead of the login flow.
			if (NetworkUtil.isNetConnected(getActivity())) {
				if(isLogin()){
					MeHandleFragmentActivity.invoke(getActivity(),2);
				} else {
					isGetUserInfo = true;
					PingBackBean pbb = new PingBackBean("011090003","" ,"01109","01101");
					PingBackUtil.JsonToString(pbb , getActivity());
					loginMethod();
				}
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;

		case R.id.me_layout_new_collection:
			MeHandleFragmentActivity.invoke(getActivity(), 1);
			break;

		case R.id.me_layout_new_download:
			VivaApplication.config.count = 1;
			PingBackBean pbb = new PingBackBean("011090006","","01109","01117");
			PingBackUtil.JsonToString(pbb, getActivity());
			DownloadActivity.invoke(getActivity(), TAG);
			break;

		case R.id.me_layout_new_history:
			BrowsingHistoryActivity.invoke(getActivity());
			break;

		case R.id.me_layout_new_top_right_setting_layout_changeThem:
			//统计
			VivaApplication.config.count = 1;
			// Branches on isNightModel, which only init reads. Leaving night mode sends false to
			// the listener with ad screen mode 0, and entering it sends true with mode 1.
			if (isNightModel) {
				PingBackBean pbb_one = new PingBackBean("011580001", "", "01158", "");
				PingBackUtil.JsonToString(pbb_one, getActivity());
				checkedChanged(false);
				GetAd.instance().setAdScreenMode(0);
			} else {
				PingBackBean pbb_two = new PingBackBean("011580002", "", "01158", "");
				PingBackUtil.JsonToString(pbb_two, getActivity());
				checkedChanged(true);
				GetAd.instance().setAdScreenMode(1);
			}
			break;

		case R.id.me_layout_new_top_right_setting_layout_setting:
			VivaApplication.config.count = 1;
			PingBackBean bean = new PingBackBean("011090002","","01109","01110");
			PingBackUtil.JsonToString(bean, getActivity());
			SettingActivity.invoke(getActivity());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Forwards the new theme only when the host implements the listener, but always clears
	 * isFromSettingFragment.
	 */
	private void checkedChanged(boolean b) {
		if (mOnThemeChangedListener != null) {
			mOnThemeChangedListener.onThemeChanged(b);
		}
		VivaApplication.isFromSettingFragment = false;
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 is checked first and replaces the container with ContributeFragment
		// whatever the request code; RESULT_OK only reaches the avatar branches below.
		if (resultCode == 20) {
			ContributeFragment contributeFragment = ContributeFragment.newInstance();
			AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(), contributeFragment, true);
		} else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ME_CAPTURE_IMAGE:
				if (data != null) {
					// The picked image's Uri is sent to the crop step with the 150 px square size.
					startImageCrop(data.getData(), ME_CAPTURE_SIZE);
				}
				break;
			case ME_IMAGE_CROP:
				if (data != null) {
					Bitmap bmp;
					ByteArrayOutputStream baos = null;
					try {
						// The crop returns the bitmap in the "data" extra because return-data was
						// requested. A missing extra makes bmp null, and the compress call then
						// throws into the catch below, so nothing is uploaded.
						bmp = data.getParcelableExtra("data");
						baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 has no effect; the PNG
						// bytes become the file part of the upload.
						bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] bytes = baos.toByteArray();
						uploadImage(bytes);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (baos != null) {
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The avatar step runs only for type 5 and only when both image and name are stored; the round
	 * flag asks the image loader for a round avatar.
	 */
	private void getWXImage() {
		if (userInfo.getUser_type() == 5) {
			String img = userInfo.getUser_image();
			String name = userInfo.getUser_name();
			if (img != null && name != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(img, bundle, name);
			}
		}
	}
	
	/**
	 * Same as the WX path but for type 4 users.
	 */
	private void getPhoneImage() {
		if (userInfo.getUser_type() == 4) {
			String img = userInfo.getUser_image();
			String name = userInfo.getUser_name();
			if (img != null && name != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(img, bundle, name);
			}
		}
	}
	
	/**
	 * QQ获取头像
	 */
	private void getQQImage() {
		// The shared Tencent instance gets this user's open id and access token, with the expiry
		// passed as a string, before either branch. The server lookup below needs them.
		if (userInfo.getUser_type() == 3) {
			mTencent = VivaApplication.config.getTencent();
			mTencent.setOpenId(userInfo.getShare_id());
			mTencent.setAccessToken(userInfo.getUser_assesstoken(), String.valueOf(userInfo.getUser_expires_in()));
			String img = userInfo.getUser_image();
			String name = userInfo.getUser_name();

			if (img != null && name != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(img, bundle, name);
			} else {
				// Without a stored image or name the profile is fetched from QQ. The reply only
				// updates the database, so the page shows it on a later refresh.
				getQQImageFromServer();
			}
		}
	}

	/**
	 * 新浪获取头像
	 */
	private void getSinaImage() {
		// Has no type check of its own; initLoginMethod calls it only for type 2.
		String img = userInfo.getUser_image();
		String name = userInfo.getUser_name();
		if (img != null && name != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("round", true);
			hideLoginWarnImag(img, bundle, name);
		}
	}
	
	/**
	 * Does nothing for a logged-in user; otherwise opens login when online, or shows the network
	 * toast when offline.
	 */
	private void loginMethod() {
		if (!isLogin()) {
			if (NetworkUtil.isNetConnected(getActivity())) {
				UserLoginActivityNew.invoke(getActivity());
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}
	
	/**
	 * Only types 2, 3, 4 and 5 count as logged in. A null user or any other type, such as 1,
	 * returns false.
	 */
	private boolean isLogin() {
		boolean login = false;
		if (userInfo != null) {
			int type = userInfo.getUser_type();
			if (type == 2 || type == 3 || type == 4 || type == 5) {
				login = true;
			}
		}
		return login;
	}

	/**
	 * Reloads userInfo as a side effect, then builds the profile URL from the base, the public
	 * parameters and a thirdname parameter. The parameter holds the UTF-8 URL-encoded user name,
	 * for example "a b" becomes "a+b", or stays empty when there is no name. UTF-8 is always
	 * supported in Java, so the early return on encoding failure does not run.
	 */
	private String getUrl() {
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HttpHelper.URL_NEW_USER_INFO);
		urlBuilder.append(HttpReq.buildPublicParams(mAppContext, null, false));
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getUser_name())) {
			try {
				urlBuilder.append("&thirdname=" + URLEncoder.encode(userInfo.getUser_name(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return urlBuilder.toString();
			}
		} else {
			urlBuilder.append("&thirdname=");
		}
		
		return urlBuilder.toString();
	}
	
	/**
	 * Requests the full profile. On HTTP 200 with a non-empty body it saves the old experience,
	 * parses the reply into mMeInfo and re-sends the local avatar URL when the server reports
	 * none. It then reloads the user to check the item state, and finally posts resetUserInfo to
	 * the main looper so the views change on the UI thread. Any other response is ignored.
	 */
	private void getUserInfo() {
		String url = getUrl();
		Log.d("info", "请求个人信息getUserInfo---url" + url);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] data = response.getBytes();
					if (data != null && data.length > 0) {
						String content = new String(data);
						Log.d("请求个人信息info", "getUserInfo_content" + content);
						mOldExp = mMeInfo.mExperence;
						JsonDataParser.parsePersonInfo(content, mMeInfo);
						//如果屏蔽了上传图像过程, 没有图片
						if (TextUtils.isEmpty(mMeInfo.mImgUrl) && !TextUtils.isEmpty(userInfo.getUser_image())) {
							uploadImageByUrl(userInfo.getUser_image());
						}
						userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
						if (userInfo != null) {
							String popularize = userInfo.getPopularize();
							// Example: server value "v2" against stored "v1", or against no stored
							// value, sets need-show and broadcasts, which makes RefreshReceiver
							// show the red dot; equal values change nothing.
							if (!TextUtils.isEmpty(popularize)) { // A.server
								String oldState = VivaApplication.config .getMeItemState(userInfo);
								if (!TextUtils.isEmpty(oldState)) {// B.local
									if (!popularize.equals(oldState)) {
										VivaApplication.config.setNeedShow(userInfo, true);
										VivaApplication.getInstance().sendMineItemBroadCast();
									}
								} else {
									VivaApplication.config.setNeedShow(userInfo, true);
									VivaApplication.getInstance().sendMineItemBroadCast();
								}
							}
						}
						// resetUserInfo starts with hideGift, which re-reads avatar, currency,
						// experience and sign-in days from the provider row.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								resetUserInfo();
							}
						});
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(mAppContext, request);
	}
	
	private void getQQImageFromServer() {
		// Runs only with a valid session and a known open id, so the token set in getQQImage must
		// be current.
		if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
			IUiListener iRequestListener = new IUiListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(Object arg) {
					try {
						// The reply must contain "figureurl" to proceed, but it reads
						// "figureurl_qq_2" and "nickname"; a missing key throws JSONException,
						// which is caught and logged, and nothing is stored.
						JSONObject json = (JSONObject) arg;
						if (json.has("figureurl")) {
							String figureurl = json.getString("figureurl_qq_2");
							String nickname = json.getString("nickname");
							int type = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(VivaApplication.getAppContext()), figureurl, nickname);
							// When the DAO update returns 0, a full user record of type 3 with the
							// current login's sid is built and added instead.
							if (type == 0) {
								UserInfoModel upload = new UserInfoModel();
								upload.setId(Login.getLoginId(VivaApplication.getAppContext()));
								upload.setUser_image(figureurl);
								upload.setUser_name(nickname);
								upload.setUser_type(3);
								// This local Login hides the userInfo field inside the callback;
								// only its sid is used.
								Login userInfo = VivaApplication.getUser(VivaApplication.getAppContext());
								upload.setSid(userInfo.getSid());
								DAOFactory.getUserDAO().addOrUpdateUser(upload);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(UiError arg) {
				}
			};
			UserInfo mInfo = new UserInfo(getActivity(), mTencent.getQQToken());
			mInfo.getUserInfo(iRequestListener);
		}
	}
	
	private void changeImageAndNickname() {
		// Builds the choice dialog 10 px narrower than the screen width from config, restyled for
		// night mode. Picking the image option dismisses it and opens the gallery. Picking the
		// nickname option opens the name dialog and dismisses this one 100 ms later.
		mPromptDialog = new Dialog(getActivity(), R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.me_person_change_dialog);
		WindowManager.LayoutParams para = mPromptDialog.getWindow()
				.getAttributes();
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		
		if (VivaApplication.config.isNightMode()) {
		    mPromptDialog.findViewById(R.id.me_person_info).setBackgroundResource(R.drawable.me_round_corner_night);
		    TextView titleTextView = (TextView) mPromptDialog.findViewById(R.id.me_person_info_title);
		    titleTextView.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
		    titleTextView.setBackgroundColor(Color.parseColor(nightNicknameBG));
		    TextView changeImageTextView = (TextView) mPromptDialog.findViewById(R.id.me_person_change_image);
		    changeImageTextView.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
		    changeImageTextView.setBackgroundResource(R.drawable.me_person_info_night);
		    TextView changeNickTextView = (TextView) mPromptDialog.findViewById(R.id.me_person_change_nickname);
		    changeNickTextView.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
		    changeNickTextView.setBackgroundResource(R.drawable.me_person_info_night);
		}
		mPromptDialog.findViewById(R.id.me_person_change_image).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mPromptDialog != null) {
									mPromptDialog.dismiss();
									mPromptDialog = null;
								}
								getImage();// 从相册中获取图片
							}
						});
		
		mPromptDialog.findViewById(R.id.me_person_change_nickname)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mPromptDialog != null) {
									mPromptDialog.dismiss();
									mPromptDialog = null;
								}
							}
						}, 100);
						
						mNameDialog = new Dialog(getActivity(), R.style.person_info_dialog);
						mNameDialog.setContentView(R.layout.me_person_modify_name);
						mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
						// The edit starts with the currently shown name, and selectAll runs after
						// setSelection so the whole name is selected for replacement.
						String name = user_name.getText().toString();
						mNameEdit.requestFocus();
						mNameEdit.setText(name);
						mNameEdit.setSelection(name.length());
						mNameEdit.selectAll();
						// Strips a space the user types: onTextChanged records where the last edit
						// began, and afterTextChanged deletes a space at that spot, or at the end
						// when the edit was at the end. Example: typing a space after "ab" gives
						// start 2 in "ab ", so the final space is removed. Pasting "x y" into an
						// empty field gives start 0, where the character is 'x', so the inner
						// space stays.
						mNameEdit.addTextChangedListener(new TextWatcher() {
							private int inner = 0;
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								inner = start;
							}
							
							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								//解决最后一个空格的问题
								if (s.length() > 0) {
									if (inner < s.length() - 1) {
										if (s.charAt(inner) == ' ') {
											s.delete(inner, inner + 1);
										}
									} else {
										int length = s.length() - 1;
										if (s.charAt(length) == ' ') {
											s.delete(length, length + 1);
										}
									}	
								}
							}
						});
						final ImageView inputCancel = (ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
						inputCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Clears the field; the watcher skips the empty text because of
								// the length check.
								mNameEdit.setText("");
							}
						});
						if (VivaApplication.config.isNightMode()) {
							mNameDialog.findViewById(R.id.me_person_nickname).setBackgroundResource(R.drawable.me_round_corner_night);
							TextView changeNickNambeTextView = (TextView) mNameDialog.findViewById(R.id.me_person_name_title);
							changeNickNambeTextView.setTextColor(Color.parseColor(nightTextColor));
							mNameEdit.setTextColor(Color.parseColor(nightTextColor));
							mNameEdit.setBackgroundColor(Color.parseColor(nightNicknameBG));
							TextView changeNickNamecancleTextView = (TextView) mNameDialog.findViewById(R.id.me_nickname_cancel);
							changeNickNamecancleTextView.setBackgroundColor(Color.parseColor(nightBtnBG));
							TextView changeNickNamesaveTextView = (TextView) mNameDialog.findViewById(R.id.me_nickname_save);
							changeNickNamesaveTextView.setBackgroundColor(Color.parseColor(nightBtnBG));
							inputCancel.setImageResource(R.drawable.me_input_cancel_night);
						}
						WindowManager.LayoutParams para = mNameDialog.getWindow().getAttributes();
						para.width = VivaApplication.config.getWidth() - 10;
						mNameDialog.getWindow().setAttributes(para);
						mNameDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mNameDialog != null) {
									mNameDialog.dismiss();
									mNameDialog = null;
								}
							}
						});
						
						mNameDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Empty input keeps the dialog open and shows a toast. Any other
								// text dismisses the dialog and sends the name to the server.
								// getText().toString() never returns null.
								String name = mNameEdit.getText().toString();
								if (name != null && name.length() > 0) {
									if (mNameDialog != null) {
										mNameDialog.dismiss();
										mNameDialog = null;
									}
									submitNickname(name);
								} else {
									ToastUtils
											.instance()
											.showTextToast(
													mAppContext
															.getResources()
															.getString(
																	R.string.me_nickname_empty));
								}
							}
						});
						mNameDialog.show();
						// The keyboard is toggled 200 ms after show, once the dialog window is up,
						// because the edit's window token is passed to the input method manager.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) mNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								imm.showSoftInputFromInputMethod(
										mNameEdit.getWindowToken(), 0);
							}
						}, 200);
					}
				});
		mPromptDialog.show();
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to outputSize on each side, with the bitmap
	 * returned in the result extras. The result arrives in onActivityResult under ME_IMAGE_CROP.
	 */
	private void startImageCrop(Uri uri, int outputSize) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);
		intent.putExtra("return-data", true);

		intent.putExtra("circleCrop", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, ME_IMAGE_CROP);
	}
	
	private void getImage() {
		// Picks from the external images collection; the result arrives under ME_CAPTURE_IMAGE,
		// which starts the crop.
		Intent intent = new Intent("android.intent.action.PICK", null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, ME_CAPTURE_IMAGE);
	}
	
	/**
	 * Posts the cropped PNG as multipart form data. On code "0" with a headIcon URL, it stores the
	 * URL in mMeInfo and the provider row and writes the same bytes to a file named by the URL's
	 * MD5 under viva5/stet on external storage. It then posts the avatar redraw and header
	 * broadcast to the main looper. Another code, an empty headIcon, an empty body or a non-200
	 * status shows the image error tip, while a JSON error is only logged.
	 */
	private void uploadImage(final byte[] data) {
		String url = HttpHelper.URL_CHANGE_IMAGE + HttpReq.buildPublicParams(getActivity(), null, false);
		// Must equal the boundary that getHeadOfBody writes, or the server cannot split the parts.
		final String BOUNDARY = "*****";
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
		request.addHeader("ENCTYPE", "multipart/form-data");
		request.addHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		byte[] body = getHeadOfBody(data);
		request.setBody(body);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				int resCode = response.getResponseCode();
				if (resCode == HttpURLConnection.HTTP_OK) {
					byte[] resBytes = response.getBytes();
					if (resBytes != null && resBytes.length > 0) {
						String resBody = new String(resBytes);
						
						try {
							JSONObject object = new JSONObject(resBody);
							String code = object.getString("code");
							
							if ("0".equals(code)) {
								File mRoot = new File(Environment.getExternalStorageDirectory(), "viva5");
								if (!mRoot.exists()) {
									mRoot.mkdir();
								}
								File mDirImg = new File(mRoot, "stet");
								String dirPath = mDirImg.getAbsolutePath();
								
								JSONObject dataObj = object.getJSONObject("data");
								String imgUrl = dataObj.getString("headIcon");
								if (TextUtils.isEmpty(imgUrl)) {
									meActivity.showTipMessage(R.string.me_net_image_error);
								} else {
									String fileName = MD5Util.getMD5(imgUrl);
									mMeInfo.mImgUrl = imgUrl;
									ContentValues values = new ContentValues();
									values.put("user_image", imgUrl);
									String id = Login.getLoginId(getActivity()) + "";
									getActivity().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{id});
									File imgFile = new File(dirPath, fileName);
									FileUtils.writeBytesToFile(imgFile, data);		
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											loadHeadIcon(mMeInfo.mImgUrl, null);
											VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
										}
									});
									// A task with status 1 also shows the reward dialog on the
									// main thread.
									if (dataObj.has("taskInfo")) {
										JSONObject task = dataObj.getJSONObject("taskInfo");
										int status = task.getInt("status");
										if (status == 1) {
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													CommonUtils.getCommonInstance().showTaskDialog(getActivity(), getActivity().getResources().getString(R.string.task_set_image_tips));
												}
											});
										}
									}
								}
							} else {
								meActivity.showTipMessage(R.string.me_net_image_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						meActivity.showTipMessage(R.string.me_net_image_error);
					}
				}else {
					meActivity.showTipMessage(R.string.me_net_image_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}
	
	/**
	 * Sends an existing avatar URL to the same change-image endpoint as a url query parameter
	 * instead of uploading bytes. The response does not change any state here.
	 */
	private void uploadImageByUrl(String imgUrl) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HttpHelper.URL_CHANGE_IMAGE);
		urlBuilder.append(HttpReq.buildPublicParams(getActivity(), null, false));
		urlBuilder.append("&url=").append(imgUrl);
		String url = urlBuilder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] data = response.getBytes();
					if(data != null) {
						int length = data.length;
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}
	
	/**
	 * Sends the new nickname, URL-encoded as UTF-8, by GET. On code "0" it stores the server's
	 * returned nickName, not the typed text, in mMeInfo and the provider row and shows it on the
	 * main thread, plus the task dialog when the task status is 1. Codes -6602, -6603 and -6604
	 * map to the too-long, unchanged and banned tips. Any other code, an empty body or a non-200
	 * status shows the generic nickname error.
	 */
	private void submitNickname(final String name) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HttpHelper.URL_CHANGE_NICKNAME);
		urlBuilder.append(HttpReq.buildPublicParams(getActivity(), null,false));
		try {
			urlBuilder.append("100&nickname=" + URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = urlBuilder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] data = response.getBytes();
					if (data != null && data.length > 0) {
						String body = new String(data);
						VivaLog.d(TAG, "body: " + body);
						try {
							JSONObject object = new JSONObject(body);
							String code = object.getString("code");
							if ("0".equals(code)) {
								JSONObject object2 = object.getJSONObject("data");
								String nickname = object2.getString("nickName");
								ContentValues values = new ContentValues();
								mMeInfo.mNickname = nickname;
								values.put("nickname", nickname);
								String id = Login.getLoginId(getActivity()) + "";
								getActivity().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{id});
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										setName(mMeInfo.mNickname);
									}
								});
								if (object2.has("taskInfo")) {
									JSONObject taskObj = object2.getJSONObject("taskInfo");
									int status = taskObj.getInt("status");
									if (status == 1) {
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												CommonUtils.getCommonInstance().showTaskDialog( getActivity(), getActivity().getResources().getString(R.string.task_change_nickname_tips));
											}
										});
									}
								}
							} else if ("-6602".equals(code)) {
								meActivity.showTipMessage(R.string.me_nickname_length_exceed);
							} else if ("-6603".equals(code)) {
								meActivity.showTipMessage(R.string.me_nicknmae_same);
							} else if ("-6604".equals(code)) {
								meActivity.showTipMessage(R.string.me_nickname_ban);
							} else {
								meActivity.showTipMessage(R.string.me_net_nickname_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						meActivity.showTipMessage(R.string.me_net_nickname_error);
					}
				} else {
					meActivity.showTipMessage(R.string.me_net_nickname_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}
	
	/**
	 * Builds the multipart body: text parts platform, channelno, installversion and uid, each
	 * written as a "--" boundary line, a disposition header, a content type, a blank line and the
	 * value. A file part named ok with filename ok.png carries the image bytes, and a closing
	 * "--boundary--" line ends it. writeBytes keeps only the low byte of each char, so the text
	 * values must be ASCII. If writing fails, the bytes written so far are returned.
	 */
	private byte[] getHeadOfBody(byte[] data) {
		String end = "\r\n";
		String Hyphens = "--";
		String boundary = "*****";
		String charSet = "UTF-8";
		ByteArrayOutputStream bf = new ByteArrayOutputStream();
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(bf);
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"platform\"" + end);
			dos.writeBytes("Content-Type: text/plain; charset=" + charSet + end);
			dos.writeBytes(end);
			dos.writeBytes("android");
			dos.writeBytes(end);
			
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + end);
			dos.writeBytes("Content-Type: text/plain; charset=" + charSet + end);
			dos.writeBytes(end);
			String channelno = "12dddd";
			dos.writeBytes(channelno);
			dos.writeBytes(end);
			
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + end);
			dos.writeBytes("Content-Type: text/plain; charset=" + charSet + end);
			dos.writeBytes(end);
			String versionname = "5.5";
			dos.writeBytes(versionname);
			dos.writeBytes(end);
			
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"uid\"" + end);
			dos.writeBytes("Content-Type: text/plain; charset=" + charSet + end);
			dos.writeBytes(end);
			dos.writeBytes(Login.getLoginId(getActivity()) + "");
			dos.writeBytes(end);
			
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=ok;filename=ok.png" + end);
			dos.writeBytes(end);
			dos.write(data);
			dos.writeBytes(end);
			dos.writeBytes(Hyphens + boundary + Hyphens + end);
			dos.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bf.toByteArray();
	}
	
	/**
	 * Updates the gold text and ring, and animates the ring only when experience differs from the
	 * static mOldExp. For example, 120 before and 150 now animates, while 150 and 150 does not.
	 */
	private void infoAnimation() {
		meGoldNum.setText(mMeInfo.mCurrency + "");
		if (userInfo.getUser_type() < 2) {
			user_experience.setCircleProgress(mMeInfo.mExperence, true);
		}else {
			user_experience.setCircleProgress(mMeInfo.mExperence, false);
		}
		if (mOldExp != mMeInfo.mExperence) {
			user_experience.startAngleAnimation(true);
		}
		
	}
	/**
	 * Redraws the whole header. hideGift first re-reads the stored row, and then come the sign
	 * badge and the two badge images. Empty badge URLs set INVISIBLE, which keeps their layout
	 * space. A CURRENCY_EXPERENCE broadcast carries currency, signed state and experience to other
	 * screens, and infoAnimation runs last.
	 */
	private void resetUserInfo() {
		hideGift();
		meGoldNum.setText(mMeInfo.mCurrency + "");
		meSignNum.setText(mMeInfo.mSignin + "");
		if (mMeInfo.mIsSigned) {
			meSignNum.setBackgroundResource(R.drawable.me_signed_bg);
		} else {
			meSignNum.setBackgroundResource(R.drawable.me_sign_bg);
		}
		
		if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
			miter_upper.setVisibility(View.VISIBLE);
			VivaGeneralUtil.downloadImageStet(mAppContext, miter_upper, mMeInfo.mUpper.mImageUrl, 0, false, 0, null);
		} else {
			miter_upper.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
			miter_middle.setVisibility(View.VISIBLE);
			VivaGeneralUtil.downloadImageStet(mAppContext, miter_middle, mMeInfo.mMiddle.mImageUrl, 0, false, 0, null);
		} else {
			miter_middle.setVisibility(View.INVISIBLE);
		}
		Intent intent = new Intent();
		intent.setAction("CURRENCY_EXPERENCE");
		intent.putExtra("CURRENCY", mMeInfo.mCurrency);
		intent.putExtra("SIGNED", mMeInfo.mIsSigned);
		intent.putExtra("EXPERENCE", mMeInfo.mExperence);
		VivaApplication.getInstance().sendBroadcast(intent);
		infoAnimation();
	}
	
	/**
	 * Requests only currency, experience, level and sign-in days. On code "0" it saves the old
	 * experience, stores the four values in mMeInfo and the provider row, and posts resetUserInfo,
	 * whose hideGift reads them back from the row. Non-200 responses, other codes and JSON errors
	 * change nothing.
	 */
	public void getExpGold() {
		StringBuilder url = new StringBuilder();
		url.append(HttpHelper.URL_EXP_GOLD).append(HttpReq.buildPublicParams(getActivity(), null,false));
		VivaHttpRequest request = new VivaHttpRequest(url.toString(), VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String content = new String(response.getBytes());
					if (!TextUtils.isEmpty(content)) {
						try {
							JSONObject object = new JSONObject(content);
							String code = object.getString("code");
							if ("0".equals(code)) {
								mOldExp = mMeInfo.mExperence;
								JSONObject data = object.getJSONObject("data");
								mMeInfo.mCurrency = data.getInt("currency");
								mMeInfo.mExperence = data.getInt("experience");
								mMeInfo.mLevel = data.getInt("lvl");
								mMeInfo.mSignin = data.getInt("signin");
								int limitNum = data.getInt("isLimited");
								// The limit prompt appears only for visitors (type below 2) when
								// isLimited is 1, and only once because the static flag is
								// cleared.
								if (userInfo.getUser_type() < 2 && limitNum == 1 && isShowVisitorPrompt) {
									meActivity.showTipMessage(R.string.me_visitor_range_prompt);
									isShowVisitorPrompt = false;
								}
								ContentValues values = new ContentValues();
								values.put("currency", mMeInfo.mCurrency);
								values.put("exp_scores", mMeInfo.mExperence);
								values.put("lvl", mMeInfo.mLevel);
								values.put("sig_days", mMeInfo.mSignin);
								String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
								mAppContext.getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{id});
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										resetUserInfo();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}

	/**
	 * Fills mMeInfo from the stored row, including both badges, and draws the name, gold, sign
	 * count, ring, avatar and badges. Nothing is drawn when the row is missing, and any read error
	 * is caught after whatever fields were already set.
	 */
	private void getPersonInfoFromDb() {
		Cursor cursor = null;
		try {
			String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = (Cursor) getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst()) {
				mMeInfo.mUpper.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
				mMeInfo.mUpper.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
				mMeInfo.mUpper.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
				mMeInfo.mUpper.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
				
				mMeInfo.mMiddle.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
				mMeInfo.mMiddle.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
				mMeInfo.mMiddle.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
				mMeInfo.mMiddle.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));
				
				mMeInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				String strNickName = cursor.getString(cursor.getColumnIndex("nickname"));
				String strUserName = cursor.getString(cursor.getColumnIndex("user_name"));
				mMeInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				mMeInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
				mMeInfo.mType = cursor.getInt(cursor.getColumnIndex("user_type"));
				
				String signin = cursor.getString(cursor.getColumnIndex("sig_days"));
				int is_signed = cursor.getInt(cursor.getColumnIndex("signed"));
				// Only a stored 1 counts as signed in; 0 or any other value is false.
				if (is_signed == 1) {
					mMeInfo.mIsSigned = true;
				} else {
					mMeInfo.mIsSigned = false;
				}
				
				if (signin != null) {
					mMeInfo.mSignin = Integer.parseInt(signin);
				} else {
					mMeInfo.mSignin = 0;
				}
	
				// Currency and experience below 1 are raised to 1, for example 0 or -5 becomes 1
				// while 40 stays 40. hideGift reads the same columns without this floor.
				if (mMeInfo.mCurrency <= 0) {
					mMeInfo.mCurrency = 1;
				}
	
				if (mMeInfo.mExperence <= 0) {
					mMeInfo.mExperence = 1;
				}
				
				String nickName = null;
				if (strNickName == null) {
					nickName = strUserName;
				} else {
					nickName = strNickName;
				}
				mMeInfo.mNickname = nickName;
				setName(mMeInfo.mNickname);
				
				meGoldNum.setText(mMeInfo.mCurrency + "");
				meSignNum.setText(mMeInfo.mSignin + "");
				// Records the shown experience as the baseline that infoAnimation compares
				// against.
				mOldExp = mMeInfo.mExperence;
				if (mMeInfo.mType > 1) {
					user_experience.setCircleProgress(mMeInfo.mExperence, false);
				} else {
					user_experience.setCircleProgress(mMeInfo.mExperence, true);
				}
				// An empty avatar URL leaves the image from the inflated layout instead of calling
				// loadHeadIcon.
				if (!TextUtils.isEmpty(mMeInfo.mImgUrl)) {
					loadHeadIcon(mMeInfo.mImgUrl, null);
				}
				if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
					miter_upper.setVisibility(View.VISIBLE);
					VivaGeneralUtil.downloadImageStet(mAppContext, miter_upper, mMeInfo.mUpper.mImageUrl, 0, false, 0, null);
				} else {
					miter_upper.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
					miter_middle.setVisibility(View.VISIBLE);
					VivaGeneralUtil.downloadImageStet(mAppContext, miter_middle,mMeInfo.mMiddle.mImageUrl, 0, false, 0, null);
				} else {
					miter_middle.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Public entry for other code to re-run the onResume refresh without a lifecycle change; it
	 * also calls super.onResume.
	 */
	public void invokeResume() {
		onResume();
	}
	
	/**
	 * Handles the item broadcast by creating SourceData if missing and setting the red dot from
	 * config. That needs the container and the id 6 row's redImageView to exist. Any received
	 * intent whose refresh-all extra is 1 triggers a full profile reload, and the extra is reset
	 * to 0 on this intent object.
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals("viva.reader.mine_item_broadcast_final")) {
				if (itemsViewContainer != null) {
					if (data == null) {
						data = new SourceData();
					}
					boolean isNeedShow = VivaApplication.config.getNeedShow();
					if (isNeedShow) {
						redImageView.setVisibility(View.VISIBLE);
					} else {
						redImageView.setVisibility(View.GONE);
					}
				}
			}
			
			int refreshAll = intent.getIntExtra(ME_REFRESH_ALL,0);
			if(refreshAll == 1){
				intent.putExtra(ME_REFRESH_ALL,0);
				getUserInfo();
			}
		}
	}
}
