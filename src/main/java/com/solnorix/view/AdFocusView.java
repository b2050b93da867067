/*
 * Renders a focus-slot ad into layout_container at a size the caller fixes. IMG or GIF becomes a
 * cropped image, H5 becomes a web view, and MP4 becomes a cover view with a start button. Tapping
 * start leads to startMedia, which checks connectivity and asks for confirmation on a non-WIFI
 * network. It then releases the shared player and opens the media activity. setWidthAndHeight must
 * be called before create(); otherwise both sizes stay 0.
 */
package com.solnorix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.api.AdApi;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

public class AdFocusView extends AdView {

	private LinearLayout mContainerLayout;
	private int width ,height;
	
	public AdFocusView(Context context) {
		super(context);
	}

	public AdFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_focus_view");
	}
	
	public void setWidthAndHeight(int width,int height){
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void create(){
		// The base setup runs before the null checks, so it happens even for an ad that is then
		// rejected.
		super.create();
		if(mAdData == null || StringUtil.isNullOrEmpty(mAdData.style_code) ){
			return;
		}
		if(mAdData.content == null){
			return;
		}
		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
		String style_code = mAdData.style_code;
		// Each branch clears the container just before adding to it, so an unmatched style_code
		// leaves the previous child in place.
		if(style_code.equals("IMG") || style_code.equals("GIF")){//1.静图  2.gif
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imgUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
			Utils.setImageUrl(mContext, imgUrl, iv, true, width, height);
			iv.setLayoutParams(lp);
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(iv);
		}else if(style_code.equals("H5")){//3.h5
			CustomerWebView mCustomerWebView = new CustomerWebView(mContext);
			mCustomerWebView.setData(mAdData);
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mCustomerWebView, lp);
		}else if(style_code.equals("MP4")){//4.视频
			AdFocusMediaView mAdFocusMediaView = new AdFocusMediaView(mContext);
			mAdFocusMediaView.setAdData(mAdData);
			mAdFocusMediaView.setListener(new AdFocusMediaView.AdFocusMediaViewListener() {
				@Override
				public void onStart() {
					startMedia();
				}
			});
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mAdFocusMediaView, lp);
		}
	}
	
	private void startMedia() {
		// With no network only a toast is shown and nothing starts.
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return ;
		}

		String status = AppConfigUtils.getNet(mContext);
		// A null or empty network type is treated like WIFI and plays without asking.
		if(!StringUtil.isNullOrEmpty(status) && !status.equals("WIFI")){
			AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			b.setMessage("正在使用移动数据网络，流量费用请咨询当地运营商");
			b.setPositiveButton("继续欣赏", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//判断mAdData是否为null
					if(AdFocusView.this.mAdData != null &&	AdFocusView.this.mAdData.content != null){
						// This is the same release-then-forward sequence as the direct branch
						// below; mAdData is checked again because the button press arrives after
						// the dialog was shown.
						if(VivaPlayerInstance.mPlayerView != null)
							VivaPlayerInstance.mPlayerView.removeFromSuperView();
						VivaPlayerInstance.release();
						MediaPlayActivity.forward(mContext, mAdData,mShareListener, 0);
					}
				}
			});
			b.setNegativeButton("放弃欣赏", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Not cancelable, so the dialog closes only through one of its two buttons.
			b.setCancelable(false);
			// Any exception from creating or showing the dialog is printed, and nothing plays.
			try {
				AlertDialog srfDialog = b.create();
				srfDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			//判断mAdData是否为null
			if(AdFocusView.this.mAdData != null &&	AdFocusView.this.mAdData.content != null){
				if(VivaPlayerInstance.mPlayerView != null)
					VivaPlayerInstance.mPlayerView.removeFromSuperView();
				VivaPlayerInstance.release();
				MediaPlayActivity.forward(mContext, mAdData,mShareListener, 0);
			}
		}
	}
}
