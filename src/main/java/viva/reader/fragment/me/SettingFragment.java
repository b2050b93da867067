/*
 * Builds the settings screen by wiring three push-reminder toggles and a set of menu rows, then on
 * every resume runs SettingInfoTask, which fetches the user's settings from the server and
 * measures the image cache off the main thread. The returned settings are written into the
 * viva_setting.xml preferences by updatePushState, which also starts or stops the push SDK, and
 * refreshRemindState then redraws the toggles from those preferences. Toggle presses are reported
 * through pingbacks and PushMessageRegisterTask, while menu taps open sub-fragments in the host
 * container or other activities, with account rows gated on isVerifiedUser. Tapping the
 * clear-cache row runs ClearCacheTask and also counts taps toward a developer information dialog.
 */
package viva.reader.fragment.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Timer;

import viva.reader.R;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.PersonalSettingsActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.UserSettingModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.fragment.BindAccountFragment;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.tasks.PushMessageRegisterTask;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.widget.ToastUtils;

/**
 * Acts both as the click listener for the menu rows and as the checked-change listener for the
 * three reminder toggles.
 */
public class SettingFragment extends BaseFragment implements  View.OnClickListener,CompoundButton.OnCheckedChangeListener  {
	/**
	 * Also passed to ArticleSettingFragment as its "activity" argument.
	 */
	public static final String TAG=SettingFragment.class.getSimpleName();

	private Button titleButton;
	private ToggleButton remindToggle;
	private TextView clearTotalText;
	private TextView integralityText;
	private UserSettingModel userSetting;
	private UserInfoModel userInfo;
	/**
	 * Taps on the clear-cache row, counted by countDeveloperTaps; the dialog appears once this
	 * passes 10.
	 */
	int clickCount = 0;
	/**
	 * Created on the first counted tap and discarded when the developer dialog is shown, so
	 * countDeveloperTaps never starts a second timer while one is held here.
	 */
	Timer developerTimer = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header and title views belong to the host activity, not to this fragment's layout.
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		titleButton = (Button) getActivity().findViewById(R.id.me_title);
        titleButton.setBackgroundResource(R.drawable.my_activity_left_btn);
        titleButton.setClickable(true);
        titleButton.setVisibility(View.VISIBLE);
		
