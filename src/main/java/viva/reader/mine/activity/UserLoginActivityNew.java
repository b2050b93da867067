/*
 * Login screen that signs the user in with a phone number and SMS code, or through Weibo, QQ or
 * WeChat, and hands each result to UserLoginPresenter via changeLogin. The presenter calls back
 * into the public methods here, such as phoneSccuess, setQQImage, setPhoneImage, delayFinish and
 * fail. Background results reach the UI through two Handlers. The panel slides in on creation and
 * slides out before every animated close. The activity is always started for result with request
 * code 88, and finish() always reports RESULT_OK.
 */
package viva.reader.mine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solnorix.listeners.OnAppShareListener;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.WBAuthActivity;
import viva.reader.ad.AdShareActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.presenter.UserLoginPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.CheckPhoneNumberUtils;
import viva.reader.util.CommonUtils;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

/**
 * 登陆
 *
 */
public class UserLoginActivityNew extends NewBaseFragmentActivity<UserLoginPresenter> implements View.OnClickListener, View.OnFocusChangeListener {

	public static String TAG = "viva.reader.mine.activity.UserLoginActivityNew";
	/**
	 * Intent extra key under which the Weibo auth screen returns its AuthorizeModel;
	 * onActivityResult reads it back for REQUEST_CODE_SINA.
	 */
	public static final String KEY_AUTHORIZE_MODEL = "UserLoginActivityNew";
	public static final int REQUEST_CODE_SINA = 1;
	private EditText input_phone_number, input_mark; // 输入手机 验证码
	private LinearLayout get_check_mark; // 获取验证码
	private Button login_btn;
	private TextView tv_getCode;
	private LinearLayout sina_layout, qq_layout, weixin_layout; // 第三方登陆

	/**
	 * True when the caller passed any "hideThirdLogin" int other than -1; initView then hides the
	 * third-party login text and buttons.
	 */
	private boolean hideThirdLogin;

	private UserInfo mInfo;
	private Tencent mTencent;

	/**
	 * what-codes for the main handler; the handler also handles the literal codes 11 and 12, so a
	 * new constant must not use those values.
	 */
	private static final int startTime = 1, inputMarkError = 2, showResultMsg = 3, getMarkErrorReget = 4, markErrorReget = 5, showLoginLoading = 6, inputPhoneError = 7;

	/**
	 * Opens the login screen with a target url and an action code that openInLink later uses; the
	 * current login id is saved with saveRedsState first, as in every invoke overload.
	 */
	public static void invoke(Activity activity, String url, int action) {
		SharedPreferencesUtil.saveRedsState(activity, Login.getLoginId(VivaApplication.getAppContext()) + "");
		Intent intent = new Intent(activity, UserLoginActivityNew.class);
		intent.putExtra("url", url);
		intent.putExtra("action", action);
		activity.startActivityForResult(intent, 88);
	}

	/**
	 * Passes -1, which keeps the third-party buttons visible because onCreate treats only -1 as
	 * "don't hide".
	 */
	public static void invoke(Activity activity) {
		invoke(activity, -1);
	}

	/**
	 * With isExitApp true, onKeyDown exits the app instead of sliding the panel out.
	 */
	public static void invoke(Activity activity, boolean isExitApp) {
		SharedPreferencesUtil.saveRedsState(activity, Login.getLoginId(VivaApplication.getAppContext()) + "");
		Intent intent = new Intent(activity, UserLoginActivityNew.class);
		intent.putExtra("isExitApp", isExitApp);
		activity.startActivityForResult(intent, 88);
	}

	/**
	 * Any value other than -1, for example 0, hides the third-party login section.
	 */
	public static void invoke(Activity activity, int isHideThirdLogin) {
		SharedPreferencesUtil.saveRedsState(activity, Login.getLoginId(VivaApplication.getAppContext()) + "");
		Intent intent = new Intent(activity, UserLoginActivityNew.class);
		intent.putExtra("hideThirdLogin", isHideThirdLogin);
		activity.startActivityForResult(intent, 88);
	}

