/*
 * Parses a topic item from JSON into mostly private fields and can turn it back into a JSONObject.
 * toString writes every field as key=value pairs inside braces, with strings quoted by
 * JSONObject.quote. getJSONObject feeds that text back to the JSONObject parser. The text form
 * therefore serves both logging and conversion, and the keys it writes are the field names rather
 * than the JSON keys read in the constructor.
 */
package viva.music.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicBean implements Serializable {

    /**
     * Apart from templet and blockid, the fields are private and are read only by toString within
     * this class.
     */
    private int tagId;
    private long id;
    private int stypeid;
    private int action;
    private int hot;
    private int status;
    private int count;
    private int uid;
    private int userType;
    private String nickname;
    private String portrait;
    private int objectOwnerUid;
    private int coner;
    public int templet;
    private int followCount;
    private int isFollowed;
    private int isAnonymous;
    private int subscribed;
    private String stypename;
    private String title;
    private String subtitle;
    private String img;
    private String mimg;
    private String bigimg;
    private String url;
    private String ext;
    private String desc;
    private int iconType;
    private String source;
    private String blocktitle;
    private String blockmore;
    public String blockid;
    private String image02;
    private String image03;
    private String fileurl;
    private String channels;
    private long time;
    private long docs;
    private boolean isread;
    private boolean isCollect;
    private boolean isShowCollect;
    private boolean isShowNewMessage;
    private boolean isChecked;

    private double price;

    //for pay article
    private int currencyType;
    private int purchased;
    private int downloadable;

    private double priceVZ;
    private double priceRMB;

    private String objectOwnerNickname;
    private String objectOwnerPortrait;
    private int objectOwnerUserType;
    private int objectOwnerVip;

    private double currPriceVZ;
    private double currPriceRMB;
    private int vip;
    private String audioUrl;
    private boolean isArtificial;

    /**
     * Package-private, so it is built only from this package, as RecordsetBean does. A null object
     * leaves every field at its Java default.
     */
    TopicBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        tagId = jsonObject.optInt("tagId");
        id = jsonObject.optLong("id");
        stypeid = jsonObject.optInt("stypeid");
        action = jsonObject.optInt("action");
        hot = jsonObject.optInt("hot");
        status = jsonObject.optInt("status");
        count = jsonObject.optInt("count");
        uid = jsonObject.optInt("uid");
        userType = jsonObject.optInt("userType");
        nickname = jsonObject.optString("nickname");
        portrait = jsonObject.optString("portrait");
        objectOwnerUid = jsonObject.optInt("objectOwnerUid");
        coner = jsonObject.optInt("coner");
        templet = jsonObject.optInt("templet");
        followCount = jsonObject.optInt("followCount");
        isFollowed = jsonObject.optInt("isFollowed");
        isAnonymous = jsonObject.optInt("isAnonymous");
        subscribed = jsonObject.optInt("subscribed");
        stypename = jsonObject.optString("stypename");
        title = jsonObject.optString("title");
        subtitle = jsonObject.optString("subtitle");
        img = jsonObject.optString("img");
        mimg = jsonObject.optString("mimg");
        bigimg = jsonObject.optString("bigimg");
        url = jsonObject.optString("url");
        ext = jsonObject.optString("ext");
        desc = jsonObject.optString("desc");
        iconType = jsonObject.optInt("iconType");
        source = jsonObject.optString("source");
        blocktitle = jsonObject.optString("blocktitle");
        blockmore = jsonObject.optString("blockmore");
        blockid = jsonObject.optString("blockid");
        image02 = jsonObject.optString("image02");
        // image03 is taken from the "idimage03" key, while image02 uses "image02".
        image03 = jsonObject.optString("idimage03");
        fileurl = jsonObject.optString("fileurl");
        channels = jsonObject.optString("channels");
        // time and docs are long fields but are read through optInt, so they hold int-range
        // values, and 0 when absent.
        time = jsonObject.optInt("time");
        docs = jsonObject.optInt("docs");
        isread = jsonObject.optBoolean("isread");
        isCollect = jsonObject.optBoolean("isCollect");
        isShowCollect = jsonObject.optBoolean("isShowCollect");
        isShowNewMessage = jsonObject.optBoolean("isShowNewMessage");
        isChecked = jsonObject.optBoolean("isChecked");
        // The price fields keep their fractions, and a missing price reads as 0.
        price = jsonObject.optDouble("price", 0);
        currencyType = jsonObject.optInt("currencyType");
        // purchased is an int here, while ArticleBean keeps a boolean of the same name.
        purchased = jsonObject.optInt("purchased");
        downloadable = jsonObject.optInt("downloadable");
        priceVZ = jsonObject.optDouble("priceVZ", 0);
        priceRMB = jsonObject.optDouble("priceRMB", 0);
        objectOwnerNickname = jsonObject.optString("objectOwnerNickname");
        objectOwnerPortrait = jsonObject.optString("objectOwnerPortrait");
        objectOwnerUserType = jsonObject.optInt("objectOwnerUserType");
        objectOwnerVip = jsonObject.optInt("objectOwnerVip");
        currPriceVZ = jsonObject.optDouble("currPriceVZ", 0);
        currPriceRMB = jsonObject.optDouble("currPriceRMB", 0);
        vip = jsonObject.optInt("vip");
        audioUrl = jsonObject.optString("audioUrl");
        isArtificial = jsonObject.optBoolean("isArtificial");
    }

    public JSONObject getJSONObject() {
        // Stays null when parsing fails, so callers get null after the stack trace is printed.
        JSONObject jsonObject = null;
        try {
            // The tokenizer accepts unquoted keys and '=' as a key separator, so the toString text
            // parses. For example, "{tagId=3, title=\"x\"}" gives tagId 3 and title "x". Numbers
            // and booleans come back as JSON numbers and booleans.
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Any change to this layout changes what getJSONObject produces. Every string field must
        // go through JSONObject.quote so that commas, braces or quotes inside a value do not break
        // parsing.
        return "{"
                + "tagId=" + tagId
                + ", id=" + id
                + ", stypeid=" + stypeid
                + ", action=" + action
                + ", hot=" + hot
                + ", status=" + status
                + ", count=" + count
                + ", uid=" + uid
                + ", userType=" + userType
                + ", nickname=" + JSONObject.quote(nickname)
                + ", portrait=" + JSONObject.quote(portrait)
                + ", objectOwnerUid=" + objectOwnerUid
                + ", coner=" + coner
                + ", templet=" + templet
                + ", followCount=" + followCount
                + ", isFollowed=" + isFollowed
                + ", isAnonymous=" + isAnonymous
                + ", subscribed=" + subscribed
                + ", stypename=" + JSONObject.quote(stypename)
                + ", title=" + JSONObject.quote(title)
                + ", subtitle=" + JSONObject.quote(subtitle)
                + ", img=" + JSONObject.quote(img)
                + ", mimg=" + JSONObject.quote(mimg)
                + ", bigimg=" + JSONObject.quote(bigimg)
                + ", url=" + JSONObject.quote(url)
                + ", ext=" + JSONObject.quote(ext)
                + ", desc=" + JSONObject.quote(desc)
                + ", iconType=" + iconType
                + ", source=" + JSONObject.quote(source)
                + ", blocktitle=" + JSONObject.quote(blocktitle)
                + ", blockmore=" + JSONObject.quote(blockmore)
                + ", blockid=" + JSONObject.quote(blockid)
                + ", image02=" + JSONObject.quote(image02)
                + ", image03=" + JSONObject.quote(image03)
                + ", fileurl=" + JSONObject.quote(fileurl)
                + ", channels=" + JSONObject.quote(channels)
                + ", time=" + time
                + ", docs=" + docs
                + ", isread=" + isread
                + ", isCollect=" + isCollect
                + ", isShowCollect=" + isShowCollect
                + ", isShowNewMessage=" + isShowNewMessage
                + ", isChecked=" + isChecked
                + ", price=" + price
                + ", currencyType=" + currencyType
                + ", purchased=" + purchased
                + ", downloadable=" + downloadable
                + ", priceVZ=" + priceVZ
                + ", priceRMB=" + priceRMB
                + ", objectOwnerNickname=" + JSONObject.quote(objectOwnerNickname)
                + ", objectOwnerPortrait=" + JSONObject.quote(objectOwnerPortrait)
                + ", objectOwnerUserType=" + objectOwnerUserType
                + ", objectOwnerVip=" + objectOwnerVip
                + ", currPriceVZ=" + currPriceVZ
                + ", currPriceRMB=" + currPriceRMB
                + ", vip=" + vip
                + ", audioUrl=" + JSONObject.quote(audioUrl)
                + ", isArtificial=" + isArtificial
                + '}';
    }
}
