/*
 * Shows an update prompt built from an UpdateInfoModel read from the "updatemodel" argument. The
 * model's data type picks one of two layouts. The gallery layout has a picture pager with a page
 * counter, install and close. The plain layout has a message, cancel and confirm, and can't be
 * cancelled. A network URL ending in ".apk" goes to UpdateService, while other network URLs open
 * in a viewer. A forced update exits the app; a normal one leaves through GuidanceExActivity, by
 * dismissing when isMeUpdate is set, or by popping the back stack. Declining a normal update bumps
 * a per-version counter in "update_preference" unless isMeUpdate is set. A DownloadManager path
 * keeps its download id in default preferences under DL_ID.
 */
package viva.reader.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import viva.reader.R;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.update.UpdateService;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class UpdateFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * onCreate overwrites this with the "updatemodel" argument, so any value given earlier through
	 * setUpdateModel is replaced.
	 */
	private UpdateInfoModel model;
	private SharedPreferences prefs;
	private DownloadManager downloadManager;
	/**
	 * Key in the default shared preferences under which the enqueued DownloadManager id is kept.
	 */
	private static final String DL_ID = "vivadownloadid";
	/**
	 * NORMAL_UPDATE and FORCE_UPDATE are compared with model.getType(); the two UPDATE_TYPE values
	 * are compared with model.getDataType().
	 */
	public static final int NORMAL_UPDATE = 0;
	public static final int FORCE_UPDATE = 1;
	public static final int UPDATE_TYPE_NOMAL = 1;
	public static final int UPDATE_TYPE_GALLERY = 2;
	public static final String SHAREPREFERENCE_UPDATE = "update_perenference";
	/**
	 * When true, decline counters are not written and leaving the dialog calls dismiss. It is
	 * saved in onSaveInstanceState because a re-created fragment is built with the no-argument
	 * constructor.
	 */
	private boolean isMeUpdate = false;

	public UpdateFragment() {

	}

	public UpdateFragment(boolean isMeUpdate) {
		this.isMeUpdate = isMeUpdate;
	}

	public void setUpdateModel(UpdateInfoModel model) {
		this.model = model;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		model = (UpdateInfoModel) getArguments().getSerializable(
				"updatemodel");
		downloadManager = (DownloadManager) getActivity().getSystemService(
				Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (savedInstanceState != null) {
			isMeUpdate = savedInstanceState.getBoolean("isMeUpdate", isMeUpdate);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isMeUpdate", isMeUpdate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view stays null when the model is null or its data type is neither 1 nor 2, so the
		// dialog then shows no content.
		View view = null;
		if (model != null) {
			if (model.getDataType() == UPDATE_TYPE_GALLERY) {
				view = inflater.inflate(R.layout.update_new, null);

				Button download = (Button) view
						.findViewById(R.id.update_new_install_button);
				download.setOnClickListener(this);

				ImageView close = (ImageView) view
						.findViewById(R.id.update_new_close);
				close.setOnClickListener(this);

				mCurrentPage = (TextView) view
						.findViewById(R.id.update_new_currentpage);
				mTotalPage = (TextView) view
						.findViewById(R.id.update_new_totalpage);
				ViewPager pager = (ViewPager) view
						.findViewById(R.id.update_new_pager);

				// An empty or missing picture list shows "0 / 0" and gives the pager no pages.
				// Three pictures show "1 / 3".
				if (model == null || model.getPicList() == null
						|| model.getPicList().isEmpty()) {
					mCurrentPage.setText("0");
					mTotalSize = 0;
				} else {
					mCurrentPage.setText("1");
					mTotalSize = model.getPicList().size();
				}
				mTotalPage.setText(String.valueOf(mTotalSize));

				// The adapter's count reads mTotalSize, so that field must be set before the
				// adapter is attached.
				pager.setAdapter(new PagerAdapter());
				pager.setOnPageChangeListener(new PagerLisenter());
			} else if (model.getDataType() == UPDATE_TYPE_NOMAL) {
				getDialog().getWindow().setBackgroundDrawableResource(
						R.drawable.dialog_shape);
				// This works here because DialogFragment sets the dialog's content only after
				// onCreateView returns, and a window feature must be requested before content is
				// set.
				getDialog().getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				// Together with the back-key listener below, this forces the user to pick cancel
				// or confirm.
				getDialog().setCancelable(false);
				getDialog().setCanceledOnTouchOutside(false);

				view = inflater.inflate(R.layout.update_old, null);
				Button cancel = (Button) view.findViewById(R.id.update_old_cancel);
				Button comfirm = (Button) view
						.findViewById(R.id.update_old_comfirm);
				cancel.setOnClickListener(this);
				comfirm.setOnClickListener(this);

				TextView updateMsg = (TextView) view
						.findViewById(R.id.update_old_message);
				updateMsg.setText(model.getMsg());
				updateMsg.setMovementMethod(ScrollingMovementMethod
						.getInstance());

				// swallow the back key so the dialog cannot be dismissed with it
				getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning true consumes BACK; every other key is left to the dialog.
						if (KeyEvent.KEYCODE_BACK == keyCode) {
							return true;
						} else
							return false;
					}
				});
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_new_install_button:
			// An install tap with no URL does nothing, not even closing the dialog.
			if (model == null || TextUtils.isEmpty(model.getUrl())) {
				return;
			}
			// isNetworkUrl accepts only http and https. A non-network URL launches nothing, yet
			// the dialog still closes below.
			if (model.getUrl().endsWith(".apk")
					&& URLUtil.isNetworkUrl(model.getUrl())) {
				UpdateService.startService(getActivity(), model.getUrl());
			} else if (URLUtil.isNetworkUrl(model.getUrl())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(model.getUrl());
				intent.setData(content_url);
				getActivity().startActivity(intent);
			}
			// A forced update exits the whole app right after the download or viewer is launched.
			if (model.getType() == UpdateFragment.FORCE_UPDATE) {
				VivaApplication.exit(getActivity());
			} else {
				if (getActivity() instanceof GuidanceExActivity) {
					((GuidanceExActivity) getActivity()).showHomeNoFirst();
				} else if (isMeUpdate) {
					dismiss();
				} else {
					getFragmentManager().popBackStack();
				}
			}
			break;
		case R.id.update_new_close:
			// For a normal update, the decline count for this version is raised, so the first
			// close on version "3.0" stores 1 and the next stores 2. Any other type exits the app.
			if (model.getType() == UpdateFragment.NORMAL_UPDATE) {
				SharedPreferences updatePre = getActivity()
						.getSharedPreferences("update_preference", 8);
				SharedPreferences.Editor editor = updatePre.edit();
				int times = updatePre.getInt(model.getVersion(), 0);
				times++;
				if(!isMeUpdate){
					editor.putInt(model.getVersion(), times);
					editor.commit();
				}
				if (getActivity() instanceof GuidanceExActivity) {
					((GuidanceExActivity) getActivity()).showHomeNoFirst();
				} else if (isMeUpdate) {
					dismiss();
				} else {
					getFragmentManager().popBackStack();
				}
			} else {
				VivaApplication.exit(getActivity());
			}
			break;
		case R.id.update_old_cancel:
			// Unlike the gallery close, this counter is bumped for every update type, before the
			// type check.
			SharedPreferences updatePre = getActivity()
					.getSharedPreferences("update_preference", 8);
			SharedPreferences.Editor editor = updatePre.edit();
			int times = updatePre.getInt(model.getVersion(), 0);
			times++;
			if(!isMeUpdate){
				editor.putInt(model.getVersion(), times);
				editor.commit();
			}
			if (model.getType() == UpdateFragment.FORCE_UPDATE) {
				VivaApplication.exit(getActivity());
			} else {
				if (getActivity() instanceof GuidanceExActivity) {
					((GuidanceExActivity) getActivity()).showHomeNoFirst();
				} else if (isMeUpdate) {
					dismiss();
				} else {
					getFragmentManager().popBackStack();
				}
			}
			break;
		case R.id.update_old_comfirm:
			if (model != null && !TextUtils.isEmpty(model.getUrl())) {
				if (model.getUrl().endsWith(".apk")
						&& URLUtil.isNetworkUrl(model.getUrl())) {
					UpdateService.startService(getActivity(), model.getUrl());
				} else if (URLUtil.isNetworkUrl(model.getUrl())) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(model.getUrl());
					intent.setData(content_url);
					getActivity().startActivity(intent);
				}
				// Accepting also counts as a view of this version, but only for normal updates.
				if (model.getType() == UpdateFragment.NORMAL_UPDATE) {
					SharedPreferences updatepPre = getActivity()
							.getSharedPreferences("update_preference", 8);
					SharedPreferences.Editor pre = updatepPre.edit();
					int time = updatepPre.getInt(model.getVersion(), 0);
					time++;
					if(!isMeUpdate){
						pre.putInt(model.getVersion(), time);
						pre.commit();
					}
				}
			}
			if (model.getType() == UpdateFragment.FORCE_UPDATE) {
				VivaApplication.exit(getActivity());
			} else {
				if (getActivity() instanceof GuidanceExActivity) {
					((GuidanceExActivity) getActivity()).showHomeNoFirst();
				} else if (isMeUpdate) {
					dismiss();
				} else {
					getFragmentManager().popBackStack();
				}
			}
			break;
		}
	}

	/**
	 * An id already stored under DL_ID means a download was enqueued before, so its status is
	 * checked instead of enqueuing again. A new request saves to the public download directory as
	 * viva.apk, over mobile or Wi-Fi but not roaming. Its id is committed synchronously before the
	 * method returns.
	 */
	private void download(String url) {
		if (!prefs.contains(DL_ID)) {
			Uri resource = Uri.parse(encodeGB(url));
			DownloadManager.Request request = new DownloadManager.Request(
					resource);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(url));
			request.setMimeType(mimeString);
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir("/download/", "viva.apk");
			request.setTitle(getActivity().getText(R.string.app_name));

			long id = downloadManager.enqueue(request);
			prefs.edit().putLong(DL_ID, id).commit();
		} else {
			UpdateFragment.queryDownloadStatus(getActivity());
		}
	}

	// GB2312-encodes every path segment after the first and turns '+' into %20
	public String encodeGB(String string) {
		String[] split = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");
		return split[0];
	}

	public static void queryDownloadStatus(Context context) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With no stored id this filters on 0; when the query finds no row, nothing happens.
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

			switch (status) {
			// Downloads still in progress are left alone; a later call checks again.
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// This path must match the destination set in download, "/download/" plus
				// "viva.apk".
				String fileName = Environment
						.getExternalStoragePublicDirectory("/download")
						+ "/viva.apk";
				if (new File(fileName).exists()) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The package-archive MIME type makes the system offer the installer for the
					// file.
					i.setDataAndType(Uri.fromFile(new File(fileName)),
							"application/vnd.android.package-archive");
					context.startActivity(i);
				}
				break;
			case DownloadManager.STATUS_FAILED:
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				break;
			}
		}

	}

	/**
	 * Set only by the gallery layout and shared with the pager adapter and page listener.
	 */
	private TextView mCurrentPage;
	private TextView mTotalPage;
	private int mTotalSize;

	class PagerAdapter extends android.support.v4.view.PagerAdapter {
		/**
		 * One downloader per adapter, caching images in the app's image cache directory.
		 */
		ImageDownloader downloader = new ImageDownloader(getActivity(), FileUtil.instance().getCacheImageDir());

		@Override
		public int getCount() {
			return mTotalSize;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own view, which instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = LayoutInflater.from(getActivity()).inflate(
					R.layout.update_pager_item, null);
			ImageView image = (ImageView) layout
					.findViewById(R.id.update_pager_item_image);

			// ViewPager only asks for positions 0 to mTotalSize - 1, so the index stays within the
			// picture list.
			downloader.download(model.getPicList().get(position), image);

			((ViewPager) container).addView(layout);
			return layout;
		}

	}

	class PagerLisenter implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions are zero-based but shown one-based, so position 2 displays "3".
			mCurrentPage.setText(String.valueOf(position + 1));
		}

	}
}
