/*
 * Uploads a topic (its title, text and pictures) to the server as a multipart POST and reports the
 * outcome to the caller's Handler. uploadImg checks the network, shows a progress dialog and
 * starts MyAsyncTask. In the background, that task saves each picture through MagshowXmlUtil, zips
 * them, reads the zip back and calls uploadImage. uploadImage builds the query URL, wraps the zip
 * in the body from getHeadOfBody and hands the request to VivaGeneralUtil. The response callback
 * dismisses both dialogs, deletes the zip and sends UPLOAD_OK, UPLOAD_FAIL or -1605 as msg.what,
 * while the shared isCanceled flag silences failures after the user gives up.
 */
package viva.reader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.bean.TopicBean;
import viva.reader.meta.Login;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.widget.ToastUtils;

public class UploadImgUtils {
	private Handler mHandler;
	private TopicBean topicBean;
	VivaHttpRequest request;
	/**
	 * Both values are sent to mHandler as msg.what, and UPLOAD_OK is also compared against the
	 * HTTP status code of the response.
	 */
	public static final int UPLOAD_OK = 200;
	public static final int UPLOAD_FAIL = 404;
	/**
	 * True selects topic/add.json with objId and objAction, and false selects topic/change.json
	 * with topicid.
	 */
	private boolean isNewTopic = true;
	private AlertDialog diaProgress;
	AnimationDrawable animationDrawable;
	private Dialog giveUpDialog;
	/**
	 * Set by the give-up dialog's agree button; once it is true, the response callback drops
	 * failure messages but still forwards success.
	 */
	private boolean isCanceled = false;
	private Context context;
	/**
	 * Copied from showGiveUpDialog's argument so the agree button knows whether to cancel the
	 * upload (false) or finish the Activity (true).
	 */
	Boolean isfinished = true;


	/**
	 * The back key on the progress dialog opens the give-up dialog; returning false leaves the
	 * event unconsumed, but the progress dialog is not cancelable, so it stays up.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				showGiveUpDialog(false);
			}

			return false;
		}
	}; 


	public UploadImgUtils() {

	}

	/**
	 * context is cast to Activity when the give-up dialog takes its finish path, and it is used to
	 * inflate both dialogs.
	 */
	public UploadImgUtils(Context context,Handler mHandler, TopicBean topicBean,boolean isNewTopic) {
		this.context= context;
		this.mHandler = mHandler;
		this.topicBean = topicBean;
		this.isNewTopic = isNewTopic;
		isCanceled = false;
	}

	/*
	 * 上传
	 */
	public void uploadImg(){
		//判断网络状况
		if(NetworkUtil.isNetConnected(context)){//网络可用
			// The dialog is created and shown on the calling thread before the task starts, so
			// this thread must be able to show dialogs.
			showProgressDialog();
			AppUtil.startTask(new MyAsyncTask());
		}else {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
		}
	}

