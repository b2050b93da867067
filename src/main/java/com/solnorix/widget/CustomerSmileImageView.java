/*
 * Turns an image view into a tap target that opens a feedback popup for an ad, with three choices
 * that each close the popup and send their own interest path with the attached AdData through
 * AdManager. The popup is kept in the shared AdManager.mPopupWindow field. Every click handler and
 * the dismiss listener reach it through getInstance rather than a local variable, and dismissing
 * the popup sets that field back to null. While the popup is open the host Activity window is
 * dimmed to half opacity, and dismissing the popup restores full opacity.
 */
package com.solnorix.widget;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

public class CustomerSmileImageView extends ImageView {

	/**
	 * Used to inflate the popup, to look up resource ids by name and, only when it is an Activity,
	 * to dim the host window.
	 */
	private Context mContext;

	private AdData mAdData;

	public CustomerSmileImageView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public CustomerSmileImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	
	/**
	 * Both constructors call this, so the popup opens on tap whether the view is built in code or
	 * from XML.
	 */
	private void initView(){
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopup(CustomerSmileImageView.this);
				
			}
		});
	}
	
	/**
	 * Whatever is stored here is sent with each of the three interest reports; it stays null if
	 * this is never called.
	 */
	public void setAdData(AdData data){
		this.mAdData = data;
	}
	
	private void showPopup(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        
        int x = location[0];
        int y = location[1];
        
        // Only the height is used, to decide whether the popup opens above or below this view.
        int screenHeight = AppConfigUtils.getScreenHeight();
        AppConfigUtils.getScreenWidth();
        
        // The layout and view ids are looked up by their names through Utils at run time.
        View popView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "ad_layout_popup"), null);
        ImageView topRightArrow = (ImageView) popView.findViewById(Utils.getId(mContext, "iv_top_arrow"));
        ImageView bottomLeftArrow = (ImageView) popView.findViewById(Utils.getId(mContext, "iv_bottom_arrow"));
        
        // The popup goes into the shared singleton field, so the handlers below dismiss whatever
        // window that field holds when they run.
        AdManager.getInstance(mContext).mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        AdManager.getInstance(mContext).mPopupWindow.setFocusable(true);
        AdManager.getInstance(mContext).mPopupWindow.setAnimationStyle(0);
        // The transparent background together with outside touch lets a tap outside the popup
        // close it.
        AdManager.getInstance(mContext).mPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        AdManager.getInstance(mContext).mPopupWindow.setOutsideTouchable(true);
		
        // Each option dismisses first, which runs onDismiss, and then reports its own interest
        // path.
        popView.findViewById(Utils.getId(mContext, "btn1")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdManager.getInstance(mContext).mPopupWindow.dismiss();
				AdManager.getInstance(mContext).insterestReport("/interest?interest=named", mAdData);
			}
		});
        
        popView.findViewById(Utils.getId(mContext, "btn2")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdManager.getInstance(mContext).mPopupWindow.dismiss();
				AdManager.getInstance(mContext).insterestReport("/interest?interest=bad", mAdData);
			}
		});
        
        popView.findViewById(Utils.getId(mContext, "tv_instrest")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdManager.getInstance(mContext).mPopupWindow.dismiss();
				AdManager.getInstance(mContext).insterestReport("/interest?interest=interest", mAdData);
			}
		});
        
        // A tap on the popup's own empty area only closes it and sends no report.
        popView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdManager.getInstance(mContext).mPopupWindow.dismiss();
				
			}
		});
        
        AdManager.getInstance(mContext).mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Clearing the shared field means AdManager no longer holds a window that has
				// already closed.
				if (AdManager.getInstance(mContext).mPopupWindow != null) {
					AdManager.getInstance(mContext).mPopupWindow = null;
				}	
				
				backgroundAlpha(1f);
			}
		});
        
        // If the screen is 1920 px tall and the view's top is at 1200, then 1200 > 960, so the
        // popup opens 160 dp above the view, moved 5 dp back down, with the bottom arrow shown;
        // otherwise it drops below the view, overlapping it by 5 dp, with the top arrow shown.
        if (y > screenHeight/2) {
        	bottomLeftArrow.setVisibility(View.VISIBLE);
			AdManager.getInstance(mContext).mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x,
					y - Utils.dip2px(mContext, 160) + Utils.dip2px(mContext, 5));
		} else {// 在下面
			topRightArrow.setVisibility(View.VISIBLE);
			AdManager.getInstance(mContext).mPopupWindow.showAsDropDown(view, 0, -Utils.dip2px(mContext, 5));
		}  
        
        // The window is dimmed after the popup is shown; onDismiss sets the alpha back to 1.
        backgroundAlpha(0.5f);
    }
	
	/**
	 * Changes the opacity of the host window when the context is an Activity; any other context
	 * leaves the window unchanged, and errors are only printed.
	 */
	private void backgroundAlpha(float alpha) {  
        try{
        if(mContext instanceof Activity){
          WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();  
          lp.alpha = alpha;  
          ((Activity)mContext).getWindow().setAttributes(lp); 
        }else if(mContext instanceof FragmentActivity){
        	WindowManager.LayoutParams lp = ((FragmentActivity)mContext).getWindow().getAttributes();  
            lp.alpha = alpha;  
            ((FragmentActivity)mContext).getWindow().setAttributes(lp); 
        }else if(mContext instanceof TabActivity){
        	WindowManager.LayoutParams lp = ((TabActivity)mContext).getWindow().getAttributes();  
            lp.alpha = alpha;  
            ((TabActivity)mContext).getWindow().setAttributes(lp); 
        }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }  

}
