/*
 * Parses a JSON response whose "data" array holds comic summaries into a list of Comic objects,
 * one per well-formed element.
 */
package viva.reader.meta.comic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicListModel {
    private JSONArray array;
    private ArrayList<Comic> data ;
    public ComicListModel(JSONObject jsonObject){
        try {
            array = jsonObject.getJSONArray("data");
            if (array != null) {
                getArrayList(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves data null, as does a response without a "data" array, because getJSONArray then
     * throws before getArrayList runs.
     */
    public ComicListModel() {
    }

    private void getArrayList(JSONArray array) {
        data = new ArrayList<Comic>();
        for (int i = 0; i < array.length(); i++) {
            // The try sits inside the loop, so a bad element is skipped and the rest still parse:
            // given three elements where the second lacks "cover", data holds the first and third.
            try {
                Comic comic = new Comic();
                comic.setAuthorName(array.getJSONObject(i).getString("authorName"));
                comic.setCover(array.getJSONObject(i).getString("cover"));
                comic.setDescription(array.getJSONObject(i).getString("description"));
                comic.setId(array.getJSONObject(i).getString("id"));
                comic.setIsEnd(array.getJSONObject(i).getInt("isEnd"));
                comic.setIsNew(array.getJSONObject(i).getInt("isNew"));
                comic.setLastTime(array.getJSONObject(i).getLong("lastTime"));
                comic.setName(array.getJSONObject(i).getString("name"));
                data.add(comic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Comic> getData() {
        return data;
    }
}
