/*
 * Shows a magazine back cover with a button for making a new magazine, and only lets users of
 * certain account types through. The current user is loaded from the user DAO by login id when the
 * view is created and again on every resume. A tap on the button checks the network first, then
 * the user's type. A permitted user gets a pingback and MagShowCreateActivity; anyone else is sent
 * to the login screen.
 */
package viva.reader.fragment.magshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.MagShowCreateActivity;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.widget.ToastUtils;

public class MagshowBackCoverFragment extends BaseFragment implements View.OnClickListener {

	int coverIndex = 0;
	UserInfoModel user;
	View rootView;
	TextView newMagButton;
	ImageView mobileMediaView;
	ImageView logoView;
	MagshowCheckActivity checkActivity;
	Boolean formChecked = false;

	public static MagshowBackCoverFragment getInstance() {
		return new MagshowBackCoverFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_magshow_backcover,
				container, false);
		// checkActivity stays null when the host is any other activity.
		if (getActivity() instanceof MagshowCheckActivity) {
			checkActivity = (MagshowCheckActivity) getActivity();
		}

		rootView.setOnTouchListener(new BackCoverTouchListener(this));

		user = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));

		newMagButton = (TextView) rootView
				.findViewById(R.id.magshow_backcover_create_newMag);

		mobileMediaView = (ImageView) rootView
				.findViewById(R.id.viva_mobile_media);
		logoView = (ImageView) rootView
				.findViewById(R.id.magshow_backcover_logo_imageView);

        newMagButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		// The user is reloaded on each resume, so a login finished in the activity that
		// requireLogin opens counts on the next tap.
		user = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magshow_backcover_create_newMag:
			if (NetworkUtil.isNetConnected(getActivity())) {
				// A null user, such as one with no stored record for the login id, fails this
				// check and goes to requireLogin.
				if (true == hasCreatePermission()) {
					PingBackBean pingback = new PingBackBean(
							"011750001", "",
							"01189",
							"01186");
					PingBackUtil.JsonToString(pingback, getActivity());
					Intent intent = new Intent(getActivity(),
							MagShowCreateActivity.class);
					// The create activity is always started with the "FORMCKECK" extra set to
					// true.
					intent.putExtra("FORMCKECK", true);
					startActivity(intent);
					// The shared config flag is cleared after the create screen is launched.
					VivaApplication.config.isFromMaszineShow = false;
				} else {
					requireLogin();
				}
			} else
				ToastUtils.instance().showTextToast(
						R.string.network_not_available);
			break;
		}
	}
	
	// 用户类型为2至5时才有新建杂志的权限
	private boolean hasCreatePermission() {
		// Any other type, such as 1 or 6, returns false, as does a missing user.
		if (user != null) {
			int user_type = user.getUser_type();
			return (user_type == 2 || user_type == 3
					|| user_type == 4 || user_type == 5);
		}
		return false;
	}

	private void requireLogin() {
		// The permission and network checks are repeated here, so a call from elsewhere does
		// nothing for a permitted user and shows a toast when offline.
		if (hasCreatePermission())
			return;
		if (NetworkUtil.isNetConnected(getActivity())) {
			 UserLoginActivityNew.invoke(getActivity());
		}else{
			ToastUtils.instance().showTextToast(R.string.network_not_available);
		}
	}
}
