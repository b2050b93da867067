/*
 * Base RelativeLayout for list item templates: once inflated it runs the subclass's initView, and
 * on detach it calls the subclass's onDetached hook. For ad items, setAdData wires a button so
 * that a touch-down records the press position and a click goes to handlerClick. handlerClick
 * writes click coordinates into the AdData, reports the click and any third-party links on a
 * background task, then opens the ad detail unless the style code is MP4 and isMqtt is false.
 * Subclasses override getData to bind their own item types.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AdUtil;
import com.solnorix.view.AdView;

import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.util.DeviceUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public abstract class BaseTemplateView extends RelativeLayout implements TopicFragmentData, View.OnClickListener{
    /**
     * Last touch-down position on the ad button, in view coordinates; -1 means no touch has been
     * recorded yet, which handlerClick reports as -999.
     */
    private int mDownX = -1;
    private int mDownY = -1;
    private int templateType;
    private long mDownMillis = 0;
    public Context mContext;
    protected OnShareListener mShareListener;

	public BaseTemplateView(Context context) {
		super(context);
        mContext =context;
	}

	public BaseTemplateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext =context;
	}

	public BaseTemplateView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext =context;
	}

	@Override
	public void onClick(View v) {

	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView runs only outside the layout editor preview, and only after inflation, so child
        // views can be found by id.
        if (!isInEditMode()) {
            templateType = getTemplateType();
            initView();
        }
    }

    public abstract void initView();

    public abstract void onCreateAd();

    public abstract AdData getAData();

    public abstract void onDetached();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Gives subclasses a hook to drop listeners when the view leaves the window.
        onDetached();
    }

    public abstract int getTemplateType();

    /**
     * The default binding handles only AdData: unless feedAd_refersh is already 1, it asks AdUtil
     * whether the ad needs a refresh and refreshes it with a null callback. Subclasses that
     * override this without calling super skip that check.
     */
    public void getData(Object object,int position,int listSize) {
        if (object instanceof  AdData && mContext!=null){
            AdData adData = (AdData) object;
            if (adData.feedAd_refersh!=1){
                if (AdUtil.needRefresh(mContext,adData)){
                    AdUtil.refresh(adData,mContext,null);
                }
            }
        }
    }
    public void getData(Object object, Bundle bundle, LayoutInflater layoutInflater,String source){
        
    }
    public void getData(Object object, ArticleCommentBar comment,
                        XListView xListView,int size ,
                        int scrollHeight, boolean isCanScroll,int item_height, int statusBarHeight) {

    }
    public void  setShareListener(OnShareListener shareListener){
        mShareListener = shareListener;
    }

    public void setAdData(final AdData adData, View btn){
        // Nothing is wired for a null button, a null ad, an empty type or the type T_FOCUS.
        if(btn!=null&&adData!=null&&!StringUtil.isNullOrEmpty(adData.type)&&!adData.type.equals("T_FOCUS")){
            btn.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDownMillis =System.currentTimeMillis();
                        mDownX = (int) event.getX();
                        mDownY = (int) event.getY();
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires after the down position is stored.
                    return false;
                }
            });
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing w and h as -1 makes handlerClick use the stored touch-down position
                    // and this view's size.
                    handlerClick(adData,false,-1,-1,-1,-1);
                }
            });
        }

    }

    /**
     * Returns false when the ad lacks a type or action code, or for MP4 style when isMqtt is
     * false; otherwise it returns forwardAdDetail's result. Caller coordinates are used when w or
     * h is positive. For example, (-1,-1,-1,-1) after a touch at (30,12) on a 320x180 view records
     * x=30, y=12, w=320, h=180.
     */
    public boolean handlerClick(final AdData mAdData,boolean isMqtt,int x,int y,int w, int h) {
        if(mAdData!=null&&!StringUtil.isNullOrEmpty(mAdData.type)&&!StringUtil.isNullOrEmpty(mAdData.action_code)){
            if(w>0 || h>0){
                mAdData.x = x;
                mAdData.y = y;
                mAdData.w = w;
                mAdData.h = h;
            }else{
                mAdData.x = mDownX == -1 ? -999 : mDownX;
                mAdData.y = mDownY == -1 ? -999 : mDownY;
                mAdData.w =getWidth();
                mAdData.h =getHeight();
            }
            // Reporting runs off the UI thread. The ad's own ip is preferred, with the device ip
            // as fallback, and any exception is caught and dropped, so the caller never sees it.
            ThreadUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        String ip =mAdData.ip;
                        AdView.uploadClickOrShow(mContext,mAdData.planId+"",mAdData.space,"0","",false, DeviceUtil.getAndroidId(mContext), StringUtil.isNullOrEmpty(ip)? DeviceUtil.getDeviceIp(mContext) : ip);
                        if(!StringUtil.isNullOrEmpty(mAdData.clk_link)){
                            // clk_link may hold several links joined by the literal separator
                            // *viva*; each one is passed through AdUtil.replaceString with this ad
                            // before it is sent.
                            String[] links = mAdData.clk_link.split("\\*viva\\*");
                            for(String link : links ){
                                AdView.thirdPartyRefresh(mContext,AdUtil.replaceString(link,mAdData,mContext),StringUtil.isNullOrEmpty(ip)? DeviceUtil.getDeviceIp(mContext) : ip);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // For MP4 ads the detail page is not opened here unless isMqtt is true, though the
            // click has already been reported above.
            boolean isMp4 =!StringUtil.isNullOrEmpty(mAdData.style_code)&&mAdData.style_code.equals("MP4") &&!isMqtt;
            if (isMp4){
                return false;
            }
            return AdManager.getInstance(mContext).forwardAdDetail(mContext, mAdData, mShareListener,false);
        }
        return false;
    }
}
