/*
 * Lets screens pick or shoot a picture, crop it, compress it and upload it. Camera and crop
 * results go to one temp file under external storage, and chosen images arrive as an Intent Uri;
 * both are turned into a file Uri or, on Nougat and later, a FileProvider content Uri. compressPic
 * decodes with power-of-two sampling, rotates by EXIF, encodes PNG and then steps JPEG quality
 * down under a KB limit, and passes the bytes to the Context if it implements
 * onCompressCompletedListener. uploadPic posts byte arrays to a URL picked by upload type.
 * Blocking work runs on the RxJava io scheduler and callbacks run on the main thread. Aspect
 * ratio, required size and picture type are shared static state.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import viva.reader.R;
import viva.reader.bean.PhotoInfo;
import viva.reader.home.activity.CreateCalenderSignActivity;
import viva.reader.meta.Login;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.widget.ToastUtils;

/**
 * 选(拍)照片和裁剪相关工具类
 */
public class PicChooseUtil {
	/**拍照获取图片返回码*/
	public static final int SELECT_PIC_BY_TACK_PHOTO = 2001;
	/**相册获取图片返回码*/
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2002;

	/**
	 * 压缩后上传的类型:头像
	 */
	public static final int HEAD_PORTRAIT_UPLOAD_TYPE = 0;

	/**
	 * 压缩后上传的类型:背景
	 */
	public static final int BACKGROUND_UPLOAD_TYPE = 1;
	
	/**
	 * 压缩后上传的类型:编辑
	 */
	public static final int ARTICLE_EDIT_UPLOAD_TYPE = 2;
	/**
	 * 压缩后上传的类型:反馈
	 */
	public static final int FEEDBACK_INPUT = 3;
	
	/**
	 * 压缩后上传的类型:头像
	 */
	public static final int MIRACLE_HEAD_PORTRAIT_UPLOAD_TYPE = 4;
	/**
	 * 压缩后上传的类型:课程描述图片
	 */
	public static final int CLASS_RPODUCT_DESC_UPLOAD_TYPE = 5;

	/** 从本地获取头像(裁剪之前) */
	public static final int GET_HEAD_ICON_CODE = 0;
	/** 从相册获取背景(裁剪之前) */
	public static final int GET_BACKGROUND_FROM_ALBUM_CODE = 2;
	/** 从添加背景部分获取裁剪的头像 */
	public static final int GET_CROP_RESULT_CODE = 1003;

	/** 裁剪后获取头像 */
	public static final int CROP_HEAD_ICON_CODE = 1;
	/** 裁剪后获取背景 */
	public static final int CROP_BACKGROUND_CODE = 3;
	
	public static final int GET_PIC_RESULT_CODE = 1002;
	/**自定义控件拍照获取结果码*/
	public static final int FILE_CHOOSER_RESULT_CODE = 1001; 

	/** 裁剪图片的临时文件名 */
	private static final String PIC_TEMP_FILE = "pic_tmp.jpg";
	/** 裁剪之后图片的宽 */
	public static final int HEAD_ICON_OUTPUT_X = 150;
	/** 压缩时的最大允许宽度 **/
	public static final int BACKGROUND_WIDTH = 720;
	/** 压缩时的最大允许高度 **/
	public static final int BACKGROUND_HEIGTH = 366;
	/** decode图片时如果不进行限制图片,会出现OOM **/
	public static final int REQ_WIDTH_FOR_SAMPLE = 700;
	public static final int REQ_WIDTH_FOR_SMALL_PIC = 200;
	/**
	 * 背景图上传类型
	 */
	public static final String ARTICLE_COLLECTION_BACK_COVER_PIC = "assembleBack";
	/**
	 * 封面图上传类型
	 */
	public static final String ARTICLE_COLLECTION_COVER_PIC = "assembleCover";
	/**
	 * 目录图上传类型
	 */
	public static final String ARTICLE_COLLECTION_DIRECTORY_PIC = "assembleList";
	/**
	 * 日历圈上传类型
	 * */
	public static final String CALENDER_SIGN_PIC = "calenderSign";
	/**
	 * 头图上传类型
	 */
	public static final String ARTICLE_HEAD_PIC = "pageTop";
	/**
	 * 文章图片上传类型
	 */
	public static final String ARTICLE_PASSAGE_PIC = "pageTest";
	/**
	 * 其他图片上传类型
	 */
	public static final String ARTICLE_OTHER_PIC = "pageOther";
	/**
	 * ME_HEAD_ICON 拍照
	 */
	public static final int ME_CAPTURE_IMAGE = 2;
	/**
	 * ME_HEAD_ICON 裁剪
	 */
	public static final int ME_IMAGE_CROP = 3;
	/**
	 * 裁剪之后图片的宽
	 */
	public static final int ME_CAPTURE_SIZE = 300;

