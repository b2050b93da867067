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

/**
 * 登陆，分享工具类
 * 
 */
public class LoginShareUtil {
	Context context;
	ShareModel shareModel;
	private Tencent tencent;

	public static final int SINA = 1;
	public static final int QQZONE = 2;
	public static final int TENCENT = 3;
	public static final int WEIXIN = 4;
	public static final int QFRIEND = 5;

	/**
	 * Also stores shareModel and the QQ share type in the global config, so creating an instance
	 * replaces the shared model used elsewhere.
	 */
	public LoginShareUtil(Context context, ShareModel shareModel, int qqShareType) {
		super();
		this.context = context;
		this.shareModel = shareModel;
		// This must come before the next line, which sets the type on the config copy of the
		// model.
		VivaApplication.config.shareModel = shareModel;
		VivaApplication.config.shareModel.setQqShareType(qqShareType);
		// May be null here; loginQQ fetches the client again before using it.
		tencent = VivaApplication.config.getTencent();
		shareType = qqShareType;
	}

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
		// Marks the profile for refresh before the login broadcast, so listeners see the flag
		// already set.
		MeFragmentNew.isGetUserInfo = true;
		VivaApplication.getInstance().loginChangedBroadCast();

		// result.getData() must be a Login, or the cast throws.
		VivaApplication.setUser((Login) result.getData()); // 保存用户信息

		// TENCENT accounts get QQ profile info through setQQImage; QQZONE accounts resubmit
		// authorization in the background. Other types do neither.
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
		
		if (tencent == null) {
			tencent = VivaApplication.config.getTencent();
		}
	
		// context must be an Activity, or this cast throws ClassCastException.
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
		tencent.setOpenId(authorizeModel.getShare_id());
		// The expiry time is passed as a string, as the Tencent SDK expects here.
		tencent.setAccessToken(authorizeModel.getToken(), String.valueOf(authorizeModel.getTime()));

		// Profile info is requested only when the restored session is still valid.
		if (tencent.isSessionValid() && tencent.getOpenId() != null) {
			QQUserInfoListener listener = new QQUserInfoListener(this);
			UserInfo info = new UserInfo(context, tencent.getQQToken());
			info.getUserInfo(listener);
			
		}
	}


}
