/*
 * Logs the user in on a background thread and broadcasts the outcome on "update_launcher_action"
 * with an "isSuccess" extra. It first commits the cached channel subscriptions, skipping that only
 * on a first app start with a login id of 0. On success it stores the user, creates their magazine
 * table and may copy the visitor's download list once. loginCount counts constructed tasks.
 */
package viva.reader.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.GuideShowJudgementUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaHttpUtil;

public class LoginTask extends AsyncTask<String, Void, Boolean> {
	private Context context;

	boolean loginSucceeded = false;

	/**已登录次数*/
	public static int loginCount = 0;

	/**默认重登陆次数*/
	public static final int DEFAULT_RELOGIN_TIMES = 0;

	public LoginTask(Context context) {
		this.context = context;
		// Counted per construction, not per execution; onPostExecute resets it to
		// DEFAULT_RELOGIN_TIMES when a login succeeds.
		loginCount++;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		VivaHttpUtil.getMessagesStatus(false);
		if(!GuideShowJudgementUtil.getIsFirstToApp(context)) {//不是第一次进入
			Login.commitUserSubCache(context);
		}else {
			if (Login.getLoginId(context) != 0) {
				Login.commitUserSubCache(context); // 提交订阅频道缓存
			}
		}
		HttpHelper helper = new HttpHelper();
		Result<Login> result = null;
		AuthorizeModel param = new AuthorizeModel();
		result = helper.login(param);
		// On a non-zero code the static table name is set directly from the login id, e.g. id 42
		// gives "viva_mag_42".
		if (result.getCode() == 0) {
			VivaApplication.setUser(result.getData());
			UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
			SqlLiteUtil.instance().createTableMag(context, user.getId());
			// A successful copy sets the copy state, so later logins skip this; a failed copy
			// leaves it false and is tried again next time.
			if (user.getUser_type() > 1 && (!SharedPreferencesUtil.getCopyState(context))) {
				UserInfoModel userInfo = DAOFactory.getUserDAO().getVistor();
				if (userInfo != null) {
				    boolean isSucceed = DAOFactory.getDownloadDAO().copyDownloadListFromAnonymity(userInfo.getId()+"");
					SharedPreferencesUtil.setCopyState(context, isSucceed);
				}
			}
			loginSucceeded = true;
		} else {
			// 登录失败，直接使用当前用户的表
			SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(context);
		}
		return loginSucceeded;
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			sendLoginFailedBroadcast();
		} else {
			loginCount = DEFAULT_RELOGIN_TIMES;
			Intent intent = new Intent("update_launcher_action");
			intent.putExtra("isSuccess", true);
			context.sendBroadcast(intent);
		}
	}
	
	private void sendLoginFailedBroadcast(){
		Intent intent = new Intent("update_launcher_action");
		intent.putExtra("isSuccess", false);
		context.sendBroadcast(intent);
	}
}
