package viva.reader.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import viva.reader.widget.CustomDrawerLayout;

/**
 * 状态栏：透明沉浸与深色文字
 */
public class StatusBarUtil {

	/**
	 * 侧滑菜单布局下让内容延伸到状态栏，状态栏设为指定颜色（通常为透明）
	 */
	public static void setTranslucentForDrawerLayout(Activity activity, CustomDrawerLayout drawerLayout, int color) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(color);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (drawerLayout != null) {
			drawerLayout.setFitsSystemWindows(false);
			drawerLayout.setClipToPadding(false);
			if (drawerLayout.getChildCount() > 0) {
				View content = drawerLayout.getChildAt(0);
				content.setFitsSystemWindows(false);
				if (content instanceof ViewGroup) {
					((ViewGroup) content).setClipToPadding(false);
				}
			}
		}
	}

	/** 状态栏文字、图标改为深色，用于浅色背景 */
	public static void setLightMode(Activity activity) {
		if (SystemBarTintManager.changeStatusBarTextColor(activity, true)) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
