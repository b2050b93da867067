/*
 * Parses one vote question from JSON and keeps the user's picks and the vote shares beside it. The
 * constructor builds the option list and a parallel resultList of false values, one per option in
 * the same order. Callers flip entries of resultList and update the public selectCount themselves.
 * Percentages exist only after calPercentages runs, and that method reads each option's public
 * count.
 */
package viva.reader.meta.vote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One vote question with its options. resultList holds, per option, whether the user picked it;
 * selectCount is how many are picked. Type 2 allows several picks, up to maxnum.
 */
public class VoteModel {
    int id;
    String title;
    int type;
    int template;
    int maxnum;
    int lastPress;
    /**
     * Public and never changed by this class; whoever toggles resultList must keep it equal to the
     * number of true entries.
     */
    public int selectCount;
    ArrayList<VoteOptionModel> voteOptionModels;
    ArrayList<Boolean> resultList;
    /**
     * Null until calPercentages is called, so getPercentages returns null before that.
     */
    ArrayList<Integer> percentages;

    public VoteModel(JSONObject jsonObject) throws JSONException {
        // getInt and getJSONArray throw JSONException when "id" or "options" is absent or of the
        // wrong type, and so does each option's constructor. A malformed vote therefore fails to
        // construct rather than being half built.
        id = jsonObject.getInt("id");
        title = jsonObject.optString("title");
        type = jsonObject.optInt("type");
        template = jsonObject.optInt("template");
        maxnum = jsonObject.optInt("maxnum");
        voteOptionModels = new ArrayList<VoteOptionModel>();
        resultList = new ArrayList<Boolean>();
        JSONArray jsonArray = jsonObject.getJSONArray("options");
        for (int i = 0; i < jsonArray.length(); i++) {
            voteOptionModels.add(new VoteOptionModel(jsonArray.getJSONObject(i)));
            resultList.add(false);
        }
    }

    /**
     * Each option's share of all votes, in whole percent, in the order of the options.
     */
    public void calPercentages() {
        // A new list is made on each call, so repeated calls recompute from the current counts
        // instead of appending.
        percentages = new ArrayList<Integer>();
        int total = 0;
        for (VoteOptionModel option : voteOptionModels) {
            total += option.count;
        }
        for (VoteOptionModel option : voteOptionModels) {
            // Integer division truncates, so the shares can sum to less than 100: counts 1, 1 and
            // 1 give a total of 3 and 33 each, summing to 99. A total of zero gives 0 for every
            // option instead of dividing by zero.
            percentages.add(total == 0 ? 0 : option.count * 100 / total);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getTemplate() {
        return template;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public int getLastPress() {
        return lastPress;
    }

    public void setLastPress(int lastPress) {
        this.lastPress = lastPress;
    }

    public ArrayList<VoteOptionModel> getVoteOptionModels() {
        return voteOptionModels;
    }

    public ArrayList<Boolean> getResultList() {
        return resultList;
    }

    public ArrayList<Integer> getPercentages() {
        return percentages;
    }
}
