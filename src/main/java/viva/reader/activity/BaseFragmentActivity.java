/*
 * Base activity for the app's screens. Each setContentView tints the status bar, but only once per
 * activity. requestPermission checks the permission set for a request code and either reports
 * success at once or asks the system; the system's answer reaches customPermissionsGranted or
 * customPermissionsDenied through onRequestPermissionsResult. The fields pendingType, pendingList,
 * pendingFile and pendingIntent carry a request across that wait, so a newer request replaces an
 * older one that is still unanswered. Subclasses override the empty hooks and may call super from
 * customPermissionsGranted to open the picture and camera pages it handles.
 */
package viva.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.interface_viva.AkblVoteListener;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.SystemBarTintManager;
import viva.reader.widget.ToastUtils;

/**
 * activity父类：状态栏着色、运行时权限与选图/拍照、首页 tab 内嵌页面的生命周期转发、标题栏随手势收起
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** 权限请求码：应用启动 */
	public static final int PERMISSION_APP_INIT = 100;
	/** 权限请求码：存储 */
	public static final int PERMISSION_STORAGE = 103;
	/** 权限请求码：存储和相机 */
	public static final int PERMISSION_STORAGE_CAMERA = 104;
	/** 权限请求码：相机 */
	public static final int PERMISSION_CAMERA = 105;
	/** 权限请求码：录制视频 */
	public static final int PERMISSION_VIDEO_RECORD = 108;
	/** 权限请求码：下载 */
	public static final int PERMISSION_DOWNLOAD = 109;
	/** 权限请求码：直播课堂 */
	public static final int PERMISSION_CLASS_LIVE = 110;
	/** 权限请求码：录音 */
	public static final int PERMISSION_RECORD_AUDIO = 111;

	/** 状态栏是否已着色 */
	public static boolean hasChangeStatusBarColor = false;

	/**
	 * Created on the first setContentView; it stays null when the tint manager could not be
	 * created.
	 */
	public SystemBarTintManager tintManager;

	/** 标题栏收起的距离 */
	protected int disMove = 0;
	/** 标题栏高度 */
	protected int titleBarHeight = 0;
	/** 打点用的页面id */
	protected String pageID;
	/** 标签栏被点击 */
	protected boolean radioGroupClicked = false;

	/**
	 * Y of the previous touch event. A value of -1 means no ACTION_DOWN has been seen since the
	 * last release, so the next move only records its position.
	 */
	private float lastTouchY = -1;

	/** 等待权限结果的请求 */
	private int pendingType;
	/**
	 * Pictures already chosen for a multi-pick. A non-null value tells customPermissionsGranted to
	 * open LoadImgActivity instead of the album.
	 */
	private ArrayList<String> pendingList;
	/**
	 * Where the camera picture is written; it is consumed and cleared once the camera has been
	 * started.
	 */
	private File pendingFile;
	/**
	 * File-chooser intent from a web page; when it is set, it takes the place of the
	 * album-and-camera chooser.
	 */
	private Intent pendingIntent;

	/**
	 * The night cover view, null while it is not shown.
	 */
	private View blackCover;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Both setContentView overloads end here, so the tint is applied whichever one a subclass
		// calls.
		initTintManager();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTintManager();
	}

	private void initTintManager() {
		// Because of the null check, later setContentView calls keep the first manager and its
		// colour.
		if (tintManager == null) {
			tintManager = SystemBarTintManager.createSytemBarTintManager(this);
			if (tintManager != null) {
				// This field is static, so once any activity tints successfully it stays true for
				// the whole process; nothing here resets it.
				hasChangeStatusBarColor = true;
				tintManager.setStatusBarTintColor(SystemBarTintManager.DEFAULT_TINT_COLOR);
			}
		}
	}

	/**
	 * 在当前 activity 上打开 fragment
	 */
	public static void toActivity(Context context, BaseFragment fragment) {
		// Any other kind of context is ignored without an error.
		if (context instanceof FragmentActivity) {
			AppUtil.addFrament(android.R.id.content, ((FragmentActivity) context).getSupportFragmentManager(), fragment, true);
		}
	}

	public void startNewPageForResult(Class<?> cls, Intent intent) {
		intent.setClass(this, cls);
		// The result comes back to onActivityResult under Config.REQUEST_CODE.
		startActivityForResult(intent, Config.REQUEST_CODE);
	}

	/**
	 * 主题等改变后重建当前页面，from_where 带上重建原因
	 */
	public void restartSelf(int fromWhere) {
		// The launching intent is reused so its extras survive the restart, with from_where added.
		Intent intent = getIntent();
		intent.putExtra(Config.FROM_WHERE, fromWhere);
		finish();
		// Turning off the animation for both the finish and the new start makes the restart look
		// like an in-place refresh.
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/** 关闭弹出的页面，子类覆盖 */
	public synchronized void closeState() {
	}

	/** 首页 tab 第一次显示，子类覆盖 */
	public void isFirstIn() {
	}

	/**
	 * 列表滑动时收起/展开标题栏：main 向上滚动 disMove（0 到 titleBarHeight），抬手时停在较近的一端
	 */
	protected void scrollTopBar(MotionEvent event, View main) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastTouchY >= 0) {
					// Moving the finger up gives a positive difference: lastTouchY 500 and y 460
					// add 40, hiding the bar further. The result is then clamped to the range 0 to
					// titleBarHeight.
					disMove += (int) (lastTouchY - event.getY());
					if (disMove < 0) {
						disMove = 0;
					} else if (disMove > titleBarHeight) {
						disMove = titleBarHeight;
					}
					main.scrollTo(0, disMove);
				}
				lastTouchY = event.getY();
				break;
			default:
				lastTouchY = -1;
				// Lifting the finger or cancelling snaps the bar to the nearer end. With
				// titleBarHeight 120, a disMove of 70 is above 60 and becomes 120 (hidden); a
				// disMove of 50 becomes 0 (shown).
				disMove = disMove > titleBarHeight / 2 ? titleBarHeight : 0;
				main.scrollTo(0, disMove);
				break;
		}
	}

	/** 夜间模式遮罩 */
	public void showBlackBackground() {
		// The cover is added only once, and only when the theme preference is on.
		if (blackCover == null && SharedPreferencesUtil.getTheme()) {
			blackCover = new View(this);
			// The cover is not clickable, so touches fall through to the page beneath.
			blackCover.setClickable(false);
			blackCover.setBackgroundColor(getResources().getColor(R.color.color_a016160E));
			addContentView(blackCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void hideBlackBackground(Activity activity) {
		if (blackCover != null && blackCover.getParent() != null) {
			((ViewGroup) blackCover.getParent()).removeView(blackCover);
		}
		// Reset even when the cover was never attached, so showBlackBackground can add a fresh
		// one.
		blackCover = null;
	}

	/**
	 * 投票：在后台提交，结果在主线程通知 listener
	 */
	public void akblVote(int uid, final String objId, final int objType, final int activity, final AkblVoteListener listener) {
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				// The request runs on the background task; the callback below goes through
				// runOnUiThread because it touches views.
				final Result result = new HttpHelper().getAkblVoteData(objId, objType, activity);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result counts as a failure and shows no toast. Any non-empty
						// server message is toasted on success and on failure alike.
						boolean success = result != null && result.getCode() == 0;
						if (result != null && result.getMsg() != null && result.getMsg().length() > 0) {
							ToastUtils.instance().showTextToast(result.getMsg());
						}
						if (listener != null) {
							if (success) {
								listener.voteScuess();
							} else {
								listener.voteFail();
							}
						}
					}
				});
			}
		});
	}

	// ---------------------------------------------------------------- 权限

	private String[] getPermissions(int requestCode) {
		// Maps a request code to the permissions it needs. PERMISSION_STORAGE, PERMISSION_DOWNLOAD
		// and any unknown code fall to the storage-only default; video recording and live class
		// share one set.
		switch (requestCode) {
			case PERMISSION_APP_INIT:
				return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			case PERMISSION_STORAGE_CAMERA:
				return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
			case PERMISSION_CAMERA:
				return new String[]{Manifest.permission.CAMERA};
			case PERMISSION_VIDEO_RECORD:
			case PERMISSION_CLASS_LIVE:
				return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};
			case PERMISSION_RECORD_AUDIO:
				return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			default:
				return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
	}

	/**
	 * 请求 requestCode 对应的权限。已全部授权时返回 true；否则发起请求并返回 false，
	 * 结果回到 customPermissionsGranted / customPermissionsDenied，type 原样带回
	 */
	public boolean requestPermission(int requestCode, int type) {
		// Stored before any check, so the type still reaches customPermissionsGranted when the
		// answer arrives later through onRequestPermissionsResult.
		pendingType = type;
		// Below API 23 permissions are granted at install time, so nothing is asked.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		ArrayList<String> denied = new ArrayList<String>();
		// Only the missing permissions are requested. For PERMISSION_STORAGE_CAMERA with storage
		// already granted, the dialog asks only for CAMERA.
		for (String permission : getPermissions(requestCode)) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			return true;
		}
		ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), requestCode);
		// False tells the caller not to act now; the result of the system dialog decides what
		// happens next.
		return false;
	}

	public void appInitRequestPermission(int type) {
		if (requestPermission(PERMISSION_APP_INIT, type)) {
			// The count passed is the size of the whole set, as if every permission in it had just
			// been granted.
			customPermissionsGranted(PERMISSION_APP_INIT, getPermissions(PERMISSION_APP_INIT).length, type);
		}
	}

	/** 从相册选一张图 */
	public void storageTask(int type) {
		pendingList = null;
		startStorageTask(type);
	}

	/** 从本地图片中多选，已选的在 list 中 */
	public void storageTask(ArrayList<String> list, int type) {
		// The list is passed to LoadImgActivity as the pictures already chosen.
		pendingList = list;
		startStorageTask(type);
	}

	private void startStorageTask(int type) {
		if (requestPermission(PERMISSION_STORAGE, type)) {
			customPermissionsGranted(PERMISSION_STORAGE, getPermissions(PERMISSION_STORAGE).length, type);
		}
	}

	/** 拍照或从相册选图 */
	public void storageAndCameraTask(int type) {
		// Clears any web chooser left from an earlier request, so the plain album-or-camera
		// chooser opens.
		pendingIntent = null;
		if (requestPermission(PERMISSION_STORAGE_CAMERA, type)) {
			customPermissionsGranted(PERMISSION_STORAGE_CAMERA, getPermissions(PERMISSION_STORAGE_CAMERA).length, type);
		}
	}

	/** 网页选文件 */
	public void webStorageAndCameraTask(Intent intent, int type) {
		pendingIntent = intent;
		if (requestPermission(PERMISSION_STORAGE_CAMERA, type)) {
			customPermissionsGranted(PERMISSION_STORAGE_CAMERA, getPermissions(PERMISSION_STORAGE_CAMERA).length, type);
		}
	}

	/** 拍照保存到 file */
	public void cameraTask(File file, int type) {
		pendingFile = file;
		if (requestPermission(PERMISSION_CAMERA, type)) {
			customPermissionsGranted(PERMISSION_CAMERA, getPermissions(PERMISSION_CAMERA).length, type);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array means the request was interrupted before the user answered. It is
		// treated as a cancel, not a denial.
		if (grantResults.length == 0) {
			customCancel();
			return;
		}
		int granted = 0;
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {
				granted++;
			}
		}
		// Every permission must be granted: results of granted and denied count 1 of 2 and go to
		// customPermissionsDenied.
		if (granted == grantResults.length) {
			// pendingType holds the type from the most recent requestPermission call.
			customPermissionsGranted(requestCode, granted, pendingType);
		} else {
			customPermissionsDenied(requestCode);
		}
	}

	/**
	 * 权限已授予：打开选图、拍照等页面。子类可先处理自己的请求再调用 super
	 *
	 * @return 是否打开了页面
	 */
	public boolean customPermissionsGranted(int requestCode, int grantedCount, int type) {
		switch (requestCode) {
			case PERMISSION_APP_INIT:
				onPermissionsGranted();
				return false;
			case PERMISSION_STORAGE:
				if (pendingList != null) {
					Intent intent = new Intent(this, LoadImgActivity.class);
					intent.putExtra(Config.MAX_PICK_COUNT, LoadImgActivity.ONE);
					intent.putStringArrayListExtra(Config.PHOTO_LIST, pendingList);
					// Cleared so that a later single pick without a list does not reuse these
					// pictures.
					pendingList = null;
					startActivityForResult(intent, PicChooseUtil.SELECT_PIC_BY_PICK_PHOTO);
					return true;
				}
				// Only types 1, 3 and 4 open the album here. For any other type nothing is opened,
				// and false leaves the request to the subclass.
				if (type == 1 || type == 3 || type == 4) {
					startActivityForResult(getAlbumIntent(), PicChooseUtil.GET_BACKGROUND_FROM_ALBUM_CODE);
					return true;
				}
				return false;
			case PERMISSION_STORAGE_CAMERA:
				if (pendingIntent != null) {
					// The intent is taken and the field cleared before starting, so the web intent
					// is used only once.
					Intent intent = pendingIntent;
					pendingIntent = null;
					startActivityForResult(intent, PicChooseUtil.FILE_CHOOSER_RESULT_CODE);
					return true;
				}
				Intent chooser = Intent.createChooser(getAlbumIntent(), null);
				// The camera is offered as an extra entry beside the album apps, and it writes to
				// the temporary picture file.
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{getCameraIntent(PicChooseUtil.getPicTempFile())});
				// Types 8 and 9 return under GET_PIC_RESULT_CODE; every other type returns under
				// GET_HEAD_ICON_CODE.
				startActivityForResult(chooser, type == 8 || type == 9 ? PicChooseUtil.GET_PIC_RESULT_CODE
						: PicChooseUtil.GET_HEAD_ICON_CODE);
				return true;
			case PERMISSION_CAMERA:
				// Without a target file there is nothing to capture into, so the method returns
				// false.
				if (pendingFile != null) {
					startActivityForResult(getCameraIntent(pendingFile), PicChooseUtil.SELECT_PIC_BY_TACK_PHOTO);
					pendingFile = null;
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/** 启动时要的权限已授予，启动页覆盖 */
	public void onPermissionsGranted() {
	}

	/** 权限被拒绝，子类覆盖 */
	public void customPermissionsDenied(int requestCode) {
	}

	/** 权限请求被取消，子类覆盖 */
	public void customCancel() {
	}

	private Intent getAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	private Intent getCameraIntent(File file) {
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, "viva.reader.fileprovider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Lets the camera app write the picture into the given URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	// ---------------------------------------------------------------- 首页 tab 内嵌页面的生命周期

	public void mineOnResume() {
		// These forwarders let a host that embeds this page in a home tab run its lifecycle
		// callbacks by calling them directly.
		onResume();
	}

	public void mineOnPause() {
		onPause();
	}

	public void mineOnStop() {
		onStop();
	}

	public void mineOnRestart() {
		onRestart();
	}

	public void mineOnNewIntent(Intent intent) {
		onNewIntent(intent);
	}

	public void mineOnActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	public void mineOnSaveInstanceState(Bundle outState) {
		onSaveInstanceState(outState);
	}

	public void mineOnRestoreInstanceState(Bundle savedInstanceState) {
		onRestoreInstanceState(savedInstanceState);
	}
}
