/*
 * Shares a ShareModel to Qzone through the Tencent SDK instance taken from VivaApplication.config
 * when the object is built. share() fills in a default title, then doShareToQQ builds a bundle
 * with a one-entry image list and posts the shareToQzone call to the main handler. The callbacks
 * show a toast for the result and close the ad window.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.ShareModel;
import viva.reader.share.util.ThreadManager;
import viva.reader.util.CommonUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 
 *	分享到QQ空间当中
 */
public class QqZoneShare {
	private Context context;
	private ShareModel shareModel;
	/**
	 * Read once in the constructor. An instance built while the config had no Tencent object never
	 * shares, even if one is set later.
	 */
	private Tencent mTencent;

	public QqZoneShare(Context context,ShareModel shareModel){
		this.context=context;
		this.shareModel=shareModel;
		mTencent=VivaApplication.config.getTencent();
	}
	
	/**
	 * 分享到qq空间
	 */
	public void share(){
		// A null model returns silently. An empty title is replaced directly in the caller's
		// ShareModel.
		if(shareModel==null){
			return;
		}else{
			if(shareModel.title.equals("")){
				shareModel.title="VIVA分享";
			}
			doShareToQQ();
		}
		
	}
	
	/**
	 * 分享到qq空间
	 */
	private void doShareToQQ(){
		final Bundle params = new Bundle();
		params.putInt("req_type",1);
		params.putString("title", shareModel.title);//标题
		params.putString("summary", shareModel.getContent());//摘要
		params.putString("targetUrl",shareModel.link);// 内容地址
		params.putString("appName", "VIVA畅读");//应用名称
		// Qzone takes images as a list, and each branch adds exactly one entry. Types 4 and 18 use
		// the stored picture for the model id, other types use imageUrl, and a missing imageUrl
		// falls back to the local shareimg1 file.
		ArrayList<String> imageUrl=new ArrayList<String>();
		if(!TextUtils.isEmpty(shareModel.imageUrl)){
			if(!TextUtils.isEmpty(shareModel.getType())&&shareModel.getType().equals(String.valueOf(4))){
				imageUrl.add(CommonUtils.getViodePic(shareModel.getId()));
			}else if(!TextUtils.isEmpty(shareModel.getType())&&shareModel.getType().equals(String.valueOf(18))){
				imageUrl.add(CommonUtils.getViodePic(shareModel.getId()));
			}else{
				imageUrl.add(shareModel.imageUrl);
			}
		}else{
			if(StringUtil.isEmpty((CommonUtils.getViodePic("shareimg1")))){
				/**
				 * viva APP默认ICON
				 */
				GlideUtil.loadLocalShareImg(context,R.drawable.share_default_launcher, "shareimg1");
			}
			imageUrl.add(CommonUtils.getViodePic("shareimg1"));
		}
		// 图片地址
		params.putStringArrayList("imageUrl", imageUrl);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// A null SDK instance drops the share with no toast. The context must be an
				// Activity for the cast.
				if (mTencent != null) {
					mTencent.shareToQzone((Activity)context, params, new IUiListener() {
						@Override
						public void onError(UiError uiError) {
							ToastUtils.instance().shareFail();
							GetAd.instance().closeAdWindow();
						}

						@Override
						public void onCancel() {
							ToastUtils.instance().shareCancel();
							GetAd.instance().closeAdWindow();
						}

						@Override
						public void onComplete(Object response) {
							ToastUtils.instance().shareSuccess();
							ShareMenuFragment.mHandler.sendEmptyMessage(1);
							GetAd.instance().closeAdWindow();
						}
					});
				}
			}
		});

	}
}
