package viva.reader.fragment.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.SubscriptionActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.UserLoginActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

/**
 * Builds the personal tab. onCreateView inflates the layout, routes every row to onClick and takes
 * over the title button and right-hand button of the host activity. onResume starts HttpTask,
 * whose result goes to success or fail to fill the counters. onClick records a PingBackBean, then
 * either swaps a child fragment into R.id.me_framelayout or starts an activity. Login state is not
 * cached: isLogin reads user_type again on each call.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Passed to DownloadActivity.invoke as the caller tag when the download row is tapped.
	 */
	public static String TAG = MeFragment.class.getName();
	/**
	 * Badge container for the message-center count; success hides it when the system count is 0.
	 */
	private RelativeLayout me_message_center_countshow;
	/**
	 * Badge container for the hot-article count; success hides it when the hot count is 0.
	 */
	private RelativeLayout me_hot_article_count2;
	TextView me_hot_article_count;
	TextView me_message_center_count;
	TextView me_today_contribute_count;
	TextView me_wonderful_party_message;
	private ImageDownloader imageDownloader;
	public static final int COUNT_UPDATE = 0;
	private ImageView me_photo;
	private TextView me_username;
	ScrollView scl;
	TextView me_days_to_detail_count;
	TextView me_today_count_to_detail_count;
	private TextView me_sub_num_text;

	private RelativeLayout me_image_layout;
	Button back_image;
	private TextView me_today_contribute_to_detail;    
	private TextView me_today_count_to_detail;
	private TextView me_days_to_count;
	private Tencent mTencent;
	ImageView right;
	/**
	 * Holds the last model handed to success, either the server data or the locally stored user
	 * info that fail puts in its place.
	 */
	public UserInfoModel userInfoModel;

	private ArrayList<SubNew> listNew;
	private ImageView me_days_detail_go;

	/**
	 * Message code that the delay thread sends and meSubNumHandle checks; the settings button is
	 * enabled only for this value.
	 */
	private static final int what = 178956970;

	/**
	 * Passed to FeedBackInputFragment.newInstance; nothing in this class assigns it, so it keeps
	 * its default of 0.
	 */
	private int feedback_count;
	private ImageView days_to_count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resets the static PUSH_SOURCE markers of both activities to "-1" each time this view is
		// built.
		VPlayerActivity.PUSH_SOURCE = "-1";
		ArticleActivity.PUSH_SOURCE = "-1";

		// Brings back the bottom tab bar that onClick hides before it pushes a child fragment,
		// since returning to this screen rebuilds the view.
		TabHome.show();

		imageDownloader = new ImageDownloader(getActivity(), FileUtil
				.instance().getImgDir());
		// Inflated without a parent; the fragment manager attaches the returned view.
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_me, null);
		scl = (ScrollView) layout.findViewById(R.id.me_fragment_scroolview);
		
		// Every tappable row shares this fragment as its listener, so all navigation goes through
		// the single onClick switch keyed on view id.
		layout.findViewById(R.id.me_image_layout_ear).setOnClickListener(this);
		layout.findViewById(R.id.me_message_center_layout)
				.setOnClickListener(this);
		layout.findViewById(R.id.me_download_layout).setOnClickListener(this);
		layout.findViewById(R.id.me_wonderful_party_layout).setOnClickListener(
				this);
		layout.findViewById(R.id.me_favorite_layout).setOnClickListener(this);
		layout.findViewById(R.id.me_hot_article_layout).setOnClickListener(
				this);
		layout.findViewById(R.id.me_today_contribute_layout)
				.setOnClickListener(this);
		layout.findViewById(R.id.me_days_layout).setOnClickListener(this);
		layout.findViewById(R.id.me_today_count_layout).setOnClickListener(this);
		layout.findViewById(R.id.me_sub_layout).setOnClickListener(this);
		layout.findViewById(R.id.fragment_me_setting_feedback_layout)
				.setOnClickListener(this);

		// Must run before onResume, which writes to me_image_layout, me_days_detail_go and
		// days_to_count and would fail on null fields.
		initView(layout);

		me_hot_article_count2 = (RelativeLayout) layout
				.findViewById(R.id.me_hot_article_count_layout);
		me_message_center_countshow = (RelativeLayout) layout
				.findViewById(R.id.me_message_center_count_tt);
		me_sub_num_text = (TextView) layout
				.findViewById(R.id.me_sub_text_count);
		// right and back_image belong to the activity's title bar, not to this layout, so they are
		// looked up through getActivity() and their state outlives this fragment.
		right = (ImageView) getActivity().findViewById(R.id.me_right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		// The settings button starts disabled and is enabled about 500 ms later by the thread
		// below, so a tap while the screen is appearing does nothing.
		right.setClickable(false);
		right.setEnabled(false);
		// enable the settings button only after a short delay
		new Thread(){
			public void run(){
				super.run();
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The background thread must not touch views, so it posts the message to a Handler
				// built on the main thread, which then enables the button.
				meSubNumHandle.sendEmptyMessage(what);
			}
		}.start();

		back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setVisibility(View.VISIBLE);
		back_image.setBackgroundResource(R.drawable.top_back_zhanwei);
		back_image.setText(R.string.me_title);
		back_image.setClickable(false);
		return layout;
	}
    /**
     * Created when the fragment is constructed, so it is bound to the main thread's looper and
     * handleMessage can change views; it reacts only to the what code.
     */
    Handler meSubNumHandle = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == what ) {
    			right.setClickable(true);
    	        right.setEnabled(true);
			}
    		super.handleMessage(msg);
    	}
    };

	@Override
	public void onPause() {
		// Makes the shared title button clickable again while another screen covers this one;
		// onCreateView and onResume turn it off again.
		back_image.setClickable(true);
		super.onPause();
	}

	/**
	 * Looks up the field views and applies the login-dependent look: when logged in (user_type 2
	 * or 3) the header gets the login background and both arrow icons are hidden, otherwise the
	 * arrows are shown.
	 */
	public void initView(View layout) {
		me_photo = (ImageView) layout.findViewById(R.id.me_image);
		me_hot_article_count = (TextView) layout
				.findViewById(R.id.me_hot_article_count);
		me_message_center_count = (TextView) layout
				.findViewById(R.id.me_message_center_count);
		me_today_contribute_count = (TextView) layout
				.findViewById(R.id.me_today_contribute_count);
		me_days_to_detail_count = (TextView) layout
				.findViewById(R.id.me_days_to_detail_count);
		me_today_count_to_detail_count = (TextView) layout
				.findViewById(R.id.me_today_count_to_detail_count);
		me_wonderful_party_message = (TextView) layout
				.findViewById(R.id.me_wonderful_party_message);

		me_today_contribute_to_detail = (TextView) layout
				.findViewById(R.id.me_today_contribute_to_detail);
		me_days_to_count = (TextView) layout
				.findViewById(R.id.me_days_to_count);
		me_today_count_to_detail = (TextView) layout
				.findViewById(R.id.me_today_count_to_detail);

		days_to_count = (ImageView) layout
				.findViewById(R.id.me_days_to_detail_go);
		me_days_detail_go = (ImageView) layout
				.findViewById(R.id.me_today_cont_go);

		me_username = (TextView) layout.findViewById(R.id.me_username);
		// Draws a dark shadow of radius 2 offset by 1 px right and 2 px down behind the user name.
		me_username.setShadowLayer((float) 2.0, 1, 2,
				Color.parseColor("#040000"));
		me_image_layout = (RelativeLayout) layout
				.findViewById(R.id.me_image_layout);
		if (isLogin()) {
			me_image_layout.setBackgroundResource(R.drawable.fragment_me_login);
			me_days_detail_go.setVisibility(View.INVISIBLE);
			days_to_count.setVisibility(View.INVISIBLE);
		} else {
			me_days_detail_go.setVisibility(View.VISIBLE);
			days_to_count.setVisibility(View.VISIBLE);
		}

		// user_type 3 loads avatar and name through the QQ path and 2 through the Sina path; any
		// other type leaves the layout defaults.
		if (VivaApplication.getUser(getActivity()).getmUserInfo()
				.getUser_type() == 3) {
			getQQImage();
		} else if (VivaApplication.getUser(getActivity()).getmUserInfo()
				.getUser_type() == 2) {
			getSinaImage();
		}
	}

	@Override
	public void onResume() {
		// Cleared on every return to this screen.
		VivaApplication.isFromMeFavorite = false;
		// Each resume fetches fresh counts; doInBackground ignores the "" argument, and
		// onPostExecute delivers the result on the main thread.
		HttpTask task = new HttpTask();
		AppUtil.startTask(task, new String[] { "" });
		back_image.setClickable(false);
		if (VivaApplication.getUser(getActivity()).getmUserInfo()
				.getUser_type() == 3) {
			getQQImage();
		} else if (VivaApplication.getUser(getActivity()).getmUserInfo()
				.getUser_type() == 2) {
			getSinaImage();
		}
		// Repeats the login styling from initView because the user may have logged in through
		// UserLoginActivity while this fragment was paused.
		if (isLogin()) {
			me_image_layout
					.setBackgroundResource(R.drawable.fragment_me_login);
			me_days_detail_go.setVisibility(View.INVISIBLE);
			days_to_count.setVisibility(View.INVISIBLE);
		} else {
			me_days_detail_go.setVisibility(View.VISIBLE);
			days_to_count.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each branch first reports a PingBackBean through PingBackUtil.JsonToString, then
		// navigates; fragment branches replace this one in R.id.me_framelayout, passing true to
		// replaceFrament, and most hide the tab bar.
		case R.id.me_right:
			PingBackBean bean = new PingBackBean("011090002", "", "01109",
					"01110");
			PingBackUtil.JsonToString(bean, getActivity());
			SettingFragment settingFragment = new SettingFragment();
			AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(),
					settingFragment, true);
			TabHome.hide();
			break;
		case R.id.me_image_layout_ear:
			PingBackBean pbb = new PingBackBean("011090003", "", "01109",
					"01101");
			PingBackUtil.JsonToString(pbb, getActivity());
			loginMethod();
			break;
		case R.id.me_sub_layout:
			PingBackBean sub = new PingBackBean("011090012", "", "01109", "");
			PingBackUtil.JsonToString(sub, getActivity());
			SubscriptionActivity.invoke(getActivity());
			break;
		case R.id.me_download_layout:
			PingBackBean download = new PingBackBean("011090006", "", "01109",
					"01117");
			PingBackUtil.JsonToString(download, getActivity());
			DownloadActivity.invoke(getActivity(), TAG);
			break;
		case R.id.me_favorite_layout:
			PingBackBean collect = new PingBackBean("011090008", "", "01109",
					"01119");
			PingBackUtil.JsonToString(collect, getActivity());
			MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
			AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(),
					myCollectionFragment, true);
			TabHome.hide();
			break;
		case R.id.me_wonderful_party_layout:
			PingBackBean wonderful = new PingBackBean("011090007", "", "01109",
					"01118");
			PingBackUtil.JsonToString(wonderful, getActivity());
			ReflashListActivity.invoke(getActivity(), 105,
					"", false);
			break;
		case R.id.me_hot_article_layout:
			PingBackBean pb = new PingBackBean("011090004", "", "01109",
					"01115");
			PingBackUtil.JsonToString(pb, getActivity());
			HotArticleFragment hotArticleFragment = new HotArticleFragment();
			AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(),
					hotArticleFragment, true);
			TabHome.hide();
			break;
		case R.id.me_message_center_layout:
			PingBackBean centerbean = new PingBackBean("011090005", "",
					"01109", "01116");
			PingBackUtil.JsonToString(centerbean, getActivity());
			MessageCenterFragment messageCenterFragment = new MessageCenterFragment();
			AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(),
					messageCenterFragment, true);
			TabHome.hide();
			break;
		case R.id.fragment_me_setting_feedback_layout:
			FeedBackInputFragment fBackInputFragment = FeedBackInputFragment
					.newInstance(feedback_count);
			AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(),
					fBackInputFragment, true);
			PingBackBean pbb1 = new PingBackBean("011090012", "", "01109", "");
			PingBackUtil.JsonToString(pbb1, getActivity());
			TabHome.hide();
			break;
		// When logged out, login starts for a result with request code 200, so onActivityResult
		// can open ContributeFragment when it gets result code 20; when logged in, the fragment
		// opens directly.
		case R.id.me_today_contribute_layout:
			if (!isLogin()) {
				PingBackBean days = new PingBackBean("011090009", "", "01109",
						"01101");
				PingBackUtil.JsonToString(days, getActivity());
				Intent intent = new Intent(getActivity(),
						UserLoginActivity.class);

				this.startActivityForResult(intent, 200);
			} else {
				PingBackBean contribute = new PingBackBean("011090009", "",
						"01109", "01120");
				PingBackUtil.JsonToString(contribute, getActivity());
				ContributeFragment contributeFragment = ContributeFragment
						.newInstance();
				AppUtil.replaceFrament(R.id.me_framelayout,
						getFragmentManager(), contributeFragment, true);
			}
			break;
		// The days row and the today-count row act only when logged out, by opening login; when
		// logged in a tap does nothing.
		case R.id.me_days_layout:
			if (!isLogin()) {
				PingBackBean days = new PingBackBean("011090010", "", "01109",
						"01101");
				PingBackUtil.JsonToString(days, getActivity());
				UserLoginActivity.invoke(getActivity());
			}
			break;
		case R.id.me_today_count_layout:
			if (!isLogin()) {
				PingBackBean today = new PingBackBean("011090011", "", "01109",
						"01101");
				PingBackUtil.JsonToString(today, getActivity());
				UserLoginActivity.invoke(getActivity());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scrolls the page back to the top on any result; only resultCode 20 opens
		// ContributeFragment, and requestCode is not checked.
		scl.fullScroll(View.FOCUS_UP);
		if (resultCode == 20) {
			ContributeFragment contributeFragment = ContributeFragment
					.newInstance();
			AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(),
					contributeFragment, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a Tencent session from the stored openid, access token and expiry. If the stored
	 * image and name are both present they are shown at once; otherwise getQQImageFromServer
	 * fetches them and saves them to the user DAO, and they appear only on a later call that reads
	 * them back.
	 */
	private void getQQImage() {
		UserInfoModel userInfo = VivaApplication.getUser(getActivity())
				.getmUserInfo();
		if (userInfo.getUser_type() == 3) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
			mTencent.setOpenId(userInfo.getShare_id());
			// setAccessToken takes the expiry as a string, hence String.valueOf on the stored
			// value.
			mTencent.setAccessToken(userInfo.getUser_assesstoken(),
					String.valueOf(userInfo.getUser_expires_in()));
			String image = userInfo.getUser_image();
			String username = userInfo.getUser_name();
			if (image != null && username != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				// The bundle's "round" flag is passed to ImageDownloader.download together with
				// the target view.
				imageDownloader.download(image, me_photo, bundle);
				me_username.setText(username);
			} else {
				getQQImageFromServer();
			}
		}
	}

	private void getSinaImage() {
		UserInfoModel userInfo = VivaApplication.getUser(getActivity())
				.getmUserInfo();
		String image = userInfo.getUser_image();
		String nickname = userInfo.getUser_name();
		// Unlike the QQ path there is no server fallback: if either the image or the name is null,
		// nothing on screen changes.
		if (image != null && nickname != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("round", true);
			imageDownloader.download(image, me_photo, bundle);
			me_username.setText(nickname);
		}
	}

	/**
	 * Does nothing when already logged in; when logged out it opens login only with a network
	 * connection and otherwise shows a short toast.
	 */
	private void loginMethod() {
		if (!isLogin()) {
			if (NetworkUtil.isNetConnected(getActivity())) {
				UserLoginActivity.invoke(getActivity());
			} else {
				Toast.makeText(getActivity(), R.string.network_not_available,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Logged in means user_type 2 or 3; any other value, for example 0, returns false.
	 */
	private boolean isLogin() {
		int user_type = VivaApplication.getUser(getActivity()).getmUserInfo()
				.getUser_type();
		return (user_type == 2 || user_type == 3);
	}

	/**
	 * Stores the hot and system counts in VivaApplication statics and config, then renders. A
	 * count of 0 hides its badge, so ha = 3 shows "3" and ha = 0 shows nothing. Totals are written
	 * only when logged in, while the today values and consecutive days always are. An empty or
	 * null popularize hides the message with GONE, so it takes no space.
	 */
	public void success(Result<UserInfoModel> result) {
		userInfoModel = result.getData();
		int ha = userInfoModel.getHaCount();
		int sm = userInfoModel.getSmCount();
		VivaApplication.hotCount = ha;
		VivaApplication.systemCount = sm;
		VivaApplication.config.saveHotPushCount(VivaApplication.hotCount);
		VivaApplication.config
				.saveSystemPushCount(VivaApplication.systemCount);
		if (ha == 0) {
			me_hot_article_count2.setVisibility(View.INVISIBLE);
		} else {
			me_hot_article_count2.setVisibility(View.VISIBLE);
			me_hot_article_count.setText("" + ha);
		}
		if (sm == 0) {
			me_message_center_countshow.setVisibility(View.INVISIBLE);
		} else {
			me_message_center_countshow.setVisibility(View.VISIBLE);
			me_message_center_count.setText("" + sm);
		}
		if (isLogin()) {
			me_today_contribute_to_detail.setText("总贡献"
					+ userInfoModel.getTotalHotCount());
			me_days_to_count.setText("总阅读"
					+ userInfoModel.getReadTotalDays() + "天");
			me_today_count_to_detail.setText("总阅读"
					+ userInfoModel.getTotalReadCount() + "篇");
		}
		me_today_contribute_count.setText(userInfoModel.getTodayHotCount() + "");
		me_days_to_detail_count.setText(userInfoModel.getReadConDays() + "天");
		me_today_count_to_detail_count.setText(userInfoModel
				.getTodayReadCount() + "篇");
		String msg = userInfoModel.getPopularize();
		if (TextUtils.isEmpty(msg)) {
			me_wonderful_party_message.setVisibility(View.GONE);
		} else {
			me_wonderful_party_message.setVisibility(View.VISIBLE);
			me_wonderful_party_message.setText(msg);
		}

	}

	/**
	 * Swaps the result's data for the locally stored user model and renders it through success, so
	 * the screen shows stored counts instead of staying blank; those counts are also saved back to
	 * config.
	 */
	public void fail(Result<UserInfoModel> result) {
		result.setData(VivaApplication.getUser(getActivity()).getmUserInfo());
		success(result);
	}

	/**
	 * Non-static inner class, so onPostExecute can call success and fail on the enclosing fragment
	 * and its views.
	 */
	class HttpTask extends AsyncTask<String, Void, Result<UserInfoModel>> {

		@Override
		protected Result<UserInfoModel> doInBackground(String... arg0) {
			HttpHelper helper = new HttpHelper();
			return helper.getMeInfo();

		}

		@Override
		protected void onPostExecute(Result<UserInfoModel> result) {

			// Code 0 means success; any other code goes to fail, which ignores the returned data.
			if (result.getCode() != 0) {
				fail(result);
			} else {
				success(result);
			}
		}

	}

	/**
	 * 获取用户的QQ昵称和头像并保存到本地用户信息
	 */
	private void getQQImageFromServer() {
		// Sends the request only with a valid session and a known openid; otherwise the avatar and
		// name stay unchanged.
		if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
			IRequestListener iRequestListener = new IRequestListener() {

				// All error callbacks are empty, so a failed request changes nothing and reports
				// nothing.
				@Override
				public void onUnknowException(Exception arg0, Object arg1) {
				}

				@Override
				public void onSocketTimeoutException(SocketTimeoutException arg0,
						Object arg1) {
				}

				@Override
				public void onNetworkUnavailableException(
						NetworkUnavailableException arg0, Object arg1) {
				}

				@Override
				public void onMalformedURLException(MalformedURLException arg0,
						Object arg1) {
				}

				@Override
				public void onJSONException(JSONException arg0, Object arg1) {
				}

				@Override
				public void onIOException(IOException arg0, Object arg1) {
				}

				@Override
				public void onHttpStatusException(HttpStatusException arg0,
						Object arg1) {
				}

				@Override
				public void onConnectTimeoutException(
						ConnectTimeoutException arg0, Object arg1) {
				}

				@Override
				public void onComplete(JSONObject json, Object response) {
					try {
						// getString throws JSONException when a key is missing; the catch below
						// prints it and skips the DAO update, so stored user info is changed only
						// when both keys exist.
						String image = json.getString("figureurl_qq_2");
						String username = json.getString("nickname");
						DAOFactory.getUserDAO().updateUserInfo(
								Login.getLoginId(getActivity()), image,
								username);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// Asynchronous GET on the QQ simple-userinfo endpoint with no extra parameters;
			// results arrive only through iRequestListener.
			mTencent.requestAsync("user/get_simple_userinfo", null,
					"GET", iRequestListener, null);
		}
	}

}
