/*
 * Shows an update prompt built from an UpdateInfoModel passed in the intent, either as a swipeable
 * gallery of images or as a scrollable text message, chosen by the model's data type. The confirm
 * buttons start the update: network .apk URLs go through UpdateService and other network URLs
 * through a view intent. Several buttons add one to a per-version count in the update_preference
 * file, skipped when the from_me extra is true. The static isShowing flag is true from onCreate
 * until finish. download and queryDownloadStatus share a DownloadManager id stored under DL_ID in
 * the default preferences; it is enqueued once and later checked or installed.
 */
package viva.reader.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.update.UpdateService;

public class UpdateActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Key for the DownloadManager id in the default SharedPreferences. Once it is present,
	 * download checks the existing download instead of enqueuing a new one.
	 */
	private static final String DL_ID = "vivadownloadid";
	/** 组图type*/
	public static final int UPDATE_TYPE_GALLERY = 2;
	/** 普通type*/
	public static final int UPDATE_TYPE_NOMAL = 1;
	/** 强制更新*/
	public static final int FORCE_UPDATE = 1;

	/** 非强制更新*/
	public static final int NORMAL_UPDATE = 0;

	public final static String SHAREPREFERENCE_UPDATE = "update_perenference";
	
	private UpdateInfoModel model;

	/**组图更新当前页*/
	private TextView mCurrentPage;
	/**组图更新总页数*/
	private TextView mTotalPage;
	/**组图更新图片数量*/
	private int mTotalSize;

	/**
	 *  是否为我的界面过来
	 */
	private boolean isMeUpdate = false;

	/**
	 * Static, so it reflects the most recent instance: set in onCreate and cleared only in the
	 * finish override.
	 */
	public static boolean isShowing;//实例是否已存在

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.translucent);
		isShowing = true;
		VivaApplication.config.showUpdate = true;
		// getExtras must be non-null here. A missing "updatemodel" leaves model null, and no
		// layout is set.
		model = (UpdateInfoModel) getIntent().getExtras().getSerializable("updatemodel");
		isMeUpdate = getIntent().getBooleanExtra("from_me",false);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(null != model){
			// Only data type 2 (gallery) and data type 1 (plain message) set a layout; any other
			// value leaves the activity without content.
			if(model.getDataType() == UPDATE_TYPE_GALLERY){		//组图更新
				setContentView(R.layout.update_new);
				((Button)findViewById(R.id.update_new_install_button)).setOnClickListener(this);
				((ImageView)findViewById(R.id.update_new_close)).setOnClickListener(this);
				mCurrentPage = ((TextView)findViewById(R.id.update_new_currentpage));
				mTotalPage = ((TextView)findViewById(R.id.update_new_totalpage));
				ViewPager mPager = (ViewPager) findViewById(R.id.update_new_pager);
				if(model == null || model.getPicList() == null || model.getPicList().isEmpty()){
					mCurrentPage.setText("0");
					mTotalSize = 0;
				}else{
					// The page counter is 1-based and shows 0 when there are no pictures.
					// mTotalSize also sets the adapter's page count.
					mCurrentPage.setText("1");
					mTotalSize = model.getPicList().size();
				}
				mTotalPage.setText(String.valueOf(mTotalSize));
				mPager.setAdapter(new PagerAdapter());
				mPager.setOnPageChangeListener(new PagerLisenter());
			}else if(model.getDataType() == UPDATE_TYPE_NOMAL){	//普通更新
				setContentView(R.layout.update_old);
				Button cancel = (Button) findViewById(R.id.update_old_cancel);
				Button comfirm = (Button) findViewById(R.id.update_old_comfirm);
				cancel.setOnClickListener(this);
				comfirm.setOnClickListener(this);
				TextView version = ((TextView)findViewById(R.id.update_old_message));
				version.setText(model.getMsg());
				version.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
		}
	}
	
	
	/**
	 * Pages are inflated on demand and keyed by their own root view, so isViewFromObject is a
	 * plain identity check.
	 */
	class PagerAdapter extends android.support.v4.view.PagerAdapter{
		
		public int getCount() {
			return mTotalSize;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(UpdateActivity.this).inflate(R.layout.update_pager_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.update_pager_item_image);
			// position runs from 0 to mTotalSize-1, and mTotalSize is the picture list size, so
			// get(position) stays in range.
			GlideUtil.loadImage(UpdateActivity.this, model.getPicList().get(position), 0.1f, 0, imageView, null );
			((ViewPager)container).addView(view);
			return view;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	class PagerLisenter implements ViewPager.OnPageChangeListener{

		/**
		 * Pager positions are 0-based, so position 0 shows "1".
		 */
		public void onPageSelected(int arg0) {
			mCurrentPage.setText(String.valueOf(arg0 + 1));
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
		
	}

	/**
	 * Clearing the flag here means every path that closes the activity through finish also resets
	 * it.
	 */
	public void finish() {
		isShowing = false;
		super.finish();
	}

	// 屏蔽返回键
	public boolean onKeyDown(int keyCode, KeyEvent evnet) {
		// Consuming back means the prompt can only be left through its buttons, which is where
		// counting and exit handling happen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
         return true;
		}
		return super.onKeyDown(keyCode, evnet);
	}

	private DownloadManager downloadManager;
	private SharedPreferences prefs;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.update_new_close:		//组图更新取消按钮
			// NORMAL_UPDATE is 0, so only a non-forced gallery update is counted, keyed by its
			// version string. Any other type closes and calls TabHome's confirmExit with true.
			if (model.getType() == NORMAL_UPDATE){
				SharedPreferences preferences = getSharedPreferences("update_preference", 8);
				SharedPreferences.Editor editor = preferences.edit();
				int num = preferences.getInt(model.getVersion(), 0);
				num++;
				// The count is always read and increased but is written only when the from_me
				// extra was false.
				if(!isMeUpdate) {		//提示弹窗才累加次数
					editor.putInt(model.getVersion(),num);
					editor.apply();
				}
				this.finish();
			}else{
				this.finish();
				TabHome.tabHomeInstance.confirmExit(true);
			}
			break;
		case R.id.update_new_install_button:	//组图更新
			if(model != null){
				if(!TextUtils.isEmpty(model.getUrl())){
					// A network URL ending in .apk goes to UpdateService, and any other network
					// URL opens with ACTION_VIEW. A non-network URL starts nothing, but the
					// activity still closes below.
					if(model.getUrl().endsWith(".apk") && URLUtil.isNetworkUrl(model.getUrl())){
						UpdateService.startService(this, model.getUrl());
					}else if(URLUtil.isNetworkUrl(model.getUrl())){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(model.getUrl()));
						startActivity(intent);
					}
					// FORCE_UPDATE is 1, so a forced update closes and calls confirmExit(false)
					// after launching.
					if (model.getType() == FORCE_UPDATE){
						this.finish();
						TabHome.tabHomeInstance.confirmExit(false);
					}else{
						this.finish();
					}
				}
			}
			break;
		case R.id.update_old_cancel:	//普通更新取消
			SharedPreferences preferences = getSharedPreferences("update_preference", 8);
			SharedPreferences.Editor editor = preferences.edit();
			int num = preferences.getInt(model.getVersion(), 0);
			num++;
			if(!isMeUpdate) {			//提示弹窗才累加次数
				editor.putInt(model.getVersion(),num);
				editor.apply();
			}
			this.finish();
            // UPDATE_TYPE_NOMAL has the same value, 1, as FORCE_UPDATE, so this branch is taken
            // for a forced update.
            if (model.getType() == UPDATE_TYPE_NOMAL){
                this.finish();
                TabHome.tabHomeInstance.confirmExit(true);
            }else{
                this.finish();
            }
			break;
		case R.id.update_old_comfirm: //普通更新 确认按钮
			if(model != null){
				if(!TextUtils.isEmpty(model.getUrl())){
					if(model.getUrl().endsWith(".apk") && URLUtil.isNetworkUrl(model.getUrl())){
						UpdateService.startService(this, model.getUrl());
					}else if(URLUtil.isNetworkUrl(model.getUrl())){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(model.getUrl()));
						startActivity(intent);
					}
					// A non-forced update is counted on confirm too, again only when the from_me
					// extra was false.
					if (model.getType() == NORMAL_UPDATE){
						SharedPreferences preferences1 = getSharedPreferences("update_preference", 8);
						SharedPreferences.Editor editor1 = preferences1.edit();
						int num1 = preferences1.getInt(model.getVersion(), 0);
						num1++;
						if(!isMeUpdate) {
							editor1.putInt(model.getVersion(),num1);
							editor1.apply();
						}
					}
				}
			}
			// This again compares against 1: a forced update closes with confirmExit(false), and
			// other types just close.
			if (model.getType() == UPDATE_TYPE_NOMAL){
				this.finish();
				TabHome.tabHomeInstance.confirmExit(false);
			}else{
				this.finish();
			}
			break;
		}
	}
	
	/**
	 * Enqueues at most one download per stored id. Once DL_ID exists, later calls only check that
	 * download's status.
	 */
	private void download(String url){
		if (!prefs.contains(DL_ID)) {
			// The request uses the encoded URL, while the MIME type below comes from the raw url's
			// extension.
			Uri uri = Uri.parse(encodeGB(url));
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 允许在wifi和移动网络下下载
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			// 移动网络情况下是否允许漫游
			request.setAllowedOverRoaming(false);

			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			request.setMimeType(type);
			request.setVisibleInDownloadsUi(true);
			// Saved as viva.apk in the public download folder, the same path queryDownloadStatus
			// opens on success.
			request.setDestinationInExternalPublicDir("/download/", "viva.apk");

			request.setTitle(getText(R.string.app_name));

			long id = downloadManager.enqueue(request);
			// 保存id
			prefs.edit().putLong(DL_ID, id).apply();
		} else {
			queryDownloadStatus(this);
		}
	}

	/**
	 * url 中有中文字符 继续对其进行编码
	 */
	public String encodeGB(String url) {
		String first = url;
		String[] strArray = first.split("/");

		for (int i = 1; i < strArray.length; i++) {
			String strUtf8 = strArray[i];
			try {
				strUtf8 = URLEncoder.encode(strArray[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strArray[0] += ("/" + strUtf8);
		}
		strArray[0] = strArray[0].replaceAll("\\+", "%20");
		return strArray[0];
	}
	
	public static void queryDownloadStatus(Context context) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no stored id, this queries id 0.
		long id = prefs.getLong(DL_ID, 0);
		Cursor c = downloadManager.query(query.setFilterById(id));
		// An empty cursor, meaning no download with that id, does nothing.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// In-progress states do nothing; only success and failure act.
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// On success, if the saved file is still there, it is opened with the
				// package-archive MIME type so the system treats it as an installable package.
				File file = new File(Environment.getExternalStoragePublicDirectory("/download")+ "/viva.apk");
				if(file.exists()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
					context.startActivity(intent);
				}
				break;
			case DownloadManager.STATUS_FAILED:
				// On failure, that download's entry is removed from DownloadManager.
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				break;
			}
		}
	}
}
