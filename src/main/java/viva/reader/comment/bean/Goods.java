/*
 * One goods entry in a user's list: image, id and type.
 */
package viva.reader.comment.bean;

import java.io.Serializable;

public class Goods implements Serializable {
    public String img;
    public long id;
    public int type;
}