	/**
	 * Message.what tag that tipHandler checks; showTipMessage sets it, and the handler ignores
	 * messages with any other tag.
	 */
	private static final int FAILED_TOAST_MSG_WHAT = 0;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * first loads this class; showTipMessage posts to it, so the toast runs on that thread even
	 * when the caller is on another thread.
	 */
	private static Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FAILED_TOAST_MSG_WHAT) {
				// obj carries the text already resolved from the resource id, so the handler needs
				// no Context.
				String msgStr = (String) msg.obj;
				ToastUtils.instance().showTextToast(msgStr);
			}
		}
	};
	/**
	 * Default ratio is 1:1; each cropPic call overwrites both, so the getters report the ratio of
	 * the last crop started.
	 */
	private static int aspectX = 1;
	private static int aspectY = 1;
	/**
	 * reqWidth, reqHeight and picType start at 0 and null and are only stored and read through the
	 * accessors; the decode and compress methods take their sizes as parameters.
	 */
	private static int reqWidth;
	private static int reqHeight;
	private static String picType;

	public static void setAspectX(int aspectX) {
		PicChooseUtil.aspectX = aspectX;
	}

	public static int getAspectX() {
		return aspectX;
	}

	public static void setAspectY(int aspectY) {
		PicChooseUtil.aspectY = aspectY;
	}

	public static int getAspectY() {
		return aspectY;
	}

	public static void setPicType(String picType) {
		PicChooseUtil.picType = picType;
	}

	public static int getReqWidth() {
		return reqWidth;
	}

	public static void setReqWidth(int reqWidth) {
		PicChooseUtil.reqWidth = reqWidth;
	}

	public static int getReqHeight() {
		return reqHeight;
	}

	public static void setReqHeight(int reqHeight) {
		PicChooseUtil.reqHeight = reqHeight;
	}

	public static String getPicType() {
		return picType;
	}

	/**
	 * 裁剪图片
	 * 
	 * @param currentActivity
	 *            当前activity
	 * @param inputUri
	 *            输入图片的Uri
	 * @param x
	 *            x方向比例
	 * @param y
	 *            y方向比例
	 * @param outputX
	 *            输出图片的宽
	 * @param outputY
	 *            输出图片的高
	 * @param resultCode
	 *            startActivityForResult 的请求码
	 */
	public static void cropPic(Activity currentActivity, Uri inputUri, int x, int y, int outputX, int outputY,
			int resultCode) {
		// A null Uri makes this a no-op: no crop is started and the stored aspect ratio keeps its
		// old value.
		if (inputUri == null) {
			return; // 不进行处理
		}
		// return-data is false, so the cropped image is not returned in the result Intent; it is
		// written to the shared temp file given as EXTRA_OUTPUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The input may be a FileProvider content Uri from this class, so the cropper needs read
		// access to it and write access for its output.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);  //系统裁剪intent添加URI读写权限
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Same pic_tmp.jpg that getUriFromCameraOrCropResultIntent and
		// getPathFromCameraOrCropResultIntent read back, so each crop overwrites the previous temp
		// image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPicTempFile()));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", x);
		intent.putExtra("aspectY", y);
		// A zero in either size leaves output size to the cropper; e.g. (1, 1, 150, 150) asks for
		// 150x150, while (16, 9, 0, 0) fixes only the ratio.
		if (outputX != 0 && outputY != 0) { // 有输出尺寸限制
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("return-data", false);
		intent.putExtra("circleCrop", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		setAspectX(x);
		setAspectY(y);
		// ME模块通过父Activity启动裁剪
		if (currentActivity instanceof MeActivityMe) {
			currentActivity.getParent().startActivityForResult(intent, resultCode); 
		} else {
			currentActivity.startActivityForResult(intent, resultCode);  
		}
	}

	/**
	 * 将图片上传到服务器
	 * 
	 * @param ctx
	 *            上下文环境
	 * @param bitmapList
	 *            压缩好的图片byte[]的集合
	 * @param type
	 *            上传的类型
	 * @param upLoadFileCallBack
	 *            上传结果回调
	 * @param params
	 *            其它参数
	 */
	public static void uploadPic(final Context ctx, final List<byte[]> bitmapList, final int type,
			final UpLoadFileCallBack upLoadFileCallBack, final String... params) {
		
		// just("") is only a trigger, so the map body, which makes the blocking network call, runs
		// on the io scheduler.
		Observable.just("").map(new Function<String, JSONObject>() {
			@Override
			public JSONObject apply(@NonNull String s) throws Exception {
				HashMap<String, String> headerMap = new HashMap<String, String>();
				// The boundary ***** here is the same string getHeadOfBody writes between parts.
				headerMap.put("ENCTYPE", "multipart/form-data");
				headerMap.put("Content-Type",
						"multipart/form-data;boundary=" + "*****");
				// For course comments, params[0] must be a comma-separated string with at least
				// three fields: the first two build the URL path and the third goes to the upload
				// call. Only the first byte array is sent, e.g. "a,b,c" targets comment/a/b? with
				// c.
				if (type == CLASS_RPODUCT_DESC_UPLOAD_TYPE) { //上传课程评论图片
					if (params.length > 0 && (bitmapList != null && bitmapList.size() > 0)) {
						String info[] = params[0].split(",");
						String upLoadUrl = getUploadUrl(ctx, type, info);
						return HttpUtil.upLoadClassComment(upLoadUrl, bitmapList.get(0), headerMap, info[2], null, null);
					} else {
						return DataUtil.errorResult();
					}
				}

				// Other types pass null params; a type with no case in getUploadUrl gives a null
				// URL.
				String upLoadUrl = getUploadUrl(ctx, type, null);
				return HttpUtil.getUploadFile(ctx, upLoadUrl, bitmapList, headerMap, params);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<JSONObject>() {
					@Override
					public void onNext(@NonNull JSONObject jsonObject) {
						upLoadFileCallBack.UpLoadFileCallBack(jsonObject);
					}

					@Override
					public void onError(@NonNull Throwable e) {
						// Any exception thrown in the map, including a split with too few fields
						// or a failed request, ends here.
						upLoadFileCallBack.UploadFileFial();
					}

					@Override
					public void onComplete() {

					}

					@Override
					public void onSubscribe(@NonNull Disposable d) {

					}
				});
	}

	/**
	 * 获取上传所需的Url
	 */
	private static String getUploadUrl(Context ctx, int type, String[] params) {
		// Unknown types leave uploadUrl null. ARTICLE_EDIT_UPLOAD_TYPE and
		// MIRACLE_HEAD_PORTRAIT_UPLOAD_TYPE share the generic upload endpoint.
		String uploadUrl = null;
		switch (type) {
		case HEAD_PORTRAIT_UPLOAD_TYPE:
			uploadUrl = getHeadPortraitUploadUrl(ctx);
			break;
		case BACKGROUND_UPLOAD_TYPE:
			uploadUrl = getBackgroundUploadUrl(ctx);
			break;
		case ARTICLE_EDIT_UPLOAD_TYPE:
			uploadUrl = getPicUploadUrl(ctx);
			break;
		case MIRACLE_HEAD_PORTRAIT_UPLOAD_TYPE:
			uploadUrl = getPicUploadUrl(ctx);
			break;
		case FEEDBACK_INPUT:
			uploadUrl = getFeedBaclUrl(ctx);
			break;
		case CLASS_RPODUCT_DESC_UPLOAD_TYPE:
			uploadUrl = getClassProductDescUrl(ctx, params);
			break;
		}
		return uploadUrl;
	}

	/**
	 * 用户上传头像URL
	 */
	private static String getHeadPortraitUploadUrl(Context ctx) {
		StringBuilder buffer = new StringBuilder();
		// The path ends in '?', so the appended parameters become the query string; only this
		// avatar URL uses buildUpImamgeParams, and the other builders use buildPublicParams.
		buffer.append(HttpAddressUtil.instance().getHostUrl("changeheadicon.json?", false));
		buffer.append(DataUtil.buildUpImamgeParams(ctx, null, false));
		String uploadUrl = buffer.toString();
		buffer.setLength(0);
		return uploadUrl;
	}

	/**
	 * 用户更换背景URL
	 */
	private static String getBackgroundUploadUrl(Context ctx) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(HttpAddressUtil.instance().getHostUrl("community/changebackground.json?", false));
		buffer.append(DataUtil.buildPublicParams(ctx, null, false));
		String uploadUrl = buffer.toString();
		buffer.setLength(0);
		return uploadUrl;
	}
	
	/**
	 * 上传图片URL
	 */
	private static String getPicUploadUrl(Context ctx) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(HttpAddressUtil.instance().getHostUrl("upload.json?", false));
		buffer.append(DataUtil.buildPublicParams(ctx, null, false));
		String uploadUrl = buffer.toString();
		buffer.setLength(0);
		return uploadUrl;
	}
	
	/**
	 * 反馈输入内容上传服务器url
	 * @param ctx
	 * @return
	 */
	private static String getFeedBaclUrl(Context ctx){
		StringBuilder buffer=new StringBuilder();
		buffer.append(HttpAddressUtil.instance().getHostUrl("feedback.json?",false));
		buffer.append(DataUtil.buildPublicParams(ctx, null, false));
		String uploadUrl = buffer.toString();
		buffer.setLength(0);
		return uploadUrl;
	}
	/**
	 * 课程评论上传url
	 * @param ctx
	 * @param params
	 * @return
	 */
	private static String getClassProductDescUrl(Context ctx, String []params){
		StringBuilder  url = new StringBuilder();
		// params[0] and params[1] are read without checks; e.g. {"12", "34", ...} gives
		// comment/12/34? plus public params. The whole path is resolved against the course host
		// from getClasHostsUrl, not getHostUrl.
		url.append("comment/").append(params[0]).append("/").append(params[1]).append("?");
		url.append(DataUtil.buildPublicParams(ctx,null,false));
		return HttpAddressUtil.instance().getClasHostsUrl(url.toString());
	}

	/**
	 * 生成multipart请求体
	 */
	private static byte[] getHeadOfBody(Context context, List<byte[]> bitmapList) {
		// Writes a multipart/form-data body by hand: text parts for platform, channelno,
		// installversion and uid, then one part per image, and ends with the closing boundary
		// followed by "--".
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(bos);
			/**
			 * 公共参数
			 */
			// platform
			dos.writeBytes("--" + "*****" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"platform\"" + "\r\n");
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("android");
			dos.writeBytes("\r\n");
			// channelno
			dos.writeBytes("--" + "*****" + "\r\n");
			dos.writeBytes("--" + "*****" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + "\r\n");
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("12dddd");
			dos.writeBytes("\r\n");
			// installversion
			dos.writeBytes("--" + "*****" + "\r\n");
			dos.writeBytes("--" + "*****" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + "\r\n");
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("5.5");
			dos.writeBytes("\r\n");
			// uid
			dos.writeBytes("--" + "*****" + "\r\n");
			dos.writeBytes("--" + "*****" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"uid\"" + "\r\n");
			dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
			dos.writeBytes("\r\n");
			// The login id is concatenated with "" so that writeBytes gets a String.
			dos.writeBytes(Login.getLoginId(context) + "");
			dos.writeBytes("\r\n");
			/**
			 * 图片参数
			 */
			for (int i = 1; i <= bitmapList.size(); i++) {
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=img" + i + ";filename=img" + i + ".png"
						+ "\r\n");
				dos.writeBytes("\r\n");
				// Raw image bytes sit between the blank line and the trailing CRLF, with no
				// Content-Type line in the part.
				dos.write(bitmapList.get(i - 1));
				dos.writeBytes("\r\n");
			}
			dos.writeBytes("--" + "*****" + "--" + "\r\n");
			dos.flush();
		} catch (Exception e) {
			// A write failure is only logged; the caller still gets whatever bytes were written
			// before it.
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// ByteArrayOutputStream can still be read after the wrapping stream is closed.
		return bos.toByteArray();
	}

	/**
	 * 显示Toast提示（控件）
	 */
	public static void showTipMessage(Context context, int textResId) {
		// 显示操作失败的Toast
		String message = context.getResources().getString(textResId);
		// The string is resolved on the calling thread; the toast appears when tipHandler's Looper
		// handles the message.
		Message handlerMessage = Message.obtain();
		handlerMessage.what = FAILED_TOAST_MSG_WHAT;
		handlerMessage.obj = message;
		tipHandler.sendMessage(handlerMessage);
	}

	/**
	 * 获取裁剪图片的临时文件
	 */
	public static File getPicTempFile() {
		// Only the folder is created here; the returned File itself may not exist yet.
		File dir = new File(Environment.getExternalStorageDirectory(), "viva5");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, PIC_TEMP_FILE);
	}

	/**
	 * 删除裁剪图片的缓存文件
	 */
	public static void deletePicTempFile() {
		// Unlike getPicTempFile this never creates the folder; a missing file is a no-op.
		File dir = new File(Environment.getExternalStorageDirectory(), "viva5");
		File temp = new File(dir, PIC_TEMP_FILE);
		if (temp.exists()) {
			temp.delete();
		}
	}

	/**
	 * 计算图片的缩放值
	 * 
	 * @param options
	 * @param reqWidth
	 *            目标的宽度
	 * @param reqHeight
	 *            目标的高度
	 * @return int
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		// outWidth and outHeight must already be filled by an inJustDecodeBounds pass.
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Samples only when both sides exceed the target. E.g. 4000x3000 toward 700x700: halves
		// are 2000x1500, the loop goes 1 to 2 (1000, 750 both at least 700) to 4 (500 fails) and
		// stops at 4, so the decode is 1000x750. A 3000x500 image keeps 1.
		if (width > reqWidth && height > reqHeight) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// inSampleSize取2的幂次方，直到缩放后的一半宽高小于目标宽高
			while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 按目标宽高采样解码Uri对应的图片
	 * 
	 * @param mContext
	 * @param uri
	 * @param maxWidth
	 * @param maxHeigth
	 * @return Bitmap
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context mContext, Uri uri, int maxWidth, int maxHeigth) {
		// A zero target size returns null without opening the Uri.
		if (maxWidth == 0 || maxHeigth == 0) {
			VivaLog.w("TAG", "大概是忘记设置目标宽高了吧！");
			return null;
		}
		if (uri == null) {
			return null;
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds pass returns no bitmap, only dimensions; the Uri is opened again for the
			// real decode because the first stream has been read.
			BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri), null, options);

			VivaLog.w("TAG", "width:" + maxWidth);
			VivaLog.w("TAG", "height:" + maxHeigth);
			// Calculate inSampleSize计算缩放比率
			options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeigth);
			VivaLog.w("TAG", "inSampleSize:" + options.inSampleSize);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap; // 缩放由inSampleSize在解码时完成
	}

	/**
	 * 通过返回的意图中获取裁剪之前文件的绝对路径
	 *
	 * @param data
	 *            选择或者拍照返回的Intent
	 * @return 选取或拍摄图片的文件系统绝对路径
	 */
	public static String getPathFromChoosePicResultIntent(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			// No data Uri is treated as a camera result: the temp file path is returned whether or
			// not the file exists.
			return Environment.getExternalStorageDirectory() + File.separator + "viva5" + File.separator + PIC_TEMP_FILE;
		}else {
			String path = null;
			if (data != null) {
				path = FileUtil.getPath(context, data.getData());
			}
			return path;
		}
	}
	/**
	 * 获取拍照或裁剪后临时文件的绝对路径
	 *
	 * @return 临时文件的绝对路径
	 */
	public static String getPathFromCameraOrCropResultIntent() {
		// Same path as getPicTempFile, built as a string, and the folder is not created.
		return Environment.getExternalStorageDirectory() + File.separator + "viva5" + File.separator + PIC_TEMP_FILE;
	}

	/**
	 * 处理选取图片后的返回结果，获取图片的Uri；没有返回数据时使用临时文件
	 * 
	 * @param context
	 *            上下文环境
	 * @param data
	 *            选择图片返回的Intent
	 * @return 图片的Uri，文件不存在或格式不支持时为null
	 */
	public static Uri getUriFromChoosePicResultIntent(Context context, Intent data) {
		Uri uri = null;
		// Camera case: the result comes from the temp file only, so a missing temp file gives
		// null.
		if (data == null || data.getData() == null) {
			File temp = PicChooseUtil.getPicTempFile();
			if (temp.exists()) {
				if (AppUtil.hasNougat()) {
					uri = FileProvider.getUriForFile(context, "viva.reader.fileprovider", temp);
				} else {
					uri = Uri.fromFile(temp);
				}
			}
		}else if (data != null) {
			String path = FileUtil.getPath(context, data.getData());
			File file = new File(path);
			if(!file.exists()){
				return null;
			}
			// Checks the file's first bytes, not its extension. A file that doesn't match the
			// JPEG, PNG or GIF headers is refused: the article screen's upload is ended and a
			// toast is shown.
			if (!isFileTypeSuitable(file)) {
			    if (context instanceof CreateArticleActivity) {
			        ((CreateArticleActivity)context).upLoadOver();
                }
                Toast.makeText(context, context.getResources().getString(R.string.just_support_jpg_png_gif), Toast.LENGTH_SHORT).show();
                return null;
            }
			if(AppUtil.hasNougat()){
				uri= FileProvider.getUriForFile(context,"viva.reader.fileprovider",file);
			}else {
				uri= Uri.fromFile(file);
			}
		}
		return uri;
	}

	private static boolean isFileTypeSuitable(File file) {
		String suffix = getFileHeader(file);
        // getFileHeader can return "" or null; both fail every equals check, so short or
        // unreadable files count as unsuitable.
        if (JPEG_FILE_HEAD.equals(suffix) || PNG_FILE_HEAD.equals(suffix) || GIF_FILE_HEAD.equals(suffix)) {
            return true;
        }
        return false;
    }
    /**
     * Uppercase hex of three bytes, the form bytesToHexString produces, so the comparison is
     * exact.
     */
    private static final String JPEG_FILE_HEAD   = "FFD8FF";
    private static final String PNG_FILE_HEAD    = "89504E";
    private static final String GIF_FILE_HEAD    = "474946";    
	/**
	 * 
	 * 读取文件前3个字节并转成16进制字符串
	 */
	private static String getFileHeader(File file) {
		// Files shorter than four bytes are refused before opening, even though only three bytes
		// are read.
		if(!file.exists() || file.length()<4){
			return "";
		}
		FileInputStream is = null;
		// 读取文件的byte[]
		byte[] b = new byte[3];
		// 读取文件前3个byte并转成16进制字符串
		try {
			is = new FileInputStream(file);
			is.read(b, 0, b.length);
			return bytesToHexString(b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a caught exception.
		return null;
	}

	private static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking turns a signed byte such as -1 into 255, so toHexString gives "FF" and not
			// "FFFFFFFF".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v).toUpperCase();
			// Values under 16 get a leading zero, so each byte is two chars; e.g. 10 gives "0A".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/*获取相机拍照图片的Uri*/
	public static Uri getUriFromCameraOrCropResultIntent(Context context){
		// The file that camera and crop write to; null when nothing has been written there.
		File temp = PicChooseUtil.getPicTempFile();
		if (temp.exists()) {
			if (AppUtil.hasNougat()) {
				return FileProvider.getUriForFile(context, "viva.reader.fileprovider", temp);
			} else {
				return Uri.fromFile(temp);
			}
		}
		return null;
	}

	/*获取从相册获取图片的Uri*/
	public static Uri getUriFromAlbumResultIntent(Context context,Intent data){
		// Unlike getUriFromChoosePicResultIntent there is no file-type check and no temp-file
		// fallback; a null Intent gives null.
		if(data==null) return null;
		String path=FileUtil.getPath(context,data.getData());
		File file=new File(path);
		if(!file.exists()){return null;}
		if(AppUtil.hasNougat()){
			return FileProvider.getUriForFile(context,"viva.reader.fileprovider",file);
		}
		return Uri.fromFile(file);
	}
	/**
	 * 上传图片给服务器后的回调接口
	 */
	public interface UpLoadFileCallBack {
		/**
		 * UploadFileFial runs on Rx errors; UpLoadFileCallBack can still get
		 * DataUtil.errorResult() for a course upload with missing input.
		 */
		public void UploadFileFial();
		public void UpLoadFileCallBack(JSONObject result);
	}

	/**
	 * 编辑文章压缩图片loading显示使用
	 */
	public interface OnHideLoadingListener{
		public void hideLoading();
	}

	/**
	 * 接收Url的回调接口
	 */
	public interface OnReceiveUrlListener {
		public void onReceiveUrl(String url);
	}

	/**
	 * 拍照和相册获取到的图片压缩成功后之后的接口
	 */
	public interface onCompressCompletedListener {
		/**
		 * uploadType is passed through from compressPic; bitmapList is null when the multi-image
		 * overload fails.
		 */
		public void onCompressCompleted(List<byte[]> bitmapList, int uploadType);
	}

	/***
	 * 获取照片的旋转角度
	 * @param filePath
	 * @return
	 */
	private static int getBitmapDegree(String filePath) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(filePath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to angles; flipped or transposed orientations, a
			// missing tag and an unreadable file all stay 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}


	/***
	 * 将图片按照旋转角度扭正
	 * @param bitmap
	 * @param degress
	 * @return
	 */
	private static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degress) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degress);
		Bitmap rotateBitmap = null;
		try {
			// filter true smooths the rotated pixels; with 0 degrees createBitmap may return the
			// same instance, which the identity check below keeps from being recycled.
			rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError error){
			// 内存不足时使用原图
		}
		// On OutOfMemoryError the unrotated bitmap is returned.
		if (rotateBitmap == null) {
			rotateBitmap = bitmap;
		}
		// The source is recycled only when a new bitmap replaced it, so callers must use the
		// returned bitmap.
		if (bitmap != null && bitmap != rotateBitmap) {
			bitmap.recycle();
		}
		return rotateBitmap;
	}

	/** Hides the loading indicator of the screen that asked for the compression. */
	private static void hideLoading(Context context){
		// Only these three screens are handled; any other Context is left as it is.
		if (context instanceof CreateArticleActivity){
			((CreateArticleActivity)context).getRecordSetEditTextPaeFragemnt().hideLoading();
		}else if(context instanceof RecordSetActivity){
			((RecordSetActivity)context).getRecordSetEditTextPaeFragemnt().hideLoading();
		}else if(context instanceof CreateCalenderSignActivity){
			((CreateCalenderSignActivity)context).hiddenLoading();
		}
	}

	/**
	 * 本地图片压缩
	 * @param context
	 * @param uri
	 * @param path
	 * @param isLimit
	 * @param maxSize 压缩后的最大大小(KB)
	 * @param uploadType
	 * @param reqWidth
	 * @param reqHeight
	 */
	public static void compressPic(final Context context,final Uri uri,final String path,final boolean isLimit,final int maxSize,final int uploadType,final int reqWidth,final int reqHeight){
		// A null Uri hides the loading indicator at once and never calls onCompressCompleted.
		if(uri == null){
            hideLoading(context);
            return;
        }

		Observable.just("").map(new Function<String, byte[]>() {
			@Override
			public byte[] apply(@NonNull String s) throws Exception {
				byte [] byteArr = null;
				// The decode reads the Uri but the EXIF angle comes from path, so both must refer
				// to the same image.
				Bitmap bitmap = decodeSampledBitmapFromUri(context,uri,reqWidth,reqHeight);
				int degress = getBitmapDegree(path);
				bitmap = rotateBitmapByDegree(bitmap, degress);
				if (bitmap != null) {
					// 质量压缩到一定的程度
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int options = 100;
					// The first pass is PNG; when isLimit is false these PNG bytes are the result
					// whatever their size.
					bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
					if(isLimit){
						while (true) {
							// Above the limit, the image is re-encoded as JPEG at 100, 96, 92 and
							// so on until the whole-KB count is at most maxSize. E.g. maxSize 200
							// with 250 KB at 100 tries 96 next, and 200 KB plus 1023 bytes still
							// counts as 200. After one retry the bytes are JPEG.
							if (baos.toByteArray().length / 1024 > maxSize) {
								baos.reset();
								bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
								options -= 4;
							} else {
								break;
							}
						}
					}
					byteArr = baos.toByteArray();
				} else {
					// RxJava 2 does not accept a null map result, so this path ends in onError and
					// hideLoading, not onNext.
					byteArr = null;
				}
				return byteArr;
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<byte[]>() {

			@Override
			public void onSubscribe(@NonNull Disposable d) {

			}

			@Override
			public void onNext(@NonNull byte[] bytes) {
				// The result reaches only a context that implements onCompressCompletedListener,
				// and it arrives as a single-element list. Errors in the single-image overload
				// hide the caller's loading indicator instead.
				if(context instanceof onCompressCompletedListener){
					List<byte[]> bitmapList = new ArrayList<byte[]>();
					bitmapList.add(bytes);
					((onCompressCompletedListener) context).onCompressCompleted(bitmapList, uploadType);
				}
			}

			@Override
			public void onError(@NonNull Throwable e) {
				hideLoading(context);
			}

			@Override
			public void onComplete() {

			}
		});
	}
	/**
	 * 本地图片压缩（反馈中用的）
	 * @param context
	 * @param uploadType 上传类型
	 * @param infos 要压缩的图片信息
	 */
	public static void compressPic(final Context context, final  int uploadType, final ArrayList<PhotoInfo> infos) {
		Observable.just("").map(new Function<String, ArrayList<byte[]>>() {
			@Override
			public ArrayList<byte[]> apply(@NonNull String s) throws Exception {
				ArrayList<byte []> byteArrs = new ArrayList<>();
				// Null entries and paths that fail to decode are skipped, so the list can be
				// shorter than infos and indexes need not line up.
				for (int i = 0; i < infos.size(); i++) {
					byte[] bytes = null;
					PhotoInfo info = infos.get(i);
					if (info == null) {
						continue;
					}
					String path = info.getPath_absolute();
					Bitmap  bitmap = getBitmap(path);
					if (bitmap != null) {
						// 质量压缩到一定的程度
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int options = 100;
						bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
						// isYT raises the limit from 512 KB to 1024 KB; the check uses >=, so
						// exactly 512 KB is still re-encoded, unlike the > in the single-image
						// overload.
						int size = info.isYT ? 1024 : 512;
						while (true) {
							if (baos.toByteArray().length / 1024 >= size) {
								baos.reset();
								bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
								options -= 4;
							} else {
								break;
							}
						}
						bytes = baos.toByteArray();
						byteArrs.add(bytes);
						// The bitmap is recycled once its encoded bytes are in the list.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				return byteArrs;
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<byte []>>() {

			@Override
			public void onSubscribe(@NonNull Disposable d) {

			}

			@Override
			public void onNext(@NonNull ArrayList<byte []> byteArrs) {
				if(context instanceof onCompressCompletedListener){
					((onCompressCompletedListener) context).onCompressCompleted(byteArrs, uploadType);
				}
			}

			@Override
			public void onError(@NonNull Throwable e) {
				// On failure the listener is still called, with a null list, instead of hiding
				// loading.
				if(context instanceof onCompressCompletedListener){
					((onCompressCompletedListener) context).onCompressCompleted(null, uploadType);
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}

    /**
     * 压缩图片对像
     *
     * @param path
     * @return
     */
    public static Bitmap getBitmap(String path) {

        BitmapFactory.Options opts = null;
        Bitmap bitmap = null;
        try {
            // 先只读取图片尺寸，不读进内存
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Bounds-only pass: bitmap stays null and only outWidth and outHeight are set.
            bitmap = BitmapFactory.decodeFile(path, opts);
            // 按取样值进行图片缩放开始
            int sampleSize = calculateInSampleSize(opts, REQ_WIDTH_FOR_SAMPLE, REQ_WIDTH_FOR_SAMPLE);
            // 真正加载图片
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(path, opts);
            return bitmap;
        } catch (Exception e2) {
            // Exceptions give null; Errors such as OutOfMemoryError are not caught here and reach
            // the Rx onError of the caller.
            e2.printStackTrace();
            return null;
        } finally {
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

    }
}
