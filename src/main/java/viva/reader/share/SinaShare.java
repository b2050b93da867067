/*
 * Sends share content to Sina Weibo through its SDK and reports the result as toasts. The
 * constructor creates and registers the share API, loads the saved OAuth token and hands the
 * launching intent to handleWeiboResponse, so a reply intent from Weibo reaches onResponse on this
 * object. share() picks a route: with the Weibo app installed, picture shares go out as one image
 * message and other shares as a multi-message or plain text, depending on the app's reported API
 * level. Without the app, a multi-message is sent together with auth info and the stored token.
 * The multi-message routes take their thumbnail from a local file, a downloaded URL or a bundled
 * default icon, scaled to 90 by 90.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.widget.ToastUtils;

public class SinaShare implements IWeiboHandler.Response{

	/**
	 * Every sendRequest call casts this to Activity, so callers must pass an Activity.
	 */
	Context context;
	ShareModel shareModel;
	private IWeiboShareAPI shareApi = null;
	/**
	 * Read once in the constructor and only used by the no-app route; a token saved later by that
	 * route's onComplete goes to storage, not into this field.
	 */
	public Oauth2AccessToken mToken;
	
	public SinaShare(ShareModel shareModel, Context context, Intent intent){
		this.shareModel = shareModel;
		this.context = context;
		shareApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_SINA_APP_KEY");
		mToken = AccessTokenKeeper.readAccessToken(context);
		shareApi.registerApp();
		// When the intent carries a reply from Weibo, the SDK calls onResponse on this object.
		shareApi.handleWeiboResponse(intent, this);
	}
	
	/**
	 * closeAdWindow runs after every branch, including the exception path, and right after a
	 * request is handed off, not when Weibo answers.
	 */
	public void share(){
			if(shareApi.isWeiboAppInstalled()){
				try {
					shareApi.registerApp();
					if(shareApi.isWeiboAppSupportAPI()){
						if(shareModel.getShareType() == ShareModel.SHARE_TYPE_PICTURE){
							shareImageMessage();
						}else{
							// The reported level decides between a text-plus-image multi-message
							// and plain text, for example 10350 leads to shareTextMessage and
							// 10351 to shareMultiMessage.
							int supportApi = shareApi.getWeiboAppSupportAPI();
							ShareMenuFragment.mHandler.sendEmptyMessage(1);
							if(supportApi >= 10351){
								shareMultiMessage();
							}else{
								shareTextMessage();
							}
						}
					}
					else{
						ToastUtils.instance().showTextToast(context, R.string.weibo_not_support_api_hint, Toast.LENGTH_SHORT);
					}
				} catch (WeiboShareException e) {
					e.printStackTrace();
				}
			}else{
				// No installed app, so the request goes out with auth info and the stored token
				// instead.
				sendAuthorizedMultiMessage();
			}
			GetAd.instance().closeAdWindow();
	}
	
	/**
	 * The text object is set first, and when picPath is non-empty the image object replaces it as
	 * mediaObject, so the message carries one of the two.
	 */
	private void sendAuthorizedMultiMessage() {
	      // 1. 初始化微博的分享消息
	      WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	      
	      TextObject textObject = new TextObject();
	      textObject.text = shareModel.title + " " + shareModel.link;
	      weiboMessage.mediaObject = textObject;
	      
	      if(!TextUtils.isEmpty(shareModel.picPath)){
		      Bitmap bitmap = BitmapFactory.decodeFile(shareModel.picPath);
		      // 2. 初始化图片
		      ImageObject imageObject = new ImageObject();
		      imageObject.setImageObject(bitmap);
		      weiboMessage.mediaObject = imageObject;
	      }
	      
	      // 用transaction唯一标识一个请求
	      SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	      request.transaction = String.valueOf(System.currentTimeMillis());
	      request.multiMessage = weiboMessage;

	      // 3. 发送请求消息到微博，唤起微博分享界面
	      AuthInfo authInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "http://www.sina.com",
	              "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	      // onComplete parses the returned bundle into a new token and saves it, so the next
	      // SinaShare reads it in its constructor; exceptions and cancels are ignored.
	      shareApi.sendRequest((Activity) context, request, authInfo, mToken.getToken(), new WeiboAuthListener() {
	          
	     @Override
	     public void onWeiboException( WeiboException exception ) {
	     }
	         
	     @Override
	     public void onComplete( Bundle bundle ) {
	         Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
	         AccessTokenKeeper.writeAccessToken((Activity) context, newToken);
	     }
	         
	     @Override
	     public void onCancel() {
	     }
	      });
	}
	
	/**
	 * With a local path that decodes, a 90 by 90 thumbnail is attached and sent. If it fails to
	 * decode, the text goes alone when there is no image URL, or the image is downloaded when
	 * there is one. With no local path, a URL leads to a download and no URL leads to the bundled
	 * default icon. Each source bitmap is recycled once its scaled copy exists.
	 */
	private void shareMultiMessage(){
		if(!TextUtils.isEmpty(shareModel.picPath)){
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			
			TextObject textObject = new TextObject();
			textObject.text = shareModel.title + " " + shareModel.link;
			weiboMessage.mediaObject = textObject;
			
			ImageObject imageObject = new ImageObject();
			// The image carries the content as its description while the text object carries title
			// and link.
			imageObject.description = shareModel.getContent();
			Bitmap bitmap = BitmapFactory.decodeFile(shareModel.picPath);
			if(bitmap != null){
				Bitmap saveBit = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
				bitmap.recycle();
				if(saveBit != null){
					imageObject.setImageObject(saveBit);
					weiboMessage.imageObject = imageObject;
					sendMultiMessage(weiboMessage);
				}
			}else{
				if(TextUtils.isEmpty(shareModel.imageUrl)){
					sendMultiMessage(weiboMessage);
				}else{
					Log.d("WX-INFO", "xxxxxxxx==2");
					downloadImageThenShare();
				}
			}
		}else{
			if(!TextUtils.isEmpty(shareModel.imageUrl)){
				downloadImageThenShare();
			}else{
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				
				TextObject textObject = new TextObject();
				textObject.text = shareModel.title + " " + shareModel.link;
				weiboMessage.mediaObject = textObject;
				
				ImageObject imageObject = new ImageObject();
				imageObject.description = shareModel.getContent();
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_icon);
				Bitmap saveBit = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
				bitmap.recycle();
				if(saveBit != null){
					imageObject.setImageObject(saveBit);
					weiboMessage.imageObject = imageObject;
				}
				sendMultiMessage(weiboMessage);
			}
		}
	}
	
	/**
	 * loadImageSync runs on the worker thread and the message is built in onPostExecute on the UI
	 * thread. A null download falls back to the default icon, and a message is sent in every case.
	 */
	private void downloadImageThenShare(){
		AppUtil.startTask(new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				return ImageLoader.getInstance().loadImageSync(shareModel.imageUrl);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				
				TextObject textObject = new TextObject();
				textObject.text = shareModel.title + " " + shareModel.link;
				weiboMessage.mediaObject = textObject;
				
				ImageObject imageObject = new ImageObject();
				imageObject.description = shareModel.getContent();
				Bitmap saveBit = null;
				if(result != null){
					saveBit = Bitmap.createScaledBitmap(result, 90, 90, true);
					result.recycle();
				}else{
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_icon);
					saveBit = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
					bitmap.recycle();
				}
				if(saveBit != null){
					imageObject.setImageObject(saveBit);
					weiboMessage.imageObject = imageObject;
				}
				sendMultiMessage(weiboMessage);
			}
		}, new Void[0]);
	}
	
	/**
	 * Sends without auth info, so it is only reached from routes where the Weibo app is installed.
	 */
	final void sendMultiMessage(WeiboMultiMessage weiboMessage){
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		shareApi.sendRequest((Activity)context, request);
	}
	
	/**
	 * The decoded bitmap is sent at full size with a fixed description. A missing path shows a
	 * toast, while a file that fails to decode sends nothing and shows nothing.
	 */
	private void shareImageMessage(){
		if(!TextUtils.isEmpty(shareModel.picPath)){
			Bitmap bitmap = BitmapFactory.decodeFile(shareModel.picPath);
			if(bitmap != null){
				// 1. 初始化微博的分享消息
			      WeiboMessage weiboMessage = new WeiboMessage();
			      ImageObject imageObject = new ImageObject();
			      // 用transaction唯一标识一个请求
			      SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			      imageObject.description = "VIVA图片分享";
			      imageObject.setImageObject(bitmap);
			      weiboMessage.mediaObject = imageObject;
			      // 初始化从第三方到微博的消息请求
			      request.transaction = String.valueOf(System.currentTimeMillis());
			      request.message = weiboMessage;
			      // 3. 发送请求消息到微博，唤起微博分享界面
			      shareApi.sendRequest((Activity)context, request);
			}
		}else{
			ToastUtils.instance().showTextToast(context, "picture path error", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Used when the installed app reports a level below the multi-message threshold.
	 */
	private void shareTextMessage(){
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();
		textObject.text = shareModel.title + " " + shareModel.link;
		weiboMessage.mediaObject = textObject;
		
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		
		shareApi.sendRequest((Activity)context, request);
	}

	/**
	 * Only OK, cancel and fail codes produce a toast; any other code is ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			ToastUtils.instance().shareSuccess();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			ToastUtils.instance().shareCancel();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			ToastUtils.instance().shareFail();
			break;
		}
	}
}
