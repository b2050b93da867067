/*
 * Signs the user in through Sina Weibo or QQ, then fills in the profile name and picture. Either
 * button resets the saved magazine times, starts the provider's authorization and, at once on a
 * separate thread, fetches the subscription list to decide whether the magazine tab shows its
 * marker. Authorization yields an AuthorizeModel (Sina through onActivityResult from
 * WBAuthActivity, QQ through the Tencent listener), which changeLogin hands to HttpTask to log in
 * against the app server behind a progress dialog. On success the model's type picks the QQ or
 * Sina profile fetch, each of which can finish the activity when its request returns.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.UtilPopups;

public class UserLoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Request code for WBAuthActivity; onActivityResult acts only on this code.
	 */
	public static final int REQUEST_CODE_SINA = 0x01;
	/**
	 * Extra key under which the result intent carries the serialized AuthorizeModel.
	 */
	public static final String KEY_AUTHORIZE_MODEL = "UserLoginActivity";

	private Tencent mTencent;
	/**
	 * Shown by HttpTask and dismissed by fail or onDestroy; success leaves it showing until the
	 * activity is destroyed.
	 */
	private ProgressDialog pd;
	private Button right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		View layout = LayoutInflater.from(this).inflate(
				R.layout.fragment_me_login, null);
		setContentView(layout);
		right = (Button) findViewById(R.id.login_me_back);
		findViewById(R.id.login_me_back).setOnClickListener(this);
		// The back button's label is set to the login string here instead of in the layout.
		right.setText("登录");
		layout.findViewById(R.id.loading_sina).setOnClickListener(this);
		layout.findViewById(R.id.loading_qq).setOnClickListener(this);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		
		PingBackBean pbb;
		switch (v.getId()) {
		case R.id.login_me_back:
			pbb = new PingBackBean("011010003", "", "01109", "");
			PingBackUtil.JsonToString(pbb, UserLoginActivity.this);
			finish();
			break;
		case R.id.loading_sina:
			pbb = new PingBackBean("011010001", "", "01101", "");
			PingBackUtil.JsonToString(pbb, UserLoginActivity.this);
			// Zeroing the tab magazine time before getNewMag means chckedReadType compares against
			// 0, so any unread subscription with a positive lastUpdate turns the tab marker on.
			SharedPreferencesUtil.setMagazineTime(this, 0L);
			SharedPreferencesUtil.setTabMagazineTime(this, 0L);
			SharedPreferencesUtil.setInt(this, 0);
			VivaApplication.mapName.clear();
			// The result arrives in onActivityResult with REQUEST_CODE_SINA; getNewMag below
			// starts at once and does not wait for it.
			startActivityForResult(new Intent(this, WBAuthActivity.class),
					REQUEST_CODE_SINA);
			getNewMag();
			break;
		case R.id.loading_qq:
			pbb = new PingBackBean("011010002", "", "01101", "");
			PingBackUtil.JsonToString(pbb, UserLoginActivity.this);
			SharedPreferencesUtil.setMagazineTime(this, 0L);
			SharedPreferencesUtil.setTabMagazineTime(this, 0L);
			SharedPreferencesUtil.setInt(this, 0);
			VivaApplication.mapName.clear();
			// initQQ returns after starting the QQ login; the rest happens in its listener.
			initQQ();
			getNewMag();
			break;
		default:
			break;
		}
	}

	public static void invoke(Activity context) {
		Intent intent = new Intent(context, UserLoginActivity.class);
		// Started for result with request code 88; finish always reports -1 to the caller.
		context.startActivityForResult(intent, 88);
	}

	public void changeLogin(AuthorizeModel authorizeModel, Context context) {
		// The empty Void array matches HttpTask's Void parameter type; AppUtil.startTask runs the
		// task.
		AppUtil.startTask(new HttpTask(context, authorizeModel), new Void[0]);
	}

	private void fail(Context context) {
		// Toast length 0 is Toast.LENGTH_SHORT.
		Toast.makeText(context, R.string.me_login_fail, 0).show();
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void success(viva.reader.network.Result<Login> r, Context context,
			AuthorizeModel authorizeModel) {
		// Stores the logged-in user before the profile fetch, so the fetch finds the new login id
		// and user object.
		VivaApplication.setUser(r.getData());
		// The 20 set here is replaced when finish sets -1, so callers receive -1.
		setResult(20, getIntent());
		if (authorizeModel.getType() == 3) {// type为3表示是腾讯
			setQQImage(authorizeModel);
		} else if (authorizeModel.getType() == 2) {
			setSinaImage(authorizeModel);
		}
	}

	private void initQQ() {
		IUiListener iUiListener = new IUiListener() {
			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(JSONObject arg0) {
				// The QQ response supplies the open id, access token and expires_in; a missing key
				// throws JSONException, which is only printed, and login does not go on.
				AuthorizeModel authorizeModel = new AuthorizeModel();
				try {
					authorizeModel.setShare_id(arg0.getString("openid"));
					authorizeModel.setToken(arg0.getString("access_token"));
					authorizeModel.setTime(arg0.getLong("expires_in"));
					authorizeModel.setType(3);
					changeLogin(authorizeModel, UserLoginActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
			}
		};
		// A fresh Tencent instance replaces the one from onCreate before each login; setQQImage
		// later uses whichever instance is current.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		// onError and onCancel above are empty, so a failed or cancelled QQ login leaves the
		// screen open with no message.
		mTencent.login(this, "all", iUiListener);
	}

	private void setQQImage(AuthorizeModel authorizeModel) {
		// The open id and token from the login are put back on the Tencent instance because the
		// profile request authenticates with them; expires_in is passed as its decimal string.
		mTencent.setOpenId(authorizeModel.getShare_id());
		mTencent.setAccessToken(authorizeModel.getToken(),
				String.valueOf(authorizeModel.getTime()));
		// If the session is not valid or has no open id, no request is sent and the activity stays
		// open.
		if (mTencent.isSessionValid() && mTencent.getOpenId()!=null) {
			IRequestListener iRequestListener = new IRequestListener() {

				@Override
				public void onUnknowException(Exception arg0, Object arg1) {
					// Each failure callback finishes the activity, so a failed profile fetch still
					// closes the screen with the login already stored.
					finish();
				}

				@Override
				public void onSocketTimeoutException(SocketTimeoutException arg0,
						Object arg1) {
					finish();

				}

				@Override
				public void onNetworkUnavailableException(
						NetworkUnavailableException arg0, Object arg1) {
					finish();

				}

				@Override
				public void onMalformedURLException(MalformedURLException arg0,
						Object arg1) {
					finish();

				}

				@Override
				public void onJSONException(JSONException arg0, Object arg1) {
					finish();

				}

				@Override
				public void onIOException(IOException arg0, Object arg1) {
					finish();

				}

				@Override
				public void onHttpStatusException(HttpStatusException arg0,
						Object arg1) {
					finish();

				}

				@Override
				public void onConnectTimeoutException(ConnectTimeoutException arg0,
						Object arg1) {
					finish();

				}

				@Override
				public void onComplete(JSONObject arg0, Object arg1) {
					try {
						// figureurl_qq_2 and nickname go to both the user DAO and the in-memory
						// user, keeping the two in step.
						String image = arg0.getString("figureurl_qq_2");
						String username = arg0.getString("nickname");
						DAOFactory.getUserDAO().updateUserInfo(
								Login.getLoginId(UserLoginActivity.this), image,
								username);
						VivaApplication.getUser(UserLoginActivity.this)
								.getmUserInfo().setUser_name(username);
						VivaApplication.getUser(UserLoginActivity.this)
								.getmUserInfo().setUser_image(image);
						UtilPopups.instance().showTextToast(
								UserLoginActivity.this,
								R.string.me_login_viva_success);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			};
			mTencent.requestAsync("user/get_simple_userinfo", null, "GET",
					iRequestListener, null);
		}

	}

	private void setSinaImage(AuthorizeModel authorizeModel) {
		GetSinaImageTask getSinaImageTask = new GetSinaImageTask();
		getSinaImageTask.execute(authorizeModel);
	}

	/**
	 * Fetches the Sina profile off the main thread and copies its name and image into the
	 * in-memory user and the user DAO.
	 */
	class GetSinaImageTask extends AsyncTask<AuthorizeModel, Void, Void> {

		@Override
		protected Void doInBackground(AuthorizeModel... params) {
			Result<AuthorizeModel> r = new HttpHelper().getSinaImage(params[0]);
			AuthorizeModel authorizeModel = r.getData();
			// A null model leaves the profile unchanged, yet onPostExecute still shows the success
			// toast and finishes.
			if (authorizeModel != null) {
				VivaApplication.getUser(UserLoginActivity.this).getmUserInfo()
						.setUser_image(authorizeModel.getImage());
				VivaApplication.getUser(UserLoginActivity.this).getmUserInfo()
						.setUser_name(authorizeModel.getName());
				DAOFactory.getUserDAO().updateUserInfo(
						Login.getLoginId(UserLoginActivity.this),
						authorizeModel.getImage(), authorizeModel.getName());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			UtilPopups.instance().showTextToast(UserLoginActivity.this,
					R.string.me_login_viva_success);
			finish();
		}

	}

	@Override
	public void finish() {
		// -1 is Activity.RESULT_OK; setting it here overrides any result set earlier, such as the
		// 20 from success.
		setResult(-1);
		super.finish();
		// Called after super.finish so the closing transition is also suppressed.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the presence of data and its AuthorizeModel extra decides between login and the
		// failure toast, whatever resultCode is.
		if (requestCode == REQUEST_CODE_SINA) {
			if (data == null) {
				Toast.makeText(this, R.string.me_auth_fail, 0).show();
			} else {
				AuthorizeModel authorizeModel = (AuthorizeModel) data
						.getSerializableExtra(KEY_AUTHORIZE_MODEL);
				if (authorizeModel != null) {
					changeLogin(authorizeModel, this);
				} else {
					Toast.makeText(this, R.string.me_auth_fail, 0).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// TabHome.show is called on every destroy, whether login succeeded or not.
		TabHome.show();
		if (pd != null) {
			// Dismissing here covers the success path, where the dialog is still showing when
			// finish is called.
			pd.dismiss();
		}
		super.onDestroy();
	}

	class HttpTask extends AsyncTask<Void, Void, Result<Login>> {
		private Context context;
		private AuthorizeModel authorizeModel;

		public HttpTask(Context context, AuthorizeModel authorizeModel) {
			this.context = context;
			this.authorizeModel = authorizeModel;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(UserLoginActivity.this);
			// Not cancelable, so the user cannot dismiss it while the login request runs.
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.login_loading));
			pd.show();
		}

		@Override
		protected Result<Login> doInBackground(Void... params) {
			// Cached subscriptions are committed before the login request, while the previous
			// login state is still current.
			Login.commitUserSubCache(UserLoginActivity.this);
			Result<Login> r = new HttpHelper().login(authorizeModel, true);
			// Code 0 is success; only then is the per-user magazine table created, keyed by the
			// returned uid, before onPostExecute runs on the main thread.
			if (r.getCode() == 0) {
				SqlLiteUtil.instance().createTableMag(UserLoginActivity.this,
						r.getData().getUid());
			}
			return r;
		}

		@Override
		protected void onPostExecute(Result<Login> r) {
			if (r.getCode() != 0) {
				fail(context);
			} else {
				success(r, context, authorizeModel);
			}
		}
	}

	private void getNewMag() {
		// The uid is read now, on the main thread, from the user current at click time, which is
		// before either login completes.
		final int userId = VivaApplication.getUser(this).getUid();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network request and chckedReadType both run on this background thread.
				requestMeSubNumAndSave(UserLoginActivity.this, userId);
			}
		}).start();
	}

	private void requestMeSubNumAndSave(final Context context, int userId) {
		HttpHelper httpHelper = new HttpHelper();
		// requestMeSubNum
		Result<Sub_Model> result = httpHelper.getSubModel();
		ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
		// Each level may be null, and a null at any level ends the method without a broadcast.
		if (result != null) {
			Sub_Model sM = result.getData();
			if (sM != null) {
				SubDataNew subDataNew = sM.getSubDataNew();
				if (subDataNew != null) {
					ArrayList<SubNew> listNew = subDataNew.getNewList();
					subNewList.addAll(listNew);
					chckedReadType(subNewList);
				}
			}
		}

	}

	/**
	 * Subscriptions with a bookmark above -1 are flagged read; time keeps the largest lastUpdate
	 * among the rest. Example: unread lastUpdate 120 and 300 give time 300, which exceeds a stored
	 * tab time of 0, so the marker is set true and broadcast.
	 */
	private void chckedReadType(ArrayList<SubNew> List) {
		int time=0;
		for (int i = 0; i < List.size(); i++) {
			SubNew subNew = List.get(i);
			if (SharedPreferencesUtil.getBookmark(this, VivaApplication.getUser(this).getmUserInfo().getId(),
					new StringBuilder(String.valueOf(subNew.getMagId()))
							.toString())>-1) {
				subNew.setReadType(true);
			}else{
				int lastUpdate = subNew.getLastUpdate();
				if(time<=lastUpdate){
					time = lastUpdate;
				}
			}
		}
		long imageTime = SharedPreferencesUtil.getTabMagazineTime(this);
		// With every subscription read, time stays 0, which does not exceed a stored time of 0, so
		// the marker is cleared.
		if (time>imageTime) {
			/**   mag_broadcast_key：    true：是需要显示小绿点。*/
			VivaApplication.config.setTabIsNeedShow("mag_broadcast_key", true);
			VivaApplication.getInstance().sendMineBroadCast(true, "viva.reader.mag_broadcast_final");
		}else {
			VivaApplication.config.setTabIsNeedShow("mag_broadcast_key", false);
			VivaApplication.getInstance().sendMineBroadCast(false, "viva.reader.mag_broadcast_final");
		}
	}

}
