/*
 * Holds one community list entry, the user's ContactsInfo plus a friends number and a follow time,
 * with plain accessors; CommunityUserListModel fills it from JSON.
 */
package viva.reader.bean;

import java.io.Serializable;

/**
 * This is the model of community user list item
 */
public class CommunityUserModel implements Serializable {

    /**
     * Both numbers start at 0, which is what an entry keeps when its JSON lacks the key.
     */
    private int friends = 0;
    private long followTime = 0;
    private ContactsInfo user;

    public void setFriends(int number) {

        this.friends = number;
    }

    public int getFriends() {

        return friends;
    }

    public void setFollowTime(long time) {

        this.followTime = time;
    }

    public long getFollowTime() {

        return followTime;
    }

    public void setUser(ContactsInfo user) {

        this.user = user;
    }

    public ContactsInfo getUser() {

        return user;
    }
}
