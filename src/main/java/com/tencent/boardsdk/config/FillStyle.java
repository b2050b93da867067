package com.tencent.boardsdk.config;

/**
 * 填充样式，供客户端使用
 * 参见{@link android.graphics.Paint.Style}
 */
public class FillStyle {

    /**
     * 画笔描述的矢量图为空心图,即为封闭曲线
     */
    public final static int STROKE = 0x00;

    /**
     * 画笔描述的矢量图为实心图，即封闭曲线内容被填充
     */
    public final static int FILL = 0x01;
}