	private String url = "";
	private int action ;
	/**
	 * One-shot guard for openInLink so the url opens once per launch; onCreate and finish() set it
	 * back to true.
	 */
	private boolean isTrue = true;
	private LinearLayout rootLayout,loginLayout;
	private ImageView right;

	@Override
	protected void onCreate(Bundle arg0)
	{
		// Disables the system transition so that only enterAnim/outAnim animate the screen.
		overridePendingTransition(0, 0);
		super.onCreate(arg0);
		setContentView(R.layout.new_fragment_me_login);

		Intent intent = getIntent();
		if(intent!=null){
			url = intent.getStringExtra("url");
			action = intent.getIntExtra("action", 0);
			isExitApp = intent.getBooleanExtra("isExitApp", false);
			// getIntExtra falls back to -1 when the extra is absent, so launches through the url
			// or isExitApp overloads keep the third-party buttons.
			hideThirdLogin = intent.getIntExtra("hideThirdLogin", -1) != -1;
		    isTrue = true;
		}
		// initView must run before initListener, because initListener attaches listeners to views
		// and starts enterAnim on the layouts found here.
		initView();
		initListener();
	}

	@Override
	protected UserLoginPresenter getPresenter() {
		return new UserLoginPresenter(this);
	}
	@Override
	protected void setStatusbarPaddingTop() {}

	/**
	 * The WeChat auth result comes back as a code in VivaApplication.WX_CODE. When it is set, the
	 * loading dialog is shown and WXUtil.linkedWX exchanges it; results return through handler as
	 * code 11 (user info) or 12 (dismiss dialog).
	 */
	@Override
	protected void onResume(){
		super.onResume();
		if (!TextUtils.isEmpty(VivaApplication.WX_CODE)) {
			handler.sendEmptyMessage(showLoginLoading);
			VivaLog.d("info", "--onResume--" + "证明验证微信登录获取code成功");
			WXUtil.linkedWX(VivaApplication.WX_CODE, handler, false);
		} else {
			VivaLog.d("info", "--onResume--" + "证明验证微信登录获取code失败");
		}
	}

