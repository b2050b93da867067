/*
 * Builds a loading dialog from an inflated layout, with a spinning image and an optional message
 * line, and keeps it non-cancelable by default. createLoadingDialog must run first. Until then
 * mDialog and tvMsg are null, and every other method returns without doing anything.
 */
package viva.reader.shortvideo.uiview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;

public class CustomProgressDialog {
	private  TextView tvMsg;
	private  Dialog mDialog;

	public  void createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_loading_progress, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout_progress);
		ImageView progress = (ImageView) v.findViewById(R.id.progress_img);
		tvMsg = (TextView) v.findViewById(R.id.msg_tv);

		// The animation starts as soon as the dialog is built, so the image is already spinning
		// when show() is called.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.load_progress_animation);
		progress.startAnimation(animation);

		mDialog = new Dialog(context, R.style.dialog);
		// Back-press cancelling is off by default; setCancelable can switch it on after creation.
		mDialog.setCancelable(false);

		// Only the inner layout_progress view becomes the content, with MATCH_PARENT on both axes.
		mDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public  void setCancelable(boolean flag) {
		if (mDialog != null)
			mDialog.setCancelable(flag);
	}

	public  void setCanceledOnTouchOutside(boolean bCancel) {
		if (mDialog != null)
			mDialog.setCanceledOnTouchOutside(bCancel);
	}

	public  void show() {
		if (mDialog != null)
			mDialog.show();
	}

	public  void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * The message view may start hidden; it is made visible on the first call, and each later call
	 * replaces the text.
	 */
	public  void setMsg(String msg) {
	    if (tvMsg == null) {
	        return;
        }

		if(tvMsg.getVisibility() == View.GONE) {
            tvMsg.setVisibility(View.VISIBLE);
		}
		tvMsg.setText(msg);
	}
}