	/*
	 * 开始发送专辑图片出去
	 */
	private void  uploadImage(final byte[] bs){
		// Reset on every attempt so that a give-up from an earlier upload does not silence this
		// one's failures.
		isCanceled = false;

		StringBuilder sb = new StringBuilder();
		if(isNewTopic){
			sb.append(HttpAddressUtil.instance().getHostUrl("topic/add.json?" , false));
			sb.append(new HttpHelper().buildPublicParams());
			sb.append("&objId=").append(topicBean.objId);	
			sb.append("&objAction=").append(topicBean.objAction);	

			// The accessId, channelno and platform fields are added only when channeIno is
			// non-empty.
			if(topicBean != null && !TextUtils.isEmpty(topicBean.channeIno)){
				sb.append("&accessId=").append(topicBean.accessId);
				sb.append("&channelno=").append(topicBean.channeIno);
				sb.append("&platform=").append(topicBean.platform);
			}

		}else{
			sb.append(HttpAddressUtil.instance().getHostUrl("topic/change.json?" , false));
			sb.append(new HttpHelper().buildPublicParams());
		}

		// uid goes on both endpoints; when editing, topics of type 2 also carry type besides
		// topicid.
		sb.append("&uid=").append(Login.getLoginId(context));
		if(!isNewTopic){
			if(topicBean!=null&&topicBean.type ==2){
				sb.append("&topicid=").append(topicBean.topicId);
				sb.append("&type=").append(topicBean.type);
			}else{
				sb.append("&topicid=").append(topicBean.topicId);
			}
		}

		// The title is URL-encoded as UTF-8; the raw title is appended only if that charset is
		// reported as unsupported.
		try {
			sb.append("&title=").append(URLEncoder.encode(topicBean.title , "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sb.append("&title=").append(topicBean.title);
		}
		sb.append("&anonymous=").append(topicBean.permissionState);

		String url = sb.toString();
		request = new VivaHttpRequest(url,VivaHttpRequest.POST);
		// This boundary must match the "*****" written by getHeadOfBody, otherwise the server
		// cannot split the parts.
		request.addHeader("Content-Type", "multipart/form-data;" + "boundary=" + "*****");
		byte[] body = getHeadOfBody(bs);
		request.setBody(body);

		/*
		 * 结果回调
		 */

		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {

				int code = response.getResponseCode();

				Message msg =  mHandler.obtainMessage();

				if(giveUpDialog!=null){
					giveUpDialog.dismiss();
				}
				if(diaProgress!=null){
					diaProgress.dismiss();
				}
				// The temporary zip is deleted on every response, successful or not, before the
				// result is examined.
				MagshowXmlUtil.getInstance().deleteTopicZip();

				//获取上传数据结果
				if(code == UPLOAD_OK){
					byte[] datas = response.getBytes();
					if(datas != null && datas.length > 0){
						try {
							String jsonstr = new String(datas);

							VivaLog.d("UploadImgUtils",jsonstr);
							JSONObject json = new JSONObject(jsonstr);
							String mCode = json.getString("code");
							if("0".equals(mCode)){
								msg.what = UPLOAD_OK;
								mHandler.sendMessage(msg);
							}else{
								if(isCanceled){
									return;
								}
								if (mCode.equals("-1605")) {
									msg.what = -1605;
								} else {
									msg.what = UPLOAD_FAIL;
								}
								mHandler.sendMessage(msg);
							}

						} catch (JSONException e) {

						}
					}
				}else if(!isCanceled){
					msg.what = UPLOAD_FAIL;
					mHandler.sendMessage(msg);
				}

			}
		});
		// The result arrives through the OnHttpCallback set above, not through
		// TopicUploadCallback.
		VivaGeneralUtil.uploadFileRequest(context, request, new TopicUploadCallback());
	}

