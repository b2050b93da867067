/*
 * A feedback form fragment with a text box, a contact box, one optional picture and a shortcut
 * that copies a fixed label to the clipboard and offers to launch a given app package. On submit,
 * onClick checks the text and starts HttpTask. The task clears the shared tag gate and shows a
 * loading dialog, then scales and compresses the first picked picture to bytes in the background.
 * submitFeedBack then hands text, contact and bytes to PicChooseUtil.uploadPic on the UI thread,
 * and its callback dismisses the dialog and posts a result code to tipHandler, which reopens the
 * gate, toasts and on success resets the form. Picture choice runs through pickPhoto, the host
 * activity and onActivityResult, which fill the shared list, while two TextWatchers undo
 * two-character insertions containing characters outside pattern.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.widget.ToastUtils;

public class FeedBackInputFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

	private ImageView look_all;
	/**
	 * Static, so newInstance can set it before the constructor runs; every instance shares the
	 * last value passed.
	 */
	private static int FEEDBACK_COUNT;
	private ImageView addPicButton;
	private TextView mWordsLabel;
	private EditText mWordsEdit;
	private EditText remain_qq;
	private Button submit;
	private RelativeLayout weixin;
	/**
	 * Set once a picture comes back and blocks further picking until a successful submission
	 * resets it in tipHandler.
	 */
	private boolean addedPic = false;
	/**
	 * Only results with this request code are read in onActivityResult.
	 */
	private final int SELECT_PIC_BY_PICK_PHOTO = 2002;
	private TextView feedback_count_tv;
	private InputMethodManager imm;
	private static final int MAX_TEXT_LENGTH = 200;
	/**
	 * Running edit tally kept by the word watcher and reset to zero when the history list is
	 * opened.
	 */
	private int COUNT = 0;
	/**
	 * Submission gate: false from onPreExecute until the loading dialog is dismissed or tipHandler
	 * handles a result; submit taps are ignored while it is false.
	 */
	private boolean tag = true;
	private RelativeLayout feedfack_layout;
	private boolean type = true;
	/**
	 * Picked picture paths; recreated by pickPhoto and filled in onActivityResult, and only
	 * element 0 is shown and uploaded.
	 */
	private ArrayList<String> list;

	/**
	 * Expects params[0] as the feedback text and params[1] as the contact text, the order onClick
	 * passes them.
	 */
	class HttpTask extends AsyncTask<String, Void, Result<Void>> {
		@Override
		protected void onPreExecute() {
			// Closing the gate before the dialog appears makes a second tap on submit a no-op.
			tag = false;
			dialog = LoadingDialogFragment.getLoadingDialogInstance();
			dialog.show(getFragmentManager(), "loading");
			// Whenever the loading dialog goes away, including the dismiss in the upload callback,
			// the gate reopens.
			dialog.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {

				@Override
				public void onDismiss() {
					tag = true;
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Result<Void> doInBackground(String... params) {
			try {
				// Stays null without a picture; submitFeedBack still uploads a one-element list
				// holding that null.
				byte[] bytes=null;
				if(list!=null&&list.size()>0){
					bytes=getImage(list.get(0));
				}
				submitFeedBack(params[0], params[1], bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The return value carries nothing; the outcome arrives through the upload callback
			// and tipHandler.
			return null;

		}
	}

	private LoadingDialogFragment dialog;
	/**
	 * Result codes: 0 for server code "0", 1 for "-1401", and 2 for any other code, a null reply
	 * or a failed upload; created without a Looper argument, it runs on the thread that built the
	 * fragment.
	 */
	private Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once detached only the gate is reopened, so no views or the keyboard are touched.
			if (getActivity() == null) {
				tag = true;
				return;
			}
			switch (msg.what) {
			case 0:
				tag = true;
				submit.setClickable(true);
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
				ToastUtils.instance().showTextToast(getActivity(), R.string.feedback_success);
				mWordsEdit.setText("");
				remain_qq.setText("");
				// Clearing the list and flag means the next submission sends no picture and the
				// picker can be opened again.
				addedPic = false;
				if (list != null) {
					list.clear();
				}
				// Removes the thumbnail background and restores the upload placeholder image.
				addPicButton.setBackgroundResource(0);
				addPicButton.setImageResource(R.drawable.feed_back_upload_pic_selector);
				addPicButton.invalidate();
				break;
			case 1:
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
				tag = true;
				submit.setClickable(true);
				// When online, code -1401 shows the same warning as text shorter than five
				// characters.
				if (NetworkUtil.isNetConnected(getActivity())) {
					ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
				} else {
					ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
				}
				break;
			case 2:
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
				tag = true;
				submit.setClickable(true);
				if (NetworkUtil.isNetConnected(getActivity())) {
					ToastUtils.instance().showTextToast(getActivity(), R.string.net_time_out);
				} else {
					ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
				}
				break;
			}
		}
	};
	PackageInfo pi;

	public FeedBackInputFragment() {
		super();
	}

	public static FeedBackInputFragment newInstance(int feedbackCount) {
		FEEDBACK_COUNT = feedbackCount;
		return new FeedBackInputFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// These title views are looked up in the host activity, not in this layout, so the host
		// must contain them.
		ImageView img = (ImageView) getActivity().findViewById(R.id.me_title);
		img.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.me_center_title);
		title.setText(R.string.setting_feedback);

		LayoutInflater feedbackInputInflater = LayoutInflater.from(getActivity());
		View view = feedbackInputInflater.inflate(R.layout.fragment_feedback_input, null);

		// 60 dp in pixels, used as the decode width and height for local thumbnails.
		wHeight = AndroidUtil.dip2px(getActivity(), 60);

		submit = (Button) view.findViewById(R.id.fragment_feedback_submit);
		submit.setOnClickListener(this);
		weixin = (RelativeLayout) view.findViewById(R.id.rl_wei_xin);
		mWordsLabel = (TextView) view.findViewById(R.id.words_label);
		addPicButton = (ImageView) view.findViewById(R.id.feed_back_add_pic);
		addPicButton.setOnClickListener(this);

		mWordsLabel.setText(0 + " / " + MAX_TEXT_LENGTH);

		mWordsEdit = (EditText) view.findViewById(R.id.words_edit);
		// Text box height is 30 percent of the configured screen height, e.g. 1920 gives 576 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (VivaApplication.config.getHeight() * 0.3));
		mWordsEdit.setLayoutParams(layoutParams);

		remain_qq = (EditText) view.findViewById(R.id.fragment_feedback_input_remain_qq);
		remain_qq.setOnFocusChangeListener(this);
		remain_qq.setOnClickListener(this);
		remain_qq.addTextChangedListener(textWater_remain_qq);
		weixin.setOnClickListener(this);
		mWordsEdit.setOnClickListener(this);
		mWordsEdit.addTextChangedListener(textWater_mWordsEdit);

		// 添加焦点监听
		mWordsEdit.setOnFocusChangeListener(this);
		// Requesting and then clearing focus leaves the box unfocused when the form first appears.
		mWordsEdit.requestFocus();
		mWordsEdit.clearFocus();

		// Submit starts unselected while empty; the word watcher toggles the selection afterwards.
		if (mWordsEdit.getText() == null || "".equals(mWordsEdit.getText().toString())) {
			submit.setSelected(false);
		}

		// Every keyboard-hiding call below relies on this being set here.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		look_all = (ImageView) view.findViewById(R.id.look_all);
		look_all.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fragment_feedback_submit:
			if (tag) {
				// Emptiness is tested on untrimmed text but length on trimmed text, so "  abc  "
				// passes the first check and, trimming to 3 characters, gets the too-short
				// warning.
				if (!TextUtils.isEmpty(mWordsEdit.getText().toString())) {
					if (mWordsEdit.getText().toString().trim().length() < 5) {
						ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
					} else {
						AppUtil.startTask(new HttpTask(), new String[] { mWordsEdit.getText().toString().trim(), remain_qq.getText().toString().trim() });
					}
				} else {
					ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_null_to_warn);
				}

			}
			break;
		case R.id.me_title:
			// When AppUtil.back returns true the hosting activity is finished too.
			if (AppUtil.back(getActivity().getSupportFragmentManager()))
				getActivity().finish();
			break;
		case R.id.rl_wei_xin:
			copy("EXAMPLE-WX", "com.tencent.mm");
			break;
		case R.id.words_edit:
			break;
		case R.id.feed_back_add_pic:
			// Taps are ignored while a picture is attached.
			if (!addedPic) {
				pickPhoto();
			}
			break;
		case R.id.clear:
			mWordsEdit.setText("");
			break;
		case R.id.look_all:
			// Hides the keyboard, puts the feedback list fragment in the R.id.feedback container
			// and restarts the edit tally.
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
			FeedBackFragment feedbackFragment = FeedBackFragment.newInstance(false);
			AppUtil.replaceFrament(R.id.feedback, getActivity().getSupportFragmentManager(), feedbackFragment, true);
			type = false;
			COUNT = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard, toasts success, pops the back stack and finishes the activity; nothing
	 * happens when detached.
	 */
	public void success(Result<Void> result) {
		if (getActivity() == null) {
			return;
		}
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		ToastUtils.instance().showTextToast(getActivity(), R.string.feedback_success);
		getFragmentManager().popBackStack();
		getActivity().finish();
		
		
	}

	public void fail(Result<Void> result) {
		// The gate and the button are restored before the detached check, so they reset even
		// without an activity.
		tag = true;
		submit.setClickable(true);
		if (getActivity() == null) {
			return;
		}
		if (NetworkUtil.isNetConnected(getActivity())) {
			ToastUtils.instance().showTextToast(getActivity(), R.string.net_time_out);
		} else {
			ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
		}
	}

	@Override
	public void onDestroyView() {
		// Restores the tab bar hidden in onResume and hides the keyboard before the view goes.
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		TabHome.show();
		
		if (submit != null) {
			submit.setVisibility(View.GONE);
		}
		super.onDestroyView();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		v.getId();
	}

	@Override
	public void onResume() {
		super.onResume();
		TabHome.hide();
	}
	String tmp_qq;
	int cursorPos_qq;
	boolean resetText_qq=false;
	/**
	 * Snapshots the text before each edit; after an insertion of exactly two characters, such as a
	 * surrogate pair, any character failing pattern restores the snapshot. The restoring setText
	 * fires the watcher again with resetText_qq set, and that pass only clears the flag, so the
	 * restored text is not checked.
	 */
	TextWatcher textWater_remain_qq=new TextWatcher(){

	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(!resetText_qq){
				cursorPos_qq = remain_qq.getSelectionEnd();
				tmp_qq = s.toString(); 
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!resetText_qq){
			if(count == 2){
				int len=0;
				CharSequence newC =s.subSequence(start, start+count);
				len = newC.length();
				for(int index = 0; index < len ; index++){
					char emojiCode =newC.charAt(index) ;			
					boolean isOtherText = pattern.matcher(String.valueOf(emojiCode)).matches();
					if(!isOtherText){
						resetText_qq=true;
						remain_qq.setText(tmp_qq);
						remain_qq.invalidate();
					}
				
				}
			}
			}else{
				resetText_qq=false;
				}
		}
		
	
		@Override
		public void afterTextChanged(Editable s) {
			
		}};

	int cursorPos_word;
	String tmp_word;
	boolean resetText_word=false;
	// 允许输入的字符；两字符的插入（如表情）中有不匹配的字符时恢复原文本
	Pattern pattern=Pattern.compile("^[a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|…|[wap.]|[www.]|[blog.]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[（]|[——]|[）]|[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[“]|[_]|[=]|[\"]|[”]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$");
	/**
	 * Same snapshot-and-restore filter as the contact box, plus submit selection, the length
	 * warning, the edit tally and the counter label.
	 */
	TextWatcher textWater_mWordsEdit = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!resetText_word){
			if(count == 2){
				int len=0;
				CharSequence newC =s.subSequence(start, start+count);
				len = newC.length();
				for(int index = 0; index < len ; index++){
					char emojiCode =newC.charAt(index) ;			
					boolean isOtherText = pattern.matcher(String.valueOf(emojiCode)).matches();
					if(!isOtherText){
						resetText_word=true;
						mWordsEdit.setText(tmp_word);
						mWordsEdit.invalidate();
					}
				
				}
			}
			}else{
				resetText_word=false;
				}
			if (s.length() > 0) {
				submit.setSelected(true);
				// Only warns, on every change while the text holds 200 or more characters; nothing
				// is cut off here.
				if (s.length() >= 200) {
					ToastUtils.instance().showTextToast(getActivity(), R.string.wawo_please_del_same_content);
				}

			} else {
				submit.setSelected(false);
			}

			// Insertions add their length, while any deletion subtracts just one, never below
			// zero; pasting 10 characters then deleting 3 at once leaves 9.
			if (count != 0) {
				COUNT = COUNT + count;
			} else if (COUNT > 0) {
				COUNT = COUNT - 1;
			}
			// Counter shows the box's current length, e.g. "hello" gives "5 / 200".
			mWordsLabel.setText(mWordsEdit.getText().length() + " / " + 200);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(!resetText_word){
				cursorPos_word = mWordsEdit.getSelectionEnd();
				tmp_word = s.toString(); 
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	private int wHeight;

	/*
	 * 复制微信号到剪切板，并提示打开微信
	 * 
	 * @param label:要复制的文本
	 * 
	 * @param packageName:微信包名或其他应用包名
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	public void copy(final String label, final String packageName) {
		// From API 11 the content clipboard takes a ClipData labelled "simple text"; older systems
		// use the text clipboard.
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", label));
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboardManager.setText(label);
		}

		// The right button opens the package; the left does nothing beyond closing.
		AlertDialogFragment.newInstance().showView(getFragmentManager(), "微信号复制成功，现在去关注？", "取消", "关注", new AlertDialogFragment.OnButtonListener() {

			@Override
			public void onClickRight() {

				openApp(packageName);
			}

			@Override
			public void onClickLeft(String content) {
			}
		});

	}

	/*
	 * 打开微信
	 */
	private void openApp(String label2) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which ends
			// here with a toast.
			pi = getActivity().getPackageManager().getPackageInfo(label2, 0);
		} catch (PackageManager.NameNotFoundException e) {

			ToastUtils.instance().showTextToast("未安装此应用");

			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (pi != null)
			resolveIntent.setPackage(pi.packageName);

		// The first launcher activity of the package is started; without one nothing opens.
		List<ResolveInfo> found = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);
		ResolveInfo apps = found.isEmpty() ? null : found.get(0);
		if (apps != null) {
			String packageName = apps.activityInfo.packageName;

			String className = apps.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			// NEW_TASK starts the app in its own task instead of on this activity's stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			intent.setComponent(cn);
			getActivity().startActivity(intent);
		}
	}

	private void pickPhoto() {
		// A fresh list is passed to the host each time; with any other host activity no picker
		// opens.
		list = new ArrayList<String>();
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			((BaseFragmentActivity) getActivity()).storageTask(list, 6);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			// Appends the returned paths, empties the global path list in config and shows the
			// first path as the thumbnail.
			if (imageReturnedIntent != null && imageReturnedIntent.hasExtra("photo_list"))

			{
				list.addAll(imageReturnedIntent.getStringArrayListExtra("photo_list"));
				VivaApplication.config.mPhotoPathList.clear();
				addPicButton.invalidate();
				addedPic = true;
				setImageBitmap(list.get(0));
			}
		}
	}

	private void setImageBitmap(String path) {
		// Network URLs load at default size; local files are decoded at wHeight by wHeight.
		if (URLUtil.isNetworkUrl(path)) {
			GlideUtil.loadImage(this, path, 1f, 0, addPicButton, null);
		} else {
			GlideUtil.loadImage(this, path, 1f, 0, addPicButton, null, wHeight, wHeight);
		}

	}

	private void submitFeedBack(final String str, final String string, byte[] bytes) {
		// Holds one entry, the picture bytes or null.
		final List result = new ArrayList<byte[]>();
		result.add(bytes);
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PicChooseUtil.uploadPic(VivaApplication.getAppContext(), result, 3, new PicChooseUtil.UpLoadFileCallBack() {

						@Override
						public void UpLoadFileCallBack(JSONObject json) {

							if (dialog != null) {
								dialog.dismiss();
							}
							if (json != null) {
								// optString yields "-1401" for a numeric code of -1401 too, so
								// both forms map to message 1.
								final String retCode = json.optString("code");
								if ("0".equals(retCode)) {
									tipHandler.sendEmptyMessage(0);
								} else {
									if ("-1401".equals(retCode)) {
										tipHandler.sendEmptyMessage(1);
									} else {
										tipHandler.sendEmptyMessage(2);
									}
								}
							} else {
								tipHandler.sendEmptyMessage(2);
							}

						}

						@Override
						public void UploadFileFial() {
							tipHandler.sendEmptyMessage(2);
						}

					}, str, string);
				}
			});
		}
	}

	/**
	 * Encodes as JPEG at quality 100, then while the result exceeds 1024 KB re-encodes at 90, 80
	 * and so on. Integer division means 1,049,599 bytes count as 1024 KB and stop the loop.
	 */
	public static Bitmap compressImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 90;

		while (baos.toByteArray().length / 1024 > 1024) { // 循环判断如果压缩后图片是否大于1M,大于继续压缩
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// Decoding back to a Bitmap keeps the quality loss but not the smaller byte size.
		Bitmap bmp = BitmapFactory.decodeStream(isBm, null, null);
		return bmp;
	}

	/**
	 * A bounds-only decode reads the size, and the sample factor is then set from the longer side.
	 * A 3000×2000 picture gives 3000/480 = 6, a 1000×4000 one gives 4000/800 = 5, and a square
	 * 1000×1000 takes neither branch and stays at 1.
	 */
	public byte[] getImage(String path) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容

		BitmapFactory.decodeFile(path, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把opt.inJustDecodeBounds 设回false了
		Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
		bitmap = compressImage(bitmap); // 压缩好比例大小后再进行质量压缩
		
		return bitmapTobyte(bitmap);
	}

	public byte[] bitmapTobyte(Bitmap b) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG encoding is lossless, so the quality value does not shrink it; the output is the
		// scaled, JPEG-degraded pixels stored as PNG.
		b.compress(Bitmap.CompressFormat.PNG, 80, baos);
		byte[] bitmapByte = baos.toByteArray();
		return bitmapByte;
	}
}
