/*
 * Serializable page of FriendAndFansBean entries with newest and oldest timestamps and an int
 * status, all behind plain getters and setters.
 */
package viva.reader.home.bean;

import java.io.Serializable;
import java.util.List;

public class FriendAndFansListBean implements Serializable {
    private List<FriendAndFansBean> feedlist;
    private long newTimestamp;
    private long oldTimestamp;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getNewTimestamp() {
        return newTimestamp;
    }

    public void setNewTimestamp(long newTimestamp) {
        this.newTimestamp = newTimestamp;
    }

    public long getOldTimestamp() {
        return oldTimestamp;
    }

    public void setOldTimestamp(long oldTimestamp) {
        this.oldTimestamp = oldTimestamp;
    }

    /**
     * Returns the stored list itself, which is null until setFeedlist is called, so holders of it
     * see each other's changes.
     */
    public List<FriendAndFansBean> getFeedlist() {
        return feedlist;
    }

    public void setFeedlist(List<FriendAndFansBean> feedlist) {
        this.feedlist = feedlist;
    }
}
