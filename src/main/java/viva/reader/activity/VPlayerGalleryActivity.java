/*
 * Shows full-screen images in one of two modes chosen in onCreate from the launch intent: a single
 * image fetched by numeric id, or a swipeable pager over an array of image paths with a "current /
 * total" counter. Paths for local magazine images are first turned into absolute paths under the
 * magazine's directory. The share and save buttons act on whichever image is showing. Saving
 * writes a JPEG into the photo directory, names it from the MD5 of the source path, and registers
 * it with the media store; that same name is how an earlier save is detected.
 */
package viva.reader.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.ShareModel;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5Util;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.util.image.LoadImageListener;
import viva.reader.widget.ImageRoundProgress;
import viva.reader.widget.ToastUtils;

/**
 * 图片详情界面
 */
public class VPlayerGalleryActivity extends BaseFragmentActivity
	implements OnClickListener, OnPageChangeListener {

	/**
	 * Used as the log tag and passed to ShareMenuFragment.newInstance as the caller tag.
	 */
	public static final String TAG = VPlayerGalleryActivity.class.getSimpleName();

	private ViewPager mViewPager;

	private TextView mPageIndexView;

	/**
	 * Intent extra keys read in onCreate; the public ones let callers build their own launch
	 * intents.
	 */
	public static final String KEY_CUR_ITEM = "cur_item";

	public static final String KEY_IMAGE_PATHS = "image_paths";

	public static final String KEY_LINK = "share_link";

	public static final String KEY_TITLE = "share_title";

	public static final String FROM_WHERE = "from_where";

	/**
	 * Private keys, so only the launchers in this class write the magazine directory id and the
	 * single-image id.
	 */
	private static final String KEY_FILE_ID = "fileid";

	private static final String KEY_IMG_ID = "img_id";

	/**
	 * Each of the three launchers here sets this value, which makes pager pages load with a
	 * progress indicator instead of the plain load.
	 */
	public static final int FROM_TOPIC = -1;

	/**
	 * Source of both the pager's page count and the share and save targets; it can be null when
	 * launched by image id.
	 */
	private String[] paths;

	private String fileId;

	private String imgLink = null;

	private String imgTitle = null;

	/**
	 * Nonzero selects single-image mode; 0 (the default when the extra is missing) selects pager
	 * mode.
	 */
	private int imgId;

	private int mFromWhere = 0;

	/**
	 * Instance state set by saveTopicImg's write step and read by the same call to choose the
	 * result toast.
	 */
	private boolean isSaveSuccess;

	private SubsamplingScaleImageView picture_scale_local_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The title feature must be requested before setContentView, so these window calls come
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vp_layout_gallary);

		Intent intent = getIntent();
		int curItem = intent.getIntExtra(KEY_CUR_ITEM, 0);
		paths = (String[]) intent.getSerializableExtra(KEY_IMAGE_PATHS);
		imgLink = intent.getStringExtra(KEY_LINK);
		imgTitle = intent.getStringExtra(KEY_TITLE);
		mFromWhere = intent.getIntExtra(FROM_WHERE, 0);
		imgId = intent.getIntExtra(KEY_IMG_ID, 0);
		fileId = intent.getStringExtra(KEY_FILE_ID);

		findViewById(R.id.share_picture).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.gally_linearlayout).setOnClickListener(this);

		mViewPager = (ViewPager) this.findViewById(R.id.gallery);
		picture_scale_local_img = (SubsamplingScaleImageView) findViewById(R.id.picture_scale_local_img);
		//如果是杂志阅读器的图片，就将路径中的../..给替换为绝对路径
		if (!StringUtil.isEmpty(fileId)) {

			// Removes every "../.." and prefixes the magazine directory. For example, fileId "abc"
			// and "../../img/1.jpg" become "<vmagDir>/abc/img/1.jpg". The array is rewritten in
			// place.
			for (int i = 0; i < paths.length; i++) {
				paths[i] = FileUtil.instance().getVmagDir().getAbsolutePath() + "/" + fileId + paths[i].replace("../..", "");
			}
		}
		//从vmag开过来的，就只显示一张图片就行了
		if (imgId != 0) {
			// Single-image mode hides the pager, so the page counter and page listener are never
			// set up, and a tap anywhere closes the screen.
			mViewPager.setVisibility(View.GONE);
			picture_scale_local_img.setVisibility(View.VISIBLE);
			GlideUtil.loadImage(VPlayerGalleryActivity.this, imgId, 1.0f, picture_scale_local_img);
			picture_scale_local_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			mPageIndexView = (TextView) this.findViewById(R.id.page_index_textview);
			// Shows the counter for the starting page right away; onPageSelected updates it after
			// each swipe.
			mPageIndexView.setText(buildPageIndex(curItem, paths.length));
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setAdapter(new GalleryAdapter());
			// Called after setAdapter, because a ViewPager with no adapter does not move to the
			// requested item.
			mViewPager.setCurrentItem(curItem);
		}
	}

	//打开本地杂志中的图片，路径相对于fileId对应的杂志目录
	public static void invokeLocl(Context context, int curItem, String[] imgPaths, String fileId) {

		// Passes paths relative to the magazine directory; onCreate resolves them using fileId.
		Intent intent = new Intent(context, VPlayerGalleryActivity.class);
		intent.putExtra(KEY_CUR_ITEM, curItem);
		intent.putExtra(KEY_IMAGE_PATHS, imgPaths);
		intent.putExtra(KEY_FILE_ID, fileId);
		intent.putExtra(FROM_WHERE, FROM_TOPIC);
		context.startActivity(intent);
	}

	//用来处理在topic中点击图片的事件
	public static void invoke(Context context, int curItem, String[] imgPaths) {

		// Paths are passed through unchanged, and with no fileId the progress indicator stays
		// enabled.
		Intent intent = new Intent(context, VPlayerGalleryActivity.class);
		intent.putExtra(KEY_CUR_ITEM, curItem);
		intent.putExtra(KEY_IMAGE_PATHS, imgPaths);
		intent.putExtra(FROM_WHERE, FROM_TOPIC);
		context.startActivity(intent);
	}

	//从vmag中过来的接口，打开图片界面,直接传入图片ID
	public static void invoke(Context context, int imgId) {

		// Sends no path array, so onCreate takes the single-image branch.
		Intent intent = new Intent(context, VPlayerGalleryActivity.class);
		intent.putExtra(FROM_WHERE, FROM_TOPIC);
		intent.putExtra(KEY_IMG_ID, imgId);
		context.startActivity(intent);
	}

	public static String buildPageIndex(int curItem, int total) {

		// Converts the zero-based page to one-based text, so curItem 0 with 5 images gives "1 /
		// 5".
		return (curItem + 1) + " / " + total;
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	private void sharePicture() {

		// In id mode it shares the cached file for that id; otherwise it shares the raw path of
		// the current page. The pager is only read in pager mode.
		ShareModel share = new ShareModel(2);
		int cur = mViewPager.getCurrentItem();
		share.picPath = imgId != 0 ? GlideUtil.getImageCacheFile(imgId + "").getAbsolutePath() : paths[cur];
		if (imgLink != null) {
			// The link gets the app's install version appended; without a link extra the share
			// carries no link.
			share.link = imgLink + "&installversion=" + VivaApplication.sVersion;
		}
		share.title = imgTitle;
		ShareMenuFragment sm = ShareMenuFragment.newInstance(share, TAG);
		sm.show(getSupportFragmentManager());
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.share_picture:
			sharePicture();
			break;
		case R.id.gally_linearlayout:
			// Clicks on this container are consumed without any action.
			break;
		case R.id.save:
			if (imgId != 0) {//如果是从vmag发过来的，图片Id不为0，需要特殊处理一下
				// Id mode uses an empty cache key, so if the cache file is missing, no cached
				// bitmap is looked up by path.
				saveImg(this, GlideUtil.getImageCacheFile(imgId + "").getAbsolutePath(), "");
			} else {
				// Passes the current page's path twice: first resolved to its cache file, then as
				// the key for the in-memory bitmap fallback.
				saveImg(this, GlideUtil.getImageCacheFile(paths[mViewPager.getCurrentItem()]).getAbsolutePath(), paths[mViewPager.getCurrentItem()]);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {

		super.finish();
	}

	//保存图片：已保存则提示；缓存文件不存在时先用缓存位图生成，再拷贝到相册目录
	public static void saveImg(final Context ctx, String savePath, String cacheKey) {

		// Saved state is judged by the MD5-named file for savePath in the photo directory, the
		// same name SaveImageTask writes.
		boolean isExist = isImageSaved(savePath, cacheKey);
		if (isExist) {

			ToastUtils.instance().showTextToast(R.string.picture_already_saved);
		} else {

			File savrFile = new File(savePath);
			if (!savrFile.exists()) {

				// When the cache file is absent, the bitmap is rebuilt from memory; if that bitmap
				// is null, nothing is written, no task starts and no toast appears.
				Bitmap bmp = VivaGeneralUtil.getCacheBitmap(cacheKey);
				if (bmp != null) {

					try {

						savrFile.createNewFile();
						// Writes a JPEG at quality 90 only into a file that is still empty, so
						// existing content is never overwritten.
						if (savrFile.length() == 0) {

							FileOutputStream fout = new FileOutputStream(savrFile);
							bmp.compress(Bitmap.CompressFormat.JPEG, 90, fout);
							fout.flush();
							fout.close();
						}
					} catch (IOException e) {

						VivaLog.d(TAG, e.getMessage());
					}
					// Starts the copy even if the write above threw; a failed copy then shows the
					// failure toast.
					SaveImageTask task = new SaveImageTask(ctx);
					task.execute(savePath);
				}
			} else {
				SaveImageTask task = new SaveImageTask(ctx);
				task.execute(savePath);
			}
		}
	}

	/**
	 * Copies a file into the photo directory off the main thread and reports the result on the
	 * main thread.
	 */
	public static class SaveImageTask extends AsyncTask<String, Void, Boolean> {

		private Context mContext;

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
		 */
		private String destPath = null;

		public SaveImageTask(Context ctx) {

			mContext = ctx;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = false;
			// Without a photo directory the task returns false and destPath stays null; the
			// failure branch never reads it.
			File photoDirFile = FileUtil.instance().getSavePhotoDir();
			if (photoDirFile == null)
				return result;

			// Naming the copy after the MD5 of the source path lets isImageSaved find it later
			// from the same path.
			String destFileName = MD5Util.getMD5(params[0]) + ".jpg";
			File imgFile = new File(params[0]);
			destPath = photoDirFile.getAbsolutePath() + "/" + destFileName;
			return FileUtil.instance().copyFile(imgFile, destPath);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Only a successful copy is registered with the media store.
			if (result) {
				ToastUtils.instance().showTextToast(R.string.save_picture_succ);
				exportToGallery(destPath);
			} else {
				ToastUtils.instance().showTextToast(R.string.save_picture_fail);
			}
		}

		private Uri exportToGallery(String filePath) {

			try {
				// Save the mime type and path of the image
				ContentValues values = new ContentValues(2);
				// Adds a MediaStore row with the JPEG type and file path, then asks the media
				// scanner to index the file. Any exception yields null.
				values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(android.provider.MediaStore.Images.Media.DATA, filePath);
				Uri uri = mContext.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
				mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
				return uri;
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * 保存专题中的图片到本地相册目录
	 */
	public void saveTopicImg(final Context ctx, String savePath, String cacheKey) {

		// Unlike saveImg, this writes the bitmap cached under savePath directly into the photo
		// directory, with no intermediate cache file and no background task.
		boolean isExist = isImageSaved(savePath, cacheKey);
		if (isExist) {
			ToastUtils.instance().showTextToast(R.string.picture_already_saved);
		} else {

			Bitmap bmp = VivaGeneralUtil.getCacheBitmap(savePath);
			if (bmp != null) {

				File savrFile = FileUtil.instance().getSavePhotoDir();
				String destFileName = MD5Util.getMD5(savePath) + ".jpg";
				File destFile = new File(savrFile, destFileName);
				// An existing file is left as it is, and the toast then reflects whatever
				// isSaveSuccess already holds.
				if (!destFile.exists()) {
					try {
						destFile.createNewFile();
						FileOutputStream fout = new FileOutputStream(destFile);
						BufferedOutputStream bufferOutStream = new BufferedOutputStream(fout);
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, bufferOutStream);
						bufferOutStream.flush();
						bufferOutStream.close();
						// Set before the media store export, so an export failure, which
						// exportToGallery catches, still counts as success.
						isSaveSuccess = true;
						exportToGallery(destFile.getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
						isSaveSuccess = false;
					}
				}
			}

			// Reached even when the bitmap is null, in which case isSaveSuccess keeps its earlier
			// value.
			if (isSaveSuccess) {
				ToastUtils.instance().showTextToast(R.string.save_picture_succ);
			} else {
				ToastUtils.instance().showTextToast(R.string.save_picture_fail);
			}
		}
	}
	/**
	 * 专题中将图片保存到图库
	 */
	private Uri exportToGallery(String filePath) {

		try {

			// Save the mime type and path of the image
			ContentValues values = new ContentValues(2);
			values.put(Media.MIME_TYPE, "image/jpeg");
			values.put(Media.DATA, filePath);
			// Same steps as SaveImageTask.exportToGallery, but it uses this activity's resolver
			// and broadcast.
			Uri uri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			// 通知媒体扫描器扫描新文件
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
     * 判断图片是否已保存：以路径的MD5为文件名，在保存目录中查找该文件，存在则说明已保存。
     */
	private static boolean isImageSaved(String cacheUrl, String cacheKey) {

		// A missing or non-directory photo folder means "not saved", which lets the caller go
		// ahead with saving.
		File dirFile = FileUtil.instance().getSavePhotoDir();
		if (dirFile == null || !dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		VivaLog.w(TAG, "isImageSaved的dirFile:" + dirFile.getAbsolutePath());

		// Only cacheUrl decides the name; cacheKey does not affect the result.
		String destFileName = MD5Util.getMD5(cacheUrl) + ".jpg";
		File imgFile = new File(dirFile, destFileName);
		VivaLog.w(TAG, "isImageSaved的imgFile:" + imgFile.getAbsolutePath());
		if (imgFile.exists()) {
			return true;
		}

		return false;
	}

	@Deprecated
	private void savePicture() {

		addBitmapToAlbum(this, paths[mViewPager.getCurrentItem()]);
	}

	@Deprecated
	public static boolean addBitmapToAlbum(Context ctx, String cacheKey) {

		try {
			// MediaStore.Images.Media.insertImage reads the image from the given file path and
			// returns null on failure; a missing file throws FileNotFoundException.
			if (MediaStore.Images.Media.insertImage(ctx.getContentResolver(), cacheKey, "viva pictures", "") != null) {
				ToastUtils.instance().showTextToast(R.string.save_img_succ);
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ToastUtils.instance().showTextToast(R.string.save_img_fail);
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Only the pager calls this, so it runs only in pager mode, where the counter view exists.
		mPageIndexView.setText(buildPageIndex(position, paths.length));
	}

	/**
	 * Builds one full-screen zoomable page per path, and a tap on a page closes the screen.
	 */
	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			// The page count follows the possibly rewritten paths array.
			return paths.length;
		}

		@Override
		public Object instantiateItem(ViewGroup viewGroup, final int i) {
			//picture_view就是一张展开的图片，就是全屏显示
			RelativeLayout rel = (RelativeLayout) getLayoutInflater().inflate(R.layout.picture_view, viewGroup, false);
			SubsamplingScaleImageView spTouchImgView = (SubsamplingScaleImageView) rel.findViewById(R.id.picture_scale_img);
			spTouchImgView.setMinimumScaleType(3);
			spTouchImgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			spTouchImgView.setVisibility(View.VISIBLE);
			final ImageRoundProgress picture_view_progress = (ImageRoundProgress) rel.findViewById(R.id.picture_view_progress);
			//如果是杂志阅读器，没有必要显示这个进度条，因为图片已经本地缓存好了
			if (!StringUtil.isEmpty(fileId)) {
				// Magazine images are read from local storage, so their progress indicator is
				// hidden.
				picture_view_progress.setVisibility(View.GONE);
			}
			if (mFromWhere == FROM_TOPIC) {
				// Resets the shared progress scale for each new page so the next load measures its
				// own size.
				mMaxCount = 0;
				loadScaleImgProcess(paths, spTouchImgView, picture_view_progress, i);

			} else {
				picture_view_progress.setVisibility(View.GONE);
				// Any other source loads the image with no listener and no progress.
				GlideUtil.loadScaleImage(VPlayerGalleryActivity.this, paths[i], 1.0f, spTouchImgView, null);
			}
			// The inflated page is added to the container by hand, and isViewFromObject matches it
			// by identity.
			viewGroup.addView(rel);
			return rel;
		}

		/**
		 * Shared by all pages: it holds the load size in divisor units once known, and otherwise
		 * counts callbacks of unknown size.
		 */
		private  int mMaxCount = 0;

		/**
		 * 加载大图，并用进度条显示加载进度
		 */
		private void loadScaleImgProcess(String[] pathImgpath, final SubsamplingScaleImageView spTouchImgView, final ImageRoundProgress progressView, final int mCurrentImgPos)
		{
			// The listener callbacks post progress here so that the view updates run on the thread
			// that created the handler.
			final Handler mHandler =new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							String tmpImgStr = (String) msg.obj;
							// Each message carries its page's own path, so updates only reach the
							// indicator of the page that sent them.
							if (progressView != null && tmpImgStr.contains(paths[mCurrentImgPos])) {
								// Values of 99 and above hide the indicator; the completion
								// message sends 100.
								if (msg.arg1 >= 99) {
									progressView.setVisibility(View.GONE);
								} else {
									progressView.setProgress(msg.arg1);
								}

							}
							break;

						default:
							break;
					}
					super.handleMessage(msg);
				}
			};

			GlideUtil.loadScaleImage(VPlayerGalleryActivity.this, pathImgpath[mCurrentImgPos], 1.0f, spTouchImgView, new LoadImageListener() {
				@Override
				public void onLoadingStarted(String imgUri, Context context) {
					// A load that starts shows at least 10 percent.
					Message startMsg = Message.obtain();
					startMsg.what = 1;
					startMsg.obj = paths[mCurrentImgPos];
					startMsg.arg1 = 10;
					mHandler.sendMessage(startMsg);
				}

				@Override
				public void onLoadingFailed(String imgUri, String str, Context context) {
				}

				@Override
				public void onLoadingComplete(String bitUri, Context context) {
					Message startMsg = Message.obtain();
					startMsg.what = 1;
					startMsg.obj = paths[mCurrentImgPos];
					startMsg.arg1 = 100;
					mHandler.sendMessage(startMsg);
				}

				@Override
				public void onLoadingProgressChanged(final int current, final int total, final int divisor, Context context) {
					Message loadPrgMsg = Message.obtain();
					loadPrgMsg.what = 1;
					loadPrgMsg.obj = paths[mCurrentImgPos];
					// With an unknown size, it reports 10 for the first nine calls and then the
					// running count (10, 11, …), so after 99 such calls the indicator hides.
					if (current < 0 || total <= 0) {  //避免loadcount返回-1的情况
						mMaxCount++;
						if (mMaxCount < 10) {
							loadPrgMsg.arg1 = 10;
						} else {
							loadPrgMsg.arg1 = mMaxCount;
						}

						mHandler.sendMessage(loadPrgMsg);
						return;
					}


						if (mMaxCount == 0) {
							mMaxCount = Math.max(1, total / divisor);
						}
						// Example: total 2000 and divisor 100 give a scale of 20; current 500
						// gives 5*100/20 = 25. Current 50 gives 0, which is raised to the 10
						// percent floor.
						int currentProgress = ((current / divisor) * 100) / mMaxCount;
						if (currentProgress < 10) {
							currentProgress = 10;
						}
						loadPrgMsg.arg1 = currentProgress;
						mHandler.sendMessage(loadPrgMsg);

				}
			});

		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the page view that instantiateItem added, keeping the container in step with
			// the adapter.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {

			// The page's key object is its root view, so identity comparison is enough.
			return v == obj;
		}
	}
}
