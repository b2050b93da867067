/*
 * Builds a chapter-detail object from a JSON response: the constructor takes the "data" object,
 * and getData reads its scalar fields into a ChapterDetail and its "items" and "newestList" arrays
 * into two lists. Parse errors are printed and swallowed, so the getters can return null or partly
 * filled results.
 */
package viva.reader.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterDetailModel implements Serializable{
    private static final long serialVersionUID = 1L;
    private JSONObject jsData;
    private JSONArray arrayItems;
    private JSONArray arrayNewestList;
    private ArrayList<ChapterItem> items;
    private ArrayList<NewestListItem> newestList;
    private ChapterDetail detail;
    public ChapterDetailModel(JSONObject js){
        try {
            // getJSONObject throws instead of returning null when "data" is missing or not an
            // object, so in that case getData never runs and items, newestList and detail all stay
            // null.
            jsData = js.getJSONObject("data");
            if (jsData!=null){
                getData(jsData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getData(JSONObject jsData) {
        // The lists are created before the try block, so once getData runs they are non-null even
        // if parsing stops early.
        items = new ArrayList<ChapterItem>();
        newestList = new ArrayList<NewestListItem>();
        try {
            // Both arrays are fetched before detail is created, so a missing key for either one
            // skips everything below and leaves detail null and both lists empty.
            arrayItems = jsData.getJSONArray("items");
            arrayNewestList=jsData.getJSONArray("newestList");
            detail = new ChapterDetail();
            detail.setId(jsData.getString("id"));
            detail.setTitle(jsData.getString("title"));
            detail.setType(jsData.getInt("type"));
            detail.setCount(jsData.getInt("count"));
            detail.setCover(jsData.getString("cover"));
            detail.setHot(jsData.getInt("hot"));
            if (arrayItems!=null){
                for (int i = 0; i < arrayItems.length(); i++) {
                    ChapterItem item = new ChapterItem();
                    item.setId(arrayItems.getJSONObject(i).getInt("id"));
                    item.setImg(arrayItems.getJSONObject(i).getString("img"));
                    this.items.add(item);
                }
            }
            if (arrayNewestList!=null){
                // A missing field aborts the rest of this loop but keeps what was already added:
                // if the third entry lacks "lastTime", newestList ends with two entries.
                for (int j = 0; j < arrayNewestList.length(); j++) {
                    NewestListItem item = new NewestListItem();
                    item.setId(arrayNewestList.getJSONObject(j).getString("id"));
                    item.setCover(arrayNewestList.getJSONObject(j).getString("cover"));
                    item.setTitle(arrayNewestList.getJSONObject(j).getString("title"));
                    item.setType(arrayNewestList.getJSONObject(j).getInt("type"));
                    item.setLastTime(arrayNewestList.getJSONObject(j).getLong("lastTime"));
                    newestList.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ChapterItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ChapterItem> items) {
        this.items = items;
    }

    public ArrayList<NewestListItem> getNewestList() {
        return newestList;
    }

    public void setNewestList(ArrayList<NewestListItem> newestList) {
        this.newestList = newestList;
    }

    public ChapterDetail getDetail() {
        return detail;
    }

    public void setDetail(ChapterDetail detail) {
        this.detail = detail;
    }
}
