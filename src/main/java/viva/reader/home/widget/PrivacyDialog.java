package viva.reader.home.widget;

import android.app.Activity;
import android.app.Dialog;

import viva.reader.R;

/**
 * Privacy notice shown at the first start; it can't be dismissed with back or outside taps, the
 * caller closes it through its agree / exit buttons.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity) {
        super(activity, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacy);
        // Back is blocked here and outside taps on the next line; together they leave only the
        // caller's buttons to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

}
