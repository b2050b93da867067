/*
 * An EditText whose only added behaviour is logging every text change, with the full text, start
 * index and before and after lengths, at info level. The shorter constructors chain to the full
 * one, using null attributes and a default style of 0.
 */
package com.tencent.boardsdk.board.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import java.util.Locale;

public class TextInputWidget extends EditText {

    static final String TAG = "TextInputWidget";

    public TextInputWidget(Context context) {
        this(context, null);
    }

    public TextInputWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The superclass runs first so EditText's own change handling is done before logging. The
        // log line includes the whole current text on every edit.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Log.i(TAG, String.format(Locale.getDefault(),
                "text: %s, start: %d, lengthBefore: %d, lengthAfter: %d",
                text, start, lengthBefore, lengthAfter));
    }

}
