/*
 * Draws a fixed-length numeric code field: a digit for each entered character and an underline for
 * each empty slot. Digits come from the soft keyboard through onKeyDown. A touch focuses the view
 * and shows the keyboard after 100 ms, and filling every slot hides it. Length, spacing, colours
 * and text size come from XML attributes. When isFromSingleLineWindow is false, focus changes swap
 * the underline colour and width.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import viva.reader.R;

public class CustomInputEditText extends View {
    private static final String TAG = "CustomInputEditText";
    private int defaultLength = 6; // 输入长度

    private int defaultCharacterWidth = 30; // 框宽
    private int defaultCenterSpacing = 16;// 框中间分割线宽度
    private int defaultCharacterSpacing = 20; // 框间隔宽度
    private int defaultStrokeWidth = 3; // 框笔触宽度
    private int focusedStrokeWidth = 6; // 框被选中时的笔触宽度
    private int defaultLineColor = getResources().getColor(R.color.color_333333); // 框笔触默认颜色
    private int focusedLineColor = getResources().getColor(R.color.custom_input_edit_text_line); // 框笔触被选中时的颜色
    private int defaultTextSize = 20; // 数字默认字体大小
    private int defaultTextColor = Color.GRAY; // 数字默认字体颜色

    private InputMethodManager imm;
    private Paint textPaint;
    private Paint linePaint;
    private StringBuilder inputBuilder;
    private float textBaseY;
    private float textCenter;
    /**
     * Slot count, set only from XML attributes.
     */
    private int inputLength;

    /**
     * When 0, the first onDraw computes it from the view width.
     */
    private float characterWidth;
    private float centerSpacing;
    private float characterSpacing;
    private int strokeWidth;
    private int lineColor;
    private float textSize;
    private int textColor;
    /**
     * Defaults to true when the attribute is missing; only false adds the focus listener that
     * restyles the underlines.
     */
    private boolean isFromSingleLineWindow;

    public CustomInputEditText(Context context) {
        super(context);
        init();
    }

    public CustomInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            // 这种方式获取属性避免了后面调用多个获取里面属性的方法
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomInputEditText);
            inputLength = ta.getInt(0, defaultLength);
            // Dimensions come back in pixels; the default ints are used as raw pixels.
            characterWidth = ta.getDimension(1, defaultCharacterWidth);
            centerSpacing = ta.getDimension(2, defaultCenterSpacing);
            characterSpacing = ta.getDimension(3, defaultCharacterSpacing);
            strokeWidth = ta.getInt(4, defaultStrokeWidth);
            lineColor = ta.getColor(5, defaultLineColor);
            textSize = ta.getDimension(6, defaultTextSize);
            textColor = ta.getColor(7, defaultTextColor);
            isFromSingleLineWindow = ta.getBoolean(8, true);
        }

        init();

        if (!isFromSingleLineWindow) {
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    changePaint(hasFocus);
                }
            });
        }
    }

    public CustomInputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Switches underlines between focused and normal style, then redraws.
     */
    private void changePaint(boolean hasFocus) {
        if (hasFocus) {
            linePaint.setColor(focusedLineColor);
            linePaint.setStrokeWidth(focusedStrokeWidth);
        } else {
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(strokeWidth);
        }

        invalidate();
    }

    private void init() {
        // Needed so requestFocus in onTouchEvent can take focus on a tap.
        setFocusableInTouchMode(true);
        // 初始化
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputBuilder = new StringBuilder(inputLength);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        requestFocus();
        showInputMethod();
        return super.onTouchEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for a number keyboard. View's default connection is null, so keys arrive as
        // KeyEvents in onKeyDown.
        outAttrs.inputType = EditorInfo.TYPE_CLASS_NUMBER;
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && inputBuilder.length() > 0) {
            inputBuilder.deleteCharAt(inputBuilder.length() - 1);
            invalidate();
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && inputBuilder.length() < inputLength) {
            // KEYCODE_0 is 7, so subtracting 7 gives the digit; KEYCODE_4 (11) appends 4. Digits
            // past inputLength are dropped.
            inputBuilder.append(keyCode - 7);
            invalidate();
        }

        // Checked after every key, delete included, so the keyboard hides as soon as all slots are
        // full.
        if (inputBuilder.length() >= inputLength) {
            closeInputMethod();
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getInputStr() {
        return inputBuilder.toString();
    }

    /**
     * Replaces the whole content; onDraw draws every character of the new string.
     */
    public void setInputStr(String inputStr) {
        if (inputBuilder.length() > 0) {
            inputBuilder.delete(0, inputBuilder.length());
        }
        inputBuilder.append(inputStr);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (characterWidth == 0) { // 最好不要在构造方法里去获取宽度
            // Example: width 600, no padding, centerSpacing 16, 6 slots of spacing 20: (600 - 16 -
            // 120) / 6 ≈ 77.3.
            characterWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - centerSpacing - inputLength * characterSpacing) / inputLength;
        }

        // 字体画笔设置
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        if (textBaseY == 0) { // 最好不要在构造方法里去获取高度
            // 以下计算尽量在字体大小设定之后进行,否则得到的高度是不准确的
            textBaseY = getHeight() - (getHeight() - textHeight) / 2 - fontMetrics.bottom;
        }

        if (textCenter == 0) {
            // Integer division, so a 101 px height gives 50.
            textCenter = getHeight() / 2;
        }

        if (inputBuilder.length() > 0) {
            textPaint.setColor(textColor);
            char[] chars = getInputStr().toCharArray();
            for (int i = 0; i < chars.length; i++) {
                canvas.drawText(chars, i, 1, (int) (characterWidth / 2 + i * (characterWidth + characterSpacing)), (int) textBaseY, textPaint);
            }
        }

        // Only empty slots get an underline; filled slots show their digit instead.
        if (inputBuilder.length() < inputLength) { // 画笔触
            for (int i = inputBuilder.length(); i < inputLength; i++) {
                canvas.drawLine((int) (i * (characterWidth + characterSpacing)), (int) textCenter,
                        (int) (i * (characterWidth + characterSpacing)) + characterWidth,
                        (int) textCenter, linePaint);
            }
        }
    }

    private void closeInputMethod() {
        // Hides the keyboard only if the input method is active for this view, after a 100 ms
        // delay.
        if (imm != null && imm.isActive(this)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }, 100);
        }
    }

    /**
     * Tells the input method the view was clicked, then shows the keyboard, 100 ms after the call.
     */
    public void showInputMethod() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.viewClicked(CustomInputEditText.this);
                imm.showSoftInput(CustomInputEditText.this, 0);
            }
        }, 100);
    }
}
