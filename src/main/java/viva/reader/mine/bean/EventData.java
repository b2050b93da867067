/*
 * Carries a user id plus an optional subscription flag, string, int and event type. Values are set
 * only through the constructors and read through getters.
 */
package viva.reader.mine.bean;

/** 事件数据传输类 */
public class EventData {

    private long uid;
    private boolean isSubscribed;
    private String eventStr;
    private int eventInt;
    private int eventType;

    public long getUid() {
        return uid;
    }

    /**
     * Reads false for objects built with the string or int constructors.
     */
    public boolean getIsSubscribed() {
        return isSubscribed;
    }

    public String getEventStr() {
        return eventStr;
    }

    public int getEventInt() {
        return eventInt;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Each constructor sets a different subset, and fields it skips keep Java defaults. For
     * example, EventData(5, "x") leaves isSubscribed false and eventInt and eventType at 0.
     */
    public EventData(long cuid, boolean isSubscribed){
        this.uid = cuid;
        this.isSubscribed=isSubscribed;
    }

    public EventData(long cuid, boolean isSubscribed, int eventType){
        this.uid = cuid;
        this.isSubscribed=isSubscribed;
        this.eventType=eventType;
    }

    public EventData(long cuid,String eventStr){
        this.uid = cuid;
        this.eventStr=eventStr;
    }

    public EventData(long cuid,int eventInt){
        this.uid = cuid;
        this.eventInt=eventInt;
    }

    public EventData(long cuid,String eventStr,int eventInt){
        this.uid = cuid;
        this.eventStr=eventStr;
        this.eventInt=eventInt;
    }
    public EventData(long cuid, String eventStr, int eventInt, int eventType) {
        this.uid = cuid;
        this.eventStr = eventStr;
        this.eventInt = eventInt;
        this.eventType = eventType;
    }
}
