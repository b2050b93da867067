/*
 * Image fill modes, each tied to a fixed integer code. getFillMode maps a code back by scanning
 * values() in declaration order and returns FILL_DEFAULT when nothing matches, so 9 or -1 both
 * yield FILL_DEFAULT, never null.
 */
package com.tencent.boardsdk.config;

/**
 * 填充模式
 */
public enum FillMode {
    /**
     * 平铺
     */
    FILL_DEFAULT(0),
    /**
     * 全填充
     */
    FILL_FILL(1),
    /**
     * 水平填充
     */
    @Deprecated
    FILL_HORIZONTAL(2),
    /**
     * 垂直填充
     */
    @Deprecated
    FILL_VERTICAL(3),
    /**
     * 左对齐
     */
    FILL_ALIGN_LEFT(4),
    /**
     * 顶对齐
     */
    FILL_ALIGN_TOP(5),
    /**
     * 右对齐
     */
    FILL_ALIGN_RIGHT(6),
    /**
     * 底对齐
     */
    FILL_ALIGN_BOTTOM(7);

    private int value;

    FillMode(int value) {
        this.value = value;
    }

    public static FillMode getFillMode(int type) {
        for (FillMode fillMode : values()) {
            if (fillMode.getValue() == type) {
                return fillMode;
            }
        }
        return FILL_DEFAULT;
    }

    public int getValue() {
        return value;
    }
}
