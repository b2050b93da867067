/*
 * Builds a list of CommunityUserModel entries from a response shaped as data.communityUserList[],
 * copying each nested user object into a ContactsInfo, its goods array into Goods items, and the
 * friends and followTime values onto the entry. All parsing happens in the constructor; afterwards
 * the list is only read or replaced through the getter and setter. A JSONException ends parsing
 * early and is printed, and the entries added before it stay in the list.
 */
package viva.reader.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.community.Goods;

public class CommunityUserListModel {

    public CommunityUserListModel(JSONObject jsonObject) {
        // With null input the list stays null; otherwise it is at least an empty list, even when
        // data or communityUserList is missing.
        if (jsonObject != null) {

            // The 10 is only an initial capacity; the list grows to the array length.
            communityUserList = new ArrayList<CommunityUserModel>(10);
            if (jsonObject.has("data")) {
                // The get* calls throw on a wrong type, for example uid not numeric or data not an
                // object, which jumps straight to the catch and skips the remaining array
                // elements.
                try {
                    JSONObject jo = jsonObject.getJSONObject("data");
                    if (jo.has("communityUserList")) {
                        JSONArray ja = jo.getJSONArray("communityUserList");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject o = ja.getJSONObject(i);
                            // An entry is created even without a user key, in which case user
                            // stays null and friends and followTime keep their defaults of 0.
                            CommunityUserModel commUser = new CommunityUserModel();

                            if (o.has("user")) {
                                JSONObject obj = o.getJSONObject("user");
                                if (obj != null) {
                                    ContactsInfo info = new ContactsInfo();
                                    // Each user field is set only when its key is present, so
                                    // absent keys leave whatever ContactsInfo holds by default.
                                    if (obj.has("uid")) {
                                        info.setUid(obj.getInt("uid"));
                                    }
                                    if (obj.has("nickName")) {
                                        info.setNickName(obj.getString("nickName"));
                                    }
                                    if (obj.has("lvl")) {
                                        info.setLvl(obj.getInt("lvl"));
                                    }
                                    if (obj.has("headIcon")) {
                                        info.setHeadIcon(obj.getString("headIcon"));
                                    }
                                    if (obj.has("title")) {
                                        info.setTitle(obj.getString("title"));
                                    }
                                    if (obj.has("status")) {
                                        info.setStatus(obj.getInt("status"));
                                    }
                                    if (obj.has("goods")) {
                                        JSONArray array = obj.getJSONArray("goods");
                                        List<Goods> mList = new ArrayList<Goods>();
                                        // Each goods element is read with opt getters, so a
                                        // missing img, id, type or status becomes an empty string
                                        // or 0 instead of ending the parse.
                                        for (int k = 0; k < array.length(); k++) {
                                            Goods goods = new Goods();
                                            goods.setImg(array.optJSONObject(k).optString("img"));
                                            goods.setId(array.optJSONObject(k).optInt("id"));
                                            goods.setType(array.optJSONObject(k).optInt("type"));
                                            goods.setStatus(array.optJSONObject(k).optInt("status"));
                                            mList.add(goods);
                                        }
                                        info.setGoods(mList);
                                    }
                                    commUser.setUser(info);
                                }
                            }
                            if (o.has("friends")) {
                                commUser.setFriends(o.getInt("friends"));
                            }
                            if (o.has("followTime")) {
                                commUser.setFollowTime(o.getLong("followTime"));
                            }
                            // Entries are appended in array order, so the list keeps the server's
                            // order.
                            communityUserList.add(commUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null only when the constructor got null or setCommunityUserList was given null.
     */
    private List<CommunityUserModel> communityUserList;

    public void setCommunityUserList(List<CommunityUserModel> communityUserList) {

        this.communityUserList = communityUserList;
    }

    public List<CommunityUserModel> getCommunityUserList() {

        return communityUserList;
    }

}
