/*
 * Callback receiving a list of URL strings with a page index.
 */
package com.tencent.boardsdk.board;

import java.util.List;

public interface FileInfoChangedListener {
    void onFileInfoChanged(List<String> urlList,int pageIndex);
}
