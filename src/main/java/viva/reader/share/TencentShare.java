/*
 * Shares a title and link, optionally with a local picture, to Tencent Weibo through the Tencent
 * open SDK. The constructor builds a Weibo client from the app-wide Tencent instance and, for a
 * logged-in user of type 3, copies that user's open id and access token onto the same instance.
 * share() posts directly when the session is valid; otherwise loginThenShare logs in and calls
 * share() again from the login callback. ShareListener turns the post's JSON reply into toasts,
 * reports successful shares to the server and closes the ad window.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.widget.ToastUtils;

public class TencentShare{
	
	private Context context;
	private ShareModel shareModel;
	/**
	 * The instance held in VivaApplication.config, so the token set here is seen by every other
	 * user of it.
	 */
	Tencent tencent;
	private Weibo weibo;
	
	public TencentShare(ShareModel shareModel, Context context){
		this.context = context;
		this.shareModel = shareModel;
		weibo = new Weibo(context, VivaApplication.config.getTencent().getQQToken());
		tencent = VivaApplication.config.getTencent();
		loadUserToken();
	}

	private void loadUserToken() {
		UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
		// user type 3 is a QQ login
		if(user.getUser_type() == 3){
			tencent.setOpenId(user.getShare_id());
			// The expiry is converted to a String because setAccessToken takes it as text.
			tencent.setAccessToken(user.getUser_assesstoken(), String.valueOf(user.getUser_expires_in()));
		}
	}
	
	private void loginThenShare(){
		Config.isFromShare = true;
		IUiListener listener = new BaseUiListener(){
			@Override
			public void onComplete(JSONObject response) {
				try {
					// A null "msg" ends with a fail toast and no retry; every other path,
					// including a JSONException, falls through to share() again.
					if(response.getString("msg") == null){
						GetAd.instance().closeAdWindow();
						ToastUtils.instance().shareFail();
						return;
					}
					String userInfo = response.getString("nickname");
					if(!userInfo.equals(""))
						Config.showToastTip(context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If the session is still invalid after login, share() starts another login.
				share();
			}
		};
		tencent.login((Activity)context, "all", listener);
	}
	
	public void share(){
		if(shareModel == null)
			return;
		// A valid session that is not ready does nothing and shows no toast.
		if(tencent.isSessionValid()){
			if(tencent.isReady()){
				Bundle params = new Bundle();
				params.putString("format", "json");
				// The empty title is replaced on shareModel itself, so later reads of the model
				// see the default label.
				if(shareModel.title.equals("")){
					shareModel.title="VIVA分享";
				}
				params.putString("content",  shareModel.title + "  " + shareModel.link);
				
				if(!TextUtils.isEmpty(shareModel.picPath)){
					// The decode only checks that the file is a readable image; sendPicText takes
					// the path, and an unreadable file falls back to text only.
					Bitmap b = BitmapFactory.decodeFile(shareModel.picPath);
					if(b!= null){
						weibo.sendPicText(shareModel.title + "  " + shareModel.link, shareModel.picPath, new ShareListener());
					}else{
						weibo.sendText(shareModel.title + "  "  + shareModel.link, new ShareListener());
					}
				}else{
					weibo.sendText(shareModel.title + "  "  + shareModel.link, new ShareListener());
				}
			}
		}else{
			loginThenShare();
		}
	}
	
	class ShareListener implements IUiListener{
		@Override
		public void onCancel() {
			ToastUtils.instance().shareCancel();
			GetAd.instance().closeAdWindow();
		}

		@Override
		public void onComplete(Object response) {
			try {
				// "ok" gives a success toast and a server report when id and type are non-empty,
				// tagId being passed as it is; any other msg gives a fail toast.
				if(((JSONObject)response).getString("msg") != null){
					if(((JSONObject)response).getString("msg").equals("ok")){
						ToastUtils.instance().shareSuccess();
						
						String id = shareModel.getId();
						String type = shareModel.getType();
						String tagId = shareModel.getTagId();
						if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)){
							new HttpHelper().reportShare(id, type, tagId);
						}
					}else{
						ToastUtils.instance().shareFail();
					}
					GetAd.instance().closeAdWindow();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				GetAd.instance().closeAdWindow();
				ToastUtils.instance().shareFail();
			}			
		}

		@Override
		public void onError(UiError error) {
			ToastUtils.instance().shareFail();
			GetAd.instance().closeAdWindow();
		}
		
	}
	
}
