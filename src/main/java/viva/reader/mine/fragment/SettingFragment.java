/*
 * Runs the settings screen of the "me" section: it fills the host activity's shared header, binds
 * the theme toggle and three push toggles, and sends each row tap to a sub-screen, a cache clear
 * or the logout flow. Push switch state lives in the private preferences file viva_setting.xml.
 * initPushButton copies that file into the toggles, onCheckedChanged sends user changes out
 * through PushMessageRegisterTask, and HttpTask fetches the server's settings and writes them back
 * through updatePushState. HttpTask also measures the image cache folder for the size label; it
 * runs on every onResume and after each cache clear. Logout waits for a confirm dialog, then
 * LogoutTask signs out of the linked third-party account, logs in again with an authorize model of
 * type 1 and resets app state.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.youzan.sdk.YouzanSDK;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.download.service.DownloadMagUtil;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.AboutFragment;
import viva.reader.fragment.me.CallCenterFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.UserSettingModel;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.tasks.PushMessageRegisterTask;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

/**
 * 设置
 *
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	/**
	 * TAG is also passed as the "activity" argument when opening ArticleSettingFragment.
	 */
	public static final String TAG = "SettingFragment";
	private ToggleButton themeButton; 
	private ToggleButton isPushButton;
	
	private RelativeLayout settingDynamicRemindLayout;
	private ToggleButton dynamicRemindButton;
	private TextView dynamicRemindText;
	
	private RelativeLayout settingSystemRemindLayout;
	private ToggleButton systemRemindButton;
	private TextView systemRemindText;
	
	private TextView cacheTotal;
	private TextView logoutBtn;
	/**
	 * Set in onAttach from the host activity; theme toggle changes reach the host only through
	 * this listener.
	 */
	private ArticleSettingFragment.OnThemeChangedListener mOnThemeChangedListener = null;
	private Tencent mTencent;	
    private ImageView back_image;
	private UserInfoModel userInfo;
	/**
	 * Created on the first logout tap by showQuitDialog and reused on later taps.
	 */
	AlertDialogFragment dialog;
	/**
	 * Last settings returned by the server. It stays null until HttpTask gets code 0 with data,
	 * and while it is null updatePushState only refreshes the toggles.
	 */
	private UserSettingModel settingModel;
	/**
	 * Same preferences file that updatePushState and isPushNotification read, so the toggles and
	 * those methods see the same keys.
	 */
	private SharedPreferences mSharedPreferences;
	@Override 
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity!=null){
        	mOnThemeChangedListener = (ArticleSettingFragment.OnThemeChangedListener)activity;
		}
    }
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// These header views are looked up in the host activity, not in this fragment's layout, so
		// the host layout must contain me_header, me_title and me_center_title.
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        back_image = (ImageView) getActivity().findViewById(R.id.me_title);
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setClickable(true);
        back_image.setVisibility(View.VISIBLE);
        TextView centerTitle =(TextView)getActivity().findViewById(R.id.me_center_title);
        centerTitle.setText(R.string.me_setting);
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_setting_main, null);
		mSharedPreferences = getActivity().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		isPushButton =(ToggleButton) rootView.findViewById(R.id.setting_remind_checkbox);
		isPushButton.setOnCheckedChangeListener(this);
		
		settingDynamicRemindLayout = (RelativeLayout)rootView.findViewById(R.id.setting_dynamic_remind_layout);
		dynamicRemindButton = (ToggleButton) rootView.findViewById(R.id.setting_dynamic_remind_checkbox);
		dynamicRemindText = (TextView)rootView.findViewById(R.id.setting_dynamic_remind);
		dynamicRemindButton.setOnCheckedChangeListener(this);
		
		settingSystemRemindLayout = (RelativeLayout)rootView.findViewById(R.id.setting_system_remind_layout);
		systemRemindButton = (ToggleButton) rootView.findViewById(R.id.setting_system_remind_checkbox);
		systemRemindText = (TextView)rootView.findViewById(R.id.setting_system_remind);
		systemRemindButton.setOnCheckedChangeListener(this);
		
		themeButton =(ToggleButton) rootView.findViewById(R.id.setting_theme_checkbox);
		themeButton.setOnCheckedChangeListener(this);	
		
		// Setting the toggle in code fires onCheckedChanged, but that handler returns early
		// because the button is not pressed, so no theme change or push request is sent.
		boolean isNightTheme = SharedPreferencesUtil.getTheme();
		themeButton.setChecked(isNightTheme);
        initPushButton();
		rootView.findViewById(R.id.setting_about_layout).setOnClickListener(this);
		
		TextView version = (TextView)rootView.findViewById(R.id.setting_current_version);
		TextView redPoint = (TextView)rootView.findViewById(R.id.setting_red_point);
		UpdateInfoModel updateModelr = VivaApplication.getUser(getActivity()).getUpdateInfoModel();
		// The red point shows only when the cached update info on the current user flags an
		// update.
		if(updateModelr != null && updateModelr.isUpd()){
			redPoint.setVisibility(View.VISIBLE);
		}
		version.setText(String.format(getString(R.string.current_version_num),VivaApplication.sVersion));
		rootView.findViewById(R.id.setting_clear_layout).setOnClickListener(this);
		cacheTotal =(TextView)rootView.findViewById(R.id.setting_clear_total);
		mTencent = VivaApplication.config.getTencent();
		logoutBtn = (TextView)rootView.findViewById(R.id.setting_logout);
		logoutBtn.setOnClickListener(this);
        
		rootView.findViewById(R.id.setting_mehandle_layout).setOnClickListener(this);
		
		rootView.findViewById(R.id.setting_userhelp_layout).setOnClickListener(this);
		
		rootView.findViewById(R.id.setting_account_bind_layout).setOnClickListener(this);
		
		rootView.findViewById(R.id.setting_readsetting_layout).setOnClickListener(this);
		return rootView;
	}
	
	/**
	 * Defaults apply when a key was never written: master and dynamic on, system off. The two
	 * sub-rows are shown only while the master flag is on. Runs from onCreateView and at the end
	 * of every updatePushState.
	 */
	private void initPushButton() {
		isPushButton.setChecked(mSharedPreferences.getBoolean("key_push_able", true));
		dynamicRemindButton.setChecked(mSharedPreferences.getBoolean("setting_dynamic_remind", true));
		systemRemindButton.setChecked(mSharedPreferences.getBoolean("setting_system_remind", false));
		if(mSharedPreferences.getBoolean("key_push_able", true)){
			settingDynamicRemindLayout.setVisibility(View.VISIBLE);
			settingSystemRemindLayout.setVisibility(View.VISIBLE);
		}else{
			settingDynamicRemindLayout.setVisibility(View.GONE);
			settingSystemRemindLayout.setVisibility(View.GONE);
		}
		updatePushTextColor();
	}
	
	/**
	 * Uses the toggles' current state rather than the preferences, so the label colours follow a
	 * user tap at once: checked gives colour 333333, unchecked gives adadad.
	 */
	private void updatePushTextColor(){
		if(dynamicRemindButton.isChecked()){
			dynamicRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_333333));
		}else{
			dynamicRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_adadad));
		}
		if(systemRemindButton.isChecked()){
			systemRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_333333));
		}else{
			systemRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_adadad));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		// Account binding, read settings, help and about replace the content of
		// activity_me_setting_framelayout through AppUtil.replaceFrament with true as the last
		// argument; the handle row opens MeHandleFragmentActivity instead.
		switch (view.getId()) {
			case R.id.setting_account_bind_layout:
				// Only a user that isLogin accepts reaches the binding screen; anyone else goes
				// through loginMethod.
				if(isLogin()){
					BindAccountFragment fragment = BindAccountFragment.newInstance();
					AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), fragment, true);
				}else{
					loginMethod();
				}
				break;
			case R.id.setting_readsetting_layout:	
				ArticleSettingFragment mReadFragment = new ArticleSettingFragment();
				Bundle bundle = new Bundle();
		        bundle.putBoolean("anim", false);    
		        bundle.putString("activity", TAG);
				mReadFragment.setArguments(bundle);
				AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), mReadFragment, true);
				break;			
			case R.id.setting_clear_layout:		
				// Each tap both starts a cache clear and counts toward the developer-info gesture
				// in showChannel.
				AppUtil.startTask(new ClearCacheTask(),"");
				showChannel(); 
				break;
			case R.id.setting_mehandle_layout://处理
				MeHandleFragmentActivity.invoke(getActivity(),4);
				break;
			case R.id.setting_userhelp_layout:
				VivaApplication.config.count = 1;
				CallCenterFragment mCallCenterFragment = CallCenterFragment.newInstance();
				AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), mCallCenterFragment, true);
				break;
			case R.id.setting_about_layout:
				AboutFragment mAboutFragment = AboutFragment.newInstance();
				AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), mAboutFragment, true);
				break;
			case R.id.setting_logout:
				// The topic list is cleared on the tap itself, before the user confirms or cancels
				// in the dialog.
				showQuitDialog();
				VivaApplication.listATopic.clear();
				break;
			default:
				break;
		}
	}
	/**
	 * Tap counter for showChannel; the timer resets it to 0 once its window ends.
	 */
	private int clickCount = 0;
	Timer tExit = null;
	// Tapping "clear cache" more than ten times within five seconds shows developer info
	private void showChannel() {
		// Trace: the first tap starts a 5000 ms timer, and taps 1 to 11 raise the count from 0 to
		// 11. The twelfth tap inside the window finds 11 and opens the dialog. If the timer fires
		// first, the count returns to 0 and tExit to null, so the next tap starts a new window.
		if(clickCount <= 10){
			clickCount++;
			if (tExit == null) 
			{
				tExit = new Timer();
				TimerTask task = new TimerTask()
				{
					@Override
					public void run()
					{
						// Runs on the Timer's own thread, not the UI thread.
						clickCount = 0;
						tExit.cancel();
						tExit.purge();
						tExit = null;
					}
				};      
				tExit.schedule(task, 5000);}
				
			
		}else {			
			clickCount = 0;
			Dialog dialog = new Dialog(getActivity());
			dialog.setTitle("Information for Developer");
			dialog.setContentView(R.layout.show_developer_information);
			TextView tx = (TextView)dialog.findViewById(R.id.show_developer_information_tx);
			StringBuilder sb = new StringBuilder();
			// The A line picks one of three labels depending on whether Builds equals
			// release_edition, test_edition or neither; the S line gives release and test the same
			// label.
			sb.append("PackageName : " + VivaApplication.sPackageName).append("\n").append("\n")
			.append("Channel：" + VivaApplication.sChannel).append("\n").append("\n")
			.append("code:" + VivaApplication.getVersionCode(getActivity())).append("\n").append("\n")
			.append("\nA环境-->：").append(("release_edition").equals(VivaApplication.Builds) ? "正式环境" :("test_edition").equals(VivaApplication.Builds) ? "测试环境" : "开发环境").append("\n")
			.append("\nS环境-->：").append(("release_edition").equals(VivaApplication.Builds) ? "线上" :("test_edition").equals(VivaApplication.Builds) ? "线上" : "测试环境").append("\n")
			.append("\n").append(("release_edition").equals(VivaApplication.Builds) ? "Error log feed back to server is open" : "Error log feed back to server is close").append("\n").append("\n")
			.append("\n")
			.append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t").append("Author : QZ");
			tx.setText(sb.toString());
			dialog.setCancelable(true);
			dialog.show();
			// Cancels the pending reset and clears tExit, so the next tap creates a fresh timer
			// and window.
			tExit.cancel();
			tExit.purge();
			tExit = null;
		}
	}
	/**
	 * Visibility follows isLogin, so only user types 2 to 5 see logout. Called from onResume and
	 * 500 ms after a successful logout.
	 */
	public void isShowLogoutBtn(){
		if(isLogin()){
			logoutBtn.setVisibility(View.VISIBLE);
		}else{
			logoutBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens UpdateActivity with the model and a from_me flag only when an update is flagged and
	 * its data type is 1 or 2. A flagged update of any other type does nothing, and no update, or
	 * a null model, gives the "already newest" toast.
	 */
	private void updateLogic(UpdateInfoModel updateModel){
		if(updateModel != null && updateModel.isUpd()){			
			if(updateModel.getDataType() == 2 || updateModel.getDataType() == 1){
			 	Intent intent = new Intent(getActivity(),UpdateActivity.class);
			 	intent.putExtra("from_me", true);
			 	Bundle bundle = new Bundle();
			 	bundle.putSerializable("updatemodel", updateModel);
			 	intent.putExtras(bundle);
			 	startActivity(intent);
		 	}	
		}else{
			// Returns quietly when the fragment is no longer attached to an activity.
			if(getActivity() == null)
				return;
			ToastUtils.instance().showTextToast(R.string.setting_update_isnew);
		}
	}
	/**
	 * The first parameter picks the mode: a non-empty value, such as "first" from onResume,
	 * requests the user settings from the server with type 0; an empty one, as sent after a cache
	 * clear, builds an empty Result and only refreshes the size label.
	 */
	class HttpTask extends AsyncTask<String, Void, Result<UserSettingModel>> {

		@Override
		protected Result<UserSettingModel> doInBackground(String... params) {
			Result<UserSettingModel> result;
			String str;
			if(!TextUtils.isEmpty(params[0])){
				HttpHelper helper =new HttpHelper();
				int type =0;  //0 为请求 1为设置 
				 result = helper.SetOrGetUserinfo(type,"","","","","","","",false);
			} else {
				result = new Result<UserSettingModel>();
			}
			try {
				// Measures the viva5/img folder on external storage; any exception while sizing
				// makes the label read 0KB.
				File file =new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/viva5/img");
				long fileSizes = FileUtil.getFileSize(file);
				str = FileUtil.FormetFileSize(fileSizes);
			} catch (Exception e) {
				e.printStackTrace();
				str ="0KB";
			} 
			// The message field carries the size text to onPostExecute and replaces any message
			// the server set.
			result.setMsg(str);
			return result;
		}

		@Override
		protected void onPostExecute(Result<UserSettingModel> result) {
			// The size text is shown after a fixed prefix for every result, whether or not the
			// settings request succeeded.
			cacheTotal.setText("可清除"+result.getMsg());
			// Push state is synced only when the server returned settings (code 0); a failed request
			// or a local-only result leaves the toggles alone.
			if(result.getCode() == 0 && result.getData() != null){
				settingModel = result.getData();
			updatePushState();
			}
		}
		
	}
	/**
	 * The server uses 1 for on, and any other value counts as off. The master flag is rewritten,
	 * and push registration switched, only when the stored value differs, so repeated syncs do not
	 * register again. For example, master 0 with a stored true writes false and stops push. The
	 * dynamic and system flags are overwritten on every call. The final initPushButton shows the
	 * result without sending a request, because onCheckedChanged ignores unpressed buttons.
	 */
	public void updatePushState(){
		if(settingModel!=null){
			SharedPreferences sharePre = VivaApplication.getAppContext().getSharedPreferences("viva_setting.xml", VivaApplication.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharePre.edit();
			if(settingModel.getMaster()==1){	//总开关
					if(!sharePre.getBoolean("key_push_able", true)){
						editor.putBoolean("key_push_able", true).apply();
						// Xiaomi devices use MiPush; all others resume JPush instead.
						if(VivaApplication.isMiPhone()){
							VivaApplication.getInstance().registerMiPush();
						}else{
							JPushInterface.resumePush(VivaApplication.getAppContext());
						}
					}
			}else{
				if(sharePre.getBoolean("key_push_able", true)){//原先是开启模式		
					editor.putBoolean("key_push_able", false).apply();
						// Stopping mirrors starting: MiPush is unregistered on Xiaomi devices,
						// JPush is stopped elsewhere.
						if(VivaApplication.isMiPhone()){
							MiPushClient.unregisterPush(VivaApplication.getAppContext());
						}else{
							JPushInterface.stopPush(VivaApplication.getAppContext());
						}
				}
			}
			if(settingModel.getDynamic()==1){//打开动态消息push
				editor.putBoolean("setting_dynamic_remind", true).apply();
			}else{
				editor.putBoolean("setting_dynamic_remind", false).apply();
			}
			if(settingModel.getSys()==1){//打开系统消息push
				editor.putBoolean("setting_system_remind", true).apply();
			}else{
				editor.putBoolean("setting_system_remind", false).apply();
			}
		} 
		initPushButton();
	}
	/**
	 * Shows a progress dialog, clears the cache on the background thread, then hides the dialog,
	 * shows a toast and starts HttpTask with an empty parameter so only the size label is measured
	 * again.
	 */
	public class ClearCacheTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			showDialog();
		}
		private void showDialog() {
			VivaApplication.config.showDialogP(R.string.setting_clear_now,getActivity());
		}
		@Override
		protected Object doInBackground(Object... params) {
			
			FileUtil.instance().clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			VivaApplication.config.dismissDialogP();
			// The dialog is dismissed before the attach check so it does not stay on screen after
			// the fragment is detached.
			if(getActivity() == null)
				return;
			ToastUtils.instance().showTextToast(R.string.setting_clear_success);
			AppUtil.startTask(new HttpTask(),"");
		}
	}
	
	/**
	 * Static read of the master push flag, true when never written, so callers need no fragment
	 * instance.
	 */
	public static boolean isPushNotification(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("key_push_able", true);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// only react to changes made by the user
		if(!buttonView.isPressed()){
			return;
		}
		// The theme toggle is handled on its own: it notifies the host, sets the TabHome
		// background, resets the ad screen mode to 0 and sends no push request.
		if(buttonView.getId() == R.id.setting_theme_checkbox){
			checkedChanged(isChecked);
			GetAd.instance().setAdScreenMode(0);
			return;
		}
		// Each state stays "" unless its own toggle changed, so the task gets "1" or "0" only for
		// that switch. Turning the system switch off sends {"", "", "0", ""}. The fourth slot
		// holds the push registration id in LogoutTask and is empty here.
		String remindState = "";
		String dynamicRemindState = "";
		String systemRemindState = "";
		switch (buttonView.getId()) {
			case R.id.setting_remind_checkbox:
				// The sub-rows react at once, but this method writes no preferences; the stored
				// flags change when updatePushState syncs them from the server.
				if(isChecked){
					settingDynamicRemindLayout.setVisibility(View.VISIBLE);
					settingSystemRemindLayout.setVisibility(View.VISIBLE);
					remindState = "1";
				}else{
					settingDynamicRemindLayout.setVisibility(View.GONE);
					settingSystemRemindLayout.setVisibility(View.GONE);
					remindState = "0";
				}
				// The JPush stopped state is only logged, and only on devices that are not Xiaomi
				// phones.
				if(!VivaApplication.isMiPhone()){
					VivaLog.d("SettingFragment", "isJPushStopped：" + JPushInterface.isPushStopped(getActivity()));
				}
				break;
			case R.id.setting_dynamic_remind_checkbox:
				if(isChecked){
					dynamicRemindState = "1";
				}else{
					dynamicRemindState = "0";
				}
				break;
			case R.id.setting_system_remind_checkbox:
				if(isChecked){
					systemRemindState = "1";
				}else{
					systemRemindState = "0";
				}
				break;
			default:
				break;
		}
		updatePushTextColor();
		VivaLog.e(TAG, "remindState=" + remindState + ",dynamicRemindState=" + dynamicRemindState + ",systemRemindState=" + systemRemindState);
		AppUtil.startTask(new PushMessageRegisterTask(),
				new String[] { remindState, dynamicRemindState, systemRemindState, "" });
	}
	
	/**
	 * The listener is optional, but the TabHome instance is called directly to switch to the
	 * matching dark or light background.
	 */
	private void checkedChanged(boolean isNightTheme){
		if(mOnThemeChangedListener != null){
			mOnThemeChangedListener.onThemeChanged(isNightTheme);
		}
		if(isNightTheme){
			TabHome.tabHomeInstance.showTBBlackBackground();
		}else{
			TabHome.tabHomeInstance.showTBWhiteBackground();
		}
	}
	
	/**
	 * Shows a progress dialog, checks for an update on the background thread, then hides the
	 * dialog and passes the returned data to updateLogic; a null result only hides the dialog.
	 */
	public class UpdateTask extends AsyncTask<String, Void, Result<UpdateInfoModel>> {
		@Override
		protected void onPreExecute() {
			showDialog();
		}
		private void showDialog() {
			VivaApplication.config.showDialogP(R.string.setting_update_message,getActivity());
		}
		@Override
		protected Result<UpdateInfoModel> doInBackground(String... params) {
			HttpHelper helper =new HttpHelper();
			return helper.checkUpdata();
		}

		@Override
		protected void onPostExecute(Result<UpdateInfoModel> result) {
			VivaApplication.config.dismissDialogP();
			if(result != null){
				updateLogic(result.getData());
			}
		}
	}

	/**
	 * Looks up the stored user for the current login id and keeps it in userInfo. No record, or a
	 * type outside 2 to 5, counts as not logged in.
	 */
	private boolean isLogin()
	{
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		if(userInfo == null)
			return false;
		int user_type = userInfo.getUser_type();
		// user_type 2新浪登录用户
		// user_type 3TC登录用户
		// user_type 5微信登陆用户
		if(user_type == 2 || user_type == 3 || user_type == 4 || user_type == 5)
			return true;

		return false;
	}
	
	/**
	 * The login screen opens only with a network connection; otherwise a "network not available"
	 * toast is shown.
	 */
	private void loginMethod()
	{
		if(!isLogin())
		{
			if(NetworkUtil.isNetConnected(getActivity()))
			{
				UserLoginActivityNew.invoke(getActivity());
			}
			else
			{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}
	
	@Override
	public void onResume() {
		isShowLogoutBtn();
		// Passing "first" makes every return to the screen fetch the server's push settings and
		// measure the cache size.
		AppUtil.startTask(new HttpTask(),"first"); 
		super.onResume();
	}

	private void showQuitDialog(){
		 if(dialog == null)
			 dialog = new AlertDialogFragment();
		 // Red-dot state is saved under the current login id before the dialog shows; after a
		 // successful logout LogoutTask restores it under the login id that results.
		 SharedPreferencesUtil.saveRedsState(getActivity(), ""+ Login.getLoginId(VivaApplication.getAppContext()));
		 dialog.showView(getFragmentManager(), getString(R.string.setting_logout_message), getString(R.string.setting_logout_cancel), 
				 getString(R.string.setting_logout_confirm), new AlertDialogFragment.OnButtonListener() {
			
			@Override
			public void onClickRight() {
				AuthorizeModel authorizeModel = new AuthorizeModel();
                authorizeModel.setType(1);
				AppUtil.startTask(new LogoutTask(getActivity(),authorizeModel), "");
			}

			@Override
			public void onClickLeft(String content) {}
		});
	}
	
	/**
	 * The background step returns false without a network connection. It signs out by user type:
	 * type 2 calls the server logout with the stored access token and clears the token keeper only
	 * when the reply's result is "true"; type 3 calls the Tencent logout; type 4 does nothing;
	 * type 5 unregisters the WeChat API. It then logs in with the type 1 model whatever those
	 * steps returned, and only a code of 0 counts as success.
	 */
	class LogoutTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		private AuthorizeModel authorizeModel;
		public LogoutTask(Context _context, AuthorizeModel authorizeModel){
			context = _context;
			this.authorizeModel = authorizeModel;
		}
		@Override
		protected void onPreExecute() {
			VivaApplication.config.showDialogP("正在注销登录...", getActivity());
		}
		@Override
		protected Boolean doInBackground(String... params) {
			if(!NetworkUtil.isNetConnected(getActivity())){
				return false;
			}
			// Requires a stored user record for the current login id, because getUser's result is
			// used without a null check.
			int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext())).getUser_type();
			if(type == 2){
				String accessToken = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_assesstoken();
				HttpHelper helper =new HttpHelper();
				JSONObject jsonObject = helper.logoutSinaWB(accessToken);
				if(jsonObject != null){
					String result = jsonObject.optString( "result" );
					if (result != null&& result.equals( "true" )) {
						AccessTokenKeeper.clear(context);
					}
				}
			} else if(type == 3){
				mTencent.logout( getActivity() );
			} else if(type == 4){
				
			} else if(type == 5){
				IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), AppConfig.WX_APP_ID, true);
				api.unregisterApp();
			}
			
			HttpHelper helper =new HttpHelper();
			Result<Login> result = helper.login(authorizeModel, false,true);
			if(result.getCode() == 0){
				// On success the returned Login becomes the current user, the magazine table name
				// is rebuilt from the login id read afterwards, and the push registration id is
				// sent to the server again.
				VivaApplication.setUser(result.getData());
				SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_"+Login.getLoginId(getActivity());
				VivaLog.e(TAG,"relogin-----------------------------send regid to viva server");
				AppUtil.startTask(new PushMessageRegisterTask(),
						new String[] { "",
								"", "", 
								SharedPreferencesUtil.getPushRegId(VivaApplication.getAppContext())});
				return true;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On success: flags MeActivityMe to fetch user info again, logs out of YouzanSDK,
			// stops magazine downloads, posts a LOG_OUT event, resets TabHome and both message
			// counts, restores the red-dot state and marks the interest screen as first open.
			if(result){
				// A null context ends with the failure toast even though the background steps
				// succeeded.
				if(context == null){
					ToastUtils.instance().showTextToast(R.string.me_logout_fail);
					return;
				}
				MeActivityMe.isGetUserInfo =true ;
				YouzanSDK.userLogout(context);
				DownloadMagUtil.instance();
		        DownloadMagUtil.stopDownload(true);
		        EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.LOG_OUT));
				ToastUtils.instance().showTextToast(R.string.me_logout_success);
				if (TabHome.tabHomeInstance != null) {
				TabHome.tabHomeInstance.resetHeart();
				}
			    VivaApplication.config.setSysMsgCount(0);
			    VivaApplication.config.setDynamicMessageCount(0);
				SharedPreferencesUtil.restoreRedsState(getActivity(), ""+ Login.getLoginId(VivaApplication.getAppContext()));
				SharedPreferencesUtil.setIsFirstOpenInterest(getActivity(), true);
				//注销后执行的操作
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						VivaApplication.config.dismissDialogP();
						isShowLogoutBtn();
					}
				}, 500);
			}else{
				VivaApplication.config.dismissDialogP();
				ToastUtils.instance().showTextToast(R.string.me_logout_fail);
			}
		}
		
	}

}
