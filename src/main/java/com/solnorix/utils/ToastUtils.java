/*
 * Toast helpers that show nothing: the resource-id overload resolves its string and forwards it to
 * a String overload with an empty body.
 */
package com.solnorix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */

public class ToastUtils {

	public static Toast toast;
	
	public static void showToast(Context context, int resId){
		showToast(context, context.getString(resId));
	}
	
	public static void showToast(Context context, String str){
		// 不显示任何提示
	}
}
