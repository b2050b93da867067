/*
 * Builds a vote title and its input entries from one JSON object. The constructor reads "id" and
 * "title", then wraps each element of the "inputs" array as a VoteInputModel, keeping the array
 * order.
 */
package viva.reader.meta.vote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteInputTitleModel {
    int id;
    String title;
    ArrayList<VoteInputModel> voteInputModels;

    /**
     * org.json's getInt, getString and getJSONArray throw JSONException when a key is missing or
     * has the wrong type, so a partial object aborts construction.
     */
    public  VoteInputTitleModel(JSONObject jsonObject)throws JSONException
    {

        setId(jsonObject.getInt("id"));
        setTitle(jsonObject.getString("title"));

        voteInputModels=new ArrayList <VoteInputModel>();

        // An empty "inputs" array leaves voteInputModels as an empty list rather than null.
        JSONArray jsonArray=jsonObject.getJSONArray("inputs");
        for(int i=0;i<jsonArray.length();i++){
            VoteInputModel voteInputModel=new VoteInputModel(jsonArray.getJSONObject(i));
            voteInputModels.add(voteInputModel);
        }

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<VoteInputModel> getVoteInputModels() {
        return voteInputModels;
    }

    public void setVoteInputModels(ArrayList<VoteInputModel> voteInputModels) {
        this.voteInputModels = voteInputModels;
    }
}
