/*
 * Drawing tool types with integer codes from -1 to 8. getTypeOfValue scans values() for a matching
 * code and returns UNKOWN, not null, when none matches, for example for 9.
 */
package com.tencent.boardsdk.config;

/**
 * 画笔类型
 */

public enum PaintType {

    UNKOWN(-1),//未知画笔
    PATH(0),//铅笔
    LINE(1),//线段
    RECT(2),//矩形区域
    CIRCLE(3),//圆形区域
    BOX_SELECTOR(4),//选择器
    POINT_SELECTOR(5),//点选
    LINE_ERASER(6),//橡皮擦
    TEXT(7),//文字
    LASER(8) //荧光笔

    ;

    private int value;

    PaintType(int value) {
        this.value = value;
    }

    public static PaintType getTypeOfValue(int value) {
        for (PaintType paint : values()) {
            if (paint.getValue() == value) {
                return paint;
            }
        }
        return UNKOWN;
    }

    public int getValue() {
        return value;
    }
}
