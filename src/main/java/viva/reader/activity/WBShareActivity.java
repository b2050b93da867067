/*
 * Shares a ShareModel to Weibo. invoke keeps the caller's context and starts this activity with
 * the model as a serializable extra. onCreate either shares at once on a fresh launch or treats
 * the intent as a Weibo response when the activity is recreated. share picks a route: without a
 * Weibo client it uses shareWithInterface, which sends an authorized multi-message request; with a
 * client it sends an image, a multi-message or a text-only single message, chosen by share type
 * and client API level. Authorized sends report back through listeners, and client replies come
 * back through onNewIntent into onResponse; both toast, report the share and finish.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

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
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.ShareModel;
import viva.reader.network.HttpHelper;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

/*
 * 微博分享界面
 *
 * */
public class WBShareActivity extends BaseFragmentActivity implements IWeiboHandler.Response {
	private static final String TAG = "WBShareActivity";
	/**
	 * Static, so it holds the context from the most recent invoke call and is shared by every
	 * instance.
	 */
	private static Context mContent = null;
	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Read from the intent in onCreate; every send path builds its text from title and link and
	 * reports the share using id, type and tag id.
	 */
	private ShareModel mShareModel;
	/**
	 * Loaded in onCreate before any share starts, because each authorized send passes its token
	 * string.
	 */
	private Oauth2AccessToken mToken;
	
	/**
	 * The context is stored before the intent is built. A null model makes the started activity
	 * finish at once in onCreate.
	 */
	public static void invoke(Context context,ShareModel shareModel){
		mContent = context;
		Intent intent = new Intent(mContent, WBShareActivity.class);
		intent.putExtra("shareModel", shareModel);
		mContent.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra leaves the model null, and the activity closes before any Weibo API is
		// created.
		mShareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
		if(mShareModel == null){
			finish();
			return;
		}
		// The API is created and registered on every create, including recreation, because the
		// response handling below and onNewIntent both depend on it.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConfig.SINA_APP_KEY);
		mWeiboShareAPI.registerApp();
		// Only a recreated activity handles the incoming intent as a Weibo response here; only a
		// fresh launch goes on to share, and later responses arrive through onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// The token is read after response handling but before share(), so the send paths see the
		// stored value.
		mToken = AccessTokenKeeper.readAccessToken(this);
		if (savedInstanceState == null) {
			share();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replies from the Weibo client arrive as new intents to this instance; the SDK decodes
		// them and calls onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity result, whatever its request or result code, ends the share screen.
		finish();
	}
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void share() {
		// 未安装微博客户端时通过授权接口分享
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			// This route returns early, so the ad window is closed here as well as after the
			// client route below.
			shareWithInterface();
			GetAd.instance().closeAdWindow();
			return;
		}else{
			try {
				// 注册第三方应用到微博客户端
				mWeiboShareAPI.registerApp();
				// If the client lacks API support, only a hint toast is shown and the activity
				// stays open.
				if (mWeiboShareAPI.isWeiboAppSupportAPI() && mShareModel!=null) {
					// 分享类型 2、3 为图片分享
					if(mShareModel.getShareType() == 2 || mShareModel.getShareType() == 3){
						sendImage();
					}else{
						// Types other than 2 and 3 depend on the client's reported API level:
						// 10351 or higher gets a text-plus-image multi-message, and lower levels
						// get a text-only single message.
						int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
						// Posts message 1 to the share menu's static handler before any non-image
						// share is sent.
						ShareMenuFragment.mHandler.sendEmptyMessage(1);
						if (supportApi >= 10351) {
							sendMultiMessage();
						} else {
							sendSingleMessage();
						}
					}
				} else {
					ToastUtils.instance().showTextToast(R.string.weibo_not_support_api_hint);
				}
			} catch (WeiboShareException e) {
				// The exception is only printed; the ad window is still closed below and the
				// activity stays open.
				e.printStackTrace();
			}
		}
		GetAd.instance().closeAdWindow();
	}
	
