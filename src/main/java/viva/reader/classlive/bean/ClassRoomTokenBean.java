/*
 * Holds the user id, role code and token handed back for joining a class room.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassRoomTokenBean implements Serializable {
    public long userId;
    public int roleType;
    public String userToken;

    @Override
    public String toString() {
        return "ClassRoomTokenBean{" +
                "userId=" + userId +
                ", roleType=" + roleType +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}
