/*
 * Tints the status bar on devices where the status bar text and icons can be switched to dark. The
 * static factory first tries the brand-specific dark-icon path chosen by getPhoneModel. Only if
 * that succeeds does it make the window's status bar translucent and build a manager. On API 19
 * and later the constructor checks the window's translucent flag and the content view's first
 * child; when both are present it adds a full-width view, as tall as the status bar, at the top of
 * the decor view. Each setter then colors, skins, fades or shows that view, and does nothing when
 * the status bar was found unavailable.
 */
package viva.reader.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *  create sytem bar tint color
 *
 *  需要在setContentView后进行设置
 */
public class SystemBarTintManager {


	/**
	 * Starting background of the tint view, and the color that setStatusBarTintColor uses in place
	 * of 0.
	 */
	public static final int DEFAULT_TINT_COLOR = Color.parseColor("#F7F7F7") ;
	/**
	 * Ends up true only when the constructor added the tint view, so every setter that checks it
	 * never touches a null statusBarTintView.
	 */
	private boolean statusBarAvailable ;

	/**
	 * 魅族／小米手机
	 */
	public static final int PHONE_MODEL_MIUI = 1 ;
	/**
	 * Codes returned by getPhoneModel, which returns 0 when no case matches.
	 */
	public static final int PHONE_MODEL_FLYME = 2 ;
	/**
	 * Returned for any other brand on API 21 and later; changeStatusBarTextColor has no case for
	 * it, so such devices get false.
	 */
	public static final int PHONE_MODEL_SIXPLUS = 3 ;

	/**
	 * status bar tint view
	 */
	private View statusBarTintView ;
	
