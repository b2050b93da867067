/*
 * Shows a video ad's cover image with a start button, and reports taps on that button to an
 * AdFocusMediaViewListener instead of playing anything itself. Construction inflates the layout
 * and sizes the cover, and setAdData later loads the image into it.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

public class AdFocusMediaView extends RelativeLayout {
	
	private Context mContext;
	private View mRootView;
	private ImageView mCoverSdv;
	private RelativeLayout mCoverLayout;
	private AdFocusMediaViewListener mListener;
	private int height;
	
	public AdFocusMediaView(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public AdFocusMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	private void initViews(){
		mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "ad_layout_focus_media"), null);
		mCoverLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_cover"));
		// Taps made before setListener is called are dropped.
		mRootView.findViewById(Utils.getId(mContext, "iv_start")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onStart();
				}
			}
		});
		
		int width = AppConfigUtils.getScreenWidth();
		// The cover height is fixed at construction as 0.609375 of the screen width; a 1080-pixel
		// width gives 658.125, which is truncated to 658.
		double h = 0.609375d * width;
		height = (int)h;
		mCoverSdv = new ImageView(mContext);
		mCoverSdv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams lp = new LayoutParams(width, height);
		// Any views that the inflated layout_cover holds are replaced by this single cover
		// ImageView.
		mCoverLayout.removeAllViews();
		mCoverLayout.addView(mCoverSdv,lp);
		addView(mRootView);
	}
	
	public void setListener(AdFocusMediaViewListener mListener) {
		this.mListener = mListener;
	}

	public void setAdData(AdData adData){
		 String url = AdApi.getInstance(mContext).getImageUrl(adData);
		 // The image loads at the same screen width and stored height as the cover, so it matches
		 // the cover's box.
		 Utils.setImageUrl(mContext, url, mCoverSdv, true, AppConfigUtils.getScreenWidth(),height);
	}

	public interface AdFocusMediaViewListener{
		public void onStart();
	}
	
}
