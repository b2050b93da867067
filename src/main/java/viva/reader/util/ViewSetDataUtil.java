/*
 * Null-tolerant helpers that fill a text view, an edit text or a circular avatar image, using a
 * default value or placeholder when the supplied value is empty.
 */
package viva.reader.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;

public class ViewSetDataUtil
{
    public static void setTextViewData(TextView textView, String data, String defData) {
        if (textView == null) {
            return;
        }
        textView.setText(StringUtil.isEmpty(data) ? defData : data);
    }

    public static void setCircleHeaderImageViewData(Context context, ImageView imgV, String url, boolean isLogin) {
        if (imgV == null) {
            return;
        }
        // An empty or null url becomes "". The placeholder drawable depends on whether the user is
        // logged in.
        GlideUtil.loadCircleImage(context, StringUtil.isEmpty(url) ? "" : url, 1.0f, isLogin ? R.drawable.me_default_img_login : R.drawable.me_default_img_unlogin, imgV, null);
    }


    public static void setEditTextData(EditText editText, String data, String defData, int selectIndex) {
        if (editText == null) {
            return;
        }
        data = StringUtil.isEmpty(data) ? defData : data;
        editText.setText(data);
        // The cursor is clamped to the text length. For example, "abc" with selectIndex 5 puts it
        // at 3, while selectIndex 2 puts it at 2.
        if (data.length() > selectIndex) {
            editText.setSelection(selectIndex);
        } else {
            editText.setSelection(data.length());
        }

    }
}
