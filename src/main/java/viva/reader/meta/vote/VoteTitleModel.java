/*
 * Builds a vote's theme, its questions and its contact-field block from one JSON object in the
 * constructor. The getters return the stored references, so the question list is shared with any
 * caller.
 */
package viva.reader.meta.vote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A whole vote: its theme, its questions and the contact fields to fill in.
 */
public class VoteTitleModel {
    int id;
    String title;
    String desc;
    String image;
    int count;
    ArrayList<VoteModel> voteModels;
    VoteInputTitleModel voteInputTitleModel;

    /**
     * Throws JSONException when "id", "votes" or "inputTitle" is missing or has the wrong type, so
     * no half-filled model is returned. A missing title or image gives an empty string, and a
     * missing count gives 0.
     */
    public VoteTitleModel(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("id");
        title = jsonObject.optString("title");
        // Unlike title, a missing desc stays null rather than empty, so readers must check for
        // null.
        desc = jsonObject.optString("desc", null);
        image = jsonObject.optString("image");
        count = jsonObject.optInt("count");
        voteModels = new ArrayList<VoteModel>();
        // The questions keep the order of the JSON array.
        JSONArray jsonArray = jsonObject.getJSONArray("votes");
        for (int i = 0; i < jsonArray.length(); i++) {
            voteModels.add(new VoteModel(jsonArray.getJSONObject(i)));
        }
        voteInputTitleModel = new VoteInputTitleModel(jsonObject.getJSONObject("inputTitle"));
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<VoteModel> getVoteModels() {
        return voteModels;
    }

    public VoteInputTitleModel getVoteInputTitleModel() {
        return voteInputTitleModel;
    }
}