		TextView tv=(TextView) getActivity().findViewById(R.id.me_center_title);
		tv.setText(R.string.me_setting);

		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_setting_main, null);
		// Must be loaded before refreshRemindState below, which reads the toggle states from it;
		// updatePushState and isPushNotification use the same file name.
		preferences=getActivity().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		remindToggle = (ToggleButton) rootView.findViewById(R.id.setting_remind_checkbox);
		// Listeners are attached before refreshRemindState sets the checked states, so those
		// programmatic changes also reach onCheckedChanged, which filters them out with isPressed.
		remindToggle.setOnCheckedChangeListener(this);
		dynamicRemindLayout = (RelativeLayout) rootView.findViewById(R.id.setting_dynamic_remind_layout);
		dynamicRemindToggle = (ToggleButton) rootView.findViewById(R.id.setting_dynamic_remind_checkbox);
		dynamicRemindText = (TextView) rootView.findViewById(R.id.setting_dynamic_remind);
		dynamicRemindToggle.setOnCheckedChangeListener(this);
		systemRemindLayout = (RelativeLayout) rootView.findViewById(R.id.setting_system_remind_layout);
		systemRemindToggle = (ToggleButton) rootView.findViewById(R.id.setting_system_remind_checkbox);
		systemRemindText = (TextView) rootView.findViewById(R.id.setting_system_remind);
		systemRemindToggle.setOnCheckedChangeListener(this);
		refreshRemindState();
		
		rootView.findViewById(R.id.setting_about_layout).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.setting_current_version)).setText("当前版本v"+VivaApplication.sVersion);
		rootView.findViewById(R.id.setting_clear_layout).setOnClickListener(this);
		clearTotalText = (TextView)rootView.findViewById(R.id.setting_clear_total);
		rootView.findViewById(R.id.setting_mehandle_layout).setOnClickListener(this);
		rootView.findViewById(R.id.setting_userhelp_layout).setOnClickListener(this);
		rootView.findViewById(R.id.setting_usersetting_layout).setOnClickListener(this);
		rootView.findViewById(R.id.setting_account_bind_layout).setOnClickListener(this);
		rootView.findViewById(R.id.setting_readsetting_layout).setOnClickListener(this);
		integralityText = (TextView)rootView.findViewById(R.id.setting_usersetting_integrality);
		return rootView;
	}

	private TextView dynamicRemindText;
	private ToggleButton dynamicRemindToggle;
	private RelativeLayout dynamicRemindLayout;


	private TextView systemRemindText;


	private ToggleButton systemRemindToggle;


	private RelativeLayout systemRemindLayout;


	private SharedPreferences preferences;
	/**
	 * Defaults when nothing is stored are push on, dynamic reminders on and system reminders off.
	 * The two sub-reminder rows are shown only while push is enabled.
	 */
	private void refreshRemindState() {
		remindToggle.setChecked(preferences.getBoolean("key_push_able", true));
		dynamicRemindToggle.setChecked(preferences.getBoolean("setting_dynamic_remind",  true));
		systemRemindToggle.setChecked(preferences.getBoolean("setting_system_remind", false));
		if(preferences.getBoolean("key_push_able", true)){
            dynamicRemindLayout.setVisibility(View.VISIBLE);
            systemRemindLayout.setVisibility(View.VISIBLE);
        }else{
            dynamicRemindLayout.setVisibility(View.GONE);
            systemRemindLayout.setVisibility(View.GONE);
        }
		updateRemindColors();
	}
	
	/**
	 * Checked toggles get the dark label colour and unchecked ones the light grey, read through
	 * the application context rather than the activity.
	 */
	private void updateRemindColors() {
		if (dynamicRemindToggle.isChecked()) {
			dynamicRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_333333));
		} else {
			dynamicRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_adadad));
		}

		if (systemRemindToggle.isChecked()) {
			systemRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_333333));
		} else {
			systemRemindText.setTextColor(VivaApplication.getAppContext().getResources().getColor(R.color.color_adadad));
		}
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tap both starts a cache clear and counts toward the developer dialog.
		case R.id.setting_clear_layout:
		    PingBackUtil.JsonToString(new PingBackBean("011100006", "", "01110", ""), getActivity());
			AppUtil.startTask(new ClearCacheTask(),"");
			countDeveloperTaps();
			break;
		case R.id.setting_about_layout:
			PingBackUtil.JsonToString(new PingBackBean("011100004", "", "01110", ""), getActivity());
			AboutFragment about=AboutFragment.newInstance();
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), about, true);
			break;
		case R.id.setting_mehandle_layout:
			MeHandleFragmentActivity.invoke(getActivity(),4);
			break;
		case R.id.setting_userhelp_layout:
			PingBackUtil.JsonToString(new PingBackBean("011100012", "", "01110", ""), getActivity());
			// Sets the shared config counter to 1 before the call-center fragment is opened.
			VivaApplication.config.count =1;
			CallCenterFragment callcenter=CallCenterFragment.newInstance();
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), callcenter, true);
			break;
		case R.id.setting_usersetting_layout:
			PingBackUtil.JsonToString(new PingBackBean("011100009", "", "01110", ""), getActivity());
			// Verified users open personal settings with the userSetting last fetched by
			// SettingInfoTask, which is null until that task has returned data; everyone else goes
			// through requireLogin.
			if(isVerifiedUser())
				PersonalSettingsActivity.invoke(getActivity(),userSetting);
			else 
				requireLogin();;
			break;
		case R.id.setting_account_bind_layout:
			PingBackUtil.JsonToString(new PingBackBean("100020000", "", "01110", ""), getActivity());
			if(isVerifiedUser()){
				BindAccountFragment fragment = BindAccountFragment.newInstance();
				AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), fragment, true);
			}else 
				requireLogin();;
			break;
		case R.id.setting_readsetting_layout:
			// The article settings fragment is told to skip its animation and is given this
			// screen's TAG as the caller.
			ArticleSettingFragment fragment=new ArticleSettingFragment();
			Bundle bundle=new Bundle();
			bundle.putBoolean("anim", false);
			bundle.putString("activity", TAG);
			fragment.setArguments(bundle);
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), fragment, true);
			PingBackUtil.JsonToString(new PingBackBean("011100010", "", "01110", ""), getActivity());
			break;
		default:
			break;
		}
	}
	
	// 连续点击清除缓存超过10次时显示开发者信息
	private void countDeveloperTaps() {
		// Counts up while clickCount is at most 10, so starting from 0 the first eleven taps bring
		// it to 11 and the twelfth tap shows the dialog and resets the count to 0.
		if (clickCount <= 10) {
			clickCount++;
			if (developerTimer == null) {
				developerTimer = new Timer();
				// The timer is started only on the first tap of a sequence and runs
				// ResetClickCountTask after 5000 ms.
				developerTimer.schedule(new ResetClickCountTask(this), 1000 * 5);
			}

		} else {
			clickCount = 0;
			// The cancelable dialog lists package name, channel, version code, whether Bugly is
			// open, and the environment labels.
			Dialog dialog = new Dialog(getActivity());
			dialog.setTitle("Information for Developer");

			dialog.setContentView(R.layout.show_developer_information);
			TextView textView = (TextView) dialog
					.findViewById(R.id.show_developer_information_tx);

			StringBuilder infomations = new StringBuilder();
			infomations.append("PackageName : " + VivaApplication.sPackageName)
					.append("\n").append("\n");
			infomations.append("Channel：" + VivaApplication.sChannel)
					.append("\n").append("\n");
			infomations.append(
					"code:" + VivaApplication.getVersionCode(getActivity()))
					.append("\n").append("\n");
			if (VivaApplication.buglyIsOpen) {
				infomations.append("Bugly is open").append("\n");
			} else {
				infomations.append("Bugly is close").append("\n");
			}
			infomations
					.append("\nA环境-->：")
					.append(("release_edition".equals("release_edition") ? "正式环境"
							: ("release_edition".equals("test_edition") ? "测试环境"
									: "开发环境"))).append("\n");

			infomations.append("\nS环境-->：").append("线上").append("\n");
			infomations.append("\n");
			if ("release_edition".equals("release_edition")) {
				infomations.append("Error log feed back to server is open");
			} else {
				infomations.append("Error log feed back to server is close");
			}

			infomations.append("\n").append("\n").append("\n");
			infomations
					.append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tAuthor : KM");
			textView.setText(infomations.toString());
			dialog.setCancelable(true);
			dialog.show();

			// The held timer is cancelled and cleared so the next tap starts a new 5-second
			// window.
			developerTimer.cancel();
			developerTimer.purge();
			developerTimer = null;
		}
	}
	
	
	
	
	/**
	 * An update opens UpdateActivity only for data types 1 or 2, passing the model serialized
	 * under "updatemodel" and a from_me flag; other types do nothing. A null model or no update
	 * shows the already-latest toast, but only while the fragment is attached.
	 */
	private void handleUpdateResult(UpdateInfoModel updateModel) {
		if (updateModel != null && updateModel.isUpd()) {// 有新版本
			if (updateModel.getDataType() == 2 || updateModel.getDataType() == 1) {
				Intent intent = new Intent(getActivity(), UpdateActivity.class);
				intent.putExtra("from_me", true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("updatemodel", updateModel);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (getActivity() != null) {
			ToastUtils.instance().showTextToast(R.string.setting_update_isnew);
		}
	}
	
	
	
	
	
	/**
	 * Takes one string argument: a non-empty value such as "first" from onResume fetches the user
	 * settings from the server, while an empty one, sent after a cache clear, only remeasures the
	 * cache.
	 */
	class SettingInfoTask extends AsyncTask<String, Void, Result<UserSettingModel>> {
		@Override
		protected Result<UserSettingModel> doInBackground(String... params) {
			return loadSettingInfo(params);
		}

		@Override
		protected void onPostExecute(Result<UserSettingModel> result) {
			handleSettingResult(result);
		}

		protected Result<UserSettingModel> loadSettingInfo(String... params) {
			Result<UserSettingModel> settinResult;
			
			if(!TextUtils.isEmpty(params[0])){
				HttpHelper helper = new HttpHelper();
				// The data of this result is applied as the user's current settings in
				// handleSettingResult.
				settinResult = helper.SetOrGetUserinfo(0,"", "", "", "", "", "", "", false);
			}else{
				// A blank Result carries no data, so handleSettingResult only updates the cache
				// size text.
				settinResult = new Result<UserSettingModel>();
			} 
			String totalSize;
			try {
				// The cache figure is the size of the viva5/img directory on external storage,
				// formatted by FileUtil; any exception reports "0KB" instead.
				File mediaImgDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/viva5/img");
				totalSize = FileUtil.FormetFileSize(FileUtil.getFileSize(mediaImgDir));
			} catch (Exception e) {
				e.printStackTrace();
				totalSize = "0KB";
			}
			// The formatted size travels in the result's message field, replacing any message the
			// server returned.
			settinResult.setMsg(totalSize);
			return settinResult;
		}

		protected void handleSettingResult(Result<UserSettingModel> result) {
			// Runs on the main thread; the settings part is applied only when data came back.
			clearTotalText.setText("可清除"+result.getMsg());
			if(result.getData()!=null){
				SettingFragment.this.userSetting =result.getData();
				// The new settings are written to preferences and the toggles redrawn before the
				// completeness percentage is shown.
				updatePushState();
				integralityText.setText("资料完整度"+userSetting.getIntegarlity()+"%");
			}
		}

	}

	
	/**
	 * Shows a progress dialog, clears the cache on a background thread, then dismisses the dialog.
	 */
	public class ClearCacheTask extends AsyncTask<Object, Object,Object > {
		@Override
		protected void onPreExecute() {
			showClearDialog();
		}
		
		private void showClearDialog(){
			VivaApplication.config.showDialogP(R.string.setting_clear_now, getActivity());
		}

		@Override
		protected Object doInBackground(Object... params) {
			FileUtil.instance().clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			VivaApplication.config.dismissDialogP();
			// If the fragment detached during the clear, the toast and refresh are skipped, but
			// the dialog is still dismissed.
			if (getActivity() != null) {
				ToastUtils.instance().showTextToast(R.string.setting_clear_success);
				// The empty argument makes SettingInfoTask skip the server call and refresh only
				// the cache size.
				AppUtil.startTask(new SettingInfoTask(), "" );
			}
		}
	}

	
	/**
	 * Checks for a new version in the background behind a progress dialog; a null result only
	 * dismisses the dialog.
	 */
	public class UpdateTask extends AsyncTask<String, Void, Result<UpdateInfoModel>> {

		@Override
		protected void onPreExecute() {
			showUpdateDialog();
		}

		private void showUpdateDialog() {
			VivaApplication.config.showDialogP(R.string.setting_update_message, getActivity());
		}

		@Override
		protected Result<UpdateInfoModel> doInBackground(String... arg0) {
			HttpHelper helper = new HttpHelper();
			return helper.checkUpdata();
		}

		@Override
		protected void onPostExecute(Result<UpdateInfoModel> result) {
			VivaApplication.config.dismissDialogP();
			if (result != null) {
				handleUpdateResult(result.getData());
			}
		}
	}
	
	//根据服务器返回的设置同步本地推送开关与动态提醒、系统公告状态
	public void updatePushState(){
		// Server flags use 1 for on and any other value for off. With no fetched settings nothing
		// is written, yet the toggles are still redrawn from preferences below.
		if(userSetting != null){
			SharedPreferences preferences = VivaApplication.getAppContext().getSharedPreferences(
					"viva_setting.xml", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			//save push state
			if(userSetting.getMaster() == 1){
				// The push SDK is called only when the stored state changes: turning on registers
				// MiPush on Mi phones or resumes JPush elsewhere, and turning off unregisters
				// MiPush or stops JPush.
				if(!preferences.getBoolean("key_push_able", true)){
					editor.putBoolean("key_push_able", true).apply();
					if(VivaApplication.isMiPhone())
						VivaApplication.getInstance().registerMiPush();
					else
						JPushInterface.resumePush(VivaApplication.getAppContext());
				}
			}else{
				if(preferences.getBoolean("key_push_able", true)){
					editor.putBoolean("key_push_able", false).apply();
					if(VivaApplication.isMiPhone())
						MiPushClient.unregisterPush(VivaApplication.getAppContext());
					else
						JPushInterface.stopPush(VivaApplication.getAppContext());
				}
			}
			// The two sub-reminder flags are stored as received, independent of the main push
			// flag.
			if (userSetting.getDynamic() == 1) {
				editor.putBoolean("setting_dynamic_remind", true).apply();
			}else{
				editor.putBoolean("setting_dynamic_remind", false).apply();
			}
			
			if(userSetting.getSys() == 1){
				editor.putBoolean("setting_system_remind", true).apply();
			}else{
				editor.putBoolean("setting_system_remind", false).apply();
			}
		}
		// Redraws toggles from the preferences just written; the change listeners fire but ignore
		// it because the toggles are not pressed.
		refreshRemindState();
	}
	
	/**
	 * Reads the same flag the main toggle shows, defaulting to enabled when nothing is stored.
	 */
	public static boolean isPushNotification(Context context){
		SharedPreferences preferences = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		return preferences.getBoolean("key_push_able", true);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggles not touched in this event keep an empty string, so PushMessageRegisterTask gets
		// a value only for the one that changed; for example switching dynamic reminders off sends
		// "", "0", "", "".
		String remindState = "", dynamicRemindState = "", systemRemindState = "";
		// Only user presses count; setChecked calls from refreshRemindState are ignored, so they
		// send no pingback and start no register task.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			case R.id.setting_remind_checkbox:
				PingBackBean bean = new PingBackBean("011100013", "", "01110", "");
                PingBackExtra extra = new PingBackExtra();
                // Switching the main toggle shows or hides the two sub-reminder rows at once.
                if (isChecked) {
					remindState = "1";
					dynamicRemindLayout.setVisibility(View.VISIBLE);
					systemRemindLayout.setVisibility(View.VISIBLE);
					extra.setMap("e88", "1");
				} else {
					remindState = "0";
					dynamicRemindLayout.setVisibility(View.GONE);
					systemRemindLayout.setVisibility(View.GONE);
					extra.setMap("e88", "0");
				}
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, getActivity());
				// When isMiPhone is false the current JPush stopped state is only logged.
				if(VivaApplication.isMiPhone() == false){
					Log.d("SettingFragment", "isJPushStopped："+JPushInterface.isPushStopped(getActivity()));
				}
				break;
			case R.id.setting_dynamic_remind_checkbox:
				PingBackBean bean1 = new PingBackBean("011100014", "", "01110", "");
                PingBackExtra extra1= new PingBackExtra();
                if (isChecked) {
					dynamicRemindState = "1";
					extra1.setMap("e90", "1");
				} else {
					dynamicRemindState = "0";
					extra1.setMap("e90", "0");
				}
                bean1.setJsonBeanExtra(extra1);
                PingBackUtil.JsonToString(bean1, getActivity());
				break;
			case R.id.setting_system_remind_checkbox:
			    PingBackBean bean2 = new PingBackBean("011100015", "", "01110", "");
                PingBackExtra extra2 = new PingBackExtra();
                if (isChecked) {
					systemRemindState = "1";
					extra2.setMap("e91", "1");
				} else {
					systemRemindState = "0";
					extra2.setMap("e91", "0");
				}
                bean2.setJsonBeanExtra(extra2);
                PingBackUtil.JsonToString(bean2, getActivity());
				break;
			default:
				break;
			}
			// This handler writes no preferences itself; the new states are handed to
			// PushMessageRegisterTask.
			updateRemindColors();
			Log.e(TAG, "remindState=" + remindState + ",dynamicRemindState=" + dynamicRemindState + ",systemRemindState=" + systemRemindState );
			AppUtil.startTask(new PushMessageRegisterTask(), remindState, dynamicRemindState, systemRemindState, "");
		}
	}
	/**
	 * Looks up the stored user for the current login id and keeps it in userInfo; only user types
	 * 2 to 5 count as verified, and a missing user does not.
	 */
	private boolean isVerifiedUser() {
		 userInfo=DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		if(userInfo!=null){
			int userType = userInfo.getUser_type();
			if(userType == 2 || userType == 3 || userType == 4 || userType == 5){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks again and does nothing for a verified user; otherwise opens login when the network is
	 * connected, or shows a no-network toast.
	 */
	private void requireLogin(){
		if(!isVerifiedUser()){
			if(NetworkUtil.isNetConnected(getActivity())) {
				UserLoginActivityNew.invoke(getActivity());
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}
	@Override
	public void onResume() {
		// Runs on every resume, including the first, so settings and cache size are reloaded each
		// time the screen comes back.
		AppUtil.startTask(new SettingInfoTask(), "first");
		super.onResume();
	}

}
