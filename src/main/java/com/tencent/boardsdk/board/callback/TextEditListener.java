package com.tencent.boardsdk.board.callback;

import com.tencent.boardsdk.config.TextConfig;

/***
 *文本编辑回调
 */
public interface TextEditListener {
    /***
     *接收重新编辑文本内容
     * @param text  当前被点击的item 中的文本
     * @param id   当前被点击item 的seq
     * @param x  当前被点击item 的位置x
     * @param y  当前被点击item 的位置y
     * @param config  文本配置
     */
    void onTextReEdit(String text, long id, int x, int y, TextConfig config);// 重新编辑文本
    /***
     *接收编辑框位置改变
     * @param x  x
     * @param y  y
     * @param config  文本配置
     */
    void onTextInputLayoutChange(int x, int y, TextConfig config);// 编辑框位置改变
    //接收隐藏编辑框
    void onTextHide();// 隐藏文本输入框
    //接收修改编辑文本配置
    void onTextConfigChagne(TextConfig config);// 修改文本配置
}
