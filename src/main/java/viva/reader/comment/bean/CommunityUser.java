/*
 * Profile of a comment author, with level, VIP flag and a list of goods.
 */
package viva.reader.comment.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityUser implements Serializable {
    public long cpid;
    public String nickName;
    public String headIcon;
    public int lvl;
    public String title;
    public int vip;
    public int userType;
    public int uid;
    public int status;
    public int  sex;
    public String summary;
    public ArrayList<Goods> goods;

    /**
     * True only when vip equals 1, so 0, 2 or any other value counts as not VIP.
     */
    public boolean isVip(){
        return vip == 1?true:false;
    }

}
