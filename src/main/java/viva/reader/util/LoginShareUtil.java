/*
 * Runs third-party login for QQ and Sina and stores the resulting user profile. For QQ, the QQ SDK
 * listener builds an AuthorizeModel; Sina login is given one already built. Both then run
 * LoginTask, which sends the authorization to the server in the background. On success,
 * handleLoginResult saves the user and fetches a picture and name, either from QQ or from the
 * server. The share model is written into the app-wide config on construction, and the Tencent
 * instance is taken from that config as well.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.network.Result;
import viva.reader.widget.UtilPopups;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import org.json.JSONException;
import org.json.JSONObject;
import viva.reader.db.DAOFactory;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;

/**
 * 登陆，分享工具类
 * 
 */
public class LoginShareUtil {
	/**
	 * Used for dialogs, toasts, user lookups and the QQ login screen; loginQQ needs it to be an
	 * Activity.
	 */
	Context context;
	ShareModel shareModel;
	private Tencent tencent;

	/**
	 * Account type codes compared with AuthorizeModel.getType(); the QQ login listener marks its
	 * model TENCENT.
	 */
	public static final int SINA = 1;
	public static final int QQZONE = 2;
	public static final int TENCENT = 3;
	public static final int WEIXIN = 4;
	public static final int QFRIEND = 5;

	/**
	 * Overwrites the config's shared share model, so the most recently built instance is the one
	 * every reader of that config sees.
	 */
	public LoginShareUtil(Context context, ShareModel shareModel, int qqShareType) {
		super();
		this.context = context;
		this.shareModel = shareModel;
		VivaApplication.config.shareModel = shareModel;
		VivaApplication.config.shareModel.setQqShareType(qqShareType);
		tencent = VivaApplication.config.getTencent();
		shareType = qqShareType;
	}

	/**
	 * Also dismisses the progress dialog, so a failed login does not leave it on screen.
	 */
	private void showErrorToast(Context context) {
		int error_text = R.string.be_failured;
		UtilPopups.instance().showTextToast(context, error_text);

		VivaApplication.config.dismissDialogP();
	}

	/**
	 * 在后台提交认证信息
	 */
	private void runAuthorizeTask(AuthorizeModel authorizeModel) {
		new AuthorizeTask(this).execute(new AuthorizeModel[]{authorizeModel});
	}

	/**
	 * Set from the constructor's qqShareType.
	 */
	private int shareType;

	/**
	 * 登陆
	 */
	private void runLoginTask(final AuthorizeModel authorizeModel, final Context context) {
		AppUtil.startTask(new LoginTask(this, context, authorizeModel), new Void[0]);
	}

	/**
	 * 登陆成功后的后续操作
	 */
	private void handleLoginResult(Result result, AuthorizeModel oauthUser) {
		MeFragmentNew.isGetUserInfo = true;
		VivaApplication.getInstance().loginChangedBroadCast();

		// The returned Login becomes the current user before any profile lookup, because
		// saveProfile reads the login id and the user's getSid() value.
		VivaApplication.setUser((Login) result.getData()); // 保存用户信息

		// TENCENT fetches the profile through the QQ SDK, and QQZONE through the server task; any
		// other type, such as SINA, only gets the header broadcast below.
		if (oauthUser.getType() == TENCENT) {
		
			setQQImage(oauthUser);
		} else if (oauthUser.getType() == QQZONE) {
			runAuthorizeTask(oauthUser);
		}
		
		VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
	}

	/**
	 * QQ登录
	 */
	public void loginQQ(ShareModel shareModel) {
		QQLoginListener listener = new QQLoginListener(this);
		
		// The config may have held no Tencent instance when this object was built, so it is looked
		// up again.
		if (tencent == null) {
			tencent = VivaApplication.config.getTencent();
		}
	
		// Requests all scopes. The cast throws ClassCastException if context is not an Activity.
		tencent.login((Activity) context, "all", listener);
	}
	/**
	 * 新浪登录
	 * 
	 * @param authorizeModel
	 */
	public void loginSina(final AuthorizeModel authorizeModel) {
		runLoginTask(authorizeModel,context);
	}

	/**
	 * 获取QQ用户信息
	 * 
	 * @param authorizeModel
	 */
	public void setQQImage(AuthorizeModel authorizeModel) {
		// Rebuilds the SDK session from the stored authorization, with the expiry passed as the
		// string form of getTime(). The profile is requested only when the SDK reports the session
		// valid and has an open id.
		tencent.setOpenId(authorizeModel.getShare_id());
		tencent.setAccessToken(authorizeModel.getToken(), String.valueOf(authorizeModel.getTime()));

		if (tencent.isSessionValid() && tencent.getOpenId() != null) {
			QQUserInfoListener listener = new QQUserInfoListener(this);
			UserInfo info = new UserInfo(context, tencent.getQQToken());
			info.getUserInfo(listener);
			
		}
	}



