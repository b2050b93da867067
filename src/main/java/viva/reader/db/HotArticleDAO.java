/*
 * Contract for saving hot-article blocks with their items, marking items read or seen, and paging
 * stored blocks back by offset and length.
 */
package viva.reader.db;

import android.content.Context;

import java.util.ArrayList;

import viva.reader.meta.topic.TopicBlock;

/**
 * 描述：热门文章的保存策略实现
 */
public interface HotArticleDAO {
	  public boolean addHotArticle(TopicBlock entity,Context contex);
	  public boolean updataHotArticleStatus(int id,Context contex);
	  //获取消息数据库热门文章
	  public ArrayList<TopicBlock> getHotArticle(ArrayList<TopicBlock> dbAllHotArticle,Context context,int offset, int length);//offet:从0开始；length查询长度
	  public boolean updataHotArticleReadStatus(Context contex);
	public boolean checkHotArticle(int id, Context context);
}
