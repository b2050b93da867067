/*
 * A lazily created singleton that shows text toasts and a loading dialog. Every toast overload
 * eventually reaches one of two methods that reuse a single Toast built from the application
 * context. The first call creates it and later calls only replace its text, so the duration set on
 * creation stays for all later messages. The loading dialog is built once with the first context
 * passed in and then shown or dismissed. cancle drops the singleton, so the next instance() call
 * builds a new one with a new Toast and dialog.
 */
package viva.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import viva.reader.R;
import viva.reader.app.VivaApplication;

public class ToastUtils {
	private static ToastUtils sharedInstance = null;
	private Toast toast = null;
	private Dialog dia = null;
	/**
	 * These numbers match Toast.LENGTH_SHORT (0) and Toast.LENGTH_LONG (1).
	 */
	int SHORT = 0;
	int LONG = 1;
	public static ToastUtils instance() {
		if (sharedInstance == null){
			sharedInstance = new ToastUtils();
		}
		return sharedInstance;
	}

	public void showTextToast(int resId){
		showTextToast(
				VivaApplication.getAppContext(),
				VivaApplication.getAppContext().getResources()
						.getString(resId));
	}
	public void showTextToast(int resId, int length){
		showTextToast(
				VivaApplication.getAppContext(),
				VivaApplication.getAppContext().getResources()
						.getString(resId), length);
	}
	/**
	 * A null context shows nothing.
	 */
	public void showTextToast(Context context, int resId){
		if(context != null)
			showTextToast(context, context.getResources().getString(resId));
	}
	public void showTextToast(Context context, int resId, int length){
		showTextToast(context, context.getResources().getString(resId), length);
	}
	public void showTextToast(String message) {
		showTextToast(VivaApplication.getAppContext(), message);
	}
	
	/**
	 * The message is URL-decoded as UTF-8 first, so "a%20b" shows "a b". Malformed escapes throw
	 * IllegalArgumentException, and the raw text is shown instead.
	 */
	public void showTextH5Toast(String message) {
		try {
			showTextToast(VivaApplication.getAppContext(),URLDecoder.decode(message, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			showTextToast(VivaApplication.getAppContext(), message);
		}
	}
	
	public void showTextToast(String message, int length) {
		showTextToast(VivaApplication.getAppContext(), message, length);
	}

	/**
	 * The context argument is not used; the toast is always built from the application context.
	 */
	public void showTextToast(Context context, String message) {
		try {
			if(toast == null){
				toast = Toast.makeText(VivaApplication.getAppContext(),
						message, SHORT);
			}else{
				toast.setText(message);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showTextToast(Context context, String message, int length) {
		try {
			if(toast == null){
				toast = Toast.makeText(VivaApplication.getAppContext(),
						message, length);
			}else{
				toast.setText(message);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shareSuccess() {
		showTextToast(VivaApplication.getAppContext(),
				R.string.share_success,SHORT);
	}

	public void shareFail() {
		showTextToast(VivaApplication.getAppContext(), R.string.share_fail, SHORT);
	}

	public void shareCancel() {
		showTextToast(VivaApplication.getAppContext(),
				R.string.share_canceled, SHORT);
	}
	
	public void cancelToast(){
		if (toast != null)
			toast.cancel();
	}
	
	
	/**
	 * The system-alert window type lets the dialog show above other windows. Once the dialog
	 * exists, later contexts are ignored.
	 */
	public void showLoadingDialog(Context content) {
		if(dia == null){
			dia = new Dialog(content, R.style.Loading_Dialog);
			dia.setContentView(R.layout.dialog_loading);
			dia.setCancelable(false);
			dia.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		if(dia != null){
			dia.show();
		}
	}
	
	public void dismissLoadingDialog() {
		if (dia != null && dia.isShowing()) {
			dia.dismiss();
		}
	}
	public void cancle(){
		sharedInstance = null;
	}
	
	/**
	 * The count fills the format placeholder in the create_topic_choose_count string.
	 */
	public void showMaxSelectCount(int selectCount){
		showTextToast(String.format(VivaApplication.getAppContext()
				.getResources().getString(R.string.create_topic_choose_count),
				selectCount));
	}

}
