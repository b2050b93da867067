/*
 * Builds a progress dialog through its nested Builder. setMessage stores the text. create inflates
 * the progress layout into a dialog with the Dialog style, shows the text and blocks cancelling by
 * an outside touch. The Builder's dismiss closes the dialog it last created.
 */
package viva.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import viva.reader.R;

public class Dialog_Progress extends Dialog {

	/**
	 * Static, so the text is shared by all Builders; the last setMessage before create decides
	 * what any new dialog shows.
	 */
	private static String content;

	public Dialog_Progress(Context context, int theme) {
		super(context, theme);
	}

	public Dialog_Progress(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private Dialog_Progress dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String content) {
			Dialog_Progress.content = content;
			return this;
		}

		public Dialog_Progress create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new Dialog_Progress(context, R.style.Dialog);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			View layout = inflater.inflate(R.layout.dialog_progress, null);
			// The content view must be set before findViewById can find the text view inside it.
			dialog.setContentView(layout, params);
			((TextView) dialog.findViewById(R.id.dialog_progressbar_tx))
					.setText(content);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		public void dismiss() {
			if (dialog != null) {
				dialog.dismiss();
				// Clearing the reference makes a second dismiss do nothing.
				dialog = null;
			}
		}
	}
}