	/** Stores a third-party profile picture and name for the logged-in user, adding the row if none was updated. */
	private static void saveProfile(Context context, String image, String name, int type) {
		// updateUserInfo returning 0 means no stored row matched, so a new row is added with the
		// current user's getSid() value.
		int loginId = Login.getLoginId(context);
		if (DAOFactory.getUserDAO().updateUserInfo(loginId, image, name) == 0) {
			UserInfoModel info = new UserInfoModel();
			info.setId(loginId);
			info.setUser_image(image);
			info.setUser_name(name);
			info.setUser_type(type);
			info.setSid(VivaApplication.getUser(context).getSid());
			DAOFactory.getUserDAO().addOrUpdateUser(info);
		}
	}

	/** Logs in with the authorization in the background; success goes to handleLoginResult. */
	static class LoginTask extends AsyncTask<Void, Void, Result<Login>> {
		private final LoginShareUtil util;
		private final Context context;
		private final AuthorizeModel authorizeModel;

		LoginTask(LoginShareUtil util, Context context, AuthorizeModel authorizeModel) {
			this.util = util;
			this.context = context;
			this.authorizeModel = authorizeModel;
		}

		@Override
		protected void onPreExecute() {
			VivaApplication.config.showDialogP(R.string.login_loading, context);
		}

		@Override
		protected Result<Login> doInBackground(Void... params) {
			return new HttpHelper().login(authorizeModel, true, false);
		}

		@Override
		protected void onPostExecute(Result<Login> result) {
			// Success needs code 0 and non-null data, and only then is the dialog dismissed here;
			// the error path dismisses it through showErrorToast.
			if (result != null && result.getCode() == 0 && result.getData() != null) {
				VivaApplication.config.dismissDialogP();
				util.handleLoginResult(result, authorizeModel);
			} else {
				util.showErrorToast(context);
			}
		}
	}

	/** Fetches the account's picture and name from the server and stores them for the user. */
	static class AuthorizeTask extends AsyncTask<AuthorizeModel, Void, Void> {
		private final LoginShareUtil util;

		AuthorizeTask(LoginShareUtil util) {
			this.util = util;
		}

		@Override
		protected Void doInBackground(AuthorizeModel... params) {
			// This runs on a background thread, and the header broadcast waits for onPostExecute,
			// so it is sent after the save.
			AuthorizeModel model = new HttpHelper().getSinaImage(params[0]).getData();
			if (model != null) {
				saveProfile(util.context, model.getImage(), model.getName(), params[0].getType());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
		}
	}

	/** QQ login answer: turns the QQ session into an authorization (type TENCENT) and logs in with it. */
	static class QQLoginListener implements IUiListener {
		private final LoginShareUtil util;

		QQLoginListener(LoginShareUtil util) {
			this.util = util;
		}

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject json = (JSONObject) response;
				AuthorizeModel model = new AuthorizeModel();
				model.setShare_id(json.getString("openid"));
				model.setToken(json.getString("access_token"));
				model.setTime(json.getLong("expires_in"));
				model.setType(TENCENT);
				util.runLoginTask(model, util.context);
			} catch (JSONException e) {
				util.showErrorToast(util.context);
			}
		}

		@Override
		public void onError(UiError error) {
			util.showErrorToast(util.context);
		}

		@Override
		public void onCancel() {
			VivaApplication.config.dismissDialogP();
		}
	}

	/** QQ profile answer: stores the QQ nickname and picture (an own picture is kept) for the user. */
	static class QQUserInfoListener implements IUiListener {
		private final LoginShareUtil util;

		QQUserInfoListener(LoginShareUtil util) {
			this.util = util;
		}

		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			// A reply without "figureurl" is ignored and nothing is stored.
			if (!json.has("figureurl")) {
				return;
			}
			UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(util.context));
			// A non-empty picture already stored for the user wins over the QQ one, so in that
			// case only the nickname changes.
			String image = user != null && !TextUtils.isEmpty(user.getUser_image()) ? user.getUser_image() : json.optString("figureurl_qq_2");
			saveProfile(util.context, image, json.optString("nickname"), TENCENT);
			VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
		}

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onCancel() {
		}
	}
}
