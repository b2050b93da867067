/*
 * Shows the privacy-agreement layout in a PrivacyThemeDialog-styled dialog that neither the back
 * key nor an outside touch can dismiss.
 */
package viva.reader.home.widget;

import android.app.Dialog;
import android.content.Context;

import viva.reader.R;

public class AgreePrivacyDialog extends Dialog {

    public AgreePrivacyDialog(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_agree_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

}
