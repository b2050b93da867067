/*
 * A FrameLayout hosts a transparent SurfaceView for drawing and an EditText for typing text onto
 * the board, and is sized to keep a height-to-width aspect ratio. The surface callbacks hand the
 * holder to the WhiteboardManager singleton, and they register this view as the manager's
 * text-editor listener only while the surface exists. Touches go to the manager either as
 * drag/scale input or as drawing input. Through TextEditListener the manager asks the view to
 * show, hide or restyle the text field. Typed text goes back through addText under the sequence
 * held in currentSeq. Field changes are posted through BoardSDK's runOnMainThread.
 */
package com.tencent.boardsdk.board;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.MainThread;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.R;
import com.tencent.boardsdk.board.callback.TextEditListener;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.config.TextConfig;
import com.tencent.boardsdk.utils.Utils;

public class WhiteboardView extends FrameLayout implements SurfaceHolder.Callback, TextEditListener {
    private static final String TAG = "WhiteboardView";

    /**
     * Height divided by width, so 9/16 = 0.5625 gives a 16:9 landscape board.
     */
    private static final float DEFAULT_ASPECT_RATIO = 9.0f / 16;
    private float aspectRatio = DEFAULT_ASPECT_RATIO;
    /**
     * The drawing surface; setVisibility keeps its visibility in step with this container's.
     */
    SurfaceView whiteboardView;

    /**
     * When false, onTouchEvent falls back to FrameLayout handling and nothing reaches the manager.
     */
    private boolean whiteboardEnable = true;
    private boolean dragEnable = false;

