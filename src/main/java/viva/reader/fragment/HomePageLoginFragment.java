/*
 * Shows a bottom-anchored sign-in dialog that logs the user in with QQ. A tap on the QQ button
 * runs loginQQ, whose authorization callback packs the openid, token and expiry into an
 * AuthorizeModel and passes it to changeLogin. changeLogin starts HttpTask, which shows the
 * progress dialog, sends the credentials through HttpHelper.login on a worker thread and, on code
 * 0, stores the returned Login as the current user. For QQ logins, success then calls setQQImage.
 * setQQImage reuses the mTencent session to fetch the nickname and avatar, saves them, and closes
 * both the progress dialog and this fragment.
 */
package viva.reader.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;

public class HomePageLoginFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Created in loginQQ and reused by setQQImage, so a QQ login must have started here before
	 * setQQImage runs.
	 */
	private Tencent mTencent;
	/**
	 * Created by HttpTask.onPreExecute and stays null until the first task starts. fail,
	 * dismissProgress and the profile callbacks therefore null-check it before dismissing.
	 */
	private ProgressDialog pd;

	public static HomePageLoginFragment newInstance() {
		HomePageLoginFragment homePageLoginFragment = new HomePageLoginFragment();
		return homePageLoginFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style has to be set before the dialog itself is built, which happens after onCreate.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Panel);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.horizontalMargin = 200;
		window.setAttributes(params);
		View layout = inflater.inflate(R.layout.fragment_homepage_login, null);
		layout.findViewById(R.id.login_close).setOnClickListener(this);
		layout.findViewById(R.id.homepage_sina).setOnClickListener(this);
		layout.findViewById(R.id.homepage_qq).setOnClickListener(this);
		return layout;
	}

	private void loginQQ() {

		// Each QQ tap builds a fresh instance and replaces any earlier one held in mTencent.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());

		// Errors and cancellation are ignored, so the dialog simply stays open for another try.
		IUiListener listener = new IUiListener() {
			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(JSONObject values) {

				// If any of the three keys is missing, getString or getLong throws, and no login
				// task is started. Type 3 is the value success checks to decide on the profile
				// fetch.
				AuthorizeModel authorize = new AuthorizeModel();
				try {
					authorize.setShare_id(values.getString("openid"));
					authorize.setToken(values.getString("access_token"));
					authorize.setTime(values.getLong("expires_in"));
					authorize.setType(3);

					changeLogin(authorize, getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
			}
		};
		// The scope "all" asks for every permission; the outcome arrives in listener.
		mTencent.login(getActivity(), "all", listener);

	}

	/**
	 * The given context is kept by HttpTask and used for the failure toast.
	 */
	public void changeLogin(AuthorizeModel authorizeModel, Context context) {

		AppUtil.startTask(new HttpTask(context, authorizeModel), new Void[] {});
	}

	/**
	 * The fragment stays open after a failure so the user can retry.
	 */
	private void fail(Context context) {
		Toast toast = Toast.makeText(context, R.string.me_login_fail,
				Toast.LENGTH_SHORT);
		toast.show();
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	private void dismissProgress() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * The returned Login becomes the app-wide user before any QQ profile work. In the QQ case,
	 * setQQImage later closes the progress dialog and the fragment.
	 */
	private void success(Result<Login> result, Context context,
			AuthorizeModel authorize) {

		Login login = result.getData();
		VivaApplication.setUser(login);

		// type 3 is the QQ login
		if (authorize.getType() == 3)
			setQQImage(authorize);

	}

	@Override
	public void onClick(View v) {
		// Taps on any other registered view fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.homepage_qq:
			loginQQ();
			break;
		case R.id.login_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Inner, non-static class so it can reach pd, getActivity, fail and success of the enclosing
	 * fragment.
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<Login>> {
		private Context context;
		private AuthorizeModel authorizeModel;

		public HttpTask(Context context, AuthorizeModel model) {
			this.context = context;
			this.authorizeModel = model;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			// Not cancelable, so the user cannot back out while the request runs.
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.login_loading));
			if (!pd.isShowing()) {
				pd.show();
			}
		}

		@Override
		protected Result<Login> doInBackground(Void... params) {
			// Both calls run on the worker thread; the subscription cache is committed before the
			// login request is sent.
			Login.commitUserSubCache(getActivity());
			return new HttpHelper().login(authorizeModel, false);
		}

		@Override
		protected void onPostExecute(Result<Login> result) {
			// Any non-zero code counts as a failed login.
			if (result.getCode() != 0) {
				fail(context);
				return;
			}
			success(result, context, authorizeModel);

		}
	}

	private void setQQImage(final AuthorizeModel authorize) {
		// The session is seeded from the login result; an expires_in of 7776000 is passed as the
		// string "7776000".
		mTencent.setOpenId(authorize.getShare_id());
		mTencent.setAccessToken(authorize.getToken(),
				String.valueOf(authorize.getTime()));

		// The profile request is only issued for a valid session that has an openid.
		if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {

			// Every failure callback just hides the progress dialog and closes the fragment. The
			// login itself has already succeeded, so only the profile sync is lost.
			IRequestListener mListener = new IRequestListener() {

				@Override
				public void onUnknowException(Exception arg0, Object arg1) {
					dismissProgress();
					dismiss();
				}

				@Override
				public void onSocketTimeoutException(SocketTimeoutException arg0,
						Object arg1) {
					dismissProgress();
					dismiss();
				}

				@Override
				public void onNetworkUnavailableException(
						NetworkUnavailableException arg0, Object arg1) {
					dismissProgress();
					dismiss();
				}

				@Override
				public void onMalformedURLException(MalformedURLException arg0,
						Object arg1) {
					dismissProgress();
					dismiss();
				}

				@Override
				public void onJSONException(JSONException arg0, Object arg1) {
					dismissProgress();
					dismiss();
				}

				@Override
				public void onIOException(IOException arg0, Object arg1) {
					dismissProgress();
					dismiss();
				}

				@Override
				public void onHttpStatusException(HttpStatusException arg0,
						Object arg1) {
					dismissProgress();
					dismiss();
				}

				@Override
				public void onConnectTimeoutException(
						ConnectTimeoutException arg0, Object arg1) {
					dismissProgress();
					dismiss();
				}

				@Override
				public void onComplete(JSONObject paramJSONObject, Object state) {
					try {
						// The avatar URL and nickname are written first to the user DAO under the
						// current login id. They are then mirrored onto the in-memory user so
						// screens see them without a reload.
						String photoUrl = paramJSONObject
								.getString("figureurl_qq_2");
						String userName = paramJSONObject
								.getString("nickname");
						DAOFactory
								.getUserDAO()
								.updateUserInfo(
										Login.getLoginId(getActivity()),
										photoUrl, userName);
						VivaApplication.getUser(getActivity()).getmUserInfo()
								.setUser_name(userName);
						VivaApplication.getUser(getActivity()).getmUserInfo()
								.setUser_image(photoUrl);
						Toast.makeText(getActivity(), getString(R.string.me_login_viva_success),
								Toast.LENGTH_SHORT).show();
						if (pd != null && pd.isShowing())
							pd.dismiss();
						dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// The call is asynchronous; exactly one mListener callback finishes the flow.
			mTencent.requestAsync("user/get_simple_userinfo", null,
					"GET", mListener, null);
		}
	}
}
