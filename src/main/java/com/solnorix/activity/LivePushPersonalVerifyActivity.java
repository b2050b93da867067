/*
 * Collects a live-stream title, a cover image, an orientation and a resolution tier, then uploads
 * the cover together with the title to the verify URL supplied by the launcher. forward() puts
 * that URL into the intent and onCreate reads it back. Gallery, camera and crop results come back
 * through onActivityResult and end up in mFile. goRecord runs verify() before calling
 * cameraAndMicrophoneTask. doRecord uploads on a background thread and passes the parsed reply to
 * livePushConfig, which opens LivePushActivity. mTitle is filled only by verify(), so doRecord
 * relies on verify having run first.
 */
package com.solnorix.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnorix.model.LivePushModel;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.FileUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.UploadFile;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerRecordQualityItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

/**
 * 直播推流配置页
 */
public class LivePushPersonalVerifyActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Request codes that onActivityResult switches on: gallery pick, camera capture and crop.
	 */
	private static final int PIC_FROM_LOCAL_CODE = 0;
	private static final int PIC_FROM_CAMERA_CODE = 1;
	private static final int PIC_FROM_CROP = 2;

	/**
	 * Extra key shared by forward() and onCreate for passing the verify URL.
	 */
	private static final String INTENT_VERIFY_URL = "intent_verify_url";

	private static final String PICTURE_FILE_SUFFIX = ".jpg";

	/**
	 * Reaching this length only shows a toast in mTextWatcher; the watcher does not cut the text.
	 */
	private static final int MAX_TEXT_LENGTH = 50;

	private EditText mTitleEt;
	private CustomerPlayerRecordQualityItem mResolution240Item;
	private CustomerPlayerRecordQualityItem mResolution360Item;
	private CustomerPlayerRecordQualityItem mResolution480Item;
	private CustomerPlayerRecordQualityItem mResolution540Item;
	private CustomerPlayerRecordQualityItem mResolution720Item;

	private ImageView mLandIv;
	private ImageView mPorIv;
	private TextView mLandTv;
	private TextView mPorTv;
	private Button mGoRecordBtn;

	/**
	 * Replaced in onCreate by the intent extra, which is null when the extra is absent; doRecord
	 * treats null the same as empty.
	 */
	private String mVerifyUrl = "";

	/**
	 * Set by the two orientation icons and passed to LivePushActivity as the landscape flag.
	 */
	private boolean mIsLand = true;
	private String mTitle = "";

	private TextView mUploadTv;
	private LinearLayout mCoverLayout;
	private ImageView mCoverIv;
	/**
	 * Cover preview size in pixels, computed in initViews and reused when drawing the rounded
	 * preview.
	 */
	private int mCoverWidth;
	private int mCoverHeight;
	private LinearLayout mResolutionLayout;

	/**
	 * Directory with a trailing slash, so a timestamped file name can be appended directly.
	 */
	private String mCapturedFileDir;
	/**
	 * Target path for the next camera shot or the compressed gallery copy.
	 */
	private String mCapturedFilePath = null;
	/**
	 * The cover that verify checks for and that doRecord uploads.
	 */
	private File mFile = null;

	/**
	 * Quality tier sent to LivePushActivity: 240P and 360P map to 1, 480P and 540P to 2, and 720P
	 * to 3.
	 */
	private int mResolution;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getLayoutId(this,
				"player_live_push_verify_personal"));

		// init runs first so that getLiveImagePath can return the image folder.
		FileUtils.init();
		mCapturedFileDir = FileUtils.getLiveImagePath() + "/";

		initViews();

		mVerifyUrl = getIntent().getStringExtra(INTENT_VERIFY_URL);
		
		AndroidUtil.showBlackBackground(this);
	}

	private void initViews() {
		// 返回
		findViewById(Utils.getId(this, "btn_back")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		mTitleEt = (EditText) findViewById(Utils.getId(this, "et_key"));
		mTitleEt.addTextChangedListener(mTextWatcher);
		mGoRecordBtn = (Button) findViewById(Utils
				.getId(this, "btn_gorecord"));

		mUploadTv = (TextView) findViewById(Utils.getId(this, "tv_upload"));
		mUploadTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storageTask(PIC_FROM_LOCAL_CODE, 7);
			}
		});

		// The cover is the screen width minus 35dp on each side, with height at a 560:300 ratio.
		// Example: a 1080px screen at density 3 gives 1080-210=870 wide and 870*300/560=466 high.
		mCoverWidth = (AppConfigUtils.getScreenWidth() - Utils.dip2px(this,
				35.0f) * 2);
		mCoverHeight = (mCoverWidth * 300 / 560);
		mCoverLayout = (LinearLayout) findViewById(Utils.getId(this,
				"layout_cover"));
		mCoverIv = (ImageView) findViewById(Utils.getId(this, "iv_cover"));
		LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(mCoverWidth, mCoverHeight);
		coverParams.topMargin = Utils.px2dip(this, 10.0f);
		// 0x01 is Gravity.CENTER_HORIZONTAL.
		coverParams.gravity = 0x01;
		mCoverLayout.setLayoutParams(coverParams);
		
		mResolutionLayout = (LinearLayout) findViewById(Utils.getId(this,
				"layout_resolution"));
		// Spreads five 53dp items across the width minus 20dp padding on each side, with the slack
		// split into 4 gaps. Example: 1080-120-795=165, and 165/4=41px.
		int mLeftMargin = (AppConfigUtils.getScreenWidth() - Utils.dip2px(this,
				20.0f) * 2 - Utils.dip2px(this, 53.0f) * 5) / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = mLeftMargin;
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The first item uses params1, which has no left margin, so the gaps fall only between
		// items.
		mResolution240Item = new CustomerPlayerRecordQualityItem(this);
		mResolutionLayout.addView(mResolution240Item, params1);
		mResolution360Item = new CustomerPlayerRecordQualityItem(this);
		mResolutionLayout.addView(mResolution360Item, params);
		mResolution480Item = new CustomerPlayerRecordQualityItem(this);
		mResolutionLayout.addView(mResolution480Item, params);
		mResolution540Item = new CustomerPlayerRecordQualityItem(this);
		mResolutionLayout.addView(mResolution540Item, params);
		mResolution720Item = new CustomerPlayerRecordQualityItem(this);
		mResolutionLayout.addView(mResolution720Item, params);

		mLandIv = (ImageView) findViewById(Utils.getId(this, "iv_landscape"));
		mPorIv = (ImageView) findViewById(Utils.getId(this, "iv_por"));
		mLandTv = (TextView) findViewById(Utils.getId(this, "tv_landscape"));
		mPorTv = (TextView) findViewById(Utils.getId(this, "tv_por"));
		mLandIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the landscape icon and label and dims the portrait ones; the portrait
				// listener below does the reverse.
				mIsLand = true;
				mLandIv.setImageResource(Utils.getDrawableId(
						LivePushPersonalVerifyActivity.this,
						"player_landscape_selected"));
				mPorIv.setImageResource(Utils.getDrawableId(
						LivePushPersonalVerifyActivity.this,
						"player_portrait_normal"));
				mLandTv.setTextColor(Color.parseColor("#cbab5f"));
				mPorTv.setTextColor(Color.parseColor("#999999"));
			}
		});
		mPorIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsLand = false;
				mLandIv.setImageResource(Utils.getDrawableId(
						LivePushPersonalVerifyActivity.this,
						"player_landscape_normal"));
				mPorIv.setImageResource(Utils.getDrawableId(
						LivePushPersonalVerifyActivity.this,
						"player_portrait_selected"));
				mLandTv.setTextColor(Color.parseColor("#999999"));
				mPorTv.setTextColor(Color.parseColor("#cbab5f"));
			}
		});

		initResolution();
	}
	
	private void initResolution() {
		mResolution240Item.setText("240P");
		mResolution360Item.setText("360P");
		mResolution480Item.setText("480P");
		mResolution540Item.setText("540P");
		mResolution720Item.setText("720P");
		
		// Clears every item so that exactly one is selected by the default choice below.
		resetResolutionItems();
		
		// Each listener clears all items, selects its own and sets the shared tier.
		mResolution240Item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetResolutionItems();
				mResolution240Item.setSelected(true);
				mResolution = 1;
			}
		});

		mResolution360Item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetResolutionItems();
				mResolution360Item.setSelected(true);
				mResolution = 1;
			}
		});

		mResolution480Item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetResolutionItems();
				mResolution480Item.setSelected(true);
				mResolution = 2;
			}
		});

		mResolution540Item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetResolutionItems();
				mResolution540Item.setSelected(true);
				mResolution = 2;
			}
		});

		mResolution720Item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetResolutionItems();
				mResolution720Item.setSelected(true);
				mResolution = 3;
			}
		});
		
		// The default depends on the network: none or an empty type gives 240P (tier 1), WIFI
		// gives 480P (tier 2), and anything else gives 360P (tier 1). The listeners are attached
		// before these early returns, so manual choice still works.
		String net = AppConfigUtils.getNet(this);
		if (!NetworkUtils.isNetworkAvailable(this)) {
			mResolution240Item.setSelected(true);
			mResolution = 1;
			return;
		}
		if (StringUtil.isNullOrEmpty(net)) {
			mResolution240Item.setSelected(true);
			mResolution = 1;
			return;
		}
		if (net.equals("WIFI")) {
			mResolution480Item.setSelected(true);
			mResolution = 2;
		} else {
			mResolution360Item.setSelected(true);
			mResolution = 1;
		}
	}
	
	private void resetResolutionItems() {
		mResolution240Item.setSelected(false);
		mResolution360Item.setSelected(false);
		mResolution480Item.setSelected(false);
		mResolution540Item.setSelected(false);
		mResolution720Item.setSelected(false);
	}

	/**
	 * Runs the input checks; on a non-WIFI network verify shows its own dialog and returns false.
	 */
	public void goRecord(View v) {
		if (verify()) {
			cameraAndMicrophoneTask(7);
		}
	}
	
	public void doRecord() {
		new AsyncTask<String, Integer, LivePushModel>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Blocks repeated taps while the upload runs; onPostExecute re-enables the button
				// whatever the result.
				mGoRecordBtn.setEnabled(false);
				mGoRecordBtn.setClickable(false);
			}

			@Override
			protected LivePushModel doInBackground(String... params) {
				try {
					// A null result makes livePushConfig show the generic failure toast.
					if (StringUtil.isNullOrEmpty(mVerifyUrl)) {
						return null;
					}

					// 上传图片获取实例地址
					String responseJson = new UploadFile().uploadImage(mVerifyUrl
							+ "&title=" + convertUtf8(mTitle), mFile.getAbsolutePath());

					// The URL-encoded title was appended as a query parameter, so "a b" is sent as
					// "a+b". An empty reply counts as failure.
					if (StringUtil.isNullOrEmpty(responseJson)) {
						return null;
					}

					// 解析请求结果
					LivePushModel model = null;
					// Code 0 parses the full reply with Gson. Any other code builds a partial
					// model. If "message" is missing, getString throws after code is already set,
					// so a model with a null message is returned. If "code" itself is missing,
					// null is returned.
					try {
						JSONObject json = new JSONObject(responseJson);
						int code = json.getInt("code");
						// code = 0 时创建直播实例成功，否则失败
						if (code == 0) {
							return new Gson().fromJson(responseJson,
									new TypeToken<LivePushModel>() {
									}.getType());
						} else {
							model = new LivePushModel();
							model.code = code;
							model.message = json.getString("message");
							return model;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return model;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(LivePushModel result) {
				// Restores the button before acting on the result, so a failure toast leaves it
				// usable again.
				mGoRecordBtn.setEnabled(true);
				mGoRecordBtn.setClickable(true);
				livePushConfig(result);
			}
		}.execute();
	}

	/**
	 * Returns an empty string if encoding fails; UTF-8 support is required of every Java platform.
	 */
	private String convertUtf8(String title) {
		String result = "";
		try {
			result = URLEncoder.encode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Three outcomes: a null model or a non-zero code shows the server message or a generic toast;
	 * code 0 with a push URL opens the push screen.
	 */
	private void livePushConfig(LivePushModel model) {

		if (model == null) {
			Toast.makeText(this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}

		if (model.code != 0) {
			if (StringUtil.isNullOrEmpty(model.message)) {
				Toast.makeText(this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, model.message, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (model.code == 0) {
			if (model.data == null || StringUtil.isNullOrEmpty(model.data.pushUrl)) {
				Toast.makeText(this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				// Passes the push URL, the tier, the orientation and the cover path that was
				// uploaded.
				LivePushActivity.forward(this, model.data.pushUrl, mResolution,
						mIsLand, mFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Checks in order: a non-empty trimmed title, an existing cover file, network availability, a
	 * known network type and then WIFI. Storing mTitle here is what supplies doRecord with the
	 * title.
	 */
	private boolean verify() {
		mTitle = mTitleEt.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(mTitle)) {
			Toast.makeText(this, "请输入主题", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mFile == null || !mFile.exists()) {
			Toast.makeText(this, "请设置封面图", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}

		String net = AppConfigUtils.getNet(this);
		if (StringUtil.isNullOrEmpty(net)) {
			Toast.makeText(this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}

		// On mobile data this asks for confirmation and returns false. "是" then calls
		// cameraAndMicrophoneTask directly, reaching the same call that goRecord makes after a
		// successful check.
		if (!net.equals("WIFI")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您现在正在使用数据网络，是否继续？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    cameraAndMicrophoneTask(7);
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				}
			});
			builder.create().show();
			return false;
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard when leaving the screen; mTitleEt is null only if initViews has not
		// run.
		if (null != mTitleEt) {
			AndroidUtil.hideSoftInput(this, mTitleEt);
		}
	}
	
	// 选择封面图来源Listener
	private class OnDialogClickListener implements DialogInterface.OnClickListener {

		/**
		 * Index 1 starts the camera and writes to a fresh timestamped file; all other indexes do
		 * nothing here.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent;
			switch (which) {
			case 1:
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is only launched when external storage is mounted and the folder can
				// be created.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (!FileUtils.checkAndCreateFolder(mCapturedFileDir)) {
						return;
					}
					mCapturedFilePath = mCapturedFileDir + String.valueOf(System.currentTimeMillis()) + PICTURE_FILE_SUFFIX;
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturedFilePath)));
					startActivityForResult(intent, PIC_FROM_CAMERA_CODE);
				} else {
					Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
				}
				break;
				default:
				break;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave mFile and the preview unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		// The full photo is at mCapturedFilePath and is sent to crop; mFile is set only once the
		// crop result returns.
		case PIC_FROM_CAMERA_CODE:
			if (!FileUtils.checkAndCreateFolder(mCapturedFileDir)) {
				return;
			}
			startPhotoZoom(Uri.fromFile(new File(mCapturedFilePath)));
			break;
		case PIC_FROM_CROP:
			// The cropped bitmap comes back in the result extras because startPhotoZoom requests
			// return-data.
			if (data != null) {
				selectPhotoSuccess(data);
			}
			break;

		case PIC_FROM_LOCAL_CODE:
			if (!FileUtils.checkAndCreateFolder(mCapturedFileDir)) {
				return;
			}
			if (data.getData() == null) {
				return;
			}
			// The picked image is compressed into a new timestamped file in the live image folder,
			// so the original is not used as the cover.
			File tempFile = ImageUtils.uri2File(this, data.getData());
			if (tempFile == null) {
				return;
			}
			if (StringUtil.isNullOrEmpty(tempFile.getAbsolutePath())) {
				return;
			}
			mCapturedFilePath = mCapturedFileDir
					+ String.valueOf(System.currentTimeMillis())
					+ PICTURE_FILE_SUFFIX;
			ImageUtils.compressBitmap(tempFile.getAbsolutePath(),
					mCapturedFilePath, 1024, -1);
			mFile = new File(mCapturedFilePath);
			selectPhotoSuccess();
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * 获得AlertDialog.Builder
	 */
	private AlertDialog.Builder getAlertDialog(Context context,
			boolean changeTheme) {
		// Wraps the context in the dialog theme chosen by getDialogTheme.
		return new AlertDialog.Builder(new ContextThemeWrapper(context,
				getDialogTheme(changeTheme)));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private int getDialogTheme(boolean changeTheme) {
		// API 11 之前不支持theme.holo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The Holo themes need API 11; older devices fall back to Theme_Dialog.
			return changeTheme ? android.R.style.Theme_Holo_Light_Dialog
					: android.R.style.Theme_Holo_Dialog;
		} else {
			return android.R.style.Theme_Dialog;
		}
	}
	
	/**
	 * Writes the cropped bitmap over the camera file at JPEG quality 30, then shows it with 12dp
	 * rounded corners. The old file is deleted first so the write starts from an empty file.
	 */
	private void selectPhotoSuccess(Intent data) {
		Bundle extra = data.getExtras();
		if (extra != null) {
			Bitmap bitmap = extra.getParcelable("data");
			mFile = new File(mCapturedFilePath);
			if (mFile.exists()) {
				mFile.delete();
			}
			FileOutputStream outStream;
			try {
				outStream = new FileOutputStream(mFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int round = Utils.dip2px(this, 12.0f);
			Utils.setImagePath(this, mFile, mCoverIv, mCoverWidth, mCoverHeight, round);
		}
	}

	/**
	 * Gallery path: mFile is already set, so this only refreshes the preview when the file exists.
	 */
	private void selectPhotoSuccess() {
		if (mFile != null && mFile.exists()) {
			int round = Utils.dip2px(this, 12.0f);
			Utils.setImagePath(this, mFile, mCoverIv, mCoverWidth, mCoverHeight, round);
		}
	}
	
	/**
	 * Asks the system cropper for a 75:44 crop scaled to 750x440, the same ratio, with the bitmap
	 * returned in the result instead of a file.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 75);
		intent.putExtra("aspectY", 44);
		intent.putExtra("outputX", 750);
		intent.putExtra("outputY", 440);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PIC_FROM_CROP);
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		// Shows the limit toast on every change once the text reaches 50 characters, including
		// edits made at the limit.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = mTitleEt.getText();
			int len = 0;
			if(editable != null) {
				len = editable.length();
			}
			if(len >= MAX_TEXT_LENGTH) {
				Toast.makeText(LivePushPersonalVerifyActivity.this, "您输入的字数已达到上限", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

	};
	
	/**
	 * Starts this screen with the verify URL that doRecord will later upload to.
	 */
	public static void forward(Context context, String verifyUrl) {
		Intent intent = new Intent(context,
				LivePushPersonalVerifyActivity.class);
		intent.putExtra(INTENT_VERIFY_URL, verifyUrl);
		context.startActivity(intent);
	}

	/**
	 * Has no effect; resolution choice is handled by the item click listeners.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

}
