/*
 * Holds one article record that is serializable and filled from a JSONObject, one key per field.
 * The "vivaVideo" sub-object becomes a nested VivaVideo. toString lists every field for logging.
 */
package viva.music.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

public class ArticleBean implements Serializable {

    public int articleType;
    public String mArticleId;
    public String author;
    public String tagId;
    public String fileUrl;
    public String artTitle;
    public VivaVideo vivaVideo;//视频数据信息
    public boolean isPlaying;
    public boolean isFromFeed;
    public String editUrl;
    public boolean isFromPush;
    public long mChangeItem;
    public String mSectionId;
    public boolean isFromWeMedia;
    public double priceVZ;
    public double priceRMB;

    //for pay article
    public boolean purchased;// 是否已购买
    public int currencyType;// 价格显示类型
    public boolean isPayArticle;

    /**
     * A null object returns at once, so every field keeps its Java default (0, false, null) and
     * vivaVideo stays null. Otherwise a missing key gives "" for strings, 0 for numbers and false
     * for booleans.
     */
    public ArticleBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        articleType = jsonObject.optInt("articleType");
        mArticleId = jsonObject.optString("mArticleId");
        author = jsonObject.optString("author");
        tagId = jsonObject.optString("tagId");
        fileUrl = jsonObject.optString("fileUrl");
        artTitle = jsonObject.optString("artTitle");
        isPlaying = jsonObject.optBoolean("isPlaying");
        isFromFeed = jsonObject.optBoolean("isFromFeed");
        editUrl = jsonObject.optString("editUrl");
        isFromPush = jsonObject.optBoolean("isFromPush");
        mChangeItem = jsonObject.optLong("mChangeItem");
        mSectionId = jsonObject.optString("mSectionId");
        isFromWeMedia = jsonObject.optBoolean("isFromWeMedia");
        // The one-argument optDouble gives NaN, not 0, when the key is absent or not a number. For
        // example, JSON without "priceRMB" leaves priceRMB as NaN, and toString prints
        // "priceRMB=NaN".
        priceVZ = jsonObject.optDouble("priceVZ");
        priceRMB = jsonObject.optDouble("priceRMB");
        purchased = jsonObject.optBoolean("purchased");
        currencyType = jsonObject.optInt("currencyType");
        isPayArticle = jsonObject.optBoolean("isPayArticle");
        // VivaVideo is always constructed here; optJSONObject passes it null when "vivaVideo" is
        // missing or is not an object.
        vivaVideo = new VivaVideo(jsonObject.optJSONObject("vivaVideo"));
    }

    @NonNull
    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and vivaVideo is printed through its own
        // toString.
        return "ArticleBean{" +
                "articleType=" + articleType +
                ", mArticleId='" + mArticleId + '\'' +
                ", author='" + author + '\'' +
                ", tagId='" + tagId + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", artTitle='" + artTitle + '\'' +
                ", vivaVideo=" + vivaVideo +
                ", isPlaying=" + isPlaying +
                ", isFromFeed=" + isFromFeed +
                ", editUrl='" + editUrl + '\'' +
                ", isFromPush=" + isFromPush +
                ", mChangeItem=" + mChangeItem +
                ", mSectionId='" + mSectionId + '\'' +
                ", isFromWeMedia=" + isFromWeMedia +
                ", priceVZ=" + priceVZ +
                ", priceRMB=" + priceRMB +
                ", purchased=" + purchased +
                ", currencyType=" + currencyType +
                ", isPayArticle=" + isPayArticle +
                '}';
    }

}
