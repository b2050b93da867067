/*
 * Describes a collected item to open: its id and type, several flags, an article id within a
 * collection, and the source TopicItem and block. Constructors fill different subsets of these
 * fields, and getJsData parses the JSON-like toString text into a JSONObject.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.topic.TopicItem;

public class RecordInovkeBean implements Serializable {

    //收藏夹内容id
    public String id;
    //收藏夹内容类型
    public int type = 20;
    public boolean islocal;
    public boolean isCreat;
    public boolean isInPayPage;
    //文集中某一篇文章的id
    public String articleId;

    public boolean fromH5;

    public TopicItem item;
    public String blockId;


    public RecordInovkeBean() {
    }
    public RecordInovkeBean(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public RecordInovkeBean(String id, int type, boolean isCreat) {
        this.id = id;
        this.type = type;
        this.isCreat = isCreat;
    }

    public RecordInovkeBean(String id, int type, boolean isCreat,boolean isInPayPage) {
        this.id = id;
        this.type = type;
        this.isCreat = isCreat;
        this.isInPayPage = isInPayPage;
    }

    public RecordInovkeBean(String id, int type, boolean islocal, boolean isCreat,boolean isInPayPage,String articleId,boolean fromH5,TopicItem item,String blockId) {
        this.id = id;
        this.type = type;
        this.islocal = islocal;
        this.isCreat = isCreat;
        this.isInPayPage = isInPayPage;
        this.articleId = articleId;
        this.fromH5 = fromH5;
        this.item = item;
        this.blockId = blockId;
    }

    public RecordInovkeBean(String id, int type, String articleId, boolean fromH5) {
        this.id = id;
        this.type = type;
        this.articleId = articleId;
        this.fromH5 = fromH5;
    }

    /**
     * Requires a non-null item, because its action is read immediately. Actions 0, 120 and 123
     * take the id from the url and the type from stypeid. Actions 101 and 103 both put the url in
     * articleId and the docs value, as text, in id. Any other action leaves id null and type at
     * 20.
     */
    public RecordInovkeBean(TopicItem item,String blockId) {
        this.item = item;
        this.blockId = blockId;
        int intentType = item.getAction();
        switch (intentType) {
            case 0:
            case 120:
            case 123: {
                int stypeid = item.getStypeid();
                String docId = item.getUrl();
                this.type = stypeid;
                this.id = docId;
            }
            break;
            case 101:{
                int stypeid = item.getStypeid();
                this.articleId = item.getUrl();
                String docId = String.valueOf(item.getDocs());
                this.type = stypeid;
                this.id = docId;
            }
            break;
            case 103:{
                int stypeid = item.getStypeid();
                this.articleId = item.getUrl();
                String docId = String.valueOf(item.getDocs());
                this.type = stypeid;
                this.id = docId;
            }
            break;

        }
    }

    /**
     * String fields are wrapped in single quotes, so a null id is written as the text 'null'
     * rather than a JSON null; a null item becomes an empty object.
     */
    @Override
    public String toString() {
        return "{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", islocal=" + islocal +
                ", isCreat=" + isCreat +
                ", isInPayPage=" + isInPayPage +
                ", articleId='" + articleId + '\'' +
                ", fromH5=" + fromH5 +
                ", item:" + (item == null?"{}":item.toString())+
                ", blockId='" + blockId + '\'' +
                '}';
    }

    /**
     * org.json accepts the single-quoted values; if parsing fails, for example when item's text is
     * not valid JSON, the trace is printed and null is returned.
     */
    public JSONObject getJsData() {
        JSONObject jsObject = null;
        try {
            jsObject = new JSONObject(toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObject;
    }
}
