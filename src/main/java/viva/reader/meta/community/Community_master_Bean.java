/*
 * Holds a list of community users together with a count, a status and two timestamps, parsed from
 * either of two JSON shapes. The JSONObject constructor reads a wrapper with amount, status,
 * timestamps and communityUserList; each entry there nests the profile under user and keeps
 * friends and followTime beside it. The JSONArray constructor reads a flat array of profiles. Both
 * start friendsList empty and append one Community_friendsList per entry, each with its goods.
 * Most keys are read with strict get calls, so the first missing key ends parsing and keeps only
 * the entries added before it.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的  达人 达人信息Bean
 */
public class Community_master_Bean implements Serializable {

    /**
     * 达人
     */
    public static final int DAREN = 0;

    /**
     * 粉丝
     */

    public static final int FANS = 1;


    /**
     * Fixed so that serialized instances stay compatible; changing it makes previously serialized
     * copies fail to load.
     */
    private static final long serialVersionUID = -674826584865683850L;
    private int amount;
    private int status;
    private long oldTimeStamp;
    private long newTimeStamp;
    /**
     * Starts empty in both JSON constructors, but stays null after the no-argument one.
     */
    private ArrayList <Community_friendsList>  friendsList;



    public Community_master_Bean(JSONObject json) {
        super();
        this.friendsList = new ArrayList <>();
        // A null json returns an empty list, with amount, status and both timestamps left at 0.
        if (json == null) {
            return;
        }
        try {
            // Only amount is optional here (0 when absent). A missing status, oldTimeStamp,
            // newTimeStamp or communityUserList throws and skips everything after it, including
            // the whole list.
            this.setAmount(json.optInt("amount"));
            this.setStatus(json.getInt("status"));
            this.setOldTimeStamp(json.getLong("oldTimeStamp"));
            this.setNewTimeStamp(json.getLong("newTimeStamp"));
            JSONArray friendsListArray = json.getJSONArray("communityUserList");
            if (friendsListArray != null) {
                for (int i = 0; i < friendsListArray.length(); i++) {
                    // Each array entry wraps the profile under user, while friends and followTime
                    // sit on the entry itself, so those two are read from friendsListArray rather
                    // than jsonTmp.
                    JSONObject jsonTmp = friendsListArray.getJSONObject(i).getJSONObject("user");
                    int uid = jsonTmp.getInt("uid");
                    String nickName = jsonTmp.getString("nickName");
                    int lvl = jsonTmp.getInt("lvl");
                    String headIcon = jsonTmp.getString("headIcon");
                    ArrayList <Community_friendsList_Goods> goods = new ArrayList<>();
                    // Every goods item needs id, type and img. One incomplete item aborts parsing,
                    // and this user is not added, because the add comes after the goods loop.
                    JSONArray goodsArray = jsonTmp.getJSONArray("goods");
                    if (goodsArray != null) {
                        for (int j = 0; j < goodsArray.length(); j++) {
                            int id = goodsArray.getJSONObject(j).getInt("id");
                            int type = goodsArray.getJSONObject(j).getInt("type");
                            String img = goodsArray.getJSONObject(j).getString("img");
                            Community_friendsList_Goods goodsTmp = new Community_friendsList_Goods(id, type, img);
                            goods.add(goodsTmp);
                        }
                    }

                    String title = jsonTmp.getString("title");
                    int friends = friendsListArray.getJSONObject(i).getInt("friends");
                    int followTime = friendsListArray.getJSONObject(i).getInt("followTime");
                    int status = jsonTmp.getInt("status");

                    // summary and userType are optional and default to an empty string and 0,
                    // unlike the required keys around them.
                    String summary=jsonTmp.optString("summary");
                    int userType=jsonTmp.optInt("userType");

                    // This constructor passes followTime and summary. The array form uses a
                    // shorter Community_friendsList constructor without them.
                    Community_friendsList friendTmp = new Community_friendsList(uid, nickName, lvl, headIcon, title, friends,
                            followTime, goods, status,summary,userType);
                    this.friendsList.add(friendTmp);
                }
            }
        } catch (JSONException e) {
            // Errors are only logged; friendsList keeps the users that were fully parsed before
            // the failing key.
            e.printStackTrace();
        }

    }

    /**
     * Reads a bare array of profiles. Each element carries uid, nickName, lvl, headIcon, goods,
     * title, status and friends directly, with no user wrapper and no paging fields, so amount,
     * status and the timestamps stay 0.
     */
    public Community_master_Bean(JSONArray json) {
        this.friendsList = new ArrayList <>();
        // These locals live outside the loop, but each is reassigned for every element before use,
        // so no value carries over from one user to the next.
        int uid = 0;
        String nickName = "";
        int lvl = 0;
        String headIcon = "";
        String title = "";
        int friends = 0, status = 0;
        try {
            if (json != null) {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonTmp = json.getJSONObject(i);
                    uid = jsonTmp.getInt("uid");
                    nickName = jsonTmp.getString("nickName");
                    lvl = jsonTmp.getInt("lvl");
                    headIcon = jsonTmp.getString("headIcon");
                    ArrayList <Community_friendsList_Goods> goods = new ArrayList <>();
                    JSONArray goodsArray = jsonTmp.getJSONArray("goods");
                    if (goodsArray != null) {
                        for (int j = 0; j < goodsArray.length(); j++) {
                            JSONObject goodsTmpjSON = goodsArray.getJSONObject(j);
                            int id = goodsTmpjSON.getInt("id");
                            int type = goodsTmpjSON.getInt("type");
                            String img = goodsTmpjSON.getString("img");
                            Community_friendsList_Goods goodsTmp = new Community_friendsList_Goods(id, type, img);
                            goods.add(goodsTmp);
                        }
                    }
                    title = jsonTmp.getString("title");
                    status = jsonTmp.getInt("status");
                    friends = jsonTmp.getInt("friends");

                    // userType is optional here too and defaults to 0, while every other profile
                    // key is required.
                    int userType=jsonTmp.optInt("userType");

                    Community_friendsList friendTmp = new Community_friendsList(uid, nickName, lvl, headIcon, title, friends,goods,
                            status,userType);
                    this.friendsList.add(friendTmp);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return newTimeStamp
     */

    public long getNewTimeStamp() {
        return newTimeStamp;
    }

    /**
     * @param newTimeStamp 要设置的 newTimeStamp
     */

    public void setNewTimeStamp(long newTimeStamp) {
        this.newTimeStamp = newTimeStamp;
    }

    /**
     * @return oldTimeStamp
     */

    public long getOldTimeStamp() {
        return oldTimeStamp;
    }

    /**
     * @param oldTimeStamp 要设置的 oldTimeStamp
     */

    public void setOldTimeStamp(long oldTimeStamp) {
        this.oldTimeStamp = oldTimeStamp;
    }

    /**
     * @return amount
     */


    public int getAmount() {
        return amount;
    }

    /**
     * @param amount 要设置的 amount
     */

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * @return friendsList
     */

    public ArrayList <Community_friendsList> getFriendsList() {
        return friendsList;
    }

    /**
     * @param friendsList 要设置的 friendsList
     */

    public void setFriendsList(ArrayList <Community_friendsList> friendsList) {
        this.friendsList = friendsList;
    }


    /**
     * Leaves friendsList null and the numeric fields at 0, so getFriendsList returns null until
     * setFriendsList is called.
     */
    public Community_master_Bean() {
        super();
    }


}
