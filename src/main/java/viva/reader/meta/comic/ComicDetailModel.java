/*
 * Turns a comic-detail JSON response into a Comic and a list of Chapter objects: the constructor
 * pulls "data", and getData copies the "comicInfo" object and the "chapterList" array into them.
 * JSON errors are printed and swallowed, leaving whatever was filled so far.
 */
package viva.reader.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画详情
 */
public class ComicDetailModel implements Serializable{
    private static final long serialVersionUID = 1L;
    private JSONObject jsData;
    private JSONObject jsObj;
    private JSONArray jsArray;
    private Comic comicInfo;
    private ArrayList<Chapter> chapterList;
    public ComicDetailModel(JSONObject js){
        try {
            jsData = js.getJSONObject("data");
            if (jsData!=null){
                getData(jsData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves comicInfo and chapterList null until the setters are called.
     */
    public ComicDetailModel() {
    }

    private void getData(JSONObject jsData) {
        // Created before parsing, so comicInfo is a non-null but possibly empty Comic even when
        // "comicInfo" is absent or one of its field reads fails.
        comicInfo = new Comic();
        chapterList = new ArrayList<Chapter>();
        try {

            jsObj = jsData.getJSONObject("comicInfo");
            // This array is read before any comicInfo field is copied, so a missing "chapterList"
            // key leaves comicInfo with no fields set.
            jsArray = jsData.getJSONArray("chapterList");
            if (jsObj!=null){
                comicInfo.setId(jsObj.getString("id"));
                comicInfo.setLastTime(jsObj.getLong("lastTime"));
                comicInfo.setName(jsObj.getString("name"));
                comicInfo.setType(jsObj.getString("type"));
                comicInfo.setThemes(jsObj.getString("themes"));
                comicInfo.setAuthorName(jsObj.getString("authorName"));
                comicInfo.setIsEnd(jsObj.getInt("isEnd"));
                comicInfo.setDescription(jsObj.getString("description"));
                comicInfo.setCover(jsObj.getString("cover"));
                comicInfo.setIsNew(jsObj.getInt("isNew"));
            }
            if (jsArray!=null){
                // A chapter that lacks any of the five keys ends the loop: earlier chapters stay
                // in the list and later ones are dropped.
                for (int i = 0; i < jsArray.length(); i++) {
                    Chapter chapter = new Chapter();
                    chapter.setId(jsArray.getJSONObject(i).getString("id"));
                    chapter.setName(jsArray.getJSONObject(i).getString("name"));
                    chapter.setImageTotal(jsArray.getJSONObject(i).getInt("imageTotal"));
                    chapter.setSeq(jsArray.getJSONObject(i).getInt("seq"));
                    chapter.setIsNew(jsArray.getJSONObject(i).getInt("isNew"));
                    chapterList.add(chapter);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Comic getComicInfo() {
        return comicInfo;
    }

    public ArrayList<Chapter> getChapterList() {
        return chapterList;
    }

    public void setComicInfo(Comic comicInfo) {
        this.comicInfo = comicInfo;
    }

    public void setChapterList(ArrayList<Chapter> chapterList) {
        this.chapterList = chapterList;
    }
}