	/**
	 * 未安装微博客户端时，带授权信息发送分享请求。
	 */
	private void shareWithInterface() {
		
		if(mShareModel == null){
			return;
		}
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		
		TextObject textObject = new TextObject();
		// The text is the title, a space and the link; a null title or link appears as the string
		// null.
		String allShareStr =  mShareModel.title+ ' '+mShareModel.link;
		textObject.text = allShareStr;
		 weiboMessage.textObject = textObject;

		// Image sources are tried in this order: a local picPath; a cached picture looked up by id
		// for type 4 or 18; a remote imageUrl, which is handed to shareUrl to build and send its
		// own message; and finally a default image cached under the key shareimg1.
		if (!TextUtils.isEmpty(mShareModel.picPath)) {
			Bitmap imageBitmap = BitmapFactory.decodeFile(mShareModel.picPath);
			ImageObject image = new ImageObject();
			image.setImageObject(imageBitmap);
			image.description = mShareModel.getContent();
			weiboMessage.mediaObject = image;
		} else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(4))){
		    ImageObject image = new ImageObject();
			String url = CommonUtils.getViodePic(mShareModel.getId());
			Bitmap bmpPicTemp = BitmapFactory.decodeFile(url);
			image.setImageObject(bmpPicTemp);
	        image.description = mShareModel.getContent();
	        weiboMessage.mediaObject = image;
		} else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))) {
			ImageObject image = new ImageObject();
			String url = CommonUtils.getViodePic(mShareModel.getId());
			Bitmap bmpPicTemp = BitmapFactory.decodeFile(url);
			image.setImageObject(bmpPicTemp);
			image.description = mShareModel.getContent();
			weiboMessage.mediaObject = image;
		} else if (!TextUtils.isEmpty(mShareModel.imageUrl)){
			shareUrl();
			return;
		} else {
			// If the default image is not cached, GlideUtil is asked to store the drawable under
			// shareimg1. The path is then looked up again instead of reusing filepath, so a file
			// written by that call can be found.
			String filepath = CommonUtils.getViodePic("shareimg1");
			if(StringUtil.isEmpty(filepath)){
				GlideUtil.loadLocalShareImg(this, R.drawable.share_default_launcher, "shareimg1");
			}
	        ImageObject image = new ImageObject();
	        Bitmap bmpPicTemp =BitmapFactory.decodeFile(CommonUtils.getViodePic("shareimg1"));
	        image.setImageObject(bmpPicTemp);
	        image.description = mShareModel.getContent();
	        weiboMessage.mediaObject = image;
		}
		
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(WBShareActivity.this, AppConfig.SINA_APP_KEY, "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Each of the three listener outcomes shows a toast and finishes. Only on success is the
		// token parsed from the returned bundle saved, and the share is reported only when both id
		// and type are non-empty.
		mWeiboShareAPI.sendRequest(this, request, authInfo, mToken.getToken(), new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				ToastUtils.instance().shareFail();
				finish();
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(WBShareActivity.this, newToken);
				ToastUtils.instance().shareSuccess();
				if( !TextUtils.isEmpty(mShareModel.getId()) && !TextUtils.isEmpty(mShareModel.getType())){
				    HttpHelper httpHelper = new HttpHelper();
				    httpHelper.reportShare(mShareModel.getId(), mShareModel.getType(), mShareModel.getTagId(),mShareModel.completeType);
				}
				finish();
			}

			@Override
			public void onCancel() {
				ToastUtils.instance().shareCancel();
				finish();
			}
		});
	}
	
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();

		String allShareStr =  mShareModel.title+' '+mShareModel.link;
		textObject.text = allShareStr;
		weiboMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		// Branch order: picPath set (where an imageUrl as well hands off to shareUrl, and
		// otherwise the default icon is attached rather than the picPath file); then imageUrl
		// alone; then types 4 and 18 from the cache; then the default icon.
		if(!TextUtils.isEmpty(mShareModel.picPath)){
			imageObject.description = mShareModel.getContent();
			if(!TextUtils.isEmpty(mShareModel.imageUrl)){
				VivaLog.d("WX-INFO", "xxxxxxxx==2");
				shareUrl();
				return;
			}else{
			    imageObject.description = mShareModel.getContent();
				// The full-size icon is recycled right after scaling because only the 90 by 90
				// copy is attached.
				Bitmap bmp_cover = BitmapFactory.decodeResource(WBShareActivity.this.getResources(), R.drawable.share_default_icon);
				Bitmap thumbBmp_cover = Bitmap.createScaledBitmap(bmp_cover, 90, 90, true);
				bmp_cover.recycle();
				if (thumbBmp_cover != null) {
					imageObject.setImageObject(thumbBmp_cover);
					weiboMessage.imageObject = imageObject;
				}
        	    sendSina(weiboMessage);
			}
		}else if (!TextUtils.isEmpty(mShareModel.imageUrl)){
			shareUrl();
			return;
		}else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(4))){
			String url = CommonUtils.getViodePic(mShareModel.getId());
			Bitmap bmpPicTemp = BitmapFactory.decodeFile(url);
			// A missing cached picture falls back to the 90 by 90 default icon. The image object
			// is attached either way, even if no bitmap was set on it.
			if(bmpPicTemp == null) {
				Bitmap thumbBmp_cover = getthumbBmp();
				if (thumbBmp_cover != null) {
					imageObject.setImageObject(thumbBmp_cover);
				}
			}else{
				imageObject.setImageObject(bmpPicTemp);
			}
			weiboMessage.imageObject = imageObject;
			sendSina(weiboMessage);
		}else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))){
			String url = CommonUtils.getViodePic(mShareModel.getId());
			Bitmap bmpPicTemp = BitmapFactory.decodeFile(url);
			if(bmpPicTemp == null) {
				Bitmap thumbBmp_cover = getthumbBmp();
				if (thumbBmp_cover != null) {
					imageObject.setImageObject(thumbBmp_cover);
				}
			}else{
				imageObject.setImageObject(bmpPicTemp);
			}
			weiboMessage.imageObject = imageObject;
			sendSina(weiboMessage);
		} else{
			imageObject.description = mShareModel.getContent();
			Bitmap bmp_cover = BitmapFactory.decodeResource(WBShareActivity.this.getResources(), R.drawable.share_default_icon);
			Bitmap thumbBmp_cover = Bitmap.createScaledBitmap(bmp_cover, 90, 90, true);
			bmp_cover.recycle();
			if (thumbBmp_cover != null) {
				imageObject.setImageObject(thumbBmp_cover);
				weiboMessage.imageObject = imageObject;
			}
			sendSina(weiboMessage);
		};

	}
	/**
	 * Decodes the default share icon, scales it to 90 by 90 pixels with filtering, and recycles
	 * the full-size source so only the scaled copy is returned.
	 */
	private Bitmap getthumbBmp(){
		Bitmap ret = BitmapFactory.decodeResource(WBShareActivity.this.getResources(), R.drawable.share_default_icon);
		Bitmap thumbBmp_cover = Bitmap.createScaledBitmap(ret, 90, 90, true);
		ret.recycle();
		 return thumbBmp_cover;
	}

	private void shareUrl(){
		// Types 4 and 18 use the cached picture for the id and send nothing when no path is found.
		// Every other type downloads imageUrl off the main thread.
		if (!TextUtils.isEmpty(mShareModel.getType()) && (mShareModel.getType().equals(String.valueOf(4)) || mShareModel.getType().equals(String.valueOf(18)))) {
			String url = CommonUtils.getViodePic(mShareModel.getId());
			if(!StringUtil.isEmpty(url)) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();

				String allShareStr = mShareModel.title + ' ' + mShareModel.link;
				textObject.text = allShareStr;
				weiboMessage.textObject = textObject;
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(BitmapFactory.decodeFile(url));
				weiboMessage.imageObject = imageObject;
				sendSina(weiboMessage);
			}
		}else {
			// 在后台线程下载分享图片
	         AppUtil.startUnImportTask(new Runnable() {
	            @Override
                public void run() {
	                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	                TextObject textObject = new TextObject();
	                String allShareStr = mShareModel.title + ' ' + mShareModel.link;
	                textObject.text = allShareStr;
	                weiboMessage.textObject = textObject;

	                Bitmap bitmap = null;
	                ImageObject imageObject = null;
	                try {
	                    // The image is read from a stream opened on imageUrl. A malformed URL or a
	                    // read failure finishes the activity without sending.
	                    bitmap =  BitmapFactory.decodeStream(new URL(mShareModel.imageUrl).openStream());
	                    imageObject = new ImageObject();
	                    imageObject.setImageObject(bitmap);
	                    if (bitmap != null) {
	                        bitmap.recycle();
	                    }
	                    weiboMessage.imageObject = imageObject;
	                    sendSina(weiboMessage);

	                } catch (MalformedURLException e) {
	                    e.printStackTrace();
	                    finish();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    finish();
	                }
	            }
	         });
		}
	}
	
	/**
	 * Common sender for the multi-message routes. It wraps the message in a request keyed by the
	 * current time in milliseconds and sends it with auth info and the saved token. The listener
	 * behaves the same as the one in shareWithInterface.
	 */
	private void sendSina(WeiboMultiMessage weiboMessage){
		
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		// 3. 发送请求消息到微博，唤起微博分享界面
		
		AuthInfo authInfo = new AuthInfo(this, AppConfig.SINA_APP_KEY, "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mWeiboShareAPI.sendRequest(this, request, authInfo, mToken.getToken(), new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					ToastUtils.instance().shareFail();
					finish();
				}

				@Override
				public void onComplete(Bundle bundle) {
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(WBShareActivity.this, newToken);
					ToastUtils.instance().shareSuccess();
					if( !TextUtils.isEmpty(mShareModel.getId()) && !TextUtils.isEmpty(mShareModel.getType())){
					    HttpHelper httpHelper = new HttpHelper();
					    httpHelper.reportShare(mShareModel.getId(), mShareModel.getType(), mShareModel.getTagId(),mShareModel.completeType);
					}

					finish();
				}

				@Override
				public void onCancel() {
					ToastUtils.instance().shareCancel();
					finish();
				}
				
			});
	}

	/**
	 * 第三方应用发送图片消息到微博，唤起微博分享界面。
	 */
	private void sendImage() {
		// Image shares use only picPath. An empty path shows an error toast, and a file that fails
		// to decode sends nothing; in both cases the activity stays open.
		if(!TextUtils.isEmpty(mShareModel.picPath)){
			Bitmap bmp = BitmapFactory.decodeFile(mShareModel.picPath);
			if(bmp != null){
				// 1. 初始化微博的分享消息
				WeiboMessage weiboMessage = new WeiboMessage();

				ImageObject imageObject = new ImageObject();
				imageObject.description = "VIVA图片分享";
				imageObject.setImageObject(bmp);
				weiboMessage.mediaObject = imageObject;
				// 2. 初始化从第三方到微博的消息请求
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.message = weiboMessage;

				// 3. 发送请求消息到微博，唤起微博分享界面
				AuthInfo authInfo = new AuthInfo(this, AppConfig.SINA_APP_KEY, "http://www.sina.com",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				mWeiboShareAPI.sendRequest(this, request, authInfo, mToken.getToken(), new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException e) {
						ToastUtils.instance().shareFail();
						finish();
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
						// This listener saves the token through the application context rather
						// than the activity.
						AccessTokenKeeper.writeAccessToken(WBShareActivity.this.getApplicationContext(), newToken);
						ToastUtils.instance().shareSuccess();
						if( !TextUtils.isEmpty(mShareModel.getId()) && !TextUtils.isEmpty(mShareModel.getType())){
							HttpHelper httpHelper = new HttpHelper();
							httpHelper.reportShare(mShareModel.getId(), mShareModel.getType(), mShareModel.getTagId(),mShareModel.completeType);
						}

						finish();
					}

					@Override
					public void onCancel() {
						ToastUtils.instance().shareCancel();
						finish();
					}

				});
			}

		}else {
			ToastUtils.instance().showTextToast("picture path error");
		}
	}
	
	/**
	 * Used for clients below the multi-message API level. It sends only the title-and-link text as
	 * a single message with no auth info or listener, so the result comes back only through
	 * onResponse.
	 */
	private void sendSingleMessage() {

		// 1. 初始化微博的分享消息

		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();

		String allShareStr =  mShareModel.title+' '+mShareModel.link;
		textObject.text = allShareStr;
		weiboMessage.mediaObject = textObject;

		// 2. 初始化从第三方到微博的消息请求

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面

		mWeiboShareAPI.sendRequest(this, request);
		
    }
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0 成功，1 取消，2 失败
		switch (baseResp.errCode) {
		case 0:
			ToastUtils.instance().shareSuccess();
			// As in the listeners, the share is reported only when both id and type are non-empty;
			// any other code leaves the activity open.
			if( !TextUtils.isEmpty(mShareModel.getId()) && !TextUtils.isEmpty(mShareModel.getType())){
			    HttpHelper httpHelper = new HttpHelper();
			    httpHelper.reportShare(mShareModel.getId(), mShareModel.getType(), mShareModel.getTagId(),mShareModel.completeType);
			}

			finish();
			break;
		case 1:
			ToastUtils.instance().shareCancel();
			finish();
			break;
		case 2:
			ToastUtils.instance().shareFail();
			finish();
			break;
		}
		// This check runs after the switch whatever the code. Without an installed client it
		// relaunches this activity with a null model, which onCreate finishes at once.
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			WBShareActivity.invoke(this,null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