	/*
	 *文件流要转化成byte
	 */
	private byte[] getHeadOfBody(byte[] bs) {

		// Builds the multipart body. Each text part is a boundary line, Content-Disposition and
		// Content-Type headers, a blank line, the value and a CRLF. The last part carries the zip
		// bytes under field name ok as ok.zip, followed by the closing "--*****--". On an
		// exception the trace is printed and the bytes written so far are still returned.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = null;
		try {
			// 封装请求体
			dos = new DataOutputStream(bos);
			String lineEnd = "\r\n";
			String towHyphens = "--";
			String boundary = "*****";

			dos.writeBytes(towHyphens + boundary + lineEnd);

			/*
			 * 设备类型
			 */
			dos.writeBytes("Content-Disposition: form-data; name=\"platform\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + lineEnd);
			dos.writeBytes(lineEnd);

			dos.writeBytes("android");

			dos.writeBytes(lineEnd);


			dos.writeBytes(towHyphens + boundary + lineEnd);

			dos.writeBytes(towHyphens + boundary + lineEnd);

			/*
			 * 渠道号
			 */
			dos.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + lineEnd);
			dos.writeBytes(lineEnd);

			dos.writeBytes("12dddd");

			dos.writeBytes(lineEnd);


			dos.writeBytes(towHyphens + boundary + lineEnd);

			dos.writeBytes(towHyphens + boundary + lineEnd);
			/*
			 * 安装版本
			 */
			dos.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + lineEnd);
			dos.writeBytes(lineEnd);

			dos.writeBytes("5.5");

			dos.writeBytes(lineEnd);

			dos.writeBytes(towHyphens + boundary + lineEnd);

			dos.writeBytes(towHyphens + boundary + lineEnd);


			dos.writeBytes("Content-Disposition: form-data; name=\"content\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + lineEnd);
			dos.writeBytes(lineEnd);

			/*
			 * 内容
			 */
			if(!TextUtils.isEmpty(topicBean.content)){
				try {
					// writeBytes keeps only the low byte of each char, so the content is
					// URL-encoded first to keep non-ASCII text intact; empty content leaves the
					// value blank.
					dos.writeBytes( URLEncoder.encode(topicBean.content, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					dos.writeBytes("content="+topicBean.content);
				}
			}

			dos.writeBytes(lineEnd);

			dos.writeBytes(towHyphens + boundary + lineEnd);

			dos.writeBytes(towHyphens + boundary + lineEnd);


			dos.writeBytes("Content-Disposition: form-data; name=\"uid\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + lineEnd);
			dos.writeBytes(lineEnd);

			dos.writeBytes(Login.getLoginId(context)+"");

			dos.writeBytes(lineEnd);
			dos.writeBytes(towHyphens + boundary + lineEnd);

			dos.writeBytes("Content-Disposition: form-data; name=ok" + ";filename="
					+ "ok.zip" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.write(bs);
			dos.writeBytes(lineEnd);

			dos.writeBytes(towHyphens + boundary + towHyphens + lineEnd);

			dos.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(dos != null){
					dos.close();
					dos = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bos.toByteArray();
	}

	/*
	 *显示进度对话框
	 */
	public void showProgressDialog(){
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		int id = R.layout.magshow_make_progress;

		view = inflater.inflate(id, null);

		// Not cancelable, so only the give-up agree button or the response callback closes it.
		diaProgress =  new AlertDialog.Builder(context).create();
		diaProgress.setCancelable(false);

		diaProgress.setOnKeyListener(onKeyListener); 
		diaProgress.show();
		// The content is replaced after show(), because AlertDialog installs its own layout when
		// first shown and would overwrite an earlier setContentView.
		diaProgress.getWindow().setContentView(view);
		ImageView img = (ImageView)view.findViewById(R.id.make_progress_img);
		ImageView img_close =(ImageView) view.findViewById(R.id.make_progress_img_close);
		TextView tv = (TextView)view.findViewById(R.id.make_progress_text);
		TextView tv_consuming = (TextView) view.findViewById(R.id.make_progress_text_consuming);
		tv.setText("上传中");
		tv_consuming.setText("上传相对耗时 请不要放弃");
		img.setImageResource(R.drawable.mag_make_progress);

		// The cast requires mag_make_progress to be an animation-list drawable; the give-up agree
		// button stops this animation.
		animationDrawable = (AnimationDrawable) img.getDrawable();
		animationDrawable.start();

		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGiveUpDialog(false);
			}
		});
	}

	/*
	 * 放弃上传对话框
	 */
	private void showGiveUpDialog(Boolean isfinished){
		// The flag is stored before the early return so that a reused dialog acts on the latest
		// value; both callers here pass false.
		this.isfinished = isfinished;
		// The dialog is built once and reused, so later calls only show it again.
		if(giveUpDialog != null){
			if(!giveUpDialog.isShowing()){
				giveUpDialog.show();
			}
			return;
		}

		// The Holo dialog theme needs API 11 or higher; older devices get the default dialog
		// theme.
		if (Build.VERSION.SDK_INT >= 11){
			giveUpDialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		} else {
			giveUpDialog = new Dialog(context);
		}

		View view ;
		LayoutInflater inflater = LayoutInflater.from(context);
		int id = R.layout.magshow_resite_photo;

		view = inflater.inflate(id, null);
		giveUpDialog.setContentView(view);
		giveUpDialog.setCanceledOnTouchOutside(true);
		giveUpDialog.setCancelable(true);
		TextView tipText = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
		TextView agree = (TextView) view.findViewById(R.id.agree_button);
		TextView refuse = (TextView) view.findViewById(R.id.no_button);
		tipText.setText(R.string.topic_upload_msg);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Giving up stops the animation, closes the progress dialog and marks the upload
				// canceled; the request already handed off keeps running, and only its result is
				// filtered by isCanceled.
				if(!UploadImgUtils.this.isfinished){
					animationDrawable.stop();
					diaProgress.dismiss();
					isCanceled = true;
				}
				else{
					((Activity)context).finish();
				}
				giveUpDialog.dismiss();
			}
		});

		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveUpDialog.dismiss();
			}
		});
		giveUpDialog.show();
	}

	/**
	 * Runs the picture saving, zipping and upload off the calling thread; uploadImage and its
	 * request setup therefore run on this background thread.
	 */
	class MyAsyncTask extends AsyncTask<Object , Object ,  Object>{

		@Override
		protected Object doInBackground(Object... params) {
			saveImg();
			MagshowXmlUtil.getInstance().generateTopicZip();
			byte[] bytes = MagshowXmlUtil.getInstance().getFile(2);
			uploadImage(bytes);
			return null;
		}
	}

	/**
	 * Clears MagshowXmlUtil's path, then saves each picture with its list index prefixed to the
	 * file name, so index 1 with path /sdcard/a/b.jpg gives 1b.jpg. Pictures that share a name
	 * therefore stay distinct. Returns this for chaining.
	 */
	public UploadImgUtils saveImg(){
		MagshowXmlUtil.getInstance().clearPath();
		ArrayList<String> list = topicBean.picList;
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i);
			String picname;
			picname = i+path.substring((path.lastIndexOf("/") + 1), path.length());
			MagshowXmlUtil.getInstance().saveTopicImg(picname, checkImgLength(path));
		}
		return this;
	}

	// Images larger than 500 KB are decoded through BitmapUtil instead of directly
	private Bitmap checkImgLength(String n_sImgPath){
		// A missing file also falls through to BitmapFactory.decodeFile. The cutoff is 500*1024 =
		// 512000 bytes, so a 600000-byte file goes to BitmapUtil.getTopicBitmap along with that
		// length.
		File fileImg = new File(n_sImgPath);
		if(fileImg.exists()){
			if(fileImg.length() > 500*1024){
				long allocationByteCount = fileImg.length();
				return BitmapUtil.getTopicBitmap(n_sImgPath,allocationByteCount);
			}else{
				return BitmapFactory.decodeFile(n_sImgPath);
			}
		}else{
			return BitmapFactory.decodeFile(n_sImgPath);
		}
	}


	/**
	 * Its lifecycle methods are empty and getHttpResult returns null, so it only records whether
	 * setCancel was called.
	 */
	public class TopicUploadCallback implements UploadCallback{

		private boolean isCancel = false;
		@Override
		public void onStart(long totalBytes) {

		}

		@Override
		public void onProgressUpdate(long current, long total) {

		}

		@Override
		public void onSucceed(Object data) {

		}

		@Override
		public void onFailed() {

		}

		@Override
		public boolean getCancel() {
			return isCancel;
		}

		@Override
		public void setCancel() {
			this.isCancel = true;
		}

		@Override
		public VivaHttpResponse getHttpResult(VivaHttpRequest request) {
			return null;
		}

	}
}