	/**
	 * Shows any String posted by showTipMessage as a toast on the main thread.
	 */
	private Handler tipHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String tipMessage = (String) msg.obj;
			ToastUtils.instance().showTextToast(tipMessage);
		}
	};

	private void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		right = (ImageView) findViewById(R.id.login_close);
		right.setOnClickListener(this);

		// Shared Tencent client, used by initQQ, onActivityResult and setQQImage.
		mTencent = VivaApplication.config.getTencent();
		input_phone_number = (EditText) findViewById(R.id.new_fragment_me_login_input_phone_number_et);
		get_check_mark = (LinearLayout) findViewById(R.id.new_fragment_me_login_get_check_mark_btn);
		tv_getCode = (TextView) findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_show_getcode);
		input_mark = (EditText) findViewById(R.id.new_fragment_me_login_input_check_mark);
		login_btn = (Button) findViewById(R.id.new_fragment_me_login_btn);

		sina_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_sina_layout);
		qq_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_qq_layout);
		weixin_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_weixin_layout);

		if (hideThirdLogin) {
			findViewById(R.id.ew_fragment_me_login_third_txt).setVisibility(View.GONE);
			findViewById(R.id.ew_fragment_me_login_third_content).setVisibility(View.GONE);
		}

	}

	private void initListener() {
		input_phone_number.setOnFocusChangeListener(this);
		input_mark.setOnFocusChangeListener(this);
		input_phone_number.setOnClickListener(this);
		input_mark.setOnClickListener(this);
		get_check_mark.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		get_check_mark.setOnClickListener(this);
		sina_layout.setOnClickListener(this);
		qq_layout.setOnClickListener(this);
		weixin_layout.setOnClickListener(this);

		// The panel starts hidden; enterAnim shows it once the background has half faded in.
		loginLayout.setVisibility(View.GONE);
		enterAnim();
	}

	/**
	 * Every network-based action checks connectivity first and only shows a toast when offline.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_fragment_me_login_get_check_mark_btn:
			if (!NetworkUtil.isNetConnected(this)) {
				show(R.string.network_not_available);
				return;
			}
			request(true);
			break;
		case R.id.new_fragment_me_login_btn:
			if (!NetworkUtil.isNetConnected(this)) {
				show(R.string.network_not_available);
				return;
			}

			request(false);

			break;

		case R.id.new_fragment_me_login_sina_layout:
			if (!NetworkUtil.isNetConnected(this)) {
				show(R.string.network_not_available);
				return;
			}
			// listATopic is cleared before each third-party login starts.
			VivaApplication.listATopic.clear();
			Intent intent = new Intent(this, WBAuthActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SINA);
			break;
		case R.id.new_fragment_me_login_qq_layout:
			if (!NetworkUtil.isNetConnected(this)) {
				show(R.string.network_not_available);
				return;
			}
			VivaApplication.listATopic.clear();
			initQQ();
			break;
		case R.id.new_fragment_me_login_weixin_layout:
			if (!NetworkUtil.isNetConnected(this)) {
				show(R.string.network_not_available);
				return;
			}

			IWXAPI wxApi = WXUtil.getWechatAPI(VivaApplication.getAppContext());
			// Only when WeChat reports neither installed nor API-supported is the WeChat web page
			// opened in a browser; otherwise an auth request is sent and the answer arrives later
			// through onResume.
			if (!wxApi.isWXAppInstalled() && !wxApi.isWXAppSupportAPI()) {
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://weixin.qq.com/m");
				intent2.setData(uri);
				startActivity(intent2);
			}
			else {
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "2bd37463c7a2220ecdd93e71373b10fb";
				wxApi.sendReq(req);

				VivaApplication.listATopic.clear();
			}
			break;
		case R.id.login_close:
			// Slides the panel out; finish() runs when the animation ends.
			outAnim();
		default:
			break;

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		case R.id.new_fragment_me_login_input_phone_number_et:

			break;
		case R.id.new_fragment_me_login_input_check_mark:

			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when CheckPhoneNumberUtils.checkNumber gives back null or an empty string,
	 * meaning no error text for the entered number.
	 */
	public boolean checkInputPhoneNumber() {
		String number = input_phone_number.getText().toString();
		if (!TextUtils.isEmpty(CheckPhoneNumberUtils.checkNumber(number)))
			return false;
		else
			return true;
	}

	/********************************* 微信 qq start *****************************************************/

	private void initQQ() {
		mTencent.login(this, "all", iUiListener);
	}

	/**
	 * Receives QQ login results, whether from mTencent.login or from handleLoginData in
	 * onActivityResult. onComplete turns openid, access_token and expires_in into a type 3
	 * AuthorizeModel; a missing key throws JSONException and the login is dropped after printing
	 * the trace.
	 */
	IUiListener iUiListener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onComplete(Object arg0) {
			AuthorizeModel authModel = new AuthorizeModel();
			try {
				JSONObject jo = (JSONObject) arg0;
				authModel.setShare_id(jo.getString("openid"));
				authModel.setToken(jo.getString("access_token"));
				authModel.setTime(jo.getLong("expires_in"));
				authModel.setType(3);
				changeLogin(authModel,UserLoginActivityNew.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Every login path ends here; the model is passed on with the action extra from the launching
	 * intent.
	 */
	public void changeLogin(AuthorizeModel authorizeModel,Context context) {
		mPresenter.changeLogin(authorizeModel,action);
	}

	public void showLoginLoading(){
		handler.sendEmptyMessage(showLoginLoading);
	}

	/**
	 * Called when login is done: dismisses the dialog and slides out, which finishes with
	 * RESULT_OK.
	 */
	public void delayFinish(){
		VivaApplication.config.dismissDialogP();
		outAnim();
	}

	public void fail(Context context){
		ToastUtils.instance().showTextToast(context, R.string.me_login_fail);
		VivaApplication.config.dismissDialogP();
	}


	/**
	 * Updates the stored name and image for the logged-in id. When the update touches 0 rows, a
	 * new record with user_type 4 and the current sid is written instead. It then refreshes user
	 * info through the presenter and shows the success toast.
	 */
	public void setPhoneImage( UserInfoModel userInfo) {
		String head = userInfo.getUser_image();
		String name = userInfo.getUser_name();
		int update = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(this), head, name);
		if (update == 0) {
			UserInfoModel tmpModel = new UserInfoModel();
			tmpModel.setId(Login.getLoginId(this));
			tmpModel.setUser_image(head);
			tmpModel.setUser_name(name);
			tmpModel.setUser_type(4);
			tmpModel.setSid(VivaApplication.getUser(this).getSid());
			DAOFactory.getUserDAO().addOrUpdateUser(tmpModel);
		}
		setChangedLogin();
		ToastUtils.instance().showTextToast(R.string.me_login_viva_success, Toast.LENGTH_LONG);

	}

	/**
	 * Loads the QQ token into the Tencent client and, only if the session is valid and has an
	 * openid, fetches the QQ profile. Error, cancel or any exception during storage slides the
	 * screen out.
	 */
	public void setQQImage( AuthorizeModel authorizeModel) {
		mTencent.setOpenId(authorizeModel.getShare_id());
		mTencent.setAccessToken(authorizeModel.getToken(), String.valueOf(authorizeModel.getTime()));

		if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {

			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError arg0) {
					outAnim();
				}

				@Override
				public void onComplete(Object arg0) {
					try {
						JSONObject json = (JSONObject) arg0;
						UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(UserLoginActivityNew.this));

						String img = "";
						String name = "";
						// Image choice: with no "figureurl" nothing is stored; a stored user with
						// an empty image takes figureurl_qq_2; a stored user with an image keeps
						// it; with no stored user img stays "".
						if (!json.has("figureurl")) {
							return;
						} else if (user != null && TextUtils.isEmpty(user.getUser_image())) {
							img = json.getString("figureurl_qq_2");
						} else if (user != null) {
							img = user.getUser_image();
						}

						name = json.getString("nickname");

						// 更新用户信息
						int update = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(UserLoginActivityNew.this), img, name);
						// 0 updated rows means no record for this login id yet, so a user_type 3
						// record is inserted.
						if (update == 0) {
							UserInfoModel userModel = new UserInfoModel();
							userModel.setId(Login.getLoginId(UserLoginActivityNew.this));
							userModel.setUser_image(img);
							userModel.setUser_name(name);
							userModel.setUser_type(3);
							userModel.setSid(VivaApplication.getUser(UserLoginActivityNew.this).getSid());
							DAOFactory.getUserDAO().addOrUpdateUser(userModel);
						}

						setChangedLogin();
						ToastUtils.instance().showTextToast(R.string.me_login_viva_success, Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						outAnim();
					}
				}

				@Override
				public void onCancel() {
					outAnim();
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}
	/**
	 * 微信
	 */
	private void setWxImg( WXUtil.WXUserInfo userInfo) {
		// Copies the WeChat profile and tokens into a type 5 AuthorizeModel so it goes through the
		// same changeLogin path as QQ and phone logins.
		AuthorizeModel authorizeModel = new AuthorizeModel();
		authorizeModel.setShare_id(userInfo.openid);
		authorizeModel.setToken(userInfo.access_token);
		authorizeModel.setTime(userInfo.expires_in);
		authorizeModel.setRefreshToke(userInfo.refresh_token);
		authorizeModel.setName(userInfo.nickName);
		authorizeModel.setImage(userInfo.headImgUrl);
		authorizeModel.setType(5);
		changeLogin(authorizeModel,UserLoginActivityNew.this);
	}

	/********************************* 微信 qq end *****************************************************/

	/********************************* 新浪 start *****************************************************/
	public void setSinaImage( AuthorizeModel authorizeModel) {
		// The presenter loads the Weibo profile image for the model returned by the auth screen.
		mPresenter.getSinaImage(authorizeModel);
	}

	/**
	 * Every close goes through here, so the caller always receives RESULT_OK on request code 88;
	 * isTrue is reset and the loading dialog is dismissed first.
	 */
	@Override
	public void finish()
	{
		isTrue = true;
		VivaApplication.config.dismissDialogP();
		setResult(RESULT_OK);
		super.finish();
		overridePendingTransition(0, 0);
	}

	// 新浪微博授权认证activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// QQ login results must be passed to handleLoginData so that iUiListener receives them.
		if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN
				|| requestCode == com.tencent.connect.common.Constants.REQUEST_APPBAR)
		{
			mTencent.handleLoginData(data, iUiListener);
		}

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SINA)
		{
			// A Weibo screen closed without result data is ignored silently; data without a model
			// shows an auth-failed toast.
			if (data == null)
				return;
			AuthorizeModel authorizeModel = (AuthorizeModel) data.getSerializableExtra(KEY_AUTHORIZE_MODEL);
			if (authorizeModel != null)
			{
				changeLogin(authorizeModel,UserLoginActivityNew.this);
			} else
				ToastUtils.instance().showTextToast(UserLoginActivityNew.this, R.string.me_auth_fail);
		}
	}

	/********************************* 新浪 end *****************************************************/
	@Override
	protected void onDestroy() {
		// Clearing WX_CODE stops a later login screen from reusing an old WeChat code in onResume;
		// the countdown timer and dialog are released here too.
		VivaApplication.WX_CODE = "";
		ToastUtils.instance().cancelToast();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		VivaApplication.config.dismissDialogP();
		super.onDestroy();
	}

	// 真正访问服务器交互产类
	String phoneNumber;
	/**
	 * bIsGetCode true asks the presenter to send an SMS code; false logs in with the phone and
	 * code. Both first validate the phone number, and a login also validates the code. Each failed
	 * check returns early after the util starts its animation.
	 */
	private void request( final boolean bIsGetCode) {

		phoneNumber = input_phone_number.getText().toString();
		String phoneCode = input_mark.getText().toString();

		// 检测手机号码

		if (!CheckPhoneNumberUtils.verifyPhoneAndStartAnimation(input_phone_number.getText().toString().trim(), input_phone_number)) {
			return;
		}

		if (!bIsGetCode) {
			if (!CheckPhoneNumberUtils.verifyCodeAndStartAnimation(input_mark.getText().toString().trim(), input_mark)) {
				return;
			}
		}

		if (bIsGetCode) {
			VivaApplication.config.showDialogP(R.string.get_phone_mark_code, UserLoginActivityNew.this);
		}

		if (bIsGetCode) {
			mPresenter.request(phoneNumber);
		} else {
			// For login, the stored login_token of the current login id is read from the user
			// table, then posted to the UI thread as a type 4 model with the phone as share_id and
			// the typed code.
			AppUtil.startUnImportTask(new Runnable() {
				@Override
				public void run() {
					int id = Login.getLoginId(UserLoginActivityNew.this);
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { id + "" }, null);

						if (cursor != null && cursor.moveToFirst()) {
							// If no row matches, token keeps whatever value it had before.
							token = cursor.getString(cursor.getColumnIndex("login_token"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AuthorizeModel authorizeModel = new AuthorizeModel();
							authorizeModel.setType(4);
							authorizeModel.setShare_id(phoneNumber);
							authorizeModel.setToken(token);
							authorizeModel.setCode(phoneCode);
							changeLogin(authorizeModel,UserLoginActivityNew.this);
						}
					});

				}
			});
		}
	}
	String token = "";
	/**
	 * Handles the response to an SMS code request. Codes -6304 and -6305 ask the user to request
	 * again, and -6301 means a bad phone number. Any other value starts the 60-second countdown,
	 * including a missing "code", which optInt reads as 0.
	 */
	public void phoneSccuess(JSONObject response) {
		if (response == null) {
			return;
		}
		int errCode = response.optInt("code");
		if (errCode == -6304 || errCode == -6305) {
			handler.sendEmptyMessage(getMarkErrorReget);
		} else if (errCode == -6301) {
			handler.sendEmptyMessage(inputPhoneError);
		} else {
			handler.sendEmptyMessage(startTime);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case startTime:
				startTime();
				break;
			case inputMarkError:
				show(R.string.input_mark_error);
				break;
			case showResultMsg:
				String resultMsg = (String) msg.obj;
				show(resultMsg);
				break;
			case getMarkErrorReget:
				show(R.string.get_mark_error_please_click_reget);
				break;
			case markErrorReget:
				if (input_mark != null) {
					AnimaUtils.startShakeAnimator(input_mark);
				}
				show(R.string.verify_code_error);
				break;
			case showLoginLoading:
				VivaApplication.config.showDialogP(R.string.login_loading, UserLoginActivityNew.this);
				break;
			case inputPhoneError:
				show(R.string.enter_the_correct_phone_number);
				break;
			// Code 11 carries a WXUtil.WXUserInfo; WX_CODE is cleared even when it is null, so
			// onResume won't resubmit the same code.
			case 11:
				WXUtil.WXUserInfo mUserInfo = (WXUtil.WXUserInfo) msg.obj;
				if (mUserInfo != null) {
					setWxImg(mUserInfo);
					VivaLog.d("info", "用户信息" + mUserInfo.toString());
				}
				VivaApplication.WX_CODE = "";
				break;
			case 12:
				VivaApplication.config.dismissDialogP();

				break;
			default:
				break;
			}
		}

	};


	/**
	 * Both show overloads toast with the application context, so they work after the activity's
	 * window is gone.
	 */
	private  void show(String msg) {
		ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), msg);
	}

	private  void show(int msgId) {
		ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), msgId);
	}

	/*********************** 通知更改登陆情况 start ****************/
	public void setChangedLogin() {
		getUserInfo();
	}
	/*********************** 通知更改登陆情况 end ****************/

	private CountDownTimer timer;

	/**
	 * Opens the launching url once after login, adding installversion and uid query parameters.
	 * Action 114 opens it in an external viewer, and only for network URLs. Any other action goes
	 * through GetAd, whose share callback builds a ShareModel.
	 */
	public void openInLink(){


		if(StringUtil.isEmpty(url)) {
			return;
		}

		if(action==114){
			if(!TextUtils.isEmpty(url) && isTrue){
				isTrue = false;
				if (URLUtil.isNetworkUrl(url)) {
					// For url "a?x=1", version V and uid 7 this yields "a?x=1&installversion=V&uid=7".
					Uri uri = Uri.parse(new StringBuilder(url).append(url.contains("?") ? "&" : "?").append("installversion=").append(VivaApplication.sVersion).append("&").append("uid=").append(Login.getLoginId(this)).toString());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}else{
			if(!TextUtils.isEmpty(url) && isTrue){
				isTrue = false;
				StringBuilder jumpUrl = new StringBuilder(url).append(url.contains("?") ? "&" : "?").append("installversion=").append(VivaApplication.sVersion).append("&").append("uid=").append(Login.getLoginId(this));
				GetAd.instance().forwardAdDetailFromApp(this, jumpUrl.toString(), new OnAppShareListener() {
					@Override
					public void onShare(String title, String icon,String content, String url) {
						ShareModel shareModel = new ShareModel(1);
						if ( !TextUtils.isEmpty(content)) {
							shareModel.setContent(content);
						}
						if ( !TextUtils.isEmpty(icon)) {
							shareModel.imageUrl = icon;
						}
						if ( !TextUtils.isEmpty(title)) {
							shareModel.title = title;
						}
						else {
							// Falls back to a fixed title when the page gives none, and to the
							// launch url when it gives no link.
							shareModel.title = "来自畅读的分享";
						}
						if ( !TextUtils.isEmpty(url)) {
							shareModel.link = url;
						}
						else {
							shareModel.link = UserLoginActivityNew.this.url;
						}
						AdShareActivity.instance(UserLoginActivityNew.this, shareModel);
					}
				}, false, CommonUtils.showShareBtn(url));
			}
		}
	}

	/**
	 * Locks the get-code button for 60 seconds and shows the seconds left. For example, with 45300
	 * ms remaining, 45300 / 1000 = 45 and the label reads "45s". onFinish puts back the label and
	 * makes the button clickable again.
	 */
	public void startTime() {

		timer = new CountDownTimer(60 * 1000, 1 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				get_check_mark.setClickable(false);
				get_check_mark.setEnabled(false);
				tv_getCode.setText((millisUntilFinished / 1000) + "s");
			}

			@Override
			public void onFinish() {
				get_check_mark.setClickable(true);
				get_check_mark.setEnabled(true);
				tv_getCode.setText(getString(R.string.get_phone_mark));

			}
		}.start();
	}

	public void getUserInfo() {
		mPresenter.getUserInfo();
	}

	/**
	 * Resolves the string now and posts it to tipHandler, so the toast is shown on the main
	 * thread.
	 */
	public void showTipMessage(int strId){
		String tipMessage = getResources().getString(strId);
		Message message = Message.obtain();
		message.obj = tipMessage;
		tipHandler.sendMessage(message);
	}


	/**
	 * Fades the background in over 300 ms and slides the panel up from the screen height with a
	 * slight overshoot over 800 ms.
	 */
	private void enterAnim() {

		final ObjectAnimator transAnim = ObjectAnimator.ofFloat(loginLayout, "translationY", VivaApplication.config.getHeight(), 0);
		transAnim.setDuration(800);
		transAnim.setInterpolator(new OvershootInterpolator(0.8f));

		final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rootLayout, "alpha", 0, 1);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Once alpha passes 0.5, about 150 ms into the linear fade, the slide starts; the
				// isRunning check stops it from being restarted on each later frame while it runs.
				float alpha = (Float) animation.getAnimatedValue();
				// 背景淡入过半后再弹出登录面板
				if (alpha > 0.5 && !transAnim.isRunning()) {
					loginLayout.setVisibility(View.VISIBLE);
					transAnim.start();
				}
			}
		});
		alphaAnim.setDuration(300);
		alphaAnim.start();

	}

	/**
	 * Fades the background out and slides the panel down by the screen height, together over 500
	 * ms. finish() is called only from the set's end callback, so each closing path shows the full
	 * animation first.
	 */
	public void outAnim() {
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rootLayout, "alpha", 1, 0);
		alphaAnim.setInterpolator(new AccelerateInterpolator());
		alphaAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				rootLayout .setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

		});

		final ObjectAnimator transAnim = ObjectAnimator.ofFloat(loginLayout, "translationY", 0, VivaApplication.config.getHeight());
		transAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet set = new AnimatorSet();
		set.playTogether(transAnim, alphaAnim);
		set.setDuration(500);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.start();
	}

	private boolean isExitApp = false;


	/**
	 * When isExitApp is set, every key press calls exitApp and is consumed; otherwise Back slides
	 * the panel out, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(isExitApp){
			exitApp();
			return true;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			outAnim();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
