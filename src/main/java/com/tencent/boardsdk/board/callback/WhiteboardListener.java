package com.tencent.boardsdk.board.callback;

import com.tencent.boardsdk.config.TextConfig;

/***
 *白板更新文本编辑位置以及重新编辑内容的回调
 */
public interface WhiteboardListener {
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
     */
    void onTextInputeLayoutChange(int x, int y);// 编辑框位置改变
    /***
     *收到背景更改
     * @param boardId  当前背景对应的白板Id
     * @param fid 需要后台重新下载时用的fileId
     * @param seq 更改了哪条背景
     */
    void onDataRefetch(String boardId,String fid,long seq);

    /**
     * 下载失败，重新下载一次
     */
    void onRedownloadBackground(String fid);
    //接收隐藏编辑框
    void onTextHide();
}
