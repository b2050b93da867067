/*
 * Shows one shared confirm dialog with up to two buttons and one of three bodies: a single text
 * line, a title plus text, or a view supplied by the caller. Each showView overload stores the
 * listener in a field, and the view in another field for the view overload. It packs the body type
 * and strings into the arguments and calls show. onCreateView later reads those arguments to build
 * the layout. The isShow flag, set in showView and cleared in onDismiss, makes further showView
 * calls do nothing while the dialog is up. Because newInstance returns the same object until
 * release clears it, every caller shares that flag and listener.
 */
package viva.reader.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import viva.reader.R;

/**
 * 标题动态可变的，可以设置按钮左右，万能dialog
 * 
 */
public class AlertDialogFragment extends DialogFragment {
	/**
	 * Shared instance; after release sets it to null, the next newInstance builds a fresh
	 * fragment.
	 */
	private static AlertDialogFragment instance;
	/**
	 * Body type stored under the "type" argument; onCreateView switches on it, and a value
	 * matching no case leaves the content frame empty.
	 */
	public static final byte SHOW_TYPE_TEXT1ROW = 0;
	public static final byte SHOW_TYPE_TEXT2ROW = 1;
	public static final byte SHOW_TYPE_VIEW = 100;

	/**
	 * Only the view overload sets this, and it is not put into the arguments, so this field is its
	 * only holder.
	 */
	View viewContent = null;
	OnButtonListener mOnButtonListener;
	String mLeft;
	String mRight;

	public static AlertDialogFragment newInstance() {
		if (instance == null)
			instance = new AlertDialogFragment();
		return instance;
	}

	private boolean isShow = false;

	/**
	 * While isShow is true the whole call is ignored, including the new listener and view passed
	 * in.
	 */
	public synchronized void showView(FragmentManager manager, View view,
			String strLeft, String strRight, OnButtonListener listener) {
		if (!isShow) {
			isShow = true;
			mOnButtonListener = listener;
			viewContent = view;
			Bundle bundle = new Bundle();
			bundle.putByte("type", SHOW_TYPE_VIEW);
			bundle.putString("strLeft", strLeft);
			bundle.putString("strRight", strRight);
			this.setArguments(bundle);
			show(manager, "alert");
		}
	}

	public synchronized void showView(FragmentManager manager,
			String textContent, String strLeft, String strRight,
			OnButtonListener listener) {
		if (!isShow) {
			isShow = true;
			mOnButtonListener = listener;
			Bundle bundle = new Bundle();
			bundle.putByte("type", SHOW_TYPE_TEXT1ROW);
			bundle.putString("strCon", textContent);
			bundle.putString("strLeft", strLeft);
			bundle.putString("strRight", strRight);
			this.setArguments(bundle);
			show(manager, "alert");
		}
	}

	public synchronized void showView(FragmentManager manager, String title,
			String textContent, String strLeft, String strRight,
			OnButtonListener listener) {
		if (!isShow) {
			isShow = true;
			mOnButtonListener = listener;
			Bundle bundle = new Bundle();
			bundle.putByte("type", SHOW_TYPE_TEXT2ROW);
			bundle.putString("title", title);
			bundle.putString("strCon", textContent);
			bundle.putString("strLeft", strLeft);
			bundle.putString("strRight", strRight);
			this.setArguments(bundle);
			show(manager, "alert");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// FEATURE_NO_TITLE must be requested before the dialog's content is set, which
		// DialogFragment does after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches cannot close it, so within this class the dialog closes
		// only through the button handlers.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);

		View root = inflater.inflate(R.layout.fragment_dialog, null);
		FrameLayout content = (FrameLayout) root
				.findViewById(R.id.dialog_content);
		byte type = getArguments().getByte("type");
		switch (type) {
		case SHOW_TYPE_TEXT1ROW:
			View viewText = inflater.inflate(
					R.layout.fragment_dialog_content_text1, null);
			String strCon = getArguments().getString("strCon");
			((TextView) viewText.findViewById(R.id.dialog_content_text1))
					.setText(strCon);
			content.addView(viewText);
			break;
		case SHOW_TYPE_TEXT2ROW:
			// Reuses the one-row layout but makes its dialog_title view visible and restyles the
			// content text at 14sp.
			View viewText2 = inflater.inflate(
					R.layout.fragment_dialog_content_text1, null);
			String title = getArguments().getString("title");
			String strCon2 = getArguments().getString("strCon");
			TextView contentText= ((TextView) viewText2
					.findViewById(R.id.dialog_content_text1));
			TextView titleText= ((TextView) viewText2
					.findViewById(R.id.dialog_title));
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
			contentText.setText(strCon2);
			contentText.setTextSize(14.0f);
			contentText.setTextColor(getResources().getColor(
					R.color.color_666666));
			content.addView(viewText2);
			break;
		case SHOW_TYPE_VIEW:
			if (viewContent != null)
				content.addView(viewContent);
			break;
		}
		// A null label hides that button; any non-null label, even empty, shows it.
		mLeft = getArguments().getString("strLeft");
		mRight = getArguments().getString("strRight");
		Button btnLeft = (Button) root.findViewById(R.id.dialog_button_left);
		if (mLeft == null) {
			btnLeft.setVisibility(View.GONE);
		} else {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setText(mLeft);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss is called before the callback, so the listener runs after the dialog
					// has started closing; the left click always passes null as its text.
					dismiss();
					if (mOnButtonListener != null) {
						mOnButtonListener.onClickLeft(null);
					}
				}
			});
			// Only the title-plus-text type recolors the buttons, red on the left and grey on the
			// right; the other types keep the layout's colors.
			if (type == SHOW_TYPE_TEXT2ROW) {
				btnLeft.setTextColor(Color.parseColor("#E61B1B"));
			}
		}
		Button btnRight = (Button) root.findViewById(R.id.dialog_button_right);
		if (mRight == null) {
			btnRight.setVisibility(View.GONE);
		} else {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(mRight);
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnButtonListener != null) {
						mOnButtonListener.onClickRight();
					}
				}
			});
			if (type == SHOW_TYPE_TEXT2ROW) {
				btnRight.setTextColor(Color.parseColor("#777777"));
			}
		}
		return root;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clearing the flag lets the next showView call show the dialog again.
		isShow = false;
	}

	/**
	 * Only drops the static reference; it does not dismiss a dialog that is already showing.
	 */
	public static void release() {
		instance = null;
	}

	/**
	 * onClickLeft takes a String, but the left button in this class always passes null.
	 */
	public interface OnButtonListener {
		void onClickRight();

		void onClickLeft(String text);
	}

}
