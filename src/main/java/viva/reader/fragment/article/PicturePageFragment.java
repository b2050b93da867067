/*
 * Displays one gallery image in a zoomable view with a round download-progress indicator until the
 * image is loaded. Progress comes in as ACTION_NOTIFY_IMAGE_PROGRESS broadcasts; the receiver
 * registered in onCreate turns each one into a message for mHandler, which updates the indicator
 * only when the broadcast URL contains this page's image URL. The receiver and any queued messages
 * live from onCreate until onDetach, which unregisters and clears them.
 */
package viva.reader.fragment.article;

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
import viva.reader.activity.PictureActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.article.GalleryListItem;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5Util;
import viva.reader.util.VivaLog;
import viva.reader.widget.ImageRoundProgress;

/**
 * 单个图片
 */
public class PicturePageFragment extends Fragment {

	/**
	 * Arguments go in a Bundle so they survive recreation; onCreate reads the item back under the
	 * same key.
	 */
	public static PicturePageFragment newInstance(GalleryListItem item, boolean fromPicture) {
		PicturePageFragment f = new PicturePageFragment();
		Bundle args = new Bundle();
		args.putSerializable("gallery_list_item", item);
		args.putBoolean("frompicture", fromPicture);
		f.setArguments(args);
		return f;
	}

	private GalleryListItem mGalleryListItem;
	private SubsamplingScaleImageView scaleImageView;
	ImageRoundProgress mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			mGalleryListItem = (GalleryListItem) arg.getSerializable("gallery_list_item");
		}
		// Broadcasts registered this way are delivered on the main thread, where onCreate also
		// runs, so mHandler is assigned below before any onReceive can use it.
		mbr = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(ACTION_NOTIFY_IMAGE_PROGRESS.equals(intent.getAction())) {
					VivaLog.d(TAG, "onRecive:");
					String imageurl = intent.getStringExtra("imageurl");
					int progress = intent.getIntExtra("progress", 0);
					// Message 1 carries the progress in arg1 and the image URL in obj.
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = progress;
					msg.obj = imageurl;
					mHandler.sendMessage(msg);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_IMAGE_PROGRESS);
		getActivity().registerReceiver(mbr, filter);

		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					VivaLog.d("", "image progress:" + msg.arg1);
					String url = (String)msg.obj;
					if(mProgress != null){
						// Every page that is alive receives every broadcast; the contains check
						// keeps each page to its own image.
						if(url.contains(mGalleryListItem.getImg())) {
							// 99 or more counts as done: the shared VivaApplication.isFinish flag
							// is set and the indicator is hidden 500 ms later, a delayed run that
							// onDetach cancels if the page leaves first.
							if (msg.arg1 >= 99) {
								VivaApplication.isFinish = true;
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										mProgress.setVisibility(View.GONE);
									}
								}, 500);
								VivaLog.e("", "image progress: gone");
							} else {
								// Any lower value marks the shared flag as not finished and
								// advances the ring.
								VivaApplication.isFinish = false;
								mProgress.setProgress(msg.arg1);
							}
						}
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	private static final String TAG = "PicturePageFragment";
	private BroadcastReceiver mbr;
	private Handler mHandler;
	public static final String ACTION_NOTIFY_IMAGE_PROGRESS = "notify_image_progress";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.picture_view, container, false);
		scaleImageView = (SubsamplingScaleImageView) v.findViewById(R.id.picture_scale_img);
		mProgress = (ImageRoundProgress) v.findViewById(R.id.picture_view_progress);

		scaleImageView.setVisibility(View.VISIBLE);
		// Taps go to the host, which must be a PictureActivity or the cast throws.
		scaleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PictureActivity)getActivity()).handlePictureClick();
			}
		});
		scaleImageView.setMinimumScaleType(3);
		// 控制放大倍数
		scaleImageView.setMaxScale(3.0f);
		scaleImageView.setMinScale(0.5f);
		String gallerUrl = mGalleryListItem.getImg();
		// The cached copy is named by the MD5 of the image URL inside the news image directory;
		// when it is already on disk the indicator is hidden at once.
		String name = MD5Util.getMD5(gallerUrl);
		File file = new File(FileUtil.instance().getNewsImgDir(), name);
		if(file.exists()) {
			mProgress.setVisibility(View.GONE);
		}
		GlideUtil.loadScalImage(getActivity(), this, gallerUrl, 0.1f, scaleImageView, null);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the registration made in onCreate and drops queued progress messages and the
		// delayed hide, so no callback touches this page after it is detached.
		if(mbr != null){
			getActivity().unregisterReceiver(mbr);
		}
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
