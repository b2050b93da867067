/*
 * Mutable, serializable article descriptor built by static factories from a TopicItem, plain
 * parameters, video parameters or an edited Article, then handed to page script as JSON. Every
 * factory starts from a new model whose tagId defaults to "-505". The factories that take a tag
 * replace that default only when the tag is non-empty, and editArticle never changes it. toString
 * writes a JSON-shaped text of the scalar fields, and getJsData parses that text back into a
 * JSONObject, so the two must stay in step. All fields are public and callers may set any of them
 * directly after a factory returns.
 */
package viva.reader.meta.article;

import com.solnorix.player.model.VivaVideo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.topic.TopicItem;
import viva.reader.recordset.bean.Article;
import viva.reader.util.StringUtil;

/**
 * 文章信息
 */
public class ArticleModel implements Serializable {
    /**
     * The value 10 sets isFromWeMedia in normalArticle, topicItemArtice and editArticle; in
     * editArticle the value 4 also builds a VivaVideo.
     */
    public int articleType;
    public String mArticleId;
    /**
     * 作者
     */
    public String author;
    /**
     * JS里面所需要的活动ID
     */
    public String tagId = "-505";
    public String fileUrl;
    public String artTitle;
    public boolean isPlaying;
    public boolean isFromFeed;
    public boolean isFromWeMedia;//是否是自媒体文章
    public String editUrl;
    public boolean isFromPush;
    /**
     * Filled from the TopicItem id in topicItemArtice only; the other factories leave it 0, and
     * isFromPush and mSectionId are never set by any factory here.
     */
    public long mChangeItem;
    public String mSectionId;
    // 付费参数
    public  double priceVZ;
    public  double priceRMB;
    /**
     * True only when the source item's purchased flag equals 1; any other value, including 2,
     * gives false.
     */
    public boolean purchased;
    public  int currencyType;
    public boolean isPayArticle;//是否付费文章
    public String feedImg;
    public Article article;
    public VivaVideo vivaVideo;

    /**
     * Uses the item URL, trimmed, as the article id, so a null URL would throw a
     * NullPointerException from trim. The video fields are copied only when vivaVideo is non-null;
     * otherwise isPlaying and isFromFeed stay false whatever is passed.
     */
    public static ArticleModel topicItemArtice(TopicItem item, String tagId,
                                               VivaVideo vivaVideo, boolean isPlaying,
                                               boolean isFromFeed) {
        ArticleModel model = new ArticleModel();
        model.mArticleId = item.getUrl().trim();
        model.articleType = item.getStypeid();
        model.author = item.getSource();
        model.mChangeItem = item.getId();
        if (!StringUtil.isEmpty(tagId)) {
            model.tagId = tagId;
        }
        model.fileUrl = item.getFileurl();
        // A title that StringUtil treats as empty is stored as "", so toString writes an empty
        // quoted string for it.
        model.artTitle = StringUtil.isEmpty(item.getTitle()) ? "" : item.getTitle();
        if (model.articleType == 10) {
            model.isFromWeMedia = true;
        } else {
            model.isFromWeMedia = false;
        }
        if (vivaVideo != null) {
            model.vivaVideo = vivaVideo;
            model.isPlaying = isPlaying;
            model.isFromFeed = isFromFeed;
        }
        model.priceRMB = item.getPriceRMB();
        model.priceVZ = item.getPriceVZ();
        model.currencyType = item.getCurrencyType();
        model.purchased = item.getPurchased() == 1;
        model.feedImg = item.getImg();
        // Only the RMB price marks a paid article: priceRMB 0 with priceVZ 5 leaves isPayArticle
        // false, while priceRMB 1.5 makes it true.
        if(model.priceRMB>0){
            model.isPayArticle = true;
        }
        return model;
    }

    /**
     * 普通文章
     * @param articleId         文章ID
     * @param articleType       文章类型
     * @param author            作者
     * @param tagId             js接口传入的tag
     * @param fileUrl           文章的Url
     * @param artTitle          文章的title
     */
    public static ArticleModel normalArticle(String articleId, int articleType, String author, String tagId, String fileUrl, String artTitle) {
        // No price, video or feed fields are set, and artTitle is stored as given; a null title
        // reaches toString as the quoted text "null".
        ArticleModel model = new ArticleModel();
        model.mArticleId = articleId;
        model.articleType = articleType;
        model.author = author;
        if (!StringUtil.isEmpty(tagId)) {
            model.tagId = tagId;
        }
        model.fileUrl = fileUrl;
        model.artTitle = artTitle;

        if (articleType == 10) {
            model.isFromWeMedia = true;
        } else {
            model.isFromWeMedia = false;
        }
        return model;
    }

