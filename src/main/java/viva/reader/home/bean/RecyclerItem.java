/*
 * Serializable list row pairing a TopicItem and a FriendAndFansBean with an int type; all three
 * stay unset after the empty constructor, and nothing here ties the type to which object is
 * filled.
 */
package viva.reader.home.bean;

import java.io.Serializable;

import viva.reader.meta.topic.TopicItem;

public class RecyclerItem implements Serializable {
    private TopicItem topicItem;
    private FriendAndFansBean friendAndFansBean;
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RecyclerItem(){

    }

    public TopicItem getTopicItem() {
        return topicItem;
    }

    public void setTopicItem(TopicItem topicItem) {
        this.topicItem = topicItem;
    }

    public FriendAndFansBean getFriendAndFansBean() {
        return friendAndFansBean;
    }

    public void setFriendAndFansBean(FriendAndFansBean friendAndFansBean) {
        this.friendAndFansBean = friendAndFansBean;
    }
}
