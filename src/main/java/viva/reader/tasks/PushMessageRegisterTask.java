/*
 * Sends the user's notification settings through HttpHelper on a background thread. It then stores
 * the returned master, dynamic and system flags in viva_setting.xml and starts or stops push
 * delivery to match. doInBackground expects at least four strings and passes datas[0] to datas[3]
 * in order after fixed leading arguments. isPush, set during doInBackground, tells onPostExecute
 * on the main thread whether to switch push services.
 */
package viva.reader.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;

import viva.reader.app.VivaApplication;
import viva.reader.meta.me.UserSettingModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class PushMessageRegisterTask extends AsyncTask<String, Void, Result<UserSettingModel>> {

	private boolean isPush = true;

	private int count = 0;

	private UserSettingModel settingModel;

	@Override
	protected Result<UserSettingModel> doInBackground(String... datas) {
		// 只改动态或系统提醒时，不切换推送服务
		if (!TextUtils.isEmpty(datas[1]) || !TextUtils.isEmpty(datas[2])){
			isPush = false;
		}
		HttpHelper helper = new HttpHelper();
		return helper.SetOrGetUserinfo(-1, "", "", "-1", datas[0], datas[1], datas[2], datas[3], true);
	}
	
	@Override
	protected void onPostExecute(Result<UserSettingModel> result) {

		// result must be non-null; a null data payload skips every preference write and push
		// change.
		settingModel = result.getData();

		if (settingModel != null) {
			SharedPreferences settingPreferences = VivaApplication.getAppContext().getSharedPreferences("viva_setting.xml",Context.MODE_PRIVATE);
			SharedPreferences.Editor settingEditor = settingPreferences.edit();

			// Master 1 enables push. When isMiPhone() is true, MiPush is registered and JPush is
			// initialised then stopped; otherwise JPush resumes. Any other value disables push: it
			// unregisters MiPush or stops JPush, and both steps run only when isPush is true.
			if (settingModel.getMaster() == 1) {
				settingEditor.putBoolean("key_push_able", true).apply();

				if (isPush) {
					if (VivaApplication.isMiPhone()) {
						VivaApplication.getInstance().registerMiPush();
						JPushInterface.init(VivaApplication.getAppContext());
						JPushInterface.stopPush(VivaApplication.getAppContext());
					} else {
						JPushInterface.resumePush(VivaApplication.getAppContext());
					}
				}

			} else {
				settingEditor.putBoolean("key_push_able", false).apply();
				if (isPush) {
					if (VivaApplication.isMiPhone()) {
						MiPushClient.unregisterPush(VivaApplication.getAppContext());
						JPushInterface.init(VivaApplication.getAppContext());
						JPushInterface.stopPush(VivaApplication.getAppContext());
					} else {
						JPushInterface.stopPush(VivaApplication.getAppContext());
					}
				}
			}

			// Each flag is written with its own apply(); any value other than 1 stores false.
			if (settingModel.getDynamic() == 1) {
				settingEditor.putBoolean("setting_dynamic_remind", true).apply();
			} else {
				settingEditor.putBoolean("setting_dynamic_remind", false).apply();
			}

			if (settingModel.getSys() == 1) {
				settingEditor.putBoolean("setting_system_remind", true).apply();
			} else {
				settingEditor.putBoolean("setting_system_remind", false).apply();
			}
		}
	}
}
