/*
 * Holds a list of PersonalDynamicItem entries together with a new and an old timestamp, all set
 * and read through plain getters and setters.
 */
package viva.reader.mine.bean;

import java.util.List;

public class PersonalDynamicListBean {
    private long newTimestamp;
    private long oldTimestamp;
    /**
     * Null until setFeedlist is called.
     */
    private List<PersonalDynamicItem> feedlist;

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

    public List<PersonalDynamicItem> getFeedlist() {
        return feedlist;
    }

    public void setFeedlist(List<PersonalDynamicItem> feedlist) {
        this.feedlist = feedlist;
    }
}
