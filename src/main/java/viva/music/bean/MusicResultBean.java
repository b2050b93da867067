/*
 * Describes what to play: a track list with a selected index and a list id, plus a type code. The
 * code marks the request as plain music, an article, a recordset or a class recording. The article
 * and recordset setters build the nested bean from JSON and switch the type to match, so type
 * always reflects the last constructor or setter called.
 */
package viva.music.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicResultBean implements Serializable {

    public MusicBean musicBean;// 播放的歌曲信息
    public ArticleBean bean;
    public RecordsetBean recordsetBean;

    public static final int MUSIC = 0;//播放音频
    public static final int ARTICLE = 1;// 当前正在播放的文章
    public static final int RECORDSET = 2;// 当前正在播放的栏目
    public static final int CLASS_RECORD = 3;// 当前正在播放的课程音频
    public int type = MUSIC;

    public int current;//选中当前播放数据

    public String id;// 播放列表 ID

    public ArrayList<MusicBean> beanArrayList;

    public MusicResultBean() {
    }

    /**
     * Builds a one-track request; musicBean and the single list element are the same object.
     */
    public MusicResultBean(String classRecordUrl) {
        musicBean = new MusicBean(classRecordUrl);
        beanArrayList = new ArrayList<>();
        beanArrayList.add(musicBean);

        type = CLASS_RECORD;
    }

    /**
     * A null object or a missing "data" array leaves beanArrayList null. Array entries that are
     * not objects are skipped, so data like [{...}, 5, {...}] yields two beans. Type is set to
     * MUSIC even when the object is null.
     */
    public MusicResultBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            current = jsonObject.optInt("current");
            id = jsonObject.optString("id");
            JSONArray data = jsonObject.optJSONArray("data");
            if (data != null) {
                beanArrayList = new ArrayList<>();
                int length = data.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object != null) {
                        beanArrayList.add(new MusicBean(object));
                    }
                }
            }
        }
        type = MUSIC;
    }

    public boolean isMusic() {
        return type == MUSIC;
    }
    public boolean isOnlineClass() {return type == CLASS_RECORD;}

    /**
     * Switches type to ARTICLE but leaves any earlier recordsetBean or track list in place.
     */
    public void setBean(JSONObject jsonObject) {
        bean = new ArticleBean(jsonObject);
        type = ARTICLE;
    }

    /**
     * Switches type to RECORDSET; calling setBean afterwards turns the type back to ARTICLE.
     */
    public void setRecordsetBean(JSONObject jsonObject) {
        recordsetBean = new RecordsetBean(jsonObject);
        type = RECORDSET;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // The text covers only the index, id and track list, not type or the nested beans.
        return "MusicResultBean{" +
                "current=" + current +
                ", id='" + id + '\'' +
                ", beanArrayList=" + beanArrayList +
                '}';
    }

}
