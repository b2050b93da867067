/*
 * Loads recommended subscriptions for one page in the background and copies a non-empty result
 * into the subscriptions list.
 */
package viva.reader.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;

public class RecommendTagTask extends AsyncTask<String, Integer, ArrayList<Subscription>> {


 	private ArrayList<Subscription> subscriptions;
 	private int recommendType;
 	private int pageNum;

     public RecommendTagTask(){}

 	public RecommendTagTask(ArrayList<Subscription> subscriptions,int recommendType,int pageNum){
 		this.subscriptions=subscriptions;
 		this.recommendType=recommendType;
 		this.pageNum=pageNum;
 	}

    @Override
    protected void onPostExecute(ArrayList<Subscription> sviados) {
        super.onPostExecute(sviados);
        // A supplied list is cleared and refilled in place, so its holder sees the new items; a
        // null or empty result leaves it untouched. Without one, a new list is kept in the field.
        if (subscriptions != null){
            if(sviados != null && sviados.size() >0){
                subscriptions.clear();
                subscriptions.addAll(sviados);
            }
        } else {
            if(sviados != null && sviados.size() >0){
                subscriptions = new ArrayList<Subscription>();
                subscriptions.addAll(sviados);
            }
        }
    }

	@Override
	protected ArrayList<Subscription> doInBackground(String... params) {
		ArrayList<Subscription> svdos;
		// Only 101 picks getTagRecommendList; any other value, including 0 from the no-argument
		// constructor, uses getMagRecommendTagList.
		if (recommendType == 101) {
			svdos = new HttpHelper().getTagRecommendList(pageNum);
		}else{
			svdos = new HttpHelper().getMagRecommendTagList(pageNum);
		}
		return svdos;
	}
}
