/*
 * Receives calls from the topic page's JavaScript: the item click call decodes its text arguments
 * and passes a TopicItem to TopicItemClickUtil.onFocusClick, open_url opens a URL in WebActivity,
 * and exposure forwards a URL to HttpHelper.exposureAd.
 */
package viva.reader.home.topic;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import java.net.URLDecoder;

import viva.reader.activity.WebActivity;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.util.TopicItemClickUtil;

public class TopicListJsHandler {
	
	private Activity activity;
	
	public TopicListJsHandler(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void v5_specialDoSkip(){
	}
	
	@JavascriptInterface
	public void v5_specialDoSkip(int id, int stypeid,String title,String url,String desc,String blockid,int action,int itemx){
		// Each argument is decoded on its own; a null or malformed value throws, is caught, and
		// stays as received.
		try {
			title = URLDecoder.decode(title, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			desc = URLDecoder.decode(desc, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			blockid = URLDecoder.decode(blockid, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		TopicItem topicItem = new TopicItem();
		topicItem.setId(id);
		topicItem.setStypeid(stypeid);
		topicItem.setTitle(title);
		topicItem.setUrl(url);
		topicItem.setDesc(desc);
		topicItem.setBlockid(blockid);
		topicItem.setAction(action);
		// e.g. id 12 and stypeid 3 give the key "12_3".
		String ids = String.valueOf(id)+"_"+String.valueOf(stypeid);
		
		TopicItemClickUtil.onFocusClick(topicItem, activity, itemx, false, ids);
	}
	
	@JavascriptInterface
	public void open_url(String url){
		WebActivity.invoke(activity, url, null);
	}
	
	@JavascriptInterface
	public void exposure(String url){
		new HttpHelper().exposureAd(url);
	}
}
