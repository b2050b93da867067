/*
 * Text style settings built in two steps: Builder collects style, color, size and typeface through
 * chained setters, and build() copies them into a TextConfig that offers only getters. Style codes
 * 0 to 3 and three preset sizes are exposed as constants; style 3 equals 1 | 2, bold combined with
 * italic.
 */
package com.tencent.boardsdk.config;

public class TextConfig {

       //文字填充模式，无填充
    public static final int TEXT_STYLE_NORMAL = 0;
    //粗体
    public static final int TEXT_STYLE_BOLD = 1;
    //斜体
    public static final int TEXT_STYLE_ITALIC = 2;
    //斜体加粗
    public static final int TEXT_STYLE_BOLD_ITALIC = 3;
    //预设文字大小-小
    public static final int TEXT_SIZE_SMALL = 24;
    //预设文字大小-中
    public static final int TEXT_SIZE_MEDIUM = 36;
    //预设文字大小-大
    public static final int TEXT_SIZE_LARGE = 48;

    //文字字体
    public static final String TEXT_TYPEFACE = "sans-serif";

    private int fontStyle;//粗体、普通体等

    private int textColor;//文字颜色

    private int textSize;//文字大小

    private String typeface;//字体


    /**
     * Copies the builder's values at this moment, so changing the Builder afterwards does not
     * alter this object.
     */
    public TextConfig(Builder builder) {

        fontStyle = builder.textStyle;
        textColor = builder.textColor;
        textSize = builder.textSize;
        typeface = builder.typeface;

    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getTypeface() {
        return typeface;
    }

    public static class Builder {

        /**
         * Unset fields keep Java defaults: style 0 is TEXT_STYLE_NORMAL, but color 0 and size 0
         * match no preset.
         */
        private int textStyle;//粗体、普通体等

        private int textColor;//文字颜色

        private int textSize;//文字大小

        /**
         * The only Builder field with a preset default; typeface() overwrites it with whatever is
         * passed.
         */
        private String typeface = TEXT_TYPEFACE;//字体

        public TextConfig build() {
            return new TextConfig(this);
        }

        public Builder textStyle(int textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder textSize(int size) {
            this.textSize = size;
            return this;
        }

        public Builder typeface(String typeface) {
            this.typeface = typeface;
            return this;
        }

    }

    @Override
    public String toString() {
        return "TextConfig{" +
                "fontStyle=" + fontStyle +
                ", textColor=" + textColor +
                ", textSize=" + textSize +
                ", typeface='" + typeface + '\'' +
                '}';
    }
}
