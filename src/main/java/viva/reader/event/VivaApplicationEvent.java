/*
 * Carries an event id plus an optional message and typed payload between pages; the id is fixed at
 * construction, the other two stay null unless a constructor sets them, and no setter changes any
 * field later.
 */
package viva.reader.event;

/**
 * VivaEventBus中的基类;
 * 通过携带需要的数据，用来实现应用中的多页面之间的数据更新;
 */
public class VivaApplicationEvent<T> {
    private final int mEventId;
    private String mEventMessage;
    private T mData;

    public VivaApplicationEvent(int eventId) {
        mEventId = eventId;
    }

    public VivaApplicationEvent(int eventId, String message) {
        mEventId = eventId;
        mEventMessage = message;
    }

    public VivaApplicationEvent(int eventId, T data) {
        mEventId = eventId;
        mData = data;
    }

    public VivaApplicationEvent(int eventId, String message, T data) {
        mEventId = eventId;
        mEventMessage = message;
        mData = data;
    }

    public int getEventId() {
        return mEventId;
    }

    public String getEventMessage() {
        return mEventMessage;
    }

    public T getData() {
        return mData;
    }

}
