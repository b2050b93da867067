/*
 * Callbacks through which the classroom reports live-video loss, member changes and its own
 * teardown.
 */
package com.tencent.ticsdk.listener;

import com.tencent.ilivesdk.ILiveCallBack;

import java.util.List;

public interface IClassEventListener {

    void onLiveVideoDisconnect(int errorCode, String errorMsg);

    /**
     * The listener answers asynchronously by passing a timestamp to the given callback, not by
     * returning one.
     */
    void onRecordTimestampRequest(ILiveCallBack<Long> callBack);

    void onMemberJoin(List<String> ids);

    void onMemberQuit(List<String> ids);

    void onClassroomDestroy();

}
