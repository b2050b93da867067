/*
 * Receives callbacks from the Tencent iLive SDK as an ILiveEventHandler subclass and passes some
 * of them on to one optional ClassILiveEventHandlerListener. Every override first calls the SDK's
 * base handler through super. Camera updates, received video events, room audio appearing and room
 * video appearing or disappearing then go to the listener when one is set. Login, logout, room,
 * member, force-offline and failure events go no further than super. The listener sits in a single
 * field that can be swapped or cleared at any time, so a caller must set it before the events it
 * needs arrive.
 */
package viva.reader.classlive;

import android.util.Log;

import com.tencent.ilivesdk.listener.ILiveEventHandler;

import viva.reader.classlive.listener.ClassILiveEventHandlerListener;

public class CustomILiveEventHandlerUtil extends ILiveEventHandler {


    /**
     * Single receiver for forwarded events; when it is null, the checks in each forwarding
     * override skip the call and only the SDK base behaviour and the logging remain.
     */
    private ClassILiveEventHandlerListener liveEventHandlerListener;

    public ClassILiveEventHandlerListener getLiveEventHandlerListener() {
        return liveEventHandlerListener;
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off, and only this field
     * changes.
     */
    public void setLiveEventHandlerListener(ClassILiveEventHandlerListener liveEventHandlerListener) {
        this.liveEventHandlerListener = liveEventHandlerListener;
    }

    /**
     * Camera failures reach only the base handler, so the listener is never told about them.
     */
    @Override
    public void onCameraFailed(String cameraId, int action, String errMsg) {
        super.onCameraFailed(cameraId, action, errMsg);
    }

    @Override
    public void onCameraUpdate(int result, boolean available) {
        super.onCameraUpdate(result, available);
        if (liveEventHandlerListener!=null){
            liveEventHandlerListener.onCameraUpdate(result,available);
        }
        // Result and availability are concatenated with no separator, so result 0 with available
        // true logs as "onCameraUpdate: 0true".
        Log.e("channek", "onCameraUpdate: "+result+available );
    }

    /**
     * Room creation, join, quit, login, logout and force-offline outcomes below are passed to
     * super only, so a listener cannot observe them through this class.
     */
    @Override
    public void onCreateRoomFailed(int roomnum, String errinfo, int errcode0, String errcode1) {
        super.onCreateRoomFailed(roomnum, errinfo, errcode0, errcode1);
    }

    @Override
    public void onCreateRoomSuccess(int roomnum, String errinfo) {
        super.onCreateRoomSuccess(roomnum, errinfo);
    }

    @Override
    public void onForceOffline(String event_id, String errerinfo, int errcode0, String errocde1) {
        super.onForceOffline(event_id, errerinfo, errcode0, errocde1);
    }

    @Override
    public void onGroupDisband(int errcode, String errMsg) {
        super.onGroupDisband(errcode, errMsg);
    }

    @Override
    public void onJoinRoomFailed(int roomNun, String errmsg, int errcode0, String errcode1) {
        super.onJoinRoomFailed(roomNun, errmsg, errcode0, errcode1);
    }

    @Override
    public void onJoinRoomSuccess(int roomNun, String errmsg) {
        super.onJoinRoomSuccess(roomNun, errmsg);
    }

    @Override
    public void onLoginFailed(String id, String event_id, int errcode0, String errcode1) {
        super.onLoginFailed(id, event_id, errcode0, errcode1);
    }

    @Override
    public void onLoginSuccess(String event_id) {
        super.onLoginSuccess(event_id);
    }

    @Override
    public void onLogoutFailed(String event_id, String errerinfo, int errcode0, String errcode1) {
        super.onLogoutFailed(event_id, errerinfo, errcode0, errcode1);
    }

    @Override
    public void onLogoutSuccess(String errinfo) {
        super.onLogoutSuccess(errinfo);
    }

    @Override
    public void onQuitRoomFailed(int roomnum, String errerinfo, int errcode0, String errcode1) {
        super.onQuitRoomFailed(roomnum, errerinfo, errcode0, errcode1);
    }

    @Override
    public void onQuitRoomSuccess(int roomnum, String errerinfo) {
        super.onQuitRoomSuccess(roomnum, errerinfo);
    }

    @Override
    public void onRecvVideoEvent(int eventType, String userId) {
        super.onRecvVideoEvent(eventType, userId);
        Log.e("channek", "onRecvVideoEvent: "+userId+" "+userId);
        if (liveEventHandlerListener!=null){
            liveEventHandlerListener.onRecvVideoEvent(eventType,userId);
        }
    }

    @Override
    public void onRoomDisconnected(int roomnum, String erroInfo, int errocde0, String errocode1) {
        super.onRoomDisconnected(roomnum, erroInfo, errocde0, errocode1);
    }

    @Override
    public void onRoomHasAudio(int roomNun, String enventID) {
        super.onRoomHasAudio(roomNun, enventID);
        Log.e("channek", "onRoomHasAudio: "+roomNun+" "+enventID);
        if (liveEventHandlerListener!=null){
            liveEventHandlerListener.onRoomHasAudio(roomNun,enventID);
        }
    }

    /**
     * Room number, open type and user id are forwarded unchanged; the log line orders them as
     * room, user, type, which differs from the parameter order.
     */
    @Override
    public void onRoomHasVideo(int roomnum, int openType, String userID) {
        super.onRoomHasVideo(roomnum, openType, userID);
        Log.e("channek", "onRoomHasVideo: "+roomnum+" "+userID+" "+openType);
        if (liveEventHandlerListener!=null){
            liveEventHandlerListener.onRoomHasVideo(roomnum,openType,userID);
        }
    }

    /**
     * Member arrivals and departures are also handled by super only.
     */
    @Override
    public void onRoomMemberIn(int roomnum, String userID, String room_text) {
        super.onRoomMemberIn(roomnum, userID, room_text);
    }

    @Override
    public void onRoomMemberOut(int roomnum, String userID, String event_id) {
        super.onRoomMemberOut(roomnum, userID, event_id);
    }

    /**
     * Unlike onRoomHasAudio, losing room audio is only logged and is never forwarded to the
     * listener.
     */
    @Override
    public void onRoomNoAudio(int roomNun, String event_id) {
        super.onRoomNoAudio(roomNun, event_id);
        Log.e("channek", "onRoomNoAudio: "+roomNun+" "+event_id);
    }

    @Override
    public void onRoomNoVideo(int roomnum, int openType, String userID) {
        super.onRoomNoVideo(roomnum, openType, userID);
        Log.e("channek", "onRoomNoVideo: "+roomnum+" "+userID+" "+openType);
        if (liveEventHandlerListener!=null){
            liveEventHandlerListener.onRoomNoVideo(roomnum,openType,userID);
        }
    }
}