	/**
	 * Height in pixels from the framework dimen resource; stays 0 when the resource is not found,
	 * which gives a zero-height tint view.
	 */
	private int statusBarHeight ;
	/**
	 * Returns null when the brand path did not change the text color, or when the constructor
	 * found no usable status bar. Otherwise it returns a manager whose tint view is already
	 * visible. The translucent flag has to be set before construction, because the constructor
	 * decides availability from that flag.
	 */
	public static SystemBarTintManager createSytemBarTintManager(Activity activity)
	{
		SystemBarTintManager sytemBarTintManager = null;
		
		boolean textColorChanged = changeStatusBarTextColor(activity, true) ;
		if(textColorChanged){
			// Must come before the constructor, which reads FLAG_TRANSLUCENT_STATUS from the
			// window attributes.
			setTranslucentStatus(activity, true) ;
			sytemBarTintManager = new SystemBarTintManager(activity) ;

			// In this case the constructor has already cleared the translucent flag again.
			if(!sytemBarTintManager.isStatusBarAvailable())
				return null ;

			sytemBarTintManager.setStatusBarTintEnabled(true);
		}
		return sytemBarTintManager;
	}
    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS with a bitwise OR or AND-NOT on the window's current
     * flags, so the other flags are kept; the window only applies the change once setAttributes is
     * called.
     */
    public static void setTranslucentStatus(Activity activity,boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	/**
	 * Reads the content view's first child, so it gives a usable result only after the activity's
	 * content has been set.
	 */
	public SystemBarTintManager(Activity activity){
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

        if (Build.VERSION.SDK_INT >= 19){
            // check theme attrs
            int[] attrs = { android.R.attr.windowTranslucentStatus };
            TypedArray array = activity.obtainStyledAttributes(attrs);
            try{
            	// Provisional value from the theme; the window-flag check below always overwrites
            	// it.
            	statusBarAvailable = array.getBoolean(0, false);
            	statusBarHeight = getStatusBarHeight(activity.getResources(), "status_bar_height");
            }
            finally{
                array.recycle();
            }

            // check window flags
            WindowManager.LayoutParams winParams = win.getAttributes();
            // With no content set, mChildView is null and the else branch runs, leaving the status
            // bar unavailable.
            ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = contentView.getChildAt(0);
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (mChildView != null &&(winParams.flags & bits) != 0){
            	statusBarAvailable = true;
                // Makes the content get padding for the system bars instead of drawing under the
                // translucent bar; the tint view added next fills that top strip.
                mChildView.setFitsSystemWindows(true);
                addTintView(activity, decorViewGroup);
            }else{
            	statusBarAvailable = false;
                // Without a tint view, the translucent flag is removed so the window returns to
                // its normal status bar.
                setTranslucentStatus(activity, false);
            }

        }else{
        	// FLAG_TRANSLUCENT_STATUS only exists from API 19, so older devices never get a tint
        	// view.
        	statusBarAvailable = false;
        }

    }

	public boolean isStatusBarAvailable()
	{
		return statusBarAvailable ;
	}
	/**
	 * Request status bar tint
	 * @param enabled
	 */
	public void setStatusBarTintEnabled(boolean enabled){
		// addTintView leaves the view GONE, so it stays hidden until this is called with true; the
		// factory does this for you.
		if(statusBarAvailable){
	    	statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}


    /**
     * Apply color to tint view
     * @param color
     */
    public void setStatusBarTintColor(int color) {
    	if(statusBarAvailable)
    	{
    		// 0 is Color.TRANSPARENT, so this method cannot make the bar transparent; a value of 0
    		// becomes DEFAULT_TINT_COLOR.
    		if(color == 0)
    			color = DEFAULT_TINT_COLOR ;
    		statusBarTintView.setBackgroundColor(color);
    	}
    }

    /**
     * Apply resource to tint view
     * @param resId
     */
    public void setStatusBarTintResource(int resId) {
    	if(statusBarAvailable)
            statusBarTintView.setBackgroundResource(resId);

    }

    
    public void setStatusBarTintDrawable(Drawable drawable) {
    	if(statusBarAvailable)
    		statusBarTintView.setBackgroundDrawable(drawable);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setStatusBarAlpha(float alpha) {
		// View.setAlpha exists only from API 11, so there is a runtime check as well as the
		// TargetApi annotation.
		if(statusBarAvailable && Build.VERSION.SDK_INT >= 11)
			statusBarTintView.setAlpha(alpha);
    }

    /**
     * The decor view is a FrameLayout, so FrameLayout params with Gravity.TOP pin the view to the
     * top edge at full width.
     */
    private void addTintView(Context context, ViewGroup decorViewGroup){

    	statusBarTintView = new View(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        lp.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(lp);
        statusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
        statusBarTintView.setVisibility(View.GONE);
        decorViewGroup.addView(statusBarTintView);
    }

    private int getStatusBarHeight(Resources resources, String key) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the framework has no dimen with this name, so the height
        // then stays 0.
        int resourceId = resources.getIdentifier(key, "dimen", "android");
        if (resourceId > 0){
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    
    /**
     * change status bar text color to be dark/light (because system default color is white)
     * @param activity
     * @param dark
     * @return
     */
    public static boolean changeStatusBarTextColor(Activity activity, boolean dark)
    {
        // Any other value, including PHONE_MODEL_SIXPLUS, falls through to false.
        switch (getPhoneModel()) { 
        case PHONE_MODEL_MIUI: 
        	return setMiuiDarkMode(activity, dark) ;
        case PHONE_MODEL_FLYME: 
        	return setMeizuDarkMode(activity, dark) ;
        }  
        return false ;
    }
    
    /** 
     * 小米MIUI 字体颜色 
     * @param activity
     * @param dark   是否把状态栏字体及图标颜色设置为深色 
     * @return boolean 成功执行返回true 
     */  
    private static boolean setMiuiDarkMode(Activity activity,boolean dark){  
        if (activity == null || getPhoneModel() != PHONE_MODEL_MIUI) {
            return false;
        }
        Class clazz = activity.getWindow().getClass();  
        try {  
            int darkModeFlag = 0;
            // The flag value, the vendor class and the setExtraFlags method are all found by
            // reflection. If any of them is missing, an exception is thrown, caught below, and the
            // method returns false.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");  
            if (layoutParams != null) {
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags",int.class, int.class);
					// The flag is always the second argument; the first is the flag itself to turn
					// dark icons on, or 0 to turn them off.
					if (dark) {    
	                    //黑色字体 
	                    extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);
	                } else {
	                    //清除黑色字体 
	                    extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);
	                }  	
				return true;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;  
    }
    
    @SuppressWarnings("rawtypes")
	private static boolean setMeizuDarkMode(Activity activity, boolean darkmode)
    {
		boolean result = false;
		if (activity != null)
		{
			int phoneModel = getPhoneModel();

			try {
				if(phoneModel == PHONE_MODEL_FLYME)
				{
					WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
					// Both members are looked up by reflection on the platform LayoutParams: a
					// static bit constant and an instance field holding the extra flags. If they
					// are missing, an exception leaves result false.
					Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
					Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
					if(darkFlag == null || meizuFlags == null)
						return false ;
					
					darkFlag.setAccessible(true);
					meizuFlags.setAccessible(true);
					// The bit is a static field, so it is read with a null receiver; the flags are
					// read from this window's own attributes.
					int bit = darkFlag.getInt(null);
					int value = meizuFlags.getInt(lp);
					System.out.println("StatusValue:"+activity.getClass().getSimpleName()+"----value:"+value+";bit:"+bit);
					// Example: value 0b0101 with bit 0b0010 becomes 0b0111 when set; 0b0111 with
					// the same bit becomes 0b0101 when cleared.
					if (darkmode)
					{
						value |= bit;
					}
					else
					{
						value &= ~bit;
					}
					meizuFlags.setInt(lp, value);
					// Writing the attributes back is what makes the window apply the changed
					// flags.
					activity.getWindow().setAttributes(lp);
					result = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result ;
	}

	/**
	 * Compares Build.BRAND without regard to case. A brand matching neither string gives
	 * PHONE_MODEL_SIXPLUS on API 21 and later, and 0 below that.
	 */
	public static int getPhoneModel() {
        String brand = android.os.Build.BRAND.toUpperCase();
        if (!TextUtils.isEmpty(brand)) {
            if (brand.equalsIgnoreCase("XIAOMI")) {
                return PHONE_MODEL_MIUI;
            } else if (brand.equalsIgnoreCase("Meizu")) {
                return PHONE_MODEL_FLYME;
            } else if (Build.VERSION.SDK_INT >= 21) {
                return PHONE_MODEL_SIXPLUS;
            }
        }
        return 0;
    }
	
	/**
	 * Null when the constructor did not add a tint view.
	 */
	public View getStatusBarTintView()
	{
		return this.statusBarTintView ;
	}
}