    /**
     * 视频文章
     */
    public static ArticleModel videoArticle(String articleId, int articleType, String author, String tagId,
                                            String fileUrl, VivaVideo vivaVideo, boolean isPlaying, boolean isFromFeed) {
        // artTitle and isFromWeMedia are not set here, so even with type 10 isFromWeMedia stays
        // false and the title stays null.
        ArticleModel model = new ArticleModel();
        model.mArticleId = articleId;
        model.articleType = articleType;
        model.author = author;
        if (!StringUtil.isEmpty(tagId)) {
            model.tagId = tagId;
        }

        model.fileUrl = fileUrl;
        model.vivaVideo = vivaVideo;
        model.isPlaying = isPlaying;
        model.isFromFeed = isFromFeed;
        return model;
    }

    /**
     * 自定制的文章（自媒体编辑）
     */
    public static ArticleModel editArticle(Article article) {
        // A null article or a null URL throws a NullPointerException at contains, and tagId keeps
        // its default.
        ArticleModel model = new ArticleModel();
        String fileUrl = article.getUrl();
        String flag = "?";
        // Guarantees the stored URL contains "?": "a/b" becomes "a/b?", while "a/b?x=1" is kept
        // unchanged.
        if (!fileUrl.contains(flag)) {
            fileUrl += "?";
        }
        model.article = article;
        model.mArticleId = article.getId();
        model.articleType = article.getType();
        model.author = article.getAuthor();
        model.fileUrl = fileUrl;
        model.editUrl = article.getEditurl();
        // For type 4, a VivaVideo is built from the article's title, image, video URL and
        // duration; for other types vivaVideo stays null.
        if (article.getType() == 4) {
            VivaVideo vivaVideo = new VivaVideo();
            vivaVideo.videoTitle = article.getTitle();
            vivaVideo.videoCoverUrl = article.getImg();
            vivaVideo.videoSource = article.getVideoUrl();
            vivaVideo.videoDuration = article.getVideoDuration();

            model.vivaVideo = vivaVideo;

        }
        if (model.articleType == 10) {
            model.isFromWeMedia = true;
        } else {
            model.isFromWeMedia = false;
        }
        return model;
    }

    /**
     * Keys are written unquoted, which the org.json parser accepts. String.valueOf turns a null
     * field into the text "null", so a null id is read back as the string "null", not as JSON
     * null. The article and vivaVideo objects are left out of the output.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("articleType");
        sb.append(":");
        sb.append(articleType);
        sb.append(", ");

        sb.append("mArticleId");
        sb.append(":");
        sb.append(JSONObject.quote(String.valueOf(mArticleId)));
        sb.append(", ");

        sb.append("author");
        sb.append(":");
        sb.append(JSONObject.quote(String.valueOf(author)));
        sb.append(", ");

        sb.append("tagId");
        sb.append(":");
        sb.append(JSONObject.quote(String.valueOf(tagId)));
        sb.append(", ");

        sb.append("fileUrl");
        sb.append(":");
        sb.append(JSONObject.quote(String.valueOf(fileUrl)));
        sb.append(", ");

        sb.append("artTitle");
        sb.append(":");
        sb.append(JSONObject.quote(String.valueOf(artTitle)));
        sb.append(", ");

        sb.append("isPlaying");
        sb.append(":");
        sb.append(isPlaying);
        sb.append(", ");

        sb.append("isFromFeed");
        sb.append(":");
        sb.append(isFromFeed);
        sb.append(", ");

        sb.append("editUrl");
        sb.append(":");
        sb.append("'" + editUrl + "'");
        sb.append(", ");

        sb.append("isFromPush");
        sb.append(":");
        sb.append(isFromPush);
        sb.append(", ");

        sb.append("mChangeItem");
        sb.append(":");
        sb.append(mChangeItem);
        sb.append(", ");

        sb.append("mSectionId");
        sb.append(":");
        sb.append("'" + mSectionId + "'");
        sb.append(", ");

        sb.append("isFromWeMedia");
        sb.append(":");
        sb.append(isFromWeMedia);
        sb.append(", ");

        // Doubles print with a decimal point, so a price of 0 appears as 0.0.
        sb.append("priceVZ");
        sb.append(":");
        sb.append(priceVZ);
        sb.append(", ");

        sb.append("priceRMB");
        sb.append(":");
        sb.append(priceRMB);
        sb.append(", ");

        sb.append("purchased");
        sb.append(":");
        sb.append(purchased);
        sb.append(", ");

        sb.append("currencyType");
        sb.append(":");
        sb.append(currencyType);
        sb.append(", ");
        
        sb.append("isPayArticle");
        sb.append(":");
        sb.append(isPayArticle);        	

        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns null when the text cannot be parsed; the exception is only printed, so callers must
     * check for null.
     */
    public JSONObject getJsData(){
        JSONObject jo = null;
        String str = toString();
        try {
            // toString output is parsed back as JSON, so any field added to toString must stay
            // valid JSON: id, author, tag, url and title are quoted and escaped; the other
            // single-quoted strings are not escaped.
            jo = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
