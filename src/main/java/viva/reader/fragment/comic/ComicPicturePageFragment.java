/*
 * Shows one comic page image in a zoomable view, with a round progress indicator that broadcasts
 * keep up to date. onCreate reads the chapter item and the flag from the arguments and registers a
 * receiver on the activity for progress broadcasts. The receiver hands each url and percentage to
 * a Handler created on the thread that runs onCreate, and the handler updates the indicator only
 * for this page's image. onCreateView binds the views and starts the image load through GlideUtil.
 * onDetach unregisters the receiver and drops queued messages.
 */
package viva.reader.fragment.comic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import viva.reader.R;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.comic.ChapterItem;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5Util;
import viva.reader.util.VivaLog;
import viva.reader.widget.ImageRoundProgress;

public class ComicPicturePageFragment extends Fragment
{
	/**
	 * Used both to register the receiver and to match in onReceive. Senders broadcast it with the
	 * extras "imageurl" and "progress".
	 */
	public static final String ACTION_NOTIFY_IMAGE_PROGRESS = "notify_image_progress";

	ImageRoundProgress mProgress;
	private ChapterItem mGalleryListItem;
	private Handler mHandler;
	private BroadcastReceiver mbr;
	private SubsamplingScaleImageView scaleImageView;
	private boolean fromPictureActivity;

	/**
	 * The item and flag go into the arguments Bundle so they survive fragment recreation. onCreate
	 * reads them back under the same keys.
	 */
	public static ComicPicturePageFragment newInstance(ChapterItem itm, boolean fromPictureActivity)
	{
		ComicPicturePageFragment fragment = new ComicPicturePageFragment();
		Bundle args = new Bundle();
		args.putSerializable("gallery_list_item", itm);
		args.putBoolean("frompicture", fromPictureActivity);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (null != args)
		{
			this.mGalleryListItem = (ChapterItem) args.getSerializable("gallery_list_item");
			this.fromPictureActivity = args.getBoolean("frompicture", false);
		}

		// Packs the broadcast into a Message with what 1, arg1 the progress (0 when the extra is
		// absent) and obj the url.
		mbr = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction() == ACTION_NOTIFY_IMAGE_PROGRESS)
				{
					VivaLog.d("PicturePageFragment", "onRecive:");
					String imgurl = intent.getStringExtra("imageurl");
					int progress = intent.getIntExtra("progress", 0);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = progress;
					msg.obj= imgurl;
					mHandler.sendMessage(msg);
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_NOTIFY_IMAGE_PROGRESS);
		Activity mActivity = getActivity();
		mActivity.registerReceiver(mbr, intentFilter);

		this.mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					String imageurl = (String) msg.obj;
					// strip the size query so the url matches the item's image
					String url = imageurl;
					if (null != imageurl)
					{
						if (imageurl.indexOf("?pic_x=") > 0)
						{
							url = imageurl.substring(0, imageurl.indexOf("?pic_x="));
						}
					}

					// Each page fragment registers its own receiver, so progress for other pages'
					// images reaches this handler and is ignored here.
					if (mProgress != null && url.equals(mGalleryListItem.getImg()))
					{
						// 99 already counts as done, so the indicator hides without waiting for
						// 100, and the shared isFinish flag records whether the current image
						// finished.
						if (msg.arg1 >= 99)
						{
							VivaApplication.isFinish = true;
							mProgress.setVisibility(View.GONE);
							VivaLog.d("", "image progress: gone");
						} else
						{
							VivaApplication.isFinish = false;
							mProgress.setProgress(msg.arg1);
						}
					}
				}

				super.handleMessage(msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.picture_view, container, false);
		scaleImageView = (SubsamplingScaleImageView) root.findViewById(R.id.picture_scale_img);
		mProgress = (ImageRoundProgress) root.findViewById(R.id.picture_view_progress);
		mProgress.setVisibility(View.GONE);

		// The indicator stays hidden unless the page was opened from the picture activity.
		if (fromPictureActivity)
		{
			mProgress.setVisibility(View.VISIBLE);
		}

		scaleImageView.setVisibility(View.VISIBLE);

		scaleImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The host activity must be a ComicPictureActivity, since the tap is passed to its
				// handlePictureClick.
				ComicPictureActivity comicPictureActivity = (ComicPictureActivity) getActivity();
				comicPictureActivity.handlePictureClick();
			}
		});

		scaleImageView.setMinimumScaleType(3);
		scaleImageView.setMaxScale(3.0f);

		String url = mGalleryListItem.getImg();
		// The cache file name is the MD5 of the image url, looked up in the news image directory.
		String filename = MD5Util.getMD5(url);
		// image already cached on disk, no progress needed
		File oldfile = new File(FileUtil.instance().getNewsImgDir(), filename);
		if(oldfile.exists()){
			mProgress.setVisibility(View.GONE);
		}
		GlideUtil.loadScalImage(getActivity(), this, url, 0.1f, scaleImageView, null);
		return root;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if (mbr != null)
		{
			Activity mActivity = getActivity();
			mActivity.unregisterReceiver(mbr);
		}

		if (this.mHandler != null)
		{
			// A null token removes every pending message, so no queued progress update runs after
			// detach.
			this.mHandler.removeCallbacksAndMessages(null);
		}
	}	

}
