/*
 * Mutable whiteboard settings: the constructor takes a user ID and seeds defaults for background,
 * pen, text, fill and timing, and each setter overwrites one field and returns this for chaining,
 * except setInvalidatePeriod, which returns void. Fill style is stored as an Android Paint.Style
 * but can be read either as that enum through getStyle or as a FillStyle integer through
 * getFillStyle. Surface width, height and format stay at 0 until setSurfaceSize or setFormat is
 * called.
 */
package com.tencent.boardsdk.config;

import android.graphics.Color;
import android.graphics.Paint;

public class WhiteboardConfig {

    /**
     * Used only as the starting value of invalidatePeriod.
     */
    private final static int REFRESH_PEROIDS = 50;
    public final static int DEFAULT_PAINT_SIZE = 6;
    public final static int DEFAULT_TEXT_SIZE = 36;

    private String userId = "";//用户ID

    private int backgroundColor;//背景颜色

    private PaintType paintType;//画笔类型

    private int paintColor;//画笔颜色

    private int paintSize;//线段画笔尺寸

    private int textColor;//文字颜色

    private int textSize;//文字大小

    private String typeface;//字体

    private int fontStyle;//粗体、普通体等

    private float cornerRadius;//圆角矩形参数

    private Paint.Style fillStyle;//填充方式

    private boolean dottedEnable;//虚线开关

    private int surfaceWidth;//画布宽

    private int surfaceHeight;//画布高

    private int format; //格式

    private int timePeriod;//发送时间间隔

    private FillMode fillMode;//图片填符模式

    private int invalidatePeriod; // 重绘间隔

    /**
     * Reads no other configuration: every value set here is fixed except the user ID, so two
     * configs built with the same ID start equal field by field.
     */
    public WhiteboardConfig(String userId) {

        this.userId = userId;

        backgroundColor = Color.WHITE;

        paintType = PaintType.PATH;

        paintColor = Color.RED;

        paintSize = DEFAULT_PAINT_SIZE;

        // A literal equal to DEFAULT_TEXT_SIZE rather than a reference to it, so changing that
        // constant alone leaves this default at 36.
        textSize = 36;

        textColor = Color.RED;

        fontStyle = TextConfig.TEXT_STYLE_NORMAL;

        typeface = TextConfig.TEXT_TYPEFACE;

        // A radius of 0 keeps rectangle corners square until setCornerRadius is called.
        cornerRadius = 0f;

        fillStyle = Paint.Style.STROKE;
        dottedEnable = false;

        timePeriod = 200;

        fillMode = FillMode.FILL_DEFAULT;
        invalidatePeriod = REFRESH_PEROIDS;

    }


    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public FillMode getFillMode() {
        return fillMode;
    }

    /**
     * Maps the enum to FillStyle codes: STROKE gives 0 and any other value gives 1, so
     * FILL_AND_STROKE, and also a null set through setFillStyle, both read as FillStyle.FILL.
     */
    public int getFillStyle() {
        return  fillStyle == Paint.Style.STROKE ? FillStyle.STROKE : FillStyle.FILL;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getFormat() {
        return format;
    }

    public int getInvalidatePeriod() {
        return invalidatePeriod;
    }

    public int getPaintColor() {
        return paintColor;
    }


    public int getPaintSize() {
        return paintSize;
    }

    public PaintType getPaintType() {
        return paintType;
    }

    /**
     * Returns the stored Paint.Style itself, unlike getFillStyle, which collapses it to an
     * integer.
     */
    public Paint.Style getStyle() {
        return fillStyle;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTimePeriod() {
        return timePeriod;
    }

    public String getTypeface() {
        return typeface;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDottedEnable() {
        return dottedEnable;
    }


    public WhiteboardConfig setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public WhiteboardConfig setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * 虚线
     * @deprecated 该接口计划废弃，暂不建议使用
     */
    @Deprecated
    public WhiteboardConfig setDottedEnable(boolean dottedEnable) {
        this.dottedEnable = dottedEnable;
        return this;
    }

    public WhiteboardConfig setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    /**
     * Accepts any Paint.Style; getFillStyle only distinguishes STROKE from everything else.
     */
    public WhiteboardConfig setFillStyle(Paint.Style fillStyle) {
        this.fillStyle = fillStyle;
        return this;
    }

    public WhiteboardConfig setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        return this;
    }

    public WhiteboardConfig setFormat(int format) {
        this.format = format;
        return this;
    }

    /**
     * Returns void, so a setter chain must end before this call.
     */
    public void setInvalidatePeriod(int invalidatePeriod) {
        this.invalidatePeriod = invalidatePeriod;
    }

    public WhiteboardConfig setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        return this;
    }

    public WhiteboardConfig setPaintSize(int paintSize) {
        this.paintSize = paintSize;
        return this;
    }

    public WhiteboardConfig setPaintType(PaintType type) {
        paintType = type;
        return this;
    }

    /**
     * Sets width and height together; neither has a separate setter.
     */
    public WhiteboardConfig setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        return this;
    }

    public WhiteboardConfig setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public WhiteboardConfig setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public WhiteboardConfig setTimePeriod(int timePeriod) {
        this.timePeriod = timePeriod;
        return this;
    }

    /**
     * Overwrites the ID given to the constructor.
     */
    public WhiteboardConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String toString() {
        return "WhiteboardConfig{" +
                "userId='" + userId + '\'' +
                ", backgroundColor=" + backgroundColor +
                ", paintType=" + paintType +
                ", paintColor=" + paintColor +
                ", paintSize=" + paintSize +
                ", textColor=" + textColor +
                ", textSize=" + textSize +
                ", typeface='" + typeface + '\'' +
                ", fontStyle=" + fontStyle +
                ", cornerRadius=" + cornerRadius +
                ", fillStyle=" + fillStyle +
                ", dottedEnable=" + dottedEnable +
                ", surfaceWidth=" + surfaceWidth +
                ", surfaceHeight=" + surfaceHeight +
                ", format=" + format +
                ", timePeriod=" + timePeriod +
                ", fillMode=" + fillMode +
                ", invalidatePeriod=" + invalidatePeriod +
                '}';
    }
}