    EditText textInputer;
    FrameLayout.LayoutParams textInputParams;
    InputMethodManager inputMethodManager;
    private SurfaceHolder surfaceHolder;
    TextWatcher textWatcher;
    /**
     * Identifies the text item being edited; every addText call carries it, and showTextInputer
     * replaces it before showing the field.
     */
    long currentSeq = Utils.generateSequence();
    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children here and returns this
        // view, so layout is this FrameLayout.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.whiteboard_layout, this);
        layout.setBackgroundDrawable(null);
        whiteboardView = (SurfaceView) layout.findViewById(R.id.default_whiteboard_view);
        whiteboardView.setVisibility(getVisibility());
        surfaceHolder = whiteboardView.getHolder();
        // A transparent format lets content behind the surface show wherever nothing is drawn.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        textInputer = (EditText) layout.findViewById(R.id.default_whiteboard_text_input);
        // The initial text style comes from the manager's global config; onTextConfigChagne and
        // showTextInputer overwrite it later.
        textInputer.setTypeface(textInputer.getTypeface(), WhiteboardManager.getInstance().getConfig().getFontStyle());
        textInputer.setTextColor(WhiteboardManager.getInstance().getConfig().getTextColor());
        textInputer.setTextSize(TypedValue.COMPLEX_UNIT_PX, WhiteboardManager.getInstance().getConfig().getTextSize());
        // Kept so showTextInputer can move the field by changing its left and top margins.
        textInputParams = (FrameLayout.LayoutParams) textInputer.getLayoutParams();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends the whole current text and the field's position. Live edits pass
                // false, while hideTextInputer passes true when the field closes.
                WhiteboardManager.getInstance().addText(currentSeq, s.toString(), (int)textInputer.getX(), (int)textInputer.getY(),false);
            }
        };
    }

    /**
     * Returns the holder most recently stored by surfaceChanged.
     */
    public SurfaceHolder getHolder() {
        return surfaceHolder;
    }

    @Deprecated
    public String getWhiteboardId() {
        return WhiteboardManager.getInstance().getCurrentWhiteboardId();
    }

    @Deprecated
    public boolean isDragEnable() {
        return dragEnable;
    }

    public boolean isWhiteboardEnable() {
        return whiteboardEnable;
    }

    // Fits the view into the available space while keeping the configured aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = height * 1.0f / width;
        int finalWidth = width;
        int finalHeight = height;
        // Worked cases with the 0.5625 default. For 1080x1920, the ratio is 1.78, so the height
        // becomes 607. For 1920x1080, the ratio equals 0.5625 and falls to the else branch, so the
        // height stays 1080. For 1920x900, the ratio is 0.469, so the width becomes 1600. A zero
        // width gives an infinite or NaN ratio, and either way the height ends at 0.
        if (ratio > 1 && ratio >= aspectRatio) {
            finalHeight = (int) (width * aspectRatio);
        } else if (ratio < aspectRatio) {
            finalWidth =(int) (height / aspectRatio);
        } else {
            finalHeight = (int) (width * aspectRatio);
        }
        // Both sizes are forced EXACTLY, whatever mode the parent passed, so the children receive
        // the fitted size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }


    /**
     * Does nothing unless the field is visible, so repeated calls send no duplicate commit.
     * Otherwise it sends the final text, closes the field, hides the keyboard and redraws.
     */
    @MainThread
    private void hideTextInputer() {
        BoardSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (textInputer.getVisibility() == View.VISIBLE){
                    String text = textInputer.getText().toString();
                    WhiteboardManager.getInstance().addText(currentSeq, text, (int) textInputer.getX(), (int) textInputer.getY(), true);
                    // Detached so later changes are not sent under this sequence; showTextInputer
                    // re-attaches it only after setText.
                    textInputer.removeTextChangedListener(textWatcher);
                    textInputer.setVisibility(GONE);
                    inputMethodManager.hideSoftInputFromWindow(textInputer.getWindowToken(), 0);
                    invalidate();
                }
            }
        });
    }

    /**
     * Restyles the field on the main thread and leaves its visibility and text untouched.
     */
    @Override
    public void onTextConfigChagne(final TextConfig config) {
        BoardSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, config.toString());
                textInputer.setTypeface(textInputer.getTypeface(), config.getFontStyle());
                textInputer.setTextColor(config.getTextColor());
                textInputer.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getTextSize());
            }
        });


    }

    /**
     * Closes and commits the field through hideTextInputer when it is visible.
     */
    @Override
    public void onTextHide() {
        BoardSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideTextInputer();
            }
        });
    }

    @MainThread
    private void showTextInputer(final String text, long seq, final int x, final int y, final TextConfig config) {
        // Set on the calling thread before the UI work is posted, so it already holds the new
        // sequence when the watcher is re-attached.
        currentSeq = seq;
        BoardSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                textInputer.setTypeface(textInputer.getTypeface(), config.getFontStyle());
                textInputer.setTextColor(config.getTextColor());
                textInputer.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getTextSize());
                textInputer.setText(text);
                // Puts the caret at the end; skipped for null or empty text.
                if (!TextUtils.isEmpty(text)) {
                    textInputer.setSelection(text.length());
                }
                textInputer.setVisibility(VISIBLE);
                textInputer.setFocusable(true);
                textInputer.requestFocus();
                // toggleSoftInput flips the keyboard state rather than forcing it to show.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // x and y are pixel offsets from this layout's left and top edges.
                textInputParams.leftMargin = x;
                textInputParams.topMargin = y;
                textInputer.setLayoutParams(textInputParams);
                // Added last so the setText call above is not reported to the manager as an edit.
                textInputer.addTextChangedListener(textWatcher);
                invalidate();
            }
        });
    }

    /**
     * Acts as a toggle. A GONE field opens empty under a fresh sequence at (x, y), and a VISIBLE
     * field is committed and closed. An INVISIBLE field is left as it is.
     */
    @Override
    public void onTextInputLayoutChange(final int x, final int y, final TextConfig config) {
        BoardSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (textInputer.getVisibility() == GONE) {
                    showTextInputer("", Utils.generateSequence(), x, y, config);
                } else if (textInputer.getVisibility() == VISIBLE) {
                    hideTextInputer();
                }
            }
        });
    }

    /**
     * Reopens an existing text item under its own sequence, so further edits are sent with that
     * item's sequence.
     */
    @Override
    public void onTextReEdit(final String text, final long seq, final int x, final int y, final TextConfig config) {
        BoardSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showTextInputer(text, seq, x, y, config);
            }
        });
    }

    /**
     * Consumes the whole gesture while enabled. In drawing mode, events pass on only while the
     * pointer at index 0 has id 0, so once the first finger lifts, events from the remaining
     * fingers are dropped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!whiteboardEnable) {
            return super.onTouchEvent(event);
        }

        if (dragEnable) {
            WhiteboardManager.getInstance().onBitmapDragOrScale(event);
        } else {
            if (event.getPointerId(0) == 0) {
                WhiteboardManager.getInstance().onTouchEvent(event);
            }
        }

        return true;
    }

    /**
     * The manager receives the same ratio, and requestLayout reruns onMeasure with it.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        WhiteboardManager.getInstance().setTargetFator(this.aspectRatio);
        requestLayout();
        Logger.i(TAG, "setAspectRatio: " + this.aspectRatio);
    }

    @Deprecated
    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    /**
     * Keeps the inner surface's visibility matching the container's.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        whiteboardView.setVisibility(visibility);
    }

    public void setWhiteboardEnable(boolean whiteboardEnable) {
        this.whiteboardEnable = whiteboardEnable;
    }

    /**
     * Delegates to the inner SurfaceView; the z-order is applied when the surface's window is
     * attached.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        whiteboardView.setZOrderMediaOverlay(isMediaOverlay);
    }

    public void setZOrderOnTop(boolean onTop) {
        whiteboardView.setZOrderOnTop(onTop);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Pairs with surfaceDestroyed, so text callbacks reach this view only while its surface
        // exists.
        WhiteboardManager.getInstance().setTextEditorEventListener(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is stored and handed to the manager before the size change is forwarded, so
        // the manager has the current holder when it handles the new width and height.
        surfaceHolder = holder;
        WhiteboardManager.getInstance().setSurfaceHolder(surfaceHolder);
        WhiteboardManager.getInstance().surfaceChanged(surfaceHolder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Surface teardown runs first, then the text listener is cleared.
        WhiteboardManager.getInstance().surfaceDestroy();

        WhiteboardManager.getInstance().setTextEditorEventListener(null);
    }
}
