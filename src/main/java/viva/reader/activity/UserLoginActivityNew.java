/*
 * Logs a user in with a phone number and SMS code, or through QQ, WeChat or the Sina authorization
 * screen, then stores the resulting account locally. Every path builds an AuthorizeModel and ends
 * in changeLogin. changeLogin runs HttpTask, which calls HttpHelper.login off the main thread; on
 * success, success() installs the user, fetches the profile name and image for the chosen login
 * type, and finishes the activity. Background callbacks and the countdown timer reach the UI only
 * through the handler, which shows toasts, the loading dialog and the code-button countdown.
 * Optional url and action extras make a page open once after a successful login.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solnorix.listeners.OnAppShareListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.VIVAMethod;
import viva.reader.ad.AdShareActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CheckPhoneNumberUtils;
import viva.reader.util.CommonUtils;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

/**
 * 用户登录页面
 */
public class UserLoginActivityNew extends BaseFragmentActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Shared static slot checked in onResume: a non-empty value starts the WeChat code exchange.
	 * The handler sets it to null after user info arrives, and onDestroy sets it back to "", so a
	 * code is exchanged only once.
	 */
	public static String WX_CODE = "";
	/** 请求码 */
	public static final int REQUEST_CODE_SINA = 1;
	/** 用户授权登录所使用的key */
	public static final String KEY_AUTHORIZE_MODEL = "UserLoginActivityNew";
	public static String TAG = UserLoginActivityNew.class.getName();
	// 返回
	private Button right;
	private EditText input_phone_number;
	private ImageView phone_number_del;
	private ImageView mark_del;
	private TextView line1;
	private LinearLayout get_check_mark;
	private EditText input_mark;
	private TextView line2;
	private Button login_btn;
	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_getCode;
	/**
	 * Message kinds for the handler; messages 11 and 12 are handled as bare literals further down.
	 */
	private static final int timer_del = 1;
	private static final int inputMarkError = 2;
	private static final int showResultMsg = 3;
	private static final int getMarkErrorReget = 4;
	private static final int markErrorReget = 5;
	private static final int showLoginLoading = 6;
	// 用于QQ登录
	private Tencent mTencent;
	private UserInfo mInfo;
	private boolean isNightModel;
	private LinearLayout sina_layout;
	private LinearLayout qq_layout;
	private LinearLayout weixin_layout;
	/**
	 * QQ login callback. onComplete copies openid, access_token and expires_in into a type 3 model
	 * and starts the login. A missing key throws JSONException, which is only printed, so no login
	 * request is sent. Errors and cancel do nothing.
	 */
	IUiListener iUiListener = new IUiListener() {
		@Override
		public void onError(UiError uiError) {
		}

		@Override
		public void onComplete(Object response) {
			AuthorizeModel authorizeModel = new AuthorizeModel();
			try {
				JSONObject json = (JSONObject) response;
				authorizeModel.setShare_id(json.getString("openid"));
				authorizeModel.setToken(json.getString("access_token"));
				authorizeModel.setTime(json.getLong("expires_in"));
				authorizeModel.setType(3);
				changeLogin(authorizeModel, UserLoginActivityNew.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// One tick per second from startTimer. While count is above zero, the code button
			// stays disabled and shows the seconds left. At zero it is re-enabled, and
			// needCancelTimer stops further decrements.
			case timer_del:
				if (count > 0) {
					get_check_mark.setClickable(false);
					get_check_mark.setEnabled(false);
					showReMins();
					tv_left.setText(count + "");

					// setBackground exists only from API 16; older devices take the
					// setBackgroundDrawable branch with the same drawable choice.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
							) {
						if (isNightModel) {
							get_check_mark.setBackground(getResources()
									.getDrawable(
											R.drawable.login_get_mark_sel_day));
						} else {
							get_check_mark.setBackground(getResources()
									.getDrawable(
											R.drawable.login_get_mark_sel_night));
						}
					} else {
						if (isNightModel) {
							get_check_mark.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.login_get_mark_sel_day));
						} else {
							get_check_mark.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.login_get_mark_sel_night));
						}
					}
				} else {
					// Clamps count so that a tick arriving after zero cannot show a negative
					// number, and sets needCancelTimer so the running TimerTask stops posting.
					count = 0;
					needCancelTimer = true;
					get_check_mark.setClickable(true);
					get_check_mark.setEnabled(true);
					showGetCodeLayout();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
							) {
						get_check_mark
								.setBackground(getResources()
										.getDrawable(
												R.drawable.login_getmark_selector));
					} else {
						get_check_mark
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.login_getmark_selector));
					}
				}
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
				show(R.string.mark_error_please_click_reget);
				break;
			case showLoginLoading:
				VivaApplication.config.showDialogP(R.string.login_loading,
						UserLoginActivityNew.this);
				break;
			// Message 11 carries a WXUtil.WXUserInfo in obj and message 12 dismisses the dialog.
			// This class never sends either itself; it only hands the handler to WXUtil.linkedWX
			// in onResume.
			case 11:
				WXUtil.WXUserInfo wxUserInfo = (WXUtil.WXUserInfo) msg.obj;
				if (wxUserInfo != null) {
					setWxImg(wxUserInfo);
					VivaLog.d("info", "用户信息" + wxUserInfo.toString());
				}
				// TextUtils.isEmpty treats null as empty, so the next onResume does not exchange
				// the same code again.
				WX_CODE=null;
				break;
			case 12:
				VivaApplication.config.dismissDialogP();
				break;
			default:
				break;
			}
		}
	};

	/** 验证码倒计时秒数 */
	private int count = 60;
	/**
	 * Captured when request() runs and later used by the response callback as the phone login's
	 * share_id. token holds login_token from the current user's row and stays "" when no row is
	 * found.
	 */
	String phoneNumber;
	String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once; the underline colours chosen in requestInputMark, requestInputPhone and
		// requestLoginBtn depend on it.
		isNightModel = VivaApplication.config.isNightMode();
		Intent it = getIntent();
		// url and action feed openInLink after a successful login; isTrue is reset so that link
		// can open once for this launch.
		if (it != null) {
			url = it.getStringExtra("url");
			action = it.getIntExtra("action", 0);
			isTrue = true;
		}
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any WeChat code present here is exchanged with the loading dialog already shown, which
		// is why HttpTask skips showing it again for type 5.
		if (!TextUtils.isEmpty(WX_CODE)) {
			handler.sendEmptyMessage(showLoginLoading);
			VivaLog.d("info", "--onResume--证明验证微信登录获取code成功");
			WXUtil.linkedWX(WX_CODE, handler, false);
		} else {
			VivaLog.d("info", "--onResume--证明验证微信登录获取code失败");
		}
	}

	private void initView() {
		// Turns off the enter animation; setContentView must run before any findViewById below.
		overridePendingTransition(0, 0);
		setContentView(R.layout.new_fragment_me_login);
		right = (Button) findViewById(R.id.new_fragment_me_login_me_back);
		findViewById(R.id.new_fragment_me_login_me_back).setOnClickListener(
				this);
		right.setText("登录");
		// The shared Tencent instance is used both to start QQ login and later to fetch the QQ
		// profile in setQQImage.
		mTencent = VivaApplication.config.getTencent();
		input_phone_number = (EditText) findViewById(R.id.new_fragment_me_login_input_phone_number_et);
		phone_number_del = (ImageView) findViewById(R.id.new_fragment_me_login_input_phone_number_right_del);
		phone_number_del.setVisibility(View.GONE);
		mark_del = (ImageView) findViewById(R.id.new_fragment_me_login_input_mark_right_del);
		mark_del.setVisibility(View.GONE);
		line1 = (TextView) findViewById(R.id.new_fragment_me_login_line1);
		get_check_mark = (LinearLayout) findViewById(R.id.new_fragment_me_login_get_check_mark_btn);
		tv_left = (TextView) findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_left);
		tv_right = (TextView) findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_right);
		tv_getCode = (TextView) findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_show_getcode);
		input_mark = (EditText) findViewById(R.id.new_fragment_me_login_input_check_mark);
		line2 = (TextView) findViewById(R.id.new_fragment_me_login_line2);
		login_btn = (Button) findViewById(R.id.new_fragment_me_login_btn);
		sina_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_sina_layout);
		qq_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_qq_layout);
		weixin_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_weixin_layout);
	}

	private void showGetCodeLayout() {
		tv_left.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
		tv_getCode.setVisibility(View.VISIBLE);
	}

	private void showReMins() {
		tv_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_getCode.setVisibility(View.GONE);
	}

	private void initListener() {
		// All three watcher phases refresh the delete icon, so it tracks the text whether a change
		// adds or removes characters.
		input_phone_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				showOrHideDelImg();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				showOrHideDelImg();
			}

			@Override
			public void afterTextChanged(Editable s) {
				showOrHideDelImg();
			}
		});
		input_mark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				showOrHideMarkDelImg();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				showOrHideMarkDelImg();
			}

			@Override
			public void afterTextChanged(Editable s) {
				showOrHideMarkDelImg();
			}
		});
		// Focus changes and taps on both fields share the same underline highlighting in
		// requestInputPhone and requestInputMark.
		input_phone_number.setOnFocusChangeListener(this);
		input_mark.setOnFocusChangeListener(this);
		input_phone_number.setOnClickListener(this);
		input_mark.setOnClickListener(this);
		phone_number_del.setOnClickListener(this);
		mark_del.setOnClickListener(this);
		get_check_mark.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		get_check_mark.setOnClickListener(this);
		sina_layout.setOnClickListener(this);
		qq_layout.setOnClickListener(this);
		weixin_layout.setOnClickListener(this);
	}

	/**
	 * Shows the clear icon only while the phone field holds text; the mark field has a matching
	 * method below.
	 */
	public void showOrHideDelImg() {
		if (TextUtils.isEmpty(input_phone_number.getText().toString()))
			phone_number_del.setVisibility(View.GONE);
		else
			phone_number_del.setVisibility(View.VISIBLE);
	}

	public void showOrHideMarkDelImg() {
		if (TextUtils.isEmpty(input_mark.getText().toString()))
			mark_del.setVisibility(View.GONE);
		else
			mark_del.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Every login branch first checks connectivity and only shows a toast when offline, so no
		// dialog is left open.
		switch (v.getId()) {
		case R.id.new_fragment_me_login_me_back:
			// Records a pingback for the back button before closing.
			PingBackBean pbb = new PingBackBean("011010003", "", "01109", "");
			PingBackUtil.JsonToString(pbb, this);
			finish();
			break;
		case R.id.new_fragment_me_login_input_phone_number_et:
			requestInputPhone();
			break;
		case R.id.new_fragment_me_login_input_phone_number_right_del:
			input_phone_number.setText("");
			break;
		// The progress dialog is shown here. request(true) dismisses it on a bad number, a non-200
		// reply, or once the code request has been answered.
		case R.id.new_fragment_me_login_get_check_mark_btn:
			addAnim(get_check_mark);
			if (!NetworkUtil.isNetConnected(this))
				show(R.string.network_not_available);
			else {
				VivaApplication.config.showDialogP(
						R.string.get_phone_mark_code, this);
				request(true);
			}
			break;
		case R.id.new_fragment_me_login_input_check_mark:
			requestInputMark();
			break;
		case R.id.new_fragment_me_login_input_mark_right_del:
			input_mark.setText("");
			break;
		// No dialog is shown here; HttpTask.onPreExecute shows one only after the server accepts
		// the code.
		case R.id.new_fragment_me_login_btn:
			addAnim(login_btn);
			if (!NetworkUtil.isNetConnected(this))
				show(R.string.network_not_available);
			else {
				pingBack("l1");
				request(false);
			}
			break;
		case R.id.new_fragment_me_login_sina_layout:
			addAnim(sina_layout);
			if (!NetworkUtil.isNetConnected(this))
				show(R.string.network_not_available);
			else {
				// The Sina result comes back through onActivityResult under REQUEST_CODE_SINA,
				// which turns the returned AuthorizeModel into a login.
				pingBack("l2");
				// 初始化杂志数据
				SharedPreferencesUtil.setMagazineTime(this, 0L);
				SharedPreferencesUtil.setTabMagazineTime(this, 0L);
				SharedPreferencesUtil.setInt(this, 0);
				VivaApplication.mapName.clear();
				VivaApplication.listATopic.clear();
				startActivityForResult(new Intent(UserLoginActivityNew.this,
						WBAuthActivity.class), REQUEST_CODE_SINA);
				VIVAMethod.instance().getNewMag(this);
			}
			break;
		case R.id.new_fragment_me_login_weixin_layout:
			addAnim(weixin_layout);
			if (!NetworkUtil.isNetConnected(this))
				show(R.string.network_not_available);
			else {
				pingBack("l4");
				// 微信登录
				IWXAPI wxapi = WXUtil.getWechatAPI(this);
				// When this check holds, the user is sent to a browser page instead, and break
				// leaves the switch without sending an auth request.
				if (!wxapi.isWXAppInstalled() && !wxapi.isWXAppSupportAPI()) {
					Intent localIntent = new Intent("android.intent.action.VIEW");
					localIntent.setData(Uri.parse("http://weixin.qq.com/m"));
					startActivity(localIntent);
					break;
				}
				// The WeChat result is not delivered to this activity directly. On return,
				// onResume acts only if WX_CODE holds a code.
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "2bd37463c7a2220ecdd93e71373b10fb";
				wxapi.sendReq(req);
				VivaApplication.mapName.clear();
				VivaApplication.listATopic.clear();
			}
			break;
		case R.id.new_fragment_me_login_qq_layout:
			addAnim(qq_layout);
			if (!NetworkUtil.isNetConnected(this))
				show(R.string.network_not_available);
			else {
				pingBack("l3");
				// 初始化杂志数据
				SharedPreferencesUtil.setMagazineTime(this, 0L);
				SharedPreferencesUtil.setTabMagazineTime(this, 0L);
				SharedPreferencesUtil.setInt(this, 0);
				VivaApplication.mapName.clear();
				VivaApplication.listATopic.clear();
				// QQ results arrive through onActivityResult, which forwards request codes 11101
				// and 10102 to Tencent.onActivityResultData with iUiListener.
				initQQ();
				VIVAMethod.instance().getNewMag(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Logs which login method was tried under extra key e73. The callers pass l1 for phone, l2 for
	 * Sina, l3 for QQ and l4 for WeChat.
	 */
	public void pingBack(String login_state_id) {
		PingBackBean pbb = new PingBackBean("00040001", "", "01159", "");
		PingBackExtra pbe = new PingBackExtra();
		pbe.setMap("e73", login_state_id);
		pbb.setJsonBeanExtra(pbe);
		PingBackUtil.JsonToString(pbb, this);
	}

	/**
	 * Marks the code field as active: its underline turns red and the phone underline is dimmed to
	 * the theme colour. The empty branch leaves mark_del as it is when the field is empty.
	 */
	private void requestInputMark() {
		phone_number_del.setVisibility(View.GONE);
		if (!(input_mark.getText().toString().length() > 0))
			;
		else
			mark_del.setVisibility(View.VISIBLE);
		if (isNightModel)
			line1.setBackgroundColor(Color.parseColor("#1F1F1F"));
		else
			line1.setBackgroundColor(Color.parseColor("#BFBFBF"));

		line2.setBackgroundColor(Color.parseColor("#F03737"));
	}

	/**
	 * Mirror of requestInputMark for the phone field.
	 */
	private void requestInputPhone() {
		mark_del.setVisibility(View.GONE);
		if (!(input_phone_number.getText().toString().length() > 0))
			;
		else
			phone_number_del.setVisibility(View.VISIBLE);
		if (isNightModel)
			line2.setBackgroundColor(Color.parseColor("#1F1F1F"));
		else
			line2.setBackgroundColor(Color.parseColor("#BFBFBF"));
		line1.setBackgroundColor(Color.parseColor("#F03737"));
	}

	/**
	 * Clears both highlights and hides both clear icons; it is reached from checkInputPhoneNumber
	 * once a number is valid.
	 */
	private void requestLoginBtn() {
		phone_number_del.setVisibility(View.GONE);
		mark_del.setVisibility(View.GONE);
		if (isNightModel) {
			line1.setBackgroundColor(Color.parseColor("#1F1F1F"));
			line2.setBackgroundColor(Color.parseColor("#1F1F1F"));
		} else {
			line1.setBackgroundColor(Color.parseColor("#BFBFBF"));
			line2.setBackgroundColor(Color.parseColor("#BFBFBF"));
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.new_fragment_me_login_input_phone_number_et:
			requestInputPhone();
			break;
		case R.id.new_fragment_me_login_input_check_mark:
			requestInputMark();
			break;
		default:
			break;
		}
	}

	/**
	 * CheckPhoneNumberUtils.checkNumber returns an error message; an empty one means the number is
	 * valid.
	 */
	public boolean checkInputPhoneNumber() {
		boolean flag = true;
		String resultMsg = CheckPhoneNumberUtils.checkNumber(input_phone_number.getText().toString());
		if (!TextUtils.isEmpty(resultMsg)) {
			flag = false;
		} else {
			requestLoginBtn();
			flag = true;
		}
		return flag;
	}

	/**
	 * Saves the current account's reds state before the login screen opens; success() restores it
	 * under the new login id. The activity is started for result with request code 88.
	 */
	public static void invoke(Activity context) {
		SharedPreferencesUtil.saveRedsState(context,
				Login.getLoginId(VivaApplication.getAppContext()) + "");
		Intent intent = new Intent(context, UserLoginActivityNew.class);
		context.startActivityForResult(intent, 88);
	}

	public static void invoke(Activity context, String url, int action) {
		SharedPreferencesUtil.saveRedsState(context,
				Login.getLoginId(VivaApplication.getAppContext()) + "");
		Intent intent = new Intent(context, UserLoginActivityNew.class);
		intent.putExtra("url", url);
		intent.putExtra("action", action);
		context.startActivityForResult(intent, 88);
	}

	/**
	 * The context is used only by fail() for its toast.
	 */
	public void changeLogin(AuthorizeModel authorizeModel, Context context) {
		AppUtil.startTask(new HttpTask(context, authorizeModel));
	}

	/**
	 * HttpTask
	 *
	 */
	class HttpTask extends AsyncTask<Void, Void, viva.reader.network.Result<Login>> {
		private Context context;
		private AuthorizeModel authorizeModel;

		public HttpTask(Context context, AuthorizeModel authorizeModel) {
			this.context = context;
			this.authorizeModel = authorizeModel;
		}

		/**
		 * Type 5 (WeChat) skips this because onResume already posted showLoginLoading before
		 * exchanging the code.
		 */
		@Override
		protected void onPreExecute() {
			if (authorizeModel.getType() != 5) {
				handler.sendEmptyMessage(showLoginLoading);
			}
		}

		@Override
		protected viva.reader.network.Result<Login> doInBackground(Void... params) {
			// Commits the cached subscriptions before the network login runs on the background
			// thread.
			Login.commitUserSubCache(UserLoginActivityNew.this);
			viva.reader.network.Result<Login> r = new HttpHelper().login(authorizeModel, true);
			return r;
		}

		@Override
		protected void onPostExecute(viva.reader.network.Result<Login> loginResult) {
			// Any non-zero result code counts as failure: fail() shows a toast and dismisses the
			// dialog.
			if (loginResult.getCode() != 0) {
				// 登录失败
				fail(context);
			} else {
				// 登录成功
				success(loginResult, context, authorizeModel);
				// For types 3, 2 and 5, the third-party token data is written into the USER row.
				// The row is looked up by Login.getLoginId, read after success() has installed the
				// new user.
				if (authorizeModel.getType() == 3
						|| authorizeModel.getType() == 2 || authorizeModel.getType() == 5) {
					ContentValues values = new ContentValues();
					values.put("share_id", authorizeModel.getShare_id());
					values.put("user_assesstoken", authorizeModel.getToken());
					values.put("user_expires_in", authorizeModel.getTime());
					values.put("user_type", authorizeModel.getType());
					// Optional columns are written only when non-empty, so existing values are not
					// overwritten with blanks. Only the WeChat model sets refresh token, name and
					// image here.
					if (!TextUtils.isEmpty(authorizeModel.getRefreshToke()))
						values.put("refresh_token", authorizeModel.getRefreshToke());
					if (!TextUtils.isEmpty(authorizeModel.getName()))
						values.put("user_name", authorizeModel.getName());
					if (!TextUtils.isEmpty(authorizeModel.getImage()))
						values.put("user_image", authorizeModel.getImage());
					VivaApplication.getAppContext().getContentResolver()
							.update(VivaDBContract.USER_URI, values,
									"user_id =?",
									new String[] { Login.getLoginId(UserLoginActivityNew.this) + "" });
				}
				// Opens the page passed in at launch, once, now that the user is logged in.
				if (!TextUtils.isEmpty(url))
					openInLink();
			}
		}
	}

	/**
	 * 登录失败提示
	 */
	private void fail(Context context) {
		// Dismisses whatever loading dialog is open, whichever path showed it.
		ToastUtils.instance().showTextToast(context, R.string.me_login_fail);
		VivaApplication.config.dismissDialogP();
	}

	/**
	 * 登录成功回调
	 */
	private void success(viva.reader.network.Result<Login> loginResult, Context context, AuthorizeModel authorizeModel) {
		// Order matters: the login-changed flag and broadcast go first, then setUser installs the
		// new account, and only then is the local user row read by the new login id.
		setChangedLogin();

		VivaApplication.setUser(loginResult.getData());
		UserInfoModel userInfoPhone = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(this));
		// Claims a gift pack right away when the stored user has one, using that user's token and
		// type.
		if (userInfoPhone.isHasGiftPacks())
			receiveGift(userInfoPhone.getLoginToken(),
					userInfoPhone.getUser_type() + "");
		// finish() later calls setResult(RESULT_OK), which replaces this code whenever finish runs
		// after this point.
		setResult(20, getIntent());
		// Types 3 and 2 from the model fetch the profile from QQ or Sina. Otherwise the stored
		// user_type decides: 4 saves the phone profile and 5 only toasts. Both of those finish the
		// activity.
		if (authorizeModel.getType() == 3) {
			setQQImage(authorizeModel);
		} else if (authorizeModel.getType() == 2) {
			setSinaImage(authorizeModel);
		} else if (userInfoPhone.getUser_type() == 4) {
			setPhoneImage(userInfoPhone);
		} else if (userInfoPhone.getUser_type() == 5) {
			ToastUtils.instance().showTextToast(R.string.me_login_viva_success, 1);
			this.finish();
		}
		// Clears message counters and tells the home tab and header about the new user; this runs
		// even if a finish above has already been requested.
		if (TabHome.tabHomeInstance != null) {
			TabHome.tabHomeInstance.resetHeart();
		}
		VivaApplication.config.setSysMsgCount(0);
		VivaApplication.config.setCommunityMsgCount(0);
		VivaApplication.config.setTopicMsgCount(0);
		SharedPreferencesUtil
				.restoreRedsState(this, Login.getLoginId(VivaApplication
						.getAppContext()) + "");
		// 发送广播 更新主页面用户信息
		VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
	}

	/**
	 * updateUserInfo returning 0 means no row was updated. A new type 4 row is then inserted,
	 * carrying the sid of the logged-in user.
	 */
	private void setPhoneImage(UserInfoModel userInfoPhone) {
		String image = userInfoPhone.getUser_image();
		String username = userInfoPhone.getUser_name();
		int result = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(this), image, username);
		if (result == 0) {
			UserInfoModel info = new UserInfoModel();
			info.setId(Login.getLoginId(this));
			info.setUser_image(image);
			info.setUser_name(username);
			info.setUser_type(4);
			Login userInfo = VivaApplication.getUser(this);
			info.setSid(userInfo.getSid());
			DAOFactory.getUserDAO().addOrUpdateUser(info);
		}
		ToastUtils.instance().showTextToast(R.string.me_login_viva_success, 1);
		this.finish();
	}

	/**
	 * Starts QQ login with scope "all"; the answer reaches iUiListener through onActivityResult.
	 */
	private void initQQ() {
		mTencent.login(this, "all", iUiListener);
	}

	/**
	 * Loads the token into the Tencent instance before checking isSessionValid. Only a valid
	 * session with an openid fetches the profile, and each outcome of that fetch finishes the
	 * activity.
	 */
	private void setQQImage(AuthorizeModel authorizeModel) {
		mTencent.setOpenId(authorizeModel.getShare_id());
		mTencent.setAccessToken(authorizeModel.getToken(), authorizeModel.getTime() + "");
		if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
			IUiListener iRequestListener = new IUiListener() {
				@Override
				public void onCancel() {
					UserLoginActivityNew.this.finish();
				}

				@Override
				public void onComplete(Object response) {
					try {
						VivaApplication.config.dismissDialogP();
						JSONObject json = (JSONObject) response;
						// The presence of figureurl gates the update, but the image stored is
						// figureurl_qq_2. A missing key throws, is caught, and still finishes the
						// activity.
						if (json.has("figureurl")) {
							String image = json.getString("figureurl_qq_2");
							String username = json.getString("nickname");
							int result = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(UserLoginActivityNew.this), image, username);
							if (result == 0) {
								UserInfoModel info = new UserInfoModel();
								info.setId(Login.getLoginId(UserLoginActivityNew.this));
								info.setUser_image(image);
								info.setUser_name(username);
								info.setUser_type(3);
								Login userInfo = VivaApplication.getUser(UserLoginActivityNew.this);
								info.setSid(userInfo.getSid());
								DAOFactory.getUserDAO().addOrUpdateUser(info);
							}
							ToastUtils.instance().showTextToast(R.string.me_login_viva_success, 1);
						}
						UserLoginActivityNew.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
						UserLoginActivityNew.this.finish();
					}
				}

				@Override
				public void onError(UiError uiError) {
					UserLoginActivityNew.this.finish();
				}
			};
			mInfo = new UserInfo(UserLoginActivityNew.this, mTencent.getQQToken());
			mInfo.getUserInfo(iRequestListener);
		}
	}

	/**
	 * Turns the WeChat user info into a type 5 model carrying refresh token, nickname and avatar.
	 * HttpTask writes these into the USER row after login.
	 */
	private void setWxImg(WXUtil.WXUserInfo wxUserInfo) {
		AuthorizeModel authorizeModel = new AuthorizeModel();
		authorizeModel.setShare_id(wxUserInfo.openid);
		authorizeModel.setToken(wxUserInfo.access_token);
		authorizeModel.setTime(wxUserInfo.expires_in);
		authorizeModel.setRefreshToke(wxUserInfo.refresh_token);
		authorizeModel.setName(wxUserInfo.nickName);
		authorizeModel.setImage(wxUserInfo.headImgUrl);
		authorizeModel.setType(5);
		changeLogin(authorizeModel, this);
	}

	private void setSinaImage(AuthorizeModel authorizeModel) {
		GetSinaImageTask getSinaImageTask = new GetSinaImageTask();
		getSinaImageTask.execute(authorizeModel);
	}

	/**
	 * Fetches the Sina name and image in the background and updates or inserts the user row the
	 * same way setPhoneImage does. The success toast and finish run on the main thread even when
	 * no data came back.
	 */
	class GetSinaImageTask extends AsyncTask<AuthorizeModel, Void, Void> {

		@Override
		protected Void doInBackground(AuthorizeModel... params) {
			viva.reader.network.Result<AuthorizeModel> r = new HttpHelper()
					.getSinaImage(params[0]);
			AuthorizeModel authorizeModel = r.getData();
			if (authorizeModel != null) {
				int result = DAOFactory.getUserDAO().updateUserInfo(
						Login.getLoginId(UserLoginActivityNew.this),
						authorizeModel.getImage(), authorizeModel.getName());
				if (result == 0) {
					UserInfoModel info = new UserInfoModel();
					info.setId(Login.getLoginId(UserLoginActivityNew.this));
					info.setUser_image(authorizeModel.getImage());
					info.setUser_name(authorizeModel.getName());
					info.setUser_type(2);
					Login userInfo = VivaApplication
							.getUser(UserLoginActivityNew.this);
					info.setSid(userInfo.getSid());
					DAOFactory.getUserDAO().addOrUpdateUser(info);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			ToastUtils.instance().showTextToast(R.string.me_login_viva_success,
					1);
			UserLoginActivityNew.this.finish();
		}
	}

	@Override
	public void finish() {
		isTrue = true;
		VivaApplication.config.dismissDialogP();
		setResult(RESULT_OK);
		super.finish();
		overridePendingTransition(0, 0);
	}

	/** 调用SSO界面后的回调函数 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tencent's SDK needs these two request codes forwarded so that iUiListener.onComplete
		// fires.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					iUiListener);
		}
		// 认证完成返回数据
		if (requestCode == REQUEST_CODE_SINA) {
			// A null Intent (for example a cancelled screen) does nothing. An Intent without the
			// model shows the auth-failed toast.
			if (data != null) {
				AuthorizeModel authorizeModel = (AuthorizeModel) data
						.getSerializableExtra(KEY_AUTHORIZE_MODEL);
				if (authorizeModel != null) {
					changeLogin(authorizeModel, this);
				} else {
					ToastUtils.instance().showTextToast(this,
							R.string.me_auth_fail);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Resetting the static code keeps a later instance from exchanging a stale WeChat code in
		// onResume.
		WX_CODE = "";
		ToastUtils.instance().cancelToast();
		// Stops the countdown so no more ticks are posted to the handler after the views are gone.
		if (time != null) {
			time.cancel();
			time.purge();
			time = null;
		}
		VivaApplication.config.dismissDialogP();
		super.onDestroy();
	}

	/**
	 * A brief press effect: scales from 97% to full size around the view's centre over 300 ms and
	 * does not keep the end state.
	 */
	public void addAnim(View view) {
		int w = view.getWidth();
		int h = view.getHeight();
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.97f, 1.0f, 0.97f, 1.0f,
				w / 2, h / 2);
		set.addAnimation(scale);
		set.setDuration(300);// 设置动画持续时间
		set.setFillAfter(false);
		view.startAnimation(set);
	}

	/**
	 * Shared by both phone steps. isGetCode true asks for an SMS code; false verifies the code and
	 * logs in. Both read the stored login_token first, then validate the number.
	 */
	private void request(boolean isGetCode) {
		phoneNumber = input_phone_number.getText().toString();
		String phoneCode = input_mark.getText().toString();
		int current_id = Login.getLoginId(this);
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(VivaDBContract.USER_URI, null,
					"user_id =?",
					new String[] { current_id + "" }, null);
			// The token is read from the first matching row only; the cursor is always closed in
			// finally, even if the query throws.
			if (cursor != null && cursor.moveToFirst()) {
				token = cursor.getString(cursor
						.getColumnIndex("login_token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// An invalid number shows the checker's own message and closes the dialog opened by the
		// get-code click.
		String resultMsg = CheckPhoneNumberUtils.checkNumber(input_phone_number.getText().toString());
		if (!TextUtils.isEmpty(resultMsg)) {
			Message msg = handler.obtainMessage();
			msg.what = showResultMsg;
			msg.obj = resultMsg;
			handler.sendMessage(msg);
			VivaApplication.config.dismissDialogP();
		} else if (!TextUtils.isEmpty(phoneCode) || isGetCode) {
			StringBuilder urlBuilder = new StringBuilder();
			if (isGetCode) {
				urlBuilder.append(HttpHelper.URL_GET_PHONE_CODE);
				urlBuilder.append(HttpReq.addPhoneParams(this, true, true,
						phoneNumber, null, null));
			} else {
				urlBuilder.append(HttpHelper.URL_GET_PHONE_LOGIN);
				urlBuilder.append(HttpReq.addPhoneParams(this, false, true,
						phoneNumber, phoneCode, null));
			}

			String url = urlBuilder.toString();
			VivaHttpRequest request = new VivaHttpRequest(url,
					VivaHttpRequest.GET);
			request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
				@Override
				public void OnHttpCallback(VivaHttpResponse response) {
					// A non-200 reply only closes the dialog, with no toast.
					if (response.getResponseCode() == 200) {
						byte[] bytes = response.getBytes();
						if (bytes != null && bytes.length > 0) {
							String data = new String(bytes);
							VivaLog.d(TAG, "data: " + data);
							if (isGetCode) {
								VivaApplication.config.dismissDialogP();
								try {
									JSONObject jo = new JSONObject(data);
									// A code of -6304 shows the "get mark error, please reget"
									// toast. Any other code starts the 60-second countdown.
									if (jo.getInt("code") == -6304) {
										handler.sendEmptyMessage(getMarkErrorReget);
									} else {
										startTimer();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// mathCheckMarkResult returning 0 means the code was accepted. A
								// type 4 model is then built with the phone number as share_id and
								// the cached login_token.
								int code = CheckPhoneNumberUtils
										.mathCheckMarkResult(
												UserLoginActivityNew.this, data);
								if (code == 0) {
									AuthorizeModel authorizeModel = new AuthorizeModel();
									authorizeModel.setType(4);
									authorizeModel.setShare_id(phoneNumber);
									authorizeModel.setToken(token);
									changeLogin(authorizeModel, UserLoginActivityNew.this);
								} else {
									handler.sendEmptyMessage(markErrorReget);
									VivaApplication.config.dismissDialogP();
								}
							}
						}
					} else {
						VivaApplication.config.dismissDialogP();
					}

				}
			});
			// Sent asynchronously; the callback above handles the reply.
			VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
					request);
		} else {
			handler.sendEmptyMessage(inputMarkError);
			VivaApplication.config.dismissDialogP();
		}

	}

	private void show(String msg) {
		ToastUtils.instance().showTextToast(
				VivaApplication.getAppContext(), msg);
	}
	private void show(int msgId) {
		ToastUtils.instance().showTextToast(
				VivaApplication.getAppContext(), msgId);
	}

	/**
	 * Fire-and-forget gift claim: the reply is ignored. letteryuid is added only when a visitor
	 * record exists.
	 */
	private void receiveGift(String token, String type) {
		UserInfoModel userVis = DAOFactory.getUserDAO().getVistor();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HttpHelper.URL_AWARD);
		urlBuilder.append(HttpReq.buildPublicParams(this, null, false));
		if (userVis != null)
			urlBuilder.append("&letteryuid=" + userVis.getId());
		urlBuilder.append("&token=").append(token).append("&type=").append(type);
		// 领取标志
		urlBuilder.append("&receivetype=0");
		// 是否存在标识
		urlBuilder.append("&awardtype=" + 1);

		String url = urlBuilder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
				request);
	}

	/**
	 * Sets MeFragmentNew.isGetUserInfo so the profile is reloaded, and broadcasts the login
	 * change.
	 */
	private void setChangedLogin() {
		MeFragmentNew.isGetUserInfo = true;
		VivaApplication.getInstance().loginChangedBroadCast();
	}

	/**
	 * The timer and the flag are shared between the timer thread and the handler. needCancelTimer
	 * stops decrements, but the timer keeps running until startTimer or onDestroy cancels it.
	 */
	private Timer time;
	private boolean needCancelTimer;

	/**
	 * Any earlier timer is cancelled first, so only one countdown runs. The task fires at once and
	 * then every 1000 ms: the first tick shows 59, and after 60 ticks count reaches 0 and the
	 * button resets.
	 */
	private void startTimer() {
		if (time != null) {
			count = 0;
			time.cancel();
			time.purge();
			time = null;
		}
		time = new Timer();
		needCancelTimer = false;
		count = 60;
		time.schedule(new TimerTask() {

			@Override
			public void run() {
				if (!needCancelTimer) {
					count--;
					handler.sendEmptyMessage(timer_del);
				}
			}
		}, 0, 1000);
	}

	private String url = "";
	private int action;
	private boolean isTrue = true;

	/**
	 * Opens the launch url at most once, guarded by isTrue. With action 114 it opens only http or
	 * https urls in an external viewer; any other action goes through GetAd with share support.
	 */
	private void openInLink() {
		if (action == 114) {
			if (!TextUtils.isEmpty(url) && isTrue) {
				isTrue = false;
				if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
					StringBuilder b = new StringBuilder(url);
					// Appends the install version and user id. Example: "x?y=1" becomes
					// "x?y=1&installversion=<version>&uid=<id>", while "x" becomes
					// "x?installversion=…".
					b.append(url.contains("?") ? "&" : "?").append("installversion=").append(VivaApplication.sVersion).append("&uid=").append(Login.getLoginId(this));
					Uri uri = Uri.parse(b.toString());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}
			}
		} else {
			if (!TextUtils.isEmpty(url) && isTrue) {
				isTrue = false;
				StringBuilder b = new StringBuilder(url);
				b.append(url.contains("?") ? "&" : "?").append("installversion=").append(VivaApplication.sVersion).append("&uid=").append(Login.getLoginId(this));
				// The share callback fills in defaults for any empty content, image or title
				// before opening AdShareActivity.
				GetAd.instance().forwardAdDetailFromApp(this, b.toString(), new OnAppShareListener() {
					@Override
					public void onShare(String title, String imageUrl, String content) {
						ShareModel model = new ShareModel(1);
						if (!TextUtils.isEmpty(content)) {
							model.content = content;
						} else {
							model.content = VivaApplication.config.adShareDefaultContent;
						}
						if (!TextUtils.isEmpty(imageUrl)) {
							model.imageUrl = imageUrl;
						} else {
							model.imageUrl = VivaApplication.config.AppIcon;
						}
						if (!TextUtils.isEmpty(title)) {
							model.title = title;
						} else {
							model.title = "来自畅读的分享";
						}
						// The shared link is the url as passed in, without the appended version
						// and uid parameters.
						model.link = url;
						AdShareActivity.instance(UserLoginActivityNew.this,
								model);
					}
				}, false, CommonUtils.showShareBtn(url));
			}
		}
	}
}
