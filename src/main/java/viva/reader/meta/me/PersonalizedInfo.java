package viva.reader.meta.me;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.topic.TopicBlock;

/**
 * 存放我的界面不常访问数据
 */
public class PersonalizedInfo {
	/**
	 * 	运营栏排在前
	 * 	├ operations 运营位信息集合，对应TopicBlock，参见TopicBlock数据结构
	 a) Type 运营位类别(对应feed/topic)
	 b) id 友盟统计
	 c) name 名称
	 d) des 作用描述
	 e) style 样式 (目前有三种 1:2:1/2:4/1)
	 f) bg 背景颜色
	 g) cols 每一列运营位的信息，型如 [{“title”:”xx”, “img”:”xx.jpg”,”url”:”xx”},{}]
	 	 title 标题
	 	 img 图片地址
	 	 url 跳转url //屏蔽url， 直接跳转原生页

	 */
	public ArrayList<TopicBlock> mTopicBlocks;
	/**
	 * 我的商店
	 * 商店入口参见MallInfo数据结构
	 */
	public MallInfo mallInfo;
	/**
	 * 是否可以领取新手信息 1 未领取 2已领取 
	 */
	public int noviceWelfareStatus = 0;
	
	public void parseJson(JSONObject jsonInfo) throws JSONException{
		// mallInfo and mTopicBlocks are always replaced with non-null values, even when the keys
		// are absent.
		mallInfo = new MallInfo();
		JSONObject obj = jsonInfo.optJSONObject("mallInfo");
		if(obj != null){
			mallInfo.parseJson(obj);
		}
		JSONArray arr = jsonInfo.optJSONArray("operations");
		mTopicBlocks = new ArrayList<TopicBlock>();
		if(arr != null){
	    	for(int i = 0 ; i < arr.length(); i++){
				// getJSONObject throws when an element is not an object, aborting the whole parse
				// after mallInfo is set.
				TopicBlock m = new TopicBlock(arr.getJSONObject(i),false);
				mTopicBlocks.add(m);
			}
		}
		// A missing key gives 0, which is neither of the two documented states.
		noviceWelfareStatus = jsonInfo.optInt("noviceWelfareStatus");
	}
}
