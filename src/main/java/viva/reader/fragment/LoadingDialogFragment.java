/*
 * Shows a borderless, non-cancelable loading dialog with an optional message that can later be
 * replaced by a percentage. The message is kept in a static field, so its value is shared by every
 * instance and must be set before the view is created. A show flag blocks repeat shows until
 * onDismiss resets it. setCancelable is repurposed: passing true makes dismiss ignore calls.
 * Callers can hook the dialog's cancel event and the view's destruction through the two listener
 * interfaces.
 */
package viva.reader.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.shortvideo.activity.VideoEditerActivity;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.StringUtil;

public class LoadingDialogFragment extends DialogFragment {
	public static LoadingDialogFragment getLoadingDialogInstance() {
		// Clears the shared message so a new instance starts with its text hidden unless setText
		// is called before the view is built.
		text = null;
		return new LoadingDialogFragment();
	}
	private LoadingCancel loadingC = null;
	private OnLoadingDimissListener loadingDimiss;
	private TextView textV;
	private boolean isShow = false;

	private boolean isCancelable = false;
	/**
	 * Static, so setText on one instance changes the text shown by any instance whose view is
	 * created afterwards.
	 */
	private static String text;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_PROGRESS);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The dialog is made non-cancelable here, and the overridden setCancelable below never
		// reaches the base class, so it cannot change this.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (loadingC != null) {
					loadingC.onOnCancel();
				}
			}
		});
		Context context = getContext();
		// Keeps the screen on only while hosted by the video record or edit screens.
		if(context instanceof VideoRecordActivity || context instanceof VideoEditerActivity){
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_loading, container, false);
		textV = (TextView) view.findViewById(R.id.loading_text);
		// An empty or null message hides the text view instead of showing a blank line.
		if (!StringUtil.isEmpty(text)) {
			textV.setText(text);
		} else {
			textV.setVisibility(View.GONE);
		}
		return view;
	}
	
	public void setOnCancel(LoadingCancel loadingC){
		this.loadingC =  loadingC;
	}
	
	public void setOnLoadingDimissListener(OnLoadingDimissListener loadingDimiss){
		this.loadingDimiss = loadingDimiss;
	}

	public void setText(String tex) {
		text = tex;
	}

	@Override
	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	@Override
	public void dismiss() {
		if (isCancelable) {
			return;
		} else {
			super.dismiss();
		}
	}
	public void dismissAllowingStateLoss1() {
		// Any exception thrown while dismissing is swallowed.
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {

		}
	}
	@Override
	public void show(FragmentManager manager, String tag) {
		// The nested this.show call hits this guard because isShow is already true, so super.show
		// runs once per show until onDismiss clears the flag.
		if (!isShow) {
			isShow = true;
			this.show(manager, tag);
			super.show(manager, tag);
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		isShow = false;
		super.onDismiss(dialog);
	}
	@Override
	public void onDestroyView() {
		// The dismiss listener is told before the view is torn down.
		if(loadingDimiss != null){
			loadingDimiss.onDismiss();
		}
		super.onDestroyView();
	}
	
	public void setloadText(int pro) {
		if(textV != null){
			if(textV.getVisibility() != View.VISIBLE){
				textV.setVisibility(View.VISIBLE);
			}
			// With pro set to 45, the text becomes the refresh_loading string followed by "45%".
			textV.setText(String.format(getResources().getString(R.string.refresh_loading) + "%d", pro) + "%");
		}
	}

	public interface LoadingCancel {
		void onOnCancel();
	}
	
	public interface OnLoadingDimissListener{
		void onDismiss();
	}
}
