/*
 * Declares callbacks for camera updates, received video events, and a room gaining audio, gaining
 * video or losing video.
 */
package viva.reader.classlive.listener;

public interface ClassILiveEventHandlerListener
{
    void onCameraUpdate(int id, boolean enabled);
    void onRecvVideoEvent(int event, String data);
    void onRoomHasAudio(int id, String identifier);
    void onRoomHasVideo(int id, int type, String identifier);
    void onRoomNoVideo(int id, int type, String identifier);

}
